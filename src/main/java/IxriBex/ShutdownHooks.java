package IxriBex;

import java.sql.DriverManager;
import java.sql.SQLException;

/** Threads run when the JVM exits. */
final class ShutdownHooks {
    /** Shuts the embedded Derby engine down so its databases are closed cleanly. */
    static final Thread DERBY_SHUTDOWN = new Thread(ShutdownHooks::shutDownDerby, "derby-shutdown");

    private ShutdownHooks() {
    }

    private static void shutDownDerby() {
        try {
            DriverManager.getConnection("jdbc:derby:;shutdown=true");
        } catch (SQLException e) {
            // Derby answers a shutdown with SQLState XJ015; nothing to do at exit either way.
        }
    }
}
