/*
 * Checks that VersionedMessageCodec decodes DER SignerInfo structures piece by piece and writes
 * them back byte for byte. The real inputs come from BouncyCastle's CMS generator in two shapes: a
 * key-id signer with unsigned attributes, and an issuer-and-serial signer without them. Hand-built
 * byte strings then cover the optional blocks, unknown versions and the static strictVersion
 * switch. decode takes a buffer and a start offset and returns the offset it reached, so each call
 * resumes where the previous one stopped.
 */
package IxriBex;

import static org.junit.Assert.*;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Arrays;
import java.util.HexFormat;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.cms.Attribute;
import org.bouncycastle.asn1.cms.AttributeTable;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.cert.jcajce.JcaX509CertificateHolder;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.SimpleAttributeTableGenerator;
import org.bouncycastle.cms.jcajce.JcaSignerInfoGeneratorBuilder;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;
import org.junit.Test;

public class SignerInfoCodecTest {

    /** A DER SignerInfo from BouncyCastle's CMS generator: v3 (key id) or v1 (issuer and serial). */
    static byte[] signerInfo(boolean v3, boolean unsignedAttrs) throws Exception {
        // A fresh EC key pair is made on each call, so the signature bytes differ from run to run;
        // the tests compare each encoding only with its own round trip, never with fixed bytes.
        KeyPair kp = KeyPairGenerator.getInstance("EC").generateKeyPair();
        ContentSigner signer = new JcaContentSignerBuilder("SHA256withECDSA").build(kp.getPrivate());
        JcaSignerInfoGeneratorBuilder b = new JcaSignerInfoGeneratorBuilder(new JcaDigestCalculatorProviderBuilder().build());
        if (unsignedAttrs) {
            b.setUnsignedAttributeGenerator(new SimpleAttributeTableGenerator(new AttributeTable(
                    new Attribute(new ASN1ObjectIdentifier("1.2.3.4"), new DERSet(new DEROctetString(new byte[] {1}))))));
        }
        CMSSignedDataGenerator gen = new CMSSignedDataGenerator();
        // The eight-byte array becomes a subject key identifier and gives the key-id form. The
        // certificate gives the issuer-and-serial form.
        gen.addSignerInfoGenerator(v3 ? b.build(signer, new byte[] {1, 2, 3, 4, 5, 6, 7, 8})
                : b.build(signer, new JcaX509CertificateHolder(Asn1CodecTest.certificate(kp,
                        new GeneralName(GeneralName.dNSName, "example.com")))));
        // The content is detached (false), and only the first signer is taken and encoded as DER.
        return gen.generate(new CMSProcessableByteArray(new byte[] {1}), false).getSignerInfos().getSigners()
                .iterator().next().toASN1Structure().getEncoded("DER");
    }

    /**
     * Encodes the codec's current state into a fresh DerBuffer. The output includes the outer
     * SEQUENCE header, which decode never reads.
     */
    static byte[] written(VersionedMessageCodec m) {
        DerBuffer out = new DerBuffer();
        m.write(out);
        return out.toByteArray();
    }

    @Test
    public void signerInfosDecodeInPiecesAndEncodeBack() throws Exception {
        // Unsigned attributes are added only in the v3 case, so block 161 is expected exactly when
        // v3 is true.
        for (boolean v3 : new boolean[] {false, true}) {
            byte[] der = signerInfo(v3, v3);
            // Computes the length of the outer SEQUENCE header. In short form the length byte has
            // its high bit clear and the header is 2 bytes; otherwise its low bits count the
            // length bytes that follow. For example, 0x82 gives a header of 4.
            int hdr = (der[1] & 0x80) == 0 ? 2 : 2 + (der[1] & 0x7F);
            VersionedMessageCodec m = new VersionedMessageCodec();
            // Decoding starts past the header. With only 2 body bytes the 3-byte version integer
            // is incomplete, so nothing is consumed and the start offset comes back unchanged.
            assertEquals(hdr, m.decode(Arrays.copyOf(der, hdr + 2), hdr));
            // One more byte completes the version, and the offset advances by exactly its 3 bytes.
            assertEquals(hdr + 3, m.decode(Arrays.copyOf(der, hdr + 3), hdr));
            assertEquals(der.length, m.decode(der, hdr + 3));
            assertEquals(v3 ? 3 : 1, m.versionField.value);
            assertTrue(v3 ? m.payloadV3.complete : m.payloadV1.complete);
            // The generator's signed attributes are decoded as block 160 in both shapes.
            assertTrue(m.block160.isPresent());
            assertEquals(v3, m.block161.isPresent());
            assertArrayEquals(der, written(m));
        }
    }

    @Test
    public void optionalBlocksAndVersions() throws Exception {
        // 16 bytes in all: a 3-byte version, two empty 2-byte sequences, a 4-byte block tagged A0,
        // one more empty sequence and a 3-byte octet string.
        byte[] c = CipherTest.hex("020101" + "3000" + "3000" + "A0023100" + "3000" + "040101");
        VersionedMessageCodec m = new VersionedMessageCodec();
        // Given 4 bytes, only the 3-byte version is complete, so decoding stops at offset 3.
        assertEquals(3, m.decode(Arrays.copyOf(c, 4), 0));
        // The presence of block 160 waits for its first byte.
        assertEquals(7, m.decode(Arrays.copyOf(c, 7), 3));
        // The rest decodes to the full 16 bytes, block 160 included.
        assertEquals(16, m.decode(c, 7));
        // The optional block keeps its raw encoded bytes.
        assertArrayEquals(CipherTest.hex("A0023100"), m.optionalBlock160.toBytes());
        // Without the flag the kept block is written.
        m.block160.setPresent(false);
        // 0x10 is the 16-byte body length, placed in front of the unchanged input.
        byte[] whole = CipherTest.hex("3010" + HexFormat.of().formatHex(c));
        assertArrayEquals(whole, written(m));

        // A last byte with the 0xA0 bits counts as block 161 and is written back as A1.
        m = new VersionedMessageCodec();
        // 14 bytes with no A0 block. The final 2-byte element has tag E5.
        assertEquals(14, m.decode(CipherTest.hex("020101" + "3000" + "3000" + "3000" + "040101" + "E500"), 0));
        assertFalse(m.block160.isPresent());
        assertTrue(m.block161.isPresent());
        // 0x0E is the 14-byte body; the last element's tag is rewritten as A1.
        assertArrayEquals(CipherTest.hex("300E" + "020101" + "3000" + "3000" + "3000" + "040101" + "A100"),
                written(m));

        // The same layout with version 2 and no optional blocks, 12 bytes long.
        byte[] v2 = CipherTest.hex("020102300030003000040101");
        // In strict mode an unsupported version fails with code 446.
        assertEquals(446, Asn1CodecTest.expectCode(() -> new VersionedMessageCodec().decode(v2, 0),
                "not supported version number"));
        // strictVersion is static and shared, so the finally block restores it for every later
        // test.
        VersionedMessageCodec.strictVersion = false;
        try {
            m = new VersionedMessageCodec();
            assertEquals(12, m.decode(v2, 0));
            assertTrue(m.payloadV1.complete);
            // An unknown version is written back with the payload read as V1.
            assertArrayEquals(CipherTest.hex("300C" + "020102300030003000040101"), written(m));
        } finally {
            VersionedMessageCodec.strictVersion = true;
        }
    }
}
