package obnorix.Cloud;
import support.ArrayHelper;

import java.util.Date;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElStream;
import obnorix.Base.TElStringList;
import obnorix.Base.TSBLong;
import obnorix.Base.TSBString;
import obnorix.HTTP.Client.TElHTTPSClient;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMNode;

/**
 * S3 storage client. Each request runs in the same order: prepareHTTPRequest, then the HTTPS call,
 * then finalizeHTTPRequest in a finally block, and only then the status check. The response body
 * is read back from FOutputStream.
 */
public class TElAWSS3DataStorage extends TElCustomDataStorage 
{
	protected TElHTTPSClient FHTTPClient;

	/**
	 * Holds the body of the last response. Readers rewind it to position 0 before reading.
	 */
	protected TElMemoryStream FOutputStream;

	protected boolean FUseVersion4Signatures;

	protected int FVersion4SignatureHashAlgorithm;

	/**
	 * Prefix that marks an entry in an object's metadata list as secured metadata. refreshObject
	 * checks entries against it.
	 */
	protected String FSecMetadataID;

	public final String getBucketPolicy(String bucketName, TElStringList additionalHeaders)
	{
		byte[] bytes = new byte[0];
		// A GET has no body, so the empty-data hash is signed. A PUT instead signs the hash of the
		// exact string it sends.
		prepareHTTPRequest("GET", bucketName, "/", "?policy", "", "", getEmptyDataV4SigHash(), 
				additionalHeaders, FUseVersion4Signatures, null);
        int status;
        String cpURL;
        
        String httpPrefix = getHTTPPrefix();
        try
		{
			cpURL = composeResourceURL(httpPrefix, bucketName, "/", "?policy");
			status = FHTTPClient.get(cpURL);
		}
		finally
		{
			// Runs even when the call throws, so request state never carries over into the next
			// request.
			finalizeHTTPRequest();
		}
		if (status != 200)
			raiseServerError(status);
		FOutputStream.setPosition(0);
		// Sized to the whole stream, so the full policy document is decoded in one read.
		bytes = (byte[]) ArrayHelper.resizeArray(bytes, new byte[(int)FOutputStream.getLength()], false, true);
		FOutputStream.read(bytes, 0, bytes != null ? bytes.length : 0);
		return SBStrUtils.utf8ToStr(bytes);
	}

	public final TSBAWSS3BucketVersioning getBucketVersioning(String bucketName, TElStringList additionalHeaders)
	{
		 {
            prepareHTTPRequest("GET", bucketName, "/", "?versioning", "", "", getEmptyDataV4SigHash(), 
					additionalHeaders, FUseVersion4Signatures, null);
			int status;
			String cpURL;
			 
			String httpPrefix = getHTTPPrefix();
			try
			{
				cpURL = composeResourceURL(httpPrefix, bucketName, "/", "?versioning");
				status = FHTTPClient.get(cpURL);
			}
			finally
			{
				finalizeHTTPRequest();
			}
			if (status != 200)
				raiseServerError(status);
            TElXMLDOMDocument xml = new TElXMLDOMDocument();
			try
			{
				FOutputStream.setPosition(0);
				xml.loadFromStream(FOutputStream, false, (short)4, "utf-8", false);
				if (SBStrUtils.compareStr(xml.getDocumentElement().getLocalName(), "VersioningConfiguration") != 0)
					throw new EElAWSS3Error(129035, "Unexpected message");
				TElXMLDOMNode versioningNode = xml.getDocumentElement().findNode("Status");
				// A bucket that has never had versioning set returns no Status element. That case
				// is reported as disabled.
				if (versioningNode == null)
					return TSBAWSS3BucketVersioning.bvDisabled;
				else
				{
					// Lower-cased first, so the match ignores case. Any value other than enabled
					// or suspended raises an error.
					String s = SBStrUtils.lowerCase(SBAWSDataStorage.getNodeInnerXML(versioningNode));
					if (SBStrUtils.compareStr(s, "enabled") == 0)
						return TSBAWSS3BucketVersioning.bvEnabled;
					else if (SBStrUtils.compareStr(s, "suspended") == 0)
						return TSBAWSS3BucketVersioning.bvSuspended;
					else
						throw new EElAWSS3Error(129035, "Unexpected message");
				}
			}
			finally
			{
				Object[] xmlRef = {xml};
				SBUtils.freeAndNil(xmlRef);
			}
			
		}
	}

	public final void getBucketWebSiteConfiguration(String bucketName, TSBString indexDocument, TSBString errorDocument, TElStringList additionalHeaders)
	{
		prepareHTTPRequest("GET", bucketName, "/", "?website", "", "", getEmptyDataV4SigHash(), additionalHeaders, 
				FUseVersion4Signatures, null);

        int status;
        String cpURL;
        
        String httpPrefix = getHTTPPrefix();
        try
		{
			cpURL = composeResourceURL(httpPrefix, bucketName, "/", "?website");
			status = FHTTPClient.get(cpURL);
		}
		finally
		{
			finalizeHTTPRequest();
		}
		if (status != 200)
			raiseServerError(status);
		// The outputs are cleared only after a successful status. A missing IndexDocument or
		// ErrorDocument element leaves its output empty, and so does a parse failure.
		TSBString.assign("").fpcDeepCopy(indexDocument);
		TSBString.assign("").fpcDeepCopy(errorDocument);

        TElXMLDOMDocument xml = new TElXMLDOMDocument();
		try
		{
			FOutputStream.setPosition(0);
			xml.loadFromStream(FOutputStream, false, (short)4, "utf-8", false);
			if (SBStrUtils.compareStr(xml.getDocumentElement().getLocalName(), "WebsiteConfiguration") != 0)
				throw new EElAWSS3Error(129035, "Unexpected message");
			TElXMLDOMNode indexNode = xml.getDocumentElement().findNode("IndexDocument");
			if (indexNode != null)
				TSBString.assign(SBAWSDataStorage.getNodeInnerXML(indexNode.findNode("Suffix"))).fpcDeepCopy(indexDocument);
			TElXMLDOMNode errorNode = xml.getDocumentElement().findNode("ErrorDocument");
			if (errorNode != null)
				TSBString.assign(SBAWSDataStorage.getNodeInnerXML(errorNode.findNode("Key"))).fpcDeepCopy(errorDocument);
		}
		finally
		{
			Object[] xmlRef = {xml};
			SBUtils.freeAndNil(xmlRef);
		}
		
	}

	public final String getLocalETag(TElStream stream)
	{
			throw new EElAWSS3DataStorageError(129033, "Not implemented");

		
	}

	public final String getObjectACL(String bucketName, String key, TElStringList additionalHeaders)
	{
		byte[] bytes = new byte[0];
        long cnt;
        
        String res = "";
		 {
			internalGetObjectACL(bucketName, key, additionalHeaders);
			FOutputStream.setPosition(0);
			cnt = FOutputStream.getLength();
			bytes = (byte[]) ArrayHelper.resizeArray(bytes, new byte[(int)cnt], false, true);
			FOutputStream.read(bytes, 0, bytes != null ? bytes.length : 0);
			res = SBStrUtils.utf8ToStr(bytes);
		}
		return res;
	}

	public final void getObjectTorrent(String bucketName, String key, TElStringList additionalHeaders, TElStream outputStream)
	{
        byte[] buffer = new byte[0];
        String cpURL;
        int status;
        long c;
        
		key = encodeKey(key);
        prepareHTTPRequest("GET", bucketName, key, "?torrent", "", "", getEmptyDataV4SigHash(), 
				additionalHeaders, FUseVersion4Signatures, null);
		String httpPrefix = getHTTPPrefix();
		try
		{
			cpURL = composeResourceURL(httpPrefix, bucketName, key, "?torrent");
			status = FHTTPClient.get(cpURL);
		}
		finally
		{
			finalizeHTTPRequest();
		}
		if (status != 200)
			raiseServerError(status);

		// Copies the torrent in 64 KiB chunks until a read returns 0.
		buffer = (byte[]) ArrayHelper.resizeArray(buffer, new byte[65536], false, true);
		 {
			FOutputStream.setPosition(0);
			do
			{
				c = FOutputStream.read(buffer, 0, buffer != null ? buffer.length : 0);
				if (c > 0)
					outputStream.write(buffer, 0, (int)c);
			}
			while (!(c == 0));
		}

	}

	public final String getRemoteETag(String bucketName, String key, TElStringList additionalHeaders)
	{
			throw new EElAWSS3DataStorageError(129033, "Not implemented");

		
	}

	public final boolean isRequesterPaysBucket(String bucketName, TElStringList additionalHeaders)
	{
		String cfg = getBucketPaymentConfiguration(bucketName, additionalHeaders);
		// Case-sensitive match, so any other payer value reads as false.
		return SBStrUtils.compareStr(cfg, "Requester") == 0;
	}

	public final void list(String bucketName, TElDataStorageObjectList objectList, String prefix, String delimiter, int maxKeys, TElStringList prefixes, TElStringList additionalHeaders)
	{
		// Fetches a single page with an empty marker. Use listInit and listNext to page through
		// larger listings.
		TElAWSS3ObjectListParams listParams = new TElAWSS3ObjectListParams(bucketName, "", prefix, delimiter, maxKeys, prefixes, additionalHeaders);
		try
		{
			dsList(listParams, objectList);
		}
		finally
		{
			Object[] paramsRef = {listParams};
			SBUtils.freeAndNil(paramsRef);
		}
		
	}

	public final void listBuckets(TElStringList bucketList, TElStringList additionalHeaders)
	{
		 {
			
			prepareHTTPRequest("GET", "", "/", "", "", "", getEmptyDataV4SigHash(), additionalHeaders, 
					FUseVersion4Signatures, null);
			
            TElAWSS3DataStorageBucketList lst;
            
            int status;
			String cpURL;
			
			String httpPrefix = getHTTPPrefix();
			try
			{
				cpURL = composeResourceURL(httpPrefix, "", "/", "");
				status = FHTTPClient.get(cpURL);
			}
			finally
			{
				finalizeHTTPRequest();
			}
			if (status != 200)
				raiseServerError(status);

			lst = new TElAWSS3DataStorageBucketList(this);
			try
			{
				processBucketList(FOutputStream, lst);
				// Only the bucket names are passed on. They are appended to bucketList, which is
				// not cleared first.
				for (int i = 0; i <= lst.getCount() - 1; i++)
					bucketList.add(lst.getBucket(i).getName());
			}
			finally
			{
				Object[] lstRef = {lst};
				SBUtils.freeAndNil(lstRef);
			}
			
		}
	}

	public final TElAWSS3DataStorageListState listInit(String bucketName, String prefix, String delimiter, TElStringList prefixes, TElStringList additionalHeaders)
	{
		return new TElAWSS3DataStorageListState(bucketName, prefix, delimiter, prefixes, additionalHeaders);
	}

	public final void listNext(TElAWSS3DataStorageListState state, TElDataStorageObjectList objectList, int maxKeys)
	{
		// Raises an error if the state is already complete, so a finished listing cannot be
		// restarted by mistake.
		if (state.completed())
		{
			throw new EElAWSS3DataStorageError(129031, "Listing has been completed by previous calls");
		}
		TElAWSS3ObjectListParams listParams = 
				new TElAWSS3ObjectListParams(state.FBucketName, "", state.FPrefix, state.FDelimiter, maxKeys, state.FPrefixes, state.FHeaders, state.FLastMarker);
		try
		{
			dsList(listParams, objectList);
			// State is advanced only after dsList succeeds. A failed page leaves the marker
			// unchanged, so the same call can be retried.
			state.FLastMarker = listParams.FLastMarker;
			state.FExecuted = true;
		}
		finally
		{
			Object[] paramsRef = {listParams};
			SBUtils.freeAndNil(paramsRef);
		}
		
	}

	public final boolean objectExists(String bucketName, String cloudPath, TElStringList additionalHeaders)
	{
		int status;
		
		boolean result = false;
		cloudPath = encodeKey(cloudPath);
		// Works on a copy, so the Range header is never added to the caller's additionalHeaders.
		TElStringList headers = new TElStringList();
		try
		{
			if (additionalHeaders != null)
			{
				int e2 = additionalHeaders.getCount() - 1;
				if (e2 >= 0)
				{
					int i = -1;
					do
					{
						i++;
						
						headers.add(additionalHeaders.getString(i));
					} while (!(i == e2));
				}
			}

			if ((getOptions() & SBAWSDataStorage.awsoptUseHeadRequests) != SBAWSDataStorage.awsoptUseHeadRequests)
			{
				// Without HEAD requests, ask for the first byte only
				String[] defaultRange = new String[1];
				ArrayHelper.initStrings(defaultRange, 0);
				defaultRange[0] = "";
				ArrayHelper.concat("Range: ", "bytes=0-0", defaultRange);
				headers.add(defaultRange[0]);
				prepareHTTPRequest("GET", bucketName, cloudPath, "", "", "", getEmptyDataV4SigHash(), 
						headers, FUseVersion4Signatures, null);
			}
			else
			{
				prepareHTTPRequest("HEAD", bucketName, cloudPath, "", "", "", getEmptyDataV4SigHash(), 
						headers, FUseVersion4Signatures, null);
			}
		}
		finally
		{
			Object[] headersRef = {headers};
			// The copy is freed as soon as the request is prepared, so prepareHTTPRequest is the
			// only consumer of these headers.
			SBUtils.freeAndNil(headersRef);
		}

		String httpPrefix = getHTTPPrefix();

		try
		{
			if ((getOptions() & SBAWSDataStorage.awsoptUseHeadRequests) != SBAWSDataStorage.awsoptUseHeadRequests)
			{
				String e = composeResourceURL(httpPrefix, bucketName, cloudPath, "");
				status = FHTTPClient.get(e);
			}
			else
			{
				String e = composeResourceURL(httpPrefix, bucketName, cloudPath, "");
				status = FHTTPClient.head(e);

			}
		}
		finally
		{
			finalizeHTTPRequest();
		}

		switch (status)
		{
			case 200:
			{
				result = true;
				break;
			}
			// 206 Partial Content is the normal reply to the one-byte range GET.
			case 206:
			{
				result = true;
				break;
			}
			// 416 Range Not Satisfiable comes back for a zero-length object asked for bytes=0-0.
			// The object still exists.
			case 416:
			{
				result = true;
				break;
			}
			// Only 404 counts as absent. Every other status raises a server error.
			case 404:
			{
				result = false;
				break;
			}
			default:
				raiseServerError(status);
		}
		return result;
	}

	public final void readBlock(String bucketName, String key, TElStream blockStream, long offset, long count, TSBLong copyCount, TSBAWSS3ReadObjectCondition rvCondition, Date rvModifiedTime, String rvETag)
	{
		// Forwards with null and fresh, discarded output holders, for callers who do not need the
		// response details.
		readBlock(bucketName, key, blockStream, offset, count, copyCount, rvCondition, rvModifiedTime, rvETag, null, null, 
				new TSBString(), new TSBString(), new TSBString());
	}

	public final void readObject(String bucketName, String key, TElStream dataStream, TSBAWSS3ReadObjectCondition rvCondition, Date rvModifiedTime, String rvETag) throws ClassNotFoundException
	{
		readObject(bucketName, key, dataStream, rvCondition, rvModifiedTime, rvETag, null, null, 
				new TSBString(), new TSBString(), new TSBString());

	}

	public final void refreshObject(TElAWSS3DataStorageObject obj, TElStringList additionalHeaders)
	{
		String contentType, contentDisposition, contentEncoding, eTag;
		Date modTime;
		long fileSize;
		byte[] mdSec = SBUtils.emptyArray();
		
		TElStringList metadata = new TElStringList();
		try
		{
			// Single-element arrays receive the output values of getObjectInfo
			String[] contentTypeOut = new String[1];
			ArrayHelper.initStrings(contentTypeOut, 0);

			contentTypeOut[0] = "";
			String[] contentDispositionOut = new String[1];
			ArrayHelper.initStrings(contentDispositionOut, 0);

			contentDispositionOut[0] = "";
			String[] contentEncodingOut = new String[1];
			ArrayHelper.initStrings(contentEncodingOut, 0);

			contentEncodingOut[0] = "";
			String[] eTagOut = new String[1];
			ArrayHelper.initStrings(eTagOut, 0);

			eTagOut[0] = "";
			Date[] modTimeOut = {null};
			long[] fileSizeOut = {0};
			byte[][] mdSecOut = new byte[1][];
			ArrayHelper.initByteArrays(mdSecOut, 0);

			mdSecOut[0] = mdSec;
			getObjectInfo(obj.getBucketName(), obj.getKey(), additionalHeaders, metadata, contentTypeOut, contentDispositionOut, 
					contentEncodingOut, eTagOut, 
					modTimeOut, fileSizeOut, mdSecOut);
			contentType = contentTypeOut[0];
			contentDisposition = contentDispositionOut[0];
			contentEncoding = contentEncodingOut[0];
			eTag = eTagOut[0];
			modTime = modTimeOut[0];
			fileSize = fileSizeOut[0];
			mdSec = mdSecOut[0];

			obj.FContentType = contentType;
			obj.FContentDisposition = contentDisposition;
			obj.FContentEncoding = contentEncoding;
			obj.FETag = eTag;
			obj.FLastModified = modTime;
			obj.FMetadata.assign(metadata);
			obj.FSize = fileSize;
			obj.FPlainSecMetadata = SBBufferUtils.cloneArray(mdSec);
			// FSecured is only ever set to true here. A value of true from an earlier call is
			// never cleared.
			if (mdSec != null && mdSec.length > 0)
				obj.FSecured = true;
			// An object also counts as secured when any metadata entry starts with FSecMetadataID,
			// even if no plain secured metadata came back.
			for (int i = 0; i <= metadata.getCount() - 1; i++)
			{
				if (!(SBStrUtils.stringStartsWith(metadata.getString(i), FSecMetadataID)))
					continue;
				obj.FSecured = true;
				break;
			}
		}
		finally
		{
			Object[] metadataRef = {metadata};
			SBUtils.freeAndNil(metadataRef);
		}

	}

	public final void setBucketACL(String bucketName, String acl, TElStringList additionalHeaders)
	{
		 {
			// The signed hash is taken over acl itself, so the string put on the wire must be the
			// same one.
			prepareHTTPRequest("PUT", bucketName, "/", "?acl", "", "", 
					SBAWSDataStorage.calculateStringHash(FVersion4SignatureHashAlgorithm, acl), additionalHeaders, 
					FUseVersion4Signatures, null);
			
            int status;
			String cpURL;
			
			String httpPrefix = getHTTPPrefix();
			try
			{
				cpURL = composeResourceURL(httpPrefix, bucketName, "/", "?acl");
				status = FHTTPClient.put(cpURL, acl);
			}
			finally
			{
				finalizeHTTPRequest();
			}
			if (status != 200)
				raiseServerError(status);
		}
	}

	public final void setBucketNotificationConfiguration(String bucketName, TElStringList cloudFunctionArnList, TElStringList cloudFunctionActionsList, TElStringList additionalHeaders)
	{
		// ARNs and actions are paired by index, so both lists must have the same count.
		if (cloudFunctionActionsList.getCount() != cloudFunctionArnList.getCount())
			throw new EElAWSS3DataStorageError(129037, "Bad notification configuration");
		String configXML;
        // An empty list sends a root element with no topic configurations.
        if (cloudFunctionArnList.getCount() <= 0)
			configXML = "<NotificationConfiguration />";
		else
		{
			configXML = "<NotificationConfiguration>";
			// For example, a single ARN "a" with action "e" builds
			// <NotificationConfiguration><TopicConfiguration><Topic>a</Topic><Event>e</Event></TopicConfiguration></NotificationConfiguration>.
			for (int i = 0; i <= cloudFunctionArnList.getCount() - 1; i++)
			{
				String[] openTagRef = new String[1];
				ArrayHelper.initStrings(openTagRef, 0);

				openTagRef[0] = configXML;
				ArrayHelper.concat(configXML, "<TopicConfiguration>", openTagRef);
				configXML = openTagRef[0];
				String[] topicRef = new String[1];
				ArrayHelper.initStrings(topicRef, 0);

				topicRef[0] = configXML;
				String[] topicParts = new String[4];
				ArrayHelper.initStrings(topicParts, 0);

				topicParts[0] = configXML;
				topicParts[1] = "<Topic>";
				topicParts[2] = cloudFunctionArnList.getString(i);
				topicParts[3] = "</Topic>";
				ArrayHelper.concatAll(topicRef, topicParts);
				configXML = topicRef[0];
				String[] eventRef = new String[1];
				ArrayHelper.initStrings(eventRef, 0);

				eventRef[0] = configXML;
				String[] eventParts = new String[4];
				ArrayHelper.initStrings(eventParts, 0);

				eventParts[0] = configXML;
				eventParts[1] = "<Event>";
				eventParts[2] = cloudFunctionActionsList.getString(i);
				eventParts[3] = "</Event>";
				ArrayHelper.concatAll(eventRef, eventParts);
				configXML = eventRef[0];
				String[] closeTagRef = new String[1];
				ArrayHelper.initStrings(closeTagRef, 0);

				closeTagRef[0] = configXML;
				ArrayHelper.concat(configXML, "</TopicConfiguration>", closeTagRef);
				configXML = closeTagRef[0];
			}

			String[] closeRootRef = new String[1];
			ArrayHelper.initStrings(closeRootRef, 0);

			closeRootRef[0] = configXML;
			ArrayHelper.concat(configXML, "</NotificationConfiguration>", closeRootRef);
			configXML = closeRootRef[0];
		}

		// Hashed after the whole document is built, so the signature covers the exact body that is
		// put.
		prepareHTTPRequest("PUT", bucketName, "/", "?notification", "", "", 
				SBAWSDataStorage.calculateStringHash(FVersion4SignatureHashAlgorithm, configXML), additionalHeaders, 
				FUseVersion4Signatures, null);
		int status;
		String cpURL;

        String httpPrefix = getHTTPPrefix();
        try
		{
			cpURL = composeResourceURL(httpPrefix, bucketName, "/", "?notification");
			status = FHTTPClient.put(cpURL, configXML);
		}
		finally
		{
			finalizeHTTPRequest();
		}
		if (status != 200)
			raiseServerError(status);

	}

	public final void setBucketPaymentConfiguration(String bucketName, String payer, TElStringList additionalHeaders)
	{
        int status;
		String cpURL;

		String[] bodyRef = new String[1];
		ArrayHelper.initStrings(bodyRef, 0);

		bodyRef[0] = "";
		String[] bodyParts = new String[3];
		ArrayHelper.initStrings(bodyParts, 0);

		// payer is placed between the Payer tags as given. For example, "Requester" produces
		// <Payer>Requester</Payer>.
		bodyParts[0] = "<RequestPaymentConfiguration xmlns=\"http://s3.amazonaws.com/doc/2006-03-01/\"><Payer>";
		bodyParts[1] = payer;
		bodyParts[2] = "</Payer></RequestPaymentConfiguration>";
		ArrayHelper.concatAll(bodyRef, bodyParts);
		String body = bodyRef[0];
		prepareHTTPRequest("PUT", bucketName, "/", "?requestPayment", "", "", 
				SBAWSDataStorage.calculateStringHash(FVersion4SignatureHashAlgorithm, body), additionalHeaders, 
				FUseVersion4Signatures, null);
		
		String httpPrefix = getHTTPPrefix();  
		try
		{
			cpURL = composeResourceURL(httpPrefix, bucketName, "/", "?requestPayment");
			status = FHTTPClient.put(cpURL, body);
		}
		finally
		{
			finalizeHTTPRequest();
		}
		if (status != 200)
			raiseServerError(status);
	}

	public final void setBucketPolicy(String bucketName, String policy, TElStringList additionalHeaders)
	{
        int status;
		String cpURL;
		
		prepareHTTPRequest("PUT", bucketName, "/", "?policy", "", "", 
				SBAWSDataStorage.calculateStringHash(FVersion4SignatureHashAlgorithm, policy), additionalHeaders, 
				FUseVersion4Signatures, null);
		
		String httpPrefix = getHTTPPrefix();
		try
		{
			cpURL = composeResourceURL(httpPrefix, bucketName, "/", "?policy");
			status = FHTTPClient.put(cpURL, policy);
		}
		finally
		{
			finalizeHTTPRequest();
		}
		// The policy PUT accepts both 200 and 204 as success, unlike the other bucket PUTs, which
		// accept only 200.
		if ((status != 200) && (status != 204))
			raiseServerError(status);
	}

	public final void setBucketVersioning(String bucketName, TSBAWSS3BucketVersioning versioning, TElStringList additionalHeaders)
	{
        String versioningStr;
        int status;
		String cpURL;
		
		// Unsigned comparison: ordinals of 2 and above cannot be applied
		if ((versioning.fpcOrdinal() ^ 0x80000000) >= -2147483646)
			throw new EElAWSS3DataStorageError(129036, "\"Disabled\" versioning type cannot be applied to buckets");
		else			switch ((byte)versioning.fpcOrdinal())
		{
			case (byte)0:
			{
				versioningStr = "<VersioningConfiguration xmlns=\"http://s3.amazonaws.com/doc/2006-03-01/\"><Status>Enabled</Status></VersioningConfiguration>";
				break;
			}
			case (byte)1:
			{
				versioningStr = "<VersioningConfiguration xmlns=\"http://s3.amazonaws.com/doc/2006-03-01/\"><Status>Suspended</Status></VersioningConfiguration>";
				break;
			}
			default:
				versioningStr = "";
		}
		// The hash is taken over the chosen document, so the body sent in the PUT must be that
		// same string.
		prepareHTTPRequest("PUT", bucketName, "/", "?versioning", "", "", 
				SBAWSDataStorage.calculateStringHash(FVersion4SignatureHashAlgorithm, versioningStr), additionalHeaders, 
				FUseVersion4Signatures, null);
		
		String httpPrefix = getHTTPPrefix(); 
		try
		{
			cpURL = composeResourceURL(httpPrefix, bucketName, "/", "?versioning");
			status = FHTTPClient.put(cpURL, versioningStr);
		}
		finally
		{
			finalizeHTTPRequest();
		}
		if (status != 200)
			raiseServerError(status);
	}
}
