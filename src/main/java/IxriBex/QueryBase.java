package IxriBex;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

/**
 * The base of the request builders (KlaviyoQueryRequest, CachedRecordProcessor). It holds the
 * statement's parts and the filters gathered while its WHERE is walked, and execute runs the
 * steps: select fields, assigned values, the WHERE walk, ORDER BY, and the subclass's buildUrl.
 * A condition a builder cannot send is recorded as a Where error; the query then evaluates the
 * WHERE itself.
 */
public abstract class QueryBase implements RecordProcessor {
    static {
        EndpointRegistry.initRoutes();
    }

    /** Path filters, keyed by lower-case column or placeholder name. */
    protected Hashtable<String, FilterCondition> filters = new Hashtable<String, FilterCondition>();
    /** INSERT values and UPDATE SET values (and the id), keyed by lower-case column name. */
    protected Hashtable<String, FilterCondition> updateFilters = new Hashtable<String, FilterCondition>();
    protected Operation operation;
    protected ArrayList<ParseError> errors = new ArrayList<ParseError>();
    protected RequestContext selectSource;
    protected TableInfo schema;
    protected TableInfo table;
    /** The table's options (other:fieldtype, other:internalid, ...). */
    protected ConnectionInfo connectionInfo;
    protected String url;
    protected SchemaRequest request;
    protected List<ColumnDefinition> columns;
    protected ParseNode where;
    protected List<OrderByItem> orderBy;
    private boolean whereWalked;
    private boolean orderPushed;

    protected QueryBase(RequestContext statement, ConnectionInfo connection) {
        this.selectSource = statement != null ? statement : new RequestContext();
        this.connectionInfo = connection;
        this.operation = selectSource.getOperation();
        this.where = selectSource.getWhere();
        this.orderBy = selectSource.getOrderBy();
    }

    protected QueryBase(SchemaRequest request, RequestContext statement) {
        this(statement, statement);
        this.request = request;
    }

    public void setSchema(TableInfo schema) {
        this.schema = schema;
        this.table = schema;
        if (columns == null && schema != null) {
            columns = schema.getColumns();
        }
    }

    public void setColumns(List<ColumnDefinition> columns) {
        this.columns = columns;
    }

    public void setTableDefinition(TableDefinition definition) {
        this.table = definition;
        this.schema = definition;
        this.columns = definition.getColumns();
    }

    public void setFilter(ParseNode where) {
        this.where = where;
    }

    /** The conditions not taken, as Where errors. */
    public List<ParseError> getErrors() {
        return errors;
    }

    /** True when every ORDER BY item went into the request. */
    public boolean isOrderPushed() {
        return orderPushed;
    }

    public void execute() throws ApiException {
        collectSelectFields();
        if (operation == Operation.INSERT || operation == Operation.UPDATE) {
            for (Map.Entry<String, String> e : selectSource.getValues().entrySet()) {
                String v = e.getValue();
                updateFilters.put(e.getKey().toLowerCase(), new FilterCondition.Builder().name(e.getKey()).value(v)
                        .rawValue(v).operator(ComparisonOperator.EQUAL).column(schema.getColumn(e.getKey())).build());
            }
        }
        // A WHERE already walked through parseWhereNode (the rule provider does so) is not walked
        // again: a second walk would take each filter twice.
        if (where != null && !whereWalked) {
            parseWhereNode(where, new ArrayList<FilterCondition>(), false);
        }
        orderPushed = true;
        for (OrderByItem item : orderBy == null ? new ArrayList<OrderByItem>() : orderBy) {
            orderPushed &= addOrderBy(item);
        }
        buildUrl();
    }

    protected abstract void buildUrl() throws ApiException;

    public void collectSelectFields() throws QueryException {
    }

    public boolean addOrderBy(OrderByItem item) {
        return false;
    }

    public boolean parseWhereNode(ReadRequest node, ArrayList<FilterCondition> list, boolean insideOr) throws ApiException {
        whereWalked = true;
        return addExpression((ParseNode) node, list, insideOr);
    }

    /**
     * Walks both sides of an AND or OR (an OR's comparisons arrive with insideOr set), hands a
     * comparison on a known column to addComparison, and rejects every other node.
     */
    public boolean addExpression(ParseNode expr, ArrayList<FilterCondition> list, boolean insideOr) throws QueryException {
        if (expr instanceof LogicalNode) {
            LogicalNode n = (LogicalNode) expr;
            boolean inOr = insideOr || n.getOperator() == LogicalOperator.Or;
            boolean left = addExpression(n.getLeft(), list, inOr);
            boolean right = addExpression(n.getRight(), list, inOr);
            return left && right;
        }
        if (expr instanceof ComparisonNode) {
            ComparisonNode c = (ComparisonNode) expr;
            ColumnDefinition column = findColumn(c.getColumnName());
            if (column != null) {
                ExpressionNode left = new ExpressionNode(column.getName(), null, null, column);
                List<String> values = c.getValues() == null ? null : new ArrayList<String>(c.getValues());
                ExpressionNode right = new ExpressionNode(c.getText(), c.getValue(), values, null);
                return addComparison(c.getOperator(), left, right, insideOr, expr);
            }
        }
        return rejectExpression(new WhereNode(expr), insideOr);
    }

    public boolean addComparison(ComparisonOperator op, ExpressionNode left, ExpressionNode right, boolean insideOr,
                                 ParseNode node) throws QueryException {
        try {
            return parseComparison(op, left, right, insideOr, node);
        } catch (ApiException e) {
            throw QueryException.wrap(e);
        }
    }

    protected boolean rejectExpression(WhereNode node, boolean insideOr) throws QueryException {
        try {
            return rejectWhereNode(node, insideOr);
        } catch (ApiException e) {
            throw QueryException.wrap(e);
        }
    }

    public boolean parseComparison(ComparisonOperator op, ExpressionNode left, ExpressionNode right, boolean insideOr,
                                   ReadRequest node) throws ApiException {
        errors.add(new ParseError(node, ErrorCode.Where));
        return false;
    }

    protected boolean rejectWhereNode(WhereNode node, boolean insideOr) throws ApiException {
        errors.add(new ParseError(node.getParseNode(), ErrorCode.Where));
        return false;
    }

    /** The column of that name from columns, else from schema, ignoring case; null if none. */
    private ColumnDefinition findColumn(String name) {
        if (columns != null) {
            for (ColumnDefinition c : columns) {
                if (c.getName().equalsIgnoreCase(name)) {
                    return c;
                }
            }
            return null;
        }
        try {
            return schema == null ? null : schema.getColumn(name);
        } catch (QueryException e) {
            return null;
        }
    }

    /**
     * Fills the template whose placeholders all have a value in f (names ignoring case) and that
     * has the most of them; the first wins a tie, since a collection path such as api/accounts is
     * always fillable. Values are URL-encoded when encode is set; a fixed query string is kept.
     */
    protected String buildPath(Hashtable<String, FilterCondition> f, String[] templates, boolean encode) throws QueryException {
        String tableName = schema != null ? schema.getName() : "";
        if (templates == null) {
            throw new QueryException(0, ErrorCategory.SQL, "The '" + operation + "' operation is not supported for the table '" + tableName + "'.");
        }
        Hashtable<String, String> values = new Hashtable<String, String>();
        for (Map.Entry<String, FilterCondition> e : f.entrySet()) {
            if (e.getValue().getValue() != null) {
                values.put(e.getKey().toLowerCase(), e.getValue().getValue());
            }
        }
        String best = null;
        int bestCount = -1;
        StringBuilder missing = new StringBuilder();
        for (String template : templates) {
            List<String> names = placeholders(template);
            List<String> absent = new ArrayList<String>();
            for (String n : names) {
                if (!values.containsKey(n.toLowerCase())) {
                    absent.add(columnName(n));
                }
            }
            if (absent.isEmpty() && names.size() > bestCount) {
                best = template;
                bestCount = names.size();
            } else if (!absent.isEmpty()) {
                missing.append(missing.length() > 0 ? "' or '" : "").append(String.join("', '", absent));
            }
        }
        if (best == null) {
            throw ErrorFactory.create(393220, ErrorCategory.SQL,
                    "To perform this '{0}' operation on table '{1}' please specify the following missing required columns: '{2}' as well.",
                    operation, tableName, missing.toString());
        }
        String path = best;
        for (String n : placeholders(best)) {
            String v = values.get(n.toLowerCase());
            path = path.replace("{" + n + "}", encode ? StringUtils.urlEncode(v) : v);
        }
        return path;
    }

    private static List<String> placeholders(String template) {
        List<String> names = new ArrayList<String>();
        int i = template.indexOf('{');
        while (i >= 0) {
            int j = template.indexOf('}', i);
            names.add(template.substring(i + 1, j));
            i = template.indexOf('{', j);
        }
        return names;
    }

    /** The column's own spelling of a placeholder name, when the table has it. */
    private String columnName(String placeholder) {
        ColumnDefinition c = findColumn(placeholder);
        return c != null ? c.getName() : placeholder;
    }
}
