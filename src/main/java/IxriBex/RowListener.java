package IxriBex;

/** Called for each record of an answer, once the result's current row holds it. */
public interface RowListener {
    void onRow(QueryResult result) throws ApiException;
}
