package IxriBex;

import java.util.Locale;

/**
 * A MIME part as a parser reads it: its headers in order, with the Content-Type, Content-ID,
 * Content-Disposition and Content-Transfer-Encoding values also kept apart, and the part's name
 * and file name.
 */
class ParsedPart {
    protected String contentType = "";
    protected String contentId = "";
    protected String disposition = "";
    protected String transferEncoding = "";
    protected String name = "";
    protected String fileName = "";
    /** From the transfer encoding: 2 base64, 1 quoted-printable, 0 any other, -1 none given. */
    protected int encoding = -1;
    private final HeaderList headers = new HeaderList(false);

    /** Adds a header line; the four headers named above also set their own values. */
    public void addHeader(String header, String value) {
        headers.add(new PartHeader(header, value));
        switch (header.toLowerCase(Locale.ROOT)) {
            case "content-type":
                contentType = value;
                break;
            case "content-id":
                contentId = value;
                break;
            case "content-disposition":
                disposition = value;
                break;
            case "content-transfer-encoding":
                transferEncoding = value;
                encoding = value.equalsIgnoreCase("base64") ? 2 : value.equalsIgnoreCase("quoted-printable") ? 1 : 0;
                break;
            default:
                break;
        }
    }

    public HeaderList getHeaders() {
        return headers;
    }

    public String getContentType() {
        return contentType;
    }

    public String getContentId() {
        return contentId;
    }

    public String getDisposition() {
        return disposition;
    }

    public void setDisposition(String disposition) {
        this.disposition = disposition;
    }

    public String getTransferEncoding() {
        return transferEncoding;
    }

    public int getEncoding() {
        return encoding;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }
}
