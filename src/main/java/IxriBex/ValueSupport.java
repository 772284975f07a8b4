package IxriBex;

/**
 * Whether an id value can go to the API for a table, by the table's
 * other:parametervalidationtype. The exact rules of the API are not published; these are the
 * ones the table options can state: composite ids have the catalog form a:::b:::c; length and
 * regex ids are checked against other:parametermaxlength / other:parameterpattern when the table
 * gives them. Without a validation type every non-empty value passes.
 */
public class ValueSupport {

    public static boolean isSupported(ConnectionInfo table, String value) {
        if (StringUtils.isEmpty(value)) {
            return false;
        }
        String type = table == null ? null : table.getOption("other:parametervalidationtype");
        if (StringUtils.equalsIgnoreCase(type, "composite")) {
            String[] parts = value.split(":::", -1);
            return parts.length == 3 && !parts[0].isEmpty() && !parts[1].isEmpty() && !parts[2].isEmpty();
        }
        if (StringUtils.equalsIgnoreCase(type, "length")) {
            int max = StringUtils.toInt(table.getOption("other:parametermaxlength"), -1);
            return max < 0 || value.length() <= max;
        }
        if (StringUtils.equalsIgnoreCase(type, "regex")) {
            String pattern = table.getOption("other:parameterpattern");
            return StringUtils.isEmpty(pattern) || KlaviyoRequestHelper.matchesPattern(value, pattern);
        }
        return true;
    }
}
