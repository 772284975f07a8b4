/*
 * Checks MimeAttachmentPart, one MIME part handled for attachment signing and encryption. The
 * tests cover how the part loads headers from a ParsedPart, writes its header block, decodes
 * transfer-encoded bytes from a sink into its content, digests itself for content-only and
 * complete signature transforms (with XML canonicalized), and decrypts CBC and GCM content with
 * and without the complete profile. The last tests cover FileAttachment saving and
 * SignedDataBuilder entries. part builds a part from header pairs, withContent from raw bytes,
 * content reads the content buffer back as UTF-8, and text turns a getter that fills a TextBuffer
 * into a String.
 */
package IxriBex;

import static org.junit.Assert.*;

import jakarta.mail.internet.ContentDisposition;
import jakarta.mail.internet.InternetHeaders;
import jakarta.mail.internet.MimeUtility;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MimeAttachmentPartTest {
    /**
     * Shared prefix of the security profile and signature transform identifiers; the appended
     * suffix picks the variant.
     */
    private static final String SWA = "http://docs.oasis-open.org/wss/oasis-wss-SwAProfile-1.1#";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static byte[] utf8(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }

    private static byte[] sha256(String s) throws Exception {
        return MessageDigest.getInstance("SHA-256").digest(utf8(s));
    }

    private static MimeAttachmentPart part(String... headers) {
        ParsedPart pp = new ParsedPart();
        // Headers come in name/value pairs; an odd count would throw
        // ArrayIndexOutOfBoundsException on the missing value.
        for (int i = 0; i < headers.length; i += 2) {
            pp.addHeader(headers[i], headers[i + 1]);
        }
        // The fixed name and file name are what the generated Content-Disposition in
        // contentOnlyAndCompleteDigests expects.
        pp.setName("a");
        pp.setFileName("b.txt");
        MimeAttachmentPart p = new MimeAttachmentPart();
        p.loadFromPart(pp);
        return p;
    }

    /**
     * No headers are loaded, so the content type set here is the only header a complete digest can
     * include.
     */
    private static MimeAttachmentPart withContent(String type, byte[] content) throws IOException {
        MimeAttachmentPart p = new MimeAttachmentPart();
        p.setContentType(type);
        ByteList b = new ByteList();
        b.writeBytes(content);
        p.writeBytes(b);
        return p;
    }

    private static String content(MimeAttachmentPart p) throws IOException {
        TempBuffer c = p.getContentStream();
        // Rewinds first so reading starts at the beginning of the buffer, wherever the last write
        // left it.
        c.rewind();
        return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    private static String text(java.util.function.Consumer<TextBuffer> getter) {
        TextBuffer t = new TextBuffer();
        getter.accept(t);
        return t.getValue();
    }

    @Test
    public void headersComeFromTheParsedPartAndTheContentIdMatches() {
        // The lowercase content-location repeats a header already given, and the first value wins.
        MimeAttachmentPart p = part("Content-Type", "text/plain", "Content-ID", "p1",
                "Content-Location", "http://x/y", "content-location", "ignored", "Content-Transfer-Encoding", "base64");
        // toString gives the content id and content type joined by a colon.
        assertEquals("p1:text/plain", p.toString());
        assertEquals("base64", text(p::getTransferEncoding));
        assertEquals("http://x/y", text(p::getContentLocation));
        assertEquals("b.txt", text(p::getFileName));
        assertTrue(p.matchesContentId("P1"));
        assertTrue(p.matchesContentId("<p1>"));
        // Matching ignores case and angle brackets, and an empty id counts as a match.
        assertTrue(p.matchesContentId(""));
        assertFalse(p.matchesContentId("abc"));
        assertTrue(MimeAttachmentPart.isXmlType("TEXT/XML"));
        // isXmlType accepts only text/xml (in any case); +xml types and values with parameters do
        // not count.
        assertFalse(MimeAttachmentPart.isXmlType("application/soap+xml"));
        assertFalse(MimeAttachmentPart.isXmlType("text/xml; charset=utf-8"));
    }

    @Test
    public void headerBlockInOrderWithEncodedDescription() throws Exception {
        MimeAttachmentPart p = part("Content-Type", "text/plain", "Content-ID", "p1",
                "Content-Location", "http://x/y", "Content-Description", "Desc");
        TextBuffer tb = new TextBuffer();
        p.writeHeaders(tb);
        // Headers are written in name order, one per CRLF-ended line, with the Content-ID wrapped
        // in angle brackets.
        assertEquals("Content-Description: Desc\r\nContent-ID: <p1>\r\nContent-Location: http://x/y\r\n"
                + "Content-Type: text/plain\r\n", tb.getValue());

        // The non-ASCII description must be MIME-encoded so the block stays ASCII. A Content-ID
        // already starting with "<" is written as given.
        p = part("Content-Type", "text/plain", "Content-ID", "<p1", "Content-Description", "Résumé",
                "Content-Disposition", "attachment; filename=\"b.txt\"");
        tb = new TextBuffer();
        p.writeHeaders(tb);
        // InternetHeaders stops at a blank line, so one CRLF is added to end the block.
        InternetHeaders h = new InternetHeaders(new ByteArrayInputStream(utf8(tb.getValue() + "\r\n")));
        assertEquals("Résumé", MimeUtility.decodeText(h.getHeader("Content-Description")[0]));
        assertTrue(tb.getValue().chars().allMatch(c -> c < 0x80));
        assertEquals("<p1", h.getHeader("Content-ID")[0]);
        assertEquals("b.txt", new ContentDisposition(h.getHeader("Content-Disposition")[0]).getParameter("filename"));
        assertEquals("text/plain", h.getHeader("Content-Type")[0]);
    }

    @Test
    public void wireBytesAreDecodedIntoTheContent() throws Exception {
        MimeAttachmentPart p = part("Content-Transfer-Encoding", "base64");
        // Calls initialize before writing, and again below with another id; the second call keeps
        // the content, and only release empties it.
        p.initialize("b1");
        ByteArrayOutputStream wire = new ByteArrayOutputStream();
        try (OutputStream enc = MimeUtility.encode(wire, "base64")) {
            enc.write(utf8("hello"));
        }
        // The sink takes the wire bytes as encoded; copySinkToContent decodes them according to
        // the part's transfer encoding.
        p.writeToSink(wire.toByteArray(), 0, wire.size());
        p.copySinkToContent();
        assertEquals("hello", content(p));
        p.initialize("b2");
        assertEquals("hello", content(p));
        p.release();
        assertEquals("", content(p));

        MimeAttachmentPart raw = part("Content-Transfer-Encoding", "8bit");
        // Only the range given by offset and length is used: offset 1, length 3 of "xhey" is
        // "hey", copied unchanged under 8bit.
        raw.writeToSink(utf8("xhey"), 1, 3);
        raw.copySinkToContent();
        assertEquals("hey", content(raw));

        MimeAttachmentPart bad = part("Content-Transfer-Encoding", "base64");
        // A single base64 character cannot be decoded, so the copy must throw IOException.
        bad.writeToSink(utf8("a"), 0, 1);
        try {
            bad.copySinkToContent();
            fail();
        } catch (IOException expected) {
        }
    }

    @Test
    public void contentOnlyAndCompleteDigests() throws Exception {
        MimeAttachmentPart p = part("Content-Type", "text/plain", "Content-ID", "p1");
        ByteList b = new ByteList();
        b.writeBytes(utf8("hello"));
        p.writeBytes(b);
        TextBuffer sig = new TextBuffer();
        TextBuffer data = new TextBuffer();
        // With the second argument false the digest covers only the content; for non-XML content
        // no data digest is written.
        assertTrue(p.verifySignature(sig, false, data, false));
        assertArrayEquals(sha256("hello"), sig.getBytes());
        assertEquals(0, data.length());
        assertEquals("", text(p::getDisposition));

        // The complete transform adds the headers to the digest, and a Content-Disposition built
        // from the part's name and file name becomes one of them.
        p.selectSignatureTransform(1);
        assertTrue(p.verifySignature(sig, true, null, false));
        assertEquals("attachment; name=\"a\"; filename=\"b.txt\"", text(p::getDisposition));
        // The complete form is the sorted header block, a blank line, then the content.
        assertArrayEquals(sha256("Content-Disposition: attachment; name=\"a\"; filename=\"b.txt\"\r\n"
                + "Content-ID: <p1>\r\nContent-Type: text/plain\r\n\r\nhello"), sig.getBytes());

        MimeAttachmentPart q = withContent("application/octet-stream", utf8("hello"));
        // Setting the transform by identifier gives the complete digest even with the second
        // argument false.
        q.setSignatureTransform(SWA + "Attachment-Complete-Signature-Transform");
        assertTrue(q.verifySignature(sig, false, null, false));
        assertArrayEquals(sha256("Content-Type: application/octet-stream\r\n\r\nhello"), sig.getBytes());
        // The digest algorithm identifier switches the hash to SHA-512; an unknown identifier
        // makes verifySignature return false instead of throwing.
        q.setDigestAlgorithm("http://www.w3.org/2001/04/xmlenc#sha512");
        assertTrue(q.verifySignature(sig, false, null, false));
        assertArrayEquals(MessageDigest.getInstance("SHA-512").digest(utf8("Content-Type: application/octet-stream\r\n\r\nhello")),
                sig.getBytes());
        q.setDigestAlgorithm("nope");
        assertFalse(q.verifySignature(sig, false, null, false));
    }

    @Test
    public void xmlIsDigestedInCanonicalForm() throws Exception {
        // Canonical form drops the XML declaration, collapses the spacing inside the tag and
        // writes empty elements as start and end tags.
        String raw = "<?xml version=\"1.0\"?>\n<a  b=\"1\" ><c/></a>";
        String canonical = "<a b=\"1\"><c></c></a>";
        for (boolean local : new boolean[] {true, false}) {
            MimeAttachmentPart p = withContent("text/xml", utf8(raw));
            TextBuffer sig = new TextBuffer();
            TextBuffer data = new TextBuffer();
            // For XML, sig gets the digest of the canonical text and data the digest of the raw
            // bytes.
            assertTrue(p.verifySignature(sig, false, data, local));
            assertArrayEquals(sha256(canonical), sig.getBytes());
            assertArrayEquals(sha256(raw), data.getBytes());
            // The last argument decides whether the part keeps its raw text or is given the
            // canonical text.
            assertEquals(local ? raw : canonical, content(p));
            // A second verification gives the same digest, including after the content was
            // replaced with its canonical form.
            assertTrue(p.verifySignature(sig, false, data, local));
            assertArrayEquals(sha256(canonical), sig.getBytes());
        }
    }

    @Test
    public void decryptsContentOnlyAndCompleteAttachments() throws Exception {
        byte[] key = new byte[16];
        for (int i = 0; i < 16; i++) {
            key[i] = (byte) i;
        }
        String cbc = "http://www.w3.org/2001/04/xmlenc#aes128-cbc";

        // The cbc helper puts the IV in front of the ciphertext.
        MimeAttachmentPart p = withContent("application/octet-stream", cbc(key, "hello"));
        p.decrypt(new CryptoProvider(key), cbc, null);
        assertEquals("hello", content(p));

        // The GCM input is built the same way: a 12-byte IV followed by ciphertext with a 128-bit
        // tag.
        Cipher gcm = Cipher.getInstance("AES/GCM/NoPadding");
        byte[] iv = new byte[12];
        gcm.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new GCMParameterSpec(128, iv));
        ByteArrayOutputStream wire = new ByteArrayOutputStream();
        wire.write(iv);
        wire.write(gcm.doFinal(utf8("hi gcm")));
        p = withContent("application/octet-stream", wire.toByteArray());
        p.decrypt(new CryptoProvider(key), "http://www.w3.org/2009/xmlenc11#aes128-gcm", null);
        assertEquals("hi gcm", content(p));

        // Under the complete profile the decrypted text is split at the blank line: the headers
        // set the content type and the rest becomes the content.
        p = withContent("application/octet-stream", cbc(key, "Content-Type: text/plain\r\n\r\nhello"));
        p.setSecurityProfile(SWA + "Attachment-Complete");
        p.decrypt(new CryptoProvider(key), cbc, null);
        assertEquals("hello", content(p));
        assertEquals("text/plain", text(p::getContentType));

        // Without the blank line the headers cannot be parsed, and decrypt reports code 1224.
        p = withContent("application/octet-stream", cbc(key, "Content-Type: text/plain\r\nhello"));
        p.setSecurityProfile(SWA + "Attachment-Complete");
        try {
            p.decrypt(new CryptoProvider(key), cbc, null);
            fail();
        } catch (PropertyException e) {
            assertEquals(1224, e.getCode());
            assertEquals("Cannot parse the decrypted attachment headers.", e.getMessage());
        }
        // Without the complete profile the same plaintext is kept whole as content.
        p = withContent("application/octet-stream", cbc(key, "Content-Type: text/plain\r\nhello"));
        p.decrypt(new CryptoProvider(key), cbc, null);
        assertEquals("Content-Type: text/plain\r\nhello", content(p));

        try {
            // An unknown algorithm identifier gives a PropertyException that carries the
            // underlying cause.
            p.decrypt(new CryptoProvider(key), "urn:none", null);
            fail();
        } catch (PropertyException e) {
            assertNotNull(e.getCause());
        }
    }

    /**
     * The IV is 16 bytes of 1, written before the PKCS5-padded ciphertext, the layout decrypt
     * reads back.
     */
    private static byte[] cbc(byte[] key, String plain) throws Exception {
        byte[] iv = new byte[16];
        java.util.Arrays.fill(iv, (byte) 1);
        Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
        c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(iv);
        out.write(c.doFinal(utf8(plain)));
        return out.toByteArray();
    }

    @Test
    public void fileAttachmentIsSavedOnceAndCopiedToItsDirectory() throws Exception {
        // Arguments are content, charset, content id, content type and file name; loadFromPart
        // takes its type and id from them.
        FileAttachment f = new FileAttachment(utf8("hello"), "UTF-8", "cid1", "text/plain", "hello.txt");
        assertEquals("hello.txt", f.getFileName());
        MimeAttachmentPart m = new MimeAttachmentPart();
        m.loadFromPart(f);
        assertEquals("text/plain", text(m::getContentType));
        assertEquals("cid1", text(m::getContentId));
        File dir = tmp.newFolder();
        f.setDirectory(dir.getPath());
        // resolveFileName writes the content into the set directory and returns the absolute path.
        String path = f.resolveFileName();
        assertEquals(new File(dir, "hello.txt").getAbsolutePath(), path);
        assertEquals("hello", Files.readString(new File(path).toPath()));
        new File(path).delete();
        // A second call returns the same path without writing again, so the deleted file stays
        // gone.
        assertEquals(path, f.resolveFileName());
        assertFalse(new File(path).exists());

        // Without a directory the file is still written, under the given name.
        File saved = new File(new FileAttachment(utf8("hello"), "", "", "", "hello.txt").resolveFileName());
        assertEquals("hello.txt", saved.getName());
        assertEquals("hello", Files.readString(saved.toPath()));
        // The default attachment resolves to an existing empty file.
        File empty = new File(new FileAttachment().resolveFileName());
        assertTrue(empty.isFile());
        assertEquals(0, empty.length());
    }

    @Test
    public void signedDataBuilderCreatesFileAttachments() {
        // Each createEntry call gives a new FileAttachment.
        SignedDataBuilder b = new SignedDataBuilder(new Object());
        ParsedPart e1 = b.createEntry();
        assertTrue(e1 instanceof FileAttachment);
        assertNotSame(e1, b.createEntry());
    }
}
