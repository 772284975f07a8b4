package IxriBex;

/** The join of two table nodes. */
class JoinNode {
}
