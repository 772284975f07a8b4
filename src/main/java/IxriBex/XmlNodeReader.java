package IxriBex;

import java.io.IOException;
import java.io.InputStream;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads XML from a stream to find what kind of node set it holds, the input a canonicalizer
 * needs.
 */
class XmlNodeReader {
    private InputStream input;

    XmlNodeReader(Object owner, Object friend) {
    }

    void setInput(InputStream in) {
        this.input = in;
    }

    /**
     * Parses the whole input (consuming it) and returns "document": a stream always holds one
     * whole document. Text that is not well-formed XML gives an IOException.
     */
    String getNodeSetType() throws IOException {
        try {
            DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
            f.setNamespaceAware(true);
            DocumentBuilder b = f.newDocumentBuilder();
            // Errors are thrown, not printed to the console.
            b.setErrorHandler(new DefaultHandler());
            b.parse(input);
            return "document";
        } catch (ParserConfigurationException | SAXException e) {
            throw new IOException(e.getMessage(), e);
        }
    }
}
