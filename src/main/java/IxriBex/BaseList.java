package IxriBex;

import java.util.ArrayList;
import java.util.List;

/** Holds the items of a list; subclasses give typed reads. */
class BaseList {
    protected List<Object> items = new ArrayList<Object>();
}
