package IxriBex;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

/**
 * A sorted multimap: keys in SortedItemMap order, and every value put under equal keys kept in
 * the order it was put.
 */
class ItemGroupMap<K extends SortableItem, V> {
    private final TreeMap<K, List<V>> map;

    @SuppressWarnings("unchecked")
    ItemGroupMap(ItemComparator comparator) {
        map = new TreeMap<K, List<V>>(new SortedItemMap.KeyComparator<K>(comparator));
    }

    public void put(K key, V value) {
        map.computeIfAbsent(key, k -> new ArrayList<V>()).add(value);
    }

    /** All values, by key order. */
    public List<V> values() {
        List<V> out = new ArrayList<V>();
        for (List<V> group : map.values()) {
            out.addAll(group);
        }
        return out;
    }

    public void clear() {
        map.clear();
    }
}
