package IxriBex;

/**
 * Text for subpacket values: hex dumps and the algorithm names of RFC 9580's registries.
 */
class TlsFormat {
    private static final String[] SYMMETRIC = {"Plaintext", "IDEA", "TripleDES", "CAST5", "Blowfish",
        null, null, "AES128", "AES192", "AES256", "Twofish", "Camellia128", "Camellia192", "Camellia256"};
    private static final String[] AEAD = {null, "EAX", "OCB", "GCM"};

    /** Appends the first len bytes as upper-case hex pairs separated by spaces. */
    static void appendHex(byte[] data, int len, TextAccumulator builder) {
        builder.append(HexUtils.HEX.withDelimiter(" ").formatHex(data, 0, len));
    }

    /**
     * Names the values of a subpacket. Type 39 (preferred AEAD ciphersuites) holds pairs of a
     * symmetric and an AEAD algorithm id, e.g. "AES256/OCB, AES128/GCM"; other types give hex.
     */
    static String formatValues(int type, byte[] data) {
        if (type != 39) {
            return HexUtils.HEX.withDelimiter(" ").formatHex(data);
        }
        StringBuilder s = new StringBuilder();
        for (int i = 0; i + 1 < data.length; i += 2) {
            s.append(i == 0 ? "" : ", ").append(name(SYMMETRIC, data[i] & 0xFF))
                .append('/').append(name(AEAD, data[i + 1] & 0xFF));
        }
        return s.toString();
    }

    private static String name(String[] names, int id) {
        return id < names.length && names[id] != null ? names[id] : "Unknown(" + id + ")";
    }
}
