/*
 * Parses comma-separated behavior names into one packed int that holds a read, an update and an
 * insert mode, one byte each. parseNull and parseEmpty fill any mode the text leaves unset from
 * their null or empty flags. They return the matching preset when the text is empty or a mode gets
 * more than one flag. The lookup tables and both presets are built in the static block before any
 * method can use them.
 */
package IxriBex;

import java.util.Hashtable;

public class FieldBehavior {
    private static final Hashtable<String, Integer> NAME_TO_FLAG = new Hashtable();
    private static final Hashtable<Integer, String> FLAG_TO_NAME;
    public static final FieldBehavior NULL_DEFAULT;
    public static final FieldBehavior EMPTY_DEFAULT;
    /**
     * Read mode in bits 16-23, update mode in bits 8-15, insert mode in bits 0-7; the mode
     * accessors and name lookups rely on this layout.
     */
    int flags;

    private FieldBehavior(int flags) {
        this.flags = flags;
    }

    public static FieldBehavior parseEmpty(String b) {
        if (b != null && b.length() > 0) {
            return FieldBehavior.parseWithDefaults(b, EMPTY_DEFAULT, new int[]{NAME_TO_FLAG.get("READASEMPTY"), NAME_TO_FLAG.get("UPDATETOEMPTY"), NAME_TO_FLAG.get("INSERTASEMPTY")});
        }
        return EMPTY_DEFAULT;
    }

    public static FieldBehavior parseNull(String b) {
        if (b != null && b.length() > 0) {
            return FieldBehavior.parseWithDefaults(b, NULL_DEFAULT, new int[]{NAME_TO_FLAG.get("READASNULL"), NAME_TO_FLAG.get("UPDATETONULL"), NAME_TO_FLAG.get("INSERTASNULL")});
        }
        return NULL_DEFAULT;
    }

    // a mode left unset takes the default; more than one flag in a mode falls back entirely
    private static FieldBehavior parseWithDefaults(String b, FieldBehavior fallback, int[] modes) {
        int m;
        FieldBehavior fb = new FieldBehavior(0);
        fb.parseFlags(b);
        // Example with parseNull("READASEMPTY,INSERTASNULL"): read mode is one bit and is kept,
        // update mode is 0 so UPDATETONULL is added, and insert mode is kept.
        // "READASNULL,READASEMPTY" gives a two-bit read mode, so NULL_DEFAULT comes back.
        if ((m = fb.readMode()) == 0) {
            fb.flags |= modes[0];
        } else if (FieldBehavior.bitCount(m) > 1) {
            return fallback;
        }
        if ((m = fb.updateMode()) == 0) {
            fb.flags |= modes[1];
        } else if (FieldBehavior.bitCount(m) > 1) {
            return fallback;
        }
        if ((m = fb.insertMode()) == 0) {
            fb.flags |= modes[2];
        } else if (FieldBehavior.bitCount(m) > 1) {
            return fallback;
        }
        return fb;
    }

    private static int bitCount(int n) {
        int count = 0;
        // Each pass clears the lowest set bit, so the loop runs once per set bit: 3 becomes 2,
        // then 0, giving 2.
        while (n != 0) {
            ++count;
            n &= n - 1;
        }
        return count;
    }

    public void parseFlags(String flgs) {
        String[] fs = CoreUtil.split(flgs, true, ',');
        // Unknown names are skipped and repeats OR in the same bit; flags already set stay set.
        for (String u : fs) {
            u = u.toUpperCase();
            if (!NAME_TO_FLAG.containsKey(u)) continue;
            this.flags |= NAME_TO_FLAG.get(u).intValue();
        }
    }

    private int readMode() {
        return this.flags >> 16 & 0xFF;
    }

    private int updateMode() {
        return this.flags >> 8 & 0xFF;
    }

    private int insertMode() {
        return this.flags & 0xFF;
    }

    public String updateModeName() {
        // Only a single flag is a key, so zero or a combination of update flags returns null.
        return FLAG_TO_NAME.get(this.flags & 0xFF00);
    }

    public String insertModeName() {
        return FLAG_TO_NAME.get(this.flags & 0xFF);
    }

    static {
        NAME_TO_FLAG.put("READASNULL", 65536);
        NAME_TO_FLAG.put("READASEMPTY", 131072);
        NAME_TO_FLAG.put("UPDATETONULL", 256);
        NAME_TO_FLAG.put("UPDATETOEMPTY", 512);
        NAME_TO_FLAG.put("IGNOREINUPDATE", 1024);
        NAME_TO_FLAG.put("INSERTASNULL", 1);
        NAME_TO_FLAG.put("INSERTASEMPTY", 2);
        NAME_TO_FLAG.put("IGNOREININSERT", 4);
        FLAG_TO_NAME = new Hashtable();
        FieldBehavior.FLAG_TO_NAME.put(65536, "READASNULL");
        FieldBehavior.FLAG_TO_NAME.put(131072, "READASEMPTY");
        FieldBehavior.FLAG_TO_NAME.put(256, "UPDATETONULL");
        FieldBehavior.FLAG_TO_NAME.put(512, "UPDATETOEMPTY");
        FieldBehavior.FLAG_TO_NAME.put(1024, "IGNOREINUPDATE");
        FieldBehavior.FLAG_TO_NAME.put(1, "INSERTASNULL");
        FieldBehavior.FLAG_TO_NAME.put(2, "INSERTASEMPTY");
        FieldBehavior.FLAG_TO_NAME.put(4, "IGNOREININSERT");
        // Each preset is the OR of its three matching flags: 65536+256+1 for null and 131072+512+2
        // for empty.
        NULL_DEFAULT = new FieldBehavior(65793);
        EMPTY_DEFAULT = new FieldBehavior(131586);
    }
}
