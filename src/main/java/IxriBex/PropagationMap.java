/*
 * Maps columns to propagated values and folds new values into existing entries. mergeInto stores a
 * value directly for a new column, or merges it with the previous one under ValuePropagation.
 * resolveValue normalises a stored value by merging it with null, resolves it for the given action
 * and optionally binds it to a column position. The static helpers call merge or combine on
 * whichever argument is non-null.
 */
package IxriBex;

import java.util.HashMap;

class PropagationMap extends HashMap<ColumnInfo, PropagatedValue> {
	public PropagationMap() {
		super();
	}

	public static PropagatedValue mergeValues(PropagatedValue original, PropagatedValue modified, PropagationAction action, SymbolDictionary dictionary) throws Exception {
		if (original != null) {
			// If we already have something to put
			return original.merge(modified, action, dictionary);
		} else if (modified != null) {
			// With no original, the lone modified value still goes through merge, with null as its
			// partner; combineValues does the same with combine.
			return modified.merge(original, action, dictionary);
		} else {
			return null;
		}
	}
	
	public static PropagatedValue combineValues(PropagatedValue original, PropagatedValue modified, PropagationAction action, SymbolDictionary dictionary) throws Exception {
		if (original != null) {
			// If we already have something to put
			return original.combine(modified, action, dictionary);
		} else if (modified != null) {
			return modified.combine(null, action, dictionary);
		} else {
			return null;
		}
	}

	public void mergeInto(ColumnInfo column,  PropagatedValue vault, SymbolDictionary dictionary) throws Exception {
		if (vault == null) {
			return;
		}
		PropagatedValue previous = null;
		if (this.containsKey(column)) {
			previous = get(column);
		}
		if (previous == null) {
			// If we don't have previous the just put
			put(column, vault);
		} else {
			// Merges between old and new vault
			PropagatedValue vaultMerged = PropagationMap.mergeValues(previous, vault, PropagationAction.ValuePropagation, dictionary);
			// A null merge result leaves the previous entry in place instead of removing it.
			if (vaultMerged != null) {			
				put(column, vaultMerged);
			}
		}
	}

	public PropagatedValue resolveValue(ColumnInfo column, int position, PropagationAction action, SymbolDictionary dictionary) throws Exception {
		PropagatedValue value = null;
		if (this.containsKey(column)) {
			value = get(column);
		}
		PropagatedValue resolved = (value == null) ? null : value.merge(null, action, dictionary);
		if (resolved != null) {
			resolved = resolved.resolve(action);
		}
		// A negative position skips binding; 0 and above bind the resolved value to the column.
		if (resolved != null && position >= 0) {
			resolved.bind(column, position);
		}
		return resolved;
	}
}
