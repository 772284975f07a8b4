package IxriBex;

/** The tables whose custom fields can be written: profile properties and catalog item metadata. */
public final class CustomFieldTables {
    public static final String PRIMARY = "Profiles";
    public static final String SECONDARY = "CatalogItems";

    private CustomFieldTables() {
    }
}
