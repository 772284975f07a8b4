package IxriBex;

/**
 * An OpenPGP signature subpacket: its type, the signature version it belongs to, the critical
 * bit and its data, with a text dump. The dump's header shows the type when bit 1 of the display
 * flags is set and the data length when bit 2 is set.
 */
class SignatureSubpacket {
    protected int flags;
    protected TextAccumulator text = new TextAccumulator();
    private int type;
    private int version;
    private boolean critical;
    private byte[] data = new byte[0];

    protected void initialize(int type, int version, boolean critical) {
        this.type = type;
        this.version = version;
        this.critical = critical;
    }

    public int getType() {
        return type;
    }

    public int getVersion() {
        return version;
    }

    public boolean isCritical() {
        return critical;
    }

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data == null ? new byte[0] : data;
    }

    /** Clears the dump text, writes the header and returns the text. */
    @Override
    public String toString() {
        text.clear();
        text.append("\r\n\t\tSubpacket");
        if ((flags & 1) != 0) {
            text.append(" type " + type + (critical ? " (critical)" : ""));
        }
        if ((flags & 2) != 0) {
            text.append(", length " + data.length);
        }
        return text.getText();
    }
}
