package IxriBex;

/** A store handed in by the host program. */
public interface StoreInterface {
}
