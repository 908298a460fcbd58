/*
 * Represents one blob in a Windows Azure container as a cached set of properties plus a handle for
 * working on it. Almost every operation (refresh, ACL, ETag, existence, delete, copy, read, block
 * read, write, resize, shared access signature) is forwarded to the owning TElWinAzureDataStorage
 * through getStorage(), which throws when no storage was given. Overloads either hand over the
 * object itself or only its container name and FName. Properties start from the defaults set by
 * init() and are copied between instances by assign(), which clone_2() relies on. Destroy()
 * releases the two string lists that the storage-taking constructors allocate.
 */
package obnorix.Cloud;

import java.util.Date;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElStream;
import obnorix.Base.TElStringList;
import obnorix.Base.TSBLong;
import obnorix.Base.TSBString;

/**
 *  Object, stored in Windows Azure BLOB Storage.
 */
public class TElWinAzureDataStorageObject extends TElCustomDataStorageObject {
  /**
   * Reference to a TElWinAzureDataStorage component that owns the object.
   */
  protected TElWinAzureDataStorage FStorage;
  /**
   * Container name that the object is stored in.
   */
  protected String FContainerName;
  /**
   * Last modified date for the object.
   */
  protected Date FLastModified;
  /**
   * ETag that can be used to check if the object is intact.
   */
  protected String FETag;
  /**
   * Object size.
   */
  protected long FSize;
  /**
   * Type of the content.
   */
  protected String FContentType;
  /**
   * Content encoding for the object.
   */
  protected String FContentEncoding;
  /**
   * Content language for the object.
   */
  protected String FContentLanguage;
  /**
   * MD5 hash of the object content.
   */
  protected String FContentMD5;
  /**
   * Whether the object is locked and cannot be changed.
   */
  protected boolean FLocked;
  /**
   * Sequence number of the blob.
   */
  protected long FSequenceNumber;
  /**
   * Amount of storage allocated for the blob.
   */
  protected long FAllocatedSize;
  /**
   * Blob metadata as headers.
   */
  protected TElStringList FMetadata;
  /**
   * Status of copy operation in which this object is a destination.
   */
  protected String FCopyStatus;
  /**
   * Object's lease status.
   */
  protected String FLeaseStatus;
  /**
   * Custom HTTP headers.
   */
  protected TElStringList FCustomHeaders;
  /**
   * Security metadata in plain form.
   */
  protected byte[] FPlainSecMetadata;

  static {
    fpc_init_typed_consts_helper();
  }

  /**
   * Reference to a TElWinAzureDataStorage component that owns the object.
   */
  public final TElWinAzureDataStorage getStorage() {
    TElWinAzureDataStorage result;
    // Every delegating method in this class goes through here, so an object built with the
    // no-argument constructor, or given a null storage, fails with EElWinAzureDataStorageError on
    // its first remote call instead of with a NullPointerException.
    if (FStorage == null) {
      throw new EElWinAzureDataStorageError(129043, "Windows Azure storage component not found");
    }
    result = FStorage;
    return result;
  }

  /**
   * Application-defined custom metadata.
   */
  public TElStringList getMetadata() {
    TElStringList result;
    result = FMetadata;
    return result;
  }

  /**
   * Container name that the object is stored in.
   */
  public String getContainerName() {
    String result;
    result = FContainerName;
    return result;
  }

  /**
   * Last modified date for the object.
   */
  public Date getLastModified() {
    Date result;
    result = FLastModified;
    return result;
  }

  /**
   * ETag that can be used to check if the object is intact.
   */
  public String getETag() {
    String result;
    result = FETag;
    return result;
  }

  /**
   * Object size.
   */
  public long getSize() {
    long result;
    result = FSize;
    return result;
  }

  /**
   * Type of the content.
   */
  public String getContentType() {
    String result;
    result = FContentType;
    return result;
  }

  /**
   * Content encoding for the object.
   */
  public String getContentEncoding() {
    String result;
    result = FContentEncoding;
    return result;
  }

  /**
   * Content language for the object.
   */
  public String getContentLanguage() {
    String result;
    result = FContentLanguage;
    return result;
  }

  /**
   * MD5 hash of the object content.
   */
  public String getContentMD5() {
    String result;
    result = FContentMD5;
    return result;
  }

  /**
   * Only MD5 has a public setter here; the other content properties change only through init(),
   * assign() or whatever the storage writes into the protected fields.
   */
  public void setContentMD5(String MD5Value) {
    this.FContentMD5 = MD5Value;
  }

  /**
   * Whether the object is locked and cannot be changed.
   */
  public boolean getLocked() {
    boolean result;
    result = FLocked;
    return result;
  }

  /**
   * Sequence number of the blob.
   */
  public long getSequenceNumber() {
    long result;
    result = FSequenceNumber;
    return result;
  }

  /**
   * Amount of storage allocated for the blob.
   */
  public long getAllocatedSize() {
    long result;
    result = FAllocatedSize;
    return result;
  }

  /**
   * Status of copy operation in which this object is a destination.
   */
  public String getCopyStatus() {
    String result;
    result = FCopyStatus;
    return result;
  }

  /**
   * Object's lease status.
   */
  public String getLeaseStatus() {
    String result;
    result = FLeaseStatus;
    return result;
  }

  /**
   * Custom headers for object request.
   */
  public TElStringList getCustomHeaders() {
    TElStringList result;
    result = FCustomHeaders;
    return result;
  }

  /**
   * Resets the cached properties to defaults but keeps container name, FName, storage and custom
   * headers. It calls FMetadata.clear(), so the metadata list must already exist; both
   * storage-taking constructors allocate it before calling init().
   */
  public final void init() {
    // The last-modified date defaults to the current time, not to an empty or zero date.
    this.FLastModified = new Date();
    this.FETag = "";
    // Size starts at -1 rather than 0, while sequence number and allocated size start at 0.
    this.FSize = -1L;
    this.FContentType = "";
    this.FContentEncoding = "";
    this.FContentLanguage = "";
    this.FContentMD5 = "";
    this.FLocked = false;
    this.FSequenceNumber = 0;
    this.FAllocatedSize = 0;
    this.FMetadata.clear();
    this.FCopyStatus = "";
    this.FLeaseStatus = "";
    this.FPlainSecMetadata = SBUtils.emptyArray();
  }

  /**
   * Fetches the object represented by the instance from the storage.
   *
   */
  public final void refresh() {
    // Whatever refreshObject does with the properties, this object is the argument it works on;
    // refresh(String) does the same with a lease ID.
    this.getStorage().refreshObject(this);
  }

  /**
   * Fetches the object represented by the instance from the storage.
   *
   * @param leaseId Lease ID to use in the request to the server.
   */
  public final void refresh(String leaseId) {
    this.getStorage().refreshObject(this, leaseId);
  }

  /**
   * Sets the property value for the object.
   *
   * @param aCL ACL to be set for the object.
   */
  public final void setACL(String aCL) {
    this.getStorage().setObjectACL(this, aCL);
  }

  /**
   * Gets property value for the object.
   *
   */
  public final String getACL() {
    String result;
    result = this.getStorage().getObjectACL(this);
    return result;
  }

  /**
   * Creates a copy of this object instance.
   *
   */
  @Override
  public TElCustomDataStorageObject clone_2() {
    TElCustomDataStorageObject result;
    TElWinAzureDataStorageObject obj;
    // This constructor allocates fresh metadata and header lists and runs init(), so the clone
    // owns its own lists before assign() fills them.
    obj = new TElWinAzureDataStorageObject(this.FStorage);
    // Fields that assign() does not copy (copy status, lease status, custom headers) keep their
    // init() values in the clone.
    obj.assign(this);
    result = obj;
    return result;
  }

  /**
   * Asks the storage for the ETag the service holds for this object; compare it with
   * getLocalETag() to see whether local data matches.
   */
  public final String getRemoteETag() {
    String result;
    result = this.getStorage().getRemoteETag(this);
    return result;
  }

  /**
   * Computes an ETag for the given stream through the storage; no field of this object is used,
   * but a storage must still be set.
   */
  public final String getLocalETag(TElStream stream) {
    String result;
    result = this.getStorage().getLocalETag(stream);
    return result;
  }

  /**
   * Creates a Shared Access Signature by using the owned storage as a factory.
   *
   * @param policy Access policy for the Shared Access Signature.
   */
  public final String createSharedAccessSignature(TElWinAzureSingleAccessPolicy policy) {
    String result;
    result = this.getStorage().createSharedAccessSignature(this, policy);
    return result;
  }

  /**
   * Resizes a page blob.
   *
   * @param size New size of the blob.
   */
  public final void resize(long size) {
    // Passes only container name and FName to the storage; FAllocatedSize on this instance is not
    // changed by this call.
    this.getStorage().setObjectAllocatedSize(this.FContainerName, this.FName, size);
  }

  @Override
  public void assign(TElCustomDataStorageObject value) {
    TElWinAzureDataStorageObject obj;
    if (value instanceof TElWinAzureDataStorageObject) {
      obj = (TElWinAzureDataStorageObject) value;
    }
    else {
      throw new EElWinAzureDataStorageError(129030, "Bad parameters");
    }
    // The base copy runs first; FName is then set again from the source, so after this method it
    // matches the source whatever the base class did with it.
    super.assign(value);
    this.FContainerName = obj.FContainerName;
    this.FName = obj.FName;
    this.FLastModified = obj.FLastModified;
    this.FETag = obj.FETag;
    this.FSize = obj.FSize;
    this.FContentType = obj.FContentType;
    this.FContentEncoding = obj.FContentEncoding;
    this.FContentLanguage = obj.FContentLanguage;
    this.FContentMD5 = obj.FContentMD5;
    this.FLocked = obj.FLocked;
    this.FSequenceNumber = obj.FSequenceNumber;
    this.FAllocatedSize = obj.FAllocatedSize;
    // Metadata is copied into this object's existing list rather than sharing the source's list,
    // so this instance must have its own list, which the no-argument constructor does not create.
    this.FMetadata.assign(obj.FMetadata);
    // Copy status, lease status, custom headers and the storage reference are not taken from the
    // source; this object keeps its own.
    this.FPlainSecMetadata = SBBufferUtils.cloneArray(obj.FPlainSecMetadata);
  }

  /**
   * Destructor.
   *
   */
  @Override
  public void Destroy() {
    // Each list is passed inside a one-slot array so freeAndNil can act on it, and the field is
    // then read back from the slot to take whatever value freeAndNil left there.
    Object[] tempObjects = new Object[1];
    tempObjects[0] = FMetadata;
    SBUtils.freeAndNil(tempObjects);
    FMetadata = (TElStringList) tempObjects[0];
    tempObjects[0] = FCustomHeaders;
    SBUtils.freeAndNil(tempObjects);
    FCustomHeaders = (TElStringList) tempObjects[0];
    super.Destroy();
  }

  /**
   * Checks by container name and FName only; the cached properties are neither used nor updated.
   */
  public final boolean exists() {
    boolean result;
    result = this.getStorage().objectExists(this.FContainerName, this.FName);
    return result;
  }

  public final void delete() {
    this.getStorage().deleteObject(this.FContainerName, this.FName);
  }

  public final void delete(String leaseId) {
    this.getStorage().deleteObject(this.FContainerName, this.FName, leaseId);
  }

  /**
   * Copies from this object's container and name to the given destination; the result object comes
   * from the storage, and this instance is not changed.
   */
  public final TElCustomDataStorageObject copy(String destContainerName, String destObjectName, String sharedAccessSignature, String leaseId, boolean mustWaitForCompletion, TElStringList headers) {
    TElCustomDataStorageObject result;
    result = this.getStorage().copyObject(this.FContainerName, this.FName, destContainerName, destObjectName, sharedAccessSignature, leaseId, mustWaitForCompletion, headers);
    return result;
  }

  /**
   * Reads the blob into destStream with optional conditional access by date or ETag and a block
   * size. The responseDate, responseETag, responseVersion and responseRequestID holders go
   * straight to the storage call, and null is passed in the slot between the request headers and
   * them.
   */
  public final void read(TElStream destStream, TSBWinAzureObjectAccessCondition accessConditions, Date dateTime, String eTag, long blockSize, TElStringList requestHeaders, TSBString responseDate, TSBString responseETag, TSBString responseVersion, TSBString responseRequestID) throws ClassNotFoundException {
    this.getStorage().readObject(this, destStream, accessConditions, dateTime, eTag, blockSize, requestHeaders, null, responseDate, responseETag, responseVersion, responseRequestID);
  }

  /**
   * Shortest read form; the storage supplies every other choice.
   */
  public final void read(TElStream destStream) throws ClassNotFoundException {
    this.getStorage().readObject(this, destStream);
  }

  public final void read(TElStream destStream, TSBWinAzureObjectAccessCondition accessConditions, Date dateTime, String eTag, long blockSize) throws ClassNotFoundException {
    this.getStorage().readObject(this, destStream, accessConditions, dateTime, eTag, blockSize);
  }

  /**
   * Reads one block of blockSize bytes starting at position into destStream; bytesRead is a holder
   * passed on to the storage.
   */
  public final void readBlock(TElStream destStream, long position, long blockSize, TSBLong bytesRead) {
    this.getStorage().readBlock(this, destStream, position, blockSize, bytesRead);
  }

  public final void readBlock(TElStream destStream, long position, long blockSize, TSBLong bytesRead, TSBWinAzureObjectAccessCondition accessConditions, Date dateTime, String eTag, long blobLength) {
    this.getStorage().readBlock(this, destStream, position, blockSize, bytesRead, accessConditions, dateTime, eTag, blobLength);
  }

  /**
   * Writes sourceStream as this object's content with the given content type, encoding, language
   * and headers; null goes in the slot before the security handler.
   */
  public final void write(TElStream sourceStream, String contentType, String contentEncoding, String contentLanguage, TElStringList headers, TElCustomDataStorageSecurityHandler securityHandler) throws ClassNotFoundException {
    this.getStorage().writeObject(this, sourceStream, contentType, contentEncoding, contentLanguage, headers, null, securityHandler);
  }

  public final void write(TElStream sourceStream, TElCustomDataStorageSecurityHandler securityHandler) throws ClassNotFoundException {
    this.getStorage().writeObject(this, sourceStream, securityHandler);
  }

  /**
   * Leaves storage, metadata list and custom header list null, so every delegating call throws
   * from getStorage(), and init(), assign() and Destroy()'s list handling cannot work until those
   * fields are set.
   */
  public TElWinAzureDataStorageObject() {
  }

  /**
   * The lists are created before init() runs because init() clears the metadata list; container
   * name and FName stay null.
   */
  public TElWinAzureDataStorageObject(TElWinAzureDataStorage aNewStorage) {
    super();
    FMetadata = new TElStringList();
    FCustomHeaders = new TElStringList();
    this.FStorage = aNewStorage;
    init();
  }

  /**
   * Same as the storage-only constructor but also sets container name and FName, which the
   * name-based overloads rely on.
   */
  public TElWinAzureDataStorageObject(TElWinAzureDataStorage aNewStorage, String aNewContainerName, String aNewKey) {
    super();
    FMetadata = new TElStringList();
    FCustomHeaders = new TElStringList();
    this.FStorage = aNewStorage;
    this.FContainerName = aNewContainerName;
    this.FName = aNewKey;
    init();
  }

  /**
   * Copy with conditional access on both source (accessConditions, dateTime, eTag) and destination
   * (destAccessConditions, destDateTime, destETag); the trailing argument to the storage is null.
   */
  public final TElCustomDataStorageObject copy(String destContainerName, String destObjectName, TSBWinAzureObjectAccessCondition accessConditions, Date dateTime, String eTag, TSBWinAzureObjectAccessCondition destAccessConditions, Date destDateTime, String destETag, boolean mustWaitForCompletion, TElStringList metadata) {
    TElCustomDataStorageObject result;
    result = this.getStorage().copyObject(this.FContainerName, this.FName, destContainerName, destObjectName, accessConditions, dateTime, eTag, destAccessConditions, destDateTime, destETag, mustWaitForCompletion, metadata, null);
    return result;
  }

  /**
   * Unlike the other copy overloads, this one passes the object itself, so the storage sees its
   * cached properties as well as its location.
   */
  public final TElCustomDataStorageObject copy(String destContainerName, String destObjectName, TElCustomDataStorageSecurityHandler securityHandler) {
    TElCustomDataStorageObject result;
    result = this.getStorage().copyObject(this, destContainerName, destObjectName, securityHandler);
    return result;
  }

  public final TElCustomDataStorageObject copy(String destContainerName, String destObjectName, boolean mustWaitForCompletion, TElStringList headers) {
    TElCustomDataStorageObject result;
    result = this.getStorage().copyObject(this.FContainerName, this.FName, destContainerName, destObjectName, mustWaitForCompletion, headers);
    return result;
  }

  public final TElCustomDataStorageObject copy(String destContainerName, String destObjectName, String sharedAccessSignature, String leaseId, TElCustomDataStorageSecurityHandler securityHandler) {
    TElCustomDataStorageObject result;
    result = this.getStorage().copyObject(this.FContainerName, this.FName, destContainerName, destObjectName, sharedAccessSignature, leaseId, securityHandler);
    return result;
  }

  /**
   * Like the read overload without leaseID, plus a leaseID holder that is also passed straight
   * through.
   */
  public final void read(TElStream destStream, TSBWinAzureObjectAccessCondition accessConditions, Date dateTime, String eTag, long blockSize, TElStringList requestHeaders, TSBString responseDate, TSBString responseETag, TSBString responseVersion, TSBString responseRequestID, TSBString leaseID) throws ClassNotFoundException {
    this.getStorage().readObject(this, destStream, accessConditions, dateTime, eTag, blockSize, requestHeaders, null, responseDate, responseETag, responseVersion, responseRequestID, leaseID);
  }

  public final void readBlock(TElStream destStream, long position, long blockSize, TSBLong bytesRead, TSBWinAzureObjectAccessCondition accessConditions, Date dateTime, String eTag, long blobLength, TElStringList requestHeaders, TSBString responseDate, TSBString responseETag, TSBString responseVersion, TSBString responseRequestID, TSBString leaseID) {
    this.getStorage().readBlock(this, destStream, position, blockSize, bytesRead, accessConditions, dateTime, eTag, blobLength, requestHeaders, null, responseDate, responseETag, responseVersion, responseRequestID, leaseID);
  }

  /**
   * The shared-access-signature overloads of write, read and readBlock mostly pass container name
   * and FName instead of this object, so properties from the storage call are not stored on this
   * instance by this class.
   */
  public final void write(String sharedAccessSignature, TElStream sourceStream, TElCustomDataStorageSecurityHandler securityHandler) throws ClassNotFoundException {
    this.getStorage().writeObject(this.FContainerName, this.FName, sharedAccessSignature, sourceStream, securityHandler);
  }

  /**
   * Same existence check as exists(), with a lease ID added to the request.
   */
  public final boolean exists(String leaseId) {
    boolean result;
    result = this.getStorage().objectExists(this.FContainerName, this.FName, leaseId);
    return result;
  }

  public final TElCustomDataStorageObject copy(String destContainerName, String destObjectName, String sharedAccessSignature, String leaseId, TSBWinAzureObjectAccessCondition accessConditions, Date dateTime, String eTag, TSBWinAzureObjectAccessCondition destAccessConditions, Date destDateTime, String destETag, boolean mustWaitForCompletion, TElStringList metadata) {
    TElCustomDataStorageObject result;
    result = this.getStorage().copyObject(this.FContainerName, this.FName, destContainerName, destObjectName, sharedAccessSignature, leaseId, accessConditions, dateTime, eTag, destAccessConditions, destDateTime, destETag, mustWaitForCompletion, metadata, null);
    return result;
  }

  /**
   * Variant of getLocalETag taking a String instead of a stream; it also ignores this object's
   * fields.
   */
  public final String getLocalETag(String stream) {
    String result;
    result = this.getStorage().getLocalETag(stream);
    return result;
  }

  public final void read(String sharedAccessSignature, TElStream destStream) throws ClassNotFoundException {
    this.getStorage().readObject(this.FContainerName, this.FName, sharedAccessSignature, destStream);
  }

  /**
   * Exception to the name-based pattern: this shared-access-signature read passes the object
   * itself.
   */
  public final void read(String sharedAccessSignature, TElStream destStream, TSBWinAzureObjectAccessCondition accessConditions, Date dateTime, String eTag, long blockSize) throws ClassNotFoundException {
    this.getStorage().readObject(this, sharedAccessSignature, destStream, accessConditions, dateTime, eTag, blockSize);
  }

  public final void readBlock(String sharedAccessSignature, TElStream destStream, long position, long blockSize, TSBLong bytesRead) {
    this.getStorage().readBlock(this.FContainerName, this.FName, sharedAccessSignature, destStream, position, blockSize, bytesRead);
  }

  public final void readBlock(String sharedAccessSignature, TElStream destStream, long position, long blockSize, TSBLong bytesRead, TSBWinAzureObjectAccessCondition accessConditions, Date dateTime, String eTag, long blobLength) {
    this.getStorage().readBlock(this.FContainerName, this.FName, sharedAccessSignature, destStream, position, blockSize, bytesRead, accessConditions, dateTime, eTag, blobLength);
  }

  public final void read(String sharedAccessSignature, TElStream destStream, TSBWinAzureObjectAccessCondition accessConditions, Date dateTime, String eTag, long blockSize, TElStringList requestHeaders, TSBString responseDate, TSBString responseETag, TSBString responseVersion, TSBString responseRequestID, TSBString leaseID) throws ClassNotFoundException {
    this.getStorage().readObject(this.FContainerName, this.FName, sharedAccessSignature, destStream, accessConditions, dateTime, eTag, blockSize, requestHeaders, null, responseDate, responseETag, responseVersion, responseRequestID, leaseID);
  }

  public final void readBlock(String sharedAccessSignature, TElStream destStream, long position, long blockSize, TSBLong bytesRead, TSBWinAzureObjectAccessCondition accessConditions, Date dateTime, String eTag, long blobLength, TElStringList requestHeaders, TSBString responseDate, TSBString responseETag, TSBString responseVersion, TSBString responseRequestID, TSBString leaseID) {
    this.getStorage().readBlock(this.FContainerName, this.FName, sharedAccessSignature, destStream, position, blockSize, bytesRead, accessConditions, dateTime, eTag, blobLength, requestHeaders, null, responseDate, responseETag, responseVersion, responseRequestID, leaseID);
  }

  public final void write(String sharedAccessSignature, TElStream sourceStream, String contentType, String contentEncoding, String contentLanguage, TElStringList headers, TElCustomDataStorageSecurityHandler securityHandler) throws ClassNotFoundException {
    this.getStorage().writeObject(this.FContainerName, this.FName, sharedAccessSignature, sourceStream, contentType, contentEncoding, contentLanguage, headers, null, securityHandler);
  }

  /**
   * The only write overload here without a security handler; it takes an explicit content MD5 and
   * passes null as the last storage argument.
   */
  public final void write(String sharedAccessSignature, TElStream sourceStream, String contentType, String contentEncoding, String contentLanguage, String contentMD5, TElStringList headers) throws ClassNotFoundException {
    this.getStorage().writeObject(this.FContainerName, this.FName, sharedAccessSignature, sourceStream, contentType, contentEncoding, contentLanguage, contentMD5, headers, null);
  }

  public final void read(String sharedAccessSignature, TElStream destStream, TSBWinAzureObjectAccessCondition accessConditions, Date dateTime, String eTag, long blockSize, TElStringList requestHeaders, TSBString responseDate, TSBString responseETag, TSBString responseVersion, TSBString responseRequestID) throws ClassNotFoundException {
    this.getStorage().readObject(this.FContainerName, this.FName, sharedAccessSignature, destStream, accessConditions, dateTime, eTag, blockSize, requestHeaders, null, responseDate, responseETag, responseVersion, responseRequestID);
  }

  public final void readBlock(String sharedAccessSignature, TElStream destStream, long position, long blockSize, TSBLong bytesRead, TSBWinAzureObjectAccessCondition accessConditions, Date dateTime, String eTag, long blobLength, TElStringList requestHeaders, TSBString responseDate, TSBString responseETag, TSBString responseVersion, TSBString responseRequestID) {
    this.getStorage().readBlock(this.FContainerName, this.FName, sharedAccessSignature, destStream, position, blockSize, bytesRead, accessConditions, dateTime, eTag, blobLength, requestHeaders, null, responseDate, responseETag, responseVersion, responseRequestID);
  }

  /**
   * Full block read without leaseID, passing this object; null again goes between the request
   * headers and the response holders.
   */
  public final void readBlock(TElStream destStream, long position, long blockSize, TSBLong bytesRead, TSBWinAzureObjectAccessCondition accessConditions, Date dateTime, String eTag, long blobLength, TElStringList requestHeaders, TSBString responseDate, TSBString responseETag, TSBString responseVersion, TSBString responseRequestID) {
    this.getStorage().readBlock(this, destStream, position, blockSize, bytesRead, accessConditions, dateTime, eTag, blobLength, requestHeaders, null, responseDate, responseETag, responseVersion, responseRequestID);
  }

  public static void fpc_init_typed_consts_helper() {
  }
}
