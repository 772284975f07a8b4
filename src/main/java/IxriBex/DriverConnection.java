package IxriBex;

/** The engine's view of a connection: its settings and its query executor. */
public interface DriverConnection extends ConnectionSettings {
    QueryExecutor getExecutor();
}
