/*
 * read() turns a lone CR, a lone LF or a CRLF pair from the source into CR followed by LF,
 * carrying state between calls in pendingChar and pendingCr; the array read fills bytes one at a
 * time from it.
 */
package IxriBex;

import java.io.IOException;
import java.io.InputStream;

/**
 * Normalizes line endings in a stream: "\r", "\n" and "\r\n" are all returned as "\r\n".
 */
class CrLfNormalizingInputStream extends InputStream
{
    private InputStream source = null;
    private int pendingChar = -1;
    private boolean pendingCr = false;

    CrLfNormalizingInputStream(InputStream in) throws IOException
    {
        source = in;
    }

    public int read() throws IOException
    {
        // After a CR or LF was answered with CR, this call emits the LF; a remembered CR sets
        // pendingCr so that a following source LF is dropped and "\r\n" is not doubled.
        if (pendingChar != -1)
        {
            if (pendingChar == '\r')
                pendingCr = true;
            pendingChar = -1;
            return '\n';
        }

        int read = source.read();
        if (pendingCr)
        {
            pendingCr = false;
            // Skips the LF of a CRLF pair and reads on, so that pair yields only one CR and LF.
            if (read == '\n')
                return read();
        }

        if (read == '\r' || read == '\n')
        {
            pendingChar = read;
            return '\r';
        }

        return read;
    }


    /**
     * Stops at count or at the array's end; returns -1 only when the stream ends before any byte
     * is stored, otherwise the number of bytes stored.
     */
    public int read(byte[] data, int offset, int count) throws IOException
    {
        int i = 0;
        int position = offset;
        for (i = 0; i < count && position < data.length; i++, position++)
        {
            int read = read();
            if (read == -1)
            {
                if (position == offset)
                    return -1;
                break;
            }
            data[position] = (byte) read;
        }
        return position - offset;
    }

}
