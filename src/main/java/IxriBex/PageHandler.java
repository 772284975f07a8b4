package IxriBex;

/** Called by a page reader for each record it reads. */
public interface PageHandler {
    void handlePage(DataContext page) throws ApiException;
}
