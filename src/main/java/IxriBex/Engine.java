package IxriBex;

/** The engine's view of a connection, as the view loaders and request helpers take it. */
public interface Engine extends ConnectionSettings {
}
