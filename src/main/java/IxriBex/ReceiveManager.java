package IxriBex;

// A receive manager object houses the three receive channels of a
// connection and hands the received blocks on to their readers.
class ReceiveManager {
    // The 3 receive channels:
    private ReceiveChannel[] recv = new ReceiveChannel[3];

    // The connection that created us:
    Connection connection = null;

    /**
     * Creates a new receive manager for the given connection.
     */
    public ReceiveManager(Connection c) {
        connection = c;
        // fire up the channels
        recv[0] = new ReceiveChannel(this);
        recv[1] = new ReceiveChannel(this);
        recv[2] = new ReceiveChannel(this);
    }

    /**
     * Receives a packet for its channel.
     */
    public void receive(Packet packet) {
        // Channel numbers index recv, so valid values are 0 to 2; any other number is dropped
        // without notice.
        if (packet.getChannel() < 0 || packet.getChannel() >= recv.length)
            return; // bad channel number!

        // Hand the packet to its channel, then report the channel's
        // state to the sender.
        recv[packet.getChannel()].receive(packet);
        // Sent after the channel has taken the packet, so the reported state already includes it.
        connection.getSender().notifyReceived(packet.getChannel(), false, recv[packet.getChannel()].state);
    } // receive()

    /**
     * Returns the next block from the requested channel.
     */
    public Block getBlock(int channel, boolean blocking) {
        return recv[channel].nextBlock(blocking);
    }

    /**
     * Returns the earliest of any pending packets, or 0 if none is pending.
     */
    public long getEarliestPending() {
        // write our earliest pending request
        long r = Long.MAX_VALUE;
        long a = recv[0].earliestPending;
        long d = recv[1].earliestPending;
        long c = recv[2].earliestPending;
        // A value of 0 or less means the channel has nothing pending, so it is skipped.
        if (a > 0 && a < r)
            r = a;
        if (d > 0 && d < r)
            r = d;
        if (c > 0 && c < r)
            r = c;
        // When no channel has anything pending, r is still MAX_VALUE and is reported as 0.
        if (r == Long.MAX_VALUE)
            r = 0;
        return r;
    }

    /**
     * Releases the given packet.
     */
    public void release(int channel, Block p) {
        recv[channel].release(p.handle);
    } // release()

    /**
     * Logs a message through the connection.
     */
    public void log(String msg) {
        connection.log("[Receive Manager] " + msg);
    }

} // ReceiveManager
