/*
 * Reads and writes one ZIP central directory file header record. The fixed fields, the file name,
 * the extra field and the comment are all held here, and the extra field is parsed into an owned
 * TElZipEntityExtensions object. Reading happens in stages. load asks for 0x2A bytes,
 * dataAvailable then reads the three length fields and widens the request, and bodyLoaded parses
 * the complete spool. The read spool does not contain the 4-byte signature, so every read offset
 * is four less than the matching offset that save writes. save and getBodySize both rebuild the
 * extra-field bytes from the extensions first, so the extensions, not the raw bytes, decide what
 * gets written.
 */
package obnorix.ZIP;

import app.crypto.support.ArrayHelper;
import app.crypto.support.DestructibleObject;

import obnorix.Base.IntMath;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;

public class TElZipCentralFileHeader extends TElZipEntity
{
    protected int FVersionMadeBy;
    
    protected int FVersionToExtract;
    
    protected int FGeneralBitFlag;
    
    protected int FCompressionMethod;
    
    protected int FLastModFileTime;
    
    protected int FLastModFileDate;
    
    protected int FCRC32;
    
    protected int FCompressedSize;
    
    protected int FOriginalSize;
    
    protected int FDiskNumberStart;
    
    protected int FInternalFileAttributes;
    
    protected int FExternalFileAttributes;
    
    protected int FLocalHeaderOffset;
    
    protected byte[] FFileName;
    
    /**
     * Raw extra-field bytes. save and getBodySize overwrite this with FExtensions.save(), so a
     * value set only through setExtraField is replaced on those calls. bodyLoaded fills it from
     * the input and then parses it into FExtensions.
     */
    protected byte[] FExtraField;
    
    protected byte[] FComment;
    
    /**
     * Created in the constructor with this header as its owner, and freed in Destroy.
     */
    protected TElZipEntityExtensions FExtensions;
    
    /**
     * Defaults both version fields to 0x0A and every other number to zero. The name, extra and
     * comment arrays start null, and save and getBodySize count null as length zero.
     */
    public TElZipCentralFileHeader() {
        FVersionMadeBy = 0x0A;
        FVersionToExtract = 0x0A;
        FGeneralBitFlag = 0;
        FCompressionMethod = 0;
        FLastModFileTime = 0;
        FLastModFileDate = 0;
        FCRC32 = 0;
        FCompressedSize = 0;
        FOriginalSize = 0;
        FDiskNumberStart = 0;
        FInternalFileAttributes = 0;
        FExternalFileAttributes = 0;
        FLocalHeaderOffset = 0;
        FExtensions = new TElZipEntityExtensions();
        FExtensions.setOwner(this);
    }
    
    @Override
    public void Destroy() {
        // Frees the extensions through a one-slot array so the helper can clear the reference,
        // then copies the slot back into the field.
        Object[] tempObjectArray1 = new Object[] {FExtensions};
        SBUtils.freeAndNil(tempObjectArray1); FExtensions = (TElZipEntityExtensions) tempObjectArray1[0];
        // Each byte array goes through its own one-slot array into releaseArrays. The fields then
        // take whatever the helper leaves in the slots, and the base class is destroyed last.
        byte[][] tempReferenceArray2 = new byte[1][];
        ArrayHelper.initSlot(tempReferenceArray2, 0);
        tempReferenceArray2[0] = FFileName;
        byte[][] tempReferenceArray4 = new byte[1][];
        ArrayHelper.initSlot(tempReferenceArray4, 0);
        tempReferenceArray4[0] = FExtraField;
        byte[][] tempReferenceArray6 = new byte[1][];
        ArrayHelper.initSlot(tempReferenceArray6, 0);
        tempReferenceArray6[0] = FComment;
        SBUtils.releaseArrays(tempReferenceArray2, tempReferenceArray4, tempReferenceArray6);
        FFileName = tempReferenceArray2[0];
        FExtraField = tempReferenceArray4[0];
        FComment = tempReferenceArray6[0];
        super.Destroy();
    }
    
    @Override
    public void assign(TElZipEntity Source) {
        // The base state is copied before the type check, so a Source of another type has already
        // been partly copied by the time EElZipError is thrown.
        super.assign(Source);
        if (Source instanceof TElZipCentralFileHeader) {
            TElZipCentralFileHeader SourceCFH = ((TElZipCentralFileHeader) Source);
            FVersionMadeBy = SourceCFH.FVersionMadeBy;
            FVersionToExtract = SourceCFH.FVersionToExtract;
            FGeneralBitFlag = SourceCFH.FGeneralBitFlag;
            FCompressionMethod = SourceCFH.FCompressionMethod;
            FLastModFileTime = SourceCFH.FLastModFileTime;
            FLastModFileDate = SourceCFH.FLastModFileDate;
            FCRC32 = SourceCFH.FCRC32;
            FCompressedSize = SourceCFH.FCompressedSize;
            FOriginalSize = SourceCFH.FOriginalSize;
            FDiskNumberStart = SourceCFH.FDiskNumberStart;
            FInternalFileAttributes = SourceCFH.FInternalFileAttributes;
            FExternalFileAttributes = SourceCFH.FExternalFileAttributes;
            FLocalHeaderOffset = SourceCFH.FLocalHeaderOffset;
            // The arrays are cloned so the two headers never share buffers. The extensions are
            // assigned into the existing object rather than replaced, so the owner link set in the
            // constructor stays in place.
            FFileName = SBBufferUtils.cloneArray(SourceCFH.FFileName);
            FExtraField = SBBufferUtils.cloneArray(SourceCFH.FExtraField);
            FComment = SBBufferUtils.cloneArray(SourceCFH.FComment);
            FExtensions.assign(SourceCFH.getExtensions());
        } else {
            throw new EElZipError("Invalid type cast");
        }
    }
    
    @Override
    public void assignTo(TElZipEntity Source) {
        if (Source instanceof TElZipCentralFileHeader) {
            ((TElZipCentralFileHeader) Source).assign(this);
        } else {
            throw new EElZipError("Invalid type cast");
        }
    }
    
    @Override
    public void load(DestructibleObject Source) {
        super.load(Source);
        // Reading first asks only for the fixed part, from the version-made-by field up to the end
        // of the local header offset at 0x26 to 0x29. The variable parts are requested in
        // dataAvailable once their lengths are known.
        FBytesNeeded = 0x2A;
    }
    
    @Override
    public void save(DestructibleObject target) {
        // The extra field is rebuilt first so that the length written at 0x1E and the bytes copied
        // later come from the same array.
        FExtraField = FExtensions.save();
        // The buffer is 0x2E fixed bytes, which include the signature, plus the three variable
        // lengths. For example, a 5-byte name with no extra field or comment gives 46 + 5 = 51
        // bytes.
        FInputSpool = (byte[])ArrayHelper.resize(FInputSpool, new byte[0x2E + (((FFileName != null) ? FFileName.length : 0)) + (((FExtraField != null) ? FExtraField.length : 0)) + (((FComment != null) ? FComment.length : 0))], false, true);
        // The write helpers take a byte[][], so each field is written through a one-slot wrapper
        // and the slot is copied back into FInputSpool after each call.
        byte[][] tempReferenceArray0 = new byte[1][];
        ArrayHelper.initSlot(tempReferenceArray0, 0);
        tempReferenceArray0[0] = FInputSpool;
        SBZipUtils.uint32ToBuffer(tempReferenceArray0, 0, SBZipUtils.ZIP_SIGNATURE_CENTRAL_FILE_HEADER);
        FInputSpool = tempReferenceArray0[0];
        byte[][] tempReferenceArray2 = new byte[1][];
        ArrayHelper.initSlot(tempReferenceArray2, 0);
        tempReferenceArray2[0] = FInputSpool;
        SBZipUtils.uint16ToBuffer(tempReferenceArray2, 0x04, FVersionMadeBy);
        FInputSpool = tempReferenceArray2[0];
        byte[][] tempReferenceArray4 = new byte[1][];
        ArrayHelper.initSlot(tempReferenceArray4, 0);
        tempReferenceArray4[0] = FInputSpool;
        SBZipUtils.uint16ToBuffer(tempReferenceArray4, 0x06, FVersionToExtract);
        FInputSpool = tempReferenceArray4[0];
        byte[][] tempReferenceArray6 = new byte[1][];
        ArrayHelper.initSlot(tempReferenceArray6, 0);
        tempReferenceArray6[0] = FInputSpool;
        SBZipUtils.uint16ToBuffer(tempReferenceArray6, 0x08, FGeneralBitFlag);
        FInputSpool = tempReferenceArray6[0];
        byte[][] tempReferenceArray8 = new byte[1][];
        ArrayHelper.initSlot(tempReferenceArray8, 0);
        tempReferenceArray8[0] = FInputSpool;
        SBZipUtils.uint16ToBuffer(tempReferenceArray8, 0x0A, FCompressionMethod);
        FInputSpool = tempReferenceArray8[0];
        byte[][] tempReferenceArray10 = new byte[1][];
        ArrayHelper.initSlot(tempReferenceArray10, 0);
        tempReferenceArray10[0] = FInputSpool;
        SBZipUtils.uint16ToBuffer(tempReferenceArray10, 0x0C, FLastModFileTime);
        FInputSpool = tempReferenceArray10[0];
        byte[][] tempReferenceArray12 = new byte[1][];
        ArrayHelper.initSlot(tempReferenceArray12, 0);
        tempReferenceArray12[0] = FInputSpool;
        SBZipUtils.uint16ToBuffer(tempReferenceArray12, 0x0E, FLastModFileDate);
        FInputSpool = tempReferenceArray12[0];
        byte[][] tempReferenceArray14 = new byte[1][];
        ArrayHelper.initSlot(tempReferenceArray14, 0);
        tempReferenceArray14[0] = FInputSpool;
        SBZipUtils.uint32ToBuffer(tempReferenceArray14, 0x10, FCRC32);
        FInputSpool = tempReferenceArray14[0];
        byte[][] tempReferenceArray16 = new byte[1][];
        ArrayHelper.initSlot(tempReferenceArray16, 0);
        tempReferenceArray16[0] = FInputSpool;
        SBZipUtils.uint32ToBuffer(tempReferenceArray16, 0x14, FCompressedSize);
        FInputSpool = tempReferenceArray16[0];
        byte[][] tempReferenceArray18 = new byte[1][];
        ArrayHelper.initSlot(tempReferenceArray18, 0);
        tempReferenceArray18[0] = FInputSpool;
        SBZipUtils.uint32ToBuffer(tempReferenceArray18, 0x18, FOriginalSize);
        FInputSpool = tempReferenceArray18[0];
        byte[][] tempReferenceArray20 = new byte[1][];
        ArrayHelper.initSlot(tempReferenceArray20, 0);
        tempReferenceArray20[0] = FInputSpool;
        // The three length fields come from the current arrays, not from stored counts, so they
        // always match the bytes that follow.
        SBZipUtils.uint16ToBuffer(tempReferenceArray20, 0x1C, ((FFileName != null) ? FFileName.length : 0));
        FInputSpool = tempReferenceArray20[0];
        byte[][] tempReferenceArray22 = new byte[1][];
        ArrayHelper.initSlot(tempReferenceArray22, 0);
        tempReferenceArray22[0] = FInputSpool;
        SBZipUtils.uint16ToBuffer(tempReferenceArray22, 0x1E, ((FExtraField != null) ? FExtraField.length : 0));
        FInputSpool = tempReferenceArray22[0];
        byte[][] tempReferenceArray24 = new byte[1][];
        ArrayHelper.initSlot(tempReferenceArray24, 0);
        tempReferenceArray24[0] = FInputSpool;
        SBZipUtils.uint16ToBuffer(tempReferenceArray24, 0x20, ((FComment != null) ? FComment.length : 0));
        FInputSpool = tempReferenceArray24[0];
        byte[][] tempReferenceArray26 = new byte[1][];
        ArrayHelper.initSlot(tempReferenceArray26, 0);
        tempReferenceArray26[0] = FInputSpool;
        SBZipUtils.uint16ToBuffer(tempReferenceArray26, 0x22, FDiskNumberStart);
        FInputSpool = tempReferenceArray26[0];
        byte[][] tempReferenceArray28 = new byte[1][];
        ArrayHelper.initSlot(tempReferenceArray28, 0);
        tempReferenceArray28[0] = FInputSpool;
        SBZipUtils.uint16ToBuffer(tempReferenceArray28, 0x24, FInternalFileAttributes);
        FInputSpool = tempReferenceArray28[0];
        byte[][] tempReferenceArray30 = new byte[1][];
        ArrayHelper.initSlot(tempReferenceArray30, 0);
        tempReferenceArray30[0] = FInputSpool;
        SBZipUtils.uint32ToBuffer(tempReferenceArray30, 0x26, FExternalFileAttributes);
        FInputSpool = tempReferenceArray30[0];
        byte[][] tempReferenceArray32 = new byte[1][];
        ArrayHelper.initSlot(tempReferenceArray32, 0);
        tempReferenceArray32[0] = FInputSpool;
        SBZipUtils.uint32ToBuffer(tempReferenceArray32, 0x2A, FLocalHeaderOffset);
        FInputSpool = tempReferenceArray32[0];
        // The variable parts follow the fixed part in the order name, extra field, comment. Offset
        // grows by each length even when that length is zero, and empty or null arrays are simply
        // not copied.
        int Offset = 0x2E;
        if ((FFileName != null) && (FFileName.length > 0)) {
            SBBufferUtils.sbMove(FFileName, 0, FInputSpool, Offset, ((FFileName != null) ? FFileName.length : 0));
        }
        Offset += ((FFileName != null) ? FFileName.length : 0);
        if ((FExtraField != null) && (FExtraField.length > 0)) {
            SBBufferUtils.sbMove(FExtraField, 0, FInputSpool, Offset, ((FExtraField != null) ? FExtraField.length : 0));
        }
        Offset += ((FExtraField != null) ? FExtraField.length : 0);
        if ((FComment != null) && (FComment.length > 0)) {
            SBBufferUtils.sbMove(FComment, 0, FInputSpool, Offset, ((FComment != null) ? FComment.length : 0));
        }
        // The whole record goes out in a single write, and then the spool is replaced by an empty
        // array.
        doWrite(FInputSpool, 0, (((FInputSpool != null) ? FInputSpool.length : 0)));
        FInputSpool = new byte[0];
    }
    
    @Override
    public void bodyLoaded() {
        // Because the spool starts after the signature, the offsets here are four less than in
        // save. For example, the compression method is written at 0x0A and read at 0x06.
        FVersionMadeBy = SBZipUtils.bufferToUINT16(FInputSpool, 0);
        FVersionToExtract = SBZipUtils.bufferToUINT16(FInputSpool, 0x02);
        FGeneralBitFlag = SBZipUtils.bufferToUINT16(FInputSpool, 0x04);
        FCompressionMethod = SBZipUtils.bufferToUINT16(FInputSpool, 0x06);
        FLastModFileTime = SBZipUtils.bufferToUINT16(FInputSpool, 0x08);
        FLastModFileDate = SBZipUtils.bufferToUINT16(FInputSpool, 0x0A);
        FCRC32 = SBZipUtils.bufferToUINT32(FInputSpool, 0x0C);
        FCompressedSize = SBZipUtils.bufferToUINT32(FInputSpool, 0x10);
        FOriginalSize = SBZipUtils.bufferToUINT32(FInputSpool, 0x14);
        FDiskNumberStart = SBZipUtils.bufferToUINT16(FInputSpool, 0x1E);
        FInternalFileAttributes = SBZipUtils.bufferToUINT16(FInputSpool, 0x20);
        FExternalFileAttributes = SBZipUtils.bufferToUINT32(FInputSpool, 0x22);
        FLocalHeaderOffset = SBZipUtils.bufferToUINT32(FInputSpool, 0x26);
        // The lengths are read again here from the same offsets that dataAvailable used to size
        // the request.
        int fileNameSize = SBZipUtils.bufferToUINT16(FInputSpool, 0x18);
        int extraFieldSize = SBZipUtils.bufferToUINT16(FInputSpool, 0x1A);
        int commentSize = SBZipUtils.bufferToUINT16(FInputSpool, 0x1C);
        // Each array is resized to exactly its stored length. A length of zero gives an empty
        // array, not null.
        FFileName = (byte[])ArrayHelper.resize(FFileName, new byte[fileNameSize], false, true);
        FExtraField = (byte[])ArrayHelper.resize(FExtraField, new byte[extraFieldSize], false, true);
        FComment = (byte[])ArrayHelper.resize(FComment, new byte[commentSize], false, true);
        // The file name starts at 0x2A, right after the fixed part. The extra field and the
        // comment follow it in turn.
        SBBufferUtils.sbMove(FInputSpool, 0x2A, FFileName, 0, fileNameSize);
        SBBufferUtils.sbMove(FInputSpool, 0x2A + fileNameSize, FExtraField, 0, extraFieldSize);
        SBBufferUtils.sbMove(FInputSpool, 0x2A + fileNameSize + extraFieldSize, FComment, 0, commentSize);
        // The extensions are parsed from the raw extra bytes. The base bodyLoaded runs only after
        // every field has been filled.
        FExtensions.loadFromBuffer(FExtraField, 0, extraFieldSize);
        super.bodyLoaded();
    }
    
    @Override
    public void dataAvailable() {
        int FileNameSize;
        int ExtraFieldSize;
        int CommentSize;
        // After the base step, the header acts only when the spool holds exactly the number of
        // bytes currently requested.
        super.dataAvailable();
        if (FBytesNeeded == FDataInSpool) {
            switch (FBytesNeeded) {
                // The fixed part is complete, so the request grows to 0x2A plus the three lengths.
                // For example, a name of 9 bytes, an extra field of 4 and no comment gives 42 + 13
                // = 55.
                case 0x2A:
                    CommentSize = SBZipUtils.bufferToUINT16(FInputSpool, 0x1C);
                    ExtraFieldSize = SBZipUtils.bufferToUINT16(FInputSpool, 0x1A);
                    FileNameSize = SBZipUtils.bufferToUINT16(FInputSpool, 0x18);
                    FBytesNeeded = IntMath.sumFour(FBytesNeeded, FileNameSize, ExtraFieldSize, CommentSize);
                    break;
            }
            // If all three lengths are zero, the request does not grow and the header is parsed at
            // once. Otherwise a later call with 55 bytes matches no case and is parsed here.
            if (FDataInSpool == FBytesNeeded) {
                bodyLoaded();
            }
        }
    }
    
    @Override
    public int getBodySize() {
        // This rebuilds FExtraField as a side effect. The size it returns leaves out the
        // signature, so it is four less than the buffer save writes; a 5-byte name gives 47 here
        // and 51 there.
        FExtraField = FExtensions.save();
        return 0x2A + (((FFileName != null) ? FFileName.length : 0)) + (((FExtraField != null) ? FExtraField.length : 0)) + (((FComment != null) ? FComment.length : 0));
    }
    
    public int getCRC32() {
        return FCRC32;
    }
    
    public byte[] getComment() {
        return FComment;
    }
    
    public int getCompressedSize() {
        return FCompressedSize;
    }
    
    public int getCompressionMethod() {
        return FCompressionMethod;
    }
    
    public int getDiskNumberStart() {
        return FDiskNumberStart;
    }
    
    public TElZipEntityExtensions getExtensions() {
        return FExtensions;
    }
    
    public int getExternalFileAttributes() {
        return FExternalFileAttributes;
    }
    
    public byte[] getExtraField() {
        return FExtraField;
    }
    
    public byte[] getFileName() {
        return FFileName;
    }
    
    public int getGeneralBitFlag() {
        return FGeneralBitFlag;
    }
    
    public int getInternalFileAttributes() {
        return FInternalFileAttributes;
    }
    
    public int getLastModFileDate() {
        return FLastModFileDate;
    }
    
    public int getLastModFileTime() {
        return FLastModFileTime;
    }
    
    public int getLocalHeaderOffset() {
        return FLocalHeaderOffset;
    }
    
    public int getOriginalSize() {
        return FOriginalSize;
    }
    
    public int getVersionMadeBy() {
        return FVersionMadeBy;
    }
    
    public int getVersionToExtract() {
        return FVersionToExtract;
    }
    
    public void setCRC32(int value) {
        FCRC32 = value;
    }
    
    public void setComment(byte[] value) {
        FComment = value;
    }
    
    public void setCompressedSize(int value) {
        FCompressedSize = value;
    }
    
    public void setCompressionMethod(int value) {
        FCompressionMethod = value;
    }
    
    public void setDiskNumberStart(int value) {
        FDiskNumberStart = value;
    }
    
    public void setExternalFileAttributes(int value) {
        FExternalFileAttributes = value;
    }
    
    public void setExtraField(byte[] value) {
        FExtraField = value;
    }
    
    public void setFileName(byte[] value) {
        FFileName = value;
    }
    
    public void setGeneralBitFlag(int value) {
        FGeneralBitFlag = value;
    }
    
    public void setInternalFileAttributes(int value) {
        FInternalFileAttributes = value;
    }
    
    public void setLastModFileDate(int value) {
        FLastModFileDate = value;
    }
    
    public void setLastModFileTime(int value) {
        FLastModFileTime = value;
    }
    
    public void setLocalHeaderOffset(int value) {
        FLocalHeaderOffset = value;
    }
    
    public void setOriginalSize(int value) {
        FOriginalSize = value;
    }
    
    public void setVersionMadeBy(int value) {
        FVersionMadeBy = value;
    }
    
    public void setVersionToExtract(int value) {
        FVersionToExtract = value;
    }
    
    static {
        fpc_init_typed_consts_helper();
    }
    
    static public void fpc_init_typed_consts_helper() {
        
    }
    
}
