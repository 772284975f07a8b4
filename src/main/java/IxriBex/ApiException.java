package IxriBex;

/**
 * Checked error of the driver's API layer. The code is a text (for example "rsb:item"); callers
 * that need a number use QueryException.
 */
public class ApiException extends Exception {
    private final String errorCode;

    public ApiException(String code, String msg) {
        super(msg);
        this.errorCode = code;
    }

    public ApiException(String msg) {
        this("", msg);
    }

    public ApiException(String msg, Throwable cause) {
        super(msg, cause);
        this.errorCode = "";
    }

    public String getErrorCode() {
        return errorCode;
    }
}
