/*
 * Represents one stored cloud file as a set of metadata fields and hands every content operation
 * to the owning TElBackBlazeDataStorage. The fields are filled by loadFromJSON from a JSON file
 * record, or by assign from another object, and init resets them to empty values. The delete,
 * exists, read, readBlock, refresh and write methods all go through getStorage, so each one fails
 * with error 129043 when the object has no storage. FFileInfo belongs to this object: the storage
 * constructors create it, assign, init and loadFromJSON refill it in place, and Destroy frees it.
 */
package obnorix.Cloud;

import java.util.Date;

import obnorix.Base.SBDateUtils;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElJsonObject;
import obnorix.Base.TElStream;
import obnorix.Base.TSBLong;
import obnorix.Base.TSBString;

public class TElBackBlazeDataStorageObject extends TElCustomDataStorageObject {
    protected TSBBackBlazeAction FAction;
    protected long FContentLength;
    protected String FContentSha1;
    protected String FContentType;
    protected String FFileId;
    protected String FFileName;
    protected Date FUploadTimestamp;
    /**
     * The storage that every remote operation goes through; clone shares it with the copy, and
     * assign does not copy it.
     */
    protected obnorix.Cloud.TElBackBlazeDataStorage FStorage;
    /**
     * Name/value metadata owned by this object; assign, init and loadFromJSON refill it in place,
     * so it must already exist when any of them runs.
     */
    protected obnorix.Cloud.TElBackBlazeInfo FFileInfo;
    protected String FBucketId;

    public TElBackBlazeDataStorageObject() {
    }

    @Override
    public void Destroy() {
        // The reference is passed in a one-element array so freeAndNil can replace it, and the
        // field then takes back whatever the holder ends with.
        Object[] holder = {this.FFileInfo};
        SBUtils.freeAndNil(holder);
        this.FFileInfo = (obnorix.Cloud.TElBackBlazeInfo) holder[0];
        super.Destroy();
    }

    @Override
    public void assign(TElCustomDataStorageObject source) {
        if (!(source instanceof TElBackBlazeDataStorageObject)) {
            // Any other type is rejected with error 129030 before any field changes, and so is
            // null, because instanceof is false for null.
            throw new EElBackBlazeDataStorageError(129030, "Bad parameters");
        }
        super.assign(source);
        TElBackBlazeDataStorageObject other = (TElBackBlazeDataStorageObject) source;
        this.FBucketId = other.FBucketId;
        this.FFileId = other.FFileId;
        this.FFileName = other.FFileName;
        this.FName = other.FName;
        this.FContentSha1 = other.FContentSha1;
        this.FContentLength = other.FContentLength;
        this.FContentType = other.FContentType;
        // Copies the pairs into this object's own info list rather than sharing the source's list,
        // so a later edit to one does not change the other.
        this.FFileInfo.assign(other.FFileInfo);
        this.FAction = other.FAction;
        this.FUploadTimestamp = other.FUploadTimestamp;
    }

    @Override
    public obnorix.Cloud.TElCustomDataStorageObject clone() {
        obnorix.Cloud.TElCustomDataStorageObject copy;
        // The copy is bound to the same storage here because assign does not carry the storage
        // over.
        copy = new TElBackBlazeDataStorageObject(this.FStorage);
        copy.assign(this);
        return copy;
    }

    public final void delete() {
        // Deletion passes both the file name and the file id to the storage.
        this.getStorage().deleteObject(this.FFileName, this.FFileId);
    }

    public final boolean exists() {
        return this.getStorage().objectExists(this);
    }

    public TSBBackBlazeAction getAction() {
        TSBBackBlazeAction defaultAction = TSBBackBlazeAction.aUnknown;
        return this.FAction;
    }

    public String getBucketId() {
        return this.FBucketId;
    }

    public long getContentLength() {
        return this.FContentLength;
    }

    public String getContentSha1() {
        return this.FContentSha1;
    }

    public String getContentType() {
        return this.FContentType;
    }

    public String getFileId() {
        return this.FFileId;
    }

    public obnorix.Cloud.TElBackBlazeInfo getFileInfo() {
        return this.FFileInfo;
    }

    public String getFileName() {
        return this.FFileName;
    }

    public final obnorix.Cloud.TElBackBlazeDataStorage getStorage() {
        obnorix.Cloud.TElBackBlazeDataStorage storage = this.FStorage;
        // Throws error 129043 instead of returning null, so the operations that call this need no
        // null check of their own.
        if (storage == null) {
            throw new EElBackBlazeDataStorageError(129043, "BackBlaze B2 data storage component not found");
        }
        return storage;
    }

    public Date getUploadTimestamp() {
        return this.FUploadTimestamp;
    }

    public final void init() {
        // Resets the metadata to empty values and the upload time to the current time; FFileId,
        // FBucketId and FStorage keep their values.
        this.FName = SBStrUtils.EmptyString;
        this.FFileName = SBStrUtils.EmptyString;
        this.FContentSha1 = SBStrUtils.EmptyString;
        this.FContentLength = 0L;
        this.FContentType = SBStrUtils.EmptyString;
        this.FFileInfo.clear();
        this.FAction = TSBBackBlazeAction.aUnknown;
        this.FUploadTimestamp = new Date();
    }

    public final void loadFromJSON(TElJsonObject json) {
        // When the record has an explicit null bucketId, the bucket id already held is kept, such
        // as the one given to the two-argument constructor.
        if (!json.isNullValue("bucketId")) {
            this.FBucketId = json.getStringValue("bucketId", SBStrUtils.EmptyString);
        }
        this.FFileId = json.getStringValue("fileId", SBStrUtils.EmptyString);
        this.FFileName = json.getStringValue("fileName", SBStrUtils.EmptyString);
        // FName and FFileName both take the fileName member, so after a load the generic name and
        // the file name are equal.
        this.FName = json.getStringValue("fileName", SBStrUtils.EmptyString);
        this.FContentSha1 = json.getStringValue("contentSha1", SBStrUtils.EmptyString);
        this.FContentLength = json.getIntegerValue("contentLength", 0L);
        this.FContentType = json.getStringValue("contentType", SBStrUtils.EmptyString);
        this.FFileInfo.loadFromJSON(json.getObjectIfExists("fileInfo"));
        // The action string is mapped to an enum value by the storage helper; when the member is
        // absent, an empty string is passed to it.
        this.FAction = SBBackBlazeDataStorage.fileActionFromStr(json.getStringValue("action", SBStrUtils.EmptyString));
        // the timestamp is given in milliseconds
        long seconds = json.getIntegerValue("uploadTimestamp", 0L) / 1000L;
        // Integer division drops the sub-second part, so 5500 ms becomes 5 seconds.
        this.FUploadTimestamp = SBDateUtils.unixTimeToDateTime(seconds);
    }

    public final void read(TElStream stream) throws ClassNotFoundException {
        // Uses an empty content disposition by default.
        read(stream, SBStrUtils.EmptyString);
    }

    public final void read(TElStream stream, String contentDisposition)
            throws ClassNotFoundException {
        // A new holder is passed in and never handed back, so any content type stored in it is
        // lost to the caller.
        TSBString contentType = new TSBString();
        read(stream, contentDisposition, contentType);
    }

    public final void read(TElStream stream, String contentDisposition, TSBString contentType)
            throws ClassNotFoundException {
        // The read is addressed by file id alone; the file name is not passed.
        this.getStorage().readObject(this.FFileId, stream, contentDisposition, contentType);
    }

    public final void readBlock(TElStream stream, long offset, long size, TSBLong bytesRead) {
        readBlock(stream, offset, size, bytesRead, SBStrUtils.EmptyString);
    }

    public final void readBlock(TElStream stream, long offset, long size, TSBLong bytesRead, String contentDisposition) {
        // As with read, the content type holder is local, so its result is not returned.
        TSBString contentType = new TSBString();
        readBlock(stream, offset, size, bytesRead, contentDisposition, contentType);
    }

    public final void readBlock(TElStream stream, long offset, long size, TSBLong bytesRead, String contentDisposition, TSBString contentType) {
        // offset and size choose the byte range, and the caller's bytesRead holder is passed
        // straight through.
        this.getStorage().readBlock(this.FFileId, stream, offset, size, bytesRead, contentDisposition, contentType);
    }

    public final void refresh() {
        // Passes this object itself rather than its id, in the same way exists does.
        this.getStorage().refreshObject(this);
    }

    public final void write(TElStream stream, String contentType, String contentDisposition, obnorix.Cloud.TElBackBlazeInfo fileInfo, Date lastModified, obnorix.Cloud.TElCustomDataStorageSecurityHandler handler) throws ClassNotFoundException {
        // Passes this object along with the content and its metadata; this overload has no
        // checksum flag, and the next one adds notVerifyCheckSum.
        this.getStorage().writeObject(this, stream, contentType, contentDisposition, fileInfo, lastModified, handler);
    }

    public final void write(TElStream stream, String contentType, String contentDisposition, obnorix.Cloud.TElBackBlazeInfo fileInfo, Date lastModified, boolean notVerifyCheckSum, obnorix.Cloud.TElCustomDataStorageSecurityHandler handler) throws ClassNotFoundException {
        this.getStorage().writeObject(this, stream, contentType, contentDisposition, fileInfo, lastModified, notVerifyCheckSum, handler);
    }

    public TElBackBlazeDataStorageObject(TElBackBlazeDataStorage storage) {
        this.FStorage = storage;
        // Created before init because init calls FFileInfo.clear and would otherwise hit a null
        // field.
        this.FFileInfo = new obnorix.Cloud.TElBackBlazeInfo();
        this.init();
    }

    public TElBackBlazeDataStorageObject(TElBackBlazeDataStorage storage, String bucketId) {
        this(storage);
        // Set after the chained constructor has run; init leaves FBucketId alone, so nothing
        // resets it.
        this.FBucketId = bucketId;
    }

    public static void fpc_init_typed_consts_helper() {
    }

    static {
        fpc_init_typed_consts_helper();
    }
}
