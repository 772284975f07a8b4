package IxriBex;

/** A node of the execution plan that feeds rows to an operator. */
class OperatorNode {
}
