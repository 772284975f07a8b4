package IxriBex;

import java.util.ArrayList;

/** The select list of a statement. */
public class ColumnList extends ArrayList<Expression> {
}
