package IxriBex;

/** A query whose statement is a SELECT. */
class QueryHolder {
    private final SelectStatement select;

    QueryHolder(SelectStatement select) {
        this.select = select;
    }

    public SelectStatement getSelect() {
        return select;
    }
}
