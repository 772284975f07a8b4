package IxriBex;

/** The outcome of resolving a query node. */
class Resolution {
}
