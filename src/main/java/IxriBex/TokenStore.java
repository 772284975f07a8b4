package IxriBex;

/** A place where OAuth values are kept. */
interface TokenStore extends ValueStore {
}
