package IxriBex;

/**
 * One header line of a MIME part: name and value.
 */
class PartHeader {
    private final String name;
    private final String value;

    PartHeader(String name, String value) {
        this.name = name;
        this.value = value;
    }

    String getName() {
        return name;
    }

    String getValue() {
        return value;
    }
}
