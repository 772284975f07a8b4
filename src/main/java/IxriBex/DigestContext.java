package IxriBex;

import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;

/**
 * A running digest computation.
 */
class DigestContext {
    final MessageDigest digest;

    DigestContext(MessageDigest digest) {
        this.digest = digest;
    }

    void update(byte[] data) {
        digest.update(data);
    }

    /** Reads the stream to its end into the digest. */
    void update(InputStream in) throws IOException {
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) != -1; ) {
            digest.update(buf, 0, n);
        }
    }
}
