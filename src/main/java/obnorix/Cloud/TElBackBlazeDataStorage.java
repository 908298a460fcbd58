/*
 * Implements a client for the Backblaze B2 HTTP API on top of the generic data-storage base class.
 * authorize sends the key id (or account id) and application key and stores the API URL, download
 * URL, token, key restrictions and part sizes it gets back; API requests then post JSON to FApiURL
 * plus a /b2api/v1 path through performPost. File data moves through performContentPost and
 * performContentGet, which stream bodies straight into or out of caller streams. Public overloads
 * wrap their arguments in parameter objects and reach the overridden dsRawReadBlock,
 * dsRawWriteObject, dsList, dsDeleteObject and dsGetSecMetadata. Uploads go either as one post to
 * a URL from b2_get_upload_url or as a start, part and finish sequence that is cancelled on
 * failure. All calls share one HTTPS client, its reply buffer FHttpOutput and the proxy progress
 * counters, so authorize has to run before any other request.
 */
package obnorix.Cloud;

import app.crypto.support.AlgorithmBitSet;
import app.crypto.support.ArrayHelper;
import app.crypto.support.DestructibleObject;
import app.crypto.support.VirtualClassMethodInvoker;

import java.util.Date;

import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBDumper;
import obnorix.Base.SBEncoding;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBStreams;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCustomCryptoProvider;
import obnorix.Base.TElDumper;
import obnorix.Base.TElHashFunction;
import obnorix.Base.TElJsonArray;
import obnorix.Base.TElJsonEntity;
import obnorix.Base.TElJsonObject;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElSet;
import obnorix.Base.TElSetCopier;
import obnorix.Base.TElStream;
import obnorix.Base.TElStringList;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBLong;
import obnorix.Base.TSBObject;
import obnorix.Base.TSBString;
import obnorix.HTTP.Client.TElHTTPSClient;

/**
 * Provides access to Backblaze B2 Cloud Storage.
 */
public class TElBackBlazeDataStorage extends TElCustomDataStorage
{

	// characters allowed in bucket names
	static char[] bucketNameAlphabet = new char[]{'a', 'b', 'c', 'd', 'e', 'f', 'g', 'h', 'i', 'j', 'k', 'l', 'm', 'n', 'o', 'p', 'q', 'r', 's', 't', 'u', 'v', 'w', 'x', 'y', 'z', '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J', 'K', 'L', 'M', 'N', 'O', 'P', 'Q', 'R', 'S', 'T', 'U', 'V', 'W', 'X', 'Y', 'Z', '-'};

	/**
	 * Sent as accountId in bucket, key and listing requests. authorize uses it as the user part of
	 * the credentials when no key id is set, then overwrites it with the account id in the reply;
	 * closeSession clears it.
	 */
	protected String FAccountID;
	protected String FApplicationKey;
	/**
	 * Part size for chunked uploads. dsRawWriteObject uses the larger of this and
	 * FAbsoluteMinimumPartSize, so a value below the server minimum is raised to that minimum.
	 */
	protected long FChunkedUploadChunkSize;
	/**
	 * Stream size below which dsRawWriteObject sends a single upload. It is one of two tests; the
	 * other sends a single upload when the stream fits in one chunk plus 64 KiB.
	 */
	protected long FChunkedUploadThreshold;
	protected String FKeyID;
	/**
	 * When true, failures while loading download info, upload results or single list entries are
	 * logged or skipped instead of being rethrown.
	 */
	protected boolean FLiberalMode;
	/**
	 * Capabilities from the allowed block of the authorize reply. They reset to the empty set when
	 * that block is missing and on closeSession; getCapabilities hands out a copy.
	 */
	protected TElSet FCapabilities = new TElSet();
	/**
	 * Bytes counted so far by the proxy stream callbacks for the current transfer.
	 * createProxyStream with a total resets it to 0, and so does the start of a chunked upload.
	 */
	protected long FProxyProcessed;
	/**
	 * Expected total for the current transfer. -1 marks it unknown; handleProxyAfterWrite then
	 * takes it from the response Content-Length on the first write.
	 */
	protected long FProxyTotal;
	/**
	 * Progress callback read by the proxy stream handlers. createProxyStream with a total and the
	 * chunked upload path replace it; the one-argument createProxyStream leaves it as it is.
	 */
	protected TSBDataStorageProgressFunc FProxyCurrProgressFunc = new TSBDataStorageProgressFunc();
	/**
	 * Base URL for API calls other than file downloads and data uploads. It is empty until
	 * authorize succeeds.
	 */
	protected String FApiURL;
	/**
	 * Sent as the Authorization header by performPost and by both download methods. Data uploads
	 * use the separate token that comes with each upload URL instead.
	 */
	protected String FAuthorizationToken;
	protected String FDownloadUrl;
	protected String FBucketId;
	protected String FNamePrefix;
	/**
	 * Both part sizes come from authorize and return to 0 on closeSession. A zero minimum leaves
	 * FChunkedUploadChunkSize unchanged in the max taken by dsRawWriteObject.
	 */
	protected long FRecommendedPartSize;
	protected long FAbsoluteMinimumPartSize;
	/**
	 * File-info key under which secured metadata is written on upload and looked up when reading
	 * info. The constructor sets a constant default.
	 */
	protected String FSecMetadataID;
	/**
	 * Supplied through setHttpClient. This class never creates one, so checkTransport fails until
	 * a client has been set.
	 */
	protected TElHTTPSClient FHttpClient;
	/**
	 * Memory buffer attached as the client's output when no other stream is set, so JSON reply
	 * bodies land here for parseResponse. checkTransport creates it on first need.
	 */
	protected TElMemoryStream FHttpOutput;

	static
	{
		initTypedConsts();
	}

	/**
	 * Checks whether a bucket exists by its ID.
	 */
	public final boolean bucketExists(String bucketId)
	{
		boolean result = false;
		TElBackBlazeDataStorageBucketList buckets = new TElBackBlazeDataStorageBucketList(this);
		try
		{
			// Filters by id only. The empty type set and empty name are left out of the request,
			// so a bucket of any type with this id counts.
			listBuckets(buckets, TElSet.assign(new AlgorithmBitSet()), SBStrUtils.EmptyString, bucketId);
			result = buckets.getCount() > 0;
		}
		finally
		{
			// SBUtils.freeAndNil takes a one-element array so it can null the slot, and copying
			// the slot back keeps the local in step. The same three-line pattern frees most
			// temporaries in this class.
			Object[] temp_obj = new Object[]{buckets};
			SBUtils.freeAndNil(temp_obj);
			buckets = (TElBackBlazeDataStorageBucketList)temp_obj[0];
		}
		return result;
	}

	/**
	 * Creates a bucket with no bucket info, CORS rules or lifecycle rules. The full overload still
	 * validates the name before sending anything.
	 */
	public final TElBackBlazeDataStorageBucket createBucket(String bucketName, int bucketType)
	{
		TElBackBlazeDataStorageBucket result = null;
		result = createBucket(bucketName, bucketType, null, null, null);
		return result;
	}

	/**
	 * Creates a key that does not expire and is not limited to a bucket or prefix. A zero duration
	 * and empty strings make the full overload leave those fields out of the request.
	 */
	public final TElBackBlazeDataStorageKey createKey(String keyName, TElSet capabilities)
	{
		TElBackBlazeDataStorageKey result = null;
		result = createKey(keyName, TElSetCopier.copySet(capabilities), 0, SBStrUtils.EmptyString, SBStrUtils.EmptyString);
		return result;
	}

	/**
	 * Creates an empty object with the default content type and no info. The empty last-modified
	 * time means no src_last_modified_millis is sent.
	 */
	public final TElBackBlazeDataStorageObject createObject(String bucketId, String fileName) throws ClassNotFoundException
	{
		TElBackBlazeDataStorageObject result = null;
		result = createObject(bucketId, fileName, SBStrUtils.EmptyString, SBStrUtils.EmptyString, null, SBDateUtils.emptyDateTime(), null);
		return result;
	}

	/**
	 * Wraps the stream so each read fires handleProxyAfterRead. Unlike the four-argument form, it
	 * does not reset the counters or the callback, so chunked uploads keep counting progress
	 * across all their parts.
	 */
	public final TElStream createProxyStream(TElStream stream)
	{
		TElStream result = null;
		TElProxyStream proxyStream = new TElProxyStream(stream);
		proxyStream.setOnAfterRead(new TSBProxyStreamReadWriteEvent(this, "handleProxyAfterRead", new Class[]{DestructibleObject.class, Long.TYPE}));
		result = proxyStream;
		return result;
	}

	/**
	 * Removes the specified bucket.
	 */
	public final void deleteBucket(String bucketId)
	{
		TElJsonObject request = new TElJsonObject();
		try
		{
			request.setStringValue("accountId", FAccountID);
			request.setStringValue("bucketId", bucketId);
			String[] url = new String[]{""};
			ArrayHelper.concat(FApiURL, "/b2api/v1/b2_delete_bucket", url);
			// The reply is only checked to be a JSON object. performPost has already thrown for
			// any status other than 200 and for an empty or unparsable body.
			TElJsonEntity response = performPost(url[0], request, "application/json", 200, false);
			try
			{
				if (!(response instanceof TElJsonObject))
					throw new EElBackBlazeDataStorageError(129060, "Invalid JSON response");
			}
			finally
			{
				Object[] temp_obj = new Object[]{response};
				SBUtils.freeAndNil(temp_obj);
				response = (TElJsonEntity)temp_obj[0];
			}
		}
		finally
		{
			Object[] temp_obj2 = new Object[]{request};
			SBUtils.freeAndNil(temp_obj2);
			request = (TElJsonObject)temp_obj2[0];
		}
	}

	/**
	 * Removes the specified application key.
	 */
	public final void deleteKey(String keyId)
	{
		TElJsonObject request = new TElJsonObject();
		try
		{
			request.setStringValue("applicationKeyId", keyId);
			String[] url = new String[]{""};
			ArrayHelper.concat(FApiURL, "/b2api/v1/b2_delete_key", url);
			// Same request flow as deleteBucket. Only the key id is sent, without the account id.
			TElJsonEntity response = performPost(url[0], request, "application/json", 200, false);
			try
			{
				if (!(response instanceof TElJsonObject))
					throw new EElBackBlazeDataStorageError(129060, "Invalid JSON response");
			}
			finally
			{
				Object[] temp_obj = new Object[]{response};
				SBUtils.freeAndNil(temp_obj);
				response = (TElJsonEntity)temp_obj[0];
			}
		}
		finally
		{
			Object[] temp_obj2 = new Object[]{request};
			SBUtils.freeAndNil(temp_obj2);
			request = (TElJsonObject)temp_obj2[0];
		}
	}

	/**
	 * Removes the specified object version.
	 */
	public final void deleteObject(String fileName, String fileId)
	{
		TElCustomDataStorageObject objectVar = null;
		// The params object is handed to dsDeleteObject, which frees it in its finally block, so
		// it is not freed here. The null object slot means no storage object is released
		// afterwards.
		TElBackBlazeBaseParams objParams = new TElBackBlazeBaseParams(fileId, fileName);
		dsDeleteObject(new TElCustomDataStorageObject[]{objectVar}, objParams);
	}

	@Override
	public TElCustomDataStorageObject dsAcquireObject(DestructibleObject objParams)
	{
		TElCustomDataStorageObject result = null;
		TSBDataStorageOperation operation = TSBDataStorageOperation.dsoReadInfo;

		dsStartOperation(operation);
		// Only TElBackBlazeBaseParams are accepted. The object is fetched from b2_get_file_info by
		// file id, so a file name in the params plays no part.
		if (objParams == null || !(objParams instanceof TElBackBlazeBaseParams))
			throw new EElBackBlazeDataStorageError(129030, "Bad parameters");
		result = getObjectInfo(((TElBackBlazeBaseParams)objParams).getFileId());
		dsFinishOperation(operation);

		return result;
	}

	@Override
	public void dsDeleteObject(TElCustomDataStorageObject[] dataStorageObject, DestructibleObject objParams)
	{
		TSBDataStorageOperation operation = TSBDataStorageOperation.dsoDelete;

		dsStartOperation(operation);
		String fileId = SBStrUtils.EmptyString;
		String fileName = SBStrUtils.EmptyString;
		// The params object takes precedence over the storage object. With neither usable, the
		// call fails before any request is built.
		if (objParams instanceof TElBackBlazeBaseParams)
		{
			TElBackBlazeBaseParams requestParams = (TElBackBlazeBaseParams)objParams;
			fileId = requestParams.getFileId();
			fileName = requestParams.getFileName();
		}
		else
			if ((dataStorageObject[0] instanceof TElBackBlazeDataStorageObject))
			{
				fileId = ((TElBackBlazeDataStorageObject)dataStorageObject[0]).getFileId();
				fileName = ((TElBackBlazeDataStorageObject)dataStorageObject[0]).getFileName();
			}
			else
				throw new EElBackBlazeDataStorageError(129030, "Bad parameters");
		TElJsonObject request = new TElJsonObject();
		try
		{
			// Empty id or name fields are left out of the request rather than sent as empty
			// strings.
			if (!SBStrUtils.stringIsEmpty(fileId))
				request.setStringValue("fileId", fileId);
			if (!SBStrUtils.stringIsEmpty(fileName))
				request.setStringValue("fileName", fileName);
			String[] url = new String[]{""};
			ArrayHelper.concat(FApiURL, "/b2api/v1/b2_delete_file_version", url);
			TElJsonEntity response = performPost(url[0], request, "application/json", 200, false);
			try
			{
				if (!(response instanceof TElJsonObject))
					throw new EElBackBlazeDataStorageError(129060, "Invalid JSON response");
			}
			finally
			{
				Object[] temp_obj = new Object[]{response};
				SBUtils.freeAndNil(temp_obj);
				response = (TElJsonEntity)temp_obj[0];
			}
		}
		finally
		{
			// objParams is freed here even though the caller passed it in, so callers such as
			// deleteObject hand over ownership. This happens whether or not the request succeeded.
			Object[] temp_obj3 = new Object[]{objParams};
			SBUtils.freeAndNil(temp_obj3);
			objParams = (DestructibleObject)temp_obj3[0];
		}
		dsFinishOperation(operation);
		// The storage object is freed only after a successful delete and dsFinishOperation. When
		// an error is thrown, these lines are skipped and the object stays with the caller.
		if (dataStorageObject[0] != null)
		{
			Object[] temp_obj4 = new Object[]{dataStorageObject[0]};
			SBUtils.freeAndNil(temp_obj4);
			dataStorageObject[0] = (TElCustomDataStorageObject)temp_obj4[0];
		}
	}

	@Override
	public boolean dsGetSecMetadata(TElCustomDataStorageObject obj, DestructibleObject objParams, byte[][] secMetadata)
	{
		boolean result = false;
		// Secured metadata is kept in a separate file-info entry only when embedded mode is off,
		// so the call is refused when embedded mode is on.
		if (FEmbeddedMetadataMode)
			throw new EElBackBlazeDataStorageError(129027, "Attempt to access metadata files in embedded metadata mode");
		dsStartOperation(TSBDataStorageOperation.dsoReadInfo);
		String fileId = SBStrUtils.EmptyString;
		// A storage object without a file id is resolved by listing its bucket from the file name.
		// objParams is consulted only when obj is not a B2 object.
		if (obj instanceof TElBackBlazeDataStorageObject)
		{
			TElBackBlazeDataStorageObject storageObject = (TElBackBlazeDataStorageObject)obj;
			fileId = storageObject.getFileId();
			String fileName = storageObject.getFileName();
			String bucketId = storageObject.getBucketId();
			if (SBStrUtils.stringIsEmpty(fileId) && !SBStrUtils.stringIsEmpty(fileName) && !SBStrUtils.stringIsEmpty(bucketId))
			{
				TElBackBlazeDataStorageListState state = new TElBackBlazeDataStorageListState(bucketId, SBStrUtils.EmptyString, SBStrUtils.EmptyString, false);
				TElDataStorageObjectList objects = new TElDataStorageObjectList();
				try
				{
					// The name listing starts at fileName with a limit of 1. The single entry
					// returned may carry a different name; the comparison below then rejects it
					// and fileId stays empty.
					state.FNextFileName = fileName;
					listNext(state, objects, 1);
					if (objects.getCount() > 0)
					{
						if (SBStrUtils.stringEquals(((TElBackBlazeDataStorageObject)objects.getObject(0)).getFileName(), fileName, true))
							fileId = ((TElBackBlazeDataStorageObject)objects.getObject(0)).getFileId();
					}
				}
				finally
				{
					Object[] temp_obj = new Object[]{state};
					SBUtils.freeAndNil(temp_obj);
					state = (TElBackBlazeDataStorageListState)temp_obj[0];
					Object[] temp_obj2 = new Object[]{objects};
					SBUtils.freeAndNil(temp_obj2);
					objects = (TElDataStorageObjectList)temp_obj2[0];
				}
			}
		}
		else
			if (objParams instanceof TElBackBlazeBaseParams)
			{
				TElBackBlazeBaseParams requestParams = (TElBackBlazeBaseParams)objParams;
				fileId = requestParams.getFileId();
			}
			else
				if (objParams instanceof TElBackBlazeObjectReadParams)
				{
					TElBackBlazeObjectReadParams requestParams2 = (TElBackBlazeObjectReadParams)objParams;
					fileId = requestParams2.getFileId();
					String fileName = requestParams2.getFileName();
					String bucketName = requestParams2.getBucketName();
					// Read params may name a bucket instead of giving its id. The bucket id is
					// first looked up by name, and the file id is then found through the same
					// one-entry listing as above.
					if (SBStrUtils.stringIsEmpty(fileId) && !SBStrUtils.stringIsEmpty(fileName) && !SBStrUtils.stringIsEmpty(bucketName))
					{
						TElBackBlazeDataStorageBucketList buckets = new TElBackBlazeDataStorageBucketList(this);
						try
						{
							listBuckets(buckets, TElSet.assign(new AlgorithmBitSet()), bucketName);
							if (buckets.getCount() > 0)
							{
								String bucketId = buckets.getBucket(0).getBucketId();
								TElBackBlazeDataStorageListState state = new TElBackBlazeDataStorageListState(bucketId, SBStrUtils.EmptyString, SBStrUtils.EmptyString, false);
								TElDataStorageObjectList objects = new TElDataStorageObjectList();
								try
								{
									state.FNextFileName = fileName;
									listNext(state, objects, 1);
									if (objects.getCount() > 0)
									{
										if (SBStrUtils.stringEquals(((TElBackBlazeDataStorageObject)objects.getObject(0)).getFileName(), fileName, true))
											fileId = ((TElBackBlazeDataStorageObject)objects.getObject(0)).getFileId();
									}
								}
								finally
								{
									Object[] temp_obj = new Object[]{state};
									SBUtils.freeAndNil(temp_obj);
									state = (TElBackBlazeDataStorageListState)temp_obj[0];
									Object[] temp_obj2 = new Object[]{objects};
									SBUtils.freeAndNil(temp_obj2);
									objects = (TElDataStorageObjectList)temp_obj2[0];
								}
							}
						}
						finally
						{
							Object[] temp_obj3 = new Object[]{buckets};
							SBUtils.freeAndNil(temp_obj3);
							buckets = (TElBackBlazeDataStorageBucketList)temp_obj3[0];
						}
					}
				}
				else
					throw new EElBackBlazeDataStorageError(129030, "Bad parameters");
		// Every route that ends without a file id fails here with the same bad-parameters error,
		// after dsStartOperation has already run.
		if (SBStrUtils.stringIsEmpty(fileId))
			throw new EElBackBlazeDataStorageError(129030, "Bad parameters");
		result = true;
		// The output starts as an empty array, so a null info object leaves an empty result with a
		// true return value.
		secMetadata[0] = SBUtils.emptyArray();
		try
		{
			TElBackBlazeDataStorageObject info = getObjectInfo(fileId);
			try
			{
				if (info != null)
				{
					// first call only measures the decoded size
					String encoded = info.getFileInfo().valueByName(FSecMetadataID);
					int[] written = new int[1];
					int[] needed = new int[]{0};
					SBBufferUtils.stringToBinary(encoded, secMetadata[0], needed);
					int reslen = needed[0];
					written[0] = reslen;
					// The buffer is sized to the length the first call reported. The second call
					// fills it and reports in written how many bytes it produced, and the final
					// resize trims to that count; for example, a reported need of 32 with 32
					// written leaves a 32-byte array.
					secMetadata[0] = (byte[])ArrayHelper.resizeArray(secMetadata[0], new byte[reslen], false, true);
					SBBufferUtils.stringToBinary(info.getFileInfo().valueByName(FSecMetadataID), secMetadata[0], written);
					secMetadata[0] = (byte[])ArrayHelper.resizeArray(secMetadata[0], new byte[written[0]], false, true);
				}
			}
			finally
			{
				Object[] temp_obj4 = new Object[]{info};
				SBUtils.freeAndNil(temp_obj4);
				info = (TElBackBlazeDataStorageObject)temp_obj4[0];
			}
		}
		catch (Exception e)
		{
			// defaultExceptionHandler decides whether the error propagates. When it does not, the
			// method returns false and still finishes the operation.
			if (SBBaseClasses.defaultExceptionHandler(e, getInternalObjectID()))
				throw e;
			else
				result = false;
		}
		dsFinishOperation(TSBDataStorageOperation.dsoReadInfo);
		return result;
	}

	@Override
	public void dsList(DestructibleObject objParams, TElDataStorageObjectList objects)
	{
		TSBDataStorageOperation operation = TSBDataStorageOperation.dsoList;

		dsStartOperation(operation);
		// Only list parameters are accepted. Their start name and id carry the resume position
		// into internalList and back out of it.
		if (!(objParams instanceof TElBackBlazeObjectListParams))
			throw new EElBackBlazeDataStorageError(129030, "Bad parameters");
		TElBackBlazeObjectListParams requestParams = (TElBackBlazeObjectListParams)objParams;
		String bucketId = SBStrUtils.EmptyString;
		String prefix = SBStrUtils.EmptyString;
		String delimiter = SBStrUtils.EmptyString;
		int maxFileCount = 0;
		String startFileName = SBStrUtils.EmptyString;
		String startFileId = SBStrUtils.EmptyString;
		boolean listAll = false;
		bucketId = requestParams.getBucketId();
		prefix = requestParams.getPrefix();
		delimiter = requestParams.getDelimiter();
		maxFileCount = requestParams.getMaxFileCount();
		startFileName = requestParams.FStartFileName;
		startFileId = requestParams.FStartFileId;
		listAll = requestParams.FListAll;
		// internalList returns the next start name and id through one-element arrays. Writing them
		// back into requestParams lets listNext read where the following page begins.
		String[] startFileNameRef = new String[]{startFileName};
		String[] startFileIdRef = new String[]{startFileId};
		internalList(bucketId, prefix, delimiter, maxFileCount, listAll, objects, startFileNameRef, startFileIdRef);
		startFileName = startFileNameRef[0];
		startFileId = startFileIdRef[0];
		requestParams.FStartFileName = startFileName;
		requestParams.FStartFileId = startFileId;
		dsFinishOperation(operation);
	}

	@Override
	public TElCustomDataStorageObject dsRawCopyObject(TElCustomDataStorageObject srcObj, DestructibleObject params, byte[] secMetadata, boolean rawCopyMode, TSBDataStorageProgressFunc progressFunc)
	{
		progressFunc.fpcDeepCopy(new TSBDataStorageProgressFunc());
		// Raw copies are not offered; every call ends with the unsupported-operation error.
		throw new EElBackBlazeDataStorageError(129026, "Unsupported operation");
	}

	@Override
	public void dsRawWriteBlock(TElStream stream, long offset, long size, byte[] metadata, boolean rawMode, long[] position, TElCustomDataStorageObject storageObject, DestructibleObject requestObject, TSBDataStorageProgressFunc progressFunc)
	{
		// Block writes are not offered. Objects can only be written whole, through
		// dsRawWriteObject.
		progressFunc.fpcDeepCopy(new TSBDataStorageProgressFunc());
		throw new EElBackBlazeDataStorageError(129026, "Unsupported operation");
	}

	@Override
	public void dsReleaseObject(TElCustomDataStorageObject[] dataStorageObject, DestructibleObject dataStorageObjectParam)
	{
		// Only B2 storage objects are released. The slot is nulled, so the caller's array no
		// longer refers to the freed object.
		if (!(dataStorageObject[0] instanceof TElBackBlazeDataStorageObject))
			throw new EElBackBlazeDataStorageError(129030, "Bad parameters");
		Object[] temp_obj = new Object[]{dataStorageObject[0]};
		SBUtils.freeAndNil(temp_obj);
		dataStorageObject[0] = (TElCustomDataStorageObject)temp_obj[0];
	}

	@Override
	public void dsSetSecMetadata(byte[] secMetadata, TElCustomDataStorageObject obj, DestructibleObject objParams)
	{
		// Metadata of an existing file cannot be changed here. Secured metadata can only be
		// attached while uploading, through the secMetadata argument of dsRawWriteObject.
		throw new EElBackBlazeDataStorageError(129026, "Unsupported operation");
	}

	/* Callback */ public final void handleProxyAfterRead(DestructibleObject sender, long numBytes)
	{
		// Fires in upload mode, where the HTTP client reads the body from the stream. Each read is
		// reported as dsoWrite with the count as it stood before this read, and only then is
		// numBytes added.
		reportProgress(FProxyCurrProgressFunc, TSBDataStorageOperation.dsoWrite, FProxyTotal, FProxyProcessed);
		FProxyProcessed += numBytes;
	}

	/* Callback */ public final void handleProxyAfterWrite(DestructibleObject sender, long numBytes)
	{
		// -1 marks an unknown total, as in a whole-object read. The first write takes the response
		// Content-Length and reports 0 if nothing was counted yet; for example, a 2048-byte body
		// arriving in two 1024-byte writes reports 0, 1024 and 2048 of 2048.
		if (FProxyTotal == -1)
		{
			FProxyTotal = FHttpClient.getContentLength();
			if (FProxyProcessed == 0)
				reportProgress(FProxyCurrProgressFunc, TSBDataStorageOperation.dsoRead, FProxyTotal, 0);
		}
		FProxyProcessed += numBytes;
		reportProgress(FProxyCurrProgressFunc, TSBDataStorageOperation.dsoRead, FProxyTotal, FProxyProcessed);
	}

	/**
	 * Checks whether an application key exists by id.
	 */
	public final boolean keyExists(String keyId)
	{
		boolean result = false;
		TElBackBlazeDataStorageKeyList keys = new TElBackBlazeDataStorageKeyList(this);
		try
		{
			result = false;
			// Makes one listKeys call with the server's default page size and compares the ids one
			// by one until it finds a match.
			listKeys(keys);
			int I = 0;
			int stop = 0;
			stop = keys.getCount() - 1;
			if (stop >= 0)
			{
				for (I = 0; I <= stop; I++)
				{
					if (SBStrUtils.stringEquals(keys.getKey(I).getApplicationKeyId(), keyId))
					{
						result = true;
						break;
					}
				}
			}
		}
		finally
		{
			Object[] temp_obj = new Object[]{keys};
			SBUtils.freeAndNil(temp_obj);
			keys = (TElBackBlazeDataStorageKeyList)temp_obj[0];
		}
		return result;
	}

	/**
	 * Returns a list of objects stored in the specified bucket.
	 * @param bucketId The bucket whose contents should be listed.
	 * @param objects The container to be filled with the resulting list.
	 */
	public final void list(String bucketId, TElDataStorageObjectList objects)
	{
		// Lists current file names, not all versions.
		list(bucketId, objects, false);
	}

	/**
	 * Returns a list of bucket names.
	 * @param buckets The container to be filled with the resulting list of bucket names.
	 */
	public final void listBuckets(TElStringList buckets)
	{
		// Lists the names of all buckets of every type; the empty set and strings add no filters.
		listBuckets(buckets, TElSet.assign(new AlgorithmBitSet()), SBStrUtils.EmptyString, SBStrUtils.EmptyString);
	}

	/**
	 * Returns a helper object that can be passed to <b>ListNext</b> calls for manual chunked object listing.
	 */
	public final TElBackBlazeDataStorageListState listInit(String bucketId)
	{
		TElBackBlazeDataStorageListState result = null;
		result = listInit(bucketId, SBStrUtils.EmptyString, SBStrUtils.EmptyString, false);
		return result;
	}

	/**
	 * Returns a list of application keys associated with this account.
	 * @param keys The container to be filled with the resulting list.
	 */
	public final void listKeys(TElBackBlazeDataStorageKeyList keys)
	{
		// -1 leaves the page size to the server.
		listKeys(keys, -1);
	}

	/**
	 * Lists the next portion of keys.
	 * @param state The state to resume listing. This value is modified on the fly.
	 * @param keys The container to be filled with the resulting list of keys.
	 */
	public final void listKeysNext(TElBackBlazeDataStorageKeyListState state, TElBackBlazeDataStorageKeyList keys)
	{
		listKeysNext(state, keys, -1);
	}

	/**
	 * Lists the next portion of objects.
	 * @param state The state to resume listing. This value is modified on the fly.
	 * @param objects The container to be filled with the resulting list of objects.
	 */
	public final void listNext(TElBackBlazeDataStorageListState state, TElDataStorageObjectList objects)
	{
		listNext(state, objects, -1);
	}

	/**
	 * Checks whether the specified object exists.
	 */
	public final boolean objectExists(String bucketId, String fileName)
	{
		boolean result = false;
		// An empty file id makes the full overload check by name only.
		result = objectExists(bucketId, fileName, SBStrUtils.EmptyString);
		return result;
	}

	/**
	 * Reads a block of the specified object into the output stream.
	 */
	public final void readBlock(String bucketName, String fileName, TElStream outStream, long offset, long length, TSBLong readSize, String contentDisposition, TSBString objectId)
	{
		// Supplies a throwaway holder for the content type, which this overload does not return.
		readBlock(bucketName, fileName, outStream, offset, length, readSize, contentDisposition, new TSBString(), objectId);
	}

	/**
	 * Reads an object into the output stream.
	 */
	public final void readObject(String bucketName, String fileName, TElStream outStream, String contentDisposition, TSBString objectId) throws ClassNotFoundException
	{
		readObject(bucketName, fileName, outStream, contentDisposition, new TSBString(), objectId);
	}

	public final void reportProgress(TSBDataStorageProgressFunc progressFunc, TSBDataStorageOperation operation, long total, long current)
	{
		TSBBoolean abort = new TSBBoolean();
		TSBDataStorageProgressFunc progressFuncCopy = ProgressFuncCopier.copyProgressFunc(progressFunc);
		// Nothing happens unless a callback is assigned. The abort flag is cleared before each
		// call; if the callback sets it, the error thrown here aborts the transfer from inside the
		// stream callback, and in a chunked upload it reaches the catch that cancels the large
		// file.
		if (progressFuncCopy.method.method != null)
		{
			TSBBoolean.assign(false).fpcDeepCopy(abort);
			progressFuncCopy.invoke(operation, total, current, null, abort);
			if (TSBBoolean.assign(abort))
			{
				throw new EElBackBlazeDataStorageError(129042, "Synchronous operation has been cancelled");
			}
		}
	}

	/**
	 * Replaces the type of an existing bucket.
	 */
	public final TElBackBlazeDataStorageBucket updateBucket(String bucketId, int bucketType)
	{
		TElBackBlazeDataStorageBucket result = null;
		// -1 omits ifRevisionIs, so the update does not depend on the bucket's current revision.
		result = updateBucket(bucketId, bucketType, null, null, null, -1);
		return result;
	}

	/**
	 * Writes a new object.
	 */
	public final void writeObject(String bucketId, String fileName, TElStream inStream, String contentType, String contentDisposition, TElBackBlazeInfo info, java.util.Date lastModified, TElCustomDataStorageSecurityHandler handler) throws ClassNotFoundException
	{
		// The checksum is verified, because notVerifyChecksum is passed as false.
		writeObject(bucketId, fileName, inStream, contentType, contentDisposition, info, lastModified, false, handler);
	}

	/**
	 * Checks whether a bucket exists by its ID, name and type.
	 */
	public final boolean bucketExists(TElBackBlazeDataStorageBucket bucket)
	{
		boolean result = false;
		TElBackBlazeDataStorageBucketList buckets = new TElBackBlazeDataStorageBucketList(this);
		try
		{
			// The type is masked to its low byte and becomes the only member of the filter set.
			// The request then asks for buckets matching the name, the id and that one type
			// together.
			int bucketType = bucket.getBucketType() & 0xFF;
			AlgorithmBitSet bucketTypes = new AlgorithmBitSet(bucketType);
			bucketTypes.set(bucketType);
			listBuckets(buckets, TElSet.assign(bucketTypes), bucket.getBucketName(), bucket.getBucketId());
			result = buckets.getCount() > 0;
		}
		finally
		{
			Object[] temp_obj = new Object[]{buckets};
			SBUtils.freeAndNil(temp_obj);
			buckets = (TElBackBlazeDataStorageBucketList)temp_obj[0];
		}
		return result;
	}

	/**
	 * Creates a new bucket.
	 * @param bucketName The name of the bucket. It must be 6 to 50 characters long and may contain
	 * letters, digits and "-".
	 * @param bucketType The bucket type.
	 */
	public final TElBackBlazeDataStorageBucket createBucket(String bucketName, int bucketType, TElBackBlazeInfo bucketInfo, TElBackBlazeCorsRules corsRules, TElBackBlazeLifecycleRules lifecycleRules)
	{
		TElBackBlazeDataStorageBucket result = null;
		// The name is checked locally first, so an invalid name fails without any network traffic.
		validateBucketName(bucketName);
		TElJsonObject request = new TElJsonObject();
		try
		{
			request.setStringValue("accountId", FAccountID);
			request.setStringValue("bucketName", bucketName);
			// Bucket info, CORS rules and lifecycle rules are sent only when they are given.
			request.setStringValue("bucketType", SBBackBlazeDataStorage.bucketTypeToStr(bucketType));
			if (bucketInfo != null)
				request.setObject("bucketInfo", bucketInfo.saveToJSON());
			if (corsRules != null)
				request.setArray("corsRules", corsRules.saveToJSON());
			if (lifecycleRules != null)
				request.setArray("lifecycleRules", lifecycleRules.saveToJSON());
			String[] url = new String[]{""};
			ArrayHelper.concat(FApiURL, "/b2api/v1/b2_create_bucket", url);
			TElJsonEntity response = performPost(url[0], request, "application/json", 200, false);
			try
			{
				if (!(response instanceof TElJsonObject))
					throw new EElBackBlazeDataStorageError(129060, "Invalid JSON response");
				// The returned bucket is built from the server's reply, so it carries the id the
				// server assigned.
				result = new TElBackBlazeDataStorageBucket(this);
				result.loadFromJSON((TElJsonObject)response);
			}
			finally
			{
				Object[] temp_obj = new Object[]{response};
				SBUtils.freeAndNil(temp_obj);
				response = (TElJsonEntity)temp_obj[0];
			}
		}
		finally
		{
			Object[] temp_obj2 = new Object[]{request};
			SBUtils.freeAndNil(temp_obj2);
			request = (TElJsonObject)temp_obj2[0];
		}
		return result;
	}

	public final TElBackBlazeDataStorageObject createObject(String bucketId, String fileName, String contentType, String contentDisposition, TElBackBlazeInfo info, java.util.Date lastModified) throws ClassNotFoundException
	{
		TElBackBlazeDataStorageObject result = null;
		result = createObject(bucketId, fileName, contentType, contentDisposition, info, lastModified, null);
		return result;
	}

	public final TElStream createProxyStream(TElStream stream, long total, boolean uploadMode, TSBDataStorageProgressFunc progressFunc)
	{
		TElStream result = null;
		// The callback copy is stored in FProxyCurrProgressFunc, which the proxy handlers read.
		// Resetting the counters here makes each transfer start from 0.
		VirtualClassMethodInvoker progressFuncCopy = ProgressFuncCopier.copyProgressFunc(progressFunc);
		TElProxyStream proxyStream = new TElProxyStream(stream);
		// Download mode hooks writes, because the HTTP client writes the received body into the
		// stream. Upload mode hooks reads, because the client reads the body from the stream.
		if (!uploadMode)
			proxyStream.setOnAfterWrite(new TSBProxyStreamReadWriteEvent(this, "handleProxyAfterWrite", new Class[]{DestructibleObject.class, Long.TYPE}));
		else
			proxyStream.setOnAfterRead(new TSBProxyStreamReadWriteEvent(this, "handleProxyAfterRead", new Class[]{DestructibleObject.class, Long.TYPE}));
		FProxyProcessed = 0;
		FProxyTotal = total;
		progressFuncCopy.fpcDeepCopy(FProxyCurrProgressFunc);
		result = proxyStream;
		return result;
	}

	public final void deleteBucket(TElBackBlazeDataStorageBucket bucket)
	{
		// Deletes on the server first. The bucket object is freed only if that call returns
		// without an error.
		deleteBucket(bucket.getBucketId());
		releaseBucket(bucket);
	}

	public final void deleteKey(TElBackBlazeDataStorageKey key)
	{
		// Same order as deleteBucket: the server delete comes first, then the key object is
		// released.
		deleteKey(key.getApplicationKeyId());
		releaseKey(key);
	}

	public final void deleteObject(TElBackBlazeDataStorageObject obj)
	{
		// Deletes the exact version given by the object's file id, then releases the object.
		deleteObject(obj.getFileName(), obj.getFileId());
		releaseObject(obj);
	}

	@Override
	public void dsRawReadBlock(long offset, long length, TElStream stream, long[] readSize, TElCustomDataStorageObject obj, DestructibleObject objParams, TSBDataStorageProgressFunc progressFunc)
	{
		TSBDataStorageProgressFunc progressFuncCopy = ProgressFuncCopier.copyProgressFunc(progressFunc);
		TElBackBlazeObjectReadParams requestParams = (TElBackBlazeObjectReadParams)objParams;
		String bucketName;
		String fileName;
		String fileId;
		String contentDisposition;
		// Without read params, the storage object must supply the file id. Name, bucket and
		// disposition are then empty, so the download is always by id.
		if (requestParams == null)
		{
			if (!(obj instanceof TElBackBlazeDataStorageObject))
				throw new EElBackBlazeDataStorageError(129030, "Bad parameters");
			fileId = ((TElBackBlazeDataStorageObject)obj).getFileId();
			bucketName = SBStrUtils.EmptyString;
			fileName = bucketName;
			contentDisposition = fileName;
		}
		else
		{
			fileId = requestParams.getFileId();
			bucketName = requestParams.getBucketName();
			fileName = requestParams.getFileName();
			contentDisposition = requestParams.getContentDisposition();
		}
		TSBDataStorageOperation operation = TSBDataStorageOperation.dsoRead;
		dsStartOperation(operation);
		// length becomes the progress total. -1 from dsRawReadObject lets handleProxyAfterWrite
		// take the total from the response instead.
		TElStream proxyStream = createProxyStream(stream, length, false, progressFuncCopy);
		try
		{
			TElBackBlazeDataStorageObject info;
			// An empty file id switches to download by bucket name and file name, and both of
			// these must be present.
			if (SBStrUtils.stringIsEmpty(fileId))
			{
				if (SBStrUtils.stringIsEmpty(bucketName) || SBStrUtils.stringIsEmpty(fileName))
					throw new EElBackBlazeDataStorageError(129030, "Bad parameters");
				info = filesDownloadByName(bucketName, fileName, contentDisposition, offset, length, proxyStream, (TElBackBlazeDataStorageObject)obj);
			}
			else
				info = filesDownloadById(fileId, contentDisposition, offset, length, proxyStream, (TElBackBlazeDataStorageObject)obj);
			// The read params return the content type and file id taken from the download's
			// response headers.
			if (requestParams != null)
			{
				requestParams.setObjContentType(info.getContentType());
				requestParams.setNewFileId(info.getFileId());
			}
			// With no storage object, the info object was created only to carry those values and
			// is freed here. Otherwise it is obj itself, updated in place.
			if (obj == null)
			{
				Object[] temp_obj = new Object[]{info};
				SBUtils.freeAndNil(temp_obj);
				info = (TElBackBlazeDataStorageObject)temp_obj[0];
			}
		}
		finally
		{
			// This check keeps the caller's stream from being freed when it is the same object as
			// the proxy.
			if (stream != proxyStream)
			{
				Object[] temp_obj2 = new Object[]{proxyStream};
				SBUtils.freeAndNil(temp_obj2);
				proxyStream = (TElStream)temp_obj2[0];
			}
		}
		// An empty body fires no write callbacks, so a single report of 0 of 0 is made here
		// instead.
		if (FHttpClient.getContentLength() == 0)
			reportProgress(progressFuncCopy, operation, 0, 0);
		// readSize is the size of the whole destination stream after the read, which includes any
		// data the stream held before.
		readSize[0] = SBStreams.streamSize(stream);
		dsFinishOperation(operation);
	}

	@Override
	public void dsRawReadObject(TElStream stream, TElCustomDataStorageObject obj, DestructibleObject objParams, TSBDataStorageProgressFunc progressFunc)
	{
		TSBDataStorageProgressFunc progressFuncCopy = ProgressFuncCopier.copyProgressFunc(progressFunc);
		// Offset and length of -1 send no Range header, so the whole object is read.
		dsRawReadBlock(-1, -1, stream, new long[]{0}, obj, objParams, progressFuncCopy);
	}

	@Override
	public void dsRawWriteObject(TElStream stream, long size, byte[] secMetadata, TElCustomDataStorageObject obj, DestructibleObject objParams, TSBDataStorageProgressFunc progressFunc)
	{
		TSBDataStorageProgressFunc progressFuncCopy = ProgressFuncCopier.copyProgressFunc(progressFunc);
		byte[] buf = new byte[0];
		// Separate secured metadata cannot be attached in embedded mode. A null or empty array is
		// still accepted.
		if (FEmbeddedMetadataMode && secMetadata != null && secMetadata.length > 0)
			throw new EElBackBlazeDataStorageError(129027, "Attempt to access metadata files in embedded metadata mode");
		TElBackBlazeObjectWriteParams requestParams = (TElBackBlazeObjectWriteParams)objParams;
		boolean notVerifyChecksum;
		String bucketId;
		String fileName;
		String contentType;
		String contentDisposition;
		TElBackBlazeInfo info;
		Date lastModified;
		// Without write params, the storage object supplies the bucket, name, content type and
		// info. The time is the current UTC time and the checksum is always computed.
		if (requestParams == null)
		{
			if (!(obj instanceof TElBackBlazeDataStorageObject))
				throw new EElBackBlazeDataStorageError(129030, "Bad parameters");
			TElBackBlazeDataStorageObject storageObject = (TElBackBlazeDataStorageObject)obj;
			bucketId = storageObject.getBucketId();
			fileName = storageObject.FFileName;
			contentType = storageObject.getContentType();
			contentDisposition = SBStrUtils.EmptyString;
			info = storageObject.getFileInfo();
			lastModified = SBDateUtils.utcNow();
			notVerifyChecksum = false;
		}
		else
		{
			bucketId = requestParams.getBucketId();
			fileName = requestParams.getObjName();
			contentType = requestParams.getContentType();
			contentDisposition = requestParams.getContentDisposition();
			info = requestParams.getFileInfo();
			lastModified = requestParams.getLastModified();
			notVerifyChecksum = requestParams.getNotVerifyCheckSum();
		}
		// An empty content type is replaced by application/octet-stream before any header or
		// request is built.
		if (contentType == null || contentType.length() == 0)
			contentType = "application/octet-stream";
		// tryGetStreamSize gives -1 when the size is unknown. For chunkSize, a 1 MiB setting with
		// a 5 MiB server minimum gives 5 MiB.
		long streamSize = SBDataStorageUtils.tryGetStreamSize(stream);
		long chunkSize = SBUtils.max(FChunkedUploadChunkSize, FAbsoluteMinimumPartSize);
		// large streams and streams of unknown size are uploaded in parts
		boolean chunked;
		// Example with a 100 MiB threshold and 5 MiB chunks: a 3 MiB stream goes in one post, and
		// so does one of 5 MiB plus 64 KiB. A 200 MiB stream is chunked, and a size of -1 is
		// chunked whatever the threshold.
		if ((getChunkedUploadThreshold() > streamSize || chunkSize + 65536 >= streamSize) && streamSize != -1)
			chunked = false;
		else
			chunked = true;
		// size only shrinks a known size, and only after the choice above. It changes the checksum
		// length and progress total but never the upload path; with a stream size of -1 the
		// comparison is false and nothing changes.
		if (size > 0 && size < streamSize)
			streamSize = size;
		dsStartOperation(TSBDataStorageOperation.dsoWrite);
		String checksum;
		// The whole-stream checksum is taken before uploading. calculatingChecksum restores the
		// stream position, so the upload reads the same bytes afterwards.
		if (!notVerifyChecksum)
			checksum = calculatingChecksum(stream, streamSize);
		else
			checksum = "do_not_verify";
		if (chunked)
		{
			String[] uploadUrl = new String[]{""};
			String[] uploadAuthToken = new String[]{""};
			// Starts the large file and receives one upload URL and token, which all parts use.
			String largeFileId = filesUploadStartLarge(bucketId, fileName, contentType, contentDisposition, info, lastModified, checksum, secMetadata, uploadUrl, uploadAuthToken);
			buf = (byte[])ArrayHelper.resizeArray(buf, new byte[65536], false, true);
			TElStringList partHashes = new TElStringList();
			TElMemoryStream chunk = new TElMemoryStream();
			try
			{
				// The counters are reset once for the whole upload, and the per-part proxies leave
				// them alone. Progress therefore runs from 0 to streamSize across all parts.
				FProxyProcessed = 0;
				FProxyTotal = streamSize;
				progressFuncCopy.fpcDeepCopy(FProxyCurrProgressFunc);
				boolean eof = false;
				while (!eof)
				{
					chunk.setLength(0);
					// Fills the chunk in reads of at most 64 KiB until chunkSize is reached; a 5
					// MiB chunk takes 80 full reads. A read returning 0 or less marks the end of
					// input and leaves a shorter final chunk.
					while (SBStreams.streamSize(chunk) < chunkSize)
					{
						int read = stream.read(buf, 0, (int)SBUtils.min(65536L, chunkSize - SBStreams.streamSize(chunk)));
						if (read <= 0)
						{
							eof = true;
							break;
						}
						chunk.write(buf, 0, read);
					}
					// An empty chunk, as when the stream length is an exact multiple of chunkSize,
					// is not sent.
					if (SBStreams.streamSize(chunk) > 0)
					{
						chunk.setPosition(0);
						// Each part's checksum is computed from the chunk at position 0.
						// calculatingChecksum restores that position, so the upload then reads the
						// whole chunk.
						String partChecksum = !notVerifyChecksum ? calculatingChecksum(chunk, 0) : "do_not_verify";
						TElStream proxyStream = createProxyStream(chunk);
						try
						{
							// Part numbers start at 1 and follow the count of hashes collected,
							// which keeps the hashes in part order for the finish call. Any
							// "unverified:" prefix in a returned hash is removed.
							partHashes.add(SBStrUtils.stringReplace(filesUploadPart(partHashes.getCount() + 1, uploadUrl[0], uploadAuthToken[0], partChecksum, proxyStream), "unverified:", SBStrUtils.EmptyString));
						}
						finally
						{
							Object[] temp_obj = new Object[]{proxyStream};
							SBUtils.freeAndNil(temp_obj);
							proxyStream = (TElStream)temp_obj[0];
						}
					}
				}
			}
			catch (Throwable e)
			{
				// Any failure while sending parts, including a cancellation raised by
				// reportProgress, cancels the large file before the error is rethrown.
				filesUploadCancelLarge(largeFileId);
				Object[] temp_obj2 = new Object[]{partHashes};
				SBUtils.freeAndNil(temp_obj2);
				partHashes = (TElStringList)temp_obj2[0];
				Object[] temp_obj3 = new Object[]{chunk};
				SBUtils.freeAndNil(temp_obj3);
				chunk = (TElMemoryStream)temp_obj3[0];
				throw e;
			}
			TElBackBlazeDataStorageObject uploaded = null;
			try
			{
				// The finish call sends all part hashes. The new id goes into the write params
				// only when no storage object was passed, because otherwise obj itself is updated.
				uploaded = filesUploadFinishLarge(largeFileId, partHashes, (TElBackBlazeDataStorageObject)obj);
				if (obj == null)
				{
					if (requestParams != null)
						requestParams.FNewFileId = uploaded.getFileId();
					Object[] temp_obj4 = new Object[]{uploaded};
					SBUtils.freeAndNil(temp_obj4);
					uploaded = (TElBackBlazeDataStorageObject)temp_obj4[0];
				}
			}
			catch (Throwable e)
			{
				// A failure in the finish step also cancels the large file, and a temporary result
				// object is freed.
				filesUploadCancelLarge(largeFileId);
				if (obj == null)
				{
					Object[] temp_obj5 = new Object[]{uploaded};
					SBUtils.freeAndNil(temp_obj5);
					uploaded = (TElBackBlazeDataStorageObject)temp_obj5[0];
				}
				throw e;
			}
			// On the normal path the working buffers are freed and the operation is finished. The
			// return keeps the single-post path below from running.
			Object[] temp_obj6 = new Object[]{partHashes};
			SBUtils.freeAndNil(temp_obj6);
			partHashes = (TElStringList)temp_obj6[0];
			Object[] temp_obj7 = new Object[]{chunk};
			SBUtils.freeAndNil(temp_obj7);
			chunk = (TElMemoryStream)temp_obj7[0];
			dsFinishOperation(TSBDataStorageOperation.dsoWrite);
			return;
		}
		// A single upload streams through a proxy in upload mode, so progress is reported from the
		// HTTP client's reads.
		TElStream proxyStream = createProxyStream(stream, streamSize, true, progressFuncCopy);
		try
		{
			TElBackBlazeDataStorageObject uploaded = filesUpload(bucketId, fileName, contentType, contentDisposition, info, lastModified, checksum, secMetadata, proxyStream, (TElBackBlazeDataStorageObject)obj);
			if (obj == null)
			{
				if (requestParams != null)
					requestParams.FNewFileId = uploaded.getFileId();
				Object[] temp_obj = new Object[]{uploaded};
				SBUtils.freeAndNil(temp_obj);
				uploaded = (TElBackBlazeDataStorageObject)temp_obj[0];
			}
		}
		finally
		{
			Object[] temp_obj2 = new Object[]{proxyStream};
			SBUtils.freeAndNil(temp_obj2);
			proxyStream = (TElStream)temp_obj2[0];
		}
		dsFinishOperation(TSBDataStorageOperation.dsoWrite);
	}

	public final boolean keyExists(TElBackBlazeDataStorageKey key)
	{
		return keyExists(key.getApplicationKeyId());
	}

	public final void list(String bucketId, TElDataStorageObjectList objects, String prefix, String delimiter, int maxFileCount)
	{
		list(bucketId, objects, prefix, delimiter, maxFileCount, false);
	}

	public final void listBuckets(TElStringList buckets, TElSet bucketTypes)
	{
		listBuckets(buckets, TElSetCopier.copySet(bucketTypes), SBStrUtils.EmptyString, SBStrUtils.EmptyString);
	}

	public final TElBackBlazeDataStorageListState listInit(String bucketId, String prefix, String delimiter)
	{
		return listInit(bucketId, prefix, delimiter, false);
	}

	/**
	 * Returns a list of application keys associated with this account.
	 * @param keys The container to be filled with the resulting list.
	 * @param maxKeyCount The number of keys to request in one call; values below 1 leave it to the server.
	 */
	public final void listKeys(TElBackBlazeDataStorageKeyList keys, int maxKeyCount)
	{
		TElJsonObject request = new TElJsonObject();
		try
		{
			request.setStringValue("accountId", FAccountID);
			// A maxKeyCount below 1 is left out of the request.
			if (maxKeyCount > 0)
				request.setIntegerValue("maxKeyCount", maxKeyCount);
			String[] url = new String[]{""};
			ArrayHelper.concat(FApiURL, "/b2api/v1/b2_list_keys", url);
			TElJsonEntity response = performPost(url[0], request, "application/json", 200, false);
			if (!(response instanceof TElJsonObject))
				throw new EElBackBlazeDataStorageError(129060, "Invalid JSON response");
			// A reply without a keys array is rejected even when it is valid JSON.
			TElJsonArray keysArray = ((TElJsonObject)response).getArrayIfExists("keys");
			if (keysArray == null)
				throw new EElBackBlazeDataStorageError(129060, "Invalid JSON response");
			try
			{
				// A null container is allowed: the request is still made and the reply is
				// discarded.
				if (keys != null)
					keys.loadFromJSON(keysArray, true);
			}
			finally
			{
				Object[] temp_obj = new Object[]{keysArray};
				SBUtils.freeAndNil(temp_obj);
				keysArray = (TElJsonArray)temp_obj[0];
			}
		}
		finally
		{
			Object[] temp_obj3 = new Object[]{request};
			SBUtils.freeAndNil(temp_obj3);
			request = (TElJsonObject)temp_obj3[0];
		}
	}

	/**
	 * Lists the next portion of keys.
	 * @param state The state to resume listing. This value is modified on the fly.
	 * @param keys The container to be filled with the resulting list of keys.
	 * @param maxKeyCount The number of keys to request in one call; values below 1 leave it to the server.
	 */
	public final void listKeysNext(TElBackBlazeDataStorageKeyListState state, TElBackBlazeDataStorageKeyList keys, int maxKeyCount)
	{
		TElJsonObject request = new TElJsonObject();
		try
		{
			request.setStringValue("accountId", FAccountID);
			if (maxKeyCount > 0)
				request.setIntegerValue("maxKeyCount", maxKeyCount);
			// The state's next key id becomes startApplicationKeyId. It is empty on the first
			// call, so the listing starts at the beginning.
			if (!SBStrUtils.stringIsEmpty(state.FNextApplicationKeyId))
				request.setStringValue("startApplicationKeyId", state.FNextApplicationKeyId);
			String[] url = new String[]{""};
			ArrayHelper.concat(FApiURL, "/b2api/v1/b2_list_keys", url);
			TElJsonEntity response = performPost(url[0], request, "application/json", 200, false);
			if (!(response instanceof TElJsonObject))
				throw new EElBackBlazeDataStorageError(129060, "Invalid JSON response");
			TElJsonArray keysArray = ((TElJsonObject)response).getArrayIfExists("keys");
			if (keysArray == null)
				throw new EElBackBlazeDataStorageError(129060, "Invalid JSON response");
			try
			{
				if (keys != null)
					keys.loadFromJSON(keysArray, !state.FExecuted);
				state.FNextApplicationKeyId = ((TElJsonObject)response).getStringValue("nextApplicationKeyId", SBStrUtils.EmptyString);
				state.FExecuted = true;
			}
			finally
			{
				Object[] temp_obj4 = new Object[]{keysArray};
				SBUtils.freeAndNil(temp_obj4);
				keysArray = (TElJsonArray)temp_obj4[0];
			}
		}
		finally
		{
			Object[] temp_obj2 = new Object[]{request};
			SBUtils.freeAndNil(temp_obj2);
			request = (TElJsonObject)temp_obj2[0];
		}
	}

	/**
	 * Lists the next portion of objects.
	 * @param state The state to resume listing. This value is modified on the fly.
	 * @param objects The container to be filled with the resulting list of objects.
	 * @param maxCount The maximum number of objects to return.
	 */
	public final void listNext(TElBackBlazeDataStorageListState state, TElDataStorageObjectList objects, int maxCount)
	{
		// A finished listing cannot be resumed; a new state from listInit is needed.
		if (state.completed())
			throw new EElBackBlazeDataStorageError(129031, "Listing has been completed by previous calls");
		// The state's resume position and versions flag go into a temporary params object. dsList
		// writes the next position back into it, and the state then takes it over.
		TElBackBlazeObjectListParams objParams = new TElBackBlazeObjectListParams(state.FBucketId, state.FPrefix, state.FDelimiter, maxCount, state.FNextFileName, state.FNextFileId);
		objParams.FListAll = state.FIncludeVersions;
		try
		{
			dsList(objParams, objects);
			state.FNextFileName = objParams.FStartFileName;
			state.FNextFileId = objParams.FStartFileId;
			state.FExecuted = true;
		}
		finally
		{
			Object[] temp_obj = new Object[]{objParams};
			SBUtils.freeAndNil(temp_obj);
			objParams = (TElBackBlazeObjectListParams)temp_obj[0];
		}
	}

	/**
	 * Checks whether a particular version of the specified object exists.
	 * @param bucketId The id of the bucket that contains the object.
	 * @param fileName Object name.
	 * @param fileId The specific version of the object to check for.
	 */
	public final boolean objectExists(String bucketId, String fileName, String fileId)
	{
		boolean result = false;
		// The versions listing is used so that a file id can serve as a start position together
		// with the name.
		TElBackBlazeDataStorageListState state = new TElBackBlazeDataStorageListState(bucketId, SBStrUtils.EmptyString, SBStrUtils.EmptyString, true);
		TElDataStorageObjectList objects = new TElDataStorageObjectList();
		try
		{
			state.FNextFileName = fileName;
			state.FNextFileId = fileId;
			// Asks for one entry from the position (fileName, fileId). It counts only if it
			// matches a given id and, when a name is given, the name; if the first entry returned
			// is "b.txt" while checking "a.txt", the result is false.
			listNext(state, objects, 1);
			if (objects.getCount() > 0)
			{
				if (SBStrUtils.stringIsEmpty(fileId) || SBStrUtils.stringEquals(((TElBackBlazeDataStorageObject)objects.getObject(0)).getFileId(), fileId))
				{
					if (SBStrUtils.stringIsEmpty(fileName) || SBStrUtils.stringEquals(((TElBackBlazeDataStorageObject)objects.getObject(0)).getFileName(), fileName, true))
					{
						result = true;
					}
				}
			}
		}
		finally
		{
			Object[] temp_obj = new Object[]{objects};
			SBUtils.freeAndNil(temp_obj);
			objects = (TElDataStorageObjectList)temp_obj[0];
			Object[] temp_obj2 = new Object[]{state};
			SBUtils.freeAndNil(temp_obj2);
			state = (TElBackBlazeDataStorageListState)temp_obj2[0];
		}
		return result;
	}

	/**
	 * Reads a block of the specified object into the output stream.
	 * @param bucketName The name of the bucket to read the object from.
	 * @param fileName Name of the object to read.
	 * @param outStream The stream to write the data to.
	 * @param offset Offset within the object to read from.
	 * @param length The number of bytes to read; -1 reads to the end of the object.
	 * @param readSize Returns the size of the output stream after reading.
	 * @param contentDisposition Optional Content-Disposition to request.
	 * @param contentType Returns the MIME type of the object's contents.
	 * @param objectId Returns the id of the read object version.
	 */
	public final void readBlock(String bucketName, String fileName, TElStream outStream, long offset, long length, TSBLong readSize, String contentDisposition, TSBString contentType, TSBString objectId)
	{
		TElBackBlazeObjectReadParams objParams = new TElBackBlazeObjectReadParams(bucketName, fileName, contentDisposition);
		try
		{
			long[] sizeRef = new long[]{readSize.value};
			// No handler is passed in. One created during the read comes back in handlers[0] and
			// is freed, since there is no object to keep it on.
			TElCustomDataStorageSecurityHandler[] handlers = new TElCustomDataStorageSecurityHandler[]{null};
			dsReadBlock(offset, length, outStream, sizeRef, null, objParams, handlers);
			readSize.value = sizeRef[0];
			TElCustomDataStorageSecurityHandler handler = handlers[0];
			if (handler != null)
			{
				Object[] temp_obj2 = new Object[]{handler};
				SBUtils.freeAndNil(temp_obj2);
				handler = (TElCustomDataStorageSecurityHandler)temp_obj2[0];
			}
			// The content type and version id come back through the read params, which
			// dsRawReadBlock fills from the download response.
			TSBString.assign(objParams.getObjContentType()).fpcDeepCopy(contentType);
			TSBString.assign(objParams.getNewFileId()).fpcDeepCopy(objectId);
		}
		finally
		{
			Object[] temp_obj = new Object[]{objParams};
			SBUtils.freeAndNil(temp_obj);
			objParams = (TElBackBlazeObjectReadParams)temp_obj[0];
		}
	}

	/**
	 * Reads an object into the output stream.
	 * @param bucketName The name of the bucket to read the object from.
	 * @param fileName Name of the object to read.
	 * @param outStream The stream to write the object to.
	 * @param contentDisposition Optional Content-Disposition to request.
	 * @param contentType Returns the MIME type of the object's contents.
	 * @param objectId Returns the id of the read object version.
	 */
	public final void readObject(String bucketName, String fileName, TElStream outStream, String contentDisposition, TSBString contentType, TSBString objectId) throws ClassNotFoundException
	{
		TElBackBlazeObjectReadParams objParams = new TElBackBlazeObjectReadParams(bucketName, fileName, contentDisposition);
		try
		{
			TElCustomDataStorageSecurityHandler[] handlers = new TElCustomDataStorageSecurityHandler[]{null};
			// Same flow as readBlock, but without a range.
			dsReadObject(outStream, null, objParams, handlers);
			TElCustomDataStorageSecurityHandler handler = handlers[0];
			if (handler != null)
			{
				Object[] temp_obj2 = new Object[]{handler};
				SBUtils.freeAndNil(temp_obj2);
				handler = (TElCustomDataStorageSecurityHandler)temp_obj2[0];
			}
			TSBString.assign(objParams.getObjContentType()).fpcDeepCopy(contentType);
			TSBString.assign(objParams.getNewFileId()).fpcDeepCopy(objectId);
		}
		finally
		{
			Object[] temp_obj = new Object[]{objParams};
			SBUtils.freeAndNil(temp_obj);
			objParams = (TElBackBlazeObjectReadParams)temp_obj[0];
		}
	}

	/**
	 * Replaces the type of an existing bucket.
	 * @param revision The value to be passed as <b>ifRevisionIs</b>; negative values omit it.
	 */
	public final TElBackBlazeDataStorageBucket updateBucket(String bucketId, int bucketType, int revision)
	{
		TElBackBlazeDataStorageBucket result = null;
		result = updateBucket(bucketId, bucketType, null, null, null, revision);
		return result;
	}

	public final void writeObject(String bucketId, String fileName, TElStream inStream, String contentType, String contentDisposition, TElBackBlazeInfo info, java.util.Date lastModified, TElCustomDataStorageSecurityHandler handler, TSBString objectId) throws ClassNotFoundException
	{
		writeObject(bucketId, fileName, inStream, contentType, contentDisposition, info, lastModified, false, handler, objectId);
	}

	/**
	 * Creates an empty object in the specified bucket.
	 * <remarks>Unless overwriting is enabled, an error is raised if the object already exists.</remarks>
	 */
	public final TElBackBlazeDataStorageObject createObject(String bucketId, String fileName, String contentType, String contentDisposition, TElBackBlazeInfo info, java.util.Date lastModified, TElCustomDataStorageSecurityHandler handler) throws ClassNotFoundException
	{
		TElBackBlazeDataStorageObject result = null;
		TSBString fileId = new TSBString();
		// Unless FOverwrite is set, an existing name fails before anything is written.
		if (!FOverwrite && objectExists(bucketId, fileName))
			throw new EElBackBlazeDataStorageError(129032, "Object already exists");
		TElMemoryStream stream = new TElMemoryStream();
		try
		{
			// An empty memory stream makes a zero-byte upload, which takes the single-post path.
			// The new version id comes back in fileId and is used to fetch the object's info.
			writeObject(bucketId, fileName, stream, contentType, contentDisposition, info, lastModified, handler, fileId);
			result = acquireObject(TSBString.assign(fileId));
		}
		finally
		{
			Object[] temp_obj = new Object[]{stream};
			SBUtils.freeAndNil(temp_obj);
			stream = (TElMemoryStream)temp_obj[0];
		}
		return result;
	}

	/**
	 * Returns a list of objects stored in the specified bucket.
	 * @param bucketId The bucket whose contents should be listed.
	 * @param objects The container to be filled with the resulting list.
	 * @param prefix The name prefix; only objects that match this prefix are returned.
	 * @param delimiter The delimiter to pass to the server.
	 * @param maxFileCount The maximum number of objects to return.
	 */
	public final void list(String bucketId, TElDataStorageObjectList objects, String prefix, String delimiter, int maxFileCount, boolean listAll)
	{
		TElBackBlazeObjectListParams objParams = null;
		objParams = new TElBackBlazeObjectListParams(bucketId, prefix, delimiter, maxFileCount);
		objParams.FListAll = listAll;
		try
		{
			dsList(objParams, objects);
		}
		finally
		{
			Object[] temp_obj = new Object[]{objParams};
			SBUtils.freeAndNil(temp_obj);
			objParams = (TElBackBlazeObjectListParams)temp_obj[0];
		}
	}

	public final TElBackBlazeDataStorageListState listInit(String bucketId, String prefix, String delimiter, boolean listAll)
	{
		TElBackBlazeDataStorageListState result = null;
		// Only creates the state; no request is made until listNext.
		result = new TElBackBlazeDataStorageListState(bucketId, prefix, delimiter, listAll);
		return result;
	}

	/**
	 * Returns the ids of the application keys associated with this account.
	 */
	public final String[] listKeys()
	{
		String[] result = new String[0];
		result = listKeys(-1);
		return result;
	}

	public final String[] listKeysNext(TElBackBlazeDataStorageKeyListState state)
	{
		String[] result = new String[0];
		result = listKeysNext(state, -1);
		return result;
	}

	public final String[] listNext(TElBackBlazeDataStorageListState state)
	{
		String[] result = new String[0];
		result = listNext(state, -1);
		return result;
	}

	public final boolean objectExists(TElBackBlazeDataStorageObject obj)
	{
		return objectExists(obj.getBucketId(), obj.getFileName(), obj.getFileId());
	}

	public final void readBlock(String bucketName, String fileName, TElStream outStream, long offset, long length, TSBLong readSize, TSBString objectId)
	{
		readBlock(bucketName, fileName, outStream, offset, length, readSize, SBStrUtils.EmptyString, objectId);
	}

	public final void readObject(String bucketName, String fileName, TElStream outStream, TSBString objectId) throws ClassNotFoundException
	{
		readObject(bucketName, fileName, outStream, SBStrUtils.EmptyString, objectId);
	}

	public final TElBackBlazeDataStorageBucket updateBucket(String bucketId, int bucketType, TElBackBlazeInfo bucketInfo, TElBackBlazeCorsRules corsRules, TElBackBlazeLifecycleRules lifecycleRules)
	{
		return updateBucket(bucketId, bucketType, bucketInfo, corsRules, lifecycleRules, -1);
	}

	/**
	 * Writes a new object.
	 * @param notVerifyChecksum <b>True</b> to send "do_not_verify" instead of the SHA-1 checksum.
	 */
	public final void writeObject(String bucketId, String fileName, TElStream inStream, String contentType, String contentDisposition, TElBackBlazeInfo info, java.util.Date lastModified, boolean notVerifyChecksum, TElCustomDataStorageSecurityHandler handler) throws ClassNotFoundException
	{
		TSBString objectId = new TSBString();
		// objectId starts empty and receives the new version id, which this overload then drops.
		TSBString.assign("").fpcDeepCopy(objectId);
		writeObject(bucketId, fileName, inStream, contentType, contentDisposition, info, lastModified, notVerifyChecksum, handler, objectId);
	}

	public final TElBackBlazeDataStorageObject createObject(String bucketId, String fileName, TElCustomDataStorageSecurityHandler handler) throws ClassNotFoundException
	{
		TElBackBlazeDataStorageObject result = null;
		result = createObject(bucketId, fileName, SBStrUtils.EmptyString, SBStrUtils.EmptyString, null, SBDateUtils.emptyDateTime(), handler);
		return result;
	}

	public final void list(String bucketId, TElDataStorageObjectList objects, boolean listAll)
	{
		// -1 leaves the page size to the server. A single dsList call makes one request, so only
		// the first page of results is returned.
		TElBackBlazeObjectListParams objParams = new TElBackBlazeObjectListParams(bucketId, SBStrUtils.EmptyString, SBStrUtils.EmptyString, -1);
		objParams.FListAll = listAll;
		try
		{
			dsList(objParams, objects);
		}
		finally
		{
			Object[] temp_obj = new Object[]{objParams};
			SBUtils.freeAndNil(temp_obj);
			objParams = (TElBackBlazeObjectListParams)temp_obj[0];
		}
	}

	public final TElBackBlazeDataStorageListState listInit(String bucketId, boolean listAll)
	{
		return listInit(bucketId, SBStrUtils.EmptyString, SBStrUtils.EmptyString, listAll);
	}

	/**
	 * Returns the ids of the application keys associated with this account.
	 * @param maxKeyCount The number of keys to request in one call; values below 1 leave it to the server.
	 */
	public final String[] listKeys(int maxKeyCount)
	{
		String[] result = new String[0];
		TElBackBlazeDataStorageKeyList keys = new TElBackBlazeDataStorageKeyList(this);
		try
		{
			listKeys(keys, maxKeyCount);
			// Builds an id array of exactly the listed count; an empty list gives an empty array.
			result = new String[keys.getCount()];
			int I = 0;
			int stop = 0;
			stop = keys.getCount() - 1;
			if (stop >= 0)
			{
				for (I = 0; I <= stop; I++)
				{
					result[I] = keys.getKey(I).getApplicationKeyId();
				}
			}
		}
		finally
		{
			Object[] temp_obj = new Object[]{keys};
			SBUtils.freeAndNil(temp_obj);
			keys = (TElBackBlazeDataStorageKeyList)temp_obj[0];
		}
		return result;
	}

	/**
	 * Lists the ids of the next portion of keys.
	 */
	public final String[] listKeysNext(TElBackBlazeDataStorageKeyListState state, int maxKeyCount)
	{
		String[] result = new String[0];
		TElBackBlazeDataStorageKeyList keys = new TElBackBlazeDataStorageKeyList(this);
		try
		{
			listKeysNext(state, keys, maxKeyCount);
			result = new String[keys.getCount()];
			int I = 0;
			int stop = 0;
			// The loop bound comes from the result length, which equals the number of keys listed.
			stop = (result != null ? result.length : 0) - 1;
			if (stop >= 0)
			{
				for (I = 0; I <= stop; I++)
				{
					result[I] = keys.getKey(I).getApplicationKeyId();
				}
			}
		}
		finally
		{
			Object[] temp_obj = new Object[]{keys};
			SBUtils.freeAndNil(temp_obj);
			keys = (TElBackBlazeDataStorageKeyList)temp_obj[0];
		}
		return result;
	}

	/**
	 * Lists the names of the next portion of objects.
	 */
	public final String[] listNext(TElBackBlazeDataStorageListState state, int maxCount)
	{
		String[] result = new String[0];
		TElDataStorageObjectList objects = new TElDataStorageObjectList();
		try
		{
			listNext(state, objects, maxCount);
			result = new String[objects.getCount()];
			int I = 0;
			int stop = 0;
			stop = objects.getCount() - 1;
			if (stop >= 0)
			{
				for (I = 0; I <= stop; I++)
				{
					result[I] = objects.getObject(I).getName();
				}
			}
		}
		finally
		{
			Object[] temp_obj = new Object[]{objects};
			SBUtils.freeAndNil(temp_obj);
			objects = (TElDataStorageObjectList)temp_obj[0];
		}
		return result;
	}

	public final void readBlock(String fileId, TElStream outStream, long offset, long length, TSBLong readSize)
	{
		readBlock(fileId, outStream, offset, length, readSize, SBStrUtils.EmptyString);
	}

	public final void readObject(String fileId, TElStream outStream) throws ClassNotFoundException
	{
		readObject(fileId, outStream, SBStrUtils.EmptyString);
	}

	public final TElBackBlazeDataStorageBucket updateBucket(String bucketId, int bucketType, TElBackBlazeInfo bucketInfo, TElBackBlazeCorsRules corsRules, TElBackBlazeLifecycleRules lifecycleRules, int revision)
	{
		// A bucket object is created holding only the id and is filled from the server's reply. If
		// the update fails, the object is freed before the error is rethrown.
		TElBackBlazeDataStorageBucket result = new TElBackBlazeDataStorageBucket(this);
		result.FBucketId = bucketId;
		try
		{
			updateBucket(result, bucketType, bucketInfo, corsRules, lifecycleRules, revision);
			return result;
		}
		catch (Throwable e)
		{
			Object[] temp_obj = new Object[]{result};
			SBUtils.freeAndNil(temp_obj);
			result = (TElBackBlazeDataStorageBucket)temp_obj[0];
			throw e;
		}
	}

	/**
	 * Writes a new object.
	 * @param bucketId The id of the bucket to write the object to.
	 * @param fileName Name of the object to create.
	 * @param inStream The stream with the object data.
	 * @param contentType The content MIME type; "application/octet-stream" is used if empty.
	 * @param contentDisposition Optional Content-Disposition stored with the file.
	 * @param info User settings.
	 * @param lastModified The last modification time of the object.
	 * @param notVerifyChecksum <b>True</b> to send "do_not_verify" instead of the SHA-1 checksum.
	 * @param handler Used for encrypting and storing the metadata.
	 * @param objectId Returns the id of the written file.
	 */
	public final void writeObject(String bucketId, String fileName, TElStream inStream, String contentType, String contentDisposition, TElBackBlazeInfo info, java.util.Date lastModified, boolean notVerifyChecksum, TElCustomDataStorageSecurityHandler handler, TSBString objectId) throws ClassNotFoundException
	{
		// The name is checked locally before any request. The write params object is freed whether
		// dsWriteObject returns normally or throws.
		validateFileName(fileName);
		TElBackBlazeObjectWriteParams objParams = new TElBackBlazeObjectWriteParams(bucketId, fileName, contentType, contentDisposition, info, lastModified, notVerifyChecksum);
		try
		{
			dsWriteObject(inStream, 0, null, objParams, handler);
			TSBString.assign(objParams.getNewFileId()).fpcDeepCopy(objectId);
		}
		finally
		{
			Object[] temp_obj = new Object[]{objParams};
			SBUtils.freeAndNil(temp_obj);
			objParams = (TElBackBlazeObjectWriteParams)temp_obj[0];
		}
	}

	public final TElBackBlazeDataStorageObject createObject(TElBackBlazeDataStorageBucket bucket, String fileName) throws ClassNotFoundException
	{
		TElBackBlazeDataStorageObject result = null;
		result = createObject(bucket.getBucketId(), fileName, SBStrUtils.EmptyString, SBStrUtils.EmptyString, null, SBDateUtils.emptyDateTime(), null);
		return result;
	}

	public final void list(TElBackBlazeDataStorageBucket bucket, TElDataStorageObjectList objects)
	{
		list(bucket, objects, false);
	}

	public final void readBlock(String fileId, TElStream outStream, long offset, long length, TSBLong readSize, String contentDisposition)
	{
		readBlock(fileId, outStream, offset, length, readSize, contentDisposition, new TSBString());
	}

	public final void readObject(String fileId, TElStream outStream, String contentDisposition) throws ClassNotFoundException
	{
		readObject(fileId, outStream, contentDisposition, new TSBString());
	}

	public final void updateBucket(TElBackBlazeDataStorageBucket bucket, int bucketType)
	{
		updateBucket(bucket, bucketType, null, null, null, -1);
	}

	public final void writeObject(String bucketId, String fileName, TElStream inStream, TElCustomDataStorageSecurityHandler handler) throws ClassNotFoundException
	{
		writeObject(bucketId, fileName, inStream, SBStrUtils.EmptyString, SBStrUtils.EmptyString, null, SBDateUtils.emptyDateTime(), handler);
	}

	/**
	 * Creates a new application key.
	 * @param keyName Name of the key.
	 * @param capabilities Key capabilities.
	 * @param validDurationInSeconds When non-zero, the key expires after the given number of seconds.
	 * @param bucketId If non-empty, the key can be used to access this bucket only.
	 * @param namePrefix If non-empty, restricts access to files whose names start with the prefix.
	 */
	public final TElBackBlazeDataStorageKey createKey(String keyName, TElSet capabilities, int validDurationInSeconds, String bucketId, String namePrefix)
	{
		TElBackBlazeDataStorageKey result = null;
		capabilities = TElSetCopier.copySet(capabilities);
		TElJsonObject request = new TElJsonObject();
		try
		{
			request.setStringValue("accountId", FAccountID);
			request.setArray("capabilities", SBBackBlazeDataStorage.capabilitiesToJsonArray(capabilities));
			// The duration test below flips the sign bit, so 0 maps to Integer.MIN_VALUE and every
			// other value lies above it. Any non-zero duration is therefore sent, widened as
			// unsigned, so -1 would go out as 4294967295.
			request.setStringValue("keyName", keyName);
			// unsigned comparison with zero
			if ((validDurationInSeconds ^ 0x80000000) > Integer.MIN_VALUE)
				request.setIntegerValue("validDurationInSeconds", validDurationInSeconds & 0xFFFFFFFFL);
			// Bucket and prefix restrictions are sent only when they are non-empty.
			if (!SBStrUtils.stringIsEmpty(bucketId))
				request.setStringValue("bucketId", bucketId);
			if (!SBStrUtils.stringIsEmpty(namePrefix))
				request.setStringValue("namePrefix", namePrefix);
			String[] url = new String[]{""};
			ArrayHelper.concat(FApiURL, "/b2api/v1/b2_create_key", url);
			TElJsonEntity response = performPost(url[0], request, "application/json", 200, false);
			try
			{
				if (!(response instanceof TElJsonObject))
					throw new EElBackBlazeDataStorageError(129060, "Invalid JSON response");
				// The key object is built from the reply, which carries the id the server
				// assigned.
				result = new TElBackBlazeDataStorageKey(this);
				result.loadFromJSON((TElJsonObject)response);
			}
			finally
			{
				Object[] temp_obj = new Object[]{response};
				SBUtils.freeAndNil(temp_obj);
				response = (TElJsonEntity)temp_obj[0];
			}
		}
		finally
		{
			Object[] temp_obj2 = new Object[]{request};
			SBUtils.freeAndNil(temp_obj2);
			request = (TElJsonObject)temp_obj2[0];
		}
		return result;
	}

	public final TElBackBlazeDataStorageObject createObject(TElBackBlazeDataStorageBucket bucket, String fileName, String contentType, String contentDisposition, TElBackBlazeInfo info, java.util.Date lastModified) throws ClassNotFoundException
	{
		return createObject(bucket.getBucketId(), fileName, contentType, contentDisposition, info, lastModified, null);
	}

	public final void list(TElBackBlazeDataStorageBucket bucket, TElDataStorageObjectList objects, boolean listAll)
	{
		list(bucket.getBucketId(), objects, listAll);
	}

	/**
	 * Reads a block of the specified object version into the output stream.
	 */
	public final void readBlock(String fileId, TElStream outStream, long offset, long length, TSBLong readSize, String contentDisposition, TSBString contentType)
	{
		// The two-argument read params carry only a file id, so dsRawReadBlock downloads by id.
		// This overload returns no version id.
		TElBackBlazeObjectReadParams objParams = new TElBackBlazeObjectReadParams(fileId, contentDisposition);
		try
		{
			long[] sizeRef = new long[]{readSize.value};
			TElCustomDataStorageSecurityHandler[] handlers = new TElCustomDataStorageSecurityHandler[]{null};
			dsReadBlock(offset, length, outStream, sizeRef, null, objParams, handlers);
			readSize.value = sizeRef[0];
			TElCustomDataStorageSecurityHandler handler = handlers[0];
			if (handler != null)
			{
				Object[] temp_obj2 = new Object[]{handler};
				SBUtils.freeAndNil(temp_obj2);
				handler = (TElCustomDataStorageSecurityHandler)temp_obj2[0];
			}
			TSBString.assign(objParams.getObjContentType()).fpcDeepCopy(contentType);
		}
		finally
		{
			Object[] temp_obj = new Object[]{objParams};
			SBUtils.freeAndNil(temp_obj);
			objParams = (TElBackBlazeObjectReadParams)temp_obj[0];
		}
	}

	/**
	 * Reads the specified object version into the output stream.
	 */
	public final void readObject(String fileId, TElStream outStream, String contentDisposition, TSBString contentType) throws ClassNotFoundException
	{
		TElBackBlazeObjectReadParams objParams = new TElBackBlazeObjectReadParams(fileId, contentDisposition);
		try
		{
			TElCustomDataStorageSecurityHandler[] handlers = new TElCustomDataStorageSecurityHandler[]{null};
			dsReadObject(outStream, null, objParams, handlers);
			TElCustomDataStorageSecurityHandler handler = handlers[0];
			if (handler != null)
			{
				Object[] temp_obj2 = new Object[]{handler};
				SBUtils.freeAndNil(temp_obj2);
				handler = (TElCustomDataStorageSecurityHandler)temp_obj2[0];
			}
			TSBString.assign(objParams.getObjContentType()).fpcDeepCopy(contentType);
		}
		finally
		{
			Object[] temp_obj = new Object[]{objParams};
			SBUtils.freeAndNil(temp_obj);
			objParams = (TElBackBlazeObjectReadParams)temp_obj[0];
		}
	}

	public final void updateBucket(TElBackBlazeDataStorageBucket bucket, int bucketType, int revision)
	{
		updateBucket(bucket, bucketType, null, null, null, revision);
	}

	public final void writeObject(String bucketId, String fileName, TElStream inStream, boolean notVerifyChecksum, TElCustomDataStorageSecurityHandler handler) throws ClassNotFoundException
	{
		writeObject(bucketId, fileName, inStream, SBStrUtils.EmptyString, SBStrUtils.EmptyString, null, SBDateUtils.emptyDateTime(), notVerifyChecksum, handler);
	}

	public final TElBackBlazeDataStorageObject createObject(TElBackBlazeDataStorageBucket bucket, String fileName, String contentType, String contentDisposition, TElBackBlazeInfo info, java.util.Date lastModified, TElCustomDataStorageSecurityHandler handler) throws ClassNotFoundException
	{
		TElBackBlazeDataStorageObject result = null;
		result = createObject(bucket.getBucketId(), fileName, contentType, contentDisposition, info, lastModified, handler);
		return result;
	}

	/**
	 * Returns the names of the objects stored in the specified bucket.
	 */
	public final String[] list(String bucketId)
	{
		String[] result = new String[0];
		result = list(bucketId, false);
		return result;
	}

	public final void listBuckets(TElStringList buckets, TElSet bucketTypes, String bucketName)
	{
		listBuckets(buckets, TElSetCopier.copySet(bucketTypes), bucketName, SBStrUtils.EmptyString);
	}

	/**
	 * Reads a block of the specified object into the output stream, updating the object's security handler.
	 */
	public final void readBlock(TElBackBlazeDataStorageObject obj, TElStream outStream, long offset, long length, TSBLong readSize, String contentDisposition, TSBString contentType)
	{
		TElCustomDataStorageSecurityHandler handler = obj.FHandler;
		if (handler == null)
			handler = null;
		TElBackBlazeObjectReadParams objParams = new TElBackBlazeObjectReadParams(obj.getFileId(), contentDisposition);
		try
		{
			long[] sizeRef = new long[]{readSize.value};
			TElCustomDataStorageSecurityHandler[] handlers = new TElCustomDataStorageSecurityHandler[]{handler};
			// The object's handler goes in and the one used for the read comes back. If it
			// differs, the old handler is freed and the new one is stored on the object.
			dsReadBlock(offset, length, outStream, sizeRef, obj, null, handlers);
			readSize.value = sizeRef[0];
			TElCustomDataStorageSecurityHandler newHandler = handlers[0];
			if (newHandler != null)
			{
				TElCustomDataStorageSecurityHandler oldHandler = obj.FHandler;
				if (newHandler != oldHandler)
				{
					if (oldHandler != null)
					{
						Object[] temp_obj2 = new Object[]{oldHandler};
						SBUtils.freeAndNil(temp_obj2);
						obj.FHandler = (TElCustomDataStorageSecurityHandler)temp_obj2[0];
					}
					obj.FHandler = newHandler;
				}
			}
			TSBString.assign(objParams.getObjContentType()).fpcDeepCopy(contentType);
		}
		finally
		{
			Object[] temp_obj = new Object[]{objParams};
			SBUtils.freeAndNil(temp_obj);
			objParams = (TElBackBlazeObjectReadParams)temp_obj[0];
		}
	}

	/**
	 * Reads the specified object into the output stream, updating the object's security handler.
	 */
	public final void readObject(TElBackBlazeDataStorageObject obj, TElStream outStream, String contentDisposition, TSBString contentType) throws ClassNotFoundException
	{
		TElCustomDataStorageSecurityHandler handler = obj.FHandler;
		if (handler == null)
			handler = null;
		TElBackBlazeObjectReadParams objParams = new TElBackBlazeObjectReadParams(obj.getFileId(), contentDisposition);
		try
		{
			TElCustomDataStorageSecurityHandler[] handlers = new TElCustomDataStorageSecurityHandler[]{handler};
			// Same handler exchange as readBlock, except that the read params are passed together
			// with the object.
			dsReadObject(outStream, obj, objParams, handlers);
			TElCustomDataStorageSecurityHandler newHandler = handlers[0];
			if (newHandler != null)
			{
				TElCustomDataStorageSecurityHandler oldHandler = obj.FHandler;
				if (newHandler != oldHandler)
				{
					if (oldHandler != null)
					{
						Object[] temp_obj2 = new Object[]{oldHandler};
						SBUtils.freeAndNil(temp_obj2);
						obj.FHandler = (TElCustomDataStorageSecurityHandler)temp_obj2[0];
					}
					obj.FHandler = newHandler;
				}
			}
			TSBString.assign(objParams.getObjContentType()).fpcDeepCopy(contentType);
		}
		finally
		{
			Object[] temp_obj = new Object[]{objParams};
			SBUtils.freeAndNil(temp_obj);
			objParams = (TElBackBlazeObjectReadParams)temp_obj[0];
		}
	}

	public final void updateBucket(TElBackBlazeDataStorageBucket bucket, int bucketType, TElBackBlazeInfo bucketInfo, TElBackBlazeCorsRules corsRules, TElBackBlazeLifecycleRules lifecycleRules)
	{
		updateBucket(bucket, bucketType, bucketInfo, corsRules, lifecycleRules, -1);
	}

	public final void writeObject(String bucketId, String fileName, TElStream inStream, boolean notVerifyChecksum, TElCustomDataStorageSecurityHandler handler, TSBString objectId) throws ClassNotFoundException
	{
		writeObject(bucketId, fileName, inStream, SBStrUtils.EmptyString, SBStrUtils.EmptyString, null, SBDateUtils.emptyDateTime(), notVerifyChecksum, handler, objectId);
	}

	public final TElBackBlazeDataStorageObject createObject(TElBackBlazeDataStorageBucket bucket, String fileName, TElCustomDataStorageSecurityHandler handler) throws ClassNotFoundException
	{
		TElBackBlazeDataStorageObject result = null;
		result = createObject(bucket.getBucketId(), fileName, SBStrUtils.EmptyString, SBStrUtils.EmptyString, null, SBDateUtils.emptyDateTime(), handler);
		return result;
	}

	public final String[] list(String bucketId, String prefix, String delimiter, int maxFileCount)
	{
		String[] result = new String[0];
		result = list(bucketId, prefix, delimiter, maxFileCount, false);
		return result;
	}

	/**
	 * Updates an existing bucket and loads the server's reply into the <b>bucket</b> parameter.
	 * @param bucketType The new bucket type; 1 leaves the type unchanged.
	 * @param revision The value to be passed as <b>ifRevisionIs</b>; negative values omit it.
	 */
	public final void updateBucket(TElBackBlazeDataStorageBucket bucket, int bucketType, TElBackBlazeInfo bucketInfo, TElBackBlazeCorsRules corsRules, TElBackBlazeLifecycleRules lifecycleRules, int revision)
	{
		TElJsonObject request = new TElJsonObject();
		try
		{
			request.setStringValue("accountId", FAccountID);
			request.setStringValue("bucketId", bucket.getBucketId());
			if (bucketType != 1)
				request.setStringValue("bucketType", SBBackBlazeDataStorage.bucketTypeToStr(bucketType));
			if (bucketInfo != null)
				request.setObject("bucketInfo", bucketInfo.saveToJSON());
			if (corsRules != null)
				request.setArray("corsRules", corsRules.saveToJSON());
			if (lifecycleRules != null)
				request.setArray("lifecycleRules", lifecycleRules.saveToJSON());
			if (revision >= 0)
				request.setIntegerValue("ifRevisionIs", revision);
			String[] url = new String[]{""};
			ArrayHelper.concat(FApiURL, "/b2api/v1/b2_update_bucket", url);
			TElJsonEntity response = performPost(url[0], request, "application/json", 200, false);
			try
			{
				if (!(response instanceof TElJsonObject))
					throw new EElBackBlazeDataStorageError(129060, "Invalid JSON response");
				// The reply overwrites the bucket's id, name, type, info, lifecycle rules and
				// revision. Fields missing from the reply fall back to empty strings or 0.
				bucket.FBucketId = ((TElJsonObject)response).getStringValue("bucketId", SBStrUtils.EmptyString);
				bucket.FBucketName = ((TElJsonObject)response).getStringValue("bucketName", SBStrUtils.EmptyString);
				bucket.FBucketType = SBBackBlazeDataStorage.bucketTypeFromStr(((TElJsonObject)response).getStringValue("bucketType", SBStrUtils.EmptyString));
				bucket.FBucketInfo.loadFromJSON(((TElJsonObject)response).getObjectIfExists("bucketInfo"));
				bucket.FLifecycleRules.loadFromJSON(((TElJsonObject)response).getArrayIfExists("lifecycleRules"));
				bucket.FRevision = (int)((TElJsonObject)response).getIntegerValue("revision", 0);
			}
			finally
			{
				Object[] temp_obj = new Object[]{response};
				SBUtils.freeAndNil(temp_obj);
				response = (TElJsonEntity)temp_obj[0];
			}
		}
		finally
		{
			Object[] temp_obj2 = new Object[]{request};
			SBUtils.freeAndNil(temp_obj2);
			request = (TElJsonObject)temp_obj2[0];
		}
	}

	public final void writeObject(TElBackBlazeDataStorageObject obj, TElStream inStream, String contentType, String contentDisposition, TElBackBlazeInfo info, java.util.Date lastModified, TElCustomDataStorageSecurityHandler handler) throws ClassNotFoundException
	{
		writeObject(obj, inStream, contentType, contentDisposition, info, lastModified, false, handler);
	}

	/**
	 * Returns the names of the objects stored in the specified bucket.
	 */
	public final String[] list(String bucketId, String prefix, String delimiter, int maxFileCount, boolean listAll)
	{
		String[] result = new String[0];
		TElDataStorageObjectList objects = new TElDataStorageObjectList();
		try
		{
			list(bucketId, objects, prefix, delimiter, maxFileCount);
			result = new String[objects.getCount()];
			int I = 0;
			int stop = 0;
			stop = objects.getCount() - 1;
			if (stop >= 0)
			{
				for (I = 0; I <= stop; I++)
				{
					result[I] = objects.getObject(I).getName();
				}
			}
		}
		finally
		{
			Object[] temp_obj = new Object[]{objects};
			SBUtils.freeAndNil(temp_obj);
			objects = (TElDataStorageObjectList)temp_obj[0];
		}
		return result;
	}

	/**
	 * Writes a new version of the specified object and stores the new file id in it.
	 */
	public final void writeObject(TElBackBlazeDataStorageObject obj, TElStream inStream, String contentType, String contentDisposition, TElBackBlazeInfo info, java.util.Date lastModified, boolean notVerifyChecksum, TElCustomDataStorageSecurityHandler handler) throws ClassNotFoundException
	{
		TSBString objectId = new TSBString();
		TSBString.assign("").fpcDeepCopy(objectId);
		writeObject(obj.getBucketId(), obj.getFileName(), inStream, contentType, contentDisposition, info, lastModified, notVerifyChecksum, handler, objectId);
		// The object now points at the version just written; the previous file id it held is
		// replaced.
		obj.FFileId = TSBString.assign(objectId);
	}

	public final String[] list(String bucketId, boolean listAll)
	{
		String[] result = new String[0];
		TElDataStorageObjectList objects = new TElDataStorageObjectList();
		try
		{
			list(bucketId, objects, listAll);
			result = new String[objects.getCount()];
			int I = 0;
			int stop = 0;
			stop = objects.getCount() - 1;
			if (stop >= 0)
			{
				for (I = 0; I <= stop; I++)
				{
					result[I] = objects.getObject(I).getName();
				}
			}
		}
		finally
		{
			Object[] temp_obj = new Object[]{objects};
			SBUtils.freeAndNil(temp_obj);
			objects = (TElDataStorageObjectList)temp_obj[0];
		}
		return result;
	}

	public final String[] list(TElBackBlazeDataStorageBucket bucket)
	{
		String[] result = new String[0];
		result = list(bucket, false);
		return result;
	}

	public final String[] list(TElBackBlazeDataStorageBucket bucket, boolean listAll)
	{
		String[] result = new String[0];
		result = list(bucket.getBucketId(), listAll);
		return result;
	}

	/**
	 * Fills <b>buckets</b> with the names of the matching buckets.
	 */
	public final void listBuckets(TElStringList buckets, TElSet bucketTypes, String bucketName, String bucketId)
	{
		// Works on a copy of the type set rather than the caller's instance.
		bucketTypes = TElSetCopier.copySet(bucketTypes);
		TElBackBlazeDataStorageBucketList bucketList = new TElBackBlazeDataStorageBucketList(this);
		try
		{
			listBuckets(bucketList, bucketTypes, bucketName, bucketId);
			// With a null string list the listing still runs; only the names are discarded.
			if (buckets != null)
			{
				int I = 0;
				int stop = 0;
				stop = bucketList.getCount() - 1;
				if (stop >= 0)
				{
					for (I = 0; I <= stop; I++)
					{
						buckets.add(bucketList.getBucket(I).getBucketName());
					}
				}
			}
		}
		finally
		{
			Object[] temp_obj = new Object[]{bucketList};
			SBUtils.freeAndNil(temp_obj);
			bucketList = (TElBackBlazeDataStorageBucketList)temp_obj[0];
		}
	}

	public final void listBuckets(TElBackBlazeDataStorageBucketList buckets)
	{
		listBuckets(buckets, TElSet.assign(new AlgorithmBitSet()), SBStrUtils.EmptyString, SBStrUtils.EmptyString);
	}

	public final void listBuckets(TElBackBlazeDataStorageBucketList buckets, TElSet bucketTypes)
	{
		listBuckets(buckets, TElSetCopier.copySet(bucketTypes), SBStrUtils.EmptyString, SBStrUtils.EmptyString);
	}

	public final void listBuckets(TElBackBlazeDataStorageBucketList buckets, TElSet bucketTypes, String bucketName)
	{
		listBuckets(buckets, TElSetCopier.copySet(bucketTypes), bucketName, SBStrUtils.EmptyString);
	}

	/**
	 * Lists buckets.
	 * @param buckets The container to be filled with the resulting list.
	 * @param bucketTypes Bucket types to include into the resulting list. If empty, all buckets are listed.
	 * @param bucketName If non-empty, only the bucket with this name is listed.
	 * @param bucketId If non-empty, only the bucket with this id is listed.
	 */
	public final void listBuckets(TElBackBlazeDataStorageBucketList buckets, TElSet bucketTypes, String bucketName, String bucketId)
	{
		bucketTypes = TElSetCopier.copySet(bucketTypes);
		TElJsonObject request = new TElJsonObject();
		try
		{
			request.setStringValue("accountId", FAccountID);
			// An empty type set adds no bucketTypes field, and neither does a set whose conversion
			// gives an empty array, so both list every type.
			if (TElSet.not_equal(bucketTypes, TElSet.assign(new AlgorithmBitSet())))
			{
				TElJsonArray typesArray = SBBackBlazeDataStorage.bucketTypesToJsonArray(bucketTypes);
				if (typesArray.getLength() > 0)
					request.setArray("bucketTypes", typesArray);
			}
			// Name and id filters are sent only when non-empty, and they can be combined.
			if (!SBStrUtils.stringIsEmpty(bucketName))
				request.setStringValue("bucketName", bucketName);
			if (!SBStrUtils.stringIsEmpty(bucketId))
				request.setStringValue("bucketId", bucketId);
			String[] url = new String[]{""};
			ArrayHelper.concat(FApiURL, "/b2api/v1/b2_list_buckets", url);
			TElJsonEntity response = performPost(url[0], request, "application/json", 200, false);
			if (!(response instanceof TElJsonObject))
				throw new EElBackBlazeDataStorageError(129060, "Invalid JSON response");
			TElJsonArray bucketsArray = ((TElJsonObject)response).getArrayIfExists("buckets");
			if (bucketsArray == null)
				throw new EElBackBlazeDataStorageError(129060, "Invalid JSON response");
			try
			{
				if (buckets != null)
					buckets.loadFromJSON(bucketsArray);
			}
			finally
			{
				Object[] temp_obj = new Object[]{bucketsArray};
				SBUtils.freeAndNil(temp_obj);
				bucketsArray = (TElJsonArray)temp_obj[0];
			}
		}
		finally
		{
			Object[] temp_obj2 = new Object[]{request};
			SBUtils.freeAndNil(temp_obj2);
			request = (TElJsonObject)temp_obj2[0];
		}
	}

	/**
	 * Returns the names of all buckets.
	 */
	public final String[] listBuckets()
	{
		String[] result = new String[0];
		result = listBuckets(TElSet.assign(new AlgorithmBitSet()), SBStrUtils.EmptyString, SBStrUtils.EmptyString);
		return result;
	}

	public final String[] listBuckets(TElSet bucketTypes)
	{
		String[] result = new String[0];
		result = listBuckets(TElSetCopier.copySet(bucketTypes), SBStrUtils.EmptyString, SBStrUtils.EmptyString);
		return result;
	}

	public final String[] listBuckets(TElSet bucketTypes, String bucketName)
	{
		String[] result = new String[0];
		result = listBuckets(TElSetCopier.copySet(bucketTypes), bucketName, SBStrUtils.EmptyString);
		return result;
	}

	/**
	 * Returns the names of the matching buckets.
	 * @param bucketTypes Bucket types to include into the resulting list. If empty, all buckets are listed.
	 * @param bucketName If non-empty, only the bucket with this name is listed.
	 * @param bucketId If non-empty, only the bucket with this id is listed.
	 */
	public final String[] listBuckets(TElSet bucketTypes, String bucketName, String bucketId)
	{
		String[] result = new String[0];
		bucketTypes = TElSetCopier.copySet(bucketTypes);
		result = new String[]{};
		TElBackBlazeDataStorageBucketList buckets = new TElBackBlazeDataStorageBucketList(this);
		try
		{
			listBuckets(buckets, bucketTypes, bucketName, bucketId);
			// The result size equals the listed count, so an empty listing gives an empty array.
			result = new String[buckets.getCount()];
			int I = 0;
			int stop = 0;
			stop = buckets.getCount() - 1;
			if (stop >= 0)
			{
				for (I = 0; I <= stop; I++)
				{
					result[I] = buckets.getBucket(I).getBucketName();
				}
			}
		}
		finally
		{
			Object[] temp_obj = new Object[]{buckets};
			SBUtils.freeAndNil(temp_obj);
			buckets = (TElBackBlazeDataStorageBucketList)temp_obj[0];
		}
		return result;
	}

	public static final boolean charPresentInArray(BackBlazeDataStorageValidateBucketNameVars nestedVars, char ch, char[] a)
	{
		boolean result = false;
		int I = 0;
		int stop = 0;
		// Performs a linear scan of a. A null array is treated as empty, so the result is false.
		if (a == null)
			stop = -1;
		else
			stop = a.length - 1;
		if (stop >= 0)
		{
			for (I = 0; I <= stop; I++)
			{
				if (a[I] == ch)
				{
					result = true;
					return result;
				}
			}
		}
		return result;
	}

	public TElBackBlazeDataStorage()
	{
		super();
		String s = SBStrUtils.EmptyString;
		FApiURL = s;
		FAuthorizationToken = s;
		FDownloadUrl = s;
		TElSet.assign(new AlgorithmBitSet()).fpcDeepCopy(FCapabilities);
		FNamePrefix = SBStrUtils.EmptyString;
		FBucketId = SBStrUtils.EmptyString;
		FRecommendedPartSize = 0;
		FAbsoluteMinimumPartSize = 0;
		// Default key for secured metadata in file info. setSecMetadataID can change it, and
		// writes and reads find the entry only under the same key.
		FSecMetadataID = "eldosdefsecinfo";
		// No HTTP client is created here; setHttpClient must be called before authorize.
		FHttpClient = null;
		FHttpOutput = null;
		FOverwrite = false;
	}

	public static void initTypedConsts()
	{
	}

	@Override
	public void Destroy()
	{
		// closeSession detaches and closes the client and frees the output buffer before the
		// strings are released. The client reference is then dropped, but the client object is not
		// freed here.
		closeSession();
		String[] temp_value = new String[]{FApiURL};
		SBUtils.releaseString(temp_value);
		FApiURL = temp_value[0];
		String[] temp_value2 = new String[]{FAuthorizationToken};
		SBUtils.releaseString(temp_value2);
		FAuthorizationToken = temp_value2[0];
		String[] temp_value3 = new String[]{FDownloadUrl};
		SBUtils.releaseString(temp_value3);
		FDownloadUrl = temp_value3[0];
		String[] temp_value4 = new String[]{FBucketId};
		SBUtils.releaseString(temp_value4);
		FBucketId = temp_value4[0];
		String[] temp_value5 = new String[]{FNamePrefix};
		SBUtils.releaseString(temp_value5);
		FNamePrefix = temp_value5[0];
		FHttpClient = null;
		super.Destroy();
	}

	public final TElBackBlazeDataStorageBucket acquireBucket(String bucketId)
	{
		TElBackBlazeDataStorageBucket result = null;
		// Checks that the bucket exists with one list call, then returns an object that holds only
		// the id; name and type stay unset.
		if (!bucketExists(bucketId))
			throw new EElBackBlazeDataStorageError(129034, "Bucket does not exist");
		result = new TElBackBlazeDataStorageBucket(this);
		result.FBucketId = bucketId;
		return result;
	}

	public final TElBackBlazeDataStorageKey acquireKey(String keyId)
	{
		TElBackBlazeDataStorageKey result = null;
		// Checks that the key exists, then returns an object that holds only the key id.
		if (!keyExists(keyId))
			throw new EElBackBlazeDataStorageError(129093, "Application Key does not exist");
		result = new TElBackBlazeDataStorageKey(this);
		result.FApplicationKeyId = keyId;
		return result;
	}

	public final TElBackBlazeDataStorageObject acquireObject(String fileId)
	{
		TElBackBlazeDataStorageObject result = null;
		// Goes through dsAcquireObject, so the object is loaded from b2_get_file_info and marked
		// secured as getObjectInfo decides.
		TElBackBlazeBaseParams objParams = new TElBackBlazeBaseParams(fileId);
		try
		{
			result = (TElBackBlazeDataStorageObject)dsAcquireObject(objParams);
		}
		finally
		{
			Object[] temp_obj = new Object[]{objParams};
			SBUtils.freeAndNil(temp_obj);
			objParams = (TElBackBlazeBaseParams)temp_obj[0];
		}
		return result;
	}

	public final void authorize()
	{
		// Makes sure FHttpOutput is attached, or cleared, so that the authorize reply body lands
		// in it.
		checkTransport();
		String credentials = SBStrUtils.EmptyString;
		// A key id, when set, replaces the account id as the user part. For example, key id "k1"
		// with application key "s" gives "k1:s", whose UTF-8 bytes are base64-encoded into a Basic
		// Authorization header.
		if (!SBStrUtils.stringIsEmpty(FKeyID))
		{
			String[] temp_value = new String[]{""};
			ArrayHelper.concatAll(temp_value, new String[]{FKeyID, ":", FApplicationKey});
			credentials = temp_value[0];
		}
		else
		{
			String[] temp_value = new String[]{""};
			ArrayHelper.concatAll(temp_value, new String[]{FAccountID, ":", FApplicationKey});
			credentials = temp_value[0];
		}
		// Custom headers are cleared first, so no token from an earlier session is sent along.
		FHttpClient.getRequestParameters().getCustomHeaders().clear();
		TElStringList customHeaders = FHttpClient.getRequestParameters().getCustomHeaders();
		String[] temp_value2 = new String[]{""};
		ArrayHelper.concat("Authorization: Basic ", SBEncoding.base64EncodeArray(SBStrUtils.strToUTF8(credentials), false), temp_value2);
		customHeaders.add(temp_value2[0]);
		// The JSON content type applies only to this request; the finally clears it even if the
		// request throws.
		FHttpClient.getRequestParameters().setContentType("application/json");
		try
		{
			FHttpClient.get("https://api.backblazeb2.com/b2api/v1/b2_authorize_account");
		}
		finally
		{
			FHttpClient.getRequestParameters().setContentType(SBStrUtils.EmptyString);
		}
		TElJsonEntity response = parseResponse();
		try
		{
			// A non-200 status fails, attaching the parsed error body when there is one.
			if (FHttpClient.getServerStatusCode() != 200)
			{
				if (response != null)
					throw new EElBackBlazeServerError(FHttpClient.getServerStatusCode(), FHttpClient.getServerReasonPhrase(), response);
				else
					throw new EElBackBlazeServerError(FHttpClient.getServerStatusCode(), FHttpClient.getServerReasonPhrase());
			}
			if (!(response instanceof TElJsonObject))
				throw new EElBackBlazeDataStorageError(129060, "Invalid JSON response");
			// The server's account id replaces FAccountID, so later accountId fields carry it even
			// when authentication used a key id.
			FAccountID = ((TElJsonObject)response).getStringValue("accountId", SBStrUtils.EmptyString);
			FApiURL = ((TElJsonObject)response).getStringValue("apiUrl", SBStrUtils.EmptyString);
			FAuthorizationToken = ((TElJsonObject)response).getStringValue("authorizationToken", SBStrUtils.EmptyString);
			FDownloadUrl = ((TElJsonObject)response).getStringValue("downloadUrl", SBStrUtils.EmptyString);
			TElJsonObject allowedInfo = ((TElJsonObject)response).getObjectIfExists("allowed");
			// Without an allowed block, no restrictions are recorded: capabilities, bucket id and
			// prefix are all empty.
			if (allowedInfo == null)
			{
				TElSet.assign(new AlgorithmBitSet()).fpcDeepCopy(FCapabilities);
				FNamePrefix = SBStrUtils.EmptyString;
				FBucketId = SBStrUtils.EmptyString;
			}
			else
			{
				SBBackBlazeDataStorage.capabilitiesFromJsonArray(allowedInfo.getArrayIfExists("capabilities")).fpcDeepCopy(FCapabilities);
				FBucketId = allowedInfo.getStringValue("bucketId", SBStrUtils.EmptyString);
				FNamePrefix = allowedInfo.getStringValue("namePrefix", SBStrUtils.EmptyString);
			}
			// Part sizes default to 0 when they are absent from the reply.
			FRecommendedPartSize = ((TElJsonObject)response).getIntegerValue("recommendedPartSize", 0);
			FAbsoluteMinimumPartSize = ((TElJsonObject)response).getIntegerValue("absoluteMinimumPartSize", 0);
		}
		finally
		{
			Object[] temp_obj = new Object[]{response};
			SBUtils.freeAndNil(temp_obj);
			response = (TElJsonEntity)temp_obj[0];
		}
	}

	/**
	 * Hashes the stream from its current position and restores the position afterwards;
	 * returns an empty string on failure.
	 */
	public final String calculatingChecksum(TElStream inStream, long size)
	{
		String result = SBStrUtils.EmptyString;
		long pos = 0;
		// The hash algorithm is chosen by the numeric id passed here, with no crypto provider.
		TElHashFunction hash = new TElHashFunction(28929, (TElCustomCryptoProvider)null);
		try
		{
			// The position is recorded first so that the finally block can restore it whether
			// hashing succeeded or not.
			pos = inStream.getPosition();
			hash.updateStream(inStream, size);
			byte[] digest = hash.finish();
			result = SBBufferUtils.binaryToString(digest, 0, digest != null ? digest.length : 0);
		}
		catch (Throwable e)
		{
			result = SBStrUtils.EmptyString;
		}
		finally
		{
			Object[] temp_obj = new Object[]{hash};
			SBUtils.freeAndNil(temp_obj);
			hash = (TElHashFunction)temp_obj[0];
			SBStreams.setStreamPosition(inStream, pos);
		}
		return result;
	}

	public final void checkTransport()
	{
		if (FHttpClient == null)
			throw new EElBackBlazeDataStorageError(129039, "HTTP client not found");
		// If the client already writes to FHttpOutput, the buffer is emptied so parseResponse sees
		// only the next reply; any other output stream is left alone. With no output stream,
		// FHttpOutput is created if needed and attached.
		if (FHttpClient.getOutputStream() != null)
		{
			if (FHttpClient.getOutputStream() == FHttpOutput)
				SBStreams.streamClear(FHttpOutput);
		}
		else
		{
			if (FHttpOutput == null)
				FHttpOutput = new TElMemoryStream();
			FHttpClient.setOutputStream(FHttpOutput);
		}
	}

	public final void closeSession()
	{
		if (FHttpClient != null)
		{
			// The output stream is detached before closing, so the client no longer refers to the
			// buffer freed below.
			FHttpClient.setOutputStream(null);
			FHttpClient.close(false);
		}
		Object[] temp_obj = new Object[]{FHttpOutput};
		SBUtils.freeAndNil(temp_obj);
		FHttpOutput = (TElMemoryStream)temp_obj[0];
		// All values set by authorize are cleared, including FAccountID, while FKeyID and
		// FApplicationKey are kept. With FApiURL empty, authorize must run again before API calls.
		String s = SBStrUtils.EmptyString;
		FAccountID = s;
		FApiURL = s;
		FAuthorizationToken = s;
		FDownloadUrl = s;
		TElSet.assign(new AlgorithmBitSet()).fpcDeepCopy(FCapabilities);
		FNamePrefix = SBStrUtils.EmptyString;
		FBucketId = SBStrUtils.EmptyString;
		FRecommendedPartSize = 0;
		FAbsoluteMinimumPartSize = 0;
	}

	public final TElJsonObject extractDownloadInfoResult()
	{
		TElJsonObject result = null;
		result = new TElJsonObject();
		// Download replies carry file data in the body, so the file id, name, content type and
		// checksum are read from the response headers and stored under the header names as keys.
		result.setStringValue("X-Bz-File-Id", FHttpClient.getHeaderByName(FHttpClient.getResponseHeaders(), "X-Bz-File-Id"));
		result.setStringValue("X-Bz-File-Name", FHttpClient.getHeaderByName(FHttpClient.getResponseHeaders(), "X-Bz-File-Name"));
		result.setStringValue("Content-Type", FHttpClient.getHeaderByName(FHttpClient.getResponseHeaders(), "Content-Type"));
		result.setStringValue("X-Bz-Content-Sha1", FHttpClient.getHeaderByName(FHttpClient.getResponseHeaders(), "X-Bz-Content-Sha1"));
		return result;
	}

	public final TElBackBlazeDataStorageObject filesDownloadById(String fileId, String contentDisposition, long offset, long length, TElStream stream, TElBackBlazeDataStorageObject obj)
	{
		TElBackBlazeDataStorageObject result = null;
		TElJsonObject request = new TElJsonObject();
		TElStringList addHeaders = new TElStringList();
		try
		{
			request.setStringValue("fileId", fileId);
			String[] temp_value = new String[]{""};
			ArrayHelper.concat("Authorization: ", FAuthorizationToken, temp_value);
			addHeaders.add(temp_value[0]);
			// No Range header is sent when both values are -1. Otherwise an offset of -1 becomes
			// 0, and the range is built from "bytes=", the offset and "-", with the last index
			// offset+length-1 added when a length is set; offset 1000 with length 500 gives
			// 1000-1499, and with length -1 gives 1000- to the end.
			if (offset != -1 || length != -1)
			{
				if (offset == -1)
					offset = 0;
				String[] temp_value3 = new String[]{"bytes="};
				ArrayHelper.concatAll(temp_value3, new String[]{"bytes=", SBStrUtils.intToStr(offset), "-"});
				String range = temp_value3[0];
				if (length != -1)
				{
					String[] temp_value2 = new String[]{range};
					ArrayHelper.concat(range, SBStrUtils.intToStr(offset + length - 1), temp_value2);
					range = temp_value2[0];
				}
				String[] temp_value4 = new String[]{""};
				ArrayHelper.concat("Range:", range, temp_value4);
				addHeaders.add(temp_value4[0]);
			}
			if (!SBStrUtils.stringIsEmpty(contentDisposition))
			{
				String[] temp_value5 = new String[]{""};
				ArrayHelper.concat("Content-Disposition: ", contentDisposition, temp_value5);
				addHeaders.add(temp_value5[0]);
			}
			String[] temp_value6 = new String[]{""};
			ArrayHelper.concat(FDownloadUrl, "/b2api/v1/b2_download_file_by_id", temp_value6);
			// The JSON file id is posted with the caller's stream as output, so performContentPost
			// runs in download mode and returns header info. 206 is accepted alongside 200 because
			// ranged requests answer with partial content.
			TElJsonEntity response = performContentPost(temp_value6[0], request, addHeaders, new int[]{200, 206}, null, stream);
			try
			{
				if (!(response instanceof TElJsonObject))
					throw new EElBackBlazeDataStorageError(129060, "Invalid JSON response");
				// A caller's object is reused, so its fields are updated in place.
				if (obj == null)
					result = new TElBackBlazeDataStorageObject(this);
				else
					result = obj;
				try
				{
					result.FFileId = ((TElJsonObject)response).getStringValue("X-Bz-File-Id", SBStrUtils.EmptyString);
					result.FFileName = ((TElJsonObject)response).getStringValue("X-Bz-File-Name", SBStrUtils.EmptyString);
					result.FContentType = ((TElJsonObject)response).getStringValue("Content-Type", SBStrUtils.EmptyString);
					result.FContentSha1 = ((TElJsonObject)response).getStringValue("X-Bz-Content-Sha1", SBStrUtils.EmptyString);
				}
				catch (Exception e)
				{
					// A newly created result is freed on failure. In liberal mode the error is
					// only logged at debug level: the method then returns null, or returns a
					// passed-in object partly filled.
					if (obj == null)
					{
						Object[] temp_obj = new Object[]{result};
						SBUtils.freeAndNil(temp_obj);
						result = (TElBackBlazeDataStorageObject)temp_obj[0];
					}
					if (!getLiberalMode())
						throw e;
					else
					{
						TElDumper dumper = SBDumper.Dumper;
						if (dumper != null && dumper.getLevel().fpcOrdinal() != 0)
						{
							SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBackBlazeDataStorage", "TElBackBlazeDataStorage", "FilesDownloadById", e);
						}
					}
				}
			}
			finally
			{
				Object[] temp_obj2 = new Object[]{response};
				SBUtils.freeAndNil(temp_obj2);
				response = (TElJsonEntity)temp_obj2[0];
			}
		}
		finally
		{
			Object[] temp_obj3 = new Object[]{request};
			SBUtils.freeAndNil(temp_obj3);
			request = (TElJsonObject)temp_obj3[0];
			Object[] temp_obj4 = new Object[]{addHeaders};
			SBUtils.freeAndNil(temp_obj4);
			addHeaders = (TElStringList)temp_obj4[0];
		}
		return result;
	}

	public final TElBackBlazeDataStorageObject filesDownloadByName(String bucketName, String fileName, String contentDisposition, long offset, long length, TElStream stream, TElBackBlazeDataStorageObject obj)
	{
		TElBackBlazeDataStorageObject result = null;
		TElStringList addHeaders = new TElStringList();
		try
		{
			String[] temp_value = new String[]{""};
			ArrayHelper.concat("Authorization: ", FAuthorizationToken, temp_value);
			addHeaders.add(temp_value[0]);
			if (offset != -1 || length != -1)
			{
				if (offset == -1)
					offset = 0;
				String[] temp_value3 = new String[]{"bytes="};
				ArrayHelper.concatAll(temp_value3, new String[]{"bytes=", SBStrUtils.intToStr(offset), "-"});
				String range = temp_value3[0];
				if (length != -1)
				{
					String[] temp_value2 = new String[]{range};
					ArrayHelper.concat(range, SBStrUtils.intToStr(offset + length - 1), temp_value2);
					range = temp_value2[0];
				}
				String[] temp_value4 = new String[]{""};
				ArrayHelper.concat("Range:", range, temp_value4);
				addHeaders.add(temp_value4[0]);
			}
			if (!SBStrUtils.stringIsEmpty(contentDisposition))
			{
				String[] temp_value5 = new String[]{""};
				ArrayHelper.concat("Content-Disposition: ", contentDisposition, temp_value5);
				addHeaders.add(temp_value5[0]);
			}
			String[] temp_value6 = new String[]{""};
			// The URL is the download URL, then /file/, then the bucket name and the file name,
			// each URL-encoded separately. Slashes in the name are encoded along with everything
			// else.
			ArrayHelper.concatAll(temp_value6, new String[]{FDownloadUrl, "/file/", SBEncoding.urlEncode(bucketName, "", false), "/", SBEncoding.urlEncode(fileName, "", false)});
			// A GET with 200 or 206 accepted. The body goes straight into the caller's stream, and
			// the returned entity holds the header info.
			TElJsonEntity response = performContentGet(temp_value6[0], addHeaders, new int[]{200, 206}, stream);
			try
			{
				if (!(response instanceof TElJsonObject))
					throw new EElBackBlazeDataStorageError(129060, "Invalid JSON response");
				if (obj == null)
					result = new TElBackBlazeDataStorageObject(this);
				else
					result = obj;
				try
				{
					result.FFileId = ((TElJsonObject)response).getStringValue("X-Bz-File-Id", SBStrUtils.EmptyString);
					result.FFileName = ((TElJsonObject)response).getStringValue("X-Bz-File-Name", SBStrUtils.EmptyString);
					result.FContentType = ((TElJsonObject)response).getStringValue("Content-Type", SBStrUtils.EmptyString);
					result.FContentSha1 = ((TElJsonObject)response).getStringValue("X-Bz-Content-Sha1", SBStrUtils.EmptyString);
				}
				catch (Exception e)
				{
					if (obj == null)
					{
						Object[] temp_obj = new Object[]{result};
						SBUtils.freeAndNil(temp_obj);
						result = (TElBackBlazeDataStorageObject)temp_obj[0];
					}
					if (!getLiberalMode())
						throw e;
					else
					{
						TElDumper dumper = SBDumper.Dumper;
						if (dumper != null && dumper.getLevel().fpcOrdinal() != 0)
						{
							SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBackBlazeDataStorage", "TElBackBlazeDataStorage", "FilesDownloadById", e);
						}
					}
				}
			}
			finally
			{
				Object[] temp_obj2 = new Object[]{response};
				SBUtils.freeAndNil(temp_obj2);
				response = (TElJsonEntity)temp_obj2[0];
			}
		}
		finally
		{
			Object[] temp_obj3 = new Object[]{addHeaders};
			SBUtils.freeAndNil(temp_obj3);
			addHeaders = (TElStringList)temp_obj3[0];
		}
		return result;
	}

	public final TElBackBlazeDataStorageObject filesUpload(String bucketId, String fileName, String contentType, String contentDisposition, TElBackBlazeInfo info, java.util.Date lastModified, String checksum, byte[] context, TElStream stream, TElBackBlazeDataStorageObject obj)
	{
		TElBackBlazeDataStorageObject result = null;
		String uploadUrl = SBStrUtils.EmptyString;
		String uploadAuthToken = SBStrUtils.EmptyString;
		TElJsonObject request = new TElJsonObject();
		try
		{
			// Each single upload first asks for a fresh upload URL and token for the bucket. Both
			// must be present, or the call stops before any data is sent.
			request.setStringValue("bucketId", bucketId);
			String[] url = new String[]{""};
			ArrayHelper.concat(FApiURL, "/b2api/v1/b2_get_upload_url", url);
			TElJsonEntity response = performPost(url[0], request, "application/json", 200, false);
			try
			{
				if (!(response instanceof TElJsonObject))
					throw new EElBackBlazeDataStorageError(129060, "Invalid JSON response");
				uploadUrl = ((TElJsonObject)response).getStringValue("uploadUrl", SBStrUtils.EmptyString);
				uploadAuthToken = ((TElJsonObject)response).getStringValue("authorizationToken", SBStrUtils.EmptyString);
				if (SBStrUtils.stringIsEmpty(uploadUrl) || SBStrUtils.stringIsEmpty(uploadAuthToken))
					throw new EElBackBlazeDataStorageError(129060, "Invalid JSON response");
			}
			finally
			{
				Object[] temp_obj = new Object[]{response};
				SBUtils.freeAndNil(temp_obj);
				response = (TElJsonEntity)temp_obj[0];
			}
		}
		finally
		{
			Object[] temp_obj2 = new Object[]{request};
			SBUtils.freeAndNil(temp_obj2);
			request = (TElJsonObject)temp_obj2[0];
		}
		TElStringList addHeaders = new TElStringList();
		try
		{
			String[] temp_value = new String[]{""};
			// Data uploads authenticate with the upload token, not with FAuthorizationToken.
			ArrayHelper.concat("Authorization: ", uploadAuthToken, temp_value);
			addHeaders.add(temp_value[0]);
			String[] temp_value2 = new String[]{""};
			// The file name is URL-encoded in its header.
			ArrayHelper.concat("X-Bz-File-Name: ", SBEncoding.urlEncode(fileName, "", false), temp_value2);
			addHeaders.add(temp_value2[0]);
			String[] temp_value3 = new String[]{""};
			ArrayHelper.concat("Content-Type: ", contentType, temp_value3);
			addHeaders.add(temp_value3[0]);
			String[] temp_value4 = new String[]{""};
			// Content-Length comes from tryGetStreamSize of the stream that is sent.
			ArrayHelper.concat("Content-Length: ", SBStrUtils.intToStr(SBDataStorageUtils.tryGetStreamSize(stream)), temp_value4);
			addHeaders.add(temp_value4[0]);
			String[] temp_value5 = new String[]{""};
			ArrayHelper.concat("X-Bz-Content-Sha1: ", checksum, temp_value5);
			addHeaders.add(temp_value5[0]);
			// The optional headers follow: last-modified as src_last_modified_millis from
			// dateTimeToUnixTime, content disposition, then one X-Bz-Info- header per user info
			// entry.
			if (!SBDateUtils.isEmptyDateTime(lastModified))
			{
				String[] temp_value6 = new String[]{""};
				ArrayHelper.concat("X-Bz-Info-src_last_modified_millis: ", SBStrUtils.intToStr(SBDateUtils.dateTimeToUnixTime(lastModified)), temp_value6);
				addHeaders.add(temp_value6[0]);
			}
			if (!SBStrUtils.stringIsEmpty(contentDisposition))
			{
				String[] temp_value7 = new String[]{""};
				ArrayHelper.concat("X-Bz-Info-b2-content-disposition: ", contentDisposition, temp_value7);
				addHeaders.add(temp_value7[0]);
			}
			if (info != null)
			{
				int I = 0;
				int stop = 0;
				stop = info.getCount() - 1;
				if (stop >= 0)
				{
					for (I = 0; I <= stop; I++)
					{
						String[] temp_value9 = new String[]{""};
						ArrayHelper.concatAll(temp_value9, new String[]{"X-Bz-Info-", info.getName(I), ": ", info.getValue(I)});
						addHeaders.add(temp_value9[0]);
					}
				}
			}
			// Secured metadata gets its own info header under FSecMetadataID, as text from
			// binaryToString. getObjectInfo and dsGetSecMetadata look it up under the same key.
			if (context != null && context.length > 0)
			{
				String[] temp_value10 = new String[]{""};
				ArrayHelper.concatAll(temp_value10, new String[]{"X-Bz-Info-", FSecMetadataID, ": ", SBBufferUtils.binaryToString(context)});
				addHeaders.add(temp_value10[0]);
			}
			// With no output stream, performContentPost runs in upload mode and returns the parsed
			// JSON reply describing the new file.
			TElJsonEntity response = performContentPost(uploadUrl, null, addHeaders, new int[]{200}, stream, null);
			try
			{
				if (!(response instanceof TElJsonObject))
					throw new EElBackBlazeDataStorageError(129060, "Invalid JSON response");
				// A new object is created with bucketId before the reply is loaded into it; a
				// passed-in object is reused and updated.
				if (obj == null)
					result = new TElBackBlazeDataStorageObject(this, bucketId);
				else
					result = obj;
				try
				{
					result.loadFromJSON((TElJsonObject)response);
				}
				catch (Exception e)
				{
					if (obj == null)
					{
						Object[] temp_obj3 = new Object[]{result};
						SBUtils.freeAndNil(temp_obj3);
						result = (TElBackBlazeDataStorageObject)temp_obj3[0];
					}
					if (!getLiberalMode())
						throw e;
					else
					{
						TElDumper dumper = SBDumper.Dumper;
						if (dumper != null && dumper.getLevel().fpcOrdinal() != 0)
						{
							SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBackBlazeDataStorage", "TElBackBlazeDataStorage", "FilesUpload", e);
						}
					}
				}
			}
			finally
			{
				Object[] temp_obj4 = new Object[]{response};
				SBUtils.freeAndNil(temp_obj4);
				response = (TElJsonEntity)temp_obj4[0];
			}
		}
		finally
		{
			Object[] temp_obj5 = new Object[]{addHeaders};
			SBUtils.freeAndNil(temp_obj5);
			addHeaders = (TElStringList)temp_obj5[0];
		}
		return result;
	}

	public final void filesUploadCancelLarge(String fileId)
	{
		TElJsonObject request = new TElJsonObject();
		try
		{
			// dsRawWriteObject calls this after a failed part or finish step to cancel the
			// unfinished large file.
			request.setStringValue("fileId", fileId);
			String[] url = new String[]{""};
			ArrayHelper.concat(FApiURL, "/b2api/v1/b2_cancel_large_file", url);
			TElJsonEntity response = performPost(url[0], request, "application/json", 200, false);
			try
			{
				if (!(response instanceof TElJsonObject))
					throw new EElBackBlazeDataStorageError(129060, "Invalid JSON response");
			}
			finally
			{
				Object[] temp_obj = new Object[]{response};
				SBUtils.freeAndNil(temp_obj);
				response = (TElJsonEntity)temp_obj[0];
			}
		}
		finally
		{
			Object[] temp_obj2 = new Object[]{request};
			SBUtils.freeAndNil(temp_obj2);
			request = (TElJsonObject)temp_obj2[0];
		}
	}

	public final TElBackBlazeDataStorageObject filesUploadFinishLarge(String fileId, TElStringList partSHA1Array, TElBackBlazeDataStorageObject obj)
	{
		TElBackBlazeDataStorageObject result = null;
		TElJsonObject request = new TElJsonObject();
		try
		{
			request.setStringValue("fileId", fileId);
			TElJsonArray hashArray = null;
			// Part hashes go out in the order they were collected, which is part-number order.
			// When none were collected, the field is omitted.
			if (partSHA1Array != null && partSHA1Array.getCount() > 0)
			{
				hashArray = new TElJsonArray(partSHA1Array);
				request.setArray("partSha1Array", hashArray);
			}
			String[] url = new String[]{""};
			ArrayHelper.concat(FApiURL, "/b2api/v1/b2_finish_large_file", url);
			TElJsonEntity response = performPost(url[0], request, "application/json", 200, false);
			try
			{
				if (!(response instanceof TElJsonObject))
					throw new EElBackBlazeDataStorageError(129060, "Invalid JSON response");
				if (obj == null)
					result = new TElBackBlazeDataStorageObject(this, getBucketId());
				else
					result = obj;
				try
				{
					result.loadFromJSON((TElJsonObject)response);
				}
				catch (Exception e)
				{
					if (obj == null)
					{
						Object[] temp_obj = new Object[]{result};
						SBUtils.freeAndNil(temp_obj);
						result = (TElBackBlazeDataStorageObject)temp_obj[0];
					}
					if (!getLiberalMode())
						throw e;
					else
					{
						TElDumper dumper = SBDumper.Dumper;
						if (dumper != null && dumper.getLevel().fpcOrdinal() != 0)
						{
							SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBackBlazeDataStorage", "TElBackBlazeDataStorage", "FilesUploadFinishLarge", e);
						}
					}
				}
			}
			finally
			{
				Object[] temp_obj2 = new Object[]{response};
				SBUtils.freeAndNil(temp_obj2);
				response = (TElJsonEntity)temp_obj2[0];
				Object[] temp_obj3 = new Object[]{hashArray};
				SBUtils.freeAndNil(temp_obj3);
				hashArray = (TElJsonArray)temp_obj3[0];
			}
		}
		finally
		{
			Object[] temp_obj4 = new Object[]{request};
			SBUtils.freeAndNil(temp_obj4);
			request = (TElJsonObject)temp_obj4[0];
		}
		return result;
	}

	public final String filesUploadPart(int partNumber, String uploadUrl, String uploadToken, String checksum, TElStream stream)
	{
		String result = SBStrUtils.EmptyString;
		TElStringList addHeaders = new TElStringList();
		try
		{
			String[] temp_value = new String[]{""};
			ArrayHelper.concat("Authorization: ", uploadToken, temp_value);
			addHeaders.add(temp_value[0]);
			String[] temp_value2 = new String[]{""};
			// X-Bz-Part-Number identifies this part. The part size comes from tryGetStreamSize of
			// the proxy over the chunk.
			ArrayHelper.concat("X-Bz-Part-Number: ", SBStrUtils.intToStr(partNumber), temp_value2);
			addHeaders.add(temp_value2[0]);
			String[] temp_value3 = new String[]{""};
			ArrayHelper.concat("Content-Length: ", SBStrUtils.intToStr(SBDataStorageUtils.tryGetStreamSize(stream)), temp_value3);
			addHeaders.add(temp_value3[0]);
			String[] temp_value4 = new String[]{""};
			ArrayHelper.concat("X-Bz-Content-Sha1: ", checksum, temp_value4);
			addHeaders.add(temp_value4[0]);
			TElJsonEntity response = performContentPost(uploadUrl, null, addHeaders, new int[]{200}, stream, null);
			try
			{
				if (!(response instanceof TElJsonObject))
					throw new EElBackBlazeDataStorageError(129060, "Invalid JSON response");
				// The part hash is taken from the reply's contentSha1, or is empty if absent.
				// dsRawWriteObject strips an "unverified:" prefix from it.
				result = ((TElJsonObject)response).getStringValue("contentSha1", SBStrUtils.EmptyString);
			}
			finally
			{
				Object[] temp_obj = new Object[]{response};
				SBUtils.freeAndNil(temp_obj);
				response = (TElJsonEntity)temp_obj[0];
			}
		}
		finally
		{
			Object[] temp_obj2 = new Object[]{addHeaders};
			SBUtils.freeAndNil(temp_obj2);
			addHeaders = (TElStringList)temp_obj2[0];
		}
		return result;
	}

	public final String filesUploadStartLarge(String bucketId, String fileName, String contentType, String contentDisposition, TElBackBlazeInfo info, java.util.Date lastModified, String checksum, byte[] context, String[] uploadUrl, String[] uploadAuthToken)
	{
		String result = SBStrUtils.EmptyString;
		TElJsonObject request = new TElJsonObject();
		try
		{
			request.setStringValue("bucketId", bucketId);
			request.setStringValue("fileName", fileName);
			request.setStringValue("contentType", contentType);
			TElJsonObject infoJson = null;
			// fileInfo starts from the user info or an empty object. It gains content disposition,
			// last-modified time, the whole-file checksum and secured metadata when present; an
			// empty checksum, as from a failed calculatingChecksum, is left out.
			if (info == null)
				infoJson = new TElJsonObject();
			else
				infoJson = info.saveToJSON();
			if (!SBStrUtils.stringIsEmpty(contentDisposition))
				infoJson.setStringValue("b2-content-disposition", contentDisposition);
			if (!SBDateUtils.isEmptyDateTime(lastModified))
				infoJson.setIntegerValue("src_last_modified_millis", SBDateUtils.dateTimeToUnixTime(lastModified));
			if (!SBStrUtils.stringIsEmpty(checksum))
				infoJson.setStringValue("large_file_sha1", checksum);
			if (context != null && context.length > 0)
				infoJson.setStringValue(FSecMetadataID, SBBufferUtils.binaryToString(context));
			request.setObject("fileInfo", infoJson);
			String[] url = new String[]{""};
			ArrayHelper.concat(FApiURL, "/b2api/v1/b2_start_large_file", url);
			TElJsonEntity response = performPost(url[0], request, "application/json", 200, false);
			try
			{
				if (!(response instanceof TElJsonObject))
					throw new EElBackBlazeDataStorageError(129060, "Invalid JSON response");
				result = ((TElJsonObject)response).getStringValue("fileId", SBStrUtils.EmptyString);
				if (SBStrUtils.stringIsEmpty(result))
					throw new EElBackBlazeDataStorageError(129060, "Invalid JSON response");
			}
			finally
			{
				Object[] temp_obj = new Object[]{response};
				SBUtils.freeAndNil(temp_obj);
				response = (TElJsonEntity)temp_obj[0];
				Object[] temp_obj2 = new Object[]{infoJson};
				SBUtils.freeAndNil(temp_obj2);
				infoJson = (TElJsonObject)temp_obj2[0];
			}
			// The same request object is cleared and reused to ask for a part upload URL for the
			// new file id.
			request.clear();
			request.setStringValue("fileId", result);
			String[] partUrl = new String[]{""};
			ArrayHelper.concat(FApiURL, "/b2api/v1/b2_get_upload_part_url", partUrl);
			response = performPost(partUrl[0], request, "application/json", 200, false);
			try
			{
				if (!(response instanceof TElJsonObject))
					throw new EElBackBlazeDataStorageError(129060, "Invalid JSON response");
				// The URL and token are returned through the one-element arrays, and both must be
				// non-empty.
				uploadUrl[0] = ((TElJsonObject)response).getStringValue("uploadUrl", SBStrUtils.EmptyString);
				uploadAuthToken[0] = ((TElJsonObject)response).getStringValue("authorizationToken", SBStrUtils.EmptyString);
				if (SBStrUtils.stringIsEmpty(uploadUrl[0]) || SBStrUtils.stringIsEmpty(uploadAuthToken[0]))
					throw new EElBackBlazeDataStorageError(129060, "Invalid JSON response");
			}
			finally
			{
				Object[] temp_obj3 = new Object[]{response};
				SBUtils.freeAndNil(temp_obj3);
				response = (TElJsonEntity)temp_obj3[0];
			}
		}
		finally
		{
			Object[] temp_obj4 = new Object[]{request};
			SBUtils.freeAndNil(temp_obj4);
			request = (TElJsonObject)temp_obj4[0];
		}
		return result;
	}

	/**
	 * The minimum part size reported by the server on authorization.
	 */
	public long getAbsoluteMinimumPartSize()
	{
		return FAbsoluteMinimumPartSize;
	}

	/**
	 * The account identifier. Used for authentication together with <b>ApplicationKey</b> when
	 * <b>KeyID</b> is empty.
	 */
	public String getAccountID()
	{
		return FAccountID;
	}

	/**
	 * The API URL returned by the server on authorization.
	 */
	public String getApiURL()
	{
		return FApiURL;
	}

	/**
	 * The application key used for authentication.
	 */
	public String getApplicationKey()
	{
		return FApplicationKey;
	}

	public String getAuthorizationToken()
	{
		return FAuthorizationToken;
	}

	/**
	 * The bucket the authorized key is restricted to, if any.
	 */
	public String getBucketId()
	{
		return FBucketId;
	}

	/**
	 * The set of capabilities of the key used.
	 */
	public TElSet getCapabilities()
	{
		// Returns a copy, so changing the result does not change FCapabilities.
		TElSet result = new TElSet();
		FCapabilities.fpcDeepCopy(result);
		return result;
	}

	/**
	 * The size of upload chunk for large object uploads.
	 */
	public long getChunkedUploadChunkSize()
	{
		return FChunkedUploadChunkSize;
	}

	/**
	 * Object size threshold above which the object is transferred in multiple chunks.
	 */
	public long getChunkedUploadThreshold()
	{
		return FChunkedUploadThreshold;
	}

	public String getDownloadUrl()
	{
		return FDownloadUrl;
	}

	@Override
	public boolean getEmbeddedMetadataMode()
	{
		return super.getEmbeddedMetadataMode();
	}

	public TElHTTPSClient getHTTPClient()
	{
		return FHttpClient;
	}

	/**
	 * The application key id. When set, it is used for authentication instead of <b>AccountID</b>.
	 */
	public String getKeyID()
	{
		return FKeyID;
	}

	/**
	 * If set to <b>True</b>, JSON parsing exceptions are ignored.
	 */
	public boolean getLiberalMode()
	{
		return FLiberalMode;
	}

	/**
	 * The name prefix the authorized key is restricted to, if any.
	 */
	public String getNamePrefix()
	{
		return FNamePrefix;
	}

	/**
	 * Reads information about an object.
	 * @param fileId The version of the object to get the information of.
	 */
	public final TElBackBlazeDataStorageObject getObjectInfo(String fileId)
	{
		TElBackBlazeDataStorageObject result = null;
		TElJsonObject request = new TElJsonObject();
		try
		{
			request.setStringValue("fileId", fileId);
			String[] url = new String[]{""};
			ArrayHelper.concat(FApiURL, "/b2api/v1/b2_get_file_info", url);
			TElJsonEntity response = performPost(url[0], request, "application/json", 200, false);
			try
			{
				if (!(response instanceof TElJsonObject))
					throw new EElBackBlazeDataStorageError(129060, "Invalid JSON response");
				result = new TElBackBlazeDataStorageObject(this);
				result.loadFromJSON((TElJsonObject)response);
				// Secured status depends on the mode. Without embedded metadata, a non-empty
				// file-info entry under FSecMetadataID decides; with it, dsGetEmbSecMetadata is
				// asked and any non-empty result marks the object secured.
				if (!FEmbeddedMetadataMode)
				{
					if (!SBStrUtils.stringIsEmpty(result.getFileInfo().valueByName(FSecMetadataID)))
						result.FSecured = true;
				}
				else
				{
					byte[] buf = SBUtils.emptyArray();
					TElBackBlazeObjectReadParams objParams = new TElBackBlazeObjectReadParams(fileId, SBStrUtils.EmptyString);
					try
					{
						byte[][] temp_obj = new byte[][]{buf};
						dsGetEmbSecMetadata(null, objParams, temp_obj);
						buf = temp_obj[0];
						if (buf != null && buf.length > 0)
							result.FSecured = true;
					}
					finally
					{
						Object[] temp_obj2 = new Object[]{objParams};
						SBUtils.freeAndNil(temp_obj2);
						objParams = (TElBackBlazeObjectReadParams)temp_obj2[0];
					}
				}
			}
			finally
			{
				Object[] temp_obj3 = new Object[]{response};
				SBUtils.freeAndNil(temp_obj3);
				response = (TElJsonEntity)temp_obj3[0];
			}
		}
		finally
		{
			Object[] temp_obj4 = new Object[]{request};
			SBUtils.freeAndNil(temp_obj4);
			request = (TElJsonObject)temp_obj4[0];
		}
		return result;
	}

	/**
	 * The recommended part size reported by the server on authorization.
	 */
	public long getRecommendedPartSize()
	{
		return FRecommendedPartSize;
	}

	/**
	 * The file info key under which secured metadata is stored.
	 */
	public String getSecMetadataID()
	{
		return FSecMetadataID;
	}

	/**
	 * Makes one list request and appends the parsed entries to result. The in/out arrays carry the
	 * resume position from one page to the next.
	 */
	public final void internalList(String bucketId, String prefix, String delimiter, int maxFileCount, boolean listAll, TElDataStorageObjectList result, String[] startFileName, String[] startFileId)
	{
		TElJsonObject request = new TElJsonObject();
		try
		{
			request.setStringValue("bucketId", bucketId);
			if (!SBStrUtils.stringIsEmpty(prefix))
				request.setStringValue("prefix", prefix);
			if (!SBStrUtils.stringIsEmpty(delimiter))
				request.setStringValue("delimiter", delimiter);
			if (maxFileCount > 0)
				request.setIntegerValue("maxFileCount", maxFileCount);
			// startFileName resumes a listing. startFileId is sent only in versions mode.
			if (!SBStrUtils.stringIsEmpty(startFileName[0]))
				request.setStringValue("startFileName", startFileName[0]);
			String url = SBStrUtils.EmptyString;
			// listAll picks the versions endpoint instead of the names endpoint.
			if (!listAll)
			{
				String[] temp_value = new String[]{""};
				ArrayHelper.concat(FApiURL, "/b2api/v1/b2_list_file_names", temp_value);
				url = temp_value[0];
			}
			else
			{
				if (!SBStrUtils.stringIsEmpty(startFileId[0]))
					request.setStringValue("startFileId", startFileId[0]);
				String[] temp_value2 = new String[]{""};
				ArrayHelper.concat(FApiURL, "/b2api/v1/b2_list_file_versions", temp_value2);
				url = temp_value2[0];
			}
			TElJsonEntity response = performPost(url, request, "application/json", 200, false);
			try
			{
				if (!(response instanceof TElJsonObject))
					throw new EElBackBlazeDataStorageError(129060, "Invalid JSON response");
				// The next position is read before the entries. An absent nextFileName becomes
				// empty, and nextFileId is updated only in versions mode.
				startFileName[0] = ((TElJsonObject)response).getStringValue("nextFileName", SBStrUtils.EmptyString);
				if (listAll)
					startFileId[0] = ((TElJsonObject)response).getStringValue("nextFileId", SBStrUtils.EmptyString);
				TElJsonArray jsonArray = ((TElJsonObject)response).getArrayIfExists("files");
				if (jsonArray == null)
					throw new EElBackBlazeDataStorageError(129060, "Invalid JSON response");
				int I = 0;
				int stop = 0;
				stop = jsonArray.getLength() - 1;
				if (stop >= 0)
				{
					for (I = 0; I <= stop; I++)
					{
						// A bad entry fails the whole call with an invalid-response error unless
						// liberal mode is on. In that case the entry is skipped and the remaining
						// entries are still added.
						try
						{
							if (!(jsonArray.getItem(I) instanceof TElJsonObject))
								throw new EElBackBlazeDataStorageError(129060, "Invalid JSON response");
							TElBackBlazeDataStorageObject obj = new TElBackBlazeDataStorageObject(this, bucketId);
							obj.loadFromJSON((TElJsonObject)jsonArray.getItem(I));
							// In embedded mode, entries are not marked secured here; only
							// getObjectInfo checks embedded metadata.
							if (!FEmbeddedMetadataMode)
							{
								if (!SBStrUtils.stringIsEmpty(obj.getFileInfo().valueByName(FSecMetadataID)))
									obj.FSecured = true;
							}
							obj.addToList(result);
						}
						catch (Exception e)
						{
							if (!getLiberalMode())
								throw new EElBackBlazeDataStorageError(129060, "Invalid JSON response");
						}
					}
				}
			}
			finally
			{
				Object[] temp_obj = new Object[]{response};
				SBUtils.freeAndNil(temp_obj);
				response = (TElJsonEntity)temp_obj[0];
			}
		}
		finally
		{
			Object[] temp_obj2 = new Object[]{request};
			SBUtils.freeAndNil(temp_obj2);
			request = (TElJsonObject)temp_obj2[0];
		}
	}

	public final void listFinal(TSBObject state)
	{
		// Frees the state. Only the local copy is nulled, so the caller must drop its own
		// reference.
		Object[] temp_obj = new Object[]{state};
		SBUtils.freeAndNil(temp_obj);
		state = (TSBObject)temp_obj[0];
	}

	public final void listKeysFinal(TSBObject state)
	{
		Object[] temp_obj = new Object[]{state};
		SBUtils.freeAndNil(temp_obj);
		state = (TSBObject)temp_obj[0];
	}

	public final TElBackBlazeDataStorageKeyListState listKeysInit()
	{
		TElBackBlazeDataStorageKeyListState result = null;
		// A fresh key state has no start id, so the first listKeysNext starts at the beginning.
		result = new TElBackBlazeDataStorageKeyListState();
		return result;
	}

	public final TElJsonEntity parseResponse()
	{
		TElJsonEntity result = null;
		// Reads FHttpOutput only when it holds data and the reply is JSON or has no content type;
		// anything else gives null.
		if (SBStreams.streamSize(FHttpOutput) != 0)
		{
			String contentType = FHttpClient.getHeaderByName(FHttpClient.getResponseHeaders(), "Content-Type");
			if (SBStrUtils.stringIsEmpty(contentType) || SBStrUtils.stringStartsWith(contentType, "application/json", true))
			{
				byte[] buf = SBStreams.streamReadAll(FHttpOutput);
				try
				{
					// A parse failure is logged and gives null. performPost then reports it as an
					// unexpected empty response unless allowEmpty is set.
					result = TElJsonEntity.read(buf);
				}
				catch (Exception e)
				{
					result = null;
					TElDumper dumper = SBDumper.Dumper;
					if (dumper != null && dumper.getLevel().fpcOrdinal() != 0)
					{
						SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBackBlazeDataStorage", "TElBackBlazeDataStorage", "ParseResponse", e);
					}
				}
				// The raw body bytes are released once parsing is done.
				byte[][] temp_obj = new byte[][]{buf};
				SBUtils.releaseArray(temp_obj);
				buf = temp_obj[0];
			}
		}
		return result;
	}

	public final TElJsonEntity performContentGet(String url, TElStringList addHeaders, int[] expectedStatus, TElStream stream)
	{
		TElJsonEntity result = null;
		int I = 0;
		int stop = 0;
		// A null expectedStatus becomes a zero-length copy, so it accepts any status just like an
		// empty list.
		int[] localCodes = new int[expectedStatus != null ? expectedStatus.length : 0];
		ArrayHelper.copyArray(expectedStatus, localCodes);
		checkTransport();
		try
		{
			FHttpClient.getRequestParameters().getCustomHeaders().clear();
			if (addHeaders != null)
				FHttpClient.getRequestParameters().getCustomHeaders().assign(addHeaders);
			// The caller's stream replaces FHttpOutput as the output, so the body goes straight
			// there. The finally detaches it, and the next checkTransport re-attaches FHttpOutput.
			FHttpClient.setOutputStream(stream);
			FHttpClient.get(url);
		}
		finally
		{
			FHttpClient.setOutputStream(null);
			FHttpClient.getRequestParameters().setContentType(SBStrUtils.EmptyString);
		}
		// an empty list of expected codes accepts any status
		boolean localFound = false;
		stop = localCodes.length - 1;
		if (stop >= 0)
		{
			for (I = 0; I <= stop; I++)
			{
				if (FHttpClient.getServerStatusCode() == localCodes[I])
				{
					localFound = true;
					break;
				}
			}
		}
		else
			localFound = true;
		// On success the info comes from the headers. On failure the body is parsed for an error
		// object to attach to the exception.
		if (!localFound)
			result = parseResponse();
		else
			result = extractDownloadInfoResult();
		if (!localFound)
		{
			if (result != null)
			{
				try
				{
					throw new EElBackBlazeServerError(FHttpClient.getServerStatusCode(), FHttpClient.getServerReasonPhrase(), result);
				}
				finally
				{
					Object[] temp_obj = new Object[]{result};
					SBUtils.freeAndNil(temp_obj);
					result = (TElJsonEntity)temp_obj[0];
				}
			}
			else
				throw new EElBackBlazeServerError(FHttpClient.getServerStatusCode(), FHttpClient.getServerReasonPhrase());
		}
		return result;
	}

	public final TElJsonEntity performContentPost(String url, TElJsonObject request, TElStringList addHeaders, int[] expectedStatus, TElStream inStream, TElStream outStream)
	{
		TElJsonEntity result = null;
		int I = 0;
		int stop = 0;
		int[] localCodes = new int[expectedStatus != null ? expectedStatus.length : 0];
		ArrayHelper.copyArray(expectedStatus, localCodes);
		checkTransport();
		// A null output stream means upload mode: the reply body lands in FHttpOutput and is
		// parsed as JSON. With an output stream it is download mode, and the body goes to that
		// stream.
		boolean isUpload = outStream == null;
		try
		{
			FHttpClient.getRequestParameters().getCustomHeaders().clear();
			if (addHeaders != null)
				FHttpClient.getRequestParameters().getCustomHeaders().assign(addHeaders);
			if (!isUpload)
				FHttpClient.setOutputStream(outStream);
			// The body source, in order of priority: the input stream, else the serialized JSON
			// request, else an empty body.
			if (inStream != null)
			{
				FHttpClient.post(url, inStream, false);
			}
			else
				if (request != null)
				{
					byte[][] temp_buf = new byte[][]{new byte[0]};
					request.write(temp_buf, 0);
					byte[] buf = temp_buf[0];
					try
					{
						FHttpClient.post(url, buf);
					}
					finally
					{
						byte[][] temp_obj = new byte[][]{buf};
						SBUtils.releaseArray(temp_obj);
						buf = temp_obj[0];
					}
				}
				else
					FHttpClient.post(url, "");
		}
		finally
		{
			if (!isUpload)
				FHttpClient.setOutputStream(null);
			FHttpClient.getRequestParameters().setContentType(SBStrUtils.EmptyString);
		}
		// an empty list of expected codes accepts any status
		boolean localFound = false;
		stop = localCodes.length - 1;
		if (stop >= 0)
		{
			for (I = 0; I <= stop; I++)
			{
				if (FHttpClient.getServerStatusCode() == localCodes[I])
				{
					localFound = true;
					break;
				}
			}
		}
		else
			localFound = true;
		// Only a successful download returns header info. Uploads and failed calls return the
		// parsed body.
		if (!isUpload && localFound)
			result = extractDownloadInfoResult();
		else
			result = parseResponse();
		if (!localFound)
		{
			if (result != null)
			{
				try
				{
					throw new EElBackBlazeServerError(FHttpClient.getServerStatusCode(), FHttpClient.getServerReasonPhrase(), result);
				}
				finally
				{
					Object[] temp_obj = new Object[]{result};
					SBUtils.freeAndNil(temp_obj);
					result = (TElJsonEntity)temp_obj[0];
				}
			}
			else
				throw new EElBackBlazeServerError(FHttpClient.getServerStatusCode(), FHttpClient.getServerReasonPhrase());
		}
		return result;
	}

	public final TElJsonEntity performPost(String url, TElJsonObject request, String contentType, int expectedStatus, boolean allowEmpty)
	{
		TElJsonEntity result = null;
		// The headers list is cleared first, then gets only the Authorization header with
		// FAuthorizationToken, so authorize must have run before this call.
		checkTransport();
		FHttpClient.getRequestParameters().getCustomHeaders().clear();
		TElStringList customHeaders = FHttpClient.getRequestParameters().getCustomHeaders();
		String[] temp_value = new String[]{""};
		ArrayHelper.concat("Authorization: ", FAuthorizationToken, temp_value);
		customHeaders.add(temp_value[0]);
		// The content type applies only to this request and is cleared again in the finally.
		if (!SBStrUtils.stringIsEmpty(contentType))
			FHttpClient.getRequestParameters().setContentType(contentType);
		try
		{
			if (request != null)
			{
				byte[][] temp_buf = new byte[][]{new byte[0]};
				request.write(temp_buf, 0);
				byte[] buf = temp_buf[0];
				try
				{
					FHttpClient.post(url, buf);
				}
				finally
				{
					byte[][] temp_obj = new byte[][]{buf};
					SBUtils.releaseArray(temp_obj);
					buf = temp_obj[0];
				}
			}
			else
				FHttpClient.post(url, "");
		}
		finally
		{
			FHttpClient.getRequestParameters().setContentType(SBStrUtils.EmptyString);
		}
		// The body is parsed before the status is checked, so an error reply can be attached to
		// the exception. When allowEmpty is false, a missing or non-JSON body fails even with the
		// expected status.
		result = parseResponse();
		// an expected status of 0 accepts any status
		if (expectedStatus != 0 && FHttpClient.getServerStatusCode() != expectedStatus)
		{
			if (result != null)
			{
				try
				{
					throw new EElBackBlazeServerError(FHttpClient.getServerStatusCode(), FHttpClient.getServerReasonPhrase(), result);
				}
				finally
				{
					Object[] temp_obj2 = new Object[]{result};
					SBUtils.freeAndNil(temp_obj2);
					result = (TElJsonEntity)temp_obj2[0];
				}
			}
			else
				throw new EElBackBlazeServerError(FHttpClient.getServerStatusCode(), FHttpClient.getServerReasonPhrase());
		}
		else
			if (result == null && !allowEmpty)
				throw new EElBackBlazeDataStorageError(129060, "Unexpected empty response received");
		return result;
	}

	public final void refreshObject(TElBackBlazeDataStorageObject obj)
	{
		// Copies fresh info from b2_get_file_info into obj, looked up by its file id.
		obj.assign(getObjectInfo(obj.getFileId()));
	}

	public final void releaseBucket(TElBackBlazeDataStorageBucket bucket)
	{
		// Frees the bucket. The caller's own reference still points to it and must not be used
		// afterwards.
		Object[] temp_obj = new Object[]{bucket};
		SBUtils.freeAndNil(temp_obj);
		bucket = (TElBackBlazeDataStorageBucket)temp_obj[0];
	}

	public final void releaseKey(TElBackBlazeDataStorageKey key)
	{
		Object[] temp_obj = new Object[]{key};
		SBUtils.freeAndNil(temp_obj);
		key = (TElBackBlazeDataStorageKey)temp_obj[0];
	}

	public void setAccountID(String value)
	{
		FAccountID = value;
	}

	public void setApplicationKey(String value)
	{
		FApplicationKey = value;
	}

	public void setChunkedUploadChunkSize(long value)
	{
		FChunkedUploadChunkSize = value;
	}

	public void setChunkedUploadThreshold(long value)
	{
		FChunkedUploadThreshold = value;
	}

	@Override
	public void setEmbeddedMetadataMode(boolean value)
	{
		super.setEmbeddedMetadataMode(value);
	}

	public final void setHttpClient(TElHTTPSClient value)
	{
		// The old client is detached from FHttpOutput and the buffer is freed; the next
		// checkTransport attaches a new buffer. The old client itself is neither closed nor freed.
		if (FHttpClient != null)
		{
			if (FHttpClient.getOutputStream() == FHttpOutput)
				FHttpClient.setOutputStream(null);
			Object[] temp_obj = new Object[]{FHttpOutput};
			SBUtils.freeAndNil(temp_obj);
			FHttpOutput = (TElMemoryStream)temp_obj[0];
		}
		FHttpClient = value;
	}

	public void setKeyID(String value)
	{
		FKeyID = value;
	}

	public void setLiberalMode(boolean value)
	{
		FLiberalMode = value;
	}

	public void setSecMetadataID(String value)
	{
		FSecMetadataID = value;
	}

	/**
	 * Checks that a bucket name is 6 to 50 characters long and uses only letters, digits and "-".
	 */
	public final void validateBucketName(String bucketName)
	{
		BackBlazeDataStorageValidateBucketNameVars nestedVars = new BackBlazeDataStorageValidateBucketNameVars();
		int len = 0;
		if (bucketName == null)
			len = 0;
		else
			len = bucketName.length();
		// A null name counts as length 0 and fails. For example, "abc" fails on length and
		// "my-bucket-01" passes.
		if (len < 6 || len > 50)
			throw new EElBackBlazeDataStorageError(129040, "Invalid bucket name");
		int I = 0;
		for (I = 0; I < len; I++)
		{
			// Each character must appear in bucketNameAlphabet, found by linear search;
			// "my_bucket" fails on the underscore.
			if (!charPresentInArray(nestedVars, bucketName.charAt(I), bucketNameAlphabet))
				throw new EElBackBlazeDataStorageError(129040, "Invalid bucket name");
		}
	}

	/**
	 * Checks that a file name is 1 to 1024 characters long, contains no control characters or
	 * backslashes, neither starts nor ends with "/" and contains no "//".
	 */
	public final void validateFileName(String fileName)
	{
		int len = 0;
		if (fileName == null)
			len = 0;
		else
			len = fileName.length();
		if (len < 1 || len > 1024)
			throw new EElBackBlazeDataStorageError(129040, "Invalid file name");
		int I = 0;
		for (I = 0; I < len; I++)
		{
			// Characters below space, DEL and backslash are rejected; for example, a tab or "a\b"
			// fails.
			if (fileName.charAt(I) < ' ' || fileName.charAt(I) == '\u007f' || fileName.charAt(I) == '\\')
				throw new EElBackBlazeDataStorageError(129040, "Invalid file name");
		}
		// Indexes 0 and len-1 are valid here, because the length check above guarantees at least
		// one character.
		if (fileName.charAt(0) == '/')
			throw new EElBackBlazeDataStorageError(129040, "Invalid file name");
		if (fileName.charAt(len - 1) == '/')
			throw new EElBackBlazeDataStorageError(129040, "Invalid file name");
		// A "//" at the very start is already rejected by the leading-slash check, so this test
		// only has to catch later ones; "a//b" fails.
		if (SBStrUtils.stringIndexOf(fileName, "//") > 0)
			throw new EElBackBlazeDataStorageError(129040, "Invalid file name");
	}

}
