package IxriBex;

/** A connection's session: its settings and its chain of provider layers. */
public interface ConnectionSession extends ConnectionProperties {
    /** The first layer; the others follow through getNext. */
    ProviderLayer getFirstLayer();
}
