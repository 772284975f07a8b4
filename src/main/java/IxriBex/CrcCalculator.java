package IxriBex;

import java.util.zip.CRC32;

/**
 * CRC-32 (the zip checksum) of the bytes given.
 */
class CrcCalculator {
    private final CRC32 crc = new CRC32();

    /** Adds b[off..off+len); a length of 0 or less (such as the -1 of end of stream) adds nothing. */
    void update(byte[] b, int off, int len) {
        if (len > 0) {
            crc.update(b, off, len);
        }
    }

    int getValue() {
        return (int) crc.getValue();
    }
}
