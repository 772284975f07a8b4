package IxriBex;

import java.sql.Types;

/** Rules over java.sql.Types codes. */
final class DataTypes {
    private DataTypes() {
    }

    /**
     * True when a value of type candidate and one of type current are best held as candidate:
     * SMALLINT &lt; INTEGER &lt; BIGINT &lt; DECIMAL &lt; DOUBLE &lt; text. Other types never promote.
     */
    static boolean shouldPromote(int current, int candidate) {
        return rank(candidate) > rank(current);
    }

    private static int rank(int type) {
        switch (type) {
            case Types.TINYINT: case Types.SMALLINT: return 1;
            case Types.INTEGER: return 2;
            case Types.BIGINT: return 3;
            case Types.DECIMAL: case Types.NUMERIC: return 4;
            case Types.REAL: case Types.FLOAT: case Types.DOUBLE: return 5;
            case Types.CHAR: case Types.VARCHAR: case Types.LONGVARCHAR: case Types.NCHAR: case Types.NVARCHAR: case Types.CLOB: return 6;
            default: return 0;
        }
    }
}
