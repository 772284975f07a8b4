package IxriBex;

import java.io.ByteArrayInputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import org.bouncycastle.bcpg.BCPGInputStream;
import org.bouncycastle.openpgp.PGPPublicKey;
import org.bouncycastle.openpgp.PGPSignature;
import org.bouncycastle.openpgp.PGPSignatureList;
import org.bouncycastle.openpgp.bc.BcPGPObjectFactory;
import org.bouncycastle.openpgp.operator.bc.BcKeyFingerprintCalculator;
import org.bouncycastle.openpgp.operator.bc.BcPGPContentVerifierBuilderProvider;

/**
 * The body of an OpenPGP public-key packet: version, creation time, (v3: days of validity),
 * algorithm and key material. The status is the type of the last signature verified over it.
 */
class PublicKeyPacket extends BaseConfig
{
    private int status;

    /** Holds a new key body; nothing is verified over it yet. */
    @Override
    public void set(byte[] buf, int len)
    {
        super.set(buf, len);
        status = 0;
    }

    int getVersion()
    {
        return getBuffer()[0];
    }

    byte[] getTimestamp()
    {
        return Arrays.copyOfRange(getBuffer(), 1, 5);
    }

    /**
     * v4: the last 8 bytes of SHA-1(0x99, length, body). v3: the low 64 bits of the RSA modulus,
     * the MPI after version, time, days and algorithm.
     */
    byte[] getKeyId()
    {
        byte[] b = getBuffer();
        if (getVersion() < 4)
        {
            int len = ((b[8] & 0xFF) << 8 | (b[9] & 0xFF)) + 7 >> 3;
            byte[] id = new byte[8];
            int n = Math.min(8, len);
            System.arraycopy(b, 10 + len - n, id, 8 - n, n);
            return id;
        }
        try
        {
            return Arrays.copyOfRange(MessageDigest.getInstance("SHA-1").digest(packet()), 12, 20);
        }
        catch (NoSuchAlgorithmException e)
        {
            throw new PropertyException(e);
        }
    }

    /** The body as a key packet: 0x99, the 2-byte length and the body. */
    private byte[] packet()
    {
        byte[] p = new byte[getLength() + 3];
        p[0] = (byte)0x99;
        p[1] = (byte)(getLength() >> 8);
        p[2] = (byte)getLength();
        System.arraycopy(getBuffer(), 0, p, 3, getLength());
        return p;
    }

    /** Expiry in seconds since 1970; Long.MAX_VALUE for a key that does not expire. */
    long getExpiration()
    {
        byte[] b = getBuffer();
        int days = getVersion() < 4 ? (b[5] & 0xFF) << 8 | (b[6] & 0xFF) : 0;
        return days == 0 ? Long.MAX_VALUE : new BigInteger(1, getTimestamp()).longValue() + days * 86400L;
    }

    int getStatus()
    {
        return status;
    }

    /**
     * Verifies a revocation over this key. sig holds the issuer's 8-byte key id and then the
     * signature packet; a key revocation (0x20) covers the key, a certification revocation (0x30)
     * the key and the first user id. On success the signature type becomes the status.
     */
    boolean verify(BaseConfig sig, BaseConfig userIds)
    {
        try
        {
            PGPPublicKey pub = new PGPPublicKey((org.bouncycastle.bcpg.PublicKeyPacket)new BCPGInputStream(
                    new ByteArrayInputStream(packet())).readPacket(), new BcKeyFingerprintCalculator());
            PGPSignature s = ((PGPSignatureList)new BcPGPObjectFactory(
                    Arrays.copyOfRange(sig.getBuffer(), 8, sig.getLength())).nextObject()).get(0);
            s.init(new BcPGPContentVerifierBuilderProvider(), pub);
            boolean ok = s.getSignatureType() == PGPSignature.KEY_REVOCATION ? s.verifyCertification(pub)
                    : s.getSignatureType() == PGPSignature.CERTIFICATION_REVOCATION
                            && s.verifyCertification(userIds.firstUserId(), pub);
            if (ok)
            {
                status = s.getSignatureType();
            }
            return ok;
        }
        catch (Exception e)
        {
            // A signature that cannot be read or checked does not verify.
            return false;
        }
    }
}
