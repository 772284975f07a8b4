package IxriBex;

/** One row of a result table: its column names and its values by position (from 0). */
public interface DataRow {
    Iterable<String> getColumnNames();

    String getValue(int index);
}
