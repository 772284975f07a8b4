/*
 * List of ListItems whose List get(int) delegates to itemAt, so implementations supply the
 * item-level methods and gain indexed List access from them.
 */
package IxriBex;

import java.util.List;

public interface ItemList2 extends List {
	public int itemCount();
	public ListItem itemAt(int index);
	public void addItem(ListItem item);
	public void removeItem(ListItem compareItem);
	public ItemList2 copyList() throws Exception;
	public void appendList(ItemList2 list);
	public int capacity();
	public void removeAt(int index);

	default public Object get(int index) {
		return itemAt(index);
	}
	
}
