package IxriBex;

/** Marker values of stored rows. */
public final class ValueConstants {
    /** Stands for SQL NULL in a stored row; cursors give it back as null. */
    public static final String NULL_VALUE = new String("\u0000NULL");

    private ValueConstants() {
    }
}
