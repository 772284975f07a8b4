/*
 * Collects byte data in ten text accumulators and hands it to a ByteFields object. copyTo writes
 * only the buffers that hold data, so a target field whose buffer is empty keeps its earlier
 * value, and then normalizes the target through CryptoUtil. The item count is stored separately
 * from the buffers.
 */
package IxriBex;

public class FieldBuffers
extends CloneableBase {
    private TextAccumulator firstBytes = new TextAccumulator();
    private TextAccumulator secondBytes = new TextAccumulator();
    private TextAccumulator thirdBytes = new TextAccumulator();
    private TextAccumulator fourthBytes = new TextAccumulator();
    private TextAccumulator fifthBytes = new TextAccumulator();
    private TextAccumulator sixthBytes = new TextAccumulator();
    private TextAccumulator seventhBytes = new TextAccumulator();
    private TextAccumulator eighthBytes = new TextAccumulator();
    private TextAccumulator ninthBytes = new TextAccumulator();
    private TextAccumulator tenthBytes = new TextAccumulator();
    /**
     * Set only by the constructor and setCount; nothing here derives it from the buffer contents.
     */
    private int count;

    public FieldBuffers() {
        // clear empties every buffer but leaves count alone, so the constructor sets count itself.
        this.clear();
        this.count = 0;
    }

    public byte[] getFirstBytes() {
        return this.toBytes(this.firstBytes);
    }

    public byte[] getSecondBytes() {
        return this.toBytes(this.secondBytes);
    }

    public byte[] getFourthBytes() {
        return this.toBytes(this.fourthBytes);
    }

    public byte[] getThirdBytes() {
        return this.toBytes(this.thirdBytes);
    }

    public byte[] getFifthBytes() {
        return this.toBytes(this.fifthBytes);
    }

    public byte[] getSixthBytes() {
        return this.toBytes(this.sixthBytes);
    }

    public byte[] getSeventhBytes() {
        return this.toBytes(this.seventhBytes);
    }

    public byte[] getEighthBytes() {
        return this.toBytes(this.eighthBytes);
    }

    public int getCount() {
        return this.count;
    }

    public void setCount(int i) {
        this.count = i;
    }

    public void copyTo(ByteFields fields) {
        this.copyTo(fields, true);
    }

    /**
     * With all false only the first and second buffers are copied and the rest of the target stays
     * as it was. Normalization runs in both cases, even when nothing was copied.
     */
    public void copyTo(ByteFields fields, boolean all) {
        if (this.firstBytes.length() > 0) {
            fields.first = this.getFirstBytes();
        }
        if (this.secondBytes.length() > 0) {
            fields.second = this.getSecondBytes();
        }
        if (all) {
            if (this.eighthBytes.length() > 0) {
                fields.eighth = this.getEighthBytes();
            }
            if (this.thirdBytes.length() > 0) {
                fields.third = this.getThirdBytes();
            }
            if (this.fourthBytes.length() > 0) {
                fields.fourth = this.getFourthBytes();
            }
            if (this.fifthBytes.length() > 0) {
                fields.fifth = this.getFifthBytes();
            }
            if (this.sixthBytes.length() > 0) {
                fields.sixth = this.getSixthBytes();
            }
            if (this.seventhBytes.length() > 0) {
                fields.seventh = this.getSeventhBytes();
            }
        }
        CryptoUtil.normalize(fields);
    }

    public void clear() {
        this.firstBytes.clear();
        this.secondBytes.clear();
        this.thirdBytes.clear();
        this.fourthBytes.clear();
        this.fifthBytes.clear();
        this.sixthBytes.clear();
        this.seventhBytes.clear();
        this.eighthBytes.clear();
        this.ninthBytes.clear();
        this.tenthBytes.clear();
    }

    public boolean isEmpty() {
        // Checks the same eight buffers that copyTo can copy.
        if (this.secondBytes.length() <= 0 && this.firstBytes.length() <= 0 && this.thirdBytes.length() <= 0 && this.fourthBytes.length() <= 0 && this.fifthBytes.length() <= 0 && this.sixthBytes.length() <= 0 && this.seventhBytes.length() <= 0 && this.eighthBytes.length() <= 0) {
            return true;
        }
        return false;
    }

    private byte[] toBytes(TextAccumulator sb) {
        return sb.getBytes();
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // Delegates to the base class clone; how deeply the buffers are copied is decided there.
        return super.clone();
    }
}
