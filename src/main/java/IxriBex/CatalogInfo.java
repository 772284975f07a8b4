package IxriBex;

/** A catalog row of DatabaseMetaData.getCatalogs, as a provider layer answers it. */
public class CatalogInfo {
}
