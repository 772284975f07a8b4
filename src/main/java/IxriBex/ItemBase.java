package IxriBex;

/** Base of script items; SingleValueItem holds its attribute rules. */
class ItemBase {
}
