package IxriBex;

/** Listeners of a row iterator. */
class ListenerRegistry {
}
