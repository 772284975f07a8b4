/*
 * Holds schema metadata for each connection in two static maps that are filled once when the class
 * loads, both keyed by the upper-cased connection name. tableDefinitions maps a name to a list of
 * row arrays, and cacheByName maps a name to a key/value metadata map. Callers get an instance
 * from getCache or getDefault. These upper-case the name and, when the name is registered, point
 * the new instance's fields at the shared static map and list rather than copying them. An
 * unregistered name yields an instance with its own empty map and list. lookup, hasKey and getKeys
 * then read that map with upper-cased keys, and getTables hands back the row list itself.
 */
package IxriBex;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

/**
 * Provides static lookup of schema-related metadata.
 * 
 */
public class SchemaRegistry {
  /**
   * Maps each upper-cased connection name to its metadata map. hasCache and getCache decide
   * whether a name is known from this map alone, so a name that has rows in tableDefinitions but
   * no entry here is treated as unknown. The inner maps are handed to instances by reference, and
   * as Hashtables they reject null keys and null values.
   */
  private static Hashtable<String, Hashtable<String, String>> cacheByName = new Hashtable<String, Hashtable<String, String>>();
  /**
   * Maps each upper-cased connection name to its list of rows. In each String array, element 0 is
   * TABLE or VIEW and the remaining elements alternate attribute name and value. getCache reads
   * this map only after cacheByName has confirmed the name.
   */
  private static Hashtable<String, java.util.List<String[]>> tableDefinitions = new Hashtable<String, java.util.List<String[]>>();
  static { initialize();
    // Runs after the field initializers above, so both maps already exist when initialize fills
    // tableDefinitions. Moving this block above the field declarations would reach null maps
    // during class loading. Each name gets a fresh, empty metadata map under an upper-case key,
    // which is the same form getCache produces from any casing of the name.
    cacheByName.put("KLAVIYO", new Hashtable<>()); cacheByName.put("KLAVIYO20250415", new Hashtable<>());
    // These three names are exactly the keys initialize puts into tableDefinitions, so getCache
    // finds a row list for every name hasCache accepts. A name registered here but missing from
    // tableDefinitions would leave an instance's tables set to null.
    cacheByName.put("KLAVIYO20260115", new Hashtable<>()); }

  /**
   * Starts as an empty map owned by this instance. getCache replaces it with the shared static map
   * when the name is registered, so this initial map survives only for unknown names.
   */
  private Hashtable<String, String> metadata = new Hashtable<String, String>();
  /**
   * Like metadata, this starts empty and is swapped for the shared static list on a registered
   * name. Only instances for unknown names keep their own private list.
   */
  private java.util.List<String[]> tables = new java.util.ArrayList<String[]>();

  /**
   * Private constructor; instances are obtained through the static factory methods.
   */
  private SchemaRegistry() {
  }

  /**
   * Returns the value associated with the given key from schema metadata.
   *
   * @param key the metadata key to look up
   * @return the metadata value, or null if not found
   */
  public String lookup(String key) {
    // Stays null unless a non-empty key is found, so null, empty and unknown keys all produce the
    // same result.
    String result = null;
    // The null test comes first because Hashtable.containsKey throws NullPointerException on a
    // null key. The length test keeps the empty string from probing the map at all.
    if (key != null && key.length() > 0) {
      // Matching is done in upper case, so entries must be stored upper-cased to be found. For
      // example, a key of "Name" or "name" probes the map for "NAME".
      String fullKey = key.toUpperCase();
      // containsKey followed by get makes two probes. Because a Hashtable holds no null values,
      // get alone would return the same value or null.
      if (this.metadata.containsKey(fullKey)) {
        result = metadata.get(fullKey);
      }
    }
    return result;
  }

  /**
   * Returns the list of table definitions from the schema.
   *
   * @return the list of table definitions
   */
  public java.util.List<String[]> getTables() {
    // Returns the list itself, not a copy. For a registered name this is the static list shared by
    // every instance for that name, so adding or removing rows through it changes what later
    // getCache calls see. Rows come back in insertion order, since nothing here sorts them.
    return this.tables;
  }

  /**
   * Checks whether the given key exists in schema metadata.
   *
   * @param key the metadata key to check
   * @return true if the key exists, false otherwise
   */
  public boolean hasKey(String key) {
    // Because lookup upper-cases the key and a Hashtable stores no null values, this is true
    // exactly when the upper-cased, non-empty key is present. Null and empty keys give false
    // instead of an exception.
    return lookup(key) != null;
  }

  /**
   * Returns all keys in the schema metadata.
   *
   * @return array of metadata keys
   */
  public String[] getKeys() {
    // Keys arrive in Hashtable enumeration order, which is neither sorted nor insertion order.
    // Callers needing a stable order must sort the returned array.
    Enumeration<String> enu = metadata.keys();
    // The array is sized from size() before enumerating, so the map must not change during the
    // loop or the index would run past the end. An empty map yields a zero-length array, never
    // null.
    String[] arr = new String[metadata.size()];
    int i = 0;
    // Fills the array from index 0 upward, so after the loop i equals the array length for an
    // unchanged map.
    while (enu.hasMoreElements()) {
      arr[i++] = enu.nextElement();
    }
    return arr;
  }

  /**
   * Gets the schema registry for the "Klaviyo" connection.
   *
   * @return the default SchemaRegistry
   * @throws QueryException if an error occurs
   */

  public static SchemaRegistry getDefault() throws QueryException {
    // Delegates with the default connection name. getCache upper-cases it to the first key
    // registered in the static block, and the result carries an empty row list because that
    // release defines no rows.
    return SchemaRegistry.getCache("Klaviyo");
  }

  /**
   * Checks whether cached schema metadata exists for the given connection name.
   *
   * @param name the connection name
   * @return true if a cache exists for the connection, false otherwise
   */
  public static boolean hasCache(String name) {
    // String.toUpperCase() throws NullPointerException for a null name and uses the default
    // locale. hasCache and getCache normalize names the same way, so they always agree on a given
    // name.
    String normalizedName = name.toUpperCase();
    // Only cacheByName is consulted, so the answer reflects the names registered in the static
    // block, regardless of what tableDefinitions holds.
    return SchemaRegistry.cacheByName.containsKey(normalizedName);
  }

  /**
   * Gets the schema registry for the given connection name.
   * <p>
   * Returns an empty <code>SchemaRegistry</code> if no metadata is cached for the connection.
   *
   * @param name the connection name
   * @return the SchemaRegistry for the specified connection
   * @throws QueryException if an error occurs
   */
  public static SchemaRegistry getCache(String name) throws QueryException {
    // Normalizes exactly as hasCache does, so any casing of a registered name selects the same
    // entry.
    String normalizedName = name.toUpperCase();
    // Builds a new instance on every call. Instances for the same registered name are distinct
    // objects that share one metadata map and one row list.
    SchemaRegistry rd = new SchemaRegistry();
    // An unknown name skips both assignments and returns the instance with its own empty map and
    // list, rather than null or an exception. The declared QueryException is never thrown by this
    // body.
    if (SchemaRegistry.cacheByName.containsKey(normalizedName)) {
      rd.metadata = SchemaRegistry.cacheByName.get(normalizedName);
      // Reads tableDefinitions under the same normalized key. If the name had no row list there,
      // tables would become null here and getTables would return null.
      rd.tables = SchemaRegistry.tableDefinitions.get(normalizedName);
    }
    return rd;
  }

  /**
   * Populates the static table definitions for each known release.
   */
  private static void initialize() {
    // The base release's list is put into the map before it is filled. The order does not matter,
    // because the map holds a reference to the same list, so rows added afterwards are visible
    // through it.
    List<String[]> klaviyoTables = new ArrayList<>();
    // Upper-casing the literal produces the same key that the static block registers and that
    // getDefault's name normalizes to.
    SchemaRegistry.tableDefinitions.put("Klaviyo".toUpperCase(), klaviyoTables);
    // Adds nothing, so this release's list stays empty and getTables returns an empty list for it.
    populateKlaviyo(klaviyoTables);

    // The second release fills its list before registering it, the reverse of the base release's
    // order, with the same outcome.
    List<String[]> klaviyo20250415Tables = new ArrayList<>();
    populateRelease20250415(klaviyo20250415Tables);
    SchemaRegistry.tableDefinitions.put("KLAVIYO20250415", klaviyo20250415Tables);

    // The third release's rows come from addTableDefinitions. That method repeats the second
    // release's 45 rows in the same order and adds a MappedMetrics row after ListTags, giving 46
    // rows.
    List<String[]> klaviyoTables20260115 = new ArrayList<>();
    addTableDefinitions(klaviyoTables20260115);
    // Registered under the third upper-case key that the static block also adds to cacheByName.
    SchemaRegistry.tableDefinitions.put("KLAVIYO20260115", klaviyoTables20260115);
  }

  /**
   * Populates table definitions for the base Klaviyo release.
   *
   * @param tbls the list to populate with table definitions
   */
  private static void populateKlaviyo(List<String[]> tbls) {
    // Intentionally empty: no table definitions are added for the base release.
  }

  /**
   * Populates table definitions for the 2025-04-15 release.
   *
   * @param tbls the list to populate with table definitions
   */
  private static void populateRelease20250415(List<String[]> tbls) {
    // populate table elements
    tbls.add(new String[] {
      "VIEW", "title", "Accounts", "other:tableinternalname", "Accounts",
      "description", "Returns account information (such as Id, name, and organization information) for the current private API key.",
      "other:fieldtype", "account", "other:parametervalidationtype", "length",
      "other:isInsertable", "false", "other:isUpdateable", "false", "other:isDeletable", "false"
    });
    // A TABLE whose only true write flag is other:isUpdateable. With 7 pairs the array has 15
    // elements (1 + 2 × 7). Title and other:tableinternalname carry the same value here and in
    // every other row.
    tbls.add(new String[] {
      "TABLE", "title", "CampaignMessages", "other:tableinternalname", "CampaignMessages",
      "description", "Returns all message records associated with a campaign, including message content, type, and delivery details.",
      "other:fieldtype", "campaign-message",
      "other:isInsertable", "false", "other:isUpdateable", "true", "other:isDeletable", "false"
    });
    // All three write flags are true. As in every row, description comes third, so its name sits
    // at index 5 and its text at index 6.
    tbls.add(new String[] {
      "TABLE", "title", "Campaigns", "other:tableinternalname", "Campaigns",
      "description", "Returns all campaigns in the account. Use filters to narrow results by campaign Id, status, or type.",
      "other:fieldtype", "campaign",
      "other:isInsertable", "true", "other:isUpdateable", "true", "other:isDeletable", "true"
    });
    // Carries other:isreport instead of other:fieldtype, as do FlowStats, FormStats and
    // SegmentStats. Every VIEW row in this list sets all three write flags to "false".
    tbls.add(new String[] {
      "VIEW", "title", "CampaignStats", "other:tableinternalname", "CampaignStats",
      "description", "Provides performance metrics for campaigns, including data on opens, clicks, and delivery rates.",
      "other:isreport", "true",
      "other:isInsertable", "false", "other:isUpdateable", "false", "other:isDeletable", "false"
    });
    // Shares the other:fieldtype value tag with ListTags, SegmentTags, TagGroupTags and Tags, so
    // the field-type value alone does not single out a row; the title does.
    tbls.add(new String[] {
      "VIEW", "title", "CampaignTags", "other:tableinternalname", "CampaignTags",
      "description", "Returns all tags linked to a specific campaign, enabling categorization and management of campaigns by tag.",
      "other:fieldtype", "tag",
      "other:isInsertable", "false", "other:isUpdateable", "false", "other:isDeletable", "false"
    });
    // The first row with other:parametervalidationtype. The values used across this list are
    // length, composite and regex.
    tbls.add(new String[] {
      "TABLE", "title", "CatalogCategories", "other:tableinternalname", "CatalogCategories",
      "description", "Lists all product categories configured in the account catalog, including category names, Ids, and metadata.",
      "other:fieldtype", "catalog-category", "other:parametervalidationtype", "composite",
      "other:isInsertable", "true", "other:isUpdateable", "true", "other:isDeletable", "true"
    });
    // The only row with other:hasarraypostbody. Its 10 pairs make it the longest array in the list
    // at 21 elements.
    tbls.add(new String[] {
      "TABLE", "title", "CatalogCategoryItems", "other:tableinternalname", "CatalogCategoryItems",
      "description", "Returns all catalog items that belong to a specific category, identified by category Id.",
      "other:fieldtype", "catalog-item", "other:isinternal", "true", "other:hasarraypostbody", "true", "other:parametervalidationtype", "composite",
      "other:isInsertable", "true", "other:isUpdateable", "false", "other:isDeletable", "false"
    });
    // Here other:isinternal precedes other:fieldtype, the reverse of CatalogCategoryItems. A
    // reader must therefore locate attributes by name, not by a fixed index.
    tbls.add(new String[] {
      "TABLE", "title", "CatalogItems", "other:tableinternalname", "CatalogItems",
      "description", "Returns all catalog items in the account, including product details, pricing, and availability information.",
      "other:isinternal", "true", "other:fieldtype", "catalog-item", "other:parametervalidationtype", "composite",
      "other:isInsertable", "true", "other:isUpdateable", "true", "other:isDeletable", "true"
    });
    // Shares catalog-variant with the CatalogVariants VIEW below. Both carry other:isinternal true
    // and composite validation.
    tbls.add(new String[] {
      "TABLE", "title", "CatalogItemVariants", "other:tableinternalname", "CatalogItemVariants",
      "description", "Lists all item variants for a given catalog item, including variant attributes such as color or size.",
      "other:fieldtype", "catalog-variant", "other:isinternal", "true", "other:parametervalidationtype", "composite",
      "other:isInsertable", "true", "other:isUpdateable", "true", "other:isDeletable", "true"
    });
    // A VIEW that still carries other:isinternal and other:parametervalidationtype, so these pairs
    // do not depend on the kind in element 0.
    tbls.add(new String[] {
      "VIEW", "title", "CatalogVariants", "other:tableinternalname", "CatalogVariants",
      "description", "Returns all product variants by item Id or SKU across the catalog.",
      "other:isinternal", "true", "other:fieldtype", "catalog-variant", "other:parametervalidationtype", "composite",
      "other:isInsertable", "false", "other:isUpdateable", "false", "other:isDeletable", "false"
    });
    // The only row whose other:parametervalidationtype is regex.
    tbls.add(new String[] {
      "TABLE", "title", "CouponCodes", "other:tableinternalname", "CouponCodes",
      "description", "Manages coupon codes for promotions. Supports querying, creating, and updating coupon code records linked to a coupon.",
      "other:fieldtype", "coupon-code", "other:parametervalidationtype", "regex",
      "other:isInsertable", "true", "other:isUpdateable", "true", "other:isDeletable", "true"
    });
    // Uses only the seven pairs every non-report row has, with no optional attributes, giving a
    // 15-element array.
    tbls.add(new String[] {
      "TABLE", "title", "Coupons", "other:tableinternalname", "Coupons",
      "description", "Returns all coupon definitions in the account.", "other:fieldtype", "coupon",
      "other:isInsertable", "true", "other:isUpdateable", "true", "other:isDeletable", "true"
    });
    // A fully writable TABLE with the same minimal pair set as Coupons.
    tbls.add(new String[] {
      "TABLE", "title", "CustomMetrics", "other:tableinternalname", "CustomMetrics",
      "description", "Returns all custom metrics created in the account.", "other:fieldtype", "custom-metric",
      "other:isInsertable", "true", "other:isUpdateable", "true", "other:isDeletable", "true"
    });
    // Combines other:isinternal with length validation on a VIEW. Its 9 pairs give a 19-element
    // array.
    tbls.add(new String[] {
      "VIEW", "title", "Events", "other:tableinternalname", "Events",
      "description", "Lists all event data recorded in the account, such as customer activities and engagement actions.",
      "other:isinternal", "true",
      "other:fieldtype", "event", "other:parametervalidationtype", "length",
      "other:isInsertable", "false", "other:isUpdateable", "false", "other:isDeletable", "false"
    });
    // Uses length validation without other:isinternal. An attribute a row lacks is simply absent;
    // no row carries a placeholder value for it.
    tbls.add(new String[] {
      "VIEW", "title", "FlowActionMessages", "other:tableinternalname", "FlowActionMessages",
      "description", "Returns all messages configured under a specific flow action, including email or SMS content used in automation flows.",
      "other:fieldtype", "flow-message", "other:parametervalidationtype", "length",
      "other:isInsertable", "false", "other:isUpdateable", "false", "other:isDeletable", "false"
    });
    // A VIEW with the minimal pair set, so its array has 15 elements.
    tbls.add(new String[] {
      "VIEW", "title", "FlowActions", "other:tableinternalname", "FlowActions",
      "description", "Returns all flow actions associated with a given flow, including trigger details and action types.",
      "other:fieldtype", "flow-action",
      "other:isInsertable", "false", "other:isUpdateable", "false", "other:isDeletable", "false"
    });
    // A TABLE whose only true flag is other:isDeletable, the same pattern as Forms, PushTokens and
    // Segments.
    tbls.add(new String[] {
      "TABLE", "title", "Flows", "other:tableinternalname", "Flows",
      "description", "Lists all flows in the account, including automation workflows for messages and actions. Supports retrieving and deleting flow records.",
      "other:fieldtype", "flow", "other:parametervalidationtype", "length",
      "other:isInsertable", "false", "other:isUpdateable", "false", "other:isDeletable", "true"
    });
    // The second report row. Like CampaignStats, it has no other:fieldtype pair.
    tbls.add(new String[] {
      "VIEW", "title", "FlowStats", "other:tableinternalname", "FlowStats",
      "description", "Provides flow analytics, including aggregated or time-series data for flow performance metrics based on the chosen granularity.",
      "other:isreport", "true",
      "other:isInsertable", "false", "other:isUpdateable", "false", "other:isDeletable", "false"
    });
    // Deletable only, so of the three flags just the last value is "true".
    tbls.add(new String[] {
      "TABLE", "title", "Forms", "other:tableinternalname", "Forms",
      "description", "Returns all sign-up and pop-up forms in the account.",
      "other:fieldtype", "form",
      "other:isInsertable", "false", "other:isUpdateable", "false", "other:isDeletable", "true"
    });
    // The third report row, which carries the same pair layout as FlowStats.
    tbls.add(new String[] {
      "VIEW", "title", "FormStats", "other:tableinternalname", "FormStats",
      "description", "Provides analytics for forms, including submission and conversion metrics, aggregated by the specified granularity.",
      "other:isreport", "true",
      "other:isInsertable", "false", "other:isUpdateable", "false", "other:isDeletable", "false"
    });
    // A VIEW with the minimal pair set, using form-version, which is distinct from the form value
    // of the Forms TABLE.
    tbls.add(new String[] {
      "VIEW", "title", "FormVersions", "other:tableinternalname", "FormVersions",
      "description", "Returns all versions of a given form, allowing tracking of design or configuration changes over time.",
      "other:fieldtype", "form-version",
      "other:isInsertable", "false", "other:isUpdateable", "false", "other:isDeletable", "false"
    });
    // Only other:isUpdateable is true, the same flag pattern as CampaignMessages.
    tbls.add(new String[] {
      "TABLE", "title", "Images", "other:tableinternalname", "Images",
      "description", "Returns all uploaded images in the account, including metadata such as URLs, file size, and upload timestamps.",
      "other:fieldtype", "image",
      "other:isInsertable", "false", "other:isUpdateable", "true", "other:isDeletable", "false"
    });
    // A fully writable TABLE whose other:fieldtype is list.
    tbls.add(new String[] {
      "TABLE", "title", "Lists", "other:tableinternalname", "Lists",
      "description", "Lists all subscriber lists in the account, including list names, Ids, and subscription settings.",
      "other:fieldtype", "list",
      "other:isInsertable", "true", "other:isUpdateable", "true", "other:isDeletable", "true"
    });
    // Sits at index 23. In the third release MappedMetrics follows this row, so every later row's
    // index there is one higher than here.
    tbls.add(new String[] {
      "VIEW", "title", "ListTags", "other:tableinternalname", "ListTags",
      "description", "Returns all tags linked to a specific list, enabling organization and segmentation of subscriber lists by tag.",
      "other:fieldtype", "tag",
      "other:isInsertable", "false", "other:isUpdateable", "false", "other:isDeletable", "false"
    });
    // At index 24 in this list and index 25 in the third release, because of the extra
    // MappedMetrics row.
    tbls.add(new String[] {
      "VIEW", "title", "MetricProperties", "other:tableinternalname", "MetricProperties",
      "description", "Lists all available properties for a given metric Id, providing insight into the fields and dimensions used in metric tracking.",
      "other:fieldtype", "metric-property",
      "other:isInsertable", "false", "other:isUpdateable", "false", "other:isDeletable", "false"
    });
    // A read-only VIEW using metric, which differs from the custom-metric value of the
    // CustomMetrics TABLE.
    tbls.add(new String[] {
      "VIEW", "title", "Metrics", "other:tableinternalname", "Metrics",
      "description", "Returns all metrics configured in the account.",
      "other:fieldtype", "metric",
      "other:isInsertable", "false", "other:isUpdateable", "false", "other:isDeletable", "false"
    });
    // Shares coupon-code with the CouponCodes TABLE, but as a VIEW it has all write flags false.
    tbls.add(new String[] {
      "VIEW", "title", "ProfileCouponCodes", "other:tableinternalname", "ProfileCouponCodes",
      "description", "Manages coupon codes linked to customer profiles. Supports querying, creating, and updating profile-level coupon associations.",
      "other:fieldtype", "coupon-code",
      "other:isInsertable", "false", "other:isUpdateable", "false", "other:isDeletable", "false"
    });
    // Shares push-token with the PushTokens TABLE and, as a VIEW, is read-only.
    tbls.add(new String[] {
      "VIEW", "title", "ProfilePushTokens", "other:tableinternalname", "ProfilePushTokens",
      "description", "Returns all mobile push tokens registered for a given profile, enabling notification targeting by user device.",
      "other:fieldtype", "push-token",
      "other:isInsertable", "false", "other:isUpdateable", "false", "other:isDeletable", "false"
    });
    // One of three rows whose other:fieldtype is profile, together with Profiles and
    // ProfilesSubscriptions.
    tbls.add(new String[] {
      "VIEW", "title", "ProfilesAnalytics", "other:tableinternalname", "ProfilesAnalytics",
      "description", "Provides aggregated analytics data for customer profiles, including engagement and purchase activity.",
      "other:fieldtype", "profile",
      "other:isInsertable", "false", "other:isUpdateable", "false", "other:isDeletable", "false"
    });
    // Insertable and updatable but not deletable. It is the only TABLE among the three profile
    // rows and carries other:isinternal.
    tbls.add(new String[] {
      "TABLE", "title", "Profiles", "other:tableinternalname", "Profiles",
      "description", "Manages all customer profiles in the account.",
      "other:isinternal", "true",
      "other:fieldtype", "profile",
      "other:isInsertable", "true", "other:isUpdateable", "true", "other:isDeletable", "false"
    });
    // The third profile row, a VIEW with every flag false.
    tbls.add(new String[] {
      "VIEW", "title", "ProfilesSubscriptions", "other:tableinternalname", "ProfilesSubscriptions",
      "description", "Lists all subscription data for profiles, including consent status and channel-specific preferences.",
      "other:fieldtype", "profile",
      "other:isInsertable", "false", "other:isUpdateable", "false", "other:isDeletable", "false"
    });
    // Deletable only. Its field-type value matches ProfilePushTokens.
    tbls.add(new String[] {
      "TABLE", "title", "PushTokens", "other:tableinternalname", "PushTokens",
      "description", "Returns all push notification tokens associated with the account, used to target customer devices for campaigns.",
      "other:fieldtype", "push-token",
      "other:isInsertable", "false", "other:isUpdateable", "false", "other:isDeletable", "true"
    });
    // A read-only VIEW with the minimal seven pairs.
    tbls.add(new String[] {
      "VIEW", "title", "Reviews", "other:tableinternalname", "Reviews",
      "description", "Returns all product or content reviews collected in the account, including author and rating details.",
      "other:fieldtype", "review",
      "other:isInsertable", "false", "other:isUpdateable", "false", "other:isDeletable", "false"
    });
    // Shares segment with the Segments TABLE that follows it.
    tbls.add(new String[] {
      "VIEW", "title", "SegmentConditions", "other:tableinternalname", "SegmentConditions",
      "description", "Lists all conditions that define each segment, including filters and rules applied to segment membership.",
      "other:fieldtype", "segment",
      "other:isInsertable", "false", "other:isUpdateable", "false", "other:isDeletable", "false"
    });
    // Deletable only, and the one writable row among those using segment.
    tbls.add(new String[] {
      "TABLE", "title", "Segments", "other:tableinternalname", "Segments",
      "description", "Manages audience segments in the account.", "other:fieldtype", "segment",
      "other:isInsertable", "false", "other:isUpdateable", "false", "other:isDeletable", "true"
    });
    // The last of the four report rows in this list.
    tbls.add(new String[] {
      "VIEW", "title", "SegmentStats", "other:tableinternalname", "SegmentStats",
      "description", "Provides analytics data for segments, including member growth and engagement metrics over time.",
      "other:isreport", "true",
      "other:isInsertable", "false", "other:isUpdateable", "false", "other:isDeletable", "false"
    });
    // Another tag row, read-only like the other tag VIEWs.
    tbls.add(new String[] {
      "VIEW", "title", "SegmentTags", "other:tableinternalname", "SegmentTags",
      "description", "Returns all tags linked to a specific segment, supporting segment organization and categorization.",
      "other:fieldtype", "tag",
      "other:isInsertable", "false", "other:isUpdateable", "false", "other:isDeletable", "false"
    });
    // Uses tag-group rather than tag, and length validation. It is fully writable.
    tbls.add(new String[] {
      "TABLE", "title", "TagGroups", "other:tableinternalname", "TagGroups",
      "description", "Lists all tag groups in the account.", "other:fieldtype", "tag-group", "other:parametervalidationtype", "length",
      "other:isInsertable", "true", "other:isUpdateable", "true", "other:isDeletable", "true"
    });
    // A tag VIEW that lists tags per group, read-only.
    tbls.add(new String[] {
      "VIEW", "title", "TagGroupTags", "other:tableinternalname", "TagGroupTags",
      "description", "Returns all tags within a specified tag group, allowing inspection of group composition and relationships.",
      "other:fieldtype", "tag",
      "other:isInsertable", "false", "other:isUpdateable", "false", "other:isDeletable", "false"
    });
    // The only TABLE among the five rows using tag, and the only writable one.
    tbls.add(new String[] {
      "TABLE", "title", "Tags", "other:tableinternalname", "Tags",
      "description", "Lists all tags in the account.", "other:fieldtype", "tag", "other:parametervalidationtype", "length",
      "other:isInsertable", "true", "other:isUpdateable", "true", "other:isDeletable", "true"
    });
    // A fully writable TABLE with length validation, like TagGroups and Tags.
    tbls.add(new String[] {
      "TABLE", "title", "Templates", "other:tableinternalname", "Templates",
      "description", "Returns all message templates in the account, including email and SMS templates available for reuse.",
      "other:fieldtype", "template", "other:parametervalidationtype", "length",
      "other:isInsertable", "true", "other:isUpdateable", "true", "other:isDeletable", "true"
    });
    // A read-only VIEW whose other:fieldtype is tracking-setting.
    tbls.add(new String[] {
      "VIEW", "title", "TrackingSettings", "other:tableinternalname", "TrackingSettings",
      "description", "Returns all Urchin Tracking Module (UTM) and tracking settings configured in the account for campaign attribution and analytics.",
      "other:fieldtype", "tracking-setting",
      "other:isInsertable", "false", "other:isUpdateable", "false", "other:isDeletable", "false"
    });
    // A read-only VIEW. Its description is the longest string value in this row.
    tbls.add(new String[] {
      "VIEW", "title", "UniversalContent", "other:tableinternalname", "UniversalContent",
      "description", "Returns all universal content blocks stored in the account. These reusable blocks can be inserted into multiple email templates to maintain consistent branding.",
      "other:fieldtype", "template-universal-content",
      "other:isInsertable", "false", "other:isUpdateable", "false", "other:isDeletable", "false"
    });
    // A fully writable TABLE with the minimal pair set.
    tbls.add(new String[] {
      "TABLE", "title", "WebFeeds", "other:tableinternalname", "WebFeeds",
      "description", "Manages web feeds for product or content data synchronization.",
      "other:fieldtype", "web-feed",
      "other:isInsertable", "true", "other:isUpdateable", "true", "other:isDeletable", "true"
    });
    // The 45th and last row, at index 44. getTables returns rows in this insertion order.
    tbls.add(new String[] {
      "TABLE", "title", "Webhooks", "other:tableinternalname", "Webhooks",
      "description", "Lists all webhooks configured in the account.",
      "other:fieldtype", "webhook",
      "other:isInsertable", "true", "other:isUpdateable", "true", "other:isDeletable", "true"
    });
  }

	// Each entry is the object kind (TABLE or VIEW) followed by attribute name/value pairs.
	private static void addTableDefinitions(List<String[]> list) {
	    // Index 0 of 46, with the same 8 pairs as the second release's first row, giving 17
	    // elements (1 + 2 × 8).
	    list.add(new String[] {
	        "VIEW",
	        "title", "Accounts",
	        "other:tableinternalname", "Accounts",
	        "description", "Returns account information (such as Id, name, and organization information) for the current private API key.",
	        "other:fieldtype", "account",
	        "other:parametervalidationtype", "length",
	        "other:isInsertable", "false",
	        "other:isUpdateable", "false",
	        "other:isDeletable", "false"
	    });

	    // Index 1. Update is the only true flag, matching the second release.
	    list.add(new String[] {
	        "TABLE",
	        "title", "CampaignMessages",
	        "other:tableinternalname", "CampaignMessages",
	        "description", "Returns all message records associated with a campaign, including message content, type, and delivery details.",
	        "other:fieldtype", "campaign-message",
	        "other:isInsertable", "false",
	        "other:isUpdateable", "true",
	        "other:isDeletable", "false"
	    });
	    
	    // Index 2. A fully writable TABLE with a 15-element array.
	    list.add(new String[] {
	        "TABLE",
	        "title", "Campaigns",
	        "other:tableinternalname", "Campaigns",
	        "description", "Returns all campaigns in the account. Use filters to narrow results by campaign Id, status, or type.",
	        "other:fieldtype", "campaign",
	        "other:isInsertable", "true",
	        "other:isUpdateable", "true",
	        "other:isDeletable", "true"
	    });
	    
	    // Index 3, the first of four report rows, which have no other:fieldtype.
	    list.add(new String[] {
	        "VIEW",
	        "title", "CampaignStats",
	        "other:tableinternalname", "CampaignStats",
	        "description", "Provides performance metrics for campaigns, including data on opens, clicks, and delivery rates.",
	        "other:isreport", "true",
	        "other:isInsertable", "false",
	        "other:isUpdateable", "false",
	        "other:isDeletable", "false"
	    });
	    
	    // Index 4, the first of the five rows using tag.
	    list.add(new String[] {
	        "VIEW",
	        "title", "CampaignTags",
	        "other:tableinternalname", "CampaignTags",
	        "description", "Returns all tags linked to a specific campaign, enabling categorization and management of campaigns by tag.",
	        "other:fieldtype", "tag",
	        "other:isInsertable", "false",
	        "other:isUpdateable", "false",
	        "other:isDeletable", "false"
	    });
	    
	    // Index 5. Composite validation, with all flags true.
	    list.add(new String[] {
	        "TABLE",
	        "title", "CatalogCategories",
	        "other:tableinternalname", "CatalogCategories",
	        "description", "Lists all product categories configured in the account catalog, including category names, Ids, and metadata.",
	        "other:fieldtype", "catalog-category",
	        "other:parametervalidationtype", "composite",
	        "other:isInsertable", "true",
	        "other:isUpdateable", "true",
	        "other:isDeletable", "true"
	    });
	    
	    // Index 6. Still the only row with other:hasarraypostbody and, at 21 elements, the longest
	    // array.
	    list.add(new String[] {
	        "TABLE",
	        "title", "CatalogCategoryItems",
	        "other:tableinternalname", "CatalogCategoryItems",
	        "description", "Returns all catalog items that belong to a specific category, identified by category Id.",
	        "other:fieldtype", "catalog-item",
	        "other:isinternal", "true",
	        "other:hasarraypostbody", "true",
	        "other:parametervalidationtype", "composite",
	        "other:isInsertable", "true",
	        "other:isUpdateable", "false",
	        "other:isDeletable", "false"
	    });

	    // Index 7. other:isinternal again precedes other:fieldtype, as in the second release.
	    list.add(new String[] {
	        "TABLE",
	        "title", "CatalogItems",
	        "other:tableinternalname", "CatalogItems",
	        "description", "Returns all catalog items in the account, including product details, pricing, and availability information.",
	        "other:isinternal", "true",
	        "other:fieldtype", "catalog-item",
	        "other:parametervalidationtype", "composite",
	        "other:isInsertable", "true",
	        "other:isUpdateable", "true",
	        "other:isDeletable", "true"
	    });

	    // Index 8. Shares catalog-variant with the next row.
	    list.add(new String[] {
	        "TABLE",
	        "title", "CatalogItemVariants",
	        "other:tableinternalname", "CatalogItemVariants",
	        "description", "Lists all item variants for a given catalog item, including variant attributes such as color or size.",
	        "other:fieldtype", "catalog-variant",
	        "other:isinternal", "true",
	        "other:parametervalidationtype", "composite",
	        "other:isInsertable", "true",
	        "other:isUpdateable", "true",
	        "other:isDeletable", "true"
	    });

	    // Index 9. A VIEW carrying other:isinternal and composite validation.
	    list.add(new String[] {
	        "VIEW",
	        "title", "CatalogVariants",
	        "other:tableinternalname", "CatalogVariants",
	        "description", "Returns all product variants by item Id or SKU across the catalog.",
	        "other:isinternal", "true",
	        "other:fieldtype", "catalog-variant",
	        "other:parametervalidationtype", "composite",
	        "other:isInsertable", "false",
	        "other:isUpdateable", "false",
	        "other:isDeletable", "false"
	    });

	    // Index 10. The only regex validation row.
	    list.add(new String[] {
	        "TABLE",
	        "title", "CouponCodes",
	        "other:tableinternalname", "CouponCodes",
	        "description", "Manages coupon codes for promotions. Supports querying, creating, and updating coupon code records linked to a coupon.",
	        "other:fieldtype", "coupon-code",
	        "other:parametervalidationtype", "regex",
	        "other:isInsertable", "true",
	        "other:isUpdateable", "true",
	        "other:isDeletable", "true"
	    });

	    // Index 11. Minimal pairs, so 15 elements.
	    list.add(new String[] {
	        "TABLE",
	        "title", "Coupons",
	        "other:tableinternalname", "Coupons",
	        "description", "Returns all coupon definitions in the account.",
	        "other:fieldtype", "coupon",
	        "other:isInsertable", "true",
	        "other:isUpdateable", "true",
	        "other:isDeletable", "true"
	    });

	    // Index 12. Fully writable with minimal pairs.
	    list.add(new String[] {
	        "TABLE",
	        "title", "CustomMetrics",
	        "other:tableinternalname", "CustomMetrics",
	        "description", "Returns all custom metrics created in the account.",
	        "other:fieldtype", "custom-metric",
	        "other:isInsertable", "true",
	        "other:isUpdateable", "true",
	        "other:isDeletable", "true"
	    });

	    // Index 13. A 19-element VIEW with length validation and other:isinternal.
	    list.add(new String[] {
	        "VIEW",
	        "title", "Events",
	        "other:tableinternalname", "Events",
	        "description", "Lists all event data recorded in the account, such as customer activities and engagement actions.",
	        "other:isinternal", "true",
	        "other:fieldtype", "event",
	        "other:parametervalidationtype", "length",
	        "other:isInsertable", "false",
	        "other:isUpdateable", "false",
	        "other:isDeletable", "false"
	    });

	    // Index 14. Length validation without other:isinternal.
	    list.add(new String[] {
	        "VIEW",
	        "title", "FlowActionMessages",
	        "other:tableinternalname", "FlowActionMessages",
	        "description", "Returns all messages configured under a specific flow action, including email or SMS content used in automation flows.",
	        "other:fieldtype", "flow-message",
	        "other:parametervalidationtype", "length",
	        "other:isInsertable", "false",
	        "other:isUpdateable", "false",
	        "other:isDeletable", "false"
	    });

	    // Index 15. A read-only VIEW.
	    list.add(new String[] {
	        "VIEW",
	        "title", "FlowActions",
	        "other:tableinternalname", "FlowActions",
	        "description", "Returns all flow actions associated with a given flow, including trigger details and action types.",
	        "other:fieldtype", "flow-action",
	        "other:isInsertable", "false",
	        "other:isUpdateable", "false",
	        "other:isDeletable", "false"
	    });

	    // Index 16. Deletable only.
	    list.add(new String[] {
	        "TABLE",
	        "title", "Flows",
	        "other:tableinternalname", "Flows",
	        "description", "Lists all flows in the account, including automation workflows for messages and actions. Supports retrieving and deleting flow records.",
	        "other:fieldtype", "flow",
	        "other:parametervalidationtype", "length",
	        "other:isInsertable", "false",
	        "other:isUpdateable", "false",
	        "other:isDeletable", "true"
	    });

	    // Index 17, the second report row.
	    list.add(new String[] {
	        "VIEW",
	        "title", "FlowStats",
	        "other:tableinternalname", "FlowStats",
	        "description", "Provides flow analytics, including aggregated or time-series data for flow performance metrics based on the chosen granularity.",
	        "other:isreport", "true",
	        "other:isInsertable", "false",
	        "other:isUpdateable", "false",
	        "other:isDeletable", "false"
	    });

	    // Index 18. Deletable only.
	    list.add(new String[] {
	        "TABLE",
	        "title", "Forms",
	        "other:tableinternalname", "Forms",
	        "description", "Returns all sign-up and pop-up forms in the account.",
	        "other:fieldtype", "form",
	        "other:isInsertable", "false",
	        "other:isUpdateable", "false",
	        "other:isDeletable", "true"
	    });

	    // Index 19, the third report row.
	    list.add(new String[] {
	        "VIEW",
	        "title", "FormStats",
	        "other:tableinternalname", "FormStats",
	        "description", "Provides analytics for forms, including submission and conversion metrics, aggregated by the specified granularity.",
	        "other:isreport", "true",
	        "other:isInsertable", "false",
	        "other:isUpdateable", "false",
	        "other:isDeletable", "false"
	    });

	    // Index 20. A read-only VIEW.
	    list.add(new String[] {
	        "VIEW",
	        "title", "FormVersions",
	        "other:tableinternalname", "FormVersions",
	        "description", "Returns all versions of a given form, allowing tracking of design or configuration changes over time.",
	        "other:fieldtype", "form-version",
	        "other:isInsertable", "false",
	        "other:isUpdateable", "false",
	        "other:isDeletable", "false"
	    });

	    // Index 21. Update is the only true flag.
	    list.add(new String[] {
	        "TABLE",
	        "title", "Images",
	        "other:tableinternalname", "Images",
	        "description", "Returns all uploaded images in the account, including metadata such as URLs, file size, and upload timestamps.",
	        "other:fieldtype", "image",
	        "other:isInsertable", "false",
	        "other:isUpdateable", "true",
	        "other:isDeletable", "false"
	    });

	    // Index 22. Fully writable.
	    list.add(new String[] {
	        "TABLE",
	        "title", "Lists",
	        "other:tableinternalname", "Lists",
	        "description", "Lists all subscriber lists in the account, including list names, Ids, and subscription settings.",
	        "other:fieldtype", "list",
	        "other:isInsertable", "true",
	        "other:isUpdateable", "true",
	        "other:isDeletable", "true"
	    });

	    // Index 23, the last position this list shares with the second release before the two
	    // diverge.
	    list.add(new String[] {
	        "VIEW",
	        "title", "ListTags",
	        "other:tableinternalname", "ListTags",
	        "description", "Returns all tags linked to a specific list, enabling organization and segmentation of subscriber lists by tag.",
	        "other:fieldtype", "tag",
	        "other:isInsertable", "false",
	        "other:isUpdateable", "false",
	        "other:isDeletable", "false"
	    });

	    // Index 24, the row the second release lacks. It is updatable only, has the minimal 7
	    // pairs and 15 elements, and uses mapped-metric.
	    list.add(new String[] {
	        "TABLE",
	        "title", "MappedMetrics",
	        "other:tableinternalname", "MappedMetrics",
	        "description", "Returns all mapped metrics in the account. Mapped metrics define the relationship between mapping types (such as revenue, added_to_cart, ordered_product) and the underlying metric or custom metric used for tracking.",
	        "other:fieldtype", "mapped-metric",
	        "other:isInsertable", "false",
	        "other:isUpdateable", "true",
	        "other:isDeletable", "false"
	    });

	    // Index 25, one past its second-release position because of MappedMetrics above.
	    list.add(new String[] {
	        "VIEW",
	        "title", "MetricProperties",
	        "other:tableinternalname", "MetricProperties",
	        "description", "Lists all available properties for a given metric Id, providing insight into the fields and dimensions used in metric tracking.",
	        "other:fieldtype", "metric-property",
	        "other:isInsertable", "false",
	        "other:isUpdateable", "false",
	        "other:isDeletable", "false"
	    });

	    // Index 26. A read-only VIEW.
	    list.add(new String[] {
	        "VIEW",
	        "title", "Metrics",
	        "other:tableinternalname", "Metrics",
	        "description", "Returns all metrics configured in the account.",
	        "other:fieldtype", "metric",
	        "other:isInsertable", "false",
	        "other:isUpdateable", "false",
	        "other:isDeletable", "false"
	    });

	    // Index 27. Shares coupon-code with CouponCodes at index 10.
	    list.add(new String[] {
	        "VIEW",
	        "title", "ProfileCouponCodes",
	        "other:tableinternalname", "ProfileCouponCodes",
	        "description", "Manages coupon codes linked to customer profiles. Supports querying, creating, and updating profile-level coupon associations.",
	        "other:fieldtype", "coupon-code",
	        "other:isInsertable", "false",
	        "other:isUpdateable", "false",
	        "other:isDeletable", "false"
	    });

	    // Index 28. Shares push-token with PushTokens at index 32.
	    list.add(new String[] {
	        "VIEW",
	        "title", "ProfilePushTokens",
	        "other:tableinternalname", "ProfilePushTokens",
	        "description", "Returns all mobile push tokens registered for a given profile, enabling notification targeting by user device.",
	        "other:fieldtype", "push-token",
	        "other:isInsertable", "false",
	        "other:isUpdateable", "false",
	        "other:isDeletable", "false"
	    });

	    // Index 29, the first of three profile rows.
	    list.add(new String[] {
	        "VIEW",
	        "title", "ProfilesAnalytics",
	        "other:tableinternalname", "ProfilesAnalytics",
	        "description", "Provides aggregated analytics data for customer profiles, including engagement and purchase activity.",
	        "other:fieldtype", "profile",
	        "other:isInsertable", "false",
	        "other:isUpdateable", "false",
	        "other:isDeletable", "false"
	    });

	    // Index 30. The only profile TABLE, insertable and updatable.
	    list.add(new String[] {
	        "TABLE",
	        "title", "Profiles",
	        "other:tableinternalname", "Profiles",
	        "description", "Manages all customer profiles in the account.",
	        "other:isinternal", "true",
	        "other:fieldtype", "profile",
	        "other:isInsertable", "true",
	        "other:isUpdateable", "true",
	        "other:isDeletable", "false"
	    });

	    // Index 31. A read-only profile VIEW.
	    list.add(new String[] {
	        "VIEW",
	        "title", "ProfilesSubscriptions",
	        "other:tableinternalname", "ProfilesSubscriptions",
	        "description", "Lists all subscription data for profiles, including consent status and channel-specific preferences.",
	        "other:fieldtype", "profile",
	        "other:isInsertable", "false",
	        "other:isUpdateable", "false",
	        "other:isDeletable", "false"
	    });

	    // Index 32. Deletable only.
	    list.add(new String[] {
	        "TABLE",
	        "title", "PushTokens",
	        "other:tableinternalname", "PushTokens",
	        "description", "Returns all push notification tokens associated with the account, used to target customer devices for campaigns.",
	        "other:fieldtype", "push-token",
	        "other:isInsertable", "false",
	        "other:isUpdateable", "false",
	        "other:isDeletable", "true"
	    });

	    // Index 33. A read-only VIEW.
	    list.add(new String[] {
	        "VIEW",
	        "title", "Reviews",
	        "other:tableinternalname", "Reviews",
	        "description", "Returns all product or content reviews collected in the account, including author and rating details.",
	        "other:fieldtype", "review",
	        "other:isInsertable", "false",
	        "other:isUpdateable", "false",
	        "other:isDeletable", "false"
	    });

	    // Index 34. Shares segment with the next row.
	    list.add(new String[] {
	        "VIEW",
	        "title", "SegmentConditions",
	        "other:tableinternalname", "SegmentConditions",
	        "description", "Lists all conditions that define each segment, including filters and rules applied to segment membership.",
	        "other:fieldtype", "segment",
	        "other:isInsertable", "false",
	        "other:isUpdateable", "false",
	        "other:isDeletable", "false"
	    });

	    // Index 35. Deletable only.
	    list.add(new String[] {
	        "TABLE",
	        "title", "Segments",
	        "other:tableinternalname", "Segments",
	        "description", "Manages audience segments in the account.",
	        "other:fieldtype", "segment",
	        "other:isInsertable", "false",
	        "other:isUpdateable", "false",
	        "other:isDeletable", "true"
	    });

	    // Index 36, the last report row.
	    list.add(new String[] {
	        "VIEW",
	        "title", "SegmentStats",
	        "other:tableinternalname", "SegmentStats",
	        "description", "Provides analytics data for segments, including member growth and engagement metrics over time.",
	        "other:isreport", "true",
	        "other:isInsertable", "false",
	        "other:isUpdateable", "false",
	        "other:isDeletable", "false"
	    });

	    // Index 37. A read-only tag VIEW.
	    list.add(new String[] {
	        "VIEW",
	        "title", "SegmentTags",
	        "other:tableinternalname", "SegmentTags",
	        "description", "Returns all tags linked to a specific segment, supporting segment organization and categorization.",
	        "other:fieldtype", "tag",
	        "other:isInsertable", "false",
	        "other:isUpdateable", "false",
	        "other:isDeletable", "false"
	    });

	    // Index 38. Length validation, fully writable.
	    list.add(new String[] {
	        "TABLE",
	        "title", "TagGroups",
	        "other:tableinternalname", "TagGroups",
	        "description", "Lists all tag groups in the account.",
	        "other:fieldtype", "tag-group",
	        "other:parametervalidationtype", "length",
	        "other:isInsertable", "true",
	        "other:isUpdateable", "true",
	        "other:isDeletable", "true"
	    });

	    // Index 39. A read-only tag VIEW.
	    list.add(new String[] {
	        "VIEW",
	        "title", "TagGroupTags",
	        "other:tableinternalname", "TagGroupTags",
	        "description", "Returns all tags within a specified tag group, allowing inspection of group composition and relationships.",
	        "other:fieldtype", "tag",
	        "other:isInsertable", "false",
	        "other:isUpdateable", "false",
	        "other:isDeletable", "false"
	    });

	    // Index 40. The only writable tag row.
	    list.add(new String[] {
	        "TABLE",
	        "title", "Tags",
	        "other:tableinternalname", "Tags",
	        "description", "Lists all tags in the account.",
	        "other:fieldtype", "tag",
	        "other:parametervalidationtype", "length",
	        "other:isInsertable", "true",
	        "other:isUpdateable", "true",
	        "other:isDeletable", "true"
	    });

	    // Index 41. Length validation, fully writable.
	    list.add(new String[] {
	        "TABLE",
	        "title", "Templates",
	        "other:tableinternalname", "Templates",
	        "description", "Returns all message templates in the account, including email and SMS templates available for reuse.",
	        "other:fieldtype", "template",
	        "other:parametervalidationtype", "length",
	        "other:isInsertable", "true",
	        "other:isUpdateable", "true",
	        "other:isDeletable", "true"
	    });

	    // Index 42. A read-only VIEW.
	    list.add(new String[] {
	        "VIEW",
	        "title", "TrackingSettings",
	        "other:tableinternalname", "TrackingSettings",
	        "description", "Returns all Urchin Tracking Module (UTM) and tracking settings configured in the account for campaign attribution and analytics.",
	        "other:fieldtype", "tracking-setting",
	        "other:isInsertable", "false",
	        "other:isUpdateable", "false",
	        "other:isDeletable", "false"
	    });

	    // Index 43. A read-only VIEW.
	    list.add(new String[] {
	        "VIEW",
	        "title", "UniversalContent",
	        "other:tableinternalname", "UniversalContent",
	        "description", "Returns all universal content blocks stored in the account. These reusable blocks can be inserted into multiple email templates to maintain consistent branding.",
	        "other:fieldtype", "template-universal-content",
	        "other:isInsertable", "false",
	        "other:isUpdateable", "false",
	        "other:isDeletable", "false"
	    });

	    // Index 44. Fully writable.
	    list.add(new String[] {
	        "TABLE",
	        "title", "WebFeeds",
	        "other:tableinternalname", "WebFeeds",
	        "description", "Manages web feeds for product or content data synchronization.",
	        "other:fieldtype", "web-feed",
	        "other:isInsertable", "true",
	        "other:isUpdateable", "true",
	        "other:isDeletable", "true"
	    });

	    // Index 45, the 46th and last row. Here the row count is one more than in the second
	    // release.
	    list.add(new String[] {
	        "TABLE",
	        "title", "Webhooks",
	        "other:tableinternalname", "Webhooks",
	        "description", "Lists all webhooks configured in the account.",
	        "other:fieldtype", "webhook",
	        "other:isInsertable", "true",
	        "other:isUpdateable", "true",
	        "other:isDeletable", "true"
	    });
	}
}
