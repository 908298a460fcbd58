package obnorix.Cloud;

import support.ArrayHelper;

import java.util.Date;
import obnorix.Base.SBUtils;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElStream;
import obnorix.Base.TElStringList;
import obnorix.Base.TSBLong;
import obnorix.Base.TSBString;
import obnorix.HTTP.Client.TElHTTPSClient;

/**
 * S3 data storage. Most overloads here pass null for extra headers or params and delegate to the
 * full form.
 */
public class TElAWSS3DataStorage extends TElCustomDataStorage
{
	
	protected TElHTTPSClient FHTTPClient;
	protected TElMemoryStream FOutputStream;
	
	protected boolean FUseVersion4Signatures;
	/**
	 * The payload hash is computed with this algorithm for every request in this class, whether or
	 * not version 4 signing is on.
	 */
	protected int FVersion4SignatureHashAlgorithm;

	// Adds a web site configuration (index and error documents) to a bucket
	public final void setBucketWebSiteConfiguration(String bucketName, String indexDocumentSuffix, String errorDocPath, TElStringList extraHeaders) {
	
	  String[] infoTmp = new String[1];
	  ArrayHelper.resetElement(infoTmp, 0);
	  infoTmp[0] = "";
	  String[] infoParts = new String[5];
	  ArrayHelper.resetElement(infoParts, 0);
	  // Body for the bucket "?website" subresource. The suffix and the error key are placed
	  // between the fixed XML parts as given.
	  infoParts[0] = "<WebsiteConfiguration xmlns=\"http://s3.amazonaws.com/doc/2006-03-01/\"><IndexDocument><Suffix>";
	  infoParts[1] = indexDocumentSuffix;
	  infoParts[2] = "</Suffix></IndexDocument><ErrorDocument><Key>";
	  infoParts[3] = errorDocPath;
	  infoParts[4] = "</Key></ErrorDocument></WebsiteConfiguration>";
	  ArrayHelper.joinAllInto(infoTmp, infoParts);
	  String info = infoTmp[0];
	  int reply;
	  String query;
	
	  query = "?website";
	  // The hash is computed from the same string that put() later sends as the body. Version 4
	  // signing requires the signed payload hash to match the body, so change both together.
	  prepareHTTPRequest("PUT", bucketName, "/", query, "", "", 
	    SBAWSDataStorage.calculateStringHash(FVersion4SignatureHashAlgorithm, info), extraHeaders, FUseVersion4Signatures, null);
	
	  String prefix = getHTTPPrefix();
	  // finalizeHTTPRequest runs in finally so the request state is reset even when put() throws.
	  // The status is checked only after that.
	  try
	  {
	    reply = FHTTPClient.put(composeResourceURL(prefix, bucketName, "/", query), info);
	  }
	  finally
	  {
	    finalizeHTTPRequest();
	  }
	
	  
	  // Only 200 counts as success. Any other status raises, including other 2xx codes.
	  if (reply != 200)
	    raiseServerError(reply);
	
	  
	}
	

	// Sets object's custom ACL
	public final void setObjectACL(String bucketName, String objectKey, String ACLRules, TElStringList extraHeaders) {
	 
	  int reply;
	  String oKey = encodeKey(objectKey);
	
	  
	  prepareHTTPRequest("PUT", bucketName, oKey, "?acl", "", "", 
	    SBAWSDataStorage.calculateStringHash(FVersion4SignatureHashAlgorithm, ACLRules), extraHeaders, FUseVersion4Signatures, null);
	
	  String prefix = getHTTPPrefix();
	  try
	  {
	    // The ACL string is hashed and sent as the body unchanged, so both must stay the same
	    // string.
	    reply = FHTTPClient.put(composeResourceURL(prefix, bucketName, oKey, "?acl"), ACLRules);
	  }
	  finally
	  {
	    finalizeHTTPRequest();
	  }
	
	  
	  if (reply != 200)
	    raiseServerError(reply);
	
	}
	 
	public final void writeObject(String bucketName, String objectKey, TElStream contents, String acl, String storageClass, String contentType, String contentEncoding, TElStringList extraHeaders, TElStringList params, TElCustomDataStorageSecurityHandler secHandler, String[] newETag) throws ClassNotFoundException
	{
	  String oKey;
	
	  validateKeyName(objectKey);
	  // validateKeyName runs before charAt(0) is read. A key without a leading slash gets one:
	  // "photos/a.jpg" becomes "/photos/a.jpg", and "/photos/a.jpg" is kept as is.
	  if (objectKey.charAt(0) != '/') 
	  {
	    // keys are stored with a leading slash
	    String[] keyTmp = new String[1];
	    ArrayHelper.resetElement(keyTmp, 0);
	    keyTmp[0] = "";
	    ArrayHelper.joinInto("/", objectKey, keyTmp);
	    oKey = keyTmp[0];
	  }
	  else
	    oKey = objectKey;
	
	  
	  TElAWSS3ObjectWriteParams params2 = new TElAWSS3ObjectWriteParams(bucketName, oKey, acl, storageClass, contentType, contentEncoding, extraHeaders, params);
	  try
	  {
	    dsWriteObject(contents, 0, null, params2, secHandler);
	
	    // The ETag is stored only if dsWriteObject returns normally, and it is read before params2
	    // is freed below. newETag must have at least one element.
	    newETag[0] = params2.getNewETag();
	  }
	  finally
	  {
		  // freeAndNil takes a one-element array so it can clear the reference. This runs on both
		  // the normal and the exception path.
		  Object wrap[]={params2};
	      SBUtils.freeAndNil(wrap);
	      params2 = ((TElAWSS3ObjectWriteParams)wrap[0]);
	  }
	  	
	}
	 
	// Obtains a new reference to an object with supplied name
	public final TElAWSS3DataStorageObject acquireObject(TElAWSS3DataStorageBucket bucket, String objectKey) {
		return acquireObject(bucket.getName(), objectKey, null);
	}

	
	// Tests whether the given bucket exists and is accessible
	public final boolean bucketExists(TElAWSS3DataStorageBucket bucket) {
		return bucketExists(bucket.getName(), null);
	}
	 
	public final TElCustomDataStorageObject copyObject(String sourceBucketName, String sourceObjectKey, String destBucketName, String destObjectKey, TSBAWSS3ReadObjectCondition readCond, Date modDate, String eTag, boolean rawCopy, TElStringList extraHeaders, TElStringList params)
	{
	  try
	  {
	  TElCustomDataStorageObject result;
	  TElCustomDataStorageSecurityHandler[] secHandler = new TElCustomDataStorageSecurityHandler[1];
	
	  TElAWSS3ObjectCopyParams params2 = new TElAWSS3ObjectCopyParams(destBucketName, destObjectKey, sourceBucketName, sourceObjectKey, readCond, modDate, eTag, "", null, extraHeaders);
	  try
	  {
	    if (!rawCopy)
	    {
	      secHandler[0] = null;
	      // In a non-raw copy, any security handler that dsCopyObject returns is freed here and
	      // not handed to the caller.
	      result = dsCopyObject(null, params2, secHandler, null);
	      if (secHandler[0] != null)
	    	  {
	    	  Object wrap[]={secHandler[0]};
	          SBUtils.freeAndNil(wrap);
	          secHandler[0] = ((TElCustomDataStorageSecurityHandler)wrap[0]);
	    	  }
	    }
	    else
	      result = dsRawCopyObject(null, params2, SBUtils.emptyArray(), true, new TSBDataStorageProgressFunc());
	  }
	  finally
	  {
		  Object wrap[]={params2};
	      SBUtils.freeAndNil(wrap);
	      params2 = ((TElAWSS3ObjectCopyParams)wrap[0]);    
	  }
	  
	
	  return result;
	  }
	  catch (Throwable t)
	  {
	    // Every Throwable, checked ones included, is rethrown unchecked, so this method declares
	    // no throws clause.
	    throw rethrowUnchecked(t);
	  }
	}
	 

	// Creates a new bucket
	public final TElAWSS3DataStorageBucket createBucket(String bucketName, String location, String acl) {
		return createBucket(bucketName, location, acl, null);
	}

	
	// Creates a new object in the given bucket
	public final TElAWSS3DataStorageObject createObject(String bucketName, String objectKey, String storageClass, String acl, String contentEncoding, TElStringList extraHeaders, TElStringList params, TElCustomDataStorageSecurityHandler secHandler) throws ClassNotFoundException {
		return createObject(bucketName, objectKey, storageClass, acl, "", contentEncoding, extraHeaders, params, secHandler);
	}

	// Deletes a bucket
	public final void deleteBucket(TElAWSS3DataStorageBucket bucket) {
		// The server-side delete runs first. If it throws, the local bucket reference is not
		// released.
		deleteBucket(bucket.getName(), null);
		releaseBucket(bucket);
	}

	
	// Removes a previously set bucket policy from a bucket
	 public final void deleteBucketPolicy(TElAWSS3DataStorageBucket bucket) {
		 deleteBucketPolicy(bucket.getName(), null);
	}
	 
	// Removes the web site configuration from a bucket
	public final void deleteBucketWebSiteConfiguration(TElAWSS3DataStorageBucket bucket) {
		deleteBucketWebSiteConfiguration(bucket.getName(), null);
	}

	
	// Removes an object from a bucket
	public final void deleteObject(TElAWSS3DataStorageObject obj) {
		// The server-side delete runs first. If it throws, the local object reference is not
		// released.
		deleteObject(obj.getBucketName(), obj.getKey(), null);
		releaseObject(obj);
	}

	// Returns the ACL of a bucket
	public final String getBucketACL(TElAWSS3DataStorageBucket bucket) {
		return getBucketACL(bucket.getName(), (TElStringList)null);
	}
	
	public final String getBucketLocation(TElAWSS3DataStorageBucket bucket) {
		return getBucketLocation(bucket.getName(), null);
	}
	// Retrieves a bucket's notification conditions
	public final void getBucketNotificationConfiguration(TElAWSS3DataStorageBucket bucket, TElStringList cloudFunctionConfigs, TElStringList topicConfigs)
	{
		getBucketNotificationConfiguration(bucket.getName(), cloudFunctionConfigs, topicConfigs, null);
	}
	
	// Queries a payment type assigned to a bucket
	public final String getBucketPaymentConfiguration(TElAWSS3DataStorageBucket bucket) {
		return getBucketPaymentConfiguration(bucket.getName(), null);
	}

	
	// gets an effective bucket policy created for a bucket
	public final String getBucketPolicy(TElAWSS3DataStorageBucket bucket) {
		return getBucketPolicy(bucket.getName(), null);
	}
	
	// Returns the versioning property on a bucket
	public final TSBAWSS3BucketVersioning getBucketVersioning(TElAWSS3DataStorageBucket bucket) {
		TSBAWSS3BucketVersioning bvEnabled = TSBAWSS3BucketVersioning.bvEnabled;
		 
		return getBucketVersioning(bucket.getName(), null);
	}
	
	
	// Returns the web site configuration (index and error documents) of a bucket
	public final void getBucketWebSiteConfiguration(TElAWSS3DataStorageBucket bucket, TSBString indexDocumentSuffix, TSBString errorDocPath)
	{
		getBucketWebSiteConfiguration(bucket.getName(), indexDocumentSuffix, errorDocPath, null);
	}

	
	// Returns the ACL rules set for a given object
	public final String getObjectACL(TElAWSS3DataStorageObject obj) {
		return getObjectACL(obj.getBucketName(), obj.getKey(), (TElStringList)null);
	}

	
	// Returns a BitTorrent torrent for a given object
	public final void getObjectTorrent(TElAWSS3DataStorageObject obj, TElStream torrent) {
		 getObjectTorrent(obj.getBucketName(), obj.getKey(), null, torrent);
	}

	public final String getRemoteETag(TElAWSS3DataStorageObject obj) {
		return getRemoteETag(obj.getBucketName(), obj.getKey(), null);
	}
	// Determines whether there is a requester pays payment type assigned for a bucket
	public final boolean isRequesterPaysBucket(TElAWSS3DataStorageBucket bucket) {
		return isRequesterPaysBucket(bucket.getName(), null);
	}

	
	// Provides listing of a bucket
	// Acquires a list of objects within the bucket. 
	public final void list(String bucketName, TElDataStorageObjectList objects, TElStringList extraHeaders) {
		// The list parameters are freed in finally, whether dsList succeeds or throws.
		TElAWSS3ObjectListParams params=new TElAWSS3ObjectListParams(bucketName, "", "", "", -1, null, null);
		try
		{
			dsList(params, objects);
		}
		finally
		{

			Object wrap[]={params};
		    SBUtils.freeAndNil(wrap);
		    params = ((TElAWSS3ObjectListParams)wrap[0]);
		}
	}

	
	// Acquires a full list of buckets within the storage
	public final void listBuckets(TElAWSS3DataStorageBucketList buckets) {
		 listBuckets(buckets, null);
	}
	 
	public final String[] listNext(TElAWSS3DataStorageListState listState)
	{
	  ArrayHelper.resetElement(new String[0],0);
	  return listNext(listState, -1);
	}
	 

	// Tests whether the given object exists and is accessible
	public final boolean objectExists(TElAWSS3DataStorageObject obj) {
		return objectExists(obj.getBucketName(), obj.getKey(), null);
	}

	
	// Reads a block of a given object's contents
	public final void readBlock(String bucketName, String objectKey, TElStream contents, long blockOffset, long blockSize, TSBLong newBlockOffset, TSBAWSS3ReadObjectCondition readCond, Date modDate, String eTag, TElStringList extraHeaders, TElStringList params, TSBString objContentType, TSBString objContentDisposition, TSBString objETag) {
		
		
		// The content encoding is read into a throwaway holder, so this overload does not return
		// it.
		readBlock(bucketName, objectKey, contents, blockOffset, blockSize, newBlockOffset, readCond, modDate, eTag, extraHeaders, params, objContentType, objContentDisposition, 
			    new TSBString(), objETag);
	}
	

	// Reads the contents of a given object
	public final void readObject(String bucketName, String objectKey, TElStream contents, TSBAWSS3ReadObjectCondition readCond, Date modDate, String eTag, TElStringList extraHeaders, TElStringList params, TSBString objContentType, TSBString objContentDisposition, TSBString objETag) throws ClassNotFoundException {
		// The content encoding is read into a throwaway holder, so this overload does not return
		// it.
		readObject(bucketName, objectKey, contents, readCond, modDate, eTag, extraHeaders, params, objContentType, objContentDisposition, new TSBString(),objETag);
	}

	// Sets bucket's custom ACL
	public final void setBucketACL(String bucketName, TElAWSS3AccessControlPolicy ACL, TElStringList extraHeaders) {
		
		// The policy is sent as its XML form.
		setBucketACL(bucketName, ACL.saveToXML(), extraHeaders);
		
	}

	// Sets bucket's custom ACL from a policy
	public final void setBucketACL(String bucketName, TElAWSS3AccessControlPolicy ACL) {
		 setBucketACL(bucketName, ACL, null);
	}
	

	public final void setBucketNotificationConfiguration(TElAWSS3DataStorageBucket bucket, TElStringList cloudFunctionConfigs, TElStringList topicConfigs) {
		 setBucketNotificationConfiguration(bucket.getName(), cloudFunctionConfigs, topicConfigs, null);
	}
	 
	// Configures payment type assigned to the bucket
	public final void setBucketPaymentConfiguration(String bucketName, boolean requesterPays) {
		// The payer is "BucketOwner" unless requesterPays is set, in which case it is "Requester".
		String payer = "BucketOwner";
		 
		if (requesterPays)
			payer = "Requester";
		
		setBucketPaymentConfiguration(bucketName, payer);
	}
	// Sets a bucket policy for a bucket
	public final void setBucketPolicy(TElAWSS3DataStorageBucket bucket, String policy) {
		 setBucketPolicy(bucket.getName(), policy, null);
	}
	

	 //sets given versioning configration for bucket
	public final void setBucketVersioning(TElAWSS3DataStorageBucket bucket, TSBAWSS3BucketVersioning state) {
		 setBucketVersioning(bucket.getName(), state, null);
	}
	
	// Adds a web site configuration to a bucket
	public final void setBucketWebSiteConfiguration(TElAWSS3DataStorageBucket bucket, String indexDocumentSuffix, String errorDocPath) {
		 setBucketWebSiteConfiguration(bucket.getName(), indexDocumentSuffix, errorDocPath, null);
	}

	// Sets object's custom ACL
	public final void setObjectACL(String bucketName, String objectKey, TElAWSS3AccessControlPolicy ACL) {
		 setObjectACL(bucketName, objectKey, ACL, null);
	}

	// Puts object contents into a bucket
	public final void writeObject(String bucketName, String objectKey, TElStream contents, String acl, String storageClass, String contentEncoding, TElStringList extraHeaders, TElStringList params, TElCustomDataStorageSecurityHandler secHandler) throws ClassNotFoundException {
		// The new ETag is collected in a local array and discarded, and an empty content type is
		// passed.
		String[] newETag = new String[1]; 
        ArrayHelper.resetElement(newETag, 0);
        newETag[0]="";    
        
		writeObject(bucketName,objectKey,contents,acl,storageClass,"",contentEncoding,extraHeaders,params,secHandler,newETag);
	}
	// Copies a given object
	// Creates a copy of another object within the storage.
	public final TElCustomDataStorageObject copyObject(String sourceBucketName, String sourceObjectKey, String destBucketName, String destObjectKey, boolean rawCopy, TElStringList params) {
			
		
		return copyObject(sourceBucketName, sourceObjectKey, destBucketName, destObjectKey,TSBAWSS3ReadObjectCondition.awsrNone,new Date(),"",rawCopy,params,null);
	}
	
	// Creates a new bucket
	public final TElAWSS3DataStorageBucket createBucket(String bucketName, String location, String acl, TElStringList params)
	{
	  try
	  {
	  TElAWSS3DataStorageBucket result;
	  String aclStr;
	  String cfgStr;
	  int respResult;
	  TElStringList headers;
	  int i;
	
	  validateBucketName(bucketName);
	
	  headers = new TElStringList();
	  try
	  {
	    if (params != null)
	    {
	      // The entries of params are copied into a fresh list and sent as request headers. The
	      // caller's list is never modified, and the local list can be freed together with the ACL
	      // header.
	      for (i = 0; i <= params.getCount() - 1; i++)
	        headers.add(params.getString(i));
	
	      
	    }
	
	    // The x-amz-acl header is added only for a non-null, non-empty acl. For acl "private" the
	    // header is "x-amz-acl: private".
	    if ((acl != null) && (acl.length() > 0))
	    {
	      String wstrTmp[]={""};
	      ArrayHelper.resetElement(wstrTmp, 0);
	      ArrayHelper.joinInto("x-amz-acl: ", acl, wstrTmp);
	      aclStr = wstrTmp[0];
	      headers.add(aclStr);
	    }
	
	    // With no location the request body is empty. Otherwise, location "eu-west-1" gives
	    // "<CreateBucketConfiguration><LocationConstraint>eu-west-1</LocationConstraint></CreateBucketConfiguration>".
	    if ((location == null) || (location.length() <= 0))
	      cfgStr = "";
	    else
	    {
	      String wstrTmp[]={""};
	      ArrayHelper.resetElement(wstrTmp, 0);
	      String cfgParts[] = new String[3];
	      ArrayHelper.resetElement(cfgParts, 0);
	      cfgParts[0] = "<CreateBucketConfiguration><LocationConstraint>";
	      cfgParts[1] = location;
	      cfgParts[2] = "</LocationConstraint></CreateBucketConfiguration>";
	      ArrayHelper.joinAllInto(wstrTmp, cfgParts);
	      cfgStr = wstrTmp[0];
	    }
	
	    prepareHTTPRequest("PUT", bucketName, "/", "", "", "", 
	      SBAWSDataStorage.calculateStringHash(FVersion4SignatureHashAlgorithm, cfgStr), headers, FUseVersion4Signatures, null);
	
	    String prefix = getHTTPPrefix();
	    try
	    {
	      respResult = FHTTPClient.put(composeResourceURL(prefix, bucketName, "/", ""), cfgStr);
	    }
	    finally
	    {
	      finalizeHTTPRequest();
	    }
	
	  }
	  finally
	  {
		// The header list is freed before the status check, so it is released when the server
		// returns an error as well.
		Object wrap[]={headers};
	    SBUtils.freeAndNil(wrap);
	    headers = ((TElStringList)wrap[0]);   
	    
	  }
	
	  // respResult is always assigned here, because a throwing put() leaves the method before this
	  // point.
	  if (respResult != 200)
	    raiseServerError(respResult);
	
	  // The bucket object is built locally, and its creation date comes from the local clock, not
	  // from the server.
	  result = new TElAWSS3DataStorageBucket(this);
	  result.FName = bucketName;
	  result.FCreationDate = new Date();
	  return result;
	  }
	  catch (Throwable t)
	  {
	    // Every Throwable is rethrown unchecked, so this method declares no throws clause.
	    throw rethrowUnchecked(t);
	  }
	}

	// Creates a new object in the given bucket
	public final TElAWSS3DataStorageObject createObject(String bucketName, String objectKey, String storageClass, String acl, TElStringList extraHeaders, TElStringList params, TElCustomDataStorageSecurityHandler secHandler) throws ClassNotFoundException {
		return createObject(bucketName,objectKey,storageClass,acl,"",extraHeaders,params,secHandler);
	}
	
	// Returns the ACL of a bucket
	public final void getBucketACL(String bucketName, TElAWSS3AccessControlPolicy ACL) {
		getBucketACL(bucketName, ACL, null);
	}
	
	// Returns the ACL of a given object
	public final void getObjectACL(String bucketName, String objectKey, TElAWSS3AccessControlPolicy ACL)
	{
		getObjectACL(bucketName, objectKey, ACL, null);
	}

	// Acquires a list of objects within the bucket
	public final void list(TElAWSS3DataStorageBucket bucket, TElDataStorageObjectList objects) {
		list(bucket.getName(), objects);
	}

	// Acquires a full list of buckets within the storage
	public final void listBuckets(TElAWSS3DataStorageBucketList buckets, TElStringList extraHeaders)
	{
	  int respResult;

	  // Listing buckets targets the service root, so the bucket name is empty and the payload hash
	  // is that of an empty body.
	  prepareHTTPRequest("GET", "", "/", "", "", "", getEmptyDataV4SigHash(), extraHeaders, FUseVersion4Signatures, null);

	  String prefix = getHTTPPrefix();
	  try
	  {
	    respResult = FHTTPClient.get(composeResourceURL(prefix, "", "/", ""));
	  }
	  finally
	  {
	    finalizeHTTPRequest();
	  }

	  if (respResult != 200)
	    raiseServerError(respResult);

	  // The bucket list is parsed only after a 200 reply.
	  processBucketList(FOutputStream, buckets);
	}

	// Acquires the next portion of object names for a listing in progress
	public final String[] listNext(TElAWSS3DataStorageListState listState, int maxKeys)
	{
	  String[] result;
	  TElDataStorageObjectList objects;
	  int i;
	  String[] wstrTmp = new String[0];
		ArrayHelper.resetElement(wstrTmp, 0);
	  
	  
	  objects = new TElDataStorageObjectList();
	  try
	  {
		   
		 listNext(listState, objects, maxKeys);
	    // The result array is sized to the number of listed objects. The loop is guarded against a
	    // null array from resize.
	    result = new String[objects.getCount()];
	    ArrayHelper.resetElement(result, 0);
	    result = (String[])ArrayHelper.resize(wstrTmp, result,false,true);

	    int count = result != null ? result.length : 0;
	    // Names are copied out as strings, so the returned array stays valid after the object list
	    // is freed below.
	    for (i = 0; i < count; i++) 
	      result[i] = objects.getObject(i).getName();
	
	    
	  }
	  finally
	  {
		Object wrap[]={objects};
	    SBUtils.freeAndNil(wrap);
	    objects = ((TElDataStorageObjectList)wrap[0]);
	  }
	  
	
	  return result;
	}

	// Reads a block of a given object's contents
	public final void readBlock(String bucketName, String objectKey, TElStream contents, long blockOffset, long blockSize, TSBLong newBlockOffset, TSBAWSS3ReadObjectCondition readCond, Date modDate, String eTag, TElStringList extraHeaders, TElStringList params, TSBString objContentType, TSBString objContentDisposition, TSBString objContentEncoding, TSBString objETag)
	{
	  TElAWSS3ObjectReadParams params2 = new TElAWSS3ObjectReadParams(bucketName, objectKey, readCond, modDate, eTag, params, extraHeaders);
	  try
	  {
	    // newBlockOffset's current value seeds the one-element array that dsReadBlock updates. The
	    // result is copied back only if the read returns normally.
	    long[] newOffset = {newBlockOffset.value};
	    TElCustomDataStorageSecurityHandler[] secHandler = {null};
	    dsReadBlock(blockOffset, blockSize, contents, newOffset, null, params2, secHandler);
	    newBlockOffset.value = newOffset[0];
	    // A security handler that the read hands back is freed here and is never returned to the
	    // caller.
	    if (secHandler[0] != null)
	    {
	      Object wrap[]={secHandler[0]};
	      SBUtils.freeAndNil(wrap);
	      secHandler[0] = ((TElCustomDataStorageSecurityHandler)wrap[0]);
	    }
	    // Result strings are copied into the caller's holders before params2 is freed in finally.
	    // If the read fails, the holders keep their previous contents.
	    TSBString.assign(params2.getObjContentType()).fpcDeepCopy(objContentType);
	    TSBString.assign(params2.getObjContentDisposition()).fpcDeepCopy(objContentDisposition);
	    TSBString.assign(params2.getObjContentEncoding()).fpcDeepCopy(objContentEncoding);
	    TSBString.assign(params2.getObjETag()).fpcDeepCopy(objETag);
	  }
	  finally
	  {
		Object wrap[]={params2};
	    SBUtils.freeAndNil(wrap);
	    params2 = ((TElAWSS3ObjectReadParams)wrap[0]);
	  }
	}

	// Reads the contents of a given object
	public final void readObject(String bucketName, String objectKey, TElStream contents, TSBAWSS3ReadObjectCondition readCond, Date modDate, String eTag, TElStringList extraHeaders, TElStringList params, TSBString objContentType, TSBString objContentDisposition, TSBString objContentEncoding, TSBString objETag) throws ClassNotFoundException
	{
	  TElAWSS3ObjectReadParams params2 = new TElAWSS3ObjectReadParams(bucketName, objectKey, readCond, modDate, eTag, params, extraHeaders);
	  try
	  {
	    TElCustomDataStorageSecurityHandler[] secHandler = {null};
	    dsReadObject(contents, null, params2, secHandler);
	    if (secHandler[0] != null)
	    {
	      Object wrap[]={secHandler[0]};
	      SBUtils.freeAndNil(wrap);
	      secHandler[0] = ((TElCustomDataStorageSecurityHandler)wrap[0]);
	    }
	    TSBString.assign(params2.getObjContentType()).fpcDeepCopy(objContentType);
	    TSBString.assign(params2.getObjContentDisposition()).fpcDeepCopy(objContentDisposition);
	    TSBString.assign(params2.getObjContentEncoding()).fpcDeepCopy(objContentEncoding);
	    TSBString.assign(params2.getObjETag()).fpcDeepCopy(objETag);
	  }
	  finally
	  {
		Object wrap[]={params2};
	    SBUtils.freeAndNil(wrap);
	    params2 = ((TElAWSS3ObjectReadParams)wrap[0]);
	  }
	}

	// Configures payment type assigned to the bucket
	public final void setBucketPaymentConfiguration(TElAWSS3DataStorageBucket bucket, String payer) {
		setBucketPaymentConfiguration(bucket.getName(), payer, null);
	}

}
