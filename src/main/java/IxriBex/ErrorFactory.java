package IxriBex;

/**
 * Builds QueryExceptions from message patterns. {n} is replaced by String.valueOf(args[n]) as
 * plain text, so quotes around a placeholder are kept.
 */
public class ErrorFactory {

    public static QueryException create(ErrorCategory category, String msg) {
        return new QueryException(0, category, msg);
    }

    public static QueryException createFormatted(ErrorCategory category, String pattern, Object[] args) {
        return new QueryException(0, category, format(pattern, args));
    }

    public static QueryException create(int code, ErrorCategory category, String pattern, Object... args) {
        return new QueryException(code, category, format(pattern, args));
    }

    /** The pattern's {n} are filled from args; columns names the missing columns themselves. */
    public static QueryException missingColumnsError(String pattern, String columns, Object[] args) {
        return new QueryException(393220, ErrorCategory.SQL, format(pattern, args));
    }

    public static String format(String pattern, Object[] args) {
        if (pattern == null || args == null) {
            return pattern;
        }
        String s = pattern;
        for (int i = 0; i < args.length; i++) {
            Object a = args[i];
            s = s.replace("{" + i + "}", a instanceof Enum ? ((Enum<?>) a).name() : String.valueOf(a));
        }
        return s;
    }
}
