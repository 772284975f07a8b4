package IxriBex;

/** Called by a page reader after each row is read, in place of writing it. */
public interface RowHandler {
    void handleRow(RowWriter row) throws ApiException;
}
