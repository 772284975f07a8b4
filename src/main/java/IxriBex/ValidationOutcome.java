package IxriBex;

import java.util.Hashtable;
import java.util.List;

/** What a validation found: a status, the items, the items per error kind, properties. */
interface ValidationOutcome {
    ResultStatus getStatus();

    List<Object> getItems();

    Hashtable<ErrorCode, List<Object>> getItemsByKind();

    Hashtable<Object, Object> getProperties();
}
