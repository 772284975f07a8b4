/*
 * Builds a SELECT node and, when its expression is a LimitExpression but the options carry no
 * Limit clause, sets a limit on the parent select equal to offset plus limit. Example: offset 10
 * and limit 5 give the parent a limit of 15.
 */
package IxriBex;

import java.sql.Types;

public class LimitingSelect extends NodeBuilder {

	public LimitingSelect(QueryOptions options) {
		super(options);
	}

	protected Node buildNode(QueryOptions options, Scope scope) throws Exception {
		boolean derived;
		SelectNode select = (SelectNode) super.buildNode(options, scope);
		if (select == null) {
			return null;
		} else if (!(select.getExpression() instanceof LimitExpression)) {
			derived = false;
		} else if (options.getClause(ErrorCode.Limit) != null) {
			derived = false;
		} else {
			derived = true;
		}
		if (derived) {
			int limit = select.getRowLimit();
			int offset = select.getOffset();
			// Nothing is changed when the offset is -1 or the limit is not positive.
			if (offset > -1 && limit > 0) {
				Integer sum = offset + limit;
				Literal literal = new Literal(Types.INTEGER, sum, null);
				LimitExpression limitExpression = new LimitExpression(literal);
				SelectNode parent = (SelectNode) select.getParent().get();
				parent.setLimit(limitExpression);
			}
		}
		return select;
	}
}
