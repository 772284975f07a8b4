package IxriBex;

/** Two nodes found together, such as a column and its table. */
class NodePair<A, B> {
}
