package IxriBex;

/** OAuth values used when the connection gives none. */
public class OAuthDefaults {
    /** The redirect URL of the authorization step without a CallbackUrl setting. */
    public static String callbackUrl = "http://localhost:33333";
}
