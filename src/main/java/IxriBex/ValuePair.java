package IxriBex;

/** Two values kept together, such as a column name and its series of values. */
public class ValuePair {
    private final Object first;
    private final Object second;

    public ValuePair(Object first, Object second) {
        this.first = first;
        this.second = second;
    }

    public Object getFirst() {
        return first;
    }

    public Object getSecond() {
        return second;
    }
}
