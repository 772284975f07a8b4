package IxriBex;

/**
 * Token stores supplied by a host program. No location scheme for them is defined in this
 * driver, so no location selects one.
 */
class ProviderTokenStore {

    static boolean supports(String location) {
        return false;
    }

    static TokenStore create(ConnectionProperties props, String location) {
        throw new UnsupportedOperationException("No host token store for " + location);
    }
}
