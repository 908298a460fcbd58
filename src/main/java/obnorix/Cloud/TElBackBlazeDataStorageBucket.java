/*
 * Keeps one storage bucket's record (id, name, type, info, CORS rules, lifecycle rules and
 * revision) and forwards object work to the storage component it was built with. Most forwarding
 * methods pass FBucketId. The readObject and readBlock overloads that take fileInfo pass
 * FBucketName instead. acquireObject, deleteObject and the other read overloads pass only the
 * object key. Every forwarding call goes through getStorage, so a bucket without a storage throws
 * on its first call. Fields come from loadFromJSON or from another bucket via assign/copy. Destroy
 * releases the three sub-objects the storage constructor creates.
 */
package obnorix.Cloud;

import app.crypto.support.ArrayHelper;

import java.util.Date;

import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElJsonObject;
import obnorix.Base.TElStream;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBLong;
import obnorix.Base.TSBObject;
import obnorix.Base.TSBString;

public class TElBackBlazeDataStorageBucket extends TSBBaseObject 
{
	static 
	{
		fpc_init_typed_consts_helper();
	}

	/**
	 * Shared, not owned: assign leaves it alone, copy hands the same reference to the new bucket,
	 * and Destroy does not release it.
	 */
	protected TElBackBlazeDataStorage FStorage;
	protected String FBucketId;
	protected String FBucketName;
	/**
	 * Set to 1 by the storage constructor; loadFromJSON replaces it with whatever
	 * SBBackBlazeDataStorage.bucketTypeFromStr returns for the "bucketType" string.
	 */
	protected int FBucketType;
	protected TElBackBlazeInfo FBucketInfo;
	protected TElBackBlazeCorsRules FCorsRules;
	protected TElBackBlazeLifecycleRules FLifecycleRules;
	protected int FRevision;
	/**
	 * Creates the info and rule objects up front so that assign and loadFromJSON can fill them in
	 * place instead of replacing them.
	 */
	public TElBackBlazeDataStorageBucket(TElBackBlazeDataStorage aStorage) 
	{
		super();
		FStorage = aStorage;
		FBucketName = FBucketId = SBStrUtils.EmptyString;
		FBucketType = 1;
		FBucketInfo = new TElBackBlazeInfo();
		FCorsRules = new TElBackBlazeCorsRules();
		FLifecycleRules = new TElBackBlazeLifecycleRules();
		FRevision = 0;
	}

	public final TElBackBlazeDataStorageObject acquireObject(String objectKey)
	{
		return getStorage().acquireObject(objectKey);
	}

	/**
	 * Rules are transferred by saving the source's rules to JSON and loading that into this
	 * bucket's own rule objects, so each bucket keeps its own rule instances. Info goes through
	 * TElBackBlazeInfo.assign into the existing object.
	 */
	public final void assign(TElBackBlazeDataStorageBucket bucket)
	{
		FBucketId = bucket.getBucketId();
		FBucketName = bucket.getBucketName();
		FBucketType = bucket.getBucketType();
		FBucketInfo.assign(bucket.getBucketInfo());
		FCorsRules.loadFromJSON(bucket.getCorsRules().saveToJSON());
		FLifecycleRules.loadFromJSON(bucket.getLifecycleRules().saveToJSON());
		FRevision = bucket.getRevision();
	}

	/**
	 * The new bucket is built on the same storage first, because assign copies only the record
	 * fields and never the storage reference.
	 */
	public final TElBackBlazeDataStorageBucket copy()
	{
		TElBackBlazeDataStorageBucket ms_result = new TElBackBlazeDataStorageBucket(FStorage);
		ms_result.assign(this);
		return ms_result;
	}

	/**
	 * Creates the object under FBucketId, so the id must already be set, for example by
	 * loadFromJSON.
	 */
	public final TElBackBlazeDataStorageObject createObject(String objectName) throws ClassNotFoundException
	{
		return getStorage().createObject(FBucketId, objectName);
	}

	public final TElBackBlazeDataStorageObject createObject(String objectName, String contentType, String mime, TElBackBlazeInfo fileInfo, Date creationDt) throws ClassNotFoundException
	{
		return getStorage().createObject(FBucketId, objectName, contentType, mime, fileInfo, creationDt);
	}

	public final TElBackBlazeDataStorageObject createObject(String objectName, String contentType, String mime, TElBackBlazeInfo fileInfo, Date creationDt, TElCustomDataStorageSecurityHandler encryptionHandler) throws ClassNotFoundException
	{
		return getStorage().createObject(FBucketId, objectName, contentType, mime, fileInfo, creationDt, encryptionHandler);
	}

	public final TElBackBlazeDataStorageObject createObject(String objectName, TElCustomDataStorageSecurityHandler encryptionHandler) throws ClassNotFoundException
	{
		return getStorage().createObject(FBucketId, objectName, encryptionHandler);
	}

	/**
	 * Deletes by FBucketId on the service side only; this object's fields stay as they were.
	 */
	public final void delete()
	{
		getStorage().deleteBucket(FBucketId);
	}

	/**
	 * Only the key and version id reach the storage here; no bucket id or name is passed.
	 */
	public final void deleteObject(String objectKey, String objectId)
	{
		getStorage().deleteObject(objectKey, objectId);
	}

	public final boolean exists()
	{
		return getStorage().bucketExists(FBucketId);
	}

	public String getBucketId()
	{
		return FBucketId;
	}

	public TElBackBlazeInfo getBucketInfo()
	{
		return FBucketInfo;
	}

	public String getBucketName()
	{
		return FBucketName;
	}

	public int getBucketType()
	{
		return FBucketType;
	}

	public TElBackBlazeCorsRules getCorsRules()
	{
		return FCorsRules;
	}

	public TElBackBlazeLifecycleRules getLifecycleRules()
	{
		return FLifecycleRules;
	}

	public int getRevision()
	{
		return FRevision;
	}

	/**
	 * All forwarding methods call this, so a bucket made with the no-arg constructor fails each of
	 * them with error code 129043 instead of a NullPointerException.
	 */
	public final TElBackBlazeDataStorage getStorage()
	{
		if (FStorage == null)
			throw new EElBackBlazeDataStorageError(129043, "BackBlaze B2 data storage component not found");
		
		return FStorage;
	}

	/**
	 * Same as the boolean overload with returnHidden set to false.
	 */
	public final void list(TElDataStorageObjectList list)
	{
		list(list, false);
	}

	/**
	 * Fills the caller's list object rather than returning a new one.
	 */
	public final void list(TElDataStorageObjectList list, boolean returnHidden)
	{
		getStorage().list(FBucketId, list, returnHidden);
	}

	public final void list(TElDataStorageObjectList list, String prefix, String startFromObject, int maxCount)
	{
		list(list, prefix, startFromObject, maxCount, false);
	}

	public final void list(TElDataStorageObjectList list, String prefix, String startFromObject, int maxCount, boolean returnHidden)
	{
		getStorage().list(FBucketId, list, prefix, startFromObject, maxCount, returnHidden);
	}

	public final String[] list()
	{
		ArrayHelper.setLength(new String[0], 0);
		return list(false);
	}

	public final String[] list(String prefix, String startFromObject, int maxCount)
	{
		ArrayHelper.setLength(new String[0], 0);
		return list(prefix, startFromObject, maxCount, false);
	}

	public final String[] list(String prefix, String startFromObject, int maxCount, boolean returnHidden)
	{
		ArrayHelper.setLength(new String[0], 0);
		return getStorage().list(FBucketId, prefix, startFromObject, maxCount, returnHidden);
	}

	public final String[] list(boolean returnHidden)
	{
		ArrayHelper.setLength(new String[0], 0);
		return getStorage().list(FBucketId, returnHidden);
	}

	/**
	 * Starts a listing with no prefix, no start object and hidden entries excluded.
	 */
	public final TElBackBlazeDataStorageListState listInit()
	{
		String EmptyString = SBStrUtils.EmptyString;
		return listInit(EmptyString, EmptyString, false);
	}

	public final TElBackBlazeDataStorageListState listInit(boolean returnHidden)
	{
		String EmptyString = SBStrUtils.EmptyString;
		return listInit(EmptyString, EmptyString, returnHidden);
	}

	public final TElBackBlazeDataStorageListState listInit(String prefix, String startFromObject)
	{
		return listInit(prefix, startFromObject, false);
	}

	/**
	 * The returned state carries the bucket and cursor between calls and is what listNext and
	 * listFinal take. Its completed() turns true once a request has run and no next file name
	 * remains.
	 */
	public final TElBackBlazeDataStorageListState listInit(String prefix, String startFromObject, boolean returnHidden)
	{
		return getStorage().listInit(FBucketId, prefix, startFromObject, returnHidden);
	}

	/**
	 * Accepts any TSBObject, not only the list-state type, and hands it to the storage unchanged.
	 */
	public final void listFinal(TSBObject listState)
	{
		getStorage().listFinal(listState);
	}

	public final void listNext(TElBackBlazeDataStorageListState listState, TElDataStorageObjectList list)
	{
		getStorage().listNext(listState, list);
	}

	public final void listNext(TElBackBlazeDataStorageListState listState, TElDataStorageObjectList list, int maxCount)
	{
		getStorage().listNext(listState, list, maxCount);
	}

	public final String[] listNext(TElBackBlazeDataStorageListState listState)
	{
		ArrayHelper.setLength(new String[0], 0);
		return getStorage().listNext(listState);
	}

	public final String[] listNext(TElBackBlazeDataStorageListState listState, int maxCount)
	{
		ArrayHelper.setLength(new String[0], 0);
		return getStorage().listNext(listState, maxCount);
	}

	/**
	 * Absent string keys become empty strings and an absent revision becomes 0. The three
	 * sub-objects receive whatever the IfExists getters return for their keys, and the CORS rules
	 * are cleared before they are reloaded.
	 */
	public final void loadFromJSON(TElJsonObject sourceObject)
	{
		FCorsRules.clear();
		FBucketId = sourceObject.getStringValue("bucketId", SBStrUtils.EmptyString);
		FBucketName = sourceObject.getStringValue("bucketName", SBStrUtils.EmptyString);
		FBucketType = SBBackBlazeDataStorage.bucketTypeFromStr(sourceObject.getStringValue("bucketType", SBStrUtils.EmptyString));
		FBucketInfo.loadFromJSON(sourceObject.getObjectIfExists("bucketInfo"));
		FCorsRules.loadFromJSON(sourceObject.getArrayIfExists("corsRules"));
		FLifecycleRules.loadFromJSON(sourceObject.getArrayIfExists("lifecycleRules"));
		// The long from JSON is narrowed by a plain int cast, which keeps only the low 32 bits;
		// for example, 4294967301 (2^32 + 5) becomes 5.
		FRevision = (int)sourceObject.getIntegerValue("revision", 0L);
	}

	public final void readObject(String objectKey, TElStream stream, String objectId)
			throws ClassNotFoundException 
	{
		// Throwaway holder so that the mime type the storage reports is discarded.
		TSBString dummy = new TSBString();
		getStorage().readObject(objectKey, stream, objectId, dummy);
	}

	public final void readObject(String objectKey, TElStream stream, String objectId, TSBString mime)
			throws ClassNotFoundException 
	{
		getStorage().readObject(objectKey, stream, objectId, mime);
	}

	public final void readObject(String objectKey, TElStream stream, String objectId, TSBString mime, TSBString fileInfo)
			throws ClassNotFoundException 
	{
		// Unlike the shorter overloads, this one also passes the bucket name, together with a
		// holder for the file info.
		getStorage().readObject(FBucketName, objectKey, stream, objectId, mime, fileInfo);
	}

	/**
	 * An empty objectId is forwarded as the version to read.
	 */
	public final void readObject(String objectKey, TElStream stream) throws ClassNotFoundException 
	{
		readObject(objectKey, stream, SBStrUtils.EmptyString);
	}

	public final void readBlock(String objectKey, TElStream blockStream, long blockOffset, long blockSize, TSBLong blockByteCount, String objectId)
	{
		// Throwaway holder; the mime type is discarded. The offset, size and byte-count holder
		// pass through unchanged.
		TSBString dummy = new TSBString();
		getStorage().readBlock(objectKey, blockStream, blockOffset, blockSize, blockByteCount, objectId, dummy);
	}

	public final void readBlock(String objectKey, TElStream blockStream, long blockOffset, long blockSize, TSBLong blockByteCount, String objectId, TSBString mime)
	{
		getStorage().readBlock(objectKey, blockStream, blockOffset, blockSize, blockByteCount, objectId, mime);
	}

	public final void readBlock(String objectKey, TElStream blockStream, long blockOffset, long blockSize, TSBLong blockByteCount, String objectId, TSBString mime, TSBString fileInfo)
	{
		// Passes FBucketName, not FBucketId, as with the readObject overload that takes fileInfo.
		getStorage().readBlock(FBucketName, objectKey, blockStream, blockOffset, blockSize, blockByteCount, objectId, mime, fileInfo);
	}

	public final void readBlock(String objectKey, TElStream blockStream, long blockOffset, long blockSize, TSBLong blockByteCount)
	{
		// Reads the block with an empty objectId.
		readBlock(objectKey, blockStream, blockOffset, blockSize, blockByteCount, SBStrUtils.EmptyString);
	}

	public final void writeObject(String objectKey, TElStream stream, TElCustomDataStorageSecurityHandler encryptionHandler)
			throws ClassNotFoundException 
	{
		getStorage().writeObject(FBucketId, objectKey, stream, encryptionHandler);
	}

	/**
	 * forceAddNewVersion is handed to the storage as is; the overload without it leaves that
	 * choice to the storage.
	 */
	public final void writeObject(String objectKey, TElStream stream, boolean forceAddNewVersion, TElCustomDataStorageSecurityHandler encryptionHandler)
			throws ClassNotFoundException 
	{
		getStorage().writeObject(FBucketId, objectKey, stream, forceAddNewVersion, encryptionHandler);
	}

	public final void writeObject(String objectKey, TElStream stream, String mime, String objectId, TElBackBlazeInfo fileInfo, Date creationDt, TElCustomDataStorageSecurityHandler encryptionHandler)
			throws ClassNotFoundException 
	{
		getStorage().writeObject(FBucketId, objectKey, stream, mime, objectId, fileInfo, creationDt, encryptionHandler);
	}

	public final void writeObject(String objectKey, TElStream stream, String mime, String objectId, TElBackBlazeInfo fileInfo, Date creationDt, boolean forceAddNewVersion, TElCustomDataStorageSecurityHandler encryptionHandler)
			throws ClassNotFoundException 
	{
		getStorage().writeObject(FBucketId, objectKey, stream, mime, objectId, fileInfo, creationDt, forceAddNewVersion, encryptionHandler);
	}

	/**
	 * Checks by key within FBucketId; the two-argument overload also narrows the check to one
	 * version id.
	 */
	public final boolean objectExists(String objectKey)
	{
		return getStorage().objectExists(FBucketId, objectKey);
	}

	public final boolean objectExists(String objectKey, String objectId)
	{
		return getStorage().objectExists(FBucketId, objectKey, objectId);
	}

	/**
	 * Leaves FStorage and the sub-objects null. getStorage then throws for this bucket, and assign
	 * or loadFromJSON need the sub-objects created first.
	 */
	public TElBackBlazeDataStorageBucket() 
	{
		super();
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	/**
	 * freeAndNil works on a one-element array so it can write back the cleared reference, and each
	 * field is then reset from slot 0.
	 */
	public void Destroy()
	{
		Object[] __tempObject0 = {FBucketInfo};
		SBUtils.freeAndNil(__tempObject0);
		FBucketInfo = (TElBackBlazeInfo)__tempObject0[0];
		Object[] __tempObject1 = {FCorsRules};
		SBUtils.freeAndNil(__tempObject1);
		FCorsRules = (TElBackBlazeCorsRules)__tempObject1[0];
		Object[] __tempObject2 = {FLifecycleRules};
		SBUtils.freeAndNil(__tempObject2);
		FLifecycleRules = (TElBackBlazeLifecycleRules)__tempObject2[0];
		super.Destroy();
	}

}
