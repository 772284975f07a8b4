package IxriBex;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.spec.RSAPrivateCrtKeySpec;
import java.security.spec.RSAPrivateKeySpec;
import java.security.spec.RSAPublicKeySpec;

class RsaKeyData extends KeyData
{
  public BigInteger modulus = null;
  public BigInteger publicExponent = null;
  public BigInteger privateExponent = null;
  public BigInteger primeP = null;
  public BigInteger primeQ = null;
  public BigInteger exponentP = null;
  public BigInteger exponentQ = null;
  public BigInteger crtCoefficient = null;

  public RsaKeyData()
  {
    keyType = 1;
  }
  
  /**
   * Generate a PublicKey or PrivateKey object from the
   * key data.
   * @param providerName java security provider to use.
   */
  public void generateKey(String providerName) throws PropertyException
  {
    // A modulus is required for both the public and the private key.
    if (modulus == null)
    {
      throw new PropertyException(280, "RSA key data contained no modulus.");
    }
    // At least one exponent is needed. When both are present, both keys are built.
    if (publicExponent == null && privateExponent == null )
    {
      throw new PropertyException(280, "RSA key data contained no public or private values.");
    }
    
    try
    {
      KeyFactory keyFactory = getKeyFactory("RSA", providerName);

      // if exponent then initialize public key
      if (publicExponent != null) 
      {
        publicKey = keyFactory.generatePublic(new RSAPublicKeySpec(modulus, publicExponent));
      }
      // if exponent then initialize private key
      if (privateExponent != null) 
      {
        // CRT form needs e, p and q. Missing parts are derived and stored in the fields: dP = d
        // mod (p-1), dQ = d mod (q-1), qInv = q^-1 mod p. Example: p=5, q=11, d=27 gives dP=3,
        // dQ=7, qInv=1.
        if (publicExponent != null && primeP != null && primeQ != null)
        {
          // initialize private key using CRT format because we have enough info
          if (exponentP == null) exponentP = privateExponent.mod(primeP.subtract(BigInteger.ONE));
          if (exponentQ == null) exponentQ = privateExponent.mod(primeQ.subtract(BigInteger.ONE));
          if (crtCoefficient == null) crtCoefficient = primeQ.modInverse(primeP);
          privateKey = keyFactory.generatePrivate(new RSAPrivateCrtKeySpec(
                  modulus, publicExponent, privateExponent, primeP, primeQ,
                  exponentP, exponentQ, crtCoefficient));
        }
        else
        {
          // initialize private key from modulus and private exponent only
          privateKey = keyFactory.generatePrivate(new RSAPrivateKeySpec(modulus,privateExponent));
        }
      }
    }
    catch (Exception e)
    {
      // Any failure becomes code 280 with a fixed message, and the original exception is not
      // attached. This includes a key spec rejected by the factory, or q having no inverse mod p.
      throw new PropertyException(280, "Could not validate RSA key data.");
    }
  }

  public int getKeySize() 
  {
    // Returns 0 when no modulus is set. Otherwise it is the modulus bit length, e.g. 2048.
    return modulus != null ? modulus.bitLength() : 0;
  }
  
}
