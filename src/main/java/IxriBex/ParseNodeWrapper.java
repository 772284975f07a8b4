package IxriBex;

/** Parse nodes handed to the SQL builder as one condition (their conjunction). */
class ParseNodeWrapper {
    final ParseNode[] nodes;

    ParseNodeWrapper(ParseNode[] nodes) {
        this.nodes = nodes;
    }
}
