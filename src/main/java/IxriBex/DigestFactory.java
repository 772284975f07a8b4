package IxriBex;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

/**
 * Creates digests by name. Short names (sha1, sha256, sha384, sha512, md5) and the XML
 * Signature/Encryption URIs that end in them (for example
 * http://www.w3.org/2001/04/xmlenc#sha256) are accepted.
 */
class DigestFactory {

    static DigestContext create(String algorithm) throws DigestCreationException {
        String name = algorithm == null ? "" : algorithm.substring(algorithm.indexOf('#') + 1).toUpperCase(Locale.ROOT).replace("-", "");
        if (name.startsWith("SHA")) {
            name = "SHA-" + name.substring(3);
        }
        try {
            return new DigestContext(MessageDigest.getInstance(name));
        } catch (NoSuchAlgorithmException e) {
            throw new DigestCreationException("Unknown digest algorithm: " + algorithm, e);
        }
    }

    /** The digest bytes; the context starts over afterwards. */
    static byte[] finish(DigestContext context) {
        return context.digest.digest();
    }
}
