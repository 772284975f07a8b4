package IxriBex;

/**
 * The record side of a TLS engine: what it hands out and what goes wrong.
 */
interface ProtocolCallbacks {
    int processInput(byte[] raw, int offset, int length) throws PropertyException;

    /** One outgoing handshake message of the given type. */
    void onRecord(byte[] data, int recHeadLength, int recTrailerLength, int messageType, int expectedLength)
        throws PropertyException;

    void onApplicationData(byte[] data);

    void onError(PropertyException e);
}
