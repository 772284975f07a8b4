package IxriBex;

/** A catalog row of DatabaseMetaData.getCatalogs, as a provider layer answers it. */
public class CatalogInfo {
    private final String name;

    public CatalogInfo(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
