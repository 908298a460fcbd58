package obnorix.ZIP;

import app.crypto.support.ArrayHelper;
import app.crypto.support.DestructibleObject;

/**
 * ZIP version of Zip64 End of Central Directory Locator.
 */
public class TElZip64EndOfCentralDirectoryLocator extends TElZipEntity {
    protected int FDiskNumber;
    protected long FOffset;
    protected int FTotalDiskCount;
    /**
     * Sets the length of the locator body to come.
     * @param source the source to read from.
     */
    @Override
    public void load(DestructibleObject source) {
        super.load(source);
        // The signature is not in the spool. The body is 16 bytes: disk number, offset and total
        // disk count.
        this.FBytesNeeded = 16;
    }
    /**
     * Writes data out.
     * @param target the save target; output goes through doWrite.
     */
    @Override
    public void save(DestructibleObject target) {
        // prepare data to be saved
        this.FInputSpool = (byte[]) ArrayHelper.resize(this.FInputSpool, new byte[20], false, true);
        // 20 bytes: the 4-byte signature plus the 16-byte body. The read offsets in bodyLoaded are
        // these write offsets minus 4.
        byte[][] buffer = new byte[1][];
        ArrayHelper.initArrayElements(buffer, 0);
        buffer[0] = this.FInputSpool;
        SBZipUtils.uint32ToBuffer(buffer, 0, SBZipUtils.ZIP64_SIGNATURE_END_OF_CENTRAL_DIR_LOCATOR);
        this.FInputSpool = buffer[0];
        buffer = new byte[1][];
        ArrayHelper.initArrayElements(buffer, 0);
        buffer[0] = this.FInputSpool;
        SBZipUtils.uint32ToBuffer(buffer, 4, this.FDiskNumber);
        this.FInputSpool = buffer[0];
        buffer = new byte[1][];
        ArrayHelper.initArrayElements(buffer, 0);
        buffer[0] = this.FInputSpool;
        SBZipUtils.uint64ToBuffer(buffer, 8, this.FOffset);
        this.FInputSpool = buffer[0];
        buffer = new byte[1][];
        ArrayHelper.initArrayElements(buffer, 0);
        buffer[0] = this.FInputSpool;
        SBZipUtils.uint32ToBuffer(buffer, 16, this.FTotalDiskCount);
        this.FInputSpool = buffer[0];
        // write data to target
        this.doWrite(this.FInputSpool, 0, this.FInputSpool != null ? this.FInputSpool.length : 0);
        // The spool is emptied after writing, so the serialized locator does not stay in the read
        // buffer.
        this.FInputSpool = new byte[0];
    }
    /**
     * Copies other object's data.
     * @param entity Another instance of <code>TElZipEntity</code>.
     */
    @Override
    public void assign(TElZipEntity entity) {
        // super.assign runs before the type check. The base part is already overwritten when a
        // wrong type raises EElZipError.
        super.assign(entity);
        if (entity instanceof TElZip64EndOfCentralDirectoryLocator) {
            // copy fields
            TElZip64EndOfCentralDirectoryLocator locator = (TElZip64EndOfCentralDirectoryLocator)entity;
            this.FDiskNumber = locator.FDiskNumber;
            this.FOffset = locator.FOffset;
            this.FTotalDiskCount = locator.FTotalDiskCount;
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
        if (entity instanceof TElZip64EndOfCentralDirectoryLocator) {
            // copy to
            ((TElZip64EndOfCentralDirectoryLocator)entity).assign(this);
        } else {
            throw new EElZipError("Invalid type cast");
        }
    }
    /**
     * Post-loading event.
     */
    @Override
    public void bodyLoaded() {
        // Offsets 0, 4 and 12 match save offsets 4, 8 and 16 without the signature.
        this.FDiskNumber = SBZipUtils.bufferToUINT32(this.FInputSpool, 0);
        this.FOffset = SBZipUtils.bufferToUINT64(this.FInputSpool, 4);
        this.FTotalDiskCount = SBZipUtils.bufferToUINT32(this.FInputSpool, 12);
        super.bodyLoaded();
    }
    /**
     * Called by receiver whenever new data is ready.
     */
    @Override
    public void dataAvailable() {
        // The body is parsed once the spool holds exactly the 16 bytes requested in load.
        super.dataAvailable();
        // check if the packet has arrived
        if (this.FBytesNeeded == this.FDataInSpool) this.bodyLoaded();
    }
    /**
     * Gets the entry body size.
     * @return the entry body size.
     */
    @Override
    public int getBodySize() {
        // This must stay equal to the 16 bytes requested in load and written after the signature
        // in save.
        return 16;
    }
    /**
     * The disk number stored in the locator.
     * @return the FDiskNumber value.
     */
    public int getDiskNumber() {
        return this.FDiskNumber;
    }
    /**
     * The offset stored in the locator.
     * @return the FOffset value.
     */
    public long getOffset() {
        return this.FOffset;
    }
    /**
     * The total number of disks.
     * @return the FTotalDiskCount value.
     */
    public int getTotalDiskCount() {
        return this.FTotalDiskCount;
    }
    /**
     * The disk number stored in the locator.
     * @param value the FDiskNumber new value.
     */
    public void setDiskNumber(int value) {
        this.FDiskNumber = value;
    }
    /**
     * The offset stored in the locator.
     * @param value the FOffset new value.
     */
    public void setOffset(long value) {
        this.FOffset = value;
    }
    /**
     * The total number of disks.
     * @param value the FTotalDiskCount new value.
     */
    public void setTotalDiskCount(int value) {
        this.FTotalDiskCount = value;
    }
    public static void fpc_init_typed_consts_helper() {
    }
    static {
        fpc_init_typed_consts_helper();
    }
};
