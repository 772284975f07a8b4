/*
 * Discovers custom attribute columns of a table by paging through sample records from that table's
 * list endpoint. fetchAttributes resets the per-run state and calls run, which picks the endpoint
 * and attribute prefix, sets up type detection, and then fetches pages while a next link exists
 * and the page limit allows. The JSON reader calls handlePage for each page, which records every
 * value under the prefix in the column registry. Finally each recorded path becomes a ColumnInfo
 * with a unique name.
 */
package IxriBex;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;

public class KlaviyoAttributes
implements PageHandler {
    private String tableName;
    private DataContext source;
    private ConnectionProperties connection;
    private ArrayList<ColumnInfo> attributes;
    private ArrayList<ColumnInfo> knownAttributes = new ArrayList();
    private int maxPages;
    private String nextUrl;
    private boolean flatten;
    private boolean hasMore = true;
    private TypeDetector typeDetector;
    private ColumnTypeRegistry columnRegistry;
    private int pageCount = 0;
    private final HashSet<String> seenNames = new HashSet();
    private String attributePrefix;
    private final Hashtable<String, String> indexNames = new Hashtable();

    public ArrayList<ColumnInfo> fetchAttributes(ConnectionProperties connection, DataContext source, String tableName, int maxPages, boolean flatten, ArrayList<ColumnInfo> knownAttributes) throws ApiException {
        this.connection = connection;
        this.source = source;
        this.tableName = tableName;
        this.maxPages = maxPages;
        this.flatten = flatten;
        this.knownAttributes = knownAttributes;
        // State from an earlier call is cleared here so the same instance can be reused;
        // knownAttributes is only read.
        this.attributes = new ArrayList();
        this.indexNames.clear();
        this.seenNames.clear();
        this.pageCount = 0;
        this.hasMore = true;
        this.run();
        return this.attributes;
    }

    private void configureTypes() {
        String it = this.connection.getProperty("ignoretypes");
        // A missing ignoretypes property becomes an empty list of types to ignore; a scheme of
        // None, in any case, turns detection off.
        it = CoreUtil.defaultIfEmpty(it, "");
        String ts = this.connection.getProperty("typedetectionscheme");
        this.typeDetector = TypeDetector.create();
        this.typeDetector.ignoreTypes(it);
        if (CoreUtil.equalsIgnoreCase(ts, "None")) {
            this.typeDetector.disable();
        }
        this.columnRegistry = new ColumnTypeRegistry(this.typeDetector);
    }

    private void addCustomColumns() {
        for (ColumnInfo a : this.knownAttributes) {
            // Seeds the name set with the known attributes so makeUnique avoids their names.
            this.seenNames.add(a.getName().toLowerCase());
        }
        // the prefix without its leading segment and trailing dot
        String selectname = this.attributePrefix.substring(this.attributePrefix.indexOf(".") + 1, this.attributePrefix.length() - 1);
        // Sorted so that column order, and the order in which makeUnique sees the names, is stable
        // between runs.
        for (String dcn : CoreUtil.sort(CoreUtil.toList(this.columnRegistry.getColumns()))) {
            // Strips the prefix, so attributes.properties.Color becomes Color before it is
            // flattened and made unique; the full path stays as internalName.
            String cn = dcn.substring(this.attributePrefix.length());
            ColumnInfo column = new ColumnInfo.Builder().name(this.normalizeName(cn)).table(this.tableName).description("This is a dynamically obtained column").dataType(this.columnRegistry.getType(dcn)).readOnly(false).internalName(dcn).property("other:selectname", selectname).property("other:customfield", "true").property("other:indexedinternalname", this.indexNames.get(dcn)).property("IsStandardColumn", "false").build();
            this.attributes.add(column);
        }
    }

    private void fetchPage() throws ApiException {
        ApiRequest request = SchemaUtils.buildRequest(this.connection, this.nextUrl);
        JsonPageReader reader = new JsonPageReader(this.source);
        reader.setMode(1);
        ArrayList<String> recordXPaths = new ArrayList<String>();
        recordXPaths.add("/json/data");
        Hashtable<String, String> map = new Hashtable<String, String>();
        map.put("/json/links/next", "nextPageUrl");
        reader.setOutputPaths(map);
        reader.setNextPagePath("/json/links/next");
        reader.setIncludeArrays(false);
        reader.setCollectColumns(true);
        reader.setFlatten(false);
        reader.setHandler(this);
        reader.setRecordPaths(recordXPaths);
        new RequestExecutor(request, reader).execute();
        this.nextUrl = reader.getNextPageUrl();
        // Once hasMore is false it stays false, whether handlePage cleared it or a page had no
        // next link.
        this.hasMore = this.hasMore && !CoreUtil.isNullOrEmpty(this.nextUrl);
        Enumeration<String> en = reader.getIndexedNames().keys();
        // Indexed names from each page are merged in; a name seen again takes the latest page's
        // value.
        while (en.hasMoreElements()) {
            String dcn = en.nextElement();
            this.indexNames.put(dcn, reader.getIndexedNames().get(dcn));
        }
    }

    private void run() throws ApiException {
        this.selectEndpoint();
        this.configureTypes();
        // A maxPages of zero or less means no page limit.
        while (this.hasMore && (this.pageCount < this.maxPages || this.maxPages <= 0)) {
            this.fetchPage();
        }
        this.addCustomColumns();
    }

    private void selectEndpoint() {
        // Table names are compared ignoring case; any other name leaves the prefix and first URL
        // untouched.
        if (CoreUtil.equalsIgnoreCase(this.tableName, "Profiles")) {
            this.attributePrefix = "attributes.properties.";
            this.nextUrl = "https://a.klaviyo.com/api/profiles?page[size]=100&fields[profile]=properties";
        } else if (CoreUtil.equalsIgnoreCase(this.tableName, "CatalogItems")) {
            this.attributePrefix = "attributes.custom_metadata.";
            this.nextUrl = "https://a.klaviyo.com/api/catalog-items?fields[catalog-item]=custom_metadata";
        } else if (CoreUtil.equalsIgnoreCase(this.tableName, "CatalogVariants")) {
            this.attributePrefix = "attributes.custom_metadata.";
            this.nextUrl = "https://a.klaviyo.com/api/catalog-variants?fields[catalog-variant]=custom_metadata";
        } else if (CoreUtil.equalsIgnoreCase(this.tableName, "Events")) {
            this.attributePrefix = "attributes.event_properties.";
            this.nextUrl = "https://a.klaviyo.com/api/events?fields[event]=event_properties";
        }
    }

    @Override
    public void handlePage(DataContext page) throws ApiException {
        // pageCount is advanced here, once per page handled. With maxPages 2 the first two pages
        // are recorded; the third sees a count of 2, stops further fetching and is ignored.
        if (this.pageCount++ >= this.maxPages && this.maxPages > 0) {
            this.hasMore = false;
            return;
        }
        XPathDocument src = page.getDocument();
        // Only values whose path lies under the attribute prefix reach the registry, which later
        // supplies each path's type.
        for (String xp : src.findPaths(this.attributePrefix + "*")) {
            String value = src.getValue(xp);
            this.columnRegistry.record(xp, value);
        }
    }

    private String normalizeName(String cn) {
        if (this.flatten) {
            cn = CoreUtil.toSimpleName(cn);
        }
        return CoreUtil.makeUnique(this.seenNames, cn, true);
    }
}
