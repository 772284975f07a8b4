package IxriBex;

/** How much of a statement is run: all of it, or only enough to learn its columns. */
public enum EntityContext {
    FULL, SCHEMA_ONLY
}
