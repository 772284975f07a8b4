package IxriBex;

/** A literal as parsed: its kind, value, java.sql.Types code and its explicit type, if any. */
class LiteralValue {
    private final ValueKind kind;
    private final Object value;
    private final int sqlType;
    private final TypeInfo type;

    LiteralValue(ValueKind kind, Object value, int sqlType, TypeInfo type) {
        this.kind = kind;
        this.value = value;
        this.sqlType = sqlType;
        this.type = type;
    }

    /** The NULL literal. */
    static LiteralValue empty() {
        return new LiteralValue(ValueKind.NULL, null, java.sql.Types.NULL, null);
    }

    public ValueKind getKind() {
        return kind;
    }

    public Object getValue() {
        return value;
    }

    /** The type written with the literal (as in a CAST), or null. */
    public TypeInfo getType() {
        return type;
    }

    public int getSqlType() {
        return sqlType;
    }
}
