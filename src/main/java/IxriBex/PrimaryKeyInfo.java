package IxriBex;

/** A key column row of DatabaseMetaData.getPrimaryKeys, as a provider layer answers it. */
public class PrimaryKeyInfo {
    private final String table;
    private final String column;
    private final int sequence;

    public PrimaryKeyInfo(String table, String column, int sequence) {
        this.table = table;
        this.column = column;
        this.sequence = sequence;
    }

    public String getTable() {
        return table;
    }

    public String getColumn() {
        return column;
    }

    /** The column's place in the key, from 1. */
    public int getSequence() {
        return sequence;
    }
}
