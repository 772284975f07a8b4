package IxriBex;

import java.util.List;

/**
 * A cursor over a product's setting definitions. Each row holds name, category, type, default,
 * choices (comma list), description and the required flag.
 */
class ProductDefinition {
    private final List<String[]> rows;
    private int row = -1;

    ProductDefinition(List<String[]> rows) {
        this.rows = rows;
    }

    /** Moves to the next row and tells whether there is one. */
    public boolean hasNext() {
        return ++row < rows.size();
    }

    public String field(int i) {
        return rows.get(row)[i];
    }

    public boolean isRequired() {
        return "true".equalsIgnoreCase(field(6));
    }
}
