package IxriBex;

import java.util.ArrayList;
import java.util.List;

/** Renders SQL text: conditions, and CREATE TABLE through a dialect's type mapping. */
class SqlBuilder {
    private final TypeMapping mapping;
    private boolean schemaQualified;

    private SqlBuilder(TypeMapping mapping) {
        this.mapping = mapping;
    }

    /** A builder for conditions, without a type mapping. */
    static SqlBuilder instance() {
        return new SqlBuilder(null);
    }

    static SqlBuilder create(TypeMapping mapping) {
        return new SqlBuilder(mapping);
    }

    /** A quoted identifier: the name in double quotes, quotes inside doubled. */
    static String quoteIdentifier(String name) {
        return "\"" + name.replace("\"", "\"\"") + "\"";
    }

    /** When set, a table name is schema.table and each part is quoted on its own. */
    void setSchemaQualified(boolean schemaQualified) {
        this.schemaQualified = schemaQualified;
    }

    /** The nodes joined with AND. */
    String render(ParseNodeWrapper condition) {
        List<String> parts = new ArrayList<String>();
        for (ParseNode node : condition.nodes) {
            parts.add(String.valueOf(node));
        }
        return String.join(" AND ", parts);
    }

    /** CREATE TABLE name (column type[ identity clause], ...). */
    String build(TableDefinition table) {
        List<String> columns = new ArrayList<String>();
        for (ColumnDefinition c : table.getColumns()) {
            String clause = StringUtils.isEmpty(c.identityClause) ? "" : " " + c.identityClause;
            columns.add(quoteIdentifier(c.getName()) + " " + mapping.getTypeName(c) + clause);
        }
        return "CREATE TABLE " + tableName(table.getName()) + " (" + String.join(", ", columns) + ")";
    }

    private String tableName(String name) {
        if (!schemaQualified) {
            return quoteIdentifier(name);
        }
        List<String> parts = new ArrayList<String>();
        for (String part : name.split("\\.")) {
            parts.add(quoteIdentifier(part));
        }
        return String.join(".", parts);
    }
}
