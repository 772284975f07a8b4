package IxriBex;

/** Kinds of literal values. */
enum ValueKind {
    NULL, NUMBER, STRING
}
