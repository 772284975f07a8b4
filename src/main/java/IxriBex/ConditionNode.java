package IxriBex;

import java.util.List;

/** A condition scope: the item sets and terms it resolves to. */
interface ConditionNode {
    List<ParseNode[]> resolveItems(ResolveOptions options, boolean multiValued) throws Exception;

    List resolveAll(ResolveOptions options, boolean multiValued) throws Exception;
}
