/*
 * Tests XmlNodeBase through a bare subclass: the load helper feeds XML text in through a
 * TextAccumulator, and the get and set helpers send named property reads and writes through
 * handleProperty. The first test moves the current node with XPath setters and checks what the
 * node reports. The second checks that the whitespace option only takes effect at the next load,
 * that a reset drops the loaded document, and that an unknown property or unbalanced XML throws
 * PropertyException.
 */
package IxriBex;

import static org.junit.Assert.*;

import org.junit.Test;

public class XmlNodeBaseTest {

    static class N extends XmlNodeBase {
        N() {
            super(null, null);
        }
    }

    private static N load(String xml) {
        N n = new N();
        TextAccumulator data = new TextAccumulator();
        data.setText(xml);
        n.loadContent(data);
        return n;
    }

    private static String get(N n, String name, int index) {
        // A read passes true and an index, which picks the child for indexed properties; an index
        // past the last child gives an empty string, as the first test asserts.
        return n.handleProperty(new PropertyRequest(name, true, index, null));
    }

    private static String set(N n, String name, String value) {
        return n.handleProperty(new PropertyRequest(name, false, 0, value));
    }

    @Test
    public void navigatesAndReadsNodesByXPath() {
        N n = load("<doc>\n  <a>1</a>\n  <b><item> x </item></b>\n  <flag>TRUE</flag>\n</doc>");
        n.setXPath("/doc");
        assertEquals(3, n.getChildCount());
        assertEquals("b", get(n, "XChildName", 1));
        assertEquals("x", get(n, "XChildXText", 1));
        assertEquals("", get(n, "XChildName", 5));

        n.setIndexedPath("/doc", 2, "/item");
        assertEquals("/doc/[2]/item", n.getXPath());
        assertEquals("x", n.getText());
        assertEquals("item", get(n, "xelement", 0));
        assertEquals("b", get(n, "XParent", 0));

        TextAccumulator acc = new TextAccumulator();
        // Evaluating into an accumulator must leave the current path where it was, which the next
        // assertion checks.
        assertTrue(n.evaluateInto("/doc/a", acc));
        assertEquals("1", acc.getText());
        assertEquals("/doc/[2]/item", n.getXPath());
        assertFalse(n.evaluateInto("/doc/zz", acc));
        assertFalse(n.hasPath("/doc/zz"));
        assertTrue(n.matchJoinedPath("/doc", "/a"));
        assertEquals(1, n.getIntValue());
        set(n, "XPath", "/doc/flag");
        assertTrue(n.isTrueValue());
        n.setXPath("/doc/b");
        assertEquals("<b><item> x </item></b>", get(n, "XSubTree", 0));
        assertEquals("", set(n, "XText", "ignored"));
    }

    @Test
    public void whitespaceOptionAppliesAtTheNextLoadAndResetDropsTheDocument() {
        N n = load("<d><e> v </e></d>");
        assertEquals("False", get(n, "XMLPreserveWhitespace", 0));
        set(n, "XMLPreserveWhitespace", "true");
        assertEquals("True", get(n, "XMLPreserveWhitespace", 0));
        // The document was parsed before the option changed, so its text is still trimmed; only
        // the reload below keeps the spaces.
        n.setXPath("/d/e");
        assertEquals("v", n.getText());
        TextAccumulator data = new TextAccumulator();
        data.setText("<d><e> v </e></d>");
        n.loadContent(data);
        n.setXPath("/d/e");
        assertEquals(" v ", n.getText());

        set(n, "ResetBuilderAndParser", "");
        n.setXPath("/d");
        // A reset leaves no document, so even the root path has no children.
        assertEquals(0, n.getChildCount());
        try {
            get(n, "NoSuchProperty", 0);
            fail();
        } catch (PropertyException expected) {
        }
        try {
            load("<d>");
            fail();
        } catch (PropertyException expected) {
        }
    }
}
