package IxriBex;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Implements an attachment Part, that contains its content and its description.
 *
 */
public class MimeAttachmentPart extends PartBase
{
    /**
     * Constructor.
     */
    public MimeAttachmentPart()
    {
        // New parts start with the content-only signature transform, the content-only SwA security
        // profile and the sha256 digest; the setters below override each of these.
        selectSignatureTransform(0);
        securityProfile_.set("http://docs.oasis-open.org/wss/oasis-wss-SwAProfile-1.1#Attachment-Content-Only");
        digestAlgorithm_.set("sha256");
    }

    /**
     * Initialize the content buffer.
     *
     * @param boundary Value used to create the content buffers.
     * @throws IOException
     */
    public void initialize(String boundary) throws IOException
    {
        // Runs only once, so later calls keep the first boundary and buffers.
        if (initialized_)
        {
            return;
        }

        initialized_ = true;
        // Every TempBuffer this part creates later is built from this value.
        content_.set(boundary);

        // With preamble headers, the content buffer is built from them and then given the
        // boundary; without them, it is built from the boundary alone.
        if (preambleHeaders_.length() > 0)
        {
            contentBuffer_ = new TempBuffer(preambleHeaders_.toString());
            contentBuffer_.setContent(content_.getValue());
        }
        else
        {
            contentBuffer_ = new TempBuffer(content_.getValue(), "");
        }
    }

    /**
     * Returns the attachment's description.
     *
     * @param description [in] Destination.
     */
    public void getDescription(TextBuffer description)
    {
        description.copyFrom(this.description_);
    }

    /**
     * Returns the attachment's content disposition.
     *
     * @param contentDisposition [in] Destination.
     */
    public void getDisposition(TextBuffer contentDisposition)
    {
        contentDisposition.copyFrom(this.disposition_);
    }

    /**
     * Returns the attachment's content location.
     *
     * @param contentLocation [in] Destination.
     */
    public void getContentLocation(TextBuffer contentLocation)
    {
        contentLocation.copyFrom(this.contentLocation_);
    }

    /**
     * Returns the attachment's content-ID.
     *
     * @param contentId [in] Destination.
     */
    public void getContentId(TextBuffer contentId)
    {
        contentId.copyFrom(this.contentId_);
    }

    /**
     * Returns the attachment's content type.
     *
     * @param contentType [in] Destination.
     */
    public void getContentType(TextBuffer contentType)
    {
        contentType.copyFrom(this.contentType_);
    }

    /**
     * Sets the attachment's content type and clears the header buffer.
     *
     * @param contentType [in] Content type.
     */
    public void setContentType(String contentType)
    {
        contentType_.set(contentType);
        // Cleared so the next signing pass rebuilds the headers with the new type instead of
        // reusing the cached ones.
        headerBuffer_.clear();
    }

    /**
     * Writes straight to the sink buffer; passing false skips filling the sink from the content
     * first.
     */
    public void writeToSink(byte[] buffer, int offset, int len) throws IOException
    {
        getSinkStream(false).getOutputStream().write(buffer, offset, len);
    }

    /**
     * Returns true if the attachment's Content-ID matches the filter
     *
     * @param filter [in] Content-ID filter.
     */
    public boolean matchesContentId(String filter)
    {
        // A null or empty filter matches every part.
        if (TextHelper.isNullOrEmpty(filter))
        {
            return true;
        }

        // Both sides get angle brackets when they lack a leading one and are compared ignoring
        // case, so filter "abc" matches a Content-ID of "<ABC>".
        String contentId = this.contentId_.getValue();

        if (!contentId.startsWith("<"))
        {
            contentId = '<' + contentId + '>';
        }

        if (!filter.startsWith("<"))
        {
            filter = '<' + filter + '>';
        }

        return (contentId.equalsIgnoreCase(filter));
    }

    /**
     * Writes the MIME headers to the specified buffer.
     *
     * @param buffer [out] Output buffer.
     */
    public void writeHeaders(TextBuffer buffer)
    {
        // Content-Description
        TextBuffer description = new TextBuffer();
        // Headers are written in a fixed order (Description, Disposition, ID, Location, Type), and
        // each is skipped when empty; the complete-transform digest is taken over this exact
        // output.
        getDescription(description);
        // The description is encoded before the emptiness check, while the location below is
        // encoded only when present.
        description.set(HeaderEncoder.encode(description.getValue()));

        if (description.length() > 0)
        {
            buffer.append("Content-Description: ");
            buffer.append(description.getBytes());
            buffer.append(CRLF);
        }

        // Content-Disposition
        TextBuffer disposition = new TextBuffer();
        getDisposition(disposition);

        if (disposition.length() > 0)
        {
            buffer.append("Content-Disposition: ");
            buffer.append(disposition.getBytes());
            buffer.append(CRLF);
        }

        // Content-ID
        TextBuffer contentId = new TextBuffer();
        getContentId(contentId);

        if (contentId.length() > 0)
        {
            // Brackets are added only when neither one is present: "abc" becomes "<abc>", while
            // "<abc" or "abc>" is written unchanged.
            if (!contentId.startsWith("<") && !contentId.endsWith(">"))
            {
                TextBuffer temp = new TextBuffer();
                temp.append("<");
                temp.append(contentId.getValue());
                temp.append(">");
                contentId.copyFrom(temp);
            }

            buffer.append("Content-ID: ");
            buffer.append(contentId.getBytes());
            buffer.append(CRLF);
        }

        // Content-Location
        TextBuffer contentLocation = new TextBuffer();
        getContentLocation(contentLocation);

        if (contentLocation.length() > 0)
        {
            contentLocation.set(HeaderEncoder.encode(contentLocation.getValue()));
            buffer.append("Content-Location: ");
            buffer.append(contentLocation.getBytes());
            buffer.append(CRLF);
        }

        // Content-Type
        TextBuffer contentType = new TextBuffer();
        getContentType(contentType);

        if (contentType.length() > 0)
        {
            buffer.append("Content-Type: ");
            buffer.append(contentType.getBytes());
            buffer.append(CRLF);
        }
    }

    /**
     * Signature processing methods
     */

    /**
     * States if the part has been marked to be signed.
     *
     * @return If true, the part has been marked to be signed.
     */
    public boolean isSigned()
    {
        return signed_;
    }

    /**
     * Marks this part to be signed.
     *
     * @param signed If true, the part has been marked to be signed.
     */
    public void setSigned(boolean signed)
    {
        this.signed_ = signed;
    }

    /**
     * Sets the digest algorithm.
     */
    public void setDigestAlgorithm(String digestAlgorithm)
    {
        this.digestAlgorithm_.set(digestAlgorithm);
    }

    /**
     * Sets the signature transformation method.
     */
    public void setSignatureTransform(String signatureTransform)
    {
        this.signatureTransform_.set(signatureTransform);
    }

    /**
     * Returns the signature transformation method.
     */
    public String getSignatureTransform()
    {
        return signatureTransform_.getValue();
    }

    /**
     * Sets the transformation method by index.
     * @param sigAtt If 1, the whole MIME part will be used to build the signature.
     */
    public void selectSignatureTransform(int sigAtt)
    {
        // Any value other than 1 selects the content-only transform.
        switch (sigAtt)
        {
            case 0:
                signatureTransform_.set(
                        "http://docs.oasis-open.org/wss/oasis-wss-SwAProfile-1.1#Attachment-Content-Signature-Transform");
                break;

            case 1:
                signatureTransform_.set(
                        "http://docs.oasis-open.org/wss/oasis-wss-SwAProfile-1.1#Attachment-Complete-Signature-Transform");
                break;

            default:
                signatureTransform_.set(
                        "http://docs.oasis-open.org/wss/oasis-wss-SwAProfile-1.1#Attachment-Content-Signature-Transform");
                break;
        }
    }

    /**
     * Sets the security profile.
     */
    public void setSecurityProfile(String securityProfile)
    {
        this.securityProfile_.set(securityProfile);
    }

    /**
     * Prepare the content for a signature computation.
     *
     * @param forSigning    If true, the source stream is first copied into the content buffer when that buffer is empty.
     * @param buffer        Receives the canonicalized data when localOverride is set.
     * @param rawXml        Receives the raw XML content before canonicalization.
     * @param localOverride If true, the canonicalized data is written to the passed buffer instead of the content buffer.
     *
     * @return An input stream prepared for the signature computation.
     *
     * @throws IOException
     */
    public InputStream prepareStream(boolean forSigning, TempBuffer buffer,
                                     ByteList rawXml, boolean localOverride) throws IOException
    {
        TempBuffer part = null;
        // Creating the content buffer here means copySourceToBuffer below always has a buffer to
        // write into.
        TempBuffer canonalizedPart = getContentStream();

        if (forSigning)
        {
            // The source is copied only while the content buffer is still empty, so repeated
            // signing passes do not append it twice.
            if ((getSourceStream() != null) && (this.contentBuffer_.isEmpty()))
            {
                copySourceToBuffer();
            }
        }

        InputStream is;

        is = canonalizedPart.getInputStream();

        canonalizedPart.rewind();

        // XML
        if (isXmlType(contentType_.getValue()))
        {
            // The raw XML is captured in rawXml before canonicalization; verifySignature
            // digests it separately.
            SecurityUtil.readAll(is, rawXml);
            canonalizedPart.rewind();

            XmlNodeReader reader = new XmlNodeReader(null, new Object());
            reader.setInput(is);

            String nodeSetType = reader.getNodeSetType();
            String inclusiveCanonicalization = "";
            String exclusivePrefixes = "";

            canonalizedPart.rewind();

            // Exclusive XML canonicalization with no inclusive prefix list.
            byte[] canonicalXmlPart = SecurityUtil.canonicalize(nodeSetType,
                    is,
                    inclusiveCanonicalization,
                    "http://www.w3.org/2001/10/xml-exc-c14n#",
                    exclusivePrefixes,
                    true,
                    true,
                    false);

            // With localOverride the canonical bytes go to the caller's buffer and the content
            // buffer is left as it was; otherwise they replace the content of the content buffer.
            if (localOverride)
            {
                canonalizedPart.rewind();

                buffer.write(canonicalXmlPart);

                buffer.rewind();
                part = buffer;
            }
            else
            {
                canonalizedPart.truncate();
                canonalizedPart.write(canonicalXmlPart);

                canonalizedPart.rewind();
                part = canonalizedPart;
            }

            is = part.getInputStream();
        }
        else if (contentType_.equals("text/plain"))
        {
            // Plain text is left as is.
        }

        // For types that are not XML, the content buffer's own stream is returned with no
        // transformation.
        return(is);
    }

    /**
     * Reprocess the content to verify the signature, with the appropriate digest algorithm.
     *
     * @return False if it cannot verify the signature.
     */
    public boolean verifySignature(TextBuffer signature, boolean forSigning, TextBuffer data, boolean localOverride)
            throws IOException
    {
        // Returns false when the digest cannot be created or any read fails. When signing, the
        // cached header buffer is built before anything is digested.
        if (forSigning)
        {
            prepareHeaderBuffer();
        }

        // Temporary buffer, disposed when done.
        TempBuffer part = new TempBuffer(content_.getValue(), "");

        // prepareStream fills this with the raw XML; it stays empty for other types.
        ByteList rawXml = new ByteList();

        InputStream is;

        try
        {
            is = prepareStream(forSigning, part, rawXml, localOverride);

            DigestContext digest = null;
            DigestContext alternateDigest = null;

            try
            {
                digest = DigestFactory.create(digestAlgorithm_.getValue());

                // A second digest, over the raw XML before canonicalization, is kept only when raw
                // XML was captured.
                if (rawXml.size() > 0)
                {
                    alternateDigest = DigestFactory.create(digestAlgorithm_.getValue());
                }

                // With the complete transform, the MIME headers are part of the digests.
                if (signatureTransform_.equals(
                        "http://docs.oasis-open.org/wss/oasis-wss-SwAProfile-1.1#Attachment-Complete-Signature-Transform"))
                {
                    // Both digests start with the writeHeaders output and the header separator, so
                    // any change to header order or encoding changes the result.
                    TextBuffer headers = new TextBuffer();
                    writeHeaders(headers);

                    digest.update(headers.getBytes());
                    digest.update(MimeConstants.HEADER_SEPARATOR);

                    if (alternateDigest != null)
                    {
                        alternateDigest.update(headers.getBytes());
                        alternateDigest.update(MimeConstants.HEADER_SEPARATOR);
                    }
                }
            }
            catch (DigestCreationException ae)
            {
                return(false);
            }

            // Compute the digests.

            try
            {
                // A failure while reading the content gives false rather than an exception.
                digest.update(is);

                if (alternateDigest != null)
                {
                    alternateDigest.update(rawXml.toByteArray());
                }
            }
            catch (Exception e)
            {
                return(false);
            }

            signature.setBytes(DigestFactory.finish(digest));

            // The raw XML digest is exported only when it exists and the caller passed a
            // destination.
            if ((alternateDigest != null) && (data != null))
            {
                data.setBytes(DigestFactory.finish(alternateDigest));
            }

            return(true);
        }
        finally
        {
            // The temporary buffer is released on every return path, including the false ones.
            part.dispose();
        }
    }

    /**
     * Loads the headers from the given MIME part.
     * @param part the MIME part to store the information from.
     */
    public void loadFromPart(ParsedPart part)
    {
        // Content-Type
        contentType_.set(part.getContentType());

        // Content-ID
        contentId_.set(part.getContentId());

        // Content-Disposition
        this.disposition_.set(part.getDisposition());

        // Additional headers
        for (int index = 0; index < part.getHeaders().size(); index++)
        {
            PartHeader header = part.getHeaders().get(index);

            // Only Content-Location and Content-Description are taken from the extra headers,
            // matched by exact, case-sensitive name.
            if (header.getName().equals("Content-Location"))
            {
                contentLocation_.set(header.getValue());
            }
            else if (header.getName().equals("Content-Description"))
            {
                description_.set(header.getValue());
            }
        }

        // Content-Transfer-Encoding
        transferEncoding_.set(part.getTransferEncoding());
        // Drives copyToSink, copySinkToContent and the Content-Transfer-Encoding header: 2 selects
        // base64, and any other value passes the bytes through as binary.
        encoding = part.getEncoding();

        // Name
        name_.set(part.getName());
        fileName_.set(part.getFileName());
    }

    /**
     * Retrieves the content transfer encoding.
     *
     * @param encoding [in] Destination.
     */
    public void getTransferEncoding(TextBuffer encoding)
    {
        encoding.copyFrom(this.transferEncoding_);
    }

    /**
     * Returns the content buffer, creating it if needed.
     *
     * @return Content buffer.
     */
    public TempBuffer getContentStream() throws IOException
    {
        // Created on first use from the content_ value.
        if (contentBuffer_ == null)
        {
            contentBuffer_ = new TempBuffer(content_.getValue(), "");
        }

        return(contentBuffer_);
    }

    private void copySourceToBuffer() throws IOException
    {
        // Copy from source stream to content buffer.
        ByteList content = new ByteList();

        // The whole source is read into memory before it is written to the buffer.
        SecurityUtil.readAll(getSourceStream(), content);

        contentBuffer_.write(content.toByteArray());
    }

    private TempBuffer getBackupStream() throws IOException
    {
        // Created empty on first use; decrypt replaces it with the encrypted content.
        if (backupBuffer_ == null)
        {
            backupBuffer_ = new TempBuffer(this.content_.getValue(), "");
        }

        return(backupBuffer_);
    }

    private void copyToSink() throws IOException
    {
        InputStream is = null;

        // If present, engage backup buffer.
        TempBuffer backup = getBackupStream();

        // A non-empty backup buffer takes priority, so after decrypt the sink is filled from the
        // saved encrypted bytes rather than from the decrypted content.
        if (!backup.isEmpty())
        {
            backup.rewind();
            is = backup.getInputStream();
        }

        if (is == null)
        {
            // Otherwise the content buffer is used, and it is first filled from the source stream
            // if still empty.
            if ((getSourceStream() != null) && (getContentStream().isEmpty()))
            {
                copySourceToBuffer();
            }

            contentBuffer_.rewind();
            is = contentBuffer_.getInputStream();
        }

        // Copy from content buffer to sink buffer.
        OutputStream of = sinkBuffer_.getOutputStream();
        // Truncated before writing so that earlier output is not kept.
        sinkBuffer_.truncate();

        StreamCodec ed = new StreamCodec(null, new Object());
        ed.setInput(is);
        ed.setOutput(of);

        switch (encoding)
        {
            case 2: // Content-Transfer-Encoding: base64
                ed.setFormat(1);
                ed.encode();
                break;

            default: // Leave as is.
                byte[] buffer = new byte[4096];
                int bytesRead;

                // Raw copy in 4096-byte chunks until read reports no more data.
                while ((bytesRead = is.read(buffer)) > 0)
                {
                    of.write(buffer, 0, bytesRead);
                }
                break;
        }
    }

    /**
     * Reverse of copyToSink: the sink bytes are decoded for base64, or copied as is, into the
     * content buffer, replacing what it held.
     */
    public void copySinkToContent() throws IOException
    {
        sinkBuffer_.rewind();

        InputStream is = sinkBuffer_.getInputStream();
        OutputStream of = getContentStream().getOutputStream();
        contentBuffer_.truncate();

        StreamCodec ed = new StreamCodec(null, new Object());
        ed.setInput(is);
        ed.setOutput(of);

        switch (encoding)
        {
            case 2: // Content-Transfer-Encoding: base64
                ed.setFormat(1);
                ed.decode();
                break;

            default: // Leave as is.
                byte[] buffer = new byte[4096];
                int bytesRead;

                while ((bytesRead = is.read(buffer)) > 0)
                {
                    of.write(buffer, 0, bytesRead);
                }
                break;
        }
    }

    /**
     * Builds the Content-Disposition if necessary.
     */
    private void buildDisposition()
    {
        // Runs only when a name or file name is set, and then replaces any existing disposition.
        // With quoting, name "a" and file name "b.txt" give: attachment; name="a";
        // filename="b.txt".
        if ((this.name_.length() > 0) || (fileName_.length() > 0))
        {
            this.disposition_.set("attachment");

            if (this.name_.length() > 0)
            {
                if (quoteNames_)
                {
                    this.disposition_.append("; name=\"" + this.name_.getValue() + "\"");
                }
                else
                {
                    this.disposition_.append("; name=" + this.name_.getValue());
                }
            }

            if (this.fileName_.length() > 0)
            {
                if (quoteNames_)
                {
                    this.disposition_.append("; filename=\"" + this.fileName_.getValue() + "\"");
                }
                else
                {
                    this.disposition_.append("; filename=" + this.fileName_.getValue());
                }
            }
        }
    }

    /**
     * Builds the header buffer.
     */
    private void prepareHeaderBuffer()
    {
        // Built only once; setContentType clears it to force a rebuild. The disposition is rebuilt
        // first so that writeHeaders sees it.
        if (headerBuffer_.length() == 0)
        {
            buildDisposition();
            writeHeaders(headerBuffer_);

            // Build Content-Transfer-Encoding header.
            headerBuffer_.append(TextHelper.toBytes("Content-Transfer-Encoding: "));

            switch (encoding)
            {
                case 2: // Content-Transfer-Encoding: base64
                    headerBuffer_.append(TextHelper.toBytes("base64"));
                    break;

                default:
                    headerBuffer_.append(TextHelper.toBytes("binary"));
                    break;
            }

            // Terminates the Content-Transfer-Encoding line.
            headerBuffer_.append(CRLF);

            // Empty line to end the headers.
            headerBuffer_.append(CRLF);
        }
    }

    /**
     * Returns the sink stream to write the data.
     *
     * @return The sink stream.
     */
    private TempBuffer getSinkStream(boolean copyFromContent) throws IOException
    {
        if (sinkBuffer_ == null)
        {
            sinkBuffer_ = new TempBuffer(this.content_.getValue(), "");
        }

        if (copyFromContent)
        {
            // The sink is filled from the content only while it is empty, so later calls return
            // the existing bytes.
            if (sinkBuffer_.isEmpty())
            {
                copyToSink();
            }
        }

        return(sinkBuffer_);
    }

    /**
     * Decrypts the attachment.
     *
     * @param securityProvider Cryptographic provider.
     * @param encryption The encryption algorithm.
     * @param data Where additional exported data would be stored.
     */
    public void decrypt(CryptoProvider securityProvider, String encryption, TextBuffer data)
            throws IOException
    {
        // Save the encrypted content.
        if (backupBuffer_ != null)
        {
            // Any earlier backup is released before the current content buffer takes its place.
            backupBuffer_.dispose();
        }

        // The encrypted content buffer moves to the backup slot without being disposed, so
        // copyToSink can still send the encrypted bytes.
        backupBuffer_ = contentBuffer_;
        backupBuffer_.rewind();

        // Decrypt
        TempBuffer output = new TempBuffer(content_.getValue(), "");

        try
        {
            SecurityUtil.decrypt(backupBuffer_.getInputStream(), output.getOutputStream(), encryption, securityProvider);
        }
        catch (Exception e)
        {
            // On failure the partial output is released and the error is rethrown as
            // PropertyException.
            output.dispose();
            throw new PropertyException(e);
        }

        // With the complete profile, the decrypted data holds the MIME headers followed by the content.
        if (securityProfile_.equals("http://docs.oasis-open.org/wss/oasis-wss-SwAProfile-1.1#Attachment-Complete"))
        {
            output.rewind();

            try
            {
                HeaderReader br = new HeaderReader(output.getInputStream(), HEADER_DELIMITER);
                // The delimiter is consumed, which leaves the reader at the first content byte.
                br.setKeepDelimiter(false);

                // Read the headers.
                br.setDelimiter(HEADER_DELIMITER);

                byte[] headers = br.readUntilDelimiter();

                HeaderList parsedHeaders = new HeaderList(false);

                // Missing or unparsable headers fail with code 1224.
                if ((headers == null) || (!SecurityUtil.parseHeaders(this, headers, parsedHeaders)))
                {
                    throw new PropertyException(1224, "Cannot parse the decrypted attachment headers.");
                }

                TempBuffer previousSink = sinkBuffer_;
                try
                {
                    // The sink buffer is swapped out so AttachmentContentReader writes into a
                    // fresh buffer, which then becomes the content buffer; the previous sink is
                    // put back afterwards, also when reading fails (the partial buffer is then
                    // released).
                    sinkBuffer_ = new TempBuffer(this.content_.getValue(), "");

                    AttachmentContentReader.read(this, br, data);

                    // Store this buffer.
                    this.contentBuffer_ = sinkBuffer_;
                    sinkBuffer_ = previousSink;
                }
                catch (IOException ioe)
                {
                    sinkBuffer_.dispose();
                    sinkBuffer_ = previousSink;
                    throw new PropertyException(1224, "Cannot parse the decrypted attachment content.");
                }
            }
            finally
            {
                // The decrypted output is released on this path whether parsing succeeds or fails,
                // because its content has already been read into the new buffer.
                output.dispose();
            }
        }
        else
        {
            // Without the complete profile, the decrypted bytes are the content itself.
            this.contentBuffer_ = output;
        }
    }

    /**
     * Marks this part as encrypted.
     *
     * @param encrypted If true, this part is encrypted, else not.
     */
    public void setEncrypted(boolean encrypted)
    {
        this.encrypted_ = encrypted;
    }

    /**
     * @return the sourceStream_
     */
    public InputStream getSourceStream()
    {
        return(sourceStream_);
    }

    /**
     * Writes a byte list to the content buffer.
     *
     * @param buffer Data.
     */
    public void writeBytes(ByteList buffer) throws IOException
    {
        getContentStream().write(buffer);
    }

    /**
     * Closes the source stream if it has been supplied and this part is the owner.
     */
    public void closeSource()
    {
        // Streams that this part does not own are left open.
        if (!ownsSource_)
        {
            return;
        }

        if (sourceStream_ != null)
        {
            try
            {
                // Close errors are ignored, and the field is then cleared so later calls do
                // nothing.
                sourceStream_.close();
            }
            catch (IOException e)
            {
                // Do nothing.
            }

            sourceStream_ = null;
        }
    }

    @Override
    public String toString()
    {
        return(contentId_.getValue() + ':' + contentType_.getValue());
    }

    /**
     * Releases resources used by the part.
     */
    public void release()
    {
        // Disposes every buffer that was created and closes the source stream when this part owns
        // it.
        if (contentBuffer_ != null)
        {
            contentBuffer_.dispose();
        }

        if (backupBuffer_ != null)
        {
            backupBuffer_.dispose();
        }

        if (sinkBuffer_ != null)
        {
            sinkBuffer_.dispose();
        }

        closeSource();
    }

    /**
     * Returns the name of the attachment part.
     *
     * @param name Destination.
     */
    public void getName(TextBuffer name)
    {
        name.copyFrom(this.name_);
    }

    /**
     * Returns the filename of the attachment part.
     *
     * @param filename Destination.
     */
    public void getFileName(TextBuffer filename)
    {
        filename.copyFrom(this.fileName_);
    }

    /**
     * Returns true if the content type is an XML type.
     *
     * @param contentType
     * @return
     */
    public static boolean isXmlType(String contentType)
    {
        // Only these two types are canonicalized as XML in prepareStream; matching ignores case.
        return (TextHelper.matchesIgnoreCase(contentType, "text/xml") || TextHelper.matchesIgnoreCase(contentType, "application/xml"));
    }

    private TextBuffer description_ = new TextBuffer();
    private TextBuffer disposition_ = new TextBuffer();
    private TextBuffer contentId_ = new TextBuffer();
    private TextBuffer contentLocation_ = new TextBuffer();
    private TextBuffer contentType_ = new TextBuffer();

    private TextBuffer name_ = new TextBuffer();
    private TextBuffer fileName_ = new TextBuffer();

    private TextBuffer transferEncoding_ = new TextBuffer();
    /**
     * -1 until loadFromPart sets it, which selects the pass-through copy and the "binary" header.
     */
    private int encoding = -1;

    private TextBuffer digestAlgorithm_ = new TextBuffer();

    private TextBuffer signatureTransform_ = new TextBuffer();

    private TextBuffer securityProfile_ = new TextBuffer();

    // Signature variables.
    private boolean signed_ = false;

    private TextBuffer content_ = new TextBuffer();
    private TempBuffer contentBuffer_ = null;
    private TempBuffer backupBuffer_ = null;
    private TempBuffer sinkBuffer_ = null;
    private InputStream sourceStream_ = null;
    private boolean ownsSource_ = true;

    private OutputStream outputStream_ = null;

    // Encryption variables.
    private boolean encrypted_ = false;
    private boolean ready_ = true;

    private boolean verified_ = false;

    private TextBuffer preambleHeaders_ = new TextBuffer();
    private TextBuffer headerBuffer_ = new TextBuffer(); // Used for signing and verification.
    private long offset_ = 0;
    private InputStream pendingStream_ = null;
    private TextBuffer pendingContent_ = new TextBuffer();
    private boolean initialized_ = false;
    private boolean quoteNames_ = true;
}
