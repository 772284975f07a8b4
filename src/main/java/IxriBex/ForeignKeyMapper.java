package IxriBex;

import java.util.ArrayList;

/**
 * A class that defines relationships between various tables.
 * 
 */
public class ForeignKeyMapper extends AbstractForeignKeyMapper
{
    /**
     * Creates an instance of the ForeignKeyMapper class.
     * 
     * @param metadataSource Metadata source.
     * @param schemaSource Schema source.
     * 
     */
    public ForeignKeyMapper(MetadataSource metadataSource, SchemaSource schemaSource)
    {
        super(metadataSource, schemaSource);
        // Lenient mode is set on every instance of this mapper.
        this.lenient = true;
    }

    /**
     * Gets all the foreign keys of a particular table.
     * 
     * @param tableName Name of a table.
     * 
     * @return Array list of foreign keys.
     */
    @Override
    public ArrayList<AbstractForeignKeyMapper.ForeignKeyInfo> getForeignKeys(String tableName) throws QueryException
    {
        // A table with no rule gets an empty list, never null.
        ArrayList<AbstractForeignKeyMapper.ForeignKeyInfo> keys = new ArrayList<AbstractForeignKeyMapper.ForeignKeyInfo>();

        // Table names are matched ignoring case. Referenced column names are used exactly as
        // written, some as "Id" and some as "id". The checks are independent, and a given name can
        // match at most one rule because all the names differ.
        if (StringUtils.equalsIgnoreCase(tableName, "ProfileCouponCodes"))
        {
            // Map profile ID to the parent profile.
            keys.add(new AbstractForeignKeyMapper.ForeignKeyInfo("ProfileId", "Profiles", "Id"));
        }
        
        // This rule and the similar ones below add their key only when the current table has no
        // "id" column. The check reads this.table, not tableName.
        if (StringUtils.equalsIgnoreCase(tableName, "CouponCodes") && !this.table.hasColumn("id"))
        {
            // Map coupon ID to the parent coupon.
            keys.add(new AbstractForeignKeyMapper.ForeignKeyInfo("CouponId", "Coupons", "id"));
        }
        
        if (StringUtils.equalsIgnoreCase(tableName, "Campaigns") && !this.table.hasColumn("id"))
        {
            // Map campaign channel to an enum value.
            AbstractForeignKeyMapper.ForeignKeyInfo info = new AbstractForeignKeyMapper.ForeignKeyInfo("Channel", "");
            // Channel refers to no parent table; instead it is restricted to these listed values.
            info.allowedValues = new String[] { "email", "sms", "mobile_push" };
            keys.add(info);
        }
        
        if (StringUtils.equalsIgnoreCase(tableName, "CampaignMessages") && !this.table.hasColumn("id"))
        {
            // Map campaign messages to the parent campaign.
            keys.add(new AbstractForeignKeyMapper.ForeignKeyInfo("CampaignId", "Campaigns", "Id"));
        }
        
        // Rules without the id check always add their key for the named table.
        if (StringUtils.equalsIgnoreCase(tableName, "CatalogCategoryItems"))
        {
            // Map category ID to the parent category.
            keys.add(new AbstractForeignKeyMapper.ForeignKeyInfo("CategoryId", "CatalogCategories", "Id"));
        }
        
        if (StringUtils.equalsIgnoreCase(tableName, "CatalogItemVariants") && !this.table.hasColumn("id"))
        {
            // Map catalog item ID to the parent catalog item.
            keys.add(new AbstractForeignKeyMapper.ForeignKeyInfo("ItemId", "CatalogItems", "Id"));
        }

        if (StringUtils.equalsIgnoreCase(tableName, "FlowActionMessages"))
        {
            // Map flow action ID to the parent flow action.
            keys.add(new AbstractForeignKeyMapper.ForeignKeyInfo("FlowActionId", "FlowActions", "Id"));
        }
        
        if (StringUtils.equalsIgnoreCase(tableName, "FlowActions") && !this.table.hasColumn("id"))
        {
            // Map flow ID to the parent flow.
            keys.add(new AbstractForeignKeyMapper.ForeignKeyInfo("FlowId", "Flows", "Id"));
        }
        
        if (StringUtils.equalsIgnoreCase(tableName, "FormVersions") && !this.table.hasColumn("id"))
        {
            // Map form ID to the parent form.
            keys.add(new AbstractForeignKeyMapper.ForeignKeyInfo("FormId", "forms", "id"));
        }

        if (StringUtils.equalsIgnoreCase(tableName, "MetricProperties") && !this.table.hasColumn("id"))
        {
            // Map metric ID to the parent metric.
            keys.add(new AbstractForeignKeyMapper.ForeignKeyInfo("MetricId", "Metrics", "id"));
        }
        
        if (StringUtils.equalsIgnoreCase(tableName, "CampaignTags"))
        {
            // Map campaign ID to a valid campaign.
            keys.add(new AbstractForeignKeyMapper.ForeignKeyInfo("CampaignId", "Campaigns", "id"));
        }

        if (StringUtils.equalsIgnoreCase(tableName, "ProfilePushTokens"))
        {
            // Map profile ID to a valid profile.
            keys.add(new AbstractForeignKeyMapper.ForeignKeyInfo("ProfileId", "Profiles", "id"));
        }
        
        if (StringUtils.equalsIgnoreCase(tableName, "TagGroupTags"))
        {
            // Map tag group ID to a valid tag group.
            keys.add(new AbstractForeignKeyMapper.ForeignKeyInfo("TagGroupId", "TagGroups", "id"));
        }
        
        if (StringUtils.equalsIgnoreCase(tableName, "SegmentTags"))
        {
            // Map segment ID to a valid segment.
            keys.add(new AbstractForeignKeyMapper.ForeignKeyInfo("SegmentId", "Segments", "Id"));
        }
        
        if (StringUtils.equalsIgnoreCase(tableName, "ListTags"))
        {
            // Map list ID to a valid list.
            keys.add(new AbstractForeignKeyMapper.ForeignKeyInfo("ListId", "Lists", "Id"));
        }
        
        return keys;
    }
}
