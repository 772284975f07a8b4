package IxriBex;

/** The variable data field. */
class ExtraDataField extends FieldBase
{
}
