package obnorix.DAV.Client;

import support.ArrayHelper;
import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBStreams;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCustomFileSystemAdapter;
import obnorix.Base.TElDiskFileSystemAdapter;
import obnorix.Base.TElDumper;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElStream;
import obnorix.Base.TElStringList;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBFileType;
import obnorix.Base.TSBInteger;
import obnorix.DAV.EElWebDAVClientError;
import obnorix.DAV.SBWebDAVCommon;
import obnorix.DAV.TElVCard;
import obnorix.DAV.TElWebDAVACL;
import obnorix.DAV.TElWebDAVACLRestrictions;
import obnorix.DAV.TElWebDAVPropertyInfo;
import obnorix.DAV.TElWebDAVPropertyInfoList;
import obnorix.XML.SBXMLUtils;
import obnorix.XML.TElXMLDOMDocument;

/*
 * Excerpt from TElWebDAVClient. This part covers uploading and downloading
 * documents, listing collections, reading properties such as ACLs and
 * privilege sets, existence checks, and the constructor and cleanup.
 * The members below are declared in other parts of the class and are used here:
 *   public final void download(String s, TElStream stream, int i, long l, TElWebDAVLockList list);
 *   public final void list(String s, TElWebDAVObjectList list);
 *   public final void readProperties(String s, TElWebDAVPropertyInfoList list);
 *   public final void uploadDynamic(String s, TElWebDAVLockList list, TElWebDAVErrorList list1);
 *   public final TSBFileType getResourceType(String s);
 *   public final String urlEncodeInt(String s);
 */
public class TElWebDAVClient extends TSBBaseObject
{


	protected TElCustomFileSystemAdapter FFileSystemAdapter;
	protected TElHTTPSWebDAVClient FHTTPSWebDAVClient;
	protected String FBaseURL;
	protected String FOwner;
	protected String FLastListedURL;
	protected boolean FIncludeBackLinks;
	protected boolean FEncodeURL;
	protected TElCustomFileSystemAdapter FDefaultFSAdapter;
	protected boolean FAuthenticated;
	protected TElWebDAVPrincipal FCurrentUserPrincipal;
	protected boolean FServerFeaturesDetected;
	protected TElStringList FAddressBookURLs;
	protected boolean FAllowHashSignInURL;
	protected boolean FUseOptionsForExistenceCheck;

	/**
	 * Uploads the stream with PUT. A resumeFrom of -1 or less sends the whole stream from its
	 * current position with no range. Any other value seeks to it and sends a range up to the last
	 * byte. For a 1000-byte stream and resumeFrom 400, bytes 400..999 are sent.
	 */
	public final void upload( TElStream stream, String url, long resumeFrom,
  TElWebDAVLockList locks, TElWebDAVErrorList errors)
{
	int httpCode;
	TElMemoryStream responseStream;
	TElWebDAVMultistatusResponse multistatus;
	String ifHeader;
	
	if (1L - (SBUtils.getTimeLen() & 0xffffffffL) != 0L)
	{
		SBWebDAVClient.tickCounter();
	}
	
	if (FHTTPSWebDAVClient == null)
	{
		throw new EElWebDAVClientError(178435, "You must set HTTPSWebDAVClient property first");
	}
	
	if (locks == null)
	{
		ifHeader = "";
	}
	else
	{
		ifHeader = locks.getToIfHeader();
	}
	
	// A resume offset past the end is rejected before any range is set. Negative offsets always
	// pass this check.
	if (SBStreams.streamSize(stream) < resumeFrom)
	{
		throw new EElWebDAVClientError(178438, "Resume offset %d is too large", (int)resumeFrom);
	}
	
	if (resumeFrom > -1)
	{
		stream.setPosition(resumeFrom);
		FHTTPSWebDAVClient.getRequestParameters().setContentRangeStart(resumeFrom);
		FHTTPSWebDAVClient.getRequestParameters().setContentRangeEnd(SBStreams.streamSize(stream) - 1);
	}
	
	responseStream = new TElMemoryStream();
	try
	{
		FHTTPSWebDAVClient.setOutputStream(responseStream);
		httpCode = FHTTPSWebDAVClient.put(urlEncodeInt(url), stream, false, ifHeader);
		// The response body is rewound so the multistatus parser reads it from the start.
		responseStream.setPosition(0);
		if (!SBWebDAVClient.httpSuccess(httpCode))
		{
			throw new EElWebDAVClientError(178441,  httpCode, "HTTP error", httpCode);
		}
		
		// This is reached only when httpSuccess accepts the code. The 207 per-resource results are
		// copied into errors only when the caller passed a list; otherwise they are dropped.
		if ((httpCode == 207) && (errors != null))
		{
			multistatus = new TElWebDAVMultistatusResponse();
			multistatus.loadFromStream(responseStream);
			try
			{
				for (int index = 0, index_to = multistatus.getCount() - 1; index <= index_to; index++)
				{
					errors.add(new TElWebDAVErrorResponse(multistatus.getResponse(index)));
				}
			}
			finally
			{
				Object[] objRef = {multistatus};
				SBUtils.freeAndNil(objRef);
			}
		}
	}
	finally
	{
		// The range is cleared even on failure, so a later request through the same
		// HTTPSWebDAVClient does not reuse it.
		FHTTPSWebDAVClient.getRequestParameters().setContentRangeStart(-1);
		FHTTPSWebDAVClient.getRequestParameters().setContentRangeEnd(-1);
		Object[] objRef = {responseStream};
		SBUtils.freeAndNil(objRef);
	}
}

/**
 * If no lock list is given, the resource's own locks supply the If header.
 */
public final void uploadDynamic( TElWebDAVStorageObject resource,
  TElWebDAVLockList locks, TElWebDAVErrorList errors)
{
	if (locks == null)
	{
		uploadDynamic(resource.getFullURL(), resource.getLocks(), errors);
	}
	else
	{
		uploadDynamic(resource.getFullURL(), locks, errors);
	}
}

/**
 * Collections are rejected because only a document can be downloaded. No lock list is passed.
 */
public final void download( TElWebDAVStorageObject resource, TElStream stream,
  int from, long count)
{
	if (resource.getCollection())
	{
		throw new EElWebDAVClientError(178434, "Document object or URL is expected as a parameter");
	}
	
	download(resource.getFullURL(), stream, from, count, null);
}

public final void list( TElWebDAVStorageObject resource, 
  TElWebDAVObjectList list)
{
	if (!resource.getCollection())
	{
		throw new EElWebDAVClientError(178433, "Collection object or URL is expected as a parameter");
	}
	
	// A back-link entry stands for its parent, so listing it lists the parent URL.
	if (!resource.getBackLink())
	{
		list(resource.getFullURL(), list);
	}
	else
	{
		list(resource.getParentURL(), list);
	}
}

public final void upload( TElStream stream, TElWebDAVStorageObject resource,
  long resumeFrom, TElWebDAVErrorList errors)
{
	if (resource.getCollection())
	{
		throw new EElWebDAVClientError(178434, "Document object or URL is expected as a parameter");
	}
	
	// The resource's own locks are always used for the If header.
	upload(stream, resource.getFullURL(), resumeFrom, resource.getLocks(), errors);
}

public final void download( TElWebDAVStorageObject resource, TElStream stream,
  int from, long count, TElWebDAVLockList locks)
{
	if (resource.getCollection())
	{
		throw new EElWebDAVClientError(178434, "Document object or URL is expected as a parameter");
	}
	
	download(resource.getFullURL(), stream, from, count, locks);
}

/**
 * Uploads dataLen bytes from data with PUT. A resumeFrom above -1 sends a range ending at
 * resumeFrom + dataLen - 1. With resumeFrom 1000 and dataLen 500 the range is 1000..1499. No check
 * compares resumeFrom with the data length.
 */
public final void upload( byte[] data, int dataOffset, int dataLen,
  String url, long resumeFrom, TElWebDAVLockList locks, TElWebDAVErrorList errors)
{
	int httpCode;
	TElMemoryStream responseStream;
	TElWebDAVMultistatusResponse multistatus;
	String ifHeader;
	
	if (1L - (SBUtils.getTimeLen() & 0xffffffffL) != 0L)
	{
		SBWebDAVClient.tickCounter();
	}
	
	if (FHTTPSWebDAVClient == null)
	{
		throw new EElWebDAVClientError(178435, "You must set HTTPSWebDAVClient property first");
	}
	
	if (locks == null)
	{
		ifHeader = "";
	}
	else
	{
		ifHeader = locks.getToIfHeader();
	}
	
	if (resumeFrom > -1)
	{
		FHTTPSWebDAVClient.getRequestParameters().setContentRangeStart(resumeFrom);
		FHTTPSWebDAVClient.getRequestParameters().setContentRangeEnd(resumeFrom + dataLen - 1);
	}
	
	responseStream = new TElMemoryStream();
	try
	{
		FHTTPSWebDAVClient.setOutputStream(responseStream);
		httpCode = FHTTPSWebDAVClient.put(urlEncodeInt(url), data, dataOffset, dataLen, ifHeader);
		responseStream.setPosition(0);
		if (!SBWebDAVClient.httpSuccess(httpCode))
		{
			throw new EElWebDAVClientError(178441,  httpCode, "HTTP error", httpCode);
		}
		
		if ((httpCode == 207) && (errors != null))
		{
			multistatus = new TElWebDAVMultistatusResponse();
			multistatus.loadFromStream(responseStream);
			try
			{
				for (int index = 0, index_to = multistatus.getCount() - 1; index <= index_to; index++)
				{
					errors.add(new TElWebDAVErrorResponse(multistatus.getResponse(index)));
				}
			}
			finally
			{
				Object[] objRef = {multistatus};
				SBUtils.freeAndNil(objRef);
			}
		}
	}
	finally
	{
		// The range is cleared whether the PUT succeeds or throws, as in the stream overload.
		FHTTPSWebDAVClient.getRequestParameters().setContentRangeStart(-1);
		FHTTPSWebDAVClient.getRequestParameters().setContentRangeEnd(-1);
		Object[] objRef = {responseStream};
		SBUtils.freeAndNil(objRef);
	}
}

public final void upload( byte[] data, int dataOffset, int dataLen,
  TElWebDAVStorageObject resource, long resumeFrom, TElWebDAVErrorList errors)
{
	if (resource.getCollection())
	{
		throw new EElWebDAVClientError(178434, "Document object or URL is expected as a parameter");
	}

	upload(data, dataOffset, dataLen, resource.getFullURL(), resumeFrom, resource.getLocks(), errors);
}

/* Returns the Content-Length reported by a HEAD request for the resource, or -1 if none was sent. */
public final static long getFileSize2( final SBWebDAVClientNestedVars nestedVars, String fileName)
{
	long result;
	TElMemoryStream rs;
	int httpCode;
	String contentLength;
	String[] traceMessage;
	TElDumper dumper;
	
	dumper = SBDumper.Dumper;
	if ((dumper != null) && (dumper.getLevel().fpcOrdinal() != 0))
	{
		traceMessage = new String[1];
		ArrayHelper.initStrings(traceMessage, 0);
		traceMessage[0] = "";
		ArrayHelper.concatStrings("URL: ", fileName, traceMessage);
		SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, nestedVars.self.getInternalObjectID()
		, "DAVClient", "SBWebDAVClient", "TElWebDAVClient", "GetFileSize2", traceMessage[0]);
	}
	
	rs = new TElMemoryStream();
	try
	{
		nestedVars.self.FHTTPSWebDAVClient.setOutputStream(rs);
		httpCode = nestedVars.self.FHTTPSWebDAVClient.head(nestedVars.self.urlEncodeInt(fileName));
		if (!SBWebDAVClient.httpSuccess(httpCode))
		{
			throw new EElWebDAVClientError(178441,  httpCode, "HTTP error", httpCode);
		}
	
		contentLength = nestedVars.self.FHTTPSWebDAVClient.getHeaderByName(nestedVars.self.FHTTPSWebDAVClient.getResponseHeaders(), "Content-Length");
		// The result stays -1 when the header is missing or empty.
		result = -1;
		if (!SBStrUtils.stringIsEmpty(contentLength))
		{
			try
			{
				result = SBStrUtils.strToInt64(contentLength);
			}
			catch(Exception e)
			{
				// A Content-Length that does not parse is rethrown only if the default handler
				// says so; otherwise -1 is returned.
				if (SBBaseClasses.defaultExceptionHandler(e, nestedVars.self.getInternalObjectID()))
				{
					throw e;
				}
			}
		}
	}
	finally
	{
		Object[] objRef = {rs};
		SBUtils.freeAndNil(objRef);
	}
	
	dumper = SBDumper.Dumper;
	if ((dumper != null) && (dumper.getLevel().fpcOrdinal() != 0))
	{
		traceMessage = new String[1];
		ArrayHelper.initStrings(traceMessage, 0);
		traceMessage[0] = "";
		ArrayHelper.concatStrings("Result: ", SBStrUtils.intToStr(result), traceMessage);
		SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, nestedVars.self.getInternalObjectID()
		, "DAVClient", "SBWebDAVClient", "TElWebDAVClient", "GetFileSize2", traceMessage[0]);
	}
	
	return result;
}

/**
 * URL encoding and back links start enabled. A disk adapter is created as the fallback for
 * currentFSAdapter.
 */
public TElWebDAVClient()
{
	FEncodeURL = true;
	FIncludeBackLinks = true;
	FOwner = SBStrUtils.EmptyString;
	FBaseURL = SBStrUtils.EmptyString;
	FLastListedURL = SBStrUtils.EmptyString;
	FDefaultFSAdapter = new TElDiskFileSystemAdapter();
	FAuthenticated = false;
	FCurrentUserPrincipal = null;
	FServerFeaturesDetected = false;
	FAddressBookURLs = new TElStringList();
	FAllowHashSignInURL = false;
	FUseOptionsForExistenceCheck = false;
}

/**
 * Both the default adapter and any assigned FileSystemAdapter are freed here, so the assigned
 * adapter must not be freed elsewhere. FHTTPSWebDAVClient is not freed here.
 */
@Override
public void Destroy()
{
	Object[] objRef;
	String[] strRef;
	
	objRef = new Object[]{FDefaultFSAdapter};
	SBUtils.freeAndNil(objRef);
	FDefaultFSAdapter = (TElCustomFileSystemAdapter)objRef[0];
	objRef = new Object[]{FFileSystemAdapter};
	SBUtils.freeAndNil(objRef);
	FFileSystemAdapter = (TElCustomFileSystemAdapter)objRef[0];
	
	strRef = new String[1];
	ArrayHelper.initStrings(strRef, 0);
	strRef[0] = FBaseURL;
	SBUtils.releaseString(strRef);
	FBaseURL = strRef[0];
	strRef = new String[1];
	ArrayHelper.initStrings(strRef, 0);
	strRef[0] = FOwner;
	SBUtils.releaseString(strRef);
	FOwner = strRef[0];
	strRef = new String[1];
	ArrayHelper.initStrings(strRef, 0);
	strRef[0] = FLastListedURL;
	SBUtils.releaseString(strRef);
	FLastListedURL = strRef[0];
	
	objRef = new Object[]{FAddressBookURLs};
	SBUtils.freeAndNil(objRef);
	FAddressBookURLs = (TElStringList)objRef[0];
	super.Destroy();
}

public final void aclRestrictions( String resourceURL,
  TElWebDAVACLRestrictions aclRestrictions)
{
	TElWebDAVPropertyInfo propertyInfo;
	TElWebDAVPropertyInfoList requestedProperties;
	TElXMLDOMDocument xml;
	
	if (FHTTPSWebDAVClient == null)
	{
		throw new EElWebDAVClientError(178435, "You must set HTTPSWebDAVClient property first");
	}
	
	requestedProperties = new TElWebDAVPropertyInfoList();
	try
	{
		// Only one property is requested, so item 0 of the list is its result after
		// readProperties.
		requestedProperties.add(new TElWebDAVPropertyInfo("DAV:", "acl-restrictions", ""));
		readProperties(resourceURL, requestedProperties);
		propertyInfo = requestedProperties.getItem(0);
		// Each property has its own status, which is checked so a missing or forbidden property is
		// reported as an error instead of being parsed.
		if (!SBWebDAVCommon.checkStatusCode(propertyInfo.getStatus()))
		{
			throw new EElWebDAVClientError(178436, "Status code error: %s", propertyInfo.getStatus());
		}
	
		xml = new TElXMLDOMDocument();
		try
		{
			aclRestrictions.loadFromXML(SBXMLUtils.parseElementFromXMLString(propertyInfo.getValue(), xml));
		}
		finally
		{
			Object[] objRef = {xml};
			SBUtils.freeAndNil(objRef);
		}
	}
	finally
	{
		Object[] objRef = {requestedProperties};
		SBUtils.freeAndNil(objRef);
	}
}

/**
 * Exceptions from cancelling are passed to the default handler and rethrown only if it returns
 * true.
 */
public final void cancelRequest()
{
	if (FHTTPSWebDAVClient == null)
	{
		throw new EElWebDAVClientError(178435, "You must set HTTPSWebDAVClient property first");
	}
	
	try
	{
		FHTTPSWebDAVClient.cancelRequest();
	}
	catch(Exception e)
	{
		if (SBBaseClasses.defaultExceptionHandler(e, getInternalObjectID()))
		{
			throw e;
		}
	}
}

/**
 * The assigned adapter wins. Otherwise the default disk adapter is used, so this never returns
 * null while the client is alive.
 */
public final TElCustomFileSystemAdapter currentFSAdapter()
{
	TElCustomFileSystemAdapter result;
	
	if (FFileSystemAdapter != null)
	{
		result = FFileSystemAdapter;
	}
	else
	{
		result = FDefaultFSAdapter;
	}
	return result;
}

public final void currentUserPrivilegeSet( String resourceURL,
  TSBInteger privileges)
{
	TElWebDAVPropertyInfo propertyInfo;
	TElWebDAVPropertyInfoList requestedProperties;
	TElXMLDOMDocument xml;
	TElWebDAVPrivilegeSet uncPrivilegeSet;
	
	if (FHTTPSWebDAVClient == null)
	{
		throw new EElWebDAVClientError(178435, "You must set HTTPSWebDAVClient property first");
	}
	
	requestedProperties = new TElWebDAVPropertyInfoList();
	uncPrivilegeSet = new TElWebDAVPrivilegeSet();
	try
	{
		requestedProperties.add(new TElWebDAVPropertyInfo("DAV:", "current-user-privilege-set", ""));
		readProperties(resourceURL, requestedProperties);
		propertyInfo = requestedProperties.getItem(0);
		if (!SBWebDAVCommon.checkStatusCode(propertyInfo.getStatus()))
		{
			throw new EElWebDAVClientError(178436, "Status code error: %s", propertyInfo.getStatus());
		}
	
		xml = new TElXMLDOMDocument();
		try
		{
			uncPrivilegeSet.loadFromXML(SBXMLUtils.parseElementFromXMLString(propertyInfo.getValue(), xml));
			// A deep copy goes into privileges, so the result stays valid after uncPrivilegeSet is
			// freed below.
			TSBInteger.assign(uncPrivilegeSet.getValue()).fpcDeepCopy(privileges);
		}
		finally
		{
			Object[] objRef = {xml};
			SBUtils.freeAndNil(objRef);
		}
	}
	finally
	{
		Object[] setRef = {uncPrivilegeSet};
		SBUtils.freeAndNil(setRef);
		Object[] listRef = {requestedProperties};
		SBUtils.freeAndNil(listRef);
	}
}

/**
 * The path is sent as given, not through urlEncodeInt, so it must already be encoded. Only an
 * exact 200 counts as existing. Any other code, including other 2xx, returns false without a
 * second request.
 */
public final boolean directoryExists( String resourcePath)
{
	boolean result;
	int httpCode;
	
	TSBFileType resourceType;
	
	resourceType = TSBFileType.sftUnknown;
	if (FHTTPSWebDAVClient == null)
	{
		throw new EElWebDAVClientError(178435, "You must set HTTPSWebDAVClient property first");
	}
	
	resourceType = TSBFileType.sftUnknown;
	if (!FUseOptionsForExistenceCheck)
	{
		httpCode = FHTTPSWebDAVClient.head(resourcePath);
	}
	else
	{
		httpCode = FHTTPSWebDAVClient.options(resourcePath);
	}
	
	// The resource type is requested only after the existence request returns 200.
	if (httpCode == 200)
	{
		resourceType = getResourceType(resourcePath);
	}
	
	// This differs from fileExists only in the TSBFileType ordinal it compares.
	result = (httpCode == 200) && (resourceType.fpcOrdinal() == 2);
	return result;
}

/**
 * Downloads the whole resource from offset 0 and parses it as a vCard. vcard.Value is set only
 * after parsing succeeds, and the caller then owns the new TElVCard.
 */
public final void downloadVCard( String url, TSBVCardReference vcard,
  TElWebDAVLockList locks)
{
	TElMemoryStream ms;
	
	ms = new TElMemoryStream();
	try
	{
		download(url, ms, 0, -1, locks);
		ms.setPosition(0);

		TElVCard vcard1 = new TElVCard();
		vcard1.loadFromStream(ms);
		vcard.Value = vcard1;
	}
	finally
	{
		Object[] objRef = {ms};
		SBUtils.freeAndNil(objRef);
	}
}

/**
 * Same rules as directoryExists: the path is sent unencoded, and only an exact 200 followed by a
 * matching resource type returns true.
 */
public final boolean fileExists( String resourcePath)
{
	boolean result;
	int httpCode;
	
	TSBFileType resourceType;
	
	resourceType = TSBFileType.sftUnknown;
	if (FHTTPSWebDAVClient == null)
	{
		throw new EElWebDAVClientError(178435, "You must set HTTPSWebDAVClient property first");
	}
	
	resourceType = TSBFileType.sftUnknown;
	if (!FUseOptionsForExistenceCheck)
	{
		httpCode = FHTTPSWebDAVClient.head(resourcePath);
	}
	else
	{
		httpCode = FHTTPSWebDAVClient.options(resourcePath);
	}
	
	if (httpCode == 200)
	{
		resourceType = getResourceType(resourcePath);
	}
	
	result = (httpCode == 200) && (resourceType.fpcOrdinal() == 1);
	return result;
}

/**
 * Reads the DAV:acl property and loads it into resourceACL. A non-success property status throws
 * before any XML is parsed.
 */
public final void getAcl( String resourceURL, TElWebDAVACL resourceACL)
{
	TElWebDAVPropertyInfo propertyInfo;
	TElWebDAVPropertyInfoList requestedProperties;
	TElXMLDOMDocument xml;
	
	if (FHTTPSWebDAVClient == null)
	{
		throw new EElWebDAVClientError(178435, "You must set HTTPSWebDAVClient property first");
	}
	
	requestedProperties = new TElWebDAVPropertyInfoList();
	try
	{
		requestedProperties.add(new TElWebDAVPropertyInfo("DAV:", "acl", ""));
		readProperties(resourceURL, requestedProperties);
		propertyInfo = requestedProperties.getItem(0);
		if (!SBWebDAVCommon.checkStatusCode(propertyInfo.getStatus()))
		{
			throw new EElWebDAVClientError(178436, "Status code error: %s", propertyInfo.getStatus());
		}
	
		// The parsed element belongs to this document, so loadFromXML must finish before the
		// document is freed.
		xml = new TElXMLDOMDocument();
		try
		{
			resourceACL.loadFromXML(SBXMLUtils.parseElementFromXMLString(propertyInfo.getValue(), xml));
		}
		finally
		{
			Object[] objRef = {xml};
			SBUtils.freeAndNil(objRef);
		}
	}
	finally
	{
		Object[] objRef = {requestedProperties};
		SBUtils.freeAndNil(objRef);
	}
}}
