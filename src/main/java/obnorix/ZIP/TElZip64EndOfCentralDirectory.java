package obnorix.ZIP;

import app.crypto.support.ArrayHelper;
import app.crypto.support.DestructibleObject;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;

/**
 * ZIP version of Zip64 End of Central Directory Record.
 */
public class TElZip64EndOfCentralDirectory extends TElZipEntity {
    /**
     * Structure version 1 is the plain record, and version 2 adds the compression, encryption and
     * hash fields. save picks the layout from this field, while bodyLoaded sets it from
     * FVersionToExtract.
     */
    protected int FStructureVersion = 1;
    /**
     * Both version defaults are below 62, so a record saved with the defaults reloads as structure
     * version 1.
     */
    protected int FVersionMadeBy = 45;
    protected int FVersionToExtract = 45;
    protected int FDiskNumber = 0;
    protected int FCentralDirStartDisk = 0;
    protected long FEntriesOnDiskCount = 0;
    protected long FEntriesCount = 0;
    protected long FCentralDirSize = 0;
    protected long FCentralDirOffset = 0;
    protected byte[] FExtensibleData = SBUtils.emptyArray();
    // Extra data (v2)
    protected int FCompressionMethod = 0;
    protected long FCompressedSize = 0;
    protected long FOriginalSize = 0;
    protected int FEncryptionAlgorithm = 0;
    protected int FKeyLength = 0;
    protected int FEncryptionFlags = 0;
    protected int FHashAlgorithm = 0;
    protected byte[] FHash = SBUtils.emptyArray();
    /**
     * Prepares to read the 8-byte record length first.
     * @param source the source to read from.
     */
    @Override
    public void load(DestructibleObject source) {
        super.load(source);
        // The body is read in two steps: first only the 8-byte record length, then dataAvailable
        // extends FBytesNeeded by that length. The signature is not in the spool, so every read
        // offset is 4 less than the matching write offset in save.
        this.FBytesNeeded = 8;
    }
    /**
     * Writes data out.
     * @param target the save target; output goes through doWrite.
     */
    @Override
    public void save(DestructibleObject target) {
        long size;
        // compute size of entire structure
        if (this.FStructureVersion == 2) {
            // Version 2 total is the 4-byte signature, the 8-byte length, 44 fixed bytes and 28
            // bytes of version 2 fields, then the hash and the extensible data. A 20-byte hash and
            // no extensible data give 104 bytes.
            size = 84 + (this.FHash != null ? this.FHash.length : 0) + (this.FExtensibleData != null ? this.FExtensibleData.length : 0);
        } else {
            // Version 1 total is 44 fixed bytes plus the 12 bytes of signature and length, so 56
            // with no extensible data.
            size = 44 + 12 + (this.FExtensibleData != null ? this.FExtensibleData.length : 0);
        }
        // write everything to the buffer
        this.FInputSpool = (byte[]) ArrayHelper.resize(this.FInputSpool, new byte[(int)size], false, true);
        // The writers take a one-element holder so they can replace the buffer. Each call copies
        // the result back into FInputSpool before the next field is written.
        byte[][] buffer = new byte[1][];
        ArrayHelper.initArrayElements(buffer, 0);
        buffer[0] = this.FInputSpool;
        SBZipUtils.uint32ToBuffer(buffer, 0, SBZipUtils.ZIP64_SIGNATURE_END_OF_CENTRAL_DIR);
        this.FInputSpool = buffer[0];
        buffer = new byte[1][];
        ArrayHelper.initArrayElements(buffer, 0);
        buffer[0] = this.FInputSpool;
        // The stored length excludes the signature and the length field itself. The version 2
        // example above stores 104 - 12 = 92.
        SBZipUtils.uint64ToBuffer(buffer, 4, size - 12);
        this.FInputSpool = buffer[0];
        buffer = new byte[1][];
        ArrayHelper.initArrayElements(buffer, 0);
        buffer[0] = this.FInputSpool;
        SBZipUtils.uint16ToBuffer(buffer, 12, this.FVersionMadeBy);
        this.FInputSpool = buffer[0];
        buffer = new byte[1][];
        ArrayHelper.initArrayElements(buffer, 0);
        buffer[0] = this.FInputSpool;
        SBZipUtils.uint16ToBuffer(buffer, 14, this.FVersionToExtract);
        this.FInputSpool = buffer[0];
        buffer = new byte[1][];
        ArrayHelper.initArrayElements(buffer, 0);
        buffer[0] = this.FInputSpool;
        SBZipUtils.uint32ToBuffer(buffer, 16, this.FDiskNumber);
        this.FInputSpool = buffer[0];
        buffer = new byte[1][];
        ArrayHelper.initArrayElements(buffer, 0);
        buffer[0] = this.FInputSpool;
        SBZipUtils.uint32ToBuffer(buffer, 20, this.FCentralDirStartDisk);
        this.FInputSpool = buffer[0];
        buffer = new byte[1][];
        ArrayHelper.initArrayElements(buffer, 0);
        buffer[0] = this.FInputSpool;
        SBZipUtils.uint64ToBuffer(buffer, 24, this.FEntriesOnDiskCount);
        this.FInputSpool = buffer[0];
        buffer = new byte[1][];
        ArrayHelper.initArrayElements(buffer, 0);
        buffer[0] = this.FInputSpool;
        SBZipUtils.uint64ToBuffer(buffer, 32, this.FEntriesCount);
        this.FInputSpool = buffer[0];
        buffer = new byte[1][];
        ArrayHelper.initArrayElements(buffer, 0);
        buffer[0] = this.FInputSpool;
        SBZipUtils.uint64ToBuffer(buffer, 40, this.FCentralDirSize);
        this.FInputSpool = buffer[0];
        buffer = new byte[1][];
        ArrayHelper.initArrayElements(buffer, 0);
        buffer[0] = this.FInputSpool;
        SBZipUtils.uint64ToBuffer(buffer, 48, this.FCentralDirOffset);
        this.FInputSpool = buffer[0];
        // Version 2 fields follow the central directory offset at 56. Nothing here sets
        // FVersionToExtract, and bodyLoaded reads these fields only when it is 62 or more. A
        // version 2 record must carry such a value to be read back in the same layout.
        if (this.FStructureVersion == 2) {
            buffer = new byte[1][];
            ArrayHelper.initArrayElements(buffer, 0);
            buffer[0] = this.FInputSpool;
            SBZipUtils.uint16ToBuffer(buffer, 56, this.FCompressionMethod);
            this.FInputSpool = buffer[0];
            buffer = new byte[1][];
            ArrayHelper.initArrayElements(buffer, 0);
            buffer[0] = this.FInputSpool;
            SBZipUtils.uint64ToBuffer(buffer, 58, this.FCompressedSize);
            this.FInputSpool = buffer[0];
            buffer = new byte[1][];
            ArrayHelper.initArrayElements(buffer, 0);
            buffer[0] = this.FInputSpool;
            SBZipUtils.uint64ToBuffer(buffer, 66, this.FOriginalSize);
            this.FInputSpool = buffer[0];
            buffer = new byte[1][];
            ArrayHelper.initArrayElements(buffer, 0);
            buffer[0] = this.FInputSpool;
            SBZipUtils.uint16ToBuffer(buffer, 74, this.FEncryptionAlgorithm);
            this.FInputSpool = buffer[0];
            buffer = new byte[1][];
            ArrayHelper.initArrayElements(buffer, 0);
            buffer[0] = this.FInputSpool;
            SBZipUtils.uint16ToBuffer(buffer, 76, this.FKeyLength);
            this.FInputSpool = buffer[0];
            buffer = new byte[1][];
            ArrayHelper.initArrayElements(buffer, 0);
            buffer[0] = this.FInputSpool;
            SBZipUtils.uint16ToBuffer(buffer, 78, this.FEncryptionFlags);
            this.FInputSpool = buffer[0];
            buffer = new byte[1][];
            ArrayHelper.initArrayElements(buffer, 0);
            buffer[0] = this.FInputSpool;
            SBZipUtils.uint16ToBuffer(buffer, 80, this.FHashAlgorithm);
            this.FInputSpool = buffer[0];
            buffer = new byte[1][];
            ArrayHelper.initArrayElements(buffer, 0);
            buffer[0] = this.FInputSpool;
            // The hash length goes into a 16-bit field.
            SBZipUtils.uint16ToBuffer(buffer, 82, this.FHash != null ? this.FHash.length : 0);
            this.FInputSpool = buffer[0];
            SBBufferUtils.sbMove(this.FHash, 0, this.FInputSpool, 84, this.FHash != null ? this.FHash.length : 0);
            // Extensible data follows the hash directly. bodyLoaded locates it from the hash
            // length at offset 82, which is 78 in the spool.
            SBBufferUtils.sbMove(this.FExtensibleData, 0, this.FInputSpool, 84 + (this.FHash != null ? this.FHash.length : 0), this.FExtensibleData != null ? this.FExtensibleData.length : 0);
        } else {
            // In version 1, extensible data starts right after the fixed fields at 56.
            SBBufferUtils.sbMove(this.FExtensibleData, 0, this.FInputSpool, 56, this.FExtensibleData != null ? this.FExtensibleData.length : 0);
        }
        // output data
        this.doWrite(this.FInputSpool, 0, this.FInputSpool != null ? this.FInputSpool.length : 0);
        // The spool is emptied after writing, so the serialized record does not stay in the buffer
        // used for reading.
        this.FInputSpool = new byte[0];
    }
    @Override
    public void Destroy() {
        // Each array is released through a holder, and the reference left by releaseArray is
        // stored back.
        byte[][] buffer = new byte[1][];
        ArrayHelper.initArrayElements(buffer, 0);
        buffer[0] = this.FHash;
        SBUtils.releaseArray(buffer);
        this.FHash = buffer[0];
        buffer = new byte[1][];
        ArrayHelper.initArrayElements(buffer, 0);
        buffer[0] = this.FExtensibleData;
        SBUtils.releaseArray(buffer);
        this.FExtensibleData = buffer[0];
        super.Destroy();
    }
    /**
     * Copies other object's data.
     * @param entity Another instance of <code>TElZipEntity</code>.
     */
    @Override
    public void assign(TElZipEntity entity) {
        // super.assign runs before the type check. The base part of this object is already
        // overwritten when a wrong type then raises EElZipError.
        super.assign(entity);
        if (entity instanceof TElZip64EndOfCentralDirectory) {
            // copy fields
            TElZip64EndOfCentralDirectory locator = (TElZip64EndOfCentralDirectory)entity;
            this.FStructureVersion = locator.FStructureVersion;
            this.FVersionMadeBy = locator.FVersionMadeBy;
            this.FVersionToExtract = locator.FVersionToExtract;
            this.FDiskNumber = locator.FDiskNumber;
            this.FCentralDirStartDisk = locator.FCentralDirStartDisk;
            this.FEntriesOnDiskCount = locator.FEntriesOnDiskCount;
            this.FEntriesCount = locator.FEntriesCount;
            this.FCentralDirSize = locator.FCentralDirSize;
            this.FCentralDirOffset = locator.FCentralDirOffset;
            // Byte arrays go through cloneArray, and all other fields are copied as values.
            this.FExtensibleData = SBBufferUtils.cloneArray(locator.FExtensibleData);
            this.FCompressionMethod = locator.FCompressionMethod;
            this.FCompressedSize = locator.FCompressedSize;
            this.FOriginalSize = locator.FOriginalSize;
            this.FEncryptionAlgorithm = locator.FEncryptionAlgorithm;
            this.FKeyLength = locator.FKeyLength;
            this.FEncryptionFlags = locator.FEncryptionFlags;
            this.FHashAlgorithm = locator.FHashAlgorithm;
            this.FHash = SBBufferUtils.cloneArray(locator.FHash);
        } else {
            throw new EElZipError("Invalid type cast");
        }
    }
    /**
     * Copies this object's data to another object.
     * @param entity Another instance of <code>TElZipEntity</code>.
     */
    @Override
    public void assignTo(TElZipEntity entity) {
        // This delegates to the target's assign, which repeats the type check and copies from this
        // object.
        if (entity instanceof TElZip64EndOfCentralDirectory) {
            // copy to
            ((TElZip64EndOfCentralDirectory)entity).assign(this);
        } else {
            throw new EElZipError("Invalid type cast");
        }
    }
    @Override
    public void bodyLoaded() {
        // The spool starts at the 8-byte length field, and the fixed fields end at 52.
        // dataAvailable has already limited this length to 44..65536.
        long size = SBZipUtils.bufferToUINT64(this.FInputSpool, 0);
        this.FVersionMadeBy = SBZipUtils.bufferToUINT16(this.FInputSpool, 8);
        this.FVersionToExtract = SBZipUtils.bufferToUINT16(this.FInputSpool, 10);
        this.FDiskNumber = SBZipUtils.bufferToUINT32(this.FInputSpool, 12);
        this.FCentralDirStartDisk = SBZipUtils.bufferToUINT32(this.FInputSpool, 16);
        this.FEntriesOnDiskCount = SBZipUtils.bufferToUINT64(this.FInputSpool, 20);
        this.FEntriesCount = SBZipUtils.bufferToUINT64(this.FInputSpool, 28);
        this.FCentralDirSize = SBZipUtils.bufferToUINT64(this.FInputSpool, 36);
        this.FCentralDirOffset = SBZipUtils.bufferToUINT64(this.FInputSpool, 44);
        // A version-to-extract of 62 or more selects the version 2 layout, whatever
        // FStructureVersion held before.
        if (this.FVersionToExtract >= 62) {
            this.FStructureVersion = 2;
            // Version 2 needs 72 bytes after the length field: 44 fixed bytes plus 28 bytes of
            // version 2 fields.
            if (size < 72) {
                throw new EElZipError("Invalid ZIP packet");
            }
            long size2 = size;
            this.FCompressionMethod = SBZipUtils.bufferToUINT16(this.FInputSpool, 52);
            this.FCompressedSize = SBZipUtils.bufferToUINT64(this.FInputSpool, 54);
            this.FOriginalSize = SBZipUtils.bufferToUINT64(this.FInputSpool, 62);
            this.FEncryptionAlgorithm = SBZipUtils.bufferToUINT16(this.FInputSpool, 70);
            this.FKeyLength = SBZipUtils.bufferToUINT16(this.FInputSpool, 72);
            this.FEncryptionFlags = SBZipUtils.bufferToUINT16(this.FInputSpool, 74);
            this.FHashAlgorithm = SBZipUtils.bufferToUINT16(this.FInputSpool, 76);
            int hashSize = SBZipUtils.bufferToUINT16(this.FInputSpool, 78);
            // The declared hash must fit inside the record, otherwise reading it would run past
            // the body.
            if (72 + hashSize > size2) {
                throw new EElZipError("Invalid ZIP packet");
            }
            this.FHash = (byte[]) ArrayHelper.resize(this.FHash, new byte[hashSize], false, true);
            SBBufferUtils.sbMove(this.FInputSpool, 80, this.FHash, 0, hashSize);
            // prepare extensible data if present
            if (72 + hashSize < size2) {
                // Extensible data is what remains after the hash: size - 72 - hashSize bytes
                // starting at 80 + hashSize. With size 100 and a 20-byte hash, 8 bytes remain at
                // offset 100. When nothing remains, FExtensibleData keeps its previous contents.
                this.FExtensibleData = (byte[]) ArrayHelper.resize(this.FExtensibleData, new byte[(int)(size - 44 - 28 - hashSize)], false, true);
                SBBufferUtils.sbMove(this.FInputSpool, 80 + hashSize, this.FExtensibleData, 0, (int)(size - 44 - 28 - hashSize));
            }
        } else {
            this.FStructureVersion = 1;
            // Version 1 keeps everything beyond the 44 fixed bytes as extensible data, starting at
            // spool offset 52. Size 60 gives 16 bytes. With size exactly 44, FExtensibleData keeps
            // its previous contents.
            if (size > 44) {
                this.FExtensibleData = (byte[]) ArrayHelper.resize(this.FExtensibleData, new byte[(int)(size - 44)], false, true);
                SBBufferUtils.sbMove(this.FInputSpool, 52, this.FExtensibleData, 0, (int)(size - 44));
            }
        }
        super.bodyLoaded();
    }
    @Override
    public void dataAvailable() {
        super.dataAvailable();
        // check if the packet has arrived
        if (this.FBytesNeeded == this.FDataInSpool) {
            if (this.FBytesNeeded == 8) {
                long size = SBZipUtils.bufferToUINT64(this.FInputSpool, 0);
                // A length below 44 cannot hold the fixed fields. The 65536 cap keeps the int cast
                // and the buffer allocation small.
                if (size < 44 || size > 65536) {
                    throw new EElZipError("Invalid ZIP packet");
                }
                // Bytes needed become the 8 length bytes plus the body, for example 8 + 92 = 100.
                this.FBytesNeeded = (int)(this.FBytesNeeded + size);
            }
            // Right after the header step this is false, because the body is at least 44 bytes.
            // bodyLoaded then runs on a later call, once the whole body is in.
            if (this.FDataInSpool == this.FBytesNeeded) {
                this.bodyLoaded();
            }
        }
    }
    /**
     * Gets the entry body size.
     * @return the entry body size.
     */
    @Override
    public int getBodySize() {
        // This counts the version 1 layout only: 56 bytes for signature, length and fixed fields,
        // plus the extensible data.
        return 56 + (this.FExtensibleData != null ? this.FExtensibleData.length : 0);
    }
    /**
     * Central directory starting offset.
     * @return the FCentralDirOffset value.
     */
    public long getCentralDirOffset() {
        return this.FCentralDirOffset;
    }
    public long getCentralDirSize() {
        return this.FCentralDirSize;
    }
    public int getCentralDirStartDisk() {
        return this.FCentralDirStartDisk;
    }
    /**
     * Compressed size, stored in version 2 records.
     * @return the FCompressedSize value.
     */
    public long getCompressedSize() {
        return this.FCompressedSize;
    }
    /**
     * Compression method, stored in version 2 records.
     * @return the compression method
     */
    public int getCompressionMethod() {
        return this.FCompressionMethod;
    }
    public int getDiskNumber() {
        return this.FDiskNumber;
    }
    /**
     * Encryption algorithm, stored in version 2 records.
     * @return the FEncryptionAlgorithm value.
     */
    public int getEncryptionAlgorithm() {
        return this.FEncryptionAlgorithm;
    }
    /**
     * Encryption flags, stored in version 2 records.
     * @return the FEncryptionFlags value.
     */
    public int getEncryptionFlags() {
        return this.FEncryptionFlags;
    }
    /**
     * Total number of entries in the CD.
     * @return the FEntriesCount value.
     */
    public long getEntriesCount() {
        return this.FEntriesCount;
    }
    /**
     * Total number of entries on this disk (for multipart zip).
     * @return the FEntriesOnDiskCount value.
     */
    public long getEntriesOnDiskCount() {
        return this.FEntriesOnDiskCount;
    }
    /**
     * Obtains additional data from ZIP64 record.
     * @return the FExtensibleData value.
     */
    public byte[] getExtensibleData() {
        // This returns the stored array itself, so changes made to it appear in the next save.
        return this.FExtensibleData;
    }
    /**
     * Hash, stored in version 2 records.
     * @return the FHash value.
     */
    public byte[] getHash() {
        return this.FHash;
    }
    /**
     * Hash algorithm, stored in version 2 records.
     * @return the FHashAlgorithm value.
     */
    public int getHashAlgortihm() {
        return this.FHashAlgorithm;
    }
    /**
     * Algorithm key length, stored in version 2 records.
     * @return the FKeyLength value.
     */
    public int getKeyLength() {
        return this.FKeyLength;
    }
    /**
     * Original size, stored in version 2 records.
     * @return the FOriginalSize value.
     */
    public long getOriginalSize() {
        return this.FOriginalSize;
    }
    public int getStructureVersion() {
        return this.FStructureVersion;
    }
    /**
     * The original version this file conforms to.
     * @return the FVersionMadeBy value.
     */
    public int getVersionMadeBy() {
        return this.FVersionMadeBy;
    }
    /**
     * Minimum version required in order to extract the archive.
     * @return the FVersionToExtract value.
     */
    public int getVersionToExtract() {
        return this.FVersionToExtract;
    }
    /**
     * Central directory starting offset.
     * @param value the FCentralDirOffset new value.
     */
    public void setCentralDirOffset(long value) {
        this.FCentralDirOffset = value;
    }
    public void setCentralDirSize(long value) {
        this.FCentralDirSize = value;
    }
    public void setCentralDirStartDisk(int value) {
        this.FCentralDirStartDisk = value;
    }
    /**
     * Compressed size, stored in version 2 records.
     * @param value the FCompressedSize new value.
     */
    public void setCompressedSize(long value) {
        this.FCompressedSize = value;
    }
    /**
     * Compression method, stored in version 2 records.
     * @param value the compression method new value.
     */
    public void setCompressionMethod(int value) {
        this.FCompressionMethod = value;
    }
    public void setDiskNumber(int value) {
        this.FDiskNumber = value;
    }
    /**
     * Encryption algorithm, stored in version 2 records.
     * @param value the FEncryptionAlgorithm new value.
     */
    public void setEncryptionAlgorithm(int value) {
        this.FEncryptionAlgorithm = value;
    }
    /**
     * Encryption flags, stored in version 2 records.
     * @param value the FEncryptionFlags new value.
     */
    public void setEncryptionFlags(int value) {
        this.FEncryptionFlags = value;
    }
    /**
     * Total number of entries in the CD.
     * @param value the FEntriesCount new value.
     */
    public void setEntriesCount(long value) {
        this.FEntriesCount = value;
    }
    /**
     * Total number of entries on this disk (for multipart zip).
     * @param value the FEntriesOnDiskCount new value.
     */
    public void setEntriesOnDiskCount(long value) {
        this.FEntriesOnDiskCount = value;
    }
    /**
     * Obtains additional data from ZIP64 record.
     * @param value the FExtensibleData new value.
     */
    public void setExtensibleData(byte[] value) {
        // The given reference is kept as is. save treats null as empty data.
        this.FExtensibleData = value;
    }
    /**
     * Hash, stored in version 2 records.
     * @param value the FHash new value.
     */
    public void setHash(byte[] value) {
        // The given reference is kept as is. save writes a zero hash length for null.
        this.FHash = value;
    }
    /**
     * Hash algorithm, stored in version 2 records.
     * @param value the FHashAlgorithm new value.
     */
    public void setHashAlgortihm(int value) {
        this.FHashAlgorithm = value;
    }
    /**
     * Algorithm key length, stored in version 2 records.
     * @param value the FKeyLength new value.
     */
    public void setKeyLength(int value) {
        this.FKeyLength = value;
    }
    /**
     * Original size, stored in version 2 records.
     * @param value the FOriginalSize new value.
     */
    public void setOriginalSize(long value) {
        this.FOriginalSize = value;
    }
    public void setStructureVersion(int value) {
        this.FStructureVersion = value;
    }
    /**
     * The original version this file conforms to.
     * @param value the FVersionMadeBy new value.
     */
    public void setVersionMadeBy(int value) {
        this.FVersionMadeBy = value;
    }
    /**
     * Minimum version required in order to extract the archive.
     * @param value the FVersionToExtract new value.
     */
    public void setVersionToExtract(int value) {
        this.FVersionToExtract = value;
    }
    public static void fpc_init_typed_consts_helper() {
    }
    static {
        fpc_init_typed_consts_helper();
    }
};
