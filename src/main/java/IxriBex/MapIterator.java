package IxriBex;

/**
 * Walks the keys or values of a map.
 */
interface MapIterator {
    boolean hasNext();

    Object next();
}
