package IxriBex;

/** The columns a row iterator produces. */
class ColumnDefinitions {
}
