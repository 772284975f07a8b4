package IxriBex;

/**
 * Negotiated parameters of one direction: the PRF/handshake hash of TLS 1.2 and later
 * (1 = SHA-256, 2 = SHA-384 for the SHA-384 suites) and whether the suite is an export one.
 */
class SecurityParameters {
    public int prfHash = 1;
    public boolean export;

    /** 0 (MD5 and SHA-1) before TLS 1.2, else prfHash; DTLS 1.2 (0xFEFD) counts as TLS 1.2. */
    int getHashIndex(short protocolVersion) {
        return protocolVersion >= 771 || (protocolVersion & 0xFFFF) == 0xFEFD ? prfHash : 0;
    }

    boolean isExport() {
        return export;
    }
}
