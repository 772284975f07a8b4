package IxriBex;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.Collections;
import java.util.Map;

/**
 * Reads the records of an answer (the object or array at data) into a result's current row, one
 * at a time, and hands each to the listener. A record's nested values are kept under dotted names
 * (id, attributes.name); arrays come as JSON text.
 */
public class ResponseHandler {
    private final QueryResult result;
    private final RowListener listener;

    public ResponseHandler(QueryResult result, RowListener listener) {
        this.result = result;
        this.listener = listener;
    }

    public void read(JsonNode document) throws ApiException {
        JsonNode data = document.path("data");
        for (JsonNode record : data.isArray() ? data : data.isObject() ? Collections.singletonList(data) : Collections.<JsonNode>emptyList()) {
            flatten("", record);
            listener.onRow(result);
        }
    }

    private void flatten(String prefix, JsonNode node) {
        for (Map.Entry<String, JsonNode> e : node.properties()) {
            if (e.getValue().isObject()) {
                flatten(prefix + e.getKey() + ".", e.getValue());
            } else {
                result.set(prefix + e.getKey(), e.getValue().isNull() ? null : e.getValue().isArray() ? e.getValue().toString() : e.getValue().asText());
            }
        }
    }
}
