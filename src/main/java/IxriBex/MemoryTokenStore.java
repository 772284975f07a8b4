/*
 * Keeps values and indexes in two separate maps per instance. forLocation hands every caller for a
 * location the same instance, and the shown code never removes one from STORES.
 */
package IxriBex;

import java.util.Hashtable;

/** OAuth values kept in memory; connections naming the same location share one store. */
class MemoryTokenStore implements TokenStore {
    private static final Hashtable<String, MemoryTokenStore> STORES = new Hashtable<String, MemoryTokenStore>();

    private final Hashtable<String, String> values = new Hashtable<String, String>();
    private final Hashtable<String, Integer> indexes = new Hashtable<String, Integer>();

    /**
     * The static lock makes the lookup and the creation one step, so two first calls cannot create
     * two stores.
     */
    static synchronized TokenStore forLocation(String location) {
        return STORES.computeIfAbsent(location, l -> new MemoryTokenStore());
    }

    @Override
    public boolean hasValue(String name) {
        return values.containsKey(name);
    }

    @Override
    public String getValue(String name) {
        return values.get(name);
    }

    @Override
    public void setValue(String name, String value) {
        if (value == null) {
            values.remove(name);
        } else {
            values.put(name, value);
        }
    }

    @Override
    public void setIndexedValue(String name, int index) {
        // Indexes are kept apart from values, so hasValue and getValue never see them.
        indexes.put(name, index);
    }

    @Override
    public void removeValue(String name) {
        // Clears the name from both maps at once.
        values.remove(name);
        indexes.remove(name);
    }
}
