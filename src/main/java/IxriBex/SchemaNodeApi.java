/*
 * Operations a query-tree node offers beyond QueryNode: transforming node lists, joining two
 * tables, checking and resolving references against table and column maps, and expanding into
 * table nodes at a given level, plus reset, setLevel and isDone.
 */
package IxriBex;

import java.util.Hashtable;
import java.util.List;

interface SchemaNodeApi
extends QueryNode {
    public List<QueryNode> transform(List<QueryNode> nodes);

    public JoinNode join(TableNode left, TableNode right, int joinType) throws Exception;

    public String getLabel2();

    public String getDescription();

    public boolean isResolved(Hashtable<String, TableInfo> tables, Hashtable<String, NodePair<ColumnRef, TableNode>> columns);

    public void resolve(TableNode table, int level, Hashtable<String, TableInfo> tables, Hashtable<String, NodePair<ColumnRef, TableNode>> columns) throws Exception;

    public List<TableNode> expand(QueryContext context, int level, Hashtable<String, TableInfo> tables, Hashtable<String, NodePair<ColumnRef, TableNode>> columns) throws Exception;

    public void reset();

    public void setLevel(int level);

    public boolean isDone();
}
