/*
 * Holds one column's description for the driver's tables and results: its position, names,
 * java.sql.Types code with a matching type name, size figures, flags and a case-insensitive option
 * table. The constructors fill these fields, and setType and setProperty keep the type name and
 * option keys in step. Index is the position ColumnReference reads row values at, and
 * ConnectionInfo.update renumbers it. Equality and hashing use only table and name.
 */
package IxriBex;

import java.sql.JDBCType;
import java.sql.Types;
import java.util.Hashtable;
import java.util.Map;

/**
 * A column of a table or a result: its place, names, JDBC type and flags, and the options
 * (other:*) that the request code reads. Option names ignore case. Two definitions are equal when
 * their table and name match ignoring case.
 */
public class ColumnDefinition {
    /** The type name, e.g. VARCHAR or the schema file's type. */
    public String type;
    public boolean identity;
    public String identityClause;

    private int index;
    private String catalog;
    private String schema;
    private String table;
    private String prefix;
    private String name;
    private String label;
    /**
     * Starts as VARCHAR to match the type name the no-argument constructor sets, so a column built
     * from a name alone is a nullable, included text column.
     */
    private int sqlType = Types.VARCHAR;
    private int size;
    private int precision;
    private int scale;
    private boolean key;
    private boolean autoIncrement;
    private boolean readOnly;
    private boolean nullable = true;
    private boolean included = true;
    private boolean caseSensitive;
    private boolean multiValued;
    private String description;
    private String defaultValue;
    /**
     * Keys are stored lowercased by setProperty, so getOption can match names in any case; entries
     * put straight into the table returned by getProperties skip that step.
     */
    private final Hashtable<String, String> properties = new Hashtable<String, String>();

    public ColumnDefinition() {
        this.type = JDBCType.VARCHAR.getName();
    }

    /**
     * The label starts equal to the name; a non-null internal name is kept as the
     * other:internalname option rather than in a field.
     */
    public ColumnDefinition(String name, String internalName) {
        this();
        this.name = name;
        this.label = name;
        if (internalName != null) {
            setProperty("other:internalname", internalName);
        }
    }

    public ColumnDefinition(int index, String catalog, String schema, String table, String prefix, String name, String label,
                            int sqlType, int size, int precision, int scale, boolean key, boolean autoIncrement, boolean readOnly,
                            boolean nullable, boolean included, boolean caseSensitive, boolean multiValued, String description,
                            String defaultValue, Hashtable<String, String> properties) {
        this.index = index;
        this.catalog = catalog;
        this.schema = schema;
        this.table = table;
        this.prefix = prefix;
        this.name = name;
        this.label = label;
        this.sqlType = sqlType;
        // JDBCType.valueOf throws IllegalArgumentException for a code with no JDBCType constant,
        // so this constructor accepts only standard Types codes.
        this.type = JDBCType.valueOf(sqlType).getName();
        this.size = size;
        this.precision = precision;
        this.scale = scale;
        this.key = key;
        this.autoIncrement = autoIncrement;
        this.readOnly = readOnly;
        this.nullable = nullable;
        this.included = included;
        this.caseSensitive = caseSensitive;
        this.multiValued = multiValued;
        this.description = description;
        this.defaultValue = defaultValue;
        // The given options are copied entry by entry through setProperty, so their keys are
        // lowercased and later changes to the caller's table do not reach this column.
        if (properties != null) {
            for (Map.Entry<String, String> e : properties.entrySet()) {
                setProperty(e.getKey(), e.getValue());
            }
        }
    }

    public String getName() {
        return name;
    }

    public String getLabel() {
        return label;
    }

    public String getCatalog() {
        return catalog;
    }

    public String getSchema() {
        return schema;
    }

    public String getTable() {
        return table;
    }

    public void setTable(String table) {
        this.table = table;
    }

    public int getIndex() {
        return index;
    }

    void setIndex(int index) {
        this.index = index;
    }

    /** The java.sql.Types code. */
    public int getType() {
        return sqlType;
    }

    /** Sets the java.sql.Types code and the type name that goes with it. */
    public void setType(int sqlType, String typeName) {
        this.sqlType = sqlType;
        // An explicit type name wins; with null, the name is derived, e.g. Types.INTEGER (4) gives
        // INTEGER, and a non-standard code throws.
        this.type = typeName != null ? typeName : JDBCType.valueOf(sqlType).getName();
    }

    public String getDataType() {
        return type;
    }

    public int getSize() {
        return size;
    }

    public int getPrecision() {
        return precision;
    }

    public int getScale() {
        return scale;
    }

    public boolean isKey() {
        return key;
    }

    public void setKey(boolean key) {
        this.key = key;
    }

    public boolean isAutoIncrement() {
        return autoIncrement;
    }

    public boolean isReadOnly() {
        return readOnly;
    }

    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }

    public boolean isNullable() {
        return nullable;
    }

    public boolean isNotNull() {
        return !nullable;
    }

    public void setNullable(boolean nullable) {
        this.nullable = nullable;
    }

    public boolean isIncluded() {
        return included;
    }

    public boolean isMultiValued() {
        return multiValued;
    }

    public void setMultiValued(boolean multiValued) {
        this.multiValued = multiValued;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDefaultValue() {
        return defaultValue;
    }

    public String getOption(String name) {
        // Lowercasing the lookup name matches the lowercased keys, so OTHER:InternalName finds
        // other:internalname; a null name gives null instead of throwing.
        return name == null ? null : properties.get(name.toLowerCase());
    }

    public String getProperty(String name) {
        return getOption(name);
    }

    /** Sets an option; a null value removes it. */
    public void setProperty(String name, String value) {
        if (value == null) {
            properties.remove(name.toLowerCase());
        } else {
            properties.put(name.toLowerCase(), value);
        }
    }

    public Hashtable<String, String> getProperties() {
        return properties;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ColumnDefinition)) {
            return false;
        }
        ColumnDefinition c = (ColumnDefinition) o;
        // Index, type, catalog and schema play no part, so two columns with the same table and
        // name are equal even at different positions.
        return StringUtils.equalsIgnoreCase(table, c.table) && StringUtils.equalsIgnoreCase(name, c.name);
    }

    @Override
    public int hashCode() {
        // Lowercases both parts so names equal ignoring case hash alike; table Profiles and name
        // Email give profiles.email, and a null part counts as empty.
        return ((table == null ? "" : table.toLowerCase()) + "." + (name == null ? "" : name.toLowerCase())).hashCode();
    }

    @Override
    public String toString() {
        return name;
    }
}
