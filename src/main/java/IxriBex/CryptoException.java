package IxriBex;

/**
 * A cipher algorithm refused a setting, such as a key of a size it does not take.
 */
public class CryptoException extends Exception {
    public CryptoException(String message) {
        super(message);
    }
}
