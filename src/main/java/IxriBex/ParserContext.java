package IxriBex;

/** The parser state an expression was built in. */
class ParserContext {
}
