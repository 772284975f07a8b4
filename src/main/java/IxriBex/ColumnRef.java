package IxriBex;

/** A column named by a query node; held by ValueHolder. */
class ColumnRef {
}
