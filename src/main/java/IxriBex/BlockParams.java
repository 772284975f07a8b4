package IxriBex;

/**
 * Block parameter class.
 *
 */
class BlockParams extends BlockParamsBase
{
    /**
     * Creates a new block parameter object with fixed values.
     */
    public BlockParams()
    {
        // Every instance gets the same fixed configuration; nothing is taken from the caller.
        configure(32, 4, false);
        mode = 3;
    }
}
