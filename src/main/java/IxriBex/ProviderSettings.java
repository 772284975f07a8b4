package IxriBex;

import java.util.Hashtable;

/**
 * The settings of one connection: the filtered values, then every value given, then the "jdbc"
 * defaults. Names are matched as the driver stores them (lower case, no spaces or underscores).
 */
public class ProviderSettings implements ConnectionSettings {
    private static Hashtable<String, String> defaults;

    private final String kind;
    private final String source;
    private final Hashtable inputProps;
    private final Hashtable allInputProps;

    public ProviderSettings(String kind, String source, Hashtable inputProps, Hashtable allInputProps) {
        this.kind = kind;
        this.source = source;
        this.inputProps = inputProps;
        this.allInputProps = allInputProps;
    }

    private static synchronized Hashtable<String, String> defaults() {
        if (defaults == null) {
            Hashtable<String, String> d = new Hashtable<String, String>();
            ProductDefinition def = ProductRegistry.findProduct("jdbc");
            while (def.hasNext()) {
                if (def.field(3) != null) {
                    d.put(def.field(0).toLowerCase(), def.field(3));
                }
            }
            defaults = d;
        }
        return defaults;
    }

    /** The value as given (a CustomizedLog object or a stream stays what it is), or the default. */
    public Object getValue(String name) {
        if (name == null) {
            return null;
        }
        String key = name.startsWith("_persist_") ? name : StringUtils.normalizeName(name);
        Object v = inputProps.get(key);
        if (v == null) {
            v = allInputProps.get(key);
        }
        return v != null ? v : defaults().get(key);
    }

    @Override
    public String getProperty(String name) {
        Object v = getValue(name);
        return v == null ? null : v.toString();
    }

    public String getKind() {
        return kind;
    }

    public String getSource() {
        return source;
    }
}
