package IxriBex;

/** A field kept as it was read. */
class GenericField extends FieldBase
{
}
