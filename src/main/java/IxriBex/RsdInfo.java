package IxriBex;

/** What a column file says about its table. */
public class RsdInfo {
    private final String description;

    public RsdInfo(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }
}
