package IxriBex;

/** The operator of a LogicalNode. */
public enum LogicalOperator {
    And, Or
}
