package IxriBex;

/**
 * A WHERE condition of any other form (NOT, IS NULL, BETWEEN, <>, a function, column against
 * column). No request takes it; the query evaluates it itself. Keeps its SQL text for messages.
 */
public class SqlCondition implements ParseNode {
    private final String text;

    public SqlCondition(String text) {
        this.text = text;
    }

    @Override
    public String toString() {
        return text;
    }
}
