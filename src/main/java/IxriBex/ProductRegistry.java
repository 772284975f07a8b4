package IxriBex;

import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * The products the driver answers for. Index 0 is the generic "jdbc" product, whose definitions
 * are the driver's own connection properties; "oda" adds the settings of that host's data
 * source.
 */
class ProductRegistry {
    static String[] prefixes = {"jdbc", "oda"};

    private static final String[] ODA_NAMES = {"ODAURL", "ODAUser", "ODAPassword", "ODADriverClass", "ODAJNDIName", "ODAPropertyConfigId"};

    /** A fresh cursor over the product's definitions, or null for an unknown product. */
    static ProductDefinition findProduct(String prefix) {
        if (!"jdbc".equals(prefix) && !"oda".equals(prefix)) {
            return null;
        }
        List<String[]> rows = new ArrayList<String[]>();
        try {
            for (DriverPropertyInfo p : new KlaviyoDriver().getPropertyInfo("jdbc:klaviyo:", null)) {
                String choices = p.choices == null ? "" : String.join(",", p.choices);
                rows.add(new String[] {p.name, "Connection", "string", p.value, choices, p.description, String.valueOf(p.required)});
            }
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
        if ("oda".equals(prefix)) {
            for (String name : ODA_NAMES) {
                rows.add(new String[] {name, "ODA", "string", "", "", name, "false"});
            }
        }
        return new ProductDefinition(rows);
    }
}
