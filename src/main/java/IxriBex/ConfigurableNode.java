package IxriBex;

/**
 * Base of objects that load content and are read and configured through named properties.
 */
abstract class ConfigurableNode {
    protected final Object owner;
    protected final Object friend;

    ConfigurableNode(Object owner, Object friend) {
        this.owner = owner;
        this.friend = friend;
    }

    /** Returns the object to its starting state; this base holds no state of its own. */
    public void reinitialize() {
    }

    protected abstract void loadContent(TextAccumulator data);

    /** The end of the chain of property handlers: a name no subclass knows is an error. */
    protected String handleProperty(PropertyRequest req) throws PropertyException {
        throw new PropertyException("Unknown property: " + req.getName());
    }

    /** 0 when the texts are equal ignoring case, as property values such as "True" are. */
    int compare(String a, String b) {
        return TextAccumulator.compareLoose(a, b);
    }
}
