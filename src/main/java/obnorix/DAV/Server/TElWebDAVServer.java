package obnorix.DAV.Server;

import app.crypto.support.ArrayHelper;
import app.crypto.support.DestructibleObject;

import obnorix.Base.ArrayList;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.TElCustomFileSystemAdapter;
import obnorix.Base.TElDumper;
import obnorix.Base.TElHashFunction;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElStringList;
import obnorix.Base.TElTransportControlBase;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBCertificateValidateEvent;
import obnorix.Base.TSBCloseConnectionEvent;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBErrorEvent;
import obnorix.Base.TSBInteger;
import obnorix.Base.TSBOpenConnectionEvent;
import obnorix.Base.TSBReceiveEvent;
import obnorix.Base.TSBSendEvent;
import obnorix.Base.TSBString;
import obnorix.DAV.TElWebDAVLock;
import obnorix.DAV.TElWebDAVNamespacePrefixMap;
import obnorix.HTTP.Server.TElHTTPSServer;
import obnorix.HTTP.Server.TElHTTPServerRequestParams;
import obnorix.HTTP.Server.TElHTTPServerResponseParams;
import obnorix.HTTP.Server.TSBGetUserDigestAuthInfoEvent;
import obnorix.HTTP.Server.TSBVerifyUserAuthInfoEvent;
import obnorix.SSL.Server.TSBCertificateURLsEvent;
import obnorix.SSL.Server.TSBServerKeyNeededEvent;
import obnorix.SSL.Server.TSBServerSrpDbNeededEvent;
import obnorix.SSL.TSBCiphersNegotiatedEvent;
import obnorix.SSL.TSBExtensionsPreparedEvent;
import obnorix.SSL.TSBExtensionsReceivedEvent;
import obnorix.SSL.TSBRenegotiationStartEvent;

/**
 * TElWebDAVServer - Class wrapping the WebDAV protocol. 
 */
public class TElWebDAVServer extends TElTransportControlBase
{
	protected ArrayList FExpandedList;
	
	protected TElHTTPSServer FHTTPSServer;
	
	/**
	 * Current WebDAV URL.
	 */
	protected TSBString FPutURL = new TSBString();
	
	/**
	 * Current WebDAV Action.
	 */
	protected TSBInteger FPutAction = new TSBInteger();
	
	/**
	 * Indicates whether the currently parsed file needs to be imported as VCard.
	 */
	protected TSBBoolean FPutVCard = new TSBBoolean();
	
	/**
	 * Indicates whether the currently parsed file needs to be imported as VCal.
	 */
	protected TSBBoolean FPutCal = new TSBBoolean();
	
	/**
	 * Indicates that the module should redirect calendar requests.
	 */
	protected boolean FRedirectToCalendar;
	
	/**
	 * Indicates that the module should redirect addressbook requests.
	 */
	protected boolean FRedirectToAddressBook;
	
	/**
	 * Indicates that no (further) data needs to be received.
	 */
	protected boolean FSkipData;
	
	/**
	 * WebDAV XML namespace prefix map.
	 */
	protected TElWebDAVNamespacePrefixMap FNSMap;
	
	/**
	 * WebDAV MIME type map.
	 */
	protected TElStringList FMIMETypesMap;
	
	/**
	 * Event fired before the request is handled.
	 */
	protected TSBWebDAVBeforeRequestEvent FOnBeforeRequest = new TSBWebDAVBeforeRequestEvent();
	
	/**
	 * Event fired for the request.
	 */
	protected TSBWebDAVRequestEvent FOnRequest = new TSBWebDAVRequestEvent();
	
	/**
	 * Event fired for the response.
	 */
	protected TSBWebDAVResponseEvent FOnResponse = new TSBWebDAVResponseEvent();
	
	/**
	 * Event fired for determining the status code of a response to this request.
	 */
	protected TSBWebDAVStatusCodeEvent FOnStatusCode = new TSBWebDAVStatusCodeEvent();
	
	/**
	 * Event fired for requesting for WebDAV user details.
	 */
	protected TSBGetUserDigestAuthInfoEvent FOnGetUserDigestAuthInfo = new TSBGetUserDigestAuthInfoEvent();
	
	/**
	 * Event fired for WebDAV user authentication.
	 */
	protected TSBVerifyUserAuthInfoEvent FOnVerifyUserAuthInfo = new TSBVerifyUserAuthInfoEvent();
	
	/**
	 * Event fired for quota query.
	 */
	protected TSBWebDAVQueryQuotaEvent FOnQueryQuota = new TSBWebDAVQueryQuotaEvent();
	
	/**
	 * Event fired before custom request.
	 */
	protected TSBWebDAVBeforeCustomRequestEvent FOnBeforeCustomRequest = new TSBWebDAVBeforeCustomRequestEvent();
	
	/**
	 * Event fired for custom requests.
	 */
	protected TSBWebDAVCustomRequestEvent FOnCustomRequest = new TSBWebDAVCustomRequestEvent();
	
	/**
	 * Event fired after custom request.
	 */
	protected TSBWebDAVAfterCustomRequestEvent FOnAfterCustomRequest = new TSBWebDAVAfterCustomRequestEvent();
	
	/**
	 * Event fired before locking a resource.
	 */
	protected TSBWebDAVBeforeLockResourceEvent FOnBeforeLockResource = new TSBWebDAVBeforeLockResourceEvent();
	
	/**
	 * Event fired for resource locking.
	 */
	protected TSBWebDAVLockResourceEvent FOnLockResource = new TSBWebDAVLockResourceEvent();
	
	/**
	 * Event fired after locking a resource.
	 */
	protected TSBWebDAVAfterLockResourceEvent FOnAfterLockResource = new TSBWebDAVAfterLockResourceEvent();
	
	/**
	 * Event fired before a lock is refreshed.
	 */
	protected TSBWebDAVBeforeRefreshLockEvent FOnBeforeRefreshLock = new TSBWebDAVBeforeRefreshLockEvent();
	
	/**
	 * Event fired for refreshing a lock.
	 */
	protected TSBWebDAVRefreshLockEvent FOnRefreshLock = new TSBWebDAVRefreshLockEvent();
	
	/**
	 * Event fired after a lock is refreshed.
	 */
	protected TSBWebDAVAfterRefreshLockEvent FOnAfterRefreshLock = new TSBWebDAVAfterRefreshLockEvent();
	
	/**
	 * Event fired before unlocking a resource.
	 */
	protected TSBWebDAVBeforeUnlockResourceEvent FOnBeforeUnlockResource = new TSBWebDAVBeforeUnlockResourceEvent();
	
	/**
	 * Event fired for unlocking resources.
	 */
	protected TSBWebDAVUnlockResourceEvent FOnUnlockResource = new TSBWebDAVUnlockResourceEvent();
	
	/**
	 * Event fired after unlocking a resource.
	 */
	protected TSBWebDAVAfterUnlockResourceEvent FOnAfterUnlockResource = new TSBWebDAVAfterUnlockResourceEvent();
	
	/**
	 * Event fired before creating a collection.
	 */
	protected TSBWebDAVBeforeCreateCollectionEvent FOnBeforeCreateCollection = new TSBWebDAVBeforeCreateCollectionEvent();
	
	/**
	 * Event fired for creating a collection.
	 */
	protected TSBWebDAVCreateCollectionEvent FOnCreateCollection = new TSBWebDAVCreateCollectionEvent();
	
	/**
	 * Event fired after creating a collection.
	 */
	protected TSBWebDAVAfterCreateCollectionEvent FOnAfterCreateCollection = new TSBWebDAVAfterCreateCollectionEvent();
	
	/**
	 * Event fired before creating a calendar.
	 */
	protected TSBWebDAVBeforeCreateCalendarEvent FOnBeforeCreateCalendar = new TSBWebDAVBeforeCreateCalendarEvent();
	
	/**
	 * Event fired for creating calendars.
	 */
	protected TSBWebDAVCreateCalendarEvent FOnCreateCalendar = new TSBWebDAVCreateCalendarEvent();
	
	/**
	 * Event fired after creating a calendar.
	 */
	protected TSBWebDAVAfterCreateCalendarEvent FOnAfterCreateCalendar = new TSBWebDAVAfterCreateCalendarEvent();
	
	/**
	 * Event fired before renaming a resource.
	 */
	protected TSBWebDAVBeforeRenameResourceEvent FOnBeforeRenameResource = new TSBWebDAVBeforeRenameResourceEvent();
	
	/**
	 * Event fired for renaming a resource.
	 */
	protected TSBWebDAVRenameResourceEvent FOnRenameResource = new TSBWebDAVRenameResourceEvent();
	
	/**
	 * Event fired after renaming a resource.
	 */
	protected TSBWebDAVAfterRenameResourceEvent FOnAfterRenameResource = new TSBWebDAVAfterRenameResourceEvent();
	
	/**
	 * Event fired before copying a resource.
	 */
	protected TSBWebDAVBeforeCopyResourceEvent FOnBeforeCopyResource = new TSBWebDAVBeforeCopyResourceEvent();
	
	/**
	 * Event fired for copying resources.
	 */
	protected TSBWebDAVCopyResourceEvent FOnCopyResource = new TSBWebDAVCopyResourceEvent();
	
	/**
	 * Event fired after copying a resource.
	 */
	protected TSBWebDAVAfterCopyResourceEvent FOnAfterCopyResource = new TSBWebDAVAfterCopyResourceEvent();
	
	/**
	 * Event fired before removing a resource.
	 */
	protected TSBWebDAVBeforeRemoveResourceEvent FOnBeforeRemoveResource = new TSBWebDAVBeforeRemoveResourceEvent();
	
	/**
	 * Event fired for removing resources.
	 */
	protected TSBWebDAVRemoveResourceEvent FOnRemoveResource = new TSBWebDAVRemoveResourceEvent();
	
	/**
	 * Event fired after removing a resource.
	 */
	protected TSBWebDAVAfterRemoveResourceEvent FOnAfterRemoveResource = new TSBWebDAVAfterRemoveResourceEvent();
	
	/**
	 * Event fired before downloading a file.
	 */
	protected TSBWebDAVBeforeDownloadResourceEvent FOnBeforeDownloadResource = new TSBWebDAVBeforeDownloadResourceEvent();
	
	/**
	 * Event fired for downloading files.
	 */
	protected TSBWebDAVDownloadResourceEvent FOnDownloadResource = new TSBWebDAVDownloadResourceEvent();
	
	/**
	 * Event fired for reading downloaded files.
	 */
	protected TSBWebDAVReadResourceEvent FOnReadResource = new TSBWebDAVReadResourceEvent();
	
	/**
	 * Event fired when file download is completed.
	 */
	protected TSBWebDAVDownloadResourceCompletedEvent FOnDownloadResourceCompleted = new TSBWebDAVDownloadResourceCompletedEvent();
	
	/**
	 * Event fired after downloading a file.
	 */
	protected TSBWebDAVAfterDownloadResourceEvent FOnAfterDownloadResource = new TSBWebDAVAfterDownloadResourceEvent();
	
	/**
	 * Event fired before uploading a file.
	 */
	protected TSBWebDAVBeforeUploadResourceEvent FOnBeforeUploadResource = new TSBWebDAVBeforeUploadResourceEvent();
	
	/**
	 * Event fired for uploading files.
	 */
	protected TSBWebDAVUploadResourceEvent FOnUploadResource = new TSBWebDAVUploadResourceEvent();
	
	/**
	 * Event fired for writing uploaded files.
	 */
	protected TSBWebDAVWriteResourceEvent FOnWriteResource = new TSBWebDAVWriteResourceEvent();
	
	/**
	 * Event fired when file upload is completed.
	 */
	protected TSBWebDAVUploadResourceCompletedEvent FOnUploadResourceCompleted = new TSBWebDAVUploadResourceCompletedEvent();
	
	/**
	 * Event fired after uploading a file.
	 */
	protected TSBWebDAVAfterUploadResourceEvent FOnAfterUploadResource = new TSBWebDAVAfterUploadResourceEvent();
	
	/**
	 * Event fired for listing the resource's subresources.
	 */
	protected TSBWebDAVListSubresourcesEvent FOnListSubresources = new TSBWebDAVListSubresourcesEvent();
	
	/**
	 * Event fired for listing the resource's properties.
	 */
	protected TSBWebDAVListPropertiesEvent FOnListProperties = new TSBWebDAVListPropertiesEvent();
	
	/**
	 * Event fired before writing properties.
	 */
	protected TSBWebDAVBeforeWritePropertiesEvent FOnBeforeWriteProperties = new TSBWebDAVBeforeWritePropertiesEvent();
	
	/**
	 * Event fired for writing properties.
	 */
	protected TSBWebDAVWritePropertyEvent FOnWriteProperty = new TSBWebDAVWritePropertyEvent();
	
	/**
	 * Event fired after writing properties.
	 */
	protected TSBWebDAVAfterWritePropertiesEvent FOnAfterWriteProperties = new TSBWebDAVAfterWritePropertiesEvent();
	
	/**
	 * Event fired before reading properties.
	 */
	protected TSBWebDAVBeforeReadPropertiesEvent FOnBeforeReadProperties = new TSBWebDAVBeforeReadPropertiesEvent();
	
	/**
	 * Event fired for reading properties.
	 */
	protected TSBWebDAVReadPropertyEvent FOnReadProperty = new TSBWebDAVReadPropertyEvent();
	
	/**
	 * Event fired after reading properties.
	 */
	protected TSBWebDAVAfterReadPropertiesEvent FOnAfterReadProperties = new TSBWebDAVAfterReadPropertiesEvent();
	
	/**
	 * Event fired for removing properties.
	 */
	protected TSBWebDAVRemovePropertyEvent FOnRemoveProperty = new TSBWebDAVRemovePropertyEvent();
	
	/**
	 * Event fired when the SRP database is needed.
	 */
	protected TSBServerSrpDbNeededEvent FSRPDbNeeded = new TSBServerSrpDbNeededEvent();
	
	/**
	 * Event fired before sending data.
	 */
	protected TSBSendEvent FOnSend = new TSBSendEvent();
	
	/**
	 * Event fired when data is received.
	 */
	protected TSBReceiveEvent FOnReceive = new TSBReceiveEvent();
	
	/**
	 * Event fired when client connects.
	 */
	protected TSBOpenConnectionEvent FOnOpenConnection = new TSBOpenConnectionEvent();
	
	/**
	 * Event fired when ciphersuite parameters are negotiated over SSL.
	 */
	protected TSBCiphersNegotiatedEvent FOnCiphersNegotiated = new TSBCiphersNegotiatedEvent();
	
	/**
	 * Event fired when SSL error occurs.
	 */
	protected TSBErrorEvent FOnSSLError = new TSBErrorEvent();
	
	/**
	 * Event fired when client certificate is received.
	 */
	protected TSBCertificateValidateEvent FOnCertificateValidate = new TSBCertificateValidateEvent();
	
	/**
	 * Event fired when TLS extensions from the client are received.
	 */
	protected TSBExtensionsReceivedEvent FOnExtensionsReceived = new TSBExtensionsReceivedEvent();
	
	/**
	 * Event fired when TLS extensions to the client are created.
	 */
	protected TSBExtensionsPreparedEvent FOnExtensionsPrepared = new TSBExtensionsPreparedEvent();
	
	/**
	 * Event fired when key is required.
	 */
	protected TSBServerKeyNeededEvent FOnKeyNeeded = new TSBServerKeyNeededEvent();
	
	/**
	 * Event fired when renegotiation is initiated.
	 */
	protected TSBRenegotiationStartEvent FOnRenegotiationStart = new TSBRenegotiationStartEvent();
	
	/**
	 * Event fired when certificate URLs are handled.
	 */
	protected TSBCertificateURLsEvent FOnCertificateURLs = new TSBCertificateURLsEvent();
	
	/**
	 * Event fired when connection is closed.
	 */
	protected TSBCloseConnectionEvent FOnCloseConnection = new TSBCloseConnectionEvent();
	
	/**
	 * Enables or disables automatic sending of HTTP headers.
	 */
	protected boolean FSendHeaders = true;
	
	/**
	 * Used by handlers to determine the user making the request.
	 */
	protected String FUsername = SBStrUtils.EmptyString;
	
	/**
	 * Principal making the request.
	 */
	protected TElWebDAVPrincipal FPrincipal;
	
	/**
	 * Contains the request's data and/or additional info.
	 */
	protected TElMemoryStream FData = new TElMemoryStream();
	
	/**
	 * Contains the response data and/or additional info.
	 */
	protected TElMemoryStream FResponse = new TElMemoryStream();
	
	/**
	 * Contains current resource's custom property list.
	 */
	protected ArrayList FPropList = new ArrayList();
	
	/**
	 * Upload file size limit.
	 */
	protected long FUploadLimit;
	
	/**
	 * Number of bytes uploaded.
	 */
	protected long FUploaded;
	
	/**
	 * Indicates that resource upload has started.
	 */
	protected boolean FPutStarted;
	
	protected TElHTTPServerRequestParams FCurrentRequest;
	
	protected TElHTTPServerResponseParams FCurrentResponse;
	
	protected DestructibleObject FCurrentFile;
	
	protected DestructibleObject FTag;
	
	protected TElCustomFileSystemAdapter FFSAdapter;
	
	protected TElWebDAVCustomLockList FGlobalLockList;
	
	protected TElWebDAVLock FCurrentLock;
	
	/**
	 * Currently used hash algorithm.
	 */
	protected TElHashFunction FCurrentHash;
	
	/**
	 * XML-based response to the WebDAV client.
	 */
	protected String FRespXML;
	
	protected int FSendBufferSize;
	
	protected long FDefaultLockTimeout;
	
	/**
	 * Determines whether the server allows infinite lock timeout durations.
	 */
	protected boolean FAllowInfinity;
	
	/**
	 * Determines whether the server makes exclusive locks visible to other subjects.
	 */
	protected boolean FPublishExclusiveLocks;
	
	/**
	 * Determines whether the server makes shared locks visible to other subjects.
	 */
	protected boolean FPublishSharedLocks;
	
	/**
	 * Content type of the server response.
	 */
	protected String FResponseContentType;
	
	/**
	 * Indicates whether the module should be Microsoft compatible or not.
	 */
	protected boolean FMSCompatible;
	
	/**
	 * Server name to be sent to the client.
	 */
	protected String FServerName;
	
	/**
	 * Indicates whether the module deletes properties together with the resource.
	 */
	protected boolean FDeleteWithProperties;
	
	/**
	 * ACL-related options.
	 */
	protected TElWebDAVACLOptions FACLOptions;
	
	/**
	 * CardDAV-related options.
	 */
	protected TElCardDAVOptions FCardDAVOptions;
	
	/**
	 * CalDAV-related options.
	 */
	protected TElCalDAVOptions FCalDAVOptions;
	
	/**
	 * Determines whether well-known URIs are supported.
	 */
	protected boolean FUseWellKnownURIs;
	
	/**
	 * Parses a duration such as "P1W2D" (with an optional leading sign) into weeks, days,
	 * hours, minutes and seconds; returns false if the value is malformed.
	 */
	public static final boolean parseDuration(EvaluateTimeRangeNestedVars frame, String s, boolean[] negative, int[] weeks, int[] days, int[] hours, int[] mins, int[] secs) {
		boolean result;
		result = false;
		// Null or empty input fails before any output is touched, so negative and the five
		// counters keep whatever the caller passed in.
		if ((s == null) || (s.length() == 0)) return result;
		// The counters are zeroed first so a component missing from the string reads as 0. On a
		// later failure they may still hold values parsed before the bad character; "P1DX" leaves
		// days at 1 and returns false.
		weeks[0] = 0;
		days[0] = 0;
		hours[0] = 0;
		mins[0] = 0;
		secs[0] = 0;
		String tmp = SBStrUtils.EmptyString;
		// Only a leading '-' sets negative; a '+' or no sign both give false.
		if (s.charAt(0) == ('-')) negative[0] = true;
		else negative[0] = false;
		
		// The sign is stripped so that the 'P' check below looks at the designator rather than the
		// sign.
		if ((s.charAt(0) == ('-')) || (s.charAt(0) == ('+'))) s = SBStrUtils.stringSubstring(s, 2);
		
		// Anything not starting with 'P' after the optional sign fails.
		if (s.charAt(0) == ('P')) {
			int ct = s.length();
			
			// A bare "P" skips the loop, leaves tmp empty and so returns true with every counter
			// at 0.
			if (ct >= 2) {
				// cr is a 1-based position read through charAt(cr - 1); it is incremented before
				// each read, so scanning begins just after the 'P'.
				int cr = 1;
				// Worked example for "P1W2D" (ct = 5): at cr=2 '1' goes into tmp, at cr=3 'W' sets
				// weeks to 1, at cr=4 '2' goes into tmp, at cr=5 'D' sets days to 2, and the loop
				// then stops with tmp empty, so the result is true.
				do {
					cr++;
					{
						char ch = s.charAt(cr - 1);
						if (ch >= ('0') && ch <= ('9')) {
							// concatInto writes its result through a one-slot array, so tmp is
							// seeded into the slot and read back after the call; the net effect
							// appends the digit to tmp.
							String[] stra1 = new String[1];
							ArrayHelper.initSlot(stra1, 0);
							stra1[0] = tmp;
							ArrayHelper.concatInto(tmp, new String(new char[]{s.charAt(cr - 1)}), stra1);
							tmp = stra1[0];
						}
						else {
							// Only D, H, M, S and W are accepted as designators. Characters below
							// 'D' are rejected here and any other letter by the default branch, so
							// each unknown character ends the parse with false.
							if ((ch) < ('D')) return result;
							try {
								// A designator that appears twice overwrites the earlier value;
								// "P1D2D" leaves days at 2.
								switch (ch) {
									case 'D':
										days[0] = (SBStrUtils.strToInt(tmp));
										break;
									case 'H':
										hours[0] = (SBStrUtils.strToInt(tmp));
										break;
									case 'M':
										mins[0] = (SBStrUtils.strToInt(tmp));
										break;
									case 'S':
										secs[0] = (SBStrUtils.strToInt(tmp));
										break;
									case 'W':
										weeks[0] = (SBStrUtils.strToInt(tmp));
										break;
									default:
										return result;
								}
							}
							catch (Exception e) {
								// Any exception from strToInt is logged only when a dumper exists
								// and its level is non-zero, and it always turns into a false
								// result. frame is used only for the object id in this log entry.
								TElDumper dumper = SBDumper.Dumper;
								if ((dumper != null) && (dumper.getLevel().fpcOrdinal() != 0)) SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug, frame.$self.getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "EvaluateTimeRange", e);
								return result;
							}
							// The digit buffer is cleared after each designator so the next number
							// starts fresh.
							tmp = SBStrUtils.EmptyString;
						}
					}
				} while (ct > cr);
			}
			// Digits left over without a closing designator make the value malformed; "P5" returns
			// false.
			if ((tmp == null) || (tmp.length() <= 0)) result = true;
		}
		return result;
	}
	
	static {
		// Runs once when the class is loaded, before any static member such as parseDuration can
		// be used.
		fpc_init_typed_consts_helper();
	}
	
}
