package IxriBex;

import java.util.ArrayList;
import java.util.List;

/** An ordered list of expressions or parse nodes, such as function arguments. */
class ExpressionList<T> extends ArrayList<T> {
    public List<T> getItems() {
        return this;
    }
}
