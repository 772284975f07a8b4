package IxriBex;

/** A table in a query tree. */
class TableNode {
}
