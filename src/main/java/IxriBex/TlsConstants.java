/*
 * Holds the fixed ASCII byte strings of the TLS handshake, each built once when the class loads.
 * concat joins two such arrays, for example a label and the bytes that follow it.
 */
package IxriBex;

import java.nio.charset.StandardCharsets;

/**
 * Fixed strings of the TLS handshake: CertificateVerify contexts (TLS 1.3), Finished labels
 * (TLS 1.0-1.2) and the SSL 3.0 sender codes.
 */
class TlsConstants {
    static final byte[] CLIENT_VERIFY_CONTEXT = ascii("TLS 1.3, client CertificateVerify");
    static final byte[] SERVER_VERIFY_CONTEXT = ascii("TLS 1.3, server CertificateVerify");
    static final byte[] CLIENT_FINISHED_LABEL = ascii("client finished");
    static final byte[] SERVER_FINISHED_LABEL = ascii("server finished");
    static final byte[] SSL3_CLIENT_SENDER = ascii("CLNT");
    static final byte[] SSL3_SERVER_SENDER = ascii("SRVR");

    private static byte[] ascii(String s) {
        // US_ASCII maps each character of these literals to one byte, so "CLNT" gives exactly 4
        // bytes.
        return s.getBytes(StandardCharsets.US_ASCII);
    }

    /**
     * The result holds a's bytes followed by b's, in that order, built through a ByteArrayBuilder.
     */
    static byte[] concat(byte[] a, byte[] b) {
        ByteArrayBuilder out = new ByteArrayBuilder();
        out.appendBytes(a);
        out.appendBytes(b);
        return out.toByteArray();
    }
}
