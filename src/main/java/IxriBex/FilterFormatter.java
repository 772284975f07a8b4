package IxriBex;

import java.util.List;

/** The filter value format under the report builder's name. */
public class FilterFormatter {

    public static String formatValue(String value, List<String> values, int sqlType, ComparisonOperator operator) {
        return KlaviyoRequestHelper.formatFilterValue(value, values, sqlType, operator);
    }
}
