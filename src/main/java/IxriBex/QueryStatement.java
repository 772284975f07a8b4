package IxriBex;

/** A statement as responders see it. */
class QueryStatement {
}
