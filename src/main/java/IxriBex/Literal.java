package IxriBex;

/** A constant in SQL text. */
class Literal extends Expression {
    final int sqlType;
    final Object value;
    private final String text;

    /** A constant of a java.sql.Types code; text is how the SQL wrote it, or null. */
    Literal(int sqlType, Object value, String text) {
        this.sqlType = sqlType;
        this.value = value;
        this.text = text;
    }

    /** A string constant. */
    Literal(LiteralType type, String value) {
        this(java.sql.Types.VARCHAR, value, null);
    }

    @Override
    public Object evaluate(ExecutionContext context, QueryContext cursor) {
        return value;
    }

    @Override
    public TypeInfo getType(ExecutionContext context) {
        return new TypeInfo(sqlType, sqlType, 0, 0);
    }

    @Override
    public boolean isConstant() {
        return true;
    }

    @Override
    public String toString() {
        if (text != null) {
            return text;
        }
        return value instanceof String ? "'" + ((String) value).replace("'", "''") + "'" : String.valueOf(value);
    }
}
