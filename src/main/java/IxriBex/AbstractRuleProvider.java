package IxriBex;

import java.util.ArrayList;

/**
 * Plans a statement on one table: open chooses the request processor (createProcessor), execute
 * walks the WHERE through it and says whether the whole WHERE was taken. Failures are kept in
 * lastError, not thrown.
 */
public abstract class AbstractRuleProvider {
    protected DriverConnection connection;
    protected Exception lastError;
    protected RecordProcessor processor;

    protected abstract RecordProcessor createProcessor(RequestContext context, SchemaRequest request);

    public RecordProcessor open(DriverConnection connection, RequestContext context, SchemaRequest request) {
        this.connection = connection;
        this.lastError = null;
        this.processor = createProcessor(context, request);
        return processor;
    }

    /** True when the processor took every condition of where (a null where is taken). */
    protected boolean execute(ReadRequest where, ResponseContext response) {
        if (!(processor instanceof QueryBase)) {
            return false;
        }
        try {
            return where == null || ((QueryBase) processor).parseWhereNode(where, new ArrayList<FilterCondition>(), false);
        } catch (Exception e) {
            lastError = e;
            return false;
        }
    }

    /** The restriction on how a column may be used in a request, or null for none. */
    protected Object getColumnRestriction(EntityContext context, ColumnInfo column, String propertyId) throws ApiException {
        return null;
    }
}
