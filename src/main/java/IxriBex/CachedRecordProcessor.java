/*
 * Turns a query on a statistics table into a JSON report request for a remote reporting API.
 * execute picks the report kind from the table type and the Granularity option, then calls the
 * base execute; the overridden WHERE hooks, parseWhereNode and parseComparison, sort each
 * comparison into per-purpose tables of FilterCondition. validate then checks operators and fills
 * in a complete timeframe. buildRequestJson reads those tables back to produce the request body,
 * including the filter expression from buildFilter, and buildUrl chooses the endpoint from the
 * report kind. The first failure is kept in error and thrown from execute.
 */
package IxriBex;

import java.sql.Types;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

public class CachedRecordProcessor extends QueryBase {
	/**
	 * Table type such as CampaignStats, FlowStats, FormStats or SegmentStats; it must be set
	 * through setStatsType before execute, because resolveReportName, buildUrl and several checks
	 * branch on it.
	 */
	private String statsType;
	/**
	 * Report kind from resolveReportName, e.g. flow-values-report; it is sent as the JSON data
	 * type and tested for -values- in buildUrl.
	 */
	private String resultKind;
	/**
	 * First failure from parsing or validation; validate does nothing once it is set, and execute
	 * throws it wrapped.
	 */
	private Exception error = null;
	/**
	 * Receives the filter text that buildFilter appends.
	 */
	private StringBuilder filterBuilder;
	/**
	 * Each of these tables holds at most one condition per key, since a later comparison on the
	 * same column replaces the earlier one; the timeframe keys are StartDateTime and EndDateTime.
	 */
	private Hashtable<String, FilterCondition> timeframeFilters;
	private Hashtable<String, FilterCondition> conversionFilters;
	/**
	 * Keyed by column name, and holds only EQUAL or IN conditions on columns marked
	 * other:isreportfilter.
	 */
	private Hashtable<String, FilterCondition> filterClauses;
	private Hashtable<String, FilterCondition> granularityFilters;
	private Hashtable<String, FilterCondition> groupByFilters;

	public CachedRecordProcessor(SchemaRequest request, RequestContext context) {
		super(request, context);
		this.timeframeFilters = new Hashtable<String, FilterCondition>();
		this.conversionFilters = new Hashtable<String, FilterCondition>();
		this.filterClauses = new Hashtable<String, FilterCondition>();
		this.granularityFilters = new Hashtable<String, FilterCondition>();
		this.groupByFilters = new Hashtable<String, FilterCondition>();
		this.filterBuilder = new StringBuilder();
	}

	@Override
	public void execute() throws ApiException {
		// Resolved before the base execute runs, so any use of resultKind from it already sees the
		// report kind.
		resultKind = this.resolveReportName(statsType, request);
		super.execute();
		// validate runs after the base execute so it sees the conditions collected from the WHERE
		// clause and can complete the timeframe; a stored error then aborts with an exception.
		this.validate();
		if (error != null)
			throw WrappedException.wrap(error);
	}

	@Override
	protected void buildUrl() throws ApiException {
		StringBuilder builder = new StringBuilder();
		// Value reports use the first endpoint of the pair for this table type and operation,
		// series reports the second; an empty resultKind also takes the second.
		if (StringUtils.contains(resultKind, "-values-", true) == true) {
			builder.append("https://a.klaviyo.com/").append(EndpointRegistry.getEndpoints(statsType.toLowerCase(), operation)[0]);
		} else {
			builder.append("https://a.klaviyo.com/").append(EndpointRegistry.getEndpoints(statsType.toLowerCase(), operation)[1]);
		}
		url = builder.toString();
	}
	
	public String getUrl() {
		return this.url;
	}

	@Override
	public boolean parseWhereNode(ReadRequest instruction, ArrayList<FilterCondition> filters, boolean insideOr) throws ApiException {
		// Any exception from the base parser is kept in error instead of thrown, so execute
		// reports it after validate, which skips its checks when error is already set.
		try {
			return super.parseWhereNode(instruction, filters, insideOr);
		} catch (Exception ex) {
			error = ex;
			return false;
		}
	}

	@Override
	public boolean parseComparison(ComparisonOperator oper, ExpressionNode left, ExpressionNode right, boolean insideOr, ReadRequest instruction) throws ApiException {
		
		// Conditions inside an OR are never accepted for any column.
		if (insideOr == true) {
			errors.add(new ParseError(instruction, ErrorCode.Where));
			return false;
		}
		
		// 93 = TIMESTAMP, 91 = DATE (java.sql.Types)
		if (left.getColumn().getType() == Types.TIMESTAMP || left.getColumn().getType() == Types.DATE) {
			try {
				DateValue value = DateValue.parse(right.getValue(), false, true);
				right.setValue(value.format("yyyy-MM-dd'T'HH:mm:ss.ffffffZ"));
			} catch (Exception ex) {
				errors.add(new ParseError(instruction, ErrorCode.Where));
				return false;
			}
		}
		
		// Timeframe, conversion, granularity and group-by conditions are stored even when the
		// operator is not EQUAL, returning false, so validate can later report the wrong operator
		// by name.
		if (StringUtils.equalsIgnoreCase(left.getColumn().getName(), "StartDateTime") == true) {
			this.timeframeFilters.put("StartDateTime", new FilterCondition("StartDateTime", right.getValue(), oper, null));
			if (oper == ComparisonOperator.EQUAL)
				return true;
			else 
				return false;
		} else if (StringUtils.equalsIgnoreCase("EndDateTime", left.getColumn().getName()) == true) {
			this.timeframeFilters.put("EndDateTime", new FilterCondition("EndDateTime", right.getValue(), oper, null));
			if (oper == ComparisonOperator.EQUAL)
				return true;
			else 
				return false;
		} else if (StringUtils.equalsIgnoreCase("ConversionMetricId", left.getColumn().getName()) == true) {
			this.conversionFilters.put("ConversionMetricId", new FilterCondition("ConversionMetricId", right.getValue(), oper, null));
			if (oper == ComparisonOperator.EQUAL)
				return true;
			else 
				return false;
		} else if (StringUtils.toBoolean(left.getColumn().getProperty("other:isreportfilter"), false) == true) {			
			// Report-filter columns accept EQUAL with one value or IN with a list; any other
			// operator is a parse error and nothing is stored, so buildFilter only ever sees these
			// two operators.
			if (oper == ComparisonOperator.EQUAL)	{
				this.filterClauses.put(left.getColumn().getName(), new FilterCondition(left.getColumn().getName(), right.getValue(), oper, left.getColumn()));
				return true;
			} else if (oper == ComparisonOperator.IN) {								
				FilterCondition fc = new FilterCondition.Builder()
											.name(left.getColumn().getName())
											.values(right.getValues())
											.operator(oper)
											.column(left.getColumn())
											.build();
				this.filterClauses.put(left.getColumn().getName(), fc);
				return true;
			}
			else { 
				errors.add(new ParseError(instruction, ErrorCode.Where));
				return false;
			}
		} else if (StringUtils.equalsIgnoreCase("Granularity", left.getColumn().getName()) == true) {
			this.granularityFilters.put("Granularity", new FilterCondition("Granularity", right.getValue(), oper, null));
			if (oper == ComparisonOperator.EQUAL)
				return true;
			else 
				return false;
		} else if (StringUtils.equalsIgnoreCase("GroupBy", left.getColumn().getName()) == true) {
			// Builds a quoted, comma-separated list of filter names, e.g. a,b where a matches a
			// column with filter name x and b matches none gives "x","b"; a failed lookup keeps
			// the name as typed.
			StringBuilder builder = new StringBuilder();
			String value;	
			boolean first = true;
			ColumnDefinition column;
			String list[] = StringUtils.split(right.getValue(), ",");
			for (int i = 0, n = list.length; i < n; i++) {
				value = list[i];
				if (!first)
					builder.append(",");
				else
					first = false;
				column = null;
				try {
					column = SchemaLoader.findColumn(this.statsType, value, this.columns);
				} catch (ApiException ex) {}
				builder.append("\"");
				if (column != null)
					builder.append(column.getProperty("other:filtername"));
				else 
					builder.append(value);
				builder.append("\"");
			}	
			this.groupByFilters.put("GroupBy", new FilterCondition("GroupBy", builder.toString(), oper, null));				
			if (oper == ComparisonOperator.EQUAL)
				return true;
			else 
				return false;
		} 
		
		// No other column can be filtered.
		errors.add(new ParseError(instruction, ErrorCode.Where));
		return false;
		
	}

	@Override
	protected boolean rejectWhereNode(WhereNode node, boolean insideOr) throws ApiException {
		// Every node routed here is refused with a Where parse error.
		errors.add(new ParseError(node.getParseNode(), ErrorCode.Where));
		return false;
	}

	private String resolveReportName(String type, SchemaRequest request) {
		RequestOptions options = request.getOptions();
		// Without options the granularity defaults to TOTAL, and an empty option value also counts
		// as TOTAL.
		String granularity = options != null ? SchemaLoader.readOption(options, "Granularity") : "TOTAL";
		if (StringUtils.isNullOrEmpty(granularity) == true)
			granularity = "TOTAL";
		boolean total = StringUtils.equalsIgnoreCase(granularity, "TOTAL");
		
		// A non-TOTAL granularity selects a series report, but CampaignStats has none, so
		// CampaignStats with e.g. DAILY granularity skips both blocks and gets an empty report
		// name.
		if (!total) {
			if (StringUtils.equalsIgnoreCase(type, "FlowStats") == true)
				return "flow-series-report";
			if (StringUtils.equalsIgnoreCase(type, "FormStats") == true)
				return "form-series-report";
			if (StringUtils.equalsIgnoreCase(type, "SegmentStats") == true)
				return "segment-series-report";
		}
		
		if (total || options == null) {
			if (StringUtils.equalsIgnoreCase(type, "CampaignStats") == true)
				return "campaign-values-report";
			if (StringUtils.equalsIgnoreCase(type, "FlowStats") == true)
				return "flow-values-report";
			if (StringUtils.equalsIgnoreCase(type, "FormStats") == true)
				return "form-values-report";
			if (StringUtils.equalsIgnoreCase(type, "SegmentStats") == true)
				return "segment-values-report";
		}

		return "";
	}

	private JsonDocument buildAttributes() throws ApiException {
		JsonDocument json = new JsonDocument();
		json.addElement("json/data", "data");
		json.addValue("json/data/type", resultKind, JsonValueType.STRING);
		json.addElement("json/data/attributes", "attributes");
		
		// only non-mirrored columns with a select name are requested as statistics
		int index = 0;
		// Example: columns with select names opens, none and clicks give statistics[0]=opens and
		// statistics[1]=clicks, because index only advances for columns that are added.
		for (int i = 0; i < this.columns.size(); i++) {
			ColumnDefinition column = this.columns.get(i);
			boolean mirror = StringUtils.toBoolean(column.getProperty("other:mirror"), false);
			String selectName = StringUtils.valueOrDefault(column.getProperty("other:selectname"), "");
			if (!StringUtils.isNullOrEmpty(selectName) && !mirror) {
				json.addValue("json/data/attributes/statistics[" + index + "]", selectName, JsonValueType.STRING);
				index++;
			}
		}

		return json;
	}
	
	/**
	 * Assumes validate completed without error: it reads both timeframe bounds and, for every type
	 * except FormStats and SegmentStats, the conversion metric, which validate requires to be
	 * present.
	 */
	public JsonDocument buildRequestJson() throws ApiException {
		JsonDocument json = this.buildAttributes();
		json.addValue("/json/data/attributes/timeframe/start", this.timeframeFilters.get("StartDateTime").getValue(), JsonValueType.STRING);
		json.addValue("/json/data/attributes/timeframe/end", this.timeframeFilters.get("EndDateTime").getValue(), JsonValueType.STRING);
		if (!StringUtils.equalsIgnoreCase(statsType, "FormStats") && !StringUtils.equalsIgnoreCase(statsType, "SegmentStats")) {
			json.addValue("/json/data/attributes/conversion_metric_id", this.conversionFilters.get("ConversionMetricId").getValue(), JsonValueType.STRING);
		}
		String filter = this.getFilter();
		// With no report-filter conditions the filter is empty and the attribute is omitted.
		if (!StringUtils.isNullOrEmpty(filter)) {
			json.addValue("/json/data/attributes/filter", filter, JsonValueType.STRING);
		}
		// interval is sent only for a granularity other than total, compared ignoring case, and
		// carries the value as written in the WHERE clause.
		if (this.granularityFilters.size() == 1 && !StringUtils.equalsIgnoreCase(this.granularityFilters.get("Granularity").getValue(), "total")) {
			json.addValue("/json/data/attributes/interval", this.granularityFilters.get("Granularity").getValue(), JsonValueType.STRING);
		}
		if (this.groupByFilters.size() == 1) {
			// The quoted name list from parseComparison becomes the first group_by element.
			json.addElement("/json/data/attributes/group_by[0]", this.groupByFilters.get("GroupBy").getValue());
		}
		return json;
	}
	
	public String getFilter() {
		this.buildFilter();
		return this.filterBuilder.toString();
	}
	
	private void buildFilter() {
		// Each condition becomes function(filterName,value), joined by commas; more than one is
		// wrapped in and(...), e.g. and(equals(x,v),any(y,w)). Hashtable keys have no defined
		// order, so clause order may vary between runs.
		StringBuilder builder = new StringBuilder();
		int size = this.filterClauses.size();
		Enumeration enumeration = this.filterClauses.keys();
		boolean first = true;
		while (enumeration.hasMoreElements()) {
			String key = (String) enumeration.nextElement();
			FilterCondition condition = this.filterClauses.get(key);
			ComparisonOperator oper = condition.getOperator();
			String filterName = condition.getColumn().getProperty("other:filtername");
			String value = condition.getValue();
			int dataType = condition.getColumn().getType();
			List values = condition.getValues();
			String function = "";
			if (oper == ComparisonOperator.EQUAL)
				function = "equals";
			if (oper == ComparisonOperator.IN) {
				// IN maps to contains-any except for SegmentStats and FormStats, which use any.
				if (!StringUtils.equalsIgnoreCase(this.statsType, "SegmentStats") && !StringUtils.equalsIgnoreCase(this.statsType, "FormStats"))
					function = "contains-any";
				else
					function = "any";
			}
			// FilterFormatter gets both the single value and the list, plus the column's SQL type
			// and the operator, to render the argument.
			String formatted = FilterFormatter.formatValue(value, values, dataType, oper);
			if (!first)
				builder.append(",");
			builder.append(function).append("(").append(filterName).append(",").append(formatted).append(")");
			first = false;
		}
		if (size > 1)
			this.filterBuilder.append("and(").append(builder).append(")");
		else
			this.filterBuilder.append(builder);
	}
	
	/**
	 * Stores the first problem found in error and returns. It does not throw. Checks run in this
	 * order: conversion metric, GroupBy, Granularity, then timeframe operators and range. A parse
	 * error already stored is kept.
	 */
	public void validate() throws ApiException {
		if (error != null)
			return;
		// FormStats and SegmentStats take no conversion metric; every other type requires one,
		// given with EQUAL.
		if (!StringUtils.equalsIgnoreCase(statsType, "FormStats") && !StringUtils.equalsIgnoreCase(statsType, "SegmentStats")) {
			if (!this.conversionFilters.containsKey("ConversionMetricId")) {
				error = ErrorFactory.missingColumnsError("To perform this '{0}' operation on table '{1}' please specify the following missing required columns: '{2}' as well.",
						"ConversionMetricId", new Object[]{"SELECT", this.table.getName(), "ConversionMetricId"});
				return;
			}
			// Presence is checked before the operator, and validation stops at the first problem,
			// so only one error is stored.
			if (this.conversionFilters.get("ConversionMetricId").getOperator() != ComparisonOperator.EQUAL) {
				error = ErrorFactory.create(393220, ErrorCategory.SQL,
						"'{0}' is not a valid comparison operator for column: '{1}'. Supported operator(s) for this column are: '{2}'",
						this.conversionFilters.get("ConversionMetricId").getOperator(), "ConversionMetricId", "EQUAL");
				return;
			}
		}
		if (this.groupByFilters.containsKey("GroupBy") && this.groupByFilters.get("GroupBy").getOperator() != ComparisonOperator.EQUAL) {
			error = ErrorFactory.create(393220, ErrorCategory.SQL,
					"'{0}' is not a valid comparison operator for column: '{1}'. Supported operator(s) for this column are: '{2}'",
					this.groupByFilters.get("GroupBy").getOperator(), "GroupBy", "EQUAL");
			return;
		}
		if (this.granularityFilters.containsKey("Granularity") && this.granularityFilters.get("Granularity").getOperator() != ComparisonOperator.EQUAL) {
			error = ErrorFactory.create(393220, ErrorCategory.SQL,
					"'{0}' is not a valid comparison operator for column: '{1}'. Supported operator(s) for this column are: '{2}'",
					this.granularityFilters.get("Granularity").getOperator(), "Granularity", "EQUAL");
			return;
		}
		// Start and end share one error message for a wrong operator.
		if (this.timeframeFilters.containsKey("StartDateTime") && this.timeframeFilters.get("StartDateTime").getOperator() != ComparisonOperator.EQUAL
				|| this.timeframeFilters.containsKey("EndDateTime") && this.timeframeFilters.get("EndDateTime").getOperator() != ComparisonOperator.EQUAL) {
			error = ErrorFactory.create(393220, ErrorCategory.SQL,
					"Invalid Comparison operator provided. StartDateTime and EndDateTime fields support only the Equal (=) operator.");
			return;
		}
		
		DateValue now = DateValue.now();
		// Without a Granularity condition the span is that of total, one year.
		String granularity = this.granularityFilters.containsKey("Granularity") ? this.granularityFilters.get("Granularity").getValue() : "total";
		DateValue end;
		DateValue start;
		// Both bounds given: they must be ordered and not in the future. One bound: the other is
		// derived with computeRangeBound. None: the range ends now and reaches back by the
		// granularity's span. Example: only StartDateTime ten days ago with daily granularity
		// moves forward 60 days, passing now, so end is capped at now.
		if (this.timeframeFilters.containsKey("StartDateTime") && this.timeframeFilters.containsKey("EndDateTime")) {
			end = DateValue.parse(this.timeframeFilters.get("EndDateTime").getValue(), false, true);
			start = DateValue.parse(this.timeframeFilters.get("StartDateTime").getValue(), false, true);
			if (start.getTime() > end.getTime()) {
				error = ErrorFactory.create(393220, ErrorCategory.SQL,
						"Invalid date range provided. StartDateTime cannot be bigger than EndDateTime. Please provide a valid date range.");
				return;
			}
			// All bounds are compared with the same now, taken once before the range checks.
			if (start.getTime() > now.getTime() || end.getTime() > now.getTime()) {
				error = ErrorFactory.create(393220, ErrorCategory.SQL,
						"Invalid date range provided. StartDateTime or EndDateTime cannot be a future date. Please provide a valid date range.");
				return;
			}
		} else if (this.timeframeFilters.containsKey("StartDateTime")) {
			start = DateValue.parse(this.timeframeFilters.get("StartDateTime").getValue(), false, true);
			if (start.getTime() > now.getTime()) {
				error = ErrorFactory.create(393220, ErrorCategory.SQL,
						"Invalid date range provided. StartDateTime or EndDateTime cannot be a future date. Please provide a valid date range.");
				return;
			}
			end = this.computeRangeBound(granularity, start, now, true);
		} else if (this.timeframeFilters.containsKey("EndDateTime")) {
			end = DateValue.parse(this.timeframeFilters.get("EndDateTime").getValue(), false, true);
			if (end.getTime() > now.getTime()) {
				error = ErrorFactory.create(393220, ErrorCategory.SQL,
						"Invalid date range provided. StartDateTime or EndDateTime cannot be a future date. Please provide a valid date range.");
				return;
			}
			start = this.computeRangeBound(granularity, end, now, false);
		} else {
			// end gets its own copy of now, separate from the now used for capping.
			end = (DateValue) now.clone();
			start = this.computeRangeBound(granularity, end, now, false);
		}
		// Both bounds are rewritten in the fixed date format with no operator, so the getters and
		// buildRequestJson read a complete timeframe.
		this.timeframeFilters.put("StartDateTime", new FilterCondition("StartDateTime", start.format("yyyy-MM-dd'T'HH:mm:ss.ffffffZ")));
		this.timeframeFilters.put("EndDateTime", new FilterCondition("EndDateTime", end.format("yyyy-MM-dd'T'HH:mm:ss.ffffffZ")));
	}
	
	// Moves the given date forward or backward by the default span for the granularity; forward results are capped at now.
	private DateValue computeRangeBound(String granularity, DateValue date, DateValue now, boolean forward) {
		DateValue result = (DateValue) date.clone();
		// total and monthly move one year, weekly 364 days, daily 60 days and hourly 7 days,
		// matched ignoring case; any other granularity leaves the date unchanged. A backward
		// result is never capped.
		int direction = forward ? 1 : -1;
		if (StringUtils.equalsIgnoreCase(granularity, "total") || StringUtils.equalsIgnoreCase(granularity, "monthly"))
			result.addYears(direction);
		if (StringUtils.equalsIgnoreCase(granularity, "weekly"))
			result.addDays(direction * 364);
		if (StringUtils.equalsIgnoreCase(granularity, "daily"))
			result.addDays(direction * 60);
		if (StringUtils.equalsIgnoreCase(granularity, "hourly"))
			result.addDays(direction * 7);
		if (direction == 1 && result.getTime() > now.getTime())
			result = (DateValue) now.clone();
		return result;
	}
	
	public void setStatsType(String statsType) {
		this.statsType = statsType;
	}
	
	public void setResultKind(String resultKind) {
		this.resultKind = resultKind;
	}
	
	public String getResultKind() {
		return this.resultKind;
	}
	
	public Exception getError() {
		return this.error;
	}
	
	/**
	 * Reads the condition stored by parseComparison, which exists only when the WHERE clause named
	 * Granularity.
	 */
	public String getGranularity() {
		return this.granularityFilters.get("Granularity").getValue();
	}
	
	/**
	 * After validate completes without error, both timeframe bounds are present in the fixed
	 * format.
	 */
	public String getStartDateTime() {
		return this.timeframeFilters.get("StartDateTime").getValue();
	}
	
	public String getEndDateTime() {
		return this.timeframeFilters.get("EndDateTime").getValue();
	}
	
	public String getConversionMetricId() {
		return this.conversionFilters.get("ConversionMetricId").getValue();		
	}
	
	public String getTableName() {
		return this.table.getProperty("other:tableinternalname");
	}

}
