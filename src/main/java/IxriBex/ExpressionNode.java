package IxriBex;

import java.util.List;

/**
 * One side of a comparison while a WHERE is walked: a column (text = its name, column = its
 * definition) or a value (text without quotes, or an IN list's text; value; values of a list).
 */
public class ExpressionNode {
    private final String text;
    private String value;
    private final List<String> values;
    private final ColumnDefinition column;

    public ExpressionNode(String text, String value, List<String> values, ColumnDefinition column) {
        this.text = text;
        this.value = value;
        this.values = values;
        this.column = column;
    }

    public String getText() {
        return text;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public List<String> getValues() {
        return values;
    }

    public ColumnDefinition getColumn() {
        return column;
    }
}
