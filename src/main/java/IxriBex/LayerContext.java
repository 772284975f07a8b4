package IxriBex;

/** What a provider layer is built with: the connection's settings. */
public interface LayerContext extends ConnectionSettings {
}
