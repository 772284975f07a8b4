package IxriBex;

/** The running value of an aggregate: empty until a value is first set. */
class AggregateItem extends Item {
    private boolean empty = true;

    AggregateItem() {
        super(null);
    }

    public boolean isEmpty() {
        return empty;
    }

    /** Takes the value of the given item. */
    public void setValue(Item item) {
        value = item.value;
        empty = false;
    }
}
