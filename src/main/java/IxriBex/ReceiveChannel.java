package IxriBex;

import java.util.ArrayDeque;
import java.util.LinkedHashMap;

/**
 * One receive channel: packets are queued as blocks in the order they came and handed out in that
 * order. state counts the packets taken in; earliestPending is the arrival time (ms) of the oldest
 * block not yet released, 0 when none.
 */
class ReceiveChannel
{
    private final ReceiveManager manager;
    private final ArrayDeque<Block> queue = new ArrayDeque<>();
    private final LinkedHashMap<Integer, Long> pending = new LinkedHashMap<>();
    private int lastHandle;
    volatile int state;
    volatile long earliestPending;

    ReceiveChannel(ReceiveManager manager)
    {
        this.manager = manager;
    }

    synchronized void receive(Packet p)
    {
        Block b = new Block(++lastHandle, p.data);
        queue.add(b);
        pending.put(b.handle, System.currentTimeMillis());
        state++;
        updatePending();
        notifyAll();
    }

    /** The next block; when none is there, null or, if blocking, waits for one. */
    synchronized Block nextBlock(boolean blocking)
    {
        try
        {
            while (blocking && queue.isEmpty())
            {
                wait();
            }
        }
        catch (InterruptedException e)
        {
            Thread.currentThread().interrupt();
            manager.log("receive interrupted");
        }
        return queue.poll();
    }

    synchronized void release(int handle)
    {
        pending.remove(handle);
        updatePending();
    }

    private void updatePending()
    {
        earliestPending = pending.isEmpty() ? 0 : pending.values().iterator().next();
    }
}
