package IxriBex;

import java.util.Hashtable;

/**
 * The query request as the rule provider and the updater use it, for every table that is not a
 * report: the statement's table options come with the statement itself.
 */
public class DirectRecordProcessor extends KlaviyoQueryRequest {

    public DirectRecordProcessor(SchemaRequest request, RequestContext statement) {
        super(statement, statement);
        this.request = request;
    }

    /** Also names the resource: the table's other:tableinternalname, else its name. */
    @Override
    public void setSchema(TableInfo schema) {
        super.setSchema(schema);
        setResource(KlaviyoRequestHelper.getTableName(schema));
    }

    public String getTarget() {
        return getUrl();
    }

    public RequestBody getBody() throws QueryException {
        return buildPostBody();
    }

    public Hashtable<String, FilterCondition> getColumnValues() {
        return updateFilters;
    }
}
