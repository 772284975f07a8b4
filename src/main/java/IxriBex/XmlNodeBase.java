/*
 * Wraps an XPath engine so a node can be loaded from text, navigated by XPath and read through
 * named properties. loadContent parses into engine, the getters and path helpers read or move
 * engine's current position, and handleProperty maps property names onto those methods. The second
 * engine, baseEngine, is only reset in the code here. The preserveWhitespace flag is read only
 * when resetEngine runs, so a change takes effect at the next load or reset.
 */
package IxriBex;

import java.util.Vector;

// Base class for XML-XPath objects
public abstract class XmlNodeBase extends ConfigurableNode {

    protected XPathEngine baseEngine;
    protected XPathEngine engine;
    /**
     * Scratch text reused by the numeric accessors; its content is overwritten on each call and
     * cleared by reset.
     */
    private TextAccumulator accumulator = new TextAccumulator();

    protected boolean preserveWhitespace;

    /* >> Constructor(s) */

    public XmlNodeBase(Object owner, Object friend) {
        super(owner, friend);

        baseEngine = new XPathEngine(owner, friend);
        engine = new XPathEngine(owner, friend);

        // reset runs before preserveWhitespace is assigned, so the engine is configured with the
        // field's default value, which is also false.
        reset();

        preserveWhitespace = false;
    }

    /* >> Settings */

    @Override
    public void reinitialize() {
        super.reinitialize();

        reset();
    }

    @Override
    protected void loadContent(TextAccumulator data) {
        // Resetting first discards the previous parse, so empty data leaves a configured engine
        // holding no document.
        resetEngine();
        if (data.length() == 0) {
            return;
        }

        engine.setInput(data.getContent());
        engine.parse();
    }

    /* >> Core */

    void resetBaseEngine() {
        baseEngine.reset();
        baseEngine.setActive(true);
    }

    void resetEngine() {
        engine.reset();
        engine.setActive(true);

        // Set constant string processing options
        engine.config("StringProcessingOptions=1");
        if (preserveWhitespace)
            engine.config("PreserveWhitespace=true");
        else
            engine.config("PreserveWhitespace=false");
        engine.config("ResolveXPathOnSet=False");
    }

    protected void reset() {
        resetBaseEngine();
        resetEngine();

        accumulator.clear();
    }

    /* >> Getters */

    public Vector getChildNodes() {
        return engine.getChildren();
    }

    public int getChildCount() {
        return engine.getChildCount();
    }

    public String getElementName() {
        return engine.getElementName();
    }

    public String getParentName() {
        return engine.getParentName();    
    }

    public String getXPath() {
        return engine.getXPath();
    }

    public String getSubTree() {
        return engine.getSubTree();
    }

    public String getText() {
        return engine.getText();
    }

    /* >> Setters */
    
    public void setXPath(String xpath) {
        engine.setXPath(xpath);
    }

    /* >> Stock behaviors */

    @Override
    protected String handleProperty(PropertyRequest req) throws PropertyException {
        if (req.isNamed("XChildCount")) {
            if (req.isGet())
                return Integer.toString(getChildCount());
        } else if (req.isNamed("XChildName")) {
            if (req.isGet()) {
                // An out-of-range index falls through to the shared empty-string return instead of
                // failing.
                int index_ = req.getIndex();

                if ((index_ >= 0) && (index_ < getChildCount()))
                    return ((XmlChildNode) getChildNodes().get(index_)).getName();
            }
        } else if (req.isNamed("XChildXText")) {
            if (req.isGet()) {
                int index_ = req.getIndex();

                if ((index_ >= 0) && (index_ < getChildCount()))
                    return ((XmlChildNode) getChildNodes().get(index_)).getText();
            }
        } else if (req.isNamed("XElement")) {
            if (req.isGet())
                return getElementName();
        } else if (req.isNamed("XParent")) {
            if (req.isGet())
                return getParentName();
        } else if (req.isNamed("XPath")) {
            if (req.isGet())
                return getXPath();
            else
                setXPath(req.getValue());
        } else if (req.isNamed("XSubTree")) {
            if (req.isGet())
                return getSubTree();
        } else if (req.isNamed("XText")) {
            if (req.isGet())
                return getText();
        } else if (req.isNamed("XMLPreserveWhitespace")) {
            if (req.isGet())
                return preserveWhitespace ? "True" : "False";
            else
                preserveWhitespace = req.getBooleanValue();
        } else if (req.isNamed("ResetBuilderAndParser")) {
            // Runs for gets and sets alike and then returns an empty string.
            reset();
        } else
            return super.handleProperty(req);

        return "";
    }

    /* >> Booleans */

    // Is the value of this node "true"
    boolean isTrueValue() {
        // True only when compare reports 0 between the literal true and the node's text.
        return compare("true", getText()) == 0;
    }

    /* >> Scalars accessors */

    int getIntValue() {
        accumulator.setText(getText());
        return accumulator.toInt();
    }

    long getLongValue() {
        accumulator.setText(getText());
        return accumulator.toLong();
    }

    /* >> XPath tools */

    void setIndexedPath(String basePath, int parentIndex, String endPath) {
        // Example: basePath /root/item, parentIndex 2 and endPath /name give the XPath
        // /root/item/[2]/name.
        setXPath(basePath + "/[" + parentIndex + "]" + endPath);
    }

    boolean hasPath(String path) {
        return engine.hasXPath(path);
    }

    boolean evaluateInto(String path, TextAccumulator value) {
        // The current position is saved so the lookup leaves the node where it was; the restore
        // happens only after a successful match, so a false return skips it.
        String saved = engine.getXPath();

        if (!matchPath(path))
            return false;

        value.setText(engine.getText());
        engine.setXPath(saved);

        return true;
    }

    boolean matchPath(String path) {
        return engine.trySetXPath(path);
    }

    /**
     * The two parts are joined with no separator, so path2 must supply its own leading slash if
     * one is needed.
     */
    boolean matchJoinedPath(String path1, String path2) {
        return matchPath(path1 + path2);
    }
}
