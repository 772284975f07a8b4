/*
 * Keeps a running maximum.
 */
package IxriBex;

public class ExtremeValueAggregator extends AggregateOperator
{

	public ExtremeValueAggregator(OperatorNode pChild, ColumnDefinition pColumn, ItemComparator pContext) {
		super(pChild, pColumn, pContext);
	}

	@Override
	protected Item accumulate(AggregateItem pItem, Item pResult) throws Exception {
		// Stores a copy of the new result when nothing is stored yet or the stored value compares
		// lower.
		pItem.setValue((pItem.isEmpty() || pItem.compareWith(pResult, getContext()) < 0 ? pResult : pItem).copy());
		return pItem;
	}
	
	@Override
	public boolean isEnabled() {
		return true;
	}

}
