package IxriBex;

/** One ORDER BY item: a column and its direction. */
public class OrderByItem {
    private final String field;
    private final SortDirection direction;

    public OrderByItem(String field, SortDirection direction) {
        this.field = field;
        this.direction = direction;
    }

    public String getField() {
        return field;
    }

    public SortDirection getDirection() {
        return direction;
    }
}
