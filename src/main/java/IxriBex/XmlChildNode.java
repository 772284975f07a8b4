package IxriBex;

/**
 * A child element: its name and its text.
 */
class XmlChildNode {
    private final String name;
    private final String text;

    XmlChildNode(String name, String text) {
        this.name = name;
        this.text = text;
    }

    String getName() {
        return name;
    }

    String getText() {
        return text;
    }
}
