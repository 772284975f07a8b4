package IxriBex;

/** Kinds of literal text. */
enum LiteralType {
    STRING
}
