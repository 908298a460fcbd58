/*
 * Reads and writes a ZIP data descriptor, which holds the CRC plus the compressed and original
 * sizes. The sizes are 32-bit by default and 64-bit when FZip64Used is set, and the record may be
 * preceded by an optional 4-byte signature. load sets how many bytes to collect. dataAvailable
 * detects and strips a leading signature before bodyLoaded parses the fields. save writes the
 * signature only when FWriteSignature is set.
 */
package obnorix.ZIP;

import app.crypto.support.ArrayHelper;
import app.crypto.support.DestructibleObject;

import obnorix.Base.SBBufferUtils;

public class TElZipDataDescriptor extends TElZipEntity
{
    protected int FCRC32;
    
    protected long FCompressedSize;
    
    protected long FOriginalSize;
    
    /**
     * Decides whether save writes the signature first. dataAvailable also sets it while reading.
     */
    protected boolean FWriteSignature;
    
    public TElZipDataDescriptor() {
        FWriteSignature = false;
    }
    
    @Override
    public void assign(TElZipEntity Source) {
        super.assign(Source);
        if (Source instanceof TElZipDataDescriptor) {
            FCRC32 = ((TElZipDataDescriptor) Source).FCRC32;
            FCompressedSize = ((TElZipDataDescriptor) Source).FCompressedSize;
            FOriginalSize = ((TElZipDataDescriptor) Source).FOriginalSize;
            FWriteSignature = ((TElZipDataDescriptor) Source).FWriteSignature;
        } else {
            throw new EElZipError("Invalid type cast");
        }
    }
    
    @Override
    public void assignTo(TElZipEntity Source) {
        if (Source instanceof TElZipDataDescriptor) {
            ((TElZipDataDescriptor) Source).assign(this);
        } else {
            throw new EElZipError("Invalid type cast");
        }
    }
    
    @Override
    public void load(DestructibleObject Source) {
        super.load(Source);
        // Asks for 12 bytes (the CRC and two 32-bit sizes) or, with FZip64Used, 20 bytes (the CRC
        // and two 64-bit sizes).
        FBytesNeeded = !FZip64Used ? 0x0C : 0x14;
    }
    
    @Override
    public void save(DestructibleObject target) {
        // When the signature is written, every field moves 4 bytes to the right.
        int Offset = !FWriteSignature ? 0 : 4;
        if (FWriteSignature) {
            FInputSpool = (byte[])ArrayHelper.resize(FInputSpool, new byte[4], false, true);
            byte[][] tempReferenceArray0 = new byte[1][];
            ArrayHelper.initSlot(tempReferenceArray0, 0);
            tempReferenceArray0[0] = FInputSpool;
            SBZipUtils.uint32ToBuffer(tempReferenceArray0, 0, SBZipUtils.ZIP_SIGNATURE_DATA_DESCRIPTOR);
            FInputSpool = tempReferenceArray0[0];
        }
        if (!FZip64Used) {
            FInputSpool = (byte[])ArrayHelper.resize(FInputSpool, new byte[Offset + 0x0C], false, true);
            byte[][] tempReferenceArray2 = new byte[1][];
            ArrayHelper.initSlot(tempReferenceArray2, 0);
            tempReferenceArray2[0] = FInputSpool;
            SBZipUtils.uint32ToBuffer(tempReferenceArray2, Offset, FCRC32);
            FInputSpool = tempReferenceArray2[0];
            byte[][] tempReferenceArray4 = new byte[1][];
            ArrayHelper.initSlot(tempReferenceArray4, 0);
            tempReferenceArray4[0] = FInputSpool;
            // Without ZIP64 the long size is narrowed to int, which keeps only the low 32 bits.
            // For example, 0x100000005 is written as 5.
            SBZipUtils.uint32ToBuffer(tempReferenceArray4, Offset + 4, ((int)FCompressedSize));
            FInputSpool = tempReferenceArray4[0];
            byte[][] tempReferenceArray6 = new byte[1][];
            ArrayHelper.initSlot(tempReferenceArray6, 0);
            tempReferenceArray6[0] = FInputSpool;
            SBZipUtils.uint32ToBuffer(tempReferenceArray6, Offset + 8, ((int)FOriginalSize));
            FInputSpool = tempReferenceArray6[0];
        } else {
            // In the ZIP64 layout the CRC sits at Offset and the 8-byte sizes at Offset+4 and
            // Offset+0x0C, for a total of Offset+20 bytes.
            FInputSpool = (byte[])ArrayHelper.resize(FInputSpool, new byte[Offset + 0x14], false, true);
            byte[][] tempReferenceArray9 = new byte[1][];
            ArrayHelper.initSlot(tempReferenceArray9, 0);
            tempReferenceArray9[0] = FInputSpool;
            SBZipUtils.uint32ToBuffer(tempReferenceArray9, Offset, FCRC32);
            FInputSpool = tempReferenceArray9[0];
            byte[][] tempReferenceArray11 = new byte[1][];
            ArrayHelper.initSlot(tempReferenceArray11, 0);
            tempReferenceArray11[0] = FInputSpool;
            SBZipUtils.uint64ToBuffer(tempReferenceArray11, Offset + 4, FCompressedSize);
            FInputSpool = tempReferenceArray11[0];
            byte[][] tempReferenceArray13 = new byte[1][];
            ArrayHelper.initSlot(tempReferenceArray13, 0);
            tempReferenceArray13[0] = FInputSpool;
            SBZipUtils.uint64ToBuffer(tempReferenceArray13, Offset + 0x0C, FOriginalSize);
            FInputSpool = tempReferenceArray13[0];
        }
        // The record is written in one call, and then the spool is emptied.
        doWrite(FInputSpool, 0, (((FInputSpool != null) ? FInputSpool.length : 0)));
        FInputSpool = new byte[0];
    }
    
    @Override
    public void bodyLoaded() {
        FCRC32 = SBZipUtils.bufferToUINT32(FInputSpool, 0);
        if (!FZip64Used) {
            // Masking turns the int that was read into an unsigned long value, so bytes read as -1
            // become 4294967295.
            FCompressedSize = SBZipUtils.bufferToUINT32(FInputSpool, 0x04) & 0xFFFFFFFFL;
            FOriginalSize = SBZipUtils.bufferToUINT32(FInputSpool, 0x08) & 0xFFFFFFFFL;
        } else {
            FCompressedSize = SBZipUtils.bufferToUINT64(FInputSpool, 0x04);
            FOriginalSize = SBZipUtils.bufferToUINT64(FInputSpool, 0x0C);
        }
        super.bodyLoaded();
    }
    
    @Override
    public void dataAvailable() {
        super.dataAvailable();
        if (FBytesNeeded == FDataInSpool) {
            // Once the spool is full at the expected size, the first four bytes are compared with
            // the signature, because a descriptor may begin either with the signature or directly
            // with the CRC.
            if ((FZip64Used && (FBytesNeeded == 0x14)) || (!FZip64Used && (FBytesNeeded == 0x0C))) {
                int SignatureValue = SBZipUtils.bufferToUINT32(FInputSpool, 0);
                if (SBZipUtils.ZIP_SIGNATURE_DATA_DESCRIPTOR != SignatureValue) {
                    FWriteSignature = false;
                } else {
                    FWriteSignature = true;
                }
                if (FWriteSignature) {
                    // On a match the signature bytes are removed by shifting the spool left, and
                    // the count drops by 4. Four more bytes must then arrive before the spool is
                    // full again, and nothing is parsed on this call.
                    SBBufferUtils.sbMove(FInputSpool, 4, FInputSpool, 0, FDataInSpool - 4);
                    FDataInSpool -= 4;
                } else {
                    bodyLoaded();
                }
            } else {
                // A request of any other size is parsed directly, with no signature check.
                bodyLoaded();
            }
        }
    }
    
    @Override
    public int getBodySize() {
        // For example, a signature with ZIP64 gives 4 + 20 = 24, and no signature without ZIP64
        // gives 12.
        return 0 + (!FWriteSignature ? 0 : 4) + (!FZip64Used ? 0x0C : 0x14);
    }
    
    public int getCRC32() {
        return FCRC32;
    }
    
    public long getCompressedSize() {
        return FCompressedSize;
    }
    
    public long getOriginalSize() {
        return FOriginalSize;
    }
    
    public boolean getWriteSignature() {
        return FWriteSignature;
    }
    
    public void setCRC32(int value) {
        FCRC32 = value;
    }
    
    public void setCompressedSize(long value) {
        FCompressedSize = value;
    }
    
    public void setOriginalSize(long value) {
        FOriginalSize = value;
    }
    
    public void setWriteSignature(boolean value) {
        FWriteSignature = value;
    }
    
    static {
        fpc_init_typed_consts_helper();
    }
    
    static public void fpc_init_typed_consts_helper() {
        
    }
    
}
