/*
 * Decides how records of one table are read and which columns carry access restrictions.
 * createProcessor loads the table's schema into the shared schema field, unless the request is
 * offline, and builds a cached or a direct processor from it. execute then reads that same field
 * to choose its path, so createProcessor must run first for a given table. A failed load is kept
 * in lastError and leaves schema at whatever it held before. getColumnRestriction is a fixed
 * lookup from a table and property pair to an AccessLevel.
 */
package IxriBex;

public class ColumnAccessPolicy extends AbstractRuleProvider {
    /**
     * Written by createProcessor and read by execute; nothing here clears it between requests, so
     * an offline request reuses the last loaded schema.
     */
    private SchemaDescriptor schema;

    @Override
    protected RecordProcessor createProcessor(RequestContext context, SchemaRequest request) {
        String tableName = request.getTableName();

        if (!request.getOptions().isOffline()) {
            try {
                // The load error is not rethrown, so the method still returns a processor, built
                // from the previous schema value.
                schema = SchemaLoader.load(connection, tableName, true);
            } catch (ApiException exception) {
                lastError = exception;
            }
        }

        // Both branches set the schema and its columns the same way; only the processor type,
        // chosen by supportsCaching, differs.
        if (SchemaUtils.supportsCaching(schema)) {
            CachedRecordProcessor cachedRequest = new CachedRecordProcessor(request, context);

            cachedRequest.setSchema(schema);
            cachedRequest.setColumns(SchemaUtils.getColumns(schema));

            return cachedRequest;
        } else {
            DirectRecordProcessor directRequest = new DirectRecordProcessor(request, context); 

            directRequest.setSchema(schema);
            directRequest.setColumns(SchemaUtils.getColumns(schema));

            return directRequest;
        }
    }

    @Override
    protected boolean execute(ReadRequest request, ResponseContext response) {
        // With a null processor nothing can be read, so the request is reported as not handled.
        if (processor == null)
            return false;

        // This must give the same answer as in createProcessor, because the casts below assume the
        // processor is a CachedRecordProcessor; changing schema between the two calls would break
        // that.
        if (SchemaUtils.supportsCaching(schema)) {
            try {
                boolean handled = super.execute(request, response);

                ((CachedRecordProcessor) processor).validate();
                if (((CachedRecordProcessor) processor).getError() != null)
                    lastError = ((CachedRecordProcessor) processor).getError();

                return handled;
            } catch (Exception exception) {
                // Any exception, including one from validate, is recorded and reported as not
                // handled.
                lastError = exception;

                return false;
            }
        }

        // Direct processors get no extra validation, and any exception from the base call passes
        // through.
        return super.execute(request, response);
    }

    @Override
    protected Object getColumnRestriction(EntityContext context, ColumnInfo column, String propertyId) throws ApiException {
        // Checks run top to bottom and the first table and property match wins; the table comes
        // from column while the property comes from propertyId. Most pairs get Ultimate with -1.
        if (StringUtils.isEqual(column.getTableName(), "Campaigns") &&
                (StringUtils.isEqual(propertyId, "Channel") || StringUtils.isEqual(propertyId, "Id")))
            return new AccessLevel(AccessLevel.Mode.Ultimate, -1);

        if (StringUtils.isEqual(column.getTableName(), "CampaignMessages") &&
                (StringUtils.isEqual(propertyId, "CampaignId") || StringUtils.isEqual(propertyId, "Id")))
            return new AccessLevel(AccessLevel.Mode.Ultimate, -1);

        if (StringUtils.isEqual(column.getTableName(), "CatalogCategoryItems") &&
                (StringUtils.isEqual(propertyId, "CategoryId") || StringUtils.isEqual(propertyId, "Id")))
            return new AccessLevel(AccessLevel.Mode.Ultimate, -1);

        if (StringUtils.isEqual(column.getTableName(), "CatalogItemVariants") &&
                (StringUtils.isEqual(propertyId, "ItemId") || StringUtils.isEqual(propertyId, "Id")))
            return new AccessLevel(AccessLevel.Mode.Ultimate, -1);

        // Unlike its neighbours, FlowActionMessages lists only FlowActionId, not Id.
        if (StringUtils.isEqual(column.getTableName(), "FlowActionMessages") &&
                (StringUtils.isEqual(propertyId, "FlowActionId")))
            return new AccessLevel(AccessLevel.Mode.Ultimate, -1);

        if (StringUtils.isEqual(column.getTableName(), "FlowActions") &&
                (StringUtils.isEqual(propertyId, "FlowId") || StringUtils.isEqual(propertyId, "Id")))
            return new AccessLevel(AccessLevel.Mode.Ultimate, -1);

        if (StringUtils.isEqual(column.getTableName(), "FormVersions") &&
                (StringUtils.isEqual(propertyId, "FormId") || StringUtils.isEqual(propertyId, "Id")))
            return new AccessLevel(AccessLevel.Mode.Ultimate, -1);

        if (StringUtils.isEqual(column.getTableName(), "MetricProperties") &&
                (StringUtils.isEqual(propertyId, "MetricId") || StringUtils.isEqual(propertyId, "Id")))
            return new AccessLevel(AccessLevel.Mode.Ultimate, -1);

        if (StringUtils.isEqual(column.getTableName(), "CampaignTags") &&
                (StringUtils.isEqual(propertyId, "CampaignId")))
            return new AccessLevel(AccessLevel.Mode.Ultimate, -1);

        if (StringUtils.isEqual(column.getTableName(), "TagGroupTags") &&
                (StringUtils.isEqual(propertyId, "TagGroupId")))
            return new AccessLevel(AccessLevel.Mode.Ultimate, -1);

        if (StringUtils.isEqual(column.getTableName(), "ProfilePushTokens") &&
                (StringUtils.isEqual(propertyId, "ProfileId")))
            return new AccessLevel(AccessLevel.Mode.Ultimate, -1);

        if (StringUtils.isEqual(column.getTableName(), "CouponCodes") &&
                (StringUtils.isEqual(propertyId, "Id")))
            return new AccessLevel(AccessLevel.Mode.Ultimate, -1);

        if (StringUtils.isEqual(column.getTableName(), "ProfileCouponCodes") &&
                (StringUtils.isEqual(propertyId, "Id")))
            return new AccessLevel(AccessLevel.Mode.Ultimate, -1);

        if (StringUtils.isEqual(column.getTableName(), "Coupons") &&
                (StringUtils.isEqual(propertyId, "Id")))
            return new AccessLevel(AccessLevel.Mode.Ultimate, -1);

        if (StringUtils.isEqual(column.getTableName(), "Events") &&
                (StringUtils.isEqual(propertyId, "Id")))
            return new AccessLevel(AccessLevel.Mode.Ultimate, -1);

        if (StringUtils.isEqual(column.getTableName(), "SegmentTags") &&
                (StringUtils.isEqual(propertyId, "SegmentId")))
            return new AccessLevel(AccessLevel.Mode.Ultimate, -1);

        if (StringUtils.isEqual(column.getTableName(), "ListTags") &&
                (StringUtils.isEqual(propertyId, "ListId")))
            return new AccessLevel(AccessLevel.Mode.Ultimate, -1);

        // Only these two pairs get RestrictedIn with 50. For instance, table ProfileCouponCodes
        // with propertyId ProfileId fails the earlier ProfileCouponCodes test, which wants Id, and
        // returns here.
        if (StringUtils.isEqual(column.getTableName(), "ProfileCouponCodes") &&
                StringUtils.isEqual(propertyId, "ProfileId"))
            return new AccessLevel(AccessLevel.Mode.RestrictedIn, 50);

        if (StringUtils.isEqual(column.getTableName(), "CouponCodes") &&
                StringUtils.isEqual(propertyId, "CouponId"))
            return new AccessLevel(AccessLevel.Mode.RestrictedIn, 50);

        // Any other column, including one from an unlisted table, gets null.
        return null;
    }
}
