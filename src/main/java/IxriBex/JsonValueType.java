package IxriBex;

/** Body value types under the report builder's name. */
public final class JsonValueType {
    public static final int STRING = RequestBodyType.STRING;

    private JsonValueType() {
    }
}
