package IxriBex;

/** A resolved type: the logical java.sql.Types code, the code it is stored as, and its size. */
class TypeInfo {
    public final int dataType;
    public final int typeCode;
    public final int precision;
    public final int scale;

    TypeInfo(int dataType, int typeCode, int precision, int scale) {
        this.dataType = dataType;
        this.typeCode = typeCode;
        this.precision = precision;
        this.scale = scale;
    }
}
