package IxriBex;

/** The categories log records are written under. */
class LogCategories {
    static final String VIEWS = "Views";
}
