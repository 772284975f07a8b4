package IxriBex;

/** The JSON body builder under the report builder's name. */
public class JsonDocument extends RequestBody {
}
