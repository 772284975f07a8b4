/*
 * Describes a column as the schema files and a custom-field scan report it, built either through
 * the four-part constructor or through Builder. Builder fills the name, table, type, description,
 * internal name, read-only flag and options, but leaves catalog and schema null. Options are kept
 * under lowercased keys so lookups ignore case, and equality and hashing use the catalog, schema,
 * table and name compared without case.
 */
package IxriBex;

import java.util.Hashtable;
import java.util.Objects;

/**
 * A column as the schema files and the custom-field scan describe it. Two are equal when catalog,
 * schema, table and name match ignoring case.
 */
public class ColumnInfo {
    private String catalog;
    private String schema;
    private String table;
    private String name;
    private String description;
    private String dataType;
    private String internalName;
    private boolean readOnly;
    private final Hashtable<String, String> properties = new Hashtable<String, String>();

    public ColumnInfo(String catalog, String schema, String table, String name) {
        this.catalog = catalog;
        this.schema = schema;
        this.table = table;
        this.name = name;
    }

    public static class Builder {
        /**
         * Builder edits this single instance and build returns that instance, so calls made after
         * build still change the column already handed out.
         */
        private final ColumnInfo column = new ColumnInfo(null, null, null, null);

        public Builder name(String name) {
            column.name = name;
            return this;
        }

        public Builder table(String table) {
            column.table = table;
            return this;
        }

        public Builder description(String description) {
            column.description = description;
            return this;
        }

        public Builder dataType(String dataType) {
            column.dataType = dataType;
            return this;
        }

        public Builder readOnly(boolean readOnly) {
            column.readOnly = readOnly;
            return this;
        }

        public Builder internalName(String internalName) {
            column.internalName = internalName;
            return this;
        }

        /** Adds an option; a null value is skipped. */
        public Builder property(String key, String value) {
            // Skipping null matters because Hashtable rejects null values; the key is lowercased
            // to match the lookup in getProperty.
            if (value != null) {
                column.properties.put(key.toLowerCase(), value);
            }
            return this;
        }

        public ColumnInfo build() {
            return column;
        }
    }

    public String getName() {
        return name;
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

    public String getTableName() {
        return getTable();
    }

    public String getDataType() {
        return dataType;
    }

    public String getInternalName() {
        return internalName;
    }

    public String getDescription() {
        return description;
    }

    public boolean isReadOnly() {
        return readOnly;
    }

    public String getProperty(String key) {
        // A null key gives null; any other key is lowercased, so Type and TYPE find the same
        // option.
        return key == null ? null : properties.get(key.toLowerCase());
    }

    public Hashtable<String, String> getProperties() {
        return properties;
    }

    private static String lower(String s) {
        return s == null ? null : s.toLowerCase();
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ColumnInfo)) {
            return false;
        }
        ColumnInfo c = (ColumnInfo) o;
        return StringUtils.equalsIgnoreCase(catalog, c.catalog) && StringUtils.equalsIgnoreCase(schema, c.schema)
                && StringUtils.equalsIgnoreCase(table, c.table) && StringUtils.equalsIgnoreCase(name, c.name);
    }

    @Override
    public int hashCode() {
        // Lowering each part first keeps the hash consistent with equals; Objects.hash accepts
        // null parts, such as the null catalog and schema of a built column.
        return Objects.hash(lower(catalog), lower(schema), lower(table), lower(name));
    }

    @Override
    public String toString() {
        return name;
    }
}
