package IxriBex;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The fields a page reader read for one row, in the order they were set. Each value also goes on
 * to the writer behind it, and writeRow writes that writer's row; a row handler reads the fields
 * back by name.
 */
public class FieldSet implements RowWriter {
    private final RowWriter target;
    private final LinkedHashMap<String, String> values = new LinkedHashMap<String, String>();

    public FieldSet(RowWriter target) {
        this.target = target;
    }

    @Override
    public Hashtable<String, String> getAttributes() {
        return target.getAttributes();
    }

    @Override
    public void setValue(String column, String value) throws ApiException {
        values.put(column, value);
        target.setValue(column, value);
    }

    @Override
    public void writeRow() throws ApiException {
        target.writeRow();
    }

    @Override
    public FieldSet getFields() {
        return this;
    }

    public Iterable<String> getNames() {
        return new ArrayList<String>(values.keySet());
    }

    public String getValue(String name) {
        return values.get(name);
    }

    public HashMap toHashMap() {
        return new HashMap<String, String>(values);
    }

    public Map<String, String> getValues() {
        return values;
    }
}
