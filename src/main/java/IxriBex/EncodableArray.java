package IxriBex;

import java.util.Vector;

/** A SEQUENCE OF (or SET OF) elements, each made by createElement when decoded. */
abstract class EncodableArray extends Asn1Object
{
    Vector elements = new Vector();

    protected abstract Encodable createElement();

    @Override
    protected boolean decodeContent(byte[] data, int start, int end)
    {
        return decodeItems(data, start, end, this::createElement, elements);
    }
}
