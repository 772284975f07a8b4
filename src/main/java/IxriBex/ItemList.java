/*
 * A BaseList whose getItem returns the stored entry at a position as ListItem.
 */
package IxriBex;

class ItemList extends BaseList {
   public ListItem getItem(int n) {
      return (ListItem)this.items.get(n);
   }
}
