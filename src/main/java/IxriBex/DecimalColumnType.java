package IxriBex;

import java.math.BigDecimal;

/**
 * Literal value expression. For DECIMAL values the precision and scale are derived
 * from the value itself where needed.
 */
public final class DecimalColumnType extends ValueExpression {

    public final static DecimalColumnType DEFAULT = new DecimalColumnType(LiteralValue.empty());

    private final LiteralValue literal;
    private ValueConverter converter;

    /**
     * Set on the first getType call and returned unchanged after that.
     */
    private TypeInfo cachedType;

    public DecimalColumnType (LiteralValue literal ) {
        this.literal = literal;
    }

    @Override
    public Object evaluate (StatementContext stmt, QueryContext cursor)
        throws Exception {
        //If literal is null then return null
        if(literal == null) return null;
        ValueKind kind =
                literal
                        .getKind();

        //If the value kind is NULL then return null
        if (ValueKind.NULL == kind) return null;

        TypeInfo type = getType(stmt);
        ValueConverter valueConverter;
        //If kind is NUMBER then a number converter is used
        if(kind == ValueKind.NUMBER) {
            //Set converter if needed
            if(converter == null) {
                // Created on first use and reused for later evaluations.
                converter = new NumberConverter();
            }
            valueConverter = converter;
        } else {
            // Every kind other than NUMBER uses the statement's converter.
            valueConverter = stmt.getConverter();
        }
        return valueConverter.convert
            (literal.getValue(), type.typeCode, -1, null);
    }

    @Override
    public TypeInfo getType (StatementContext stmt) throws Exception {
        if (cachedType == null) {
            if (literal.getType() != null) {
                //Return datatype from the literal if there is one
                cachedType = literal.getType();
            } else {
                int type = literal.getSqlType();
                String precision = null;
                String scale = null;
                //For DECIMAL values precision and scale are taken from the value
                if(type == java.sql.Types.DECIMAL)
                { 
                	if(literal.getValue() instanceof String)
                	{
                		String value = (String)literal.getValue();
                		if (!StringUtils.isEmpty(value)) 
                		{
                			//Parse the text as a BigDecimal
                			BigDecimal decimal = stmt.getConverter().toDecimal(value, new BigDecimal(0));	
                			//Only a precision of more than 15 digits sets precision and scale explicitly
                			int precisionValue = decimal.precision();
                			// Values of up to 15 digits leave precision and scale null for the
                			// resolver; e.g. 1234567890.1234567 has precision 17 and scale 7, so
                			// both are set.
                			if(precisionValue > TypeResolver.DECIMAL_PRECISION)
                			{
                				int scaleValue = decimal.scale();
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
                		if(literal.getValue() instanceof BigDecimal)
                		{
                			BigDecimal decimal = (BigDecimal) literal.getValue();
                			int precisionValue = decimal.precision();
            				int scaleValue = decimal.scale();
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
