/*
 * Maps a java.sql.Types code, or one of the codes 5000 to 5003, to a column length, a default and
 * a minimum. limit keeps the given length for binary and character types, applying defaults and
 * configured caps, and returns fixed or configured values for numeric, boolean and date-time
 * types. Any other type gets its length back unchanged. DEFAULT is a shared instance built without
 * connection properties.
 */
package IxriBex;

import java.sql.Types;

public class LengthLimits
extends TypeLimits {
    static {
        DEFAULT = new LengthLimits(null);
    }

    public LengthLimits(ConnectionProperties props) {
        super(props);
    }

    @Override
    public int limit(int typ, int len, int dbtyp, String dbnm, boolean isc) {
        switch (typ) {
            case Types.BINARY: {
                // A length of -1 takes binaryDefault, or 2000 when that is also -1, and binaryMax
                // caps the result when set. Example: -1 with no default and binaryMax 1000 gives
                // 2000, then 1000.
                if ((len = len == -1 ? (this.binaryDefault != -1 ? this.binaryDefault : 2000) : len) != -1) {
                    len = this.binaryMax != -1 && len > this.binaryMax ? this.binaryMax : len;
                }
                return len;
            }
            // Fixed widths fit the signed range with its sign: -128 needs 4 characters, -32768
            // needs 6, -2147483648 needs 11 and the smallest long needs 20.
            case Types.TINYINT: {
                return 4;
            }
            case Types.BIGINT: 
            case 5003: {
                return 20;
            }
            case Types.SMALLINT: {
                return 6;
            }
            case Types.FLOAT: {
                return 13;
            }
            case Types.NUMERIC: 
            case Types.DECIMAL: {
                // A configured precision from 0 to 40 is used; -1 or anything above 40 gives 40.
                return this.numericPrecision > -1 && this.numericPrecision <= 40 ? this.numericPrecision : 40;
            }
            case Types.INTEGER: {
                return 11;
            }
            case Types.CHAR: 
            case Types.VARCHAR: {
                len = len == -1 ? 2000 : len;
                int clen = this.charLength();
                // The character cap applies only when isc is set. Example: length 500 with
                // charLength 255 gives 255 when isc is true and 500 when it is false.
                return isc && clen < len ? clen : len;
            }
            case Types.BOOLEAN: {
                return this.bitLength > -1 && this.bitLength <= 5 ? this.bitLength : 5;
            }
            case Types.DOUBLE: {
                return 22;
            }
            case 5000: {
                return 3;
            }
            case 5001: {
                return 5;
            }
            case 5002: {
                return 10;
            }
            // Date, time and timestamp each accept a configured length up to 10, 12 and 29 and
            // otherwise use that maximum.
            case Types.DATE: {
                return this.dateLength > -1 && this.dateLength <= 10 ? this.dateLength : 10;
            }
            case Types.TIME: {
                return this.timeLength > -1 && this.timeLength <= 12 ? this.timeLength : 12;
            }
            case Types.TIMESTAMP: {
                return this.timestampLength > -1 && this.timestampLength <= 29 ? this.timestampLength : 29;
            }
        }
        // Types not listed, such as LONGVARCHAR or CLOB, pass through with len as given, including
        // -1.
        return len;
    }

    @Override
    protected int defaultFor(int typ) {
        switch (typ) {
            case Types.TINYINT: {
                return 3;
            }
            case Types.BIGINT: 
            case 5002: {
                return 19;
            }
            case 5003: 
            case Types.NUMERIC: 
            case Types.DECIMAL: {
                return 38;
            }
            case Types.INTEGER: 
            case 5001: {
                return 10;
            }
            case Types.SMALLINT: 
            case 5000: {
                return 5;
            }
            case Types.FLOAT: {
                return 7;
            }
            case Types.DOUBLE: {
                return 15;
            }
            case Types.BOOLEAN: {
                return 1;
            }
            case Types.VARCHAR: 
            case Types.DATE: 
            case Types.TIME: 
            case Types.TIMESTAMP: {
                return 2000;
            }
        }
        // Unlisted types, CHAR and BINARY among them, have a default of 0.
        return 0;
    }

    @Override
    protected int minimumFor(int typ) {
        switch (typ) {
            case Types.TINYINT: 
            case Types.BIGINT: 
            case Types.INTEGER: 
            case Types.SMALLINT: 
            case Types.BOOLEAN: 
            case 5000: 
            case 5001: 
            case 5002: 
            case 5003: 
            case Types.DATE: {
                return 0;
            }
            // Only NUMERIC, DECIMAL, TIME and TIMESTAMP have a minimum above 0.
            case Types.NUMERIC: 
            case Types.DECIMAL: {
                return 6;
            }
            case Types.TIMESTAMP: {
                return 3;
            }
            case Types.TIME: {
                return 3;
            }
        }
        return 0;
    }
}
