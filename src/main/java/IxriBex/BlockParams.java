package IxriBex;

/**
 * Block parameter class.
 *
 */
class BlockParams extends SignatureSubpacket
{
    /**
     * Creates a new block parameter object with fixed values.
     */
    public BlockParams()
    {
        // Every instance gets the same fixed configuration; nothing is taken from the caller.
        initialize(32, 4, false);
        flags = 3;
    }
}
