package IxriBex;

/** The send side of a transport connection. */
interface Sender
{
    /** Told after a channel took a packet in, with the channel's state. */
    void notifyReceived(int channel, boolean flag, int state);
}
