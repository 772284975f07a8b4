package IxriBex;

/** What a data processor writes its rows to. */
public class ProcessorContext {
    private final RowWriter rowWriter;

    public ProcessorContext(RowWriter rowWriter) {
        this.rowWriter = rowWriter;
    }

    public RowWriter getRowWriter() {
        return rowWriter;
    }
}
