package IxriBex;

/** The kind of statement a request is built for; EndpointRegistry keys its paths by it. */
public enum Operation {
    SELECT, INSERT, UPDATE, DELETE
}
