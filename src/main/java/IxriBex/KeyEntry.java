/*
 * Holds one public key packet with its user IDs and a state code, loading supplied values into its
 * own instances through set. applyRevocation moves the state to 2 when a signature for this key
 * verifies, to 4 when the key has expired, or to 0 when the signature does not begin with this
 * key's ID. Once the state is 2 or 4, applyRevocation leaves it unchanged. Key ID output always
 * uses 8 bytes.
 */
package IxriBex;

import org.bouncycastle.openpgp.PGPSignature;

class KeyEntry extends Packet implements Cloneable {

	private BaseConfig userIds;
	private PublicKeyPacket publicKey;
	private int state;
	private TextAccumulator keyIdBuffer;
	private TextAccumulator hexBuffer;

	public KeyEntry() {
		this.userIds = new BaseConfig();
		this.publicKey = new PublicKeyPacket();
		this.keyIdBuffer = new TextAccumulator();
		this.hexBuffer = new TextAccumulator();
		// A new entry starts in state 1; setKeys also resets to 1.
		this.state = 1;
		this.publicKey.reset();
		this.userIds.reset();
	}

	void setKeys(BaseConfig userIds, PublicKeyPacket publicKey) {
		// Null user IDs keep the current ones, but publicKey is dereferenced without a check.
		if (userIds != null) {
			this.userIds.set(userIds.getBuffer(), userIds.getLength());
		}
		this.publicKey.set(publicKey.getBuffer(), publicKey.getLength());
		this.state = 1;
	}

	public boolean isRevoked() {
		return this.publicKey.getStatus() == PGPSignature.KEY_REVOCATION;
	}

	public PublicKeyPacket getKey() {
		return this.publicKey;
	}

	public void setState(int state) {
		this.state = state;
	}

	public void writeKeyId(TextAccumulator buffer) {
		buffer.writeBytes(this.publicKey.getKeyId(), 8);
	}

	public String getKeyIdHex() {
		this.hexBuffer.clear();
		PacketWriter.write(this.publicKey.getKeyId(), 8, this.hexBuffer);
		return this.hexBuffer.toString();
	}

	public int getVersion() {
		return this.publicKey.getVersion();
	}

	public void writeTimestamp(TextAccumulator buffer) {
		buffer.writeBytes(this.publicKey.getTimestamp());
	}

	public boolean isExpiredAt(long time) {
		// Inclusive comparison: an expiration equal to time already counts as expired.
		return this.publicKey.getExpiration() <= time;
	}

	public void addUserId(String name, TextAccumulator buffer) {
		this.userIds.add(name, buffer);
	}

	public void applyRevocation(BaseConfig signature) {
		if (this.state == 2 || this.state == 4) {
			return;
		} else if (KeyUtils.isExpired(this.publicKey)) {
			this.state = 4;
			return;
		}
		TextAccumulator accumulator = new TextAccumulator();
		signature.writeTo(accumulator);
		// Compares the start of the serialized signature with the 8-byte key ID; a mismatch sets
		// state 0 without running verification.
		if (!accumulator.startsWith(this.publicKey.getKeyId(), 8)) {
			this.state = 0;
			return;
		}
		if (this.publicKey.verify(signature, this.userIds)) {
			this.state = 2;
		} else {
			// A matching ID whose verification fails throws instead of setting a state, so the
			// previous state stays.
			throw new PropertyException(119, "Revocation signature is not valid.");
		}
	}

	public Object clone() throws CloneNotSupportedException {
		// Builds a new entry rather than using Object.clone, so the copy gets its own BaseConfig
		// and PublicKeyPacket loaded through setKeys; the state is copied afterwards because
		// setKeys writes 1.
		KeyEntry key = new KeyEntry();
		key.setKeys(this.userIds, this.publicKey);
		key.setState(this.state);
		return key;
	}
}
