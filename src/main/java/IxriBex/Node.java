package IxriBex;

import java.util.Optional;

/** A node of the query plan, fed into its parent node. */
class Node {
    private final Node parent;

    Node(Node parent) {
        this.parent = parent;
    }

    public Optional<Node> getParent() {
        return Optional.ofNullable(parent);
    }
}
