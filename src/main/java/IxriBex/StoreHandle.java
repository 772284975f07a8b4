package IxriBex;

/** Holds the store object a host provider returned. */
class StoreHandle implements StoreInterface {
    private final Object target;

    StoreHandle(Object target) {
        this.target = target;
    }

    Object getTarget() {
        return target;
    }
}
