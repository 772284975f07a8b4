package IxriBex;

/** The statement a value expression belongs to: its converter and its SQL dialect. */
interface StatementContext {
    ValueConverter getConverter();

    BaseDialect getDialect();
}
