package IxriBex;

/**
 * Base of objects copied with clone (a shallow field copy).
 */
class CloneableBase implements Cloneable {
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
