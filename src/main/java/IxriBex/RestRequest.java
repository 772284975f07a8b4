package IxriBex;

/** An API request under the name the write path uses. */
public class RestRequest extends ApiRequest {
}
