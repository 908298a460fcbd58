package obnorix.DAV.Server;

import support.StringHelper;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBStreams;
import obnorix.Base.SBUtils;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElSRPCredentialStore;
import obnorix.Base.TElStream;
import obnorix.Base.TElStringList;
import obnorix.Base.TElTransportControlBase;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBErrorEvent;
import obnorix.Base.TSBOpenConnectionEvent;
import obnorix.Base.TSBReceiveEvent;
import obnorix.Base.TSBSendEvent;
import obnorix.HTTP.Server.TElHTTPSServer;
import obnorix.HTTP.Server.TElHTTPServerRequestParams;
import obnorix.HTTP.Server.TElHTTPServerResponseParams;
import obnorix.HTTP.Server.TSBGetUserDigestAuthInfoEvent;
import obnorix.HTTP.Server.TSBVerifyUserAuthInfoEvent;
import obnorix.SSL.Server.TElSessionPool;
import obnorix.SSL.Server.TSBAuthenticationLevel;
import obnorix.SSL.Server.TSBServerKeyNeededEvent;
import obnorix.SSL.Server.TSBServerSrpDbNeededEvent;
import obnorix.SSL.TSBExtensionsReceivedEvent;
import obnorix.SSL.TSBRenegotiationStartEvent;

/**
 * WebDAV server component. TLS and HTTP settings are forwarded to the wrapped FHTTPSServer. WebDAV
 * events, lock publishing flags, MIME types and the pending response body are held here, with the
 * body collected in FResponse.
 */
public class TElWebDAVServer extends TElTransportControlBase
{
	protected TElHTTPServerRequestParams FCurrentRequest;
	protected TElHTTPServerResponseParams FCurrentResponse;
	protected TElHTTPSServer FHTTPSServer;
	
	protected TSBOpenConnectionEvent FOnOpenConnection = new TSBOpenConnectionEvent();
	
	protected TSBReceiveEvent FOnReceive = new TSBReceiveEvent();
	
	protected TSBSendEvent FOnSend = new TSBSendEvent();
	
	protected TSBRenegotiationStartEvent FOnRenegotiationStart = new TSBRenegotiationStartEvent();
	
	protected TSBExtensionsReceivedEvent FOnExtensionsReceived = new TSBExtensionsReceivedEvent();
	
	protected TSBServerKeyNeededEvent FOnKeyNeeded = new TSBServerKeyNeededEvent();	
	
	protected TSBErrorEvent FOnSSLError = new TSBErrorEvent();
	
	protected TElStringList FMIMETypesMap;
	
	public void setOnOpenConnection(TSBOpenConnectionEvent value)
	{
		// The handler is copied into the existing event object instead of replacing the field. The
		// field set at construction is therefore never swapped out by a setter and stays non-null.
		// All event setters below follow this pattern.
		value.fpcDeepCopy(FOnOpenConnection);
	}
	
	public void setOnReceive(TSBReceiveEvent value)
	{
		value.fpcDeepCopy(FOnReceive);
	}
	
	public void setOnSend(TSBSendEvent value)
	{
		value.fpcDeepCopy(FOnSend);
	}
	
	public void setOnRenegotiationStart(TSBRenegotiationStartEvent value)
	{
		value.fpcDeepCopy(FOnRenegotiationStart);
	}
	
	/**
	 * Event triggers when session extensions are received.
	 */
	public void setOnExtensionsReceived(TSBExtensionsReceivedEvent value)
	{
		value.fpcDeepCopy(FOnExtensionsReceived);
	}
	
	// @Description The private key for the certificate has to be provided here.
	public void setOnKeyNeeded(TSBServerKeyNeededEvent value)
	{
		value.fpcDeepCopy(FOnKeyNeeded);
	}
	
	public void setOnSSLError(TSBErrorEvent value)
	{
		value.fpcDeepCopy(FOnSSLError);
	}
	
	/**
	 * The SSL setters forward to FHTTPSServer, which must exist before any of them is called.
	 */
	public final void setSSLSessionPool(TElSessionPool value)
	{
		FHTTPSServer.setSSLSessionPool(value);
	}
	
	public final void setSSLVersions(short value)
	{
		FHTTPSServer.setSSLVersions(value);
	}
	
	/**
	 * Entries use the "extension=type" form, with the extension written without its leading dot.
	 * They are added, not merged, so calling this twice lists each extension twice.
	 */
	public final void setupStandardMimeTypes()
 	{
		// The log call is made only when a dumper exists and its level is above the lowest one.
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() > 0)
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "SetupStandardMimeTypes", "Setup standard MimeTypes");
			
 		/* .txt  */					
 		FMIMETypesMap.add("txt=text/plain"); //$NON-NLS-1$
 		
 		/* .html */					
		FMIMETypesMap.add("html=text/html"); //$NON-NLS-1$
 		
 		/* .rtf  */					
 		FMIMETypesMap.add("rtf=text/rtf"); //$NON-NLS-1$
 		
 		/* .xml  */					
 		FMIMETypesMap.add("xml=text/xml"); //$NON-NLS-1$
 		
 		/* .pdf  */					
 		FMIMETypesMap.add("pdf=application/pdf"); //$NON-NLS-1$
 		
 		/* .zip  */					
 		FMIMETypesMap.add("zip=application/zip"); //$NON-NLS-1$
 		
 		/* .png  */					
 		FMIMETypesMap.add("png=image/png"); //$NON-NLS-1$
 		
 		/* .jpg  */					
 		FMIMETypesMap.add("jpg=image/jpeg"); //$NON-NLS-1$
 		
 		/* .vcf  */					
 		FMIMETypesMap.add("vcf=text/vcard"); //$NON-NLS-1$
 		
 		/* .ics  */					
 		FMIMETypesMap.add("ics=text/calendar"); //$NON-NLS-1$
 	}
	
	/**
	 * This only stores the flag; the setter itself triggers no other action.
	 */
	protected boolean FPublishExclusiveLocks;
	
	/* This property controls whether exclusive locks are published. */
	public void setPublishExclusiveLocks(boolean value)
	{
		FPublishExclusiveLocks = value;
	}
	
	protected boolean FPublishSharedLocks;
	
	/* This property controls whether shared locks are published. */
	public void setPublishSharedLocks(boolean value)
	{
		FPublishSharedLocks = value;
	}
	
	protected TSBWebDAVRequestEvent FOnRequest = new TSBWebDAVRequestEvent();
	
	/* This event is fired once a WebDAV request is received by this component. */
	public void setOnRequest(TSBWebDAVRequestEvent value)
	{
		value.fpcDeepCopy(FOnRequest);
	}
	
	protected TSBWebDAVResponseEvent FOnResponse = new TSBWebDAVResponseEvent();
	
	/* This event is fired before the response is sent to the client. */
	public void setOnResponse(TSBWebDAVResponseEvent value)
	{
		value.fpcDeepCopy(FOnResponse);
	}
	
	protected TSBWebDAVStatusCodeEvent FOnStatusCode = new TSBWebDAVStatusCodeEvent();
	
	/* This event is fired when a status code is about to be returned. */
	public void setOnStatusCode(TSBWebDAVStatusCodeEvent value)
	{
		value.fpcDeepCopy(FOnStatusCode);
	}
	
	protected TElMemoryStream FResponse = new TElMemoryStream();
	
	/* Writes the given bytes to the response body buffer. */
	public final void setResponseBody(byte[] value)
	{
		// Nothing here clears FResponse, so content already written to the buffer is kept.
		SBStreams.streamWrite(FResponse, value);
	}
	
	protected String FResponseContentType;
	
	/* This property sets a content type to report to the client. */
	public void setResponseContentType(String value)
	{
		FResponseContentType = value;
	}
	
	/* Adds custom headers to be returned to the client, separated by semicolons. */
	public final void setResponseCustomHeaders(String value)
	{
		StringHelper.fillEmpty(new String[0], 0);
		String[] arr;
		int i;
		int tmp;
		// The value is split on ';' into separate header entries, so "X-A: 1;X-B: 2" yields two
		// entries. Entries are appended to the current response's list, so repeated calls
		// accumulate. FCurrentResponse must already be set.
		arr = SBStrUtils.stringSplit(value,(char)(59) /* ';' */ ,true);
		// A null split result gives tmp = -1, so the loop below is skipped and no header is added.
		tmp = (arr != null ? arr.length : 0)  - 1;
		i = 0;
		if (tmp >= i)
		{
			do
			{
				// Each part is added as it came from the split, with no further trimming or
				// checking here.
				FCurrentResponse.getCustomHeaders().add(arr[i]);
				i++;
			}
			while (!(tmp < i));
		}
	}
	
	/* Fills in the response headers and reports in doClose whether the connection is to be closed. */
	public final void setResponseHeaders(TSBBoolean doClose)
	{
		// A null or empty server name leaves the response's server value untouched.
		if (FServerName != null && FServerName.length() > 0)
			FCurrentResponse.setServer(FServerName);
		
		// The default content type applies only when the response carries none, so a type set
		// earlier wins. FResponseContentType may itself be null or empty.
		if (FCurrentResponse.getContentType() == null || FCurrentResponse.getContentType().length() == 0)
			FCurrentResponse.setContentType(FResponseContentType);
			
		// The handler runs after the server name and default content type are filled in, so it
		// sees those values and can override them. It also receives the body buffer. If it ran
		// earlier, a non-empty server name set above would replace whatever it set.
		if (FOnResponse.method.handler != null)
			FOnResponse.invoke(this,FCurrentResponse,FResponse);
		
		// The message text is built only when debug output can be written, so nothing is
		// concatenated when logging is off.
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() > 0)
		{
			String[] message = new String[1];
			StringHelper.fillEmpty(message, 0);
			message[0] = "";
			StringHelper.concat("FCurrentRequest Connection: ", FCurrentRequest.getConnection(), message); //$NON-NLS-1$
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "SetResponseHeaders", message[0]); //$NON-NLS-1$
		}
		
		// doClose becomes true only when the request's Connection value equals "CLOSE". The result
		// is copied into the caller's holder, so the caller reads it back after this method
		// returns.
		TSBBoolean.assign(SBStrUtils.stringEquals(FCurrentRequest.getConnection(), "CLOSE")).fpcDeepCopy(doClose); //$NON-NLS-1$

		// Keep-alive is turned off both for an explicit close and for a missing or empty
		// Connection value. For "keep-alive", doClose is false and keep-alive is on. For an empty
		// value, doClose is also false, yet keep-alive is still off.
		if (TSBBoolean.or(doClose, (FCurrentRequest.getConnection() == null || FCurrentRequest.getConnection().length() == 0)))
			FCurrentResponse.setUseKeepAlive(false);
		else	
			FCurrentResponse.setUseKeepAlive(true);
			
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() > 0)
		{
			String[] message = new String[1];
			StringHelper.fillEmpty(message, 0);
			message[0] = "";
			StringHelper.concat("DoClose: ", SBUtils.sbBoolToStr(TSBBoolean.assign(doClose)), message); //$NON-NLS-1$
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "SetResponseHeaders", message[0]); //$NON-NLS-1$
		}
	}
	
	/* Copies the given stream into the response body. */
	public final void setResponseStream(TElStream value)
	 {
		// The copy spans offset 0 to the full size of value, so the whole source stream is taken
		// whatever its current position.
		SBStreams.copyStream(value, FResponse, 0L, SBStreams.streamSize(value), true);
	}
	
	/* Sets the level of client authentication requested by the server. */
	public final void setSSLAuthenticationLevel(TSBAuthenticationLevel value)
	{
		// This forwards to setAuthenticationLevel on this object rather than to FHTTPSServer,
		// unlike setSSLMode and setSSLVersions.
		setAuthenticationLevel(value);
	}
	
	/* Specifies whether the server requests client authentication. */
	public final void setSSLClientAuthentication(boolean value)
	{
	 	setClientAuthentication(value);
	}
	
	/* Specifies whether the server forces a client to send its certificate chain. */
	public final void setSSLForceCertificateChain(boolean value)
	{
		setForceCertificateChain(value);
	}
	
	/* Switches the server between secure and non-secure mode. */
	public final void setSSLMode(boolean value)
	{
		FHTTPSServer.setSSLMode(value);
	}
	
	/* The credential store used by the server to check client's SRP credentials. */
	public final void setSSLSRPCredentialStore(TElSRPCredentialStore value)
	{
		FHTTPSServer.setSRPCredentialStore(value);
	}
	
	@Override
	public void setTag(Object value)
	{
		super.setTag(value);
	}
	
	public void setUseWellKnownURIs(boolean value)
	{
		FUseWellKnownURIs = value;
	}
	
	protected TSBGetUserDigestAuthInfoEvent FOnGetUserDigestAuthInfo = new TSBGetUserDigestAuthInfoEvent();
	
	/* This event is fired when user digest authentication info is retrieved to be used for user authentication. */
	public void setOnGetUserDigestAuthInfo(TSBGetUserDigestAuthInfoEvent value)
	{
		value.fpcDeepCopy(FOnGetUserDigestAuthInfo);
	}
	
	/**
	 * This only stores the size; the setter performs no range check, so zero or negative values
	 * are accepted here.
	 */
	protected int FSendBufferSize;
	
	/* This property contains a size of a buffer used to send portions of data (bytes). */
	public void setSendBufferSize(int value)
	{
		FSendBufferSize = value;
	}
	
	protected String FServerName;
	
	/* This property contains this Server's name reported to the client. */
	public void setServerName(String value)
	{
		FServerName = value;
	}
	
	protected TSBWebDAVListPropertiesEvent FOnListProperties = new TSBWebDAVListPropertiesEvent();
	
	/* This event is fired when server receives a request to list all existing properties of a particular resource. */
	public void setOnListProperties(TSBWebDAVListPropertiesEvent value)
	{
		value.fpcDeepCopy(FOnListProperties);
	}
	
	protected TSBWebDAVListSubresourcesEvent FOnListSubresources = new TSBWebDAVListSubresourcesEvent();
	
	/* This event is fired when server receives a request to list all subresources of a resource. */
	public void setOnListSubresources(TSBWebDAVListSubresourcesEvent value)
	{
		value.fpcDeepCopy(FOnListSubresources);
	}
	
	protected TSBVerifyUserAuthInfoEvent FOnVerifyUserAuthInfo = new TSBVerifyUserAuthInfoEvent();
	
	public void setOnVerifyUserAuthInfo(TSBVerifyUserAuthInfoEvent value)
	{
		value.fpcDeepCopy(FOnVerifyUserAuthInfo);
	}
	
	protected TSBWebDAVQueryQuotaEvent FOnQueryQuota = new TSBWebDAVQueryQuotaEvent();
	
	/* This event is fired when server receives a request to query user's quota for a particular resource. */
	public void setOnQueryQuota(TSBWebDAVQueryQuotaEvent value)
	{
		value.fpcDeepCopy(FOnQueryQuota);
	}
	
	protected TSBWebDAVLockResourceEvent FOnLockResource = new TSBWebDAVLockResourceEvent();
	
	/* This event is fired when server receives a request to lock a particular resource. */
	public void setOnLockResource(TSBWebDAVLockResourceEvent value)
	{
		value.fpcDeepCopy(FOnLockResource);
	}
	
	protected TSBWebDAVRefreshLockEvent FOnRefreshLock = new TSBWebDAVRefreshLockEvent();
	
	/* This event is fired when server receives a request to refresh a lock that is set on a particular resource. */
	public void setOnRefreshLock(TSBWebDAVRefreshLockEvent value)
	{
		value.fpcDeepCopy(FOnRefreshLock);
	}
	
	protected TSBWebDAVUnlockResourceEvent FOnUnlockResource = new TSBWebDAVUnlockResourceEvent();
	
	/* This event is fired when server receives a request to unlock a particular resource. */
	public void setOnUnlockResource(TSBWebDAVUnlockResourceEvent value)
	{
		value.fpcDeepCopy(FOnUnlockResource);
	}
	
	protected TSBWebDAVRenameResourceEvent FOnRenameResource = new TSBWebDAVRenameResourceEvent();
	
	/* This event is fired when server receives a request to rename a resource. */
	public void setOnRenameResource(TSBWebDAVRenameResourceEvent value)
	{
		value.fpcDeepCopy(FOnRenameResource);
	}
	
	protected TSBWebDAVRemoveResourceEvent FOnRemoveResource = new TSBWebDAVRemoveResourceEvent();
	
	/* This event is fired when server receives a request to remove a resource. */
	public void setOnRemoveResource(TSBWebDAVRemoveResourceEvent value)
	{
		value.fpcDeepCopy(FOnRemoveResource);
	}
	
	protected TSBWebDAVReadResourceEvent FOnReadResource = new TSBWebDAVReadResourceEvent();
	
	/* This event is fired when server receives a request to read a resource. */
	public void setOnReadResource(TSBWebDAVReadResourceEvent value)
	{
		value.fpcDeepCopy(FOnReadResource);
	}
	
	protected TSBWebDAVUploadResourceEvent FOnUploadResource = new TSBWebDAVUploadResourceEvent();
	
	/* This event is fired when server receives a request to upload a resource to the server. */
	public void setOnUploadResource(TSBWebDAVUploadResourceEvent value)
	{
		value.fpcDeepCopy(FOnUploadResource);
	}
	
	protected TSBWebDAVWriteResourceEvent FOnWriteResource = new TSBWebDAVWriteResourceEvent();
	
	/* This event is fired when the content of an uploaded resource is to be written. */
	public void setOnWriteResource(TSBWebDAVWriteResourceEvent value)
	{
		value.fpcDeepCopy(FOnWriteResource);
	}
	
	protected TSBWebDAVUploadResourceCompletedEvent FOnUploadResourceCompleted = new TSBWebDAVUploadResourceCompletedEvent();
	
	/* This event is fired when server completes uploading a resource to the server. */
	public void setOnUploadResourceCompleted(TSBWebDAVUploadResourceCompletedEvent value)
	{
		value.fpcDeepCopy(FOnUploadResourceCompleted);
	}
	
	protected TSBWebDAVWritePropertyEvent FOnWriteProperty = new TSBWebDAVWritePropertyEvent();
	
	/* This event is fired when server receives a request to write one or more properties of a particular resource. */
	public void setOnWriteProperty(TSBWebDAVWritePropertyEvent value)
	{
		value.fpcDeepCopy(FOnWriteProperty);
	}
	
	protected TSBWebDAVReadPropertyEvent FOnReadProperty = new TSBWebDAVReadPropertyEvent();
	
	/* This event is fired when server receives a request to read one or more properties of a particular resource. */
	public void setOnReadProperty(TSBWebDAVReadPropertyEvent value)
	{
		value.fpcDeepCopy(FOnReadProperty);
	}
	
	protected TSBWebDAVRemovePropertyEvent FOnRemoveProperty = new TSBWebDAVRemovePropertyEvent();
	
	/* This event is fired when server receives a request to remove one or more properties of a particular resource. */
	public void setOnRemoveProperty(TSBWebDAVRemovePropertyEvent value)
	{
		value.fpcDeepCopy(FOnRemoveProperty);
	}
	
	protected boolean FUseWellKnownURIs;
	
	protected TSBServerSrpDbNeededEvent FSRPDbNeeded = new TSBServerSrpDbNeededEvent();
	
	public void setOnGetSrpDb(TSBServerSrpDbNeededEvent value)
	{
		value.fpcDeepCopy(FSRPDbNeeded);
	}
}
