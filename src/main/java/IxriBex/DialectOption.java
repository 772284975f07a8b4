package IxriBex;

/** Options of the SQL dialect configuration. */
enum DialectOption {
    SQLDialectCustomCompareOp
}
