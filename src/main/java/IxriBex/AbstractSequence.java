package IxriBex;

import java.util.Vector;

/** A constructed element of its own tag holding elements made by newElement. */
abstract class AbstractSequence extends Element
{
    Vector elements = new Vector();

    protected abstract Element newElement();

    @Override
    public abstract void encode(DerBuffer out) throws PropertyException;

    @Override
    protected boolean decodeContent(byte[] data, int start, int end)
    {
        return decodeItems(data, start, end, this::newElement, elements);
    }
}
