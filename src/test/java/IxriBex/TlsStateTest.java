/*
 * Exercises TlsState, which holds a connection's protocol version, role, hash choice and key
 * material, by building bare states with the state helper and calling their methods directly. The
 * tests cover the version checks, which direction keys go to for each role, handshake hashing and
 * verify data, the PRF of each version, and RSA encryption, PSS signing and fragment limits
 * through the state's keys. Tests set public fields such as hashIndex, primaryKey and peer by
 * hand, so each result depends on what was set just before the call.
 */
package IxriBex;

import static IxriBex.CipherTest.concat;
import static IxriBex.CipherTest.hex;
import static org.junit.Assert.*;

import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.Signature;
import java.security.spec.MGF1ParameterSpec;
import java.security.spec.PSSParameterSpec;
import java.util.Arrays;
import org.junit.Test;

public class TlsStateTest {
    /**
     * Builds a state with only the version and role set, and leaves every other field as a new
     * TlsState has it.
     */
    static TlsState state(int version, boolean client) {
        TlsState s = new TlsState();
        s.protocolVersion = (short) version;
        s.isClient = client;
        return s;
    }

    @Test
    public void versionPredicatesAndSuiteChecks() {
        // 768 is 0x0300 and 771 is 0x0303, and 0xFEFD, the DTLS 1.2 wire value, must count as TLS
        // 1.2 or later.
        assertTrue(state(768, true).isSsl3() && state(771, true).isTls12() && state(0xFEFD, true).isTls12OrLater());
        // Scheme 0x0804 is not RSA-PSS under version 771, but it is under 772 on the next line.
        assertFalse(state(769, true).isTls12OrLater() || state(771, true).isRsaPssScheme(0x0804));
        assertTrue(state(772, true).isTls13() && state(772, true).isRsaPssScheme(0x0804));
        // Only one zero byte comes off here: {0,0,5} becomes {0,5}.
        assertArrayEquals(new byte[] {0, 5}, TlsState.stripLeadingZero(new byte[] {0, 0, 5}));
    }

    @Test
    public void keysGoToTheSideOfTheRole() throws Exception {
        byte[] m3 = {3};
        byte[] m4 = {4};
        TlsState c = state(771, true);
        // On a client the first argument is the write side: the keys make it write-ready but not
        // read-ready, and the first MAC secret goes to writeState.
        c.setLocalKeys(m3, m4);
        c.setMacSecrets(m3, m4);
        assertTrue(c.isWriteReady() && !c.isReadReady() && c.writeState.macSecret == m3 && c.readState.macSecret == m4);
        TlsState s = state(771, false);
        // The same calls on a server put the first argument on the read side, so readState gets
        // the first fixed IV.
        s.setLocalKeys(m3, m4);
        s.setFixedIvs(m3, m4);
        assertTrue(s.isReadReady() && !s.isWriteReady() && s.readState.fixedIv == m3);
    }

    @Test
    public void handshakeHashVerifyDataAndLabels() throws Exception {
        TlsState s = state(771, true);
        byte[] abc = "abc".getBytes();
        byte[] md5sha1 = concat(MessageDigest.getInstance("MD5").digest(abc),
            MessageDigest.getInstance("SHA-1").digest(abc));
        // A fresh state hashes with MD5 followed by SHA-1, which is 16 plus 20 bytes.
        assertArrayEquals(md5sha1, s.hashHandshake(abc));
        // For version 771 the index moves to 1, and the verify data below shows that index 1
        // hashes with SHA-256.
        s.updateHashIndex();
        assertEquals(1, s.hashIndex);
        // The expected bytes are 64 spaces (byte 32), the context string, one zero byte, and then
        // the hash of the input.
        byte[] v = s.buildVerifyData(abc, true);
        byte[] spaces = new byte[64];
        Arrays.fill(spaces, (byte) 32);
        assertArrayEquals(concat(spaces, "TLS 1.3, client CertificateVerify".getBytes(), new byte[1],
            MessageDigest.getInstance("SHA-256").digest(abc)), v);
        assertEquals("client finished", new String(s.getLabelBytes(true)));
        // An SSL 3.0 server gets a four-byte label instead of a text one.
        assertEquals("SRVR", new String(state(768, true).getLabelBytes(false)));
        // An index past the known hashes makes hashHandshake throw TlsException with code 276.
        s.hashIndex = 3;
        assertEquals(276, assertThrows(TlsException.class, () -> s.hashHandshake(abc)).getCode());
    }

    @Test
    public void prfOfEachVersion() throws Exception {
        byte[] secret = hex("9b63232436de25e783fae7d5b7c17e88");
        byte[] seed = hex("a0ba9f936cda311827a6f796ffd5198c");
        byte[] label = "test label".getBytes();
        TlsState s = state(771, true);
        s.hashIndex = 1;
        // The TLS 1.2 PRF (P_SHA256) test vector.
        assertArrayEquals(hex("e3f229ba727be17b8d122620557cd453c2aab21d07c3d495329b52d4e61edb5a6b301791e90d35c9c9a4"
            + "6b4e14baf9af0fa022f7077def17abfd3797c0564bab4fbc91666e9def9b97fce34f796789baa48082d122ee42c5a72e5a5110"
            + "fff70187347b66"), s.computePrfWithLabel(secret, label, seed, 100));
        // Index 2 selects another hash, which is checked against a 48-byte output.
        s.hashIndex = 2;
        assertArrayEquals(hex("dd88775cd827187b67a3f7652b5c13f715791cc46e0274a6d3fb16651103defc544cd8afb68369a219bb"
            + "918b8b21ddb1"), s.computePrfWithLabel(secret, label, seed, 48));
        // Versions 769 and 768 each have their own PRF, so the same secret, label and seed give a
        // different expected output for each.
        s = state(769, true);
        assertArrayEquals(hex("661740e6f98bc901efd2738502a71c03f76dd2f86298549b1148eff06714cf0f6b7c532cd8c69f1530e0"
            + "bb680eec34c4"), s.computePrfWithLabel(secret, label, seed, 48));
        s = state(768, true);
        assertArrayEquals(hex("9535956369d51ce9a75c43d2045ff2681ae04a47f993ab0ec0f9ff0be3b41a81decd52784e36ff8fee9b"
            + "7c018b4ca6b3"), s.computePrfWithLabel(secret, label, seed, 48));
    }

    @Test
    public void rsaThroughTheStateKeys() throws Exception {
        TlsState s = state(771, true);
        // getDefaultKeyParams returns one shared instance, as the identity check on the next line
        // shows.
        s.setKeyParams(TlsState.getDefaultKeyParams());
        assertSame(TlsState.getDefaultKeyParams(), TlsState.getDefaultKeyParams());
        // Pads the 9 bytes of text with zeros up to 48 bytes.
        byte[] pms = Arrays.copyOf("premaster".getBytes(), 48);
        assertArrayEquals(pms, s.decrypt(s.encrypt(pms)));

        KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
        g.initialize(2048);
        java.security.KeyPair kp = g.generateKeyPair();
        TlsState r = state(771, true);
        // Both key slots hold the same pair, so signing, verifying and the RSA round trip all use
        // one 2048-bit key.
        r.primaryKey = r.secondaryKey = new AsymmetricKey(kp.getPublic(), kp.getPrivate());
        byte[] m = "message".getBytes();
        byte[] sig = r.signData(m, "SHA256", true);
        assertTrue(r.verifySignature(m, sig, "SHA256", true));
        // The JDK verifier must accept the signature with SHA-256, MGF1 with SHA-256, a 32-byte
        // salt and trailer 1. So with the true flag, signData makes a standard RSASSA-PSS
        // signature with these parameters.
        Signature jdk = Signature.getInstance("RSASSA-PSS");
        jdk.setParameter(new PSSParameterSpec("SHA-256", "MGF1", MGF1ParameterSpec.SHA256, 32, 1));
        jdk.initVerify(kp.getPublic());
        jdk.update(m);
        assertTrue(jdk.verify(sig));
        // Flipping one bit must make verification fail.
        sig[5] ^= 1;
        assertFalse(r.verifySignature(m, sig, "SHA256", true));
        assertArrayEquals(pms, r.decrypt(r.encrypt(pms)));
        // With the 2048-bit key in primaryKey the limit is 2048. Clearing the key gives 0, and a
        // peer record then supplies its own 1024.
        assertEquals(2048, r.getFragmentLimit());
        r.primaryKey = null;
        assertEquals(0, r.getFragmentLimit());
        r.peer = new PeerInfo(1024);
        assertEquals(1024, r.getFragmentLimit());
    }
}
