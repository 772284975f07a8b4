package IxriBex;

/**
 * The signature subpacket base under the names the block-parameter class uses: configure sets the
 * type, version and critical bit, and mode holds the display flags.
 */
class BlockParamsBase extends SignatureSubpacket {
    protected int mode;

    protected void configure(int type, int version, boolean critical) {
        initialize(type, version, critical);
    }

    @Override
    protected int getDisplayFlags() {
        return mode;
    }
}
