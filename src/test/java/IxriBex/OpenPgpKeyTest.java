/*
 * Checks KeyEntry against keys and signatures that BouncyCastle really produces. The revocation
 * helper builds a signed vector from a key pair and can damage one byte of it. The entry helper
 * wraps a raw public-key body in a KeyEntry. The tests read key id, version, timestamp and expiry,
 * then show which revocations applyRevocation accepts, rejects with code 119 or ignores. The last
 * test checks the text that two subpacket dumps print.
 */
package IxriBex;

import static org.junit.Assert.*;

import java.nio.ByteBuffer;
import java.security.KeyPairGenerator;
import java.util.Date;
import org.bouncycastle.bcpg.HashAlgorithmTags;
import org.bouncycastle.bcpg.PublicKeyAlgorithmTags;
import org.bouncycastle.bcpg.sig.Features;
import org.bouncycastle.openpgp.PGPPublicKey;
import org.bouncycastle.openpgp.PGPSignature;
import org.bouncycastle.openpgp.PGPSignatureGenerator;
import org.bouncycastle.openpgp.operator.jcajce.JcaPGPContentSignerBuilder;
import org.bouncycastle.openpgp.operator.jcajce.JcaPGPKeyPair;
import org.junit.Test;

public class OpenPgpKeyTest {

    /** The revocation vector: the signer's key id, then the signature packet BouncyCastle makes. */
    static BaseConfig revocation(JcaPGPKeyPair kp, int type, String userId, long keyId, int flip) throws Exception {
        PGPSignatureGenerator g = new PGPSignatureGenerator(
                new JcaPGPContentSignerBuilder(PublicKeyAlgorithmTags.RSA_GENERAL, HashAlgorithmTags.SHA256));
        // The signature type passed here decides whether the result is a key revocation or a
        // certification revocation.
        g.init(type, kp.getPrivateKey());
        // With a null user id the signature covers the key alone; otherwise it covers the user id
        // bound to the key.
        PGPSignature s = userId == null ? g.generateCertification(kp.getPublicKey())
                : g.generateCertification(userId, kp.getPublicKey());
        byte[] sig = s.getEncoded();
        // ByteBuffer writes big-endian, so the first 8 bytes are the key id, most significant byte
        // first, followed by the whole encoded signature packet.
        byte[] v = ByteBuffer.allocate(8 + sig.length).putLong(keyId).put(sig).array();
        // A negative flip leaves the vector intact; any other value toggles the lowest bit of that
        // one byte.
        if (flip >= 0) {
            v[flip] ^= 1;
        }
        BaseConfig c = new BaseConfig();
        c.set(v, v.length);
        return c;
    }

    static KeyEntry entry(byte[] body) {
        PublicKeyPacket pk = new PublicKeyPacket();
        pk.set(body, body.length);
        KeyEntry e = new KeyEntry();
        // The first argument stays null, so the entry holds only the public-key packet built from
        // the body.
        e.setKeys(null, pk);
        return e;
    }

    @Test
    public void keyEntryHoldsAKeyAndAppliesARealRevocation() throws Exception {
        KeyPairGenerator rsa = KeyPairGenerator.getInstance("RSA");
        rsa.initialize(2048);
        // The creation time is fixed so that the timestamp bytes asserted below are known in
        // advance.
        JcaPGPKeyPair kp = new JcaPGPKeyPair(PublicKeyAlgorithmTags.RSA_GENERAL, rsa.generateKeyPair(),
                new Date(1700000000000L));
        PGPPublicKey pub = kp.getPublicKey();
        byte[] body = pub.getPublicKeyPacket().getEncodedContents();
        KeyEntry e = entry(body);
        // The key id is compared as 16 uppercase hex digits, zero-padded, the same form
        // BouncyCastle's id takes here.
        assertEquals(String.format("%016X", pub.getKeyID()), e.getKeyIdHex());
        assertEquals(4, e.getVersion());
        TextAccumulator t = new TextAccumulator();
        e.writeTimestamp(t);
        // 1700000000000 ms is 1700000000 s, which is 0x6553F100, written as four big-endian bytes.
        assertArrayEquals(CipherTest.hex("6553F100"), t.getBytes());
        assertFalse(e.isRevoked());
        // The key sets no expiry, so even a time near Long.MAX_VALUE does not count as expired.
        assertFalse(e.isExpiredAt(Long.MAX_VALUE - 1));

        // The untampered vector's length minus one is the index of its final byte, which lies
        // inside the signature value.
        int last = revocation(kp, PGPSignature.KEY_REVOCATION, null, pub.getKeyID(), -1).getLength() - 1;
        BaseConfig tampered = revocation(kp, PGPSignature.KEY_REVOCATION, null, pub.getKeyID(), last);
        // Another key's revocation is passed over.
        e.applyRevocation(revocation(kp, PGPSignature.KEY_REVOCATION, null, pub.getKeyID() ^ (1L << 56), -1));
        assertFalse(e.isRevoked());
        // The key id matches but the signature does not verify, so the entry throws code 119 and
        // stays unrevoked.
        assertEquals(119, Asn1CodecTest.expectCode(() -> e.applyRevocation(tampered), "Revocation signature is not valid."));
        assertFalse(e.isRevoked());
        e.applyRevocation(revocation(kp, PGPSignature.KEY_REVOCATION, null, pub.getKeyID(), -1));
        assertTrue(e.isRevoked());
        // Revoked is final, for the entry and its copy.
        KeyEntry copy = (KeyEntry) e.clone();
        // The clone has its own key object, yet the key id bytes are equal.
        assertNotSame(e.getKey(), copy.getKey());
        assertArrayEquals(e.getKey().getKeyId(), copy.getKey().getKeyId());
        // Neither call may throw: once revoked, neither the entry nor its clone checks a later
        // revocation.
        e.applyRevocation(tampered);
        copy.applyRevocation(tampered);

        // A certification revocation covers the first user id; it does not make the key revoked.
        KeyEntry u = entry(body);
        u.addUserId("Alice <a@example.com>", new TextAccumulator());
        u.addUserId("Bob <b@example.com>", new TextAccumulator());
        BaseConfig bob = revocation(kp, PGPSignature.CERTIFICATION_REVOCATION, "Bob <b@example.com>", pub.getKeyID(), -1);
        // Only the first user id is covered, so a revocation signed over the second one does not
        // verify.
        assertEquals(119, Asn1CodecTest.expectCode(() -> u.applyRevocation(bob), "Revocation signature is not valid."));
        u.applyRevocation(revocation(kp, PGPSignature.CERTIFICATION_REVOCATION, "Alice <a@example.com>", pub.getKeyID(), -1));
        // The key's status takes the signature type of the revocation that was applied.
        assertEquals(PGPSignature.CERTIFICATION_REVOCATION, u.getKey().getStatus());
        assertFalse(u.isRevoked());
    }

    @Test
    public void v3KeyExpiry() throws Exception {
        // Created at 1 s, valid 1 day, modulus FF.
        KeyEntry e = entry(CipherTest.hex("03000000010001010008FF000203"));
        // For a version 3 key the key id is the low 64 bits of the modulus, so a one-byte modulus
        // gives fifteen zero digits and then FF.
        assertEquals("00000000000000FF", e.getKeyIdHex());
        // KeyUtils.isExpired compares against the current time, long past the one day after
        // creation.
        assertTrue(KeyUtils.isExpired(e.getKey()));
        assertFalse(e.isExpiredAt(0));
        // Expiry is at creation plus days times 86400, here 1 + 86400 = 86401, and that instant
        // already counts as expired.
        assertTrue(e.isExpiredAt(86401));
        assertTrue(e.isExpiredAt(100000));
        // An expired key takes no revocation, valid or not.
        BaseConfig junk = new BaseConfig();
        junk.set(new byte[] {1, 2, 3}, 3);
        // Three bytes could not be parsed as a revocation, yet no exception follows because the
        // expired key is not checked.
        e.applyRevocation(junk);
        assertFalse(e.isRevoked());
    }

    @Test
    public void subpacketDumps() throws Exception {
        ByteArrayDump d = new ByteArrayDump();
        // With no data the dump prints its header alone: a CRLF, two tabs, the type, then length
        // 0.
        assertEquals("\r\n\t\tSubpacket type 22, length 0", d.toString());
        d.setData(new byte[] {2, 3, 1});
        // Each byte follows the length as two hex digits, separated by commas.
        assertEquals("\r\n\t\tSubpacket type 22, length 3, 02, 03, 01", d.toString());
        assertEquals(d.toString(), d.toString());

        FeaturesSubpacket f = new FeaturesSubpacket();
        assertEquals("\r\n\t\tSubpacket type 30, length 0", f.toString());
        f.setData(new Features(false, (byte) (Features.FEATURE_MODIFICATION_DETECTION | Features.FEATURE_SEIPD_V2)).getData());
        // MODIFICATION_DETECTION is bit 0x01 and SEIPD_V2 is bit 0x08; each set bit prints one
        // bracketed name on a new line indented by three tabs.
        assertEquals("\r\n\t\tSubpacket type 30, length 1\r\n\t\t\tFeatures: [v1 SEIPD] [v2 SEIPD]", f.toString());
        // 0x0F sets the four low bits, and their names are listed from the lowest bit up.
        f.setData(new byte[] {0x0F});
        assertTrue(f.toString().endsWith("Features: [v1 SEIPD] [Reserved (AEAD Encrypted Data Packet (packet 20) and v5 SKESK)]"
                + " [Reserved (v5 Public Key and 32 octets fingerprint)] [v2 SEIPD]"));
        // A zero byte still prints the Features label, with no names after it.
        f.setData(new byte[] {0});
        assertTrue(f.toString().endsWith("length 1\r\n\t\t\tFeatures:"));
    }
}
