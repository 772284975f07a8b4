/*
 * Encodes and decodes a tagged DER message made of these parts in order: version, a payload for
 * version 1 or 3, a common payload, an optional block tagged 0xa0, a trailer, extra data and an
 * optional block tagged 0xa1. decode can resume: parts already complete are skipped, and when a
 * part stays incomplete it returns the position it reached. The presence of each optional block is
 * found by peeking at one byte, and that is done once per block. Complete decoded optional blocks
 * are cached in optionalBlock160/161, which write emits when the matching block field is not
 * present.
 */
package IxriBex;

class VersionedMessageCodec extends MessageBase {
   
    // fields
    VersionField versionField = new VersionField();
    PayloadV1Field payloadV1 = new PayloadV1Field();
    PayloadV3Field payloadV3 = new PayloadV3Field();
    GenericField commonPayload = new GenericField();
    Block160Field block160 = new Block160Field();
    FieldBase trailer = new GenericField();
    ExtraDataField extraData = new ExtraDataField();
    Block161Field block161 = new Block161Field();

    /**
     * Static, so it is shared by every instance. When true, a version other than 1 or 3 throws
     * PropertyException 446; when false, such a payload is read with the V1 layout.
     */
    public static boolean strictVersion = true;

    /**
     * Filled by decode only from a present and complete block, and only while still null.
     */
    public OptionalBlock optionalBlock160 = null;
    public OptionalBlock optionalBlock161 = null;

    // whether the presence flags of block 160 and block 161 have been read
    private boolean block160FlagRead = false;
    private boolean block161FlagRead = false;

    public VersionedMessageCodec() {
        // The message tag is 0x30; both blocks count as absent until decode peeks at their tags.
        tag = 0x30;
        block160.setPresent(false);
        block161.setPresent(false);
        // Set the tags
        block160.tag = 0xa0;
        block161.tag = 0xa1;
    }

    @Override
    public void write(DerBuffer newOut) throws PropertyException {
        // All parts go into a fresh buffer first, and the header for tag is added only after every
        // part is written.
        DerBuffer out = new DerBuffer();
        versionField.write(out);

        // version-specific payload; an unknown version decoded as V1 writes its V1 payload back
        if (versionField.value == 1 || payloadV1.complete) {
            payloadV1.write(out);
        } else if (versionField.value == 3) {
            // The V3 payload tag is forced to 0x80 on every write.
            payloadV3.tag = 0x80;
            payloadV3.write(out);
        }

        /*
         * Write common part of the payload.
         */
        commonPayload.write(out);

        if (block160.isPresent()) {
            // The block tag is applied again before each write.
            block160.setTag(0xa0);
            block160.write(out);
        } else if (optionalBlock160 != null) {
            out.append(optionalBlock160.toBytes());
        }

        trailer.write(out);

        /*
         * Write variable part of the payload
         */
        extraData.write(out);

        /*
         * Write optional block 161, or the previously decoded one.
         */
        if (block161.isPresent()) {
            block161.setTag(0xa1);
            block161.write(out);
        } else if (optionalBlock161 != null) {
            out.append(optionalBlock161.toBytes());
        }

        out.addHeader(tag);
        newOut.append(out.toByteArray());
    }

    @Override
    protected int decode(byte[] b, int start) {
        // Version decoding
        if (!versionField.complete) {
            start = versionField.read(b, start);
            if (!versionField.complete) {
                return start;
            }
        }

        // The version selects the payload to decode.
        if (versionField.value == 1) {
            if (!payloadV1.complete) {
                start = payloadV1.read(b, start);
                if (!payloadV1.complete)
                    return start;
            }
        } else if (versionField.value == 3) {
            if (!payloadV3.complete) {
                start = payloadV3.read(b, start);
                if (!payloadV3.complete)
                    return start;
            }
        } else {
            // Unknown versions fail here when strict; otherwise they fall back to the V1 payload.
            if (strictVersion)
                throw new PropertyException(446,
                        "not supported version number");
            else {
                if (!payloadV1.complete) {
                    start = payloadV1.read(b, start);
                    if (!payloadV1.complete)
                        return start;
                }
            }
        }

        if (!commonPayload.complete) {
            start = commonPayload.read(b, start);
            if (!commonPayload.complete) {
                return start;
            }
        }

        // read the flag of block 160
        if (!block160FlagRead) {
            // Peeking needs one byte; with none left, the flag stays unread so the next call peeks
            // again.
            if (start < b.length) {
                readBlock160Flag(b, start);
            } else {
                return start;
            }
        }
        if (block160.isPresent()) {
            if (!block160.complete) {
                start = block160.read(b, start);
                if (!block160.complete) {
                    return start;
                }
            }
        }
        if (!trailer.complete) {
            start = trailer.read(b, start);
            if (!trailer.complete) {
                return start;
            }
        }
        if (!extraData.complete) {
            start = extraData.read(b, start);
            if (!extraData.complete) {
                return start;
            }
        }
        // Block 161 is considered only when bytes remain after the extra data; otherwise it stays
        // absent.
        if (start < b.length) {
            if (!block161FlagRead) {
                readBlock161Flag(b, start);
            }
            if (block161.isPresent()) {
                if (!block161.complete) {
                    start = block161.read(b, start);
                    if (!block161.complete) {
                        return start;
                    }
                }
            }
        }

        // readRemaining consumes whatever follows, and its index becomes the return value.
        int index = readRemaining(b, start);

        if (this.block160.isPresent() && this.block160.complete
                && optionalBlock160 == null) {
            optionalBlock160 = new OptionalBlock(0xa0);
            optionalBlock160.setData(new BlockData(block160.getValue()));
        }
        if (this.block161.isPresent() && this.block161.complete
                && optionalBlock161 == null) {
            optionalBlock161 = new OptionalBlock(0xa1);
            optionalBlock161.setData(new BlockData(block161.getValue()));
        }

        return index;
    }

    // Flags
    /*
     * Peek at the next byte and mark block 160 present if it is the 0xa0 tag.
     */
    protected void readBlock160Flag(byte[] b, int i) {
        int flag = peekByte(b, i);
        // Only the exact byte 0xa0 marks block 160 present.
        if (flag == (0xa0))
            block160.setPresent(true);
        else
            block160.setPresent(false);
        block160FlagRead = true;
    }
    /*
     * Peek at the next byte and mark block 161 present if its 0xa0 bits are set.
     */
    protected void readBlock161Flag(byte[] b, int i) {
        // The mask accepts more than one byte value. Example: 0xa1 & 0xA0 = 0xa0, so the block is
        // present; 0x30 & 0xA0 = 0x20, so it is absent.
        int flag = peekByte(b, i) & 0xA0;

        if (flag == (0xa0))
            block161.setPresent(true);
        else
            block161.setPresent(false);
        block161FlagRead = true;
    }
}
