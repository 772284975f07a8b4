package IxriBex;

/** A statement being run against a table: the table's options and columns, and the statement. */
public class RequestContext extends ConnectionInfo {
}
