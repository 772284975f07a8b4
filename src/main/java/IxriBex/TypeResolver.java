package IxriBex;

import java.sql.JDBCType;
import java.sql.Types;

/** Completes a type from the SQL text: the dialect's storage code, precision and scale. */
final class TypeResolver {
    /** Precision of DECIMAL and NUMERIC values whose text gives none: 15 digits. */
    static final int DECIMAL_PRECISION = 15;

    private TypeResolver() {
    }

    /**
     * {storage code, precision, scale}. A non-empty typeName names the type instead of sqlType;
     * the dialect (when there is one and keepCode is false) maps the code to its storage code.
     * Missing or non-numeric precision gives 15 for DECIMAL/NUMERIC and 0 otherwise; scale
     * defaults to 0.
     */
    static int[] resolve(BaseDialect dialect, int sqlType, String typeName, String precision, String scale, boolean keepCode) {
        int type = StringUtils.isEmpty(typeName) ? sqlType : JDBCType.valueOf(typeName.trim().toUpperCase()).getVendorTypeNumber();
        int dflt = type == Types.DECIMAL || type == Types.NUMERIC ? DECIMAL_PRECISION : 0;
        return new int[] {
            dialect == null || keepCode ? type : dialect.mapSqlType(type),
            StringUtils.toInt(precision, dflt),
            StringUtils.toInt(scale, 0)
        };
    }
}
