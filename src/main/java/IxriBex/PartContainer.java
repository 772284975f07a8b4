package IxriBex;

/**
 * A message part that holds entries; each subclass decides what kind of entry it creates.
 */
abstract class PartContainer implements MailMessage {
    protected final Object parent;
    protected final Object owner;

    PartContainer(Object parent, Object owner) {
        this.parent = parent;
        this.owner = owner;
    }

    /** A new, empty entry of this container. */
    protected abstract ParsedPart createEntry();
}
