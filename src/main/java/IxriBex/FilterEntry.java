package IxriBex;

/** A filter taken by the query request, with the error to record if it is dropped later. */
public class FilterEntry {
    private final FilterCondition filter;
    private final ParseError error;

    public FilterEntry(FilterCondition filter, ParseError error) {
        this.filter = filter;
        this.error = error;
    }

    public FilterCondition getFilter() {
        return filter;
    }

    public ParseError getError() {
        return error;
    }
}
