package IxriBex;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** A statement being run against a table: the table's options and columns, and the statement. */
public class RequestContext extends ConnectionInfo {
    private Operation operation = Operation.SELECT;
    private String tableName;
    private final SelectList items = new SelectList();
    private ParseNode where;
    private net.sf.jsqlparser.expression.Expression condition;
    private final List<OrderByItem> orderBy = new ArrayList<OrderByItem>();
    private final Map<String, String> values = new LinkedHashMap<String, String>();
    private final List<Object> parameters = new ArrayList<Object>();
    private long limit = -1;

    public Operation getOperation() {
        return operation;
    }

    public void setOperation(Operation operation) {
        this.operation = operation;
    }

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    /** The selected columns; a lone "*" selects all. */
    public SelectList getItems() {
        return items;
    }

    /** The WHERE as parse nodes for the request builders, or null. */
    public ParseNode getWhere() {
        return where;
    }

    public void setWhere(ParseNode where) {
        this.where = where;
    }

    /** The same WHERE as parsed SQL, for evaluating it on rows; its ? are read from getParameters. */
    public net.sf.jsqlparser.expression.Expression getCondition() {
        return condition;
    }

    public void setCondition(net.sf.jsqlparser.expression.Expression condition) {
        this.condition = condition;
    }

    public List<OrderByItem> getOrderBy() {
        return orderBy;
    }

    /** Column to value of an INSERT's VALUES or an UPDATE's SET, in statement order. */
    public Map<String, String> getValues() {
        return values;
    }

    /** The values bound to the statement's ?, in order. */
    public List<Object> getParameters() {
        return parameters;
    }

    /** The LIMIT row count, or -1. */
    public long getLimit() {
        return limit;
    }

    public void setLimit(long limit) {
        this.limit = limit;
    }
}
