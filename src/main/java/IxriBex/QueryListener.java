package IxriBex;

/** Told of the progress of a query cursor. */
interface QueryListener {
}
