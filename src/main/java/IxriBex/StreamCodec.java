package IxriBex;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Base64;

/**
 * Copies its input to its output through a transfer encoding. Format 1 is base64 in MIME form
 * (76-character lines ending in CRLF; line breaks are skipped when decoding); any other format
 * copies the bytes unchanged.
 */
class StreamCodec {
    private InputStream input;
    private OutputStream output;
    private int format;

    /** The owner and friend are the objects the codec works for; nothing here reads them. */
    StreamCodec(Object owner, Object friend) {
    }

    void setInput(InputStream in) {
        this.input = in;
    }

    void setOutput(OutputStream out) {
        this.output = out;
    }

    void setFormat(int format) {
        this.format = format;
    }

    void encode() throws IOException {
        output.write(format == 1 ? Base64.getMimeEncoder().encode(input.readAllBytes()) : input.readAllBytes());
    }

    /** Bad base64 (a final group of one character, bad padding) gives an IOException. */
    void decode() throws IOException {
        (format == 1 ? Base64.getMimeDecoder().wrap(input) : input).transferTo(output);
    }
}
