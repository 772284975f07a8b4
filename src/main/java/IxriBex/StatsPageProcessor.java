/*
 * Pages through a statistics JSON API and writes the results as rows. process builds a
 * CachedRecordProcessor that supplies the URL, the request body and the date range, and a
 * JsonPageReader that calls handleRow for each item under the results path. handleRow buffers
 * series-type items into seriesGroups and dateTimes, while other items are mapped and written at
 * once as a total row. Once fetching is done, process expands each buffered group into one row per
 * series position. columnMappings is built from the first total row only.
 */
package IxriBex;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;

public class StatsPageProcessor implements RowHandler, DataProcessor
{
  private DataSourceDefinition sourceDef;
  private CachedRecordProcessor processor;
  private RequestContext requestContext;
  private RowWriter rowWriter;
  /** cached column mapping */
  private HashMap columnMappings = null;
  private final Hashtable pathMappings = new Hashtable();
  private JsonPageReader pageReader;
  private String resultKind;
  
  private final ArrayList<ArrayList<ValuePair>> seriesGroups = new ArrayList<ArrayList<ValuePair>>();
  private String[] dateTimes = null;
  
  @Override
  public void process(DriverConnection connection, DataSourceDefinition sourceDef, ProcessorContext context) throws ApiException
  {
    this.sourceDef = sourceDef;
    
    rowWriter = context.getRowWriter();
      
    // The table name is lower-cased before both schema lookups.
    String tableName = sourceDef.getTable().getName().toLowerCase();
    requestContext = SchemaLoader.getRequestContext((ConnectionInfo)connection, tableName);
    
    processor = createProcessor(sourceDef, 
      SchemaLoader.getTableDefinition(connection, tableName, true), requestContext);
    
    resultKind = processor.getResultKind();
    pageReader = createPageReader(rowWriter, "/json/data/attributes/results", requestContext, this);

    // Paging resumes from a stored "rows@next" link when one is present; otherwise it starts at
    // the processor's URL.
    String nextLink = rowWriter.getAttributes().get("rows@next");
    String defLink = processor.getUrl();
    
    ApiRequest request = SchemaUtils.buildRequest(connection, StringUtils.isNullOrEmpty(nextLink) ? defLink : nextLink);

    PageFetcher fetcher = new PageFetcher(request, pageReader);
    fetcher.setBody(processor.buildRequestJson().toString());
    fetcher.fetch();
    
    // This expansion relies on handleRow having buffered the groups during fetch.
    if (!seriesGroups.isEmpty()) {
      // maxDateTimes bounds the index into dateTimes.
      int maxDateTimes = dateTimes != null ? dateTimes.length : 0;
      for (ArrayList<ValuePair> seriesGroup : seriesGroups) {
     
        // calculate max number of elements in group
        int maxSeries = 0;
        for (ValuePair series : seriesGroup) {
          String[] values = (String[]) series.getSecond();
          if (values != null) {
            if (values.length > maxSeries)
              maxSeries = values.length;
          }
        }
        
        for (int i = 0; i < maxSeries; i++) {
          
          // write all columns of a row
          for (ValuePair series : seriesGroup) {
            String name = (String) series.getFirst();
            String[] values = (String[]) series.getSecond();
            
            if (values == null)
              continue;
            
            int valcount = values.length;
            if (valcount == 0)
              continue;
            
            // Past the end of a series, a one-value series repeats its value (b=[x] puts x on all
            // 3 rows), while a longer but shorter series yields null and that column is not set:
            // [1,2] leaves row 2 unset.
            String val = i < valcount ? values[i] : (valcount == 1 ? values[0] : null);
            
            if (val != null) {
              rowWriter.setValue(name, val);
              writeConversion(rowWriter);
            }
            
            // Rows past the end of the date list get no interval columns.
            if (dateTimes != null && i < maxDateTimes) {
              String date = dateTimes[i];
              writeInterval(rowWriter, date, processor.getGranularity());
            }
          }
          
          rowWriter.writeRow();
        }
      }
    }
  }
  
  private void writeInterval(RowWriter rowWriter, String start, String granularity) throws ApiException {
    // The start is parsed with options, and the end is parsed plainly from the same string and
    // then shifted by the granularity. An unknown granularity leaves the end equal to the start.
    DateValue startDV = DateValue.parseWithOptions(start, false, true);
    DateValue endDV = DateValue.parse(start);
    rowWriter.setValue("IntervalStartDateTime", 
      startDV.format("yyyy-MM-dd'T'HH:mm:ss.ffffffZ"));
    
    if (StringUtils.equalsIgnoreCase(granularity, "hourly"))
      endDV.addHours(1);
    else if (StringUtils.equalsIgnoreCase(granularity, "daily"))
      endDV.addDays(1);
    else if (StringUtils.equalsIgnoreCase(granularity, "weekly"))
      endDV.addDays(7);
    else if (StringUtils.equalsIgnoreCase(granularity, "monthly"))
      endDV.addMonths(1);
    
    rowWriter.setValue("IntervalEndDateTime", 
      endDV.format("yyyy-MM-dd'T'HH:mm:ss.ffffffZ"));
  }

  
  private void writeConversion(RowWriter row) throws ApiException {
    String statsType = processor.getTableName();
    String startDateTime = processor.getStartDateTime();
    String endDateTime = processor.getEndDateTime();

    // The name match is case-insensitive. FormStats and SegmentStats rows get no
    // ConversionMetricId.
    if (!StringUtils.equalsIgnoreCase(statsType, "FormStats") && !StringUtils.equalsIgnoreCase(statsType, "SegmentStats"))
      row.setValue("ConversionMetricId", processor.getConversionMetricId());
    
    row.setValue("StartDateTime", startDateTime);
    row.setValue("EndDateTime", endDateTime);
  }
  
  private CachedRecordProcessor createProcessor(DataSourceDefinition simpleDataSourceDefinition, TableDefinition tableDef, RequestContext requestContext) throws ApiException {
    CachedRecordProcessor proc = new CachedRecordProcessor(simpleDataSourceDefinition.getTable(), requestContext);
    // Routes are initialized before execute runs.
    EndpointRegistry.initRoutes();

    proc.setTableDefinition(tableDef);
    proc.setStatsType(SchemaUtils.getTableName(tableDef));
    proc.setFilter(simpleDataSourceDefinition.getFilter());

    // execute runs here, so getResultKind, getUrl and buildRequestJson already work when process
    // calls them.
    proc.execute();
    
    return proc;
  }
  
  public JsonPageReader createPageReader(RowWriter rowWriter, String rowPath, RequestContext requestContext,
      RowHandler itemCallback) throws ApiException {

      ArrayList arrayPageUris = new ArrayList();
      arrayPageUris.add(rowPath);

      JsonPageReader pageReader = new JsonPageReader(rowWriter);
      pageReader.setFormat(DataFormat.JSON);
      // Further pages are followed through the links/next path of each response.
      pageReader.setNextLinkPath("/json/links/next");
      pageReader.setPathMap(StatsPageProcessor.buildPathMap(requestContext, rowPath));
      pageReader.setFlattenArrays(true);
      pageReader.setValidatePaths(false);

      if (itemCallback != null) {
          pageReader.setRowHandler(itemCallback);
      }

      pageReader.setRowPaths(arrayPageUris);

      return pageReader;
  }
  
  private static Hashtable buildPathMap(RequestContext requestContext, String prefix) throws ApiException {
    Hashtable result = new Hashtable();
    // date_times is mapped under a fixed name so that handleRow can tell the date list apart from
    // the series fields.
    result.put("/json/data/attributes/date_times", "date_times");
    for (ColumnDefinition c : requestContext.getColumns()) {
      // The path is other:internalname, or other:selectname when that is empty. Columns whose
      // other:mirror property is true are left out, and a missing property counts as false. For
      // example, path "clicks" maps prefix + "/clicks" to the column's name.
      String path = StringUtils.defaultIfEmpty(c.getProperty("other:internalname"), 
          c.getProperty("other:selectname"));
      if (!StringUtils.toBoolean(StringUtils.defaultIfEmpty(c.getProperty("other:mirror"), "false"), false)) {
        result.put(prefix + "/" + path, c.getName());
      }
    }
    
    
    return result;
  }
  
  
  @Override
  public void handleRow(RowWriter row) throws ApiException {
    if (StringUtils.contains(this.resultKind, "-series-", true)) {
      
      ArrayList<ValuePair> seriesGroup = new ArrayList<ValuePair>();
      FieldSet fields = row.getFields();
      for (String name : fields.getNames()) {
        String val = fields.getValue(name);
        if (!StringUtils.isNullOrEmpty(val)) {
          String[] seriesValues;
          // The bracket test runs first, so "[1,2,3]" becomes {"1","2","3"} even for a field named
          // date_times; only an unbracketed date_times value reaches dateTimes. Every bracket in
          // the value is removed, not only the outer pair.
          if (val.length() >= 2 && val.charAt(0) == '[' && val.charAt(val.length()-1) == ']') {
            val = StringUtils.replace(val, "[", "");
            val = StringUtils.replace(val, "]", "");
            seriesValues = StringUtils.split(val, ",");
          }
          else if (StringUtils.equalsIgnoreCase(name, "date_times")) {
            // A date list, even of a single date, goes to dateTimes and not into the group.
            dateTimes = StringUtils.split(val, ",");
            continue;
          } else {
            // A plain value becomes a one-element series, so it repeats on every row of its group.
            seriesValues = new String[] { val };
          }
          
          seriesGroup.add(new ValuePair (
            name, seriesValues
          ));
        }
      }
      
      // A group is added for every item, even an empty one, and an empty group produces no rows.
      seriesGroups.add(seriesGroup);
    } else {
         // The mapping is built from the first row's fields and reused for every later row.
         if (this.columnMappings == null) {
             this.columnMappings = row.getFields().toHashMap();
             SchemaLoader.mapColumns(this.columnMappings, this.requestContext, "other:internalname");
             SchemaLoader.mapPaths(this.columnMappings, this.requestContext, this.sourceDef.getTable(), this.pathMappings);
         }
  
         SchemaLoader.applyMappings(
           this.columnMappings,
           row.getFields().getValues(),
                  this.pathMappings);
         
         writeConversion(row);
         // A total row covers the processor's whole start-to-end range as its interval.
         row.setValue("Granularity", "total");
         row.setValue("IntervalStartDateTime", processor.getStartDateTime());
         row.setValue("IntervalEndDateTime", processor.getEndDateTime());
         
         row.writeRow();
     }
  }
}
