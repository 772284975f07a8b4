package IxriBex;

/**
 * Carries a transport failure (or any foreign exception) as an ApiException. RetryingDelegate
 * looks for it in a cause chain to decide that a request may be retried.
 */
public class WrappedException extends ApiException {

    public WrappedException(Throwable cause) {
        super(cause == null ? null : cause.getMessage(), cause);
    }

    public static ApiException wrap(Exception e) {
        return e instanceof ApiException ? (ApiException) e : new WrappedException(e);
    }

    /** The first WrappedException in the cause chain of t, t included, or null. */
    public static WrappedException extract(Throwable t) {
        for (Throwable c = t; c != null; c = c.getCause()) {
            if (c instanceof WrappedException) {
                return (WrappedException) c;
            }
            if (c.getCause() == c) {
                break;
            }
        }
        return null;
    }
}
