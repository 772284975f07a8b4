/*
 * Tests TlsProtocolState, the TLS layer of a QUIC client, through its Context callbacks. Initial
 * keys and Retry tags are checked against the RFC 9001 and RFC 9369 test vectors, and the
 * key-update state machine is checked on its own. Full handshakes then run against the JDK's TLS
 * 1.3 SSLEngine, with record protection done by RecordKeys here, and against agent15's server
 * engine, fed raw handshake messages. A self-signed keystore from keytool serves both servers; the
 * Context pin decides whether the certificate is accepted.
 */
package IxriBex;

import static IxriBex.CipherTest.concat;
import static IxriBex.CipherTest.hex;
import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLEngine;
import javax.net.ssl.SSLEngineResult.HandshakeStatus;
import org.junit.Test;
import tech.kwik.agent15.ProtectionKeysType;
import tech.kwik.agent15.TlsConstants;
import tech.kwik.agent15.engine.ServerMessageSender;
import tech.kwik.agent15.engine.TlsMessageParser;
import tech.kwik.agent15.engine.TlsServerEngineFactory;
import tech.kwik.agent15.engine.TlsStatusEventHandler;
import tech.kwik.agent15.engine.impl.TlsServerEngineImpl;
import tech.kwik.agent15.extension.Extension;
import tech.kwik.agent15.handshake.HandshakeMessage;

public class TlsProtocolStateTest {
    /** The QUIC connection's side, recording what the TLS layer tells it. */
    static class Context implements TlsContext {
        /**
         * 1 selects QUIC version 1; one test sets the version 2 number to get the RFC 9369 keys.
         */
        long version = 1;
        final List<byte[]> written = new ArrayList<>();
        final List<String> log = new ArrayList<>();
        byte[] pinned;
        Boolean engineTrusted;
        Boolean signatureValid;
        String suite;
        boolean finished;

        public long getVersion() { return version; }
        public boolean isClient() { return true; }
        public Object getCrypto() { return null; }
        /**
         * Every config lookup answers 3000, which becomes the key-update timeout in milliseconds.
         */
        public Config getConfig() { return d -> 3000; }
        public void log(String message) { log.add(message); }
        public void writeRecord(byte[] data) { written.add(data); }
        public void finishHandshake() { finished = true; }
        public void reportWarning(String message) { log.add(message); }
        public void onKeyExchange(String expected, String actual) { }

        /**
         * Records the engine's own verdict, then replaces it with a pin check: only the exact
         * pinned encoding passes, so a null pin rejects any certificate.
         */
        public void onCertificate(byte[] data, String v, String type, String suite, boolean[] isValid) {
            engineTrusted = isValid[0];
            isValid[0] = Arrays.equals(pinned, data);
        }

        public void onSignature(String alg, byte[] hash, String f, String keyAlg, String v, boolean[] isValid) {
            signatureValid = isValid[0];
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
        s.deriveInitialKeys(dcid);
        // RFC 9001 A.1
        KeySchedule client = s.getClientWriteKeys();
        assertArrayEquals(hex("c0002e8dc0d66b261d98970b9c675985f1c757edf601b6547f4a34acba6df9a9"), client.getSecret());
        assertKeys(client, "1f369613dd76d5467730efcbe3b1a22d", "fa044b2f42a3fd3b46fb255c",
            "9f50449e04a0e810283a1e9933adedd2");
        assertKeys(s.getServerWriteKeys(), "cf3a5331653c364c88f0f379b6067e37", "0ac1493ca1905853b0bba03e",
            "c206b8d9b9f0f37644430b490eeaa314");
        // Deriving again from an equal connection id keeps the existing schedule object.
        s.deriveInitialKeys(dcid.clone());
        assertSame(client, s.getClientWriteKeys());
        s.setKeyTimestamp(0, true, 123);
        s.setKeyTimestamp(0, false, 7);
        assertEquals(123, client.timestamp);
        assertEquals(7, s.getServerWriteKeys().timestamp);
        // RFC 9001 A.4
        assertArrayEquals(hex("04a265ba2eff4d829058fb3f0f2496ba"),
            s.computeRetryTag(dcid, hex("ff000000010008f067a5502a4262b5746f6b656e")));

        Context c2 = new Context();
        // The QUIC version 2 number, which switches to the RFC 9369 salt and labels.
        c2.version = 0x6b3343cfL;
        TlsProtocolState v2 = new TlsProtocolState(c2);
        v2.deriveInitialKeys(dcid);
        // RFC 9369 A.1 and A.4
        assertKeys(v2.getClientWriteKeys(), "8b1a0bc121284290a29e0971b5cd045d", "91f73e2351d8fa91660e909f",
            "45b95e15235d6f45a6b19cbcb0294ba9");
        assertKeys(v2.getServerWriteKeys(), "82db637861d55e1d011f19ea71d5d2a7", "dd13c276499c0249d3310652",
            "edf6d05c83121201b436e16877593c3a");
        assertArrayEquals(hex("c8646ce8bfe33952d955543665dcc7b6"),
            v2.computeRetryTag(dcid, hex("cf6b3343cf0008f067a5502a4262b5746f6b656e")));
    }

    @Test
    public void keyUpdatesAlternateAndResetClearsThem() {
        Context c = new Context();
        TlsProtocolState s = new TlsProtocolState(c);
        s.deriveInitialKeys(hex("8394c8f03e515708"));
        s.startKeyUpdating(5, 1);
        assertTrue(s.isKeyUpdating());
        assertEquals(5, s.getKeyUpdatePacketNumber());
        // The deadline is now plus the configured 3000 ms, allowed 50 ms of drift.
        assertEquals(System.currentTimeMillis() + 3000, s.getKeyUpdateDeadline(), 50);
        assertEquals("KeyUpdate Start: PktNum(5), KeyPhase(1)", c.log.get(0));
        // Starting a second update while one is running fails with this message.
        assertEquals("startKeyUpdating: IsKeyUpdating is true", assertThrows(PropertyException.class, () -> s.startKeyUpdating(6, 0)).getMessage());
        s.endKeyUpdating();
        assertFalse(s.isKeyUpdating());
        // Ending the update adopts the phase given at start, 1, and clears the packet number to
        // -1.
        assertEquals(1, s.getKeyPhase());
        assertEquals(-1, s.getKeyUpdatePacketNumber());
        assertEquals("KeyUpdate End", c.log.get(1));
        assertEquals("endKeyUpdating: IsKeyUpdating is false", assertThrows(PropertyException.class, () -> s.endKeyUpdating()).getMessage());
        s.startKeyUpdating(9, 1);
        s.reset();
        assertTrue(!s.isKeyUpdating() && s.getKeyPhase() == 0 && s.getClientWriteKeys() == null);
    }

    static final char[] PASSWORD = "secret".toCharArray();
    static KeyStore keyStore;

    /** An EC P-256 key and self-signed certificate for "localhost", made once by the JDK's keytool. */
    static synchronized KeyStore keyStore() throws Exception {
        // Built once and shared by both handshake tests; synchronized guards the lazy creation.
        if (keyStore == null) {
            File f = File.createTempFile("tls", ".p12");
            // The empty temp file is deleted so keytool finds no file and creates a new keystore
            // at that path.
            f.delete();
            Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-keyalg",
                "EC", "-groupname", "secp256r1", "-alias", "s", "-dname", "CN=localhost", "-ext", "san=dns:localhost",
                "-keystore", f.getPath(), "-storepass", "secret").redirectErrorStream(true).start();
            // The output is drained before waiting so the process cannot block on a full pipe.
            p.getInputStream().readAllBytes();
            assertEquals(0, p.waitFor());
            keyStore = KeyStore.getInstance(f, PASSWORD);
            // The keystore is already in memory, so the file is no longer needed.
            f.delete();
        }
        return keyStore;
    }

    /** Runs the server's tasks and collects what it writes until it waits for input. */
    static byte[] pump(SSLEngine e) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ByteBuffer net = ByteBuffer.allocate(1 << 16);
        // Loops until the engine wants input or is done. NEED_TASK runs the delegated task;
        // otherwise the engine is asked to wrap empty application data, which yields its pending
        // handshake records.
        for (HandshakeStatus h; (h = e.getHandshakeStatus()) != HandshakeStatus.NOT_HANDSHAKING
            && h != HandshakeStatus.NEED_UNWRAP && h != HandshakeStatus.FINISHED;) {
            if (h == HandshakeStatus.NEED_TASK) {
                e.getDelegatedTask().run();
            } else {
                net.clear();
                e.wrap(ByteBuffer.allocate(0), net);
                out.write(net.array(), 0, net.position());
            }
        }
        return out.toByteArray();
    }

    static List<byte[]> records(byte[] b) {
        List<byte[]> list = new ArrayList<>();
        for (int i = 0, n; i < b.length; i += n) {
            // Each record is a 5-byte header with a big-endian length in bytes 3 and 4; a header
            // ending 00 20 gives 5 + 32 = 37 bytes.
            n = 5 + ((b[i + 3] & 0xFF) << 8 | b[i + 4] & 0xFF);
            list.add(Arrays.copyOfRange(b, i, i + n));
        }
        return list;
    }

    /** TLS 1.3 record protection (RFC 8446 §5.2), keys by HKDF-Expand-Label written here on javax.crypto.Mac. */
    static class RecordKeys {
        final String mac;
        final byte[] secret;
        long seq;

        RecordKeys(String suite, byte[] secret) {
            // SHA384 suites use HMAC-SHA384; all others use HMAC-SHA256.
            this.mac = suite.endsWith("SHA384") ? "HmacSHA384" : "HmacSHA256";
            this.secret = secret;
        }

        /**
         * HKDF-Expand-Label limited to one HMAC block: the info is a 2-byte length whose high byte
         * is 0, the label length, "tls13 " plus the label and an empty context, followed by
         * counter 1. So length must not exceed the hash size.
         */
        byte[] expand(String label, int length) throws Exception {
            Mac m = Mac.getInstance(mac);
            m.init(new SecretKeySpec(secret, mac));
            byte[] l = ("tls13 " + label).getBytes();
            m.update(new byte[] {0, (byte) length, (byte) l.length});
            m.update(l);
            m.update(new byte[] {0, 1});
            return Arrays.copyOf(m.doFinal(), length);
        }

        Cipher gcm(int mode, byte[] header) throws Exception {
            // The per-record nonce is the IV with the 64-bit sequence number XORed into its last 8
            // bytes.
            byte[] nonce = expand("iv", 12);
            for (int i = 0; i < 8; i++) {
                nonce[11 - i] ^= (byte) (seq >>> (8 * i));
            }
            // One counter serves both open and seal, so each instance is used for a single
            // direction.
            seq++;
            Cipher c = Cipher.getInstance("AES/GCM/NoPadding");
            // SHA384 suites here pair with AES-256 (32-byte key); the others with AES-128 (16
            // bytes).
            c.init(mode, new SecretKeySpec(expand("key", mac.endsWith("384") ? 32 : 16), "AES"),
                new GCMParameterSpec(128, nonce));
            // The 5-byte record header is the additional authenticated data.
            c.updateAAD(header);
            return c;
        }

        /** The record's content without its type byte and padding. */
        byte[] open(byte[] record) throws Exception {
            // The ciphertext after the header, GCM tag included, is decrypted in one step.
            byte[] p = gcm(Cipher.DECRYPT_MODE, Arrays.copyOf(record, 5)).doFinal(record, 5, record.length - 5);
            int n = p.length - 1;
            // Skips trailing zero padding; n stops on the inner content type byte, which the copy
            // then leaves out.
            while (p[n] == 0) {
                n--;
            }
            return Arrays.copyOf(p, n);
        }

        byte[] seal(byte[] message) throws Exception {
            // Outer type 0x17 and version 3.3. The length covers the message, the 1-byte inner
            // type and the 16-byte tag.
            byte[] header = {0x17, 3, 3, (byte) ((message.length + 17) >> 8), (byte) (message.length + 17)};
            // The inner content type 0x16 marks the payload as a handshake message.
            return concat(header, gcm(Cipher.ENCRYPT_MODE, header).doFinal(concat(message, new byte[] {0x16})));
        }
    }

    @Test
    public void handshakeWithTheJdkTls13Server() throws Exception {
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
        kmf.init(keyStore(), PASSWORD);
        SSLContext ctx = SSLContext.getInstance("TLSv1.3");
        ctx.init(kmf.getKeyManagers(), null, null);
        SSLEngine server = ctx.createSSLEngine();
        server.setUseClientMode(false);
        Context c = new Context();
        c.pinned = keyStore().getCertificate("s").getEncoded();
        TlsProtocolState s = new TlsProtocolState(c);
        s.setClientName("localhost");
        ClientHello tp = new ClientHello();
        tp.set(4, hex("80004000"));
        byte[] hello = s.buildClientHello(tp);
        // buildClientHello returns a bare handshake message, starting with type 1 (ClientHello)
        // and no record header.
        assertEquals(1, hello[0]);
        // Extension 0x39 holding the transport parameter 4 = 0x80004000.
        assertTrue(java.util.HexFormat.of().formatHex(hello).contains("00390006040480004000"));
        // Wraps the hello in a plaintext handshake record for the SSLEngine, with legacy version
        // 3.1.
        byte[] ch = concat(new byte[] {0x16, 3, 1, (byte) (hello.length >> 8), (byte) hello.length}, hello);
        server.unwrap(ByteBuffer.wrap(ch), ByteBuffer.allocate(1 << 16));
        RecordKeys serverKeys = null;
        // The plaintext handshake record carries the ServerHello, after which handshake keys
        // exist. Encrypted records are then opened with the server handshake keys; records of any
        // other type are skipped.
        for (byte[] r : records(pump(server))) {
            if (r[0] == 0x16) {
                s.processRecord(Arrays.copyOfRange(r, 5, r.length));
                assertTrue(s.hasTrafficSecrets() && !s.hasNextSecrets());
                s.prepareTrafficKeys();
                serverKeys = new RecordKeys(c.suite, s.getServerTrafficKeys().getSecret());
            } else if (r[0] == 0x17) {
                s.processRecord(serverKeys.open(r));
            }
        }
        assertEquals(server.getHandshakeSession().getCipherSuite(), c.suite);
        // Self-signed, so untrusted by the engine; the context's pin accepts it.
        assertTrue(!c.engineTrusted && c.signatureValid && c.finished && s.hasNextSecrets());
        // The client's first written message is its Finished, handshake type 20.
        byte[] finished = c.written.get(0);
        assertEquals(20, finished[0]);
        // The Finished is sealed under the client handshake secret before the server reads it.
        server.unwrap(ByteBuffer.wrap(new RecordKeys(c.suite, s.getClientTrafficKeys().getSecret()).seal(finished)),
            ByteBuffer.allocate(1 << 16));
        // The server took the client Finished; it now sends a NewSessionTicket under the 1-RTT keys.
        s.prepareNextKeys();
        RecordKeys app = new RecordKeys(c.suite, s.getServerNextKeys().getSecret());
        for (byte[] r : records(pump(server))) {
            s.processRecord(app.open(r));
        }
        ByteBuffer net = ByteBuffer.allocate(1 << 16);
        // Application data from the server decrypts under the same 1-RTT keys, confirming them.
        server.wrap(ByteBuffer.wrap("hello".getBytes()), net);
        assertEquals("hello", new String(app.open(Arrays.copyOf(net.array(), net.position()))));

        KeySchedule old = s.getServerNextKeys();
        // A key update derives the next secret with the "quic ku" label at the secret's length,
        // keeps the header-protection key, and retains the old keys as previous.
        s.advanceKeys();
        assertSame(old, s.getPreviousKeys());
        assertArrayEquals(new RecordKeys(c.suite, old.getSecret()).expand("quic ku", old.getSecret().length),
            s.getServerNextKeys().getSecret());
        assertArrayEquals(old.getHpKey(), s.getServerNextKeys().getHpKey());
        s.reset();
        // After reset the state can build a new ClientHello.
        assertEquals(1, s.buildClientHello(tp)[0]);
    }

    @Test
    public void transportParametersComeBackFromTheServer() throws Exception {
        // agent15's own server engine, raw handshake messages, extension 0x39 holding parameter 1 = 0x4064.
        for (byte[] pin : new byte[][] {null, keyStore().getCertificate("s").getEncoded()}) {
            // One proxy serves both callback interfaces: it collects each sent handshake message,
            // answers false to boolean methods and null to the rest.
            List<byte[]> toClient = new ArrayList<>();
            Object events = java.lang.reflect.Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {ServerMessageSender.class, TlsStatusEventHandler.class}, (o, m, a) -> {
                    if (m.getName().equals("send")) {
                        toClient.add(((HandshakeMessage) a[0]).getBytes());
                    }
                    return m.getReturnType() == boolean.class ? false : null;
                });
            TlsServerEngineImpl server = (TlsServerEngineImpl) new TlsServerEngineFactory(keyStore(), "s", PASSWORD)
                .createServerEngine((ServerMessageSender) events, (TlsStatusEventHandler) events);
            server.addSupportedCiphers(List.of(TlsConstants.CipherSuite.TLS_AES_128_GCM_SHA256));
            server.addServerExtensions(new Extension() {
                public byte[] getBytes() {
                    // Extension 0x39, length 4, holding parameter 1 with the 2-byte value 4064.
                    return hex("003900040102" + "4064");
                }
            });
            Context c = new Context();
            c.pinned = pin;
            TlsProtocolState s = new TlsProtocolState(c);
            s.setClientName("localhost");
            // The ClientHello goes straight to the server engine as a raw handshake message,
            // without record framing or protection.
            new TlsMessageParser().parseAndProcessHandshakeMessage(ByteBuffer.wrap(s.buildClientHello(new ClientHello())),
                server, ProtectionKeysType.None);
            try {
                for (byte[] m : toClient) {
                    s.processRecord(m);
                }
                assertArrayEquals(hex("4064"), s.getPeerTransportParameters().get(1));
                assertArrayEquals(hex("01024064"), (byte[]) s.getPeerExtensions().get(0x39));
                assertTrue(pin != null && c.finished);
            } catch (PropertyException e) {
                // Without a pin the certificate is rejected: processing throws, the handshake
                // never finishes, and the engine reported it untrusted as well.
                assertTrue(pin == null && !c.finished && c.engineTrusted == Boolean.FALSE);
            }
        }
    }
}
