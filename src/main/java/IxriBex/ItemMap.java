package IxriBex;

import java.util.Collection;

/** A map of engine items that hands out its keys and values in its own order. */
interface ItemMap<K, V> {
    Collection<K> keys();

    Collection<V> values();
}
