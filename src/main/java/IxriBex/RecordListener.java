package IxriBex;

/** Marks a listener of record changes. */
interface RecordListener {
}
