/*
 * Maps case-insensitive keys, stored lower-cased, to lists of values while keeping keys in
 * first-insertion order. add creates a key's list together with its first value, so every stored
 * key has at least one value. toString prints one "key: value" line per value.
 */
package IxriBex;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

public class OrderedMultiMap {

	private Vector keys;
	private Hashtable valuesByKey;

	public OrderedMultiMap() {
		this.keys = new Vector();
		this.valuesByKey = new Hashtable();
	}

	public void clear() {
		this.valuesByKey.clear();
		this.keys.setSize(0);
	}

	public void add(String key, String value) {
		key = key.toLowerCase();
		Vector vector = getValues(key);
		if (vector == null) {
			vector = new Vector();
			this.valuesByKey.put(key, vector);
			this.keys.add(key);
		}
		vector.add(value);
	}

	public Vector getKeys() {
		// Returns the live internal Vector, so changes made by the caller alter the map.
		return this.keys;
	}

	public Vector getValues(String key) {
		key = key.toLowerCase();
		return (Vector) this.valuesByKey.get(key);
	}

	public String toString() {
		StringBuffer buffer = new StringBuffer();
		Iterator it = this.keys.iterator();
		while (it.hasNext()) {
			String key = (String) it.next();
			Vector vector = getValues(key);
			for (int index = 0; index < vector.size(); index++) {
				buffer.append(key + ": " + (String) vector.elementAt(index) + "\r\n");
			}
		}
		return buffer.toString();
	}
}
