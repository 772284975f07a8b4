package IxriBex;

import java.util.List;

/** The outcome of a resolution: the filter to apply, the sort items and the rows found. */
class ResolverResult {
    final boolean optional;
    final String filter;
    final List sortItems;
    final ResultRow rows;
    final ItemComparator comparator;

    ResolverResult(boolean optional, String filter, List sortItems, ResultRow rows, ItemComparator comparator) {
        this.optional = optional;
        this.filter = filter;
        this.sortItems = sortItems;
        this.rows = rows;
        this.comparator = comparator;
    }
}
