package IxriBex;

/**
 * Column size limits read from the connection's settings; -1 where a limit is not configured.
 */
public abstract class TypeLimits {
    static TypeLimits DEFAULT;

    protected int binaryDefault = -1;
    protected int binaryMax = -1;
    protected int numericPrecision = -1;
    protected int bitLength = -1;
    protected int dateLength = -1;
    protected int timeLength = -1;
    protected int timestampLength = -1;
    private int keyLength = -1;

    protected TypeLimits(ConnectionProperties props) {
        if (props != null) {
            binaryDefault = setting(props, "DefaultBinarySize");
            binaryMax = setting(props, "MaxBinarySize");
            numericPrecision = setting(props, "MaxPrecision");
            bitLength = setting(props, "BooleanColumnSize");
            keyLength = setting(props, "MaxKeyColumnSize");
        }
    }

    private static int setting(ConnectionProperties props, String name) {
        return StringUtils.toInt(props.getProperty(name), -1);
    }

    /** The cap for key columns; without a setting there is none. */
    protected int charLength() {
        return keyLength > 0 ? keyLength : Integer.MAX_VALUE;
    }

    public abstract int limit(int typ, int len, int dbtyp, String dbnm, boolean isc);

    protected abstract int defaultFor(int typ);

    protected abstract int minimumFor(int typ);
}
