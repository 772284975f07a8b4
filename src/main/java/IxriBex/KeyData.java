package IxriBex;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;

/**
 * Key numbers of one algorithm and the JCA keys built from them. keyType names the algorithm
 * (1 = RSA).
 */
abstract class KeyData {
    protected int keyType;
    public PublicKey publicKey;
    public PrivateKey privateKey;

    /** The default provider's factory for a null or empty provider name, else the named provider's. */
    protected KeyFactory getKeyFactory(String algorithm, String providerName) throws Exception {
        return StringUtils.isEmpty(providerName)
            ? KeyFactory.getInstance(algorithm)
            : KeyFactory.getInstance(algorithm, providerName);
    }
}
