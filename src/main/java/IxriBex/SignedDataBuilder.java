package IxriBex;

/**
 * Creates file attachment entries.
 *
 */
class SignedDataBuilder extends PartContainer
{
    /**
     * Constructor. Not to be used outside this package.
     *
     * @param owner Passed to the base class.
     */
    public SignedDataBuilder(Object owner)
    {
        super(null, owner);
    }

    @Override
    protected ParsedPart createEntry()
    {
        // Each entry is a FileAttachment owned by this container and created with false.
        return(new FileAttachment(false, this));
    }
}
