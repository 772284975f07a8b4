package IxriBex;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The last provider layer: answers from the Klaviyo API. Tables come from SchemaRegistry for the
 * Schema revision, columns from the column files. A SELECT is planned by ColumnAccessPolicy (its
 * processor choice, and its column restrictions splitting an IN into several requests), its URL
 * built by the query request, its pages read through links.next; the WHERE is evaluated here
 * when the request did not take all of it, ORDER BY when it was not sent, and LIMIT / MaxRows cap
 * the rows. The API has no transactions: auto-commit is always on.
 */
public class KlaviyoDataLayer implements ProviderLayer {
    private final KlaviyoSession session;

    public KlaviyoDataLayer(KlaviyoSession session) {
        this.session = session;
    }

    @Override
    public ProviderLayer getNext() {
        return null;
    }

    @Override
    public boolean isAutoCommit() {
        return true;
    }

    @Override
    public void setAutoCommit(boolean value) {
    }

    @Override
    public void commit() {
    }

    @Override
    public void rollback() {
    }

    @Override
    public void beginTransaction() {
    }

    @Override
    public void setIsolationLevel(int level) {
    }

    @Override
    public CatalogInfo[] getCatalogs() {
        return new CatalogInfo[0];
    }

    @Override
    public SchemaInfo[] getSchemas(String catalog) {
        return new SchemaInfo[0];
    }

    /** SchemaRegistry's tables and views of the Schema revision whose name matches the LIKE pattern and whose kind is in types. */
    @Override
    public TableInfo[] getTables(String catalog, String schemaPattern, String tablePattern, String[] types) throws Exception {
        List<TableInfo> out = new ArrayList<TableInfo>();
        String schema = StringUtils.valueOrDefault(session.get("schema"), "Klaviyo20260115");
        for (String[] e : SchemaRegistry.getCache(schema).getTables()) {
            if (matches(e[2], tablePattern) && (types == null || java.util.Arrays.asList(types).contains(e[0]))) {
                TableInfo t = new TableInfo(e[2]);
                t.setProperty("type", e[0]);
                for (int i = 1; i + 1 < e.length; i += 2) {
                    t.setProperty(e[i], e[i + 1]);
                }
                out.add(t);
            }
        }
        return out.toArray(new TableInfo[0]);
    }

    /** The table's columns from its column file whose name matches the LIKE pattern. */
    @Override
    public ColumnDefinition[] getColumns(String catalog, String schemaPattern, String table, String columnPattern) throws Exception {
        SchemaDescriptor t = SchemaLoader.load(session, table, false);
        List<ColumnDefinition> out = new ArrayList<ColumnDefinition>();
        for (ColumnDefinition c : t == null ? new ColumnSet() : t.getColumns()) {
            if (matches(c.getName(), columnPattern)) {
                out.add(c);
            }
        }
        return out.toArray(new ColumnDefinition[0]);
    }

    private static boolean matches(String name, String pattern) {
        if (pattern == null) {
            return true;
        }
        String regex = java.util.regex.Pattern.quote(pattern).replace("%", "\\E.*\\Q").replace("_", "\\E.\\Q");
        return name.matches("(?i)" + regex);
    }

    @Override
    public ProcedureInfo[] getProcedures(String catalog, String schemaPattern, String procedurePattern) {
        return new ProcedureInfo[0];
    }

    @Override
    public ProcedureParameter[] getProcedureParameters(String catalog, String schemaPattern, String procedure, int flags) {
        return new ProcedureParameter[0];
    }

    @Override
    public PrimaryKeyInfo[] getPrimaryKeys(String catalog, String schema, String table) {
        return new PrimaryKeyInfo[0];
    }

    @Override
    public ForeignKeyInfo[] getImportedKeys(String catalog, String schema, String table) {
        return new ForeignKeyInfo[0];
    }

    @Override
    public ForeignKeyColumn[] getImportedKeyColumns(String catalog, String schema, String table) {
        return new ForeignKeyColumn[0];
    }

    @Override
    public ForeignKeyInfo[] getExportedKeys(String catalog, String schema, String table) {
        return new ForeignKeyInfo[0];
    }

    @Override
    public ForeignKeyColumn[] getExportedKeyColumns(String catalog, String schema, String table) {
        return new ForeignKeyColumn[0];
    }

    /**
     * Finds the table (an unknown one is an error), gives the statement the table's options and
     * columns, and resolves the result columns (an unknown column is an error). The columns the
     * WHERE and ORDER BY read are added to the request's select list, so a condition evaluated
     * here has their values.
     */
    @Override
    public PreparedQuery prepare(QueryRequest query) throws Exception {
        RequestContext st = query.getStatement();
        SchemaDescriptor table = SchemaLoader.load(session, st.getTableName(), true);
        for (Map.Entry<String, String> e : table.getProperties().entrySet()) {
            st.setOption(e.getKey(), e.getValue());
        }
        table.getColumns().forEach(st::add);
        List<ColumnDefinition> result = new ArrayList<ColumnDefinition>();
        boolean all = false;
        for (SelectItem item : st.getItems()) {
            if (item.getName().equals("*")) {
                all = true;
                for (ColumnDefinition c : table.getColumns()) {
                    if (c.isIncluded()) {
                        result.add(c);
                    }
                }
            } else {
                result.add(labelled(table.getColumn(item.getName()), item.getAlias()));
            }
        }
        Set<String> read = new HashSet<String>();
        if (st.getCondition() != null) {
            RowCondition.columns(st.getCondition(), read);
        }
        for (OrderByItem o : st.getOrderBy()) {
            read.add(table.getColumn(o.getField()).getName());
        }
        if (all) {
            st.getItems().clear();
            st.getItems().add(new SelectItem("*", null));
        } else {
            for (String name : read) {
                if (table.getColumns().stream().anyMatch(c -> c.getName().equalsIgnoreCase(name))) {
                    st.getItems().add(new SelectItem(name, null));
                }
            }
        }
        return new PreparedQuery(query, st, table, result.toArray(new ColumnDefinition[0]));
    }

    private static ColumnDefinition labelled(ColumnDefinition c, String label) {
        if (label == null) {
            return c;
        }
        return new ColumnDefinition(c.getIndex(), c.getCatalog(), c.getSchema(), c.getTable(), null, c.getName(), label, c.getType(),
                c.getSize(), c.getPrecision(), c.getScale(), c.isKey(), c.isAutoIncrement(), c.isReadOnly(), c.isNullable(),
                c.isIncluded(), false, c.isMultiValued(), c.getDescription(), c.getDefaultValue(), c.getProperties());
    }

    @Override
    public QueryMetadata describe(PreparedQuery query) {
        return new QueryMetadata(query.getColumns());
    }

    @Override
    public QueryContext execute(PreparedQuery query, ExecutionOptions options, int flags) throws Exception {
        RequestContext st = query.getStatement();
        if (st.getOperation() != Operation.SELECT) {
            return write(query);
        }
        SchemaDescriptor table = query.getTable();
        PageRows rows = new PageRows(table.getColumns().toArray(new ColumnDefinition[0]));
        long limit = st.getLimit();
        int maxRows = query.getRequest().getMaxRows() > 0 ? query.getRequest().getMaxRows() : StringUtils.toInt(session.get("maxrows"), -1);
        if (maxRows > 0 && (limit < 0 || maxRows < limit)) {
            limit = maxRows;
        }
        List<ParseNode> wheres = split(table, st.getWhere());
        boolean evaluate = false;
        boolean sort = wheres.size() > 1;
        for (ParseNode where : wheres) {
            ColumnAccessPolicy policy = new ColumnAccessPolicy();
            SchemaRequest request = new SchemaRequest(table.getName());
            // Never offline: there is no cache to answer from, so the rule provider always reads the table.
            request.setOptions(new RequestOptions(false, equalities(where)));
            RecordProcessor processor = policy.open(session, st, request);
            boolean taken = policy.execute(where, null);
            if (policy.lastError != null) {
                throw policy.lastError;
            }
            if (!(processor instanceof DirectRecordProcessor)) {
                throw new QueryException(0, ErrorCategory.SQL, "The report view '" + table.getName() + "' is read through the report processor, which this driver does not run yet.");
            }
            DirectRecordProcessor direct = (DirectRecordProcessor) processor;
            direct.execute();
            evaluate |= !taken || !direct.getErrors().isEmpty();
            sort |= !direct.isOrderPushed();
            int from = rows.getRowCount();
            fetch(direct.getTarget(), table, rows, evaluate || sort ? -1 : limit);
            // A parent key in the path (a mirror column) is often not in the records: it takes the value asked for.
            for (Map.Entry<String, String> e : equalities(where).entrySet()) {
                if (StringUtils.toBoolean(table.getColumn(e.getKey()).getOption("other:mirror"), false)) {
                    rows.fill(e.getKey(), e.getValue(), from);
                }
            }
        }
        if (evaluate && st.getCondition() != null) {
            rows.filter(st.getCondition(), st.getParameters());
        }
        if (sort && !st.getOrderBy().isEmpty()) {
            rows.sort(st.getOrderBy());
        }
        QueryContext cursor = new DelegatingCursor(rows.select(query.getColumns()));
        return limit >= 0 ? new LimitedQueryContext(cursor, (int) Math.min(limit, Integer.MAX_VALUE)) : cursor;
    }

    /**
     * An INSERT or DELETE sends the query request's URL (and an INSERT its body, with POST); an
     * UPDATE is run by a RecordUpdater of its own. The rows are the affected ones, each with its
     * count in AffectedRows.
     */
    private QueryContext write(PreparedQuery query) throws Exception {
        RequestContext st = query.getStatement();
        UpdateStatement statement = new UpdateStatement(st, query.getTable());
        QueryResult result = new QueryResult(session);
        if (st.getOperation() == Operation.UPDATE) {
            query.getRequest().setResult(result);
            new RecordUpdater().execute(session, statement, query.getRequest());
        } else {
            DirectRecordProcessor direct = SchemaUtils.buildTableRequest(statement, query.getTable(), st);
            HttpRequest request = SchemaUtils.buildRequest(session, direct.getTarget());
            PageFetcher fetcher = new PageFetcher(request, null);
            if (st.getOperation() == Operation.INSERT) {
                fetcher.setBody(direct.getBody().toString());
            } else {
                request.setMethod("DELETE");
            }
            fetcher.fetch();
            result.set("@affectedrows", "1");
            result.commitRow();
        }
        ColumnDefinition count = new ColumnDefinition("AffectedRows", null);
        count.setType(java.sql.Types.INTEGER, null);
        PageRows rows = new PageRows(new ColumnDefinition[] {count});
        for (ResultRow r : result.getRows()) {
            rows.setValue("AffectedRows", r.getString("@affectedrows"));
            rows.writeRow();
        }
        return new DelegatingCursor(rows);
    }

    /**
     * Reads the pages from url on through links.next into rows, each record's columns by their
     * other:internalname, until stopAt rows (-1: all). A 404 (no such id or parent) reads no rows.
     */
    private void fetch(String url, SchemaDescriptor table, PageRows rows, long stopAt) throws ApiException {
        java.util.Hashtable<String, String> paths = new java.util.Hashtable<String, String>();
        for (ColumnDefinition c : table.getColumns()) {
            if (!StringUtils.isEmpty(c.getOption("other:internalname"))) {
                paths.put("/json/data/" + c.getOption("other:internalname"), c.getName());
            }
        }
        JsonPageReader reader = new JsonPageReader(rows);
        reader.setRowPaths(new ArrayList<String>(List.of("/json/data")));
        reader.setPathMap(paths);
        reader.setNextLinkPath("/json/links/next");
        while (url != null && (stopAt < 0 || rows.getRowCount() < stopAt)) {
            try {
                new PageFetcher(SchemaUtils.buildRequest(session, url), reader).fetch();
            } catch (QueryException e) {
                if (e.getCode() != 404) {
                    throw e;
                }
            }
            url = rows.getAttributes().remove("rows@next");
        }
    }

    /**
     * The WHERE once per request the column restrictions ask for: an IN on a column with
     * Ultimate access becomes one request per value (the column keys the path), an IN on a
     * RestrictedIn column longer than its limit one request per slice. Only a top-level IN is split.
     */
    private List<ParseNode> split(SchemaDescriptor table, ParseNode where) throws ApiException {
        List<ParseNode> out = new ArrayList<ParseNode>();
        out.add(where);
        ColumnAccessPolicy policy = new ColumnAccessPolicy();
        for (ParseNode term : conjuncts(where)) {
            if (!(term instanceof ComparisonNode) || ((ComparisonNode) term).getOperator() != ComparisonOperator.IN) {
                continue;
            }
            ComparisonNode in = (ComparisonNode) term;
            String column;
            try {
                column = table.getColumn(in.getColumnName()).getName();
            } catch (QueryException e) {
                continue;
            }
            Object rule = policy.getColumnRestriction(EntityContext.FULL, new ColumnInfo.Builder().table(table.getName()).name(column).build(), column);
            if (!(rule instanceof AccessLevel)) {
                continue;
            }
            boolean each = ((AccessLevel) rule).getMode() == AccessLevel.Mode.Ultimate;
            int size = each ? 1 : ((AccessLevel) rule).getLimit();
            List<String> values = in.getValues();
            if (!each && values.size() <= size) {
                continue;
            }
            out.clear();
            for (int i = 0; i < values.size(); i += size) {
                List<String> slice = values.subList(i, Math.min(values.size(), i + size));
                out.add(replace(where, term, each ? new ComparisonNode(ComparisonOperator.EQUAL, column, slice.get(0), null)
                        : new ComparisonNode(ComparisonOperator.IN, column, null, new ArrayList<String>(slice))));
            }
            return out;
        }
        return out;
    }

    private static List<ParseNode> conjuncts(ParseNode n) {
        List<ParseNode> out = new ArrayList<ParseNode>();
        if (n instanceof LogicalNode && ((LogicalNode) n).getOperator() == LogicalOperator.And) {
            out.addAll(conjuncts(((LogicalNode) n).getLeft()));
            out.addAll(conjuncts(((LogicalNode) n).getRight()));
        } else if (n != null) {
            out.add(n);
        }
        return out;
    }

    private static ParseNode replace(ParseNode n, ParseNode target, ParseNode with) {
        if (n == target) {
            return with;
        }
        if (n instanceof LogicalNode && ((LogicalNode) n).getOperator() == LogicalOperator.And) {
            LogicalNode l = (LogicalNode) n;
            return new LogicalNode(LogicalOperator.And, replace(l.getLeft(), target, with), replace(l.getRight(), target, with));
        }
        return n;
    }

    /** Column to value of the top-level equalities. */
    private static Map<String, String> equalities(ParseNode where) {
        Map<String, String> out = new java.util.HashMap<String, String>();
        for (ParseNode n : conjuncts(where)) {
            if (n instanceof ComparisonNode && ((ComparisonNode) n).getOperator() == ComparisonOperator.EQUAL) {
                out.put(((ComparisonNode) n).getColumnName(), ((ComparisonNode) n).getValue());
            }
        }
        return out;
    }

    @Override
    public void closeQuery(PreparedQuery query) {
    }

    @Override
    public void cancel() {
    }

    @Override
    public void close() {
    }

    @Override
    public void dispose() {
    }
}
