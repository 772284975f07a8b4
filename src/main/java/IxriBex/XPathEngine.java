package IxriBex;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.StringWriter;
import java.util.Vector;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Parses an XML document and reads it at a current XPath. Besides standard XPath, a step that is
 * only "[n]" means the n-th child element (1-based): "/doc/[2]/item" is "/doc/*[2]/item". A path
 * that selects no element reads as empty: no name, no text, no children.
 */
class XPathEngine {
    private byte[] input;
    private Document document;
    private String xpath = "/";
    private boolean active;
    private boolean preserveWhitespace;

    XPathEngine(Object owner, Object friend) {
    }

    /** Drops the input and the document; the path goes back to "/". */
    void reset() {
        input = null;
        document = null;
        xpath = "/";
    }

    void setActive(boolean active) {
        this.active = active;
    }

    /**
     * A "Name=Value" setting. PreserveWhitespace=true keeps whitespace-only text nodes and text
     * as it stands; false drops those nodes and trims text. Other names are ignored; the ones the
     * callers set (StringProcessingOptions=1, ResolveXPathOnSet=False: setXPath never resolves)
     * describe what this engine does anyway.
     */
    void config(String setting) {
        int eq = setting.indexOf('=');
        if (eq > 0 && setting.substring(0, eq).trim().equalsIgnoreCase("PreserveWhitespace")) {
            preserveWhitespace = CoreUtil.toBoolean(setting.substring(eq + 1), false);
        }
    }

    void setInput(byte[] data) {
        this.input = data;
    }

    /** Parses the input; XML that is not well-formed gives a PropertyException. */
    void parse() {
        try {
            DocumentBuilder b = DocumentBuilderFactory.newInstance().newDocumentBuilder();
            // Errors are thrown, not printed to the console.
            b.setErrorHandler(new DefaultHandler());
            document = b.parse(new ByteArrayInputStream(input));
            if (!preserveWhitespace) {
                NodeList blanks = (NodeList) XPathFactory.newInstance().newXPath()
                        .evaluate("//text()[normalize-space(.)='']", document, XPathConstants.NODESET);
                for (int i = 0; i < blanks.getLength(); i++) {
                    blanks.item(i).getParentNode().removeChild(blanks.item(i));
                }
            }
        } catch (ParserConfigurationException | SAXException | IOException | XPathExpressionException e) {
            throw new PropertyException(e);
        }
    }

    /** The element the path selects, or null; a malformed path gives a PropertyException. */
    private Element element(String path) {
        if (document == null) {
            return null;
        }
        try {
            Object n = XPathFactory.newInstance().newXPath().evaluate(path.replace("/[", "/*["), document, XPathConstants.NODE);
            return n instanceof Element ? (Element) n : null;
        } catch (XPathExpressionException e) {
            throw new PropertyException(e);
        }
    }

    String getXPath() {
        return xpath;
    }

    void setXPath(String path) {
        this.xpath = path;
    }

    boolean hasXPath(String path) {
        return element(path) != null;
    }

    /** Moves to the path when it selects an element; otherwise the path stays and false is returned. */
    boolean trySetXPath(String path) {
        if (!hasXPath(path)) {
            return false;
        }
        xpath = path;
        return true;
    }

    /** The child elements of the current element, as XmlChildNode. */
    Vector getChildren() {
        Vector<XmlChildNode> children = new Vector<XmlChildNode>();
        Element e = element(xpath);
        for (Node n = e == null ? null : e.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                children.add(new XmlChildNode(n.getNodeName(), text(n)));
            }
        }
        return children;
    }

    int getChildCount() {
        return getChildren().size();
    }

    String getElementName() {
        Element e = element(xpath);
        return e == null ? "" : e.getNodeName();
    }

    String getParentName() {
        Element e = element(xpath);
        return e != null && e.getParentNode() instanceof Element ? e.getParentNode().getNodeName() : "";
    }

    String getText() {
        Element e = element(xpath);
        return e == null ? "" : text(e);
    }

    private String text(Node n) {
        return preserveWhitespace ? n.getTextContent() : n.getTextContent().trim();
    }

    /** The current element written as XML, without an XML declaration. */
    String getSubTree() {
        Element e = element(xpath);
        if (e == null) {
            return "";
        }
        try {
            Transformer t = TransformerFactory.newInstance().newTransformer();
            t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
            StringWriter w = new StringWriter();
            t.transform(new DOMSource(e), new StreamResult(w));
            return w.toString();
        } catch (TransformerException ex) {
            throw new PropertyException(ex);
        }
    }
}
