package IxriBex;

/**
 * Base of the text functions a template or script applies to values.
 */
abstract class FunctionBase {
}
