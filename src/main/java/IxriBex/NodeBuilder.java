package IxriBex;

/** A step of the planner that builds a plan node from the query options. */
class NodeBuilder {
    protected final QueryOptions options;

    NodeBuilder(QueryOptions options) {
        this.options = options;
    }

    /** The node the options carry; later steps refine it. */
    protected Node buildNode(QueryOptions options, Scope scope) throws Exception {
        return options.node;
    }
}
