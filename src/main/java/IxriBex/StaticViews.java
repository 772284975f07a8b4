package IxriBex;

/** The views the catalog writer always lists: the internal views whose custom fields are scanned. */
public final class StaticViews {
    public static final String[] NAMES = {"CatalogVariants", "Events"};

    private StaticViews() {
    }
}
