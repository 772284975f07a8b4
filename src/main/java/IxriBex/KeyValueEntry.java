package IxriBex;

import java.util.AbstractMap;

/** A mutable key/value pair. */
class KeyValueEntry<K, V> extends AbstractMap.SimpleEntry<K, V> {
    KeyValueEntry(K key, V value) {
        super(key, value);
    }
}
