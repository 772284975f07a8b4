package IxriBex;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Map;

/**
 * Reads one JSON page into rows. Each element of the array at a row path (an object there is one
 * element) is a row. A mapped path under the row path takes its value from the element, any other
 * from the document; a path "/json/a/b" is /a/b of the document. Scalars come as text, arrays and
 * objects as compact JSON text, and missing or null values are not set. The text at the next-link
 * path is kept in the writer's attributes as rows@next (removed when there is none).
 */
public class JsonPageReader {
    private final RowWriter writer;
    private Hashtable<String, String> pathMap = new Hashtable<String, String>();
    private ArrayList<String> rowPaths = new ArrayList<String>();
    private String nextLinkPath;
    private RowHandler rowHandler;
    private boolean flattenArrays;

    public JsonPageReader(RowWriter writer) {
        this.writer = writer;
    }

    // The record side (custom-field scan, page loader): with a handler, each record at a record
    // path goes to it as a document of dotted paths; output paths keep their texts by name; the
    // text at the next-page path is getNextPageUrl. The source is the context the records are
    // read for; the handler gets each record.
    private PageHandler handler;
    private boolean includeArrays;
    private boolean flatten;
    private boolean collectColumns;
    private Hashtable<String, String> outputPaths = new Hashtable<String, String>();
    private final Hashtable<String, String> outputs = new Hashtable<String, String>();
    private final Hashtable<String, String> indexedNames = new Hashtable<String, String>();
    private String nextPageUrl;

    public JsonPageReader(DataContext source) {
        this((RowWriter) null);
    }

    /** 1 = JSON, the one format read. */
    public void setMode(int mode) {
    }

    public void setHandler(PageHandler handler) {
        this.handler = handler;
    }

    public void setRecordPaths(ArrayList<String> recordPaths) {
        setRowPaths(recordPaths);
    }

    public void setNextPagePath(String path) {
        setNextLinkPath(path);
    }

    /** Page path to output name. */
    public void setOutputPaths(Hashtable<String, String> outputPaths) {
        this.outputPaths = outputPaths;
    }

    /** Arrays are found by a record's path search only when set. */
    public void setIncludeArrays(boolean includeArrays) {
        this.includeArrays = includeArrays;
    }

    /** When set, a path search descends into objects and finds their values; otherwise an object is one value. */
    public void setFlatten(boolean flatten) {
        this.flatten = flatten;
    }

    /** When set, every path a record's search finds is kept with its slash form (getIndexedNames). */
    public void setCollectColumns(boolean collectColumns) {
        this.collectColumns = collectColumns;
    }

    public String getNextPageUrl() {
        return nextPageUrl;
    }

    public Hashtable<String, String> getOutputs() {
        return outputs;
    }

    /** Dotted path to its slash form (attributes.properties.Age to attributes/properties/Age). */
    public Hashtable<String, String> getIndexedNames() {
        return indexedNames;
    }

    private void readRecords(JsonNode document) throws ApiException {
        for (String rowPath : rowPaths) {
            JsonNode at = find(document, rowPath);
            for (JsonNode row : at == null ? Collections.<JsonNode>emptyList() : at.isArray() ? at : Collections.singletonList(at)) {
                XPathDocument record = new XPathDocument(row, includeArrays, flatten, collectColumns ? indexedNames : null);
                handler.handlePage(() -> record);
            }
        }
        outputs.clear();
        for (Map.Entry<String, String> e : outputPaths.entrySet()) {
            JsonNode v = find(document, e.getKey());
            if (v != null) {
                outputs.put(e.getValue(), text(v));
            }
        }
        JsonNode next = nextLinkPath == null ? null : find(document, nextLinkPath);
        nextPageUrl = next == null || !next.isTextual() ? null : next.asText();
    }

    /** Path to column name. */
    public void setPathMap(Hashtable<String, String> pathMap) {
        this.pathMap = pathMap;
    }

    public void setRowPaths(ArrayList<String> rowPaths) {
        this.rowPaths = rowPaths;
    }

    public void setNextLinkPath(String nextLinkPath) {
        this.nextLinkPath = nextLinkPath;
    }

    /** JSON is the only format read. */
    public void setFormat(DataFormat format) {
    }

    /**
     * With flattenArrays, an array of scalars read from the document (outside the row path, like a
     * report's date_times) comes as its values joined by commas, without brackets.
     */
    public void setFlattenArrays(boolean flattenArrays) {
        this.flattenArrays = flattenArrays;
    }

    /** Mapped paths missing from a page are always allowed. */
    public void setValidatePaths(boolean validatePaths) {
    }

    /** Called after each row with its fields (a FieldSet), in place of writing the row. */
    public void setRowHandler(RowHandler rowHandler) {
        this.rowHandler = rowHandler;
    }

    public void read(JsonNode document) throws ApiException {
        if (handler != null) {
            readRecords(document);
            return;
        }
        for (String rowPath : rowPaths) {
            JsonNode at = find(document, rowPath);
            if (at == null) {
                continue;
            }
            for (JsonNode row : at.isArray() ? at : Collections.singletonList(at)) {
                RowWriter out = rowHandler == null ? writer : new FieldSet(writer);
                for (Map.Entry<String, String> e : pathMap.entrySet()) {
                    String path = e.getKey();
                    boolean inRow = path.startsWith(rowPath + "/");
                    JsonNode value = inRow ? row.at(path.substring(rowPath.length())) : find(document, path);
                    if (value != null && !value.isMissingNode() && !value.isNull()) {
                        out.setValue(e.getValue(), !inRow && flattenArrays ? joined(value) : text(value));
                    }
                }
                if (rowHandler != null) {
                    rowHandler.handleRow(out);
                } else {
                    out.writeRow();
                }
            }
        }
        JsonNode next = nextLinkPath == null ? null : find(document, nextLinkPath);
        if (next == null || !next.isTextual()) {
            writer.getAttributes().remove("rows@next");
        } else {
            writer.getAttributes().put("rows@next", next.asText());
        }
    }

    private static JsonNode find(JsonNode document, String path) {
        JsonNode n = document.at(path.startsWith("/json") ? path.substring(5) : path);
        return n.isMissingNode() || n.isNull() ? null : n;
    }

    private static String joined(JsonNode value) {
        if (!value.isArray()) {
            return text(value);
        }
        ArrayList<String> items = new ArrayList<String>();
        for (JsonNode item : value) {
            items.add(text(item));
        }
        return String.join(",", items);
    }

    private static String text(JsonNode value) {
        return value.isContainerNode() ? value.toString() : value.asText();
    }
}
