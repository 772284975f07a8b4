/*
 * Key-value entry that also keeps the ServiceLocator passed at construction.
 */
package IxriBex;

@SuppressWarnings("rawtypes")
class TypedEntry extends KeyValueEntry {

	private ServiceLocator serviceLocator;

	public TypedEntry(Object key, Object value, ServiceLocator serviceLocator) {
		super(key, value);
		this.serviceLocator = serviceLocator;
	} 
	
}
