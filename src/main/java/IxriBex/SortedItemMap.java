/*
 * A TreeMap whose key order comes from each key's compareWith with a supplied ItemComparator; keys
 * and values expose the key set and values through ItemMap.
 */
package IxriBex;

import java.util.Collection;
import java.util.Comparator;
import java.util.TreeMap;

class SortedItemMap<K extends SortableItem, V> extends TreeMap<K, V> implements ItemMap<K, V>
{
  public SortedItemMap(final ItemComparator comparator)
  {
    super(new KeyComparator(comparator));
  }

  @Override
  public Collection<K> keys()
  {
    return super.keySet();
  }

  @Override
  public Collection<V> values()
  {
    return super.values();
  }
  
  public static class KeyComparator<K extends SortableItem> implements Comparator
  {
    private ItemComparator itemComparator;

    public KeyComparator(final ItemComparator itemComparator)
    {
      this.itemComparator = itemComparator;
    }

    public int compareKeys(K k1, K k2)
    {
      if (k1 == null)
      {
        // A null first key sorts before any non-null key, since Integer.MIN_VALUE + 1 is negative.
        // A null second key with a non-null first key is passed on to compareWith.
        return k2 == null ? 0 : Integer.MIN_VALUE + 1; // nulls first
      }
      else
      {
        return k1.compareWith(k2, itemComparator);
      }
    }

    @Override
    public int compare(Object k1, Object k2)
    {
      return compareKeys((K)k1, (K)k2);
    }
  }
  
}
