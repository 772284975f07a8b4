package IxriBex;

/** Answers parts of a statement that the engine asks about. */
interface Responder {
    ParseNode resolve(QueryStatement query, ValueHolder holder) throws Exception;

    boolean handles(QueryStatement query, ValueHolder holder);
}
