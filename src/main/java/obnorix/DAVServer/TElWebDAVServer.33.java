package obnorix.DAVServer;
import runtime.ArrayHelper;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCustomCertStorage;
import obnorix.Base.TElCustomFileSystemAdapter;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElStringList;
import obnorix.Base.TElTransportControlBase;
import obnorix.Base.TNotifyEvent;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBCertificateValidateEvent;
import obnorix.Base.TSBCloseConnectionEvent;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBFileType;
import obnorix.HTTPServer.SBHTTPSServer;
import obnorix.HTTPServer.TElHTTPSServer;
import obnorix.HTTPServer.TElHTTPServerRequestParams;
import obnorix.HTTPServer.TElHTTPServerResponseParams;
import obnorix.SSLCommon.TSBExtensionsPreparedEvent;
import obnorix.SSLCommon.TSBExtensionsReceivedEvent;
import obnorix.SSLServer.TSBAuthenticationLevel;
import obnorix.SSLServer.TSBCertificateURLsEvent;
import obnorix.SSLServer.TSBServerSrpDbNeededEvent;

/**
 *  WebDAV server component built on top of an HTTPS server.
 */
public class TElWebDAVServer extends TElTransportControlBase
{
    protected TElHTTPServerRequestParams FCurrentRequest;
    protected TElHTTPServerResponseParams FCurrentResponse;
    protected TElCustomFileSystemAdapter FFSAdapter;
    protected TElWebDAVCustomLockList FGlobalLockList;
    protected TElWebDAVPrincipal FPrincipal;
    protected boolean FRedirectToAddressBook;
    protected boolean FRedirectToCalendar;
    protected String FRespXML;
    protected TSBWebDAVBeforeRequestEvent FOnBeforeRequest = new TSBWebDAVBeforeRequestEvent();
    protected TSBWebDAVBeforeUploadEvent FOnBeforeUpload = new TSBWebDAVBeforeUploadEvent();
    protected TSBWebDAVBeforeDownloadEvent FOnBeforeDownload = new TSBWebDAVBeforeDownloadEvent();
    protected TSBServerSrpDbNeededEvent FSRPDbNeeded = new TSBServerSrpDbNeededEvent();
    protected TNotifyEvent FOnCiphersNegotiated = new TNotifyEvent();
    protected TSBCertificateValidateEvent FOnCertificateValidate = new TSBCertificateValidateEvent();
    protected TSBExtensionsReceivedEvent FOnExtensionsReceived = new TSBExtensionsReceivedEvent();
    protected TSBExtensionsPreparedEvent FOnExtensionsPrepared = new TSBExtensionsPreparedEvent();
    protected TSBCertificateURLsEvent FOnCertificateURLs = new TSBCertificateURLsEvent();
    protected TSBCloseConnectionEvent FOnCloseConnection = new TSBCloseConnectionEvent();
    protected boolean FSendHeaders = true;
    protected TElMemoryStream FResponse = new TElMemoryStream();
    protected TElHTTPSServer FHTTPSServer;
    protected long FDefaultLockTimeout;
    protected boolean FAllowInfinity;
    protected boolean FMSCompatible;
    protected boolean FDeleteWithProperties;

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
                    if (TSBBoolean.not(isAddressBook) && getCardDAVOptions().getOnCheckIfAddressBook().method.handler != null) getCardDAVOptions().getOnCheckIfAddressBook().invoke(this, url, isAddressBook);
                }
                // is the resource a CalDAV calendar?
                if (TSBBoolean.not(isAddressBook) && getCalDAVOptions().getUseCalDAV()) if (getCalDAVOptions().getOnCheckIfCalendar().method.handler != null) getCalDAVOptions().getOnCheckIfCalendar().invoke(this, url, isCalendar);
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

}
