package IxriBex;

import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;

public class KlaviyoQueryRequest extends QueryBase {
    
    /**
     * Resource name, compared case-insensitively to pick special URL and body cases; it must be
     * set before buildUrl because buildUrl lowercases it.
     */
    private String resource;
    /**
     * Result of the last buildUrl call; empty until then.
     */
    private String url = "";
    /**
     * Set when an EQUAL comparison on a non-filterable id column is accepted; it triggers conflict
     * removal, suppresses the FlowActions default sort, and is reset by buildUrl.
     */
    private boolean hasIdFilter = false;
    /**
     * Set when an EQUAL comparison on a non-filterable mirror column is accepted; it triggers
     * conflict removal and is reset by buildUrl.
     */
    private boolean hasMirrorFilter = false;
    /**
     * Holds at most one "sort=..." parameter built by addOrderBy; once it is non-empty, later
     * ORDER BY items are refused.
     */
    private StringBuilder sortClause = new StringBuilder();
    /**
     * Lowercase select names, each followed by a comma, for example "email,first_name,"; buildUrl
     * trims the final comma.
     */
    private StringBuilder selectFields = new StringBuilder();
    /**
     * Sort used for Flows and FlowActions when no ORDER BY applies; buildUrl does not reset it, so
     * a value chosen once stays for later calls.
     */
    private String sortField;
    /**
     * Filters that go into the filter query parameter or the path, kept in order, each paired with
     * the ParseError to report if it is later removed as conflicting.
     */
    private ArrayList<FilterEntry> filterClauses = new ArrayList<FilterEntry>();
    /**
     * Becomes true after the first filter on a one-of column; any further one-of filter in the
     * same query is rejected.
     */
    private boolean hasOneOfFilter = false;
    
    public KlaviyoQueryRequest(RequestContext context, ConnectionInfo connection) {
        super(context, connection);
    }

    @Override
    protected void buildUrl() throws QueryException {
        
        StringBuilder urlBuilder = new StringBuilder();
        
        // On an internal connection, the internalid option is added as a filter so that buildPath
        // can place it in the path.
        if (KlaviyoRequestHelper.isInternalConnection(connectionInfo))
            filters.put("internalid", new FilterCondition("internalid", connectionInfo.getOption("other:internalid")));
        
        // INSERT takes its path values from updateFilters; every other operation takes them from
        // filters, which holds the unique id and mirror filters.
        if (operation == OperationType.INSERT) { 
            urlBuilder
                .append("https://a.klaviyo.com/")
                .append( buildPath(updateFilters, EndpointRegistry.getEndpoints(resource.toLowerCase(), operation), true) );
        }
        else {
            urlBuilder
                .append("https://a.klaviyo.com/")
                .append( buildPath(filters, EndpointRegistry.getEndpoints(resource.toLowerCase(), operation), true) );
        }
        
        // Only SELECT gets query parameters. The path may already contain "?", so each parameter
        // starts with "&" once any "?" exists. Example: path "api/flows" with a filter and a sort
        // gives "api/flows?filter=...&sort=-updated".
        if (operation == OperationType.SELECT) {
            
            // buildFilterString can also set sortField for Flows and FlowActions, so it must run
            // before the default-sort blocks below.
            String filter = buildFilterString(filterClauses);
            boolean alreadyHasQuestionMark = StringUtils.contains(urlBuilder.toString(), "?", true);
            
            if (!StringUtils.isEmpty(filter)) {
                urlBuilder
                      .append( alreadyHasQuestionMark ? "&" : "?" )
                      .append("filter=").append( StringUtils.urlEncode(filter));
                alreadyHasQuestionMark = true;
            }
            
            // This local copy shadows the sortClause field; addOrderBy accepts at most one ORDER
            // BY item, so this is at most one parameter.
            String sortClause = getSortClause();
            if (!StringUtils.isEmpty(sortClause)) {
                urlBuilder
                      .append( alreadyHasQuestionMark ? "&" : "?" )
                      .append(sortClause);
                alreadyHasQuestionMark = true;
            }
            
            String fields = getSelectFields();
            // SegmentConditions never gets a fields parameter, even when columns are selected.
            if (!StringUtils.isEmpty(fields) && !StringUtils.equalsIgnoreCase(resource, "SegmentConditions")) {
                
                // The fieldtype option names the key inside the brackets. Example: fieldtype
                // "profile" and fields "email,phone_number," give
                // "fields[profile]=email,phone_number".
                String fieldType = connectionInfo.getOption("other:fieldtype");
                
                urlBuilder.append( alreadyHasQuestionMark ? "&" : "?" )
                      .append("fields[").append(fieldType).append("]=");
                alreadyHasQuestionMark = true;
                
                if (StringUtils.endsWith(fields, ",", true))
                    fields = fields.substring(0, fields.length()-1);
                
                urlBuilder.append(fields);
            }
            
            // Without selected fields, ProfilesAnalytics and ProfilesSubscriptions
            // request predictive_analytics or subscriptions through fields[profile].
            if (StringUtils.isEmpty(fields) &&
                    (StringUtils.equalsIgnoreCase(resource, "ProfilesAnalytics") ||
                       StringUtils.equalsIgnoreCase(resource, "ProfilesSubscriptions"))) {
                urlBuilder
                      .append( alreadyHasQuestionMark ? "&" : "?" )
                      .append("fields[profile]=");
                if ((StringUtils.equalsIgnoreCase(resource, "ProfilesAnalytics")))
                    urlBuilder.append("predictive_analytics");
                else
                    urlBuilder.append("subscriptions");
                alreadyHasQuestionMark = true;
            }
            
            // For FlowActions resource, include "sort" unless an id filter is present.
            if (StringUtils.equalsIgnoreCase(resource, "FlowActions") && !hasIdFilter) {
                // The default is "updated" unless buildFilterString picked a sort field from a
                // filter on updated or created.
                if (StringUtils.isEmpty(sortField))
                    sortField = "updated";
                urlBuilder
                      .append( alreadyHasQuestionMark ? "&" : "?" )
                      .append("sort=")
                      .append(sortField);
                alreadyHasQuestionMark = true;
            }
            
            // For Flows resource, always include "sort".
            if (StringUtils.equalsIgnoreCase(resource, "Flows")) {
                if (StringUtils.isEmpty(sortField))
                    sortField = "updated";
                urlBuilder
                      .append( alreadyHasQuestionMark ? "&" : "?" )
                      .append("sort=")
                      .append(sortField);
            }
            
        }
        
        // The URL is stored, then the per-query state is cleared so the object can take the next
        // query. updateFilters is not cleared, so buildPostBody can still read it afterwards.
        this.url = urlBuilder.toString();
        
        // clear various variables
        filters.clear();
        filterClauses.clear();
        selectFields.setLength(0);
        sortClause.setLength(0);
        hasIdFilter = false;
        hasMirrorFilter = false;
    }

    public String getUrl() {
        return url;
    }
    
    @Override
    public void collectSelectFields() throws QueryException {
        
        // Only SELECT collects fields; for other operations selectFields stays empty.
        if (operation == OperationType.SELECT) {
            
            SelectList selectList = this.selectSource.getItems();
            
            // if select items had asterisk, then we won't add select fields in to selectField variable
            if (selectList.size() == 1 &&
                  StringUtils.equalsIgnoreCase( selectList.get(0).getName(), "*"))
                return;
            
            // The set removes duplicates by select name. Example: two columns whose selectname is
            // "Email" and "email" add "email," only once. Mirror columns and columns without a
            // selectname are never added.
            HashSet<String> selectedFields = new HashSet<String>();
            for (int i=0; i<selectList.size(); i++) {
                
                SelectItem _item = selectList.get(i);
                String columnName = StringUtils.defaultIfNull( schema.getColumn(_item.getName()).getOption("other:selectname"), "" ).toLowerCase();
                
                if (!StringUtils.toBoolean( schema.getColumn(_item.getName()).getOption("other:mirror"), false ) &&
                      !StringUtils.isEmpty(columnName) &&
                      selectedFields.add(columnName))
                    selectFields.append(columnName).append(",");
            }
        }
    }
    
    private String getSelectFields() {
        return selectFields.toString();
    }
    
    @Override
    public boolean addExpression(ParseNode expr, ArrayList<FilterCondition> filters,
            boolean insideOr) throws QueryException {
        
        // Only AND nodes are handled here; comparisons, OR and every other node go to the base
        // class.
        if (!(expr instanceof LogicalNode)) {
            return super.addExpression(expr, filters, insideOr);
        }
        
        LogicalNode logicalNode = (LogicalNode) expr;
        
        if (logicalNode.getOperator() == LogicalOperator.And)
            return addAndExpression(logicalNode, filters, insideOr);
        else
            return super.addExpression(expr, filters, insideOr);
    }
    
    @Override
    protected boolean rejectExpression(WhereNode node, boolean insideOr) throws QueryException {
        // Any expression the base class cannot translate becomes a WHERE error, and the query is
        // not accepted.
        errors.add( new ParseError(node.getParseNode(), ErrorCode.Where) );
        return false;
    }
    
    // remove conflicting filters
    private boolean addAndExpression(LogicalNode node, ArrayList<FilterCondition> filters, boolean insideOr) throws QueryException {
        
        // The left side is added into this local list and the right side into the caller's list.
        // Comparisons that are accepted still reach filterClauses, and the filters map where they
        // apply, through addComparison itself.
        ArrayList<FilterCondition> nonConflictingFilters = new ArrayList<FilterCondition>();
        
        boolean leftExprStatus = addExpression(node.getLeft(), nonConflictingFilters, insideOr);
        boolean rightExprStatus = addExpression(node.getRight(), filters, insideOr);
        boolean removeConflictingFilters = false;
        
        // The conflict check runs after both sides, so an id or mirror filter on either side can
        // remove the other filters. Example: with id not filterable, "id = '5' AND name = 'x'"
        // removes the name filter, reports its error and returns false.
        if (hasIdFilter || hasMirrorFilter)
            removeConflictingFilters = removeConflictingFilters();
        
        return leftExprStatus && rightExprStatus && !removeConflictingFilters;
    }
    
    @Override
    public boolean addComparison(ComparisonOperator comparisonOperator,
            ExpressionNode leftSide, ExpressionNode rightSide,
            boolean insideOr, ParseNode parseNode) throws QueryException {
        
        // The left side supplies the column and name; the right side supplies the parsed value and
        // its raw text.
        FilterCondition filterCondition = new FilterCondition.Builder()
                                                .name(leftSide.getText()).value(rightSide.getValue())
                                                .rawValue(rightSide.getText()).operator(comparisonOperator)
                                                .column(leftSide.getColumn()).build();
        
        // return false if it is inside "OR".
        if (insideOr) {
            errors.add( new ParseError(parseNode, ErrorCode.Where) );
            return false;
        }
        
        String columnName = filterCondition.getColumn().getName();
        // filterable defaults to false and idfilterable to true. Example: an "id" column with
        // neither option set gives idFilter true, so it is sent in the path rather than in the
        // filter parameter.
        boolean filterable = StringUtils.toBoolean(
                                filterCondition.getColumn().getOption("other:filterable"),
                                  false);
        boolean idField = StringUtils.equalsIgnoreCase(columnName, "id");
        boolean idFilterable = StringUtils.toBoolean(
                                    filterCondition.getColumn().getOption("other:idfilterable"), true);
        boolean idFilter = idField && !filterable && idFilterable;
        boolean mirrorFilter = StringUtils.toBoolean( filterCondition.getColumn().getOption("other:mirror"),
                                                                false ) && !filterable;
        boolean isOneOfField = StringUtils.toBoolean(
                                    filterCondition.getColumn().getOption("other:oneofffield"), false );
        
        // get accepted values from column definition
        String[] acceptedValueList = StringUtils.split( StringUtils.defaultIfNull(
                                            filterCondition.getColumn().getOption("other:acceptedvalues"),
                                                                            ""), "," );
        
        HashMap<String, String> acceptedValues = new HashMap<String, String>();
        for (String acceptedValue : acceptedValueList) {
            acceptedValues.put(acceptedValue.toLowerCase(), acceptedValue);
        }
        
        // for id fields in UPDATE and DELETE, store the filter in updateFilters and filters.
        // these filters are used within buildUrl() method.
        if (idField && (operation == OperationType.UPDATE || operation == OperationType.DELETE)) {
            updateFilters.put(columnName.toLowerCase(), filterCondition);
            filters.put(columnName.toLowerCase(), filterCondition);
        }
        
        // this will add an id filter
        if (idFilter && comparisonOperator == ComparisonOperator.EQUAL) {
            // Only EQUAL qualifies; any other operator on a non-filterable id falls through and is
            // rejected below because the column is not filterable.
            hasIdFilter = true;
            return addUniqueFilter(filterCondition, parseNode);
        }
        
        // this will add a mirror filter
        if (mirrorFilter && comparisonOperator == ComparisonOperator.EQUAL) {
            hasMirrorFilter = true;
            return addUniqueFilter(filterCondition, parseNode);
        }
        
        // in case of equal operator of id field for "IN" operator filtering
        if (filterable && idField && comparisonOperator == ComparisonOperator.EQUAL &&
                StringUtils.equalsIgnoreCase(
                    filterCondition.getColumn().getOption("other:supportedoperators"), "IN")) {
            
            List<String> ids = StringUtils.asList(new String[]{rightSide.getText()});
            
            // retainSupportedValues removes values which are not supported by
            // ValueSupport, and if it returns an empty list, the filter is rejected
            List<String> supportedValues = retainSupportedValues(ids);
            
            if (supportedValues.isEmpty()) {
                errors.add( new ParseError(parseNode, ErrorCode.Where) );
                return false;
            }
            
            filterCondition.setValues(supportedValues);
            filterCondition.setOperator(ComparisonOperator.IN);
            appendFilter(filterCondition, parseNode);
            return true;
        }
        
        // 1. check if filterable == true.
        // 2. check if operator supported based on connector's spec. and column.option("other:supportedoperators")
        boolean supportedOperator = filterable && ColumnResolver.supportsOperator(
                filterCondition.getColumn().getOption("other:supportedoperators"), comparisonOperator)
                && !KlaviyoRequestHelper.isInternalConnection(connectionInfo);
        
        if (!filterable || !supportedOperator) {
            errors.add( new ParseError(parseNode, ErrorCode.Where) );
            return false;
        }
        
        // JDBC TIMESTAMP (93) and DATE (91) type codes
        if (filterCondition.getColumn().getType() == Types.TIMESTAMP ||
                filterCondition.getColumn().getType() == Types.DATE) {
            // The value is parsed as a date and rewritten in the format below; a value that cannot
            // be parsed rejects the comparison.
            try {
                DateValue cleanedValue = DateValue.parse(filterCondition.getValue(), false, true);
                filterCondition.setValue( cleanedValue.format("yyyy-MM-dd'T'HH:mm:ss.ffffffZ") );
            }
            catch(QueryException qe) {
                errors.add( new ParseError(parseNode, ErrorCode.Where) );
                return false;
            }
        }
        
        // 1. If operator is LIKE, then it should not contain both of wildcard at begin and at end
        // 2. it should not contain underscore, which indicates any single character
        if (comparisonOperator == ComparisonOperator.LIKE && !isSimplePattern(rightSide.getText())) {
            errors.add( new ParseError(parseNode, ErrorCode.Where) );
            return false;
        }
        
        // For multi-valued columns with IN, keep only supported values.
        if (filterCondition.getColumn().isMultiValued() && comparisonOperator == ComparisonOperator.IN) {
            List<String> vals = retainSupportedValues( filterCondition.getValues() );
            if (vals.isEmpty()) {
                errors.add( new ParseError(parseNode, ErrorCode.Where) );
                return false;
            }
            filterCondition.setValues(vals);
        }
        
        // Only one one-of field is allowed in a single query.
        if (isOneOfField) {
            if (hasOneOfFilter) {
                errors.add( new ParseError(parseNode, ErrorCode.Where) );
                return false;
            }
            hasOneOfFilter = true;
        }
        
        // if acceptedValueList contains some values, then applyAcceptedValues used, and
        // in case of IN operator, valid values stored in filterCondition's values property
        // in case of other operators, valid value stored in value property of filterCondition.
        if (acceptedValueList.length>0 && !StringUtils.isEmpty(acceptedValueList[0])) {
            if (!applyAcceptedValues(filterCondition, parseNode, comparisonOperator, acceptedValues))
                return false;
        }
        
        // add a filter in a list of filter
        appendFilter(filterCondition, parseNode);
        return true;
    }
    
    private boolean applyAcceptedValues(FilterCondition filterCondition, ParseNode parseNode,
                                          ComparisonOperator operator, HashMap<String, String> acceptedMap) {
        
        // With no accepted values there is no restriction, and the condition is left as it is.
        if (acceptedMap == null || acceptedMap.size() == 0)
            return true;
        
        List<String> filterValue;
        
        // For IN, unknown values are dropped and known ones are replaced by their declared
        // spelling. Example: ["email","push"] with {"email"->"Email"} gives ["Email"]. If no value
        // is known, the comparison is rejected.
        if (operator == ComparisonOperator.IN) {
            filterValue = filterCondition.getValues();
            
            if (filterValue == null || filterValue.isEmpty()) {
                errors.add( new ParseError(parseNode, ErrorCode.Where) );
                return false;
            }
            
            List<String> retainedValues = new ArrayList<String>();
            for (String value : filterValue) {
                String original = acceptedMap.get( value.toLowerCase() );
                if (original != null)
                    retainedValues.add(original);
            }
            
            if (retainedValues.isEmpty()) {
                errors.add( new ParseError(parseNode, ErrorCode.Where) );
                return false;
            }
            filterCondition.setValues(retainedValues);
        }
        else {
            // For other operators the single value must be known, and it is replaced by its
            // declared spelling.
            String value = acceptedMap.get( filterCondition.getValue().toLowerCase() );
            if (value == null) {
                errors.add( new ParseError(parseNode, ErrorCode.Where) );
                return false;
            }
            filterCondition.setValue(value);
        }
        return true;
    }
    
    private List<String> retainSupportedValues(List<String> values) {
        
        // The loop goes backwards so that a removal does not shift indices it has not visited yet.
        // The given list is changed in place and returned.
        for (int i=values.size()-1; i>=0; i--) {
            if (!ValueSupport.isSupported(connectionInfo, values.get(i)))
                values.remove(i);
        }
        
        return values;
    }
    
    private boolean removeConflictingFilters() {
        
        boolean removeConflictingFilters = false;
        
        // This runs first so that, when both flags are set, only the mirror rule decides what
        // conflicts.
        resolveIdConflict();
        
        for (int i=filterClauses.size()-1; i>=0; i--) {
            
            FilterCondition filterCondition = filterClauses.get(i).getFilter();
            
            // Each conflicting filter reports the error stored with it and leaves both the filters
            // map and filterClauses; the result is true if any filter was removed.
            if (isConflictingFilter(filterCondition)) {
                
                ParseError error = filterClauses.get(i).getError();
                errors.add(error);
                filters.remove( StringUtils.normalizeKey(
                                    filterCondition.getColumn().getName() ));
                filterClauses.remove(filterClauses.get(i));
                removeConflictingFilters = true;
            }
        }
        
        return removeConflictingFilters;
    }
    
    private boolean isConflictingFilter(FilterCondition filterCondition) {
        
        // An id path filter conflicts with a filter on any other column.
        if (hasIdFilter && !StringUtils.equalsIgnoreCase( filterCondition.getColumn().getName(), "id" ))
            return true;
        
        // A mirror filter conflicts only with an id filter on a non-filterable id column. Example:
        // "mirrorcol = 'x' AND id = '5'" keeps the mirror filter and removes the id filter.
        if (hasMirrorFilter && StringUtils.equalsIgnoreCase( filterCondition.getColumn().getName(), "id" ) &&
                !StringUtils.parseBoolean(filterCondition.getColumn().getOption("other:filterable"), false))
            return true;
        
        return false;
    }
    
    private void resolveIdConflict() {
        
        // if both an id and a mirror filter are present, only the mirror rule applies.
        if (hasIdFilter && hasMirrorFilter)
            hasIdFilter = false;
    }
    
    private void addFilter(FilterCondition filterCondition, ParseNode parseNode) {
        
        // Unlike appendFilter, this also records the filter in the filters map under its
        // normalized column name. buildPath reads that map, and addUniqueFilter checks it for
        // duplicates.
        String columnName = StringUtils.normalizeKey(filterCondition.getColumn().getName());
        filterClauses.add(new FilterEntry(filterCondition,
                              new ParseError(parseNode, ErrorCode.Where)));
        filters.put(columnName, filterCondition);
    }
    
    private void appendFilter(FilterCondition filterCondition, ParseNode parseNode) {
        filterClauses.add(new FilterEntry(filterCondition,
                new ParseError(parseNode, ErrorCode.Where)));
    }
    
    // a logic to include only "unique" filters from list of filters
    private boolean addUniqueFilter(FilterCondition filterCondition, ParseNode parseNode) {
        
        String columnName = StringUtils.normalizeKey(filterCondition.getColumn().getName());
        
        // reject a second filter on the same column
        if (filters.containsKey(columnName)) {
            errors.add( new ParseError(parseNode, ErrorCode.Where) );
            return false;
        }
        
        addFilter(filterCondition, parseNode);
        return true;
    }
    
    @Override
    public boolean addOrderBy(OrderByItem orderByItem) {
        
        // only one order by property is supported
        if (sortClause.length() > 0)
            return false;
        
        boolean supportedOrderBy;
        String selectName;
        
        try {
            // A column that cannot be resolved, or that lacks supportsorderby, makes the ORDER BY
            // item unsupported.
            supportedOrderBy = StringUtils.toBoolean(
                    schema.getColumn(orderByItem.getField()).getOption("other:supportsorderby"), false);
            selectName = StringUtils.defaultIfNull(
                    schema.getColumn(orderByItem.getField()).getOption("other:selectname"), orderByItem.getField()).toLowerCase();
        }
        catch (QueryException qe) {
            return false;
        }
        
        if (supportedOrderBy) {
            sortClause.append("sort=");
            // A descending sort adds a "-" prefix. Example: ORDER BY created DESC with selectname
            // "created" gives "sort=-created".
            sortClause.append( orderByItem.getDirection() == SortDirection.Asc ? selectName : "-"+selectName );
            return true;
        }
        
        return false;
    }
    
    private String getSortClause() {
        return sortClause.toString();
    }
    
    private String buildFilterString(ArrayList<FilterEntry> filterEntries) {
        
        StringBuilder builder = new StringBuilder();
        boolean isFirst = true;
        
        for (FilterEntry entry : filterEntries) {
            
            // get filterCondition
            FilterCondition filterCondition = entry.getFilter();
            
            // skip unsupported and non filterable fields from the isFilterable property.
            if (!StringUtils.parseBoolean(
                    filterCondition.getColumn().getOption("other:filterable"), false))
                continue;
            
            // format filter value
            String formattedFilterValue = describeFilter(filterCondition);
            
            // Filters are joined with commas. Example: two entries give
            // equals(email,"a"),greater-than(updated,...).
            if (!isFirst)
                builder.append(",");
            builder.append(formattedFilterValue);
            isFirst = false;
            
            // for Flows and FlowActions, derive the sort field from the filtered column
            if (StringUtils.equalsIgnoreCase(resource, "Flows") ||
                    StringUtils.equalsIgnoreCase(resource, "FlowActions"))
                updateSortField(filterCondition);
        }
        return builder.toString();
    }
    
    private void updateSortField(FilterCondition filterCondition) {
        
        // keep an already chosen sort field
        if (!StringUtils.isEmpty(sortField))
            return ;
        
        String col = filterCondition.getColumn().getName();
        
        if (StringUtils.equalsIgnoreCase(col, "updated"))
            sortField = "updated";
        if (StringUtils.equalsIgnoreCase(col, "created"))
            sortField = "created";
    }
    
    // build a filter string from filterCondition
    private static String describeFilter(FilterCondition filterCondition) {
        
        StringBuilder filterValueBuilder = new StringBuilder();
        
        ComparisonOperator operator = filterCondition.getOperator();
        // The name defaults to the column's selectname when no filtername option is set.
        String filterName = StringUtils.defaultIfNull(
                                filterCondition.getColumn().getOption("other:filtername"),
                                  filterCondition.getColumn().getOption("other:selectname"));
        String filterValue = filterCondition.getValue();
        List<String> filterValues = filterCondition.getValues();
        int type = filterCondition.getColumn().getType();
        
        // -- make changes to filterValue in operator "LIKE"
        String filterOperator;
        // The LIKE operator is chosen from the leading "%" before every "%" is removed and the
        // value is trimmed. Example: "%@example.com" becomes ends-with with the value
        // "@example.com".
        if(operator == ComparisonOperator.LIKE) {
            filterOperator = likeOperatorName(filterValue);
            filterValue = StringUtils.replace(filterValue, "%", "");
            filterValue = filterValue.trim();
        }
        else {
            filterOperator = operatorName(operator);
        }
        
        String formattedFilterValue = KlaviyoRequestHelper.formatFilterValue(filterValue, filterValues, type, operator);
        
        // Filter string will be in the form: [operator name] + ([field name] + comma + [filter value]), examples are following:
        // equals(email,"someone@example.com")
        // starts-with(email,"someone@")
        // ends-with(email,"@example.com")
        // less-or-equal(price,50)
        // greater-or-equal(price,0.15)
        filterValueBuilder
            .append( filterOperator )
            .append( "(" )
            .append( filterName )
            .append( "," )
            .append( formattedFilterValue )
            .append( ")" );
        
        return filterValueBuilder.toString();
    }
    
    /*
    Maps comparison operators to filter operator names:
    
    EQUAL -> equals
    SMALLER -> less-than
    SMALLER_EQUAL -> less-or-equal
    BIGGER -> greater-than
    BIGGER_EQUAL -> greater-or-equal
    CONTAINS -> contains
    IN -> any
    */
    private static String operatorName(ComparisonOperator operator) {
        
        if (operator == ComparisonOperator.EQUAL)
            return "equals";
        if (operator == ComparisonOperator.SMALLER)
            return "less-than";
        if (operator == ComparisonOperator.SMALLER_EQUAL)
            return "less-or-equal";
        if (operator == ComparisonOperator.BIGGER)
            return "greater-than";
        if (operator == ComparisonOperator.BIGGER_EQUAL)
            return "greater-or-equal";
        if (operator == ComparisonOperator.CONTAINS)
            return "contains";
        if (operator == ComparisonOperator.IN)
            return "any";
        
        // Any operator not listed gives an empty operator name.
        return "";
    }
    
    // LIKE maps to ends-with when the pattern begins with a wildcard (%),
    // otherwise to starts-with.
    private static String likeOperatorName(String filterValue) {
        
        if (StringUtils.startsWith(filterValue, "%"))
            return "ends-with";
        else
            return "starts-with";
    }
    
    private static boolean isSimplePattern(String patternText) {
        
        // Both checks run on the raw right-side text of the comparison.
        if (StringUtils.startsWith(patternText, "%") && StringUtils.endsWith(patternText, "%", true))
            return false;
        if (StringUtils.contains(patternText, "_", true))
            return false;
        
        return true;
    }
    
    public RequestBody buildPostBody() throws QueryException {
        
        RequestBody body = new RequestBody();
        // The body is built only from the conditions in updateFilters; the filters map is not
        // used.
        buildBody(body, updateFilters);
        return body;
    }
    
    private void buildBody(RequestBody body, Hashtable<String, FilterCondition> filters) throws QueryException {
        
        String[] filterNames = StringUtils.keysOf(filters);
        
        // By default the body is one data object holding the type and a field for each condition.
        // With hasarraypostbody, it holds only the type and id of the first array element, so an
        // "id" condition must be present.
        if (!StringUtils.toBoolean( connectionInfo.getOption("other:hasarraypostbody"), false )) {
            // object body: { "data" : { "type" : ..., [fields] } }
            body.addValue( "json/data", "data" );
            body.addTypedValue( "json/data/type", connectionInfo.getOption("other:fieldtype"),
                                                                        RequestBodyType.PRIMITIVE );
            
            for (String filterName : filterNames)
                addBodyField( body, filters.get(filterName) );
        }
        else {
            // array body: {"data" : [{"type" : ..., "id" : ... }]}
            body.addTypedValue( "json/data[0]/type", connectionInfo.getOption("other:fieldtype"),
                                                                        RequestBodyType.PRIMITIVE );
            body.addTypedValue( "/json/data[0]/id", filters.get("id").getValue(), RequestBodyType.PRIMITIVE );
        }
    }
    
    private void addBodyField(RequestBody body, FilterCondition filterCondition) throws QueryException {
        
        ColumnDefinition column = filterCondition.getColumn();
        String value = filterCondition.getValue();
        String columnName = column.getName();
        // internalname defaults to the column name; custom fields use indexedinternalname, which
        // falls back to internalName.
        String internalName = StringUtils.defaultIfNull( column.getOption("other:internalname"), columnName );
        String indexedInternalName = "";            
        boolean isRelationshipObject = StringUtils.toBoolean(column.getOption("other:isrelationshipobject"), false);
        boolean isCustom = StringUtils.toBoolean(column.getOption("other:customfield"), false);
        
        if (isCustom)
            indexedInternalName = StringUtils.defaultIfNull(column.getOption("other:indexedinternalname"), internalName);
        
        int fieldType = resolveJsonType(column);

        // For Campaigns, the CampaignMessage value is wrapped in a "data" object.
        if (StringUtils.equalsIgnoreCase(resource, "Campaigns") && StringUtils.equalsIgnoreCase(columnName, "CampaignMessage")) {
            // Example: a CampaignMessage value {...} is sent as { "data" : {...} }.
            value = "{ \"data\" : " + value + " }";
        }
                    
        // A relationship column writes type and value under relationships/<relationshipkey>/data.
        // Example: key "list", objecttype "list", insertname "id" give .../list/data/type = "list"
        // and .../list/data/id = value. When the column is not custom, the value is also written
        // at json/data below.
        if (isRelationshipObject) {
            
            String relationshipObject = StringUtils.defaultIfNull( column.getOption("other:objecttype"), "" );
            String relationshipKey = StringUtils.defaultIfNull( column.getOption("other:relationshipkey"), "" );
            String insertName = StringUtils.defaultIfNull( column.getOption("other:insertname"), columnName.toLowerCase() );
            
            body.addValue( "json/data/relationships", "relationships" );
            body.addObject( "json/data/relationships/"+relationshipKey );
            body.addObject( "json/data/relationships/"+relationshipKey+"/data" );
            body.addTypedValue( "json/data/relationships/"+relationshipKey+"/data/type", relationshipObject, RequestBodyType.PRIMITIVE );
            body.addTypedValue( "json/data/relationships/"+relationshipKey+"/data/"+insertName, value, resolveJsonType(column) );
        }
        
        if (isCustom) {
            // Custom fields are written only on INSERT; on other operations they are left out of
            // the body.
            if (operation == OperationType.INSERT)
                body.addTypedValue( "json/data/"+indexedInternalName, value, fieldType );
        }
        else {
            body.addTypedValue( "json/data/"+internalName, value, fieldType );
        }
    }
    
    private int resolveJsonType(ColumnDefinition column) {
        
        String nodeType = StringUtils.defaultIfNull(column.getOption("other:nodetype"), "");
        
        // The nodetype option overrides the JSON type; otherwise the type comes from the column's
        // SQL type, with PRIMITIVE as the default.
        if (StringUtils.equalsIgnoreCase(nodeType, "array"))
            return RequestBodyType.ARRAY;
        if (StringUtils.equalsIgnoreCase(nodeType, "object"))
            return RequestBodyType.OBJECT;
        
        return ColumnResolver.resolveType(column.getType(), RequestBodyType.PRIMITIVE);
    }
    
    public void setResource(String resource) {
        this.resource = resource;
    }

}
