package IxriBex;

/** The optional block of context tag 161. */
class Block161Field extends OptionalField
{
}
