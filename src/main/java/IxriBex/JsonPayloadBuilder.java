package IxriBex;

/** The JSON body builder under the request helper's name. */
public class JsonPayloadBuilder extends RequestBody {
}
