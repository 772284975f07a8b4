package IxriBex;

/**
 * The signature subpacket base under the names the extension classes use: init sets the type,
 * version and critical bit, headerMode holds the display flags and builder is the dump text.
 */
class TlsExtension extends SignatureSubpacket {
    protected int headerMode;
    protected final TextAccumulator builder = text;

    protected void init(int type, int version, boolean critical) {
        initialize(type, version, critical);
    }

    @Override
    protected int getDisplayFlags() {
        return headerMode;
    }
}
