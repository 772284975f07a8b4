package IxriBex;

/** A field that may be absent from the message. */
class OptionalField extends FieldBase
{
    private boolean present;

    void setPresent(boolean present)
    {
        this.present = present;
    }

    boolean isPresent()
    {
        return present;
    }
}
