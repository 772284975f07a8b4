package IxriBex;

/** A node of a parsed SQL statement. */
public interface ParseNode extends ReadRequest {
}
