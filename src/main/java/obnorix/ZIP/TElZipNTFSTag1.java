/*
 * Represents a ZIP NTFS extra-field attribute of tag type 1 whose 24-byte body holds three 64-bit
 * file times: modify at offset 0, access at 8 and create at 16. loadFromBuffer reads all three and
 * marks each one available. The setters convert a Date through SBDateUtils and mark just that one
 * time. saveToBuffer writes the three slots back, filling any time not marked available from one
 * that is. The getters convert the stored value without looking at the flags, so a time that was
 * never set converts from 0.
 */
package obnorix.ZIP;

import app.crypto.support.ArrayHelper;

import java.util.Date;

import obnorix.Base.SBDateUtils;

public class TElZipNTFSTag1 extends TElZipNTFSTag {
    /**
     * Each flag is set true by its setter or by loadFromBuffer and copied by assign. saveToBuffer
     * reads them to decide which time stands in for a missing one.
     */
    protected boolean FModifyTimeAvailable = false;
    protected boolean FAccessTimeAvailable = false;
    protected boolean FCreateTimeAvailable = false;
    /**
     * Raw 64-bit file-time values, in the same form as the buffer bytes; they start at 0.
     */
    protected long FModifyTime = 0;
    protected long FAccessTime = 0;
    protected long FCreateTime = 0;

    static {
        fpc_init_typed_consts_helper();
    }

    public TElZipNTFSTag1() {
        super();
        // The base class's tag type is fixed at 1 for this three-time layout.
        this.FTagType = 1;
    }

    public static void fpc_init_typed_consts_helper() {

    }

    /**
     * Copies every time and flag from another type-1 tag. Any other tag type raises EElZipError,
     * but only after super.assign has already run.
     */
    @Override
    public void assign(TElZipNTFSTag source) {
        super.assign(source);
        if (!(source instanceof TElZipNTFSTag1)) {
            throw new EElZipError("Invalid type cast");
        }

        TElZipNTFSTag1 src = (TElZipNTFSTag1) source;
        FModifyTimeAvailable = src.FModifyTimeAvailable;
        FAccessTimeAvailable = src.FAccessTimeAvailable;
        FCreateTimeAvailable = src.FCreateTimeAvailable;
        FModifyTime = src.FModifyTime;
        FAccessTime = src.FAccessTime;
        FCreateTime = src.FCreateTime;
    }

    public final Date getAccessTime() {
        return SBDateUtils.fileTimeToDateTime(FAccessTime);
    }

    /**
     * Fixed at 0x18 = 24 bytes, three 8-byte times. loadFromBuffer accepts only this size, and
     * saveToBuffer reports it as the space needed.
     */
    @Override
    public int getBodySize() {
        return 0x18;
    }

    public final Date getCreateTime() {
        return SBDateUtils.fileTimeToDateTime(FCreateTime);
    }

    public final Date getModifyTime() {
        return SBDateUtils.fileTimeToDateTime(FModifyTime);
    }

    @Override
    public void loadFromBuffer(byte[] buf, int offset, int size) {
        // The body must be exactly 24 bytes; a shorter or longer attribute is rejected rather than
        // partly read.
        if (size != 0x18) {
            throw new EElZipError("Extensions parsing error");
        }
        FModifyTime = SBZipUtils.bufferToUINT64(buf, offset);
        FAccessTime = SBZipUtils.bufferToUINT64(buf, offset + 8);
        FCreateTime = SBZipUtils.bufferToUINT64(buf, offset + 0x10);
        // Every time read from the buffer counts as present, even a stored 0.
        FModifyTimeAvailable = true;
        FAccessTimeAvailable = true;
        FCreateTimeAvailable = true;
    }

    /**
     * When size[0] is at least 24, writes the 24-byte body at offset and returns true; otherwise
     * writes nothing and returns false. Either way size[0] comes back as 24, so a caller can retry
     * with enough room. Each write passes the array in a one-slot holder, and whatever
     * uint64ToBuffer leaves in that slot is stored back into buf[0].
     */
    @Override
    public boolean saveToBuffer(byte[][] buf, int offset, int[] size) {
        boolean result = false;
        if (getBodySize() <= size[0]) {
            // missing times are filled in from the ones that are available
            if (!FModifyTimeAvailable) {
                if (!FAccessTimeAvailable) {
                    // With no time marked available, the three stored values are written as they
                    // are.
                    if (!FCreateTimeAvailable) {
                        byte[][] lbuf = new byte[1][];
                        ArrayHelper.resetSlot(lbuf, 0);
                        lbuf[0] = buf[0];
                        SBZipUtils.uint64ToBuffer(lbuf, offset, FModifyTime);
                        buf[0] = lbuf[0];

                        lbuf = new byte[1][];
                        ArrayHelper.resetSlot(lbuf, 0);
                        lbuf[0] = buf[0];
                        SBZipUtils.uint64ToBuffer(lbuf, offset + 8, FAccessTime);
                        buf[0] = lbuf[0];

                        lbuf = new byte[1][];
                        ArrayHelper.resetSlot(lbuf, 0);
                        lbuf[0] = buf[0];
                        SBZipUtils.uint64ToBuffer(lbuf, offset + 0x10, FCreateTime);
                        buf[0] = lbuf[0];
                    } else {
                        byte[][] lbuf = new byte[1][];
                        ArrayHelper.resetSlot(lbuf, 0);
                        lbuf[0] = buf[0];
                        SBZipUtils.uint64ToBuffer(lbuf, offset, FCreateTime);
                        buf[0] = lbuf[0];

                        lbuf = new byte[1][];
                        ArrayHelper.resetSlot(lbuf, 0);
                        lbuf[0] = buf[0];
                        SBZipUtils.uint64ToBuffer(lbuf, offset + 8, FCreateTime);
                        buf[0] = lbuf[0];

                        lbuf = new byte[1][];
                        ArrayHelper.resetSlot(lbuf, 0);
                        lbuf[0] = buf[0];
                        SBZipUtils.uint64ToBuffer(lbuf, offset + 0x10, FCreateTime);
                        buf[0] = lbuf[0];
                    }
                } else {
                    // Access time is known but modify is not. Access fills slots 0 and 8, and slot
                    // 16 gets the create time if present, else access again. Example: only access
                    // set to A gives A, A, A.
                    byte[][] lbuf = new byte[1][];
                    ArrayHelper.resetSlot(lbuf, 0);
                    lbuf[0] = buf[0];
                    SBZipUtils.uint64ToBuffer(lbuf, offset, FAccessTime);
                    buf[0] = lbuf[0];

                    lbuf = new byte[1][];
                    ArrayHelper.resetSlot(lbuf, 0);
                    lbuf[0] = buf[0];
                    SBZipUtils.uint64ToBuffer(lbuf, offset + 8, FAccessTime);
                    buf[0] = lbuf[0];

                    if (!FCreateTimeAvailable) {
                        lbuf = new byte[1][];
                        ArrayHelper.resetSlot(lbuf, 0);
                        lbuf[0] = buf[0];
                        SBZipUtils.uint64ToBuffer(lbuf, offset + 0x10, FAccessTime);
                        buf[0] = lbuf[0];
                    } else {
                        lbuf = new byte[1][];
                        ArrayHelper.resetSlot(lbuf, 0);
                        lbuf[0] = buf[0];
                        SBZipUtils.uint64ToBuffer(lbuf, offset + 0x10, FCreateTime);
                        buf[0] = lbuf[0];
                    }
                }
            } else {
                // Modify time is known, so it goes to slot 0 and stands in for whichever of access
                // or create is missing. Example: modify M and create C set gives M, M, C.
                byte[][] lbuf = new byte[1][];
                ArrayHelper.resetSlot(lbuf, 0);
                lbuf[0] = buf[0];
                SBZipUtils.uint64ToBuffer(lbuf, offset, FModifyTime);
                buf[0] = lbuf[0];

                if (!FAccessTimeAvailable) {
                    lbuf = new byte[1][];
                    ArrayHelper.resetSlot(lbuf, 0);
                    lbuf[0] = buf[0];
                    SBZipUtils.uint64ToBuffer(lbuf, offset + 8, FModifyTime);
                    buf[0] = lbuf[0];
                } else {
                    lbuf = new byte[1][];
                    ArrayHelper.resetSlot(lbuf, 0);
                    lbuf[0] = buf[0];
                    SBZipUtils.uint64ToBuffer(lbuf, offset + 8, FAccessTime);
                    buf[0] = lbuf[0];
                }
                if (!FCreateTimeAvailable) {
                    lbuf = new byte[1][];
                    ArrayHelper.resetSlot(lbuf, 0);
                    lbuf[0] = buf[0];
                    SBZipUtils.uint64ToBuffer(lbuf, offset + 0x10, FModifyTime);
                    buf[0] = lbuf[0];
                } else {
                    lbuf = new byte[1][];
                    ArrayHelper.resetSlot(lbuf, 0);
                    lbuf[0] = buf[0];
                    SBZipUtils.uint64ToBuffer(lbuf, offset + 0x10, FCreateTime);
                    buf[0] = lbuf[0];
                }
            }
            size[0] = getBodySize();
            result = true;
        } else {
            // Too small: report the 24 bytes needed without touching buf.
            size[0] = getBodySize();
        }
        return result;
    }

    public final void setAccessTime(Date value) {
        // Setting a time from a Date also marks it available, so saveToBuffer writes it instead of
        // a substitute.
        FAccessTime = SBDateUtils.dateTimeToFileTime(value);
        FAccessTimeAvailable = true;
    }

    public final void setCreateTime(Date value) {
        FCreateTime = SBDateUtils.dateTimeToFileTime(value);
        FCreateTimeAvailable = true;
    }

    public final void setModifyTime(Date value) {
        FModifyTime = SBDateUtils.dateTimeToFileTime(value);
        FModifyTimeAvailable = true;
    }
}
