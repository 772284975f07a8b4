package IxriBex;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.NodeList;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import javax.xml.parsers.DocumentBuilderFactory;

/** Reads settings texts and the schema's column files. */
class SchemaLoader {

    /**
     * Parses "Name=Value;..." pairs. A pair splits at its first "="; names are trimmed and keep
     * their case; a value in single or double quotes may hold ";" and loses its quotes; a pair
     * without "=" gets ""; the last of a repeated name wins.
     */
    static Hashtable parseProperties(String text) {
        Hashtable<String, String> result = new Hashtable<String, String>();
        if (text == null) {
            return result;
        }
        int i = 0;
        int n = text.length();
        while (i < n) {
            int eq = -1;
            int j = i;
            while (j < n && text.charAt(j) != ';' && text.charAt(j) != '=') {
                j++;
            }
            String name = text.substring(i, j).trim();
            String value = "";
            if (j < n && text.charAt(j) == '=') {
                eq = j;
                int k = eq + 1;
                while (k < n && text.charAt(k) == ' ') {
                    k++;
                }
                char q = k < n ? text.charAt(k) : 0;
                int close = (q == '"' || q == '\'') ? text.indexOf(q, k + 1) : -1;
                if (close > 0) {
                    value = text.substring(k + 1, close);
                    j = text.indexOf(';', close);
                    j = j < 0 ? n : j;
                } else {
                    j = text.indexOf(';', eq);
                    j = j < 0 ? n : j;
                    value = text.substring(eq + 1, j);
                }
            }
            if (!name.isEmpty()) {
                result.put(name, value);
            }
            i = j + 1;
        }
        return result;
    }

    /**
     * The table of that name, ignoring case: the Schema revision's SchemaRegistry entry (its pairs
     * as options) and the table's column file (its attributes as options, its columns). Without
     * both, a required table is an error and any other gives null. With IncludeCustomFields the
     * custom-field columns follow (KlaviyoMetadata.addCustomColumns).
     */
    static SchemaDescriptor load(ConnectionSettings connection, String table, boolean required) throws ApiException {
        String[] entry = null;
        for (String[] e : registry(connection)) {
            if (e[2].equalsIgnoreCase(table)) {
                entry = e;
            }
        }
        // A List_/Segment_ view (ListDynamicViews) has its catalog row as entry and the ProfilesInternal columns.
        boolean dynamic = entry == null && (entry = KlaviyoMetadata.dynamicEntry(connection, table)) != null;
        Element file = entry == null ? null : readColumnFile(connection.get("location"), dynamic ? "ProfilesInternal" : entry[2]);
        if (file == null) {
            if (required) {
                throw new QueryException(0, ErrorCategory.SQL, "Unable to find the table '" + table + "'.");
            }
            return null;
        }
        SchemaDescriptor d = fromEntry(new SchemaDescriptor(entry[2]), entry);
        NamedNodeMap attributes = file.getAttributes();
        for (int i = 0; !dynamic && i < attributes.getLength(); i++) {
            d.setProperty(attributes.item(i).getNodeName(), attributes.item(i).getNodeValue());
        }
        NodeList columns = file.getElementsByTagName("column");
        for (int i = 0; i < columns.getLength(); i++) {
            d.getColumns().add(toColumn((Element) columns.item(i), i, d.getName()));
        }
        KlaviyoMetadata.addCustomColumns(connection, d, dynamic);
        return d;
    }

    /** The SchemaRegistry entries (type, then name/value pairs) of the Schema revision, Klaviyo20260115 when unset. */
    static List<String[]> registry(ConnectionSettings connection) throws QueryException {
        return SchemaRegistry.getCache(StringUtils.valueOrDefault(connection.get("schema"), "Klaviyo20260115")).getTables();
    }

    /** The table with a registry entry's kind as its type and the entry's pairs as its options. */
    static <T extends TableInfo> T fromEntry(T table, String[] entry) {
        table.setProperty("type", entry[0]);
        for (int i = 1; i + 1 < entry.length; i += 2) {
            table.setProperty(entry[i], entry[i + 1]);
        }
        return table;
    }

    /** The table (required) as a statement context: its options and its columns. */
    static RequestContext loadContext(ConnectionProperties connection, String table) throws ApiException {
        return context(load(connection::getProperty, table, true));
    }

    /** The table on the result's connection, as load gives it. */
    static SchemaDescriptor loadTable(QueryResult result, String table, boolean required) throws ApiException {
        return load(result.getConnection(), table, required);
    }

    /** The body type of a column's type name: NUMBER for numbers, BOOLEAN for flags, else fallback. */
    static int mapType(String dataType, int fallback) {
        switch (StringUtils.defaultIfNull(dataType, "").toLowerCase()) {
            case "tinyint": case "smallint": case "integer": case "int": case "bigint": case "long":
            case "real": case "float": case "double": case "decimal": case "numeric":
                return RequestBodyType.NUMBER;
            case "bool": case "boolean": case "bit":
                return RequestBodyType.BOOLEAN;
            default:
                return fallback;
        }
    }

    /** The root of Location's file <table>.rsd (names ignoring case), else of the bundled one, or null. */
    static Element readColumnFile(String location, String table) throws QueryException {
        String name = table + ".rsd";
        File[] files = StringUtils.isEmpty(location) ? null : new File(StringUtils.normalize(location)).listFiles();
        try {
            for (File f : files == null ? new File[0] : files) {
                if (f.getName().equalsIgnoreCase(name)) {
                    try (InputStream in = Files.newInputStream(f.toPath())) {
                        return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
                    }
                }
            }
            try (InputStream in = SchemaLoader.class.getResourceAsStream("schema/" + name)) {
                return in == null ? null : DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
            }
        } catch (Exception e) {
            throw new QueryException("", "Unable to read the column file of the table '" + table + "': " + e.getMessage(), e);
        }
    }

    /** A column element: name, type, key, readonly, notnull, included, multivalued, description, the rest as options. */
    private static ColumnDefinition toColumn(Element c, int index, String table) {
        Hashtable<String, String> options = new Hashtable<String, String>();
        NamedNodeMap attributes = c.getAttributes();
        for (int i = 0; i < attributes.getLength(); i++) {
            options.put(attributes.item(i).getNodeName(), attributes.item(i).getNodeValue());
        }
        String name = c.getAttribute("name");
        return new ColumnDefinition(index, null, null, table, null, name, name, sqlType(c.getAttribute("type")), 0, 0, 0,
                flag(c, "key", false), false, flag(c, "readonly", false), !flag(c, "notnull", false), flag(c, "included", true),
                false, flag(c, "multivalued", false), c.getAttribute("description"), null, options);
    }

    private static boolean flag(Element c, String name, boolean d) {
        return StringUtils.toBoolean(c.getAttribute(name), d);
    }

    /** The java.sql.Types code of a column file's type name. */
    static int sqlType(String type) {
        switch (type.toLowerCase()) {
            case "integer": case "int": return Types.INTEGER;
            case "bigint": case "long": return Types.BIGINT;
            case "decimal": case "numeric": return Types.DECIMAL;
            case "double": case "float": case "real": return Types.DOUBLE;
            case "boolean": case "bool": case "bit": return Types.BOOLEAN;
            case "datetime": case "timestamp": return Types.TIMESTAMP;
            case "date": return Types.DATE;
            case "time": return Types.TIME;
            default: return Types.VARCHAR;
        }
    }

    /** The column of that name in cols, ignoring case. */
    static ColumnDefinition findColumn(String table, String name, List<ColumnDefinition> cols) throws ApiException {
        for (ColumnDefinition c : cols) {
            if (c.getName().equalsIgnoreCase(name)) {
                return c;
            }
        }
        throw new QueryException(0, ErrorCategory.SQL, "Unable to find the column '" + name + "' in the table '" + table + "'.");
    }

    /** The value the statement gives a column through a top-level equality, or null. */
    static String readOption(ReadRequest options, String name) {
        return options instanceof RequestOptions ? ((RequestOptions) options).getValue(name) : null;
    }
    /** A request context for the table: its name, options and columns (the table is required). */
    static RequestContext getRequestContext(ConnectionInfo connection, String table) throws ApiException {
        return context(load(connection instanceof ConnectionSettings ? (ConnectionSettings) connection : connection::getOption, table, true));
    }

    private static RequestContext context(SchemaDescriptor d) {
        RequestContext context = new RequestContext();
        context.setTableName(d.getName());
        describe(d, context);
        return context;
    }

    /** Gives a statement context the table's options and columns. */
    static void describe(SchemaDescriptor d, RequestContext context) {
        d.getProperties().forEach(context::setOption);
        d.getColumns().forEach(context::add);
    }

    /** The table as a TableDefinition with its options and columns; null when an optional table is missing. */
    static TableDefinition getTableDefinition(DriverConnection connection, String table, boolean required) throws ApiException {
        SchemaDescriptor d = load(connection, table, required);
        if (d == null) {
            return null;
        }
        TableDefinition t = new TableDefinition(d.getName());
        for (Map.Entry<String, String> e : d.getProperties().entrySet()) {
            t.setProperty(e.getKey(), e.getValue());
        }
        t.getColumns().addAll(d.getColumns());
        return t;
    }

    /**
     * Turns a map keyed by field name into field to column name: the column whose option (e.g.
     * other:internalname) or name is the field, ignoring case. Fields no column has are dropped.
     */
    static void mapColumns(HashMap fields, RequestContext context, String option) {
        for (Object field : new ArrayList<Object>(fields.keySet())) {
            fields.remove(field);
            for (ColumnDefinition c : context.getColumns()) {
                if (c.getName().equalsIgnoreCase((String) field) || ((String) field).equalsIgnoreCase(c.getProperty(option))) {
                    fields.put(field, c.getName());
                }
            }
        }
    }

    /** Records in paths each mapped field whose name is not its column's name. */
    static void mapPaths(HashMap mapped, RequestContext context, SchemaRequest table, Hashtable paths) {
        for (Object field : mapped.keySet()) {
            if (!field.equals(mapped.get(field))) {
                paths.put(field, mapped.get(field));
            }
        }
    }

    /** Moves each value of a field recorded in paths to its column's name. */
    static void applyMappings(HashMap mapped, Map<String, String> values, Hashtable paths) {
        for (Object field : paths.keySet()) {
            if (values.containsKey(field)) {
                values.put((String) paths.get(field), values.remove(field));
            }
        }
    }
}
