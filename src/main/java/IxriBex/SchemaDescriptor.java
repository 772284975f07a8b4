package IxriBex;

/** A table as SchemaLoader reads it: its options and column definitions. */
public class SchemaDescriptor extends TableDefinition {

    public SchemaDescriptor(String name) {
        super(name);
    }
}
