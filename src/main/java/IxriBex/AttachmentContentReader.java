package IxriBex;

import java.io.IOException;

/**
 * Reads the content that follows an attachment's header block into the part.
 */
class AttachmentContentReader {

    /**
     * Copies the rest of the stream into the part's sink as wire bytes. The data buffer is for
     * extra exported data; none comes with plain content.
     */
    static void read(MimeAttachmentPart part, HeaderReader in, TextBuffer data) throws IOException {
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf, 0, buf.length)) != -1; ) {
            part.writeToSink(buf, 0, n);
        }
    }
}
