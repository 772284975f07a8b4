/*
 * Resolves a condition node either through one direct engine lookup or through a multi-valued
 * search. The result is always a ResolverResult built from a filter, the sort items and any rows
 * found. checkPermission refuses multi-valued access on read-only queries. evaluate expects its
 * scope to be a ConditionNode and its session a ResolverSession, and casts both without checking.
 */
package IxriBex;

import java.util.List;

class ConditionalResolver extends BaseResolver
{
    /**
     * @see BaseResolver#BaseResolver
     */
    ConditionalResolver(QueryContext query, ColumnInfo column, ResultSink sink, ItemComparator comparator, boolean multiValued, boolean isOptional)
    {
        super(query, column, sink, comparator, multiValued, isOptional);
    }
    
    /**
     * @see BaseResolver#checkPermission
     */
    @Override
    protected boolean checkPermission(Scope scope, boolean multiValued)
    {
        // The refusal is reported to the engine as ACCESS_DENIED as well as returned;
        // single-valued access, or any access on a writable query, is allowed.
        if (multiValued && query.isReadOnly())
        {
            engine.report(ErrorCode.ACCESS_DENIED);
            return false;
        }
        
        return true;
    }
    
    /**
     * @see BaseResolver#evaluate
     */
    @Override
    protected ResolverResult evaluate(Scope scope, Scope session, boolean multiValued, boolean isOptional) throws Exception
    {
        ResolveOptions options = query.getOptions();
        ConditionNode expression = (ConditionNode)scope;
        
        // Try single-valued search.
        String filter = null;
        List<ParseNode[]> list = expression.resolveItems(options, false);
        
        // The direct lookup is tried only when resolveItems yields exactly one item array; a null
        // list or one with several entries goes straight to the fallback below.
        if (list != null && list.size() == 1)
        {
            ((ResolverSession)session).beginBatch();
            
            // endBatch sits in the finally block, so the batch is closed on the early return and
            // also when fetchItems or resolve throws.
            try
            {
                List items = ((ResolverSession)session).fetchItems(multiValued);
                ResolverResult result = engine.resolve(column, new AccessLevel(AccessLevel.Kind.Ultimate, -1), list.get(0),
                    null, items, null, isOptional, getSortItems(), comparator);
                
                if (result != null)
                {
                    return result;
                }
                
                // A null engine result means the direct lookup found nothing, and the rest of the
                // method then treats the search as single-valued.
                multiValued = false;
            }
            finally
            {
                ((ResolverSession)session).endBatch();
            }
            
            if (filter != null)
            {
                StringBuilder sb = new StringBuilder();
                sb.append(SqlBuilder.instance().render(new ParseNodeWrapper(list.get(0))));
                sb.append(" ").append(filter);
                filter = sb.toString();
            }
        }
        
        ResultRow rows = null;
        
        // With no filter, the state is reset and the literal FALSE filter makes the result an
        // empty set.
        if (filter == null)
        {
            // Empty set.
            resetState();
            filter = "FALSE";
        }
        else if (multiValuedSearch)
        {
            // Multi-valued search.
            List terms = expression.resolveAll(options, false);
            
            // Only a single term array is bound; otherwise rows stays null in the returned result.
            if (terms != null && terms.size() == 1)
            {
                bind((ConditionTerm[])terms.get(0));
                bindList(((ResolverSession)session).fetchAll(multiValued));
                rows = engine.resolve(column, rowSource, comparator, getFilter(), getLimit());
            }
        }
        
        return new ResolverResult(isOptional, filter, getSortItems(), rows, comparator);
    }
}
