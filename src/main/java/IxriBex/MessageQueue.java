package IxriBex;

import java.util.concurrent.ConcurrentLinkedQueue;

/** A thread-safe queue of messages. */
class MessageQueue extends ConcurrentLinkedQueue<Object>
{
}
