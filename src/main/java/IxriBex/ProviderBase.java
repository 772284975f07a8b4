package IxriBex;

import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.HashSet;

/**
 * Base of the JDBC driver: registers the first instance with DriverManager and checks setting
 * names.
 */
public class ProviderBase {
    private static boolean registered;

    public ProviderBase() throws SQLException {
        synchronized (ProviderBase.class) {
            if (!registered && this instanceof java.sql.Driver) {
                registered = true;
                DriverManager.registerDriver((java.sql.Driver) this);
            }
        }
    }

    /** Refuses a setting name that is not among the known ones. */
    protected void allowKey(HashSet<String> known, String name) throws SQLException {
        if (!known.contains(name)) {
            throw new SQLException("Unknown connection property: " + name);
        }
    }
}
