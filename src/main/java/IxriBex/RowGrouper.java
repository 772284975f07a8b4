package IxriBex;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * This class groups rows by a partial key and releases a group
 * once the order key changes
 * 
 *
 */
class RowGrouper
{
	private ItemExpression leftOrder;
	private ItemExpression rightOrder;
	private ItemComparator context;
	private ItemKey previousKey;
	private ItemGroupMap<ItemKey, ItemRecord> groups;


	/**
	 * Sets up the grouping when the first entry of the list is an order key
	 * and the second one a partial key
	 * 
	 * @param pList
	 * @param pContext
	 * @throws Exception 
	 */
	public void init (List<ItemExpression> pList, ItemComparator pContext) throws Exception
	{
		// Needs at least two entries, an order key first and a partial key second; otherwise
		// leftOrder stays null and group returns rows unchanged.
		if (pList != null && pList.size() > 1)
		{
            //Get left order and right order
            ItemExpression left = pList.get(0);
            ItemExpression right = pList.get(1);
            
            if (left.isOrderKey() && right.isPartialKey())
            {
                leftOrder = left;
                rightOrder = right;
            }
		}
		context = pContext;
        
        //Initialize the group only if we have a proper order by
		if (leftOrder != null)
		{
			// The cast requires the partial key to be an ExpressionList.
			Tracer.forSession(pContext.getSession()).write("ORDER BY will be completed with partial list : "+ExpressionPrinter.instance().print(((ExpressionList)rightOrder).getItems()),TraceLevel.COMMENTS);
			rightOrder.accept(pContext);
			leftOrder.accept(pContext);
			groups = new ItemGroupMap<ItemKey, ItemRecord>(pContext);
		}
	}
	
	
	/**
	 * When we have complete groups then we flush the rows
	 */
	private void flush(List<ItemRecord> list)
	{
		for (ItemRecord entry : groups.values())
		{
			list.add(entry);
		}
		
		// Cleared after each flush, so no row is released twice.
		groups.clear();
	}
	
	/**
	 * This is the method to call to do the grouping
	 */
	public List<ItemRecord> group(List<ItemRecord> rows, boolean pAll) throws Exception
	{
		//No need to group if we don't have a leftOrder object
		if (leftOrder == null)
		{
			return rows;
		}
		
		List<ItemRecord> nl = new ArrayList<ItemRecord>();
		ItemKey k;
		
		for (ItemRecord r : rows) 
		{
			// previousKey is kept between calls, so a group can span several batches.
			k = (ItemKey) leftOrder.resolveLeft(r);
            //If there is a previous key then compare it with the key
			//if it differs then flush
			if (previousKey != null && previousKey.compare(k, context) != 0)
			{
				//The grouping changed. Release pending rows.
				flush(nl);
			}
			previousKey = k;
			k = (ItemKey) rightOrder.resolveLeft(r);
			groups.put(k, r);
		}
		//If pAll is true then all rows have been received so the remaining groups are released
		if (pAll) 
		{
			flush(nl);
		}
		// Without pAll, the rows of the last order key stay held until a later call.
		return nl;
	}
}
