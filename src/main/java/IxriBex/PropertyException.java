package IxriBex;

/**
 * Unchecked error of the protocol, codec and stream layers, with a numeric code.
 */
public class PropertyException extends RuntimeException {
    private final int code;

    public PropertyException(int code, String msg) {
        super(msg);
        this.code = code;
    }

    public PropertyException(String msg) {
        this(0, msg);
    }

    public PropertyException(Throwable cause) {
        super(cause == null ? null : cause.getMessage(), cause);
        this.code = 0;
    }

    public int getCode() {
        return code;
    }
}
