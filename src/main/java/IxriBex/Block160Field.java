package IxriBex;

/** The optional block of context tag 160. */
class Block160Field extends OptionalField
{
}
