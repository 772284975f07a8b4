package IxriBex;

/** Told of each record a paged read delivers. */
public interface RecordHandler {
    void onRecord(Object record) throws Exception;
}
