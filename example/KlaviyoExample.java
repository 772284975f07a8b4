import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;

/**
 * Opens a connection through DriverManager with the URL given first on the command line, prints
 * the driver and the URL, then runs the SQL given second, if any, and prints what it returns.
 */
public class KlaviyoExample {
    public static void main(String[] args) throws Exception {
        try (Connection c = DriverManager.getConnection(args[0])) {
            DatabaseMetaData md = c.getMetaData();
            System.out.println(md.getDriverName() + " " + md.getDriverVersion());
            System.out.println("Connected to " + md.getURL());
            if (args.length < 2) {
                return;
            }
            try (Statement st = c.createStatement()) {
                if (!st.execute(args[1])) {
                    System.out.println("Rows affected: " + st.getUpdateCount());
                    return;
                }
                ResultSet rs = st.getResultSet();
                ResultSetMetaData rmd = rs.getMetaData();
                StringBuilder line = new StringBuilder();
                for (int i = 1; i <= rmd.getColumnCount(); i++) {
                    line.append(i > 1 ? " | " : "").append(rmd.getColumnLabel(i));
                }
                System.out.println(line);
                while (rs.next()) {
                    line.setLength(0);
                    for (int i = 1; i <= rmd.getColumnCount(); i++) {
                        line.append(i > 1 ? " | " : "").append(rs.getString(i));
                    }
                    System.out.println(line);
                }
            }
        }
    }
}
