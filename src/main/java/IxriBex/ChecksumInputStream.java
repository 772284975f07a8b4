package IxriBex;

import java.io.IOException;
import java.io.InputStream;

/**
 * A stream that verifies a CRC checksum of the data read when it is closed.
 */
class ChecksumInputStream extends InputStream
{
    InputStream input;
    CrcCalculator crc;
    int expectedCrc;

    /**
     * Constructor
     * 
     * @param input
     *            The stream to be read.
     * @param expectedCrc
     *            The expected CRC.
     * @param checkCrc
     *            The value that determines whether CRC validation needs to take place.
     */
    public ChecksumInputStream(InputStream input, int expectedCrc, boolean checkCrc)
    {
        this.input = input;
        // Without checkCrc the CRC stays null, and neither read nor close verifies anything.
        if (checkCrc)
        {
            this.crc = new CrcCalculator();
            this.expectedCrc = expectedCrc;
        }
    }

    /**
     * The number of bytes that can be read without blocking.
     * 
     * @throws IOException is always thrown
     */
    @Override
    public int available() throws IOException
    {
        // available and the single-byte read always throw, so callers must use the array form of
        // read.
        throw new IOException("Method not supported");
    }

    /**
     * Reads one byte at a time.
     * 
     * @throws IOException is always thrown
     */
    @Override
    public int read() throws IOException
    {
        throw new IOException("Method not supported");
    }

    /**
     * Skips number of bytes
     * 
     * @param n
     *            The number of bytes to be skipped.
     * 
     * @return The number of bytes skipped.
     */
    @Override
    public long skip(long n) throws IOException
    {
        // Skipped bytes go straight to the input and are never added to the CRC.
        return input.skip(n);
    }

    /**
     * Reads data into the buffer.
     * 
     * @param buffer
     *            Buffer where the data is placed.
     * @param offset
     *            The zero-based byte offset in the buffer at which the data needs to be placed.
     * @param count
     *            The number of bytes to be read.
     * 
     * @return The number of bytes read, as returned by the underlying stream.
     */
    @Override
    public int read(byte[] buffer, int offset, int count) throws IOException
    {
        // The length is whatever the input returns, and it is passed to the caller unchanged.
        int len = input.read(buffer, offset, count);
        if (this.crc != null)
        {
            this.crc.update(buffer, offset, len);
        }
        return len;
    }

    /**
     * Closes the stream.
     * 
     * @throws PropertyException is thrown if the CRC is incorrect
     * @throws IOException is thrown if the stream cannot be closed
     */
    @Override
    public void close() throws IOException
    {
        // The input is closed before the check, so it is closed even when the CRC does not match.
        // A mismatch is reported only here, on close.
        input.close();

        // CRC check
        if (this.crc != null)
        {
            if (this.expectedCrc != this.crc.getValue())
            {
                throw new PropertyException(127, "The CRC checksum is incorrect.");
            }
        }
    }
}
