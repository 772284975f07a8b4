package IxriBex;

/**
 * What the peer announced: its maximum fragment length.
 */
class PeerInfo {
    private final int maxFragmentLength;

    PeerInfo(int maxFragmentLength) {
        this.maxFragmentLength = maxFragmentLength;
    }

    int getMaxFragmentLength() {
        return maxFragmentLength;
    }
}
