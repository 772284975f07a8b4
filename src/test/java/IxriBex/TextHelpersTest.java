/*
 * Tests small text utilities by input and expected output. TextWrapper joins words into lines with
 * a separator, and CrLfNormalizingInputStream turns every line end into CRLF. The remaining tests
 * cover TagLine parsing and printing, OrderedMultiMap's case-folded keys, AttributeSet comparison
 * and value editing, and FieldBuffers copying normalized fields into a ByteFields.
 */
package IxriBex;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import org.junit.Test;

public class TextHelpersTest {

    /**
     * The parameters are strings: width, separator, then optionally a flag for splitting long
     * words and a regex to cut at.
     */
    private static String wrap(String txt, String... params) throws ApiException {
        return new TextWrapper().wrap(txt, params);
    }

    @Test
    public void textWrapperCutsAtThePatternOrTheWidth() throws Exception {
        // At width 10, "the quick" is 9 characters; adding " brown" would make 15, so a separator
        // goes in there.
        assertEquals("the quick|brown fox|jumps over|the lazy|dog", wrap("the quick brown fox jumps over the lazy dog", "10", "|"));
        // An empty pattern cuts purely at the width: 10 letters become pieces of 4, 4 and 2.
        assertEquals("abcd|efgh|ij", wrap("abcdefghij", "4", "|", "false", ""));
        // With the flag true, the 20-letter word is cut into four 5-letter pieces.
        assertEquals("super|calif|ragil|istic|is|long", wrap("supercalifragilistic is long", "5", "|", "true"));
        assertEquals("supercalifragilistic|is|long", wrap("supercalifragilistic is long", "5", "|", "false"));
        assertEquals("short", wrap("short", "10", "|"));
        // An empty separator leaves the text unchanged.
        assertEquals("hello world", wrap("hello world", "5", ""));
        // Width 0 puts each word on its own line.
        assertEquals("a|b", wrap("a b", "0", "|"));
        assertEquals("leading|space|here", wrap(" leading space here", "5", "|"));
        // The pattern is a regex and the text it matches is dropped: at width 3, "a.b" fits, but
        // adding ".c" would not.
        assertEquals("a.b|c.d", wrap("a.b.c.d", "3", "|", "false", "\\."));
        assertEquals("one|two|three", wrap("one, two, three", "6", "|", "false", ", "));
        assertEquals("supercalifragilistic|is", wrap("supercalifragilistic, is", "5", "|", "false", ", "));
        // A lookahead matches zero characters, so each dash stays at the start of the next piece.
        assertEquals("ab|-cd|-ef", wrap("ab-cd-ef", "3", "|", "false", "(?=-)"));
        // A width that is not a number leaves the text unchanged.
        assertEquals("aa bb cc", wrap("aa bb cc", "abc", "|"));
        String words = "aaaa ".repeat(20).trim();
        // With null parameters the text wraps with CoreUtil.LINE_SEPARATOR. Twenty 4-letter words
        // take 99 characters, and the break replaces the space at index 74, after 15 words of 5
        // characters less the last space.
        assertEquals(words.substring(0, 74) + CoreUtil.LINE_SEPARATOR + words.substring(75), new TextWrapper().wrap(words, null));
    }

    private static String normalize(String in) throws IOException {
        // ISO-8859-1 maps each char to one byte and back, so the bytes read are exactly the
        // string's characters.
        CrLfNormalizingInputStream s = new CrLfNormalizingInputStream(new ByteArrayInputStream(in.getBytes(StandardCharsets.ISO_8859_1)));
        StringBuilder sb = new StringBuilder();
        for (int c; (c = s.read()) != -1; ) {
            sb.append((char) c);
        }
        return sb.toString();
    }

    @Test
    public void everyLineEndBecomesCrLf() throws Exception {
        assertEquals("a\r\nb", normalize("a\nb"));
        assertEquals("a\r\nb", normalize("a\rb"));
        assertEquals("a\r\nb", normalize("a\r\nb"));
        // LF then CR counts as two line ends, giving two CRLFs.
        assertEquals("a\r\n\r\nb", normalize("a\n\rb"));
        // CR followed by CRLF is also two line ends.
        assertEquals("a\r\n\r\nb", normalize("a\r\r\nb"));
        assertEquals("\r\n\r\n", normalize("\n\n"));
        assertEquals("x\r\n", normalize("x\r"));

        CrLfNormalizingInputStream s = new CrLfNormalizingInputStream(new ByteArrayInputStream("l1\nl2\n".getBytes(StandardCharsets.US_ASCII)));
        byte[] buf = new byte[4];
        // Each LF expands to 2 bytes, so the 3-byte "l1\n" fills the 4-byte buffer exactly.
        assertEquals(4, s.read(buf, 0, 4));
        assertEquals("l1\r\n", new String(buf, StandardCharsets.US_ASCII));
        assertEquals(4, s.read(buf, 0, 4));
        assertEquals("l2\r\n", new String(buf, StandardCharsets.US_ASCII));
        assertEquals(-1, s.read(buf, 0, 4));
    }

    @Test
    public void tagLinesParseAndPrint() {
        TagLine t = new TagLine();
        // "-" parses as an empty tag, printed as "[]".
        assertTrue(t.parse("-"));
        assertEquals("[]", t.toString());
        t = new TagLine();
        assertTrue(t.parse("tag a=\"1\" b=\"xy\""));
        assertEquals("[tag a=\"1\" b=\"xy\"]", t.toString());
        assertEquals(2, t.getAttributeCount());
        // An empty value, a missing name, an unquoted value and a double space are each rejected.
        for (String bad : new String[] {"tag a=\"\"", "tag =\"1\"", "tag a=1", "tag  a=\"1\""}) {
            assertFalse(bad, new TagLine().parse(bad));
        }
        t = new TagLine();
        // Parsing fails at the word without "=", but the attribute read before it is kept.
        assertFalse(t.parse("tag a=\"1\" bad b=\"2\""));
        assertEquals("[tag a=\"1\"]", t.toString());

        t = new TagLine();
        t.parse("x k=\"v\"");
        // Growing the count adds attributes whose name and value are null and print as "null".
        t.setAttributeCount(2);
        assertEquals("[x k=\"v\" null=\"null\"]", t.toString());
        t.setAttributeName("k2", 1);
        t.setAttributeValue("v2", 1);
        assertEquals("[x k=\"v\" k2=\"v2\"]", t.toString());
    }

    @Test
    public void multiMapKeepsLowerCasedKeysAndValueOrder() {
        OrderedMultiMap m = new OrderedMultiMap();
        m.add("Foo", "1");
        m.add("foo", "2");
        m.add("Bar", "3");
        assertEquals(Arrays.asList("foo", "bar"), m.getKeys());
        // Lookups fold case too, and values come back in the order they were added.
        assertEquals(Arrays.asList("1", "2"), m.getValues("FOO"));
        assertNull(m.getValues("zz"));
        // The test does not rely on key order, so the lines are sorted first.
        assertEquals(Arrays.asList("bar: 3", "foo: 1", "foo: 2"), sortedLines(m.toString()));
        m.clear();
        assertEquals(0, m.getKeys().size());
        assertEquals("", m.toString());
        m.add("Content-Type", "text/plain");
        m.add("content-type", "x");
        // Each value gets its own CRLF-terminated line under the lower-cased key.
        assertEquals("content-type: text/plain\r\ncontent-type: x\r\n", m.toString());
    }

    private static java.util.List<String> sortedLines(String s) {
        String[] lines = s.split("\r\n");
        Arrays.sort(lines);
        return Arrays.asList(lines);
    }

    @Test
    public void attributeSetsCompareByNameThenValue() throws Exception {
        AttributeSet s1 = new AttributeSet();
        s1.setName("b");
        s1.setValue("1");
        AttributeSet s2 = new AttributeSet();
        s2.setName("B");
        s2.setValue("1");
        // With true the comparison is case-sensitive and "b" sorts after "B"; with false the names
        // tie, so the values decide.
        assertTrue(s1.compareTo(s2, true) > 0);
        assertEquals(0, s1.compareTo(s2, false));
        s2.setValue("2");
        assertTrue(s1.compareTo(s2, false) < 0);

        // The clone keeps the old name and value after put replaces them on the original.
        AttributeSet copy = (AttributeSet) s1.clone();
        s1.put("n", "v");
        assertEquals("n", s1.getName());
        assertEquals("v", s1.getValue());
        assertEquals("b", copy.getName());
        assertEquals("1", copy.getValue());
        // getValue returns the values joined in order: "v" and "X" give "vX", then addValue
        // appends "2".
        s1.setIndexedValue("X", 1);
        assertEquals("n", s1.getName());
        assertEquals("vX", s1.getValue());
        s1.addValue("2");
        assertEquals("vX2", s1.getValue());
        s1.setValueIndex(1);
        assertEquals("vX2", s1.getValue());
    }

    @Test
    public void fieldBuffersLeaveFieldsAndNormalizeThem() throws Exception {
        FieldBuffers fb = new FieldBuffers();
        assertTrue(fb.isEmpty());
        ByteFields f = new ByteFields();
        f.first = new byte[] {0, 0, 1, 2};
        f.second = new byte[] {0};
        f.eighth = new byte[] {5};
        // Leading zero bytes are stripped from the first field (0,0,1,2 becomes 1,2), but a lone
        // zero in the second field is kept, the eighth is unchanged and the third stays null.
        fb.copyTo(f);
        assertArrayEquals(new byte[] {1, 2}, f.first);
        assertArrayEquals(new byte[] {0}, f.second);
        assertArrayEquals(new byte[] {5}, f.eighth);
        assertNull(f.third);
        assertNotSame(fb, fb.clone());
    }
}
