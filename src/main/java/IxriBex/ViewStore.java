package IxriBex;

/** The place a connection's user-defined views are kept; a views file writer saves them for it. */
interface ViewStore {
}
