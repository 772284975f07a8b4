package IxriBex;

/** Connection settings as the request layer reads them. */
public interface ConnectionSettings extends ConnectionProperties {

    default String get(String name) {
        return getProperty(name);
    }

    /** No rule for an OAuth relay exists, so requests go to Klaviyo directly. */
    default boolean useOAuthProxy() {
        return false;
    }
}
