package IxriBex;

/** The version 1 payload field. */
class PayloadV1Field extends FieldBase
{
}
