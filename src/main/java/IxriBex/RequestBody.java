package IxriBex;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.math.BigDecimal;

/**
 * A JSON request body built by paths. A path is "/json/data/attributes/email": an optional
 * leading "/", then steps split at "/" or ".", the first step "json" being the document itself;
 * "name[i]" is element i of the array name. Missing parents are created as objects.
 */
public class RequestBody {
    private static final ObjectMapper MAPPER = new ObjectMapper();
    private static final JsonNodeFactory NODES = JsonNodeFactory.instance;
    private final ObjectNode root = NODES.objectNode();

    /** Makes sure an object exists at the path. */
    public void addObject(String path) throws QueryException {
        String[] steps = steps(path);
        JsonNode parent = parent(steps);
        JsonNode current = get(parent, steps[steps.length - 1]);
        if (current == null || !current.isObject()) {
            set(parent, steps[steps.length - 1], NODES.objectNode());
        }
    }

    /** With name equal to the last step's name, makes sure an object exists there. */
    public void addValue(String path, String name) throws QueryException {
        addElement(path, name);
    }

    /**
     * With text equal to the last step's name, makes sure an object exists there; otherwise puts
     * text in as raw JSON. At an indexed step the text is list content: "\"a\",\"b\"" at
     * group_by[0] gives group_by ["a","b"].
     */
    public void addElement(String path, String text) throws QueryException {
        String[] steps = steps(path);
        String last = steps[steps.length - 1];
        int bracket = last.indexOf('[');
        if (text != null && text.equals(bracket < 0 ? last : last.substring(0, bracket))) {
            addObject(path);
            return;
        }
        JsonNode parent = parent(steps);
        if (bracket < 0) {
            set(parent, last, parse(text));
            return;
        }
        int index = index(last);
        for (JsonNode item : parse("[" + text + "]")) {
            set(parent, last.substring(0, bracket) + "[" + index++ + "]", item);
        }
    }

    public void addValue(String path, String value, int type) throws QueryException {
        addTypedValue(path, value, type);
    }

    /** Sets a value: a string, a number, a boolean, or JSON text for ARRAY and OBJECT. */
    public void addTypedValue(String path, String value, int type) throws QueryException {
        String[] steps = steps(path);
        set(parent(steps), steps[steps.length - 1], node(value, type));
    }

    /** Sets a value, as addTypedValue. */
    public void put(String path, String value, int type) throws QueryException {
        addTypedValue(path, value, type);
    }

    @Override
    public String toString() {
        return root.toString();
    }

    private static JsonNode node(String value, int type) throws QueryException {
        if (value == null) {
            return NODES.nullNode();
        }
        switch (type) {
            case RequestBodyType.NUMBER:
                try {
                    return NODES.numberNode(new BigDecimal(value.trim()));
                } catch (NumberFormatException e) {
                    throw new QueryException(0, ErrorCategory.SQL, "The value '" + value + "' is not a number.");
                }
            case RequestBodyType.BOOLEAN:
                return NODES.booleanNode(StringUtils.toBoolean(value, false));
            case RequestBodyType.ARRAY:
            case RequestBodyType.OBJECT:
                return parse(value);
            default:
                return NODES.textNode(value);
        }
    }

    private static JsonNode parse(String json) throws QueryException {
        try {
            return MAPPER.readTree(json);
        } catch (JsonProcessingException e) {
            throw new QueryException("", "The value is not valid JSON: " + json, e);
        }
    }

    private static String[] steps(String path) {
        String p = path.startsWith("/") ? path.substring(1) : path;
        String[] all = p.split("[/.]");
        int from = all.length > 1 && all[0].equals("json") ? 1 : 0;
        String[] steps = new String[all.length - from];
        System.arraycopy(all, from, steps, 0, steps.length);
        return steps;
    }

    /** The container of the last step, creating the objects and array elements on the way. */
    private JsonNode parent(String[] steps) {
        JsonNode current = root;
        for (int i = 0; i < steps.length - 1; i++) {
            JsonNode next = get(current, steps[i]);
            if (next == null || !next.isObject()) {
                next = NODES.objectNode();
                set(current, steps[i], next);
            }
            current = next;
        }
        return current;
    }

    private static int index(String step) {
        int b = step.indexOf('[');
        return b < 0 ? -1 : Integer.parseInt(step.substring(b + 1, step.indexOf(']', b)));
    }

    private static JsonNode get(JsonNode container, String step) {
        int i = index(step);
        JsonNode named = container.get(i < 0 ? step : step.substring(0, step.indexOf('[')));
        return i < 0 || named == null ? named : named.get(i);
    }

    private static void set(JsonNode container, String step, JsonNode value) {
        ObjectNode object = (ObjectNode) container;
        int i = index(step);
        if (i < 0) {
            object.set(step, value);
            return;
        }
        String name = step.substring(0, step.indexOf('['));
        JsonNode existing = object.get(name);
        ArrayNode array = existing instanceof ArrayNode ? (ArrayNode) existing : object.putArray(name);
        while (array.size() <= i) {
            array.addNull();
        }
        array.set(i, value);
    }
}
