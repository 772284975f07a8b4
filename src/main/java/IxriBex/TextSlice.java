package IxriBex;

/** A slice of a node's text. */
class TextSlice {
}
