package IxriBex;

/** A packet of the transport: its channel number and its data. */
class Packet
{
    int channel;
    byte[] data = HandlerBase.EMPTY_BYTES;

    Packet()
    {
    }

    Packet(int channel, byte[] data)
    {
        this.channel = channel;
        this.data = data;
    }

    int getChannel()
    {
        return channel;
    }
}
