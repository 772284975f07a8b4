package IxriBex;

/** A term of a condition after resolution. */
class ConditionTerm {
}
