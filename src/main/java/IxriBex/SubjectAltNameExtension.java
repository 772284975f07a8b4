/*
 * Encodes and decodes one general name of a subject alternative name, held as text in stringValue,
 * with the low four bits of tag choosing the form. decode reads the tag, picks an inner decoder
 * for that form, converts its content to text and resets tag so a later encode takes the matching
 * branch. encode turns stringValue back into bytes for the text forms and for IPv4 addresses only.
 */
package IxriBex;

/**
 * SubjectAltName ::= GeneralNames
 * 
 * 
 * GeneralName ::= CHOICE {
 *      otherName           [0]  OtherName,
 *      rfc822Name          [1]  IA5String,
 *      dNSName             [2]  IA5String,
 *      x400Address         [3]  ORAddress,
 *      directoryName       [4]  Name,
 *      ediPartyName        [5]  EDIPartyName,
 *      uniformResourceIdentifier  [6]  IA5String,
 *      iPAddress           [7]  OCTET STRING,
 *      registeredID        [8]  OBJECT IDENTIFIER }
 */

class SubjectAltNameExtension extends Asn1Object
{
    String stringValue = "";
    int tagNumber = 0;

    public SubjectAltNameExtension()
    {
        super();
        // 160 has zero low bits, a form encode does not handle, so encode throws unless tag is
        // changed first, as decode does.
        tag = 160;
    }

    @Override
    public void encode(DerBuffer out) throws PropertyException
    {
        DerBuffer enc = new DerBuffer();
        enc.addHeader(tag);
        tagNumber = (tag & 0xF);

        // Forms 1, 2 and 6 write stringValue as bytes; any form other than these and 7 throws.
        switch (tag & 0xF)
        {
            case 1:    // rfc822Name
            case 2:    // dNSName
            case 6:    // uniformResourceIdentifier
                enc.append(CodecUtil.toBytes(stringValue));
                break;
            case 7:    // iPAddress
            {
                String[] ips = CodecUtil.split(stringValue, ".");
                if (ips.length == 4)
                {
                    byte[] ipBytes = new byte[4];
                    ipBytes[0] = (byte)(Integer.parseInt(ips[0]) & 0xFF);
                    ipBytes[1] = (byte)(Integer.parseInt(ips[1]) & 0xFF);
                    ipBytes[2] = (byte)(Integer.parseInt(ips[2]) & 0xFF);
                    ipBytes[3] = (byte)(Integer.parseInt(ips[3]) & 0xFF);
                    enc.append(ipBytes);
                }
                else
                {
                    throw new PropertyException(stringValue + " not supported");
                }
            }
            break;
            default:
                throw new PropertyException("SubjectAltName:" + tag + " not supported.");
        }
        out.append(enc.toByteArray());
    }

    @Override
    public int decode(byte[] data, int position)
    {
        // Returns position unchanged when no bytes remain.
        if (position >= data.length)
            return position;

        int origPosition = position;
        Asn1Object obj = null;

        // form is the low four bits of the tag byte: a tag of 0x82 gives form 2.
        int form = readTag(data, position) & 0xF;
        tagNumber = form;

        // Forms 3, 4, 5 and 8, and any value from 9 to 15, leave obj null.
        switch (form)
        {
            case 0:
                obj = new OtherName();
                break;
            case 1:
                obj = new Ia5String();
                break;
            case 2:
                obj = new Ia5String();
                break;
            case 3:
                obj = null;
                break;
            case 4:
                obj = null;
                break;
            case 5:
                obj = null;
                break;
            case 6:
                obj = new Ia5String();
                break;
            case 7:
                obj = new OctetString();
                break;
            case 8:
                obj = null;
                break;
        }

        // Setting tag to 0x80 | form lets encode see the same form: form 7 gives 0x87.
        tag = 0x80 | form; //restore for encoding

        // Forms with no decoder here are refused, as encode refuses them.
        if (obj == null)
            throw new PropertyException("SubjectAltName:" + tag + " not supported.");
        // The inner object is given the exact tag byte read from data.
        obj.setTag(readTag(data, position));
        int end = obj.decode(data, position);

        // When the inner decode fails the original position is returned and stringValue is left as
        // it was, though tag and tagNumber are already updated.
        if (!obj.decoded)
            return origPosition;

        // Only this OtherName type is read as a zero-terminated string; any other OtherName falls
        // to the last branch.
        if (form == 0 && ((OtherName)obj).typeId.dottedString.equals("1.3.6.1.4.1.311.20.2.3"))
        {
            // user principal name: text up to the first zero byte
            byte[] upn = ( (OtherName)obj).value.inner.content;
            int i = 0;
            // The empty loop stops at the first zero byte or at the end of the content, so i
            // becomes the text length.
            for (i = 0;(i < upn.length) && (upn[i] != 0);i++)
            {
                ;
            }

            stringValue = CodecUtil.decodeString( ((OtherName)obj).value.inner.content, 0, i );
        }
        else if (form == 7)   //ipaddress
        {
            if (obj.content.length == 4)
            {
                // Each byte is masked to 0 to 255 before printing: bytes -64, -88, 0 and 1 give
                // 192.168.0.1.
                stringValue = (obj.content[0] & 0xFF) + "." + (obj.content[1] & 0xFF) + "." + (obj.content[2] & 0xFF) + "." + (obj.content[3] & 0xFF);
            }
            else if (obj.content.length == 16)
            {
                // Sixteen-byte content is formatted as an IPv6 address.
                stringValue = CodecUtil.formatIpv6(obj.content);
            }
            else
                throw new PropertyException( 446, "Error decoding.");
        }
        else
        {
            stringValue = CodecUtil.bytesToString(obj.content);
        }
        // The encoded range is copied from the inner object, and finishDecode continues from where
        // the inner decode ended.
        encodedStart = obj.encodedStart;
        encodedEnd = obj.encodedEnd;

        position = finishDecode(data, end);

        return position;
    }
}
