/*
 * Holds a fixed value and label pair, set once by the constructor, and returns each unchanged
 * through the ResultValue getters.
 */
package IxriBex;

/** A pick-list value with its label. */
public class ResultItem implements ResultValue {
    private final String value;
    private final String label;

    public ResultItem(String value, String label) {
        this.value = value;
        this.label = label;
    }

    @Override
    public String getValue() {
        return value;
    }

    @Override
    public String getLabel() {
        return label;
    }
}
