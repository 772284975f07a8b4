package IxriBex;

import java.math.BigDecimal;
import java.math.MathContext;
import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;

/** Converts values to the Java class of a java.sql.Types code. */
class ValueConverter {

    /**
     * The value as the type: text for character types, Boolean, Integer (TINYINT to INTEGER),
     * Long, BigDecimal (rounded to precision digits when precision &gt; 0), Double, and
     * java.sql.Date/Time/Timestamp (text in JDBC escape form). Other types and null pass
     * unchanged. format is a caller's hint that these conversions do not need.
     */
    public Object convert(Object value, int sqlType, int precision, Object format) throws Exception {
        if (value == null) {
            return null;
        }
        switch (sqlType) {
            case Types.CHAR: case Types.VARCHAR: case Types.LONGVARCHAR: case Types.NCHAR: case Types.NVARCHAR: case Types.CLOB:
                return value.toString();
            case Types.BIT: case Types.BOOLEAN:
                return value instanceof Boolean ? value : toNumber(value).signum() != 0;
            case Types.TINYINT: case Types.SMALLINT: case Types.INTEGER:
                return toNumber(value).intValue();
            case Types.BIGINT:
                return toNumber(value).longValue();
            case Types.DECIMAL: case Types.NUMERIC:
                return precision > 0 ? toNumber(value).round(new MathContext(precision)) : toNumber(value);
            case Types.REAL: case Types.FLOAT: case Types.DOUBLE:
                return toNumber(value).doubleValue();
            case Types.DATE:
                return value instanceof java.util.Date ? new Date(((java.util.Date) value).getTime()) : Date.valueOf(value.toString().trim());
            case Types.TIME:
                return value instanceof java.util.Date ? new Time(((java.util.Date) value).getTime()) : Time.valueOf(value.toString().trim());
            case Types.TIMESTAMP:
                return value instanceof java.util.Date ? new Timestamp(((java.util.Date) value).getTime()) : Timestamp.valueOf(value.toString().trim());
            default:
                return value;
        }
    }

    private static BigDecimal toNumber(Object value) {
        if (value instanceof BigDecimal) {
            return (BigDecimal) value;
        }
        if (value instanceof Boolean) {
            return (Boolean) value ? BigDecimal.ONE : BigDecimal.ZERO;
        }
        return new BigDecimal(value.toString().trim());
    }

    /** The text as a decimal, or dflt when it is not a number. */
    public BigDecimal toDecimal(String text, BigDecimal dflt) {
        try {
            return new BigDecimal(text.trim());
        } catch (NumberFormatException e) {
            return dflt;
        }
    }
}
