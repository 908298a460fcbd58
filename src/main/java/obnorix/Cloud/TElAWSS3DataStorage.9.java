package obnorix.Cloud;

import support.ArrayHelper;

import java.util.Date;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElHMACKeyMaterial;
import obnorix.Base.TElHashFunction;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElStream;
import obnorix.Base.TElStringList;
import obnorix.Base.TSBLong;
import obnorix.Base.TSBString;

public class TElAWSS3DataStorage extends TElCustomDataStorage
{
	protected TSBAWSAuthType FAuthType;
	protected String FKeyID;
	protected String FAccessKey;
	protected boolean FUseSSL;

	protected TElMemoryStream FOutputStream;
	protected TElStringList FAWSHeaders;
	
	protected boolean FUseCRCCheck;
	protected boolean FUseDelayedPut;
	protected boolean FUseURLEncoding;

	protected boolean FUseVersion4Signatures;
	protected int FVersion4SignatureHashAlgorithm;
	protected byte[] FLastV4SigHash;

	protected String FSecMetadataID;

	protected int FOptions;
    protected long FMultipartUploadPartSize;
    protected long FMultipartUploadThreshold;

    protected int FRetryCount;
    protected TSBAWSS3BucketAccessType FBucketAccessType;
    
    protected String FBaseURL;
    protected String FRegionID;
    protected TSBAWSS3Region FRegion;

		public final void setObjectACL(String bucketName, String objectKey, TElAWSS3AccessControlPolicy policy, TElStringList httpResponse) {
			setObjectACL(bucketName, objectKey, policy.saveToXML(), httpResponse);
		}
		
		public final void writeObject(String bucketName, String key, TElStream inputStream, 
					String secMetadataID, String md5Hash, TElStringList extraHeaders, 
					TElStringList returnHeaders, TElCustomDataStorageSecurityHandler handler) throws ClassNotFoundException {
			// Empty strings are passed for metadataID and contentType.
			writeObject(bucketName, key, inputStream, secMetadataID, md5Hash, "", "", extraHeaders, returnHeaders, handler);
		}

		public final TElCustomDataStorageObject copyObject(TElAWSS3DataStorageObject srcObject, String destBucket, String destKey, 
					TElCustomDataStorageSecurityHandler secHandler) {

			TElCustomDataStorageSecurityHandler srcHandler = (srcObject.FHandler != null && srcObject.FHandler.canDecrypt()) 
				? srcObject.FHandler : null;

			TElAWSS3ObjectCopyParams opts = new TElAWSS3ObjectCopyParams(destBucket, destKey, srcObject.getBucketName(), srcObject.getKey(), 
                TSBAWSS3ReadObjectCondition.awsrNone, new java.util.Date(), "", "", null, null);
			TElCustomDataStorageObject result;
			try {
				// The copy returns a possibly different source handler through this one-element
				// array.
				TElCustomDataStorageSecurityHandler[] handlers = new TElCustomDataStorageSecurityHandler[] { srcHandler };
				result = dsCopyObject(srcObject, opts, handlers, secHandler);
				srcHandler = handlers[0];
			} finally {
				// freeAndNil takes a one-element array; the variable is read back from it so it
				// holds what freeAndNil left there.
				Object[] os = { opts };
				SBUtils.freeAndNil(os);
				opts = (TElAWSS3ObjectCopyParams) os[0];
			}
			// A new handler returned by the copy replaces (and frees) the object's current one
			if (srcHandler != null && srcHandler != srcObject.FHandler) {
				if (srcObject.FHandler != null)
				{
					Object[] os = { srcObject.FHandler };
					SBUtils.freeAndNil(os);
					srcObject.FHandler = (TElCustomDataStorageSecurityHandler) os[0];
				}
				srcObject.FHandler = srcHandler;
			}
			return result;
		}

		public final TElAWSS3DataStorageBucket createBucket(String bucketName, String acl, TElStringList httpResponse) {
			return createBucket(bucketName, acl, "", httpResponse);
		}

		public final TElAWSS3DataStorageObject createObject(String bucketName, String objectKey, TElCustomDataStorageSecurityHandler securityHandler) throws ClassNotFoundException {
			return createObject(bucketName, objectKey, "", "", null, null, securityHandler);
		}

		public final void getBucketACL(String bucketName, TElAWSS3AccessControlPolicy policy, TElStringList httpResponse) {
			internalGetBucketACL(bucketName, httpResponse);
	        
			// Read and parse stream
			FOutputStream.setPosition(0);
			policy.loadFromXML(FOutputStream);
		}

		public final void getObjectACL(String bucketName, String objectKey, TElAWSS3AccessControlPolicy policy, TElStringList httpResponse) {
			internalGetObjectACL(bucketName, objectKey, httpResponse);
	        
			// Read and parse stream
			FOutputStream.setPosition(0);
			policy.loadFromXML(FOutputStream);
		}

		public final String[] list(String bucketName) {
			 String[]returnValue = new String[0];
			 		// The cast selects the overload that takes an httpResponse list; null asks for
			 		// no response lines.
			 		returnValue = list(bucketName, (TElStringList) null);
			return returnValue;
		}

		public final String[] listBuckets() {
			 String[]returnValue = new String[0];
			 		TElStringList buckets = new TElStringList();
							try {
				listBuckets(buckets);
				
				// Names are copied into the array before the list is freed. An empty list gives a
				// zero-length array.
				returnValue = new String[buckets.getCount()];
				
				int i = 0;
				
				for (i = 0; i <= (buckets.getCount() - 1); i++)
					returnValue[i] = buckets.getString(i);
			}
			finally {
				Object[] os = { buckets };
				SBUtils.freeAndNil(os);
				buckets = (TElStringList) os[0];
			}
			return returnValue;
		}

		public final void readBlock(TElAWSS3DataStorageObject dataStorageObject, TElStream outputStream, long startPos, long blockSize, 
					TSBLong actualBlockSize, TSBAWSS3ReadObjectCondition condition, java.util.Date ifModified, String ifETagMismatch) {
			readBlock(dataStorageObject, outputStream, startPos, blockSize, actualBlockSize, condition, ifModified, ifETagMismatch, 
					null, null, new TSBString(), new TSBString(), new TSBString());
		}

		public final void readObject(TElAWSS3DataStorageObject dataStorageObject, TElStream outputStream, 
					TSBAWSS3ReadObjectCondition condition, java.util.Date ifModified, String ifETagMismatch) throws ClassNotFoundException {
			readObject(dataStorageObject, outputStream, condition, ifModified, ifETagMismatch, null, null, new TSBString(), new TSBString(), new TSBString());
		}

		public final void setBucketACL(TElAWSS3DataStorageBucket bucket, String acl) {			setBucketACL(bucket.getName(), acl, null);
		}

		public final void setBucketPaymentConfiguration(TElAWSS3DataStorageBucket bucket, boolean requestorPays) {
			// requestorPays true sends "Requester"; false sends "BucketOwner".
			String payer = !requestorPays ? "BucketOwner" : "Requester";
			setBucketPaymentConfiguration(bucket.getName(), payer);
		}

		public final void setObjectACL(TElAWSS3DataStorageObject dataStorageObject, String acl) {			setObjectACL(dataStorageObject.getBucketName(), dataStorageObject.getKey(), acl, null);
		}

		public final void writeObject(String bucketName, String key, TElStream inputStream,
					TElCustomDataStorageSecurityHandler secHandler) throws ClassNotFoundException {
			// Empty secMetadataID and md5Hash, and no extra or returned headers.
			writeObject(bucketName, key, inputStream, "", "", null, null, secHandler);
		}

		public final TElAWSS3DataStorageObject createObject(TElAWSS3DataStorageBucket bucket, String objectKey) throws ClassNotFoundException {
			return createObject(bucket.getName(), objectKey, "", "", null, null, null);
		}

		public final void getBucketACL(TElAWSS3DataStorageBucket bucket, TElAWSS3AccessControlPolicy policy) {
			getBucketACL(bucket.getName(), policy, null);
		}

		public final void getObjectACL(TElAWSS3DataStorageObject dataStorageObject, TElAWSS3AccessControlPolicy policy) {
			getObjectACL(dataStorageObject.getBucketName(), dataStorageObject.getKey(), policy, null);
		}

		public final String[] list(String bucketName, String prefix, int maxCount) {
			 String[]returnValue = new String[0];
			 TElDataStorageObjectList objList = new TElDataStorageObjectList();
						try {
				list(bucketName, objList, prefix, "", maxCount, null, null);
				
				// Object names are copied out before objList is freed. No matches give a
				// zero-length array.
				returnValue = new String[objList.getCount()];
				
				int i = 0;
				for (i = 0; i <= (objList.getCount() - 1); i++)
					returnValue[i] = objList.getObject(i).getName();
			}
			finally {
				Object[] os = { objList };
				SBUtils.freeAndNil(os);
				objList = (TElDataStorageObjectList) os[0];
			}
			return returnValue;
		}

		public final void readBlock(TElAWSS3DataStorageObject dataStorageObject, TElStream outputStream, long startPos, long blockSize, 
					TSBLong actualBlockSize, TSBAWSS3ReadObjectCondition condition, Date ifModified, 
					String ifETagMismatch, TElStringList versionIDs, TElStringList retrievedVersionIDs, 
					TSBString contentType, TSBString contentDisposition, TSBString eTag) {
			readBlock(dataStorageObject, outputStream, startPos, blockSize, actualBlockSize, condition, ifModified, ifETagMismatch, 
					versionIDs, retrievedVersionIDs, contentType, contentDisposition, new TSBString(), eTag);
		}

		public final void readObject(TElAWSS3DataStorageObject dataStorageObject, TElStream outputStream, 
					TSBAWSS3ReadObjectCondition condition, Date ifModified, String ifETagMismatch, 
					TElStringList versionIDs, TElStringList retrievedVersionIDs, TSBString contentType, 
					TSBString contentDisposition, TSBString eTag) throws ClassNotFoundException {
			readObject(dataStorageObject, outputStream, condition, ifModified, ifETagMismatch, versionIDs, retrievedVersionIDs, 
					contentType, contentDisposition, new TSBString(), eTag);
		}

		public final void setBucketACL(TElAWSS3DataStorageBucket bucket, TElAWSS3AccessControlPolicy policy) {
			setBucketACL(bucket.getName(), policy, null);
		}

		public final void setObjectACL(TElAWSS3DataStorageObject dataStorageObject, TElAWSS3AccessControlPolicy policy) {
			setObjectACL(dataStorageObject.getBucketName(), dataStorageObject.getKey(), policy, null);
		}

		public final void writeObject(TElAWSS3DataStorageObject dataStorageObject, TElStream inputStream, String secMetadataID, 
					String md5Hash, String metadataID, String contentType, TElStringList extraHeaders, TElStringList returnHeaders, 
					TElCustomDataStorageSecurityHandler secHandler) throws ClassNotFoundException {
			String key = dataStorageObject.getKey();
			validateKeyName(key);
			
			// charAt(0) throws on an empty key, so the key must be non-empty once validateKeyName
			// has run. A key without a leading slash gets one, e.g. "docs/a.txt" becomes
			// "/docs/a.txt".
			if (key.charAt(0) != '/') {
				String[] joined = new String[] { "" };
				ArrayHelper.concat("/", key, joined);
				key = joined[0];
			}

			TElAWSS3ObjectWriteParams writeParams = new TElAWSS3ObjectWriteParams(dataStorageObject.getBucketName(), 
				key, secMetadataID, md5Hash, metadataID, contentType, extraHeaders, returnHeaders);		
			try {	
				dsWriteObject(inputStream, 0, null, writeParams, secHandler);

				// The new ETag is read before writeParams is freed in the finally block.
				dataStorageObject.FETag = writeParams.getNewETag();
			} finally {
				Object[] os = { writeParams };
				SBUtils.freeAndNil(os);
				writeParams = (TElAWSS3ObjectWriteParams) os[0];
			}
		}


		public final TElAWSS3DataStorageObject createObject(TElAWSS3DataStorageBucket bucket, String objectKey, TElCustomDataStorageSecurityHandler securityHandler) throws ClassNotFoundException {
			return createObject(bucket.getName(), objectKey, "", "", null, null, securityHandler);
		}

		public final String[] list(String bucketName, TElStringList httpResponse) {
			 String[]returnValue = new String[0];
			 TElDataStorageObjectList objList = new TElDataStorageObjectList();
						try {
				list(bucketName, objList, httpResponse);
				
				// Names are copied out before objList is freed. No matches give a zero-length
				// array.
				returnValue = new String[objList.getCount()];
				
				int i = 0;
				for (i = 0; i <= (objList.getCount() - 1); i++)
					returnValue[i] = objList.getObject(i).getName();
			}
			finally {
				Object[] os = { objList };
				SBUtils.freeAndNil(os);
				objList = (TElDataStorageObjectList) os[0];
			}
			return returnValue;
		}

		public final void readBlock(TElAWSS3DataStorageObject dataStorageObject, TElStream outputStream, long startPos, long blockSize, 
					TSBLong actualBlockSize, TSBAWSS3ReadObjectCondition condition, java.util.Date ifModified, 
					String ifETagMismatch, TElStringList versionIDs, TElStringList retrievedVersionIDs, 
					TSBString contentType, TSBString contentDisposition, TSBString contentEncoding, 
					TSBString eTag) {
			TElCustomDataStorageSecurityHandler dsh = (dataStorageObject.FHandler != null) ? (dataStorageObject.FHandler) : (null);	
			TElAWSS3ObjectReadParams params = new TElAWSS3ObjectReadParams(dataStorageObject.getBucketName(), dataStorageObject.getKey(), condition, 
					ifModified, ifETagMismatch, retrievedVersionIDs, versionIDs);		
			try {	
				// dsReadBlock reports the bytes read through a one-element array; it is copied
				// back to actualBlockSize afterwards.
				long[] blockSizeRef = new long[] { actualBlockSize.value };
				TElCustomDataStorageSecurityHandler[] handlers = new TElCustomDataStorageSecurityHandler[] { dsh };
				dsReadBlock(startPos, blockSize, outputStream, blockSizeRef, dataStorageObject, null, handlers);
				actualBlockSize.value = blockSizeRef[0];
				dsh = handlers[0];

				// A different handler from the read takes ownership: the object's previous handler
				// is freed first, then replaced. The same handler, or null, leaves FHandler
				// untouched.
				if (dsh != null && dsh != dataStorageObject.FHandler) {
					if (dataStorageObject.FHandler != null)
					{
						Object[] os = { dataStorageObject.FHandler };
						SBUtils.freeAndNil(os);
						dataStorageObject.FHandler = (TElCustomDataStorageSecurityHandler) os[0];
						dataStorageObject.FHandler = dsh  ;
					}
					else
						dataStorageObject.FHandler = dsh  ;
				}
                
				// All result fields are copied out of params here, inside the try, because params
				// is freed in the finally block.
				contentType.assign(params.getObjContentType()).fpcDeepCopy(contentType);
				contentDisposition.assign(params.getObjContentDisposition()).fpcDeepCopy(contentDisposition);
				contentEncoding.assign(params.getObjContentEncoding()).fpcDeepCopy(contentEncoding);
				eTag.assign(params.getObjETag()).fpcDeepCopy(eTag);
			} finally {
				Object[] os = { params };
				SBUtils.freeAndNil(os);
				params = (TElAWSS3ObjectReadParams) os[0];
			}
		}

		public final void readObject(TElAWSS3DataStorageObject dataStorageObject, TElStream outputStream, 
					TSBAWSS3ReadObjectCondition condition, java.util.Date ifModified, String ifETagMismatch, 
					TElStringList versionIDs, TElStringList retrievedVersionIDs, TSBString contentType, 
					TSBString contentDisposition, TSBString contentEncoding, TSBString eTag) throws ClassNotFoundException {
			TElCustomDataStorageSecurityHandler dsh = (dataStorageObject.FHandler != null) ? (dataStorageObject.FHandler) : (null);		
			TElAWSS3ObjectReadParams params = new TElAWSS3ObjectReadParams(dataStorageObject.getBucketName(), dataStorageObject.getKey(), condition, 
				ifModified, ifETagMismatch, retrievedVersionIDs, versionIDs);
			try {	
				TElCustomDataStorageSecurityHandler[] handlers = new TElCustomDataStorageSecurityHandler[] { dsh };
				dsReadObject(outputStream, dataStorageObject, params, handlers);
				dsh = handlers[0];

				// Same handler ownership rule as in readBlock: a new handler replaces the current
				// one and the old one is freed.
				if (dsh != null && dsh != dataStorageObject.FHandler) {
					if (dataStorageObject.FHandler != null)
					{
						Object[] os = { dataStorageObject.FHandler };
						SBUtils.freeAndNil(os);
						dataStorageObject.FHandler = (TElCustomDataStorageSecurityHandler) os[0];
						dataStorageObject.FHandler = dsh  ;
					}
					else
						dataStorageObject.FHandler = dsh  ;
				}

				contentType.assign(params.getObjContentType()).fpcDeepCopy(contentType);
				contentDisposition.assign(params.getObjContentDisposition()).fpcDeepCopy(contentDisposition);
				contentEncoding.assign(params.getObjContentEncoding()).fpcDeepCopy(contentEncoding);
				eTag.assign(params.getObjETag()).fpcDeepCopy(eTag);
			} finally {
				Object[] os = { params };
				SBUtils.freeAndNil(os);
				params = (TElAWSS3ObjectReadParams) os[0];
			}
		}

		public final void writeObject(TElAWSS3DataStorageObject dataStorageObject, TElStream inputStream, 
					String secMetadataID,  String md5Hash, String contentType, TElStringList extraHeaders, TElStringList returnHeaders, 
					TElCustomDataStorageSecurityHandler secHandler) throws ClassNotFoundException {
			String bucketName = dataStorageObject.getBucketName();
			String key = dataStorageObject.getKey();
			// writeObject returns the new ETag through this one-element array, and it is stored on
			// the object.
			String[] newETag = new String[] { "" };
			writeObject(bucketName, key, inputStream, secMetadataID, md5Hash, "", contentType, extraHeaders, returnHeaders, secHandler, newETag);
			
			dataStorageObject.FETag = newETag[0];
		}

		public final String[] list(TElAWSS3DataStorageBucket bucket) {
			 String[]returnValue = new String[0];
			 		returnValue = list(bucket.getName(), (TElStringList) null);
			return returnValue;
		}

		public final void writeObject(TElAWSS3DataStorageObject dataStorageObject, TElStream inputStream,
					String secMetadataID, String md5Hash, TElStringList extraHeaders,
					TElStringList returnHeaders, TElCustomDataStorageSecurityHandler secHandler) throws ClassNotFoundException {
			String bucketName = dataStorageObject.getBucketName();
			String key = dataStorageObject.getKey();
			// The new ETag comes back through this array. Empty metadata ID and content type are
			// passed.
			String[] newETag = new String[] { "" };
			writeObject(bucketName, key, inputStream, secMetadataID, md5Hash, "", "", extraHeaders, returnHeaders, secHandler, newETag);
			
			dataStorageObject.FETag = newETag[0];
		}

	// HMAC of data under the given key with the given hash algorithm (used for V4 signatures)
	public static final byte[] awsCalculateAuthValueV4Hmac(AuthV4NestedVars nestedVars, int hashKind, byte[] key, byte[] data) {
		 byte [] returnValue = new byte [] {};
				TElHMACKeyMaterial hmac_key = new TElHMACKeyMaterial(null);
		try {
			hmac_key.setKey(key);
			TElHashFunction hmac = new TElHashFunction(hashKind, hmac_key);
			
			try {
				hmac.setKey(hmac_key);
				hmac.update(data, 0, (data != null) ? (data.length) : (0));
				returnValue = hmac.finish();
			}
			finally {
				Object[] os = { hmac };
				SBUtils.freeAndNil(os);
				hmac = (TElHashFunction) os[0];
			}
		}
		finally {
			Object[] os = { hmac_key };
			SBUtils.freeAndNil(os);
			hmac_key = (TElHMACKeyMaterial) os[0];
		}
		
		return returnValue;
	}

	// Appends "=" to a URI parameter that has no value part
	public static final String awsCalculateSignatureV4FormatUriParameter(SigV4NestedVars nestedVars, String param) {
		String parsed ;
        
		// No '=' means the parameter has no value part. For example "acl" becomes "acl=", while
		// "versionId=5" is returned unchanged.
		if (SBStrUtils.stringIndexOf(param, '=') < 1) {
			String[] joined = new String[] { "" };
			ArrayHelper.concat(param, "=", joined);
			parsed = joined[0];
		}
		else
			parsed = param;
        
		return parsed;
	}

	/**
	 * Builds a copy name from a counter: counter 0 gives "name.copy", counter 3 gives
	 * "name.copy.3". Any non-zero counter, negative ones too, is appended as written.
	 */
	public static final String awsGetNextKeyName(NextKeyNestedVars nestedVars, String oldName, int counter) {
		String add ;
        
		if (counter != 0) {
			String[] joined = new String[] { "" };
			ArrayHelper.concatAll(joined, new String[] { oldName, ".copy.", SBStrUtils.intToStr(counter) });
			add = joined[0];
		}
		else {
			String[] joined = new String[] { "" };
			ArrayHelper.concat(oldName, ".copy", joined);
			add = joined[0];
		}
        
		return add;
	}

	public static final boolean awsCharPresentInArray(BucketNameNestedVars nestedVars, char c, char[] arr) {
		 boolean returnValue = false;
				int i = 0;
		// A null array has length 0, so the result is false.
		for (i = 0; i <= ((arr != null ? arr.length : 0) - 1); i++)
		{
			
			if (arr[i] == c)
			{
				returnValue = true;
				return returnValue;
			}
		}
		return returnValue;
	}

	public static final char[] awsCopyCharArray(BucketNameNestedVars nestedVars, char[] arr) {
			 // A null array yields an empty array, not null. Elements are copied one by one, so
			 // later changes to res do not touch arr.
			 char[]res = new char[arr != null ? arr.length : 0];
				int i = 0;
		for (i = 0; i <= ((arr != null ? arr.length : 0) - 1); i++)
			res[i] = arr[i];
		return res;
	}

	public TElAWSS3DataStorage()
	{
		super();

		this.FSecurityHandler = null;
		this.FAuthType = TSBAWSAuthType.awsaAccessKey;
		this.FKeyID = "";
		this.FAccessKey = "";
		// Defaults: SSL on, delayed PUT and URL encoding on, V4 signatures off, HEAD requests
		// enabled, no retries.
		this.FUseSSL = true;
		this.FOutputStream = new TElMemoryStream();
		this.FAWSHeaders = new TElStringList();
		this.FUseCRCCheck = false;
		this.FUseDelayedPut = true;
		this.FUseURLEncoding = true;
		this.FUseVersion4Signatures = false;
		this.FVersion4SignatureHashAlgorithm = 28932;
		this.FLastV4SigHash = new byte[] {};
		this.FSecMetadataID = "eldosdefsecinfo";
		this.FOptions = SBAWSDataStorage.awsoptUseHeadRequests;
		this.FMultipartUploadPartSize = 5  * 1024 * 1024;
		// The long suffix keeps this from overflowing int: 5 * 1024^3 is 5,368,709,120, above
		// Integer.MAX_VALUE, so the threshold is 5,368,709,119 bytes. The part size above, 5 *
		// 1024 * 1024 = 5,242,880, fits in int.
		this.FMultipartUploadThreshold = 5L  * 1024 * 1024 * 1024 -1;
		this.FRetryCount = 0;
		this.FBucketAccessType = TSBAWSS3BucketAccessType.awsbatAuto;
		this.FBaseURL = "s3.amazonaws.com";
		this.FRegionID = "us-east-1";
		this.FRegion = TSBAWSS3Region.awsrDefault;
	}


	public static void fpc_init_typed_consts_helper()
	{
	}
	
	@Override
	public void Destroy()
	{
		// The output stream and header list belong to this instance and are freed before the base
		// destructor runs.
		Object[] os = { this.FOutputStream };
		SBUtils.freeAndNil(os);
		this.FOutputStream = (TElMemoryStream) os[0];
		Object[] os1 = { this.FAWSHeaders };
		SBUtils.freeAndNil(os1);
		this.FAWSHeaders = (TElStringList) os1[0];
		
		super.Destroy();
	}

	public final TElAWSS3DataStorageBucket acquireBucket(String bucketName) 
	{
		TElAWSS3DataStorageBucket result;

		// The bucket is checked only at call time. A missing bucket raises error 129034. Each call
		// returns a new bucket object bound to this storage.
		if (!bucketExists(bucketName, null))
			throw new EElAWSS3DataStorageError(129034, "Bucket does not exist");
		result = new TElAWSS3DataStorageBucket(this);
		result.FName = bucketName;

		return result;
	}

}
