package IxriBex;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * One JSON record addressed by dotted paths relative to it (attributes.properties.Age). A value
 * is the text of a scalar or the compact JSON of an array or object; a missing or null one is null.
 */
public class XPathDocument {
    private final JsonNode root;
    private final boolean includeArrays;
    private final boolean flatten;
    private final Hashtable<String, String> indexedNames;

    /** indexedNames, when given, receives every path a search finds with its slash form. */
    public XPathDocument(JsonNode root, boolean includeArrays, boolean flatten, Hashtable<String, String> indexedNames) {
        this.root = root;
        this.includeArrays = includeArrays;
        this.flatten = flatten;
        this.indexedNames = indexedNames;
    }

    /**
     * "a.b.*": the paths of the fields of the object at a.b (with flatten, of the values below
     * it); arrays only with includeArrays. Any other pattern: that path, when it is present.
     */
    public Iterable<String> findPaths(String pattern) {
        List<String> out = new ArrayList<String>();
        if (pattern.endsWith("*")) {
            String prefix = pattern.substring(0, pattern.length() - 1);
            collect(node(prefix.isEmpty() ? "" : prefix.substring(0, prefix.length() - 1)), prefix, out);
        } else if (node(pattern) != null) {
            out.add(pattern);
        }
        for (String p : indexedNames == null ? new ArrayList<String>() : out) {
            indexedNames.put(p, p.replace('.', '/'));
        }
        return out;
    }

    private void collect(JsonNode n, String prefix, List<String> out) {
        if (n == null || !n.isObject()) {
            return;
        }
        for (Iterator<Map.Entry<String, JsonNode>> it = n.fields(); it.hasNext();) {
            Map.Entry<String, JsonNode> e = it.next();
            if (e.getValue().isArray() && !includeArrays) {
                continue;
            }
            if (flatten && e.getValue().isObject()) {
                collect(e.getValue(), prefix + e.getKey() + ".", out);
            } else {
                out.add(prefix + e.getKey());
            }
        }
    }

    public String getValue(String path) {
        JsonNode n = node(path);
        return n == null ? null : n.isContainerNode() ? n.toString() : n.asText();
    }

    private JsonNode node(String path) {
        JsonNode n = root;
        for (String step : path.isEmpty() ? new String[0] : path.split("\\.")) {
            n = n.get(step);
            if (n == null) {
                return null;
            }
        }
        return n.isNull() ? null : n;
    }

    /** The record as a row: every value under its dotted path, objects also as their JSON. */
    public ResultRow toRow() {
        ResultRow row = new ResultRow();
        fill(root, "", row);
        return row;
    }

    private static void fill(JsonNode n, String prefix, ResultRow row) {
        for (Iterator<Map.Entry<String, JsonNode>> it = n.fields(); it.hasNext();) {
            Map.Entry<String, JsonNode> e = it.next();
            JsonNode v = e.getValue();
            if (!v.isNull()) {
                row.set(prefix + e.getKey(), v.isContainerNode() ? v.toString() : v.asText());
            }
            if (v.isObject()) {
                fill(v, prefix + e.getKey() + ".", row);
            }
        }
    }
}
