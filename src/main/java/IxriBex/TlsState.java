/*
 * Holds the state of one TLS connection: keys, protocol version, session data, and separate read
 * and write ConnectionStates. isClient decides which of the two directional states gets each key,
 * IV and MAC secret pair, and which Finished label is this side's. hashIndex, set by
 * updateHashIndex from the read parameters, selects the handshake hash and the PRF. Once
 * setKeyParams is called, keyParams replaces the RSA keys for encrypt and decrypt. copyFrom
 * carries the session fields into another state.
 */
package IxriBex;

public class TlsState {
	public AsymmetricKey primaryKey,secondaryKey;
	private KeyMaterial keyParams;
	private boolean keyParamsSet=false;
	public byte[] prfSeed,sessionHash;
	public boolean isClient=true;
	public PeerInfo peer;
	public ConnectionState readState=new ConnectionState(), writeState=new ConnectionState();
	public int[] curveIds;
	public boolean resumed=false;
	public short protocolVersion;
	public short cipherSuite;
	public byte[] masterSecret,sessionId;
	public int hashIndex=0;

	public byte[] buf1,buf2,buf3,buf4,buf5,buf6,buf7,buf8,buf9,buf10,buf11,buf12;
	public int recordLimit;
	public boolean emptyRecord;
	public int pendingLength;
	public byte[] pendingData;
	public int serverFlags;
	public byte[] extensionData;

	public boolean isSsl3() {
		// Versions are the wire value major*256+minor: 768 is 0x0300.
		return protocolVersion == 768;
	}

	public boolean isTls11OrLater(){
		// 769 is 0x0301, so this is also true for that value.
		return protocolVersion >= 769;
	}

	public boolean isTls12OrLater(){
		// protocolVersion is a short, so the DTLS 1.2 value 0xFEFD (65277) is stored as a negative
		// number and fails the >= test; masking with 0xFFFF lets it match.
		return protocolVersion >= 770 || (protocolVersion & 0xFFFF) == 65277;
	}

	public boolean isTls12(){
		return protocolVersion == 771;
	}

	public boolean isTls13(){
		return TlsState.isTls13Version(protocolVersion);
	}

	public SecurityParameters selectState(boolean isWrite)
	{
		return isWrite ? writeState.params : readState.params;
	}

	public boolean isWriteReady()
	{
		return writeState.isActive();
	}

	public boolean isReadReady()
	{
		return readState.isActive();
	}

	public void setKeyParams(KeyMaterial keyParams)
	{
		this.keyParams = keyParams;
		keyParamsSet = true;
	}

	/**
	 * The peer's limit takes priority; next, a long export key gives 512; otherwise the client
	 * uses primaryKey and the server uses secondaryKey for the bit length, and any exception gives
	 * 0.
	 */
	public int getFragmentLimit()
	{
		if (peer != null)
		{
			return peer.getMaxFragmentLength();
		}

		if(isLongKeyFormat())
		{
			return 512;
		}
		else
		{
			try{
				return isClient ? primaryKey.getBitLength() : secondaryKey.getBitLength();
			}
			catch(Exception e){return 0;}
		}
	}

	public void setLocalKeys(byte[] key, byte[] iv) throws PropertyException
	{
		// The pair goes to a client's write state or a server's read state, so it always protects
		// client-to-server traffic; setRemoteKeys covers the opposite direction.
		if (isClient)
			writeState.setKeys(key, iv);
		else
			readState.setKeys(key, iv);
	}

	public void setRemoteKeys(byte[] key, byte[] iv) throws PropertyException
	{
		if (isClient)
			readState.setKeys(key, iv);
		else
			writeState.setKeys(key, iv);
	}

	public void setMacSecrets(byte[] mac, byte[] mac2) throws PropertyException
	{
		// mac is the client-to-server secret and mac2 the server-to-client one, whichever side
		// this is.
		if (isClient)
		{
			readState.setMacSecret(mac2);
			writeState.setMacSecret(mac);
		} else
		{
			readState.setMacSecret(mac);
			writeState.setMacSecret(mac2);
		}
	}

	public void setFixedIvs(byte[] mac, byte[] mac2) throws PropertyException
	{
		if (isClient)
		{
			// Same role mapping as setMacSecrets, applied to fixed IVs.
			readState.setFixedIv(mac2);
			writeState.setFixedIv(mac);
		} else
		{
			readState.setFixedIv(mac);
			writeState.setFixedIv(mac2);
		}
	}
	
	public static boolean isTls13Version(int version) {
		return version == 772;
	}

	public void updateHashIndex(){
		hashIndex = readState.params.getHashIndex(protocolVersion);
	}

	public byte[] hashHandshake(byte[] hash) throws PropertyException {
		// Indexes 0, 1 and 2 select MD5SHA1, SHA256 and SHA384; any other index throws.
		switch (hashIndex) {
			case 0:
				return CryptoEngine.hash("MD5SHA1", hash);
			case 1:
				return CryptoEngine.hash("SHA256", hash);
			case 2:
				return CryptoEngine.hash("SHA384", hash);
		}

		throw new TlsException(276, "Unsupported TLS version.");
	}

	public byte[] buildVerifyData(byte[] handshakeHash, boolean direction) throws PropertyException {
		byte[] hash = hashHandshake(handshakeHash);
		ByteArrayBuilder buf = new ByteArrayBuilder();
		// The signed content is 64 bytes of 0x20, a context string, a zero byte and then the
		// handshake hash. direction true picks this side's own context, and the server's mapping
		// is the mirror image of the client's.
		for (int i = 0; i < 64; i++)
			buf.append((byte) 32);
		if(isClient) {
			if (direction)
				buf.appendBytes(TlsConstants.CLIENT_VERIFY_CONTEXT);
			else
				buf.appendBytes(TlsConstants.SERVER_VERIFY_CONTEXT);
		} else {
			if (direction)
				buf.appendBytes(TlsConstants.SERVER_VERIFY_CONTEXT);
			else
				buf.appendBytes(TlsConstants.CLIENT_VERIFY_CONTEXT);
		}
		buf.append((byte) 0);
		buf.appendBytes(hash);
		return buf.toByteArray();
	}

	public byte[] getLabelBytes(boolean ownSide) {
		// ownSide true asks for this side's label, false for the peer's.
		if (ownSide) {
			if (isSsl3())
				return this.isClient ? TlsConstants.SSL3_CLIENT_SENDER : TlsConstants.SSL3_SERVER_SENDER;
			return this.isClient ? TlsConstants.CLIENT_FINISHED_LABEL : TlsConstants.SERVER_FINISHED_LABEL;
		}
		if (isSsl3())
			return this.isClient ? TlsConstants.SSL3_SERVER_SENDER : TlsConstants.SSL3_CLIENT_SENDER;
		return this.isClient ? TlsConstants.SERVER_FINISHED_LABEL : TlsConstants.CLIENT_FINISHED_LABEL;
	}

	public void copyFrom(TlsState state)
	{
		prfSeed=state.prfSeed;
		cipherSuite=state.cipherSuite;
		this.resumed = state.resumed;
		this.curveIds = state.curveIds;
		sessionId=state.sessionId;
		keyParams=state.keyParams;
		keyParamsSet=state.keyParamsSet;
		secondaryKey=state.secondaryKey;
		primaryKey =state.primaryKey ;
		protocolVersion=state.protocolVersion;
		sessionHash =state.sessionHash ;
		masterSecret =state.masterSecret ;
		hashIndex =state.hashIndex;
	}

	public boolean isLongKeyFormat()
	{
		if(readState.params.isExport())
		{
			if(secondaryKey!=null)
			{
				return secondaryKey.getBitLength() > 512;
			}
			else{
				return true;//going to be long
			}
		}

		return false;
	}

	private static KeyMaterial defaultKeyParams = null;
	private static Object keyLock = new Object();
	private static boolean defaultKeyParamsSet = false;

	public static KeyMaterial getDefaultKeyParams() throws PropertyException
	{
		// The second check, under keyLock, stops two threads that both saw the flag unset from
		// generating the material twice.
		if (!defaultKeyParamsSet)
		{
			synchronized(keyLock)
			{
				if (!defaultKeyParamsSet)
				{
					defaultKeyParams = CryptoEngine.generateKeyMaterial(512);
					defaultKeyParamsSet = true;
				}
			}
		}
		return defaultKeyParams;
	}

	public byte[] computePrfWithLabel(byte[] secret, byte[] label, byte[] seed, int need) throws Exception {
		// An empty label leaves the seed unchanged.
		if (label.length > 0)
			seed = TlsConstants.concat(label, seed);
		return computePrf(secret, seed, need);
	}

	public byte[] computePrf(byte[] secret, byte[] seed, int need) throws Exception {
		// The isSsl3 check takes precedence over hashIndex. Any index other than 1 or 2 falls
		// back to MD5/SHA1.
		if (isSsl3())
			return PrfFunctions.ssl3Prf(secret, seed, need);
		if (hashIndex == 1)
			return PrfFunctions.prfSha256(secret, seed, need);
		if (hashIndex == 2)
			return PrfFunctions.prfSha384(secret, seed, need);
		return PrfFunctions.prfMd5Sha1(secret, seed, need);
	}

	public byte[] decrypt(byte[] data) throws Exception {
		// Once key parameters are set, they take precedence for both decrypt and encrypt;
		// otherwise decrypt uses primaryKey and encrypt uses secondaryKey.
		if (keyParamsSet) {
			CryptoEngine engine = new CryptoEngine();
			engine.setKey(keyParams);
			return engine.decrypt(data);
		}

		return RsaFunctions.decrypt(primaryKey, data);
	}

	public byte[] encrypt(byte[] data) throws Exception {
		if (keyParamsSet) {
			CryptoEngine engine = new CryptoEngine();
			engine.setKey(keyParams);
			return engine.encrypt(data);
		}

		return RsaFunctions.encrypt(secondaryKey, data);
	}

	public boolean verifySignature(byte[] data, byte[] signature, String algorithm, boolean usePss) throws Exception {
		// Verification uses primaryKey, while signData signs with secondaryKey.
		return RsaFunctions.verify(primaryKey, signature, data, algorithm, usePss, -1, true);
	}

	public byte[] signData(byte[] message, String algorithm, boolean usePss) throws PropertyException {
		return RsaFunctions.sign(secondaryKey, message, algorithm, usePss, true, 1);
	}

	public static byte[] stripLeadingZero(byte[] bytes) {
		// Only one leading zero byte is removed: {0,0,5} becomes {0,5}. An empty array throws
		// ArrayIndexOutOfBoundsException.
		if (bytes[0] == 0) {
			byte[] res = new byte[bytes.length - 1];
			System.arraycopy(bytes, 1, res, 0, res.length);
			return res;
		}
		return bytes;
	}

	/**
	 * 2052 to 2054 are the TLS SignatureScheme codes 0x0804 to 0x0806, rsa_pss_rsae with SHA-256,
	 * SHA-384 and SHA-512.
	 */
	public boolean isRsaPssScheme(int scheme) {
		// False for every scheme unless isTls13() holds.
		return isTls13() && (scheme == 2052 || scheme == 2053 || scheme == 2054);
	}

}
