package IxriBex;

/** Transformations applied to iterated rows. */
class Transformation {
}
