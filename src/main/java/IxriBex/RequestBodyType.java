package IxriBex;

/**
 * How a value is written into a JSON body: STRING (also named PRIMITIVE and DEFAULT) as a
 * string, NUMBER, BOOLEAN, and ARRAY/OBJECT as JSON text parsed and inserted.
 */
public final class RequestBodyType {
    public static final int STRING = 0;
    public static final int PRIMITIVE = STRING;
    public static final int DEFAULT = STRING;
    public static final int NUMBER = 1;
    public static final int BOOLEAN = 2;
    public static final int ARRAY = 3;
    public static final int OBJECT = 4;

    private RequestBodyType() {
    }
}
