package IxriBex;

/** A condition a request could not take, with why: Where means the query evaluates it itself. */
public class ParseError {
    private final ReadRequest node;
    private final ErrorCode code;

    public ParseError(ReadRequest node, ErrorCode code) {
        this.node = node;
        this.code = code;
    }

    public ReadRequest getNode() {
        return node;
    }

    public ErrorCode getCode() {
        return code;
    }
}
