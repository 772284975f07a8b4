package IxriBex;

import java.util.ArrayList;

/** The values a column source lists, in order. */
public class ResultList<T> extends ArrayList<T> {
}
