package IxriBex;

/**
 * A get or set of a named property, with an index for list-valued properties and the value of
 * a set.
 */
class PropertyRequest {
    private final String name;
    private final boolean get;
    private final int index;
    private final String value;

    PropertyRequest(String name, boolean get, int index, String value) {
        this.name = name;
        this.get = get;
        this.index = index;
        this.value = value;
    }

    String getName() {
        return name;
    }

    /** Property names ignore case. */
    boolean isNamed(String n) {
        return name.equalsIgnoreCase(n);
    }

    boolean isGet() {
        return get;
    }

    /** 0-based. */
    int getIndex() {
        return index;
    }

    String getValue() {
        return value;
    }

    /** true/yes/1/on as true, anything else false. */
    boolean getBooleanValue() {
        return CoreUtil.toBoolean(value, false);
    }
}
