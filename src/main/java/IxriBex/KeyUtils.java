package IxriBex;

/** OpenPGP key helpers. */
class KeyUtils
{
    /** True once the key's expiration time (seconds) is reached. */
    static boolean isExpired(PublicKeyPacket p)
    {
        return p.getExpiration() <= System.currentTimeMillis() / 1000;
    }
}
