package IxriBex;

/** An API request as the request helper builds it. */
public class HttpRequest extends RestRequest {
}
