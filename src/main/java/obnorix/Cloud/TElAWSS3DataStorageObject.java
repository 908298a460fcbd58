/*
 * Represents one object, identified by bucket name and key, in an AWS S3 storage component,
 * caching its attributes and forwarding every operation to the owning storage. Reads, block reads,
 * writes, copies, delete, existence checks, ACL access, ETag lookups, torrent download and refresh
 * all call getStorage() and pass either this object or its bucket and key. getStorage() throws
 * when no storage was supplied, so an object made with the no-argument constructor cannot run
 * these operations. Attributes start from init() defaults and are copied between objects by
 * assign() and clone(), and Destroy() releases the two string lists.
 */
package obnorix.Cloud;

import java.util.Date;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElStream;
import obnorix.Base.TElStringList;
import obnorix.Base.TSBLong;
import obnorix.Base.TSBString;

public class TElAWSS3DataStorageObject extends TElCustomDataStorageObject {

	static
	{
		fpc_init_typed_consts_helper();
	}
	protected String FBucketName;
	protected String FContentDisposition;
	protected String FContentEncoding;
	protected String FContentType;
	/**
	 * Created by both storage-taking constructors and freed in Destroy(); init() does not clear it
	 * and assign() does not copy it, so a clone starts with an empty list.
	 */
	protected TElStringList FCustomHeaders;
	protected String FETag;
	protected String FKey;
	protected Date FLastModified;
	protected TElStringList FMetadata;
	protected String FOwnerDisplayName;
	protected String FOwnerID;
	/**
	 * A byte buffer that assign() clones, so two objects never share one array after a copy.
	 */
	protected byte[] FPlainSecMetadata;
	/**
	 * init() sets this to -1 rather than 0, so an unset size can be told apart from a zero-length
	 * object.
	 */
	protected long FSize;
	protected String FStorageClass;
	/**
	 * The owning storage, used by every operation through getStorage(); clone() hands the same
	 * reference to the new object instead of copying it.
	 */
	protected TElAWSS3DataStorage FStorage;
	/**
	 * Both lists must exist before init() runs, because init() clears FMetadata.
	 */
	public TElAWSS3DataStorageObject(TElAWSS3DataStorage storage) {
		this.FStorage = storage;
		this.FMetadata = new TElStringList();
		this.FCustomHeaders = new TElStringList();
		init();
	}
	/**
	 * Also sets the inherited FName to the key, so the base-class name matches the S3 key.
	 */
	public TElAWSS3DataStorageObject(TElAWSS3DataStorage storage, String bucketName, String key) {
		this.FStorage = storage;
		this.FMetadata = new TElStringList();
		this.FCustomHeaders = new TElStringList();
		this.FBucketName = bucketName;
		this.FKey = key;
		this.FName = key;
		init();
	}
	/**
	 * Copies through the storage using this object's bucket and key as the source, returning the
	 * object the storage builds for the destination.
	 */
	public final TElCustomDataStorageObject copy(String destBucketName, 
		String destKey, boolean replaceMetadata, TElStringList metadata) {
		return getStorage().copyObject(FBucketName, FKey, destBucketName, destKey, replaceMetadata,
			metadata);
	}
	public final TElCustomDataStorageObject copy(String destBucketName, 
		String destKey, TSBAWSS3ReadObjectCondition condition, 
		java.util.Date dateTime, 
		String eTag, boolean replaceMetadata, 
		TElStringList metadata) {
		// Passes null as the final argument; the caller cannot supply that value through this
		// overload.
		return getStorage().copyObject(FBucketName, FKey, destBucketName, destKey, condition, dateTime, eTag,
			replaceMetadata, metadata, null);
	}
	public final TElCustomDataStorageObject copy(String destBucketName, 
		String destKey, TSBAWSS3ReadObjectCondition condition, 
		java.util.Date dateTime, 
		String eTag, String storageClass, 
		boolean replaceMetadata, TElStringList metadata) {
		// Same as the overload above, with a storage class for the destination passed between the
		// ETag and the metadata flag.
		return getStorage().copyObject(FBucketName, FKey, destBucketName, destKey, condition, dateTime, eTag,
			storageClass, replaceMetadata, metadata, null);
	}
	public final String  getACL() {
		return getStorage().getObjectACL(this);
	}
	public final void read(TElStream stream) throws ClassNotFoundException {
		getStorage().readObject(this, stream);
	}
	public final void read(TElStream stream, 
		TSBAWSS3ReadObjectCondition condition, 
		java.util.Date dateTime, 
		String eTag, TElStringList metadata, 
		TSBString objContentType, 
		TSBString objContentDisposition, 
		TSBString objContentEncoding, 
		TSBString objETag) throws ClassNotFoundException {
		// Passes null in the argument slot that follows the metadata list and hands the TSBString
		// holders through unchanged.
		getStorage().readObject(this, stream, condition, dateTime, eTag, metadata, null, objContentType, objContentDisposition,
			objContentEncoding, objETag);
	}
	public final void read(TElStream stream, 
		TSBAWSS3ReadObjectCondition condition, 
		java.util.Date dateTime, 
		String eTag, TElStringList metadata, 
		TSBString objContentType, 
		TSBString objContentDisposition, 
		TSBString objContentEncoding) throws ClassNotFoundException {
		getStorage().readObject(this, stream, condition, dateTime, eTag, metadata, null, objContentType, objContentDisposition,
			objContentEncoding);
	}
	public final void read(TElStream stream, 
		TSBAWSS3ReadObjectCondition condition, 
		java.util.Date dateTime, 
		String eTag) throws ClassNotFoundException {
		getStorage().readObject(this, stream, condition, dateTime, eTag);
	}
	public final void readBlock(TElStream stream, 
		long offset, long length, TSBLong bytesRead) {
		// Offset and length select the byte range, and bytesRead is a holder passed to the storage
		// call rather than a return value.
		getStorage().readBlock(this, stream, offset, length, bytesRead);
	}
	public final void readBlock(TElStream stream, 
		long offset, long length, TSBLong bytesRead, TSBAWSS3ReadObjectCondition condition, 
		java.util.Date dateTime, String eTag, 
		TElStringList metadata, TSBString objContentType, 
		TSBString objContentDisposition, TSBString objContentEncoding, 
		TSBString objETag) {
		getStorage().readBlock(this, stream, offset, length, bytesRead, condition, dateTime, eTag, metadata, null, objContentType,
			objContentDisposition, objContentEncoding, objETag);
	}
	public final void readBlock(TElStream stream, 
		long offset, long length, TSBLong bytesRead, TSBAWSS3ReadObjectCondition condition, 
		java.util.Date dateTime, String eTag, 
		TElStringList metadata, TSBString objContentType, 
		TSBString objContentDisposition, TSBString objContentEncoding) {
		getStorage().readBlock(this, stream, offset, length, bytesRead, condition, dateTime, eTag, metadata, null, objContentType,
			objContentDisposition, objContentEncoding);
	}
	public final void readBlock(TElStream stream, 
		long offset, long length, TSBLong bytesRead, TSBAWSS3ReadObjectCondition condition, 
		java.util.Date dateTime, String eTag) {
		getStorage().readBlock(this, stream, offset, length, bytesRead, condition, dateTime, eTag);
	}
	public final void write(TElStream stream, TElCustomDataStorageSecurityHandler handler) throws ClassNotFoundException {
		// The security handler is forwarded as is; each write overload passes this object so the
		// storage knows the target bucket and key.
		getStorage().writeObject(this, stream, handler);
	}
	public final void write(TElStream stream, String contentType, 
		String contentDisposition, TElStringList metadata, 
		TElCustomDataStorageSecurityHandler handler) throws ClassNotFoundException {
		getStorage().writeObject(this, stream, contentType, contentDisposition, metadata, null, handler);
	}
	public final void write(TElStream stream, String contentType, 
		String contentDisposition, String contentEncoding, 
		TElStringList metadata, TElCustomDataStorageSecurityHandler handler) throws ClassNotFoundException {
		getStorage().writeObject(this, stream, contentType, contentDisposition, contentEncoding, metadata, null, handler);
	}
	public final void write(TElStream stream, String contentType, 
		String contentDisposition, String contentEncoding, 
		String storageClass, TElStringList metadata, 
		TElCustomDataStorageSecurityHandler handler) throws ClassNotFoundException {
		getStorage().writeObject(this, stream, contentType, contentDisposition, contentEncoding, storageClass, metadata, 
			null, handler);
	}
	/**
	 * Leaves FStorage and both lists null and skips init(), so getStorage() throws until a storage
	 * is set.
	 */
	public TElAWSS3DataStorageObject() { }
	@Override
	public void assign(TElCustomDataStorageObject Source) {
		if (!(Source instanceof TElAWSS3DataStorageObject))
			throw new EElAWSS3DataStorageError(129030, "Bad parameters");
		super.assign(Source);
		TElAWSS3DataStorageObject LObj = (TElAWSS3DataStorageObject)Source;
		this.FBucketName = LObj.FBucketName;
		this.FKey = LObj.FKey;
		this.FLastModified = LObj.FLastModified;
		this.FETag = LObj.FETag;
		this.FSize = LObj.FSize;
		this.FStorageClass = LObj.FStorageClass;
		this.FOwnerID = LObj.FOwnerID;
		this.FOwnerDisplayName = LObj.FOwnerDisplayName;
		this.FContentType = LObj.FContentType;
		this.FContentDisposition = LObj.FContentDisposition;
		this.FContentEncoding = LObj.FContentEncoding;
		// This object keeps its own list instance instead of taking the source's reference.
		this.FMetadata.assign(LObj.FMetadata);
		this.FPlainSecMetadata = SBBufferUtils.cloneArray(LObj.FPlainSecMetadata);
	}
	public static void fpc_init_typed_consts_helper()
	{
	}
	@Override
	public void Destroy() {
		Object[] tempVar0 = new Object[] {this.FMetadata};
		SBUtils.freeAndNil(tempVar0);
		this.FMetadata = (TElStringList)(tempVar0[0]);
		Object[] tempVar1 = new Object[] {this.FCustomHeaders};
		SBUtils.freeAndNil(tempVar1);
		this.FCustomHeaders = (TElStringList)(tempVar1[0]);
		super.Destroy();
	}
	@Override
	public TElCustomDataStorageObject clone() {
		// The constructor runs init() and builds fresh lists, then assign() overwrites the
		// attributes; custom headers are therefore left empty in the clone.
		TElAWSS3DataStorageObject result = new TElAWSS3DataStorageObject(FStorage);
		result.assign(this);
		return result;
	}
	public final void delete() {
		// Uses only the bucket and key, not any cached attributes.
		getStorage().deleteObject(this.FBucketName, this.FKey);
	}
	public final TElCustomDataStorageObject copy(String destBucketName, 
		String destKey, TElCustomDataStorageSecurityHandler handler) {
		return getStorage().copyObject(this, destBucketName, destKey, handler);
	}
	public final boolean exists() {
		return getStorage().objectExists(this.FBucketName, this.FKey);
	}
	public final void getACL(TElAWSS3AccessControlPolicy policy) {
		getStorage().getObjectACL(this, policy);
	}
	public final String  getLocalETag(TElStream stream) {
		// Reads no field of this object; it only needs a storage to compute the ETag of the given
		// stream.
		return getStorage().getLocalETag(stream);
	}
	public final String  getLocalETag(String filePath) {
		return getStorage().getLocalETag(filePath);
	}
	public final String  getRemoteETag() {
		return getStorage().getRemoteETag(this);
	}
	public final void getTorrent(TElStream stream) {
		getStorage().getObjectTorrent(this, stream);
	}
	/**
	 * Resets the cached attributes: last-modified becomes the current time, the size becomes -1,
	 * the text fields become empty, metadata is cleared and the secure metadata is replaced with
	 * an empty array.
	 */
	public final void init() {
		this.FLastModified = new java.util.Date();
		this.FETag = "";
		this.FSize = -1;
		this.FStorageClass = "";
		this.FOwnerID = "";
		this.FOwnerDisplayName = "";
		this.FContentType = "";
		this.FContentDisposition = "";
		this.FContentEncoding = "";
		this.FMetadata.clear();
		this.FPlainSecMetadata = SBUtils.emptyArray();
	}

	public final void refresh() {
		getStorage().refreshObject(this);
	}
	public final void setACL(String acl) {
		getStorage().setObjectACL(this, acl);
	}
	public final void setACL(TElAWSS3AccessControlPolicy policy) {
		getStorage().setObjectACL(this, policy);
	}
	public String getBucketName() {
		return FBucketName;
	}
	public String getContentDisposition() {
		return FContentDisposition;
	}
	public String getContentEncoding() {
		return FContentEncoding;
	}
	public String getContentType() {
		return FContentType;
	}
	public TElStringList getCustomHeaders() {
		return FCustomHeaders;
	}
	public String getETag() {
		return FETag;
	}
	public String getKey() {
		return FKey;
	}
	public java.util.Date getLastModified() {
		return FLastModified;
	}
	public TElStringList getMetadata() {
		return FMetadata;
	}
	public String getOwnerDisplayName() {
		return FOwnerDisplayName;
	}
	public String getOwnerID() {
		return FOwnerID;
	}
	public long getSize() {
		return FSize;
	}
	public final TElAWSS3DataStorage getStorage() {
		TElAWSS3DataStorage result;
		// Throws EElAWSS3Error with code 129043 when no storage is attached, rather than returning
		// null.
		if (FStorage != null)
			result = FStorage;
		else
			throw new EElAWSS3Error(129043, "AWS S3 data storage component not found");
		return result;
	}
	public String getStorageClass() {
		return FStorageClass;
	}
}
