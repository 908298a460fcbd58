/*
 * Reads and writes the end-of-central-directory record of a ZIP archive: disk numbers, entry
 * counts, central directory size and offset, and a trailing comment. Loading is incremental: load
 * asks for 18 body bytes, dataAvailable raises that need by the comment length found in them, and
 * bodyLoaded parses the spooled body once it is complete. save builds the whole record, including
 * its 4-byte signature, in FInputSpool and writes it with doWrite. assign and assignTo copy every
 * field between records of this type.
 */
package obnorix.ZIP;

import app.crypto.support.ArrayHelper;
import app.crypto.support.DestructibleObject;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;

public class TElZipEndOfCentralDirectory extends TElZipEntity
{

    protected int FDiskNumber;
    protected int FCentralDirStartDisk;
    protected int FEntriesOnDiskCount;
    protected int FEntriesCount;
    protected int FCentralDirSize;
    protected int FCentralDirOffset;
    /**
     * Raw comment bytes; null and an empty array are both treated as having no comment.
     */
    protected byte[] FComment = null;
    /**
    Underlying object destructor.
    */
    public void Destroy()
    {
        // The comment array is released through a one-element holder, and whatever the call leaves
        // in the holder becomes the new field value.
        byte[][] local = new byte[1][];
        ArrayHelper.reset(local, 0);
        local[0] = FComment;
        SBUtils.releaseArray(local);
        FComment = local[0];
        super.Destroy();
    }

    /**
    Performs assignment.
    */
    public void assign(TElZipEntity source)
    {
        super.assign(source);
        // The check runs after super.assign, so the base fields are already copied when a wrong
        // type is rejected.
        if(!(source instanceof TElZipEndOfCentralDirectory))
            throw new EElZipError("Invalid type cast");
        TElZipEndOfCentralDirectory srcEof = (TElZipEndOfCentralDirectory)source;
        FDiskNumber = srcEof.FDiskNumber;
        FCentralDirStartDisk = srcEof.FCentralDirStartDisk;
        FEntriesOnDiskCount = srcEof.FEntriesOnDiskCount;
        FEntriesCount = srcEof.FEntriesCount;
        FCentralDirSize = srcEof.FCentralDirSize;
        FCentralDirOffset = srcEof.FCentralDirOffset;
        // The comment is cloned so that the two records do not share one array.
        FComment = SBBufferUtils.cloneArray(srcEof.FComment);
    }

    /**
    Performs assignment.
    */
    public void assignTo(TElZipEntity destination)
    {
        if(!(destination instanceof TElZipEndOfCentralDirectory))
            throw new EElZipError("Invalid type cast");
        ((TElZipEndOfCentralDirectory)destination).assign(this);
    }

    /**
    Parses the loaded record body.
    */
    public void bodyLoaded()
    {
        // Offsets are relative to the body after the signature, which is not spooled on load; save
        // writes the same fields 4 bytes later because it includes the signature.
        FDiskNumber = SBZipUtils.bufferToUINT16(FInputSpool, 0);
        FCentralDirStartDisk = SBZipUtils.bufferToUINT16(FInputSpool, 2);
        FEntriesOnDiskCount = SBZipUtils.bufferToUINT16(FInputSpool, 4);
        FEntriesCount = SBZipUtils.bufferToUINT16(FInputSpool, 6);
        FCentralDirSize = SBZipUtils.bufferToUINT32(FInputSpool, 8);
        FCentralDirOffset = SBZipUtils.bufferToUINT32(FInputSpool, 12);
        int commentLength = SBZipUtils.bufferToUINT16(FInputSpool, 16);
        // The comment array is sized to the stored length even when that length is zero.
        FComment = (byte[])ArrayHelper.resize(FComment, new byte[commentLength], false, true);
        if (commentLength > 0)
        {
            SBBufferUtils.sbMove(FInputSpool, 18, FComment, 0, commentLength);
        }
        super.bodyLoaded();
    }

    /**
    Extends the needed data by the comment length and parses the body once it is complete.
    */
    public void dataAvailable()
    {
        super.dataAvailable();
        // Nothing is parsed until the spool holds exactly the bytes currently needed.
        if (FBytesNeeded == FDataInSpool)
        {
            // The need is raised only once, when the 18 fixed bytes have arrived; after it grows
            // past 18 this branch is skipped. For example, a 10-byte comment raises the need to
            // 28.
            if (FBytesNeeded == 18)
            {
                if (SBZipUtils.bufferToUINT16(FInputSpool, 16) > 0)
                {
                    long newSize = FBytesNeeded + SBZipUtils.bufferToUINT16(FInputSpool, 16);
                    FBytesNeeded = (int)(newSize);
                }
            }
            // With no comment the need stays 18 and the body is parsed at once; otherwise parsing
            // waits for a later call that completes the comment bytes.
            if (FDataInSpool == FBytesNeeded)
            {
                bodyLoaded();
            }
        }
    }

    public int getBodySize()
    {
        int result;
        // Counts the full record including the signature, for example 22 + 5 = 27 for a five-byte
        // comment.
        result = 22 + ((FComment != null) ? FComment.length : 0);
        return result;
    }

    public int getCentralDirOffset()
    {
        return FCentralDirOffset;
    }

    public int getCentralDirSize()
    {
        return FCentralDirSize;
    }

    public int getCentralDirStartDisk()
    {
        return FCentralDirStartDisk;
    }

    public byte[] getComment()
    {
        return FComment;
    }

    public int getDiskNumber()
    {
        return FDiskNumber;
    }

    public int getEntriesCount()
    {
        return FEntriesCount;
    }

    public int getEntriesOnDiskCount()
    {
        return FEntriesOnDiskCount;
    }

    public void load(DestructibleObject input)
    {
        super.load(input);
        // Only the fixed part is requested first, because the comment length is unknown until
        // those bytes are read.
        FBytesNeeded = 18;
    }

    public void save(DestructibleObject output)
    {
        // FInputSpool is reused as the output buffer, sized for the signature, the fixed fields
        // and the comment.
        FInputSpool = (byte[])ArrayHelper.resize(FInputSpool, new byte[((FComment != null) ? FComment.length : 0) + 22], false, true);
        byte[][] local = new byte[1][];
        ArrayHelper.reset(local, 0);
        local[0] = FInputSpool;
        SBZipUtils.uint32ToBuffer(local, 0, SBZipUtils.ZIP_SIGNATURE_END_OF_CENTRAL_DIR);
        FInputSpool = local[0];
        byte[][] local1 = new byte[1][];
        ArrayHelper.reset(local1, 0);
        local1[0] = FInputSpool;
        SBZipUtils.uint16ToBuffer(local1, 4, FDiskNumber);
        FInputSpool = local1[0];
        byte[][] local2 = new byte[1][];
        ArrayHelper.reset(local2, 0);
        local2[0] = FInputSpool;
        SBZipUtils.uint16ToBuffer(local2, 6, FCentralDirStartDisk);
        FInputSpool = local2[0];
        byte[][] local3 = new byte[1][];
        ArrayHelper.reset(local3, 0);
        local3[0] = FInputSpool;
        SBZipUtils.uint16ToBuffer(local3, 8, FEntriesOnDiskCount);
        FInputSpool = local3[0];
        byte[][] local4 = new byte[1][];
        ArrayHelper.reset(local4, 0);
        local4[0] = FInputSpool;
        SBZipUtils.uint16ToBuffer(local4, 10, FEntriesCount);
        FInputSpool = local4[0];
        byte[][] local5 = new byte[1][];
        ArrayHelper.reset(local5, 0);
        local5[0] = FInputSpool;
        SBZipUtils.uint32ToBuffer(local5, 12, FCentralDirSize);
        FInputSpool = local5[0];
        byte[][] local6 = new byte[1][];
        ArrayHelper.reset(local6, 0);
        local6[0] = FInputSpool;
        SBZipUtils.uint32ToBuffer(local6, 16, FCentralDirOffset);
        FInputSpool = local6[0];
        byte[][] local7 = new byte[1][];
        ArrayHelper.reset(local7, 0);
        local7[0] = FInputSpool;
        // The stored comment length must match the bytes appended at offset 22, or a reader would
        // take the wrong number of comment bytes.
        SBZipUtils.uint16ToBuffer(local7, 20, (FComment != null) ? FComment.length : 0);
        FInputSpool = local7[0];
        if (FComment != null && FComment.length > 0)
        {
            SBBufferUtils.sbMove(FComment, 0, FInputSpool, 22, (FComment != null) ? FComment.length : 0);
        }
        doWrite(FInputSpool, (int)0, (FInputSpool != null) ? FInputSpool.length : 0);
        // The spool is emptied so that the written bytes are not mistaken for input on a later
        // load.
        FInputSpool = new byte[0];
    }

    public void setCentralDirOffset(int value)
    {
        FCentralDirOffset = value;
    }

    public void setCentralDirSize(int value)
    {
        FCentralDirSize = value;
    }

    public void setCentralDirStartDisk(int value)
    {
        FCentralDirStartDisk = value;
    }

    public void setComment(byte[] value)
    {
        // Stores the given array itself, so later changes by the caller show up in this record.
        FComment = value;
    }

    public void setDiskNumber(int value)
    {
        FDiskNumber = value;
    }

    public void setEntriesCount(int value)
    {
        FEntriesCount = value;
    }

    public void setEntriesOnDiskCount(int value)
    {
        FEntriesOnDiskCount = value;
    }

    static
    {
        fpc_init_typed_consts_helper();
    }

    public static void fpc_init_typed_consts_helper()
    {
    }
}
