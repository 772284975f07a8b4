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
        return new CatalogInfo[] {new CatalogInfo(session.getCatalog())};
    }

    @Override
    public SchemaInfo[] getSchemas(String catalog) {
        return new SchemaInfo[] {new SchemaInfo(session.getCatalog(), session.getSchema())};
    }

    /**
     * SchemaRegistry's tables and views of the Schema revision, then the catalog writer's rows: a
     * static view adds to the registry's view of its name, a List_/Segment_ view comes after. Only
     * those whose name matches the LIKE pattern and whose kind is in types, and, when the Tables
     * (Views) setting lists names, only the tables (views) it lists.
     */
    @Override
    public TableInfo[] getTables(String catalog, String schemaPattern, String tablePattern, String[] types) throws Exception {
        List<TableInfo> out = new ArrayList<TableInfo>();
        for (String[] e : SchemaLoader.registry(session)) {
            if (matches(e[2], tablePattern) && (types == null || java.util.Arrays.asList(types).contains(e[0]))) {
                TableInfo t = SchemaLoader.fromEntry(new TableInfo(e[2]), e);
                t.setProperty("other:hascustomfields", KlaviyoMetadata.CUSTOM_FIELD_TABLES.contains(e[2]) ? "true" : null);
                out.add(t);
            }
        }
        for (TableInfo row : KlaviyoMetadata.catalogRows(session)) {
            TableInfo same = out.stream().filter(t -> t.getName().equalsIgnoreCase(row.getName())).findFirst().orElse(null);
            if (same != null) {
                same.getProperties().putAll(row.getProperties());
            } else if (KlaviyoRequestHelper.isDynamicTable(row) && matches(row.getName(), tablePattern)
                    && (types == null || java.util.Arrays.asList(types).contains(row.getProperty("type")))) {
                out.add(row);
            }
        }
        List<String> tables = java.util.Arrays.asList(StringUtils.split(StringUtils.defaultIfNull(session.get("tables"), ""), ","));
        List<String> views = java.util.Arrays.asList(StringUtils.split(StringUtils.defaultIfNull(session.get("views"), ""), ","));
        out.removeIf(t -> !listed(t.getName(), "VIEW".equals(t.getProperty("type")) ? views : tables));
        return out.toArray(new TableInfo[0]);
    }

    /** True when the list is empty or names the table, ignoring case. */
    private static boolean listed(String name, List<String> names) {
        return names.stream().allMatch(String::isEmpty) || names.stream().anyMatch(name::equalsIgnoreCase);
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
        return pattern == null || RowCondition.like(name, pattern, true, null);
    }

    @Override
    public ProcedureInfo[] getProcedures(String catalog, String schemaPattern, String procedurePattern) {
        List<ProcedureInfo> out = new ArrayList<ProcedureInfo>();
        for (ProcedureInfo p : PROCEDURES) {
            if (matches(p.getName(), procedurePattern)) {
                out.add(p);
            }
        }
        return out.toArray(new ProcedureInfo[0]);
    }

    /** The OAuth operations of the request helper (buildTokenManager). */
    private static final ProcedureInfo[] PROCEDURES = {
        new ProcedureInfo("GetOAuthAccessToken", "Gets the authorization URL, or exchanges the authorization code for an OAuth access token."),
        new ProcedureInfo("RefreshOAuthAccessToken", "Exchanges the refresh token for a new OAuth access token.")};

    @Override
    public ProcedureParameter[] getProcedureParameters(String catalog, String schemaPattern, String procedure, int flags) {
        return new ProcedureParameter[0];
    }

    @Override
    public PrimaryKeyInfo[] getPrimaryKeys(String catalog, String schema, String table) throws Exception {
        List<PrimaryKeyInfo> out = new ArrayList<PrimaryKeyInfo>();
        SchemaDescriptor t = SchemaLoader.load(session, table, false);
        for (ColumnDefinition c : t == null ? new ColumnSet() : t.getColumns()) {
            if (c.isKey()) {
                out.add(new PrimaryKeyInfo(t.getName(), c.getName(), out.size() + 1));
            }
        }
        return out.toArray(new PrimaryKeyInfo[0]);
    }

    @Override
    public ForeignKeyInfo[] getImportedKeys(String catalog, String schema, String table) throws Exception {
        return keys(table, null);
    }

    @Override
    public ForeignKeyColumn[] getImportedKeyColumns(String catalog, String schema, String table) throws Exception {
        return columns(keys(table, null));
    }

    @Override
    public ForeignKeyInfo[] getExportedKeys(String catalog, String schema, String table) throws Exception {
        return keys(null, table);
    }

    @Override
    public ForeignKeyColumn[] getExportedKeyColumns(String catalog, String schema, String table) throws Exception {
        return columns(keys(null, table));
    }

    private static ForeignKeyColumn[] columns(ForeignKeyInfo[] keys) {
        return java.util.Arrays.stream(keys).flatMap(k -> java.util.Arrays.stream(k.getColumns())).toArray(ForeignKeyColumn[]::new);
    }

    /**
     * ForeignKeyMapper's rules of the registry's tables (of child when given) that refer to a
     * registry table (parent when given), outside any query, so every rule applies; the names in a
     * rule are given as the registry and the column files spell them.
     */
    private ForeignKeyInfo[] keys(String child, String parent) throws Exception {
        List<ForeignKeyInfo> out = new ArrayList<ForeignKeyInfo>();
        ForeignKeyMapper mapper = new ForeignKeyMapper(null, column -> false);
        for (String[] e : SchemaLoader.registry(session)) {
            if (child != null && !e[2].equalsIgnoreCase(child)) {
                continue;
            }
            for (AbstractForeignKeyMapper.ForeignKeyInfo k : mapper.getForeignKeys(e[2])) {
                // Only a rule on parent loads its table (with IncludeCustomFields, a load scans records).
                SchemaDescriptor ref = StringUtils.isEmpty(k.getRefTable()) || parent != null && !k.getRefTable().equalsIgnoreCase(parent)
                        ? null : SchemaLoader.load(session, k.getRefTable(), false);
                if (ref != null) {
                    SchemaDescriptor own = SchemaLoader.load(session, e[2], true);
                    out.add(new ForeignKeyInfo(own.getName(), ref.getName(), new ForeignKeyColumn[] {
                        new ForeignKeyColumn(own.getColumn(k.getColumn()).getName(), ref.getColumn(k.getRefColumn()).getName())}));
                }
            }
        }
        return out.toArray(new ForeignKeyInfo[0]);
    }

    /**
     * Finds the table (an unknown one is an error), gives the statement the table's options and
     * columns, and resolves the result columns (an unknown column is an error). The columns the
     * WHERE and ORDER BY read are added to the request's select list, so a condition evaluated
     * here has their values. A request with no parsed statement takes the table, the selected
     * columns and the WHERE from its definition's SelectStatement.
     */
    @Override
    public PreparedQuery prepare(QueryRequest query) throws Exception {
        RequestContext st = query.getStatement() != null ? query.getStatement() : statement(query.getDefinition().getSelect());
        SchemaDescriptor table = SchemaLoader.load(session, st.getTableName(), true);
        SchemaLoader.describe(table, st);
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

    private static RequestContext statement(SelectStatement select) {
        RequestContext st = new RequestContext();
        st.setTableName(select.getTable().getTableName());
        for (Expression e : select.getColumns()) {
            st.getItems().add(new SelectItem(e.getName(), null));
        }
        st.setWhere(select.getWhere());
        return st;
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

    /** A statement in SCHEMA_ONLY is answered with its columns and no rows, without a request. */
    @Override
    public QueryContext execute(PreparedQuery query, ExecutionOptions options, int flags) throws Exception {
        SelectStatement select = query.getRequest().getDefinition().getSelect();
        if (select != null && select.getContext() == EntityContext.SCHEMA_ONLY) {
            return new DelegatingCursor(new PageRows(query.getColumns()));
        }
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
            if (processor instanceof CachedRecordProcessor) {
                // Its checks (conversion metric only where the view needs one) go by the report type.
                ((CachedRecordProcessor) processor).setStatsType(SchemaUtils.getTableName(table));
            }
            boolean taken = policy.execute(where, null);
            if (policy.lastError != null) {
                throw policy.lastError;
            }
            if (processor instanceof CachedRecordProcessor) {
                evaluate |= !taken || !((CachedRecordProcessor) processor).getErrors().isEmpty();
                sort = true;
                report(new DataSourceDefinition(request, where), table, rows);
                continue;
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
     * Reads a report view's rows through the report processor, one page per call, on through
     * links.next (each page is POSTed the report body again). The pseudo columns the WHERE sets
     * and the rows lack (Granularity, GroupBy) take the value asked for.
     */
    private void report(DataSourceDefinition source, SchemaDescriptor table, PageRows rows) throws Exception {
        int from = rows.getRowCount();
        do {
            new StatsPageProcessor().process(session, source, new ProcessorContext(rows));
        } while (rows.getAttributes().get("rows@next") != null);
        for (Map.Entry<String, String> e : equalities(source.getFilter()).entrySet()) {
            if (StringUtils.toBoolean(table.getColumn(e.getKey()).getOption("other:mirror"), false)) {
                rows.fill(e.getKey(), e.getValue(), from);
            }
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
