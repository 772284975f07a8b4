package IxriBex;

/**
 * Error raised while a query is built, sent or read. It carries a numeric code and a category.
 */
public class QueryException extends ApiException {
    private final int code;
    private final ErrorCategory category;

    /** A numeric code text becomes the code; any other text gives 0. */
    public QueryException(String code, String msg, Throwable cause) {
        super(msg, cause);
        int c = 0;
        try {
            c = Integer.parseInt(code == null ? "" : code.trim());
        } catch (NumberFormatException e) {
            // not numeric: 0
        }
        this.code = c;
        this.category = ErrorCategory.SQL;
    }

    public QueryException(int code, String msg) {
        this(code, ErrorCategory.SQL, msg);
    }

    public QueryException(int code, ErrorCategory category, String msg) {
        super(msg);
        this.code = code;
        this.category = category;
    }

    /** e itself when it is a QueryException, else a QueryException (code 0) with its message and e as cause. */
    public static QueryException wrap(ApiException e) {
        return e instanceof QueryException ? (QueryException) e : new QueryException("", e.getMessage(), e);
    }

    public int getCode() {
        return code;
    }

    public ErrorCategory getCategory() {
        return category;
    }
}
