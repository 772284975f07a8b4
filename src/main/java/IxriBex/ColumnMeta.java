package IxriBex;

/** A column of a write payload: its name, usage (1 = written), options and SQL type. */
public interface ColumnMeta {
    int getUsage();

    String getName();

    String getProperty(String name);

    int getSqlType();
}
