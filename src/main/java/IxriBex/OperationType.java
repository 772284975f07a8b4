package IxriBex;

/** The statement kinds under the name the query request uses. */
public final class OperationType {
    public static final Operation SELECT = Operation.SELECT;
    public static final Operation INSERT = Operation.INSERT;
    public static final Operation UPDATE = Operation.UPDATE;
    public static final Operation DELETE = Operation.DELETE;

    private OperationType() {
    }
}
