package IxriBex;

/**
 * One direction of a TLS connection: its parameters and, once set, its keys.
 */
class ConnectionState {
    public SecurityParameters params = new SecurityParameters();
    public byte[] key;
    public byte[] iv;
    public byte[] macSecret;
    public byte[] fixedIv;

    /** Active once the keys are set. */
    boolean isActive() {
        return key != null;
    }

    void setKeys(byte[] key, byte[] iv) throws PropertyException {
        this.key = key;
        this.iv = iv;
    }

    void setMacSecret(byte[] macSecret) {
        this.macSecret = macSecret;
    }

    void setFixedIv(byte[] fixedIv) {
        this.fixedIv = fixedIv;
    }
}
