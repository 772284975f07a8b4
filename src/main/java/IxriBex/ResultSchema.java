package IxriBex;

/** Decodes the rows of a result. */
class ResultSchema {
}
