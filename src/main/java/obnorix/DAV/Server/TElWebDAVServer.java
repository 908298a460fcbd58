package obnorix.DAV.Server;

import app.crypto.support.StringConcat;
import app.crypto.support.ArrayHelper;
import app.crypto.support.DestructibleObject;

import obnorix.Base.ArrayList;
import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBDumper;
import obnorix.Base.SBRandom;
import obnorix.Base.SBEncoding;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.SBStreams;
import obnorix.Base.TElCustomCryptoProvider;
import obnorix.Base.TElCustomCertStorage;
import obnorix.Base.TElCustomFileSystemAdapter;
import obnorix.Base.TElDumper;
import obnorix.Base.TElFileStream;
import obnorix.Base.TElHashFunction;
import obnorix.Base.TElMemoryCertStorage;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElStream;
import obnorix.Base.TElSRPCredentialStore;
import obnorix.Base.TElStringList;
import obnorix.Base.TElTransportControlBase;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TElX509CertificateValidateResult;
import obnorix.Base.TElVFSEntryInformation;
import obnorix.Base.TElVFSEntryInformationList;
import obnorix.Base.TElVFSOutputFileHandle;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBCertificateValidateEvent;
import obnorix.Base.TSBCertificateValidity;
import obnorix.Base.TSBCloseConnectionEvent;
import obnorix.Base.TSBCloseReason;
import obnorix.Base.TSBDataEvent;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBErrorEvent;
import obnorix.Base.TSBFileType;
import obnorix.Base.TSBFileShareMode;
import obnorix.Base.TSBFileSeekOrigin;
import obnorix.Base.IntegerCopier;
import obnorix.Base.TSBInteger;
import obnorix.Base.TSBLong;
import obnorix.Base.TSBObjectList;
import obnorix.Base.TSBOpenConnectionEvent;
import obnorix.Base.TSBReceiveEvent;
import obnorix.Base.TSBSendEvent;
import obnorix.Base.TSBString;
import obnorix.DAV.EElWebDAVError;
import obnorix.DAV.SBWebDAVCommon;
import obnorix.DAV.TElDirInfo;
import obnorix.DAV.TElVCalendar;
import obnorix.DAV.EElWebDAVServerError;
import obnorix.DAV.TElVCard;
import obnorix.DAV.TElWebDAVACE;
import obnorix.DAV.TElWebDAVACLRestrictions;
import obnorix.Cloud.StringConcatHelper;
import obnorix.DAV.TElCardDavParamFilter;
import obnorix.DAV.TElDirInfoAttribute;
import obnorix.DAV.TElDirInfoPropertiesList;
import obnorix.DAV.TElCardDavPropFilter;
import obnorix.DAV.TElDirInfoProperty;
import obnorix.DAV.EElWebDAVClientError;
import obnorix.DAV.TElWebDAVFilter;
import obnorix.DAV.EElVCardCalError;
import obnorix.DAV.TElWebDAVLock;
import obnorix.DAV.TElWebDAVNamespacePrefixMap;
import obnorix.DAV.TElWebDAVPropertyInfo;
import obnorix.DAV.TElWebDAVTextMatchFilter;
import obnorix.DAV.TSBWebDAVDepth;
import obnorix.DAV.TSBWebDAVACLError;
import obnorix.DAV.TSBWebDAVLockScope;
import obnorix.HTTP.Server.SBHTTPSServer;
import obnorix.HTTP.Server.TElHTTPSServer;
import obnorix.HTTP.Server.TElHTTPServerRequestParams;
import obnorix.HTTP.Server.TElHTTPServerResponseParams;
import obnorix.HTTP.Server.TSBGetUserDigestAuthInfoEvent;
import obnorix.HTTP.Server.TSBHTTPAfterAuthorizationEvent;
import obnorix.HTTP.Server.TSBHTTPRequestBodyEvent;
import obnorix.HTTP.Server.TSBHTTPRequestHeadersEvent;
import obnorix.HTTP.Server.TSBVerifyUserAuthInfoEvent;
import obnorix.HTTP.TElHTTPUtils;
import obnorix.HTTP.TSBHTTPAuthMechanism;
import obnorix.SSL.Server.TSBAuthenticationLevel;
import obnorix.SSL.Server.TElSessionPool;
import obnorix.SSL.Server.TSBCertificateURLsEvent;
import obnorix.SSL.Server.TSBServerKeyNeededEvent;
import obnorix.SSL.Server.TSBServerSrpDbNeededEvent;
import obnorix.SSL.TElClientCertURLsSSLExtension;
import obnorix.SSL.TElSSLCertificateTypeHandler;
import obnorix.SSL.TElSSLCertificateType;
import obnorix.SSL.TElCustomSSLExtensions;
import obnorix.SSL.TElServerSSLExtensions;
import obnorix.SSL.TSBCiphersNegotiatedEvent;
import obnorix.SSL.TSBExtensionsPreparedEvent;
import obnorix.SSL.TSBExtensionsReceivedEvent;
import obnorix.SSL.TSBRenegotiationStartEvent;
import obnorix.XML.SBXMLUtils;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;
import obnorix.SSL.TSBSSLExtensionDisposition;
import java.util.Date;
import java.util.Collections;
import obnorix.XML.TElXMLCodec;
import obnorix.XML.TElXMLUTF8Codec;
import static obnorix.Base.TSBDumperDetailLevel.ddlDebug;
import obnorix.XML.TElXMLNamespaceMap;
import obnorix.XML.TElXMLNodeSet;
import app.crypto.support.StringOps;

/**
 * WebDAV server component.
 *
 * WebDAV server transport control: property callbacks answer either from the file system adapter
 * or from application event handlers, and write results into the caller's holder objects.
 *
 * WebDAV server control that forwards TLS and authentication events to user handlers and fills DAV
 * ACL property values. Each event is raised only when a handler is assigned, and logging runs only
 * when the dumper's level ordinal is not zero.
 *
 * WebDAV server control whose methods fill or store property values. Each method reports its
 * outcome through the Success holder instead of a return value.
 *
 * WebDAV server whose property-read handlers fill a value either as plain text in Value or as
 * DAV:href children appended to Element, and report the outcome through Success.
 *
 * WebDAV server built on the transport control; it routes property reads and removals either to
 * user events or to the file system adapter, and forwards the transport's send, receive, SSL error
 * and renegotiation callbacks to its own events.
 *
 * WebDAV/CalDAV/CardDAV server.
 *
 * A class for implementing the WebDAV Server part of the DAV protocol.
 *
 * TElWebDAVServer is a WebDAV server-side component.
 * TElWebDAVServer implements WebDAV server.
 *
 * Destroy frees the owned members and then closes any pending file or reports the pending upload.
 * Requests are served through FHTTPSServer, whose calls are forwarded unchecked, so it must be set
 * before use.
 *
 * WebDAV server built on TElTransportControlBase. It keeps one stored event object per callback,
 * and every getOn... accessor returns a new deep copy rather than the stored instance. Callers
 * therefore cannot reach the server's own event objects through these getters.
 *
 * Handles WebDAV requests. The fields carry per-request state: the current request, the XML
 * response body in FRespXML, the lock in use, and the request body in FData.
 *
 * WebDAV server; the F-prefixed request, response, body and reply fields hold state for the
 * request currently being handled.
 *
 * WebDAV server built on the transport control base. Resources are served from FFSAdapter or from
 * the resource events, and locks are kept in FGlobalLockList.
 *
 * WebDAV server built on an internal TElHTTPSServer. The response body is buffered in FResponse,
 * and sendResponse then writes the headers, sends the body and completes the response. The TLS
 * setters below only forward to FHTTPSServer.
 *
 * WebDAV server component. TLS and HTTP settings are forwarded to the wrapped FHTTPSServer. WebDAV
 * events, lock publishing flags, MIME types and the pending response body are held here, with the
 * body collected in FResponse.
 *
 * WebDAV server control that keeps the registry of properties it serves. CardDAV, CalDAV, ACL,
 * quota and Win32 entries are added only when their options are on.
 *
 * WebDAV server control that keeps a global lock list and answers whether a URL is locked and
 * whether an unlock request may proceed.
 *
 * TElWebDAVServer - Class wrapping the WebDAV protocol.
 */
public class TElWebDAVServer extends TElTransportControlBase
{
	protected ArrayList FExpandedList;
	
    /**
     * The underlying HTTPS server.
     */
	/**
	 * Every send, close and TLS setting goes through this object, so it must be assigned before
	 * any of those members are used.
	 */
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
	
	/// Indicates if the response has to point to client's calendar.
	/**
	 * Indicates that the module should redirect calendar requests.
	 */
	protected boolean FRedirectToCalendar;
	
	/// Indicates if the response has to point to client's address book.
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
     * The list of MIME type mappings.
     */
	/**
	 * WebDAV MIME type map.
	 */
	protected TElStringList FMIMETypesMap;
	
    /**
     * Each event field declared here starts as an empty event object rather than null, so the
     * getters below can call fpcDeepCopy on it before any handler has been assigned.
     */
	/// This event occurs just before SBWebDAVServer processes the request.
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
     * Quota event. The quota properties are registered only while a handler is assigned here at
     * the time setupStandardProperties runs.
     */
	/**
	 * Event fired for quota query.
	 */
	protected TSBWebDAVQueryQuotaEvent FOnQueryQuota = new TSBWebDAVQueryQuotaEvent();
	
	/// Occurs just before a custom HTTP method is processed.
	/**
	 * Event fired before custom request.
	 */
	protected TSBWebDAVBeforeCustomRequestEvent FOnBeforeCustomRequest = new TSBWebDAVBeforeCustomRequestEvent();
	
	/**
	 * Event fired for custom requests.
	 */
	protected TSBWebDAVCustomRequestEvent FOnCustomRequest = new TSBWebDAVCustomRequestEvent();
	
    /**
     * The event fields start as empty handler objects rather than null, so the getters can always
     * copy them.
     */
	/// Occurs after a custom HTTP method has been processed.
	/**
	 * Event fired after custom request.
	 */
	protected TSBWebDAVAfterCustomRequestEvent FOnAfterCustomRequest = new TSBWebDAVAfterCustomRequestEvent();
	
	/// Occurs just before a resource is locked.
	/**
	 * Event fired before locking a resource.
	 */
	protected TSBWebDAVBeforeLockResourceEvent FOnBeforeLockResource = new TSBWebDAVBeforeLockResourceEvent();
	
	/**
	 * Event fired for resource locking.
	 */
	protected TSBWebDAVLockResourceEvent FOnLockResource = new TSBWebDAVLockResourceEvent();
	
	/// Occurs after a resource is locked.
	/**
	 * Event fired after locking a resource.
	 */
	protected TSBWebDAVAfterLockResourceEvent FOnAfterLockResource = new TSBWebDAVAfterLockResourceEvent();
	
	/// Occurs just before a lock is refreshed.
	/**
	 * Event fired before a lock is refreshed.
	 */
	protected TSBWebDAVBeforeRefreshLockEvent FOnBeforeRefreshLock = new TSBWebDAVBeforeRefreshLockEvent();
	
	/**
	 * Event fired for refreshing a lock.
	 */
	protected TSBWebDAVRefreshLockEvent FOnRefreshLock = new TSBWebDAVRefreshLockEvent();
	
	/// Occurs after a lock has been refreshed.
	/**
	 * Event fired after a lock is refreshed.
	 */
	protected TSBWebDAVAfterRefreshLockEvent FOnAfterRefreshLock = new TSBWebDAVAfterRefreshLockEvent();
	
	/// Occurs just before a resource is unlocked.
	/**
	 * Event fired before unlocking a resource.
	 */
	protected TSBWebDAVBeforeUnlockResourceEvent FOnBeforeUnlockResource = new TSBWebDAVBeforeUnlockResourceEvent();
	
	/**
	 * Event fired for unlocking resources.
	 */
	protected TSBWebDAVUnlockResourceEvent FOnUnlockResource = new TSBWebDAVUnlockResourceEvent();
	
	/// Occurs after a resource is unlocked.
	/**
	 * Event fired after unlocking a resource.
	 */
	protected TSBWebDAVAfterUnlockResourceEvent FOnAfterUnlockResource = new TSBWebDAVAfterUnlockResourceEvent();
	
	/// Occurs just before a collection is created.
	/**
	 * Event fired before creating a collection.
	 */
	protected TSBWebDAVBeforeCreateCollectionEvent FOnBeforeCreateCollection = new TSBWebDAVBeforeCreateCollectionEvent();
	
	/**
	 * Event fired for creating a collection.
	 */
	protected TSBWebDAVCreateCollectionEvent FOnCreateCollection = new TSBWebDAVCreateCollectionEvent();
	
	/// Occurs after a collection is created.
	/**
	 * Event fired after creating a collection.
	 */
	protected TSBWebDAVAfterCreateCollectionEvent FOnAfterCreateCollection = new TSBWebDAVAfterCreateCollectionEvent();
	
	/// Occurs just before a calendar is created.
	/**
	 * Event fired before creating a calendar.
	 */
	protected TSBWebDAVBeforeCreateCalendarEvent FOnBeforeCreateCalendar = new TSBWebDAVBeforeCreateCalendarEvent();
	
	/**
	 * Event fired for creating calendars.
	 */
	protected TSBWebDAVCreateCalendarEvent FOnCreateCalendar = new TSBWebDAVCreateCalendarEvent();
	
	/// Occurs after a calendar is created.
	/**
	 * Event fired after creating a calendar.
	 */
	protected TSBWebDAVAfterCreateCalendarEvent FOnAfterCreateCalendar = new TSBWebDAVAfterCreateCalendarEvent();
	
    // COPY & MOVE
	/// This event occurs just before a resource is moved or renamed.
	/**
	 * Event fired before renaming a resource.
	 */
	protected TSBWebDAVBeforeRenameResourceEvent FOnBeforeRenameResource = new TSBWebDAVBeforeRenameResourceEvent();
	
	/**
	 * Event fired for renaming a resource.
	 */
	protected TSBWebDAVRenameResourceEvent FOnRenameResource = new TSBWebDAVRenameResourceEvent();
	
	/// This event occurs after a resource has been moved or renamed.
	/**
	 * Event fired after renaming a resource.
	 */
	protected TSBWebDAVAfterRenameResourceEvent FOnAfterRenameResource = new TSBWebDAVAfterRenameResourceEvent();
	
	/// Occurs just before a resource is copied from one location to another.
	/**
	 * Event fired before copying a resource.
	 */
	protected TSBWebDAVBeforeCopyResourceEvent FOnBeforeCopyResource = new TSBWebDAVBeforeCopyResourceEvent();
	
	/**
	 * Event fired for copying resources.
	 */
	protected TSBWebDAVCopyResourceEvent FOnCopyResource = new TSBWebDAVCopyResourceEvent();
	
	/// Occurs after a resource has been copied from one location to another.
	/**
	 * Event fired after copying a resource.
	 */
	protected TSBWebDAVAfterCopyResourceEvent FOnAfterCopyResource = new TSBWebDAVAfterCopyResourceEvent();
	
	/// This event occurs just before a resource is removed.
	/**
	 * Event fired before removing a resource.
	 */
	protected TSBWebDAVBeforeRemoveResourceEvent FOnBeforeRemoveResource = new TSBWebDAVBeforeRemoveResourceEvent();
	
	/**
	 * Event fired for removing resources.
	 */
	protected TSBWebDAVRemoveResourceEvent FOnRemoveResource = new TSBWebDAVRemoveResourceEvent();
	
	/// This event occurs after a resource has been removed.
	/**
	 * Event fired after removing a resource.
	 */
	protected TSBWebDAVAfterRemoveResourceEvent FOnAfterRemoveResource = new TSBWebDAVAfterRemoveResourceEvent();
	
	/// This event occurs just before a resource is downloaded.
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
	
	/// This event occurs after a resource is downloaded.
	/**
	 * Event fired after downloading a file.
	 */
	protected TSBWebDAVAfterDownloadResourceEvent FOnAfterDownloadResource = new TSBWebDAVAfterDownloadResourceEvent();
	
	/// Occurs just before a resource is uploaded.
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
	
	/// Occurs just after a resource has been uploaded.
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
	
	/// Occurs just before a list of properties is written to a single resource.
	/**
	 * Event fired before writing properties.
	 */
	protected TSBWebDAVBeforeWritePropertiesEvent FOnBeforeWriteProperties = new TSBWebDAVBeforeWritePropertiesEvent();
	
	// Event raised to write the value of a custom property.
	/**
	 * Event fired for writing properties.
	 */
	protected TSBWebDAVWritePropertyEvent FOnWriteProperty = new TSBWebDAVWritePropertyEvent();
	
	/// Occurs after a list of properties has been written to a single resource.
	/**
	 * Event fired after writing properties.
	 */
	protected TSBWebDAVAfterWritePropertiesEvent FOnAfterWriteProperties = new TSBWebDAVAfterWritePropertiesEvent();
	
	/// Occurs just before a list of properties is read from a resource or list of resources.
	/**
	 * Event fired before reading properties.
	 */
	protected TSBWebDAVBeforeReadPropertiesEvent FOnBeforeReadProperties = new TSBWebDAVBeforeReadPropertiesEvent();
	
	/**
	 * Event fired for reading properties.
	 */
	protected TSBWebDAVReadPropertyEvent FOnReadProperty = new TSBWebDAVReadPropertyEvent();
	
	/// Occurs after a list of properties has been read from a resource or list of resources.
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
	
	/// Occures before the Server generates the Certificate URLs to be sent with the response.
	/**
	 * Event fired when certificate URLs are handled.
	 */
	protected TSBCertificateURLsEvent FOnCertificateURLs = new TSBCertificateURLsEvent();
	
	/**
	 * Event fired when connection is closed.
	 */
	protected TSBCloseConnectionEvent FOnCloseConnection = new TSBCloseConnectionEvent();
	
	/// If True then headers should be sent in the response.
	/**
	 * Enables or disables automatic sending of HTTP headers.
	 */
	protected boolean FSendHeaders = true;
	
    /**
     * This stays empty until a user is set; lookups by an empty name behave like any other unknown
     * name.
     */
    /**
     * doPrincipalURLReadValue looks up the principal by this name rather than by the requested
     * URL, so the result depends on who is logged in, not on the resource.
     */
	/**
	 * Starts empty and is set only after a successful credential check.
	 */
	/**
	 * Used by handlers to determine the user making the request.
	 */
	protected String FUsername = SBStrUtils.EmptyString;
	
	/// Authenticated principal.
	/**
	 * Principal making the request.
	 */
	protected TElWebDAVPrincipal FPrincipal;
	
	/**
	 * FData holds the request body; FResponse receives the serialized multistatus.
	 */
	/**
	 * Contains the request's data and/or additional info.
	 */
	protected TElMemoryStream FData = new TElMemoryStream();
	
	/// Temporary stream storing the response body.
	/**
	 * Contains the response data and/or additional info.
	 */
	protected TElMemoryStream FResponse = new TElMemoryStream();
	
    /**
     * Backing list for getPropertyByIndex and getPropertiesCount. It is created once with the
     * server, and this class never replaces it.
     */
    /**
     * Registered properties. The list owns its entries: setupStandardProperties frees every item
     * before clearing, so references to old entries must not be kept across that call.
     */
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
	
    /**
     * <p>
     * Supplies currently executed request parameters
     * </p>
     */
	/** @hide */
	/// Request parameters.
	protected TElHTTPServerRequestParams FCurrentRequest;
	
	/// Response parameters.
	protected TElHTTPServerResponseParams FCurrentResponse;
	
	protected DestructibleObject FCurrentFile;
	
	protected DestructibleObject FTag;
	
	/**
	 * Supplies entry information for the Win32 property fallbacks.
	 */
	/// Filesystem adapter.
	protected TElCustomFileSystemAdapter FFSAdapter;
	
    /**
     * Shared lock list. When it is null, no If-header lock check is made for the source.
     */
	/// Global lock list.
	protected TElWebDAVCustomLockList FGlobalLockList;
	
	protected TElWebDAVLock FCurrentLock;
	
	/**
	 * Currently used hash algorithm.
	 */
	protected TElHashFunction FCurrentHash;
	
    /**
     * Response body built up while a request is handled, sent with the status.
     */
	/// Response XML.
	/**
	 * XML-based response to the WebDAV client.
	 */
	protected String FRespXML;
	
	/**
	 * This only stores the size; the setter performs no range check, so zero or negative values
	 * are accepted here.
	 */
	protected int FSendBufferSize;
	
    /**
     * Defines default lock timeout.
     */
    /**
     * Used as the lock timeout when the Timeout header of a LOCK request is missing or cannot be
     * parsed.
     */
	/**
	 * Stored as given by setDefaultLockTimeout.
	 */
	protected long FDefaultLockTimeout;
	
	/**
	 * When true, PROPFIND with infinite depth is allowed on collections.
	 */
    /**
     * Regulates whether infinity timeouts are allowed.
     */
	/**
	 * Determines whether the server allows infinite lock timeout durations.
	 */
	protected boolean FAllowInfinity;
	
    /**
     * Passed to toXML for exclusive locks when lock discovery is built.
     */
	/**
	 * This only stores the flag; the setter itself triggers no other action.
	 */
	/**
	 * Determines whether the server makes exclusive locks visible to other subjects.
	 */
	protected boolean FPublishExclusiveLocks;
	
    /**
     * Passed to toXML for shared locks when lock discovery is built.
     */
	/**
	 * Determines whether the server makes shared locks visible to other subjects.
	 */
	protected boolean FPublishSharedLocks;
	
	/**
	 * Content type of the server response.
	 */
	protected String FResponseContentType;
	
    /**
     * Passed to toXML for every lock in lock discovery.
     */
    /**
     * Regulates whether Microsoft-compatible behaviour is used.
     */
    /**
     * When set, setupStandardProperties also registers the urn:schemas-microsoft-com: Win32
     * properties.
     */
	/**
	 * Indicates whether the module should be Microsoft compatible or not.
	 */
	protected boolean FMSCompatible;
	
	/**
	 * Server name to be sent to the client.
	 */
	protected String FServerName;
	
    /**
     * Defines whether properties should be deleted with resource.
     */
	/**
	 * Indicates whether the module deletes properties together with the resource.
	 */
	protected boolean FDeleteWithProperties;
	
    /**
     * Defines the options for ACL support.
     */
	/**
	 * ACL-related options.
	 */
	protected TElWebDAVACLOptions FACLOptions;
	
    /**
     * Defines the options for CardDAV support.
     */
	/**
	 * CardDAV-related options.
	 */
	protected TElCardDAVOptions FCardDAVOptions;
	
    /**
     * Defines the options for CalDAV support.
     */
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
	public static final boolean parseDuration(TimeRangeVars frame, String s, boolean[] negative, int[] weeks, int[] days, int[] hours, int[] mins, int[] secs) {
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
								if ((dumper != null) && (dumper.getLevel().fpcOrdinal() != 0)) SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug, frame.self.getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "EvaluateTimeRange", e);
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
	
	// Builds the DAV:response element of a PROPFIND reply; returns null when the request filter rejects the resource.
	public static final TElXMLDOMElement BuildResponseElement(PropfindNestedVars aFrame, TElXMLDOMDocument aDoc, String aPath, int aDepth, int aPropCheck, ArrayList aProps, ArrayList aExtraProps, boolean aRead, boolean aCheckExists, DestructibleObject aRequestData) {
		try
		{
		TSBString val = new TSBString();
		TSBBoolean b = new TSBBoolean();
		TSBBoolean bAuthorized = new TSBBoolean();
		TSBBoolean.assign(false).fpcDeepCopy(bAuthorized);

		// Expansion needs a calendar request that has an expand element and an assigned
		// OnExpandCalendar handler; otherwise exactly one response is built.
		boolean CalendarExpand = (aRequestData != null) && (aRequestData instanceof TElWebDAVCalendarRequest) && (((TElWebDAVCalendarRequest)aRequestData).getExpand() != null) && (aFrame.owner.getCalDAVOptions().getOnExpandCalendar().method.method != null);
		int numocc = 1;
		TElXMLDOMElement result = null;
		TElVCalendar cal = null;
		if (CalendarExpand)
		{
			// calendar
			numocc = aFrame.owner.getCalDAVOptions().getMaxRecurrenceInstances();
			// Parses the calendar once for all occurrences; if the request filter rejects it, null
			// is returned before any element is built.
			cal = ReadCalendar(aFrame, aDoc, aPath, aDepth, aRequestData, true, bAuthorized);
			if (TSBBoolean.assign(bAuthorized))
				return result;
		}

		ResponseLoop:
		for (int actr = 0; actr < numocc; actr++)
		{
			ArrayList forbiddenProps = new ArrayList();

			try
			{
				result = aDoc.createElementNS("DAV:", aFrame.owner.appendPrefix("DAV:", "response"));

				// Reset on every pass so a rejection in one occurrence does not carry into the
				// next.
				TSBBoolean.assign(false).fpcDeepCopy(bAuthorized);

				{
					TElXMLDOMElement el = aDoc.createElement(aFrame.owner.appendPrefix("DAV:", "href"));
					el.setTextContent(SBWebDAVCommon.urlEncodeEx(aPath));
					result.appendChild(el);
				}

				// Existence is checked only when aCheckExists is set, aDepth is not 2 and no
				// expansion runs; a missing resource ends with an href-plus-404 response and no
				// propstat.
				if ((aDepth != 2) && aCheckExists && !CalendarExpand)
				{
					if (TSBBoolean.or((!aFrame.owner.resourceExists(aPath, b)), b))
					{
						{
							TElXMLDOMElement status = aDoc.createElement(aFrame.owner.appendPrefix("DAV:", "status"));
							status.setTextContent("HTTP/1.1 404 Resource Not Found");
							result.appendChild(status);
						}

						break ResponseLoop;
					}

				}

				TElXMLDOMElement propStat = aDoc.createElement(aFrame.owner.appendPrefix("DAV:", "propstat"));
				result.appendChild(propStat);

				TElXMLDOMElement prop = aDoc.createElement(aFrame.owner.appendPrefix("DAV:", "prop"));
				propStat.appendChild(prop);

				int CalDAVReadIndex = -1;
				// The first pass handles only address-data or calendar-data, so the request filter
				// is evaluated before any other property is written.
				for (int ctr = 0, stop = aProps.getCount(); ctr <= stop - 1; ctr++)
				{
					TElWebDAVProperty p = (TElWebDAVProperty)(aProps.getItem(ctr));

					if ((SBStrUtils.stringEquals(p.getNS(), "urn:ietf:params:xml:ns:carddav") && (SBStrUtils.stringEquals(p.getName(), "address-data"))) || (SBStrUtils.stringEquals(p.getNS(), "urn:ietf:params:xml:ns:caldav") && (SBStrUtils.stringEquals(p.getName(), "calendar-data"))))
					{
						TElXMLDOMElement el = aDoc.createElementNS(p.getNS(), aFrame.owner.appendPrefix(p.getNS(), p.getName()));
						prop.appendChild(el);

						if (aRead)
						{
							if (!CalendarExpand)
							{
								p.read(aPath, aDepth, val, el, aRequestData);
								// A false evaluation result marks the resource rejected; the
								// finally block then frees the response and null is returned.
								if ((aRequestData != null) && (!((TElWebDAVExtendedRequest)aRequestData).getEvaluationResult()))
								{
									TSBBoolean.assign(true).fpcDeepCopy(bAuthorized);
									break ResponseLoop;
								}

							}
							else
							{
								// The handler gets the occurrence index actr out of numocc; the
								// returned object is freed right after it is serialized.
								TElDirInfo hd = aFrame.owner.getCalDAVOptions().getOnExpandCalendar().invoke(aFrame.owner, aPath, cal, ((TElWebDAVCalendarRequest)aRequestData).getExpand(), actr, numocc);
								try
								{
									el.setTextContent(hd.saveToString());
								}
								finally
								{
									Object[] ref = {hd};
									SBUtils.freeAndNil(ref);
								}

							}

						}

						// Remembers the last data property handled so the second pass does not
						// emit it twice.
						CalDAVReadIndex = ctr;
					}

				}

				// When no data property was requested, the filter is still evaluated without
				// reading the calendar.
				if ((CalDAVReadIndex < 0) && (aRequestData != null))
				{
					ReadCalendar(aFrame, aDoc, aPath, aDepth, aRequestData, false, bAuthorized);
					if (TSBBoolean.assign(bAuthorized))
						break ResponseLoop;

				}

				for (int ctr = 0, stop = aProps.getCount(); ctr <= stop - 1; ctr++)
				{
					if ((CalDAVReadIndex < 0) || (CalDAVReadIndex != ctr))
					{
						TElWebDAVProperty p = (TElWebDAVProperty)(aProps.getItem(ctr));
						{
							TElXMLDOMElement el = aDoc.createElementNS(p.getNS(), aFrame.owner.appendPrefix(p.getNS(), p.getName()));
							prop.appendChild(el);

							if (aRead)
							{
								// The two labelled blocks act as jumps: break Label2 drops the
								// element and leaves the property in forbiddenProps, while break
								// Label1 keeps it.
								Label1:
								do
								{
									Label2:
									do
									{
										// WebDAV ACL support
										if ((aPropCheck >= 0))
										{
											// && binds tighter than ||, so a property is forbidden
											// if it is DAV:current-user-privilege-set without the
											// wdpReadCurrUserPrivilegeSet bit, or DAV:acl without
											// the wdpReadACL bit. A negative aPropCheck skips this
											// check.
											if (SBStrUtils.stringEquals(p.getNS(), "DAV:") && SBStrUtils.stringEquals(p.getName(), "current-user-privilege-set") && (aPropCheck & SBWebDAVServer.wdpReadCurrUserPrivilegeSet) != (SBWebDAVServer.wdpReadCurrUserPrivilegeSet) || SBStrUtils.stringEquals(p.getNS(), "DAV:") && SBStrUtils.stringEquals(p.getName(), "acl") && (aPropCheck & SBWebDAVServer.wdpReadACL) != (SBWebDAVServer.wdpReadACL))
											{
												forbiddenProps.add_2(p);
												break Label2;
											}

										}

										if (!p.read(aPath, aDepth, val, el, aRequestData))
										{
											forbiddenProps.add_2(p);
											break Label2;
										}

										// AsXML properties have already filled el; otherwise
										// displayname is added as escaped text and other values
										// are inserted as raw XML.
										if (!p.getAsXML())
										{
											if (SBStrUtils.stringEquals(p.getNS(), "DAV:") && SBStrUtils.stringEquals(p.getName(), "displayname"))
												SBXMLUtils.addTextToXMLElement(TSBString.assign(val), el);
											else
												el.setInnerXML(TSBString.assign(val));

										}
										break Label1;
									} while (false);
									// fail
									prop.removeChild(el);
								} while (false);
							}

						}

					}

				}

				// The 200 propstat is always written, even when every property moved to the 403
				// list.
				TElXMLDOMElement status = aDoc.createElement(aFrame.owner.appendPrefix("DAV:", "status"));
				status.setInnerXML("HTTP/1.1 200 OK");
				propStat.appendChild(status);


				// Writing forbidden props, if any
				if (forbiddenProps.getCount() > 0)
				{
					{
						TElXMLDOMElement pstat = aDoc.createElement(aFrame.owner.appendPrefix("DAV:", "propstat"));
						result.appendChild(pstat);

						TElXMLDOMElement eprop = aDoc.createElement(aFrame.owner.appendPrefix("DAV:", "prop"));
						pstat.appendChild(eprop);

						for (int ctr = 0, stop = forbiddenProps.getCount(); ctr <= stop - 1; ctr++)
						{
							TElWebDAVProperty p = (TElWebDAVProperty)(forbiddenProps.getItem(ctr));
							eprop.appendChild(aDoc.createElementNS(p.getNS(), aFrame.owner.appendPrefix(p.getNS(), p.getName()))); // empty
						}

						// adding missing stat
						TElXMLDOMElement estatus = aDoc.createElement(aFrame.owner.appendPrefix("DAV:", "status"));
						estatus.setInnerXML("HTTP/1.1 403 Forbidden");
						pstat.appendChild(estatus); // generating status
					}

				}
				// Writing info props, if any
				if ((aExtraProps != null) && (aExtraProps.getCount() > 0))
				{
					{
						TElXMLDOMElement pstat = aDoc.createElement(aFrame.owner.appendPrefix("DAV:", "propstat"));
						result.appendChild(pstat);

						TElXMLDOMElement eprop = aDoc.createElement(aFrame.owner.appendPrefix("DAV:", "prop"));
						pstat.appendChild(eprop);

						for (int ctr = 0, stop = aExtraProps.getCount(); ctr <= stop - 1; ctr++)
						{
							TElWebDAVPropertyInfo p = (TElWebDAVPropertyInfo)(aExtraProps.getItem(ctr));
							eprop.appendChild(aDoc.createElementNS(p.getNS(), aFrame.owner.appendPrefix(p.getNS(), p.getName())));
						}

						// adding missing stat
						TElXMLDOMElement estatus = aDoc.createElement(aFrame.owner.appendPrefix("DAV:", "status"));
						estatus.setInnerXML("HTTP/1.1 404 Not Found");
						pstat.appendChild(estatus); // generating status
					}

				}
			}
			finally
			{
				Object[] ref = {forbiddenProps};
				SBUtils.freeAndNil(ref);
				// a rejected resource yields no response element
				if (TSBBoolean.assign(bAuthorized))
				{
					Object[] resultRef = {result};
					SBUtils.freeAndNil(resultRef);
					// freeAndNil clears the slot, so reading it back makes result null.
					result = (TElXMLDOMElement) resultRef[0];
				}
			}

		}

		return result;
		}
		catch (Throwable undeclared)
		{
			throw rethrow(undeclared);
		}
	}

	// Reads the calendar-data or address-data property of the resource; aOutCalInBounds is set when the request filter rejects it.
	public static final TElVCalendar ReadCalendar(PropfindNestedVars aFrame, TElXMLDOMDocument aDoc, String aPath, int aDepth, DestructibleObject aRequestData, boolean aReadCal, TSBBoolean aOutCalInBounds) {
		String ns, name;
		TElVCalendar result = null;
		TSBString s = new TSBString();

		// Only address-book and calendar requests are accepted; any other type, including null,
		// throws.
		if (aRequestData instanceof TElWebDAVAddressBookRequest)
		{
			ns = "urn:ietf:params:xml:ns:carddav";
			name = "address-data";
		}
		else if (aRequestData instanceof TElWebDAVCalendarRequest)
		{
			ns = "urn:ietf:params:xml:ns:caldav";
			name = "calendar-data";
		}
		else
			throw new EElWebDAVError("Internal error");

		TElWebDAVProperty p = aFrame.owner.getProperty(ns, name);
		if (p == null)
			throw new EElWebDAVError("Internal error");

		// The element is a scratch target that is never attached, and it is freed in the finally
		// block.
		TElXMLDOMElement el = aDoc.createElementNS(p.getNS(), aFrame.owner.appendPrefix(p.getNS(), p.getName()));
		try
		{
		if (aReadCal)
		{
			if (p.read(aPath, aDepth, s, el, aRequestData))
			{
				result = new TElVCalendar();
				// The calendar is parsed from the element's text, not from s.
				result.loadFromString(el.getTextContent());
			}

		}


		}
		finally
		{
			Object[] ref = {el};
			SBUtils.freeAndNil(ref);
		}

		TSBBoolean.assign(!((TElWebDAVExtendedRequest)aRequestData).getEvaluationResult()).fpcDeepCopy(aOutCalInBounds);

		// On rejection, a calendar that has already been parsed is freed, so the caller never
		// receives it.
		if (TSBBoolean.and(aOutCalInBounds, aReadCal))
		{
			Object[] ref = {result};
			SBUtils.freeAndNil(ref);
			result = (TElVCalendar) ref[0];
		}

		return result;
	}

    /**
     * Builds the DAV:acl property value: one DAV:ace child of element per entry returned by the
     * OnGetACL handler for this URL and the current principal.
     */
    public final void doAclReadValue(DestructibleObject ctx, String url, String ns,
                                     String name, int option, TSBString value,
                                     TElXMLDOMElement element, TSBBoolean success) {
        try {
            String[] __dbgStr = null;
            TElWebDAVACE ace = null;
            ArrayList aces = null;
            TElXMLDOMDocument document = null;
            TElXMLDOMElement aceElem = null;
            TElXMLDOMNode principalElem = null;
            TElXMLDOMElement childElem = null;
            short[] privileges = null;
            TElXMLDOMNode privilegeElem = null;
            int principalKind = 0;
            int i = 0;
            int i1 = 0;
            // set by the handler when the returned entries are to be freed here
            TSBBoolean writable = new TSBBoolean();
            // Debug output is built only when a dumper exists and its level is above the lowest
            // ordinal.
            if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
                __dbgStr = new String[1];
                ArrayHelper.resetString(__dbgStr, 0);
                __dbgStr[0] = "";
                ArrayHelper.concatStrings("URL: ", url, __dbgStr);
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "DoAclReadValue", __dbgStr[0]);
                __dbgStr = new String[1];
                ArrayHelper.resetString(__dbgStr, 0);
                __dbgStr[0] = "";
                ArrayHelper.concatStrings("NS: ", ns, __dbgStr);
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "DoAclReadValue", __dbgStr[0]);
                __dbgStr = new String[1];
                ArrayHelper.resetString(__dbgStr, 0);
                __dbgStr[0] = "";
                ArrayHelper.concatStrings("Name: ", name, __dbgStr);
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "DoAclReadValue", __dbgStr[0]);
            }
            // With no OnGetACL handler the property is reported as unavailable (success false)
            // instead of as an empty ACL.
            if (this.getACLOptions().getOnGetACL().method.method == null) {
                TSBBoolean.assign(false).fpcDeepCopy(success);
                return;
            }
            aces = new ArrayList();
            try {
                // Reset before the call so that a handler which never touches the flag keeps
                // ownership of the entries it added.
                TSBBoolean.assign(false).fpcDeepCopy(writable);
                this.getACLOptions().getOnGetACL().invoke(this, url, FPrincipal, aces, writable);
                if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
                    if (element.getOwnerDocument() != null) {
                        __dbgStr = new String[1];
                        ArrayHelper.resetString(__dbgStr, 0);
                        __dbgStr[0] = "";
                        ArrayHelper.concatStrings("Element OwnerDocument: ", element.getOwnerDocument().getInnerXML(), __dbgStr);
                        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, this.getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "DoAclReadValue", __dbgStr[0]);
                    }
                }
                // All new nodes are created from the document that owns element so they can be
                // appended to it.
                document = element.getOwnerDocument();
                for (i = 0; i <= aces.getCount() - 1; i++) {
                    ace = (TElWebDAVACE)aces.getItem(i);
                    aceElem = document.createElementNS("DAV:", this.appendPrefix("DAV:", "ace"));
                    element.appendChild(aceElem);
                    // Ordinal 0 is rejected with an exception that aborts the whole read, so
                    // success is never set to true. The ace element for this entry is already
                    // attached by now.
                    if (ace.getPrincipalType().fpcOrdinal() == 0) {
                        throw new EElWebDAVServerError("Internal error");
                    }
                    // The same element holds the principal description either way; only its name
                    // changes with the invert flag.
                    principalElem = document.createElementNS("DAV:", ace.getInvert() ? this.appendPrefix("DAV:", "invert") : this.appendPrefix("DAV:", "principal"));
                    aceElem.appendChild(principalElem);
                    // kinds 1..5 name the principal directly, kinds 6..8 refer to it through a property
                    principalKind = ace.getPrincipalType().fpcOrdinal();
                    if (principalKind >= 1 && principalKind <= 5) {
                        if (principalKind == 1) {
                            childElem = document.createElementNS("DAV:", this.appendPrefix("DAV:", "all"));
                        } else {
                            if (principalKind == 2) {
                                childElem = document.createElementNS("DAV:", this.appendPrefix("DAV:", "authenticated"));
                            } else {
                                if (principalKind == 3) {
                                    childElem = document.createElementNS("DAV:", this.appendPrefix("DAV:", "unauthenticated"));
                                } else {
                                    if (principalKind == 4) {
                                        childElem = document.createElementNS("DAV:", this.appendPrefix("DAV:", "self"));
                                    } else {
                                        // Kind 5 carries the principal URL in the ACE value.
                                        childElem = document.createElementNS("DAV:", this.appendPrefix("DAV:", "href"));
                                        childElem.setTextContent(ace.getValue());
                                    }
                                }
                            }
                        }
                        principalElem.appendChild(childElem);
                    } else {
                        // Kind 6 uses the ACE value as a property name, 7 and 8 use the fixed
                        // owner and group names. An ordinal above 8 leaves the principal element
                        // empty.
                        if (principalKind >= 6 && principalKind <= 8) {
                            childElem = document.createElementNS("DAV:", this.appendPrefix("DAV:", "property"));
                            principalElem.appendChild(childElem);
                            if (principalKind == 6) {
                                childElem.appendChild(document.createElementNS("DAV:", this.appendPrefix("DAV:", ace.getValue())));
                            } else {
                                if (principalKind == 7) {
                                    childElem.appendChild(document.createElementNS("DAV:", this.appendPrefix("DAV:", "owner")));
                                } else {
                                    childElem.appendChild(document.createElementNS("DAV:", this.appendPrefix("DAV:", "group")));
                                }
                            }
                        }
                    }
                    if (ace.get_Inherited()) {
                        childElem = document.createElementNS("DAV:", this.appendPrefix("DAV:", "inherited"));
                        aceElem.appendChild(childElem);
                    }
                    if (ace.get_Protected()) {
                        childElem = document.createElementNS("DAV:", this.appendPrefix("DAV:", "protected"));
                        aceElem.appendChild(childElem);
                    }
                    privileges = SBWebDAVCommon.privilegesArray(ace.getGrant(), true, true, true);
                    // The grant element is created only for a non-empty list. The loop below
                    // appends to childElem, which then holds this grant element; for an empty list
                    // the loop never runs, so the earlier childElem is never touched.
                    if (privileges != null && privileges.length > 0) {
                        childElem = document.createElementNS("DAV:", this.appendPrefix("DAV:", "grant"));
                        aceElem.appendChild(childElem);
                    }
                    for (i1 = 0; i1 <= (privileges != null ? privileges.length - 1 : -1); i1++) {
                        // Abstract privileges are not listed, so a grant made only of abstract
                        // privileges still produces an empty grant element.
                        if (!this.isPrivilegeAbstract(privileges[i1])) {
                            privilegeElem = document.createElementNS("DAV:", this.appendPrefix("DAV:", "privilege"));
                            childElem.appendChild(privilegeElem);
                            privilegeElem.appendChild(document.createElementNS("DAV:", this.appendPrefix("DAV:", SBWebDAVCommon.privilegeToStr(privileges[i1]))));
                        }
                    }
                    privileges = SBWebDAVCommon.privilegesArray(ace.getDeny(), true, true, true);
                    // Same rule as for grant: childElem is the deny element whenever the loop
                    // below runs.
                    if (privileges != null && privileges.length > 0) {
                        childElem = document.createElementNS("DAV:", this.appendPrefix("DAV:", "deny"));
                        aceElem.appendChild(childElem);
                    }
                    for (i1 = 0; i1 <= (privileges != null ? privileges.length - 1 : -1); i1++) {
                        if (!this.isPrivilegeAbstract(privileges[i1])) {
                            privilegeElem = document.createElementNS("DAV:", this.appendPrefix("DAV:", "privilege"));
                            childElem.appendChild(privilegeElem);
                            privilegeElem.appendChild(document.createElementNS("DAV:", this.appendPrefix("DAV:", SBWebDAVCommon.privilegeToStr(privileges[i1]))));
                        }
                    }
                }
                TSBBoolean.assign(true).fpcDeepCopy(success);
            } finally {
                // Only the list is always freed here; the ACE objects inside it are freed only
                // when the handler set writable, otherwise they stay with the handler.
                if (TSBBoolean.assign(writable)) {
                    for (i = 0; i <= aces.getCount() - 1; i++) {
                        ((TElWebDAVACE)(aces.getItem(i))).Free();
                    }
                }
                {
                    Object[] __temp_freed1 = {aces};
                    SBUtils.freeAndNil(__temp_freed1);
                    aces = (ArrayList)__temp_freed1[0];
                }
            }
        } catch (Throwable undeclared) {
            // Checked exceptions from the calls above are passed on through rethrow, so callers
            // see the original exception.
            throw rethrow(undeclared);
        }
    }

    /**
     * Writes the DAV:acl-restrictions value. Without an OnGetACLRestrictions handler the default
     * restrictions object is still saved and success is set to true.
     */
    public final void doAclRestrictionsReadValue(DestructibleObject ctx, String url,
                                                 String ns, String name, int option,
                                                 TSBString value, TElXMLDOMElement element,
                                                 TSBBoolean success) {
        String[] __dbgStr = null;
        TElWebDAVACLRestrictions restrictions = null;
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
            __dbgStr = new String[1];
            ArrayHelper.resetString(__dbgStr, 0);
            __dbgStr[0] = "";
            ArrayHelper.concatStrings("URL: ", url, __dbgStr);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "DoAclRestrictionsReadValue", __dbgStr[0]);
            __dbgStr = new String[1];
            ArrayHelper.resetString(__dbgStr, 0);
            __dbgStr[0] = "";
            ArrayHelper.concatStrings("NS: ", ns, __dbgStr);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "DoAclRestrictionsReadValue", __dbgStr[0]);
            __dbgStr = new String[1];
            ArrayHelper.resetString(__dbgStr, 0);
            __dbgStr[0] = "";
            ArrayHelper.concatStrings("Name: ", name, __dbgStr);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "DoAclRestrictionsReadValue", __dbgStr[0]);
        }
        restrictions = new TElWebDAVACLRestrictions();
        try {
            if (this.getACLOptions().getOnGetACLRestrictions().method.method != null) {
                this.getACLOptions().getOnGetACLRestrictions().invoke(this, url, FPrincipal, restrictions);
            }
            restrictions.saveToXML(element);
            TSBBoolean.assign(true).fpcDeepCopy(success);
        } finally {
            {
                Object[] __temp_freed1 = {restrictions};
                SBUtils.freeAndNil(__temp_freed1);
                restrictions = (TElWebDAVACLRestrictions)__temp_freed1[0];
            }
        }
    }

    /**
     * ACL writes through this property handler are accepted and reported as successful without
     * storing anything.
     */
    public final void doAclWriteValue(DestructibleObject ctx, String url, String ns,
                                      String name, int option, String value,
                                      TSBBoolean success) {
        TSBBoolean.assign(true).fpcDeepCopy(success);
    }

    /**
     * <p>Handler called when reading addressbook-home-set property.</p>
     * @param url URL of the requested file
     * @param ns XML namespace of the requested property.
     * @param name XML name of the requested property.
     * @param element Pointer to the XML node of the property; one href element
     * is appended to it for each home set path.
     * @param success Set to TRUE once the property value has been written.
     */
    public final void doAddressBookHomeSetReadValue(DestructibleObject ctx,
                                                    String url, String ns, String name,
                                                    int option, TSBString value,
                                                    TElXMLDOMElement element,
                                                    TSBBoolean success) {
        TElStringList paths = null;
        TElXMLDOMDocument document = null;
        int i = 0;
        TElXMLDOMElement elem = null;
        paths = new TElStringList();
        try {
            // The backend fills paths for this URL. An empty list leaves element without children
            // but still counts as success.
            this.getACLOptions().getPrincipalBackend().getPrincipalAddressBookHomeSet(url, paths);
            document = element.getOwnerDocument();
            for (i = 0; i <= paths.getCount() - 1; i++) {
                elem = document.createElementNS("DAV:", this.appendPrefix("DAV:", "href"));
                elem.setTextContent(paths.getString(i));
                element.appendChild(elem);
            }
        } finally {
            {
                Object[] __temp_freed1 = {paths};
                SBUtils.freeAndNil(__temp_freed1);
                paths = (TElStringList)__temp_freed1[0];
            }
        }
        // Set after the finally block, so an exception from the backend or the DOM leaves success
        // unchanged.
        TSBBoolean.assign(true).fpcDeepCopy(success);
    }

    /**
     * Fills the CardDAV address-data value for a REPORT. The resource must have content type
     * text/vcard, and request must be a TElWebDAVAddressBookRequest, otherwise the cast below
     * throws.
     */
    public final void doAddressDataReadValue(DestructibleObject ctx, String url,
                                             String ns, String name, int option,
                                             TSBString value, TElXMLDOMElement element,
                                             DestructibleObject request,
                                             TSBBoolean success) {
        try {
            String[] __dbgStr = null;
            TElStringList reducedProps = null;
            TElVCard vcard = null;
            TElWebDAVAddressBookRequest addressBookRequest = null;
            PropNamesScope vars = new PropNamesScope();
            TElMemoryStream strm = null;
            byte[] b = new byte[0];
            byte[][] toRelease = null;
            TSBString contentType = new TSBString();
            if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
                __dbgStr = new String[1];
                ArrayHelper.resetString(__dbgStr, 0);
                __dbgStr[0] = "";
                ArrayHelper.concatStrings("URL: ", url, __dbgStr);
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "DoAddressDataReadValue", __dbgStr[0]);
            }
            // If the content type cannot be read, success keeps whatever doReadProperty left in it
            // and nothing else is done.
            this.doReadProperty(this, url, "DAV:", "getcontenttype", option, contentType, null, success);
            if (TSBBoolean.not(success)) {
                return;
            }
            // Anything that stringEquals does not match to text/vcard is treated as not an address
            // object, and success is false.
            if (!(SBStrUtils.stringEquals(TSBString.assign(contentType), "text/vcard"))) {
                TSBBoolean.assign(false).fpcDeepCopy(success);
                return;
            }
            vcard = new TElVCard();
            try {
                strm = new TElMemoryStream();
                try {
                    this.readAllFile(url, option, strm);
                    // readAllFile leaves the position at the end of the data; without the rewind
                    // the parser would see no input.
                    strm.setPosition((long)(0));
                    try {
                        vcard.loadFromStream(strm);
                    } catch (Exception e) {
                        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
                            SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "DoAddressDataReadValue", e);
                        }
                        TSBBoolean.assign(false).fpcDeepCopy(success);
                        return;
                    }
                } finally {
                    {
                        Object[] __temp_freed2 = {strm};
                        SBUtils.freeAndNil(__temp_freed2);
                        strm = (TElMemoryStream)__temp_freed2[0];
                    }
                }
                addressBookRequest = (TElWebDAVAddressBookRequest)(request);
                addressBookRequest.setEvaluationResult(this.evaluateFilter(vcard, addressBookRequest));
                // A card that does not match the filter still counts as success, and element stays
                // empty. The match result is kept on the request.
                if (!addressBookRequest.getEvaluationResult()) {
                    TSBBoolean.assign(true).fpcDeepCopy(success);
                } else {
                    // For a request without allprop only the requested vCard properties are kept
                    // in the output. The name list is freed as soon as it has been assigned.
                    if (!addressBookRequest.getAllProp()) {
                        reducedProps = preparePropNames(vars, addressBookRequest.getNames());
                        try {
                            vcard.getInclude().assign(reducedProps);
                        } finally {
                            {
                                Object[] __temp_freed3 = {reducedProps};
                                SBUtils.freeAndNil(__temp_freed3);
                                reducedProps = (TElStringList)__temp_freed3[0];
                            }
                        }
                    }
                    strm = new TElMemoryStream();
                    try {
                        vcard.saveToStream(strm);
                        strm.setPosition((long)(0));
                        // The buffer takes exactly the stream size, e.g. a 120-byte serialized
                        // card gives a 120-byte array. The size is cast to int.
                        b = (byte[])ArrayHelper.copyArray(b, new byte[(int)(SBStreams.streamSize(strm)) - 1 + 1], false, true);
                        strm.read(b, 0, b != null ? b.length : 0);
                    } finally {
                        {
                            Object[] __temp_freed4 = {strm};
                            SBUtils.freeAndNil(__temp_freed4);
                            strm = (TElMemoryStream)__temp_freed4[0];
                        }
                    }
                    // The serialized card is decoded as UTF-8 and stored as the element's text.
                    element.setTextContent(SBStrUtils.utf8ToStr(b));
                    toRelease = new byte[1][];
                    ArrayHelper.resetBytes(toRelease, 0);
                    toRelease[0] = b;
                    // The byte buffer is released once its content has been copied into the
                    // element text.
                    SBUtils.releaseArray(toRelease);
                }
            } finally {
                {
                    Object[] __temp_freed5 = {vcard};
                    SBUtils.freeAndNil(__temp_freed5);
                    vcard = (TElVCard)__temp_freed5[0];
                }
            }
            // The result is logged only after the card and streams are freed, and only when a
            // dumper is active.
            if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
                if (element != null) {
                    __dbgStr = new String[1];
                    ArrayHelper.resetString(__dbgStr, 0);
                    __dbgStr[0] = "";
                    ArrayHelper.concatStrings("Element TextContent: ", element.getTextContent(), __dbgStr);
                    SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "DoAddressDataReadValue", __dbgStr[0]);
                }
                __dbgStr = new String[1];
                ArrayHelper.resetString(__dbgStr, 0);
                __dbgStr[0] = "";
                ArrayHelper.concatStrings("Success: ", SBUtils.sbBoolToStr(TSBBoolean.assign(success)), __dbgStr);
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "DoAddressDataReadValue", __dbgStr[0]);
            }
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }
    /**
     * <p>Fires the OnCiphersNegotiated event if a handler is assigned.</p>
     */
    public final void doCiphersNegotiated(final DestructibleObject sender) {
        if (FOnCiphersNegotiated.method.method != null) {
            FOnCiphersNegotiated.invoke(this);
        }
    }

    /**
     * <p>Marks the certificate as invalid by default and lets the OnCertificateValidate handler,
     * if assigned, override the validation result.</p>
     */
    public final void doCertificateValidate(final DestructibleObject sender, final TElX509Certificate certificate, 
            final TElX509CertificateValidateResult validateResult) {
        // Start from an invalid result with Reason 0, so a certificate is rejected unless an
        // OnCertificateValidate handler sets a different Validity; with no handler assigned, every
        // certificate fails.
        validateResult.Validity = TSBCertificateValidity.cvInvalid;
        validateResult.Reason = 0;
        if (FOnCertificateValidate.method.method != null) {
            FOnCertificateValidate.invoke(this, certificate, validateResult);
        }
    }

    /**
     * <p>Passes the client's CertificateURLs extension to the OnCertificateURLs handler, if assigned.</p>
     */
    public final void doCertificateURLs(final DestructibleObject sender,
                                        final TElClientCertURLsSSLExtension certUrlsExt,
                                        final TElMemoryCertStorage validatedCertsHashStore) {
        if (FOnCertificateURLs.method.method != null) {
            FOnCertificateURLs.invoke(this, certUrlsExt, validatedCertsHashStore);
        }
    }

    /**
     * <p>Logs the close reason and fires the OnCloseConnection handler, if assigned.</p>
     */
    public final void doCloseConnection(final DestructibleObject sender, final TSBCloseReason closeReason) {
        // Debug output is written only when a dumper exists and its level ordinal is not zero.
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "DoCloseConnection", "CloseReason: " + SBStrUtils.intToStr(closeReason.fpcOrdinal()));
        }
        if (FOnCloseConnection.method.method != null) {
            FOnCloseConnection.invoke(this, closeReason);
        }
    }

    /**
     * Fills the alternate URI set property with one DAV:href per alternate URI of the current
     * user's principal.
     */
    final public void doAltURISetReadValue(final DestructibleObject sender, final String url,
                                           final String namespace, final String name, final int id,
                                           TSBString status, final TElXMLDOMElement valueElement, TSBBoolean result) {
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "DoAltURISetReadValue", "FUsername: " + FUsername);
        }
        // The principal is looked up by the authenticated username, not by the requested URL.
        TElWebDAVPrincipal principal = getACLOptions().getPrincipalBackend().findPrincipalByName(FUsername);
        // An unknown name or a group principal makes the property unavailable (result false).
        if (principal != null && !principal.getIsGroup()) {
            // The owner-document null check only guards the trace output; valueElement itself must
            // not be null.
            if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0 && valueElement.getOwnerDocument() != null) {
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "DoAltURISetReadValue", "Element OwnerDocument: " + valueElement.getOwnerDocument().getInnerXML());
            }
            TElXMLDOMDocument ownerDocument = valueElement.getOwnerDocument();
            // An empty alternate URI set still returns true, with no href children.
            for (int i = 0, last = principal.getAlternateURISet().getCount() - 1; i <= last; i++) {
                TElXMLDOMElement href = ownerDocument.createElementNS("DAV:", appendPrefix("DAV:", "href"));
                href.setTextContent(principal.getAlternateURISet().getString(i));
                valueElement.appendChild(href);
            }
            TSBBoolean.assign(true).fpcDeepCopy(result);
        } else {
            TSBBoolean.assign(false).fpcDeepCopy(result);
        }
    }

    /**
     * Reports the fixed set of CalDAV collations; it always succeeds.
     */
    final public void doCalSupportedCollationSetReadValue(final DestructibleObject sender,
                                                          final String url, final String namespace,
                                                          final String name, final int id,
                                                          TSBString status, final TElXMLDOMElement valueElement,
                                                          TSBBoolean result) {
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0 && valueElement.getOwnerDocument() != null) {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "DoCalSupportedCollationSetReadValue", "Element OwnerDocument: " + valueElement.getOwnerDocument().getInnerXML());
        }

        TElXMLDOMDocument ownerDocument = valueElement.getOwnerDocument();

        // The three collations are always listed in this order: ascii-casemap, unicode-casemap,
        // octet.
        TElXMLDOMElement prop = ownerDocument.createElementNS("urn:ietf:params:xml:ns:caldav", appendPrefix("urn:ietf:params:xml:ns:caldav", "supported-collation"));
        prop.setTextContent("i;ascii-casemap");
        valueElement.appendChild(prop);

        prop = ownerDocument.createElementNS("urn:ietf:params:xml:ns:caldav", appendPrefix("urn:ietf:params:xml:ns:caldav", "supported-collation"));
        prop.setTextContent("i;unicode-casemap");
        valueElement.appendChild(prop);

        prop = ownerDocument.createElementNS("urn:ietf:params:xml:ns:caldav", appendPrefix("urn:ietf:params:xml:ns:caldav", "supported-collation"));
        prop.setTextContent("i;octet");
        valueElement.appendChild(prop);

        TSBBoolean.assign(true).fpcDeepCopy(result);
    }

    /**
     * Fills calendar-data with the resource serialised as text, filtered and trimmed to the
     * requested components.
     */
    final public void doCalendarDataReadValue(final DestructibleObject sender, final String url,
                                              final String namespace, final String name, final int id,
                                              TSBString status, final TElXMLDOMElement valueElement,
                                              DestructibleObject param, TSBBoolean result) {
        try {
            TSBString type = new TSBString();
            if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "DoCalendarDataReadValue", "URL: " + url);
            }
            doReadProperty(this, url, "DAV:", "getcontenttype", id, type, null, result);
            // If reading the content type fails, result stays false from doReadProperty and
            // nothing else is written.
            if (!TSBBoolean.not(result)) {
                // Only text/calendar resources are loaded; any other content type sets result to
                // false.
                if (SBStrUtils.stringEquals(TSBString.assign(type), "text/calendar")) {
                    TElVCalendar calendar = new TElVCalendar();
                    try {
                        TElMemoryStream ms = new TElMemoryStream();
                        try {
                            readAllFile(url, id, ms);
                            // Rewind after readAllFile so the parser reads from the first byte of
                            // the file.
                            ms.setPosition(0L);
                            try {
                                calendar.loadFromStream(ms);
                            } catch (Exception E) {
                                if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
                                    SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "DoCalendarDataReadValue", E);
                                }
                                // A parse failure sets result to false instead of throwing; the
                                // finally blocks still free the stream and the calendar.
                                TSBBoolean.assign(false).fpcDeepCopy(result);
                                return;
                            }
                        } finally {
                            Object[] os = {ms};
                            SBUtils.freeAndNil(os);
                        }

                        // The param must be a TElWebDAVCalendarRequest, or the cast throws
                        // ClassCastException.
                        TElWebDAVCalendarRequest ctx = ((TElWebDAVCalendarRequest) param);
                        ctx.setEvaluationResult(evaluateFilter(calendar, ctx));
                        // A calendar that fails the filter still returns true but leaves
                        // valueElement empty; the caller tells the two cases apart by the
                        // evaluation result stored on ctx.
                        if (!ctx.getEvaluationResult()) {
                            TSBBoolean.assign(true).fpcDeepCopy(result);
                            return;
                        }

                        TElStringList includeComps = new TElStringList();
                        try {
                            // With no comp element, or with allComp set, no include list is
                            // applied and the whole calendar is saved.
                            if ((ctx.getComp() != null) && !ctx.getComp().getAllComp()) {
                                buildCompPropList(ctx.getComp(), includeComps);
                                calendar.getInclude().assign(includeComps);
                            }
                        } finally {
                            Object[] os = {includeComps};
                            SBUtils.freeAndNil(os);
                        }

                        valueElement.setTextContent(calendar.saveToString());
                    } finally {
                        Object[] os = {calendar};
                        SBUtils.freeAndNil(os);
                        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
                            if (valueElement != null) {
                                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "DoCalendarDataReadValue", "Element TextContent: " + valueElement.getTextContent());
                            }
                            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "DoCalendarDataReadValue", "Success: " + SBUtils.sbBoolToStr(TSBBoolean.assign(result)));
                        }
                    }
                    // This return skips the false result below, which is meant for non-calendar
                    // content types.
                    return;
                }
                TSBBoolean.assign(false).fpcDeepCopy(result);
            }
        } catch (Throwable thrown) {
            // Any Throwable, checked or not, is passed through rethrow$ so the method needs no
            // throws clause.
            throw rethrow(thrown);
        }
    }

    /**
     * Lists one DAV:href for each calendar home of the principal at the given URL.
     */
    final public void doCalendarHomeSetReadValue(final DestructibleObject sender, final String url,
                                                 final String namespace, final String name, final int id,
                                                 TSBString status, final TElXMLDOMElement valueElement,
                                                 TSBBoolean result) {
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "DoCalendarHomeSetReadValue", "URL: " + url);
            if (valueElement.getOwnerDocument() != null) {
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "DoCalendarHomeSetReadValue", "Element OwnerDocument: " + valueElement.getOwnerDocument().getInnerXML());
            }
        }

        TElStringList homes = new TElStringList();
        try {
            // Home collections are resolved from the request URL; an empty list still returns true
            // with an empty property.
            getACLOptions().getPrincipalBackend().getPrincipalCalendarHomeSet(url, homes);

            TElXMLDOMDocument ownerDocument = valueElement.getOwnerDocument();

            for (int i = 0, last = homes.getCount() - 1; i <= last; i++) {
                TElXMLDOMElement href = ownerDocument.createElementNS("DAV:", appendPrefix("DAV:", "href"));
                href.setTextContent(homes.getString(i));
                valueElement.appendChild(href);
            }
        } finally {
            Object[] os = {homes};
            SBUtils.freeAndNil(os);
        }

        TSBBoolean.assign(true).fpcDeepCopy(result);
    }

    final public void doCardSupportedCollationSetReadValue(final DestructibleObject sender,
                                                           final String url, final String namespace,
                                                           final String name, final int id,
                                                           TSBString status, final TElXMLDOMElement valueElement,
                                                           TSBBoolean result) {
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0 && valueElement.getOwnerDocument() != null) {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "DoCardSupportedCollationSetReadValue", "Element OwnerDocument: " + valueElement.getOwnerDocument().getInnerXML());
        }

        TElXMLDOMDocument ownerDocument = valueElement.getOwnerDocument();

        // This repeats the CalDAV collation list, but in the CardDAV namespace.
        TElXMLDOMElement prop = ownerDocument.createElementNS("urn:ietf:params:xml:ns:carddav", appendPrefix("urn:ietf:params:xml:ns:carddav", "supported-collation"));
        prop.setTextContent("i;ascii-casemap");
        valueElement.appendChild(prop);

        prop = ownerDocument.createElementNS("urn:ietf:params:xml:ns:carddav", appendPrefix("urn:ietf:params:xml:ns:carddav", "supported-collation"));
        prop.setTextContent("i;unicode-casemap");
        valueElement.appendChild(prop);

        prop = ownerDocument.createElementNS("urn:ietf:params:xml:ns:carddav", appendPrefix("urn:ietf:params:xml:ns:carddav", "supported-collation"));
        prop.setTextContent("i;octet");
        valueElement.appendChild(prop);

        TSBBoolean.assign(true).fpcDeepCopy(result);
    }


    /**
     * Runs once the request is authorized, deciding whether it is answered now or needs its body
     * first.
     */
    final public void doAfterAuthorization(final DestructibleObject sender,
                                           final TElHTTPServerRequestParams requestParams,
                                           TSBBoolean result) throws Exception {
        // Method ordinals 6 and 1 go through initProcessPutReq before any body is read; when it
        // returns false, the response is sent at once and the body of this request is not
        // processed.
        if (((FCurrentRequest.getMethod().fpcOrdinal() == 6) || (FCurrentRequest.getMethod().fpcOrdinal() == 1)) &&
            !initProcessPutReq()) {
            sendResponse();
            // This is set only on the early-response path, after sendResponse has been called.
            FSkipData = true;
            return;
        }

        // Only a request with no body (content length zero or less and not chunked) is processed
        // and answered here; a request with a body is neither processed nor answered by this
        // method.
        if ((!(FCurrentRequest.getContentLength() > 0) && !FCurrentRequest.getChunked())) {
            processRequest();

            sendResponse();
        }
    }
	/**
	 * Reports the entry size as a decimal string, e.g. a 2048-byte file gives Value "2048".
	 */
	public final void doContentLengthReadValue(DestructibleObject Sender, String path, String Namespace, String Name, int mode, TSBString Value, TElXMLDOMElement PropertyElement, TSBBoolean Success)
	{
		TSBInteger res = new TSBInteger();
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			String[] msg = new String[1];
			ArrayHelper.initStrings(msg, 0);
			msg[0] = "";
			ArrayHelper.concatInto("URL: ", path, msg);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "DoContentLengthReadValue", msg[0]);
		}
		// mode 2: the property is supplied by the application's read handler
		if (mode != 2)
		{
			TElVFSEntryInformation fi = new TElVFSEntryInformation();
			try
			{
				// A nonzero result from the adapter means the lookup failed; Value is then left as
				// the caller passed it and only Success is cleared.
				if (FFSAdapter.getEntryInformation(path, fi) != 0)
					TSBBoolean.assign(false).fpcDeepCopy(Success);
				else
				{
					// Success is set only after Value, so a true result always comes with a filled
					// Value.
					TSBString.assign(SBStrUtils.intToStr(fi.getSize())).fpcDeepCopy(Value);
					TSBBoolean.assign(true).fpcDeepCopy(Success);
				}
			}
			finally
			{
				// freeAndNil takes a one-element array so it can release the entry and clear the
				// slot; this runs in finally, so fi is released even when the adapter call throws.
				Object[] intermediate = new Object[] {fi};
				SBUtils.freeAndNil(intermediate);
				fi = (TElVFSEntryInformation)intermediate[0];
			}
		}
		else
		{
			// With no read handler assigned, res gets a nonzero code, so Success ends up false;
			// with a handler, res starts at 0 and the handler signals failure by setting it
			// nonzero.
			if (FOnReadProperty.method.method == null)
				TSBInteger.assign(103474).fpcDeepCopy(res);
			else
			{
				TSBInteger.assign(0).fpcDeepCopy(res);
				// The server itself, not Sender, is passed to the handler, so application code
				// always sees this instance as the source.
				FOnReadProperty.invoke(this, path, Namespace, Name, Value, res);
			}
			TSBBoolean.assign(TSBInteger.equal(res, 0)).fpcDeepCopy(Success);
		}
		// Logged after the branch so the dump shows the final Value and Success, whichever source
		// supplied them.
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			TSBString valueText = new TSBString();
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "DoContentLengthReadValue", StringConcatHelper.concatTo("Value: ", Value, valueText, valueText));
			String[] msg = new String[1];
			ArrayHelper.initStrings(msg, 0);
			msg[0] = "";
			ArrayHelper.concatInto("Success: ", SBUtils.sbBoolToStr(TSBBoolean.assign(Success)), msg);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "DoContentLengthReadValue", msg[0]);
		}
	}
	
	/**
	 * Reports the creation date of the entry, formatted as ISO time.
	 */
	public final void doCreationDateReadValue(DestructibleObject Sender, String path, String Namespace, String Name, int mode, TSBString Value, TElXMLDOMElement PropertyElement, TSBBoolean Success)
	{
		TSBInteger res = new TSBInteger();
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			String[] msg = new String[1];
			ArrayHelper.initStrings(msg, 0);
			msg[0] = "";
			ArrayHelper.concatInto("URL: ", path, msg);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "DoCreationDateReadValue", msg[0]);
		}
		// mode 2: the property is supplied by the application's read handler
		if (mode != 2)
		{
			TElVFSEntryInformation fi = new TElVFSEntryInformation();
			try
			{
				if (FFSAdapter.getEntryInformation(path, fi) != 0)
					TSBBoolean.assign(false).fpcDeepCopy(Success);
				else
				{
					TSBString.assign(SBWebDAVCommon.dateTimeToISOTime(fi.getDateCreated())).fpcDeepCopy(Value);
					TSBBoolean.assign(true).fpcDeepCopy(Success);
				}
			}
			finally
			{
				Object[] intermediate = new Object[] {fi};
				SBUtils.freeAndNil(intermediate);
				fi = (TElVFSEntryInformation)intermediate[0];
			}
		}
		else
		{
			if (FOnReadProperty.method.method == null)
				TSBInteger.assign(103474).fpcDeepCopy(res);
			else
			{
				TSBInteger.assign(0).fpcDeepCopy(res);
				FOnReadProperty.invoke(this, path, Namespace, Name, Value, res);
			}
			TSBBoolean.assign(TSBInteger.equal(res, 0)).fpcDeepCopy(Success);
		}
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			TSBString valueText = new TSBString();
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "DoCreationDateReadValue", StringConcatHelper.concatTo("Value: ", Value, valueText, valueText));
			String[] msg = new String[1];
			ArrayHelper.initStrings(msg, 0);
			msg[0] = "";
			ArrayHelper.concatInto("Success: ", SBUtils.sbBoolToStr(TSBBoolean.assign(Success)), msg);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "DoCreationDateReadValue", msg[0]);
		}
	}
	
	/**
	 * Stores a creation date given as ISO time, either through the adapter or through the write
	 * handler.
	 */
	public final void doCreationDateWriteValue(DestructibleObject Sender, String path, String Namespace, String Name, int mode, String Value, TSBBoolean Success)
	{
		TSBInteger res = new TSBInteger();
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			String[] msg = new String[1];
			ArrayHelper.initStrings(msg, 0);
			msg[0] = "";
			ArrayHelper.concatInto("URL: ", path, msg);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "DoCreationDateWriteValue", msg[0]);
			String[] valueMsg = new String[1];
			ArrayHelper.initStrings(valueMsg, 0);
			valueMsg[0] = "";
			ArrayHelper.concatInto("Value: ", Value, valueMsg);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "DoCreationDateWriteValue", valueMsg[0]);
		}
		// mode 2: the property is stored by the application's write handler
		if (mode != 2)
		{
			TElVFSEntryInformation fi = new TElVFSEntryInformation();
			try
			{
				// Only the creation date is filled in on fi; a Value that does not parse as ISO
				// time makes this call fail before the adapter is reached, and the finally block
				// still releases fi.
				fi.setDateCreated(SBWebDAVCommon.isoTimeToDateTime(Value));
				TSBBoolean.assign(FFSAdapter.setEntryInformation(path, fi, 4) == 0).fpcDeepCopy(Success);
			}
			finally
			{
				Object[] intermediate = new Object[] {fi};
				SBUtils.freeAndNil(intermediate);
				fi = (TElVFSEntryInformation)intermediate[0];
			}
		}
		else
		{
			// Same rule as the read path: no write handler means a nonzero res and Success false;
			// the handler reports failure by leaving res nonzero.
			if (FOnWriteProperty.method.method == null)
				TSBInteger.assign(103474).fpcDeepCopy(res);
			else
			{
				TSBInteger.assign(0).fpcDeepCopy(res);
				FOnWriteProperty.invoke(this, path, Namespace, Name, Value, res);
			}
			TSBBoolean.assign(TSBInteger.equal(res, 0)).fpcDeepCopy(Success);
		}
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			String[] msg = new String[1];
			ArrayHelper.initStrings(msg, 0);
			msg[0] = "";
			ArrayHelper.concatInto("Success: ", SBUtils.sbBoolToStr(TSBBoolean.assign(Success)), msg);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "DoCreationDateWriteValue", msg[0]);
		}
	}
	
	/**
	 * Builds the current-user-principal value as child XML under PropertyElement instead of
	 * through Value.
	 */
	public final void doCurrentUserPrincipalReadValue(DestructibleObject Sender, String path, String Namespace, String Name, int mode, TSBString Value, TElXMLDOMElement PropertyElement, TSBBoolean Success)
	{
		TElXMLDOMDocument Doc = null;
		TElXMLDOMElement Nd = null;
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0 && PropertyElement.getOwnerDocument() != null)
		{
			String[] msg = new String[1];
			ArrayHelper.initStrings(msg, 0);
			msg[0] = "";
			ArrayHelper.concatInto("Element OwnerDocument: ", PropertyElement.getOwnerDocument().getInnerXML(), msg);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, this.getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "DoCurrentUserPrincipalReadValue", msg[0]);
		}
		// PropertyElement must belong to a document, since the new element is created from its
		// owner document; the guard above only covers the trace dump.
		Doc = PropertyElement.getOwnerDocument();
		// With no principal the property holds an empty DAV:unauthenticated element, otherwise a
		// DAV:href carrying the principal URL; Success is set true either way and Value is never
		// touched.
		if (FPrincipal == null)
			Nd = Doc.createElementNS("DAV:", appendPrefix("DAV:", "unauthenticated"));
		else
		{
			Nd = Doc.createElementNS("DAV:", appendPrefix("DAV:", "href"));
			Nd.setTextContent(FPrincipal.getURL());
		}
		PropertyElement.appendChild(Nd);
		TSBBoolean.assign(true).fpcDeepCopy(Success);
	}
	
	/**
	 * Builds the current user's privilege set as child XML, using flags the ACL handler returns
	 * for this path and principal.
	 */
	public final void doCurrentUserPrivilegeSetReadValue(DestructibleObject Sender, String path, String Namespace, String Name, int mode, TSBString Value, TElXMLDOMElement PropertyElement, TSBBoolean Success)
	{
		TSBInteger flpriv = new TSBInteger();
		TElXMLDOMDocument Doc = null;
		TElXMLDOMElement Nd = null;
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			String[] msg = new String[1];
			ArrayHelper.initStrings(msg, 0);
			msg[0] = "";
			ArrayHelper.concatInto("URL: ", path, msg);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "DoCurrentUserPrivilegeSetReadValue", msg[0]);
			String[] nsMsg = new String[1];
			ArrayHelper.initStrings(nsMsg, 0);
			nsMsg[0] = "";
			ArrayHelper.concatInto("NS: ", Namespace, nsMsg);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "DoCurrentUserPrivilegeSetReadValue", nsMsg[0]);
			String[] nameMsg = new String[1];
			ArrayHelper.initStrings(nameMsg, 0);
			nameMsg[0] = "";
			ArrayHelper.concatInto("Name: ", Name, nameMsg);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "DoCurrentUserPrivilegeSetReadValue", nameMsg[0]);
		}
		// Without an assigned privilege handler the property is never reported, whatever the
		// principal may hold.
		if (getACLOptions().getOnReadCurrentUserPrivileges().method.method == null)
			TSBBoolean.assign(false).fpcDeepCopy(Success);
		else
		{
			getACLOptions().getOnReadCurrentUserPrivileges().invoke(this, path, FPrincipal, flpriv);
			// The principal must hold the read-current-user-privilege-set bit itself, or the
			// property is refused and the method returns early, skipping the closing Value and
			// Success dump.
			if (TSBInteger.not_equal(TSBInteger.and(flpriv, SBWebDAVServer.wdpReadCurrUserPrivilegeSet), SBWebDAVServer.wdpReadCurrUserPrivilegeSet))
			{
				TSBBoolean.assign(false).fpcDeepCopy(Success);
				return;
			}
			if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0 && PropertyElement.getOwnerDocument() != null)
			{
				String[] msg = new String[1];
				ArrayHelper.initStrings(msg, 0);
				msg[0] = "";
				ArrayHelper.concatInto("Element OwnerDocument: ", PropertyElement.getOwnerDocument().getInnerXML(), msg);
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, this.getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "DoCurrentUserPrivilegeSetReadValue", msg[0]);
			}
			Doc = PropertyElement.getOwnerDocument();
			// Each granted bit adds its own DAV:privilege wrapper holding one empty child, in this
			// fixed order; bits not tested here never appear in the output.
			if (TSBInteger.greater(TSBInteger.and(flpriv, SBWebDAVServer.wdpRead), 0))
			{
				Nd = Doc.createElementNS("DAV:", appendPrefix("DAV:", "privilege"));
				PropertyElement.appendChild(Nd);
				Nd.appendChild(Doc.createElementNS("DAV:", appendPrefix("DAV:", "read")));
			}
			if (TSBInteger.greater(TSBInteger.and(flpriv, SBWebDAVServer.wdpReadACL), 0))
			{
				Nd = Doc.createElementNS("DAV:", appendPrefix("DAV:", "privilege"));
				PropertyElement.appendChild(Nd);
				Nd.appendChild(Doc.createElementNS("DAV:", appendPrefix("DAV:", "read-acl")));
			}
			if (TSBInteger.greater(TSBInteger.and(flpriv, SBWebDAVServer.wdpReadCurrUserPrivilegeSet), 0))
			{
				Nd = Doc.createElementNS("DAV:", appendPrefix("DAV:", "privilege"));
				PropertyElement.appendChild(Nd);
				Nd.appendChild(Doc.createElementNS("DAV:", appendPrefix("DAV:", "read-current-user-privilege-set")));
			}
			if (TSBInteger.greater(TSBInteger.and(flpriv, SBWebDAVServer.wdpWrite), 0))
			{
				Nd = Doc.createElementNS("DAV:", appendPrefix("DAV:", "privilege"));
				PropertyElement.appendChild(Nd);
				Nd.appendChild(Doc.createElementNS("DAV:", appendPrefix("DAV:", "write")));
			}
			if (TSBInteger.greater(TSBInteger.and(flpriv, SBWebDAVServer.wdpWriteProps), 0))
			{
				Nd = Doc.createElementNS("DAV:", appendPrefix("DAV:", "privilege"));
				PropertyElement.appendChild(Nd);
				Nd.appendChild(Doc.createElementNS("DAV:", appendPrefix("DAV:", "write-properties")));
			}
			if (TSBInteger.greater(TSBInteger.and(flpriv, SBWebDAVServer.wdpWriteContent), 0))
			{
				Nd = Doc.createElementNS("DAV:", appendPrefix("DAV:", "privilege"));
				PropertyElement.appendChild(Nd);
				Nd.appendChild(Doc.createElementNS("DAV:", appendPrefix("DAV:", "write-content")));
			}
			if (TSBInteger.greater(TSBInteger.and(flpriv, SBWebDAVServer.wdpWriteACL), 0))
			{
				Nd = Doc.createElementNS("DAV:", appendPrefix("DAV:", "privilege"));
				PropertyElement.appendChild(Nd);
				Nd.appendChild(Doc.createElementNS("DAV:", appendPrefix("DAV:", "write-acl")));
			}
			if (TSBInteger.greater(TSBInteger.and(flpriv, SBWebDAVServer.wdpBind), 0))
			{
				Nd = Doc.createElementNS("DAV:", appendPrefix("DAV:", "privilege"));
				PropertyElement.appendChild(Nd);
				Nd.appendChild(Doc.createElementNS("DAV:", appendPrefix("DAV:", "bind")));
			}
			if (TSBInteger.greater(TSBInteger.and(flpriv, SBWebDAVServer.wdpUnbind), 0))
			{
				Nd = Doc.createElementNS("DAV:", appendPrefix("DAV:", "privilege"));
				PropertyElement.appendChild(Nd);
				Nd.appendChild(Doc.createElementNS("DAV:", appendPrefix("DAV:", "unbind")));
			}
			if (TSBInteger.greater(TSBInteger.and(flpriv, SBWebDAVServer.wdpUnlock), 0))
			{
				Nd = Doc.createElementNS("DAV:", appendPrefix("DAV:", "privilege"));
				PropertyElement.appendChild(Nd);
				Nd.appendChild(Doc.createElementNS("DAV:", appendPrefix("DAV:", "unlock")));
			}
			TSBBoolean.assign(true).fpcDeepCopy(Success);
		}
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			TSBString valueText = new TSBString();
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "DoCurrentUserPrivilegeSetReadValue", StringConcatHelper.concatTo("Value: ", Value, valueText, valueText));
			String[] msg = new String[1];
			ArrayHelper.initStrings(msg, 0);
			msg[0] = "";
			ArrayHelper.concatInto("Success: ", SBUtils.sbBoolToStr(TSBBoolean.assign(Success)), msg);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "DoCurrentUserPrivilegeSetReadValue", msg[0]);
		}
	}
	
	/**
	 * Each received body chunk is handed on unchanged for request body processing.
	 */
	public final void doData(DestructibleObject Sender, byte[] Buffer)
	{
		intProcessBodyPart(Buffer);
	}
	
	/**
	 * The disposition is passed on only when an application handler is assigned; otherwise this
	 * call only logs.
	 */
	public final void doExtensionsPrepared(DestructibleObject Sender, TSBSSLExtensionDisposition Disposition)
	{
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			String[] msg = new String[1];
			ArrayHelper.initStrings(msg, 0);
			msg[0] = "";
			ArrayHelper.concatInto("Disposition: ", SBStrUtils.intToStr(Disposition.fpcOrdinal()), msg);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "DoExtensionsPrepared", msg[0]);
		}
		if (FOnExtensionsPrepared.method.method != null)
			FOnExtensionsPrepared.invoke(this, Disposition);
	}



    /**
     * Logs the disposition as its ordinal number. For example, the third constant is logged as
     * "Disposition: 2".
     */
    public final void doExtensionsReceived(DestructibleObject sender, TSBSSLExtensionDisposition extDisp) 
    {
        TElDumper Dumper = SBDumper.Dumper;
        if (Dumper != null && Dumper.getLevel().fpcOrdinal() != 0)
        {
            Dumper = SBDumper.Dumper;
            String[] message = new String[1];
            ArrayHelper.initialize(message, 0);
            message[0] = "";
            ArrayHelper.concat("Disposition: ", SBStrUtils.intToStr(extDisp.fpcOrdinal()), message);
            Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "DoExtensionsReceived", message[0]);
        }
        
        if (FOnExtensionsReceived.method.method != null)
            FOnExtensionsReceived.invoke(this, extDisp);
    }

    /**
     * Returns false when no handler is assigned. The handler can only fill N, G, S and V in place,
     * because reassigning a parameter does not reach the caller.
     */
    public final boolean doGetSrpDb(DestructibleObject sender, String userName, byte[] N, byte[] G, byte[] S, byte[] V) 
    {
        TElDumper Dumper = SBDumper.Dumper;
        if (Dumper != null && Dumper.getLevel().fpcOrdinal() != 0)
        {
            Dumper = SBDumper.Dumper;
            String[] message = new String[1];
            ArrayHelper.initialize(message, 0);
            message[0] = "";
            ArrayHelper.concat("UserName: ", userName, message);
            Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "DoGetSrpDb", message[0]);
        }
        
        boolean result;
        if (FSRPDbNeeded.method.method != null)
            result = FSRPDbNeeded.invoke(this, userName, N, G, S, V);
        else
            result = false;
        
        // The trace dump runs after the handler so that it shows what the handler left in N, G, S
        // and V. A null array is dumped with a length of zero.
        Dumper = SBDumper.Dumper;
        if (Dumper != null && Dumper.getLevel().fpcOrdinal() != 0)
        {
            Dumper = SBDumper.Dumper;
            Dumper.writeString(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "DoGetSrpDb", "N:");
            Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "DoGetSrpDb", N, 0, N != null ? N.length : 0);
            Dumper.writeString(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "DoGetSrpDb", "G:");
            Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "DoGetSrpDb", G, 0, G != null ? G.length : 0);
            Dumper.writeString(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "DoGetSrpDb", "S:");
            Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "DoGetSrpDb", S, 0, S != null ? S.length : 0);
            Dumper.writeString(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "DoGetSrpDb", "V:");
            Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "DoGetSrpDb", V, 0, V != null ? V.length : 0);
            String[] message = new String[1];
            ArrayHelper.initialize(message, 0);
            message[0] = "";
            ArrayHelper.concat("Result: ", SBUtils.sbBoolToStr(result), message);
            Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "DoGetSrpDb", message[0]);
        }
        
        return result;
    }

    /**
     * Emits no log. Without a handler, Password and ValidationSuccess keep whatever the caller put
     * in them.
     */
    public final void doGetUserDigestAuthInfo(DestructibleObject sender, TElHTTPServerRequestParams RequestParams, String UserName, boolean PasswordFromStorage, TSBString Password, TSBBoolean ValidationSuccess) 
    {
        if (FOnGetUserDigestAuthInfo.method.method != null)
            FOnGetUserDigestAuthInfo.invoke(this, RequestParams, UserName, PasswordFromStorage, Password, ValidationSuccess);
    }

    /**
     * Writes one DAV:href child into el for each group member of the current request's URL. The
     * name parameter is not used for this lookup. FCurrentRequest must be non-null, and on success
     * el must be non-null.
     */
    public final void doGroupMemberSetReadValue(DestructibleObject sender, String name, String nsuri, String localName, int index, TSBString Value, TElXMLDOMElement el, TSBBoolean Success) 
    {
        TElDumper Dumper = SBDumper.Dumper;
        if (Dumper != null && Dumper.getLevel().fpcOrdinal() != 0)
        {
            Dumper = SBDumper.Dumper;
            String[] message = new String[1];
            ArrayHelper.initialize(message, 0);
            message[0] = "";
            ArrayHelper.concat("FCurrentRequest URL: ", FCurrentRequest.getURL(), message);
            Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "DoGroupMemberSetReadValue", message[0]);
        }
        
        TElStringList list = new TElStringList();
        // Set to 2 when the backend reports failure and 0 when el was filled. Success becomes true
        // only after the list is freed, and only for 0.
        int again;
        try 
        {
            // If the backend throws, the finally block still frees the list and the exception
            // propagates with Success left unchanged.
            if (!getACLOptions().getPrincipalBackend().getGroupMemberSet(FCurrentRequest.getURL(), list))
            {
                TSBBoolean.assign(false).fpcDeepCopy(Success);
                again = 2;
            }
            else
            {
                Dumper = SBDumper.Dumper;
                if (Dumper != null && Dumper.getLevel().fpcOrdinal() != 0 && el.getOwnerDocument() != null)
                {
                    Dumper = SBDumper.Dumper;
                    String[] message = new String[1];
                    ArrayHelper.initialize(message, 0);
                    message[0] = "";
                    ArrayHelper.concat("Element OwnerDocument: ", el.getOwnerDocument().getInnerXML(), message);
                    Dumper.writeString(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "DoGroupMemberSetReadValue", message[0]);
                }
                
                TElXMLDOMDocument ownerDocument = el.getOwnerDocument();
                
                // An empty list adds no children, and Success is still set to true. The owner
                // document must be non-null whenever the list has entries.
                for (int i = 0, stop = list.getCount() - 1; i <= stop; i++)
                {
                    TElXMLDOMElement hrefEl = ownerDocument.createElementNS("DAV:", appendPrefix("DAV:", "href"));
                    hrefEl.setTextContent(list.getString(i));
                    el.appendChild(hrefEl);
                }
                again = 0;
            }
        }
        finally
        {
            // The reference is wrapped in an array so that freeAndNil can clear it. The possibly
            // cleared value is then read back into list.
            Object[] tempObjects = new Object[] {
                list
            };
            SBUtils.freeAndNil(tempObjects);
            list = (TElStringList) tempObjects[0];
        }
        
        if (again == 0)
            TSBBoolean.assign(true).fpcDeepCopy(Success);
    }

    /**
     * Writes one DAV:href child into el for each group the current request's URL belongs to.
     * FCurrentRequest must be non-null, and on success el must be non-null.
     */
    public final void doGroupMembershipReadValue(DestructibleObject sender, String name, String nsuri, String localName, int index, TSBString Value, TElXMLDOMElement el, TSBBoolean Success) 
    {
        TElDumper Dumper = SBDumper.Dumper;
        if (Dumper != null && Dumper.getLevel().fpcOrdinal() != 0)
        {
            Dumper = SBDumper.Dumper;
            String[] message = new String[1];
            ArrayHelper.initialize(message, 0);
            message[0] = "";
            ArrayHelper.concat("FCurrentRequest URL: ", FCurrentRequest.getURL(), message);
            Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "DoGroupMembershipReadValue", message[0]);
        }
        
        TElStringList list = new TElStringList();
        // Set to 2 when the backend reports failure and 0 when el was filled. Success is set to
        // true after the finally block, only for 0.
        int again;
        try 
        {
            // If the backend throws, the list is still freed and Success keeps whatever value it
            // had before.
            if (!getACLOptions().getPrincipalBackend().getGroupMembership(FCurrentRequest.getURL(), list))
            {
                TSBBoolean.assign(false).fpcDeepCopy(Success);
                again = 2;
            }
            else
            {
                Dumper = SBDumper.Dumper;
                if (Dumper != null && Dumper.getLevel().fpcOrdinal() != 0 && el.getOwnerDocument() != null)
                {
                    Dumper = SBDumper.Dumper;
                    String[] message = new String[1];
                    ArrayHelper.initialize(message, 0);
                    message[0] = "";
                    ArrayHelper.concat("Element OwnerDocument: ", el.getOwnerDocument().getInnerXML(), message);
                    Dumper.writeString(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "DoGroupMembershipReadValue", message[0]);
                }
                
                TElXMLDOMDocument ownerDocument = el.getOwnerDocument();
                
                // With an empty membership list, no href is added but Success is still true.
                for (int i = 0, stop = list.getCount() - 1; i <= stop; i++)
                {
                    TElXMLDOMElement hrefEl = ownerDocument.createElementNS("DAV:", appendPrefix("DAV:", "href"));
                    hrefEl.setTextContent(list.getString(i));
                    el.appendChild(hrefEl);
                }
                again = 0;
            }
        }
        finally
        {
            // freeAndNil works through the array slot, so list is re-read from it afterwards.
            Object[] tempObjects = new Object[] {
                list
            };
            SBUtils.freeAndNil(tempObjects);
            list = (TElStringList) tempObjects[0];
        }
        
        if (again == 0)
            TSBBoolean.assign(true).fpcDeepCopy(Success);
    }

    /**
     * Reports only the first group of the principal returned by OnReadOwner. When el is null the
     * group goes into Value; otherwise it is appended to el as a DAV:href. Success is false only
     * when no OnReadOwner handler is assigned.
     */
    public final void doGroupReadValue(DestructibleObject sender, String name, String nsuri, String localName, int index, TSBString Value, TElXMLDOMElement el, TSBBoolean Success) 
    {
        TElDumper Dumper = SBDumper.Dumper;
        if (Dumper != null && Dumper.getLevel().fpcOrdinal() != 0)
        {
            Dumper = SBDumper.Dumper;
            String[] message = new String[1];
            ArrayHelper.initialize(message, 0);
            message[0] = "";
            ArrayHelper.concat("URL: ", name, message);
            Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "DoGroupReadValue", message[0]);
            Dumper = SBDumper.Dumper;
            String[] nsMessage = new String[1];
            ArrayHelper.initialize(nsMessage, 0);
            nsMessage[0] = "";
            ArrayHelper.concat("NS: ", nsuri, nsMessage);
            Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "DoGroupReadValue", nsMessage[0]);
            Dumper = SBDumper.Dumper;
            String[] nameMessage = new String[1];
            ArrayHelper.initialize(nameMessage, 0);
            nameMessage[0] = "";
            ArrayHelper.concat("Name: ", localName, nameMessage);
            Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "DoGroupReadValue", nameMessage[0]);
        }
        
        if (getACLOptions().getOnReadOwner().method.method == null)
        {
            TSBBoolean.assign(false).fpcDeepCopy(Success);
        }
        else
        {
            TElWebDAVPrincipalParam param = new TElWebDAVPrincipalParam();
            getACLOptions().getOnReadOwner().invoke(this, name, param);
            // The handler must set a principal, because its groups are read without a null check.
            TElWebDAVPrincipal principal = param.getValue();
            
            // A principal with no groups leaves Value and el untouched, yet Success is still set
            // to true.
            if (principal.getGroups().getCount() > 0)
            {
                if (el == null)
                    TSBString.assign(principal.getGroups().getString(0)).fpcDeepCopy(Value);
                else
                {
                    TElXMLDOMElement temp = el.getOwnerDocument().createElementNS("DAV:", appendPrefix("DAV:", "href"));
                    temp.setTextContent(principal.getGroups().getString(0));
                    el.appendChild(temp);
                }
            }
            
            TSBBoolean.assign(true).fpcDeepCopy(Success);
        }
        
        // Value and Success are logged after they are set, so the log shows the outcome of this
        // call.
        Dumper = SBDumper.Dumper;
        if (Dumper != null && Dumper.getLevel().fpcOrdinal() != 0)
        {
            Dumper = SBDumper.Dumper;
            TSBString valueText = new TSBString();
            Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "DoGroupReadValue", StringConcatHelper.concatTo("Value: ", Value, valueText, valueText));
            Dumper = SBDumper.Dumper;
            String[] message = new String[1];
            ArrayHelper.initialize(message, 0);
            message[0] = "";
            ArrayHelper.concat("Success: ", SBUtils.sbBoolToStr(TSBBoolean.assign(Success)), message);
            Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "DoGroupReadValue", message[0]);
        }
    }

    /**
     * Lists the inherited ACL set of the resource named by name, as seen by FPrincipal, as
     * DAV:href children of el. With no handler assigned, Success is false and el is not touched.
     */
    public final void doInheritedAclSetReadValue(DestructibleObject sender, String name, String nsuri, String localName, int index, TSBString Value, TElXMLDOMElement el, TSBBoolean Success) 
    {
        TElDumper Dumper = SBDumper.Dumper;
        if (Dumper != null && Dumper.getLevel().fpcOrdinal() != 0)
        {
            Dumper = SBDumper.Dumper;
            String[] message = new String[1];
            ArrayHelper.initialize(message, 0);
            message[0] = "";
            ArrayHelper.concat("URL: ", name, message);
            Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "DoInheritedAclSetReadValue", message[0]);
            Dumper = SBDumper.Dumper;
            String[] nsMessage = new String[1];
            ArrayHelper.initialize(nsMessage, 0);
            nsMessage[0] = "";
            ArrayHelper.concat("NS: ", nsuri, nsMessage);
            Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "DoInheritedAclSetReadValue", nsMessage[0]);
            Dumper = SBDumper.Dumper;
            String[] nameMessage = new String[1];
            ArrayHelper.initialize(nameMessage, 0);
            nameMessage[0] = "";
            ArrayHelper.concat("Name: ", localName, nameMessage);
            Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "DoInheritedAclSetReadValue", nameMessage[0]);
        }
        
        if (getACLOptions().getOnGetInheritedACLSet().method.method != null)
        {
            TElStringList list = new TElStringList();
            // If the handler throws, the list is still freed and Success is not set to true.
            try 
            {
                getACLOptions().getOnGetInheritedACLSet().invoke(this, name, FPrincipal, list);
                
                Dumper = SBDumper.Dumper;
                if (Dumper != null && Dumper.getLevel().fpcOrdinal() != 0 && el.getOwnerDocument() != null)
                {
                    Dumper = SBDumper.Dumper;
                    String[] message = new String[1];
                    ArrayHelper.initialize(message, 0);
                    message[0] = "";
                    ArrayHelper.concat("Element OwnerDocument: ", el.getOwnerDocument().getInnerXML(), message);
                    Dumper.writeString(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "DoInheritedAclSetReadValue", message[0]);
                }
                
                // el must be non-null here even when logging is off. Its owner document must be
                // non-null when the handler returned entries.
                TElXMLDOMDocument ownerDocument = el.getOwnerDocument();
                
                for (int i = 0, stop = list.getCount() - 1; i <= stop; i++)
                {
                    TElXMLDOMElement temp = ownerDocument.createElementNS("DAV:", appendPrefix("DAV:", "href"));
                    temp.setTextContent(list.getString(i));
                    el.appendChild(temp);
                }
                
                // Set before the finally block runs, so an empty set still counts as success.
                TSBBoolean.assign(true).fpcDeepCopy(Success);
            }
            finally
            {
                Object[] tempObjects = new Object[] {
                    list
                };
                SBUtils.freeAndNil(tempObjects);
                list = (TElStringList) tempObjects[0];
            }
        }
        else
            TSBBoolean.assign(false).fpcDeepCopy(Success);
    }

    /**
     * Returns an empty array, never null, when no handler is assigned. KeyType is passed through
     * so the handler can set it.
     */
    public final byte[] doKeyNeeded(DestructibleObject sender, byte[] Identity, TSBInteger KeyType) 
    {
        byte[] result = SBUtils.emptyArray();
        if (FOnKeyNeeded.method.method != null)
            result = FOnKeyNeeded.invoke(this, Identity, KeyType);
        
        return result;
    }
    /**
     * Reads the last modified date of URL from the file system adapter, or through OnReadProperty
     * for kind 2.
     */
    public final void doLastModifiedReadValue(DestructibleObject sender, String URL, 
    String NS, String Name, int Kind, TSBString Value, TElXMLDOMElement Element, 
    TSBBoolean Success) {
        TSBInteger RetVal = new TSBInteger();
        
        // Log strings are built only when a dumper exists and its level ordinal is nonzero, so
        // debug output costs nothing otherwise.
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
            String[] RetVal7 = new String[1];
            ArrayHelper.initStrings(RetVal7, 0);
            RetVal7[0] = "";
            ArrayHelper.concat("URL: ", URL, RetVal7);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, 
                getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "DoLastModifiedReadValue", RetVal7[0]);
        }
        
        // kind 2 is left to the OnReadProperty handler, every other kind is read from the file system
        if (Kind != 2) {
            TElVFSEntryInformation EInfo = new TElVFSEntryInformation();
            try {
                // A nonzero result from the adapter means failure. Value is then left as it was.
                if (FFSAdapter.getEntryInformation(URL, EInfo) != 0) {
                    TSBBoolean.assign(false).fpcDeepCopy(Success);
                } else {
                    // The modification date goes out as an HTTP date string.
                    TSBString.assign(TElHTTPUtils.dateTimeToHTTPTime(EInfo.getDateModified())).fpcDeepCopy(Value);
                    
                    TSBBoolean.assign(true).fpcDeepCopy(Success);
                }
            } finally {
                Object[] os = {EInfo};
                SBUtils.freeAndNil(os);
            }
        } else {
            if (FOnReadProperty.method.method == null) {
                // error code: no property handler assigned
                TSBInteger.assign(103474).fpcDeepCopy(RetVal);
            } else {
                // RetVal is reset to 0 first, so a handler that never sets it is taken as success.
                TSBInteger.assign(0).fpcDeepCopy(RetVal);
                
                FOnReadProperty.invoke(this, URL, NS, Name, Value, RetVal);
            }
            // Success is true only when RetVal ends at 0. An unassigned handler leaves 103474,
            // which always gives false.
            TSBBoolean.assign(TSBInteger.equal(RetVal, 0)).fpcDeepCopy(Success);
        }
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
            TSBString RetVal8 = new TSBString();
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, 
                getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "DoLastModifiedReadValue", StringConcatHelper.concatTo("Value: ", Value, RetVal8, RetVal8));
            String[] RetVal9 = new String[1];
            ArrayHelper.initStrings(RetVal9, 0);
            RetVal9[0] = "";
            ArrayHelper.concat("Success: ", SBUtils.sbBoolToStr(TSBBoolean.assign(Success)), RetVal9);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, 
                getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "DoLastModifiedReadValue", RetVal9[0]);
        }
        
    }
    
    /**
     * Stores Value, an HTTP date string, as the modification date of URL, or hands it to
     * OnWriteProperty for kind 2.
     */
    public final void doLastModifiedWriteValue(DestructibleObject sender, 
    String URL, String NS, String Name, int Kind, String Value, 
    TSBBoolean Success) {
        TSBInteger RetVal = new TSBInteger();
        
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
            String[] RetVal10 = new String[1];
            ArrayHelper.initStrings(RetVal10, 0);
            RetVal10[0] = "";
            ArrayHelper.concat("URL: ", URL, RetVal10);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, 
                getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "DoLastModifiedWriteValue", RetVal10[0]);
            String[] RetVal11 = new String[1];
            ArrayHelper.initStrings(RetVal11, 0);
            RetVal11[0] = "";
            ArrayHelper.concat("Value: ", Value, RetVal11);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, 
                getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "DoLastModifiedWriteValue", RetVal11[0]);
        }
        
        // kind 2 is left to the OnWriteProperty handler, every other kind is written to the file system
        if (Kind != 2) {
            TElVFSEntryInformation EInfo = new TElVFSEntryInformation();
            // EInfo is freed in the finally even when parsing Value or the adapter call throws.
            // Such an exception is not caught here.
            try {
                EInfo.setDateModified(TElHTTPUtils.httpTimeToDateTime(Value));
                
                // Only a zero return from the adapter counts as success.
                TSBBoolean.assign(FFSAdapter.setEntryInformation(URL, EInfo, 2) == 0).fpcDeepCopy(Success);
            } finally {
                Object[] os = {EInfo};
                SBUtils.freeAndNil(os);
            }
        } else {
            if (FOnWriteProperty.method.method == null) {
                // error code: no property handler assigned
                TSBInteger.assign(103474).fpcDeepCopy(RetVal);
            } else {
                // RetVal starts at 0, so a handler that leaves it untouched counts as a successful
                // write.
                TSBInteger.assign(0).fpcDeepCopy(RetVal);
                
                FOnWriteProperty.invoke(this, URL, NS, Name, Value, RetVal);
            }
            // Only a zero RetVal from the handler counts as success. With no handler this is
            // always false.
            TSBBoolean.assign(TSBInteger.equal(RetVal, 0)).fpcDeepCopy(Success);
        }
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
            String[] RetVal12 = new String[1];
            ArrayHelper.initStrings(RetVal12, 0);
            RetVal12[0] = "";
            ArrayHelper.concat("Success: ", SBUtils.sbBoolToStr(TSBBoolean.assign(Success)), RetVal12);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, 
                getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "DoLastModifiedWriteValue", RetVal12[0]);
        }
        
    }
    
    /**
     * Builds lock discovery XML for URL from the global lock list by concatenating the XML of each
     * lock.
     */
    public final void doLockdiscoveryReadValue(DestructibleObject sender, String URL, 
    String NS, String Name, int Kind, TSBString Value, TElXMLDOMElement Element, 
    TSBBoolean Success) {
        // RetVal is used only on the handler branch. The lock list branch reports through Success
        // alone.
        TSBInteger RetVal = new TSBInteger();
        
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
            String[] RetVal13 = new String[1];
            ArrayHelper.initStrings(RetVal13, 0);
            RetVal13[0] = "";
            ArrayHelper.concat("URL: ", URL, RetVal13);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, 
                getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "DoLockdiscoveryReadValue", RetVal13[0]);
            String[] RetVal14 = new String[1];
            ArrayHelper.initStrings(RetVal14, 0);
            RetVal14[0] = "";
            ArrayHelper.concat("NS: ", NS, RetVal14);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, 
                getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "DoLockdiscoveryReadValue", RetVal14[0]);
        }
        
        // kind 2 is left to the OnReadProperty handler
        if (Kind != 2) {
            
            //generate list of locks
            TSBBoolean.assign(true).fpcDeepCopy(Success);
            // Success and an empty Value are set before the lock list check, so with no global
            // lock list the property reads as an empty lock discovery rather than a failure.
            TSBString.assign(SBStrUtils.EmptyString).fpcDeepCopy(Value);
            if (FGlobalLockList == null) {
                return;
            }
            try {
                // Every enter is paired with the done in the finally below, so the list is
                // released even when findAll or toXML throws.
                FGlobalLockList.enter(true);
                ArrayList Locks = null;
                try {
                    Locks = FGlobalLockList.findAll(URL);
                    // An empty result leaves Value empty. Scopes other than 0 and 1 add nothing.
                    for (int i = 0, stop = Locks.getCount() - 1; i <= stop; i++) {
                        switch (((TElWebDAVLock)(Locks.getItem(i))).getScope().fpcOrdinal()) {
                        case 0: // exclusive lock
                            // Each scope has its own publish flag, so exclusive and shared locks
                            // can be shown differently. The prefix is looked up for the requested
                            // namespace on every lock.
                            TSBString.plus(Value, ((TElWebDAVLock)(Locks.getItem(i))).toXML(FPublishExclusiveLocks, FNSMap.getPrefix(NS), FMSCompatible, false)).fpcDeepCopy(Value);
                            break;
                        case 1: // shared lock
                            TSBString.plus(Value, ((TElWebDAVLock)(Locks.getItem(i))).toXML(FPublishSharedLocks, FNSMap.getPrefix(NS), FMSCompatible, false)).fpcDeepCopy(Value);
                            break;
                        }
                    }
                } finally {
                    FGlobalLockList.done();
                    Object[] os = {Locks};
                    SBUtils.freeAndNil(os);
                }
            } catch (Exception __ex) {
                if (SBBaseClasses.defaultExceptionHandler(__ex, getInternalObjectID())) {
                    throw __ex;
                }
                TSBBoolean.assign(false).fpcDeepCopy(Success);
            }
        } else {
            if (FOnReadProperty.method.method == null) {
                // error code: no property handler assigned
                TSBInteger.assign(103474).fpcDeepCopy(RetVal);
            } else {
                TSBInteger.assign(0).fpcDeepCopy(RetVal);
                
                FOnReadProperty.invoke(this, URL, NS, Name, Value, RetVal);
            }
            TSBBoolean.assign(TSBInteger.equal(RetVal, 0)).fpcDeepCopy(Success);
        }
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
            TSBString RetVal15 = new TSBString();
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, 
                getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "DoLockdiscoveryReadValue", StringConcatHelper.concatTo("Value: ", Value, RetVal15, RetVal15));
        }
        
    }
    
    public final void doMaxAttendeesPerInstanceReadValue(DestructibleObject sender, 
    String URL, String NS, String Name, int Kind, TSBString Value, 
    TElXMLDOMElement Element, TSBBoolean Success) {
        // A limit of zero or less means no limit and is reported as Integer.MAX_VALUE, so 0 gives
        // "2147483647". Success is always true.
        TSBString.assign(SBStrUtils.intToStr((getCalDAVOptions().getMaxAttendeesPerInstance() <= 0) ? Integer.MAX_VALUE : getCalDAVOptions().getMaxAttendeesPerInstance())).fpcDeepCopy(Value);
        TSBBoolean.assign(true).fpcDeepCopy(Success);
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
            TSBString RetVal16 = new TSBString();
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, 
                getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "DoMaxAttendeesPerInstanceReadValue", StringConcatHelper.concatTo("Value: ", Value, RetVal16, RetVal16));
        }
        
    }
    
    public final void doMaxCalResourceSizeReadValue(DestructibleObject sender, 
    String URL, String NS, String Name, int Kind, TSBString Value, 
    TElXMLDOMElement Element, TSBBoolean Success) {
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
            String[] RetVal17 = new String[1];
            ArrayHelper.initStrings(RetVal17, 0);
            RetVal17[0] = "";
            ArrayHelper.concat("CalDAVOptions.MaxResourceSize: ", SBStrUtils.intToStr(getCalDAVOptions().getMaxResourceSize()), RetVal17);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, 
                getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "DoMaxCalResourceSizeReadValue", RetVal17[0]);
        }
        
        // A size of zero or less is reported as Integer.MAX_VALUE; -1 and 0 both give
        // "2147483647".
        TSBString.assign(SBStrUtils.intToStr((getCalDAVOptions().getMaxResourceSize() <= 0) ? Integer.MAX_VALUE : getCalDAVOptions().getMaxResourceSize())).fpcDeepCopy(Value);
        TSBBoolean.assign(true).fpcDeepCopy(Success);
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
            TSBString RetVal18 = new TSBString();
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, 
                getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "DoMaxCalResourceSizeReadValue", StringConcatHelper.concatTo("Value: ", Value, RetVal18, RetVal18));
        }
        
    }
    
    public final void doMaxCardResourceSizeReadValue(DestructibleObject sender, 
    String URL, String NS, String Name, int Kind, TSBString Value, 
    TElXMLDOMElement Element, TSBBoolean Success) {
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
            String[] RetVal19 = new String[1];
            ArrayHelper.initStrings(RetVal19, 0);
            RetVal19[0] = "";
            ArrayHelper.concat("CardDAVOptions MaxResourceSize: ", SBStrUtils.intToStr(getCardDAVOptions().getMaxResourceSize()), RetVal19);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, 
                getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "DoMaxCardResourceSizeReadValue", RetVal19[0]);
        }
        
        // Same rule as the CalDAV size: a size of zero or less is reported as "2147483647".
        TSBString.assign(SBStrUtils.intToStr((getCardDAVOptions().getMaxResourceSize() <= 0) ? Integer.MAX_VALUE : getCardDAVOptions().getMaxResourceSize())).fpcDeepCopy(Value);
        TSBBoolean.assign(true).fpcDeepCopy(Success);
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
            TSBString RetVal20 = new TSBString();
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, 
                getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "DoMaxCardResourceSizeReadValue", StringConcatHelper.concatTo("Value: ", Value, RetVal20, RetVal20));
        }
        
    }
    
    public final void doMaxDataTimeReadValue(DestructibleObject sender, 
    String URL, String NS, String Name, int Kind, TSBString Value, 
    TElXMLDOMElement Element, TSBBoolean Success) {
        // The CalDAV maximum date is sent as an XML date string. Success is always true.
        TSBString.assign(SBXMLUtils.dateTimeToXMLString(getCalDAVOptions().getMaxDateTime())).fpcDeepCopy(Value);
        TSBBoolean.assign(true).fpcDeepCopy(Success);
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
            TSBString RetVal21 = new TSBString();
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, 
                getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "DoMaxDataTimeReadValue", StringConcatHelper.concatTo("Value: ", Value, RetVal21, RetVal21));
        }
        
    }
    
    public final void doMaxInstancesReadValue(DestructibleObject sender, 
    String URL, String NS, String Name, int Kind, TSBString Value, 
    TElXMLDOMElement Element, TSBBoolean Success) {
        // A recurrence limit of zero or less is reported as Integer.MAX_VALUE.
        TSBString.assign(SBStrUtils.intToStr((getCalDAVOptions().getMaxRecurrenceInstances() <= 0) ? Integer.MAX_VALUE : getCalDAVOptions().getMaxRecurrenceInstances())).fpcDeepCopy(Value);
        TSBBoolean.assign(true).fpcDeepCopy(Success);
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
            TSBString RetVal22 = new TSBString();
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, 
                getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "DoMaxInstancesReadValue", StringConcatHelper.concatTo("Value: ", Value, RetVal22, RetVal22));
        }
        
    }
    
    public final void doMinDataTimeReadValue(DestructibleObject sender, 
    String URL, String NS, String Name, int Kind, TSBString Value, 
    TElXMLDOMElement Element, TSBBoolean Success) {
        // The CalDAV minimum date is sent as an XML date string. Success is always true.
        TSBString.assign(SBXMLUtils.dateTimeToXMLString(getCalDAVOptions().getMinDateTime())).fpcDeepCopy(Value);
        TSBBoolean.assign(true).fpcDeepCopy(Success);
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
            TSBString RetVal23 = new TSBString();
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, 
                getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "DoMinDataTimeReadValue", StringConcatHelper.concatTo("Value: ", Value, RetVal23, RetVal23));
        }
        
    }
    
    
    /**
     * Does nothing when no OnOpenConnection handler is assigned.
     */
    public final void doOpenConnection(DestructibleObject sender) {
        if (FOnOpenConnection.method.method != null) {
            FOnOpenConnection.invoke(this);
        }
    }

    /**
     * Reports the owner of URL through the ACL options' OnReadOwner handler. With no handler,
     * Success is false and Value and Element are left untouched.
     */
    public final void doOwnerReadValue(DestructibleObject sender, String URL, String NS, String Name, int rpt, TSBString Value, TElXMLDOMElement Element,
            TSBBoolean Success) {
        // All tracing in this class runs only when a dumper exists and its level ordinal is
        // non-zero, so the string building is skipped when tracing is off.
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
            String[] msg = new String[1];
            ArrayHelper.initStrings(msg, 0);
            msg[0] = "";
            ArrayHelper.concatInto("URL: ", URL, msg);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "DoOwnerReadValue", msg[0]);
            String[] msg1 = new String[1];
            ArrayHelper.initStrings(msg1, 0);
            msg1[0] = "";
            ArrayHelper.concatInto("NS: ", NS, msg1);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "DoOwnerReadValue", msg1[0]);
            String[] msg2 = new String[1];
            ArrayHelper.initStrings(msg2, 0);
            msg2[0] = "";
            ArrayHelper.concatInto("Name: ", Name, msg2);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "DoOwnerReadValue", msg2[0]);
        }

        if (getACLOptions().getOnReadOwner().method.method == null) {
            TSBBoolean.assign(false).fpcDeepCopy(Success);
        } else {
            TElWebDAVPrincipalParam prParam = new TElWebDAVPrincipalParam();
            getACLOptions().getOnReadOwner().invoke(this, URL, prParam);
            TElWebDAVPrincipal pr = prParam.getValue();

            // A null Element means the caller wants plain text, so the URL goes into Value.
            // Otherwise it is wrapped in a DAV:href child and Value is not changed.
            if (Element == null) {
                TSBString.assign(pr.getURL()).fpcDeepCopy(Value);
            } else {
                TElXMLDOMElement E;
                E = Element.getOwnerDocument().createElementNS("DAV:", appendPrefix("DAV:", "href"));
                E.setTextContent(pr.getURL());
                Element.appendChild(E);
            }

            TSBBoolean.assign(true).fpcDeepCopy(Success);
        }

        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
            TSBString tmp = new TSBString();
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "DoOwnerReadValue", StringConcatHelper.concatTo("Value: ", Value, tmp, tmp));
            String[] msg = new String[1];
            ArrayHelper.initStrings(msg, 0);
            msg[0] = "";
            ArrayHelper.concatInto("Success: ", SBUtils.sbBoolToStr(TSBBoolean.assign(Success)), msg);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "DoOwnerReadValue", msg[0]);
        }
    }

    /**
     * Writes the address of the principal found at URL as one DAV:href child. Element is
     * dereferenced without a null check, so this handler is for XML-valued reads only.
     */
    public final void doPrincipalAddressReadValue(DestructibleObject sender, String URL, String NS, String Name, int rpt, TSBString Value, TElXMLDOMElement Element,
            TSBBoolean Success) {
        TElWebDAVPrincipal pr;

        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
            String[] msg = new String[1];
            ArrayHelper.initStrings(msg, 0);
            msg[0] = "";
            ArrayHelper.concatInto("URL: ", URL, msg);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "DoPrincipalAddressReadValue", msg[0]);
        }

        pr = getACLOptions().getPrincipalBackend().findPrincipalByURL(URL);
        if (pr != null) {
            if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
                if (Element.getOwnerDocument() != null) {
                    String[] msg = new String[1];
                    ArrayHelper.initStrings(msg, 0);
                    msg[0] = "";
                    ArrayHelper.concatInto("Element OwnerDocument: ", Element.getOwnerDocument().getInnerXML(), msg);
                    SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "DoPrincipalAddressReadValue", msg[0]);
                }
            }

            TElXMLDOMElement NH;

            NH = Element.getOwnerDocument().createElementNS("DAV:", appendPrefix("DAV:", "href"));
            NH.setTextContent(pr.getAddress());
            Element.appendChild(NH);

            TSBBoolean.assign(true).fpcDeepCopy(Success);
        } else {
            // An unknown principal URL fails the read and appends nothing to Element.
            TSBBoolean.assign(false).fpcDeepCopy(Success);
        }
    }

    /**
     * Appends one DAV:href per path from the principal backend. An empty set still succeeds, with
     * no children.
     */
    public final void doPrincipalCollectionSetReadValue(DestructibleObject sender, String URL, String NS, String Name, int rpt, TSBString Value,
            TElXMLDOMElement Element, TSBBoolean Success) {
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
            String[] msg = new String[1];
            ArrayHelper.initStrings(msg, 0);
            msg[0] = "";
            ArrayHelper.concatInto("URL: ", URL, msg);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "DoPrincipalCollectionSetReadValue", msg[0]);
            String[] msg1 = new String[1];
            ArrayHelper.initStrings(msg1, 0);
            msg1[0] = "";
            ArrayHelper.concatInto("NS: ", NS, msg1);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "DoPrincipalCollectionSetReadValue", msg1[0]);
            String[] msg2 = new String[1];
            ArrayHelper.initStrings(msg2, 0);
            msg2[0] = "";
            ArrayHelper.concatInto("Name: ", Name, msg2);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "DoPrincipalCollectionSetReadValue", msg2[0]);
        }

        TElStringList paths;

        paths = new TElStringList();
        try {
            getACLOptions().getPrincipalBackend().getPrincipalCollectionSet(URL, paths);

            if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
                if (Element.getOwnerDocument() != null) {
                    String[] msg = new String[1];
                    ArrayHelper.initStrings(msg, 0);
                    msg[0] = "";
                    ArrayHelper.concatInto("Element OwnerDocument: ", Element.getOwnerDocument().getInnerXML(), msg);
                    SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "DoPrincipalCollectionSetReadValue", msg[0]);
                }
            }

            TElXMLDOMDocument Doc;
            TElXMLDOMElement NH;
            {
                Doc = Element.getOwnerDocument();
                int stop = paths.getCount();
                for (int i = 0; i < stop; i++) {
                    NH = Doc.createElementNS("DAV:", appendPrefix("DAV:", "href"));
                    NH.setTextContent(paths.getString(i));
                    Element.appendChild(NH);
                }
            }
        } finally {
            Object[] holder = {paths};
            SBUtils.freeAndNil(holder);
        }

        TSBBoolean.assign(true).fpcDeepCopy(Success);
    }

    /**
     * Reports the current user's principal URL. The URL argument is ignored. A missing principal,
     * or one that is a group, fails the read.
     */
    public final void doPrincipalURLReadValue(DestructibleObject sender, String URL, String NS, String Name, int rpt, TSBString Value, TElXMLDOMElement Element,
            TSBBoolean Success) {
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
            String[] msg = new String[1];
            ArrayHelper.initStrings(msg, 0);
            msg[0] = "";
            ArrayHelper.concatInto("FUsername: ", FUsername, msg);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "DoPrincipalURLReadValue", msg[0]);
        }

        TElWebDAVPrincipal pr;
        pr = getACLOptions().getPrincipalBackend().findPrincipalByName(FUsername);

        if ((pr != null) && !pr.getIsGroup()) {
            if (Element == null) {
                TSBString.assign(pr.getURL()).fpcDeepCopy(Value);
            } else {
                TElXMLDOMElement NH;
                NH = Element.getOwnerDocument().createElementNS("DAV:", appendPrefix("DAV:", "href"));
                NH.setTextContent(pr.getURL());
                Element.appendChild(NH);
            }
            TSBBoolean.assign(true).fpcDeepCopy(Success);

            if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
                TSBString tmp = new TSBString();
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "DoPrincipalURLReadValue", StringConcatHelper.concatTo("Value: ", Value, tmp, tmp));
            }
        } else {
            TSBBoolean.assign(false).fpcDeepCopy(Success);
        }
    }

    /**
     * Reads quota-available through OnQueryQuota. With no handler, the largest long is reported,
     * so the space looks unlimited. Success is not assigned here.
     */
    public final void doQuotaAvailableReadValue(DestructibleObject sender, String URL, String NS, String Name, int rpt, TSBString Value,
            TElXMLDOMElement Element, TSBBoolean Success) {
        TSBLong QuotaAvailable = new TSBLong();
        TSBLong QuotaUsed = new TSBLong();
        long available;

        if (FOnQueryQuota.method.method == null) {
            available = Long.MAX_VALUE;
        } else {
            // The handler fills both counters, but only the available one is used. Reading
            // quota-used as well invokes the handler a second time.
            FOnQueryQuota.invoke(this, QuotaAvailable, QuotaUsed);
            available = TSBLong.assign(QuotaAvailable);
        }

        TSBString.assign(SBStrUtils.intToStr(available)).fpcDeepCopy(Value);

        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
            TSBString tmp = new TSBString();
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "DoQuotaAvailableReadValue", StringConcatHelper.concatTo("Value: ", Value, tmp, tmp));
        }
    }

    /**
     * Counterpart of doQuotaAvailableReadValue. With no handler, usage is reported as "0".
     */
    public final void doQuotaUsedReadValue(DestructibleObject sender, String URL, String NS, String Name, int rpt, TSBString Value, TElXMLDOMElement Element,
            TSBBoolean Success) {
        TSBLong QuotaAvailable = new TSBLong();
        TSBLong QuotaUsed = new TSBLong();
        String used;

        if (FOnQueryQuota.method.method == null) {
            used = SBStrUtils.intToStr(0);
        } else {
            FOnQueryQuota.invoke(this, QuotaAvailable, QuotaUsed);
            used = SBStrUtils.intToStr(TSBLong.assign(QuotaUsed));
        }

        TSBString.assign(used).fpcDeepCopy(Value);

        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
            TSBString tmp = new TSBString();
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "DoQuotaUsedReadValue", StringConcatHelper.concatTo("Value: ", Value, tmp, tmp));
        }
    }

    /**
     * Dispatches a property read. rpt 2 goes to the OnReadProperty handler. Other values go to
     * file tags or to built-in principal properties, depending on resourceType.
     */
    public final void doReadProperty(DestructibleObject sender, String URL, String NS, String Name, int rpt, TSBString Value, TElXMLDOMElement Element, TSBBoolean Success) {
        TSBInteger ErrCode = new TSBInteger();
        TSBBoolean C = new TSBBoolean();

        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
            String[] msg = new String[1];
            ArrayHelper.initStrings(msg, 0);
            msg[0] = "";
            ArrayHelper.concatInto("URL: ", URL, msg);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "DoReadProperty", msg[0]);
            String[] msg1 = new String[1];
            ArrayHelper.initStrings(msg1, 0);
            msg1[0] = "";
            ArrayHelper.concatInto("NS: ", NS, msg1);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "DoReadProperty", msg1[0]);
            String[] msg2 = new String[1];
            ArrayHelper.initStrings(msg2, 0);
            msg2[0] = "";
            ArrayHelper.concatInto("Name: ", Name, msg2);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "DoReadProperty", msg2[0]);
        }

        if (rpt == 2) {
            if (FOnReadProperty.method.method == null) {
                // With no OnReadProperty handler, the error code is set to 103474 so the read
                // fails instead of returning an empty value.
                TSBInteger.assign(103474).fpcDeepCopy(ErrCode);
            } else {
                // ErrCode is cleared before the call, so a handler that does not touch it counts
                // as success.
                TSBInteger.assign(0).fpcDeepCopy(ErrCode);
                FOnReadProperty.invoke(this, URL, NS, Name, Value, ErrCode);
            }

            TSBBoolean.assign(TSBInteger.equal(ErrCode, 0)).fpcDeepCopy(Success);
        } else {
            // C selects the source of the value. False means the property is stored as a file tag.
            // True means it is served from the principal backend below.
            resourceType(URL, C);
            if (!TSBBoolean.assign(C)) {
                String[] propHolder = new String[1];
                ArrayHelper.initStrings(propHolder, 0);
                propHolder[0] = "";
                // The tag key joins namespace and name. For example, NS "DAV:" and Name
                // "displayname" give "<ns>DAV:</ns><name>displayname</name>".
                String[] parts = new String[5];
                ArrayHelper.initStrings(parts, 0);
                parts[0] = "<ns>";
                parts[1] = NS;
                parts[2] = "</ns><name>";
                parts[3] = Name;
                parts[4] = "</name>";
                ArrayHelper.concatAll(propHolder, parts);
                String Prop = propHolder[0];

                FFSAdapter.readFileTag(URL, Prop, Value).fpcDeepCopy(ErrCode);

                TSBBoolean.assign(TSBInteger.equal(ErrCode, 0)).fpcDeepCopy(Success);

                // 103474 from the adapter is raised as an exception instead of being reported as a
                // failed read. Success has already been set to false by then. Prop is then not
                // released.
                if (TSBInteger.equal(ErrCode, 103474)) {
                    throw new EElWebDAVServerError("FileSystemAdapter events are not set");
                }
                String[] released = new String[1];
                ArrayHelper.initStrings(released, 0);
                released[0] = Prop;
                SBUtils.releaseString(released);
            } else {
                {
                    // Success starts true, and each branch that cannot answer clears it. A new
                    // property branch must do the same on its own failure paths.
                    TSBBoolean.assign(true).fpcDeepCopy(Success);
                    if ((SBStrUtils.stringEquals(NS, "DAV:")) && (SBStrUtils.stringEquals(Name, "displayname"))) {
                        TElWebDAVPrincipal pr;
                        pr = getACLOptions().getPrincipalBackend().findPrincipalByURL(URL);
                        if (pr != null) {
                            TSBString.assign(pr.getDisplayName()).fpcDeepCopy(Value);
                        } else {
                            TSBBoolean.assign(false).fpcDeepCopy(Success);
                        }
                    } else if (SBStrUtils.stringEquals(NS, "DAV:") && SBStrUtils.stringEquals(Name, "getcontentlanguage")) {
                        // Content language is reported as an empty value with Success still true,
                        // not as a missing property.
                        TSBString.assign(SBStrUtils.EmptyString).fpcDeepCopy(Value);
                    } else if (SBStrUtils.stringEquals(NS, "DAV:") && SBStrUtils.stringEquals(Name, "getcontenttype")) {
                        // Principal resources report a fixed content type and a length of "0",
                        // whatever the principal holds.
                        TSBString.assign("application/xml").fpcDeepCopy(Value);
                    } else if (SBStrUtils.stringEquals(NS, "DAV:") && SBStrUtils.stringEquals(Name, "getcontentlength")) {
                        TSBString.assign("0").fpcDeepCopy(Value);
                    } else if ((SBStrUtils.stringEquals(NS, "DAV:")) && (SBStrUtils.stringEquals(Name, "getetag"))) {
                        TElWebDAVPrincipal pr;
                        pr = getACLOptions().getPrincipalBackend().findPrincipalByURL(URL);
                        if (pr != null) {
                            String etag;
                            etag = pr.getETag();
                            TSBString.assign(etag).fpcDeepCopy(Value);
                        } else {
                            TSBBoolean.assign(false).fpcDeepCopy(Success);
                        }
                    } else {
                        // Any other property on a principal resource, including non-DAV
                        // namespaces, is reported as not found.
                        TSBBoolean.assign(false).fpcDeepCopy(Success);
                    }
                }
            }
        }

        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
            TSBString tmp = new TSBString();
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "DoReadProperty", StringConcatHelper.concatTo("Value: ", Value, tmp, tmp));
            String[] msg = new String[1];
            ArrayHelper.initStrings(msg, 0);
            msg[0] = "";
            ArrayHelper.concatInto("Success: ", SBUtils.sbBoolToStr(TSBBoolean.assign(Success)), msg);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "DoReadProperty", msg[0]);
        }
    }

    public final void doReceive(DestructibleObject Sender, byte[] Buffer, int Size, TSBInteger Written) {
        // Written is reset to 0 first, so with no OnReceive handler the call reports that no bytes
        // were taken.
        TSBInteger.assign(0).fpcDeepCopy(Written);
        if (FOnReceive.method.method != null) {
            FOnReceive.invoke(this, Buffer, Size, Written);
        }
        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "DoReceive", "Buffer:");
            // The trace dump covers Size bytes of Buffer, not its full length.
            SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "DoReceive", Buffer, 0, Size);
            // the concatenation result is written into Msg[0]
            String[] Msg = new String[1];
            ArrayHelper.initStrings(Msg, 0);
            Msg[0] = "";
            ArrayHelper.concat("Written: ", SBStrUtils.intToStr(Written.value), Msg);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "DoReceive", Msg[0]);
        }

    }

    public final void doRemoveProperty(DestructibleObject Sender, String URL, String NS, String Name, int Method, TSBBoolean Success) {
        TSBInteger Status = new TSBInteger();
        TSBBoolean IsResource = new TSBBoolean();

            if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
                String[] Msg = new String[1];
                ArrayHelper.initStrings(Msg, 0);
                Msg[0] = "";
                ArrayHelper.concat("URL: ", URL, Msg);
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "DoRemoveProperty", Msg[0]);
                Msg = new String[1];
                ArrayHelper.initStrings(Msg, 0);
                Msg[0] = "";
                ArrayHelper.concat("NS: ", NS, Msg);
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "DoRemoveProperty", Msg[0]);
                Msg = new String[1];
                ArrayHelper.initStrings(Msg, 0);
                Msg[0] = "";
                ArrayHelper.concat("Name: ", Name, Msg);
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "DoRemoveProperty", Msg[0]);
            }
            // Method 2 goes to the OnRemoveProperty event. Every other value goes to the file
            // system adapter.
            switch (Method) {
                case 2:
                    if (FOnRemoveProperty.method.method != null) {
                        TSBInteger.assign(0).fpcDeepCopy(Status);
                        FOnRemoveProperty.invoke(this, URL, NS, Name, Status);
                    } else {
                        TSBInteger.assign(103474).fpcDeepCopy(Status);
                    }
                    // Success is true only if the handler leaves Status at 0. With no handler,
                    // Status is 103474, so the removal just fails and nothing is thrown.
                    TSBBoolean.assign(TSBInteger.equal(Status, 0)).fpcDeepCopy(Success);
                    break;
                default:
                    resourceType(URL, IsResource);
                    // A resource fails at once, and the return skips the closing "Success:" log
                    // entry.
                    if (TSBBoolean.assign(IsResource)) {
                        TSBBoolean.assign(false).fpcDeepCopy(Success);
                        return;
                    }
                    else {
                        String[] TmpStr = new String[1];
                        ArrayHelper.initStrings(TmpStr,  0);
                        TmpStr[0] = "";
                        // The tag key wraps namespace and name, e.g. NS "DAV:" and Name "foo" give
                        // "<ns>DAV:</ns><name>foo</name>".
                        ArrayHelper.concatAll(TmpStr, new String []{"<ns>", NS, "</ns><name>", Name, "</name>"});
                        String Prop = TmpStr[0];
                        FFSAdapter.deleteFileTag(URL, Prop).fpcDeepCopy(Status);

                        TSBBoolean.assign(Status.value == 0).fpcDeepCopy(Success);
                        // The same status the event path uses for a missing handler, but here it
                        // raises an error instead of only reporting failure. Success is already
                        // false when the exception leaves, and the release of TmpStr below is
                        // skipped.
                        if (Status.value == 103474) {
                            throw new EElWebDAVServerError("FileSystemAdapter events are not set");
                        }
                        SBUtils.releaseString(TmpStr);

                    }
            }
            if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
                String[] Msg = new String[1];
                ArrayHelper.initStrings(Msg, 0);
                Msg[0] = "";
                ArrayHelper.concat("Success: ", SBUtils.sbBoolToStr(TSBBoolean.assign(Success)), Msg);
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "DoRemoveProperty", Msg[0]);
            }

    }

    /**
     * Allow is passed through unchanged when no handler is set. Its value is logged after the
     * handler so the decision shows in the dump.
     */
    public final void doRenegotiationStart(DestructibleObject Sender, boolean Safe, TSBBoolean Allow) {
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
            String[] Msg = new String[1];
            ArrayHelper.initStrings(Msg, 0);
            Msg[0] = "";
            ArrayHelper.concat("Safe: ", SBUtils.sbBoolToStr(Safe), Msg);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "DoRenegotiationStart", Msg[0]);
        }

        if (FOnRenegotiationStart.method.method != null) {
            FOnRenegotiationStart.invoke(this, Safe, Allow);
        }

        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
            String[] Msg = new String[1];
            ArrayHelper.initStrings(Msg, 0);
            Msg[0] = "";
            ArrayHelper.concat("Allow: ", SBUtils.sbBoolToStr(TSBBoolean.assign(Allow)), Msg);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "DoRenegotiationStart", Msg[0]);
        }
    }

    public final void doRequestBodyReceived(DestructibleObject Sender, TElHTTPServerRequestParams Request) throws Exception {
        // Stored before intBodyReceived runs, so the field refers to this request while the body
        // is processed.
        FCurrentRequest = Request;
        intBodyReceived();
    }

    public final void doRequestHeadersReceived(DestructibleObject Sender, TElHTTPServerRequestParams Request, TSBBoolean Process) {
        intProcessHeaders(Request, true, Process);
    }

    public final void doResourceTypeReadValue(DestructibleObject Sender, String URL, String NS, String Name, int Method, TSBString Value, TElXMLDOMElement XMLElement, TSBBoolean Success) {
        TSBBoolean IsPrincipal = new TSBBoolean();
        TSBBoolean IsCollection = new TSBBoolean();
        TSBBoolean IsCalendar = new TSBBoolean();
        TElXMLDOMDocument XMLDoc;
        TSBInteger Status = new TSBInteger();
        TSBFileType TmpResourceTypeVal = TSBFileType.sftUnknown;

            if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
                String[] Msg = new String[1];
                ArrayHelper.initStrings(Msg, 0);
                Msg[0] = "";
                ArrayHelper.concat("URL: ", URL, Msg);
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "DoResourceTypeReadValue", Msg[0]);
                if (XMLElement.getOwnerDocument() != null) {
                    Msg = new String[1];
                    ArrayHelper.initStrings(Msg, 0);
                    Msg[0] = "";
                    ArrayHelper.concat("Element OwnerDocument: ", XMLElement.getOwnerDocument().getInnerXML(), Msg);
                    SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "DoResourceTypeReadValue", Msg[0]);
                }
            }
            // All outputs start false, so every early return below reports failure.
            TSBBoolean.assign(false).fpcDeepCopy(Success);
            TSBBoolean.assign(false).fpcDeepCopy(IsPrincipal);
            TSBBoolean.assign(false).fpcDeepCopy(IsCollection);
            TSBBoolean.assign(false).fpcDeepCopy(IsCalendar);

            switch (Method) {
                case 2:
                    if (FOnReadProperty.method.method != null) {
                        TSBInteger.assign(0).fpcDeepCopy(Status);
                        FOnReadProperty.invoke(this, URL, NS, Name, Value, Status);
                    } else {
                        TSBInteger.assign(103474).fpcDeepCopy(Status);
                    }
                    // Any nonzero status, including the missing-handler value, returns with
                    // Success false and nothing appended.
                    if (Status.value != 0) {
                        return;
                    }

                    // Value is read only after the handler has filled it. On this path
                    // IsPrincipal, IsCollection and IsCalendar stay false.
                    TmpResourceTypeVal = SBWebDAVServer.webDAVStringToFileType(TSBString.assign(Value));

                    break;
                default:
                    TmpResourceTypeVal = resourceType(URL, IsPrincipal, IsCollection, IsCalendar);
            }
            // XMLElement must belong to a document. The logging above checks the owner document
            // for null, but here it is used without a check.
            XMLDoc = XMLElement.getOwnerDocument();
            // For file type ordinal 2, a DAV collection element is always added. Then IsCollection
            // adds a CardDAV addressbook element; otherwise IsCalendar adds a CalDAV calendar
            // element. At most one of the two is added.
            switch (TmpResourceTypeVal.fpcOrdinal()) {
                case 2:
                    XMLElement.appendChild(XMLDoc.createElementNS("DAV:", appendPrefix("DAV:", "collection")));
                    if (!TSBBoolean.assign(IsCollection)) {
                        if (TSBBoolean.assign(IsCalendar)) {
                            XMLElement.appendChild(XMLDoc.createElementNS("urn:ietf:params:xml:ns:caldav", appendPrefix("urn:ietf:params:xml:ns:caldav", "calendar")));
                        }
                    }
                    else {
                        XMLElement.appendChild(XMLDoc.createElementNS("urn:ietf:params:xml:ns:carddav", appendPrefix("urn:ietf:params:xml:ns:carddav", "addressbook")));
                    }
                    break;
                default:
                    // A principal element is only added on the adapter path, since only
                    // resourceType sets IsPrincipal.
                    if (TSBBoolean.assign(IsPrincipal)) {
                        XMLElement.appendChild(XMLDoc.createElementNS("DAV:", appendPrefix("DAV:", "principal")));
                    }
                }
                // Reached on both paths, even when no child element was appended.
                TSBBoolean.assign(true).fpcDeepCopy(Success);

    }

    /**
     * Details are logged before the handler runs, so they are recorded even if the handler throws.
     */
    public void doSSLError(DestructibleObject Sender, int ErrorCode, boolean Fatal, boolean Remote) {
            if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
                String[] Msg = new String[1];
                ArrayHelper.initStrings(Msg, 0);
                Msg[0] = "";
                ArrayHelper.concat("ErrorCode: ", SBStrUtils.intToStr(ErrorCode), Msg);
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "DoSSLError", Msg[0]);
                Msg = new String[1];
                ArrayHelper.initStrings(Msg, 0);
                Msg[0] = "";
                ArrayHelper.concat("Fatal: ", SBUtils.sbBoolToStr(Fatal), Msg);
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "DoSSLError", Msg[0]);
                Msg = new String[1];
                ArrayHelper.initStrings(Msg, 0);
                Msg[0] = "";
                ArrayHelper.concat("Remote: ", SBUtils.sbBoolToStr(Remote), Msg);
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "DoSSLError", Msg[0]);
            }
            if (FOnSSLError.method.method != null) {
                FOnSSLError.invoke(this, ErrorCode, Fatal, Remote);
            }
    }

    public final void doSend(DestructibleObject Sender, byte[] Buffer) {
            if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "DoSend", "Buffer:");
                // A null buffer is dumped as zero bytes, and the handler still gets the null.
                SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "DoSend", Buffer, 0, (Buffer!=null) ? Buffer.length : 0);
            }

            if (FOnSend.method.method != null) {
                FOnSend.invoke(this, Buffer);
            }

    }

    /**
     * Reports success without touching any storage.
     */
    public final void doSuccessStubRemove(DestructibleObject Sender, String URL, String NS, String Name, int Method, TSBBoolean Success) {
        TSBBoolean.assign(true).fpcDeepCopy(Success);

    }

    /**
     * Reports success and discards Value.
     */
    public final void doSuccessStubWriteValue(DestructibleObject Sender, String URL, String NS, String Name, int Method, String Value, TSBBoolean Success) {
        TSBBoolean.assign(true).fpcDeepCopy(Success);

    }

    /**
     * Always appends two address-data-type entries for text/vcard, version 3.0 then 4.0, and
     * reports success. URL, NS, Name, Method and Value are not read.
     */
    public final void doSupportedAddressDataReadValue(DestructibleObject Sender, String URL, String NS, String Name, int Method, TSBString Value, TElXMLDOMElement XMLElement, TSBBoolean Success) {
        TElXMLDOMDocument XMLDoc;
        TElXMLDOMElement TmpElem;

            if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
                if (XMLElement.getOwnerDocument() != null) {
                    String[] Msg = new String[1];
                    ArrayHelper.initStrings(Msg, 0);
                    Msg[0] = "";
                    ArrayHelper.concat("Element OwnerDocument: ", XMLElement.getOwnerDocument().getInnerXML(), Msg);
                    SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "DoSupportedAddressDataReadValue", Msg[0]);
                }
            }

            // As with the resource type, the element must have an owner document; it is not
            // checked outside logging.
            XMLDoc = XMLElement.getOwnerDocument();
            TmpElem = XMLDoc.createElementNS("urn:ietf:params:xml:ns:carddav", appendPrefix("DAV:", "address-data-type"));
            TmpElem.setAttributeNS("urn:ietf:params:xml:ns:carddav", "content-type", "text/vcard");
            TmpElem.setAttributeNS("urn:ietf:params:xml:ns:carddav", "version", "3.0");
            XMLElement.appendChild(TmpElem);

            TmpElem = XMLDoc.createElementNS("urn:ietf:params:xml:ns:carddav", appendPrefix("DAV:", "address-data-type"));
            TmpElem.setAttributeNS("urn:ietf:params:xml:ns:carddav", "content-type", "text/vcard");
            TmpElem.setAttributeNS("urn:ietf:params:xml:ns:carddav", "version", "4.0");
            XMLElement.appendChild(TmpElem);
            TSBBoolean.assign(true).fpcDeepCopy(Success);

    }

    /**
     * Appends one CalDAV comp element per component, in the fixed order VEVENT, VTODO, VJOURNAL,
     * VFREEBUSY, VTIMEZONE, and always reports success.
     */
    public final void doSupportedCalendarComponentSetReadValue(DestructibleObject Sender, String URL, String NS, String Name, int Method, TSBString Value, TElXMLDOMElement XMLElement, TSBBoolean Success) {
        TElXMLDOMDocument XMLDoc;
        TElXMLDOMElement TmpElem;

            if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
                if (XMLElement.getOwnerDocument() != null) {
                    String[] Msg = new String[1];
                    ArrayHelper.initStrings(Msg, 0);
                    Msg[0] = "";
                    ArrayHelper.concat("Element OwnerDocument: ", XMLElement.getOwnerDocument().getInnerXML(), Msg);
                    SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "DoSupportedCalendarComponentSetReadValue", Msg[0]);
                }
            }

            XMLDoc = XMLElement.getOwnerDocument();
            TmpElem = XMLDoc.createElementNS("urn:ietf:params:xml:ns:caldav", appendPrefix("urn:ietf:params:xml:ns:caldav", "comp"));
            // The name attribute is set without a namespace, unlike the attributes set in the
            // other read handlers.
            TmpElem.setAttribute("name", "VEVENT");
            XMLElement.appendChild(TmpElem);

            TmpElem = XMLDoc.createElementNS("urn:ietf:params:xml:ns:caldav", appendPrefix("urn:ietf:params:xml:ns:caldav", "comp"));
            TmpElem.setAttribute("name", "VTODO");
            XMLElement.appendChild(TmpElem);

            TmpElem = XMLDoc.createElementNS("urn:ietf:params:xml:ns:caldav", appendPrefix("urn:ietf:params:xml:ns:caldav", "comp"));
            TmpElem.setAttribute("name", "VJOURNAL");
            XMLElement.appendChild(TmpElem);

            TmpElem = XMLDoc.createElementNS("urn:ietf:params:xml:ns:caldav", appendPrefix("urn:ietf:params:xml:ns:caldav", "comp"));
            TmpElem.setAttribute("name", "VFREEBUSY");
            XMLElement.appendChild(TmpElem);

            TmpElem = XMLDoc.createElementNS("urn:ietf:params:xml:ns:caldav", appendPrefix("urn:ietf:params:xml:ns:caldav", "comp"));
            TmpElem.setAttribute("name", "VTIMEZONE");
            XMLElement.appendChild(TmpElem);
            TSBBoolean.assign(true).fpcDeepCopy(Success);

    }

    /**
     * Sets attributes on XMLElement itself rather than appending a child, so repeated calls
     * overwrite rather than add.
     */
    public final void doSupportedCalendarDataReadValue(DestructibleObject Sender, String URL, String NS, String Name, int Method, TSBString Value, TElXMLDOMElement XMLElement, TSBBoolean Success) {
            if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
                if (XMLElement != null) {
                    String[] Msg = new String[1];
                    ArrayHelper.initStrings(Msg, 0);
                    Msg[0] = "";
                    ArrayHelper.concat("Element: ", XMLElement.getInnerXML(), Msg);
                    SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "DoSupportedCalendarDataReadValue", Msg[0]);
                }
            }
            // XMLElement must not be null here. The null check above only guards the log entry.
            XMLElement.setAttributeNS("urn:ietf:params:xml:ns:caldav", "content-type", "text/calendar");
            XMLElement.setAttributeNS("urn:ietf:params:xml:ns:caldav", "version", "2.0");
            TSBBoolean.assign(true).fpcDeepCopy(Success);

    }

	/**
	 * Fills Element with the supported-privilege-set tree derived from the privilege mask for URL.
	 */
	public final void doSupportedPrivilegeSetReadValue(DestructibleObject Sender, String URL, String NS, String Name, int Depth, TSBString Value, TElXMLDOMElement Element, TSBBoolean Success)
	{
		TElDumper dumper = null;
		TSBInteger Privileges = new TSBInteger();
		short[] Primary = null;
		short[] ReadSub = null;
		short[] WriteSub = null;
		TElXMLDOMElement parent_el = null;
		TElXMLDOMElement privilege_el = null;
		int i_privs = 0;
		int i_subpriv = 0;
		short[] subprivs_array = null;
		String[] message = null;
		// The context carries the server reference that createPrivilegeElem receives.
		PrivilegeScope privctx = new PrivilegeScope();
		privctx.owner = this;
		dumper = SBDumper.Dumper;
		// Logging runs only when a dumper exists and its level ordinal is not 0. Otherwise the
		// messages are never built.
		if (((dumper == null) || dumper.getLevel().fpcOrdinal() == 0) == false)
		{
			message = new String[1];
			ArrayHelper.initStrings(message, 0);
			message[0] = "";
			ArrayHelper.concatInto("URL: ", URL, message);
			dumper = SBDumper.Dumper;
			dumper.writeString(TSBDumperDetailLevel.ddlDebug, privctx.owner.getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "DoSupportedPrivilegeSetReadValue", message[0]);
			message = new String[1];
			ArrayHelper.initStrings(message, 0);
			message[0] = "";
			ArrayHelper.concatInto("NS: ", NS, message);
			dumper = SBDumper.Dumper;
			dumper.writeString(TSBDumperDetailLevel.ddlDebug, privctx.owner.getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "DoSupportedPrivilegeSetReadValue", message[0]);
			message = new String[1];
			ArrayHelper.initStrings(message, 0);
			message[0] = "";
			ArrayHelper.concatInto("Name: ", Name, message);
			dumper = SBDumper.Dumper;
			dumper.writeString(TSBDumperDetailLevel.ddlDebug, privctx.owner.getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "DoSupportedPrivilegeSetReadValue", message[0]);
		}
		// On failure, Success is cleared before Element is touched, so no partial privilege tree
		// is emitted.
		if (privctx.owner.doGetSupportedPrivileges(URL, Privileges) == false)
		{
			TSBBoolean.assign(false).fpcDeepCopy(Success);
			return;
		}
		dumper = SBDumper.Dumper;
		if ((((dumper == null) || dumper.getLevel().fpcOrdinal() == 0) == false) && Element.getOwnerDocument() != null)
		{
			message = new String[1];
			ArrayHelper.initStrings(message, 0);
			message[0] = "";
			// Logs the XML of the whole owner document, not only Element, and only at trace level.
			ArrayHelper.concatInto("Element OwnerDocument: ", Element.getOwnerDocument().getInnerXML(), message);
			dumper = SBDumper.Dumper;
			dumper.writeString(TSBDumperDetailLevel.ddlTrace, privctx.owner.getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "DoSupportedPrivilegeSetReadValue", message[0]);
		}
		TElXMLDOMDocument XMLOwnerDoc = Element.getOwnerDocument();
		// When all rights are granted, the privileges are nested under a DAV:all element
		if (TSBInteger.greater(TSBInteger.and(Privileges, SBWebDAVServer.wdpAll), 0))
		{
			// When the all bit is set, every primary privilege sits one level deeper, inside a
			// DAV:all element that is appended to Element first. Otherwise the privileges go
			// straight under Element.
			parent_el = createPrivilegeElem(privctx, XMLOwnerDoc, SBWebDAVServer.wdpAll);
			Element.appendChild(parent_el);
		}
		else
		{
			parent_el = Element;
		}
		// The cast keeps only the low 16 bits of Privileges, so a mask of 0x10001 reaches
		// privilegesArray as 1. Each of the three calls sets exactly one flag, and the results
		// become the top-level entries, the children of read and the children of write.
		Primary = SBWebDAVCommon.privilegesArray((short)Privileges.value, true, false, false);
		ReadSub = SBWebDAVCommon.privilegesArray((short)Privileges.value, false, true, false);
		WriteSub = SBWebDAVCommon.privilegesArray((short)Privileges.value, false, false, true);
		// A null array counts as empty, because an upper bound of -1 skips the loop.
		int upper_0 = ((Primary != null) ? Primary.length : 0) - 1;
		for (i_privs = 0; i_privs <= upper_0; i_privs++)
		{
			privilege_el = createPrivilegeElem(privctx, XMLOwnerDoc, Primary[i_privs]);
			parent_el.appendChild(privilege_el);
			// Only read and write carry sub-privileges. Any other primary privilege gets an empty
			// list and stays a leaf.
			if (Primary[i_privs] == SBWebDAVServer.wdpRead)
			{
				subprivs_array = ReadSub;
			}
			else
			{
				if (Primary[i_privs] == SBWebDAVServer.wdpWrite)
				{
					subprivs_array = WriteSub;
				}
				else
				{
					subprivs_array = new short[] {  };
				}
			}
			if ((subprivs_array != null) && subprivs_array.length > 0)
			{
				int upper_1 = ((subprivs_array != null) ? subprivs_array.length : 0) - 1;
				for (i_subpriv = 0; i_subpriv <= upper_1; i_subpriv++)
				{
					// Sub-privileges hang under their own primary element, not under parent_el.
					privilege_el.appendChild(createPrivilegeElem(privctx, XMLOwnerDoc, subprivs_array[i_subpriv]));
				}
			}
		}
		// Success is set even when the mask yields no privileges, which leaves Element empty or
		// holding only DAV:all.
		TSBBoolean.assign(true).fpcDeepCopy(Success);
		dumper = SBDumper.Dumper;
		if (((dumper == null) || dumper.getLevel().fpcOrdinal() == 0) == false)
		{
			TSBString valueText = new TSBString();
			dumper = SBDumper.Dumper;
			// This method never writes Value, so the log shows whatever the caller passed in.
			dumper.writeString(TSBDumperDetailLevel.ddlDebug, privctx.owner.getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "DoSupportedPrivilegeSetReadValue", StringConcatHelper.concatTo("Value: ", Value, valueText, valueText));
			message = new String[1];
			ArrayHelper.initStrings(message, 0);
			message[0] = "";
			ArrayHelper.concatInto("Success: ", SBUtils.sbBoolToStr(TSBBoolean.assign(Success)), message);
			dumper = SBDumper.Dumper;
			dumper.writeString(TSBDumperDetailLevel.ddlDebug, privctx.owner.getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "DoSupportedPrivilegeSetReadValue", message[0]);
		}
	}

	/**
	 * Always reports success. The four DAV reports are always listed, and the CardDAV and CalDAV
	 * reports are added after them only when those options are enabled.
	 */
	public final void doSupportedReportSetReadValue(DestructibleObject Sender, String URL, String NS, String Name, int Depth, TSBString Value, TElXMLDOMElement Element, TSBBoolean Success)
	{
		TElDumper dumper = null;
		String[] message = null;
		// Lists the REPORT methods supported by the server
		dumper = SBDumper.Dumper;
		if ((((dumper == null) || dumper.getLevel().fpcOrdinal() == 0) == false) && Element.getOwnerDocument() != null)
		{
			message = new String[1];
			ArrayHelper.initStrings(message, 0);
			message[0] = "";
			ArrayHelper.concatInto("Element OwnerDocument: ", Element.getOwnerDocument().getInnerXML(), message);
			dumper = SBDumper.Dumper;
			dumper.writeString(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "DoSupportedReportSetReadValue", message[0]);
		}
		TElXMLDOMDocument XMLOwnerDoc = Element.getOwnerDocument();
		String DAV_Namespace = "DAV:";
		Element.appendChild(XMLOwnerDoc.createElementNS(DAV_Namespace, appendPrefix(DAV_Namespace, "acl-principal-prop-set")));
		Element.appendChild(XMLOwnerDoc.createElementNS(DAV_Namespace, appendPrefix(DAV_Namespace, "principal-match")));
		Element.appendChild(XMLOwnerDoc.createElementNS(DAV_Namespace, appendPrefix(DAV_Namespace, "principal-property-search")));
		Element.appendChild(XMLOwnerDoc.createElementNS(DAV_Namespace, appendPrefix(DAV_Namespace, "principal-search-property-set")));
		if (getCardDAVOptions().getUseCardDAV())
		{
			String CARDDAV_NAMESPACE = "urn:ietf:params:xml:ns:carddav";
			Element.appendChild(XMLOwnerDoc.createElementNS(CARDDAV_NAMESPACE, appendPrefix(CARDDAV_NAMESPACE, "addressbook-query")));
			Element.appendChild(XMLOwnerDoc.createElementNS(CARDDAV_NAMESPACE, appendPrefix(CARDDAV_NAMESPACE, "addressbook-multiget")));
		}
		if (getCalDAVOptions().getUseCalDAV())
		{
			String CALDAV_NAMESPACE = "urn:ietf:params:xml:ns:caldav";
			Element.appendChild(XMLOwnerDoc.createElementNS(CALDAV_NAMESPACE, appendPrefix(CALDAV_NAMESPACE, "calendar-query")));
			Element.appendChild(XMLOwnerDoc.createElementNS(CALDAV_NAMESPACE, appendPrefix(CALDAV_NAMESPACE, "calendar-multiget")));
			Element.appendChild(XMLOwnerDoc.createElementNS(CALDAV_NAMESPACE, appendPrefix(CALDAV_NAMESPACE, "free-busy-query")));
		}
		TSBBoolean.assign(true).fpcDeepCopy(Success);
	}

	/**
	 * Returns the same two lock entries for every URL: an exclusive write lock and then a shared
	 * write lock. It always reports success.
	 */
	public final void doSupportedlockReadValue(DestructibleObject Sender, String URL, String NS, String Name, int Depth, TSBString Value, TElXMLDOMElement Element, TSBBoolean Success)
	{
		TElDumper dumper = null;
		String[] message = null;
		dumper = SBDumper.Dumper;
		if ((((dumper == null) || dumper.getLevel().fpcOrdinal() == 0) == false) && Element.getOwnerDocument() != null)
		{
			message = new String[1];
			ArrayHelper.initStrings(message, 0);
			message[0] = "";
			ArrayHelper.concatInto("Element OwnerDocument: ", Element.getOwnerDocument().getInnerXML(), message);
			dumper = SBDumper.Dumper;
			dumper.writeString(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "DoSupportedlockReadValue", message[0]);
		}
		TElXMLDOMDocument XMLOwnerDoc = Element.getOwnerDocument();
		// Advertise exclusive and shared write locks
		String DAV_Namespace = "DAV:";
		TElXMLDOMNode lockentry_el = XMLOwnerDoc.createElementNS(DAV_Namespace, appendPrefix(DAV_Namespace, "lockentry"));
		Element.appendChild(lockentry_el);
		TElXMLDOMNode lockscope_el = XMLOwnerDoc.createElementNS(DAV_Namespace, appendPrefix(DAV_Namespace, "lockscope"));
		lockentry_el.appendChild(lockscope_el);
		TElXMLDOMNode lockscope_scope_el = XMLOwnerDoc.createElementNS(DAV_Namespace, appendPrefix(DAV_Namespace, "exclusive"));
		lockscope_el.appendChild(lockscope_scope_el);
		TElXMLDOMNode locktype_el = XMLOwnerDoc.createElementNS(DAV_Namespace, appendPrefix(DAV_Namespace, "locktype"));
		lockentry_el.appendChild(locktype_el);
		TElXMLDOMNode locktype_data_el = XMLOwnerDoc.createElementNS(DAV_Namespace, appendPrefix(DAV_Namespace, "write"));
		locktype_el.appendChild(locktype_data_el);
		// The lock variables are reused for the second entry. The first entry is already attached
		// to Element, so it stays in the tree.
		lockentry_el = XMLOwnerDoc.createElementNS(DAV_Namespace, appendPrefix(DAV_Namespace, "lockentry"));
		Element.appendChild(lockentry_el);
		lockscope_el = XMLOwnerDoc.createElementNS(DAV_Namespace, appendPrefix(DAV_Namespace, "lockscope"));
		lockentry_el.appendChild(lockscope_el);
		TElXMLDOMNode lockscope_scope_el_1 = XMLOwnerDoc.createElementNS(DAV_Namespace, appendPrefix(DAV_Namespace, "shared"));
		lockscope_el.appendChild(lockscope_scope_el_1);
		locktype_el = XMLOwnerDoc.createElementNS(DAV_Namespace, appendPrefix(DAV_Namespace, "locktype"));
		lockentry_el.appendChild(locktype_el);
		TElXMLDOMNode locktype_data_el_1 = XMLOwnerDoc.createElementNS(DAV_Namespace, appendPrefix(DAV_Namespace, "write"));
		locktype_el.appendChild(locktype_data_el_1);
		TSBBoolean.assign(true).fpcDeepCopy(Success);
	}

	public final void doVerifyUserAuthInfo(DestructibleObject Sender, TElHTTPServerRequestParams Request, TSBHTTPAuthMechanism AuthType, TSBString Username, TSBString Password, TSBBoolean Success)
	{
		TSBVerifyUserAuthInfoEvent handler = FOnVerifyUserAuthInfo;
		// FOnVerifyUserAuthInfo is created with the object, so only its method code needs
		// checking. With no handler assigned, Success keeps the value the caller passed in.
		if (handler.method.method != null)
		{
			handler.invoke(this, Request, AuthType, Username, Password, Success);
		}
		if (TSBBoolean.assign(Success))
		{
			// Username and principal are stored on the server itself, so each successful check
			// replaces those from the previous one. A failed check leaves both unchanged.
			FUsername = TSBString.assign(Username);
			if (getACLOptions().getUseACL() && getACLOptions().getPrincipalBackend() != null)
			{
				// FPrincipal is updated only when ACL is enabled and a principal backend is set.
				// Otherwise it keeps its earlier value, which is null until the first lookup.
				FPrincipal = getACLOptions().getPrincipalBackend().findPrincipalByName(FUsername);
			}
		}
	}

	/**
	 * Asks doReadProperty for the creation time first and falls back to the file system adapter
	 * only when no value was supplied.
	 */
	public final void doWin32CreationTimeReadValue(DestructibleObject Sender, String URL, String NS, String Name, int Depth, TSBString Value, TElXMLDOMElement Element, TSBBoolean Success)
	{
		TElDumper dumper = null;
		TElVFSEntryInformation entry_info = null;
		String[] message = null;
		dumper = SBDumper.Dumper;
		if (((dumper == null) || dumper.getLevel().fpcOrdinal() == 0) == false)
		{
			message = new String[1];
			ArrayHelper.initStrings(message, 0);
			message[0] = "";
			ArrayHelper.concatInto("URL: ", URL, message);
			dumper = SBDumper.Dumper;
			dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "DoWin32CreationTimeReadValue", message[0]);
		}
		doReadProperty(Sender, URL, NS, Name, Depth, Value, Element, Success);
		// Fall back to the file system adapter when no handler supplied the value
		if (TSBBoolean.assign(Success) == false)
		{
			// The adapter fallback runs only for Depth 1. At any other depth Success stays false
			// and Value is left as it was.
			if (Depth == 1)
			{
				entry_info = new TElVFSEntryInformation();
				try
				{
					// A nonzero result from getEntryInformation counts as failure. Success is
					// reset to false and Value keeps its previous content.
					if (FFSAdapter.getEntryInformation(URL, entry_info) != 0)
					{
						TSBBoolean.assign(false).fpcDeepCopy(Success);
					}
					else
					{
						TSBString.assign(SBWebDAVCommon.win32DateTimeToStr(entry_info.getDateCreated())).fpcDeepCopy(Value);
						TSBBoolean.assign(true).fpcDeepCopy(Success);
					}
				}
				finally
				{
					// freeAndNil receives the reference through a one-element array so it can
					// clear it, and the cleared value is copied back. Because this is a finally
					// block, entry_info is released even when the adapter throws.
					Object[] tmpObject = new Object[] { entry_info };
					SBUtils.freeAndNil(tmpObject);
					entry_info = (TElVFSEntryInformation)tmpObject[0];
				}
			}
			// Value and Success are logged only on the fallback path. When doReadProperty has
			// already succeeded, nothing more is written.
			dumper = SBDumper.Dumper;
			if (((dumper == null) || dumper.getLevel().fpcOrdinal() == 0) == false)
			{
				TSBString valueText = new TSBString();
				dumper = SBDumper.Dumper;
				dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "DoWin32CreationTimeReadValue", StringConcatHelper.concatTo("Value: ", Value, valueText, valueText));
				message = new String[1];
				ArrayHelper.initStrings(message, 0);
				message[0] = "";
				ArrayHelper.concatInto("Success: ", SBUtils.sbBoolToStr(TSBBoolean.assign(Success)), message);
				dumper = SBDumper.Dumper;
				dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "DoWin32CreationTimeReadValue", message[0]);
			}
		}
	}

	/**
	 * Asks doReadProperty for the attributes first and falls back to the file system adapter only
	 * when no value was supplied.
	 */
	public final void doWin32FileAttributesReadValue(DestructibleObject Sender, String URL, String NS, String Name, int Depth, TSBString Value, TElXMLDOMElement Element, TSBBoolean Success)
	{
		TElDumper dumper = null;
		TElVFSEntryInformation entry_info = null;
		String[] message = null;
		dumper = SBDumper.Dumper;
		if (((dumper == null) || dumper.getLevel().fpcOrdinal() == 0) == false)
		{
			message = new String[1];
			ArrayHelper.initStrings(message, 0);
			message[0] = "";
			ArrayHelper.concatInto("URL: ", URL, message);
			dumper = SBDumper.Dumper;
			dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "DoWin32FileAttributesReadValue", message[0]);
		}
		doReadProperty(Sender, URL, NS, Name, Depth, Value, Element, Success);
		// Fall back to the file system adapter when no handler supplied the value
		if (TSBBoolean.assign(Success) == false)
		{
			if (Depth == 1)
			{
				entry_info = new TElVFSEntryInformation();
				try
				{
					if (FFSAdapter.getEntryInformation(URL, entry_info) != 0)
					{
						TSBBoolean.assign(false).fpcDeepCopy(Success);
					}
					else
					{
						// The attribute mask is sent as a decimal string, so 32 becomes "32".
						TSBString.assign(SBStrUtils.intToStr(entry_info.getAttributes())).fpcDeepCopy(Value);
						TSBBoolean.assign(true).fpcDeepCopy(Success);
					}
				}
				finally
				{
					Object[] tmpObject = new Object[] { entry_info };
					SBUtils.freeAndNil(tmpObject);
					entry_info = (TElVFSEntryInformation)tmpObject[0];
				}
			}
			dumper = SBDumper.Dumper;
			if (((dumper == null) || dumper.getLevel().fpcOrdinal() == 0) == false)
			{
				TSBString valueText = new TSBString();
				dumper = SBDumper.Dumper;
				dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "DoWin32FileAttributesReadValue", StringConcatHelper.concatTo("Value: ", Value, valueText, valueText));
				message = new String[1];
				ArrayHelper.initStrings(message, 0);
				message[0] = "";
				ArrayHelper.concatInto("Success: ", SBUtils.sbBoolToStr(TSBBoolean.assign(Success)), message);
				dumper = SBDumper.Dumper;
				dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "DoWin32FileAttributesReadValue", message[0]);
			}
		}
	}

	/**
	 * Asks doReadProperty for the last access time first and falls back to the file system adapter
	 * only when no value was supplied.
	 */
	public final void doWin32LastAccessTimeReadValue(DestructibleObject Sender, String URL, String NS, String Name, int Depth, TSBString Value, TElXMLDOMElement Element, TSBBoolean Success)
	{
		TElDumper dumper = null;
		TElVFSEntryInformation entry_info = null;
		String[] message = null;
		dumper = SBDumper.Dumper;
		if (((dumper == null) || dumper.getLevel().fpcOrdinal() == 0) == false)
		{
			message = new String[1];
			ArrayHelper.initStrings(message, 0);
			message[0] = "";
			ArrayHelper.concatInto("URL: ", URL, message);
			dumper = SBDumper.Dumper;
			dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "DoWin32LastAccessTimeReadValue", message[0]);
		}
		doReadProperty(Sender, URL, NS, Name, Depth, Value, Element, Success);
		// Fall back to the file system adapter when no handler supplied the value
		if (TSBBoolean.assign(Success) == false)
		{
			if (Depth == 1)
			{
				entry_info = new TElVFSEntryInformation();
				try
				{
					if (FFSAdapter.getEntryInformation(URL, entry_info) != 0)
					{
						TSBBoolean.assign(false).fpcDeepCopy(Success);
					}
					else
					{
						TSBString.assign(SBWebDAVCommon.win32DateTimeToStr(entry_info.getDateAccessed())).fpcDeepCopy(Value);
						TSBBoolean.assign(true).fpcDeepCopy(Success);
					}
				}
				finally
				{
					Object[] tmpObject = new Object[] { entry_info };
					SBUtils.freeAndNil(tmpObject);
					entry_info = (TElVFSEntryInformation)tmpObject[0];
				}
			}
			dumper = SBDumper.Dumper;
			if (((dumper == null) || dumper.getLevel().fpcOrdinal() == 0) == false)
			{
				TSBString valueText = new TSBString();
				dumper = SBDumper.Dumper;
				dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "DoWin32LastAccessTimeReadValue", StringConcatHelper.concatTo("Value: ", Value, valueText, valueText));
				message = new String[1];
				ArrayHelper.initStrings(message, 0);
				message[0] = "";
				ArrayHelper.concatInto("Success: ", SBUtils.sbBoolToStr(TSBBoolean.assign(Success)), message);
				dumper = SBDumper.Dumper;
				dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "DoWin32LastAccessTimeReadValue", message[0]);
			}
		}
	}

	/**
	 * Reads the Win32 last-modified time of the resource, unless the property
	 * has already been handled by the generic property reader.
	 */
	public final void doWin32LastModifiedTimeReadValue(DestructibleObject Sender, String CurrentURL, String NSName, String LocalName, int PropertyType, TSBString Value, TElXMLDOMElement DOMNode, TSBBoolean Handled) {
		// Log lines are built only when a dumper exists and its level is above the lowest ordinal,
		// so tracing costs nothing otherwise.
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			String[] tempArray1 = new String[1];
			ArrayHelper.initialize(tempArray1, 0);
			tempArray1[0] = "";
			ArrayHelper.concat("URL: ", CurrentURL, tempArray1);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "DoWin32LastModifiedTimeReadValue", tempArray1[0]);
		}
		
		// The generic reader runs first. The Win32 value is produced only when it leaves Handled
		// false.
		doReadProperty(Sender, CurrentURL, NSName, LocalName, PropertyType, Value, DOMNode, Handled);
		if (!TSBBoolean.assign(Handled))
		{
			// Only property type 1 is answered here. Any other type keeps the Handled value
			// returned by doReadProperty.
			if (PropertyType == 1)
			{
				/* properties value */
				TElVFSEntryInformation entryInfo = new TElVFSEntryInformation();
				try 
				{
					/* obtain entry information */
					if (FFSAdapter.getEntryInformation(CurrentURL, entryInfo) != 0)
					{
						/* entry information is unobtainable */
						TSBBoolean.assign(false).fpcDeepCopy(Handled);
					}
					else
					{
						/* entry information is obtainable - a file or a folder */
						TSBString.assign(SBWebDAVCommon.win32DateTimeToStr(entryInfo.getDateModified())).fpcDeepCopy(Value);
						TSBBoolean.assign(true).fpcDeepCopy(Handled);
					}
				}
				finally
				  {
				      Object[] tempObject4 = { entryInfo };
				      SBUtils.freeAndNil(tempObject4);
				      entryInfo = (TElVFSEntryInformation) tempObject4[0];
				  }
			}
			
			// Value and Success are logged only when the generic reader did not handle the
			// property.
			if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
			{
				TSBString tempString2 = new TSBString();
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "DoWin32LastModifiedTimeReadValue", StringConcatHelper.concatTo("Value: ", Value, tempString2, tempString2));
				String[] tempArray3 = new String[1];
				ArrayHelper.initialize(tempArray3, 0);
				tempArray3[0] = "";
				ArrayHelper.concat("Success: ", SBUtils.sbBoolToStr(TSBBoolean.assign(Handled)), tempArray3);
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "DoWin32LastModifiedTimeReadValue", tempArray3[0]);
			}
		}
	}

	/**
	 * Writes a property value, either as a file tag through the file system
	 * adapter or through the OnWriteProperty event.
	 */
	public final void doWriteProperty(
			DestructibleObject SendingObject,
			String CurrentURL,
			String NSName,
			String LocalName,
			int PropertyType,
			String NewValue,
			TSBBoolean Handled) {
		
		TSBInteger ErrorCode = new TSBInteger();
		String Tag;
		TSBBoolean Response = new TSBBoolean();
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			String[] tempArray1 = new String[1];
			ArrayHelper.initialize(tempArray1, 0);
			tempArray1[0] = "";
			ArrayHelper.concat("URL: ", CurrentURL, tempArray1);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "DoWriteProperty", tempArray1[0]);
			String[] tempArray2 = new String[1];
			ArrayHelper.initialize(tempArray2, 0);
			tempArray2[0] = "";
			ArrayHelper.concat("NS: ", NSName, tempArray2);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "DoWriteProperty", tempArray2[0]);
			String[] tempArray3 = new String[1];
			ArrayHelper.initialize(tempArray3, 0);
			tempArray3[0] = "";
			ArrayHelper.concat("Name: ", LocalName, tempArray3);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "DoWriteProperty", tempArray3[0]);
			String[] tempArray4 = new String[1];
			ArrayHelper.initialize(tempArray4, 0);
			tempArray4[0] = "";
			ArrayHelper.concat("Value: ", NewValue, tempArray4);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "DoWriteProperty", tempArray4[0]);
		}
		
		// Any type other than 2 is stored as a file tag through the adapter. Type 2 is delegated
		// to the OnWriteProperty event.
		if (PropertyType != 2)
		{
			resourceType(CurrentURL, Response);
			// When resourceType reports true, nothing is written, Handled is false, and the method
			// returns before the Success log line.
			if (TSBBoolean.assign(Response))
			{
				TSBBoolean.assign(false).fpcDeepCopy(Handled);
				return;
			}
			else
			{
				
				// Builds the tag key from namespace and name, e.g. NS "DAV:" and name "x" give
				// "<ns>DAV:</ns><name>x</name>".
				String[] tempArray5 = new String[1];
				ArrayHelper.initialize(tempArray5, 0);
				tempArray5[0] = "";
				String[] tempArray6 = new String[5];
				ArrayHelper.initialize(tempArray6, 0);
				tempArray6[0] = "<ns>";
				tempArray6[1] = NSName;
				tempArray6[2] = "</ns><name>";
				tempArray6[3] = LocalName;
				tempArray6[4] = "</name>";
				ArrayHelper.concatAll(tempArray5, tempArray6);
				Tag = tempArray5[0];
				FFSAdapter.writeFileTag(CurrentURL, Tag, NewValue).fpcDeepCopy(ErrorCode);
				// Handled is assigned before the check below, so it is already false when the
				// exception is thrown.
				TSBBoolean.assign(TSBInteger.equal(ErrorCode, 0)).fpcDeepCopy(Handled);
				// 103474 from the adapter means its events are not assigned. This path raises an
				// error, while the event path below only reports Handled = false.
				if (TSBInteger.equal(ErrorCode, 103474))
				{
					throw new EElWebDAVServerError(178694, 103474, "FileSystemAdapter events are not set");
				}
				
				String[] tempArray7 = new String[1];
				ArrayHelper.initialize(tempArray7, 0);
				tempArray7[0] = Tag;
				SBUtils.releaseString(tempArray7);
			}
		}
		else
		{
			/* This is an OnWriteProperty event */
			if (FOnWriteProperty.method.method == null)
			{
				TSBInteger.assign(103474).fpcDeepCopy(ErrorCode);
			}
			else
			{
				// ErrorCode is reset to 0 before the call, so a handler that leaves it untouched
				// counts as success.
				TSBInteger.assign(0).fpcDeepCopy(ErrorCode);
				FOnWriteProperty.invoke(this, CurrentURL, NSName, LocalName, NewValue, ErrorCode);
			}
			
			TSBBoolean.assign(TSBInteger.equal(ErrorCode, 0)).fpcDeepCopy(Handled);
		}
		
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			String[] tempArray8 = new String[1];
			ArrayHelper.initialize(tempArray8, 0);
			tempArray8[0] = "";
			ArrayHelper.concat("Success: ", SBUtils.sbBoolToStr(TSBBoolean.assign(Handled)), tempArray8);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "DoWriteProperty", tempArray8[0]);
		}
	}

	/**
	 * The function accepts entire correct instance of calendar found in the
	 * resource and a request with filter. The logic of the function is very
	 * simple. At first it checks the filter for null. If it is null, it means
	 * that the query has no filter tag, so in this case evaluation will be true
	 * and the document fits the calendar query.
	 */
	public final boolean evaluateFilter(TElVCalendar Calendar, TElWebDAVCalendarRequest Request) {
		boolean result;
		
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			if (Request.getCompFilter() == null)
			{
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "EvaluateFilter", "Filter CompFilter: NULL");
			}
			else
			{
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "EvaluateFilter", "Filter CompFilter: NOT NULL");
			}
		}
		
		/* check filter for null */
		if (Request.getCompFilter() == null)
		{
			/* it means the request doesn't have any filter tag(expressed the filter by calendar-query tag). */
			/* Hence, evaluation of this document must be true. */
			result = true;
		}
		else
		{
			/* otherwise evaluate filter set */
			result = evaluateCompFilter(Calendar, Request.getCompFilter());
		}
		return result;
	}

	/**
	 * This function checks the sub-properties of the
	 * {@link obnorix.DAV.TElDirInfoPropertiesList TElDirInfoPropertiesList}
	 * class instance on compliance with the param filter.
	 */
	public final boolean evaluateParamFilter(TElDirInfoPropertiesList PropList, TElCardDavParamFilter Filter) {
		boolean result;
		
		boolean Cnt;
		boolean Ok;
		int i;
		int Last;
		TElDirInfoAttribute SubPropAttr;
		
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			// The logging branch checks PropList and Filter for null; the evaluation below
			// dereferences both unconditionally.
			if (PropList != null)
			{
				String[] tempArray1 = new String[1];
				ArrayHelper.initialize(tempArray1, 0);
				tempArray1[0] = "";
				ArrayHelper.concat("PropList: ", SBStrUtils.intToStr(PropList.getSubPropertyCount()), tempArray1);
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "EvaluateParamFilter", tempArray1[0]);
				i = -1;
				Last = PropList.getSubPropertyCount() - 1;
				Cnt = Last >= 0;
				if (Cnt)
				{
					for(;;)
					{
						i++;
						String[] tempArray2 = new String[1];
						ArrayHelper.initialize(tempArray2, 0);
						tempArray2[0] = "";
						ArrayHelper.concat("Name: ", PropList.getSubProperty(i).getName(), tempArray2);
						SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "EvaluateParamFilter", tempArray2[0]);
						String[] tempArray3 = new String[1];
						ArrayHelper.initialize(tempArray3, 0);
						tempArray3[0] = "";
						ArrayHelper.concat("Value: ", PropList.getSubProperty(i).getValue(), tempArray3);
						SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "EvaluateParamFilter", tempArray3[0]);
						Cnt = Last > i;
						if (!Cnt)
						{
							break;
						}
					}
				}
			}
			
			if (Filter != null)
			{
				String[] tempArray4 = new String[1];
				ArrayHelper.initialize(tempArray4, 0);
				tempArray4[0] = "";
				ArrayHelper.concat("SubFilter Name: ", Filter.getName(), tempArray4);
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "EvaluateParamFilter", tempArray4[0]);
				String[] tempArray5 = new String[1];
				ArrayHelper.initialize(tempArray5, 0);
				tempArray5[0] = "";
				ArrayHelper.concat("SubFilter FullPath: ", Filter.getFullPath(), tempArray5);
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "EvaluateParamFilter", tempArray5[0]);
				String[] tempArray6 = new String[1];
				ArrayHelper.initialize(tempArray6, 0);
				tempArray6[0] = "";
				ArrayHelper.concat("SubFilter Empty: ", SBUtils.sbBoolToStr(Filter.getEmpty()), tempArray6);
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "EvaluateParamFilter", tempArray6[0]);
				String[] tempArray7 = new String[1];
				ArrayHelper.initialize(tempArray7, 0);
				tempArray7[0] = "";
				ArrayHelper.concat("SubFilter IsNotDefined: ", SBUtils.sbBoolToStr(Filter.getIsNotDefined()), tempArray7);
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "EvaluateParamFilter", tempArray7[0]);
			}
		}
		
		// Starts as true so the early returns for the Empty and IsNotDefined cases report a match.
		// The final answer otherwise comes from Ok alone.
		result = true;
		Ok = false;
		
		// Visits i = 0 .. count-1. With no sub-properties the loop is skipped, and the result is
		// false because Ok stays false.
		i = -1;
		Last = PropList.getSubPropertyCount() - 1;
		Cnt = Last >= 0;
		if (Cnt)
		{
			for(;;)
			{
				i++;
				/* searching attribute by name */
				SubPropAttr = PropList.getSubProperty(i).attributeByName(Filter.getName());
				
				/* check empty flag and presense of searching attribute */
				if ((SubPropAttr != null) && Filter.getEmpty())
				/* evaluation is true if the Empty flag is set AND the attribute exists */
				{
					return result;
				}
				
				/* check is not defined */
				if (Filter.getIsNotDefined())
				{
					// With IsNotDefined set, the first sub-property alone decides the result,
					// because both branches return.
					if (SubPropAttr == null)
					{
						/* evaluation is true if the IsNotDefined flag is true AND these attribute doesn't exist. */
						return result;
					}
					else
					{
						result = false;
						return result;
					}
				}
				else
				{
					/* evaluate text match filter for single attribute */
					if (Filter.getTextMatch() != null)
					{
						Ok = evaluateTextMatchSingle(SubPropAttr, Filter.getTextMatch());
					}
					
					/* stop at the first sub-property that matches */
					if (Ok)
					{
						break;
					}
				}
				
				Cnt = Last > i;
				if (!Cnt)
				{
					break;
				}
			}
		}
		
		result = Ok;
		return result;
	}

	/**
	 * Compares the value of the attribute with the value of the text match
	 * filter according to the filter's collation and match type, inverting the
	 * outcome when the negate condition flag is set. Any exception results in
	 * false.
	 */
	public final boolean evaluateTextMatchSingle(TElDirInfoAttribute SubPropAttr, TElWebDAVTextMatchFilter TMFilter) {
		boolean result;
		
		boolean Res;
		TElWebDAVCollation Collation;
		
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			if (SubPropAttr != null)
			{
				String[] tempArray1 = new String[1];
				ArrayHelper.initialize(tempArray1, 0);
				tempArray1[0] = "";
				ArrayHelper.concat("Attr Name: ", SubPropAttr.getName(), tempArray1);
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "EvaluateTextMatchSingle", tempArray1[0]);
				String[] tempArray2 = new String[1];
				ArrayHelper.initialize(tempArray2, 0);
				tempArray2[0] = "";
				ArrayHelper.concat("Attr Value: ", SubPropAttr.getValue(), tempArray2);
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "EvaluateTextMatchSingle", tempArray2[0]);
			}
			
			if (TMFilter != null)
			{
				String[] tempArray3 = new String[1];
				ArrayHelper.initialize(tempArray3, 0);
				tempArray3[0] = "";
				ArrayHelper.concat("TextMatch Collation: ", SBStrUtils.intToStr(TMFilter.getCollation().fpcOrdinal()), tempArray3);
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "EvaluateTextMatchSingle", tempArray3[0]);
				String[] tempArray4 = new String[1];
				ArrayHelper.initialize(tempArray4, 0);
				tempArray4[0] = "";
				ArrayHelper.concat("TextMatch MatchType: ", SBStrUtils.intToStr(TMFilter.getMatchType().fpcOrdinal()), tempArray4);
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "EvaluateTextMatchSingle", tempArray4[0]);
				String[] tempArray5 = new String[1];
				ArrayHelper.initialize(tempArray5, 0);
				tempArray5[0] = "";
				ArrayHelper.concat("TextMatch Value: ", TMFilter.getValue(), tempArray5);
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "EvaluateTextMatchSingle", tempArray5[0]);
				String[] tempArray6 = new String[1];
				ArrayHelper.initialize(tempArray6, 0);
				tempArray6[0] = "";
				ArrayHelper.concat("TextMatch NegateCondition: ", SBUtils.sbBoolToStr(TMFilter.getNegateCondition()), tempArray6);
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "EvaluateTextMatchSingle", tempArray6[0]);
			}
		}
		
		result = false;
		try 
		{
			// The collation object is created inside the outer try, so a failure while creating it
			// also ends in the catch below and yields false.
			Collation = TElWebDAVCollation.createInstance(TElWebDAVCollation.class, TMFilter.getCollation());
			try 
			{
				/* check match type by its ordinal */
				switch (TMFilter.getMatchType().fpcOrdinal())
				{
					case 0: 
						Res = Collation.equals(SubPropAttr.getValue(), TMFilter.getValue());
						break;
					case 1: 
						// Only an index of 1 or more counts as a match here, so the returned index
						// is compared against 1, not 0.
						if (Collation.indexOf(SubPropAttr.getValue(), TMFilter.getValue()) >= 1)
						{
							Res = true;
						}
						else
						{
							Res = false;
						}
						break;
					case 2: 
						Res = Collation.startsWith(SubPropAttr.getValue(), TMFilter.getValue());
						break;
					case 3: 
						Res = Collation.endsWith(SubPropAttr.getValue(), TMFilter.getValue());
						break;
					default: 
						Res = false;
						break;
				}
				
				/* invert the result if the condition is negated */
				if (TMFilter.getNegateCondition())
				{
					if (!Res)
					{
						Res = true;
					}
					else
					{
						Res = false;
					}
				}
			}
			finally
			  {
			      Object[] tempObject8 = { Collation };
			      SBUtils.freeAndNil(tempObject8);
			      Collation = (TElWebDAVCollation) tempObject8[0];
			  }
		}
		catch (Exception localException9)
		{
			if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
			{
				SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "EvaluateTextMatchSingle", localException9);
			}
			
			// Any exception makes the method return false before the negate flag is applied. Java
			// raises NullPointerException when SubPropAttr is null, so a missing attribute yields
			// false even with NegateCondition set.
			return result;
		}
		
		// The result is logged only on the normal path; the exception path logs the exception
		// instead.
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			String[] tempArray7 = new String[1];
			ArrayHelper.initialize(tempArray7, 0);
			tempArray7[0] = "";
			ArrayHelper.concat("Result: ", SBUtils.sbBoolToStr(Res), tempArray7);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "EvaluateTextMatchSingle", tempArray7[0]);
		}
		
		result = Res;
		return result;
	}

    /**
     * Decides whether the component in sectionInfo falls in dateRange. It handles VEVENT, VTODO,
     * VJOURNAL, VFREEBUSY and VALARM; any other name gives false. Most tests treat the range as
     * half-open, with the start included and the end excluded. A missing required date gives
     * false. Exceptions from parseDateTime go through the default exception handler, which either
     * rethrows them or turns them into false.
     */
    public final boolean evaluateTimeRange(TElDirInfo sectionInfo, TElWebDAVTimeRangeBase dateRange) {
        boolean Result = false;
        TimeRangeVars timeRangeVars = new TimeRangeVars();
        timeRangeVars.self = this;
        TElDumper dumper = SBDumper.Dumper;
        // Logging runs only when a dumper is set and its level is above the lowest ordinal.
        if (dumper != null && dumper.getLevel().fpcOrdinal() != 0) {
            if ((sectionInfo != null)) {
                TElDumper sectionDumper = SBDumper.Dumper;
                String internalObjectID = timeRangeVars.self.getInternalObjectID();
                String[] message = new String[1];
                ArrayHelper.initStrings(message, 0);
                message[0] = "";
                ArrayHelper.concat("Section Name: ", sectionInfo.getName(), message);
                sectionDumper.writeString(TSBDumperDetailLevel.ddlDebug, internalObjectID,
                        "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "EvaluateTimeRange", message[0]);
            }
            if ((dateRange != null)) {
                TElDumper startDumper = SBDumper.Dumper;
                String internalObjectID = timeRangeVars.self.getInternalObjectID();
                String[] message = new String[1];
                ArrayHelper.initStrings(message, 0);
                message[0] = "";
                ArrayHelper.concat("TimeRange Start: ", SBDateUtils.dateTimeToString(dateRange.getStart()), message);
                startDumper.writeString(TSBDumperDetailLevel.ddlDebug, internalObjectID,
                        "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "EvaluateTimeRange", message[0]);
                TElDumper endDumper = SBDumper.Dumper;
                String internalObjectID1 = timeRangeVars.self.getInternalObjectID();
                String[] message1 = new String[1];
                ArrayHelper.initStrings(message1, 0);
                message1[0] = "";
                ArrayHelper.concat("TimeRange End: ", SBDateUtils.dateTimeToString(dateRange.getEnd_()), message1);
                endDumper.writeString(TSBDumperDetailLevel.ddlDebug, internalObjectID1,
                        "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "EvaluateTimeRange", message1[0]);
            }
        }
        // sectionInfo and dateRange must not be null from here on. The null checks above only
        // guard the logging.
        if (SBStrUtils.stringEquals(sectionInfo.getName(), "VEVENT")) {
            TElDirInfoPropertiesList prcSubProperty = sectionInfo.getProperty("DTEND");
            // A property that is present but not single counts as absent. The 1/0 ints serve as
            // flags.
            int hasEnd = ((prcSubProperty != null) && (prcSubProperty.getIsSingle()) ? 1 : 0);
            Date evEnd;
            if ((hasEnd == 0)) {
                evEnd = null;
            } else {
                // Conversion errors for DTEND are not inside a try and propagate to the caller.
                evEnd = SBWebDAVCommon.calDAVTimeToDateTime(prcSubProperty.getSingleProperty().getValue());
            }
            TElDirInfoPropertiesList durationProperty = sectionInfo.getProperty("DURATION");
            int hasDuration = ((durationProperty != null) && (durationProperty.getIsSingle()) ? 1 : 0);
            int hasDurationValue = 0;
            boolean durNeg = false;
            int durWeeks = 0, durDays = 0;
            int durHours = 0, durMins = 0;
            int durSecs = 0;
            if (hasDuration != 0) {
                // A DURATION that cannot be read is logged and treated as a zero duration.
                try {
                    String value = durationProperty.getSingleProperty().getValue();
                    boolean[] negOut = {false};
                    int[] weeksOut = {0};
                    int[] daysOut = {0};
                    int[] hoursOut = {0};
                    int[] minsOut = {0};
                    int[] secsOut = {0};
                    boolean parsed = parseDuration(timeRangeVars, value, negOut, weeksOut, daysOut, hoursOut, minsOut, secsOut);
                    durNeg = negOut[0];
                    durWeeks = weeksOut[0];
                    durDays = daysOut[0];
                    durHours = hoursOut[0];
                    durMins = minsOut[0];
                    durSecs = secsOut[0];
                    // A false return excludes the event. An exception from the parse instead goes
                    // to the catch below and leaves a zero duration.
                    if (!parsed) {
                        return false;
                    }
                    // Only the size of the fields is tested, so a negative duration with nonzero
                    // fields still counts as a value. All-zero fields count as none and fall to
                    // the instant test below.
                    hasDurationValue = (durWeeks > 0 || durDays > 0 || durHours > 0 || durMins > 0 || durSecs > 0) ? 1 : 0;
                } catch (Exception e) {
                    TElDumper exceptionDumper = SBDumper.Dumper;
                    if (exceptionDumper != null && exceptionDumper.getLevel().fpcOrdinal() != 0) {
                        SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug, timeRangeVars.self.getInternalObjectID(),
                                "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "EvaluateTimeRange", e);
                    }
                    hasDurationValue = 0;
                    durNeg = false;
                    durWeeks = 0;
                    durDays = 0;
                    durHours = 0;
                    durMins = 0;
                    durSecs = 0;
                }
            }
            int hasStart;
            Date evStart;
            boolean startIsDateTime;
            try {
                TElDirInfoPropertiesList startProperty = sectionInfo.getProperty("DTSTART");
                hasStart = ((startProperty != null) && (startProperty.getIsSingle()) ? 1 : 0);
                if ((hasStart == 0)) {
                    evStart = null;
                    startIsDateTime = false;
                } else {
                    boolean[] isDateTime = {false};
                    evStart = parseDateTime(timeRangeVars, startProperty, isDateTime);
                    startIsDateTime = isDateTime[0];
                }
            } catch (Exception e) {
                // The handler decides the outcome: a true result rethrows, otherwise the event is
                // just excluded.
                if (SBBaseClasses.defaultExceptionHandler(e, timeRangeVars.self.getInternalObjectID())) {
                    throw e;
                }
                return false;
            }
            // An event without DTSTART never matches. This also keeps evStart non-null for the
            // tests below.
            if (hasStart == 0) {
                return false;
            }

            // DTEND without DURATION uses a half-open overlap. The event is excluded when the
            // range starts at or after DTEND or ends at or before DTSTART. hasDurationValue is
            // always 0 whenever hasDuration is.
            if (hasEnd != 0 && hasDuration == 0 && hasDurationValue == 0) {
                // Regular classical case - if the event has any overlap with the date range,
                // it is included.
                if (SBDateUtils.dateTimeCompare(dateRange.getStart(), evEnd) >= 0 ||
                        SBDateUtils.dateTimeCompare(dateRange.getEnd_(), evStart) <= 0) {
                    Result = false;
                } else {
                    Result = true;
                }
            } else if (hasEnd == 0 && hasDuration != 0 && hasDurationValue != 0) {
                // DURATION with a value and no DTEND: the end is DTSTART shifted by the duration,
                // then the same overlap test as above applies.
                if (SBDateUtils.dateTimeCompare(dateRange.getStart(),
                        addDuration(timeRangeVars, evStart, durNeg, durWeeks, durDays, durHours, durMins, durSecs)) >= 0 ||
                        SBDateUtils.dateTimeCompare(dateRange.getEnd_(), evStart) <= 0) {
                    Result = false;
                } else {
                    Result = true;
                }
            } else if (hasEnd == 0 && hasDuration != 0 && hasDurationValue == 0) {
                // A DURATION of zero, or one that could not be read, makes the event an instant at
                // DTSTART. It is included when range start <= DTSTART < range end.
                if (SBDateUtils.dateTimeCompare(dateRange.getStart(), evStart) > 0
                        || SBDateUtils.dateTimeCompare(dateRange.getEnd_(), evStart) <= 0) {
                    Result = false;
                } else {
                    Result = true;
                }
            } else if (hasEnd == 0 && hasDuration == 0 && hasDurationValue == 0 && startIsDateTime) {
                // With neither DTEND nor DURATION and a date-time DTSTART, the event is the
                // instant at DTSTART.
                if (SBDateUtils.dateTimeCompare(dateRange.getStart(), evStart) > 0
                        || SBDateUtils.dateTimeCompare(dateRange.getEnd_(), evStart) <= 0) {
                    Result = false;
                } else {
                    Result = true;
                }
            } else if (hasEnd == 0 && hasDuration == 0 && hasDurationValue == 0) {
                // A start without a time part covers the whole day.
                Date rangeStart = dateRange.getStart();
                // With DTSTART on a date, the event spans from DTSTART to DTSTART plus one day. A
                // range starting exactly one day later no longer overlaps.
                if (SBDateUtils.dateTimeCompare(rangeStart, SBDateUtils.dateTimeAddDays(evStart, 1)) >= 0
                        || SBDateUtils.dateTimeCompare(dateRange.getEnd_(), evStart) <= 0) {
                    Result = false;
                } else {
                    Result = true;
                }
            } else {
                // Having both DTEND and DURATION never matches.
                Result = false;
            }
        } else if (SBStrUtils.stringEquals(sectionInfo.getName(), "VTODO")) {
            TElDirInfoPropertiesList prcSubProperty = sectionInfo.getProperty("DTSTART");
            int hasStart = ((prcSubProperty != null) && (prcSubProperty.getIsSingle()) ? 1 : 0);
            Date evStart;
            if ((hasStart == 0)) {
                evStart = null;
            } else {
                evStart = SBWebDAVCommon.calDAVTimeToDateTime(prcSubProperty.getSingleProperty().getValue());
            }

            // Unlike the VEVENT branch, an exception from parseDuration here is not caught. A
            // false return excludes the to-do.
            prcSubProperty = sectionInfo.getProperty("DURATION");
            int hasDuration = ((prcSubProperty != null) && (prcSubProperty.getIsSingle()) ? 1 : 0);
            boolean durNeg;
            int durWeeks, durDays, durHours, durMins, durSecs;
            if ((hasDuration == 0)) {
                durNeg = false;
                durWeeks = 0;
                durDays = 0;
                durHours = 0;
                durMins = 0;
                durSecs = 0;
            } else {
                String value = prcSubProperty.getSingleProperty().getValue();
                boolean[] negOut = {false};
                int[] weeksOut = {0};
                int[] daysOut = {0};
                int[] hoursOut = {0};
                int[] minsOut = {0};
                int[] secsOut = {0};
                boolean parsed = parseDuration(timeRangeVars, value, negOut, weeksOut, daysOut, hoursOut, minsOut, secsOut);
                durNeg = negOut[0];
                durWeeks = weeksOut[0];
                durDays = daysOut[0];
                durHours = hoursOut[0];
                durMins = minsOut[0];
                durSecs = secsOut[0];
                if (!parsed) {
                    return false;
                }
            }

            prcSubProperty = sectionInfo.getProperty("DUE");
            int hasDue = ((prcSubProperty != null) && (prcSubProperty.getIsSingle()) ? 1 : 0);
            Date due;
            if ((hasDue == 0)) {
                due = null;
            } else {
                try {
                    due = parseDateTime(timeRangeVars, prcSubProperty, new boolean[]{false});
                } catch (Exception e) {
                    if (SBBaseClasses.defaultExceptionHandler(e, timeRangeVars.self.getInternalObjectID())) {
                        throw e;
                    }
                    return false;
                }
            }

            prcSubProperty = sectionInfo.getProperty("COMPLETED");
            int hasCompleted = ((prcSubProperty != null) && (prcSubProperty.getIsSingle()) ? 1 : 0);
            Date completed;
            if ((hasCompleted == 0)) {
                completed = null;
            } else {
                completed = SBWebDAVCommon.calDAVTimeToDateTime(prcSubProperty.getSingleProperty().getValue());
            }

            prcSubProperty = sectionInfo.getProperty("CREATED");
            int hasCreated = ((prcSubProperty != null) && (prcSubProperty.getIsSingle()) ? 1 : 0);
            Date created;
            if ((hasCreated == 0)) {
                created = null;
            } else {
                created = SBWebDAVCommon.calDAVTimeToDateTime(prcSubProperty.getSingleProperty().getValue());
            }

            if (hasStart != 0 && hasDuration != 0 && hasDue == 0) {
                Date evEndEff = addDuration(timeRangeVars, evStart, durNeg, durWeeks, durDays, durHours, durMins, durSecs);
                // && binds tighter than ||. The test excludes when the range starts after the
                // derived end, or when it ends at or before DTSTART and also before that end.
                if (SBDateUtils.dateTimeCompare(dateRange.getStart(), evEndEff) > 0 ||
                        SBDateUtils.dateTimeCompare(dateRange.getEnd_(), evStart) <= 0 &&
                                SBDateUtils.dateTimeCompare(dateRange.getEnd_(), evEndEff) < 0) {
                    Result = false;
                } else {
                    Result = true;
                }
            } else if (hasStart != 0 && hasDuration == 0 && hasDue != 0) {
                // This reads as (start at or after DUE and after DTSTART) || (end at or before
                // DTSTART and before DUE), since && binds tighter than ||.
                if (SBDateUtils.dateTimeCompare(dateRange.getStart(), due) >= 0 &&
                        SBDateUtils.dateTimeCompare(dateRange.getStart(), evStart) > 0 ||
                        SBDateUtils.dateTimeCompare(dateRange.getEnd_(), evStart) <= 0 &&
                                SBDateUtils.dateTimeCompare(dateRange.getEnd_(), due) < 0) {
                    Result = false;
                } else {
                    Result = true;
                }
            } else if (hasStart != 0 && hasDuration == 0 && hasDue == 0) {
                // DTSTART alone is included when range start <= DTSTART < range end.
                if (SBDateUtils.dateTimeCompare(dateRange.getStart(), evStart) > 0 ||
                        SBDateUtils.dateTimeCompare(dateRange.getEnd_(), evStart) <= 0) {
                    Result = false;
                } else {
                    Result = true;
                }
            } else if (hasStart == 0 && hasDuration == 0 && hasDue != 0) {
                // DUE alone is included when range start < DUE <= range end.
                if (SBDateUtils.dateTimeCompare(dateRange.getStart(), due) >= 0 ||
                        SBDateUtils.dateTimeCompare(dateRange.getEnd_(), due) < 0) {
                    Result = false;
                } else {
                    Result = true;
                }
            } else if (hasStart != 0 || hasDuration != 0 || hasDue != 0) {
                // Any other mix of DTSTART, DURATION and DUE never matches, such as DURATION
                // without DTSTART or all three together.
                Result = false;
            } else if (hasCompleted != 0 && hasCreated != 0) {
                // Excluded only when the range lies wholly after both CREATED and COMPLETED, or
                // wholly before both.
                if (SBDateUtils.dateTimeCompare(dateRange.getStart(), created) > 0 &&
                        SBDateUtils.dateTimeCompare(dateRange.getStart(), completed) > 0 ||
                        SBDateUtils.dateTimeCompare(dateRange.getEnd_(), created) < 0 &&
                                SBDateUtils.dateTimeCompare(dateRange.getEnd_(), completed) < 0) {
                    Result = false;
                } else {
                    Result = true;
                }
            } else if (hasCompleted != 0) {
                // COMPLETED alone is included when range start <= COMPLETED <= range end; both
                // edges count.
                if (SBDateUtils.dateTimeCompare(dateRange.getStart(), completed) > 0 ||
                        SBDateUtils.dateTimeCompare(dateRange.getEnd_(), completed) < 0) {
                    Result = false;
                } else {
                    Result = true;
                }
            } else if (hasCreated != 0) {
                // CREATED alone is included when it is before the range end.
                if (SBDateUtils.dateTimeCompare(dateRange.getEnd_(), created) <= 0) {
                    Result = false;
                } else {
                    Result = true;
                }
            } else {
                // No restrictions.
                Result = true;
            }
        } else if (SBStrUtils.stringEquals(sectionInfo.getName(), "VJOURNAL")) {
            int hasStart;
            Date evStart;
            boolean startIsDateTime;
            try {
                TElDirInfoPropertiesList prcSubProperty = sectionInfo.getProperty("DTSTART");
                hasStart = ((prcSubProperty != null) && (prcSubProperty.getIsSingle()) ? 1 : 0);
                if ((hasStart == 0)) {
                    evStart = null;
                    startIsDateTime = false;
                } else {
                    boolean[] isDateTime = {false};
                    evStart = parseDateTime(timeRangeVars, prcSubProperty, isDateTime);
                    startIsDateTime = isDateTime[0];
                }
            } catch (Exception e) {
                if (SBBaseClasses.defaultExceptionHandler(e, timeRangeVars.self.getInternalObjectID())) {
                    throw e;
                }
                return false;
            }

            if (hasStart != 0 && startIsDateTime) {
                // The journal is included if its start is in the date range.
                if (SBDateUtils.dateTimeCompare(dateRange.getStart(), evStart) > 0 ||
                        SBDateUtils.dateTimeCompare(dateRange.getEnd_(), evStart) <= 0) {
                    Result = false;
                } else {
                    Result = true;
                }
            } else if (hasStart != 0) {
                // A start without a time part covers the whole day.
                if (SBDateUtils.dateTimeCompare(dateRange.getStart(), SBDateUtils.dateTimeAddDays(evStart, 1)) >= 0 ||
                        SBDateUtils.dateTimeCompare(dateRange.getEnd_(), evStart) <= 0) {
                    Result = false;
                } else {
                    Result = true;
                }
            } else {
                // A journal without DTSTART never matches.
                Result = false;
            }
        } else if (SBStrUtils.stringEquals(sectionInfo.getName(), "VFREEBUSY")) {
            int hasStart;
            Date evStart;
            int hasEnd;
            Date evEnd;
            try {
                TElDirInfoPropertiesList prcSubProperty = sectionInfo.getProperty("DTSTART");
                hasStart = ((prcSubProperty != null) && (prcSubProperty.getIsSingle()) ? 1 : 0);
                boolean startIsDateTime;
                if ((hasStart == 0)) {
                    evStart = null;
                    startIsDateTime = false;
                } else {
                    boolean[] isDateTime = {false};
                    evStart = parseDateTime(timeRangeVars, prcSubProperty, isDateTime);
                    startIsDateTime = isDateTime[0];
                }

                prcSubProperty = sectionInfo.getProperty("DTEND");
                hasEnd = ((prcSubProperty != null) && (prcSubProperty.getIsSingle()) ? 1 : 0);
                // The flag array goes in set to the start's kind, and whatever parseDateTime
                // writes back is dropped.
                evEnd = hasEnd == 0 ? null
                        : parseDateTime(timeRangeVars, prcSubProperty, new boolean[]{startIsDateTime});
            } catch (Exception e) {
                if (SBBaseClasses.defaultExceptionHandler(e, timeRangeVars.self.getInternalObjectID())) {
                    throw e;
                }
                return false;
            }

            TElDirInfoPropertiesList prcSubProperty = sectionInfo.getProperty("FREEBUSY");
            // Only presence is checked here. A FREEBUSY that is not single still has its
            // subproperties walked.
            int prcHasSubProperty = ((prcSubProperty != null)) ? 1 : 0;

            // Only a range start after DTEND excludes. A range starting exactly at DTEND therefore
            // still matches, unlike the VEVENT test.
            if (hasStart != 0 && hasEnd != 0) {
                // Regular classical case - if the event has any overlap with the date range,
                // it is included.
                if (SBDateUtils.dateTimeCompare(dateRange.getStart(), evEnd) > 0 ||
                        SBDateUtils.dateTimeCompare(dateRange.getEnd_(), evStart) <= 0) {
                    Result = false;
                } else {
                    Result = true;
                }
            } else if (prcHasSubProperty != 0) {
                // Every FREEBUSY period read has to overlap the date range.
                int fbCount = prcSubProperty.getSubPropertyCount();
                // Stays false when there are no periods.
                Result = false;
                Date fbStart = null;
                Date fbEnd = null;
                for (int i = 0; i <= fbCount - 1; i++) {
                    // Each parse starts from the previous period's values.
                    Date[] periodStart = {fbStart};
                    Date[] periodEnd = {fbEnd};
                    boolean parsed = parseFreeBusy(timeRangeVars, prcSubProperty.getSubProperty(i).getValue(), periodStart, periodEnd);
                    fbStart = periodStart[0];
                    fbEnd = periodEnd[0];
                    // A period that cannot be parsed ends the loop with the result of the last
                    // period read. That is false if it is the first period, otherwise true.
                    if (!parsed) {
                        break;
                    }
                    if (SBDateUtils.dateTimeCompare(dateRange.getStart(), fbEnd) >= 0 ||
                            SBDateUtils.dateTimeCompare(dateRange.getEnd_(), fbStart) <= 0) {
                        Result = false;
                    } else {
                        Result = true;
                    }
                    if (!Result) {
                        break;
                    }
                } // for
            } else {
                Result = false;
            }
        } else if (SBStrUtils.stringEquals(sectionInfo.getName(), "VALARM")) {
            // Note: parentInfo is VEVENT or VTODO here.
            TElDirInfo parentInfo = sectionInfo.getParent();
            // Parsed as parentInfo == null || (not VEVENT and not VTODO). Any other parent, or no
            // parent, never matches.
            if (parentInfo == null || !SBStrUtils.stringEquals(parentInfo.getName(), "VEVENT")
                    && !SBStrUtils.stringEquals(parentInfo.getName(), "VTODO")) {
                return false;
            }
            // Trigger should always be a subproperty, and single.
            TElDirInfoPropertiesList trigger = sectionInfo.getProperty("TRIGGER");
            if ((trigger == null) || !trigger.getIsSingle()) {
                return false;
            }
            Date triggerTime;
            boolean triggerNeg;
            int triggerWeeks, triggerDays;
            int triggerHours, triggerMins;
            int triggerSecs;
            String related;
            int repeat;
            int hasAlarmDuration;
            boolean durNeg;
            int durWeeks, durDays;
            int durHours, durMins;
            int durSecs;
            int hasParentStart;
            Date parentStart;
            int hasParentEnd;
            Date parentEnd;
            int hasParentDuration;
            boolean parentDurNeg;
            int parentDurWeeks, parentDurDays;
            int parentDurHours, parentDurMins;
            int parentDurSecs;
            int hasParentDue;
            Date alarmTime = null;

            try {
                triggerTime = parseDateTime(timeRangeVars, trigger, new boolean[]{false});
                // A trigger that parses to the empty date-time is not an absolute time, so it is
                // read as a duration offset instead.
                if (!SBDateUtils.dateTimeEquals(triggerTime, SBDateUtils.emptyDateTime())) {
                    triggerNeg = false;
                    triggerWeeks = 0;
                    triggerDays = 0;
                    triggerHours = 0;
                    triggerMins = 0;
                    triggerSecs = 0;
                } else {
                    // No absolute trigger time, so the trigger is a duration.
                    String value = trigger.getSingleProperty().getValue();
                    boolean[] negOut = {false};
                    int[] weeksOut = {0};
                    int[] daysOut = {0};
                    int[] hoursOut = {0};
                    int[] minsOut = {0};
                    int[] secsOut = {0};
                    boolean parsed = parseDuration(timeRangeVars, value, negOut, weeksOut, daysOut, hoursOut, minsOut, secsOut);
                    triggerNeg = negOut[0];
                    triggerWeeks = weeksOut[0];
                    triggerDays = daysOut[0];
                    triggerHours = hoursOut[0];
                    triggerMins = minsOut[0];
                    triggerSecs = secsOut[0];
                    if (!parsed) {
                        return false;
                    }
                }

                // Related is optional
                TElDirInfoAttribute attr = trigger.getSingleProperty().attributeByName("RELATED");
                // Without a RELATED attribute, the trigger is taken relative to the parent's
                // start.
                if (attr == null) {
                    related = "START";
                } else {
                    related = attr.getValue();
                }
                TElDirInfoPropertiesList prcSubProperty = sectionInfo.getProperty("REPEAT");
                if ((prcSubProperty == null) || !prcSubProperty.getIsSingle()) {
                    // -1 marks a missing or non-single REPEAT, which the repeat check treats as no
                    // repeats.
                    repeat = -1;
                } else {
                    repeat = SBStrUtils.strToInt(prcSubProperty.getSingleProperty().getValue());
                }

                prcSubProperty = sectionInfo.getProperty("DURATION");
                hasAlarmDuration = ((prcSubProperty != null) && (prcSubProperty.getIsSingle()) ? 1 : 0);
                if ((hasAlarmDuration == 0)) {
                    durNeg = false;
                    durWeeks = 0;
                    durDays = 0;
                    durHours = 0;
                    durMins = 0;
                    durSecs = 0;
                } else {
                    String value = prcSubProperty.getSingleProperty().getValue();
                    boolean[] negOut = {false};
                    int[] weeksOut = {0};
                    int[] daysOut = {0};
                    int[] hoursOut = {0};
                    int[] minsOut = {0};
                    int[] secsOut = {0};
                    boolean parsed = parseDuration(timeRangeVars, value, negOut, weeksOut, daysOut, hoursOut, minsOut, secsOut);
                    durNeg = negOut[0];
                    durWeeks = weeksOut[0];
                    durDays = daysOut[0];
                    durHours = hoursOut[0];
                    durMins = minsOut[0];
                    durSecs = secsOut[0];
                    if (!parsed) {
                        return false;
                    }
                }

                prcSubProperty = parentInfo.getProperty("DTSTART");
                hasParentStart = ((prcSubProperty != null) && (prcSubProperty.getIsSingle()) ? 1 : 0);
                boolean parentIsDateTime;
                if ((hasParentStart == 0)) {
                    parentIsDateTime = false;
                    parentStart = null;
                } else {
                    boolean[] isDateTime = {false};
                    parentStart = parseDateTime(timeRangeVars, prcSubProperty, isDateTime);
                    parentIsDateTime = isDateTime[0];
                }

                prcSubProperty = parentInfo.getProperty("DTEND");
                hasParentEnd = ((prcSubProperty != null) && (prcSubProperty.getIsSingle()) ? 1 : 0);
                if ((hasParentEnd == 0)) {
                    parentEnd = null;
                } else {
                    // The flag goes in as the start's kind and comes back as the end's kind. DUE
                    // is then read with that value.
                    boolean[] isDateTime = {parentIsDateTime};
                    parentEnd = parseDateTime(timeRangeVars, prcSubProperty, isDateTime);
                    parentIsDateTime = isDateTime[0];
                }

                prcSubProperty = parentInfo.getProperty("DURATION");
                hasParentDuration = ((prcSubProperty != null) && (prcSubProperty.getIsSingle()) ? 1 : 0);
                if ((hasParentDuration == 0)) {
                    parentDurNeg = false;
                    parentDurWeeks = 0;
                    parentDurDays = 0;
                    parentDurHours = 0;
                    parentDurMins = 0;
                    parentDurSecs = 0;
                } else {
                    String value = prcSubProperty.getSingleProperty().getValue();
                    boolean[] negOut = {false};
                    int[] weeksOut = {0};
                    int[] daysOut = {0};
                    int[] hoursOut = {0};
                    int[] minsOut = {0};
                    int[] secsOut = {0};
                    boolean parsed = parseDuration(timeRangeVars, value, negOut, weeksOut, daysOut, hoursOut, minsOut, secsOut);
                    parentDurNeg = negOut[0];
                    parentDurWeeks = weeksOut[0];
                    parentDurDays = daysOut[0];
                    parentDurHours = hoursOut[0];
                    parentDurMins = minsOut[0];
                    parentDurSecs = secsOut[0];
                    if (!parsed) {
                        return false;
                    }
                }

                // A parent's DUE becomes the alarm time of a VTODO alarm related to its end.
                prcSubProperty = parentInfo.getProperty("DUE");
                hasParentDue = ((prcSubProperty != null) && (prcSubProperty.getIsSingle()) ? 1 : 0);
                if (hasParentDue != 0) {
                    alarmTime = parseDateTime(timeRangeVars, prcSubProperty, new boolean[]{parentIsDateTime});
                }
            } catch (Exception e) {
                if (SBBaseClasses.defaultExceptionHandler(e, timeRangeVars.self.getInternalObjectID())) {
                    throw e;
                }
                return false;
            }

            // A duration trigger is resolved against the parent. A START-related one is resolved
            // only when the alarm itself has a DURATION; without one, control reaches the last
            // branch and returns false.
            if (SBDateUtils.dateTimeEquals(triggerTime, SBDateUtils.emptyDateTime())) {
                if (SBStrUtils.stringEquals(related, "START") && (hasParentStart != 0) && (hasAlarmDuration != 0)) {
                    alarmTime = addDuration(timeRangeVars, parentStart, triggerNeg, triggerWeeks, triggerDays, triggerHours, triggerMins, triggerSecs);
                } else if (SBStrUtils.stringEquals(parentInfo.getName(), "VEVENT") &&
                        SBStrUtils.stringEquals(related, "END")) {
                    // Without DTEND, the parent's end is derived as DTSTART shifted by its
                    // DURATION. If either is missing, the alarm never matches.
                    if (hasParentEnd == 0) {
                        if (hasParentStart == 0 || hasParentDuration == 0) {
                            return false;
                        }
                        parentEnd = addDuration(timeRangeVars, parentStart, parentDurNeg, parentDurWeeks, parentDurDays, parentDurHours, parentDurMins, parentDurSecs);
                    }
                    alarmTime = addDuration(timeRangeVars, parentEnd, triggerNeg, triggerWeeks, triggerDays, triggerHours, triggerMins, triggerSecs);
                } else if (SBStrUtils.stringEquals(parentInfo.getName(), "VTODO") &&
                        SBStrUtils.stringEquals(related, "END")) {
                    // If the parent has a DUE, alarmTime keeps the DUE read above and no trigger
                    // offset is added. Without a DUE, the end is DTSTART shifted by the parent's
                    // DURATION, and both of those must be present.
                    if (hasParentDue == 0) {
                        if (hasParentStart == 0 || hasParentDuration == 0) {
                            return false;
                        }
                        parentEnd = addDuration(timeRangeVars, parentStart, parentDurNeg, parentDurWeeks, parentDurDays, parentDurHours, parentDurMins, parentDurSecs);
                        alarmTime = addDuration(timeRangeVars, parentEnd, triggerNeg, triggerWeeks, triggerDays, triggerHours, triggerMins, triggerSecs);
                    }
                } else {
                    return false;
                }

                // The alarm is an instant: it matches when range start <= alarmTime < range end.
                if (SBDateUtils.dateTimeCompare(dateRange.getStart(), alarmTime) > 0 ||
                        SBDateUtils.dateTimeCompare(dateRange.getEnd_(), alarmTime) <= 0) {
                    Result = false;
                } else {
                    Result = true;
                }

                // A repeating alarm fires REPEAT more times, one alarm DURATION apart.
                if (!Result && (hasAlarmDuration != 0) && repeat > 0) {
                    // Repeats are checked only when the first alarm misses the range, the alarm
                    // has its own DURATION and REPEAT is positive. An absent REPEAT is stored as
                    // -1, so such an alarm never repeats.
                    Date nextAlarm = addDuration(timeRangeVars, alarmTime, durNeg, durWeeks, durDays, durHours, durMins, durSecs);
                    Result = repeatedAlarmInRange(alarmTime, nextAlarm, repeat, dateRange);
                }
            } else {
                // An absolute trigger is tested as a single instant, and REPEAT is not applied to
                // it.
                if (SBDateUtils.dateTimeCompare(dateRange.getStart(), triggerTime) > 0 ||
                        SBDateUtils.dateTimeCompare(dateRange.getEnd_(), triggerTime) <= 0) {
                    Result = false;
                } else {
                    Result = true;
                }
            }
        } else {
            // Any other component name never matches.
            Result = false;
        }

        return Result;
    }

    /**
     * Decides whether one of the repeats first + k * step, for k from 1 to repeat, falls in the
     * half-open range [start, end). The first alarm itself (k = 0) is not tested here, because the
     * caller has already found it outside the range.
     */
    private static boolean repeatedAlarmInRange(Date firstAlarm, Date nextAlarm, int repeat, TElWebDAVTimeRangeBase dateRange) {
        long first = firstAlarm.getTime();
        long step = nextAlarm.getTime() - first;
        // A zero step puts every repeat on the first alarm, which is already out of range. A
        // repeat below 1 means there are no repeats at all.
        if (step == 0 || repeat < 1) {
            return false;
        }
        long start = dateRange.getStart().getTime();
        long end = dateRange.getEnd_().getTime();
        long k;
        if (step > 0) {
            // This is the smallest k of at least 1 whose occurrence is at or after the range
            // start, found by ceiling division. With first at 0, step 10 and start 25, k = (25 +
            // 9) / 10 = 3 and the occurrence is 30.
            k = (start - first) <= 0 ? 1 : Math.max(1, (start - first + step - 1) / step);
        } else {
            // A negative step moves the occurrences backwards, so k is the smallest one that lands
            // before the range end. With first 100, step -10 and end 75, k = 25 / 10 + 1 = 3 and
            // the occurrence is 70; k = 2 would give 80, which is still outside.
            k = (first - end) < 0 ? 1 : Math.max(1, (first - end) / -step + 1);
        }
        // The nearest candidate comes after the last repeat, so no repeat can reach the range.
        if (k > repeat) {
            return false;
        }
        Date occurrence = new Date(first + k * step);
        // Only the k-th occurrence needs testing. Every earlier one lies on the far side of the
        // range edge used to pick k, and every later one lies further from it, so if this one
        // misses the range all of them do.
        return !(SBDateUtils.dateTimeCompare(dateRange.getStart(), occurrence) > 0 ||
                SBDateUtils.dateTimeCompare(dateRange.getEnd_(), occurrence) <= 0);
    }

    /**
     * Linear search over FPropList: returns the first property whose namespace and name both match
     * exactly (case-sensitive), or null when none does.
     */
    public final TElWebDAVProperty getProperty(String nameSpace, String name)
    {
        int last = FPropList.getCount() - 1;
        for (int i = 0; i <= last; i++)
        {
            String ns = ((TElWebDAVProperty) FPropList.getItem(i)).getNS();
            int mode = ArrayHelper.mode;
            if (ns.equals(nameSpace) && ((TElWebDAVProperty) FPropList.getItem(i)).getName().equals(name))
                return (TElWebDAVProperty) FPropList.getItem(i);
        }
        return null;
    }

    public final void processDeleteReq()
    {
        try
        {
            TSBBoolean isCollection = new TSBBoolean();
            TSBInteger tmpres = new TSBInteger();
            TSBInteger xerror = new TSBInteger();
            TSBInteger res = new TSBInteger();
            TSBWebDAVDepth defaultDepth = TSBWebDAVDepth.wddZero;
            TElDumper dumper = SBDumper.Dumper;
            String ifh = "";
            String pu;
            TElVFSEntryInformationList list;
            TElStringList UnlockedURLs;
            String xml;

            if (dumper != null && dumper.getLevel().fpcOrdinal() != 0)
            {
                TElDumper logDumper = SBDumper.Dumper;
                String objectId = this.getInternalObjectID();
                String[] msg = new String[1];
                ArrayHelper.initStrings(msg, 0);
                msg[0] = "";
                ArrayHelper.concat("FCurrentRequest URL: ", FCurrentRequest.getURL(), msg);
                logDumper.writeString(TSBDumperDetailLevel.ddlDebug, objectId, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "ProcessDeleteReq", msg[0]);
            }
            // xerror starts at 1 and FOnBeforeRemoveResource may change it: 3 refuses the request
            // and 2 makes the server delete without its own checks.
            TSBInteger.assign(1).fpcDeepCopy(xerror);
            if (FOnBeforeRemoveResource.method.method != null)
            {
                FOnBeforeRemoveResource.invoke(this, FCurrentRequest.getURL(), xerror);
                if (TSBInteger.equal(xerror, 3))
                {
                    doStatusCode(503);
                    // This return is outside the try below, so FOnAfterRemoveResource is not
                    // raised and 503 is sent directly.
                    return;
                }
            }

            try
            {
                // Existence, collection, privilege and lock checks are all skipped on this path;
                // only the result of resourceDelete decides between 400 and 204.
                if (TSBInteger.equal(xerror, 2))
                {
                    if (this.resourceDelete(FCurrentRequest.getURL(), TSBInteger.assign(xerror)) != 0)
                        TSBInteger.assign(400).fpcDeepCopy(res);
                    else
                        TSBInteger.assign(204).fpcDeepCopy(res);
                    return;
                }

                if (!resourceExists(FCurrentRequest.getURL(), isCollection))
                {
                    TSBInteger.assign(404).fpcDeepCopy(res);
                    return;
                }

                // Any URL reported as a collection is refused with 403 here, before the privilege
                // and lock steps.
                if (TSBBoolean.assign(isCollection))
                {
                    TSBInteger.assign(403).fpcDeepCopy(res);
                    return;
                }

                // removing a resource needs the unbind privilege on its parent
                pu = SBWebDAVCommon.urlExtractParent(FCurrentRequest.getURL());
                // The unbind bit is checked only when doGetUserPrivileges returns true; a false
                // result lets the delete go ahead.
                if (this.doGetUserPrivileges(pu, tmpres) && TSBInteger.not_equal(TSBInteger.and(tmpres, SBWebDAVServer.wdpUnbind), SBWebDAVServer.wdpUnbind))
                {
                    reportNeedPrivileges(pu, SBWebDAVServer.wdpUnbind);
                    return;
                }

                list = new TElVFSEntryInformationList();
                // res stays 0 until a later step sets it, so every early return below sends
                // whatever code was set just before it.
                TSBInteger.assign(0).fpcDeepCopy(res);
                UnlockedURLs = new TElStringList();
                try
                {
                    // For a resource-type ordinal other than 2 only the request URL is deleted;
                    // otherwise the whole subtree is collected first.
                    if (resourceType(FCurrentRequest.getURL()).fpcOrdinal() != 2)
                        UnlockedURLs.add(FCurrentRequest.getURL());
                    else
                    {
                        TSBWebDAVDepth depth;
                        try
                        {
                            depth = SBWebDAVCommon.strToDepth(TElHTTPUtils.getHeaderByName(FCurrentRequest.getCustomHeaders(), "Depth"));
                        }
                        catch (Exception ex)
                        {
                            // A Depth value that cannot be parsed falls back to wddInfinity unless
                            // the default handler asks for the exception to be rethrown.
                            if (SBBaseClasses.defaultExceptionHandler(ex, this.getInternalObjectID()))
                                throw ex;
                            depth = TSBWebDAVDepth.wddInfinity;
                        }

                        // Only a depth with ordinal 2 is accepted for this kind of resource; any
                        // other depth ends the request with 400.
                        if (depth.fpcOrdinal() != 2)
                        {
                            TSBInteger.assign(400).fpcDeepCopy(res);
                            return;
                        }

                        UnlockedURLs.add(SBWebDAVCommon.urlAddPostfixSlash(FCurrentRequest.getURL()));
                        boolean failed;
                        try
                        {
                            // Recursive enumeration of every entry. Each entry URL is the request
                            // URL with a trailing slash plus the entry's full name, so request /a
                            // and file entry x gives /a/x. Directory entries also get a trailing
                            // slash, for example /a/d/.
                            if (FFSAdapter.enumDirectoryEntries(FCurrentRequest.getURL(), "*", true, list) == 0)
                            {
                                int last = list.getCount() - 1;
                                for (int i = 0; i <= last; i++)
                                {
                                    String[] parts = new String[1];
                                    if (list.getItem(i).getFileType().fpcOrdinal() != 2)
                                    {
                                        ArrayHelper.initStrings(parts, 0);
                                        parts[0] = "";
                                        ArrayHelper.concat(SBWebDAVCommon.urlAddPostfixSlash(FCurrentRequest.getURL()), SBWebDAVCommon.urlFixSlashes(list.getItem(i).getFullName()), parts);
                                    }
                                    else
                                    {
                                        ArrayHelper.initStrings(parts, 0);
                                        parts[0] = "";
                                        String[] pieces = new String[3];
                                        ArrayHelper.initStrings(pieces, 0);
                                        pieces[0] = SBWebDAVCommon.urlAddPostfixSlash(FCurrentRequest.getURL());
                                        pieces[1] = SBWebDAVCommon.urlFixSlashes(list.getItem(i).getFullName());
                                        pieces[2] = "/";
                                        ArrayHelper.concatArray(parts, pieces);
                                    }
                                    xml = parts[0];

                                    UnlockedURLs.add(xml);
                                }
                                failed = false;
                            }
                            else
                            {
                                TSBInteger.assign(500).fpcDeepCopy(res);
                                failed = true;
                            }
                        }
                        finally
                        {
                            // list is freed whether enumeration succeeded or not, before the
                            // failure return below.
                            Object[] os = {list};
                            SBUtils.freeAndNil(os);
                            list = (TElVFSEntryInformationList) os[0];
                        }
                        if (failed)
                        {
                            return;
                        }
                        // The deletion order below is whatever TURLDeleteCompare defines, not the
                        // order of enumeration.
                        Collections.sort(UnlockedURLs, new TURLDeleteCompare());
                    }

                    if (FGlobalLockList != null)
                    {
                        ifh = TElHTTPUtils.getHeaderByName(FCurrentRequest.getCustomHeaders(), "If");
                        // Every enter(false) is paired with done() in the finally block, even if
                        // unlockURL throws.
                        FGlobalLockList.enter(false);
                        ArrayList GLLocked = null;
                        boolean unlocked;
                        try
                        {
                            String url = FCurrentRequest.getURL();
                            ArrayList[] lockedRef = new ArrayList[]{null};
                            TElWebDAVLock[] lockRef = new TElWebDAVLock[]{null};
                            int[] resRef = new int[]{res.value};
                            String[] xmlRef = new String[1];
                            ArrayHelper.initStrings(xmlRef, 0);
                            xmlRef[0] = FRespXML;
                            // unlockURL may set res and append to FRespXML through the one-element
                            // arrays, which are copied back right after the call.
                            unlocked = unlockURL(url, ifh, lockedRef, lockRef, resRef, xmlRef);
                            GLLocked = lockedRef[0];
                            res.value = resRef[0];
                            FRespXML = xmlRef[0];
                            if (!unlocked)
                            {
                                res.fpcDeepCopy(res);
                            }
                            else
                            {
                                // On success, locks from the returned list whose URL equals the
                                // request URL are dropped from the global lock list.
                                int last = GLLocked.getCount() - 1;
                                for (int i = 0; i <= last; i++)
                                {
                                    if (((TElWebDAVLock) GLLocked.getItem(i)).getURL().equals(FCurrentRequest.getURL()))
                                        FGlobalLockList.remove((TElWebDAVLock) GLLocked.getItem(i));
                                }
                            }
                        }
                        finally
                        {
                            FGlobalLockList.done();
                            Object[] os = {GLLocked};
                            SBUtils.freeAndNil(os);
                            GLLocked = (ArrayList) os[0];
                        }
                        // When unlocking fails, the response code is whatever unlockURL left in
                        // res.
                        if (!unlocked)
                            return;
                    }

                    int last = UnlockedURLs.getCount() - 1;
                    for (int i = 0; i <= last; i++)
                    {
                        TElWebDAVLock toRemove = urlLocked(UnlockedURLs.getString(i));
                        // A lock blocks deletion of this URL unless urlChild reports it as lying
                        // under the request URL. A blocked URL gets a 423 lock-token-submitted
                        // entry and is skipped, not deleted.
                        if ((toRemove != null) && !SBWebDAVCommon.urlChild(toRemove.getURL(), FCurrentRequest.getURL()))
                        {
                            String[] parts = new String[1];
                            ArrayHelper.initStrings(parts, 0);
                            parts[0] = FRespXML;
                            String[] pieces = new String[6];
                            ArrayHelper.initStrings(pieces, 0);
                            pieces[0] = FRespXML;
                            pieces[1] = "<d:response><d:href>";
                            pieces[2] = toRemove.getURL();
                            pieces[3] = "</d:href>";
                            pieces[4] = "<d:status>HTTP/1.1 423 Locked</d:status>";
                            pieces[5] = "<d:error><d:lock-token-submitted/></d:error></d:response>";
                            ArrayHelper.concatArray(parts, pieces);
                            FRespXML = parts[0];
                            continue;
                        }

                        // A failed delete adds a 500 entry for that URL but does not stop the
                        // remaining deletions.
                        if (resourceDelete(UnlockedURLs.getString(i), TSBInteger.assign(xerror)) != 0)
                        {
                            String[] parts = new String[1];
                            ArrayHelper.initStrings(parts, 0);
                            parts[0] = FRespXML;
                            String[] pieces = new String[5];
                            ArrayHelper.initStrings(pieces, 0);
                            pieces[0] = FRespXML;
                            pieces[1] = "<d:response><d:href>";
                            pieces[2] = UnlockedURLs.getString(i);
                            pieces[3] = "</d:href>";
                            pieces[4] = "<d:status>HTTP/1.1 500 Internal Server Error</d:status></d:response>";
                            ArrayHelper.concatArray(parts, pieces);
                            FRespXML = parts[0];
                        }
                    }

                    // FRespXML may already hold text from unlockURL. Any collected entries turn
                    // the response into a 207 multistatus; with none, the reply is 204.
                    if ((FRespXML != null) && (FRespXML.length() > 0))
                    {
                        String[] parts = new String[1];
                        ArrayHelper.initStrings(parts, 0);
                        parts[0] = FRespXML;
                        String[] pieces = new String[3];
                        ArrayHelper.initStrings(pieces, 0);
                        pieces[0] = "<?xml version=\"1.0\" encoding=\"utf-8\" ?><d:multistatus xmlns:d=\"DAV:\">";
                        pieces[1] = FRespXML;
                        pieces[2] = "</d:multistatus>";
                        ArrayHelper.concatArray(parts, pieces);
                        FRespXML = parts[0];
                        TSBInteger.assign(207).fpcDeepCopy(res);
                    }
                    else
                        TSBInteger.assign(204).fpcDeepCopy(res);
                }
                finally
                {
                    Object[] os = {UnlockedURLs};
                    SBUtils.freeAndNil(os);
                    UnlockedURLs = (TElStringList) os[0];
                    String[] ifhRef = new String[1];
                    ArrayHelper.initStrings(ifhRef, 0);
                    ifhRef[0] = ifh;
                    SBUtils.releaseString(ifhRef);
                    String[] puRef = new String[1];
                    ArrayHelper.initStrings(puRef, 0);
                    puRef[0] = pu;
                    SBUtils.releaseString(puRef);
                }
            }
            finally
            {
                // Runs after every return inside the outer try, so the handler sees the final res
                // before doStatusCode sends it.
                if (FOnAfterRemoveResource.method.method != null)
                    FOnAfterRemoveResource.invoke(this, FCurrentRequest.getURL(), res);

                doStatusCode(TSBInteger.assign(res));
            }
        }
        catch (Throwable undeclared$)
        {
            // Checked exceptions are rethrown unchanged through rethrow$, so this method needs no
            // throws clause.
            throw rethrow(undeclared$);
        }
    }

    /*
     * Handles a MKCALENDAR request: creates the calendar collection (through the
     * file system adapter or the OnCreateCalendar handler), stores its initial
     * properties, reads the request body and writes the mkcalendar-response.
     */
    public final void processMkCalendarReq() {
        try {
            ProcessMkCalendarReqVars fpcThis = new ProcessMkCalendarReqVars();
            TSBBoolean dirExists = new TSBBoolean();
            TSBInteger dirUserPrivileges = new TSBInteger();
            TSBBoolean calAllowed = new TSBBoolean();
            TSBInteger calAdapterRes = new TSBInteger();
            TSBInteger calendarStatus = new TSBInteger();
            TSBInteger result = new TSBInteger();
            boolean needDelete;
            TElXMLDOMDocument doc = null;
            TElXMLDOMDocument respDoc = null;
            ArrayList props = null;
            TElStringList propValues = null;
            fpcThis.server = this;
            TElDumper dumper = SBDumper.Dumper;
            if ((dumper != null) && (dumper.getLevel().fpcOrdinal() != 0)) { SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, fpcThis.server.getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer",
              "ProcessMkCalendarReq", "FCurrentRequest URL: " + fpcThis.server.FCurrentRequest.getURL()); }
            // MKCALENDAR is refused with 400 while CalDAV support is switched off.
            if (!fpcThis.server.getCalDAVOptions().getUseCalDAV()) {
                fpcThis.server.doStatusCode(400);
                return;
            }
            // An empty request body is refused before any collection is created.
            if (SBStreams.streamSize(fpcThis.server.FData) == 0) {
                fpcThis.server.doStatusCode(400);
                return;
            }
            // Defaults to 1. OnBeforeCreateCalendar may change it: 3 refuses with 503, and 2 hands
            // creation to OnCreateCalendar instead of the file system adapter.
            TSBInteger.assign(1).fpcDeepCopy(calendarStatus);
            if (fpcThis.server.FOnBeforeCreateCalendar.method.method != null) {
                fpcThis.server.FOnBeforeCreateCalendar.invoke(fpcThis.server, fpcThis.server.FCurrentRequest.getURL(), calendarStatus);
                if (TSBInteger.equal(calendarStatus, 3)) {
                    fpcThis.server.doStatusCode(503);
                    return;
                }
            }
            needDelete = false;
            // Every return from here on passes through the finally, which calls
            // OnAfterCreateCalendar and sends result with doStatusCode. The earlier exits (400,
            // 503) skip that handler.
            try
            {
                if (TSBInteger.equal(calendarStatus, 2)) {
                    if (fpcThis.server.FOnCreateCalendar.method.method != null) {
                        TSBInteger.assign(0).fpcDeepCopy(calAdapterRes);
                        fpcThis.server.FOnCreateCalendar.invoke(fpcThis.server, fpcThis.server.FCurrentRequest.getURL(), calAdapterRes);
                    }
                    else {
                        // With status 2 and no OnCreateCalendar handler this nonzero code is not
                        // 103427, so the request ends with 500.
                        TSBInteger.assign(103474).fpcDeepCopy(calAdapterRes);
                    }
                }
                else {
                    // An existing resource is refused with 423 and a resource-must-be-null error
                    // body before anything is created.
                    if (fpcThis.server.resourceExists(fpcThis.server.FCurrentRequest.getURL(), dirExists)) {
                        fpcThis.server.FRespXML = "<?xml version=\"1.0\" encoding=\"utf-8\" ?><D:error xmlns:D=\"DAV:\"><D:resource-must-be-null/></D:error>";
                        TSBInteger.assign(423).fpcDeepCopy(result);
                        return;
                    }
                    String parentURL = SBWebDAVCommon.urlExtractParent(fpcThis.server.FCurrentRequest.getURL());
                    short dirUPrivs = 0;
                    try
                    {
                        // The Bind check applies only when privileges for the parent could be
                        // obtained. If doGetUserPrivileges returns false, creation goes ahead.
                        if (fpcThis.server.doGetUserPrivileges(parentURL, dirUserPrivileges) && TSBInteger.not_equal(TSBInteger.and(dirUserPrivileges, SBWebDAVServer.wdpBind), SBWebDAVServer.wdpBind)) {
                            fpcThis.server.reportNeedPrivileges(parentURL, SBWebDAVServer.wdpBind);
                            dirUPrivs = 2;
                        }
                    }
                    finally
                    {
                        SBUtils.releaseString(new String[] { parentURL });
                    }
                    if ((dirUPrivs & 0x2) != 0) {
                        return;
                    }
                    TSBInteger.assign(fpcThis.server.FFSAdapter.directoryMake(fpcThis.server.FCurrentRequest.getURL())).fpcDeepCopy(calAdapterRes);
                }
                // A failed creation leaves needDelete false, so nothing is removed. Adapter code
                // 103427 gives 409, and any other nonzero code gives 500.
                if (TSBInteger.not_equal(calAdapterRes, 0)) {
                    if (TSBInteger.equal(calAdapterRes, 103427)) {
                        TSBInteger.assign(409).fpcDeepCopy(result);
                    }
                    else {
                        TSBInteger.assign(500).fpcDeepCopy(result);
                    }
                    return;
                }
                // From here on, any return or exception before the end of the block removes the
                // new collection in the finally below, unless it was created through
                // OnCreateCalendar (status 2).
                needDelete = true;
                fpcThis.server.getProperty("DAV:", "getcontenttype").write(fpcThis.server.FCurrentRequest.getURL(), TSBInteger.assign(calendarStatus), "httpd/unix-directory");
                fpcThis.server.getProperty("DAV:", "getcontentlanguage").write(fpcThis.server.FCurrentRequest.getURL(), TSBInteger.assign(calendarStatus), TElHTTPUtils.getHeaderByName(fpcThis.server.FCurrentRequest.getCustomHeaders(), "Content-Language"));
                // The etag is a fresh 20-character random string for each new collection.
                fpcThis.server.getProperty("DAV:", "getetag").write(fpcThis.server.FCurrentRequest.getURL(), TSBInteger.assign(calendarStatus), SBWebDAVCommon.generateRandomStr(20));
                fpcThis.server.getProperty("DAV:", "displayname").write(fpcThis.server.FCurrentRequest.getURL(), TSBInteger.assign(calendarStatus), SBWebDAVCommon.urlExtractResourceName(fpcThis.server.FCurrentRequest.getURL()));
                // Stays 201 when buildResponseElement returns null, and the collection is then
                // kept without a response body.
                TSBInteger.assign(201).fpcDeepCopy(result);
                doc = new  TElXMLDOMDocument();
                TElXMLDOMElement domElement = null;
                TElXMLDOMNode docElement = null;
                TElXMLDOMElement responseElement = null;
                respDoc = new  TElXMLDOMDocument();
                props = new  ArrayList();
                propValues = new  TElStringList();
                try
                {
                    doc.loadFromStream(fpcThis.server.FData);
                }
                catch (Exception e)
                {
                    // The exception is rethrown when the default handler asks for it. Otherwise
                    // the body is rejected with 400.
                    if (SBBaseClasses.defaultExceptionHandler(e, fpcThis.server.getInternalObjectID())) {
                        throw e;
                    }
                    TSBInteger.assign(400).fpcDeepCopy(result);
                    return;
                }
                domElement = doc.getDocumentElement();
                // The root must be mkcalendar in the CalDAV namespace. Otherwise 400, and the
                // collection is removed.
                if ((domElement == null) || (!domElement.getLocalName().equals("mkcalendar")) || (!domElement.getNamespaceURI().equals("urn:ietf:params:xml:ns:caldav"))) {
                    TSBInteger.assign(400).fpcDeepCopy(result);
                    return;
                }
                docElement = respDoc.createElementNS("urn:ietf:params:xml:ns:caldav", fpcThis.server.appendPrefix("urn:ietf:params:xml:ns:caldav", "mkcalendar-response"));
                respDoc.appendChild(docElement);
                domElement = SBXMLUtils.findChildElementByLocalName(domElement, "set");
                if (domElement != null) {
                    if (domElement != null) {
                        TElXMLDOMNode propNode = SBXMLUtils.findChildElementByLocalName(domElement, "prop").getFirstChild();
                        while (propNode != null) {
                            TElWebDAVProperty prop = fpcThis.server.getProperty(propNode.getNamespaceURI(), propNode.getLocalName());
                            // Only these four DAV: properties are collected; anything else in the
                            // set is skipped. props and propValues stay index-aligned for
                            // buildResponseElement.
                            if ((prop != null) && SBStrUtils.stringEquals(prop.getNS(), "DAV:") && (SBStrUtils.stringEquals(prop.getName(), "getcontentlanguage") || (SBStrUtils.stringEquals(prop.getName(), "getetag") || (SBStrUtils.stringEquals(prop.getName(), "displayname") || (SBStrUtils.stringEquals(prop.getName(), "resourcetype")))))) {
                                props.add_2(prop);
                                propValues.add(((TElXMLDOMElement) propNode).getInnerXML());
                            }
                            propNode = propNode.getNextSibling();
                        }
                    }
                }
                else {
                    TSBInteger.assign(400).fpcDeepCopy(result);
                    return;
                }
                // A handler that leaves calAllowed false vetoes the calendar with 500, and the
                // collection is removed.
                if (fpcThis.server.getCalDAVOptions().getOnSetAsCalendar().method.method != null) {
                    fpcThis.server.getCalDAVOptions().getOnSetAsCalendar().invoke(fpcThis.server, fpcThis.server.FCurrentRequest.getURL(), fpcThis.server.FPrincipal, calAllowed);
                    if (TSBBoolean.not(calAllowed)) {
                        TSBInteger.assign(500).fpcDeepCopy(result);
                        return;
                    }
                }
                responseElement = processMkCalendarReqBuildResponseElement(fpcThis, respDoc, fpcThis.server.FCurrentRequest.getURL(), TSBInteger.assign(calendarStatus), props, propValues);
                if (responseElement != null) {
                    // The response is written as UTF-8 without a byte order mark.
                    TElXMLCodec codec = new  TElXMLUTF8Codec();
                    codec.setWriteBOM(false);
                    try
                    {
                        docElement.appendChild(responseElement);
                        respDoc.saveToStream(fpcThis.server.FResponse, (short)0, codec);
                    }
                    finally
                    {
                        SBUtils.freeAndNil(new Object[] { codec });
                    }
                    // A built response element turns the result into 207.
                    TSBInteger.assign(207).fpcDeepCopy(result);
                }
                // Cleared only after every step has succeeded, so the collection is kept just for
                // a complete request.
                needDelete = false;
            }
            finally
            {
                // The nested finally makes sure the after-handler and doStatusCode still run when
                // removing the collection or freeing objects throws.
                try
                {
                    // the collection created for this request is dropped again when it could not be completed
                    if (needDelete) {
                        if (TSBInteger.not_equal(calendarStatus, 2)) {
                            fpcThis.server.FFSAdapter.directoryRemove(fpcThis.server.FCurrentRequest.getURL());
                        }
                    }
                    SBUtils.freeAndNil(new Object[] { doc });
                    SBUtils.freeAndNil(new Object[] { respDoc });
                    SBUtils.freeAndNil(new Object[] { props });
                    SBUtils.freeAndNil(new Object[] { propValues });
                }
                finally
                {
                    if (fpcThis.server.FOnAfterCreateCalendar.method.method != null) {
                        fpcThis.server.FOnAfterCreateCalendar.invoke(fpcThis.server, fpcThis.server.FCurrentRequest.getURL(), result);
                    }
                    fpcThis.server.doStatusCode(TSBInteger.assign(result));
                }
            }
        } catch (Throwable undeclared) {
            // Everything thrown, checked exceptions included, is passed to rethrow, so the method
            // declares no throws clause.
            throw rethrow(undeclared);
        }
    }
    
	public final void processMkColReq()
	{
		ProcessMkColReqVars nestedVars = new ProcessMkColReqVars();
		TSBBoolean vResExists = new TSBBoolean();
		TSBBoolean vIsCol = new TSBBoolean();
		TSBInteger prevPerm = new TSBInteger();
		TSBBoolean handled = new TSBBoolean();
		TSBInteger createResult = new TSBInteger();
		TSBInteger beforeCreateResult = new TSBInteger();
		TSBInteger afterCreateResult = new TSBInteger();
		
		try 
		{ 
			nestedVars.server = this;
			// Debug output is written only when a dumper exists and its level ordinal is non-zero.
			if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
			{
				String[] urlMessage = new String[1];
				ArrayHelper.register(urlMessage, 0);
				urlMessage[0] = "";
				ArrayHelper.concat("FCurrentRequest URL: ", nestedVars.server.FCurrentRequest.getURL(), urlMessage);
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, nestedVars.server.getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", 
				"ProcessMkColReq", urlMessage[0]);
			}
			
			boolean haveContent = SBStreams.streamSize(nestedVars.server.FData) > 0L;
			// a request body is only accepted as an extended MKCOL of CardDAV
			if ((nestedVars.server.getCardDAVOptions().getUseCardDAV())
				|| (!haveContent))
			{
				// A CardDAV request with a body needs AllowExtendedMkCol, otherwise it gets 403.
				if (!(nestedVars.server.getCardDAVOptions().getUseCardDAV())
					|| (!(haveContent))
					|| (nestedVars.server.getCardDAVOptions().getAllowExtendedMkCol()))
				{
					// The default is 1. A before-create handler may set 3 to refuse with 503, or 2
					// to create the collection itself through OnCreateCollection.
					TSBInteger.assign(1).fpcDeepCopy(beforeCreateResult);
					if (nestedVars.server.FOnBeforeCreateCollection.method.method != null)
					{
						nestedVars.server.FOnBeforeCreateCollection.invoke(nestedVars.server,nestedVars.server.FCurrentRequest.getURL(),beforeCreateResult);
						if (TSBInteger.equal(beforeCreateResult,3))
						{
							nestedVars.server.doStatusCode(503);
							
							return;
						}
					}
					
					try 
					{ 
						if (TSBInteger.equal(beforeCreateResult,2))
						{
							if (nestedVars.server.FOnCreateCollection.method.method != null)
							{
								TSBInteger.assign(0).fpcDeepCopy(createResult);
								nestedVars.server.FOnCreateCollection.invoke(nestedVars.server,nestedVars.server.FCurrentRequest.getURL(),createResult);
							}
							else
							{
								// With no create handler, this non-zero result ends up as 500
								// below.
								TSBInteger.assign(103474).fpcDeepCopy(createResult);
							}
						}
						else if (nestedVars.server.resourceExists(nestedVars.server.FCurrentRequest.getURL(),vResExists))
						{
							TSBInteger.assign(405).fpcDeepCopy(afterCreateResult);
							
							return;
						}
						else
						{
							String parentDir = SBWebDAVCommon.urlExtractParent(nestedVars.server.FCurrentRequest.getURL());
							boolean Granted;
							
							try 
							{ 
								// If no privilege information is returned, creation is allowed.
								// Otherwise the parent must carry the wdpBind bit.
								if (nestedVars.server.doGetUserPrivileges(parentDir,prevPerm))
								{
									if (TSBInteger.not_equal(TSBInteger.and(prevPerm,SBWebDAVServer.wdpBind),SBWebDAVServer.wdpBind))
									{
										nestedVars.server.reportNeedPrivileges(parentDir,SBWebDAVServer.wdpBind);
										
										Granted = false;
									}
									else
									{
										Granted = true;
									}
								}
								else
								{
									Granted = true;
								}
							} 
							finally 
							{ 
								// The parent path is released whether or not the privilege check
								// throws.
								String[] parentDirRef = new String[1];
								ArrayHelper.register(parentDirRef, 0);
								parentDirRef[0] = parentDir;
								SBUtils.releaseString(parentDirRef);
							} 
							
							if (Granted)
							{
								if (haveContent)
								{
									String[] pathArr = SBStrUtils.stringSplit(nestedVars.server.FCurrentRequest.getURL(),'/',true); 
									// Every element of the split URL is checked through
									// currentPath. A hit that is a collection with resource type
									// ordinal 2 ends the request with 403 before anything is
									// created.
									for(int i = 0, stop = (pathArr != null ? pathArr.length : 0) - 1; i <= stop; i++)
									{
										int k = i + 1;
										String subPath = nestedVars.server.currentPath(pathArr,k);
										
										if (TSBBoolean.and(nestedVars.server.resourceType(subPath,vResExists,vIsCol).fpcOrdinal() == 2,(vIsCol)))
										{
											TSBInteger.assign(403).fpcDeepCopy(afterCreateResult);
											
											return;
										}
										
										String[] subPathRef = new String[1];
										ArrayHelper.register(subPathRef, 0);
										subPathRef[0] = subPath;
										SBUtils.releaseString(subPathRef);
									}
								}
								
								TSBInteger.assign(nestedVars.server.FFSAdapter.directoryMake(nestedVars.server.FCurrentRequest.getURL())).fpcDeepCopy(createResult);
							}
							else
							{
								return;
							}
						}
						
						TElXMLDOMDocument reqXML = null;
						TElXMLDOMDocument respXML = null;
						TElXMLUTF8Codec utf8Codec = null;
						ArrayList propset = null;
						TElStringList propval = null;
						boolean needToRemove = false;
						try 
						{ 
							TElXMLDOMNode nsNode;
							// A non-zero createResult of 103427 maps to 409; any other non-zero
							// value maps to 500.
							if (TSBInteger.not_equal(createResult,0))
							{
								(TSBInteger.equal(createResult,103427) ? TSBInteger.assign(409) : TSBInteger.assign(500)).fpcDeepCopy(afterCreateResult);
							}
							else
							{
								// The initial properties are written only on success. The content
								// type marks a directory, the language is copied from the request
								// header, the etag is random and the display name is the last URL
								// segment.
								nestedVars.server.getProperty("DAV:", "getcontenttype").write(nestedVars.server.FCurrentRequest.getURL(),TSBInteger.assign(beforeCreateResult),"httpd/unix-directory");
								nestedVars.server.getProperty("DAV:", "getcontentlanguage").write(nestedVars.server.FCurrentRequest.getURL(),TSBInteger.assign(beforeCreateResult),TElHTTPUtils.getHeaderByName(nestedVars.server.FCurrentRequest.getCustomHeaders(),"Content-Language"));
								String newETagValue = SBWebDAVCommon.generateRandomStr(20);
								nestedVars.server.getProperty("DAV:", "getetag").write(nestedVars.server.FCurrentRequest.getURL(),TSBInteger.assign(beforeCreateResult),newETagValue);
								nestedVars.server.getProperty("DAV:", "displayname").write(nestedVars.server.FCurrentRequest.getURL(),TSBInteger.assign(beforeCreateResult),SBWebDAVCommon.urlExtractResourceName(nestedVars.server.FCurrentRequest.getURL()));
								TSBInteger.assign(201).fpcDeepCopy(afterCreateResult);
							}
							
							if (haveContent && TSBInteger.equal(createResult,0))
							{
								// the new collection is removed again unless the request body is processed completely
								needToRemove = true;
								reqXML = new TElXMLDOMDocument();
								respXML = new TElXMLDOMDocument();
								utf8Codec = new TElXMLUTF8Codec();
								utf8Codec.setWriteBOM(false);
								propset = new ArrayList();
								propval = new TElStringList();
								try 
								{ 
									reqXML.loadFromStream(nestedVars.server.FData);
								} 
								catch (Exception E)
								{
									// If the default handler claims the exception, it is rethrown.
									// Otherwise a malformed body gives 400, and the directory is
									// removed in the finally block.
									if (SBBaseClasses.defaultExceptionHandler(E,nestedVars.server.getInternalObjectID()))
									{
										throw E;
									}
									TSBInteger.assign(400).fpcDeepCopy(afterCreateResult);
									return;
								} 
								
								TElXMLDOMElement docElem = reqXML.getDocumentElement();
								if (docElem == null || !docElem.getLocalName().equals("mkcol") || !docElem.getNamespaceURI().equals("DAV:"))
								{
									TSBInteger.assign(400).fpcDeepCopy(afterCreateResult);
								}
								else
								{
									nsNode = respXML.createElementNS("DAV:",nestedVars.server.appendPrefix("DAV:","mkcol-response"));
									respXML.appendChild(nsNode);
									TElXMLDOMElement setTag = SBXMLUtils.findChildElementByLocalName(docElem,"set");
									if (setTag == null)
									{
										TSBInteger.assign(400).fpcDeepCopy(afterCreateResult);
									}
									else
									{
										TElXMLDOMElement propTag = SBXMLUtils.findChildElementByLocalName(setTag,"prop");
										TElXMLDOMElement collTag = SBXMLUtils.findChildElementByLocalName(propTag,"resourcetype");
										if (collTag == null)
										{
											TSBInteger.assign(400).fpcDeepCopy(afterCreateResult);
										}
										else if ((SBXMLUtils.findChildElement(collTag,"collection","DAV:","D") == null) || (SBXMLUtils.findChildElement(collTag,"addressbook","urn:ietf:params:xml:ns:carddav","C") == null))
										{
											TSBInteger.assign(400).fpcDeepCopy(afterCreateResult);
										}
										else
										{
											// DAV: properties that are protected, or already
											// written above, are skipped. Every other child,
											// including unknown properties with a null entry, is
											// kept, so propset and propval stay index-aligned.
											for(TElXMLDOMNode propNode = propTag.getFirstChild(); propNode != null; propNode = propNode.getNextSibling())
											{
												TElWebDAVProperty currentProperty = nestedVars.server.getProperty(propNode.getNamespaceURI(),propNode.getLocalName());
												if (currentProperty != null && SBStrUtils.stringEquals(currentProperty.getNS(),"DAV:"))
												{
													if (currentProperty.getProtect())
													{
														continue;
													}
													else if (SBStrUtils.stringEquals(currentProperty.getName(),"getcontentlanguage"))
													{
														continue;
													}
													else if (SBStrUtils.stringEquals(currentProperty.getName(),"getetag"))
													{
														continue;
													}
													else if (SBStrUtils.stringEquals(currentProperty.getName(),"displayname"))
													{
														continue;
													}
												}
												propset.add_2(currentProperty);
												propval.add(((TElXMLDOMElement)(propNode)).getInnerXML());
											}
											
											if (nestedVars.server.getCardDAVOptions().getOnSetAsAddressBook().method.method != null)
											{
												// The URL gets a trailing slash for the address
												// book. If the handler leaves handled false, the
												// result is 500 and the new collection is removed.
												nestedVars.server.getCardDAVOptions().getOnSetAsAddressBook().invoke(nestedVars.server,SBWebDAVCommon.urlAddPostfixSlash(nestedVars.server.FCurrentRequest.getURL()),nestedVars.server.FPrincipal,handled);
												if (TSBBoolean.not(handled))
												{
													TSBInteger.assign(500).fpcDeepCopy(afterCreateResult);
													return;
												}
											}
											
											TElXMLDOMElement respNode = processMkColReqBuildResponseElement(nestedVars, respXML,nestedVars.server.FCurrentRequest.getURL(),TSBInteger.assign(beforeCreateResult),propset,propval);
											nsNode.appendChild(respNode);
											respXML.saveToStream(nestedVars.server.FResponse,(short) 0,utf8Codec);
											TSBInteger.assign(201).fpcDeepCopy(afterCreateResult);
											// Cleared only after the response is serialised, so
											// the collection is kept only on full success.
											needToRemove = false;
										}
									}
								}
							}
						} 
						finally 
						{ 
							// Removal happens only while a body was being processed and failed
							// part-way. When beforeCreateResult is 2 the collection came from
							// OnCreateCollection, so the server leaves it in place.
							if (needToRemove && TSBInteger.not_equal(beforeCreateResult,2))
							{
								nestedVars.server.FFSAdapter.directoryRemove(nestedVars.server.FCurrentRequest.getURL());
							}
							
							// Each object is passed in a one-element array so freeAndNil can nil
							// the reference, and the local is read back afterwards.
							Object[] reqXMLRef = new Object[1];
							reqXMLRef[0] = reqXML;
							SBUtils.freeAndNil(reqXMLRef);
							reqXML = (TElXMLDOMDocument) reqXMLRef[0];
							Object[] respXMLRef = new Object[1];
							respXMLRef[0] = respXML;
							SBUtils.freeAndNil(respXMLRef);
							respXML = (TElXMLDOMDocument) respXMLRef[0];
							Object[] utf8CodecRef = new Object[1];
							utf8CodecRef[0] = utf8Codec;
							SBUtils.freeAndNil(utf8CodecRef);
							utf8Codec = (TElXMLUTF8Codec) utf8CodecRef[0];
							Object[] propsetRef = new Object[1];
							propsetRef[0] = propset;
							SBUtils.freeAndNil(propsetRef);
							propset = (ArrayList) propsetRef[0];
							Object[] propvalRef = new Object[1];
							propvalRef[0] = propval;
							SBUtils.freeAndNil(propvalRef);
							propval = (TElStringList) propvalRef[0];
						} 
					} 
					finally 
					{ 
						if (nestedVars.server.FOnAfterCreateCollection.method.method != null)
						{
							nestedVars.server.FOnAfterCreateCollection.invoke(nestedVars.server,nestedVars.server.FCurrentRequest.getURL(),afterCreateResult);
						}
						nestedVars.server.doStatusCode(TSBInteger.assign(afterCreateResult));
					} 
					
					return;
				}
				
				nestedVars.server.doStatusCode(403);
				return;
			}
			
			nestedVars.server.doStatusCode(400);
			
			return;
		} 
		catch (Throwable thrown) 
		{ 
			throw rethrow(thrown);
		} 
	}
    public final void processPropfindReq()
    {
        // Default overload: passes null, false and 0.
        processPropfindReq(null,false, 0);
    }

	public final void processProppatchReq()
	{
		try {
			ServerProcessProppatchReqNestedVars nestedVars = new ServerProcessProppatchReqNestedVars();
			nestedVars.server = this;
			TSBBoolean fStatusExists = new TSBBoolean();
			TSBInteger privs = new TSBInteger();
			TSBInteger respCode = new TSBInteger();
			TSBInteger state = new TSBInteger();

			if (SBDumper.Dumper != null) {
				if (SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
					SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, nestedVars.server.getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "ProcessProppatchReq", (("FCurrentRequest URL: ") + (nestedVars.server.FCurrentRequest.getURL())));
				}
			}

			// The status code starts at 0 and state at 1. The before-event may change state. Only
			// state 1 runs the existence, privilege and lock checks below, and state 3 aborts the
			// request.
			IntegerCopier.copyIntegers(0, respCode, 1, state);
			if (nestedVars.server.FOnBeforeWriteProperties.method.method != null) {
				nestedVars.server.FOnBeforeWriteProperties.invoke(nestedVars.server, nestedVars.server.FCurrentRequest.getURL(), state);
				if (TSBInteger.equal(state, 3)) {
					nestedVars.server.doStatusCode(503);
					return;
				}

			}

			boolean ok = false;
			TElWebDAVLock olock = null;
			ArrayList nodes = null;
			String ifheader = "";
			try {
				if (TSBInteger.equal(state, 1)) {
					if (!nestedVars.server.resourceExists(nestedVars.server.FCurrentRequest.getURL(), fStatusExists)) {
						TSBInteger.assign(404).fpcDeepCopy(respCode);
						return;
					}
					if (nestedVars.server.doGetUserPrivileges(nestedVars.server.FCurrentRequest.getURL(), privs)) {
						if (TSBInteger.not_equal(TSBInteger.and(privs, SBWebDAVServer.wdpWriteProps), SBWebDAVServer.wdpWriteProps)) {
							nestedVars.server.reportNeedPrivileges(nestedVars.server.FCurrentRequest.getURL(), SBWebDAVServer.wdpWriteProps);
							return;
						}

					}

					// check the "If" header against the existing locks and take the lock into use
					if (nestedVars.server.FGlobalLockList != null) {
						ifheader = TElHTTPUtils.getHeaderByName(nestedVars.server.FCurrentRequest.getCustomHeaders(), "If");
						// The lock list stays entered while the If header is matched and the lock
						// is taken into use, so both happen as one step. It is always left in the
						// finally, and the node list returned by unlockURL is freed there too.
						nestedVars.server.FGlobalLockList.enter(false);
						try {
							TElWebDAVLock[] olock_ = {olock};
							ArrayList[] nodes_ = {nodes};
							int[] respCode_ = {respCode.value};
							String[] FRespXML_ = {nestedVars.server.FRespXML};
							ok = nestedVars.server.unlockURL(nestedVars.server.FCurrentRequest.getURL(), ifheader, nodes_, olock_, respCode_, FRespXML_);
							olock = olock_[0];
							nodes = nodes_[0];
							respCode.value = respCode_[0];
							nestedVars.server.FRespXML = FRespXML_[0];
							if (ok) {
								if (olock != null) {
									// The endUse in the later finally is reached only after this
									// step succeeds. A failed beginUse returns with 423 before
									// that try is entered, so a lock that was never taken into use
									// is never released.
									if (!olock.beginUse()) {
										TSBInteger.assign(423).fpcDeepCopy(respCode);
										return;
									}

								}

							}

						} 

						finally {
							nestedVars.server.FGlobalLockList.done();
							Object[] nodes__ = {nodes};
							SBUtils.freeAndNil(nodes__);
							nodes = (ArrayList) nodes__[0];
						}

						// unlockURL has already set the status code and FRespXML for the failure
						// reply.
						if (!ok) {
							return;
						}

					}

				}

				TElXMLDOMDocument propertyUpdateTree = new TElXMLDOMDocument();
				TElXMLDOMDocument multistatusTree = new TElXMLDOMDocument();
				ArrayList properties = new ArrayList();
				TElStringList values = new TElStringList();
				TSBObjectList stubProperties = new TSBObjectList();
				try {
					try {
						propertyUpdateTree.loadFromStream(nestedVars.server.FData);
					}
					catch (Exception __PopSTACKTRY) {
						// A parse failure becomes 400 unless the default handler asks for the
						// exception to be rethrown.
						if (SBBaseClasses.defaultExceptionHandler(__PopSTACKTRY, nestedVars.server.getInternalObjectID())) throw __PopSTACKTRY;
						else {
							TSBInteger.assign(400).fpcDeepCopy(respCode);
							return;
						}
					}

					TElXMLDOMElement propertyUpdateElement = propertyUpdateTree.getDocumentElement();
					if (propertyUpdateElement != null) {
						String temp = propertyUpdateElement.getLocalName();
						// The root element must be propertyupdate in the DAV: namespace. Any other
						// root, or a missing one, gives 400.
						if (!temp.equals("propertyupdate") ||  !propertyUpdateElement.getNamespaceURI().equals("DAV:")) {
							TSBInteger.assign(400).fpcDeepCopy(respCode);
							return;
						}

					} else {
						TSBInteger.assign(400).fpcDeepCopy(respCode);
						return;
					}

					final TElXMLDOMNode node = multistatusTree.createElementNS("DAV:", nestedVars.server.appendPrefix("DAV:", "multistatus"));
					multistatusTree.appendChild(node);
					TElXMLDOMElement setElement = SBXMLUtils.findChildElementByLocalName(propertyUpdateElement, "set");
					TElXMLDOMElement removeElement = SBXMLUtils.findChildElementByLocalName(propertyUpdateElement, "remove");
					// A propertyupdate holding neither set nor remove is rejected with 400.
					if (setElement != null ||  removeElement != null) {
						if (setElement != null) {
							TElXMLDOMNode child = SBXMLUtils.findChildElementByLocalName(setElement, "prop").getFirstChild();
							while (child != null) {
								TElWebDAVProperty prop = nestedVars.server.getProperty(child.getNamespaceURI(), child.getLocalName());
								if (prop == null) {
									// Properties with no match in getProperty get stubs, so they
									// still show up in the multistatus reply.
									stubProperties.add_2(createStubProperty(nestedVars, child.getNamespaceURI(), child.getLocalName()));
								} else {
									// Set entries are added before any remove entries. This keeps
									// values[i] paired with properties[i] for the first
									// values.count entries, while remove entries have no value.
									properties.add_2(prop);
									String temp = ((TElXMLDOMElement) child).getInnerXML();
									values.add(temp);
								}

								child = child.getNextSibling();
							}
						}

						if (removeElement != null) {
							TElXMLDOMNode child = SBXMLUtils.findChildElementByLocalName(removeElement, "prop").getFirstChild();
							while (child != null) {
								TElWebDAVProperty prop = nestedVars.server.getProperty(child.getNamespaceURI(), child.getLocalName());
								if (prop != null) {
									properties.add_2(prop);
								} else {
									stubProperties.add_2(createStubProperty(nestedVars, child.getNamespaceURI(), child.getLocalName()));
								}

								child = child.getNextSibling();
							}
						}

						node.appendChild(buildResponseElement(nestedVars, multistatusTree, nestedVars.server.FCurrentRequest.getURL(), TSBInteger.assign(state), properties, values, stubProperties));
						{
							TElXMLCodec Codec = new TElXMLUTF8Codec();
							// The multistatus body is written as UTF-8 without a byte order mark.
							Codec.setWriteBOM(false);
							try {
								multistatusTree.saveToStream(nestedVars.server.FResponse, (short) 0, Codec);
							} 

							finally {
								Object[] Codec__ = {Codec};
								SBUtils.freeAndNil(Codec__);
								Codec = (TElXMLCodec) Codec__[0];
							}

						}

						// 207 is set only after the body has been serialized, so any exception
						// above leaves the earlier code in place.
						TSBInteger.assign(207).fpcDeepCopy(respCode);
					} else {
						TSBInteger.assign(400).fpcDeepCopy(respCode);
						return;
					}

				}
				finally {
					// release the lock taken into use above
					if (TSBInteger.equal(state, 1)) {
						if (nestedVars.server.FGlobalLockList != null) {
							if (olock != null) {
								nestedVars.server.FGlobalLockList.enter(false);
								try {
									olock.endUse();
								}
								finally {
									nestedVars.server.FGlobalLockList.done();
								}
							}

						}

					}

					Object[] propertyUpdateTree__ = {propertyUpdateTree};
					SBUtils.freeAndNil(propertyUpdateTree__);
					propertyUpdateTree = (TElXMLDOMDocument) propertyUpdateTree__[0];
					Object[] multistatusTree__ = {multistatusTree};
					SBUtils.freeAndNil(multistatusTree__);
					multistatusTree = (TElXMLDOMDocument) multistatusTree__[0];
					Object[] properties__ = {properties};
					SBUtils.freeAndNil(properties__);
					properties = (ArrayList) properties__[0];
					Object[] values__ = {values};
					SBUtils.freeAndNil(values__);
					values = (TElStringList) values__[0];
					Object[] stubProperties__ = {stubProperties};
					SBUtils.freeAndNil(stubProperties__);
					stubProperties = (TSBObjectList) stubProperties__[0];
				}

			} 

			finally {
				if (nestedVars.server.FOnAfterWriteProperties.method.method != null) {
					nestedVars.server.FOnAfterWriteProperties.invoke(nestedVars.server, nestedVars.server.FCurrentRequest.getURL(), respCode);
				}

				nestedVars.server.doStatusCode(TSBInteger.assign(respCode));
			}

		} catch (Throwable ex) { throw rethrow(ex); }
	}

	public final void processRequest() throws Exception 
	{
		RequestNestedVars state = new RequestNestedVars();
		state.self = this;
		// One-element arrays act as out parameters for isWellKnownURL.
		boolean[] wellKnownCard = new boolean[] { false };
		boolean[] wellKnownCal = new boolean[] { false };
		boolean wellKnown = isWellKnownURL(state, wellKnownCard, wellKnownCal);
		boolean cardWellKnown = wellKnownCard[0];
		boolean calWellKnown = wellKnownCal[0];
		// Well-known redirects need both FUseWellKnownURIs and ACL. CardDAV wins when both address
		// book and calendar apply, and the request is only flagged, never dispatched.
		if (((wellKnown && state.self.FUseWellKnownURIs)) && state.self.getACLOptions().getUseACL()) {
			if (state.self.getCardDAVOptions().getUseCardDAV() && cardWellKnown) {
				state.self.FRedirectToAddressBook = true;
			} else if (state.self.getCalDAVOptions().getUseCalDAV() && calWellKnown) {
				state.self.FRedirectToCalendar = true;
			}
			return;
		}
		final int I_CONST1 = 1;
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) SBDumper.Dumper.writeString(ddlDebug, state.self.getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "ProcessRequest", "FCurrentRequest Method: " + SBStrUtils.intToStr(state.self.FCurrentRequest.getMethod().fpcOrdinal()));
		int fpcOrdinal = state.self.FCurrentRequest.getMethod().fpcOrdinal();
		switch (fpcOrdinal)
		{
			case 0 : 
				state.self.processGetReq();
				break;
			case I_CONST1 : 
				state.self.processPutReq();
				break;
			case 1 + 1 : 
				state.self.processHeadReq();
				break;
			case 2 + 1 : 
				state.self.processOptionsReq();
				break;
			case 3 + 1 : 
				state.self.processDeleteReq();
				break;
			// This ordinal is also handled as a PUT.
			case 4 + 1 + 1 : 
				state.self.processPutReq();
				break;
			// Ordinal 8 carries methods outside the enumeration; the name is upper-cased so that
			// matching ignores case. Ordinals 5 and 7 fall through to processUnknownReq.
			case 8 : 
				String customMethod = SBStrUtils.stringToUpperInvariant(state.self.FCurrentRequest.getCustomMethod());
				if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) SBDumper.Dumper.writeString(ddlDebug, state.self.getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "ProcessRequest", "FCurrentRequest CustomMethod: " + customMethod);
				if (customMethod.equals("LOCK")) {
					// A LOCK request without a body refreshes an existing lock
					if (SBStreams.streamSize(state.self.FData) > 0) {
						state.self.processLockReq();
					} else
						state.self.processRefreshLockReq();
				} else if (customMethod.equals("MKCOL"))
					state.self.processMkColReq();
				else if (customMethod.equals("MOVE"))
					state.self.processCopyReq(true);
				else if (customMethod.equals("COPY"))
					state.self.processCopyReq(false);
				else if (customMethod.equals("UNLOCK"))
					state.self.processUnlockReq();
				else if (customMethod.equals("PROPFIND"))
					state.self.processPropfindReq();
				else if (customMethod.equals("PROPPATCH"))
					state.self.processProppatchReq();
				else if (customMethod.equals("ACL"))
					state.self.processACLReq();
				else if (customMethod.equals("REPORT"))
					state.self.processReportReq();
				else if (customMethod.equals("MKCALENDAR"))
					state.self.processMkCalendarReq();
				else
					state.self.processUnknownReq();
				break;
			default : 
				state.self.processUnknownReq();
		}
	}

	public final void putVCard(String name, String fileName) 
	{
		// This method owns the stream and frees it even when putVCard throws.
		TElFileStream stream = new TElFileStream(fileName, 66);
		try
		{
			putVCard(name, stream);
		}
		finally
		{
			SBUtils.freeAndNil(new Object[] { stream });
		}
	}


	public final void reportNeedPrivileges(String href, short privilege_) 
	{
		// The error body goes into FRespXML before the 403 status is raised.
		FRespXML = "<?xml version=\"1.0\" encoding=\"utf-8\" ?>" + "<D:error xmlns:D=\"DAV:\">" + "<D:need-privileges>" + "<D:resource><D:href>" + escapeXMLText(href) + "</D:href>" + "<D:privilege><D:" + SBWebDAVServer.privilegeToStr(privilege_) + "/></D:privilege></D:resource>" + "</D:need-privileges></D:error>";
		doStatusCode(403 );
	}


	public final TSBFileType resourceType(String path) 
	{
		TSBFileType sftUnknown = TSBFileType.sftUnknown;
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) SBDumper.Dumper.writeString(ddlDebug, this.getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "ResourceType", "URL: " + path);
		// The file check runs first, so a path that is both a file and a directory is reported as
		// a file; neither yields sftUnknown.
		if (FFSAdapter.fileExists(path)) {
			sftUnknown = TSBFileType.sftFile;
		} else if (FFSAdapter.directoryExists(path)) {
			sftUnknown = TSBFileType.sftDirectory;
		}
		else
			sftUnknown = TSBFileType.sftUnknown;
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) SBDumper.Dumper.writeString(ddlDebug, this.getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "ResourceType", "Result: " + SBStrUtils.intToStr(sftUnknown.fpcOrdinal()));
		return sftUnknown;
	}



	public final boolean evaluateFilter(TElVCard card, TElWebDAVAddressBookRequest request) 
	{
		boolean result;
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
			if (request != null) {
				SBDumper.Dumper.writeString(ddlDebug, this.getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "BuildCompPropList", "Filter Filters Count: " + SBStrUtils.intToStr(request.getFilters().getCount()));
				SBDumper.Dumper.writeString(ddlDebug, this.getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "BuildCompPropList", "Filter Test: " + SBStrUtils.intToStr(request.getTest().fpcOrdinal()));
			}
			if (card != null) {
				SBDumper.Dumper.writeString(ddlDebug, this.getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "BuildCompPropList", "VCard Name: " + card.getName());
				SBDumper.Dumper.writeString(ddlDebug, this.getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "BuildCompPropList", "VCard FullPath: " + card.getFullPath());
			}
		}
		// No filters means every card matches. From here on, request must be non-null.
		if (request.getFilters().getCount() == 0) {
			result = true;
			return result;
		}
		// Test ordinal 1 requires every filter to match and ordinal 0 needs any one; the starting
		// value is what each mode returns when the loop finds no deciding filter. Any other
		// ordinal returns false.
		result = request.getTest().fpcOrdinal() == 1;
		for (int i = 0, stop = request.getFilters().getCount() - 1; i <= stop; i++)
		{
			TElCardDavPropFilter item = (TElCardDavPropFilter) request.getFilters().getItem(i);
			switch (request.getTest().fpcOrdinal())
			{
				case 0 : 
					if (this.evaluateSubFilter(card, item))
						return true;
					break;
				case 1 : 
					if (this.evaluateSubFilter(card, item) == false)
						return false;
					break;
			}
		}
		return result;
	}

	public final boolean evaluateParamFilter(TElDirInfoProperty property, TElCalDavParamFilter filter) 
	{
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0 && (filter != null)) {
			SBDumper.Dumper.writeString(ddlDebug, this.getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "EvaluateParamFilter", "ParamFilter Name: " + filter.getName());
			SBDumper.Dumper.writeString(ddlDebug, this.getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "EvaluateParamFilter", "ParamFilter Empty: " + SBUtils.sbBoolToStr(filter.getEmpty()));
			SBDumper.Dumper.writeString(ddlDebug, this.getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "EvaluateParamFilter", "ParamFilter IsNotDefined: " + SBUtils.sbBoolToStr(filter.getIsNotDefined()));
		}
		TElDirInfoAttribute attr = property.attributeByName(filter.getName());
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0 && (attr == null)) {
			SBDumper.Dumper.writeString(ddlDebug, this.getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "EvaluateParamFilter", "Attr: NULL");
		}
		boolean result = true;
		// This branch runs when the attribute is absent or the filter is not empty; an attribute
		// that is present with an empty filter keeps the result true.
		if (attr == null || !filter.getEmpty()) {
			if (!filter.getIsNotDefined()) {
				if (filter.getTextMatch() == null)
					result = false;
				else
					result = evaluateTextMatchSingle(attr, filter.getTextMatch());
				if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) SBDumper.Dumper.writeString(ddlDebug, this.getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "EvaluateParamFilter", "Result: " + SBUtils.sbBoolToStr(result));
			} else if (attr != null)
				result = false;
		}
		return result;
	}

	public final boolean evaluateTextMatchSingle(TElDirInfoProperty property, TElWebDAVTextMatchFilter filter) 
	{
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
			if (property != null) {
				SBDumper.Dumper.writeString(ddlDebug, this.getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "EvaluateTextMatchSingle", "Prop Name: " + property.getName());
				SBDumper.Dumper.writeString(ddlDebug, this.getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "EvaluateTextMatchSingle", "Prop Value: " + property.getValue());
			}
			if (filter != null) {
				SBDumper.Dumper.writeString(ddlDebug, this.getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "EvaluateTextMatchSingle", "TextMatch Collation: " + SBStrUtils.intToStr(filter.getCollation().fpcOrdinal()));
				SBDumper.Dumper.writeString(ddlDebug, this.getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "EvaluateTextMatchSingle", "TextMatch MatchType: " + SBStrUtils.intToStr(filter.getMatchType().fpcOrdinal()));
				SBDumper.Dumper.writeString(ddlDebug, this.getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "EvaluateTextMatchSingle", "TextMatch Value: " + filter.getValue());
				SBDumper.Dumper.writeString(ddlDebug, this.getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "EvaluateTextMatchSingle", "TextMatch NegateCondition: " + SBUtils.sbBoolToStr(filter.getNegateCondition()));
			}
		}
		// Any exception below, including one from a null property or filter, is logged and turns
		// into false rather than propagating.
		boolean result = false;
		try
		{
			final int I_CONST1 = 1;
			final int I_CONST2 = 2;
			TElWebDAVCollation collation = TElWebDAVCollation.createInstance(TElWebDAVCollation.class, filter.getCollation());
			try
			{
				switch (filter.getMatchType().fpcOrdinal())
				{
					case 0 : 
						result = collation.equals(property.getValue(), filter.getValue());
						break;
					case I_CONST1 : 
						if (collation.indexOf(property.getValue(), filter.getValue()) >= I_CONST1)
							result = true;
						else
							result = false;
						break;
					case I_CONST1 + I_CONST1 : 
						result = collation.startsWith(property.getValue(), filter.getValue());
						break;
					case I_CONST2 + I_CONST1 : 
						result = collation.endsWith(property.getValue(), filter.getValue());
						break;
					default : 
						result = false;
						break;
				}
				// Negation is applied after the match type, so an unknown match type (false)
				// becomes true when negated.
				if (filter.getNegateCondition())
					result = !result;
			}
			finally
			{
				// The collation is released even when a comparison throws.
				SBUtils.freeAndNil(new Object[] { collation });
			}
		}
		catch (Exception e)
		{
			if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) SBDumper.Dumper.writeException(ddlDebug, this.getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "EvaluateTextMatchSingle", e);
			return false;
		}
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) SBDumper.Dumper.writeString(ddlDebug, this.getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "EvaluateTextMatchSingle", "Result: " + SBUtils.sbBoolToStr(result));
		return result;
	}
    // Returns true as soon as one sub-property time lies within [start, end) of the time range.
    public final boolean evaluateTimeRange(TElDirInfoPropertiesList props, TElWebDAVTimeRangeBase timeRange)
    {
        
        boolean Result;

        TElDumper dumper = SBDumper.Dumper;
        // Range bounds are logged only when tracing is enabled and a range was passed.
        if (dumper != null && dumper.getLevel().fpcOrdinal() != 0 && timeRange != null) {
            TElDumper startDumper = SBDumper.Dumper;
            TSBDumperDetailLevel ddlDebug = TSBDumperDetailLevel.ddlDebug;
            String startObjectID = getInternalObjectID();
            String[] startMsg = new String[1];
            ArrayHelper.initStrings(startMsg, 0);
            startMsg[0] = "";
            // concat writes its result into the one-element array, which is why msg[0] is cleared
            // first.
            ArrayHelper.concat("TimeRange Start: ", SBDateUtils.dateTimeToString(timeRange.getStart()), startMsg);
            startDumper.writeString(ddlDebug, startObjectID, "DAVServer", "SBWebDAVServer", "TElWebDAVServer",
                    "EvaluateTimeRange", startMsg[0]);
            TElDumper endDumper = SBDumper.Dumper;
            String endObjectID = getInternalObjectID();
            String[] endMsg = new String[1];
            ArrayHelper.initStrings(endMsg, 0);
            endMsg[0] = "";
            ArrayHelper.concat("TimeRange End: ", SBDateUtils.dateTimeToString(timeRange.getEnd_()), endMsg);
            endDumper.writeString(ddlDebug, endObjectID, "DAVServer", "SBWebDAVServer", "TElWebDAVServer",
                    "EvaluateTimeRange", endMsg[0]);
        }

    	// spi is the last valid index, so an empty list gives -1 and returns false without parsing
    	// anything.
    	int spi = props.getSubPropertyCount() - 1;
    	if (spi >= 0) {
    		int idx = -1;
    		// idx starts at -1 and is incremented first, so the first pass reads index 0.
    		do {
    			idx++;
    			String propVal = props.getSubProperty(idx).getValue();
    			TElDumper valueDumper = SBDumper.Dumper;
    			if (valueDumper != null && valueDumper.getLevel().fpcOrdinal() != 0) {
    				TElDumper writer = SBDumper.Dumper;
    				TSBDumperDetailLevel ddlDebug = TSBDumperDetailLevel.ddlDebug;
    				String internalObjectID = getInternalObjectID();
    				String[] msg = new String[1];
    				ArrayHelper.initStrings(msg, 0);
    				msg[0] = "";
    				ArrayHelper.concat("SubProperties Value: ", propVal, msg);
    				writer.writeString(ddlDebug, internalObjectID, "DAVServer", "SBWebDAVServer", "TElWebDAVServer",
    						"EvaluateTimeRange", msg[0]);
    			}
    			Date propValDT = SBWebDAVCommon.calDAVTimeToDateTime(propVal);
    			// The loop stops at the first match. For example, with three sub-properties where
    			// the second matches, the loop ends at idx 1 and the third value is never parsed.
    			// With no match, the result comes from the last value.
    			Result = (SBDateUtils.dateTimeCompare(timeRange.getStart(), propValDT) <= 0) && 
    				(SBDateUtils.dateTimeCompare(timeRange.getEnd_(), propValDT) > 0);
    		} while (!Result && spi > idx);
    	} else {
    		Result = false;
    	}

    	// The outcome is logged on both the empty and non-empty paths.
    	TElDumper resultDumper = SBDumper.Dumper;
    	if (resultDumper != null && resultDumper.getLevel().fpcOrdinal() != 0) {
    		TElDumper writer = SBDumper.Dumper;
    		TSBDumperDetailLevel ddlDebug = TSBDumperDetailLevel.ddlDebug;
    		String internalObjectID = getInternalObjectID();
    		String[] msg = new String[1];
    		ArrayHelper.initStrings(msg, 0);
    		msg[0] = "";
    		ArrayHelper.concat("Result: ", SBUtils.sbBoolToStr(Result), msg);
    		writer.writeString(ddlDebug, internalObjectID, "DAVServer", "SBWebDAVServer", "TElWebDAVServer",
    				"EvaluateTimeRange", msg[0]);
    	}

    	return Result;
    }

	/**
	 * Answers a PROPFIND, or a CardDAV/CalDAV query or multiget report, by building a multistatus
	 * document. RequestElement, when given, replaces parsing the body from FData.
	 */
	public final void processPropfindReq(final TElXMLDOMElement RequestElement, boolean DefaultZeroDepth, final int StatusCodeProc)
	{
		try
		{
			PropfindNestedVars locals = new PropfindNestedVars();
			TSBBoolean ResourceView = new TSBBoolean();
			TSBInteger DefPrivs = new TSBInteger();
			TSBInteger ReadProcStatus = new TSBInteger();
			TSBInteger ReadSubresProcStatus = new TSBInteger();
			TSBInteger StatusCode = new TSBInteger();
			TSBWebDAVPropfindMode mode = TSBWebDAVPropfindMode.pfmProp;
			TSBWebDAVDepth depth = TSBWebDAVDepth.wddZero;
			TSBFileType ResourceType = TSBFileType.sftUnknown;
			locals.owner = this;
			if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
			{
				if (RequestElement != null)
					SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, locals.owner.getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "ProcessPropfindReq", ("" + "Root: " + RequestElement.getInnerXML()));
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, locals.owner.getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "ProcessPropfindReq", ("" + "DefaultZeroDepth: " + SBUtils.sbBoolToStr(DefaultZeroDepth)));
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, locals.owner.getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "ProcessPropfindReq", ("" + "FCurrentRequest URL: " + locals.owner.FCurrentRequest.getURL()));
			}

			// A nonzero StatusCodeProc is used as the read status for the request URL and every
			// subresource, and the before/after read events are never raised.
			if (StatusCodeProc != 0)
			{
				TSBInteger.assign(StatusCodeProc).fpcDeepCopy(ReadProcStatus);
			}
			else
			{
				// Status 1 is the default. A handler may change it, and 3 answers 503 at once,
				// before any status is reported from the finally below.
				ReadProcStatus = TSBInteger.assign(1);
				if (locals.owner.FOnBeforeReadProperties.method.method != null)
				{
					locals.owner.FOnBeforeReadProperties.invoke(locals.owner, locals.owner.FCurrentRequest.getURL(), ReadProcStatus);
					if (TSBInteger.equal(ReadProcStatus,  3))
					{
						locals.owner.doStatusCode(503);
						return /* from method */;
					}
				}
			}

			// StatusCode starts at 400, so any return below that does not set it ends as a bad
			// request.
			StatusCode = TSBInteger.assign(400);
			mode = TSBWebDAVPropfindMode.pfmAllprop;
			TElXMLDOMDocument Resp = new TElXMLDOMDocument();
			TElStringList AlreadyIn = new TElStringList();
			ArrayList Props = new ArrayList();
			TSBObjectList PI = new TSBObjectList();
			TElWebDAVExtendedRequest WebDAVExtendedRequest = null;
			TElXMLDOMElement Multistatus = null;

			// a return below still runs the enclosing finally blocks
			try
			{
				try
				{
					try
					{
						String hdrval = TElHTTPUtils.getHeaderByName(locals.owner.FCurrentRequest.getCustomHeaders(), "Depth");
						depth = SBWebDAVCommon.strToDepth(hdrval);
					}
					catch (Exception E)
					{
						if (SBBaseClasses.defaultExceptionHandler(E, locals.owner.getInternalObjectID()))
							throw E;
						// A Depth header that fails to parse falls back to zero or infinity as the
						// caller chose.
						if (!DefaultZeroDepth)
							depth = TSBWebDAVDepth.wddInfinity;
						else
							depth = TSBWebDAVDepth.wddZero;
					}

					// Existence, privilege and depth checks apply only to status 1. ResourceView
					// and ResourceType are set only on this path.
					if (TSBInteger.equal(ReadProcStatus,  1))
					{
						if (!locals.owner.resourceExists(locals.owner.FCurrentRequest.getURL(), ResourceView))
						{
							StatusCode = TSBInteger.assign(404);
							return;
						}

						// -1 has every privilege bit set. If doGetUserPrivileges returns false,
						// the read check is skipped and -1 is passed on unchanged.
						TSBInteger.assign(-1).fpcDeepCopy(DefPrivs);
						if (locals.owner.doGetUserPrivileges(locals.owner.FCurrentRequest.getURL(), DefPrivs))
						{
							if (TSBInteger.not_equal(TSBInteger.and(DefPrivs, SBWebDAVServer.wdpRead), SBWebDAVServer.wdpRead))
							{
								locals.owner.reportNeedPrivileges(locals.owner.FCurrentRequest.getURL(), SBWebDAVServer.wdpRead);
								return;
							}
						}

						// A resource view cannot be listed to infinite depth, so it is refused
						// with a propfind-finite-depth error body.
						if (TSBBoolean.and(ResourceView, depth == TSBWebDAVDepth.wddInfinity))
						{
							locals.owner.FRespXML = "" + "<?xml version=\"1.0\" encoding=\"utf-8\" ?><D:error xmlns:D=\"DAV:\"><D:propfind-finite-depth><D:href>" + escapeXMLText(locals.owner.FCurrentRequest.getURL()) + "</D:href>" + "</D:propfind-finite-depth>" + "</D:error>";
							StatusCode = TSBInteger.assign(403);
							return;
						}

						ResourceType = locals.owner.resourceType(locals.owner.FCurrentRequest.getURL());
						// ordinal 2: the resource is a collection
						if ((!locals.owner.FAllowInfinity) && ((ResourceType.fpcOrdinal() == 2) && (depth == TSBWebDAVDepth.wddInfinity)))
						{
							// Infinite depth on a collection is refused unless FAllowInfinity is
							// set.
							locals.owner.FRespXML = "" + "<?xml version=\"1.0\" encoding=\"utf-8\" ?><D:error xmlns:D=\"DAV:\"><D:propfind-finite-depth><D:href>" + escapeXMLText(locals.owner.FCurrentRequest.getURL()) + "</D:href>" + "</D:propfind-finite-depth>" + "</D:error>";
							StatusCode = TSBInteger.assign(403);
							return;
						}
					}

					TElXMLDOMDocument ReqDoc = null;
					TElXMLDOMElement ReqElem = null;
					TElXMLDOMElement RSN = null;
					TElXMLDOMNode Ticcn = null;
					String Filter = "*";
					boolean CuraaClient = false, CaldavClient = false;

					// A document created here from FData is freed in the finally below; a caller's
					// document is left alone.
					if (RequestElement == null)
						ReqDoc = new TElXMLDOMDocument();
					else
						ReqDoc = RequestElement.getOwnerDocument();

					try
					{
						// An empty body means allprop.
						if (SBStreams.streamSize(locals.owner.FData) > 0)
						{
							if (RequestElement == null)
							{
								try
								{
									// Rewound so the whole body is parsed whatever the stream's
									// current position.
									locals.owner.FData.setPosition(0);
									ReqDoc.loadFromStream(locals.owner.FData);
								}
								catch (Exception E)
								{
									if (SBBaseClasses.defaultExceptionHandler(E, locals.owner.getInternalObjectID()))
										throw E;
									StatusCode = TSBInteger.assign(400);
									return;
								}
							}
							ReqElem = ReqDoc.getDocumentElement();
							if (ReqElem == null)
							{
								StatusCode = TSBInteger.assign(400);
								return;
							}

							// Only the CardDAV and CalDAV query/multiget roots or DAV: propfind
							// are accepted; any other root answers 400.
							if (((ArrayHelper.compare(ReqElem.getLocalName(), "addressbook-query") == 0) || (ArrayHelper.compare(ReqElem.getLocalName(), "addressbook-multiget") == 0)) && (ArrayHelper.compare(ReqElem.getNamespaceURI(), "urn:ietf:params:xml:ns:carddav") == 0))
							{
								CuraaClient = true;
							}
							else if (((ArrayHelper.compare(ReqElem.getLocalName(), "calendar-query") == 0) || (ArrayHelper.compare(ReqElem.getLocalName(), "calendar-multiget") == 0)) && (ArrayHelper.compare(ReqElem.getNamespaceURI(), "urn:ietf:params:xml:ns:caldav") == 0))
							{
								CaldavClient = true;
							}
							else if ((ArrayHelper.compare(ReqElem.getLocalName(), "propfind") != 0) || (ArrayHelper.compare(ReqElem.getNamespaceURI(), "DAV:") != 0))
							{
								StatusCode = TSBInteger.assign(400);
								return;
							}

							if (CuraaClient || CaldavClient)
							{
								if (CuraaClient)
									WebDAVExtendedRequest = new TElWebDAVAddressBookRequest();
								else if (CaldavClient)
									WebDAVExtendedRequest = new TElWebDAVCalendarRequest();

								// A parse failure or exception answers 400; the exception is
								// logged and not rethrown.
								try
								{
									if (!WebDAVExtendedRequest.loadFromXML(ReqElem))
									{
										StatusCode = TSBInteger.assign(400);
										return;
									}
								}
								catch (Exception E)
								{
									if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
									{
										SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug, locals.owner.getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "ProcessPropfindReq", E);
									}

									StatusCode = TSBInteger.assign(400);
									return;
								}
							}

							// Precedence: an empty root, then allprop, then propname, then prop. A
							// root whose children match none of these is rejected.
							if (ReqElem.getFirstChild() == null)
							{
								mode = TSBWebDAVPropfindMode.pfmAllprop;
							}
							else if (SBXMLUtils.findChildElementByLocalName(ReqElem, "allprop") != null)
							{
								mode = TSBWebDAVPropfindMode.pfmAllprop;
							}
							else if (SBXMLUtils.findChildElementByLocalName(ReqElem,"propname") != null)
							{
								mode = TSBWebDAVPropfindMode.pfmPropname;
							}
							else if (SBXMLUtils.findChildElementByLocalName(ReqElem, "prop") != null)
							{
								mode = TSBWebDAVPropfindMode.pfmProp;
							}
							else
							{
								StatusCode = TSBInteger.assign(400);
								return;
							}
						}
						else
							mode = TSBWebDAVPropfindMode.pfmAllprop;

						// A CardDAV report needs a collection and a depth other than zero.
						if ((TSBInteger.equal(ReadProcStatus,  1)) && (CuraaClient && ((ResourceType.fpcOrdinal() != 2) || (depth == TSBWebDAVDepth.wddZero))))
						{
							StatusCode = TSBInteger.assign(400);
							return;
						}

						if ((TSBInteger.equal(ReadProcStatus,  1)) && (mode == TSBWebDAVPropfindMode.pfmAllprop))
						{
							// The first ten standard DAV: properties must all be registered; a
							// missing one answers 500.
							for (int j = 0; j < 10; j++)
							{
								TElWebDAVProperty prop = locals.owner.getProperty("DAV:", SBWebDAVCommon.WebDAVStandardProperties[j]);
								if (prop == null)
								{
									StatusCode = TSBInteger.assign(500);
									return;
								}

								Props.add_2(prop);
							}

							for (int j = 0; j <= (locals.owner.getPropertiesCount() - 1); j++)
							{
								TElWebDAVProperty prop = locals.owner.getPropertyByIndex(j);
								if (!prop.getLive())
								{
									Props.add_2(prop);
								}
							}

							String NS = "";

							if (CuraaClient)
								NS = "urn:ietf:params:xml:ns:carddav";
							else if (CaldavClient)
								NS = "urn:ietf:params:xml:ns:caldav";

							if ((CuraaClient) || (CaldavClient))
							{
								for (int j = 0; j <= (locals.owner.getPropertiesCount() - 1); j++)
								{
									TElWebDAVProperty prop = locals.owner.getPropertyByIndex(j);
									if (SBStrUtils.stringEquals(prop.getNS(), NS))
									{
										Props.add_2(prop);
									}
								}
							}

							// An include element only adds known properties not already listed;
							// unknown names are ignored.
							if ((ReqElem != null) && ((ReqElem.getFirstChild() != null) && ((RSN = SBXMLUtils.findChildElementByLocalName(ReqElem, "include")) != null)))
							{
								Ticcn = RSN.getFirstChild();
								while (Ticcn != null)
								{
									// element nodes only
									if (Ticcn.getNodeType() == 1)
									{
										TElWebDAVProperty prop = locals.owner.getProperty(Ticcn.getNamespaceURI(), Ticcn.getLocalName());
										if ((prop != null) && (Props.indexOf(prop) < 0))
										{
											Props.add_2(prop);
										}
									}

									Ticcn = Ticcn.getNextSibling();
								}
							}
						}

						if (mode == TSBWebDAVPropfindMode.pfmProp)
						{
							// This child is known to exist: pfmProp is only chosen after it was
							// found. Unknown names go to PI with an empty value instead of failing
							// the request.
							for (Ticcn = SBXMLUtils.findChildElementByLocalName(ReqElem,"prop").getFirstChild(); Ticcn != null; Ticcn = Ticcn.getNextSibling())
							{
								// element nodes only
								if (Ticcn.getNodeType() == 1)
								{
									TElWebDAVProperty prop = locals.owner.getProperty(Ticcn.getNamespaceURI(), Ticcn.getLocalName());
									if (prop == null)
										PI.add_2(new TElWebDAVPropertyInfo(Ticcn.getNamespaceURI(), Ticcn.getLocalName(), ""));
									else
										Props.add_2(prop);
								}
							}
						}
					}
					finally
					{
						if (RequestElement == null)
						{
							Object[] __temp0 = { ReqDoc };
							SBUtils.freeAndNil(__temp0);
							ReqDoc = ((TElXMLDOMDocument)__temp0[0]);
						}
					}

					Multistatus = Resp.createElementNS("DAV:", locals.owner.appendPrefix("DAV:", "multistatus"));
					Resp.appendChild(Multistatus);

					// An extended report does not describe the request URL itself; only its hrefs
					// or listed subresources are reported.
					if (WebDAVExtendedRequest == null)
					{
						StatusCode = TSBInteger.assign(buildResourceProperties(locals, locals.owner.FCurrentRequest.getURL(), TSBInteger.assign(ReadProcStatus), mode, Props, PI, Resp, Multistatus, null, TSBInteger.assign(DefPrivs)));
					}
					else
					{
						StatusCode = TSBInteger.assign(207);
					}

					// Multiget reports, whose names do not end in "-query", report exactly the
					// hrefs they carry.
					if ((WebDAVExtendedRequest != null) && (!SBStrUtils.stringEndsWith(WebDAVExtendedRequest.getReportName(), "-query")))
					{
						for (int j = 0; j <= ((WebDAVExtendedRequest).getHrefs().getCount() - 1); j++)
							AlreadyIn.add((WebDAVExtendedRequest).getHrefs().getString(j));
					}
					else if (TSBInteger.equal(ReadProcStatus,  2) && (depth != TSBWebDAVDepth.wddZero))
					{
						TSBInteger.assign(0).fpcDeepCopy(ReadSubresProcStatus);
						if (locals.owner.FOnListSubresources.method.method == null)
						{
							// Without a handler the status is set to a nonzero value, so a missing
							// subresource lister ends the request with 500.
							TSBInteger.assign(103474).fpcDeepCopy(ReadSubresProcStatus);
						}
						else
						{
							locals.owner.FOnListSubresources.invoke(locals.owner, locals.owner.FCurrentRequest.getURL(), depth == TSBWebDAVDepth.wddInfinity, AlreadyIn, ReadSubresProcStatus);
						}

						if (TSBInteger.not_equal(ReadSubresProcStatus,  0))
						{
							StatusCode = TSBInteger.assign(500);
							return;
						}
					}
					else if ((TSBInteger.equal(ReadProcStatus,  1)) && (TSBBoolean.not(ResourceView) && ((ResourceType.fpcOrdinal() == 2) && (depth != TSBWebDAVDepth.wddZero))))
					{
						TElVFSEntryInformationList Entries = new TElVFSEntryInformationList();
						try
						{
							if (locals.owner.FFSAdapter.enumDirectoryEntries(locals.owner.FCurrentRequest.getURL(), Filter, depth == TSBWebDAVDepth.wddInfinity, Entries) != 0)
							{
								StatusCode = TSBInteger.assign(500);
								return;
							}

							String FN = "";
							if (Entries.getCount() > 0)
							{
								for (int j = 0; j <= (Entries.getCount() - 1); j++)
								{
									// For infinite depth the entry's full name is used as a rooted
									// path. For depth 1 it is joined to the request URL: "/docs"
									// and "a.txt" give "/docs/a.txt", and a collection "sub" gives
									// "/docs/sub/".
									if (depth == TSBWebDAVDepth.wddInfinity)
									{
										FN = SBWebDAVCommon.urlAddPrefixSlash(SBWebDAVCommon.urlFixSlashes(Entries.getItem(j).getFullName()));
									}
									else
									{
										FN = FN + SBWebDAVCommon.urlAddPostfixSlash(locals.owner.FCurrentRequest.getURL()) + SBWebDAVCommon.urlFixSlashes(Entries.getItem(j).getFullName());
									}

									// collections get a trailing slash
									if (Entries.getItem(j).getFileType().fpcOrdinal() == 2)
										FN = FN + "/";

									AlreadyIn.add(FN);

									// Reset is needed because the depth-1 branch appends to FN.
									FN = "";
								}
							}
						}
						finally
						{
							Object[] __temp0 = { Entries };
							SBUtils.freeAndNil(__temp0);
							Entries = ((TElVFSEntryInformationList)__temp0[0]);
						}
					}
				}
				finally
				{
					// The after-read event for the request URL also fires when the block above
					// returns early (404, 403, 400, 500), with the status set at that point.
					if (StatusCodeProc == 0)
					{
						if (locals.owner.FOnAfterReadProperties.method.method != null)
						{
							locals.owner.FOnAfterReadProperties.invoke(locals.owner, locals.owner.FCurrentRequest.getURL(), StatusCode);
						}
					}
				}

				// Status is checked before each entry, so the first failed entry stops the loop;
				// an earlier failure skips it entirely.
				for (int j = 0; j <= (AlreadyIn.getCount() - 1); j++)
				{
					if (!SBWebDAVServer.webDAVStatusCodeToBool(TSBInteger.assign(StatusCode)))
						return;
					else if ((WebDAVExtendedRequest != null) && ((SBStrUtils.stringEquals(WebDAVExtendedRequest.getReportName(), "addressbook-query")) && ((((TElWebDAVAddressBookRequest)WebDAVExtendedRequest).getLimit() > 0) && (((TElWebDAVAddressBookRequest)WebDAVExtendedRequest).getLimit() ==  j))))
					{
						Multistatus.appendChild(propfindBuildInsufficientStorageElement(locals, Resp, locals.owner.FCurrentRequest.getURL()));
						break;
					}
					else if (StatusCodeProc != 0)
					{
						TSBInteger.assign(StatusCodeProc).fpcDeepCopy(ReadProcStatus);
					}
					else
					{
						ReadProcStatus = TSBInteger.assign(1);
						if (locals.owner.FOnBeforeReadProperties.method.method != null)
						{
							locals.owner.FOnBeforeReadProperties.invoke(locals.owner, AlreadyIn.getString(j), ReadProcStatus);
							if (TSBInteger.equal(ReadProcStatus,  3))
							{
								locals.owner.doStatusCode(503);
								return /* from method */;
							}
						}
					}

					try
					{
						StatusCode = TSBInteger.assign(buildResourceProperties(locals, AlreadyIn.getString(j), TSBInteger.assign(ReadProcStatus), mode, Props, PI, Resp, Multistatus, WebDAVExtendedRequest, TSBInteger.assign(DefPrivs)));
					}
					finally
					{
						if (StatusCodeProc == 0)
						{
							if (locals.owner.FOnAfterReadProperties.method.method != null)
							{
								locals.owner.FOnAfterReadProperties.invoke(locals.owner, AlreadyIn.getString(j), StatusCode);
							}
						}
					}
				}

				// The multistatus body is written only on success, as UTF-8 without a byte order
				// mark.
				if (SBWebDAVServer.webDAVStatusCodeToBool(TSBInteger.assign(StatusCode)))
				{
					TElXMLCodec Codec = new TElXMLUTF8Codec();
					Codec.setWriteBOM(false);
					try
					{
						Resp.saveToStream(locals.owner.FResponse, (short)0, Codec);
					}
					finally
					{
						Object[] __temp0 = { Codec };
						SBUtils.freeAndNil(__temp0);
						Codec = ((TElXMLCodec)__temp0[0]);
					}
				}
			}
			finally
			{
				// Status is reported here on every path that got past the before-read check,
				// including the early returns above, which leave StatusCode at 400 unless they set
				// it. clearPropList must run before Props is freed, because it is given that list.
				locals.owner.doStatusCode( TSBInteger.assign(StatusCode));
				if (WebDAVExtendedRequest != null)
				{
					Object[] __temp0 = { WebDAVExtendedRequest };
					SBUtils.freeAndNil(__temp0);
					WebDAVExtendedRequest = ((TElWebDAVExtendedRequest)__temp0[0]);
				}

				clearPropList(locals, TSBInteger.assign(ReadProcStatus), mode, Props);
				Object[] __temp0 = { Props };
				SBUtils.freeAndNil(__temp0);
				Props = ((ArrayList)__temp0[0]);
				Object[] __temp1 = { PI };
				SBUtils.freeAndNil(__temp1);
				PI = ((TSBObjectList)__temp1[0]);
				Object[] __temp2 = { AlreadyIn };
				SBUtils.freeAndNil(__temp2);
				AlreadyIn = ((TElStringList)__temp2[0]);
				Object[] __temp3 = { Resp };
				SBUtils.freeAndNil(__temp3);
				Resp = ((TElXMLDOMDocument)__temp3[0]);
			}
		}
		catch (Throwable undeclared)
		{
			// lets checked exceptions pass without a throws clause
			throw rethrow(undeclared);
		}
	}

	/**
	 * Escapes the five XML special characters so a URL can go inside an element, e.g. "a&b"
	 * becomes "a&amp;b". Null is returned as null.
	 */
	private static String escapeXMLText(String s)
	{
		if (s == null)
			return s;
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++)
		{
			char c = s.charAt(i);
			switch (c)
			{
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&apos;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}
  
  public final void putVCard(String URL, TElStream Stream)
  {
    TSBBoolean AllowPut = new TSBBoolean();
    TSBBoolean AB = new TSBBoolean();
    String ParentURL;
    String[] inlineVar0;
    int Handle;
    
    if (!getCardDAVOptions().getUseCardDAV())
    {
      throw new EElWebDAVError(178179, "Internal error");
    }
    if ((resourceExists(URL, AllowPut)) && (TSBBoolean.or(AllowPut, resourceType(URL).fpcOrdinal() == 2)))
    {
      throw new EElWebDAVError(178693, "Resource already exists or is protected");
    }
    ParentURL = SBWebDAVCommon.urlExtractParent(URL);
    TSBBoolean.assign(getCardDAVOptions().getAddressBookURLs().indexOf(ParentURL) >= 0).fpcDeepCopy(AB);
    // The OnCheckIfAddressBook handler is consulted only when the parent is not in
    // AddressBookURLs, so a listed URL cannot be vetoed by it.
    if ((TSBBoolean.not(AB)) && (getCardDAVOptions().getOnCheckIfAddressBook().method.method != null))
    {
      getCardDAVOptions().getOnCheckIfAddressBook().invoke(this, ParentURL, AB);
    }
    inlineVar0 = new String[1];
    ArrayHelper.fillEmpty(inlineVar0, 0);
    inlineVar0[0] = ParentURL;
    SBUtils.releaseString(inlineVar0);
    // A card may only be created directly inside an address book; any other parent is refused with
    // the same error as an existing resource.
    if (TSBBoolean.not(AB))
    {
      throw new EElWebDAVError(178693, "Resource already exists or is protected");
    }
    TElVFSOutputFileHandle FileHandle = new TElVFSOutputFileHandle();
    Handle = FFSAdapter.fileOpen(URL, 6, TSBFileShareMode.ssmDenyWrite, FileHandle);
    if (Handle == 0)
    {
      TElMemoryStream ms;
      TSBInteger len = new TSBInteger();
      
      // Stream is cast to TElMemoryStream, so callers must pass a memory stream; the TElVCard
      // overload below does.
      ms = (TElMemoryStream)Stream;
      try
      {
        // The inner finally closes the handle before the stream is released, even if the write
        // throws.
        try
        {
          FFSAdapter.fileWrite(FileHandle.Handle, ms.getBuffer(), 0, (int)ms.getLength(), len);
        }
        finally
        {
          FFSAdapter.fileClose(FileHandle.Handle);
        }
      }
      finally
      {
        // The stream stays the caller's; only this reference is dropped.
        ms = null;
      }
      // 204 is reported only after the whole buffer has been written and the handle closed.
      doStatusCode(204);
    }
    else 
    {
      throw new EElWebDAVClientError(178694, Handle, "File system error: %s", Handle);
    }
  }
  
  public final void reportNeedPrivileges(String [] HREFs, short [] Privileges)
  {
    String[] inlineVar0;
    String[] inlineVar1;
    int I;
    
    FRespXML = "<?xml version=\"1.0\" encoding=\"utf-8\" ?><D:error xmlns:D=\"DAV:\"><D:need-privileges>";
    // Privileges is indexed in step with HREFs and must have at least as many entries. A null
    // HREFs yields an empty need-privileges element.
    for(I = 0; I <= (HREFs != null ? HREFs.length : 0) - 1; I++)
    {
      inlineVar0 = new String[1];
      ArrayHelper.fillEmpty(inlineVar0, 0);
      inlineVar0[0] = FRespXML;
      inlineVar1 = new String[6];
      ArrayHelper.fillEmpty(inlineVar1, 0);
      inlineVar1[0] = FRespXML;
      inlineVar1[1] = "<D:resource><D:href>";
      // Only the href text is escaped; the privilege name from privilegeToStr is inserted as
      // element markup.
      inlineVar1[2] = escapeXMLText(HREFs[I]);
      inlineVar1[3] = "</D:href><D:privilege><D:";
      inlineVar1[4] = SBWebDAVServer.privilegeToStr(Privileges[I]);
      inlineVar1[5] = "/></D:privilege></D:resource>";
      ArrayHelper.concatAll(inlineVar0, inlineVar1);
      FRespXML = inlineVar0[0];
    }
    inlineVar0 = new String[1];
    ArrayHelper.fillEmpty(inlineVar0, 0);
    inlineVar0[0] = FRespXML;
    ArrayHelper.concat(inlineVar0[0], "</D:need-privileges></D:error>", inlineVar0);
    FRespXML = inlineVar0[0];
    // FRespXML holds the complete 403 body before doStatusCode runs.
    doStatusCode(403);
  }
  
  /**
   * A convenience overload that discards the address book flag.
   */
  public final TSBFileType resourceType(String URL, TSBBoolean IsPrincipal)
  {
    TSBBoolean RealIsAddressBook = new TSBBoolean();
    TSBFileType Result;
    
    Result = TSBFileType.sftUnknown;
    Result = resourceType(URL, IsPrincipal, RealIsAddressBook);
    return Result;
  }
  
  public final void putVCard(String URL, TElVCard VCard)
  {
    TElStream Stream = null;
    
    Stream = new TElMemoryStream();
    try
    {
      VCard.saveToStream(Stream);
      // The stream is rewound so the stream overload reads the card from its first byte. It is
      // freed in finally even if the put throws.
      Stream.setPosition(0);
      putVCard(URL, Stream);
    }
    finally
    {
      Object[] o = new Object[] {Stream};
      SBUtils.freeAndNil(o);
      Stream = (TElStream)o[0];
    }
    return;
  }
  
  /**
   * A convenience overload that discards the calendar flag.
   */
  public final TSBFileType resourceType(String URL, TSBBoolean IsPrincipal, TSBBoolean IsAddressBook)
  {
    TSBBoolean RealIsCalendar = new TSBBoolean();
    TSBFileType Result;
    
    Result = TSBFileType.sftUnknown;
    Result = resourceType(URL, IsPrincipal, IsAddressBook, RealIsCalendar);
    return Result;
  }
  
  public final TSBFileType resourceType(String URL, TSBBoolean IsPrincipal, TSBBoolean IsAddressBook, TSBBoolean IsCalendar)
  {
    TSBFileType Result;
    String[] inlineVar0;
    String[] inlineVar1;
    String[] inlineVar2;
    String[] inlineVar3;
    String[] inlineVar4;
    
    Result = TSBFileType.sftUnknown;
    if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
    {
      inlineVar0 = new String[1];
      ArrayHelper.fillEmpty(inlineVar0, 0);
      inlineVar0[0] = "";
      ArrayHelper.concat("URL: ", URL, inlineVar0);
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "ResourceType", inlineVar0[0]);
    }
    Result = resourceType(URL);
    // All output flags are cleared first, so callers get definite values even when no check below
    // applies.
    TSBBoolean.assign(false).fpcDeepCopy(IsPrincipal);
    TSBBoolean.assign(false).fpcDeepCopy(IsAddressBook);
    TSBBoolean.assign(false).fpcDeepCopy(IsCalendar);
    
    // check whether the URL names an ACL principal
    if ((Result.fpcOrdinal() == 0) && (getACLOptions().getUseACL()))
    {
      TSBBoolean.assign(getACLOptions().getPrincipalBackend().principalExists(URL)).fpcDeepCopy(IsPrincipal);
    }
    /* no else */
    // check whether the URL names an address book or a calendar
    if ((Result.fpcOrdinal() == 2) && ((getCardDAVOptions().getUseCardDAV()) || (getCalDAVOptions().getUseCalDAV())))
    {
      if (getCardDAVOptions().getUseCardDAV())
      {
        TSBBoolean.assign(getCardDAVOptions().getAddressBookURLs().indexOf(URL) >= 0).fpcDeepCopy(IsAddressBook);
        if ((TSBBoolean.not(IsAddressBook)) && (getCardDAVOptions().getOnCheckIfAddressBook().method.method != null))
        {
          getCardDAVOptions().getOnCheckIfAddressBook().invoke(this, URL, IsAddressBook);
        }
      }
      // The calendar check runs only when the URL is not an address book, so IsAddressBook and
      // IsCalendar are never both true.
      if ((TSBBoolean.not(IsAddressBook)) && (getCalDAVOptions().getUseCalDAV()) && (getCalDAVOptions().getOnCheckIfCalendar().method.method != null))
      {
        getCalDAVOptions().getOnCheckIfCalendar().invoke(this, URL, IsCalendar);
      }
    }
    if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
    {
      inlineVar1 = new String[1];
      ArrayHelper.fillEmpty(inlineVar1, 0);
      inlineVar1[0] = "";
      ArrayHelper.concat("IsPrincipal: ", SBUtils.sbBoolToStr(TSBBoolean.assign(IsPrincipal)), inlineVar1);
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "ResourceType", inlineVar1[0]);
      inlineVar2 = new String[1];
      ArrayHelper.fillEmpty(inlineVar2, 0);
      inlineVar2[0] = "";
      ArrayHelper.concat("IsAddressBook: ", SBUtils.sbBoolToStr(TSBBoolean.assign(IsAddressBook)), inlineVar2);
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "ResourceType", inlineVar2[0]);
      inlineVar3 = new String[1];
      ArrayHelper.fillEmpty(inlineVar3, 0);
      inlineVar3[0] = "";
      ArrayHelper.concat("IsCalendar: ", SBUtils.sbBoolToStr(TSBBoolean.assign(IsCalendar)), inlineVar3);
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "ResourceType", inlineVar3[0]);
      inlineVar4 = new String[1];
      ArrayHelper.fillEmpty(inlineVar4, 0);
      inlineVar4[0] = "";
      ArrayHelper.concat("Result: ", SBStrUtils.intToStr(Result.fpcOrdinal()), inlineVar4);
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "ResourceType", inlineVar4[0]);
    }
    /* no else */
    return Result;
  }
  
  public static final TElStringList preparePropNames(PropNamesScope __scope, TElStringList Names)
  {
    TElStringList Result = null;
    int I;
    String[] inlineVar0;
    
    Result = new TElStringList();
    // An empty Names list yields an empty result, without the C:/VCARD entry. For example, Names
    // FN and EMAIL give C:/VCARD, P:/VCARD/FN and P:/VCARD/EMAIL.
    if (Names.getCount() != 0)
    {
      Result.add("C:/VCARD");
      for(I = 0; I <= Names.getCount() - 1; I++)
      {
        inlineVar0 = new String[1];
        ArrayHelper.fillEmpty(inlineVar0, 0);
        inlineVar0[0] = "";
        ArrayHelper.concat("P:/VCARD/", Names.getString(I), inlineVar0);
        Result.add(inlineVar0[0]);
      }
    }
    return Result;
  }
  
  public static final TElXMLDOMElement createPrivilegeElem(PrivilegeScope __scope, TElXMLDOMDocument ResDoc, short Priv)
  {
    TElXMLDOMElement Result;
    TElXMLDOMNode PrivElem;
    TSBString Description;
    TSBString Language;
    TElXMLDOMElement DescrElem;
    
    Description = new TSBString();
    Language = new TSBString();
    
    // Builds supported-privilege containing privilege/<name>, an abstract marker when the
    // privilege is abstract, and a description.
    Result = ResDoc.createElementNS("DAV:", __scope.owner.appendPrefix("DAV:", "supported-privilege"));
    PrivElem = ResDoc.createElementNS("DAV:", __scope.owner.appendPrefix("DAV:", "privilege"));
    Result.appendChild(PrivElem);
    
    PrivElem.appendChild(ResDoc.createElementNS("DAV:", __scope.owner.appendPrefix("DAV:", SBWebDAVCommon.privilegeToStr(Priv))));
    
    if (__scope.owner.isPrivilegeAbstract(Priv))
    {
      Result.appendChild(ResDoc.createElementNS("DAV:", __scope.owner.appendPrefix("DAV:", "abstract")));
    }
    /* no else */
    
    __scope.owner.doGetPrivilegeDescription(Priv, Description, Language);
    // The description element is always added with an xml:lang attribute, even when the handler
    // leaves both values empty.
    DescrElem = ResDoc.createElementNS("DAV:", __scope.owner.appendPrefix("DAV:", "description"));
    DescrElem.setAttributeNS("http://www.w3.org/XML/1998/namespace", "lang", TSBString.assign(Language));
    DescrElem.setTextContent(TSBString.assign(Description));
    Result.appendChild(DescrElem);
    
    return Result;
  }
  
  public static final boolean subEvaluate(IfHeaderScope __scope, TElWebDAVIfResource Resource)
  {
    boolean Result;
    int I;
    TSBString PropVal;
    TElWebDAVLock RealLock;
    TSBBoolean NoSuchProperty = new TSBBoolean();
    
    PropVal = new TSBString();
    Result = true;
    for(I = 0; I <= Resource.getCount() - 1; I++)
    {
      
      switch (Resource.getStateByIndex(I).getAType().fpcOrdinal())
      {
        case 0:
        {
          // Each lock-token or ETag state must hold for the resource to match. The loop stops at
          // the first failing state, a resource with no states matches, and state types other than
          // 0 and 1 leave the result unchanged.
          RealLock = __scope.owner.FGlobalLockList.find(Resource.getStateByIndex(I).getValue());
          if (RealLock == null)
          {
            // A lock token that is not in the global lock list fails only a positive state; a
            // negated state is satisfied by its absence.
            if (Resource.getStateByIndex(I).getCondition())
            {
              Result = false;
            }
            /* no else */
          }
          else if (Resource.getStateByIndex(I).getCondition())
          {
            // A positive state passes only if the found lock also covers the header URL, while a
            // negated state fails when it does.
            Result = RealLock.locksURL(__scope.Header.getURL());
          }
          else
          {
            if (RealLock.locksURL(__scope.Header.getURL()))
            {
              Result = false;
            }
            /* no else */
          }
          break;
        }
        case 1:
        {
          __scope.owner.doReadProperty(__scope.owner, __scope.Header.getURL(), "DAV:", "getetag", 1, PropVal, null, NoSuchProperty);
          if (!TSBBoolean.not(NoSuchProperty))
          {
            // A negated ETag state passes when the read value differs from the state value; a
            // positive one passes only on an exact match.
            if (!Resource.getStateByIndex(I).getCondition())
            {
              Result = TSBString.not_equal(PropVal, Resource.getStateByIndex(I).getValue());
            }
            else
            {
              Result = TSBString.equal(PropVal, Resource.getStateByIndex(I).getValue());
            }
          }
          else
          {
            Result = false;
          }
          break;
        }
        
      }
      if (!Result)
      {
        break;
      }
      /* no else */
    }
    return Result;
  }
  
  public static final Date addDuration(TimeRangeVars __scope, Date StartTime, boolean Sign, int BWeeks, int BDays, int BHours, int BMinutes, int BSeconds)
  {
    Date Result = null;
    int Weeks;
    int Days;
    
    // Weeks are applied as days, so BWeeks 2 and BDays 3 shift the time by 17 days. A true Sign
    // subtracts every component.
    Weeks = BWeeks * 7;
    Days = BDays;
    if (!Sign)
    {
      Result = SBDateUtils.dateTimeAddSeconds(SBDateUtils.dateTimeAddMinutes(SBDateUtils.dateTimeAddHours(SBDateUtils.dateTimeAddDays(SBDateUtils.dateTimeAddDays(StartTime, Weeks), Days), BHours), BMinutes), BSeconds);
    }
    else 
    {
      Result = SBDateUtils.dateTimeAddSeconds(SBDateUtils.dateTimeAddMinutes(SBDateUtils.dateTimeAddHours(SBDateUtils.dateTimeAddDays(SBDateUtils.dateTimeAddDays(StartTime, -Weeks), -Days), -BHours), -BMinutes), -BSeconds);
    }
    return Result;
  }
  
  public static final Date parseDateTime(TimeRangeVars __scope, TElDirInfoPropertiesList Prop, boolean[] Date)
  {
    Date Result;
    String StrProp;
    String Year;
    String Month;
    String Day;
    TElDirInfoAttribute ValueAttr;
    
    Result = new Date(0);
    StrProp = Prop.getSingleProperty().getValue();
    ValueAttr = Prop.getSingleProperty().attributeByName("VALUE");
    // With VALUE=DATE, the year, month and day are read at start positions 1, 5 and 7 with lengths
    // 4, 2 and 2, and the time is midnight. Date[0] is set to false so the caller knows no time of
    // day was given.
    if ((ValueAttr != null) && (SBStrUtils.stringEquals(ValueAttr.getValue(), "DATE")))
    {
      Date[0] = false;
      Year = SBStrUtils.stringSubstring(StrProp, 1, 4);
      Month = SBStrUtils.stringSubstring(StrProp, 5, 2);
      Day = SBStrUtils.stringSubstring(StrProp, 7, 2);
      
      Result = SBDateUtils.sbEncodeDateTime(SBStrUtils.strToInt(Year), SBStrUtils.strToInt(Month), SBStrUtils.strToInt(Day), 0, 0, 0, 0);
    }
    else 
    {
      // Any other value is taken as a full CalDAV date-time, and Date[0] is set to true.
      Date[0] = true;
      Result = SBWebDAVCommon.calDAVTimeToDateTime(StrProp);
    }
    return Result;
  }
  
  public static final boolean parseFreeBusy(TimeRangeVars __scope, String FBString, Date[] Start, Date[] End)
  {
    boolean Result;
    String[] StrParts;
    
    Result = false;
    StrParts = new String[0];
    ArrayHelper.fillEmpty(StrParts,0);
    
    StrParts = SBStrUtils.stringSplit(FBString, '/');
    // Only the start/end form with exactly one slash is accepted. Start and End may already be
    // written when the result is false.
    if ((StrParts != null) && (StrParts.length == 2))
    {
      Start[0] = SBWebDAVCommon.calDAVTimeToDateTime(StrParts[0]);
      End[0] = SBWebDAVCommon.calDAVTimeToDateTime(StrParts[1]);
      if ((SBDateUtils.dateTimeEquals(Start[0], SBDateUtils.emptyDateTime())) || (SBDateUtils.dateTimeEquals(End[0], SBDateUtils.emptyDateTime())))
      {
        // an empty start or end makes the period invalid
      }
      else 
      {
        Result = true;
      }
    }
    
    return Result;
  }
  
  public static final TElXMLDOMElement buildResponseElement(ReportScope __scope, TElXMLDOMDocument ResDoc, String HREF, ArrayList HandledPropertyList, ArrayList NotHandledPropertyList)
  {
    TElXMLDOMElement Result;
    TSBString PropValue;
    TElXMLDOMNode ResponseElem;
    TElXMLDOMNode PropstatElem;
    TElXMLDOMElement PropElem;
    TElXMLDOMElement StatusElem;
    int I;
    TElWebDAVProperty Prop;
    TElWebDAVPropertyInfo PropInfo;
    ArrayList BadProperties;
    
    PropValue = new TSBString();
    BadProperties = new ArrayList();
    try
    {
      Result = ResDoc.createElementNS("DAV:", __scope.owner.appendPrefix("DAV:", "response"));
      PropElem = ResDoc.createElement(__scope.owner.appendPrefix("DAV:", "href"));
      // The href is URL-encoded before being set as inner XML.
      PropElem.setInnerXML(SBWebDAVCommon.urlEncodeEx(HREF));
      Result.appendChild(PropElem);
      PropstatElem = ResDoc.createElement(__scope.owner.appendPrefix("DAV:", "propstat"));
      Result.appendChild(PropstatElem);
      ResponseElem = ResDoc.createElement(__scope.owner.appendPrefix("DAV:", "prop"));
      PropstatElem.appendChild(ResponseElem);
      for(I = 0; I <= HandledPropertyList.getCount() - 1; I++)
      {
        Prop = (TElWebDAVProperty)HandledPropertyList.getItem(I);
        StatusElem = ResDoc.createElementNS(Prop.getNS(), __scope.owner.appendPrefix(Prop.getNS(), Prop.getName()));
        ResponseElem.appendChild(StatusElem);
        // A property whose read fails goes to the 403 propstat below. PropValue is released after
        // each property so one value never leaks into the next element.
        if (!Prop.read(HREF, 1, PropValue, StatusElem, null))
        {
          BadProperties.add_2(Prop);
        }
        // DAV:displayname is added as text, other non-XML values as raw XML
        else if (!Prop.getAsXML())
        {
          if ((SBStrUtils.stringEquals(Prop.getNS(), "DAV:")) && (SBStrUtils.stringEquals(Prop.getName(), "displayname")))
          {
            SBXMLUtils.addTextToXMLElement(TSBString.assign(PropValue), StatusElem);
          }
          else 
          {
            StatusElem.setInnerXML(TSBString.assign(PropValue));
          }
        }
        /* no else */
        SBUtils.releaseString(PropValue);
      }
      StatusElem = ResDoc.createElement(__scope.owner.appendPrefix("DAV:", "status"));
      StatusElem.setInnerXML("HTTP/1.1 200 OK");
      PropstatElem.appendChild(StatusElem);
      // The 200 propstat is always emitted, even when empty; the 403 and 404 propstats appear only
      // when they have members.
      if (BadProperties.getCount() > 0)
      {
        PropstatElem = ResDoc.createElement(__scope.owner.appendPrefix("DAV:", "propstat"));
        Result.appendChild(PropstatElem);
        ResponseElem = ResDoc.createElement(__scope.owner.appendPrefix("DAV:", "prop"));
        PropstatElem.appendChild(ResponseElem);
        for(I = 0; I <= BadProperties.getCount() - 1; I++)
        {
          Prop = (TElWebDAVProperty)BadProperties.getItem(I);
          StatusElem = ResDoc.createElementNS(Prop.getNS(), __scope.owner.appendPrefix(Prop.getNS(), Prop.getName()));
          ResponseElem.appendChild(StatusElem);
        }
        StatusElem = ResDoc.createElement(__scope.owner.appendPrefix("DAV:", "status"));
        StatusElem.setInnerXML("HTTP/1.1 403 Forbidden");
        PropstatElem.appendChild(StatusElem);
      }
      /* no else */
      if ((NotHandledPropertyList != null) && (NotHandledPropertyList.getCount() > 0))
      {
        PropstatElem = ResDoc.createElement(__scope.owner.appendPrefix("DAV:", "propstat"));
        Result.appendChild(PropstatElem);
        ResponseElem = ResDoc.createElement(__scope.owner.appendPrefix("DAV:", "prop"));
        PropstatElem.appendChild(ResponseElem);
        for(I = 0; I <= NotHandledPropertyList.getCount() - 1; I++)
        {
          PropInfo = (TElWebDAVPropertyInfo)NotHandledPropertyList.getItem(I);
          StatusElem = ResDoc.createElementNS(PropInfo.getNS(), __scope.owner.appendPrefix(PropInfo.getNS(), PropInfo.getName()));
          ResponseElem.appendChild(StatusElem);
        }
        StatusElem = ResDoc.createElement(__scope.owner.appendPrefix("DAV:", "status"));
        StatusElem.setInnerXML("HTTP/1.1 404 Not Found");
        PropstatElem.appendChild(StatusElem);
      }
      /* no else */
    }
    finally
    {
      // BadProperties only references properties owned by HandledPropertyList and is freed here on
      // every path.
      Object[] o0 = new Object[] {BadProperties};
      SBUtils.freeAndNil(o0);
      BadProperties = (ArrayList)o0[0];
    }
    return Result;
  }
	
	
	public static final String aclErrorToStr(ProcessACLReqVars __globals, TSBWebDAVACLError Err)
{
	String Result;
	switch (Err.fpcOrdinal()) {
		case 0: 
			Result = "";
			break;
		case 1: 
			Result = "no-ace-conflict";
			break;
		case 2: 
			Result = "no-protected-ace-conflict";
			break;
		case 3: 
			Result = "no-inherited-ace-conflict";
			break;
		case 4: 
			Result = "limited-number-of-aces";
			break;
		case 5: 
			Result = "deny-before-grant";
			break;
		case 6: 
			Result = "grant-only";
			break;
		case 7: 
			Result = "no-invert";
			break;
		case 8: 
			Result = "no-abstract";
			break;
		case 9: 
			Result = "not-supported-privilege";
			break;
		case 10: 
			Result = "missing-required-principal";
			break;
		case 11: 
			Result = "recognized-principal";
			break;
		case 12: 
			Result = "allowed-principal";
			break;
		default: 
			Result = "";
			break;
	}
	return Result;
}

	/** @hide */
	public static final String prepareDestURL(ProcessCopyReqVars __globals, String URL)
{
	String Result;
	int I;
	String S;
	S = SBWebDAVCommon.urlExtractPath(SBWebDAVCommon.urlFixSlashes(URL));
	// strip every ".." (and a following slash) from the path
	while (true) {
		I = SBStrUtils.stringIndexOf(S, "..");
		if (I < 1) {
			break;
		}
		S = SBStrUtils.stringRemove(S, I, ((I + 2 > (S == null ? 0 : S.length())) || (S.charAt(I + 1) != (char)'/')) ? 2 : 3);
	}
	Result = S;
	return Result;
}

	/** @hide */
	public static final int resourceCopy(ProcessCopyReqVars __globals, String SrcURL, String DestURL, boolean Move, TElStringList MoveList, boolean Overwrite)
{
	int Result;
	int ResType;
	String[] Msg;
	TElDumper __with1 = SBDumper.Dumper;
	if (__with1 != null && __with1.getLevel().fpcOrdinal() != 0) {
		TElDumper __with2 = SBDumper.Dumper;
		Msg = new String[1];
		StringConcat.initSlot(Msg, 0);
		Msg[0] = "";
		StringConcat.concatInto("SrcURL: ", SrcURL, Msg);
		__with2.writeString((TSBDumperDetailLevel)(TSBDumperDetailLevel.ddlDebug), __globals.server.getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "ResourceCopy", Msg[0]);
		Msg = new String[1];
		StringConcat.initSlot(Msg, 0);
		Msg[0] = "";
		StringConcat.concatInto("DestURL: ", DestURL, Msg);
		__with2.writeString((TSBDumperDetailLevel)(TSBDumperDetailLevel.ddlDebug), __globals.server.getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "ResourceCopy", Msg[0]);
		Msg = new String[1];
		StringConcat.initSlot(Msg, 0);
		Msg[0] = "";
		StringConcat.concatInto("MoveOp: ", SBUtils.sbBoolToStr(Move), Msg);
		__with2.writeString((TSBDumperDetailLevel)(TSBDumperDetailLevel.ddlDebug), __globals.server.getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "ResourceCopy", Msg[0]);
		Msg = new String[1];
		StringConcat.initSlot(Msg, 0);
		Msg[0] = "";
		StringConcat.concatInto("Overwrite: ", SBUtils.sbBoolToStr(Overwrite), Msg);
		__with2.writeString((TSBDumperDetailLevel)(TSBDumperDetailLevel.ddlDebug), __globals.server.getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "ResourceCopy", Msg[0]);
	}
	ResType = __globals.server.resourceType(SrcURL).fpcOrdinal();
	switch (ResType - 1) {
		case 0: 
			{
				if (Overwrite && __globals.server.FFSAdapter.fileExists(DestURL)) {
					Result = __globals.server.FFSAdapter.fileDelete(DestURL);
					if (Result != 0) {
						return Result;
					}
				}
				if (!Move) {
					Result = __globals.server.FFSAdapter.fileCopy(SrcURL, DestURL);
				}
				else {
					Result = __globals.server.FFSAdapter.fileMove(SrcURL, DestURL);
				}
				
			}
			break;
		case 1: 
			{
				if (!__globals.server.FFSAdapter.directoryExists(DestURL)) {
					Result = __globals.server.FFSAdapter.directoryMake(DestURL);
				}
				else {
					Result = 0;
				}
				if (Move) {
					MoveList.add((String)(SrcURL));
				}
			}
			break;
		default: 
			// unsupported resource type
			Result = 104448;
			break;
	}
	TElDumper __with3 = SBDumper.Dumper;
	if (__with3 != null && __with3.getLevel().fpcOrdinal() != 0) {
		TElDumper __with4 = SBDumper.Dumper;
		Msg = new String[1];
		StringConcat.initSlot(Msg, 0);
		Msg[0] = "";
		StringConcat.concatInto("Result: ", SBStrUtils.intToStr(Result), Msg);
		__with4.writeString((TSBDumperDetailLevel)(TSBDumperDetailLevel.ddlDebug), __globals.server.getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "ResourceCopy", Msg[0]);
	}
	return Result;
}

	/** @hide */
	public static final int createEmptyFile(ProcessLockReqVars __globals)
{
	int Result;
	DestructibleObject OpenedHandle = null;
	TElVFSOutputFileHandle FileHandle = new TElVFSOutputFileHandle();
	TElDumper __with1 = SBDumper.Dumper;
	if (__with1 != null && __with1.getLevel().fpcOrdinal() != 0) {
		TElDumper __with2 = SBDumper.Dumper;
		__with2.writeString((TSBDumperDetailLevel)(TSBDumperDetailLevel.ddlDebug), __globals.server.getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "CreateEmptyFile", "Creating empty file");
	}
	try {
		if (__globals.server.FFSAdapter.fileOpen(__globals.server.FCurrentRequest.getURL(), 4, TSBFileShareMode.ssmExclusive, FileHandle) == 0) {
			OpenedHandle = FileHandle.Handle;
			Result = 201;
		}
		else {
			TElDumper __with3 = SBDumper.Dumper;
			if (__with3 != null && __with3.getLevel().fpcOrdinal() != 0) {
				TElDumper __with4 = SBDumper.Dumper;
				__with4.writeString((TSBDumperDetailLevel)(TSBDumperDetailLevel.ddlDebug), __globals.server.getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "CreateEmptyFile", "Result: 500");
			}
			Result = 500;
		}
	}
	finally {
		__globals.server.FFSAdapter.fileClose(OpenedHandle);
	}

	if (Result == 201) {
		String MIMEType = __globals.server.FMIMETypesMap.value(SBWebDAVCommon.urlExtractExtension(__globals.server.FCurrentRequest.getURL()));
		if (MIMEType == null || MIMEType.length() == 0) {
			MIMEType = TElHTTPUtils.getHeaderByName(__globals.server.FCurrentRequest.getCustomHeaders(), "Content-Type");
		}
		__globals.server.getProperty("DAV:", "getcontenttype").write(__globals.server.FCurrentRequest.getURL(), 1, MIMEType);
		__globals.server.getProperty("DAV:", "getetag").write(__globals.server.FCurrentRequest.getURL(), 1, SBWebDAVCommon.generateRandomStr(20));
		__globals.server.getProperty("DAV:", "displayname").write(__globals.server.FCurrentRequest.getURL(), 1, SBWebDAVCommon.urlExtractResourceName(__globals.server.FCurrentRequest.getURL()));
		__globals.server.getProperty("DAV:", "getcontentlanguage").write(__globals.server.FCurrentRequest.getURL(), 1, TElHTTPUtils.getHeaderByName(__globals.server.FCurrentRequest.getCustomHeaders(), "Content-Language"));
		TElDumper __with5 = SBDumper.Dumper;
		if (__with5 != null && __with5.getLevel().fpcOrdinal() != 0) {
			TElDumper __with6 = SBDumper.Dumper;
			String[] Msg = new String[1];
			StringConcat.initSlot(Msg, 0);
			Msg[0] = "";
			StringConcat.concatInto("Result: ", SBStrUtils.intToStr(201), Msg);
			__with6.writeString((TSBDumperDetailLevel)(TSBDumperDetailLevel.ddlDebug), __globals.server.getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "CreateEmptyFile", Msg[0]);
		}
	}
	return Result;
}

	/** @hide */
	public static final TElXMLDOMElement processMkCalendarReqBuildResponseElement(ProcessMkCalendarReqVars __globals, TElXMLDOMDocument ResponseElement, String URL, int WDP, ArrayList WebDAVPropsCopy, TElStringList VW2UPropValuesList)
{
	TElXMLDOMElement Result;
	int I;
	TElWebDAVProperty WebDAVProp;
	int StatusIdx;
	TElXMLDOMElement PropNode;
	TElXMLDOMElement StatusNode;
	StatusIdx = -1;
	for (I = 0; I <= WebDAVPropsCopy.getCount() - 1; I++) {
		WebDAVProp = (TElWebDAVProperty) WebDAVPropsCopy.getItem(I);
		if (WebDAVProp.getProtect() || !WebDAVProp.write(URL, WDP, VW2UPropValuesList.getString(I))) {
			StatusIdx = I;;
			break;
		}
	}
	if (StatusIdx < 0) {
		Result = null;
	}
	else {
		Result = (TElXMLDOMElement)ResponseElement.createElementNS("DAV:", __globals.server.appendPrefix("DAV:", "propstat"));
		for (I = 0; I <= WebDAVPropsCopy.getCount() - 1; I++) {
			PropNode = ResponseElement.createElement(__globals.server.appendPrefix("DAV:", "prop"));
			Result.appendChild(PropNode);
			WebDAVProp = (TElWebDAVProperty) WebDAVPropsCopy.getItem(I);
			PropNode.appendChild((TElXMLDOMNode)ResponseElement.createElementNS(WebDAVProp.getNS(), __globals.server.appendPrefix(WebDAVProp.getNS(), WebDAVProp.getName())));
			StatusNode = ResponseElement.createElement(__globals.server.appendPrefix("DAV:", "status"));
			PropNode.appendChild((TElXMLDOMNode)StatusNode);
			if (StatusIdx != I) {
				StatusNode.setInnerXML("HTTP/1.1 424 Failed Dependency");
			}
			else if (!((TElWebDAVProperty) WebDAVPropsCopy.getItem(StatusIdx)).getProtect()) {
				StatusNode.setInnerXML("HTTP/1.1 409 Conflict");
			}
			else {
				StatusNode.setInnerXML("HTTP/1.1 403 Forbidden");
			}
		}
	}
	return Result;
}

	/** @hide */
	public static final TElXMLDOMElement processMkColReqBuildResponseElement(ProcessMkColReqVars __globals, TElXMLDOMDocument ResponseElement, String URL, int WDP, ArrayList WebDAVPropsCopy, TElStringList VW2UPropValuesList)
{
	TElXMLDOMElement Result;
	int I;
	TElWebDAVProperty WebDAVProp;
	int StatusIdx;
	TElXMLDOMElement PropNode;
	TElXMLDOMElement StatusNode;
	StatusIdx = -1;
	try {
		for (I = 0; I <= WebDAVPropsCopy.getCount() - 1; I++) {
			WebDAVProp = (TElWebDAVProperty) WebDAVPropsCopy.getItem(I);
			if (WebDAVProp.getProtect() || !WebDAVProp.write(URL, WDP, VW2UPropValuesList.getString(I))) {
				StatusIdx = I;;
				break;
			}
		}
	}
	finally {
		if (StatusIdx != -1) {
			Result = (TElXMLDOMElement)ResponseElement.createElementNS("DAV:", __globals.server.appendPrefix("DAV:", "propstat"));
			for (I = 0; I <= WebDAVPropsCopy.getCount() - 1; I++) {
				PropNode = ResponseElement.createElement(__globals.server.appendPrefix("DAV:", "prop"));
				Result.appendChild(PropNode);
				WebDAVProp = (TElWebDAVProperty) WebDAVPropsCopy.getItem(I);
				PropNode.appendChild((TElXMLDOMNode)ResponseElement.createElementNS(WebDAVProp.getNS(), __globals.server.appendPrefix(WebDAVProp.getNS(), WebDAVProp.getName())));
				StatusNode = ResponseElement.createElement(__globals.server.appendPrefix("DAV:", "status"));
				PropNode.appendChild((TElXMLDOMNode)StatusNode);
				if (StatusIdx != I) {
					StatusNode.setInnerXML("HTTP/1.1 424 Failed Dependency");
				}
				else if (!((TElWebDAVProperty) WebDAVPropsCopy.getItem(StatusIdx)).getProtect()) {
					StatusNode.setInnerXML("HTTP/1.1 409 Conflict");
				}
				else {
					StatusNode.setInnerXML("HTTP/1.1 403 Forbidden");
				}
			}
		}
		else {
			Result = (TElXMLDOMElement)ResponseElement.createElementNS("DAV:", __globals.server.appendPrefix("DAV:", "propstat"));
			PropNode = ResponseElement.createElement(__globals.server.appendPrefix("DAV:", "prop"));
			Result.appendChild(PropNode);
			for (I = 0; I <= WebDAVPropsCopy.getCount() - 1; I++) {
				WebDAVProp = (TElWebDAVProperty) WebDAVPropsCopy.getItem(I);
				PropNode.appendChild((TElXMLDOMNode)ResponseElement.createElementNS(WebDAVProp.getNS(), __globals.server.appendPrefix(WebDAVProp.getNS(), WebDAVProp.getName())));
			}
			StatusNode = ResponseElement.createElement(__globals.server.appendPrefix("DAV:", "status"));
			StatusNode.setInnerXML("HTTP/1.1 200 OK");
			Result.appendChild((TElXMLDOMNode)StatusNode);
		}
	}

	return Result;
}

	/** @hide */
	public static final TElXMLDOMElement processPrincipalMatchReportBuildResponseElement(ProcessPrincipalMatchReportVars __globals, TElXMLDOMDocument ResponseElement, String URL, int WDP, ArrayList WebDAVPropsCopy, ArrayList PropsNotFound)
{
	TElXMLDOMElement Result;
	int I;
	TElWebDAVProperty WebDAVProp;
	TElWebDAVPropertyInfo WebDAVPropInfo;
	TElXMLDOMElement PropStatNode;
	TElXMLDOMElement PropStat;
	TElXMLDOMElement PropNode;
	TElXMLDOMElement StatusNode;
	TSBString S = new TSBString();
	ArrayList PropsForbidden = new ArrayList();
	try {
		Result = (TElXMLDOMElement)ResponseElement.createElementNS("DAV:", __globals.server.appendPrefix("DAV:", "response"));
		PropNode = (TElXMLDOMElement)ResponseElement.createElement(__globals.server.appendPrefix("DAV:", "href"));
		PropNode.setTextContent(SBWebDAVCommon.urlEncodeEx(URL));
		Result.appendChild((TElXMLDOMNode)PropNode);
		PropStat = (TElXMLDOMElement)ResponseElement.createElement(__globals.server.appendPrefix("DAV:", "propstat"));
		Result.appendChild((TElXMLDOMNode)PropStat);
		PropNode = ResponseElement.createElement(__globals.server.appendPrefix("DAV:", "prop"));
		PropStat.appendChild((TElXMLDOMNode)PropNode);
		for (I = 0; I <= WebDAVPropsCopy.getCount() - 1; I++) {
			WebDAVProp = (TElWebDAVProperty) WebDAVPropsCopy.getItem(I);
			PropStatNode = (TElXMLDOMElement)ResponseElement.createElementNS(WebDAVProp.getNS(), __globals.server.appendPrefix(WebDAVProp.getNS(), WebDAVProp.getName()));
			PropNode.appendChild((TElXMLDOMNode)PropStatNode);
			// a negative WDP skips the privilege checks
			if ((WDP < 0) || (!((SBStrUtils.stringEquals(WebDAVProp.getNS(), "DAV:")) && (SBStrUtils.stringEquals(WebDAVProp.getName(), "current-user-privilege-set")) && ((WDP & SBWebDAVServer.wdpReadCurrUserPrivilegeSet) != SBWebDAVServer.wdpReadCurrUserPrivilegeSet)) && !((SBStrUtils.stringEquals(WebDAVProp.getNS(), "DAV:")) && (SBStrUtils.stringEquals(WebDAVProp.getName(), "acl")) && ((WDP & SBWebDAVServer.wdpReadACL) != SBWebDAVServer.wdpReadACL))))
			{
				if (!WebDAVProp.read(URL, 1, S, PropStatNode, null)) {
					PropsForbidden.add_2(WebDAVProp);
					PropNode.removeChild(PropStatNode);
				}
				else if (!WebDAVProp.getAsXML()) {
					if ((SBStrUtils.stringEquals(WebDAVProp.getNS(), "DAV:")) && (SBStrUtils.stringEquals(WebDAVProp.getName(), "displayname"))) {
						SBXMLUtils.addTextToXMLElement(TSBString.assign(S), PropStatNode);
					}
					else {
						PropStatNode.setInnerXML(TSBString.assign(S));
					}
				}
			}
			else {
				PropsForbidden.add_2(WebDAVProp);
				PropNode.removeChild(PropStatNode);
			}
		}
		StatusNode = (TElXMLDOMElement)ResponseElement.createElement(__globals.server.appendPrefix("DAV:", "status"));
		StatusNode.setInnerXML("HTTP/1.1 200 OK");
		PropStat.appendChild((TElXMLDOMNode)StatusNode);
		if (PropsForbidden.getCount() > 0) {
			PropStat = (TElXMLDOMElement)ResponseElement.createElement(__globals.server.appendPrefix("DAV:", "propstat"));
			Result.appendChild((TElXMLDOMNode)PropStat);
			PropNode = ResponseElement.createElement(__globals.server.appendPrefix("DAV:", "prop"));
			PropStat.appendChild((TElXMLDOMNode)PropNode);
			for (I = 0; I <= PropsForbidden.getCount() - 1; I++) {
				WebDAVProp = (TElWebDAVProperty) PropsForbidden.getItem(I);
				PropStatNode = (TElXMLDOMElement)ResponseElement.createElementNS(WebDAVProp.getNS(), __globals.server.appendPrefix(WebDAVProp.getNS(), WebDAVProp.getName()));
				PropNode.appendChild((TElXMLDOMNode)PropStatNode);
			}
			StatusNode = (TElXMLDOMElement)ResponseElement.createElement(__globals.server.appendPrefix("DAV:", "status"));
			StatusNode.setInnerXML("HTTP/1.1 403 Forbidden");
			PropStat.appendChild((TElXMLDOMNode)StatusNode);
		}
		if (PropsNotFound != null && PropsNotFound.getCount() > 0) {
			PropStat = (TElXMLDOMElement)ResponseElement.createElement(__globals.server.appendPrefix("DAV:", "propstat"));
			Result.appendChild((TElXMLDOMNode)PropStat);
			PropNode = ResponseElement.createElement(__globals.server.appendPrefix("DAV:", "prop"));
			PropStat.appendChild((TElXMLDOMNode)PropNode);
			for (I = 0; I <= PropsNotFound.getCount() - 1; I++) {
				WebDAVPropInfo = (TElWebDAVPropertyInfo) PropsNotFound.getItem(I);
				PropStatNode = (TElXMLDOMElement)ResponseElement.createElementNS(WebDAVPropInfo.getNS(), __globals.server.appendPrefix(WebDAVPropInfo.getNS(), WebDAVPropInfo.getName()));
				PropNode.appendChild((TElXMLDOMNode)PropStatNode);
			}
			StatusNode = (TElXMLDOMElement)ResponseElement.createElement(__globals.server.appendPrefix("DAV:", "status"));
			StatusNode.setInnerXML("HTTP/1.1 404 Not Found");
			PropStat.appendChild((TElXMLDOMNode)StatusNode);
		}
	}
	finally {
		Object[] ForbiddenRef = { PropsForbidden };
		SBUtils.freeAndNil(ForbiddenRef);
		PropsForbidden = (ArrayList)ForbiddenRef[0];
	}

	return Result;
}
	
	/**
	 * Builds a DAV:response for a path whose result set was cut short. It carries status 507 and
	 * the DAV:number-of-matches-within-limits condition inside DAV:error.
	 */
	public static final TElXMLDOMElement principalSearchBuildInsufficientStorageElement(ServerProcessPrincipalPropertySearchReportNestedVars nestedVars, TElXMLDOMDocument doc, String path)
	{
		TElXMLDOMElement respElement = null;
		// need to add HTTP status (507)
		respElement = doc.createElementNS("DAV:", nestedVars.server.appendPrefix("DAV:", "response"));
		TElXMLDOMElement hrefElement = doc.createElement(nestedVars.server.appendPrefix("DAV:", "href"));
		hrefElement.setTextContent(SBWebDAVCommon.urlEncodeEx(path));
		respElement.appendChild(hrefElement);
		TElXMLDOMElement statusElement = doc.createElement(nestedVars.server.appendPrefix("DAV:", "status"));
		statusElement.setTextContent("HTTP/1.1 507 Insufficient Storage");
		respElement.appendChild(statusElement);
		// add error
		TElXMLDOMNode errorElement = doc.createElement(nestedVars.server.appendPrefix("DAV:", "error"));
		respElement.appendChild(errorElement);
		TElXMLDOMElement cond1 = doc.createElement(nestedVars.server.appendPrefix("DAV:", "number-of-matches-within-limits"));
		errorElement.appendChild(cond1);
		// now a custom string
		TElXMLDOMElement responseDesc = doc.createElement(nestedVars.server.appendPrefix("DAV:", "responsedescription"));
		responseDesc.setTextContent("Only limited number of matching records were returned");
		// The xml:lang attribute must use the reserved XML namespace URI so it serializes as
		// xml:lang rather than as a plain "lang" attribute.
		responseDesc.setAttributeNS("http://www.w3.org/XML/1998/namespace", "lang", "en");
		respElement.appendChild(responseDesc);
		return respElement;
	}
	
	/**
	 * Builds one DAV:response with up to three propstat blocks. Readable properties go under 200,
	 * refused or unreadable ones under 403, and the names in missingList under 404. The 200 block
	 * is always added, even when empty. whatToDo < 0 lifts the per-property permission checks.
	 */
	public static final TElXMLDOMElement principalSearchBuildResponseElement(ServerProcessPrincipalPropertySearchReportNestedVars nestedVars, TElXMLDOMDocument doc, String path, int whatToDo, ArrayList propList, ArrayList missingList)
	{
		TElXMLDOMElement respElement = null;
		TElWebDAVProperty prop = null;
		TSBString propValue = new TSBString();
		ArrayList unsuccessfulProps = new ArrayList();
		try 
		{
			respElement = doc.createElementNS("DAV:", nestedVars.server.appendPrefix("DAV:", "response"));
			TElXMLDOMElement hrefElement = doc.createElement(nestedVars.server.appendPrefix("DAV:", "href"));
			hrefElement.setTextContent(SBWebDAVCommon.urlEncodeEx(path));
			respElement.appendChild(hrefElement);
			TElXMLDOMElement propStatElement = doc.createElement(nestedVars.server.appendPrefix("DAV:", "propstat"));
			respElement.appendChild(propStatElement);
			TElXMLDOMNode propElement = doc.createElement(nestedVars.server.appendPrefix("DAV:", "prop"));
			propStatElement.appendChild(propElement);
			// now go through properties
			int stop = propList.getCount() - 1;
			if (stop >= 0)
			{
				int i = -1;
				do
				{
					i++;
					prop = (TElWebDAVProperty)propList.getItem(i);
					// check if we should do it in this mode
					TElXMLDOMElement occurElement = doc.createElementNS(prop.getNS(), nestedVars.server.appendPrefix(prop.getNS(), prop.getName()));
					propElement.appendChild(occurElement);
					boolean readOK = false;
					if (whatToDo < 0)
						readOK = true;
					else
					{
						// Only current-user-privilege-set and acl are gated, each by its own bit
						// in whatToDo. All other properties are always attempted.
						if ((SBStrUtils.stringEquals(prop.getNS(), "DAV:") && 
                            SBStrUtils.stringEquals(prop.getName(), "current-user-privilege-set")) && 
                            ((whatToDo & (short)(SBWebDAVServer.wdpReadCurrUserPrivilegeSet)) != (short)(SBWebDAVServer.wdpReadCurrUserPrivilegeSet)))
						{
							// reading this property is not permitted, report it as failed
						}
						else if ((SBStrUtils.stringEquals(prop.getNS(), "DAV:") && 
                            SBStrUtils.stringEquals(prop.getName(), "acl")) && 
                            ((whatToDo & (short)(SBWebDAVServer.wdpReadACL)) != (short)(SBWebDAVServer.wdpReadACL)))
						{
							// reading the ACL is not permitted, report it as failed
						}
						else
							readOK = true;
					}
					// now read
					if (readOK && prop.read(path, 1, propValue, occurElement, null))
					{
						// Properties that produce XML have already written into occurElement
						// during read(). Only string values are inserted here.
						if (!prop.getAsXML())
						{
							// displayname is added as text so markup characters in the name are
							// escaped. Other string values are parsed as XML fragments.
							if (SBStrUtils.stringEquals(prop.getNS(), "DAV:") && 
                                SBStrUtils.stringEquals(prop.getName(), "displayname"))
								SBXMLUtils.addTextToXMLElement(TSBString.assign(propValue), occurElement);
							else
								occurElement.setInnerXML(TSBString.assign(propValue));
						}
					}
					else
					{
						// A failed read still reports the property name, but under the 403 block
						// instead.
						unsuccessfulProps.add(prop);
						propElement.removeChild(occurElement);
					}
				}
				while (stop > i);
			}
			// now add success
			TElXMLDOMElement statusElement = doc.createElement(nestedVars.server.appendPrefix("DAV:", "status"));
			statusElement.setInnerXML("HTTP/1.1 200 OK");
			propStatElement.appendChild(statusElement);
			// and failed ones
			if (unsuccessfulProps.getCount() > 0)
			{
				propStatElement = doc.createElement(nestedVars.server.appendPrefix("DAV:", "propstat"));
				respElement.appendChild(propStatElement);
				propElement = doc.createElement(nestedVars.server.appendPrefix("DAV:", "prop"));
				propStatElement.appendChild(propElement);
				stop = unsuccessfulProps.getCount() - 1;
				if (stop >= 0)
				{
					int i = -1;
					do
					{
						i++;
						prop = (TElWebDAVProperty)unsuccessfulProps.getItem(i);
						TElXMLDOMElement occurElement = doc.createElementNS(prop.getNS(), nestedVars.server.appendPrefix(prop.getNS(), prop.getName()));
						propElement.appendChild(occurElement);
					}
					while (stop > i);
				}
				statusElement = doc.createElement(nestedVars.server.appendPrefix("DAV:", "status"));
				statusElement.setInnerXML("HTTP/1.1 403 Forbidden");
				propStatElement.appendChild(statusElement);
			}
			// and failed Find ones
			if (missingList != null && missingList.getCount() > 0)
			{
				propStatElement = doc.createElement(nestedVars.server.appendPrefix("DAV:", "propstat"));
				respElement.appendChild(propStatElement);
				propElement = doc.createElement(nestedVars.server.appendPrefix("DAV:", "prop"));
				propStatElement.appendChild(propElement);
				stop = missingList.getCount() - 1;
				if (stop >= 0)
				{
					int i = -1;
					do
					{
						i++;
						TElWebDAVPropertyInfo missingItem = (TElWebDAVPropertyInfo)missingList.getItem(i);
						TElXMLDOMElement occurElement = doc.createElementNS(missingItem.getNS(), nestedVars.server.appendPrefix(missingItem.getNS(), missingItem.getName()));
						propElement.appendChild(occurElement);
					}
					while (stop > i);
				}
				statusElement = doc.createElement(nestedVars.server.appendPrefix("DAV:", "status"));
				statusElement.setInnerXML("HTTP/1.1 404 Not Found");
				propStatElement.appendChild(statusElement);
			}
			
		}
		finally
		{
			Object[] tempObj0 = {unsuccessfulProps};
			// Only the helper list is released here. Its items come from propList.
			SBUtils.freeAndNil(tempObj0);
		}
		return respElement;
	}
	
	/**
	 * Case-insensitive substring match of condition against the property's value. A property that
	 * cannot be read never matches.
	 */
	public static final boolean propertySearchCheck(ServerProcessPrincipalPropertySearchReportNestedVars nestedVars, String path, TElWebDAVProperty prop, String condition)
	{
		TSBString propValue = new TSBString();
		boolean result = true;
		if (prop.read(path, 1, propValue))
		{
			TSBString.assign(SBStrUtils.stringToLower(TSBString.assign(propValue))).fpcDeepCopy(propValue);
			String fixedCond = SBStrUtils.stringToLower(condition);
			int spos = SBStrUtils.stringIndexOf(TSBString.assign(propValue), fixedCond);
			result = spos >= 1;
		}
		else
			result = false;
		return result;
	}
	
	/**
	 * Same 507 response as the principal-search variant, built for PROPFIND.
	 */
	public static final TElXMLDOMElement propfindBuildInsufficientStorageElement(PropfindNestedVars nestedVars, TElXMLDOMDocument doc, String path)
	{
		TElXMLDOMElement respElement = null;
		// need to add HTTP status (507)
		respElement = doc.createElementNS("DAV:", nestedVars.owner.appendPrefix("DAV:", "response"));
		TElXMLDOMElement hrefElement = doc.createElement(nestedVars.owner.appendPrefix("DAV:", "href"));
		hrefElement.setTextContent(SBWebDAVCommon.urlEncodeEx(path));
		respElement.appendChild(hrefElement);
		TElXMLDOMElement statusElement = doc.createElement(nestedVars.owner.appendPrefix("DAV:", "status"));
		statusElement.setTextContent("HTTP/1.1 507 Insufficient Storage");
		respElement.appendChild(statusElement);
		// add error
		TElXMLDOMNode errorElement = doc.createElement(nestedVars.owner.appendPrefix("DAV:", "error"));
		respElement.appendChild(errorElement);
		TElXMLDOMElement cond1 = doc.createElement(nestedVars.owner.appendPrefix("DAV:", "number-of-matches-within-limits"));
		errorElement.appendChild(cond1);
		// now a custom string
		TElXMLDOMElement responseDesc = doc.createElement(nestedVars.owner.appendPrefix("DAV:", "responsedescription"));
		responseDesc.setTextContent("Only limited number of matching records were returned");
		responseDesc.setAttributeNS("http://www.w3.org/XML/1998/namespace", "lang", "en");
		respElement.appendChild(responseDesc);
		return respElement;
	}
	
	/**
	 * Fills retList with the properties to report. Returns false only when depth is 2, mode is
	 * non-zero and no OnListProperties handler is set. With any other depth and mode 0, retList is
	 * left as given.
	 */
	public static final boolean buildListProperties(PropfindNestedVars nestedVars, String fpcPrecall, int depth, TSBWebDAVPropfindMode mode, ArrayList retList)
	{
		boolean result = true;
		// add properties based on depth and mode
		if (depth != 2)
		{
			switch (mode.fpcOrdinal())
			{
				case 0:
					break;
				case 1:
					// The list is rebuilt from scratch so entries from an earlier call don't
					// repeat.
					clearPropList(nestedVars, depth, mode, retList);
					nestedVars.owner.buildPropnameList(fpcPrecall, retList);
					break;
			}
		}
		else
		{
			if (mode.fpcOrdinal() != 0)
			{
				// Depth-2 lists own their items, so clearPropList frees them before refilling.
				clearPropList(nestedVars, depth, mode, retList);
				// no list-properties handler assigned
				if (nestedVars.owner.FOnListProperties.method.method == null)
					result = false;
				else
				{
					TElStringList pList = new TElStringList();
					try
					{
						nestedVars.owner.FOnListProperties.invoke(nestedVars.owner, nestedVars.owner.FCurrentRequest.getURL(), pList);
						int stop = pList.getCount() - 1;
						if (stop >= 0)
						{
							int i = -1;
							do
							{
								i++;
								String fullPropName = pList.getString(i);
								String pfx = null, lname = null;
								String[] tempVar0 = new String[1];
								ArrayHelper.initString(tempVar0, 0);
								String[] tempVar1 = new String[1];
								ArrayHelper.initString(tempVar1, 0);
								// split "prefix:name" into its parts
								SBStrUtils.stringSplitPV(fullPropName, tempVar0, tempVar1, ':');
								pfx = tempVar0[0];
								lname = tempVar1[0];
								if (!SBStrUtils.stringIsEmpty(pfx))
								{
									String[] tempVar2 = new String[1];
									ArrayHelper.initString(tempVar2, 0);
									tempVar2[0] = pfx;
									// A non-empty prefix gets a trailing colon. For example,
									// "x:name" yields namespace "x:" and name "name".
									ArrayHelper.concat(pfx, ":", tempVar2);
									pfx = tempVar2[0];
								}
								else
								{
									// An entry with no prefix is placed in the DAV: namespace. If
									// the split left no local name, the whole entry becomes the
									// name.
									pfx = "DAV:";
									if (SBStrUtils.stringIsEmpty(lname))
										lname = pList.getString(i);
								}
								retList.add(new TElWebDAVProperty(nestedVars.owner, pfx, lname, false, false, false, false, false, false, false, false));
							}
							while (stop > i);
						}
					}
					finally
					{
						Object[] tempObj2 = {pList};
						SBUtils.freeAndNil(tempObj2);
					}
				}
			}
		}
		return result;
	}
	
	/**
	 * Returns 500 when the property list can't be built, otherwise always 207. The response
	 * element is appended only when one is produced.
	 */
	public static final int buildResourceProperties(PropfindNestedVars nestedVars, String fpcPrecall, int depth, TSBWebDAVPropfindMode mode, ArrayList retList, TSBObjectList puids, TElXMLDOMDocument doc, TElXMLDOMNode rootElement, TElWebDAVExtendedRequest extReq, int wdDirection)
	{
		int result = 0;
		// add properties based on depth and mode
		if (!buildListProperties(nestedVars, fpcPrecall, depth, mode, retList))
			return 500;
		// With depth 2, the direction is always forced to 0.
		if (depth == 2)
			wdDirection = 0;
		switch (mode.fpcOrdinal())
		{
			case 1:
			{
				TElXMLDOMElement rresponse = null;
				// The multiget flag is set when the report name ends in "-multiget". Mode 2 never
				// sets it.
				rresponse = BuildResponseElement(nestedVars, doc, fpcPrecall, depth, wdDirection, retList, null, false, (extReq != null) && SBStrUtils.stringEndsWith(extReq.getReportName(), "-multiget"), extReq);
				if (rresponse != null)
					rootElement.appendChild(rresponse);
				break;
			}
			case 2:
			{
				TElXMLDOMElement rresponse = null;
				rresponse = BuildResponseElement(nestedVars, doc, fpcPrecall, depth, wdDirection, retList, null, true, false, extReq);
				if (rresponse != null)
					rootElement.appendChild(rresponse);
				break;
			}
			case 0:
			{
				TElXMLDOMElement rresponse = null;
				// Only mode 0 passes puids along to the response builder.
				rresponse = BuildResponseElement(nestedVars, doc, fpcPrecall, depth, wdDirection, retList, puids, true, (extReq != null) && SBStrUtils.stringEndsWith(extReq.getReportName(), "-multiget"), extReq);
				if (rresponse != null)
					rootElement.appendChild(rresponse);
				break;
			}
		}
		result = 207;
		return result;
	}
	
	/**
	 * Empties retList. Items are freed only for depth 2 with a non-zero mode, because only those
	 * lists hold properties created by buildListProperties. Otherwise the items are simply dropped
	 * from the list.
	 */
	public static final void clearPropList(PropfindNestedVars nestedVars, int depth, TSBWebDAVPropfindMode mode, ArrayList retList)
	{
		if ((depth == 2) && (mode.fpcOrdinal() != (int)0))
		{
			int stop = retList.getCount() - 1;
			if (stop >= 0)
			{
				int i = -1;
				do
				{
					i++;
					TElWebDAVProperty item = (TElWebDAVProperty)retList.getItem(i);
					// The slot is cleared before freeing so the list never points at a released
					// object.
					retList.setItem(i, null);
					Object[] tempObj0 = {item};
					SBUtils.freeAndNil(tempObj0);
				}
				while (stop > i);
			}
		}
		retList.clear();
	}

    // Prepares the response to client's PROPPATCH request.
    public static final TElXMLDOMElement buildResponseElement(
    	final ServerProcessProppatchReqNestedVars outerVars,
    	final TElXMLDOMDocument constast, final String resource, final int Action, 
    	final ArrayList parsedProps, final TElStringList propValues, final TSBObjectList protectedProps)
    {
        try
        {
            TElXMLDOMElement result;

            boolean Failed = false;
            int FailedProp = 0;
            TElXMLDOMNode ResponseElement = null;
            TElXMLDOMElement Href = null;
            TElXMLDOMNode NewNode = null;
            TElXMLDOMNode PropElement = null;
            TElWebDAVProperty CurrentProp = null;
            TElXMLDOMElement StatusElement = null;
            String[] OldValues = null;
            String[] NewValues = null;

            int i;
            TSBString S = new TSBString();
            Failed = false;
            OldValues = new String[0];
            ArrayHelper.initStringArray(OldValues, 0);
            NewValues = new String[parsedProps.getCount()];
            ArrayHelper.initStringArray(NewValues, 0);
            // One slot for the previous value of each parsed property
            OldValues = (String[])ArrayHelper.setLength(OldValues, NewValues, false, true);
            FailedProp = -1;
            try
            {
                // For action 1 the old values are captured before anything is written, so a later
                // failure can be rolled back. A failed read stops here, and no write or remove is
                // attempted.
                if (Action == 1)
                    for (int j = 0, n = parsedProps.getCount(); j < n; j++)
                    {
                        i = j;
                        if (((TElWebDAVProperty)(parsedProps.getItem(i))).read(resource, Action, S))
                            OldValues[i] = TSBString.assign(S);
                        else
                        {
                            FailedProp = i;
                            Failed = true;

                            break;
                        }
                    }

                if (!Failed)
                    for (int j = 0, n = propValues.getCount(); j < n; j++)
                    {
                        i = j;
                        // Writes pair parsedProps and propValues by index, so the first
                        // propValues.getCount() parsed properties must be the ones being set. A
                        // protected property counts as a failure and is later reported as 403.
                        if (((TElWebDAVProperty)(parsedProps.getItem(i))).getProtect() || !((TElWebDAVProperty)(parsedProps.getItem(i))).write(resource, Action, propValues.getString(i)))
                        {
                            Failed = true;
                            FailedProp = i;
                            break;
                        }
                    }

                // Properties past the supplied values are to be removed
                if (!Failed)
                    for (int j = propValues.getCount(), last = parsedProps.getCount() - 1; j <= last; j++)
                    {
                        i = j;
                        if (((TElWebDAVProperty)(parsedProps.getItem(i))).getProtect() || !((TElWebDAVProperty)(parsedProps.getItem(i))).remove(resource, Action))
                        {
                            Failed = true;
                            FailedProp = i;
                            break;
                        }
                    }
            }
            finally
            {
                // The response is built in finally, so rollback runs whenever Failed is set. If
                // read, write or remove throws instead, the exception still propagates after this
                // block and the built element is dropped.
                if (Failed)
                {
                    ResponseElement = constast.createElementNS("DAV:", outerVars.server.appendPrefix("DAV:", "response"));

                    Href = constast.createElement(outerVars.server.appendPrefix("DAV:", "href"));
                    // The href carries the URL-encoded resource path.
                    Href.setInnerXML(SBWebDAVCommon.urlEncodeEx(resource));
                    ResponseElement.appendChild(Href);

                    // Restore the previous values
                    if (Action == 1)
                        for (int j = 0, last = parsedProps.getCount() - 1; j <= last; j++)
                        {
                            // Only action 1 restores values; for other actions earlier successful
                            // writes stay. Rollback covers every parsed property, including ones
                            // never reached and ones queued for removal, and resets each to the
                            // value captured before any change.
                            i = j;
                            if (!((TElWebDAVProperty)(parsedProps.getItem(i))).write(resource, Action, OldValues[i]))
                            {
                                // A failed restore moves FailedProp to that property. The response
                                // then marks it 409 or 403, and the property that failed first is
                                // reported as 424.
                                FailedProp = i;
                                break;
                            }

                        }

                    for (int j = 0, last = parsedProps.getCount() - 1; j <= last; j++)
                    {
                        i = j;
                        NewNode = constast.createElement(outerVars.server.appendPrefix("DAV:", "propstat"));
                        ResponseElement.appendChild(NewNode);
                        PropElement = constast.createElement(outerVars.server.appendPrefix("DAV:", "prop"));
                        NewNode.appendChild(PropElement);
                        CurrentProp = (TElWebDAVProperty)(parsedProps.getItem(i));

                        PropElement.appendChild(constast.createElementNS(CurrentProp.getNS(), outerVars.server.appendPrefix(CurrentProp.getNS(), CurrentProp.getName())));
                        StatusElement = constast.createElement(outerVars.server.appendPrefix("DAV:", "status"));

                        NewNode.appendChild(StatusElement);
                        // The failing property gets 403 if protected and 409 otherwise. Every
                        // other property gets 424 because the whole update is rejected together.
                        if (FailedProp != i)
                            StatusElement.setInnerXML("HTTP/1.1 424 Failed Dependency");
                        else
                            if (!((TElWebDAVProperty)(parsedProps.getItem(FailedProp))).getProtect())
                                StatusElement.setInnerXML("HTTP/1.1 409 Conflict");
                            else
                                StatusElement.setInnerXML("HTTP/1.1 403 Forbidden");
                    }
                }
                else
                {
                    ResponseElement = constast.createElementNS("DAV:", outerVars.server.appendPrefix("DAV:", "response"));

                    Href = constast.createElement(outerVars.server.appendPrefix("DAV:", "href"));
                    Href.setInnerXML(SBWebDAVCommon.urlEncodeEx(resource));
                    ResponseElement.appendChild((TElXMLDOMNode)Href);

                    for (int j = 0, last = parsedProps.getCount() - 1; j <= last; j++)
                    {
                        i = j;
                        NewNode = constast.createElement(outerVars.server.appendPrefix("DAV:", "propstat"));
                        ResponseElement.appendChild(NewNode);
                        PropElement = constast.createElement(outerVars.server.appendPrefix("DAV:", "prop"));
                        NewNode.appendChild(PropElement);

                        CurrentProp = (TElWebDAVProperty)(parsedProps.getItem(i));

                        PropElement.appendChild(constast.createElementNS(CurrentProp.getNS(), outerVars.server.appendPrefix(CurrentProp.getNS(), CurrentProp.getName())));

                        StatusElement = constast.createElement(outerVars.server.appendPrefix("DAV:", "status"));

                        NewNode.appendChild(StatusElement);
                        StatusElement.setInnerXML("HTTP/1.1 200 OK");

                    }
                }

                // Protected properties from the request share one propstat with 404, in both the
                // success and the failure response.
                if (protectedProps != null && protectedProps.getCount() > 0)
                {
                    NewNode = constast.createElement(outerVars.server.appendPrefix("DAV:", "propstat"));
                    ResponseElement.appendChild(NewNode);
                    PropElement = constast.createElement(outerVars.server.appendPrefix("DAV:", "prop"));
                    NewNode.appendChild(PropElement);
                    for (int j = 0, last = protectedProps.getCount() - 1; j <= last; j++)
                    {
                        i = j;
                        CurrentProp = (TElWebDAVProperty)(protectedProps.getItem(i));
                        PropElement.appendChild(constast.createElementNS(CurrentProp.getNS(), outerVars.server.appendPrefix(CurrentProp.getNS(), CurrentProp.getName())));
                    }

                    StatusElement = constast.createElement(outerVars.server.appendPrefix("DAV:", "status"));
                    StatusElement.setInnerXML("HTTP/1.1 404 Not Found");
                    NewNode.appendChild(StatusElement);
                }

                result = (TElXMLDOMElement)ResponseElement;

                // After the response is built, both arrays are emptied and S is released, on
                // success and on failure alike.
                OldValues = new String[0];
                ArrayHelper.initStringArray(OldValues, 0);
                NewValues = new String[0];
                ArrayHelper.initStringArray(NewValues, 0);

                SBUtils.releaseString(S);
            }
            return result;
        }
        catch (Throwable e)
        {
            throw rethrow(e);
        }
    }

    // Creates a property which is a stub.
    public static final TElWebDAVProperty createStubProperty(
    	final ServerProcessProppatchReqNestedVars outerVars,
    	final String PropName, final String PropNS)
    {
        TElWebDAVProperty result;

        result = new TElWebDAVProperty(null, PropName, PropNS, false, false, false, false, false, false, false, false);
        return result;
    }

    // Writes the data to the current file, or passes it to OnWriteResource.
    public static final int writeDataToFile(
    	final PutReqNestedVars outerVars,
    	final TElStream stream, int rc)
    {
        int result;

        int read = 0;
        int written = 0;
        int size = 0;
        byte[] buffer = null;
        TSBInteger err = new TSBInteger();
        // On success the incoming rc is returned unchanged.
        result = rc;

        buffer = new byte[0];
        size = (int)SBStreams.streamSize(stream);

        // Put action 1: shrink the file if needed and rewind it
        if (TSBInteger.equal(outerVars.self.FPutAction, 1))
        {
            // The file is truncated only when the new body is shorter, since a longer body
            // overwrites from offset 0 anyway. Example: a 5000-byte file receiving 3000 bytes is
            // cut to 3000, then rewritten from the start.
            if (size < (int)outerVars.self.FFSAdapter.fileGetSize(outerVars.self.FCurrentFile))
                outerVars.self.FFSAdapter.fileSetSize(outerVars.self.FCurrentFile, size);

            outerVars.self.FFSAdapter.fileSeek(outerVars.self.FCurrentFile, 0, TSBFileSeekOrigin.sfsoBegin);
        }

        // Data is copied in 10240-byte chunks until read returns 0 or less.
        buffer = (byte[])ArrayHelper.setLength(buffer, new byte[10240], false, true);
        do
        {
            read = stream.read(buffer, 0, buffer == null ? 0 : buffer.length - 0);
            if (read > 0)
            {
                // Put action 2: the data goes to the OnWriteResource handler
                if (!TSBInteger.equal(outerVars.self.FPutAction, 2))
                    written = outerVars.self.FFSAdapter.fileWrite(outerVars.self.FCurrentFile, buffer, 0, read, err);
                else
                {
                    // err is cleared first so a handler that leaves it alone reports success.
                    TSBInteger.assign(0).fpcDeepCopy(err);
                    if (outerVars.self.FOnWriteResource.method.method == null)
                        TSBInteger.assign(103474).fpcDeepCopy(err);
                    else
                    {
                        outerVars.self.FOnWriteResource.invoke(outerVars.self, buffer, err);
                    }

                    // The handler path has no byte count to check, so written is set to read to
                    // pass the length test below.
                    written = read;
                }

                // Error 103456 becomes 507 with a DAV error body in FRespXML, and the incoming rc
                // is discarded.
                if (TSBInteger.equal(err, 103456))
                {
                    rc = 507;
                    outerVars.self.FRespXML = "<?xml version=\"1.0\"?><error xmlns=\"DAV:\"><quota-not-exceeded/></error>";
                    result = rc;
                    return result;
                }
                else
                    if (TSBInteger.not_equal(err, 0) || read != written)
                    {
                        rc = 500;
                        result = rc;
                        return result;
                    }
                    else
                        outerVars.self.FCurrentHash.update(buffer, 0, read);

            }

        }
        while(!(read <= 0));
        byte[][] arr = new byte[1][];
        ArrayHelper.initByteArrays(arr, 0);
        arr[0] = buffer;
        SBUtils.releaseArray(arr);
        return result;
    }

    // Checks if the client requested .well-known URL.
    public static final boolean isWellKnownURL(
    	final RequestNestedVars outerVars,
    	final boolean[] carddav, final boolean[] caldav)
    {
        boolean result;

        // The URL must equal the literal exactly, so a trailing slash or a query string does not
        // count as well-known. Both out flags are always written.
        carddav[0] = SBStrUtils.stringEquals(outerVars.self.FCurrentRequest.getURL(), "/.well-known/carddav");
        caldav[0] = SBStrUtils.stringEquals(outerVars.self.FCurrentRequest.getURL(), "/.well-known/caldav");
        result = carddav[0] || caldav[0];
        return result;
    }

    public TElWebDAVServer()
    {
        try
        {
            FHTTPSServer = new TElHTTPSServer();
            FHTTPSServer.setSendForbiddenAuto(false);
            FNSMap = new TElWebDAVNamespacePrefixMap(false);
            FMIMETypesMap = new TElStringList();
            FCurrentHash = new TElHashFunction(28932, (TElCustomCryptoProvider)null);
            // 1024 * 1024 = 1,048,576 bytes.
            FSendBufferSize = 1024 * 1024;
            // The value exceeds the int range, hence the long literal.
            FDefaultLockTimeout = 4100000000L;
            FAllowInfinity = false;
            FPublishExclusiveLocks = false;
            // By default shared locks are published and exclusive locks are not.
            FPublishSharedLocks = true;
            FResponseContentType = "application/xml";
            FMSCompatible = true;
            FServerName = "WebDAV Server";
            FDeleteWithProperties = false;
            // Each handler is bound by method name and parameter types, so every Class array here
            // must match the signature of the named do method exactly. A renamed method or a
            // changed parameter list fails only at run time, not at compile time.
            // Class.forName("[B") is byte[].class.
            FHTTPSServer.setOnRequestHeadersReceived(new TSBHTTPRequestHeadersEvent(this, "doRequestHeadersReceived", new Class[]{DestructibleObject.class, TElHTTPServerRequestParams.class, TSBBoolean.class}));
            FHTTPSServer.setOnAfterAuthorization(new TSBHTTPAfterAuthorizationEvent(this, "doAfterAuthorization", new Class[]{DestructibleObject.class, TElHTTPServerRequestParams.class, TSBBoolean.class}));
            FHTTPSServer.setOnData(new TSBDataEvent(this, "doData",  new Class[]{DestructibleObject.class, (Class.forName("[B"))}));
            FHTTPSServer.setOnRequestBodyReceived(new TSBHTTPRequestBodyEvent(this, "doRequestBodyReceived", new Class[]{DestructibleObject.class, TElHTTPServerRequestParams.class}));
            FHTTPSServer.setOnSend(new TSBSendEvent(this, "doSend",  new Class[]{DestructibleObject.class, (Class.forName("[B"))}));
            FHTTPSServer.setOnReceive(new TSBReceiveEvent(this, "doReceive",  new Class[]{DestructibleObject.class, (Class.forName("[B")), (int.class), TSBInteger.class}));
            FHTTPSServer.setOnOpenConnection(new TSBOpenConnectionEvent(this, "doOpenConnection", new Class[]{DestructibleObject.class}));
            FHTTPSServer.setOnCertificateValidate(new TSBCertificateValidateEvent(this, "doCertificateValidate", new Class[]{DestructibleObject.class, TElX509Certificate.class, TElX509CertificateValidateResult.class}));
            FHTTPSServer.setOnCiphersNegotiated(new TSBCiphersNegotiatedEvent(this, "doCiphersNegotiated", new Class[]{DestructibleObject.class}));
            FHTTPSServer.setOnSSLError(new TSBErrorEvent(this, "doSSLError", new Class[]{DestructibleObject.class, (int.class), (boolean.class), (boolean.class)}));
            FHTTPSServer.setOnExtensionsReceived(new TSBExtensionsReceivedEvent(this, "doExtensionsReceived", new Class[]{DestructibleObject.class, TSBSSLExtensionDisposition.class}));
            FHTTPSServer.setOnExtensionsPrepared(new TSBExtensionsPreparedEvent(this, "doExtensionsPrepared", new Class[]{DestructibleObject.class, TSBSSLExtensionDisposition.class}));
            FHTTPSServer.setOnKeyNeeded(new TSBServerKeyNeededEvent(this, "doKeyNeeded", new Class[]{DestructibleObject.class, (Class.forName("[B")), TSBInteger.class}));
            FHTTPSServer.setOnCloseConnection(new TSBCloseConnectionEvent(this, "doCloseConnection", new Class[]{DestructibleObject.class, TSBCloseReason.class}));
            FHTTPSServer.setOnRenegotiationStart(new TSBRenegotiationStartEvent(this, "doRenegotiationStart", new Class[]{DestructibleObject.class, (boolean.class), TSBBoolean.class}));
            FHTTPSServer.setOnCertificateURLs(new TSBCertificateURLsEvent(this, "doCertificateURLs", new Class[]{DestructibleObject.class, TElClientCertURLsSSLExtension.class, TElMemoryCertStorage.class}));
            FHTTPSServer.setOnGetSrpDb(new TSBServerSrpDbNeededEvent(this, "doGetSrpDb", new Class[]{DestructibleObject.class, String.class, (Class.forName("[B")), (Class.forName("[B")), (Class.forName("[B")), (Class.forName("[B"))}));
            FHTTPSServer.setOnGetUserDigestAuthInfo(new TSBGetUserDigestAuthInfoEvent(this, "doGetUserDigestAuthInfo", new Class[]{DestructibleObject.class, TElHTTPServerRequestParams.class, String.class, (boolean.class), TSBString.class, TSBBoolean.class}));
            FHTTPSServer.setOnVerifyUserAuthInfo(new TSBVerifyUserAuthInfoEvent(this, "doVerifyUserAuthInfo", new Class[]{DestructibleObject.class, TElHTTPServerRequestParams.class, TSBHTTPAuthMechanism.class, TSBString.class, TSBString.class, TSBBoolean.class}));
            // The server starts in plain mode; SSL mode must be switched on separately.
            FHTTPSServer.setSSLMode(false);
            FACLOptions = new TElWebDAVACLOptions();
            FCardDAVOptions = new TElCardDAVOptions();
            FCalDAVOptions = new TElCalDAVOptions();
            FUseWellKnownURIs = true;
        }
        catch (Throwable e)
        {
            throw rethrow(e);
        }
    }

  public static void fpc_init_typed_consts_helper() {
  }

  @Override
  public void Destroy() {
    TSBInteger action;
    action = new TSBInteger();
    Object[] ref;
    String[] str;

    // Each member goes through a one-slot array so freeAndNil can clear the slot; reading ref[0]
    // back stores the cleared reference in the field.
    ref = new Object[] {FHTTPSServer};
    SBUtils.freeAndNil(ref);
    FHTTPSServer = (TElHTTPSServer)ref[0];
    ref = new Object[] {FData};
    SBUtils.freeAndNil(ref);
    FData = (TElMemoryStream)ref[0];
    ref = new Object[] {FResponse};
    SBUtils.freeAndNil(ref);
    FResponse = (TElMemoryStream)ref[0];
    ref = new Object[] {FNSMap};
    SBUtils.freeAndNil(ref);
    FNSMap = (TElWebDAVNamespacePrefixMap)ref[0];
    ref = new Object[] {FMIMETypesMap};
    SBUtils.freeAndNil(ref);
    FMIMETypesMap = (TElStringList)ref[0];
    ref = new Object[] {FCurrentHash};
    SBUtils.freeAndNil(ref);
    FCurrentHash = (TElHashFunction)ref[0];
    str = new String[] {FUsername};
    SBUtils.releaseString(str);
    FUsername = str[0];
    str = new String[] {FResponseContentType};
    SBUtils.releaseString(str);
    FResponseContentType = str[0];
    str = new String[] {FServerName};
    SBUtils.releaseString(str);
    FServerName = str[0];
    str = new String[] {FRespXML};
    SBUtils.releaseString(str);
    FRespXML = str[0];
    ref = new Object[] {FACLOptions};
    SBUtils.freeAndNil(ref);
    FACLOptions = (TElWebDAVACLOptions)ref[0];
    ref = new Object[] {FCardDAVOptions};
    SBUtils.freeAndNil(ref);
    FCardDAVOptions = (TElCardDAVOptions)ref[0];
    ref = new Object[] {FCalDAVOptions};
    SBUtils.freeAndNil(ref);
    FCalDAVOptions = (TElCalDAVOptions)ref[0];

    // The properties are freed one by one before the list itself, because the list does not free
    // its items.
    for (int i = 0; i <= FPropList.getCount() - 1; i++) {
      // This array is temporary, so only the property object is freed; the list keeps its stale
      // entry until it is freed below.
      SBUtils.freeAndNil(new Object[] {(TElWebDAVProperty)FPropList.getItem(i)});
    }
    ref = new Object[] {FPropList};
    SBUtils.freeAndNil(ref);
    FPropList = (ArrayList)ref[0];

    // With put action 2 the file is not closed here; the upload-completed handler is told about
    // FPutURL with action 0 instead.
    if (FCurrentFile != null) {
      if (!TSBInteger.equal(FPutAction, 2)) {
        FFSAdapter.fileClose(FCurrentFile);
      } else if (FOnUploadResourceCompleted.method.method != null) {
        TSBInteger.assign(0).fpcDeepCopy(action);
        FOnUploadResourceCompleted.invoke(this, TSBString.assign(FPutURL), action);
      }
    }

    super.Destroy();
  }

  public final void addCertTypeHandler(TElSSLCertificateTypeHandler handler) {
    FHTTPSServer.addCertTypeHandler(handler);
  }

  /**
   * Returns false and adds nothing when a property with the same namespace and name is already
   * registered. A property that is added is freed in Destroy.
   */
  public final boolean addProperty(TElWebDAVProperty prop) {
    boolean result;
    result = true;
    if (getProperty(prop.getNS(), prop.getName()) != null) {
        return false;
    } else {
        FPropList.add_2(prop);
        FNSMap.addNS(prop.getNS());
    }
    return result;
  }

  /**
   * With no prefix mapped for nspace, the bare name comes back; with prefix "D" and name "getetag"
   * the result is "D:getetag".
   */
  public final String appendPrefix(String nspace, String name) {
    String prefix, result;
    prefix = null;
    result = name;
    if ((SBDumper.Dumper != null) && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "AppendPrefix", "NS: "+nspace);
        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "AppendPrefix", "Name: "+name);
      }
    ;
    prefix = FNSMap.getPrefix(nspace);
    if (prefix != null && prefix.length() > 0) {
      result = prefix + ":" + name;
    }
    SBUtils.releaseString(new String[] {prefix});
    if ((SBDumper.Dumper != null) && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "AppendPrefix", "Result: "+result);
      }
    ;
    return result;
  }

  /**
   * Appends to names without clearing it, parent before children: a component "a/b" with property
   * "x" adds "C:a/b", then "P:a/b/x", then its sub-components in order. comp must not be null.
   */
  public final void buildCompPropList(TElWebDAVComp comp, TElStringList names) {
    int i;
    if ((SBDumper.Dumper != null) && SBDumper.Dumper.getLevel().fpcOrdinal() != 0 && comp != null) {
        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "BuildCompPropList", "Comp FullPath: "+comp.getFullPath());
        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "BuildCompPropList", "Comp Props Count: "+SBStrUtils.intToStr(comp.getProps().getCount()));
        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "BuildCompPropList", "Comp Comps Count: "+SBStrUtils.intToStr(comp.getComps().getCount()));
      }
    ;
    String fullPath;
    fullPath = comp.getFullPath();
    names.add("C:" + fullPath);
    for (i = 0; i <= comp.getProps().getCount() - 1; i++) {
      String propertyName;
      propertyName = "P:" + fullPath + "/" + comp.getProps().getString(i);
      names.add(propertyName);
    }

    for (i = 0; i <= comp.getComps().getCount() - 1; i++) {
      buildCompPropList((TElWebDAVComp)comp.getComps().getItem(i), names);
    }

    if ((SBDumper.Dumper != null) && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "BuildCompPropList", "Names: "+SBStrUtils.intToStr(names.getCount()));
        for (i = 0; i <= names.getCount() - 1; i++) {
          SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "BuildCompPropList", names.getString(i));
        }
      }
    ;
  }

  /**
   * Appends to list without clearing it. A property with no principal, address-book or calendar
   * flag is always included; a flagged one only when resourceType reports that kind for path.
   */
  public final void buildPropnameList(String path, ArrayList list) {
    TSBBoolean shouldReturn1;
    TSBBoolean calendar;
    int i;
    TElWebDAVProperty prop;
    shouldReturn1 = new TSBBoolean();
    TSBBoolean book;
    book = new TSBBoolean();
    calendar = new TSBBoolean();
    if ((SBDumper.Dumper != null) && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "BuildPropnameList", "URL: "+path);
      }
    ;
    resourceType(path, shouldReturn1, book, calendar);
    for (i = 0; i <= FPropList.getCount() - 1; i++) {
      prop = (TElWebDAVProperty)FPropList.getItem(i);
      if (TSBBoolean.and(shouldReturn1, prop.getPrincipal()) || TSBBoolean.and(book, prop.getAddressBook()) || TSBBoolean.and(calendar, prop.getCalendar()) || !prop.getPrincipal() && !prop.getAddressBook() && !prop.getCalendar()) {
        list.add_2(prop);
      }
    }

    if ((SBDumper.Dumper != null) && SBDumper.Dumper.getLevel().fpcOrdinal() != 0 && list != null) {
        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "BuildPropnameList", "List: "+SBStrUtils.intToStr(list.getCount()));
        for (i = 0; i <= list.getCount() - 1; i++) {
          SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "BuildPropnameList", "NS : "+((TElWebDAVProperty)list.getItem(i)).getNS());
          SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "BuildPropnameList", "Name : "+((TElWebDAVProperty)list.getItem(i)).getName());
          SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "BuildPropnameList", "Description : "+((TElWebDAVProperty)list.getItem(i)).getDescription());
        }
      }
    ;
  }

  // Returns -1 for a date before the CalDAV minimum, 1 for one after the maximum, 0 otherwise.
  public final int checkDateTimeLimits(TElDirInfo dirInfo) {
    int result = 0;
    Date dt = null;
    String[] propertyNames;
    propertyNames = dirInfo.getPropertyNames();
    TElDirInfoPropertiesList propList = null;
    int pi = 0;
    int sp = 0;
    for (pi = 0; pi <= (propertyNames != null ? propertyNames.length : 0) - 1; pi++) {
      propList = dirInfo.getProperty(propertyNames[pi]);
      for (sp = 0; sp <= propList.getSubPropertyCount() - 1; sp++) {
        dt = SBWebDAVCommon.calDAVTimeToDateTime(propList.getSubProperty(sp).getValue());
        if (!SBDateUtils.dateTimeEquals(dt, SBDateUtils.emptyDateTime())) {
          if (SBDateUtils.dateTimeBefore(dt, getCalDAVOptions().getMinDateTime())) {
            result = -1;
          } else {
            if (SBDateUtils.dateTimeAfter(dt, getCalDAVOptions().getMaxDateTime())) {
              result = 1;
            } else {
              result = 0;
            }
          }
        }
      }
    }

    // Sections are checked recursively, and the first one outside the limits ends the search.
    for (pi = 0; pi <= dirInfo.getSectionCount() - 1; pi++) {
      result = checkDateTimeLimits(dirInfo.getSection(pi));
      if (result != 0) {
        break;
      }
    }

    return result;
  }

  @Override
  public void close(boolean force) {
    FHTTPSServer.close(force);
  }

  public final void createAddressBook(String url, String description, TElWebDAVPrincipal principal) {
    TSBBoolean contains;
    contains = new TSBBoolean();
    String[] results;
    // The URL is split on '/', and each pass handles the path up to segment i + 1.
    results = SBStrUtils.stringSplit(url, (char)47, true);
    String partialURL;
    // Creates every missing collection along the path; the last one becomes the address book.
    for (int i = 0; i <= (results != null ? results.length : 0) - 1; i++) {
      partialURL = currentPath(results, i + 1);
      // Collections that already exist are left untouched, so an existing final collection is not
      // turned into an address book and no error is raised.
      if (!resourceExists(partialURL, contains)) {
        int err = FFSAdapter.directoryMake(partialURL);
        // A nonzero code from directoryMake aborts with an exception; collections created in
        // earlier passes stay in place.
        if (err != 0) {
          throw new EElWebDAVClientError(178694, err, "File system error: %s", err);
        } else {
          getProperty("DAV:", "getcontenttype").write(partialURL, 1, "httpd/unix-directory");
          getProperty("DAV:", "getcontentlanguage").write(partialURL, 1, "en");
          // Every new collection gets a random 20-character ETag.
          getProperty("DAV:", "getetag").write(partialURL, 1, SBWebDAVCommon.generateRandomStr(20));
          getProperty("DAV:", "displayname").write(partialURL, 1, SBWebDAVCommon.urlExtractResourceName(partialURL));
          if (i == (results != null ? results.length : 0) - 1) {
            // Without an OnSetAsAddressBook handler the final collection stays a plain directory
            // and gets no description.
            if (getCardDAVOptions().getOnSetAsAddressBook().method.method != null) {
              getCardDAVOptions().getOnSetAsAddressBook().invoke(this, SBWebDAVCommon.urlAddPostfixSlash(partialURL), principal, contains);
              // The handler reports acceptance through contains; anything but true is treated as a
              // failure.
              if (TSBBoolean.not(contains)) {
                throw new EElWebDAVError(178179, "Internal error");
              }
              getProperty("urn:ietf:params:xml:ns:carddav", "addressbook-description").write(partialURL, 1, description);
            }
          }
        }
      }
    }

  }

  /**
   * Same steps as createAddressBook, with the CalDAV handler and calendar-description property.
   */
  public final void createCalendar(String url, String description, TElWebDAVPrincipal principal) {
    TSBBoolean contains;
    contains = new TSBBoolean();
    String[] results;
    results = SBStrUtils.stringSplit(url, (char)47, true);
    String partialURL;
    // Creates every missing collection along the path; the last one becomes the calendar.
    for (int i = 0; i <= (results != null ? results.length : 0) - 1; i++) {
      partialURL = currentPath(results, i + 1);
      // An existing collection is skipped, so an existing final collection is not made a calendar.
      if (!resourceExists(partialURL, contains)) {
        int err = FFSAdapter.directoryMake(partialURL);
        if (err != 0) {
          throw new EElWebDAVClientError(178694, err, "File system error: %s", err);
        } else {
          getProperty("DAV:", "getcontenttype").write(partialURL, 1, "httpd/unix-directory");
          getProperty("DAV:", "getcontentlanguage").write(partialURL, 1, "en");
          getProperty("DAV:", "getetag").write(partialURL, 1, SBWebDAVCommon.generateRandomStr(20));
          getProperty("DAV:", "displayname").write(partialURL, 1, SBWebDAVCommon.urlExtractResourceName(partialURL));
          if (i == (results != null ? results.length : 0) - 1) {
            // Without an OnSetAsCalendar handler the final collection stays a plain directory and
            // gets no description.
            if (getCalDAVOptions().getOnSetAsCalendar().method.method != null) {
              getCalDAVOptions().getOnSetAsCalendar().invoke(this, SBWebDAVCommon.urlAddPostfixSlash(partialURL), principal, contains);
              // The handler must set contains to true, or the call fails.
              if (TSBBoolean.not(contains)) {
                throw new EElWebDAVError(178179, "Internal error");
              }
              getProperty("urn:ietf:params:xml:ns:caldav", "calendar-description").write(partialURL, 1, description);
            }
          }
        }
      }
    }

  }
	public final void doStatusCode(int statusCode)
	{
		TSBInteger code = new TSBInteger();
		if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "DoStatusCode",   "StatusCode: " + SBStrUtils.intToStr(statusCode));
		// The value is copied into a mutable holder so the handler can replace it. The response
		// gets whatever the holder contains after the handler returns, changed or not.
		TSBInteger.assign(statusCode).fpcDeepCopy(code);
		if (FOnStatusCode.method.method != null)
			FOnStatusCode.invoke(this, code,  FCurrentRequest, FCurrentResponse);
		FCurrentResponse.setStatusCode(TSBInteger.assign(code));
	}

	
	// Joins the first index parts into a path with leading and trailing slashes.
	public final String currentPath(String[] parts, int index) {
		String result = SBStrUtils.EmptyString;
		int i = 0;
		int stop = index - 1;
		if (i <= stop)
			do {
				result += "/" + parts[i];
				i++;
			} while (i <= stop);
		// For parts {"a","b","c"} and index 2 this gives "/a/b/"; an index of 0 or less gives "/".
		return result + "/";
	}

	/**
	 * Creates every missing level of path from the top down, so each directoryMake call gets a
	 * parent that already exists. For "/a/b" it checks "/a/" and then "/a/b/". Levels that already
	 * exist are left as they are, including their properties.
	 */
	public final void createCollection(String path) {
		TSBBoolean exists = new TSBBoolean();
		String[] parts = SBStrUtils.stringSplit(path, '/', true);
		int i = 0;
		int loop_to;
		loop_to = (parts != null ? parts.length : 0) - 1;
		if (i <= loop_to)
			do {
				String currPath = currentPath(parts, i + 1);
				if (!resourceExists(currPath, exists)) {
					int fileError = FFSAdapter.directoryMake(currPath);
					// A failure throws at once, and levels created earlier in the loop stay in
					// place.
					if (fileError != 0)
						throw  new EElWebDAVClientError(178694, fileError, "File system error: %s", fileError);
					// Default properties are written only for directories made here. The etag is a
					// random 20-character string.
					getProperty("DAV:", "getcontenttype").write(currPath, 1, "httpd/unix-directory");
					getProperty("DAV:", "getcontentlanguage").write(currPath, 1, "en");
					getProperty("DAV:", "getetag").write(currPath, 1, SBWebDAVCommon.generateRandomStr(20));
					getProperty("DAV:", "displayname").write(currPath, 1, SBWebDAVCommon.urlExtractResourceName(currPath));
				}
				i++;
			} while (i <= loop_to);
	}
	
	@Override
	public void dataAvailable() { FHTTPSServer.dataAvailable();}

	public final void doGetPrivilegeDescription(short privilege, TSBString description, TSBString language) {
		// Language is set before the comparisons, so it stays "en" unless the handler changes it. An
		// unknown privilege leaves description untouched.
		TSBString.assign("en").fpcDeepCopy(language);
		// The privilege values are set when SBWebDAVServer loads, so they are compared in turn.
		if (privilege == SBWebDAVServer.wdpAll)
			TSBString.assign("Any operation").fpcDeepCopy(description);
		else if (privilege == SBWebDAVServer.wdpRead)
			TSBString.assign("Read any object").fpcDeepCopy(description);
		else if (privilege == SBWebDAVServer.wdpWriteProps)
			TSBString.assign("Write properties").fpcDeepCopy(description);
		else if (privilege == SBWebDAVServer.wdpWriteContent)
			TSBString.assign("Write resource content").fpcDeepCopy(description);
		else if (privilege == SBWebDAVServer.wdpUnlock)
			TSBString.assign("Unlock resource").fpcDeepCopy(description);
		else if (privilege == SBWebDAVServer.wdpReadACL)
			TSBString.assign("Read ACL").fpcDeepCopy(description);
		else if (privilege == SBWebDAVServer.wdpReadCurrUserPrivilegeSet)
			TSBString.assign("Read current user privilege set property").fpcDeepCopy(description);
		else if (privilege == SBWebDAVServer.wdpWrite)
			TSBString.assign("Write any object").fpcDeepCopy(description);
		else if (privilege == SBWebDAVServer.wdpWriteACL)
			TSBString.assign("Write ACL").fpcDeepCopy(description);
		else if (privilege == SBWebDAVServer.wdpBind)
			TSBString.assign("Bind").fpcDeepCopy(description);
		else if (privilege == SBWebDAVServer.wdpUnbind)
			TSBString.assign("Unbind").fpcDeepCopy(description);
		// The handler runs after the defaults are filled in, so it sees them and may overwrite
		// both outputs.
		if (getACLOptions().getOnGetPrivilegeDescription().method.method != null)
			getACLOptions().getOnGetPrivilegeDescription().invoke(this, privilege, description, language);
	}

	public final boolean doGetUserPrivileges(String path, TSBInteger supportedPrivileges) {
		boolean result;
		result = true;
		// Returns false and leaves supportedPrivileges unchanged unless ACL is on, a principal
		// backend is set and a handler is assigned. A true result does not depend on what the
		// handler writes.
		if ((!getACLOptions().getUseACL()) || (getACLOptions().getPrincipalBackend() == null) || (getACLOptions().getOnReadCurrentUserPrivileges().method.method == null))
			return false;
		getACLOptions().getOnReadCurrentUserPrivileges().invoke(this, path, FPrincipal, supportedPrivileges);
		return result;

	}

	public final boolean doGetSupportedPrivileges(String path, TSBInteger supportedPrivileges) {
		boolean result;
		result = true;
		if ((!getACLOptions().getUseACL()) || (getACLOptions().getPrincipalBackend() == null)) {
			return false;
		}
		// Without a handler every privilege is reported as supported, and the method still returns
		// true.
		if (getACLOptions().getOnReadSupportedPrivileges().method.method == null)
			TSBInteger.assign(SBWebDAVServer.wdpAll).fpcDeepCopy(supportedPrivileges);
		else
			getACLOptions().getOnReadSupportedPrivileges().invoke(this, path, FPrincipal, supportedPrivileges);
		return result;

	}

	public final boolean evaluateIfHeader(TElWebDAVIfHeader header) {
		IfHeaderScope vars = new IfHeaderScope();
		vars.Header = header;
		vars.owner = this;
		boolean result;
		if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0) && (vars.Header != null)) {
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, vars.owner.getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "EvaluateIfHeader",   "Header URL: " + vars.Header.getURL());
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, vars.owner.getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "EvaluateIfHeader",   "Header Count: " + SBStrUtils.intToStr(vars.Header.getCount()));
		}
		result = false;
		int i = 0;
		// Resources are alternatives: the first one that evaluates true ends the loop, and a
		// header with no resources yields false. The result is logged only when nothing matched.
		int loop_to = vars.Header.getCount() - 1;
		if (i <= loop_to)
			do {
				result = subEvaluate(vars, vars.Header.getResourceByIndex(i));
				if (result)
					return result;
				i++;
			} while (i <= loop_to);
		if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, vars.owner.getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "EvaluateIfHeader",   "Result: " + SBUtils.sbBoolToStr(result));
		}
		return result;

	}

	public final boolean evaluatePropFilter(TElDirInfo info, TElCalDavPropFilter filter) {
		TElDirInfoPropertiesList propList;
		boolean result = true;
		if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
			if (filter != null) {
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "EvaluatePropFilter",   "Filter Name: " + filter.getName());
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "EvaluatePropFilter",   "Filter Empty: " + SBUtils.sbBoolToStr(filter.getEmpty()));
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "EvaluatePropFilter",   "Filter IsNotDefined: " + SBUtils.sbBoolToStr(filter.getIsNotDefined()));
			}
			if (info != null) {
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "EvaluatePropFilter",   "Section Name: " + info.getName());
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "EvaluatePropFilter",   "Section FullPath: " + info.getFullPath());
			}
		}
		propList = info.getProperty(filter.getName());
		if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0) && (propList == null))
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "EvaluatePropFilter", "PropList: NULL");
		// an empty filter only tests that the property exists
		if ((propList != null) && filter.getEmpty())
			return result;
		if (filter.getIsNotDefined())
			return propList == null;
		// a missing property cannot match the remaining conditions
		if (propList == null)
			return false;
		// Every sub-property has to pass every param filter; one failure rejects the whole prop
		// filter.
		int i = 0;
		int loop_to = propList.getSubPropertyCount() - 1;
		if (i <= loop_to)
			do {
				TElDirInfoProperty subProperty = propList.getSubProperty(i);
				int j = 0;
				int loop_to1 = filter.getSubFilters().getCount() - 1;
				if (j <= loop_to1)
					do {
						if (!evaluateParamFilter(subProperty, (TElCalDavParamFilter) filter.getSubFilters().getItem(j)))
							return false;
						j++;
					} while (j <= loop_to1);
				i++;
			} while (i <= loop_to);
		// A time range takes precedence over a text match, and a filter that reaches here with
		// neither is rejected with an exception.
		if (filter.getTimeRange() == null) {
			if (filter.getTextMatch() == null)
				throw new EElWebDAVError("Internal error!");
			result = evaluateTextMatch(propList, filter.getTextMatch());
		} else
			result = evaluateTimeRange(propList, filter.getTimeRange());
		if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "EvaluatePropFilter",   "Result: " + SBUtils.sbBoolToStr(result));
		}
		return result;

	}

	public final boolean evaluateCompFilter(TElDirInfo data, TElCalDAVCompFilter filter) {
		TElDirInfo sectionInfo;
		boolean result = true;
		if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
			if (filter != null) {
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "EvaluateCompFilter",   "Filter Name: " + filter.getName());
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "EvaluateCompFilter",   "Filter Empty: " + SBUtils.sbBoolToStr(filter.getEmpty()));
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "EvaluateCompFilter",   "Filter SubFilters Count: " + SBStrUtils.intToStr(filter.getSubFilters().getCount()));
			}
			if (data != null) {
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "EvaluateCompFilter",   "Section Name: " + data.getName());
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "EvaluateCompFilter",   "Section FullPath: " + data.getFullPath());
			}
		}
		sectionInfo = data;
		// the VCALENDAR filter applies to the given section itself
		if (!SBStrUtils.stringEquals(filter.getName(), "VCALENDAR"))
		{
			sectionInfo = data.sectionByName(filter.getName());
		}
		if (sectionInfo == null) {
			result = false;
			return result;
		}
		// The name check also covers the VCALENDAR case, where data itself must be named
		// VCALENDAR.
		if (!SBStrUtils.stringEquals(filter.getName(), sectionInfo.getName())) {
			result = false;
			return result;
		}
		// An empty filter matches on the presence of the section alone.
		if (!filter.getEmpty()) {
			// Without a time range the result starts false, so such a filter with no sub-filters
			// fails. With a passing time range and no sub-filters it matches.
			if (filter.getTimeRange() != null)	{
				result = evaluateTimeRange(sectionInfo, filter.getTimeRange());
				if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
					SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "EvaluateCompFilter",   "Result: " + SBUtils.sbBoolToStr(result));
				}
				if (!result) {
					return result;
				}
			} else
				result = false;
			int i;
			int loop_to;
			i = 0;
			loop_to = filter.getSubFilters().getCount() - 1;
			if (i <= loop_to)
				do {
					// Sub-filters are combined with AND, and nested comp filters recurse on the
					// matched section. An item of any other type keeps the previous result.
					if (filter.getSubFilters().getItem(i) instanceof TElCalDavPropFilter) result = evaluatePropFilter(sectionInfo, (TElCalDavPropFilter)filter.getSubFilters().getItem(i));
					else
					if (filter.getSubFilters().getItem(i) instanceof TElCalDAVCompFilter) result = evaluateCompFilter(sectionInfo, (TElCalDAVCompFilter)filter.getSubFilters().getItem(i));
					if (!result) {
						return result;
					}
					i++;
				} while (i <= loop_to);
			if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "EvaluateCompFilter",   "Result: " + SBUtils.sbBoolToStr(result));
			}
		}
		return result;

	}
    /**
     * Tests one CardDAV property filter against a vCard. A missing property yields IsNotDefined. A
     * present property with no sub-filters always matches. Otherwise the sub-filters are combined
     * by the filter's test mode.
     */
    public final boolean evaluateSubFilter(TElVCard value, TElCardDavPropFilter subFilter) {
        boolean result;
        TElDirInfoPropertiesList prop;
        int i;
        TElWebDAVFilter subSubFilter;
        boolean anyMatched;

        result = true;
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0 &&
            subFilter != null) {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), 
                "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "EvaluateSubFilter",
                "SubFilter Name: " + subFilter.getName());
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), 
                "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "EvaluateSubFilter",
                "SubFilter Test: " + SBStrUtils.intToStr(subFilter.getTest().fpcOrdinal()));
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), 
                "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "EvaluateSubFilter",
                "SubFilter SubFilterCount: " + SBStrUtils.intToStr(subFilter.getSubFilterCount()));
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), 
                "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "EvaluateSubFilter",
                "SubFilter IsNotDefined: " + SBUtils.sbBoolToStr(subFilter.getIsNotDefined()));
        }

        // The filter is dereferenced here without a null check, so the null guard on the debug
        // output above does not make a null filter acceptable.
        prop = value.getProperty(subFilter.getName());
        if (prop != null) {
            if (subFilter.getSubFilterCount() != 0) {
                // test ordinal 0: any sub-filter must match; ordinal 1: all sub-filters must match
                anyMatched = subFilter.getTest().fpcOrdinal() == 1;
                // In "any" mode the loop returns true on the first match, and in "all" mode it
                // returns false on the first failure. Reaching the end therefore means no early
                // exit fired, and the mode alone decides the result.
                for (i = 0; i < subFilter.getSubFilterCount(); i++) {
                    subSubFilter = subFilter.getSubFilter(i);
                    // Only text-match and param filters are handled. Any other sub-filter type
                    // throws, even when an earlier sub-filter has already decided nothing.
                    if (subSubFilter instanceof TElWebDAVTextMatchFilter) {
                        if (subFilter.getTest().fpcOrdinal() == 0) {
                            if (evaluateTextMatch(prop, (TElWebDAVTextMatchFilter)subSubFilter))
                                return result;
                        }
                        else 
                            if (subFilter.getTest().fpcOrdinal() == 1) {
                                if (!evaluateTextMatch(prop, (TElWebDAVTextMatchFilter)subSubFilter))
                                    return false;
                            }
                    }
                    else 
                        if (subSubFilter instanceof TElCardDavParamFilter) {
                            if (subFilter.getTest().fpcOrdinal() == 0) {
                                if (evaluateParamFilter(prop, (TElCardDavParamFilter)subSubFilter))
                                    return result;
                            }
                            else 
                                if (subFilter.getTest().fpcOrdinal() == 1) {
                                    if (!evaluateParamFilter(prop, (TElCardDavParamFilter)subSubFilter))
                                        return false;
                                }
                        }
                        else 
                            throw new EElWebDAVError("Filter type is not supported");
                }
                // anyMatched is false in "any" mode, because nothing matched, and true in "all"
                // mode, because nothing failed. For a test ordinal other than 0 or 1, no
                // sub-filter is evaluated and this yields false.
                result = anyMatched;
            }
            else {
                result = true;
            }
        }
        else {
            // The property is absent, so the filter matches only if it asks for the property to be
            // undefined.
            result = subFilter.getIsNotDefined();
        }

        return result;
    }

    /**
     * Returns true if any sub-property value satisfies the match, then inverts that when
     * NegateCondition is set. An empty list gives false, or true when negated. An unknown match
     * type leaves every comparison false.
     */
    public final boolean evaluateTextMatch(TElDirInfoPropertiesList propList, TElWebDAVTextMatchFilter match) {
        boolean result;
        int i;
        TElWebDAVCollation collation;

        result = false;
        
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
            if (propList != null) {
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), 
                    "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "EvaluateTextMatch",
                    "PropList: " + SBStrUtils.intToStr(propList.getSubPropertyCount()));
                for (i = 0; i < propList.getSubPropertyCount(); i++) {
                    SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), 
                        "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "EvaluateTextMatch",
                        "Name: " + propList.getSubProperty(i).getName());
                    SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), 
                        "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "EvaluateTextMatch",
                        "Value: " + propList.getSubProperty(i).getValue());
                }
            }
            if (match != null) {
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), 
                    "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "EvaluateTextMatch", 
                    "TextMatch Collation: " + SBStrUtils.intToStr(match.getCollation().fpcOrdinal()));
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), 
                    "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "EvaluateTextMatch", 
                    "TextMatch MatchType: " + SBStrUtils.intToStr(match.getMatchType().fpcOrdinal()));
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), 
                    "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "EvaluateTextMatch", 
                    "TextMatch Value: " + match.getValue());
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), 
                    "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "EvaluateTextMatch", 
                    "TextMatch NegateCondition: " + SBUtils.sbBoolToStr(match.getNegateCondition()));
            }
        }
        
        // Any exception from building the collation or comparing values, including a null list or
        // match, is logged and turns into false. NegateCondition is not applied on that path.
        try {
            collation = TElWebDAVCollation.createInstance(TElWebDAVCollation.class, match.getCollation());
            try {
                for (i = 0; i < propList.getSubPropertyCount(); i++) {
                    // match type ordinals: 0 equals, 1 contains, 2 starts with, 3 ends with
                    switch (match.getMatchType().fpcOrdinal()) {
                        case 0:
                            if (!result)
                                result = collation.equals(propList.getSubProperty(i).getValue(), match.getValue());
                            break;
                        case 1:
                            if (!result)
                                result = collation.indexOf(propList.getSubProperty(i).getValue(), match.getValue()) >= 1;
                            break;
                        case 2:
                            if (!result)
                                result = collation.startsWith(propList.getSubProperty(i).getValue(), match.getValue());
                            break;
                        case 3:
                            if (!result)
                                result = collation.endsWith(propList.getSubProperty(i).getValue(), match.getValue());
                            break;
                    }
                    // Stop at the first matching sub-property. The guards on result inside the
                    // switch only matter if this early exit is removed.
                    if (result)
                        break;
                }

                // Negation is applied after the whole list has been scanned. A negated match is
                // therefore true only when no sub-property matched.
                if (match.getNegateCondition()) {
                    if (!result)
                        result = true;
                    else 
                        result = false;
                }

            }
            finally {
                // The collation is released through a one-element array so that freeAndNil can
                // clear the reference. The local is then reset from the array.
                Object[] os = {collation};
                SBUtils.freeAndNil(os);
                collation = (TElWebDAVCollation) os[0];
            }
        }
        catch(Exception e) {
            if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
                SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), 
                    "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "EvaluateTextMatch", e);
            return false;
        }

        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), 
                "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "EvaluateTextMatch",
                "Result: " + SBUtils.sbBoolToStr(result));

        return result;
    }

    /**
     * Builds a lock token from 16 random bytes, laid out as UUID text (8-4-4-4-12 hex digits, 36
     * characters). Every hex digit comes from the random bytes.
     */
    public final String generateLockToken() {
        byte[] basis;
        int timeLow;
        int timeMid;
        int timeHi;
        int clockSeqHi;
        int clockSeq;
        int l0;
        int l1;
        int l2;
        int l3;
        int l4;
        int l5;
        String result;

        basis = new byte[16];
        SBRandom.sbRndGenerate(basis, 0, 16);

        // Bytes are read big-endian. For example, bytes 0 to 3 of 0x12 0x34 0x56 0x78 give timeLow
        // 0x12345678, which is written as "12345678".
        timeLow = ((basis[3] & 0xff) | ((basis[2] & 0xff) << 8) | ((basis[1] & 0xff) << 16) |
            ((basis[0] & 0xff) << 24));

        timeMid = ((basis[5] & 0xff) | ((basis[4] & 0xff) << 8)) & 0xffff;
        timeHi = ((basis[7] & 0xff) | ((basis[6] & 0xff) << 8)) & 0xffff;
        clockSeqHi = basis[8] & 0xff;
        // Bytes 8 and 9 form the fourth group. For example, 0xAB and 0xCD give 0xABCD, which
        // becomes "abcd" after the lowercase step below.
        clockSeq = ((basis[9] & 0xff) | (clockSeqHi << 8)) & 0xffff;

        // Bytes 10 to 15 are emitted one by one as two hex digits each, forming the final 12-digit
        // group.
        l0 = basis[10] & 0xff;
        l1 = basis[11] & 0xff;
        l2 = basis[12] & 0xff;
        l3 = basis[13] & 0xff;
        l4 = basis[14] & 0xff;
        l5 = basis[15] & 0xff;

        result = "";
        result += SBUtils.intToHex(timeLow, 8) + "-" +
                    SBUtils.intToHex(timeMid, 4) + "-" +
                    SBUtils.intToHex(timeHi, 4) + "-" +
                    SBUtils.intToHex(clockSeq, 4) + "-" +
                    SBUtils.intToHex(l0, 2) +
                    SBUtils.intToHex(l1, 2) +
                    SBUtils.intToHex(l2, 2) +
                    SBUtils.intToHex(l3, 2) +
                    SBUtils.intToHex(l4, 2) +
                    SBUtils.intToHex(l5, 2);
        // Lowercased so tokens have a single textual form, since intToHex's letter case is not
        // relied on here.
        result = SBStrUtils.lowerCase(result);

        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), 
                "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "GenerateLockToken",
                "Result: " + result);

        return result;
    }


    // Properties
    public TElWebDAVACLOptions getACLOptions() { return FACLOptions; }

    /**
     * The active state comes from the underlying HTTPS server rather than from a field of this
     * class.
     */
    @Override
    public boolean getActive() { return FHTTPSServer.getActive(); }

    public boolean getAllowInfinity() { return FAllowInfinity; }

    /**
     * Adds, not assigns, the number of ATTENDEE values found in this component and in every nested
     * section. The caller must set count[0] before the first call, and the array carries the
     * running total through the recursion.
     */
    public final void getAttendeeCount(TElDirInfo vCal, int[] count)
    {
        TElDirInfoPropertiesList props;

        props = vCal.getProperty("ATTENDEE");
        if (props != null)
            count[0] += props.getSubPropertyCount();

        // Recursion depth follows the nesting depth of sections in the parsed calendar data.
        for (int i = 0; i < vCal.getSectionCount(); i++)
            getAttendeeCount(vCal.getSection(i), count);
    }

    public final TSBAuthenticationLevel getAuthenticationLevel() {
        return FHTTPSServer.getSSLAuthenticationLevel();
    }

    public TElCalDAVOptions getCalDAVOptions() { return FCalDAVOptions; }

    public TElCardDAVOptions getCardDAVOptions() { return FCardDAVOptions; }

    public final TElCustomCertStorage getCertStorage() {
        return FHTTPSServer.getCertStorage();
    }

    public final TElSSLCertificateTypeHandler getCertTypeHandler(TElSSLCertificateType certificateType) {
        return FHTTPSServer.getCertTypeHandler(certificateType);
    }

    public final boolean getClientAuthentication() {
        return FHTTPSServer.getSSLClientAuthentication();
    }

    public final TElCustomCertStorage getClientCertStorage() {
        return FHTTPSServer.getClientCertStorage();
    }


    public TElHTTPSServer getControl() { return FHTTPSServer; }

    public long getDefaultLockTimeout() { return FDefaultLockTimeout; }

    public boolean getDeleteWithProperties() { return FDeleteWithProperties; }

    public TElCustomFileSystemAdapter getFileSystemAdapter() { return FFSAdapter; }

    public final boolean getForceCertificateChain() {
        return FHTTPSServer.getSSLForceCertificateChain();
    }

    public TElWebDAVCustomLockList getGlobalLockList() { return FGlobalLockList; }

    public TElStringList getMIMETypesMap() { return FMIMETypesMap; }

    public boolean getMicrosoftCompatible() { return FMSCompatible; }

    /**
     * Each event getter returns a deep copy of the stored handler. Changing the returned object
     * does not change the handler this server invokes.
     */
    public TSBWebDAVAfterCopyResourceEvent getOnAfterCopyResource() {
        TSBWebDAVAfterCopyResourceEvent result = new TSBWebDAVAfterCopyResourceEvent();
        this.FOnAfterCopyResource.fpcDeepCopy(result);
        return result;
    }

    public TSBWebDAVAfterCreateCalendarEvent getOnAfterCreateCalendar() {
        TSBWebDAVAfterCreateCalendarEvent result = new TSBWebDAVAfterCreateCalendarEvent();
        this.FOnAfterCreateCalendar.fpcDeepCopy(result);
        return result;
    }

    public TSBWebDAVAfterCreateCollectionEvent getOnAfterCreateCollection() {
        TSBWebDAVAfterCreateCollectionEvent result = new TSBWebDAVAfterCreateCollectionEvent();
        this.FOnAfterCreateCollection.fpcDeepCopy(result);
        return result;
    }

    public TSBWebDAVAfterCustomRequestEvent getOnAfterCustomRequest() {
        TSBWebDAVAfterCustomRequestEvent result = new TSBWebDAVAfterCustomRequestEvent();
        this.FOnAfterCustomRequest.fpcDeepCopy(result);
        return result;
    }

    public TSBWebDAVAfterDownloadResourceEvent getOnAfterDownloadResource() {
        TSBWebDAVAfterDownloadResourceEvent result = new TSBWebDAVAfterDownloadResourceEvent();
        this.FOnAfterDownloadResource.fpcDeepCopy(result);
        return result;
    }

    public TSBWebDAVAfterLockResourceEvent getOnAfterLockResource() {
        TSBWebDAVAfterLockResourceEvent result = new TSBWebDAVAfterLockResourceEvent();
        this.FOnAfterLockResource.fpcDeepCopy(result);
        return result;
    }

    public TSBWebDAVAfterReadPropertiesEvent getOnAfterReadProperties() {
        TSBWebDAVAfterReadPropertiesEvent result = new TSBWebDAVAfterReadPropertiesEvent();
        this.FOnAfterReadProperties.fpcDeepCopy(result);
        return result;
    }

    public TSBWebDAVAfterRefreshLockEvent getOnAfterRefreshLock() {
        TSBWebDAVAfterRefreshLockEvent result = new TSBWebDAVAfterRefreshLockEvent();
        this.FOnAfterRefreshLock.fpcDeepCopy(result);
        return result;
    }

    /**
     * Valid indexes run from 0 to getPropertiesCount() minus 1. Items are cast to
     * TElWebDAVProperty, so anything else stored in FPropList fails here with a
     * ClassCastException.
     */
    public final TElWebDAVProperty getPropertyByIndex(int index) {
        return (TElWebDAVProperty) FPropList.getItem(index);
    }

    /**
     * Reads the live size of FPropList on every call. A result of 0 means no index is valid for
     * getPropertyByIndex.
     */
    public final int getPropertiesCount() {
        return FPropList.getCount();
    }

    /**
     * Unlike the property accessors above, this getter is not final, so a subclass can override
     * what is reported as the response content type.
     */
    public String getResponseContentType() {
        return FResponseContentType;
    }

    // Reads the rest of the request body and restores the stream position afterwards.
    public final byte[] getRequestBody() {
        long currPos;
        // The position is saved before reading so the finally block can put FData back exactly
        // where it was. For example, at position 10 in a 100-byte body the call returns 90 bytes
        // and leaves the position at 10.
        currPos = SBStreams.streamPosition(FData);
        try {
            // Only bytes from the current position onward are returned. If part of FData has
            // already been consumed, that part is not included.
            return SBStreams.streamReadAllFromCurrentPosition(FData);
        } finally {
            // This runs in finally so the position is restored even when the read throws. Because
            // the position always returns to its saved value, repeated calls return the same
            // bytes.
            SBStreams.setStreamPosition(FData, currPos);
        }
    }

    /**
     * A new event object is filled on every call. Changing the returned copy does not alter
     * FOnAfterRemoveResource, and two calls yield two distinct objects. Every getOn... method
     * below follows the same pattern, so assigning through a returned copy has no effect on the
     * server.
     */
    public TSBWebDAVAfterRemoveResourceEvent getOnAfterRemoveResource() {
        TSBWebDAVAfterRemoveResourceEvent event = new TSBWebDAVAfterRemoveResourceEvent();
        FOnAfterRemoveResource.fpcDeepCopy(event);
        return event;
    }

    public TSBWebDAVAfterRenameResourceEvent getOnAfterRenameResource() {
        TSBWebDAVAfterRenameResourceEvent event = new TSBWebDAVAfterRenameResourceEvent();
        FOnAfterRenameResource.fpcDeepCopy(event);
        return event;
    }

    public TSBWebDAVAfterUnlockResourceEvent getOnAfterUnlockResource() {
        TSBWebDAVAfterUnlockResourceEvent event = new TSBWebDAVAfterUnlockResourceEvent();
        FOnAfterUnlockResource.fpcDeepCopy(event);
        return event;
    }

    public TSBWebDAVAfterUploadResourceEvent getOnAfterUploadResource() {
        TSBWebDAVAfterUploadResourceEvent event = new TSBWebDAVAfterUploadResourceEvent();
        FOnAfterUploadResource.fpcDeepCopy(event);
        return event;
    }

    public TSBWebDAVAfterWritePropertiesEvent getOnAfterWriteProperties() {
        TSBWebDAVAfterWritePropertiesEvent event = new TSBWebDAVAfterWritePropertiesEvent();
        FOnAfterWriteProperties.fpcDeepCopy(event);
        return event;
    }

    public TSBWebDAVBeforeCopyResourceEvent getOnBeforeCopyResource() {
        TSBWebDAVBeforeCopyResourceEvent event = new TSBWebDAVBeforeCopyResourceEvent();
        FOnBeforeCopyResource.fpcDeepCopy(event);
        return event;
    }

    public TSBWebDAVBeforeCreateCalendarEvent getOnBeforeCreateCalendar() {
        TSBWebDAVBeforeCreateCalendarEvent event = new TSBWebDAVBeforeCreateCalendarEvent();
        FOnBeforeCreateCalendar.fpcDeepCopy(event);
        return event;
    }

    public TSBWebDAVBeforeCreateCollectionEvent getOnBeforeCreateCollection() {
        TSBWebDAVBeforeCreateCollectionEvent event = new TSBWebDAVBeforeCreateCollectionEvent();
        FOnBeforeCreateCollection.fpcDeepCopy(event);
        return event;
    }

    public TSBWebDAVBeforeCustomRequestEvent getOnBeforeCustomRequest() {
        TSBWebDAVBeforeCustomRequestEvent event = new TSBWebDAVBeforeCustomRequestEvent();
        FOnBeforeCustomRequest.fpcDeepCopy(event);
        return event;
    }

    public TSBWebDAVBeforeDownloadResourceEvent getOnBeforeDownloadResource() {
        TSBWebDAVBeforeDownloadResourceEvent event = new TSBWebDAVBeforeDownloadResourceEvent();
        FOnBeforeDownloadResource.fpcDeepCopy(event);
        return event;
    }

    public TSBWebDAVBeforeLockResourceEvent getOnBeforeLockResource() {
        TSBWebDAVBeforeLockResourceEvent event = new TSBWebDAVBeforeLockResourceEvent();
        FOnBeforeLockResource.fpcDeepCopy(event);
        return event;
    }

    public TSBWebDAVBeforeReadPropertiesEvent getOnBeforeReadProperties() {
        TSBWebDAVBeforeReadPropertiesEvent event = new TSBWebDAVBeforeReadPropertiesEvent();
        FOnBeforeReadProperties.fpcDeepCopy(event);
        return event;
    }

    public TSBWebDAVBeforeRefreshLockEvent getOnBeforeRefreshLock() {
        TSBWebDAVBeforeRefreshLockEvent event = new TSBWebDAVBeforeRefreshLockEvent();
        FOnBeforeRefreshLock.fpcDeepCopy(event);
        return event;
    }

    public TSBWebDAVBeforeRemoveResourceEvent getOnBeforeRemoveResource() {
        TSBWebDAVBeforeRemoveResourceEvent event = new TSBWebDAVBeforeRemoveResourceEvent();
        FOnBeforeRemoveResource.fpcDeepCopy(event);
        return event;
    }

    public TSBWebDAVBeforeRenameResourceEvent getOnBeforeRenameResource() {
        TSBWebDAVBeforeRenameResourceEvent event = new TSBWebDAVBeforeRenameResourceEvent();
        FOnBeforeRenameResource.fpcDeepCopy(event);
        return event;
    }

    /**
     * This returns a copy of the handler for the general before-request hook, which is kept
     * separate from FOnBeforeCustomRequest and FOnRequest.
     */
    public TSBWebDAVBeforeRequestEvent getOnBeforeRequest() {
        TSBWebDAVBeforeRequestEvent event = new TSBWebDAVBeforeRequestEvent();
        FOnBeforeRequest.fpcDeepCopy(event);
        return event;
    }

    public TSBWebDAVBeforeUnlockResourceEvent getOnBeforeUnlockResource() {
        TSBWebDAVBeforeUnlockResourceEvent event = new TSBWebDAVBeforeUnlockResourceEvent();
        FOnBeforeUnlockResource.fpcDeepCopy(event);
        return event;
    }

    public TSBWebDAVBeforeUploadResourceEvent getOnBeforeUploadResource() {
        TSBWebDAVBeforeUploadResourceEvent event = new TSBWebDAVBeforeUploadResourceEvent();
        FOnBeforeUploadResource.fpcDeepCopy(event);
        return event;
    }

    public TSBWebDAVBeforeWritePropertiesEvent getOnBeforeWriteProperties() {
        TSBWebDAVBeforeWritePropertiesEvent event = new TSBWebDAVBeforeWritePropertiesEvent();
        FOnBeforeWriteProperties.fpcDeepCopy(event);
        return event;
    }

    /**
     * This copies the SSL certificate-URLs callback, one of the TLS events this server exposes
     * alongside the WebDAV ones.
     */
    public TSBCertificateURLsEvent getOnCertificateURLs() {
        TSBCertificateURLsEvent event = new TSBCertificateURLsEvent();
        FOnCertificateURLs.fpcDeepCopy(event);
        return event;
    }

    public TSBCertificateValidateEvent getOnCertificateValidate() {
        TSBCertificateValidateEvent event = new TSBCertificateValidateEvent();
        FOnCertificateValidate.fpcDeepCopy(event);
        return event;
    }

    public TSBCiphersNegotiatedEvent getOnCiphersNegotiated() {
        TSBCiphersNegotiatedEvent event = new TSBCiphersNegotiatedEvent();
        FOnCiphersNegotiated.fpcDeepCopy(event);
        return event;
    }

    public TSBCloseConnectionEvent getOnCloseConnection() {
        TSBCloseConnectionEvent event = new TSBCloseConnectionEvent();
        FOnCloseConnection.fpcDeepCopy(event);
        return event;
    }

    public TSBWebDAVCopyResourceEvent getOnCopyResource() {
        TSBWebDAVCopyResourceEvent event = new TSBWebDAVCopyResourceEvent();
        FOnCopyResource.fpcDeepCopy(event);
        return event;
    }

    public TSBWebDAVCreateCalendarEvent getOnCreateCalendar() {
        TSBWebDAVCreateCalendarEvent event = new TSBWebDAVCreateCalendarEvent();
        FOnCreateCalendar.fpcDeepCopy(event);
        return event;
    }

    public TSBWebDAVCreateCollectionEvent getOnCreateCollection() {
        TSBWebDAVCreateCollectionEvent event = new TSBWebDAVCreateCollectionEvent();
        FOnCreateCollection.fpcDeepCopy(event);
        return event;
    }

    public TSBWebDAVCustomRequestEvent getOnCustomRequest() {
        TSBWebDAVCustomRequestEvent event = new TSBWebDAVCustomRequestEvent();
        FOnCustomRequest.fpcDeepCopy(event);
        return event;
    }

    public TSBWebDAVDownloadResourceEvent getOnDownloadResource() {
        TSBWebDAVDownloadResourceEvent event = new TSBWebDAVDownloadResourceEvent();
        FOnDownloadResource.fpcDeepCopy(event);
        return event;
    }

    public TSBWebDAVDownloadResourceCompletedEvent getOnDownloadResourceCompleted() {
        TSBWebDAVDownloadResourceCompletedEvent event = new TSBWebDAVDownloadResourceCompletedEvent();
        FOnDownloadResourceCompleted.fpcDeepCopy(event);
        return event;
    }

    public TSBExtensionsPreparedEvent getOnExtensionsPrepared() {
        TSBExtensionsPreparedEvent event = new TSBExtensionsPreparedEvent();
        FOnExtensionsPrepared.fpcDeepCopy(event);
        return event;
    }

    public TSBExtensionsReceivedEvent getOnExtensionsReceived() {
        TSBExtensionsReceivedEvent event = new TSBExtensionsReceivedEvent();
        FOnExtensionsReceived.fpcDeepCopy(event);
        return event;
    }

    /**
     * The getter name does not follow its field: getOnGetSrpDb copies FSRPDbNeeded, whose type is
     * TSBServerSrpDbNeededEvent.
     */
    public TSBServerSrpDbNeededEvent getOnGetSrpDb() {
        TSBServerSrpDbNeededEvent event = new TSBServerSrpDbNeededEvent();
        FSRPDbNeeded.fpcDeepCopy(event);
        return event;
    }

    /**
     * This copies the digest-authentication lookup event, whose type comes from the HTTP server
     * package rather than the WebDAV one.
     */
    public TSBGetUserDigestAuthInfoEvent getOnGetUserDigestAuthInfo() {
        TSBGetUserDigestAuthInfoEvent event = new TSBGetUserDigestAuthInfoEvent();
        FOnGetUserDigestAuthInfo.fpcDeepCopy(event);
        return event;
    }

    public TSBServerKeyNeededEvent getOnKeyNeeded() {
        TSBServerKeyNeededEvent event = new TSBServerKeyNeededEvent();
        FOnKeyNeeded.fpcDeepCopy(event);
        return event;
    }

    public TSBWebDAVListPropertiesEvent getOnListProperties() {
        TSBWebDAVListPropertiesEvent event = new TSBWebDAVListPropertiesEvent();
        FOnListProperties.fpcDeepCopy(event);
        return event;
    }

    public TSBWebDAVListSubresourcesEvent getOnListSubresources() {
        TSBWebDAVListSubresourcesEvent event = new TSBWebDAVListSubresourcesEvent();
        FOnListSubresources.fpcDeepCopy(event);
        return event;
    }

    public TSBWebDAVLockResourceEvent getOnLockResource() {
        TSBWebDAVLockResourceEvent event = new TSBWebDAVLockResourceEvent();
        FOnLockResource.fpcDeepCopy(event);
        return event;
    }

    public TSBOpenConnectionEvent getOnOpenConnection() {
        TSBOpenConnectionEvent event = new TSBOpenConnectionEvent();
        FOnOpenConnection.fpcDeepCopy(event);
        return event;
    }

    public TSBWebDAVQueryQuotaEvent getOnQueryQuota() {
        TSBWebDAVQueryQuotaEvent event = new TSBWebDAVQueryQuotaEvent();
        FOnQueryQuota.fpcDeepCopy(event);
        return event;
    }

    public TSBWebDAVReadPropertyEvent getOnReadProperty() {
        TSBWebDAVReadPropertyEvent event = new TSBWebDAVReadPropertyEvent();
        FOnReadProperty.fpcDeepCopy(event);
        return event;
    }

    public TSBWebDAVReadResourceEvent getOnReadResource() {
        TSBWebDAVReadResourceEvent event = new TSBWebDAVReadResourceEvent();
        FOnReadResource.fpcDeepCopy(event);
        return event;
    }

    public TSBReceiveEvent getOnReceive() {
        TSBReceiveEvent event = new TSBReceiveEvent();
        FOnReceive.fpcDeepCopy(event);
        return event;
    }

    public TSBWebDAVRefreshLockEvent getOnRefreshLock() {
        TSBWebDAVRefreshLockEvent event = new TSBWebDAVRefreshLockEvent();
        FOnRefreshLock.fpcDeepCopy(event);
        return event;
    }

    public TSBWebDAVRemovePropertyEvent getOnRemoveProperty() {
        TSBWebDAVRemovePropertyEvent event = new TSBWebDAVRemovePropertyEvent();
        FOnRemoveProperty.fpcDeepCopy(event);
        return event;
    }

    public TSBWebDAVRemoveResourceEvent getOnRemoveResource() {
        TSBWebDAVRemoveResourceEvent event = new TSBWebDAVRemoveResourceEvent();
        FOnRemoveResource.fpcDeepCopy(event);
        return event;
    }

    public TSBWebDAVRenameResourceEvent getOnRenameResource() {
        TSBWebDAVRenameResourceEvent event = new TSBWebDAVRenameResourceEvent();
        FOnRenameResource.fpcDeepCopy(event);
        return event;
    }

    public TSBRenegotiationStartEvent getOnRenegotiationStart() {
        TSBRenegotiationStartEvent event = new TSBRenegotiationStartEvent();
        FOnRenegotiationStart.fpcDeepCopy(event);
        return event;
    }

    public TSBWebDAVRequestEvent getOnRequest() {
        TSBWebDAVRequestEvent event = new TSBWebDAVRequestEvent();
        FOnRequest.fpcDeepCopy(event);
        return event;
    }

    public TSBWebDAVResponseEvent getOnResponse() {
        TSBWebDAVResponseEvent event = new TSBWebDAVResponseEvent();
        FOnResponse.fpcDeepCopy(event);
        return event;
    }

    /**
     * SSL errors are exposed through the generic TSBErrorEvent type, not an SSL-specific event
     * class.
     */
    public TSBErrorEvent getOnSSLError() {
        TSBErrorEvent event = new TSBErrorEvent();
        FOnSSLError.fpcDeepCopy(event);
        return event;
    }

    public TSBSendEvent getOnSend() {
        TSBSendEvent event = new TSBSendEvent();
        FOnSend.fpcDeepCopy(event);
        return event;
    }

    public TSBWebDAVStatusCodeEvent getOnStatusCode() {
        TSBWebDAVStatusCodeEvent event = new TSBWebDAVStatusCodeEvent();
        FOnStatusCode.fpcDeepCopy(event);
        return event;
    }

    public TSBWebDAVUnlockResourceEvent getOnUnlockResource() {
        TSBWebDAVUnlockResourceEvent event = new TSBWebDAVUnlockResourceEvent();
        FOnUnlockResource.fpcDeepCopy(event);
        return event;
    }

    public TSBWebDAVUploadResourceEvent getOnUploadResource() {
        TSBWebDAVUploadResourceEvent event = new TSBWebDAVUploadResourceEvent();
        FOnUploadResource.fpcDeepCopy(event);
        return event;
    }

    public TSBWebDAVUploadResourceCompletedEvent getOnUploadResourceCompleted() {
        TSBWebDAVUploadResourceCompletedEvent event = new TSBWebDAVUploadResourceCompletedEvent();
        FOnUploadResourceCompleted.fpcDeepCopy(event);
        return event;
    }

    /**
     * This copies the user-verification event, whose type comes from the HTTP server package like
     * the digest lookup above.
     */
    public TSBVerifyUserAuthInfoEvent getOnVerifyUserAuthInfo() {
        TSBVerifyUserAuthInfoEvent event = new TSBVerifyUserAuthInfoEvent();
        FOnVerifyUserAuthInfo.fpcDeepCopy(event);
        return event;
    }

    public TSBWebDAVWritePropertyEvent getOnWriteProperty() {
        TSBWebDAVWritePropertyEvent event = new TSBWebDAVWritePropertyEvent();
        FOnWriteProperty.fpcDeepCopy(event);
        return event;
    }

    public TSBWebDAVWriteResourceEvent getOnWriteResource() {
        TSBWebDAVWriteResourceEvent event = new TSBWebDAVWriteResourceEvent();
        FOnWriteResource.fpcDeepCopy(event);
        return event;
    }

    /**
     * This returns the stored flag as it is, without copying or deriving anything.
     */
    public boolean getPublishExclusiveLocks() {
        return FPublishExclusiveLocks;
    }

    public boolean getPublishSharedLocks() {
        return FPublishSharedLocks;
    }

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
		
		if ((FOnBeforeUploadResource.method.method != null)) 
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
		if ((FOnQueryQuota.method.method != null) && (FCurrentRequest.getContentLength() > 0)) 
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
		if (TSBBoolean.not(FPutVCard) && (getCardDAVOptions().getOnCheckIfAddressBook().method.method != null)) 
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
		if ((getCalDAVOptions().getOnCheckIfCalendar().method.method != null)) 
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
		if (FOnUploadResource.method.method == null) 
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
	if (FOnRequest.method.method != null) 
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
				if (FOnWriteResource.method.method == null) 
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

  /**
   *  Internal method for parsing request headers
   *  @param params request parameters
   *  @param sendHeaders whether headers are to be sent
   *  @param accepted receives whether the request was accepted
   */
  public final void intProcessHeaders(TElHTTPServerRequestParams params, boolean sendHeaders, TSBBoolean accepted)
  {
    TSBInteger statusCode = new TSBInteger();
    TSBString reason = new TSBString();
    
    if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
    {
    	if (params != null)
      {
        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "IntProcessHeaders", 
          "RequestInfo URL: " + params.getURL());
        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "IntProcessHeaders", 
          "RequestInfo RequireAuth: " + SBUtils.sbBoolToStr(params.getRequireAuth()));
        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "IntProcessHeaders", 
          "RequestInfo Authorization: " + params.getAuthorization());
    	}
    	
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "IntProcessHeaders", 
        "SendHeaders: " + SBUtils.sbBoolToStr(sendHeaders));
    }
    
    FSendHeaders = sendHeaders;
    
    if (FFSAdapter == null)
      throw new EElWebDAVServerError("FileSystemAdapter property is not set");
    else
    {
      int I;
      
      // Indices 0 to 9 of the standard property table must all be registered under "DAV:". A
      // missing one aborts the request with an exception.
      for (I = 0; I <= 9; I++)
      {
        if (getProperty("DAV:", SBWebDAVCommon.WebDAVStandardProperties[I]) == null)
          throw new EElWebDAVServerError("Not all standard WebDAV property classes set");
      }
    };
    
    // Every per-request field is reset here because one server instance serves successive
    // requests. Leftover upload, lock or response state would otherwise leak into the next
    // request.
    FCurrentRequest = params;
    FCurrentResponse = new TElHTTPServerResponseParams();
    // The URL is decoded before the path is extracted, so all later handling sees the plain path.
    FCurrentRequest.setURL(SBWebDAVCommon.urlExtractPath(SBEncoding.urlDecode(FCurrentRequest.getURL(), false)));
    FCurrentResponse.setContentLength(0);
    FCurrentResponse.setUseChunkedTransfer(false);
    FData.setLength(0);
    FResponse.setLength(0);
    FSkipData = false;
    FPutStarted = false;
    TSBString emptyUrl = new TSBString();
    TSBString.assign("").fpcDeepCopy(emptyUrl);
    emptyUrl.fpcDeepCopy(FPutURL);
    TSBBoolean.assign(false).fpcDeepCopy(FPutVCard);
    TSBBoolean.assign(false).fpcDeepCopy(FPutCal);
    FUploaded = 0;
    FUploadLimit = -1;
    FRespXML = SBStrUtils.EmptyString;
    FCurrentFile = null;
    FCurrentLock = null;
    FRedirectToCalendar = false;
    FRedirectToAddressBook = false;
    // FCurrentHash must already exist, because it is reset rather than created.
    FCurrentHash.reset();
    
    TSBBoolean.assign(true).fpcDeepCopy(accepted);
    
    // 403 is the default status used if OnBeforeRequest rejects without setting its own.
    TSBInteger.assign(403).fpcDeepCopy(statusCode);
    TSBString.assign(SBStrUtils.EmptyString).fpcDeepCopy(reason);
    
    // When authentication is required but no Authorization header arrived, the stored username is
    // released. isAuthorized then reports false for this request.
    if (FCurrentRequest.getRequireAuth() && SBStrUtils.stringIsEmpty(FCurrentRequest.getAuthorization()))
    {
    	String[] usernameRef = new String[] { FUsername };
    	SBUtils.releaseString(usernameRef);
    	FUsername = usernameRef[0];
    }
    
    if (FOnBeforeRequest.method.method != null)
      FOnBeforeRequest.invoke(this, FCurrentRequest, accepted, statusCode, reason);
    
    if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
    {
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "IntProcessHeaders", 
        "Accepted: " + SBUtils.sbBoolToStr(TSBBoolean.assign(accepted)));
    }
    
    // This branch runs when accepted is still true after the handler.
    if (!TSBBoolean.not(accepted))
    {
      // OnRequest fires here only for requests without a body: content length zero or less and not
      // chunked. Requests that carry a body do not reach the handler from this point.
      if ((FOnRequest.method.method != null) && (FCurrentRequest.getContentLength() <= 0) && !FCurrentRequest.getChunked())
      {
        FOnRequest.invoke(this, FCurrentRequest, FData);
      };
    }
    else
    {
      // On rejection the response goes out at once, with 403 unless the handler changed the
      // status. FSkipData is set afterwards so this request is marked to skip its data.
      doStatusCode(TSBInteger.assign(statusCode));
      FCurrentResponse.setReasonPhrase(TSBString.assign(reason));
      sendResponse();
      FSkipData = true;
    }
  }
  
  public final boolean isAuthorized()
  {
    // True when authentication is not required, or when it is required and a non-empty username is
    // set.
    return ((FCurrentRequest.getRequireAuth()) && (FUsername != null) && (FUsername.length() > 0)) || 
      !FCurrentRequest.getRequireAuth();
  }
  
  public final boolean isPrivilegeAbstract(short privilege)
  {
	boolean result = false;
    result = false;
    int I = 0;
    
    // A null list counts as empty, so the method returns false.
    short[] privileges = getACLOptions().FAbstractPrivileges;
    int stop = (privileges != null ? privileges.length : 0) - 1;
    if (I <= stop)
    {
      int i = I;
      do
      {
        if (getACLOptions().FAbstractPrivileges[i] == privilege)
        {
          result = true;
          return result;
        };
        
        i++;
      } while (i != stop + 1);
    };
    
    return result;
  }
  
  /**
   *  Opens WebDAV server.
   */
  @Override
  public void open()
  {
    // Standard properties have to be registered before the listener opens, since intProcessHeaders
    // refuses requests without them.
    setupStandardProperties();
    setupStandardMimeTypes();
    
    FHTTPSServer.open();
  }
  
  /**
   *  This internal method processes the ACL principal property set report.
   *  @param depth Request depth.
   *  @param xmlstringument Request XML element.
   */
  public final void processACLPrincipalPropSetReport(TSBWebDAVDepth depth, TElXMLDOMElement xmlstringument)
  {
    // state shared with the nested response builder
    ReportScope vars = new ReportScope();
    TSBBoolean accepted = new TSBBoolean();
    TSBString s = new TSBString();
    TSBBoolean readOk = new TSBBoolean();
    vars.owner = this;
    
    if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
    {
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", 
				"ProcessACLPrincipalPropSetReport",
				"Depth: " + SBStrUtils.intToStr(depth.fpcOrdinal()));
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, this.getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", 
				"ProcessACLPrincipalPropSetReport",
				"Base: " + xmlstringument.getInnerXML());
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", 
				"ProcessACLPrincipalPropSetReport",
				"FCurrentRequest URL: " + FCurrentRequest.getURL());
    }
    
    TElStringList values = new TElStringList();
    
    try {
    	ArrayList aces = new ArrayList();
    	try {
    		// accepted starts false, so if the handler leaves it unchanged the collected ACE
    		// objects are not freed individually.
    		TSBBoolean.assign(false).fpcDeepCopy(accepted);
    		
    		this.getACLOptions().getOnGetACL().invoke(this, FCurrentRequest.getURL(), FPrincipal, aces, accepted);
    		
    		int P = 0;
    		
    		int stop = aces.getCount() - 1;
    		if (P <= stop)
    		{
    			for (int i = P; i < stop + 1; i++)
    			{
    				// principal given directly by the entry's value
    				if (((TElWebDAVACE)aces.getItem(i)).getPrincipalType().fpcOrdinal() == 5)
    				{
    					// Principals are de-duplicated by value, so each one produces exactly one
    					// response element.
    					if (values.indexOf(((TElWebDAVACE)aces.getItem(i)).getValue()) < 0)
    						values.add (((TElWebDAVACE)aces.getItem(i)).getValue());
    				}
    				// owner principal
    				else if (((TElWebDAVACE) aces.getItem(i)).getPrincipalType().fpcOrdinal() == 7)
    				{
    					// s and readOk are reused across entries. A failed read ends the report
    					// with 500 and no body, while the finally blocks still free aces and
    					// values.
    					doOwnerReadValue(this, FCurrentRequest.getURL(), SBStrUtils.EmptyString, 
    						SBStrUtils.EmptyString, 1, s, null, readOk);
    					
    					if (TSBBoolean.not(readOk))
    					{
    						doStatusCode(500);
    						return;
    					};
    					
    					if (values.indexOf(TSBString.assign(s)) < 0)
    					{
    						String temp = TSBString.assign(s);
    						values.add(temp);
    					}
    				}
    				// group principal
    				else if (((TElWebDAVACE) aces.getItem(i)).getPrincipalType().fpcOrdinal() == 8)
    				{
    					doGroupReadValue(this, FCurrentRequest.getURL(), SBStrUtils.EmptyString, 
    						SBStrUtils.EmptyString, 1, s, null, readOk);
    					
    					if (TSBBoolean.not(readOk))
    					{
    						doStatusCode(500);
    						return;
    					};
    					
    					if (values.indexOf(TSBString.assign(s)) < 0)
    					{
    						String temp = TSBString.assign(s);
    						values.add(temp);
    					}
    				};
    			};
    		};
    	} finally {
    		// The ACE objects are freed only when the handler left accepted true. Otherwise only
    		// the list itself is released below.
    		if (TSBBoolean.assign(accepted))
    		{
    			int I = aces.getCount() - 1;
    			if (I >= 0)
    			{
    				int i = -1;
    				do
    				{
    					i++;
    					((TElWebDAVACE)aces.getItem(i)).Free();
    				} while (I != i);
    			}
    		};
    		
    		Object[] acesRef = {aces};
    		SBUtils.freeAndNil(acesRef);
    		aces = (ArrayList) acesRef[0];
    	}
    	
    	// The prop element is checked only after principals are collected. A report without it
    	// gets 400 and no body.
    	if (SBXMLUtils.findChildElementByLocalName(xmlstringument, "prop") == null)
    	{
    		doStatusCode(400);
    		return;
    	};
    	
    	TElXMLDOMDocument document = new TElXMLDOMDocument();
        TElXMLCodec codec = new TElXMLUTF8Codec();
    	// The response XML is written as UTF-8 without a byte order mark.
    	codec.setWriteBOM(false);
    	
    	try {
    		TElXMLDOMNode node = document.createElementNS("DAV:", appendPrefix("DAV:", "multistatus"));
    		document.appendChild(node);
    		
    		for (int i = 0; i <= values.getCount() - 1; i++)
    		{
    			ArrayList props = new ArrayList();
    			TSBObjectList infos = new TSBObjectList();
    			try {
    				// The requested property list is re-read for every principal, so props and
    				// infos are rebuilt and freed on each pass.
    				TElXMLDOMNode xmlnode = SBXMLUtils.findChildElementByLocalName(xmlstringument, "prop").getFirstChild();
    				
    				while (xmlnode != null)
    				{
    					// only element nodes are requested properties
    					if (xmlnode.getNodeType() != 1)
    					{
    						xmlnode = xmlnode.getNextSibling();
    						continue;
    					};
    					
    					TElWebDAVProperty property = getProperty(xmlnode.getNamespaceURI(), xmlnode.getLocalName());
    					
    					// Unregistered properties are passed on as info entries with an empty
    					// value instead of being dropped.
    					if (property == null)
    						infos.add_2(new TElWebDAVPropertyInfo(xmlnode.getNamespaceURI(), xmlnode
    							.getLocalName(), ""));
    					else
    						props.add_2(property);
    					
    					xmlnode = xmlnode.getNextSibling();
    				};
    				
    				node.appendChild(buildResponseElement(vars, document, values.getString(i), props, infos));
    			} finally {
    				Object[] propsRef = {props};
    				SBUtils.freeAndNil(propsRef);
    				props = (ArrayList) propsRef[0];
    				Object[] infosRef = {infos};
    				SBUtils.freeAndNil(infosRef);
    				infos = (TSBObjectList) infosRef[0];
    			}
    		};
    		
    		// The multistatus body is written to FResponse before the status is set to 207.
    		document.saveToStream(FResponse, (short) 0, codec);
    		
    		doStatusCode(207);
    		
    	} finally {
    		Object[] codecRef = {codec};
    		SBUtils.freeAndNil(codecRef);
    		codec = (TElXMLCodec) codecRef[0];
    		Object[] documentRef = {document};
    		SBUtils.freeAndNil(documentRef);
    		document = (TElXMLDOMDocument) documentRef[0];
    	};
    } finally {
    	Object[] valuesRef = {values};
    	SBUtils.freeAndNil(valuesRef);
    	values = (TElStringList) valuesRef[0];
    }
    
  }

    /**
     * Processes a WebDAV ACL request. Early rejections (403, 400) go straight to doStatusCode.
     * After that, the outcome is collected in status and sent once by the finally at the end.
     * Error bodies for failed restrictions or a failed OnSetACL go into FRespXML.
     */
    public final void processACLReq() {
        try {
            // nestedVars is used only by aclErrorToStr when building an error body.
            ProcessACLReqVars nestedVars = new ProcessACLReqVars();
            TSBInteger privileges = new TSBInteger();
            TSBBoolean exists = new TSBBoolean();
            TSBInteger setResult = new TSBInteger();
            TSBInteger hookResult = new TSBInteger();
            TSBInteger customResult = new TSBInteger();
            TSBInteger status = new TSBInteger();
            TSBWebDAVACLError detailedError = TSBWebDAVACLError.waeNone;
            String headerByName;
            ArrayList lockTokens;
            TElWebDAVLock usedLock = null;
            TElXMLDOMDocument doc;
            TElXMLDOMElement root;
            TElXMLNodeSet aceNodes;
            TElXMLNamespaceMap xnsma;
            TElWebDAVACE nextACE;
            ArrayList pendingACEs;
            TElWebDAVACLRestrictions restr;
            String s;
            // Debug tracing runs only when a dumper is installed and its level ordinal is
            // non-zero.
            if (SBDumper.Dumper != null && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
                String[] copyStr_1 = new String[1];
                ArrayHelper.initStrings(copyStr_1, 0);
                copyStr_1[0] = "";
                ArrayHelper.concatInto("FCurrentRequest URL: ", FCurrentRequest.getURL(), copyStr_1);
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,
                        getInternalObjectID(),
                        "DAVServer",
                        "SBWebDAVServer",
                        "TElWebDAVServer", "ProcessACLReq",
                        copyStr_1[0]);
            }
            // These checks run before the before-hook, so the 403 and 400 here are sent without
            // any custom request events.
            if
                    (
                    (!getACLOptions().getUseACL()) ||
                            (getACLOptions().getPrincipalBackend() == null) ||
                            (FGlobalLockList == null)
            ) {
                doStatusCode(403);
            } else
            if (SBStreams.streamSize(FData) == 0) {
                doStatusCode(400);
            } else {
                // 1 is the default hook result. Unless the before-hook changes it to 2 (custom
                // handler) or 3 (refused), the built-in ACL processing runs.
                TSBInteger.assign(1).fpcDeepCopy(hookResult);
                if (FOnBeforeCustomRequest.method.method != null) {
                    FOnBeforeCustomRequest.invoke(
                            this,
                            "ACL",
                            FCurrentRequest.getURL(),
                            hookResult
                    );
                    //the request was refused by the handler
                    if (TSBInteger.equal(hookResult, 3)) {
                        TSBInteger.assign(503).fpcDeepCopy(status);
                        return;
                    }
                }
                doneWithACLReq:
                {
                    try {
                        //the request is served entirely by the custom request handler
                        if (TSBInteger.equal(hookResult, 2)) {
                            // With hook result 2 the custom handler serves the request.
                            // customResult 0 maps to 200 and anything else to 400; a missing
                            // handler also gives 400. None of the built-in existence, privilege,
                            // lock or restriction checks run on this path.
                            if (FOnCustomRequest.method.method != null) {
                                TSBInteger.assign(0).fpcDeepCopy(customResult);
                                FOnCustomRequest.invoke(
                                        this,
                                        "ACL",
                                        FCurrentRequest.getURL(),
                                        customResult
                                );
                                if (TSBInteger.equal(customResult, 0))
                                    TSBInteger.assign(200).fpcDeepCopy(status);
                                else
                                    TSBInteger.assign(400).fpcDeepCopy(status);
                            } else
                                TSBInteger.assign(400).fpcDeepCopy(status);
                        } else
                        {
                            // A missing resource gives 404 ahead of the privilege and lock checks.
                            if (!resourceExists(FCurrentRequest.getURL(), exists)) {
                                TSBInteger.assign(404).fpcDeepCopy(status);
                                break doneWithACLReq;
                            }
                            // Rejects only when the privilege lookup succeeds and the result lacks
                            // some write-ACL bit. If doGetUserPrivileges returns false, the
                            // request goes on without this check.
                            if (
                                    doGetUserPrivileges(FCurrentRequest.getURL(), privileges) &&
                                            TSBInteger.not_equal(
                                                    TSBInteger.and(privileges, SBWebDAVServer.wdpWriteACL),
                                                    SBWebDAVServer.wdpWriteACL
                                            )
                            ) {
                                reportNeedPrivileges(FCurrentRequest.getURL(), SBWebDAVServer.wdpWriteACL);
                                break doneWithACLReq;
                            }
                            headerByName = TElHTTPUtils.getHeaderByName(FCurrentRequest.getCustomHeaders(), "If");
                            lockTokens = null;
                            // The global lock list is held here only around unlockURL and beginUse.
                            // done() in the finally releases it on every path, including the 423
                            // and failed-unlock breaks, and lockTokens is freed there too.
                            FGlobalLockList.enter(false);
                            try {
                                String dummy_1 = FCurrentRequest.getURL();
                                // Single-element arrays act as in-out parameters. Their contents
                                // are copied back to lockTokens, FCurrentLock, status and FRespXML
                                // right after the call, so unlockURL can set the status and
                                // response body for a refused request.
                                ArrayList[] copyStr_2 = new ArrayList[]{null};
                                TElWebDAVLock[] copyStr_3 = new TElWebDAVLock[]{FCurrentLock};
                                int[] copyStr_4 = new int[]{status.value};
                                String[] copyStr_5 = new String[1];
                                ArrayHelper.initStrings(copyStr_5, 0);
                                copyStr_5[0] = FRespXML;
                                boolean unlocked = unlockURL(dummy_1, headerByName, copyStr_2,
                                        copyStr_3, copyStr_4, copyStr_5);
                                lockTokens = copyStr_2[0];
                                FCurrentLock = copyStr_3[0];
                                status.value = copyStr_4[0];
                                FRespXML = copyStr_5[0];
                                if (unlocked)
                                    //OK so far
                                {
                                    if (FCurrentLock != null) {
                                        // beginUse fails when the lock is already in use, and 423
                                        // tells the client the resource is locked.
                                        if (!FCurrentLock.beginUse()) {
                                            //lock currently used, cannot access the resource
                                            TSBInteger.assign(423).fpcDeepCopy(status);
                                            break doneWithACLReq;
                                        }
                                        usedLock = FCurrentLock;
                                    }
                                } else {
                                    // unlockURL returned false, so the status it wrote is the one
                                    // that gets sent.
                                    break doneWithACLReq;
                                }
                            } finally {
                                FGlobalLockList.done();
                                {
                                    Object[] copyStr_6 = new Object[1];
                                    copyStr_6[0] = lockTokens;
                                    SBUtils.freeAndNil(copyStr_6);
                                    lockTokens = (ArrayList) copyStr_6[0];
                                }
                            }
                            doc = new TElXMLDOMDocument();
                            try {
                                try {
                                    doc.loadFromStream(FData);
                                    root = doc.getDocumentElement();
                                } catch (Exception e_2) {
                                    // When the default handler asks for it, the exception
                                    // propagates, and the finally blocks below still free doc and
                                    // send the status. Otherwise a body that is not parseable XML
                                    // yields 400.
                                    if (SBBaseClasses.defaultExceptionHandler(e_2, getInternalObjectID()))
                                        throw e_2;
                                    TSBInteger.assign(400).fpcDeepCopy(status);
                                    break doneWithACLReq;
                                }
                                // Both the local name and the namespace URI are compared. Any
                                // prefix the client binds to DAV: is accepted, but an acl element
                                // outside the DAV: namespace gets 400.
                                if
                                        (
                                        (root == null) ||
                                                (
                                                        (!SBStrUtils.stringEquals(root.getLocalName(), "acl")) ||
                                                                (!SBStrUtils.stringEquals(root.getNamespaceURI(), "DAV:"))
                                                )
                                )
                                    TSBInteger.assign(400).fpcDeepCopy(status);
                                else {
                                    pendingACEs = new ArrayList();
                                    try {
                                        //now let's create a namespace map for XPath queries
                                        xnsma = new TElXMLNamespaceMap();
                                        aceNodes = null;
                                        try {
                                            // Binding D to DAV: lets the query match ace elements
                                            // under whatever prefix the request used.
                                            xnsma.addNamespace("D", "DAV:");
                                            //and load the ACL elements
                                            aceNodes = root.selectNodes("D:ace", xnsma);
                                            for (int index_3 = 0; index_3 < aceNodes.getCount(); ++index_3) {
                                                nextACE = new TElWebDAVACE();
                                                try {
                                                    //loads up the whole ace structure
                                                    nextACE.loadFromXML((TElXMLDOMElement) aceNodes.getNode(index_3));
                                                    pendingACEs.add_2(nextACE);
                                                } catch (Exception acee) {
                                                    if (SBDumper.Dumper != null && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
                                                        SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug,
                                                                getInternalObjectID(),
                                                                "DAVServer",
                                                                "SBWebDAVServer",
                                                                "TElWebDAVServer","ProcessACLReq",
                                                                acee
                                                        );
                                                    TSBInteger.assign(400).fpcDeepCopy(status);
                                                    break doneWithACLReq;
                                                }
                                            }
                                        } finally {
                                            {
                                                // The node set and namespace map are freed here on
                                                // both normal exit and the 400 break.
                                                Object[] copyStr_10 = new Object[1];
                                                copyStr_10[0] = aceNodes;
                                                SBUtils.freeAndNil(copyStr_10);
                                                aceNodes = (TElXMLNodeSet) copyStr_10[0];
                                            }
                                            {
                                                Object[] copyStr_8 = new Object[1];
                                                copyStr_8[0] = xnsma;
                                                SBUtils.freeAndNil(copyStr_8);
                                                xnsma = (TElXMLNamespaceMap) copyStr_8[0];
                                            }
                                        }
                                        restr = new TElWebDAVACLRestrictions();
                                        try {
                                            //now, request the user restrictions from the developer
                                            if (getACLOptions().getOnGetACLRestrictions().method.method != null) {
                                                getACLOptions().getOnGetACLRestrictions().invoke(
                                                        this,
                                                        FCurrentRequest.getURL(),
                                                        FPrincipal,
                                                        restr
                                                );
                                                //now process the restrictions returned
                                                restoreOrDestroy:
                                                {
                                                    // Two nested labels. Breaking out of
                                                    // destroyWithCustomBody means a restriction was
                                                    // violated: status is already 403 and s holds the
                                                    // error body, which is copied to FRespXML before
                                                    // leaving. Breaking out of restoreOrDestroy skips
                                                    // all of that and goes on to OnSetACL. Falling off
                                                    // the end of the principal loop behaves like a
                                                    // violation.
                                                    destroyWithCustomBody:
                                                    {
                                                        // grant-only: any ACE with a deny value greater than
                                                        // zero fails.
                                                        if (restr.getGrantOnly()) {
                                                            for (int index_6 = 0; index_6 < pendingACEs.getCount(); ++index_6) {
                                                                if (((TElWebDAVACE) pendingACEs.getItem(index_6)).getDeny() > 0) {
                                                                    TSBInteger.assign(403).fpcDeepCopy(status);
                                                                    s = "<?xml version=\"1.0\" encoding=\"utf-8\" ?><D:error xmlns:D=\"DAV:\"><D:grant-only/></D:error>";
                                                                    break destroyWithCustomBody;
                                                                }
                                                            }
                                                        }
                                                        // no-invert: any inverted ACE fails.
                                                        if (restr.getNoInvert()) {
                                                            for (int index_7 = 0; index_7 < pendingACEs.getCount(); ++index_7) {
                                                                if (((TElWebDAVACE) pendingACEs.getItem(index_7)).getInvert()) {
                                                                    TSBInteger.assign(403).fpcDeepCopy(status);
                                                                    s = "<?xml version=\"1.0\" encoding=\"utf-8\" ?><D:error xmlns:D=\"DAV:\"><D:no-invert/></D:error>";
                                                                    break destroyWithCustomBody;
                                                                }
                                                            }
                                                        }
                                                        // A deny ACE that comes after any grant ACE fails.
                                                        // With ACEs [grant, deny] the second one trips the
                                                        // check, while [deny, grant] passes. An ACE with
                                                        // both grant and deny values counts only as a grant,
                                                        // because the deny test sits in the else branch.
                                                        if (restr.getDenyBeforeGrant()) {
                                                            boolean ret_3 = false;
                                                            for (int index_8 = 0; index_8 < pendingACEs.getCount(); ++index_8) {
                                                                if (((TElWebDAVACE) pendingACEs.getItem(index_8)).getGrant() > 0)
                                                                    ret_3 = true;
                                                                else if ((ret_3) && (((TElWebDAVACE) pendingACEs.getItem(index_8)).getDeny() > 0)) {
                                                                    TSBInteger.assign(403).fpcDeepCopy(status);
                                                                    s = "<?xml version=\"1.0\" encoding=\"utf-8\" ?><D:error xmlns:D=\"DAV:\"><D:deny-before-grant/></D:error>";
                                                                    break destroyWithCustomBody;
                                                                }
                                                            }
                                                        }
                                                        //no principal required
                                                        if (restr.getRequiredPrincipal().fpcOrdinal() == 0)
                                                            break restoreOrDestroy;
                                                        // Passes as soon as one ACE has the principal type
                                                        // whose ordinal equals the required one. For ordinal
                                                        // 5, the ACE value must also equal the first href in
                                                        // the restrictions. If no ACE matches, including
                                                        // when the list is empty, the request fails with
                                                        // missing-required-principal.
                                                        for (int index_9 = 0; index_9 < pendingACEs.getCount(); ++index_9) {
                                                            if
                                                                    (
                                                                    (restr.getRequiredPrincipal().fpcOrdinal() == 1) &&
                                                                            (((TElWebDAVACE) pendingACEs.getItem(index_9)).getPrincipalType().fpcOrdinal() == 1)
                                                            )
                                                                break restoreOrDestroy;
                                                            if
                                                                    (
                                                                    (restr.getRequiredPrincipal().fpcOrdinal() == 2) &&
                                                                            (((TElWebDAVACE) pendingACEs.getItem(index_9)).getPrincipalType().fpcOrdinal() == 2)
                                                            )
                                                                break restoreOrDestroy;
                                                            if
                                                                    (
                                                                    (restr.getRequiredPrincipal().fpcOrdinal() == 3) &&
                                                                            (((TElWebDAVACE) pendingACEs.getItem(index_9)).getPrincipalType().fpcOrdinal() == 3)
                                                            )
                                                                break restoreOrDestroy;
                                                            if
                                                                    (
                                                                    (restr.getRequiredPrincipal().fpcOrdinal() == 4) &&
                                                                            (((TElWebDAVACE) pendingACEs.getItem(index_9)).getPrincipalType().fpcOrdinal() == 4)
                                                            )
                                                                break restoreOrDestroy;
                                                            if
                                                                    (
                                                                    (restr.getRequiredPrincipal().fpcOrdinal() == 7) &&
                                                                            (((TElWebDAVACE) pendingACEs.getItem(index_9)).getPrincipalType().fpcOrdinal() == 7)
                                                            )
                                                                break restoreOrDestroy;
                                                            if
                                                                    (
                                                                    (restr.getRequiredPrincipal().fpcOrdinal() == 8) &&
                                                                            (((TElWebDAVACE) pendingACEs.getItem(index_9)).getPrincipalType().fpcOrdinal() == 8)
                                                            )
                                                                break restoreOrDestroy;
                                                            if
                                                                    (
                                                                    (restr.getRequiredPrincipal().fpcOrdinal() == 5) &&
                                                                            (
                                                                                    (((TElWebDAVACE) pendingACEs.getItem(index_9)).getPrincipalType().fpcOrdinal() == 5) &&
                                                                                            (SBStrUtils.stringEquals(((TElWebDAVACE) pendingACEs.getItem(index_9)).getValue(), restr.getHrefs().getString(0)))
                                                                            )
                                                            )
                                                                break restoreOrDestroy;
                                                        }
                                                        TSBInteger.assign(403).fpcDeepCopy(status);
                                                        s = "<?xml version=\"1.0\" encoding=\"utf-8\" ?><D:error xmlns:D=\"DAV:\"><D:missing-required-principal/></D:error>";
                                                    }
                                                    //now set the response
                                                    FRespXML = s;
                                                    //and exit
                                                    break doneWithACLReq;
                                                }
                                            }
                                        } finally {
                                            {
                                                // restr is freed on every path, including after the
                                                // error body is set.
                                                Object[] copyStr_7 = new Object[1];
                                                copyStr_7[0] = restr;
                                                SBUtils.freeAndNil(copyStr_7);
                                                restr = (TElWebDAVACLRestrictions) copyStr_7[0];
                                            }
                                        }
                                        //no check to fail, just do it
                                        if (getACLOptions().getOnSetACL().method.method != null) {
                                            TSBInteger.assign(200).fpcDeepCopy(setResult);
                                            TElWebDAVACLErrorParam error = new TElWebDAVACLErrorParam();
                                            getACLOptions().getOnSetACL().invoke(
                                                    this,
                                                    FCurrentRequest.getURL(),
                                                    FPrincipal,
                                                    pendingACEs,
                                                    error,
                                                    setResult
                                            );
                                            detailedError = error.getValue();
                                            if (TSBInteger.not_equal(setResult, 200)) {
                                                setResult.fpcDeepCopy(status);
                                                if (detailedError.fpcOrdinal() != 0) {
                                                    String[] copyStr_11 = new String[1];
                                                    ArrayHelper.initStrings(copyStr_11, 0);
                                                    copyStr_11[0] = FRespXML;
                                                    String[] copyStr_12 = new String[3];
                                                    ArrayHelper.initStrings(copyStr_12, 0);
                                                    copyStr_12[0] = "<?xml version=\"1.0\" encoding=\"utf-8\" ?><D:error xmlns:D=\"DAV:\"><D:";
                                                    copyStr_12[1] = aclErrorToStr(nestedVars, detailedError);
                                                    copyStr_12[2] = "/></D:error>";
                                                    ArrayHelper.concatAll(copyStr_11, copyStr_12);
                                                    FRespXML = copyStr_11[0];
                                                }
                                                break doneWithACLReq;
                                            }
                                        }
                                        //signal the success
                                        TSBInteger.assign(200).fpcDeepCopy(status);
                                    } finally {
                                        // pendingACEs owns its ACE objects, and each one is freed
                                        // here after OnSetACL returns. A handler must copy
                                        // anything it wants to keep rather than hold on to the
                                        // list or its items.
                                        for (int index_10 = 0; index_10 < pendingACEs.getCount(); ++index_10) {
                                            ((TElWebDAVACE) pendingACEs.getItem(index_10)).Free();
                                        }
                                        {
                                            Object[] copyStr_9 = new Object[1];
                                            copyStr_9[0] = pendingACEs;
                                            SBUtils.freeAndNil(copyStr_9);
                                            pendingACEs = (ArrayList) copyStr_9[0];
                                        }
                                    }
                                }
                            } finally {
                                {
                                    Object[] copyStr_13 = new Object[1];
                                    copyStr_13[0] = doc;
                                    SBUtils.freeAndNil(copyStr_13);
                                    doc = (TElXMLDOMDocument) copyStr_13[0];
                                }
                            }
                        }
                    } finally {
                        // This finally runs on every exit from the try, including each break out
                        // of doneWithACLReq and a rethrown exception. The after-request hook
                        // therefore always sees the final status and may change it before
                        // doStatusCode sends it. The lock taken into use above is released first.
                        if (usedLock != null) {
                            FGlobalLockList.enter(false);
                            try {
                                usedLock.endUse();
                            } finally {
                                FGlobalLockList.done();
                            }
                        }
                        if (FOnAfterCustomRequest.method.method != null)
                            FOnAfterCustomRequest.invoke(
                                    this,
                                    "ACL",
                                    FCurrentRequest.getURL(),
                                    status
                            );
                        doStatusCode(TSBInteger.assign(status));
                    }
                }
            }
        } catch (Throwable undeclared) {
            // Anything thrown, checked or not, leaves through rethrow.
            throw rethrow(undeclared);
        }
    }

    public final void processAddressBookQueryReport(TSBWebDAVDepth depth, TElXMLDOMElement body) {
        // The depth and body arguments are ignored here; the request is always handled with a null
        // body, false and depth 1.
        processPropfindReq(null, false, 1);
    }

    public final void processBody(TElHTTPServerResponseParams []resp, TElStream body ) throws Exception
    {
        // The caller receives a clone through resp[0], so changes to it do not touch
        // FCurrentResponse.
        resp[0] = (TElHTTPServerResponseParams)FCurrentResponse.clone_2();
        if (SBStreams.streamSize(body) > 0L)
            {
                byte[] b = (byte[]) ArrayHelper.resize(new byte[] {}, new byte[FSendBufferSize], false, true);
                int read;
                try {
                    while (SBStreams.streamSize(body) > body.getPosition())
                    {
                        read = body.read( b, 0, b!= null ?  b.length : 0 );
                        // shrink the buffer to the number of bytes actually read
                        if ((b!= null ? b.length : 0) > read)
                            b = (byte[]) ArrayHelper.resize(b, new byte[read], false, true);
                        // Each chunk is passed on as soon as it is read, so a body may arrive in
                        // several calls.
                        intProcessBodyPart(b);
                    }
                } finally {
                    // The buffer is released even if a part handler throws.
                    byte[][] holder = new byte[1][];
                    ArrayHelper.initByteArrays(holder, 0);
                    holder[0] = b;
                    SBUtils.releaseArray(holder);
                }
                // Runs only after the whole stream has been read, and only for a non-empty body.
                // An empty body never triggers it.
                intBodyReceived();
            }
    }

    public final void processCalendarQueryReport(TSBWebDAVDepth depth, TElXMLDOMElement body)
    {
        TElDumper dmp = SBDumper.Dumper;
        if ((dmp != null) && (dmp.getLevel().fpcOrdinal() != 0))
        {
            String id = this.getInternalObjectID();
            String[] msg = new String[1];
            ArrayHelper.initStrings(msg, 0);
            msg[0] = "";
            ArrayHelper.concat("Depth: ", SBStrUtils.intToStr(depth.fpcOrdinal()), msg);
            SBDumper.Dumper.writeString( TSBDumperDetailLevel.ddlDebug, id,
                    "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "ProcessCalendarQueryReport", msg[0]);

            id = this.getInternalObjectID();
            msg = new String[1];
            ArrayHelper.initStrings(msg, 0);
            msg[0] = "";
            ArrayHelper.concat("Base LocalName: ", body.getLocalName(), msg);
            SBDumper.Dumper.writeString( TSBDumperDetailLevel.ddlDebug, id,
                    "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "ProcessCalendarQueryReport", msg[0]);

            id = this.getInternalObjectID();
            msg = new String[1];
            ArrayHelper.initStrings(msg, 0);
            msg[0] = "";
            ArrayHelper.concat("Base: ", body.getInnerXML(), msg);
            // The full inner XML is logged only at trace level.
            SBDumper.Dumper.writeString( TSBDumperDetailLevel.ddlTrace, id,
                    "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "ProcessCalendarQueryReport", msg[0]);
        }
        // Only "free-busy-query" gets its own handler. Every other report body goes to
        // processPropfindReq with depth 1, whatever depth was given.
        if (!SBStrUtils.stringEquals(body.getLocalName(), "free-busy-query"))
            this.processPropfindReq(body, true, 1);
        else
            this.processFreeBusyReport(body);
    }
    
    /**
     * Handles both COPY and MOVE. DeleteOnFinish selects MOVE: the Rename events are raised
     * instead of the Copy events, and each copied source is queued in todeleteList and deleted at
     * the end. Any path that gets past the Before event ends in the outer finally, which raises
     * the After event and then sends status. The earlier returns send their own status code and
     * raise no After event.
     */
    public final void processCopyReq(boolean DeleteOnFinish) throws Exception
    {
        try {
            ProcessCopyReqVars frame = new ProcessCopyReqVars();
            TSBString valstr = new TSBString();
            TSBBoolean destinationCreated = new TSBBoolean();
            TSBInteger srcPrivileges = new TSBInteger();
            TSBInteger destPrivileges = new TSBInteger();
            TSBInteger parentPrivileges = new TSBInteger();
            TSBInteger destParentPrivileges = new TSBInteger();
            TSBBoolean isAddressBook = new TSBBoolean();
            TSBBoolean isCalendar = new TSBBoolean();
            TSBString contentType = new TSBString();
            TSBBoolean propertyRead = new TSBBoolean();
            TSBBoolean uidUnique = new TSBBoolean();
            TSBInteger deststatus = new TSBInteger();
            TSBInteger error = new TSBInteger();
            TSBInteger status = new TSBInteger();
            String[] privURLs = new String[0];
            // Empty arrays, used only as the copy source for the privilege report buffers.
            ArrayHelper.initStrings(privURLs, 0);
            short[] privFlags = new short[0];
            TSBWebDAVDepth depth = TSBWebDAVDepth.wddZero;
            frame.server = this;
            TElDumper dumper = SBDumper.Dumper;
            // The debug lines are built only when a dumper exists and its level is above the
            // lowest one.
            if (dumper != null && dumper.getLevel().fpcOrdinal() != 0) {
                TSBDumperDetailLevel ddlDebug = TSBDumperDetailLevel.ddlDebug;
                String[] line = new String[1];
                ArrayHelper.initStrings(line, 0);
                line[0] = "";
                ArrayHelper.concat("DeleteOnFinish: ", SBUtils.sbBoolToStr(DeleteOnFinish), line);
                SBDumper.Dumper.writeString(ddlDebug, getInternalObjectID(), "DAVServer", "SBWebDAVServer",
                        "TElWebDAVServer", "ProcessCopyReq", line[0]);
                String[] urlLine = new String[1];
                ArrayHelper.initStrings(urlLine, 0);
                urlLine[0] = "";
                ArrayHelper.concat("FCurrentRequest URL: ", FCurrentRequest.getURL(), urlLine);
                SBDumper.Dumper.writeString(ddlDebug, getInternalObjectID(), "DAVServer", "SBWebDAVServer",
                        "TElWebDAVServer", "ProcessCopyReq", urlLine[0]);
            }
            //check Destination-URL
            String destHeader = "";
            String dest;
            try {
                // A missing or malformed Destination header does not throw out of the method
                // unless defaultExceptionHandler asks for a rethrow. dest then becomes empty and
                // the request gets 400.
                destHeader = TElHTTPUtils.getHeaderByName(FCurrentRequest.getCustomHeaders(), "Destination");
                dest = prepareDestURL(frame, SBEncoding.urlDecode(destHeader, false));
            } catch (Exception e) {
                // When defaultExceptionHandler returns true the exception is rethrown. Otherwise
                // the header is treated as absent.
                if (SBBaseClasses.defaultExceptionHandler(e, getInternalObjectID())) {
                    throw e;
                }
                dest = "";
            }
            // An empty destination, whether absent or failing to parse, is a bad request.
            if ((dest == null) || (dest.length() == 0)) {
                doStatusCode(400);
                return;
            }
            // Copying or moving a resource onto its own path is refused with 403 before any
            // handler runs.
            if (SBWebDAVCommon.urlComparePaths(FCurrentRequest.getURL(), dest)) {
                doStatusCode(403);//the URL cant be equal to destination!
                return;
            }
            //check Depth
            try {
                depth = SBWebDAVCommon.strToDepth(TElHTTPUtils.getHeaderByName(FCurrentRequest.getCustomHeaders(),
                        "Depth"));
            } catch (Exception e) {
                if (SBBaseClasses.defaultExceptionHandler(e, getInternalObjectID())) {
                    throw e;
                }
                // A missing or unparsable Depth header counts as infinity.
                depth = TSBWebDAVDepth.wddInfinity;
            }
            // A Depth header that parses to the value with ordinal 1 is rejected with 400.
            if (depth.fpcOrdinal() == 1)
            {
                doStatusCode(400);
                return;
            }
            //check Overwrite
            boolean overwrite;
            try {
                // Only a value comparing equal to "F" turns overwrite off. An absent header or any
                // other value, including one that cannot be read, allows overwriting.
                overwrite = ArrayHelper.compare(
                        TElHTTPUtils.getHeaderByName(FCurrentRequest.getCustomHeaders(), "Overwrite"), "F") != 0;
            } catch (Exception e) {
                if (SBBaseClasses.defaultExceptionHandler(e, getInternalObjectID())) {
                    throw e;
                }
                overwrite = true;
            }
            //Special: check if we can copy (and delete, if requested)
            TSBInteger.assign(1).fpcDeepCopy(deststatus);
            if (!DeleteOnFinish) {
                if (FOnBeforeCopyResource.method.method != null) {
                    FOnBeforeCopyResource.invoke(this, FCurrentRequest.getURL(), dest, deststatus);
                    // Returning here skips the outer try, so neither the After event nor the
                    // finally status is involved.
                    if (TSBInteger.equal(deststatus, 3)) {
                        doStatusCode(503);
                        return;
                    }
                }
            } else {
                if (FOnBeforeRenameResource.method.method != null) {
                    FOnBeforeRenameResource.invoke(this, FCurrentRequest.getURL(), dest, deststatus);
                    if (TSBInteger.equal(deststatus, 3)) {
                        doStatusCode(503);
                        return;
                    }
                }
            }
            try {
                if (TSBInteger.equal(deststatus, 2)) {
                    // the whole operation is left to the event handlers
                    TSBInteger.assign(0).fpcDeepCopy(error);
                    // When the Rename handler is assigned, the break skips the fallback assignment
                    // below, so error keeps whatever the handler set. A MOVE with no Rename
                    // handler and a COPY with no Copy handler both end with error 103474.
                    renameOrCopy:
                    {
                        if (DeleteOnFinish) {
                            if (FOnRenameResource.method.method != null) {
                                FOnRenameResource.invoke(this, FCurrentRequest.getURL(), dest, overwrite, error);
                                break renameOrCopy;
                            }
                        }
                        if (!DeleteOnFinish) {
                            if (FOnCopyResource.method.method != null) {
                                FOnCopyResource.invoke(this, FCurrentRequest.getURL(), dest, overwrite, depth, error);
                            } else {
                                TSBInteger.assign(103474).fpcDeepCopy(error);
                            }
                        } else {
                            TSBInteger.assign(103474).fpcDeepCopy(error);
                        }
                    }
                    (!TSBInteger.equal(error, 0)
                            ? TSBInteger.assign(SBWebDAVServer.webDAVFileErrorToStatusCode(TSBInteger.assign(error)))
                            : TSBInteger.assign(201)).fpcDeepCopy(status);
                } else if (!resourceExists(FCurrentRequest.getURL(), destinationCreated)) {
                    TSBInteger.assign(404).fpcDeepCopy(status);
                } else if (TSBBoolean.assign(destinationCreated)) {
                    TSBInteger.assign(403).fpcDeepCopy(status);
                } else {
                    // status starts at 0. The privilege breaks at the end of the privileges block
                    // leave it at 0, so the status sent then is 0, and the response is whatever
                    // reportNeedPrivileges produced.
                    TSBInteger.assign(0).fpcDeepCopy(status);
                    TElVFSEntryInformationList items = new TElVFSEntryInformationList();
                    TElStringList allItems = new TElStringList();
                    TElStringList todeleteList = new TElStringList();
                    int deleteIndex = -1;
                    String parent = "";
                    String destparent = "";
                    String ifstr = "";
                    String destItem = "";
                    try {
                        copyWork:
                        {
                            boolean destExists;
                            // A source of type ordinal 2 may not be copied into one of its own
                            // descendants. Example: /a/ to /a/b/ is refused with 403.
                            if (resourceType(FCurrentRequest.getURL()).fpcOrdinal() != 2
                                    || !SBWebDAVCommon.urlChild(FCurrentRequest.getURL(), dest)) {
                                //now check destination
                                destExists = resourceExists(dest, destinationCreated);
                                // The destinationCreated flag from resourceExists on the
                                // destination also refuses the request with 403.
                                if (TSBBoolean.assign(destinationCreated)) {
                                    TSBInteger.assign(403).fpcDeepCopy(status);
                                    break copyWork;
                                }
                                // An existing destination with Overwrite set to "F" is refused
                                // with 412 before any privilege or lock check.
                                if (!overwrite && destExists) {
                                    TSBInteger.assign(412).fpcDeepCopy(status);
                                    break copyWork;
                                }
                            } else {
                                //deny copying the collection into itself
                                TSBInteger.assign(403).fpcDeepCopy(status);
                                break copyWork;
                            }
                            parent = SBWebDAVCommon.urlExtractParent(FCurrentRequest.getURL());
                            destparent = SBWebDAVCommon.urlExtractParent(dest);

                            // CardDAV takes precedence, so with both enabled only address books
                            // are checked. An address book is recognised from the configured URL
                            // list, then from the event. A calendar is recognised only through the
                            // event.
                            if (getCardDAVOptions().getUseCardDAV())
                            {
                                TSBBoolean.assign(getCardDAVOptions().getAddressBookURLs().indexOf(destparent) >= 0)
                                        .fpcDeepCopy(isAddressBook);
                                if (TSBBoolean.not(isAddressBook)
                                        && getCardDAVOptions().getOnCheckIfAddressBook().method.method != null) {
                                    getCardDAVOptions().getOnCheckIfAddressBook().invoke(this, destparent, isAddressBook);
                                }
                            } else if (getCalDAVOptions().getUseCalDAV()) {
                                TSBBoolean.assign(false).fpcDeepCopy(isCalendar);
                                if (getCalDAVOptions().getOnCheckIfCalendar().method.method != null) {
                                    getCalDAVOptions().getOnCheckIfCalendar().invoke(this, destparent, isCalendar);
                                }
                            }

                            // report the privileges the user lacks for this operation
                            privileges:
                            {
                                // MOVE checks run only when the privileges of both parents can be
                                // read. If either read fails, the COPY checks below are applied
                                // instead. When a MOVE passes these checks, the break skips the
                                // source read and destination write checks.
                                if (DeleteOnFinish && doGetUserPrivileges(parent, parentPrivileges)
                                        && doGetUserPrivileges(destparent, destParentPrivileges)) {
                                    // Replacing an existing destination during a MOVE also needs
                                    // unbind on the destination parent. A new destination needs
                                    // only bind there, plus unbind on the source parent.
                                    if (destExists) {
                                        if (!TSBInteger.not_equal(TSBInteger.and(parentPrivileges, SBWebDAVServer.wdpUnbind),
                                                SBWebDAVServer.wdpUnbind)
                                                && !TSBInteger.not_equal(TSBInteger.and(destParentPrivileges, SBWebDAVServer.wdpBind),
                                                SBWebDAVServer.wdpBind)
                                                && !TSBInteger.not_equal(TSBInteger.and(destParentPrivileges, SBWebDAVServer.wdpUnbind),
                                                SBWebDAVServer.wdpUnbind)) {
                                            break privileges;
                                        }
                                        String[] urlBuffer = new String[3];
                                        ArrayHelper.initStrings(urlBuffer, 0);
                                        // The buffers are sized for the most privileges this
                                        // branch can report, then trimmed to count. Example: if
                                        // only bind on destparent is missing, count is 1 and the
                                        // report holds just destparent with wdpBind.
                                        String[] urls = (String[]) ArrayHelper.copyArray(privURLs, urlBuffer, false, true);
                                        short[] flags = (short[]) ArrayHelper.copyArray(privFlags, new short[3], false, true);
                                        int count;
                                        if (!TSBInteger.not_equal(TSBInteger.and(parentPrivileges, SBWebDAVServer.wdpUnbind),
                                                SBWebDAVServer.wdpUnbind)) {
                                            count = 0;
                                        } else {
                                            urls[0] = parent;
                                            flags[0] = SBWebDAVServer.wdpUnbind;
                                            count = 1;
                                        }
                                        if (TSBInteger.not_equal(TSBInteger.and(destParentPrivileges, SBWebDAVServer.wdpBind),
                                                SBWebDAVServer.wdpBind)) {
                                            urls[count] = destparent;
                                            flags[count] = SBWebDAVServer.wdpBind;
                                            count++;
                                        }
                                        if (TSBInteger.not_equal(TSBInteger.and(destParentPrivileges, SBWebDAVServer.wdpUnbind),
                                                SBWebDAVServer.wdpUnbind)) {
                                            urls[count] = destparent;
                                            flags[count] = SBWebDAVServer.wdpUnbind;
                                            count++;
                                        }
                                        String[] trimmedBuffer = new String[count];
                                        ArrayHelper.initStrings(trimmedBuffer, 0);
                                        String[] neededURLs = (String[]) ArrayHelper.copyArray(urls, trimmedBuffer, false, true);
                                        short[] neededFlags = (short[]) ArrayHelper.copyArray(flags, new short[count], false, true);
                                        reportNeedPrivileges(neededURLs, neededFlags);
                                    } else {
                                        if (!TSBInteger.not_equal(TSBInteger.and(parentPrivileges, SBWebDAVServer.wdpUnbind),
                                                SBWebDAVServer.wdpUnbind)
                                                && !TSBInteger.not_equal(TSBInteger.and(destParentPrivileges, SBWebDAVServer.wdpBind),
                                                SBWebDAVServer.wdpBind)) {
                                            break privileges;
                                        }
                                        String[] urlBuffer = new String[2];
                                        ArrayHelper.initStrings(urlBuffer, 0);
                                        String[] urls = (String[]) ArrayHelper.copyArray(privURLs, urlBuffer, false, true);
                                        short[] flags = (short[]) ArrayHelper.copyArray(privFlags, new short[2], false, true);
                                        int count;
                                        if (!TSBInteger.not_equal(TSBInteger.and(parentPrivileges, SBWebDAVServer.wdpUnbind),
                                                SBWebDAVServer.wdpUnbind)) {
                                            count = 0;
                                        } else {
                                            urls[0] = parent;
                                            flags[0] = SBWebDAVServer.wdpUnbind;
                                            count = 1;
                                        }
                                        if (TSBInteger.not_equal(TSBInteger.and(destParentPrivileges, SBWebDAVServer.wdpBind),
                                                SBWebDAVServer.wdpBind)) {
                                            urls[count] = destparent;
                                            flags[count] = SBWebDAVServer.wdpBind;
                                            count++;
                                        }
                                        String[] trimmedBuffer = new String[count];
                                        ArrayHelper.initStrings(trimmedBuffer, 0);
                                        String[] neededURLs = (String[]) ArrayHelper.copyArray(urls, trimmedBuffer, false, true);
                                        short[] neededFlags = (short[]) ArrayHelper.copyArray(flags, new short[count], false, true);
                                        reportNeedPrivileges(neededURLs, neededFlags);
                                    }
                                    break copyWork;
                                }
                                // If the source privileges cannot be read, no privilege check is
                                // made for a COPY and the copy goes ahead.
                                if (!doGetUserPrivileges(FCurrentRequest.getURL(), srcPrivileges)) {
                                    break privileges;
                                }
                                // A COPY to a new destination needs read on the source and bind on
                                // the destination parent. Over an existing one it needs read on
                                // the source and both write-content and write-props on the
                                // destination itself.
                                if (!destExists) {
                                    doGetUserPrivileges(destparent, destParentPrivileges);
                                    if (!TSBInteger.not_equal(TSBInteger.and(srcPrivileges, SBWebDAVServer.wdpRead),
                                            SBWebDAVServer.wdpRead)
                                            && !TSBInteger.not_equal(TSBInteger.and(destParentPrivileges, SBWebDAVServer.wdpBind),
                                            SBWebDAVServer.wdpBind)) {
                                        break privileges;
                                    }
                                    String[] urlBuffer = new String[2];
                                    ArrayHelper.initStrings(urlBuffer, 0);
                                    String[] urls = (String[]) ArrayHelper.copyArray(privURLs, urlBuffer, false, true);
                                    short[] flags = (short[]) ArrayHelper.copyArray(privFlags, new short[2], false, true);
                                    int count;
                                    if (!TSBInteger.not_equal(TSBInteger.and(srcPrivileges, SBWebDAVServer.wdpRead),
                                            SBWebDAVServer.wdpRead)) {
                                        count = 0;
                                    } else {
                                        urls[0] = FCurrentRequest.getURL();
                                        flags[0] = SBWebDAVServer.wdpRead;
                                        count = 1;
                                    }
                                    if (TSBInteger.not_equal(TSBInteger.and(destParentPrivileges, SBWebDAVServer.wdpBind),
                                            SBWebDAVServer.wdpBind)) {
                                        urls[count] = destparent;
                                        flags[count] = SBWebDAVServer.wdpBind;
                                        count++;
                                    }
                                    String[] trimmedBuffer = new String[count];
                                    ArrayHelper.initStrings(trimmedBuffer, 0);
                                    String[] neededURLs = (String[]) ArrayHelper.copyArray(urls, trimmedBuffer, false, true);
                                    short[] neededFlags = (short[]) ArrayHelper.copyArray(flags, new short[count], false, true);
                                    reportNeedPrivileges(neededURLs, neededFlags);
                                } else {
                                    doGetUserPrivileges(dest, destPrivileges);
                                    if (!TSBInteger.not_equal(TSBInteger.and(srcPrivileges, SBWebDAVServer.wdpRead),
                                            SBWebDAVServer.wdpRead)
                                            && (!TSBInteger.not_equal(TSBInteger.and(destPrivileges, SBWebDAVServer.wdpWriteContent),
                                            SBWebDAVServer.wdpWriteContent)
                                            && !TSBInteger.not_equal(TSBInteger.and(destPrivileges, SBWebDAVServer.wdpWriteProps),
                                            SBWebDAVServer.wdpWriteProps))) {
                                        break privileges;
                                    }
                                    String[] urlBuffer = new String[3];
                                    ArrayHelper.initStrings(urlBuffer, 0);
                                    String[] urls = (String[]) ArrayHelper.copyArray(privURLs, urlBuffer, false, true);
                                    short[] flags = (short[]) ArrayHelper.copyArray(privFlags, new short[3], false, true);
                                    int count;
                                    if (!TSBInteger.not_equal(TSBInteger.and(srcPrivileges, SBWebDAVServer.wdpRead),
                                            SBWebDAVServer.wdpRead)) {
                                        count = 0;
                                    } else {
                                        urls[0] = FCurrentRequest.getURL();
                                        flags[0] = SBWebDAVServer.wdpRead;
                                        count = 1;
                                    }
                                    if (TSBInteger.not_equal(TSBInteger.and(destPrivileges, SBWebDAVServer.wdpWriteContent),
                                            SBWebDAVServer.wdpWriteContent)) {
                                        urls[count] = dest;
                                        flags[count] = SBWebDAVServer.wdpWriteContent;
                                        count++;
                                    }
                                    if (TSBInteger.not_equal(TSBInteger.and(destPrivileges, SBWebDAVServer.wdpWriteProps),
                                            SBWebDAVServer.wdpWriteProps)) {
                                        urls[count] = dest;
                                        flags[count] = SBWebDAVServer.wdpWriteProps;
                                        count++;
                                    }
                                    String[] trimmedBuffer = new String[count];
                                    ArrayHelper.initStrings(trimmedBuffer, 0);
                                    String[] neededURLs = (String[]) ArrayHelper.copyArray(urls, trimmedBuffer, false, true);
                                    short[] neededFlags = (short[]) ArrayHelper.copyArray(flags, new short[count], false, true);
                                    reportNeedPrivileges(neededURLs, neededFlags);
                                }
                                break copyWork;
                            }

                            // check the locks held on the source against the If header
                            if (FGlobalLockList != null) {
                                ifstr = TElHTTPUtils.getHeaderByName(FCurrentRequest.getCustomHeaders(), "If");
                                TElWebDAVCustomLockList lockList = FGlobalLockList;
                                lockList.enter(false);
                                ArrayList bodyLocks = null;
                                int lockResult;
                                try {
                                    String url = FCurrentRequest.getURL();
                                    ArrayList[] lists = new ArrayList[]{null};
                                    TElWebDAVLock[] locks = new TElWebDAVLock[]{null};
                                    // status and FRespXML are passed in and out through
                                    // one-element arrays. When the If check fails, the status and
                                    // response body set by unlockURL are the ones sent.
                                    int[] statusOut = new int[]{status.value};
                                    String[] respXML = new String[1];
                                    ArrayHelper.initStrings(respXML, 0);
                                    respXML[0] = FRespXML;
                                    boolean unlocked = unlockURL(url, ifstr, lists, locks, statusOut, respXML);
                                    bodyLocks = lists[0];
                                    status.value = statusOut[0];
                                    FRespXML = respXML[0];
                                    lockResult = !unlocked ? 2 : 0;
                                } finally {
                                    FGlobalLockList.done();
                                    Object[] yyy_o = new Object[1];
                                    yyy_o[0] = bodyLocks;
                                    SBUtils.freeAndNil(yyy_o);
                                }
                                if (lockResult != 0) {
                                    break copyWork;
                                }
                            }

                            // Only a source of type ordinal 2 with depth ordinal 2 is copied
                            // recursively. Every other case, including depth zero on that type,
                            // takes the single-resource branch below.
                            if (resourceType(FCurrentRequest.getURL()).fpcOrdinal() == 2 && depth.fpcOrdinal() == 2) {
                                // copy the collection together with all its members
                                allItems.add(SBWebDAVCommon.urlAddPostfixSlash(FCurrentRequest.getURL()));
                                int enumResult;
                                try {
                                    // The enumeration is recursive, so nested members are listed
                                    // too. Any nonzero result ends the request with 500 and copies
                                    // nothing.
                                    if (FFSAdapter.enumDirectoryEntries(FCurrentRequest.getURL(), "*", true, items) != 0) {
                                        TSBInteger.assign(500).fpcDeepCopy(status);
                                        enumResult = 2;
                                    } else {
                                        int lastEntry = items.getCount() - 1;
                                        for (int index = 0; index <= lastEntry; index++) {
                                            String itemURL;
                                            // Members of type ordinal 2 get a trailing slash, the
                                            // same form used for the source root. For a fixed
                                            // entry name x under /a, the result is /a/x or /a/x/.
                                            if (items.getItem(index).getFileType().fpcOrdinal() != 2) {
                                                String[] yyy_s = new String[1];
                                                ArrayHelper.initStrings(yyy_s, 0);
                                                yyy_s[0] = "";
                                                ArrayHelper.concat(SBWebDAVCommon.urlAddPostfixSlash(FCurrentRequest.getURL()),
                                                        SBWebDAVCommon.urlFixSlashes(items.getItem(index).getFullName()), yyy_s);
                                                itemURL = yyy_s[0];
                                            } else {
                                                String[] yyy_s = new String[1];
                                                ArrayHelper.initStrings(yyy_s, 0);
                                                yyy_s[0] = "";
                                                String[] yyy_s2 = new String[3];
                                                ArrayHelper.initStrings(yyy_s2, 0);
                                                yyy_s2[0] = SBWebDAVCommon.urlAddPostfixSlash(FCurrentRequest.getURL());
                                                yyy_s2[1] = SBWebDAVCommon.urlFixSlashes(items.getItem(index).getFullName());
                                                yyy_s2[2] = "/";
                                                ArrayHelper.concatAll(yyy_s, yyy_s2);
                                                itemURL = yyy_s[0];
                                            }
                                            allItems.add(itemURL);
                                        }
                                        enumResult = 0;
                                    }
                                } finally {
                                    // items is freed whether or not enumeration succeeded, and it
                                    // is not used after this point.
                                    Object[] yyy_o = new Object[1];
                                    yyy_o[0] = items;
                                    SBUtils.freeAndNil(yyy_o);
                                }
                                if (enumResult != 0) {
                                    break copyWork;
                                }
                                Collections.sort(allItems, new TURLCopyCompare());
                                int count = allItems.getCount();
                                for (int index = 0; index < count; index++) {
                                    // destItem maps each source member onto the destination tree.
                                    // It is also the URL handed to the UID-uniqueness event and
                                    // checked for locks.
                                    destItem = SBWebDAVCommon.urlCalculateDestPath(FCurrentRequest.getURL(), dest,
                                            allItems.getString(index));
                                    // CardDAV and CalDAV checks stop the whole request at the
                                    // first bad item. Items copied before it stay copied, and for
                                    // a MOVE their sources are still deleted in the finally below.
                                    if (getCardDAVOptions().getUseCardDAV()) {
                                        if (TSBBoolean.assign(isAddressBook)) {
                                            doReadProperty(this, allItems.getString(index), "DAV:", "",
                                                    TSBInteger.assign(deststatus), contentType, null, propertyRead);
                                            // An item whose content type cannot be read ends the
                                            // request with 500.
                                            if (TSBBoolean.not(propertyRead)) {
                                                TSBInteger.assign(500).fpcDeepCopy(status);
                                                break copyWork;
                                            }
                                            // Only the exact content type text/vcard is accepted
                                            // into an address book. Anything else gets 423 with a
                                            // supported-address-data error.
                                            if (!SBStrUtils.stringEquals(TSBString.assign(contentType), "text/vcard")) {
                                                FRespXML = "<?xml version=\"1.0\" encoding=\"utf-8\" ?><D:error xmlns:D=\"DAV:\" xmlns:C=\"urn:ietf:params:xml:ns:carddav\"><C:supported-address-data/></D:error>";
                                                TSBInteger.assign(423).fpcDeepCopy(status);
                                                break copyWork;
                                            }
                                            TElDirInfo info = new TElVCard();
                                            try {
                                                try {
                                                    TElMemoryStream stream = new TElMemoryStream();
                                                    try {
                                                        readAllFile(allItems.getString(index), TSBInteger.assign(deststatus), stream);
                                                        // Writing leaves the stream at its end, so it is
                                                        // rewound before parsing.
                                                        stream.setPosition(0L);
                                                        info.loadFromStream(stream);
                                                    } finally {
                                                        Object[] yyy_o = {stream};
                                                        SBUtils.freeAndNil(yyy_o);
                                                    }
                                                } catch (EElVCardCalError e) {
                                                    TElDumper exceptionDumper = SBDumper.Dumper;
                                                    if (exceptionDumper != null && exceptionDumper.getLevel().fpcOrdinal() != 0) {
                                                        SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug,
                                                                getInternalObjectID(), "DAVServer", "SBWebDAVServer",
                                                                "TElWebDAVServer", "ProcessCopyReq", e);
                                                    }
                                                    // Parse error code 1 is reported as
                                                    // supported-address-data, and any other code as
                                                    // valid-address-data. Both end with 423.
                                                    if (e.getErrorCode() == 1) {
                                                        FRespXML = "<?xml version=\"1.0\" encoding=\"utf-8\" ?><D:error xmlns:D=\"DAV:\" xmlns:C=\"urn:ietf:params:xml:ns:carddav\"><C:supported-address-data/></D:error>";
                                                    } else {
                                                        FRespXML = "<?xml version=\"1.0\" encoding=\"utf-8\" ?><D:error xmlns:D=\"DAV:\" xmlns:C=\"urn:ietf:params:xml:ns:carddav\"><C:valid-address-data/></D:error>";
                                                    }
                                                    TSBInteger.assign(423).fpcDeepCopy(status);
                                                    break copyWork;
                                                }
                                                TElDirInfoPropertiesList property = info.getProperty("UID");
                                                // Uniqueness is checked only when the card has a UID
                                                // and the handler is assigned. uidUnique is preset
                                                // to false, so the handler must set it to true or
                                                // the copy is refused with 423.
                                                if (property != null
                                                        && getCardDAVOptions().getOnCheckUIDUniqueness().method.method != null) {
                                                    TSBBoolean.assign(false).fpcDeepCopy(uidUnique);
                                                    TSBCheckUIDUniquenessEvent onCheckUIDUniqueness = getCardDAVOptions()
                                                            .getOnCheckUIDUniqueness();
                                                    onCheckUIDUniqueness.invoke(this, destItem, FPrincipal, property, uidUnique);
                                                    if (TSBBoolean.not(uidUnique)) {
                                                        FRespXML = "<?xml version=\"1.0\" encoding=\"utf-8\" ?><D:error xmlns:D=\"DAV:\" xmlns:C=\"urn:ietf:params:xml:ns:carddav\"><C:no-uid-conflict/></D:error>";
                                                        TSBInteger.assign(423).fpcDeepCopy(status);
                                                        break copyWork;
                                                    }
                                                }
                                            } finally {
                                                Object[] yyy_o = {info};
                                                SBUtils.freeAndNil(yyy_o);
                                            }
                                        }
                                    } else if (getCalDAVOptions().getUseCalDAV() && TSBBoolean.assign(isCalendar)) {
                                        doReadProperty(this, allItems.getString(index), "DAV:", "",
                                                TSBInteger.assign(deststatus), contentType, null, propertyRead);
                                        if (TSBBoolean.not(propertyRead)) {
                                            TSBInteger.assign(500).fpcDeepCopy(status);
                                            break copyWork;
                                        }
                                        // Only the exact content type text/calendar is accepted
                                        // into a calendar.
                                        if (!SBStrUtils.stringEquals(TSBString.assign(contentType), "text/calendar")) {
                                            FRespXML = "<?xml version=\"1.0\" encoding=\"utf-8\" ?><D:error xmlns:D=\"DAV:\" xmlns:C=\"urn:ietf:params:xml:ns:caldav\"><C:supported-address-data/></D:error>";
                                            TSBInteger.assign(423).fpcDeepCopy(status);
                                            break copyWork;
                                        }
                                        TElDirInfo info = new TElVCalendar();
                                        try {
                                            try {
                                                TElMemoryStream stream = new TElMemoryStream();
                                                try {
                                                    readAllFile(allItems.getString(index), TSBInteger.assign(deststatus), stream);
                                                    stream.setPosition(0L);
                                                    info.loadFromStream(stream);
                                                } finally {
                                                    Object[] yyy_o = {stream};
                                                    SBUtils.freeAndNil(yyy_o);
                                                }
                                            } catch (EElVCardCalError e) {
                                                TElDumper exceptionDumper = SBDumper.Dumper;
                                                if (exceptionDumper != null && exceptionDumper.getLevel().fpcOrdinal() != 0) {
                                                    SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug,
                                                            getInternalObjectID(), "DAVServer", "SBWebDAVServer",
                                                            "TElWebDAVServer", "ProcessCopyReq", e);
                                                }
                                                if (e.getErrorCode() == 1) {
                                                    FRespXML = "<?xml version=\"1.0\" encoding=\"utf-8\" ?><D:error xmlns:D=\"DAV:\" xmlns:C=\"urn:ietf:params:xml:ns:caldav\"><C:supported-address-data/></D:error>";
                                                } else {
                                                    FRespXML = "<?xml version=\"1.0\" encoding=\"utf-8\" ?><D:error xmlns:D=\"DAV:\" xmlns:C=\"urn:ietf:params:xml:ns:caldav\"><C:valid-address-data/></D:error>";
                                                }
                                                TSBInteger.assign(423).fpcDeepCopy(status);
                                                break copyWork;
                                            }
                                            TElDirInfoPropertiesList property = info.getProperty("UID");
                                            if (property != null
                                                    && getCalDAVOptions().getOnCheckUIDUniqueness().method.method != null) {
                                                // uidUnique is preset to false, so the handler must
                                                // set it to true or the copy is refused with 423.
                                                TSBBoolean.assign(false).fpcDeepCopy(uidUnique);
                                                TSBCheckUIDUniquenessEvent onCheckUIDUniqueness = getCalDAVOptions()
                                                        .getOnCheckUIDUniqueness();
                                                onCheckUIDUniqueness.invoke(this, destItem, FPrincipal, property, uidUnique);
                                                if (TSBBoolean.not(uidUnique)) {
                                                    FRespXML = "<?xml version=\"1.0\" encoding=\"utf-8\" ?><D:error xmlns:D=\"DAV:\" xmlns:C=\"urn:ietf:params:xml:ns:caldav\"><C:no-uid-conflict/></D:error>";
                                                    TSBInteger.assign(423).fpcDeepCopy(status);
                                                    break copyWork;
                                                }
                                            }
                                        } finally {
                                            Object[] yyy_o = {info};
                                            SBUtils.freeAndNil(yyy_o);
                                        }
                                    }
                                    // a failed item adds its own response and the copy goes on with the next one
                                    itemCopy:
                                    {
                                        // Any lock on the destination item blocks it, whatever the
                                        // If header held. The response names the locked URL with
                                        // 423.
                                        TElWebDAVLock lock = urlLocked(destItem);
                                        if (lock != null) {
                                            String[] yyy_s = new String[1];
                                            ArrayHelper.initStrings(yyy_s, 0);
                                            yyy_s[0] = FRespXML;
                                            String[] yyy_s2 = new String[6];
                                            ArrayHelper.initStrings(yyy_s2, 0);
                                            yyy_s2[0] = FRespXML;
                                            yyy_s2[1] = "<d:response><d:href>";
                                            yyy_s2[2] = lock.getURL();
                                            yyy_s2[3] = "</d:href>";
                                            yyy_s2[4] = "<d:status>HTTP/1.1 423 Locked</d:status>";
                                            yyy_s2[5] = "<d:error><d:lock-token-submitted/></d:error></d:response>";
                                            ArrayHelper.concatAll(yyy_s, yyy_s2);
                                            FRespXML = yyy_s[0];
                                            break itemCopy;
                                        }
                                        // resourceCopy queues the source in todeleteList on a
                                        // MOVE. A nonzero result marks this item with 500 and goes
                                        // on to the next one.
                                        if (resourceCopy(frame, allItems.getString(index), destItem, DeleteOnFinish,
                                                todeleteList, overwrite) != 0) {
                                            String[] yyy_s = new String[1];
                                            ArrayHelper.initStrings(yyy_s, 0);
                                            yyy_s[0] = FRespXML;
                                            String[] yyy_s2 = new String[5];
                                            ArrayHelper.initStrings(yyy_s2, 0);
                                            yyy_s2[0] = FRespXML;
                                            yyy_s2[1] = "<d:response><d:href>";
                                            yyy_s2[2] = allItems.getString(index);
                                            yyy_s2[3] = "</d:href>";
                                            yyy_s2[4] = "<d:status>HTTP/1.1 500 Internal Server Error</d:status></d:response>";
                                            ArrayHelper.concatAll(yyy_s, yyy_s2);
                                            FRespXML = yyy_s[0];
                                            break itemCopy;
                                        }
                                        // The recursive branch walks every registered property.
                                        // The single-resource branch walks the property list built
                                        // for the source.
                                        int lastProperty = getPropertiesCount() - 1;
                                        for (int propIndex = 0; propIndex <= lastProperty; propIndex++) {
                                            TElWebDAVProperty propertyByIndex = getPropertyByIndex(propIndex);
                                            int nsCompare = ArrayHelper.compare(propertyByIndex.getNS(), "DAV:");
                                            propertyCopy:
                                            {
                                                // displayname is not copied. It is set to the
                                                // resource name of the destination item.
                                                if (nsCompare == 0 && ArrayHelper.compare(propertyByIndex.getName(),
                                                        "displayname") == 0) {
                                                    TSBString.assign(SBWebDAVCommon.urlExtractResourceName(destItem))
                                                            .fpcDeepCopy(valstr);
                                                } else if (ArrayHelper.compare(propertyByIndex.getNS(), "DAV:") != 0
                                                        || ArrayHelper.compare(propertyByIndex.getName(), "getetag") != 0) {
                                                    // Properties whose copy flag is off are neither read
                                                    // nor written, but the MOVE removal below still
                                                    // applies to them.
                                                    boolean copy = propertyByIndex.getCopy();
                                                    if (propertyByIndex.getCopy()
                                                            && !propertyByIndex.read(allItems.getString(index),
                                                            TSBInteger.assign(deststatus), valstr)) {
                                                        // Windows-specific properties that can't be read are skipped
                                                        if (ArrayHelper.compare(propertyByIndex.getNS(),
                                                                "urn:schemas-microsoft-com:") == 0) {
                                                            if (ArrayHelper.compare(propertyByIndex.getName(),
                                                                    "Win32FileAttributes") == 0) {
                                                                break propertyCopy;
                                                            }
                                                            if (ArrayHelper.compare(propertyByIndex.getName(),
                                                                    "Win32CreationTime") == 0) {
                                                                break propertyCopy;
                                                            }
                                                            if (ArrayHelper.compare(propertyByIndex.getName(),
                                                                    "Win32LastAccessTime") == 0) {
                                                                break propertyCopy;
                                                            }
                                                            if (ArrayHelper.compare(propertyByIndex.getName(),
                                                                    "Win32LastModifiedTime") == 0) {
                                                                break propertyCopy;
                                                            }
                                                        }
                                                        String[] yyy_s = new String[1];
                                                        ArrayHelper.initStrings(yyy_s, 0);
                                                        yyy_s[0] = FRespXML;
                                                        String[] yyy_s2 = new String[5];
                                                        ArrayHelper.initStrings(yyy_s2, 0);
                                                        yyy_s2[0] = FRespXML;
                                                        yyy_s2[1] = "<d:response><d:href>";
                                                        yyy_s2[2] = allItems.getString(index);
                                                        yyy_s2[3] = "</d:href>";
                                                        yyy_s2[4] = "<d:status>HTTP/1.1 500 Internal Server Error</d:status></d:response>";
                                                        ArrayHelper.concatAll(yyy_s, yyy_s2);
                                                        FRespXML = yyy_s[0];
                                                        break itemCopy;
                                                    }
                                                    if (!copy) {
                                                        break propertyCopy;
                                                    }
                                                } else {
                                                    // getetag is never copied. The destination gets a
                                                    // fresh random 20-character value.
                                                    TSBString.assign(SBWebDAVCommon.generateRandomStr(20)).fpcDeepCopy(valstr);
                                                }
                                                if (!propertyByIndex.write(destItem, TSBInteger.assign(deststatus),
                                                        TSBString.assign(valstr))) {
                                                    String[] yyy_s = new String[1];
                                                    ArrayHelper.initStrings(yyy_s, 0);
                                                    yyy_s[0] = FRespXML;
                                                    String[] yyy_s2 = new String[5];
                                                    ArrayHelper.initStrings(yyy_s2, 0);
                                                    yyy_s2[0] = FRespXML;
                                                    yyy_s2[1] = "<d:response><d:href>";
                                                    yyy_s2[2] = allItems.getString(index);
                                                    yyy_s2[3] = "</d:href>";
                                                    yyy_s2[4] = "<d:status>HTTP/1.1 500 Internal Server Error</d:status></d:response>";
                                                    ArrayHelper.concatAll(yyy_s, yyy_s2);
                                                    FRespXML = yyy_s[0];
                                                    break itemCopy;
                                                }
                                            }
                                            // This also runs after a property was skipped by the
                                            // propertyCopy break. On a MOVE with
                                            // DeleteWithProperties set, each property is removed
                                            // from the source once the destination is of type
                                            // ordinal 1.
                                            if (resourceType(destItem).fpcOrdinal() == 1 && DeleteOnFinish
                                                    && getDeleteWithProperties()) {
                                                propertyByIndex.remove(allItems.getString(index),
                                                        TSBInteger.assign(deststatus));
                                            }
                                        }
                                    }
                                }
                                //Now, the operation has ended, send the reply
                                String respXML = FRespXML;
                                // Any per-item failure recorded above turns the reply into a 207
                                // multistatus. When nothing was recorded, the status falls through
                                // to 201 or 204.
                                if ((respXML != null) && (respXML.length() > 0))
                                {
                                    String[] yyy_s = new String[1];
                                    ArrayHelper.initStrings(yyy_s, 0);
                                    yyy_s[0] = FRespXML;
                                    String[] yyy_s2 = new String[3];
                                    ArrayHelper.initStrings(yyy_s2, 0);
                                    yyy_s2[0] = "<?xml version=\"1.0\" encoding=\"utf-8\" ?><d:multistatus xmlns:d=\"DAV:\">";
                                    yyy_s2[1] = FRespXML;
                                    yyy_s2[2] = "</d:multistatus>";
                                    ArrayHelper.concatAll(yyy_s, yyy_s2);
                                    FRespXML = yyy_s[0];
                                    TSBInteger.assign(207).fpcDeepCopy(status);
                                    // Breaking here skips the 201 or 204 below, so the 207 is
                                    // kept.
                                    break copyWork;
                                }
                            } else {
                                // copy a single resource with its properties
                                TElWebDAVLock lock = urlLocked(dest);
                                if (lock != null) {
                                    String[] yyy_s = new String[1];
                                    ArrayHelper.initStrings(yyy_s, 0);
                                    yyy_s[0] = FRespXML;
                                    String[] yyy_s2 = new String[4];
                                    ArrayHelper.initStrings(yyy_s2, 0);
                                    yyy_s2[0] = "<?xml version=\"1.0\" encoding=\"utf-8\" ?><D:error xmlns:D=\"DAV:\"><D:lock-token-submitted><D:href>";
                                    yyy_s2[1] = escapeXMLText(lock.getURL());
                                    yyy_s2[2] = "</D:href></D:lock-token-submitted>";
                                    yyy_s2[3] = "</D:error>";
                                    ArrayHelper.concatAll(yyy_s, yyy_s2);
                                    FRespXML = yyy_s[0];
                                    TSBInteger.assign(423).fpcDeepCopy(status);
                                    break copyWork;
                                }
                                // A failed resourceCopy gives a plain 500 with no body.
                                if (resourceCopy(frame, FCurrentRequest.getURL(), dest, DeleteOnFinish, todeleteList,
                                        overwrite) != 0) {
                                    TSBInteger.assign(500).fpcDeepCopy(status);
                                    break copyWork;
                                }
                                ArrayList propList = new ArrayList();
                                try {
                                    buildPropnameList(FCurrentRequest.getURL(), propList);
                                    int lastProperty = propList.getCount() - 1;
                                    for (int propIndex = 0; propIndex <= lastProperty; propIndex++) {
                                        TElWebDAVProperty item = (TElWebDAVProperty) propList.getItem(propIndex);
                                        int nsCompare = ArrayHelper.compare(item.getNS(), "DAV:");
                                        propertyCopy:
                                        {
                                            if (nsCompare == 0 && ArrayHelper.compare(item.getName(), "displayname") == 0) {
                                                TSBString.assign(SBWebDAVCommon.urlExtractResourceName(dest)).fpcDeepCopy(valstr);
                                            } else if (ArrayHelper.compare(item.getNS(), "DAV:") != 0
                                                    || ArrayHelper.compare(item.getName(), "getetag") != 0) {
                                                boolean copy = item.getCopy();
                                                if (item.getCopy() && !item.read(FCurrentRequest.getURL(),
                                                        TSBInteger.assign(deststatus), valstr)) {
                                                    // Windows-specific properties that can't be read are skipped
                                                    if (ArrayHelper.compare(item.getNS(), "urn:schemas-microsoft-com:") == 0) {
                                                        if (ArrayHelper.compare(item.getName(), "Win32FileAttributes") == 0) {
                                                            break propertyCopy;
                                                        }
                                                        if (ArrayHelper.compare(item.getName(), "Win32CreationTime") == 0) {
                                                            break propertyCopy;
                                                        }
                                                        if (ArrayHelper.compare(item.getName(), "Win32LastAccessTime") == 0) {
                                                            break propertyCopy;
                                                        }
                                                        if (ArrayHelper.compare(item.getName(), "Win32LastModifiedTime") == 0) {
                                                            break propertyCopy;
                                                        }
                                                    }
                                                    // The first property that cannot be read or written
                                                    // ends the request with a one-entry 207 multistatus
                                                    // for the source URL. The resource itself has
                                                    // already been copied.
                                                    String[] yyy_s = new String[1];
                                                    ArrayHelper.initStrings(yyy_s, 0);
                                                    yyy_s[0] = FRespXML;
                                                    String[] yyy_s2 = new String[5];
                                                    ArrayHelper.initStrings(yyy_s2, 0);
                                                    yyy_s2[0] = "<?xml version=\"1.0\" encoding=\"utf-8\" ?><d:multistatus xmlns:d=\"DAV:\"><d:response><d:href>";
                                                    yyy_s2[1] = FCurrentRequest.getURL();
                                                    yyy_s2[2] = "</d:href>";
                                                    yyy_s2[3] = "<d:status>HTTP/1.1 500 Internal Server Error</d:status></d:response>";
                                                    yyy_s2[4] = "</d:multistatus>";
                                                    ArrayHelper.concatAll(yyy_s, yyy_s2);
                                                    FRespXML = yyy_s[0];
                                                    TSBInteger.assign(207).fpcDeepCopy(status);
                                                    break copyWork;
                                                }
                                                if (!copy) {
                                                    break propertyCopy;
                                                }
                                            } else {
                                                TSBString.assign(SBWebDAVCommon.generateRandomStr(20)).fpcDeepCopy(valstr);
                                            }
                                            if (!item.write(dest, TSBInteger.assign(deststatus), TSBString.assign(valstr))) {
                                                String[] yyy_s = new String[1];
                                                ArrayHelper.initStrings(yyy_s, 0);
                                                yyy_s[0] = FRespXML;
                                                String[] yyy_s2 = new String[5];
                                                ArrayHelper.initStrings(yyy_s2, 0);
                                                yyy_s2[0] = "<?xml version=\"1.0\" encoding=\"utf-8\" ?><d:multistatus xmlns:d=\"DAV:\"><d:response><d:href>";
                                                yyy_s2[1] = FCurrentRequest.getURL();
                                                yyy_s2[2] = "</d:href>";
                                                yyy_s2[3] = "<d:status>HTTP/1.1 500 Internal Server Error</d:status></d:response>";
                                                yyy_s2[4] = "</d:multistatus>";
                                                ArrayHelper.concatAll(yyy_s, yyy_s2);
                                                FRespXML = yyy_s[0];
                                                TSBInteger.assign(207).fpcDeepCopy(status);
                                                break copyWork;
                                            }
                                        }
                                        // The source properties are removed on a MOVE only when
                                        // the destination is of type ordinal 1 and
                                        // DeleteWithProperties is set.
                                        if (resourceType(dest).fpcOrdinal() == 1 && DeleteOnFinish && getDeleteWithProperties())
                                        {
                                            item.remove(FCurrentRequest.getURL(), TSBInteger.assign(deststatus));
                                        }
                                    }
                                } finally {
                                    Object[] yyy_o = {propList};
                                    SBUtils.freeAndNil(yyy_o);
                                }
                            }
                            (!overwrite || !destExists ? TSBInteger.assign(201) : TSBInteger.assign(204))
                                    .fpcDeepCopy(status);
                        }
                    } finally {
                        // delete the sources collected while copying
                        if (todeleteList.getCount() > 0) {
                            // Deletion order comes from TURLDeleteCompare, not from the order in
                            // which items were copied.
                            Collections.sort(todeleteList, new TURLDeleteCompare());
                            int lastDelete = todeleteList.getCount() - 1;
                            if (lastDelete >= 0) {
                                // deleteIndex starts at -1 and is incremented before use, so the
                                // loop visits indices 0 through lastDelete. For three queued URLs
                                // it deletes indices 0, 1 and 2.
                                do {
                                    deleteIndex++;
                                    resourceDelete(todeleteList.getString(deleteIndex), TSBInteger.assign(deststatus));
                                } while (lastDelete > deleteIndex);
                            }
                            Object[] yyy_o = {todeleteList};
                            SBUtils.freeAndNil(yyy_o);
                        }
                        Object[] yyy_o = {allItems};
                        SBUtils.freeAndNil(yyy_o);
                        String[] yyy_s = new String[1];
                        ArrayHelper.initStrings(yyy_s, 0);
                        yyy_s[0] = parent;
                        SBUtils.releaseString(yyy_s);
                        yyy_s = new String[1];
                        ArrayHelper.initStrings(yyy_s, 0);
                        yyy_s[0] = destparent;
                        SBUtils.releaseString(yyy_s);
                        yyy_s = new String[1];
                        ArrayHelper.initStrings(yyy_s, 0);
                        yyy_s[0] = ifstr;
                        SBUtils.releaseString(yyy_s);
                        SBUtils.releaseString(valstr);
                        yyy_s = new String[1];
                        ArrayHelper.initStrings(yyy_s, 0);
                        // dest is taken back from the buffer after release, and that value is what
                        // the After events receive.
                        yyy_s[0] = dest;
                        SBUtils.releaseString(yyy_s);
                        dest = yyy_s[0];
                        yyy_s = new String[1];
                        ArrayHelper.initStrings(yyy_s, 0);
                        yyy_s[0] = destItem;
                        SBUtils.releaseString(yyy_s);
                        yyy_s = new String[1];
                        ArrayHelper.initStrings(yyy_s, 0);
                        yyy_s[0] = destHeader;
                        SBUtils.releaseString(yyy_s);
                    }
                }
            } finally {
                // The After event is raised on every path past the Before check, including
                // failures and exceptions. The handler receives status before it is sent.
                if (DeleteOnFinish) {
                    if (FOnAfterRenameResource.method.method != null) {
                        FOnAfterRenameResource.invoke(this, FCurrentRequest.getURL(), dest, status);
                    }
                } else {
                    if (FOnAfterCopyResource.method.method != null) {
                        FOnAfterCopyResource.invoke(this, FCurrentRequest.getURL(), dest, status);
                    }
                }
                // Because this is in a finally, a status is sent even when an exception escapes
                // the copy.
                doStatusCode(TSBInteger.assign(status));
            }
        } catch (Throwable undeclared) {
            // Every throwable leaves through rethrow, so checked exceptions from the helpers need
            // no declaration.
            throw rethrow(undeclared);
        }
    }
	
	public final void processFreeBusyReport(obnorix.XML.TElXMLDOMElement requestNode)
	{
		TSBInteger requestedPrivileges;
		TSBFileType rtype;
		TElWebDAVFreeBusyRequest request;
		TElDirInfo calendar;
		
		requestedPrivileges = new TSBInteger();
		rtype = TSBFileType.sftUnknown;
		if (obnorix.Base.SBDumper.Dumper != null && obnorix.Base.SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			obnorix.Base.SBDumper.Dumper.writeString(obnorix.Base.TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "ProcessFreeBusyReport", "Base LocalName: " + requestNode.getLocalName());
			obnorix.Base.SBDumper.Dumper.writeString(obnorix.Base.TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "ProcessFreeBusyReport", "Base: " + requestNode.getInnerXML());
			obnorix.Base.SBDumper.Dumper.writeString(obnorix.Base.TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "ProcessFreeBusyReport", "FCurrentRequest URL: " + FCurrentRequest.getURL());
		}
		
		// Check the resource type and whether a callback exists to calculate the free/busy info.
		if (!(null == getCalDAVOptions().getOnCalculateFreeBusy().method.method) && resourceType(FCurrentRequest.getURL()).fpcOrdinal() == 2)
		{
			// Do we have no right to get privileges at all ?
			TSBInteger.assign(-1).fpcDeepCopy(requestedPrivileges);
			
			// Proceeds when the privilege callback reports nothing (returns false), or when bit
			// 256 is set in the result. Because the value starts at -1 (all bits set), a callback
			// that returns true without changing it also passes.
			if ((false == doGetUserPrivileges(FCurrentRequest.getURL(), requestedPrivileges)) || !TSBInteger.not_equal(TSBInteger.and(requestedPrivileges, 256), 256))
			{
				// OK
				request = new TElWebDAVFreeBusyRequest();
				try
				{
					// A malformed request body gets 400. The finally block below still frees the
					// request.
					if (!request.loadFromXML(requestNode))
					{
						doStatusCode(400);
						return;
					}
					
					// Call the handler.
					calendar = getCalDAVOptions().getOnCalculateFreeBusy().invoke(this, FCurrentRequest.getURL(), request.getTimeRange().getStart(), request.getTimeRange().getEnd_());
					// A handler that returns no calendar gets 500.
					if (calendar != null)
					{
						try
						{
							// The calendar is written into FResponse before the content type and
							// the 200 status are set.
							calendar.saveToStream(FResponse);
							FCurrentResponse.setContentType("text/calendar"); // generate good responce
							
							doStatusCode(200);
						}
						finally
						{
							{
								// The returned calendar is freed here even if saving it throws.
								Object[] TempObjects22 = new Object[] {calendar};
								SBUtils.freeAndNil(TempObjects22);
								calendar = (TElVCalendar) TempObjects22[0];
							}
						}
					}
					else
					{
						doStatusCode(500);
					}
				}
				finally
				{
					{
						Object[] TempObjects23 = new Object[] {request};
						SBUtils.freeAndNil(TempObjects23);
						request = (TElWebDAVFreeBusyRequest) TempObjects23[0];
					}
				}
			}
			else
			{
				// Reports that privilege 256 is needed for the requested URL.
				reportNeedPrivileges(FCurrentRequest.getURL(), (short)256);
			}
		}
		else
		{
			doStatusCode(403);
		}
	}

  /**
   * Serves a GET for FCurrentRequest; every early return still runs the outer finally, which
   * reports responseStatus, sends headers if none went out yet and completes the response.
   */
  public final void processGetReq()
  {
    TSBInteger dataReaded = new TSBInteger();
    TSBString resourcePath = new TSBString();
    TSBString propertyValue = new TSBString();
    TSBBoolean isCollection = new TSBBoolean();
    TSBInteger privileges = new TSBInteger();
    TSBBoolean needCloseConnection = new TSBBoolean();
    TSBInteger operation = new TSBInteger();
    TSBInteger status = new TSBInteger();
    TSBInteger responseStatus = new TSBInteger();
    byte[] buffer;
    long contentSize;
    long rangeStart;
    long rangeEnd;
    DestructibleObject handle;
    TElWebDAVProperty property;
    buffer = new byte[0];
    if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
    {
      String[] message = new String[1];
      ArrayHelper.clearString(message, 0);
      message[0] = "";
      ArrayHelper.concatStrings("FCurrentRequest Connection: ", FCurrentRequest.getConnection(), message);
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "ProcessGetReq", message[0]);
      String[] message1 = new String[1];
      ArrayHelper.clearString(message1, 0);
      message1[0] = "";
      ArrayHelper.concatStrings("FCurrentRequest URL: ", FCurrentRequest.getURL(), message1);
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "ProcessGetReq", message1[0]);
    }

    // The connection is closed after the response only when the request's Connection value equals
    // "CLOSE".
    TSBBoolean.assign(SBStrUtils.stringEquals(FCurrentRequest.getConnection(), "CLOSE")).fpcDeepCopy(needCloseConnection);
    // cleared once the headers have been sent, so the final block does not send them again
    boolean sendHeaders = true;
    try
    {
      TSBString.assign(FCurrentRequest.getURL()).fpcDeepCopy(resourcePath);
      // Operation starts at 1; the before-download handler may change it: 3 answers 503, 2 takes
      // data from the download and read events instead of FFSAdapter.
      TSBInteger.assign(1).fpcDeepCopy(operation);
      if (FOnBeforeDownloadResource.method.method != null)
      {
        FOnBeforeDownloadResource.invoke(this, resourcePath, operation);
        if (TSBInteger.equal(operation, 3))
        {
          TSBInteger.assign(503).fpcDeepCopy(responseStatus);
          return;
        }
      }

      if (TSBInteger.equal(operation, 1))
      {
        if (!resourceExists(TSBString.assign(resourcePath), isCollection))
        {
          TSBInteger.assign(404).fpcDeepCopy(responseStatus);
          return;
        }

        // The read check applies only when doGetUserPrivileges returns true; then every wdpRead
        // bit must be granted.
        if (doGetUserPrivileges(FCurrentRequest.getURL(), privileges)
            && TSBInteger.not_equal(TSBInteger.and(privileges, SBWebDAVServer.wdpRead), SBWebDAVServer.wdpRead))
        {
          reportNeedPrivileges(FCurrentRequest.getURL(), SBWebDAVServer.wdpRead);
          return;
        }

        // Any resource type other than ordinal 1 is answered with 204 and no body.
        if (resourceType(TSBString.assign(resourcePath)).fpcOrdinal() != 1)
        {
          TSBInteger.assign(204).fpcDeepCopy(responseStatus);
          return;
        }

        if (!SBDateUtils.isEmptyDateTime(FCurrentRequest.getIfModifiedSince()))
        {
          property = getProperty("DAV:", "getlastmodified");
          if (property != null && property.read(TSBString.assign(resourcePath), TSBInteger.assign(operation), propertyValue))
          {
            // Only a strictly earlier last-modified time gives 304; equal times send the full
            // content.
            if (SBDateUtils.dateTimeCompare(TElHTTPUtils.httpTimeToDateTime(TSBString.assign(propertyValue)), FCurrentRequest.getIfModifiedSince()
                ) < 0)
            {
              TSBInteger.assign(304).fpcDeepCopy(responseStatus);
              return;
            }
          }
          else
          {
            // An If-Modified-Since request whose resource has no readable last-modified value
            // fails with 500.
            TSBInteger.assign(500).fpcDeepCopy(responseStatus);
            return;
          }
        }
      }

      property = getProperty("DAV:", "getcontenttype");
      if (property != null && property.read(TSBString.assign(resourcePath), TSBInteger.assign(operation), propertyValue))
      {
        FCurrentResponse.setContentType(TSBString.assign(propertyValue));
      }
      else
      {
        FCurrentResponse.setContentType("text/plain");
      }

      property = getProperty("DAV:", "getcontentlength");
      // Without a content length the body size is unknown, so the request fails with 500.
      if (property == null || !property.read(TSBString.assign(resourcePath), TSBInteger.assign(operation), propertyValue))
      {
        TSBInteger.assign(500).fpcDeepCopy(responseStatus);
        return;
      }

      contentSize = SBStrUtils.strToInt64(TSBString.assign(propertyValue));
      if (SBWebDAVServer.rangePresent(FCurrentRequest))
      {
        // Only the first range is used; -2 marks an absent bound. With 1000 bytes, "500-" gives
        // 500..999 and suffix "-200" gives 800..999.
        rangeStart = FCurrentRequest.getAcceptRanges().getRangeStart(0);
        rangeEnd = FCurrentRequest.getAcceptRanges().getRangeEnd(0);
        if (rangeStart != -2)
        {
          if (rangeEnd == -2)
          {
            rangeEnd = contentSize - 1;
          }
        }
        else
        {
          // suffix range: the last rangeEnd bytes
          rangeStart = contentSize - rangeEnd;
          rangeEnd = contentSize - 1;
        }

        FCurrentResponse.setContentRangeStart(rangeStart);
        FCurrentResponse.setContentRangeEnd(rangeEnd);
        // The full size stays -1 unless checkRange accepts the range, so a 416 carries no size.
        FCurrentResponse.setContentRangeFullSize(-1);
        if (SBWebDAVServer.checkRange(FCurrentRequest, contentSize))
        {
          FCurrentResponse.setContentRangeFullSize(contentSize);
          // The body becomes the range length: 500..999 gives 500 bytes.
          contentSize = rangeEnd - rangeStart + 1;
          TSBInteger.assign(206).fpcDeepCopy(responseStatus);
        }
        else
        {
          TSBInteger.assign(416).fpcDeepCopy(responseStatus);
          return;
        }
      }
      else
      {
        TSBInteger.assign(200).fpcDeepCopy(responseStatus);
        // Without a range, data starts at offset 0, which the download event receives.
        rangeStart = 0;
      }

      if (TSBInteger.equal(operation, 2))
      {
        if (FOnDownloadResource.method.method != null)
        {
          TSBInteger.assign(0).fpcDeepCopy(status);
          FOnDownloadResource.invoke(this, TSBString.assign(resourcePath), rangeStart, status);
        }
        else
        {
          // With no download handler the status is nonzero, so the request ends with 404.
          TSBInteger.assign(103474).fpcDeepCopy(status);
        }

        if (TSBInteger.not_equal(status, 0))
        {
          TSBInteger.assign(404).fpcDeepCopy(responseStatus);
          return;
        }
        // No file handle exists for event-supplied data, so the finally block closes nothing.
        handle = null;
      }
      else
      {
        TElVFSOutputFileHandle handleParam = new TElVFSOutputFileHandle();
        if (FFSAdapter.fileOpen(TSBString.assign(resourcePath), 1, TSBFileShareMode.ssmDenyWrite, handleParam) != 0)
        {
          TSBInteger.assign(404).fpcDeepCopy(responseStatus);
          return;
        }
        handle = handleParam.Handle;
        // Seeking is needed only for a range; a failed seek answers 416.
        if (SBWebDAVServer.rangePresent(FCurrentRequest)
            && FFSAdapter.fileSeek(handle, rangeStart, TSBFileSeekOrigin.sfsoBegin) < 0)
        {
          FCurrentResponse.setContentRangeFullSize(-1);
          TSBInteger.assign(416).fpcDeepCopy(responseStatus);
          return;
        }
      }

      try
      {
        doStatusCode(TSBInteger.assign(responseStatus));
        setResponseHeaders(needCloseConnection);
        FCurrentResponse.setContentLength(contentSize);
        sendResponseHeaders(FCurrentRequest, FCurrentResponse);
        // Headers are out from here on, so a later change to responseStatus no longer alters them.
        sendHeaders = false;
        // The buffer is min(remaining, FSendBufferSize) bytes; 500 remaining with a 4096 buffer
        // gives 500.
        buffer = (byte[])ArrayHelper.resizeArray(buffer, new byte[(int)SBUtils.min(contentSize, FSendBufferSize)], false, true);
        while (true)
        {
          if (TSBInteger.equal(operation, 2))
          {
            if (FOnReadResource.method.method != null)
            {
              FOnReadResource.invoke(this, buffer, (buffer != null) ? buffer.length : 0, dataReaded, status);
            }
            else
            {
              TSBInteger.assign(103474).fpcDeepCopy(status);
            }
          }
          else
          {
            TSBInteger.assign(FFSAdapter.fileRead(handle, buffer, 0, (buffer != null) ? buffer.length : 0, status)).fpcDeepCopy(dataReaded);
          }

          if (TSBInteger.not_equal(status, 0))
          {
            TSBInteger.assign(500).fpcDeepCopy(responseStatus);
            break;
          }

          if (TSBInteger.greater(dataReaded, 0))
          {
            FHTTPSServer.sendResponseData(buffer, 0, TSBInteger.assign(dataReaded));
            contentSize = contentSize - dataReaded.value;
            // Shrinking to the remaining count keeps the last read inside the range: 10000 bytes
            // with 4096 go as 4096, 4096, 1808.
            buffer = (byte[])ArrayHelper.resizeArray(buffer, new byte[(int)SBUtils.min(contentSize, FSendBufferSize)], false, true);
          }

          // Stops when the source yields no data or the requested byte count has been sent; zero
          // content stops on the first pass.
          if (TSBInteger.equal(dataReaded, 0) || contentSize <= 0)
          {
            break;
          }
        }
      }
      finally
      {
        byte[][] tmpBuf = new byte[1][];
        ArrayHelper.clearArray(tmpBuf, 0);
        tmpBuf[0] = buffer;
        SBUtils.releaseArray(tmpBuf);
        if (!TSBInteger.equal(operation, 2))
        {
          if (handle != null)
          {
            FFSAdapter.fileClose(handle);
          }
        }
        else
        {
          if (FOnDownloadResourceCompleted.method.method != null)
          {
            // The completion handler gets the file error for responseStatus; if it changes that
            // error, responseStatus is mapped back from it.
            TSBInteger.assign(SBWebDAVServer.webDAVStatusCodeToFileError(TSBInteger.assign(responseStatus))).fpcDeepCopy(status);
            FOnDownloadResourceCompleted.invoke(this, TSBString.assign(resourcePath), status);
            if (TSBInteger.not_equal(TSBInteger.assign(SBWebDAVServer.webDAVStatusCodeToFileError(TSBInteger.assign(responseStatus))), status))
            {
              TSBInteger.assign(SBWebDAVServer.webDAVFileErrorToStatusCode(TSBInteger.assign(status))).fpcDeepCopy(responseStatus);
            }
          }
          else
          {
            // With no completion handler, event-supplied downloads always end with 400.
            TSBInteger.assign(400).fpcDeepCopy(responseStatus);
          }
        }
      }
    }
    finally
    {
      // The after-download handler sees and may change the final status before it is reported.
      if (FOnAfterDownloadResource.method.method != null)
      {
        FOnAfterDownloadResource.invoke(this, TSBString.assign(resourcePath), responseStatus);
      }
      doStatusCode(TSBInteger.assign(responseStatus));
      if (sendHeaders)
      {
        sendResponseHeaders(FCurrentRequest, FCurrentResponse);
      }
      FHTTPSServer.responseComplete();
      // Closing comes after responseComplete so the whole response is written first.
      if (TSBBoolean.assign(needCloseConnection))
      {
        FHTTPSServer.close(false);
      }
    }
  }


	/*
	 * Handles a HEAD request: checks the resource, its privileges and its properties,
	 * then sets the response headers and status code.
	 */
	public final void processHeadReq()
	{
		TSBString value = new TSBString();
		TSBBoolean exists = new TSBBoolean();
		TSBInteger privileges = new TSBInteger();
		TSBInteger readMode = new TSBInteger();
		TSBInteger responseCode = new TSBInteger();
		TElDumper dumper = SBDumper.Dumper;
		// Logging runs only when a dumper is installed and its level is above the lowest ordinal.
		if (dumper != null && dumper.getLevel().fpcOrdinal() != 0)
		{
			TElDumper activeDumper = SBDumper.Dumper;
			String objectId = getInternalObjectID();
			String[] message = new String[1];
			ArrayHelper.initStrings(message, 0);
			message[0] = "";
			ArrayHelper.concat("FCurrentRequest URL: ", FCurrentRequest.getURL(), message);
			activeDumper.writeString(TSBDumperDetailLevel.ddlDebug, objectId, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "ProcessHeadReq", message[0]);
		}
		// Default read mode is 1; the before-read handler may change it through the reference.
		TSBInteger.assign(1).fpcDeepCopy(readMode);
		if (FOnBeforeReadProperties.method.method != null)
		{
			FOnBeforeReadProperties.invoke(this, FCurrentRequest.getURL(), readMode);
			// Mode 3 answers 503 before the try, so the after-read event is never raised for it.
			if (TSBInteger.equal(readMode, 3))
			{
				doStatusCode(503);
				return;
			}
		}
		try
		{
			// Mode 2 skips the existence and privilege checks; the status depends only on whether
			// getcontentlength can be read.
			if (TSBInteger.equal(readMode, 2))
			{
				if (getProperty("DAV:", "getcontentlength").read(FCurrentRequest.getURL(), TSBInteger.assign(readMode), value))
				{
					FCurrentResponse.setContentLength(SBStrUtils.strToInt64(TSBString.assign(value)));
					if (getProperty("DAV:", "getcontenttype").read(FCurrentRequest.getURL(), TSBInteger.assign(readMode), value))
						FCurrentResponse.setContentType(TSBString.assign(value));
					else
						FCurrentResponse.setContentType("text/plain");
					TSBInteger.assign(200).fpcDeepCopy(responseCode);
				}
				else
					TSBInteger.assign(404).fpcDeepCopy(responseCode);
			}
			else
			if (resourceExists(FCurrentRequest.getURL(), exists))
			{
				// Privileges are enforced only when the lookup succeeds, and every bit of wdpRead
				// must be set.
				if (doGetUserPrivileges(FCurrentRequest.getURL(), privileges) && TSBInteger.not_equal(TSBInteger.and(privileges, SBWebDAVServer.wdpRead), SBWebDAVServer.wdpRead))
				{
					reportNeedPrivileges(FCurrentRequest.getURL(), SBWebDAVServer.wdpRead);
					return;
				}
				// Resource type ordinal 2 gets the directory content type and no content length.
				if (resourceType(FCurrentRequest.getURL()).fpcOrdinal() != 2)
				{
					if (getProperty("DAV:", "getcontentlength").read(FCurrentRequest.getURL(), TSBInteger.assign(readMode), value))
						FCurrentResponse.setContentLength(SBStrUtils.strToInt64(TSBString.assign(value)));
					if (!getProperty("DAV:", "getcontenttype").read(FCurrentRequest.getURL(), TSBInteger.assign(readMode), value))
						FCurrentResponse.setContentType("text/plain");
					else
						FCurrentResponse.setContentType(TSBString.assign(value));
				}
				else
					FCurrentResponse.setContentType("httpd/unix-directory");
				TSBInteger.assign(200).fpcDeepCopy(responseCode);
			}
			else
				TSBInteger.assign(404).fpcDeepCopy(responseCode);
		}
		finally
		{
			// This runs on every exit from the try, including the privilege return, so the
			// after-read event and doStatusCode always follow.
			if (FOnAfterReadProperties.method.method != null)
				FOnAfterReadProperties.invoke(this, FCurrentRequest.getURL(), responseCode);
			doStatusCode(TSBInteger.assign(responseCode));
		}
	}

    // Handles a LOCK request: reads the request body and headers, checks privileges and
    // existing locks, creates the lock, and writes the multistatus or lockdiscovery reply.
    public final void processLockReq() {
        try
        {
            String ownerHref = "";
            String lockScopeStr = "shared";
            ProcessLockReqVars st = new ProcessLockReqVars();
            TSBString lockOwner = new TSBString();
            TSBBoolean resourceExists = new TSBBoolean();
            TSBInteger cumulatedPrivileges = new TSBInteger();
            TSBInteger eventResp = new TSBInteger();
            TSBInteger statusCode = new TSBInteger();
            TSBString lockToken = new TSBString();
            long lockTimeout;
            TSBWebDAVDepth lockDepth = TSBWebDAVDepth.wddZero;
            TSBWebDAVLockScope lockScope = TSBWebDAVLockScope.wlsExclusive;
            int parseResult;
            st.server = this;
            TElDumper dumper = SBDumper.Dumper;
            if ((dumper != null) && (dumper.getLevel().fpcOrdinal() != 0))
            {
                String[] message = { "" };
                ArrayHelper.concat("FCurrentRequest URL: ", st.server.FCurrentRequest.getURL(), message);
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, st.server.getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "ProcessLockReq", message[0]);
            }

            //  First of all, we must check whether LOCK request contains Timeout header
            TSBInteger.assign(0).fpcDeepCopy(statusCode);
            try
            {
                lockTimeout = TElWebDAVLock.stringToTimeout(TElHTTPUtils.getHeaderByName(st.server.FCurrentRequest.getCustomHeaders(), "Timeout"));
            }
            catch(Exception exc_temp)
            {
                // When the handler returns true the exception propagates; otherwise the request
                // falls back to FDefaultLockTimeout.
                if(SBBaseClasses.defaultExceptionHandler(exc_temp, st.server.getInternalObjectID()))
                {
                    throw exc_temp;
                }
                lockTimeout = st.server.FDefaultLockTimeout;
            }

            try
            {
                lockDepth = SBWebDAVCommon.strToDepth(TElHTTPUtils.getHeaderByName(st.server.FCurrentRequest.getCustomHeaders(), "Depth"));
            }
            catch(Exception exc_temp)
            {
                // When the handler returns true the exception propagates; otherwise an unparsable
                // Depth header locks with infinite depth.
                if(SBBaseClasses.defaultExceptionHandler(exc_temp, st.server.getInternalObjectID()))
                {
                    throw exc_temp;
                }
                lockDepth = TSBWebDAVDepth.wddInfinity;
            }

            //  check for the locktype "write"
            //  extract the owner of the requested lock
            //  and check whether lockinfo suits us
            TElXMLDOMDocument xmlDoc = new TElXMLDOMDocument();
            try
            {
                boolean lockInfoValid = false;
                boolean loaded;
                try
                {
                    // FData holds the request body; a body that fails to parse is treated like an
                    // invalid lockinfo and gets 400.
                    xmlDoc.loadFromStream(st.server.FData);
                    loaded = true;
                }
                catch(Exception exc_temp)
                {
                    if(SBBaseClasses.defaultExceptionHandler(exc_temp, st.server.getInternalObjectID()))
                    {
                        throw exc_temp;
                    }
                    loaded = false;
                }
                if(loaded)
                {
                    TElXMLDOMElement lockInfoXML = xmlDoc.getDocumentElement();
                    // The body is accepted only if the root is lockinfo, locktype contains write,
                    // lockscope contains exclusive or shared, and an owner element is present. Any
                    // other shape gives 400.
                    if((lockInfoXML != null) && (ArrayHelper.compare(lockInfoXML.getLocalName(), "lockinfo") == 0))
                    {
                        TElXMLDOMElement lockTypeXML = SBXMLUtils.findChildElementByLocalName(lockInfoXML, "locktype");
                        if((lockTypeXML != null) && (SBXMLUtils.findChildElementByLocalName(lockTypeXML, "write") != null))
                        {
                            TElXMLDOMElement lockScopeXML = SBXMLUtils.findChildElementByLocalName(lockInfoXML, "lockscope");
                            if(lockScopeXML != null)
                            {
                                //  check lock scope: should be either <shared> or <exclusive>
                                boolean scopeFound = true;
                                // Exclusive is checked first, so a lockscope listing both
                                // exclusive and shared becomes exclusive.
                                if(SBXMLUtils.findChildElementByLocalName(lockScopeXML, "exclusive") == null)
                                {
                                    if(SBXMLUtils.findChildElementByLocalName(lockScopeXML, "shared") == null)
                                    {
                                        scopeFound = false;
                                    }
                                }
                                else
                                {
                                    lockScopeStr = "exclusive";
                                }
                                if(scopeFound)
                                {
                                    lockScope = SBWebDAVCommon.strToScope(lockScopeStr);
                                    TElXMLDOMElement ownerXML = SBXMLUtils.findChildElementByLocalName(lockInfoXML, "owner");
                                    if(ownerXML != null)
                                    {
                                        TElXMLDOMElement ownerHrefXML = SBXMLUtils.findChildElementByLocalName(ownerXML, "href");
                                        if(ownerHrefXML != null)
                                        {
                                            // The href inside owner is preferred; without it the
                                            // whole owner content is used. If both are empty, the
                                            // principal URL is used, and ownerHref can still end
                                            // up empty.
                                            ownerHref = ownerHrefXML.getInnerXML();
                                        }
                                        else
                                        {
                                            ownerHref = ownerXML.getInnerXML();
                                        }
                                        if((ownerHref == null) || (ownerHref.length() == 0))
                                        {
                                            if(st.server.FPrincipal != null)
                                            {
                                                ownerHref = st.server.FPrincipal.getURL();
                                            }
                                        }
                                        lockInfoValid = true;
                                    }
                                }
                            }
                        }
                    }
                }
                if(lockInfoValid)
                {
                    parseResult = 0;
                }
                else
                {
                    // The 400 is sent here. parseResult 2 skips all later steps, including
                    // OnAfterLockResource.
                    st.server.doStatusCode(400);
                    ownerHref = "";
                    parseResult = 2;
                }
            }
            finally
            {
                // Frees the DOM document whether or not parsing succeeded.
                SBUtils.freeAndNil(new Object[] { xmlDoc });
            }

            if(parseResult == 0)
            {
                //  we consult with BeforeLockResource for permission
                TSBInteger.assign(1).fpcDeepCopy(eventResp);
                if(st.server.FOnBeforeLockResource.method.method != null)
                {
                    st.server.FOnBeforeLockResource.invoke(st.server, st.server.FCurrentRequest.getURL(), eventResp);
                    if(TSBInteger.equal(eventResp, 3))
                    {
                        st.server.doStatusCode(503);
                        // This return comes before the try block, so OnAfterLockResource is not
                        // fired for a 503.
                        return;
                    }
                }
                try
                {
                    boolean discoverLock = false;
                    if(!TSBInteger.equal(eventResp, 2))
                    {
                        //  if the handler of OnBeforeLockResource allows satisfying LOCK request
                        //  obtain the requested lock resource
                        if(st.server.FGlobalLockList == null)
                        {
                            // Without a global lock list the server cannot record the lock and
                            // answers 400.
                            TSBInteger.assign(400).fpcDeepCopy(statusCode);
                        }
                        else
                        {
                            boolean exists = st.server.resourceExists(st.server.FCurrentRequest.getURL(), resourceExists);
                            // enter this block if not resource found
                            if(!exists && (st.server.resourceType(st.server.FCurrentRequest.getURL()).fpcOrdinal() == 2))
                            {
                                TSBInteger.assign(404).fpcDeepCopy(statusCode);
                            }
                            else
                            {
                                // needUpdateGLCopy set to true means the lock is refused (missing
                                // privilege or failed file creation), so it is not added to the
                                // list.
                                boolean needUpdateGLCopy;
                                if(exists)
                                {
                                    // Locking an existing resource needs wdpWriteContent. If
                                    // doGetUserPrivileges returns false, no check is applied and
                                    // the lock proceeds.
                                    if(st.server.doGetUserPrivileges(st.server.FCurrentRequest.getURL(), cumulatedPrivileges) && (TSBInteger.not_equal(TSBInteger.and(cumulatedPrivileges, SBWebDAVServer.wdpWriteContent), SBWebDAVServer.wdpWriteContent)))
                                    {
                                        st.server.reportNeedPrivileges(st.server.FCurrentRequest.getURL(), SBWebDAVServer.wdpWriteContent);
                                        needUpdateGLCopy = true;
                                    }
                                    else
                                    {
                                        needUpdateGLCopy = false;
                                    }
                                }
                                else
                                {
                                    // Locking a resource that does not exist needs wdpBind on its
                                    // parent collection.
                                    String href = SBWebDAVCommon.urlExtractParent(st.server.FCurrentRequest.getURL());
                                    try
                                    {
                                        if(st.server.doGetUserPrivileges(href, cumulatedPrivileges) && (TSBInteger.not_equal(TSBInteger.and(cumulatedPrivileges, SBWebDAVServer.wdpBind), SBWebDAVServer.wdpBind)))
                                        {
                                            st.server.reportNeedPrivileges(href, SBWebDAVServer.wdpBind);
                                            needUpdateGLCopy = true;
                                        }
                                        else
                                        {
                                            needUpdateGLCopy = false;
                                        }
                                    }
                                    finally
                                    {
                                        // Releases the parent href after the privilege check,
                                        // including when the check throws.
                                        SBUtils.releaseString(new String[] { href });
                                    }
                                }
                                if(!needUpdateGLCopy)
                                {
                                    TElWebDAVLock lock = null;
                                    try
                                    {
                                        String url = st.server.FCurrentRequest.getURL();
                                        String[] tokenRef = { "" };
                                        // Lock tokens take the form "opaquelocktoken:" followed by
                                        // the generated token.
                                        ArrayHelper.concat("opaquelocktoken:", st.server.generateLockToken(), tokenRef);
                                        lock = new TElWebDAVLock(url, ownerHref, lockScope, lockDepth, lockTimeout, tokenRef[0]);
                                    }
                                    catch(Exception exc_temp)
                                    {
                                        if(SBBaseClasses.defaultExceptionHandler(exc_temp, st.server.getInternalObjectID()))
                                        {
                                            throw exc_temp;
                                        }
                                        // If the lock cannot be built, the request gets 400 and
                                        // lock stays null, so nothing is added.
                                        TSBInteger.assign(400).fpcDeepCopy(statusCode);
                                    }
                                    if(lock != null)
                                    {
                                        // The conflict search, file creation and add all happen
                                        // between enter and done, so no other lock can be added in
                                        // between. done runs in finally.
                                        st.server.FGlobalLockList.enter(false);
                                        try
                                        {
                                            boolean conflicts = false;
                                            // Each existing lock on this URL that conflicts with
                                            // the new one is appended as a 423 response entry.
                                            ArrayList lockList = st.server.FGlobalLockList.findAll(st.server.FCurrentRequest.getURL());
                                            if(lockList.getCount() > 0)
                                            {
                                                int last = lockList.getCount() - 1;
                                                for(int index = 0; index <= last; index++)
                                                {
                                                    TElWebDAVLock wdLock = (TElWebDAVLock) lockList.getItem(index);
                                                    if(lock.conflictsWith(wdLock))
                                                    {
                                                        String[] respRef = { st.server.FRespXML };
                                                        ArrayHelper.concatAll(respRef, new String[] { st.server.FRespXML, "<D:response>", "<D:href>", escapeXMLText(wdLock.getURL()), "</D:href>", "<D:status>HTTP/1.1 423 Locked</D:status></D:response>" });
                                                        st.server.FRespXML = respRef[0];
                                                    }
                                                }
                                                // Conflict is decided by FRespXML being non-empty
                                                // after the loop. The requested URL is then reported
                                                // as 424, the entries are wrapped in a 207
                                                // multistatus, and the new lock is dropped.
                                                String respXML = st.server.FRespXML;
                                                if((respXML != null) && (respXML.length() > 0))
                                                {
                                                    String[] respRef = { st.server.FRespXML };
                                                    ArrayHelper.concatAll(respRef, new String[] { st.server.FRespXML, "<D:response><D:href>", escapeXMLText(st.server.FCurrentRequest.getURL()), "</D:href>", "<D:status>HTTP/1.1 424 Failed Dependency</D:status></D:response>" });
                                                    st.server.FRespXML = respRef[0];
                                                    String[] multistatusRef = { st.server.FRespXML };
                                                    ArrayHelper.concatAll(multistatusRef, new String[] { "<?xml version=\"1.0\" encoding=\"utf-8\" ?><D:multistatus xmlns:D=\"DAV:\">", st.server.FRespXML, "</D:multistatus>" });
                                                    st.server.FRespXML = multistatusRef[0];
                                                    TSBInteger.assign(207).fpcDeepCopy(statusCode);
                                                    conflicts = true;
                                                }
                                            }
                                            if(!conflicts)
                                            {
                                                if(!exists)
                                                {
                                                    // The empty file is created only after the conflict
                                                    // check. Any status other than 201 cancels the lock
                                                    // and is returned as is.
                                                    TSBInteger.assign(createEmptyFile(st)).fpcDeepCopy(statusCode);
                                                    if(TSBInteger.not_equal(statusCode, 201))
                                                    {
                                                        needUpdateGLCopy = true;
                                                    }
                                                }
                                                else
                                                {
                                                    // Locking an existing resource answers 200.
                                                    TSBInteger.assign(200).fpcDeepCopy(statusCode);
                                                }
                                                if(!needUpdateGLCopy)
                                                {
                                                    // The lock is added only after any needed file
                                                    // creation succeeded. Its token is returned in the
                                                    // Lock-Token header.
                                                    st.server.FGlobalLockList.add(lock);
                                                    String[] headerRef = { "" };
                                                    ArrayHelper.concat("Lock-Token: ", lock.toString(), headerRef);
                                                    st.server.FCurrentResponse.getCustomHeaders().add(headerRef[0]);
                                                    discoverLock = true;
                                                }
                                            }
                                        }
                                        finally
                                        {
                                            st.server.FGlobalLockList.done();
                                        }
                                    }
                                }
                            }
                        }
                    }
                    else
                    {
                        // the application locks the resource itself in OnLockResource
                        String[] lockTokenReplicated = { "" };
                        // The server proposes a token. OnLockResource may replace it or clear it,
                        // and an empty token after the handler gives 400.
                        ArrayHelper.concat("opaquelocktoken:", st.server.generateLockToken(), lockTokenReplicated);
                        TSBString.assign(lockTokenReplicated[0]).fpcDeepCopy(lockToken);
                        if(st.server.FOnLockResource.method.method != null)
                        {
                            st.server.FOnLockResource.invoke(st.server, st.server.FCurrentRequest.getURL(), ownerHref, lockScope, lockDepth, lockTimeout, lockToken);
                        }
                        if(!SBStrUtils.stringIsEmpty(TSBString.assign(lockToken)))
                        {
                            TSBInteger.assign(200).fpcDeepCopy(statusCode);
                            st.server.FCurrentResponse.getCustomHeaders().add(TSBString.assign(TSBString.plus("Lock-Token: ", lockToken)));
                            discoverLock = true;
                        }
                        else
                        {
                            TSBInteger.assign(400).fpcDeepCopy(statusCode);
                        }
                    }

                    // here we return lockdiscovery in response to LOCK
                    if(discoverLock)
                    {
                        // Builds the lockdiscovery reply from the property reader, which fills
                        // lockOwner. With a DAV: prefix of "D" the body is <D:prop
                        // xmlns:D="DAV:"><D:lockdiscovery>...</D:lockdiscovery></D:prop>.
                        TElWebDAVProperty temp2 = st.server.getProperty("DAV:", "lockdiscovery");
                        String url = st.server.FCurrentRequest.getURL();
                        int temp1 = TSBInteger.assign(eventResp);
                        temp2.read(url, temp1, lockOwner);
                        String[] headRef = { "" };
                        ArrayHelper.concatAll(headRef, new String[] { "<?xml version=\"1.0\" encoding=\"utf-8\" ?><", st.server.FNSMap.getPrefix("DAV:"), ":prop xmlns:", st.server.FNSMap.getPrefix("DAV:"), "=\"DAV:\"><", st.server.FNSMap.getPrefix("DAV:"), ":lockdiscovery>" });
                        st.server.FRespXML = TSBString.assign(TSBString.plus(TSBString.plus(TSBString.plus(TSBString.plus(TSBString.plus(TSBString.plus(headRef[0], lockOwner), "</"), st.server.FNSMap.getPrefix("DAV:")), ":lockdiscovery></"), st.server.FNSMap.getPrefix("DAV:")), ":prop>"));
                    }
                }
                finally
                {
                    // This runs on every path after the 503 check, including exceptions.
                    // OnAfterLockResource sees the final status code before it is sent.
                    if(st.server.FOnAfterLockResource.method.method != null)
                    {
                        st.server.FOnAfterLockResource.invoke(st.server, st.server.FCurrentRequest.getURL(), statusCode);
                    }
                    st.server.doStatusCode(TSBInteger.assign(statusCode));
                    SBUtils.releaseString(new String[] { ownerHref });
                    SBUtils.releaseString(lockOwner);
                }
            }
        }
        catch(Throwable undeclared)
        {
            // Passes any throwable on through rethrow, so checked exceptions can leave this method
            // without being declared.
            throw rethrow(undeclared);
        }
    }

	/**
	 * Answers OPTIONS with Allow and DAV headers that reflect which features are configured. The
	 * before-hook can change Status: 2 routes the request to the custom handler below, and any
	 * other value except 3 keeps the built-in handling.
	 */
	public final void processOptionsReq() {
		TSBBoolean Res = new TSBBoolean();
		TSBInteger Privileges = new TSBInteger();
		TSBInteger Status = new TSBInteger();
		TSBInteger CustomStatus = new TSBInteger();
		TSBInteger ResCode = new TSBInteger();
		if ((((SBDumper.Dumper != null) && SBDumper.Dumper.getLevel().fpcOrdinal() != 0))) {
			SBDumper.Dumper.writeString(
				TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DAVServer"
				, "SBWebDAVServer", "TElWebDAVServer", "ProcessOptionsReq",
				"" + "FCurrentRequest URL: " + FCurrentRequest.getURL());
		}
		TSBInteger.assign(1).fpcDeepCopy(Status);
		if (FOnBeforeCustomRequest.method.method != null) {
			FOnBeforeCustomRequest.invoke
				(this, "OPTIONS", FCurrentRequest.getURL(), Status);
			if (TSBInteger.equal(Status, 3)) {
				TSBInteger.assign(503).fpcDeepCopy(ResCode);
				return;
			}
		}
		try {
			TSBInteger.assign(200).fpcDeepCopy(ResCode);
			// A ResCode set anywhere in this block reaches the finally block, where the after-hook
			// sees it before it is sent.
			if (!TSBInteger.equal(Status, 2)) {
				if (resourceExists(FCurrentRequest.getURL(), Res)) {
					// The resource must grant read. Without it, the privilege report is produced
					// and header building stops.
					if (doGetUserPrivileges(FCurrentRequest.getURL(), Privileges) && (TSBInteger.not_equal(TSBInteger.and(Privileges, SBWebDAVServer.wdpRead), SBWebDAVServer.wdpRead))) {
						reportNeedPrivileges(FCurrentRequest.getURL(), SBWebDAVServer.wdpRead);
						return;
					}
					if (FMSCompatible) {
						FCurrentResponse.getCustomHeaders().add("MS-Author-Via: DAV");
					}
					// REPORT and ACL are added only when ACL is on and a principal backend is set.
					// The same condition gates "access-control" in the DAV header below.
					String Allow = "Allow: OPTIONS,PUT,POST,GET,HEAD,DELETE,PROPFIND,PROPPATCH,COPY,MOVE,LOCK,UNLOCK";
					if (getACLOptions() .getUseACL() && (getACLOptions() .getPrincipalBackend() != null)) {
						Allow = Allow + ",REPORT,ACL";
					}
					if (getCalDAVOptions() .getUseCalDAV()) {
						Allow = Allow + ",MKCALENDAR";
					}
					FCurrentResponse.getCustomHeaders().add(Allow);
					SBUtils.releaseString(new String[] { Allow });
					// Class 2 (locking) is advertised only when a global lock list exists.
					String DAV = "DAV: 1,3";
					if (FGlobalLockList != null) {
						DAV = "DAV: 1,2,3";
					}
					if (getACLOptions() .getUseACL() && (getACLOptions() .getPrincipalBackend() != null)) {
						DAV = DAV + ",access-control";
					}
					if (getCalDAVOptions() .getUseCalDAV()) {
						DAV = DAV + ",calendar-access";
					}
					if (getCardDAVOptions() .getUseCardDAV()) {
						// CardDAV adds a separate DAV header line for extended-mkcol, on top of
						// appending "addressbook" to the main one.
						FCurrentResponse.getCustomHeaders().add("DAV: extended-mkcol");
						DAV = DAV + ",addressbook";
					}
					FCurrentResponse.getCustomHeaders().add(DAV);
					SBUtils.releaseString(new String[] { DAV });
				} else {
					TSBInteger.assign(404).fpcDeepCopy(ResCode);
				}
			} else {
				if (FOnCustomRequest.method.method != null) {
					TSBInteger.assign(0).fpcDeepCopy(CustomStatus);
					FOnCustomRequest.invoke
						(this, "OPTIONS", FCurrentRequest.getURL(), CustomStatus);
					// A handler that leaves CustomStatus at 0 ends here with the 200 set above.
					// Any other value, or having no handler, gives 400.
					if (!TSBInteger.not_equal(CustomStatus, 0)) {
						return;
					}
				}
				TSBInteger.assign(400).fpcDeepCopy(ResCode);
			}
		} finally {
			if (FOnAfterCustomRequest.method.method != null) {
				FOnAfterCustomRequest.invoke
					(this, "OPTIONS", FCurrentRequest.getURL(), ResCode);
			}
			doStatusCode(TSBInteger.assign(ResCode));
		}
	}

	/**
	 * Builds a multistatus for a principal-match REPORT. It needs an authenticated principal
	 * (otherwise 401), Depth 0, and a body with principal-property or self (otherwise 400).
	 */
	public final void processPrincipalMatchReport(TSBWebDAVDepth depth,
			TElXMLDOMElement body, int privileges) {
		try {
			ProcessPrincipalMatchReportVars ctx = new ProcessPrincipalMatchReportVars();
			TSBBoolean Res = new TSBBoolean();
			TSBString principalHref = new TSBString();
			ctx.server = this;
			TElXMLDOMDocument doc;
			TElWebDAVProperty property;
			TElWebDAVProperty requestedProperty;
			TElStringList principalUrls;
			TElVFSEntryInformationList entries;
			TElXMLDOMElement el;
			TElXMLDOMNode el1;
			TElXMLCodec codec;
			ArrayList principals;
			TSBObjectList infoList;
			TElWebDAVPropertyInfo info;
			if ((((SBDumper.Dumper != null) && SBDumper.Dumper.getLevel().fpcOrdinal() != 0))) {
				SBDumper.Dumper.writeString(
					TSBDumperDetailLevel.ddlDebug, ctx.server.getInternalObjectID(),
					"DAVServer", "SBWebDAVServer", "TElWebDAVServer",
					"ProcessPrincipalMatchReport", "" + "Depth: " +
					SBStrUtils.intToStr(depth.fpcOrdinal()));
				SBDumper.Dumper.writeString(
					TSBDumperDetailLevel.ddlTrace, ctx.server.getInternalObjectID(),
					"DAVServer", "SBWebDAVServer", "TElWebDAVServer",
					"ProcessPrincipalMatchReport", "" + "Base: " +
					body.getInnerXML());
				SBDumper.Dumper.writeString(
					TSBDumperDetailLevel.ddlDebug, ctx.server.getInternalObjectID(),
					"DAVServer", "SBWebDAVServer", "TElWebDAVServer",
					"ProcessPrincipalMatchReport", "" + "Privileges: " +
					SBStrUtils.intToStr(privileges));
				SBDumper.Dumper.writeString(
					TSBDumperDetailLevel.ddlDebug, ctx.server.getInternalObjectID(),
					"DAVServer", "SBWebDAVServer", "TElWebDAVServer",
					"ProcessPrincipalMatchReport", "" + "FCurrentRequest URL: " +
					ctx.server.FCurrentRequest.getURL());
			}
			TSBFileType entryType = TSBFileType.sftUnknown;
			if (ctx.server.FPrincipal != null) {
				if (depth.fpcOrdinal() == 0) {
					if ((SBXMLUtils.findChildElementByLocalName(body,
						"principal-property") != null || SBXMLUtils.findChildElementByLocalName
						(body, "self") != null)) {
						// If the backend owns this URL, entryType stays sftUnknown, so the
						// candidates come from enumPrincipals rather than the file system.
						if (!ctx.server.getACLOptions().getPrincipalBackend().collectionExists
							(ctx.server.FCurrentRequest .getURL())) {
							entryType = ctx.server.resourceType(ctx.server.FCurrentRequest.getURL(), Res);
							// only a plain directory can stand in for a principal collection
							if (entryType.fpcOrdinal() != 2) {
								ctx.server.doStatusCode(400);
								return;
							}
						}
						principalUrls = new TElStringList();
						try {
							if (entryType.fpcOrdinal() == 2) {
								entries =
									new TElVFSEntryInformationList();
								try {
									// Any non-zero result from the enumeration is answered with
									// 500, and no partial list is used.
									if (ctx.server.FFSAdapter.enumDirectoryEntries
										(ctx.server.FCurrentRequest.getURL(), "*", true, entries)
										== 0) {
										for (int i1 = 0, stop = entries.getCount(); i1 < stop; i1++) {
											principalUrls.add(SBWebDAVCommon.urlAddPostfixSlash(ctx.server .FCurrentRequest
												.getURL()) + SBWebDAVCommon.urlFixSlashes(entries
													.getItem(i1).getFullName()));
										}
									} else {
										ctx.server.doStatusCode(500);
										return;
									}
								} finally {
									SBUtils.freeAndNil(new Object[] { entries });
								}
							} else {
								ctx.server.getACLOptions().getPrincipalBackend()
									.enumPrincipals(ctx.server.FCurrentRequest.getURL(), principalUrls);
							}
							doc = new TElXMLDOMDocument();
							codec = new TElXMLUTF8Codec();
							// The multistatus is written as UTF-8 without a byte order mark.
							codec.setWriteBOM(false);
							try {
								principals = new ArrayList();
								infoList = new TSBObjectList();
								try {
									// Only DAV:principal-property is looked up here. A body that
									// passed the check above with only <self> has no such element,
									// leaves property null, and gets 400.
									el = SBXMLUtils.findChildElement(body, "principal-property",
										"DAV:", "");
									property = null;
									if (el != null && (el1 = SBWebDAVCommon.singleChildElement
										(el)) != null) {
										property = ctx.server.getProperty(el1
											.getNamespaceURI(), el1.getLocalName());
									}
									// The named property must be known and flagged for principal
									// matching.
									if (property == null || !property.getPrincipalMatch()) {
										ctx.server.doStatusCode(400);
										return;
									}
									el = SBXMLUtils.findChildElementByLocalName(body, "prop");
									if (el != null) {
										// Requested properties are split by whether they are
										// known: known ones go to principals, unknown ones go to
										// infoList by namespace and name. Non-element nodes such
										// as whitespace are ignored.
										for (el1 = el.getFirstChild(); !(el1 ==
											null); el1 = el1.getNextSibling()) {
											// element nodes only
											if (el1.getNodeType() == 1) {
												requestedProperty = ctx.server.getProperty
													(el1 .getNamespaceURI(),
														el1.getLocalName());
												if (requestedProperty == null) {
													info = new TElWebDAVPropertyInfo(el1 .getNamespaceURI(),
														el1.getLocalName(), "");
													infoList.add_2(info);
												} else {
													principals.add_2(requestedProperty);
												}
											}
										}
									}
									el1 = doc.createElementNS("DAV:", ctx.server .appendPrefix
										("DAV:", "multistatus"));
									doc.appendChild(el1);
									// A candidate URL is included only when the property value
									// read for it equals the current principal's URL. If none
									// match, the result is an empty multistatus.
									for (int i1 = 0, stop = principalUrls.getCount(); i1 < stop; i1++) {
										property.read(principalUrls.getString(i1), 1, principalHref);
										if (SBStrUtils.stringEquals(TSBString.assign(principalHref)
											, ctx.server.FPrincipal.getURL())) {
											el1.appendChild(processPrincipalMatchReportBuildResponseElement(ctx, doc,
												principalUrls .getString(i1), privileges, principals,
												infoList));
										}
									}
								} finally {
									SBUtils.freeAndNil(new Object[] { principals });
									SBUtils.freeAndNil(new Object[] { infoList });
								}
								// The body is written to FResponse before the 207 status is set.
								doc.saveToStream(ctx.server.FResponse, (short) 0, codec);
								ctx.server.doStatusCode(207);
							} finally {
								SBUtils.freeAndNil(new Object[] { codec });
								SBUtils.freeAndNil(new Object[] { doc });
							}
						} finally {
							SBUtils.freeAndNil(new Object[] { principalUrls });
						}
					} else {
						ctx.server.doStatusCode(400);
					}
				} else {
					ctx.server.doStatusCode(400);
				}
			} else {
				ctx.server.doStatusCode(401);
			}
		} catch (Throwable undeclared) {
			throw rethrow(undeclared);
		}
	}
  
  /**
   * Answers a principal-property-search report. Only depth ordinal 0 is accepted, and the request
   * URL must be an existing collection unless apply-to-principal-collection-set is present.
   * Otherwise, or on any malformed property-search, the reply is 400 with no body.
   */
  public final void processPrincipalPropertySearchReport(TSBWebDAVDepth depth, TElXMLDOMElement ref, int privileges)
  {
    TElXMLDOMElement setElement;
    TElWebDAVProperty searchProp;
    TElXMLDOMElement propElement;
    ServerProcessPrincipalPropertySearchReportNestedVars nestedVars = new ServerProcessPrincipalPropertySearchReportNestedVars();
    boolean hasApplyToAll;
    TElXMLNamespaceMap nsMap;
    TElXMLNodeSet matchNodes;
    ArrayList props;
    TElXMLDOMNode node;
    TElWebDAVProperty wdProp;
    int i;
    boolean handled;
    TSBObjectList propValues;
    TElStringList principals;
    TElStringList validPrincipals;
    TElStringList currentPrincipalList;
    TElStringList principalList;
    int j;
    TElXMLDOMDocument doc;
    TElXMLCodec codec;
    ArrayList responseProps;
    
    //init nested vars context
    nestedVars.server = this;
    
    // trace the request when the dumper is active
    TElDumper dumper = SBDumper.Dumper;
    if (dumper != null && dumper.getLevel().fpcOrdinal() != 0)
    {
      String[] msg = new String[1];
      StringOps.initArray(msg, 0);
      msg[0] = "";
      StringOps.concat("Depth: ", SBStrUtils.intToStr(depth.fpcOrdinal()), msg);
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, nestedVars.server.getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "ProcessPrincipalPropertySearchReport", msg[0]);
      msg = new String[1];
      StringOps.initArray(msg, 0);
      msg[0] = "";
      StringOps.concat("Base LocalName: ", ref.getLocalName(), msg);
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, nestedVars.server.getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "ProcessPrincipalPropertySearchReport", msg[0]);
      msg = new String[1];
      StringOps.initArray(msg, 0);
      msg[0] = "";
      StringOps.concat("Base: ", ref.getInnerXML(), msg);
      // Inner XML of the request element is written only at trace level, while the other values
      // are written at debug level.
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, nestedVars.server.getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "ProcessPrincipalPropertySearchReport", msg[0]);
      msg = new String[1];
      StringOps.initArray(msg, 0);
      msg[0] = "";
      StringOps.concat("Privileges: ", SBStrUtils.intToStr(privileges), msg);
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, nestedVars.server.getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "ProcessPrincipalPropertySearchReport", msg[0]);
      msg = new String[1];
      StringOps.initArray(msg, 0);
      msg[0] = "";
      StringOps.concat("FCurrentRequest URL: ", nestedVars.server.FCurrentRequest.getURL(), msg);
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, nestedVars.server.getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "ProcessPrincipalPropertySearchReport", msg[0]);
    }
    
    if (depth.fpcOrdinal() == 0)
    {
      // This flag picks the search scope: every collection in the principal collection set,
      // instead of only the request URL.
      hasApplyToAll = (SBXMLUtils.findChildElement(ref, "apply-to-principal-collection-set", "DAV:", "") != null);
      if (hasApplyToAll || nestedVars.server.getACLOptions().getPrincipalBackend().collectionExists(nestedVars.server.FCurrentRequest.getURL()))
      {
        props = new ArrayList();
        currentPrincipalList = new TElStringList();
        try
        {
          try
          {
            nsMap = new TElXMLNamespaceMap();
            try
            {
              matchNodes = null;
              try
              {
                nsMap.addNamespace("D", "DAV:");
                matchNodes = ref.selectNodes("D:property-search", nsMap);
                // A report with no property-search element is rejected. The early returns below
                // still run every enclosing finally block, so the lists and namespace map are
                // freed.
                if (matchNodes.getCount() == 0)
                {
                  doStatusCode(400 /* scStatusBadRequest */);
                  return;
                }
                i = -1;
                int lastSearch = matchNodes.getCount() - 1;
                if (lastSearch >= 0)
                {
                  do
                  {
                    i++;
                    node = matchNodes.getNode(i);
                    setElement = SBXMLUtils.findChildElement((TElXMLDOMElement) node, "prop", "DAV:", "");
                    if (setElement == null)
                    {
                      doStatusCode(400 /* scStatusBadRequest */);
                      return;
                    }
                    propElement = SBWebDAVCommon.singleChildElement(setElement);
                    searchProp = nestedVars.server.getProperty(propElement.getNamespaceURI(), propElement.getLocalName());
                    // The searched name must be a property registered on this server. An unknown
                    // name rejects the whole report, not just that search.
                    if (searchProp == null)
                    {
                      doStatusCode(400 /* scStatusBadRequest */);
                      return;
                    }
                    else
                    {
                      node = matchNodes.getNode(i);
                      setElement = SBXMLUtils.findChildElement((TElXMLDOMElement) node, "match", "DAV:", "");
                      if (setElement == null)
                      {
                        doStatusCode(400 /* scStatusBadRequest */);
                        return;
                      }
                      else
                      {
                        // checking match element
                        props.add_2(searchProp);
                        // props and currentPrincipalList are parallel lists: the search property
                        // at index k is checked against the match text at the same index k, so
                        // both must always be appended together and in the same order.
                        currentPrincipalList.add(setElement.getTextContent());
                      }
                    }
                  }
                  while (!(i == lastSearch));
                }
              }
              finally
              {
                // freeAndNil takes a one-slot array so the variable can be set back to null after
                // the object is freed.
                java.lang.Object __tempf1__[] = {(Object) matchNodes};
                SBUtils.freeAndNil(__tempf1__);
                matchNodes = (TElXMLNodeSet) __tempf1__[0];
              }
            }
            finally
            {
              java.lang.Object __tempf2__[] = {(Object) nsMap};
              SBUtils.freeAndNil(__tempf2__);
              nsMap = (TElXMLNamespaceMap) __tempf2__[0];
            }
            principals = new TElStringList();
            try
            {
              validPrincipals = new TElStringList();
              try
              {
                if (!(hasApplyToAll))
                {
                  nestedVars.server.getACLOptions().getPrincipalBackend().enumPrincipals(nestedVars.server.FCurrentRequest.getURL(), principals);
                }
                else
                {
                  principalList = new TElStringList();
                  try
                  {
                    // Principals from every collection in the set are appended to one list, and no
                    // duplicates are removed here.
                    nestedVars.server.getACLOptions().getPrincipalBackend().getPrincipalCollectionSet(nestedVars.server.FCurrentRequest.getURL(), principalList);
                    j = -1;
                    int lastCollection = principalList.getCount() - 1;
                    if (lastCollection >= 0)
                    {
                      do
                      {
                        j++;
                        nestedVars.server.getACLOptions().getPrincipalBackend().enumPrincipals(principalList.getString(j), principals);
                      }
                      while (!(j == lastCollection));
                    }
                  }
                  finally
                  {
                    java.lang.Object __tempf3__[] = {(Object) principalList};
                    SBUtils.freeAndNil(__tempf3__);
                    principalList = (TElStringList) __tempf3__[0];
                  }
                }
                // a principal is kept only if every property search matches it
                i = -1;
                int lastPrincipal = principals.getCount() - 1;
                if (lastPrincipal >= 0)
                {
                  do
                  {
                    i++;
                    // handled becomes true at the first search that fails, which rejects the
                    // principal. A principal is added only when no search failed.
                    handled = false;
                    for (int k = 0, lastProp = props.getCount() - 1; k <= lastProp; k++)
                    {
                      searchProp = ((TElWebDAVProperty) (props.getItem(k)));
                      if (!(propertySearchCheck(nestedVars, principals.getString(i), searchProp, currentPrincipalList.getString(k))))
                      {
                        handled = true;
                        break;
                      }
                    }
                    if (!(handled))
                    {
                      validPrincipals.add(principals.getString(i));
                    }
                  }
                  while (!(i == lastPrincipal));
                }
                // creating response XML
                doc = new TElXMLDOMDocument();
                codec = new TElXMLUTF8Codec();
                // The UTF-8 output is written without a byte order mark.
                codec.setWriteBOM(false);
                try
                {
                  responseProps = new ArrayList();
                  propValues = new TSBObjectList();
                  try
                  {
                    // The properties returned for each principal come from the top-level DAV:prop,
                    // not from the searches. Names with no registered property go to propValues
                    // with an empty value, and registered ones go to responseProps. Text and other
                    // non-element children are skipped. Without DAV:prop both lists stay empty.
                    setElement = SBXMLUtils.findChildElement(ref, "prop", "DAV:", "");
                    if (setElement != null)
                    {
                      node = setElement.getFirstChild();
                      while (node != null)
                      {
                        if (node.getNodeType() == 1 /* ntElement */)
                        {
                          wdProp = nestedVars.server.getProperty(node.getNamespaceURI(), node.getLocalName());
                          if (wdProp == null)
                          {
                            propValues.add_2(new TElWebDAVPropertyInfo(node.getNamespaceURI(), node.getLocalName(), ""));
                          }
                          else
                          {
                            responseProps.add_2(wdProp);
                          }
                        }
                        node = node.getNextSibling();
                      }
                    }
                    // The multistatus root is always created, so with no matching principals the
                    // reply is an empty 207.
                    setElement = doc.createElementNS("DAV:", appendPrefix("DAV:", "multistatus"));
                    doc.appendChild(setElement);
                    i = -1;
                    int lastValid = validPrincipals.getCount() - 1;
                    if (lastValid >= 0)
                    {
                      do
                      {
                        i++;
                        // The limit is compared with the zero-based index, so with a limit of 2
                        // and 5 valid principals, responses are built for principals 0 and 1, then
                        // one insufficient-storage element is added and the loop stops. With
                        // exactly 2 valid principals the index never reaches 2, so no marker is
                        // added. A limit of 0 yields only the marker, and a negative limit never
                        // matches, so there is no cap.
                        if (nestedVars.server.getACLOptions().getMatchingPrincipalsLimit() == i)
                        {
                          setElement.appendChild(principalSearchBuildInsufficientStorageElement(nestedVars, doc, nestedVars.server.FCurrentRequest.getURL()));
                          break;
                        }
                        else
                        {
                          // making response element per match
                          setElement.appendChild((principalSearchBuildResponseElement(nestedVars, doc, validPrincipals.getString(i), privileges, responseProps, propValues)));
                        }
                      }
                      while (!(i == lastValid));
                    }
                  }
                  finally
                  {
                    java.lang.Object __tempf4__[] = {(Object) responseProps};
                    SBUtils.freeAndNil(__tempf4__);
                    responseProps = (ArrayList) __tempf4__[0];
                    java.lang.Object __tempf5__[] = {(Object) propValues};
                    SBUtils.freeAndNil(__tempf5__);
                    propValues = (TSBObjectList) __tempf5__[0];
                  }
                  // The document must be saved before the finally below frees it. The status is
                  // set only after the body is in FResponse.
                  doc.saveToStream(nestedVars.server.FResponse, (short) 0, codec);
                  doStatusCode(207 /* scStatusMutliStatus */);
                }
                finally
                {
                  java.lang.Object __tempf6__[] = {(Object) codec};
                  SBUtils.freeAndNil(__tempf6__);
                  codec = (TElXMLCodec) __tempf6__[0];
                  java.lang.Object __tempf7__[] = {(Object) doc};
                  SBUtils.freeAndNil(__tempf7__);
                  doc = (TElXMLDOMDocument) __tempf7__[0];
                }
              }
              finally
              {
                java.lang.Object __tempf8__[] = {(Object) validPrincipals};
                SBUtils.freeAndNil(__tempf8__);
                validPrincipals = (TElStringList) __tempf8__[0];
              }
            }
            finally
            {
              java.lang.Object __tempf9__[] = {(Object) principals};
              SBUtils.freeAndNil(__tempf9__);
              principals = (TElStringList) __tempf9__[0];
            }
          }
          finally
          {
            java.lang.Object __tempf11__[] = {(Object) currentPrincipalList};
            SBUtils.freeAndNil(__tempf11__);
            currentPrincipalList = (TElStringList) __tempf11__[0];
          }
        }
        finally
        {
          java.lang.Object __tempf10__[] = {(Object) props};
          SBUtils.freeAndNil(__tempf10__);
          props = (ArrayList) __tempf10__[0];
        }
        // Skips the 400 below once a multistatus has been produced or an error status has been
        // sent.
        return;
      }
    }
    // Reached when the depth is not 0, or when there is neither apply-to-all nor an existing
    // collection at the request URL.
    doStatusCode(400 /* scStatusBadRequest */);
  }
  
  /**
   * Lists every registered property whose search flag is set, each with its description, its
   * language and an empty element naming it. Depth ordinal 0 only, otherwise 400. With no
   * searchable properties the reply is an empty set with 200.
   */
  public final void processPrincipalSearchPropertySetReport(TSBWebDAVDepth depth, TElXMLDOMElement ref)
  {
    TElXMLDOMDocument doc;
    TElXMLCodec codec;
    TElXMLDOMElement setElement;
    TElXMLDOMElement element;
    TElXMLDOMNode node;
    TElXMLDOMNode propNode;
    int i;
    TElWebDAVProperty prop;
    
    if (depth.fpcOrdinal() == 0)
    {
      doc = new TElXMLDOMDocument();
      codec = new TElXMLUTF8Codec();
      codec.setWriteBOM(false);
      try
      {
        setElement = doc.createElementNS("DAV:", appendPrefix("DAV:", "principal-search-property-set"));
        doc.appendChild(setElement);
        i = -1;
        // The count comes from FPropList while items come from getPropertyByIndex, so both are
        // assumed to index the same list.
        int last = FPropList.getCount() - 1;
        if (last >= 0)
        {
          do
          {
            i++;
            prop = getPropertyByIndex(i);
            if (prop.getSearch())
            {
              node = doc.createElementNS("DAV:", appendPrefix("DAV:", "principal-search-property"));
              setElement.appendChild(node);
              element = doc.createElementNS("DAV:", appendPrefix("DAV:", "description"));
              element.setTextContent(prop.getDescription());
              // The language is written as xml:lang, in the fixed XML namespace.
              element.setAttributeNS("http://www.w3.org/XML/1998/namespace", "lang", prop.getDescLang());
              node.appendChild(element);
              propNode = doc.createElementNS("DAV:", appendPrefix("DAV:", "prop"));
              node.appendChild(propNode);
              propNode.appendChild(doc.createElementNS(prop.getNS(), appendPrefix(prop.getNS(), prop.getName())));
            }
          }
          while (!(i == last));
        }
        doc.saveToStream(FResponse, (short) 0, codec);
        doStatusCode(200 /* scStatusOK */);
      }
      finally
      {
        java.lang.Object __tempf1__[] = {(Object) codec};
        SBUtils.freeAndNil(__tempf1__);
        codec = (TElXMLCodec) __tempf1__[0];
        java.lang.Object __tempf2__[] = {(Object) doc};
        SBUtils.freeAndNil(__tempf2__);
        doc = (TElXMLDOMDocument) __tempf2__[0];
      }
    }
    else
    {
      doStatusCode(400 /* scStatusBadRequest */);
    }
  }

    /*
     * Handles a PUT request: validates the uploaded vCard or calendar data (size, UID
     * uniqueness, date-time and attendee limits), stores it and reports the status.
     */
    public final void processPutReq(){
        try {
            PutReqNestedVars vars = new PutReqNestedVars();
            TSBBoolean exists = new TSBBoolean();
            TSBInteger storedStatus = new TSBInteger();
            TSBInteger statusCode = new TSBInteger();
            String etag;
            vars.self = this;
            TElDumper dumper = SBDumper.Dumper;
            // Logging happens only when a dumper exists and its level is above the lowest.
            if (dumper != null && dumper.getLevel().fpcOrdinal() != 0)
                dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "ProcessPutReq", "FCurrentRequest URL: " + FCurrentRequest.getURL());
            // Captured before FPutAction can be reset to 1, so the lock release at the end still
            // sees the action this request started with.
            int initialAction = TSBInteger.assign(FPutAction);
            TSBInteger.assign(201).fpcDeepCopy(statusCode);
            boolean uidConflict;
            // set when the request ends early with an error response
            boolean transferred = false;
            try {
                // With FSkipData set, no validation, storing or ETag happens, but the file
                // handling, handler calls and status code still run.
                if ( ! FSkipData ) {
                    if (TSBBoolean.assign(FPutVCard)) {
                        // A limit of zero or less means no limit; otherwise the body may equal the
                        // limit. With a limit of 1000, a 1000-byte body passes and a 1001-byte
                        // body is rejected.
                        if ((!(getCardDAVOptions().getMaxResourceSize() > 0) || getCardDAVOptions().getMaxResourceSize() >= SBStreams.streamSize(FData))) {
                            FData.setPosition(0);

                            // The whole body is hashed before parsing; the digest becomes the
                            // ETag, and it is finished only when the status is still 201.
                            FCurrentHash.updateStream(FData, 0);
                            // Rewinds again after the hash pass so the parser reads the body from
                            // its first byte.
                            FData.setPosition(0);
                            TElVCard vcard = new TElVCard();
                            try {
                                try {
                                    vcard.loadFromStream(FData);
                                } catch (EElVCardCalError v) {
                                    dumper = SBDumper.Dumper;
                                    if (dumper != null && dumper.getLevel().fpcOrdinal() != 0)
                                        dumper.writeException(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "ProcessPutReq", v);
                                    // Error code 1 reports unsupported data; any other parse error
                                    // reports invalid data.
                                    if ( v.getErrorCode() != 1 )
                                        FRespXML = "<?xml version=\"1.0\" encoding=\"utf-8\" ?><D:error xmlns:D=\"DAV:\" xmlns:C=\"urn:ietf:params:xml:ns:carddav\"><C:valid-address-data/></D:error>";
                                    else
                                        FRespXML = "<?xml version=\"1.0\" encoding=\"utf-8\" ?><D:error xmlns:D=\"DAV:\" xmlns:C=\"urn:ietf:params:xml:ns:carddav\"><C:supported-address-data/></D:error>";
                                    // Every rejection in this method answers 423 with a DAV error
                                    // body in FRespXML.
                                    TSBInteger.assign(423).fpcDeepCopy(statusCode);
                                    transferred = true;
                                }
                                if (!transferred) {
                                    TElDirInfoPropertiesList uidProp = vcard.getProperty("UID") ;
                                    if ((uidProp != null) && getCardDAVOptions().getOnCheckUIDUniqueness().method.method != null) {
                                        TSBBoolean.assign(false).fpcDeepCopy(exists);
                                        getCardDAVOptions().getOnCheckUIDUniqueness().invoke(this, TSBString.assign(FPutURL), FPrincipal, uidProp, exists);
                                        // A handler must set exists to true to accept the UID;
                                        // left false, including when the handler ignores it, it
                                        // counts as a conflict.
                                        if (TSBBoolean.not(exists))
                                            uidConflict = true;
                                        else
                                            uidConflict = false;
                                    } else {
                                        uidConflict = false;
                                    }
                                    if ( ! (uidConflict) ) {
                                        // the UID is absent, not checked or reported as unique
                                        FData.setPosition(0);
                                        // writeDataToFile receives the current status of 201 and
                                        // returns the final one; only a returned 201 leads to an
                                        // ETag.
                                        TSBInteger.assign(writeDataToFile(vars, FData, TSBInteger.assign(statusCode))).fpcDeepCopy(statusCode);
                                    } else {
                                        FRespXML = "<?xml version=\"1.0\" encoding=\"utf-8\" ?><D:error xmlns:D=\"DAV:\" xmlns:C=\"urn:ietf:params:xml:ns:carddav\"><C:no-uid-conflict/></D:error>";
                                        TSBInteger.assign(423).fpcDeepCopy(statusCode);
                                        transferred = true;
                                    }
                                }
                            }
                            finally {
                                // Frees the card through an array so the local reference is nulled
                                // as well.
                                Object[] objects = new Object[]{
                                        vcard
                                };
                                SBUtils.freeAndNil(objects);
                                vcard = (TElVCard)objects[0];
                            }
                        } else {
                            FRespXML = "<?xml version=\"1.0\" encoding=\"utf-8\" ?><D:error xmlns:D=\"DAV:\" xmlns:C=\"urn:ietf:params:xml:ns:carddav\"><C:max-resource-size/></D:error>";
                            TSBInteger.assign(423).fpcDeepCopy(statusCode);
                            transferred = true;
                        }
                    } else if (TSBBoolean.assign(FPutCal)) {
                        if ((!(getCalDAVOptions().getMaxResourceSize() > 0) || getCalDAVOptions().getMaxResourceSize() >= SBStreams.streamSize(FData))) {
                            FData.setPosition(0);
                            FCurrentHash.updateStream(FData, 0);
                            FData.setPosition(0);
                            TElVCalendar vcal = new TElVCalendar();
                            try {
                                try {
                                    vcal.loadFromStream(FData);
                                } catch (EElVCardCalError v) {
                                    dumper = SBDumper.Dumper;
                                    if (dumper != null && dumper.getLevel().fpcOrdinal() != 0)
                                        dumper.writeException(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "ProcessPutReq", v);
                                    if ( v.getErrorCode() != 1 )
                                        FRespXML = "<?xml version=\"1.0\" encoding=\"utf-8\" ?><D:error xmlns:D=\"DAV:\" xmlns:C=\"urn:ietf:params:xml:ns:caldav\"><C:valid-address-data/></D:error>";
                                    else
                                        FRespXML = "<?xml version=\"1.0\" encoding=\"utf-8\" ?><D:error xmlns:D=\"DAV:\" xmlns:C=\"urn:ietf:params:xml:ns:caldav\"><C:supported-address-data/></D:error>";
                                    TSBInteger.assign(423).fpcDeepCopy(statusCode);
                                    transferred = true;
                                }
                                if (!transferred) {
                                    TElDirInfoPropertiesList uidProp = vcal.getProperty("UID");
                                    if ((uidProp != null) && getCalDAVOptions().getOnCheckUIDUniqueness().method.method != null) {
                                        TSBBoolean.assign(false).fpcDeepCopy(exists);
                                        getCalDAVOptions().getOnCheckUIDUniqueness().invoke(this, TSBString.assign(FPutURL), FPrincipal, uidProp, exists);
                                        if (TSBBoolean.not(exists))
                                            uidConflict = true;
                                        else
                                            uidConflict = false;
                                    } else {
                                        uidConflict = false;
                                    }
                                    if (!uidConflict ) {
                                        final int limitCheck = checkDateTimeLimits(vcal);
                                        // A negative result names the min-date-time condition, a
                                        // positive one max-date-time; zero means within both
                                        // limits.
                                        String limitName = limitCheck < 0 ? "min-date-time" : limitCheck > 0 ? "max-date-time" : "";
                                        if (limitCheck == 0) {
                                            int[] attendeeCnt = {0};
                                            getAttendeeCount(vcal, attendeeCnt);
                                            // Unlike the size limit, no value means unlimited
                                            // here: any count above the option is rejected, so
                                            // with a limit of 0 an event with one attendee fails.
                                            if (getCalDAVOptions().getMaxAttendeesPerInstance() < attendeeCnt[0]) {
                                                FRespXML = "<?xml version=\"1.0\" encoding=\"utf-8\" ?><D:error xmlns:D=\"DAV:\" xmlns:C=\"urn:ietf:params:xml:ns:caldav\"><C:max-attendees-per-instance/></D:error>";
                                                TSBInteger.assign(423).fpcDeepCopy(statusCode);
                                                transferred = true;
                                            } else {
                                                // the UID is absent, not checked or reported as unique, and the limits are met
                                                FData.setPosition(0);
                                                TSBInteger.assign(writeDataToFile(vars, FData, TSBInteger.assign(statusCode))).fpcDeepCopy(statusCode);
                                            }
                                        } else {
                                            FRespXML = "<?xml version=\"1.0\" encoding=\"utf-8\" ?><D:error xmlns:D=\"DAV:\" xmlns:C=\"urn:ietf:params:xml:ns:caldav\"><C:"+limitName+"/></D:error>";
                                            TSBInteger.assign(423).fpcDeepCopy(statusCode);
                                            transferred = true;
                                        }
                                    } else {
                                        FRespXML = "<?xml version=\"1.0\" encoding=\"utf-8\" ?><D:error xmlns:D=\"DAV:\" xmlns:C=\"urn:ietf:params:xml:ns:caldav\"><C:no-uid-conflict/></D:error>";
                                        TSBInteger.assign(423).fpcDeepCopy(statusCode);
                                        transferred = true;

                                    }
                                }
                            }
                            finally {
                                // Frees the calendar through an array so the local reference is
                                // nulled as well.
                                Object[] objects2 = new Object[]{
                                        vcal
                                };
                                SBUtils.freeAndNil(objects2);
                                vcal = (TElVCalendar)objects2[0];
                            }
                        } else {
                            FRespXML = "<?xml version=\"1.0\" encoding=\"utf-8\" ?><D:error xmlns:D=\"DAV:\" xmlns:C=\"urn:ietf:params:xml:ns:caldav\"><C:max-resource-size/></D:error>";
                            TSBInteger.assign(423).fpcDeepCopy(statusCode);
                            transferred = true;
                        }
                    }
                    // True only when no check rejected the body and any write kept 201; a skipped
                    // or rejected body gets no ETag.
                    if (TSBInteger.equal(statusCode, 201)) {
                        byte[] digest = FCurrentHash.finish();
                        TElWebDAVProperty prop = getProperty("DAV:", "getetag") ;
                        etag = SBBufferUtils.binaryToString(digest);
                        prop.write(TSBString.assign(FPutURL), TSBInteger.assign(FPutAction), etag);
                        // The ETag value is sent inside double quotes, while the stored property
                        // holds it bare.
                        FCurrentResponse.getCustomHeaders().add("ETag: \"" + etag + "\"");
                        // The string and digest are released only after both the property and the
                        // header have used them.
                        String[] etagRef = new String[]{ etag };
                        SBUtils.releaseString(etagRef);
                        byte[][] digestRef = new byte[][]{ digest };
                        SBUtils.releaseArray(digestRef);
                    }
                }
                if (!transferred) {
                    if (FCurrentFile != null) {
                        // For action 2 the file is left open and the completion handler is told
                        // instead, with a stored status starting at 0.
                        if (!TSBInteger.equal(FPutAction, 2))
                            FFSAdapter.fileClose(FCurrentFile);
                        else if (FOnUploadResourceCompleted.method.method != null) {
                            TSBInteger.assign(0).fpcDeepCopy(storedStatus);
                            FOnUploadResourceCompleted.invoke(this, TSBString.assign(FPutURL), storedStatus);
                        }
                        FCurrentFile = null;
                        // Clears the per-upload state so a later request starts from action 1 with
                        // no open file.
                        TSBInteger.assign(1).fpcDeepCopy(FPutAction);
                    }
                }
            }
            finally {
                // Runs even when validation or writing throws, so the after-upload handler and the
                // status code always see the final status.
                if (FOnAfterUploadResource.method.method != null)
                    FOnAfterUploadResource.invoke(this, FCurrentRequest.getURL(), statusCode);
                doStatusCode(TSBInteger.assign(statusCode));
            }
            // Uses the action captured on entry, because FPutAction is reset to 1 further up; the
            // current lock's use ends only when the upload finished without an error response.
            if (!transferred && (initialAction == 1)) {
                if (FGlobalLockList != null && FCurrentLock != null) {
                    FGlobalLockList.enter(false);
                    try {
                        FCurrentLock.endUse();
                    }
                    finally {
                        FGlobalLockList.done();
                    }
                }
            }
        } catch (Throwable undeclared) {
            // Any throwable, checked ones included, leaves through rethrow, so the method declares
            // no exceptions.
            throw rethrow(undeclared);
        }
    }

	/**
	 * Handles a lock refresh. The final status is sent once, in the outer finally block, after
	 * OnAfterRefreshLock has run. The only exception is a rejection by OnBeforeRefreshLock, which
	 * sends its status directly.
	 */
	public final void processRefreshLockReq()
	{
		TSBString lockDiscovery = new TSBString();
		TSBBoolean isCollection = new TSBBoolean();
		TSBInteger privileges = new TSBInteger();
		TSBBoolean allowed = new TSBBoolean();
		TSBInteger statusCode = new TSBInteger();
		TSBInteger action = new TSBInteger();

		TElDumper dumper = SBDumper.Dumper;
		if (dumper != null && dumper.getLevel().fpcOrdinal() != 0)
		{
			TElDumper debugDumper = SBDumper.Dumper;
			TSBDumperDetailLevel level = TSBDumperDetailLevel.ddlDebug;
			String objectID = this.getInternalObjectID();
			String[] message = new String[1];
			ArrayHelper.initStrings(message, 0);
			message[0] = "";
			ArrayHelper.concatInto("FCurrentRequest URL: ", this.FCurrentRequest.getURL(), message);
			debugDumper.writeString(level, objectID, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "ProcessRefreshLockReq", message[0]);
		}
		// Read before any lock is taken, because the OnRefreshLock handler also receives the raw
		// If header.
		String ifHeader = TElHTTPUtils.getHeaderByName(this.FCurrentRequest.getCustomHeaders(), "If");
		long timeout = 0L;
		try
		{
			// If parsing fails and the exception handler swallows the error, timeout stays 0. A
			// timeout of 0 later means the lock keeps its current timeout.
			timeout = TElWebDAVLock.stringToTimeout(TElHTTPUtils.getHeaderByName(this.FCurrentRequest.getCustomHeaders(), "Timeout"));
		}
		catch (Exception e)
		{
			if (SBBaseClasses.defaultExceptionHandler(e, this.getInternalObjectID()))
				throw e;

		}
		// Action 3 rejects the request, action 2 hands the refresh to the OnRefreshLock handler
		TSBInteger.assign(1).fpcDeepCopy(action);
		TSBWebDAVBeforeRefreshLockEvent beforeEvent = this.FOnBeforeRefreshLock;
		if (beforeEvent.method.method != null)
		{
			beforeEvent.invoke(this, this.FCurrentRequest.getURL(), action);
			if (TSBInteger.equal(action, 3))
			{
				// The 503 is sent here and the method returns before the try block, so
				// OnAfterRefreshLock is not raised for a rejected refresh.
				int rejectedCode = 503;
				this.doStatusCode(rejectedCode);
				return;
			}

		}

		try
		{
			if (!TSBInteger.equal(action, 2))
			{
				if (this.FGlobalLockList == null)
				{
					TSBInteger code = TSBInteger.assign(400);
					code.fpcDeepCopy(statusCode);
					return;
				}

				if (!this.resourceExists(this.FCurrentRequest.getURL(), isCollection))
				{
					TSBInteger code = TSBInteger.assign(404);
					code.fpcDeepCopy(statusCode);
					return;
				}

				// The write check applies only when doGetUserPrivileges returns true. Otherwise
				// the refresh continues with no privilege test.
				if (this.doGetUserPrivileges(this.FCurrentRequest.getURL(), privileges))
				{
					if (TSBInteger.not_equal(TSBInteger.and(privileges, SBWebDAVServer.wdpWriteContent), SBWebDAVServer.wdpWriteContent))
					{
						this.reportNeedPrivileges(this.FCurrentRequest.getURL(), SBWebDAVServer.wdpWriteContent);
						return;
					}

				}

				TElWebDAVIfHeader header = new TElWebDAVIfHeader(this.FCurrentRequest.getURL());
				// Paired with done() in the finally block below, so every early return inside
				// releases the list.
				this.FGlobalLockList.enter(false);

				try
				{
					if (!header.process(ifHeader))
					{
						TSBInteger code = TSBInteger.assign(400);
						code.fpcDeepCopy(statusCode);
						return;
					}

					if (!this.evaluateIfHeader(header))
					{
						TSBInteger code = TSBInteger.assign(412);
						code.fpcDeepCopy(statusCode);
						return;
					}

					// Exactly one resource with exactly one lock token state is expected
					if (header.getCount() != 1 || header.getResourceByIndex(0).getCount() != 1 || !(header.getResourceByIndex(0).getStateByIndex(0).getAType().fpcOrdinal() == 0))
					{
						TSBInteger code = TSBInteger.assign(400);
						code.fpcDeepCopy(statusCode);
						return;
					}

					// The lock is looked up by the token text of the single state accepted above.
					TElWebDAVLock lock = this.FGlobalLockList.find(header.getResourceByIndex(0).getStateByIndex(0).getValue());
					if (lock == null)
					{
						TSBInteger code = TSBInteger.assign(412);
						code.fpcDeepCopy(statusCode);
						return;
					}

					// A Timeout header that is absent or unparsable gives 0. The lock is then
					// renewed for its own current timeout.
					if (timeout == 0L)
					{
						lock.refresh(lock.getTimeout());
					}
					else
					{
						lock.refresh(timeout);
					}

					TSBInteger.assign(200).fpcDeepCopy(statusCode);
				}
				finally
				{
					// freeAndNil takes an array slot so it can clear the reference; the cleared
					// value is copied back into header.
					Object[] holder = new Object[] {header};
					SBUtils.freeAndNil(holder);
					header = (TElWebDAVIfHeader) holder[0];
					this.FGlobalLockList.done();
					String[] released = new String[1];
					ArrayHelper.initStrings(released, 0);
					released[0] = ifHeader;
					SBUtils.releaseString(released);
					SBUtils.releaseString(lockDiscovery);
				}
			}
			else
			{
				TSBBoolean.assign(false).fpcDeepCopy(allowed);
				TSBWebDAVRefreshLockEvent refreshEvent = this.FOnRefreshLock;
				if (refreshEvent.method.method != null)
				{
					refreshEvent.invoke(this, this.FCurrentRequest.getURL(), ifHeader, timeout, allowed);
				}

				// allowed starts false, so with no OnRefreshLock handler attached the refresh
				// always ends with 412.
				if (!TSBBoolean.assign(allowed))
				{
					TSBInteger code = TSBInteger.assign(412);
					code.fpcDeepCopy(statusCode);
					return;
				}

				TSBInteger.assign(200).fpcDeepCopy(statusCode);
			}

			// Only success paths reach this point, because every error status returns first. The
			// response body is therefore built only for a 200.
			this.getProperty("DAV:", "lockdiscovery").read(this.FCurrentRequest.getURL(), TSBInteger.assign(action), lockDiscovery);
			TSBString responseXml = new TSBString();
			TSBString xml5 = new TSBString();
			TSBString xml4 = new TSBString();
			TSBString xml3 = new TSBString();
			TSBString xml2 = new TSBString();
			TSBString xml1 = new TSBString();
			String[] head = new String[1];
			ArrayHelper.initStrings(head, 0);
			head[0] = "";
			// With the prefix "D" for DAV:, the final text is <?xml ...?><D:prop
			// xmlns:D="DAV:"><D:lockdiscovery>…</D:lockdiscovery></D:prop>.
			String[] parts = new String[7];
			ArrayHelper.initStrings(parts, 0);
			parts[0] = "<?xml version=\"1.0\" encoding=\"utf-8\" ?><";
			parts[1] = this.FNSMap.getPrefix("DAV:");
			parts[2] = ":prop xmlns:";
			parts[3] = this.FNSMap.getPrefix("DAV:");
			parts[4] = "=\"DAV:\"><";
			parts[5] = this.FNSMap.getPrefix("DAV:");
			parts[6] = ":lockdiscovery>";
			ArrayHelper.concatAllInto(head, parts);
			TSBString.plus(head[0], lockDiscovery).fpcDeepCopy(xml1);
			TSBString.plus(xml1, "</").fpcDeepCopy(xml2);
			TSBString.plus(xml2, this.FNSMap.getPrefix("DAV:")).fpcDeepCopy(xml3);
			TSBString.plus(xml3, ":lockdiscovery></").fpcDeepCopy(xml4);
			TSBString.plus(xml4, this.FNSMap.getPrefix("DAV:")).fpcDeepCopy(xml5);
			TSBString.plus(xml5, ":prop>").fpcDeepCopy(responseXml);
			this.FRespXML = TSBString.assign(responseXml);
		}
		finally
		{
			// statusCode is passed by reference, so the handler can change the status before it is
			// sent.
			TSBWebDAVAfterRefreshLockEvent afterEvent = this.FOnAfterRefreshLock;
			if (afterEvent.method.method != null)
			{
				afterEvent.invoke(this, this.FCurrentRequest.getURL(), statusCode);
			}

			int code = TSBInteger.assign(statusCode);
			this.doStatusCode(code);
		}
	}

	/**
	 * Handles REPORT. An empty body gets 400 at once, and no events are raised.
	 */
	public final void processReportReq()
	{
		TSBBoolean isCollection = new TSBBoolean();
		TSBInteger privileges = new TSBInteger();
		TSBInteger action = new TSBInteger();
		TSBInteger customResult = new TSBInteger();
		TSBInteger statusCode = new TSBInteger();
		TSBWebDAVDepth depth = TSBWebDAVDepth.wddZero;
		boolean handled = false;

		TElDumper dumper = SBDumper.Dumper;
		if (dumper != null && dumper.getLevel().fpcOrdinal() != 0)
		{
			TElDumper debugDumper = SBDumper.Dumper;
			TSBDumperDetailLevel level = TSBDumperDetailLevel.ddlDebug;
			String objectID = this.getInternalObjectID();
			String[] message = new String[1];
			ArrayHelper.initStrings(message, 0);
			message[0] = "";
			ArrayHelper.concatInto("FCurrentRequest URL: ", this.FCurrentRequest.getURL(), message);
			debugDumper.writeString(level, objectID, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "ProcessReportReq", message[0]);
		}
		if (SBStreams.streamSize(this.FData) != 0L)
		{
			// Action 3 rejects the request, action 2 hands it to the OnCustomRequest handler
			TSBInteger.assign(1).fpcDeepCopy(action);
			TSBWebDAVBeforeCustomRequestEvent beforeEvent = this.FOnBeforeCustomRequest;
			if (beforeEvent.method.method != null)
			{
				beforeEvent.invoke(this, "REPORT", this.FCurrentRequest.getURL(), action);
				if (TSBInteger.equal(action, 3))
				{
					TSBInteger code = TSBInteger.assign(503);
					code.fpcDeepCopy(statusCode);
					return;
				}

			}

			try
			{
				if (!TSBInteger.equal(action, 2))
				{
					if (!this.resourceExists(this.FCurrentRequest.getURL(), isCollection))
					{
						TSBInteger code = TSBInteger.assign(404);
						code.fpcDeepCopy(statusCode);
						return;
					}

					// -1 has every bit set. The read check below runs only when
					// doGetUserPrivileges returns true, and this value is passed on to the
					// principal-match and principal-property-search reports.
					TSBInteger.assign(-1).fpcDeepCopy(privileges);
					if (this.doGetUserPrivileges(this.FCurrentRequest.getURL(), privileges))
					{
						if (TSBInteger.not_equal(TSBInteger.and(privileges, SBWebDAVServer.wdpRead), SBWebDAVServer.wdpRead))
						{
							this.reportNeedPrivileges(this.FCurrentRequest.getURL(), SBWebDAVServer.wdpRead);
							return;
						}

					}

					try
					{
						// If parsing fails and the exception handler swallows the error, depth
						// stays at wddZero.
						depth = SBWebDAVCommon.strToDepth(TElHTTPUtils.getHeaderByName(this.FCurrentRequest.getCustomHeaders(), "Depth"));
					}
					catch (Exception e)
					{
						if (SBBaseClasses.defaultExceptionHandler(e, this.getInternalObjectID()))
							throw e;

					}

					TElXMLDOMDocument document = new TElXMLDOMDocument();

					try
					{
						try
						{
							// A body that is not well-formed XML ends with 400, unless the
							// exception handler rethrows.
							document.loadFromStream(this.FData);
						}
						catch (Exception e)
						{
							if (SBBaseClasses.defaultExceptionHandler(e, this.getInternalObjectID()))
								throw e;

							TSBInteger code = TSBInteger.assign(400);
							code.fpcDeepCopy(statusCode);
							return;
						}

						// Dispatch on the report type named by the root element
						TElXMLDOMElement root = document.getDocumentElement();
						if (SBStrUtils.stringEquals(root.getLocalName(), "acl-principal-prop-set") && SBStrUtils.stringEquals(root.getNamespaceURI(), "DAV:"))
						{
							this.processACLPrincipalPropSetReport(depth, root);
							handled = true;
						}
						else if (!SBStrUtils.stringEquals(root.getLocalName(), "principal-match") || !SBStrUtils.stringEquals(root.getNamespaceURI(), "DAV:"))
						{
							// This name and principal-search-property-set are matched by local
							// name only, in any namespace. The DAV: reports above also require the
							// DAV: namespace.
							if (!SBStrUtils.stringEquals(root.getLocalName(), "principal-property-search"))
							{
								if (!SBStrUtils.stringEquals(root.getLocalName(), "principal-search-property-set"))
								{
									// CardDAV reports are served only when CardDAV is enabled and
									// the root is in the CardDAV namespace. Otherwise the check
									// falls through to CalDAV.
									if (!this.FCardDAVOptions.getUseCardDAV() || !SBStrUtils.stringEquals(root.getLocalName(), "addressbook-query") && !SBStrUtils.stringEquals(root.getLocalName(), "addressbook-multiget") || !SBStrUtils.stringEquals(root.getNamespaceURI(), "urn:ietf:params:xml:ns:carddav"))
									{
										// An unknown report name, or a CalDAV name while CalDAV is
										// disabled, ends with 400.
										if (!this.FCalDAVOptions.getUseCalDAV() || !SBStrUtils.stringEquals(root.getLocalName(), "calendar-query") && !SBStrUtils.stringEquals(root.getLocalName(), "calendar-multiget") && !SBStrUtils.stringEquals(root.getLocalName(), "free-busy-query") || !SBStrUtils.stringEquals(root.getNamespaceURI(), "urn:ietf:params:xml:ns:caldav"))
										{
											TSBInteger code = TSBInteger.assign(400);
											code.fpcDeepCopy(statusCode);
											return;
										}

										this.processCalendarQueryReport(depth, root);
										handled = true;
									}
									else
									{
										this.processAddressBookQueryReport(depth, root);
										handled = true;
									}
								}
								else
								{
									this.processPrincipalSearchPropertySetReport(depth, root);
									handled = true;
								}
							}
							else
							{
								this.processPrincipalPropertySearchReport(depth, root, TSBInteger.assign(privileges));
								handled = true;
							}
						}
						else
						{
							this.processPrincipalMatchReport(depth, root, TSBInteger.assign(privileges));
							handled = true;
						}

					}
					finally
					{
						Object[] holder = new Object[] {document};
						SBUtils.freeAndNil(holder);
						document = (TElXMLDOMDocument) holder[0];
					}
					// The status is set after the document has been freed. Every branch that does
					// not return sets handled.
					if (handled)
					{
						TSBInteger code = TSBInteger.assign(200);
						code.fpcDeepCopy(statusCode);
					}

				}
				else
				{
					if (this.FOnCustomRequest.method.method != null)
					{
						TSBInteger.assign(0).fpcDeepCopy(customResult);
						this.FOnCustomRequest.invoke(this, "REPORT", this.FCurrentRequest.getURL(), customResult);

						// The handler signals success by leaving customResult at 0. Any other
						// value gives 400.
						if (!TSBInteger.not_equal(customResult, 0))
						{
							TSBInteger.assign(200).fpcDeepCopy(statusCode);
						}
						else
						{
							TSBInteger.assign(400).fpcDeepCopy(statusCode);
						}

					}
					else
					{
						// Action 2 without an OnCustomRequest handler cannot be served.
						TSBInteger.assign(400).fpcDeepCopy(statusCode);
					}

				}
			}
			finally
			{
				// statusCode is passed by reference, so the handler can change the status before
				// it is sent.
				TSBWebDAVAfterCustomRequestEvent afterEvent = this.FOnAfterCustomRequest;
				if (afterEvent.method.method != null)
				{
					afterEvent.invoke(this, "REPORT", this.FCurrentRequest.getURL(), statusCode);
				}

				int code = TSBInteger.assign(statusCode);
				this.doStatusCode(code);
			}
		}
		else
		{
			this.doStatusCode(400);
		}

	}

	public final void processUnknownReq()
	{
		// Any method this server does not implement gets 501 Not Implemented.
		this.doStatusCode(501);
	}
	
	
	
	public final void removeCertTypeHandler(TElSSLCertificateTypeHandler aHandler)
	{
		FHTTPSServer.removeCertTypeHandler(aHandler);
	}
	
	/**
	 * Handles an UNLOCK request and always finishes by sending a status code, except on the 400
	 * and 503 early returns, which send their own.
	 */
	public final void processUnlockReq()
	{
		int st;
		TSBBoolean exists = new TSBBoolean();
		String owner;
		TElWebDAVLock lock;
		TSBInteger privileges = new TSBInteger();
		
		TSBBoolean unlocked = new TSBBoolean();
		TSBInteger stres = new TSBInteger();
		TSBInteger dummy = new TSBInteger();
		
		String s;
		
		
		if (SBDumper.Dumper != null && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
		{
			String[] msg = new String[1];
			ArrayHelper.initStrings(msg, 0);
			msg[0] = "";
			ArrayHelper.concatTo("FCurrentRequest URL: ", FCurrentRequest.getURL(), msg);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "ProcessUnlockReq", msg[0]);
		}
		st = 0;
		s = TElHTTPUtils.getHeaderByName(FCurrentRequest.getCustomHeaders(), "Lock-Token");
		// The header must be present, non-empty and wrapped in angle brackets, or the request is
		// rejected with 400.
		if ((s == null || s.length() == 0) || (s.charAt(0) != '<') || (s.charAt(s.length() - 1) != '>'))
		{
			st = 400;
			doStatusCode(st);
			return ;
		}
		// cutting < and > 
		s = SBWebDAVCommon.substring(s, 2, s.length() - 1);
		// Starts at 1. The before-unlock handler may set 3 to refuse with 503, or 2 to pass the
		// unlock to FOnUnlockResource instead of the built-in lock list.
		TSBInteger.assign(1).fpcDeepCopy(dummy);
		TSBWebDAVBeforeUnlockResourceEvent  generatedBlock1 = FOnBeforeUnlockResource;
		if (generatedBlock1.method.data != null)
		{
			generatedBlock1.invoke(this, FCurrentRequest.getURL(), dummy);
			if (TSBInteger.equal(dummy, 3))
			{
				// This return comes before the try block, so the after-unlock event is not raised.
				st = 503;
				doStatusCode(st);
				return ;
			}
		}
		try 
		{
			if (!TSBInteger.equal(dummy, 2))
			{
				// Status codes: 404 if the resource is missing, 400 if there is no global lock
				// list, 409 if the token is unknown, 412 if the lock does not cover this URL, and
				// 204 once the lock is removed.
				if (!(resourceExists(FCurrentRequest.getURL(), exists)))
					TSBInteger.assign(404).fpcDeepCopy(stres);
				else
				{
					if (FGlobalLockList == null)
						TSBInteger.assign(400).fpcDeepCopy(stres);
					else
					{
						// The list stays entered from find through remove, so no other caller can
						// change it between the lookup and the removal. done() in the finally
						// always leaves it.
						FGlobalLockList.enter(false);
						try 
						{
							lock = FGlobalLockList.find(s);
							if (lock != null)
							{
								if (!(lock.locksURL(FCurrentRequest.getURL())))
									TSBInteger.assign(412).fpcDeepCopy(stres);
								else
								{
									// The owner check applies only when a principal is set. The
									// lock's owner may always unlock; anyone else needs the
									// wdpUnlock bit in their privileges.
									if (FPrincipal != null)
									{
										owner = lock.getOwner();
										if (!(SBStrUtils.stringEquals(owner, FPrincipal.getURL())))
										{
											if ((!doGetUserPrivileges(FCurrentRequest.getURL(), privileges)) || TSBInteger.not_equal(TSBInteger.and(privileges, SBWebDAVServer.wdpUnlock), SBWebDAVServer.wdpUnlock))
											{
												reportNeedPrivileges(FCurrentRequest.getURL(), SBWebDAVServer.wdpUnlock);
												// The outer finally still runs after this return, so
												// the after-unlock event and doStatusCode are
												// reached here too.
												return ;
											}
										}
									}
									// The lock is taken out of the list before it is freed, so the
									// list never holds a freed lock.
									FGlobalLockList.remove(lock);
									Object[] lockRef = {lock};
									SBUtils.freeAndNil(lockRef);
									lock = (TElWebDAVLock) lockRef[0];
									TSBInteger.assign(204).fpcDeepCopy(stres);
								}
							}
							else
								TSBInteger.assign(409).fpcDeepCopy(stres);
						}
						finally
						{
							FGlobalLockList.done();
							String[] sRef = new String[1];
							ArrayHelper.initStrings(sRef, 0);
							sRef[0] = s;
							SBUtils.releaseString(sRef);
						}
					}
				}
			}
			else
			{
				TSBBoolean.assign(false).fpcDeepCopy(unlocked);
				TSBWebDAVUnlockResourceEvent  generatedBlock2 = FOnUnlockResource;
				if (generatedBlock2.method.data != null)
					generatedBlock2.invoke(this, FCurrentRequest.getURL(), s, unlocked);
				// A handler that is missing or leaves the flag false gives 409.
				if (TSBBoolean.assign(unlocked) == false)
					TSBInteger.assign(409).fpcDeepCopy(stres);
				else
					TSBInteger.assign(204).fpcDeepCopy(stres);
			}
		}
		finally
		{
			TSBWebDAVAfterUnlockResourceEvent  generatedBlock3 = FOnAfterUnlockResource;
			if (generatedBlock3.method.data != null)
				generatedBlock3.invoke(this, FCurrentRequest.getURL(), stres);
			st = TSBInteger.assign(stres) ;
			doStatusCode(st);
		}
	}
	
	/**
	 * Reads the whole resource into strm and returns true only when reading reached the end
	 * without error. Mode 2 reads through the download and read events; any other mode reads
	 * through FFSAdapter.
	 */
	public final boolean readAllFile(String url, int readMode, TElMemoryStream strm)
	{
		boolean result;
		TElVFSOutputFileHandle fh;
		TSBInteger error = new TSBInteger();
		TSBInteger readed = new TSBInteger();
		byte[] buf = new byte[0];
		boolean stop;
		boolean finished;
		
		result = false;
		stop = false;
		finished = false;

		if (SBDumper.Dumper != null && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
		{
			String[] msg = new String[1];
			ArrayHelper.initStrings(msg, 0);
			msg[0] = "";
			ArrayHelper.concatTo("URL: ", url, msg);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "ReadAllFile", msg[0]);
		}
		// read mode 2 takes the data from the resource events instead of the file system adapter
		if (readMode != 2)
		{
			fh = new TElVFSOutputFileHandle();
			if (FFSAdapter.fileOpen(url, 1, TSBFileShareMode.ssmDenyWrite, fh) != 0)
			{
				// A failed open returns false with no handle to close.
				return result;
			}
		}
		else
		{
			fh = null;
			TSBInteger.assign(0).fpcDeepCopy(error);
			TSBWebDAVDownloadResourceEvent  generatedBlock6 = FOnDownloadResource;
			if (generatedBlock6.method.data != null)
				generatedBlock6.invoke(this, url, 0L, error);
			else
				TSBInteger.assign(103474).fpcDeepCopy(error);
			// Without a download handler the error is 103474. Any error returns false here, before
			// the completed event could be raised.
			if (TSBInteger.not_equal(error, 0))
			{
				return result;
			}
		}
		try 
		{
			// Reads go in chunks of 102400 bytes.
			buf = (byte[]) ArrayHelper.resize(buf, new byte[102400], false, true);
			while ((!stop))
			{
				stop = true;
				
				if (readMode != 2)
				{
					TSBInteger.assign(FFSAdapter.fileRead(fh.Handle, buf, 0, buf == null ? 0 : buf.length, error)).fpcDeepCopy(readed);
				}
				else
				{
					TSBInteger.assign(0).fpcDeepCopy(error);
					
					TSBWebDAVReadResourceEvent  generatedBlock4 = FOnReadResource;
					if (generatedBlock4.method.data != null)
					{
						generatedBlock4.invoke(this, buf, buf == null ? 0 : buf.length, readed, error);
					}
					else{
						TSBInteger.assign(103474).fpcDeepCopy(error);
					}
				}
				if (TSBInteger.equal(error, 0))
				{
					if (TSBInteger.greater(readed, 0))
					{
						strm.write(buf, 0, TSBInteger.assign(readed));
					}
					
					// A read of zero or fewer bytes with no error marks the end of the data and
					// the only successful exit.
					if (TSBInteger.lower_or_equal(readed, 0))
					{
						result = true;
						finished = true;
						stop = true;
					}
					else
					{
						stop = false;
					}
				}
				else
				{
					result = false;
					stop = true;
				}
			}
		}
		finally
		{
			if (readMode != 2)
			{
				FFSAdapter.fileClose(fh.Handle);
			}
			else
			{
				TSBWebDAVDownloadResourceCompletedEvent  generatedBlock5 = FOnDownloadResourceCompleted;
				if (generatedBlock5.method.data != null)
				{
					// The completed handler gets the outcome as an error code and may change it.
					// The final result in mode 2 is taken from that code.
					TSBInteger.assign(SBWebDAVServer.webDAVBoolToFileError(result)).fpcDeepCopy(error);
					FOnDownloadResourceCompleted.invoke(this, url, error);
				}
				else
				{
					// Without a completed handler, the result comes from the same 103474 code used
					// for a missing handler.
					TSBInteger.assign(103474).fpcDeepCopy(error);
				}
				result = SBWebDAVServer.webDAVFileErrorToBool(TSBInteger.assign(error));
			}
			byte[][] buf_ref = new byte[1][];
			ArrayHelper.initByteArrays(buf_ref, 0);
			buf_ref[0] = buf;
			SBUtils.releaseArray(buf_ref);
		}
		if (finished)
		{
			if (SBDumper.Dumper != null && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0) && strm != null)
			{
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "ReadAllFile", "Strm:");
				SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "ReadAllFile", strm);
			}
		}
		return result;
	}
	
	/**
	 * Returns false when removal throws and the default exception handler does not rethrow.
	 */
	public final boolean removeProperty(TElWebDAVProperty aProp)
	{
		boolean result;
		try 
		{
			FPropList.remove(aProp);
			result = true;
		}
		catch (Exception __sbExceptionRef)
		{
			if (SBBaseClasses.defaultExceptionHandler(__sbExceptionRef, getInternalObjectID())) 
				throw __sbExceptionRef;
			result = false;
		}
		return result;
	}
	
	public final int resourceDelete(String url, int isPrincipal)
	{
		int result;
		int i;
		TSBInteger error = new TSBInteger();
		
		if (SBDumper.Dumper != null && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
		{
			String[] msg = new String[1];
			ArrayHelper.initStrings(msg, 0);
			msg[0] = "";
			ArrayHelper.concatTo("URL: ", url, msg);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "ResourceDelete", msg[0]);
		}
		// Mode 2 deletes through FOnRemoveResource, with 103474 when no handler is set. Property
		// cleanup happens only in the adapter path.
		if (isPrincipal == 2)
		{
			TSBWebDAVRemoveResourceEvent  generatedBlock7 = FOnRemoveResource;
			if (generatedBlock7.method.data != null)
			{
				TSBInteger.assign(0).fpcDeepCopy(error);
				FOnRemoveResource.invoke(this, url, error);
				result = TSBInteger.assign(error) ;
			}
			else
			{
				result = 103474;
			}
		}
		else
		{
			if (!FFSAdapter.fileExists(url))
			{
				if (!FFSAdapter.directoryExists(url))
				{
					// Neither a file nor a directory exists at this URL.
					result = 104448;
				}
				else
				{
					result = FFSAdapter.directoryRemove(url);
				}
			}
			else
			{
				result = FFSAdapter.fileDelete(url);
			}
			// Properties are removed whether or not the file or directory deletion succeeded.
			if (getDeleteWithProperties())
			{
				i = 0;
				while (i <= getPropertiesCount() - 1)
				{
					getPropertyByIndex(i).remove(url, isPrincipal);
					
					i++;
				}
			}
		}
		if (SBDumper.Dumper != null && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
		{
			String[] msg = new String[1];
			ArrayHelper.initStrings(msg, 0);
			msg[0] = "";
			ArrayHelper.concatTo("Result: ", SBStrUtils.intToStr(result), msg);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "ResourceDelete", msg[0]);
		}
		return result;
	}
	
	public final boolean resourceExists(String url, TSBBoolean isPrincipal)
	{
		boolean result;
		if (SBDumper.Dumper != null && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
		{
			String[] msg = new String[1];
			ArrayHelper.initStrings(msg, 0);
			msg[0] = "";
			ArrayHelper.concatTo("URL: ", url, msg);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "ResourceExists", msg[0]);
		}
		// Reset first, so the flag is true only when the URL matched a principal and did not match
		// a file, directory or collection.
		TSBBoolean.assign(false).fpcDeepCopy(isPrincipal);
		// && binds tighter than ||, so the collection backend is asked only when UseACL is on.
		result = FFSAdapter.fileExists(url) || FFSAdapter.directoryExists(url) || getACLOptions().getUseACL() && getACLOptions().getPrincipalBackend().collectionExists(url);
		if ((!result) && (getACLOptions().getUseACL()))
		{
			result = getACLOptions().getPrincipalBackend().principalExists(url);
			if (result)
			{
				TSBBoolean.assign(true).fpcDeepCopy(isPrincipal);
			}
		}
		if (SBDumper.Dumper != null && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
		{
			String[] msg = new String[1];
			ArrayHelper.initStrings(msg, 0);
			msg[0] = "";
			ArrayHelper.concatTo("IsPrincipal: ", SBUtils.sbBoolToStr(TSBBoolean.assign(isPrincipal)), msg);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "ResourceExists", msg[0]);
			String[] msg1 = new String[1];
			ArrayHelper.initStrings(msg1, 0);
			msg1[0] = "";
			ArrayHelper.concatTo("Result: ", SBUtils.sbBoolToStr(result), msg1);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "ResourceExists", msg1[0]);
		}
		return result;
	}

	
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
	
	/* This property controls whether exclusive locks are published. */
	public void setPublishExclusiveLocks(boolean value)
	{
		FPublishExclusiveLocks = value;
	}
	
	/* This property controls whether shared locks are published. */
	public void setPublishSharedLocks(boolean value)
	{
		FPublishSharedLocks = value;
	}
	
	/* This event is fired once a WebDAV request is received by this component. */
	public void setOnRequest(TSBWebDAVRequestEvent value)
	{
		value.fpcDeepCopy(FOnRequest);
	}
	
	/* This event is fired before the response is sent to the client. */
	public void setOnResponse(TSBWebDAVResponseEvent value)
	{
		value.fpcDeepCopy(FOnResponse);
	}
	
	/* This event is fired when a status code is about to be returned. */
	public void setOnStatusCode(TSBWebDAVStatusCodeEvent value)
	{
		value.fpcDeepCopy(FOnStatusCode);
	}
	
	/* Writes the given bytes to the response body buffer. */
	public final void setResponseBody(byte[] value)
	{
		// Nothing here clears FResponse, so content already written to the buffer is kept.
		SBStreams.streamWrite(FResponse, value);
	}
	
	/* This property sets a content type to report to the client. */
	public void setResponseContentType(String value)
	{
		FResponseContentType = value;
	}
	
	/* Adds custom headers to be returned to the client, separated by semicolons. */
	public final void setResponseCustomHeaders(String value)
	{
		ArrayHelper.fillEmpty(new String[0], 0);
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
		if (FOnResponse.method.method != null)
			FOnResponse.invoke(this,FCurrentResponse,FResponse);
		
		// The message text is built only when debug output can be written, so nothing is
		// concatenated when logging is off.
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() > 0)
		{
			String[] message = new String[1];
			ArrayHelper.fillEmpty(message, 0);
			message[0] = "";
			ArrayHelper.concat("FCurrentRequest Connection: ", FCurrentRequest.getConnection(), message); //$NON-NLS-1$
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
			ArrayHelper.fillEmpty(message, 0);
			message[0] = "";
			ArrayHelper.concat("DoClose: ", SBUtils.sbBoolToStr(TSBBoolean.assign(doClose)), message); //$NON-NLS-1$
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
	
	/* This event is fired when user digest authentication info is retrieved to be used for user authentication. */
	public void setOnGetUserDigestAuthInfo(TSBGetUserDigestAuthInfoEvent value)
	{
		value.fpcDeepCopy(FOnGetUserDigestAuthInfo);
	}
	
	/* This property contains a size of a buffer used to send portions of data (bytes). */
	public void setSendBufferSize(int value)
	{
		FSendBufferSize = value;
	}
	
	/* This property contains this Server's name reported to the client. */
	public void setServerName(String value)
	{
		FServerName = value;
	}
	
	/* This event is fired when server receives a request to list all existing properties of a particular resource. */
	public void setOnListProperties(TSBWebDAVListPropertiesEvent value)
	{
		value.fpcDeepCopy(FOnListProperties);
	}
	
	/* This event is fired when server receives a request to list all subresources of a resource. */
	public void setOnListSubresources(TSBWebDAVListSubresourcesEvent value)
	{
		value.fpcDeepCopy(FOnListSubresources);
	}
	
	public void setOnVerifyUserAuthInfo(TSBVerifyUserAuthInfoEvent value)
	{
		value.fpcDeepCopy(FOnVerifyUserAuthInfo);
	}
	
	/* This event is fired when server receives a request to query user's quota for a particular resource. */
	public void setOnQueryQuota(TSBWebDAVQueryQuotaEvent value)
	{
		value.fpcDeepCopy(FOnQueryQuota);
	}
	
	/* This event is fired when server receives a request to lock a particular resource. */
	public void setOnLockResource(TSBWebDAVLockResourceEvent value)
	{
		value.fpcDeepCopy(FOnLockResource);
	}
	
	/* This event is fired when server receives a request to refresh a lock that is set on a particular resource. */
	public void setOnRefreshLock(TSBWebDAVRefreshLockEvent value)
	{
		value.fpcDeepCopy(FOnRefreshLock);
	}
	
	/* This event is fired when server receives a request to unlock a particular resource. */
	public void setOnUnlockResource(TSBWebDAVUnlockResourceEvent value)
	{
		value.fpcDeepCopy(FOnUnlockResource);
	}
	
	/* This event is fired when server receives a request to rename a resource. */
	public void setOnRenameResource(TSBWebDAVRenameResourceEvent value)
	{
		value.fpcDeepCopy(FOnRenameResource);
	}
	
	/* This event is fired when server receives a request to remove a resource. */
	public void setOnRemoveResource(TSBWebDAVRemoveResourceEvent value)
	{
		value.fpcDeepCopy(FOnRemoveResource);
	}
	
	/* This event is fired when server receives a request to read a resource. */
	public void setOnReadResource(TSBWebDAVReadResourceEvent value)
	{
		value.fpcDeepCopy(FOnReadResource);
	}
	
	/* This event is fired when server receives a request to upload a resource to the server. */
	public void setOnUploadResource(TSBWebDAVUploadResourceEvent value)
	{
		value.fpcDeepCopy(FOnUploadResource);
	}
	
	/* This event is fired when the content of an uploaded resource is to be written. */
	public void setOnWriteResource(TSBWebDAVWriteResourceEvent value)
	{
		value.fpcDeepCopy(FOnWriteResource);
	}
	
	/* This event is fired when server completes uploading a resource to the server. */
	public void setOnUploadResourceCompleted(TSBWebDAVUploadResourceCompletedEvent value)
	{
		value.fpcDeepCopy(FOnUploadResourceCompleted);
	}
	
	/* This event is fired when server receives a request to write one or more properties of a particular resource. */
	public void setOnWriteProperty(TSBWebDAVWritePropertyEvent value)
	{
		value.fpcDeepCopy(FOnWriteProperty);
	}
	
	/* This event is fired when server receives a request to read one or more properties of a particular resource. */
	public void setOnReadProperty(TSBWebDAVReadPropertyEvent value)
	{
		value.fpcDeepCopy(FOnReadProperty);
	}
	
	/* This event is fired when server receives a request to remove one or more properties of a particular resource. */
	public void setOnRemoveProperty(TSBWebDAVRemovePropertyEvent value)
	{
		value.fpcDeepCopy(FOnRemoveProperty);
	}
	
	public void setOnGetSrpDb(TSBServerSrpDbNeededEvent value)
	{
		value.fpcDeepCopy(FSRPDbNeeded);
	}

    /**
     * Rebuilds the property list from scratch, using the current option flags and handlers.
     * Changing FMSCompatible, the quota handler, or the ACL, CardDAV or CalDAV options later has
     * no effect on the list until this method is called again. Calling it twice gives the same
     * list, not duplicates, because the old entries are freed first.
     */
    public final void setupStandardProperties()
    {
        // Debug trace is written only when a dumper exists and its level ordinal is non-zero. The
        // dumper is read once into a local for the check.
        TElDumper dumper = SBDumper.Dumper;
        if (dumper != null && dumper.getLevel().fpcOrdinal() != 0)
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, 
                this.getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "SetupStandardProperties", "Setup standard properties");
        
        // The upper bound is taken once before the loop. That is correct only because the loop
        // frees items without removing them, so the count and the indices stay fixed until the
        // clear below.
        int lastIndex = FPropList.getCount() - 1;
        for (int i = 0; i <= lastIndex; i++)
        {
            // The entry is wrapped in a one-element array, which is the by-reference form
            // freeAndNil takes. The cast assumes the list holds only TElWebDAVProperty objects.
            Object[] freedItem = new Object[] { (TElWebDAVProperty) FPropList.getItem(i) };
            SBUtils.freeAndNil(freedItem);
        }
        // Clear only after every entry is freed. Clearing first would drop the references and
        // leave the objects unfreed. Not clearing would leave freed objects in the list.
        FPropList.clear();

        // One local is reused for every entry. Each object is handed to addProperty before the
        // local is reassigned, so the list is the only holder after this method returns.
        TElWebDAVProperty _Property;

        // Only displayname is marked searchable and given a description. Like the next three
        // entries, it gets no read, write or remove handler here.
        _Property = new TElWebDAVProperty(this, "DAV:", "displayname", true, false, false, false, false, false, false, true);
        _Property.setSearch(true);
        _Property.setDescription("Full name");
        this.addProperty(_Property);

        // These three are constructed the same way as displayname but without search or a
        // description.
        _Property = new TElWebDAVProperty(this, "DAV:", "getcontentlanguage", true, false, false, false, false, false, false, true);
        this.addProperty(_Property);
        _Property = new TElWebDAVProperty(this, "DAV:", "getcontenttype", true, false, false, false, false, false, false, true);
        this.addProperty(_Property);
        _Property = new TElWebDAVProperty(this, "DAV:", "getetag", true, false, false, false, false, false, false, true);
        this.addProperty(_Property);

        // From here on, entries built with a null first argument get their read, write and remove
        // handlers bound to this server by method name. Entries built with this as the first
        // argument get at most a read handler.
        _Property = new TElWebDAVProperty(null, "DAV:", "creationdate", true, true, false, false, false, false, false, false);
        // Each handler is located by its method name string together with the Class array of its
        // parameter types. The compiler does not check the name, so renaming one of these methods
        // or changing its parameters without updating the string here breaks the binding.
        _Property.setOnReadValue(new TSBWebDAVPropertyReadValueEvent(this, "doCreationDateReadValue", new Class[]{DestructibleObject.class, String.class, String.class, String.class, Integer.TYPE, TSBString.class, TElXMLDOMElement.class, TSBBoolean.class}));
        _Property.setOnWriteValue(new TSBWebDAVPropertyWriteValueEvent(this, "doCreationDateWriteValue", new Class[]{DestructibleObject.class, String.class, String.class, String.class, Integer.TYPE, String.class, TSBBoolean.class}));
        // One shared remove handler serves every entry that has a remove handler, so changing its
        // behaviour affects all of them at once.
        _Property.setOnRemove(new TSBWebDAVPropertyRemoveEvent(this, "doSuccessStubRemove", new Class[]{DestructibleObject.class, String.class, String.class, String.class, Integer.TYPE, TSBBoolean.class}));
        this.addProperty(_Property);

        // Like creationdate, this entry has its own write handler rather than the shared write
        // stub.
        _Property = new TElWebDAVProperty(null, "DAV:", "getlastmodified", true, true, false, false, false, false, false, false);
        _Property.setOnReadValue(new TSBWebDAVPropertyReadValueEvent(this, "doLastModifiedReadValue", new Class[]{DestructibleObject.class, String.class, String.class, String.class, Integer.TYPE, TSBString.class, TElXMLDOMElement.class, TSBBoolean.class}));
        _Property.setOnWriteValue(new TSBWebDAVPropertyWriteValueEvent(this, "doLastModifiedWriteValue", new Class[]{DestructibleObject.class, String.class, String.class, String.class, Integer.TYPE, String.class, TSBBoolean.class}));
        _Property.setOnRemove(new TSBWebDAVPropertyRemoveEvent(this, "doSuccessStubRemove", new Class[]{DestructibleObject.class, String.class, String.class, String.class, Integer.TYPE, TSBBoolean.class}));
        this.addProperty(_Property);

        // From here on, most entries use the shared doSuccessStubWriteValue write handler. Only
        // creationdate, getlastmodified and acl have write handlers of their own.
        _Property = new TElWebDAVProperty(null, "DAV:", "getcontentlength", true, true, false, false, false, false, false, false);
        _Property.setOnReadValue(new TSBWebDAVPropertyReadValueEvent(this, "doContentLengthReadValue", new Class[]{DestructibleObject.class, String.class, String.class, String.class, Integer.TYPE, TSBString.class, TElXMLDOMElement.class, TSBBoolean.class}));
        _Property.setOnWriteValue(new TSBWebDAVPropertyWriteValueEvent(this, "doSuccessStubWriteValue", new Class[]{DestructibleObject.class, String.class, String.class, String.class, Integer.TYPE, String.class, TSBBoolean.class}));
        _Property.setOnRemove(new TSBWebDAVPropertyRemoveEvent(this, "doSuccessStubRemove", new Class[]{DestructibleObject.class, String.class, String.class, String.class, Integer.TYPE, TSBBoolean.class}));
        this.addProperty(_Property);

        // The third flag is true here and false for the entries above. It follows the same pattern
        // as most of the ACL, CardDAV and CalDAV entries below.
        _Property = new TElWebDAVProperty(null, "DAV:", "resourcetype", true, true, true, false, false, false, false, false);
        _Property.setOnReadValue(new TSBWebDAVPropertyReadValueEvent(this, "doResourceTypeReadValue", new Class[]{DestructibleObject.class, String.class, String.class, String.class, Integer.TYPE, TSBString.class, TElXMLDOMElement.class, TSBBoolean.class}));
        _Property.setOnWriteValue(new TSBWebDAVPropertyWriteValueEvent(this, "doSuccessStubWriteValue", new Class[]{DestructibleObject.class, String.class, String.class, String.class, Integer.TYPE, String.class, TSBBoolean.class}));
        _Property.setOnRemove(new TSBWebDAVPropertyRemoveEvent(this, "doSuccessStubRemove", new Class[]{DestructibleObject.class, String.class, String.class, String.class, Integer.TYPE, TSBBoolean.class}));
        this.addProperty(_Property);

        _Property = new TElWebDAVProperty(null, "DAV:", "lockdiscovery", true, true, true, false, false, false, false, false);
        _Property.setOnReadValue(new TSBWebDAVPropertyReadValueEvent(this, "doLockdiscoveryReadValue", new Class[]{DestructibleObject.class, String.class, String.class, String.class, Integer.TYPE, TSBString.class, TElXMLDOMElement.class, TSBBoolean.class}));
        _Property.setOnWriteValue(new TSBWebDAVPropertyWriteValueEvent(this, "doSuccessStubWriteValue", new Class[]{DestructibleObject.class, String.class, String.class, String.class, Integer.TYPE, String.class, TSBBoolean.class}));
        _Property.setOnRemove(new TSBWebDAVPropertyRemoveEvent(this, "doSuccessStubRemove", new Class[]{DestructibleObject.class, String.class, String.class, String.class, Integer.TYPE, TSBBoolean.class}));
        this.addProperty(_Property);

        _Property = new TElWebDAVProperty(null, "DAV:", "supportedlock", true, true, true, false, false, false, false, false);
        _Property.setOnReadValue(new TSBWebDAVPropertyReadValueEvent(this, "doSupportedlockReadValue", new Class[]{DestructibleObject.class, String.class, String.class, String.class, Integer.TYPE, TSBString.class, TElXMLDOMElement.class, TSBBoolean.class}));
        _Property.setOnWriteValue(new TSBWebDAVPropertyWriteValueEvent(this, "doSuccessStubWriteValue", new Class[]{DestructibleObject.class, String.class, String.class, String.class, Integer.TYPE, String.class, TSBBoolean.class}));
        _Property.setOnRemove(new TSBWebDAVPropertyRemoveEvent(this, "doSuccessStubRemove", new Class[]{DestructibleObject.class, String.class, String.class, String.class, Integer.TYPE, TSBBoolean.class}));
        this.addProperty(_Property);

        // The four Win32 entries are read-only in the sense that only a read handler is set. No
        // write or remove handler is attached.
        if (FMSCompatible)
        {
            // Win32FileAttributes passes true as the first flag. The three Win32 time entries
            // below pass false, so these four are not interchangeable copies.
            _Property = new TElWebDAVProperty(this, "urn:schemas-microsoft-com:", "Win32FileAttributes", true, false, false, false, false, false, false, true);
            _Property.setOnReadValue(new TSBWebDAVPropertyReadValueEvent(this, "doWin32FileAttributesReadValue", new Class[]{DestructibleObject.class, String.class, String.class, String.class, Integer.TYPE, TSBString.class, TElXMLDOMElement.class, TSBBoolean.class}));
            this.addProperty(_Property);
            
            _Property = new TElWebDAVProperty(this, "urn:schemas-microsoft-com:", "Win32CreationTime", false, false, false, false, false, false, false, true);
            _Property.setOnReadValue(new TSBWebDAVPropertyReadValueEvent(this, "doWin32CreationTimeReadValue", new Class[]{DestructibleObject.class, String.class, String.class, String.class, Integer.TYPE, TSBString.class, TElXMLDOMElement.class, TSBBoolean.class}));
            this.addProperty(_Property);
            
            _Property = new TElWebDAVProperty(this, "urn:schemas-microsoft-com:", "Win32LastAccessTime", false, false, false, false, false, false, false, true);
            _Property.setOnReadValue(new TSBWebDAVPropertyReadValueEvent(this, "doWin32LastAccessTimeReadValue", new Class[]{DestructibleObject.class, String.class, String.class, String.class, Integer.TYPE, TSBString.class, TElXMLDOMElement.class, TSBBoolean.class}));
            this.addProperty(_Property);
            
            _Property = new TElWebDAVProperty(this, "urn:schemas-microsoft-com:", "Win32LastModifiedTime", false, false, false, false, false, false, false, true);
            _Property.setOnReadValue(new TSBWebDAVPropertyReadValueEvent(this, "doWin32LastModifiedTimeReadValue", new Class[]{DestructibleObject.class, String.class, String.class, String.class, Integer.TYPE, TSBString.class, TElXMLDOMElement.class, TSBBoolean.class}));
            this.addProperty(_Property);
        }

        // The check is on the handler itself. Assigning the quota event after this method has run
        // does not add the quota properties until it runs again.
        if (FOnQueryQuota.method.method != null)
        {
            // The two quota entries differ only in name and read handler. Both use the shared
            // write and remove stubs.
            _Property = new TElWebDAVProperty(null, "DAV:", "quota-available-bytes", true, true, false, false, false, false, false, false);
            _Property.setOnReadValue(new TSBWebDAVPropertyReadValueEvent(this, "doQuotaAvailableReadValue", new Class[]{DestructibleObject.class, String.class, String.class, String.class, Integer.TYPE, TSBString.class, TElXMLDOMElement.class, TSBBoolean.class}));
            _Property.setOnWriteValue(new TSBWebDAVPropertyWriteValueEvent(this, "doSuccessStubWriteValue", new Class[]{DestructibleObject.class, String.class, String.class, String.class, Integer.TYPE, String.class, TSBBoolean.class}));
            _Property.setOnRemove(new TSBWebDAVPropertyRemoveEvent(this, "doSuccessStubRemove", new Class[]{DestructibleObject.class, String.class, String.class, String.class, Integer.TYPE, TSBBoolean.class}));
            this.addProperty(_Property);
            
            _Property = new TElWebDAVProperty(null, "DAV:", "quota-used-bytes", true, true, false, false, false, false, false, false);
            _Property.setOnReadValue(new TSBWebDAVPropertyReadValueEvent(this, "doQuotaUsedReadValue", new Class[]{DestructibleObject.class, String.class, String.class, String.class, Integer.TYPE, TSBString.class, TElXMLDOMElement.class, TSBBoolean.class}));
            _Property.setOnWriteValue(new TSBWebDAVPropertyWriteValueEvent(this, "doSuccessStubWriteValue", new Class[]{DestructibleObject.class, String.class, String.class, String.class, Integer.TYPE, String.class, TSBBoolean.class}));
            _Property.setOnRemove(new TSBWebDAVPropertyRemoveEvent(this, "doSuccessStubRemove", new Class[]{DestructibleObject.class, String.class, String.class, String.class, Integer.TYPE, TSBBoolean.class}));
            this.addProperty(_Property);
        }

        // Both conditions are required. With UseACL on but no principal backend set, none of the
        // ACL or principal properties are registered.
        if (this.getACLOptions().getUseACL() &&
            this.getACLOptions().getPrincipalBackend() != null)
        {
            // alternate-URI-set, principal-URL and the two group-member entries pass true as the
            // fifth flag. The later ACL entries pass false there.
            _Property = new TElWebDAVProperty(null, "DAV:", "alternate-URI-set", true, true, true, false, true, false, false, false);
            _Property.setOnReadValue(new TSBWebDAVPropertyReadValueEvent(this, "doAltURISetReadValue", new Class[]{DestructibleObject.class, String.class, String.class, String.class, Integer.TYPE, TSBString.class, TElXMLDOMElement.class, TSBBoolean.class}));
            _Property.setOnWriteValue(new TSBWebDAVPropertyWriteValueEvent(this, "doSuccessStubWriteValue", new Class[]{DestructibleObject.class, String.class, String.class, String.class, Integer.TYPE, String.class, TSBBoolean.class}));
            _Property.setOnRemove(new TSBWebDAVPropertyRemoveEvent(this, "doSuccessStubRemove", new Class[]{DestructibleObject.class, String.class, String.class, String.class, Integer.TYPE, TSBBoolean.class}));
            this.addProperty(_Property);
            
            // principal-URL passes true for both the fourth and fifth flags. Among the ACL
            // entries, only this one does.
            _Property = new TElWebDAVProperty(null, "DAV:", "principal-URL", true, true, true, true, true, false, false, false);
            _Property.setOnReadValue(new TSBWebDAVPropertyReadValueEvent(this, "doPrincipalURLReadValue", new Class[]{DestructibleObject.class, String.class, String.class, String.class, Integer.TYPE, TSBString.class, TElXMLDOMElement.class, TSBBoolean.class}));
            _Property.setOnWriteValue(new TSBWebDAVPropertyWriteValueEvent(this, "doSuccessStubWriteValue", new Class[]{DestructibleObject.class, String.class, String.class, String.class, Integer.TYPE, String.class, TSBBoolean.class}));
            _Property.setOnRemove(new TSBWebDAVPropertyRemoveEvent(this, "doSuccessStubRemove", new Class[]{DestructibleObject.class, String.class, String.class, String.class, Integer.TYPE, TSBBoolean.class}));
            this.addProperty(_Property);

            _Property = new TElWebDAVProperty(null, "DAV:", "group-member-set", true, true, true, false, true, false, false, false);
            _Property.setOnReadValue(new TSBWebDAVPropertyReadValueEvent(this, "doGroupMemberSetReadValue", new Class[]{DestructibleObject.class, String.class, String.class, String.class, Integer.TYPE, TSBString.class, TElXMLDOMElement.class, TSBBoolean.class}));
            _Property.setOnWriteValue(new TSBWebDAVPropertyWriteValueEvent(this, "doSuccessStubWriteValue", new Class[]{DestructibleObject.class, String.class, String.class, String.class, Integer.TYPE, String.class, TSBBoolean.class}));
            _Property.setOnRemove(new TSBWebDAVPropertyRemoveEvent(this, "doSuccessStubRemove", new Class[]{DestructibleObject.class, String.class, String.class, String.class, Integer.TYPE, TSBBoolean.class}));
            this.addProperty(_Property);

            _Property = new TElWebDAVProperty(null, "DAV:", "group-membership", true, true, true, false, true, false, false, false);
            _Property.setOnReadValue(new TSBWebDAVPropertyReadValueEvent(this, "doGroupMembershipReadValue", new Class[]{DestructibleObject.class, String.class, String.class, String.class, Integer.TYPE, TSBString.class, TElXMLDOMElement.class, TSBBoolean.class}));
            _Property.setOnWriteValue(new TSBWebDAVPropertyWriteValueEvent(this, "doSuccessStubWriteValue", new Class[]{DestructibleObject.class, String.class, String.class, String.class, Integer.TYPE, String.class, TSBBoolean.class}));
            _Property.setOnRemove(new TSBWebDAVPropertyRemoveEvent(this, "doSuccessStubRemove", new Class[]{DestructibleObject.class, String.class, String.class, String.class, Integer.TYPE, TSBBoolean.class}));
            this.addProperty(_Property);
            
            // owner and group pass true as the fourth flag and false as the fifth, the reverse of
            // the group-member entries above.
            _Property = new TElWebDAVProperty(null, "DAV:", "owner", true, true, true, true, false, false, false, false);
            _Property.setOnReadValue(new TSBWebDAVPropertyReadValueEvent(this, "doOwnerReadValue", new Class[]{DestructibleObject.class, String.class, String.class, String.class, Integer.TYPE, TSBString.class, TElXMLDOMElement.class, TSBBoolean.class}));
            _Property.setOnWriteValue(new TSBWebDAVPropertyWriteValueEvent(this, "doSuccessStubWriteValue", new Class[]{DestructibleObject.class, String.class, String.class, String.class, Integer.TYPE, String.class, TSBBoolean.class}));
            _Property.setOnRemove(new TSBWebDAVPropertyRemoveEvent(this, "doSuccessStubRemove", new Class[]{DestructibleObject.class, String.class, String.class, String.class, Integer.TYPE, TSBBoolean.class}));
            this.addProperty(_Property);
            
            _Property = new TElWebDAVProperty(null, "DAV:", "group", true, true, true, true, false, false, false, false);
            _Property.setOnReadValue(new TSBWebDAVPropertyReadValueEvent(this, "doGroupReadValue", new Class[]{DestructibleObject.class, String.class, String.class, String.class, Integer.TYPE, TSBString.class, TElXMLDOMElement.class, TSBBoolean.class}));
            _Property.setOnWriteValue(new TSBWebDAVPropertyWriteValueEvent(this, "doSuccessStubWriteValue", new Class[]{DestructibleObject.class, String.class, String.class, String.class, Integer.TYPE, String.class, TSBBoolean.class}));
            _Property.setOnRemove(new TSBWebDAVPropertyRemoveEvent(this, "doSuccessStubRemove", new Class[]{DestructibleObject.class, String.class, String.class, String.class, Integer.TYPE, TSBBoolean.class}));
            this.addProperty(_Property);
            
            _Property = new TElWebDAVProperty(null, "DAV:", "current-user-privilege-set", true, true, true, false, false, false, false, false);
            _Property.setOnReadValue(new TSBWebDAVPropertyReadValueEvent(this, "doCurrentUserPrivilegeSetReadValue", new Class[]{DestructibleObject.class, String.class, String.class, String.class, Integer.TYPE, TSBString.class, TElXMLDOMElement.class, TSBBoolean.class}));
            _Property.setOnWriteValue(new TSBWebDAVPropertyWriteValueEvent(this, "doSuccessStubWriteValue", new Class[]{DestructibleObject.class, String.class, String.class, String.class, Integer.TYPE, String.class, TSBBoolean.class}));
            _Property.setOnRemove(new TSBWebDAVPropertyRemoveEvent(this, "doSuccessStubRemove", new Class[]{DestructibleObject.class, String.class, String.class, String.class, Integer.TYPE, TSBBoolean.class}));
            this.addProperty(_Property);

            _Property = new TElWebDAVProperty(null, "DAV:", "supported-privilege-set", true, true, true, false, false, false, false, false);
            _Property.setOnReadValue(new TSBWebDAVPropertyReadValueEvent(this, "doSupportedPrivilegeSetReadValue", new Class[]{DestructibleObject.class, String.class, String.class, String.class, Integer.TYPE, TSBString.class, TElXMLDOMElement.class, TSBBoolean.class}));
            _Property.setOnWriteValue(new TSBWebDAVPropertyWriteValueEvent(this, "doSuccessStubWriteValue", new Class[]{DestructibleObject.class, String.class, String.class, String.class, Integer.TYPE, String.class, TSBBoolean.class}));
            _Property.setOnRemove(new TSBWebDAVPropertyRemoveEvent(this, "doSuccessStubRemove", new Class[]{DestructibleObject.class, String.class, String.class, String.class, Integer.TYPE, TSBBoolean.class}));
            this.addProperty(_Property);

            _Property = new TElWebDAVProperty(null, "DAV:", "acl-restrictions", true, true, true, false, false, false, false, false);
            _Property.setOnReadValue(new TSBWebDAVPropertyReadValueEvent(this, "doAclRestrictionsReadValue", new Class[]{DestructibleObject.class, String.class, String.class, String.class, Integer.TYPE, TSBString.class, TElXMLDOMElement.class, TSBBoolean.class}));
            _Property.setOnWriteValue(new TSBWebDAVPropertyWriteValueEvent(this, "doSuccessStubWriteValue", new Class[]{DestructibleObject.class, String.class, String.class, String.class, Integer.TYPE, String.class, TSBBoolean.class}));
            _Property.setOnRemove(new TSBWebDAVPropertyRemoveEvent(this, "doSuccessStubRemove", new Class[]{DestructibleObject.class, String.class, String.class, String.class, Integer.TYPE, TSBBoolean.class}));
            this.addProperty(_Property);
            
            // acl is the only entry in this block with its own write handler, doAclWriteValue.
            // Every other ACL entry uses the write stub.
            _Property = new TElWebDAVProperty(null, "DAV:", "acl", true, true, true, false, false, false, false, false);
            _Property.setOnReadValue(new TSBWebDAVPropertyReadValueEvent(this, "doAclReadValue", new Class[]{DestructibleObject.class, String.class, String.class, String.class, Integer.TYPE, TSBString.class, TElXMLDOMElement.class, TSBBoolean.class}));
            _Property.setOnWriteValue(new TSBWebDAVPropertyWriteValueEvent(this, "doAclWriteValue", new Class[]{DestructibleObject.class, String.class, String.class, String.class, Integer.TYPE, String.class, TSBBoolean.class}));
            _Property.setOnRemove(new TSBWebDAVPropertyRemoveEvent(this, "doSuccessStubRemove", new Class[]{DestructibleObject.class, String.class, String.class, String.class, Integer.TYPE, TSBBoolean.class}));
            this.addProperty(_Property);
            
            _Property = new TElWebDAVProperty(null, "DAV:", "inherited-acl-set", true, true, true, false, false, false, false, false);
            _Property.setOnReadValue(new TSBWebDAVPropertyReadValueEvent(this, "doInheritedAclSetReadValue", new Class[]{DestructibleObject.class, String.class, String.class, String.class, Integer.TYPE, TSBString.class, TElXMLDOMElement.class, TSBBoolean.class}));
            _Property.setOnWriteValue(new TSBWebDAVPropertyWriteValueEvent(this, "doSuccessStubWriteValue", new Class[]{DestructibleObject.class, String.class, String.class, String.class, Integer.TYPE, String.class, TSBBoolean.class}));
            _Property.setOnRemove(new TSBWebDAVPropertyRemoveEvent(this, "doSuccessStubRemove", new Class[]{DestructibleObject.class, String.class, String.class, String.class, Integer.TYPE, TSBBoolean.class}));
            this.addProperty(_Property);
            
            _Property = new TElWebDAVProperty(null, "DAV:", "principal-collection-set", true, true, true, false, false, false, false, false);
            _Property.setOnReadValue(new TSBWebDAVPropertyReadValueEvent(this, "doPrincipalCollectionSetReadValue", new Class[]{DestructibleObject.class, String.class, String.class, String.class, Integer.TYPE, TSBString.class, TElXMLDOMElement.class, TSBBoolean.class}));
            _Property.setOnWriteValue(new TSBWebDAVPropertyWriteValueEvent(this, "doSuccessStubWriteValue", new Class[]{DestructibleObject.class, String.class, String.class, String.class, Integer.TYPE, String.class, TSBBoolean.class}));
            _Property.setOnRemove(new TSBWebDAVPropertyRemoveEvent(this, "doSuccessStubRemove", new Class[]{DestructibleObject.class, String.class, String.class, String.class, Integer.TYPE, TSBBoolean.class}));
            this.addProperty(_Property);
            
            _Property = new TElWebDAVProperty(null, "DAV:", "supported-report-set", true, true, true, false, false, false, false, false);
            _Property.setOnReadValue(new TSBWebDAVPropertyReadValueEvent(this, "doSupportedReportSetReadValue", new Class[]{DestructibleObject.class, String.class, String.class, String.class, Integer.TYPE, TSBString.class, TElXMLDOMElement.class, TSBBoolean.class}));
            _Property.setOnWriteValue(new TSBWebDAVPropertyWriteValueEvent(this, "doSuccessStubWriteValue", new Class[]{DestructibleObject.class, String.class, String.class, String.class, Integer.TYPE, String.class, TSBBoolean.class}));
            _Property.setOnRemove(new TSBWebDAVPropertyRemoveEvent(this, "doSuccessStubRemove", new Class[]{DestructibleObject.class, String.class, String.class, String.class, Integer.TYPE, TSBBoolean.class}));
            this.addProperty(_Property);

            // current-user-principal is the last entry of the ACL block. It is registered only
            // under the same two conditions as the rest of the block.
            _Property = new TElWebDAVProperty(null, "DAV:", "current-user-principal", true, true, true, false, false, false, false, false);
            _Property.setOnReadValue(new TSBWebDAVPropertyReadValueEvent(this, "doCurrentUserPrincipalReadValue", new Class[]{DestructibleObject.class, String.class, String.class, String.class, Integer.TYPE, TSBString.class, TElXMLDOMElement.class, TSBBoolean.class}));
            _Property.setOnWriteValue(new TSBWebDAVPropertyWriteValueEvent(this, "doSuccessStubWriteValue", new Class[]{DestructibleObject.class, String.class, String.class, String.class, Integer.TYPE, String.class, TSBBoolean.class}));
            _Property.setOnRemove(new TSBWebDAVPropertyRemoveEvent(this, "doSuccessStubRemove", new Class[]{DestructibleObject.class, String.class, String.class, String.class, Integer.TYPE, TSBBoolean.class}));
            this.addProperty(_Property);

        }

        // CardDAV entries use the urn:ietf:params:xml:ns:carddav namespace. Two of their local
        // names, max-resource-size and supported-collation-set, also appear in the CalDAV block.
        // With both options on, both are registered, and they are told apart only by namespace.
        if (this.getCardDAVOptions().getUseCardDAV())
        {
            // Like displayname, this entry has no handlers attached here. It passes true as the
            // first CardDAV-block flag, the sixth argument.
            _Property = new TElWebDAVProperty(this, "urn:ietf:params:xml:ns:carddav", "addressbook-description", true, false, false, false, false, true, false, true);
            this.addProperty(_Property);

            _Property = new TElWebDAVProperty(null, "urn:ietf:params:xml:ns:carddav", "supported-address-data", true, true, true, false, false, true, false, false);
            _Property.setOnReadValue(new TSBWebDAVPropertyReadValueEvent(this, "doSupportedAddressDataReadValue", new Class[]{DestructibleObject.class, String.class, String.class, String.class, Integer.TYPE, TSBString.class, TElXMLDOMElement.class, TSBBoolean.class}));
            _Property.setOnWriteValue(new TSBWebDAVPropertyWriteValueEvent(this, "doSuccessStubWriteValue", new Class[]{DestructibleObject.class, String.class, String.class, String.class, Integer.TYPE, String.class, TSBBoolean.class}));
            _Property.setOnRemove(new TSBWebDAVPropertyRemoveEvent(this, "doSuccessStubRemove", new Class[]{DestructibleObject.class, String.class, String.class, String.class, Integer.TYPE, TSBBoolean.class}));
            this.addProperty(_Property);

            // Shares its local name with the CalDAV max-resource-size entry but reads through a
            // separate handler, doMaxCardResourceSizeReadValue.
            _Property = new TElWebDAVProperty(null, "urn:ietf:params:xml:ns:carddav", "max-resource-size", true, true, false, false, false, true, false, false);
            _Property.setOnReadValue(new TSBWebDAVPropertyReadValueEvent(this, "doMaxCardResourceSizeReadValue", new Class[]{DestructibleObject.class, String.class, String.class, String.class, Integer.TYPE, TSBString.class, TElXMLDOMElement.class, TSBBoolean.class}));
            _Property.setOnWriteValue(new TSBWebDAVPropertyWriteValueEvent(this, "doSuccessStubWriteValue", new Class[]{DestructibleObject.class, String.class, String.class, String.class, Integer.TYPE, String.class, TSBBoolean.class}));
            _Property.setOnRemove(new TSBWebDAVPropertyRemoveEvent(this, "doSuccessStubRemove", new Class[]{DestructibleObject.class, String.class, String.class, String.class, Integer.TYPE, TSBBoolean.class}));
            this.addProperty(_Property);

            // addressbook-home-set passes true for both the fourth and fifth flags and false for
            // the sixth, unlike the other CardDAV entries.
            _Property = new TElWebDAVProperty(null, "urn:ietf:params:xml:ns:carddav", "addressbook-home-set", true, true, true, true, true, false, false, false);
            _Property.setOnReadValue(new TSBWebDAVPropertyReadValueEvent(this, "doAddressBookHomeSetReadValue", new Class[]{DestructibleObject.class, String.class, String.class, String.class, Integer.TYPE, TSBString.class, TElXMLDOMElement.class, TSBBoolean.class}));
            _Property.setOnWriteValue(new TSBWebDAVPropertyWriteValueEvent(this, "doSuccessStubWriteValue", new Class[]{DestructibleObject.class, String.class, String.class, String.class, Integer.TYPE, String.class, TSBBoolean.class}));
            _Property.setOnRemove(new TSBWebDAVPropertyRemoveEvent(this, "doSuccessStubRemove", new Class[]{DestructibleObject.class, String.class, String.class, String.class, Integer.TYPE, TSBBoolean.class}));
            this.addProperty(_Property);

            // principal-address is built with this as the first argument yet still gets read,
            // write and remove handlers, unlike the other entries built that way.
            _Property = new TElWebDAVProperty(this, "urn:ietf:params:xml:ns:carddav", "principal-address", true, true, true, true, true, false, false, false);
            _Property.setOnReadValue(new TSBWebDAVPropertyReadValueEvent(this, "doPrincipalAddressReadValue", new Class[]{DestructibleObject.class, String.class, String.class, String.class, Integer.TYPE, TSBString.class, TElXMLDOMElement.class, TSBBoolean.class}));
            _Property.setOnWriteValue(new TSBWebDAVPropertyWriteValueEvent(this, "doSuccessStubWriteValue", new Class[]{DestructibleObject.class, String.class, String.class, String.class, Integer.TYPE, String.class, TSBBoolean.class}));
            _Property.setOnRemove(new TSBWebDAVPropertyRemoveEvent(this, "doSuccessStubRemove", new Class[]{DestructibleObject.class, String.class, String.class, String.class, Integer.TYPE, TSBBoolean.class}));
            this.addProperty(_Property);

            // Sixth and seventh flags are both false here, although this entry sits in the CardDAV
            // block. Its CalDAV namesake sets the seventh flag.
            _Property = new TElWebDAVProperty(null, "urn:ietf:params:xml:ns:carddav", "supported-collation-set", true, true, true, false, false, false, false, false);
            _Property.setOnReadValue(new TSBWebDAVPropertyReadValueEvent(this, "doCardSupportedCollationSetReadValue", new Class[]{DestructibleObject.class, String.class, String.class, String.class, Integer.TYPE, TSBString.class, TElXMLDOMElement.class, TSBBoolean.class}));
            _Property.setOnWriteValue(new TSBWebDAVPropertyWriteValueEvent(this, "doSuccessStubWriteValue", new Class[]{DestructibleObject.class, String.class, String.class, String.class, Integer.TYPE, String.class, TSBBoolean.class}));
            _Property.setOnRemove(new TSBWebDAVPropertyRemoveEvent(this, "doSuccessStubRemove", new Class[]{DestructibleObject.class, String.class, String.class, String.class, Integer.TYPE, TSBBoolean.class}));
            this.addProperty(_Property);

            // The sixth flag is false here, like supported-collation-set above, unlike the other
            // CardDAV entries.
            _Property = new TElWebDAVProperty(null, "urn:ietf:params:xml:ns:carddav", "address-data", true, true, true, false, false, false, false, false);
            // address-data uses the extended read event instead of the plain one. Its Class array
            // has an extra DestructibleObject parameter before the TSBBoolean, and the handler's
            // signature must match it.
            _Property.setOnReadExValue(new TSBWebDAVPropertyReadExValueEvent(this, "doAddressDataReadValue", new Class[]{DestructibleObject.class, String.class, String.class, String.class, Integer.TYPE, TSBString.class, TElXMLDOMElement.class, DestructibleObject.class, TSBBoolean.class}));
            _Property.setOnWriteValue(new TSBWebDAVPropertyWriteValueEvent(this, "doSuccessStubWriteValue", new Class[]{DestructibleObject.class, String.class, String.class, String.class, Integer.TYPE, String.class, TSBBoolean.class}));
            _Property.setOnRemove(new TSBWebDAVPropertyRemoveEvent(this, "doSuccessStubRemove", new Class[]{DestructibleObject.class, String.class, String.class, String.class, Integer.TYPE, TSBBoolean.class}));
            this.addProperty(_Property);
        }

        // CalDAV entries use the urn:ietf:params:xml:ns:caldav namespace and mostly pass true as
        // the seventh flag, where the CardDAV entries pass true as the sixth.
        if (this.getCalDAVOptions().getUseCalDAV())
        {
            // Like the two similar entries in the CardDAV block, these two get no handlers here.
            _Property = new TElWebDAVProperty(this, "urn:ietf:params:xml:ns:caldav", "calendar-description", true, false, false, false, false, false, true, true);
            this.addProperty(_Property);

            _Property = new TElWebDAVProperty(this, "urn:ietf:params:xml:ns:caldav", "calendar-timezone", true, false, false, false, false, false, true, true);
            this.addProperty(_Property);
            
            _Property = new TElWebDAVProperty(null, "urn:ietf:params:xml:ns:caldav", "supported-calendar-data", true, true, true, false, false, false, true, false);
            _Property.setOnReadValue(new TSBWebDAVPropertyReadValueEvent(this, "doSupportedCalendarDataReadValue", new Class[]{DestructibleObject.class, String.class, String.class, String.class, Integer.TYPE, TSBString.class, TElXMLDOMElement.class, TSBBoolean.class}));
            _Property.setOnWriteValue(new TSBWebDAVPropertyWriteValueEvent(this, "doSuccessStubWriteValue", new Class[]{DestructibleObject.class, String.class, String.class, String.class, Integer.TYPE, String.class, TSBBoolean.class}));
            _Property.setOnRemove(new TSBWebDAVPropertyRemoveEvent(this, "doSuccessStubRemove", new Class[]{DestructibleObject.class, String.class, String.class, String.class, Integer.TYPE, TSBBoolean.class}));
            this.addProperty(_Property);

            _Property = new TElWebDAVProperty(null, "urn:ietf:params:xml:ns:caldav", "supported-calendar-component-set", true, true, true, false, false, false, true, false);
            _Property.setOnReadValue(new TSBWebDAVPropertyReadValueEvent(this, "doSupportedCalendarComponentSetReadValue", new Class[]{DestructibleObject.class, String.class, String.class, String.class, Integer.TYPE, TSBString.class, TElXMLDOMElement.class, TSBBoolean.class}));
            _Property.setOnWriteValue(new TSBWebDAVPropertyWriteValueEvent(this, "doSuccessStubWriteValue", new Class[]{DestructibleObject.class, String.class, String.class, String.class, Integer.TYPE, String.class, TSBBoolean.class}));
            _Property.setOnRemove(new TSBWebDAVPropertyRemoveEvent(this, "doSuccessStubRemove", new Class[]{DestructibleObject.class, String.class, String.class, String.class, Integer.TYPE, TSBBoolean.class}));
            this.addProperty(_Property);

            // Shares its local name with the CardDAV max-resource-size entry but reads through
            // doMaxCalResourceSizeReadValue.
            _Property = new TElWebDAVProperty(null, "urn:ietf:params:xml:ns:caldav", "max-resource-size", true, true, false, false, false, false, true, false);
            _Property.setOnReadValue(new TSBWebDAVPropertyReadValueEvent(this, "doMaxCalResourceSizeReadValue", new Class[]{DestructibleObject.class, String.class, String.class, String.class, Integer.TYPE, TSBString.class, TElXMLDOMElement.class, TSBBoolean.class}));
            _Property.setOnWriteValue(new TSBWebDAVPropertyWriteValueEvent(this, "doSuccessStubWriteValue", new Class[]{DestructibleObject.class, String.class, String.class, String.class, Integer.TYPE, String.class, TSBBoolean.class}));
            _Property.setOnRemove(new TSBWebDAVPropertyRemoveEvent(this, "doSuccessStubRemove", new Class[]{DestructibleObject.class, String.class, String.class, String.class, Integer.TYPE, TSBBoolean.class}));
            this.addProperty(_Property);

            // The handler names doMinDataTimeReadValue and doMaxDataTimeReadValue are bound by
            // string as written. They must match the method names exactly, whatever the property
            // names.
            _Property = new TElWebDAVProperty(null, "urn:ietf:params:xml:ns:caldav", "min-date-time", true, true, false, false, false, false, true, false);
            _Property.setOnReadValue(new TSBWebDAVPropertyReadValueEvent(this, "doMinDataTimeReadValue", new Class[]{DestructibleObject.class, String.class, String.class, String.class, Integer.TYPE, TSBString.class, TElXMLDOMElement.class, TSBBoolean.class}));
            _Property.setOnWriteValue(new TSBWebDAVPropertyWriteValueEvent(this, "doSuccessStubWriteValue", new Class[]{DestructibleObject.class, String.class, String.class, String.class, Integer.TYPE, String.class, TSBBoolean.class}));
            _Property.setOnRemove(new TSBWebDAVPropertyRemoveEvent(this, "doSuccessStubRemove", new Class[]{DestructibleObject.class, String.class, String.class, String.class, Integer.TYPE, TSBBoolean.class}));
            this.addProperty(_Property);

            _Property = new TElWebDAVProperty(null, "urn:ietf:params:xml:ns:caldav", "max-date-time", true, true, false, false, false, false, true, false);
            _Property.setOnReadValue(new TSBWebDAVPropertyReadValueEvent(this, "doMaxDataTimeReadValue", new Class[]{DestructibleObject.class, String.class, String.class, String.class, Integer.TYPE, TSBString.class, TElXMLDOMElement.class, TSBBoolean.class}));
            _Property.setOnWriteValue(new TSBWebDAVPropertyWriteValueEvent(this, "doSuccessStubWriteValue", new Class[]{DestructibleObject.class, String.class, String.class, String.class, Integer.TYPE, String.class, TSBBoolean.class}));
            _Property.setOnRemove(new TSBWebDAVPropertyRemoveEvent(this, "doSuccessStubRemove", new Class[]{DestructibleObject.class, String.class, String.class, String.class, Integer.TYPE, TSBBoolean.class}));
            this.addProperty(_Property);

            _Property = new TElWebDAVProperty(null, "urn:ietf:params:xml:ns:caldav", "max-instances", true, true, false, false, false, false, true, false);
            _Property.setOnReadValue(new TSBWebDAVPropertyReadValueEvent(this, "doMaxInstancesReadValue", new Class[]{DestructibleObject.class, String.class, String.class, String.class, Integer.TYPE, TSBString.class, TElXMLDOMElement.class, TSBBoolean.class}));
            _Property.setOnWriteValue(new TSBWebDAVPropertyWriteValueEvent(this, "doSuccessStubWriteValue", new Class[]{DestructibleObject.class, String.class, String.class, String.class, Integer.TYPE, String.class, TSBBoolean.class}));
            _Property.setOnRemove(new TSBWebDAVPropertyRemoveEvent(this, "doSuccessStubRemove", new Class[]{DestructibleObject.class, String.class, String.class, String.class, Integer.TYPE, TSBBoolean.class}));
            this.addProperty(_Property);

            _Property = new TElWebDAVProperty(null, "urn:ietf:params:xml:ns:caldav", "max-attendees-per-instance", true, true, false, false, false, false, true, false);
            _Property.setOnReadValue(new TSBWebDAVPropertyReadValueEvent(this, "doMaxAttendeesPerInstanceReadValue", new Class[]{DestructibleObject.class, String.class, String.class, String.class, Integer.TYPE, TSBString.class, TElXMLDOMElement.class, TSBBoolean.class}));
            _Property.setOnWriteValue(new TSBWebDAVPropertyWriteValueEvent(this, "doSuccessStubWriteValue", new Class[]{DestructibleObject.class, String.class, String.class, String.class, Integer.TYPE, String.class, TSBBoolean.class}));
            _Property.setOnRemove(new TSBWebDAVPropertyRemoveEvent(this, "doSuccessStubRemove", new Class[]{DestructibleObject.class, String.class, String.class, String.class, Integer.TYPE, TSBBoolean.class}));
            this.addProperty(_Property);

            // calendar-home-set follows the flag pattern of the ACL principal entries, with the
            // fifth flag true, rather than the CalDAV pattern with the seventh flag true.
            _Property = new TElWebDAVProperty(null, "urn:ietf:params:xml:ns:caldav", "calendar-home-set", true, true, true, false, true, false, false, false);
            _Property.setOnReadValue(new TSBWebDAVPropertyReadValueEvent(this, "doCalendarHomeSetReadValue", new Class[]{DestructibleObject.class, String.class, String.class, String.class, Integer.TYPE, TSBString.class, TElXMLDOMElement.class, TSBBoolean.class}));
            _Property.setOnWriteValue(new TSBWebDAVPropertyWriteValueEvent(this, "doSuccessStubWriteValue", new Class[]{DestructibleObject.class, String.class, String.class, String.class, Integer.TYPE, String.class, TSBBoolean.class}));
            _Property.setOnRemove(new TSBWebDAVPropertyRemoveEvent(this, "doSuccessStubRemove", new Class[]{DestructibleObject.class, String.class, String.class, String.class, Integer.TYPE, TSBBoolean.class}));
            this.addProperty(_Property);

            // Shares its local name with the CardDAV supported-collation-set but reads through
            // doCalSupportedCollationSetReadValue, and sets the seventh flag where the CardDAV one
            // does not.
            _Property = new TElWebDAVProperty(null, "urn:ietf:params:xml:ns:caldav", "supported-collation-set", true, true, true, false, false, false, true, false);
            _Property.setOnReadValue(new TSBWebDAVPropertyReadValueEvent(this, "doCalSupportedCollationSetReadValue", new Class[]{DestructibleObject.class, String.class, String.class, String.class, Integer.TYPE, TSBString.class, TElXMLDOMElement.class, TSBBoolean.class}));
            _Property.setOnWriteValue(new TSBWebDAVPropertyWriteValueEvent(this, "doSuccessStubWriteValue", new Class[]{DestructibleObject.class, String.class, String.class, String.class, Integer.TYPE, String.class, TSBBoolean.class}));
            _Property.setOnRemove(new TSBWebDAVPropertyRemoveEvent(this, "doSuccessStubRemove", new Class[]{DestructibleObject.class, String.class, String.class, String.class, Integer.TYPE, TSBBoolean.class}));
            this.addProperty(_Property);

            // calendar-data passes false as the seventh flag, unlike the other CalDAV entries with
            // handlers.
            _Property = new TElWebDAVProperty(null, "urn:ietf:params:xml:ns:caldav", "calendar-data", true, true, true, false, false, false, false, false);
            // As with address-data, this uses the extended read event with the extra
            // DestructibleObject parameter in its Class array.
            _Property.setOnReadExValue(new TSBWebDAVPropertyReadExValueEvent(this, "doCalendarDataReadValue", new Class[]{DestructibleObject.class, String.class, String.class, String.class, Integer.TYPE, TSBString.class, TElXMLDOMElement.class, DestructibleObject.class, TSBBoolean.class}));
            _Property.setOnWriteValue(new TSBWebDAVPropertyWriteValueEvent(this, "doSuccessStubWriteValue", new Class[]{DestructibleObject.class, String.class, String.class, String.class, Integer.TYPE, String.class, TSBBoolean.class}));
            _Property.setOnRemove(new TSBWebDAVPropertyRemoveEvent(this, "doSuccessStubRemove", new Class[]{DestructibleObject.class, String.class, String.class, String.class, Integer.TYPE, TSBBoolean.class}));
            this.addProperty(_Property);

        }

    }

    /**
     * Returns the first lock in lockList whose token appears in the If: header under a resource
     * whose path matches URL, or null when none does. Resources and their states are searched in
     * header order.
     */
    public final TElWebDAVLock unlockTokenProvided(String URL, TElWebDAVIfHeader ifHeader, ArrayList lockList) {

        TElWebDAVLock Result = null;
        TSBDumperDetailLevel ddlDebug = TSBDumperDetailLevel.ddlDebug;
        TElDumper dumper = SBDumper.Dumper;
        if ((dumper != null) && (dumper.getLevel().fpcOrdinal() != 0)) {
            dumper = SBDumper.Dumper;
            String className = "DAVServer";
            String subSystem = "SBWebDAVServer";
            String clazz = "TElWebDAVServer";
            dumper.writeString(ddlDebug, getInternalObjectID(), className, subSystem, clazz, "UnlockTokenProvided", "URL: " + URL);
            if (ifHeader != null) {
                dumper = SBDumper.Dumper;
                className = "DAVServer";
                subSystem = "SBWebDAVServer";
                clazz = "TElWebDAVServer";
                dumper.writeString(ddlDebug, getInternalObjectID(), className, subSystem, clazz, "UnlockTokenProvided", "IfHeader URL: " + ifHeader.getURL());
                dumper = SBDumper.Dumper;
                className = "DAVServer";
                subSystem = "SBWebDAVServer";
                clazz = "TElWebDAVServer";
                dumper.writeString(ddlDebug, getInternalObjectID(), className, subSystem, clazz, "UnlockTokenProvided", "IfHeader Count: " + SBStrUtils.intToStr(ifHeader.getCount()));
            }
            if (lockList != null) {
                dumper = SBDumper.Dumper;
                className = "DAVServer";
                subSystem = "SBWebDAVServer";
                clazz = "TElWebDAVServer";
                dumper.writeString(ddlDebug, getInternalObjectID(), className, subSystem, clazz, "UnlockTokenProvided", "LockList Count: " + SBStrUtils.intToStr(lockList.getCount()));
            }
        }
        for (int resIdx = 0; resIdx < ifHeader.getCount(); resIdx++) {
            // Paths are compared with urlComparePaths rather than plain string equality, so
            // resources whose path does not match URL are skipped entirely.
            if (SBWebDAVCommon.urlComparePaths(ifHeader.getResourceByIndex(resIdx).getURI(), URL)) {
                for (int stateIdx = 0; stateIdx < ifHeader.getResourceByIndex(resIdx).getCount(); stateIdx++) {
                    // Only states whose type has ordinal 0 are looked up in the lock list; states
                    // of any other type are ignored here.
                    if (ifHeader.getResourceByIndex(resIdx).getStateByIndex(stateIdx).getAType().fpcOrdinal() == 0) {
                        Result = SBWebDAVServer.findLockInList(lockList, ifHeader.getResourceByIndex(resIdx).getStateByIndex(stateIdx).getValue());
                        if (Result != null) {
                            // The first hit wins, so an earlier token in the header takes
                            // precedence over later ones.
                            return Result;
                        }
                    }
                }
            }
        }
        dumper = SBDumper.Dumper;
        if ((dumper != null) && (dumper.getLevel().fpcOrdinal() != 0) && (Result != null)) {
            dumper = SBDumper.Dumper;
            String className = "DAVServer";
            String subSystem = "SBWebDAVServer";
            String clazz = "TElWebDAVServer";
            dumper.writeString(ddlDebug, getInternalObjectID(), className, subSystem, clazz, "UnlockTokenProvided", "Result URL: " + Result.getURL());
            dumper = SBDumper.Dumper;
            className = "DAVServer";
            subSystem = "SBWebDAVServer";
            clazz = "TElWebDAVServer";
            dumper.writeString(ddlDebug, getInternalObjectID(), className, subSystem, clazz, "UnlockTokenProvided", "Result Token: " + Result.getToken());
            dumper = SBDumper.Dumper;
            className = "DAVServer";
            subSystem = "SBWebDAVServer";
            clazz = "TElWebDAVServer";
            dumper.writeString(ddlDebug, getInternalObjectID(), className, subSystem, clazz, "UnlockTokenProvided", "Result Scope: " + SBStrUtils.intToStr(Result.getScope().fpcOrdinal()));
        }
        return Result;

    }

    /**
     * Array parameters are single-slot out values. On return, lock[0] holds the matched lock or
     * null, statusCode[0] is 0, 400, 412 or 207, and XMLStr[0] holds a multistatus body only when
     * the status is 207. A true result means nothing blocks the unlock.
     */
    public final boolean unlockURL(String URL, String token, ArrayList lockList[], final TElWebDAVLock[] lock, /* Ref */ int statusCode[], String XMLStr[]) {
        boolean Result = false;
        TElWebDAVIfHeader ifHeader = null;
        TElWebDAVLock sourceLock = null;

        try {
            boolean sourceTokenNotLost = true;
            TSBDumperDetailLevel ddlDebug = TSBDumperDetailLevel.ddlDebug;
            TElDumper dumper = SBDumper.Dumper;
            if ((dumper != null) && (dumper.getLevel().fpcOrdinal() != 0)) {
                dumper = SBDumper.Dumper;
                String className = "DAVServer";
                String subSystem = "SBWebDAVServer";
                String clazz = "TElWebDAVServer";
                dumper.writeString(ddlDebug, getInternalObjectID(), className, subSystem, clazz, "UnlockURL", "URL: " + URL);
                dumper = SBDumper.Dumper;
                className = "DAVServer";
                subSystem = "SBWebDAVServer";
                clazz = "TElWebDAVServer";
                dumper.writeString(ddlDebug, getInternalObjectID(), className, subSystem, clazz, "UnlockURL", "Token: " + token);
            }

            /* Clear out parameters */
            lock[0] = null;
            // These are reset before any early return. lockList[0] is not reset, so on the 400 and
            // 412 paths it still holds whatever the caller passed in.
            statusCode[0] = 0;
            XMLStr[0] = "";

            ifHeader = new TElWebDAVIfHeader(URL);
            try {

                /* Parse and evaluate the If: header */
                if (!SBWebDAVServer.emptyLockToken(token)) {
                    // A header that fails to parse gives 400 and false. A header that parses but
                    // fails evaluation gives 412 and false.
                    if (!ifHeader.process(token)) {
                        statusCode[0] = 400; //400
                        return Result;
                    }

                    if (!evaluateIfHeader(ifHeader)) {
                        statusCode[0] = 412;   //412
                        return Result;
                    }
                }

                /* Check if that URL is locked */
                lockList[0] = FGlobalLockList.findAll(URL);
                // No lock covers URL, so the call succeeds with statusCode left at 0.
                if (lockList[0].getCount() == 0) {
                    Result = true; // URL didn't contain any locks - unlock succeeded
                } else {
                    // Assume failure until a provided token is shown to match a lock.
                    sourceTokenNotLost = false;
                    sourceLock = null;
                    /* Perform unlock operation only on not-empty lock tokens. In case of empty tokens
                        perform "locked status" check only. No unlock is performed */
                    if (!SBWebDAVServer.emptyLockToken(token)) {
                        /* If token is specified along with URL - check if it is lost. If it is lost,
                                    perform the same checks as for empty token input. */
                        sourceLock = unlockTokenProvided(URL, ifHeader, lockList[0]);
                        lock[0] = sourceLock; // in case of failure sourceLock is surely nil, meaning the output parameter is surely nil
                        sourceTokenNotLost = sourceLock != null;

                        if (sourceTokenNotLost) {
                            // Even with a matching token, any listed lock that is in use and not
                            // yet unlocked turns the outcome into the 423 report.
                            for (int i = 0; i < lockList[0].getCount(); i++) {
                                if (((TElWebDAVLock) lockList[0].getItem(i)).getInUse() && !((TElWebDAVLock) lockList[0].getItem(i)).getUnlocked()) {
                                    sourceTokenNotLost = false;
                                    break;
                                }
                            }
                        }
                    }

                    if (sourceTokenNotLost) {
                        /* Token matched a lock and no listed lock is still in use - unlock succeeded */
                        Result = true;
                    } else {

                        /* Locked resource exists - add the 423 status */

                        XMLStr[0] = "";
                        // One response element is written per lock found for URL, not only for the
                        // blocking ones.
                        for (int i = 0; i < lockList[0].getCount(); i++) {
                            String href = ((TElWebDAVLock) lockList[0].getItem(i)).getURL();
                            if (href != null) {
                                // The ampersand must be replaced first, or the ampersands
                                // introduced by the lt and gt entities would be escaped again. For
                                // example, "a&b<c" becomes "a&amp;b&lt;c".
                                href = href.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
                            }
                            XMLStr[0] = XMLStr[0] + "<d:response>" +
                                    "<d:href>" + href + "</d:href>" +
                                    "<d:status>HTTP/1.1 423 Locked</d:status>" +
                                    "<d:error><d:lock-token-submitted/></d:error>" +
                                    "</d:response>";
                        }
                        // The prefix d is bound to the DAV: namespace, which every element built
                        // above relies on.
                        XMLStr[0] = "<?xml version=\"1.0\" encoding=\"utf-8\" ?>" +
                                "<d:multistatus xmlns:d=\"DAV:\">" +
                                XMLStr[0] +
                                "</d:multistatus>";
                        statusCode[0] = 207; //207

                    }

                }


                return Result;
            } finally {
                // freeAndNil works through a one-element array, so the emptied reference is copied
                // back afterwards. Because this runs in finally, the header is released on every
                // return path.
                Object[] headerRef = {ifHeader};
                SBUtils.freeAndNil(headerRef);
                ifHeader = (TElWebDAVIfHeader) headerRef[0];
                dumper = SBDumper.Dumper;
                // Debug output is written in finally so it shows the final out values, including
                // those of the early 400 and 412 returns.
                if ((dumper != null) && (dumper.getLevel().fpcOrdinal() != 0)) {
                    String className = "DAVServer";
                    String subSystem = "SBWebDAVServer";
                    String clazz = "TElWebDAVServer";
                    if (lockList[0] != null) {
                        dumper = SBDumper.Dumper;
                        className = "DAVServer";
                        subSystem = "SBWebDAVServer";
                        clazz = "TElWebDAVServer";
                        dumper.writeString(ddlDebug, getInternalObjectID(), className, subSystem, clazz, "UnlockURL", "LockList: " + SBStrUtils.intToStr(lockList[0].getCount()));

                        for (int i = 0; i < lockList[0].getCount(); i++) {
                            dumper = SBDumper.Dumper;
                            className = "DAVServer";
                            subSystem = "SBWebDAVServer";
                            clazz = "TElWebDAVServer";
                            dumper.writeString(ddlDebug, getInternalObjectID(), className, subSystem, clazz, "UnlockURL", "Item URL: " + ((TElWebDAVLock) lockList[0].getItem(i)).getURL());

                        }
                    }

                    if (lock[0] != null) {
                        dumper = SBDumper.Dumper;
                        className = "DAVServer";
                        subSystem = "SBWebDAVServer";
                        clazz = "TElWebDAVServer";
                        dumper.writeString(ddlDebug, getInternalObjectID(), className, subSystem, clazz, "UnlockURL", "Lock URL: " + lock[0].getURL());

                    }

                    dumper = SBDumper.Dumper;
                    className = "DAVServer";
                    subSystem = "SBWebDAVServer";
                    clazz = "TElWebDAVServer";
                    dumper.writeString(ddlDebug, getInternalObjectID(), className, subSystem, clazz, "UnlockURL", "StatusCode: " + SBStrUtils.intToStr(statusCode[0]));

                    dumper = SBDumper.Dumper;
                    className = "DAVServer";
                    subSystem = "SBWebDAVServer";
                    clazz = "TElWebDAVServer";
                    dumper.writeString(ddlDebug, getInternalObjectID(), className, subSystem, clazz, "UnlockURL", "XMLStr: " + XMLStr[0]);

                    dumper = SBDumper.Dumper;
                    className = "DAVServer";
                    subSystem = "SBWebDAVServer";
                    clazz = "TElWebDAVServer";
                    dumper.writeString(ddlDebug, getInternalObjectID(), className, subSystem, clazz, "UnlockURL", "Result: " + SBUtils.sbBoolToStr(Result));

                }
            }
        } catch (Throwable thrown) {
            // Lets checked throwables from the body pass through unchanged without a throws
            // clause.
            throw rethrowUnchecked(thrown);
        }

    }

    /**
     * Returns the first lock that findFirst reports for URL, or null when there is none or the
     * global list is absent.
     */
    public final TElWebDAVLock urlLocked(String URL) {
        TSBDumperDetailLevel ddlDebug = TSBDumperDetailLevel.ddlDebug;
        TElDumper dumper = SBDumper.Dumper;
        if ((dumper != null) && (dumper.getLevel().fpcOrdinal() != 0)) {
            dumper = SBDumper.Dumper;
            String className = "DAVServer";
            String subSystem = "SBWebDAVServer";
            String clazz = "TElWebDAVServer";
            dumper.writeString(ddlDebug, getInternalObjectID(), className, subSystem, clazz, "URLLocked", "URL: " + URL);
        }

        TElWebDAVLock Result = null;

        if (FGlobalLockList != null) {
            // Every enter is paired with done in the finally below, so the list is released even
            // if the search throws.
            FGlobalLockList.enter(true);
            DestructibleObject tmpJob = null;
            try {
                DestructibleObject[] jobRef = {null};
                Result = FGlobalLockList.findFirst(jobRef, URL);
                // The search handle is copied out so the finally block can close it. It stays null
                // if findFirst throws, and it is still passed to findClose in that case.
                tmpJob = jobRef[0];
            } finally {
                FGlobalLockList.findClose(tmpJob);
                FGlobalLockList.done();
            }
        }
        dumper = SBDumper.Dumper;
        if ((dumper != null) && (dumper.getLevel().fpcOrdinal() != 0) && (Result != null)) {
            dumper = SBDumper.Dumper;
            String className = "DAVServer";
            String subSystem = "SBWebDAVServer";
            String clazz = "TElWebDAVServer";
            dumper.writeString(ddlDebug, getInternalObjectID(), className, subSystem, clazz, "URLLocked", "Result URL: " + Result.getURL());

            dumper = SBDumper.Dumper;
            className = "DAVServer";
            subSystem = "SBWebDAVServer";
            clazz = "TElWebDAVServer";
            dumper.writeString(ddlDebug, getInternalObjectID(), className, subSystem, clazz, "URLLocked", "Result Token: " + Result.getToken());

            dumper = SBDumper.Dumper;
            className = "DAVServer";
            subSystem = "SBWebDAVServer";
            clazz = "TElWebDAVServer";
            dumper.writeString(ddlDebug, getInternalObjectID(), className, subSystem, clazz, "URLLocked", "Result Scope: " + SBStrUtils.intToStr(Result.getScope().fpcOrdinal()));
        }


        return Result;

    }

    // Rethrows any throwable without it having to be declared.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        // The cast is unchecked after erasure, so the original throwable is thrown as-is. The
        // declared return type only lets callers write "throw rethrowUnchecked(...)".
        throw (T) thrown;
    }

  // rethrows checked exceptions without declaring them
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
