/*
 * Holds the TLS engine and packet-protection key state for one connection. Initial keys are
 * derived from a salt chosen by protocol version. Traffic and next-generation key schedules are
 * built from the engine's secrets, retry tags are computed, and key-update progress is tracked.
 * buildClientHello creates and configures a fresh TlsClient, and every method that touches the
 * engine needs it to have run since construction or reset. The engine calls back through onRecord,
 * onCertificate and the other listener methods, most of which forward to the TlsContext.
 */
package IxriBex;

import java.util.Hashtable;

public class TlsProtocolState implements RecordProcessor, ProtocolCallbacks, HandshakeListener
{
    /**
     * getVersion chooses the V2 set when it equals KeySchedule.QUIC_V2 and the V1 set otherwise.
     * The keys and nonces feed computeRetryTag, and the salts feed deriveInitialKeys.
     */
    public static final byte[] RETRY_KEY_V1 = java.util.HexFormat.of().parseHex("be0c690b9f66575a1d766b54e368c84e");
    public static final byte[] RETRY_NONCE_V1 = java.util.HexFormat.of().parseHex("461599d35d632bf2239825bb");
    public static final byte[] INITIAL_SALT_V1 = java.util.HexFormat.of().parseHex("38762cf7f55934b34d179ae6a4c80cadccbb7f0a");
    public static final byte[] RETRY_KEY_V2 = java.util.HexFormat.of().parseHex("8fb4b01b56ac48e260fbcbcead7ccc92");
    public static final byte[] RETRY_NONCE_V2 = java.util.HexFormat.of().parseHex("d86969bc2d7c6d9990efb04a");
    public static final byte[] INITIAL_SALT_V2 = java.util.HexFormat.of().parseHex("0dede3def700a6db819381be6e269dcbf9bd2ed9");

    private boolean handshakeComplete;
    private byte[] clientSecret;
    private byte[] serverSecret;
    private String clientName;
    private String cipherSuiteList;
    private ClientHello sessionTicket;
    private TlsClient engine;
    /**
     * Collects records the engine emits while handshakeState is not 2; buildClientHello returns
     * and clears them.
     */
    private ByteQueue inboundBuffer;
    private ByteQueue outboundBuffer;
    /**
     * 0 means no engine, 1 means the engine is being configured, and 2 means buildClientHello has
     * finished. A failure during configuration leaves it at 1.
     */
    private int handshakeState;
    private KeySchedule clientKeys;
    private KeySchedule clientInitialKeys;
    private KeySchedule serverInitialKeys;

    private KeySchedule clientTrafficKeys;
    private KeySchedule serverTrafficKeys;
    private KeySchedule clientNextKeys;
    private KeySchedule serverNextKeys;
    /**
     * Holds the input of the last successful deriveInitialKeys call, so a repeat with the same
     * bytes does no work.
     */
    private byte[] lastSecret;

    private TlsContext context;
    /**
     * keyUpdating, keyUpdateDeadline, keyUpdatePacketNumber and previousKeys are set by
     * startKeyUpdating and advanceKeys and cleared by endKeyUpdating.
     */
    private boolean keyUpdating;
    private int keyPhase;
    private long keyUpdateDeadline;
    private KeySchedule previousKeys;
    private long keyUpdatePacketNumber;
    private boolean ignoreAlerts;
    private CertificateMessage pendingCertificate;
    private CertificateMessage lastCertificate;
    private CertificateMessage pendingVerifier;

    public TlsProtocolState(TlsContext context)
    {
        this.handshakeComplete = true;
        this.clientSecret = Bytes.EMPTY;
        this.serverSecret = Bytes.EMPTY;
        this.clientName = "";
        this.cipherSuiteList = "";
        this.sessionTicket = null;
        this.engine = null;
        this.inboundBuffer = new ByteQueue();
        this.outboundBuffer = new ByteQueue();
        this.handshakeState = 0;
        this.clientKeys = null;
        this.clientInitialKeys = null;
        this.serverInitialKeys = null;

        this.clientTrafficKeys = null;
        this.serverTrafficKeys = null;
        this.clientNextKeys = null;
        this.serverNextKeys = null;
        this.lastSecret = Bytes.EMPTY;

        this.keyUpdating = false;
        this.keyPhase = 0;
        this.keyUpdateDeadline = 0L;
        this.previousKeys = null;
        // -1 marks that no key update is in progress; endKeyUpdating and reset restore it.
        this.keyUpdatePacketNumber = -1L;
        this.ignoreAlerts = false;
        this.pendingCertificate = null;
        this.lastCertificate = null;
        this.pendingVerifier = null;

        this.context = context;
    }

    public long getVersion()
    {
        // The context's version selects the salts, retry keys and nonces, and is passed to every
        // KeySchedule this class creates.
        return context.getVersion();
    }

    public KeySchedule getClientKeys()
    {
        return this.clientKeys;
    }

    public KeySchedule getServerKeys()
    {
        return this.clientKeys;
    }

    /**
     * Client and server write keys are the initial schedules from deriveInitialKeys and stay null
     * until it succeeds.
     */
    public KeySchedule getClientWriteKeys()
    {
        return this.clientInitialKeys;
    }

    public KeySchedule getServerWriteKeys()
    {
        return this.serverInitialKeys;
    }

    public KeySchedule getClientTrafficKeys()
    {
        return this.clientTrafficKeys;
    }

    public KeySchedule getServerTrafficKeys()
    {
        return this.serverTrafficKeys;
    }

    public KeySchedule getClientNextKeys()
    {
        return this.clientNextKeys;
    }

    public KeySchedule getServerNextKeys()
    {
        return this.serverNextKeys;
    }

    public void setClientName(String clientName)
    {
        this.clientName = clientName;
    }

    public void setCipherSuiteList(String cipherSuiteList)
    {
        this.cipherSuiteList = cipherSuiteList;
    }

    public String getCipherSuiteList()
    {
        return this.cipherSuiteList;
    }

    public int getKeyPhase()
    {
        return this.keyPhase;
    }

    public boolean isKeyUpdating()
    {
        return this.keyUpdating;
    }

    public long getKeyUpdatePacketNumber()
    {
        return this.keyUpdatePacketNumber;
    }

    public KeySchedule getPreviousKeys()
    {
        return this.previousKeys;
    }

    public long getKeyUpdateDeadline()
    {
        return this.keyUpdateDeadline;
    }

    /**
     * This method, getPeerTransportParameters, hasTrafficSecrets and hasNextSecrets all use the engine, so they
     * need buildClientHello to have run since the last reset.
     */
    public Hashtable getPeerExtensions()
    {
        return this.engine.getExtensions();
    }

    public ClientHello getPeerTransportParameters()
    {
        byte[] data = this.engine.getPeerTransportParameters();
        // A new ClientHello is decoded on every call. The result is null when the engine
        // holds no peer parameters.
        if (data == null) return null;

        ClientHello clientHello = new ClientHello();
        clientHello.decode(data);
        return clientHello;
    }

    /**
     * Role 0 selects initial keys, 1 traffic keys and 2 next keys. Outgoing picks this endpoint's
     * own side and incoming picks the peer's. Example: a server with role 1 and outgoing false
     * gets the client traffic keys.
     */
    public void setKeyTimestamp(int role, boolean outgoing, long timestamp)
    {
        KeySchedule keys = null;
        switch (role)
        {
            case 0:
            {
                keys = (outgoing)
                    ? (context.isClient() ? this.getClientWriteKeys() : this.getServerWriteKeys())
                    : (context.isClient() ? this.getServerWriteKeys() : this.getClientWriteKeys());

                break;
            }
            case 1:
            {
                keys = (outgoing)
                    ? (context.isClient() ? this.getClientTrafficKeys() : this.getServerTrafficKeys())
                    : (context.isClient() ? this.getServerTrafficKeys() : this.getClientTrafficKeys());

                break;
            }
            case 2:
            {
                keys = (outgoing)
                    ? (context.isClient() ? this.getClientNextKeys() : this.getServerNextKeys())
                    : (context.isClient() ? this.getServerNextKeys() : this.getClientNextKeys());

                break;
            }
        }

        keys.timestamp = timestamp;
    }

    public boolean hasTrafficSecrets()
    {
        // Both secrets must be present. It reads the engine, so buildClientHello must have run.
        return (engine.getClientTrafficSecret() != null) && (engine.getServerTrafficSecret() != null);
    }

    public boolean hasNextSecrets()
    {
        return (engine.getClientNextSecret() != null) && (engine.getServerNextSecret() != null);
    }

    public void deriveInitialKeys(byte[] data)
    {
        // Repeated input returns early and keeps all existing schedules, including traffic and
        // next keys.
        if (ByteQueue.areEqual(data, lastSecret))
        {
            return;
        }

        try
        {
            // The salt depends on the protocol version.
            byte[] secretKey = Hkdf.extract(3,
                (this.getVersion() == KeySchedule.QUIC_V2) ? INITIAL_SALT_V2 : INITIAL_SALT_V1, data);

            // The extracted secret is expanded with the labels "client in" and "server in" into 32
            // bytes for each side.
            byte[] key0 = KeySchedule.expandLabel(3, secretKey, "client in", 32);
            byte[] key1 = KeySchedule.expandLabel(3, secretKey, "server in", 32);

            // Initial schedules are created with no cipher suite, unlike traffic and next keys.
            this.clientInitialKeys = KeySchedule.create(key0, null, this.getVersion());
            this.serverInitialKeys = KeySchedule.create(key1, null, this.getVersion());

            // Any exception is swallowed. lastSecret is then not updated, so a later call with the
            // same data tries again.
            this.lastSecret = data;
            // Traffic and next keys are dropped so that prepareTrafficKeys and prepareNextKeys
            // derive them again.
            this.clientTrafficKeys = null;
            this.serverTrafficKeys = null;
            this.clientNextKeys = null;
            this.serverNextKeys = null;
        }
        catch (Exception ignored)
        {
        }
    }

    public void prepareTrafficKeys() throws Exception
    {
        // Both schedules are built together, once, and kept until deriveInitialKeys or reset clears them.
        // The engine's traffic secrets must be available.
        if (this.clientTrafficKeys == null)
        {
            this.clientTrafficKeys = KeySchedule.create(this.engine.getClientTrafficSecret(),
                this.engine.getCipherSuite(), this.getVersion());

            this.serverTrafficKeys = KeySchedule.create(this.engine.getServerTrafficSecret(),
                this.engine.getCipherSuite(), getVersion());
        }
    }

    /**
     * Same pattern as prepareTrafficKeys, using the engine's next secrets. The pair is rebuilt
     * only after deriveInitialKeys or reset clears it.
     */
    public void prepareNextKeys() throws Exception
    {
        if (this.clientNextKeys == null)
        {
            this.clientNextKeys = KeySchedule.create(this.engine.getClientNextSecret(),
                this.engine.getCipherSuite(), this.getVersion());

            this.serverNextKeys = KeySchedule.create(this.engine.getServerNextSecret(),
                this.engine.getCipherSuite(), this.getVersion());
        }
    }

    /**
     * Any engine failure is rethrown wrapped in a PropertyException.
     */
    public void processRecord(byte[] data)
    {
        try
        {
            this.engine.processData(data);
        }
        catch (Exception e)
        {
            throw new PropertyException(e);
        }
    }

    /**
     * The engine is built in state 1 with session tickets on, protocol version code 12288, a fixed
     * group list and this object as handler and listener. The cipher suite list falls back to
     * three AES-GCM and ChaCha20 suites when none was set. The ClientHello is encoded after the
     * client name is set.
     */
    public byte[] buildClientHello(ClientHello message)
    {
        try
        {
            this.handshakeState = 1;

            this.engine = new TlsClient(this.handshakeComplete, 0);
            this.engine.setCrypto(context.getCrypto());
            this.engine.setHandler(this);
            this.engine.setSessionTicketsEnabled(true);
            this.engine.setProtocolVersion(12288);

            String cipherSuites = TlsUtils.isEmpty(this.cipherSuiteList)
                ? "TLS_AES_128_GCM_SHA256;TLS_AES_256_GCM_SHA384;TLS_CHACHA20_POLY1305_SHA256"
                : this.cipherSuiteList;

            this.engine.setCipherSuiteList(cipherSuites);
            this.engine.setGroups("ecdhe_x25519,ecdhe_secp256r1,ecdhe_secp384r1,ecdhe_secp521r1");
            this.engine.setClientName(this.clientName);
            this.engine.setClientHello(message.encode());
            this.engine.setListener(this);

            // Records the engine produced during configuration reached inboundBuffer through
            // onRecord; they are returned and cleared. Setting state 2 sends later records
            // straight to context.writeRecord. Any exception returns null instead.
            byte[] data = this.inboundBuffer.toByteArray();
            this.inboundBuffer.clear();
            this.handshakeState = 2;
            return data;
        }
        catch (Exception el)
        {
            return null;
        }
    }

    public byte[] computeRetryTag(byte[] originalDcid, byte[] retryPacket)
    {
        try
        {
            // The input is the original DCID's length, then that DCID, then the Retry packet.
            TlsBuffer b = new TlsBuffer();
            b.writeLength(originalDcid.length);
            b.write(originalDcid);
            b.write(retryPacket);

            // The AEAD is initialised with the version's retry key, the nonce and the assembled
            // bytes are passed to update, and finishing over empty input yields the tag. Any
            // failure returns an empty array rather than throwing.
            Hkdf aead = KeySchedule.newRetryAead();

            // Key and nonce depend on the protocol version.
            byte[] key = (this.getVersion() == KeySchedule.QUIC_V2) ? RETRY_KEY_V2 : RETRY_KEY_V1;
            byte[] nonce = (this.getVersion() == KeySchedule.QUIC_V2) ? RETRY_NONCE_V2 : RETRY_NONCE_V1;
            aead.init(key, Bytes.EMPTY);
            aead.update(nonce, b.toByteArray(), null);

            return aead.doFinal(Bytes.EMPTY);
        }
        catch (Exception ignored)
        {
            return Bytes.EMPTY;
        }
    }

    /**
     * Both next-key schedules move forward one generation. The old server schedule is saved in
     * previousKeys first, so getPreviousKeys still returns it until endKeyUpdating clears it.
     */
    public void advanceKeys() throws Exception
    {
        this.clientNextKeys = KeySchedule.advance(this.clientNextKeys);
        this.previousKeys = this.serverNextKeys;
        this.serverNextKeys = KeySchedule.advance(this.serverNextKeys);
    }

    public void startKeyUpdating(long packetNumber, int keyPhase)
    {
        // startKeyUpdating and endKeyUpdating must alternate. Starting twice or ending when no
        // update is in progress throws a PropertyException.
        if (this.keyUpdating)
        {
            throw new PropertyException("startKeyUpdating: IsKeyUpdating is true");
        }

        // Example: at wall-clock time 1,000,000 ms with a configured delay of 3,000, the deadline
        // is 1,003,000.
        this.keyUpdating = true;
        // The deadline uses wall-clock time. Example: at 1,000,000 ms with a
        // delay of 3,000, the deadline is 1,003,000.
        this.keyUpdateDeadline = (System.currentTimeMillis() +
            context.getConfig().getKeyUpdateDelay(0L));

        this.keyUpdatePacketNumber = packetNumber;
        this.keyPhase = keyPhase;
        context.log("KeyUpdate Start: PktNum("
            + packetNumber + "), KeyPhase(" + keyPhase + ")");
    }

    public void endKeyUpdating()
    {
        if (!this.keyUpdating)
        {
            throw new PropertyException("endKeyUpdating: IsKeyUpdating is false");
        }

        // Every update field returns to idle except keyPhase, which keeps the phase reached.
        this.keyUpdating = false;
        this.keyUpdateDeadline = 0;
        this.keyUpdatePacketNumber = -1L;
        this.previousKeys = null;
        context.log("KeyUpdate End");
    }

    /**
     * Clears the engine, buffers, keys and update state. The client name, cipher suite list,
     * handshakeComplete, ignoreAlerts, pendingCertificate and pendingVerifier are kept, so
     * configuration survives a reset. Engine-based methods need buildClientHello again afterwards.
     */
    public void reset()
    {
        this.clientSecret = Bytes.EMPTY;
        this.serverSecret = Bytes.EMPTY;
        this.sessionTicket = null;

        this.engine = null;
        this.inboundBuffer.clear();
        this.outboundBuffer.clear();
        this.handshakeState = 0;
        this.clientKeys = null;
        this.clientInitialKeys = null;
        this.serverInitialKeys = null;

        this.clientTrafficKeys = null;
        this.serverTrafficKeys = null;
        this.clientNextKeys = null;
        this.serverNextKeys = null;
        this.lastSecret = Bytes.EMPTY;

        this.keyUpdating = false;
        this.keyPhase = 0;
        this.keyUpdateDeadline = 0L;
        this.previousKeys = null;
        this.keyUpdatePacketNumber = -1L;
        this.lastCertificate = null;
    }

    @Override
    public int processInput(byte[] rawSource, int offset, int length) throws PropertyException
    {
        // Always returns 0 without reading the input.
        return 0;
    }

    @Override
    public void onRecord(byte[] data, int recHeadLength, int recTrailerLength, int messageType, int expectedLength)
        throws PropertyException
    {
        // During and after buildClientHello's final step, records go straight out through the
        // context; before that, they are held in inboundBuffer.
        if (this.handshakeState == 2)
        {
            context.writeRecord(data);
        }
        else
        {
            this.inboundBuffer.append(data);
        }
    }

    /**
     * Application data, errors, cipher changes and finished events have no effect here.
     */
    @Override
    public void onApplicationData(byte[] data)
    {
    }

    @Override
    public void onError(PropertyException e)
    {
    }

    @Override
    public void onHandshakeDone()
    {
        context.finishHandshake();
    }

    @Override
    public void onChangeCipher(boolean clientKeys)
    {
    }

    @Override
    public void onFinished()
    {
    }

    @Override
    public void onWarning(String alert)
    {
        context.reportWarning(alert);
    }

    @Override
    public void onCertificate(byte[] data, String tlsVersion, String certType, String cipherSuite, boolean[] isValid)
    {
        // When pendingCertificate holds data that is non-empty and not the empty-hash default, a
        // certificate the engine marked invalid is treated as valid only if its data matches.
        // isValid is the caller's array, so the change is visible to the engine and to the
        // context.
        CertificateMessage certificate = new CertificateMessage(data);
        if (this.pendingCertificate != null)
        {
            byte[] data0 = pendingCertificate.getData();
            if (!isValid[0] && data0.length > 0 && !TlsUtils.isDefault(data0, HashAlgorithm.EMPTY_HASH))
            {
                isValid[0] = TlsUtils.matches(data0, certificate.getData());
            }
        }

        // The certificate is recorded before the context sees the possibly updated validity flag.
        this.lastCertificate = certificate;
        context.onCertificate(data, tlsVersion, certType, cipherSuite, isValid);
    }

    @Override
    public void onSignature(String signingAlgorithm, byte[] hash, String format, String publicKeyAlgo,
        String tlsVersion, boolean[] isValid)
    {
        // Signature, key exchange and cipher suite events are forwarded unchanged to the context.
        context.onSignature(signingAlgorithm, hash, format, publicKeyAlgo, tlsVersion, isValid);
    }

    @Override
    public void onKeyExchange(String expectedAlgo, String actualAlgo)
    {
        context.onKeyExchange(expectedAlgo, actualAlgo);
    }

    @Override
    public void onCipherSuite(String name, String code, String keyAlgo, int[] keyLength, String hash,
        String enc,
        String cipherType)
    {
        context.onCipherSuite(name, code, keyAlgo, keyLength, hash, enc, cipherType);
    }
}
