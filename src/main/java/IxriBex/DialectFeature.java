package IxriBex;

/** A feature of the SQL dialect that can differ per table. */
abstract class DialectFeature {
    /** The custom comparison operator to use for the table, or null for none (the default). */
    public String findCompareOperator(TableContext table) throws Exception {
        return null;
    }
}
