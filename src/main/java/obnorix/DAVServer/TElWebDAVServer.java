package obnorix.DAVServer;

import app.crypto.support.FileHandle;
import app.crypto.support.ArrayHelper;
import app.crypto.support.EventSender;

import obnorix.Base.ArrayList;
import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBDumper;
import obnorix.Base.SBRandom;
import obnorix.Base.SBEncoding;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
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
import obnorix.Base.TElVFSEntryInformation;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TElX509CertificateValidateResult;
import obnorix.Base.TElVFSOutputFileHandle;
import obnorix.Base.TElVFSEntryInformationList;
import obnorix.Base.TNotifyEvent;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBCertificateValidateEvent;
import obnorix.Base.TSBCertificateValidity;
import obnorix.Base.TSBCloseConnectionEvent;
import obnorix.Base.TSBCloseReason;
import obnorix.Base.TSBDataEvent;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBErrorEvent;
import obnorix.Base.TSBFileSeekOrigin;
import obnorix.Base.TSBFileShareMode;
import obnorix.Base.TSBFileType;
import obnorix.Base.TSBInteger;
import obnorix.Base.TSBLong;
import obnorix.Base.TSBObjectList;
import obnorix.Base.TSBOpenConnectionEvent;
import obnorix.Base.TSBReceiveEvent;
import obnorix.Base.TSBSendEvent;
import obnorix.Base.TSBString;
import obnorix.Cloud.KMIPCertificateValueReader;
import obnorix.DAVCommon.EElWebDAVServerError;
import obnorix.DAVCommon.EElWebDAVError;
import obnorix.DAVCommon.EElWebDAVClientError;
import obnorix.DAVCommon.EElVCardCalError;
import obnorix.DAVCommon.SBWebDAVCommon;
import obnorix.DAVCommon.TElDirInfoAttribute;
import obnorix.DAVCommon.TElDirInfoPropertiesList;
import obnorix.DAVCommon.TElDirInfo;
import obnorix.DAVCommon.TElVCalendar;
import obnorix.DAVCommon.TElVCard;
import obnorix.DAVCommon.TElWebDAVACE;
import obnorix.DAVCommon.TElWebDAVACLRestrictions;
import obnorix.DAVCommon.TElCardDavParamFilter;
import obnorix.DAVCommon.TElCardDavPropFilter;
import obnorix.DAVCommon.TElDirInfoProperty;
import obnorix.DAVCommon.TElWebDAVFilter;
import obnorix.DAVCommon.TElWebDAVLock;
import obnorix.DAVCommon.TElWebDAVNamespacePrefixMap;
import obnorix.HTTPCommon.TElHTTPUtils;
import obnorix.DAVCommon.TElWebDAVPropertyInfo;
import obnorix.DAVCommon.TSBWebDAVACLError;
import obnorix.HTTPCommon.TSBHTTPAuthMechanism;
import obnorix.DAVCommon.TElWebDAVTextMatchFilter;
import obnorix.DAVCommon.TSBWebDAVDepth;
import obnorix.DAVCommon.TSBWebDAVLockScope;
import obnorix.HTTPServer.SBHTTPSServer;
import obnorix.HTTPServer.TElHTTPSServer;
import obnorix.HTTPServer.TElHTTPServerRequestParams;
import obnorix.HTTPServer.TElHTTPServerResponseParams;
import obnorix.HTTPServer.TSBGetUserDigestAuthInfoEvent;
import obnorix.HTTPServer.TSBHTTPAfterAuthorizationEvent;
import obnorix.HTTPServer.TSBHTTPRequestBodyEvent;
import obnorix.HTTPServer.TSBHTTPRequestHeadersEvent;
import obnorix.HTTPServer.TSBVerifyUserAuthInfoEvent;
import obnorix.SSLCommon.TElClientCertURLsSSLExtension;
import obnorix.SSLCommon.TElSSLCertificateTypeHandler;
import obnorix.SSLCommon.TElCustomSSLExtensions;
import obnorix.SSLCommon.TElSSLCertificateType;
import obnorix.SSLCommon.TElServerSSLExtensions;
import obnorix.SSLCommon.TSBExtensionsPreparedEvent;
import obnorix.SSLCommon.TSBExtensionsReceivedEvent;
import obnorix.SSLCommon.TSBRenegotiationStartEvent;
import obnorix.SSLCommon.TSBSSLExtensionDisposition;
import obnorix.SSLServer.TElSessionPool;
import obnorix.SSLServer.TSBAuthenticationLevel;
import obnorix.SSLServer.TSBCertificateURLsEvent;
import obnorix.SSLServer.TSBServerKeyNeededEvent;
import obnorix.SSLServer.TSBServerSrpDbNeededEvent;
import obnorix.XML.SBXMLUtils;
import obnorix.XML.TElXMLCodec;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;
import java.util.Date;
import obnorix.XML.TElXMLUTF8Codec;
import obnorix.XML.TElXMLNamespaceMap;
import obnorix.XML.TElXMLNodeSet;
import java.util.Collections;

/**
 * Property read handlers for the WebDAV server. Each one fills the caller's Value holder, or
 * appends a child to Element, and always sets Success. Results go in through fpcDeepCopy because
 * reassigning a parameter would never reach the caller.
 *
 * Helpers that build the WebDAV response elements for principal property search
 * and PROPFIND requests, including the handling of calendar and address data.
 *
 * WebDAV server control that answers the computed CalDAV and CardDAV properties and passes TLS and
 * connection events on to user handlers. Each read or write handler reports success through its
 * TSBBoolean result argument rather than a return value.
 *
 * WebDAV server over the transport control base. It forwards TLS key, SRP and extension callbacks
 * to its own events and builds the ACL-related property values (current user principal, group
 * member set, group membership, inherited ACL set) from FPrincipal, FCurrentRequest and the ACL
 * options.
 *
 * WebDAV server component.
 *
 * Evaluates WebDAV text-match filters against directory properties and attributes, comparing
 * values with the collation the filter selects.
 *
 * WebDAV Server class
 *
 * Implements a WebDAV server.
 *
 * WebDAV server that keeps per-request state (current request, response, lock, body data and
 * response XML) in fields, so only one request at a time can be handled per instance.
 *
 * Handles WebDAV requests. Each process*Req method reads FCurrentRequest and the body in FData,
 * then answers through doStatusCode, FCurrentResponse headers and FResponse.
 *
 * WebDAV server control. Report bodies are built as XML and written into FResponse, and the status
 * goes out through doStatusCode.
 *
 *  WebDAV request dispatching and response formatting in server side.
 *
 *  WebDAV server component built on top of an HTTPS server.
 *
 * The WebDAV server keeps its property table in FPropList and rebuilds it from the current option
 * values in setupStandardProperties.
 *
 * WebDAV server on top of an HTTPS server. It answers property reads through the do...ReadValue
 * methods, which take the url and report the outcome through the value and handled holders.
 */
public class TElWebDAVServer extends TElTransportControlBase
{
	/**
	 * SSL settings, certificate storages, extensions and the active state are read from
	 * FHTTPSServer rather than kept here. Those getters therefore need it to be assigned.
	 */
    protected TElHTTPSServer FHTTPSServer;
    protected boolean FUseWellKnownURIs;
    /**
     * Principal found for FUsername, set only when ACL and a principal backend are both
     * configured.
     */
    protected TElWebDAVPrincipal FPrincipal;
    protected TElHashFunction FCurrentHash;
    protected int FSendBufferSize;
    protected long FUploadLimit;
    protected long FUploaded;
    protected String FServerName;
	/**
	 * The current user name is used to look up the principal for principal-URL reads.
	 */
    /**
     * Name of the last user accepted by doVerifyUserAuthInfo. It is empty until the first
     * acceptance.
     */
    protected String FUsername = SBStrUtils.EmptyString;
    /**
     * Read only by setupStandardProperties. Changing it adds or drops the Win32 properties only on
     * the next rebuild.
     */
    protected boolean FMSCompatible;
    protected long FDefaultLockTimeout;
    protected boolean FAllowInfinity;
    /// <summary>
    ///  Specifies whether to publish the exclusive locks of the server.
    /// </summary>
    protected boolean FPublishExclusiveLocks;
    /// <summary>
    ///  Specifies whether to publish the shared locks of the server.
    /// </summary>
    protected boolean FPublishSharedLocks;
    protected boolean FRedirectToCalendar;
    protected boolean FRedirectToAddressBook;
    protected boolean FDeleteWithProperties;
    protected TElWebDAVACLOptions FACLOptions;
    protected TElCardDAVOptions FCardDAVOptions;
    protected TElCalDAVOptions FCalDAVOptions;
   /**
    * Holds the namespaces of the registered properties, used to prefix their names.
    */
    protected TElWebDAVNamespacePrefixMap FNSMap;
    /**
     * Extension-to-type pairs in "name=value" form, filled by setupStandardMimeTypes.
     */
    protected TElStringList FMIMETypesMap;
    protected TSBString FPutURL = new TSBString();
    protected TSBBoolean FPutVCard = new TSBBoolean();
    protected TSBBoolean FPutCal = new TSBBoolean();
	/**
	 * Gives access to file tags and entry information for URLs that are not principal resources.
	 */
    /**
     * Receives property writes as file tags. It is dereferenced unconditionally in
     * doWriteProperty.
     */
    protected TElCustomFileSystemAdapter FFSAdapter;
    /**
     * urlLocked checks this for null, but unlockURL uses it directly, so it must be set before any
     * unlock.
     */
    protected TElWebDAVCustomLockList FGlobalLockList;
    protected EventSender FCurrentFile;
    protected TElWebDAVLock FCurrentLock;
    /**
     * The request being answered. setResponseHeaders reads its Connection value.
     */
    protected TElHTTPServerRequestParams FCurrentRequest;
    /**
     * The response being built. setResponseHeaders fills in its server name, content type and
     * keep-alive flag.
     */
    protected TElHTTPServerResponseParams FCurrentResponse;
    protected ArrayList FExpandedList;
    protected boolean FPutStarted;
    protected boolean FSkipData;
    protected EventSender FTag;
	/**
	 * Every event field starts as an empty event object, so the getters below never copy from
	 * null.
	 */
    protected TSBWebDAVBeforeRequestEvent FOnBeforeRequest = new TSBWebDAVBeforeRequestEvent();
    protected TSBWebDAVRequestEvent FOnRequest = new TSBWebDAVRequestEvent();
    protected TSBWebDAVResponseEvent FOnResponse = new TSBWebDAVResponseEvent();
	/**
	 * Handlers of this event may replace the status code; doStatusCode sends the replaced value,
	 * not the one it was given.
	 */
    protected TSBWebDAVStatusCodeEvent FOnStatusCode = new TSBWebDAVStatusCodeEvent();
    protected TSBWebDAVBeforeUploadEvent FOnBeforeUpload = new TSBWebDAVBeforeUploadEvent();
    protected TSBWebDAVBeforeDownloadEvent FOnBeforeDownload = new TSBWebDAVBeforeDownloadEvent();
    /// <summary>
    ///  Occurs when the given file transfer operation has been finished.
    /// </summary>
    protected TSBWebDAVTransferFinishedEvent FOnTransferFinished = new TSBWebDAVTransferFinishedEvent();
    protected TSBGetUserDigestAuthInfoEvent FOnGetUserDigestAuthInfo = new TSBGetUserDigestAuthInfoEvent();
    /// <summary>
    ///  Occurs when authentication info needs to be verified.
    /// </summary>
    protected TSBVerifyUserAuthInfoEvent FOnVerifyUserAuthInfo = new TSBVerifyUserAuthInfoEvent();
    /**
     * Only whether this event's method target is null is checked here. It decides whether the
     * quota properties are registered on the next rebuild.
     */
    protected TSBWebDAVQueryQuotaEvent FOnQueryQuota = new TSBWebDAVQueryQuotaEvent();
    protected TSBServerSrpDbNeededEvent FSRPDbNeeded = new TSBServerSrpDbNeededEvent();
    protected String FRespXML;
    protected TElMemoryStream FData = new TElMemoryStream();
    /**
     * The response body buffer, handed to the OnResponse handler together with FCurrentResponse.
     */
    protected TElMemoryStream FResponse = new TElMemoryStream();
   /**
    * Properties registered through addProperty, unique by namespace and name.
    */
    /**
     * Entries here are freed by setupStandardProperties, so the list is treated as owning them.
     */
    protected ArrayList FPropList = new ArrayList();
    /**
     * Headers are sent by default.
     */
    protected boolean FSendHeaders = true;
    protected String FResponseContentType;
    protected TSBSendEvent FOnSend = new TSBSendEvent();
    protected TSBReceiveEvent FOnReceive = new TSBReceiveEvent();
    protected TSBOpenConnectionEvent FOnOpenConnection = new TSBOpenConnectionEvent();
    protected TNotifyEvent FOnCiphersNegotiated = new TNotifyEvent();
    protected TSBErrorEvent FOnSSLError = new TSBErrorEvent();
    protected TSBCertificateValidateEvent FOnCertificateValidate = new TSBCertificateValidateEvent();
    protected TSBExtensionsReceivedEvent FOnExtensionsReceived = new TSBExtensionsReceivedEvent();
    protected TSBExtensionsPreparedEvent FOnExtensionsPrepared = new TSBExtensionsPreparedEvent();
    protected TSBServerKeyNeededEvent FOnKeyNeeded = new TSBServerKeyNeededEvent();
    protected TSBRenegotiationStartEvent FOnRenegotiationStart = new TSBRenegotiationStartEvent();
    protected TSBCertificateURLsEvent FOnCertificateURLs = new TSBCertificateURLsEvent();
    protected TSBCloseConnectionEvent FOnCloseConnection = new TSBCloseConnectionEvent();

    static
    {
        fpc_init_typed_consts_helper();
    }

    /**
     * Reads the content length of the entry at url from the file system adapter. On success it
     * sets value to the size and handled to true.
     */
    public final void doContentLengthReadValue(EventSender sender, String url, String ns, String name, TSBString value, TElXMLDOMElement node, TSBBoolean handled)
    {
        Object info = null;
        final String __func__ = "DoContentLengthReadValue";
        TElDumper dumper = SBDumper.Dumper;
        // Debug output is built only when a dumper exists and its level ordinal is nonzero, so the
        // string work costs nothing when logging is off.
        if (dumper != null && dumper.getLevel().fpcOrdinal() != 0)
        {
            // concat writes its result through a one-element array, which is cleared and set to
            // empty before use.
            String[] urlMsg = new String[1];
            ArrayHelper.clearStrings(urlMsg, 0);
            urlMsg[0] = "";
            ArrayHelper.concat(urlMsg, "URL: ", url);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", __func__, 
                urlMsg[0]);
        }

        info = new TElVFSEntryInformation();
        try
        {
            TSBBoolean assignTmp = null;
            // A nonzero result from the adapter means the entry could not be read. handled becomes
            // false and value is not touched.
            if (FFSAdapter.getEntryInformation(url, (TElVFSEntryInformation)(info)) != 0)
                assignTmp = TSBBoolean.assign(false);
            else
            {
                // The size is written as a decimal string, so a 2048-byte file gives "2048".
                TSBString.assign(SBStrUtils.intToStr(((TElVFSEntryInformation)(info)).getSize())).fpcDeepCopy(value);
                assignTmp = TSBBoolean.assign(true);
            }
            // handled and value are caller-owned holders. The result is deep-copied into them,
            // because rebinding the parameter would not reach the caller.
            assignTmp.fpcDeepCopy(handled);
        }
        finally
        {
            // freeAndNil takes its argument by reference, so info is wrapped in a one-element
            // array and read back afterwards. The finally block frees the entry information even
            // if the adapter throws.
            Object[] infoRef = {info};
            SBUtils.freeAndNil(infoRef);
            info = infoRef[0];
        }

        dumper = SBDumper.Dumper;
        if (dumper != null && dumper.getLevel().fpcOrdinal() != 0)
        {
            TSBString valueTmp = new TSBString();
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", __func__, 
                KMIPCertificateValueReader.concatValue("Value: ", value, valueTmp, valueTmp));
            String[] successMsg = new String[1];
            ArrayHelper.clearStrings(successMsg, 0);
            successMsg[0] = "";
            ArrayHelper.concat(successMsg, "Success: ", SBUtils.sbBoolToStr(TSBBoolean.assign(handled)));
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", __func__, 
                successMsg[0]);
        }

    }

    /**
     * Reads the creation date of the entry at url from the file system adapter. On success it sets
     * value and handled to true.
     */
    public final void doCreationDateReadValue(EventSender sender, String url, String ns, String name, TSBString value, TElXMLDOMElement node, TSBBoolean handled)
    {
        Object info = null;
        final String __func__ = "DoCreationDateReadValue";
        TElDumper dumper = SBDumper.Dumper;
        if (dumper != null && dumper.getLevel().fpcOrdinal() != 0)
        {
            String[] urlMsg = new String[1];
            ArrayHelper.clearStrings(urlMsg, 0);
            urlMsg[0] = "";
            ArrayHelper.concat(urlMsg, "URL: ", url);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", __func__, 
                urlMsg[0]);
        }

        info = new TElVFSEntryInformation();
        try
        {
            TSBBoolean assignTmp = null;
            if (FFSAdapter.getEntryInformation(url, (TElVFSEntryInformation)(info)) != 0)
                assignTmp = TSBBoolean.assign(false);
            else
            {
                // The creation time is formatted by dateTimeToISOTime. The rest of the flow
                // matches the content-length reader.
                TSBString.assign(SBWebDAVCommon.dateTimeToISOTime(((TElVFSEntryInformation)(info)).getDateCreated())).fpcDeepCopy(value);
                assignTmp = TSBBoolean.assign(true);
            }
            assignTmp.fpcDeepCopy(handled);
        }
        finally
        {
            Object[] infoRef = {info};
            SBUtils.freeAndNil(infoRef);
            info = infoRef[0];
        }

        dumper = SBDumper.Dumper;
        if (dumper != null && dumper.getLevel().fpcOrdinal() != 0)
        {
            TSBString valueTmp = new TSBString();
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", __func__, 
                KMIPCertificateValueReader.concatValue("Value: ", value, valueTmp, valueTmp));
            String[] successMsg = new String[1];
            ArrayHelper.clearStrings(successMsg, 0);
            successMsg[0] = "";
            ArrayHelper.concat(successMsg, "Success: ", SBUtils.sbBoolToStr(TSBBoolean.assign(handled)));
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", __func__, 
                successMsg[0]);
        }

    }

    /**
     * Fills node with the privileges the ACL options handler reports for url and FPrincipal.
     * handled is true only if the handler exists and grants read-current-user-privilege-set.
     */
    public final void doCurrentUserPrivilegeSetReadValue(EventSender sender, String url, String ns, String name, TSBString value, TElXMLDOMElement node, TSBBoolean handled)
    {
        TElXMLDOMDocument doc = null;
        TElXMLDOMNode child = null;
        final String __func__ = "DoCurrentUserPrivilegeSetReadValue";
        TSBInteger privs = new TSBInteger();
        TElDumper dumper = SBDumper.Dumper;
        if (dumper != null && dumper.getLevel().fpcOrdinal() != 0)
        {
            String[] urlMsg = new String[1];
            ArrayHelper.clearStrings(urlMsg, 0);
            urlMsg[0] = "";
            ArrayHelper.concat(urlMsg, "URL: ", url);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", __func__, 
                urlMsg[0]);
            String[] nsMsg = new String[1];
            ArrayHelper.clearStrings(nsMsg, 0);
            nsMsg[0] = "";
            ArrayHelper.concat(nsMsg, "NS: ", ns);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", __func__, 
                nsMsg[0]);
            String[] nameMsg = new String[1];
            ArrayHelper.clearStrings(nameMsg, 0);
            nameMsg[0] = "";
            ArrayHelper.concat(nameMsg, "Name: ", name);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", __func__, 
                nameMsg[0]);
        }

        TSBBoolean assignTmp = null;
        // no handler assigned for reading the current user's privileges
        if (getACLOptions().getOnReadCurrentUserPrivileges().method.method == null)
            assignTmp = TSBBoolean.assign(false);
        else
        {
            // The handler fills privs as a bit mask for this URL and the current principal. privs
            // starts fresh on every call, so a handler that sets nothing leaves no privilege bits.
            getACLOptions().getOnReadCurrentUserPrivileges().invoke(this, url, FPrincipal, privs);
            // Privileges are reported only if the handler grants the right to read them; otherwise
            // handled is set to false and the method returns early, skipping the trailing debug
            // output.
            if (TSBInteger.not_equal(TSBInteger.and(privs, SBWebDAVServer.wdpReadCurrUserPrivilegeSet), SBWebDAVServer.wdpReadCurrUserPrivilegeSet))
            {
                TSBBoolean.assign(false).fpcDeepCopy(handled);
                return;
            }
            else
            {
                dumper = SBDumper.Dumper;
                // The full owner document is written at trace level, and only when a dumper is
                // active and the document exists.
                if (dumper != null && dumper.getLevel().fpcOrdinal() != 0 && (node.getOwnerDocument() != null))
                {
                    String[] docMsg = new String[1];
                    ArrayHelper.clearStrings(docMsg, 0);
                    docMsg[0] = "";
                    ArrayHelper.concat(docMsg, "Element OwnerDocument: ", node.getOwnerDocument().getInnerXML());
                    SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", __func__, 
                        docMsg[0]);
                }

                // Privilege elements are created in the document that owns node, so they can be
                // appended to it. Here the owner document is used without the null check that
                // guards the trace output above.
                doc = node.getOwnerDocument();
                // Each set bit appends one DAV:privilege element wrapping a single privilege name,
                // always in this order. For example, a mask with the read, write and
                // read-current-user-privilege-set bits gives three children: read,
                // read-current-user-privilege-set, write. The read-current-user-privilege-set
                // entry always appears, because its bit is required to get this far.
                if (TSBInteger.greater(TSBInteger.and(privs, SBWebDAVServer.wdpRead), 0))
                {
                    child = doc.createElementNS("DAV:", appendPrefix("DAV:", "privilege"));
                    node.appendChild(child);
                    child.appendChild(doc.createElementNS("DAV:", appendPrefix("DAV:", "read")));
                }

                if (TSBInteger.greater(TSBInteger.and(privs, SBWebDAVServer.wdpReadACL), 0))
                {
                    child = doc.createElementNS("DAV:", appendPrefix("DAV:", "privilege"));
                    node.appendChild(child);
                    child.appendChild(doc.createElementNS("DAV:", appendPrefix("DAV:", "read-acl")));
                }

                if (TSBInteger.greater(TSBInteger.and(privs, SBWebDAVServer.wdpReadCurrUserPrivilegeSet), 0))
                {
                    child = doc.createElementNS("DAV:", appendPrefix("DAV:", "privilege"));
                    node.appendChild(child);
                    child.appendChild(doc.createElementNS("DAV:", appendPrefix("DAV:", "read-current-user-privilege-set")));
                }

                if (TSBInteger.greater(TSBInteger.and(privs, SBWebDAVServer.wdpWrite), 0))
                {
                    child = doc.createElementNS("DAV:", appendPrefix("DAV:", "privilege"));
                    node.appendChild(child);
                    child.appendChild(doc.createElementNS("DAV:", appendPrefix("DAV:", "write")));
                }

                if (TSBInteger.greater(TSBInteger.and(privs, SBWebDAVServer.wdpWriteProps), 0))
                {
                    child = doc.createElementNS("DAV:", appendPrefix("DAV:", "privilege"));
                    node.appendChild(child);
                    child.appendChild(doc.createElementNS("DAV:", appendPrefix("DAV:", "write-properties")));
                }

                if (TSBInteger.greater(TSBInteger.and(privs, SBWebDAVServer.wdpWriteContent), 0))
                {
                    child = doc.createElementNS("DAV:", appendPrefix("DAV:", "privilege"));
                    node.appendChild(child);
                    child.appendChild(doc.createElementNS("DAV:", appendPrefix("DAV:", "write-content")));
                }

                if (TSBInteger.greater(TSBInteger.and(privs, SBWebDAVServer.wdpWriteACL), 0))
                {
                    child = doc.createElementNS("DAV:", appendPrefix("DAV:", "privilege"));
                    node.appendChild(child);
                    child.appendChild(doc.createElementNS("DAV:", appendPrefix("DAV:", "write-acl")));
                }

                if (TSBInteger.greater(TSBInteger.and(privs, SBWebDAVServer.wdpBind), 0))
                {
                    child = doc.createElementNS("DAV:", appendPrefix("DAV:", "privilege"));
                    node.appendChild(child);
                    child.appendChild(doc.createElementNS("DAV:", appendPrefix("DAV:", "bind")));
                }

                if (TSBInteger.greater(TSBInteger.and(privs, SBWebDAVServer.wdpUnbind), 0))
                {
                    child = doc.createElementNS("DAV:", appendPrefix("DAV:", "privilege"));
                    node.appendChild(child);
                    child.appendChild(doc.createElementNS("DAV:", appendPrefix("DAV:", "unbind")));
                }

                if (TSBInteger.greater(TSBInteger.and(privs, SBWebDAVServer.wdpUnlock), 0))
                {
                    child = doc.createElementNS("DAV:", appendPrefix("DAV:", "privilege"));
                    node.appendChild(child);
                    child.appendChild(doc.createElementNS("DAV:", appendPrefix("DAV:", "unlock")));
                }

                // The result goes into node's children, not into value, so value is logged below
                // as the caller passed it.
                assignTmp = TSBBoolean.assign(true);
            }
        }

        assignTmp.fpcDeepCopy(handled);
        dumper = SBDumper.Dumper;
        if (dumper != null && dumper.getLevel().fpcOrdinal() != 0)
        {
            TSBString valueTmp = new TSBString();
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", __func__, 
                KMIPCertificateValueReader.concatValue("Value: ", value, valueTmp, valueTmp));
            String[] successMsg = new String[1];
            ArrayHelper.clearStrings(successMsg, 0);
            successMsg[0] = "";
            ArrayHelper.concat(successMsg, "Success: ", SBUtils.sbBoolToStr(TSBBoolean.assign(handled)));
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", __func__, 
                successMsg[0]);
        }

    }

	
	/**
	 * Group membership is taken from the OnReadOwner handler, and only the first group is
	 * reported. A principal with no groups still gives Success true with Value untouched.
	 */
	public final void doGroupReadValue(EventSender Sender, String URL, String NS, String Name, TSBString Value, obnorix.XML.TElXMLDOMElement Element, TSBBoolean Success)
	{
	// Dump output is produced only when a dumper is installed and its level ordinal is nonzero.
	if ((SBDumper.Dumper != null) && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
	{
		String[] msg = new String[1];
		ArrayHelper.prepareElement(msg, 0);
		msg[0] = "";
		ArrayHelper.concatInto(msg, "URL: ", URL);
		SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", 
			"DoGroupReadValue", msg[0]);
		String[] msg1 = new String[1];
		ArrayHelper.prepareElement(msg1, 0);
		msg1[0] = "";
		ArrayHelper.concatInto(msg1, "NS: ", NS);
		SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", 
			"DoGroupReadValue", msg1[0]);
		String[] msg2 = new String[1];
		ArrayHelper.prepareElement(msg2, 0);
		msg2[0] = "";
		ArrayHelper.concatInto(msg2, "Name: ", Name);
		SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", 
			"DoGroupReadValue", msg2[0]);
	}
	// The do/while(false) lets break act as an early exit and still reach the closing dump.
	do
	{
		if (this.getACLOptions().getOnReadOwner().method.method == null)
		{
			TSBBoolean.assign(false).fpcDeepCopy(Success);
			break;
		}
		TElWebDAVPrincipalParam param = new TElWebDAVPrincipalParam();
		this.getACLOptions().getOnReadOwner().invoke(this, URL, param);
		TElWebDAVPrincipal p = param.getValue();
		if (p.getGroups().getCount() > 0)
		{
			// With no Element the group goes into Value as plain text. Otherwise a DAV:href child
			// is appended and Value is left as it was.
			if (Element == null)
			{
				TSBString.assign(p.getGroups().getString((int) 0)).fpcDeepCopy(Value);
			}
			else
			{
				String s = appendPrefix("DAV:", "href");
				TElXMLDOMElement node = Element.getOwnerDocument().createElementNS("DAV:", s);
				node.setTextContent(p.getGroups().getString((int) 0));
				Element.appendChild(node);
			}
		}
		TSBBoolean.assign(true).fpcDeepCopy(Success);
	} 
	while (false);
	if ((SBDumper.Dumper != null) && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
	{
		TSBString buffer = new TSBString();
		SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", 
			"DoGroupReadValue", KMIPCertificateValueReader.formatValue("Value: ", Value, buffer, buffer));
		String[] msg = new String[1];
		ArrayHelper.prepareElement(msg, 0);
		msg[0] = "";
		// Success is read back from the holder so the logged value is the one the method just
		// stored.
		ArrayHelper.concatInto(msg, "Success: ", SBUtils.sbBoolToStr(TSBBoolean.assign(Success)));
		SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", 
			"DoGroupReadValue", msg[0]);
	}
	}
	
	public final void doLastModifiedReadValue(EventSender Sender, String URL, String NS, String Name, TSBString Value, obnorix.XML.TElXMLDOMElement Element, TSBBoolean Success)
	{
	if ((SBDumper.Dumper != null) && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
	{
		String[] msg = new String[1];
		ArrayHelper.prepareElement(msg, 0);
		msg[0] = "";
		ArrayHelper.concatInto(msg, "URL: ", URL);
		SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", 
			"DoLastModifiedReadValue", msg[0]);
	}
	TElVFSEntryInformation Info = new TElVFSEntryInformation();
	try
	{
		do
		{
			// Any nonzero result from the adapter counts as failure. Value then keeps whatever the
			// caller passed in.
			int res = FFSAdapter.getEntryInformation(URL, Info);
			if (res != 0)
			{
				TSBBoolean.assign(false).fpcDeepCopy(Success);
				break;
			}
			TSBString.assign(TElHTTPUtils.dateTimeToHTTPTime(Info.getDateModified())).fpcDeepCopy(Value);
			TSBBoolean.assign(true).fpcDeepCopy(Success);
		} 
		while (false);
	}
	finally
	{
		// freeAndNil takes an array so it can clear the reference. The finally block releases Info
		// even when getEntryInformation throws.
		Object[] os = {Info};
		SBUtils.freeAndNil(os);
		Info = (TElVFSEntryInformation) os[0];
	}
	if ((SBDumper.Dumper != null) && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
	{
		TSBString buffer = new TSBString();
		SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", 
			"DoLastModifiedReadValue", KMIPCertificateValueReader.formatValue("Value: ", Value, buffer, buffer));
		String[] msg = new String[1];
		ArrayHelper.prepareElement(msg, 0);
		msg[0] = "";
		ArrayHelper.concatInto(msg, "Success: ", SBUtils.sbBoolToStr(TSBBoolean.assign(Success)));
		SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", 
			"DoLastModifiedReadValue", msg[0]);
	}
	}
	
	public final void doLockdiscoveryReadValue(EventSender Sender, String URL, String NS, String Name, TSBString Value, obnorix.XML.TElXMLDOMElement Element, TSBBoolean Success)
	{
	if ((SBDumper.Dumper != null) && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
	{
		String[] msg = new String[1];
		ArrayHelper.prepareElement(msg, 0);
		msg[0] = "";
		ArrayHelper.concatInto(msg, "URL: ", URL);
		SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", 
			"DoLockdiscoveryReadValue", msg[0]);
		String[] msg1 = new String[1];
		ArrayHelper.prepareElement(msg1, 0);
		msg1[0] = "";
		ArrayHelper.concatInto(msg1, "NS: ", NS);
		SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", 
			"DoLockdiscoveryReadValue", msg1[0]);
	}
	// Success starts true and Value empty, so a server without a global lock list reports success
	// with an empty lockdiscovery. The closing dump also runs only when the list exists.
	TSBBoolean.assign(true).fpcDeepCopy(Success);
	TSBString.assign(SBStrUtils.EmptyString).fpcDeepCopy(Value);
	if (FGlobalLockList != null)
	{
		try
		{
			// Every enter(true) is paired with done() in the finally block. The list returned by
			// findAll is freed there too, after the lock list is released, even if building the
			// XML throws.
			FGlobalLockList.enter(true);
			ArrayList list = null;
			try
			{
				list = FGlobalLockList.findAll(URL);
				int i = 0;
				int stop = list.getCount() - 1;
				while (i <= stop)
				{
					TElWebDAVLock l;
					// scope 0 is published as an exclusive lock, 1 as a shared one; others are skipped
					switch (((TElWebDAVLock)list.getItem(i)).getScope().fpcOrdinal()) 
					{
						case 0:
							l = (TElWebDAVLock)list.getItem(i);
							// Fragments are appended, so several locks on one URL end up back to
							// back in Value. The prefix comes from FNSMap for the requested NS,
							// and FPublishExclusiveLocks is what toXML receives for this scope.
							TSBString.plus(Value, l.toXML(FPublishExclusiveLocks, FNSMap.getPrefix(NS), FMSCompatible, false)).fpcDeepCopy(Value);
							break;
						case 1:
							l = (TElWebDAVLock)list.getItem(i);
							TSBString.plus(Value, l.toXML(FPublishSharedLocks, FNSMap.getPrefix(NS), FMSCompatible, false)).fpcDeepCopy(Value);
							break;
					}
					i++;
				}
			}
			finally
			{
				FGlobalLockList.done();
				Object[] os = {list};
				SBUtils.freeAndNil(os);
				list = (ArrayList) os[0];
			}
		}
		catch (Exception e)
		{
			// When defaultExceptionHandler returns true the exception is rethrown. Otherwise it is
			// swallowed and Success becomes false, and Value may keep the fragments appended
			// before the failure.
			if (SBBaseClasses.defaultExceptionHandler(e))
			{
				throw e;
			}
			TSBBoolean.assign(false).fpcDeepCopy(Success);
		}
		if ((SBDumper.Dumper != null) && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			TSBString buffer = new TSBString();
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", 
				"DoLockdiscoveryReadValue", KMIPCertificateValueReader.formatValue("Value: ", Value, buffer, buffer));
		}
	}
	}
	
	public final void doMaxAttendeesPerInstanceReadValue(EventSender Sender, String URL, String NS, String Name, TSBString Value, obnorix.XML.TElXMLDOMElement Element, TSBBoolean Success)
	{
	// A non-positive limit is reported as Integer.MAX_VALUE, so 0 or -1 is published as
	// "2147483647".
	TSBString.assign(SBStrUtils.intToStr(getCalDAVOptions().getMaxAttendeesPerInstance() <= 0 ? Integer.MAX_VALUE : getCalDAVOptions().getMaxAttendeesPerInstance())).fpcDeepCopy(Value);
	TSBBoolean.assign(true).fpcDeepCopy(Success);
	if ((SBDumper.Dumper != null) && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
	{
		TSBString buffer = new TSBString();
		SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", 
			"DoMaxAttendeesPerInstanceReadValue", KMIPCertificateValueReader.formatValue("Value: ", Value, buffer, buffer));
	}
	}
	
	public final void doMaxCalResourceSizeReadValue(EventSender Sender, String URL, String NS, String Name, TSBString Value, obnorix.XML.TElXMLDOMElement Element, TSBBoolean Success)
	{
	if ((SBDumper.Dumper != null) && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
	{
		String[] msg = new String[1];
		ArrayHelper.prepareElement(msg, 0);
		msg[0] = "";
		ArrayHelper.concatInto(msg, "CalDAVOptions.MaxResourceSize: ", SBStrUtils.intToStr(getCalDAVOptions().getMaxResourceSize()));
		SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", 
			"DoMaxCalResourceSizeReadValue", msg[0]);
	}
	// Same rule as the other limits: MaxResourceSize 0 is published as "2147483647", and 1048576
	// stays "1048576".
	TSBString.assign(SBStrUtils.intToStr(getCalDAVOptions().getMaxResourceSize() <= 0 ? Integer.MAX_VALUE : getCalDAVOptions().getMaxResourceSize())).fpcDeepCopy(Value);
	TSBBoolean.assign(true).fpcDeepCopy(Success);
	if ((SBDumper.Dumper != null) && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
	{
		TSBString buffer = new TSBString();
		SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", 
			"DoMaxCalResourceSizeReadValue", KMIPCertificateValueReader.formatValue("Value: ", Value, buffer, buffer));
	}
	}
	
	public final void doMaxCardResourceSizeReadValue(EventSender Sender, String URL, String NS, String Name, TSBString Value, obnorix.XML.TElXMLDOMElement Element, TSBBoolean Success)
	{
	if ((SBDumper.Dumper != null) && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
	{
		String[] msg = new String[1];
		ArrayHelper.prepareElement(msg, 0);
		msg[0] = "";
		ArrayHelper.concatInto(msg, "CardDAVOptions MaxResourceSize: ", SBStrUtils.intToStr(getCardDAVOptions().getMaxResourceSize()));
		SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", 
			"DoMaxCardResourceSizeReadValue", msg[0]);
	}
	// Non-positive CardDAV sizes are published as Integer.MAX_VALUE, the same as the CalDAV size.
	TSBString.assign(SBStrUtils.intToStr(getCardDAVOptions().getMaxResourceSize() <= 0 ? Integer.MAX_VALUE : getCardDAVOptions().getMaxResourceSize())).fpcDeepCopy(Value);
	TSBBoolean.assign(true).fpcDeepCopy(Success);
	if ((SBDumper.Dumper != null) && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
	{
		TSBString buffer = new TSBString();
		SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", 
			"DoMaxCardResourceSizeReadValue", KMIPCertificateValueReader.formatValue("Value: ", Value, buffer, buffer));
	}
	}
	
	public final void doMaxDataTimeReadValue(EventSender Sender, String URL, String NS, String Name, TSBString Value, obnorix.XML.TElXMLDOMElement Element, TSBBoolean Success)
	{
	// The configured maximum date is formatted as an XML date-time string. This handler never
	// fails.
	TSBString.assign(SBXMLUtils.dateTimeToXMLString(this.getCalDAVOptions().getMaxDateTime())).fpcDeepCopy(Value);
	TSBBoolean.assign(true).fpcDeepCopy(Success);
	if ((SBDumper.Dumper != null) && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
	{
		TSBString buffer = new TSBString();
		SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", 
			"DoMaxDataTimeReadValue", KMIPCertificateValueReader.formatValue("Value: ", Value, buffer, buffer));
	}
	}
	
	public final void doMaxInstancesReadValue(EventSender Sender, String URL, String NS, String Name, TSBString Value, obnorix.XML.TElXMLDOMElement Element, TSBBoolean Success)
	{
	// Non-positive MaxRecurrenceInstances is published as "2147483647".
	TSBString.assign(SBStrUtils.intToStr(getCalDAVOptions().getMaxRecurrenceInstances() <= 0 ? Integer.MAX_VALUE : getCalDAVOptions().getMaxRecurrenceInstances())).fpcDeepCopy(Value);
	TSBBoolean.assign(true).fpcDeepCopy(Success);
	if ((SBDumper.Dumper != null) && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
	{
		TSBString buffer = new TSBString();
		SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", 
			"DoMaxInstancesReadValue", KMIPCertificateValueReader.formatValue("Value: ", Value, buffer, buffer));
	}
	}
	
	public final void doMinDataTimeReadValue(EventSender Sender, String URL, String NS, String Name, TSBString Value, obnorix.XML.TElXMLDOMElement Element, TSBBoolean Success)
	{
	// The configured minimum date is formatted like the maximum one. This handler never fails.
	TSBString.assign(SBXMLUtils.dateTimeToXMLString(this.getCalDAVOptions().getMinDateTime())).fpcDeepCopy(Value);
	TSBBoolean.assign(true).fpcDeepCopy(Success);
	if ((SBDumper.Dumper != null) && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
	{
		TSBString buffer = new TSBString();
		SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", 
			"DoMinDataTimeReadValue", KMIPCertificateValueReader.formatValue("Value: ", Value, buffer, buffer));
	}
	}
	
	/**
	 * The owner comes from the OnReadOwner handler's principal URL. If no handler is assigned,
	 * Success is false and Value is left as it was.
	 */
	public final void doOwnerReadValue(EventSender Sender, String URL, String NS, String Name, TSBString Value, obnorix.XML.TElXMLDOMElement Element, TSBBoolean Success)
	{
	if ((SBDumper.Dumper != null) && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
	{
		String[] msg = new String[1];
		ArrayHelper.prepareElement(msg, 0);
		msg[0] = "";
		ArrayHelper.concatInto(msg, "URL: ", URL);
		SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", 
			"DoOwnerReadValue", msg[0]);
		String[] msg1 = new String[1];
		ArrayHelper.prepareElement(msg1, 0);
		msg1[0] = "";
		ArrayHelper.concatInto(msg1, "NS: ", NS);
		SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", 
			"DoOwnerReadValue", msg1[0]);
		String[] msg2 = new String[1];
		ArrayHelper.prepareElement(msg2, 0);
		msg2[0] = "";
		ArrayHelper.concatInto(msg2, "Name: ", Name);
		SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", 
			"DoOwnerReadValue", msg2[0]);
	}
	do
	{
		if (this.getACLOptions().getOnReadOwner().method.method == null)
		{
			TSBBoolean.assign(false).fpcDeepCopy(Success);
			break;
		}
		TElWebDAVPrincipalParam param = new TElWebDAVPrincipalParam();
		this.getACLOptions().getOnReadOwner().invoke(this, URL, param);
		TElWebDAVPrincipal p = param.getValue();
		// Unlike the group handler, this always writes something, so an empty principal URL still
		// gives Success true.
		if (Element == null)
		{
			TSBString.assign(p.getURL()).fpcDeepCopy(Value);
		}
		else
		{
			String s = appendPrefix("DAV:", "href");
			TElXMLDOMElement node = Element.getOwnerDocument().createElementNS("DAV:", s);
			node.setTextContent(p.getURL());
			Element.appendChild(node);
		}
		TSBBoolean.assign(true).fpcDeepCopy(Success);
	} 
	while (false);
	if ((SBDumper.Dumper != null) && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
	{
		TSBString buffer = new TSBString();
		SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", 
			"DoOwnerReadValue", KMIPCertificateValueReader.formatValue("Value: ", Value, buffer, buffer));
		String[] msg = new String[1];
		ArrayHelper.prepareElement(msg, 0);
		msg[0] = "";
		ArrayHelper.concatInto(msg, "Success: ", SBUtils.sbBoolToStr(TSBBoolean.assign(Success)));
		SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", 
			"DoOwnerReadValue", msg[0]);
	}
	}
	/**
	 * Reports the href of the principal named by the current user name. Group principals and
	 * unknown names yield failure.
	 */
	public final void doPrincipalURLReadValue(EventSender sender, String url, String ns, String name, /* var */TSBString value, TElXMLDOMElement element, /* var */TSBBoolean success)
	{
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "DoPrincipalURLReadValue", (java.lang.String)("FUsername: ") + (java.lang.String)(FUsername));
		TElWebDAVPrincipal pr = getACLOptions().getPrincipalBackend().findPrincipalByName(FUsername);
		if ((pr != null) && (!pr.getIsGroup()))
		{
			// With no target element the URL goes back as plain text; otherwise it is appended as
			// a DAV:href child and value is left unchanged.
			if (element == null)
				TSBString.assign(pr.getURL()).fpcDeepCopy(value);
			else
			{
				TElXMLDOMElement el = element.getOwnerDocument().createElementNS("DAV:", appendPrefix("DAV:", "href"));
				el.setTextContent(pr.getURL());
				element.appendChild(el);
			}
			TSBBoolean.assign(true).fpcDeepCopy(success);
			if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
			{
				TSBString buffer = new TSBString();
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "DoPrincipalURLReadValue", KMIPCertificateValueReader.concatWithValue("Value: ", value, buffer, buffer));
			}
		}
		else
			TSBBoolean.assign(false).fpcDeepCopy(success);
	}

	public final void doQuotaAvailableReadValue(EventSender sender, String url, String ns, String name, /* var */TSBString value, TElXMLDOMElement element, /* var */TSBBoolean success)
	{
		TSBLong avail = new TSBLong();
		TSBLong used = new TSBLong();
		long availValue;
		// With no quota handler, the largest long is reported as available space, so the quota
		// never appears exhausted.
		if (FOnQueryQuota.method.method == null)
			availValue = (long)9223372036854775807L;

		else
		{
			// The handler fills both values on each call; only the available amount is kept here.
			FOnQueryQuota.invoke(this, avail, used);
			availValue = TSBLong.assign(avail);
		}
		TSBString.assign(SBStrUtils.intToStr(availValue)).fpcDeepCopy(value);
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			TSBString buffer = new TSBString();
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "DoQuotaAvailableReadValue", KMIPCertificateValueReader.concatWithValue("Value: ", value, buffer, buffer));
		}
	}

	public final void doQuotaUsedReadValue(EventSender sender, String url, String ns, String name, /* var */TSBString value, TElXMLDOMElement element, /* var */TSBBoolean success)
	{
		TSBLong avail = new TSBLong();
		TSBLong used = new TSBLong();
		long usedValue;
		// With no quota handler, zero bytes are reported as used.
		if (FOnQueryQuota.method.method == null)
			usedValue = 0L;
		else
		{
			// The handler fills both values on each call; only the used amount is kept here.
			FOnQueryQuota.invoke(this, avail, used);
			usedValue = TSBLong.assign(used);
		}
		TSBString.assign(SBStrUtils.intToStr(usedValue)).fpcDeepCopy(value);
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			TSBString buffer = new TSBString();
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "DoQuotaUsedReadValue", KMIPCertificateValueReader.concatWithValue("Value: ", value, buffer, buffer));
		}
	}

	public final void doReadProperty(EventSender sender, String url, String ns, String name, /* var */TSBString value, TElXMLDOMElement element, /* var */TSBBoolean success)
	{
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "DoReadProperty", (java.lang.String)("URL: ") + (java.lang.String)(url));
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "DoReadProperty", (java.lang.String)("NS: ") + (java.lang.String)(ns));
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "DoReadProperty", (java.lang.String)("Name: ") + (java.lang.String)(name));
		}
		// URLs that resourceType flags are answered from the principal backend and fixed values;
		// all other URLs read a file tag from the adapter.
		TSBBoolean isRes = new TSBBoolean();
		resourceType(url, isRes);
		if (!TSBBoolean.assign(isRes))
		{
			// The tag key joins namespace and name, so ns "DAV:" and name "getetag" look up
			// "<ns>DAV:</ns><name>getetag</name>"; a property in another namespace with the same
			// local name is a different tag.
			String vfsProp = (java.lang.String)("<ns>") + (java.lang.String)(ns) + (java.lang.String)("</ns>") + (java.lang.String)(("<name>")) + (java.lang.String)(name) + (java.lang.String)(("</name>"));
			int res = TSBInteger.assign(FFSAdapter.readFileTag(url, vfsProp, value));
			// A zero result from the adapter is the only success; success is set before the check
			// below, so it is already stored when that exception is thrown.
			TSBBoolean.assign(res == 0).fpcDeepCopy(success);
			// error code the adapter returns when its event handlers are not assigned
			if (res == 103474)
				throw new EElWebDAVServerError("FileSystemAdapter events are not set");
			SBUtils.releaseString(new String[] { vfsProp });
		}
		else
		{
			TSBBoolean.assign(true).fpcDeepCopy(success);
			// Only displayname and getetag depend on the principal and fail when no principal
			// matches the URL; the other DAV: properties here have fixed values, and any other
			// property fails.
			if (SBStrUtils.stringEquals(ns, "DAV:") && (SBStrUtils.stringEquals(name, "displayname")))
			{
				TElWebDAVPrincipal pr = getACLOptions().getPrincipalBackend().findPrincipalByURL(url);
				if (pr != null)
					TSBString.assign(pr.getDisplayName()).fpcDeepCopy(value);
				else
					TSBBoolean.assign(false).fpcDeepCopy(success);
			}
			else
				if (SBStrUtils.stringEquals(ns, "DAV:") && (SBStrUtils.stringEquals(name, "getcontentlanguage")))
					TSBString.assign(SBStrUtils.EmptyString).fpcDeepCopy(value);
				else
					if (SBStrUtils.stringEquals(ns, "DAV:") && (SBStrUtils.stringEquals(name, "getcontenttype")))
						TSBString.assign("application/xml").fpcDeepCopy(value);
					else
						if (SBStrUtils.stringEquals(ns, "DAV:") && (SBStrUtils.stringEquals(name, "getcontentlength")))
							TSBString.assign("0").fpcDeepCopy(value);
						else
							if (SBStrUtils.stringEquals(ns, "DAV:") && (SBStrUtils.stringEquals(name, "getetag")))
							{
								TElWebDAVPrincipal pr = getACLOptions().getPrincipalBackend().findPrincipalByURL(url);
								if (pr != null)
									TSBString.assign(pr.getETag()).fpcDeepCopy(value);
								else
									TSBBoolean.assign(false).fpcDeepCopy(success);
							}
							else
								TSBBoolean.assign(false).fpcDeepCopy(success);
		}
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			TSBString buffer = new TSBString();
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "DoReadProperty", KMIPCertificateValueReader.concatWithValue("Value: ", value, buffer, buffer));
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "DoReadProperty", (java.lang.String)("Success: ") + SBUtils.sbBoolToStr(TSBBoolean.assign(success)));
		}
	}

	/**
	 * Fills the target element with the supported privilege tree for the URL. The element must not
	 * be null, because its owner document is used to build the nodes.
	 */
	public final void doSupportedPrivilegeSetReadValue(EventSender sender, String url, String ns, String name, /* var */TSBString value, TElXMLDOMElement element, /* var */TSBBoolean success)
	{
		PrivilegeSetNestedVars nestedVars = new PrivilegeSetNestedVars();

		TSBInteger privileges;
		privileges = new TSBInteger();
		// createPrivilegeElem reaches this server through nestedVars, so self is set before any
		// element is created.
		nestedVars.self = this;
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "DoSupportedPrivilegeSetReadValue", (java.lang.String)("URL: ") + (java.lang.String)(url));
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "DoSupportedPrivilegeSetReadValue", (java.lang.String)("NS: ") + (java.lang.String)(ns));
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "DoSupportedPrivilegeSetReadValue", (java.lang.String)("Name: ") + (java.lang.String)(name));
		}
		// Fails without touching the element when no privilege set is known for the URL.
		if (!nestedVars.self.doGetSupportedPrivileges(url, privileges))
			TSBBoolean.assign(false).fpcDeepCopy(success);
		else
		{
			if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0) && (element.getOwnerDocument() != null))
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "DoSupportedPrivilegeSetReadValue", (java.lang.String)("Element OwnerDocument: ") + element.getOwnerDocument().getInnerXML());
			TElXMLDOMDocument doc = element.getOwnerDocument();
			TElXMLDOMNode root;
			// When the "all" bit is set, every listed privilege is nested under an "all" element;
			// otherwise the privileges go straight under the target element.
			if (TSBInteger.greater(TSBInteger.and(privileges, SBWebDAVServer.wdpAll), 0))
			{
				root = createPrivilegeElem(nestedVars, doc, SBWebDAVServer.wdpAll);
				element.appendChild(root);
			}
			else
				root = element;
			// Three lists come from the same mask: the top-level privileges, then the
			// sub-privileges of read, then those of write. Only the low 16 bits of the mask reach
			// privilegesArray.
			short[] prArray = SBWebDAVServer.privilegesArray((short) privileges.value, true, false, false);
			short[] prArrayRead = SBWebDAVServer.privilegesArray((short) privileges.value, false, true, false);
			short[] prArrayWrite = SBWebDAVServer.privilegesArray((short) privileges.value, false, false, true);
			int c = 0;
			int j;
			TElXMLDOMNode priv;
			short[] array;

			while (c < (prArray != null ? prArray.length : 0))
			{
				priv = createPrivilegeElem(nestedVars, doc, prArray[c]);
				root.appendChild(priv);
				j = 0;
				// read and write privileges carry their sub-privileges as children
				array = (((prArray[c]) == SBWebDAVServer.wdpRead) ? prArrayRead : ((prArray[c] == SBWebDAVServer.wdpWrite) ? prArrayWrite : new short[0]));
				while (j < (array != null ? array.length : 0))
				{
					priv.appendChild(createPrivilegeElem(nestedVars, doc, ((short[])(array))[j]));
					j++;
				}
				c++;
			}
			TSBBoolean.assign(true).fpcDeepCopy(success);
			if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
			{
				TSBString buffer = new TSBString();
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "DoSupportedPrivilegeSetReadValue", KMIPCertificateValueReader.concatWithValue("Value: ", value, buffer, buffer));
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "DoSupportedPrivilegeSetReadValue", (java.lang.String)("Success: ") + SBUtils.sbBoolToStr(TSBBoolean.assign(success)));
			}
		}
	}

	/**
	 * A creation time stored as a file tag takes precedence; the adapter's entry date is used only
	 * when no tag is found.
	 */
	public final void doWin32CreationTimeReadValue(EventSender sender, String url, String ns, String name, /* var */TSBString value, TElXMLDOMElement element, /* var */TSBBoolean success)
	{
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "DoWin32CreationTimeReadValue", (java.lang.String)("URL: ") + (java.lang.String)(url));
		doReadProperty(sender, url, ns, name, value, element, success);
		if (!TSBBoolean.assign(success))
		{
			TElVFSEntryInformation info;
			info = new TElVFSEntryInformation();
			try
			{
				// A non-zero result from the adapter means the entry could not be read, and the
				// property is reported as missing.
				if (FFSAdapter.getEntryInformation(url, info) != 0)
					TSBBoolean.assign(false).fpcDeepCopy(success);
				else
				{
					TSBString.assign(SBWebDAVCommon.win32DateTimeToStr(info.getDateCreated())).fpcDeepCopy(value);
					TSBBoolean.assign(true).fpcDeepCopy(success);
				}
			}
			finally
			{
				// The entry information is released even if the adapter call throws.
				Object[] infoRef = { info };
				SBUtils.freeAndNil(infoRef);
				info = (TElVFSEntryInformation)infoRef[0];
			}
			if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
			{
				TSBString buffer = new TSBString();
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "DoWin32CreationTimeReadValue", KMIPCertificateValueReader.concatWithValue("Value: ", value, buffer, buffer));
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "DoWin32CreationTimeReadValue", (java.lang.String)("Success: ") + SBUtils.sbBoolToStr(TSBBoolean.assign(success)));
			}
		}
	}

	/**
	 * Stored attributes take precedence; the adapter's entry attributes are used only when no tag
	 * is found.
	 */
	public final void doWin32FileAttributesReadValue(EventSender sender, String url, String ns, String name, /* var */TSBString value, TElXMLDOMElement element, /* var */TSBBoolean success)
	{
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "DoWin32FileAttributesReadValue", (java.lang.String)("URL: ") + (java.lang.String)(url));
		doReadProperty(sender, url, ns, name, value, element, success);
		if (!TSBBoolean.assign(success))
		{

			TElVFSEntryInformation info;
			info = new TElVFSEntryInformation();
			try
			{
				if (FFSAdapter.getEntryInformation(url, info) != 0)
					TSBBoolean.assign(false).fpcDeepCopy(success);
				else
				{
					// Attributes are reported as a decimal integer string.
					TSBString.assign(SBStrUtils.intToStr(info.getAttributes())).fpcDeepCopy(value);
					TSBBoolean.assign(true).fpcDeepCopy(success);
				}
			}
			finally
			{
				Object[] infoRef = { info };
				SBUtils.freeAndNil(infoRef);
				info = (TElVFSEntryInformation)infoRef[0];
			}
			if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
			{
				TSBString buffer = new TSBString();
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "DoWin32FileAttributesReadValue", KMIPCertificateValueReader.concatWithValue("Value: ", value, buffer, buffer));
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "DoWin32FileAttributesReadValue", (java.lang.String)("Success: ") + SBUtils.sbBoolToStr(TSBBoolean.assign(success)));
			}
		}
	}

    /**
     * Supplies the Win32 last-access time of url as a string built by win32DateTimeToStr. result
     * ends false when the file system adapter cannot read the entry.
     */
    public final void doWin32LastAccessTimeReadValue(EventSender sender, String url, String namespace, String name,
            TSBString value, TElXMLDOMElement element, TSBBoolean result) {
        TElDumper dumper = SBDumper.Dumper;
        if ((dumper != null) && (dumper.getLevel().fpcOrdinal() != 0)) {
            TElDumper dumper1 = SBDumper.Dumper;
            TSBDumperDetailLevel ddlDebug = TSBDumperDetailLevel.ddlDebug;
            String[] text = new String[1];
            ArrayHelper.initStrings(text, 0);
            text[0] = "";
            ArrayHelper.concatStrings(text, "URL: ", url);
            dumper1.writeString(ddlDebug, "DAVServer", "SBWebDAVServer", "TElWebDAVServer",
                    "DoWin32LastAccessTimeReadValue", text[0]);
        }

        // The read-property event gets the first chance to supply the value. If a handler sets
        // result, the adapter is not consulted and the trailing debug output is skipped.
        doReadProperty(sender, url, namespace, name, value, element, result);

        if (TSBBoolean.assign(result)) {
            return;
        }

        TElVFSEntryInformation information = new TElVFSEntryInformation();
        try {
            TSBBoolean success;
            // a non-zero code means the entry could not be read
            if (FFSAdapter.getEntryInformation(url, information) != 0) {
                success = TSBBoolean.assign(false);
            } else {
                TSBString.assign(SBWebDAVCommon.win32DateTimeToStr(information.getDateAccessed())).fpcDeepCopy(value);
                success = TSBBoolean.assign(true);
            }
            // The outcome is copied into the caller's result object rather than replacing the
            // reference, so the caller sees it.
            success.fpcDeepCopy(result);
        } finally {
            // freeAndNil takes a one-element holder so it can clear the reference. The finally
            // block releases the entry information even if the adapter throws.
            Object[] holder = { information };
            SBUtils.freeAndNil(holder);
            information = (TElVFSEntryInformation) holder[0];
        }

        TElDumper dumper1 = SBDumper.Dumper;
        if ((dumper1 != null) && (dumper1.getLevel().fpcOrdinal() != 0)) {
            TElDumper dumper2 = SBDumper.Dumper;
            TSBDumperDetailLevel ddlDebug = TSBDumperDetailLevel.ddlDebug;
            TSBString valueText = new TSBString();
            dumper2.writeString(ddlDebug, "DAVServer", "SBWebDAVServer", "TElWebDAVServer",
                    "DoWin32LastAccessTimeReadValue",
                    KMIPCertificateValueReader.concatValue("Value: ", value, valueText, valueText));

            TElDumper dumper3 = SBDumper.Dumper;
            String[] text = new String[1];
            ArrayHelper.initStrings(text, 0);
            text[0] = "";
            ArrayHelper.concatStrings(text, "Success: ", SBUtils.sbBoolToStr(TSBBoolean.assign(result)));
            dumper3.writeString(ddlDebug, "DAVServer", "SBWebDAVServer", "TElWebDAVServer",
                    "DoWin32LastAccessTimeReadValue", text[0]);
        }
    }

    /**
     * Same flow as the access-time reader, but it reports the entry's modification time.
     */
    public final void doWin32LastModifiedTimeReadValue(EventSender sender, String url, String namespace, String name,
            TSBString value, TElXMLDOMElement element, TSBBoolean result) {
        TElDumper dumper = SBDumper.Dumper;
        if ((dumper != null) && (dumper.getLevel().fpcOrdinal() != 0)) {
            TElDumper dumper1 = SBDumper.Dumper;
            TSBDumperDetailLevel ddlDebug = TSBDumperDetailLevel.ddlDebug;
            String[] text = new String[1];
            ArrayHelper.initStrings(text, 0);
            text[0] = "";
            ArrayHelper.concatStrings(text, "URL: ", url);
            dumper1.writeString(ddlDebug, "DAVServer", "SBWebDAVServer", "TElWebDAVServer",
                    "DoWin32LastModifiedTimeReadValue", text[0]);

        }

        doReadProperty(sender, url, namespace, name, value, element, result);

        if (TSBBoolean.assign(result)) {
            return;
        }

        TElVFSEntryInformation information = new TElVFSEntryInformation();
        try {
            TSBBoolean success;
            // a non-zero code means the entry could not be read
            if (FFSAdapter.getEntryInformation(url, information) != 0) {
                success = TSBBoolean.assign(false);
            } else {
                TSBString.assign(SBWebDAVCommon.win32DateTimeToStr(information.getDateModified())).fpcDeepCopy(value);
                success = TSBBoolean.assign(true);
            }
            success.fpcDeepCopy(result);
        } finally {
            Object[] holder = { information };
            SBUtils.freeAndNil(holder);
            information = (TElVFSEntryInformation) holder[0];
        }

        TElDumper dumper1 = SBDumper.Dumper;
        if ((dumper1 != null) && (dumper1.getLevel().fpcOrdinal() != 0)) {
            TElDumper dumper2 = SBDumper.Dumper;
            TSBDumperDetailLevel ddlDebug = TSBDumperDetailLevel.ddlDebug;
            TSBString valueText = new TSBString();
            dumper2.writeString(ddlDebug, "DAVServer", "SBWebDAVServer", "TElWebDAVServer",
                    "DoWin32LastModifiedTimeReadValue",
                    KMIPCertificateValueReader.concatValue("Value: ", value, valueText, valueText));

            TElDumper dumper3 = SBDumper.Dumper;
            String[] text = new String[1];
            ArrayHelper.initStrings(text, 0);
            text[0] = "";
            ArrayHelper.concatStrings(text, "Success: ", SBUtils.sbBoolToStr(TSBBoolean.assign(result)));
            dumper3.writeString(ddlDebug, "DAVServer", "SBWebDAVServer", "TElWebDAVServer",
                    "DoWin32LastModifiedTimeReadValue", text[0]);
        }
    }

    /**
     * Either sets one redirect flag for a well-known URL, or dispatches to exactly one process*Req
     * handler. Anything unmatched goes to processUnknownReq.
     */
    public final void processRequest() throws Exception {
        $SBWebDAVServer$$_fpc_nestedvars$1219 nested = new $SBWebDAVServer$$_fpc_nestedvars$1219();
        nested.$self = this;
        boolean isWellKnown;
        boolean isAddressBook;
        boolean isCalendar;

        {
            boolean[] addressBookFlag = { false };
            boolean[] calendarFlag = { false };
            // The helper reports the address-book and calendar matches through one-element arrays.
            isWellKnown = isWellKnownURL(nested, addressBookFlag, calendarFlag);
            isAddressBook = addressBookFlag[0];

            isCalendar = calendarFlag[0];
        }

        // Well-known URLs are acted on here only when both well-known URIs and ACL are enabled.
        // Otherwise they go through normal method dispatch.
        if (isWellKnown && nested.$self.FUseWellKnownURIs && nested.$self.getACLOptions().getUseACL()) {
            // The address book is tested before the calendar, so it wins when the URL matches
            // both.
            if (nested.$self.getCardDAVOptions().getUseCardDAV() && isAddressBook) {
                nested.$self.FRedirectToAddressBook = true;
                return;
            }

            if (nested.$self.getCalDAVOptions().getUseCalDAV() && isCalendar) {
                nested.$self.FRedirectToCalendar = true;
                return;
            }

            // A well-known URL that matches neither enabled service stops here. No redirect flag
            // is set and no handler runs.
            return;
        }

        TElDumper dumper = SBDumper.Dumper;
        if ((dumper != null) && (dumper.getLevel().fpcOrdinal() != 0)) {
            TElDumper dumper1 = SBDumper.Dumper;
            TSBDumperDetailLevel ddlDebug = TSBDumperDetailLevel.ddlDebug;
            String[] text = new String[1];
            ArrayHelper.initStrings(text, 0);
            text[0] = "";
            ArrayHelper.concatStrings(text, "FCurrentRequest Method: ",
                    SBStrUtils.intToStr(nested.$self.FCurrentRequest.getMethod().fpcOrdinal()));
            dumper1.writeString(ddlDebug, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "ProcessRequest",
                    text[0]);
        }

        // dispatch by the request method's ordinal; unhandled methods fall through to processUnknownReq
        switch (nested.$self.FCurrentRequest.getMethod().fpcOrdinal()) {
        case 0:

            nested.$self.processGetReq();
            return;

        case 1:

            nested.$self.processPutReq();
            return;

        case 2:

            nested.$self.processHeadReq();
            return;

        case 3:

            nested.$self.processOptionsReq();
            return;

        case 4:

            nested.$self.processDeleteReq();
            return;

        // Ordinal 6 goes to the same handler as ordinal 1.
        case 6:

            nested.$self.processPutReq();
            return;

        case 8:

            // Upper-cased with the invariant culture, so custom method names match whatever casing
            // the client used.
            String customMethod = SBStrUtils.stringToUpperInvariant(nested.$self.FCurrentRequest.getCustomMethod());

            TElDumper dumper1 = SBDumper.Dumper;
            if ((dumper1 != null) && (dumper1.getLevel().fpcOrdinal() != 0)) {
                TElDumper dumper2 = SBDumper.Dumper;
                TSBDumperDetailLevel ddlDebug = TSBDumperDetailLevel.ddlDebug;
                String[] text = new String[1];
                ArrayHelper.initStrings(text, 0);
                text[0] = "";
                ArrayHelper.concatStrings(text, "FCurrentRequest CustomMethod: ", customMethod);
                dumper2.writeString(ddlDebug, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "ProcessRequest",
                        text[0]);
            }

            if (ArrayHelper.compareStrings(customMethod, "LOCK") == 0) {
                // a LOCK request without a body refreshes an existing lock
                if (nested.$self.FData.getLength() > 0) {
                    nested.$self.processLockReq();
                } else {
                    nested.$self.processRefreshLockReq();
                }
                return;
            }

            if (customMethod.equals("MKCOL")) {
                nested.$self.processMkColReq();
                return;
            }

            if (customMethod.equals("MOVE")) {
                nested.$self.processCopyReq(true);
                return;
            }

            if (customMethod.equals("COPY")) {
                nested.$self.processCopyReq(false);
                return;
            }

            if (customMethod.equals("UNLOCK")) {
                nested.$self.processUnlockReq();
                return;
            }

            if (customMethod.equals("PROPFIND")) {
                nested.$self.processPropfindReq();
                return;
            }

            if (customMethod.equals("PROPPATCH")) {
                nested.$self.processProppatchReq();
                return;
            }

            if (customMethod.equals("ACL")) {
                nested.$self.processACLReq();
                return;
            }

            if (customMethod.equals("REPORT")) {
                nested.$self.processReportReq();
                return;
            }

            if (customMethod.equals("MKCALENDAR")) {
                nested.$self.processMkCalendarReq();
                return;
            }

            break;

        default:

            break;

        }

        nested.$self.processUnknownReq();
    }

    /**
     * Builds the property list for address-data. For names ["FN","EMAIL"] it yields
     * ["C:/VCARD","P:/VCARD/FN","P:/VCARD/EMAIL"].
     */
    public static final TElStringList preparePropNames(
            $SBWebDAVServer$$_fpc_nestedvars$1148 nested, TElStringList names) {
        TElStringList propList = new TElStringList();

        // With no names, the result is an empty list that does not even hold the "C:/VCARD" entry.
        if (names.getCount() == 0) {
            return propList;
        }

        propList.add("C:/VCARD");

        // i starts at -1 and is pre-incremented, so every index from 0 to count-1 is read exactly
        // once.
        int index = names.getCount() - 1;
        if (index >= 0) {
            int i = -1;
            do {
                String[] text = new String[1];
                ArrayHelper.initStrings(text, 0);
                text[0] = "";
                ArrayHelper.concatStrings(text, "P:/VCARD/", names.getString(++i));

                propList.add(text[0]);
            } while (index > i);
        }

        return propList;
    }

    /**
     * Builds one DAV: supported-privilege element. It holds the privilege name, an optional
     * abstract marker and a description.
     */
    public static final TElXMLDOMElement $doSupportedPrivilegeSetReadValue$3007$createPrivilegeElem(
            $SBWebDAVServer$$_fpc_nestedvars$1122 nested, TElXMLDOMDocument document, short privilege) {
        TSBString description = new TSBString();
        TSBString language = new TSBString();

        TElXMLDOMElement supportedPrivilege = document.createElementNS("DAV:",
                nested.$self.appendPrefix("DAV:", "supported-privilege"));

        TElXMLDOMNode privilegeElement = document.createElementNS("DAV:", nested.$self.appendPrefix("DAV:", "privilege"));
        supportedPrivilege.appendChild(privilegeElement);

        privilegeElement.appendChild(document.createElementNS("DAV:",
                nested.$self.appendPrefix("DAV:", SBWebDAVServer.privilegeToStr(privilege))));

        // abstract is a child of supported-privilege, not of privilege. It sits before
        // description.
        if (nested.$self.isPrivilegeAbstract(privilege)) {
            supportedPrivilege.appendChild(
                    document.createElementNS("DAV:", nested.$self.appendPrefix("DAV:", "abstract")));
        }

        // The description element is always emitted, even when the handler leaves the text or
        // language empty.
        nested.$self.doGetPrivilegeDescription(privilege, description, language);

        TElXMLDOMElement descriptionElement = document.createElementNS("DAV:",
                nested.$self.appendPrefix("DAV:", "description"));
        // The language goes into the xml:lang attribute of the description.
        descriptionElement.setAttributeNS("http://www.w3.org/XML/1998/namespace", "lang",
                TSBString.assign(language));
        descriptionElement.setTextContent(TSBString.assign(description));

        supportedPrivilege.appendChild(descriptionElement);

        return supportedPrivilege;
    }

    /**
     * ANDs every state of one If-header resource and stops at the first state that fails. A
     * resource with no states evaluates to true.
     */
    public static final boolean $evaluateIfHeader$2879$subEvaluate(
            $SBWebDAVServer$$_fpc_nestedvars$1099 nested, TElWebDAVIfResource resource) {
        TSBString etag = new TSBString();
        TSBBoolean found = new TSBBoolean();

        boolean subEvaluate = true;
        int i = -1;
        int count = resource.getCount() - 1;
        if (count >= 0) {
            do {
                i++;
                // state type 0 is a lock token, 1 is an entity tag
                switch (resource.getStateByIndex(i).getAType().fpcOrdinal()) {
                case 0:
                    TElWebDAVLock lock = nested.$self.FGlobalLockList.find(resource.getStateByIndex(i).getValue());
                    if (lock == null) {
                        // An unknown lock token fails a plain condition and satisfies a negated
                        // one.
                        subEvaluate = !resource.getStateByIndex(i).getCondition();
                    } else {
                        if (resource.getStateByIndex(i).getCondition()) {
                            // A known lock counts only if it covers the request URL. A negated
                            // condition inverts that.
                            subEvaluate = lock.locksURL(nested.Header.getURL());
                        } else {
                            subEvaluate = lock.locksURL(nested.Header.getURL()) == false;
                        }
                    }

                    break;

                case 1:
                    nested.$self.doReadProperty(nested.$self, nested.Header.getURL(), "DAV:", "getetag", etag, null,
                            found);

                    // With no etag available, the state fails whether or not it is negated.
                    if (TSBBoolean.not(found)) {
                        subEvaluate = false;
                    } else {
                        if (resource.getStateByIndex(i).getCondition()) {
                            subEvaluate = TSBString.equal(etag, resource.getStateByIndex(i).getValue());
                        } else {
                            subEvaluate = TSBString.not_equal(etag, resource.getStateByIndex(i).getValue());
                        }
                    }
                    break;

                default:

                    break;

                }
            } while (subEvaluate && (count > i));
        }

        return subEvaluate;
    }

    /**
     * Shifts date by a duration, with weeks counted as 7 days. For example, neg with weeks=1,
     * days=2, hours=3 moves the date back 9 days and 3 hours.
     */
    public static final Date addDuration(
            $SBWebDAVServer$$_fpc_nestedvars$1188 nested, Date date, boolean neg, int weeks, int days, int hours,
            int minutes, int seconds) {
        if (!neg) {
            return SBUtils.dateTimeAddSeconds(SBUtils
                    .dateTimeAddMinutes(
                            SBUtils.dateTimeAddHours(
                                    SBUtils.dateTimeAddDays(
                                            SBUtils.dateTimeAddDays(date, weeks * 7), days),
                                    hours), minutes),
                    seconds);
        }

        return SBUtils.dateTimeAddSeconds(SBUtils
                .dateTimeAddMinutes(
                        SBUtils.dateTimeAddHours(SBUtils.dateTimeAddDays(SBUtils.dateTimeAddDays(date, -weeks * 7), -days),
                                -hours),
                        -minutes),
                -seconds);
    }

    /**
     * Reads the single property as a date or a date-time. isDateTime[0] reports which form was
     * found.
     */
    public static final Date parseDateTime(
            $SBWebDAVServer$$_fpc_nestedvars$1188 nested, TElDirInfoPropertiesList properties, boolean[] isDateTime) {
        Date result = new Date(0L);

        String value = properties.getSingleProperty().getValue();
        TElDirInfoAttribute attribute = properties.getSingleProperty().attributeByName("VALUE");

        // Only an explicit VALUE=DATE attribute selects the date-only form. Without the attribute,
        // the value is parsed as a date-time.
        if ((attribute != null) && SBStrUtils.stringEquals(attribute.getValue(), "DATE")) {
            // a plain date in the YYYYMMDD form
            isDateTime[0] = false;
            // Substring positions are 1-based: characters 1–4 are the year, 5–6 the month and 7–8
            // the day. The time is set to midnight.
            String year = SBStrUtils.stringSubstring(value, 1, 4);
            String month = SBStrUtils.stringSubstring(value, 5, 2);
            String day = SBStrUtils.stringSubstring(value, 7, 2);

            result = SBUtils.sbEncodeDateTime(SBStrUtils.strToInt(year), SBStrUtils.strToInt(month),
                    SBStrUtils.strToInt(day), 0, 0, 0, 0);
        } else {
            isDateTime[0] = true;

            result = SBWebDAVCommon.calDAVTimeToDateTime(value);
        }

        return result;
    }

    // Parses a duration such as "-P1W2DT3H4M5S" into its sign and components.
    public static final boolean parseDuration(
            $SBWebDAVServer$$_fpc_nestedvars$1188 nested, String duration, boolean[] negative, int[] weeks,
            int[] days, int[] hours, int[] minutes, int[] seconds) {
        // Every early return below hands back this false.
        boolean result = false;

        Exception e;

        // A null or empty duration returns false and leaves all the outputs untouched.
        int len = (duration == null ? 0 : duration.length());

        if (len != 0) {
            weeks[0] = 0;
            days[0] = 0;
            hours[0] = 0;
            minutes[0] = 0;
            seconds[0] = 0;

            String digits = SBStrUtils.EmptyString;
            // Only a leading '-' marks the duration negative. A leading '+' or no sign means
            // positive.
            if (duration.charAt(0) != '-') {
                negative[0] = false;
            } else {
                negative[0] = true;
            }

            if ((duration.charAt(0) == '-') || (duration.charAt(0) == '+')) {
                // The 1-based substring from position 2 drops the sign character.
                duration = SBStrUtils.stringSubstring(duration, 2);
            }

            // After the optional sign, the text must start with 'P'. Otherwise the result stays
            // false.
            if (duration.charAt(0) == 'P') {
                // i starts at 1 and is incremented before reading charAt(i-1), so the first
                // character read is index 1, just past 'P'.
                int i = 1;
                len = duration.length();
                if (len >= 2) {
                    do {
                        i++;
                        char cur = duration.charAt(i - 1);
                        // Digits build up in digits until a unit letter stores them and resets the
                        // buffer. A repeated unit overwrites its earlier value.
                        if (((cur < '0') || (cur > '9'))) {
                            // A non-digit below 'D', such as '.' or ',', ends the parse with
                            // false, so fractional values are rejected.
                            if (cur >= 'D') {
                                // Offsets from 'D' select the unit: 0 is 'D' (days), 4 is 'H', 9
                                // is 'M', 15 is 'S' and 19 is 'W'.
                                switch (cur - 'D') {
                                case 0:

                                    try {
                                        days[0] = SBStrUtils.strToInt(digits);
                                        digits = SBStrUtils.EmptyString;
                                    } catch (Exception e_) {
                                        e = e_;
                                        TElDumper dumper = SBDumper.Dumper;
                                        if ((dumper != null) && (dumper.getLevel().fpcOrdinal() != 0)) {
                                            SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug,
                                                    "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "EvaluateTimeRange",
                                                    e);
                                        }

                                        return result;
                                    }

                                    break;

                                case 4:

                                    try {
                                        hours[0] = SBStrUtils.strToInt(digits);
                                        digits = SBStrUtils.EmptyString;
                                    } catch (Exception e_) {
                                        e = e_;
                                        TElDumper dumper = SBDumper.Dumper;
                                        if ((dumper != null) && (dumper.getLevel().fpcOrdinal() != 0)) {
                                            SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug,
                                                    "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "EvaluateTimeRange",
                                                    e);
                                        }

                                        return result;
                                    }

                                    break;

                                case 9:

                                    try {
                                        minutes[0] = SBStrUtils.strToInt(digits);
                                        digits = SBStrUtils.EmptyString;
                                    } catch (Exception e_) {
                                        e = e_;
                                        TElDumper dumper = SBDumper.Dumper;
                                        if ((dumper != null) && (dumper.getLevel().fpcOrdinal() != 0)) {
                                            SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug,
                                                    "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "EvaluateTimeRange",
                                                    e);
                                        }

                                        return result;
                                    }

                                    break;

                                case 15:

                                    try {
                                        seconds[0] = SBStrUtils.strToInt(digits);
                                        digits = SBStrUtils.EmptyString;
                                    } catch (Exception e_) {
                                        e = e_;
                                        TElDumper dumper = SBDumper.Dumper;
                                        if ((dumper != null) && (dumper.getLevel().fpcOrdinal() != 0)) {
                                            SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug,
                                                    "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "EvaluateTimeRange",
                                                    e);
                                        }

                                        return result;
                                    }

                                    break;

                                case 19:

                                    try {
                                        weeks[0] = SBStrUtils.strToInt(digits);
                                        digits = SBStrUtils.EmptyString;
                                    } catch (Exception e_) {
                                        e = e_;
                                        TElDumper dumper = SBDumper.Dumper;
                                        if ((dumper != null) && (dumper.getLevel().fpcOrdinal() != 0)) {
                                            SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug,
                                                    "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "EvaluateTimeRange",
                                                    e);
                                        }

                                        return result;
                                    }

                                    break;

                                default:

                                    return result;

                                }

                            } else {
                                return result;
                            }
                        } else {
                            String[] text = new String[1];
                            ArrayHelper.initStrings(text, 0);
                            text[0] = digits;
                            ArrayHelper.concatStrings(text, digits, ArrayHelper.charToString(duration.charAt(i - 1)));
                            digits = text[0];
                        }
                    } while (len > i);
                }

                // Digits left over with no unit letter make the duration invalid. For example,
                // "-P1W2D" gives negative, 1 week, 2 days and true, while "P5" gives false. A bare
                // "P" gives true with every component zero.
                if ((digits == null ? 0 : digits.length()) <= 0) {
                    result = true;
                }
            }
        }

        return result;
    }

    /**
     * Parses a free-busy period "start/end". start and end are written whenever there are exactly
     * two parts, even if the result is false.
     */
    public static final boolean parseFreeBusy(
            $SBWebDAVServer$$_fpc_nestedvars$1188 nested, String text, Date[] start, Date[] end) {
        String s = text;
        String[] vals = {};
        ArrayHelper.initStrings(vals, 0);

        boolean result = false;

        vals = SBStrUtils.stringSplit(s, '/');

        // The text must split on '/' into exactly two parts. More or fewer parts return false.
        if ((vals != null ? vals.length : 0) == 2) {
            start[0] = SBWebDAVCommon.calDAVTimeToDateTime(vals[0]);
            end[0] = SBWebDAVCommon.calDAVTimeToDateTime(vals[1]);

            // true only when neither part converts to the empty date-time.
            if (!SBUtils.dateTimeEquals(start[0], SBUtils.emptyDateTime())
                    && !SBUtils.dateTimeEquals(end[0], SBUtils.emptyDateTime())) {
                result = true;
            }
        }

        return result;
    }

	public static final TElXMLDOMElement $processACLPrincipalPropSetReport$3501$buildResponseElement($SBWebDAVServer$$_fpc_nestedvars$1192 frame,
			TElXMLDOMDocument resp, String href, ArrayList props, ArrayList notfound) {
		TElXMLDOMElement ret = null;
		TSBString val = new TSBString();
		ArrayList forbidden = new ArrayList();
		try {
			ret = resp.createElementNS("DAV:", frame.$self.appendPrefix("DAV:", "response"));
			TElXMLDOMElement e = resp.createElement(frame.$self.appendPrefix("DAV:", "href"));
			e.setInnerXML(SBWebDAVCommon.urlEncodeEx(href));
			ret.appendChild(e);
			TElXMLDOMNode pe = resp.createElement(frame.$self.appendPrefix("DAV:", "propstat"));
			ret.appendChild(pe);
			TElXMLDOMNode pme = resp.createElement(frame.$self.appendPrefix("DAV:", "prop"));
			pe.appendChild(pme);
			int stop = props.getCount() - 1;
			if (stop >= 0) {
				int i = -1;
				do {
					i++;
					TElWebDAVProperty item = (TElWebDAVProperty)props.getItem(i);
					TElXMLDOMElement me = resp.createElementNS(item.getNS(), frame.$self.appendPrefix(item.getNS(), item.getName()));
					pme.appendChild(me);
					boolean readPropertyResult = item.read(href, val, me, null);
					if (!readPropertyResult) {
						forbidden.add_2(item);
						// unreadable properties are reported only in the 403 propstat
						pme.removeChild(me);
					} else if (!item.getAsXML()) {
						if (!SBStrUtils.stringEquals(item.getNS(), "DAV:") || !SBStrUtils.stringEquals(item.getName(), "displayname")) {
							me.setInnerXML(TSBString.assign(val));
						} else {
							SBXMLUtils.addTextToXMLElement(TSBString.assign(val), me);
						}
					}
					SBUtils.releaseString(val);
				} while (stop > i);
			}
			TElXMLDOMElement se = resp.createElement(frame.$self.appendPrefix("DAV:", "status"));
			se.setInnerXML("HTTP/1.1 200 OK");
			pe.appendChild(se);
			if (forbidden.getCount() > 0) {
				pe = resp.createElement(frame.$self.appendPrefix("DAV:", "propstat"));
				ret.appendChild(pe);
				pme = resp.createElement(frame.$self.appendPrefix("DAV:", "prop"));
				pe.appendChild(pme);
				stop = forbidden.getCount() - 1;
				if (stop >= 0) {
					int i = -1;
					do {
						i++;
						TElWebDAVProperty item = (TElWebDAVProperty)forbidden.getItem(i);
						TElXMLDOMElement me = resp.createElementNS(item.getNS(), frame.$self.appendPrefix(item.getNS(), item.getName()));
						pme.appendChild(me);
					} while (stop > i);
				}
				se = resp.createElement(frame.$self.appendPrefix("DAV:", "status"));
				se.setInnerXML("HTTP/1.1 403 Forbidden");
				pe.appendChild(se);
			}
			if (notfound != null && notfound.getCount() > 0) {
				pe = resp.createElement(frame.$self.appendPrefix("DAV:", "propstat"));
				ret.appendChild(pe);
				pme = resp.createElement(frame.$self.appendPrefix("DAV:", "prop"));
				pe.appendChild(pme);
				stop = notfound.getCount() - 1;
				if (stop >= 0) {
					int i = -1;
					do {
						i++;
						TElWebDAVPropertyInfo item = (TElWebDAVPropertyInfo)notfound.getItem(i);
						TElXMLDOMElement me = resp.createElementNS(item.getNS(), frame.$self.appendPrefix(item.getNS(), item.getName()));
						pme.appendChild(me);
					} while (stop > i);
				}
				se = resp.createElement(frame.$self.appendPrefix("DAV:", "status"));
				se.setInnerXML("HTTP/1.1 404 Not Found");
				pe.appendChild(se);
			}
		} finally {
			Object[] ref = {forbidden};
			SBUtils.freeAndNil(ref);
			forbidden = (ArrayList)ref[0];
		}
		return ret;
	}
	
	public static final String $processACLReq$3560$aclErrorToStr($SBWebDAVServer$$_fpc_nestedvars$1213 frame,
			TSBWebDAVACLError error) {
		String ret = "";
		switch (error.fpcOrdinal()) {
			case 1:
				ret = "no-ace-conflict";
				break;
			case 2:
				ret = "no-protected-ace-conflict";
				break;
			case 3:
				ret = "no-inherited-ace-conflict";
				break;
			case 4:
				ret = "limited-number-of-aces";
				break;
			case 5:
				ret = "deny-before-grant";
				break;
			case 6:
				ret = "grant-only";
				break;
			case 7:
				ret = "no-invert";
				break;
			case 8:
				ret = "no-abstract";
				break;
			case 9:
				ret = "not-supported-privilege";
				break;
			case 10:
				ret = "missing-required-principal";
				break;
			case 11:
				ret = "recognized-principal";
				break;
			case 12:
				ret = "allowed-principal";
				break;
		}
		return ret;
	}
	
	public static final String $processCopyReq$3551$prepareDestURL($SBWebDAVServer$$_fpc_nestedvars$1209 frame, String url) {
		String ret = null;
		ret = SBWebDAVCommon.urlFixSlashes(url);
		ret = SBWebDAVCommon.urlExtractPath(ret);
		int i;
		do {
			i = SBStrUtils.stringIndexOf(ret, "..");
			if (i < 1) {
				break;
			}
			// drop ".." together with a following slash, if any
			ret = SBStrUtils.stringRemove(ret, i, (((ret == null ? 0 : ret.length()) >= i + 2) && (ret.charAt((i + 2) - 1) == 0x2f)) ? 3 : 2);
		} while (true);
		return ret;
	}
	
	public static final TElXMLDOMElement $processMkCalendarReq$3564$buildResponseElement($SBWebDAVServer$$_fpc_nestedvars$1215 frame,
			TElXMLDOMDocument resp, String href, ArrayList props, TElStringList inputstrs) {
		TElXMLDOMElement ret = null;
		// index of the first property that could not be written, or -1
		int failed = -1;
		for (int i = 0, stop = props.getCount() - 1; i <= stop; i++) {
			TElWebDAVProperty item = (TElWebDAVProperty)props.getItem(i);
			if (item.getProtect() || !item.write(href, inputstrs.getString(i))) {
				failed = i;
				break;
			}
		}
		if (failed < 0) {
			return null;
		}
		ret = resp.createElementNS("DAV:", frame.$self.appendPrefix("DAV:", "propstat"));
		for (int i = 0, stop = props.getCount() - 1; i <= stop; i++) {
			TElXMLDOMNode e = resp.createElement(frame.$self.appendPrefix("DAV:", "prop"));
			ret.appendChild(e);
			TElWebDAVProperty item = (TElWebDAVProperty)props.getItem(i);
			TElXMLDOMElement me = resp.createElementNS(item.getNS(), frame.$self.appendPrefix(item.getNS(), item.getName()));
			e.appendChild(me);
			TElXMLDOMElement se = resp.createElement(frame.$self.appendPrefix("DAV:", "status"));
			e.appendChild(se);
			String status = null;
			if (i != failed) {
				status = "HTTP/1.1 424 Failed Dependency";
			} else {
				item = (TElWebDAVProperty)props.getItem(failed);
				status = (item.getProtect() ? "HTTP/1.1 403 Forbidden" : "HTTP/1.1 409 Conflict");
			}
			se.setInnerXML(status);
		}
		return ret;
	}
	
	public static final TElXMLDOMElement $processMkColReq$3532$buildResponseElement($SBWebDAVServer$$_fpc_nestedvars$1200 frame,
			TElXMLDOMDocument resp, String href, ArrayList props, TElStringList inputstrs) {
		TElXMLDOMElement ret = null;
		// index of the first property that could not be written, or -1
		int failed = -1;
		try {
			for (int i = 0, stop = props.getCount() - 1; i <= stop; i++) {
				TElWebDAVProperty item = (TElWebDAVProperty)props.getItem(i);
				if (item.getProtect() || !item.write(href, inputstrs.getString(i))) {
					failed = i;
					break;
				}
			}
		} catch (Throwable ex) {
			TElXMLDOMNode pe = resp.createElementNS("DAV:", frame.$self.appendPrefix("DAV:", "propstat"));
			TElXMLDOMNode e = resp.createElement(frame.$self.appendPrefix("DAV:", "prop"));
			pe.appendChild(e);
			for (int i = 0, stop = props.getCount() - 1; i <= stop; i++) {
				TElWebDAVProperty item = (TElWebDAVProperty)props.getItem(i);
				TElXMLDOMElement me = resp.createElementNS(item.getNS(), frame.$self.appendPrefix(item.getNS(), item.getName()));
				e.appendChild(me);
			}
			TElXMLDOMElement se = resp.createElement(frame.$self.appendPrefix("DAV:", "status"));
			se.setInnerXML("HTTP/1.1 200 OK");
			pe.appendChild(se);
			throw ex;
		}
		ret = resp.createElementNS("DAV:", frame.$self.appendPrefix("DAV:", "propstat"));
		if (failed != -1) {
			for (int i = 0, stop = props.getCount() - 1; i <= stop; i++) {
				TElXMLDOMNode e = resp.createElement(frame.$self.appendPrefix("DAV:", "prop"));
				ret.appendChild(e);
				TElWebDAVProperty item = (TElWebDAVProperty)props.getItem(i);
				TElXMLDOMElement me = resp.createElementNS(item.getNS(), frame.$self.appendPrefix(item.getNS(), item.getName()));
				e.appendChild(me);
				TElXMLDOMElement se = resp.createElement(frame.$self.appendPrefix("DAV:", "status"));
				e.appendChild(se);
				String status = null;
				if (i != failed) {
					status = "HTTP/1.1 424 Failed Dependency";
				} else {
					item = (TElWebDAVProperty)props.getItem(failed);
					status = (item.getProtect() ? "HTTP/1.1 403 Forbidden" : "HTTP/1.1 409 Conflict");
				}
				se.setInnerXML(status);
			}
		} else {
			TElXMLDOMNode e = resp.createElement(frame.$self.appendPrefix("DAV:", "prop"));
			ret.appendChild(e);
			for (int i = 0, stop = props.getCount() - 1; i <= stop; i++) {
				TElWebDAVProperty item = (TElWebDAVProperty)props.getItem(i);
				TElXMLDOMElement me = resp.createElementNS(item.getNS(), frame.$self.appendPrefix(item.getNS(), item.getName()));
				e.appendChild(me);
			}
			TElXMLDOMElement se = resp.createElement(frame.$self.appendPrefix("DAV:", "status"));
			se.setInnerXML("HTTP/1.1 200 OK");
			ret.appendChild(se);
		}
		return ret;
	}
	
	public static final TElXMLDOMElement $processPrincipalMatchReport$3505$buildResponseElement($SBWebDAVServer$$_fpc_nestedvars$1193 frame,
			TElXMLDOMDocument resp, String href, int userprivileges, ArrayList props, ArrayList notfound) {
		TElXMLDOMElement ret = null;
		TSBString val = new TSBString();
		ArrayList forbidden = new ArrayList();
		try {
			ret = resp.createElementNS("DAV:", frame.$self.appendPrefix("DAV:", "response"));
			TElXMLDOMElement e = resp.createElement(frame.$self.appendPrefix("DAV:", "href"));
			e.setTextContent(SBWebDAVCommon.urlEncodeEx(href));
			ret.appendChild(e);
			TElXMLDOMNode pe = resp.createElement(frame.$self.appendPrefix("DAV:", "propstat"));
			ret.appendChild(pe);
			TElXMLDOMNode pme = resp.createElement(frame.$self.appendPrefix("DAV:", "prop"));
			pe.appendChild(pme);
			int stop = props.getCount() - 1;
			if (stop >= 0) {
				int i = -1;
				do {
					i++;
					TElWebDAVProperty item = (TElWebDAVProperty)props.getItem(i);
					TElXMLDOMElement me = resp.createElementNS(item.getNS(), frame.$self.appendPrefix(item.getNS(), item.getName()));
					pme.appendChild(me);
					boolean proppass = false;
					do {
						if (userprivileges >= 0) {
							if ((SBStrUtils.stringEquals(item.getNS(), "DAV:")) && (SBStrUtils.stringEquals(item.getName(), "current-user-privilege-set")) && ((userprivileges & SBWebDAVServer.wdpReadCurrUserPrivilegeSet) != SBWebDAVServer.wdpReadCurrUserPrivilegeSet)) {
								forbidden.add_2(item);
								break;
							}
							if ((SBStrUtils.stringEquals(item.getNS(), "DAV:")) && (SBStrUtils.stringEquals(item.getName(), "acl")) && ((userprivileges & SBWebDAVServer.wdpReadACL) != SBWebDAVServer.wdpReadACL)) {
								forbidden.add_2(item);
								break;
							}
						}
						boolean readPropertyResult = item.read(href, val, me, null);
						if (!readPropertyResult) {
							forbidden.add_2(item);
						} else {
							if (!item.getAsXML()) {
								if (!SBStrUtils.stringEquals(item.getNS(), "DAV:") || !SBStrUtils.stringEquals(item.getName(), "displayname")) {
									me.setInnerXML(TSBString.assign(val));
								} else {
									SBXMLUtils.addTextToXMLElement(TSBString.assign(val), me);
								}
							}
							proppass = true;
						}
					} while (false);
					if (!proppass) {
						pme.removeChild(me);
					}
				} while (stop > i);
			}
			TElXMLDOMElement se = resp.createElement(frame.$self.appendPrefix("DAV:", "status"));
			se.setInnerXML("HTTP/1.1 200 OK");
			pe.appendChild(se);
			if (forbidden.getCount() > 0) {
				pe = resp.createElement(frame.$self.appendPrefix("DAV:", "propstat"));
				ret.appendChild(pe);
				pme = resp.createElement(frame.$self.appendPrefix("DAV:", "prop"));
				pe.appendChild(pme);
				stop = forbidden.getCount() - 1;
				if (stop >= 0) {
					int i = -1;
					do {
						i++;
						TElWebDAVProperty item = (TElWebDAVProperty)forbidden.getItem(i);
						TElXMLDOMElement me = resp.createElementNS(item.getNS(), frame.$self.appendPrefix(item.getNS(), item.getName()));
						pme.appendChild(me);
					} while (stop > i);
				}
				se = resp.createElement(frame.$self.appendPrefix("DAV:", "status"));
				se.setInnerXML("HTTP/1.1 403 Forbidden");
				pe.appendChild(se);
			}
			if (notfound != null && notfound.getCount() > 0) {
				pe = resp.createElement(frame.$self.appendPrefix("DAV:", "propstat"));
				ret.appendChild(pe);
				pme = resp.createElement(frame.$self.appendPrefix("DAV:", "prop"));
				pe.appendChild(pme);
				stop = notfound.getCount() - 1;
				if (stop >= 0) {
					int i = -1;
					do {
						i++;
						TElWebDAVPropertyInfo item = (TElWebDAVPropertyInfo)notfound.getItem(i);
						TElXMLDOMElement me = resp.createElementNS(item.getNS(), frame.$self.appendPrefix(item.getNS(), item.getName()));
						pme.appendChild(me);
					} while (stop > i);
				}
				se = resp.createElement(frame.$self.appendPrefix("DAV:", "status"));
				se.setInnerXML("HTTP/1.1 404 Not Found");
				pe.appendChild(se);
			}
		} finally {
			Object[] ref = {forbidden};
			SBUtils.freeAndNil(ref);
			forbidden = (ArrayList)ref[0];
		}
		return ret;
	}
	
	public static final TElXMLDOMElement $processPrincipalPropertySearchReport$3518$buildInsufficientStorageElement($SBWebDAVServer$$_fpc_nestedvars$1196 frame,
			TElXMLDOMDocument resp, String href) {
		TElXMLDOMElement ret = null;
		ret = resp.createElementNS("DAV:", frame.$self.appendPrefix("DAV:", "response"));
		TElXMLDOMElement e = resp.createElement(frame.$self.appendPrefix("DAV:", "href"));
		e.setTextContent(SBWebDAVCommon.urlEncodeEx(href));
		ret.appendChild(e);
		TElXMLDOMElement se = resp.createElement(frame.$self.appendPrefix("DAV:", "status"));
		se.setTextContent("HTTP/1.1 507 Insufficient Storage");
		ret.appendChild(se);
		TElXMLDOMNode me = resp.createElement(frame.$self.appendPrefix("DAV:", "error"));
		ret.appendChild(me);
		TElXMLDOMElement child = resp.createElement(frame.$self.appendPrefix("DAV:", "number-of-matches-within-limits"));
		me.appendChild(child);
		TElXMLDOMElement de = resp.createElement(frame.$self.appendPrefix("DAV:", "responsedescription"));
		de.setTextContent("Only limited number of matching records were returned");
		de.setAttributeNS("http://www.w3.org/XML/1998/namespace", "lang", "en");
		ret.appendChild(de);
		return ret;
	}

	/**
	 * Builds one DAV:response with up to three propstat groups: 200 for properties read, 403 for
	 * forbidden or unreadable ones, and 404 for notFoundProps. A negative aces skips the privilege
	 * check.
	 */
	public final static TElXMLDOMElement buildPrincipalSearchResponse(PrincipalSearchVars h, TElXMLDOMDocument doc, String fn, int aces, ArrayList props, ArrayList notFoundProps) {
		TSBString buf = new TSBString();
		ArrayList ndProps = new ArrayList(); // Non-displayable properties
		TElXMLDOMNode propstat;
		TElXMLDOMNode prop;
		TElXMLDOMElement st;
		TElXMLDOMElement ret;

		try {
			ret = doc.createElementNS("DAV:", h.self.appendPrefix("DAV:", "response")); // response
			TElXMLDOMElement href = doc.createElement(h.self.appendPrefix("DAV:", "href")); // href
			ret.appendChild(href);
			href.setTextContent(SBWebDAVCommon.urlEncodeEx(fn));

			// Display displayable properties
			propstat = doc.createElement(h.self.appendPrefix("DAV:", "propstat"));
			ret.appendChild(propstat);

			prop = doc.createElement(h.self.appendPrefix("DAV:", "prop"));
			propstat.appendChild(prop);

			for (int i = 0; i <= props.getCount() - 1; i++) {
				TElWebDAVProperty tmp = (TElWebDAVProperty) (props.getItem(i));
				boolean rslt = false;
				TElXMLDOMElement propEl = (TElXMLDOMElement)(doc.createElementNS(tmp.getNS(), h.self.appendPrefix(tmp.getNS(), tmp.getName())));
				prop.appendChild(propEl);
				// With aces set, current-user-privilege-set needs all bits of
				// wdpReadCurrUserPrivilegeSet and acl needs all bits of wdpReadACL. Otherwise the
				// property is listed under 403.
				if ((aces >= 0) 
					&& ((SBStrUtils.stringEquals(tmp.getNS(), "DAV:") && SBStrUtils.stringEquals(tmp.getName(), "current-user-privilege-set")
							&& ((aces & SBWebDAVServer.wdpReadCurrUserPrivilegeSet) != SBWebDAVServer.wdpReadCurrUserPrivilegeSet))
					  || (SBStrUtils.stringEquals(tmp.getNS(), "DAV:") && SBStrUtils.stringEquals(tmp.getName(), "acl")
							&& ((aces & SBWebDAVServer.wdpReadACL) != SBWebDAVServer.wdpReadACL))))
					ndProps.add_2(tmp);
				else {
					rslt = tmp.read(fn, buf, propEl, null);
					if (rslt) {
						if (!tmp.getAsXML()) {
							// displayname is added as text, so markup characters are escaped.
							// Other values are parsed as XML markup.
							if (SBStrUtils.stringEquals(tmp.getNS(), "DAV:") && SBStrUtils.stringEquals(tmp.getName(), "displayname"))
								SBXMLUtils.addTextToXMLElement(TSBString.assign(buf), propEl);
							else
								propEl.setInnerXML(TSBString.assign(buf));
						}
					}
					else 
						ndProps.add_2(tmp);
				}
				// The element was appended before reading. It is removed for forbidden and failed
				// properties so it appears only in the 403 group.
				if (!rslt) {
					prop.removeChild(propEl);
				}
			}

			// The 200 status is always written, even when no property was read.
			st = doc.createElement(h.self.appendPrefix("DAV:", "status"));
			st.setInnerXML("HTTP/1.1 200 OK");
			propstat.appendChild(st);

			// Display error for non-displayable properties
			if (ndProps.getCount() > 0) {
				propstat = doc.createElement(h.self.appendPrefix("DAV:", "propstat"));
				ret.appendChild(propstat);
				prop = doc.createElement(h.self.appendPrefix("DAV:", "prop"));
				propstat.appendChild(prop);
				for (int i = 0; i <= ndProps.getCount() - 1; i++) {
					TElWebDAVProperty tmp = (TElWebDAVProperty) (ndProps.getItem(i));
					prop.appendChild(doc.createElementNS(tmp.getNS(), h.self.appendPrefix(tmp.getNS(), tmp.getName())));
				}
				st = doc.createElement(h.self.appendPrefix("DAV:", "status"));
				st.setInnerXML("HTTP/1.1 403 Forbidden");
				propstat.appendChild(st);
			}

			// Display non-existent properties
			if (notFoundProps != null && notFoundProps.getCount() > 0) {
				propstat = doc.createElement(h.self.appendPrefix("DAV:", "propstat"));
				ret.appendChild(propstat);
				prop = doc.createElement(h.self.appendPrefix("DAV:", "prop"));
				propstat.appendChild(prop);
				for (int i = 0; i <= notFoundProps.getCount()-1; i++) {
					TElWebDAVPropertyInfo p1 = (TElWebDAVPropertyInfo) (notFoundProps.getItem(i));
					prop.appendChild(doc.createElementNS(p1.getNS(), h.self.appendPrefix(p1.getNS(), p1.getName())));
				}
				TElXMLDOMElement status = doc.createElement(h.self.appendPrefix("DAV:", "status"));
				status.setInnerXML("HTTP/1.1 404 Not Found");
				propstat.appendChild(status);
			}
		} finally {
			// Only the local list is freed; props and notFoundProps stay with the caller.
			Object[] vsRef = {ndProps};
			SBUtils.freeAndNil(vsRef);
			ndProps = (ArrayList)(vsRef[0]);
		}
		return ret;
	}

	/**
	 * Case-insensitive substring match of aString in the property value for aUserName. For
	 * example, "Alice Smith" matches "SMITH". A property that cannot be read never matches.
	 */
	public final static boolean propertySearchCheck(PrincipalSearchVars h, String aUserName, TElWebDAVProperty prop, String aString) {

		TSBString buf = new TSBString();

		if (!prop.read(aUserName, buf))
			return false;
		TSBString.assign(SBStrUtils.stringToLower(TSBString.assign(buf))).fpcDeepCopy(buf);
		String str = SBStrUtils.stringToLower(aString);
		// Only a result of 1 or more counts as a match.
		return SBStrUtils.stringIndexOf(TSBString.assign(buf), str)>=1;
	}

	/**
	 * Response telling the client that only a limited number of matches were returned, with status
	 * 507 and a number-of-matches-within-limits error.
	 */
	public final static TElXMLDOMElement buildInsufficientStorageElement(PropfindVars h, TElXMLDOMDocument doc, String fn) {

		TElXMLDOMElement res;
		TElXMLDOMElement href;
		TElXMLDOMElement st;
		TElXMLDOMNode err;
		TElXMLDOMElement num;
		TElXMLDOMElement respDesc;

		res = doc.createElementNS("DAV:", h.self.appendPrefix("DAV:", "response")); // response
		href = doc.createElement(h.self.appendPrefix("DAV:", "href")); // href
		res.appendChild(href);
		href.setTextContent(SBWebDAVCommon.urlEncodeEx(fn));

		st = doc.createElement(h.self.appendPrefix("DAV:", "status")); // status
		st.setTextContent("HTTP/1.1 507 Insufficient Storage");
		res.appendChild(st);

		err = doc.createElement(h.self.appendPrefix("DAV:", "error")); // error
		res.appendChild(err);

		num = doc.createElement(h.self.appendPrefix("DAV:", "number-of-matches-within-limits")); // number-of-matches-within-limits
		err.appendChild(num);

		respDesc = doc.createElement(h.self.appendPrefix("DAV:", "responsedescription")); // responsedescription
		res.appendChild(respDesc);
		respDesc.setTextContent("Only limited number of matching records were returned");
		// The lang attribute is placed in the XML namespace, which makes it xml:lang.
		respDesc.setAttributeNS("http://www.w3.org/XML/1998/namespace", "lang", "en");

		return res;
	}

	public final static TElXMLDOMElement buildPropfindResponse(PropfindVars h, TElXMLDOMDocument aProps, String aFilename, int aACEs, ArrayList props, ArrayList notFoundProps, boolean aWriteData, boolean aCheckExistence, EventSender e) {
		TElXMLDOMElement href;
		TSBString buf = new TSBString();
		TElXMLDOMNode propstat;
		TElXMLDOMNode prop;
		ArrayList ndProps; // Non-displayable properties
		TElXMLDOMElement st;
		TElXMLDOMElement res = null;
		TSBBoolean exists = new TSBBoolean(), eos = new TSBBoolean();
			// eos: End of stream. Stops recurrence on event request
		int recur_idx;
		int recurs;
		// Expansion happens only for a calendar request that carries an expand element and only
		// when an OnExpandCalendar handler is assigned; otherwise a single response is built.
		boolean mECalendar =  (e != null) && (e instanceof TElWebDAVCalendarRequest) && (((TElWebDAVCalendarRequest)(e)).getExpand() != null) && (h.self.getCalDAVOptions().getOnExpandCalendar().method.method != null);
		int expansion_property_index = -1; // Index of the address-data or calendar-data property
		TElVCalendar calendar = null;
			// The requested calendar resource
		TSBBoolean.assign(false).fpcDeepCopy(eos);

		if (mECalendar) {
			// If expansion is going to take place then cache reading of the resource
			recurs = h.self.getCalDAVOptions().getMaxRecurrenceInstances();
			// The calendar is read and parsed once here and reused by every pass below, so the
			// handler gets the same object for each instance. If the request's evaluation stops
			// the stream, null is returned before any element is built.
			calendar = readCalendarObject(h,aProps,aFilename,e,true,eos);
			if (TSBBoolean.assign(eos))
				return res;
		}
		else
			recurs = 1;

		// Each pass builds a new response element and the method returns the one from the last
		// pass. When the maximum recurrence count is zero or less, no pass runs and null is
		// returned.
		for (recur_idx = 0; recur_idx <= recurs-1; recur_idx++) {
			ndProps = new ArrayList(); // Non-displayable properties
			try {
				res = aProps.createElementNS("DAV:", h.self.appendPrefix("DAV:", "response")); // response
				// Reset on every pass so a stop flag from an earlier pass does not free this
				// pass's response.
				TSBBoolean.assign(false).fpcDeepCopy(eos);
				href = aProps.createElement(h.self.appendPrefix("DAV:", "href")); // href
				res.appendChild(href);
				href.setTextContent(SBWebDAVCommon.urlEncodeEx(aFilename));
				// The existence check is skipped under expansion because the resource was already
				// read above.
				if (aCheckExistence && !mECalendar && TSBBoolean.or(!h.self.resourceExists(aFilename, exists), exists)) {
					st = aProps.createElement(h.self.appendPrefix("DAV:", "status"));
					st.setTextContent("HTTP/1.1 404 Resource Not Found");
					res.appendChild(st);
					return res;
				}
				// Displayable properties
				propstat = aProps.createElement(h.self.appendPrefix("DAV:", "propstat"));
				res.appendChild(propstat);
				prop = aProps.createElement(h.self.appendPrefix("DAV:", "prop"));
				propstat.appendChild(prop);
				// found
				expansion_property_index = -1;
				// Address-data and calendar-data are written in this first loop. Only the last
				// matching index is remembered, and the second loop skips just that index.
				for (int i = 0; i <= props.getCount() - 1; i++) {
					TElWebDAVProperty p = (TElWebDAVProperty) (props.getItem(i));
					if ((SBStrUtils.stringEquals(p.getNS(), "urn:ietf:params:xml:ns:carddav") && SBStrUtils.stringEquals(p.getName(), "address-data")) ||
						(SBStrUtils.stringEquals(p.getNS(), "urn:ietf:params:xml:ns:caldav") && SBStrUtils.stringEquals(p.getName(), "calendar-data"))
					) {
						TElXMLDOMElement propEl = (TElXMLDOMElement)(aProps.createElementNS(p.getNS(), h.self.appendPrefix(p.getNS(), p.getName())));
						prop.appendChild(propEl);
						if (aWriteData) {
							if (!mECalendar) {
								p.read(aFilename, buf, propEl, e);
								// A false evaluation result ends the output. Setting eos makes the
								// finally block free this response.
								if ((e != null) && !((TElWebDAVExtendedRequest) (e)).getEvaluationResult()) {
									TSBBoolean.assign(true).fpcDeepCopy(eos);
									return null; // the response is released in the finally block
								}
							} else {
								// The handler gets the pass index and the total count. The object
								// it returns is used only to serialize this instance and is freed
								// right after.
								TElDirInfo obj = h.self.getCalDAVOptions().getOnExpandCalendar().invoke(h.self, aFilename, calendar, ((TElWebDAVCalendarRequest) (e)).getExpand(), recur_idx, recurs);
								try {
									propEl.setTextContent(obj.saveToString());
								} finally {
									Object[] vsRef = {obj};
									SBUtils.freeAndNil(vsRef);
									obj = (TElVCalendar)(vsRef[0]);
								}
							}
						}
						expansion_property_index = i;
					}
				}
				// With no data property requested, the resource is still read so the request can
				// be evaluated. Nothing is cached because aMustCache is false.
				if ((expansion_property_index < 0) && (e != null)) {
					readCalendarObject(h, aProps, aFilename, e, false, eos);
					if (TSBBoolean.assign(eos)) 
						return null; // the response is released in the finally block
				}

				for (int i = 0; i <= props.getCount() - 1; i++) {
					if ((expansion_property_index >= 0) && (expansion_property_index == i)) continue;
					TElWebDAVProperty p = (TElWebDAVProperty) (props.getItem(i));
					TElXMLDOMElement propEl;
					boolean rslt = false;
					propEl = (TElXMLDOMElement) (aProps.createElementNS(p.getNS(), h.self.appendPrefix(p.getNS(), p.getName())));
					prop.appendChild(propEl);
					// Without aWriteData, every property stays as an empty element under the 200
					// status, so only names are reported.
					if (aWriteData) {
						if ((aACEs >= 0) 
								&& ((SBStrUtils.stringEquals(p.getNS(), "DAV:") && SBStrUtils.stringEquals(p.getName(), "current-user-privilege-set")
									&& ((aACEs & SBWebDAVServer.wdpReadCurrUserPrivilegeSet) != SBWebDAVServer.wdpReadCurrUserPrivilegeSet))
								  || (SBStrUtils.stringEquals(p.getNS(), "DAV:") && SBStrUtils.stringEquals(p.getName(), "acl")
										&& ((aACEs & SBWebDAVServer.wdpReadACL) != SBWebDAVServer.wdpReadACL))))
							ndProps.add_2(p);
						else {
							rslt = p.read(aFilename, buf, propEl, e);
							if (rslt) {
								if (!p.getAsXML()) {
									if (SBStrUtils.stringEquals(p.getNS(), "DAV:") && SBStrUtils.stringEquals(p.getName(), "displayname")) 
										SBXMLUtils.addTextToXMLElement(TSBString.assign(buf), propEl);
									else
										propEl.setInnerXML(TSBString.assign(buf));
								}
							} 
							else 
								ndProps.add_2(p);
						}
						if (!rslt) 
							prop.removeChild(propEl);
					}
				}
				st = aProps.createElement(h.self.appendPrefix("DAV:", "status"));
				st.setInnerXML("HTTP/1.1 200 OK");
				propstat.appendChild(st);
				// Displayable but forbidden properties
				if (ndProps.getCount() > 0) {
					propstat = aProps.createElement(h.self.appendPrefix("DAV:", "propstat"));
					res.appendChild(propstat);
					prop = aProps.createElement(h.self.appendPrefix("DAV:", "prop"));
					propstat.appendChild(prop);

					for (int i = 0; i <= ndProps.getCount() - 1; i++) {

						TElWebDAVProperty p = (TElWebDAVProperty) (ndProps.getItem(i));

						prop.appendChild(aProps.createElementNS(p.getNS(), h.self.appendPrefix(p.getNS(), p.getName())));
					}

					st = aProps.createElement(h.self.appendPrefix("DAV:", "status"));
					st.setInnerXML("HTTP/1.1 403 Forbidden");
					propstat.appendChild(st);
				}

				// Display non-existing properties
				if (notFoundProps != null && notFoundProps.getCount() > 0) {
					propstat = aProps.createElement(h.self.appendPrefix("DAV:", "propstat"));
					res.appendChild(propstat);
					prop = aProps.createElement(h.self.appendPrefix("DAV:", "prop"));
					propstat.appendChild(prop);
					for (int i = 0; i <= notFoundProps.getCount()-1; i++) {
						TElWebDAVPropertyInfo p1 = (TElWebDAVPropertyInfo) (notFoundProps.getItem(i));
						prop.appendChild(aProps.createElementNS(p1.getNS(), h.self.appendPrefix(p1.getNS(), p1.getName())));
					}
					TElXMLDOMElement status = aProps.createElement(h.self.appendPrefix("DAV:", "status"));
					status.setInnerXML("HTTP/1.1 404 Not Found");
					propstat.appendChild(status);
				}
			} finally {
				Object[] vsRef = {ndProps};
				SBUtils.freeAndNil(vsRef);
				ndProps = (ArrayList)(vsRef[0]);
				// The response is freed only when the stream was stopped, which pairs with the
				// null returns above.
				if (TSBBoolean.assign(eos)) {
					Object[] resRef = {res};
					SBUtils.freeAndNil(resRef);
					res = (TElXMLDOMElement)(resRef[0]);
				}
			}
		}
		return res;
	}

	/**
	 * Reads the address-data or calendar-data property, chosen by request type, into a temporary
	 * element that is always freed. Any other request type throws. The text is parsed into a
	 * calendar only when aMustCache is set; otherwise null is returned.
	 */
	public final static TElVCalendar readCalendarObject(PropfindVars h, TElXMLDOMDocument aProps, String aFilename, EventSender e, boolean aMustCache, TSBBoolean aEOS) {
		TSBString s = new TSBString();

		String ns;
		String pName;
		if (e instanceof TElWebDAVAddressBookRequest) {
			ns = "urn:ietf:params:xml:ns:carddav";
			pName = "address-data";
		} else {
			if (e instanceof TElWebDAVCalendarRequest) {
				ns = "urn:ietf:params:xml:ns:caldav";
				pName = "calendar-data";
			} else
				throw new EElWebDAVError("Internal error");
		}
		TElWebDAVProperty p = h.self.getProperty(ns, pName);
		if (p == null)
			throw new EElWebDAVError("Internal error");
		TElXMLDOMElement propEl = (TElXMLDOMElement) (aProps.createElementNS(p.getNS(), h.self.appendPrefix(p.getNS(), p.getName())));
		TElVCalendar ret = null;
		try {
			if (p.read(aFilename, s, propEl, e)) {
				if (aMustCache) {
					ret = new TElVCalendar();
					ret.loadFromString(propEl.getTextContent());
				}
			}
		} finally {
			Object[] vsRef = {propEl};
			SBUtils.freeAndNil(vsRef);
			propEl = (TElXMLDOMElement)(vsRef[0]);
		}
		// aEOS is set to true whenever the request's evaluation result is false.
		TSBBoolean.assign(!((TElWebDAVExtendedRequest) (e)).getEvaluationResult()).fpcDeepCopy(aEOS);

		// When stopped, a calendar already parsed is freed and null is returned, so the caller
		// never owns it.
		if (TSBBoolean.and(aEOS, aMustCache)) {
			Object[] vsRef = {ret};
			SBUtils.freeAndNil(vsRef);
			ret = (TElVCalendar)(vsRef[0]);
		}

		return ret;
	}
    
	public static void fpc_init_typed_consts_helper()
	{
	}
	
	
    public TElWebDAVServer()
	{
		super();
		try
		{
			FHTTPSServer = new TElHTTPSServer();
			// Turned off so the HTTP layer does not send 403 on its own.
			FHTTPSServer.setSendForbiddenAuto(false);
			FNSMap = new TElWebDAVNamespacePrefixMap(false);
			FMIMETypesMap = new TElStringList();

			// The hash object is reused across uploads. writeDataToFile feeds it every chunk it
			// writes.
			FCurrentHash = new TElHashFunction(28932, (TElCustomCryptoProvider)null);
			// 1024 * 1024 = 1,048,576 bytes.
			FSendBufferSize = 1024 * 1024;
			// Larger than the int maximum of 2,147,483,647, so it needs the long field and the L
			// suffix.
			FDefaultLockTimeout = 4100000000L;
			FAllowInfinity = false;
			FPublishExclusiveLocks = false;
			// By default shared locks are published and exclusive locks are not.
			FPublishSharedLocks = true;
			FResponseContentType = "application/xml";
			FMSCompatible = true;
			FServerName = "WebDAV Server";
			FDeleteWithProperties = false;

			// Each handler is bound by method name and parameter types. Renaming a do* method or
			// changing its signature breaks that binding.
			FHTTPSServer.setOnRequestHeadersReceived(new TSBHTTPRequestHeadersEvent(this, "doRequestHeadersReceived", new Class[]{EventSender.class, TElHTTPServerRequestParams.class, TSBBoolean.class}));
			FHTTPSServer.setOnAfterAuthorization(new TSBHTTPAfterAuthorizationEvent(this, "doAfterAuthorization", new Class[]{EventSender.class, TElHTTPServerRequestParams.class, TSBBoolean.class}));
			FHTTPSServer.setOnData(new TSBDataEvent(this, "doData", new Class[]{EventSender.class, byte[].class}));
			FHTTPSServer.setOnRequestBodyReceived(new TSBHTTPRequestBodyEvent(this, "doRequestBodyReceived", new Class[]{EventSender.class, TElHTTPServerRequestParams.class}));
			FHTTPSServer.setOnSend(new TSBSendEvent(this, "doSend", new Class[]{EventSender.class, byte[].class}));
			FHTTPSServer.setOnReceive(new TSBReceiveEvent(this, "doReceive", new Class[]{EventSender.class, byte[].class, int.class, TSBInteger.class}));
			FHTTPSServer.setOnOpenConnection(new TSBOpenConnectionEvent(this, "doOpenConnection", new Class[]{EventSender.class}));
			FHTTPSServer.setOnCertificateValidate(new TSBCertificateValidateEvent(this, "doCertificateValidate", new Class[]{EventSender.class, TElX509Certificate.class, TElX509CertificateValidateResult.class}));
			FHTTPSServer.setOnCiphersNegotiated(new TNotifyEvent(this, "doCiphersNegotiated", new Class[]{EventSender.class}));
			FHTTPSServer.setOnSSLError(new TSBErrorEvent(this, "doSSLError", new Class[]{EventSender.class, int.class, boolean.class, boolean.class}));
			FHTTPSServer.setOnExtensionsReceived(new TSBExtensionsReceivedEvent(this, "doExtensionsReceived", new Class[]{EventSender.class, TSBSSLExtensionDisposition.class}));
			FHTTPSServer.setOnExtensionsPrepared(new TSBExtensionsPreparedEvent(this, "doExtensionsPrepared", new Class[]{EventSender.class, TSBSSLExtensionDisposition.class}));
			FHTTPSServer.setOnKeyNeeded(new TSBServerKeyNeededEvent(this, "doKeyNeeded", new Class[]{EventSender.class, byte[].class, TSBInteger.class}));
			FHTTPSServer.setOnCloseConnection(new TSBCloseConnectionEvent(this, "doCloseConnection", new Class[]{EventSender.class, TSBCloseReason.class}));
			FHTTPSServer.setOnRenegotiationStart(new TSBRenegotiationStartEvent(this, "doRenegotiationStart", new Class[]{EventSender.class, boolean.class, TSBBoolean.class}));
			FHTTPSServer.setOnCertificateURLs(new TSBCertificateURLsEvent(this, "doCertificateURLs", new Class[]{EventSender.class, TElClientCertURLsSSLExtension.class, TElMemoryCertStorage.class}));
			FHTTPSServer.setOnGetSrpDb(new TSBServerSrpDbNeededEvent(this, "doGetSrpDb", new Class[]{EventSender.class, String.class, byte[].class, byte[].class, byte[].class, byte[].class}));
			FHTTPSServer.setOnGetUserDigestAuthInfo(new TSBGetUserDigestAuthInfoEvent(this, "doGetUserDigestAuthInfo", new Class[]{EventSender.class, TElHTTPServerRequestParams.class, String.class, boolean.class, TSBString.class, TSBBoolean.class}));
			FHTTPSServer.setOnVerifyUserAuthInfo(new TSBVerifyUserAuthInfoEvent(this, "doVerifyUserAuthInfo", new Class[]{EventSender.class, TElHTTPServerRequestParams.class, TSBHTTPAuthMechanism.class, TSBString.class, TSBString.class, TSBBoolean.class}));
			// The server starts in plain HTTP mode.
			FHTTPSServer.setSSLMode(false);
			FACLOptions = new TElWebDAVACLOptions();
			FCardDAVOptions = new TElCardDAVOptions();
			FCalDAVOptions = new TElCalDAVOptions();
			FUseWellKnownURIs = true;
		}
		catch (Throwable undeclared$)
		{
			throw rethrow$(undeclared$);
		}
	}

    /**
     * Frees everything this object owns. FFSAdapter is not freed here; it is only used to close
     * FCurrentFile if one is still open.
     */
    @Override
    public void Destroy()
	{
		Object[] tempObjectArray;
		String[] tempStringArray;

		// freeAndNil works on a one-element array so the cleared reference can be stored back into
		// the field.
		tempObjectArray = new Object[]{FHTTPSServer};
		SBUtils.freeAndNil(tempObjectArray);
		FHTTPSServer = (TElHTTPSServer)tempObjectArray[0];
		tempObjectArray = new Object[]{FData};
		SBUtils.freeAndNil(tempObjectArray);
		FData = (TElMemoryStream)tempObjectArray[0];
		tempObjectArray = new Object[]{FResponse};
		SBUtils.freeAndNil(tempObjectArray);
		FResponse = (TElMemoryStream)tempObjectArray[0];
		tempObjectArray = new Object[]{FNSMap};
		SBUtils.freeAndNil(tempObjectArray);
		FNSMap = (TElWebDAVNamespacePrefixMap)tempObjectArray[0];
		tempObjectArray = new Object[]{FMIMETypesMap};
		SBUtils.freeAndNil(tempObjectArray);
		FMIMETypesMap = (TElStringList)tempObjectArray[0];
		tempObjectArray = new Object[]{FCurrentHash};
		SBUtils.freeAndNil(tempObjectArray);
		FCurrentHash = (TElHashFunction)tempObjectArray[0];
		tempStringArray = new String[1];
		ArrayHelper.initStrings(tempStringArray, 0);
		tempStringArray[0] = FUsername;
		SBUtils.releaseString(tempStringArray);
		FUsername = tempStringArray[0];
		tempStringArray = new String[1];
		ArrayHelper.initStrings(tempStringArray, 0);
		tempStringArray[0] = FResponseContentType;
		SBUtils.releaseString(tempStringArray);
		FResponseContentType = tempStringArray[0];
		tempStringArray = new String[1];
		ArrayHelper.initStrings(tempStringArray, 0);
		tempStringArray[0] = FServerName;
		SBUtils.releaseString(tempStringArray);
		FServerName = tempStringArray[0];
		tempStringArray = new String[1];
		ArrayHelper.initStrings(tempStringArray, 0);
		tempStringArray[0] = FRespXML;
		SBUtils.releaseString(tempStringArray);
		FRespXML = tempStringArray[0];
		tempObjectArray = new Object[]{FACLOptions};
		SBUtils.freeAndNil(tempObjectArray);
		FACLOptions = (TElWebDAVACLOptions)tempObjectArray[0];
		tempObjectArray = new Object[]{FCardDAVOptions};
		SBUtils.freeAndNil(tempObjectArray);
		FCardDAVOptions = (TElCardDAVOptions)tempObjectArray[0];
		tempObjectArray = new Object[]{FCalDAVOptions};
		SBUtils.freeAndNil(tempObjectArray);
		FCalDAVOptions = (TElCalDAVOptions)tempObjectArray[0];
		int i, stop;
		stop = FPropList.getCount() - 1;
		// Each property in FPropList is freed before the list itself, because freeing the list
		// alone does not free its items.
		if (stop >= 0)
			for (i = 0; i <= stop; i++)
			{
				tempObjectArray = new Object[]{(TElWebDAVProperty)FPropList.getItem(i)};
				SBUtils.freeAndNil(tempObjectArray);
			}
		tempObjectArray = new Object[]{FPropList};
		SBUtils.freeAndNil(tempObjectArray);
		FPropList = (ArrayList)tempObjectArray[0];
		// The open file is closed through FFSAdapter, so the adapter must still be assigned at
		// this point.
		if (FCurrentFile != null)
			FFSAdapter.fileClose(FCurrentFile);
		super.Destroy();
	}

    // processProppatchReq
	public static final TElXMLDOMElement $processProppatchReq$3549$buildResponseElement($SBWebDAVServer$$_fpc_nestedvars$1208 Dollar1, TElXMLDOMDocument Doc, String URI, ArrayList PropList, TElStringList Values, TSBObjectList OldValues)
	{
		try
		{
			TElXMLDOMNode StatusElement;
			TElXMLDOMNode PropStat;
			TElXMLDOMNode Prop;
			TSBString NewValue = new TSBString();
			TElWebDAVProperty TempProp;
			int i, stop;
			int k;
			boolean RestoreValues;
			String[] OldVs = new String[0];
			ArrayHelper.initStrings(OldVs, 0);
			int ValuesCount = Values.getCount();
			// OldVs is indexed like PropList, so OldVs[k] holds the value read from property k
			// before any change.
			String[] SizedVs = new String[PropList.getCount()];
			ArrayHelper.initStrings(SizedVs, 0);
			OldVs = (String[])ArrayHelper.resizeArray(OldVs, SizedVs, false, true);
			TElXMLDOMElement result;
			TElXMLDOMElement e;
			RestoreValues = false;
			// index of the property that made the request fail
			i = -1;
			try
			{
				// reading old prop values
				stop = PropList.getCount() - 1;
				k = -1;
				if (stop >= 0)
					do
					{
						k++;
						// All old values are read before any write, so a later failure can roll
						// back. A read failure stops processing before anything is changed.
						if (!((TElWebDAVProperty)PropList.getItem(k)).read(URI, NewValue))
						{
							RestoreValues = true;
							i = k;
							break;
						}
						else
							 OldVs[k] = TSBString.assign(NewValue);
					} while (!(k >= stop));
				if (!RestoreValues)
				{
					stop = ValuesCount - 1;
					k = -1;
					if (stop >= 0)
						do
						{
							k++;
							TempProp = (TElWebDAVProperty)PropList.getItem(k);
							// A protected property counts as a failure without being written,
							// which later gives it 403 rather than 409.
							if (TempProp.getProtect() || !TempProp.write(URI, Values.getString(k)))
							{
								RestoreValues = true;
								i = k;
								break;
							}
						} while (!(k >= stop));
				}
				if (!RestoreValues)
				{
					stop = PropList.getCount() - 1;
					// Starts at ValuesCount because these entries carry no new value and are
					// removed. With 3 properties and 2 values, only index 2 is removed.
					for (k = ValuesCount; k <= stop; k++)
						if (((TElWebDAVProperty)PropList.getItem(k)).getProtect())
							{
								RestoreValues = true;
								i = k;
								break;
							}
						else
						if (!((TElWebDAVProperty)PropList.getItem(k)).remove(URI))
							{
								RestoreValues = true;
								i = k;
								break;
							}
				}
			}
			catch (Throwable E)
			{
				// on an exception a response is still built before the exception is passed on
				StatusElement = Doc.createElementNS("DAV:", Dollar1.$self.appendPrefix("DAV:", "response"));
				e = Doc.createElement(Dollar1.$self.appendPrefix("DAV:", "href"));
				e.setInnerXML(SBWebDAVCommon.urlEncodeEx(URI));
				StatusElement.appendChild(e);
				stop = PropList.getCount() - 1;
				k = -1;
				if (stop >= 0)
					do
					{
						k++;
						PropStat = Doc.createElement(Dollar1.$self.appendPrefix("DAV:", "propstat"));
						StatusElement.appendChild(PropStat);
						Prop = Doc.createElement(Dollar1.$self.appendPrefix("DAV:", "prop"));
						PropStat.appendChild(Prop);
						TempProp = (TElWebDAVProperty)PropList.getItem(k);
						Prop.appendChild(Doc.createElementNS(TempProp.getNS(), Dollar1.$self.appendPrefix(TempProp.getNS(), TempProp.getName())));
						e = Doc.createElement(Dollar1.$self.appendPrefix("DAV:", "status"));
						e.setInnerXML("HTTP/1.1 200 OK");
						Prop.appendChild(e);
					} while (!(k >= stop));
				if (OldValues != null && OldValues.getCount() > 0)
				{
					PropStat = Doc.createElement(Dollar1.$self.appendPrefix("DAV:", "propstat"));
					StatusElement.appendChild(PropStat);
					Prop = Doc.createElement(Dollar1.$self.appendPrefix("DAV:", "prop"));
					PropStat.appendChild(Prop);
					stop = OldValues.getCount() - 1;
					k = -1;
					if (stop >= 0)
						do
						{
							k++;
							TempProp = (TElWebDAVProperty)OldValues.getItem(k);
							Prop.appendChild(Doc.createElementNS(TempProp.getNS(), Dollar1.$self.appendPrefix(TempProp.getNS(), TempProp.getName())));
						} while (!(k >= stop));
					e = Doc.createElement(Dollar1.$self.appendPrefix("DAV:", "status"));
					e.setInnerXML("HTTP/1.1 404 Not Found");
					PropStat.appendChild(e);
				}
				OldVs = new String[0];
				ArrayHelper.initStrings(OldVs, 0);
				SizedVs = new String[0];
				ArrayHelper.initStrings(SizedVs, 0);
				SBUtils.releaseString(NewValue);
				throw E;
			}
			// Built only on the normal path. The exception path returns nothing and rethrows.
			result = Doc.createElementNS("DAV:", Dollar1.$self.appendPrefix("DAV:", "response"));
			e = Doc.createElement(Dollar1.$self.appendPrefix("DAV:", "href"));
			e.setInnerXML(SBWebDAVCommon.urlEncodeEx(URI));
			result.appendChild(e);
			if (RestoreValues)
			{
				// restore previous values ...
				stop = PropList.getCount() - 1;
				k = -1;
				if (stop >= 0)
					do
					{
						k++;
						// Rollback writes every saved value back, including those never changed. A
						// failed restore moves i to that index, which changes which property is
						// reported as the cause.
						if (!((TElWebDAVProperty)PropList.getItem(k)).write(URI, OldVs[k]))
						{
							i = k;
							break;
						}
					} while (!(k >= stop));
				stop = PropList.getCount() - 1;
				k = -1;
				if (stop >= 0)
					do
					{
						k++;
						PropStat = Doc.createElement(Dollar1.$self.appendPrefix("DAV:", "propstat"));
						result.appendChild(PropStat);
						Prop = Doc.createElement(Dollar1.$self.appendPrefix("DAV:", "prop"));
						PropStat.appendChild(Prop);
						TempProp = (TElWebDAVProperty)PropList.getItem(k);
						Prop.appendChild(Doc.createElementNS(TempProp.getNS(), Dollar1.$self.appendPrefix(TempProp.getNS(), TempProp.getName())));
						e = Doc.createElement(Dollar1.$self.appendPrefix("DAV:", "status"));
						PropStat.appendChild(e);
						// Only the failing property gets 409 (not protected) or 403 (protected).
						// Every other property gets 424, because the request was applied as a
						// whole.
						if (i != k)
							e.setInnerXML("HTTP/1.1 424 Failed Dependency");
						else
						if (!((TElWebDAVProperty)PropList.getItem(i)).getProtect())
							e.setInnerXML("HTTP/1.1 409 Conflict");
						else
							e.setInnerXML("HTTP/1.1 403 Forbidden");
					} while (!(k >= stop));
			}
			else
			{
				stop = PropList.getCount() - 1;
				k = -1;
				if (stop >= 0)
					do
					{
						k++;
						PropStat = Doc.createElement(Dollar1.$self.appendPrefix("DAV:", "propstat"));
						result.appendChild(PropStat);
						Prop = Doc.createElement(Dollar1.$self.appendPrefix("DAV:", "prop"));
						PropStat.appendChild(Prop);
						TempProp = (TElWebDAVProperty)PropList.getItem(k);
						Prop.appendChild(Doc.createElementNS(TempProp.getNS(), Dollar1.$self.appendPrefix(TempProp.getNS(), TempProp.getName())));
						e = Doc.createElement(Dollar1.$self.appendPrefix("DAV:", "status"));
						e.setInnerXML("HTTP/1.1 200 OK");
						PropStat.appendChild(e);
					} while (!(k >= stop));
			}
			// populate with prop. not found
			if (OldValues != null && OldValues.getCount() > 0)
			{
				PropStat = Doc.createElement(Dollar1.$self.appendPrefix("DAV:", "propstat"));
				result.appendChild(PropStat);
				Prop = Doc.createElement(Dollar1.$self.appendPrefix("DAV:", "prop"));
				PropStat.appendChild(Prop);
				stop = OldValues.getCount() - 1;
				k = -1;
				if (stop >= 0)
					do
					{
						k++;
						TempProp = (TElWebDAVProperty)OldValues.getItem(k);
						Prop.appendChild(Doc.createElementNS(TempProp.getNS(), Dollar1.$self.appendPrefix(TempProp.getNS(), TempProp.getName())));
					} while (!(k >= stop));
				e = Doc.createElement(Dollar1.$self.appendPrefix("DAV:", "status"));
				e.setInnerXML("HTTP/1.1 404 Not Found");
				PropStat.appendChild(e);
			}
			OldVs = new String[0];
			ArrayHelper.initStrings(OldVs, 0);
			SizedVs = new String[0];
			ArrayHelper.initStrings(SizedVs, 0);
			SBUtils.releaseString(NewValue);
			return result;
		}
		catch (Throwable undeclared$)
		{
			throw rethrow$(undeclared$);
		}
	}

	public static final TElWebDAVProperty createStubProperty($SBWebDAVServer$$_fpc_nestedvars$1208 Dollar1, final String Name, final String value)
	{
		// Carries only a name and a value, with no owner and all eight flags false.
		TElWebDAVProperty result = new TElWebDAVProperty(null,Name,value,false,false,false,false,false,false,false,false );

		return result;
	}

	// processPutReq
    public static final void $processPutReq$3542$writeDataToFile($SBWebDAVServer$$_fpc_nestedvars$1205 Dollar2, final TElStream stream)
	{
		int ToRead, Actual, Written;
		TSBInteger aui = new TSBInteger();
		byte[] buf = new byte[0];
		byte[][] tempBufArray;
		ToRead = (int)stream.getLength();
		// Without this truncation, a shorter upload would leave the old file's tail after the new
		// data. Example: a 100-byte body over a 300-byte file would otherwise keep bytes 100 to
		// 299.
		if (ToRead < (int)Dollar2.$self.FFSAdapter.fileGetSize(Dollar2.$self.FCurrentFile))
			Dollar2.$self.FFSAdapter.fileSetSize(Dollar2.$self.FCurrentFile, ToRead);
		// Writing always starts at offset 0, whatever position an earlier request left behind.
		Dollar2.$self.FFSAdapter.fileSeek(Dollar2.$self.FCurrentFile, 0L, TSBFileSeekOrigin.sfsoBegin);
		buf = (byte[])ArrayHelper.resizeArray(buf, (new byte[10 * 1024]), false, true);
		do
		{
			// Reads in 10 KiB chunks until the stream returns 0 or less.
			Actual = stream.read(buf, 0, buf != null ? buf.length : 0);
			if (Actual > 0)
			{
				Written = Dollar2.$self.FFSAdapter.fileWrite(Dollar2.$self.FCurrentFile, buf, 0, Actual, aui);
				// this adapter result is answered with 507 Insufficient Storage
				if (TSBInteger.equal(aui, 103456))
				{
					Dollar2.$self.doStatusCode(507);
					Dollar2.$self.FRespXML = "<?xml version=\"1.0\"?><error xmlns=\"DAV:\"><quota-not-exceeded/></error>";
					return;
				}
				// A nonzero adapter result or a short write gives 500. Bytes already written stay
				// in the file.
				if (TSBInteger.not_equal(aui, 0) || Actual != Written)
				{
					Dollar2.$self.doStatusCode(500);
					return;
				}
				// Only bytes the adapter confirmed as written are hashed, so the hash matches the
				// file content.
				Dollar2.$self.FCurrentHash.update(buf, 0, Actual);
			}
		} while (!(Actual <= 0));
		tempBufArray = new byte[1][];
		ArrayHelper.initByteArrays(tempBufArray, 0);
		tempBufArray[0] = buf;
		SBUtils.releaseArray(tempBufArray);
	}

	public static final boolean isWellKnownURL($SBWebDAVServer$$_fpc_nestedvars$1219 Dollar3, boolean[] isCardDAV, boolean[] isCalDAV)
	{
		isCardDAV[0] = SBStrUtils.stringEquals(Dollar3.$self.FCurrentRequest.getURL(), "/.well-known/carddav");
		isCalDAV[0] = SBStrUtils.stringEquals(Dollar3.$self.FCurrentRequest.getURL(), "/.well-known/caldav");
		return isCardDAV[0] || isCalDAV[0];
	}
	
	public final void addCertTypeHandler(TElSSLCertificateTypeHandler value) {
		FHTTPSServer.addCertTypeHandler(value);
	}

	/**
	 * Registration is unique by namespace plus name; a duplicate returns false and leaves the list
	 * unchanged. Adding the namespace to FNSMap lets appendPrefix qualify the names later.
	 */
	public final boolean addProperty(TElWebDAVProperty prop) { 
      boolean result; 
      if (getProperty(prop.getNS(), prop.getName()) != null) { 
        result = false; 
      } else { 
        FPropList.add_2(prop); 
        FNSMap.addNS(prop.getNS()); 
        result = true; 
      } 
      
      return result; 
    } 
    
    /**
     * Returns "prefix:name" when the namespace has a non-empty prefix in FNSMap, and otherwise
     * returns the name unchanged. For example, prefix "D" and name "getetag" give "D:getetag".
     */
    public final String appendPrefix(String ns, String origName) { 
      String buffer = ""; 
      // Log text is built only when a dumper is set and its level is nonzero.
      if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
       	String[] bufferArray0 = new String[1];ArrayHelper.fill(bufferArray0, 0); bufferArray0[0] = ""; ArrayHelper.concat(bufferArray0, "NS: ", ns); buffer = bufferArray0[0];
      	SBDumper.Dumper.writeString(
         		TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "AppendPrefix", buffer);
       	String[] bufferArray2 = new String[1];ArrayHelper.fill(bufferArray2, 0); bufferArray2[0] = ""; ArrayHelper.concat(bufferArray2, "Name: ", origName); buffer = bufferArray2[0];
      	SBDumper.Dumper.writeString(
         		TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "AppendPrefix", buffer);
    	}
      String prefix = FNSMap.getPrefix(ns); 
      if ((prefix == null ? 0 : prefix.length()) > 0) { 
        String[] buffer0 = new String[1];ArrayHelper.fill(buffer0, 0); buffer0[0] = "";
        String[] parts = new String[3];ArrayHelper.fill(parts, 0); parts[0] = prefix; parts[1] = ":"; parts[2] = origName;
        ArrayHelper.concat(buffer0, parts);
        origName = buffer0[0]; 
      } 
      
      String[] buffer1 = new String[1];ArrayHelper.fill(buffer1, 0); buffer1[0] = prefix; 
      SBUtils.releaseString(buffer1); 
      if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
      	String[] bufferArray3 = new String[1];ArrayHelper.fill(bufferArray3, 0); bufferArray3[0] = ""; ArrayHelper.concat(bufferArray3, "Result: ", origName); buffer = bufferArray3[0];
       	SBDumper.Dumper.writeString(
         		TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "AppendPrefix", buffer);
    	}
      return origName; 
    } 
    
    /**
     * Flattens the component tree depth first into "C:<path>" lines and "P:<path>/<prop>" lines. A
     * component's line comes before its properties, and those come before its children. For a path
     * X with property Y the output is "C:X" then "P:X/Y". comp must be non-null here; the null
     * test above guards only the logging.
     */
    public final void buildCompPropList(TElWebDAVComp comp, TElStringList results) { 
      String path; 
      int j;
      String buffer = "";
      if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
        if (comp != null) {
        	String[] bufferArray = new String[1];ArrayHelper.fill(bufferArray, 0); bufferArray[0] = ""; ArrayHelper.concat(bufferArray, "Comp FullPath: ", comp.getFullPath()); buffer = bufferArray[0];
        	SBDumper.Dumper.writeString(
           		TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "BuildCompPropList", buffer);
        	String[] bufferArray0 = new String[1];ArrayHelper.fill(bufferArray0, 0); bufferArray0[0] = ""; ArrayHelper.concat( bufferArray0, "Comp Props Count: ", SBStrUtils.intToStr(comp.getProps().getCount())); buffer = bufferArray0[0];
        	SBDumper.Dumper.writeString(
           		TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "BuildCompPropList", buffer);
        	String[] bufferArray1 = new String[1];ArrayHelper.fill(bufferArray1, 0); bufferArray1[0] = ""; ArrayHelper.concat( bufferArray1, "Comp Comps Count: ", SBStrUtils.intToStr(comp.getComps().getCount())); buffer = bufferArray1[0];
        	SBDumper.Dumper.writeString(
           		TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "BuildCompPropList", buffer);
      	}
    	}
      
      path = comp.getFullPath(); 
      String[] bufferArray0 = new String[1];ArrayHelper.fill(bufferArray0, 0); bufferArray0[0] = ""; ArrayHelper.concat( bufferArray0, "C:", path); buffer = bufferArray0[0]; 
      results.add(buffer); 
      j = 0; 
      while (j < comp.getProps().getCount()) { 
        String[] bufferArray1 = new String[1];ArrayHelper.fill(bufferArray1, 0); bufferArray1[0] = "";
        String[] parts = new String[4];ArrayHelper.fill(parts, 0); parts[0] = "P:"; parts[1] = path; parts[2] = "/"; parts[3] = comp.getProps().getString(j);
        ArrayHelper.concat( bufferArray1, parts); buffer = bufferArray1[0]; 
        results.add(buffer); 
        j++;
      } 
      
      for (j = 0; j <= comp.getComps().getCount() - 1; ++j)  
        buildCompPropList((TElWebDAVComp)comp.getComps().getItem(j), results); 
      
      if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
      	String[] bufferArray2 = new String[1];ArrayHelper.fill(bufferArray2, 0); bufferArray2[0] = ""; ArrayHelper.concat( bufferArray2, "Names: ", SBStrUtils.intToStr(results.getCount())); buffer = bufferArray2[0];
       	SBDumper.Dumper.writeString(
         		TSBDumperDetailLevel.ddlTrace, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "BuildCompPropList", buffer);
       	for (j = 0; j <= results.getCount() - 1; ++j)  
         	SBDumper.Dumper.writeString(
           		TSBDumperDetailLevel.ddlTrace, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "BuildCompPropList", results.getString(j));
      	} 
    } 
    
    /**
     * Adds to the list the properties that apply to the resource at the given URL:
     * common properties, and principal, address book or calendar properties
     * where the resource is of that kind.
     */
    public final void buildPropnameList(String url, ArrayList l) { 
      TElWebDAVProperty prop; 
      int i;
      TSBBoolean isPrincipal = new TSBBoolean();
      TSBBoolean isAddressBook = new TSBBoolean();
      TSBBoolean isCalendar = new TSBBoolean();
      String buffer = "";
      if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
      	String[] bufferArray = new String[1];ArrayHelper.fill(bufferArray, 0); bufferArray[0] = ""; ArrayHelper.concat(bufferArray, "URL: ", url); buffer = bufferArray[0];
       	SBDumper.Dumper.writeString(
         		TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "BuildPropnameList", buffer);
      	}
      resourceType(url, isPrincipal, isAddressBook, isCalendar); 
      for (i = 0; i <= FPropList.getCount() - 1; ++i) { 
        prop = (TElWebDAVProperty)FPropList.getItem(i); 
        // A property is listed when its kind flag matches the resource, or when it has no kind
        // flag at all. A property flagged for several kinds matches if any one of them applies.
        if (TSBBoolean.and(isPrincipal, prop.getPrincipal()) ||
            TSBBoolean.and(isAddressBook, prop.getAddressBook()) ||
            TSBBoolean.and(isCalendar, prop.getCalendar()) ||
            ((!prop.getPrincipal()) &&
            (!prop.getAddressBook()) &&
            (!prop.getCalendar()))) 
          l.add_2(prop); 
      } 
      if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0 && (l != null)) {
      	String[] bufferArray0 = new String[1];ArrayHelper.fill(bufferArray0, 0); bufferArray0[0] = ""; ArrayHelper.concat( bufferArray0, "List: ", SBStrUtils.intToStr(l.getCount())); buffer = bufferArray0[0];
       	SBDumper.Dumper.writeString(
         		TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "BuildPropnameList", buffer);
       	for (i = 0; i <= l.getCount() - 1; ++i)  {
         	String[] bufferArray1 = new String[1];ArrayHelper.fill(bufferArray1, 0); bufferArray1[0] = ""; ArrayHelper.concat(bufferArray1, "NS : ", ((TElWebDAVProperty)(l.getItem(i))).getNS()); buffer = bufferArray1[0];
         	SBDumper.Dumper.writeString(
           		TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "BuildPropnameList", buffer);
         	String[] bufferArray2 = new String[1];ArrayHelper.fill(bufferArray2, 0); bufferArray2[0] = ""; ArrayHelper.concat(bufferArray2, "Name : ", ((TElWebDAVProperty)(l.getItem(i))).getName()); buffer = bufferArray2[0];
         	SBDumper.Dumper.writeString(
          		TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "BuildPropnameList", buffer);
         	String[] bufferArray3 = new String[1];ArrayHelper.fill(bufferArray3, 0); bufferArray3[0] = ""; ArrayHelper.concat(bufferArray3, "Description : ", ((TElWebDAVProperty)(l.getItem(i))).getDescription()); buffer = bufferArray3[0];
         	SBDumper.Dumper.writeString(
           		TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "BuildPropnameList", buffer);
      	}
    	}
    } 
    
    /**
     * Returns -1 if a date in the entry or its sections is before the CalDAV minimum,
     * 1 if one is after the CalDAV maximum, and 0 otherwise.
     */
    public final int checkDateTimeLimits(TElDirInfo dirInfo) { 
      int result;
      int i;
      int j;
      Date t;
      String[] props;
      TElDirInfoPropertiesList propDesc;
      result = 0; 
      props=new String[0]; ArrayHelper.fill(props, 0);
      props = dirInfo.getPropertyNames(); 
      for (i = 0; i <= (props != null ? props.length : 0) - 1; ++i)  
      {  
        propDesc = dirInfo.getProperty(props[i]); 
        for (j = 0; j <= propDesc.getSubPropertyCount() - 1; ++j)  
        { 
          t = SBWebDAVCommon.calDAVTimeToDateTime(propDesc.getSubProperty(j).getValue()); 
          // Values that do not yield a date come back as the empty date and are skipped, not
          // treated as out of range.
          if (!SBUtils.dateTimeEquals(t, SBUtils.emptyDateTime())) 
          { 
            if (SBUtils.dateTimeBefore(t, getCalDAVOptions().getMinDateTime())) { 
              result = -1; 
              // This break leaves only the sub-property loop; the check below then stops the outer
              // loop.
              break;
            } else { 
              if (SBUtils.dateTimeAfter(t, getCalDAVOptions().getMaxDateTime())) { 
                result = 1; 
                break;
              } 
            } 
          } 
        } 
        if (result != 0) 
          break;
      } 
      // Sections are searched only while the entry itself is in range, so the first out-of-range
      // date found wins.
      if (result == 0) 
        for (i = 0; i <= dirInfo.getSectionCount() - 1; ++i)  
        {  
          result = checkDateTimeLimits(dirInfo.getSection(i)); 
          if (result != 0) 
            break;
        } 
      return result; 
    } 

    @Override
    public void close(boolean waitForCompletion) { 
      FHTTPSServer.close(waitForCompletion); 
    } 

    /**
     * Creates each missing directory along bookDir, from the root down, and gives every new one
     * default DAV properties. Directories that already exist are skipped without change.
     */
    public final void createAddressBook(String bookDir, String displayName, TElWebDAVPrincipal principal) { 
      TSBBoolean exists; 
      int i;
      int res; 
      String buf; 
      String[] pathParts;
      exists = new TSBBoolean(); 
      pathParts=new String[0]; ArrayHelper.fill(pathParts, 0);
      pathParts = SBStrUtils.stringSplit(bookDir, '/', true); 
      for (i = 0; i <= (pathParts != null ? pathParts.length : 0) - 1; ++i)  
      { 
        // Builds the path from the first i + 1 segments. For example, with segments a, b and i = 1
        // this gives "/a/b/".
        buf = currentPath(pathParts, i + 1); 
        if (!resourceExists(buf, exists)) { 
          res = FFSAdapter.directoryMake(buf); 
          // A nonzero result stops the walk, and directories made by earlier iterations stay in
          // place.
          if (res != 0) 
            throw new EElWebDAVClientError(178694, res, "File system error: %s", res); 
          
          getProperty("DAV:", "getcontenttype").write(buf, "httpd/unix-directory"); 
          getProperty("DAV:", "getcontentlanguage").write(buf, "en"); 
          // Each new directory gets a random etag of the requested length.
          getProperty("DAV:", "getetag").write(buf, SBWebDAVCommon.generateRandomStr(20)); 
          getProperty("DAV:", "displayname").write(buf, SBWebDAVCommon.urlExtractResourceName(buf)); 
          // Only the last path segment is offered to OnSetAsAddressBook, and only if this call
          // created it. An existing final directory is left as it is and is not turned into an
          // address book.
          if ((pathParts != null ? pathParts.length : 0) - 1 == i) 
          	if (getCardDAVOptions().getOnSetAsAddressBook().method.method != null) {
          		getCardDAVOptions().getOnSetAsAddressBook().invoke(this, SBWebDAVCommon.urlAddPostfixSlash(buf), principal, exists);
	            // The handler reports success through exists. If it leaves it false, the error is
	            // raised after the directory and its default properties have already been written.
	            if (TSBBoolean.not(exists)) 
	              throw new EElWebDAVError(178256, "Internal error"); 
	            
	            // The description is written only after the handler confirms the address book, so
	            // displayName is never stored on a plain directory.
	            getProperty("urn:ietf:params:xml:ns:carddav", "addressbook-description").write(buf, displayName); 
	        }
        } 
       } 
    } 

    /**
     * Same walk as createAddressBook, but the newly created final segment is handed to the CalDAV
     * handler instead.
     */
    public final void createCalendar(String calDir, String displayName, TElWebDAVPrincipal principal) { 
      TSBBoolean exists; 
      int i;
      int res; 
      String buf; 
      String[] pathParts;
      exists = new TSBBoolean(); 
      pathParts=new String[0]; ArrayHelper.fill(pathParts, 0);
      pathParts = SBStrUtils.stringSplit(calDir, '/', true); 
      for (i = 0; i <= (pathParts != null ? pathParts.length : 0) - 1; ++i)  
      { 
        buf = currentPath(pathParts, i + 1); 
        if (!resourceExists(buf, exists)) { 
          res = FFSAdapter.directoryMake(buf); 
          if (res != 0) 
            throw new EElWebDAVClientError(178694, res, "File system error: %s", res); 
          
          getProperty("DAV:", "getcontenttype").write(buf, "httpd/unix-directory"); 
          getProperty("DAV:", "getcontentlanguage").write(buf, "en"); 
          getProperty("DAV:", "getetag").write(buf, SBWebDAVCommon.generateRandomStr(20)); 
          getProperty("DAV:", "displayname").write(buf, SBWebDAVCommon.urlExtractResourceName(buf)); 
          // Only a final segment newly created by this call is offered to OnSetAsCalendar; an
          // existing one is left unchanged.
          if ((pathParts != null ? pathParts.length : 0) - 1 == i) 
          	if (getCalDAVOptions().getOnSetAsCalendar().method.method != null) {
          		getCalDAVOptions().getOnSetAsCalendar().invoke(this, SBWebDAVCommon.urlAddPostfixSlash(buf), principal, exists);
	            // If the handler leaves exists false, the error follows the directory creation,
	            // which is not undone.
	            if (TSBBoolean.not(exists)) 
	              throw new EElWebDAVError(178256, "Internal error"); 
	            
	            getProperty("urn:ietf:params:xml:ns:caldav", "calendar-description").write(buf, displayName); 
	          }
        } 
      }
    } 

    /**
     * Creates every missing directory along collDir with default DAV properties. There is no
     * handler call, so the result is a plain collection.
     */
    public final void createCollection(String collDir) { 
      TSBBoolean exists; 
      int i;
      int res; 
      String buf; 
      String[] pathParts;
      exists = new TSBBoolean(); 
      pathParts=new String[0]; ArrayHelper.fill(pathParts, 0);
      pathParts = SBStrUtils.stringSplit(collDir, '/', true); 
      for (i = 0; i <= (pathParts != null ? pathParts.length : 0) - 1; ++i)  
      { 
        buf = currentPath(pathParts, i + 1); 
        if (!resourceExists(buf, exists)) { 
          res = FFSAdapter.directoryMake(buf); 
          if (res != 0) 
            throw new EElWebDAVClientError(178694, res, "File system error: %s", res); 
          
          getProperty("DAV:", "getcontenttype").write(buf, "httpd/unix-directory"); 
          getProperty("DAV:", "getcontentlanguage").write(buf, "en"); 
          getProperty("DAV:", "getetag").write(buf, SBWebDAVCommon.generateRandomStr(20)); 
          getProperty("DAV:", "displayname").write(buf, SBWebDAVCommon.urlExtractResourceName(buf)); 
        }
      }
    } 

    /**
     * Creates the file at the request URL and closes it at once with nothing written. Returns 500
     * if the open fails, before any property is written, and 201 once the properties are stored.
     */
    public final int createEmptyFile() { 
      FileHandle handle = null; 
      int res;
      if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
      	SBDumper.Dumper.writeString(
         		TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "CreateEmptyFile", "Creating empty file");
      } 
      TElVFSOutputFileHandle oHandle = new TElVFSOutputFileHandle();
      try {
	      res = FFSAdapter.fileOpen(FCurrentRequest.getURL(), 4, TSBFileShareMode.ssmExclusive, oHandle); 
	      if (res == 0) 
	      { 
	        handle = oHandle.Handle; 
	      } 
	      else { 
	      	if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
	         	SBDumper.Dumper.writeString(
	           		TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "CreateEmptyFile", "Result: 500");
	        } 
	        return 500; 
	      } 
      }
      
      finally {
        // This runs on both the success path and the failure path; handle stays null when the open
        // failed.
        FFSAdapter.fileClose(handle); 
      } 
      
      // The content type comes first from the extension map and falls back to the request's
      // Content-Type header.
      String contentType = FMIMETypesMap.value(SBWebDAVCommon.urlExtractExtension(FCurrentRequest.getURL())); 
      if ((contentType == null ? 0 : contentType.length()) == 0) 
        contentType=TElHTTPUtils.getHeaderByName(FCurrentRequest.getCustomHeaders(), "Content-Type"); 
      
      getProperty("DAV:", "getcontenttype").write(FCurrentRequest.getURL(), contentType); 
      getProperty("DAV:", "getetag").write(FCurrentRequest.getURL(), SBWebDAVCommon.generateRandomStr(20)); 
      getProperty("DAV:", "displayname").write(FCurrentRequest.getURL(), SBWebDAVCommon.urlExtractResourceName(FCurrentRequest.getURL())); 
      // The language comes from the request's Content-Language header and may be empty when that
      // header is absent.
      getProperty("DAV:", "getcontentlanguage").write(FCurrentRequest.getURL(), TElHTTPUtils.getHeaderByName(FCurrentRequest.getCustomHeaders(), "Content-Language")); 
      
      if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
      	String[] bufferArray0 = new String[1];ArrayHelper.fill(bufferArray0, 0); bufferArray0[0] = ""; ArrayHelper.concat( bufferArray0, "Result: ", SBStrUtils.intToStr(201)); String buffer = bufferArray0[0];
       	SBDumper.Dumper.writeString(
         		TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "CreateEmptyFile", buffer);
      	}
      return 201; 
    } 
    
    /**
     * Joins the first nodeCount segments with a leading and a trailing slash. For parts a, b, c
     * and nodeCount 2 the result is "/a/b/", and nodeCount 0 gives "/". nodeCount must not exceed
     * the array length.
     */
    public final String currentPath(String[] pathParts, int nodeCount) { 
      String result; 
      int i;
      result = SBStrUtils.EmptyString; 
      for (i = 0; i <= nodeCount - 1; ++i) { 
        String[] bufferArray = new String[1];ArrayHelper.fill(bufferArray, 0); bufferArray[0] = result;
        String[] parts = new String[3];ArrayHelper.fill(parts, 0); parts[0] = result; parts[1] = "/"; parts[2] = pathParts[i];
        ArrayHelper.concat( bufferArray, parts); result = bufferArray[0]; 
       } 
      String[] bufferArray0 = new String[1];ArrayHelper.fill(bufferArray0, 0); bufferArray0[0] = result; ArrayHelper.concat(bufferArray0, result, "/"); result = bufferArray0[0]; 
      return result; 
    } 

    @Override
    public void dataAvailable() { 
      FHTTPSServer.dataAvailable(); 
    } 

    /**
     * Fills node with one DAV:ace element per entry returned by the OnGetACL handler. Without a
     * handler, found is false and node is not changed.
     */
    public final void doAclReadValue(EventSender Sender, String url, String ns, String name, TSBString value, TElXMLDOMElement node, TSBBoolean found) {
        try {
            TSBBoolean Pending = new TSBBoolean();
            ArrayList ACLValue = null;
            TElXMLDOMDocument Doc = null;
            TElXMLDOMElement El = null;
            TElXMLDOMNode Ace = null;
            TElXMLDOMElement PrincipalNode = null;
            int I = 0;
            short[] PrivilegeArray;
            String s = "";

            // Request details are logged only when a dumper exists and its level is not zero.
            if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
                s = (("URL: ") + url);
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "DoAclReadValue", s);
                s = (("NS: ") + ns);
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "DoAclReadValue", s);
                s = (("Name: ") + name);
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "DoAclReadValue", s);
            }
            if (getACLOptions().getOnGetACL().method.method != null) {
                ACLValue = new ArrayList();
                try {
                    // Pending is reset before the handler runs, so entries are freed only if the
                    // handler asks for it.
                    TSBBoolean.assign(false).fpcDeepCopy(Pending);
                    getACLOptions().getOnGetACL().invoke(this,url,FPrincipal,ACLValue,Pending);
                    if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0) && (node.getOwnerDocument() != null)) {
                        s = (("Element OwnerDocument: ") + node.getOwnerDocument().getInnerXML());
                        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "DoAclReadValue", s);
                    }
                    // Doc is dereferenced only when the handler returned at least one entry.
                    Doc = node.getOwnerDocument();
                    I = -1;
                    int stop = ACLValue.getCount() - 1;
                    if (stop >= 0) do {
                        ;
                        I = I + 1;
                        Ace = Doc.createElementNS("DAV:", appendPrefix("DAV:", "ace"));
                        node.appendChild(Ace);
                        {
                            TElXMLDOMNode Principal = null;
                            // Principal type ordinal 0 is rejected. The ace element is already
                            // attached to node when this throws, so partial output remains in the
                            // document.
                            if ((((TElWebDAVACE)ACLValue.getItem(I)).getPrincipalType()).fpcOrdinal() == 0) {
                                throw new EElWebDAVServerError("Internal error");
                            } else {
                                // Inverted entries wrap the principal in DAV:invert instead of
                                // DAV:principal.
                                if (!(((TElWebDAVACE)ACLValue.getItem(I)).getInvert())) {
                                    Principal = Doc.createElementNS("DAV:", appendPrefix("DAV:", "principal"));
                                } else {
                                    Principal = Doc.createElementNS("DAV:", appendPrefix("DAV:", "invert"));
                                }
                            }
                            Ace.appendChild(Principal);
                            // The content of the principal element depends on the principal type
                            {
                                int caseSelector = ((((TElWebDAVACE)ACLValue.getItem(I)).getPrincipalType()).fpcOrdinal()
                                        );

                                if ((caseSelector == 1)) {
                                    PrincipalNode = Doc.createElementNS("DAV:", appendPrefix("DAV:", "all"));
                                    Principal.appendChild(PrincipalNode);
                                } else if ((caseSelector == 2)) {
                                    PrincipalNode = Doc.createElementNS("DAV:", appendPrefix("DAV:", "authenticated"));
                                    Principal.appendChild(PrincipalNode);
                                } else if ((caseSelector == 3)) {
                                    PrincipalNode = Doc.createElementNS("DAV:", appendPrefix("DAV:", "unauthenticated"));
                                    Principal.appendChild(PrincipalNode);
                                } else if ((caseSelector == 4)) {
                                    PrincipalNode = Doc.createElementNS("DAV:", appendPrefix("DAV:", "self"));
                                    Principal.appendChild(PrincipalNode);
                                } else if ((caseSelector == 5)) {
                                    PrincipalNode = Doc.createElementNS("DAV:", appendPrefix("DAV:", "href"));
                                    PrincipalNode.setTextContent(((TElWebDAVACE)ACLValue.getItem(I)).getValue());
                                    Principal.appendChild(PrincipalNode);
                                } else if ((((caseSelector == 6)||(caseSelector == 7)||(caseSelector == 8)))) {
                                    PrincipalNode = Doc.createElementNS("DAV:", appendPrefix("DAV:", "property"));
                                    Principal.appendChild(PrincipalNode);
                                    String propName;
                                    if ((caseSelector == 6)) {
                                        propName = ((TElWebDAVACE)ACLValue.getItem(I)).getValue();
                                    } else if ((caseSelector == 7)) {
                                        propName = (("owner"));
                                    } else {
                                        propName = (("group"));
                                    }
                                    PrincipalNode.appendChild(Doc.createElementNS("DAV:", appendPrefix("DAV:", propName)));
                                }
                            }
                        }
                        // The inherited and protected markers follow the principal inside the same
                        // ace element.
                        if (((TElWebDAVACE)ACLValue.getItem(I)).get_Inherited() == true) {
                            El = Doc.createElementNS("DAV:", appendPrefix("DAV:", "inherited"));
                            Ace.appendChild(El);
                        }
                        if (((TElWebDAVACE)ACLValue.getItem(I)).get_Protected() == true) {
                            El = Doc.createElementNS("DAV:", appendPrefix("DAV:", "protected"));
                            Ace.appendChild(El);
                        }
                        if (true) {
                            PrivilegeArray = SBWebDAVServer.privilegesArray((((TElWebDAVACE)ACLValue.getItem(I)).getGrant()), true, true, true);
                            // stop1 is -1 for a null or empty array, and then no grant element is
                            // written.
                            int stop1 = ((PrivilegeArray != null) ? PrivilegeArray.length : 0) - 1;
                            if (stop1 >= 0) do {
                                ;
                                if (stop1 >= 0) {
                                    El = Doc.createElementNS("DAV:", appendPrefix("DAV:", "grant"));
                                    Ace.appendChild(El);
                                    int J = -1;
                                    int stop2 = ((PrivilegeArray != null) ? PrivilegeArray.length : 0) - 1;
                                    if (stop2 >= 0) do {
                                        ;
                                        J = J + 1;
                                        // The grant element is already appended, so it stays empty
                                        // if every privilege in the array is abstract.
                                        if ((isPrivilegeAbstract(PrivilegeArray[J])) == false) {
                                            PrincipalNode = Doc.createElementNS("DAV:", appendPrefix("DAV:", "privilege"));
                                            El.appendChild(PrincipalNode);
                                            PrincipalNode.appendChild(Doc.createElementNS("DAV:", appendPrefix("DAV:", SBWebDAVServer.privilegeToStr(((short) PrivilegeArray[J])))));
                                        }
                                    } while (stop2 > J);
                                }
                            } while (false);
                            if (true) {
                                PrivilegeArray = SBWebDAVServer.privilegesArray((((TElWebDAVACE)ACLValue.getItem(I)).getDeny()), true, true, true);
                                int stop3 = ((PrivilegeArray != null) ? PrivilegeArray.length : 0) - 1;
                                if (stop3 >= 0) do {
                                    ;
                                    if (stop3 >= 0) {
                                        El = Doc.createElementNS("DAV:", appendPrefix("DAV:", "deny"));
                                        Ace.appendChild(El);
                                        int K = -1;
                                        int stop4 = ((PrivilegeArray != null) ? PrivilegeArray.length : 0) - 1;
                                        if (stop4 >= 0) do {
                                            ;
                                            K = K + 1;
                                            if ((isPrivilegeAbstract(PrivilegeArray[K])) == false) {
                                                PrincipalNode = Doc.createElementNS("DAV:", appendPrefix("DAV:", "privilege"));
                                                El.appendChild(PrincipalNode);
                                                PrincipalNode.appendChild(Doc.createElementNS("DAV:", appendPrefix("DAV:", SBWebDAVServer.privilegeToStr(((short) PrivilegeArray[K])))));
                                            }
                                        } while (stop4 > K);
                                    }
                                } while (false);
                            }
                        }
                    } while (stop > I);
                    // found becomes true only after every entry is written. It is also true for an
                    // empty list. An exception leaves it unchanged.
                    TSBBoolean.assign(true).fpcDeepCopy(found);
                } finally {
                    // Pending is set only by the OnGetACL handler. When it is true, the entries
                    // belong to this method and are freed here. When it stays false, the entries
                    // are left to the handler and only the list itself is freed.
                    if (TSBBoolean.assign(Pending)) {
                        int L = -1;
                        int stop5 = ACLValue.getCount() - 1;
                        if (stop5 >= 0) do {
                            ;
                            L = L + 1;
                            ((TElWebDAVACE)ACLValue.getItem(L)).Free();
                        } while (stop5 > L);
                    }
                    // freeAndNil goes through a one-element array so the local reference is
                    // cleared as well.
                    Object[] ArrayH5Temp = {ACLValue};
                    SBUtils.freeAndNil(ArrayH5Temp);
                    ACLValue = (ArrayList) ArrayH5Temp[0];
                }
            } else {
                TSBBoolean.assign(false).fpcDeepCopy(found);
            }
            return;
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }

    /**
     * Writes the ACL restrictions for url into node, using the OnGetACLRestrictions handler when
     * one is assigned.
     */
    public final void doAclRestrictionsReadValue(EventSender Sender, String url, String ns, String name, TSBString value, TElXMLDOMElement node, TSBBoolean found) {
        String s = "";
        TElWebDAVACLRestrictions Restrictions = null;

        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
            s = (("URL: ") + url);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "DoAclRestrictionsReadValue", s);
            s = (("NS: ") + ns);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "DoAclRestrictionsReadValue", s);
            s = (("Name: ") + name);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "DoAclRestrictionsReadValue", s);
        }
        // Restrictions are created even without a handler, so default restrictions are always
        // written and found is true.
        Restrictions = new TElWebDAVACLRestrictions();
        try {
            if (getACLOptions().getOnGetACLRestrictions().method.method != null) {
                getACLOptions().getOnGetACLRestrictions().invoke(this,url,FPrincipal,Restrictions);
            }
            Restrictions.saveToXML(node);
            TSBBoolean.assign(true).fpcDeepCopy(found);
        } finally {
            Object[] ArrayTemp = {Restrictions};
            SBUtils.freeAndNil(ArrayTemp);
            Restrictions = (TElWebDAVACLRestrictions) ArrayTemp[0];
        }
        return;
    }

    /**
     * The value is not stored here. saved is always set to true.
     */
    public final void doAclWriteValue(EventSender Sender, String url, String ns, String name, String value, TSBBoolean saved) {
        TSBBoolean.assign(true).fpcDeepCopy(saved);
        return;
    }

    /**
     * Lists the principal's address book home set as DAV:href children of node.
     */
    public final void doAddressBookHomeSetReadValue(EventSender Sender, String url, String ns, String name, TSBString value, TElXMLDOMElement node, TSBBoolean found) {
        TElStringList PrincipalAddrBookHome = null;
        PrincipalAddrBookHome = new TElStringList();
        try {
            getACLOptions().getPrincipalBackend().getPrincipalAddressBookHomeSet(url,PrincipalAddrBookHome);
            TElXMLDOMDocument Doc = node.getOwnerDocument();
            TElXMLDOMElement El = null;
            int J = -1;
            int stop = PrincipalAddrBookHome.getCount() - 1;
            if (stop >= 0) do {
                ;
                J = J + 1;
                // Each home set entry becomes one DAV:href child of node.
                El = Doc.createElementNS("DAV:", appendPrefix("DAV:", "href"));
                El.setTextContent((((String)PrincipalAddrBookHome.getString(J))));
                node.appendChild(El);
            } while (stop > J);
        } finally {
            Object[] ArrayTemp = {PrincipalAddrBookHome};
            SBUtils.freeAndNil(ArrayTemp);
            PrincipalAddrBookHome = (TElStringList) ArrayTemp[0];
        }
        // found is set after the list is freed. An empty home set still reports found with no href
        // children.
        TSBBoolean.assign(true).fpcDeepCopy(found);
        return;
    }

    /**
     * Writes the vCard at url, filtered and reduced to the requested properties, as the text of
     * node. This happens only for resources whose content type is exactly text/vcard.
     */
    public final void doAddressDataReadValue(EventSender Sender, String url, String ns, String name, TSBString value, TElXMLDOMElement node, EventSender requestHolder, TSBBoolean found) {
        try {
            AddressDataReadValueNestedVars nestedVars = new AddressDataReadValueNestedVars();
            String s = "";
            TElVCard card = null;
            TElMemoryStream vcardStream = null;
            byte[] binData = new byte[0];
            TSBString ctype = new TSBString();
            // set only when the vCard could be loaded; the filter and the final log depend on it
            boolean loaded = false;
            if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
                s = (("URL: ") + url);
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "DoAddressDataReadValue", s);
            }
            // found doubles as the result of the getcontenttype lookup. If that lookup fails,
            // found stays false, the node is left untouched and the method returns.
            doReadProperty(this, url, "DAV:", "getcontenttype", ctype,null, found);
            if (!TSBBoolean.not(found)) {
                if (SBStrUtils.stringEquals((TSBString.assign(ctype)), "text/vcard")) {
                    card = new TElVCard();
                    try {
                        vcardStream = new TElMemoryStream();
                        try {
                            readAllFile(url, vcardStream);
                            // The stream is rewound so the vCard is parsed from its first byte.
                            vcardStream.setPosition(0L);
                            try {
                                card.loadFromStream(vcardStream);
                                loaded = true;
                            } catch (Exception e) {
                                if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
                                    SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "DoAddressDataReadValue", e);
                                }
                                TSBBoolean.assign(false).fpcDeepCopy(found);
                            }
                        } finally {
                            Object[] ArrayTemp2 = {vcardStream};
                            SBUtils.freeAndNil(ArrayTemp2);
                            vcardStream = (TElMemoryStream) ArrayTemp2[0];
                        }
                        if (loaded) {
                            // requestHolder must be a TElWebDAVAddressBookRequest, or the cast
                            // throws.
                            TElWebDAVAddressBookRequest req = (TElWebDAVAddressBookRequest)requestHolder;
                            req.setEvaluationResult(evaluateFilter(card,(TElWebDAVAddressBookRequest)requestHolder));
                            // A card rejected by the filter still reports found as true, with the
                            // node left empty. The outcome is kept in the request's evaluation
                            // result.
                            if (!req.getEvaluationResult()) {
                                TSBBoolean.assign(true).fpcDeepCopy(found);
                            } else {
                                // Unless all properties were requested, only the requested names
                                // are kept in the card's include list before it is saved.
                                if (!req.getAllProp()) {
                                    TElStringList includeList = addressDataPreparePropNames(nestedVars, req.getNames());
                                    try {
                                        card.getInclude().assign(includeList);
                                    } finally {
                                        Object[] ArrayTemp = {includeList};
                                        SBUtils.freeAndNil(ArrayTemp);
                                        includeList = (TElStringList) ArrayTemp[0];
                                    }
                                }
                                TElMemoryStream vcardBufStream = new TElMemoryStream();
                                try {
                                    card.saveToStream(vcardBufStream);
                                    vcardBufStream.setPosition(0L);
                                    // The buffer is sized from the stream length cast to int, and
                                    // the whole serialized card is read in one call.
                                    binData = (byte[])ArrayHelper.setLength(binData, new byte[((int) vcardBufStream.getLength())], false, true);
                                    vcardBufStream.read(binData, 0, (binData != null ? binData.length : 0));
                                } finally {
                                    Object[] ArrayTemp1 = {vcardBufStream};
                                    SBUtils.freeAndNil(ArrayTemp1);
                                    vcardBufStream = (TElMemoryStream) ArrayTemp1[0];
                                }
                                // The serialized card is decoded as UTF-8 into the element text.
                                node.setTextContent(SBStrUtils.utf8ToStr(binData));
                                SBUtils.releaseArray(new byte[][] {binData});
                            }
                        }
                    } finally {
                        Object[] ArrayTemp3 = {card};
                        SBUtils.freeAndNil(ArrayTemp3);
                        card = (TElVCard) ArrayTemp3[0];
                    }
                    // A card that failed to parse has already set found to false, so the summary
                    // log is skipped.
                    if (!loaded) {
                        return;
                    }
                    if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
                        if (node != null) {
                            s = (("Element TextContent: ") + node.getTextContent());
                            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "DoAddressDataReadValue", s);
                        }
                        s = (("Success: ") + SBUtils.sbBoolToStr(TSBBoolean.assign(found)));
                        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "DoAddressDataReadValue", s);
                    }
                } else {
                    // Any other content type reports the property as not found.
                    TSBBoolean.assign(false).fpcDeepCopy(found);
                }
            }
            return;
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }

    /**
     * Runs after authorization and either answers the request at once or leaves it for body
     * handling.
     */
    public final void doAfterAuthorization(EventSender Sender, TElHTTPServerRequestParams Request, TSBBoolean KeepConnection) throws Exception {
        // The extra setup applies only to the two request methods with ordinals 6 and 1.
        if ((((FCurrentRequest.getMethod()).fpcOrdinal() == 6)||((FCurrentRequest.getMethod()).fpcOrdinal() == 1))) {
            // If initProcessPutReq fails, the error response goes out now, and FSkipData marks any
            // incoming body data to be skipped.
            if (!(initProcessPutReq())) {
                sendResponse();
                FSkipData = true;
                return;
            }
        }
        // A content length of zero or less without chunked encoding means no body follows, so the
        // request is processed and answered at once. Requests with a body are not processed here.
        if (!(FCurrentRequest.getContentLength() > 0) && !(FCurrentRequest.getChunked())) {
            processRequest();
            sendResponse();
        }
        return;
    }

    /**
     * Lists the alternate URIs of the principal named by FUsername, which is the connected user
     * and not the principal at url. An unknown name or a group gives false. A user with no
     * alternate URIs gives true with an empty element.
     */
    public final void doAltURISetReadValue(
        EventSender sender, String url, String namespace, String propertyName, 
        TSBString value, TElXMLDOMElement element, 
        TSBBoolean result) {
        // A dumper level with ordinal 0 turns logging off, so none of these strings are built
        // then.
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
            String[] ss = new String[1];
            ArrayHelper.clear(ss, 0);
            ss[0] = "";
            ArrayHelper.concat(ss, "FUsername: ", FUsername);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "DoAltURISetReadValue", 
                ss[0]);
        }
        TElWebDAVPrincipal Principal = getACLOptions().getPrincipalBackend().findPrincipalByName(FUsername);
        if (Principal != null && !(Principal.getIsGroup())) {
            // The owner document is checked before its XML is dumped, because trace logging must
            // not throw for a detached element.
            if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0 && element.getOwnerDocument() != null) {
                String[] ss = new String[1];
                ArrayHelper.clear(ss, 0);
                ss[0] = "";
                ArrayHelper.concat(ss, "Element OwnerDocument: ", element.getOwnerDocument().getInnerXML());
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "DoAltURISetReadValue", 
                    ss[0]);
            }
            TElXMLDOMElement Ref = null;
            TElXMLDOMDocument doc = element.getOwnerDocument();
            // stop_ is count - 1, so an empty set runs no iterations.
            for (int i = 0, stop_ = Principal.getAlternateURISet().getCount() - 1; i <= stop_; i++) {
                Ref = doc.createElementNS("DAV:", this.appendPrefix("DAV:", "href"));
                Ref.setTextContent(Principal.getAlternateURISet().getString(i));
                element.appendChild(Ref);
            }
            TSBBoolean.assign(true).fpcDeepCopy(result);
        } else {
            TSBBoolean.assign(false).fpcDeepCopy(result);
        }
    }

    /**
     * Always answers the same three collations in a fixed order and reports true. The DAV request
     * itself is not examined.
     */
    public final void doCalSupportedCollationSetReadValue(
        EventSender sender, String url, String namespace, String propertyName, 
        TSBString value, TElXMLDOMElement element, 
        TSBBoolean result) {
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0 && element.getOwnerDocument() != null) {
            String[] ss = new String[1];
            ArrayHelper.clear(ss, 0);
            ss[0] = "";
            ArrayHelper.concat(ss, "Element OwnerDocument: ", element.getOwnerDocument().getInnerXML());
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "DoCalSupportedCollationSetReadValue", 
                ss[0]);
        }
        TElXMLDOMElement Ref = null;
        TElXMLDOMDocument doc = element.getOwnerDocument();
        Ref = doc.createElementNS("urn:ietf:params:xml:ns:caldav", this.appendPrefix("urn:ietf:params:xml:ns:caldav", "supported-collation"));
        Ref.setTextContent("i;ascii-casemap");
        element.appendChild(Ref);
        Ref = doc.createElementNS("urn:ietf:params:xml:ns:caldav", this.appendPrefix("urn:ietf:params:xml:ns:caldav", "supported-collation"));
        Ref.setTextContent("i;unicode-casemap");
        element.appendChild(Ref);
        Ref = doc.createElementNS("urn:ietf:params:xml:ns:caldav", this.appendPrefix("urn:ietf:params:xml:ns:caldav", "supported-collation"));
        Ref.setTextContent("i;octet");
        element.appendChild(Ref);
        TSBBoolean.assign(true).fpcDeepCopy(result);
    }

    /**
     * Fills a calendar-data element for the resource at url, filtered by the calendar request.
     * Precondition: requestSource must be a TElWebDAVCalendarRequest, or the cast below throws.
     * Outcomes: content type not "text/calendar" or unparsable data gives false; a filter miss
     * gives true with no text written; a filter hit gives the result of the content-type read with
     * the serialized calendar as text.
     */
    public final void doCalendarDataReadValue(
        EventSender sender, String url, String namespace, String propertyName, 
        TSBString value, TElXMLDOMElement element, 
        EventSender requestSource, 
        TSBBoolean result) {
        TSBString mt = new TSBString();
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
            String[] ss = new String[1];
            ArrayHelper.clear(ss, 0);
            ss[0] = "";
            ArrayHelper.concat(ss, "URL: ", url);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "DoCalendarDataReadValue", 
                ss[0]);
        }
        // Reuses the ordinary property read to get the content type; if it fails, its false result
        // is passed through unchanged.
        this.doReadProperty(this, url, "DAV:", "getcontenttype", mt, null, result);
        if (TSBBoolean.not(result)) {
            return;
        }
        if (!(SBStrUtils.stringEquals(TSBString.assign(mt), "text/calendar"))) {
            TSBBoolean.assign(false).fpcDeepCopy(result);
            return;
        }
        TElVCalendar cal = new TElVCalendar();
        try {
            boolean Fail = false;
            TElMemoryStream stream = new TElMemoryStream();
            try {
                this.readAllFile(url, stream);
                // Rewinds after the file is written into the stream so parsing starts at its first
                // byte.
                stream.setPosition(0L);
                try {
                    cal.loadFromStream(stream);
                } catch (java.lang.Exception e) {
                    // A parse failure is recorded in Fail so the filter step is skipped after the
                    // stream is freed.
                    Fail = true;
                    if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
                        SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "DoCalendarDataReadValue", 
                            e);
                    }
                    TSBBoolean.assign(false).fpcDeepCopy(result);
                }
            } finally {
                SBUtils.freeAndNil(new Object[] {stream});
            }
            if (!Fail) {
                TElWebDAVCalendarRequest Req = (TElWebDAVCalendarRequest) requestSource;
                Req.setEvaluationResult(this.evaluateFilter(cal, Req));
                if (Req.getEvaluationResult()) {
                    TElStringList list = new TElStringList();
                    try {
                        // A null component selector, or one that asks for all components, leaves
                        // the include list untouched so the whole calendar is emitted.
                        if (Req.getComp() != null && !Req.getComp().getAllComp()) {
                            this.buildCompPropList(Req.getComp(), list);
                            cal.getInclude().assign(list);
                        }
                    } finally {
                        SBUtils.freeAndNil(new Object[] {list});
                    }
                    element.setTextContent(cal.saveToString());
                } else {
                    // A resource that does not match the filter still counts as read, so the
                    // property is answered with no content rather than as a failure.
                    TSBBoolean.assign(true).fpcDeepCopy(result);
                }
            }
        } finally {
            SBUtils.freeAndNil(new Object[] {cal});
            if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
                if (element != null) {
                    String[] ss = new String[1];
                    ArrayHelper.clear(ss, 0);
                    ss[0] = "";
                    ArrayHelper.concat(ss, "Element TextContent: ", element.getTextContent());
                    SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "DoCalendarDataReadValue", 
                        ss[0]);
                }
                String[] ss = new String[1];
                ArrayHelper.clear(ss, 0);
                ss[0] = "";
                ArrayHelper.concat(ss, "Success: ", SBUtils.sbBoolToStr(TSBBoolean.assign(result)));
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "DoCalendarDataReadValue", 
                    ss[0]);
            }
        }
    }

    /**
     * Adds one DAV:href per calendar home of the principal at url. The result is always true, even
     * when the backend returns no homes.
     */
    public final void doCalendarHomeSetReadValue(
        EventSender sender, String url, String namespace, String propertyName, 
        TSBString value, TElXMLDOMElement element, 
        TSBBoolean result) {
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
            String[] ss = new String[1];
            ArrayHelper.clear(ss, 0);
            ss[0] = "";
            ArrayHelper.concat(ss, "URL: ", url);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "DoCalendarHomeSetReadValue", 
                ss[0]);
            if (element.getOwnerDocument() != null) {
                String[] ss1 = new String[1];
                ArrayHelper.clear(ss1, 0);
                ss1[0] = "";
                ArrayHelper.concat(ss1, "Element OwnerDocument: ", element.getOwnerDocument().getInnerXML());
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "DoCalendarHomeSetReadValue", 
                    ss1[0]);
            }
        }
        TElStringList calSets = new TElStringList();
        try {
            getACLOptions().getPrincipalBackend().getPrincipalCalendarHomeSet(url, calSets);
            TElXMLDOMElement Ref = null;
            TElXMLDOMDocument doc = element.getOwnerDocument();
            for (int i = 0, stop_ = calSets.getCount() - 1; i <= stop_; i++) {
                Ref = doc.createElementNS("DAV:", this.appendPrefix("DAV:", "href"));
                Ref.setTextContent(calSets.getString(i));
                element.appendChild(Ref);
            }
        } finally {
            SBUtils.freeAndNil(new Object[] {calSets});
        }
        TSBBoolean.assign(true).fpcDeepCopy(result);
    }

    /**
     * CardDAV counterpart of the calendar collation set: the same three collations under the
     * CardDAV namespace, always true.
     */
    public final void doCardSupportedCollationSetReadValue(
        EventSender sender, String url, String namespace, String propertyName, 
        TSBString value, TElXMLDOMElement element, 
        TSBBoolean result) {
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0 && element.getOwnerDocument() != null) {
            String[] ss = new String[1];
            ArrayHelper.clear(ss, 0);
            ss[0] = "";
            ArrayHelper.concat(ss, "Element OwnerDocument: ", element.getOwnerDocument().getInnerXML());
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "DoCardSupportedCollationSetReadValue", 
                ss[0]);
        }
        TElXMLDOMElement Ref = null;
        TElXMLDOMDocument doc = element.getOwnerDocument();
        Ref = doc.createElementNS("urn:ietf:params:xml:ns:carddav", this.appendPrefix("urn:ietf:params:xml:ns:carddav", "supported-collation"));
        Ref.setTextContent("i;ascii-casemap");
        element.appendChild(Ref);
        Ref = doc.createElementNS("urn:ietf:params:xml:ns:carddav", this.appendPrefix("urn:ietf:params:xml:ns:carddav", "supported-collation"));
        Ref.setTextContent("i;unicode-casemap");
        element.appendChild(Ref);
        Ref = doc.createElementNS("urn:ietf:params:xml:ns:carddav", this.appendPrefix("urn:ietf:params:xml:ns:carddav", "supported-collation"));
        Ref.setTextContent("i;octet");
        element.appendChild(Ref);
        TSBBoolean.assign(true).fpcDeepCopy(result);
    }

    public final void doCertificateURLs(EventSender sender, TElClientCertURLsSSLExtension urls, TElMemoryCertStorage storage) {
        if (FOnCertificateURLs.method.method != null) {
            FOnCertificateURLs.invoke(this, urls, storage);
        }
    }

    /**
     * Marks the certificate invalid with reason 0 before calling the handler. With no handler
     * attached, every client certificate is rejected; a handler must set Validity itself to accept
     * one.
     */
    public final void doCertificateValidate(EventSender sender, TElX509Certificate cert, TElX509CertificateValidateResult result) {
        result.Validity = TSBCertificateValidity.cvInvalid;
        result.Reason = 0;
        if (FOnCertificateValidate.method.method != null) {
            FOnCertificateValidate.invoke(this, cert, result);
        }
    }

    public final void doCiphersNegotiated(EventSender sender) {
        if (FOnCiphersNegotiated.method.method != null) {
            FOnCiphersNegotiated.invoke(this);
        }
    }

    /**
     * Logs the reason as its ordinal number, then forwards it to the handler if one is attached.
     */
    public final void doCloseConnection(EventSender sender, TSBCloseReason closeReason) {
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
            String[] ss = new String[1];
            ArrayHelper.clear(ss, 0);
            ss[0] = "";
            ArrayHelper.concat(ss, "CloseReason: ", SBStrUtils.intToStr(closeReason.fpcOrdinal()));
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "DoCloseConnection", 
                ss[0]);
        }
        if (FOnCloseConnection.method.method != null) {
            FOnCloseConnection.invoke(this, closeReason);
        }
    }

    /**
     * Sets the creation date of the entry at url from an ISO time string. Success only when the
     * adapter returns 0. If the time string fails to convert, the exception leaves result
     * unchanged and skips the closing log, while Info is still freed.
     */
    public final void doCreationDateWriteValue(EventSender sender, String url, String namespace, String propertyName, String value, TSBBoolean result) {
        boolean Res = false;
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
            String[] ss = new String[1];
            ArrayHelper.clear(ss, 0);
            ss[0] = "";
            ArrayHelper.concat(ss, "URL: ", url);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "DoCreationDateWriteValue", 
                ss[0]);
            String[] ss1 = new String[1];
            ArrayHelper.clear(ss1, 0);
            ss1[0] = "";
            ArrayHelper.concat(ss1, "Value: ", value);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "DoCreationDateWriteValue", 
                ss1[0]);
        }
        TElVFSEntryInformation Info = new TElVFSEntryInformation();
        try {
            Info.setDateCreated(SBWebDAVCommon.isoTimeToDateTime(value));
            Res = FFSAdapter.setEntryInformation(url, Info, 4) == 0;
            TSBBoolean.assign(Res).fpcDeepCopy(result);
        } finally {
            SBUtils.freeAndNil(new Object[] {Info});
        }
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
            String[] ss = new String[1];
            ArrayHelper.clear(ss, 0);
            ss[0] = "";
            ArrayHelper.concat(ss, "Success: ", SBUtils.sbBoolToStr(TSBBoolean.assign(result)));
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "DoCreationDateWriteValue", 
                ss[0]);
        }
    }

  /**
   * Adds exactly one child to Parent. That child is DAV:unauthenticated when FPrincipal is null,
   * otherwise DAV:href holding the principal URL. Success is always set to true.
   */
  public final void doCurrentUserPrincipalReadValue(EventSender Sender, String URL, String NS, String Name, TSBString FixedPrefix, TElXMLDOMElement Parent, TSBBoolean Success) {
    boolean authenticated = FPrincipal != null;
    TElDumper dumper = SBDumper.Dumper;
    // The whole owner document is serialized only when a dumper is installed with a nonzero level.
    if (dumper != null && dumper.getLevel().fpcOrdinal() != 0 && Parent.getOwnerDocument() != null) {
      dumper.writeString(TSBDumperDetailLevel.ddlTrace, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "DoCurrentUserPrincipalReadValue", "Element OwnerDocument: " + Parent.getOwnerDocument().getInnerXML());
    }
    TElXMLDOMDocument document = Parent.getOwnerDocument();
    TElXMLDOMElement child;
    if (!authenticated) {
      child = document.createElementNS("DAV:", appendPrefix("DAV:", "unauthenticated"));
    } else {
      child = document.createElementNS("DAV:", appendPrefix("DAV:", "href"));
      child.setTextContent(FPrincipal.getURL());
    }
    Parent.appendChild(child);
    // Results go back through the caller's holder objects by deep copy. Assigning a new object to
    // the parameter would not reach the caller.
    TSBBoolean.assign(true).fpcDeepCopy(Success);
  }

  public final void doData(EventSender Sender, byte[] Buffer) {
    intProcessBodyPart(Buffer);
  }

  /**
   * The disposition is logged by ordinal, and the event fires only when a handler is assigned.
   */
  public final void doExtensionsPrepared(EventSender Sender, TSBSSLExtensionDisposition Disposition) {
    TElDumper dumper = SBDumper.Dumper;
    if (dumper != null && dumper.getLevel().fpcOrdinal() != 0) {
      dumper.writeString(TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "DoExtensionsPrepared", "Disposition: " + SBStrUtils.intToStr(Disposition.fpcOrdinal()));
    }
    TSBExtensionsPreparedEvent event = FOnExtensionsPrepared;
    if (event.method.method != null) {
      event.invoke(this, Disposition);
    }
  }

  /**
   * Mirrors doExtensionsPrepared for extensions received from the peer.
   */
  public final void doExtensionsReceived(EventSender Sender, TSBSSLExtensionDisposition Disposition) {
    TElDumper dumper = SBDumper.Dumper;
    if (dumper != null && dumper.getLevel().fpcOrdinal() != 0) {
      dumper.writeString(TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "DoExtensionsReceived", "Disposition: " + SBStrUtils.intToStr(Disposition.fpcOrdinal()));
    }
    TSBExtensionsReceivedEvent event = FOnExtensionsReceived;
    if (event.method.method != null) {
      event.invoke(this, Disposition);
    }
  }

  /**
   * Language is always set to "en". Matching uses exact equality, so a value that equals none of
   * the constants keeps the caller's Title.
   */
  public final void doGetPrivilegeDescription(short Privilege, TSBString Title, TSBString Language) {
    TSBString.assign("en").fpcDeepCopy(Language);
    String title = null;
    if (SBWebDAVServer.wdpWriteProps == Privilege) {
      title = "Write properties";
    } else if (SBWebDAVServer.wdpWriteContent == Privilege) {
      title = "Write resource content";
    } else if (SBWebDAVServer.wdpWriteACL == Privilege) {
      title = "Write ACL";
    } else if (SBWebDAVServer.wdpBind == Privilege) {
      title = "Bind";
    } else if (SBWebDAVServer.wdpUnbind == Privilege) {
      title = "Unbind";
    } else if (SBWebDAVServer.wdpReadACL == Privilege) {
      title = "Read ACL";
    } else if (SBWebDAVServer.wdpReadCurrUserPrivilegeSet == Privilege) {
      title = "Read current user privilege set property";
    } else if (SBWebDAVServer.wdpUnlock == Privilege) {
      title = "Unlock resource";
    } else if (SBWebDAVServer.wdpRead == Privilege) {
      title = "Read any object";
    } else if (SBWebDAVServer.wdpWrite == Privilege) {
      title = "Write any object";
    } else if (SBWebDAVServer.wdpAll == Privilege) {
      title = "Any operation";
    }
    // Unknown privileges leave the title untouched
    if (title != null) {
      TSBString.assign(title).fpcDeepCopy(Title);
    }
    // The handler runs after the built-in defaults, so it sees them and may replace both Title and
    // Language.
    if (getACLOptions().getOnGetPrivilegeDescription().method.method != null) {
      getACLOptions().getOnGetPrivilegeDescription().invoke(this, Privilege, Title, Language);
    }
  }

  public final boolean doGetSrpDb(EventSender Sender, String UserName, byte[] N, byte[] G, byte[] Salt, byte[] Verifier) {
    TElDumper dumper = SBDumper.Dumper;
    if (dumper != null && dumper.getLevel().fpcOrdinal() != 0) {
      dumper.writeString(TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "DoGetSrpDb", "UserName: " + UserName);
    }
    TSBServerSrpDbNeededEvent event = FSRPDbNeeded;
    boolean result = false;
    if (event.method.method != null) {
      // Without a handler the result stays false and the four arrays are logged as they were
      // passed in.
      result = event.invoke(this, UserName, N, G, Salt, Verifier);
    }
    // SBDumper.Dumper is a static field, so it is read again after the handler rather than reusing
    // the earlier reference.
    dumper = SBDumper.Dumper;
    if (dumper != null && dumper.getLevel().fpcOrdinal() != 0) {
      TSBDumperDetailLevel ddlTrace = TSBDumperDetailLevel.ddlTrace;
      dumper.writeString(ddlTrace, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "DoGetSrpDb", "N:");
      // A null array is logged with length 0 instead of being dereferenced.
      dumper.writeBinary(ddlTrace, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "DoGetSrpDb", N, 0, ((N != null) ? N.length : 0));
      dumper.writeString(ddlTrace, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "DoGetSrpDb", "G:");
      dumper.writeBinary(ddlTrace, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "DoGetSrpDb", G, 0, ((G != null) ? G.length : 0));
      dumper.writeString(ddlTrace, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "DoGetSrpDb", "S:");
      dumper.writeBinary(ddlTrace, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "DoGetSrpDb", Salt, 0, ((Salt != null) ? Salt.length : 0));
      // The verifier is password-equivalent, so only its size is logged
      dumper.writeString(ddlTrace, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "DoGetSrpDb", "V: " + ((Verifier != null) ? Verifier.length : 0) + " bytes");
      dumper.writeString(TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "DoGetSrpDb", "Result: " + SBUtils.sbBoolToStr(result));
    }
    return result;
  }

  /**
   * Returns false and leaves Result untouched when ACL is off or no principal backend is set.
   * Otherwise, with no handler, every privilege (wdpAll) is reported as supported.
   */
  public final boolean doGetSupportedPrivileges(String URL, TSBInteger Result) {
    boolean result = true;
    if (!getACLOptions().getUseACL() || (getACLOptions().getPrincipalBackend() == null)) {
      result = false;
    }
    if (!result) return result;
    if (getACLOptions().getOnReadSupportedPrivileges().method.method == null) {
      TSBInteger.assign(SBWebDAVServer.wdpAll).fpcDeepCopy(Result);
    } else {
      getACLOptions().getOnReadSupportedPrivileges().invoke(this, URL, FPrincipal, Result);
    }
    return result;
  }

  /**
   * With no handler assigned, Password and Success keep the values the caller put in them.
   */
  public final void doGetUserDigestAuthInfo(EventSender Sender, TElHTTPServerRequestParams Request, String UserName, boolean NeedPlainText, TSBString Password, TSBBoolean Success) {
    TSBGetUserDigestAuthInfoEvent event = FOnGetUserDigestAuthInfo;
    if (event.method.method != null) {
      event.invoke(this, Request, UserName, NeedPlainText, Password, Success);
    }
  }

  /**
   * Unlike supported privileges, there is no default here. The handler is required, and without it
   * the method returns false and Result is unchanged.
   */
  public final boolean doGetUserPrivileges(String URL, TSBInteger Result) {
    boolean result = true;
    if (!getACLOptions().getUseACL() || (getACLOptions().getPrincipalBackend() == null)
        || (getACLOptions().getOnReadCurrentUserPrivileges().method.method == null)) {
      result = false;
    }
    if (!result) return result;
    getACLOptions().getOnReadCurrentUserPrivileges().invoke(this, URL, FPrincipal, Result);
    return result;
  }

  /**
   * Members are looked up for FCurrentRequest's URL, not the URL parameter, so a current request
   * and a principal backend must both be set.
   */
  public final void doGroupMemberSetReadValue(EventSender Sender, String URL, String NS, String Name, TSBString FixedPrefix, TElXMLDOMElement Parent, TSBBoolean Success) {
    TElDumper dumper = SBDumper.Dumper;
    if (dumper != null && dumper.getLevel().fpcOrdinal() != 0) {
      dumper.writeString(TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "DoGroupMemberSetReadValue", "FCurrentRequest URL: " + FCurrentRequest.getURL());
    }
    TElStringList Members;
    Members = new TElStringList();
    try {
      if (!getACLOptions().getPrincipalBackend().getGroupMemberSet(FCurrentRequest.getURL(), Members)) {
        TSBBoolean.assign(false).fpcDeepCopy(Success);
        // The list is still freed by the finally block on this early return. No href is added and
        // Success is false.
        return;
      }
      dumper = SBDumper.Dumper;
      if (dumper != null && dumper.getLevel().fpcOrdinal() != 0 && Parent.getOwnerDocument() != null) {
        dumper.writeString(TSBDumperDetailLevel.ddlTrace, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "DoGroupMemberSetReadValue", "Element OwnerDocument: " + Parent.getOwnerDocument().getInnerXML());
      }
      TElXMLDOMDocument document = Parent.getOwnerDocument();
      // An empty list gives last = -1, so the loop adds nothing and Success still ends up true.
      int last = Members.getCount() - 1;
      for (int i = 0; i <= last; i++) {
        TElXMLDOMElement child = document.createElementNS("DAV:", appendPrefix("DAV:", "href"));
        child.setTextContent(Members.getString(i));
        Parent.appendChild(child);
      }
    } finally {
      SBUtils.freeAndNil(new Object[] {Members});
    }
    // Set only after the list has been freed, so an exception while building the hrefs leaves
    // Success unchanged.
    TSBBoolean.assign(true).fpcDeepCopy(Success);
  }

  /**
   * Same shape as the member-set reader, but it asks the backend for the groups containing
   * FCurrentRequest's URL.
   */
  public final void doGroupMembershipReadValue(EventSender Sender, String URL, String NS, String Name, TSBString FixedPrefix, TElXMLDOMElement Parent, TSBBoolean Success) {
    TElDumper dumper = SBDumper.Dumper;
    if (dumper != null && dumper.getLevel().fpcOrdinal() != 0) {
      dumper.writeString(TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "DoGroupMembershipReadValue", "FCurrentRequest URL: " + FCurrentRequest.getURL());
    }
    TElStringList Groups;
    Groups = new TElStringList();
    try {
      if (!getACLOptions().getPrincipalBackend().getGroupMembership(FCurrentRequest.getURL(), Groups)) {
        TSBBoolean.assign(false).fpcDeepCopy(Success);
        return;
      }
      dumper = SBDumper.Dumper;
      if (dumper != null && dumper.getLevel().fpcOrdinal() != 0 && Parent.getOwnerDocument() != null) {
        dumper.writeString(TSBDumperDetailLevel.ddlTrace, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "DoGroupMembershipReadValue", "Element OwnerDocument: " + Parent.getOwnerDocument().getInnerXML());
      }
      TElXMLDOMDocument document = Parent.getOwnerDocument();
      int last = Groups.getCount() - 1;
      for (int i = 0; i <= last; i++) {
        TElXMLDOMElement child = document.createElementNS("DAV:", appendPrefix("DAV:", "href"));
        child.setTextContent(Groups.getString(i));
        Parent.appendChild(child);
      }
    } finally {
      SBUtils.freeAndNil(new Object[] {Groups});
    }
    TSBBoolean.assign(true).fpcDeepCopy(Success);
  }

  /**
   * Fails with Success false when no inherited-ACL-set handler is assigned. Each href the handler
   * returns becomes one DAV:href child.
   */
  public final void doInheritedAclSetReadValue(EventSender Sender, String URL, String NS, String Name, TSBString FixedPrefix, TElXMLDOMElement Parent, TSBBoolean Success) {
    TElDumper dumper = SBDumper.Dumper;
    if (dumper != null && dumper.getLevel().fpcOrdinal() != 0) {
      TSBDumperDetailLevel ddlDebug = TSBDumperDetailLevel.ddlDebug;
      dumper.writeString(ddlDebug, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "DoInheritedAclSetReadValue", "URL: " + URL);
      dumper.writeString(ddlDebug, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "DoInheritedAclSetReadValue", "NS: " + NS);
      dumper.writeString(ddlDebug, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "DoInheritedAclSetReadValue", "Name: " + Name);
    }
    if (getACLOptions().getOnGetInheritedACLSet().method.method == null) {
      TSBBoolean.assign(false).fpcDeepCopy(Success);
      return;
    }
    TElStringList InheritedHrefs;
    InheritedHrefs = new TElStringList();
    try {
      getACLOptions().getOnGetInheritedACLSet().invoke(this, URL, FPrincipal, InheritedHrefs);
      dumper = SBDumper.Dumper;
      if (dumper != null && dumper.getLevel().fpcOrdinal() != 0 && Parent.getOwnerDocument() != null) {
        dumper.writeString(TSBDumperDetailLevel.ddlTrace, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "DoInheritedAclSetReadValue", "Element OwnerDocument: " + Parent.getOwnerDocument().getInnerXML());
      }
      TElXMLDOMDocument document = Parent.getOwnerDocument();
      int last = InheritedHrefs.getCount() - 1;
      for (int i = 0; i <= last; i++) {
        TElXMLDOMElement child = document.createElementNS("DAV:", appendPrefix("DAV:", "href"));
        child.setTextContent(InheritedHrefs.getString(i));
        Parent.appendChild(child);
      }
      // Set inside the try, so an exception from the handler or from building the XML leaves
      // Success unchanged.
      TSBBoolean.assign(true).fpcDeepCopy(Success);
    } finally {
      SBUtils.freeAndNil(new Object[] {InheritedHrefs});
    }
  }

  /**
   * Returns an empty array rather than null when no handler is assigned. A handler's result is
   * passed through unchanged.
   */
  public final byte[] doKeyNeeded(EventSender Sender, byte[] KeyName, TSBInteger Index) {
    byte[] result;
    result = SBUtils.emptyArray();
    TSBServerKeyNeededEvent event = FOnKeyNeeded;
    if (event.method.method != null) {
      result = event.invoke(this, KeyName, Index);
    }
    return result;
  }

	public final void doStatusCode(int statusCode)
	{
		TSBInteger iCode = new TSBInteger();

		if ( SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0 )
			(SBDumper.Dumper).writeString(TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", 
				"DoStatusCode", "StatusCode: " + SBStrUtils.intToStr(statusCode));

		// The code goes into a mutable holder so the handler can change it. The response takes
		// whatever iCode holds after the handler runs.
		TSBInteger.assign(statusCode).fpcDeepCopy(iCode);
		
		if (FOnStatusCode.method.method != null)
			FOnStatusCode.invoke(this, iCode, FCurrentRequest, FCurrentResponse);

		// FCurrentResponse is used without a null check, so a response must be current before a
		// status code is reported.
		FCurrentResponse.setStatusCode(TSBInteger.assign(iCode));
	}

	public final void doOpenConnection(EventSender sender)
	{
		if (FOnOpenConnection.method.method != null)
			FOnOpenConnection.invoke(this);
	}

	public final void doSend(EventSender sender, byte[] buffer)
	{
		if ( SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0 )
		{
			(SBDumper.Dumper).writeString(TSBDumperDetailLevel.ddlTrace, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", 	"DoSend", "Buffer:");
			(SBDumper.Dumper).writeBinary(TSBDumperDetailLevel.ddlTrace, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "DoSend", buffer, 0, (buffer == null) ? 0: buffer.length);
		}
		
		if (FOnSend.method.method != null)
			FOnSend.invoke(this, buffer);
	}

	public final void doReceive(EventSender sender, byte[] buffer, int maxSize, TSBInteger written)
	{
		// Reset first, so that without a handler the caller sees zero bytes received rather than a
		// stale count.
		TSBInteger.assign(0).fpcDeepCopy(written);
		
		if (FOnReceive.method.method != null)
			FOnReceive.invoke(this, buffer, maxSize, written);

		if ( SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0 )
		{
			(SBDumper.Dumper).writeString(TSBDumperDetailLevel.ddlTrace, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "DoReceive", "Buffer:");
			(SBDumper.Dumper).writeBinary(TSBDumperDetailLevel.ddlTrace, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "DoReceive", buffer, 0, maxSize);
			(SBDumper.Dumper).writeString(TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", 
				"DoReceive", "Written: " + SBStrUtils.intToStr(written.value));
		}
	}

	public void doSSLError(EventSender sender, int errorCode, boolean fatal, boolean remote)
	{
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			(SBDumper.Dumper).writeString(TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", 
				"DoSSLError", "ErrorCode: " + SBStrUtils.intToStr(errorCode));

			(SBDumper.Dumper).writeString(TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", 
				"DoSSLError", "Fatal: " + SBUtils.sbBoolToStr(fatal));

			(SBDumper.Dumper).writeString(TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", 
				"DoSSLError", "Remote: " + SBUtils.sbBoolToStr(remote));
		}
		
		if (FOnSSLError.method.method != null)
			FOnSSLError.invoke(this, errorCode, fatal, remote);
	}

	public final void doRenegotiationStart(EventSender sender, boolean remote, TSBBoolean allow)
	{
		if ( SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0 )
			(SBDumper.Dumper).writeString(TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", 
				"DoRenegotiationStart", "Safe: " + SBUtils.sbBoolToStr(remote));

		if (FOnRenegotiationStart.method.method != null)
			FOnRenegotiationStart.invoke(this, remote, allow);
			
		// Logged after the handler so the trace shows the handler's decision, not the value passed
		// in.
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
			(SBDumper.Dumper).writeString(TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", 
				"DoRenegotiationStart", "Allow: " + SBUtils.sbBoolToStr(TSBBoolean.assign(allow)));
	}

	public final void doRequestBodyReceived(EventSender sender, TElHTTPServerRequestParams request)
		throws Exception
	{
		// Stored before processing, so that doStatusCode passes this request to its handler while
		// the body is being handled.
		FCurrentRequest = request;
		intBodyReceived();
	}

	public final void doRequestHeadersReceived(EventSender sender, TElHTTPServerRequestParams request, TSBBoolean handled)
	{
		intProcessHeaders(request, true, handled);
	}

	public final void doResourceTypeReadValue(EventSender sender, String url, String nameSpace, String 
		name, TSBString value, TElXMLDOMElement node, TSBBoolean success)
	{
		TSBFileType rtp;

		TElXMLDOMDocument doc;
		TElXMLDOMElement child;

		TSBBoolean isPrincipal = new TSBBoolean();
		TSBBoolean isAddressBook = new TSBBoolean();
		TSBBoolean isCalendar = new TSBBoolean();

		rtp = TSBFileType.sftUnknown;

		if ( SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0 )
		{
			(SBDumper.Dumper).writeString(TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", 
				"DoResourceTypeReadValue", "URL: " + url );
			
			if (node.getOwnerDocument() != null)
				(SBDumper.Dumper).writeString(TSBDumperDetailLevel.ddlTrace, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", 
					"DoResourceTypeReadValue", "Element OwnerDocument: " + node.getOwnerDocument().getInnerXML());		
		}

		rtp = resourceType(url, isPrincipal, isAddressBook, isCalendar);

		doc = node.getOwnerDocument();

		// Only ordinal 2 gets DAV:collection and the address-book or calendar markers. Every other
		// type can only get the principal marker.
		switch (rtp.fpcOrdinal())
		{
			case 2:
				child = doc.createElementNS("DAV:", appendPrefix("DAV:", "collection"));
				node.appendChild(child);
				// Address book takes precedence: if both flags are set, only the CardDAV
				// addressbook element is added.
				if (TSBBoolean.assign(isAddressBook))
				{
					// add the addressbook
					child = doc.createElementNS("urn:ietf:params:xml:ns:carddav", appendPrefix("urn:ietf:params:xml:ns:carddav",
						"addressbook"));
					node.appendChild(child);
				}
				else
					if (TSBBoolean.assign(isCalendar))
					{
						// add the calendar
						child = doc.createElementNS("urn:ietf:params:xml:ns:caldav", appendPrefix("urn:ietf:params:xml:ns:caldav", 
							"calendar"));
						node.appendChild(child);
					}
				break;
			default:
				// A resource reported as principal gets DAV:principal only when it is not of type
				// 2.
				if (TSBBoolean.assign(isPrincipal))
				{
					child = doc.createElementNS("DAV:", appendPrefix("DAV:", 
						"principal"));
					node.appendChild(child);
				}
				break;
		}

		// Success is reported even when no child was appended; the resource type then reads as an
		// empty element.
		TSBBoolean.assign(true).fpcDeepCopy(success);
	}

	public final void doPrincipalCollectionSetReadValue(EventSender sender, String url, String nameSpace, 
		String name, TSBString value, TElXMLDOMElement node, TSBBoolean success)
	{
		TElXMLDOMDocument doc;
		TElStringList coll;
		int i;
		TElXMLDOMElement element;

		if ( SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0 )
		{
			(SBDumper.Dumper).writeString(TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", 
				"DoPrincipalCollectionSetReadValue", "URL: " + url);

			(SBDumper.Dumper).writeString(TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", 
				"DoPrincipalCollectionSetReadValue", "NS: " + nameSpace);
			
			(SBDumper.Dumper).writeString(TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", 
				"DoPrincipalCollectionSetReadValue", "Name: " + name);
		}

		// The list is freed in the finally block even if the backend throws. In that case success
		// is left as it was.
		coll = new TElStringList();
		try
		{
			getACLOptions().getPrincipalBackend().getPrincipalCollectionSet(url, coll);
			
			if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0 && node.getOwnerDocument() != null)
				(SBDumper.Dumper).writeString(TSBDumperDetailLevel.ddlTrace, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", 
					"DoPrincipalCollectionSetReadValue", "Element OwnerDocument: " + node.getOwnerDocument().getInnerXML());
			
			doc = node.getOwnerDocument();
			// One DAV:href per collection URL, in backend order. An empty set gives an empty
			// element that still reports success.
			for (i = 0; i <= coll.getCount() - 1; i++)
			{
				element = doc.createElementNS("DAV:", appendPrefix("DAV:", 
					"href"));
				element.setTextContent(coll.getString(i));
				node.appendChild(element);
			}
		}
		finally
		{
			SBUtils.freeAndNil(new Object[] {coll});
		}
		TSBBoolean.assign(true).fpcDeepCopy(success);
	}

	public final void doPrincipalAddressReadValue(EventSender sender, String url, String nameSpace, String 
		name, TSBString value, TElXMLDOMElement node, TSBBoolean success)
	{
		TElWebDAVPrincipal princ;
		TElXMLDOMElement element;

		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
			(SBDumper.Dumper).writeString(TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", 
				"DoPrincipalAddressReadValue", "URL: " + url);
		
		princ = getACLOptions().getPrincipalBackend().findPrincipalByURL(url);
		// An unknown URL reports failure and leaves the node without children.
		if (princ != null)
		{
			if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0 && node.getOwnerDocument() != null)
				(SBDumper.Dumper).writeString(TSBDumperDetailLevel.ddlTrace, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", 
					"DoPrincipalAddressReadValue", "Element OwnerDocument: " + node.getOwnerDocument().getInnerXML());
		
			element = node.getOwnerDocument().createElementNS("DAV:", appendPrefix("DAV:", 
				"href"));

			element.setTextContent(princ.getAddress());

			node.appendChild(element);
			TSBBoolean.assign(true).fpcDeepCopy(success);
		}
		else 
			TSBBoolean.assign(false).fpcDeepCopy(success);
	}

	public final void doLastModifiedWriteValue(EventSender sender, String url, String nameSpace, String 
		name, String value, TSBBoolean success)
	{
		TElVFSEntryInformation info;

		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			(SBDumper.Dumper).writeString(TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", 
				"DoLastModifiedWriteValue", "URL: " + url);
			
			(SBDumper.Dumper).writeString(TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", 
				"DoLastModifiedWriteValue", "Value: " + value);
		}

		info = new TElVFSEntryInformation();
		try
		{
			// The value is parsed as an HTTP date. If parsing throws, info is still freed and
			// success is not set.
			info.setDateModified(TElHTTPUtils.httpTimeToDateTime(value));
			// Success only when the adapter returns 0; any other return code counts as failure.
			TSBBoolean.assign(FFSAdapter.setEntryInformation(url, info, 2) == 0).fpcDeepCopy(success);
		}
		finally
		{
			SBUtils.freeAndNil(new Object[] {info});
		}
		
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
			(SBDumper.Dumper).writeString(TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", 
				"DoLastModifiedWriteValue", "Success: " + SBUtils.sbBoolToStr(TSBBoolean.assign(success)));
	}

	public final void doRemoveProperty(EventSender sender, String url, String nameSpace, String name, 
		TSBBoolean success)
	{
		String tmpName;
		int status;
		TSBBoolean isDir = new TSBBoolean();

		if ( SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0 )
		{
			(SBDumper.Dumper).writeString(TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", 
				"DoRemoveProperty", "URL: " + url);
			
			(SBDumper.Dumper).writeString(TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", 
				"DoRemoveProperty", "NS: " + nameSpace);
			
			(SBDumper.Dumper).writeString(TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", 
				"DoRemoveProperty", "Name: " + name);
		}

		resourceType(url, isDir);

		// Properties are removed only from non-directories. Directories always report failure
		// without calling the adapter.
		if (!TSBBoolean.assign(isDir))
		{
			// Namespace and name together form the tag key. For example, nameSpace "DAV:" and name
			// "x" give "<ns>DAV:</ns><name>x</name>", so the same name in two namespaces names two
			// different tags.
			tmpName = "<ns>" + nameSpace + "</ns><name>" + name + "</name>";
			status = TSBInteger.assign(FFSAdapter.deleteFileTag(url, tmpName));
			// Success is written before the check below, so it already reads false when the
			// exception is thrown.
			TSBBoolean.assign(status == 0).fpcDeepCopy(success);
			// 103474: the file system adapter has no events assigned
			if (status == 103474)
			{
				throw new EElWebDAVServerError("FileSystemAdapter events are not set");
			}
			tmpName = "";

			if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
				(SBDumper.Dumper).writeString(TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", 
					"DoRemoveProperty", "Success: " + SBUtils.sbBoolToStr(TSBBoolean.assign(success)));
		}
		else
			TSBBoolean.assign(false).fpcDeepCopy(success);
	}

    /**
     * Reports every removal as successful without touching storage.
     */
    public final void doSuccessStubRemove(EventSender sender, String url, String ns, String name, TSBBoolean success)
    {
        TSBBoolean.assign(true).fpcDeepCopy(success);
    }

    /**
     * Reports every property write as successful without storing the value.
     */
    public final void doSuccessStubWriteValue(EventSender sender, String url, String ns, String name, String value,
    		TSBBoolean success)
    {
        TSBBoolean.assign(true).fpcDeepCopy(success);
    }

   /**
    * Advertises CardDAV address data as two address-data-type entries, vCard 3.0 then 4.0,
    * appended to element. element must be non-null and belong to a document, because both the
    * trace and the build go through its owner document.
    */
   public final void doSupportedAddressDataReadValue(EventSender sender, String url, String ns, String name, 
   		TSBString value, TElXMLDOMElement element, TSBBoolean success)
   {
       TElDumper dumper = SBDumper.Dumper;
       // Tracing runs only when a dumper is installed and its level is non-zero. The same guard is
       // used before every trace in this class.
       if (dumper != null && dumper.getLevel().fpcOrdinal() != 0 && 
    		   element.getOwnerDocument() != null)
       {
           String[] message = new String[1];
           ArrayHelper.initialize(message, 0);
           message[0] = "";
           ArrayHelper.concat(message, "Element OwnerDocument: ", element.getOwnerDocument().getInnerXML());
           SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, 
        		   "DAVServer", "SBWebDAVServer", "TElWebDAVServer", 
        		   "DoSupportedAddressDataReadValue", message[0]);
       }
       
       TElXMLDOMDocument ownerDocument = element.getOwnerDocument();

       TElXMLDOMElement dataTypeV3 = 
    		   ownerDocument.createElementNS("urn:ietf:params:xml:ns:carddav", appendPrefix("DAV:", "address-data-type"));
       dataTypeV3.setAttributeNS("urn:ietf:params:xml:ns:carddav", "content-type", "text/vcard");
       dataTypeV3.setAttributeNS("urn:ietf:params:xml:ns:carddav", "version", "3.0");
       element.appendChild(dataTypeV3);

       TElXMLDOMElement dataTypeV4 = 
    		   ownerDocument.createElementNS("urn:ietf:params:xml:ns:carddav", appendPrefix("DAV:", "address-data-type"));
       dataTypeV4.setAttributeNS("urn:ietf:params:xml:ns:carddav", "content-type", "text/vcard");
       dataTypeV4.setAttributeNS("urn:ietf:params:xml:ns:carddav", "version", "4.0");
       element.appendChild(dataTypeV4);
       
       TSBBoolean.assign(true).fpcDeepCopy(success);
   }

   /**
    * Advertises the calendar component types in a fixed order: VEVENT, VTODO, VJOURNAL, VFREEBUSY,
    * VTIMEZONE. Each is a comp element carrying a name attribute. element must belong to a
    * document.
    */
   public final void doSupportedCalendarComponentSetReadValue(EventSender sender, String url, String ns, String name, 
   		TSBString value, TElXMLDOMElement element, TSBBoolean success)
   {
       TElDumper dumper = SBDumper.Dumper;
       if (dumper != null && dumper.getLevel().fpcOrdinal() != 0 && 
    		   element.getOwnerDocument() != null)
       {
           String[] message = new String[1];
           ArrayHelper.initialize(message, 0);
           message[0] = "";
           ArrayHelper.concat(message, "Element OwnerDocument: ", element.getOwnerDocument().getInnerXML());
           SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "DAVServer", 
        		   "SBWebDAVServer", "TElWebDAVServer", 
        		   "DoSupportedCalendarComponentSetReadValue", message[0]);
       }

       TElXMLDOMDocument ownerDocument = element.getOwnerDocument();

       TElXMLDOMElement eventComp = 
    		   ownerDocument.createElementNS("urn:ietf:params:xml:ns:caldav",
    				   appendPrefix("urn:ietf:params:xml:ns:caldav", "comp"));
       eventComp.setAttribute("name", "VEVENT");
       element.appendChild(eventComp);

       TElXMLDOMElement todoComp = 
    		   ownerDocument.createElementNS("urn:ietf:params:xml:ns:caldav", appendPrefix("urn:ietf:params:xml:ns:caldav", "comp"));
       todoComp.setAttribute("name", "VTODO");
       element.appendChild(todoComp);

       TElXMLDOMElement journalComp = 
    		   ownerDocument.createElementNS("urn:ietf:params:xml:ns:caldav", appendPrefix("urn:ietf:params:xml:ns:caldav", "comp"));
       journalComp.setAttribute("name", "VJOURNAL");
       element.appendChild(journalComp);

       TElXMLDOMElement freeBusyComp = 
    		   ownerDocument.createElementNS("urn:ietf:params:xml:ns:caldav", appendPrefix("urn:ietf:params:xml:ns:caldav", "comp"));
       freeBusyComp.setAttribute("name", "VFREEBUSY");
       element.appendChild(freeBusyComp);

       TElXMLDOMElement timeZoneComp = 
    		   ownerDocument.createElementNS("urn:ietf:params:xml:ns:caldav", appendPrefix("urn:ietf:params:xml:ns:caldav", "comp"));
       timeZoneComp.setAttribute("name", "VTIMEZONE");
       element.appendChild(timeZoneComp);

       TSBBoolean.assign(true).fpcDeepCopy(success);
   }

   /**
    * Unlike the other readers, this one adds no children. It sets content-type and version
    * attributes on element itself, so element must not be null.
    */
   public final void doSupportedCalendarDataReadValue(EventSender sender, String url, String ns, String name, 
   		TSBString value, TElXMLDOMElement element, TSBBoolean success)
   {
       TElDumper dumper = SBDumper.Dumper;
       if (dumper != null && dumper.getLevel().fpcOrdinal() != 0 && element != null)
       {
           String[] message = new String[1];
           ArrayHelper.initialize(message, 0);
           message[0] = "";
           ArrayHelper.concat(message, "Element: ", element.getInnerXML());
           SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "DAVServer", 
        		   "SBWebDAVServer", "TElWebDAVServer", 
        		   "DoSupportedCalendarDataReadValue", message[0]);
       }

       element.setAttributeNS("urn:ietf:params:xml:ns:caldav", "content-type", "text/calendar");
       element.setAttributeNS("urn:ietf:params:xml:ns:caldav", "version", "2.0");

       TSBBoolean.assign(true).fpcDeepCopy(success);
   }

   /**
    * The four DAV principal reports are always listed. CardDAV and CalDAV reports are added only
    * when their option is on, so the set follows the configuration at the time of each read.
    */
   public final void doSupportedReportSetReadValue(EventSender sender, String url, String ns, String name, 
   		TSBString value, TElXMLDOMElement element, TSBBoolean success)
   {
       TElDumper dumper = SBDumper.Dumper;
       if (dumper != null && dumper.getLevel().fpcOrdinal() != 0 && 
    		   element.getOwnerDocument() != null)
       {
           String[] message = new String[1];
           ArrayHelper.initialize(message, 0);
           message[0] = "";
           ArrayHelper.concat(message, "Element OwnerDocument: ", element.getOwnerDocument().getInnerXML());
           SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "DAVServer", 
        		   "SBWebDAVServer", "TElWebDAVServer", 
        		   "DoSupportedReportSetReadValue", message[0]);
       }
       
       TElXMLDOMDocument ownerDocument = element.getOwnerDocument();

       element.appendChild(ownerDocument.createElementNS("DAV:",
    		   appendPrefix("DAV:", "acl-principal-prop-set")));
       element.appendChild(ownerDocument.createElementNS("DAV:",
    		   appendPrefix("DAV:", "principal-match")));
       element.appendChild(ownerDocument.createElementNS("DAV:",
    		   appendPrefix("DAV:", "principal-property-search")));
       element.appendChild(ownerDocument.createElementNS("DAV:",
    		   appendPrefix("DAV:", "principal-search-property-set")));
       // Checked on every read, so toggling CardDAV support changes the advertised reports without
       // rebuilding anything.
       if (getCardDAVOptions().getUseCardDAV()) 
       {
           element.appendChild(ownerDocument.createElementNS("urn:ietf:params:xml:ns:carddav",
        		   appendPrefix("urn:ietf:params:xml:ns:carddav", "addressbook-query")));
           element.appendChild(ownerDocument.createElementNS("urn:ietf:params:xml:ns:carddav",
        		   appendPrefix("urn:ietf:params:xml:ns:carddav", "addressbook-multiget")));
       }

       if (getCalDAVOptions().getUseCalDAV())
       {
           element.appendChild(ownerDocument.createElementNS("urn:ietf:params:xml:ns:caldav",
        		   appendPrefix("urn:ietf:params:xml:ns:caldav", "calendar-query")));
           element.appendChild(ownerDocument.createElementNS("urn:ietf:params:xml:ns:caldav",
        		   appendPrefix("urn:ietf:params:xml:ns:caldav", "calendar-multiget")));
           element.appendChild(ownerDocument.createElementNS("urn:ietf:params:xml:ns:caldav",
        		   appendPrefix("urn:ietf:params:xml:ns:caldav", "free-busy-query")));
       }
       
       TSBBoolean.assign(true).fpcDeepCopy(success);
   }

   /**
    * Advertises two lock entries, exclusive write then shared write. Each has the shape lockentry
    * > lockscope > scope and lockentry > locktype > write.
    */
   public final void doSupportedlockReadValue(EventSender sender, String url, String ns, String name, 
   		TSBString value, TElXMLDOMElement element, TSBBoolean success)
   {
       TElDumper dumper = SBDumper.Dumper;
       if (dumper != null && dumper.getLevel().fpcOrdinal() != 0 && 
    		   element.getOwnerDocument() != null)
       {
           String[] message = new String[1];
           ArrayHelper.initialize(message, 0);
           message[0] = "";
           ArrayHelper.concat(message, "Element OwnerDocument: ", element.getOwnerDocument().getInnerXML());
           SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "DAVServer", 
        		   "SBWebDAVServer", "TElWebDAVServer", "DoSupportedlockReadValue", message[0]);
       }
       
       TElXMLDOMDocument ownerDocument = element.getOwnerDocument();
       
       // exclusive write lock
       TElXMLDOMNode exclusiveEntry = ownerDocument.createElementNS("DAV:", appendPrefix("DAV:", "lockentry"));
       // The entry is attached before it is filled; the children added below still end up inside
       // it.
       element.appendChild(exclusiveEntry);

       TElXMLDOMNode exclusiveScope = ownerDocument.createElementNS("DAV:", appendPrefix("DAV:", "lockscope"));
       exclusiveEntry.appendChild(exclusiveScope);

       exclusiveScope.appendChild(ownerDocument.createElementNS("DAV:", appendPrefix("DAV:", "exclusive")));

       TElXMLDOMNode exclusiveType = ownerDocument.createElementNS("DAV:", appendPrefix("DAV:", "locktype"));
       exclusiveEntry.appendChild(exclusiveType);

       exclusiveType.appendChild(ownerDocument.createElementNS("DAV:", appendPrefix("DAV:", "write")));

       // shared write lock
       TElXMLDOMNode sharedEntry = ownerDocument.createElementNS("DAV:", appendPrefix("DAV:", "lockentry"));
       element.appendChild(sharedEntry);

       TElXMLDOMNode sharedScope = ownerDocument.createElementNS("DAV:", appendPrefix("DAV:", "lockscope"));
       sharedEntry.appendChild(sharedScope);

       sharedScope.appendChild(ownerDocument.createElementNS("DAV:", appendPrefix("DAV:", "shared")));

       TElXMLDOMNode sharedType = ownerDocument.createElementNS("DAV:", appendPrefix("DAV:", "locktype"));
       sharedEntry.appendChild(sharedType);

       sharedType.appendChild(ownerDocument.createElementNS("DAV:", appendPrefix("DAV:", "write")));
       
       TSBBoolean.assign(true).fpcDeepCopy(success);
   }

   /**
    * With no handler assigned, isValid keeps the value the caller passed in. Otherwise the handler
    * decides it.
    */
   public final void doVerifyUserAuthInfo(EventSender sender, TElHTTPServerRequestParams requestParams, 
   		TSBHTTPAuthMechanism authMechanism, TSBString userName, 
   		TSBString authData, TSBBoolean isValid)
   {
       TSBVerifyUserAuthInfoEvent event = FOnVerifyUserAuthInfo;
       if (event.method.method != null) 
    	   event.invoke(this, requestParams, authMechanism, userName, authData, isValid);
       
       // On acceptance the user name is kept for later requests. The principal is looked up only
       // when ACL is on and a backend is set. Otherwise, and on rejection, FPrincipal keeps its
       // previous value.
       if (TSBBoolean.assign(isValid))
       {
           FUsername = TSBString.assign(userName);
           if ((getACLOptions().getUseACL()) && (getACLOptions().getPrincipalBackend() != null))
       			FPrincipal = getACLOptions().getPrincipalBackend().findPrincipalByName(FUsername);
       }
   }

   /**
    * Stores a property as a file tag on the resource at url. When resourceType reports the
    * resource as restricted, success is false and nothing is written.
    */
   public final void doWriteProperty(EventSender sender, String url, String ns, String name, String value, 
    		TSBBoolean success)
    {
        TSBBoolean isRestricted = new TSBBoolean();

        TElDumper dumper = SBDumper.Dumper;
        if (dumper != null && dumper.getLevel().fpcOrdinal() != 0)
        {
            String[] urlMessage = new String[1];
            ArrayHelper.initialize(urlMessage, 0);
            urlMessage[0] = "";
            ArrayHelper.concat(urlMessage, "URL: ", url);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "DAVServer", 
            		"SBWebDAVServer", "TElWebDAVServer", "DoWriteProperty", urlMessage[0]);

            String[] nsMessage = new String[1];
            ArrayHelper.initialize(nsMessage, 0);
            nsMessage[0] = "";
            ArrayHelper.concat(nsMessage, "NS: ", ns);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "DAVServer", 
            		"SBWebDAVServer", "TElWebDAVServer", "DoWriteProperty", nsMessage[0]);

            String[] nameMessage = new String[1];
            ArrayHelper.initialize(nameMessage, 0);
            nameMessage[0] = "";
            ArrayHelper.concat(nameMessage, "Name: ", name);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "DAVServer", 
            		"SBWebDAVServer", "TElWebDAVServer", "DoWriteProperty", nameMessage[0]);

            String[] valueMessage = new String[1];
            ArrayHelper.initialize(valueMessage, 0);
            valueMessage[0] = "";
            ArrayHelper.concat(valueMessage, "Value: ", value);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "DAVServer", 
            		"SBWebDAVServer", "TElWebDAVServer", "DoWriteProperty", valueMessage[0]);
        }

        resourceType(url, isRestricted);
        if (!TSBBoolean.assign(isRestricted))
        {
            // tag is stored as "<ns>...</ns><name>...</name>"
            String[] tagName = new String[1];
            ArrayHelper.initialize(tagName, 0);
            tagName[0] = "";
            String[] tagParts = new String[5];
            ArrayHelper.initialize(tagParts, 0);
            tagParts[0] = "<ns>";
            tagParts[1] = ns;
            tagParts[2] = "</ns><name>";
            tagParts[3] = name;
            tagParts[4] = "</name>";
            ArrayHelper.concatAll(tagName, tagParts);
            // For ns "DAV:" and name "displayname" the tag is
            // "<ns>DAV:</ns><name>displayname</name>". The same name in two namespaces therefore
            // gives two separate tags.
            String tag = tagName[0];

            // FFSAdapter must be assigned before any property write reaches this point.
            int errorCode = TSBInteger.assign(FFSAdapter.writeFileTag(url, tag, value));
            // success is set before the error check, so it is already false when the exception
            // below is thrown. Any other non-zero code only clears success and returns normally.
            TSBBoolean.assign(errorCode == 0).fpcDeepCopy(success);
            // 103474: the file system adapter has no events assigned
            if (errorCode == 103474)
                throw new EElWebDAVServerError(178694, 103474, "FileSystemAdapter events are not set");

            String[] tagItem = new String[1];
            ArrayHelper.initialize(tagItem, 0);
            tagItem[0] = tag;
            SBUtils.releaseString(tagItem);

            TElDumper resultDumper = SBDumper.Dumper;
            if (resultDumper != null && resultDumper.getLevel().fpcOrdinal() != 0)
            {
                String[] successMessage = new String[1];
                ArrayHelper.initialize(successMessage, 0);
                successMessage[0] = "";
                ArrayHelper.concat(successMessage, "Success: ", SBUtils.sbBoolToStr(TSBBoolean.assign(success)));
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "DAVServer", 
                		"SBWebDAVServer", "TElWebDAVServer", "DoWriteProperty", successMessage[0]);
            }
        } 
        else
            TSBBoolean.assign(false).fpcDeepCopy(success);
    }

   /**
    * Returns whether info, or its section named by the filter, satisfies filter. filter must not
    * be null. info must not be null unless the filter is VCALENDAR; in that case a null info gives
    * false.
    */
   public final boolean evaluateCompFilter(TElDirInfo info, TElCalDAVCompFilter filter)
   {
      TElDirInfo subInfo = info;
      boolean result = true;

      TElDumper dumper = SBDumper.Dumper;
      if (dumper != null && dumper.getLevel().fpcOrdinal() != 0)
      {
    	  if (filter != null)
    	  {
    		  String[] propValue = new String[1];
    		  ArrayHelper.initialize(propValue, 0);
    		  propValue[0] = "";
    		  ArrayHelper.concat(propValue, "Filter Name: ", filter.getName());
    		  SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "DAVServer", 
    				  "SBWebDAVServer", "TElWebDAVServer", "EvaluateCompFilter", propValue[0]);

    		  String[] emptyValue = new String[1];
    		  ArrayHelper.initialize(emptyValue, 0);
    		  emptyValue[0] = "";
    		  ArrayHelper.concat(emptyValue, "Filter Empty: ", SBUtils.sbBoolToStr(filter.getEmpty()));
    		  SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "DAVServer", 
    				  "SBWebDAVServer", "TElWebDAVServer", "EvaluateCompFilter", emptyValue[0]);

    		  String[] countValue = new String[1];
    		  ArrayHelper.initialize(countValue, 0);
    		  countValue[0] = "";
    		  ArrayHelper.concat(countValue, "Filter SubFilters Count: ",
    				  SBStrUtils.intToStr(filter.getSubFilters().getCount()));
    		  SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "DAVServer", 
    				  "SBWebDAVServer", "TElWebDAVServer", "EvaluateCompFilter", countValue[0]);
          }

        if (info != null)
        {
        	String[] nameValue = new String[1];
        	ArrayHelper.initialize(nameValue, 0);
        	nameValue[0] = "";
        	ArrayHelper.concat(nameValue, "Section Name: ", info.getName());
        	SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer",
				"TElWebDAVServer", "EvaluateCompFilter", 
				nameValue[0]);

        	String[] pathValue = new String[1];
        	ArrayHelper.initialize(pathValue, 0);
        	pathValue[0] = "";
        	ArrayHelper.concat(pathValue, "Section FullPath: ", info.getFullPath());
        	SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer",
				"TElWebDAVServer", "EvaluateCompFilter",
				pathValue[0]);
          }
      }

      // the VCALENDAR filter applies to the calendar itself, others to its sections
      if (!SBStrUtils.stringEquals(filter.getName(), "VCALENDAR"))
          subInfo = info.sectionByName(filter.getName());

      // For VCALENDAR, subInfo is info itself, so this requires the calendar's own name to be
      // VCALENDAR. For any other name, this fails when info has no section of that name. Either
      // way the result is false.
      if ((subInfo != null) && SBStrUtils.stringEquals(filter.getName(), subInfo.getName()))
      {
    	  	// An empty filter matches as soon as the component is present. No time range or
    	  	// sub-filter is checked, and result stays true.
    	  	if (!filter.getEmpty())
    	  	{
    	  		// Breaking out of this block on the first false result skips the remaining checks
    	  		// and the final trace. result is then false.
    	  		evaluation:
    	  		{
    	  			// A non-empty filter without a time range never matches, whatever its
    	  			// sub-filters would say.
    	  			if (filter.getTimeRange() == null)
    	  				result = false;
    	  			else
    	  			{
    	  				result = evaluateTimeRange(subInfo, filter.getTimeRange());

    	  				TElDumper rangeDumper = SBDumper.Dumper;
    	  				if (rangeDumper != null && rangeDumper.getLevel().fpcOrdinal() != 0)
    	  				{
    	  					String[] resultValue = new String[1];
    	  					ArrayHelper.initialize(resultValue, 0);
    	  					resultValue[0] = "";
    	  					ArrayHelper.concat(resultValue, "Result: ", SBUtils.sbBoolToStr(result));
    	  					SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer",
                                     "TElWebDAVServer", "EvaluateCompFilter",
                                     resultValue[0]);
    	  				}
    	  				if (!result)
    	  					break evaluation;
    	  			}

    	  			// Sub-filters are ANDed in list order. With count 3, lastIndex is 2 and the
    	  			// loop visits 0, 1 and 2. With count 0 the loop is skipped, and the time range
    	  			// alone decides.
    	  			int lastIndex = filter.getSubFilters().getCount() - 1;
    	  			if (lastIndex >= 0)
    	  			{
    	  				int index = -1;
    	  				do
    	  				{
    	  					index++;
    	  					// An item that is neither a prop filter nor a comp filter leaves
    	  					// result unchanged, so it counts as passing. Nested comp filters are
    	  					// matched against subInfo, so each level addresses sections one step
    	  					// deeper.
    	  					if (filter.getSubFilters().getItem(index) instanceof TElCalDavPropFilter)
    	  						result = evaluatePropFilter(subInfo,
    	  								(TElCalDavPropFilter) filter.getSubFilters().getItem(index));
    	  					else
    	  					if (filter.getSubFilters().getItem(index) instanceof TElCalDAVCompFilter)
    	  						result = evaluateCompFilter(subInfo,
    	  								(TElCalDAVCompFilter) filter.getSubFilters().getItem(index));

    	  					if (!result)
    	  						break evaluation;
    	  				} while (lastIndex > index);
    	  			}

    	  			TElDumper resultDumper = SBDumper.Dumper;
    	  			if (resultDumper != null && resultDumper.getLevel().fpcOrdinal() != 0)
    	  			{
    	  				String[] resultValue = new String[1];
    	  				ArrayHelper.initialize(resultValue, 0);
    	  				resultValue[0] = "";
    	  				ArrayHelper.concat(resultValue, "Result: ", SBUtils.sbBoolToStr(result));
    	  				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer",
                                 "TElWebDAVServer", "EvaluateCompFilter",
                                 resultValue[0]);
    	  			}
    	  		}
    	  	}
      } else
      {
    	  result = false;
      }

      return result;
   }

   /**
    * A request without a comp filter matches every calendar. Otherwise the calendar itself is the
    * starting section for the comp filter. request must not be null.
    */
   public final boolean evaluateFilter(TElVCalendar calendar, TElWebDAVCalendarRequest request)
   {
      TElDumper dumper = SBDumper.Dumper;
      if (dumper != null && dumper.getLevel().fpcOrdinal() != 0)
      {
          if (request.getCompFilter() == null)
        	  	SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "DAVServer",
        	  		"SBWebDAVServer", "TElWebDAVServer", 
        	  		"EvaluateFilter", "Filter CompFilter: NULL");
          else
          	SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "DAVServer",
                          "SBWebDAVServer", "TElWebDAVServer", "EvaluateFilter", 
                          "Filter CompFilter: NOT NULL");
      }

      boolean result;
      if (request.getCompFilter() == null)
    	  result = true;
      else
    	  result = evaluateCompFilter(calendar, request.getCompFilter());

      return result;
   }
	/**
	 * Decides whether a vCard passes the request's top-level filters. With no filters Result stays
	 * true, so every card matches.
	 */
	public final boolean evaluateFilter(TElVCard _Card, TElWebDAVAddressBookRequest _Request)
	{
		boolean Result = true;
		// Tracing runs only when a Dumper is installed and its level is non-zero, so no log
		// strings are built otherwise.
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			if (_Request != null)
			{
				String[] ss = new String[1];
				ArrayHelper.initString(ss, 0);
				ss[0] = "";
				ArrayHelper.concat(ss, "Filter Filters Count: ", SBStrUtils.intToStr(_Request.getFilters().getCount()));
				SBDumper.Dumper.writeString(
						TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer",
						"TElWebDAVServer", "BuildCompPropList",
						ss[0]);
				String[] ss1 = new String[1];
				ArrayHelper.initString(ss1, 0);
				ss1[0] = "";
				ArrayHelper.concat(ss1, "Filter Test: ", SBStrUtils.intToStr(_Request.getTest().fpcOrdinal()));
				SBDumper.Dumper.writeString(
						TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer",
						"TElWebDAVServer", "BuildCompPropList",
						ss1[0]);
			}
			
			if (_Card != null)
			{
				String[] ss = new String[1];
				ArrayHelper.initString(ss, 0);
				ss[0] = "";
				ArrayHelper.concat(ss, "VCard Name: ", _Card.getName());
				SBDumper.Dumper.writeString(
						TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer",
						"TElWebDAVServer", "BuildCompPropList",
						ss[0]);
				String[] ss1 = new String[1];
				ArrayHelper.initString(ss1, 0);
				ss1[0] = "";
				ArrayHelper.concat(ss1, "VCard FullPath: ", _Card.getFullPath());
				SBDumper.Dumper.writeString(
						TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer",
						"TElWebDAVServer", "BuildCompPropList",
						ss1[0]);
			}
		}
		
		if (_Request.getFilters().getCount() != 0)
		{
			// test ordinal 0: any of the filters must match, 1: all of them
			Result = _Request.getTest().fpcOrdinal() == 1;
			// Result starts true for the all test and false for the any test, so the loop changes
			// it only on the filter that decides. Any other test ordinal leaves it false and
			// evaluates nothing.
			for (int i = 0;;i++)
			{
				// Each item must be a TElCardDavPropFilter, or the cast throws ClassCastException.
				TElCardDavPropFilter F = (TElCardDavPropFilter)_Request.getFilters().getItem(i);
				if (_Request.getTest().fpcOrdinal() == 0)
				{
					if (evaluateSubFilter(_Card, F))
					{
						Result = true;
						break;
					}
				}
				else if (_Request.getTest().fpcOrdinal() == 1)
				{
					if (!evaluateSubFilter(_Card, F))
					{
						Result = false;
						break;
					}
				}
				
				// The loop stops after index Count-1. The Count check above keeps it from reading
				// index 0 of an empty list.
				if (_Request.getFilters().getCount() - 1 <= i)
					break;
			}
		}
		
		return Result;
	}
	
	public final boolean evaluateIfHeader(final TElWebDAVIfHeader _Header)
	{
		// The nested-vars object carries Header and this into the subEvaluate helper.
		$SBWebDAVServer$$_fpc_nestedvars$1099 $_fpc_nestedvars = new $SBWebDAVServer$$_fpc_nestedvars$1099();
		$_fpc_nestedvars.Header = _Header;
		$_fpc_nestedvars.$self = this;
		boolean Result;
		
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0 && $_fpc_nestedvars.Header != null)
		{
			String[] ss = new String[1];
			ArrayHelper.initString(ss, 0);
			ss[0] = "";
			ArrayHelper.concat(ss, "Header URL: ", $_fpc_nestedvars.Header.getURL());
			SBDumper.Dumper.writeString(
					TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer",
					"TElWebDAVServer", "EvaluateIfHeader",
					ss[0]);
			String[] ss1 = new String[1];
			ArrayHelper.initString(ss1, 0);
			ss1[0] = "";
			ArrayHelper.concat(ss1, "Header Count: ", SBStrUtils.intToStr($_fpc_nestedvars.Header.getCount()));
			SBDumper.Dumper.writeString(
					TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer",
					"TElWebDAVServer", "EvaluateIfHeader",
					ss1[0]);
		}
		
		Result = false;
		// Resources are tried in order and the first one that passes makes the result true. An
		// empty header yields false.
		if ($_fpc_nestedvars.Header.getCount() > 0)
		{
			for (int i = 0;;i++)
			{
				Result = $evaluateIfHeader$2879$subEvaluate($_fpc_nestedvars, $_fpc_nestedvars.Header.getResourceByIndex(i));
				// Returning here skips the Result log below, so that line is written only when no
				// resource passed.
				if (Result)
					return Result;
				if ($_fpc_nestedvars.Header.getCount() - 1 <= i)
					break;
			}
		}
		
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			String[] ss = new String[1];
			ArrayHelper.initString(ss, 0);
			ss[0] = "";
			ArrayHelper.concat(ss, "Result: ", SBUtils.sbBoolToStr(Result));
			SBDumper.Dumper.writeString(
					TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer",
					"TElWebDAVServer", "EvaluateIfHeader",
					ss[0]);
		}
		
		return Result;
	}
	
	public final boolean evaluateParamFilter(TElDirInfoPropertiesList _PropList, TElCardDavParamFilter _Filter)
	{
		boolean Result = true;
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			if (_PropList != null)
			{
				String[] ss = new String[1];
				ArrayHelper.initString(ss, 0);
				ss[0] = "";
				ArrayHelper.concat(ss, "PropList: ", SBStrUtils.intToStr(_PropList.getSubPropertyCount()));
				SBDumper.Dumper.writeString(
						TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer",
						"TElWebDAVServer", "EvaluateParamFilter",
						ss[0]);
				if (_PropList.getSubPropertyCount() > 0)
				{
					for (int i = 0;;i++)
					{
						String[] ss1 = new String[1];
						ArrayHelper.initString(ss1, 0);
						ss1[0] = "";
						ArrayHelper.concat(ss1, "Name: ", _PropList.getSubProperty(i).getName());
						SBDumper.Dumper.writeString(
								TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer",
								"TElWebDAVServer", "EvaluateParamFilter",
								ss1[0]);
						String[] ss2 = new String[1];
						ArrayHelper.initString(ss2, 0);
						ss2[0] = "";
						ArrayHelper.concat(ss2, "Value: ", _PropList.getSubProperty(i).getValue());
						SBDumper.Dumper.writeString(
								TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer",
								"TElWebDAVServer", "EvaluateParamFilter",
								ss2[0]);
						if (_PropList.getSubPropertyCount() - 1 <= i)
							break;
					}
				}
			}
			
			if (_Filter != null)
			{
				String[] ss = new String[1];
				ArrayHelper.initString(ss, 0);
				ss[0] = "";
				ArrayHelper.concat(ss, "SubFilter Name: ", _Filter.getName());
				SBDumper.Dumper.writeString(
						TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer",
						"TElWebDAVServer", "EvaluateParamFilter",
						ss[0]);
				String[] ss1 = new String[1];
				ArrayHelper.initString(ss1, 0);
				ss1[0] = "";
				ArrayHelper.concat(ss1, "SubFilter FullPath: ", _Filter.getFullPath());
				SBDumper.Dumper.writeString(
						TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer",
						"TElWebDAVServer", "EvaluateParamFilter",
						ss1[0]);
				String[] ss2 = new String[1];
				ArrayHelper.initString(ss2, 0);
				ss2[0] = "";
				ArrayHelper.concat(ss2, "SubFilter Empty: ", SBUtils.sbBoolToStr(_Filter.getEmpty()));
				SBDumper.Dumper.writeString(
						TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer",
						"TElWebDAVServer", "EvaluateParamFilter",
						ss2[0]);
				String[] ss3 = new String[1];
				ArrayHelper.initString(ss3, 0);
				ss3[0] = "";
				ArrayHelper.concat(ss3, "SubFilter IsNotDefined: ", SBUtils.sbBoolToStr(_Filter.getIsNotDefined()));
				SBDumper.Dumper.writeString(
						TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer",
						"TElWebDAVServer", "EvaluateParamFilter",
						ss3[0]);
			}
		}
		
		Result = false;
		// An empty sub-property list yields false, even for an IsNotDefined filter.
		if (_PropList.getSubPropertyCount() > 0)
		{
			for (int i = 0;;i++)
			{
				TElDirInfoAttribute A = _PropList.getSubProperty(i).attributeByName(_Filter.getName());
				// A present attribute with an Empty filter matches at once. An absent attribute
				// with Empty falls through to the IsNotDefined and text-match checks.
				if (A != null && _Filter.getEmpty())
				{
					Result = true;
					return Result;
				}
				else 
					if (_Filter.getIsNotDefined())
				{
					if (A == null)
						Result = true;
					return Result;
				}
				else 
					if (_Filter.getTextMatch() != null)
					Result = evaluateTextMatchSingle(A, _Filter.getTextMatch());
				// The loop stops at the first sub-property whose text match succeeds. A filter
				// with no text match, no Empty hit and no IsNotDefined leaves Result false.
				if (Result || _PropList.getSubPropertyCount() - 1 <= i)
					break;
			}
		}
		
		return Result;
	}
	
	/**
	 * Same rules as the vCard overload, applied to one property instead of a list of
	 * sub-properties.
	 */
	public final boolean evaluateParamFilter(TElDirInfoProperty _Prop, TElCalDavParamFilter _Filter)
	{
		boolean Result = true;
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0 && _Filter != null)
		{
			String[] ss = new String[1];
			ArrayHelper.initString(ss, 0);
			ss[0] = "";
			ArrayHelper.concat(ss, "ParamFilter Name: ", _Filter.getName());
			SBDumper.Dumper.writeString(
					TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer",
					"TElWebDAVServer", "EvaluateParamFilter",
					ss[0]);
			String[] ss1 = new String[1];
			ArrayHelper.initString(ss1, 0);
			ss1[0] = "";
			ArrayHelper.concat(ss1, "ParamFilter Empty: ", SBUtils.sbBoolToStr(_Filter.getEmpty()));
			SBDumper.Dumper.writeString(
					TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer",
					"TElWebDAVServer", "EvaluateParamFilter",
					ss1[0]);
			String[] ss2 = new String[1];
			ArrayHelper.initString(ss2, 0);
			ss2[0] = "";
			ArrayHelper.concat(ss2, "ParamFilter IsNotDefined: ", SBUtils.sbBoolToStr(_Filter.getIsNotDefined()));
			SBDumper.Dumper.writeString(
					TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer",
					"TElWebDAVServer", "EvaluateParamFilter",
					ss2[0]);
		}
		
		TElDirInfoAttribute Attr = _Prop.attributeByName(_Filter.getName());
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0 && Attr == null)
			SBDumper.Dumper.writeString(
					TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer",
					"TElWebDAVServer", "EvaluateParamFilter",
					"Attr: NULL");
		// Empty matches only a present attribute. IsNotDefined matches only an absent one.
		if (Attr != null && _Filter.getEmpty())
			Result = true;
		else 
			if (_Filter.getIsNotDefined())
			Result = Attr == null;
		else 
		{
			// Without a text match, a filter that is neither Empty-with-attribute nor IsNotDefined
			// fails.
			if (_Filter.getTextMatch() == null)
				Result = false;
			else
				Result = evaluateTextMatchSingle(Attr, _Filter.getTextMatch());
			
			if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
			{
				String[] ss = new String[1];
				ArrayHelper.initString(ss, 0);
				ss[0] = "";
				ArrayHelper.concat(ss, "Result: ", SBUtils.sbBoolToStr(Result));
				SBDumper.Dumper.writeString(
						TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer",
						"TElWebDAVServer", "EvaluateParamFilter",
						ss[0]);
			}
		}
		
		return Result;
	}
	
	/**
	 * Checks one calendar property filter against a section. Param filters, then the time range or
	 * text match, must all pass.
	 */
	public final boolean evaluatePropFilter(TElDirInfo _Section, TElCalDavPropFilter _Filter)
	{
		boolean Result = true;
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			if (_Filter != null)
			{
				String[] ss = new String[1];
				ArrayHelper.initString(ss, 0);
				ss[0] = "";
				ArrayHelper.concat(ss, "Filter Name: ", _Filter.getName());
				SBDumper.Dumper.writeString(
						TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer",
						"TElWebDAVServer", "EvaluatePropFilter",
						ss[0]);
				String[] ss1 = new String[1];
				ArrayHelper.initString(ss1, 0);
				ss1[0] = "";
				ArrayHelper.concat(ss1, "Filter Empty: ", SBUtils.sbBoolToStr(_Filter.getEmpty()));
				SBDumper.Dumper.writeString(
						TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer",
						"TElWebDAVServer", "EvaluatePropFilter",
						ss1[0]);
				String[] ss2 = new String[1];
				ArrayHelper.initString(ss2, 0);
				ss2[0] = "";
				ArrayHelper.concat(ss2, "Filter IsNotDefined: ", SBUtils.sbBoolToStr(_Filter.getIsNotDefined()));
				SBDumper.Dumper.writeString(
						TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer",
						"TElWebDAVServer", "EvaluatePropFilter",
						ss2[0]);
			}
			if (_Section != null)
			{
				String[] ss = new String[1];
				ArrayHelper.initString(ss, 0);
				ss[0] = "";
				ArrayHelper.concat(ss, "Section Name: ", _Section.getName());
				SBDumper.Dumper.writeString(
						TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer",
						"TElWebDAVServer", "EvaluatePropFilter",
						ss[0]);
				String[] ss1 = new String[1];
				ArrayHelper.initString(ss1, 0);
				ss1[0] = "";
				ArrayHelper.concat(ss1, "Section FullPath: ", _Section.getFullPath());
				SBDumper.Dumper.writeString(
						TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer",
						"TElWebDAVServer", "EvaluatePropFilter",
						ss1[0]);
			}
		}
		
		TElDirInfoPropertiesList PropList = _Section.getProperty(_Filter.getName());
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0 && PropList == null)
			SBDumper.Dumper.writeString(
					TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer",
					"TElWebDAVServer", "EvaluatePropFilter",
					"PropList: NULL");
		// A present property with an Empty filter matches without checking sub-filters, time range
		// or text match.
		if (PropList != null && _Filter.getEmpty())
			Result = true;
		else 
			if (_Filter.getIsNotDefined())
			Result = PropList == null;
		else 
		{
			// every sub-property has to pass every parameter filter
			if (PropList.getSubPropertyCount() > 0)
			{
				// Every sub-property has to pass every parameter filter before the time range or
				// text match is even looked at.
				for (int i = 0;;i++)
				{
					TElDirInfoProperty P = PropList.getSubProperty(i);
					if (_Filter.getSubFilters().getCount() > 0)
					{
						for (int f = 0;;f++)
						{
							// One failing parameter filter on any sub-property rejects the whole
							// property. This early return skips the Result log below.
							if (!evaluateParamFilter(P, (TElCalDavParamFilter)_Filter.getSubFilters().getItem(f)))
								return false;
							if (_Filter.getSubFilters().getCount() - 1 <= f)
								break;
						}
					}
					if (PropList.getSubPropertyCount() - 1 <= i)
						break;
				}
			}
			
			// A time range takes precedence over a text match. A filter with neither is rejected
			// with EElWebDAVError.
			if (_Filter.getTimeRange() == null)
				if (_Filter.getTextMatch() != null)
					Result = evaluateTextMatch(PropList, _Filter.getTextMatch());
				else
					throw new EElWebDAVError("Internal error!");
			else
				Result = evaluateTimeRange(PropList, _Filter.getTimeRange());
			
			if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
			{
				String[] ss = new String[1];
				ArrayHelper.initString(ss, 0);
				ss[0] = "";
				ArrayHelper.concat(ss, "Result: ", SBUtils.sbBoolToStr(Result));
				SBDumper.Dumper.writeString(
						TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer",
						"TElWebDAVServer", "EvaluatePropFilter",
						ss[0]);
			}
		}
		
		return Result;
	}
	
	/**
	 * Checks one vCard property filter. Its sub-filters may be text matches or parameter filters,
	 * combined by the filter's own any/all test.
	 */
	public final boolean evaluateSubFilter(TElVCard _Card, TElCardDavPropFilter _Filter)
	{
		boolean Result = true;
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			if (_Filter != null)
			{
				String[] ss = new String[1];
				ArrayHelper.initString(ss, 0);
				ss[0] = "";
				ArrayHelper.concat(ss, "SubFilter Name: ", _Filter.getName());
				SBDumper.Dumper.writeString(
						TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer",
						"TElWebDAVServer", "EvaluateSubFilter",
						ss[0]);
				String[] ss1 = new String[1];
				ArrayHelper.initString(ss1, 0);
				ss1[0] = "";
				ArrayHelper.concat(ss1, "SubFilter Test: ", SBStrUtils.intToStr(_Filter.getTest().fpcOrdinal()));
				SBDumper.Dumper.writeString(
						TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer",
						"TElWebDAVServer", "EvaluateSubFilter",
						ss1[0]);
				String[] ss2 = new String[1];
				ArrayHelper.initString(ss2, 0);
				ss2[0] = "";
				ArrayHelper.concat(ss2, "SubFilter SubFilterCount: ", SBStrUtils.intToStr(_Filter.getSubFilterCount()));
				SBDumper.Dumper.writeString(
						TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer",
						"TElWebDAVServer", "EvaluateSubFilter",
						ss2[0]);
				String[] ss3 = new String[1];
				ArrayHelper.initString(ss3, 0);
				ss3[0] = "";
				ArrayHelper.concat(ss3, "SubFilter IsNotDefined: ", SBUtils.sbBoolToStr(_Filter.getIsNotDefined()));
				SBDumper.Dumper.writeString(
						TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer",
						"TElWebDAVServer", "EvaluateSubFilter",
						ss3[0]);
			}
		}
		
		TElDirInfoPropertiesList PropList = _Card.getProperty(_Filter.getName());
		
		if (PropList != null)
		{
			// A present property with no sub-filters matches, even when IsNotDefined is set.
			if (_Filter.getSubFilterCount() == 0)
				Result = true;
			else 
			{
				// test ordinal 0: any of the sub-filters must match, 1: all of them
				Result = _Filter.getTest().fpcOrdinal() == 1;
				for (int i = 0;;i++)
				{
					// An unsupported filter type throws only when the loop reaches it. Under the
					// any test, an earlier match breaks out first, so a later unsupported filter
					// goes unnoticed.
					TElWebDAVFilter F = _Filter.getSubFilter(i);
					if (F instanceof TElWebDAVTextMatchFilter)
					{
						if (_Filter.getTest().fpcOrdinal() == 0)
						{
							if (evaluateTextMatch(PropList, (TElWebDAVTextMatchFilter)F))
							{
								Result = true;
								break;
							}
						}
						else if (_Filter.getTest().fpcOrdinal() == 1)
						{
							if (!evaluateTextMatch(PropList, (TElWebDAVTextMatchFilter)F))
							{
								Result = false;
								break;
							}
						}
					}
					else 
						if (F instanceof TElCardDavParamFilter)
						{
							if (_Filter.getTest().fpcOrdinal() == 0)
							{
								// Parameter filters are checked against the whole property list,
								// not a single sub-property.
								if (evaluateParamFilter(PropList, (TElCardDavParamFilter)F))
								{
									Result = true;
									break;
								}
							}
							else if (_Filter.getTest().fpcOrdinal() == 1)
							{
								if (!evaluateParamFilter(PropList, (TElCardDavParamFilter)F))
								{
									Result = false;
									break;
								}
							}
						}
					else throw new EElWebDAVError("Filter type is not supported");
					if (_Filter.getSubFilterCount() - 1 <= i)
						break;
				}
			}
		}
		else
			Result = _Filter.getIsNotDefined();
		
		return Result;
	}

	/*
	 * Checks if any sub-property value of propList matches the filter.
	 * If the filter's NegateCondition is set, the result is inverted.
	 * Returns false if evaluation fails.
	 */
	public final boolean evaluateTextMatch(TElDirInfoPropertiesList propList, TElWebDAVTextMatchFilter filter)
	{
		// Stays false unless a comparison succeeds. An unrecognised match type ordinal leaves it
		// false, so NegateCondition then turns it into true.
		boolean result = false;
		TElWebDAVCollation coll = null;
		String[] ss;
		// This diagnostic block runs before the try, so its own null checks are what stop a null
		// propList or filter from throwing out of the method at this point.
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			if (propList != null)
			{
				ss = new String[1];
				ArrayHelper.initElement(ss, 0);
				ss[0] = "";
				ArrayHelper.concatTo(ss, "PropList: ", SBStrUtils.intToStr(propList.getSubPropertyCount()));
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "EvaluateTextMatch", ss[0]);
				for (int i = 0, last = (int)(propList.getSubPropertyCount() - 1); i <= last; i++)
				{
					ss = new String[1];
					ArrayHelper.initElement(ss, 0);
					ss[0] = "";
					ArrayHelper.concatTo(ss, "Name: ", propList.getSubProperty(i).getName());
					SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "EvaluateTextMatch", ss[0]);
					ss = new String[1];
					ArrayHelper.initElement(ss, 0);
					ss[0] = "";
					ArrayHelper.concatTo(ss, "Value: ", propList.getSubProperty(i).getValue());
					SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "EvaluateTextMatch", ss[0]);
				}
			}
			if (filter != null)
			{
				ss = new String[1];
				ArrayHelper.initElement(ss, 0);
				ss[0] = "";
				ArrayHelper.concatTo(ss, "TextMatch Collation: ", SBStrUtils.intToStr(filter.getCollation().fpcOrdinal()));
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "EvaluateTextMatch", ss[0]);
				ss = new String[1];
				ArrayHelper.initElement(ss, 0);
				ss[0] = "";
				ArrayHelper.concatTo(ss, "TextMatch MatchType: ", SBStrUtils.intToStr(filter.getMatchType().fpcOrdinal()));
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "EvaluateTextMatch", ss[0]);
				ss = new String[1];
				ArrayHelper.initElement(ss, 0);
				ss[0] = "";
				ArrayHelper.concatTo(ss, "TextMatch Value: ", filter.getValue());
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "EvaluateTextMatch", ss[0]);
				ss = new String[1];
				ArrayHelper.initElement(ss, 0);
				ss[0] = "";
				ArrayHelper.concatTo(ss, "TextMatch NegateCondition: ", SBUtils.sbBoolToStr(filter.getNegateCondition()));
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "EvaluateTextMatch", ss[0]);
			}
		}
		try
		{
			// A null filter or propList throws inside this try and ends in the catch. The method
			// then returns false, and NegateCondition is never applied.
			coll = TElWebDAVCollation.createInstance(TElWebDAVCollation.class, filter.getCollation());
			try
			{
				// Results for the sub-properties are ORed, so the filter holds if any one value
				// matches. The loop stops at the first match.
				for (int i = 0, last = (int)(propList.getSubPropertyCount() - 1); i <= last; i++)
				{
					// match type ordinals: 0 = equal, 1 = contains, 2 = starts with, 3 = ends with
					switch (filter.getMatchType().fpcOrdinal())
					{
						case 0:
							result = result || coll.equals(propList.getSubProperty(i).getValue(), filter.getValue());
							break;
						case 1:
							result = result || coll.indexOf(propList.getSubProperty(i).getValue(), filter.getValue()) >= 1;
							break;
						case 2:
							result = result || coll.startsWith(propList.getSubProperty(i).getValue(), filter.getValue());
							break;
						case 3:
							result = result || coll.endsWith(propList.getSubProperty(i).getValue(), filter.getValue());
							break;
					}
					if (result)
						break;
					else
						result = false;
				}
				// Negation is applied after the whole loop, so a negated filter is true only when
				// no sub-property matched. With zero sub-properties the loop never runs, which
				// gives false, or true when negated.
				if (filter.getNegateCondition())
					result = !result;
			}
			finally
			{
				// The collation is put in a one-element array so freeAndNil can replace the
				// reference, and coll is read back from it. This runs on success and on failure,
				// before the catch.
				Object[] os = {coll};
				SBUtils.freeAndNil(os);
				coll = (TElWebDAVCollation)os[0];
			}
		}
		catch (Exception e)
		{
			if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
			{
				SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "EvaluateTextMatch", e);
			}
			// Any exception, including one raised while freeing the collation, yields false
			// whatever NegateCondition says.
			return false;
		}
		// The result is logged only on the success path; a failure logs the exception instead.
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			ss = new String[1];
			ArrayHelper.initElement(ss, 0);
			ss[0] = "";
			ArrayHelper.concatTo(ss, "Result: ", SBUtils.sbBoolToStr(result));
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "EvaluateTextMatch", ss[0]);
		}
		return result;
	}


	/*
	 * Checks if the attribute's value matches the filter.
	 * If the filter's NegateCondition is set, the result is inverted.
	 * Returns false if evaluation fails.
	 */
	public final boolean evaluateTextMatchSingle(TElDirInfoAttribute attr, TElWebDAVTextMatchFilter filter)
	{
		// Only one value is compared here, so unlike the list overload there is no OR across
		// values and no early exit.
		boolean result = false;
		TElWebDAVCollation coll = null;
		String[] ss;
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			if (attr != null)
			{
				ss = new String[1];
				ArrayHelper.initElement(ss, 0);
				ss[0] = "";
				ArrayHelper.concatTo(ss, "Attr Name: ", attr.getName());
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "EvaluateTextMatchSingle", ss[0]);
				ss = new String[1];
				ArrayHelper.initElement(ss, 0);
				ss[0] = "";
				ArrayHelper.concatTo(ss, "Attr Value: ", attr.getValue());
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "EvaluateTextMatchSingle", ss[0]);
			}
			if (filter != null)
			{
				ss = new String[1];
				ArrayHelper.initElement(ss, 0);
				ss[0] = "";
				ArrayHelper.concatTo(ss, "TextMatch Collation: ", SBStrUtils.intToStr(filter.getCollation().fpcOrdinal()));
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "EvaluateTextMatchSingle", ss[0]);
				ss = new String[1];
				ArrayHelper.initElement(ss, 0);
				ss[0] = "";
				ArrayHelper.concatTo(ss, "TextMatch MatchType: ", SBStrUtils.intToStr(filter.getMatchType().fpcOrdinal()));
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "EvaluateTextMatchSingle", ss[0]);
				ss = new String[1];
				ArrayHelper.initElement(ss, 0);
				ss[0] = "";
				ArrayHelper.concatTo(ss, "TextMatch Value: ", filter.getValue());
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "EvaluateTextMatchSingle", ss[0]);
				ss = new String[1];
				ArrayHelper.initElement(ss, 0);
				ss[0] = "";
				ArrayHelper.concatTo(ss, "TextMatch NegateCondition: ", SBUtils.sbBoolToStr(filter.getNegateCondition()));
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "EvaluateTextMatchSingle", ss[0]);
			}
		}
		try
		{
			// A null filter always ends in the catch below and yields false, never the negated
			// value. A null attr does the same for the four recognised match types, because each
			// of them reads its value.
			coll = TElWebDAVCollation.createInstance(TElWebDAVCollation.class, filter.getCollation());
			try
			{
				// match type ordinals: 0 = equal, 1 = contains, 2 = starts with, 3 = ends with
				switch (filter.getMatchType().fpcOrdinal())
				{
					case 0:
						result = coll.equals(attr.getValue(), filter.getValue());
						break;
					case 1:
						result = coll.indexOf(attr.getValue(), filter.getValue()) >= 1;
						break;
					case 2:
						result = coll.startsWith(attr.getValue(), filter.getValue());
						break;
					case 3:
						result = coll.endsWith(attr.getValue(), filter.getValue());
						break;
				}
				// Negation follows the switch, so an unrecognised match type gives true when
				// NegateCondition is set.
				if (filter.getNegateCondition())
					result = !result;
			}
			finally
			{
				Object[] os = {coll};
				SBUtils.freeAndNil(os);
				coll = (TElWebDAVCollation)os[0];
			}
		}
		catch (Exception e)
		{
			if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
			{
				SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "EvaluateTextMatchSingle", e);
			}
			return false;
		}
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			ss = new String[1];
			ArrayHelper.initElement(ss, 0);
			ss[0] = "";
			ArrayHelper.concatTo(ss, "Result: ", SBUtils.sbBoolToStr(result));
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "EvaluateTextMatchSingle", ss[0]);
		}
		return result;
	}


	/*
	 * Checks if the property's value matches the filter.
	 * If the filter's NegateCondition is set, the result is inverted.
	 * Returns false if evaluation fails.
	 */
	public final boolean evaluateTextMatchSingle(TElDirInfoProperty prop, TElWebDAVTextMatchFilter filter)
	{
		boolean result = false;
		TElWebDAVCollation coll = null;
		String[] ss;
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			if (prop != null)
			{
				ss = new String[1];
				ArrayHelper.initElement(ss, 0);
				ss[0] = "";
				ArrayHelper.concatTo(ss, "Prop Name: ", prop.getName());
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "EvaluateTextMatchSingle", ss[0]);
				ss = new String[1];
				ArrayHelper.initElement(ss, 0);
				ss[0] = "";
				ArrayHelper.concatTo(ss, "Prop Value: ", prop.getValue());
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "EvaluateTextMatchSingle", ss[0]);
			}
			if (filter != null)
			{
				ss = new String[1];
				ArrayHelper.initElement(ss, 0);
				ss[0] = "";
				ArrayHelper.concatTo(ss, "TextMatch Collation: ", SBStrUtils.intToStr(filter.getCollation().fpcOrdinal()));
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "EvaluateTextMatchSingle", ss[0]);
				ss = new String[1];
				ArrayHelper.initElement(ss, 0);
				ss[0] = "";
				ArrayHelper.concatTo(ss, "TextMatch MatchType: ", SBStrUtils.intToStr(filter.getMatchType().fpcOrdinal()));
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "EvaluateTextMatchSingle", ss[0]);
				ss = new String[1];
				ArrayHelper.initElement(ss, 0);
				ss[0] = "";
				ArrayHelper.concatTo(ss, "TextMatch Value: ", filter.getValue());
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "EvaluateTextMatchSingle", ss[0]);
				ss = new String[1];
				ArrayHelper.initElement(ss, 0);
				ss[0] = "";
				ArrayHelper.concatTo(ss, "TextMatch NegateCondition: ", SBUtils.sbBoolToStr(filter.getNegateCondition()));
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "EvaluateTextMatchSingle", ss[0]);
			}
		}
		try
		{
			// A null filter always ends in the catch below and yields false, never the negated
			// value. A null prop does the same for the four recognised match types, because each
			// of them reads its value.
			coll = TElWebDAVCollation.createInstance(TElWebDAVCollation.class, filter.getCollation());
			try
			{
				// match type ordinals: 0 = equal, 1 = contains, 2 = starts with, 3 = ends with
				switch (filter.getMatchType().fpcOrdinal())
				{
					case 0:
						result = coll.equals(prop.getValue(), filter.getValue());
						break;
					case 1:
						result = coll.indexOf(prop.getValue(), filter.getValue()) >= 1;
						break;
					case 2:
						result = coll.startsWith(prop.getValue(), filter.getValue());
						break;
					case 3:
						result = coll.endsWith(prop.getValue(), filter.getValue());
						break;
				}
				// Negation follows the switch, so an unrecognised match type gives true when
				// NegateCondition is set.
				if (filter.getNegateCondition())
					result = !result;
			}
			finally
			{
				Object[] os = {coll};
				SBUtils.freeAndNil(os);
				coll = (TElWebDAVCollation)os[0];
			}
		}
		catch (Exception e)
		{
			if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
			{
				SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "EvaluateTextMatchSingle", e);
			}
			return false;
		}
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			ss = new String[1];
			ArrayHelper.initElement(ss, 0);
			ss[0] = "";
			ArrayHelper.concatTo(ss, "Result: ", SBUtils.sbBoolToStr(result));
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "EvaluateTextMatchSingle", ss[0]);
		}
		return result;
	}

    // Checks whether a calendar component (VEVENT, VTODO, VJOURNAL, VFREEBUSY or VALARM) matches the time range
    public final boolean evaluateTimeRange(TElDirInfo info, TElWebDAVTimeRangeBase timeRange) {

        EvaluateTimeRangeVars vars = new EvaluateTimeRangeVars();
        TElDumper dumper = SBDumper.Dumper;
        // Logging runs only when a dumper exists at a non-zero level. The null checks here guard
        // only the log output; info and timeRange must be non-null for the evaluation below.
        if ((dumper != null) && (dumper.getLevel().fpcOrdinal() != 0)) {
            if (info != null) {
                // concat writes into msg[0], so the one-element array serves as an out-parameter.
                String[] msg = new String[1];
                ArrayHelper.initElement(msg, 0);
                msg[0] = "";
                ArrayHelper.concat(msg, "Section Name: ", info.getName());
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "EvaluateTimeRange", msg[0]);
            }
            if (timeRange != null) {
                String[] startMsg = new String[1];
                ArrayHelper.initElement(startMsg, 0);
                startMsg[0] = "";
                ArrayHelper.concat(startMsg, "TimeRange Start: ", SBUtils.dateTimeToString(timeRange.getStart()));
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "EvaluateTimeRange", startMsg[0]);
                String[] endMsg = new String[1];
                ArrayHelper.initElement(endMsg, 0);
                endMsg[0] = "";
                ArrayHelper.concat(endMsg, "TimeRange End: ", SBUtils.dateTimeToString(timeRange.getEnd_()));
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "EvaluateTimeRange", endMsg[0]);
            }
        }

        /* Evaluate enclosing component.
        Components other than VEVENT, VTODO, VJOURNAL, VFREEBUSY and VALARM are treated as not satisfying the query.*/
        Date dtStartDate = null;
        Date dtEndDate = null;
        boolean floatingStart = false;
        boolean negativeDuration = false;
        // These are shared by the VEVENT and VTODO branches and are set only from
        // evaluateTimeRangeParseDuration results.
        int p1 = 0, p2 = 0, p3 = 0, p4 = 0, p5 = 0;

        if (SBStrUtils.stringEquals(info.getName(), "VEVENT")) {

            /* VEVENT:
            no dtStart => not matching
            dtEnd without Duration => overlap condition
            non-zero Duration without dtEnd => overlap condition
            zero Duration or only dtStart => dtStart must lie in the range (a whole day for date-only values)
            both dtEnd and Duration => not matching */
            boolean dtStartSet = false;
            boolean dtEndSet = false;
            boolean durationSet;
            durationSet = false;
            boolean durationNonZero = false;

            TElDirInfoPropertiesList p = info.getProperty("DTEND");
            dtEndSet = (p != null) && (p.getIsSingle());
            if (dtEndSet)
                dtEndDate = SBWebDAVCommon.calDAVTimeToDateTime(p.getSingleProperty().getValue());

            p = info.getProperty("DURATION");
            durationSet = (p != null) && (p.getIsSingle());
            if (durationSet) {
                try {
                    boolean[] negative = {false};
                    int[] pv1 = {0};
                    int[] pv2 = {0};
                    int[] pv3 = {0};
                    int[] pv4 = {0};
                    int[] pv5 = {0};
                    // The one-element arrays return the parser's outputs. They are copied out
                    // before the parsed check, and a failed parse ends the evaluation as no match.
                    boolean parsed = evaluateTimeRangeParseDuration(vars, p.getSingleProperty().getValue(), negative, pv1, pv2, pv3, pv4, pv5);
                    negativeDuration = negative[0];
                    p1 = pv1[0];
                    p2 = pv2[0];
                    p3 = pv3[0];
                    p4 = pv4[0];
                    p5 = pv5[0];
                    if (!parsed) {
                        return false;
                    }
                    // Only the field values decide non-zero. The sign is kept separately in
                    // negativeDuration, so a negative duration with any positive field still
                    // counts as non-zero.
                    durationNonZero = (p1 > 0) || (p2 > 0) || (p3 > 0) || (p4 > 0) || (p5 > 0);
                } catch (java.lang.Exception ex) {
                    // A duration that cannot be read is only logged and counts as zero
                    dumper = SBDumper.Dumper;
                    if ((dumper != null) && (dumper.getLevel().fpcOrdinal() != 0))
                        SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "EvaluateTimeRange", ex);
                }
            }

            // If the duration parser threw, durationSet is still true and p1..p5 stay zero, so the
            // event is judged by the zero-duration rule below.
            try {
                p = info.getProperty("DTSTART");
                dtStartSet = (p != null) && (p.getIsSingle());
                if (dtStartSet) {
                    boolean[] floating = {false};
                    dtStartDate = evaluateTimeRangeParseDateTime(vars, p, floating);
                    floatingStart = floating[0];
                }
            } catch (java.lang.Exception ex) {
                // When the default handler returns true the exception propagates. Otherwise the
                // component simply does not match.
                if (SBBaseClasses.defaultExceptionHandler(ex))
                    throw ex;
                else
                    return false;
            }

            // check rules
            if (!dtStartSet)
                return false;
            // The ranges are half-open: an event from 10:00 to 11:00 does not match a range from
            // 11:00 to 12:00, because 11:00 < 11:00 is false.
            if (dtEndSet && !durationSet)
                return (SBUtils.dateTimeCompare(timeRange.getStart(), dtEndDate) < 0) && (SBUtils.dateTimeCompare(timeRange.getEnd_(), dtStartDate) > 0);
            // The end is DTSTART plus the duration. With negativeDuration set it lies before
            // DTSTART.
            if (!dtEndSet && durationSet && durationNonZero)
                return (SBUtils.dateTimeCompare(timeRange.getStart(), evaluateTimeRangeAddDuration(vars, dtStartDate, negativeDuration, p1, p2, p3, p4, p5)) < 0) && (SBUtils.dateTimeCompare(timeRange.getEnd_(), dtStartDate) > 0);
            if (!dtEndSet && durationSet)
                return (SBUtils.dateTimeCompare(timeRange.getStart(), dtStartDate) <= 0) && (SBUtils.dateTimeCompare(timeRange.getEnd_(), dtStartDate) > 0);
            // This rule must stay after the DURATION rules and before the whole-day rule. With the
            // flag set, DTSTART is checked as a single instant.
            if (!dtEndSet && floatingStart)
                return (SBUtils.dateTimeCompare(timeRange.getStart(), dtStartDate) <= 0) && (SBUtils.dateTimeCompare(timeRange.getEnd_(), dtStartDate) > 0);
            // DTSTART is widened to one day. With DTSTART on day D at 00:00 and a range from D
            // 18:00 to D 20:00, 18:00 < D+1 and 20:00 > D both hold, so it matches.
            if (!dtEndSet)
                return (SBUtils.dateTimeCompare(timeRange.getStart(), SBUtils.dateTimeAddDays(dtStartDate, 1)) < 0) && (SBUtils.dateTimeCompare(timeRange.getEnd_(), dtStartDate) > 0);

            // Reached only when both DTEND and DURATION are present.
            return false;
        } else if (SBStrUtils.stringEquals(info.getName(), "VTODO")) {

            boolean dtStartSet = false;
            boolean durationSet = false;
            boolean dueSet = false;
            boolean completedSet = false;
            boolean createdSet = false;

            Date dueDate = null;
            Date completedDate = null;
            Date createdDate = null;

            TElDirInfoPropertiesList p = info.getProperty("DTSTART");
            dtStartSet = (p != null) && (p.getIsSingle());
            if (dtStartSet)
                dtStartDate = SBWebDAVCommon.calDAVTimeToDateTime(p.getSingleProperty().getValue());

            p = info.getProperty("DURATION");
            durationSet = (p != null) && (p.getIsSingle());
            // Unlike VEVENT, an exception from the duration parser is not caught here and reaches
            // the caller.
            if (durationSet) {
                boolean[] negative = {false};
                int[] pv1 = {0};
                int[] pv2 = {0};
                int[] pv3 = {0};
                int[] pv4 = {0};
                int[] pv5 = {0};
                boolean parsed = evaluateTimeRangeParseDuration(vars, p.getSingleProperty().getValue(), negative, pv1, pv2, pv3, pv4, pv5);
                negativeDuration = negative[0];
                p1 = pv1[0];
                p2 = pv2[0];
                p3 = pv3[0];
                p4 = pv4[0];
                p5 = pv5[0];
                if (!parsed) {
                    return false;
                }
            }

            p = info.getProperty("DUE");
            dueSet = (p != null) && (p.getIsSingle());
            if (dueSet) {
                try {
                    dueDate = evaluateTimeRangeParseDateTime(vars, p, new boolean[]{false});
                } catch (java.lang.Exception ex) {
                    if (SBBaseClasses.defaultExceptionHandler(ex))
                        throw ex;
                    else
                        return false;
                }
            }

            p = info.getProperty("COMPLETED");
            completedSet = (p != null) && (p.getIsSingle());
            if (completedSet)
                completedDate = SBWebDAVCommon.calDAVTimeToDateTime(p.getSingleProperty().getValue());

            p = info.getProperty("CREATED");
            createdSet = (p != null) && (p.getIsSingle());
            if (createdSet)
                createdDate = SBWebDAVCommon.calDAVTimeToDateTime(p.getSingleProperty().getValue());

            // First, check the DTSTART / DURATION / DUE combinations
            if (dtStartSet && durationSet && !dueSet)
                return (SBUtils.dateTimeCompare(timeRange.getStart(), evaluateTimeRangeAddDuration(vars, dtStartDate, negativeDuration, p1, p2, p3, p4, p5)) <= 0) && ((SBUtils.dateTimeCompare(timeRange.getEnd_(), dtStartDate) > 0) || (SBUtils.dateTimeCompare(timeRange.getEnd_(), evaluateTimeRangeAddDuration(vars, dtStartDate, negativeDuration, p1, p2, p3, p4, p5)) >= 0));
            else if (dtStartSet && !durationSet && dueSet)
                return ((SBUtils.dateTimeCompare(timeRange.getStart(), dueDate) < 0) || (SBUtils.dateTimeCompare(timeRange.getStart(), dtStartDate) <= 0)) && ((SBUtils.dateTimeCompare(timeRange.getEnd_(), dtStartDate) > 0) || (SBUtils.dateTimeCompare(timeRange.getEnd_(), dueDate) >= 0));
            else if (dtStartSet && !durationSet && !dueSet)
                return (SBUtils.dateTimeCompare(timeRange.getStart(), dtStartDate) <= 0) && (SBUtils.dateTimeCompare(timeRange.getEnd_(), dtStartDate) > 0);
            else if (!dtStartSet && !durationSet && dueSet)
                return (SBUtils.dateTimeCompare(timeRange.getStart(), dueDate) < 0) && (SBUtils.dateTimeCompare(timeRange.getEnd_(), dueDate) >= 0);
            else if (!dtStartSet && !durationSet && !dueSet) {
                // Then fall back to COMPLETED / CREATED; a todo without any of these dates always matches
                if (completedSet && createdSet)
                    return ((SBUtils.dateTimeCompare(timeRange.getStart(), createdDate) <= 0) || (SBUtils.dateTimeCompare(timeRange.getStart(), completedDate) <= 0)) && ((SBUtils.dateTimeCompare(timeRange.getEnd_(), createdDate) >= 0) || (SBUtils.dateTimeCompare(timeRange.getEnd_(), completedDate) >= 0));
                else if (completedSet && !createdSet)
                    return (SBUtils.dateTimeCompare(timeRange.getStart(), completedDate) <= 0) && (SBUtils.dateTimeCompare(timeRange.getEnd_(), completedDate) >= 0);
                else if (!completedSet && createdSet)
                    return (SBUtils.dateTimeCompare(timeRange.getEnd_(), createdDate) > 0);
                else
                    return true;
            }

            // Reached when DURATION comes with DUE, or DURATION comes without DTSTART.
            return false;

        } else if (SBStrUtils.stringEquals(info.getName(), "VJOURNAL")) {
            /* Condition: DTSTART must be within the range; a date-only DTSTART covers the whole day.
            A journal without DTSTART doesn't match.*/
            boolean dtStartSet = false;
            try {
                TElDirInfoPropertiesList p = info.getProperty("DTSTART");
                dtStartSet = (p != null) && (p.getIsSingle());
                if (dtStartSet) {
                    boolean[] floating = {false};
                    dtStartDate = evaluateTimeRangeParseDateTime(vars, p, floating);
                    floatingStart = floating[0];
                }
            } catch (java.lang.Exception ex) {
                if (SBBaseClasses.defaultExceptionHandler(ex))
                    throw ex;
                else
                    return false;
            }

            // This uses the same two rules as a VEVENT with only DTSTART.
            if (dtStartSet) {
                if (floatingStart)
                    return (SBUtils.dateTimeCompare(timeRange.getStart(), dtStartDate) <= 0) && (SBUtils.dateTimeCompare(timeRange.getEnd_(), dtStartDate) > 0);
                else
                    return (SBUtils.dateTimeCompare(timeRange.getStart(), SBUtils.dateTimeAddDays(dtStartDate, 1)) < 0) && (SBUtils.dateTimeCompare(timeRange.getEnd_(), dtStartDate) > 0);
            }

            return false;

        } else if (SBStrUtils.stringEquals(info.getName(), "VFREEBUSY")) {
            // overlap condition
            boolean dtStartSet = false;
            boolean dtEndSet = false;
            boolean freeBusySet = false;

            try {
                TElDirInfoPropertiesList p = info.getProperty("DTSTART");
                dtStartSet = (p != null) && (p.getIsSingle());
                if (dtStartSet) {
                    boolean[] floating = {false};
                    dtStartDate = evaluateTimeRangeParseDateTime(vars, p, floating);
                    floatingStart = floating[0];
                }

                p = info.getProperty("DTEND");
                dtEndSet = (p != null) && (p.getIsSingle());
                if (dtEndSet)
                    dtEndDate = evaluateTimeRangeParseDateTime(vars, p, new boolean[]{floatingStart});
            } catch (java.lang.Exception ex) {
                if (SBBaseClasses.defaultExceptionHandler(ex))
                    throw ex;
                else
                    return false;
            }
            // FREEBUSY is consulted only when DTSTART or DTEND is missing. Its mere presence sets
            // freeBusySet, since the periods are read from sub-properties.
            TElDirInfoPropertiesList fb = info.getProperty("FREEBUSY");
            freeBusySet = (fb != null);
            if (!dtStartSet || !dtEndSet) {
                if (freeBusySet) {

                    // Go through each freebusy's sub-property and check the periods. Checking stops at the first
                    // period that doesn't overlap the range; a period that can't be parsed ends the check with the
                    // result so far.
                    Date busyStart = null;
                    Date busyEnd = null;
                    boolean boolRes = false;
                    // Every period has to overlap the range. An empty list returns false. A period
                    // that cannot be parsed returns false if it is the first, and true if all
                    // earlier ones overlapped.
                    for (int i = 0, last = fb.getSubPropertyCount() - 1; i <= last; i++) {

                        // The previous period's bounds are passed into the parser as starting
                        // values.
                        Date[] startRef = {busyStart};
                        Date[] endRef = {busyEnd};
                        boolean parsed = evaluateTimeRangeParseFreeBusy(vars, fb.getSubProperty(i).getValue(), startRef, endRef);
                        busyStart = startRef[0];
                        busyEnd = endRef[0];
                        if (!parsed)
                            return boolRes;
                        boolRes = (SBUtils.dateTimeCompare(timeRange.getStart(), busyEnd) < 0) && (SBUtils.dateTimeCompare(timeRange.getEnd_(), busyStart) > 0);
                        if (!boolRes)
                            return false;
                    }
                    return boolRes;

                } else {
                    return false;
                }

            }

            // Check positive condition
            return (SBUtils.dateTimeCompare(timeRange.getStart(), dtEndDate) <= 0) && (SBUtils.dateTimeCompare(timeRange.getEnd_(), dtStartDate) > 0);

        } else if (SBStrUtils.stringEquals(info.getName(), "VALARM")) {
            /* The alarm is evaluated against its parent VEVENT or VTODO.
            TRIGGER is either an absolute date-time, or a duration relative to the parent's start (RELATED=START)
            or end (RELATED=END). DURATION and REPEAT of the alarm add repeated alarm times. */

            TElDirInfo ce = info.getParent();

            // Only alarms inside a VEVENT or VTODO can match.
            if ((ce == null) || ((!SBStrUtils.stringEquals(ce.getName(), "VEVENT")) && (!SBStrUtils.stringEquals(ce.getName(), "VTODO"))))
                return false;

            TElDirInfoPropertiesList propList = info.getProperty("TRIGGER");
            if ((propList == null) || (!propList.getIsSingle()))
                return false;

            boolean negTrigger = false;
            int trigP1 = 0;
            int trigP2 = 0;
            int trigP3 = 0;
            int trigP4 = 0;
            int trigP5 = 0;

            String related;

            boolean rangeInSet;
            int repeatVal;
            int repPV1 = 0, repPV2 = 0, repPV3 = 0, repPV4 = 0, repPV5 = 0;
            boolean negRepVal = false;

            boolean dtStartSet;
            boolean dtEndSet;
            boolean ceDurationSet;
            boolean dueSet;
            boolean negDuration = false;
            int dpv1 = 0, dpv2 = 0, dpv3 = 0, dpv4 = 0, dpv5 = 0;
            boolean negCe = false;

            Date dtStartTrig;
            Date dtStart = null;
            Date dtEnd = null;
            Date dueDate = null;
            try {
                // TRIGGER is read as a date-time first. Only an empty date-time result makes it be
                // parsed again as a duration, and dtStartTrig keeps that empty value so the
                // absolute/relative test below can tell the two forms apart.
                dtStartTrig = evaluateTimeRangeParseDateTime(vars, propList, new boolean[]{false});
                if (SBUtils.dateTimeEquals(dtStartTrig, SBUtils.emptyDateTime())) {
                    // TRIGGER holds a duration
                    boolean[] negative = {false};
                    int[] pv1 = {0};
                    int[] pv2 = {0};
                    int[] pv3 = {0};
                    int[] pv4 = {0};
                    int[] pv5 = {0};
                    boolean triggerBoolSet = evaluateTimeRangeParseDuration(vars, propList.getSingleProperty().getValue(), negative, pv1, pv2, pv3, pv4, pv5);
                    negTrigger = negative[0];
                    trigP1 = pv1[0];
                    trigP2 = pv2[0];
                    trigP3 = pv3[0];
                    trigP4 = pv4[0];
                    trigP5 = pv5[0];
                    if (!triggerBoolSet)
                        return false;
                }
                TElDirInfoAttribute relatedAttr = propList.getSingleProperty().attributeByName("RELATED");
                // An absent RELATED attribute means START.
                related = (relatedAttr == null) ? "START" : relatedAttr.getValue();

                TElDirInfoPropertiesList p = info.getProperty("REPEAT");
                if ((p != null) && (p.getIsSingle()))
                    repeatVal = SBStrUtils.strToInt(p.getSingleProperty().getValue());
                else
                    repeatVal = -1;

                p = info.getProperty("DURATION");
                rangeInSet = (p != null) && (p.getIsSingle());
                if (rangeInSet) {
                    boolean[] negative = {false};
                    int[] pv1 = {0};
                    int[] pv2 = {0};
                    int[] pv3 = {0};
                    int[] pv4 = {0};
                    int[] pv5 = {0};
                    boolean parsed = evaluateTimeRangeParseDuration(vars, p.getSingleProperty().getValue(), negative, pv1, pv2, pv3, pv4, pv5);
                    negRepVal = negative[0];
                    repPV1 = pv1[0];
                    repPV2 = pv2[0];
                    repPV3 = pv3[0];
                    repPV4 = pv4[0];
                    repPV5 = pv5[0];
                    if (!parsed)
                        return false;
                }

                // Read the parent's (CE) DTSTART, DTEND, DURATION and DUE
                p = ce.getProperty("DTSTART");
                dtStartSet = (p != null) && (p.getIsSingle());
                if (dtStartSet) {
                    boolean[] floating = {false};
                    dtStart = evaluateTimeRangeParseDateTime(vars, p, floating);
                    // negCe carries the flag reported for the parent's DTSTART into the DTEND and
                    // DUE parses.
                    negCe = floating[0];
                }

                p = ce.getProperty("DTEND");
                dtEndSet = (p != null) && (p.getIsSingle());
                if (dtEndSet) {
                    boolean[] floating = {negCe};
                    dtEnd = evaluateTimeRangeParseDateTime(vars, p, floating);
                    negCe = floating[0];
                }

                p = ce.getProperty("DURATION");
                ceDurationSet = (p != null) && (p.getIsSingle());
                if (ceDurationSet) {
                    boolean[] negCeDuration = {false};
                    int[] pv1 = {0};
                    int[] pv2 = {0};
                    int[] pv3 = {0};
                    int[] pv4 = {0};
                    int[] pv5 = {0};
                    boolean parsed = evaluateTimeRangeParseDuration(vars, p.getSingleProperty().getValue(), negCeDuration, pv1, pv2, pv3, pv4, pv5);
                    negDuration = negCeDuration[0];
                    dpv1 = pv1[0];
                    dpv2 = pv2[0];
                    dpv3 = pv3[0];
                    dpv4 = pv4[0];
                    dpv5 = pv5[0];
                    if (!parsed)
                        return false;
                }

                p = ce.getProperty("DUE");
                dueSet = (p != null) && (p.getIsSingle());
                if (dueSet)
                    dueDate = evaluateTimeRangeParseDateTime(vars, p, new boolean[]{negCe});

            } catch (java.lang.Exception ex) {
                if (SBBaseClasses.defaultExceptionHandler(ex))
                    throw ex;
                else
                    return false;
            }

            // An absolute TRIGGER only has to fall within the range
            if (!SBUtils.dateTimeEquals(dtStartTrig, SBUtils.emptyDateTime())) {
                // An absolute trigger is a single instant in [start, end). REPEAT and the alarm
                // DURATION are not applied to it.
                return (SBUtils.dateTimeCompare(timeRange.getStart(), dtStartTrig) <= 0) && (SBUtils.dateTimeCompare(timeRange.getEnd_(), dtStartTrig) > 0);
            }

            Date t;
            // If related to start
            if (SBStrUtils.stringEquals(related, "START") && dtStartSet && rangeInSet) {
                t = evaluateTimeRangeAddDuration(vars, dtStart, negTrigger, trigP1, trigP2, trigP3, trigP4, trigP5);
            }
            // If related to the end of a VEVENT
            else if (SBStrUtils.stringEquals(ce.getName(), "VEVENT") && SBStrUtils.stringEquals(related, "END")) {
                if (!dtEndSet) {
                    if (!dtStartSet || !ceDurationSet)
                        return false;
                    // A VEVENT without DTEND takes its end as DTSTART plus the parent's DURATION,
                    // and needs both of them.
                    dtEnd = evaluateTimeRangeAddDuration(vars, dtStart, negDuration, dpv1, dpv2, dpv3, dpv4, dpv5);
                }
                t = evaluateTimeRangeAddDuration(vars, dtEnd, negTrigger, trigP1, trigP2, trigP3, trigP4, trigP5);
            }
            // If related to the end of a VTODO
            else if (SBStrUtils.stringEquals(ce.getName(), "VTODO") && SBStrUtils.stringEquals(related, "END")) {
                if (dueSet) {
                    // DUE is taken as it is, without the trigger offset
                    t = dueDate;
                } else {
                    if (!dtStartSet || !ceDurationSet)
                        return false;
                    dtEnd = evaluateTimeRangeAddDuration(vars, dtStart, negDuration, dpv1, dpv2, dpv3, dpv4, dpv5);
                    t = evaluateTimeRangeAddDuration(vars, dtEnd, negTrigger, trigP1, trigP2, trigP3, trigP4, trigP5);
                }
            } else {
                return false;
            }

            // The first alarm time must lie in [start, end). Repetitions are tried only when it
            // does not.
            boolean boolRes = (SBUtils.dateTimeCompare(timeRange.getStart(), t) <= 0) && (SBUtils.dateTimeCompare(timeRange.getEnd_(), t) > 0);
            // Else if within repeat: add repeated dates and check whether one of them is in range
            if (!boolRes && rangeInSet && (repeatVal != -1)) {
                int val;
                // The repeat loop adds the alarm DURATION at most REPEAT times. With REPEAT 3, cnt
                // is 2 and val runs 0, 1, 2, so t+D, t+2D and t+3D are tested. REPEAT 0 gives cnt
                // -1 and no repetition, and a missing REPEAT (-1) never gets this far.
                int cnt = repeatVal - 1;

                if (cnt >= 0) {
                    val = 0;

                    while (true) {
                        Date prevT = t;
                        t = evaluateTimeRangeAddDuration(vars, t, negRepVal, repPV1, repPV2, repPV3, repPV4, repPV5);
                        boolRes = (SBUtils.dateTimeCompare(timeRange.getStart(), t) <= 0) && (SBUtils.dateTimeCompare(timeRange.getEnd_(), t) > 0);
                        if (boolRes)
                            break;
                        // Once the repeated alarm times stop moving or have passed the range, no later one can match
                        if (SBUtils.dateTimeEquals(prevT, t))
                            break;
                        // A negative repeat duration moves backwards, so passing the range start
                        // ends the search. A positive one ends once the range end is reached.
                        if (negRepVal ? (SBUtils.dateTimeCompare(timeRange.getStart(), t) > 0) : (SBUtils.dateTimeCompare(timeRange.getEnd_(), t) <= 0))
                            break;
                        else if (cnt > val) {
                            val++;
                            continue;
                        } else
                            break;

                    }
                }
            }
            return boolRes;
        }

        // Component names other than the five handled above never match.
        return false;
    }

	/**
	 * Reports whether any sub-property value of timeRange, parsed as a CalDAV time, falls inside
	 * range. With no sub-properties the loop is skipped and the result stays false. The first hit
	 * ends the scan.
	 */
	public final boolean evaluateTimeRange(TElDirInfoPropertiesList timeRange, TElWebDAVTimeRangeBase range)
	{
		boolean result;
		result = false;

		TElDumper dumper = SBDumper.Dumper;
		// Debug output is written only when a dumper is installed and its level ordinal is not
		// zero. The null check on range guards only this logging.
		if (dumper != null && dumper.getLevel().fpcOrdinal() != 0) {
			if (range != null) {
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "EvaluateTimeRange", "TimeRange Start: " + SBUtils.dateTimeToString(range.getStart()));
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "EvaluateTimeRange", "TimeRange End: " + SBUtils.dateTimeToString(range.getEnd_()));
			}

		}

		int i_;
		// The loop runs i from 0 to count - 1. The i_ >= 0 guard keeps an empty list out of the
		// do-while, which would otherwise read index 0 once.
		i_ = timeRange.getSubPropertyCount() - 1;
		if (i_ >= 0) {
			int i = -1;
			do {
				i++;
				String attrValue;
				attrValue = timeRange.getSubProperty(i).getValue();

				dumper = SBDumper.Dumper;
				if (dumper != null && dumper.getLevel().fpcOrdinal() != 0) {
					SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "EvaluateTimeRange", "SubProperties Value: " + attrValue);

				}

				Date dt;
				dt = SBWebDAVCommon.calDAVTimeToDateTime(attrValue);
				// the value matches when Start <= dt < End
				if ((SBUtils.dateTimeCompare(range.getStart(), dt) <= 0 && SBUtils.dateTimeCompare(range.getEnd_(), dt) > 0)) {
					result = true;
					break;
				}

			} while (!(i_ <= i));
		}

		dumper = SBDumper.Dumper;
		if (dumper != null && dumper.getLevel().fpcOrdinal() != 0) {
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "EvaluateTimeRange", "Result: " + SBUtils.sbBoolToStr(result));

		}

		return result;
	}

	/**
	 * Builds a lock token from 16 random bytes. All 32 hex digits come from the random data, with
	 * no bits held fixed.
	 */
	public final String generateLockToken()
	{
		String result;
		result = "";
		byte[] randomBytes;
		// 16 - 1 + 1 is the inclusive bound 0..15, so the buffer holds 16 bytes.
		randomBytes = new byte[16 - 1 + 1];
		SBRandom.sbRndGenerate(randomBytes, 0, 16);
		int data1;
		// Bytes are packed big-endian, and each is masked with 0xFF so a negative byte doesn't
		// sign-extend. For bytes 12 34 AB CD, data1 is 0x1234ABCD and prints as "1234abcd".
		// Unmasked, 0xAB would OR ones over bits 8 to 31.
		data1=((randomBytes[0] & 0xFF) << 24)| ((randomBytes[1] & 0xFF) << 16)| ((randomBytes[2] & 0xFF) << 8)| ((randomBytes[3] & 0xFF));
		int data2;
		// data2, data3 and data4 take two bytes each, giving the three 4-digit groups.
		data2=((randomBytes[4] & 0xFF) << 8)| ((randomBytes[5] & 0xFF));
		int data3;
		data3=((randomBytes[6] & 0xFF) << 8)| ((randomBytes[7] & 0xFF));
		int data4;
		data4=((randomBytes[8] & 0xFF) << 8)| ((randomBytes[9] & 0xFF));
		int data5;
		// Each of the last six bytes becomes two hex digits, forming the 12-digit final group.
		data5 = (randomBytes[10] & 0xFF);
		int data6;
		data6 = (randomBytes[11] & 0xFF);
		int data7;
		data7 = (randomBytes[12] & 0xFF);
		int data8;
		data8 = (randomBytes[13] & 0xFF);
		int data9;
		data9 = (randomBytes[14] & 0xFF);
		int data10;
		data10 = (randomBytes[15] & 0xFF);

		// GUID-like layout: 8-4-4-4-12 lowercase hex digits
		result = SBStrUtils.lowerCase(SBUtils.intToHex(data1, 8) + "-" + SBUtils.intToHex(data2, 4) + "-" + SBUtils.intToHex(data3, 4) + "-" + SBUtils.intToHex(data4, 4) + "-" + SBUtils.intToHex(data5, 2) + SBUtils.intToHex(data6, 2) + SBUtils.intToHex(data7, 2) + SBUtils.intToHex(data8, 2) + SBUtils.intToHex(data9, 2) + SBUtils.intToHex(data10, 2));

		TElDumper dumper = SBDumper.Dumper;
		if (dumper != null && dumper.getLevel().fpcOrdinal() != 0) {
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "GenerateLockToken", "Result: " + result);

		}

		return result;
	}

	public TElWebDAVACLOptions getACLOptions() {
		return FACLOptions;
	}


	/**
	 * Active state belongs to the HTTPS server. This class keeps no flag of its own.
	 */
	@Override
	public boolean getActive() {
		return FHTTPSServer.getActive();
	}


	public boolean getAllowInfinity() {
		return FAllowInfinity;
	}

	/**
	 * Adds the number of ATTENDEE sub-properties in dirInfo and in all nested sections, depth
	 * first, to count[0]. count is a one-element in/out array, and the caller sets its starting
	 * value.
	 */
	public final void getAttendeeCount(TElDirInfo dirInfo, int[] count)
	{

		TElDirInfoPropertiesList prop;
		prop = dirInfo.getProperty("ATTENDEE");
		if (prop != null) {
			count[0] += prop.getSubPropertyCount();
		}

		int i_;
		i_ = dirInfo.getSectionCount() - 1;
		if (i_ >= 0) {
			int i = -1;
			do {
				i++;
				// The running total goes into a fresh array and is written back after the call, so
				// each recursive call starts from the sum so far.
				int[] count2 = new int[1];
				count2[0] = count[0];
				getAttendeeCount(dirInfo.getSection(i), count2);
				count[0] = count2[0];

			} while (!(i_ <= i));
		}
	}

	/**
	 * The level is read from the HTTPS server on every call; nothing is cached here.
	 */
	public final TSBAuthenticationLevel getAuthenticationLevel() {
		TSBAuthenticationLevel result = TSBAuthenticationLevel.alRequestCert;
		result = FHTTPSServer.getSSLAuthenticationLevel();
		return result;
	}

	public TElCalDAVOptions getCalDAVOptions() {
		return FCalDAVOptions;
	}

	public TElCardDAVOptions getCardDAVOptions() {
		return FCardDAVOptions;
	}

	public final TElCustomCertStorage getCertStorage() {
		return FHTTPSServer.getCertStorage();
	}

	public final TElSSLCertificateTypeHandler getCertTypeHandler(TElSSLCertificateType ct) {
		return FHTTPSServer.getCertTypeHandler(ct);
	}

	public final boolean getClientAuthentication() {
		return FHTTPSServer.getSSLClientAuthentication();
	}

	public final TElCustomCertStorage getClientCertStorage() {
		return FHTTPSServer.getClientCertStorage();
	}


	public TElHTTPSServer getControl() {
		return FHTTPSServer;
	}


	public long getDefaultLockTimeout() {
		return FDefaultLockTimeout;
	}

	public boolean getDeleteWithProperties() {
		return FDeleteWithProperties;
	}

	public TElCustomFileSystemAdapter getFileSystemAdapter() {
		return FFSAdapter;
	}

	public final boolean getForceCertificateChain() {
		return FHTTPSServer.getSSLForceCertificateChain();
	}

	public TElWebDAVCustomLockList getGlobalLockList() {
		return FGlobalLockList;
	}

	public TElStringList getMIMETypesMap() {
		return FMIMETypesMap;
	}

	public boolean getMicrosoftCompatible() {
		return FMSCompatible;
	}

	/**
	 * Event getters return a new object filled by fpcDeepCopy from the field, never the field
	 * itself. Reassigning the returned object leaves the stored handler as it was.
	 */
	public TSBWebDAVBeforeDownloadEvent getOnBeforeDownload() {
		TSBWebDAVBeforeDownloadEvent result = new TSBWebDAVBeforeDownloadEvent();
		FOnBeforeDownload.fpcDeepCopy(result);
		return result;
	}

	public TSBWebDAVBeforeRequestEvent getOnBeforeRequest() {
		TSBWebDAVBeforeRequestEvent result = new TSBWebDAVBeforeRequestEvent();
		FOnBeforeRequest.fpcDeepCopy(result);
		return result;
	}

	public TSBWebDAVBeforeUploadEvent getOnBeforeUpload() {
		TSBWebDAVBeforeUploadEvent result = new TSBWebDAVBeforeUploadEvent();
		FOnBeforeUpload.fpcDeepCopy(result);
		return result;
	}

	public TSBCertificateURLsEvent getOnCertificateURLs() {
		TSBCertificateURLsEvent result = new TSBCertificateURLsEvent();
		FOnCertificateURLs.fpcDeepCopy(result);
		return result;
	}

	public TSBCertificateValidateEvent getOnCertificateValidate() {
		TSBCertificateValidateEvent result = new TSBCertificateValidateEvent();
		FOnCertificateValidate.fpcDeepCopy(result);
		return result;
	}

	public TNotifyEvent getOnCiphersNegotiated() {
		TNotifyEvent result = new TNotifyEvent();
		FOnCiphersNegotiated.fpcDeepCopy(result);
		return result;
	}

	public TSBCloseConnectionEvent getOnCloseConnection() {
		TSBCloseConnectionEvent result = new TSBCloseConnectionEvent();
		FOnCloseConnection.fpcDeepCopy(result);
		return result;
	}

	public TSBExtensionsPreparedEvent getOnExtensionsPrepared() {
		TSBExtensionsPreparedEvent result = new TSBExtensionsPreparedEvent();
		FOnExtensionsPrepared.fpcDeepCopy(result);
		return result;
	}

	public TSBExtensionsReceivedEvent getOnExtensionsReceived() {
		TSBExtensionsReceivedEvent result = new TSBExtensionsReceivedEvent();
		FOnExtensionsReceived.fpcDeepCopy(result);
		return result;
	}

	public TSBServerSrpDbNeededEvent getOnGetSrpDb() {
		TSBServerSrpDbNeededEvent result = new TSBServerSrpDbNeededEvent();
		FSRPDbNeeded.fpcDeepCopy(result);
		return result;
	}

	public TSBGetUserDigestAuthInfoEvent getOnGetUserDigestAuthInfo() {
		TSBGetUserDigestAuthInfoEvent result = new TSBGetUserDigestAuthInfoEvent();
		FOnGetUserDigestAuthInfo.fpcDeepCopy(result);
		return result;
	}

	public TSBServerKeyNeededEvent getOnKeyNeeded() {
		TSBServerKeyNeededEvent result = new TSBServerKeyNeededEvent();
		FOnKeyNeeded.fpcDeepCopy(result);
		return result;
	}

	public TSBOpenConnectionEvent getOnOpenConnection() {
		TSBOpenConnectionEvent result = new TSBOpenConnectionEvent();
		FOnOpenConnection.fpcDeepCopy(result);
		return result;
	}

	public TSBWebDAVQueryQuotaEvent getOnQueryQuota() {
		TSBWebDAVQueryQuotaEvent result = new TSBWebDAVQueryQuotaEvent();
		FOnQueryQuota.fpcDeepCopy(result);
		return result;
	}

	public TSBReceiveEvent getOnReceive() {
		TSBReceiveEvent result = new TSBReceiveEvent();
		FOnReceive.fpcDeepCopy(result);
		return result;
	}

	public TSBRenegotiationStartEvent getOnRenegotiationStart() {
		TSBRenegotiationStartEvent result = new TSBRenegotiationStartEvent();
		FOnRenegotiationStart.fpcDeepCopy(result);
		return result;
	}

	public TSBWebDAVRequestEvent getOnRequest() {
		TSBWebDAVRequestEvent result = new TSBWebDAVRequestEvent();
		FOnRequest.fpcDeepCopy(result);
		return result;
	}

	public TSBWebDAVResponseEvent getOnResponse() {
		TSBWebDAVResponseEvent result = new TSBWebDAVResponseEvent();
		FOnResponse.fpcDeepCopy(result);
		return result;
	}

	public TSBErrorEvent getOnSSLError() {
		TSBErrorEvent result = new TSBErrorEvent();
		FOnSSLError.fpcDeepCopy(result);
		return result;
	}

	public TSBSendEvent getOnSend() {
		TSBSendEvent result = new TSBSendEvent();
		FOnSend.fpcDeepCopy(result);
		return result;
	}

	public TSBWebDAVStatusCodeEvent getOnStatusCode() {
		TSBWebDAVStatusCodeEvent result = new TSBWebDAVStatusCodeEvent();
		FOnStatusCode.fpcDeepCopy(result);
		return result;
	}

	public TSBWebDAVTransferFinishedEvent getOnTransferFinished() {
		TSBWebDAVTransferFinishedEvent result = new TSBWebDAVTransferFinishedEvent();
		FOnTransferFinished.fpcDeepCopy(result);
		return result;
	}

	public TSBVerifyUserAuthInfoEvent getOnVerifyUserAuthInfo() {
		TSBVerifyUserAuthInfoEvent result = new TSBVerifyUserAuthInfoEvent();
		FOnVerifyUserAuthInfo.fpcDeepCopy(result);
		return result;
	}

	public final int getPropertiesCount()
	{
		return FPropList.getCount();
	}

	/**
	 * Linear search that returns the first property whose NS and name both compare equal. It
	 * returns null when none matches or the list is empty.
	 */
	public final TElWebDAVProperty getProperty(String nsname, String name)
	{
		TElWebDAVProperty result;
		result = null;

		int i_;
		i_ = FPropList.getCount() - 1;
		if (i_ >= 0) {
			int i = -1;
			do {
				i++;
				if (ArrayHelper.compareStrings(((TElWebDAVProperty) (FPropList.getItem(i))).getNS(), nsname) == 0 && ArrayHelper.compareStrings(((TElWebDAVProperty) (FPropList.getItem(i))).getName(), name) == 0) {
					result = (TElWebDAVProperty) (FPropList.getItem(i));
					break;
				}

			} while (!(i_ <= i));
		}

		return result;
	}

	/**
	 * index runs from 0 to getPropertiesCount() - 1. The item is cast to TElWebDAVProperty.
	 */
	public final TElWebDAVProperty getPropertyByIndex(int index)
	{
		return ((TElWebDAVProperty) (FPropList.getItem(index)));
	}

	public boolean getPublishExclusiveLocks() {
		return FPublishExclusiveLocks;
	}

	public boolean getPublishSharedLocks() {
		return FPublishSharedLocks;
	}

	public String getResponseContentType() {
		return FResponseContentType;
	}

	/**
	 * The SSL-prefixed getters are aliases of the plain ones and return the same values.
	 */
	public final TSBAuthenticationLevel getSSLAuthenticationLevel() {
		TSBAuthenticationLevel result = TSBAuthenticationLevel.alRequestCert;
		return getAuthenticationLevel();
	}

	public final boolean getSSLClientAuthentication() {
		return getClientAuthentication();
	}

	public final TElServerSSLExtensions getSSLExtensions() {
		return FHTTPSServer.getSSLExtensions();
	}

	public final boolean getSSLForceCertificateChain() {
		return getForceCertificateChain();
	}

	public final boolean getSSLMode() {
		return FHTTPSServer.getSSLMode();
	}

	public final TElCustomSSLExtensions getSSLPeerExtensions() {
		return FHTTPSServer.getSSLPeerExtensions();
	}

	public final TElSRPCredentialStore getSSLSRPCredentialStore() {
		return FHTTPSServer.getSRPCredentialStore();
	}

	public final TElSessionPool getSSLSessionPool() {
		return FHTTPSServer.getSSLSessionPool();
	}

	public final short getSSLVersions() {
		return FHTTPSServer.getSSLVersions();
	}

	public int getSendBufferSize() {
		return FSendBufferSize;
	}

	public String getServerName() {
		return FServerName;
	}

	@Override
	public Object getTag() {
		return super.getTag();
	}

	public boolean getUseWellKnownURIs() {
		return FUseWellKnownURIs;
	}

	/**
	 * Validates a PUT and opens the target file. On any failure it sets the response status and
	 * returns false without opening a file; true means FCurrentFile is open for the body.
	 */
	public final boolean initProcessPutReq()
	{
		TSBBoolean uploadAllowed = new TSBBoolean();
		TSBBoolean accessDenied = new TSBBoolean();
		TSBInteger privil = new TSBInteger();
		TSBString etag = new TSBString();
		TSBLong available = new TSBLong(), used = new TSBLong();

		if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
		{
			String[] msg = new String[] { "" };
			ArrayHelper.appendStrings(msg, "FCurrentRequest URL: ", FCurrentRequest.getURL());
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer",
				"TElWebDAVServer", "InitProcessPutReq", msg[0]);
			String[] msg1 = new String[] { "" };
			ArrayHelper.appendStrings(msg1, "FCurrentRequest IfNoneMatch: ", FCurrentRequest.getIfNoneMatch());
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer",
				"TElWebDAVServer", "InitProcessPutReq", msg1[0]);
		}
		FPutStarted = true;
		TElVFSOutputFileHandle fileHandle = new TElVFSOutputFileHandle();

		// Upload is allowed by default; the OnBeforeUpload handler can only veto it by clearing
		// the flag.
		TSBBoolean.assign(true).fpcDeepCopy(uploadAllowed);
		TSBString.assign(FCurrentRequest.getURL()).fpcDeepCopy(FPutURL);
		if (FOnBeforeUpload.method.method != null)
		{
			FOnBeforeUpload.invoke(this, FPutURL, uploadAllowed);
		}
		if (TSBBoolean.not(uploadAllowed))
		{
			doStatusCode(403);
			return false;
		}

		// An existing resource the caller may not access is refused with 403 before any other
		// check reveals more about it.
		boolean resourceExists = resourceExists(TSBString.assign(FPutURL), accessDenied);
		if (TSBBoolean.and(resourceExists, accessDenied))
		{
			doStatusCode(403);
			return false;
		}
		// a collection cannot be overwritten by PUT
		if (resourceExists && (resourceType(TSBString.assign(FPutURL)).fpcOrdinal() == 2))
		{
			doStatusCode(405);
			return false;
		}

		// If-None-Match "*" means create-only, so an existing target fails the precondition.
		if (resourceExists && (SBStrUtils.stringEquals(FCurrentRequest.getIfNoneMatch(), "*")))
		{
			doStatusCode(412);
			return false;
		}

		// Quota is consulted only when a handler is set and the body length is known and positive.
		// For example, with used 900, available 1000 and a length of 200, 1100 exceeds 1000 and
		// the answer is 507.
		if (FOnQueryQuota.method.method != null && (FCurrentRequest.getContentLength() > 0))
		{
			FOnQueryQuota.invoke(this, available, used);
			if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
			{
				String[] msg = new String[] { "" };
				ArrayHelper.appendStrings(msg, "OnQueryQuota Available: ", SBStrUtils.intToStr(TSBLong.assign(available)));
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer",
					"TElWebDAVServer", "InitProcessPutReq", msg[0]);
				String[] msg1 = new String[] { "" };
				ArrayHelper.appendStrings(msg1, "OnQueryQuota Used: ", SBStrUtils.intToStr(TSBLong.assign(used)));
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer",
					"TElWebDAVServer", "InitProcessPutReq", msg1[0]);
			}

			if (TSBLong.greater(
				TSBLong.plus(used,
				FCurrentRequest.getContentLength()), available))
			{
				doStatusCode(507);
				FRespXML = "<?xml version=\"1.0\"><error xmlns=\"DAV:\">" + "<quota-not-exceeded/></error>";

				return false;
			}
		}

		// check privileges
		if (doGetUserPrivileges(FCurrentRequest.getURL(), privil))
		{
			// Overwriting an existing resource needs write-content, while creating a new one needs
			// bind. Both checks are skipped when doGetUserPrivileges returns false.
			if (resourceExists
				&& TSBInteger.not_equal(
				TSBInteger.and(privil, SBWebDAVServer.wdpWriteContent), SBWebDAVServer.wdpWriteContent))
			{
				reportNeedPrivileges(FCurrentRequest.getURL(), SBWebDAVServer.wdpWriteContent);
				return false;
			}
			else if (!resourceExists && TSBInteger.not_equal(
				TSBInteger.and(privil, SBWebDAVServer.wdpBind), SBWebDAVServer.wdpBind))
			{
				reportNeedPrivileges(FCurrentRequest.getURL(), SBWebDAVServer.wdpBind);
				return false;
			}
		}

		String ifString = "";

		if (FGlobalLockList != null)
		{
			ifString = TElHTTPUtils.getHeaderByName(FCurrentRequest.getCustomHeaders(), "If");

			// Every exit from the try, including the early returns, passes through finally, so the
			// list is always released and the lock array freed.
			FGlobalLockList.enter(false);
			ArrayList locks = null;
			try
			{
				boolean unlocked;
				int lockStatus;
				{
					ArrayList[] inout_locks0 = new ArrayList[] { locks };

					TElWebDAVLock[] inout_FCurrentLock0 = new TElWebDAVLock[] { FCurrentLock };

					int[] inout_statusCode0 = new int[] { 0 };

					String[] inout_FRespXML0 = new String[] { FRespXML };

					unlocked = unlockURL(TSBString.assign(FPutURL), ifString, inout_locks0, inout_FCurrentLock0, inout_statusCode0, inout_FRespXML0);

					locks = inout_locks0[0];

					FCurrentLock = inout_FCurrentLock0[0];

					lockStatus = inout_statusCode0[0];

					FRespXML = inout_FRespXML0[0];
				}
				if (!unlocked)
				{
					doStatusCode(lockStatus);
					return false;
				}
				if (FCurrentLock != null)
				{
					// A lock that is already in use by another operation makes the PUT fail with
					// 423.
					if (!FCurrentLock.beginUse())
					{
						doStatusCode(423);
						return false;
					}
				}
			}
			finally
			{
				FGlobalLockList.done();
				Object[] inout_locks1 = new Object[] { locks };
				SBUtils.freeAndNil(inout_locks1);
				locks = (ArrayList) inout_locks1[0];
			}
		}

		// check whether this is a vCard

		if (getCardDAVOptions().getUseCardDAV())
		{
			String parent = SBWebDAVCommon.urlExtractParent(TSBString.assign(FPutURL));
			// A target is a vCard if its parent is a configured address book URL, or if the
			// handler says so.
			TSBBoolean.assign(getCardDAVOptions().getAddressBookURLs().indexOf(parent) >= 0).fpcDeepCopy(FPutVCard);
			if (TSBBoolean.not(FPutVCard) && (getCardDAVOptions().getOnCheckIfAddressBook().method.method != null))
			{
				getCardDAVOptions().getOnCheckIfAddressBook().invoke(this, parent, FPutVCard);
			}
			SBUtils.releaseString(new String[] { parent });
		}

		if (getCalDAVOptions().getUseCalDAV())
		{
			String parent = SBWebDAVCommon.urlExtractParent(TSBString.assign(FPutURL));
			// Calendar detection relies on the handler alone; without one, FPutCal stays false.
			TSBBoolean.assign(false).fpcDeepCopy(FPutCal);
			if ((getCalDAVOptions().getOnCheckIfCalendar().method.method != null))
			{
				getCalDAVOptions().getOnCheckIfCalendar().invoke(this, parent, FPutCal);
			}
			SBUtils.releaseString(new String[] { parent });
		}

		// vCard and calendar bodies must arrive whole, so a Content-Range is rejected.
		if (TSBBoolean.or(FPutVCard, FPutCal) && SBWebDAVServer.contentRangePresent(FCurrentRequest))
		{
			doStatusCode(400);
			return false;
		}

		// determine MIME type
		String mimeType = FMIMETypesMap.value(SBWebDAVCommon.urlExtractExtension(TSBString.assign(FPutURL)));
		// The extension map takes precedence over the client's Content-Type.
		if ((mimeType == null ? 0 : mimeType.length()) == 0)
		{
			mimeType = TElHTTPUtils.getHeaderByName(FCurrentRequest.getCustomHeaders(), "Content-Type");
		}
		// An empty type passes; only a known type that differs from text/vcard or text/calendar
		// gets 415.
		if ((mimeType == null ? 0 : mimeType.length()) > 0 && (TSBBoolean.and(FPutVCard, (!SBStrUtils.stringEquals(mimeType, "text/vcard")))
			|| TSBBoolean.and(FPutCal, (!SBStrUtils.stringEquals(mimeType, "text/calendar")))))
		{
			doStatusCode(415);
			return false;
		}

		// supports partial PUT if manually set up.

		int statusCode = 0;
		// Keeps the existing file for ranged or If-Match writes. Mode 4 is used only after any old
		// file is deleted.
		int openMode = 2;

		if (!SBWebDAVServer.contentRangePresent(FCurrentRequest))
		{
			if ((FCurrentRequest.getIfMatch() == null ? 0 : FCurrentRequest.getIfMatch().length()) > 0)
			{
				if (!resourceExists)
				{
					statusCode = 412;
				}
				else
				{
					TElWebDAVProperty getetag = getProperty("DAV:", "getetag");
					if ((getetag == null) || !getetag.read(TSBString.assign(FPutURL), etag))
					{
						statusCode = 412;
					}
					else
					{
						// A quoted entity tag is stripped of its quotes so it compares with the
						// stored etag.
						if (FCurrentRequest.getIfMatch().charAt(0) == '\"')
						{
							FCurrentRequest.setIfMatch(SBStrUtils.stringSubstring(FCurrentRequest.getIfMatch(), 2, (FCurrentRequest.getIfMatch() == null ? 0 : FCurrentRequest.getIfMatch().length()) - 2));
						}
						if (!SBStrUtils.stringEquals(FCurrentRequest.getIfMatch(), TSBString.assign(etag)))
						{
							statusCode = 412;
						}
					}
				}
			}
			else
			{
				if (FFSAdapter.fileExists(TSBString.assign(FPutURL)))
				{
					if (FFSAdapter.fileDelete(TSBString.assign(FPutURL)) != 0)
					{
						doStatusCode(500);
						return false;
					}
				}
				openMode = 4;
			}
		}

		// Precondition failures are reported before the file is opened, so nothing is touched.
		if (statusCode != 0)
		{
			doStatusCode(statusCode);
			return false;
		}
		else
		{
			if (FFSAdapter.fileOpen(
				TSBString.assign(FPutURL),
				openMode, TSBFileShareMode.ssmDenyWrite, fileHandle) == 0)
			{
				FCurrentFile = fileHandle.Handle;
			}
			else
			{
				doStatusCode(500);
				return false;
			}
		}

		// handle partial PUT
		if (SBWebDAVServer.contentRangePresent(FCurrentRequest))
		{
			FCurrentResponse.setContentRangeStart(FCurrentRequest.getContentRangeStart());
			FCurrentResponse.setContentRangeEnd(FCurrentRequest.getContentRangeEnd());
			// -1 leaves the full size unknown in the response.
			FCurrentResponse.setContentRangeFullSize(-1L);
			// An invalid range or a failed seek to its start both map to 416.
			if (!SBWebDAVServer.checkContentRange(FCurrentRequest)
				|| FFSAdapter.fileSeek(FCurrentFile, FCurrentRequest.getContentRangeStart(), TSBFileSeekOrigin.sfsoBegin) < 0)
			{
				doStatusCode(416);
				return false;
			}

			// The range is inclusive: bytes 100 to 199 give a limit of 100.
			FUploadLimit = FCurrentResponse.getContentRangeEnd() - FCurrentResponse.getContentRangeStart() + 1;
		}

		// add values to prop base
		getProperty("DAV:", "getcontenttype").write(TSBString.assign(FPutURL), mimeType);
		getProperty("DAV:", "getcontentlanguage").write(TSBString.assign(FPutURL),
			TElHTTPUtils.getHeaderByName(FCurrentRequest.getCustomHeaders(), "Content-Language"));
		getProperty("DAV:", "displayname").write(TSBString.assign(FPutURL), SBWebDAVCommon.urlExtractResourceName(TSBString.assign(FPutURL)));

		SBUtils.releaseString(new String[] { ifString });
		SBUtils.releaseString(new String[] { mimeType });

		return true;
	}

	// This method is called when full request body has been received
	public final void intBodyReceived()
		throws Exception
	{
		// Rewinds the buffered body so both the handler and processRequest read it from the start.
		FData.setPosition(0L);
		if (FOnRequest.method.method != null)
		{
			FOnRequest.invoke(this, FCurrentRequest, FData);
		}
		// Nothing is processed when there was no body, the client is unauthorized or an earlier
		// part failed.
		if (((FCurrentRequest.getContentLength() > 0) || FCurrentRequest.getChunked()) && isAuthorized() && !FSkipData)
		{
			processRequest();
			sendResponse();
		}
	}

	// This method is called whenever a new part of the request body arrives
	public final void intProcessBodyPart(byte[] Buffer)
	{
		TSBInteger errorCode = new TSBInteger();

		if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
		{
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "DAVServer", "SBWebDAVServer",
				"TElWebDAVServer", "IntProcessBodyPart", "Buffer:");
			SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, "DAVServer", "SBWebDAVServer", "TElWebDAVServer",
				"IntProcessBodyPart", Buffer, 0, Buffer != null ? Buffer.length : 0);
		}

		// Once an error has been reported, all later parts are dropped.
		if (FSkipData)
		{
			return;
		}
		// Plain PUT bodies stream straight to the file, while vCard and calendar PUTs fall through
		// to be buffered.
		if (FPutStarted && !(TSBBoolean.and(FPutStarted, FPutVCard) || TSBBoolean.and(FPutStarted, FPutCal)))
		{
			int n;
			// -1 means no range limit. With a limit of 100 and 64-byte parts, the writes are 64
			// then 36, and the part after that is dropped.
			if (FUploadLimit == -1)
			{
				n = (Buffer != null ? Buffer.length : 0);
			}
			else if (FUploadLimit == 0)
			{
				FSkipData = true;
				return;
			}
			else
			{
				n = (int)SBUtils.min(FUploadLimit, Buffer != null ? Buffer.length : 0);
				FUploadLimit -= n;
			}
			int written = FFSAdapter.fileWrite(FCurrentFile, Buffer, 0, n, errorCode);
			// the file system adapter ran out of space
			if (TSBInteger.equal(errorCode, 103456))
			{
				doStatusCode(507);
				FRespXML = "<?xml version=\"1.0\"><error xmlns=\"DAV:\">" + "<quota-not-exceeded/></error>";

				FSkipData = true;
				return;
			}
			// A short write is treated like an adapter error.
			if ((TSBInteger.not_equal(errorCode, 0)) || (n != written))
			{
				doStatusCode(500);
				FSkipData = true;
				return;
			}
			// The hash and counter cover only the bytes actually written, not the full buffer.
			FCurrentHash.update(Buffer, 0, n);
			FUploaded += n;
			return;
		}
		// Non-PUT requests and vCard or calendar bodies accumulate here until intBodyReceived.
		FData.write(Buffer, 0, Buffer != null ? Buffer.length : 0);
	}

    /**
     * Starts a request: validates the configuration, resets all per-request state, runs
     * OnBeforeRequest, and either answers a rejected request at once or fires OnRequest for a
     * request without a body.
     */
    public final void intProcessHeaders(TElHTTPServerRequestParams request, boolean SendHeaders, TSBBoolean accepted)
    {
        TSBInteger StatusCode = new TSBInteger();
        TSBString Reason = new TSBString();
        String[] Msg;
        TElDumper Dumper = SBDumper.Dumper;
        if (Dumper != null && Dumper.getLevel().fpcOrdinal() != 0)
        {
            if (request != null)
            {
                Msg = new String[1];
                ArrayHelper.initStrings(Msg, 0);
                Msg[0] = "";
                ArrayHelper.concat(Msg, "RequestInfo URL: ", request.getURL());
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,
                     "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "IntProcessHeaders",
                     Msg[0]);
                Msg = new String[1];
                ArrayHelper.initStrings(Msg, 0);
                Msg[0] = "";
                ArrayHelper.concat(Msg, "RequestInfo RequireAuth: ", SBUtils.sbBoolToStr(request.getRequireAuth()));
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,
                     "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "IntProcessHeaders",
                     Msg[0]);
                Msg = new String[1];
                ArrayHelper.initStrings(Msg, 0);
                Msg[0] = "";
                ArrayHelper.concat(Msg, "RequestInfo Authorization: ", request.getAuthorization());
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,
                     "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "IntProcessHeaders",
                     Msg[0]);
            }
            Msg = new String[1];
            ArrayHelper.initStrings(Msg, 0);
            Msg[0] = "";
            ArrayHelper.concat(Msg, "SendHeaders: ", SBUtils.sbBoolToStr(SendHeaders));
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,
                 "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "IntProcessHeaders",
                 Msg[0]);
        }
        // This is stored before the configuration checks below, so it is already updated if one of
        // them throws.
        FSendHeaders = SendHeaders;
        if (FFSAdapter == null)
        {
            throw new EElWebDAVServerError("FileSystemAdapter property is not set");
        }
        for (int I = 1; I <= 10; I++)
        {
            // The first ten entries of WebDAVStandardProperties must all be registered under the
            // "DAV:" namespace, otherwise no request is served.
            if (getProperty("DAV:", SBWebDAVCommon.WebDAVStandardProperties[I - 1]) == null)
            {
                throw new EElWebDAVServerError("Not all standard WebDAV property classes set");
            }
        }
        FCurrentRequest = request;
        FCurrentResponse = new TElHTTPServerResponseParams();
        // Handlers see the URL decoded and cut down to its path.
        FCurrentRequest.setURL(SBWebDAVCommon.urlExtractPath(SBEncoding.urlDecode(FCurrentRequest.getURL(), false)));
        FCurrentResponse.setContentLength(0);
        FCurrentResponse.setUseChunkedTransfer(false);
        // Both buffers are emptied so nothing from the previous request leaks into this one's body
        // or reply.
        FData.setLength(0);
        FResponse.setLength(0);
        FSkipData = false;
        FPutStarted = false;
        TSBString.assign("").fpcDeepCopy(FPutURL);
        TSBBoolean.assign(false).fpcDeepCopy(FPutVCard);
        TSBBoolean.assign(false).fpcDeepCopy(FPutCal);
        FUploaded = 0;
        FUploadLimit = -1;
        FRespXML = SBStrUtils.EmptyString;
        FCurrentFile = null;
        FCurrentLock = null;
        FRedirectToCalendar = false;
        FRedirectToAddressBook = false;
        // The hash is reset so a digest from an earlier request does not carry over.
        FCurrentHash.reset();
        // Defaults for OnBeforeRequest: accepted, but if the handler rejects without setting a
        // status the client gets 403 with an empty reason.
        TSBBoolean.assign(true).fpcDeepCopy(accepted);
        TSBInteger.assign(403).fpcDeepCopy(StatusCode);
        TSBString.assign(SBStrUtils.EmptyString).fpcDeepCopy(Reason);
        // When auth is required but no Authorization header came, FUsername is passed through
        // releaseString. isAuthorized relies on FUsername being empty in that case.
        if (FCurrentRequest.getRequireAuth() && SBStrUtils.stringIsEmpty(FCurrentRequest.getAuthorization()))
        {
            String[] UserName = new String[1];
            ArrayHelper.initStrings(UserName, 0);
            UserName[0] = FUsername;
            SBUtils.releaseString(UserName);
            FUsername = UserName[0];
        }
        if (FOnBeforeRequest.method.method != null)
        {
            FOnBeforeRequest.invoke(this, FCurrentRequest, accepted, StatusCode, Reason);
        }
        Dumper = SBDumper.Dumper;
        if (Dumper != null && Dumper.getLevel().fpcOrdinal() != 0)
        {
            Msg = new String[1];
            ArrayHelper.initStrings(Msg, 0);
            Msg[0] = "";
            ArrayHelper.concat(Msg, "Accepted: ", SBUtils.sbBoolToStr(TSBBoolean.assign(accepted)));
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,
                 "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "IntProcessHeaders",
                 Msg[0]);
        }
        // A rejected request is answered here. FSkipData marks any body still arriving as data to
        // be skipped.
        if (TSBBoolean.not(accepted))
        {
            doStatusCode(TSBInteger.assign(StatusCode));
            FCurrentResponse.setReasonPhrase(TSBString.assign(Reason));
            sendResponse();
            FSkipData = true;
        }
        else if ((FOnRequest.method.method != null) && (FCurrentRequest.getContentLength() <= 0) && (!FCurrentRequest.getChunked()))
        {
            FOnRequest.invoke(this, FCurrentRequest, FData);
        }
    }


    /**
     * True when auth is not required, or when it is required and a non-empty user name is held. A
     * null name counts as empty.
     */
    public final boolean isAuthorized()
    {
        if (FCurrentRequest.getRequireAuth() && ((FUsername == null ? 0 : FUsername.length()) > 0)) return true;
        if (!FCurrentRequest.getRequireAuth()) return true;
        return false;
    }

    /**
     * Linear search of the abstract privileges. A null list yields false.
     */
    public final boolean isPrivilegeAbstract(short Privilege)
    {
        short[] Privileges = getACLOptions().FAbstractPrivileges;
        int Count = (Privileges != null ? Privileges.length : 0);
        for (int I = 1; I <= Count; I++)
        {
            if (getACLOptions().FAbstractPrivileges[I - 1] == Privilege) return true;
        }
        return false;
    }
    
    @Override
    public void open()
    {
        // Properties and MIME types are set up before the HTTP server starts, so the
        // standard-property check in intProcessHeaders passes for the first request.
        setupStandardProperties();
        setupStandardMimeTypes();
        FHTTPSServer.open();
    }

    /**
     * Builds a 207 multistatus with the requested properties for each distinct principal found in
     * the ACL of the current URL. Answers 500 if an owner or group lookup fails, and 400 if the
     * report has no prop element.
     */
    public final void processACLPrincipalPropSetReport(TSBWebDAVDepth Depth, TElXMLDOMElement Base)
    {
        try
        {
            ProcessACLPrincipalPropSetReportNestedVars Vars = new ProcessACLPrincipalPropSetReportNestedVars();
            TElXMLDOMDocument Report = null;
            TElXMLDOMNode MultiStatus = null;
            TElStringList HRefSet = null;
            ArrayList ACEList = null;
            int I = 0;
            TSBBoolean ProcessSubscribers = new TSBBoolean();
            TSBString PrincipalURL = new TSBString();
            boolean IsFailed = false;
            TSBBoolean Accepted = new TSBBoolean();
            TSBWebDAVGetACLEvent GetACLEvent = null;
            TElXMLCodec Codec = null;
            TElXMLDOMNode PropElement = null;
            TElXMLDOMNode PropertyVar = null;
            TElWebDAVProperty Property = null;
            TElWebDAVACE ACEReference = null;
            TSBObjectList NotFound = null;
            ArrayList PropSet = null;
            Object[] Ref;
            String[] Msg;
            // The nested context gives buildResponseElement access to this server.
            Vars.$self = this;
            TElDumper Dumper = SBDumper.Dumper;
            if (Dumper != null && Dumper.getLevel().fpcOrdinal() != 0)
            {
                Msg = new String[1];
                ArrayHelper.initStrings(Msg, 0);
                Msg[0] = "";
                ArrayHelper.concat(Msg, "Depth: ", SBStrUtils.intToStr(Depth.fpcOrdinal()));
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,
                     "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "ProcessACLPrincipalPropSetReport",
                     Msg[0]);
                Msg = new String[1];
                ArrayHelper.initStrings(Msg, 0);
                Msg[0] = "";
                ArrayHelper.concat(Msg, "Base: ", Base.getInnerXML());
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace,
                     "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "ProcessACLPrincipalPropSetReport",
                     Msg[0]);
                Msg = new String[1];
                ArrayHelper.initStrings(Msg, 0);
                Msg[0] = "";
                ArrayHelper.concat(Msg, "FCurrentRequest URL: ", Vars.$self.FCurrentRequest.getURL());
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,
                     "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "ProcessACLPrincipalPropSetReport",
                     Msg[0]);
            }
            HRefSet = new TElStringList();
            try
            {
                ACEList = new ArrayList();
                try
                {
                    // The OnGetACL handler sets this to true to hand the ACE objects to the
                    // server, which then frees them below. Otherwise they stay with the handler.
                    TSBBoolean.assign(false).fpcDeepCopy(ProcessSubscribers);
                    GetACLEvent = getACLOptions().getOnGetACL();
                    GetACLEvent.invoke(this, FCurrentRequest.getURL(), FPrincipal, ACEList, ProcessSubscribers);
                    ACELoop:
                    for (I = 1; I <= ACEList.getCount(); I++)
                    {
                        ACEReference = (TElWebDAVACE)ACEList.getItem(I - 1);
                        // Only owner, group and href principals add entries. ACEs of any other
                        // principal type are ignored.
                        switch (ACEReference.getPrincipalType().fpcOrdinal())
                        {
                            case 7: // owner principal
                                // The owner's principal URL is resolved through the owner read
                                // handler for the current URL.
                                doOwnerReadValue(this,
                                     FCurrentRequest.getURL(), SBStrUtils.EmptyString, SBStrUtils.EmptyString, PrincipalURL, null, Accepted);

                                if (TSBBoolean.not(Accepted))
                                {
                                    // IsFailed stops the loop and suppresses the report, so no
                                    // partial multistatus follows the 500.
                                    IsFailed = true;
                                    doStatusCode(500);
                                    break ACELoop;
                                }

                                // Duplicate URLs are dropped. Each principal appears once, in
                                // order of first appearance.
                                if (HRefSet.indexOf(TSBString.assign(PrincipalURL)) < 0) HRefSet.add(TSBString.assign(PrincipalURL));
                                break;

                            case 8: // group principal
                                doGroupReadValue(this, FCurrentRequest.getURL(), SBStrUtils.EmptyString, SBStrUtils.EmptyString, PrincipalURL, null, Accepted);

                                if (TSBBoolean.not(Accepted))
                                {
                                    IsFailed = true;
                                    doStatusCode(500);
                                    break ACELoop;
                                }
                                if (HRefSet.indexOf(TSBString.assign(PrincipalURL)) < 0) HRefSet.add(TSBString.assign(PrincipalURL));
                                break;

                            case 5: // principal given by href
                                if (HRefSet.indexOf(ACEReference.getValue()) < 0) HRefSet.add(ACEReference.getValue());
                                break;
                        }
                    }
                }
                finally
                {
                    // This runs even when OnGetACL throws, so owned ACEs are never left unfreed.
                    if (TSBBoolean.assign(ProcessSubscribers))
                    {
                        for (I = 1; I <= ACEList.getCount(); I++)
                        {
                            ((TElWebDAVACE)ACEList.getItem(I - 1)).Free();
                        }
                    }
                    // freeAndNil takes the reference through a one-element array, and the local
                    // takes back whatever it leaves in the slot.
                    Ref = new Object[] {ACEList};
                    SBUtils.freeAndNil(Ref);
                    ACEList = (ArrayList)Ref[0];
                }
                if (!IsFailed)
                {
                    // This is checked only after the principal lookups. An empty HRefSet still
                    // yields 207 with an empty multistatus.
                    PropElement = SBXMLUtils.findChildElementByLocalName(Base, "prop");
                    if (PropElement == null)
                    {
                        doStatusCode(400);
                    }
                    else
                    {
                        Report = new TElXMLDOMDocument();
                        Codec = new TElXMLUTF8Codec();
                        // The XML body is written without a byte order mark.
                        Codec.setWriteBOM(false);
                        try
                        {
                            MultiStatus = Report.createElementNS("DAV:", appendPrefix("DAV:", "multistatus"));
                            Report.appendChild(MultiStatus);
                            for (I = 1; I <= HRefSet.getCount(); I++)
                            {
                                PropSet = new ArrayList();
                                NotFound = new TSBObjectList();
                                try
                                {
                                    // The prop element is looked up again for each principal, and
                                    // the same property list is evaluated for every href.
                                    for (PropertyVar = SBXMLUtils.findChildElementByLocalName(Base, "prop").getFirstChild(); PropertyVar != null; PropertyVar = PropertyVar.getNextSibling())
                                    {
                                        // element nodes only
                                        if (PropertyVar.getNodeType() == 1)
                                        {
                                            Property = getProperty(PropertyVar.getNamespaceURI(), PropertyVar.getLocalName());
                                            // Unknown properties are listed in NotFound rather
                                            // than failing the report.
                                            if (Property == null)
                                                 NotFound.add_2(new TElWebDAVPropertyInfo(PropertyVar.getNamespaceURI(),
                                                                                          PropertyVar.getLocalName(), ""));
                                            else PropSet.add_2(Property);
                                        }
                                    }

                                    // PropSet and NotFound are rebuilt for every principal and
                                    // freed in the finally block, even if building the response
                                    // throws.
                                    MultiStatus.appendChild(buildResponseElement(Vars, Report, HRefSet.getString(I - 1), PropSet, NotFound));
                                }
                                finally
                                {
                                    Ref = new Object[] {PropSet};
                                    SBUtils.freeAndNil(Ref);
                                    PropSet = (ArrayList)Ref[0];
                                    Ref = new Object[] {NotFound};
                                    SBUtils.freeAndNil(Ref);
                                    NotFound = (TSBObjectList)Ref[0];
                                }
                            }
                            // The report goes into FResponse, which was emptied in
                            // intProcessHeaders. The 207 status is set only after serialization
                            // succeeds.
                            Report.saveToStream(FResponse, (short) 0, Codec);
                            doStatusCode(207);
                        }
                        finally
                        {
                            Ref = new Object[] {Codec};
                            SBUtils.freeAndNil(Ref);
                            Codec = (TElXMLCodec)Ref[0];
                            Ref = new Object[] {Report};
                            SBUtils.freeAndNil(Ref);
                            Report = (TElXMLDOMDocument)Ref[0];
                        }
                    }
                }
            }
            finally
            {
                Ref = new Object[] {HRefSet};
                SBUtils.freeAndNil(Ref);
                HRefSet = (TElStringList)Ref[0];
            }
        }
        catch (Throwable Thrown)
        {
            // Every throwable, including checked ones, leaves through rethrow$, after the finally
            // blocks have released the lists, codec and document.
            throw rethrow$(Thrown);
        }
    }
	
	public final void processACLReq()  {
		try {
			NestedVars temp = new NestedVars();
			
			TSBInteger wdp = new TSBInteger();
			TSBBoolean res = new TSBBoolean();
			TSBInteger status = new TSBInteger();
			String ifh;
			Object chl = null;
			TElXMLDOMDocument doc;
			TElXMLDOMElement root;
			ArrayList aces;
			int i, i0_ubound;
			TElWebDAVACE toAdd;
			TSBWebDAVACLError result = TSBWebDAVACLError.waeNone;
			TElXMLNamespaceMap nsmap;
			Object aceNodes = null;
			TElWebDAVACLRestrictions restrictions;
			boolean ok;
			
			if (SBDumper.Dumper!=null && SBDumper.Dumper.getLevel().fpcOrdinal()!=0) {
				String[] msg = new String[]{""};
				ArrayHelper.concat(msg, "FCurrentRequest URL: ", FCurrentRequest.getURL());
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "ProcessACLReq", msg[0]);
			}
			
			// ACL requests are refused with 403 unless ACL use is on, a principal backend is set
			// and a global lock list exists; the lock list is used below.
			if ((!getACLOptions().getUseACL()) || (getACLOptions().getPrincipalBackend()==null) || (FGlobalLockList==null)) {
				doStatusCode(403);
				return;
			}
			
			if (!resourceExists(FCurrentRequest.getURL(), res)) {
				doStatusCode(404);
				return;
			}
			
			// The WriteACL bit is checked only when privileges could be obtained; if
			// doGetUserPrivileges returns false the request goes on without this check.
			if (doGetUserPrivileges(FCurrentRequest.getURL(), wdp)) {
				if (TSBInteger.not_equal(TSBInteger.and(wdp, SBWebDAVServer.wdpWriteACL), SBWebDAVServer.wdpWriteACL)) {
					reportNeedPrivileges(FCurrentRequest.getURL(), SBWebDAVServer.wdpWriteACL);
					return;
				}
			}
			
			ifh = TElHTTPUtils.getHeaderByName(FCurrentRequest.getCustomHeaders(), "If");
			// The global lock list is held from here until done() in the finally block, which also
			// frees the list returned through chl, on every exit path.
			FGlobalLockList.enter(false);
			try {
				ArrayList[] lists = new ArrayList[]{null};
				TElWebDAVLock[] l = new TElWebDAVLock[]{FCurrentLock};
				int[] unlockStatus = new int[]{0};
				String[] respXML = new String[]{FRespXML};
				boolean unlocked = unlockURL(FCurrentRequest.getURL(), ifh, lists, l, unlockStatus, respXML);
				chl = lists[0];
				FCurrentLock = l[0];
				FRespXML = respXML[0];
				if (unlocked) {
					// A lock that cannot begin use answers 423; on a false result the status
					// chosen by unlockURL is sent instead.
					if ((FCurrentLock!=null) && !FCurrentLock.beginUse()) {
						doStatusCode(423);
						return;
					}
				}
				else {
					doStatusCode(unlockStatus[0]);
					return;
				}
				
			} finally {
				FGlobalLockList.done();
				SBUtils.freeAndNil(new Object[]{chl});
			}
			
			// An empty body is a 400, as is a root that is not DAV:acl or a body that fails to
			// parse.
			try {
			if (FData.getLength()!=0L) {
				doc = new TElXMLDOMDocument();
				try {
					
					try {
						doc.loadFromStream(FData);
						root = doc.getDocumentElement();
					} catch (Exception E) {
						if (SBBaseClasses.defaultExceptionHandler(E)) {
							throw E;
						}
						// an unparsable body is answered with 400 below
						root = null;
					}
					if ((root!=null) && (SBStrUtils.stringEquals(root.getLocalName(), "acl")) && (SBStrUtils.stringEquals(root.getNamespaceURI(), "DAV:"))) {
						aces = new ArrayList(); 
						try {
							
							ok = true;
							nsmap = new TElXMLNamespaceMap();
							try {
								
								nsmap.addNamespace("D", "DAV:");
								TElXMLNodeSet nodes = root.selectNodes("D:ace", nsmap);
								aceNodes = nodes;
								i0_ubound = nodes.getCount()-1;
								// One malformed D:ace rejects the whole request with 400; no
								// partially loaded ACL is passed on.
								for (i=0; i<=i0_ubound; i++) {
									toAdd = new TElWebDAVACE();
									try {
										
										toAdd.loadFromXML((TElXMLDOMElement) nodes.getNode(i));
										aces.add_2(toAdd);
										
									} catch(Exception E) {
										if (SBDumper.Dumper!=null && SBDumper.Dumper.getLevel().fpcOrdinal()!=0) {
											SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "ProcessACLReq", E);
										}
										doStatusCode(400);
										ok = false;
										break;
									}
								}
								
							} finally {
								SBUtils.freeAndNil(new Object[]{aceNodes});
								SBUtils.freeAndNil(new Object[]{nsmap});
							}
							if (!ok) {
								return;
							}
							
							restrictions = new TElWebDAVACLRestrictions();
							try {
								// Restrictions are checked only when an OnGetACLRestrictions
								// handler is assigned; each failed rule sends 403 with a matching
								// DAV error element.
								if (getACLOptions().getOnGetACLRestrictions().method.method!=null) {
									getACLOptions().getOnGetACLRestrictions().invoke(this, FCurrentRequest.getURL(), FPrincipal, restrictions);
									if (restrictions.getGrantOnly()) {
										i0_ubound = aces.getCount()-1;
										for (i=0; i<=i0_ubound; i++) {
											if (((TElWebDAVACE) aces.getItem(i)).getDeny()>0) {
												doStatusCode(403);
												FRespXML = "<?xml version=\"1.0\" encoding=\"utf-8\" ?><D:error xmlns:D=\"DAV:\"><D:grant-only/></D:error>";
												return;
											}
										}
									}
									if (restrictions.getNoInvert()) {
										i0_ubound = aces.getCount()-1;
										for (i=0; i<=i0_ubound; i++) {
											if (((TElWebDAVACE) aces.getItem(i)).getInvert()) {
												doStatusCode(403);
												FRespXML = "<?xml version=\"1.0\" encoding=\"utf-8\" ?><D:error xmlns:D=\"DAV:\"><D:no-invert/></D:error>";
												return;
											}
										}
									}
									// Once any ACE with a positive grant is seen, a later ACE with
									// a positive deny fails. For example, grant then deny is
									// rejected and deny then grant is accepted. An ACE with both
									// set takes the grant branch and is not tested for deny.
									if (restrictions.getDenyBeforeGrant()) {
										boolean granted = false;
										i0_ubound = aces.getCount()-1;
										for (i=0; i<=i0_ubound; i++) {
											if (((TElWebDAVACE) aces.getItem(i)).getGrant()>0) {
												granted = true;
											}
											else {
												if (granted && (((TElWebDAVACE) aces.getItem(i)).getDeny()>0)) {
													doStatusCode(403);
													FRespXML = "<?xml version=\"1.0\" encoding=\"utf-8\" ?><D:error xmlns:D=\"DAV:\"><D:deny-before-grant/></D:error>";
													return;
												}
											}
										}
									}
									// At least one ACE must carry the required principal kind,
									// otherwise the request fails.
									if (restrictions.getRequiredPrincipal().fpcOrdinal()!=0) {
										ok = false;
										i0_ubound = aces.getCount()-1;
										// principal kinds are compared by ordinal; kind 5 also needs the first required href to match
										for (i=0; i<=i0_ubound; i++) {
											if (((restrictions.getRequiredPrincipal().fpcOrdinal()==1) && (((TElWebDAVACE) aces.getItem(i)).getPrincipalType().fpcOrdinal()==1)) || 
												((restrictions.getRequiredPrincipal().fpcOrdinal()==2) && (((TElWebDAVACE) aces.getItem(i)).getPrincipalType().fpcOrdinal()==2)) || 
												((restrictions.getRequiredPrincipal().fpcOrdinal()==3) && (((TElWebDAVACE) aces.getItem(i)).getPrincipalType().fpcOrdinal()==3)) || 
												((restrictions.getRequiredPrincipal().fpcOrdinal()==4) && (((TElWebDAVACE) aces.getItem(i)).getPrincipalType().fpcOrdinal()==4)) || 
												((restrictions.getRequiredPrincipal().fpcOrdinal()==7) && (((TElWebDAVACE) aces.getItem(i)).getPrincipalType().fpcOrdinal()==7)) || 
												((restrictions.getRequiredPrincipal().fpcOrdinal()==8) && (((TElWebDAVACE) aces.getItem(i)).getPrincipalType().fpcOrdinal()==8)) || 
												((restrictions.getRequiredPrincipal().fpcOrdinal()==5) && (((TElWebDAVACE) aces.getItem(i)).getPrincipalType().fpcOrdinal()==5) && SBStrUtils.stringEquals(((TElWebDAVACE) aces.getItem(i)).getValue(), restrictions.getHrefs().getString(0)))
											) {
												ok = true;
												break;
											}
										}
										if (!ok) {
											doStatusCode(403);
											FRespXML = "<?xml version=\"1.0\" encoding=\"utf-8\" ?><D:error xmlns:D=\"DAV:\"><D:missing-required-principal/></D:error>";
											return;
										}
									}
								}
							} finally {
								SBUtils.freeAndNil(new Object[]{restrictions});
							}
							
							// Status starts at 200 and the handler may change it; an error element
							// is added to the response only for a non-200 status with a nonzero
							// error. Without a handler the answer is 200 and nothing is stored.
							if (getACLOptions().getOnSetACL().method.method!=null) {
								TSBInteger.assign(200).fpcDeepCopy(status);
								TElWebDAVACLErrorParam tempx3 = new TElWebDAVACLErrorParam();
								getACLOptions().getOnSetACL().invoke(this, FCurrentRequest.getURL(), FPrincipal, aces, tempx3, status);
								result = tempx3.getValue();
								if (TSBInteger.not_equal(status, 200)) {
									doStatusCode(TSBInteger.assign(status));
									if (result.fpcOrdinal()!=0) {
										String[] respXML = new String[]{FRespXML};
										ArrayHelper.concat(respXML, new String[]{"<?xml version=\"1.0\" encoding=\"utf-8\" ?><D:error xmlns:D=\"DAV:\"><D:", aclErrorToStr(temp, result), "/></D:error>"});
										FRespXML = respXML[0];
									}
								
								}
								else {
									doStatusCode(200);
								}
							}
							else {
								doStatusCode(200);
							}
							
						} finally {
							// The list does not free its items, so each ACE is freed before the
							// list itself.
							i0_ubound = aces.getCount()-1;
							for (i=0; i<=i0_ubound; i++) {
								((TElWebDAVACE) aces.getItem(i)).Free();
							}
							SBUtils.freeAndNil(new Object[]{aces});
						}
					}
					else {
						doStatusCode(400);
					}
				} finally {
					SBUtils.freeAndNil(new Object[]{doc});
				}
			}
			else {
				doStatusCode(400);
			}
			} finally {
				// The lock taken into use above is released when the request ends.
				if (FCurrentLock != null) {
					FGlobalLockList.enter(false);
					try {
						FCurrentLock.endUse();
					} finally {
						FGlobalLockList.done();
					}
				}
			}
		} catch (Throwable ex) {
			throw rethrow$(ex);
		}
	}
	
	/**
	 * Both arguments are ignored; the request is answered as a PROPFIND.
	 */
	public final void processAddressBookQueryReport(TSBWebDAVDepth d, TElXMLDOMElement q)  {
		processPropfindReq();
	}
	
	public final void processBody(TElHTTPServerResponseParams[] AResponse, TElStream ADestination) throws Exception {
		byte[] body = new byte[0];
		
		// The caller always receives a copy of the current response, even when there is no body to
		// pass on.
		AResponse[0] = (TElHTTPServerResponseParams) FCurrentResponse.clone_2();
		if (ADestination.getLength()>0L) {
			body = (byte[]) ArrayHelper.resize(body, new byte[FSendBufferSize], false, true);
			try {
				// Reading starts at the current position, not at zero, in chunks of
				// FSendBufferSize. For example, 10000 bytes with a 4096 buffer give chunks of
				// 4096, 4096 and 1808.
				while (ADestination.getLength()>ADestination.getPosition()) {
					int read = ADestination.read(body, 0, body != null ? body.length : 0);
					// the last chunk may be shorter than the buffer
					if ((body != null ? body.length : 0) > read) {
						body = (byte[]) ArrayHelper.resize(body, new byte[read], false, true);
					}
					intProcessBodyPart(body);
				}
			} finally {
				SBUtils.releaseArray(new byte[][]{body});
			}
			// The body-received step runs only when the destination is non-empty.
			intBodyReceived();
		}
		
	}
	
	/**
	 * A node named free-busy-query gets a free-busy answer. Any other local name is handled by
	 * processPropfindReq with the flag set to true.
	 */
	public final void processCalendarQueryReport(TSBWebDAVDepth ADepth, TElXMLDOMElement AQryNode) {
		TElDumper dumper = SBDumper.Dumper;
		// Logging happens only when a dumper exists and its level ordinal is nonzero. The inner
		// XML is written at trace level and the rest at debug.
		if (dumper != null && dumper.getLevel().fpcOrdinal() != 0) {
			TSBDumperDetailLevel ddlDebug = TSBDumperDetailLevel.ddlDebug;
			String[] depthLine = new String[1];
			ArrayHelper.initStrings(depthLine, 0);
			depthLine[0] = "";
			ArrayHelper.concatPair(depthLine, "Depth: ", SBStrUtils.intToStr(ADepth.fpcOrdinal()));
			SBDumper.Dumper.writeString(ddlDebug, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "ProcessCalendarQueryReport", depthLine[0]);
			String[] nameLine = new String[1];
			ArrayHelper.initStrings(nameLine, 0);
			nameLine[0] = "";
			ArrayHelper.concatPair(nameLine, "Base LocalName: ", AQryNode.getLocalName());
			SBDumper.Dumper.writeString(ddlDebug, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "ProcessCalendarQueryReport", nameLine[0]);
			TSBDumperDetailLevel ddlTrace = TSBDumperDetailLevel.ddlTrace;
			String[] xmlLine = new String[1];
			ArrayHelper.initStrings(xmlLine, 0);
			xmlLine[0] = "";
			ArrayHelper.concatPair(xmlLine, "Base: ", AQryNode.getInnerXML());
			SBDumper.Dumper.writeString(ddlTrace, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "ProcessCalendarQueryReport", xmlLine[0]);
		}
		if (!SBStrUtils.stringEquals(AQryNode.getLocalName(), "free-busy-query")) {
			processPropfindReq(AQryNode, true);
		} else {
			processFreeBusyReport(AQryNode);
		}
	}
	
	/** Handles COPY, and MOVE when ADeleteOnFinish is set. */
	public final void processCopyReq(boolean ADeleteOnFinish) throws Exception {
		try {
			CopyReqNestedVars nestedVars = new CopyReqNestedVars();
			TSBString propValue = new TSBString();
			TSBBoolean accessDenied = new TSBBoolean();
			TSBInteger srcPriv = new TSBInteger();
			TSBInteger destPriv = new TSBInteger();
			TSBInteger srcParentPriv = new TSBInteger();
			TSBInteger destParentPriv = new TSBInteger();
			TSBBoolean isAddressBook = new TSBBoolean();
			TSBBoolean isCalendar = new TSBBoolean();
			TSBString contentType = new TSBString();
			TSBBoolean propRead = new TSBBoolean();
			TSBBoolean uidUnique = new TSBBoolean();
			String[] needURLs = new String[0];
			ArrayHelper.initStrings(needURLs, 0);
			short[] needPrivs = new short[0];
			TSBWebDAVDepth depth = TSBWebDAVDepth.wddZero;
			TElDumper dumper = SBDumper.Dumper;
			String srcParent = "";
			if (dumper != null && dumper.getLevel().fpcOrdinal() != 0) {
				TSBDumperDetailLevel ddlDebug = TSBDumperDetailLevel.ddlDebug;
				String[] deleteLine = new String[1];
				ArrayHelper.initStrings(deleteLine, 0);
				deleteLine[0] = "";
				ArrayHelper.concatPair(deleteLine, "DeleteOnFinish: ", SBUtils.sbBoolToStr(ADeleteOnFinish));
				SBDumper.Dumper.writeString(ddlDebug, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "ProcessCopyReq", deleteLine[0]);
				String[] urlLine = new String[1];
				ArrayHelper.initStrings(urlLine, 0);
				urlLine[0] = "";
				ArrayHelper.concatPair(urlLine, "FCurrentRequest URL: ", FCurrentRequest.getURL());
				SBDumper.Dumper.writeString(ddlDebug, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "ProcessCopyReq", urlLine[0]);
			}
			int statusCode;
			// A missing source gives 404, and an existing one the user may not access gives 403
			// (set near the end). Both go through the single doStatusCode after this branch; every
			// other path sets its own status and returns.
			if (!resourceExists(FCurrentRequest.getURL(), accessDenied)) {
				statusCode = 404;
			} else {
				if (!TSBBoolean.assign(accessDenied)) {
					TElVFSEntryInformationList entries = new TElVFSEntryInformationList();
					TElStringList copyURLs = new TElStringList();
					TElStringList toDeleteList = new TElStringList();
					String destParent = "";
					String destination = "";
					String ifHeader = "";
					String destURL = "";
					String curDest = "";
					try {
						try {
							// If reading or decoding Destination throws and
							// defaultExceptionHandler does not ask to rethrow, destURL stays empty
							// and the request ends in 400 below.
							destination = TElHTTPUtils.getHeaderByName(FCurrentRequest.getCustomHeaders(), "Destination");
							destURL = prepareDestURL(nestedVars, SBEncoding.urlDecode(destination, false));
						} catch (Exception e) {
							destURL = "";
							if (SBBaseClasses.defaultExceptionHandler(e)) {
								throw e;
							}
						}
						if (destURL == null || destURL.length() == 0) {
							doStatusCode(400);
							return;
						}
						// Copying a resource onto itself, or copying a source of resource type 2
						// into its own subtree, is refused with 403.
						if (SBWebDAVCommon.urlComparePaths(FCurrentRequest.getURL(), destURL)
								|| (resourceType(FCurrentRequest.getURL()).fpcOrdinal() == 2
								&& SBWebDAVCommon.urlChild(FCurrentRequest.getURL(), destURL))) {
							doStatusCode(403);
							return;
						}
						// If reading or parsing Depth throws, depth becomes wddInfinity unless the
						// exception handler rethrows.
						try {
							depth = SBWebDAVCommon.strToDepth(TElHTTPUtils.getHeaderByName(FCurrentRequest.getCustomHeaders(), "Depth"));
						} catch (Exception e) {
							if (SBBaseClasses.defaultExceptionHandler(e)) {
								throw e;
							}
							depth = TSBWebDAVDepth.wddInfinity;
						}
						// A Depth with ordinal 1 is rejected with 400. Ordinal 2 on a type-2
						// source takes the recursive branch; any other case copies the single
						// resource.
						if (depth.fpcOrdinal() == 1) {
							doStatusCode(400);
							return;
						}
						boolean overwrite;
						try {
							// Only an Overwrite value equal to "F" turns overwriting off. Any
							// other value, or an exception while reading the header, means true.
							if (ArrayHelper.compareStrings(TElHTTPUtils.getHeaderByName(FCurrentRequest.getCustomHeaders(), "Overwrite"), "F") == 0) {
								overwrite = false;
							} else {
								overwrite = true;
							}
						} catch (Exception e) {
							if (SBBaseClasses.defaultExceptionHandler(e)) {
								throw e;
							}
							overwrite = true;
						}
						// accessDenied is reused for the destination. A denied destination yields
						// 403 before the Overwrite rule is applied.
						boolean destExists = resourceExists(destURL, accessDenied);
						if (TSBBoolean.assign(accessDenied)) {
							doStatusCode(403);
							return;
						}
						if (!overwrite && destExists) {
							doStatusCode(412);
							return;
						}
						srcParent = SBWebDAVCommon.urlExtractParent(FCurrentRequest.getURL());
						ifHeader = "";
						destParent = SBWebDAVCommon.urlExtractParent(destURL);
						// CardDAV takes precedence: when it is enabled, isCalendar is not set here
						// even if CalDAV is enabled too. The address-book list is matched against
						// the exact parent string, and the callback is asked only when that lookup
						// misses.
						if (getCardDAVOptions().getUseCardDAV()) {
							TSBBoolean.assign(getCardDAVOptions().getAddressBookURLs().indexOf(destParent) >= 0).fpcDeepCopy(isAddressBook);
							if (TSBBoolean.not(isAddressBook) && getCardDAVOptions().getOnCheckIfAddressBook().method.method != null) {
								getCardDAVOptions().getOnCheckIfAddressBook().invoke(this, destParent, isAddressBook);
							}
						} else if (getCalDAVOptions().getUseCalDAV()) {
							// isCalendar starts false and becomes true only if the
							// OnCheckIfCalendar handler sets it.
							TSBBoolean.assign(false).fpcDeepCopy(isCalendar);
							if (getCalDAVOptions().getOnCheckIfCalendar().method.method != null) {
								getCalDAVOptions().getOnCheckIfCalendar().invoke(this, destParent, isCalendar);
							}
						}
						
						// Privilege checks: a move needs unbind/bind on the parents, a copy needs read and bind or write
						if (ADeleteOnFinish && doGetUserPrivileges(srcParent, srcParentPriv) && doGetUserPrivileges(destParent, destParentPriv)) {
							if (destExists) {
								// A move over an existing destination needs unbind on the source
								// parent and both bind and unbind on the destination parent. A
								// flag counts as held only when all its bits are set in the mask.
								if (!(!TSBInteger.not_equal(TSBInteger.and(srcParentPriv, SBWebDAVServer.wdpUnbind), SBWebDAVServer.wdpUnbind)
										&& (!TSBInteger.not_equal(TSBInteger.and(destParentPriv, SBWebDAVServer.wdpBind), SBWebDAVServer.wdpBind)
										&& !TSBInteger.not_equal(TSBInteger.and(destParentPriv, SBWebDAVServer.wdpUnbind), SBWebDAVServer.wdpUnbind)))) {
									// The arrays are sized for the most privileges that can be
									// missing, filled in order, then cut to count. For example,
									// with only bind missing on the destination parent, count is 1
									// and one URL/privilege pair is reported. count is at least 1
									// because the enclosing condition requires some flag to be
									// missing.
									String[] initURLs = new String[3];
									ArrayHelper.initStrings(initURLs, 0);
									String[] urls = (String[]) ArrayHelper.resizeArray(needURLs, initURLs, false, true);
									short[] privs = (short[]) ArrayHelper.resizeArray(needPrivs, new short[3], false, true);
									int count = 0;
									if (TSBInteger.not_equal(TSBInteger.and(srcParentPriv, SBWebDAVServer.wdpUnbind), SBWebDAVServer.wdpUnbind)) {
										urls[count] = srcParent;
										privs[count] = SBWebDAVServer.wdpUnbind;
										count++;
									}
									if (TSBInteger.not_equal(TSBInteger.and(destParentPriv, SBWebDAVServer.wdpBind), SBWebDAVServer.wdpBind)) {
										urls[count] = destParent;
										privs[count] = SBWebDAVServer.wdpBind;
										count++;
									}
									if (TSBInteger.not_equal(TSBInteger.and(destParentPriv, SBWebDAVServer.wdpUnbind), SBWebDAVServer.wdpUnbind)) {
										urls[count] = destParent;
										privs[count] = SBWebDAVServer.wdpUnbind;
										count++;
									}
									String[] initResult = new String[count];
									ArrayHelper.initStrings(initResult, 0);
									reportNeedPrivileges((String[]) ArrayHelper.resizeArray(urls, initResult, false, true),
											(short[]) ArrayHelper.resizeArray(privs, new short[count], false, true));
									return;
								}
							} else {
								// When no destination exists, a move needs only unbind on the
								// source parent and bind on the destination parent.
								if (!(!TSBInteger.not_equal(TSBInteger.and(srcParentPriv, SBWebDAVServer.wdpUnbind), SBWebDAVServer.wdpUnbind)
										&& !TSBInteger.not_equal(TSBInteger.and(destParentPriv, SBWebDAVServer.wdpBind), SBWebDAVServer.wdpBind))) {
									String[] initURLs = new String[2];
									ArrayHelper.initStrings(initURLs, 0);
									String[] urls = (String[]) ArrayHelper.resizeArray(needURLs, initURLs, false, true);
									short[] privs = (short[]) ArrayHelper.resizeArray(needPrivs, new short[2], false, true);
									int count = 0;
									if (TSBInteger.not_equal(TSBInteger.and(srcParentPriv, SBWebDAVServer.wdpUnbind), SBWebDAVServer.wdpUnbind)) {
										urls[count] = srcParent;
										privs[count] = SBWebDAVServer.wdpUnbind;
										count++;
									}
									if (TSBInteger.not_equal(TSBInteger.and(destParentPriv, SBWebDAVServer.wdpBind), SBWebDAVServer.wdpBind)) {
										urls[count] = destParent;
										privs[count] = SBWebDAVServer.wdpBind;
										count++;
									}
									String[] initResult = new String[count];
									ArrayHelper.initStrings(initResult, 0);
									reportNeedPrivileges((String[]) ArrayHelper.resizeArray(urls, initResult, false, true),
											(short[]) ArrayHelper.resizeArray(privs, new short[count], false, true));
									return;
								}
							}
						} else if (doGetUserPrivileges(FCurrentRequest.getURL(), srcPriv)) {
							// This branch is also reached for a move when either parent privilege
							// lookup returned false, so such a move is checked like a copy.
							if (!destExists) {
								doGetUserPrivileges(destParent, destParentPriv);
								// A copy to a new location needs read on the source and bind on
								// the destination parent.
								if (!(!TSBInteger.not_equal(TSBInteger.and(srcPriv, SBWebDAVServer.wdpRead), SBWebDAVServer.wdpRead)
										&& !TSBInteger.not_equal(TSBInteger.and(destParentPriv, SBWebDAVServer.wdpBind), SBWebDAVServer.wdpBind))) {
									String[] initURLs = new String[2];
									ArrayHelper.initStrings(initURLs, 0);
									String[] urls = (String[]) ArrayHelper.resizeArray(needURLs, initURLs, false, true);
									short[] privs = (short[]) ArrayHelper.resizeArray(needPrivs, new short[2], false, true);
									int count = 0;
									if (TSBInteger.not_equal(TSBInteger.and(srcPriv, SBWebDAVServer.wdpRead), SBWebDAVServer.wdpRead)) {
										urls[count] = FCurrentRequest.getURL();
										privs[count] = SBWebDAVServer.wdpRead;
										count++;
									}
									if (TSBInteger.not_equal(TSBInteger.and(destParentPriv, SBWebDAVServer.wdpBind), SBWebDAVServer.wdpBind)) {
										urls[count] = destParent;
										privs[count] = SBWebDAVServer.wdpBind;
										count++;
									}
									String[] initResult = new String[count];
									ArrayHelper.initStrings(initResult, 0);
									reportNeedPrivileges((String[]) ArrayHelper.resizeArray(urls, initResult, false, true),
											(short[]) ArrayHelper.resizeArray(privs, new short[count], false, true));
									return;
								}
							} else {
								doGetUserPrivileges(destURL, destPriv);
								// Overwriting needs read on the source plus both write-content and
								// write-properties on the existing destination.
								if (!(!TSBInteger.not_equal(TSBInteger.and(srcPriv, SBWebDAVServer.wdpRead), SBWebDAVServer.wdpRead)
										&& (!TSBInteger.not_equal(TSBInteger.and(destPriv, SBWebDAVServer.wdpWriteContent), SBWebDAVServer.wdpWriteContent)
										&& !TSBInteger.not_equal(TSBInteger.and(destPriv, SBWebDAVServer.wdpWriteProps), SBWebDAVServer.wdpWriteProps)))) {
									String[] initURLs = new String[3];
									ArrayHelper.initStrings(initURLs, 0);
									String[] urls = (String[]) ArrayHelper.resizeArray(needURLs, initURLs, false, true);
									short[] privs = (short[]) ArrayHelper.resizeArray(needPrivs, new short[3], false, true);
									int count = 0;
									if (TSBInteger.not_equal(TSBInteger.and(srcPriv, SBWebDAVServer.wdpRead), SBWebDAVServer.wdpRead)) {
										urls[count] = FCurrentRequest.getURL();
										privs[count] = SBWebDAVServer.wdpRead;
										count++;
									}
									if (TSBInteger.not_equal(TSBInteger.and(destPriv, SBWebDAVServer.wdpWriteContent), SBWebDAVServer.wdpWriteContent)) {
										urls[count] = destURL;
										privs[count] = SBWebDAVServer.wdpWriteContent;
										count++;
									}
									if (TSBInteger.not_equal(TSBInteger.and(destPriv, SBWebDAVServer.wdpWriteProps), SBWebDAVServer.wdpWriteProps)) {
										urls[count] = destURL;
										privs[count] = SBWebDAVServer.wdpWriteProps;
										count++;
									}
									String[] initResult = new String[count];
									ArrayHelper.initStrings(initResult, 0);
									reportNeedPrivileges((String[]) ArrayHelper.resizeArray(urls, initResult, false, true),
											(short[]) ArrayHelper.resizeArray(privs, new short[count], false, true));
									return;
								}
							}
						}
						
						// Lock evaluation runs between enter and done on the global lock list. The
						// status is set while still inside, but the early return waits until
						// done() has run in the finally block.
						if (FGlobalLockList != null) {
							ifHeader = TElHTTPUtils.getHeaderByName(FCurrentRequest.getCustomHeaders(), "If");
							FGlobalLockList.enter(false);
							ArrayList locksToRemove = null;
							boolean unlocked;
							try {
								String url = FCurrentRequest.getURL();
								ArrayList[] locksOut = {null};
								TElWebDAVLock[] parentLock = {null};
								int[] lockStatus = new int[]{0};
								String[] respXML = new String[1];
								ArrayHelper.initStrings(respXML, 0);
								respXML[0] = FRespXML;
								// unlockURL may rewrite FRespXML through respXML. That text stays
								// in place and later counts toward the 207 decision in the
								// recursive branch.
								unlocked = unlockURL(url, ifHeader, locksOut, parentLock, lockStatus, respXML);
								locksToRemove = locksOut[0];
								FRespXML = respXML[0];
								if (!unlocked) {
									doStatusCode(lockStatus[0]);
								}
							} finally {
								FGlobalLockList.done();
								Object[] os = {locksToRemove};
								SBUtils.freeAndNil(os);
							}
							if (!unlocked) {
								return;
							}
						}
						
						if (resourceType(FCurrentRequest.getURL()).fpcOrdinal() == 2 && depth.fpcOrdinal() == 2) {
							// Collection copied with infinite depth: collect every entry below it
							copyURLs.add(SBWebDAVCommon.urlAddPostfixSlash(FCurrentRequest.getURL()));
							boolean enumFailed;
							try {
								// A nonzero result from the adapter ends the request with 500
								// before anything is copied. entries is freed either way.
								if (FFSAdapter.enumDirectoryEntries(FCurrentRequest.getURL(), "*", true, entries) != 0) {
									doStatusCode(500);
									enumFailed = true;
								} else {
									int last = entries.getCount() - 1;
									for (int i = 0; i <= last; i++) {
										String entryURL;
										// Entries of file type 2 get a trailing slash, matching
										// the form used for the root entry.
										if (entries.getItem(i).getFileType().fpcOrdinal() != 2) {
											String[] joined = new String[1];
											ArrayHelper.initStrings(joined, 0);
											joined[0] = "";
											ArrayHelper.concatPair(joined, SBWebDAVCommon.urlAddPostfixSlash(FCurrentRequest.getURL()),
													SBWebDAVCommon.urlFixSlashes(entries.getItem(i).getFullName()));
											entryURL = joined[0];
										} else {
											String[] joined = new String[1];
											ArrayHelper.initStrings(joined, 0);
											joined[0] = "";
											String[] parts = new String[3];
											ArrayHelper.initStrings(parts, 0);
											parts[0] = SBWebDAVCommon.urlAddPostfixSlash(FCurrentRequest.getURL());
											parts[1] = SBWebDAVCommon.urlFixSlashes(entries.getItem(i).getFullName());
											parts[2] = "/";
											ArrayHelper.concatAll(joined, parts);
											entryURL = joined[0];
										}
										copyURLs.add(entryURL);
									}
									enumFailed = false;
								}
							} finally {
								Object[] os = {entries};
								SBUtils.freeAndNil(os);
							}
							if (enumFailed) {
								return;
							}
							// Copy order comes from TURLCopyCompare, not from enumeration order.
							Collections.sort(copyURLs, new TURLCopyCompare());
							int count = copyURLs.getCount();
							for (int i = 0; i <= count - 1; i++) {
								// Each source URL is mapped to its place under destURL. The UID
								// check and the lock check both use curDest.
								curDest = SBWebDAVCommon.urlCalculateDestPath(FCurrentRequest.getURL(), destURL, copyURLs.getString(i));
								String errorXML;
								if (getCardDAVOptions().getUseCardDAV()) {
									if (TSBBoolean.assign(isAddressBook)) {
										// A failed content-type read ends the whole request with
										// 500, even though earlier entries in this loop may
										// already have been copied.
										doReadProperty(this, copyURLs.getString(i), "DAV:", "", contentType, null, propRead);
										if (TSBBoolean.not(propRead)) {
											doStatusCode(500);
											return;
										}
										// Only an exact "text/vcard" is accepted. Anything else
										// ends the request with 423 and a supported-address-data
										// error.
										boolean supported = SBStrUtils.stringEquals(TSBString.assign(contentType), "text/vcard");
										errorXML = "<?xml version=\"1.0\" encoding=\"utf-8\" ?><D:error xmlns:D=\"DAV:\" xmlns:C=\"urn:ietf:params:xml:ns:carddav\"><C:supported-address-data/></D:error>";
										if (!supported) {
											FRespXML = errorXML;
											doStatusCode(423);
											return;
										}
										TElDirInfo info = new TElVCard();
										boolean rejected = false;
										try {
											try {
												TElMemoryStream stream = new TElMemoryStream();
												try {
													readAllFile(copyURLs.getString(i), stream);
													stream.setPosition(0L);
													info.loadFromStream(stream);
												} finally {
													Object[] os = {stream};
													SBUtils.freeAndNil(os);
												}
											} catch (EElVCardCalError e) {
												TElDumper exceptionDumper = SBDumper.Dumper;
												if (exceptionDumper != null && exceptionDumper.getLevel().fpcOrdinal() != 0) {
													SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "ProcessCopyReq", e);
												}
												// A parse error with code 1 keeps the
												// supported-address-data body; any other code
												// reports valid-address-data instead.
												if (e.getErrorCode() != 1) {
													errorXML = "<?xml version=\"1.0\" encoding=\"utf-8\" ?><D:error xmlns:D=\"DAV:\" xmlns:C=\"urn:ietf:params:xml:ns:carddav\"><C:valid-address-data/></D:error>";
												}
												FRespXML = errorXML;
												doStatusCode(423);
												rejected = true;
											}
											if (!rejected) {
												TElDirInfoPropertiesList property = info.getProperty("UID");
												if (property != null && getCardDAVOptions().getOnCheckUIDUniqueness().method.method != null) {
													// uidUnique is reset to false, so a handler that
													// leaves it untouched rejects the entry. The check
													// runs only when the card has a UID and a handler is
													// assigned.
													TSBBoolean.assign(false).fpcDeepCopy(uidUnique);
													getCardDAVOptions().getOnCheckUIDUniqueness().invoke(this, curDest, FPrincipal, property, uidUnique);
													if (TSBBoolean.not(uidUnique)) {
														FRespXML = "<?xml version=\"1.0\" encoding=\"utf-8\" ?><D:error xmlns:D=\"DAV:\" xmlns:C=\"urn:ietf:params:xml:ns:carddav\"><C:no-uid-conflict/></D:error>";
														doStatusCode(423);
														rejected = true;
													}
												}
											}
										} finally {
											Object[] os = {info};
											SBUtils.freeAndNil(os);
										}
										if (rejected) {
											return;
										}
									}
								} else if (getCalDAVOptions().getUseCalDAV() && TSBBoolean.assign(isCalendar)) {
									// These calendar checks mirror the CardDAV ones, using
									// "text/calendar" and the caldav namespace.
									doReadProperty(this, copyURLs.getString(i), "DAV:", "", contentType, null, propRead);
									if (TSBBoolean.not(propRead)) {
										doStatusCode(500);
										return;
									}
									boolean supported = SBStrUtils.stringEquals(TSBString.assign(contentType), "text/calendar");
									errorXML = "<?xml version=\"1.0\" encoding=\"utf-8\" ?><D:error xmlns:D=\"DAV:\" xmlns:C=\"urn:ietf:params:xml:ns:caldav\"><C:supported-address-data/></D:error>";
									if (!supported) {
										FRespXML = errorXML;
										doStatusCode(423);
										return;
									}
									TElDirInfo info = new TElVCalendar();
									boolean rejected = false;
									try {
										try {
											TElMemoryStream stream = new TElMemoryStream();
											try {
												readAllFile(copyURLs.getString(i), stream);
												stream.setPosition(0L);
												info.loadFromStream(stream);
											} finally {
												Object[] os = {stream};
												SBUtils.freeAndNil(os);
											}
										} catch (EElVCardCalError e) {
											TElDumper exceptionDumper = SBDumper.Dumper;
											if (exceptionDumper != null && exceptionDumper.getLevel().fpcOrdinal() != 0) {
												SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "ProcessCopyReq", e);
											}
											if (e.getErrorCode() != 1) {
												errorXML = "<?xml version=\"1.0\" encoding=\"utf-8\" ?><D:error xmlns:D=\"DAV:\" xmlns:C=\"urn:ietf:params:xml:ns:caldav\"><C:valid-address-data/></D:error>";
											}
											FRespXML = errorXML;
											doStatusCode(423);
											rejected = true;
										}
										if (!rejected) {
											TElDirInfoPropertiesList property = info.getProperty("UID");
											if (property != null && getCalDAVOptions().getOnCheckUIDUniqueness().method.method != null) {
												TSBBoolean.assign(false).fpcDeepCopy(uidUnique);
												getCalDAVOptions().getOnCheckUIDUniqueness().invoke(this, curDest, FPrincipal, property, uidUnique);
												if (TSBBoolean.not(uidUnique)) {
													FRespXML = "<?xml version=\"1.0\" encoding=\"utf-8\" ?><D:error xmlns:D=\"DAV:\" xmlns:C=\"urn:ietf:params:xml:ns:caldav\"><C:no-uid-conflict/></D:error>";
													doStatusCode(423);
													rejected = true;
												}
											}
										}
									} finally {
										Object[] os = {info};
										SBUtils.freeAndNil(os);
									}
									if (rejected) {
										return;
									}
								}
								
								// Per-entry failures are collected into the multistatus response
								TElWebDAVLock lock = urlLocked(curDest);
								if (lock == null) {
									if (resourceCopy(copyURLs.getString(i), curDest, ADeleteOnFinish, toDeleteList, overwrite) == 0) {
										// Every registered property is considered here, not only
										// those the source has. The single-resource branch uses
										// buildPropnameList on the source instead.
										int lastProperty = getPropertiesCount() - 1;
										for (int j = 0; j <= lastProperty; j++) {
											TElWebDAVProperty property = getPropertyByIndex(j);
											int nsCompare = ArrayHelper.compareStrings(property.getNS(), "DAV:");
											boolean copyProperty;
											// DAV:displayname is not copied but set to the
											// destination's resource name. DAV:getetag gets a
											// fresh 20-character random value, and other
											// properties are copied only when getCopy is true.
											if (nsCompare == 0 && ArrayHelper.compareStrings(property.getName(), "displayname") == 0) {
												String displayName = SBWebDAVCommon.urlExtractResourceName(curDest);
												TSBString.assign(displayName).fpcDeepCopy(propValue);
												copyProperty = true;
											} else if (ArrayHelper.compareStrings(property.getNS(), "DAV:") != 0
													|| ArrayHelper.compareStrings(property.getName(), "getetag") != 0) {
												copyProperty = property.getCopy();
												// A read or write failure adds one 500 entry and
												// stops property copying for this entry only. The
												// outer loop goes on with the next URL.
												if (property.getCopy() && !property.read(copyURLs.getString(i), propValue)) {
													String[] response = new String[1];
													ArrayHelper.initStrings(response, 0);
													response[0] = FRespXML;
													String[] parts = new String[5];
													ArrayHelper.initStrings(parts, 0);
													parts[0] = FRespXML;
													parts[1] = "<d:response><d:href>";
													parts[2] = copyURLs.getString(i);
													parts[3] = "</d:href>";
													parts[4] = "<d:status>HTTP/1.1 500 Internal Server Error</d:status></d:response>";
													ArrayHelper.concatAll(response, parts);
													FRespXML = response[0];
													break;
												}
											} else {
												String etag = SBWebDAVCommon.generateRandomStr(20);
												TSBString.assign(etag).fpcDeepCopy(propValue);
												copyProperty = true;
											}
											if (copyProperty && !property.write(curDest, TSBString.assign(propValue))) {
												String[] response = new String[1];
												ArrayHelper.initStrings(response, 0);
												response[0] = FRespXML;
												String[] parts = new String[5];
												ArrayHelper.initStrings(parts, 0);
												parts[0] = FRespXML;
												parts[1] = "<d:response><d:href>";
												parts[2] = copyURLs.getString(i);
												parts[3] = "</d:href>";
												parts[4] = "<d:status>HTTP/1.1 500 Internal Server Error</d:status></d:response>";
												ArrayHelper.concatAll(response, parts);
												FRespXML = response[0];
												break;
											}
											// On a move, properties are removed from the source
											// when the destination has resource type 1 and
											// DeleteWithProperties is set.
											if (resourceType(curDest).fpcOrdinal() == 1 && ADeleteOnFinish && getDeleteWithProperties()) {
												property.remove(copyURLs.getString(i));
											}
										}
									} else {
										// A failed resourceCopy is reported as a 500 entry, and
										// the remaining entries are still processed.
										String[] response = new String[1];
										ArrayHelper.initStrings(response, 0);
										response[0] = FRespXML;
										String[] parts = new String[5];
										ArrayHelper.initStrings(parts, 0);
										parts[0] = FRespXML;
										parts[1] = "<d:response><d:href>";
										parts[2] = copyURLs.getString(i);
										parts[3] = "</d:href>";
										parts[4] = "<d:status>HTTP/1.1 500 Internal Server Error</d:status></d:response>";
										ArrayHelper.concatAll(response, parts);
										FRespXML = response[0];
									}
								} else {
									String[] response = new String[1];
									ArrayHelper.initStrings(response, 0);
									response[0] = FRespXML;
									String[] parts = new String[6];
									ArrayHelper.initStrings(parts, 0);
									parts[0] = FRespXML;
									parts[1] = "<d:response><d:href>";
									// The href carries the lock's URL rather than curDest.
									parts[2] = lock.getURL();
									parts[3] = "</d:href>";
									parts[4] = "<d:status>HTTP/1.1 423 Locked</d:status>";
									parts[5] = "<d:error><d:lock-token-submitted/></d:error></d:response>";
									ArrayHelper.concatAll(response, parts);
									FRespXML = response[0];
								}
							}
							// Any text in FRespXML at this point turns the reply into a 207
							// multistatus, including text that unlockURL left there. Only an empty
							// FRespXML falls through to the 201/204 below.
							String respXML = FRespXML;
							int respLength;
							if (respXML == null) {
								respLength = 0;
							} else {
								respLength = respXML.length();
							}
							if (respLength > 0) {
								String[] wrapped = new String[1];
								ArrayHelper.initStrings(wrapped, 0);
								wrapped[0] = FRespXML;
								String[] parts = new String[3];
								ArrayHelper.initStrings(parts, 0);
								parts[0] = "<?xml version=\"1.0\" encoding=\"utf-8\" ?><d:multistatus xmlns:d=\"DAV:\">";
								parts[1] = FRespXML;
								parts[2] = "</d:multistatus>";
								ArrayHelper.concatAll(wrapped, parts);
								FRespXML = wrapped[0];
								doStatusCode(207);
								return;
							}
						} else {
							// In the single-resource path, a lock on the destination ends with 423
							// and a lock-token-submitted error naming the lock's URL.
							TElWebDAVLock lock = urlLocked(destURL);
							if (lock != null) {
								String[] response = new String[1];
								ArrayHelper.initStrings(response, 0);
								response[0] = FRespXML;
								String[] parts = new String[4];
								ArrayHelper.initStrings(parts, 0);
								parts[0] = "<?xml version=\"1.0\" encoding=\"utf-8\" ?><D:error xmlns:D=\"DAV:\"><D:lock-token-submitted><D:href>";
								parts[1] = xmlEscapeText(lock.getURL());
								parts[2] = "</D:href></D:lock-token-submitted>";
								parts[3] = "</D:error>";
								ArrayHelper.concatAll(response, parts);
								FRespXML = response[0];
								doStatusCode(423);
								return;
							}
							// A failed copy ends with 500 before any property is touched.
							if (resourceCopy(FCurrentRequest.getURL(), destURL, ADeleteOnFinish, toDeleteList, overwrite) != 0) {
								doStatusCode(500);
								return;
							}
							ArrayList propNames = new ArrayList();
							boolean failed = false;
							try {
								// Properties follow the same displayname/getetag rules as the
								// recursive branch. A failure gives 500 even though the resource
								// itself has already been copied.
								buildPropnameList(FCurrentRequest.getURL(), propNames);
								int last = propNames.getCount() - 1;
								for (int i = 0; i <= last; i++) {
									TElWebDAVProperty item = (TElWebDAVProperty) propNames.getItem(i);
									int nsCompare = ArrayHelper.compareStrings(item.getNS(), "DAV:");
									boolean copyProperty;
									if (nsCompare == 0 && ArrayHelper.compareStrings(item.getName(), "displayname") == 0) {
										String displayName = SBWebDAVCommon.urlExtractResourceName(destURL);
										TSBString.assign(displayName).fpcDeepCopy(propValue);
										copyProperty = true;
									} else if (ArrayHelper.compareStrings(item.getNS(), "DAV:") != 0
											|| ArrayHelper.compareStrings(item.getName(), "getetag") != 0) {
										copyProperty = item.getCopy();
										if (item.getCopy() && !item.read(FCurrentRequest.getURL(), propValue)) {
											failed = true;
											break;
										}
									} else {
										String etag = SBWebDAVCommon.generateRandomStr(20);
										TSBString.assign(etag).fpcDeepCopy(propValue);
										copyProperty = true;
									}
									if (copyProperty && !item.write(destURL, TSBString.assign(propValue))) {
										failed = true;
										break;
									}
									if (resourceType(destURL).fpcOrdinal() == 1 && ADeleteOnFinish && getDeleteWithProperties()) {
										item.remove(FCurrentRequest.getURL());
									}
								}
								if (failed) {
									doStatusCode(500);
								}
							} finally {
								Object[] os = {propNames};
								SBUtils.freeAndNil(os);
							}
							if (failed) {
								return;
							}
						}
						// A missing Overwrite with an existing destination already returned 412.
						// So this yields 201 for a newly created destination and 204 when one was
						// replaced.
						if (!overwrite || !destExists) {
							doStatusCode(201);
						} else {
							doStatusCode(204);
						}
					} finally {
						// Sources of a move are removed once the copy is done
						if (toDeleteList.getCount() > 0) {
							// This block runs on every exit, including early returns and
							// exceptions. Anything already queued in toDeleteList is deleted even
							// when a later entry ended the request, in the order set by
							// TURLDeleteCompare.
							Collections.sort(toDeleteList, new TURLDeleteCompare());
							int last = toDeleteList.getCount() - 1;
							for (int i = 0; i <= last; i++) {
								resourceDelete(toDeleteList.getString(i));
							}
							Object[] os = {toDeleteList};
							SBUtils.freeAndNil(os);
						}
						Object[] os = {copyURLs};
						SBUtils.freeAndNil(os);
						String[] srcParentRef = new String[1];
						ArrayHelper.initStrings(srcParentRef, 0);
						srcParentRef[0] = srcParent;
						SBUtils.releaseString(srcParentRef);
						String[] destParentRef = new String[1];
						ArrayHelper.initStrings(destParentRef, 0);
						destParentRef[0] = destParent;
						SBUtils.releaseString(destParentRef);
						String[] ifHeaderRef = new String[1];
						ArrayHelper.initStrings(ifHeaderRef, 0);
						ifHeaderRef[0] = ifHeader;
						SBUtils.releaseString(ifHeaderRef);
						SBUtils.releaseString(propValue);
						String[] destURLRef = new String[1];
						ArrayHelper.initStrings(destURLRef, 0);
						destURLRef[0] = destURL;
						SBUtils.releaseString(destURLRef);
						String[] curDestRef = new String[1];
						ArrayHelper.initStrings(curDestRef, 0);
						curDestRef[0] = curDest;
						SBUtils.releaseString(curDestRef);
						String[] destinationRef = new String[1];
						ArrayHelper.initStrings(destinationRef, 0);
						destinationRef[0] = destination;
						SBUtils.releaseString(destinationRef);
					}
					return;
				}
				statusCode = 403;
			}
			doStatusCode(statusCode);
		} catch (Throwable undeclared) {
			throw rethrow(undeclared);
		}
	}


    /**
     * Handles a DELETE request. Only one status is set per call, and every early return is inside
     * the try, so the URL list and strings are always released.
     */
    public final void processDeleteReq() {
        TElStringList list;
        TElVFSEntryInformationList dirs;
        TSBBoolean exists;
        String parentURL;
        TSBInteger perms;
        TSBWebDAVDepth depth;
        TSBFileType fileType;
        TElWebDAVLock lock_;
        ArrayList lockedUrls;
        String s;

        exists = new TSBBoolean();
        perms = new TSBInteger();
        depth = TSBWebDAVDepth.wddZero;
        s = "";

        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "ProcessDeleteReq", "" +
                                                                                                                                                   "FCurrentRequest URL: " + FCurrentRequest.getURL());
        }

        dirs = new TElVFSEntryInformationList();
        list = new TElStringList();
        parentURL = "";
        try {

            // A missing resource gives 404. If the flag filled in by resourceExists comes back
            // set, the result is 403 and nothing is deleted.
            if (!resourceExists(FCurrentRequest.getURL(), exists)) {
                doStatusCode(404);
            } else if (TSBBoolean.assign(exists)) {
                doStatusCode(403);
            } else {
                parentURL = SBWebDAVCommon.urlExtractParent(FCurrentRequest.getURL());
                // The unbind privilege is checked on the parent URL, not the target. If
                // doGetUserPrivileges returns false, deletion goes ahead without this check.
                if (doGetUserPrivileges(parentURL, perms) && TSBInteger.not_equal(TSBInteger.and(perms, SBWebDAVServer.wdpUnbind), SBWebDAVServer.wdpUnbind)) {
                    reportNeedPrivileges(parentURL, SBWebDAVServer.wdpUnbind);
                } else {

                    fileType = resourceType(FCurrentRequest.getURL());
                    // ordinal 2 is a folder; anything else is deleted as a single resource
                    if (fileType.fpcOrdinal() != 2) {
                        list.add(FCurrentRequest.getURL());
                    } else {
                        try {
                            // A Depth header that cannot be parsed falls back to infinity, unless
                            // the default handler asks for the exception to be rethrown.
                            depth = SBWebDAVCommon.strToDepth(TElHTTPUtils.getHeaderByName(FCurrentRequest.getCustomHeaders(), "Depth"));
                        } catch (Exception __ex) {
                            if (SBBaseClasses.defaultExceptionHandler(__ex)) {
                                throw __ex;
                            }
                            depth = TSBWebDAVDepth.wddInfinity; // default value
                        }
                        // folders can only be deleted with infinite depth
                        if (depth.fpcOrdinal() != 2) {
                            doStatusCode(400);
                            return;
                        }

                        // The folder itself is listed with a trailing slash, matching the form
                        // used for subfolder entries below.
                        list.add(SBWebDAVCommon.urlAddPostfixSlash(FCurrentRequest.getURL()));

                        try {
                            // Entry names are appended to the folder URL, and subfolders get a
                            // trailing slash. A nonzero result aborts with 500 before anything is
                            // deleted.
                            if (FFSAdapter.enumDirectoryEntries(FCurrentRequest.getURL(), "*", true, dirs) == 0) {
                                for (int tmpForVar1 = 0, tmpUpToVar1 = dirs.getCount() - 1; tmpForVar1 <= tmpUpToVar1; tmpForVar1++) {
                                    if (dirs.getItem(tmpForVar1).getFileType().fpcOrdinal() != 2) {
                                        list.add(SBWebDAVCommon.urlAddPostfixSlash(FCurrentRequest.getURL()) + SBWebDAVCommon.urlFixSlashes(dirs.getItem(tmpForVar1).getFullName()));
                                    } else {
                                        list.add(SBWebDAVCommon.urlAddPostfixSlash(FCurrentRequest.getURL()) + SBWebDAVCommon.urlFixSlashes(dirs.getItem(tmpForVar1).getFullName()) + "/");
                                    }
                                }
                            } else {
                                doStatusCode(500);
                                return;
                            }
                        } finally {
                            SBUtils.freeAndNil(new Object[]{dirs});
                        }
                        // The loop below deletes in list order, so this comparator decides which
                        // entries are removed first.
                        Collections.sort(list, new TURLDeleteCompare());
                    }
                    if (FGlobalLockList != null) {
                        // The If header carries the lock tokens handed to unlockURL. The lock list
                        // stays entered until the finally block calls done.
                        s = TElHTTPUtils.getHeaderByName(FCurrentRequest.getCustomHeaders(), "If");
                        FGlobalLockList.enter(false);
                        lockedUrls = null;
                        boolean unlocked;
                        try {
                            // The single-element arrays act as out parameters. unlockURL may
                            // extend FRespXML.
                            ArrayList[] lockedUrlsRef = {null};
                            int[] statusRef = {0};
                            String[] respXMLRef = {FRespXML};
                            unlocked = unlockURL(FCurrentRequest.getURL(), s, lockedUrlsRef, new TElWebDAVLock[]{null}, statusRef, respXMLRef);
                            lockedUrls = lockedUrlsRef[0];
                            FRespXML = respXMLRef[0];
                            if (!unlocked) {
                                doStatusCode(statusRef[0]);
                            } else {
                                // Only locks whose URL equals the request URL are dropped here.
                                // Locks on entries inside the folder stay, and the loop below
                                // checks them.
                                for (int tmpForVar2 = 0, tmpUpToVar2 = lockedUrls.getCount() - 1; tmpForVar2 <= tmpUpToVar2; tmpForVar2++) {
                                    if (ArrayHelper.compare(((TElWebDAVLock) lockedUrls.getItem(tmpForVar2)).getURL(), FCurrentRequest.getURL()) == 0) {
                                        FGlobalLockList.remove(((TElWebDAVLock) lockedUrls.getItem(tmpForVar2)));
                                    }

                                }


                            }
                        } finally {
                            FGlobalLockList.done();
                            SBUtils.freeAndNil(new Object[]{lockedUrls});
                        }
                        // Returning after the finally block means the lock list is released and
                        // lockedUrls freed before leaving.
                        if (!unlocked) {
                            return;
                        }
                    }

                    // An entry is deleted if it has no lock, or if urlChild holds for its lock URL
                    // against the request URL. Other entries are skipped with 423, and the loop
                    // keeps going.
                    for (int tmpForVar3 = 0, tmpUpToVar3 = list.getCount() - 1; tmpForVar3 <= tmpUpToVar3; tmpForVar3++) {
                        lock_ = urlLocked(list.getString(tmpForVar3));
                        if ((lock_ == null) || (SBWebDAVCommon.urlChild(lock_.getURL(), FCurrentRequest.getURL()))) {
                            // A failed delete does not stop the loop. It adds a 500 response for
                            // that href.
                            if (resourceDelete(list.getString(tmpForVar3)) != 0) {
                                FRespXML = "" + (FRespXML == null ? "" : FRespXML) + "" + "" +
                                                   "<d:response><d:href>" +
                                                   list.getString(tmpForVar3) + "</d:href>" +
                                                   "<d:status>HTTP/1.1 500 Internal Server Error</d:status></d:response>";
                            }
                        } else {
                            // The href reported is the lock's URL, not the entry's URL.
                            FRespXML = "" + (FRespXML == null ? "" : FRespXML) + "" + "" +
                                               "<d:response><d:href>" + lock_.getURL() +
                                               "</d:href>" +
                                               "<d:status>HTTP/1.1 423 Locked</d:status>" +
                                               "<d:error><d:lock-token-submitted/></d:error></d:response>";
                        }
                    }
                    // Any text in FRespXML, including text added by unlockURL, turns the reply
                    // into a 207 multistatus. Otherwise the reply is 204.
                    if ((FRespXML == null ? 0 : FRespXML.length()) <= 0) {
                        doStatusCode(204);
                    } else {
                        FRespXML = "" + "<?xml version=\"1.0\" encoding=\"utf-8\" ?>" +
                                           "<d:multistatus xmlns:d=\"DAV:\">" +
                                           FRespXML + "</d:multistatus>";
                        doStatusCode(207);
                    }
                }

            }

        } finally {
            SBUtils.freeAndNil(new Object[]{list});
            SBUtils.releaseString(new String[]{s});
            SBUtils.releaseString(new String[]{parentURL});
        }
    }


    /**
     * Handles a free-busy REPORT on a folder resource by passing the requested time range to the
     * OnCalculateFreeBusy handler.
     */
    public final void processFreeBusyReport(TElXMLDOMElement _base) {
        TElWebDAVFreeBusyRequest req;
        TSBFileType fileType;
        TSBInteger perms;
        TElDirInfo cal;

        perms = new TSBInteger();
        fileType = TSBFileType.sftUnknown;

        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {

            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "ProcessFreeBusyReport", "" +
                                                                                                                                                        "Base LocalName: " + _base.getLocalName());


            // At trace level the whole report body is written to the dump.
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "ProcessFreeBusyReport", "" +
                                                                                                                                                        "Base: " + _base.getInnerXML());


            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "ProcessFreeBusyReport", "" +
                                                                                                                                                        "FCurrentRequest URL: " + FCurrentRequest.getURL());
        }
        // the report needs an assigned handler and a folder (ordinal 2) resource
        if ((getCalDAVOptions().getOnCalculateFreeBusy().method.method == null) || (resourceType(FCurrentRequest.getURL()).fpcOrdinal() != 2)) {
            doStatusCode(403);
        } else {
            // Perms starts at -1, so every bit is set. If doGetUserPrivileges returns true but
            // leaves perms unchanged, -1 and 256 gives 256, and the check passes.
            TSBInteger.assign(-1).fpcDeepCopy(perms);
            // Access needs bit 256 on the target URL itself. A false return from
            // doGetUserPrivileges skips the check.
            if (!doGetUserPrivileges(FCurrentRequest.getURL(), perms) || !TSBInteger.not_equal(TSBInteger.and(perms, 256), 256)) {
                req = new TElWebDAVFreeBusyRequest();
                try {
                    if (!req.loadFromXML(_base)) {
                        doStatusCode(400);
                    } else {
                        // A null result from the handler becomes 500.
                        cal = getCalDAVOptions().getOnCalculateFreeBusy().invoke(this, FCurrentRequest.getURL(), req.getTimeRange().getStart(), req.getTimeRange().getEnd_());
                        if (cal != null) {
                            try {
                                // The handler's result is written to the response body as
                                // text/calendar, then freed even if saving throws.
                                cal.saveToStream(FResponse);
                                FCurrentResponse.setContentType("text/calendar");
                                doStatusCode(200);
                            } finally {
                                SBUtils.freeAndNil(new Object[]{cal});
                            }
                        } else {
                            doStatusCode(500);
                        }
                    }
                } finally {
                    SBUtils.freeAndNil(new Object[]{req});
                }
            } else {
                reportNeedPrivileges(FCurrentRequest.getURL(), (short) 256);
            }
        }
    }
	
	public final void processGetReq()
	{
		TSBInteger errcode;
		long fs;
		TSBString lastModified;
		byte[] buffer, tmp;
		TSBString path;
		int n;
		TSBBoolean processed, fileExists, CloseConn;
		EventSender fhandle;
		TSBInteger privileges;
		TSBString contentType;
		String[] msg;
		
		processed = new TSBBoolean();
		fileExists = new TSBBoolean();
		CloseConn = new TSBBoolean();
		lastModified = new TSBString();
		contentType = new TSBString();
		path = new TSBString();
		errcode = new TSBInteger();
		buffer = new byte[]{};
		fhandle = null;
		privileges = new TSBInteger();
		TElVFSOutputFileHandle outputHandle = new TElVFSOutputFileHandle();
		
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			msg = new String[1];
			ArrayHelper.initSlot(msg, 0);
			msg[0] = "";
			ArrayHelper.appendPart(msg, "FCurrentRequest Connection: ", FCurrentRequest.getConnection());
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "ProcessGetReq", msg[0]);
			msg = new String[1];
			ArrayHelper.initSlot(msg, 0);
			msg[0] = "";
			ArrayHelper.appendPart(msg, "FCurrentRequest URL: ", FCurrentRequest.getURL());
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "ProcessGetReq", msg[0]);
		}

		// Captured before any early return so the finally block can close the connection once the
		// response is complete.
		TSBBoolean.assign(SBStrUtils.stringEquals(FCurrentRequest.getConnection(), "CLOSE")).fpcDeepCopy(CloseConn);
		
		// Privileges are enforced only when doGetUserPrivileges returns true. This return comes
		// before the try, so the finally block (responseComplete, close) does not run for it.
		if (doGetUserPrivileges(FCurrentRequest.getURL(), privileges) && TSBInteger.not_equal(TSBInteger.and(privileges, SBWebDAVServer.wdpRead), SBWebDAVServer.wdpRead))
		{
			reportNeedPrivileges(FCurrentRequest.getURL(), SBWebDAVServer.wdpRead);
			return;
		}
		
		try
		{
			// Defaults to true; a BeforeDownload handler may clear it, which leads to 403 below.
			TSBBoolean.assign(true).fpcDeepCopy(processed);
			TSBString.assign(FCurrentRequest.getURL()).fpcDeepCopy(path);
			if (FOnBeforeDownload.method.method != null)
				FOnBeforeDownload.invoke(this, path, processed);
			
			if (!TSBBoolean.not(processed))
			{
				if (!resourceExists(TSBString.assign(path), fileExists))
				{
					doStatusCode(404);
					sendResponseHeaders(FCurrentRequest, FCurrentResponse);
				}
				else if (resourceType(TSBString.assign(path)).fpcOrdinal() != 1)
				{
					doStatusCode(204);
					sendResponseHeaders(FCurrentRequest, FCurrentResponse);
				}
				else
				{
					if (!SBUtils.isEmptyDateTime(FCurrentRequest.getIfModifiedSince()))
					{
						TElWebDAVProperty prop = getProperty("DAV:", "getlastmodified");
						if (prop == null || !prop.read(TSBString.assign(path), lastModified))
						{
							doStatusCode(500);
							sendResponseHeaders(FCurrentRequest, FCurrentResponse);
							return;
						}
						else if (SBUtils.dateTimeCompare(TElHTTPUtils.httpTimeToDateTime(TSBString.assign(lastModified)), FCurrentRequest.getIfModifiedSince()) < 0)
						{
							doStatusCode(304);
							sendResponseHeaders(FCurrentRequest, FCurrentResponse);
							return;
						}
					}
					
					// get type
					TElWebDAVProperty typeProp = getProperty("DAV:", "getcontenttype"); 
					if (typeProp == null || !typeProp.read(TSBString.assign(path), contentType))
						FCurrentResponse.setContentType("text/plain");
					else
						FCurrentResponse.setContentType(TSBString.assign(contentType));
					
					// get length
					long fresult = 0;
					TElWebDAVProperty lengthProp = getProperty("DAV:", "getcontentlength");
					// The content length is read as a string and must parse as an Int64; it is the
					// full size before any range is applied.
					if (lengthProp == null || !lengthProp.read(TSBString.assign(path), contentType))
					{
						doStatusCode(500);
						sendResponseHeaders(FCurrentRequest, FCurrentResponse);
						return;
					}
					else
						fresult = SBStrUtils.strToInt64(TSBString.assign(contentType));
					if (!SBWebDAVServer.rangePresent(FCurrentRequest))
					{
						doStatusCode(200);
						fs = 0;
					}
					else
					{
						long rangeStart = FCurrentRequest.getAcceptRanges().getRangeStart(0);
						long rangeEnd = FCurrentRequest.getAcceptRanges().getRangeEnd(0);
					    // -2 marks an omitted bound. With no start, rangeEnd holds the suffix
					    // length: size 1000 and "bytes=-100" gives 900..999. With no end, the end
					    // becomes size-1: "bytes=500-" gives 500..999.
					    if (rangeStart == -2)
					    {
					        rangeStart = fresult - rangeEnd;
					        rangeEnd = fresult - 1;
					    }
					    else if (rangeEnd == -2)
					        rangeEnd = fresult - 1;
					    
					    FCurrentResponse.setContentRangeStart(rangeStart);
					    FCurrentResponse.setContentRangeEnd(rangeEnd);
					    // The full size stays -1 unless checkRange accepts the range.
					    FCurrentResponse.setContentRangeFullSize(-1);
					    if (!SBWebDAVServer.checkRange(FCurrentRequest, fresult))
					    {
					        doStatusCode(416);
					        sendResponseHeaders(FCurrentRequest, FCurrentResponse);
					        return;
					    }
					    // restricting number of bytes to send to the range
						FCurrentResponse.setContentRangeFullSize(fresult);
					    // fresult now counts only the bytes in the range: 900..999 gives 100.
					    fresult = rangeEnd - rangeStart + 1;
					    fs = rangeStart;
					    doStatusCode(206);
					}
					// opening file
					n = 0;
					// fileOpen reports success as 0; any other result is answered with 404.
					if (FFSAdapter.fileOpen(TSBString.assign(path), 1, TSBFileShareMode.ssmDenyWrite, outputHandle) != n)
					{
						doStatusCode(404);
						sendResponseHeaders(FCurrentRequest, FCurrentResponse);
						return;
					}
					else 
						fhandle = outputHandle.Handle;
					// Seeks only for ranged requests; a seek result below 0 yields 416.
					if (!SBWebDAVServer.rangePresent(FCurrentRequest) || FFSAdapter.fileSeek(fhandle, fs, TSBFileSeekOrigin.sfsoBegin) >= 0)
					{
						setResponseHeaders(CloseConn);
						FCurrentResponse.setContentLength(fresult);
					    sendResponseHeaders(FCurrentRequest, FCurrentResponse);
					    // The buffer is capped by the bytes still due, so no more than
					    // Content-Length bytes are read. With 100 bytes left and a send buffer of
					    // 64, reads are 64 then 36.
					    tmp = new byte[(int)SBUtils.min(fresult, FSendBufferSize)];
					    buffer = (byte[])ArrayHelper.replaceArray(buffer, tmp, false, true);
					    // sending
					    while (true)
					    {
							n = (buffer != null) ? buffer.length : 0;
						    n = FFSAdapter.fileRead(fhandle, (byte[])buffer, 0, n, errcode);
						    // Headers were already sent here, so the 500 only sets a status; the
						    // finally block still completes the response.
						    if (TSBInteger.not_equal(errcode, 0))
						    {
						        doStatusCode(500);
						        return;
						    }
						    if (n > 0)
						    {
						        FHTTPSServer.sendResponseData(buffer, 0, n); 
						        fresult = fresult - n;
						        tmp = new byte[(int)SBUtils.min(fresult, FSendBufferSize)];
						        buffer = (byte[])ArrayHelper.replaceArray(buffer, tmp, false, true);
						    }
						    else if (n == 0)
						    	break;
					    }
					    // sending is completed
					    if (FOnTransferFinished.method.method != null)
					        FOnTransferFinished.invoke(this); 
					} else
					{
				        FCurrentResponse.setContentRangeFullSize(-1);
				        doStatusCode(416);
				        sendResponseHeaders(FCurrentRequest, FCurrentResponse);
					}
				}
			}
			else
			{
				doStatusCode(403); 
				sendResponseHeaders(FCurrentRequest, FCurrentResponse);
				return;
			}
		}
		finally
		{
			// Runs on every exit inside the try, including the 404, 304, 416 and 500 returns.
			if (fhandle != null)
				FFSAdapter.fileClose(fhandle); 
			FHTTPSServer.responseComplete();
			byte[][] released = new byte[1][];
			ArrayHelper.clearSlot(released, 0);
			released[0] = buffer;
			SBUtils.releaseArray(released);
			
			if (TSBBoolean.assign(CloseConn))
				FHTTPSServer.close(false);
		}
	}

	public final void processHeadReq()
	{
		TSBString contentType;
		TSBInteger privileges;
		TSBBoolean fileExists;
		String[] msg;
		
		contentType = new TSBString();
		privileges = new TSBInteger();
		fileExists = new TSBBoolean();
		
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			msg = new String[1];
			ArrayHelper.initSlot(msg, 0);
			msg[0] = "";
			ArrayHelper.appendPart(msg, "FCurrentRequest URL: ", FCurrentRequest.getURL());
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "ProcessHeadReq", msg[0]);
		}
		
		// Unlike GET, existence is checked before privileges, so a missing resource gives 404
		// whatever the caller's rights.
		if (!resourceExists(FCurrentRequest.getURL(), fileExists))
		{
			doStatusCode(404);
			return;
		}
		else if (doGetUserPrivileges(FCurrentRequest.getURL(), privileges) && TSBInteger.not_equal(TSBInteger.and(privileges, SBWebDAVServer.wdpRead), SBWebDAVServer.wdpRead))
		{
			reportNeedPrivileges(FCurrentRequest.getURL(), SBWebDAVServer.wdpRead);
			return;
		}
		doStatusCode(200);
		
		// Resource type ordinal 2 gets the directory content type and no length.
		if (resourceType(FCurrentRequest.getURL()).fpcOrdinal() == 2)
			FCurrentResponse.setContentType("httpd/unix-directory");
		else
		{
			if (getProperty("DAV:", "getcontentlength").read(FCurrentRequest.getURL(), contentType))
				FCurrentResponse.setContentLength(SBStrUtils.strToInt64(TSBString.assign(contentType)));
			if (getProperty("DAV:", "getcontenttype").read(FCurrentRequest.getURL(), contentType))
				FCurrentResponse.setContentType(TSBString.assign(contentType));
			else
				FCurrentResponse.setContentType("text/plain");
		}
	}

	public final void processHeaders(TElHTTPServerRequestParams requestParams, TSBBoolean shouldExit) throws Exception
	{
		intProcessHeaders(requestParams, false, shouldExit);
		// For method ordinals 6 and 1, initProcessPutReq may reject the request before its body
		// arrives.
		if (FCurrentRequest.getMethod().fpcOrdinal() == 6 || FCurrentRequest.getMethod().fpcOrdinal() == 1)
		{
			if (!initProcessPutReq())
			{
				// answer at once and ignore the request body
				sendResponse();
				// Makes the incoming body be ignored, since the response has already been sent.
				FSkipData = true; 
				return;
			}
		}
		
		// Requests with no body are processed at once; others wait for their data.
		if (FCurrentRequest.getContentLength() <= 0 && !FCurrentRequest.getChunked())
		{
			processRequest();
			sendResponse();
		}
	}

    public final void processLockReq()
    {
    	TElDumper dbg = SBDumper.Dumper;
    	// Logging happens only when a dumper is installed and its level ordinal is not zero.
    	if (dbg != null && dbg.getLevel().fpcOrdinal() != 0)
    	{
    		String[] sv = new String[1];
    		ArrayHelper.allocate(sv, 0);
    		sv[0] = "";
    		ArrayHelper.concat(sv, "FCurrentRequest URL: ", FCurrentRequest.getURL());
    		dbg.writeString(TSBDumperDetailLevel.ddlDebug,
    			"DAVServer", "SBWebDAVServer", "TElWebDAVServer", "ProcessLockReq", sv[0]);
    	}
    	
        TSBString data = new TSBString();
        String scope = "shared";
        TElXMLDOMDocument lkrdoc;        
        long timeout;
        TSBWebDAVDepth depth = TSBWebDAVDepth.wddZero;
        TSBWebDAVLockScope lkscope = TSBWebDAVLockScope.wlsExclusive;
        String owner = SBStrUtils.EmptyString;
        TSBBoolean isreadonly = new TSBBoolean();
        String parent = "";
        TSBInteger privilege = new TSBInteger();
        // check if lock list exists
        
        if (FGlobalLockList == null)
        {
            // Without a lock list no locks can be checked or stored, so the request is refused
            // with 400.
            doStatusCode(400);
            return;
        }

        boolean exists = resourceExists(FCurrentRequest.getURL(), isreadonly);

        // a missing resource of this type cannot be locked
        if (!exists && resourceType(FCurrentRequest.getURL()).fpcOrdinal() == 2)
        {
            doStatusCode(404);
            return;
        }

        if (exists)
        {
            // When no privilege information is returned, the check is skipped and the lock goes
            // ahead. Every bit of wdpWriteContent must be set, not just some of them.
            if (doGetUserPrivileges(FCurrentRequest.getURL(), privilege) && 
            		(TSBInteger.not_equal(TSBInteger.and(privilege, SBWebDAVServer.wdpWriteContent), SBWebDAVServer.wdpWriteContent)))
            {
                reportNeedPrivileges(FCurrentRequest.getURL(), SBWebDAVServer.wdpWriteContent);
                return;
            }
        }
        else
        {
            // For a missing resource, the Bind privilege is checked on the parent collection, not
            // on the resource itself.
            parent = SBWebDAVCommon.urlExtractParent(FCurrentRequest.getURL());
            if (doGetUserPrivileges(parent, privilege) && 
            		(TSBInteger.not_equal(TSBInteger.and(privilege, SBWebDAVServer.wdpBind), SBWebDAVServer.wdpBind)))
            {
                reportNeedPrivileges(parent, SBWebDAVServer.wdpBind);
                return;
            }
        }     

        try
        {
            timeout = TElWebDAVLock.stringToTimeout(TElHTTPUtils.getHeaderByName(FCurrentRequest.getCustomHeaders(), "Timeout"));
        }
        catch (Exception e)
        {
            // A Timeout header that fails to parse falls back to FDefaultLockTimeout, unless the
            // exception handler asks for a rethrow.
            if (SBBaseClasses.defaultExceptionHandler(e))
                throw e;
            timeout = FDefaultLockTimeout;
        }
        
        try
        {
            depth = SBWebDAVCommon.strToDepth(TElHTTPUtils.getHeaderByName(FCurrentRequest.getCustomHeaders(), "Depth"));
        }
        catch (Exception e)
        {
            // A Depth header that fails to parse falls back to infinite depth, not to the zero
            // depth set above.
            if (SBBaseClasses.defaultExceptionHandler(e))
                throw e;
            depth = TSBWebDAVDepth.wddInfinity;
        }

        lkrdoc = new TElXMLDOMDocument();
        try
        {
            try
            {
                lkrdoc.loadFromStream(FData);
            }
            catch (Exception e)
            {
                if (SBBaseClasses.defaultExceptionHandler(e))
                    throw e;
                doStatusCode(400);
                return;
            }

            TElXMLDOMElement lkrel = lkrdoc.getDocumentElement();
            TElWebDAVLock lk = null;
            // Only the local name is compared, so the lockinfo element is accepted whatever its
            // namespace prefix.
            if (lkrel != null && (ArrayHelper.compare(lkrel.getLocalName(), "lockinfo") == 0))
            {
                TElXMLDOMElement lktelem = SBXMLUtils.findChildElementByLocalName(lkrel, "locktype");
                // Only the write lock type is accepted. Any other type leaves lk null and ends in
                // 400.
                if (lktelem != null && (SBXMLUtils.findChildElementByLocalName(lktelem, "write") != null))
                {
                    // ok, we assume this is the only possible type
                    TElXMLDOMElement lksel = SBXMLUtils.findChildElementByLocalName(lkrel, "lockscope");
                    if (lksel != null)
                    {   
                        boolean scopeKnown = true;
                    	// Exclusive is checked first, so it wins when both children are present.
                    	// With neither child, lk stays null and the reply is 400.
                    	if (SBXMLUtils.findChildElementByLocalName(lksel, "exclusive") == null)
                        {
                    		if (SBXMLUtils.findChildElementByLocalName(lksel, "shared") == null)
                    			scopeKnown = false;
                        }
                        else
                        	scope = "exclusive";
                    	
                    	if (scopeKnown)
                    	{
                    		  lkscope = SBWebDAVCommon.strToScope(scope);

                        	  TElXMLDOMElement loelem = SBXMLUtils.findChildElementByLocalName(lkrel, "owner");

                        	  // a request without an owner is rejected
                        	  if (loelem != null)
                        	  {
                        		  // A nested href is preferred as the owner. Otherwise the whole
                        		  // inner XML of the owner element is used, and an empty value
                        		  // falls back to the principal URL when a principal is set.
                        		  lksel = SBXMLUtils.findChildElementByLocalName(loelem, "href");
                        		  if (lksel != null)
                        			  owner = lksel.getInnerXML();
                        		  else
                        			  owner = loelem.getInnerXML();
                        		  if (owner == null || owner.length() == 0)
                        			  if (FPrincipal != null)
                        				  owner = FPrincipal.getURL();

                        		  // ok now we can create lock
                        		  try
                        		  {
                        			  String[] sv = new String[1];
                        			  ArrayHelper.allocate(sv, 0);
                        			  sv[0] = "";
                        			  // Lock tokens take the form opaquelocktoken: followed by the
                        			  // generated token.
                        			  ArrayHelper.concat(sv, "opaquelocktoken:", generateLockToken());
                        			  lk = new TElWebDAVLock(FCurrentRequest.getURL(), owner, lkscope, depth, timeout, sv[0]);
                        		  }
                        		  catch (Exception e)
                        		  {
                        			  if (SBBaseClasses.defaultExceptionHandler(e))
                        				  throw e;
                        			  // A failure while building the lock returns before the list
                        			  // is entered, so no done() is owed.
                        			  doStatusCode(400);
                        			  return;
                        		  }
                        		  // The list is entered only after the lock object exists, so a
                        		  // non-null lk means enter was called and the done() call below
                        		  // is always matched. Every earlier exit returns before entering.
                        		  FGlobalLockList.enter(false);
                        	  }
                    	}
                    }
                }
            }

            if (lk == null)
            {
                doStatusCode(400);
                return;
            }

            // Result 2 marks the request as already answered with an error status. It stops both
            // the commit and the lockdiscovery reply.
            int result = 0;

            // The conflict search and the add run inside one enter/done section, so no other lock
            // can be added between the check and the commit.
            try
            {
                ArrayList alchecklocked = FGlobalLockList.findAll(FCurrentRequest.getURL());

                // check the list; if at least one lock was found for the resource in question
                // there might be a conflict
                if (alchecklocked.getCount() > 0)
                {
                    for (int i = 0; i <= alchecklocked.getCount() - 1; i++)
                    {
                        // every conflicting lock is added to the response
                        if (lk.conflictsWith((TElWebDAVLock)(alchecklocked.getItem(i))))
                        {
                            String[] sv = new String[1];
                            ArrayHelper.allocate(sv, 0);
                            sv[0] = FRespXML;
                            ArrayHelper.concatAll(sv, new String[] {
                                    FRespXML,
                                    "<D:response>",
                                    "<D:href>",
                                    xmlEscapeText(((TElWebDAVLock)(alchecklocked.getItem(i))).getURL()),
                                    "</D:href>",
                                    "<D:status>HTTP/1.1 423 Locked</D:status></D:response>"});
                            FRespXML = sv[0];
                        }
                    }

                    // Any collected conflict entry triggers the multistatus reply. A 424 entry for
                    // the requested URL is appended after the 423 entries, the body is wrapped in
                    // a DAV: multistatus root, and the lock is not added.
                    if (FRespXML != null && FRespXML.length() > 0)
                    {
                        String[] sv = new String[1];
                        ArrayHelper.allocate(sv, 0);
                        sv[0] = FRespXML;
                        ArrayHelper.concatAll(sv, new String[] {
                                FRespXML,
                                "<D:response><D:href>",
                                xmlEscapeText(FCurrentRequest.getURL()),
                                "</D:href>",
                                "<D:status>HTTP/1.1 424 Failed Dependency</D:status></D:response>"});
                        FRespXML = sv[0];
                        sv = new String[1];
                        ArrayHelper.allocate(sv, 0);
                        sv[0] = FRespXML;
                        ArrayHelper.concatAll(sv, new String[] {
                                "<?xml version=\"1.0\" encoding=\"utf-8\" ?><D:multistatus xmlns:D=\"DAV:\">",
                                FRespXML,
                                "</D:multistatus>"});
                        FRespXML = sv[0];
                        doStatusCode(207);
                        result = 2;
                    }
                }

                if (result != 2)
                {
                    // a lock on a missing resource creates an empty file
                    if (!exists)
                    {
                        // The status from creating the empty file stays as the reply. The lock is
                        // committed only when that status is 201.
                        doStatusCode(createEmptyFile());

                        if (FCurrentResponse.getStatusCode() == 201)
                            // commit lock
                            FGlobalLockList.add(lk);
                        else
                            result = 2;
                    }
                    else
                    {
                        doStatusCode(200);
                        FGlobalLockList.add(lk);
                    }
                }
            }
            finally
            {
                FGlobalLockList.done();
            }

            if (result != 2)
            {
                // The lockdiscovery property is read only after the list section has ended and the
                // new lock was added.
                getProperty("DAV:", "lockdiscovery").read(FCurrentRequest.getURL(), data);
                TSBString s1 = new TSBString();
                TSBString s2 = new TSBString();
                TSBString s3 = new TSBString();
                TSBString s4 = new TSBString();
                TSBString s5 = new TSBString();
                TSBString s6 = new TSBString();
                String[] sv = new String[1];
                ArrayHelper.allocate(sv, 0);
                sv[0] = "";
                // The prefix mapped to DAV: is declared on the prop root and reused for the
                // lockdiscovery element.
                ArrayHelper.concatAll(sv, new String[] {
                        "<?xml version=\"1.0\" encoding=\"utf-8\" ?><",
                        FNSMap.getPrefix("DAV:"),
                        ":prop xmlns:",
                        FNSMap.getPrefix("DAV:"),
                        "=\"DAV:\"><",
                        FNSMap.getPrefix("DAV:"),
                        ":lockdiscovery>"});
                TSBString.plus(sv[0], data).fpcDeepCopy(s6);
                TSBString.plus(s6, "</").fpcDeepCopy(s5);
                TSBString.plus(s5, FNSMap.getPrefix("DAV:")).fpcDeepCopy(s4);
                TSBString.plus(s4, ":lockdiscovery></").fpcDeepCopy(s3);
                TSBString.plus(s3, FNSMap.getPrefix("DAV:")).fpcDeepCopy(s2);
                TSBString.plus(s2, ":prop>").fpcDeepCopy(s1);
                FRespXML = TSBString.assign(s1);
                TElStringList headers = FCurrentResponse.getCustomHeaders();
                sv = new String[1];
                ArrayHelper.allocate(sv, 0);
                sv[0] = "";
                // The Lock-Token header carries the string form of the new lock.
                ArrayHelper.concat(sv, "Lock-Token: ", lk.toString());
                headers.add(sv[0]);
            }
        }
        finally
        {
        	// This block runs on every exit after the document is created, including the early 400
        	// returns. It frees the document and releases the strings.
        	Object[] refObjects = {lkrdoc};
            SBUtils.freeAndNil(refObjects);
            lkrdoc = (TElXMLDOMDocument)refObjects[0];
            String[] sv = new String[1];
            ArrayHelper.allocate(sv, 0);
            sv[0] = parent;
            SBUtils.releaseString(sv);
            sv = new String[1];
            ArrayHelper.allocate(sv, 0);
            sv[0] = owner;
            SBUtils.releaseString(sv);
            SBUtils.releaseString(data);
        }
    }

    public final void processMkCalendarReq() {
        MkCalendarNestedVars o;
        TSBInteger privs;
        String parentName;
        TElWebDAVProperty dbgProp; 
        TElXMLDOMElement mkCalReq, el; 
        TElXMLDOMNode respNode, child;
        TElXMLDOMDocument doc, respEl; 
        TElXMLUTF8Codec UTF8Writer; 
        ArrayList calProps;
        TElStringList propValues;
        int i;
        TSBBoolean exists, accepted; 

o = new MkCalendarNestedVars();

exists = new TSBBoolean();

privs = new TSBInteger();

accepted = new TSBBoolean();

// state shared with the nested response builder
o.self = this;

TElDumper dumper = SBDumper.Dumper;
if (dumper != null  && 
  dumper.getLevel().fpcOrdinal() != 0)
{
  SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer", 
    "TElWebDAVServer", "ProcessMkCalendarReq",
    "" +
    "FCurrentRequest URL: " + FCurrentRequest.getURL());
}

// check if CalDAV is enabled
if (!getCalDAVOptions().getUseCalDAV() ||
  FData.getLength() == 0)
{
  // Rejected before any filesystem change when CalDAV is off or the body is empty.
  doStatusCode(400);
  return;
}

// An existing target is refused with 423 and a resource-must-be-null error before anything is
// created.
if (resourceExists(FCurrentRequest.getURL(),exists))
{
  FRespXML = "<?xml version=\"1.0\" encoding=\"utf-8\" ?><D:error xmlns:D=\"DAV:\"><D:resource-must-be-null/></D:error>";
  doStatusCode(423);
  return;
}

// the calendar is created inside its parent collection, 
// so the privileges of that collection are checked.
parentName = SBWebDAVCommon.urlExtractParent(FCurrentRequest.getURL());
try 
{
  // The Bind check applies only when doGetUserPrivileges returns true; otherwise creation proceeds
  // unchecked.
  if (doGetUserPrivileges(parentName,privs) &&
    TSBInteger.not_equal(TSBInteger.and(privs, SBWebDAVServer.wdpBind), SBWebDAVServer.wdpBind))
  {
    reportNeedPrivileges(parentName, SBWebDAVServer.wdpBind);
    return;
  }
} finally {
  // Runs on the early return as well.
  SBUtils.releaseString(new String[] {parentName});
}
// A result of 0 means created, 103427 maps to 409 and any other value to 500; the failure cases
// return before a collection exists to roll back.
i = FFSAdapter.directoryMake(FCurrentRequest.getURL());
switch (i)
{
  case 0:
    // set initial properties
    getProperty("DAV:","getcontenttype").write(FCurrentRequest.getURL(), "httpd/unix-directory");
    getProperty("DAV:","getcontentlanguage").write(
      FCurrentRequest.getURL(), TElHTTPUtils.getHeaderByName(FCurrentRequest.getCustomHeaders(), "Content-Language"));
    getProperty("DAV:","getetag").write(FCurrentRequest.getURL(), SBWebDAVCommon.generateRandomStr(20));
    getProperty("DAV:",  "displayname").write(FCurrentRequest.getURL(), 
      SBWebDAVCommon.urlExtractResourceName(FCurrentRequest.getURL()));
    // 201 is set before the body is read, so the body handling below can still issue 207, 400 or
    // 500.
    doStatusCode(201);
    break;
  case 103427:
    doStatusCode(409);
    return;
  default:
    doStatusCode(500);
    return;
}
// request processing
doc = new TElXMLDOMDocument();
respEl = new TElXMLDOMDocument();
UTF8Writer = new TElXMLUTF8Codec();
UTF8Writer.setWriteBOM(false);
calProps = new ArrayList();
propValues = new TElStringList();
// From here i is a failure flag: any return or exception before it is cleared makes the finally
// block remove the collection just created, so a failed body never leaves an orphan directory.
i=1;
try {
  try {
    // A parse failure gives 400 unless the default handler asks to rethrow; the collection is
    // removed either way.
    doc.loadFromStream(FData);
  } catch (Exception e) {
    if (SBBaseClasses.defaultExceptionHandler(e)) throw e;
    doStatusCode(400);
    return;
  }
  mkCalReq = doc.getDocumentElement();
  if (mkCalReq != null &&
    (ArrayHelper.compareStrings(mkCalReq.getLocalName(),"mkcalendar"))==(0) &&
    (ArrayHelper.compareStrings(mkCalReq.getNamespaceURI(),"urn:ietf:params:xml:ns:caldav"))==(0))
  {
    //create response element
    respNode = respEl.createElementNS("urn:ietf:params:xml:ns:caldav", appendPrefix("urn:ietf:params:xml:ns:caldav", "mkcalendar-response"));
    respEl.appendChild(respNode);
    // apply properties
    el = SBXMLUtils.findChildElementByLocalName(mkCalReq,"set");
    if (el != null)
    {
      if (el != null)
      {
        for (child = SBXMLUtils.findChildElementByLocalName(el,"prop").getFirstChild();
          child != null; child = child.getNextSibling())
        {
          dbgProp = getProperty(child.getNamespaceURI(),child.getLocalName());
          // Only these four DAV: properties are collected; others are skipped. calProps and
          // propValues stay index-aligned.
          if (dbgProp != null &&
            SBStrUtils.stringEquals(dbgProp.getNS(),"DAV:") &&
            (SBStrUtils.stringEquals(dbgProp.getName(),"getcontentlanguage") ||
            SBStrUtils.stringEquals(dbgProp.getName(),"getetag") ||
            SBStrUtils.stringEquals(dbgProp.getName(),"displayname") ||
            SBStrUtils.stringEquals(dbgProp.getName(),"resourcetype")))
          {
            calProps.add_2(dbgProp);
            propValues.add(((TElXMLDOMElement) child).getInnerXML());
          }
        }
      }
      // fire "OnSetAsCalendar" event;
      if (getCalDAVOptions().getOnSetAsCalendar().method.method!=null)
      {
        getCalDAVOptions().getOnSetAsCalendar().invoke(
          this, FCurrentRequest.getURL(), FPrincipal, accepted);
        if (TSBBoolean.not(accepted))
        {
          doStatusCode(500);
          return;
        }
      }
      el = buildResponseElement(o,
        respEl,
       FCurrentRequest.getURL(), calProps, propValues);
      if (el != null)
      {
        respNode.appendChild(el);
        respEl.saveToStream(FResponse,(short) 0,UTF8Writer);
        doStatusCode(207);
      }
      // Cleared once the set element is processed, keeping the collection even if
      // buildResponseElement returned null and no 207 was set.
      i = 0;
    }
    else
    {
      doStatusCode(400);
    }
  }
  else
  {
    doStatusCode(400);
  }
} finally {
  if (i > 0)
  {
    // remove collection, since request processing failed.
    FFSAdapter.directoryRemove(FCurrentRequest.getURL());
  }
  SBUtils.freeAndNil(new Object[] {doc});
  SBUtils.freeAndNil(new Object[] {respEl});
  SBUtils.freeAndNil(new Object[] {UTF8Writer});
  SBUtils.freeAndNil(new Object[] {calProps});
  SBUtils.freeAndNil(new Object[] {propValues});
}
}
	
	/**
	 * Handles MKCOL. A request with no body creates a plain collection. A body (extended MKCOL) is
	 * accepted only when CardDAV and extended MKCOL are both enabled, and it must then describe an
	 * address book.
	 */
	public final void processMkColReq() {
		try {
			MkColVars vars = new MkColVars();
			TSBBoolean exists = new TSBBoolean();
			TSBBoolean dirfile = new TSBBoolean();
			TSBInteger privileges = new TSBInteger();
			TSBBoolean accept = new TSBBoolean();
			
			String[] pathsplit;
			int pathlen, i;
			
			TElXMLDOMElement set;
			TElXMLDOMNode node;
			String fpath;
			
			vars.owner = this;
			TElDumper dumper = SBDumper.Dumper;
			if (dumper != null && dumper.getLevel().fpcOrdinal() != 0) {
				String[] message = {""};
				ArrayHelper.concat(message, "FCurrentRequest URL: ", vars.owner.FCurrentRequest.getURL());
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "ProcessMkColReq", message[0]);
			}
			// Whether a body is present decides between plain and extended MKCOL for every later
			// check.
			boolean has_data = (vars.owner.FData.getLength() > 0);
			if (!(vars.owner.getCardDAVOptions().getUseCardDAV()) && has_data) {
				vars.owner.doStatusCode(400);
				return;
			}
			
			if (vars.owner.getCardDAVOptions().getUseCardDAV() && has_data && !(vars.owner.getCardDAVOptions().getAllowExtendedMkCol())) {
				vars.owner.doStatusCode(403);
				return;
			}
			
			// An existing resource at the target URL gets 405 before any privilege check is made.
			if (vars.owner.resourceExists(vars.owner.FCurrentRequest.getURL(), exists)) {
				vars.owner.doStatusCode(405);
				return;
			}
			
			String accessor;
			// The bind privilege is checked on the parent, because the new member is bound into
			// the parent collection.
			accessor = SBWebDAVCommon.urlExtractParent(vars.owner.FCurrentRequest.getURL());
			try {
				if (vars.owner.doGetUserPrivileges(accessor, privileges) && TSBInteger.not_equal(TSBInteger.and(privileges, SBWebDAVServer.wdpBind), SBWebDAVServer.wdpBind)) {
					vars.owner.reportNeedPrivileges(accessor, SBWebDAVServer.wdpBind);
					return;
				}
				
			} finally {
				String[] released = {accessor};
				SBUtils.releaseString(released);
			}
			
			if (has_data) {
				// Each prefix of the URL path, from one segment up to the whole URL, is tested.
				// Any match returns 403 before anything is created.
				pathsplit = SBStrUtils.stringSplit(vars.owner.FCurrentRequest.getURL(), '/', true);
				pathlen = (pathsplit != null ? pathsplit.length : 0);
				for (i = 0 ; i < pathlen; i++) {
					fpath = vars.owner.currentPath(pathsplit, i + 1);
					if (TSBBoolean.and(vars.owner.resourceType(fpath, exists, dirfile).fpcOrdinal() == 2, dirfile)) {
						vars.owner.doStatusCode(403);
						return;
					}
					
					String[] released = {fpath};
					SBUtils.releaseString(released);
				}
			}
			
			int mkdir_result = vars.owner.FFSAdapter.directoryMake(vars.owner.FCurrentRequest.getURL());
			if (mkdir_result == 0) {
				// The default properties are written and 201 is set before any body is parsed. For
				// a body-less MKCOL this is the final response.
				vars.owner.getProperty("DAV:", "getcontenttype").write(vars.owner.FCurrentRequest.getURL(), "httpd/unix-directory");
				vars.owner.getProperty("DAV:", "getcontentlanguage").write(vars.owner.FCurrentRequest.getURL(), TElHTTPUtils.getHeaderByName(vars.owner.FCurrentRequest.getCustomHeaders(), "Content-Language"));
				vars.owner.getProperty("DAV:", "getetag").write(vars.owner.FCurrentRequest.getURL(), SBWebDAVCommon.generateRandomStr(20));
				vars.owner.getProperty("DAV:", "displayname").write(vars.owner.FCurrentRequest.getURL(), SBWebDAVCommon.urlExtractResourceName(vars.owner.FCurrentRequest.getURL()));
				vars.owner.doStatusCode(201);
				if (!(has_data)) {
					return;
				}
				
				TElXMLDOMDocument xdocreq = new obnorix.XML.TElXMLDOMDocument();
				TElXMLDOMDocument xdocrsp = new obnorix.XML.TElXMLDOMDocument();
				TElXMLCodec codec = new obnorix.XML.TElXMLUTF8Codec();
				codec.setWriteBOM(false);
				ArrayList propnodes = new ArrayList();
				TElStringList proptexts = new obnorix.Base.TElStringList();
				// the new collection is removed again unless the extended MKCOL body is processed successfully
				boolean remove_dir = true;
				try {
					try {
						// On a parse failure the exception is re-raised if defaultExceptionHandler
						// says so, and 400 is sent otherwise. Either way the finally block removes
						// the new directory.
						xdocreq.loadFromStream(vars.owner.FData);
					} catch (java.lang.Exception __exception0) {
						if (SBBaseClasses.defaultExceptionHandler(__exception0)) {
							throw __exception0;
						}
						vars.owner.doStatusCode(400);
						return;
					}
					
					TElXMLDOMElement root_elem = xdocreq.getDocumentElement();
					// The root must be mkcol in the DAV: namespace. A missing set, prop or
					// resourcetype element also gives 400.
					if (root_elem == null || !((ArrayHelper.compare(root_elem.getLocalName(), "mkcol") == 0) && (ArrayHelper.compare(root_elem.getNamespaceURI(), "DAV:") == 0))) {
						vars.owner.doStatusCode(400);
						return;
					}
					
					node = xdocrsp.createElementNS("DAV:", vars.owner.appendPrefix("DAV:", "mkcol-response"));
					xdocrsp.appendChild(node);
					set = SBXMLUtils.findChildElementByLocalName(root_elem, "set");
					if (set == null) {
						vars.owner.doStatusCode(400);
						return;
					}
					
					TElXMLDOMElement set_prop = SBXMLUtils.findChildElementByLocalName(set, "prop");
					TElXMLDOMElement res_type_node = SBXMLUtils.findChildElementByLocalName(set_prop, "resourcetype");
					if (res_type_node == null) {
						vars.owner.doStatusCode(400);
						return;
					}
					
					// Both DAV:collection and the CardDAV addressbook element must appear in
					// resourcetype, so an extended MKCOL for any other collection type is
					// rejected.
					if ((SBXMLUtils.findChildElement(res_type_node, "collection", "DAV:", "D") == null) || (SBXMLUtils.findChildElement(res_type_node, "addressbook", "urn:ietf:params:xml:ns:carddav", "C") == null)) {
						vars.owner.doStatusCode(400);
						return;
					}
					
					// Unknown properties and those outside DAV: are passed to the response as
					// sent. Protected DAV: properties and the three already written above are
					// skipped, so the body cannot override them.
					for (TElXMLDOMNode set_prop_n = set_prop.getFirstChild(); set_prop_n != null; set_prop_n = set_prop_n.getNextSibling()) {
						TElWebDAVProperty prop = vars.owner.getProperty(set_prop_n.getNamespaceURI(), set_prop_n.getLocalName());
						if ((prop == null) || !(SBStrUtils.stringEquals(prop.getNS(), "DAV:"))) {
							propnodes.add_2(prop);
							proptexts.add(((TElXMLDOMElement)set_prop_n).getInnerXML());
							continue;
						}
						
						if ((prop.getProtect())) {
							continue;
						}
						
						if (SBStrUtils.stringEquals(prop.getName(), "getcontentlanguage")) {
							continue;
						}
						
						if (SBStrUtils.stringEquals(prop.getName(), "getetag")) {
							continue;
						}
						
						if (SBStrUtils.stringEquals(prop.getName(), "displayname")) {
							continue;
						}
						
						propnodes.add_2(prop);
						proptexts.add(((TElXMLDOMElement)set_prop_n).getInnerXML());
					}
					
					// With no handler set, the collection is taken as an address book. If accept
					// is false after the handler runs, the reply is 500 and the directory is
					// removed.
					if (vars.owner.getCardDAVOptions().getOnSetAsAddressBook().method.method != null) {
						vars.owner.getCardDAVOptions().getOnSetAsAddressBook().invoke(vars.owner, SBWebDAVCommon.urlAddPostfixSlash(vars.owner.FCurrentRequest.getURL()), vars.owner.FPrincipal, accept);
						if (TSBBoolean.not(accept)) {
							vars.owner.doStatusCode(500);
							return;
						}
						
					}
					
					node.appendChild(buildMkColResponseElement(vars, xdocrsp, vars.owner.FCurrentRequest.getURL(), propnodes, proptexts));
					xdocrsp.saveToStream(vars.owner.FResponse, (short) 0, codec);
					vars.owner.doStatusCode(201);
					// This is reached only after the response has been saved, so any earlier
					// return or exception leaves the directory removed.
					remove_dir = false;
				} finally {
					if (remove_dir) {
						vars.owner.FFSAdapter.directoryRemove(vars.owner.FCurrentRequest.getURL());
					}
					SBUtils.freeAndNil(new Object[] {xdocreq});
					SBUtils.freeAndNil(new Object[] {xdocrsp});
					SBUtils.freeAndNil(new Object[] {codec});
					SBUtils.freeAndNil(new Object[] {propnodes});
					SBUtils.freeAndNil(new Object[] {proptexts});
				}
			} else if (mkdir_result == 103427) {
				vars.owner.doStatusCode(409);
			} else {
				vars.owner.doStatusCode(500);
			}
		} catch (Throwable undeclared) {
			throw rethrow(undeclared);
		}
	}
	
	/**
	 * Handles OPTIONS. A missing resource gets 404, and read privilege is needed on the URL
	 * itself. The Allow and DAV headers then list only the features that are enabled.
	 */
	public final void processOptionsReq() {
		TSBBoolean exists = new TSBBoolean();
		TSBInteger privileges = new TSBInteger();
		String allowstr;
		String ext_dav_str;
		
		TElDumper dumper = SBDumper.Dumper;
		if (dumper != null && dumper.getLevel().fpcOrdinal() != 0) {
			String[] message = {""};
			ArrayHelper.concat(message, "FCurrentRequest URL: ", FCurrentRequest.getURL());
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "ProcessOptionsReq", message[0]);
		}
		if (!(resourceExists(FCurrentRequest.getURL(), exists))) {
			doStatusCode(404);
			return;
		}
		
		if (doGetUserPrivileges(FCurrentRequest.getURL(), privileges) && TSBInteger.not_equal(TSBInteger.and(privileges, SBWebDAVServer.wdpRead), SBWebDAVServer.wdpRead)) {
			reportNeedPrivileges(FCurrentRequest.getURL(), SBWebDAVServer.wdpRead);
			return;
		}
		
		if (FMSCompatible) {
			FCurrentResponse.getCustomHeaders().add("MS-Author-Via: DAV");
		}
		
		boolean useACL = getACLOptions().getUseACL();
		allowstr = "Allow: OPTIONS,PUT,POST,GET,HEAD,DELETE,PROPFIND,PROPPATCH,COPY,MOVE,LOCK,UNLOCK";
		// REPORT and ACL are advertised only when ACL is on and a principal backend is set. The
		// same condition adds access-control to the DAV header.
		if (useACL && getACLOptions().getPrincipalBackend() != null) {
			allowstr = (("Allow: OPTIONS,PUT,POST,GET,HEAD,DELETE,PROPFIND,PROPPATCH,COPY,MOVE,LOCK,UNLOCK") + (",REPORT,ACL"));
		}
		
		if (getCalDAVOptions().getUseCalDAV()) {
			allowstr = ((allowstr) + (",MKCALENDAR"));
		}
		
		FCurrentResponse.getCustomHeaders().add(allowstr);
		{
			String[] released = {allowstr};
			SBUtils.releaseString(released);
		}
		
		// Class 2 (locking) is advertised only when a global lock list exists.
		if (FGlobalLockList == null) {
			ext_dav_str = "DAV: 1,3";
		} else {
			ext_dav_str = "DAV: 1,2,3";
		}
		
		if (getACLOptions().getUseACL() && getACLOptions().getPrincipalBackend() != null) {
			ext_dav_str = ((ext_dav_str) + (",access-control"));
		}
		
		if (getCalDAVOptions().getUseCalDAV()) {
			ext_dav_str = ((ext_dav_str) + (",calendar-access"));
		}
		
		// With CardDAV, extended-mkcol goes out as its own DAV header, ahead of the combined one.
		if (getCardDAVOptions().getUseCardDAV()) {
			FCurrentResponse.getCustomHeaders().add("DAV: extended-mkcol");
			ext_dav_str = ((ext_dav_str) + (",addressbook"));
		}
		
		FCurrentResponse.getCustomHeaders().add(ext_dav_str);
		{
			String[] released = {ext_dav_str};
			SBUtils.releaseString(released);
		}
		
		doStatusCode(200);
	}
	/**
	 * Answers a principal-match REPORT with a 207 multistatus listing the resources whose matched
	 * property equals the current principal's URL. Failures set 401, 400 or 500 and write no body.
	 */
	public final void processPrincipalMatchReport(TSBWebDAVDepth depth, TElXMLDOMElement report, int privileges)
	{
		try
		{
			TElXMLDOMElement childNode;
			TElXMLDOMElement propNode;
			TSBObjectList propertyLName;
			ArrayList propertyNamespace;
			TElXMLDOMDocument doc;
			TElXMLCodec codec;
			TElVFSEntryInformationList files;
			TElStringList urls;
			TElWebDAVProperty property;
			TElWebDAVProperty requestedProperty;
			TElXMLDOMNode element;
			TElXMLDOMNode multistatusNode;
			$SBWebDAVServer$$_fpc_nestedvars$1193 nestedVars = new $SBWebDAVServer$$_fpc_nestedvars$1193();
			TSBBoolean isCollectionFlag = new TSBBoolean();
			TSBFileType sfType;
			TSBString principalUrl = new TSBString();

			nestedVars.$self = this;

			if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
			{
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "ProcessPrincipalMatchReport", "Depth: " + SBStrUtils.intToStr(depth.fpcOrdinal()));
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "ProcessPrincipalMatchReport", "Base: " + report.getInnerXML());
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "ProcessPrincipalMatchReport", "Privileges: " + SBStrUtils.intToStr(privileges));
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "ProcessPrincipalMatchReport", "FCurrentRequest URL: " + nestedVars.$self.FCurrentRequest.getURL());
			}
			// Stays unknown when the principal backend owns the URL, so the branch below
			// enumerates principals instead of directory entries.
			sfType = TSBFileType.sftUnknown;

			if (nestedVars.$self.FPrincipal == null)
			{
				nestedVars.$self.doStatusCode(401);
				return;
			}

			if (depth.fpcOrdinal() != 0)
			{
				/* Invalid Depth */
				nestedVars.$self.doStatusCode(400);
				return;
			}
			// A report that gives only self passes this check but still gets 400 further down,
			// because a principal-property child is required there.
			if (SBXMLUtils.findChildElementByLocalName(report, "principal-property") == null && SBXMLUtils.findChildElementByLocalName(report, "self") == null)
			{
				/* Neither principal-property nor self given */
				nestedVars.$self.doStatusCode(400);
				return;
			}

			/* If the principal backend has no such collection, the URL is taken from the file system */
			if (!nestedVars.$self.getACLOptions().getPrincipalBackend().collectionExists(nestedVars.$self.FCurrentRequest.getURL()))
			{
				sfType = nestedVars.$self.resourceType(nestedVars.$self.FCurrentRequest.getURL(), isCollectionFlag);
				// Outside the principal backend, only a resource of file-type ordinal 2 is
				// accepted.
				if (sfType.fpcOrdinal() != 2)
				{
					nestedVars.$self.doStatusCode(400);
					return;
				}
			}

			urls = new TElStringList();
			try
			{
				if (sfType.fpcOrdinal() != 2)
				{
					nestedVars.$self.getACLOptions().getPrincipalBackend().enumPrincipals(nestedVars.$self.FCurrentRequest.getURL(), urls);
				}
				else
				{
					files = new TElVFSEntryInformationList();
					try
					{
						// A nonzero result means the enumeration failed. The finally block still
						// frees the list on this early return.
						if (nestedVars.$self.FFSAdapter.enumDirectoryEntries(nestedVars.$self.FCurrentRequest.getURL(), "*", true, files) != 0)
						{
							nestedVars.$self.doStatusCode(500);
							return;
						}
						for (int i = 0; i <= files.getCount() - 1; i++)
						{
							urls.add(SBWebDAVCommon.urlAddPostfixSlash(nestedVars.$self.FCurrentRequest.getURL()) + SBWebDAVCommon.urlFixSlashes(files.getItem(i).getFullName()));
						}
					}
					finally
					{
						SBUtils.freeAndNil(new Object[] {files});
					}
				}

				doc = new TElXMLDOMDocument();
				codec = new TElXMLUTF8Codec();
				// The XML body is written without a byte order mark.
				codec.setWriteBOM(false);
				try
				{
					propertyNamespace = new ArrayList();
					propertyLName = new TSBObjectList();
					try
					{
						childNode = SBXMLUtils.findChildElement(report, "principal-property", "DAV:", "");
						if (childNode != null)
						{
							childNode = SBWebDAVCommon.singleChildElement(childNode);
						}
						// A missing principal-property element, or a null from singleChildElement,
						// both give 400.
						if (childNode == null)
						{
							nestedVars.$self.doStatusCode(400);
							return;
						}
						property = nestedVars.$self.getProperty(childNode.getNamespaceURI(), childNode.getLocalName());
						// Only properties flagged for principal matching can serve as the match
						// key.
						if (property == null || !property.getPrincipalMatch())
						{
							nestedVars.$self.doStatusCode(400);
							return;
						}

						/* Requested properties: known ones and unknown ones are collected apart */
						propNode = SBXMLUtils.findChildElementByLocalName(report, "prop");
						if (propNode != null)
						{
							for (element = propNode.getFirstChild(); element != null; element = element.getNextSibling())
							{
								/* element nodes only */
								if (element.getNodeType() != 1)
								{
									continue;
								}
								requestedProperty = nestedVars.$self.getProperty(element.getNamespaceURI(), element.getLocalName());
								// Unknown names go to propertyLName as namespace and local name,
								// and known properties go to propertyNamespace. This keeps the two
								// kinds apart when each response is built.
								if (requestedProperty == null)
								{
									propertyLName.add_2(new TElWebDAVPropertyInfo(element.getNamespaceURI(), element.getLocalName(), ""));
								}
								else
								{
									propertyNamespace.add_2(requestedProperty);
								}
							}
						}

						multistatusNode = doc.createElementNS("DAV:", nestedVars.$self.appendPrefix("DAV:", "multistatus"));
						doc.appendChild(multistatusNode);
						for (int i = 0; i <= urls.getCount() - 1; i++)
						{
							// read fills principalUrl for this resource, and the same holder is
							// reused on every pass. A resource is listed only on an exact string
							// match with the principal's URL.
							property.read(urls.getString(i), principalUrl);
							if (SBStrUtils.stringEquals(TSBString.assign(principalUrl), nestedVars.$self.FPrincipal.getURL()))
							{
								multistatusNode.appendChild($processPrincipalMatchReport$3505$buildResponseElement(nestedVars, doc, urls.getString(i), privileges, propertyNamespace, propertyLName));
							}
						}
					}
					finally
					{
						SBUtils.freeAndNil(new Object[] {propertyNamespace});
						SBUtils.freeAndNil(new Object[] {propertyLName});
					}
					// This is reached only when no 400 return happened above. An empty match list
					// still yields a 207 with an empty multistatus.
					doc.saveToStream(nestedVars.$self.FResponse, (short)0, codec);
					nestedVars.$self.doStatusCode(207);
				}
				finally
				{
					SBUtils.freeAndNil(new Object[] {codec});
					SBUtils.freeAndNil(new Object[] {doc});
				}
			}
			finally
			{
				SBUtils.freeAndNil(new Object[] {urls});
			}
		}
		catch (Throwable undeclared$)
		{
			// Rethrows any throwable, checked ones included, without declaring them.
			throw rethrow$(undeclared$);
		}
	}

	/**
	 * Handles the DAV:principal-property-search report. Only Depth 0 is accepted; any other depth,
	 * or a malformed body, gets status 400 and no body.
	 */
	public final void processPrincipalPropertySearchReport(TSBWebDAVDepth depth, TElXMLDOMElement input, int allowedMethodsMask) {
		try {
			SearchVars searchVars = new SearchVars();
			searchVars.server = this;
			// Used as a flag. It stays at 400 unless every DAV:property-search element parses. The
			// early return sits outside the inner finally so that nodes and nsmap are freed first.
			int httpStatusCode = 400;
			boolean isCollection;
			TElXMLNamespaceMap nsmap = null;
			TElXMLNodeSet nodes = null;

			TElDumper dbg = SBDumper.Dumper;
			if (dbg != null && dbg.getLevel().fpcOrdinal() != 0) {
				dbg.writeString(TSBDumperDetailLevel.ddlDebug, "DAVServer",
						"SBWebDAVServer", "TElWebDAVServer",
						"ProcessPrincipalPropertySearchReport",
						new StringBuilder().append("Depth: ")
								.append(SBStrUtils.intToStr(depth.fpcOrdinal()))
								.toString());
				dbg.writeString(TSBDumperDetailLevel.ddlDebug, "DAVServer",
						"SBWebDAVServer", "TElWebDAVServer",
						"ProcessPrincipalPropertySearchReport",
						new StringBuilder().append("Base LocalName: ")
								.append(input.getLocalName()).toString());
				dbg.writeString(TSBDumperDetailLevel.ddlTrace, "DAVServer",
						"SBWebDAVServer", "TElWebDAVServer",
						"ProcessPrincipalPropertySearchReport",
						new StringBuilder().append("Base: ")
								.append(input.getInnerXML()).toString());
				dbg.writeString(TSBDumperDetailLevel.ddlDebug, "DAVServer",
						"SBWebDAVServer", "TElWebDAVServer",
						"ProcessPrincipalPropertySearchReport",
						new StringBuilder().append("Privileges: ")
								.append(SBStrUtils.intToStr(allowedMethodsMask))
								.toString());
				dbg.writeString(TSBDumperDetailLevel.ddlDebug, "DAVServer",
						"SBWebDAVServer", "TElWebDAVServer",
						"ProcessPrincipalPropertySearchReport",
						new StringBuilder().append("FCurrentRequest URL: ")
								.append(searchVars.server.FCurrentRequest.getURL())
								.toString());
			}

			if (depth.fpcOrdinal() != 0) {
				doStatusCode(400);
			} else {
				// Without DAV:apply-to-principal-collection-set, the request URL itself must be a
				// principal collection known to the backend. Otherwise the request is refused with
				// 400.
				isCollection = SBXMLUtils.findChildElement(input,
						"apply-to-principal-collection-set", "DAV:", "") != null;
				if (isCollection
						|| this.getACLOptions()
								.getPrincipalBackend()
								.collectionExists(searchVars.server.FCurrentRequest.getURL())) {
					ArrayList matchList = new ArrayList();
					TElStringList matches = new TElStringList();
					try {
						nsmap = new TElXMLNamespaceMap();
						try {
							nsmap.addNamespace("D", "DAV:");

							nodes = input.selectNodes("D:property-search", nsmap);
							if (nodes.getCount() == 0) {
								doStatusCode(400);
							} else {

								if (nodes.getCount() - 1 >= 0) {
									for (int i = 0, stop_1 = nodes.getCount() - 1; i <= stop_1; i++) {
										TElXMLDOMElement propElem = SBXMLUtils
												.findChildElement(
														(TElXMLDOMElement) nodes
																.getNode(i),
														"prop", "DAV:", "");
										// Returning here still runs every enclosing finally, so
										// the lists and XML helpers are freed. The 400 status has
										// already been set.
										if (propElem == null) {
											doStatusCode(400);
											return;
										}
										TElXMLDOMElement propChild = SBWebDAVCommon
												.singleChildElement(propElem);
										TElWebDAVProperty prop = searchVars.server
												.getProperty(
														propChild.getNamespaceURI(),
														propChild.getLocalName());
										if (prop == null) {
											doStatusCode(400);
											return;
										}
										TElXMLDOMElement matchElem = SBXMLUtils
												.findChildElement(
														(TElXMLDOMElement) nodes
																.getNode(i),
														"match", "DAV:", "");
										if (matchElem == null) {
											doStatusCode(400);
											return;
										}
										// matchList and matches are parallel lists. Entry j of one
										// belongs with entry j of the other, and the filter loop
										// below depends on that pairing.
										matchList.add_2(prop);
										matches.add(matchElem.getTextContent());

									}
								}

								httpStatusCode = 0;
							}
						} finally {
							Object[] __tempObj = {nodes};
							nodes = null;
							SBUtils.freeAndNil(__tempObj);
							Object[] __tempObj2 = {nsmap};
							nsmap = null;
							SBUtils.freeAndNil(__tempObj2);
						}
						if (httpStatusCode != 0) {
							return;
						}

						TElStringList principals = new TElStringList();
						TElStringList matchingPrincipals = new TElStringList();
						try {
							// In collection-set mode, principals from every collection in the set
							// are appended to one list, in backend order.
							if (isCollection) {
								TElStringList col = new TElStringList();
								try {
									searchVars.server
											.getACLOptions()
											.getPrincipalBackend()
											.getPrincipalCollectionSet(
													searchVars.server.FCurrentRequest
															.getURL(), col);
									if (col.getCount() - 1 >= 0) {
										for (int i = 0, stop_2 = col.getCount() - 1; i <= stop_2; i++) {
											searchVars.server
													.getACLOptions()
													.getPrincipalBackend()
													.enumPrincipals(col.getString(i),
															principals);
										}
									}
								} finally {
									Object[] __tempObj4 = {col};
									col = null;
									SBUtils.freeAndNil(__tempObj4);
								}
							} else {
								searchVars.server
										.getACLOptions()
										.getPrincipalBackend()
										.enumPrincipals(
												this.FCurrentRequest.getURL(),
												principals);
							}

							// keep only the principals that satisfy every property-search condition
							if (principals.getCount() - 1 >= 0) {
								for (int i = 0, stop_3 = principals.getCount() - 1; i <= stop_3; i++) {
									// A principal is kept only if every condition matches.
									// matchList is never empty at this point, because at least one
									// DAV:property-search element was required.
									boolean check = true;
									if (matchList.getCount() - 1 >= 0) {
										for (int j = 0, stop_4 = matchList
												.getCount() - 1; j <= stop_4; j++) {
											if (!propertySearchCheck(searchVars,
													principals.getString(i),
													(TElWebDAVProperty) matchList
															.getItem(j),
													matches.getString(j))) {
												check = false;
												break;
											}
										}
									}
									if (check) {
										matchingPrincipals.add(principals.getString(i));
									}
								}
							}

							TElXMLDOMDocument doc = new TElXMLDOMDocument();
							TElXMLCodec codec = new TElXMLUTF8Codec();
							codec.setWriteBOM(false);
							try {
								ArrayList props = new ArrayList();
								TSBObjectList missingprops = new TSBObjectList();
								try {
									TElXMLDOMElement propelem = SBXMLUtils
											.findChildElement(input, "prop",
													"DAV:", "");
									if (propelem != null) {
										TElXMLDOMNode tempNode = propelem
												.getFirstChild();
										while (tempNode != null) {
											// element nodes only
											if (tempNode.getNodeType() == 1) {
												TElWebDAVProperty prop = searchVars.server
														.getProperty(tempNode
																.getNamespaceURI(),
																tempNode.getLocalName());
												if (prop == null) {
													// Requested properties the server does not define
													// are not an error here. They are collected with an
													// empty value and passed on separately from the
													// known ones.
													missingprops
															.add_2(new TElWebDAVPropertyInfo(
																	tempNode.getNamespaceURI(),
																	tempNode.getLocalName(),
																	""));
												} else {
													props.add_2(prop);
												}
											}
											tempNode = tempNode.getNextSibling();
										}
									}
									// The multistatus root is always written, so zero matching
									// principals still gives a 207 response with an empty
									// multistatus.
									TElXMLDOMNode respnode = doc
											.createElementNS(
													"DAV:",
													appendPrefix("DAV:",
															"multistatus"));
									doc.appendChild(respnode);
									if (matchingPrincipals.getCount() - 1 >= 0) {
										for (int i = 0, stop_5 = matchingPrincipals.getCount() - 1; i <= stop_5; i++) {
											// stop once the configured limit of matching principals is reached
											if (searchVars.server.getACLOptions()
													.getMatchingPrincipalsLimit() == i) {
												respnode.appendChild(buildInsufficientStorageElement(
														searchVars, doc,
														searchVars.server.FCurrentRequest
																.getURL()));
												break;
											} else {
												respnode.appendChild(buildResponseElement(
														searchVars,
														doc,
														matchingPrincipals.getString(i),
														allowedMethodsMask, props,
														missingprops));
											}
										}
									}

								} finally {
									Object[] __tempObj7 = {props};
									props = null;
									SBUtils.freeAndNil(__tempObj7);
									Object[] __tempObj6 = {missingprops};
									missingprops = null;
									SBUtils.freeAndNil(__tempObj6);
								}
								// The body is serialized into FResponse before the status is set.
								// The codec is UTF-8 without a BOM.
								doc.saveToStream(searchVars.server.FResponse, (short) 0, codec);
								doStatusCode(207);

							} finally {
								Object[] __tempObj3 = {codec};
								codec = null;
								SBUtils.freeAndNil(__tempObj3);
								Object[] __tempObj8 = {doc};
								doc = null;
								SBUtils.freeAndNil(__tempObj8);
							}
						} finally {
							Object[] __tempObj11 = {matchingPrincipals};
							matchingPrincipals = null;
							SBUtils.freeAndNil(__tempObj11);
							Object[] __tempObj5 = {principals};
							principals = null;
							SBUtils.freeAndNil(__tempObj5);
						}

					} finally {
						Object[] __tempObj9 = {matches};
						matches = null;
						SBUtils.freeAndNil(__tempObj9);

						Object[] __tempObj10 = {matchList};
						matchList = null;
						SBUtils.freeAndNil(__tempObj10);

					}

				} else {
					doStatusCode(400);
				}

			}
		} catch (Throwable undeclared) {
			// Any throwable, checked ones included, leaves the method through rethrow.
			throw rethrow(undeclared);
		}

	}

	/**
	 * Handles the DAV:principal-search-property-set report. Only Depth 0 is accepted. The reply
	 * lists every registered property whose search flag is set, with its description, and returns
	 * 200 even if none qualify.
	 */
	public final void processPrincipalSearchPropertySetReport(
			TSBWebDAVDepth depth, TElXMLDOMElement input) {
		if (depth.fpcOrdinal() != 0) {
			doStatusCode(400);
		} else {
			TElXMLDOMDocument xml = new TElXMLDOMDocument();
			TElXMLCodec codec = new TElXMLUTF8Codec();
			codec.setWriteBOM(false);
			try {
				TElXMLDOMNode respnode = xml.createElementNS("DAV:",
						appendPrefix("DAV:", "principal-search-property-set"));
				xml.appendChild(respnode);
				if (FPropList.getCount() - 1 >= 0) {
					for (int i = 0, stop_1 = FPropList.getCount() - 1; i <= stop_1; i++) {
						TElWebDAVProperty prop = getPropertyByIndex(i);
						if (prop.getSearch()) {
							TElXMLDOMNode n1 = xml.createElementNS("DAV:",
									appendPrefix("DAV:",
											"principal-search-property"));
							respnode.appendChild(n1);
							TElXMLDOMElement d = xml.createElementNS("DAV:",
									appendPrefix("DAV:", "description"));
							d.setTextContent(prop.getDescription());
							// The description language goes out as xml:lang in the XML namespace.
							d.setAttributeNS(
									"http://www.w3.org/XML/1998/namespace",
									"lang", prop.getDescLang());
							n1.appendChild(d);
							TElXMLDOMNode p1 = xml.createElementNS("DAV:",
									appendPrefix("DAV:", "prop"));
							n1.appendChild(p1);
							p1.appendChild(xml.createElementNS(prop.getNS(),
									appendPrefix(prop.getNS(), prop.getName())));
						}

					}
				}
				xml.saveToStream(FResponse, (short) 0, codec);
				doStatusCode(200);
			} finally {
				Object[] __tempObj2 = {codec};
				codec = null;
				SBUtils.freeAndNil(__tempObj2);
				Object[] __tempObj = {xml};
				xml = null;
				SBUtils.freeAndNil(__tempObj);
			}

		}

	}

	/**
	 * Runs PROPFIND processing with a null first argument and false as the second.
	 */
	public final void processPropfindReq() {
		processPropfindReq(null, false);
	}

	/**
	 * Handles a PROPFIND request (or a CardDAV / CalDAV report) and writes a multistatus response.
	 */
	public final void processPropfindReq(TElXMLDOMElement root, boolean defaultZeroDepth) {
		try {
			PropfindContext context = new PropfindContext();
			TSBBoolean resourceFlag = new TSBBoolean();
			TSBInteger privileges = new TSBInteger();
			context.owner = this;
			TElDumper dumper = SBDumper.Dumper;
			if (dumper != null && dumper.getLevel().fpcOrdinal() != 0) {
				if (root != null) {
					String[] message = new String[1];
					ArrayHelper.initElement(message, 0);
					message[0] = "";
					ArrayHelper.concat(message, "Root: ", root.getInnerXML());
					SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "DAVServer", "SBWebDAVServer",
							"TElWebDAVServer", "ProcessPropfindReq", message[0]);
				}
				String[] message = new String[1];
				ArrayHelper.initElement(message, 0);
				message[0] = "";
				ArrayHelper.concat(message, "DefaultZeroDepth: ", SBUtils.sbBoolToStr(defaultZeroDepth));
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer",
						"TElWebDAVServer", "ProcessPropfindReq", message[0]);
				String[] urlMessage = new String[1];
				ArrayHelper.initElement(urlMessage, 0);
				urlMessage[0] = "";
				ArrayHelper.concat(urlMessage, "FCurrentRequest URL: ", FCurrentRequest.getURL());
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer",
						"TElWebDAVServer", "ProcessPropfindReq", urlMessage[0]);
			}

			if (!resourceExists(FCurrentRequest.getURL(), resourceFlag)) {
				doStatusCode(404);
				return;
			}

			TSBInteger.assign(-1).fpcDeepCopy(privileges);
			if (doGetUserPrivileges(FCurrentRequest.getURL(), privileges)
					&& TSBInteger.not_equal(TSBInteger.and(privileges, SBWebDAVServer.wdpRead),
					SBWebDAVServer.wdpRead)) {
				reportNeedPrivileges(FCurrentRequest.getURL(), SBWebDAVServer.wdpRead);
				return;
			}

			TElVFSEntryInformationList entries;
			if (TSBBoolean.not(resourceFlag)) {
				entries = new TElVFSEntryInformationList();
			} else {
				entries = null;
			}

			TSBWebDAVDepth depth;
			try {
				depth = SBWebDAVCommon.strToDepth(TElHTTPUtils.getHeaderByName(FCurrentRequest.getCustomHeaders(),
						"Depth"));
			} catch (Exception e) {
				if (SBBaseClasses.defaultExceptionHandler(e)) {
					throw e;
				}
				// missing or malformed Depth header
				if (defaultZeroDepth) {
					depth = TSBWebDAVDepth.wddZero;
				} else {
					depth = TSBWebDAVDepth.wddInfinity;
				}
			}

			TSBFileType type = null;
			boolean finiteDepthRequired = TSBBoolean.and(resourceFlag, depth.fpcOrdinal() == 2);
			if (!finiteDepthRequired) {
				type = resourceType(FCurrentRequest.getURL());
				finiteDepthRequired = !FAllowInfinity && type.fpcOrdinal() == 2 && depth.fpcOrdinal() == 2;
			}
			if (finiteDepthRequired) {
				String[] respXML = new String[1];
				ArrayHelper.initElement(respXML, 0);
				respXML[0] = FRespXML;
				String[] parts = new String[5];
				ArrayHelper.initElement(parts, 0);
				parts[0] = "<?xml version=\"1.0\" encoding=\"utf-8\" ?><D:error xmlns:D=\"DAV:\"><D:propfind-finite-depth><D:href>";
				parts[1] = encodeXMLText(FCurrentRequest.getURL());
				parts[2] = "</D:href>";
				parts[3] = "</D:propfind-finite-depth>";
				parts[4] = "</D:error>";
				ArrayHelper.concatAll(respXML, parts);
				FRespXML = respXML[0];
				doStatusCode(403);
				return;
			}

			TElXMLDOMDocument document = root == null ? new TElXMLDOMDocument() : root.getOwnerDocument();
			TElXMLDOMDocument responseDocument = new TElXMLDOMDocument();
			TElStringList hrefs = new TElStringList();
			TElXMLCodec codec = new TElXMLUTF8Codec();
			codec.setWriteBOM(false);
			TElWebDAVExtendedRequest request = null;
			try {
				boolean isAddressBook;
				boolean isCalendar;
				boolean isReport;
				TElXMLDOMElement documentElement;
				TSBWebDAVPropfindMode mode;
				if (FData.getLength() > 0L) {
					if (root == null) {
						try {
							FData.setPosition(0L);
							document.loadFromStream(FData);
						} catch (Exception e) {
							if (SBBaseClasses.defaultExceptionHandler(e)) {
								throw e;
							}
							doStatusCode(400);
							return;
						}
					}
					documentElement = document.getDocumentElement();
					if (documentElement == null) {
						doStatusCode(400);
						return;
					}
					if ((ArrayHelper.compareStrings(documentElement.getLocalName(), "addressbook-query") == 0
							|| ArrayHelper.compareStrings(documentElement.getLocalName(), "addressbook-multiget") == 0)
							&& ArrayHelper.compareStrings(documentElement.getNamespaceURI(),
							"urn:ietf:params:xml:ns:carddav") == 0) {
						isAddressBook = true;
						isCalendar = false;
					} else if ((ArrayHelper.compareStrings(documentElement.getLocalName(), "calendar-query") == 0
							|| ArrayHelper.compareStrings(documentElement.getLocalName(), "calendar-multiget") == 0)
							&& ArrayHelper.compareStrings(documentElement.getNamespaceURI(),
							"urn:ietf:params:xml:ns:caldav") == 0) {
						isAddressBook = false;
						isCalendar = true;
					} else {
						if (ArrayHelper.compareStrings(documentElement.getLocalName(), "propfind") != 0
								|| ArrayHelper.compareStrings(documentElement.getNamespaceURI(), "DAV:") != 0) {
							doStatusCode(400);
							return;
						}
						isAddressBook = false;
						isCalendar = false;
					}
					isReport = isAddressBook || isCalendar;
					if (isAddressBook) {
						request = new TElWebDAVAddressBookRequest();
					} else if (isCalendar) {
						request = new TElWebDAVCalendarRequest();
					}

					if (isReport) {
						try {
							if (!request.loadFromXML(documentElement)) {
								doStatusCode(400);
								return;
							}
						} catch (Exception e) {
							TElDumper exceptionDumper = SBDumper.Dumper;
							if (exceptionDumper != null && exceptionDumper.getLevel().fpcOrdinal() != 0) {
								SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug, "DAVServer",
										"SBWebDAVServer", "TElWebDAVServer", "ProcessPropfindReq", e);
							}
							doStatusCode(400);
							return;
						}
					}

					if (documentElement.getFirstChild() != null
							&& SBXMLUtils.findChildElementByLocalName(documentElement, "allprop") == null) {
						if (SBXMLUtils.findChildElementByLocalName(documentElement, "propname") != null) {
							mode = TSBWebDAVPropfindMode.pfmPropname;
						} else if (SBXMLUtils.findChildElementByLocalName(documentElement, "prop") != null) {
							mode = TSBWebDAVPropfindMode.pfmProp;
						} else {
							doStatusCode(400);
							return;
						}
					} else {
						mode = TSBWebDAVPropfindMode.pfmAllprop;
					}
				} else {
					// an empty body means allprop
					isCalendar = false;
					isReport = false;
					documentElement = null;
					isAddressBook = false;
					mode = TSBWebDAVPropfindMode.pfmAllprop;
				}

				if (isAddressBook && (type.fpcOrdinal() != 2 || depth.fpcOrdinal() == 0)) {
					doStatusCode(400);
					return;
				}

				if (!isReport) {
					hrefs.add(FCurrentRequest.getURL());
				}
				if (isReport && !SBStrUtils.stringEndsWith(request.getReportName(), "-query")) {
					// multiget reports list the requested resources themselves
					int lastHref = request.getHrefs().getCount() - 1;
					for (int i = 0; i <= lastHref; i++) {
						hrefs.add(request.getHrefs().getString(i));
					}
				} else if (TSBBoolean.not(resourceFlag) && type.fpcOrdinal() == 2 && depth.fpcOrdinal() != 0) {
					try {
						if (FFSAdapter.enumDirectoryEntries(FCurrentRequest.getURL(), "*", depth.fpcOrdinal() == 2,
								entries) != 0) {
							doStatusCode(500);
							return;
						}
						if (entries != null) {
							int lastEntry = entries.getCount() - 1;
							for (int i = 0; i <= lastEntry; i++) {
								String href;
								if (depth.fpcOrdinal() != 2) {
									String[] joined = new String[1];
									ArrayHelper.initElement(joined, 0);
									joined[0] = "";
									ArrayHelper.concat(joined, SBWebDAVCommon.urlAddPostfixSlash(FCurrentRequest.getURL()),
											SBWebDAVCommon.urlFixSlashes(entries.getItem(i).getFullName()));
									href = joined[0];
								} else {
									href = SBWebDAVCommon.urlAddPrefixSlash(SBWebDAVCommon.urlFixSlashes(entries.getItem(i)
											.getFullName()));
								}
								// collections get a trailing slash
								if (entries.getItem(i).getFileType().fpcOrdinal() == 2) {
									String[] joined = new String[1];
									ArrayHelper.initElement(joined, 0);
									joined[0] = href;
									ArrayHelper.concat(joined, href, "/");
									href = joined[0];
								}
								hrefs.add(href);
							}
						}
					} finally {
						SBUtils.freeAndNil(new Object[] {entries});
					}
				}

				TElXMLDOMNode multistatus = responseDocument.createElementNS("DAV:", appendPrefix("DAV:", "multistatus"));
				responseDocument.appendChild(multistatus);
				int lastResponse = hrefs.getCount() - 1;
				String reportNamespace = "";
				for (int index = 0; index <= lastResponse; index++) {
					// an address book query stops once its result limit is reached
					if (isReport && SBStrUtils.stringEquals(request.getReportName(), "addressbook-query")
							&& ((TElWebDAVAddressBookRequest) request).getLimit() > 0
							&& ((TElWebDAVAddressBookRequest) request).getLimit() == index) {
						multistatus.appendChild(buildInsufficientStorageElement(context, responseDocument,
								FCurrentRequest.getURL()));
						break;
					}

					int modeOrdinal = mode.fpcOrdinal();
					if (modeOrdinal == 2) {
						// allprop: standard properties, dead properties, report properties and included ones
						ArrayList properties = new ArrayList();
						try {
							for (int k = 1; k <= 10; k++) {
								TElWebDAVProperty property = getProperty("DAV:",
										SBWebDAVCommon.WebDAVStandardProperties[k - 1]);
								if (property == null) {
									doStatusCode(500);
									return;
								}
								properties.add_2(property);
							}
							int lastProperty = getPropertiesCount() - 1;
							for (int k = 0; k <= lastProperty; k++) {
								TElWebDAVProperty property = getPropertyByIndex(k);
								if (!property.getLive()) {
									properties.add_2(property);
								}
							}
							if (isAddressBook) {
								reportNamespace = "urn:ietf:params:xml:ns:carddav";
							} else if (isCalendar) {
								reportNamespace = "urn:ietf:params:xml:ns:caldav";
							}
							if (isReport) {
								int lastReportProperty = getPropertiesCount() - 1;
								for (int k = 0; k <= lastReportProperty; k++) {
									TElWebDAVProperty property = getPropertyByIndex(k);
									if (SBStrUtils.stringEquals(property.getNS(), reportNamespace)) {
										properties.add_2(property);
									}
								}
							}
							if (documentElement != null && documentElement.getFirstChild() != null) {
								TElXMLDOMElement include = SBXMLUtils.findChildElementByLocalName(documentElement,
										"include");
								if (include != null) {
									TElXMLDOMNode child = include.getFirstChild();
									while (child != null) {
										if (child.getNodeType() == 1) {
											TElWebDAVProperty property = getProperty(child.getNamespaceURI(),
													child.getLocalName());
											if (property != null && properties.indexOf(property) < 0) {
												properties.add_2(property);
											}
										}
										child = child.getNextSibling();
									}
								}
							}
							TElXMLDOMElement response = buildResponseElement(context, responseDocument,
									hrefs.getString(index), TSBInteger.assign(privileges), properties, null, true, false,
									request);
							if (response != null) {
								multistatus.appendChild(response);
							}
						} finally {
							SBUtils.freeAndNil(new Object[] {properties});
						}
					} else if (modeOrdinal == 1) {
						// propname: names only
						ArrayList properties = new ArrayList();
						try {
							buildPropnameList(hrefs.getString(index), properties);
							String href = hrefs.getString(index);
							int privilegeMask = TSBInteger.assign(privileges);
							boolean multiget = request != null
									&& SBStrUtils.stringEndsWith(request.getReportName(), "-multiget");
							TElXMLDOMElement response = buildResponseElement(context, responseDocument, href,
									privilegeMask, properties, null, false, multiget, request);
							if (response != null) {
								multistatus.appendChild(response);
							}
						} finally {
							SBUtils.freeAndNil(new Object[] {properties});
						}
					} else if (modeOrdinal == 0) {
						// prop: the requested properties, unknown ones are reported as missing
						ArrayList properties = new ArrayList();
						TSBObjectList missing = new TSBObjectList();
						try {
							TElXMLDOMNode child = SBXMLUtils.findChildElementByLocalName(documentElement, "prop")
									.getFirstChild();
							while (child != null) {
								if (child.getNodeType() == 1) {
									TElWebDAVProperty property = getProperty(child.getNamespaceURI(),
											child.getLocalName());
									if (property == null) {
										missing.add_2(new TElWebDAVPropertyInfo(child.getNamespaceURI(),
												child.getLocalName(), ""));
									} else {
										properties.add_2(property);
									}
								}
								child = child.getNextSibling();
							}
							String href = hrefs.getString(index);
							int privilegeMask = TSBInteger.assign(privileges);
							boolean multiget = request != null
									&& SBStrUtils.stringEndsWith(request.getReportName(), "-multiget");
							TElXMLDOMElement response = buildResponseElement(context, responseDocument, href,
									privilegeMask, properties, missing, true, multiget, request);
							if (response != null) {
								multistatus.appendChild(response);
							}
						} finally {
							SBUtils.freeAndNil(new Object[] {properties});
							SBUtils.freeAndNil(new Object[] {missing});
						}
					}
				}

				responseDocument.saveToStream(FResponse, (short) 0, codec);
				doStatusCode(207);
			} finally {
				if (request != null) {
					SBUtils.freeAndNil(new Object[] {request});
				}
				if (root == null) {
					SBUtils.freeAndNil(new Object[] {document});
				}
				SBUtils.freeAndNil(new Object[] {hrefs});
				SBUtils.freeAndNil(new Object[] {responseDocument});
				SBUtils.freeAndNil(new Object[] {codec});
			}
		} catch (Throwable undeclared) {
			throw rethrow(undeclared);
		}
	}

	private static String encodeXMLText(String value) {
		if (value == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder(value.length());
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			switch (c) {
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

    /**
     * Handles a PROPPATCH request for the current URL. The outcome is 404, a privilege report, 423
     * or the status code from the lock check, 400 for an unusable body, or 207 with a multistatus
     * document written to FResponse.
     */
    public final void processProppatchReq()
    {
        try
        {
            TElXMLDOMDocument doc, RespS;
            ArrayList properties;
            TElStringList values;
            TSBObjectList stubProperties;
            TElXMLUTF8Codec codec;
            TElWebDAVProperty prop;
            String headerIf;
            TElWebDAVLock blockingLock = null;
            int jota;
            ArrayList Locks;
            TSBBoolean Exists = new TSBBoolean();
            TSBInteger accessRights = new TSBInteger();

            // State shared with the nested helper routines of this request handler
            $SBWebDAVServer$$_fpc_nestedvars$1208 nestedVars = new $SBWebDAVServer$$_fpc_nestedvars$1208();
            nestedVars.$self = this;

            TElDumper dumper = SBDumper.Dumper;
            if((dumper != null) && (dumper.getLevel().fpcOrdinal() != 0))
            {
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "ProcessProppatchReq", "FCurrentRequest URL: " + FCurrentRequest.getURL());
            }

            // Existence is checked before privileges, so a missing resource gives 404 even to a
            // user without write rights.
            if(!resourceExists(FCurrentRequest.getURL(), Exists))
            {
                doStatusCode(404);
                return;
            }

            // Rights are enforced only when the privilege lookup reports an answer. Otherwise the
            // request goes on unchecked.
            if(doGetUserPrivileges(FCurrentRequest.getURL(), accessRights))
            {
                // Every bit of wdpWriteProps must be present in the granted mask. A partial
                // overlap is refused.
                if(TSBInteger.not_equal(TSBInteger.and(accessRights, SBWebDAVServer.wdpWriteProps), SBWebDAVServer.wdpWriteProps))
                {
                    reportNeedPrivileges(FCurrentRequest.getURL(), SBWebDAVServer.wdpWriteProps);
                    return;
                }
            }

            doc = new TElXMLDOMDocument();
            RespS = new TElXMLDOMDocument();
            codec = new TElXMLUTF8Codec();
            // The multistatus output is written as UTF-8 without a byte order mark.
            codec.setWriteBOM(false);
            properties = new ArrayList();
            values = new TElStringList();
            stubProperties = new TSBObjectList();

            try
            {
                // The If header and locks are checked only when a global lock list is configured.
                if(FGlobalLockList != null)
                {
                    headerIf = TElHTTPUtils.getHeaderByName(FCurrentRequest.getCustomHeaders(), "If");
                    FGlobalLockList.enter(false);
                    Locks = null;
                    try
                    {
                        // One-element arrays act as out parameters. Their contents are copied back
                        // right after the call.
                        ArrayList[] refLocks = {null};
                        TElWebDAVLock[] refBlockingLock = {null};
                        int[] refCode = {0};
                        String[] refRespXML = {this.FRespXML};

                        boolean unlocked = unlockURL(FCurrentRequest.getURL(), headerIf, refLocks, refBlockingLock, refCode, refRespXML);

                        Locks = refLocks[0];
                        blockingLock = refBlockingLock[0];
                        jota = refCode[0];
                        FRespXML = refRespXML[0];

                        // When the URL cannot be unlocked, the status code chosen by unlockURL is
                        // returned unchanged.
                        if(unlocked)
                        {
                            // beginUse marks the blocking lock as in use for this request, and
                            // endUse in the outer finally releases it. If it cannot be taken, the
                            // request gets 423.
                            if((blockingLock != null) && !blockingLock.beginUse())
                            {
                                doStatusCode(423);
                                return;
                            }
                        }
                        else
                        {
                            doStatusCode(jota);
                            return;
                        }
                    }
                    finally
                    {
                        // The list is left on every path, including the early returns above. Locks
                        // is freed only after that.
                        FGlobalLockList.done();
                        SBUtils.freeAndNil(new Object[]{Locks});
                    }
                }

                try
                {
                    doc.loadFromStream(FData);
                }
                catch(Exception e)
                {
                    // A body that cannot be parsed gives 400, unless the default handler asks for
                    // the exception to propagate.
                    if(SBBaseClasses.defaultExceptionHandler(e)) throw e;
                    doStatusCode(400);
                    return;
                }

                TElXMLDOMElement documentElement = doc.getDocumentElement();
                // Only a DAV:propertyupdate root is accepted. Any other root falls through to 400
                // below.
                if((documentElement != null) && ("propertyupdate".equals(documentElement.getLocalName()) && "DAV:".equals(documentElement.getNamespaceURI())))
                {
                    TElXMLDOMNode Root = RespS.createElementNS("DAV:", appendPrefix("DAV:", "multistatus"));
                    RespS.appendChild(Root);

                    TElXMLDOMNode SetElement = SBXMLUtils.findChildElementByLocalName(documentElement, "set");
                    TElXMLDOMNode RemoveElement = SBXMLUtils.findChildElementByLocalName(documentElement, "remove");

                    // At most one set and one remove element are processed. A body with neither
                    // gives 400.
                    if((SetElement != null) || (RemoveElement != null))
                    {
                        if(SetElement != null)
                        {
                            TElXMLDOMNode Node = SBXMLUtils.findChildElementByLocalName(((TElXMLDOMElement)(SetElement)), "prop");
                            Node = Node.getFirstChild();
                            while(Node != null)
                            {
                                // Unknown properties become stubs so they still get an entry in
                                // the multistatus. Known ones are paired by index with their inner
                                // XML.
                                prop = getProperty(Node.getNamespaceURI(), Node.getLocalName());
                                if(prop == null)
                                    stubProperties.add_2(createStubProperty(nestedVars, Node.getNamespaceURI(), Node.getLocalName()));
                                else
                                {
                                    properties.add_2(prop);
                                    values.add(((TElXMLDOMElement)(Node)).getInnerXML());
                                }
                                Node = Node.getNextSibling();
                            }
                        }

                        if(RemoveElement == null)
                        {
                            Root.appendChild($processProppatchReq$3549$buildResponseElement(nestedVars, RespS, FCurrentRequest.getURL(), properties, values, stubProperties));
                            RespS.saveToStream(FResponse, (short)(0), codec);
                            doStatusCode(207);
                            return;
                        }

                        // Removed properties go into the same list without values. Set entries
                        // come first, so values is shorter than properties.
                        TElXMLDOMNode Node = SBXMLUtils.findChildElementByLocalName(((TElXMLDOMElement)(RemoveElement)), "prop");
                        Node = Node.getFirstChild();

                        while(Node != null)
                        {
                            prop = getProperty(Node.getNamespaceURI(), Node.getLocalName());
                            if(prop == null)
                                stubProperties.add_2(createStubProperty(nestedVars, Node.getNamespaceURI(), Node.getLocalName()));
                            else
                                properties.add_2(prop);
                            Node = Node.getNextSibling();
                        }
                        Root.appendChild($processProppatchReq$3549$buildResponseElement(nestedVars, RespS, FCurrentRequest.getURL(), properties, values, stubProperties));
                        RespS.saveToStream(FResponse, (short)(0), codec);
                        doStatusCode(207);
                        return;
                    }
                }
                doStatusCode(400);
            }
            finally
            {
                // endUse runs under the lock list, the same as beginUse did.
                if((FGlobalLockList != null) && (blockingLock != null))
                {
                    FGlobalLockList.enter(false);
                    try
                    {
                        blockingLock.endUse();
                    }
                    finally
                    {
                        FGlobalLockList.done();
                    }
                }
                SBUtils.freeAndNil(new Object[]{doc});
                SBUtils.freeAndNil(new Object[]{RespS});
                SBUtils.freeAndNil(new Object[]{codec});
                SBUtils.freeAndNil(new Object[]{properties});
                SBUtils.freeAndNil(new Object[]{values});
                SBUtils.freeAndNil(new Object[]{stubProperties});
            }
        }
        catch(Throwable ex)
        {
            throw rethrow$(ex);
        }
	}

	public final void processPutReq()
	{
		TElVCard card = null;
		TElVCalendar cal = null;
		// state shared with the nested write-to-file procedure
		ProcessPutReqVars vars = new ProcessPutReqVars();
		vars.self = this;

		TElDumper dumper = SBDumper.Dumper;
		if (dumper != null && dumper.getLevel().fpcOrdinal() != 0) 
			dumper.writeString(TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "ProcessPutReq", 
				"FCurrentRequest URL: " + FCurrentRequest.getURL());
		
		// Success is assumed up front. Each rejection below replaces it with 423 and returns, and
		// the ETag step later runs only while the status is still 201.
		doStatusCode(201);

		if (!FSkipData) 
		{
			if (TSBBoolean.assign(FPutVCard)) 
			{
				// A limit of zero or less means no size limit. The check uses the whole buffered
				// body, before any parsing.
				if ((getCardDAVOptions().getMaxResourceSize() > 0) && (getCardDAVOptions().getMaxResourceSize() < FData.getLength()))
				{
					FRespXML = "<?xml version=\"1.0\" encoding=\"utf-8\" ?><D:error xmlns:D=\"DAV:\" xmlns:C=\"urn:ietf:params:xml:ns:carddav\"><C:max-resource-size/></D:error>";
					doStatusCode(423);
					return;
				}

				FData.setPosition(0);
				// Hashing reads the stream forward, so the position is reset again before parsing.
				// The digest finished after a successful PUT covers this body.
				FCurrentHash.updateStream(FData, 0);

				FData.setPosition(0);

				card = new TElVCard();
				try
				{
					try
					{
						card.loadFromStream(FData);
					} 
					catch (EElVCardCalError e) 
					{
						dumper = SBDumper.Dumper;
						if (dumper != null && dumper.getLevel().fpcOrdinal() != 0) 
							SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "ProcessPutReq", e);
						// Error code 1 maps to supported-address-data; every other parse error
						// maps to valid-address-data.
						if (e.getErrorCode() != 1)
							FRespXML = "<?xml version=\"1.0\" encoding=\"utf-8\" ?><D:error xmlns:D=\"DAV:\" xmlns:C=\"urn:ietf:params:xml:ns:carddav\"><C:valid-address-data/></D:error>";
						else 
							FRespXML = "<?xml version=\"1.0\" encoding=\"utf-8\" ?><D:error xmlns:D=\"DAV:\" xmlns:C=\"urn:ietf:params:xml:ns:carddav\"><C:supported-address-data/></D:error>";
						doStatusCode(423);
						return;
					}
					TSBBoolean match = new TSBBoolean();
					TElDirInfoPropertiesList uidProp;
					uidProp = card.getProperty("UID");
					// Uniqueness is checked only when the card has a UID and a handler is
					// assigned; otherwise any UID is accepted.
					if ((uidProp != null) && (getCardDAVOptions().getOnCheckUIDUniqueness().method.method != null))
					{
						TSBBoolean ts1 = TSBBoolean.assign(false);
						// The result is reset to false first, so a handler that leaves it
						// unchanged rejects the upload as a UID conflict.
						ts1.fpcDeepCopy(match);
						getCardDAVOptions().getOnCheckUIDUniqueness().invoke(this, TSBString.assign(FPutURL), FPrincipal, uidProp, match);
						if (TSBBoolean.not(match))
						{
							FRespXML = "<?xml version=\"1.0\" encoding=\"utf-8\" ?><D:error xmlns:D=\"DAV:\" xmlns:C=\"urn:ietf:params:xml:ns:carddav\"><C:no-uid-conflict/></D:error>";
							doStatusCode(423);
							return;
						}
					}

					FData.setPosition(0);
					processPutReqWriteDataToFile(vars, FData);
				} 
				finally 
				{
					// freeAndNil takes an array so it can clear the reference. Being in finally,
					// the card is freed on the early returns too.
					Object[] stub2 = new Object[] {card};
					SBUtils.freeAndNil(stub2);
					card = (TElVCard)stub2[0];
				}
			} 
			else if (TSBBoolean.assign(FPutCal)) 
			{
				if ((getCalDAVOptions().getMaxResourceSize() > 0) && (getCalDAVOptions().getMaxResourceSize() < FData.getLength()))
				{
					FRespXML = "<?xml version=\"1.0\" encoding=\"utf-8\" ?><D:error xmlns:D=\"DAV:\" xmlns:C=\"urn:ietf:params:xml:ns:caldav\"><C:max-resource-size/></D:error>";
					doStatusCode(423);
					return;
				}

				FData.setPosition(0);
				FCurrentHash.updateStream(FData, 0);

				FData.setPosition(0);

				cal = new TElVCalendar();
				try
				{
					try
					{
						cal.loadFromStream(FData);
					} 
					catch (EElVCardCalError e) 
					{
						dumper = SBDumper.Dumper;
						if (dumper != null && dumper.getLevel().fpcOrdinal() != 0) 
							SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "ProcessPutReq", e);
						if (e.getErrorCode() != 1)
							FRespXML = "<?xml version=\"1.0\" encoding=\"utf-8\" ?><D:error xmlns:D=\"DAV:\" xmlns:C=\"urn:ietf:params:xml:ns:caldav\"><C:valid-address-data/></D:error>";
						else 
							FRespXML = "<?xml version=\"1.0\" encoding=\"utf-8\" ?><D:error xmlns:D=\"DAV:\" xmlns:C=\"urn:ietf:params:xml:ns:caldav\"><C:supported-address-data/></D:error>";
						doStatusCode(423);
						return;
					}
					TSBBoolean match = new TSBBoolean();
					TElDirInfoPropertiesList uidProp;
					uidProp = cal.getProperty("UID");
					if ((uidProp != null) && (getCalDAVOptions().getOnCheckUIDUniqueness().method.method != null))
					{
						TSBBoolean ts1 = TSBBoolean.assign(false);
						ts1.fpcDeepCopy(match);
						getCalDAVOptions().getOnCheckUIDUniqueness().invoke(this, TSBString.assign(FPutURL), FPrincipal, uidProp, match);
						if (TSBBoolean.not(match))
						{
							FRespXML = "<?xml version=\"1.0\" encoding=\"utf-8\" ?><D:error xmlns:D=\"DAV:\" xmlns:C=\"urn:ietf:params:xml:ns:caldav\"><C:no-uid-conflict/></D:error>";
							doStatusCode(423);
							return;
						}
					}

					// A negative result means the calendar is before the minimum date-time, a
					// positive one means after the maximum, and zero means within limits.
					int limitres = checkDateTimeLimits(cal);
					String sres1;
					if (limitres < 0) 
						sres1 = "min-date-time";
					else if (limitres > 0) 
						sres1 = "max-date-time";
					else
						sres1 = "";
					if (limitres != 0)
					{
						FRespXML = "<?xml version=\"1.0\" encoding=\"utf-8\" ?><D:error xmlns:D=\"DAV:\" xmlns:C=\"urn:ietf:params:xml:ns:caldav\"><C:" + sres1 + "/></D:error>";
						doStatusCode(423);
						return;
					}

					int[] attendeeCount = { 0 };
					getAttendeeCount(cal, attendeeCount);

					// Unlike the size limit, zero does not mean unlimited here. With a limit of 0,
					// any attendee rejects the calendar.
					if (getCalDAVOptions().getMaxAttendeesPerInstance() < attendeeCount[0])
					{
						FRespXML = "<?xml version=\"1.0\" encoding=\"utf-8\" ?><D:error xmlns:D=\"DAV:\" xmlns:C=\"urn:ietf:params:xml:ns:caldav\"><C:max-attendees-per-instance/></D:error>";
						doStatusCode(423);
						return;
					}

					FData.setPosition(0);
					processPutReqWriteDataToFile(vars, FData);
				} 
				finally 
				{
					Object[] stub2 = new Object[] {cal};
					SBUtils.freeAndNil(stub2);
					cal = (TElVCalendar)stub2[0];
				}
			}
			// This also holds when the data was neither a vCard nor a calendar, because no branch
			// above changed the status.
			if (FCurrentResponse.getStatusCode() == 201)
			{
				byte[] digest = FCurrentHash.finish();
				// The digest is stored as the resource's getetag property and sent quoted in the
				// ETag header, so both carry the same value.
				TElWebDAVProperty etagProperty = getProperty("DAV:", "getetag");
				String s = SBUtils.binaryToString(digest);
				etagProperty.write(TSBString.assign(FPutURL), s);
				if (FOnTransferFinished.method.method != null)
					FOnTransferFinished.invoke(this);

				FCurrentResponse.getCustomHeaders().add("ETag: \"" + s + "\"");
				SBUtils.releaseString(new String[] { s });
				SBUtils.releaseArray(new byte[][] { digest });
			}
		}
		if (FCurrentFile != null)
		{
			// The field is cleared after closing so the handle cannot be closed again.
			FFSAdapter.fileClose(FCurrentFile);
			FCurrentFile = null;
		}
		if ((FGlobalLockList != null) && (FCurrentLock != null))
		{
			// endUse runs between enter and done; done sits in finally so the list is always left.
			FGlobalLockList.enter(false);
			try
			{
				FCurrentLock.endUse();
			} 
			finally 
			{
				FGlobalLockList.done();
			}
		}
	}

	/**
	 * Refreshes an existing lock. The lock is named by the single state in the If header, and the
	 * response body is the resource's lockdiscovery.
	 */
	public final void processRefreshLockReq()
	{
		TSBString XML = new TSBString();
		String IfHdr = "";
		TSBBoolean ResOK = new TSBBoolean();
		TSBInteger privs = new TSBInteger();
		TElWebDAVIfHeader IfHeader = null;
		TElWebDAVLock lock;
		long lTimeout;
		TElDumper dumper;

		dumper = SBDumper.Dumper;
		if (dumper != null && dumper.getLevel().fpcOrdinal() != 0) 
			dumper.writeString(TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "ProcessRefreshLockReq", 
				"FCurrentRequest URL: " + FCurrentRequest.getURL());
		// Without a global lock list, lock refresh is not supported and the request gets 400.
		if (FGlobalLockList != null)
		{
			// Write-content privilege is enforced only when doGetUserPrivileges reports that it
			// supplied privileges.
			if (!resourceExists(FCurrentRequest.getURL(), ResOK)) 
				doStatusCode(404);
			else if (doGetUserPrivileges(FCurrentRequest.getURL(), privs) && TSBInteger.not_equal(TSBInteger.and(privs, SBWebDAVServer.wdpWriteContent), SBWebDAVServer.wdpWriteContent)) 
				reportNeedPrivileges(FCurrentRequest.getURL(), SBWebDAVServer.wdpWriteContent);
			else
			{
				IfHeader = new TElWebDAVIfHeader(FCurrentRequest.getURL());
				// The lock list stays entered from If parsing through the refresh and is released
				// in finally.
				FGlobalLockList.enter(false);
				try
				{
					IfHdr = TElHTTPUtils.getHeaderByName(FCurrentRequest.getCustomHeaders(), "If");
					if (IfHeader.process(IfHdr))
					{
						if (evaluateIfHeader(IfHeader)) 
						{
							// Exactly one resource with exactly one state, of the type with
							// ordinal 0, is accepted; anything else is a 400.
							if ((IfHeader.getCount() != 1) || (IfHeader.getResourceByIndex(0).getCount() != 1) || (IfHeader.getResourceByIndex(0).getStateByIndex(0).getAType().fpcOrdinal() != 0)) 
								doStatusCode(400);
							else 
							{
								lock = FGlobalLockList.find(IfHeader.getResourceByIndex(0).getStateByIndex(0).getValue());
								if (lock != null)
								{
									try
									{
										// An unparsable Timeout header counts as 0 unless the
										// default handler asks for a rethrow. Zero keeps the
										// lock's current timeout.
										lTimeout = TElWebDAVLock.stringToTimeout(TElHTTPUtils.getHeaderByName(FCurrentRequest.getCustomHeaders(), "Timeout"));
									} 
									catch (Exception Ex) 
									{
										if(SBBaseClasses.defaultExceptionHandler(Ex))
											throw Ex;
										lTimeout = 0;
									}
									if (lTimeout == 0) 
										lock.refresh(lock.getTimeout());
									else 
										lock.refresh(lTimeout);
									getProperty("DAV:", "lockdiscovery").read(FCurrentRequest.getURL(), XML);
									// With prefix "D" this builds <D:prop
									// xmlns:D="DAV:"><D:lockdiscovery>…</D:lockdiscovery></D:prop>.
									String head = "<?xml version=\"1.0\" encoding=\"utf-8\" ?><" + FNSMap.getPrefix("DAV:") + ":prop xmlns:" + FNSMap.getPrefix("DAV:") + "=\"DAV:\"><" + FNSMap.getPrefix("DAV:") + ":lockdiscovery>";
									TSBString resp = TSBString.plus(head, XML);
									resp = TSBString.plus(resp, "</");
									resp = TSBString.plus(resp, FNSMap.getPrefix("DAV:"));
									resp = TSBString.plus(resp, ":lockdiscovery></");
									resp = TSBString.plus(resp, FNSMap.getPrefix("DAV:"));
									resp = TSBString.plus(resp, ":prop>");
									FRespXML = TSBString.assign(resp);
									doStatusCode(200);
								} 
								else
									doStatusCode(412);
							}
						} 
						else
							doStatusCode(412);
					} 
					else
						doStatusCode(400);
				} 
				finally 
				{
					Object[] stub1 = new Object[] {IfHeader};
					SBUtils.freeAndNil(stub1);
					IfHeader = (TElWebDAVIfHeader)stub1[0];
					FGlobalLockList.done();
					SBUtils.releaseString(new String[] { IfHdr });
					SBUtils.releaseString(XML);
				}
			}
		} 
		else
			doStatusCode(400);
	}
    
    public final void processReportReq()
    {
        TSBBoolean resExists = new TSBBoolean();
        TSBInteger usrPriv = new TSBInteger();
        
        TSBWebDAVDepth depth;
        depth = TSBWebDAVDepth.wddZero;
        if ((SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) 
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "ProcessReportReq", (((String)("FCurrentRequest URL: ")) + ((String)(FCurrentRequest.getURL()))));

        // An empty body is rejected before the URL is checked, so a REPORT without XML gets 400
        // even for a missing resource.
        if (FData.getLength() == ((long)0)) 
        {
            doStatusCode(400);
            return;
        }
        
        if ((!resourceExists(FCurrentRequest.getURL(), resExists))) 
        {
            doStatusCode(404);
            return;
        }
        
        // -1 has every bit set, so a handler that returns true without changing usrPriv passes the
        // read check. A false return skips the check entirely.
        TSBInteger.assign(-1).fpcDeepCopy(usrPriv);
        if ((doGetUserPrivileges(FCurrentRequest.getURL(), usrPriv) && TSBInteger.not_equal(TSBInteger.and(usrPriv, SBWebDAVServer.wdpRead), SBWebDAVServer.wdpRead)))
        {
            reportNeedPrivileges(FCurrentRequest.getURL(), SBWebDAVServer.wdpRead);
            return;
        }
        
        //get depth. if it cannot be parsed, use default - zero
        try
        {
            // A missing or malformed Depth header falls back to zero rather than failing the
            // request.
            depth = SBWebDAVCommon.strToDepth(TElHTTPUtils.getHeaderByName(FCurrentRequest.getCustomHeaders(), "Depth"));
        }
        catch (Exception e)
        {
            // Exceptions the default handler claims are rethrown. All others are swallowed and the
            // default is used.
            if (SBBaseClasses.defaultExceptionHandler(e))
                throw e;
            depth = TSBWebDAVDepth.wddZero;
        }
        
        TElXMLDOMDocument xmlDoc = new TElXMLDOMDocument();
        try
        {
            try
            {
                // Unparseable XML gives 400. The finally block below still frees xmlDoc on that
                // early return.
                xmlDoc.loadFromStream(FData);
            }
            catch (Exception e)
            {
                if (SBBaseClasses.defaultExceptionHandler(e))
                    throw e;
                doStatusCode(400);
                return;
            }
            
            TElXMLDOMElement docRoot = xmlDoc.getDocumentElement();
            // ACL and principal-match reports require the DAV: namespace. The two principal search
            // reports match on local name alone. CardDAV and CalDAV reports are dispatched only
            // when their options are enabled; otherwise they fall through to 400.
            if ((SBStrUtils.stringEquals(docRoot.getLocalName(), "acl-principal-prop-set") && SBStrUtils.stringEquals(docRoot.getNamespaceURI(), "DAV:")))
                processACLPrincipalPropSetReport(depth, docRoot);
            else if ((SBStrUtils.stringEquals(docRoot.getLocalName(), "principal-match") && SBStrUtils.stringEquals(docRoot.getNamespaceURI(), "DAV:")))
                processPrincipalMatchReport(depth, docRoot, TSBInteger.assign(usrPriv));
            else if ((SBStrUtils.stringEquals(docRoot.getLocalName(), "principal-property-search")))
                processPrincipalPropertySearchReport(depth, docRoot, TSBInteger.assign(usrPriv));
            else if ((SBStrUtils.stringEquals(docRoot.getLocalName(), "principal-search-property-set")))
                processPrincipalSearchPropertySetReport(depth, docRoot);
            else if ((FCardDAVOptions.getUseCardDAV() && (SBStrUtils.stringEquals(docRoot.getLocalName(), "addressbook-query") || SBStrUtils.stringEquals(docRoot.getLocalName(), "addressbook-multiget")) && SBStrUtils.stringEquals(docRoot.getNamespaceURI(), "urn:ietf:params:xml:ns:carddav")))
                processAddressBookQueryReport(depth, docRoot);
            else if ((FCalDAVOptions.getUseCalDAV() && (SBStrUtils.stringEquals(docRoot.getLocalName(), "calendar-query") || SBStrUtils.stringEquals(docRoot.getLocalName(), "calendar-multiget") || SBStrUtils.stringEquals(docRoot.getLocalName(), "free-busy-query")) && SBStrUtils.stringEquals(docRoot.getNamespaceURI(), "urn:ietf:params:xml:ns:caldav")))
                processCalendarQueryReport(depth, docRoot);
            else
                doStatusCode(400);
        }
        finally
        {
            Object[] docHolder = {xmlDoc};
            SBUtils.freeAndNil(docHolder);
        }
    }
    
    public final void processUnknownReq()
    {
        doStatusCode(501);
    }
    
    public final void processUnlockReq()
    {
        TSBBoolean resExists = new TSBBoolean();
        TSBInteger usrPriv = new TSBInteger();
        

        if ((SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) 
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "ProcessUnlockReq", (((String)("FCurrentRequest URL: ")) + ((String)(FCurrentRequest.getURL()))));

        String lockToken;
        TElWebDAVLock lock;
        
            if ((!resourceExists(FCurrentRequest.getURL(), resExists))) 
            {
                doStatusCode(404);
                return;
            }
            else
            {
                lockToken = TElHTTPUtils.getHeaderByName(FCurrentRequest.getCustomHeaders(), "Lock-Token");
                // The shortest token that passes is "<>", since one character cannot be both '<'
                // and '>'. A missing lock list also gives 400.
                if (FGlobalLockList == null || (lockToken == null ? 0 : (lockToken).length()) == 0 || lockToken.charAt(0) != ((char)'<') || lockToken.charAt((lockToken.length() - 1)) != ((char)'>')) 
                {
                    doStatusCode(400);
                    return;
                }
                
                lockToken = SBWebDAVCommon.substring(lockToken, 2, lockToken.length() - 1);
                
                // The list stays entered from lookup through removal, so no other thread can find
                // the lock between find and free. The finally block always releases it, even when
                // doStatusCode or the privilege callback throws.
                FGlobalLockList.enter(false);
                try
                {
                    // An unknown token gives 409. A token whose lock does not cover this URL gives
                    // 412.
                    lock = FGlobalLockList.find(lockToken);
                    if (lock == null) 
                        doStatusCode(409);
                    else
                    {
                        if (false == lock.locksURL(FCurrentRequest.getURL())) 
                            doStatusCode(412); //precondition is not satisfied
                        else
                        {
                            // The owner of the lock may always unlock it. Any other principal is
                            // refused only when doGetUserPrivileges returns true and its result
                            // lacks the wdpUnlock bits. With no principal, or when the callback
                            // returns false, the unlock goes ahead.
                            if ((FPrincipal != null && false == SBStrUtils.stringEquals(lock.getOwner(), FPrincipal.getURL())) && (doGetUserPrivileges(FCurrentRequest.getURL(), usrPriv)) && TSBInteger.not_equal(TSBInteger.and(usrPriv, SBWebDAVServer.wdpUnlock), SBWebDAVServer.wdpUnlock))
                                reportNeedPrivileges(FCurrentRequest.getURL(), SBWebDAVServer.wdpUnlock);
                            else
                            {
                                // The lock is taken out of the list before it is freed, so the
                                // list never holds a freed lock.
                                FGlobalLockList.remove(lock);
                                Object[] lockHolder = {lock};
                                SBUtils.freeAndNil(lockHolder);
                                doStatusCode(204);
                            }
                        }
                    }
                }
                finally
                {
                    FGlobalLockList.done();
                    String[] tokenHolder = {lockToken};
                    SBUtils.releaseString(tokenHolder);
                }
            }
    }

    /**
     * loads vCard object from file on disk and puts it to CardDAV server
     * 
     * @param href URL of the resource to create
     * @param fileName name of the file holding the vCard
     */
    public final void putVCard(String href, String fileName)
    {
        TElFileStream fileStream;
        // The stream is freed in the finally block even if the put throws.
        fileStream = new TElFileStream(fileName, 66);
        try
        {
            putVCard(href, (TElStream)fileStream);
        }
        finally
        {
            Object[] streamHolder = {fileStream};
            SBUtils.freeAndNil(streamHolder);
        }
    }

    /**
     * loads vCard object from stream and puts it to CardDAV server
     * 
     * @param href URL of the resource to create
     * @param vcardStrm stream holding the vCard
     */
    public final void putVCard(String href, TElStream vcardStrm)
    {
        TSBBoolean exists = new TSBBoolean();
        TSBBoolean isAddressBook = new TSBBoolean();
        String parentURL;
        int fileHandle;
        
        // Putting a vCard is refused outright while CardDAV is disabled.
        if (!getCardDAVOptions().getUseCardDAV())
            throw new EElWebDAVError((int)178256, ("Internal error"));
        // A resource that exists, or whose type ordinal is 2, is rejected.
        if (resourceExists(href, exists) && TSBBoolean.or(exists, resourceType(href).fpcOrdinal() == 2))
            throw new EElWebDAVError((int)178693, ("Resource already exists or is protected"));
        
        parentURL = SBWebDAVCommon.urlExtractParent(href);
        // The parent must either appear in AddressBookURLs or be confirmed by
        // OnCheckIfAddressBook. The event is consulted only when the list lookup fails.
        TSBBoolean.assign(getCardDAVOptions().getAddressBookURLs().indexOf(parentURL) >= 0).fpcDeepCopy(isAddressBook);
        if (TSBBoolean.not(isAddressBook)  && getCardDAVOptions().getOnCheckIfAddressBook().method.method != null)
            getCardDAVOptions().getOnCheckIfAddressBook().invoke(this, parentURL, isAddressBook);

        String[] parentHolder = {parentURL};
        SBUtils.releaseString(parentHolder);
        if (TSBBoolean.not(isAddressBook))
            throw new EElWebDAVError((int)178693, ("Resource already exists or is protected"));
        
        fileHandle = FFSAdapter.fileOpen(href, 6, TSBFileShareMode.ssmDenyWrite, null);
        if (fileHandle == 0)
            throw null;
        throw new EElWebDAVClientError((int)178694, fileHandle, ("File system error: %s"), fileHandle);
    }

    public final void putVCard(String href, TElVCard vc)
    {
        TElStream vcardStrm;
        
        vcardStrm = new TElMemoryStream();
        try
        {
            vc.saveToStream(vcardStrm);
            // The stream is rewound so the stream overload reads the vCard from its first byte.
            vcardStrm.setPosition(0);
            putVCard(href, vcardStrm);
        }
        finally
        {
            Object[] streamHolder = {vcardStrm};
            SBUtils.freeAndNil(streamHolder);
        }
    }

    /**
     * Returns true only when the file opened and was read to its end. On a read error it returns
     * false, but strm may already hold the bytes read before the error.
     */
    public final boolean readAllFile(String url, TElMemoryStream strm)
    {
        boolean result;
        EventSender h;
        boolean succ;
        byte[] buf;
        int rbytes;
        TSBInteger err = new TSBInteger();
        
        // The buffer is 102400 bytes, that is 100 * 1024, and the file is read in chunks of that
        // size.
        final int READ_BUFFER_SIZE = 102400;
        result = false;
        succ = false;
        buf = new byte[0];
        if ((SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) 
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "ReadAllFile", (((String)("URL: ")) + ((String)(url))));
        
        TElVFSOutputFileHandle h_tmp = new TElVFSOutputFileHandle();
        if (FFSAdapter.fileOpen(url, 1, TSBFileShareMode.ssmDenyWrite, h_tmp) == 0)
        {
            h = h_tmp.Handle;
            try
            {
                
                buf =  (byte[] )ArrayHelper.growArray(buf, new byte[READ_BUFFER_SIZE], false, true);
                for (;;)
                {
                    rbytes = (int)FFSAdapter.fileRead(h, buf, 0, buf != null ? buf.length : 0, err);
                    // A nonzero error code ends the loop as a failure, even if bytes were returned
                    // in the same call.
                    if (TSBInteger.not_equal(err, 0))
                    {
                        succ = false;
                        break;
                    }
                    else if (rbytes > 0)
                        strm.write(buf, 0, rbytes);
                    // A read of zero or fewer bytes with no error is taken as end of file.
                    if (rbytes <= 0)
                    {
                        succ = true;
                        break;
                    }
                }
            }
            finally
            {
                // The handle is closed whether the loop ended normally or by an exception.
                FFSAdapter.fileClose(h);
                byte[][] bufHolder = {buf};
                SBUtils.releaseArray(bufHolder);
            }
            
            if (succ)
            {
                if ((SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0 && strm != null)) 
                {
                    SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "ReadAllFile", "Strm:");
                    SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "ReadAllFile", strm);
                }
                result = true;
            }
        }
        
        return result;
    }

    public final void removeCertTypeHandler(TElSSLCertificateTypeHandler handler)
    {
        FHTTPSServer.removeCertTypeHandler(handler);
    }

    /**
     * Returns false when removal throws and the default handler does not rethrow.
     */
    public final boolean removeProperty(TElWebDAVProperty property)
    {
        boolean result;
        
        try
        {
            FPropList.remove(property);
            result = true;
        }
        catch (Exception e)
        {
            if (SBBaseClasses.defaultExceptionHandler(e))
                throw e;
            result = false;
        }
        
        return result;
    }

    /**
     * The URL is escaped before it goes into the href element. The privilege name comes from
     * privilegeToStr.
     */
    public final void reportNeedPrivileges(String url, short privilege)
    {
        FRespXML = ((String)("<?xml version=\"1.0\" encoding=\"utf-8\" ?>")) + ((String)("<D:error xmlns:D=\"DAV:\">")) + ((String)("<D:need-privileges><D:resource><D:href>")) + ((String)(xmlEscapeText(url))) + ((String)("</D:href><D:privilege><D:")) + ((String)(SBWebDAVServer.privilegeToStr(privilege))) + ((String)("/></D:privilege></D:resource></D:need-privileges></D:error>"));
        doStatusCode(403);
    }

    /**
     * A null input is returned unchanged. '&' is replaced first so the entities added by the later
     * replacements are not escaped again. For example, "a<b&c" becomes "a&lt;b&amp;c".
     */
    private static String xmlEscapeText(String s)
    {
        if (s == null)
            return s;
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&apos;");
    }

    /**
     * privileges is indexed in step with urls, so it must be at least as long. A null urls array
     * yields an empty need-privileges element with status 403.
     */
    public final void reportNeedPrivileges(String[] urls, short[] privileges)
    {
        int i;
        
        FRespXML = "<?xml version=\"1.0\" encoding=\"utf-8\" ?>" + "<D:error xmlns:D=\"DAV:\">" + "<D:need-privileges>";
        i = 0;
        while (i < (urls != null ? urls.length : 0))
        {
            FRespXML = ((String)(FRespXML)) + ((String)("<D:resource><D:href>")) + ((String)(xmlEscapeText(urls[i]))) + ((String)("</D:href><D:privilege><D:")) + ((String)(SBWebDAVServer.privilegeToStr(privileges[i]))) + ((String)("/></D:privilege></D:resource>"));
            i++;
        }
        
        FRespXML = ((String)(FRespXML)) + ((String)("</D:need-privileges></D:error>"));
        doStatusCode(403);
    }

    /**
     * Only a type ordinal of 1 copies or moves a file, and only 2 handles a collection. Any other
     * type returns 104448.
     */
    public final int resourceCopy(String srcURL, String destURL, boolean move, TElStringList delList, boolean canOverwrite)
    {
        int result = 0;
        
        if ((SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) 
        {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "ResourceCopy", (((String)("SrcURL: ")) + ((String)(srcURL))));
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "ResourceCopy", (((String)("DestURL: ")) + ((String)(destURL))));
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "ResourceCopy", (((String)("MoveOp: ")) + ((String)(SBUtils.sbBoolToStr(move)))));
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "ResourceCopy", (((String)("Overwrite: ")) + ((String)(SBUtils.sbBoolToStr(canOverwrite)))));
        }
        
        int resType = resourceType(srcURL).fpcOrdinal();
        if (resType >= 1)
        {
            {
        int compX = (resType - 1);
        if (compX == 0)
            {
                // With overwrite allowed, an existing destination file is deleted first. If that
                // delete fails, its code is returned at once and the result is not dumped.
                if (canOverwrite && FFSAdapter.fileExists(destURL))
                {
                    result = FFSAdapter.fileDelete(destURL);
                    if (result != 0)
                        return result;
                }
                
                if (!move)
                    result = FFSAdapter.fileCopy(srcURL, destURL);
                else
                    result = FFSAdapter.fileMove(srcURL, destURL);
            }
        else if (compX == 1)
                {
                // For a collection only the destination directory is made, and an existing one
                // counts as success. On a move, the source URL is added to delList rather than
                // removed here.
                result = 0;
                    if ((!FFSAdapter.directoryExists(destURL)))
                        result = FFSAdapter.directoryMake(destURL);
                    if (move)
                        delList.add(srcURL);
                }
        else
                result = 104448;
        }
        }
        else
        {
            result = 104448;
        }
        
        if ((SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) 
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "ResourceCopy", (((String)("Result: ")) + ((String)(SBStrUtils.intToStr(result)))));
        
        return result;
    }

    public final int resourceDelete(String url)
    {
        int result = 0;
        int i;
        
        if ((SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) 
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "ResourceDelete", (((String)("URL: ")) + ((String)(url))));
        
        // A file takes precedence over a directory of the same URL. If neither exists, the result
        // is 104448.
        if (!FFSAdapter.fileExists(url))
        {
            if (!FFSAdapter.directoryExists(url))
                result = 104448;
            else
                result = FFSAdapter.directoryRemove(url);
        }
        else
            result = FFSAdapter.fileDelete(url);
        
        // Properties are removed for the URL even when the delete above returned an error code.
        if (getDeleteWithProperties())
            for (i = 0; i <= (getPropertiesCount() - 1); i++)
                getPropertyByIndex(i).remove(url);
        
        if ((SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) 
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "ResourceDelete", (((String)("Result: ")) + ((String)(SBStrUtils.intToStr(result)))));
        
        return result;
    }

    /**
     *  This method returns value that specifies whether a resource with the specified address exists.
     *  
     *  @param url Address of the resource to check for existence.
     *  @param isPrincipal Is the resource specified a principal resource?
     *  @return true if the resource exists.
     */
    public final boolean resourceExists(String url, TSBBoolean isPrincipal) {
        boolean Result;
        // Messages are built only when a dumper exists and its level ordinal is nonzero, so with
        // logging off none of this string work happens.
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
            String[] msg = new String[1];
            ArrayHelper.initStringArray(msg, 0);
            msg[0] = "";
            ArrayHelper.concatTo(msg, "URL: ", url);
            SBDumper.Dumper.writeString(
                TSBDumperDetailLevel.ddlDebug,
                "DAVServer",
                "SBWebDAVServer",
                "TElWebDAVServer",
                "ResourceExists",
                msg[0]);
        }
        // Reset first so a stale true in the caller's object never survives. isPrincipal becomes
        // true only on the principal-only path below.
        TSBBoolean.assign(false).fpcDeepCopy(isPrincipal);
        // The checks short-circuit in order: file, directory, then, only with UseACL, a
        // principal-backend collection. A URL that matches any of these reports isPrincipal false
        // even if it is also a principal.
        Result = FFSAdapter.fileExists(url) || FFSAdapter.directoryExists(url) || getACLOptions().getUseACL() && getACLOptions().getPrincipalBackend().collectionExists(url);
        // The principal lookup runs only when nothing above matched and ACL is enabled.
        if ((!Result) && getACLOptions().getUseACL()) {
            Result = getACLOptions().getPrincipalBackend().principalExists(url);
            if (Result) TSBBoolean.assign(true).fpcDeepCopy(isPrincipal);
        }
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
            String[] msg1 = new String[1];
            ArrayHelper.initStringArray(msg1, 0);
            msg1[0] = "";
            // Logs the final isPrincipal value after both lookups.
            ArrayHelper.concatTo(msg1, "IsPrincipal: ", SBUtils.sbBoolToStr(TSBBoolean.assign(isPrincipal)));
            SBDumper.Dumper.writeString(
                TSBDumperDetailLevel.ddlDebug,
                "DAVServer",
                "SBWebDAVServer",
                "TElWebDAVServer",
                "ResourceExists",
                msg1[0]);
            String[] msg2 = new String[1];
            ArrayHelper.initStringArray(msg2, 0);
            msg2[0] = "";
            ArrayHelper.concatTo(msg2, "Result: ", SBUtils.sbBoolToStr(Result));
            SBDumper.Dumper.writeString(
                TSBDumperDetailLevel.ddlDebug,
                "DAVServer",
                "SBWebDAVServer",
                "TElWebDAVServer",
                "ResourceExists",
                msg2[0]);
        }

        return Result;
    }

    /**
     *  Returns type of the resource specified.
     *  
     *  @param url Address of the resource to check the type of.
     *  @return Type of the resource specified.
     */
    public final TSBFileType resourceType(String url) {
        TSBFileType Result = TSBFileType.sftUnknown;
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
            String[] msg = new String[1];
            ArrayHelper.initStringArray(msg, 0);
            msg[0] = "";
            ArrayHelper.concatTo(msg, "URL: ", url);
            SBDumper.Dumper.writeString(
                TSBDumperDetailLevel.ddlDebug,
                "DAVServer",
                "SBWebDAVServer",
                "TElWebDAVServer",
                "ResourceType",
                msg[0]);
        }
        // The file check comes first, so a URL that both checks would accept reports sftFile.
        // FFSAdapter must be set before this or resourceExists is called, as neither checks it for
        // null.
        if (FFSAdapter.fileExists(url)) {
            Result = TSBFileType.sftFile;
        } else {
            Result = FFSAdapter.directoryExists(url) ? TSBFileType.sftDirectory : TSBFileType.sftUnknown;
        }
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
            String[] msg1 = new String[1];
            ArrayHelper.initStringArray(msg1, 0);
            msg1[0] = "";
            // The type is logged as its enum ordinal, not its name.
            ArrayHelper.concatTo(msg1, "Result: ", SBStrUtils.intToStr(Result.fpcOrdinal()));
            SBDumper.Dumper.writeString(
                TSBDumperDetailLevel.ddlDebug,
                "DAVServer",
                "SBWebDAVServer",
                "TElWebDAVServer",
                "ResourceType",
                msg1[0]);
        }
        return Result;
    }

    /**
     *  Returns type of the resource specified.
     *  
     *  @param url Address of the resource to check the type of.
     *  @param isPrincipal This parameter will get set to "true" if the resource specified is a principal resource.
     *  @return Type of the resource specified.
     */
    public final TSBFileType resourceType(String url, TSBBoolean isPrincipal) {
        TSBFileType Result;
        TSBBoolean isAddressBook;
        Result = TSBFileType.sftUnknown;
        // A throwaway holder so callers that don't need the address book flag can omit it. The
        // 4-argument overload does the work.
        isAddressBook = new TSBBoolean();
        Result = resourceType(url, isPrincipal, isAddressBook);
        return Result;
    }

    /**
     *  Returns type of the resource specified.
     *  
     *  @param url Address of the resource to check the type of.
     *  @param isPrincipal This parameter will be set to "true" if the resource specified is a principal resource.
     *  @param isAddressBook This parameter will be set to "true" if the resource specified is a CardDAV address book.
     *  @return Type of the resource specified.
     */
    public final TSBFileType resourceType(String url, TSBBoolean isPrincipal, TSBBoolean isAddressBook) {
        TSBFileType Result;
        TSBBoolean isCalendar;
        Result = TSBFileType.sftUnknown;
        // A throwaway holder for the calendar flag, which this overload's callers never see.
        isCalendar = new TSBBoolean();
        Result = resourceType(url, isPrincipal, isAddressBook, isCalendar);
        return Result;
    }

    /**
     *  Returns type of the resource specified.
     *  
     *  @param url Address of the resource to check the type of.
     *  @param isPrincipal This parameter will be set to "true" if the resource specified is a principal resource.
     *  @param isAddressBook This parameter will be set to "true" if the resource specified is a CardDAV address book.
     *  @param isCalendar This parameter will be set to "true" if the resource specified is a CalDAV calendar.
     *  @return Type of the resource specified.
     */
    public final TSBFileType resourceType(String url, TSBBoolean isPrincipal, TSBBoolean isAddressBook, TSBBoolean isCalendar) {
        TSBFileType Result;
        Result = TSBFileType.sftUnknown;
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
            String[] msg = new String[1];
            ArrayHelper.initStringArray(msg, 0);
            msg[0] = "";
            ArrayHelper.concatTo(msg, "URL: ", url);
            SBDumper.Dumper.writeString(
                TSBDumperDetailLevel.ddlDebug,
                "DAVServer",
                "SBWebDAVServer",
                "TElWebDAVServer",
                "ResourceType",
                msg[0]);
        }
        Result = resourceType(url);
        // All three outputs are reset before any check, so each ends false unless the checks below
        // set it.
        TSBBoolean.assign(false).fpcDeepCopy(isPrincipal);
        TSBBoolean.assign(false).fpcDeepCopy(isAddressBook);
        TSBBoolean.assign(false).fpcDeepCopy(isCalendar);
        // Both branches compare enum ordinals, so reordering TSBFileType constants changes which
        // branch runs. The principal lookup needs UseACL, otherwise isPrincipal stays false.
        if (Result.fpcOrdinal() == 0) {
            // is the resource a principal?
            if (getACLOptions().getUseACL()) TSBBoolean.assign(getACLOptions().getPrincipalBackend().principalExists(url)).fpcDeepCopy(isPrincipal);
        }
        if (Result.fpcOrdinal() == 2) {
            // is the resource a CardDAV address book?
            if (getCardDAVOptions().getUseCardDAV() || getCalDAVOptions().getUseCalDAV()) {
                if (getCardDAVOptions().getUseCardDAV()) {
                    // The configured AddressBookURLs list is consulted first. The
                    // OnCheckIfAddressBook handler is asked only when the URL is not listed and a
                    // handler is assigned, and it may set isAddressBook itself.
                    TSBBoolean.assign(getCardDAVOptions().getAddressBookURLs().indexOf(url) >= 0).fpcDeepCopy(isAddressBook);
                    if (TSBBoolean.not(isAddressBook) && getCardDAVOptions().getOnCheckIfAddressBook().method.method != null) getCardDAVOptions().getOnCheckIfAddressBook().invoke(this, url, isAddressBook);
                }
                // is the resource a CalDAV calendar?
                if (TSBBoolean.not(isAddressBook) && getCalDAVOptions().getUseCalDAV()) if (getCalDAVOptions().getOnCheckIfCalendar().method.method != null) getCalDAVOptions().getOnCheckIfCalendar().invoke(this, url, isCalendar);
            }
        }
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
            String[] msg1 = new String[1];
            ArrayHelper.initStringArray(msg1, 0);
            msg1[0] = "";
            ArrayHelper.concatTo(msg1, "IsPrincipal: ", SBUtils.sbBoolToStr(TSBBoolean.assign(isPrincipal)));
            SBDumper.Dumper.writeString(
                TSBDumperDetailLevel.ddlDebug,
                "DAVServer",
                "SBWebDAVServer",
                "TElWebDAVServer",
                "ResourceType",
                msg1[0]);
            String[] msg2 = new String[1];
            ArrayHelper.initStringArray(msg2, 0);
            msg2[0] = "";
            ArrayHelper.concatTo(msg2, "IsAddressBook: ", SBUtils.sbBoolToStr(TSBBoolean.assign(isAddressBook)));
            SBDumper.Dumper.writeString(
                TSBDumperDetailLevel.ddlDebug,
                "DAVServer",
                "SBWebDAVServer",
                "TElWebDAVServer",
                "ResourceType",
                msg2[0]);
            String[] msg3 = new String[1];
            ArrayHelper.initStringArray(msg3, 0);
            msg3[0] = "";
            ArrayHelper.concatTo(msg3, "IsCalendar: ", SBUtils.sbBoolToStr(TSBBoolean.assign(isCalendar)));
            SBDumper.Dumper.writeString(
                TSBDumperDetailLevel.ddlDebug,
                "DAVServer",
                "SBWebDAVServer",
                "TElWebDAVServer",
                "ResourceType",
                msg3[0]);
            String[] msg4 = new String[1];
            ArrayHelper.initStringArray(msg4, 0);
            msg4[0] = "";
            ArrayHelper.concatTo(msg4, "Result: ", SBStrUtils.intToStr(Result.fpcOrdinal()));
            SBDumper.Dumper.writeString(
                TSBDumperDetailLevel.ddlDebug,
                "DAVServer",
                "SBWebDAVServer",
                "TElWebDAVServer",
                "ResourceType",
                msg4[0]);
        }

        return Result;
    }

    /**
     *  Completes the current request: either redirects to the principal's address book or calendar home set, or writes the
     *  pending XML response, then sends the headers and the response body.
     */
    public final void sendResponse() {
        TSBBoolean closeConnection;
        TElStringList dav;
        closeConnection = new TSBBoolean();
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
            String[] msg = new String[1];
            ArrayHelper.initStringArray(msg, 0);
            msg[0] = "";
            ArrayHelper.concatTo(msg, "FCurrentRequest Method: ", SBStrUtils.intToStr(FCurrentRequest.getMethod().fpcOrdinal()));
            SBDumper.Dumper.writeString(
                TSBDumperDetailLevel.ddlDebug,
                "DAVServer",
                "SBWebDAVServer",
                "TElWebDAVServer",
                "SendResponse",
                msg[0]);
        }
        // When the request method's ordinal is 0, nothing at all is sent, not even
        // responseComplete, and any pending FRespXML stays untouched.
        if (FCurrentRequest.getMethod().fpcOrdinal() != 0) {
            // A redirect takes priority over any pending body: FRespXML is neither written nor
            // cleared here, and whatever FResponse already holds is not sent because the content
            // length is forced to 0.
            if (FRedirectToAddressBook || FRedirectToCalendar) {
                dav = new TElStringList();

                
                try {
                    // If both redirect flags are set, the address book home set wins and the
                    // calendar home set is never queried.
                    if (FRedirectToAddressBook)
                        getACLOptions().getPrincipalBackend().getPrincipalAddressBookHomeSet(FPrincipal.getURL(), dav);
                    else if (FRedirectToCalendar)
                        getACLOptions().getPrincipalBackend().getPrincipalCalendarHomeSet(FPrincipal.getURL(), dav);

                    // An empty home set yields 404. Otherwise the reply is 303 to the first entry
                    // only, and any further entries in dav are ignored.
                    if (dav.getCount() <= 0) {
                        FCurrentResponse.setStatusCode(404);
                        FCurrentResponse.setReasonPhrase(SBHTTPSServer.getDefaultReasonPhrase(404));
                    } else {
                        FCurrentResponse.setStatusCode(303);
                        FCurrentResponse.setReasonPhrase(SBHTTPSServer.getDefaultReasonPhrase(303));
                        FCurrentResponse.setLocation(dav.getString(0));
                    }

                    // Zero length keeps the body send below from running, so a redirect or 404
                    // always goes out with headers only.
                    FCurrentResponse.setContentLength(0L);
                } finally {
                    // freeAndNil works through an array slot so the local dav reference comes back
                    // nulled. Being in finally, the list is freed even when the principal backend
                    // throws.
                    Object[] os = {dav};
                    SBUtils.freeAndNil(os);
                    dav = (TElStringList) os[0];
                }
            } else {
                // A null or empty FRespXML adds nothing. Otherwise the XML is written into
                // FResponse at its current position, after anything a handler may already have
                // written.
                if ((FRespXML == null ? 0 : FRespXML.length()) > 0) {
                    byte[] bytes = SBUtils.bytesOfString(FRespXML);
                    FResponse.write(bytes, 0, bytes != null ? bytes.length : 0);
                    byte[][] toRelease = new byte[1][];
                    ArrayHelper.initByteArrays(toRelease, 0);
                    toRelease[0] = bytes;
                    SBUtils.releaseArray(toRelease);
                    // Clearing the pending XML keeps a second call from writing the same body
                    // again.
                    FRespXML = "";
                }
                // Rewind so sendResponseData reads from the start. The content length is the whole
                // stream length, so earlier writes count toward it too.
                FResponse.setPosition(0L);
                FCurrentResponse.setContentLength(FResponse.getLength());
            }
            // setResponseHeaders may set closeConnection, and it must run before the headers are
            // sent so its changes reach the client.
            setResponseHeaders(closeConnection);
            sendResponseHeaders(FCurrentRequest, FCurrentResponse);
            // A body is sent only when the content length is positive, which keeps redirects and
            // empty replies header-only.
            if (FCurrentResponse.getContentLength() > 0L) {
                if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
                    SBDumper.Dumper.writeString(
                        TSBDumperDetailLevel.ddlTrace,
                        "DAVServer",
                        "SBWebDAVServer",
                        "TElWebDAVServer",
                        "SendResponse",
                        "FResponse:");
                    SBDumper.Dumper.writeBinary(
                        TSBDumperDetailLevel.ddlTrace,
                        "DAVServer",
                        "SBWebDAVServer",
                        "TElWebDAVServer",
                        "SendResponse",
                        FResponse);
                }
                FHTTPSServer.sendResponseData(FResponse);
            }
            // responseComplete runs whether or not a body was sent. The connection is closed only
            // afterwards, and only when closeConnection was set.
            FHTTPSServer.responseComplete();
            if (TSBBoolean.assign(closeConnection)) FHTTPSServer.close(false);
        }
    }

    /**
     *  Sends the response headers through the HTTPS server, unless sending headers is switched off.
     */
    public final void sendResponseHeaders(TElHTTPServerRequestParams params, TElHTTPServerResponseParams response) {
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0 && params != null) {
            String[] msg = new String[1];
            ArrayHelper.initStringArray(msg, 0);
            msg[0] = "";
            ArrayHelper.concatTo(msg, "RequestParameters URL: ", params.getURL());
            SBDumper.Dumper.writeString(
                TSBDumperDetailLevel.ddlDebug,
                "DAVServer",
                "SBWebDAVServer",
                "TElWebDAVServer",
                "SendResponseHeaders",
                msg[0]);
            String[] msg1 = new String[1];
            ArrayHelper.initStringArray(msg1, 0);
            msg1[0] = "";
            ArrayHelper.concatTo(msg1, "RequestParameters AuthMethod: ", params.getAuthMethod());
            SBDumper.Dumper.writeString(
                TSBDumperDetailLevel.ddlDebug,
                "DAVServer",
                "SBWebDAVServer",
                "TElWebDAVServer",
                "SendResponseHeaders",
                msg1[0]);
            String[] msg2 = new String[1];
            ArrayHelper.initStringArray(msg2, 0);
            msg2[0] = "";
            ArrayHelper.concatTo(msg2, "RequestParameters RequireAuth: ", SBUtils.sbBoolToStr(params.getRequireAuth()));
            SBDumper.Dumper.writeString(
                TSBDumperDetailLevel.ddlDebug,
                "DAVServer",
                "SBWebDAVServer",
                "TElWebDAVServer",
                "SendResponseHeaders",
                msg2[0]);
            String[] msg3 = new String[1];
            ArrayHelper.initStringArray(msg3, 0);
            msg3[0] = "";
            ArrayHelper.concatTo(msg3, "RequestParameters Authorization: ", params.getAuthorization());
            SBDumper.Dumper.writeString(
                TSBDumperDetailLevel.ddlDebug,
                "DAVServer",
                "SBWebDAVServer",
                "TElWebDAVServer",
                "SendResponseHeaders",
                msg3[0]);
        }
        // With FSendHeaders false the headers are skipped, yet sendResponse still sends the body
        // and completes the response. A null params or response only skips the logging around this
        // call.
        if (FSendHeaders) FHTTPSServer.sendResponseHeaders(params, response);
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0 && response != null) {
            String[] msg = new String[1];
            ArrayHelper.initStringArray(msg, 0);
            msg[0] = "";
            ArrayHelper.concatTo(msg, "ResponseParameters Location: ", response.getLocation());
            SBDumper.Dumper.writeString(
                TSBDumperDetailLevel.ddlDebug,
                "DAVServer",
                "SBWebDAVServer",
                "TElWebDAVServer",
                "SendResponseHeaders",
                msg[0]);
            String[] msg1 = new String[1];
            ArrayHelper.initStringArray(msg1, 0);
            msg1[0] = "";
            ArrayHelper.concatTo(msg1, "ResponseParameters ReasonPhrase: ", response.getReasonPhrase());
            SBDumper.Dumper.writeString(
                TSBDumperDetailLevel.ddlDebug,
                "DAVServer",
                "SBWebDAVServer",
                "TElWebDAVServer",
                "SendResponseHeaders",
                msg1[0]);
            String[] msg2 = new String[1];
            ArrayHelper.initStringArray(msg2, 0);
            msg2[0] = "";
            ArrayHelper.concatTo(msg2, "ResponseParameters Server: ", response.getServer());
            SBDumper.Dumper.writeString(
                TSBDumperDetailLevel.ddlDebug,
                "DAVServer",
                "SBWebDAVServer",
                "TElWebDAVServer",
                "SendResponseHeaders",
                msg2[0]);
            String[] msg3 = new String[1];
            ArrayHelper.initStringArray(msg3, 0);
            msg3[0] = "";
            ArrayHelper.concatTo(msg3, "ResponseParameters StatusCode: ", SBStrUtils.intToStr(response.getStatusCode()));
            SBDumper.Dumper.writeString(
                TSBDumperDetailLevel.ddlDebug,
                "DAVServer",
                "SBWebDAVServer",
                "TElWebDAVServer",
                "SendResponseHeaders",
                msg3[0]);
        }
    }

    public void setAllowInfinity(boolean value) {
        FAllowInfinity = value;

    }

    public final void setAuthenticationLevel(TSBAuthenticationLevel value) {
        // TLS settings here and in the setters below pass straight to FHTTPSServer; this class
        // keeps no copy of its own.
        FHTTPSServer.setSSLAuthenticationLevel(value);
    }

    public final void setCertStorage(TElCustomCertStorage value) {
        FHTTPSServer.setCertStorage(value);

    }

    public final void setClientAuthentication(boolean value) {
        FHTTPSServer.setSSLClientAuthentication(value);

    }

    public final void setClientCertStorage(TElCustomCertStorage value) {
        FHTTPSServer.setClientCertStorage(value);

    }

    public void setDefaultLockTimeout(long value) {
        FDefaultLockTimeout = value;

    }

    public void setDeleteWithProperties(boolean value) {
        FDeleteWithProperties = value;

    }

    /**
     *  Sets the file system adapter used to access the server's file system.
     */
    public final void setFileSystemAdapter(TElCustomFileSystemAdapter value) {
        // The reference is stored as given, and resourceExists and resourceType dereference it
        // without a null check.
        FFSAdapter = value;
    }

    public final void setForceCertificateChain(boolean value) {
        FHTTPSServer.setSSLForceCertificateChain(value);

    }

    /**
     *  Reference to the global lock list.
     *  <para>The lock list is to be shared between multiple direcotries/connections if LOCK operations are too be identified
     *  correctly</para>
     */
    public final void setGlobalLockList(TElWebDAVCustomLockList value) {
        // Only the reference is stored, so several servers given the same list share one set of
        // locks.
        FGlobalLockList = value;
    }

    /**
     *  Set to true for Microsoft client compatibility
     */
    public void setMicrosoftCompatible(boolean value) {
        FMSCompatible = value;

    }

    public void setOnBeforeDownload(TSBWebDAVBeforeDownloadEvent value) {
        // The handler is copied into the existing field object, so the field keeps its own
        // instance rather than taking the caller's.
        value.fpcDeepCopy(FOnBeforeDownload);
    }

    public void setOnBeforeRequest(TSBWebDAVBeforeRequestEvent value) {
        value.fpcDeepCopy(FOnBeforeRequest);
    }

    public void setOnBeforeUpload(TSBWebDAVBeforeUploadEvent value) {
        value.fpcDeepCopy(FOnBeforeUpload);
    }

    /**
     *  This event is fired to request a list of certificate URLs.
     */
    public void setOnCertificateURLs(TSBCertificateURLsEvent value) {
        value.fpcDeepCopy(FOnCertificateURLs);

    }

    /**
     *  This event is fired with initial certificate validation.
     */
    public void setOnCertificateValidate(TSBCertificateValidateEvent value) {
        value.fpcDeepCopy(FOnCertificateValidate);

    }

    public void setOnCiphersNegotiated(TNotifyEvent value) {
        value.fpcDeepCopy(FOnCiphersNegotiated);
    }

    public void setOnCloseConnection(TSBCloseConnectionEvent value) {
        value.fpcDeepCopy(FOnCloseConnection);
    }

    /**
     *  This event is fired when the server is ready to send a list of extensions to the remote party.
     */
    public void setOnExtensionsPrepared(TSBExtensionsPreparedEvent value) {
        value.fpcDeepCopy(FOnExtensionsPrepared);

    }

    /**
     *  This event is fired when the server receives a list of extensions from the remote party.
     */
    public void setOnExtensionsReceived(TSBExtensionsReceivedEvent value) {
        value.fpcDeepCopy(FOnExtensionsReceived);

    }

    /**
     *  This event is fired when an SRP tls handshake is going to be performed and the server application should provide an SRP
     *  user database.
     */
    public void setOnGetSrpDb(TSBServerSrpDbNeededEvent value) {
        value.fpcDeepCopy(FSRPDbNeeded);

    }

    /// <summary>
    ///  Occurs when account information is needed for HTTP digest authentication.
    /// </summary>
    public void setOnGetUserDigestAuthInfo(TSBGetUserDigestAuthInfoEvent Value)
    {
        // The handler is copied into the existing event object rather than replacing it, so
        // references to FOnGetUserDigestAuthInfo stay valid. The other event setters below follow
        // the same rule.
        Value.fpcDeepCopy(FOnGetUserDigestAuthInfo);
    }

    /// <summary>
    ///  Occurs when a certificate or private key is needed.
    /// </summary>
    public void setOnKeyNeeded(TSBServerKeyNeededEvent Value)
    {
        Value.fpcDeepCopy(FOnKeyNeeded);
    }

    /// <summary>
    ///  Occurs when a connection has been established.
    /// </summary>
    public void setOnOpenConnection(TSBOpenConnectionEvent Value)
    {
        Value.fpcDeepCopy(FOnOpenConnection);
    }

    /// <summary>
    ///  Occurs when user quota information is needed for a file system object (file/folder).
    /// </summary>
    public void setOnQueryQuota(TSBWebDAVQueryQuotaEvent Value)
    {
        Value.fpcDeepCopy(FOnQueryQuota);
    }

    /// <summary>
    ///  Occurs when data is received from the other end.
    /// </summary>
    public void setOnReceive(TSBReceiveEvent Value)
    {
        Value.fpcDeepCopy(FOnReceive);
    }

    /// <summary>
    ///  Notifies the callee that a renegotiation attempt has started.
    /// </summary>
    public void setOnRenegotiationStart(TSBRenegotiationStartEvent Value)
    {
        Value.fpcDeepCopy(FOnRenegotiationStart);
    }

    /// <summary>
    ///  Occurs when a request is received.
    /// </summary>
    public void setOnRequest(TSBWebDAVRequestEvent Value)
    {
        Value.fpcDeepCopy(FOnRequest);
    }

    /// <summary>
    ///  Occurs when a request is processed.
    /// </summary>
    public void setOnResponse(TSBWebDAVResponseEvent Value)
    {
        Value.fpcDeepCopy(FOnResponse);
    }

    /// <summary>
    ///  Occurs when an SSL error occurs.
    /// </summary>
    public void setOnSSLError(TSBErrorEvent Value)
    {
        Value.fpcDeepCopy(FOnSSLError);
    }

    /// <summary>
    ///  Occurs when data is sent to the other end.
    /// </summary>
    public void setOnSend(TSBSendEvent Value)
    {
        Value.fpcDeepCopy(FOnSend);
    }

    /// <summary>
    ///  Occurs when a request is provided with status code.
    /// </summary>
    public void setOnStatusCode(TSBWebDAVStatusCodeEvent Value)
    {
        Value.fpcDeepCopy(FOnStatusCode);
    }

    /**
     * Copies the handler into FOnTransferFinished, keeping the same event object.
     */
    public void setOnTransferFinished(TSBWebDAVTransferFinishedEvent Value)
    {
        Value.fpcDeepCopy(FOnTransferFinished);
    }

    /// <summary>
    ///  Occurs when user authentication data is received and needs to be verified.
    /// </summary>
    public void setOnVerifyUserAuthInfo(TSBVerifyUserAuthInfoEvent Value)
    {
        Value.fpcDeepCopy(FOnVerifyUserAuthInfo);
    }

    /// <summary>
    ///  Specifies whether to publish the exclusive locks of the server.
    /// </summary>
    public void setPublishExclusiveLocks(boolean Value)
    {
        FPublishExclusiveLocks = Value;
    }

    /// <summary>
    ///  Specifies whether to publish the shared locks of the server.
    /// </summary>
    public void setPublishSharedLocks(boolean Value)
    {
        FPublishSharedLocks = Value;
    }

    /// <summary>
    ///  The content type for the server's responses.
    /// </summary>
    public void setResponseContentType(String Value)
    {
        FResponseContentType = Value;
    }

    /**
     * Prepares FCurrentResponse for sending and reports through doClose whether the connection
     * should be closed afterwards. FCurrentRequest and FCurrentResponse must both be assigned
     * before this is called.
     */
    public final void setResponseHeaders(TSBBoolean doClose)
    {
        // An empty or null server name leaves the response's Server value as it is.
        if ((FServerName == null ? 0 : FServerName.length()) > 0)
            FCurrentResponse.setServer(FServerName);
        String contentType = FCurrentResponse.getContentType();
        // A content type already set on the response wins; FResponseContentType is only a
        // fallback.
        if ((contentType == null ? 0 : contentType.length()) == 0)
            FCurrentResponse.setContentType(FResponseContentType);
        // The handler runs only when one is assigned. It runs after the server name and default
        // content type are filled in, so it sees those values and may override them. It also runs
        // before keep-alive is decided, so any keep-alive setting it makes is overwritten below.
        if (FOnResponse.method.method != null)
            FOnResponse.invoke(this, FCurrentResponse, FResponse);
        // The debug text is built only when a dumper exists and its level is above the lowest
        // ordinal, so normal runs skip the string work.
        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
        {
            // A one-element array serves as a mutable string holder for ArrayHelper.concat.
            String[] message = new String[1];
            ArrayHelper.initElement(message, 0);
            message[0] = "";
            ArrayHelper.concat(message, "FCurrentRequest Connection: ", FCurrentRequest.getConnection());
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "SetResponseHeaders", message[0]);
        }
        // The result is copied into the caller's doClose object, since Java cannot reassign the
        // argument. doClose becomes true only when the request's Connection value matches "CLOSE"
        // under SBStrUtils.stringEquals.
        TSBBoolean.assign(SBStrUtils.stringEquals(FCurrentRequest.getConnection(), "CLOSE")).fpcDeepCopy(doClose);
        String connection = FCurrentRequest.getConnection();
        // keep the connection alive unless the client asked to close it or sent no Connection header
        if (!TSBBoolean.or(doClose, (connection == null ? 0 : connection.length()) == 0))
            FCurrentResponse.setUseKeepAlive(true);
        else
            FCurrentResponse.setUseKeepAlive(false);
        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
        {
            String[] message = new String[1];
            ArrayHelper.initElement(message, 0);
            message[0] = "";
            ArrayHelper.concat(message, "DoClose: ", SBUtils.sbBoolToStr(TSBBoolean.assign(doClose)));
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "SetResponseHeaders", message[0]);
        }
    }

    /// <summary>
    ///  Sets the AuthenticationLevel property.
    /// </summary>
    public final void setSSLAuthenticationLevel(TSBAuthenticationLevel Value)
    {
        setAuthenticationLevel(Value);
    }

    /// <summary>
    ///  Sets the ClientAuthentication property.
    /// </summary>
    public final void setSSLClientAuthentication(boolean Value)
    {
        setClientAuthentication(Value);
    }

    /// <summary>
    ///  Sets the ForceCertificateChain property.
    /// </summary>
    public final void setSSLForceCertificateChain(boolean Value)
    {
        setForceCertificateChain(Value);
    }

    /// <summary>
    ///  Determines whether the SSL protocol is used.
    /// </summary>
    public final void setSSLMode(boolean Value)
    {
        // The SSL setters from here on forward to FHTTPSServer, which must be assigned before any
        // of them is called.
        FHTTPSServer.setSSLMode(Value);
    }

    /// <summary>
    ///  Here you can set the credential store to use with the SRP key exchange.
    /// </summary>
    public final void setSSLSRPCredentialStore(TElSRPCredentialStore Value)
    {
        FHTTPSServer.setSRPCredentialStore(Value);
    }

    /// <summary>
    ///  Determines which SSL session pool will be used with the current instance of the server.
    /// </summary>
    public final void setSSLSessionPool(TElSessionPool Value)
    {
        FHTTPSServer.setSSLSessionPool(Value);
    }

    /// <summary>
    ///  Sets the SSL versions of the underlying HTTPS server.
    /// </summary>
    public final void setSSLVersions(short Value)
    {
        FHTTPSServer.setSSLVersions(Value);
    }

    /// <summary>
    ///  Determines the size of the buffer to be used when sending data.
    /// </summary>
    public void setSendBufferSize(int Value)
    {
        // The value is stored without a range check; zero or negative sizes are not rejected here.
        FSendBufferSize = Value;
    }

    /// <summary>
    ///  Specifies the name of the server to be used in HTTP headers.
    /// </summary>
    public void setServerName(String Value)
    {
        FServerName = Value;
    }

    /// <summary>
    ///  Use this property to store a fragment of data that you need to supply with this component.
    /// </summary>
    @Override
    public void setTag(Object Value)
    {
        super.setTag(Value);
    }

    /// <summary>
    ///  Specifies whether the server uses well-known URIs.
    /// </summary>
    public void setUseWellKnownURIs(boolean Value)
    {
        FUseWellKnownURIs = Value;
    }

    /**
     * Each entry is an "extension=MIME type" pair with no leading dot. add appends, so calling
     * this twice leaves duplicate entries in FMIMETypesMap.
     */
    public final void setupStandardMimeTypes()
    {
        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "SetupStandardMimeTypes", "Setup standard MimeTypes");
        FMIMETypesMap.add("txt=text/plain");
        FMIMETypesMap.add("html=text/html");
        FMIMETypesMap.add("rtf=text/rtf");
        FMIMETypesMap.add("xml=text/xml");
        FMIMETypesMap.add("pdf=application/pdf");
        FMIMETypesMap.add("zip=application/zip");
        FMIMETypesMap.add("png=image/png");
        FMIMETypesMap.add("jpg=image/jpeg");
        FMIMETypesMap.add("vcf=text/vcard");
        FMIMETypesMap.add("ics=text/calendar");
    }


    /**
     * Rebuilds the property table from scratch. Every entry in FPropList is freed and the list is
     * emptied. Then the core DAV set is registered, followed by the optional Microsoft, quota,
     * access control, CardDAV and CalDAV groups. Each group's condition is read once, at this
     * point. Nothing held in FPropList before the call survives it. Changing FMSCompatible, the
     * quota handler or the ACL, CardDAV or CalDAV options therefore has no effect on the table
     * until this method runs again.
     */
    public final void setupStandardProperties()
    {
        TElWebDAVProperty PropObject = null;
        // The null test must come first, because getLevel is called on the dumper itself. With a
        // dumper installed but a level ordinal of 0, no debug line is written.
        if ( obnorix.Base.SBDumper.Dumper != null && obnorix.Base.SBDumper.Dumper.getLevel().fpcOrdinal() != 0 )
        {
            obnorix.Base.SBDumper.Dumper.writeString(obnorix.Base.TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "SetupStandardProperties", "Setup standard properties");
        }

        // Free the previously registered properties
        int I = 0;
        // Nothing in the loop shrinks the list, so every index from 0 to count minus 1 is visited.
        // An empty list skips the loop entirely.
        for ( I = 0; I <= FPropList.getCount() - 1; I++ )
        {
            {
              // The cast requires every entry to be a TElWebDAVProperty. Any other object makes it
              // throw ClassCastException, and the method stops before the list is cleared or
              // anything is registered.
              Object TempObj = (TElWebDAVProperty)FPropList.getItem(I);
              // The one-element array is the by-reference slot that freeAndNil takes. Passing
              // TempObj alone would give it no slot to reset.
              Object[] TempArr = { TempObj };
              obnorix.Base.SBUtils.freeAndNil(TempArr);
               PropObject = (TElWebDAVProperty)TempArr[ 0 ];
            }
        }
        // This clear is needed after the loop. freeAndNil only receives the temporary array, never
        // the list, so the list still holds every freed object until it is cleared here. Without
        // the clear, the new entries would be added next to freed ones.
        FPropList.clear();

        //***************** core DAV properties ******************

        // Full name
        PropObject = new TElWebDAVProperty(this, "DAV:", "displayname", true, false, false, false, false, false, false, true);
        // displayname is the only property in this method marked with setSearch.
        PropObject.setSearch(true);
        PropObject.setDescription("Full name");
        addProperty(PropObject);

        // The first four core properties are built with the server as first argument and the last
        // flag true. They get no read, write or remove handler here, unlike the entries built with
        // null below.
        PropObject = new TElWebDAVProperty(this, "DAV:", "getcontentlanguage", true, false, false, false, false, false, false, true);
        addProperty(PropObject);
        PropObject = new TElWebDAVProperty(this, "DAV:", "getcontenttype", true, false, false, false, false, false, false, true);
        addProperty(PropObject);
        PropObject = new TElWebDAVProperty(this, "DAV:", "getetag", true, false, false, false, false, false, false, true);
        addProperty(PropObject);

        // Date of creation
        PropObject = new TElWebDAVProperty(null, "DAV:", "creationdate", true, true, false, false, false, false, false, false);
        // Each handler is named by a method-name string plus a Class[] that must match that
        // method's parameter list exactly. Read handlers take EventSender, three Strings, a
        // TSBString, a TElXMLDOMElement and a TSBBoolean. Write handlers take EventSender, four
        // Strings and a TSBBoolean. Remove handlers take EventSender, three Strings and a
        // TSBBoolean. Renaming a do* method or changing its parameters means changing every string
        // and array that names it. creationdate and getlastmodified are the only core entries with
        // their own write handlers.
        PropObject.setOnReadValue(new TSBWebDAVPropertyReadValueEvent(this, "doCreationDateReadValue", new Class[]{EventSender.class, String.class, String.class, String.class, TSBString.class, TElXMLDOMElement.class, TSBBoolean.class}));
        PropObject.setOnWriteValue(new TSBWebDAVPropertyWriteValueEvent(this, "doCreationDateWriteValue", new Class[]{EventSender.class, String.class, String.class, String.class, String.class, TSBBoolean.class}));
        // doSuccessStubRemove is the remove handler for every property in this method that has
        // one. A change to it affects all of them at once.
        PropObject.setOnRemove(new TSBWebDAVPropertyRemoveEvent(this, "doSuccessStubRemove", new Class[]{EventSender.class, String.class, String.class, String.class, TSBBoolean.class}));
        addProperty(PropObject);

        //  Last modification date
        PropObject = new TElWebDAVProperty(null, "DAV:", "getlastmodified", true, true, false, false, false, false, false, false);
        PropObject.setOnReadValue(new TSBWebDAVPropertyReadValueEvent(this, "doLastModifiedReadValue", new Class[]{EventSender.class, String.class, String.class, String.class, TSBString.class, TElXMLDOMElement.class, TSBBoolean.class}));
        PropObject.setOnWriteValue(new TSBWebDAVPropertyWriteValueEvent(this, "doLastModifiedWriteValue", new Class[]{EventSender.class, String.class, String.class, String.class, String.class, TSBBoolean.class}));
        PropObject.setOnRemove(new TSBWebDAVPropertyRemoveEvent(this, "doSuccessStubRemove", new Class[]{EventSender.class, String.class, String.class, String.class, TSBBoolean.class}));
        addProperty(PropObject);

        // Resource length
        PropObject = new TElWebDAVProperty(null, "DAV:", "getcontentlength", true, true, false, false, false, false, false, false);
        PropObject.setOnReadValue(new TSBWebDAVPropertyReadValueEvent(this, "doContentLengthReadValue", new Class[]{EventSender.class, String.class, String.class, String.class, TSBString.class, TElXMLDOMElement.class, TSBBoolean.class}));
        PropObject.setOnWriteValue(new TSBWebDAVPropertyWriteValueEvent(this, "doSuccessStubWriteValue", new Class[]{EventSender.class, String.class, String.class, String.class, String.class, TSBBoolean.class}));
        PropObject.setOnRemove(new TSBWebDAVPropertyRemoveEvent(this, "doSuccessStubRemove", new Class[]{EventSender.class, String.class, String.class, String.class, TSBBoolean.class}));
        addProperty(PropObject);

        // Resource type
        PropObject = new TElWebDAVProperty(null, "DAV:", "resourcetype", true, true, true, false, false, false, false, false);
        PropObject.setOnReadValue(new TSBWebDAVPropertyReadValueEvent(this, "doResourceTypeReadValue", new Class[]{EventSender.class, String.class, String.class, String.class, TSBString.class, TElXMLDOMElement.class, TSBBoolean.class}));
        PropObject.setOnWriteValue(new TSBWebDAVPropertyWriteValueEvent(this, "doSuccessStubWriteValue", new Class[]{EventSender.class, String.class, String.class, String.class, String.class, TSBBoolean.class}));
        PropObject.setOnRemove(new TSBWebDAVPropertyRemoveEvent(this, "doSuccessStubRemove", new Class[]{EventSender.class, String.class, String.class, String.class, TSBBoolean.class}));
        addProperty(PropObject);

        // Resource lock discovery
        PropObject = new TElWebDAVProperty(null, "DAV:", "lockdiscovery", true, true, true, false, false, false, false, false);
        PropObject.setOnReadValue(new TSBWebDAVPropertyReadValueEvent(this, "doLockdiscoveryReadValue", new Class[]{EventSender.class, String.class, String.class, String.class, TSBString.class, TElXMLDOMElement.class, TSBBoolean.class}));
        PropObject.setOnWriteValue(new TSBWebDAVPropertyWriteValueEvent(this, "doSuccessStubWriteValue", new Class[]{EventSender.class, String.class, String.class, String.class, String.class, TSBBoolean.class}));
        PropObject.setOnRemove(new TSBWebDAVPropertyRemoveEvent(this, "doSuccessStubRemove", new Class[]{EventSender.class, String.class, String.class, String.class, TSBBoolean.class}));
        addProperty(PropObject);

        // Supported lock types
        PropObject = new TElWebDAVProperty(null, "DAV:", "supportedlock", true, true, true, false, false, false, false, false);
        PropObject.setOnReadValue(new TSBWebDAVPropertyReadValueEvent(this, "doSupportedlockReadValue", new Class[]{EventSender.class, String.class, String.class, String.class, TSBString.class, TElXMLDOMElement.class, TSBBoolean.class}));
        PropObject.setOnWriteValue(new TSBWebDAVPropertyWriteValueEvent(this, "doSuccessStubWriteValue", new Class[]{EventSender.class, String.class, String.class, String.class, String.class, TSBBoolean.class}));
        PropObject.setOnRemove(new TSBWebDAVPropertyRemoveEvent(this, "doSuccessStubRemove", new Class[]{EventSender.class, String.class, String.class, String.class, TSBBoolean.class}));
        addProperty(PropObject);

        //***************** Microsoft properties ******************

        if ( FMSCompatible )
        {
            // The Win32 group is registered only when FMSCompatible is set. Each of its entries
            // gets a read handler but no write or remove handler. Win32FileAttributes differs from
            // the three time entries in its first boolean argument: true versus false.
            PropObject = new TElWebDAVProperty(this, "urn:schemas-microsoft-com:", "Win32FileAttributes", true, false, false, false, false, false, false, true);
            PropObject.setOnReadValue(new TSBWebDAVPropertyReadValueEvent(this, "doWin32FileAttributesReadValue", new Class[]{EventSender.class, String.class, String.class, String.class, TSBString.class, TElXMLDOMElement.class, TSBBoolean.class}));
            addProperty(PropObject);
            PropObject = new TElWebDAVProperty(this, "urn:schemas-microsoft-com:", "Win32CreationTime", false, false, false, false, false, false, false, true);
            PropObject.setOnReadValue(new TSBWebDAVPropertyReadValueEvent(this, "doWin32CreationTimeReadValue", new Class[]{EventSender.class, String.class, String.class, String.class, TSBString.class, TElXMLDOMElement.class, TSBBoolean.class}));
            addProperty(PropObject);
            PropObject = new TElWebDAVProperty(this, "urn:schemas-microsoft-com:", "Win32LastAccessTime", false, false, false, false, false, false, false, true);
            PropObject.setOnReadValue(new TSBWebDAVPropertyReadValueEvent(this, "doWin32LastAccessTimeReadValue", new Class[]{EventSender.class, String.class, String.class, String.class, TSBString.class, TElXMLDOMElement.class, TSBBoolean.class}));
            addProperty(PropObject);
            PropObject = new TElWebDAVProperty(this, "urn:schemas-microsoft-com:", "Win32LastModifiedTime", false, false, false, false, false, false, false, true);
            PropObject.setOnReadValue(new TSBWebDAVPropertyReadValueEvent(this, "doWin32LastModifiedTimeReadValue", new Class[]{EventSender.class, String.class, String.class, String.class, TSBString.class, TElXMLDOMElement.class, TSBBoolean.class}));
            addProperty(PropObject);
        }

        //***************** Quota extension ******************
        if ( FOnQueryQuota.method.method != null )
        {
            // The quota pair is registered only when FOnQueryQuota has a handler with a non-null
            // target at the moment this method runs. Assigning a handler later adds neither
            // property until the method is called again.
            PropObject = new TElWebDAVProperty(null, "DAV:", "quota-available-bytes", true, true, false, false, false, false, false, false);
            PropObject.setOnReadValue(new TSBWebDAVPropertyReadValueEvent(this, "doQuotaAvailableReadValue", new Class[]{EventSender.class, String.class, String.class, String.class, TSBString.class, TElXMLDOMElement.class, TSBBoolean.class}));
            PropObject.setOnWriteValue(new TSBWebDAVPropertyWriteValueEvent(this, "doSuccessStubWriteValue", new Class[]{EventSender.class, String.class, String.class, String.class, String.class, TSBBoolean.class}));
            PropObject.setOnRemove(new TSBWebDAVPropertyRemoveEvent(this, "doSuccessStubRemove", new Class[]{EventSender.class, String.class, String.class, String.class, TSBBoolean.class}));
            addProperty(PropObject);

            PropObject = new TElWebDAVProperty(null, "DAV:", "quota-used-bytes", true, true, false, false, false, false, false, false);
            PropObject.setOnReadValue(new TSBWebDAVPropertyReadValueEvent(this, "doQuotaUsedReadValue", new Class[]{EventSender.class, String.class, String.class, String.class, TSBString.class, TElXMLDOMElement.class, TSBBoolean.class}));
            PropObject.setOnWriteValue(new TSBWebDAVPropertyWriteValueEvent(this, "doSuccessStubWriteValue", new Class[]{EventSender.class, String.class, String.class, String.class, String.class, TSBBoolean.class}));
            PropObject.setOnRemove(new TSBWebDAVPropertyRemoveEvent(this, "doSuccessStubRemove", new Class[]{EventSender.class, String.class, String.class, String.class, TSBBoolean.class}));
            addProperty(PropObject);
        }

        //***************** Access Control properties ******************
        if ( getACLOptions().getUseACL() && getACLOptions().getPrincipalBackend() != null )
        {
            // The access control group needs both UseACL and a non-null principal backend. With
            // UseACL on but no backend, none of these fourteen properties is registered.
            PropObject = new TElWebDAVProperty(null, "DAV:", "alternate-URI-set", true, true, true, false, true, false, false, false);
            PropObject.setOnReadValue(new TSBWebDAVPropertyReadValueEvent(this, "doAltURISetReadValue", new Class[]{EventSender.class, String.class, String.class, String.class, TSBString.class, TElXMLDOMElement.class, TSBBoolean.class}));
            PropObject.setOnWriteValue(new TSBWebDAVPropertyWriteValueEvent(this, "doSuccessStubWriteValue", new Class[]{EventSender.class, String.class, String.class, String.class, String.class, TSBBoolean.class}));
            PropObject.setOnRemove(new TSBWebDAVPropertyRemoveEvent(this, "doSuccessStubRemove", new Class[]{EventSender.class, String.class, String.class, String.class, TSBBoolean.class}));
            addProperty(PropObject);

            PropObject = new TElWebDAVProperty(null, "DAV:", "principal-URL", true, true, true, true, true, false, false, false);
            PropObject.setOnReadValue(new TSBWebDAVPropertyReadValueEvent(this, "doPrincipalURLReadValue", new Class[]{EventSender.class, String.class, String.class, String.class, TSBString.class, TElXMLDOMElement.class, TSBBoolean.class}));
            PropObject.setOnWriteValue(new TSBWebDAVPropertyWriteValueEvent(this, "doSuccessStubWriteValue", new Class[]{EventSender.class, String.class, String.class, String.class, String.class, TSBBoolean.class}));
            PropObject.setOnRemove(new TSBWebDAVPropertyRemoveEvent(this, "doSuccessStubRemove", new Class[]{EventSender.class, String.class, String.class, String.class, TSBBoolean.class}));
            addProperty(PropObject);

            PropObject = new TElWebDAVProperty(null, "DAV:", "group-member-set", true, true, true, false, true, false, false, false);
            PropObject.setOnReadValue(new TSBWebDAVPropertyReadValueEvent(this, "doGroupMemberSetReadValue", new Class[]{EventSender.class, String.class, String.class, String.class, TSBString.class, TElXMLDOMElement.class, TSBBoolean.class}));
            PropObject.setOnWriteValue(new TSBWebDAVPropertyWriteValueEvent(this, "doSuccessStubWriteValue", new Class[]{EventSender.class, String.class, String.class, String.class, String.class, TSBBoolean.class}));
            PropObject.setOnRemove(new TSBWebDAVPropertyRemoveEvent(this, "doSuccessStubRemove", new Class[]{EventSender.class, String.class, String.class, String.class, TSBBoolean.class}));
            addProperty(PropObject);

            PropObject = new TElWebDAVProperty(null, "DAV:", "group-membership", true, true, true, false, true, false, false, false);
            PropObject.setOnReadValue(new TSBWebDAVPropertyReadValueEvent(this, "doGroupMembershipReadValue", new Class[]{EventSender.class, String.class, String.class, String.class, TSBString.class, TElXMLDOMElement.class, TSBBoolean.class}));
            PropObject.setOnWriteValue(new TSBWebDAVPropertyWriteValueEvent(this, "doSuccessStubWriteValue", new Class[]{EventSender.class, String.class, String.class, String.class, String.class, TSBBoolean.class}));
            PropObject.setOnRemove(new TSBWebDAVPropertyRemoveEvent(this, "doSuccessStubRemove", new Class[]{EventSender.class, String.class, String.class, String.class, TSBBoolean.class}));
            addProperty(PropObject);

            PropObject = new TElWebDAVProperty(null, "DAV:", "owner", true, true, true, true, false, false, false, false);
            PropObject.setOnReadValue(new TSBWebDAVPropertyReadValueEvent(this, "doOwnerReadValue", new Class[]{EventSender.class, String.class, String.class, String.class, TSBString.class, TElXMLDOMElement.class, TSBBoolean.class}));
            PropObject.setOnWriteValue(new TSBWebDAVPropertyWriteValueEvent(this, "doSuccessStubWriteValue", new Class[]{EventSender.class, String.class, String.class, String.class, String.class, TSBBoolean.class}));
            PropObject.setOnRemove(new TSBWebDAVPropertyRemoveEvent(this, "doSuccessStubRemove", new Class[]{EventSender.class, String.class, String.class, String.class, TSBBoolean.class}));
            addProperty(PropObject);

            PropObject = new TElWebDAVProperty(null, "DAV:", "group", true, true, true, true, false, false, false, false);
            PropObject.setOnReadValue(new TSBWebDAVPropertyReadValueEvent(this, "doGroupReadValue", new Class[]{EventSender.class, String.class, String.class, String.class, TSBString.class, TElXMLDOMElement.class, TSBBoolean.class}));
            PropObject.setOnWriteValue(new TSBWebDAVPropertyWriteValueEvent(this, "doSuccessStubWriteValue", new Class[]{EventSender.class, String.class, String.class, String.class, String.class, TSBBoolean.class}));
            PropObject.setOnRemove(new TSBWebDAVPropertyRemoveEvent(this, "doSuccessStubRemove", new Class[]{EventSender.class, String.class, String.class, String.class, TSBBoolean.class}));
            addProperty(PropObject);

            PropObject = new TElWebDAVProperty(null, "DAV:", "current-user-privilege-set", true, true, true, false, false, false, false, false);
            PropObject.setOnReadValue(new TSBWebDAVPropertyReadValueEvent(this, "doCurrentUserPrivilegeSetReadValue", new Class[]{EventSender.class, String.class, String.class, String.class, TSBString.class, TElXMLDOMElement.class, TSBBoolean.class}));
            PropObject.setOnWriteValue(new TSBWebDAVPropertyWriteValueEvent(this, "doSuccessStubWriteValue", new Class[]{EventSender.class, String.class, String.class, String.class, String.class, TSBBoolean.class}));
            PropObject.setOnRemove(new TSBWebDAVPropertyRemoveEvent(this, "doSuccessStubRemove", new Class[]{EventSender.class, String.class, String.class, String.class, TSBBoolean.class}));
            addProperty(PropObject);

            PropObject = new TElWebDAVProperty(null, "DAV:", "supported-privilege-set", true, true, true, false, false, false, false, false);
            PropObject.setOnReadValue(new TSBWebDAVPropertyReadValueEvent(this, "doSupportedPrivilegeSetReadValue", new Class[]{EventSender.class, String.class, String.class, String.class, TSBString.class, TElXMLDOMElement.class, TSBBoolean.class}));
            PropObject.setOnWriteValue(new TSBWebDAVPropertyWriteValueEvent(this, "doSuccessStubWriteValue", new Class[]{EventSender.class, String.class, String.class, String.class, String.class, TSBBoolean.class}));
            PropObject.setOnRemove(new TSBWebDAVPropertyRemoveEvent(this, "doSuccessStubRemove", new Class[]{EventSender.class, String.class, String.class, String.class, TSBBoolean.class}));
            addProperty(PropObject);

            PropObject = new TElWebDAVProperty(null, "DAV:", "acl-restrictions", true, true, true, false, false, false, false, false);
            PropObject.setOnReadValue(new TSBWebDAVPropertyReadValueEvent(this, "doAclRestrictionsReadValue", new Class[]{EventSender.class, String.class, String.class, String.class, TSBString.class, TElXMLDOMElement.class, TSBBoolean.class}));
            PropObject.setOnWriteValue(new TSBWebDAVPropertyWriteValueEvent(this, "doSuccessStubWriteValue", new Class[]{EventSender.class, String.class, String.class, String.class, String.class, TSBBoolean.class}));
            PropObject.setOnRemove(new TSBWebDAVPropertyRemoveEvent(this, "doSuccessStubRemove", new Class[]{EventSender.class, String.class, String.class, String.class, TSBBoolean.class}));
            addProperty(PropObject);

            PropObject = new TElWebDAVProperty(null, "DAV:", "acl", true, true, true, false, false, false, false, false);
            PropObject.setOnReadValue(new TSBWebDAVPropertyReadValueEvent(this, "doAclReadValue", new Class[]{EventSender.class, String.class, String.class, String.class, TSBString.class, TElXMLDOMElement.class, TSBBoolean.class}));
            // acl is the only property in the access control group with its own write handler,
            // doAclWriteValue. The other thirteen route writes to doSuccessStubWriteValue.
            PropObject.setOnWriteValue(new TSBWebDAVPropertyWriteValueEvent(this, "doAclWriteValue", new Class[]{EventSender.class, String.class, String.class, String.class, String.class, TSBBoolean.class}));
            PropObject.setOnRemove(new TSBWebDAVPropertyRemoveEvent(this, "doSuccessStubRemove", new Class[]{EventSender.class, String.class, String.class, String.class, TSBBoolean.class}));
            addProperty(PropObject);

            PropObject = new TElWebDAVProperty(null, "DAV:", "inherited-acl-set", true, true, true, false, false, false, false, false);
            PropObject.setOnReadValue(new TSBWebDAVPropertyReadValueEvent(this, "doInheritedAclSetReadValue", new Class[]{EventSender.class, String.class, String.class, String.class, TSBString.class, TElXMLDOMElement.class, TSBBoolean.class}));
            PropObject.setOnWriteValue(new TSBWebDAVPropertyWriteValueEvent(this, "doSuccessStubWriteValue", new Class[]{EventSender.class, String.class, String.class, String.class, String.class, TSBBoolean.class}));
            PropObject.setOnRemove(new TSBWebDAVPropertyRemoveEvent(this, "doSuccessStubRemove", new Class[]{EventSender.class, String.class, String.class, String.class, TSBBoolean.class}));
            addProperty(PropObject);

            PropObject = new TElWebDAVProperty(null, "DAV:", "principal-collection-set", true, true, true, false, false, false, false, false);
            PropObject.setOnReadValue(new TSBWebDAVPropertyReadValueEvent(this, "doPrincipalCollectionSetReadValue", new Class[]{EventSender.class, String.class, String.class, String.class, TSBString.class, TElXMLDOMElement.class, TSBBoolean.class}));
            PropObject.setOnWriteValue(new TSBWebDAVPropertyWriteValueEvent(this, "doSuccessStubWriteValue", new Class[]{EventSender.class, String.class, String.class, String.class, String.class, TSBBoolean.class}));
            PropObject.setOnRemove(new TSBWebDAVPropertyRemoveEvent(this, "doSuccessStubRemove", new Class[]{EventSender.class, String.class, String.class, String.class, TSBBoolean.class}));
            addProperty(PropObject);

            PropObject = new TElWebDAVProperty(null, "DAV:", "supported-report-set", true, true, true, false, false, false, false, false);
            PropObject.setOnReadValue(new TSBWebDAVPropertyReadValueEvent(this, "doSupportedReportSetReadValue", new Class[]{EventSender.class, String.class, String.class, String.class, TSBString.class, TElXMLDOMElement.class, TSBBoolean.class}));
            PropObject.setOnWriteValue(new TSBWebDAVPropertyWriteValueEvent(this, "doSuccessStubWriteValue", new Class[]{EventSender.class, String.class, String.class, String.class, String.class, TSBBoolean.class}));
            PropObject.setOnRemove(new TSBWebDAVPropertyRemoveEvent(this, "doSuccessStubRemove", new Class[]{EventSender.class, String.class, String.class, String.class, TSBBoolean.class}));
            addProperty(PropObject);

            PropObject = new TElWebDAVProperty(null, "DAV:", "current-user-principal", true, true, true, false, false, false, false, false);
            PropObject.setOnReadValue(new TSBWebDAVPropertyReadValueEvent(this, "doCurrentUserPrincipalReadValue", new Class[]{EventSender.class, String.class, String.class, String.class, TSBString.class, TElXMLDOMElement.class, TSBBoolean.class}));
            PropObject.setOnWriteValue(new TSBWebDAVPropertyWriteValueEvent(this, "doSuccessStubWriteValue", new Class[]{EventSender.class, String.class, String.class, String.class, String.class, TSBBoolean.class}));
            PropObject.setOnRemove(new TSBWebDAVPropertyRemoveEvent(this, "doSuccessStubRemove", new Class[]{EventSender.class, String.class, String.class, String.class, TSBBoolean.class}));
            addProperty(PropObject);
        }

        //***************** CardDAV properties ******************
        if ( getCardDAVOptions().getUseCardDAV() )
        {
            // addressbook-description is added without handlers and without going through
            // PropObject, which keeps pointing at the previous entry.
            addProperty(new TElWebDAVProperty(this, "urn:ietf:params:xml:ns:carddav", "addressbook-description", true, false, false, false, false, true, false, true));

            PropObject = new TElWebDAVProperty(null, "urn:ietf:params:xml:ns:carddav", "supported-address-data", true, true, true, false, false, true, false, false);
            PropObject.setOnReadValue(new TSBWebDAVPropertyReadValueEvent(this, "doSupportedAddressDataReadValue", new Class[]{EventSender.class, String.class, String.class, String.class, TSBString.class, TElXMLDOMElement.class, TSBBoolean.class}));
            PropObject.setOnWriteValue(new TSBWebDAVPropertyWriteValueEvent(this, "doSuccessStubWriteValue", new Class[]{EventSender.class, String.class, String.class, String.class, String.class, TSBBoolean.class}));
            PropObject.setOnRemove(new TSBWebDAVPropertyRemoveEvent(this, "doSuccessStubRemove", new Class[]{EventSender.class, String.class, String.class, String.class, TSBBoolean.class}));
            addProperty(PropObject);

            // max-resource-size and supported-collation-set also appear in the CalDAV block under
            // the same local names. With both options on, both entries are registered, differing
            // in namespace and read handler.
            PropObject = new TElWebDAVProperty(null, "urn:ietf:params:xml:ns:carddav", "max-resource-size", true, true, false, false, false, true, false, false);
            PropObject.setOnReadValue(new TSBWebDAVPropertyReadValueEvent(this, "doMaxCardResourceSizeReadValue", new Class[]{EventSender.class, String.class, String.class, String.class, TSBString.class, TElXMLDOMElement.class, TSBBoolean.class}));
            PropObject.setOnWriteValue(new TSBWebDAVPropertyWriteValueEvent(this, "doSuccessStubWriteValue", new Class[]{EventSender.class, String.class, String.class, String.class, String.class, TSBBoolean.class}));
            PropObject.setOnRemove(new TSBWebDAVPropertyRemoveEvent(this, "doSuccessStubRemove", new Class[]{EventSender.class, String.class, String.class, String.class, TSBBoolean.class}));
            addProperty(PropObject);

            PropObject = new TElWebDAVProperty(null, "urn:ietf:params:xml:ns:carddav", "addressbook-home-set", true, true, true, true, true, false, false, false);
            PropObject.setOnReadValue(new TSBWebDAVPropertyReadValueEvent(this, "doAddressBookHomeSetReadValue", new Class[]{EventSender.class, String.class, String.class, String.class, TSBString.class, TElXMLDOMElement.class, TSBBoolean.class}));
            PropObject.setOnWriteValue(new TSBWebDAVPropertyWriteValueEvent(this, "doSuccessStubWriteValue", new Class[]{EventSender.class, String.class, String.class, String.class, String.class, TSBBoolean.class}));
            PropObject.setOnRemove(new TSBWebDAVPropertyRemoveEvent(this, "doSuccessStubRemove", new Class[]{EventSender.class, String.class, String.class, String.class, TSBBoolean.class}));
            addProperty(PropObject);

            // principal-address is the one handler-bearing CardDAV entry built with the server as
            // first argument rather than null.
            PropObject = new TElWebDAVProperty(this, "urn:ietf:params:xml:ns:carddav", "principal-address", true, true, true, true, true, false, false, false);
            PropObject.setOnReadValue(new TSBWebDAVPropertyReadValueEvent(this, "doPrincipalAddressReadValue", new Class[]{EventSender.class, String.class, String.class, String.class, TSBString.class, TElXMLDOMElement.class, TSBBoolean.class}));
            PropObject.setOnWriteValue(new TSBWebDAVPropertyWriteValueEvent(this, "doSuccessStubWriteValue", new Class[]{EventSender.class, String.class, String.class, String.class, String.class, TSBBoolean.class}));
            PropObject.setOnRemove(new TSBWebDAVPropertyRemoveEvent(this, "doSuccessStubRemove", new Class[]{EventSender.class, String.class, String.class, String.class, TSBBoolean.class}));
            addProperty(PropObject);

            PropObject = new TElWebDAVProperty(null, "urn:ietf:params:xml:ns:carddav", "supported-collation-set", true, true, true, false, false, false, false, false);
            PropObject.setOnReadValue(new TSBWebDAVPropertyReadValueEvent(this, "doCardSupportedCollationSetReadValue", new Class[]{EventSender.class, String.class, String.class, String.class, TSBString.class, TElXMLDOMElement.class, TSBBoolean.class}));
            PropObject.setOnWriteValue(new TSBWebDAVPropertyWriteValueEvent(this, "doSuccessStubWriteValue", new Class[]{EventSender.class, String.class, String.class, String.class, String.class, TSBBoolean.class}));
            PropObject.setOnRemove(new TSBWebDAVPropertyRemoveEvent(this, "doSuccessStubRemove", new Class[]{EventSender.class, String.class, String.class, String.class, TSBBoolean.class}));
            addProperty(PropObject);

            PropObject = new TElWebDAVProperty(null, "urn:ietf:params:xml:ns:carddav", "address-data", true, true, true, false, false, false, false, false);
            // address-data is bound through setOnReadExValue instead of setOnReadValue. Its
            // Class[] carries an extra EventSender before the TSBBoolean, so
            // doAddressDataReadValue must declare that longer parameter list. The plain read
            // signature will not match it.
            PropObject.setOnReadExValue(new TSBWebDAVPropertyReadExValueEvent(this, "doAddressDataReadValue", new Class[]{EventSender.class, String.class, String.class, String.class, TSBString.class, TElXMLDOMElement.class, EventSender.class, TSBBoolean.class}));
            PropObject.setOnWriteValue(new TSBWebDAVPropertyWriteValueEvent(this, "doSuccessStubWriteValue", new Class[]{EventSender.class, String.class, String.class, String.class, String.class, TSBBoolean.class}));
            PropObject.setOnRemove(new TSBWebDAVPropertyRemoveEvent(this, "doSuccessStubRemove", new Class[]{EventSender.class, String.class, String.class, String.class, TSBBoolean.class}));
            addProperty(PropObject);
        }

        //***************** CalDAV properties ******************
        if ( getCalDAVOptions().getUseCalDAV() )
        {
            // calendar-description and calendar-timezone are added without handlers, the same way
            // as addressbook-description.
            addProperty(new TElWebDAVProperty(this, "urn:ietf:params:xml:ns:caldav", "calendar-description", true, false, false, false, false, false, true, true));
            addProperty(new TElWebDAVProperty(this, "urn:ietf:params:xml:ns:caldav", "calendar-timezone", true, false, false, false, false, false, true, true));

            PropObject = new TElWebDAVProperty(null, "urn:ietf:params:xml:ns:caldav", "supported-calendar-data", true, true, true, false, false, false, true, false);
            PropObject.setOnReadValue(new TSBWebDAVPropertyReadValueEvent(this, "doSupportedCalendarDataReadValue", new Class[]{EventSender.class, String.class, String.class, String.class, TSBString.class, TElXMLDOMElement.class, TSBBoolean.class}));
            PropObject.setOnWriteValue(new TSBWebDAVPropertyWriteValueEvent(this, "doSuccessStubWriteValue", new Class[]{EventSender.class, String.class, String.class, String.class, String.class, TSBBoolean.class}));
            PropObject.setOnRemove(new TSBWebDAVPropertyRemoveEvent(this, "doSuccessStubRemove", new Class[]{EventSender.class, String.class, String.class, String.class, TSBBoolean.class}));
            addProperty(PropObject);

            PropObject = new TElWebDAVProperty(null, "urn:ietf:params:xml:ns:caldav", "supported-calendar-component-set", true, true, true, false, false, false, true, false);
            PropObject.setOnReadValue(new TSBWebDAVPropertyReadValueEvent(this, "doSupportedCalendarComponentSetReadValue", new Class[]{EventSender.class, String.class, String.class, String.class, TSBString.class, TElXMLDOMElement.class, TSBBoolean.class}));
            PropObject.setOnWriteValue(new TSBWebDAVPropertyWriteValueEvent(this, "doSuccessStubWriteValue", new Class[]{EventSender.class, String.class, String.class, String.class, String.class, TSBBoolean.class}));
            PropObject.setOnRemove(new TSBWebDAVPropertyRemoveEvent(this, "doSuccessStubRemove", new Class[]{EventSender.class, String.class, String.class, String.class, TSBBoolean.class}));
            addProperty(PropObject);

            PropObject = new TElWebDAVProperty(null, "urn:ietf:params:xml:ns:caldav", "max-resource-size", true, true, false, false, false, false, true, false);
            PropObject.setOnReadValue(new TSBWebDAVPropertyReadValueEvent(this, "doMaxCalResourceSizeReadValue", new Class[]{EventSender.class, String.class, String.class, String.class, TSBString.class, TElXMLDOMElement.class, TSBBoolean.class}));
            PropObject.setOnWriteValue(new TSBWebDAVPropertyWriteValueEvent(this, "doSuccessStubWriteValue", new Class[]{EventSender.class, String.class, String.class, String.class, String.class, TSBBoolean.class}));
            PropObject.setOnRemove(new TSBWebDAVPropertyRemoveEvent(this, "doSuccessStubRemove", new Class[]{EventSender.class, String.class, String.class, String.class, TSBBoolean.class}));
            addProperty(PropObject);

            PropObject = new TElWebDAVProperty(null, "urn:ietf:params:xml:ns:caldav", "min-date-time", true, true, false, false, false, false, true, false);
            PropObject.setOnReadValue(new TSBWebDAVPropertyReadValueEvent(this, "doMinDataTimeReadValue", new Class[]{EventSender.class, String.class, String.class, String.class, TSBString.class, TElXMLDOMElement.class, TSBBoolean.class}));
            PropObject.setOnWriteValue(new TSBWebDAVPropertyWriteValueEvent(this, "doSuccessStubWriteValue", new Class[]{EventSender.class, String.class, String.class, String.class, String.class, TSBBoolean.class}));
            PropObject.setOnRemove(new TSBWebDAVPropertyRemoveEvent(this, "doSuccessStubRemove", new Class[]{EventSender.class, String.class, String.class, String.class, TSBBoolean.class}));
            addProperty(PropObject);

            PropObject = new TElWebDAVProperty(null, "urn:ietf:params:xml:ns:caldav", "max-date-time", true, true, false, false, false, false, true, false);
            PropObject.setOnReadValue(new TSBWebDAVPropertyReadValueEvent(this, "doMaxDataTimeReadValue", new Class[]{EventSender.class, String.class, String.class, String.class, TSBString.class, TElXMLDOMElement.class, TSBBoolean.class}));
            PropObject.setOnWriteValue(new TSBWebDAVPropertyWriteValueEvent(this, "doSuccessStubWriteValue", new Class[]{EventSender.class, String.class, String.class, String.class, String.class, TSBBoolean.class}));
            PropObject.setOnRemove(new TSBWebDAVPropertyRemoveEvent(this, "doSuccessStubRemove", new Class[]{EventSender.class, String.class, String.class, String.class, TSBBoolean.class}));
            addProperty(PropObject);

            PropObject = new TElWebDAVProperty(null, "urn:ietf:params:xml:ns:caldav", "max-instances", true, true, false, false, false, false, true, false);
            PropObject.setOnReadValue(new TSBWebDAVPropertyReadValueEvent(this, "doMaxInstancesReadValue", new Class[]{EventSender.class, String.class, String.class, String.class, TSBString.class, TElXMLDOMElement.class, TSBBoolean.class}));
            PropObject.setOnWriteValue(new TSBWebDAVPropertyWriteValueEvent(this, "doSuccessStubWriteValue", new Class[]{EventSender.class, String.class, String.class, String.class, String.class, TSBBoolean.class}));
            PropObject.setOnRemove(new TSBWebDAVPropertyRemoveEvent(this, "doSuccessStubRemove", new Class[]{EventSender.class, String.class, String.class, String.class, TSBBoolean.class}));
            addProperty(PropObject);

            PropObject = new TElWebDAVProperty(null, "urn:ietf:params:xml:ns:caldav", "max-attendees-per-instance", true, true, false, false, false, false, true, false);
            PropObject.setOnReadValue(new TSBWebDAVPropertyReadValueEvent(this, "doMaxAttendeesPerInstanceReadValue", new Class[]{EventSender.class, String.class, String.class, String.class, TSBString.class, TElXMLDOMElement.class, TSBBoolean.class}));
            PropObject.setOnWriteValue(new TSBWebDAVPropertyWriteValueEvent(this, "doSuccessStubWriteValue", new Class[]{EventSender.class, String.class, String.class, String.class, String.class, TSBBoolean.class}));
            PropObject.setOnRemove(new TSBWebDAVPropertyRemoveEvent(this, "doSuccessStubRemove", new Class[]{EventSender.class, String.class, String.class, String.class, TSBBoolean.class}));
            addProperty(PropObject);

            PropObject = new TElWebDAVProperty(null, "urn:ietf:params:xml:ns:caldav", "calendar-home-set", true, true, true, false, true, false, false, false);
            PropObject.setOnReadValue(new TSBWebDAVPropertyReadValueEvent(this, "doCalendarHomeSetReadValue", new Class[]{EventSender.class, String.class, String.class, String.class, TSBString.class, TElXMLDOMElement.class, TSBBoolean.class}));
            PropObject.setOnWriteValue(new TSBWebDAVPropertyWriteValueEvent(this, "doSuccessStubWriteValue", new Class[]{EventSender.class, String.class, String.class, String.class, String.class, TSBBoolean.class}));
            PropObject.setOnRemove(new TSBWebDAVPropertyRemoveEvent(this, "doSuccessStubRemove", new Class[]{EventSender.class, String.class, String.class, String.class, TSBBoolean.class}));
            addProperty(PropObject);

            // The CalDAV collation entry reads through doCalSupportedCollationSetReadValue. This
            // is a different method from the CardDAV entry's doCardSupportedCollationSetReadValue,
            // so the two can answer differently.
            PropObject = new TElWebDAVProperty(null, "urn:ietf:params:xml:ns:caldav", "supported-collation-set", true, true, true, false, false, false, true, false);
            PropObject.setOnReadValue(new TSBWebDAVPropertyReadValueEvent(this, "doCalSupportedCollationSetReadValue", new Class[]{EventSender.class, String.class, String.class, String.class, TSBString.class, TElXMLDOMElement.class, TSBBoolean.class}));
            PropObject.setOnWriteValue(new TSBWebDAVPropertyWriteValueEvent(this, "doSuccessStubWriteValue", new Class[]{EventSender.class, String.class, String.class, String.class, String.class, TSBBoolean.class}));
            PropObject.setOnRemove(new TSBWebDAVPropertyRemoveEvent(this, "doSuccessStubRemove", new Class[]{EventSender.class, String.class, String.class, String.class, TSBBoolean.class}));
            addProperty(PropObject);

            PropObject = new TElWebDAVProperty(null, "urn:ietf:params:xml:ns:caldav", "calendar-data", true, true, true, false, false, false, false, false);
            // calendar-data uses the same extended read binding as address-data, with the extra
            // EventSender before the TSBBoolean. doCalendarDataReadValue must declare that longer
            // parameter list.
            PropObject.setOnReadExValue(new TSBWebDAVPropertyReadExValueEvent(this, "doCalendarDataReadValue", new Class[]{EventSender.class, String.class, String.class, String.class, TSBString.class, TElXMLDOMElement.class, EventSender.class, TSBBoolean.class}));
            PropObject.setOnWriteValue(new TSBWebDAVPropertyWriteValueEvent(this, "doSuccessStubWriteValue", new Class[]{EventSender.class, String.class, String.class, String.class, String.class, TSBBoolean.class}));
            PropObject.setOnRemove(new TSBWebDAVPropertyRemoveEvent(this, "doSuccessStubRemove", new Class[]{EventSender.class, String.class, String.class, String.class, TSBBoolean.class}));
            addProperty(PropObject);
        }
    }

    /**
     * Returns null when no state token in header names a lock in lockList.
     */
    public final TElWebDAVLock unlockTokenProvided(String url,
                                                   TElWebDAVIfHeader header, ArrayList lockList) {
        TElWebDAVLock result;
        int lockIndex;
        int resourceIndex;
        String[] message;
        if (((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))) {
            message = new String[1];
            ArrayHelper.clear(message, 0);
            message[0] = "";
            ArrayHelper.concat(message, "URL: ", url);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,
                    "DAVServer", "SBWebDAVServer", "TElWebDAVServer",
                    "UnlockTokenProvided", message[0]);
            if (header != null) {
                message = new String[1];
                ArrayHelper.clear(message, 0);
                message[0] = "";
                ArrayHelper.concat(message, "IfHeader URL: ", header.getURL());
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,
                        "DAVServer",
                        "SBWebDAVServer", "TElWebDAVServer",
                        "UnlockTokenProvided", message[0]);
                message = new String[1];
                ArrayHelper.clear(message, 0);
                message[0] = "";
                ArrayHelper.concat(message, "IfHeader Count: ", SBStrUtils.intToStr(header.getCount()));
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,
                        "DAVServer",
                        "SBWebDAVServer", "TElWebDAVServer",
                        "UnlockTokenProvided", message[0]);
            }
            if (lockList != null) {
                message = new String[1];
                ArrayHelper.clear(message, 0);
                message[0] = "";
                ArrayHelper.concat(message, "LockList Count: ", SBStrUtils.intToStr(lockList.getCount()));
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,
                        "DAVServer",
                        "SBWebDAVServer", "TElWebDAVServer",
                        "UnlockTokenProvided", message[0]);
            }
        }
        result = null;
        resourceIndex = -1;
        // header must not be null here, because its count is read without the null check used by
        // the logging above. Resources are walked in If-header order, and the first state token
        // that names a lock in lockList wins.
        while ((resourceIndex < (header.getCount() - 1)) && (result == null)) {
            resourceIndex++;
            lockIndex = -1;
            // Only If-header resources whose URI path matches url are searched. Token lists tagged
            // for other resources are ignored.
            if (SBWebDAVCommon.urlComparePaths(header.getResourceByIndex(
                    resourceIndex).getURI(), url)) {
                while (((lockIndex < (header.getResourceByIndex(resourceIndex).
                        getCount() - 1)) && (result == null))) {
                    lockIndex++;
                    // only state tokens (ordinal 0) can refer to a lock
                    if ((header.getResourceByIndex(resourceIndex)
                            .getStateByIndex(lockIndex).getAType().fpcOrdinal() == 0)) {
                        result = SBWebDAVServer.findLockInList(lockList,
                                header.getResourceByIndex(resourceIndex)
                                        .getStateByIndex(lockIndex).getValue());
                        if (result != null) {
                            return result;
                        }
                    }
                }
            }
        }
        if ((((SBDumper.Dumper != null) && (SBDumper.Dumper.
                getLevel().fpcOrdinal() != 0)) && (result != null))) {
            message = new String[1];
            ArrayHelper.clear(message, 0);
            message[0] = "";
            ArrayHelper.concat(message, "Result URL: ", result.getURL());
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,
                    "DAVServer", "SBWebDAVServer", "TElWebDAVServer",
                    "UnlockTokenProvided", message[0]);
            message = new String[1];
            ArrayHelper.clear(message, 0);
            message[0] = "";
            ArrayHelper.concat(message, "Result Token: ", result.getToken());
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,
                    "DAVServer", "SBWebDAVServer", "TElWebDAVServer",
                    "UnlockTokenProvided", message[0]);
            message = new String[1];
            ArrayHelper.clear(message, 0);
            message[0] = "";
            ArrayHelper.concat(message, "Result Scope: ", SBStrUtils.intToStr(result.getScope().
                    fpcOrdinal()));
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,
                    "DAVServer", "SBWebDAVServer", "TElWebDAVServer",
                    "UnlockTokenProvided", message[0]);
        }
        return result;
    }

    /**
     * Outputs come back through one-element arrays. The result is true when no lock is found for
     * url, or when the token names one of those locks and none of them is still in use and not
     * unlocked.
     */
    public final boolean unlockURL(String url, String token, ArrayList[] lockList,
                                   TElWebDAVLock[] sourceLock, int[] statusCode, String[] xmlStr) {
        boolean result = false;
        int i;
        TElWebDAVIfHeader header;
        String[] message;
        String[] parts;
        if (((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))) {
            message = new String[1];
            ArrayHelper.clear(message, 0);
            message[0] = "";
            ArrayHelper.concat(message, "URL: ", url);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,
                    "DAVServer", "SBWebDAVServer", "TElWebDAVServer",
                    "UnlockURL", message[0]);
            message = new String[1];
            ArrayHelper.clear(message, 0);
            message[0] = "";
            ArrayHelper.concat(message, "Token: ", token);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,
                    "DAVServer", "SBWebDAVServer", "TElWebDAVServer",
                    "UnlockURL", message[0]);
        }
        // Outputs are reset before any early return, so callers and the finally block never see
        // stale values. statusCode stays 0 on every true result.
        sourceLock[0] = null;
        statusCode[0] = 0;
        xmlStr[0] = "";
        header = new TElWebDAVIfHeader(url);
        try {
            result = false;
            // An empty token skips If-header parsing entirely. The call then succeeds only when no
            // lock is found for the URL.
            if (!SBWebDAVServer.emptyLockToken(token)) {
                if (!header.process(token)) {
                    statusCode[0] = 400;
                    return false;
                } else {
                    if (!evaluateIfHeader(header)) {
                        statusCode[0] = 412;
                        return false;
                    }
                }
            }
            // lockList[0] is only assigned here. After a 400 or 412 return it still holds whatever
            // the caller passed in, and the finally block logs that value.
            lockList[0] = FGlobalLockList.findAll(url);
            if (lockList[0].getCount() == 0) {
                result = true;
                return result;
            }
            if (!SBWebDAVServer.emptyLockToken(token)) {
                sourceLock[0] = unlockTokenProvided(url, header,
                        lockList[0]);
                result = (sourceLock[0] != null);
                if (result) {
                    i = 0;
                    // Even with a matching token, every lock found for the URL must be either not
                    // in use or already unlocked. A single lock that is in use and not unlocked
                    // sends the whole call into the 207 reply, even when it is the matched lock
                    // itself.
                    while ((i <= (lockList[0].getCount() - 1)) && (result)) {
                        result = !((TElWebDAVLock)(lockList[0].getItem(i))).getInUse() || ((TElWebDAVLock)(lockList[0].getItem(i))).getUnlocked();
                        i++;
                    }
                }
            }
            if (result) {
                return result;
            }
            // Each lock found for the URL adds one response element carrying 423 Locked and a
            // lock-token-submitted error. With locks at /a and /a/b, the body holds two responses
            // inside the single multistatus wrapper added below.
            for (i = 0; i <= (lockList[0].getCount() - 1); i++) {
                message = new String[1];
                ArrayHelper.clear(message, 0);
                message[0] = xmlStr[0];
                parts = new String[6];
                ArrayHelper.clear(parts, 0);
                parts[0] = xmlStr[0];
                parts[1] = "<d:response><d:href>";
                parts[2] = ((TElWebDAVLock)(lockList[0].getItem(i))).getURL();
                parts[3] = "</d:href>";
                parts[4] = "<d:status>HTTP/1.1 423 Locked</d:status>";
                parts[5] = "<d:error><d:lock-token-submitted/></d:error></d:response>";
                ArrayHelper.concatAll(message, parts);
                xmlStr[0] = message[0];
            }
            message = new String[1];
            ArrayHelper.clear(message, 0);
            message[0] = xmlStr[0];
            parts = new String[3];
            ArrayHelper.clear(parts, 0);
            parts[0] = "<?xml version=\"1.0\" encoding=\"utf-8\" ?><d:multistatus xmlns:d=\"DAV:\">";
            parts[1] = xmlStr[0];
            parts[2] = "</d:multistatus>";
            ArrayHelper.concatAll(message, parts);
            xmlStr[0] = message[0];
            // Returning false with 207 means xmlStr holds the body to send. The 400 and 412 paths
            // leave xmlStr empty.
            statusCode[0] = 207;
            return false;
        } finally {
            Object[] headerRef = { header };
            SBUtils.freeAndNil(headerRef);
            header = (TElWebDAVIfHeader) headerRef[0];
            if (((SBDumper.Dumper != null) && (SBDumper.Dumper.
                    getLevel().fpcOrdinal() != 0))) {
                if (lockList[0] != null) {
                    message = new String[1];
                    ArrayHelper.clear(message, 0);
                    message[0] = "";
                    ArrayHelper.concat(message, "LockList: ", SBStrUtils.intToStr(lockList[0].
                            getCount()));
                    SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,
                            "DAVServer", "SBWebDAVServer",
                            "TElWebDAVServer", "UnlockURL", message[0]);
                    for (i = 0; i <= (lockList[0].getCount() - 1); i++) {
                        message = new String[1];
                        ArrayHelper.clear(message, 0);
                        message[0] = "";
                        ArrayHelper.concat(message, "Item URL: ",
                                ((TElWebDAVLock)(lockList[0].getItem(i))).getURL());
                        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,
                                "DAVServer", "SBWebDAVServer",
                                "TElWebDAVServer", "UnlockURL", message[0]);
                    }
                }
                if (sourceLock[0] != null) {
                    message = new String[1];
                    ArrayHelper.clear(message, 0);
                    message[0] = "";
                    ArrayHelper.concat(message, "Lock URL: ", sourceLock[0].getURL());
                    SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,
                            "DAVServer", "SBWebDAVServer",
                            "TElWebDAVServer", "UnlockURL", message[0]);
                }
                message = new String[1];
                ArrayHelper.clear(message, 0);
                message[0] = "";
                ArrayHelper.concat(message, "StatusCode: ", SBStrUtils.intToStr(statusCode[0]));
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,
                        "DAVServer", "SBWebDAVServer", "TElWebDAVServer",
                        "UnlockURL", message[0]);
                message = new String[1];
                ArrayHelper.clear(message, 0);
                message[0] = "";
                ArrayHelper.concat(message, "XMLStr: ", xmlStr[0]);
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,
                        "DAVServer", "SBWebDAVServer", "TElWebDAVServer",
                        "UnlockURL", message[0]);
                message = new String[1];
                ArrayHelper.clear(message, 0);
                message[0] = "";
                ArrayHelper.concat(message, "Result: ", SBUtils.sbBoolToStr(result));
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,
                        "DAVServer", "SBWebDAVServer", "TElWebDAVServer",
                        "UnlockURL", message[0]);
            }
        }
    }

    public final TElWebDAVLock urlLocked(String url) {
        EventSender iterator = null;
        TElWebDAVLock result = null;
        String[] message;
        if (((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))) {
            message = new String[1];
            ArrayHelper.clear(message, 0);
            message[0] = "";
            ArrayHelper.concat(message, "URL: ", url);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,
                    "DAVServer", "SBWebDAVServer", "TElWebDAVServer",
                    "URLLocked", message[0]);
        }
        // Without a global lock list every URL reports as unlocked by returning null.
        if (FGlobalLockList != null) {
            // enter and done bracket the search. findClose and done sit in finally, so the list is
            // released even if findFirst throws, in which case iterator is still null.
            FGlobalLockList.enter(true);
            try {
                EventSender[] iteratorRef = { null };
                result = FGlobalLockList.findFirst(iteratorRef, url);
                iterator = iteratorRef[0];
            }
			finally {
                FGlobalLockList.findClose(iterator);
                FGlobalLockList.done();
            }
        }
        if ((((SBDumper.Dumper != null) && (SBDumper.Dumper.
                getLevel().fpcOrdinal() != 0)) && (result != null))) {
            message = new String[1];
            ArrayHelper.clear(message, 0);
            message[0] = "";
            ArrayHelper.concat(message, "Result URL: ", result.getURL());
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,
                    "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "URLLocked",
                    message[0]);
            message = new String[1];
            ArrayHelper.clear(message, 0);
            message[0] = "";
            ArrayHelper.concat(message, "Result Token: ", result.getToken());
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,
                    "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "URLLocked",
                    message[0]);
            message = new String[1];
            ArrayHelper.clear(message, 0);
            message[0] = "";
            ArrayHelper.concat(message, "Result Scope: ", SBStrUtils.intToStr(result.
                    getScope().fpcOrdinal()));
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,
                    "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "URLLocked",
                    message[0]);
        }
        return result;
    }
}
