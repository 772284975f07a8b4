package IxriBex;

/** Builds the expression that reads a referenced column. */
class ColumnExpressionBuilder {
    /** A plain reference reads its column itself. */
    public Expression build(ColumnReference column) {
        return column;
    }
}
