package IxriBex;

/** A WHERE condition that a request could not take, kept with its parse node. */
public class WhereNode {
    private final ParseNode node;

    public WhereNode(ParseNode node) {
        this.node = node;
    }

    public ParseNode getParseNode() {
        return node;
    }
}
