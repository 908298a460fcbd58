package obnorix.DAV.Server;
import support.ArrayHelper;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBStreams;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCustomCertStorage;
import obnorix.Base.TElCustomFileSystemAdapter;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElStringList;
import obnorix.Base.TElTransportControlBase;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBCertificateValidateEvent;
import obnorix.Base.TSBCloseConnectionEvent;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.HTTP.Server.SBHTTPSServer;
import obnorix.HTTP.Server.TElHTTPSServer;
import obnorix.HTTP.Server.TElHTTPServerRequestParams;
import obnorix.HTTP.Server.TElHTTPServerResponseParams;
import obnorix.SSL.Server.TSBAuthenticationLevel;
import obnorix.SSL.Server.TSBCertificateURLsEvent;
import obnorix.SSL.TSBCiphersNegotiatedEvent;
import obnorix.SSL.TSBExtensionsPreparedEvent;

/**
 * WebDAV server built on an internal TElHTTPSServer. The response body is buffered in FResponse,
 * and sendResponse then writes the headers, sends the body and completes the response. The TLS
 * setters below only forward to FHTTPSServer.
 */
public class TElWebDAVServer extends TElTransportControlBase
{
	/// Request parameters.
	protected TElHTTPServerRequestParams FCurrentRequest;
	
	/// Response parameters.
	protected TElHTTPServerResponseParams FCurrentResponse;
	
	
	/// Filesystem adapter.
	protected TElCustomFileSystemAdapter FFSAdapter;
	
	/// Global lock list.
	protected TElWebDAVCustomLockList FGlobalLockList;
	
	/// Authenticated principal.
	protected TElWebDAVPrincipal FPrincipal;
	
	/// Indicates if the response has to point to client's address book.
	protected boolean FRedirectToAddressBook;
	
	/// Indicates if the response has to point to client's calendar.
	protected boolean FRedirectToCalendar;
	
	/// Response XML.
	protected String FRespXML;
	
	/// This event occurs just before SBWebDAVServer processes the request.
	protected TSBWebDAVBeforeRequestEvent FOnBeforeRequest = new TSBWebDAVBeforeRequestEvent();
	
	/// Occurs just before a custom HTTP method is processed.
	protected TSBWebDAVBeforeCustomRequestEvent FOnBeforeCustomRequest = new TSBWebDAVBeforeCustomRequestEvent();
	
	/// Occurs after a custom HTTP method has been processed.
	protected TSBWebDAVAfterCustomRequestEvent FOnAfterCustomRequest = new TSBWebDAVAfterCustomRequestEvent();
	
	/// Occurs just before a resource is locked.
	protected TSBWebDAVBeforeLockResourceEvent FOnBeforeLockResource = new TSBWebDAVBeforeLockResourceEvent();
	
	/// Occurs after a resource is locked.
	protected TSBWebDAVAfterLockResourceEvent FOnAfterLockResource = new TSBWebDAVAfterLockResourceEvent();
	
	/// Occurs just before a lock is refreshed.
	protected TSBWebDAVBeforeRefreshLockEvent FOnBeforeRefreshLock = new TSBWebDAVBeforeRefreshLockEvent();
	
	/// Occurs after a lock has been refreshed.
	protected TSBWebDAVAfterRefreshLockEvent FOnAfterRefreshLock = new TSBWebDAVAfterRefreshLockEvent();
	
	/// Occurs just before a resource is unlocked.
	protected TSBWebDAVBeforeUnlockResourceEvent FOnBeforeUnlockResource = new TSBWebDAVBeforeUnlockResourceEvent();
	
	/// Occurs after a resource is unlocked.
	protected TSBWebDAVAfterUnlockResourceEvent FOnAfterUnlockResource = new TSBWebDAVAfterUnlockResourceEvent();
	
	/// Occurs just before a collection is created.
	protected TSBWebDAVBeforeCreateCollectionEvent FOnBeforeCreateCollection = new TSBWebDAVBeforeCreateCollectionEvent();
	
	/// Occurs after a collection is created.
	protected TSBWebDAVAfterCreateCollectionEvent FOnAfterCreateCollection = new TSBWebDAVAfterCreateCollectionEvent();
	
	/// Occurs just before a calendar is created.
	protected TSBWebDAVBeforeCreateCalendarEvent FOnBeforeCreateCalendar = new TSBWebDAVBeforeCreateCalendarEvent();
	
	/// Occurs after a calendar is created.
	protected TSBWebDAVAfterCreateCalendarEvent FOnAfterCreateCalendar = new TSBWebDAVAfterCreateCalendarEvent();
	
	/// This event occurs just before a resource is moved or renamed.
	protected TSBWebDAVBeforeRenameResourceEvent FOnBeforeRenameResource = new TSBWebDAVBeforeRenameResourceEvent();
	
	/// This event occurs after a resource has been moved or renamed.
	protected TSBWebDAVAfterRenameResourceEvent FOnAfterRenameResource = new TSBWebDAVAfterRenameResourceEvent();
	
	/// Occurs just before a resource is copied from one location to another.
	protected TSBWebDAVBeforeCopyResourceEvent FOnBeforeCopyResource = new TSBWebDAVBeforeCopyResourceEvent();
	
	/// Occurs after a resource has been copied from one location to another.
	protected TSBWebDAVAfterCopyResourceEvent FOnAfterCopyResource = new TSBWebDAVAfterCopyResourceEvent();
	
	/// This event occurs just before a resource is removed.
	protected TSBWebDAVBeforeRemoveResourceEvent FOnBeforeRemoveResource = new TSBWebDAVBeforeRemoveResourceEvent();
	
	/// This event occurs after a resource has been removed.
	protected TSBWebDAVAfterRemoveResourceEvent FOnAfterRemoveResource = new TSBWebDAVAfterRemoveResourceEvent();
	
	/// This event occurs just before a resource is downloaded.
	protected TSBWebDAVBeforeDownloadResourceEvent FOnBeforeDownloadResource = new TSBWebDAVBeforeDownloadResourceEvent();
	
	/// This event occurs after a resource is downloaded.
	protected TSBWebDAVAfterDownloadResourceEvent FOnAfterDownloadResource = new TSBWebDAVAfterDownloadResourceEvent();
	
	/// Occurs just before a resource is uploaded.
	protected TSBWebDAVBeforeUploadResourceEvent FOnBeforeUploadResource = new TSBWebDAVBeforeUploadResourceEvent();
	
	/// Occurs just after a resource has been uploaded.
	protected TSBWebDAVAfterUploadResourceEvent FOnAfterUploadResource = new TSBWebDAVAfterUploadResourceEvent();
	
	/// Occurs just before a list of properties is written to a single resource.
	protected TSBWebDAVBeforeWritePropertiesEvent FOnBeforeWriteProperties = new TSBWebDAVBeforeWritePropertiesEvent();
	
	/// Occurs after a list of properties has been written to a single resource.
	protected TSBWebDAVAfterWritePropertiesEvent FOnAfterWriteProperties = new TSBWebDAVAfterWritePropertiesEvent();
	
	/// Occurs just before a list of properties is read from a resource or list of resources.
	protected TSBWebDAVBeforeReadPropertiesEvent FOnBeforeReadProperties = new TSBWebDAVBeforeReadPropertiesEvent();
	
	/// Occurs after a list of properties has been read from a resource or list of resources.
	protected TSBWebDAVAfterReadPropertiesEvent FOnAfterReadProperties = new TSBWebDAVAfterReadPropertiesEvent();
	
	/// Occures before the Server generates the Certificate URLs to be sent with the response.
	protected TSBCertificateURLsEvent FOnCertificateURLs = new TSBCertificateURLsEvent();
	
	/// If True then headers should be sent in the response.
	protected boolean FSendHeaders = true;
	
	/// Temporary stream storing the response body.
	protected TElMemoryStream FResponse = new TElMemoryStream();
	
	/**
	 * Every send, close and TLS setting goes through this object, so it must be assigned before
	 * any of those members are used.
	 */
	protected TElHTTPSServer FHTTPSServer;

	/**
	 * Stored as given by setDefaultLockTimeout.
	 */
	protected long FDefaultLockTimeout;

	protected boolean FAllowInfinity;

	protected boolean FMSCompatible;

	protected boolean FDeleteWithProperties;

	
	/// This method writes the HTTP response headers and sends the body content over network. May also forbid further connection.
	public final void sendResponse()
	{
		// setResponseHeaders fills this flag. When it comes back true, the connection is closed
		// only after the whole response, body included, has been sent and completed.
		TSBBoolean forbidKeepAlives = new TSBBoolean();
		
		// Logging runs only when a dumper exists and its level ordinal is not 0.
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			String[] message = new String[1];
			// ArrayHelper.concat writes its result into a one-element array, which is read back as
			// message[0].
			ArrayHelper.initStringArray(message, 0);
			message[0] = "";
			// The method is logged by its ordinal number, not its name.
			ArrayHelper.concat("FCurrentRequest Method: ", SBStrUtils.intToStr(FCurrentRequest.getMethod().fpcOrdinal()), message);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "SendResponse", message[0]);
		}
		
		// the method with ordinal 0 gets no response here
		if (FCurrentRequest.getMethod().fpcOrdinal() != 0)
		{
			// The redirect flags take precedence over any buffered body. If a redirect flag is
			// set, FRespXML and FResponse are not sent, because the content length is forced to 0
			// below.
			if (!FRedirectToAddressBook && !FRedirectToCalendar)
			{
				// The XML is appended at the stream's current position, after any body content
				// already written. A null or empty FRespXML leaves FResponse as it is.
				if ((FRespXML != null) && FRespXML.length() > 0)
				{
					// The temporary byte copy of the XML is released once it has been written into
					// FResponse.
					byte[] TmpData = SBUtils.bytesOfString(FRespXML);
					FResponse.write(TmpData, 0, TmpData != null ? TmpData.length : 0);
					byte[][] TmpDataRef = new byte[1][];
					ArrayHelper.initByteArrays(TmpDataRef, 0);
					TmpDataRef[0] = TmpData;
					SBUtils.releaseArray(TmpDataRef);
					// Cleared so a later call does not append the same XML to FResponse a second
					// time.
					FRespXML = "";
				}
			
				// Rewind so sendResponseData reads from the start. The content length is the size
				// of the whole stream, not what remains after the position. Anything already
				// written to FResponse before this call counts toward the length and is sent too.
				FResponse.setPosition(0L);
				FCurrentResponse.setContentLength(SBStreams.streamSize(FResponse));
			}
			else
			{
				// HRefs is freed in the finally block, so it is released even if the principal
				// backend throws.
				TElStringList HRefs = new TElStringList();
				try 
				{
					if (FRedirectToAddressBook)
					{
						// FPrincipal must be set whenever FRedirectToAddressBook or
						// FRedirectToCalendar is true, because its URL is read here. The address
						// book is checked first, so it wins when both flags are set.
						getACLOptions().getPrincipalBackend().getPrincipalAddressBookHomeSet(FPrincipal.getURL(), HRefs);
					}
					else if (FRedirectToCalendar)
					{
						getACLOptions().getPrincipalBackend().getPrincipalCalendarHomeSet(FPrincipal.getURL(), HRefs);
					}
					
					// Only the first home-set href becomes the Location, and any others are
					// ignored. An empty list gives 404 with no body.
					if (HRefs.getCount() > 0)
					{
						FCurrentResponse.setStatusCode(303);
						FCurrentResponse.setReasonPhrase(SBHTTPSServer.getDefaultReasonPhrase(303));
						FCurrentResponse.setLocation(HRefs.getString(0));
					}
					else
					{
						FCurrentResponse.setStatusCode(404);
						FCurrentResponse.setReasonPhrase(SBHTTPSServer.getDefaultReasonPhrase(404));
					}
				
					// Redirect and not-found responses never carry a body, so the body-sending
					// step below is skipped for them.
					FCurrentResponse.setContentLength(0L);
				} 
				finally 
				{
					// freeAndNil takes a one-element array so it can clear the reference. The
					// result is copied back into HRefs.
					Object[] HRefsRef = {HRefs};
					SBUtils.freeAndNil(HRefsRef);
					HRefs = (TElStringList) HRefsRef[0];
				}
			}

			// Headers must be set before they are sent, and before forbidKeepAlives is read at the
			// end of this method.
			setResponseHeaders(forbidKeepAlives);
			sendResponseHeaders(FCurrentRequest, FCurrentResponse);
			// A zero-length body is never passed to sendResponseData. responseComplete still runs
			// in every case.
			if (FCurrentResponse.getContentLength() > 0L)
			{
				if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
				{
					SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "SendResponse", "FResponse:");
					SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "SendResponse", FResponse);
				}
				
				FHTTPSServer.sendResponseData(FResponse);
			}
			FHTTPSServer.responseComplete();

			// then close connection if needed
			if (TSBBoolean.assign(forbidKeepAlives))
			{
				FHTTPSServer.close(false);
			}
		}
	}

	/// Send response headers to the client.
	public final void sendResponseHeaders(TElHTTPServerRequestParams request, TElHTTPServerResponseParams response)
	{
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			// A null request or response only skips its logging. It is still passed on to
			// FHTTPSServer when headers are sent.
			if (request != null)
			{
				String[] message = new String[1];
				ArrayHelper.initStringArray(message, 0);
				message[0] = "";
				ArrayHelper.concat("RequestParameters URL: ", request.getURL(), message);
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "SendResponseHeaders", message[0]);

				String[] message1 = new String[1];
				ArrayHelper.initStringArray(message1, 0);
				message1[0] = "";
				ArrayHelper.concat("RequestParameters AuthMethod: ", request.getAuthMethod(), message1);
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "SendResponseHeaders", message1[0]);

				String[] message2 = new String[1];
				ArrayHelper.initStringArray(message2, 0);
				message2[0] = "";
				ArrayHelper.concat("RequestParameters RequireAuth: ", SBUtils.sbBoolToStr(request.getRequireAuth()), message2);
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "SendResponseHeaders", message2[0]);

				String[] message3 = new String[1];
				ArrayHelper.initStringArray(message3, 0);
				message3[0] = "";
				ArrayHelper.concat("RequestParameters Authorization: ", request.getAuthorization(), message3);
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "SendResponseHeaders", message3[0]);
			}
		}
			
		// FSendHeaders starts as true, so headers are sent unless it is turned off.
		if (FSendHeaders)
		{
			FHTTPSServer.sendResponseHeaders(request, response);
		}
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{	
			if (response != null)
			{
				String[] message = new String[1];
				ArrayHelper.initStringArray(message, 0);
				message[0] = "";
				ArrayHelper.concat("ResponseParameters Location: ", response.getLocation(), message);
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "SendResponseHeaders", message[0]);

				String[] message1 = new String[1];
				ArrayHelper.initStringArray(message1, 0);
				message1[0] = "";
				ArrayHelper.concat("ResponseParameters ReasonPhrase: ", response.getReasonPhrase(), message1);
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "SendResponseHeaders", message1[0]);

				String[] message2 = new String[1];
				ArrayHelper.initStringArray(message2, 0);
				message2[0] = "";
				ArrayHelper.concat("ResponseParameters Server: ", response.getServer(), message2);
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "SendResponseHeaders", message2[0]);

				String[] message3 = new String[1];
				ArrayHelper.initStringArray(message3, 0);
				message3[0] = "";
				ArrayHelper.concat("ResponseParameters StatusCode: ", SBStrUtils.intToStr(response.getStatusCode()), message3);
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "SendResponseHeaders", message3[0]);
			}
		}
	}

	/**
	 * Only stores the flag.
	 */
	public void setAllowInfinity(boolean value)
	{
		FAllowInfinity = value;
	}

	/// Set the authentication level for the SSL internal server.
	public final void setAuthenticationLevel(TSBAuthenticationLevel value)
	{
		FHTTPSServer.setSSLAuthenticationLevel(value);
	}

	/// Set certificate storage
	public final void setCertStorage(TElCustomCertStorage value)
	{
		FHTTPSServer.setCertStorage(value);
	}

	/// Set whether strong client authentication required
	public final void setClientAuthentication(boolean value)
	{
		FHTTPSServer.setSSLClientAuthentication(value);
	}

	/// Set certificate storage that contains client\'s root certificates
	public final void setClientCertStorage(TElCustomCertStorage value)
	{
		FHTTPSServer.setClientCertStorage(value);
	}

	/**
	 * Stored as given, with no range check.
	 */
	public void setDefaultLockTimeout(long value)
	{
		FDefaultLockTimeout = value;
	}

	/**
	 * Only stores the flag.
	 */
	public void setDeleteWithProperties(boolean value)
	{
		FDeleteWithProperties = value;
	}

	/// Set file system adapter
	public final void setFileSystemAdapter(TElCustomFileSystemAdapter value)
	{
		FFSAdapter = value;
	}

	/// Set whether local certificate chain must be forced
	public final void setForceCertificateChain(boolean value)
	{
		FHTTPSServer.setSSLForceCertificateChain(value);
	}

	/// List of all locks currently owned by the server.
	public final void setGlobalLockList(TElWebDAVCustomLockList value)
	{
		FGlobalLockList = value;
	}

	/**
	 * Only stores the flag.
	 */
	public void setMicrosoftCompatible(boolean value)
	{
		FMSCompatible = value;
	}

	/// This event occurs after a resource has been copied from one location to another.
	public void setOnAfterCopyResource(TSBWebDAVAfterCopyResourceEvent value)
	{
		value.fpcDeepCopy(FOnAfterCopyResource);
	}

	/// Occurs after a calendar is created.
	public void setOnAfterCreateCalendar(TSBWebDAVAfterCreateCalendarEvent value)
	{
		value.fpcDeepCopy(FOnAfterCreateCalendar);
	}

	/// Occurs after a collection is created.
	public void setOnAfterCreateCollection(TSBWebDAVAfterCreateCollectionEvent value)
	{
		value.fpcDeepCopy(FOnAfterCreateCollection);
	}

	/// Occurs after a custom HTTP method has been processed.
	public void setOnAfterCustomRequest(TSBWebDAVAfterCustomRequestEvent value)
	{
		value.fpcDeepCopy(FOnAfterCustomRequest);
	}

	/// This event occurs after a resource is downloaded.
	public void setOnAfterDownloadResource(TSBWebDAVAfterDownloadResourceEvent value)
	{
		value.fpcDeepCopy(FOnAfterDownloadResource);
	}

	/// Occurs after a resource is locked.
	public void setOnAfterLockResource(TSBWebDAVAfterLockResourceEvent value)
	{
		value.fpcDeepCopy(FOnAfterLockResource);
	}

	/// Occurs after a list of properties has been read from a resource or list of resources.
	public void setOnAfterReadProperties(TSBWebDAVAfterReadPropertiesEvent value)
	{
		value.fpcDeepCopy(FOnAfterReadProperties);
	}

	/// Occurs after a lock has been refreshed.
	public void setOnAfterRefreshLock(TSBWebDAVAfterRefreshLockEvent value)
	{
		value.fpcDeepCopy(FOnAfterRefreshLock);
	}

	/// This event occurs after a resource has been removed.
	public void setOnAfterRemoveResource(TSBWebDAVAfterRemoveResourceEvent value)
	{
		value.fpcDeepCopy(FOnAfterRemoveResource);
	}

	/// This event occurs after a resource has been moved or renamed.
	public void setOnAfterRenameResource(TSBWebDAVAfterRenameResourceEvent value)
	{
		value.fpcDeepCopy(FOnAfterRenameResource);
	}

	/// Occurs after a resource is unlocked.
	public void setOnAfterUnlockResource(TSBWebDAVAfterUnlockResourceEvent value)
	{
		value.fpcDeepCopy(FOnAfterUnlockResource);
	}

	/// Occurs just after a resource has been uploaded.
	public void setOnAfterUploadResource(TSBWebDAVAfterUploadResourceEvent value)
	{
		value.fpcDeepCopy(FOnAfterUploadResource);
	}

	/// Occurs after a list of properties has been written to a single resource.
	public void setOnAfterWriteProperties(TSBWebDAVAfterWritePropertiesEvent value)
	{
		value.fpcDeepCopy(FOnAfterWriteProperties);
	}

	/// Occurs just before a resource is copied from one location to another.
	public void setOnBeforeCopyResource(TSBWebDAVBeforeCopyResourceEvent value)
	{
		value.fpcDeepCopy(FOnBeforeCopyResource);
	}

	/// Occurs just before a calendar is created.
	public void setOnBeforeCreateCalendar(TSBWebDAVBeforeCreateCalendarEvent value)
	{
		value.fpcDeepCopy(FOnBeforeCreateCalendar);
	}

	/// Occurs just before a collection is created.
	public void setOnBeforeCreateCollection(TSBWebDAVBeforeCreateCollectionEvent value)
	{
		value.fpcDeepCopy(FOnBeforeCreateCollection);
	}

	/// Occurs just before a custom HTTP method is processed.
	public void setOnBeforeCustomRequest(TSBWebDAVBeforeCustomRequestEvent value)
	{
		value.fpcDeepCopy(FOnBeforeCustomRequest);
	}

	/// This event occurs just before a resource is downloaded.
	public void setOnBeforeDownloadResource(TSBWebDAVBeforeDownloadResourceEvent value)
	{
		value.fpcDeepCopy(FOnBeforeDownloadResource);
	}

	/// Occurs just before a resource is locked.
	public void setOnBeforeLockResource(TSBWebDAVBeforeLockResourceEvent value)
	{
		value.fpcDeepCopy(FOnBeforeLockResource);
	}

	/// Occurs just before a list of properties is read from a resource or list of resources.
	public void setOnBeforeReadProperties(TSBWebDAVBeforeReadPropertiesEvent value)
	{
		value.fpcDeepCopy(FOnBeforeReadProperties);
	}

	/// Occurs just before a lock is refreshed.
	public void setOnBeforeRefreshLock(TSBWebDAVBeforeRefreshLockEvent value)
	{
		value.fpcDeepCopy(FOnBeforeRefreshLock);
	}

	/// This event occurs just before a resource is removed.
	public void setOnBeforeRemoveResource(TSBWebDAVBeforeRemoveResourceEvent value)
	{
		value.fpcDeepCopy(FOnBeforeRemoveResource);
	}

	/// This event occurs just before a resource is moved or renamed.
	public void setOnBeforeRenameResource(TSBWebDAVBeforeRenameResourceEvent value)
	{
		value.fpcDeepCopy(FOnBeforeRenameResource);
	}

	/// This event occurs just before SBWebDAVServer processes the request.
	public void setOnBeforeRequest(TSBWebDAVBeforeRequestEvent value)
	{
		value.fpcDeepCopy(FOnBeforeRequest);
	}

	/// Occurs just before a resource is unlocked.
	public void setOnBeforeUnlockResource(TSBWebDAVBeforeUnlockResourceEvent value)
	{
		value.fpcDeepCopy(FOnBeforeUnlockResource);
	}

	/// Occurs just before a resource is uploaded.
	public void setOnBeforeUploadResource(TSBWebDAVBeforeUploadResourceEvent value)
	{
		value.fpcDeepCopy(FOnBeforeUploadResource);
	}

	/// Occurs just before a list of properties is written to a single resource.
	public void setOnBeforeWriteProperties(TSBWebDAVBeforeWritePropertiesEvent value)
	{
		value.fpcDeepCopy(FOnBeforeWriteProperties);
	}

	/// Occures before the Server generates the Certificate URLs to be sent with the response.
	public void setOnCertificateURLs(TSBCertificateURLsEvent value)
	{
		value.fpcDeepCopy(FOnCertificateURLs);
	}

	/// Occurs for the server to validate client\'s certificate.
	public void setOnCertificateValidate(TSBCertificateValidateEvent value)
	{
		// Copies into an event field that this class inherits. As with the other setters, the
		// existing field object is kept and value must not be null.
		value.fpcDeepCopy(FOnCertificateValidate);
	}

	public void setOnCiphersNegotiated(TSBCiphersNegotiatedEvent value)
	{
		value.fpcDeepCopy(FOnCiphersNegotiated);
	}

	/// Occurs if the underlying connection must be closed.
	public void setOnCloseConnection(TSBCloseConnectionEvent value)
	{
		value.fpcDeepCopy(FOnCloseConnection);
	}

	/// This event is fired if an attempt to copy a resource is made by a client.
	public void setOnCopyResource(TSBWebDAVCopyResourceEvent value)
	{
		value.fpcDeepCopy(FOnCopyResource);
	}

	/// This event is fired if a client requests creation of a calendar.
	public void setOnCreateCalendar(TSBWebDAVCreateCalendarEvent value)
	{
		value.fpcDeepCopy(FOnCreateCalendar);
	}

	/// This event is fired if a client requests creation of a collection.
	public void setOnCreateCollection(TSBWebDAVCreateCollectionEvent value)
	{
		value.fpcDeepCopy(FOnCreateCollection);
	}

	/// Occurs if a custom extension request is being processed.
	public void setOnCustomRequest(TSBWebDAVCustomRequestEvent value)
	{
		value.fpcDeepCopy(FOnCustomRequest);
	}

	/// This event is fired when the server needs to send resource contents to the client.
	public void setOnDownloadResource(TSBWebDAVDownloadResourceEvent value)
	{
		value.fpcDeepCopy(FOnDownloadResource);
	}

	/// Fired if requested data has been completely sent to the client.
	public void setOnDownloadResourceCompleted(TSBWebDAVDownloadResourceCompletedEvent value)
	{
		value.fpcDeepCopy(FOnDownloadResourceCompleted);
	}

	/// Occurs before extensions are sent to a client.
	public void setOnExtensionsPrepared(TSBExtensionsPreparedEvent value)
	{
		value.fpcDeepCopy(FOnExtensionsPrepared);
	}
}
