package IxriBex;

/** Levels of the session trace. */
enum TraceLevel {
    COMMENTS
}
