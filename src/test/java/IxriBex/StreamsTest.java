/*
 * Tests four stream helpers from the outside. ChecksumInputStream verifies a CRC-32 only when
 * closed. NumberedFileStream joins files matching a "??" name pattern into one stream, or reads a
 * single named file. InflaterWrapper reports how much raw-deflate input is left after each call.
 * StreamWriterAdapter forwards writes to a ByteSink. Each test builds its input in memory or in a
 * JUnit temporary folder and checks the bytes, the counts and the PropertyException codes.
 */
package IxriBex;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class StreamsTest {
    /**
     * 11 ASCII bytes, read in chunks of 4, 4 and 3 by readFully.
     */
    private static final byte[] HELLO = "hello world".getBytes(StandardCharsets.US_ASCII);

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * CRC32.getValue holds an unsigned 32-bit value in a long; the int cast keeps those 32 bits,
     * in the form the stream's expected checksum takes.
     */
    private static int crc(byte[] b) {
        CRC32 c = new CRC32();
        c.update(b);
        return (int) c.getValue();
    }

    /**
     * Drains the stream in 4-byte reads and asserts all 11 bytes arrived. The stream is returned
     * unclosed because the checksum is checked only on close.
     */
    private static ChecksumInputStream readFully(int expected, boolean check) throws IOException {
        ChecksumInputStream s = new ChecksumInputStream(new ByteArrayInputStream(HELLO), expected, check);
        byte[] buf = new byte[4];
        int total = 0;
        for (int n; (n = s.read(buf, 0, 4)) != -1; ) {
            total += n;
        }
        assertEquals(11, total);
        return s;
    }

    @Test
    public void checksumIsVerifiedOnClose() throws Exception {
        readFully(crc(HELLO), true).close();
        // With checking off, a wrong expected value is ignored on close.
        readFully(crc(HELLO) + 1, false).close();
        try {
            readFully(crc(HELLO) + 1, true).close();
            fail();
        } catch (PropertyException e) {
            assertEquals(127, e.getCode());
            assertEquals("The CRC checksum is incorrect.", e.getMessage());
        }
        // Only 4 of the 11 bytes are read. The CRC of that prefix differs from the whole-text CRC,
        // so close fails with the same code 127.
        ChecksumInputStream partial = new ChecksumInputStream(new ByteArrayInputStream(HELLO), crc(HELLO), true);
        partial.read(new byte[4], 0, 4);
        try {
            partial.close();
            fail();
        } catch (PropertyException e) {
            assertEquals(127, e.getCode());
        }
        try {
            // The single-byte read is rejected with an IOException; only the array read is used
            // here.
            partial.read();
            fail();
        } catch (IOException e) {
            assertEquals("Method not supported", e.getMessage());
        }
    }

    @Test
    public void numberedFilesAreReadAsOneStream() throws Exception {
        File dir = tmp.getRoot();
        Files.writeString(new File(dir, "part00.txt").toPath(), "AB");
        Files.writeString(new File(dir, "part01.txt").toPath(), "CD");
        Files.writeString(new File(dir, "part02.txt").toPath(), "E");
        Files.writeString(new File(dir, "single.txt").toPath(), "xyz");

        // "??" matches the two-digit numbered parts. They are read in number order, giving
        // "ABCDE", and "single.txt" does not match.
        NumberedFileStream s = new NumberedFileStream(dir + File.separator + "part??.txt");
        StringBuilder sb = new StringBuilder();
        for (int c; (c = s.read()) != -1; ) {
            sb.append((char) c);
        }
        assertEquals("ABCDE", sb.toString());
        // After the last part the file index has moved past it, to 3.
        assertEquals(3, s.getFileIndex());

        s = new NumberedFileStream(dir + File.separator + "part??.txt");
        byte[] buf = new byte[10];
        // A single bulk read returns bytes from all three files, 2 + 2 + 1 = 5, and the next read
        // reports end of stream.
        assertEquals(5, s.read(buf, 0, 10));
        assertEquals("ABCDE", new String(buf, 0, 5, StandardCharsets.US_ASCII));
        assertEquals(-1, s.read(buf, 0, 10));

        // A name without "??" is read as one file, and the index stays at 0.
        s = new NumberedFileStream(dir + File.separator + "single.txt");
        assertEquals(3, s.read(buf));
        assertEquals(0, s.getFileIndex());

        // A pattern that matches no files gives an empty stream, while a missing plain file name
        // fails in the constructor with code 4.
        s = new NumberedFileStream(dir + File.separator + "none??.txt");
        assertEquals(-1, s.read());
        assertEquals(0, s.getFileIndex());

        String missing = dir + File.separator + "missing.txt";
        try {
            new NumberedFileStream(missing);
            fail();
        } catch (PropertyException e) {
            assertEquals(4, e.getCode());
            assertEquals("File \"" + missing + "\" does not exist.", e.getMessage());
        }
    }

    @Test
    public void inflaterReportsOutputAndRemainingInput() {
        byte[] text = "hello hello hello hello".getBytes(StandardCharsets.US_ASCII);
        // nowrap true produces raw deflate data with no zlib header or trailer, the input
        // InflaterWrapper is fed here.
        Deflater d = new Deflater(Deflater.DEFAULT_COMPRESSION, true);
        d.setInput(text);
        d.finish();
        byte[] raw = new byte[100];
        int len = d.deflate(raw);

        InflaterWrapper w = new InflaterWrapper();
        w.setInput(raw, 0, len);
        byte[] out = new byte[100];
        assertEquals(23, w.inflate(out, 0, 100));
        assertEquals("hello hello hello hello", new String(out, 0, 23, StandardCharsets.US_ASCII));
        // All 23 bytes came out and no compressed input is left over.
        assertEquals(0, w.remaining());

        w = new InflaterWrapper();
        w.setInput(raw, 0, len);
        // With the output capped at 5 bytes, part of the compressed input stays unread.
        assertEquals(5, w.inflate(out, 0, 5));
        assertTrue(w.remaining() > 0);

        w = new InflaterWrapper();
        // Bytes that are not valid deflate data yield 0 bytes of output and report no remaining
        // input, rather than throwing.
        w.setInput(new byte[] {(byte) 0xff, (byte) 0xff, 1, 2}, 0, 4);
        assertEquals(0, w.inflate(out, 0, 100));
        assertEquals(0, w.remaining());
    }

    @Test
    public void streamWriterAdapterForwardsToTheSink() throws Exception {
        ByteArrayOutputStream held = new ByteArrayOutputStream();
        ByteSink sink = new ByteSink() {
            @Override
            public void writeByte(int b) {
                held.write(b);
            }

            @Override
            public void write(byte[] b, int off, int len) {
                held.write(b, off, len);
            }
        };
        StreamWriterAdapter a = new StreamWriterAdapter(sink);
        a.write('A');
        // Offset 1 and length 2 forward only "BC".
        a.write("xBCx".getBytes(StandardCharsets.US_ASCII), 1, 2);
        a.write("DE".getBytes(StandardCharsets.US_ASCII));
        assertEquals("ABCDE", held.toString(StandardCharsets.US_ASCII));
    }
}
