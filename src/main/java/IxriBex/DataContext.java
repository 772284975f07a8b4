package IxriBex;

/** A source of one record document (for a page handler, the record just read). */
public interface DataContext {
    XPathDocument getDocument();
}
