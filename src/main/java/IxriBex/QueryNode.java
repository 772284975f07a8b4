package IxriBex;

import java.util.List;

/**
 * Node interface used for building a parse tree.
 */
public interface QueryNode extends TreeNode
{
    /**
     * Gets the title that describes this node.
     * 
     * @return The node title.
     */
    String getTitle();
    
    /**
     * @return The parent of this node, or null.
     */
    QueryNode getParentNode();

    /**
     * Attaches a scope to this node.
     *
     * @param scope An instance of Scope.
     * @param session An instance of Scope.
     */
    void attach(Scope scope, Scope session) throws Exception;

    /**
     * Gets the child scopes.
     */
    List<Scope> getChildren();

    /**
     * @return True if this node is a leaf node.
     */
    boolean isLeaf();
    
    /**
     * @return True if this node is flagged as optional.
     */
    boolean isOptional();
    
    /**
     * @return True if this is a root node or top of the parse tree.
     */
    boolean isRoot();
    
    /**
     * @return True if the queried items have not yet been resolved.
     */
    boolean isEmpty();
    
    /**
     * @return True if the items have been resolved.
     */
    boolean isBound();
    
    /**
     * @return True if the node was frozen.
     */
    boolean isFrozen();
    
    /**
     * @return True if the node was hidden.
     */
    boolean isHidden();
    
    /**
     * @return True if the node has been modified since it was created.
     */
    boolean isDirty();
    
    /**
     * @return true if this node is read-only.
     */
    boolean isReadOnly();
    
    /**
     * Attaches a node listener to this node.
     * 
     * @param listener A node listener.
     */
    void addListener(NodeListener listener);
    
    /**
     * Gets a label that describes this node.
     */
    String getLabel();
    
    /**
     * Gets the kind of this node.
     */
    String getKind();
    
    /**
     * @return The level of the node in the parse tree.
     */
    int getDepth();
    
    /**
     * Sets the level of this node in the parse tree.
     * 
     * @param level The new level.
     */
    void setDepth(int level);
    
    /**
     * @return The offset of this node in the tree.
     */
    int getOffset();
    
    /**
     * Sets the offset of this node in the parse tree.
     * 
     * @param offset Sets the offset.
     */
    void setOffset(int offset);
    
    /**
     * Gets a slice from this node.
     * 
     * @param index Beginning of the slice.
     * @param count Length of the slice.
     * 
     * @return TextSlice object.
     */
    TextSlice slice(int index, int count);
    
    /**
     * Applies the comparator to this node.
     * 
     * @param comparator Comparer function.
     */
    void accept(ItemComparator comparator) throws Exception;
    
    /**
     * Resolves the left side against the given items.
     * 
     * @param items List of items.
     */
    Resolution resolveLeft(ItemList2 items) throws Exception;
    
    /**
     * Resolves the right side against the given items.
     * 
     * @param items List of items.
     */
    Resolution resolveRight(ItemList2 items) throws Exception;
    
    /**
     * Gets the children of this node.
     * 
     * @return A reference to an array of query nodes.
     */
    QueryNode[] getChildNodes();
    
    /**
     * Compares the query nodes.
     * 
     * @param other The node to compare with.
     * @param comparator An instance of Comparer.
     */
    boolean matches(QueryNode other, ItemComparator comparator) throws Exception;
    
    /**
     * Gets the result of the bind operation.
     */
    Resolution getResult();
    
    /**
     * Finishes this node.
     */
    void finish() throws Exception;
}
