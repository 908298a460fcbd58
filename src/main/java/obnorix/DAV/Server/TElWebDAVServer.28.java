package obnorix.DAV.Server;

import app.crypto.support.DestructibleObject;

import obnorix.Base.ArrayList;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCustomFileSystemAdapter;
import obnorix.Base.TElHashFunction;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElSRPCredentialStore;
import obnorix.Base.TElStringList;
import obnorix.Base.TElTransportControlBase;
import obnorix.Base.TElVFSOutputFileHandle;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBFileSeekOrigin;
import obnorix.Base.TSBFileShareMode;
import obnorix.Base.TSBInteger;
import obnorix.Base.TSBLong;
import obnorix.Base.TSBString;
import obnorix.DAV.SBWebDAVCommon;
import obnorix.DAV.TElWebDAVLock;
import obnorix.HTTP.Server.TElHTTPSServer;
import obnorix.HTTP.Server.TElHTTPServerRequestParams;
import obnorix.HTTP.Server.TElHTTPServerResponseParams;
import obnorix.HTTP.TElHTTPUtils;
import obnorix.SSL.Server.TElSessionPool;
import obnorix.SSL.Server.TSBAuthenticationLevel;
import obnorix.SSL.TElCustomSSLExtensions;
import obnorix.SSL.TElServerSSLExtensions;

public class TElWebDAVServer extends TElTransportControlBase  
{
	protected DestructibleObject FCurrentFile;

protected TElWebDAVLock FCurrentLock;

protected TElHTTPServerRequestParams FCurrentRequest;

protected TElHTTPServerResponseParams FCurrentResponse;

protected TElCustomFileSystemAdapter FFSAdapter;

protected TElWebDAVCustomLockList FGlobalLockList;

protected boolean FPutStarted;

protected String FRespXML;

protected boolean FSkipData;

protected long FUploadLimit;

protected long FUploaded;

protected TSBString FPutURL = new TSBString();

protected TSBInteger FPutAction = new TSBInteger();

protected TSBBoolean FPutVCard = new TSBBoolean();

protected TSBBoolean FPutCal = new TSBBoolean();

protected TSBWebDAVRequestEvent FOnRequest = new TSBWebDAVRequestEvent();

protected TSBWebDAVQueryQuotaEvent FOnQueryQuota = new TSBWebDAVQueryQuotaEvent();

protected TSBWebDAVBeforeUploadResourceEvent FOnBeforeUploadResource = new TSBWebDAVBeforeUploadResourceEvent();

protected TSBWebDAVUploadResourceEvent FOnUploadResource = new TSBWebDAVUploadResourceEvent();

protected TSBWebDAVWriteResourceEvent FOnWriteResource = new TSBWebDAVWriteResourceEvent();

protected TElMemoryStream FData = new TElMemoryStream();

protected TElHTTPSServer FHTTPSServer;

protected TElStringList FMIMETypesMap;

protected TElHashFunction FCurrentHash;

protected int FSendBufferSize;

protected String FServerName;

protected boolean FUseWellKnownURIs;

public final TSBAuthenticationLevel getSSLAuthenticationLevel() 
{
	{ 
		TSBAuthenticationLevel alRequestCert = TSBAuthenticationLevel.alRequestCert;
		return getAuthenticationLevel();
	} 
	
}

public final boolean getSSLClientAuthentication() 
{
	{ 
		return getClientAuthentication(); 
	} 
	
}

public final TElServerSSLExtensions getSSLExtensions() 
{
	{ 
		return FHTTPSServer.getSSLExtensions(); 
	} 
	
}

public final boolean getSSLForceCertificateChain() 
{
	{ 
		return getForceCertificateChain(); 
	} 
	
}

public final boolean getSSLMode() 
{
	{ 
		return FHTTPSServer.getSSLMode();
	} 
	
}

public final TElCustomSSLExtensions getSSLPeerExtensions() 
{
	{ 
		return FHTTPSServer.getSSLPeerExtensions();
	} 
	
}

public final TElSRPCredentialStore getSSLSRPCredentialStore() 
{
	{ 
		return FHTTPSServer.getSRPCredentialStore(); 
	} 
	
}

public final TElSessionPool getSSLSessionPool() 
{
	{ 
		return FHTTPSServer.getSSLSessionPool(); 
	} 
	
}

public final short getSSLVersions() 
{
	{ 
		return FHTTPSServer.getSSLVersions(); 
	} 
	
}

public int getSendBufferSize() 
{
	int Result;
	Result = FSendBufferSize;
	return Result;
}

public String getServerName() 
{
	String Result;
	Result = FServerName;
	return Result;
}

@Override
public Object getTag() 
{
	Object Result;
	Result = super.getTag();
	return Result;
}

public boolean getUseWellKnownURIs() 
{
	boolean Result;
	Result = FUseWellKnownURIs;
	return Result;
}

/**
 * Checks a PUT before its body arrives and prepares the target. It returns true only when ready to
 * receive data. On any refusal it sets a status code (and sometimes FRespXML) and returns false.
 */
public final boolean initProcessPutReq() 
{
	boolean Result;
	Result = false;
	TSBBoolean bAllowed = new TSBBoolean();
	TSBInteger allowedAccess = new TSBInteger();
	TSBInteger retCode = new TSBInteger();
	TSBString resourceTag = new TSBString();
	TSBLong avail = new TSBLong(), used = new TSBLong();
	
	if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) 
	{
		SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID() ,
			"DAVServer", "SBWebDAVServer", "TElWebDAVServer", "InitProcessPutReq", "FCurrentRequest URL: " + FCurrentRequest.getURL());
		SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID() ,
			"DAVServer", "SBWebDAVServer", "TElWebDAVServer", "InitProcessPutReq", "FCurrentRequest IfNoneMatch: " + FCurrentRequest.getIfNoneMatch());
	}
	
	// This is set before any check, so from here on body parts count as upload data even when the
	// request is refused below.
	FPutStarted = true;
	
	// The URL and the default action 1 are copied into fields because the before-upload handler
	// may change both by reference.
	TSBString.assign(FCurrentRequest.getURL()).fpcDeepCopy(FPutURL);
	TSBInteger.assign(1).fpcDeepCopy(FPutAction);
	{ 
		
		if ((FOnBeforeUploadResource.method.b != null)) 
		{
			FOnBeforeUploadResource.invoke(this, FPutURL, FPutAction);
			// action 3: the handler refuses the upload
			if (TSBInteger.equal(FPutAction, 3)) 
			{
				doStatusCode(503);
				return Result;
			}
			
		} 
		
	} 
	
	boolean exists = false;
	String sState = "";
	// Existence, quota, privilege and lock checks run only for action 1. A handler that switches
	// to action 2 bypasses all of them.
	if (TSBInteger.equal(FPutAction, 1)) 
	{
		exists = resourceExists(TSBString.assign(FPutURL), bAllowed);
		if (TSBBoolean.and(exists, bAllowed)) 
		{
			doStatusCode(403);
			return Result;
		}
		
		if (exists && (resourceType(TSBString.assign(FPutURL)).fpcOrdinal() == 2)) 
		{
			doStatusCode(405);
			return Result;
		}
		
		if (exists && SBStrUtils.stringEquals(FCurrentRequest.getIfNoneMatch(), "*")) 
		{
			doStatusCode(412);
			return Result;
		}
		
		// Quota is checked only for a positive Content-Length, so chunked bodies skip it. For
		// example, used 900 plus length 200 is 1100, which exceeds avail 1000 and gives 507.
		if ((FOnQueryQuota.method.b != null) && (FCurrentRequest.getContentLength() > 0)) 
		{
			FOnQueryQuota.invoke(this, avail, used);
			if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) 
			{
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID() ,
					"DAVServer", "SBWebDAVServer", "TElWebDAVServer", "InitProcessPutReq", "OnQueryQuota Available: " + SBStrUtils.intToStr(TSBLong.assign(avail)));
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID() ,
					"DAVServer", "SBWebDAVServer", "TElWebDAVServer", "InitProcessPutReq", "OnQueryQuota Used: " + SBStrUtils.intToStr(TSBLong.assign(used)));
			}
			
			if (TSBLong.greater(TSBLong.plus(used, FCurrentRequest.getContentLength()), avail)) 
			{
				doStatusCode(507);
				FRespXML = "<?xml version=\"1.0\"><error xmlns=\"DAV:\"><quota-not-exceeded/></error>";
				return Result;
			}
			
		} 
		
		if (doGetUserPrivileges(FCurrentRequest.getURL(), allowedAccess)) 
		{
			// An existing resource needs write-content; a new one needs bind.
			if (exists && (TSBInteger.not_equal(TSBInteger.and(allowedAccess, SBWebDAVServer.wdpWriteContent), SBWebDAVServer.wdpWriteContent))) 
			{
				reportNeedPrivileges(FCurrentRequest.getURL(), SBWebDAVServer.wdpWriteContent);
				return Result;
			}
			
			if (!exists && (TSBInteger.not_equal(TSBInteger.and(allowedAccess, SBWebDAVServer.wdpBind), SBWebDAVServer.wdpBind))) 
			{
				reportNeedPrivileges(FCurrentRequest.getURL(), SBWebDAVServer.wdpBind);
				return Result;
			}
			
		} 
		
		if (FGlobalLockList != null) 
		{
			sState = TElHTTPUtils.getHeaderByName(FCurrentRequest.getCustomHeaders(), "If");
			// The finally block always leaves the lock list and frees the list returned by
			// unlockURL, including on the early returns inside.
			FGlobalLockList.enter(false);
			ArrayList lockList = null;
			try 
			{
				String puturl = TSBString.assign(FPutURL);
				// unlockURL hands back its outputs through one-element arrays, which are copied
				// into the fields right after.
				ArrayList[] lll = new ArrayList[]{null};
				TElWebDAVLock[] currlock = new TElWebDAVLock[]{FCurrentLock};
				int[] 	retcode = new int[]{0};
				String[] respxml = new String[]{FRespXML};
				boolean unlocked = unlockURL(puturl, sState, lll, currlock, retcode, respxml);
				lockList = lll[0];
				FCurrentLock = currlock[0];
				FRespXML = respxml[0];
				if (unlocked) 
				{
					// With no matching lock, the upload proceeds. A lock that cannot be taken into
					// use gives 423.
					if ((FCurrentLock == null) || FCurrentLock.beginUse()) 
					{
						;
					} 
					else 
					{
						doStatusCode(423);
						return Result;
					} 
				} 
				else 
				{
					doStatusCode(retcode[0]);
					return Result;
				} 
			} finally {
				FGlobalLockList.done();
				Object[] llll = new Object[]{lockList};
				SBUtils.freeAndNil(llll);
				lockList = (ArrayList)(llll[0]);
			} 
		} 
		
	} 
	
	if (getCardDAVOptions().getUseCardDAV()) 
	{
		String sPutParent = SBWebDAVCommon.urlExtractParent(TSBString.assign(FPutURL));
		TSBBoolean.assign(getCardDAVOptions().getAddressBookURLs().indexOf(sPutParent) >= 0).fpcDeepCopy(FPutVCard);
		if (TSBBoolean.not(FPutVCard) && (getCardDAVOptions().getOnCheckIfAddressBook().method.b != null)) 
		{
			getCardDAVOptions().getOnCheckIfAddressBook().invoke(this, sPutParent, FPutVCard);
		} 
		
		String[] parentRef = new String[]{sPutParent};
		SBUtils.releaseString(parentRef);
	} 
	
	if (getCalDAVOptions().getUseCalDAV()) 
	{
		String sPutParent = SBWebDAVCommon.urlExtractParent(TSBString.assign(FPutURL));
		TSBBoolean.assign(false).fpcDeepCopy(FPutCal);
		if ((getCalDAVOptions().getOnCheckIfCalendar().method.b != null)) 
		{
			getCalDAVOptions().getOnCheckIfCalendar().invoke(this, sPutParent, FPutCal);
		} 
		
		String[] parentRef = new String[]{sPutParent};
		SBUtils.releaseString(parentRef);
	} 
	
	// vCard and calendar bodies are buffered whole in FData, so a partial Content-Range is refused
	// with 400.
	if (TSBBoolean.or(FPutVCard, FPutCal) && SBWebDAVServer.contentRangePresent(FCurrentRequest)) 
	{
		doStatusCode(400);
		return Result;
	} 
	
	String sExt, sContentType;
	sExt = SBWebDAVCommon.urlExtractExtension(TSBString.assign(FPutURL));
	// The extension mapping wins over the client's Content-Type header; the header is used only
	// when the map has no entry.
	sContentType = FMIMETypesMap.value(sExt);
	if (((sContentType == null) || (sContentType.length() == 0))) 
	{
		sContentType = TElHTTPUtils.getHeaderByName(FCurrentRequest.getCustomHeaders(), "Content-Type");
	} 
	
	// An empty content type passes this check even for address books and calendars.
	if ((sContentType != null) && (sContentType.length() > 0) && (TSBBoolean.and(FPutVCard, !SBStrUtils.stringEquals(sContentType, "text/vcard")) || TSBBoolean.and(FPutCal, !SBStrUtils.stringEquals(sContentType, "text/calendar")))) 
	{
		doStatusCode(415);
		return Result;
	} 
	
	int ACCESS_LEVEL;
	if (SBWebDAVServer.contentRangePresent(FCurrentRequest)) 
	{
		FCurrentResponse.setContentRangeStart(FCurrentRequest.getContentRangeStart());
		FCurrentResponse.setContentRangeEnd(FCurrentRequest.getContentRangeEnd());
		FCurrentResponse.setContentRangeFullSize(-1L);
		if (!SBWebDAVServer.checkContentRange(FCurrentRequest)) 
		{
			doStatusCode(416);
			return Result;
		} 
		
		ACCESS_LEVEL = 2;
		// For example, a range of 100-199 allows 100 bytes.
		FUploadLimit = FCurrentResponse.getContentRangeEnd() - FCurrentResponse.getContentRangeStart() + 1;
	} 
	else 
	{
		String stag;
		stag = FCurrentRequest.getIfMatch();
		if (((stag != null) && (stag.length() > 0))) 
		{
			if (!exists) 
			{
				doStatusCode(412);
				return Result;
			} 
			
			TElWebDAVProperty prop = getProperty("DAV:", "getetag");
			if ((prop == null) || !prop.read(TSBString.assign(FPutURL),TSBInteger.assign(FPutAction), resourceTag)) 
			{
				doStatusCode(412);
				return Result;
			} 
			
			// strip the surrounding quotes of the entity tag
			if (FCurrentRequest.getIfMatch().charAt(0) == (char)('\"')) 
			{
				String s;
				s = FCurrentRequest.getIfMatch();
				FCurrentRequest.setIfMatch(SBStrUtils.stringSubstring(s, 2, FCurrentRequest.getIfMatch().length() - 2));
			} 
			
			if (!SBStrUtils.stringEquals(FCurrentRequest.getIfMatch(), TSBString.assign(resourceTag))) 
			{
				doStatusCode(412);
				return Result;
			} 
			
			ACCESS_LEVEL = 2;
		} 
		else 
		{
			// A whole-body PUT with action 1 deletes the existing file first. If the delete fails,
			// the result is 500.
			if (TSBInteger.equal(FPutAction, 1) && (FFSAdapter.fileExists(TSBString.assign(FPutURL))) && (FFSAdapter.fileDelete(TSBString.assign(FPutURL)) != 0)) 
			{
				doStatusCode(500);
				return Result;
			} 
			
			ACCESS_LEVEL = 4;
		} 
		
	} 
	
	// action 2: the data goes to the upload events instead of the file system adapter
	if (TSBInteger.equal(FPutAction, 2)) 
	{
		if (FOnUploadResource.method.b == null) 
		{
			TSBInteger.assign(103474).fpcDeepCopy(retCode);
		} 
		else 
		{
			TSBInteger.assign(0).fpcDeepCopy(retCode);
			FOnUploadResource.invoke(this, TSBString.assign(FPutURL), FCurrentRequest.getContentRangeStart(), ACCESS_LEVEL, retCode);
		} 
		
		if (TSBInteger.not_equal(retCode, 0)) 
		{
			doStatusCode(500);
			return Result;
		} 
		
		FCurrentFile = new DestructibleObject();
	} 
	else 
	{
		TElVFSOutputFileHandle fileHandle = new TElVFSOutputFileHandle();
		if (FFSAdapter.fileOpen(TSBString.assign(FPutURL),ACCESS_LEVEL, TSBFileShareMode.ssmDenyWrite, fileHandle ) != 0) 
		{
			doStatusCode(500);
			return Result;
		} 
		
		FCurrentFile = fileHandle.Handle;
		
		if (SBWebDAVServer.contentRangePresent(FCurrentRequest)) 
		{
			// A negative seek result is reported as 416, like an invalid range.
			if (FFSAdapter.fileSeek(FCurrentFile, FCurrentRequest.getContentRangeStart(), TSBFileSeekOrigin.sfsoBegin) < 0) 
			{
				doStatusCode(416);
				return Result;
			} 
			
		} 
		
	} 
	
	// Properties are written only after the target was opened or accepted, so a refused PUT leaves
	// them unchanged.
	getProperty("DAV:", "getcontenttype").write(TSBString.assign(FPutURL), TSBInteger.assign(FPutAction), sContentType);
	getProperty("DAV:", "getcontentlanguage").write(TSBString.assign(FPutURL), TSBInteger.assign(FPutAction), TElHTTPUtils.getHeaderByName(FCurrentRequest.getCustomHeaders(), "Content-Language"));
	getProperty("DAV:", "displayname").write(TSBString.assign(FPutURL), TSBInteger.assign(FPutAction), SBWebDAVCommon.urlExtractResourceName(TSBString.assign(FPutURL)));
	
	String[] stateRef = new String[]{sState};
	SBUtils.releaseString(stateRef);
	String[] contentTypeRef = new String[]{sContentType};
	SBUtils.releaseString(contentTypeRef);
	
	Result = true;
	return Result;
}

/**
 * FData is rewound so the request handler reads the buffered body from its start.
 */
public final void intBodyReceived() throws Exception 
{
	FData.setPosition(0);
	if (FOnRequest.method.b != null) 
	{
		FOnRequest.invoke(this, FCurrentRequest, FData );
	} 
	
	// Processing and the response happen only when a body was announced (positive length or
	// chunked), the client is authorized, and no part was skipped.
	if (((FCurrentRequest.getContentLength() > 0) || FCurrentRequest.getChunked()) && isAuthorized() && !FSkipData) 
	{
		processRequest();
		sendResponse();
	} 
	
}

/**
 * Receives one body chunk. Before a PUT starts, and for vCard or calendar PUTs, the chunk is
 * buffered in FData; otherwise it is streamed to the file or to the write event.
 */
public final void intProcessBodyPart(byte[] buffer) 
{
	TSBInteger addRet = new TSBInteger();
	if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) 
	{
		SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, getInternalObjectID() ,
			"DAVServer", "SBWebDAVServer", "TElWebDAVServer", "IntProcessBodyPart", "Buffer:");
		SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, getInternalObjectID() ,
			"DAVServer", "SBWebDAVServer", "TElWebDAVServer", "IntProcessBodyPart", buffer, 0, buffer != null ? buffer.length : 0);
	}
	
	if (!FSkipData) 
	{
		if (!(FPutStarted) || TSBBoolean.and(FPutStarted, FPutVCard) || TSBBoolean.and(FPutStarted, FPutCal)) 
		{
			FData.write(buffer, 0, buffer != null ? buffer.length : 0);
		} 
		else 
		{
			int bufferLength = 0;
			int actualBytes = 0;
			// -1 means no limit. For example, with a limit of 100 and 64-byte buffers, the first
			// write takes 64 (36 left), the second takes 36 (0 left), and the third sets
			// FSkipData, so every later part is dropped.
			if (FUploadLimit != -1) 
			{
				if (FUploadLimit == 0) 
				{
					FSkipData = true;
					return;
				} 
				
				bufferLength = (int)(SBUtils.min(FUploadLimit, buffer != null ? buffer.length : 0));
				FUploadLimit -= bufferLength;
			} 
			else 
			{
				// A null buffer counts as zero bytes.
				if (buffer == null) 
				{
					bufferLength = 0;
				} 
				else 
				{
					bufferLength = buffer.length;
				} 
				
			} 
			
			if (!TSBInteger.equal(FPutAction, 2)) 
			{
				actualBytes = FFSAdapter.fileWrite(FCurrentFile, buffer, 0, bufferLength, addRet);
			} 
			else 
			{
				// The event path assumes the whole buffer was taken, so only addRet can report a
				// failure there.
				actualBytes = bufferLength;
				TSBInteger.assign(0).fpcDeepCopy(addRet);
				if (FOnWriteResource.method.b == null) 
				{
					TSBInteger.assign(103474).fpcDeepCopy(addRet);
				} 
				else 
				{
					FOnWriteResource.invoke(this, buffer, addRet);
				} 
				
			} 
			
			// This one return code maps to 507 with the quota XML. Any other non-zero code, or a
			// short write, gives 500. Both set FSkipData, so the rest of the body is ignored.
			if (TSBInteger.equal(addRet, 103456)) 
			{
				doStatusCode(507);
				FRespXML = "<?xml version=\"1.0\"><error xmlns=\"DAV:\"><quota-not-exceeded/></error>";
				FSkipData = true;
				return;
			} 
			else 
			{
				if (TSBInteger.not_equal(addRet, 0) || (bufferLength != actualBytes)) 
				{
					doStatusCode(500);
					FSkipData = true;
					return;
				} 
				else 
				{
					// The hash and the uploaded count cover only bytes that were written
					// successfully.
					FCurrentHash.update(buffer, 0, bufferLength);
					FUploaded += bufferLength;
				} 
				
			} 
			
		} 
		
	} 
	
}

}
