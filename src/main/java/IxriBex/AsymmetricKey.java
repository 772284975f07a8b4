package IxriBex;

import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.interfaces.RSAKey;

/**
 * An RSA key of a TLS connection: the public key, the private key or both.
 */
class AsymmetricKey extends KeyData {
    AsymmetricKey(PublicKey publicKey, PrivateKey privateKey) {
        keyType = 1;
        this.publicKey = publicKey;
        this.privateKey = privateKey;
    }

    /** The modulus bit length; fails when the object holds no RSA key. */
    int getBitLength() {
        return ((RSAKey) (publicKey != null ? publicKey : privateKey)).getModulus().bitLength();
    }
}
