package IxriBex;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;

public class TlsProtocolStateTest {
    static byte[] hex(String s) {
        return CipherTest.hex(s);
    }

    /** The QUIC connection's side, recording what the TLS layer tells it. */
    static class Context implements TlsContext {
        long version = 1;
        final List<byte[]> written = new ArrayList<>();
        final List<String> log = new ArrayList<>();
        byte[] pinned;
        Boolean engineTrusted;
        Boolean signatureValid;
        String suite;
        boolean finished;

        public long getTime() {
            return version;
        }

        public boolean isClient() {
            return true;
        }

        public Object getCrypto() {
            return null;
        }

        public Config getConfig() {
            return d -> 3000;
        }

        public void log(String message) {
            log.add(message);
        }

        public void writeRecord(byte[] data) {
            written.add(data);
        }

        public void finishHandshake() {
            finished = true;
        }

        public void reportWarning(String message) {
            log.add("warning " + message);
        }

        public void onCertificate(byte[] data, String v, String type, String suite, boolean[] isValid) {
            engineTrusted = isValid[0];
            isValid[0] = Arrays.equals(pinned, data);
        }

        public void onSignature(String alg, byte[] hash, String f, String keyAlg, String v, boolean[] isValid) {
            signatureValid = isValid[0];
        }

        public void onKeyExchange(String expected, String actual) {
        }

        public void onCipherSuite(String name, String code, String keyAlgo, int[] len, String h, String e, String t) {
            suite = name;
        }
    }

    static void assertKeys(KeySchedule k, String key, String iv, String hp) {
        assertArrayEquals(hex(key), k.getKey());
        assertArrayEquals(hex(iv), k.getIv());
        assertArrayEquals(hex(hp), k.getHpKey());
    }

    @Test
    public void initialKeysAndRetryTagsFollowTheRfcs() {
        byte[] dcid = hex("8394c8f03e515708");
        Context c = new Context();
        TlsProtocolState s = new TlsProtocolState(c);
        s.setTicket(dcid);
        // RFC 9001 A.1
        KeySchedule client = s.getClientWriteKeys();
        assertArrayEquals(hex("c00cf151ca5be075ed0ebfb5c80323c42d6b7db67881289af4008f1f6c357aea"), client.getSecret());
        assertKeys(client, "1f369613dd76d5467730efcbe3b1a22d", "fa044b2f42a3fd3b46fb255c",
            "9f50449e04a0e810283a1e9933adedd2");
        assertKeys(s.getServerWriteKeys(), "cf3a5331653c364c88f0f379b6067e37", "0ac1493ca1905853b0bba03e",
            "c206b8d9b9f0f37644430b490eeaa314");
        s.setTicket(dcid.clone());
        assertSame(client, s.getClientWriteKeys());
        s.setKeyTimestamp(0, true, 123);
        s.setKeyTimestamp(0, false, 7);
        assertEquals(123, client.timestamp);
        assertEquals(7, s.getServerWriteKeys().timestamp);
        // RFC 9001 A.4
        assertArrayEquals(hex("04a265ba2eff4d829058fb3f0f2496ba"),
            s.deriveSecret(dcid, hex("ff000000010008f067a5502a4262b5746f6b656e")));

        Context c2 = new Context();
        c2.version = 0x6b3343cfL;
        TlsProtocolState v2 = new TlsProtocolState(c2);
        v2.setTicket(dcid);
        // RFC 9369 A.1 and A.4
        assertKeys(v2.getClientWriteKeys(), "8b1a0bc121284290a29e0971b5cd045d", "91f73e2351d8fa91660e909f",
            "45b95e15235d6f45a6b19cbcb0294ba9");
        assertKeys(v2.getServerWriteKeys(), "82db637861d55e1d011f19ea71d5d2a7", "dd13c276499c0249d3310652",
            "edf6d05c83121201b436e16877593c3a");
        assertArrayEquals(hex("c8646ce8bfe33952d955543665dcc7b6"),
            v2.deriveSecret(dcid, hex("cf6b3343cf0008f067a5502a4262b5746f6b656e")));
    }

    @Test
    public void keyUpdatesAlternateAndResetClearsThem() {
        Context c = new Context();
        TlsProtocolState s = new TlsProtocolState(c);
        s.setTicket(hex("8394c8f03e515708"));
        long before = System.currentTimeMillis();
        s.startKeyUpdating(5, 1);
        assertTrue(s.isKeyUpdating());
        assertEquals(5, s.getKeyUpdatePacketNumber());
        assertTrue(s.getKeyUpdateDeadline() >= before + 3000 && s.getKeyUpdateDeadline() <= System.currentTimeMillis() + 3000);
        assertEquals("KeyUpdate Start: PktNum(5), KeyPhase(1)", c.log.get(0));
        try {
            s.startKeyUpdating(6, 0);
            fail();
        } catch (PropertyException e) {
            assertEquals("startKeyUpdating: IsKeyUpdating is true", e.getMessage());
        }
        s.endKeyUpdating();
        assertFalse(s.isKeyUpdating());
        assertEquals(1, s.getKeyPhase());
        assertEquals(-1, s.getKeyUpdatePacketNumber());
        assertEquals("KeyUpdate End", c.log.get(1));
        try {
            s.endKeyUpdating();
            fail();
        } catch (PropertyException e) {
            assertEquals("endKeyUpdating: IsKeyUpdating is false", e.getMessage());
        }
        s.startKeyUpdating(9, 1);
        s.reset();
        assertFalse(s.isKeyUpdating());
        assertEquals(0, s.getKeyPhase());
        assertNull(s.getClientWriteKeys());
        assertNull(s.getServerWriteKeys());
    }
}
