package IxriBex;

/**
 * Byte and text constants of the MIME layout: line ends, the blank line that ends a header
 * block, and the empty content of a new attachment.
 */
interface MimeConstants {
    String CRLF = "\r\n";
    /** The end of a header block: the last header's CRLF followed by the blank line. */
    byte[] HEADER_DELIMITER = {'\r', '\n', '\r', '\n'};
    /** Written after header lines that already end in CRLF, giving the blank line before the content. */
    byte[] HEADER_SEPARATOR = {'\r', '\n'};
    byte[] EMPTY_CONTENT = new byte[0];
}
