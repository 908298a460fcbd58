/*
 * Holds the names, flag numbers and conversion helpers used to talk to the Backblaze B2 API. These
 * include JSON field names, HTTP header names, endpoint paths and error-message templates. Three
 * flag families (account capabilities, bucket types and allowed operations) live in TElSet sets,
 * where each flag value is a set member number. Each FromJsonArray method reads a JSON array of
 * names into a set through the matching FromStr method. Each ToJsonArray method walks a fixed list
 * of flags, tests membership in an Add...IfExists helper, and writes names back through the
 * matching ToStr method. File actions map to and from the TSBBackBlazeAction enum, two format
 * methods build error text, and no instance state is kept.
 */
package obnorix.Cloud;

import app.crypto.support.AlgorithmBitSet;

import obnorix.Base.SBStrUtils;
import obnorix.Base.TElJsonArray;
import obnorix.Base.TElJsonEntity;
import obnorix.Base.TElJsonObject;
import obnorix.Base.TElSet;
import obnorix.Base.TElSetCopier;

public final class SBBackBlazeDataStorage
{
	static final String CUnverified = "unverified:";
	static final String CDoNotVerify = "do_not_verify";

	static final String CValidDurationInSeconds = "validDurationInSeconds";
	static final String CExpirationTimestamp = "expirationTimestamp";
	static final String CFileName = "fileName";
	static final String CFileNamePrefix = "fileNamePrefix";
	static final String CKeyName = "keyName";
	/**
	 * The four names from here to CUpload are the ones fileActionFromStr and fileActionToStr map
	 * to and from TSBBackBlazeAction.
	 */
	static final String CStart = "start";
	static final String CPrefix = "prefix";
	static final String CCapabilities = "capabilities";
	static final String CFolder = "folder";
	static final String CHide = "hide";
	static final String CUpload = "upload";
	static final String CLargeFileSha1 = "large_file_sha1";
	static final String CPartSha1Array = "partSha1Array";
	
	static final String CAccountId = "accountId";	
	static final String CApplicationKeyId = "applicationKeyId";
	static final String CApplicationKey = "applicationKey";
	static final String CAuthorizationToken = "authorizationToken";
	static final String CApiUrl = "apiUrl";
	static final String CDownloadUrl = "downloadUrl";
	static final String CAbsoluteMinimumPartSize = "absoluteMinimumPartSize";
	static final String CRecommendedPartSize = "recommendedPartSize";
	static final String CBucketTypes = "bucketTypes";

	/**
	 * Bucket-type names that bucketTypeFromStr and bucketTypeToStr pair with the bt flags below.
	 */
	static final String CAllPublic = "allPublic";
	static final String CAllPrivate = "allPrivate";
	static final String CSnapshot = "snapshot";		
	
	static final String CFileId = "fileId";
	static final String CFileContentLength = "contentLength";
	static final String CContentSha1 = "contentSha1";
	static final String CFileInfo = "fileInfo";
	static final String CBucketId = "bucketId";
	static final String CBucketName = "bucketName";
	static final String CBucketInfo = "bucketInfo";
	static final String CCorsRules = "corsRules";
	static final String CLifecycleRules = "lifecycleRules";
	static final String CRevision = "revision";
	static final String CStartFileName = "startFileName";
	static final String CFiles = "files";
	static final String CNamePrefix = "namePrefix";
	static final String CKeys = "keys";
	static final String CStartApplicationKeyId = "startApplicationKeyId";
	static final String CBuckets = "buckets";

	static final String CStartFileId = "startFileId";

	static final String CBucketType = "bucketType";
	static final String CCorsRuleName = "corsRuleName";
	static final String CAllowedOrigins = "allowedOrigins";
	static final String CAllowedOperations = "allowedOperations";
	static final String CAllowedHeaders = "allowedHeaders";
	static final String CExposeHeaders = "exposeHeaders";
	static final String CMaxAgeSeconds = "maxAgeSeconds";

	static final String CDaysFromHidingToDeleting = "daysFromHidingToDeleting";
	static final String CDaysFromUploadingToHiding = "daysFromUploadingToHiding";
	static final String CMaxFileCount = "maxFileCount";

	/**
	 * Capability names, each paired one-to-one with a c flag by capabilityFromStr and
	 * capabilityToStr.
	 */
	static final String CListBucketsName = "listBuckets";
	static final String CListFilesName = "listFiles";
	static final String CListKeysName = "listKeys";
	static final String CWriteBucketsName = "writeBuckets";
	static final String CWriteKeysName = "writeKeys";
	static final String CWriteFilesName = "writeFiles";
	static final String CDeleteKeysName = "deleteKeys";
	static final String CDeleteFilesName = "deleteFiles";
	static final String CShareFilesName = "shareFiles";
	static final String CDeleteBucketsName = "deleteBuckets";
	static final String CReadFilesName = "readFiles";

	static final String CMaxKeyCount = "maxKeyCount";
	static final String CNextApplicationKeyId = "nextApplicationKeyId";
	static final String CUploadUrl = "uploadUrl";
	static final String CAuthorization = "Authorization";

	static final String CUploadTimestamp = "uploadTimestamp";

	static final String CAction = "action";
	static final String CIfRevisionIs = "ifRevisionIs";
	static final String CLastModified = "src_last_modified_millis";

	static final String CAllowed = "allowed";

	static final String CDelim = "delimiter";
    
	/**
	 * HTTP header names; several have a JSON-field twin with a different spelling, such as
	 * CContentType for the header against CFileContentType for the JSON field.
	 */
	static final String CXBzFileName = "X-Bz-File-Name";
	static final String CXBzFileId = "X-Bz-File-Id";	
	static final String CContentLength = "Content-Length";
	static final String CContentType = "Content-Type";
	static final String CFileContentType = "contentType";
	static final String CContentDisposition = "Content-Disposition";
	static final String CFileContentDisposition = "b2-content-disposition";
	/**
	 * Ends in a hyphen, so it is a header-name prefix rather than a whole header name.
	 */
	static final String CXBzInfo = "X-Bz-Info-";
	static final String CXBzContentSha1 = "X-Bz-Content-Sha1";

	static final String CXBzPartNumber = "X-Bz-Part-Number";

	static final String CApplicationJson = "application/json";
	static final String CApplicationOctetStream = "application/octet-stream";
	/**
	 * These four operation names are also the strings allowedOperationFromStr and
	 * allowedOperationToStr use for the ao flags.
	 */
	static final String CDownloadFileById = "b2_download_file_by_id";
	static final String CDownloadFileByName = "b2_download_file_by_name";
	static final String CUploadFile = "b2_upload_file";
	static final String CUploadPart = "b2_upload_part";

	/**
	 * Field names that formatWithJson reads from a JSON error body.
	 */
	static final String CErrorCode = "code";
	static final String CErrorMessage = "message";

    static final String BackBlazeHost = "api.backblazeb2.com";
    static final String BackBlazeApi = "/b2api";
    static final String BackBlazeVersion = "/v1";
    /**
     * Joins scheme, host, API segment and version into the root that only the authorize-account
     * endpoint below is built on.
     */
    static final String BackBlazeRoot = "https://" + BackBlazeHost + BackBlazeApi + BackBlazeVersion;

    static final String BackBlazeAuthorizeAccount    = BackBlazeRoot + "/b2_authorize_account";
    /**
     * Every endpoint from here down starts at the API segment and carries no scheme or host, for
     * example "/b2api/v1/b2_cancel_large_file".
     */
    static final String BackBlazeCancelLargeFile     = BackBlazeApi + BackBlazeVersion + "/b2_cancel_large_file"; 
    static final String BackBlazeCreateBucket        = BackBlazeApi + BackBlazeVersion + "/b2_create_bucket"; 
    static final String BackBlazeCreateKey           = BackBlazeApi + BackBlazeVersion + "/b2_create_key";
    static final String BackBlazeDeleteBucket        = BackBlazeApi + BackBlazeVersion + "/b2_delete_bucket";
    static final String BackBlazeDeleteFileVersion   = BackBlazeApi + BackBlazeVersion + "/b2_delete_file_version";
    static final String BackBlazeDeleteKey           = BackBlazeApi + BackBlazeVersion + "/b2_delete_key";
    static final String BackBlazeDownloadFileById    = BackBlazeApi + BackBlazeVersion + "/b2_download_file_by_id"; 
    static final String BackBlazeDownloadFileByName  = BackBlazeApi + BackBlazeVersion + "/b2_download_file_by_name";
    static final String BackBlazeFinishLargeFile     = BackBlazeApi + BackBlazeVersion + "/b2_finish_large_file";
    static final String BackBlazeGetDownloadAuthorization = BackBlazeApi + BackBlazeVersion + "/b2_get_download_authorization";
    static final String BackBlazeGetFileInfo         = BackBlazeApi + BackBlazeVersion + "/b2_get_file_info";
    static final String BackBlazeGetUploadPartURL    = BackBlazeApi + BackBlazeVersion + "/b2_get_upload_part_url";
    static final String BackBlazeGetUploadURL        = BackBlazeApi + BackBlazeVersion + "/b2_get_upload_url";    
    static final String BackBlazeHideFile            = BackBlazeApi + BackBlazeVersion + "/b2_hide_file";
    static final String BackBlazeListBuckets         = BackBlazeApi + BackBlazeVersion + "/b2_list_buckets";    
    static final String BackBlazeListFileNames       = BackBlazeApi + BackBlazeVersion + "/b2_list_file_names";
    static final String BackBlazeListFileVersions    = BackBlazeApi + BackBlazeVersion + "/b2_list_file_versions";
    static final String BackBlazeListKeys            = BackBlazeApi + BackBlazeVersion + "/b2_list_keys";
    static final String BackBlazeListParts           = BackBlazeApi + BackBlazeVersion + "/b2_list_parts";
    static final String BackBlazeListUnfinishedLargeFiles = BackBlazeApi + BackBlazeVersion + "/b2_list_unfinished_large_files";
    static final String BackBlazeStartLargeFile      = BackBlazeApi + BackBlazeVersion + "/b2_start_large_file";
    static final String BackBlazeUpdateBucket        = BackBlazeApi + BackBlazeVersion + "/b2_update_bucket"; 
    static final String BackBlazeUploadFile          = BackBlazeApi + BackBlazeVersion + "/b2_upload_file";
    static final String BackBlazeUploadPart          = BackBlazeApi + BackBlazeVersion + "/b2_upload_part";

    static final String SInvalidBucketName = "Invalid bucket name";
    static final String SObjectAlreadyExists = "Object already exists";
    static final String SBucketDoesNotExist = "Bucket does not exist";
    static final String SApplicationKeyDoesNotExist = "Application Key does not exist";
    /**
     * The %d slot takes the status code and the %s slot the message passed to formatWithHttp.
     */
    static final String SServerHttpErrorTemplate = "BackBlaze server reports the following error: %d \"%s\"";
    /**
     * Extends the HTTP template with two CRLF-separated lines for the error code and message taken
     * from a JSON body.
     */
    static final String SServerJsonErrorTemplate = "BackBlaze server reports the following error: %d \"%s\"\r\nError code: %s\r\nMessage: %s";
    static final String SUnexpectedEmptyResponse = "Unexpected empty response received";
    static final String SInvalidFileName = "Invalid file name";
    static final String SListingHasBeenCompleted = "Listing has been completed by previous calls";
    static final String SUseDSRawReadBlockInstead = "Use DSRawReadBlock() method instead";
    static final String SHTTPClientNotFound = "HTTP client not found";
    static final String SBackBlazeStorageNotFound = "BackBlaze B2 data storage component not found";
    static final String SCanUseCRCCheckOnlyInPassthroughMode = "CRC check can be only used in passthrough mode";
    
    static final String SHttpRequestFailed = "HTTP request failed with code %d, message is %s";
    
    /**
     * In the shown conversions these values serve as set member numbers, not OR-able masks. A
     * FromStr method returns one value, and the FromJsonArray loop marks that number in a bit set.
     */
    public static final byte cUnknown = (byte)0x01;
    public static final byte cListKeys = (byte)0x02;
    public static final byte cWriteKeys = (byte)0x04;
    public static final byte cDeleteKeys = (byte)0x08;
    public static final byte cListBuckets = (byte)0x10;
    public static final byte cWriteBuckets = (byte)0x20;
    public static final byte cDeleteBuckets = (byte)0x40;
    /**
     * As a byte, 0x80 is -128 in Java, so callers mask it with 0xff to get member 128.
     */
    public static final byte cListFiles = (byte)0x80;
    /**
     * From 0x100 upward the values no longer fit in a byte, so they are declared short.
     */
    public static final short cReadFiles = 0x100;
    public static final short cShareFiles = 0x200;
    public static final short cWriteFiles = 0x400;
    public static final short cDeleteFiles = 0x800;

    /**
     * Bucket-type member numbers; btUnknown is what bucketTypeFromStr returns for a name it does
     * not recognise.
     */
    public static final byte btUnknown = (byte)0x01;
    public static final byte btallPublic = (byte)0x02;
    public static final byte btallPrivate = (byte)0x04;
    public static final byte btSnapshot = (byte)0x08;
    
    /**
     * Allowed-operation member numbers; aoUnknown is the fallback of allowedOperationFromStr.
     */
    public static final byte aoUnknown = (byte)0x01;
    public static final byte aoDownloadFileByName = (byte)0x02;
    public static final byte aoDownloadFileById = (byte)0x04;
    public static final byte aoUploadFile = (byte)0x08;
    public static final byte aoUploadPart = (byte)0x10;   
    
    /**
     * Builds a set of ao member numbers from a JSON array of operation names. A name no case
     * matches becomes aoUnknown (member 1), which allowedOperationsToJsonArray never writes back,
     * so such names are dropped on a round trip.
     */
    public static final TElSet allowedOperationsFromJsonArray(TElJsonArray val)
    {
    	TElSet result = new TElSet();
        // result is given a set object before any element is read, so a null array returns that
        // set and never null.
        TElSet.assign(new AlgorithmBitSet()).fpcDeepCopy(result);
        if (val != null)
        {
	    	int cnt = val.getLength();
	    	
	    	// With cnt equal to 0 the body never runs and the set stays as initialised.
	    	for (int i = 0; i <= cnt - 1; i++)
	    	{
	    		String strVal = val.getStringValue(i);
	    		// All ao values are at most 0x10, so the mask leaves them unchanged; for example,
	    		// "b2_upload_part" gives 0x10, which becomes member 16.
	    		int op = allowedOperationFromStr(strVal) & 0xff;
	    		AlgorithmBitSet bits = new AlgorithmBitSet(op);
	    		bits.set(op);
	    		TElSet tmp = TElSet.assign(bits);
	    		
	    		// Unions the single-member set into result and copies the union back; a duplicate
	    		// name adds a member already present and changes nothing.
	    		TElSet.plus(result, tmp).fpcDeepCopy(result);
	    	}
        }
    	
    	return result;
    }

    /**
     * Writes operation names out in a fixed order, not the order the set was built in. For
     * example, a set holding aoUploadFile (8) and aoDownloadFileById (4) yields
     * ["b2_download_file_by_id","b2_upload_file"].
     */
    public static final TElJsonArray allowedOperationsToJsonArray(TElSet AllowedOperations)
    {
		TElJsonArray result = null;
		BackBlazeDataStorageAllowedOperationsToJsonArrayVars __scope = new BackBlazeDataStorageAllowedOperationsToJsonArrayVars();
        // Places the input set into the scope object, which is the only set the helper calls below
        // read.
        TElSetCopier.copySet(AllowedOperations).fpcDeepCopy(__scope.AllowedOperations);
        result = new TElJsonArray();
        // The order of these calls sets the order of the JSON array; reordering them changes the
        // output even for the same set.
        addAllowedOperationIfExists(__scope, aoDownloadFileByName, result);
        addAllowedOperationIfExists(__scope, aoDownloadFileById, result);
        addAllowedOperationIfExists(__scope, aoUploadFile, result);
        addAllowedOperationIfExists(__scope, aoUploadPart, result);
        return result;
    }
    
    /**
     * Parses bucket-type names the same way as allowedOperationsFromJsonArray. A null array gives
     * the initial set, and an unknown name becomes btUnknown (member 1).
     */
    public static final TElSet bucketTypesFromJsonArray(TElJsonArray val)
    {
        TElSet result = new TElSet();
        TElSet.assign(new AlgorithmBitSet()).fpcDeepCopy(result);
        if (val != null)
        {
	    	int cnt = val.getLength();
	    	
	    	for (int i = 0; i <= cnt - 1; i++)
	    	{
	    		String strVal = val.getStringValue(i);
	    		// Bucket-type values are at most 8, so the mask does not change them; for example,
	    		// "snapshot" gives btSnapshot, member 8.
	    		int type = bucketTypeFromStr(strVal) & 0xff;
	    		AlgorithmBitSet bits = new AlgorithmBitSet(type);
	    		bits.set(type);
	    		TElSet tmp = TElSet.assign(bits); 
	    		
	    		TElSet.plus(result, tmp).fpcDeepCopy(result);
	    	}
        }

        return result;
    }
	
    /**
     * Emits only allPublic, allPrivate and snapshot, in that order; btUnknown is never checked, so
     * it never appears in the array.
     */
    public static final TElJsonArray bucketTypesToJsonArray(TElSet BucketTypes)
    {
        TElJsonArray result = null;
        BackBlazeDataStorageBucketTypesToJsonArrayVars __scope = new BackBlazeDataStorageBucketTypesToJsonArrayVars();
        TElSetCopier.copySet(BucketTypes).fpcDeepCopy(__scope.BucketTypes);
        result = new TElJsonArray();
        addBucketTypeIfExists(__scope, btallPublic, result);
        addBucketTypeIfExists(__scope, btallPrivate, result);
        addBucketTypeIfExists(__scope, btSnapshot, result);
        
        return result;
    }
    
    /**
     * Parses capability names into set members with the same loop as the other FromJsonArray
     * methods; a name no case matches becomes cUnknown.
     */
    public static final TElSet capabilitiesFromJsonArray(TElJsonArray val)
    {
    	TElSet result = new TElSet();
    	TElSet.assign(new AlgorithmBitSet()).fpcDeepCopy(result);
    	if (val != null)
    	{
	    	int cnt = val.getLength();
	    	
	    	for (int i = 0; i <= cnt - 1; i++)
	    	{
				String strVal = val.getStringValue(i);
				int capability = capabilityFromStr(strVal) & 0xff;
				AlgorithmBitSet bits = new AlgorithmBitSet(capability);
				bits.set(capability);
				TElSet tmp = TElSet.assign(bits);
				
				TElSet.plus(result, tmp).fpcDeepCopy(result);
	    	}
    	}
    	
    	return result;
    }
    
    /**
     * Checks eleven capability members in a fixed order and appends the name of each one present;
     * cUnknown is not among them, so it is never written.
     */
    public static final TElJsonArray capabilitiesToJsonArray(TElSet Capabilities)
    {
    	TElJsonArray result = null;
    	BackBlazeDataStorageCapabilitiesToJsonArrayVars __scope = new BackBlazeDataStorageCapabilitiesToJsonArrayVars();
    	TElSetCopier.copySet(Capabilities).fpcDeepCopy(__scope.Capabilities);
    	result = new TElJsonArray();
      	addCapabilityIfExists(__scope, cListKeys, result);
      	addCapabilityIfExists(__scope, cWriteKeys, result);
      	addCapabilityIfExists(__scope, cDeleteKeys, result);
      	addCapabilityIfExists(__scope, cListBuckets, result);
      	addCapabilityIfExists(__scope, cWriteBuckets, result);
      	addCapabilityIfExists(__scope, cDeleteBuckets, result);
      	// cListFiles is a negative byte; the set member is 128
      	addCapabilityIfExists(__scope, cListFiles & 0xff, result);
      	addCapabilityIfExists(__scope, cReadFiles, result);
      	addCapabilityIfExists(__scope, cShareFiles, result);
      	addCapabilityIfExists(__scope, cWriteFiles, result);
      	addCapabilityIfExists(__scope, cDeleteFiles, result);
    	
    	return result;
    }
  	
    /**
     * Shared step of allowedOperationsToJsonArray: appends the name of one operation only when its
     * member is in the scope's set.
     */
    public static final void addAllowedOperationIfExists(BackBlazeDataStorageAllowedOperationsToJsonArrayVars __scope, 
    	int AllowedOperation, TElJsonArray AllowedOperations)
    {
    	String tmp = null;
    	
    	// TElSet.in tests membership by member number, the same number the FromJsonArray loop
    	// marked.
    	if (TElSet.in(AllowedOperation, __scope.AllowedOperations))
    	{
    		tmp = allowedOperationToStr(AllowedOperation);
    		// allowedOperationToStr returns an empty string for any number it has no case for, so
    		// such a member appends nothing.
    		if (!SBStrUtils.stringIsEmpty(tmp))
    			AllowedOperations.append(tmp);
    	}
    }
    
    /**
     * Same pattern as addAllowedOperationIfExists, applied to bucket types and bucketTypeToStr.
     */
    public static final void addBucketTypeIfExists(BackBlazeDataStorageBucketTypesToJsonArrayVars __scope, int BucketType, 
    	TElJsonArray BucketTypes)
    {
    	String tmp = null;
    	
    	if (TElSet.in(BucketType, __scope.BucketTypes))
    	{
    		tmp = bucketTypeToStr(BucketType);
    		if (!SBStrUtils.stringIsEmpty(tmp))
    			BucketTypes.append(tmp);
    	}
    }
        
    /**
     * Same pattern for capabilities; the caller must pass cListFiles already masked to 128 for the
     * membership test to match the parsed set.
     */
    public static final void addCapabilityIfExists(BackBlazeDataStorageCapabilitiesToJsonArrayVars __scope, int Capability, 
    	TElJsonArray Capabilities)
    {
    	String tmp = null;
    	
    	if (TElSet.in(Capability, __scope.Capabilities))
    	{
    		tmp = capabilityToStr(Capability);
    		if (!SBStrUtils.stringIsEmpty(tmp))
    			Capabilities.append(tmp);
    	}
    }
     
    public static final int allowedOperationFromStr(String Val)
    {
        int result = 0;
    	
		// Starts from aoUnknown, so any string that none of the four comparisons matches returns
		// 1.
		result = aoUnknown;
		if (SBStrUtils.stringEquals(Val, CDownloadFileByName, true))
			result = aoDownloadFileByName;
		else
			if (SBStrUtils.stringEquals(Val, CDownloadFileById, true))
				result = aoDownloadFileById;
			else
				if (SBStrUtils.stringEquals(Val, CUploadFile, true))
					result = aoUploadFile;
				else
					if (SBStrUtils.stringEquals(Val, CUploadPart, true))
						result = aoUploadPart;
	
    	return result;
    }

    public static final String allowedOperationToStr(int AllowedOperation)
    {
    	String result = "";
    	
		// An int with no matching case, including aoUnknown, leaves the empty string, which the
		// Add helper then skips.
		switch (AllowedOperation)
		{
			case aoDownloadFileByName:
				result = CDownloadFileByName;
		  	 	break;
	
			case aoDownloadFileById:
		 	 	result = CDownloadFileById;
		 	 	break;
	
			case aoUploadFile:
		 	 	result = CUploadFile;
		 	 	break;
	
			case aoUploadPart:
		 	 	result = CUploadPart;
		 	 	break;
		}
		
    	return result;
    }
    
    /**
     * Maps a bucket-type name to its bt number; the default btUnknown covers every name that is
     * not one of the three constants.
     */
    public static final int bucketTypeFromStr(String Val)
    {
        int result = 0;
    	
        result = btUnknown;
        if (SBStrUtils.stringEquals(Val, CAllPublic, true))
            result = btallPublic;
        else
        	if (SBStrUtils.stringEquals(Val, CAllPrivate, true))
        		result = btallPrivate;
        	else
        		if (SBStrUtils.stringEquals(Val, CSnapshot, true))
        			result = btSnapshot;
    	
    	return result;
    }
    
    /**
     * Returns an empty string for btUnknown and any other unlisted number.
     */
    public static final String bucketTypeToStr(int BucketType)
    {
        String result = "";
    	
        switch (BucketType)
        {
          case btallPublic:
            result = CAllPublic;
            break;

          case btallPrivate:
            result = CAllPrivate;
            break;

          case btSnapshot:
            result = CSnapshot;
            break;
        }

    	return result;
    }
    
    /**
     * Tries the eleven capability names in turn and falls back to cUnknown (1). For listFiles it
     * returns the masked 128 rather than the negative byte.
     */
    public static final int capabilityFromStr(String Val)
    {
    	int result = 0;
    	
    	result = cUnknown;
    	if (SBStrUtils.stringEquals(Val, CListKeysName, true))
    		result = cListKeys;
    	else
    		if (SBStrUtils.stringEquals(Val, CWriteKeysName, true))
    			result = cWriteKeys;
    		else
    			if (SBStrUtils.stringEquals(Val, CDeleteKeysName, true))
    				result = cDeleteKeys;
    			else
    				if (SBStrUtils.stringEquals(Val, CListBucketsName, true))
    					result = cListBuckets;
    				else
    					if (SBStrUtils.stringEquals(Val, CWriteBucketsName, true))
    						result = cWriteBuckets;
    					else
    						if (SBStrUtils.stringEquals(Val, CDeleteBucketsName, true))
    							result = cDeleteBuckets;
    						else
    							if (SBStrUtils.stringEquals(Val, CListFilesName, true))
    								result = cListFiles & 0xff;
    							else
    								if (SBStrUtils.stringEquals(Val, CReadFilesName, true))
    									result = cReadFiles;
    								else
    									if (SBStrUtils.stringEquals(Val, CShareFilesName, true))
    										result = cShareFiles;
    									else
    										if (SBStrUtils.stringEquals(Val, CWriteFilesName, true))
    											result = cWriteFiles;
    										else
    											if (SBStrUtils.stringEquals(Val, CDeleteFilesName, true))
    												result = cDeleteFiles;
    	
    	return result;
    }
    
    /**
     * Reverse of capabilityFromStr for the eleven named members; any other number, cUnknown
     * included, gives an empty string.
     */
    public static final String capabilityToStr(int Capability)
    {
    	String result = "";
    	
		switch (Capability)
		{
			case cListKeys:
				result = CListKeysName;
				break;
	
			case cWriteKeys:
				result = CWriteKeysName;
				break;
	
			case cDeleteKeys:
				result = CDeleteKeysName;
				break;
	
			case cListBuckets:
				result = CListBucketsName;
				break;
	
			case cWriteBuckets:
				result = CWriteBucketsName;
				break;
	
			case cDeleteBuckets:
				result = CDeleteBucketsName;
				break;
	
			// A constant expression equal to 128, matching the value capabilityFromStr returns for
			// listFiles.
			case cListFiles & 0xff:
				result = CListFilesName;
				break;
	
			case cReadFiles:
				result = CReadFilesName;
				break;
	
			case cShareFiles:
				result = CShareFilesName;
				break;
	
			case cWriteFiles:
				result = CWriteFilesName;
				break;
	
			case cDeleteFiles:
				result = CDeleteFilesName;
				break;
		}

    	return result;
    }
    
    /**
     * Maps one of the four action names to its enum constant and returns aUnknown for anything
     * else.
     */
    public static final TSBBackBlazeAction fileActionFromStr(String Val)
    {
    	TSBBackBlazeAction result = TSBBackBlazeAction.aUnknown;
        if (SBStrUtils.stringEquals(Val, CUpload, true))
            result = TSBBackBlazeAction.aUpload;
        else
            if (SBStrUtils.stringEquals(Val, CHide, true))
                result = TSBBackBlazeAction.aHide;
            else
                if (SBStrUtils.stringEquals(Val, CFolder, true))
                    result = TSBBackBlazeAction.aFolder;
                else
                    if (SBStrUtils.stringEquals(Val, CStart, true))
                        result = TSBBackBlazeAction.aStart;

    	return result;
    }
    
    public static final String fileActionToStr(TSBBackBlazeAction FileAction)
    {
    	String result = "";
    	
        // A switch on an enum dereferences it, so a null FileAction throws NullPointerException;
        // aUnknown and any unlisted constant leave the empty string.
        switch (FileAction)
        {
          case aUpload:
            result = CUpload;
            break;
            
          case aHide:
            result = CHide;
            break;
            
          case aFolder:
            result = CFolder;
            break;

          case aStart:
            result = CStart;
            break;
        }
    	
    	return result;
    }
    
    /**
     * For example, status 404 with message "Not Found" gives: BackBlaze server reports the
     * following error: 404 "Not Found".
     */
    public static final String formatWithHttp(int AStatusCode, String AMessage)
    {
    	return String.format(SServerHttpErrorTemplate,
			Integer.valueOf(AStatusCode), AMessage);
    }
    
    /**
     * Builds the JSON-template message when a body is given and falls back to formatWithHttp when
     * AValue is null.
     */
    public static final String formatWithJson(int AStatusCode, String AMessage, TElJsonEntity AValue)
    {
    	String result = "";
    	
	    if (AValue != null)
	    {
			String ECode = SBStrUtils.EmptyString;
			String EMessage = SBStrUtils.EmptyString;
			
			// A non-object body, such as a JSON array, still uses the JSON template, with code and
			// message left empty.
			if (!(AValue instanceof TElJsonObject))
			{}
			else
			{
				// Reads "code" and "message" from the object, passing an empty string as the
				// fallback for each.
				ECode = ((TElJsonObject)AValue).getStringValue(CErrorCode, ECode);
				EMessage = ((TElJsonObject)AValue).getStringValue(CErrorMessage, SBStrUtils.EmptyString);
			}
			
			// For example, 400, "Bad Request" and a body with code "bad_request" and message "x"
			// give the HTTP line followed by "Error code: bad_request" and "Message: x" on their
			// own lines.
			result = SBStrUtils.format(SServerJsonErrorTemplate,
				new Object[]{Integer.valueOf(AStatusCode), AMessage, ECode, EMessage});
		}
	    else
	    	result = formatWithHttp(AStatusCode, AMessage);
    	
    	return result;
    }
}
