package IxriBex;

import java.util.List;

/** A resolution step for one column of a query, run against the resolver engine. */
abstract class BaseResolver {
    protected final QueryContext query;
    protected final ColumnInfo column;
    protected final ResultSink engine;
    protected final ItemComparator comparator;
    protected boolean multiValuedSearch;
    protected final boolean isOptional;
    /** The terms and the rows bound for a multi-valued search. */
    protected ConditionTerm[] terms;
    protected Object rowSource;

    BaseResolver(QueryContext query, ColumnInfo column, ResultSink engine, ItemComparator comparator, boolean multiValued, boolean isOptional) {
        this.query = query;
        this.column = column;
        this.engine = engine;
        this.comparator = comparator;
        this.multiValuedSearch = multiValued;
        this.isOptional = isOptional;
    }

    protected abstract boolean checkPermission(Scope scope, boolean multiValued);

    protected abstract ResolverResult evaluate(Scope scope, Scope session, boolean multiValued, boolean isOptional) throws Exception;

    /** The sort items of the result; none here. */
    protected List getSortItems() {
        return null;
    }

    /** Forgets the bound terms and rows. */
    protected void resetState() {
        terms = null;
        rowSource = null;
    }

    protected void bind(ConditionTerm[] terms) {
        this.terms = terms;
    }

    protected void bindList(List rows) {
        rowSource = rows;
    }

    /** The filter the rows are read with; none here. */
    protected String getFilter() {
        return null;
    }

    /** The most rows to read, -1 for all. */
    protected int getLimit() {
        return -1;
    }
}
