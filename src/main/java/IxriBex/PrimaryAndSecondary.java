/*
 * Immutable pair of a QueryNode as primary and a WhereNode as secondary, both fixed at
 * construction and not checked for null.
 */
package IxriBex;

class PrimaryAndSecondary {
	
	private final QueryNode primary;
	private final WhereNode secondary;
	
	public PrimaryAndSecondary(QueryNode primary, WhereNode secondary) {
		super();
		this.primary = primary;
		this.secondary = secondary;
	}

	public QueryNode getPrimary() {
		return primary;
	}

	public WhereNode getSecondary() {
		return secondary;
	}

	

	
}
