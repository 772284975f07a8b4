package IxriBex;

import java.util.ArrayList;
import java.util.List;

/**
 * One condition taken from a WHERE or a SET/VALUES pair: a name, its value (or value list), the
 * operator (EQUAL unless set) and the column it is on. For IN without a list set, getValues()
 * reads the list from the raw SQL text, e.g. ('sms','push') gives [sms, push]; otherwise it is
 * [value]. The list returned is the condition's own and may be changed in place.
 */
public class FilterCondition {
    private String name;
    private String value;
    private String rawValue;
    private ComparisonOperator operator = ComparisonOperator.EQUAL;
    private ColumnDefinition column;
    private List<String> values;

    public FilterCondition(String name, String value) {
        this.name = name;
        this.value = value;
        this.rawValue = value;
    }

    public FilterCondition(String name, String value, ComparisonOperator operator, ColumnDefinition column) {
        this(name, value);
        this.operator = operator;
        this.column = column;
    }

    public static class Builder {
        private final FilterCondition c = new FilterCondition(null, null);

        public Builder name(String name) {
            c.name = name;
            return this;
        }

        public Builder value(String value) {
            c.value = value;
            return this;
        }

        public Builder rawValue(String rawValue) {
            c.rawValue = rawValue;
            return this;
        }

        public Builder operator(ComparisonOperator operator) {
            c.operator = operator;
            return this;
        }

        public Builder column(ColumnDefinition column) {
            c.column = column;
            return this;
        }

        public Builder values(List<String> values) {
            c.values = values == null ? null : new ArrayList<String>(values);
            return this;
        }

        public FilterCondition build() {
            return c;
        }
    }

    public String getName() {
        return name;
    }

    public ColumnDefinition getColumn() {
        return column;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public ComparisonOperator getOperator() {
        return operator;
    }

    public void setOperator(ComparisonOperator operator) {
        this.operator = operator;
    }

    public List<String> getValues() {
        if (values == null) {
            values = new ArrayList<String>();
            if (operator == ComparisonOperator.IN) {
                readList(rawValue, values);
            } else {
                values.add(value);
            }
        }
        return values;
    }

    public void setValues(List<String> values) {
        this.values = values;
    }

    /** Items of "('a','it''s',3)": quotes removed, '' read as ', unquoted items trimmed. */
    private static void readList(String text, List<String> out) {
        if (text == null) {
            return;
        }
        String t = text.trim();
        if (t.startsWith("(") && t.endsWith(")")) {
            t = t.substring(1, t.length() - 1);
        }
        StringBuilder item = new StringBuilder();
        boolean quoted = false;
        boolean any = false;
        for (int i = 0; i < t.length(); i++) {
            char ch = t.charAt(i);
            if (ch == '\'') {
                if (quoted && i + 1 < t.length() && t.charAt(i + 1) == '\'') {
                    item.append('\'');
                    i++;
                } else {
                    quoted = !quoted;
                    any = true;
                }
            } else if (ch == ',' && !quoted) {
                out.add(item.toString());
                item.setLength(0);
                any = false;
            } else if (quoted || !Character.isWhitespace(ch)) {
                item.append(ch);
            }
        }
        if (any || item.length() > 0) {
            out.add(item.toString());
        }
    }
}
