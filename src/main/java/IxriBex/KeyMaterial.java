package IxriBex;

import java.security.KeyPair;

/**
 * A generated RSA key pair, such as the temporary key of export suites.
 */
class KeyMaterial extends AsymmetricKey {
    KeyMaterial(KeyPair pair) {
        super(pair.getPublic(), pair.getPrivate());
    }
}
