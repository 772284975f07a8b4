package IxriBex;

import java.math.BigDecimal;

/**
 * Literal value expression. For DECIMAL values the precision and scale are derived
 * from the value itself where needed.
 */
public final class DecimalColumnType extends ValueExpression {

    public final static DecimalColumnType DEFAULT = new DecimalColumnType(LiteralValue.empty());

    private final LiteralValue column;
    private ValueConverter converter;

    /**
     * Set on the first getType call and returned unchanged after that.
     */
    private TypeInfo cachedType;

    public DecimalColumnType (LiteralValue col ) {
        column = col;
    }

    @Override
    public Object evaluate (StatementContext stmt, QueryContext engine)
        throws Exception {
        //If column is null then return null
        if(column == null) return null;
        ValueKind dataType =
                column
                        .getKind();

        //If the value kind is NULL then return null
        if (ValueKind.NULL == dataType) return null;

        TypeInfo ttd = getType(stmt);
        ValueConverter bindType;
        //If dataType is NUMBER then a number converter is used
        if(dataType == ValueKind.NUMBER) {
            //Set converter if needed
            if(converter == null) {
                // Created on first use and reused for later evaluations.
                converter = new NumberConverter();
            }
            bindType = converter;
        } else {
            // Every kind other than NUMBER uses the statement's converter.
            bindType = stmt.getConverter();
        }
        return bindType.convert
            (column.getValue(), ttd.typeCode, -1, null);
    }

    @Override
    public TypeInfo getType (StatementContext stmt) throws Exception {
        if (cachedType == null) {
            if (column.getType() != null) {
                //Return datatype from the column if there is one
                cachedType = column.getType();
            } else {
                int type = column.getSqlType();
                String precision = null;
                String scale = null;
                //For DECIMAL values precision and scale are taken from the value
                if(type == java.sql.Types.DECIMAL)
                { 
                	if(column.getValue() instanceof String)
                	{
                		String value = (String)column.getValue();
                		if (!StringUtils.isEmpty(value)) 
                		{
                			//Parse the text as a BigDecimal
                			BigDecimal bdColumn = stmt.getConverter().toDecimal(value, new BigDecimal(0));	
                			//Only a precision of more than 15 digits sets precision and scale explicitly
                			int precisionValue = bdColumn.precision();
                			// Values of up to 15 digits leave precision and scale null for the
                			// resolver; e.g. 1234567890.1234567 has precision 17 and scale 7, so
                			// both are set.
                			if(precisionValue > TypeResolver.DECIMAL_PRECISION)
                			{
                				int scaleValue = bdColumn.scale();
                				// The precision must be greater or equal to the scale
                				if(precisionValue < scaleValue)
                				{
                					// E.g. 0.001 has precision 1 and scale 3, so precision becomes
                					// 3.
                					precisionValue = scaleValue;
                				}
                				precision = StringUtils.toText(precisionValue);
                				scale = StringUtils.toText(scaleValue);
                			}	
                		}
                	}else
                	{
                		// A BigDecimal value always sets precision and scale, whatever its number
                		// of digits.
                		if(column.getValue() instanceof BigDecimal)
                		{
                			BigDecimal bdColumn = (BigDecimal) column.getValue();
                			int precisionValue = bdColumn.precision();
            				int scaleValue = bdColumn.scale();
            				// The precision must be greater or equal to the scale
            				if(precisionValue < scaleValue)
            				{
            					precisionValue = scaleValue;
            				}
            				precision = StringUtils.toText(precisionValue);
            				scale = StringUtils.toText(scaleValue);
                		}                		
                	}
                }
                // The resolver's three results fill the remaining TypeInfo fields, in order.
                int[] details =
                        TypeResolver.resolve
                                (stmt.getDialect(),
                                        type, null, precision, scale, false);
                cachedType = new TypeInfo(type, details[0], details[1],
                        details[2]);
            }
        }
        return cachedType;
    }

    @Override
    public boolean isConstant () throws Exception {
        // The literal is final, so the expression always counts as constant.
        return true;
    }
}
