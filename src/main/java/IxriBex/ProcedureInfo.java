package IxriBex;

/** A procedure row of DatabaseMetaData.getProcedures, as a provider layer answers it. */
public class ProcedureInfo {
    private final String name;
    private final String description;

    public ProcedureInfo(String name, String description) {
        this.name = name;
        this.description = description;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }
}
