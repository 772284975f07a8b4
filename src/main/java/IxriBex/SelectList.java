package IxriBex;

import java.util.ArrayList;

/** The selected columns of a statement, in order. */
public class SelectList extends ArrayList<SelectItem> {
}
