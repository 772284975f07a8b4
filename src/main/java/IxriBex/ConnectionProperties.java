package IxriBex;

/** Read access to connection settings; names are matched as KlaviyoDriver stores them. */
public interface ConnectionProperties {
    String getProperty(String name);
}
