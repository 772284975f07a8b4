/*
 * Mutable holder for a single ColumnRef, exposed as a public field.
 */
package IxriBex;

final class ValueHolder {
   public ColumnRef target;
}
