package IxriBex;

/**
 * Loads the entries of a pick list: the names in items and, at the same index, the code of each
 * in codes. A loader that has nothing to load stays disabled.
 */
abstract class ItemListLoader {
    protected final Engine engine;
    protected boolean enabled;
    protected String[] items;
    protected String[] codes;

    protected ItemListLoader(Engine engine) {
        this.engine = engine;
    }

    /** Called once items and codes are filled; loaders that keep more state override it. */
    protected void itemsLoaded() {
    }

    protected abstract void load() throws Exception;

    protected abstract boolean accepts(int level, String name, ListFilter fc) throws Exception;
}
