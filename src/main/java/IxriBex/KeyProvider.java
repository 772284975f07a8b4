package IxriBex;

/**
 * Base for named key providers; instances come only from create() and should be released with
 * dispose().
 */
abstract public class KeyProvider {
  public static final byte[] PREFIX = new byte[] { '_','a','c','m','e','c','o','_' };       
  
  public abstract void dispose();
  
  /**
   * Name of the key provider.
   */
  public abstract String getName();
  
  /**
   * Encrypts the data.
   * 
   * @param value value to encrypt
   * @return
   *  encrypted data
   */
  public abstract String encrypt(String value) throws Exception;
  
  /**
   * Decrypts the data.
   * 
   * @param value value to decrypt
   * @return
   *  decrypted data
   */
  public abstract String decrypt(String value) throws Exception;
  
  /**
   * Creates the key provider with the given name, or returns null for an unknown name.
   */
  public static KeyProvider create(String keyProvider, String encryptionKey) throws Exception
  {    
    // Names match exactly and case-sensitively; an unknown name yields null, and a null name
    // throws NullPointerException.
    if (keyProvider.equals("AES256"))
      return Aes256KeyProvider.create(encryptionKey);
    else
    if (keyProvider.equals("AES256PK"))
      return Aes256PkKeyProvider.create(encryptionKey);
    else
    if (keyProvider.equals("AES256PKNEW"))
      return Aes256PkKeyProvider.createNew(encryptionKey);
    else
    if (keyProvider.equals("PASSWORD"))
      return PasswordKeyProvider.create(encryptionKey);
    else
      return null;
  }
  
  
  /**
   * Derives cryptographic key. It copies at most minLength bytes from string key into an array of minLength bytes.
   */
  public static byte[] deriveKey(String key, int minLength) throws Exception {
    byte[] sourceKey = StringUtils.toBytes(key);
    // Result is always minLength bytes: a 5-byte key with minLength 32 gives those 5 bytes then 27
    // zeros, and a 40-byte key keeps its first 32.
    byte[] derivedKey = new byte[minLength];
    
    System.arraycopy(sourceKey, 0, derivedKey, 0, sourceKey.length > minLength ? minLength : sourceKey.length); 
    return derivedKey;
  }
}
