/*
 * Adapts a ByteSink to OutputStream, forwarding single bytes and array slices straight to the
 * sink; this class does no buffering of its own.
 */
package IxriBex;

import java.io.IOException;
import java.io.OutputStream;

class StreamWriterAdapter extends OutputStream {

    private ByteSink sink = null;

    StreamWriterAdapter(ByteSink sink) {
        this.sink = sink;
    }

    @Override
    public void write(int data) throws IOException {
        sink.writeByte(data);
    }

    @Override
    public void write(byte[] data, int position, int length) {
        sink.write(data, position, length);
    }
}
