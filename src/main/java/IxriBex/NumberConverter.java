package IxriBex;

/** The converter of numeric literals: the numeric rules of ValueConverter. */
class NumberConverter extends ValueConverter {
}
