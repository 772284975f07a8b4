package IxriBex;

public class SqlDialectCustomCompare extends DialectFeature
{
	/**
	 * Returns the first configured custom compare operator supported by the table, or null.
	 */
	@Override
	public String findCompareOperator(TableContext tableinfo) throws Exception {
		
		// Configured operators are tried in order, so the first one the table supports wins.
		String[] strOperators = DialectConfig.current.getValues(DialectOption.SQLDialectCustomCompareOp);
		if (strOperators != null)
		{
			OperatorSet c = tableinfo.getOperators();
			// Null is returned when nothing is configured or when the table supports none of the
			// listed operators.
			for (String operator: strOperators)
			{
				if (c.contains(operator))
					return operator;
			}
		}
		return null;
	}
}
