package IxriBex;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.function.Supplier;
import javax.net.ssl.X509TrustManager;
import tech.kwik.agent15.NewSessionTicket;
import tech.kwik.agent15.ProtectionKeysType;
import tech.kwik.agent15.TlsConstants.CipherSuite;
import tech.kwik.agent15.TlsConstants.NamedGroup;
import tech.kwik.agent15.TlsConstants.SignatureScheme;
import tech.kwik.agent15.alert.BadCertificateAlert;
import tech.kwik.agent15.alert.HandshakeFailureAlert;
import tech.kwik.agent15.engine.ClientMessageSender;
import tech.kwik.agent15.engine.DefaultHostnameVerifier;
import tech.kwik.agent15.engine.TlsMessageParser;
import tech.kwik.agent15.engine.TlsStatusEventHandler;
import tech.kwik.agent15.engine.impl.TlsClientEngineImpl;
import tech.kwik.agent15.extension.Extension;
import tech.kwik.agent15.extension.KeyShareExtension;
import tech.kwik.agent15.extension.UnknownExtension;
import tech.kwik.agent15.handshake.CertificateVerifyMessage;
import tech.kwik.agent15.handshake.FinishedMessage;
import tech.kwik.agent15.handshake.HandshakeMessage;

/**
 * A TLS 1.3 client for QUIC (RFC 9001): handshake messages without a record layer, no middlebox
 * compatibility mode, the transport parameters in extension 0x39. The handshake itself is the
 * agent15 engine's; this class configures it, splits incoming bytes into messages at their
 * protection level, hands out sent messages and traffic secrets, and reports certificate,
 * signature and suite to the listener, which has the last word on certificate and signature.
 */
class TlsClient implements ClientMessageSender, TlsStatusEventHandler {
    private static final int QUIC_TRANSPORT_PARAMETERS = 0x39;

    private final Engine engine = new Engine();
    private final ByteQueue pending = new ByteQueue();
    private final Hashtable<Integer, byte[]> extensions = new Hashtable<>();
    private final List<NewSessionTicket> tickets = new ArrayList<>();
    private ProtocolCallbacks handler;
    private HandshakeListener listener;
    private boolean sessionTicketsEnabled;
    private String clientName;
    private String requestedGroup;
    private NamedGroup group = NamedGroup.x25519;
    private boolean certificateAccepted;

    /** The arguments are the caller's engine options; this engine has one mode only. */
    TlsClient(boolean handshakeComplete, int options) {
    }

    /** An X509TrustManager checks the server chain; anything else leaves the JDK default trust. */
    void setCrypto(Object crypto) {
        if (crypto instanceof X509TrustManager) {
            engine.setTrustManager((X509TrustManager) crypto);
        }
    }

    void setHandler(ProtocolCallbacks handler) {
        this.handler = handler;
    }

    void setSessionTicketsEnabled(boolean enabled) {
        this.sessionTicketsEnabled = enabled;
    }

    /** Protocol bit set (0x1000 TLS 1.3 server, 0x2000 TLS 1.3 client); only TLS 1.3 is available. */
    void setProtocolVersion(int protocols) {
        if ((protocols & 0x3000) == 0) {
            throw new TlsException(276, "Unsupported TLS version.");
        }
    }

    /** IANA names separated by ";". */
    void setCipherSuiteList(String suites) {
        List<CipherSuite> list = new ArrayList<>();
        for (String s : StringUtils.split(suites, ";")) {
            list.add(CipherSuite.valueOf(s));
        }
        engine.addSupportedCiphers(list);
    }

    /** Names such as "ecdhe_x25519", separated by ","; the first one the engine supports is offered. */
    void setGroups(String groups) {
        String[] names = StringUtils.split(groups, ",");
        requestedGroup = names[0];
        for (String g : names) {
            NamedGroup n = NamedGroup.valueOf(g.replace("ecdhe_", ""));
            if (KeyShareExtension.supportedCurves.contains(n)) {
                group = n;
                return;
            }
        }
    }

    /** The server name (SNI) and the name the certificate must match. */
    void setClientName(String name) {
        clientName = name;
        engine.setServerName(name);
    }

    /** The local transport parameters, sent as extension 0x39. */
    void setClientHello(byte[] transportParameters) {
        ByteArrayBuilder b = new ByteArrayBuilder();
        b.append((byte) 0);
        b.append((byte) QUIC_TRANSPORT_PARAMETERS);
        b.append((byte) (transportParameters.length >> 8));
        b.append((byte) transportParameters.length);
        b.appendBytes(transportParameters);
        byte[] bytes = b.toByteArray();
        engine.add(new Extension() {
            @Override
            public byte[] getBytes() {
                return bytes;
            }
        });
    }

    /** Sets the listener and starts the handshake: the ClientHello goes out before this returns. */
    void setListener(HandshakeListener listener) throws IOException {
        this.listener = listener;
        engine.setHostnameVerifier((name, certificate) -> certificateAccepted);
        engine.startHandshake(group, TlsClientEngineImpl.AVAILABLE_SIGNATURES);
    }

    /** Peer handshake bytes, whole messages or pieces; each complete message is processed. */
    void processData(byte[] data) throws Exception {
        pending.append(data);
        ByteBuffer b = ByteBuffer.wrap(pending.toByteArray());
        while (b.remaining() >= 4 && b.remaining() >= 4 + (b.getInt(b.position()) & 0xFFFFFF)) {
            int type = b.get(b.position());
            ProtectionKeysType level = type == 2 ? ProtectionKeysType.None
                : type == 4 ? ProtectionKeysType.Application : ProtectionKeysType.Handshake;
            new TlsMessageParser().parseAndProcessHandshakeMessage(b, engine, level);
        }
        pending.clear();
        pending.append(Arrays.copyOfRange(b.array(), b.position(), b.limit()));
    }

    /** The peer's EncryptedExtensions: extension type to data. */
    Hashtable getExtensions() {
        return extensions;
    }

    /** The peer's transport parameters (extension 0x39), or null. */
    byte[] getPeerTransportParameters() {
        return extensions.get(QUIC_TRANSPORT_PARAMETERS);
    }

    /** NewSessionTickets kept for resumption, when enabled. */
    List<NewSessionTicket> getTickets() {
        return tickets;
    }

    /** Client handshake traffic secret, null before the ServerHello. */
    byte[] getClientTrafficSecret() {
        return secret(engine::getClientHandshakeTrafficSecret);
    }

    byte[] getServerTrafficSecret() {
        return secret(engine::getServerHandshakeTrafficSecret);
    }

    /** Client application traffic secret, null before the server Finished. */
    byte[] getClientNextSecret() {
        return secret(engine::getClientApplicationTrafficSecret);
    }

    byte[] getServerNextSecret() {
        return secret(engine::getServerApplicationTrafficSecret);
    }

    private byte[] secret(Supplier<byte[]> secret) {
        return engine.handshakeStarted() ? secret.get() : null;
    }

    /** The negotiated cipher suite name, null before the ServerHello. */
    String getCipherSuite() {
        return engine.getSelectedCipher() == null ? null : engine.getSelectedCipher().name();
    }

    /** A message for the peer; its first byte is the handshake type. */
    private void out(HandshakeMessage message) {
        byte[] b = message.getBytes();
        handler.onRecord(b, 0, 0, b[0], b.length);
    }

    @Override
    public void send(tech.kwik.agent15.handshake.ClientHello clientHello) {
        out(clientHello);
    }

    @Override
    public void send(FinishedMessage finished) {
        out(finished);
    }

    @Override
    public void send(tech.kwik.agent15.handshake.CertificateMessage certificate) {
        out(certificate);
    }

    @Override
    public void send(CertificateVerifyMessage certificateVerify) {
        out(certificateVerify);
    }

    @Override
    public void earlySecretsKnown() {
    }

    /** After the ServerHello: the key exchange and the suite. */
    @Override
    public void handshakeSecretsKnown() {
        CipherSuite s = engine.getSelectedCipher();
        String n = s.name();
        listener.onKeyExchange(requestedGroup, "ecdhe_" + group.name());
        listener.onCipherSuite(n, String.format("0x%04X", s.value), "ECDHE",
            new int[] {Engine.keyLength(s) * 8}, n.substring(n.lastIndexOf('_') + 1),
            n.substring(4, n.lastIndexOf('_')), "AEAD");
    }

    @Override
    public void handshakeFinished() {
        listener.onHandshakeDone();
    }

    @Override
    public void newSessionTicketReceived(NewSessionTicket ticket) {
        if (sessionTicketsEnabled) {
            tickets.add(ticket);
        }
    }

    @Override
    public void extensionsReceived(List<Extension> list) {
        for (Extension e : list) {
            byte[] b = e instanceof UnknownExtension ? ((UnknownExtension) e).getData() : e.getBytes();
            extensions.put(((b[0] & 0xFF) << 8) | (b[1] & 0xFF), Arrays.copyOfRange(b, 4, b.length));
        }
    }

    @Override
    public boolean isEarlyDataAccepted() {
        return false;
    }

    /** agent15's client engine with the certificate and signature checks reported to the listener. */
    private class Engine extends TlsClientEngineImpl {
        Engine() {
            super(TlsClient.this, TlsClient.this);
        }

        boolean handshakeStarted() {
            return state != null;
        }

        @Override
        protected boolean verifySignature(byte[] signature, SignatureScheme scheme, Certificate certificate,
            byte[] hash) throws HandshakeFailureAlert {
            boolean[] valid = {super.verifySignature(signature, scheme, certificate, hash)};
            listener.onSignature(scheme.name(), hash, certificate.getType(), certificate.getPublicKey().getAlgorithm(),
                "TLS1.3", valid);
            return valid[0];
        }

        /** Trust chain and server name make the verdict the listener sees and may change. */
        @Override
        protected void checkCertificateValidity(List<X509Certificate> chain) throws BadCertificateAlert {
            boolean[] valid = {true};
            try {
                super.checkCertificateValidity(chain);
            } catch (BadCertificateAlert e) {
                valid[0] = false;
            }
            valid[0] &= new DefaultHostnameVerifier().verify(clientName, chain.get(0));
            try {
                listener.onCertificate(chain.get(0).getEncoded(), "TLS1.3", chain.get(0).getType(),
                    getSelectedCipher().name(), valid);
            } catch (java.security.cert.CertificateEncodingException e) {
                valid[0] = false;
            }
            certificateAccepted = valid[0];
            if (!valid[0]) {
                throw new BadCertificateAlert("certificate not accepted");
            }
        }
    }
}
