package IxriBex;

import static IxriBex.CipherTest.hex;
import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PublicKey;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.interfaces.DSAPublicKey;
import java.security.interfaces.RSAPublicKey;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import javax.security.auth.x500.X500Principal;
import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.DERTaggedObject;
import org.bouncycastle.asn1.DERUTF8String;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.junit.Test;

public class Asn1CodecTest {

    /** A self-signed EC certificate made by BouncyCastle and read back by the JDK. */
    static X509Certificate certificate(KeyPair kp, GeneralName... sans) throws Exception {
        X500Name dn = new X500Name("CN=Test");
        JcaX509v3CertificateBuilder b = new JcaX509v3CertificateBuilder(dn, BigInteger.ONE, new Date(0L),
                new Date(4102444800000L), dn, kp.getPublic());
        b.addExtension(Extension.subjectAlternativeName, false, new GeneralNames(sans));
        X509CertificateHolder h = b.build(new JcaContentSignerBuilder("SHA256withECDSA").build(kp.getPrivate()));
        return (X509Certificate) CertificateFactory.getInstance("X.509")
                .generateCertificate(new ByteArrayInputStream(h.getEncoded()));
    }

    static int expectCode(Runnable r, String message) {
        try {
            r.run();
        } catch (PropertyException e) {
            assertEquals(message, e.getMessage());
            return e.getCode();
        }
        fail("no PropertyException: " + message);
        return -1;
    }

    @Test
    public void publicKeysOfTheJdkParseAndEncodeBackByteForByte() throws Exception {
        Object[][] cases = {{"RSA", "1.2.840.113549.1.1.1", 0}, {"RSASSA-PSS", "1.2.840.113549.1.1.10", 0},
            {"DSA", "1.2.840.10040.4.1", 0}, {"EC", "1.2.840.10045.2.1", 65}, {"Ed25519", "1.3.101.112", 32},
            {"Ed448", "1.3.101.113", 57}, {"X25519", "1.3.101.110", 32}, {"X448", "1.3.101.111", 56}};
        for (Object[] c : cases) {
            PublicKey pub = KeyPairGenerator.getInstance((String) c[0]).generateKeyPair().getPublic();
            byte[] spki = pub.getEncoded();
            PublicKeyParser p = new PublicKeyParser();
            assertEquals(spki.length, p.decode(spki, 0));
            assertTrue(p.valid);
            assertEquals(c[1], p.algorithm.oid.value);
            if (pub instanceof RSAPublicKey) {
                assertEquals(((RSAPublicKey) pub).getModulus(), ((RsaKeyElement) p.key).modulus);
                assertEquals(((RSAPublicKey) pub).getPublicExponent(), ((RsaKeyElement) p.key).publicExponent);
            } else if (pub instanceof DSAPublicKey) {
                assertEquals(((DSAPublicKey) pub).getY(), ((DsaKeyElement) p.key).y);
            } else {
                byte[] raw = ((ByteStringElement) p.key).data;
                assertEquals(c[2], raw.length);
                assertArrayEquals(Arrays.copyOfRange(spki, spki.length - raw.length, spki.length), raw);
            }
            DerBuffer out = new DerBuffer();
            p.encode(out);
            assertArrayEquals((String) c[0], spki, out.toByteArray());
        }
    }

    @Test
    public void publicKeyErrors() throws Exception {
        byte[] dh = KeyPairGenerator.getInstance("DH").generateKeyPair().getPublic().getEncoded();
        assertEquals(225, expectCode(() -> new PublicKeyParser().decode(dh, 0),
                "Unrecognized public key format (algorithm: 1.2.840.113549.1.3.1)."));
        assertEquals(225, expectCode(() -> new PublicKeyParser().decode(hex("300B300506032A030403020101"), 0),
                "Unrecognized public key format."));
        // The algorithm is not a SEQUENCE: parsing stops inside, nothing is valid.
        PublicKeyParser p = new PublicKeyParser();
        assertEquals(2, p.decode(hex("3003020100"), 0));
        assertFalse(p.valid);
        assertNull(p.key);
        // Truncated DER is not read at all.
        assertEquals(0, p.decode(Arrays.copyOf(dh, dh.length - 1), 0));
        assertFalse(p.valid);
    }

    @Test
    public void subjectAltNamesMatchTheJdkAndEncodeBack() throws Exception {
        KeyPair kp = KeyPairGenerator.getInstance("EC").generateKeyPair();
        X509Certificate cert = certificate(kp, new GeneralName(GeneralName.dNSName, "example.com"),
                new GeneralName(GeneralName.iPAddress, "10.0.0.1"),
                new GeneralName(GeneralName.rfc822Name, "a@example.com"),
                new GeneralName(GeneralName.uniformResourceIdentifier, "http://example.com/x"));
        byte[] ev = cert.getExtensionValue("2.5.29.17");
        byte[] inner = Arrays.copyOfRange(ev, 2, ev.length);
        ExtensionsArray names = new ExtensionsArray();
        assertEquals(inner.length, names.decode(inner, 0));
        List<List<?>> jdk = List.copyOf(cert.getSubjectAlternativeNames());
        assertEquals(jdk.size(), names.elements.size());
        for (int i = 0; i < jdk.size(); i++) {
            SubjectAltNameExtension n = (SubjectAltNameExtension) names.elements.get(i);
            assertEquals(jdk.get(i).get(0), n.tagNumber);
            assertEquals(jdk.get(i).get(1), n.stringValue);
        }
        DerBuffer out = new DerBuffer();
        names.encode(out);
        assertArrayEquals(inner, out.toByteArray());

        // IPv6 and a UPN otherName decode (IPv6 as the JDK writes it) but do not encode again.
        GeneralName upn = new GeneralName(GeneralName.otherName, new DERSequence(new ASN1Encodable[] {
            new ASN1ObjectIdentifier("1.3.6.1.4.1.311.20.2.3"), new DERTaggedObject(true, 0, new DERUTF8String("user@example.com"))}));
        cert = certificate(kp, new GeneralName(GeneralName.iPAddress, "2001:db8::1"), upn);
        ev = cert.getExtensionValue("2.5.29.17");
        ExtensionsArray more = new ExtensionsArray();
        assertEquals(ev.length, more.decode(ev, 2));
        SubjectAltNameExtension ip6 = (SubjectAltNameExtension) more.elements.get(0);
        assertEquals(cert.getSubjectAlternativeNames().iterator().next().get(1), ip6.stringValue);
        SubjectAltNameExtension other = (SubjectAltNameExtension) more.elements.get(1);
        assertEquals("user@example.com", other.stringValue);
        assertEquals(0x80, other.tag);
        assertEquals(0, expectCode(() -> ip6.encode(new DerBuffer()), "2001:db8:0:0:0:0:0:1 not supported"));
        assertEquals(0, expectCode(() -> other.encode(new DerBuffer()), "SubjectAltName:128 not supported."));
    }

    @Test
    public void generalNameRules() throws Exception {
        SubjectAltNameExtension n = new SubjectAltNameExtension();
        assertEquals(1, n.decode(new byte[] {1}, 1));
        assertEquals(446, expectCode(() -> n.decode(hex("87050102030405"), 0), "Error decoding."));
        // The UPN text ends at its first zero byte.
        assertEquals(25, n.decode(hex("A017060A2B060104018237140203A0090C0761626300646566"), 0));
        assertEquals("abc", n.stringValue);
        // A directoryName is refused as encode refuses it.
        expectCode(() -> new SubjectAltNameExtension().decode(hex("A4023000"), 0), "SubjectAltName:132 not supported.");
        // Truncated: nothing consumed.
        assertEquals(0, new SubjectAltNameExtension().decode(hex("820B6578616D"), 0));
        expectCode(() -> new SubjectAltNameExtension().encode(new DerBuffer()), "SubjectAltName:160 not supported.");
        SubjectAltNameExtension ip = new SubjectAltNameExtension();
        ip.setTag(0x87);
        ip.stringValue = "256.1.1.1";
        DerBuffer out = new DerBuffer();
        ip.encode(out);
        assertArrayEquals(hex("870400010101"), out.toByteArray());

        ExtensionsArray names = new ExtensionsArray();
        DerBuffer b = new DerBuffer();
        names.encode(b);
        assertArrayEquals(hex("3000"), b.toByteArray());
        names.elements.add(ip);
        names.elements.add("x");
        assertEquals(222, expectCode(() -> names.encode(b), "Type validation error in Extensions."));
        assertArrayEquals(hex("3000"), b.toByteArray());
    }

    @Test
    public void namesRoundTripAndBuildFresh() throws Exception {
        byte[] name = new X500Principal("CN=Test, O=Acme, C=US").getEncoded();
        RdnSequence seq = new RdnSequence();
        assertEquals(name.length, seq.decode(name, 0));
        assertEquals(3, seq.elements.size());
        DerBuffer enc = new DerBuffer();
        seq.encode(enc);
        assertArrayEquals(name, enc.toByteArray());

        RelativeDistinguishedName rdn = new RelativeDistinguishedName();
        assertEquals(13, rdn.decode(hex("310B3009060355040613025553"), 0));
        RdnSequence fresh = new RdnSequence();
        fresh.elements.add(rdn);
        enc = new DerBuffer();
        fresh.encode(enc);
        assertEquals("C=US", new X500Principal(enc.toByteArray()).getName());

        // A SET is not an RDNSequence; a sequence holding something other than an RDN does not decode.
        assertEquals(0, new RdnSequence().decode(hex("3100"), 0));
        assertEquals(0, new RdnSequence().decode(hex("3003020100"), 0));
        fresh.elements.add("x");
        assertEquals(222, expectCode(() -> fresh.encode(new DerBuffer()), "Type validation error in RDNSequence."));
    }

    @Test
    public void attributeValueSets() throws Exception {
        byte[] set = new DERSet(new ASN1Encodable[] {new DEROctetString(new byte[] {1, 2, 3}), new DERUTF8String("x")})
                .getEncoded();
        SetOfAttributeValues values = new SetOfAttributeValues();
        assertEquals(set.length, values.decode(set, 0));
        assertEquals(2, values.elements.size());
        assertEquals(0x0C, ((Asn1Object) values.elements.get(1)).tag);
        DerBuffer out = new DerBuffer();
        values.encode(out);
        assertArrayEquals(set, out.toByteArray());
        // A value running past the end of the set makes the set undecodable.
        assertEquals(0, new SetOfAttributeValues().decode(hex("31030403010203"), 0));
        values.elements.add("x");
        assertEquals(222, expectCode(() -> values.encode(new DerBuffer()),
                "Type validation error in SetOfAttributeValues."));
    }
}
