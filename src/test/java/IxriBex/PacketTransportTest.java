/*
 * Tests three transport pieces. PacketBlockCodec writes and reads length-prefixed blocks through a
 * shared position cursor. PacketSlot copies data and metadata into buffers it keeps between fills.
 * ReceiveManager queues blocks per channel, tells the sender each queue's size, tracks the
 * earliest unreleased arrival and lets a reader wait for a block.
 */
package IxriBex;

import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.nio.BufferUnderflowException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import org.junit.Test;

public class PacketTransportTest {

    /**
     * Spaces only group the expected bytes by field; they are stripped before decoding.
     */
    static byte[] hex(String s) {
        return CipherTest.hex(s.replace(" ", ""));
    }

    /**
     * Only fields declared on the object's own class are found, not inherited ones.
     */
    static Object field(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    @Test
    public void keyBlocksEncodeAndDecode() throws Exception {
        PacketBlockCodec c = new PacketBlockCodec(true);
        c.marker = new byte[] {1, 2};
        c.keys.add(new byte[] {10, 11, 12});
        byte[] block = c.encode();
        // The block is a 2-byte marker length, the marker, a 4-byte body length, then the body: a
        // 4-byte key length 3, three key bytes and two trailing zero bytes, so 4 + 3 + 2 = 9.
        assertArrayEquals(hex("0002 0102 00000009 00000003 0A0B0C 0000"), block);
        PacketBlockCodec d = new PacketBlockCodec(true);
        int[] pos = {0};
        d.decode(block, pos);
        // The cursor ends at 2 + 2 + 4 + 9 = 17, just past the block.
        assertEquals(17, pos[0]);
        assertArrayEquals(new byte[] {1, 2}, d.marker);
        assertArrayEquals(new byte[] {10, 11, 12}, (byte[]) d.keys.get(0));
        // The two trailing body bytes after the key are kept as one extra.
        assertEquals(1, d.extras.size());

        // Inside a larger buffer, without extras; a key of length 0 is skipped.
        d = new PacketBlockCodec(false);
        pos[0] = 3;
        // Built with false, the codec reads no marker. Body length 0x0D = 13 is an empty key (4),
        // a one-byte key (5) and an empty key (4), so from 3 the cursor reaches 20 and the final
        // DD is left unread.
        d.decode(hex("AABBCC 0000000D 00000000 00000001 01 00000000 DD"), pos);
        assertEquals(20, pos[0]);
        assertEquals(1, d.keys.size());
        // A last key without bytes after it has no extra.
        d = new PacketBlockCodec(true);
        pos[0] = 0;
        // Body length 5 is one 4-byte key length plus its single key byte, leaving nothing for an
        // extra.
        d.decode(hex("0000 00000005 00000001 0A"), pos);
        assertEquals(1, d.keys.size());
        assertEquals(0, d.extras.size());
        // Empty blocks, one after the other.
        byte[] empty = new PacketBlockCodec(true).encode();
        // An empty block is a zero marker length and a zero body length, 6 bytes.
        assertArrayEquals(hex("0000 00000000"), empty);
        pos[0] = 0;
        byte[] two = hex("0000 00000000 0000 00000000");
        new PacketBlockCodec(true).decode(two, pos);
        new PacketBlockCodec(true).decode(two, pos);
        // Two 6-byte blocks decoded back to back move the shared cursor to 12.
        assertEquals(12, pos[0]);
        try {
            // The marker length says 2 but only one byte follows, so the read runs past the
            // buffer.
            new PacketBlockCodec(true).decode(hex("0002 01"), new int[1]);
            fail();
        } catch (BufferUnderflowException expected) {
        }
    }

    @Test
    public void slotsReuseTheirBuffers() throws Exception {
        PacketSlot s = new PacketSlot();
        DataBuffer meta = new DataBuffer();
        meta.load(new byte[] {7}, 0);
        // The slot keeps the bytes from offset 1 to the end, {2, 3}, and the last argument becomes
        // retransmitCount.
        s.fill(new byte[] {1, 2, 3}, 1, meta, 2);
        DataBuffer data = (DataBuffer) field(s, "dataBytes");
        DataBuffer m = (DataBuffer) field(s, "metaData");
        assertArrayEquals(new byte[] {2, 3}, Arrays.copyOf(data.bytes, data.length));
        // The metadata is copied into the slot's own array rather than shared with the caller's.
        assertNotSame(meta.bytes, m.bytes);
        assertArrayEquals(new byte[] {7}, Arrays.copyOf(m.bytes, m.length));
        assertEquals(2, field(s, "retransmitCount"));
        byte[] held = data.bytes;
        s.fill(new byte[] {9}, 0, meta, 0);
        // A shorter second fill writes into the array the slot already holds.
        assertSame(held, data.bytes);
        assertArrayEquals(new byte[] {9}, Arrays.copyOf(data.bytes, data.length));
    }

    @Test
    public void receivedBlocksReachTheirReadersInOrder() throws Exception {
        List<String> calls = new ArrayList<>();
        ReceiveManager r = new ReceiveManager(new Connection() {
            public Sender getSender() {
                return (ch, flag, state) -> calls.add(ch + " " + flag + " " + state);
            }

            public void log(String msg) {
                calls.add(msg);
            }
        });
        // Zero means no block is waiting to be released.
        assertEquals(0, r.getEarliestPending());
        long t0 = System.currentTimeMillis();
        r.receive(new Packet(1, new byte[] {9}));
        r.receive(new Packet(1, new byte[] {8}));
        long t1 = System.currentTimeMillis();
        r.receive(new Packet(-1, new byte[] {7}));
        // Each block on channel 1 makes the sender report the channel, false and the queue size, 1
        // and then 2; channel -1 makes no call at all.
        assertEquals(List.of("1 false 1", "1 false 2"), calls);
        assertNull(r.getBlock(0, false));
        Block a = r.getBlock(1, false);
        Block b = r.getBlock(1, false);
        assertArrayEquals(new byte[] {9}, a.data);
        assertArrayEquals(new byte[] {8}, b.data);
        long e = r.getEarliestPending();
        // The earliest pending time is the arrival time of the oldest block not yet released, so
        // it lies between the two clock readings.
        assertTrue(e >= t0 && e <= t1);
        r.release(1, a);
        r.release(1, b);
        // Once both blocks are released, nothing is pending and the value is 0 again.
        assertEquals(0, r.getEarliestPending());

        // The reader blocks on empty channel 2 until the receive below hands it a block; the
        // 5-second timeout keeps a failure from hanging the test.
        FutureTask<Block> reader = new FutureTask<>(() -> r.getBlock(2, true));
        new Thread(reader).start();
        r.receive(new Packet(2, new byte[] {5}));
        assertArrayEquals(new byte[] {5}, reader.get(5, TimeUnit.SECONDS).data);
        r.log("hi");
        assertEquals("[Receive Manager] hi", calls.get(calls.size() - 1));
        // A channel past the last is dropped, like a negative one.
        int n = calls.size();
        r.receive(new Packet(3, new byte[0]));
        // Channel 3 causes neither a sender call nor a log line, so the channels accepted here end
        // at 2.
        assertEquals(n, calls.size());
    }
}
