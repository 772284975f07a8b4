/*
 * Holds a static lookup from a resource name and an Operation to the REST path templates used for
 * it, all relative paths under api/. initRoutes builds the whole table and must run before
 * getEndpoints, which reads the static field without a null check. getEndpoints folds any resource
 * name beginning with List_ or Segment_ onto one shared entry and otherwise looks the name up
 * exactly. Templates keep their {name} placeholders and, for some listings, a fixed query string,
 * both left as written for the caller to fill in or extend.
 */
package IxriBex;

import java.util.Hashtable;

public class EndpointRegistry {

	/**
	 * Outer key is the resource name, inner key the operation. A resource lists only the
	 * operations it supports, so an unsupported operation is simply absent from its inner table.
	 * The field is null until initRoutes runs.
	 */
	private static Hashtable<String,Hashtable<Operation,String[]>> routes;
	
	public static void initRoutes( ) {
		// A fresh table is assigned here, so a second call discards the earlier table rather than
		// adding to it.
		routes = new Hashtable< String, Hashtable< Operation, String[] > >( );
		Hashtable<Operation,String[]> subroute;
		
		// Each block creates a new inner table before filling it; reusing the one subroute
		// variable works only because every block starts with its own new Hashtable.
		subroute = new Hashtable<Operation,String[]>( );
		// Two SELECT templates, the full listing and one record by {id}. The order inside an array
		// is kept exactly as written, and other entries differ, so no fixed position rule holds
		// across resources.
		subroute.put(Operation.SELECT, new String[] { "api/accounts", "api/accounts/{id}" } );
		routes.put( "accounts", subroute ); 
		
		subroute = new Hashtable<Operation,String[]>( );
		// Here the single-record template comes first and the second is scoped to a parent
		// campaign through {campaignid}; there is no plain listing path.
		subroute.put(Operation.SELECT, new String[] { "api/campaign-messages/{id}", "api/campaigns/{campaignid}/campaign-messages" } );
		subroute.put(Operation.UPDATE, new String[] { "api/campaign-messages/{id}" } );
		routes.put( "campaignmessages", subroute ); 
		
		subroute = new Hashtable<Operation,String[]>( );
		subroute.put(Operation.SELECT, new String[] { "api/campaigns", "api/campaigns/{id}" } );
		// Full set of four operations: INSERT posts to the collection path while UPDATE and DELETE
		// address one record by {id}.
		subroute.put(Operation.INSERT, new String[] { "api/campaigns" } );
		subroute.put(Operation.UPDATE, new String[] { "api/campaigns/{id}" } );
		subroute.put(Operation.DELETE, new String[] { "api/campaigns/{id}" } );
		routes.put( "campaigns", subroute ); 
		
		subroute = new Hashtable<Operation,String[]>( );
		subroute.put(Operation.SELECT, new String[] { "api/catalog-categories" } );
		subroute.put(Operation.INSERT, new String[] { "api/catalog-categories" } );
		subroute.put(Operation.UPDATE, new String[] { "api/catalog-categories/{id}" } );
		subroute.put(Operation.DELETE, new String[] { "api/catalog-categories/{id}" } );
		routes.put( "catalogcategories", subroute ); 
		
		subroute = new Hashtable<Operation,String[]>( );
		subroute.put(Operation.SELECT, new String[] { "api/catalog-categories/{categoryid}/items" } );
		// INSERT targets the relationships/items sub-path of the category rather than the items
		// path that SELECT reads.
		subroute.put(Operation.INSERT, new String[] { "api/catalog-categories/{categoryid}/relationships/items" } );
		routes.put( "catalogcategoryitems", subroute ); 
		
		subroute = new Hashtable<Operation,String[]>( );
		subroute.put(Operation.SELECT, new String[] { "api/catalog-items" } );
		subroute.put(Operation.INSERT, new String[] { "api/catalog-items" } );
		subroute.put(Operation.UPDATE, new String[] { "api/catalog-items/{id}" } );
		subroute.put(Operation.DELETE, new String[] { "api/catalog-items/{id}" } );
		routes.put( "catalogitems", subroute ); 
		
		subroute = new Hashtable<Operation,String[]>( );
		// SELECT mixes a listing scoped to a parent item through {itemid} with a direct lookup of
		// one variant by {id}, while catalogvariants below reads the unscoped variants listing.
		subroute.put(Operation.SELECT, new String[] { "api/catalog-items/{itemid}/variants", "api/catalog-variants/{id}" } );
		subroute.put(Operation.INSERT, new String[] { "api/catalog-variants" } );
		subroute.put(Operation.UPDATE, new String[] { "api/catalog-variants/{id}" } );
		subroute.put(Operation.DELETE, new String[] { "api/catalog-variants/{id}" } );
		routes.put( "catalogitemvariants", subroute ); 
		
		subroute = new Hashtable<Operation,String[]>( );
		subroute.put(Operation.SELECT, new String[] { "api/catalog-variants" } );
		routes.put( "catalogvariants", subroute ); 
		
		subroute = new Hashtable<Operation,String[]>( );
		subroute.put(Operation.SELECT, new String[] { "api/coupon-codes", "api/coupon-codes/{id}" } );
		subroute.put(Operation.INSERT, new String[] { "api/coupon-codes" } );
		subroute.put(Operation.UPDATE, new String[] { "api/coupon-codes/{id}" } );
		subroute.put(Operation.DELETE, new String[] { "api/coupon-codes/{id}" } );
		routes.put( "couponcodes", subroute ); 
		
		subroute = new Hashtable<Operation,String[]>( );
		// Same SELECT template as couponcodes, kept under a separate name with no write
		// operations.
		subroute.put(Operation.SELECT, new String[] { "api/coupon-codes" } );
		routes.put( "profilecouponcodes", subroute ); 
		
		subroute = new Hashtable<Operation,String[]>( );
		subroute.put(Operation.SELECT, new String[] { "api/coupons", "api/coupons/{id}" } );
		subroute.put(Operation.INSERT, new String[] { "api/coupons" } );
		subroute.put(Operation.UPDATE, new String[] { "api/coupons/{id}" } );
		subroute.put(Operation.DELETE, new String[] { "api/coupons/{id}" } );
		routes.put( "coupons", subroute ); 
		
		subroute = new Hashtable<Operation,String[]>( );
		subroute.put(Operation.SELECT, new String[] { "api/events", "api/events/{id}" } );
		routes.put( "events", subroute ); 
		
		subroute = new Hashtable<Operation,String[]>( );
		subroute.put(Operation.SELECT, new String[] { "api/flow-actions/{flowactionid}/flow-messages" } );
		routes.put( "flowactionmessages", subroute ); 
		
		subroute = new Hashtable<Operation,String[]>( );
		subroute.put(Operation.SELECT, new String[] { "api/flows/{flowid}/flow-actions", "api/flow-actions/{id}" } );
		routes.put( "flowactions", subroute ); 
		
		subroute = new Hashtable<Operation,String[]>( );
		subroute.put(Operation.SELECT, new String[] { "api/flows" } );
		subroute.put(Operation.DELETE, new String[] { "api/flows/{id}" } );
		routes.put( "flows", subroute ); 
		
		subroute = new Hashtable<Operation,String[]>( );
		// Page size is fixed at 100 in the template's query string, so any further query parameter
		// has to be joined with & rather than ?.
		subroute.put(Operation.SELECT, new String[] { "api/forms?page[size]=100" } );
		subroute.put(Operation.DELETE, new String[] { "api/forms/{id}" } );
		routes.put( "forms", subroute ); 
		
		subroute = new Hashtable<Operation,String[]>( );
		subroute.put(Operation.SELECT, new String[] { "api/forms/{formid}/form-versions", "api/form-versions/{id}" } );
		routes.put( "formversions", subroute ); 
		
		subroute = new Hashtable<Operation,String[]>( );
		subroute.put(Operation.SELECT, new String[] { "api/images?page[size]=100" } );
		subroute.put(Operation.UPDATE, new String[] { "api/images/{id}" } );
		routes.put( "images", subroute ); 
		
		subroute = new Hashtable<Operation,String[]>( );
		subroute.put(Operation.SELECT, new String[] { "api/lists" } );
		subroute.put(Operation.INSERT, new String[] { "api/lists" } );
		subroute.put(Operation.UPDATE, new String[] { "api/lists/{id}" } );
		subroute.put(Operation.DELETE, new String[] { "api/lists/{id}" } );
		routes.put( "lists", subroute ); 
		
		subroute = new Hashtable<Operation,String[]>( );
		subroute.put(Operation.SELECT, new String[] { "api/metrics/{metricid}/metric-properties", "api/metric-properties/{id}" } );
		routes.put( "metricproperties", subroute ); 
		
		subroute = new Hashtable<Operation,String[]>( );
		subroute.put(Operation.SELECT, new String[] { "api/metrics", "api/metrics/{id}" } );
		routes.put( "metrics", subroute ); 
		
		subroute = new Hashtable<Operation,String[]>( );
		// profilesanalytics, profiles and profilessubscriptions all read api/profiles and differ
		// only in the additional-fields parameter, each with page size 100.
		subroute.put(Operation.SELECT, new String[] { "api/profiles?additional-fields[profile]=predictive_analytics&page[size]=100" } );
		routes.put( "profilesanalytics", subroute ); 
		
		subroute = new Hashtable<Operation,String[]>( );
		subroute.put(Operation.SELECT, new String[] { "api/profiles?page[size]=100" } );
		subroute.put(Operation.INSERT, new String[] { "api/profiles" } );
		subroute.put(Operation.UPDATE, new String[] { "api/profiles/{id}" } );
		// Profiles can be inserted and updated, but this entry has no DELETE, so getEndpoints
		// returns null for that operation.
		routes.put( "profiles", subroute ); 
		
		subroute = new Hashtable<Operation,String[]>( );
		subroute.put(Operation.SELECT, new String[] { "api/profiles?additional-fields[profile]=subscriptions&page[size]=100" } );
		routes.put( "profilessubscriptions", subroute ); 
		
		subroute = new Hashtable<Operation,String[]>( );
		subroute.put(Operation.SELECT, new String[] { "api/push-tokens?page[size]=100" } );
		subroute.put(Operation.DELETE, new String[] { "api/push-tokens/{id}" } );
		routes.put( "pushtokens", subroute ); 
		
		subroute = new Hashtable<Operation,String[]>( );
		subroute.put(Operation.SELECT, new String[] { "api/reviews?page[size]=100" } );
		routes.put( "reviews", subroute ); 
		
		subroute = new Hashtable<Operation,String[]>( );
		subroute.put(Operation.SELECT, new String[] { "api/segments", "api/segments/{id}" } );
		subroute.put(Operation.DELETE, new String[] { "api/segments/{id}" } );
		routes.put( "segments", subroute ); 
		
		subroute = new Hashtable<Operation,String[]>( );
		subroute.put(Operation.SELECT, new String[] { "api/tag-groups", "api/tag-groups/{id}" } );
		subroute.put(Operation.INSERT, new String[] { "api/tag-groups" } );
		subroute.put(Operation.UPDATE, new String[] { "api/tag-groups/{id}" } );
		subroute.put(Operation.DELETE, new String[] { "api/tag-groups/{id}" } );
		routes.put( "taggroups", subroute ); 
		
		subroute = new Hashtable<Operation,String[]>( );
		subroute.put(Operation.SELECT, new String[] { "api/tags", "api/tags/{id}" } );
		subroute.put(Operation.INSERT, new String[] { "api/tags" } );
		subroute.put(Operation.UPDATE, new String[] { "api/tags/{id}" } );
		subroute.put(Operation.DELETE, new String[] { "api/tags/{id}" } );
		routes.put( "tags", subroute ); 
		
		subroute = new Hashtable<Operation,String[]>( );
		subroute.put(Operation.SELECT, new String[] { "api/templates" } );
		subroute.put(Operation.INSERT, new String[] { "api/templates" } );
		subroute.put(Operation.UPDATE, new String[] { "api/templates/{id}" } );
		subroute.put(Operation.DELETE, new String[] { "api/templates/{id}" } );
		routes.put( "templates", subroute ); 
		
		subroute = new Hashtable<Operation,String[]>( );
		subroute.put(Operation.SELECT, new String[] { "api/tracking-settings", "api/tracking-settings/{id}" } );
		routes.put( "trackingsettings", subroute ); 
		
		subroute = new Hashtable<Operation,String[]>( );
		subroute.put(Operation.SELECT, new String[] { "api/template-universal-content?page[size]=100" } );
		routes.put( "universalcontent", subroute ); 
		
		subroute = new Hashtable<Operation,String[]>( );
		// Web feeds use a page size of 20 rather than the 100 used by the other paged listings.
		subroute.put(Operation.SELECT, new String[] { "api/web-feeds?page[size]=20", "api/web-feeds/{id}" } );
		subroute.put(Operation.INSERT, new String[] { "api/web-feeds" } );
		subroute.put(Operation.UPDATE, new String[] { "api/web-feeds/{id}" } );
		subroute.put(Operation.DELETE, new String[] { "api/web-feeds/{id}" } );
		routes.put( "webfeeds", subroute ); 
		
		subroute = new Hashtable<Operation,String[]>( );
		subroute.put(Operation.SELECT, new String[] { "api/webhooks", "api/webhooks/{id}" } );
		subroute.put(Operation.INSERT, new String[] { "api/webhooks" } );
		subroute.put(Operation.UPDATE, new String[] { "api/webhooks/{id}" } );
		subroute.put(Operation.DELETE, new String[] { "api/webhooks/{id}" } );
		routes.put( "webhooks", subroute );
		
		subroute = new Hashtable<Operation,String[]>( );
		subroute.put(Operation.SELECT, new String[] { "api/campaigns/{campaignid}/tags" } );
		routes.put( "campaigntags", subroute );
		
		subroute = new Hashtable<Operation,String[]>( );
		// Both templates request only the definition.condition_groups field of a segment through
		// the fields[segment] parameter.
		subroute.put(Operation.SELECT, new String[] { "api/segments?fields[segment]=definition.condition_groups", "api/segments/{id}?fields[segment]=definition.condition_groups" } );
		routes.put( "segmentconditions", subroute );
		
		subroute = new Hashtable<Operation,String[]>( );
		subroute.put(Operation.SELECT, new String[] { "api/profiles/{profileid}/push-tokens" } );
		routes.put( "profilepushtokens", subroute );
		
		subroute = new Hashtable<Operation,String[]>( );
		subroute.put(Operation.SELECT, new String[] { "api/custom-metrics", "api/custom-metrics/{id}" } );
		subroute.put(Operation.INSERT, new String[] { "api/custom-metrics" } );
		subroute.put(Operation.UPDATE, new String[] { "api/custom-metrics/{id}" } );
		subroute.put(Operation.DELETE, new String[] { "api/custom-metrics/{id}" } );
		routes.put( "custommetrics", subroute );
		
		subroute = new Hashtable<Operation,String[]>( );
		subroute.put(Operation.SELECT, new String[] { "api/mapped-metrics", "api/mapped-metrics/{id}" } );
		subroute.put(Operation.UPDATE, new String[] { "api/mapped-metrics/{id}" } );
		routes.put( "mappedmetrics", subroute );
		
		subroute = new Hashtable<Operation,String[]>( );
		// Placeholder names are stored verbatim; this one is written {taggroupId} with an
		// upper-case I, unlike the all lower-case names elsewhere.
		subroute.put(Operation.SELECT, new String[] { "api/tag-groups/{taggroupId}/tags" } );
		routes.put( "taggrouptags", subroute );
		
		subroute = new Hashtable<Operation,String[]>( );
		subroute.put(Operation.SELECT, new String[] { "api/lists/{internalid}/profiles" } );
		// getEndpoints matches this key by prefix, so every resource name starting with List_
		// resolves here; the Segment_ entry below works the same way.
		routes.put( "List_", subroute );
		
		subroute = new Hashtable<Operation,String[]>( );
		subroute.put(Operation.SELECT, new String[] { "api/segments/{internalid}/profiles" } );
		routes.put( "Segment_", subroute );
		
		subroute = new Hashtable<Operation,String[]>( );
		subroute.put(Operation.SELECT, new String[] { "api/segments/{segmentid}/tags" } );
		routes.put( "segmenttags", subroute );
		
		subroute = new Hashtable<Operation,String[]>( );
		subroute.put(Operation.SELECT, new String[] { "api/lists/{listid}/tags" } );
		routes.put( "listtags", subroute );
		
		subroute = new Hashtable<Operation,String[]>( );
		// campaignstats has a single report path, while flowstats, formstats and segmentstats each
		// pair a values report with a series report.
		subroute.put(Operation.SELECT, new String[] { "api/campaign-values-reports" } );
		routes.put( "campaignstats", subroute );
		
		subroute = new Hashtable<Operation,String[]>( );
		subroute.put(Operation.SELECT, new String[] { "api/flow-values-reports", "api/flow-series-reports" } );
		routes.put( "flowstats", subroute );
		
		subroute = new Hashtable<Operation,String[]>( );
		subroute.put(Operation.SELECT, new String[] { "api/form-values-reports", "api/form-series-reports" } );
		routes.put( "formstats", subroute );
		
		subroute = new Hashtable<Operation,String[]>( );
		subroute.put(Operation.SELECT, new String[] { "api/segment-values-reports", "api/segment-series-reports" } );
		routes.put( "segmentstats", subroute );
	}
	
	
	/**
	 * Returns the stored template array, or null when the resource exists but lacks that
	 * operation. An unknown name makes the outer get return null and the chained get throw
	 * NullPointerException, as does any call before initRoutes. The array returned is the one held
	 * in the table, so writing into it changes later lookups. Example: "List_42" with SELECT
	 * yields {"api/lists/{internalid}/profiles"}.
	 */
	public static String[] getEndpoints( String resource, Operation operation ) {
		// per-list and per-segment resources share the "List_" and "Segment_" routes
		if ( TextUtil.startsWith( resource, "List_" )) {
			return routes.get( "List_" ).get( operation );
		}
		if ( TextUtil.startsWith( resource, "Segment_" )) {
			return routes.get( "Segment_" ).get( operation );
		}
		// Exact, case-sensitive key match, so a name such as "Campaigns" with a capital letter is
		// not found.
		return routes.get( resource ).get( operation );
	}


}
