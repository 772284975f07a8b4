package IxriBex;

import java.util.List;

/** Receives exported column definitions, a table at a time, in order. */
public interface OutputWriter extends DataContext {
    void writeColumns(String table, List<ColumnInfo> columns) throws ApiException;

    /** A writer holds no record. */
    @Override
    default XPathDocument getDocument() {
        return null;
    }
}
