package IxriBex;

import java.io.ByteArrayOutputStream;

/**
 * A growable list of bytes: write appends, size and toByteArray read it back.
 */
class ByteList extends ByteArrayOutputStream {
}
