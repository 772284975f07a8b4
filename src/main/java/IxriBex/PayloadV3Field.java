package IxriBex;

/** The version 3 payload field. */
class PayloadV3Field extends FieldBase
{
}
