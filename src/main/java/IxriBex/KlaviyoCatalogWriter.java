/*
 * Produces catalog rows that describe the views this connection exposes. initialize first writes
 * one row for each fixed view name. When the listdynamicviews property is true, it then pages
 * through the remote lists and then the segments; the paging code calls writeProfile back for each
 * returned record, which writes one dynamic profile view per list or segment. The prefix field is
 * switched between the two fetches so the callbacks know which kind they are handling.
 */
package IxriBex;

import java.util.HashSet;
import java.util.Hashtable;

public class KlaviyoCatalogWriter implements CatalogProvider, RowCallback
{
    private ResultWriter catalogWriter;
    private ConnectionContext ctx;

    private boolean useSimpleNames;
    private boolean listDynamicViews;

    private String listsUrl = "https://a.klaviyo.com/api/lists?fields[list]=name";
    private String segmentsUrl = "https://a.klaviyo.com/api/segments?fields[segment]=name";

    /**
     * Shared by every generated profile table name, across both lists and segments, for the whole
     * life of this writer.
     */
    private final HashSet<String> objectNames = new HashSet<>();
    /**
     * Set to List or Segment just before each fetch and read by writeProfile and writeProfileView,
     * so the two fetches must run one after the other.
     */
    private String currentProfileListPrefix = "";

    @Override
    public void initialize(ConnectionContext context, QueryInfo queryInfo, ResultWriterFactory catalogFactory) throws QueryException
    {
        catalogWriter = catalogFactory.create();

        // When this check fails, initialize returns before reading any property, so no rows are
        // written at all, not even the fixed views.
        if (!ColumnResolver.isEnabled(catalogWriter))
        {
            return;
        }

        this.ctx = context;
        this.listDynamicViews = StringUtils.toBoolean(this.ctx.getProperty("listdynamicviews"), false);
        this.useSimpleNames = StringUtils.toBoolean(this.ctx.getProperty("UseSimpleNames"), false);

        writeCatalogViews();

        if (listDynamicViews)
        {
            currentProfileListPrefix = "List";
            fetchAllPages(listsUrl);
            currentProfileListPrefix = "Segment";
            fetchAllPages(segmentsUrl);
        }
    }

    private void writeCatalogViews() throws QueryException
    {
        for (String s : StaticViews.NAMES)
        {
            catalogWriter.put("CatalogName", ctx.getCatalog());
            catalogWriter.put("SchemaName", ctx.getSchema());
            catalogWriter.put("TableType", "VIEW");
            catalogWriter.put("TableName", s);

            // Each description comes from the view's companion file named with an Internal suffix;
            // for example Events reads EventsInternal.rsd, and a null result leaves Description
            // unset.
            RsdInfo rsdMetaInfo = RsdLoader.load(ctx.getCatalog(), ctx.getSchema(), s + "Internal.rsd", ctx);

            if (rsdMetaInfo != null)
            {
                catalogWriter.put("Description", rsdMetaInfo.getDescription());
            }

            if (StringUtils.equalsIgnoreCase(s, "CatalogVariants"))
            {
                catalogWriter.put("other:fieldtype", "catalog-variant");
                catalogWriter.put("other:hascustomfields", "true");
                catalogWriter.put("other:parametervalidationtype", "composite");
                catalogWriter.put("other:tableinternalname", "CatalogVariants");
            }

            if (StringUtils.equalsIgnoreCase(s, "Events"))
            {
                catalogWriter.put("other:hascustomfields", "true");
                catalogWriter.put("other:fieldtype", "event");
                catalogWriter.put("other:parametervalidationtype", "length");
                catalogWriter.put("other:tableinternalname", "Events");
            }

            catalogWriter.put("IsStandardTable", "true");

            catalogWriter.flushRow();
        }
    }

    private void fetchAllPages(String startingUrl) throws QueryException
    {
        String nextUrl = startingUrl;
        // Each pass loads a single page and then takes the next link captured from
        // /json/links/next; a null or empty link ends the loop.
        while (!StringUtils.isNullOrEmpty(nextUrl))
        {
            ApiRequest req = KlaviyoRequestHelper.buildRequest(ctx, nextUrl);
            DataRequest dataReq = KlaviyoRequestHelper.buildDataRequest(catalogWriter, this);
            // set json path to follow next page
            Hashtable map = new Hashtable();
            map.put("/json/links/next", "nextPageUrl");
            dataReq.setPathMap(map);
            dataReq.setNextPagePath("/json/links/next");
            // With auto paging off, the enclosing loop is what follows the next link.
            dataReq.setAutoPaging(false);
            // load the current page
            PageLoader loader = new PageLoader(req, dataReq);
            loader.load();
            nextUrl = dataReq.getNextLink();
        }
    }

    @Override
    public void writeProfile(ResultWriter rs) throws QueryException
    {
        ResultRow prof = rs.currentRow();

        String rawObjectName = prof.getString("attributes.name");

        if (useSimpleNames)
        {
            rawObjectName = StringUtils.toSimpleName(rawObjectName);
        }

        String internalId = prof.getString("id");
        // For example a list named VIP becomes List_VIP, which makeUnique then checks against
        // objectNames before the row is written.
        String profileTableName = currentProfileListPrefix + "_" + rawObjectName;
        profileTableName = StringUtils.makeUnique(objectNames, profileTableName, true);
        writeProfileView(profileTableName, internalId);
    }

    private void writeProfileView(String tableName, String internalId) throws QueryException
    {
        catalogWriter.put("CatalogName", ctx.getCatalog());
        catalogWriter.put("SchemaName", ctx.getSchema());
        catalogWriter.put("TableType", "VIEW");
        catalogWriter.put("TableName", tableName);
        catalogWriter.put("other:tableinternalname", tableName);
        catalogWriter.put("other:internalid", internalId);
        catalogWriter.put("other:fieldtype", "profile");
        // The prefix and underscore are stripped back off, so List_VIP yields the description "Get
        // all profiles found in the VIP List."
        catalogWriter.put("Description", "Get all profiles found in the " + tableName.substring((currentProfileListPrefix + "_").length()) + " " + currentProfileListPrefix + ".");
        catalogWriter.put("other:isdynamictable", "true");
        catalogWriter.put("IsStandardTable", "false");
        catalogWriter.flushRow();
    }
}
