/*
 * Static factories that each build a QueryException, either directly or through ErrorFactory's
 * missingColumnsError; patterns go through ErrorFactory.format, while plain messages are used as
 * given.
 */
package IxriBex;

/** The request and schema layers' names for ErrorFactory; the category is SQL unless given. */
public class ExceptionFactory extends ErrorFactory {

    public static QueryException create(int code, String pattern, Object[] args) {
        return new QueryException(code, ErrorCategory.SQL, format(pattern, args));
    }

    /**
     * createWithCategory and error build the same exception; msg is not formatted.
     */
    public static QueryException createWithCategory(int code, ErrorCategory category, String msg) {
        return new QueryException(code, category, msg);
    }

    public static QueryException error(int code, ErrorCategory category, String msg) {
        return new QueryException(code, category, msg);
    }

    public static QueryException formattedError(int code, ErrorCategory category, String pattern, Object... args) {
        return new QueryException(code, category, format(pattern, args));
    }

    /**
     * The detail is passed on as the columns text, and the code is always 393220 with category
     * SQL.
     */
    public static QueryException detailedError(String pattern, String detail, Object[] args) {
        return missingColumnsError(pattern, detail, args);
    }
}
