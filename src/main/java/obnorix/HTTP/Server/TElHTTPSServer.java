/*
 * Serves HTTP on top of a TLS engine held in FServer. The engine's data callback feeds intDoData,
 * which keeps unconsumed bytes in FInBuffer and runs a stage machine: header parsing, body
 * decoding through the chunked and compressed request processors, or raw pass-through. Header
 * parsing fills FCurrentRequestParams, resolves a cookie or bearer-token session, runs Basic,
 * Digest or web-form authorization, answers OAuth2 authorize, confirm and token URLs, and can
 * upgrade the connection to a WebSocket server. Responses go out in a fixed order:
 * sendResponseHeaders makes a response current and sends the header block, then
 * sendContentEncodedData, sendTransferEncodedData and doSendData send the body, and
 * responseComplete flushes the encoders and frees the current response.
 */
package obnorix.HTTP.Server;

import app.crypto.support.RuntimeHelper;
import app.crypto.support.ArrayHelper;
import app.crypto.support.DestructibleObject;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.EConvertError;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBConstants;
import obnorix.Base.EElLicenseError;
import obnorix.Base.SBDumper;
import obnorix.Base.SBEncoding;
import obnorix.Base.SBRandom;
import obnorix.Base.SBHTTPSConstants;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElDumper;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TElCustomCertStorage;
import obnorix.Base.TElMemoryCertStorage;
import obnorix.Base.TElStream;
import obnorix.Base.TElStringList;
import obnorix.Base.TElStringTokenizer;
import obnorix.Base.TElSRPCredentialStore;
import obnorix.Base.TElTransportControlBase;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TElX509CertificateValidateResult;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBCertificateValidateEvent;
import obnorix.Base.TSBCertificateValidity;
import obnorix.Base.TSBCloseConnectionEvent;
import obnorix.Base.TSBCloseReason;
import obnorix.Base.TSBDataEvent;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBErrorEvent;
import obnorix.Base.TSBHTTPVersion;
import obnorix.Base.TSBInteger;
import obnorix.Base.TSBOAuth2GrantType;
import obnorix.Base.TSBOpenConnectionEvent;
import obnorix.Base.TSBReceiveEvent;
import obnorix.Base.TSBSendEvent;
import obnorix.Base.TSBString;
import obnorix.HTTP.SBHTTPSCommon;
import obnorix.HTTP.TElHTTPChunkedProcessor;
import obnorix.HTTP.TElHTTPCompressedProcessor;
import obnorix.HTTP.TElHTTPMultipartReaderList;
import obnorix.HTTP.TSBHTTPAuthMechanism;
import obnorix.HTTP.TElHTTPUtils;
import obnorix.HTTP.TElWebSocketBase;
import obnorix.HTTP.TSBHTTPHeadersEvent;
import obnorix.HTTP.TSBHTTPMethod;
import obnorix.SSL.IElSSLCertificateHandlerContainer;
import obnorix.SSL.Server.TElSSLServer;
import obnorix.SSL.Server.TElSessionPool;
import obnorix.SSL.Server.TSBAuthenticationLevel;
import obnorix.SSL.Server.TSBCertificateURLsEvent;
import obnorix.SSL.Server.TSBServerKeyNeededEvent;
import obnorix.SSL.Server.TSBServerSrpDbNeededEvent;
import obnorix.SSL.TElClientCertURLsSSLExtension;
import obnorix.SSL.TElSSLCertificateTypeHandler;
import obnorix.SSL.TElCustomSSLExtensions;
import obnorix.SSL.TElSSLCertificateType;
import obnorix.SSL.TElSSLClass;
import obnorix.SSL.TElSSLConnectionInfo;
import obnorix.SSL.TElServerSSLExtensions;
import obnorix.SSL.TSBCiphersNegotiatedEvent;
import obnorix.SSL.TSBExtensionsPreparedEvent;
import obnorix.SSL.TSBExtensionsReceivedEvent;
import obnorix.SSL.TSBRenegotiationAttackPreventionMode;
import obnorix.SSL.TSBRenegotiationStartEvent;
import obnorix.SSL.TSBSSLExtensionDisposition;
import java.util.Date;
import obnorix.SSL.TSBSSLPredefinedConfiguration;
import static obnorix.Base.SBDumper.Dumper;

/**
 * HTTPS server transport that keeps per-connection parse state: the current stage, the request
 * chunked and compressed decoders, and the params of the request in progress.
 *
 * HTTPS server whose static do* hooks are called with an HTTPSServerScope holding the owning
 * instance. The hooks forward to user event handlers and optionally write debug dump output.
 *
 * HTTPS server control. Its static helpers take a scope whose owner is the server instance being
 * served.
 *
 * HTTPS server that owns its TLS engine (FServer), one chunked and one compressed processor for
 * each direction, and an optional WebSocket server. Certificate type handlers and TLS template
 * settings are passed straight to FServer.
 *
 * This component implements a HTTPS server.
 *
 * HTTPS server class: it holds the server's protected state and event handlers,
 * and provides accessors for its configuration, SSL settings and
 * authorization-related events. It also includes the handler that verifies user
 * authorization information and dumps debug details when dumping is enabled.
 *
 * Http server class
 *
 * HTTP server over the transport control base that also serves as an SSL certificate handler
 * container; the send methods share one current request/response state.
 *
 * HTTPS server control built on an SSL server. The do* methods forward SSL-layer callbacks to this
 * control's own events, always passing this control as the sender in place of the sender they
 * receive.
 */
public class TElHTTPSServer extends TElTransportControlBase implements
        IElSSLCertificateHandlerContainer {

    // Settings for the server
    protected boolean FAllowKeepAlive;
    /**
     * Registered OAuth2 clients, looked up by client id in checkBasicAuthForOAuth2, in both
     * authorize handlers and in the authorization_code token branch. When it is null, parseHeader
     * skips the token-URL collection and all authorize, allow and deny URL handling. Destroy does
     * not free it; the setter only stores the reference.
     */
    protected TElHTTPOAuth2CustomApplicationStorage FApplicationInfoStorage;
    /**
     * Enables the Basic scheme. checkAuthorization accepts a Basic header only while it is set,
     * addAuthHeaders advertises Basic in a 401, and parseHeader marks every request as requiring
     * authorization while this or FAuthDigest is on.
     */
    protected boolean FAuthBasic;
    /**
     * Enables the Digest scheme. It makes requests require authorization, makes checkAuthorization
     * route "Digest ..." headers to checkDigestAuth, and adds a Digest challenge with a fresh
     * nonce and opaque value to each 401.
     */
    protected boolean FAuthDigest;
    /**
     * Lifetime of a Digest nonce in seconds, counted from the UTC time encoded at the start of the
     * nonce. Zero or a negative value makes validateDigestNonce accept any nonce without decoding
     * it. It is left at 0 by the constructor.
     */
    protected int FAuthDigestExpire;
    /**
     * Turned on by parseHeader for a POST (method ordinal 1) to the token URL or the login URL.
     * While it is set, doData copies body bytes into FCollectedData. doRequestBodyReceived turns
     * it off before parsing the collected form.
     */
    protected boolean FCollectReceivedData;
    /**
     * Body bytes of a login or token request, gathered by doData. A chunk is appended only if the
     * new total stays within FLoginRequestSizeLimit. A chunk that would cross the limit is
     * dropped, but a later, smaller one may still fit.
     */
    protected byte[] FCollectedData;
    // Connection stage
    protected TSBHTTPServerConnStage FConnStage;
    /**
     * Passed unchanged to the verification handler, which sees the parameters of the request being
     * authorized.
     */
    // Current state
    protected TElHTTPServerRequestParams FCurrentRequestParams;
    /**
     * Response being sent. sendResponseHeaders stores the caller's object here and
     * responseComplete frees it. While it is null, sendContentEncodedData and
     * sendTransferEncodedData send bytes without compression or chunking.
     */
    protected TElHTTPServerResponseParams FCurrentResponseParams;
    /**
     * Bytes from earlier TLS data callbacks that no stage could use yet, such as half a header
     * line or part of a chunk header. intDoData puts them in front of the next callback's data, so
     * a header split across TLS records is parsed as one block.
     */
    protected byte[] FInBuffer;
    /**
     * Session store, set from outside and not freed by Destroy. When it is null, parseHeader does
     * no session lookup, web-form mode does not make requests require authorization, and
     * doRequestBodyReceived skips login and token form handling.
     */
    protected TElHTTPCustomSessionManager FSessionManager;
    /**
     * Handler behind doGetSrpDb. When none is assigned, the SRP lookup answers false to the TLS
     * engine.
     */
    protected TSBServerSrpDbNeededEvent FSRPDbNeeded = new TSBServerSrpDbNeededEvent();
    // EVENTS
    protected TSBDataEvent FOnData = new TSBDataEvent();
    /**
     * Must be assigned before a Digest login can succeed, because doGetUserDigestAuthInfo throws
     * when it is missing. checkDigestAuth calls it first expecting a stored hash and, if the hash
     * comes back empty, again expecting the plain password.
     */
    protected TSBGetUserDigestAuthInfoEvent FOnGetUserDigestAuthInfo = new TSBGetUserDigestAuthInfoEvent();
    /**
     * Checks Basic credentials, web-form logins and OAuth2 password grants. doVerifyUserAuthInfo
     * throws rather than refusing when no handler is assigned, so each of these logins then fails
     * with an exception.
     */
    protected TSBVerifyUserAuthInfoEvent FOnVerifyUserAuthInfo = new TSBVerifyUserAuthInfoEvent();
    /**
     * Raised from doReceive. The Written counter is reset to 0 before the handler runs, so without
     * a handler the TLS engine is told that no bytes were supplied.
     */
    protected TSBReceiveEvent FOnReceive = new TSBReceiveEvent();
    /**
     * Raised from doSend with each outgoing buffer produced by the TLS engine. doSend does nothing
     * else with those bytes.
     */
    protected TSBSendEvent FOnSend = new TSBSendEvent();
    protected TSBOpenConnectionEvent FOnOpenConnection = new TSBOpenConnectionEvent();
    protected TSBCiphersNegotiatedEvent FOnCiphersNegotiated = new TSBCiphersNegotiatedEvent();
    protected TSBErrorEvent FOnSSLError = new TSBErrorEvent();
    /**
     * Raised from doCertificateValidate. The result object is set to invalid, reason 0, before the
     * handler runs, so a peer certificate is reported invalid unless a handler changes it.
     */
    protected TSBCertificateValidateEvent FOnCertificateValidate = new TSBCertificateValidateEvent();
    protected TSBExtensionsReceivedEvent FOnExtensionsReceived = new TSBExtensionsReceivedEvent();
    protected TSBExtensionsPreparedEvent FOnExtensionsPrepared = new TSBExtensionsPreparedEvent();
    /**
     * Raised from doKeyNeeded to supply a key for an identity sent by the client. Without a
     * handler the TLS engine receives an empty array.
     */
    protected TSBServerKeyNeededEvent FOnKeyNeeded = new TSBServerKeyNeededEvent();
    protected TSBRenegotiationStartEvent FOnRenegotiationStart = new TSBRenegotiationStartEvent();
    protected TSBCertificateURLsEvent FOnCertificateURLs = new TSBCertificateURLsEvent();
    protected TSBCloseConnectionEvent FOnCloseConnection = new TSBCloseConnectionEvent();
    /**
     * Raised from parseHeader once authorization has passed. The handler can clear Accept to
     * refuse the request; a 403 is then sent when FSendForbiddenAuto is set.
     */
    protected TSBHTTPRequestHeadersEvent FOnRequestHeadersReceived = new TSBHTTPRequestHeadersEvent();
    /**
     * Raised after the logout and OAuth2 confirmation URLs have been handled and before the next
     * stage is chosen. Clearing Accept has the same 403 effect as for the headers event.
     */
    protected TSBHTTPAfterAuthorizationEvent FOnAfterAuthorization = new TSBHTTPAfterAuthorizationEvent();
    /**
     * Raised by doRequestBodyReceived while FFireOnBodyEvent is set. Requests answered by the
     * server itself (token requests, a rejected login, a login followed by a redirect) return
     * before it fires.
     */
    protected TSBHTTPRequestBodyEvent FOnRequestBodyReceived = new TSBHTTPRequestBodyEvent();
    /**
     * Raised after the WebSocket server object is created and before the peer's handshake headers
     * are given to it, so the handler can set it up before the 101 response is built.
     */
    protected TSBHTTPBeforeWebSocketServerUsedEvent FOnBeforeWebSocketServerUsed = new TSBHTTPBeforeWebSocketServerUsedEvent();
    protected TSBHTTPWebSocketConnectionEstablishedEvent FOnWebSocketConnectionEstablished = new TSBHTTPWebSocketConnectionEstablishedEvent();
    /**
     * Receives the complete list of header lines in composeResponseHeader, status line first, and
     * may edit it before the lines are joined with CRLF and sent.
     */
    protected TSBHTTPHeadersEvent FOnPreparedHeaders = new TSBHTTPHeadersEvent();
    //HTTP Session events
    protected TSBHTTPSessionCreateEvent FOnSessionCreate = new TSBHTTPSessionCreateEvent();
    protected TSBHTTPSessionEvent FOnSessionDestroy = new TSBHTTPSessionEvent();
    protected TSBHTTPSessionEvent FOnSessionUpdate = new TSBHTTPSessionEvent();
    /**
     * Raised when a request hits the deny confirmation URL of the current session, after the
     * session's OAuth2 state has been reset.
     */
    protected TSBHTTPSessionEvent FOnAuthorizationDenied = new TSBHTTPSessionEvent();
    protected TSBHTTPSessionEvent FOnAuthenticationSucceed = new TSBHTTPSessionEvent();
    /**
     * Asked whether an OAuth2 password grant may proceed, before the user credentials are
     * verified. Allow starts true, so without a handler the grant continues to verification.
     */
    protected TSBOAuth2GrantTypeRequestedEvent FOnOAuth2PasswordGrantTypeRequested = new TSBOAuth2GrantTypeRequestedEvent();
    /**
     * Asked whether an OAuth2 client-credentials grant may proceed. Allow starts true, so without
     * a handler a client that passed the Basic check gets tokens.
     */
    protected TSBOAuth2GrantTypeRequestedEvent FOnOAuth2ClientCredentialsGrantTypeRequested = new TSBOAuth2GrantTypeRequestedEvent();
    // PROPERTIES
    protected TElSSLServer FServer;
    /**
     * Removes chunk framing from request bodies. parseHeader and initializeRequestFields set it up
     * for decoding (initialize(false)) before each request.
     */
    protected TElHTTPChunkedProcessor FReqChunkedProcessor;
    // Additional processors
    protected TElHTTPChunkedProcessor FRespChunkedProcessor;
    /**
     * Undoes gzip or deflate transfer coding of request bodies. It is reinitialised per request
     * header and reset on close.
     */
    protected TElHTTPCompressedProcessor FReqCompressedProcessor;
    /**
     * Compresses response bodies when sendResponseHeaders decides the response is really
     * compressed. sendResponseHeaders selects gzip or deflate on it, and it is reset on close.
     */
    protected TElHTTPCompressedProcessor FRespCompressedProcessor;
    /**
     * Created by parseHeader when a request passes checkIfWebSocketRequest, bound to FServer.
     * close shuts it down before TLS, and Destroy frees it first.
     */
    protected TElWebSocketServer FWSServer;
    /**
     * When set (the default), a request refused by the headers or after-authorization event gets
     * an automatic 403. When cleared, the request is simply not processed further.
     */
    protected boolean FSendForbiddenAuto;
    /**
     * Realm text written into each WWW-Authenticate line. sendAuthRequired throws when it is
     * empty, so a 401 challenge cannot be sent without it.
     */
    protected String FAuthRealm;
    /**
     * When set (the default), any response built by sendPageWithStatusCode, sendAuthRequired or
     * sendAuthRequiredPage to a request that carries a body (positive length or chunked) turns
     * keep-alive off, so the connection closes instead of the body being read.
     */
    protected boolean FCloseConnectionOnUnauthorizedData;
    /**
     * Switches checkAuthorization to session-based form login. Requests need an authenticated
     * session; otherwise they get a 401 (no session) or the login page. It only makes requests
     * require authorization when a session manager is set.
     */
    protected boolean FAuthWebForm;
    /**
     * URL, compared whole including any query, that receives the login form. A POST to it has its
     * body collected and checked in doRequestBodyReceived, and it skips checkAuthorization.
     */
    protected String FLoginURL;
    /**
     * URL that ends the current session when requested with method ordinal 0. The session is
     * removed from the manager, the destroy event fires, and the session is freed.
     */
    protected String FLogoutURL;
    /**
     * Login page HTML. sendAuthRequiredPage replaces %URL%, %LOGIN%, %PASSWORD% and, with CSRF
     * protection on, %CSRF% and %CSRF_TOKEN% before serving it.
     */
    protected String FAuthFormTemplate;
    /**
     * Largest total number of body bytes doData collects for a login or token form; the default is
     * 10 * 1024 = 10,240 bytes.
     */
    protected int FLoginRequestSizeLimit;
    /**
     * Passed to each new session's generate call, default 30 * 60 * 1000 = 1,800,000. A value
     * above 0 also adds an Expires attribute, taken from the session's expiry, to the session
     * cookie.
     */
    protected int FSessionTTL;
    /**
     * Access token lifetime in seconds. It is sent as expires_in and multiplied by 1000 where
     * expiry dates are computed; the default 3600 gives 3,600,000 ms, one hour.
     */
    protected int FTokenTTL;
    protected String FSessionCookieName;
    /**
     * Session for the request being processed, set by parseHeader. It stays null without a session
     * manager and is cleared for an expired session or an expired OAuth2 access token. Web-form
     * and OAuth2 code paths use it directly.
     */
    protected TElHTTPSession FCurrentSession;
    protected String FAuthFormLoginFieldName;
    protected String FAuthFormPasswordFieldName;
    protected String FCSRFFieldName;
    /**
     * Page URL a logout request is rewritten to, with authorization skipped for it. When empty,
     * the logout request keeps its own URL.
     */
    protected String FAfterLogoutPage;
    protected boolean FUseOAuth2;
    /**
     * Authorize endpoint. It is compared after removeURLParams strips the query, so
     * "/oauth?response_type=code" matches the default "/oauth".
     */
    protected String FAuthorizationURL;
    /**
     * Token endpoint, compared with the whole request URL. A POST to it is collected and answered
     * in doRequestBodyReceived without checkAuthorization.
     */
    protected String FTokenURL;
    /**
     * Prefix of the deny confirmation URL. The full URL is this value followed by the session's
     * random confirm postfix, e.g. "/oauth/deny" plus the postfix.
     */
    protected String FAuthDenyURL;
    protected String FAuthAllowURL;
    /**
     * OAuth2 confirmation page HTML. prepareConfirmationPage fills %APPNAME%, %SCOPE% (both
     * HTML-encoded), %ALLOW_URL% and %DENY_URL%.
     */
    protected String FConfirmPageTemplate;
    /**
     * Set-Cookie value waiting to go out. sendPageWithStatusCode and sendAuthRequiredPage add it
     * to their response's cookies and then pass it through releaseString, storing the holder's
     * result back here.
     */
    protected String FCurrentCookie;
    /**
     * Scheme word an Authorization header must have before its access token is accepted, and the
     * token_type value in token responses and implicit-grant redirects. The default is "Bearer".
     */
    protected String FTokenType;
    /**
     * Page URL a deny-confirmation request is rewritten to, with authorization skipped for it.
     * When empty, the request keeps the deny URL.
     */
    protected String FAuthorizationDeniedPage;
    // Content-related
    protected boolean FFireOnBodyEvent;
    /**
     * Number of random characters in each authorization code, access token and refresh token; the
     * default is 40.
     */
    protected int FTokenLength;
    protected boolean FUseCSRFAttacksProtection;
    /**
     * Form login tries allowed per session, counted after every try. With the default 3, a session
     * whose counter has reached 3 gets 403 on its next login POST without a credential check. Zero
     * or less turns the limit off.
     */
    protected int FMaxLoginAttempts;
    /**
     * When set, a request with method ordinal 3 is marked SkipAuth in parseHeader, so
     * checkAuthorization lets it through without credentials.
     */
    protected boolean FAllowOptionsResponseWithoutAuth;

    /**
     * Checks a Digest Authorization value for the current request and returns the accept flag.
     * Every failing path sends a 401 itself: a plain challenge for a wrong URI, an unknown user or
     * a wrong response, and a stale one when the nonce has expired. The work is done by a
     * TElDigestAuth helper, freed in the finally block.
     */
    public static final TSBBoolean checkDigestAuth(HttpsServerCheckAuthorizationNestedVars __nestedFrameVars,
            String AUserParams) {
        TSBBoolean Result = new TSBBoolean();
        TSBString lRealm = new TSBString();
        TSBString lPass = new TSBString();
        // The dump shows the whole Digest parameter string at debug level, before anything is
        // checked.
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
            String internalObjectID = __nestedFrameVars.server.getInternalObjectID();
            String[] ss = new String[1];
            ArrayHelper.initStrings(ss, 0);
            ss[0] = "";
            ArrayHelper.concat("UserParams: ", AUserParams, ss);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, internalObjectID,
                    "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "CheckDigestAuth", ss[0]);
        }
        TElDigestAuth DigestAuth = new TElDigestAuth();
        try {
            // Digest response hashes cover the request method, so the method string from the
            // request line is given to the helper before it parses the header.
            DigestAuth.setRequestMethod(__nestedFrameVars.server.FCurrentRequestParams.FMethodStr);
            DigestAuth.init(AUserParams);
            // Starts from refusal; only doGetUserDigestAuthInfo can turn the flag on.
            TSBBoolean.assign(false).fpcDeepCopy(Result);
            // The uri parameter must equal the request URL exactly; e.g. uri "/a?x=1" against
            // request URL "/a" is refused at once without asking the handler.
            if (DigestAuth.getRequestURI()
                    .equals(__nestedFrameVars.server.FCurrentRequestParams.getURL())) {
                // The user name is recorded on the request before any check, so later events and
                // handlers see who tried, even on failure.
                __nestedFrameVars.server.FCurrentRequestParams.setUsername(DigestAuth.getUserName());

                //We first get hash from the database (==lRealm)
                __nestedFrameVars.server.doGetUserDigestAuthInfo(DigestAuth.getUserName(), false,
                        lRealm, Result);
                // The handler accepted but gave no hash, so it is asked again for the plain
                // password (SendToClient true), which goes into the helper's password field.
                // calcHash below is still passed the empty hash string in that case.
                if (TSBBoolean.and(Result, TSBString.equal(lRealm, ""))) {
                    TSBString.assign("").fpcDeepCopy(lPass);

                    // if we didn't manage to get the hash values then use the password, otherwise prefer to
                    // use the hash values.
                    __nestedFrameVars.server.doGetUserDigestAuthInfo(DigestAuth.getUserName(), true,
                            lPass, Result);
                    if (TSBBoolean.assign(Result)) {
                        lPass.fpcDeepCopy(DigestAuth.FPassword);
                    }
                }

                // The hash is computed from the retrieved value and must match the client's
                // response string exactly.
                if (TSBBoolean.assign(Result)) {
                    String __tempVar0 = DigestAuth.calcHash(TSBString.assign(lRealm));
                    TSBBoolean.assign(__tempVar0.equals(DigestAuth.getResponse()))
                            .fpcDeepCopy(Result);
                    // The computed hash is released through a one-element holder once the
                    // comparison is done.
                    String[] ss = new String[1];
                    ArrayHelper.initStrings(ss, 0);
                    ss[0] = __tempVar0;
                    SBUtils.releaseString(ss);
                    if (!(TSBBoolean.assign(Result))) {
                        // Wrong response: a new, non-stale challenge is sent and the result stays
                        // false.
                        __nestedFrameVars.server.sendAuthRequired(false);
                    } else {
                        // Right response: acceptance now depends on the nonce's age.
                        // validateDigestNonce sends the stale challenge itself when it fails.
                        TSBBoolean.assign(
                                __nestedFrameVars.server.validateDigestNonce(DigestAuth.getNonce()))
                                        .fpcDeepCopy(Result);
                    }
                } else {
                    // The handler refused the user name: a new challenge is sent.
                    __nestedFrameVars.server.sendAuthRequired(false);
                }
            } else {
                // URI mismatch: challenged without consulting the handler.
                __nestedFrameVars.server.sendAuthRequired(false);
            }
        } finally {
            // The helper is freed whether the checks returned normally or a handler threw.
            Object[] os = {DigestAuth};
            SBUtils.freeAndNil(os);
            DigestAuth = (TElDigestAuth) os[0];
        }
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
            String internalObjectID = __nestedFrameVars.server.getInternalObjectID();
            String[] ss = new String[1];
            ArrayHelper.initStrings(ss, 0);
            ss[0] = "";
            ArrayHelper.concat("Result: ", SBUtils.sbBoolToStr(TSBBoolean.assign(Result)), ss);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, internalObjectID,
                    "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "CheckDigestAuth", ss[0]);
        }
        return Result;
    }

    /**
     * Lets the user handler fill AResult with certificates for the client's certificate-URL
     * extension in AParams. With no handler AResult is left as the engine passed it.
     */
    public final void doCertificateURLs(DestructibleObject ASender,
            TElClientCertURLsSSLExtension AParams,
            TElMemoryCertStorage AResult) {
        if (FOnCertificateURLs.method.method != null) {
            FOnCertificateURLs.invoke(TElHTTPSServer.this, AParams, AResult);
        }
    }

    public final void doCertificateValidate(DestructibleObject ASender,
            TElX509Certificate X509Certificate,
            TElX509CertificateValidateResult Validity) {
        // Defaulting to invalid with reason 0 means a missing handler leaves every peer
        // certificate rejected; the handler must set the result to accept one.
        Validity.Validity = TSBCertificateValidity.cvInvalid;
        Validity.Reason = 0;
        if (FOnCertificateValidate.method.method != null) {
            FOnCertificateValidate.invoke(TElHTTPSServer.this, X509Certificate, Validity);
        }
    }

    public final void doCiphersNegotiated(DestructibleObject ASender) {
        if (FOnCiphersNegotiated.method.method != null) {
            FOnCiphersNegotiated.invoke(TElHTTPSServer.this);
        }
    }

    /**
     * Forwards the close reason from the TLS engine so the user sees why the connection ended.
     */
    public final void doCloseConnection(DestructibleObject Sender, TSBCloseReason ClosedType) {
        if (FOnCloseConnection.method.method != null) {
            FOnCloseConnection.invoke(TElHTTPSServer.this, ClosedType);
        }
    }

    public final void doExtensionsPrepared(DestructibleObject Sender, TSBSSLExtensionDisposition SSLExtensionDisp) {
        if (FOnExtensionsPrepared.method.method != null) {
            FOnExtensionsPrepared.invoke(TElHTTPSServer.this, SSLExtensionDisp);
        }
    }

    public final void doExtensionsReceived(DestructibleObject Sender, TSBSSLExtensionDisposition SSLExtensionDisp) {
        if (FOnExtensionsReceived.method.method != null) {
            FOnExtensionsReceived.invoke(TElHTTPSServer.this, SSLExtensionDisp);
        }
    }

    /**
     * Answers the engine's SRP lookup. It returns false when no handler is set, otherwise the
     * handler's result for the identity and the four arrays it is given.
     */
    public final boolean doGetSrpDb(DestructibleObject Sender, String aIdentity, byte[] aSalt, byte[] aVerifier,
            byte[] aGenerator, byte[] aPrime) {
        return FSRPDbNeeded.method.method == null ? false
                : FSRPDbNeeded.invoke(TElHTTPSServer.this, aIdentity, aSalt, aVerifier, aGenerator, aPrime);
    }

    /**
     * Answers the TLS engine's request for a key matching the client's identity. The returned
     * array goes straight back to the engine.
     */
    public final byte[] doKeyNeeded(DestructibleObject Sender, byte[] Identity, TSBInteger CipherSuite) {
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "HTTPServer",
                    "SBHTTPSServer", "TElHTTPSServer", "DoKeyNeeded",
                    "Identity:");
            // The identity goes to the debug dump; the returned key is reported by length only. A
            // null array is dumped with length 0.
            SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "DoKeyNeeded", Identity,
                    0, Identity != null ? (Identity).length : 0);
        }
        // Empty by default, so with no handler the engine gets an empty key.
        byte[] Result = SBUtils.emptyArray();
        if (FOnKeyNeeded.method.method != null) {
            Result = FOnKeyNeeded.invoke(TElHTTPSServer.this, Identity, CipherSuite);
        }
        // The cipher suite holder is dumped after the handler has run, so the dump shows its value
        // as it stands after the handler.
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "HTTPServer",
                    "SBHTTPSServer", "TElHTTPSServer", "DoKeyNeeded",
                    "Result:");
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "DoKeyNeeded",
                    "Length: " + SBStrUtils.intToStr(Result != null ? (Result).length : 0));
            String internalObjectID = getInternalObjectID();
            String[] ss = new String[1];
            ArrayHelper.initStrings(ss, 0);
            ss[0] = "";
            ArrayHelper.concat("CipherSuite: ", SBStrUtils.intToStr(CipherSuite.value), ss);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, internalObjectID, "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "DoKeyNeeded",
                    ss[0]);
        }
        return Result;
    }

    public final void doOpenConnection(DestructibleObject Sender) {
        if (FOnOpenConnection.method.method != null) {
            FOnOpenConnection.invoke(TElHTTPSServer.this);
        }
    }

    /**
     * Gives the TLS engine inbound bytes through the user's receive handler, which fills Buffer up
     * to Size bytes and reports the count in Written.
     */
    public final void doReceive(DestructibleObject ASender, byte[] Buffer, int Size, TSBInteger Written) {
        // Reset before the handler, so "nothing received" is the answer whenever no handler is
        // assigned or the handler leaves it alone.
        TSBInteger.assign(0).fpcDeepCopy(Written);
        if (FOnReceive.method.method != null) {
            FOnReceive.invoke(TElHTTPSServer.this, Buffer, Size, Written);
        }
        // The whole Buffer array is dumped, and Written is dumped separately so the two can be
        // compared.
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "HTTPServer",
                    "SBHTTPSServer", "TElHTTPSServer", "DoReceive",
                    "Buffer:");
            SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "DoReceive", Buffer,
                    0, Buffer != null ? (Buffer).length : 0);
            String internalObjectID = getInternalObjectID();
            String[] ss = new String[1];
            ArrayHelper.initStrings(ss, 0);
            ss[0] = "";
            ArrayHelper.concat("Written: ", SBStrUtils.intToStr(Written.value), ss);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, internalObjectID, "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "DoReceive",
                    ss[0]);
        }
    }

    /**
     * ADenyIt is passed straight through. The handler may set it to refuse a renegotiation, and
     * without a handler it keeps the value the engine supplied.
     */
    public final void doRenegotiationStart(DestructibleObject ASender, boolean AInitiatedBySelf, TSBBoolean ADenyIt) {
        if (FOnRenegotiationStart.method.method != null) {
            FOnRenegotiationStart.invoke(TElHTTPSServer.this, AInitiatedBySelf, ADenyIt);
        }
    }

    /**
     * Left overridable, unlike the other forwarders, so a subclass can change how TLS errors are
     * reported. Code, fatality and origin are each dumped on their own line before the user
     * handler sees them.
     */
    public void doSSLError(DestructibleObject Sender, int ErrorCode, boolean Fatal, boolean Remote) {
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
            String internalObjectID = getInternalObjectID();
            String[] ss = new String[1];
            ArrayHelper.initStrings(ss, 0);
            ss[0] = "";
            ArrayHelper.concat("ErrorCode: ", SBStrUtils.intToStr(ErrorCode), ss);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, internalObjectID, "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "DoSSLError",
                    ss[0]);
            String internalObjectID1 = getInternalObjectID();
            String[] ss1 = new String[1];
            ArrayHelper.initStrings(ss1, 0);
            ss1[0] = "";
            ArrayHelper.concat("Fatal: ", SBUtils.sbBoolToStr(Fatal), ss1);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, internalObjectID1, "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "DoSSLError",
                    ss1[0]);
            String internalObjectID2 = getInternalObjectID();
            String[] ss2 = new String[1];
            ArrayHelper.initStrings(ss2, 0);
            ss2[0] = "";
            ArrayHelper.concat("Remote: ", SBUtils.sbBoolToStr(Remote), ss2);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, internalObjectID2, "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "DoSSLError",
                    ss2[0]);
        }
        if (FOnSSLError.method.method != null) {
            FOnSSLError.invoke(TElHTTPSServer.this, ErrorCode, Fatal, Remote);
        }
    }

    /**
     * Outgoing bytes from the TLS engine reach the user only through this handler; the method does
     * nothing else with them.
     */
    public final void doSend(DestructibleObject ASender, byte[] Buffer) {
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "DoSend",
                    "Buffer:");
            SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "DoSend", Buffer,
                    0, Buffer != null ? (Buffer).length : 0);
        }
        if (FOnSend.method.method != null) {
            FOnSend.invoke(TElHTTPSServer.this, Buffer);
        }
    }

    static {
        // Runs the class's typed-constant setup once at class load; the helper it calls is empty.
        fpc_init_typed_consts_helper();
    }

  /**
   * Entry point for decrypted application data from the TLS engine. Leftover bytes are joined in
   * front of data, then processRawData is called repeatedly, each call consuming bytes from
   * offset, until a call consumes nothing or nothing is left. Any tail is saved in FInBuffer.
   * Example: a 40-byte buffer whose header takes 35 bytes leaves 5, which the next pass hands to
   * the body stage.
   */
  public void intDoData(final DestructibleObject destructibleObject, byte[] data) throws Exception {
    // Shared state for the nested raw data processor
    SBHTTPSServerNestedVars nestedVars = new SBHTTPSServerNestedVars();
    // The nested-vars holder gives the static processing helpers access to this server.
    nestedVars.self = this;
    if (SBDumper.Dumper!=null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "IntDoData", "Buffer:");
      SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "IntDoData", data, 0, data!=null ? data.length : 0);
    }

    // buffer is either the joined array (then the same object as FInBuffer) or the caller's data
    // array; the tail-saving step below tells them apart by identity.
    byte[] buffer;
    int offset = 0, length = 0, actual = 0;
    // Leftover from an earlier call: the new data is appended to it and FInBuffer becomes the
    // joined array.
    if (FInBuffer != null && FInBuffer.length > 0) {
      buffer = SBBufferUtils.sbConcatArrays(FInBuffer, data);
      FInBuffer = buffer;
      if (buffer!=null) length = buffer.length; else length = 0;
    } else {
      // No leftover: the caller's array is processed in place, with a null array treated as zero
      // bytes.
      if (data!=null) length = data.length; else length = 0;
      buffer = data;
    }
    do{
      // Each step returns how many bytes it used. In the header stage 0 means the header is not
      // complete yet.
      actual = processRawData(nestedVars, buffer, offset, length);
      // In stage ordinal 1, a body with a known length that has now fully arrived completes the
      // request: body event, params freed, back to header parsing. Chunked or coded bodies have
      // length -1 and finish inside processTransferEncodedData instead.
      if (FConnStage.fpcOrdinal() == 1) {
        if (
            (this.FCurrentRequestParams.getContentLength() >= 0) && (this.FCurrentRequestParams.getContentLength() == this.FCurrentRequestParams.FContentReceived)) {
          doRequestBodyReceived(this.FCurrentRequestParams);
          Object[] freed = new Object[] {FCurrentRequestParams};
          SBUtils.freeAndNil(freed);
          FCurrentRequestParams = (TElHTTPServerRequestParams) freed[0];
          FConnStage = TSBHTTPServerConnStage.csHeader;
        }
      }
      // The offset moves only while bytes remain, so after the last step it points at the first
      // unused byte.
      length-=actual;
      if (length>0) offset+=actual;
    }while(!((actual == 0)||(length <= 0)));
    if (length > 0) {
      // Keep the unprocessed tail for the next call
      if (data != buffer) {
        // Joined case: the last length bytes of FInBuffer slide to its front and the array is cut
        // to that size; e.g. 40 bytes with 5 left moves bytes 35..39 to 0..4.
        SBBufferUtils.sbMove(FInBuffer, (FInBuffer!=null ? FInBuffer.length : 0)-length, FInBuffer, 0, length);
        FInBuffer = (byte[]) RuntimeHelper.setArrayLength(FInBuffer, new byte[length], false, true);
      } else {
        // Caller's array case: a new array of length bytes is made and the tail of data copied
        // into it, because data itself is not kept.
        FInBuffer = (byte[]) RuntimeHelper.setArrayLength(FInBuffer, new byte[length], false, true);
        SBBufferUtils.sbMove(data, (data!=null ? data.length : 0)-length, FInBuffer, 0, length);
      }
    } else {
      // Everything was used: a joined array is dropped so the next call starts with an empty
      // buffer. If buffer was the caller's array, FInBuffer is already empty.
      if (FInBuffer == buffer) {
        FInBuffer = new byte[0];
      }
    }
  }

  /**
   * Sets the request's accept-encoding flags from an Accept-Encoding value. Each comma-separated
   * token is split at its first ';'; the part before it names gzip, deflate or identity, and the
   * flag is set unless the upper-cased parameter text equals "Q=0". Example: "gzip, deflate" sets
   * AcceptGZip, AcceptDeflate, PreferGzip (gzip is token 0) and AcceptCompression. Names it does
   * not know leave all flags alone.
   */
  public final void parseHeaderAcceptEncoding(final String value) {
    String s = "";
    TElStringList sl;
    int i = 0, di = 0;
    String v;
    String token;
    if (SBDumper.Dumper!=null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
      String[] message = new String[] {""};
      RuntimeHelper.concatStrings("HeaderValue: ", value, message);
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "ParseHeaderAcceptEncoding", message[0]);
    }
    TElStringTokenizer t = new TElStringTokenizer();
    try {
      // Empty tokens are skipped and spaces trimmed, so "gzip,, deflate " yields two tokens.
      t.setReturnEmptyTokens(false);
      t.setDelimiters(",");
      t.setSourceString(value);
      t.setTrimSpaces(true);
      sl = t.getAll();
      try {
        for (int last = sl.getCount() - 1, index = 0; index <= last; index ++) {
          i = index;
          token = sl.getString(i);
          // stringIndexOf gives a 1-based position, so a result of 1 or less means there is no
          // parameter part worth splitting and the whole token is the name.
          di = SBStrUtils.stringIndexOf(token, (char)(';'));
          if (di<=1) {
            s = SBStrUtils.stringToUpper(token);
            v = "";
          } else {
            // 1-based substring from the ';' position to the end is the parameter text; the name
            // is the first di-1 characters.
            v = SBStrUtils.stringToUpper(SBStrUtils.stringTrim(SBStrUtils.stringSubstring(token, di)));
            s = SBStrUtils.stringToUpper(SBStrUtils.stringTrim(SBStrUtils.stringSubstring(token, 1, di-1)));
          }
          if (s.equals("GZIP")) {
            FCurrentRequestParams.FAcceptGZip = !v.equals("Q=0");
            // Only a gzip listed first sets PreferGzip; gzip later in the list is accepted but not
            // preferred.
            if (i == 0) FCurrentRequestParams.FPreferGzip = true;
          } else if (s.equals("DEFLATE")) {
            FCurrentRequestParams.FAcceptDeflate = !v.equals("Q=0");
          } else if (s.equals("IDENTITY")) {
            FCurrentRequestParams.FAcceptIdentity = !v.equals("Q=0");
          }
          // The parameter string is released after each token.
          SBUtils.releaseString(new String[] {v});
        }
      } finally {
        // The token list is freed even if a flag assignment throws.
        SBUtils.freeAndNil(new Object[] {sl});
      }
      // Compression is acceptable when gzip or deflate is; identity alone leaves it false.
      if (FCurrentRequestParams.FAcceptGZip || FCurrentRequestParams.FAcceptDeflate) FCurrentRequestParams.FAcceptCompression = true;
       else FCurrentRequestParams.FAcceptCompression = false;
    } finally {
      SBUtils.freeAndNil(new Object[] {t});
    }
  }

  /**
   * Sets the request's transfer-coding flags from a Transfer-Encoding value. Each comma-separated
   * token sets CHUNKED, GZIP, DEFLATE or IDENTITY, and any other token, e.g. "COMPRESS", sets
   * FInvalidTransferEnc. Flags are only ever turned on here.
   */
  public final void parseHeaderTransferEncoding(final String value) {
    TElStringList sl;
    int i = 0;
    String s;
    if (SBDumper.Dumper!=null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
      String[] message = new String[] {""};
      RuntimeHelper.concatStrings("HeaderValue: ", value, message);
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "ParseHeaderTransferEncoding", message[0]);
    }
    TElStringTokenizer t = new TElStringTokenizer();
    try {
      t.setReturnEmptyTokens(false);
      t.setDelimiters(",");
      t.setSourceString(value);
      t.setTrimSpaces(true);
      sl = t.getAll();
      try {
        for (int last = sl.getCount() - 1, index = 0; index <= last; index ++) {
           i = index;
           // The value is upper-cased again per token, so the matches do not depend on the caller
           // having upper-cased it.
           s = SBStrUtils.upperCase(sl.getString(i));
          if (s.equals("CHUNKED")) {
            this.FCurrentRequestParams.FChunked = true;
          } else if (s.equals("GZIP")) {
            this.FCurrentRequestParams.FGZipped = true;
          } else if (s.equals("DEFLATE")) {
            this.FCurrentRequestParams.FDeflated = true;
          } else if (s.equals("IDENTITY")) this.FCurrentRequestParams.FIdentity = true;
           else this.FCurrentRequestParams.FInvalidTransferEnc = true;
        }
      } finally {
        SBUtils.freeAndNil(new Object[] {sl});
      }
    } finally {
      SBUtils.freeAndNil(new Object[] {t});
    }
  }

  /**
   * Reads the stream from its current position into one array sized to stream.getSize() and parses
   * that. The first argument, named boundary here, is passed to the byte-array overload as its
   * content type.
   */
  public final TElHTTPMultipartReaderList parseMultipartFormData(final String boundary, TElStream stream) {
    TElHTTPMultipartReaderList result;
    byte[] s = new byte[0];
    // The array size comes from the stream's reported size cast to int.
    s = (byte[]) RuntimeHelper.setArrayLength(s, new byte[(int) stream.getSize()], false, true);
    stream.read(s, 0, s!=null ? s.length : 0);
    result = parseMultipartFormData(boundary, s);
    // The copied bytes are released once the parser has produced its list.
    SBUtils.releaseArray(new byte[][] {s});
    return result;
  }

  /**
   * Status page with a body and no location, content type, OAuth2 error or state. The result says
   * whether the connection stays open.
   */
  public final boolean sendPageWithStatusCode(int statusCode, byte[] body) {
    String empty;
    empty = SBStrUtils.EmptyString;
    return sendPageWithStatusCode(statusCode, body, empty, empty, empty, empty, TSBOAUTH2ErrorReportType.oerNone);
  }

  /**
   * 302 redirect with Location set to url and an empty body. Returns true when the connection
   * stays open afterwards.
   */
  public final boolean sendRedirectTo(final String url) {
    boolean result = false;
    String empty;
    if (SBDumper.Dumper!=null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
      String[] message = new String[] {""};
      RuntimeHelper.concatStrings("URL: ", url, message);
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "SendRedirectTo", message[0]);
    }
    empty = SBStrUtils.EmptyString;
    result = sendPageWithStatusCode(302, SBUtils.emptyArray(), url, empty, empty, empty, TSBOAUTH2ErrorReportType.oerNone);
    if (SBDumper.Dumper!=null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
      String[] message = new String[] {""};
      RuntimeHelper.concatStrings("Result: ", SBUtils.sbBoolToStr(result), message);
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "SendRedirectTo", message[0]);
    }
    return result;
  }

  /**
   * Streams the rest of the stream through the content and transfer encoders in reads of up to
   * 102,400 bytes. It stops when a read returns 0 or less or the TLS connection goes inactive;
   * e.g. 250,000 bytes go out as 102,400, 102,400 and 45,200.
   */
  public final void sendResponseData(final TElStream stream) {
    byte[] b = new byte[0];
    int i = 0;
    // One buffer is reused for every read and released in the finally block.
    b = (byte[]) RuntimeHelper.setArrayLength(b, new byte[102400], false, true);
    try {
      do{
         i = stream.read(b, 0, b!=null ? b.length : 0);
        if (i > 0) sendContentEncodedData(b, 0, i);
      } while(!((i <= 0)||(getActive() == false)));
    } finally {
      SBUtils.releaseArray(new byte[][] {b});
    }
  }

  /**
   * viaBytes false parses straight from the stream with parseStream; true loads the stream into
   * memory and parses the bytes. The boundary argument is again what the parser receives.
   */
  public final TElHTTPMultipartReaderList parseMultipartFormData(final String boundary, TElStream stream, boolean viaBytes) {
    TElHTTPMultipartReaderList result;
    if (viaBytes == false) {
      result = new TElHTTPMultipartReaderList();
      try {
        result.parseStream(boundary, stream);
      } catch (Throwable e) {
        // On a parse error the half-built list is freed before the exception goes on, so the
        // caller never receives it.
        SBUtils.freeAndNil(new Object[] {result});
        throw e;
      }
    } else result = parseMultipartFormData(boundary, stream);
    return result;
  }

  /**
   * Builds and sends a complete, non-chunked response and returns whether the connection stays
   * open. The body length becomes Content-Length, JSON types get no-store headers, an OAuth2 error
   * is appended to a non-empty location, and any pending session cookie is attached. After
   * sending, a close also frees the request params; keep-alive moves to the body stage so the rest
   * of the request is consumed before the next header.
   */
  public final boolean sendPageWithStatusCode(int statusCode, final byte[] body, final String location, final String contentType, final String error, final String state, final TSBOAUTH2ErrorReportType errorType) {
    boolean result = false;
    TElHTTPServerResponseParams rp ;
    if (SBDumper.Dumper!=null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
      String[] message = new String[] {""};
      RuntimeHelper.concatStrings("StatusCode: ", SBStrUtils.intToStr(statusCode), message);
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "SendPageWithStatusCode", message[0]);
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "SendPageWithStatusCode", "Content:");
      SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "SendPageWithStatusCode", body, 0, body!=null ? body.length : 0);
      String[] redirectMessage = new String[] {""};
      RuntimeHelper.concatStrings("RedirectURL: ", location, redirectMessage);
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "SendPageWithStatusCode", redirectMessage[0]);
      String[] contentTypeMessage = new String[] {""};
      RuntimeHelper.concatStrings("ContentType: ", contentType, contentTypeMessage);
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "SendPageWithStatusCode", contentTypeMessage[0]);
      String[] errorMessage = new String[] {""};
      RuntimeHelper.concatStrings("Error: ", error, errorMessage);
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "SendPageWithStatusCode", errorMessage[0]);
      String[] stateMessage = new String[] {""};
      RuntimeHelper.concatStrings("State: ", state, stateMessage);
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "SendPageWithStatusCode", stateMessage[0]);
      String[] errorTypeMessage = new String[] {""};
      RuntimeHelper.concatStrings("ErrorType: ", SBStrUtils.intToStr(errorType.fpcOrdinal()), errorTypeMessage);
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "SendPageWithStatusCode", errorTypeMessage[0]);
    }
    // A new response object per call; sendResponseHeaders makes it current and responseComplete
    // frees it.
    rp = new TElHTTPServerResponseParams();
    rp.setStatusCode(statusCode);
    // The reason phrase always comes from the status code, e.g. 302 gets its default phrase.
    rp.setReasonPhrase(SBHTTPSServer.getDefaultReasonPhrase(statusCode));
    rp.setContentLength(body!=null ? body.length : 0);
    // Non-chunked, so the Content-Length from the body length is what frames the response.
    rp.setUseChunkedTransfer(false);
    rp.setContentType(contentType);
    rp.setLocation(location);
    if (SBStrUtils.stringIndexOf(contentType, "application/json") >= 1) {
      rp.getCustomHeaders().add("Cache-Control: no-store");
      rp.getCustomHeaders().add("Pragma: no-cache");
    }
    // The error is appended only when both the location and the error are non-empty.
    if ((location!=null && location.length() > 0) && (error!=null && error.length() > 0)) {
      // Error type ordinal 1 appends error and optional state with '&'; ordinal 2 appends only the
      // error after '#'; other ordinals leave the location as is. Example with ordinal 1:
      // "/cb?a=1", error "invalid_scope", state "s" gives "/cb?a=1&error=invalid_scope&state=s".
      switch (errorType.fpcOrdinal()){
        case 1: {
          String[] newLocation = new String[] {""};
          RuntimeHelper.concatStringArray(newLocation, new String[]{rp.getLocation(), "&error=", error});
          rp.setLocation(newLocation[0]);
          if ((state!=null && state.length() > 0)) {
            String[] stateLocation = new String[] {""};
            RuntimeHelper.concatStringArray(stateLocation, new String[]{rp.getLocation(), "&state=", state});
            rp.setLocation(stateLocation[0]);
          }
          break;
        }
        case 2: {
          String[] newLocation = new String[] {""};
          RuntimeHelper.concatStringArray(newLocation, new String[]{rp.getLocation(), "#error=", error});
          rp.setLocation(newLocation[0]);
          break;
        }
      }
    }
    // The pending cookie rides on this response and is then passed through releaseString, with the
    // holder's result written back to the field.
    if (FCurrentCookie!=null && FCurrentCookie.length() > 0) {
      rp.getCookies().add(FCurrentCookie);
      String[] cookie = new String[] {FCurrentCookie};
      SBUtils.releaseString(cookie);
      FCurrentCookie = cookie[0];
    }
    // A request that still carries a body forces a close when FCloseConnectionOnUnauthorizedData
    // is set; otherwise keep-alive needs both the client's keep-alive and FAllowKeepAlive.
    if (((FCurrentRequestParams.getContentLength() > 0) || FCurrentRequestParams.getChunked()) && FCloseConnectionOnUnauthorizedData) {
      rp.setUseKeepAlive(false);
    } else {
      rp.setUseKeepAlive(FCurrentRequestParams.getKeepAlive() && FAllowKeepAlive);
    }
    // Headers go out first; responseComplete then flushes the encoders and frees the response
    // params made current by sendResponseHeaders.
    sendResponseHeaders(FCurrentRequestParams, rp);
    if ((body!=null && body.length > 0)) sendResponseData(body);
    responseComplete();
    // Closing the connection ends the request too, so its params are freed and false tells callers
    // not to expect more on this connection.
    if (!rp.getUseKeepAlive()) {
      close(true);
      Object[] freed = new Object[] {FCurrentRequestParams};
      SBUtils.freeAndNil(freed);
      FCurrentRequestParams = (TElHTTPServerRequestParams) freed[0];
      result = false;
    } else {
      // Kept open: the connection moves to the body stage even for a bodiless request. An unknown,
      // non-chunked length is forced to 0 so intDoData finds the body complete right after this
      // step and returns to header parsing.
      FConnStage = TSBHTTPServerConnStage.csBody;
      if ((FCurrentRequestParams.getContentLength() < 0) && !FCurrentRequestParams.getChunked()) FCurrentRequestParams.setContentLength(0);
      result = true;
    }
    if (SBDumper.Dumper!=null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
      String[] message = new String[] {""};
      RuntimeHelper.concatStrings("Result: ", SBUtils.sbBoolToStr(result), message);
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "SendPageWithStatusCode", message[0]);
    }
    return result;
  }

    /**
     * 302 redirect with an empty body and the given error type passed to sendPageWithStatusCode.
     * Returns true when the connection stays open.
     */
    public final boolean sendRedirectTo(String URL, TSBOAUTH2ErrorReportType ErrorType)
    {
        boolean result = false;
        if ((SBDumper.Dumper != null) && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
        {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "SendRedirectTo", "URL: " + URL);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "SendRedirectTo", "ErrorType: " + SBStrUtils.intToStr(ErrorType.fpcOrdinal()));
        }
        {
            byte [] tmpBytes = SBUtils.emptyArray();
            String tmpString = SBStrUtils.EmptyString;
            result = sendPageWithStatusCode(302, tmpBytes, URL, tmpString, tmpString, tmpString, ErrorType);
        }
        if ((SBDumper.Dumper != null) && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "SendRedirectTo", "Result: " + SBUtils.sbBoolToStr(result));
        return result;
    }

    /**
     * Sends all of Data through content and transfer encoding; a null array sends zero bytes.
     */
    public final void sendResponseData(byte [] Data)
    {
        int sz;

        if (Data != null)
            sz = Data.length;
        else
            sz = 0;
        sendContentEncodedData(Data, 0, sz);
    }

    /**
     * Parses the whole buffer as multipart form data, with ContentType passed to the parser. The
     * list is returned to the caller and is freed here only if parsing throws.
     */
    public final TElHTTPMultipartReaderList parseMultipartFormData(String ContentType, byte [] Buffer)
    {
        if ((SBDumper.Dumper != null) && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
        {
            int wSize;
    
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "ParseMultipartFormData", "ContentType: " + ContentType);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "ParseMultipartFormData", "Buffer:");
            if (Buffer != null)
                wSize = Buffer.length;
            else
                wSize = 0;
            SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "ParseMultipartFormData", Buffer, 0, wSize);
        }
        TElHTTPMultipartReaderList parser = new TElHTTPMultipartReaderList();
        try
        {
            // A null buffer is parsed as zero bytes.
            parser.parse(ContentType, Buffer, 0, (Buffer != null ? Buffer.length : 0));
            return parser;
        }
        catch (Throwable e)
        {
            // release the partially filled list before passing the error on
            Object[] tmpObject = {parser};
            SBUtils.freeAndNil(tmpObject);
            parser = (TElHTTPMultipartReaderList)tmpObject[0];
            throw e;
        }
    }

    /**
     * Sends the first Length bytes of Data through the encoders.
     */
    public final void sendResponseData(byte [] Data, int Length)
    {
        sendContentEncodedData(Data, 0, Length);
    }

    /**
     * Sends Length bytes starting at StartIndex through the encoders.
     */
    public final void sendResponseData(byte [] Data, int StartIndex, int Length)
    {
        sendContentEncodedData(Data, StartIndex, Length);
    }

    // Checks the "user:password" pair of an HTTP Basic authorization header
    public static final TSBBoolean checkBasicAuth(HttpsServerCheckAuthorizationNestedVars _vars, String UserParams)
    {
        // Result starts false; only the verification handler can turn it on.
        TSBBoolean result = new TSBBoolean();
        TSBString PasswordData = new TSBString();
        // The encoded credentials are dumped as asterisks of the same length, never in clear.
        if ((SBDumper.Dumper != null) && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, _vars.server.getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "CheckBasicAuth", "UserParams: " + SBUtils.stringOfChar('*', UserParams == null ? 0 : UserParams.length()));
        // Base64-decoded, then split at ':' (character 58) into user name and password.
        String P = SBEncoding.base64DecodeString(UserParams);
        String[] FRetUsername_ = {""};
        String[] FRetPassword_ = {""};
        SBStrUtils.stringSplitPV(P, FRetUsername_, FRetPassword_, (char) 58);
        String FRetUsername = FRetUsername_[0];
        String FRetPassword = FRetPassword_[0];
        // The user name is recorded on the request before verification, so later handlers see it
        // even when verification fails.
        _vars.server.FCurrentRequestParams.setUsername(FRetUsername);
        TSBBoolean.assign(false).fpcDeepCopy(result);
        TSBString.assign(FRetPassword).fpcDeepCopy(PasswordData);
        {
            TSBHTTPAuthMechanism mechanism = TSBHTTPAuthMechanism.hamBasic;
            TSBString UserNameData = new TSBString();
            TSBString.assign(FRetUsername).fpcDeepCopy(UserNameData);
            // Verification uses the Basic mechanism with the decoded name and password.
            _vars.server.doVerifyUserAuthInfo(mechanism, UserNameData, PasswordData, result);
        }
        // Refusal sends a fresh 401 challenge here; checkAuthorization only returns the flag.
        if (TSBBoolean.not(result))
            _vars.server.sendAuthRequired(false);
        // The password holder is released after verification.
        SBUtils.releaseString(PasswordData);
        if ((SBDumper.Dumper != null) && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, _vars.server.getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "CheckBasicAuth", "Result: " + SBUtils.sbBoolToStr(TSBBoolean.assign(result)));
        return result;
    }

    // Builds the Set-Cookie header lines; secure cookies are only sent over SSL
    public static final String getResponseCookies(HttpsServerComposeResponseHeaderNestedVars _vars)
    {
        String result = "";
        // No cookies gives an empty result, so composeResponseHeader inserts nothing.
        if (_vars.server.FCurrentResponseParams.getCookies().getCount() > 0)
        {
            int lastIndex = _vars.server.FCurrentResponseParams.getCookies().getCount() - 1;
            for (int i = 0; i <= lastIndex; i++)
            {
                // With SSL mode off, a cookie whose lower-cased text contains "secure" is skipped;
                // with SSL on, every cookie is sent.
                if (_vars.server.getSSLMode() || (!(SBStrUtils.stringIndexOf(SBStrUtils.lowerCase(_vars.server.FCurrentResponseParams.getCookies().getString(i)), "secure") >= 1)))
                {
                    // Lines are joined with CRLF so the whole set goes into the header list as one
                    // entry.
                    if (result.length() > 0)
                        result = result + "\r\n";
                    // Each kept cookie gets its own "Set-Cookie: " line.
                    result = result + "Set-Cookie: " + _vars.server.FCurrentResponseParams.getCookies().getString(i);
                }
                if (!( lastIndex > i ))
                    break;
            }
        }
        if ((SBDumper.Dumper != null) && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, _vars.server.getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "GetResponseCookies", "Result: " + result);
        return result;
    }

    // A request without an Authorization header is accepted; a Basic one must match a registered client
    public static final boolean checkBasicAuthForOAuth2(HttpsServerDoRequestBodyReceivedNestedVars _vars, String[] ClientID)
    {
        boolean result = false;
        // The out value is cleared first and set only on the Basic path.
        ClientID[0] = null;
        // An empty Authorization header counts as success with no client id, so the caller decides
        // whether a client must be named.
        if (!SBStrUtils.stringIsEmpty(_vars.server.FCurrentRequestParams.getAuthorization()))
        {
            // A header with another scheme, e.g. "Bearer ...", leaves the result false without
            // looking up any client.
            if (SBStrUtils.stringStartsWith(SBStrUtils.stringToUpper(_vars.server.FCurrentRequestParams.getAuthorization()), "BASIC"))
            {
                // Position 7 (1-based) is just past "Basic ", a 6-character prefix.
                String _Authorization = SBStrUtils.stringSubstring(_vars.server.FCurrentRequestParams.getAuthorization(), 7);

                String P = SBEncoding.base64DecodeString(_Authorization);
                String[] C = {""};
                String[] ClientSecret_ = {""};
                // The decoded text is split at ':' into client id and client secret.
                SBStrUtils.stringSplitPV(P, C, ClientSecret_, (char) 58);
                ClientID[0] = C[0];
                String ClientSecret = ClientSecret_[0];
                TElHTTPOAuth2ApplicationInfo AppInfo = _vars.server.FApplicationInfoStorage.find(ClientID[0]);
                {
                    TElHTTPOAuth2ApplicationInfo info = AppInfo;
                    String secret = ClientSecret;
                    // Unknown client ids fail; a known one needs an exact secret match.
                    result = (info != null) && SBStrUtils.stringEquals(secret, info.getClientSecret());
                }

                // The decoded strings are released after the comparison.
                SBUtils.releaseString(new String[] {_Authorization});
                SBUtils.releaseString(new String[] {P});
                {
                    String[] tmpClientID = {ClientID[0]};
                    SBUtils.releaseString(tmpClientID);
                    ClientID[0] = tmpClientID[0];
                }
                SBUtils.releaseString(new String[] {ClientSecret});
                // Client id and result are dumped; the secret is not.
                if ((SBDumper.Dumper != null) && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
                {
                    SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, _vars.server.getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "CheckBasicAuthForOAuth2", "ClientID: " + ClientID[0]);
                    SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, _vars.server.getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "CheckBasicAuthForOAuth2", "Result: " + SBUtils.sbBoolToStr(result));
                }
            }
        }
        else
            result = true;
        return result;
    }

    public static final void doAuthenticationSucceed(HttpsServerDoRequestBodyReceivedNestedVars _vars, TElHTTPServerRequestParams requestInfo, TElHTTPSession Session)
    {
        if ((SBDumper.Dumper != null) && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, _vars.server.getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "DoAuthenticationSucceed", "RequestInfo URL: " + requestInfo.getURL());
        // Fired after a successful web-form login, once the session has been marked authenticated
        // and updated.
        if (_vars.server.FOnAuthenticationSucceed.method.method != null)
            _vars.server.FOnAuthenticationSucceed.invoke(_vars.server, requestInfo, Session);
    }

    /**
     * Lets the user approve a client-credentials grant for the named client and scope. Allow
     * arrives true and is dumped after the handler.
     */
    public static final void doOAuth2ClientCredentialsGrantTypeRequested(HttpsServerDoRequestBodyReceivedNestedVars _vars, String clientID, String scope, TSBBoolean Allow)
    {
        if ((SBDumper.Dumper != null) && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
        {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, _vars.server.getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "DoOAuth2ClientCredentialsGrantTypeRequested", "ClientID: " + clientID);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, _vars.server.getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "DoOAuth2ClientCredentialsGrantTypeRequested", "Scope: " + scope);
        }
        // With no handler Allow stays true and the grant continues.
        if (_vars.server.FOnOAuth2ClientCredentialsGrantTypeRequested.method.method != null)
            _vars.server.FOnOAuth2ClientCredentialsGrantTypeRequested.invoke(_vars.server, clientID, scope, Allow);
        if ((SBDumper.Dumper != null) && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, _vars.server.getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "DoOAuth2ClientCredentialsGrantTypeRequested", "Allow: " + SBUtils.sbBoolToStr(TSBBoolean.assign(Allow)));
    }

    /**
     * Lets the user approve a password grant for the given login and scope before the credentials
     * are verified. Allow arrives true.
     */
    public static final void doOAuth2PasswordGrantTypeRequested(HttpsServerDoRequestBodyReceivedNestedVars _vars, String login, String scope, TSBBoolean Allow)
    {
        if ((SBDumper.Dumper != null) && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
        {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, _vars.server.getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "DoOAuth2PasswordGrantTypeRequested", "Login: " + login);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, _vars.server.getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "DoOAuth2PasswordGrantTypeRequested", "Scope: " + scope);
        }
        if (_vars.server.FOnOAuth2PasswordGrantTypeRequested.method.method != null)
            _vars.server.FOnOAuth2PasswordGrantTypeRequested.invoke(_vars.server, login, scope, Allow);
        if ((SBDumper.Dumper != null) && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, _vars.server.getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "DoOAuth2PasswordGrantTypeRequested", "Allow: " + SBUtils.sbBoolToStr(TSBBoolean.assign(Allow)));
    }

    /**
     * Fired after a web-form login has stored the user name and authenticated flag in the session.
     */
    public static final void doSessionUpdate(HttpsServerDoRequestBodyReceivedNestedVars _vars, TElHTTPServerRequestParams requestInfo, TElHTTPSession Session)
    {
        if ((SBDumper.Dumper != null) && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, _vars.server.getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "DoSessionUpdate", "RequestInfo URL: " + requestInfo.getURL());
        if (_vars.server.FOnSessionUpdate.method.method != null)
            _vars.server.FOnSessionUpdate.invoke(_vars.server, requestInfo, Session);
    }

  /**
   * Delivers total body bytes at Offset to doData, decompressing first when the request declared
   * gzip or deflate transfer coding. Returns the input bytes consumed: all of them on the plain
   * path, or the count reported by the request decompressor, which may produce no output yet.
   */
  public static final int processContentEncodedData(SBHTTPSServerNestedVars vars, byte[] BufferLoc, int Offset, int total)
  {
      int result = 0;
      TSBBoolean finished = new TSBBoolean();
      byte[] decData = new byte[0];
      if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
      {
          SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, vars.self.getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "ProcessContentEncodedData", "InBuffer:");
          SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, vars.self.getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "ProcessContentEncodedData", BufferLoc, Offset, total);
      }
      // The finished flag from the decompressor is not used here; completion is judged by length
      // or by the chunk decoder.
      TSBBoolean.assign(false).fpcDeepCopy(finished);
      // content is neither gzipped nor deflated: pass it on as is
      if (!vars.self.FCurrentRequestParams.FGZipped && !vars.self.FCurrentRequestParams.FDeflated)
      {
          // A slice that is not exactly the whole array is copied so doData gets an array holding
          // only the data; e.g. Offset 4, total 10 in a 20-byte array copies 10 bytes.
          if (Offset != 0 || (BufferLoc != null ? BufferLoc.length : 0) != total)
          {
              decData = (byte[])ArrayHelper.setArrayLength(decData, new byte[total], false, true);
              SBBufferUtils.sbMove(BufferLoc, Offset, decData, 0, total);
              vars.self.doData(decData);
          }
          else
          {
              // The slice covers the whole array, so it is passed on as is.
              vars.self.doData(BufferLoc);
          }
          result = total;
      }
      else
      {
          {
              // The decoder reports consumed input through a one-element array and its end state
              // through finished.
              final TElHTTPCompressedProcessor __fpcTempObj__1 = vars.self.FReqCompressedProcessor;
              final int[] __fpcTempReturn__2 = new int[]{result};
              decData = __fpcTempObj__1.decodeData(BufferLoc, Offset, total, __fpcTempReturn__2, finished);
              result = __fpcTempReturn__2[0];
          }
          // Empty output means the decoder is waiting for more input, so doData is not called.
          if (decData != null && decData.length > 0)
          {
              vars.self.doData(decData);
          }
      }
      // The decoded array is released after delivery.
      final byte[][] __fpcTempObj__3 = new byte[1][];
      ArrayHelper.clearElement(__fpcTempObj__3, 0);
      __fpcTempObj__3[0] = decData;
      SBUtils.releaseArray(__fpcTempObj__3);
      return result;

  }


  /**
   * Runs one step for the current connection stage and returns the bytes consumed. Stage ordinal 0
   * parses a header, ordinal 1 decodes the body, ordinal 2 passes everything to doData unchanged,
   * which is the stage parseHeader sets for method ordinal 7. A return of 0 tells intDoData to
   * wait for more data.
   */
  public static final int processRawData(SBHTTPSServerNestedVars vars, byte[] BufferLoc, int Offset, int total)
      throws Exception
  {
      int result = 0;
      byte[] buf = new byte[0];
      switch (vars.self.FConnStage.fpcOrdinal())
      {
        case 0:{
          // allocating buffer
          if (vars.self.FCurrentRequestParams == null)
          {
            // The params object is created the first time a header step runs for a request;
            // parseHeader fills it.
            vars.self.FCurrentRequestParams = new TElHTTPServerRequestParams();
          }
          buf = (byte[])ArrayHelper.setArrayLength(buf, new byte[total], false, true);
          SBBufferUtils.sbMove(BufferLoc, Offset, buf, 0, total);
          if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
          {
              SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, vars.self.getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "ProcessRawData", "InBuffer:");
              SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, vars.self.getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "ProcessRawData", buf, 0, total);
          }
          // The header is parsed from a private copy starting at 0, so the end it returns is the
          // count consumed from Offset. A non-positive return leaves the result at 0, meaning
          // nothing is consumed yet.
          int tmp = vars.self.parseHeader(buf, 0, total);
          // Non-positive means no complete header yet, or a refused request whose 403 closed the
          // connection.
          if (tmp > 0)
          {
            result = tmp;
          }
          break;}

        case 1:{
          // Body bytes go through transfer decoding, then content decoding, before doData.
          result = processTransferEncodedData(vars, BufferLoc, Offset, total);
          break;}

        case 2:{
          // Only a sub-range is copied; an exact whole array is handed on without copying.
          if ((Offset > 0) || ((BufferLoc != null ? BufferLoc.length : 0) > Offset + total))
          {
            // allocating buffer
            buf = (byte[])ArrayHelper.setArrayLength(buf, new byte[total], false, true);
            SBBufferUtils.sbMove(BufferLoc, Offset, buf, 0, total);
            if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
            {
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, vars.self.getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "ProcessRawData", "InBuffer:");
                SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, vars.self.getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "ProcessRawData", buf, 0, total);
            }
            vars.self.doData(buf);
          }
          else
          {
            vars.self.doData(BufferLoc);
          }
          // Tunnel data is always consumed in full.
          result = total;
          break;
      }
      }
      // The scratch copy is released before returning.
      final byte[][] __fpcTempObj__4 = new byte[1][];
      ArrayHelper.clearElement(__fpcTempObj__4, 0);
      __fpcTempObj__4[0] = buf;
      SBUtils.releaseArray(__fpcTempObj__4);
      return result;

  }


  /**
   * Handles one body step. A non-chunked body is capped at the bytes still expected and counted in
   * FContentReceived. A chunked body goes through the chunk decoder, its output is
   * content-decoded, and the end of the last chunk completes the request here. Example:
   * Content-Length 100 with 60 received and 70 available passes 40, leaving 30 bytes for the next
   * request's header.
   */
  public static final int processTransferEncodedData(SBHTTPSServerNestedVars vars, byte[] BufferLoc, int Offset, int total)
  {
      int result = 0;
      TSBBoolean finished = new TSBBoolean();
      byte[] decData = new byte[0];
      if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
      {
          SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, vars.self.getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "ProcessTransferEncodedData", "InBuffer:");
          SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, vars.self.getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "ProcessTransferEncodedData", BufferLoc, Offset, total);
      }
      TSBBoolean.assign(false).fpcDeepCopy(finished);
      // ensure that it is not chunked
      if (!vars.self.FCurrentRequestParams.FChunked)
      {
          // -1 means no known length, so every available byte is taken.
          if (vars.self.FCurrentRequestParams.getContentLength() != -1)
          {
              total = (int)SBUtils.min(total, vars.self.FCurrentRequestParams.getContentLength() - vars.self.FCurrentRequestParams.FContentReceived);
          }
          // Zero bytes left means nothing is consumed, so intDoData stops looping.
          if (total != 0)
          {
              result = processContentEncodedData(vars, BufferLoc, Offset, total);
              // Counted by what the content step consumed; for compressed data that is the
              // decompressor's consumed input.
              vars.self.FCurrentRequestParams.FContentReceived += result;
          }
          else
          {
              result = 0;
          }
      }
      else
      {
          {
              final TElHTTPChunkedProcessor __fpcTempObj__5 = vars.self.FReqChunkedProcessor;
              final int[] __fpcTempReturn__6 = new int[]{result};
              // The chunk decoder reports consumed input and whether the terminating chunk has
              // been seen.
              decData = __fpcTempObj__5.decodeData(BufferLoc, Offset, total, __fpcTempReturn__6, finished);
              result = __fpcTempReturn__6[0];
          }
          if (decData != null && decData.length > 0)
          {
              // The consumed count of the content step is ignored here, because the chunk
              // decoder's count is what this method returns.
              processContentEncodedData(vars, decData, 0, decData != null ? decData.length : 0);
          }
          // Completion fires the body handling, frees the params and returns to header parsing,
          // since a chunked body has no length for intDoData to check.
          if (TSBBoolean.assign(finished))
          {
              vars.self.doRequestBodyReceived(vars.self.FCurrentRequestParams);
              Object[] objects = new Object[]{vars.self.FCurrentRequestParams};
              SBUtils.freeAndNil(objects);
              vars.self.FCurrentRequestParams = (TElHTTPServerRequestParams)objects[0];
              vars.self.FConnStage = TSBHTTPServerConnStage.csHeader;
          }
      }
      // The decoded chunk payload is released before returning.
      final byte[][] __fpcTempObj__7 = new byte[1][];
      ArrayHelper.clearElement(__fpcTempObj__7, 0);
      __fpcTempObj__7[0] = decData;
      SBUtils.releaseArray(__fpcTempObj__7);
      return result;

  }


  /**
   * Resets the connection to header parsing with an empty carry-over buffer and fresh request
   * decoders; open calls it before starting TLS.
   */
  public static final void initializeFields(HTTPSServerScope vars)
  {
      vars.owner.FConnStage = TSBHTTPServerConnStage.csHeader;
      vars.owner.FInBuffer = new byte[0];
      initializeRequestFields(vars);
  }

  /**
   * Both request decoders are set up with initialize(false); composeResponseHeader sets the
   * response encoders up with initialize(true).
   */
  public static final void initializeRequestFields(HTTPSServerScope vars)
  {
      vars.owner.FReqChunkedProcessor.initialize(false);
      vars.owner.FReqCompressedProcessor.initialize(false);
  }

  /**
   * Returns true only when every handshake condition holds: method ordinal 0, version ordinal 1, a
   * non-empty Host, Upgrade containing WEBSOCKET and Connection containing UPGRADE
   * (case-insensitive substrings), a non-empty Sec-WebSocket-Key, and Sec-WebSocket-Version equal
   * to "13". Example: Connection "keep-alive, Upgrade" passes its test.
   */
  public static final boolean checkIfWebSocketRequest(HTTPSServerScope vars, TElHTTPServerRequestParams params)
  {
      boolean result = false;
      // The Upgrade header is read from the custom list, since parseHeader leaves it there.
      String sUpg = TElHTTPUtils.getHeaderByName(params.getCustomHeaders(), "Upgrade");
      // parseHeader stores Connection upper-cased, and the test upper-cases it again anyway.
      String sConn = params.getConnection();
      if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
      {
          String[] upgradeLine = new String[1];
          ArrayHelper.clearStringElement(upgradeLine, 0);
          upgradeLine[0] = "";
          ArrayHelper.concatStrings("Upgrade: ", sUpg, upgradeLine);
          SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, vars.owner.getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "CheckIfWebSocketRequest", upgradeLine[0]);
          String[] connectionLine = new String[1];
          ArrayHelper.clearStringElement(connectionLine, 0);
          connectionLine[0] = "";
          ArrayHelper.concatStrings("Connection: ", sConn, connectionLine);
          SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, vars.owner.getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "CheckIfWebSocketRequest", connectionLine[0]);
      }
      String host;
      // Host is tested by assignment inside the condition so the getter runs once.
      result = params.getMethod().fpcOrdinal() == 0 && params.getHTTPVersion().fpcOrdinal() == 1 && (host = params.getHost()) != null && host.length() > 0 && SBStrUtils.stringIndexOf(SBStrUtils.upperCase(sUpg), "WEBSOCKET") >= 1 && SBStrUtils.stringIndexOf(SBStrUtils.upperCase(sConn), "UPGRADE") >= 1 && !SBStrUtils.stringEquals(TElHTTPUtils.getHeaderByName(params.getCustomHeaders(), "Sec-WebSocket-Key"), "") && SBStrUtils.stringEquals(TElHTTPUtils.getHeaderByName(params.getCustomHeaders(), "Sec-WebSocket-Version"), "13");
      if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
      {
          String[] resultLine = new String[1];
          ArrayHelper.clearStringElement(resultLine, 0);
          resultLine[0] = "";
          ArrayHelper.concatStrings("Result: ", SBUtils.sbBoolToStr(result), resultLine);
          SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, vars.owner.getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "CheckIfWebSocketRequest", resultLine[0]);
      }
      return result;
  }

    /**
     * Lets the handler veto the request after authorization and the logout and OAuth2 URL
     * handling. accept must arrive true; it is dumped after the handler together with the request
     * fields.
     */
    public static final void doAfterAuthorization(HTTPSServerScope v, TElHTTPServerRequestParams pars,
                                                  TSBBoolean accept) {
        TElHTTPSServer self = v.owner;
        // only fire the event when a handler is assigned
        if (self.FOnAfterAuthorization.method.method != null) {
            (self.FOnAfterAuthorization).invoke(self, pars, accept);
        }
        // The request fields are dumped only when params are present; the accept value is dumped
        // either way.
        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
            TSBDumperDetailLevel ddlDebug = TSBDumperDetailLevel.ddlDebug;
            if (pars != null) {
                SBDumper.Dumper.writeString(ddlDebug, v.owner.getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "DoAfterAuthorization",
                        "RequestInfo CustomMethod: " + pars.getCustomMethod());
                SBDumper.Dumper.writeString(ddlDebug, v.owner.getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "DoAfterAuthorization",
                        "RequestInfo Expects100Continue: " + SBUtils.sbBoolToStr(pars.getExpects100Continue()));
                SBDumper.Dumper.writeString(ddlDebug, v.owner.getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "DoAfterAuthorization",
                        "RequestInfo HTTPVersion: " + SBStrUtils.intToStr(pars.getHTTPVersion().fpcOrdinal()));
                SBDumper.Dumper.writeString(ddlDebug, v.owner.getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "DoAfterAuthorization",
                        "RequestInfo KeepAlive: " + SBUtils.sbBoolToStr(pars.getKeepAlive()));
                SBDumper.Dumper.writeString(ddlDebug, v.owner.getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "DoAfterAuthorization",
                        "RequestInfo Method: " + SBStrUtils.intToStr(pars.getMethod().fpcOrdinal()));
                SBDumper.Dumper.writeString(ddlDebug, v.owner.getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "DoAfterAuthorization",
                        "RequestInfo URL: " + pars.getURL());
                SBDumper.Dumper.writeString(ddlDebug, v.owner.getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "DoAfterAuthorization",
                        "RequestInfo Chunked: " + SBUtils.sbBoolToStr(pars.getChunked()));
                SBDumper.Dumper.writeString(ddlDebug, v.owner.getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "DoAfterAuthorization",
                        "RequestInfo PreferGzip: " + SBUtils.sbBoolToStr(pars.getPreferGzip()));
                SBDumper.Dumper.writeString(ddlDebug, v.owner.getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "DoAfterAuthorization",
                        "RequestInfo AcceptGZip: " + SBUtils.sbBoolToStr(pars.getAcceptGZip()));
                SBDumper.Dumper.writeString(ddlDebug, v.owner.getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "DoAfterAuthorization",
                        "RequestInfo AcceptDeflate: " + SBUtils.sbBoolToStr(pars.getAcceptDeflate()));
                SBDumper.Dumper.writeString(ddlDebug, v.owner.getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "DoAfterAuthorization",
                        "RequestInfo AcceptChunked: " + SBUtils.sbBoolToStr(pars.getAcceptChunked()));
                SBDumper.Dumper.writeString(ddlDebug, v.owner.getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "DoAfterAuthorization",
                        "RequestInfo AcceptIdentity: " + SBUtils.sbBoolToStr(pars.getAcceptIdentity()));
                SBDumper.Dumper.writeString(ddlDebug, v.owner.getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "DoAfterAuthorization",
                        "RequestInfo AuthMethod: " + pars.getAuthMethod());
                SBDumper.Dumper.writeString(ddlDebug, v.owner.getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "DoAfterAuthorization",
                        "RequestInfo RequireAuth: " + SBUtils.sbBoolToStr(pars.getRequireAuth()));
                // Session fields are dumped only when a session is attached.
                if (pars.getSession() != null) {
                    SBDumper.Dumper.writeString(ddlDebug, v.owner.getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "DoAfterAuthorization",
                            "RequestInfo SessionID: " + pars.getSession().getSessionID());
                    SBDumper.Dumper.writeString(ddlDebug, v.owner.getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "DoAfterAuthorization",
                            "RequestInfo Session Username: " + pars.getSession().getUsername());
                }
                SBDumper.Dumper.writeString(ddlDebug, v.owner.getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "DoAfterAuthorization",
                        "RequestInfo RequireOAuth2: " + SBUtils.sbBoolToStr(pars.getRequireOAuth2()));
                SBDumper.Dumper.writeString(ddlDebug, v.owner.getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "DoAfterAuthorization",
                        "RequestInfo SkipAuth: " + SBUtils.sbBoolToStr(pars.getSkipAuth()));
            }
            SBDumper.Dumper.writeString(ddlDebug, v.owner.getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "DoAfterAuthorization",
                    "Accept: " + SBUtils.sbBoolToStr(TSBBoolean.assign(accept)));
        }
    }

    /**
     * Fired when a request hits the session's deny confirmation URL, after the session's OAuth2
     * state has been reset.
     */
    public static final void doAuthorizationDenied(HTTPSServerScope v, TElHTTPServerRequestParams pars,
                                                   TElHTTPSession session) {
        TElHTTPSServer self = v.owner;
        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, v.owner.getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "DoAuthorizationDenied",
                    "RequestInfo URL: " + pars.getURL());
        }
        if (self.FOnAuthorizationDenied.method.method != null) {
            (self.FOnAuthorizationDenied).invoke(self, pars, session);
        }
    }

    /**
     * Hands the newly created WebSocket server to the user before the handshake headers are given
     * to it.
     */
    public static final void doBeforeWebSocketServerUsed(HTTPSServerScope v) {
        TElHTTPSServer self = v.owner;
        if (self.FOnBeforeWebSocketServerUsed.method.method != null) {
            (self.FOnBeforeWebSocketServerUsed).invoke(self, self.FWSServer);
        }
    }

  // Helpers nested in the header parser; scope.owner is the server being served.
  public static final void doRequestHeadersReceived(HTTPSServerScope scope, TElHTTPServerRequestParams requestParams, TSBBoolean accept)
  {
    String[] line;

    // Accept defaults to true, so without a handler every authorized request proceeds.
    TSBBoolean.assign(true).fpcDeepCopy(accept);
    // The handler sees the params after authorization, with the session and user name filled in.
    if (scope.owner.FOnRequestHeadersReceived.method.method != null)
      scope.owner.FOnRequestHeadersReceived.invoke(scope.owner, requestParams, accept);
    if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
    {
      // Request fields are dumped only when params exist; accept is dumped either way.
      if (requestParams != null)
      {
        line = new String[1];
        ArrayHelper.clearFrom(line, 0);
        line[0] = "";
        ArrayHelper.concat("RequestInfo CustomMethod: ", requestParams.getCustomMethod(), line);
        SBDumper.Dumper.writeString( TSBDumperDetailLevel.ddlDebug, scope.owner.getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "DoRequestHeadersReceived", line[0] ) ;
        line = new String[1];
        ArrayHelper.clearFrom(line, 0);
        line[0] = "";
        ArrayHelper.concat("RequestInfo Expects100Continue: ", SBUtils.sbBoolToStr( requestParams.getExpects100Continue()), line);
        SBDumper.Dumper.writeString( TSBDumperDetailLevel.ddlDebug, scope.owner.getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "DoRequestHeadersReceived", line[0] ) ;
        line = new String[1];
        ArrayHelper.clearFrom(line, 0);
        line[0] = "";
        ArrayHelper.concat("RequestInfo HTTPVersion: ", SBStrUtils.intToStr(requestParams.getHTTPVersion().fpcOrdinal()), line);
        SBDumper.Dumper.writeString( TSBDumperDetailLevel.ddlDebug, scope.owner.getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "DoRequestHeadersReceived", line[0] ) ;
        line = new String[1];
        ArrayHelper.clearFrom(line, 0);
        line[0] = "";
        ArrayHelper.concat("RequestInfo KeepAlive: ", SBUtils.sbBoolToStr( requestParams.getKeepAlive()), line);
        SBDumper.Dumper.writeString( TSBDumperDetailLevel.ddlDebug, scope.owner.getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "DoRequestHeadersReceived", line[0] ) ;
        line = new String[1];
        ArrayHelper.clearFrom(line, 0);
        line[0] = "";
        ArrayHelper.concat("RequestInfo Method: ", SBStrUtils.intToStr(requestParams.getMethod().fpcOrdinal()), line);
        SBDumper.Dumper.writeString( TSBDumperDetailLevel.ddlDebug, scope.owner.getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "DoRequestHeadersReceived", line[0] ) ;
        line = new String[1];
        ArrayHelper.clearFrom(line, 0);
        line[0] = "";
        ArrayHelper.concat("RequestInfo URL: ", requestParams.getURL(), line);
        SBDumper.Dumper.writeString( TSBDumperDetailLevel.ddlDebug, scope.owner.getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "DoRequestHeadersReceived", line[0] ) ;
        line = new String[1];
        ArrayHelper.clearFrom(line, 0);
        line[0] = "";
        ArrayHelper.concat("RequestInfo Chunked: ", SBUtils.sbBoolToStr( requestParams.getChunked()), line);
        SBDumper.Dumper.writeString( TSBDumperDetailLevel.ddlDebug, scope.owner.getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "DoRequestHeadersReceived", line[0] ) ;
        line = new String[1];
        ArrayHelper.clearFrom(line, 0);
        line[0] = "";
        ArrayHelper.concat("RequestInfo PreferGzip: ", SBUtils.sbBoolToStr( requestParams.getPreferGzip()), line);
        SBDumper.Dumper.writeString( TSBDumperDetailLevel.ddlDebug, scope.owner.getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "DoRequestHeadersReceived", line[0] ) ;
        line = new String[1];
        ArrayHelper.clearFrom(line, 0);
        line[0] = "";
        ArrayHelper.concat("RequestInfo AcceptGZip: ", SBUtils.sbBoolToStr( requestParams.getAcceptGZip()), line);
        SBDumper.Dumper.writeString( TSBDumperDetailLevel.ddlDebug, scope.owner.getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "DoRequestHeadersReceived", line[0] ) ;
        line = new String[1];
        ArrayHelper.clearFrom(line, 0);
        line[0] = "";
        ArrayHelper.concat("RequestInfo AcceptDeflate: ", SBUtils.sbBoolToStr( requestParams.getAcceptDeflate()), line);
        SBDumper.Dumper.writeString( TSBDumperDetailLevel.ddlDebug, scope.owner.getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "DoRequestHeadersReceived", line[0] ) ;
        line = new String[1];
        ArrayHelper.clearFrom(line, 0);
        line[0] = "";
        ArrayHelper.concat("RequestInfo AcceptChunked: ", SBUtils.sbBoolToStr( requestParams.getAcceptChunked()), line);
        SBDumper.Dumper.writeString( TSBDumperDetailLevel.ddlDebug, scope.owner.getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "DoRequestHeadersReceived", line[0] ) ;
        line = new String[1];
        ArrayHelper.clearFrom(line, 0);
        line[0] = "";
        ArrayHelper.concat("RequestInfo AcceptIdentity: ", SBUtils.sbBoolToStr( requestParams.getAcceptIdentity()), line);
        SBDumper.Dumper.writeString( TSBDumperDetailLevel.ddlDebug, scope.owner.getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "DoRequestHeadersReceived", line[0] ) ;
        line = new String[1];
        ArrayHelper.clearFrom(line, 0);
        line[0] = "";
        ArrayHelper.concat("RequestInfo AuthMethod: ", requestParams.getAuthMethod(), line);
        SBDumper.Dumper.writeString( TSBDumperDetailLevel.ddlDebug, scope.owner.getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "DoRequestHeadersReceived", line[0] ) ;
        line = new String[1];
        ArrayHelper.clearFrom(line, 0);
        line[0] = "";
        ArrayHelper.concat("RequestInfo RequireAuth: ", SBUtils.sbBoolToStr( requestParams.getRequireAuth()), line);
        SBDumper.Dumper.writeString( TSBDumperDetailLevel.ddlDebug, scope.owner.getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "DoRequestHeadersReceived", line[0] ) ;
        if (requestParams.getSession() != null)
        {
          line = new String[1];
          ArrayHelper.clearFrom(line, 0);
          line[0] = "";
          ArrayHelper.concat("RequestInfo SessionID: ", requestParams.getSession().getSessionID(), line);
          SBDumper.Dumper.writeString( TSBDumperDetailLevel.ddlDebug, scope.owner.getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "DoRequestHeadersReceived", line[0] ) ;
          line = new String[1];
          ArrayHelper.clearFrom(line, 0);
          line[0] = "";
          ArrayHelper.concat("RequestInfo Session Username: ", requestParams.getSession().getUsername(), line);
          SBDumper.Dumper.writeString( TSBDumperDetailLevel.ddlDebug, scope.owner.getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "DoRequestHeadersReceived", line[0] ) ;
        }
        line = new String[1];
        ArrayHelper.clearFrom(line, 0);
        line[0] = "";
        ArrayHelper.concat("RequestInfo RequireOAuth2: ", SBUtils.sbBoolToStr( requestParams.getRequireOAuth2()), line);
        SBDumper.Dumper.writeString( TSBDumperDetailLevel.ddlDebug, scope.owner.getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "DoRequestHeadersReceived", line[0] ) ;
        line = new String[1];
        ArrayHelper.clearFrom(line, 0);
        line[0] = "";
        ArrayHelper.concat("RequestInfo SkipAuth: ", SBUtils.sbBoolToStr( requestParams.getSkipAuth()), line);
        SBDumper.Dumper.writeString( TSBDumperDetailLevel.ddlDebug, scope.owner.getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "DoRequestHeadersReceived", line[0] ) ;
      }
      line = new String[1];
      ArrayHelper.clearFrom(line, 0);
      line[0] = "";
      ArrayHelper.concat("Accept: ", SBUtils.sbBoolToStr( TSBBoolean.assign(accept)), line);
      SBDumper.Dumper.writeString( TSBDumperDetailLevel.ddlDebug, scope.owner.getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "DoRequestHeadersReceived", line[0] ) ;
    }
  }

  /**
   * Fired after a session has been removed from the manager, either on logout or because it
   * expired, and before it is freed.
   */
  public static final void doSessionDestroy(HTTPSServerScope scope, TElHTTPServerRequestParams requestParams, TElHTTPSession session)
  {
    String[] line;

    if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
    {
      line = new String[1];
      ArrayHelper.clearFrom(line, 0);
      line[0] = "";
      ArrayHelper.concat("RequestInfo URL: ", requestParams.getURL(), line);
      SBDumper.Dumper.writeString( TSBDumperDetailLevel.ddlDebug, scope.owner.getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "DoSessionDestroy", line[0] ) ;
    }
    if (scope.owner.FOnSessionDestroy.method.method != null)
      scope.owner.FOnSessionDestroy.invoke(scope.owner, requestParams, session);
  }

  /**
   * Fired after the 101 response has gone out and the request params are freed, so the handler
   * gets a WebSocket server ready to use.
   */
  public static final void doWebSocketConnectionEstablished(HTTPSServerScope scope)
  {
    if (scope.owner.FOnWebSocketConnectionEstablished.method.method != null)
      scope.owner.FOnWebSocketConnectionEstablished.invoke(scope.owner, scope.owner.FWSServer);
  }

  /**
   * Splits the Authorization value at spaces; exactly two parts, the first equal to FTokenType,
   * give the token. Example: "Bearer abc" gives "abc", while "Bearer a b" (three parts) or "Basic
   * abc" gives nothing and false.
   */
  public static final boolean extractAccessToken(HTTPSServerScope scope, TElHTTPServerRequestParams requestparams, String[] token)
  {
    boolean result = false;
    String[] arr;
    String[] line;
    String tmp;

    // The out value starts null, so callers see null on failure.
    token[0] = null;
    ArrayHelper.clearFrom(new String[0], 0);
    // Reads the server's current request, not the requestparams argument.
    tmp = scope.owner.FCurrentRequestParams.getAuthorization();
    arr = SBStrUtils.stringSplit(tmp, ' ');
    if (arr != null && arr.length == 2 && SBStrUtils.stringEquals(arr[0], scope.owner.FTokenType))
    {
      token[0] = arr[1];
      line = new String[1];
      ArrayHelper.clearFrom(line, 0);
      // The header text is released once the token has been taken out of it.
      line[0] = tmp;
      SBUtils.releaseString(line);
      if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
      {
        line = new String[1];
        ArrayHelper.clearFrom(line, 0);
        line[0] = "";
        // the token itself is a credential and is not written to the dump
        ArrayHelper.concat("Token: ", "***", line);
        SBDumper.Dumper.writeString( TSBDumperDetailLevel.ddlDebug, scope.owner.getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "ExtractAccessToken", line[0] ) ;
      }
      result = true;
    }
    return result;
  }

  /**
   * Splits the raw header block at each delimiter into the request's custom header list, which is
   * cleared first. The request line becomes entry 0, which parseHeader removes. Example: "GET /
   * HTTP/1.1" CRLF "Host: a" gives two entries.
   */
  public static final void splitHeaders(HTTPSServerScope scope, byte[] headers, byte[] delim)
  {
    int ptr;
    int ptr1 = 0;
    int hp = 0;
    int p = 0;
    String header;
    String[] line;

    // clear

    scope.owner.FCurrentRequestParams.getCustomHeaders().clear();

    // split
    hp = headers != null ? headers.length : 0;
    // Delimiter length, used to step past each delimiter.
    p = delim != null ? delim.length : 0;
    ptr1 = 0;
    do
    {
      // Search starts at the end of the previous delimiter; -1 means no more delimiters.
      ptr = SBStrUtils.sbPos(delim, headers, ptr1);
      if (ptr != -1)
      {
        header = SBUtils.stringOfBytes(SBStrUtils.sbCopy(headers, ptr1, (ptr) - ptr1));
        // The next segment starts right after the delimiter.
        ptr += p;
      }
      else
        header = SBUtils.stringOfBytes(SBStrUtils.sbCopy(headers, ptr1, hp - ptr1));
      // A -1 here ends the loop once the last, unterminated segment has been added.
      ptr1 = ptr;
      scope.owner.FCurrentRequestParams.getCustomHeaders().add(header);
    }
    while (!(ptr == -1));

    // The last header string is released after the loop.
    line = new String[1];
    ArrayHelper.clearFrom(line, 0);
    line[0] = header;
    SBUtils.releaseString(line);
  }

    /**
     * Processes an OAuth 2.0 authorization code request. The method validates the
     * client ID and the requested scope, and if they are valid sets up the current
     * session and sends the confirmation page to the client. Otherwise the error is
     * reported to the client through redirection.
     * 
     * @param Values Parsed list of request parameters
     * @return <c><b>True</b></c> if the request was successfully handled or <c><b>False
     * </b></c>otherwise
     */
    public static final boolean processOAuth2CodeRequest(SBHTTPSServerNestedVars _nv, TElStringList Values)
    {
          boolean result;
          String ClientID = SBStrUtils.EmptyString;
          String RedirectURI = SBStrUtils.EmptyString;
          String Scope = SBStrUtils.EmptyString;
          String State = SBStrUtils.EmptyString;
          boolean RedirectURISupplied;
          TElHTTPOAuth2ApplicationInfo ApplicationInfo;
          String ApplicationName = SBStrUtils.EmptyString;
          byte[] PageContents = null;
          String SupportedScopes = SBStrUtils.EmptyString;

          // client_id and state are used as sent, while redirect_uri and scope are URL-decoded.
          ClientID = Values.value("client_id");
          RedirectURI = SBEncoding.urlDecode ( Values.value("redirect_uri") , false );
          Scope = SBEncoding.urlDecode ( Values.value("scope") , false );
          State = Values.value("state");
          // An empty redirect_uri counts as not supplied.
          RedirectURISupplied = (RedirectURI != null) && (RedirectURI.length() > 0);

          TElDumper Dumper = SBDumper.Dumper;
          if (Dumper != null && Dumper.getLevel().fpcOrdinal() != 0) {
            String[] ClientIDLine = new String[1];
            ArrayHelper.initString(ClientIDLine, 0);
            ClientIDLine[0] = "";
            ArrayHelper.concat("ClientID: ", ClientID, ClientIDLine);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, _nv.self.getInternalObjectID(),
              "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "ProcessOAuth2CodeRequest", ClientIDLine[0]);
            String[] RedirectURILine = new String[1];
            ArrayHelper.initString(RedirectURILine, 0);
            RedirectURILine[0] = "";
            ArrayHelper.concat("RedirectURI: ", RedirectURI, RedirectURILine);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, _nv.self.getInternalObjectID(),
              "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "ProcessOAuth2CodeRequest", RedirectURILine[0]);
            String[] ScopeLine = new String[1];
            ArrayHelper.initString(ScopeLine, 0);
            ScopeLine[0] = "";
            ArrayHelper.concat("Scope: ", Scope, ScopeLine);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, _nv.self.getInternalObjectID(),
              "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "ProcessOAuth2CodeRequest", ScopeLine[0]);
            String[] StateLine = new String[1];
            ArrayHelper.initString(StateLine, 0);
            StateLine[0] = "";
            ArrayHelper.concat("State: ", State, StateLine);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, _nv.self.getInternalObjectID(),
              "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "ProcessOAuth2CodeRequest", StateLine[0]);
          }
          // An unknown client gets unauthorized_client, redirected as query parameters to the
          // supplied redirect_uri, which may be empty.
          ApplicationInfo = _nv.self.FApplicationInfoStorage.find(ClientID);
          result = ApplicationInfo != null;
          if (result)
          {
            // A missing redirect_uri falls back to the registered one. A supplied one must equal
            // the registered one whenever that is set, else a plain 400 is sent and no redirect
            // follows.
            if (!RedirectURISupplied)
            {
              RedirectURI = ApplicationInfo.getRedirectURI();
              RedirectURISupplied = true;
            }
            else if (!SBStrUtils.stringIsEmpty(ApplicationInfo.getRedirectURI()) && !SBStrUtils.stringEquals(RedirectURI, ApplicationInfo.getRedirectURI()))
              return _nv.self.sendStatusCode(400);
            // An empty client_id gets invalid_request.
            if (!SBStrUtils.stringEquals(ClientID , SBStrUtils.EmptyString))
            {
              // The scope is checked only when one was requested and the application lists scopes;
              // otherwise any scope passes. A scope not in the list gets invalid_scope.
              if (!SBStrUtils.stringEquals(Scope , SBStrUtils.EmptyString) && (ApplicationInfo.getScopes().getCount() > 0))
                result = (ApplicationInfo.getScopes().indexOfName(Scope) >= 0);
              if (result)
              {
                // The scope list's value for the scope name is the text shown to the user; an
                // empty value shows the scope name itself.
                SupportedScopes = ApplicationInfo.getScopes().value(Scope);
                if (SupportedScopes == null || SupportedScopes.length() == 0)
                  SupportedScopes = Scope;
                // Fresh random code, access and refresh tokens of FTokenLength characters each are
                // stored in the session before the user has confirmed.
                _nv.self.FCurrentSession.setAuthCode(SBRandom.sbRndString(_nv.self.FTokenLength));
                _nv.self.FCurrentSession.setAccessToken(SBRandom.sbRndString(_nv.self.FTokenLength));
                _nv.self.FCurrentSession.setRefreshToken(SBRandom.sbRndString(_nv.self.FTokenLength));
                // A 32-character random postfix that parseHeader appends to the allow and deny
                // URLs to recognise this session's confirmation.
                _nv.self.FCurrentSession.setConfirmPostfix(SBRandom.sbRndString(32));
                ApplicationName = ApplicationInfo.getName();
                _nv.self.FCurrentSession.setState(State);
                // The grant type recorded here makes the allow-URL handler redirect with ?code=
                // rather than a token fragment.
                _nv.self.FCurrentSession.setGrantType(TSBOAuth2GrantType.oauthAuthorizationCode);
                // Always true by now, because a missing URI was replaced by the registered one
                // above.
                if (RedirectURISupplied)
                  _nv.self.FCurrentSession.setRedirectURL(RedirectURI);
                // The confirmation page is sent with status 200; the result says whether the
                // connection stays open.
                PageContents = _nv.self.prepareConfirmationPage(ApplicationName,SupportedScopes);
                result = _nv.self.sendPageWithStatusCode(200,PageContents);
                // Page bytes and request strings are released after sending.
                byte[][] PageContentsRef = new byte[1][];
                ArrayHelper.initBytes(PageContentsRef, 0);
                PageContentsRef[0] = PageContents;
                SBUtils.releaseArray(PageContentsRef);
                String[] ClientIDRef = new String[1];
                ArrayHelper.initString(ClientIDRef, 0);
                ClientIDRef[0] = ClientID;
                SBUtils.releaseString(ClientIDRef);
                String[] RedirectURIRef = new String[1];
                ArrayHelper.initString(RedirectURIRef, 0);
                RedirectURIRef[0] = RedirectURI;
                SBUtils.releaseString(RedirectURIRef);
                String[] ScopeRef = new String[1];
                ArrayHelper.initString(ScopeRef, 0);
                ScopeRef[0] = Scope;
                SBUtils.releaseString(ScopeRef);
                String[] SupportedScopesRef = new String[1];
                ArrayHelper.initString(SupportedScopesRef, 0);
                SupportedScopesRef[0] = SupportedScopes;
                SBUtils.releaseString(SupportedScopesRef);
                String[] StateRef = new String[1];
                ArrayHelper.initString(StateRef, 0);
                StateRef[0] = State;
                SBUtils.releaseString(StateRef);
                TElDumper ResultDumper = SBDumper.Dumper;
                if (ResultDumper != null && ResultDumper.getLevel().fpcOrdinal() != 0) {
                  String[] ResultLine = new String[1];
                  ArrayHelper.initString(ResultLine, 0);
                  ResultLine[0] = "";
                  ArrayHelper.concat("Result: ", SBUtils.sbBoolToStr(result), ResultLine);
                  SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, _nv.self.getInternalObjectID(),
                    "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "ProcessOAuth2CodeRequest", ResultLine[0]);
                }
                // The success path returns here after dumping the result.
                return result;
              }
              else
                result = _nv.self.sendErrorViaRedirection(RedirectURI,"invalid_scope",State,TSBOAUTH2ErrorReportType.oerParam);
            }
            else
              result = _nv.self.sendErrorViaRedirection(RedirectURI,"invalid_request",State,TSBOAUTH2ErrorReportType.oerParam);
          }
          else
            result = _nv.self.sendErrorViaRedirection(RedirectURI,"unauthorized_client",State,TSBOAUTH2ErrorReportType.oerParam);
          // Error paths return the redirect result, which says whether the connection stays open.
          return result;
    
    }


    /**
     * Processes an OAuth 2.0 implicit token request. The method validates the
     * client ID and the requested scope, and if they are valid sets up the current
     * session and sends the confirmation page to the client. Otherwise the error is
     * reported to the client through redirection.
     * 
     * @param Values Parsed list of request parameters
     * @return <c><b>True</b></c> if the request was successfully handled or <c><b>False
     * </b></c>otherwise
     */
    public static final boolean processOAuth2TokenRequest(SBHTTPSServerNestedVars _nv, TElStringList Values)
    {
          boolean result;
          String ClientID = SBStrUtils.EmptyString;
          String RedirectURI = SBStrUtils.EmptyString;
          String Scope = SBStrUtils.EmptyString;
          String State = SBStrUtils.EmptyString;
          boolean RedirectURISupplied;
          TElHTTPOAuth2ApplicationInfo ApplicationInfo;
          String ApplicationName = SBStrUtils.EmptyString;
          byte[] PageContents = null;
          String SupportedScopes = SBStrUtils.EmptyString;

          // Same parameter handling as the code request: redirect_uri and scope URL-decoded,
          // client_id and state as sent.
          ClientID = Values.value("client_id");
          RedirectURI = SBEncoding.urlDecode ( Values.value("redirect_uri") , false );
          Scope = SBEncoding.urlDecode ( Values.value("scope") , false );
          State = Values.value("state");
          RedirectURISupplied = (RedirectURI != null) && (RedirectURI.length() > 0);

          TElDumper Dumper = SBDumper.Dumper;
          if (Dumper != null && Dumper.getLevel().fpcOrdinal() != 0) {
            String[] ClientIDLine = new String[1];
            ArrayHelper.initString(ClientIDLine, 0);
            ClientIDLine[0] = "";
            ArrayHelper.concat("ClientID: ", ClientID, ClientIDLine);
            SBDumper.Dumper.writeString(
              TSBDumperDetailLevel.ddlDebug,
              _nv.self.getInternalObjectID(),
              "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "ProcessOAuth2TokenRequest", ClientIDLine[0]);
            String[] RedirectURILine = new String[1];
            ArrayHelper.initString(RedirectURILine, 0);
            RedirectURILine[0] = "";
            ArrayHelper.concat("RedirectURI: ", RedirectURI, RedirectURILine);
            SBDumper.Dumper.writeString(
              TSBDumperDetailLevel.ddlDebug,
              _nv.self.getInternalObjectID(),
              "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "ProcessOAuth2TokenRequest", RedirectURILine[0]);
            String[] ScopeLine = new String[1];
            ArrayHelper.initString(ScopeLine, 0);
            ScopeLine[0] = "";
            ArrayHelper.concat("Scope: ", Scope, ScopeLine);
            SBDumper.Dumper.writeString(
              TSBDumperDetailLevel.ddlDebug, _nv.self.getInternalObjectID(),
              "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "ProcessOAuth2TokenRequest", ScopeLine[0]);
            String[] StateLine = new String[1];
            ArrayHelper.initString(StateLine, 0);
            StateLine[0] = "";
            ArrayHelper.concat("State: ", State, StateLine);
            SBDumper.Dumper.writeString(
              TSBDumperDetailLevel.ddlDebug,
              _nv.self.getInternalObjectID(),
              "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "ProcessOAuth2TokenRequest", StateLine[0]);
          }
          // An unknown client gets unauthorized_client, reported in the fragment of the supplied
          // redirect_uri.
          ApplicationInfo = _nv.self.FApplicationInfoStorage.find(ClientID);
          result = ApplicationInfo != null;
          if (result)
          {
            // Redirect URI rules match the code request: the registered URI fills in a missing one
            // and must equal a supplied one when set.
            if (!RedirectURISupplied)
            {
              RedirectURI = ApplicationInfo.getRedirectURI();
              RedirectURISupplied = true;
            }
            else if (!SBStrUtils.stringIsEmpty(ApplicationInfo.getRedirectURI()) && !SBStrUtils.stringEquals(RedirectURI, ApplicationInfo.getRedirectURI()))
              return _nv.self.sendStatusCode(400);
            // An empty client_id gets invalid_request in the fragment.
            if (!SBStrUtils.stringEquals(ClientID , SBStrUtils.EmptyString))
            {
              // The same scope rule as the code request, with invalid_scope reported in the
              // fragment.
              if (!SBStrUtils.stringEquals(Scope , SBStrUtils.EmptyString) && (ApplicationInfo.getScopes().getCount() > 0))
                result = (ApplicationInfo.getScopes().indexOfName(Scope) >= 0);
              if (result)
              {
                SupportedScopes = ApplicationInfo.getScopes().value(Scope);
                if (SupportedScopes == null || SupportedScopes.length() == 0)
                  SupportedScopes = Scope;
                // All three tokens are generated even though this grant hands out only the access
                // token in the allow redirect.
                _nv.self.FCurrentSession.setAuthCode(SBRandom.sbRndString(_nv.self.FTokenLength));
                _nv.self.FCurrentSession.setAccessToken(SBRandom.sbRndString(_nv.self.FTokenLength));
                _nv.self.FCurrentSession.setRefreshToken(SBRandom.sbRndString(_nv.self.FTokenLength));
                _nv.self.FCurrentSession.setConfirmPostfix(SBRandom.sbRndString(32));
                ApplicationName = ApplicationInfo.getName();
                _nv.self.FCurrentSession.setState(State);
                // The implicit grant type makes the allow-URL handler put the access token, type,
                // lifetime and state in the fragment.
                _nv.self.FCurrentSession.setGrantType(TSBOAuth2GrantType.oauthImplicit);
                if (RedirectURISupplied)
                  _nv.self.FCurrentSession.setRedirectURL(RedirectURI);
                // The confirmation page uses the same template and postfix URLs as the code grant.
                PageContents = _nv.self.prepareConfirmationPage(ApplicationName,SupportedScopes);
                result = _nv.self.sendPageWithStatusCode(200,PageContents);
                byte[][] PageContentsRef = new byte[1][];
                ArrayHelper.initBytes(PageContentsRef, 0);
                PageContentsRef[0] = PageContents;
                SBUtils.releaseArray(PageContentsRef);
                String[] ClientIDRef = new String[1];
                ArrayHelper.initString(ClientIDRef, 0);
                ClientIDRef[0] = ClientID;
                SBUtils.releaseString(ClientIDRef);
                String[] RedirectURIRef = new String[1];
                ArrayHelper.initString(RedirectURIRef, 0);
                RedirectURIRef[0] = RedirectURI;
                SBUtils.releaseString(RedirectURIRef);
                String[] ScopeRef = new String[1];
                ArrayHelper.initString(ScopeRef, 0);
                ScopeRef[0] = Scope;
                SBUtils.releaseString(ScopeRef);
                String[] SupportedScopesRef = new String[1];
                ArrayHelper.initString(SupportedScopesRef, 0);
                SupportedScopesRef[0] = SupportedScopes;
                SBUtils.releaseString(SupportedScopesRef);
                String[] StateRef = new String[1];
                ArrayHelper.initString(StateRef, 0);
                StateRef[0] = State;
                SBUtils.releaseString(StateRef);
                TElDumper ResultDumper = SBDumper.Dumper;
                if (ResultDumper != null && ResultDumper.getLevel().fpcOrdinal() != 0) {
                  String[] ResultLine = new String[1];
                  ArrayHelper.initString(ResultLine, 0);
                  ResultLine[0] = "";
                  ArrayHelper.concat("Result: ", SBUtils.sbBoolToStr(result), ResultLine);
                  SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, _nv.self.getInternalObjectID(),
                    "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "ProcessOAuth2TokenRequest", ResultLine[0]);
                }
                // Success returns after dumping; the error paths fall through to the end.
                return result;
              }
              else
                result = _nv.self.sendErrorViaRedirection(RedirectURI,"invalid_scope",State,TSBOAUTH2ErrorReportType.oerFragment);
            }
            else
              result = _nv.self.sendErrorViaRedirection(RedirectURI,"invalid_request",State,TSBOAUTH2ErrorReportType.oerFragment);
          }
          else
            result = _nv.self.sendErrorViaRedirection(RedirectURI,"unauthorized_client",State,TSBOAUTH2ErrorReportType.oerFragment);
          // Error paths use fragment reporting, matching how this grant returns tokens.
          return result;

    }

    /**
     * Intentionally empty.
     */
    public static void fpc_init_typed_consts_helper() {
    }

    /**
     * Adds one WWW-Authenticate line per enabled scheme, Basic first. The Digest line carries the
     * realm, qop "auth", a nonce (base64 of the current UTC time followed by 10 hex digits from 5
     * random bytes), an opaque value of 32 hex digits from 16 random bytes, and stale=TRUE when
     * asked. Nothing is added when both schemes are off.
     */
    public final void addAuthHeaders(TElStringList list, boolean stale) {
        {

            // With the default realm this yields: WWW-Authenticate: Basic realm="ObnoRix"
            if (getAuthBasic()) {
                {
                    String[] basicHeader = new String[1];
                    ArrayHelper.initStringSlot(basicHeader, 0);
                    basicHeader[0] = "";
                    String[] basicParts = new String[3];
                    ArrayHelper.initStringSlot(basicParts, 0);
                    basicParts[0] = "WWW-Authenticate: Basic realm=\"";
                    // The realm is inserted as it is.
                    basicParts[1] = getAuthRealm();
                    basicParts[2] = "\"";
                    ArrayHelper.concatAll(basicHeader, basicParts);
                    list.add(basicHeader[0]);
                }
            }

            if (getAuthDigest()) {
                {
                    // The Digest header is built in steps: the realm part here, then the nonce,
                    // then the opaque value, then stale.
                    String[] digestHeader = new String[1];
                    ArrayHelper.initStringSlot(digestHeader, 0);
                    digestHeader[0] = "";
                    String[] digestParts = new String[3];
                    ArrayHelper.initStringSlot(digestParts, 0);
                    digestParts[0] = "WWW-Authenticate: Digest realm=\"";
                    digestParts[1] = getAuthRealm();
                    digestParts[2] = "\", qop=\"auth\", nonce=\"";
                    ArrayHelper.concatAll(digestHeader, digestParts);
                    String header = digestHeader[0];
                    // 5 random bytes print as 10 hex digits.
                    byte[] nonceBytes = SBHTTPSServer.generateRandomArray(5);
                    String nonceHex = SBStrUtils.lowerCase(
                            SBBufferUtils.binaryToString(nonceBytes));
                    // The time part is what validateDigestNonce later decodes from the first 20
                    // nonce characters to judge the nonce's age.
                    String timeStamp = SBEncoding.base64EncodeString(
                            SBDateUtils.dateTimeToUTCTime(SBDateUtils.dateTimeUtcNow(), false),
                            true
                    );
                    // The nonce is the encoded current time followed by the zero-padded random hex
                    String[] nonceHolder = new String[1];
                    ArrayHelper.initStringSlot(nonceHolder, 0);
                    nonceHolder[0] = nonceHex;
                    // Padding with '0' (character 48) keeps the random part at 10 digits.
                    int nonceHexLength = nonceHex == null ? 0 : nonceHex.length();
                    ArrayHelper.concat(timeStamp, SBStrUtils.suffixString(
                            nonceHex, 10 - nonceHexLength, (char) 48
                    ), nonceHolder);
                    String nonce = nonceHolder[0];
                    {
                        // Nonce and the opaque attribute's opening are appended to the header
                        // text.
                        String[] opaqueHeader = new String[1];
                        ArrayHelper.initStringSlot(opaqueHeader, 0);
                        opaqueHeader[0] = header;
                        String[] opaqueParts = new String[3];
                        ArrayHelper.initStringSlot(opaqueParts, 0);
                        opaqueParts[0] = header;
                        opaqueParts[1] = nonce;
                        opaqueParts[2] = "\", opaque=\"";
                        ArrayHelper.concatAll(opaqueHeader, opaqueParts);
                        header = opaqueHeader[0];
                    }
                    {
                        // The random bytes and the nonce string are released once placed in the
                        // header.
                        byte[][] nonceBytesHolder = new byte[1][];
                        ArrayHelper.initByteSlot(nonceBytesHolder, 0);
                        nonceBytesHolder[0] = nonceBytes;
                        SBUtils.releaseArray(nonceBytesHolder);
                    }
                    {
                        String[] nonceRelease = new String[1];
                        ArrayHelper.initStringSlot(nonceRelease, 0);
                        nonceRelease[0] = nonce;
                        SBUtils.releaseString(nonceRelease);
                    }
                    // 16 random bytes print as 32 hex digits, padded in front with zeros if
                    // shorter.
                    byte[] opaqueBytes = SBHTTPSServer.generateRandomArray(16);
                    String opaqueHex = SBStrUtils.lowerCase(
                            SBBufferUtils.binaryToString(opaqueBytes));
                    String opaque = SBStrUtils.prefixString(
                            opaqueHex, 32 - (opaqueHex == null ? 0 : opaqueHex.length()), (char) 48);
                    String[] finalHeader = new String[1];
                    ArrayHelper.initStringSlot(finalHeader, 0);
                    finalHeader[0] = header;
                    String[] finalParts = new String[3];
                    ArrayHelper.initStringSlot(finalParts, 0);
                    finalParts[0] = header;
                    finalParts[1] = opaque;
                    finalParts[2] = "\"";
                    ArrayHelper.concatAll(finalHeader, finalParts);
                    header = finalHeader[0];
                    // Stale tells the client the nonce expired while its credentials were right;
                    // validateDigestNonce passes true.
                    if (stale) {
                        String[] staleHeader = new String[1];
                        ArrayHelper.initStringSlot(staleHeader, 0);
                        staleHeader[0] = header;
                        ArrayHelper.concat(header, ", stale=TRUE", staleHeader);
                        header = staleHeader[0];
                    }
                    // The finished Digest line goes in after the Basic line when both schemes are
                    // on.
                    list.add(header);
                    {
                        byte[][] opaqueBytesHolder = new byte[1][];
                        ArrayHelper.initByteSlot(opaqueBytesHolder, 0);
                        opaqueBytesHolder[0] = opaqueBytes;
                        SBUtils.releaseArray(opaqueBytesHolder);
                    }
                    {
                        String[] opaqueRelease = new String[1];
                        ArrayHelper.initStringSlot(opaqueRelease, 0);
                        opaqueRelease[0] = opaque;
                        SBUtils.releaseString(opaqueRelease);
                    }
                }
            }

        }
    }

    @Override
    public final void addCertTypeHandler(TElSSLCertificateTypeHandler handler) {
        // Certificate type handlers live in the TLS engine; this object only forwards.
        FServer.addCertTypeHandler(handler);
    }

    /**
     * Copies TLS settings from another engine into FServer.
     */
    public final void assignTLSParamsFromTemplate(TElSSLServer template) throws EConvertError {
        FServer.assignFromTemplate(template);
    }

    /**
     * Decides whether the current request may proceed, sending the challenge or status itself when
     * not. Requests not needing authorization, or marked SkipAuth, pass. Web-form mode needs a
     * session (401 if none) that is authenticated (login page if not). Otherwise an Authorization
     * header picks Basic or Digest when enabled, a header of another scheme returns false without
     * sending a response, and no header sends a 401 challenge.
     */
    public final boolean checkAuthorization() {
        // Nested vars hand this server to the static Basic and Digest checkers.
        HttpsServerCheckAuthorizationNestedVars vars = new HttpsServerCheckAuthorizationNestedVars();
        vars.server = this;

        {

            if (FCurrentRequestParams.getRequireAuth() && !vars.server.FCurrentRequestParams.getSkipAuth()) {
                {
                    if (vars.server.getAuthWebForm()) {
                        if (vars.server.FCurrentSession == null) {
                            // No session at all means the session manager is absent or the session
                            // was dropped, so a plain 401 goes out.
                            vars.server.sendStatusCode(401);
                            return false;
                        }
                        if (!vars.server.FCurrentSession.getAuthenticated()) {
                            // An unauthenticated session is served the login form rather than a
                            // 401.
                            vars.server.sendAuthRequiredPage();
                            return false;
                        }
                    } else {
                        if (!SBStrUtils.stringIsEmpty(vars.server.FCurrentRequestParams.getAuthorization())) {
                            if (vars.server.getAuthBasic() && SBStrUtils.stringStartsWith(
                                    SBStrUtils.stringToUpper(vars.server.FCurrentRequestParams.getAuthorization()), "BASIC")) {
                                // Position 7 (1-based) skips "Basic "; the checker sends its own
                                // 401 on failure.
                                return TSBBoolean.assign(checkBasicAuth(vars, SBStrUtils.stringSubstring(
                                        vars.server.FCurrentRequestParams.getAuthorization(), 7)));
                            } else {
                                if (vars.server.getAuthDigest() && SBStrUtils.stringStartsWith(
                                        SBStrUtils.stringToUpper(vars.server.FCurrentRequestParams.getAuthorization()), "DIGEST")) {
                                    // Position 8 (1-based) skips "Digest ".
                                    return TSBBoolean.assign(checkDigestAuth(vars, SBStrUtils.stringSubstring(
                                            vars.server.FCurrentRequestParams.getAuthorization(), 8)));
                                }
                                // A disabled scheme or an unknown one is refused here without a
                                // response being sent.
                                return false;
                            }
                        } else {
                            // No credentials: a non-stale challenge listing the enabled schemes.
                            vars.server.sendAuthRequired(false);
                            return false;
                        }
                    }
                }
            }

            return true;
        }
    }

    /**
     * Creates the TLS engine and binds each of its events to a method of this object by name and
     * parameter types, then creates the four body processors and sets the defaults.
     * FAllowKeepAlive is not set, so it starts false and responses built by this class close the
     * connection until it is enabled.
     */
    public TElHTTPSServer() {
        super();
        FServer = new TElSSLServer();
        // TLS events are routed to this server's handlers, looked up by name and parameter types
        FServer.setOnSend(new TSBSendEvent(this, "doSend", new Class[] {DestructibleObject.class, byte[].class}));
        FServer.setOnReceive(new TSBReceiveEvent(this, "doReceive", new Class[] {DestructibleObject.class, byte[].class, int.class, TSBInteger.class}));
        // Decrypted application data from the engine enters the HTTP parser through intDoData.
        FServer.setOnData(new TSBDataEvent(this, "intDoData", new Class[] {DestructibleObject.class, byte[].class}));
        FServer.setOnOpenConnection(new TSBOpenConnectionEvent(this, "doOpenConnection", new Class[] {DestructibleObject.class}));
        FServer.setOnCertificateValidate(new TSBCertificateValidateEvent(this, "doCertificateValidate", new Class[] {DestructibleObject.class, TElX509Certificate.class, TElX509CertificateValidateResult.class}));
        FServer.setOnCiphersNegotiated(new TSBCiphersNegotiatedEvent(this, "doCiphersNegotiated", new Class[] {DestructibleObject.class}));
        // TLS errors reach doSSLError, which is the only forwarder left overridable.
        FServer.setOnError(new TSBErrorEvent(this, "doSSLError", new Class[] {DestructibleObject.class, int.class, boolean.class, boolean.class}));
        FServer.setOnExtensionsReceived(new TSBExtensionsReceivedEvent(this, "doExtensionsReceived", new Class[] {DestructibleObject.class, TSBSSLExtensionDisposition.class}));
        FServer.setOnExtensionsPrepared(new TSBExtensionsPreparedEvent(this, "doExtensionsPrepared", new Class[] {DestructibleObject.class, TSBSSLExtensionDisposition.class}));
        FServer.setOnKeyNeeded(new TSBServerKeyNeededEvent(this, "doKeyNeeded", new Class[] {DestructibleObject.class, byte[].class, TSBInteger.class}));
        FServer.setOnCloseConnection(new TSBCloseConnectionEvent(this, "doCloseConnection", new Class[] {DestructibleObject.class, TSBCloseReason.class}));
        FServer.setOnRenegotiationStart(new TSBRenegotiationStartEvent(this, "doRenegotiationStart", new Class[] {DestructibleObject.class, boolean.class, TSBBoolean.class}));
        FServer.setOnCertificateURLs(new TSBCertificateURLsEvent(this, "doCertificateURLs", new Class[] {DestructibleObject.class, TElClientCertURLsSSLExtension.class, TElMemoryCertStorage.class}));
        // SRP lookups are routed to doGetSrpDb, which answers false when no handler is set.
        FServer.setOnGetSrpDb(new TSBServerSrpDbNeededEvent(this, "doGetSrpDb", new Class[] {DestructibleObject.class, String.class, byte[].class, byte[].class, byte[].class, byte[].class}));
        // One chunked and one compressed processor per direction; the request pair decodes and the
        // response pair encodes.
        FReqChunkedProcessor = new TElHTTPChunkedProcessor();
        FRespChunkedProcessor = new TElHTTPChunkedProcessor();
        FReqCompressedProcessor = new TElHTTPCompressedProcessor();
        FRespCompressedProcessor = new TElHTTPCompressedProcessor();
        // No WebSocket server until a request qualifies for an upgrade.
        FWSServer = null;
        // Automatic 403 for requests vetoed by an event handler.
        FSendForbiddenAuto = true;
        FAuthRealm = "ObnoRix";
        // Requests carrying a body are closed after server-generated responses by default.
        FCloseConnectionOnUnauthorizedData = true;
        // Authorization defaults are all off: Basic and Digest default to false and web-form is
        // off here.
        FAuthWebForm = false;
        FLoginURL = "/sbb/login";
        FLogoutURL = "/sbb/logout";
        // The login template has %URL%, %LOGIN%, %PASSWORD%, %CSRF% and %CSRF_TOKEN% placeholders
        // for sendAuthRequiredPage.
        FAuthFormTemplate = "<html><head><title>HTTP Login Page</title></head><body><center>"
                + "<h1>Enter login credentials</h2>" + "<form action=\"%URL%\" method=\"POST\">"
                + "Login:<br/>" + "<input type=\"text\" name=\"%LOGIN%\"/><br/>" + "Password:<br/>"
                + "<input type=\"password\" name=\"%PASSWORD%\"/><br/>"
                + "<input type=\"hidden\" name=\"%CSRF%\" value=\"%CSRF_TOKEN%\"/>"
                + "<input type=\"submit\" value=\"Login\"/>"
                + "</form></center></body></html>";
        // 10,240 bytes for collected login and token bodies.
        FLoginRequestSizeLimit = 10 * 1024;
        // Session lifetime passed to generate: 1,800,000.
        FSessionTTL = 30 * 60 * 1000;
        // Token lifetime of 3600 seconds.
        FTokenTTL = 3600;
        FSessionCookieName = "SECUREBLACKBOXSESSION";
        FCurrentSession = null;
        FAuthFormLoginFieldName = "login";
        FAuthFormPasswordFieldName = "password";
        FCSRFFieldName = "_csrf";
        FAfterLogoutPage = "/";
        // OAuth2 is off by default, so the token, authorize and confirmation URLs below are
        // ignored until it is enabled.
        FUseOAuth2 = false;
        FAuthorizationURL = "/oauth";
        FTokenURL = "/token";
        FAuthDenyURL = "/oauth/deny";
        FAuthAllowURL = "/oauth/allow";
        // The confirmation template's two buttons navigate to %ALLOW_URL% or %DENY_URL%, each
        // filled with the configured URL plus the session's confirm postfix.
        FConfirmPageTemplate = "<html><head><title>ObnoRix OAuth2 Confirmation Page</title></head><body>"
                + "<center><h1>An application would like to connect to your account!</h1>"
                + "<h2>The application %APPNAME% would like the ability to access:" + "</h2><h3>%SCOPE%</h3>"
                + "<button type=\"button\" id=\"yes\">Yes</button>"
                + "<button type=\"button\" id=\"no\">No</button></center>" + "<script>"
                + "document.getElementById('yes').onclick = function() {"
                + "window.location = \"%ALLOW_URL%\";" + "};" + "document.getElementById('no').onclick = function() {"
                + "window.location = \"%DENY_URL%\";" + "};</script>"
                + "</body></html>";
        // No cookie is pending until a session is created.
        FCurrentCookie = SBStrUtils.EmptyString;
        FTokenType = "Bearer";
        FAuthorizationDeniedPage = SBStrUtils.EmptyString;
        // The body event is on by default.
        FFireOnBodyEvent = true;
        // Tokens are 40 random characters long.
        FTokenLength = 40;
        // CSRF protection is on, so the login form carries a per-session token that must come back
        // with the POST.
        FUseCSRFAttacksProtection = true;
        // Three form login tries per session before 403.
        FMaxLoginAttempts = 3;
        FAllowOptionsResponseWithoutAuth = false;
    }

    /**
     * Frees what this object created or holds as current state: the WebSocket server first, then
     * the TLS engine, request and response params, the four processors, the carry-over buffer and
     * the configuration strings, before the base class. The application storage, session manager
     * and current session are left alone.
     */
    @Override
    public void Destroy() {

        // The WebSocket server is freed before the TLS engine it was bound to.
        if (FWSServer != null) {

            Object[] holder = new Object[1];
            holder[0] = FWSServer;
            SBUtils.freeAndNil(holder);
            FWSServer = (TElWebSocketServer) holder[0];
        }

        {

            // The TLS engine goes before the HTTP state that its callbacks would use.
            Object[] holder = new Object[1];
            holder[0] = FServer;
            SBUtils.freeAndNil(holder);
            FServer = (TElSSLServer) holder[0];
        }

        {

            // Request and response params may already be null between requests; freeAndNil is
            // given whatever is there.
            Object[] holder = new Object[1];
            holder[0] = FCurrentRequestParams;
            SBUtils.freeAndNil(holder);
            FCurrentRequestParams = (TElHTTPServerRequestParams) holder[0];
        }

        {

            Object[] holder = new Object[1];
            holder[0] = FCurrentResponseParams;
            SBUtils.freeAndNil(holder);
            FCurrentResponseParams = (TElHTTPServerResponseParams) holder[0];
        }

        {

            // All four processors are freed.
            Object[] holder = new Object[1];
            holder[0] = FReqChunkedProcessor;
            SBUtils.freeAndNil(holder);
            FReqChunkedProcessor = (TElHTTPChunkedProcessor) holder[0];
        }

        {

            Object[] holder = new Object[1];
            holder[0] = FRespChunkedProcessor;
            SBUtils.freeAndNil(holder);
            FRespChunkedProcessor = (TElHTTPChunkedProcessor) holder[0];
        }

        {

            Object[] holder = new Object[1];
            holder[0] = FReqCompressedProcessor;
            SBUtils.freeAndNil(holder);
            FReqCompressedProcessor = (TElHTTPCompressedProcessor) holder[0];
        }

        {

            Object[] holder = new Object[1];
            holder[0] = FRespCompressedProcessor;
            SBUtils.freeAndNil(holder);
            FRespCompressedProcessor = (TElHTTPCompressedProcessor) holder[0];
        }

        {

            // Buffered bytes are released through a holder.
            byte[][] holder = new byte[1][];
            ArrayHelper.initByteSlot(holder, 0);
            holder[0] = FInBuffer;
            SBUtils.releaseArray(holder);
            FInBuffer = holder[0];
        }

        {

            // Configuration strings are passed through releaseString one by one, each holder
            // written back to its field.
            String[] holder = new String[1];
            ArrayHelper.initStringSlot(holder, 0);
            holder[0] = FLoginURL;
            SBUtils.releaseString(holder);
            FLoginURL = holder[0];
        }

        {

            String[] holder = new String[1];
            ArrayHelper.initStringSlot(holder, 0);
            holder[0] = FLogoutURL;
            SBUtils.releaseString(holder);
            FLogoutURL = holder[0];
        }

        {

            String[] holder = new String[1];
            ArrayHelper.initStringSlot(holder, 0);
            holder[0] = FAuthFormTemplate;
            SBUtils.releaseString(holder);
            FAuthFormTemplate = holder[0];
        }

        {

            String[] holder = new String[1];
            ArrayHelper.initStringSlot(holder, 0);
            holder[0] = FSessionCookieName;
            SBUtils.releaseString(holder);
            FSessionCookieName = holder[0];
        }

        {

            String[] holder = new String[1];
            ArrayHelper.initStringSlot(holder, 0);
            holder[0] = FAuthFormLoginFieldName;
            SBUtils.releaseString(holder);
            FAuthFormLoginFieldName = holder[0];
        }

        {

            String[] holder = new String[1];
            ArrayHelper.initStringSlot(holder, 0);
            holder[0] = FAuthFormPasswordFieldName;
            SBUtils.releaseString(holder);
            FAuthFormPasswordFieldName = holder[0];
        }

        {

            String[] holder = new String[1];
            ArrayHelper.initStringSlot(holder, 0);
            holder[0] = FAfterLogoutPage;
            SBUtils.releaseString(holder);
            FAfterLogoutPage = holder[0];
        }

        {

            String[] holder = new String[1];
            ArrayHelper.initStringSlot(holder, 0);
            holder[0] = FAuthorizationURL;
            SBUtils.releaseString(holder);
            FAuthorizationURL = holder[0];
        }

        {

            String[] holder = new String[1];
            ArrayHelper.initStringSlot(holder, 0);
            holder[0] = FConfirmPageTemplate;
            SBUtils.releaseString(holder);
            FConfirmPageTemplate = holder[0];
        }

        {

            String[] holder = new String[1];
            ArrayHelper.initStringSlot(holder, 0);
            holder[0] = FAuthDenyURL;
            SBUtils.releaseString(holder);
            FAuthDenyURL = holder[0];
        }

        {

            String[] holder = new String[1];
            ArrayHelper.initStringSlot(holder, 0);
            holder[0] = FAuthAllowURL;
            SBUtils.releaseString(holder);
            FAuthAllowURL = holder[0];
        }

        {

            String[] holder = new String[1];
            ArrayHelper.initStringSlot(holder, 0);
            holder[0] = FCurrentCookie;
            SBUtils.releaseString(holder);
            FCurrentCookie = holder[0];
        }

        {

            String[] holder = new String[1];
            ArrayHelper.initStringSlot(holder, 0);
            holder[0] = FTokenURL;
            SBUtils.releaseString(holder);
            FTokenURL = holder[0];
        }

        {

            String[] holder = new String[1];
            ArrayHelper.initStringSlot(holder, 0);
            holder[0] = FTokenType;
            SBUtils.releaseString(holder);
            FTokenType = holder[0];
        }

        {

            String[] holder = new String[1];
            ArrayHelper.initStringSlot(holder, 0);
            holder[0] = FAuthorizationDeniedPage;
            SBUtils.releaseString(holder);
            FAuthorizationDeniedPage = holder[0];
        }

        {

            String[] holder = new String[1];
            ArrayHelper.initStringSlot(holder, 0);
            holder[0] = FCSRFFieldName;
            SBUtils.releaseString(holder);
            FCSRFFieldName = holder[0];
        }

        // Base class teardown runs last, after everything this class owns.
        super.Destroy();
    }

    /**
     * Closes the WebSocket layer first, then TLS, then resets both compressors so a reopened
     * connection starts with fresh compression state. For a non-silent close, TLS data keeps being
     * pumped until the WebSocket server reports inactive, so its closing exchange can complete.
     */
    @Override
    public void close(boolean silent) {
        // The silent flag is dumped before anything is closed.
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
            String[] message = new String[1];
            ArrayHelper.initStringSlot(message, 0);
            message[0] = "";
            ArrayHelper.concat("Silent: ", SBUtils.sbBoolToStr(silent), message);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(),
                    "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "Close", message[0]);
        }
        if (FWSServer != null) {
            FWSServer.close(silent);
            if (!silent) {
                // Keep pumping TLS data until the WebSocket layer has finished closing
                while (FWSServer.getActive()) {
                    // Each pass lets the engine process pending data, which moves the WebSocket
                    // close forward.
                    FServer.dataAvailable();
                }
            }
        }
        // TLS closes after the WebSocket layer, with the same silent flag.
        FServer.close(silent);
        // Chunked processors are not reset here because each header parse and header build
        // reinitialises them.
        FReqCompressedProcessor.reset();
        FRespCompressedProcessor.reset();
    }

    /**
     * Builds the status line and header block as UTF-8 bytes ending in an empty line. Order:
     * status line, Set-Cookie lines, Connection, Location, Server, dates, Content-Type,
     * Content-Length, Accept-Ranges, Transfer-Encoding, Content-Encoding, Content-Range, then
     * custom headers, after which OnPreparedHeaders may edit the list. Both response encoders are
     * reinitialised before returning.
     */
    public final byte[] composeResponseHeader(TElHTTPServerResponseParams Params) {
        // Nested vars give getResponseCookies access to this server and its current response.
        HttpsServerComposeResponseHeaderNestedVars _v = new HttpsServerComposeResponseHeaderNestedVars();
        _v.server = this;
        // Header lines are collected in a list so cookies can be inserted after the status line
        // and the handler can edit them; the list is freed in finally.
        TElStringList tmpHdrs = new TElStringList();
        byte[] result = null;
        try
        {
            String tmpReasonPhrase = Params.getReasonPhrase();
            // An empty reason phrase is replaced by the default for the status code.
            if ((tmpReasonPhrase == null) || (tmpReasonPhrase.length() == 0))
                tmpReasonPhrase = SBHTTPSServer.getDefaultReasonPhrase(Params.getStatusCode());
            String[] tmpStatusLine = new String[1];
            ArrayHelper.initialize(tmpStatusLine, 0);
            tmpStatusLine[0] = "";
            String[] tmpStatusParts = new String[5];
            ArrayHelper.initialize(tmpStatusParts, 0);
            // Status line = version string for the response's version ordinal, space, code, space,
            // phrase, e.g. the version string followed by " 200 " and the phrase.
            tmpStatusParts[0] = SBHTTPSConstants.HTTPVersionStrings[Params.FHTTPVersion.fpcOrdinal()];
            tmpStatusParts[1] = " ";
            tmpStatusParts[2] = SBStrUtils.intToStr(Params.getStatusCode());
            tmpStatusParts[3] = " ";
            tmpStatusParts[4] = tmpReasonPhrase;
            ArrayHelper.concatAll(tmpStatusLine, tmpStatusParts);
            // The status line is entry 0, which the cookie insertion at index 1 relies on.
            tmpHdrs.add(tmpStatusLine[0]);
            // A WebSocket response always says Connection: Upgrade and Upgrade: websocket.
            // Otherwise keep-alive is announced, and close is announced except for version ordinal
            // 0, which gets no Connection line.
            if (!Params.getWebSocketResponse())
            {
                if (!Params.FRealKeepAlive)
                {
                    if (Params.FHTTPVersion.fpcOrdinal() != 0)
                        tmpHdrs.add("Connection: close");
                }
                else
                    tmpHdrs.add("Connection: keep-alive");
            }
            else
            {
                tmpHdrs.add("Connection: Upgrade");
                tmpHdrs.add("Upgrade: websocket");
            }

            // Location is added only when set, e.g. for redirects.
            if ((Params.getLocation() != null) && (Params.getLocation().length() > 0))
            {
                String[] tmpHeader = new String[1];
                ArrayHelper.initialize(tmpHeader, 0);
                tmpHeader[0] = "";
                ArrayHelper.concat("Location: ", Params.getLocation(), tmpHeader);
                tmpHdrs.add(tmpHeader[0]);
            }
            if ((Params.getServer() != null) && (Params.getServer().length() > 0))
            {
                String[] tmpHeader = new String[1];
                ArrayHelper.initialize(tmpHeader, 0);
                tmpHeader[0] = "";
                ArrayHelper.concat("Server: ", Params.getServer(), tmpHeader);
                tmpHdrs.add(tmpHeader[0]);
            }

            // A date equal to the epoch (new Date(0)) counts as unset and is omitted;
            // Last-Modified and Expires follow the same rule.
            if (!(Params.getDate().equals(new Date(0))))
            {
                String[] tmpHeader = new String[1];
                ArrayHelper.initialize(tmpHeader, 0);
                tmpHeader[0] = "";
                ArrayHelper.concat("Date: ", TElHTTPUtils.dateTimeToHTTPTime(Params.getDate()), tmpHeader);
                tmpHdrs.add(tmpHeader[0]);
            }
            if (!(Params.getLastModified().equals(new Date(0))))
            {
                String[] tmpHeader = new String[1];
                ArrayHelper.initialize(tmpHeader, 0);
                tmpHeader[0] = "";
                ArrayHelper.concat("Last-Modified: ", TElHTTPUtils.dateTimeToHTTPTime(Params.getLastModified()), tmpHeader);
                tmpHdrs.add(tmpHeader[0]);
            }
            if (!(Params.getExpires().equals(new Date(0))))
            {
                String[] tmpHeader = new String[1];
                ArrayHelper.initialize(tmpHeader, 0);
                tmpHeader[0] = "";
                ArrayHelper.concat("Expires: ", TElHTTPUtils.dateTimeToHTTPTime(Params.getExpires()), tmpHeader);
                tmpHdrs.add(tmpHeader[0]);
            }

            // No Content-Type line when the type is empty, as for redirects and status pages.
            if ((Params.getContentType() != null) && (Params.getContentType().length() > 0))
            {
                String[] tmpHeader = new String[1];
                ArrayHelper.initialize(tmpHeader, 0);
                tmpHeader[0] = "";
                ArrayHelper.concat("Content-Type: ", Params.getContentType(), tmpHeader);
                tmpHdrs.add(tmpHeader[0]);
            }

            // Content-Length is written for a non-negative length unless the body is really
            // chunked; -1 omits it.
            if ((Params.getContentLength() >= 0) && !Params.FRealChunked)
            {
                String[] tmpHeader = new String[1];
                ArrayHelper.initialize(tmpHeader, 0);
                tmpHeader[0] = "";
                ArrayHelper.concat("Content-Length: ", SBStrUtils.intToStr(Params.getContentLength()), tmpHeader);
                tmpHdrs.add(tmpHeader[0]);
            }

            // Accept-Ranges is always present, either none or bytes.
            if (!Params.getAcceptRanges())
                tmpHdrs.add("Accept-Ranges: none");
            else
                tmpHdrs.add("Accept-Ranges: bytes");

            if (Params.FRealChunked)
                tmpHdrs.add("Transfer-Encoding: chunked");

            // gzip if gzipped && either deflated && prefer gzip, or not deflated
            if (Params.FRealCompressed)
            {
                // Examples: client accepts both and prefers gzip gives gzip; accepts both without
                // preferring gzip gives deflate; accepts only gzip gives gzip; accepts only
                // deflate gives deflate. sendResponseHeaders sets the encoder with the same rule.
                if ((!Params.FGZipped || (Params.FGZipped && (Params.FDeflated && !Params.FPreferGzip))))
                    tmpHdrs.add("Content-Encoding: deflate");
                else
                    tmpHdrs.add("Content-Encoding: gzip");
            }

            if ((Params.getContentRangeStart() >= 0) && (Params.getContentRangeEnd() > 0))
            {
                String[] tmpRangeStart = new String[1];
                ArrayHelper.initialize(tmpRangeStart, 0);
                tmpRangeStart[0] = "";
                String[] tmpRangeParts = new String[5];
                ArrayHelper.initialize(tmpRangeParts, 0);
                tmpRangeParts[0] = "Content-Range: bytes ";
                tmpRangeParts[1] = SBStrUtils.intToStr(Params.getContentRangeStart());
                tmpRangeParts[2] = "-";
                tmpRangeParts[3] = SBStrUtils.intToStr(Params.getContentRangeEnd());
                tmpRangeParts[4] = "/";
                ArrayHelper.concatAll(tmpRangeStart, tmpRangeParts);
                String tmpHeader = tmpRangeStart[0];
                String[] tmpRange = new String[1];
                ArrayHelper.initialize(tmpRange, 0);
                tmpRange[0] = tmpHeader;
                // Any full size other than -1 is printed as a number.
                if (Params.getContentRangeFullSize() != -1)
                    ArrayHelper.concat(tmpHeader, SBStrUtils.intToStr(Params.getContentRangeFullSize()), tmpRange);
                else
                    ArrayHelper.concat(tmpHeader, "*", tmpRange);
                tmpHdrs.add(tmpRange[0]);
            }

            // Cookie lines depend on SSL mode; see getResponseCookies.
            String tmpResponseCookies = getResponseCookies(_v);
            // Cookies are inserted at index 1, right after the status line.
            if ((tmpResponseCookies != null) && (tmpResponseCookies.length() > 0))
                tmpHdrs.insert(1, tmpResponseCookies);

            // Custom headers come last, in the order the caller added them.
            for (int i = 0; i <= Params.getCustomHeaders().getCount() - 1; i++)
                tmpHdrs.add(Params.getCustomHeaders().getString(i));

            if (_v.server.FOnPreparedHeaders.method.method != null)
            {
                // Exceptions from the handler are rethrown only when the default exception handler
                // says so; otherwise the headers are sent as they stand.
                try
                {
                    _v.server.FOnPreparedHeaders.invoke(_v.server, tmpHdrs);
                }
                catch (Exception e)
                {
                    if (SBBaseClasses.defaultExceptionHandler(e, _v.server.getInternalObjectID()))
                        throw e;
                }
            }

            byte[] tmpSRaw = SBUtils.emptyArray();
            // Each line is UTF-8 encoded and followed by CRLF.
            for (int i = 0; i <= tmpHdrs.getCount() - 1; i++)
                tmpSRaw = SBBufferUtils.sbConcatArrays(tmpSRaw, SBStrUtils.strToUTF8(tmpHdrs.getString(i)), TByteArrayConst.assign_2(SBConstants.CRLFByteArray));
            // One more CRLF ends the header block.
            result = SBBufferUtils.sbConcatArrays(tmpSRaw, TByteArrayConst.assign_2(SBConstants.CRLFByteArray));

        }
        finally
        {
            Object[] t0 = new Object[]{tmpHdrs};
            SBUtils.freeAndNil(t0);
            tmpHdrs = (TElStringList) t0[0];
        }

        // Encoders are reset here so each response body starts a new compressed and chunked
        // stream.
        _v.server.FRespCompressedProcessor.initialize(true);
        _v.server.FRespChunkedProcessor.initialize(true);

        TElDumper dumper = SBDumper.Dumper;
        if ((dumper != null) && (dumper.getLevel().fpcOrdinal() != 0))
        {
            TSBDumperDetailLevel ddlTrace = TSBDumperDetailLevel.ddlTrace;
            SBDumper.Dumper.writeString(ddlTrace, _v.server.getInternalObjectID(), "HTTPServer", "SBHTTPSServer",
                    "TElHTTPSServer", "ComposeResponseHeader", "Result:");
            SBDumper.Dumper.writeBinary(ddlTrace, _v.server.getInternalObjectID(), "HTTPServer", "SBHTTPSServer",
                    "TElHTTPSServer", "ComposeResponseHeader", result, 0, (result != null) ? (result.length) : (0));
        }

        // The caller sends these bytes raw through doSendData, bypassing the body encoders.
        return result;
    }

    /**
     * Applies one of the TLS engine's predefined configurations.
     */
    public final void configureTLS(TSBSSLPredefinedConfiguration preset) {
        FServer.configure(preset);
    }

    /**
     * Lets the TLS engine process pending network data; decrypted data then arrives in intDoData.
     */
    @Override
    public void dataAvailable() {
        FServer.dataAvailable();
    }

    /**
     * Delivers decoded body bytes. While collecting, they are also added to FCollectedData within
     * FLoginRequestSizeLimit, and then they go to the user OnData handler, so collected login and
     * token bodies reach OnData as well.
     */
    public final void doData(byte[] Buffer) {
        TElDumper dumper = SBDumper.Dumper;
        if ((dumper != null) && (dumper.getLevel().fpcOrdinal() != 0))
        {
            TSBDumperDetailLevel ddlTrace = TSBDumperDetailLevel.ddlTrace;
            SBDumper.Dumper.writeString(ddlTrace, getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "DoData", "Buffer:");
            SBDumper.Dumper.writeBinary(ddlTrace, getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "DoData", Buffer, 0, (Buffer != null) ? (Buffer.length) : (0));
        }

        // The limit is checked against the total after appending; e.g. 10,000 collected plus 300
        // new exceeds 10,240 and the 300 bytes are dropped.
        if (FCollectReceivedData)
            if (((Buffer != null) ? (Buffer.length): (0)) + ((FCollectedData != null) ? (FCollectedData.length) : (0)) <= FLoginRequestSizeLimit)
                FCollectedData = SBBufferUtils.sbConcatArrays(FCollectedData, Buffer);

        // Called even for collected form data, which the user handler therefore also receives.
        if (FOnData.method.method != null)
        FOnData.invoke(this, Buffer);
    }

    /**
     * Asks the user handler for a Digest secret. checkDigestAuth calls it with SendToClient false
     * expecting a stored hash and, if that is empty, with true expecting the password, written
     * into APassword. The handler sets Accept. Throws error 100358 when no handler is assigned.
     */
    public void doGetUserDigestAuthInfo(String AUserName, boolean SendToClient, TSBString APassword, TSBBoolean Accept) {
        // Assignment is tested on the copy returned by the getter, which mirrors the field.
        if (getOnGetUserDigestAuthInfo().method.method != null)
            FOnGetUserDigestAuthInfo.invoke(this, FCurrentRequestParams, AUserName, SendToClient, APassword, Accept);
        else
            throw new EElHTTPSServerError(100358, "Unable to authorize the user using Digest authentication: OnGetUserDigestAuthInfo event handler has not been assigned.");

        // User name and password are dumped as asterisks of the same length.
        TElDumper dumper = SBDumper.Dumper;
        if ((dumper != null) && (dumper.getLevel().fpcOrdinal() != 0))
        {
            TSBDumperDetailLevel ddlDebug = TSBDumperDetailLevel.ddlDebug;
            String[] tmpCredentials = new String[1];
            ArrayHelper.initialize(tmpCredentials, 0);
            tmpCredentials[0] = "";
            String[] tmpCredentialParts = new String[4];
            ArrayHelper.initialize(tmpCredentialParts, 0);
            tmpCredentialParts[0] = "Username: ";
            tmpCredentialParts[1] = SBUtils.stringOfChar('*', (AUserName == null) ? 0 : AUserName.length());
            tmpCredentialParts[2] = ", Password: ";
            String tmpPassword = APassword.value;
            tmpCredentialParts[3] = SBUtils.stringOfChar('*', (tmpPassword == null) ? 0 : tmpPassword.length());
            ArrayHelper.concatAll(tmpCredentials, tmpCredentialParts);
            SBDumper.Dumper.writeString(ddlDebug, getInternalObjectID(), "HTTPServer", "SBHTTPSServer",
                    "TElHTTPSServer","DoGetUserPassword", tmpCredentials[0]);
            String[] tmpAccept = new String[1];
            ArrayHelper.initialize(tmpAccept, 0);
            tmpAccept[0] = "";
            ArrayHelper.concat("Accept: ", SBUtils.sbBoolToStr(TSBBoolean.assign(Accept)), tmpAccept);
            SBDumper.Dumper.writeString(ddlDebug, getInternalObjectID(), "HTTPServer", "SBHTTPSServer",
                    "TElHTTPSServer", "DoGetUserPassword", tmpAccept[0]);
        }
    }

    /**
     * Runs when a request body is complete. When a session manager exists and a body was
     * collected, the form is parsed: a grant_type makes it an OAuth2 token request, answered here
     * with JSON, after which the method returns without the body event. Otherwise it is a web-form
     * login checked against the attempt limit, the CSRF value and the verify handler. Afterwards
     * OnRequestBodyReceived fires if FFireOnBodyEvent is still set.
     */
    public final void doRequestBodyReceived(final TElHTTPServerRequestParams requestParams) {
        final HttpsServerDoRequestBodyReceivedNestedVars localstate = new HttpsServerDoRequestBodyReceivedNestedVars();
        TSBString Password = new TSBString();
        TSBBoolean Authenticated = new TSBBoolean();
        TSBBoolean Handled = new TSBBoolean();

        localstate.server = this;

        // Both conditions are needed: only the token and login URLs turn collection on, and only
        // with a manager do sessions exist.
        if ((FSessionManager != null) && (FCollectReceivedData)) {
            if ((SBDumper.Dumper != null) && (SBDumper.Dumper).getLevel().fpcOrdinal() != 0)
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, localstate.server.getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "DoRequestBodyReceived", "CollectedData length: " + SBStrUtils.intToStr(localstate.server.FCollectedData != null ? localstate.server.FCollectedData.length : 0));


            // The body is turned into a string, and the buffer is released and collection stopped
            // before parsing, so an exception in parsing cannot leave collection on.
            String body = SBUtils.stringOfBytes(localstate.server.FCollectedData);
            {
                byte[][] dataRef = new byte[1][];
                dataRef[0] = localstate.server.FCollectedData;
                SBUtils.releaseArray(dataRef);
                localstate.server.FCollectedData = dataRef[0];
                localstate.server.FCollectReceivedData = false;
            }

            try {

                // Parsed form fields, freed in finally whichever path returns.
                TElStringList r = new TElStringList();
                try {
                    String su = SBStrUtils.EmptyString;
                    String ss = SBStrUtils.EmptyString;
                    String code = SBStrUtils.EmptyString;
                    String gt = SBStrUtils.EmptyString;
                    TElHTTPSession sess;
                    TElHTTPOAuth2ApplicationInfo App;
                    sess = null;
                    // The body is parsed as URL-encoded name=value pairs.
                    TElHTTPUtils.parseHTTPParameters(body, r);
                    SBUtils.releaseString(new String[]{body});


                    // Token Request is a POST request with content-type "application/x-www-form-urlencoded".
                    // The request body is encoded using the "application/x-www-form-urlencoded format".
                    gt = r.value("grant_type");

                    if (!SBStrUtils.stringIsEmpty(gt)) {
                        // authorization_code needs client_id with a matching client_secret in the
                        // body, a session found by the code, and a redirect_uri equal to the one
                        // stored in that session, unless the stored one is empty. Then the
                        // session's token expiry is set and its tokens are sent.
                        if (SBStrUtils.stringEquals(gt, "authorization_code")) {
                            code = r.value("code");
                            // The redirect URI is URL-decoded before comparison, while client id
                            // and secret are compared as sent.
                            su = SBEncoding.urlDecode(r.value("redirect_uri"), false);
                            String sId = r.value("client_id");
                            ss = r.value("client_secret");

                            // A missing client_id gets the JSON error without a lookup.
                            if (!SBStrUtils.stringEquals(sId, SBStrUtils.EmptyString)) {
                                App = FApplicationInfoStorage.find(sId);
                                if ((App == null) || (!SBStrUtils.stringEquals(ss, App.getClientSecret()))) {
                                    // Unknown client or wrong secret: 400 with
                                    // {"error":"invalid_request"}.
                                    sendJsonError();
                                } else {
                                    //find session by auth code
                                    sess = FSessionManager.findByAuthCode(code);
                                    // No session holds this code: JSON error.
                                    if (sess == null) {
                                        sendJsonError();
                                    } else {
                                        // an empty stored redirect URL is not verified
                                        if ((sess.getRedirectURL() == null) || (sess.getRedirectURL().length() <= 0)
                                                || SBStrUtils.stringEquals(su, sess.getRedirectURL())) {
                                            // Expiry = now + FTokenTTL * 1000 ms, e.g. 3600 gives
                                            // 3,600,000 ms.
                                            sess.setTokenExpires(SBDateUtils.dateTimeAddMillis(SBDateUtils.utcNow(), getTokenTTL() * 1000));
                                            // The tokens generated when the authorization request
                                            // was confirmed are the ones returned.
                                            sendAccessToken(sess.getAccessToken(), sess.getRefreshToken(), FTokenTTL);
                                            SBUtils.releaseString(new String[]{gt});
                                            SBUtils.releaseString(new String[]{code});
                                            SBUtils.releaseString(new String[]{su});
                                            SBUtils.releaseString(new String[]{sId});
                                            SBUtils.releaseString(new String[]{ss});
                                        } else {
                                            sendJsonError();
                                        }
                                    }
                                }
                            } else {
                                sendJsonError();
                            }
                        } else if (SBStrUtils.stringEquals(gt, "refresh_token")) {
                            //find session with token
                            String sId = r.value("refresh_token");
                            // A refresh token that matches a session replaces both tokens and
                            // resets the expiry.
                            TElHTTPSession refreshSession = FSessionManager.findByRefreshToken(sId);
                            if (refreshSession != null) {
                                // New random values of FTokenLength characters replace the old
                                // access and refresh tokens.
                                refreshSession.setAccessToken(SBRandom.sbRndString(FTokenLength));
                                refreshSession.setRefreshToken(SBRandom.sbRndString(FTokenLength));
                                refreshSession.setTokenExpires(SBDateUtils.dateTimeAddMillis(SBDateUtils.utcNow(), getTokenTTL() * 1000));
                                //send new parameters
                                sendAccessToken(refreshSession.getAccessToken(), refreshSession.getRefreshToken(), FTokenTTL);
                                SBUtils.releaseString(new String[]{sId});
                            } else {
                                // An unknown refresh token gets the JSON error.
                                sendJsonError();
                            }
                        } else if (SBStrUtils.stringEquals(gt, "password")) {
                            {
                                // The user name is used as sent, while password and scope are
                                // URL-decoded.
                                String username2 = r.value("username");
                                TSBString.assign(SBEncoding.urlDecode(r.value("password"), false)).fpcDeepCopy(Password);
                                String scope2 = SBEncoding.urlDecode(r.value("scope"), false);

                                String[] clientIdRef2 = new String[1];
                                // Basic client check; a request without an Authorization header
                                // passes it with no client id.
                                boolean idfound2 = checkBasicAuthForOAuth2(localstate, clientIdRef2);
                                String sId2 = clientIdRef2[0];
                                if (idfound2) {
                                    // Allow starts true, so the grant continues unless a handler
                                    // refuses it.
                                    TSBBoolean.assign(true).fpcDeepCopy(Authenticated);
                                    doOAuth2PasswordGrantTypeRequested(localstate, username2, scope2, Authenticated);
                                    if (!(TSBBoolean.not(Authenticated))) {
                                        // Handled starts false; the verify handler must set it to
                                        // accept the credentials.
                                        TSBBoolean.assign(false).fpcDeepCopy(Handled);
                                        // The user name is stored on the request before
                                        // verification.
                                        localstate.server.FCurrentRequestParams.setUsername(username2);
                                        TSBString userName2 = new TSBString();
                                        TSBString.assign(username2).fpcDeepCopy(userName2);
                                        // Credentials are verified with the OAuth2 mechanism.
                                        doVerifyUserAuthInfo(TSBHTTPAuthMechanism.hamOAuth2, userName2, Password, Handled);
                                        if (!TSBBoolean.assign(Handled)) {
                                            sendJsonError();
                                        } else {
                                            //create session
                                            TElHTTPSession session2 = new TElHTTPSession();

                                            String sessionCookie2;

                                            // A new session is generated with the configured
                                            // lifetime and given fresh tokens and an expiry.
                                            session2.generate(localstate.server.FSessionTTL);
                                            session2.setAccessToken(SBRandom.sbRndString(localstate.server.FTokenLength));
                                            session2.setRefreshToken(SBRandom.sbRndString(localstate.server.FTokenLength));
                                            session2.setTokenExpires(SBDateUtils.dateTimeAddMillis(SBDateUtils.utcNow(), getTokenTTL() * 1000));

                                            // Marked authenticated at once, since the credentials
                                            // were just verified.
                                            session2.setAuthenticated(true);

                                            {
                                                // Cookie = name + "=" + session id + "; Path=/",
                                                // e.g. "name=id; Path=/".
                                                String[] cookieRef = new String[1];
                                                String[] cookieParts = null;
                                                cookieRef[0] = "";
                                                cookieParts = new String[4];
                                                cookieParts[0] = localstate.server.FSessionCookieName;
                                                cookieParts[1] = "=";
                                                cookieParts[2] = session2.getSessionID();
                                                cookieParts[3] = "; Path=/";
                                                ArrayHelper.concat(cookieRef, cookieParts);
                                                sessionCookie2 = cookieRef[0];
                                            }

                                            // A positive session lifetime adds "; Expires=" and
                                            // the session's expiry as an HTTP date.
                                            if (localstate.server.FSessionTTL > 0) {
                                                String expDate2 = TElHTTPUtils.dateTimeToHTTPTime(session2.getExpires());
                                                {
                                                    String[] cookieRef = new String[1];
                                                    String[] cookieParts = null;
                                                    cookieParts = new String[3];
                                                    cookieRef[0] = sessionCookie2;
                                                    cookieParts[0] = sessionCookie2;
                                                    cookieParts[1] = "; Expires=";
                                                    cookieParts[2] = expDate2;
                                                    ArrayHelper.concat(cookieRef, cookieParts);
                                                    sessionCookie2 = cookieRef[0];
                                                    SBUtils.releaseString(new String[]{expDate2});
                                                }
                                            }

                                            // Added to the manager so later requests can find it
                                            // by cookie or token.
                                            localstate.server.FSessionManager.add(session2);

                                            localstate.server.FCurrentSession = session2;
                                            // The pending cookie rides on the JSON token response,
                                            // because sendPageWithStatusCode attaches it.
                                            localstate.server.FCurrentCookie = sessionCookie2;

                                            // The create event sees the session and cookie before
                                            // the tokens are sent.
                                            doSessionCreate(localstate.server.FCurrentRequestParams, session2, sessionCookie2);

                                            sendAccessToken(session2.getAccessToken(), session2.getRefreshToken(), localstate.server.FTokenTTL);
                                        }
                                        {
                                            // The credential strings are released after the
                                            // response.
                                            SBUtils.releaseString(new String[]{username2});

                                            SBUtils.releaseString(new String[]{scope2});

                                            SBUtils.releaseString(Password);

                                            SBUtils.releaseString(new String[]{sId2});
                                        }

                                    } else {
                                        // The handler refused the grant: JSON error.
                                        sendJsonError();
                                    }
                                } else {
                                    // The Basic client check failed: JSON error.
                                    sendJsonError();
                                }
                            }
                        } else if (SBStrUtils.stringEquals(gt, "client_credentials")) {
                            {
                                // The scope is URL-decoded and passed to the grant event.
                                String scope3 = SBEncoding.urlDecode(r.value("scope"), false);

                                String[] clientIdRef3 = new String[1];
                                boolean idfound3 = checkBasicAuthForOAuth2(localstate, clientIdRef3);
                                String sId3 = clientIdRef3[0];
                                // An Authorization header is required here as well, so the client
                                // must actually be identified and matched.
                                if (idfound3 && !SBStrUtils.stringIsEmpty(localstate.server.FCurrentRequestParams.getAuthorization())) {
                                    TSBBoolean.assign(true).fpcDeepCopy(Authenticated);
                                    // Allow starts true and the handler may clear it.
                                    doOAuth2ClientCredentialsGrantTypeRequested(localstate, sId3, scope3, Authenticated);
                                    if (!(TSBBoolean.not(Authenticated))) {
                                        //create session
                                        TElHTTPSession session3 = new TElHTTPSession();

                                        String sessionCookie3;
                                        // The session is built as in the password grant, without a
                                        // user name.
                                        session3.generate(localstate.server.FSessionTTL);
                                        session3.setAccessToken(SBRandom.sbRndString(localstate.server.FTokenLength));
                                        session3.setRefreshToken(SBRandom.sbRndString(localstate.server.FTokenLength));
                                        session3.setTokenExpires(SBDateUtils.dateTimeAddMillis(SBDateUtils.utcNow(), getTokenTTL() * 1000));

                                        session3.setAuthenticated(true);
                                        {
                                            String[] cookieRef = new String[1];
                                            String[] cookieParts = null;
                                            cookieRef[0] = "";
                                            cookieParts = new String[4];
                                            cookieParts[0] = localstate.server.FSessionCookieName;
                                            cookieParts[1] = "=";
                                            cookieParts[2] = session3.getSessionID();
                                            cookieParts[3] = "; Path=/";
                                            ArrayHelper.concat(cookieRef, cookieParts);
                                            sessionCookie3 = cookieRef[0];
                                        }
                                        // The same cookie expiry rule as in the password grant.
                                        if (localstate.server.FSessionTTL > 0) {
                                            String expDate3 = TElHTTPUtils.dateTimeToHTTPTime(session3.getExpires());
                                            {
                                                String[] cookieRef = new String[1];
                                                String[] cookieParts = null;
                                                cookieParts = new String[3];
                                                cookieRef[0] = sessionCookie3;
                                                cookieParts[0] = sessionCookie3;
                                                cookieParts[1] = "; Expires=";
                                                cookieParts[2] = expDate3;
                                                ArrayHelper.concat(cookieRef, cookieParts);
                                                sessionCookie3 = cookieRef[0];
                                                SBUtils.releaseString(new String[]{expDate3});
                                            }
                                        }

                                        // Stored, made current and announced like the password
                                        // grant's session.
                                        localstate.server.FSessionManager.add(session3);

                                        localstate.server.FCurrentSession = session3;
                                        localstate.server.FCurrentCookie = sessionCookie3;

                                        doSessionCreate(localstate.server.FCurrentRequestParams, session3, sessionCookie3);

                                        sendAccessToken(session3.getAccessToken(), session3.getRefreshToken(), localstate.server.FTokenTTL);

                                        SBUtils.releaseString(new String[]{scope3});

                                        SBUtils.releaseString(new String[]{sId3});
                                    } else {
                                        // The handler refused the client: JSON error.
                                        sendJsonError();
                                    }
                                } else {
                                    // No or wrong client credentials: JSON error.
                                    sendJsonError();
                                }
                            }
                        } else {
                            // An unknown grant_type value gets the JSON error.
                            sendJsonError();
                        }
                        // token requests are fully handled here; the body event is not fired
                        return;
                    } else {
                        // Else assume that an usual authentication is being performed.


                        if (FMaxLoginAttempts > 0) {
                            // Attempts are counted per session; with a limit of 3, a session whose
                            // counter has reached 3 gets 403 without its credentials being
                            // checked.
                            if (FCurrentSession.getAuthAttempts() >= FMaxLoginAttempts) {
                                sendStatusCode(403/*SC_FORBIDDEN*/);
                                return;
                            }

                        }

                        if (FUseCSRFAttacksProtection) {
                            // The posted CSRF field must equal the value written into the login
                            // page for this session; a mismatch gets 400.
                            if (!SBStrUtils.stringEquals(r.value(FCSRFFieldName), FCurrentSession.getCSRFValue())) {
                                sendStatusCode(400/*SC_BADREQUEST*/);
                                return;
                            }

                        }

                        // Field names come from the configured login and password field names.
                        String reqUser = r.value(FAuthFormLoginFieldName);
                        String reqPass = r.value(FAuthFormPasswordFieldName);
                        // The password is kept in a mutable holder so it can be released after
                        // verification.
                        TSBString.assign(reqPass).fpcDeepCopy(Password);
                        localstate.server.FCurrentRequestParams.setUsername(reqUser);
                        TSBBoolean.assign(false).fpcDeepCopy(Handled);
                        TSBString reqUserV = new TSBString();
                        TSBString.assign(reqUser).fpcDeepCopy(reqUserV);
                        // A web-form login is verified with the OAuth2 mechanism value.
                        doVerifyUserAuthInfo(TSBHTTPAuthMechanism.hamOAuth2, reqUserV, Password, Handled);
                        // The counter rises whether or not the login succeeds.
                        FCurrentSession.setAuthAttempts(FCurrentSession.getAuthAttempts() + 1);
                        SBUtils.releaseString(Password);
                        // Wrong credentials are answered by serving the login page again.
                        if (!TSBBoolean.assign(Handled)) {
                            sendAuthRequiredPage();
                            return;
                        }
                        // The session now carries the user name, and later requests with its
                        // cookie are treated as authenticated.
                        FCurrentSession.setUsername(reqUser);
                        FCurrentSession.setAuthenticated(true);

                        // Update and success events fire before any redirect.
                        doSessionUpdate(localstate, requestParams, FCurrentSession);

                        doAuthenticationSucceed(localstate, requestParams, FCurrentSession);
                        // now redirecting user to his original requested page
                        if ((getCurrentSession().getRedirectURL() == null) || (getCurrentSession().getRedirectURL().length() <= 0)) {
                            // no redirect URL: go on to the body event
                        } else {
                            // After login the user is sent back to the URL remembered when the
                            // session was created, and the body event is skipped.
                            sendRedirectTo(FCurrentSession.getRedirectURL());
                            return;
                        }
                    }

                } finally {
                    {
                        // The form list is freed on every exit from the try block.
                        Object[] listRef = new Object[]{r};
                        SBUtils.freeAndNil(listRef);
                        r = (TElStringList) listRef[0];
                    }
                }
            } catch (Exception __e) {
                // Exceptions are swallowed or rethrown as the default exception handler decides; a
                // swallowed one still lets the body event below fire.
                boolean __shouldReraise = SBBaseClasses.defaultExceptionHandler(__e, localstate.server.getInternalObjectID());
                if (__shouldReraise)
                    throw __e;
            }
        }
        // Reached for requests that were not collected, and for a successful login with no
        // redirect URL.
        if (localstate.server.FFireOnBodyEvent) {
            if (localstate.server.FOnRequestBodyReceived.method.method != null)
                localstate.server.FOnRequestBodyReceived.invoke(localstate.server, requestParams);
        }
    }

    /**
     * Final step before the TLS engine. A sub-range is copied into an exact-size array so sendData
     * always gets just the bytes to send; e.g. Offset 0 and Size 10 in a 10-byte array sends the
     * array itself.
     */
    public final void doSendData(final byte[] Buffer, int Offset, int Size) {
        byte[] buf = new byte[0];

        if ((SBDumper.Dumper != null) && (SBDumper.Dumper).getLevel().fpcOrdinal() != 0) {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "DoSendData", "Buffer:");

            SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "DoSendData", Buffer, Offset, Size);


        }
        // A copy is needed when the range starts past 0 or stops before the end of the array.
        if ((Offset > 0) || ((Buffer != null ? Buffer.length : 0) > Size)) {
            buf = (byte[]) ArrayHelper.resize(buf, new byte[Size], false, true);
            SBBufferUtils.sbMove(Buffer, Offset, buf, 0, Size);
            FServer.sendData(buf);
        } else
            FServer.sendData(Buffer);
        {
            // The copy, or the empty placeholder, is released after sending.
            byte[][] bufRef = new byte[1][];
            bufRef[0] = buf;
            SBUtils.releaseArray(bufRef);
            buf = bufRef[0];
        }
    }

    /**
     * Dumps the URL and the cookie text, then gives the request, session and cookie to the user
     * handler.
     */
    public final void doSessionCreate(TElHTTPServerRequestParams requestParams, final TElHTTPSession session, final String sessionCookie) {
        if ((SBDumper.Dumper != null) && (SBDumper.Dumper).getLevel().fpcOrdinal() != 0) {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "DoSessionCreate", "RequestInfo URL: " + requestParams.getURL());

            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "DoSessionCreate", "Cookie: " + sessionCookie);


        }
        if (FOnSessionCreate.method.method != null)
            FOnSessionCreate.invoke(this, requestParams, session, sessionCookie);
    }

    /**
     * The event is fired to verify user credentials.
     *
     * @param mechanism   Authentication mechanism used.
     * @param aUserName   The user name provided.
     * @param aAuthInfo   The authentication information provided.
     * @param aAccept     Set to True to authorize the caller.
     */
    public void doVerifyUserAuthInfo(TSBHTTPAuthMechanism mechanism, TSBString aUserName, TSBString aAuthInfo, TSBBoolean aAccept) {
        // A missing handler is an error rather than a refusal, so Basic, form and OAuth2 password
        // logins throw without one.
        if (FOnVerifyUserAuthInfo.method.method == null) {
            throw new EElHTTPSServerError(100358, "Unable to authorize the user: OnVerifyUserAuthInfo event handler has not been assigned.");
        }
        // The handler sees the current request params along with the mechanism and credentials.
        FOnVerifyUserAuthInfo.invoke(this, FCurrentRequestParams, mechanism, aUserName, aAuthInfo, aAccept);
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
            // the credentials are masked with asterisks of the same length
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "DoVerifyUserAuthInfo",
                    "Username: " + SBUtils.stringOfChar('*', aUserName.value == null ? 0 : aUserName.value.length()) + ", AuthInfo: " + SBUtils.stringOfChar('*', aAuthInfo.value == null ? 0 : aAuthInfo.value.length()));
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
        // The TLS engine is the control this transport exposes to the base class.
        return FServer;
    }


    /**
     * True if the server is active.
     *
     * @return Whether the server is active (running).
     */
    @Override
    public boolean getActive() {
        // Activity is the TLS engine's state; sendResponseData(stream) and close both poll it.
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
        // False until set, because the constructor does not set it.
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
        // May be null, which turns off the OAuth2 endpoints in parseHeader.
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
        // Seconds; zero or less turns nonce expiry checks off.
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
        // An empty realm makes sendAuthRequired throw.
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
        // Read from the TLS engine, which holds the client authentication level.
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
        // May be null; see parseHeader for when it is cleared.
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
        // Compared with the collected byte count in doData.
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
        // Zero or less turns the attempt limit off.
        return FMaxLoginAttempts;
    }

    /**
     * Fires when authorization succeeded.
     *
     * @return A copy of the event handler.
     */
    public TSBHTTPAfterAuthorizationEvent getOnAfterAuthorization() {
        // Returns a copy, so changing the returned object does not rebind the handler; use the
        // matching setter for that. Every event getter below works the same way.
        TSBHTTPAfterAuthorizationEvent tmpEvent = new TSBHTTPAfterAuthorizationEvent();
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
     * Returns a copy of the SRP lookup handler held in FSRPDbNeeded.
     */
    public TSBServerSrpDbNeededEvent getOnGetSrpDb() {
        TSBServerSrpDbNeededEvent tmpEvent = new TSBServerSrpDbNeededEvent();
        FSRPDbNeeded.fpcDeepCopy(tmpEvent);
        return tmpEvent;
    }
    /**
     * Returns a copy of the Digest secret handler; doGetUserDigestAuthInfo checks this copy to see
     * whether one is assigned.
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
        // Alias for getSSLRenegotiationAttackPreventionMode.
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
        // Alias for getAuthenticationLevel.
        return getAuthenticationLevel();
    }

    /**
     * Allows to determine whether a specific cipher suite is allowed for use.
     *
     * @param index The ID of the cipher suite specification to access.
     * @return Whether the requested cipher suite is allowed for use.
     */
    public final boolean getSSLCipherSuite(short index) {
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
        // Alias for getClientAuthentication.
        return getClientAuthentication();
    }

    /**
     * Allows to determine whether a particular compression algorithm is allowed for use.
     *
     * @param index The ID of the compression algorithm to access.
     * @return Whether the query compression algorithm is allowed for use.
     */
    public final boolean getSSLCompressionAlgorithm(short index) {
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
        // Alias for getForceCertificateChain.
        return getForceCertificateChain();
    }

    /**
     * Tells whether SSL is enabled in the server.
     *
     * @return Whether SSL is enabled.
     */
    public final boolean getSSLMode() {
        // SSL mode is the TLS engine's enabled flag; getResponseCookies uses it to decide which
        // cookies are sent.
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
        // The session pool belongs to the TLS engine and may be shared by several connections.
        return FServer.getSessionPool();
    }

    /**
     * Returns the version of the TLS protocol that is currently used on the connection.
     *
     * @return The version of the TLS protocol currently being used.
     */
    public final short getSSLVersion() {
        return FServer.getCurrentVersion();
    }

    /**
     * Enables/disables minor versions of TLS protocol.
     *
     * @return The TLS protocol versions desired on the connection.
     */
    public final short getSSLVersions() {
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

	/**
	 * Seconds; multiplied by 1000 where token expiry dates are computed.
	 */
	public int getTokenTTL() {
	    return FTokenTTL;
	}

	/**
	 * Used both as the required Authorization scheme and as the token_type in token responses.
	 */
	public String getTokenType() {
	    return FTokenType;
	}

	/**
	 * Compared with the whole request URL, query included.
	 */
	public String getTokenURL() {
	    return FTokenURL;
	}

	public boolean getUseCSRFAttacksProtection() {
	    return FUseCSRFAttacksProtection;
	}

	public boolean getUseOAuth2() {
	    return FUseOAuth2;
	}

	/**
	 * Resets parsing state before the TLS engine opens, so leftover bytes and a stage from an
	 * earlier connection are discarded.
	 */
	@Override
	public void open() {
		HTTPSServerScope scope = new HTTPSServerScope();
		scope.owner = this;
		String name = "Open";
		TElDumper dumper = SBDumper.Dumper;
		if ((dumper != null) && (dumper.getLevel().fpcOrdinal() != 0)) {
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, scope.owner.getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", name, "Opening connection");
		}

		// Parsing state is reset before the engine can deliver any data.
		initializeFields(scope);
		scope.owner.FServer.open();
	}

	/**
	 * Parses one request header from data and returns the bytes used, or -1 when no complete
	 * header has arrived or a refused request's 403 closed the connection. On the way it fills
	 * FCurrentRequestParams, resolves the session, handles the login, logout, OAuth2 and WebSocket
	 * URLs, runs authorization and the header events, and chooses the next stage. Malformed
	 * request lines throw error 100360.
	 */
	public final int parseHeader(byte[] data, int offset, int size) throws Exception {
		HTTPSServerScope scope = new HTTPSServerScope();
		TSBBoolean ret = new TSBBoolean();
		scope.owner = this;
		String name = "ParseHeader";
		TElDumper dumper = SBDumper.Dumper;
		if ((dumper != null) && (dumper.getLevel().fpcOrdinal() != 0)) {
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, scope.owner.getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", name, "Header:");
			SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, scope.owner.getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", name, data, offset, size);
		}

		// Scratch copy of the request line, released in finally.
		byte[] buffer = new byte[0];
		// The body event is turned back on for each request; later steps turn it off when the
		// server answers the request itself.
		scope.owner.FFireOnBodyEvent = true;
		byte[][] delimiter_ = new byte[1][];
		ArrayHelper.clearByteArrays(delimiter_, 0);
		delimiter_[0] = new byte[0];
		byte[][] delimiterTail_ = new byte[1][];
		ArrayHelper.clearByteArrays(delimiterTail_, 0);
		delimiterTail_[0] = new byte[0];
		int[] headerEnd_ = {0};
		// Finds the line delimiter in use and where the header block ends; without an empty line
		// yet, nothing is parsed and -1 is returned.
		boolean delimiterFound = SBHTTPSCommon.httpHeaderGetDelimiter(data, offset, size, delimiter_, delimiterTail_, headerEnd_);
		byte[] delimiter = delimiter_[0];
		int headerEnd = headerEnd_[0];
		int headerLength = -1;
		if (delimiterFound) {
			try {
				byte[] header = SBStrUtils.sbCopy(data, offset, headerEnd - offset);
				// Bytes used = header block plus the two delimiters that end it; e.g. headerEnd 23
				// with a 2-byte delimiter gives 27. processRawData passes offset 0, so this also
				// counts from the start.
				headerLength = headerEnd + (delimiter != null ? delimiter.length : 0) * 2;
				// The request line is the text before the first delimiter, or the whole block when
				// there is only one line.
				int temporaryPosition = SBStrUtils.sbPos(delimiter, header, 0);
				if (temporaryPosition != -1) {
					buffer = SBStrUtils.sbCopy(header, 0, temporaryPosition);
				} else {
					buffer = header;
				}

				// The method is the text before the first space, upper-cased; no space means a
				// malformed request.
				temporaryPosition = SBStrUtils.sbPos(TByteArrayConst.assign(SBConstants.SpaceByteArray), buffer, 0);
				if (temporaryPosition != -1) {
					scope.owner.FCurrentRequestParams.FMethodStr = SBStrUtils.upperCase(SBUtils.stringOfBytes(SBStrUtils.sbCopy(buffer, 0, temporaryPosition)));
				} else {
					throw new EElHTTPSServerError(100360, "Invalid client request.");
				}

				// select..
				if (ArrayHelper.compareStrings(scope.owner.FCurrentRequestParams.FMethodStr, "GET") == 0) {
					// Known method names map to enum values; anything else becomes a custom method
					// with its upper-cased name, e.g. "PATCH".
					scope.owner.FCurrentRequestParams.setMethod(TSBHTTPMethod.hmGet);
				} else {
					if (ArrayHelper.compareStrings(scope.owner.FCurrentRequestParams.FMethodStr, "POST") == 0) {
						scope.owner.FCurrentRequestParams.setMethod(TSBHTTPMethod.hmPost);
					} else {
						if (ArrayHelper.compareStrings(scope.owner.FCurrentRequestParams.FMethodStr, "HEAD") == 0) {
							scope.owner.FCurrentRequestParams.setMethod(TSBHTTPMethod.hmHead);
						} else {
							if (ArrayHelper.compareStrings(scope.owner.FCurrentRequestParams.FMethodStr, "PUT") == 0) {
								scope.owner.FCurrentRequestParams.setMethod(TSBHTTPMethod.hmPut);
							} else {
								if (ArrayHelper.compareStrings(scope.owner.FCurrentRequestParams.FMethodStr, "DELETE") == 0) {
									scope.owner.FCurrentRequestParams.setMethod(TSBHTTPMethod.hmDelete);
								} else {
									if (ArrayHelper.compareStrings(scope.owner.FCurrentRequestParams.FMethodStr, "OPTIONS") == 0) {
										scope.owner.FCurrentRequestParams.setMethod(TSBHTTPMethod.hmOptions);
									} else {
										if (ArrayHelper.compareStrings(scope.owner.FCurrentRequestParams.FMethodStr, "CONNECT") == 0) {
											scope.owner.FCurrentRequestParams.setMethod(TSBHTTPMethod.hmConnect);
										} else {
											if (ArrayHelper.compareStrings(scope.owner.FCurrentRequestParams.FMethodStr, "TRACE") == 0) {
												scope.owner.FCurrentRequestParams.setMethod(TSBHTTPMethod.hmTrace);
											} else {
												scope.owner.FCurrentRequestParams.setMethod(TSBHTTPMethod.hmCustom);
												scope.owner.FCurrentRequestParams.setCustomMethod(scope.owner.FCurrentRequestParams.FMethodStr);
											}

										}

									}

								}

							}

						}

					}

				}


				// The rest after the method: the URL runs up to the next space.
				buffer = SBStrUtils.sbCopy(buffer, temporaryPosition + 1, buffer != null ? buffer.length : 0);
				temporaryPosition = SBStrUtils.sbPos(TByteArrayConst.assign(SBConstants.SpaceByteArray), buffer, 0);
				if (temporaryPosition != -1) {
					scope.owner.FCurrentRequestParams.setURL(SBUtils.stringOfBytes(SBStrUtils.sbCopy(buffer, 0, temporaryPosition)));
				} else {
					throw new EElHTTPSServerError(100360, "Invalid client request.");
				}

				// What remains must match the HTTP/1.0 or HTTP/1.1 byte string exactly; anything
				// else is rejected.
				buffer = SBStrUtils.sbCopy(buffer, temporaryPosition + 1, buffer != null ? buffer.length : 0);
				if (SBBufferUtils.compareContent(buffer, SBHTTPSConstants.HTTP10ByteArray)) {
					scope.owner.FCurrentRequestParams.setHTTPVersion(TSBHTTPVersion.hvHTTP10);
				} else {
					if (SBBufferUtils.compareContent(buffer, SBHTTPSConstants.HTTP11ByteArray)) {
						scope.owner.FCurrentRequestParams.setHTTPVersion(TSBHTTPVersion.hvHTTP11);
					} else {
						throw new EElHTTPSServerError(100360, "Invalid client request.");
					}

				}


				// Every header line, request line included, goes into the custom list.
				splitHeaders(scope, header, delimiter);
				// The request line is dropped, leaving only real headers.
				scope.owner.FCurrentRequestParams.getCustomHeaders().removeAt(0);
				// The raw header text is saved before recognised headers are removed from the
				// list.
				scope.owner.FCurrentRequestParams.setRawHeaders(scope.owner.FCurrentRequestParams.getCustomHeaders().getText());
				// Keep-alive defaults to version ordinal 1 until a Connection header says
				// otherwise.
				scope.owner.FCurrentRequestParams.setKeepAlive(scope.owner.FCurrentRequestParams.getHTTPVersion().fpcOrdinal() == 1);
				int i = 0;
				// Each header is matched by upper-cased, trimmed name. Recognised ones go into
				// fields and are removed from the list, others stay. The index moves on only when
				// an entry stays, because a removal shifts the rest down.
				while (scope.owner.FCurrentRequestParams.getCustomHeaders().getCount() > i) {
					String s = scope.owner.FCurrentRequestParams.getCustomHeaders().getString(i);
					boolean pair = false;
					String[] name_ = new String[1];
					ArrayHelper.clearStrings(name_, 0);
					String[] value_ = new String[1];
					ArrayHelper.clearStrings(value_, 0);
					// A line without ':' keeps its whole trimmed text as the name and matches
					// nothing useful.
					pair = SBStrUtils.stringSplitPV(s, name_, value_, ':');
					name = name_[0];
					String value = value_[0];
					if (!pair) {
						name = SBStrUtils.stringToUpper(SBStrUtils.stringTrim(s));
					} else {
						name = SBStrUtils.stringToUpper(SBStrUtils.stringTrim(name));
						value = SBStrUtils.stringTrim(value);
					}

					// Marks the five headers handled by the first group below; they are removed
					// even though the second group has no case for them.
					boolean defaultValues = false;
					// select..
					if (ArrayHelper.compareStrings(name, "DATE") == 0) {
						// An unparsable Date becomes the current time when the exception handler
						// swallows the error; the other dates are simply left unset on failure.
						try {
							scope.owner.FCurrentRequestParams.setDate(TElHTTPUtils.httpTimeToDateTime(value));
						} catch (Exception e) {
							if (SBBaseClasses.defaultExceptionHandler(e, scope.owner.getInternalObjectID())) {
								throw e;
							} else {
								scope.owner.FCurrentRequestParams.setDate(new Date());
							}

						}

						defaultValues = true;
					}

					if (ArrayHelper.compareStrings(name, "USER-AGENT") == 0) {
						try {
							scope.owner.FCurrentRequestParams.setUserAgent(value);
						} catch (Exception e) {
							if (SBBaseClasses.defaultExceptionHandler(e, scope.owner.getInternalObjectID())) {
								throw e;
							}

						}

						defaultValues = true;
					}

					if (ArrayHelper.compareStrings(name, "CONTENT-TYPE") == 0) {
						try {
							scope.owner.FCurrentRequestParams.setContentType(value);
						} catch (Exception e) {
							if (SBBaseClasses.defaultExceptionHandler(e, scope.owner.getInternalObjectID())) {
								throw e;
							}

						}

						defaultValues = true;
					}

					if (ArrayHelper.compareStrings(name, "IF-MODIFIED-SINCE") == 0) {
						try {
							scope.owner.FCurrentRequestParams.setIfModifiedSince(TElHTTPUtils.httpTimeToDateTime(value));
						} catch (Exception e) {
							if (SBBaseClasses.defaultExceptionHandler(e, scope.owner.getInternalObjectID())) {
								throw e;
							}

						}

						defaultValues = true;
					}

					if (ArrayHelper.compareStrings(name, "IF-UNMODIFIED-SINCE") == 0) {
						try {
							scope.owner.FCurrentRequestParams.setIfUnmodifiedSince(TElHTTPUtils.httpTimeToDateTime(value));
						} catch (Exception e) {
							if (SBBaseClasses.defaultExceptionHandler(e, scope.owner.getInternalObjectID())) {
								throw e;
							}

						}

						defaultValues = true;
					}

					// Second group: a match stores the value and breaks out to the removal below.
					// Content-Range and Range stay in the list when their parsers fail. Unmatched
					// names keep their entry unless the first group handled them.
					namePatch: {
						// select..
						if (ArrayHelper.compareStrings(name, "HOST") == 0) {
							scope.owner.FCurrentRequestParams.setHost(value);
							break namePatch;
						} else {
							if (ArrayHelper.compareStrings(name, "ACCEPT") == 0) {
								scope.owner.FCurrentRequestParams.setAccept(value);
								break namePatch;
							} else {
								if (ArrayHelper.compareStrings(name, "ACCEPT-CHARSET") == 0) {
									scope.owner.FCurrentRequestParams.setAcceptCharset(value);
									break namePatch;
								} else {
									if (ArrayHelper.compareStrings(name, "ACCEPT-ENCODING") == 0) {
										// Accept-Encoding fills the gzip, deflate and identity
										// flags of the request.
										scope.owner.parseHeaderAcceptEncoding(value);
										break namePatch;
									} else {
										if (ArrayHelper.compareStrings(name, "ACCEPT-LANGUAGE") == 0) {
											scope.owner.FCurrentRequestParams.setAcceptLanguage(value);
											break namePatch;
										} else {
											if (ArrayHelper.compareStrings(name, "AUTHORIZATION") == 0) {
												// Authorization keeps the whole value, and the
												// scheme word before the first space becomes
												// AuthMethod, e.g. "Basic xyz" gives "Basic".
												scope.owner.FCurrentRequestParams.setAuthorization(value);
												String tmpStr1 = "";
												String tmpStr2 = "";
												String[] tmpStr1_ = new String[1];
												ArrayHelper.clearStrings(tmpStr1_, 0);
												String[] tmpStr2_ = new String[1];
												ArrayHelper.clearStrings(tmpStr2_, 0);
												// The credential part after the scheme is only
												// released; checkAuthorization reads the full value
												// again.
												SBStrUtils.stringSplitPV(value, tmpStr1_, tmpStr2_, ' ');
												tmpStr1 = tmpStr1_[0];
												tmpStr2 = tmpStr2_[0];
												scope.owner.FCurrentRequestParams.FAuthMethod = tmpStr1;
												{
													String[] stringForReleasing = new String[1];
													ArrayHelper.clearStrings(stringForReleasing, 0);
													stringForReleasing[0] = tmpStr2;
													SBUtils.releaseString(stringForReleasing);
												}

												break namePatch;
											} else {
												if (ArrayHelper.compareStrings(name, "CONNECTION") == 0) {
													// The value is upper-cased and trimmed before
													// comparison and stored that way.
													value = SBStrUtils.stringToUpper(SBStrUtils.stringTrim(value));
													// For version ordinals other than 1, only KEEP-ALIVE
													// keeps the connection; for ordinal 1 anything but
													// CLOSE does.
													if (scope.owner.FCurrentRequestParams.getHTTPVersion().fpcOrdinal() != 1) {
														scope.owner.FCurrentRequestParams.setKeepAlive(ArrayHelper.compareStrings(value, "KEEP-ALIVE") == 0);
													} else {
														scope.owner.FCurrentRequestParams.setKeepAlive(ArrayHelper.compareStrings(value, "CLOSE") != 0);
													}

													scope.owner.FCurrentRequestParams.setConnection(value);
													break namePatch;
												} else {
													if (ArrayHelper.compareStrings(name, "CONTENT-LENGTH") == 0) {
														// Content-Length is parsed as a 64-bit number.
														scope.owner.FCurrentRequestParams.setContentLength(SBStrUtils.strToInt64(value));
														break namePatch;
													} else {
														if (ArrayHelper.compareStrings(name, "CONTENT-RANGE") == 0) {
															// A Content-Range that fails to parse is kept in the
															// custom list.
															if (scope.owner.parseHeaderContentRange(value)) {
																break namePatch;
															}

														} else {
															if (ArrayHelper.compareStrings(name, "COOKIE") == 0) {
																// The cookie header is split into the request's
																// cookie list.
																scope.owner.parseHeaderCookie(value);
																break namePatch;
															} else {
																if (ArrayHelper.compareStrings(name, "EXPECT") == 0) {
																	// Only the exact value 100-CONTINUE sets the flag;
																	// the interim response is sent by send100Continue,
																	// not here.
																	value = SBStrUtils.stringToUpper(SBStrUtils.stringTrim(value));
																	if (ArrayHelper.compareStrings(value, "100-CONTINUE") == 0) {
																		scope.owner.FCurrentRequestParams.setExpects100Continue(true);
																	}

																	break namePatch;
																} else {
																	if (ArrayHelper.compareStrings(name, "RANGE") == 0) {
																		// A Range header that fails to parse is kept in the
																		// custom list.
																		if (scope.owner.parseHeaderRange(value)) {
																			break namePatch;
																		}

																	} else {
																		if (ArrayHelper.compareStrings(name, "REFERER") == 0) {
																			scope.owner.FCurrentRequestParams.setReferer(value);
																			break namePatch;
																		} else {
																			if (ArrayHelper.compareStrings(name, "TRANSFER-ENCODING") == 0) {
																				// The value is upper-cased before the coding flags
																				// are set.
																				value = SBStrUtils.stringToUpper(SBStrUtils.stringTrim(value));
																				scope.owner.parseHeaderTransferEncoding(value);
																				// Remembered so the length override below applies
																				// only when a Transfer-Encoding header was present.
																				scope.owner.FCurrentRequestParams.FTransferEncSet = true;
																				break namePatch;
																			} else {
																				if (ArrayHelper.compareStrings(name, "IF-MATCH") == 0) {
																					scope.owner.FCurrentRequestParams.setIfMatch(value);
																					break namePatch;
																				} else {
																					if (ArrayHelper.compareStrings(name, "IF-NONE-MATCH") == 0) {
																						scope.owner.FCurrentRequestParams.setIfNoneMatch(value);
																						break namePatch;
																					}

																				}

																			}

																		}

																	}

																}

															}

														}

													}

												}

											}

										}

									}

								}

							}

						}

						// headers that were not consumed stay in the custom list
						if (!defaultValues) {
							// Unrecognised header: kept, move to the next index.
							i += 1;
							continue;
						}
					}

					// Recognised header: removed, and the same index now holds the next header.
					scope.owner.FCurrentRequestParams.getCustomHeaders().removeAt(i);
				}

				// Chunked, gzip or deflate transfer coding makes the length unknown (-1) and
				// overrides any Content-Length, so the non-chunked body path applies no byte
				// limit.
				if ((scope.owner.FCurrentRequestParams.FTransferEncSet) && (scope.owner.FCurrentRequestParams.FChunked || scope.owner.FCurrentRequestParams.FGZipped || scope.owner.FCurrentRequestParams.FDeflated)) {
					scope.owner.FCurrentRequestParams.setContentLength(-1);
				}

				// The WebSocket decision is made once here and stored on the request.
				boolean isWebSocketRequest = checkIfWebSocketRequest(scope, scope.owner.FCurrentRequestParams);
				scope.owner.FCurrentRequestParams.FWebSocketRequest = isWebSocketRequest;

				// Authorization is required when Basic or Digest is on, or web-form with a session
				// manager.
				scope.owner.FCurrentRequestParams.setRequireAuth((scope.owner.getAuthBasic()) || (scope.owner.getAuthDigest()) || ((scope.owner.getAuthWebForm()) && (scope.owner.FSessionManager != null)));
				// OAuth2 requirement follows the server setting for each request.
				scope.owner.FCurrentRequestParams.setRequireOAuth2(scope.owner.FUseOAuth2);
				// Request decoders are reinitialised before any body bytes for this request
				// arrive.
				scope.owner.FReqCompressedProcessor.initialize(false);
				scope.owner.FReqChunkedProcessor.initialize(false);
				// Method ordinal 3 is let through without credentials when
				// FAllowOptionsResponseWithoutAuth is set.
				if ((scope.owner.FAllowOptionsResponseWithoutAuth) && (scope.owner.FCurrentRequestParams.getMethod().fpcOrdinal() == 3)) {
					scope.owner.FCurrentRequestParams.setSkipAuth(true);
				}

				// Collection starts off; the token and login POSTs below turn it on.
				scope.owner.FCollectReceivedData = false;
				byte[] emptyArray = SBUtils.emptyArray();
				scope.owner.FCollectedData = emptyArray;
				// token requests are answered once the body has been collected
				if ((scope.owner.FUseOAuth2) && (scope.owner.FApplicationInfoStorage != null) && (SBStrUtils.stringEquals(scope.owner.FCurrentRequestParams.getURL(), scope.owner.FTokenURL)) && (scope.owner.FCurrentRequestParams.getMethod().fpcOrdinal() == 1)) {
					// The token endpoint returns before session lookup and checkAuthorization,
					// because clients are identified from the form and the Authorization header in
					// doRequestBodyReceived.
					scope.owner.FConnStage = TSBHTTPServerConnStage.csBody;
					scope.owner.FCollectReceivedData = true;
					return headerLength;
				}

				// Session resolution: a session cookie first, then with OAuth2 a bearer token; a
				// session found by token is marked OAuth2-authenticated.
				if (scope.owner.FSessionManager != null) {
					String[] password_ = new String[1];
					ArrayHelper.clearStrings(password_, 0);
					// No session cookie in the request.
					if (!SBHTTPSServer.extractSessionID(scope.owner.FCurrentRequestParams, scope.owner.FSessionCookieName, scope.owner.getInternalObjectID(), password_)) {
						if (scope.owner.FUseOAuth2) {
							String[] authrorization = new String[1];
							ArrayHelper.clearStrings(authrorization, 0);
							if (extractAccessToken(scope, scope.owner.FCurrentRequestParams, authrorization)) {
								// The session is looked up by access token.
								scope.owner.FCurrentSession = scope.owner.FSessionManager.findByAccessToken(authrorization[0]);
								if (scope.owner.FCurrentSession != null) {
									scope.owner.FCurrentSession.setOAuth2Authenticated(true);
								}
								String[] accessToken = new String[1];
								ArrayHelper.clearStrings(accessToken, 0);
								accessToken[0] = authrorization[0];
								SBUtils.releaseString(accessToken);
							} else {
								// No usable token, so no session yet; one is created below.
								scope.owner.FCurrentSession = null;
							}

						} else {
							scope.owner.FCurrentSession = null;
						}

					} else {
						// A cookie was found, so the session is looked up by its id; an unknown id
						// gives null and a new session.
						scope.owner.FCurrentSession = scope.owner.FSessionManager.findBySessionID(password_[0]);
					}

					if (scope.owner.FCurrentSession == null) {
						// session not found -> generate new one
						scope.owner.FCurrentSession = new TElHTTPSession();
						// The new session gets the configured lifetime, and its cookie "name=id;
						// Path=/" gains an Expires part when the lifetime is positive.
						scope.owner.FCurrentSession.generate(scope.owner.FSessionTTL);
						String[] cookie = new String[1];
						ArrayHelper.clearStrings(cookie, 0);
						cookie[0] = "";
						String[] cookieParts = new String[4];
						ArrayHelper.clearStrings(cookieParts, 0);
						cookieParts[0] = scope.owner.FSessionCookieName;
						cookieParts[1] = "=";
						cookieParts[2] = scope.owner.FCurrentSession.getSessionID();
						cookieParts[3] = "; Path=/";
						ArrayHelper.concatInto(cookie, cookieParts);
						if (scope.owner.FSessionTTL > 0) {
							String expires = TElHTTPUtils.dateTimeToHTTPTime(scope.owner.FCurrentSession.getExpires());
							String[] cookie_ = new String[1];
							ArrayHelper.clearStrings(cookie_, 0);
							cookie_[0] = cookie[0];
							String[] expiresParts = new String[3];
							ArrayHelper.clearStrings(expiresParts, 0);
							expiresParts[0] = cookie[0];
							expiresParts[1] = "; Expires=";
							expiresParts[2] = expires;
							ArrayHelper.concatInto(cookie_, expiresParts);
							cookie[0] = cookie_[0];
							{
								String[] stringForReleasing = new String[1];
								ArrayHelper.clearStrings(stringForReleasing, 0);
								stringForReleasing[0] = expires;
								SBUtils.releaseString(stringForReleasing);
							}

						}

						// Registered at once so the cookie works on the client's next request.
						scope.owner.FSessionManager.add(scope.owner.FCurrentSession);
						// The requested URL is remembered so a later successful form login
						// redirects back to it.
						scope.owner.FCurrentSession.setRedirectURL(scope.owner.FCurrentRequestParams.getURL());
						// The cookie is pending until the next server-built page or the user's
						// response attaches it.
						scope.owner.FCurrentCookie = cookie[0];
						doSessionCreate(scope.owner.FCurrentRequestParams, scope.owner.FCurrentSession, scope.owner.FCurrentCookie);
					} else {
						// An expired session is removed, announced and freed, leaving this request
						// with no session.
						if (scope.owner.FCurrentSession.isExpired()) {
							scope.owner.FSessionManager.remove(scope.owner.FCurrentSession);
							doSessionDestroy(scope, scope.owner.FCurrentRequestParams, scope.owner.FCurrentSession);
							Object[] freePtr = {scope.owner.FCurrentSession};
							SBUtils.freeAndNil(freePtr);
							scope.owner.FCurrentSession = null;
						} else {
							// With OAuth2, an expired access token drops the session reference for
							// this request but leaves it in the manager.
							if ((scope.owner.FUseOAuth2) && (scope.owner.FCurrentSession.isAccessTokenExpired())) {
								scope.owner.FCurrentSession = null;
							} else {
								// A valid session supplies the user name for this request.
								scope.owner.FCurrentRequestParams.setUsername(scope.owner.FCurrentSession.getUsername());
							}

						}

					}

				}

				// The request carries the resolved session, which may be null.
				scope.owner.FCurrentRequestParams.setSession(scope.owner.FCurrentSession);
				// login form data is handled once the body has been collected
				if ((SBStrUtils.stringEquals(scope.owner.FCurrentRequestParams.getURL(), scope.owner.FLoginURL)) && (scope.owner.FCurrentRequestParams.getMethod().fpcOrdinal() == 1)) {
					// The login POST skips checkAuthorization, because its credentials are still
					// in the body.
					scope.owner.FConnStage = TSBHTTPServerConnStage.csBody;
					scope.owner.FCollectReceivedData = true;
					return headerLength;
				}

				// checkAuthorization may send a 401 or the login page and may free
				// FCurrentRequestParams when that closes the connection, hence the null checks.
				boolean checkAuthorization = scope.owner.checkAuthorization();
				if (scope.owner.FCurrentRequestParams != null) {
					scope.owner.FCurrentRequestParams.setAuthenticated(checkAuthorization);
				}

				// Unauthorized: the header bytes still count as used, because the response has
				// already been sent.
				if ((scope.owner.FCurrentRequestParams == null) || (!scope.owner.FCurrentRequestParams.getAuthenticated())) {
					return headerLength;
				}


				TSBBoolean.assign(true).fpcDeepCopy(ret);
				// Accept starts true, so without a handler the request goes on.
				doRequestHeadersReceived(scope, scope.owner.FCurrentRequestParams, ret);
				if (TSBBoolean.not(ret)) {
					// A refused request gets a 403 when FSendForbiddenAuto is set. If the 403
					// closed the connection, the body event is cancelled and -1 is returned.
					if ((scope.owner.FSendForbiddenAuto) && (!scope.owner.sendStatusCode(403))) {
						scope.owner.FFireOnBodyEvent = false;
						headerLength = -1;
					}

					return headerLength;
				}

				sessionPatch: {
					// Method ordinal 0 on the logout URL ends the current session.
					if ((SBStrUtils.stringEquals(scope.owner.FCurrentRequestParams.getURL(), scope.owner.FLogoutURL)) && (scope.owner.FCurrentRequestParams.getMethod().fpcOrdinal() == 0)) {
						// must close the active session
						if ((scope.owner.FSessionManager != null) && (scope.owner.FCurrentSession != null)) {
							// Only a session that the manager actually held is announced and
							// freed.
							if (scope.owner.FSessionManager.remove(scope.owner.FCurrentSession)) {
								// notify app...
								if ((scope.owner.FAfterLogoutPage != null) && (scope.owner.FAfterLogoutPage.length() > 0)) {
									// The request continues as a request for the after-logout
									// page, without authorization.
									scope.owner.FCurrentRequestParams.setURL(scope.owner.FAfterLogoutPage);
									scope.owner.FCurrentRequestParams.setSkipAuth(true);
								}

								// The destroy event fires before the session is freed.
								doSessionDestroy(scope, scope.owner.FCurrentRequestParams, scope.owner.FCurrentSession);
								Object[] freePtr = {scope.owner.FCurrentSession};
								SBUtils.freeAndNil(freePtr);
								scope.owner.FCurrentSession = (TElHTTPSession)freePtr[0];
							}

						}

					} else {
						// With OAuth2 and an application store, the authorize URL is answered here
						// entirely; then the deny and allow confirmation URLs are recognised.
						if ((scope.owner.FUseOAuth2) && (scope.owner.FApplicationInfoStorage != null)) {
							// The query is stripped before comparison, so authorize requests with
							// parameters match.
							if (SBStrUtils.stringEquals(SBHTTPSServer.removeURLParams(scope.owner.FCurrentRequestParams.getURL()), scope.owner.FAuthorizationURL)) {
								// processOAuth2Request sends the confirmation page or an error
								// redirect itself.
								scope.owner.processOAuth2Request();
								scope.owner.FFireOnBodyEvent = false;
								return headerLength;
							}

							if (scope.owner.FCurrentSession != null) {
								String pagelocation = scope.owner.FCurrentRequestParams.getURL();
								String[] denyURL_ = new String[1];
								ArrayHelper.clearStrings(denyURL_, 0);
								denyURL_[0] = "";
								// Deny URL = configured deny URL + this session's confirm postfix.
								ArrayHelper.concatPair(scope.owner.FAuthDenyURL, scope.owner.FCurrentSession.getConfirmPostfix(), denyURL_);
								if (SBStrUtils.stringEquals(pagelocation, denyURL_[0])) {
									// When a denied page is configured, the request is rewritten
									// to it and authorization skipped; otherwise it continues to
									// the deny URL itself.
									if ((scope.owner.FAuthorizationDeniedPage != null) && (scope.owner.FAuthorizationDeniedPage.length() > 0)) {
										scope.owner.FCurrentRequestParams.setURL(scope.owner.FAuthorizationDeniedPage);
										scope.owner.FCurrentRequestParams.setSkipAuth(true);
									}

									// The session's OAuth2 state is reset before the event, and
									// the request then continues through the after-authorization
									// checks.
									scope.owner.FCurrentSession.resetOAuth2();
									doAuthorizationDenied(scope, scope.owner.FCurrentRequestParams, scope.owner.FCurrentSession);
									break sessionPatch;
								}

							}

							if (scope.owner.FCurrentSession != null) {
								String pagelocation = scope.owner.FCurrentRequestParams.getURL();
								String[] allowURL_ = new String[1];
								ArrayHelper.clearStrings(allowURL_, 0);
								allowURL_[0] = "";
								// Allow URL = configured allow URL + this session's confirm
								// postfix.
								ArrayHelper.concatPair(scope.owner.FAuthAllowURL, scope.owner.FCurrentSession.getConfirmPostfix(), allowURL_);
								if (SBStrUtils.stringEquals(pagelocation, allowURL_[0])) {
									// redirect back to the client with the code or the token
									if (scope.owner.FCurrentSession.getGrantType().fpcOrdinal() == 0) {
										String returnURL = scope.owner.FCurrentSession.getRedirectURL();
										String[] returnURL_ = new String[1];
										ArrayHelper.clearStrings(returnURL_, 0);
										returnURL_[0] = "";
										String[] codeParam = new String[1];
										ArrayHelper.clearStrings(codeParam, 0);
										codeParam[0] = "";
										// Grant ordinal 0 redirects to the stored redirect URL
										// with "?code=" and the authorization code, joined by
										// urlConcat.
										ArrayHelper.concatPair("?code=", scope.owner.FCurrentSession.getAuthCode(), codeParam);
										returnURL_[0] = TElHTTPUtils.urlConcat(returnURL, codeParam[0]);
										scope.owner.sendRedirectTo(returnURL_[0], TSBOAUTH2ErrorReportType.oerParam);
									} else {
										// Grant ordinal 1 puts the access token, FTokenType and
										// FTokenTTL in the fragment, e.g.
										// "#access_token=t&token_type=Bearer&expires_in=3600"
										// after the redirect URL.
										if (scope.owner.FCurrentSession.getGrantType().fpcOrdinal() == 1) {
											String returnURL = "";
											String[] returnURL_ = new String[1];
											ArrayHelper.clearStrings(returnURL_, 0);
											returnURL_[0] = "";
											String[] tokenParts = new String[5];
											ArrayHelper.clearStrings(tokenParts, 0);
											String[] postfix = new String[1];
											ArrayHelper.clearStrings(postfix, 0);
											postfix[0] = scope.owner.FCurrentSession.getRedirectURL();
											String[] tokenParam = new String[1];
											ArrayHelper.clearStrings(tokenParam, 0);
											tokenParam[0] = "";
											ArrayHelper.concatPair("#access_token=", scope.owner.FCurrentSession.getAccessToken(), tokenParam);
											tokenParts[0] = TElHTTPUtils.urlConcat(postfix[0], tokenParam[0]);
											tokenParts[1] = "&token_type=";
											tokenParts[2] = scope.owner.FTokenType;
											tokenParts[3] = "&expires_in=";
											tokenParts[4] = SBStrUtils.intToStr(scope.owner.FTokenTTL);
											ArrayHelper.concatInto(returnURL_, tokenParts);
											returnURL = returnURL_[0];
											// State is URL-encoded and appended when the session
											// has one.
											if ((scope.owner.FCurrentSession.getState() != null) && (scope.owner.FCurrentSession.getState().length() > 0)) {
												String[] returnURL_2 = new String[1];
												ArrayHelper.clearStrings(returnURL_2, 0);
												returnURL_2[0] = returnURL;
												String[] stateParts = new String[3];
												ArrayHelper.clearStrings(stateParts, 0);
												stateParts[0] = returnURL;
												stateParts[1] = "&state=";
												stateParts[2] = SBEncoding.urlEncode(scope.owner.FCurrentSession.getState());
												ArrayHelper.concatInto(returnURL_2, stateParts);
												returnURL = returnURL_2[0];
											}

											scope.owner.sendRedirectTo(returnURL, TSBOAUTH2ErrorReportType.oerFragment);
											{
												String[] stringForReleasing = new String[1];
												ArrayHelper.clearStrings(stringForReleasing, 0);
												stringForReleasing[0] = returnURL;
												SBUtils.releaseString(stringForReleasing);
											}

										} else {
											// Any other grant type throws a generic exception out
											// of the header parser.
											throw new Exception("Error Message");
										}

									}

									// The allow redirect answers the request, so the body event is
									// cancelled.
									scope.owner.FFireOnBodyEvent = false;
									return headerLength;
								}

							}

						}

					}
				}


				TSBBoolean.assign(true).fpcDeepCopy(ret);
				// Accept starts true; the handler may clear it for a 403, as with the headers
				// event.
				doAfterAuthorization(scope, scope.owner.FCurrentRequestParams, ret);
				if (TSBBoolean.not(ret)) {
					if ((scope.owner.FSendForbiddenAuto) && (!scope.owner.sendStatusCode(403))) {
						scope.owner.FFireOnBodyEvent = false;
						headerLength = -1;
					}

					return headerLength;
				}


				// Not WebSocket: method ordinal 7 switches to the tunnel stage. A body (positive
				// length or chunked) switches to the body stage. Otherwise the request is finished
				// here and its params freed, so the next bytes start a new header.
				if (!scope.owner.FCurrentRequestParams.FWebSocketRequest) {
					if (scope.owner.FCurrentRequestParams.getMethod().fpcOrdinal() != 7) {
						if ((scope.owner.FCurrentRequestParams.getContentLength() > 0) || (scope.owner.FCurrentRequestParams.FChunked)) {
							scope.owner.FConnStage = TSBHTTPServerConnStage.csBody;
						} else {
							// A bodiless request completes here without the body event being
							// fired.
							Object[] freePtr = {scope.owner.FCurrentRequestParams};
							SBUtils.freeAndNil(freePtr);
							scope.owner.FCurrentRequestParams = (TElHTTPServerRequestParams)freePtr[0];
						}

					} else {
						scope.owner.FConnStage = TSBHTTPServerConnStage.csTunnel;
					}

				} else {
					// WebSocket: a server bound to the TLS engine is created, offered to the user,
					// given the peer's protocol, extensions, key and URL, and answered with 101.
					scope.owner.FWSServer = new TElWebSocketServer(scope.owner.FServer);
					doBeforeWebSocketServerUsed(scope);
					// The peer's protocol and extension offers are handed to the WebSocket server,
					// which decides what the response announces.
					scope.owner.FWSServer.setPeerSubProtocolStr(TElHTTPUtils.getHeaderByName(scope.owner.FCurrentRequestParams.getCustomHeaders(), "Sec-WebSocket-Protocol"));
					scope.owner.FWSServer.setPeerExtensionsStr(TElHTTPUtils.getHeaderByName(scope.owner.FCurrentRequestParams.getCustomHeaders(), "Sec-WebSocket-Extensions"));
					scope.owner.FWSServer.setPeerKeyStr(TElHTTPUtils.getHeaderByName(scope.owner.FCurrentRequestParams.getCustomHeaders(), "Sec-WebSocket-Key"));
					scope.owner.FWSServer.setPeerQueryString(scope.owner.FCurrentRequestParams.getURL());
					// send headers
					TElHTTPServerResponseParams ResponseParams = new TElHTTPServerResponseParams();
					// The 101 response uses neither compression nor chunking, and
					// composeResponseHeader writes the Upgrade headers for it.
					ResponseParams.setStatusCode(101);
					ResponseParams.setReasonPhrase(SBHTTPSServer.getDefaultReasonPhrase(101));
					ResponseParams.setUseCompression(false);
					ResponseParams.setUseChunkedTransfer(false);
					ResponseParams.setWebSocketResponse(true);
					String secWebSocketKey = TElHTTPUtils.getHeaderByName(scope.owner.FCurrentRequestParams.getCustomHeaders(), "Sec-WebSocket-Key");
					String[] acceptHeader = new String[1];
					ArrayHelper.clearStrings(acceptHeader, 0);
					acceptHeader[0] = "";
					// The accept value is computed from the client's key by createWebSocketAccept.
					ArrayHelper.concatPair("Sec-WebSocket-Accept: ", TElWebSocketBase.createWebSocketAccept(TElWebSocketServer.class, secWebSocketKey), acceptHeader);
					ResponseParams.getCustomHeaders().add(acceptHeader[0]);
					// A protocol header is added only when the WebSocket server chose one; the
					// same holds for extensions below.
					String protocolStr = scope.owner.FWSServer.getProtocolStr();
					if ((protocolStr != null) && (protocolStr.length() > 0)) {
						String[] protocolHeader = new String[1];
						ArrayHelper.clearStrings(protocolHeader, 0);
						protocolHeader[0] = "";
						ArrayHelper.concatPair("Sec-WebSocket-Protocol: ", protocolStr, protocolHeader);
						ResponseParams.getCustomHeaders().add(protocolHeader[0]);
					}

					String extensionsStr = scope.owner.FWSServer.getExtensionsStr();
					if ((extensionsStr != null) && (extensionsStr.length() > 0)) {
						String[] extensionsHeader = new String[1];
						ArrayHelper.clearStrings(extensionsHeader, 0);
						extensionsHeader[0] = "";
						ArrayHelper.concatPair("Sec-WebSocket-Extensions: ", extensionsStr, extensionsHeader);
						ResponseParams.getCustomHeaders().add(extensionsHeader[0]);
					}

					// Headers are sent and the response completed before the params are freed and
					// the established event fires.
					scope.owner.sendResponseHeaders(scope.owner.FCurrentRequestParams, ResponseParams);
					scope.owner.responseComplete();
					Object[] freePtr = {scope.owner.FCurrentRequestParams};
					SBUtils.freeAndNil(freePtr);
					scope.owner.FCurrentRequestParams = (TElHTTPServerRequestParams)freePtr[0];
					doWebSocketConnectionEstablished(scope);
				}


			} finally {
				// The request-line scratch copy and the delimiter are released on every exit.
				byte[][] bufferPtr = new byte[1][];
				ArrayHelper.clearByteArrays(bufferPtr, 0);
				bufferPtr[0] = buffer;
				SBUtils.releaseArray(bufferPtr);
				byte[][] delimPtr = new byte[1][];
				ArrayHelper.clearByteArrays(delimPtr, 0);
				delimPtr[0] = delimiter;
				SBUtils.releaseArray(delimPtr);
			}

		}

		// -1 unless a complete header was found and processed.
		return headerLength;
	}

	public final boolean parseHeaderContentRange(String headerValue) {
		boolean result = false;
		TElDumper _dumper_ = SBDumper.Dumper;
		if (_dumper_ != null)
			if (_dumper_.getLevel().fpcOrdinal() != 0) {
				String _st_[] = new String[1];
				ArrayHelper.initStringArray(_st_, 0);
				_st_[0] = "";
				ArrayHelper.concat("RangeValue: ", headerValue, _st_);
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,
						getInternalObjectID(), "HTTPServer",
						"SBHTTPSServer", "TElHTTPSServer",
						"ParseHeaderContentRange", _st_[0]);
			}

		headerValue = SBStrUtils.upperCase(headerValue);
		if (SBStrUtils.stringStartsWith(headerValue, "BYTES ")) {

			TElStringTokenizer tokenizer = new TElStringTokenizer();
			try {
				// Position 7 (1-based) is just past "BYTES ".
				tokenizer.setSourceString(SBStrUtils.stringSubstring(
						headerValue, 7));
				tokenizer.setReturnEmptyTokens(false);
				tokenizer.setDelimiters("-/");
				TElStringList tokens = tokenizer.getAll();
				if (tokens.getCount() >= 3) {
					try {

						FCurrentRequestParams
								.setContentRangeStart(SBStrUtils
										.strToInt64(tokens.getString(0)));

						FCurrentRequestParams
								.setContentRangeEnd(SBStrUtils
										.strToInt64(tokens.getString(1)));

						FCurrentRequestParams
								.setContentRangeFullSize(SBStrUtils
										.strToInt64Def(tokens.getString(2),
												-2));
						result = true;
					} catch (Exception e) {
						// A number that fails to parse is swallowed or rethrown by the default
						// exception handler; when swallowed, the result is false.
						if (SBBaseClasses.defaultExceptionHandler(e,
								getInternalObjectID()))
							throw e;
						result = false;
					}
				} else {
					result = false;
				}
				// The token list is freed on the normal path, and the tokenizer in finally.
				Object[] objects = new Object[] { tokens };
				SBUtils.freeAndNil(objects);
				tokens = (TElStringList) objects[0];

			} finally {
				Object[] objects = new Object[] { tokenizer };
				SBUtils.freeAndNil(objects);
				tokenizer = (TElStringTokenizer) objects[0];
			}
		} else
			result = false;
		_dumper_ = SBDumper.Dumper;
		if (_dumper_ != null)
			if (_dumper_.getLevel().fpcOrdinal() != 0) {
				String _st_[] = new String[1];
				ArrayHelper.initStringArray(_st_, 0);
				_st_[0] = "";
				ArrayHelper.concat("Result: ", SBUtils.sbBoolToStr(result),
						_st_);
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,
						getInternalObjectID(), "HTTPServer",
						"SBHTTPSServer", "TElHTTPSServer",
						"ParseHeaderContentRange", _st_[0]);
			}

		return result;
	}

	/**
	 * Splits the Cookie header at ';', trims each part, and puts the parts into the request's
	 * cookie list; empty parts are skipped.
	 */
	public final void parseHeaderCookie(String headerValue) {
		TElDumper _dumper_ = SBDumper.Dumper;
		if (_dumper_ != null)
			if (_dumper_.getLevel().fpcOrdinal() != 0) {
				String _st_[] = new String[1];
				ArrayHelper.initStringArray(_st_, 0);
				_st_[0] = "";
				ArrayHelper.concat("HeaderValue: ", headerValue, _st_);
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,
						getInternalObjectID(), "HTTPServer",
						"SBHTTPSServer", "TElHTTPSServer",
						"ParseHeaderCookie", _st_[0]);
			}

		TElStringTokenizer tokenizer = new TElStringTokenizer();
		try {
			tokenizer.setReturnEmptyTokens(false);
			tokenizer.setDelimiters(";");
			tokenizer.setSourceString(headerValue);

			tokenizer.setTrimSpaces(true);

			tokenizer.getAll(FCurrentRequestParams.getCookies());

		} finally {
			Object[] objects = new Object[] { tokenizer };
			SBUtils.freeAndNil(objects);
			tokenizer = (TElStringTokenizer) objects[0];
		}
	}

	/**
	 * Parses "bytes=" ranges into the request's range list: one slot per comma token, with -2
	 * marking an absent bound. Example: "bytes=0-99, 500-" gives (0, 99) and (500, -2);
	 * "bytes=-500" gives (-2, 500). Other values are ignored but still reported as parsed, and a
	 * token without '-' leaves its slot unset.
	 */
	public final boolean parseHeaderRange(String headerValue) {
		boolean result = false;
		TElDumper _dumper_ = SBDumper.Dumper;
		if (_dumper_ != null)
			if (_dumper_.getLevel().fpcOrdinal() != 0) {
				String _st_[] = new String[1];
				ArrayHelper.initStringArray(_st_, 0);
				_st_[0] = "";
				ArrayHelper.concat("RangeValue: ", headerValue, _st_);
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,
						getInternalObjectID(), "HTTPServer",
						"SBHTTPSServer", "TElHTTPSServer",
						"ParseHeaderRange", _st_[0]);
			}

		try {
			String request = SBStrUtils.stringToUpper(headerValue);

			if (SBStrUtils.stringStartsWith(request, "BYTES=")) {
				TElStringTokenizer tokenizer = new TElStringTokenizer();
				String st = "";
				try {
					tokenizer.setReturnEmptyTokens(false);
					tokenizer.setDelimiters(",");
					// Position 7 (1-based) is just past "BYTES=".
					tokenizer.setSourceString(SBStrUtils.stringSubstring(
							request, 7));
					tokenizer.setTrimSpaces(true);

					TElStringList tokens = tokenizer.getAll();

					// Slots are sized to the token count before any are filled.
					FCurrentRequestParams.getAcceptRanges().setRangeCount(
							tokens.getCount());

					int i, StopIndex;

					String s1;
					int p;
					long x, y;

					StopIndex = tokens.getCount() - 1;
					if (StopIndex >= 0) {
						i = -1;
						do {
							i++;
							st = tokens.getString(i);

							p = SBStrUtils.stringIndexOf(st, '-');

							// The 1-based position of '-' is 1 or more when present; at position 1
							// the range has no start.
							if (p >= 1) {
								// -2 marks a bound that the range leaves out
								if (p <= 1)
									x = -2;

								else {
									s1 = SBStrUtils.stringSubstring(st, 1,
											p - 1);

									// A start that is not a number becomes -2, just like an absent
									// one.
									x = SBStrUtils.strToInt64Def(s1, -2);

								}
								// Text after '-' is the end bound; nothing after it leaves the end
								// open.
								if ((st == null ? 0 : st.length()) > p) {
									s1 = SBStrUtils.stringSubstring(st, p + 1);
									y = SBStrUtils.strToInt64Def(s1, -2);
								} else
									y = -2;

								FCurrentRequestParams.getAcceptRanges()
										.setRangeStart(i, x);
								FCurrentRequestParams.getAcceptRanges()
										.setRangeEnd(i, y);
							}
						} while (!(StopIndex <= i));
					}

					Object[] objects = new Object[] { tokens };
					SBUtils.freeAndNil(objects);
					tokens = (TElStringList) objects[0];

				} finally {
					Object[] objects = new Object[] { tokenizer };
					SBUtils.freeAndNil(objects);
					tokenizer = (TElStringTokenizer) objects[0];
					{
						String _st_[] = new String[1];
						ArrayHelper.initStringArray(_st_, 0);
						_st_[0] = st;
						SBUtils.releaseString(_st_);
					}
				}
			}

			// Reached also when the value did not start with BYTES=.
			result = true;
		} catch (Exception e) {
			if (SBBaseClasses.defaultExceptionHandler(e,
					getInternalObjectID()))
				throw e;
			result = false;
		}
		_dumper_ = SBDumper.Dumper;
		if (_dumper_ != null)
			if (_dumper_.getLevel().fpcOrdinal() != 0) {
				String _st_[] = new String[1];
				ArrayHelper.initStringArray(_st_, 0);
				_st_[0] = "";
				ArrayHelper.concat("Result: ", SBUtils.sbBoolToStr(result),
						_st_);
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,
						getInternalObjectID(), "HTTPServer",
						"SBHTTPSServer", "TElHTTPSServer",
						"ParseHeaderRange", _st_[0]);
			}

		return result;
	}

	/**
	 * Fills the confirmation template and returns it as UTF-8. App name and scope are
	 * HTML-encoded; the deny and allow URLs are the configured URLs plus the current session's
	 * confirm postfix, so FCurrentSession must be set. Example: an app named "<b>" appears as
	 * "&lt;b&gt;".
	 */
	public final byte[] prepareConfirmationPage(String appName, String scope) {

		byte[] result = null;
		TElDumper _dumper_ = SBDumper.Dumper;
		if (_dumper_ != null)
			if (_dumper_.getLevel().fpcOrdinal() != 0) {
				String _st_[] = new String[1];
				ArrayHelper.initStringArray(_st_, 0);
				_st_[0] = "";
				ArrayHelper.concat("AppName: ", appName, _st_);
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,
						getInternalObjectID(), "HTTPServer",
						"SBHTTPSServer", "TElHTTPSServer",
						"PrepareConfirmationPage", _st_[0]);

				String _st1_[] = new String[1];
				ArrayHelper.initStringArray(_st1_, 0);
				_st1_[0] = "";
				ArrayHelper.concat("Scope: ", scope, _st1_);
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,
						getInternalObjectID(), "HTTPServer",
						"SBHTTPSServer", "TElHTTPSServer",
						"PrepareConfirmationPage", _st1_[0]);
			}

		// HTML-encoding keeps application names and scope text from being read as markup in the
		// page.
		String confPage = SBStrUtils.stringReplace(FConfirmPageTemplate,
				"%APPNAME%", htmlEncodeText(appName));
		confPage = SBStrUtils.stringReplace(confPage, "%SCOPE%",
				htmlEncodeText(scope));
		String urlData[] = new String[1];
		ArrayHelper.initStringArray(urlData, 0);
		urlData[0] = "";
		// The same postfix ends both URLs, so parseHeader can recognise either answer for this
		// session.
		ArrayHelper.concat(FAuthDenyURL, FCurrentSession
				.getConfirmPostfix(), urlData);
		confPage = SBStrUtils.stringReplace(confPage, "%DENY_URL%", urlData[0]);
		urlData = new String[1];
		ArrayHelper.initStringArray(urlData, 0);
		urlData[0] = "";
		ArrayHelper.concat(FAuthAllowURL, FCurrentSession
				.getConfirmPostfix(), urlData);
		confPage = SBStrUtils.stringReplace(confPage, "%ALLOW_URL%", urlData[0]);
		// The page string is released after encoding.
		result = SBStrUtils.strToUTF8(confPage);
		{
			String _st_[] = new String[1];
			ArrayHelper.initStringArray(_st_, 0);
			_st_[0] = confPage;
			SBUtils.releaseString(_st_);
		}
		_dumper_ = SBDumper.Dumper;
		if (_dumper_ != null)
			if (_dumper_.getLevel().fpcOrdinal() != 0) {
				SBDumper.Dumper
						.writeString(TSBDumperDetailLevel.ddlTrace,
								getInternalObjectID(), "HTTPServer",
								"SBHTTPSServer", "TElHTTPSServer",
								"PrepareConfirmationPage", "Result:");

				SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace,
						getInternalObjectID(), "HTTPServer",
						"SBHTTPSServer", "TElHTTPSServer",
						"PrepareConfirmationPage", result, 0,
						result != null ? result.length : 0);
			}
		return result;
	}

	/**
	 * Replaces the five HTML-special characters with entities; null gives an empty string.
	 * Example: Tom & "Jerry" becomes Tom &amp; &quot;Jerry&quot;.
	 */
	private static String htmlEncodeText(String value) {
		if (value == null)
			return "";
		StringBuilder sb = new StringBuilder(value.length());
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			switch (c) {
			case '&':
				sb.append("&amp;");
				break;
			case '<':
				sb.append("&lt;");
				break;
			case '>':
				sb.append("&gt;");
				break;
			case '"':
				sb.append("&quot;");
				break;
			case '\'':
				sb.append("&#39;");
				break;
			default:
				sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * Answers a request to the authorize URL from its query parameters. No parameters gives 400.
	 * response_type "code" or "token" picks the handler. Any other type redirects an
	 * unsupported_response_type error when redirect_uri is present, and otherwise returns true
	 * without sending anything. Throws when there is no current session.
	 */
	public final boolean processOAuth2Request() {
		boolean result = false;
		SBHTTPSServerNestedVars declVars = new SBHTTPSServerNestedVars();
		declVars.self = this;
		if (FCurrentSession == null)
			throw new EElHTTPSServerError(
					"No session exists for current user to initialize OAuth2");

		TElDumper _dumper_ = SBDumper.Dumper;
		if (_dumper_ != null)
			if (_dumper_.getLevel().fpcOrdinal() != 0) {
				String _st_[] = new String[1];
				ArrayHelper.initStringArray(_st_, 0);
				_st_[0] = "";
				ArrayHelper.concat("Request Params URL: ",
						declVars.self.FCurrentRequestParams.getURL(), _st_);
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,
						declVars.self.getInternalObjectID(),
						"HTTPServer", "SBHTTPSServer",
						"TElHTTPSServer", "ProcessOAuth2Request", _st_[0]);
			}

		String responseType = "";
		TElStringList params = new TElStringList();
		try {
			String s = TElHTTPUtils
					.extractURLParams(declVars.self.FCurrentRequestParams
							.getURL());
			// Only the URL's query is parsed; the request body is not read here.
			TElHTTPUtils.parseHTTPParameters(s, params);
			{
				String _st_[] = new String[1];
				ArrayHelper.initStringArray(_st_, 0);
				_st_[0] = s;
				SBUtils.releaseString(_st_);
			}
			if (params.getCount() == 0) {
				result = declVars.self.sendStatusCode(400);
				// leaves without dumping the result
				return result;
			} else {
				responseType = params.value("response_type");
				// redirect_uri is URL-decoded for the error redirect; the handlers decode it again
				// from params.
				String tmp = SBEncoding.urlDecode(params.value("redirect_uri"), false);
				String state = params.value("state");

				if (SBStrUtils.stringEquals(responseType, "code"))
					result = processOAuth2CodeRequest(declVars, params);
				else if (SBStrUtils.stringEquals(responseType, "token"))
					result = processOAuth2TokenRequest(declVars, params);
				else {
					// Without a redirect URI nothing is sent for an unsupported type.
					if ((tmp != null) && (tmp.length() > 0))
						result = declVars.self.sendErrorViaRedirection(tmp,
								"unsupported_response_type", state,
								TSBOAUTH2ErrorReportType.oerParam);
					else
						result = true;
				}

				{
					String _st_[] = new String[1];
					ArrayHelper.initStringArray(_st_, 0);
					_st_[0] = tmp;
					SBUtils.releaseString(_st_);
				}
				{
					String _st_[] = new String[1];
					ArrayHelper.initStringArray(_st_, 0);
					_st_[0] = state;
					SBUtils.releaseString(_st_);
				}
			}
		} finally {
			// The parameter list is freed and the response type released on every exit.
			Object[] objects = new Object[] { params };
			SBUtils.freeAndNil(objects);
			params = (TElStringList) objects[0];
			{
				String _st_[] = new String[1];
				ArrayHelper.initStringArray(_st_, 0);
				_st_[0] = responseType;
				SBUtils.releaseString(_st_);
			}
		}

		_dumper_ = SBDumper.Dumper;
		if (_dumper_ != null)
			if (_dumper_.getLevel().fpcOrdinal() != 0) {
				String _st_[] = new String[1];
				ArrayHelper.initStringArray(_st_, 0);
				_st_[0] = "";
				ArrayHelper.concat("Result: ", SBUtils.sbBoolToStr(result),
						_st_);
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,
						declVars.self.getInternalObjectID(),
						"HTTPServer", "SBHTTPSServer",
						"TElHTTPSServer", "ProcessOAuth2Request", _st_[0]);
			}

		return result;
	}

	@Override
	public final void removeCertTypeHandler(TElSSLCertificateTypeHandler value) {
		// Certificate type handlers are removed from the TLS engine, which owns them.
		FServer.removeCertTypeHandler(value);
	}

	/**
	 * Finishes the current response: empty writes flush the encoders, then the response params are
	 * freed. A plain response sends nothing more, a chunked-only one gets an empty chunked write,
	 * and a compressed one gets an empty compressed write plus, when gzip was chosen and the
	 * response is chunked, an extra empty chunked write. Nothing happens when no response is
	 * current.
	 */
	public final void responseComplete() {
		byte ttt[] = new byte[0];
		if (FCurrentResponseParams != null) {
			// A 1-byte array is allocated, but a count of 0 is passed, so every encoder sees empty
			// input.
			ttt = (byte[]) ArrayHelper.setLength(ttt, new byte[1], false, true);

			TElDumper _dumper_ = SBDumper.Dumper;
			if (_dumper_ != null)
				if (_dumper_.getLevel().fpcOrdinal() != 0) {
					String _st_[] = new String[1];
					ArrayHelper.initStringArray(_st_, 0);
					_st_[0] = "";
					ArrayHelper.concat("RealCompressed: ",
							SBUtils.sbBoolToStr(FCurrentResponseParams.FRealCompressed),
							_st_);
					SBDumper.Dumper.writeString(
							TSBDumperDetailLevel.ddlDebug,
							getInternalObjectID(), "HTTPServer",
							"SBHTTPSServer", "TElHTTPSServer",
							"ResponseComplete", _st_[0]);
				}

			if (!FCurrentResponseParams.FRealCompressed) {
				if (FCurrentResponseParams.FRealChunked) {
					sendTransferEncodedData(ttt, 0, 0);
				}
			} else {
				sendContentEncodedData(ttt, 0, 0);
				if (FCurrentResponseParams.FRealChunked
						&& (FCurrentResponseParams.FPreferGzip || !FCurrentResponseParams.FDeflated)
						&& FCurrentResponseParams.FGZipped) {
					sendTransferEncodedData(ttt, 0, 0);
				}
			}

			{
				byte _st_[][] = new byte[1][];
				ArrayHelper.initByteArrays(_st_, 0);
				_st_[0] = ttt;
				SBUtils.releaseArray(_st_);
			}

			// After this, sendContentEncodedData and sendTransferEncodedData send unencoded until
			// the next sendResponseHeaders.
			Object[] objects = new Object[] { FCurrentResponseParams };
			SBUtils.freeAndNil(objects);
			FCurrentResponseParams = (TElHTTPServerResponseParams) objects[0];
		}
	}

	/**
	 * Writes a literal 100 Continue status line and empty line through sendResponseData. It goes
	 * through the body encoders, which pass it unchanged when no response is current.
	 */
	public final void send100Continue() {
		byte b[] = SBUtils.bytesOfString("HTTP/1.1 100 Continue\r\n\r\n");

		sendResponseData(b);

		{
			byte _st_[][] = new byte[1][];
			ArrayHelper.initByteArrays(_st_, 0);
			_st_[0] = b;
			SBUtils.releaseArray(_st_);
		}
	}

	/**
	 * Sends the OAuth2 token JSON with status 200 through sendPageWithStatusCode, which adds
	 * no-store headers for the JSON type and any pending session cookie. Example: tokens "a" and
	 * "r", 3600 and Bearer give {"access_token":"a", "expires_in":3600, "refresh_token":"r",
	 * "token_type":"Bearer"}. Returns whether the connection stays open.
	 */
	public final boolean sendAccessToken(String token, String refreshToken,
			int expiresIn) {
		String tData = "";

		boolean result = false;
		TElDumper _dumper_ = SBDumper.Dumper;
		if (_dumper_ != null)
			if (_dumper_.getLevel().fpcOrdinal() != 0) {
				// the token values themselves are kept out of the log
				String _st_[] = new String[1];
				ArrayHelper.initStringArray(_st_, 0);
				_st_[0] = "";
				ArrayHelper.concat("Token: ", "***", _st_);
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,
						getInternalObjectID(), "HTTPServer",
						"SBHTTPSServer", "TElHTTPSServer",
						"SendAccessToken", _st_[0]);

				String _st1_[] = new String[1];
				ArrayHelper.initStringArray(_st1_, 0);
				_st1_[0] = "";
				ArrayHelper.concat("RefreshToken: ", "***", _st1_);
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,
						getInternalObjectID(), "HTTPServer",
						"SBHTTPSServer", "TElHTTPSServer",
						"SendAccessToken", _st1_[0]);

				String _st2_[] = new String[1];
				ArrayHelper.initStringArray(_st2_, 0);
				_st2_[0] = "";
				ArrayHelper.concat("ExpiresIn: ",
						SBStrUtils.intToStr(expiresIn), _st2_);
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,
						getInternalObjectID(), "HTTPServer",
						"SBHTTPSServer", "TElHTTPSServer",
						"SendAccessToken", _st2_[0]);
			}

		// Token values are placed into the JSON text as they are.
		tData = SBStrUtils
				.format(
						"{\"access_token\":\"%s\", \"expires_in\":%d, \"refresh_token\":\"%s\", \"token_type\":\"%s\"}",
						new Object[] { token, expiresIn, refreshToken,
								FTokenType });
		// The JSON text and its UTF-8 bytes are released once sent.
		byte dataBytes[] = SBStrUtils.strToUTF8(tData);

		result = sendPageWithStatusCode(200, dataBytes, SBStrUtils.EmptyString,
				"application/json", SBStrUtils.EmptyString,
				SBStrUtils.EmptyString, TSBOAUTH2ErrorReportType.oerNone);

		{
			byte _st_[][] = new byte[1][];
			ArrayHelper.initByteArrays(_st_, 0);
			_st_[0] = dataBytes;
			SBUtils.releaseArray(_st_);
		}
		{
			String _st_[] = new String[1];
			ArrayHelper.initStringArray(_st_, 0);
			_st_[0] = tData;
			SBUtils.releaseString(_st_);
		}

		_dumper_ = SBDumper.Dumper;
		if (_dumper_ != null)
			if (_dumper_.getLevel().fpcOrdinal() != 0) {
				String _st_[] = new String[1];
				ArrayHelper.initStringArray(_st_, 0);
				_st_[0] = "";
				ArrayHelper.concat("Result: ", SBUtils.sbBoolToStr(result),
						_st_);
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,
						getInternalObjectID(), "HTTPServer",
						"SBHTTPSServer", "TElHTTPSServer",
						"SendAccessToken", _st_[0]);
			}

		return result;
	}

    /**
     * Sends a 401 with no body and one WWW-Authenticate line per enabled scheme. Throws when the
     * realm is empty, freeing the half-built response on failure. The cookie pending in
     * FCurrentCookie is not attached here. Keep-alive and the close-or-body-stage handling match
     * sendPageWithStatusCode.
     */
    public final void sendAuthRequired(boolean stale)  {
        if (Dumper != null && Dumper.getLevel().fpcOrdinal() != 0)
            Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "SendAuthRequired", "Stale: " + SBUtils.sbBoolToStr(stale));
        if (SBStrUtils.stringIsEmpty(getAuthRealm()))
            throw new EElHTTPSServerError(100358, "Unable to authorize the user: AuthRealm property value not set");

        TElHTTPServerResponseParams respParams = new TElHTTPServerResponseParams();
        try {
            respParams.setStatusCode(401);
            respParams.setReasonPhrase(SBHTTPSServer.getDefaultReasonPhrase(401));
            respParams.setContentLength(0);
            respParams.setUseChunkedTransfer(false);
            // A request still sending a body closes the connection when
            // FCloseConnectionOnUnauthorizedData is set; otherwise keep-alive needs both the
            // client's and FAllowKeepAlive.
            if ((FCloseConnectionOnUnauthorizedData) && (FCurrentRequestParams.getContentLength() > 0 || FCurrentRequestParams.getChunked()))
                respParams.setUseKeepAlive(false);
            else respParams.setUseKeepAlive(FCurrentRequestParams.getKeepAlive() && FAllowKeepAlive);
            // Stale is passed through so an expired nonce is reported as stale.
            addAuthHeaders(respParams.getCustomHeaders(), stale);
        }
        catch (Throwable e) {
            Object[] respParamsRef = {respParams};
            SBUtils.freeAndNil(respParamsRef);
            throw e;
        }
        // Once the headers are sent, the response belongs to responseComplete, which frees it.
        sendResponseHeaders(FCurrentRequestParams, respParams);
        responseComplete();
        // A close frees the request; keep-alive moves to the body stage with an unknown
        // non-chunked length set to 0.
        if (!respParams.getUseKeepAlive()) {
            close(true);
            Object[] requestParamsRef = {FCurrentRequestParams};
            SBUtils.freeAndNil(requestParamsRef);
            FCurrentRequestParams = (TElHTTPServerRequestParams) requestParamsRef[0];
        } else {
        	FConnStage = TSBHTTPServerConnStage.csBody;
        	if ((FCurrentRequestParams.getContentLength() < 0) && !FCurrentRequestParams.getChunked())
        		FCurrentRequestParams.setContentLength(0);
        }
    }


    /**
     * Serves the login form with status 200, not 401, with placeholders filled and, when CSRF
     * protection is on, a 32-character token created the first time the session needs one. A close
     * frees the request; keep-alive moves to the body stage and cancels the body event. Requires
     * FCurrentSession when CSRF protection is on.
     */
    public final void sendAuthRequiredPage() {
        if (Dumper != null && Dumper.getLevel().fpcOrdinal() != 0)
            Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "SendAuthRequiredPage", "Sending authentication required page");

        TElHTTPServerResponseParams respParams = new TElHTTPServerResponseParams();
        // Tracks whether the response object still belongs to this method, so finally frees it
        // only if sending never started.
        boolean sendResponse = true;

        try {
            respParams.setStatusCode(200);
            respParams.setReasonPhrase(SBHTTPSServer.getDefaultReasonPhrase(200));
            respParams.setUseChunkedTransfer(false);
            if ((FCloseConnectionOnUnauthorizedData) && (FCurrentRequestParams.getContentLength() > 0 || FCurrentRequestParams.getChunked()))
                respParams.setUseKeepAlive(false);
            else respParams.setUseKeepAlive(FCurrentRequestParams.getKeepAlive() && FAllowKeepAlive);

            // The pending session cookie goes out with the login page, so the browser gets the
            // session the form will post to.
            if ((FCurrentCookie != null) && (FCurrentCookie.length() > 0)) {
                respParams.getCookies().add(FCurrentCookie);
                String[] cookieRef = {FCurrentCookie};
                SBUtils.releaseString(cookieRef);
                FCurrentCookie = cookieRef[0];
            }

            // %URL% becomes the login URL, so the form posts to the address that parseHeader
            // collects.
            String formText = SBStrUtils.stringReplace(FAuthFormTemplate, "%URL%", FLoginURL);
            formText = SBStrUtils.stringReplace(formText, "%LOGIN%", FAuthFormLoginFieldName);
            formText = SBStrUtils.stringReplace(formText, "%PASSWORD%", FAuthFormPasswordFieldName);

            // The same per-session value is reused on later page loads, so an open form stays
            // valid until the session changes.
            if (FUseCSRFAttacksProtection) {
                String cSRFVal = FCurrentSession.getCSRFValue();
                if ((cSRFVal == null) || (cSRFVal.length() == 0)) {
                    FCurrentSession.setCSRFValue(SBRandom.sbRndString(32));
                }
                formText = SBStrUtils.stringReplace(formText, "%CSRF%", FCSRFFieldName);
                formText = SBStrUtils.stringReplace(formText, "%CSRF_TOKEN%", FCurrentSession.getCSRFValue());
            }

            byte[] encodedFormText = SBStrUtils.strToUTF8(formText);
            // Content-Length is the UTF-8 byte count of the filled form.
            respParams.setContentLength((encodedFormText != null) ? encodedFormText.length : 0);
            sendResponseHeaders(FCurrentRequestParams, respParams);
            sendResponseData(encodedFormText);
            responseComplete();
            // From here responseComplete has freed the response, so finally must not free it
            // again.
            sendResponse = false;
            byte[][] encodedFormTextRef = {encodedFormText};
            SBUtils.releaseArray(encodedFormTextRef);
            String[] formTextRef = {formText};
            SBUtils.releaseString(formTextRef);
            
            if (!respParams.getUseKeepAlive()) {
                close(true);
                Object[] requestParamsRef = {FCurrentRequestParams};
                SBUtils.freeAndNil(requestParamsRef);
                FCurrentRequestParams = (TElHTTPServerRequestParams) requestParamsRef[0];
            }
            else {
            	FConnStage = TSBHTTPServerConnStage.csBody;
            	// The page already answers this request, so a body that follows does not fire the
            	// body event.
            	FFireOnBodyEvent = false;
            	if ((FCurrentRequestParams.getContentLength() < 0) && !FCurrentRequestParams.getChunked())
            		FCurrentRequestParams.setContentLength(0);
            }                
        }
        finally {
            // Reached with sendResponse still true only when an exception stopped sending.
            if (sendResponse) {
                Object[] respParamsRef = {respParams};
                SBUtils.freeAndNil(respParamsRef);
            }
        }
	}
	

	
    /**
     * Content-coding layer: when the current response is really compressed, the bytes are
     * compressed at the response's level and the output goes to the transfer layer; otherwise they
     * pass unchanged.
     */
    public final void	sendContentEncodedData(byte[] buffer, int offset, int count) {
        byte[] encodedBuffer = new byte[0];
        if (Dumper != null && Dumper.getLevel().fpcOrdinal() != 0) {
            Dumper.writeString(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "SendContentEncodedData", "Buffer:");
            Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "SendContentEncodedData", buffer, offset, count);
        }
        if ((FCurrentResponseParams != null) && FCurrentResponseParams.FRealCompressed) {
            // The level is set again per write from the current response.
            FRespCompressedProcessor.setCompressionLevel(FCurrentResponseParams.getCompressionLevel());
            encodedBuffer = FRespCompressedProcessor.encodeData(buffer, offset, count);
            sendTransferEncodedData(encodedBuffer, 0, (encodedBuffer != null)?encodedBuffer.length:0);
        }
        else
            sendTransferEncodedData(buffer, offset, count);
        byte[][] encodedBufferRef = {encodedBuffer};
        // The compressed output, or the empty placeholder, is released after sending.
        SBUtils.releaseArray(encodedBufferRef);
    }


	/**
	 * Redirects with 302 to the first parameter, carrying the second as the OAuth2 error and the
	 * state, placed by sendPageWithStatusCode according to errorType. Example with query-style
	 * reporting: "/cb?a=1", "invalid_scope" and state "s" give
	 * "/cb?a=1&error=invalid_scope&state=s". Returns whether the connection stays open.
	 */
	public final boolean sendErrorViaRedirection(String client_id, String return_URL, String state, TSBOAUTH2ErrorReportType errorType)    {
	    boolean result;

	    if (Dumper != null && Dumper.getLevel().fpcOrdinal() != 0) {
	        Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "SendErrorViaRedirection", "URL: " + client_id);
	        Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "SendErrorViaRedirection", "Error: " + return_URL);
	        Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "SendErrorViaRedirection", "State: " + state);
	        Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "SendErrorViaRedirection", "ErrorType: " + SBStrUtils.intToStr(errorType.fpcOrdinal()));
	    }

	    // The empty body and content type leave only the Location header to carry the error.
	    result = sendPageWithStatusCode(302, SBUtils.emptyArray(), client_id, SBStrUtils.EmptyString, return_URL, state, errorType);

	    if (Dumper != null && Dumper.getLevel().fpcOrdinal() != 0)
	        Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "SendErrorViaRedirection", "Result: " + SBUtils.sbBoolToStr(result));
	    return result;
	}
	
    /**
     * Sends 400 with the JSON body {"error":"invalid_request"}; the JSON type adds no-store
     * headers. Returns whether the connection stays open.
     */
    public final boolean sendJsonError()    {
        byte[] errorPage = SBStrUtils.strToUTF8("{\"error\":\"invalid_request\"}");
        boolean result = sendPageWithStatusCode(400, errorPage, SBStrUtils.EmptyString, "application/json", SBStrUtils.EmptyString, SBStrUtils.EmptyString, TSBOAUTH2ErrorReportType.oerNone);
        byte[][] errorPageRef = {errorPage};
        SBUtils.releaseArray(errorPageRef);

        if (Dumper != null && Dumper.getLevel().fpcOrdinal() != 0)
            Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "SendJsonError", "Result: " + SBUtils.sbBoolToStr(result));
        return result;
    }

    /**
     * Makes responseParams current and settles what the response really does: keep-alive only if
     * both the client and the response want it, chunking only if requested and the version ordinal
     * is not 0, compression only if the client accepts gzip or deflate and the response asks for
     * it. It then composes the headers and sends them raw, after setting the compressor to gzip or
     * deflate.
     */
    public final void	sendResponseHeaders(TElHTTPServerRequestParams responseRequest, TElHTTPServerResponseParams responseParams) {
        byte[] resp;

        // A license check runs before anything is sent, and a missing entitlement throws a license
        // error.
        SBUtils.checkLicenseKey();
        if (SBUtils.swSLicenseKeySet() && !SBUtils.swSPackageIncluded(12)) {
            throw new EElLicenseError("Your ObnoRix license key doesn't enable the requested functionality. Please check if you have a license for the components that you are trying to use.");
        }

        if (Dumper != null && Dumper.getLevel().fpcOrdinal() != 0) {
            Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "SendResponseHeaders", "RequestParameters:");
            Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "SendResponseHeaders", "HTTPVersion: " + SBStrUtils.intToStr(responseRequest.FHTTPVersion.fpcOrdinal()));
            Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "SendResponseHeaders", "KeepAlive: " + SBUtils.sbBoolToStr(responseRequest.getKeepAlive()));
            Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "SendResponseHeaders", "AcceptGzip: " + SBUtils.sbBoolToStr(responseRequest.FAcceptGZip));
            Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "SendResponseHeaders", "AcceptDeflate: " + SBUtils.sbBoolToStr(responseRequest.FAcceptDeflate));
            Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "SendResponseHeaders", "PreferGzip: " + SBUtils.sbBoolToStr(responseRequest.FPreferGzip));
            Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "SendResponseHeaders", "AcceptCompression: " + SBUtils.sbBoolToStr(responseRequest.FAcceptCompression));
        }

        // From here on, the body encoders and responseComplete work on this object, which
        // responseComplete frees.
        FCurrentResponseParams = responseParams;

        // The response takes the request's HTTP version, which decides the status line and whether
        // chunking is allowed.
        FCurrentResponseParams.FHTTPVersion = responseRequest.FHTTPVersion;
        // Example: client keep-alive true but response keep-alive false gives Connection: close.
        if (!responseRequest.getKeepAlive() || !responseParams.getUseKeepAlive())
            FCurrentResponseParams.FRealKeepAlive = false;
        else
            FCurrentResponseParams.FRealKeepAlive = true;
        // Version ordinal 0 never chunks, even when chunking was requested.
        if ((FCurrentResponseParams.FHTTPVersion.fpcOrdinal() == 0) || !responseParams.getUseChunkedTransfer())
            FCurrentResponseParams.FRealChunked = false;
        else
            FCurrentResponseParams.FRealChunked = true;
        // The client's accepted encodings are copied so the header writer and the compressor make
        // the same gzip-or-deflate choice.
        FCurrentResponseParams.FGZipped = responseRequest.FAcceptGZip;
        FCurrentResponseParams.FDeflated = responseRequest.FAcceptDeflate;
        FCurrentResponseParams.FPreferGzip = responseRequest.FPreferGzip;
        // Compression needs both the client's acceptance and the response's request for it.
        if (!responseRequest.FAcceptCompression || !responseParams.getUseCompression())
            FCurrentResponseParams.FRealCompressed = false;
        else
            FCurrentResponseParams.FRealCompressed = true;
        // The compressor is set to the response's level before headers are built.
        FRespCompressedProcessor.setCompressionLevel(FCurrentResponseParams.getCompressionLevel());
        resp = composeResponseHeader(responseParams);
        if (Dumper != null && Dumper.getLevel().fpcOrdinal() != 0) {
            Dumper.writeString(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "SendResponseHeaders", "Response:");
            Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "SendResponseHeaders", resp, 0, (resp != null)?resp.length:0);
        }
        // Gzip is picked as the Content-Encoding header names it (accepted, and preferred or deflate
        // not accepted); otherwise deflate, and FRealCompressed still decides whether it is used.
        if (FCurrentResponseParams.FGZipped && (FCurrentResponseParams.FPreferGzip || !FCurrentResponseParams.FDeflated))
            FRespCompressedProcessor.setGzipped(true);
        else FRespCompressedProcessor.setDeflated(true);
        // Headers skip the body encoders and go straight to doSendData.
        doSendData(resp, 0, (resp != null)?resp.length:0);
        byte[][] respRef = {resp};
        SBUtils.releaseArray(respRef);
    }

    /**
     * Empty-body status page; returns true when the connection stays open.
     */
    public final boolean sendStatusCode(int code)    { return sendPageWithStatusCode(code, SBUtils.emptyArray()); }
    
    /**
     * Transfer-coding layer: the bytes are chunk-encoded when the current response is really
     * chunked, then handed to doSendData.
     */
    public final void sendTransferEncodedData(byte[] buffer, int offset, int count) {
        byte[] encodedBuffer = new byte[0];

        if (Dumper != null && Dumper.getLevel().fpcOrdinal() != 0) {
            Dumper.writeString(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "SendTransferEncodedData", "Buffer:");
            Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "SendTransferEncodedData", buffer, offset, count);
        }
        if ((FCurrentResponseParams != null) && FCurrentResponseParams.FRealChunked) {
            // The chunk encoder frames the bytes; an empty input is how responseComplete asks it
            // to finish.
            encodedBuffer = FRespChunkedProcessor.encodeData(buffer, offset, count);
            doSendData(encodedBuffer, 0, (encodedBuffer != null)?encodedBuffer.length:0);
        }
        else
            doSendData(buffer, offset, count);
        byte[][] encodedBufferRef = {encodedBuffer};
        SBUtils.releaseArray(encodedBufferRef);
    }
    

    public  void	setAfterLogoutPage(String value) {
        FAfterLogoutPage = value;
    }
    

    public  void	setAllowKeepAlive(boolean value) {
        FAllowKeepAlive = value;
    }
    

    public  void	setAllowOptionsResponseWithoutAuth(boolean value) {
        FAllowOptionsResponseWithoutAuth = value;
    }
    

    /**
     * Stored by reference and not freed by Destroy.
     */
    public  void	setApplicationInfoStorage(TElHTTPOAuth2CustomApplicationStorage value) {
        FApplicationInfoStorage = value;
    }
    
    public  void	setAuthAllowURL(String value) {
        FAuthAllowURL = value;
    }

    public  void	setAuthBasic(boolean value) {
        FAuthBasic = value;
    }

    public  void	setAuthDenyURL(String value) {
        FAuthDenyURL = value;
    }
    
    public  void	setAuthDigest(boolean value) {
        FAuthDigest = value;
    }
    
    /**
     * Seconds a Digest nonce stays valid; zero or less turns the check off.
     */
    public  void	setAuthDigestExpire(int value) {
        FAuthDigestExpire = value;
    }
    

    public  void	setAuthFormLoginFieldName(String value) {
        FAuthFormLoginFieldName = value;
    }
    

    public  void	setAuthFormPasswordFieldName(String value) {
        FAuthFormPasswordFieldName = value;
    }
    

    public  void	setAuthFormTemplate(String value) {
        FAuthFormTemplate = value;
    }

/**
 * An empty realm makes sendAuthRequired throw.
 */
public void setAuthRealm(java.lang.String value) {
	FAuthRealm = value;
}

public void setAuthWebForm(boolean value) {
	FAuthWebForm = value;
}

public final  void setAuthenticationLevel(obnorix.SSL.Server.TSBAuthenticationLevel value) {
	FServer.setAuthenticationLevel(value);
}

public void setAuthorizationDeniedPage(java.lang.String value) {
	FAuthorizationDeniedPage = value;
}

public void setAuthorizationURL(java.lang.String value) {
	FAuthorizationURL = value;
}

public void setCSRFFieldName(java.lang.String value) {
	FCSRFFieldName = value;
}

public final  void setCertStorage(obnorix.Base.TElCustomCertStorage value) {
	FServer.setCertStorage(value);
}

public final  void setClientAuthentication(boolean value) {
	FServer.setClientAuthentication(value);
}

public final  void setClientCertStorage(obnorix.Base.TElCustomCertStorage value) {
	FServer.setClientCertStorage(value);
}

public void setCloseConnectionOnUnauthorizedData(boolean value) {
	FCloseConnectionOnUnauthorizedData = value;
}

public void setConfirmPageTemplate(java.lang.String value) {
	FConfirmPageTemplate = value;
}

public final  void setForceCertificateChain(boolean value) {
	FServer.setForceCertificateChain(value);
}

/**
 * Bytes; compared with the collected body size in doData.
 */
public void setLoginRequestSizeLimit(int value) {
	FLoginRequestSizeLimit = value;
}

public void setLoginURL(java.lang.String value) {
	FLoginURL = value;
}

public void setLogoutURL(java.lang.String value) {
	FLogoutURL = value;
}

public void setMaxLoginAttempts(int value) {
	FMaxLoginAttempts = value;
}

/**
 * The handler is copied into the held event object, so the caller's object is not kept. The event
 * setters below work the same way.
 */
public void setOnAfterAuthorization(obnorix.HTTP.Server.TSBHTTPAfterAuthorizationEvent value) {value.fpcDeepCopy(FOnAfterAuthorization);}

public void setOnAuthenticationSucceed(obnorix.HTTP.Server.TSBHTTPSessionEvent value) {value.fpcDeepCopy(FOnAuthenticationSucceed);}

public void setOnAuthorizationDenied(obnorix.HTTP.Server.TSBHTTPSessionEvent value) {value.fpcDeepCopy(FOnAuthorizationDenied);}

public void setOnBeforeWebSocketServerUsed(obnorix.HTTP.Server.TSBHTTPBeforeWebSocketServerUsedEvent value) {value.fpcDeepCopy(FOnBeforeWebSocketServerUsed);}

public void setOnCertificateURLs(obnorix.SSL.Server.TSBCertificateURLsEvent value) {value.fpcDeepCopy(FOnCertificateURLs);}

public void setOnCertificateValidate(obnorix.Base.TSBCertificateValidateEvent value) {value.fpcDeepCopy(FOnCertificateValidate);}

public void setOnCiphersNegotiated(obnorix.SSL.TSBCiphersNegotiatedEvent value) {value.fpcDeepCopy(FOnCiphersNegotiated);}

public void setOnCloseConnection(obnorix.Base.TSBCloseConnectionEvent value) {value.fpcDeepCopy(FOnCloseConnection);}

public void setOnData(obnorix.Base.TSBDataEvent value) {value.fpcDeepCopy(FOnData);}

public void setOnExtensionsPrepared(obnorix.SSL.TSBExtensionsPreparedEvent value) {value.fpcDeepCopy(FOnExtensionsPrepared);}

public void setOnExtensionsReceived(obnorix.SSL.TSBExtensionsReceivedEvent value) {value.fpcDeepCopy(FOnExtensionsReceived);}

public void setOnGetSrpDb(obnorix.SSL.Server.TSBServerSrpDbNeededEvent value) {value.fpcDeepCopy(FSRPDbNeeded);}

public void setOnGetUserDigestAuthInfo(obnorix.HTTP.Server.TSBGetUserDigestAuthInfoEvent value) {value.fpcDeepCopy(FOnGetUserDigestAuthInfo);}

public void setOnKeyNeeded(obnorix.SSL.Server.TSBServerKeyNeededEvent value) {value.fpcDeepCopy(FOnKeyNeeded);}

public void setOnOAuth2ClientCredentialsGrantTypeRequested(obnorix.HTTP.Server.TSBOAuth2GrantTypeRequestedEvent value) {value.fpcDeepCopy(FOnOAuth2ClientCredentialsGrantTypeRequested);}

public void setOnOAuth2PasswordGrantTypeRequested(obnorix.HTTP.Server.TSBOAuth2GrantTypeRequestedEvent value) {value.fpcDeepCopy(FOnOAuth2PasswordGrantTypeRequested);}

public void setOnOpenConnection(obnorix.Base.TSBOpenConnectionEvent value) {value.fpcDeepCopy(FOnOpenConnection);}

public void setOnPreparedHeaders(obnorix.HTTP.TSBHTTPHeadersEvent value) {value.fpcDeepCopy(FOnPreparedHeaders);}

public void setOnReceive(obnorix.Base.TSBReceiveEvent value) {value.fpcDeepCopy(FOnReceive);}

public void setOnRenegotiationStart(obnorix.SSL.TSBRenegotiationStartEvent value) {value.fpcDeepCopy(FOnRenegotiationStart);}

public void setOnRequestBodyReceived(obnorix.HTTP.Server.TSBHTTPRequestBodyEvent value) {value.fpcDeepCopy(FOnRequestBodyReceived);}

public void setOnRequestHeadersReceived(obnorix.HTTP.Server.TSBHTTPRequestHeadersEvent value) {value.fpcDeepCopy(FOnRequestHeadersReceived);}

public void setOnSSLError(obnorix.Base.TSBErrorEvent value) {value.fpcDeepCopy(FOnSSLError);}

public void setOnSend(obnorix.Base.TSBSendEvent value) {value.fpcDeepCopy(FOnSend);}

public void setOnSessionCreate(obnorix.HTTP.Server.TSBHTTPSessionCreateEvent value) {value.fpcDeepCopy(FOnSessionCreate);}

public void setOnSessionDestroy(obnorix.HTTP.Server.TSBHTTPSessionEvent value) {value.fpcDeepCopy(FOnSessionDestroy);}

public void setOnSessionUpdate(obnorix.HTTP.Server.TSBHTTPSessionEvent value) {value.fpcDeepCopy(FOnSessionUpdate);}

public void setOnVerifyUserAuthInfo(obnorix.HTTP.Server.TSBVerifyUserAuthInfoEvent value) {value.fpcDeepCopy(FOnVerifyUserAuthInfo);}

public void setOnWebSocketConnectionEstablished(obnorix.HTTP.Server.TSBHTTPWebSocketConnectionEstablishedEvent value) {value.fpcDeepCopy(FOnWebSocketConnectionEstablished);}

/**
 * Alias for setSSLRenegotiationAttackPreventionMode.
 */
public final  void setRenegotiationAttackPreventionMode(obnorix.SSL.TSBRenegotiationAttackPreventionMode value) {
	setSSLRenegotiationAttackPreventionMode(value);
}

public final  void setSRPCredentialStore(obnorix.Base.TElSRPCredentialStore value) {
	FServer.setSRPCredentialStore(value);
}

/**
 * Alias for setAuthenticationLevel.
 */
public final  void setSSLAuthenticationLevel(obnorix.SSL.Server.TSBAuthenticationLevel value) {
	setAuthenticationLevel(value);
}

public final  void setSSLCipherSuite(short cipherSuite, boolean value) {
	FServer.setCipherSuite(cipherSuite, value);
}

public final  void setSSLCipherSuitePriority(short cipherSuite, int value) {
	FServer.setCipherSuitePriority(cipherSuite, value);
}

public final  void setSSLClientAuthentication(boolean value) {
	setClientAuthentication(value);
}

public final  void setSSLCompressionAlgorithm(short algorithm, boolean value) {
	FServer.setCompressionAlgorithm(algorithm, value);
}

public final  void setSSLForceCertificateChain(boolean value) {
	setForceCertificateChain(value);
}

/**
 * Turns TLS on or off in the engine; getResponseCookies reads the same flag.
 */
public final  void setSSLMode(boolean value) {
	FServer.setEnabled(value);
}

public final  void setSSLOptions(short value) {
	FServer.setOptions(value);
}

public final  void setSSLRenegotiationAttackPreventionMode(obnorix.SSL.TSBRenegotiationAttackPreventionMode value) {
	FServer.setRenegotiationAttackPreventionMode(value);
}

public final  void setSSLSessionPool(obnorix.SSL.Server.TElSessionPool value) {
	FServer.setSessionPool(value);
}

public final  void setSSLVersions(short value) {
	FServer.setVersions(value);
}

public void setSendForbiddenAuto(boolean value) {
	FSendForbiddenAuto = value;
}

public void setSessionCookieName(java.lang.String value) {
	FSessionCookieName = value;
}

/**
 * Stored by reference and not freed by Destroy; null turns session handling off.
 */
public void setSessionManager(TElHTTPCustomSessionManager value) {
	FSessionManager = value;
}

/**
 * Passed to generate for each new session; a positive value also adds Expires to session cookies.
 */
public void setSessionTTL(int value) {
	FSessionTTL = value;
}

public void setTokenLength(int value) {
	FTokenLength = value;
}

/**
 * Seconds; multiplied by 1000 for expiry dates and sent as expires_in.
 */
public void setTokenTTL(int value) {
	FTokenTTL = value;
}

/**
 * Must match the scheme word of bearer Authorization headers exactly for extractAccessToken to
 * accept them.
 */
public void setTokenType(java.lang.String value) {
	FTokenType = value;
}

public void setTokenURL(java.lang.String value) {
	FTokenURL = value;
}

public void setUseCSRFAttacksProtection(boolean value) {
	FUseCSRFAttacksProtection = value;
}

public void setUseOAuth2(boolean value) {
	FUseOAuth2 = value;
}

/**
 * Same object as getControl, typed as the TLS server.
 */
public final TElSSLServer getSSLServer() {
	return FServer;
}

/**
 * Checks a Digest nonce's age. The first 20 characters are base64-decoded to the UTC issue time
 * written by addAuthHeaders, and the nonce is valid until that time plus FAuthDigestExpire
 * seconds. Example: issued at 12:00:00 with 300 seconds, it is accepted until 12:05:00 and refused
 * at 12:05:01. Any decode or date error counts as expired, and a refusal sends a stale 401.
 */
public final boolean validateDigestNonce(String nonce) {
	boolean Result = false;
	Date Expire = null;
	String TmpStr = "";
	TElDumper Dumper = null;
	
	Dumper = SBDumper.Dumper;
	if ((Dumper != null) && (Dumper.getLevel().fpcOrdinal() != 0)) {
		SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "ValidateDigestNonce", ("Nonce: " + nonce));
		SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "ValidateDigestNonce", ("AuthDigestExpire: " + SBStrUtils.intToStr(FAuthDigestExpire)));
	} 
	
	// Expiry is off, so any nonce, even one that cannot be decoded, is accepted.
	if (FAuthDigestExpire <= 0) {
		Result = true;
	}
	else {
		try {
			// the nonce begins with its base64-encoded UTC issue time
			TmpStr = SBEncoding.base64DecodeString(SBStrUtils.stringSubstring(nonce, (0 + 1), 20));
			// The issue time plus the lifetime gives the moment the nonce stops being valid.
			Expire = SBDateUtils.dateTimeAddSeconds(SBDateUtils.utcTimeToDateTime(TmpStr, false), FAuthDigestExpire);
			String[] tmpStrHolder = new String[] {TmpStr};
			SBUtils.releaseString(tmpStrHolder);
			TmpStr = tmpStrHolder[0];
			// Equal times still count as valid.
			if (SBDateUtils.dateTimeCompare(Expire, SBDateUtils.dateTimeUtcNow()) >= 0) {
				Result = true;
			}
			else {
				Result = false;
			} 
		}
		catch (Exception E) {
			// The exception is dumped and the nonce treated as expired.
			Dumper = SBDumper.Dumper;
			if ((Dumper != null) && (Dumper.getLevel().fpcOrdinal() != 0)) {
				SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "ValidateDigestNonce", E);
			} 
			Result = false;
		}
		
		if (!Result) {
			// The stale challenge goes out here, so checkDigestAuth sends nothing more when this
			// returns false.
			sendAuthRequired(true);
		} 
	} 
	
	Dumper = SBDumper.Dumper;
	if ((Dumper != null) && (Dumper.getLevel().fpcOrdinal() != 0)) {
		SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "ValidateDigestNonce", ("Result: " + SBUtils.sbBoolToStr(Result)));
	} 
	
	return Result;
}
}
