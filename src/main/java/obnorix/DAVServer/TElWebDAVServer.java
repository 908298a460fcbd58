package obnorix.DAVServer;

import app.crypto.support.ArrayHelper;
import app.crypto.support.EventSender;

import obnorix.Base.ArrayList;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCustomFileSystemAdapter;
import obnorix.Base.TElDumper;
import obnorix.Base.TElHashFunction;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElStringList;
import obnorix.Base.TElTransportControlBase;
import obnorix.Base.TElVFSEntryInformation;
import obnorix.Base.TNotifyEvent;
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
import obnorix.Cloud.KMIPCertificateValueReader;
import obnorix.DAVCommon.SBWebDAVCommon;
import obnorix.DAVCommon.TElWebDAVLock;
import obnorix.DAVCommon.TElWebDAVNamespacePrefixMap;
import obnorix.HTTPServer.TElHTTPSServer;
import obnorix.HTTPServer.TElHTTPServerRequestParams;
import obnorix.HTTPServer.TElHTTPServerResponseParams;
import obnorix.HTTPServer.TSBGetUserDigestAuthInfoEvent;
import obnorix.HTTPServer.TSBVerifyUserAuthInfoEvent;
import obnorix.SSLCommon.TSBExtensionsPreparedEvent;
import obnorix.SSLCommon.TSBExtensionsReceivedEvent;
import obnorix.SSLCommon.TSBRenegotiationStartEvent;
import obnorix.SSLServer.TSBCertificateURLsEvent;
import obnorix.SSLServer.TSBServerKeyNeededEvent;
import obnorix.SSLServer.TSBServerSrpDbNeededEvent;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;

/**
 * WebDAV server on top of an HTTPS server. It answers property reads through the do...ReadValue
 * methods, which take the url and report the outcome through the value and handled holders.
 */
public class TElWebDAVServer extends TElTransportControlBase
{
    protected TElHTTPSServer FHTTPSServer;
    protected boolean FUseWellKnownURIs;
    protected TElWebDAVPrincipal FPrincipal;
    protected TElHashFunction FCurrentHash;
    protected int FSendBufferSize;
    protected long FUploadLimit;
    protected long FUploaded;
    protected String FServerName;
    protected String FUsername = SBStrUtils.EmptyString;
    protected boolean FMSCompatible;
    protected long FDefaultLockTimeout;
    protected boolean FAllowInfinity;
    protected boolean FPublishExclusiveLocks;
    protected boolean FPublishSharedLocks;
    protected boolean FRedirectToCalendar;
    protected boolean FRedirectToAddressBook;
    protected boolean FDeleteWithProperties;
    protected TElWebDAVACLOptions FACLOptions;
    protected TElCardDAVOptions FCardDAVOptions;
    protected TElCalDAVOptions FCalDAVOptions;
    protected TElWebDAVNamespacePrefixMap FNSMap;
    protected TElStringList FMIMETypesMap;
    protected TSBString FPutURL = new TSBString();
    protected TSBBoolean FPutVCard = new TSBBoolean();
    protected TSBBoolean FPutCal = new TSBBoolean();
    protected TElCustomFileSystemAdapter FFSAdapter;
    protected TElWebDAVCustomLockList FGlobalLockList;
    protected EventSender FCurrentFile;
    protected TElWebDAVLock FCurrentLock;
    protected TElHTTPServerRequestParams FCurrentRequest;
    protected TElHTTPServerResponseParams FCurrentResponse;
    protected ArrayList FExpandedList;
    protected boolean FPutStarted;
    protected boolean FSkipData;
    protected EventSender FTag;
    protected TSBWebDAVBeforeRequestEvent FOnBeforeRequest = new TSBWebDAVBeforeRequestEvent();
    protected TSBWebDAVRequestEvent FOnRequest = new TSBWebDAVRequestEvent();
    protected TSBWebDAVResponseEvent FOnResponse = new TSBWebDAVResponseEvent();
    protected TSBWebDAVStatusCodeEvent FOnStatusCode = new TSBWebDAVStatusCodeEvent();
    protected TSBWebDAVBeforeUploadEvent FOnBeforeUpload = new TSBWebDAVBeforeUploadEvent();
    protected TSBWebDAVBeforeDownloadEvent FOnBeforeDownload = new TSBWebDAVBeforeDownloadEvent();
    protected TSBWebDAVTransferFinishedEvent FOnTransferFinished = new TSBWebDAVTransferFinishedEvent();
    protected TSBGetUserDigestAuthInfoEvent FOnGetUserDigestAuthInfo = new TSBGetUserDigestAuthInfoEvent();
    protected TSBVerifyUserAuthInfoEvent FOnVerifyUserAuthInfo = new TSBVerifyUserAuthInfoEvent();
    protected TSBWebDAVQueryQuotaEvent FOnQueryQuota = new TSBWebDAVQueryQuotaEvent();
    protected TSBServerSrpDbNeededEvent FSRPDbNeeded = new TSBServerSrpDbNeededEvent();
    protected String FRespXML;
    protected TElMemoryStream FData = new TElMemoryStream();
    protected TElMemoryStream FResponse = new TElMemoryStream();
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

}
