package IxriBex;

import java.util.List;

/**
 * A comparison of a column with a value or a value list: Email = 'a', Created > '2024-01-01',
 * Channel IN ('sms','push'), CONTAINS(Tags, 'x'). The column is always the left side; a value
 * written first is swapped over with its operator mirrored by the parser. Bound parameters are
 * already replaced by their values.
 */
public class ComparisonNode implements ParseNode {
    private final ComparisonOperator operator;
    private final String column;
    private final String value;
    private final List<String> values;

    /** For IN, values holds the list and value is null; otherwise values is null. */
    public ComparisonNode(ComparisonOperator operator, String column, String value, List<String> values) {
        this.operator = operator;
        this.column = column;
        this.value = value;
        this.values = values;
    }

    public ComparisonOperator getOperator() {
        return operator;
    }

    public String getColumnName() {
        return column;
    }

    public String getValue() {
        return value;
    }

    public List<String> getValues() {
        return values;
    }

    /** The value side as its SQL text without quotes; an IN list as ('a','b') with its quotes. */
    public String getText() {
        if (values == null) {
            return value;
        }
        StringBuilder b = new StringBuilder("(");
        for (int i = 0; i < values.size(); i++) {
            b.append(i > 0 ? "," : "").append('\'').append(values.get(i).replace("'", "''")).append('\'');
        }
        return b.append(')').toString();
    }
}
