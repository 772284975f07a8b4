/*
 * Base responder that resolves nothing: resolve returns null and handles returns false unless a
 * subclass overrides them.
 */
package IxriBex;

abstract class DefaultResponder implements Responder {

	public ParseNode resolve(QueryStatement query, ValueHolder holder) throws Exception {
		return null;
	}

	public boolean handles(QueryStatement query, ValueHolder holder) {
		return false;
	}

	
}
