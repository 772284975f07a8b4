package IxriBex;

/** The filter a pick list is asked for entries with. */
interface ListFilter {
}
