package obnorix.HTTP.Server;

import obnorix.Base.SBDumper;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCustomCertStorage;
import obnorix.Base.TElDumper;
import obnorix.Base.TElSRPCredentialStore;
import obnorix.Base.TElTransportControlBase;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBCertificateValidateEvent;
import obnorix.Base.TSBCloseConnectionEvent;
import obnorix.Base.TSBDataEvent;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBErrorEvent;
import obnorix.Base.TSBOpenConnectionEvent;
import obnorix.Base.TSBReceiveEvent;
import obnorix.Base.TSBSendEvent;
import obnorix.Base.TSBString;
import obnorix.HTTP.TSBHTTPAuthMechanism;
import obnorix.HTTP.TSBHTTPHeadersEvent;
import obnorix.SSL.IElSSLCertificateHandlerContainer;
import obnorix.SSL.Server.TElSSLServer;
import obnorix.SSL.Server.TElSessionPool;
import obnorix.SSL.Server.TSBAuthenticationLevel;
import obnorix.SSL.Server.TSBCertificateURLsEvent;
import obnorix.SSL.Server.TSBServerKeyNeededEvent;
import obnorix.SSL.Server.TSBServerSrpDbNeededEvent;
import obnorix.SSL.TElCustomSSLExtensions;
import obnorix.SSL.TElSSLCertificateType;
import obnorix.SSL.TElSSLCertificateTypeHandler;
import obnorix.SSL.TElSSLClass;
import obnorix.SSL.TElSSLConnectionInfo;
import obnorix.SSL.TElServerSSLExtensions;
import obnorix.SSL.TSBCiphersNegotiatedEvent;
import obnorix.SSL.TSBExtensionsPreparedEvent;
import obnorix.SSL.TSBExtensionsReceivedEvent;
import obnorix.SSL.TSBRenegotiationAttackPreventionMode;
import obnorix.SSL.TSBRenegotiationStartEvent;

/**
 * HTTPS server class: it holds the server's protected state and event handlers,
 * and provides accessors for its configuration, SSL settings and
 * authorization-related events. It also includes the handler that verifies user
 * authorization information and dumps debug details when dumping is enabled.
 */
public class TElHTTPSServer extends TElTransportControlBase implements IElSSLCertificateHandlerContainer {
    protected boolean FAllowKeepAlive;
    protected TElHTTPOAuth2CustomApplicationStorage FApplicationInfoStorage;
    protected boolean FAuthBasic;
    protected boolean FAuthDigest;
    protected int FAuthDigestExpire;
    /**
     * Passed unchanged to the verification handler, which sees the parameters of the request being
     * authorized.
     */
    protected TElHTTPServerRequestParams FCurrentRequestParams;
    protected TElHTTPCustomSessionManager FSessionManager;
    protected TSBServerSrpDbNeededEvent FSRPDbNeeded = new TSBServerSrpDbNeededEvent();

    // EVENTS
    protected TSBDataEvent FOnData = new TSBDataEvent();
    protected TSBGetUserDigestAuthInfoEvent FOnGetUserDigestAuthInfo = new TSBGetUserDigestAuthInfoEvent();
    /**
     * Created eagerly, like every event field here, so doVerifyUserAuthInfo can test
     * method.handler without first checking the event object for null.
     */
    protected TSBVerifyUserAuthInfoEvent FOnVerifyUserAuthInfo = new TSBVerifyUserAuthInfoEvent();
    protected TSBReceiveEvent FOnReceive = new TSBReceiveEvent();
    protected TSBSendEvent FOnSend = new TSBSendEvent();
    protected TSBOpenConnectionEvent FOnOpenConnection = new TSBOpenConnectionEvent();
    protected TSBCiphersNegotiatedEvent FOnCiphersNegotiated = new TSBCiphersNegotiatedEvent();
    protected TSBErrorEvent FOnSSLError = new TSBErrorEvent();
    protected TSBCertificateValidateEvent FOnCertificateValidate = new TSBCertificateValidateEvent();
    protected TSBExtensionsReceivedEvent FOnExtensionsReceived = new TSBExtensionsReceivedEvent();
    protected TSBExtensionsPreparedEvent FOnExtensionsPrepared = new TSBExtensionsPreparedEvent();
    protected TSBServerKeyNeededEvent FOnKeyNeeded = new TSBServerKeyNeededEvent();
    protected TSBRenegotiationStartEvent FOnRenegotiationStart = new TSBRenegotiationStartEvent();
    protected TSBCertificateURLsEvent FOnCertificateURLs = new TSBCertificateURLsEvent();
    protected TSBCloseConnectionEvent FOnCloseConnection = new TSBCloseConnectionEvent();
    
    /**
     * Request and WebSocket events below use HTTP-specific event types, unlike the transport and
     * SSL events above.
     */
    protected TSBHTTPRequestHeadersEvent FOnRequestHeadersReceived = new TSBHTTPRequestHeadersEvent();
    protected TSBHTTPAfterAuthorizationEvent FOnAfterAuthorization = new TSBHTTPAfterAuthorizationEvent();
    protected TSBHTTPRequestBodyEvent FOnRequestBodyReceived = new TSBHTTPRequestBodyEvent();
    protected TSBHTTPBeforeWebSocketServerUsedEvent FOnBeforeWebSocketServerUsed = new TSBHTTPBeforeWebSocketServerUsedEvent();
    protected TSBHTTPWebSocketConnectionEstablishedEvent FOnWebSocketConnectionEstablished = new TSBHTTPWebSocketConnectionEstablishedEvent();
    protected TSBHTTPHeadersEvent FOnPreparedHeaders = new TSBHTTPHeadersEvent();

    //HTTP Session events
    protected TSBHTTPSessionCreateEvent FOnSessionCreate = new TSBHTTPSessionCreateEvent();
    protected TSBHTTPSessionEvent FOnSessionDestroy = new TSBHTTPSessionEvent();
    protected TSBHTTPSessionEvent FOnSessionUpdate = new TSBHTTPSessionEvent();
    /**
     * Denied and succeeded reuse the session event type of destroy and update. Only the field
     * tells these four events apart.
     */
    protected TSBHTTPSessionEvent FOnAuthorizationDenied = new TSBHTTPSessionEvent();
    protected TSBHTTPSessionEvent FOnAuthenticationSucceed = new TSBHTTPSessionEvent();
    /**
     * Both OAuth2 grant events share one type. The field, not the event class, distinguishes the
     * password grant from the client credentials grant.
     */
    protected TSBOAuth2GrantTypeRequestedEvent FOnOAuth2PasswordGrantTypeRequested = new TSBOAuth2GrantTypeRequestedEvent();
    protected TSBOAuth2GrantTypeRequestedEvent FOnOAuth2ClientCredentialsGrantTypeRequested = new TSBOAuth2GrantTypeRequestedEvent();

    // PROPERTIES
    protected TElSSLServer FServer;
    protected boolean FSendForbiddenAuto;
    protected String FAuthRealm;
    protected boolean FCloseConnectionOnUnauthorizedData;
    protected boolean FAuthWebForm;
    protected String FLoginURL;
    protected String FLogoutURL;
    protected String FAuthFormTemplate;
    protected int FLoginRequestSizeLimit;
    protected int FSessionTTL;
    protected String FSessionCookieName;
    protected TElHTTPSession FCurrentSession;
    protected String FAuthFormLoginFieldName;
    protected String FAuthFormPasswordFieldName;
    protected String FCSRFFieldName;
    protected String FAfterLogoutPage;
    protected String FAuthorizationURL;
    protected String FAuthDenyURL;
    protected String FAuthAllowURL;
    protected String FConfirmPageTemplate;
    protected String FAuthorizationDeniedPage;
    protected int FTokenLength;
    protected int FMaxLoginAttempts;
    protected boolean FAllowOptionsResponseWithoutAuth;

    /**
     * The event is fired to verify user credentials.
     *
     * @param mechanism   Authentication mechanism used.
     * @param aUserName   The user name provided.
     * @param aAuthInfo   The authentication information provided.
     * @param aAccept     Set to True to authorize the caller.
     */
    public void doVerifyUserAuthInfo(TSBHTTPAuthMechanism mechanism, TSBString aUserName, TSBString aAuthInfo, TSBBoolean aAccept) {
        // Verification has no default outcome: with no handler assigned, the call throws instead
        // of returning with aAccept left as passed in. A user is therefore never admitted just
        // because nobody decided.
        if (FOnVerifyUserAuthInfo.method.handler == null) {
            throw new EElHTTPSServerError(100358, "Unable to authorize the user: OnVerifyUserAuthInfo event handler has not been assigned.");
        }
        // The handler gets the current request parameters along with the credentials and reports
        // its decision by setting aAccept in place. This method never alters that decision; it
        // only logs it below.
        FOnVerifyUserAuthInfo.invoke(this, FCurrentRequestParams, mechanism, aUserName, aAuthInfo, aAccept);
        // Dump output is built only when a global dumper exists and its level ordinal is nonzero,
        // so the string work costs nothing otherwise. A null user name or auth value counts as
        // length 0, so logging never dereferences it. A five-character name such as "alice"
        // becomes "*****".
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
            // the credentials are masked with asterisks of the same length
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "DoVerifyUserAuthInfo",
                    "Username: " + SBUtils.stringOfChar('*', aUserName.value == null ? 0 : aUserName.value.length()) + ", AuthInfo: " + SBUtils.stringOfChar('*', aAuthInfo.value == null ? 0 : aAuthInfo.value.length()));
            // Written after the handler has returned, so the entry records the handler's final
            // decision. Both entries go out at ddlDebug detail under the same source labels.
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "DoVerifyUserAuthInfo", ("Accept: " + SBUtils.sbBoolToStr(TSBBoolean.assign(aAccept))));
        }
    }

    /**
     * Returns control class instance.
     *
     * @return The control instance.
     */
    @Override
    public final TElSSLClass getControl() {
        // The control is the wrapped TElSSLServer, the same object every SSL-related getter below
        // reads from.
        return FServer;
    }


    /**
     * True if the server is active.
     *
     * @return Whether the server is active (running).
     */
    @Override
    public boolean getActive() {
        // State is read from FServer on every call, not cached here. FServer must be assigned
        // before this or any other delegating getter is used, or the call ends in a
        // NullPointerException.
        return FServer.getActive();
    }

    /**
     * The HTML page that is displayed after the user logs out.
     *
     * @return The HTML page that is displayed after the user logs out.
     */
    public String getAfterLogoutPage() {
        return FAfterLogoutPage;
    }

    /**
     * Stops the HTTP server from closing the connection after each request.
     *
     * @return Whether or not the server allows keep-alive connections.
     */
    public boolean getAllowKeepAlive() {
        return FAllowKeepAlive;
    }

    /**
     * Allows responding to OPTIONS requests without any authorization.
     *
     * @return Whether or not the server allows OPTIONS responses without auth.
     */
    public boolean getAllowOptionsResponseWithoutAuth() {
        return FAllowOptionsResponseWithoutAuth;
    }

    /**
     * Contains application information for different applications.
     *
     * @return The storage object that is used to obtain the application specific information.
     */
    public TElHTTPOAuth2CustomApplicationStorage getApplicationInfoStorage() {
        return FApplicationInfoStorage;
    }

    /**
     * Gets the resource where the user must go if authentication succeeds.
     *
     * @return Currently set URL where the user agent must be redirected if authentication succeeds.
     */
    public String getAuthAllowURL() {
        return FAuthAllowURL;
    }

    /**
     * Controls whether the Basic authentication scheme is enabled.
     *
     * @return Whether the basic authentication scheme is enabled.
     */
    public boolean getAuthBasic() {
        return FAuthBasic;
    }

    /**
     * Gets the resource where the user must go if authentication fails.
     *
     * @return Currently set URL where the user agent must be redirected if authentication fails.
     */
    public String getAuthDenyURL() {
        return FAuthDenyURL;
    }

    /**
     * Controls whether the Digest authentication scheme is enabled.
     *
     * @return Whether the digest authentication scheme is enabled.
     */
    public boolean getAuthDigest() {
        return FAuthDigest;
    }

    /**
     * Controls how long the generated Digest nonce remains valid.
     *
     * @return The nonce expiration period.
     */
    public int getAuthDigestExpire() {
        return FAuthDigestExpire;
    }

    /**
     * Controls the name of the login HTML form field.
     *
     * @return The name of the login field in the HTML form used for authentication.
     */
    public String getAuthFormLoginFieldName() {
        return FAuthFormLoginFieldName;
    }

    /**
     * Controls the name of the password HTML form field.
     *
     * @return The name of the password field in the HTML form used for authentication.
     */
    public String getAuthFormPasswordFieldName() {
        return FAuthFormPasswordFieldName;
    }

    /**
     * Controls the HTML template that will be used as the login page.
     *
     * @return The HTML template used for authentication.
     */
    public String getAuthFormTemplate() {
        return FAuthFormTemplate;
    }

    /**
     * Controls the realm of authorization as defined in HTTP standard.
     *
     * @return The current realm of authorization.
     */
    public String getAuthRealm() {
        return FAuthRealm;
    }

    /**
     * Controls whether the WebForm authentication scheme is enabled.
     *
     * @return Whether WebForm authentication is enabled.
     */
    public boolean getAuthWebForm() {
        return FAuthWebForm;
    }

    /**
     * Determines how the server authenticates the clients.
     *
     * @return The level of client authentication.
     */
    public final TSBAuthenticationLevel getAuthenticationLevel() {
        return FServer.getAuthenticationLevel();
    }

    /**
     * Gets the HTML page that will be served when the user is denied access to a resource.
     *
     * @return Currently set HTML page that will be served when the user is denied access to a resource (raw string).
     */
    public String getAuthorizationDeniedPage() {
        return FAuthorizationDeniedPage;
    }

    /**
     * Contains the URL of the authorization page which selects the authorization scope.
     *
     * @return The URL of the authorization page which selects the authorization scope.
     */
    public String getAuthorizationURL() {
        return FAuthorizationURL;
    }

    /**
     * Contains the name of the form field that carries the Cross-Site Request Forgery (CSRF) token.
     *
     * @return The name of the hidden field with the CSRF token for the HTTP form.
     */
    public String getCSRFFieldName() {
        return FCSRFFieldName;
    }

    /**
     * Returns controlled server's certificate storage.
     *
     * @return The certificate storage associated with the server.
     */
    public final TElCustomCertStorage getCertStorage() {
        return FServer.getCertStorage();
    }

    /**
     * Gives access to each accepted certificate type's properties.
     *
     * @param certType The certificate type to access.
     * @return The object containing the requested certificate type's properties.
     */
    @Override
    public final TElSSLCertificateTypeHandler getCertTypeHandler(TElSSLCertificateType certType) {
        return FServer.getCertTypeHandler(certType);
    }

    /**
     * Determines whether client authentication is enabled.
     *
     * @return Whether client authentication is enabled.
     */
    public final boolean getClientAuthentication() {
        return FServer.getClientAuthentication();
    }

    /**
     * Returns controlled server's client certificate storage.
     *
     * @return The certificate storage associated with the server.
     */
    public final TElCustomCertStorage getClientCertStorage() {
        // A separate storage from getCertStorage, though both are read from FServer.
        return FServer.getClientCertStorage();
    }

    /**
     * Configures the server to close the connection if any data is received before the authorization is done.
     *
     * @return Whether the server closes the connection if any data is received before the authorization is done.
     */
    public boolean getCloseConnectionOnUnauthorizedData() {
        return FCloseConnectionOnUnauthorizedData;
    }

    /**
     * Contains the HTML template for the authorization confirmation page.
     *
     * @return The authorization confirmation page HTML template.
     */
    public String getConfirmPageTemplate() {
        return FConfirmPageTemplate;
    }

    /**
     * Reports the negotiated cipher suite.
     *
     * @return The ID of the current cipher suite.
     */
    public final short getCurrentSSLCipherSuite() {
        return FServer.getCipherSuite();
    }

    /**
     * Reports the negotiated compression algorithm.
     *
     * @return The ID of the current compression algorithm.
     */
    public final short getCurrentSSLCompressionAlgorithm() {
        return FServer.getCompressionAlgorithm();
    }

    /**
     * Contains the current session, associated with the HTTP requester.
     *
     * @return The current HTTP session.
     */
    public TElHTTPSession getCurrentSession() {
        return FCurrentSession;
    }

    /**
     * Controls whether the SSL server only sends the certificates specified in CertStorage.
     *
     * @return Contains True if only certificate chains linked to a certificate known to the server will be sent.
     */
    public final boolean getForceCertificateChain() {
        return FServer.getForceCertificateChain();
    }

    /**
     * Controls the size limit of the login form received from a user agent.
     *
     * @return The login form size limit.
     */
    public int getLoginRequestSizeLimit() {
        return FLoginRequestSizeLimit;
    }

    /**
     * The URL of the page where the user can log in.
     *
     * @return The URL of the page where the user can log in.
     */
    public String getLoginURL() {
        return FLoginURL;
    }

    /**
     * The URL of the page that invalidates the current user session.
     *
     * @return The URL logging out the user.
     */
    public String getLogoutURL() {
        return FLogoutURL;
    }

    /**
     * Controls the number of unsuccessful authentication attempts allowed.
     *
     * @return The maximum number of login attempts.
     */
    public int getMaxLoginAttempts() {
        return FMaxLoginAttempts;
    }

    /**
     * Fires when authorization succeeded.
     *
     * @return A copy of the event handler.
     */
    public TSBHTTPAfterAuthorizationEvent getOnAfterAuthorization() {
        TSBHTTPAfterAuthorizationEvent tmpEvent = new TSBHTTPAfterAuthorizationEvent();
        // Every event getter returns a new object filled by fpcDeepCopy, never the field itself,
        // so the stored event is not exposed through these getters.
        FOnAfterAuthorization.fpcDeepCopy(tmpEvent);
        return tmpEvent;
    }

    /**
     * Fires when the authentication succeeded.
     *
     * @return A copy of the event handler.
     */
    public TSBHTTPSessionEvent getOnAuthenticationSucceed() {
        TSBHTTPSessionEvent tmpEvent = new TSBHTTPSessionEvent();
        FOnAuthenticationSucceed.fpcDeepCopy(tmpEvent);
        return tmpEvent;
    }

    /**
     * Occurs when the authorization is denied.
     *
     * @return A copy of the event handler.
     */
    public TSBHTTPSessionEvent getOnAuthorizationDenied() {
        TSBHTTPSessionEvent tmpEvent = new TSBHTTPSessionEvent();
        FOnAuthorizationDenied.fpcDeepCopy(tmpEvent);
        return tmpEvent;
    }

    /**
     * Fires before a request invokes WebSocket server.
     *
     * @return A copy of the event handler.
     */
    public TSBHTTPBeforeWebSocketServerUsedEvent getOnBeforeWebSocketServerUsed() {
        TSBHTTPBeforeWebSocketServerUsedEvent tmpEvent = new TSBHTTPBeforeWebSocketServerUsedEvent();
        FOnBeforeWebSocketServerUsed.fpcDeepCopy(tmpEvent);
        return tmpEvent;
    }

    /**
     * Occurs when server sends the URLs for the client to download a chain of certificates.
     *
     * @return A copy of the event handler.
     */
    public TSBCertificateURLsEvent getOnCertificateURLs() {
        TSBCertificateURLsEvent tmpEvent = new TSBCertificateURLsEvent();
        FOnCertificateURLs.fpcDeepCopy(tmpEvent);
        return tmpEvent;
    }

    /**
     * Fires when the peer certificate must be validated.
     *
     * @return A copy of the event handler.
     */
    public TSBCertificateValidateEvent getOnCertificateValidate() {
        TSBCertificateValidateEvent tmpEvent = new TSBCertificateValidateEvent();
        FOnCertificateValidate.fpcDeepCopy(tmpEvent);
        return tmpEvent;
    }

    /**
     * Occurs when the cipher suite has been selected.
     *
     * @return A copy of the event handler.
     */
    public TSBCiphersNegotiatedEvent getOnCiphersNegotiated() {
        TSBCiphersNegotiatedEvent tmpEvent = new TSBCiphersNegotiatedEvent();
        FOnCiphersNegotiated.fpcDeepCopy(tmpEvent);
        return tmpEvent;
    }

    /**
     * Fires when the connection is closed.
     *
     * @return A copy of the event handler.
     */
    public TSBCloseConnectionEvent getOnCloseConnection() {
        TSBCloseConnectionEvent tmpEvent = new TSBCloseConnectionEvent();
        FOnCloseConnection.fpcDeepCopy(tmpEvent);
        return tmpEvent;
    }

    /**
     * Fires when a chunk of incoming data has been parsed.
     *
     * @return A copy of the event handler.
     */
    public TSBDataEvent getOnData() {
        TSBDataEvent tmpEvent = new TSBDataEvent();
        FOnData.fpcDeepCopy(tmpEvent);
        return tmpEvent;
    }

    /**
     * Prepares TLS extensions.
     *
     * @return A copy of the event handler.
     */
    public TSBExtensionsPreparedEvent getOnExtensionsPrepared() {
        TSBExtensionsPreparedEvent tmpEvent = new TSBExtensionsPreparedEvent();
        FOnExtensionsPrepared.fpcDeepCopy(tmpEvent);
        return tmpEvent;
    }

    /**
     * Processes TLS extensions.
     *
     * @return A copy of the event handler.
     */
    public TSBExtensionsReceivedEvent getOnExtensionsReceived() {
        TSBExtensionsReceivedEvent tmpEvent = new TSBExtensionsReceivedEvent();
        FOnExtensionsReceived.fpcDeepCopy(tmpEvent);
        return tmpEvent;
    }

    /**
     * Fires when the record containing client key exchange parameters is received.
     *
     * @return A copy of the event handler.
     */
    public TSBServerKeyNeededEvent getOnKeyNeeded() {
        TSBServerKeyNeededEvent tmpEvent = new TSBServerKeyNeededEvent();
        FOnKeyNeeded.fpcDeepCopy(tmpEvent);
        return tmpEvent;
    }

    /**
     * Returns a copy of FSRPDbNeeded; the getter name does not match the field name.
     */
    public TSBServerSrpDbNeededEvent getOnGetSrpDb() {
        TSBServerSrpDbNeededEvent tmpEvent = new TSBServerSrpDbNeededEvent();
        FSRPDbNeeded.fpcDeepCopy(tmpEvent);
        return tmpEvent;
    }
    /**
     * Returns a copy of FOnGetUserDigestAuthInfo under the same copy rule as the other event
     * getters. It is a separate field from FOnVerifyUserAuthInfo, which doVerifyUserAuthInfo
     * invokes.
     */
    public TSBGetUserDigestAuthInfoEvent getOnGetUserDigestAuthInfo() {
        TSBGetUserDigestAuthInfoEvent tmpEvent = new TSBGetUserDigestAuthInfoEvent();
        FOnGetUserDigestAuthInfo.fpcDeepCopy(tmpEvent);
        return tmpEvent;
    }
    /**
     * Fires when the server requests to authorize the client using OAuth 2.0 client credentials grant type.
     *
     * @return A copy of the event handler.
     */
    public TSBOAuth2GrantTypeRequestedEvent getOnOAuth2ClientCredentialsGrantTypeRequested() {
        TSBOAuth2GrantTypeRequestedEvent tmpEvent = new TSBOAuth2GrantTypeRequestedEvent();
        FOnOAuth2ClientCredentialsGrantTypeRequested.fpcDeepCopy(tmpEvent);
        return tmpEvent;
    }

    /**
     * Fires when the server requests to authorize the client using OAuth 2.0 password grant type.
     *
     * @return A copy of the event handler.
     */
    public TSBOAuth2GrantTypeRequestedEvent getOnOAuth2PasswordGrantTypeRequested() {
        TSBOAuth2GrantTypeRequestedEvent tmpEvent = new TSBOAuth2GrantTypeRequestedEvent();
        FOnOAuth2PasswordGrantTypeRequested.fpcDeepCopy(tmpEvent);
        return tmpEvent;
    }

    /**
     * Occurs when the server has accepted a connection request.
     *
     * @return A copy of the event handler.
     */
    public TSBOpenConnectionEvent getOnOpenConnection() {
        TSBOpenConnectionEvent tmpEvent = new TSBOpenConnectionEvent();
        FOnOpenConnection.fpcDeepCopy(tmpEvent);
        return tmpEvent;
    }

    /**
     * Fires after headers prepared event, allows to fix headers before sending.
     *
     * @return A copy of the event handler.
     */
    public TSBHTTPHeadersEvent getOnPreparedHeaders() {
        TSBHTTPHeadersEvent tmpEvent = new TSBHTTPHeadersEvent();
        FOnPreparedHeaders.fpcDeepCopy(tmpEvent);
        return tmpEvent;
    }

    /**
     * Provides data transfer receive notifications.
     *
     * @return A copy of the event handler.
     */
    public TSBReceiveEvent getOnReceive() {
        TSBReceiveEvent tmpEvent = new TSBReceiveEvent();
        FOnReceive.fpcDeepCopy(tmpEvent);
        return tmpEvent;
    }

    /**
     * Fires when the client initiates renegotiation.
     *
     * @return A copy of the event handler.
     */
    public TSBRenegotiationStartEvent getOnRenegotiationStart() {
        TSBRenegotiationStartEvent tmpEvent = new TSBRenegotiationStartEvent();
        FOnRenegotiationStart.fpcDeepCopy(tmpEvent);
        return tmpEvent;
    }

    /**
     * Fires after the body of a HTTP request has been received.
     *
     * @return A copy of the event handler.
     */
    public TSBHTTPRequestBodyEvent getOnRequestBodyReceived() {
        TSBHTTPRequestBodyEvent tmpEvent = new TSBHTTPRequestBodyEvent();
        FOnRequestBodyReceived.fpcDeepCopy(tmpEvent);
        return tmpEvent;
    }

    /**
     * Fires after the headers of a HTTP request have been received.
     *
     * @return A copy of the event handler.
     */
    public TSBHTTPRequestHeadersEvent getOnRequestHeadersReceived() {
        TSBHTTPRequestHeadersEvent tmpEvent = new TSBHTTPRequestHeadersEvent();
        FOnRequestHeadersReceived.fpcDeepCopy(tmpEvent);
        return tmpEvent;
    }

    /**
     * Fires when an SSL error occurs.
     *
     * @return A copy of the event handler.
     */
    public TSBErrorEvent getOnSSLError() {
        TSBErrorEvent tmpEvent = new TSBErrorEvent();
        FOnSSLError.fpcDeepCopy(tmpEvent);
        return tmpEvent;
    }

    /**
     * Provides data transfer send notifications.
     *
     * @return A copy of the event handler.
     */
    public TSBSendEvent getOnSend() {
        TSBSendEvent tmpEvent = new TSBSendEvent();
        FOnSend.fpcDeepCopy(tmpEvent);
        return tmpEvent;
    }

    /**
     * Fires after a HTTP session has been created.
     *
     * @return A copy of the event handler.
     */
    public TSBHTTPSessionCreateEvent getOnSessionCreate() {
        TSBHTTPSessionCreateEvent tmpEvent = new TSBHTTPSessionCreateEvent();
        FOnSessionCreate.fpcDeepCopy(tmpEvent);
        return tmpEvent;
    }

    /**
     * Fires when a HTTP session has been destroyed.
     *
     * @return A copy of the event handler.
     */
    public TSBHTTPSessionEvent getOnSessionDestroy() {
        TSBHTTPSessionEvent tmpEvent = new TSBHTTPSessionEvent();
        FOnSessionDestroy.fpcDeepCopy(tmpEvent);
        return tmpEvent;
    }

    /**
     * Fires after a HTTP session has been updated.
     *
     * @return A copy of the event handler.
     */
    public TSBHTTPSessionEvent getOnSessionUpdate() {
        TSBHTTPSessionEvent tmpEvent = new TSBHTTPSessionEvent();
        FOnSessionUpdate.fpcDeepCopy(tmpEvent);
        return tmpEvent;
    }

    /**
     * The event is fired to verify user credentials.
     *
     * @return A copy of the event handler.
     */
    public TSBVerifyUserAuthInfoEvent getOnVerifyUserAuthInfo() {
        TSBVerifyUserAuthInfoEvent tmpEvent = new TSBVerifyUserAuthInfoEvent();
        FOnVerifyUserAuthInfo.fpcDeepCopy(tmpEvent);
        return tmpEvent;
    }

    /**
     * Occurs when the WebSocket connection has been established.
     *
     * @return A copy of the event handler.
     */
    public TSBHTTPWebSocketConnectionEstablishedEvent getOnWebSocketConnectionEstablished() {
        TSBHTTPWebSocketConnectionEstablishedEvent tmpEvent = new TSBHTTPWebSocketConnectionEstablishedEvent();
        FOnWebSocketConnectionEstablished.fpcDeepCopy(tmpEvent);
        return tmpEvent;
    }

    /**
     * Controls the protection against attacks performed using TLS renegotiation.
     *
     * @return The renegotiation attack prevention mode.
     */
    public final TSBRenegotiationAttackPreventionMode getRenegotiationAttackPreventionMode() {
        // Alias of getSSLRenegotiationAttackPreventionMode; both end at FServer, so they always
        // return the same value.
        return getSSLRenegotiationAttackPreventionMode();
    }

    /**
     * Controls the records that contain SRP authentication parameters.
     *
     * @return The SRP credential store.
     */
    public final TElSRPCredentialStore getSRPCredentialStore() {
        return FServer.getSRPCredentialStore();
    }

    /**
     * Determines how the server authenticates the clients.
     *
     * @return The level of client authentication.
     */
    public final TSBAuthenticationLevel getSSLAuthenticationLevel() {
        // Alias of getAuthenticationLevel; the prefixed and unprefixed names read the same FServer
        // setting.
        return getAuthenticationLevel();
    }

    /**
     * Allows to determine whether a specific cipher suite is allowed for use.
     *
     * @param index The ID of the cipher suite specification to access.
     * @return Whether the requested cipher suite is allowed for use.
     */
    public final boolean getSSLCipherSuite(short index) {
        // The indexed overload reports whether that suite is allowed. The no-argument
        // getCipherSuite, used by getCurrentSSLCipherSuite, reports the negotiated suite instead.
        return FServer.getCipherSuite(index);
    }

    /**
     * Determines the preference level of a specific cipher suite in the negotiation process.
     *
     * @param index The ID of the cipher suite specification to access.
     * @return The preference level of the cipher suite specified.
     */
    public final int getSSLCipherSuitePriority(short index) {
        return FServer.getCipherSuitePriority(index);
    }

    /**
     * Determines the client certificate authentication state.
     *
     * @return Whether client authentication is enabled.
     */
    public final boolean getSSLClientAuthentication() {
        // Alias of getClientAuthentication; both read the same FServer flag.
        return getClientAuthentication();
    }

    /**
     * Allows to determine whether a particular compression algorithm is allowed for use.
     *
     * @param index The ID of the compression algorithm to access.
     * @return Whether the query compression algorithm is allowed for use.
     */
    public final boolean getSSLCompressionAlgorithm(short index) {
        // The indexed overload reports whether that algorithm is allowed. The no-argument form,
        // used by getCurrentSSLCompressionAlgorithm, reports the negotiated one.
        return FServer.getCompressionAlgorithm(index);
    }

    /**
     * Provides the parameters of the active SSL connection.
     *
     * @return The object providing the parameters of the SSL connection.
     */
    public final TElSSLConnectionInfo getSSLConnectionInfo() {
        return FServer.getConnectionInfo();
    }

    /**
     * Lets the programmer retrieve and manage TLS extended features.
     *
     * @return The object encapsulating TLS extension-related properties.
     */
    public final TElServerSSLExtensions getSSLExtensions() {
        return FServer.getExtensions();
    }

    /**
     * Controls whether the SSL server only sends the certificates specified in CertStorage.
     *
     * @return Contains True if only certificate chains linked to a certificate known to the server will be sent.
     */
    public final boolean getSSLForceCertificateChain() {
        // Alias of getForceCertificateChain; both read the same FServer flag.
        return getForceCertificateChain();
    }

    /**
     * Tells whether SSL is enabled in the server.
     *
     * @return Whether SSL is enabled.
     */
    public final boolean getSSLMode() {
        // "SSL mode" here is FServer's enabled flag; the name on FServer differs.
        return FServer.getEnabled();
    }

    /**
     * Contains a set of flags defining how SSL is used.
     *
     * @return The options that control SSL session.
     */
    public final short getSSLOptions() {
        return FServer.getOptions();
    }

    /**
     * Enables the user to control the extended SSL features.
     *
     * @return The object encapsulating control over the peer's extensions.
     */
    public final TElCustomSSLExtensions getSSLPeerExtensions() {
        return FServer.getPeerExtensions();
    }

    /**
     * Controls the protection against attacks performed using TLS renegotiation.
     *
     * @return The renegotiation attack prevention mode.
     */
    public final TSBRenegotiationAttackPreventionMode getSSLRenegotiationAttackPreventionMode() {
        return FServer.getRenegotiationAttackPreventionMode();
    }

    /**
     * Returns the SSL session pool used by the connection(s).
     *
     * @return The object containing connection parameters shared by all the server connections.
     */
    public final TElSessionPool getSSLSessionPool() {
        return FServer.getSessionPool();
    }

    /**
     * Returns the version of the TLS protocol that is currently used on the connection.
     *
     * @return The version of the TLS protocol currently being used.
     */
    public final short getSSLVersion() {
        // Reads the version in use on the connection. getSSLVersions returns the configured set of
        // versions instead.
        return FServer.getCurrentVersion();
    }

    /**
     * Enables/disables minor versions of TLS protocol.
     *
     * @return The TLS protocol versions desired on the connection.
     */
    public final short getSSLVersions() {
        // Configured versions, as opposed to the single version reported by getSSLVersion.
        return FServer.getVersions();
    }

    /**
     * Controls whether the server sends 403 Forbidden response if denied authorization or just lets next handler handle the issue.
     *
     * @return Controls whether the server sends 403 Forbidden response if denied authorization or just lets next handler handle the issue.
     */
    public boolean getSendForbiddenAuto() {
        return FSendForbiddenAuto;
    }

    /**
     * The name of the session cookie.
     *
     * @return The name of the session cookie.
     */
    public String getSessionCookieName() {
        return FSessionCookieName;
    }

    /**
     * The manager of HTTP sessions.
     *
     * @return The manager of HTTP sessions.
     */
    public TElHTTPCustomSessionManager getSessionManager() {
        return FSessionManager;
    }

    /**
     * The limit of the HTTP session idle time.
     *
     * @return The limit of the HTTP session idle time.
     */
    public int getSessionTTL() {
        return FSessionTTL;
    }

    /**
     * The length of an authorization token.
     *
     * @return The length of an authorization token.
     */
    public int getTokenLength() {
        return FTokenLength;
    }
}
