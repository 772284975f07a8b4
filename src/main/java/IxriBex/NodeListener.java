package IxriBex;

/** Told of changes to a QueryNode. */
interface NodeListener {
}
