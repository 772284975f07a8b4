package IxriBex;

import java.util.Hashtable;

/** Receives the rows a page reader reads: values by column, then writeRow; attributes carry rows@next. */
public interface RowWriter {
    Hashtable<String, String> getAttributes();

    void setValue(String column, String value) throws ApiException;

    void writeRow() throws ApiException;

    /** The fields set on the row being written; a writer that keeps no field list gives an empty set. */
    default FieldSet getFields() {
        return new FieldSet(this);
    }
}
