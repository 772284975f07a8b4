package IxriBex;

import java.util.ArrayList;

/** The columns of a table, in order. */
public class ColumnSet extends ArrayList<ColumnDefinition> {

    public ColumnSet getItems() {
        return this;
    }
}
