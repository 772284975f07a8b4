package IxriBex;

/**
 * A TLS protocol error with its numeric code.
 */
public class TlsException extends PropertyException {
    public TlsException(int code, String message) {
        super(code, message);
    }
}
