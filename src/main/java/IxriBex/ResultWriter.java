package IxriBex;

/**
 * Receives rows: values are put by column, flushRow emits them as one row and starts the next.
 * currentRow is the API record a page loader last read (separate from the values put).
 */
public interface ResultWriter extends OperationProperties {
    void put(String column, String value);

    void flushRow();

    ResultRow currentRow();

    void setCurrentRow(ResultRow row);
}
