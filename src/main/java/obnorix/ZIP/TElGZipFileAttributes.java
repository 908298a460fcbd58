/*
 * Holds the header fields of one gzip member: name, modification time, size, flag byte, CRC
 * values, extra field, comment and file system code. The flag byte is kept as a single value, and
 * each boolean has/set pair reads or changes one bit of it, so setFlag and the setHasX methods
 * always agree. The file system code is stored as a raw byte and translated to and from
 * TSBGZipFileSystem by two matching switches. assign and assignTo copy header values between two
 * instances.
 */
package obnorix.ZIP;

import app.crypto.support.ArrayHelper;
import app.crypto.support.DestructibleObject;

import java.util.Date;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBUtils;

public class TElGZipFileAttributes extends DestructibleObject {
    static {
        fpc_init_typed_consts_helper();
    }

    protected String FName = "";
    /**
     * New entries default to the current time, in UTC or local time depending on the archive-wide
     * setting.
     */
    protected Date FModifyTime = !SBArcBase.getUseUTCTimeInNewEntries() ? SBDateUtils.dateTimeNow() : SBDateUtils.dateTimeUtcNow();
    protected long FSize = 0;
    protected byte FFlag = 0;
    protected int FCRC16 = 0;
    protected int FCRC32 = 0;
    protected byte[] FExtraField;
    protected byte FExtraFlag;
    protected String FComment = "";
    /**
     * 0xFF is outside the named codes 0 to 13, so a fresh object reports fsUnknown until a code is
     * set.
     */
    protected byte FFileSystem = (byte)(0xFF);

    @Override
    public void Destroy() {
        // releaseArray takes a one-slot array, so the field is wrapped, and whatever the call
        // leaves in the slot is written back to the field.
        byte[][] tmpExtraField = new byte[1][];
        ArrayHelper.initArray(tmpExtraField, 0);
        tmpExtraField[0] = FExtraField;
        SBUtils.releaseArray(tmpExtraField);
        FExtraField = tmpExtraField[0];
        super.Destroy();
    }

    public final void assign(TElGZipFileAttributes source) {
        // The parameter type already matches, so this check fails only for null, which raises
        // EElGZipError rather than a NullPointerException.
        if (!(source instanceof TElGZipFileAttributes))
            throw new EElGZipError("Invalid type cast");

        // Strings and the Date are shared with the source by reference, so changing that Date
        // object is seen by both instances.
        FName = ((TElGZipFileAttributes)(source)).FName;
        FModifyTime = ((TElGZipFileAttributes)(source)).FModifyTime;
        FSize = ((TElGZipFileAttributes)(source)).FSize;
        FFlag = (byte)(((TElGZipFileAttributes)(source)).FFlag & 0xFF);
        FCRC16 = ((TElGZipFileAttributes)(source)).FCRC16;
        FCRC32 = ((TElGZipFileAttributes)(source)).FCRC32;
        FComment = ((TElGZipFileAttributes)(source)).FComment;
        FFileSystem = (byte)(((TElGZipFileAttributes)(source)).FFileSystem & 0xFF);
    }

    public final void assignTo(TElGZipFileAttributes dest) {
        if (!(dest instanceof TElGZipFileAttributes))
            throw new EElGZipError("Invalid type cast");

        ((TElGZipFileAttributes)(dest)).assign(this);
    }

    public int getCRC16() {
        return FCRC16;
    }

    public int getCRC32() {
        return FCRC32;
    }

    public String getComment() {
        return FComment;
    }

    public byte[] getExtraField() {
        return FExtraField;
    }

    public byte getExtraFlag() {
        return (byte)(FExtraFlag & 0xFF);
    }

    public String getFileName() {
        return FName;
    }

    public long getFileSize() {
        return FSize;
    }

    public final TSBGZipFileSystem getFileSystem() {
        TSBGZipFileSystem result;

        // The mask turns the signed byte into 0 to 255, so the default 0xFF is 255 rather than -1
        // and falls to fsUnknown; only codes 0 to 13 map to named systems.
        switch (FFileSystem & 0xFF)
        {
            case 0:
                result = TSBGZipFileSystem.fsFAT;
                break;
            case 1:
                result = TSBGZipFileSystem.fsAmiga;
                break;
            case 2:
                result = TSBGZipFileSystem.fsVMS;
                break;
            case 3:
                result = TSBGZipFileSystem.fsUnix;
                break;
            case 4:
                result = TSBGZipFileSystem.fmVMCMS;
                break;
            case 5:
                result = TSBGZipFileSystem.fsAtariTOS;
                break;
            case 6:
                result = TSBGZipFileSystem.fsHPFS;
                break;
            case 7:
                result = TSBGZipFileSystem.fsMacintosh;
                break;
            case 8:
                result = TSBGZipFileSystem.fdZSystem;
                break;
            case 9:
                result = TSBGZipFileSystem.fsCPM;
                break;
            case 10:
                result = TSBGZipFileSystem.fsTOPS20;
                break;
            case 11:
                result = TSBGZipFileSystem.fsNTFS;
                break;
            case 12:
                result = TSBGZipFileSystem.fsQDOS;
                break;
            case 13:
                result = TSBGZipFileSystem.fsAcornRISCOS;
                break;
            default:
                result = TSBGZipFileSystem.fsUnknown;
                break;
        }
        return result;
    }

    public byte getFileSystemCode() {
        return (byte)(FFileSystem & 0xFF);
    }

    public byte getFlag() {
        return (byte)(FFlag & 0xFF);
    }

    public final boolean getHasCRC() {
        // Each getHasX tests one bit of the flag byte: 1 text, 2 CRC, 4 extra, 8 name, 16 comment.
        return (short)((short)((short)(FFlag & 0xFF) & 2)) != 0;
    }

    public final boolean getHasComment() {
        return (short)((short)((short)(FFlag & 0xFF) & 16)) != 0;
    }

    public final boolean getHasExtra() {
        return (short)((short)((short)(FFlag & 0xFF) & 4)) != 0;
    }

    public final boolean getHasName() {
        return (short)((short)((short)(FFlag & 0xFF) & 8)) != 0;
    }

    public final boolean getHasText() {
        return (short)((short)((short)(FFlag & 0xFF) & 1)) != 0;
    }

    public Date getModifyTime() {
        return FModifyTime;
    }

    /**
     * CRC values are stored as given; nothing in this class computes them or checks them against
     * data.
     */
    public void setCRC16(int value) {
        FCRC16 = value;
    }

    public void setCRC32(int value) {
        FCRC32 = value;
    }

    public void setComment(String value) {
        FComment = value;
    }

    public final void setExtraField(byte[] value) {
        // Stores a copy, so later changes to the caller's array do not reach this object, while
        // getExtraField returns the stored array itself.
        FExtraField = SBBufferUtils.cloneArray(value);
    }

    public void setExtraFlag(byte value) {
        FExtraFlag = (byte)(value & 0xFF);
    }

    public void setFileName(String value) {
        FName = value;
    }

    public void setFileSize(long value) {
        FSize = value;
    }

    public final void setFileSystem(TSBGZipFileSystem value) {
        byte result;

        // Enum ordinals 0 to 13 become the same byte, mirroring getFileSystem; any other ordinal
        // stores 0xFF, which reads back as fsUnknown.
        switch (value.fpcOrdinal())
        {
            case 0:
                result = (byte)(0);
                break;
            case 1:
                result = (byte)(1);
                break;
            case 2:
                result = (byte)(2);
                break;
            case 3:
                result = (byte)(3);
                break;
            case 4:
                result = (byte)(4);
                break;
            case 5:
                result = (byte)(5);
                break;
            case 6:
                result = (byte)(6);
                break;
            case 7:
                result = (byte)(7);
                break;
            case 8:
                result = (byte)(8);
                break;
            case 9:
                result = (byte)(9);
                break;
            case 10:
                result = (byte)(10);
                break;
            case 11:
                result = (byte)(11);
                break;
            case 12:
                result = (byte)(12);
                break;
            case 13:
                result = (byte)(13);
                break;
            default:
                result = (byte)(0xFF);
                break;
        }
        FFileSystem = result;
    }

    public void setFileSystemCode(byte value) {
        // Any byte is accepted; codes above 13 are kept here but getFileSystem reports them as
        // fsUnknown.
        FFileSystem = (byte)(value & 0xFF);
    }

    public void setFlag(byte value) {
        FFlag = (byte)(value & 0xFF);
    }

    public final void setHasCRC(boolean value) {
        // Setting ORs the bit in and clearing ANDs with its complement, e.g. a flag of 0x1A with
        // value false gives 0x1A & 253 = 0x18, leaving the other bits intact.
        FFlag = (byte)(value ? (FFlag & 0xFF) | 2 : FFlag & 0xFF & 253);
    }

    public final void setHasComment(boolean value) {
        FFlag = (byte)(value ? (FFlag & 0xFF) | 16 : FFlag & 0xFF & 239);
    }

    public final void setHasExtra(boolean value) {
        FFlag = (byte)(value ? (FFlag & 0xFF) | 4 : FFlag & 0xFF & 251);
    }

    public final void setHasName(boolean value) {
        FFlag = (byte)(value ? (FFlag & 0xFF) | 8 : FFlag & 0xFF & 247);
    }

    public final void setHasText(boolean value) {
        FFlag = (byte)(value ? (FFlag & 0xFF) | 1 : FFlag & 0xFF & 254);
    }

    public void setModifyTime(Date value) {
        FModifyTime = value;
    }

// initialization and finalization part
    public static void fpc_init_typed_consts_helper() {
    }
}
