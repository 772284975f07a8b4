package IxriBex;

/** An ORDER BY entry as the row grouping sees it. */
interface ItemExpression {
    /** True when the input is already ordered by this entry. */
    boolean isOrderKey();

    /** True when this entry completes the order of a preceding order key. */
    boolean isPartialKey();

    /** Binds the entry to the comparator it is evaluated with. */
    void accept(ItemComparator comparator) throws Exception;

    /** The entry's key for the row. */
    Object resolveLeft(ItemRecord record) throws Exception;
}
