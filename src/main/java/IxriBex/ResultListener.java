package IxriBex;

/** Told of the progress of a low-level result cursor. */
interface ResultListener {
}
