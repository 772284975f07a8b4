package IxriBex;

import java.util.List;

/** A resolution session scope: batches and the items fetched in them. */
interface ResolverSession {
    void beginBatch();

    void endBatch();

    List fetchItems(boolean multiValued) throws Exception;

    List fetchAll(boolean multiValued) throws Exception;
}
