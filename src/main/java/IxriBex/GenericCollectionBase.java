package IxriBex;

/**
 * Base of collections of rows (R) keyed by K within a context C, owned by a ServiceLocator.
 */
class GenericCollectionBase<R, K, C> {
    protected final ServiceLocator owner;

    GenericCollectionBase(ServiceLocator owner) {
        this.owner = owner;
    }
}
