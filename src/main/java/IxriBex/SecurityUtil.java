package IxriBex;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Arrays;
import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.xml.crypto.OctetStreamData;
import javax.xml.crypto.dsig.CanonicalizationMethod;
import javax.xml.crypto.dsig.XMLSignatureFactory;
import javax.xml.crypto.dsig.spec.C14NMethodParameterSpec;

/**
 * The WS-Security steps an attachment needs: reading, XML canonicalization, XML Encryption
 * decryption and header parsing.
 */
class SecurityUtil {

    /** Reads the stream to its end, appending to out. */
    static void readAll(InputStream in, ByteList out) throws IOException {
        in.transferTo(out);
    }

    /**
     * Canonicalizes the XML read from in with the algorithm URI (for example exclusive C14N,
     * http://www.w3.org/2001/10/xml-exc-c14n#) through the JDK's XML Signature API. Only the
     * form the attachment code uses is handled: one whole document, no inclusive prefix lists;
     * the node-set type, the two lists and the three flags are not read.
     */
    static byte[] canonicalize(String nodeSetType, InputStream in, String inclusiveCanonicalization, String algorithmUri,
                               String exclusivePrefixes, boolean flag1, boolean flag2, boolean flag3)
            throws IOException {
        try {
            CanonicalizationMethod c = XMLSignatureFactory.getInstance("DOM")
                    .newCanonicalizationMethod(algorithmUri, (C14NMethodParameterSpec) null);
            OctetStreamData out = (OctetStreamData) c.transform(new OctetStreamData(in), null);
            return out.getOctetStream().readAllBytes();
        } catch (GeneralSecurityException | javax.xml.crypto.dsig.TransformException e) {
            throw new IOException(e.getMessage(), e);
        }
    }

    /**
     * XML Encryption of octets: the input is the IV followed by the cipher text. The AES-CBC
     * algorithms (xmlenc#aes128-cbc, aes192-cbc, aes256-cbc) take a 16-byte IV and the padding
     * whose length the last byte gives; the AES-GCM ones (xmlenc11#aes128-gcm, aes192-gcm,
     * aes256-gcm) a 12-byte IV and a 128-bit tag.
     */
    static void decrypt(InputStream in, OutputStream out, String algorithm, CryptoProvider provider) throws Exception {
        byte[] data = in.readAllBytes();
        String name = algorithm.substring(algorithm.indexOf('#') + 1);
        SecretKeySpec key = new SecretKeySpec(provider.getKey(), "AES");
        Cipher cipher;
        byte[] plain;
        if (name.matches("aes(128|192|256)-cbc")) {
            cipher = Cipher.getInstance("AES/CBC/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(data, 0, 16));
            plain = cipher.doFinal(data, 16, data.length - 16);
            plain = Arrays.copyOf(plain, plain.length - (plain[plain.length - 1] & 0xff));
        } else if (name.matches("aes(128|192|256)-gcm")) {
            cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, key, new GCMParameterSpec(128, data, 0, 12));
            plain = cipher.doFinal(data, 12, data.length - 12);
        } else {
            throw new GeneralSecurityException("Unsupported encryption algorithm: " + algorithm);
        }
        out.write(plain);
    }

    /**
     * Parses a header block: lines end in CRLF or LF, and a line starting with a space or tab
     * continues the one before. Each "Name: value" line is added to out and applied to the part
     * (Content-Type, Content-ID, Content-Disposition, Content-Transfer-Encoding and, through the
     * header list, Content-Location and Content-Description). False when a line has no colon;
     * the part is then left as it was.
     */
    static boolean parseHeaders(MimeAttachmentPart part, byte[] headerBlock, HeaderList out) {
        ParsedPart parsed = new ParsedPart();
        String text = new String(headerBlock, StandardCharsets.UTF_8).replaceAll("\r?\n(?=[ \t])", "");
        for (String line : text.split("\r?\n")) {
            int colon = line.indexOf(':');
            if (colon < 0) {
                return false;
            }
            PartHeader h = new PartHeader(line.substring(0, colon).trim(), line.substring(colon + 1).trim());
            out.add(h);
            parsed.addHeader(h.getName(), h.getValue());
        }
        part.loadFromPart(parsed);
        return true;
    }
}
