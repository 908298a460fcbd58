package obnorix.DAVServer;

import runtime.ArrayHelper;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElSRPCredentialStore;
import obnorix.Base.TElStringList;
import obnorix.Base.TElTransportControlBase;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBErrorEvent;
import obnorix.Base.TSBOpenConnectionEvent;
import obnorix.Base.TSBReceiveEvent;
import obnorix.Base.TSBSendEvent;
import obnorix.HTTPServer.TElHTTPSServer;
import obnorix.HTTPServer.TElHTTPServerRequestParams;
import obnorix.HTTPServer.TElHTTPServerResponseParams;
import obnorix.HTTPServer.TSBGetUserDigestAuthInfoEvent;
import obnorix.HTTPServer.TSBVerifyUserAuthInfoEvent;
import obnorix.SSLCommon.TSBRenegotiationStartEvent;
import obnorix.SSLServer.TElSessionPool;
import obnorix.SSLServer.TSBAuthenticationLevel;
import obnorix.SSLServer.TSBServerKeyNeededEvent;

public class TElWebDAVServer extends TElTransportControlBase
{
    /**
     * The request being answered. setResponseHeaders reads its Connection value.
     */
    protected TElHTTPServerRequestParams FCurrentRequest;
    /**
     * The response being built. setResponseHeaders fills in its server name, content type and
     * keep-alive flag.
     */
    protected TElHTTPServerResponseParams FCurrentResponse;
    protected TSBWebDAVRequestEvent FOnRequest = new TSBWebDAVRequestEvent();
    protected TSBWebDAVResponseEvent FOnResponse = new TSBWebDAVResponseEvent();
    protected TSBWebDAVStatusCodeEvent FOnStatusCode = new TSBWebDAVStatusCodeEvent();
    /// <summary>
    ///  Occurs when the given file transfer operation has been finished.
    /// </summary>
    protected TSBWebDAVTransferFinishedEvent FOnTransferFinished = new TSBWebDAVTransferFinishedEvent();
    protected TSBGetUserDigestAuthInfoEvent FOnGetUserDigestAuthInfo = new TSBGetUserDigestAuthInfoEvent();
    /// <summary>
    ///  Occurs when authentication info needs to be verified.
    /// </summary>
    protected TSBVerifyUserAuthInfoEvent FOnVerifyUserAuthInfo = new TSBVerifyUserAuthInfoEvent();
    protected TSBWebDAVQueryQuotaEvent FOnQueryQuota = new TSBWebDAVQueryQuotaEvent();
    protected TSBSendEvent FOnSend = new TSBSendEvent();
    protected TSBReceiveEvent FOnReceive = new TSBReceiveEvent();
    protected TSBOpenConnectionEvent FOnOpenConnection = new TSBOpenConnectionEvent();
    protected TSBErrorEvent FOnSSLError = new TSBErrorEvent();
    protected TSBServerKeyNeededEvent FOnKeyNeeded = new TSBServerKeyNeededEvent();
    protected TSBRenegotiationStartEvent FOnRenegotiationStart = new TSBRenegotiationStartEvent();
    /**
     * The response body buffer, handed to the OnResponse handler together with FCurrentResponse.
     */
    protected TElMemoryStream FResponse = new TElMemoryStream();
    protected TElHTTPSServer FHTTPSServer;
    /**
     * Extension-to-type pairs in "name=value" form, filled by setupStandardMimeTypes.
     */
    protected TElStringList FMIMETypesMap;
    protected int FSendBufferSize;
    /// <summary>
    ///  Specifies whether to publish the exclusive locks of the server.
    /// </summary>
    protected boolean FPublishExclusiveLocks;
    /// <summary>
    ///  Specifies whether to publish the shared locks of the server.
    /// </summary>
    protected boolean FPublishSharedLocks;
    protected String FResponseContentType;
    protected String FServerName;
    protected boolean FUseWellKnownURIs;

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
        if (FOnResponse.method.code != null)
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

}
