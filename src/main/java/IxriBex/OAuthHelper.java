package IxriBex;

/** OAuth rules shared by the token code. */
class OAuthHelper {

    /** Tokens stay in memory by default when the driver does not run the OAuth flow itself. */
    static boolean isMemoryStoreDefault(ConnectionProperties props) {
        return "OFF".equalsIgnoreCase(StringUtils.defaultIfEmpty(props.getProperty("InitiateOAuth"), "OFF"));
    }
}
