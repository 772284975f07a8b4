package IxriBex;

/** Names of tables with supplementary column files. */
public final class KlaviyoTableInfo {
    public static final String CATALOG_CATEGORY_ITEMS = "CatalogCategoryItems";
    public static final String CATALOG_ITEM_VARIANTS = "CatalogItemVariants";

    private KlaviyoTableInfo() {
    }
}
