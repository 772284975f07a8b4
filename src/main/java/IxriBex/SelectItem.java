package IxriBex;

/** One selected column by name ("*" for all), with the label it is given, if any. */
public class SelectItem {
    private final String name;
    private final String alias;

    public SelectItem(String name, String alias) {
        this.name = name;
        this.alias = alias;
    }

    public String getName() {
        return name;
    }

    public String getAlias() {
        return alias;
    }
}
