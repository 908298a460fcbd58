/*
 * Serves HTTP requests over a TLS connection held in FServer. Decrypted bytes arrive in intDoData,
 * are buffered, and are split by processRawData into a header stage parsed by parseHeader and a
 * body stage; body bytes pass through the chunked and compressed processors before reaching doData
 * and doRequestBodyReceived. parseHeader fills FCurrentRequestParams, finds or creates the
 * session, and runs Basic, Digest or web-form authorization. It answers login, logout, OAuth2 and
 * WebSocket upgrade requests itself and hands other requests to the header and after-authorization
 * events. A response is sent as sendResponseHeaders, any number of sendResponseData calls, then
 * responseComplete; each write passes through compression, chunking and doSendData in that order.
 * FCurrentRequestParams, FCurrentResponseParams, FCurrentSession and FConnStage are per-connection
 * state shared by all these steps, and TLS settings and callbacks are relayed to or from FServer.
 */
package obnorix.HTTPServer;

import obnorix.Base.EConvertError;
import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBConstants;
import obnorix.Base.EElLicenseError;
import app.crypto.support.ArrayHelper;
import app.crypto.support.EventSender;
import obnorix.Base.SBDumper;
import obnorix.Base.SBEncoding;
import obnorix.Base.SBHTTPSConstants;
import obnorix.Base.SBRandom;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElDumper;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TElCustomCertStorage;
import obnorix.Base.TElMemoryCertStorage;
import obnorix.Base.TElSRPCredentialStore;
import obnorix.Base.TElStream;
import obnorix.Base.TElStringList;
import obnorix.Base.TElStringTokenizer;
import obnorix.Base.TElTransportControlBase;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TElX509CertificateValidateResult;
import obnorix.Base.TNotifyEvent;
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
import obnorix.HTTPCommon.SBHTTPSCommon;
import obnorix.HTTPCommon.TElHTTPChunkedProcessor;
import obnorix.HTTPCommon.TElHTTPCompressedProcessor;
import obnorix.HTTPCommon.TSBHTTPAuthMechanism;
import obnorix.HTTPCommon.TElHTTPUtils;
import obnorix.HTTPCommon.TElWebSocketBase;
import obnorix.HTTPCommon.TElHTTPMultipartReaderList;
import obnorix.HTTPCommon.TSBHTTPHeadersEvent;
import obnorix.HTTPCommon.TSBHTTPMethod;
import obnorix.SSLCommon.IElSSLCertificateHandlerContainer;
import obnorix.SSLCommon.TElClientCertURLsSSLExtension;
import obnorix.SSLCommon.TElSSLCertificateTypeHandler;
import obnorix.SSLCommon.TElSSLCertificateType;
import obnorix.SSLCommon.TElSSLClass;
import obnorix.SSLCommon.TElCustomSSLExtensions;
import obnorix.SSLCommon.TElSSLConnectionInfo;
import obnorix.SSLCommon.TElServerSSLExtensions;
import obnorix.SSLCommon.TSBExtensionsPreparedEvent;
import obnorix.SSLCommon.TSBExtensionsReceivedEvent;
import obnorix.SSLCommon.TSBRenegotiationAttackPreventionMode;
import obnorix.SSLCommon.TSBRenegotiationStartEvent;
import obnorix.SSLCommon.TSBSSLExtensionDisposition;
import obnorix.SSLCommon.TSBSSLPredefinedConfiguration;
import obnorix.SSLServer.TElSSLServer;
import obnorix.SSLServer.TSBAuthenticationLevel;
import obnorix.SSLServer.TElSessionPool;
import obnorix.SSLServer.TSBCertificateURLsEvent;
import obnorix.SSLServer.TSBServerKeyNeededEvent;
import obnorix.SSLServer.TSBServerSrpDbNeededEvent;
import java.util.Date;

/**
 * HTTP server layered over a TLS server (FServer), with an optional WebSocket server, and
 * compression and chunking processors for request and response bodies.
 *
 * HTTPS server control that relays SSL-layer and HTTP-layer callbacks to its assignable events,
 * logging selected arguments through the global dumper when one is set. Each event is raised only
 * if a handler is assigned. Where a callback has an out value, the default for an unassigned
 * handler is set here.
 *
 * HTTPS front end that forwards server callbacks to its assignable events and writes debug traces
 * through SBDumper. Each event field is copied into a local before its target is checked, so the
 * check and the call use the same event object.
 *
 * HTTPS server component. TLS is handled by the TElSSLServer held in FServer. This class adds HTTP
 * settings for authentication (basic, digest, web form), sessions, CSRF and OAuth2 pages, plus the
 * event handlers. IElSSLCertificateHandlerContainer is satisfied by forwarding to FServer.
 *
 * HTTPS server control. The parse methods write into FCurrentRequestParams, so it must be set
 * before they run; decoded request body data is handed to doData.
 *
 * HTTPS server transport that writes HTTP responses and tracks the per-connection request and
 * response state used by the send methods below.
 *
 * HTTPS server component. It keeps the HTTP login, session, CSRF and OAuth2 settings and event
 * handlers, and passes all TLS settings to the TElSSLServer held in FServer.
 *
 * HTTP server running over TLS. It owns a TElSSLServer, routes that server's transport, handshake
 * and data events into handlers on this object, and keeps the parsed state of the current request
 * and response.
 */
public class TElHTTPSServer extends TElTransportControlBase implements IElSSLCertificateHandlerContainer {
    
    /**
     * Asked by doGetSrpDb for a user's SRP data; while it is unassigned, the lookup reports false.
     */
    protected TSBServerSrpDbNeededEvent FSRPDbNeeded = new TSBServerSrpDbNeededEvent();
    /**
     * Receives each decoded piece of request body or tunnelled data from doData, including the
     * login and token bodies that this class also collects for itself.
     */
    protected TSBDataEvent FOnData = new TSBDataEvent();
    /**
     * Supplies the password for Digest checks, or on a second call the precomputed H(A1);
     * doGetUserDigestAuthInfo throws when it is unassigned.
     */
    protected TSBGetUserDigestAuthInfoEvent FOnGetUserDigestAuthInfo = new TSBGetUserDigestAuthInfoEvent();
    /**
     * Judges Basic, password-grant and form-login credentials; doVerifyUserAuthInfo throws when it
     * is unassigned, so any setup that checks credentials needs it.
     */
    protected TSBVerifyUserAuthInfoEvent FOnVerifyUserAuthInfo = new TSBVerifyUserAuthInfoEvent();
    /**
     * Pulls encrypted bytes from the transport for FServer; doReceive reports zero bytes read
     * while it is unassigned.
     */
    protected TSBReceiveEvent FOnReceive = new TSBReceiveEvent();
    /**
     * Takes the encrypted bytes FServer produces for the transport; while it is unassigned, doSend
     * drops them.
     */
    protected TSBSendEvent FOnSend = new TSBSendEvent();
    protected TSBOpenConnectionEvent FOnOpenConnection = new TSBOpenConnectionEvent();
    protected TNotifyEvent FOnCiphersNegotiated = new TNotifyEvent();
    protected TSBErrorEvent FOnSSLError = new TSBErrorEvent();
    /**
     * Judges client certificates; doCertificateValidate marks the result invalid before calling
     * it, so without a handler every client certificate is rejected.
     */
    protected TSBCertificateValidateEvent FOnCertificateValidate = new TSBCertificateValidateEvent();
    protected TSBExtensionsReceivedEvent FOnExtensionsReceived = new TSBExtensionsReceivedEvent();
    protected TSBExtensionsPreparedEvent FOnExtensionsPrepared = new TSBExtensionsPreparedEvent();
    /**
     * Returns a key for an identity FServer asks about; doKeyNeeded answers with an empty array
     * while it is unassigned.
     */
    protected TSBServerKeyNeededEvent FOnKeyNeeded = new TSBServerKeyNeededEvent();
    protected TSBRenegotiationStartEvent FOnRenegotiationStart = new TSBRenegotiationStartEvent();
    protected TSBCertificateURLsEvent FOnCertificateURLs = new TSBCertificateURLsEvent();
    protected TSBCloseConnectionEvent FOnCloseConnection = new TSBCloseConnectionEvent();
    /**
     * First accept hook, raised only for requests that passed checkAuthorization; the flag starts
     * true, and a rejection leads to 403 when FSendForbiddenAuto is set.
     */
    protected TSBHTTPRequestHeadersEvent FOnRequestHeadersReceived = new TSBHTTPRequestHeadersEvent();
    /**
     * Second accept hook, raised after the logout and OAuth2 URLs were handled; the flag starts
     * true, and a rejection is answered like one from the first hook.
     */
    protected TSBHTTPAfterAuthorizationEvent FOnAfterAuthorization = new TSBHTTPAfterAuthorizationEvent();
	/**
	 * <p>Occurs when a HTTP request body is received.</p>
	 */
    protected TSBHTTPRequestBodyEvent FOnRequestBodyReceived = new TSBHTTPRequestBodyEvent();
    /**
     * Gets the new WebSocket server before the peer's requested protocols are stored on it and
     * before its reply strings are read for the 101 response.
     */
    protected TSBHTTPBeforeWebSocketServerUsedEvent FOnBeforeWebSocketServerUsed = new TSBHTTPBeforeWebSocketServerUsedEvent();
    protected TSBHTTPWebSocketConnectionEstablishedEvent FOnWebSocketConnectionEstablished = new TSBHTTPWebSocketConnectionEstablishedEvent();
    /**
     * May edit the list of header lines after composeResponseHeader has built it and before the
     * lines are serialized.
     */
    protected TSBHTTPHeadersEvent FOnPreparedHeaders = new TSBHTTPHeadersEvent();
    /**
     * Raised when a session is created, together with the Set-Cookie value that carries the
     * session ID.
     */
    protected TSBHTTPSessionCreateEvent FOnSessionCreate = new TSBHTTPSessionCreateEvent();
    protected TSBHTTPSessionEvent FOnSessionDestroy = new TSBHTTPSessionEvent();
    protected TSBHTTPSessionEvent FOnSessionUpdate = new TSBHTTPSessionEvent();
    /**
     * Raised when the deny link of an OAuth2 confirmation page is visited.
     */
    protected TSBHTTPSessionEvent FOnAuthorizationDenied = new TSBHTTPSessionEvent();
    /**
     * Raised when a web-form login succeeds, after the session was marked authenticated.
     */
    protected TSBHTTPSessionEvent FOnAuthenticationSucceed = new TSBHTTPSessionEvent();
    /**
     * Asked before a password grant issues tokens; its allow flag starts true, so an unassigned
     * handler permits the grant.
     */
    protected TSBOAuth2GrantTypeRequestedEvent FOnOAuth2PasswordGrantTypeRequested = new TSBOAuth2GrantTypeRequestedEvent();
    protected TSBOAuth2GrantTypeRequestedEvent FOnOAuth2ClientCredentialsGrantTypeRequested = new TSBOAuth2GrantTypeRequestedEvent();
    /**
     * TLS engine created in the constructor and freed in Destroy. All connection events reach this
     * class through it, and all response bytes leave through its sendData.
     */
    protected TElSSLServer FServer;
    /**
     * Stage of the inbound stream that processRawData dispatches on: header, body, or raw
     * pass-through for tunnels. initializeFields resets it to the header stage, and so does every
     * completed body.
     */
    protected TSBHTTPServerConnStage FConnStage;
	/**
	 * <p>Whether the received request body is being collected.</p>
	 */
    protected boolean FCollectReceivedData;
	/**
	 * <p>The collected request body.</p>
	 */
    protected byte[] FCollectedData;
	/**
	 * <p>Parameters of the request being processed.</p>
	 */
    protected TElHTTPServerRequestParams FCurrentRequestParams;
    /**
     * Set by sendResponseHeaders and freed by responseComplete; while it is null, the send methods
     * pass data on without compression or chunking.
     */
    protected TElHTTPServerResponseParams FCurrentResponseParams;
    /**
     * Request-side chunk decoder, re-initialized whenever a new request header is parsed.
     */
    protected TElHTTPChunkedProcessor FReqChunkedProcessor;
    /**
     * Response-side chunk encoder, re-initialized by composeResponseHeader for each response.
     */
    protected TElHTTPChunkedProcessor FRespChunkedProcessor;
    /**
     * Request-side decompressor for gzip or deflate transfer codings.
     */
    protected TElHTTPCompressedProcessor FReqCompressedProcessor;
    /**
     * Response-side compressor; sendResponseHeaders sets its level and chooses gzip or deflate for
     * it.
     */
    protected TElHTTPCompressedProcessor FRespCompressedProcessor;
    /**
     * Received bytes that processRawData has not consumed yet, such as an incomplete header;
     * intDoData appends new data to them on its next call.
     */
    protected byte[] FInBuffer;
    /**
     * Created by a successful WebSocket upgrade and null otherwise; close and Destroy shut it down
     * before FServer.
     */
    protected TElWebSocketServer FWSServer;
    /**
     * When set, a request rejected by either accept hook is answered with 403 automatically.
     */
    protected boolean FSendForbiddenAuto;
    /**
     * Realm sent in the WWW-Authenticate challenges; sendAuthRequired throws when it is empty.
     */
    protected String FAuthRealm;
    /**
     * Enables Digest challenges and checks, which depend on OnGetUserDigestAuthInfo.
     */
    protected boolean FAuthDigest;
    /**
     * Lifetime of a Digest nonce in seconds; zero (the default) or less turns off the age check in
     * validateDigestNonce.
     */
    protected int FAuthDigestExpire;
    /**
     * Enables Basic challenges and checks, which depend on OnVerifyUserAuthInfo.
     */
    protected boolean FAuthBasic;
	/**
	 * <p>Manager of the server sessions.</p>
	 */
    protected TElHTTPCustomSessionManager FSessionManager;
    /**
     * When set, a rejected request that carries a body (positive length or chunked) gets a
     * response without keep-alive, and the connection is then closed.
     */
    protected boolean FCloseConnectionOnUnauthorizedData;
    /**
     * Selects session-based login through the HTML form instead of Basic or Digest; it forces
     * authorization only when FSessionManager is set.
     */
    protected boolean FAuthWebForm;
    /**
     * A POST to this URL is read as login form data; a GET to FLogoutURL ends the session.
     */
    protected String FLoginURL;
    protected String FLogoutURL;
    /**
     * HTML page whose %URL%, %LOGIN%, %PASSWORD%, %CSRF% and %CSRF_TOKEN% placeholders
     * sendAuthRequiredPage fills in.
     */
    protected String FAuthFormTemplate;
    /**
     * Byte cap on a collected login or token request body; doData drops any piece that would push
     * the total past it.
     */
    protected int FLoginRequestSizeLimit;
	/**
	 * <p>Controls the virtual session lifetime set and maintained by the server.</p>
	 */
    protected int FSessionTTL;
	/**
	 * <p>Specifies the time to live (TTL) for access tokens issued by the server.</p>
	 */
    protected int FTokenTTL;
	/**
	 * <p>Specifies the name of the cookie used to provide session identifiers.</p>
	 * 
	 * <p>This property specifies the name of the cookie used to convey session identifiers.</p>
	 */
    protected String FSessionCookieName;
	/**
	 * <p>Contains the current HTTP server session.</p>
	 */
    protected TElHTTPSession FCurrentSession;
	/**
	 * <p>The name of the authentication form field that is used to get the login name.</p>
	 * 
	 * <p>This property specifies the name of the authentication form field that is used to obtain 
	 * the login name entered into the appropriate field.</p>
	 */
    protected String FAuthFormLoginFieldName;
	/**
	 * <p>The name of the authentication form field that is used to get the password.</p>
	 * 
	 * <p>This property specifies the name of the authentication form field that is used to obtain 
	 * the password entered into the appropriate field.</p>
	 */
    protected String FAuthFormPasswordFieldName;
	/**
	 * <p>specifies the name of the hidden field used for CSRF.</p>
	 * 
	 * <p>This property specifies the name of the hidden field used for CSRF.</p>
	 */
    protected String FCSRFFieldName;
    /**
     * URL that a logout request is rewritten to, with authorization skipped; an empty value leaves
     * the logout URL in place.
     */
    protected String FAfterLogoutPage;
    /**
     * Enables the token endpoint, bearer-token sessions and the authorization, allow and deny
     * URLs; all of these also need FApplicationInfoStorage.
     */
    protected boolean FUseOAuth2;
	/**
	 * <p>Storage of the registered OAuth2 applications.</p>
	 */
    protected TElHTTPOAuth2CustomApplicationStorage FApplicationInfoStorage;
    /**
     * A request to this path, with its query removed, starts the code or implicit flow.
     */
    protected String FAuthorizationURL;
    /**
     * POST target for token grants; its body is collected and handled in doRequestBodyReceived.
     */
    protected String FTokenURL;
    /**
     * Followed by the session's random confirm postfix to form the deny link; FAuthAllowURL is
     * used the same way for the allow link.
     */
    protected String FAuthDenyURL;
    protected String FAuthAllowURL;
    /**
     * Confirmation page with %APPNAME%, %SCOPE%, %ALLOW_URL% and %DENY_URL% placeholders, filled
     * by prepareConfirmationPage.
     */
    protected String FConfirmPageTemplate;
	/**
	 * <p>The cookie of the current session.</p>
	 */
    protected String FCurrentCookie;
    /**
     * Scheme word expected before the access token in Authorization, and reported as token_type in
     * token responses and implicit-flow redirects.
     */
    protected String FTokenType;
    /**
     * If set, a visit to the deny link is rewritten to this page with authorization skipped.
     */
    protected String FAuthorizationDeniedPage;
	/**
	 * <p>Whether the request body event is fired.</p>
	 */
    protected boolean FFireOnBodyEvent;
	/**
	 * <p>Length of the generated access and refresh tokens.</p>
	 */
    protected int FTokenLength;
	/**
	 * <p>This property specifies whether the component uses CSRF protection.</p>
	 * 
	 * <p>When enabled, the posted CSRF field of the login form is compared to the value 
	 * expected by the current session.</p>
	 */
    protected boolean FUseCSRFAttacksProtection;
	/**
	 * <p>Maximum number of login attempts.</p>
	 * 
	 * <p>This property sets the maximum number of login attempts in a session before the client receives 
	 * the 403 response code. To disable the threshold, set this property to 0.</p>
	 */
    protected int FMaxLoginAttempts;
    /**
     * When set, OPTIONS requests skip authorization.
     */
    protected boolean FAllowOptionsResponseWithoutAuth;
    /**
     * Defaults to false; a response built in this class keeps the connection only if this flag,
     * the request and the response all allow it.
     */
    protected boolean FAllowKeepAlive;

    /**
     * Reads Accept-Encoding into flags on FCurrentRequestParams. Each comma-separated coding is
     * trimmed and uppercased. A coding whose parameter text is exactly Q=0 is marked refused, and
     * any other parameter leaves it accepted. Gzip listed first sets PreferGzip. Example: "gzip,
     * deflate" accepts both and prefers gzip, while "deflate, gzip" accepts both without
     * preference, so the response would use deflate.
     */
    public final void parseHeaderAcceptEncoding(String headerValue) {
        TElStringList items;
        Object[] tempObject;
        String item;
        String enc;
        String[] stringArray1;
        if ((SBDumper.Dumper != null)) {
            if (((SBDumper.Dumper.getLevel()).fpcOrdinal() != 0)) {
                String[] message = new String[]{""};
                ArrayHelper.append_String(message, "HeaderValue: ", headerValue);
                (SBDumper.Dumper).writeString(TSBDumperDetailLevel.ddlDebug, "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "ParseHeaderAcceptEncoding", message[0]);
            }
        }
        TElStringTokenizer tokenizer = new TElStringTokenizer();
        try {
            tokenizer.setReturnEmptyTokens(false);
            tokenizer.setDelimiters(",");
            tokenizer.setSourceString(headerValue);
            tokenizer.setTrimSpaces(true);
            items = tokenizer.getAll();
            try {
                int iter0max = items.getCount() - 1;
                for (int idx0 = 0, iter0size = iter0max + 1; idx0 < iter0size; idx0++) {
                    enc = items.getString(idx0);
                    // stringIndexOf is 1-based and returns less than 1 when the character is
                    // absent, so pos > 1 means a ';' that follows at least one character; a
                    // leading ';' sends the token down the plain-name path.
                    int pos = SBStrUtils.stringIndexOf(enc, ((char) (';')));
                    // split "coding;params" into the coding name and its parameters
                    if ((pos > 1)) {
                        item = SBStrUtils.stringToUpper(SBStrUtils.stringTrim(SBStrUtils.stringSubstring(enc, pos)));
                        pos--;
                        enc = SBStrUtils.stringToUpper(SBStrUtils.stringTrim(SBStrUtils.stringSubstring(enc, 1, pos)));
                    }
                    else {
                        enc = SBStrUtils.stringToUpper(enc);
                        item = "";
                    }
                    if (ArrayHelper.compare(enc, "GZIP") == 0) {
                        if (ArrayHelper.compare(item, "Q=0") == 0) {
                            (FCurrentRequestParams).FAcceptGZip = false;
                        }
                        else {
                            (FCurrentRequestParams).FAcceptGZip = true;
                        }
                        // Only the first listed coding can set PreferGzip; gzip in a later
                        // position leaves the flag as it was.
                        if (idx0 == 0) {
                            (FCurrentRequestParams).FPreferGzip = true;
                        }
                    }
                    else {
                        if (((enc).equals("DEFLATE"))) {
                            if (ArrayHelper.compare(item, "Q=0") == 0) {
                                (FCurrentRequestParams).FAcceptDeflate = false;
                            }
                            else {
                                (FCurrentRequestParams).FAcceptDeflate = true;
                            }
                        }
                        else {
                            if (((enc).equals("IDENTITY"))) {
                                if (ArrayHelper.compare(item, "Q=0") == 0) {
                                    (FCurrentRequestParams).FAcceptIdentity = false;
                                }
                                else {
                                    (FCurrentRequestParams).FAcceptIdentity = true;
                                }
                            }
                        }
                    }
                    stringArray1 = new String[]{item};
                    SBUtils.releaseString(stringArray1);
                }
                // AcceptCompression covers the two codings the response compressor can produce;
                // identity alone does not count.
                if ((((FCurrentRequestParams).FAcceptGZip) || (FCurrentRequestParams).FAcceptDeflate)) {
                    (FCurrentRequestParams).FAcceptCompression = true;
                }
                else {
                    (FCurrentRequestParams).FAcceptCompression = false;
                }
            }
            finally {
                tempObject = new Object[]{items};
                SBUtils.freeAndNil(tempObject);
                items = (TElStringList) (tempObject[0]);
            }
        }
        finally {
            tempObject = new Object[]{tokenizer};
            SBUtils.freeAndNil(tempObject);
            tokenizer = (TElStringTokenizer) (tempObject[0]);
        }
    }

    /**
     * Sets one flag on FCurrentRequestParams per listed transfer coding; an unknown coding sets
     * FInvalidTransferEnc instead of failing. parseHeader passes the value already trimmed and
     * uppercased, and afterwards clears the content length if chunked, gzip or deflate was seen.
     * Example: "gzip, chunked" sets FGZipped and FChunked.
     */
    public final void parseHeaderTransferEncoding(String headerValue) {
        TElStringList items;
        Object[] tempObject;
        String enc;
        if ((SBDumper.Dumper != null)) {
            if (((SBDumper.Dumper.getLevel()).fpcOrdinal() != 0)) {
                String[] message = new String[]{""};
                ArrayHelper.append_String(message, "HeaderValue: ", headerValue);
                (SBDumper.Dumper).writeString(TSBDumperDetailLevel.ddlDebug, "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "ParseHeaderTransferEncoding", message[0]);
            }
        }
        TElStringTokenizer tokenizer = new TElStringTokenizer();
        try {
            tokenizer.setReturnEmptyTokens(false);
            tokenizer.setDelimiters(",");
            tokenizer.setSourceString(headerValue);
            tokenizer.setTrimSpaces(true);
            items = tokenizer.getAll();
            try {
                int iter0max = items.getCount() - 1;
                for (int idx0 = 0, iter0size = iter0max + 1; idx0 < iter0size; idx0++) {
                    enc = SBStrUtils.upperCase(items.getString(idx0));
                    if (ArrayHelper.compare(enc, "CHUNKED") == 0) {
                        FCurrentRequestParams.FChunked = true;
                    }
                    else {
                        if (((enc).equals("GZIP"))) {
                            FCurrentRequestParams.FGZipped = true;
                        }
                        else {
                            if (((enc).equals("DEFLATE"))) {
                                FCurrentRequestParams.FDeflated = true;
                            }
                            else {
                                if (((enc).equals("IDENTITY"))) {
                                    FCurrentRequestParams.FIdentity = true;
                                }
                                else {
                                    FCurrentRequestParams.FInvalidTransferEnc = true;
                                }
                            }
                        }
                    }
                }
            }
            finally {
                tempObject = new Object[]{items};
                SBUtils.freeAndNil(tempObject);
                items = (TElStringList) (tempObject[0]);
            }
        }
        finally {
            tempObject = new Object[]{tokenizer};
            SBUtils.freeAndNil(tempObject);
            tokenizer = (TElStringTokenizer) (tempObject[0]);
        }
    }

    static {
        fpc_init_typed_consts_helper();
    }

    /**
     * Creates the TLS server and binds its callbacks to the do* methods here by method name and
     * parameter-type list, so each name and list must keep matching a method of this class. The
     * remaining lines set defaults: login at /sbb/login, 403 sent automatically, CSRF protection
     * on with three login attempts, and token TTL 3600 seconds (doRequestBodyReceived multiplies
     * it by 1000 milliseconds). Tokens are 40 characters and login bodies are capped at 10240
     * bytes. Basic, Digest and keep-alive stay false.
     */
    public TElHTTPSServer() {
        FServer = new TElSSLServer();
        TSBSendEvent sendEvent = null;
        sendEvent = new TSBSendEvent(this, "doSend", new Class[]{EventSender.class, byte[].class});
        FServer.setOnSend(sendEvent);
        TSBReceiveEvent receiveEvent = null;
        receiveEvent = new TSBReceiveEvent(this, "doReceive", new Class[]{EventSender.class, byte[].class, int.class, TSBInteger.class});
        FServer.setOnReceive(receiveEvent);
        TSBDataEvent dataEvent = null;
        // Decrypted application data enters at intDoData, not doData; doData is the later stage
        // that receives already decoded bytes.
        dataEvent = new TSBDataEvent(this, "intDoData", new Class[]{EventSender.class, byte[].class});
        FServer.setOnData(dataEvent);
        TSBOpenConnectionEvent openConnectionEvent = null;
        openConnectionEvent = new TSBOpenConnectionEvent(this, "doOpenConnection", new Class[]{EventSender.class});
        FServer.setOnOpenConnection(openConnectionEvent);
        TSBCertificateValidateEvent certificateValidateEvent = null;
        certificateValidateEvent = new TSBCertificateValidateEvent(this, "doCertificateValidate", new Class[]{EventSender.class, TElX509Certificate.class, TElX509CertificateValidateResult.class});
        FServer.setOnCertificateValidate(certificateValidateEvent);
        TNotifyEvent ciphersNegotiatedEvent = null;
        ciphersNegotiatedEvent = new TNotifyEvent(this, "doCiphersNegotiated", new Class[]{EventSender.class});
        FServer.setOnCiphersNegotiated(ciphersNegotiatedEvent);
        TSBErrorEvent errorEvent = null;
        errorEvent = new TSBErrorEvent(this, "doSSLError", new Class[]{EventSender.class, int.class, boolean.class, boolean.class});
        FServer.setOnError(errorEvent);
        TSBExtensionsReceivedEvent extensionsReceivedEvent = null;
        extensionsReceivedEvent = new TSBExtensionsReceivedEvent(this, "doExtensionsReceived", new Class[]{EventSender.class, TSBSSLExtensionDisposition.class});
        FServer.setOnExtensionsReceived(extensionsReceivedEvent);
        TSBExtensionsPreparedEvent extensionsPreparedEvent = null;
        extensionsPreparedEvent = new TSBExtensionsPreparedEvent(this, "doExtensionsPrepared", new Class[]{EventSender.class, TSBSSLExtensionDisposition.class});
        FServer.setOnExtensionsPrepared(extensionsPreparedEvent);
        TSBServerKeyNeededEvent keyNeededEvent = null;
        keyNeededEvent = new TSBServerKeyNeededEvent(this, "doKeyNeeded", new Class[]{EventSender.class, byte[].class, TSBInteger.class});
        FServer.setOnKeyNeeded(keyNeededEvent);
        TSBCloseConnectionEvent closeConnectionEvent = null;
        closeConnectionEvent = new TSBCloseConnectionEvent(this, "doCloseConnection", new Class[]{EventSender.class, TSBCloseReason.class});
        FServer.setOnCloseConnection(closeConnectionEvent);
        TSBRenegotiationStartEvent renegotiationStartEvent = null;
        renegotiationStartEvent = new TSBRenegotiationStartEvent(this, "doRenegotiationStart", new Class[]{EventSender.class, boolean.class, TSBBoolean.class});
        FServer.setOnRenegotiationStart(renegotiationStartEvent);
        TSBCertificateURLsEvent certificateURLsEvent = null;
        certificateURLsEvent = new TSBCertificateURLsEvent(this, "doCertificateURLs", new Class[]{EventSender.class, TElClientCertURLsSSLExtension.class, TElMemoryCertStorage.class});
        FServer.setOnCertificateURLs(certificateURLsEvent);
        TSBServerSrpDbNeededEvent srpDbNeededEvent = null;
        srpDbNeededEvent = new TSBServerSrpDbNeededEvent(this, "doGetSrpDb", new Class[]{EventSender.class, String.class, byte[].class, byte[].class, byte[].class, byte[].class});
        FServer.setOnGetSrpDb(srpDbNeededEvent);
        // Request decoding and response encoding use separate processors, because the request side
        // is reset for each parsed header and the response side for each response header.
        FReqChunkedProcessor = new TElHTTPChunkedProcessor();
        FRespChunkedProcessor = new TElHTTPChunkedProcessor();
        FReqCompressedProcessor = new TElHTTPCompressedProcessor();
        FRespCompressedProcessor = new TElHTTPCompressedProcessor();
        FWSServer = null;
        FSendForbiddenAuto = true;
        FAuthRealm = "ObnoRix";
        FCloseConnectionOnUnauthorizedData = true;
        FAuthWebForm = false;
        FLoginURL = "/sbb/login";
        FLogoutURL = "/sbb/logout";
        FAuthFormTemplate = "<html><head><title>HTTP Login Page</title></head><body><center><h1>Enter login credentials</h2><form action=\"%URL%\" method=\"POST\">Login:<br/><input type=\"text\" name=\"%LOGIN%\"/><br/>Password:<br/><input type=\"password\" name=\"%PASSWORD%\"/><br/><input type=\"hidden\" name=\"%CSRF%\" value=\"%CSRF_TOKEN%\"/><input type=\"submit\" value=\"Login\"/></form></center></body></html>";
        FLoginRequestSizeLimit = 10240;
        // Passed to TElHTTPSession.generate; it also decides whether session cookies carry
        // Expires, which is left out when the value is 0 or less.
        FSessionTTL = 1800000;
        FTokenTTL = 3600;
        FSessionCookieName = "SECUREBLACKBOXSESSION";
        FCurrentSession = null;
        FAuthFormLoginFieldName = "login";
        FAuthFormPasswordFieldName = "password";
        FCSRFFieldName = "_csrf";
        FAfterLogoutPage = "/";
        FUseOAuth2 = false;
        FAuthorizationURL = "/oauth";
        FTokenURL = "/token";
        FAuthDenyURL = "/oauth/deny";
        FAuthAllowURL = "/oauth/allow";
        FConfirmPageTemplate = "<html><head><title>ObnoRix OAuth2 Confirmation Page</title></head><body><center><h1>An application would like to connect to your account!</h1><h2>The application %APPNAME% would like the ability to access:</h2><h3>%SCOPE%</h3><button type=\"button\" id=\"yes\">Yes</button><button type=\"button\" id=\"no\">No</button></center><script>document.getElementById('yes').onclick = function() {window.location = \"%ALLOW_URL%\";};document.getElementById('no').onclick = function() {window.location = \"%DENY_URL%\";};</script></body></html>";
        FCurrentCookie = SBStrUtils.EmptyString;
        FTokenType = "Bearer";
        FAuthorizationDeniedPage = SBStrUtils.EmptyString;
        FFireOnBodyEvent = true;
        FTokenLength = 40;
        FUseCSRFAttacksProtection = true;
        FMaxLoginAttempts = 3;
        FAllowOptionsResponseWithoutAuth = false;
    }
    
    public static void fpc_init_typed_consts_helper() {
    }

	/**
	 * Adds one WWW-Authenticate line per enabled scheme, Basic first, so a client may receive both
	 * challenges. The Digest nonce is the base64 UTC time followed by 5 random bytes as lowercase
	 * hex; validateDigestNonce reads the time back. The opaque value is 16 random bytes written as
	 * 32 hex digits. With reauthenticate set, the Digest line ends in stale=TRUE, giving
	 * realm="R", qop="auth", nonce="...", opaque="...", stale=TRUE.
	 */
	public final void addAuthHeaders(TElStringList SendHeaders, boolean reauthenticate) {
		if (getAuthBasic()) {
			String[] headerArr = new String[1];
			ArrayHelper.nullify(headerArr, 0);
			headerArr[0] = "";
			String[] parts = new String[3];
			ArrayHelper.nullify(parts, 0);
			parts[0] = "WWW-Authenticate: Basic realm=\"";
			parts[1] = getAuthRealm();
			parts[2] = "\"";
			ArrayHelper.concatAll(headerArr, parts);
			SendHeaders.add(headerArr[0]);
		}

		if (getAuthDigest()) {
			String[] headerArr = new String[1];
			ArrayHelper.nullify(headerArr, 0);
			headerArr[0] = "";
			String[] parts = new String[3];
			ArrayHelper.nullify(parts, 0);
			parts[0] = "WWW-Authenticate: Digest realm=\"";
			parts[1] = getAuthRealm();
			parts[2] = "\", qop=\"auth\", nonce=\"";
			ArrayHelper.concatAll(headerArr, parts);
			String header = headerArr[0];

			// nonce: random hex padded to 10 characters, combined with the encoded current UTC time
			byte[] Nonce = SBHTTPSServer.generateRandomArray(5);
			String nonceHex = SBStrUtils.lowerCase(SBUtils.binaryToString(Nonce));
			String Dt = SBEncoding.base64EncodeString(SBUtils.dateTimeToUTCTime(SBUtils.dateTimeUtcNow(), false), true);
			String[] nonceArr = new String[1];
			ArrayHelper.nullify(nonceArr, 0);
			nonceArr[0] = nonceHex;
			int nonceLength = nonceHex == null ? 0 : nonceHex.length();
			char padChar = (char) 0x30;
			// concat yields Dt followed by the hex, so the time comes first; suffixString pads the
			// hex with '0' up to 10 characters, and 5 bytes already give 10 digits, so nothing is
			// added then.
			ArrayHelper.concat(nonceArr, Dt, SBStrUtils.suffixString(nonceHex, 10 - nonceLength, padChar));
			String nonce = nonceArr[0];

			headerArr = new String[1];
			ArrayHelper.nullify(headerArr, 0);
			headerArr[0] = header;
			parts = new String[3];
			ArrayHelper.nullify(parts, 0);
			parts[0] = header;
			parts[1] = nonce;
			parts[2] = "\", opaque=\"";
			ArrayHelper.concatAll(headerArr, parts);
			header = headerArr[0];

			byte[][] abArray = new byte[1][];
			ArrayHelper.nullifyBytes(abArray, 0);
			abArray[0] = Nonce;
			// The random bytes and the nonce text are released once they have been copied into the
			// header string.
			SBUtils.releaseArray(abArray);
			String[] aStrArray = new String[1];
			ArrayHelper.nullify(aStrArray, 0);
			aStrArray[0] = nonce;
			SBUtils.releaseString(aStrArray);

			byte[] buf = SBHTTPSServer.generateRandomArray(16);
			String opaque = SBStrUtils.lowerCase(SBUtils.binaryToString(buf));
			// prefixString pads at the front with '0' up to 32 characters, the hex length of 16
			// bytes.
			opaque = SBStrUtils.prefixString(opaque, 32 - (opaque == null ? 0 : opaque.length()), padChar);

			headerArr = new String[1];
			ArrayHelper.nullify(headerArr, 0);
			headerArr[0] = header;
			parts = new String[3];
			ArrayHelper.nullify(parts, 0);
			parts[0] = header;
			parts[1] = opaque;
			parts[2] = "\"";
			ArrayHelper.concatAll(headerArr, parts);
			header = headerArr[0];

			if (reauthenticate) {
				headerArr = new String[1];
				ArrayHelper.nullify(headerArr, 0);
				headerArr[0] = header;
				ArrayHelper.concat(headerArr, header, ", stale=TRUE");
				header = headerArr[0];
			}

			SendHeaders.add(header);

			abArray = new byte[1][];
			ArrayHelper.nullifyBytes(abArray, 0);
			abArray[0] = buf;
			SBUtils.releaseArray(abArray);
			aStrArray = new String[1];
			ArrayHelper.nullify(aStrArray, 0);
			aStrArray[0] = opaque;
			SBUtils.releaseString(aStrArray);
		}
	}

	@Override
	public final void addCertTypeHandler(TElSSLCertificateTypeHandler handler) {
		FServer.addCertTypeHandler(handler);
	}

	public final void assignTLSParamsFromTemplate(TElSSLServer aTemplate) throws EConvertError {
		FServer.assignFromTemplate(aTemplate);
	}

	/**
	 * Returns true without any check when the request needs no authorization or was marked to skip
	 * it. Otherwise the Authorization scheme word, matched case-insensitively, picks Basic or
	 * Digest. A missing header gets a 401 challenge, while an unknown or disabled scheme returns
	 * false with no response sent here. In web-form mode only FCurrentSession counts, and a
	 * missing or unauthenticated session gets the login page.
	 */
	public final boolean checkAuthorization() {
		boolean result = true;
		if (FCurrentRequestParams.getRequireAuth() && !(FCurrentRequestParams.getSkipAuth())) {
			if (!(getAuthWebForm())) {
				if (!(SBStrUtils.stringIsEmpty(FCurrentRequestParams.getAuthorization()))) {
					if (getAuthBasic() && SBStrUtils.stringStartsWith(SBStrUtils.stringToUpper(FCurrentRequestParams.getAuthorization()), "BASIC")) {
						// stringSubstring is 1-based: position 7 skips "Basic " (six characters),
						// so "Basic xyz" passes "xyz".
						result = TSBBoolean.assign(checkBasicAuth(SBStrUtils.stringSubstring(FCurrentRequestParams.getAuthorization(), 7)));
					} else if (getAuthDigest() && SBStrUtils.stringStartsWith(SBStrUtils.stringToUpper(FCurrentRequestParams.getAuthorization()), "DIGEST")) {
						// "Digest " is seven characters long, so its parameters start at position
						// 8.
						result = TSBBoolean.assign(checkDigestAuth(SBStrUtils.stringSubstring(FCurrentRequestParams.getAuthorization(), 8)));
					} else {
						result = false;
					}
				} else {
					result = false;
					sendAuthRequired(false);
				}
			} else {
				TElHTTPSession session = FCurrentSession;
				// a request without a session or with an unauthenticated session is refused
				if (session == null || !session.getAuthenticated()) {
					result = false;
					sendAuthRequiredPage();
				}
			}
		}
		return result;
	}

	/**
	 * Decodes the base64 credentials, splits them at ':' into user name and password, records the
	 * user name on the request, and asks doVerifyUserAuthInfo with the Basic mechanism, the
	 * verdict starting false. A refusal sends a 401 challenge before returning. The result is a
	 * TSBBoolean because the handler writes its verdict into that object.
	 */
	public final TSBBoolean checkBasicAuth(String UserParams) {
		TSBBoolean authed = new TSBBoolean();
		TSBString pwrd = new TSBString();

		TElDumper dumper = SBDumper.Dumper;
		if (dumper != null && dumper.getLevel().fpcOrdinal() > 0) {
			String[] logLine = new String[1];
			ArrayHelper.nullify(logLine, 0);
			logLine[0] = "";
			// the parameters hold the encoded password
			ArrayHelper.concat(logLine, "UserParams: ", "<hidden>");
			dumper.writeString(TSBDumperDetailLevel.ddlDebug, "HTTPServer", "SBHTTPSServer", "TElHTTPSServer",
							   "CheckBasicAuth", logLine[0]);
		}
		
		String authParams = SBEncoding.base64DecodeString(UserParams);

		String UserName;
		String password;
		{
			String[] apStrArray = new String[1];
			ArrayHelper.nullify(apStrArray, 0);
			String[] apStrArray2 = new String[1];
			ArrayHelper.nullify(apStrArray2, 0);
			SBStrUtils.stringSplitPV(authParams, apStrArray, apStrArray2, ':');
			UserName = apStrArray[0];
			password = apStrArray2[0];
		}
		// The name is stored before verification so the handler can read it from
		// FCurrentRequestParams, which doVerifyUserAuthInfo passes along.
		FCurrentRequestParams.setUsername(UserName);
		TSBBoolean.assign(false).fpcDeepCopy(authed);
		TSBString.assign(password).fpcDeepCopy(pwrd);
		TSBString userNameStr = new TSBString();
		TSBString.assign(UserName).fpcDeepCopy(userNameStr);
		doVerifyUserAuthInfo(TSBHTTPAuthMechanism.hamBasic, userNameStr, pwrd, authed);

		if (TSBBoolean.not(authed)) {
			sendAuthRequired(false);
		}

		// The password copy is released as soon as the handler has seen it.
		SBUtils.releaseString(pwrd);

		dumper = SBDumper.Dumper;
		if (dumper != null && dumper.getLevel().fpcOrdinal() > 0) {
			String[] logLine = new String[1];
			ArrayHelper.nullify(logLine, 0);
			logLine[0] = "";
			ArrayHelper.concat(logLine, "Result: ", SBUtils.sbBoolToStr(TSBBoolean.assign(authed)));
			dumper.writeString(TSBDumperDetailLevel.ddlDebug, "HTTPServer", "SBHTTPSServer", "TElHTTPSServer",
							   "CheckBasicAuth", logLine[0]);
		}

		return authed;
	}

	/**
	 * Checks an OAuth2 client's Basic credentials: the decoded "id:secret" is split at ':', the ID
	 * is looked up in FApplicationInfoStorage, and the secret must equal the registered one.
	 * ClientID[0] carries the ID back to the caller. No response is sent here;
	 * doRequestBodyReceived answers a false result with sendJsonError.
	 */
	public final boolean checkBasicAuthForOAuth2(String[] ClientID) {
		boolean result = false;
		ClientID[0] = null;

		TElHTTPOAuth2ApplicationInfo appInfo;
		if (!(SBStrUtils.stringIsEmpty(FCurrentRequestParams.getAuthorization()))) {
			if (SBStrUtils.stringStartsWith(SBStrUtils.stringToUpper(FCurrentRequestParams.getAuthorization()), "BASIC")) {
				String params = SBStrUtils.stringSubstring(FCurrentRequestParams.getAuthorization(), 7);
				String authParams = SBEncoding.base64DecodeString(params);

				{
					String[] apStrArray = new String[1];
					ArrayHelper.nullify(apStrArray, 0);
					String[] apStrArray2 = new String[1];
					ArrayHelper.nullify(apStrArray2, 0);
					SBStrUtils.stringSplitPV(authParams, apStrArray, apStrArray2, ':');
					ClientID[0] = apStrArray[0];
					String pwrd = apStrArray2[0];

					// An unknown client ID yields null and fails the check the same way a wrong
					// secret does.
					appInfo = FApplicationInfoStorage.find(ClientID[0]);
					if (appInfo == null || !SBStrUtils.stringEquals(pwrd, appInfo.getClientSecret())) {
						result = false;
					} else {
						result = true;
					}

					String[] aStrArray = new String[1];
					ArrayHelper.nullify(aStrArray, 0);
					aStrArray[0] = params;
					SBUtils.releaseString(aStrArray);

					aStrArray = new String[1];
					ArrayHelper.nullify(aStrArray, 0);
					aStrArray[0] = authParams;
					SBUtils.releaseString(aStrArray);

					aStrArray = new String[1];
					ArrayHelper.nullify(aStrArray, 0);
					aStrArray[0] = ClientID[0];
					SBUtils.releaseString(aStrArray);
					ClientID[0] = aStrArray[0];

					aStrArray = new String[1];
					ArrayHelper.nullify(aStrArray, 0);
					aStrArray[0] = pwrd;
					SBUtils.releaseString(aStrArray);
				}
				TElDumper dumper = SBDumper.Dumper;
				if (dumper != null && dumper.getLevel().fpcOrdinal() > 0) {
					String[] logLine = new String[1];
					ArrayHelper.nullify(logLine, 0);
					logLine[0] = "";
					ArrayHelper.concat(logLine, "ClientID: ", ClientID[0]);
					dumper.writeString(TSBDumperDetailLevel.ddlDebug, "HTTPServer", "SBHTTPSServer", "TElHTTPSServer",
									   "CheckBasicAuthForOAuth2", logLine[0]);
					logLine = new String[1];
					ArrayHelper.nullify(logLine, 0);
					logLine[0] = "";
					ArrayHelper.concat(logLine, "Result: ", SBUtils.sbBoolToStr(result));
					dumper.writeString(TSBDumperDetailLevel.ddlDebug, "HTTPServer", "SBHTTPSServer", "TElHTTPSServer",
									   "CheckBasicAuthForOAuth2", logLine[0]);
				}
			}
		} else {
			result = true;
		}

		return result;
	}

	/**
	 * Validates a Digest Authorization header. The parsed URI must equal the request URL. The user
	 * name is then recorded and the handler is asked for the password. If it accepts but returns
	 * an empty one, it is asked again with the flag set for H(A1), which goes into Auth.FPassword.
	 * The computed response must match the client's, and the nonce must be within
	 * FAuthDigestExpire. Each failing step sends a 401 challenge; the nonce step sends its own,
	 * marked stale.
	 */
	public final TSBBoolean checkDigestAuth(String UserParams) {
		TSBBoolean authed = new TSBBoolean();
		TSBString pwrd = new TSBString();
		TSBString pwrdH1 = new TSBString();

		TElDumper dumper = SBDumper.Dumper;
		if (dumper != null && dumper.getLevel().fpcOrdinal() > 0) {
			String[] logLine = new String[1];
			ArrayHelper.nullify(logLine, 0);
			logLine[0] = "";
			ArrayHelper.concat(logLine, "UserParams: ", UserParams);
			dumper.writeString(TSBDumperDetailLevel.ddlDebug, "HTTPServer", "SBHTTPSServer", "TElHTTPSServer",
							   "CheckDigestAuth", logLine[0]);
		}
		
		TElDigestAuth Auth = new TElDigestAuth();
		try {
			// The uppercase method text from the request line takes part in the Digest hash
			// computed later by calcHash.
			Auth.setRequestMethod(FCurrentRequestParams.FMethodStr);
			Auth.init(UserParams);
			TSBBoolean.assign(false).fpcDeepCopy(authed);
			// A URI that differs from the request URL is refused before any handler is asked.
			if (ArrayHelper.compare(Auth.getRequestURI(), FCurrentRequestParams.getURL()) != 0) {
				sendAuthRequired(false);
			} else {
				FCurrentRequestParams.setUsername(Auth.getUserName());
				doGetUserDigestAuthInfo(Auth.getUserName(), false, pwrd, authed);
				// no plain password given: ask for the precomputed H(A1) instead
				if (TSBBoolean.and(authed, TSBString.equal(pwrd, ""))) {
					TSBString.assign("").fpcDeepCopy(pwrdH1);
					doGetUserDigestAuthInfo(Auth.getUserName(), true, pwrdH1, authed);
					if (TSBBoolean.assign(authed)) {
						pwrdH1.fpcDeepCopy(Auth.FPassword);
					}
				}
				if (TSBBoolean.assign(authed)) {
					String ha1 = Auth.calcHash(TSBString.assign(pwrd));

					TSBBoolean.assign(ArrayHelper.compare(ha1, Auth.getResponse()) == 0).fpcDeepCopy(authed);
					String[] aStrArray = new String[1];
					ArrayHelper.nullify(aStrArray, 0);
					aStrArray[0] = ha1;
					SBUtils.releaseString(aStrArray);
					if (TSBBoolean.assign(authed)) {
						// validateDigestNonce sends its own stale challenge when the nonce is too
						// old, so no further 401 is sent here.
						TSBBoolean.assign(validateDigestNonce(Auth.getNonce())).fpcDeepCopy(authed);
					} else {
						sendAuthRequired(false);
					}
				} else {
					sendAuthRequired(false);
				}
			}
		} finally {
			Object[] TempObject = {Auth};
			SBUtils.freeAndNil(TempObject);
		}

		dumper = SBDumper.Dumper;
		if (dumper != null && dumper.getLevel().fpcOrdinal() > 0) {
			String[] logLine = new String[1];
			ArrayHelper.nullify(logLine, 0);
			logLine[0] = "";
			ArrayHelper.concat(logLine, "Result: ", SBUtils.sbBoolToStr(TSBBoolean.assign(authed)));
			dumper.writeString(TSBDumperDetailLevel.ddlDebug, "HTTPServer", "SBHTTPSServer", "TElHTTPSServer",
							   "CheckDigestAuth", logLine[0]);
		}

		return authed;
	}

	/**
	 * Frees the owned objects in order: the WebSocket server (built on FServer) before FServer,
	 * then the current request and response params, the four processors, the input buffer and the
	 * configured strings. super.Destroy runs last.
	 */
	@Override
	public void Destroy() {
		Object[] TempObject;
		if (FWSServer != null) {
			TempObject = new Object[] {FWSServer};
			SBUtils.freeAndNil(TempObject);
			FWSServer = (TElWebSocketServer) TempObject[0];
		}

		TempObject = new Object[] {FServer};
		SBUtils.freeAndNil(TempObject);
		FServer = (TElSSLServer) TempObject[0];

		TempObject = new Object[] {FCurrentRequestParams};
		SBUtils.freeAndNil(TempObject);
		FCurrentRequestParams = (TElHTTPServerRequestParams) TempObject[0];

		TempObject = new Object[] {FCurrentResponseParams};
		SBUtils.freeAndNil(TempObject);
		FCurrentResponseParams = (TElHTTPServerResponseParams) TempObject[0];

		TempObject = new Object[] {FReqChunkedProcessor};
		SBUtils.freeAndNil(TempObject);
		FReqChunkedProcessor = (TElHTTPChunkedProcessor) TempObject[0];

		TempObject = new Object[] {FRespChunkedProcessor};
		SBUtils.freeAndNil(TempObject);
		FRespChunkedProcessor = (TElHTTPChunkedProcessor) TempObject[0];

		TempObject = new Object[] {FReqCompressedProcessor};
		SBUtils.freeAndNil(TempObject);
		FReqCompressedProcessor = (TElHTTPCompressedProcessor) TempObject[0];

		TempObject = new Object[] {FRespCompressedProcessor};
		SBUtils.freeAndNil(TempObject);
		FRespCompressedProcessor = (TElHTTPCompressedProcessor) TempObject[0];

		byte[][] abArray = new byte[1][];
		ArrayHelper.nullifyBytes(abArray, 0);
		abArray[0] = FInBuffer;
		SBUtils.releaseArray(abArray);
		FInBuffer = abArray[0];

		String[] aStrArray;
		aStrArray = new String[1];
		ArrayHelper.nullify(aStrArray, 0);
		aStrArray[0] = FLoginURL;
		SBUtils.releaseString(aStrArray);
		FLoginURL = aStrArray[0];

		aStrArray = new String[1];
		ArrayHelper.nullify(aStrArray, 0);
		aStrArray[0] = FLogoutURL;
		SBUtils.releaseString(aStrArray);
		FLogoutURL = aStrArray[0];

		aStrArray = new String[1];
		ArrayHelper.nullify(aStrArray, 0);
		aStrArray[0] = FAuthFormTemplate;
		SBUtils.releaseString(aStrArray);
		FAuthFormTemplate = aStrArray[0];

		aStrArray = new String[1];
		ArrayHelper.nullify(aStrArray, 0);
		aStrArray[0] = FSessionCookieName;
		SBUtils.releaseString(aStrArray);
		FSessionCookieName = aStrArray[0];

		aStrArray = new String[1];
		ArrayHelper.nullify(aStrArray, 0);
		aStrArray[0] = FAuthFormLoginFieldName;
		SBUtils.releaseString(aStrArray);
		FAuthFormLoginFieldName = aStrArray[0];

		aStrArray = new String[1];
		ArrayHelper.nullify(aStrArray, 0);
		aStrArray[0] = FAuthFormPasswordFieldName;
		SBUtils.releaseString(aStrArray);
		FAuthFormPasswordFieldName = aStrArray[0];

		aStrArray = new String[1];
		ArrayHelper.nullify(aStrArray, 0);
		aStrArray[0] = FAfterLogoutPage;
		SBUtils.releaseString(aStrArray);
		FAfterLogoutPage = aStrArray[0];

		aStrArray = new String[1];
		ArrayHelper.nullify(aStrArray, 0);
		aStrArray[0] = FAuthorizationURL;
		SBUtils.releaseString(aStrArray);
		FAuthorizationURL = aStrArray[0];

		aStrArray = new String[1];
		ArrayHelper.nullify(aStrArray, 0);
		aStrArray[0] = FConfirmPageTemplate;
		SBUtils.releaseString(aStrArray);
		FConfirmPageTemplate = aStrArray[0];

		aStrArray = new String[1];
		ArrayHelper.nullify(aStrArray, 0);
		aStrArray[0] = FAuthDenyURL;
		SBUtils.releaseString(aStrArray);
		FAuthDenyURL = aStrArray[0];

		aStrArray = new String[1];
		ArrayHelper.nullify(aStrArray, 0);
		aStrArray[0] = FAuthAllowURL;
		SBUtils.releaseString(aStrArray);
		FAuthAllowURL = aStrArray[0];

		aStrArray = new String[1];
		ArrayHelper.nullify(aStrArray, 0);
		aStrArray[0] = FCurrentCookie;
		SBUtils.releaseString(aStrArray);
		FCurrentCookie = aStrArray[0];

		aStrArray = new String[1];
		ArrayHelper.nullify(aStrArray, 0);
		aStrArray[0] = FTokenURL;
		SBUtils.releaseString(aStrArray);
		FTokenURL = aStrArray[0];

		aStrArray = new String[1];
		ArrayHelper.nullify(aStrArray, 0);
		aStrArray[0] = FTokenType;
		SBUtils.releaseString(aStrArray);
		FTokenType = aStrArray[0];

		aStrArray = new String[1];
		ArrayHelper.nullify(aStrArray, 0);
		aStrArray[0] = FAuthorizationDeniedPage;
		SBUtils.releaseString(aStrArray);
		FAuthorizationDeniedPage = aStrArray[0];

		aStrArray = new String[1];
		ArrayHelper.nullify(aStrArray, 0);
		aStrArray[0] = FCSRFFieldName;
		SBUtils.releaseString(aStrArray);
		FCSRFFieldName = aStrArray[0];

		super.Destroy();
	}

  /**
   * Recognizes an upgrade request. It requires method ordinal 0 (GET), HTTP version ordinal 1, a
   * non-empty Host, and "WEBSOCKET" in Upgrade and "UPGRADE" in Connection, both matched
   * case-insensitively as substrings. Sec-WebSocket-Key must be non-empty and
   * Sec-WebSocket-Version exactly 13. Example: Connection "keep-alive, Upgrade" still matches,
   * because a 1-based substring position of 1 or more counts as found.
   */
  public final boolean checkIfWebSocketRequest(TElHTTPServerRequestParams info) 
  {
    String upgradeProto;
    String connection;
    boolean result = false;
    upgradeProto = TElHTTPUtils.getHeaderByName(info.getCustomHeaders(), "Upgrade");
    connection = info.getConnection();
	if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
	{
		SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "CheckIfWebSocketRequest", "Upgrade: " + upgradeProto);
		SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "CheckIfWebSocketRequest", "Connection: " + connection);
	}
    if (info.getMethod().fpcOrdinal() == 0)
    {
      if (info.getHTTPVersion().fpcOrdinal() == 1 &&
        (info.getHost() != null) && (info.getHost().length() > 0) &&
        (SBStrUtils.stringIndexOf(SBStrUtils.upperCase(upgradeProto), "WEBSOCKET") >= 1) &&
        (SBStrUtils.stringIndexOf(SBStrUtils.upperCase(connection), "UPGRADE") >= 1) &&
        (!SBStrUtils.stringEquals(TElHTTPUtils.getHeaderByName(info.getCustomHeaders(), "Sec-WebSocket-Key"), "")) &&
        (SBStrUtils.stringEquals(TElHTTPUtils.getHeaderByName(info.getCustomHeaders(), "Sec-WebSocket-Version"), "13")))
        result = true;
    }
	if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
	{
		SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "CheckIfWebSocketRequest", "Result: " + SBUtils.sbBoolToStr(result));
	}
    return result;
  }

  /**
   * Shuts down the WebSocket server first. When the close is not silent, incoming data is fed to
   * FServer until the WebSocket server reports itself inactive, so its closing exchange can run.
   * FServer is then closed and both compressors are reset for the next connection.
   */
  @Override public void close(boolean silent) 
  {
	if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
	{
		SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "Close", "Silent: " + SBUtils.sbBoolToStr(silent));
	}
    if (FWSServer != null)
    {
      FWSServer.close(silent);
      if (!silent)
        while (FWSServer.getActive())
          FServer.dataAvailable();
    }
    FServer.close(silent);
    FReqCompressedProcessor.reset();
    FRespCompressedProcessor.reset();
  }

  /**
   * Builds the response header bytes from info. The status line comes first, then Connection,
   * Location, Server, the dates, Content-Type, Content-Length, Accept-Ranges, Transfer-Encoding,
   * Content-Encoding and Content-Range as they apply, then the custom headers. Set-Cookie lines
   * are inserted right after the status line. It relies on sendResponseHeaders having set the
   * FReal* flags and FCurrentResponseParams, whose cookies getResponseCookies reads.
   */
  public final byte[] composeResponseHeader(TElHTTPServerResponseParams info) 
  {
    byte[] result;
    TElStringList arr;
    int i;
    String rangeString;
    String tmpstr;
    String reason;
    arr = new TElStringList();
    try
    {
      reason = info.getReasonPhrase();
      if (((reason) == null ? 0 : (reason).length()) == 0)
        reason = SBHTTPSServer.getDefaultReasonPhrase(info.getStatusCode());
      arr.add("" + SBHTTPSConstants.HTTPVersionStrings[info.FHTTPVersion.fpcOrdinal()] + " " + SBStrUtils.intToStr(info.getStatusCode()) + " " + reason);
      if (!info.getWebSocketResponse())
      {
        if (!info.FRealKeepAlive)
        {
          // HTTP/1.0 (ordinal 0) closes by default, so only later versions get an explicit
          // "Connection: close".
          if (info.FHTTPVersion.fpcOrdinal() != 0)
            arr.add("Connection: close");
        }
        else
        {
          arr.add("Connection: keep-alive");
        }
      }
      else
      {
        arr.add("Connection: Upgrade");
        arr.add("Upgrade: websocket");
      }
      if (((info.getLocation()) == null ? 0 : (info.getLocation()).length()) > 0)
        arr.add("" + "Location: " + info.getLocation());
      if (((info.getServer()) == null ? 0 : (info.getServer()).length()) > 0)
        arr.add("" + "Server: " + info.getServer());
      // A date equal to the epoch, Date(0), counts as unset and is left out; the same holds for
      // Last-Modified and Expires.
      if (!info.getDate().equals(new java.util.Date(0)))
        arr.add("" + "Date: " + TElHTTPUtils.dateTimeToHTTPTime(info.getDate()));
      if (!info.getLastModified().equals(new java.util.Date(0)))
        arr.add("" + "Last-Modified: " + TElHTTPUtils.dateTimeToHTTPTime(info.getLastModified()));
      if (!info.getExpires().equals(new java.util.Date(0)))
        arr.add("" + "Expires: " + TElHTTPUtils.dateTimeToHTTPTime(info.getExpires()));
      if (((info.getContentType()) == null ? 0 : (info.getContentType()).length()) > 0)
        arr.add("" + "Content-Type: " + info.getContentType());
      // Content-Length is left out for chunked bodies and when it is negative, meaning unknown.
      if ((info.getContentLength() >= 0) && (!info.FRealChunked))
        arr.add("" + "Content-Length: " + SBStrUtils.intToStr(info.getContentLength()));
      if (!info.getAcceptRanges())
        arr.add("Accept-Ranges: none");
      else
        arr.add("Accept-Ranges: bytes");
      if (info.FRealChunked)
        arr.add("Transfer-Encoding: chunked");
      // Content-Encoding must name the coding sendResponseHeaders selects for
      // FRespCompressedProcessor: gzip when both codings are accepted and gzip came first, or when
      // only gzip is accepted; deflate in every other case.
      if (info.FRealCompressed)
      {
        if (((info.FGZipped) && (info.FDeflated)))
        {
          if (info.FPreferGzip)
            tmpstr = "gzip";
          else
            tmpstr = "deflate";
        }
        else if (info.FGZipped)
          tmpstr = "gzip";
        else
          tmpstr = "deflate";
        arr.add("Content-Encoding: " + tmpstr);
      }
      if ((info.getContentRangeStart() >= 0) && (info.getContentRangeEnd() > 0))
      {
        rangeString = "Content-Range: bytes " + SBStrUtils.intToStr(info.getContentRangeStart()) + "-" + SBStrUtils.intToStr(info.getContentRangeEnd()) + "/";
        if (info.getContentRangeFullSize() != -1)
          rangeString += SBStrUtils.intToStr(info.getContentRangeFullSize());
        else
          rangeString += "*";
        arr.add(rangeString);
      }
      // getResponseCookies returns one string with CRLF between its Set-Cookie lines, so this
      // single list entry may hold several header lines.
      tmpstr = getResponseCookies();
      if (((tmpstr) == null ? 0 : (tmpstr).length()) > 0)
        arr.insert(1, tmpstr);
      for (i = 0; i <= (info.getCustomHeaders().getCount() - 1); i++)
        arr.add(info.getCustomHeaders().getString(i));
      if (FOnPreparedHeaders.method.method != null)
      {
        try
        {
          FOnPreparedHeaders.invoke(this, arr);
        }
        catch (Exception e)
        {
          // defaultExceptionHandler decides whether a handler exception is rethrown; when it is
          // swallowed, the list is sent as the handler left it.
          if (SBBaseClasses.defaultExceptionHandler(e))
            throw e;
        }
      }
      // Each line is UTF-8 encoded and followed by CRLF, and one more CRLF ends the block: two
      // lines L1 and L2 give "L1\r\nL2\r\n\r\n".
      result = SBUtils.emptyArray();
      for (i = 0; i <= (arr.getCount() - 1); i++)
        result = SBUtils.sbConcatArrays(result, SBStrUtils.strToUTF8(arr.getString(i)), TByteArrayConst.assign_2(SBConstants.CRLFByteArray));
      result = SBUtils.sbConcatArrays(result, TByteArrayConst.assign_2(SBConstants.CRLFByteArray));
    }
    finally
    {
      // freeAndNil hands the cleared reference back through the array
      Object[] refs = {arr};
      SBUtils.freeAndNil(refs);
      arr = (TElStringList) refs[0];
    }
    // The encoders are reset after the header is built and before any body data, so each response
    // starts a fresh compressed and chunked stream.
    FRespCompressedProcessor.initialize(true);
    FRespChunkedProcessor.initialize(true);
	if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
	{
		SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "ComposeResponseHeader", "Result:");
		SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "ComposeResponseHeader", result, 0, result != null ? result.length : 0);
	}
    return result;
  }

  public final void configureTLS(TSBSSLPredefinedConfiguration config) 
  {
    FServer.configure(config);
  }

  /**
   * Lets the owner push transport data into the TLS layer; the decrypted result comes back through
   * intDoData.
   */
  @Override public void dataAvailable() 
  {
    FServer.dataAvailable();
  }

  /**
   * Raises OnAfterAuthorization with the caller's accept flag, which parseHeader presets to true,
   * then logs the request fields and the final verdict.
   */
  public final void doAfterAuthorization(TElHTTPServerRequestParams info, TSBBoolean accept) 
  {
    if (FOnAfterAuthorization.method.method != null)
      FOnAfterAuthorization.invoke(this, info, accept);
    if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
    {
      if (info != null)
      {
		SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "DoAfterAuthorization", "RequestInfo CustomMethod: " + info.getCustomMethod());
		SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "DoAfterAuthorization", "RequestInfo Expects100Continue: " + SBUtils.sbBoolToStr(info.getExpects100Continue()));
		SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "DoAfterAuthorization", "RequestInfo HTTPVersion: " + SBStrUtils.intToStr(info.getHTTPVersion().fpcOrdinal()));
		SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "DoAfterAuthorization", "RequestInfo KeepAlive: " + SBUtils.sbBoolToStr(info.getKeepAlive()));
		SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "DoAfterAuthorization", "RequestInfo Method: " + SBStrUtils.intToStr(info.getMethod().fpcOrdinal()));
		SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "DoAfterAuthorization", "RequestInfo URL: " + info.getURL());
		SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "DoAfterAuthorization", "RequestInfo Chunked: " + SBUtils.sbBoolToStr(info.getChunked()));
		SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "DoAfterAuthorization", "RequestInfo PreferGzip: " + SBUtils.sbBoolToStr(info.getPreferGzip()));
		SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "DoAfterAuthorization", "RequestInfo AcceptGZip: " + SBUtils.sbBoolToStr(info.getAcceptGZip()));
		SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "DoAfterAuthorization", "RequestInfo AcceptDeflate: " + SBUtils.sbBoolToStr(info.getAcceptDeflate()));
		SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "DoAfterAuthorization", "RequestInfo AcceptChunked: " + SBUtils.sbBoolToStr(info.getAcceptChunked()));
		SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "DoAfterAuthorization", "RequestInfo AcceptIdentity: " + SBUtils.sbBoolToStr(info.getAcceptIdentity()));
		SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "DoAfterAuthorization", "RequestInfo AuthMethod: " + info.getAuthMethod());
		SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "DoAfterAuthorization", "RequestInfo RequireAuth: " + SBUtils.sbBoolToStr(info.getRequireAuth()));
		if (info.getSession() != null)
        {
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "DoAfterAuthorization", "RequestInfo SessionID: " + info.getSession().getSessionID());
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "DoAfterAuthorization", "RequestInfo Session Username: " + info.getSession().getUsername());
        }
		SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "DoAfterAuthorization", "RequestInfo RequireOAuth2: " + SBUtils.sbBoolToStr(info.getRequireOAuth2()));
		SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "DoAfterAuthorization", "RequestInfo SkipAuth: " + SBUtils.sbBoolToStr(info.getSkipAuth()));
      }
	  SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "DoAfterAuthorization", "Accept: " + SBUtils.sbBoolToStr(TSBBoolean.assign(accept)));
    }
  }

	/**
	 * Reports a successful form login; the session passed in is already authenticated and has been
	 * reported through doSessionUpdate.
	 */
	public final void doAuthenticationSucceed(TElHTTPServerRequestParams requestInfo, TElHTTPSession session) {
		TElDumper dumper = SBDumper.Dumper;
		if (dumper != null && dumper.getLevel().fpcOrdinal() != 0) {
			String[] message = new String[1];
			ArrayHelper.initStrings(message, 0);
			message[0] = "";
			ArrayHelper.concat(message, "RequestInfo URL: ", requestInfo.getURL());
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "DoAuthenticationSucceed", message[0]);
		}
		if (FOnAuthenticationSucceed.method.method != null) {
			FOnAuthenticationSucceed.invoke(this, requestInfo, session);
		}
	}

	/**
	 * Reports a visit to the deny link; parseHeader has already reset the session's OAuth2 state.
	 */
	public final void doAuthorizationDenied(TElHTTPServerRequestParams requestInfo, TElHTTPSession httpSession) {
		TElDumper dumper = SBDumper.Dumper;
		if (dumper != null && dumper.getLevel().fpcOrdinal() != 0) {
			String[] message = new String[1];
			ArrayHelper.initStrings(message, 0);
			message[0] = "";
			ArrayHelper.concat(message, "RequestInfo URL: ", requestInfo.getURL());
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "DoAuthorizationDenied", message[0]);
		}
		if (FOnAuthorizationDenied.method.method != null) {
			FOnAuthorizationDenied.invoke(this, requestInfo, httpSession);
		}
	}

	/**
	 * Passes the new WebSocket server to the application before parseHeader reads its protocol and
	 * extension strings for the 101 reply.
	 */
	public final void doBeforeWebSocketServerUsed() {
		if (FOnBeforeWebSocketServerUsed.method.method != null) {
			FOnBeforeWebSocketServerUsed.invoke(this, FWSServer);
		}
	}

	public final void doCertificateURLs(EventSender sender, TElClientCertURLsSSLExtension ext, TElMemoryCertStorage certs) {
		if (FOnCertificateURLs.method.method != null) {
			FOnCertificateURLs.invoke(this, ext, certs);
		}
	}

	/**
	 * The result is preset to invalid with reason 0 before the handler runs, so a client
	 * certificate is accepted only if a handler marks it otherwise.
	 */
	public final void doCertificateValidate(EventSender sender, TElX509Certificate certificate, TElX509CertificateValidateResult result) {
		result.Validity = TSBCertificateValidity.cvInvalid;
		result.Reason = 0;
		if (FOnCertificateValidate.method.method != null) {
			FOnCertificateValidate.invoke(this, certificate, result);
		}
	}

	public final void doCiphersNegotiated(EventSender sender) {
		if (FOnCiphersNegotiated.method.method != null) {
			FOnCiphersNegotiated.invoke(this);
		}
	}

	public final void doCloseConnection(EventSender sender, TSBCloseReason reason) {
		if (FOnCloseConnection.method.method != null) {
			FOnCloseConnection.invoke(this, reason);
		}
	}

	/**
	 * Final stage of inbound data, after chunked and compressed decoding. While
	 * FCollectReceivedData is set (login or token POST), pieces are also appended to
	 * FCollectedData, but only while the total stays within FLoginRequestSizeLimit. With 10000
	 * bytes held and the default limit of 10240, a 500-byte piece is dropped and a 200-byte one is
	 * kept. OnData receives every piece in either case.
	 */
	public final void doData(byte[] buffer) {
		TElDumper dumper = SBDumper.Dumper;
		if (dumper != null && dumper.getLevel().fpcOrdinal() != 0) {
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "DoData", "Buffer:");
			SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "DoData", buffer, 0,
					buffer != null ? buffer.length : 0);
		}
		if (FCollectReceivedData) {
			int bufSize = FCollectedData == null ? 0 : FCollectedData.length;
			int len = buffer == null ? 0 : buffer.length;
			if (bufSize + len <= FLoginRequestSizeLimit) {
				FCollectedData = SBUtils.sbConcatArrays(FCollectedData, buffer);
			}
		}

		if (FOnData.method.method != null) {
			FOnData.invoke(this, buffer);
		}
	}

	public final void doExtensionsPrepared(EventSender sender, TSBSSLExtensionDisposition disposition) {
		if (FOnExtensionsPrepared.method.method != null) {
			FOnExtensionsPrepared.invoke(this, disposition);
		}
	}

	public final void doExtensionsReceived(EventSender sender, TSBSSLExtensionDisposition disposition) {
		if (FOnExtensionsReceived.method.method != null) {
			FOnExtensionsReceived.invoke(this, disposition);
		}
	}

	/**
	 * Returns false when no handler is assigned, and otherwise whatever the handler returns.
	 */
	public final boolean doGetSrpDb(EventSender sender, String userName, byte[] salt, byte[] verifier, byte[] prime, byte[] base) {
		return (FSRPDbNeeded.method.method == null) ? false : FSRPDbNeeded.invoke(this, userName, salt, verifier, prime, base);
	}

	/**
	 * Asks the application for a user's Digest secret; the handler writes password and accept.
	 * checkDigestAuth calls it with doBasicAuth false for the plain password, then with true for
	 * the precomputed hash. The method is not final, so a subclass can supply the secret without
	 * an event. This version throws error 100358 when no handler is assigned, and it logs only the
	 * lengths of the name and password.
	 */
	public void doGetUserDigestAuthInfo(String userName, boolean doBasicAuth, TSBString password, TSBBoolean accept) {
		if (getOnGetUserDigestAuthInfo().method.method == null) {
			throw new EElHTTPSServerError(100358, "Unable to authorize the user using Digest authentication: OnGetUserDigestAuthInfo event handler has not been assigned.");
		}
		FOnGetUserDigestAuthInfo.invoke(this, FCurrentRequestParams, userName, doBasicAuth, password, accept);

		TElDumper dumper = SBDumper.Dumper;
		if (dumper != null && dumper.getLevel().fpcOrdinal() != 0) {
			// credentials are logged masked, only their lengths are visible
			String[] message = new String[1];
			ArrayHelper.initStrings(message, 0);
			message[0] = "";
			String[] parts = new String[4];
			ArrayHelper.initStrings(parts, 0);
			parts[0] = "Username: ";
			parts[1] = SBUtils.stringOfChar('*', userName == null ? 0 : userName.length());
			parts[2] = ", Password: ";
			String passwordValue = password.value;
			parts[3] = SBUtils.stringOfChar('*', passwordValue == null ? 0 : passwordValue.length());
			ArrayHelper.concatAll(message, parts);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "DoGetUserPassword", message[0]);

			String[] acceptMessage = new String[1];
			ArrayHelper.initStrings(acceptMessage, 0);
			acceptMessage[0] = "";
			ArrayHelper.concat(acceptMessage, "Accept: ", SBUtils.sbBoolToStr(TSBBoolean.assign(accept)));
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "DoGetUserPassword", acceptMessage[0]);
		}
	}

	/**
	 * Returns the handler's key for the identity, or an empty array when no handler is assigned;
	 * only the key's length is logged.
	 */
	public final byte[] doKeyNeeded(EventSender sender, byte[] identity, TSBInteger cipherSuite) {
		byte[] result;

		TElDumper dumper = SBDumper.Dumper;
		if (dumper != null && dumper.getLevel().fpcOrdinal() != 0) {
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "DoKeyNeeded", "Identity:");
			SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "DoKeyNeeded", identity, 0,
					identity != null ? identity.length : 0);
		}

		result = SBUtils.emptyArray();
		if (FOnKeyNeeded.method.method != null) {
			result = FOnKeyNeeded.invoke(this, identity, cipherSuite);
		}

		dumper = SBDumper.Dumper;
		if (dumper != null && dumper.getLevel().fpcOrdinal() != 0) {
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "DoKeyNeeded", "Result:");
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "DoKeyNeeded",
					"Length: " + SBStrUtils.intToStr(result != null ? result.length : 0));
			String[] message = new String[1];
			ArrayHelper.initStrings(message, 0);
			message[0] = "";
			ArrayHelper.concat(message, "CipherSuite: ", SBStrUtils.intToStr(cipherSuite.value));
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "DoKeyNeeded", message[0]);
		}

		return result;
	}

	/**
	 * The allow flag arrives preset to true from doRequestBodyReceived, so without a handler the
	 * client-credentials grant is permitted.
	 */
	public final void doOAuth2ClientCredentialsGrantTypeRequested(String clientID, String scope, TSBBoolean allow) {
		TElDumper dumper = SBDumper.Dumper;
		if (dumper != null && dumper.getLevel().fpcOrdinal() != 0) {
			String[] message = new String[1];
			ArrayHelper.initStrings(message, 0);
			message[0] = "";
			ArrayHelper.concat(message, "ClientID: ", clientID);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "DoOAuth2ClientCredentialsGrantTypeRequested", message[0]);
			String[] scopeMessage = new String[1];
			ArrayHelper.initStrings(scopeMessage, 0);
			scopeMessage[0] = "";
			ArrayHelper.concat(scopeMessage, "Scope: ", scope);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "DoOAuth2ClientCredentialsGrantTypeRequested", scopeMessage[0]);
		}
		if (FOnOAuth2ClientCredentialsGrantTypeRequested.method.method != null) {
			FOnOAuth2ClientCredentialsGrantTypeRequested.invoke(this, clientID, scope, allow);
		}
		dumper = SBDumper.Dumper;
		if (dumper != null && dumper.getLevel().fpcOrdinal() != 0) {
			String[] message = new String[1];
			ArrayHelper.initStrings(message, 0);
			message[0] = "";
			ArrayHelper.concat(message, "Allow: ", SBUtils.sbBoolToStr(TSBBoolean.assign(allow)));
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "DoOAuth2ClientCredentialsGrantTypeRequested", message[0]);
		}
	}

	/**
	 * The allow flag arrives preset to true from doRequestBodyReceived, so without a handler the
	 * password grant is permitted.
	 */
	public final void doOAuth2PasswordGrantTypeRequested(String login, String scope, TSBBoolean allow) {
		TElDumper dumper = SBDumper.Dumper;
		if (dumper != null && dumper.getLevel().fpcOrdinal() != 0) {
			String[] message = new String[1];
			ArrayHelper.initStrings(message, 0);
			message[0] = "";
			ArrayHelper.concat(message, "Login: ", login);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "DoOAuth2PasswordGrantTypeRequested", message[0]);
			String[] scopeMessage = new String[1];
			ArrayHelper.initStrings(scopeMessage, 0);
			scopeMessage[0] = "";
			ArrayHelper.concat(scopeMessage, "Scope: ", scope);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "DoOAuth2PasswordGrantTypeRequested", scopeMessage[0]);
		}
		if (FOnOAuth2PasswordGrantTypeRequested.method.method != null) {
			FOnOAuth2PasswordGrantTypeRequested.invoke(this, login, scope, allow);
		}
		dumper = SBDumper.Dumper;
		if (dumper != null && dumper.getLevel().fpcOrdinal() != 0) {
			String[] message = new String[1];
			ArrayHelper.initStrings(message, 0);
			message[0] = "";
			ArrayHelper.concat(message, "Allow: ", SBUtils.sbBoolToStr(TSBBoolean.assign(allow)));
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "DoOAuth2PasswordGrantTypeRequested", message[0]);
		}
	}

	public final void doOpenConnection(EventSender sender) {
		if (FOnOpenConnection.method.method != null) {
			FOnOpenConnection.invoke(this);
		}
	}

	/**
	 * written is set to 0 first, so without a handler the TLS layer learns that nothing was read.
	 * buffSize is the space offered, and the handler reports through written how much it filled.
	 */
	public final void doReceive(EventSender sender, byte[] buffer, int buffSize, TSBInteger written) {
		TSBInteger.assign(0).fpcDeepCopy(written);
		if (FOnReceive.method.method != null) {
			FOnReceive.invoke(this, buffer, buffSize, written);
		}
		TElDumper dumper = SBDumper.Dumper;
		if (dumper != null && dumper.getLevel().fpcOrdinal() != 0) {
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "DoReceive", "Buffer:");
			SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "DoReceive", buffer, 0,
					buffer != null ? buffer.length : 0);
			String[] message = new String[1];
			ArrayHelper.initStrings(message, 0);
			message[0] = "";
			ArrayHelper.concat(message, "Written: ", SBStrUtils.intToStr(written.value));
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "DoReceive", message[0]);
		}
	}

	/**
	 * allowed keeps the value FServer gave it when no handler is assigned.
	 */
	public final void doRenegotiationStart(EventSender sender, boolean clientInitiated, TSBBoolean allowed) {
		if (FOnRenegotiationStart.method.method != null) {
			FOnRenegotiationStart.invoke(this, clientInitiated, allowed);
		}
	}
	
	/**
	 * <p>Processes a received request body: OAuth2 token requests and form logins.</p>
	 * 
	 * <p>The body event fires unless the request was answered here.</p>
	 */
	public final void doRequestBodyReceived(TElHTTPServerRequestParams RequestParams)
	{
		String Body = "";
		TElStringList params = null;
		boolean response = false;
		String tokentype = "";
		String redirect = "";
		String clientid = "";
		String clientsecret = "";
		String authcode = "";
		String username = "";
		String scope = "";
		String clientcredsscope = "";
		String refreshtoken = "";
		String parsedscope = "";
		TElHTTPSession newSession = null;
		TSBBoolean validFlag = new TSBBoolean();
		TSBString fullpassword = new TSBString();
		TSBBoolean permitted = new TSBBoolean();
		String newCookie = "";
		String cookietime = "";
		TElHTTPOAuth2ApplicationInfo appinfo = null;
		
		// Only collected bodies, from a token POST or a login POST as chosen by parseHeader, are
		// handled here; any other body goes straight to the body event.
		if ((FSessionManager != null) && (FCollectReceivedData))
		{
			if ((SBDumper.Dumper != null) && ((SBDumper.Dumper.getLevel().fpcOrdinal() != 0)))
			{
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "DoRequestBodyReceived", "CollectedData length: " + SBStrUtils.intToStr(FCollectedData != null ? FCollectedData.length : 0));
				
			}
			// The collected bytes become a string and their buffer is released; clearing
			// FCollectReceivedData stops further collection.
			Body = SBUtils.stringOfBytes(FCollectedData);
			byte[][] collectedRef = new byte[][] {FCollectedData};
			SBUtils.releaseArray(collectedRef);
			FCollectedData = collectedRef[0];
			FCollectReceivedData = false;
			response = false;
			try 
			{
				params = new TElStringList();
				try 
				{
					TElHTTPUtils.parseHTTPParameters(Body, params);
					SBUtils.releaseString(new String[] {Body});
					// A grant_type parameter marks a token request; every grant branch answers the
					// request itself and returns without raising the body event.
					tokentype = params.value("grant_type");
					if (!SBStrUtils.stringIsEmpty(tokentype))
					{
						if (SBStrUtils.stringEquals(tokentype, "authorization_code"))
						{
							authcode = params.value("code");
							redirect = SBEncoding.urlDecode(params.value("redirect_uri"), false);
							clientid = params.value("client_id");
							clientsecret = params.value("client_secret");
							// An empty client ID, an unknown client or a wrong client secret gets
							// the JSON invalid_request error.
							if (SBStrUtils.stringEquals(clientid, SBStrUtils.EmptyString))
							{
								sendJsonError();
							}
							else
							{
								appinfo = FApplicationInfoStorage.find(clientid);
								if ((appinfo == null) || (!SBStrUtils.stringEquals(clientsecret, appinfo.getClientSecret())))
								{
									sendJsonError();
								}
								else
								{
									// processOAuth2CodeRequest stored this authorization code on
									// the session, and the tokens created at that time are
									// returned here.
									newSession = FSessionManager.findByAuthCode(authcode);
									if (newSession != null)
									{
										// When the session recorded a redirect URL, the
										// redirect_uri sent now must match it exactly; without
										// one, no comparison is made.
										if ((newSession.getRedirectURL() == null ? 0 : newSession.getRedirectURL().length()) > 0)
										{
											if (!SBStrUtils.stringEquals(redirect, newSession.getRedirectURL()))
												sendJsonError();
											else
											{
												// Token expiry is now plus FTokenTTL seconds; with
												// the default 3600, the token expires one hour after
												// this response.
												newSession.setTokenExpires(SBUtils.dateTimeAddMillis(SBUtils.utcNow(), 1000 * getTokenTTL()));
												sendAccessToken(newSession.getAccessToken(), newSession.getRefreshToken(), FTokenTTL);
												SBUtils.releaseString(new String[] {tokentype});
												SBUtils.releaseString(new String[] {authcode});
												SBUtils.releaseString(new String[] {redirect});
												SBUtils.releaseString(new String[] {clientid});
												SBUtils.releaseString(new String[] {clientsecret});
											}
										}
										else
										{
											newSession.setTokenExpires(SBUtils.dateTimeAddMillis(SBUtils.utcNow(), 1000 * getTokenTTL()));
											sendAccessToken(newSession.getAccessToken(), newSession.getRefreshToken(), FTokenTTL);
											SBUtils.releaseString(new String[] {tokentype});
											SBUtils.releaseString(new String[] {authcode});
											SBUtils.releaseString(new String[] {redirect});
											SBUtils.releaseString(new String[] {clientid});
											SBUtils.releaseString(new String[] {clientsecret});
										}
									}
									else
									{
										sendJsonError();
									}
								}
							}
						}
						else
						{
							if (SBStrUtils.stringEquals(tokentype, "refresh_token"))
							{
								refreshtoken = params.value("refresh_token");
								// A refresh overwrites both the access token and the refresh token
								// on the session and restarts the expiry.
								newSession = FSessionManager.findByRefreshToken(refreshtoken);
								if (newSession != null)
								{
									newSession.setAccessToken(SBRandom.sbRndString(FTokenLength));
									newSession.setRefreshToken(SBRandom.sbRndString(FTokenLength));
									newSession.setTokenExpires(SBUtils.dateTimeAddMillis(SBUtils.utcNow(), 1000 * getTokenTTL()));
									sendAccessToken(newSession.getAccessToken(), newSession.getRefreshToken(), FTokenTTL);
									SBUtils.releaseString(new String[] {refreshtoken});
								}
								else
								{
									sendJsonError();
								}
							}
							else
							{
								if (SBStrUtils.stringEquals(tokentype, "password"))
								{
									// Password grant: the client is checked through the Basic
									// Authorization header and the user through the body. The
									// username is taken as sent, while the password and scope are
									// URL-decoded.
									username = params.value("username");
									TSBString.assign(SBEncoding.urlDecode(params.value("password"), false)).fpcDeepCopy(fullpassword);
									parsedscope = SBEncoding.urlDecode(params.value("scope"), false);
									// the Basic authorization check returns its value through the array
									String[] scopeRef = new String[] {""};
									// scopeRef comes back holding the client ID from the
									// Authorization header; that value is only released
									// afterwards.
									response = checkBasicAuthForOAuth2(scopeRef);
									scope = scopeRef[0];
									if (response)
									{
										TSBBoolean.assign(true).fpcDeepCopy(permitted);
										// The application may veto the grant by clearing
										// permitted, which starts true.
										doOAuth2PasswordGrantTypeRequested(username, parsedscope, permitted);
										if (!TSBBoolean.not(permitted))
										{
											TSBBoolean.assign(false).fpcDeepCopy(validFlag);
											FCurrentRequestParams.setUsername(username);
											TSBString usernameStr = new TSBString();
											TSBString.assign(username).fpcDeepCopy(usernameStr);
											doVerifyUserAuthInfo(TSBHTTPAuthMechanism.hamOAuth2, usernameStr, fullpassword, validFlag);
											if (!TSBBoolean.assign(validFlag))
											{
												sendJsonError();
											}
											else
											{
												// A new authenticated session is created, stored and
												// made current; its cookie goes into FCurrentCookie,
												// so the token response sent next carries it.
												newSession = new TElHTTPSession();
												newSession.generate(FSessionTTL);
												newSession.setAccessToken(SBRandom.sbRndString(FTokenLength));
												newSession.setRefreshToken(SBRandom.sbRndString(FTokenLength));
												newSession.setTokenExpires(SBUtils.dateTimeAddMillis(SBUtils.utcNow(), 1000 * getTokenTTL()));
												newSession.setAuthenticated(true);
												// Cookie example: with cookie name SID and session
												// ID abc the value is "SID=abc; Path=/", plus ";
												// Expires=" and an HTTP date when FSessionTTL is
												// above 0.
												newCookie = FSessionCookieName + "=" + newSession.getSessionID() + "; Path=/";
												if (FSessionTTL > 0)
												{
													cookietime = TElHTTPUtils.dateTimeToHTTPTime(newSession.getExpires());
													newCookie = newCookie + "; Expires=" + cookietime;
													SBUtils.releaseString(new String[] {cookietime});
												}
												FSessionManager.add(newSession);
												FCurrentSession = newSession;
												FCurrentCookie = newCookie;
												doSessionCreate(FCurrentRequestParams, newSession, newCookie);
												sendAccessToken(newSession.getAccessToken(), newSession.getRefreshToken(), FTokenTTL);
											}
											SBUtils.releaseString(new String[] {username});
											SBUtils.releaseString(new String[] {parsedscope});
											SBUtils.releaseString(fullpassword);
											SBUtils.releaseString(new String[] {scope});
										}
										else
											sendJsonError();
									}
									else
										sendJsonError();
								}
								else
								{
									// Client-credentials grant: only the client is authenticated;
									// the event receives the client ID returned in
									// clientcredsscopeRef and the requested scope.
									if (SBStrUtils.stringEquals(tokentype, "client_credentials"))
									{
										parsedscope = SBEncoding.urlDecode(params.value("scope"), false);
										// the Basic authorization check returns its value through the array
										String[] clientcredsscopeRef = new String[] {""};
										response = checkBasicAuthForOAuth2(clientcredsscopeRef);
										clientcredsscope = clientcredsscopeRef[0];
										if (response)
										{
											TSBBoolean.assign(true).fpcDeepCopy(permitted);
											doOAuth2ClientCredentialsGrantTypeRequested(clientcredsscope, parsedscope, permitted);
											if (!TSBBoolean.not(permitted))
											{
												newSession = new TElHTTPSession();
												newSession.generate(FSessionTTL);
												newSession.setAccessToken(SBRandom.sbRndString(FTokenLength));
												newSession.setRefreshToken(SBRandom.sbRndString(FTokenLength));
												newSession.setTokenExpires(SBUtils.dateTimeAddMillis(SBUtils.utcNow(), 1000 * getTokenTTL()));
												newSession.setAuthenticated(true);
												newCookie = FSessionCookieName + "=" + newSession.getSessionID() + "; Path=/";
												if (FSessionTTL > 0)
												{
													cookietime = TElHTTPUtils.dateTimeToHTTPTime(newSession.getExpires());
													newCookie = newCookie + "; Expires=" + cookietime;
													SBUtils.releaseString(new String[] {cookietime});
												}
												FSessionManager.add(newSession);
												FCurrentSession = newSession;
												FCurrentCookie = newCookie;
												doSessionCreate(FCurrentRequestParams, newSession, newCookie);
												sendAccessToken(newSession.getAccessToken(), newSession.getRefreshToken(), FTokenTTL);
												SBUtils.releaseString(new String[] {parsedscope});
												SBUtils.releaseString(new String[] {clientcredsscope});
											}
											else
												sendJsonError();
										}
										else
											sendJsonError();
									}
									else
									{
										// Any other grant_type value is answered as an invalid
										// request.
										sendJsonError();
									}
								}
							}
						}
						return;
					}
					// Form login from here on. The limit is checked before counting: with the
					// default of 3, attempts one to three are verified and the fourth gets 403.
					if ((FMaxLoginAttempts > 0) && (FCurrentSession.getAuthAttempts() >= FMaxLoginAttempts))
					{
						sendStatusCode(403);
						return;
					}
					if (FUseCSRFAttacksProtection)
					{
						// The posted hidden field must equal the token sendAuthRequiredPage stored
						// on the session; a mismatch gets 400 and is not counted as an attempt.
						if (!SBStrUtils.stringEquals(params.value(FCSRFFieldName), FCurrentSession.getCSRFValue()))
						{
							sendStatusCode(400);
							return;
						}
					}
					username = params.value(FAuthFormLoginFieldName);
					TSBString.assign(params.value(FAuthFormPasswordFieldName)).fpcDeepCopy(fullpassword);
					FCurrentRequestParams.setUsername(username);
					TSBBoolean.assign(false).fpcDeepCopy(validFlag);
					TSBString usernameStr = new TSBString();
					TSBString.assign(username).fpcDeepCopy(usernameStr);
					// Form logins are verified with the hamOAuth2 mechanism value, the same one
					// password grants use.
					doVerifyUserAuthInfo(TSBHTTPAuthMechanism.hamOAuth2, usernameStr, fullpassword, validFlag);
					// Every verified attempt, successful or not, raises the session's counter.
					FCurrentSession.setAuthAttempts(FCurrentSession.getAuthAttempts() + 1);
					SBUtils.releaseString(fullpassword);
					if (!TSBBoolean.assign(validFlag))
					{
						sendAuthRequiredPage();
						return;
					}
					// "success" path
					FCurrentSession.setUsername(username);
					FCurrentSession.setAuthenticated(true);
					// The update and success events run before any redirect is sent.
					doSessionUpdate(RequestParams, FCurrentSession);
					doAuthenticationSucceed(RequestParams, FCurrentSession);
					// RedirectURL holds the URL first requested when parseHeader created the
					// session, so a successful login returns the user there.
					if ((getCurrentSession().getRedirectURL() == null ? 0 : getCurrentSession().getRedirectURL().length()) <= 0)
					{
						// no redir URL specified by the application, the body event fires
					}
					else
					{
						// redirect URL was specified, send redirection response
						sendRedirectTo(FCurrentSession.getRedirectURL());
						return;
					}
				}
				finally
				{
					SBUtils.freeAndNil(new Object[] {params});
				}
			}
			catch (Exception e)
			{
				// An exception the default handler does not rethrow is dropped, and processing
				// falls through to the body event.
				if (SBBaseClasses.defaultExceptionHandler(e))
					throw e;
			}
		}
		// parseHeader clears FFireOnBodyEvent when it has already answered the request, for
		// example with the login page or an OAuth2 redirect.
		if (FFireOnBodyEvent)
		{
			if (FOnRequestBodyReceived.method.method != null) FOnRequestBodyReceived.invoke(this, RequestParams);
		}
	}

    /**
     * accept is forced to true first, so a handler only has to clear it to reject; parseHeader
     * then sends 403 when FSendForbiddenAuto is set.
     */
    public final void doRequestHeadersReceived(TElHTTPServerRequestParams requestParams, TSBBoolean accept) {
        TSBBoolean.assign(true).fpcDeepCopy(accept);
        TSBHTTPRequestHeadersEvent localOnRequestHeadersReceived = this.FOnRequestHeadersReceived;
        if (localOnRequestHeadersReceived.method.method != null) {
            localOnRequestHeadersReceived.invoke(this, requestParams, accept);
        }
        if ((SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
            String[] msg;
            if (requestParams != null) {
                msg = new String[1];
                ArrayHelper.initStrings(msg, 0);
                msg[0] = "";
                ArrayHelper.concatInto(msg, "RequestInfo CustomMethod: ", requestParams.getCustomMethod());
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "DoRequestHeadersReceived", msg[0]);
                msg = new String[1];
                ArrayHelper.initStrings(msg, 0);
                msg[0] = "";
                ArrayHelper.concatInto(msg, "RequestInfo Expects100Continue: ", SBUtils.sbBoolToStr(requestParams.getExpects100Continue()));
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "DoRequestHeadersReceived", msg[0]);
                msg = new String[1];
                ArrayHelper.initStrings(msg, 0);
                msg[0] = "";
                ArrayHelper.concatInto(msg, "RequestInfo HTTPVersion: ", SBStrUtils.intToStr(requestParams.getHTTPVersion().fpcOrdinal()));
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "DoRequestHeadersReceived", msg[0]);
                msg = new String[1];
                ArrayHelper.initStrings(msg, 0);
                msg[0] = "";
                ArrayHelper.concatInto(msg, "RequestInfo KeepAlive: ", SBUtils.sbBoolToStr(requestParams.getKeepAlive()));
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "DoRequestHeadersReceived", msg[0]);
                msg = new String[1];
                ArrayHelper.initStrings(msg, 0);
                msg[0] = "";
                ArrayHelper.concatInto(msg, "RequestInfo Method: ", SBStrUtils.intToStr(requestParams.getMethod().fpcOrdinal()));
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "DoRequestHeadersReceived", msg[0]);
                msg = new String[1];
                ArrayHelper.initStrings(msg, 0);
                msg[0] = "";
                ArrayHelper.concatInto(msg, "RequestInfo URL: ", requestParams.getURL());
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "DoRequestHeadersReceived", msg[0]);
                msg = new String[1];
                ArrayHelper.initStrings(msg, 0);
                msg[0] = "";
                ArrayHelper.concatInto(msg, "RequestInfo Chunked: ", SBUtils.sbBoolToStr(requestParams.getChunked()));
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "DoRequestHeadersReceived", msg[0]);
                msg = new String[1];
                ArrayHelper.initStrings(msg, 0);
                msg[0] = "";
                ArrayHelper.concatInto(msg, "RequestInfo PreferGzip: ", SBUtils.sbBoolToStr(requestParams.getPreferGzip()));
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "DoRequestHeadersReceived", msg[0]);
                msg = new String[1];
                ArrayHelper.initStrings(msg, 0);
                msg[0] = "";
                ArrayHelper.concatInto(msg, "RequestInfo AcceptGZip: ", SBUtils.sbBoolToStr(requestParams.getAcceptGZip()));
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "DoRequestHeadersReceived", msg[0]);
                msg = new String[1];
                ArrayHelper.initStrings(msg, 0);
                msg[0] = "";
                ArrayHelper.concatInto(msg, "RequestInfo AcceptDeflate: ", SBUtils.sbBoolToStr(requestParams.getAcceptDeflate()));
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "DoRequestHeadersReceived", msg[0]);
                msg = new String[1];
                ArrayHelper.initStrings(msg, 0);
                msg[0] = "";
                ArrayHelper.concatInto(msg, "RequestInfo AcceptChunked: ", SBUtils.sbBoolToStr(requestParams.getAcceptChunked()));
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "DoRequestHeadersReceived", msg[0]);
                msg = new String[1];
                ArrayHelper.initStrings(msg, 0);
                msg[0] = "";
                ArrayHelper.concatInto(msg, "RequestInfo AcceptIdentity: ", SBUtils.sbBoolToStr(requestParams.getAcceptIdentity()));
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "DoRequestHeadersReceived", msg[0]);
                msg = new String[1];
                ArrayHelper.initStrings(msg, 0);
                msg[0] = "";
                ArrayHelper.concatInto(msg, "RequestInfo AuthMethod: ", requestParams.getAuthMethod());
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "DoRequestHeadersReceived", msg[0]);
                msg = new String[1];
                ArrayHelper.initStrings(msg, 0);
                msg[0] = "";
                ArrayHelper.concatInto(msg, "RequestInfo RequireAuth: ", SBUtils.sbBoolToStr(requestParams.getRequireAuth()));
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "DoRequestHeadersReceived", msg[0]);
                if (requestParams.getSession() != null) {
                    msg = new String[1];
                    ArrayHelper.initStrings(msg, 0);
                    msg[0] = "";
                    ArrayHelper.concatInto(msg, "RequestInfo SessionID: ", requestParams.getSession().getSessionID());
                    SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "DoRequestHeadersReceived", msg[0]);
                    msg = new String[1];
                    ArrayHelper.initStrings(msg, 0);
                    msg[0] = "";
                    ArrayHelper.concatInto(msg, "RequestInfo Session Username: ", requestParams.getSession().getUsername());
                    SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "DoRequestHeadersReceived", msg[0]);
                }
                msg = new String[1];
                ArrayHelper.initStrings(msg, 0);
                msg[0] = "";
                ArrayHelper.concatInto(msg, "RequestInfo RequireOAuth2: ", SBUtils.sbBoolToStr(requestParams.getRequireOAuth2()));
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "DoRequestHeadersReceived", msg[0]);
                msg = new String[1];
                ArrayHelper.initStrings(msg, 0);
                msg[0] = "";
                ArrayHelper.concatInto(msg, "RequestInfo SkipAuth: ", SBUtils.sbBoolToStr(requestParams.getSkipAuth()));
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "DoRequestHeadersReceived", msg[0]);
            }
            msg = new String[1];
            ArrayHelper.initStrings(msg, 0);
            msg[0] = "";
            ArrayHelper.concatInto(msg, "Accept: ", SBUtils.sbBoolToStr(TSBBoolean.assign(accept)));
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "DoRequestHeadersReceived", msg[0]);
        }
    }
    /**
     * Logs the error and relays it; the method is not final, so a subclass can react to TLS errors
     * directly.
     */
    public void doSSLError(EventSender sender, int error, boolean fatal, boolean remote) {
        if ((SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
            String[] msg = new String[1];
            ArrayHelper.initStrings(msg, 0);
            msg[0] = "";
            ArrayHelper.concatInto(msg, "ErrorCode: ", SBStrUtils.intToStr(error));
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "DoSSLError", msg[0]);
            msg = new String[1];
            ArrayHelper.initStrings(msg, 0);
            msg[0] = "";
            ArrayHelper.concatInto(msg, "Fatal: ", SBUtils.sbBoolToStr(fatal));
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "DoSSLError", msg[0]);
            msg = new String[1];
            ArrayHelper.initStrings(msg, 0);
            msg[0] = "";
            ArrayHelper.concatInto(msg, "Remote: ", SBUtils.sbBoolToStr(remote));
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "DoSSLError", msg[0]);
        }
        TSBErrorEvent localOnSSLError = this.FOnSSLError;
        if (localOnSSLError.method.method != null) {
            localOnSSLError.invoke(this, error, fatal, remote);
        }
    }
    /**
     * Hands encrypted output from FServer to OnSend; without a handler the bytes go nowhere.
     */
    public final void doSend(EventSender sender, byte[] buf) {
        if ((SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "DoSend", "Buffer:");
            SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "DoSend", buf, 0, ((buf != null) ? buf.length : 0));
        }
        TSBSendEvent localOnSend = this.FOnSend;
        if (localOnSend.method.method != null) {
            localOnSend.invoke(this, buf);
        }
    }
    /**
     * Sends plain bytes through TLS. FServer.sendData takes a whole array, so a slice is copied
     * first: a 100-byte buf with offset 10 and len 50 sends a new 50-byte array, while offset 0
     * with len equal to the array length sends buf itself.
     */
    public final void doSendData(byte[] buf, int offset, int len) {
        byte[] bufCopy = new byte[0];
        if ((SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "DoSendData", "Buffer:");
            SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "DoSendData", buf, offset, len);
        }
        if (((offset > 0) || (((buf != null) ? buf.length : 0) > len))) {
            bufCopy = (byte[]) ArrayHelper.resize(bufCopy, new byte[len], false, true);
            SBUtils.sbMove(buf, offset, bufCopy, 0, len);
            this.FServer.sendData(bufCopy);
        }
        else {
            this.FServer.sendData(buf);
        }
        byte[][] toRelease = new byte[1][];
        ArrayHelper.initArrays(toRelease, 0);
        toRelease[0] = bufCopy;
        SBUtils.releaseArray(toRelease);
    }
    /**
     * cookieParams is the Set-Cookie value built for the new session, which is also held in
     * FCurrentCookie for the next response.
     */
    public final void doSessionCreate(TElHTTPServerRequestParams request, TElHTTPSession session, String cookieParams) {
        if ((SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
            String[] msg = new String[1];
            ArrayHelper.initStrings(msg, 0);
            msg[0] = "";
            ArrayHelper.concatInto(msg, "RequestInfo URL: ", request.getURL());
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "DoSessionCreate", msg[0]);
            msg = new String[1];
            ArrayHelper.initStrings(msg, 0);
            msg[0] = "";
            ArrayHelper.concatInto(msg, "Cookie: ", cookieParams);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "DoSessionCreate", msg[0]);
        }
        TSBHTTPSessionCreateEvent localOnSessionCreate = this.FOnSessionCreate;
        if (localOnSessionCreate.method.method != null) {
            localOnSessionCreate.invoke(this, request, session, cookieParams);
        }
    }
    /**
     * Raised after the session was removed from the manager and before the caller frees it.
     */
    public final void doSessionDestroy(TElHTTPServerRequestParams request, TElHTTPSession session) {
        if ((SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
            String[] msg = new String[1];
            ArrayHelper.initStrings(msg, 0);
            msg[0] = "";
            ArrayHelper.concatInto(msg, "RequestInfo URL: ", request.getURL());
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "DoSessionDestroy", msg[0]);
        }
        TSBHTTPSessionEvent localOnDestroy = this.FOnSessionDestroy;
        if (localOnDestroy.method.method != null) {
            localOnDestroy.invoke(this, request, session);
        }
    }
    public final void doSessionUpdate(TElHTTPServerRequestParams request, TElHTTPSession session) {
        if ((SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
            String[] msg = new String[1];
            ArrayHelper.initStrings(msg, 0);
            msg[0] = "";
            ArrayHelper.concatInto(msg, "RequestInfo URL: ", request.getURL());
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "DoSessionUpdate", msg[0]);
        }
        TSBHTTPSessionEvent localOnUpdate = this.FOnSessionUpdate;
        if (localOnUpdate.method.method != null) {
            localOnUpdate.invoke(this, request, session);
        }
    }
    /**
     * Central credential check used by Basic, password grants and form login; every caller presets
     * accept to false, so the handler must set it to allow. The method is not final, so a subclass
     * can check credentials itself. This version throws 100358 when no handler is assigned.
     */
    public void doVerifyUserAuthInfo(TSBHTTPAuthMechanism mechanism, TSBString username, TSBString authInfo, TSBBoolean accept) {
        TSBVerifyUserAuthInfoEvent localOnVerifyUserAuthInfo = this.FOnVerifyUserAuthInfo;
        if (localOnVerifyUserAuthInfo.method.method == null) {
            throw new EElHTTPSServerError(100358, "Unable to authorize the user: OnVerifyUserAuthInfo event handler has not been assigned.");
        }
        localOnVerifyUserAuthInfo.invoke(this, FCurrentRequestParams, mechanism, username, authInfo, accept);
        if ((SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
            String[] msg = new String[1];
            ArrayHelper.initStrings(msg, 0);
            msg[0] = "";
            // credentials are logged masked, one '*' per character
            String[] parts = new String[4];
            ArrayHelper.initStrings(parts, 0);
            parts[0] = "Username: ";
            parts[1] = SBUtils.stringOfChar('*', (username.value == null) ? 0 : username.value.length());
            parts[2] = ", AuthInfo: ";
            parts[3] = SBUtils.stringOfChar('*', (authInfo.value == null) ? 0 : authInfo.value.length());
            ArrayHelper.concatAllInto(msg, parts);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "DoVerifyUserAuthInfo", msg[0]);
            msg = new String[1];
            ArrayHelper.initStrings(msg, 0);
            msg[0] = "";
            ArrayHelper.concatInto(msg, "Accept: ", SBUtils.sbBoolToStr(TSBBoolean.assign(accept)));
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "DoVerifyUserAuthInfo", msg[0]);
        }
    }
    public final void doWebSocketConnectionEstablished() {
        TSBHTTPWebSocketConnectionEstablishedEvent localOnWebSocketConnectionEstablished = this.FOnWebSocketConnectionEstablished;
        if (localOnWebSocketConnectionEstablished.method.method != null) {
            localOnWebSocketConnectionEstablished.invoke(this, FWSServer);
        }
    }
    /**
     * Reads a bearer token from the current request's Authorization header. The value must split
     * on spaces into exactly two parts, the first equal to FTokenType: "Bearer abc" yields "abc",
     * while "Bearer a b" has three parts and fails, leaving token[0] null.
     */
    public final boolean extractAccessToken(TElHTTPServerRequestParams request, String[] token) {
        boolean result = false;
        token[0] = null;
        ArrayHelper.initStrings(new String[0], 0);
        String tmpStr = FCurrentRequestParams.getAuthorization();
        String[] tokenParts = SBStrUtils.stringSplit(tmpStr, (char)32);
        if (((((tokenParts != null) ? tokenParts.length : 0) == 2) && SBStrUtils.stringEquals(tokenParts[0], FTokenType))) {
            token[0] = tokenParts[1];
            String[] toRelease = new String[1];
            ArrayHelper.initStrings(toRelease, 0);
            toRelease[0] = tmpStr;
            SBUtils.releaseString(toRelease);
            if ((SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
                String[] msg = new String[1];
                ArrayHelper.initStrings(msg, 0);
                msg[0] = "";
                // the token is a credential, so only its length is logged
                ArrayHelper.concatInto(msg, "Token: ", SBUtils.stringOfChar('*', (token[0] == null) ? 0 : token[0].length()));
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "ExtractAccessToken", msg[0]);
            }
            result = true;
        }
        return result;
    }

  /**
   * Looks through the stored Cookie entries for a name equal to FSessionCookieName and returns the
   * first matching value. Each entry is split again on ';' and ',', with double quotes grouping
   * text, then each pair at '=', trimming quotes from the value. Example: entries "a=1" and
   * "SID=abc" with cookie name SID give "abc" and true. With no match, sessionID is left empty and
   * the result is false.
   */
  public final boolean extractSessionID(TElHTTPServerRequestParams reqParams, String[] sessionID) {
    try {
      sessionID[0] = null;
      boolean result;
      result = false;
      sessionID[0] = SBStrUtils.EmptyString;
      TElStringTokenizer cookiesTokenizer = new TElStringTokenizer();
      try
      {
        cookiesTokenizer.setDelimiters(";,");
        cookiesTokenizer.setOpeningQuote((char) 34);
        cookiesTokenizer.setClosingQuote((char) 34);
        cookiesTokenizer.setTrimQuotes(false);
        cookiesTokenizer.setTrimSpaces(true);
        cookiesTokenizer.setReturnEmptyTokens(false);
        TElStringTokenizer c_nvTokenizer = new TElStringTokenizer();
        try
        {
          c_nvTokenizer.setDelimiters("=");
          c_nvTokenizer.setTrimQuotes(true);
          c_nvTokenizer.setReturnEmptyTokens(true);
          int cookiesCount;
          cookiesCount = reqParams.getCookies().getCount();
          // With no cookies the search is skipped; otherwise c walks the entries from 0 to count-1
          // and i walks the tokens of each entry.
          if (cookiesCount > 0)
          {
            String name;
            name = "";
            String value;
            value = "";
            String tmp;
            int c;
            c = -1;
            while (true)
            {
              c++;
              cookiesTokenizer.setSourceString(reqParams.getCookies().getString(c));
              TElStringList cookies = cookiesTokenizer.getAll();
              try
              {
                int i2;
                i2 = cookies.getCount() - 1;
                if (i2 >= 0)
                {
                  int i;
                  i = -1;
                  do
                  {
                    i++;
                    tmp = cookies.getString(i);
                    c_nvTokenizer.setSourceString(tmp);
                    String[] nameHolder = new String[1];
                    ArrayHelper.initString(nameHolder, 0);
                    nameHolder[0] = name;
                    boolean hasName = c_nvTokenizer.getNext(nameHolder);
                    name = nameHolder[0];

                    if (hasName)
                    {
                      String[] valueHolder = new String[1];
                      ArrayHelper.initString(valueHolder, 0);
                      valueHolder[0] = value;
                      boolean hasValue = c_nvTokenizer.getNext(valueHolder);
                      value = valueHolder[0];
                      if ((hasValue) && (SBStrUtils.stringEquals(this.FSessionCookieName, name)))
                      {
                        sessionID[0] = value;
                        result = true;
                        break;
                      }
                    }
                  } while (!(i2 <= i));
                }
              }
              finally
              {
                Object[] os = {cookies};
                SBUtils.freeAndNil(os);
                cookies = (TElStringList) os[0];
              }
              if (result)
                break;
              if (c >= cookiesCount - 1)
                break;
            }
          }
        }
        finally
        {
          Object[] os = {c_nvTokenizer};
          SBUtils.freeAndNil(os);
          c_nvTokenizer = (TElStringTokenizer) os[0];
        }
      }
      finally
      {
        Object[] os = {cookiesTokenizer};
        SBUtils.freeAndNil(os);
        cookiesTokenizer = (TElStringTokenizer) os[0];
      }
      // the debug output is written only when no session cookie was found
      if (!result)
      {
        TElDumper dumper = SBDumper.Dumper;
        if (dumper != null && dumper.getLevel().fpcOrdinal() != 0)
        {
          SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "ExtractSessionID", "SessionID: " + sessionID[0]);
          SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "ExtractSessionID", "Result: " + SBUtils.sbBoolToStr(result));
        }
      }
      return result;
    } catch (Throwable undeclared$) {
      // Checked exceptions from the tokenizer calls leave through rethrow$, so the method needs no
      // throws clause.
      throw rethrow$(undeclared$);
    }
  }

  /**
   * The active state is FServer's; sendResponseData(TElStream) stops streaming once it turns
   * false.
   */
  @Override
  public boolean getActive() {
    boolean result = FServer.getActive();
    return result;
  }

  public String getAfterLogoutPage() {
    String result = FAfterLogoutPage;
    return result;
  }

  public boolean getAllowKeepAlive() {
    boolean result = FAllowKeepAlive;
    return result;
  }

  public boolean getAllowOptionsResponseWithoutAuth() {
    boolean result = FAllowOptionsResponseWithoutAuth;
    return result;
  }

  public TElHTTPOAuth2CustomApplicationStorage getApplicationInfoStorage() {
    TElHTTPOAuth2CustomApplicationStorage result = FApplicationInfoStorage;
    return result;
  }

  public String getAuthAllowURL() {
    String result = FAuthAllowURL;
    return result;
  }

  public boolean getAuthBasic() {
    boolean result = FAuthBasic;
    return result;
  }

  public String getAuthDenyURL() {
    String result = FAuthDenyURL;
    return result;
  }

  public boolean getAuthDigest() {
    boolean result = FAuthDigest;
    return result;
  }

  public int getAuthDigestExpire() {
    int result = FAuthDigestExpire;
    return result;
  }

  public String getAuthFormLoginFieldName() {
    String result = FAuthFormLoginFieldName;
    return result;
  }

  public String getAuthFormPasswordFieldName() {
    String result = FAuthFormPasswordFieldName;
    return result;
  }

  public String getAuthFormTemplate() {
    String result = FAuthFormTemplate;
    return result;
  }

  public String getAuthRealm() {
    String result = FAuthRealm;
    return result;
  }

  public boolean getAuthWebForm() {
    boolean result = FAuthWebForm;
    return result;
  }

  public final TSBAuthenticationLevel getAuthenticationLevel() {
    TSBAuthenticationLevel al;
    al = TSBAuthenticationLevel.alRequestCert;
    al = FServer.getAuthenticationLevel();
    return al;
  }

  public String getAuthorizationDeniedPage() {
    String result = FAuthorizationDeniedPage;
    return result;
  }

  public String getAuthorizationURL() {
    String result = FAuthorizationURL;
    return result;
  }

  public String getCSRFFieldName() {
    String result = FCSRFFieldName;
    return result;
  }

  public final TElCustomCertStorage getCertStorage() {
    TElCustomCertStorage result = null;
    result = FServer.getCertStorage();
    return result;
  }

  @Override
  public final TElSSLCertificateTypeHandler getCertTypeHandler(TElSSLCertificateType certType) {
    TElSSLCertificateTypeHandler result = null;
    result = FServer.getCertTypeHandler(certType);
    return result;
  }

  public final boolean getClientAuthentication() {
    boolean result = false;
    result = FServer.getClientAuthentication();
    return result;
  }

  public final TElCustomCertStorage getClientCertStorage() {
    TElCustomCertStorage result = null;
    result = FServer.getClientCertStorage();
    return result;
  }

  public boolean getCloseConnectionOnUnauthorizedData() {
    boolean result = FCloseConnectionOnUnauthorizedData;
    return result;
  }

  public String getConfirmPageTemplate() {
    String result = FConfirmPageTemplate;
    return result;
  }

  /**
   * Exposes FServer as the TLS object behind this component for the certificate-handler container.
   */
  @Override
  public final TElSSLClass getControl() {
    TElSSLClass result = null;
    result = FServer;
    return result;
  }

  public final short getCurrentSSLCipherSuite() {
    short result = 0;
    result = FServer.getCipherSuite();
    return result;
  }

  public final short getCurrentSSLCompressionAlgorithm() {
    short result = 0;
    result = FServer.getCompressionAlgorithm();
    return result;
  }

  public TElHTTPSession getCurrentSession() {
    TElHTTPSession result = null;
    result = FCurrentSession;
    return result;
  }

  public final boolean getForceCertificateChain() {
    boolean result = false;
    result = FServer.getForceCertificateChain();
    return result;
  }

  public int getLoginRequestSizeLimit() {
    int result = 0;
    result = FLoginRequestSizeLimit;
    return result;
  }

  public String getLoginURL() {
    String result = FLoginURL;
    return result;
  }

  public String getLogoutURL() {
    String result = FLogoutURL;
    return result;
  }

  public int getMaxLoginAttempts() {
    int result = 0;
    result = FMaxLoginAttempts;
    return result;
  }

  /**
   * Each event getter returns a fresh copy of the stored handler, so changing the returned object
   * does not change what is called; the matching setter must be used.
   */
  public TSBHTTPAfterAuthorizationEvent getOnAfterAuthorization() {
    TSBHTTPAfterAuthorizationEvent result = null;
    result = new TSBHTTPAfterAuthorizationEvent();
    FOnAfterAuthorization.fpcDeepCopy(result);
    return result;
  }

  public TSBHTTPSessionEvent getOnAuthenticationSucceed() {
    TSBHTTPSessionEvent result = null;
    result = new TSBHTTPSessionEvent();
    FOnAuthenticationSucceed.fpcDeepCopy(result);
    return result;
  }

  public TSBHTTPSessionEvent getOnAuthorizationDenied() {
    TSBHTTPSessionEvent result = null;
    result = new TSBHTTPSessionEvent();
    FOnAuthorizationDenied.fpcDeepCopy(result);
    return result;
  }

  public TSBHTTPBeforeWebSocketServerUsedEvent getOnBeforeWebSocketServerUsed() {
    TSBHTTPBeforeWebSocketServerUsedEvent result = null;
    result = new TSBHTTPBeforeWebSocketServerUsedEvent();
    FOnBeforeWebSocketServerUsed.fpcDeepCopy(result);
    return result;
  }

  public TSBCertificateURLsEvent getOnCertificateURLs() {
    TSBCertificateURLsEvent result = null;
    result = new TSBCertificateURLsEvent();
    FOnCertificateURLs.fpcDeepCopy(result);
    return result;
  }

  public TSBCertificateValidateEvent getOnCertificateValidate() {
    TSBCertificateValidateEvent result = null;
    result = new TSBCertificateValidateEvent();
    FOnCertificateValidate.fpcDeepCopy(result);
    return result;
  }

  public TNotifyEvent getOnCiphersNegotiated() {
    TNotifyEvent result = null;
    result = new TNotifyEvent();
    FOnCiphersNegotiated.fpcDeepCopy(result);
    return result;
  }

  public TSBCloseConnectionEvent getOnCloseConnection() {
    TSBCloseConnectionEvent result = null;
    result = new TSBCloseConnectionEvent();
    FOnCloseConnection.fpcDeepCopy(result);
    return result;
  }

  public TSBDataEvent getOnData() {
    TSBDataEvent result = null;
    result = new TSBDataEvent();
    FOnData.fpcDeepCopy(result);
    return result;
  }

  public TSBExtensionsPreparedEvent getOnExtensionsPrepared() {
    TSBExtensionsPreparedEvent result = null;
    result = new TSBExtensionsPreparedEvent();
    FOnExtensionsPrepared.fpcDeepCopy(result);
    return result;
  }

  public TSBExtensionsReceivedEvent getOnExtensionsReceived() {
    TSBExtensionsReceivedEvent result = null;
    result = new TSBExtensionsReceivedEvent();
    FOnExtensionsReceived.fpcDeepCopy(result);
    return result;
  }

  public TSBServerSrpDbNeededEvent getOnGetSrpDb() {
    TSBServerSrpDbNeededEvent result = null;
    result = new TSBServerSrpDbNeededEvent();
    FSRPDbNeeded.fpcDeepCopy(result);
    return result;
  }

  public TSBGetUserDigestAuthInfoEvent getOnGetUserDigestAuthInfo() {
    TSBGetUserDigestAuthInfoEvent result = null;
    result = new TSBGetUserDigestAuthInfoEvent();
    FOnGetUserDigestAuthInfo.fpcDeepCopy(result);
    return result;
  }

  public TSBServerKeyNeededEvent getOnKeyNeeded() {
    TSBServerKeyNeededEvent result = null;
    result = new TSBServerKeyNeededEvent();
    FOnKeyNeeded.fpcDeepCopy(result);
    return result;
  }

  public TSBOAuth2GrantTypeRequestedEvent getOnOAuth2ClientCredentialsGrantTypeRequested() {
    TSBOAuth2GrantTypeRequestedEvent result = null;
    result = new TSBOAuth2GrantTypeRequestedEvent();
    FOnOAuth2ClientCredentialsGrantTypeRequested.fpcDeepCopy(result);
    return result;
  }

  public TSBOAuth2GrantTypeRequestedEvent getOnOAuth2PasswordGrantTypeRequested() {
    TSBOAuth2GrantTypeRequestedEvent result = null;
    result = new TSBOAuth2GrantTypeRequestedEvent();
    FOnOAuth2PasswordGrantTypeRequested.fpcDeepCopy(result);
    return result;
  }

  public TSBOpenConnectionEvent getOnOpenConnection() {
    TSBOpenConnectionEvent result = null;
    result = new TSBOpenConnectionEvent();
    FOnOpenConnection.fpcDeepCopy(result);
    return result;
  }

  public TSBHTTPHeadersEvent getOnPreparedHeaders() {
    TSBHTTPHeadersEvent result = null;
    result = new TSBHTTPHeadersEvent();
    FOnPreparedHeaders.fpcDeepCopy(result);
    return result;
  }

  public TSBReceiveEvent getOnReceive() {
    TSBReceiveEvent result = null;
    result = new TSBReceiveEvent();
    FOnReceive.fpcDeepCopy(result);
    return result;
  }

  public TSBRenegotiationStartEvent getOnRenegotiationStart() {
    TSBRenegotiationStartEvent result = null;
    result = new TSBRenegotiationStartEvent();
    FOnRenegotiationStart.fpcDeepCopy(result);
    return result;
  }

  public TSBHTTPRequestBodyEvent getOnRequestBodyReceived() {
    TSBHTTPRequestBodyEvent result = null;
    result = new TSBHTTPRequestBodyEvent();
    FOnRequestBodyReceived.fpcDeepCopy(result);
    return result;
  }

  public TSBHTTPRequestHeadersEvent getOnRequestHeadersReceived() {
    TSBHTTPRequestHeadersEvent result = null;
    result = new TSBHTTPRequestHeadersEvent();
    FOnRequestHeadersReceived.fpcDeepCopy(result);
    return result;
  }

  public TSBErrorEvent getOnSSLError() {
    TSBErrorEvent result = null;
    result = new TSBErrorEvent();
    FOnSSLError.fpcDeepCopy(result);
    return result;
  }

  public TSBSendEvent getOnSend() {
    TSBSendEvent result = null;
    result = new TSBSendEvent();
    FOnSend.fpcDeepCopy(result);
    return result;
  }

  public TSBHTTPSessionCreateEvent getOnSessionCreate() {
    TSBHTTPSessionCreateEvent result = null;
    result = new TSBHTTPSessionCreateEvent();
    FOnSessionCreate.fpcDeepCopy(result);
    return result;
  }

  public TSBHTTPSessionEvent getOnSessionDestroy() {
    TSBHTTPSessionEvent result = null;
    result = new TSBHTTPSessionEvent();
    FOnSessionDestroy.fpcDeepCopy(result);
    return result;
  }

  public TSBHTTPSessionEvent getOnSessionUpdate() {
    TSBHTTPSessionEvent result = null;
    result = new TSBHTTPSessionEvent();
    FOnSessionUpdate.fpcDeepCopy(result);
    return result;
  }

  public TSBVerifyUserAuthInfoEvent getOnVerifyUserAuthInfo() {
    TSBVerifyUserAuthInfoEvent result = null;
    result = new TSBVerifyUserAuthInfoEvent();
    FOnVerifyUserAuthInfo.fpcDeepCopy(result);
    return result;
  }
	
	public TSBHTTPWebSocketConnectionEstablishedEvent getOnWebSocketConnectionEstablished() {
		TSBHTTPWebSocketConnectionEstablishedEvent retval = new TSBHTTPWebSocketConnectionEstablishedEvent();
		this.FOnWebSocketConnectionEstablished.fpcDeepCopy(retval);
		return retval;
	}
	
	
	public final TSBRenegotiationAttackPreventionMode getRenegotiationAttackPreventionMode() {
		TSBRenegotiationAttackPreventionMode retval = TSBRenegotiationAttackPreventionMode.rapmCompatible;
		retval = getSSLRenegotiationAttackPreventionMode();
		return retval;
	}
	
	
	/**
	 * Builds the Set-Cookie lines from FCurrentResponseParams, which must already be set;
	 * sendResponseHeaders sets it before calling composeResponseHeader. Lines are joined with CRLF
	 * and have no trailing CRLF: cookies "a=1" and "b=2" give "Set-Cookie: a=1\r\nSet-Cookie:
	 * b=2". With TLS off, cookies whose text contains "secure" in any case are skipped.
	 */
	public final String getResponseCookies() {
		String retval = "";
		
		if (FCurrentResponseParams.getCookies().getCount() > 0) {   
			int i = 0;
			// i_ only bounds the loop; i is the index actually read, and both paths advance it.
			for (int stop = (FCurrentResponseParams.getCookies().getCount() - 1), i_ = i; i_ <= stop; i_++)
			{
				// secure cookies are only sent over SSL
				if (!getSSLMode() && SBStrUtils.stringIndexOf(SBStrUtils.lowerCase(FCurrentResponseParams.getCookies().getString(i)), "secure") >= 1)
				{
					i = i + 1;
					continue;
				}
				
				if (i > 0)
				{
					retval += (String)("\r\n");
				}
				
				retval += (String)("Set-Cookie: "+FCurrentResponseParams.getCookies().getString(i));
				
				i = i + 1;
			}
		}
		{
			TElDumper dmp = SBDumper.Dumper;
			if (((null != dmp) && dmp.getLevel().fpcOrdinal() != 0))
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,"HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "GetResponseCookies","Result: "+retval);
		}
		return retval;
	}
	
	
	public final TElSRPCredentialStore getSRPCredentialStore() {
		TElSRPCredentialStore retval;
		
		retval = FServer.getSRPCredentialStore();
		return retval;
	}
	
	
	public final TSBAuthenticationLevel getSSLAuthenticationLevel() {
		TSBAuthenticationLevel retval = TSBAuthenticationLevel.alRequestCert;
		retval = getAuthenticationLevel();
		return retval;
	}
	
	
	public final boolean getSSLCipherSuite(short Index) {
		boolean retval;
		
		retval = FServer.getCipherSuite(Index);
		return retval;
	}
	
	
	public final int getSSLCipherSuitePriority(short Index) {
		int retval = 0;
		
		retval = FServer.getCipherSuitePriority(Index);
		return retval;
	}
	
	
	public final boolean getSSLClientAuthentication() {
		boolean retval;
		
		retval = getClientAuthentication();
		return retval;
	}
	
	
	public final boolean getSSLCompressionAlgorithm(short Value) {
		boolean retval;
		
		retval = FServer.getCompressionAlgorithm(Value);
		return retval;
	}
	
	
	public final TElSSLConnectionInfo getSSLConnectionInfo() {
		TElSSLConnectionInfo retval;
		
		retval = FServer.getConnectionInfo();
		return retval;
	}
	
	
	public final TElServerSSLExtensions getSSLExtensions() {
		TElServerSSLExtensions retval;
		
		retval = FServer.getExtensions();
		return retval;
	}
	
	
	public final boolean getSSLForceCertificateChain() {
		boolean retval;
		
		retval = getForceCertificateChain();
		return retval;
	}
	
	
	/**
	 * TLS on or off is FServer's Enabled flag; getResponseCookies uses it to hold back secure
	 * cookies on plain connections.
	 */
	public final boolean getSSLMode() {
		boolean retval;
		
		retval = FServer.getEnabled();
		return retval;
	}
	
	
	public final short getSSLOptions() {
		short retval;
		int _temp2 = 0;
		
		retval = (short)(_temp2 | FServer.getOptions());
		return retval;
	}
	
	
	public final TElCustomSSLExtensions getSSLPeerExtensions() {
		TElCustomSSLExtensions retval;
		
		retval = FServer.getPeerExtensions();
		return retval;
	}
	
	
	public final TSBRenegotiationAttackPreventionMode getSSLRenegotiationAttackPreventionMode() {
		TSBRenegotiationAttackPreventionMode retval = TSBRenegotiationAttackPreventionMode.rapmCompatible;
		
		retval = FServer.getRenegotiationAttackPreventionMode();
		return retval;
	}
	
	
	public final TElSessionPool getSSLSessionPool() {
		TElSessionPool retval;
		
		retval = FServer.getSessionPool();
		return retval;
	}
	
	
	public final short getSSLVersion() {
		short retval;
		
		retval = FServer.getCurrentVersion();
		return retval;
	}
	
	
	public final short getSSLVersions() {
		short retval;
		
		retval = FServer.getVersions();
		return retval;
	}
	
	
	public boolean getSendForbiddenAuto() {
		return FSendForbiddenAuto;
	}
	

	public String getSessionCookieName() {
		return FSessionCookieName;
	}
	

	public TElHTTPCustomSessionManager getSessionManager() {
		return FSessionManager;
	}
	

	public int getSessionTTL() {
		return FSessionTTL;
	}
	

	public int getTokenLength() {
		return FTokenLength;
	}
	

	public int getTokenTTL() {
		return FTokenTTL;
	}
	

	public String getTokenType() {
		return FTokenType;
	}
	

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
	 * Resets per-connection parsing state: header stage, empty leftover buffer and fresh request
	 * decoders; open calls it before each connection.
	 */
	public final void initializeFields()
	{
		FConnStage = TSBHTTPServerConnStage.csHeader;
		FInBuffer = new byte[0];
		this.initializeRequestFields();
	}
	
	
	public final void initializeRequestFields()
	{
		FReqChunkedProcessor.initialize(false);
		FReqCompressedProcessor.initialize(false);
	}
	
	
	/**
	 * Entry point for decrypted data from FServer. New data is appended to any leftover bytes.
	 * processRawData is then called on the unconsumed part until everything is used or a call
	 * consumes nothing, as with an incomplete header. After each call, a body of known length that
	 * has fully arrived completes the request. Whatever remains is kept in FInBuffer for the next
	 * call.
	 */
	public void intDoData(EventSender Sender, byte[] data)
	throws Exception
	{
		byte[] buf;
		int len;
		int proc;
		
		{
			TElDumper dmp = SBDumper.Dumper;
			if (((null != dmp) && dmp.getLevel().fpcOrdinal() != 0))
			{
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace,"HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "IntDoData","Buffer:");
				SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace,"HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "IntDoData",data, 0, (data != null? data.length: 0));
			}
		}
		
		// Data is appended only when leftover bytes exist; otherwise the new array is processed in
		// place without a copy.
		if (((FInBuffer!= null?FInBuffer.length:0) > 0)) {
			FInBuffer = SBUtils.sbConcatArrays(FInBuffer, data);
			buf = FInBuffer;
			len = (FInBuffer != null? FInBuffer.length: 0);
		} else {
			buf = data;
			len = (data != null? data.length: 0);
		}
		
		int pos = 0;
		while (true) {
			
			// Example: 120 bytes holding an 80-byte header and 40 body bytes. The first call
			// returns 80 and leaves len 40 at pos 80; the next call, now in the body stage,
			// consumes the rest.
			proc = processRawData(buf, pos, len);
			// did we receive request body? (stage ordinal 1 is the body stage)
			if ((FConnStage.fpcOrdinal() == 1) && FCurrentRequestParams.getContentLength() >= 0 && FCurrentRequestParams.getContentLength() == FCurrentRequestParams.FContentReceived) {
				
				doRequestBodyReceived(FCurrentRequestParams);
				Object[] xparam0 = {FCurrentRequestParams};
				SBUtils.freeAndNil(xparam0);
				FCurrentRequestParams = (TElHTTPServerRequestParams)xparam0[0];
				FConnStage = TSBHTTPServerConnStage.csHeader;
			}
			len = len - proc;
			if (len > 0) {
				
				// No progress means the remaining bytes cannot be parsed yet, so the loop stops
				// and they are kept.
				if (proc == 0) {
					break;
				}
				pos += proc;
			} else {
				break;
			}
		}
		if (len > 0) {
			// keep the unprocessed tail for the next call
			if (buf != data) {
				// Leftover case: the tail sits at the end of FInBuffer, so it is moved to the
				// front and the array is cut to len bytes.
				SBUtils.sbMove(FInBuffer, (FInBuffer != null? FInBuffer.length: 0) - len, FInBuffer, 0, len);
				FInBuffer = (byte[]) ArrayHelper.resize(FInBuffer, new byte[len], false, true);
			} else {
				// Fresh-data case: FInBuffer is sized to len and filled from the end of data.
				FInBuffer = (byte[]) ArrayHelper.resize(FInBuffer, new byte[len], false, true);
				SBUtils.sbMove(data, (data != null? data.length: 0) - len, FInBuffer, 0, len);
			}
		} else {
			
			// Everything was consumed: a merged buffer is dropped, and when data was used
			// directly, FInBuffer was empty already.
			if (FInBuffer == buf)
			FInBuffer = new byte[0];
		}
	}
	
	
	/**
	 * Resets the parsing state before FServer opens, so bytes left from an earlier connection are
	 * not taken as part of the new one.
	 */
	@Override
	public void open()
	{
		{
			TElDumper dmp = SBDumper.Dumper;
			if (((null != dmp) && dmp.getLevel().fpcOrdinal() != 0))
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,"HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "Open","Opening connection");
		}
		
		initializeFields();
		FServer.open();
	}

/**
 * Parses one request header from buf and decides what happens to the request. It returns -1 while
 * the header is incomplete, and otherwise the position just past the blank line that ends it. It
 * fills FCurrentRequestParams and settles the session. It then either answers the request itself
 * (login page, 401, 403, OAuth2 pages, logout redirect, WebSocket 101) or moves FConnStage to the
 * body or tunnel stage. A malformed request line throws EElHTTPSServerError 100360.
 */
public final int parseHeader(byte [] buf, int offset, int size)throws Exception 
{
	int result = -1;
	byte [] s;
	byte [] line;
	byte [] dlm;
	String headerName;
	String headerValue;
	String p;
	boolean isCustom;
	TSBBoolean b = new TSBBoolean();
	if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
	{
		SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "ParseHeader", "Header:");
		SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "ParseHeader", buf, offset, size);
	}
	line = new byte[0];
	// Reset for every header; branches that answer the request themselves clear it so the body
	// event does not fire.
	FFireOnBodyEvent = true;
	byte [][] dlmRef = new byte [][] {new byte[0]};
	int [] delimiterPos = {0};
	// The helper returns the line separator in use and the position where the header ends; false
	// means more data is needed.
	boolean f = SBHTTPSCommon.httpHeaderGetDelimiter(buf, offset, size, dlmRef, delimiterPos);
	dlm = dlmRef[0];
	if (f)
	{
	try 
	{
		s = SBStrUtils.sbCopy(buf, offset, delimiterPos[0] - offset);
		// The end position is taken as the start of the doubled separator: with CRLF and the blank
		// line at 40, the result is 40 + 2 * 2 = 44, the first body byte.
		result = delimiterPos[0] + ((dlm != null ? dlm.length : 0) << 1);
		// the request line ends at the first delimiter
		int n = SBStrUtils.sbPos(dlm, s, 0);
		if (n != -1)
			line = SBStrUtils.sbCopy(s, 0, n);
		else
			line = s;
		// The request line "GET /a?b=1 HTTP/1.1" splits at spaces into the method, the URL
		// "/a?b=1" exactly as sent, and the version; a missing space throws 100360.
		n = SBStrUtils.sbPos(TByteArrayConst.assign(SBConstants.SpaceByteArray), line, 0);
		if (n == -1)
			throw new EElHTTPSServerError(100360, "Invalid client request.");
		// FMethodStr keeps the uppercase method text even for known methods; checkDigestAuth
		// hashes it.
		FCurrentRequestParams.FMethodStr = SBStrUtils.upperCase(SBUtils.stringOfBytes(SBStrUtils.sbCopy(line, 0, n)));
		switch (FCurrentRequestParams.FMethodStr)
		{
			case "GET" : 
				FCurrentRequestParams.setMethod(TSBHTTPMethod.hmGet);
				break;
			case "POST" : 
				FCurrentRequestParams.setMethod(TSBHTTPMethod.hmPost);
				break;
			case "HEAD" : 
				FCurrentRequestParams.setMethod(TSBHTTPMethod.hmHead);
				break;
			case "PUT" : 
				FCurrentRequestParams.setMethod(TSBHTTPMethod.hmPut);
				break;
			case "DELETE" : 
				FCurrentRequestParams.setMethod(TSBHTTPMethod.hmDelete);
				break;
			case "OPTIONS" : 
				FCurrentRequestParams.setMethod(TSBHTTPMethod.hmOptions);
				break;
			case "CONNECT" : 
				FCurrentRequestParams.setMethod(TSBHTTPMethod.hmConnect);
				break;
			case "TRACE" : 
				FCurrentRequestParams.setMethod(TSBHTTPMethod.hmTrace);
				break;
			default: 
				{
					FCurrentRequestParams.setMethod(TSBHTTPMethod.hmCustom);
					FCurrentRequestParams.setCustomMethod(FCurrentRequestParams.FMethodStr);
				}
				break;
		}
		line = SBStrUtils.sbCopy(line, n + 1, line != null ? line.length : 0);
		n = SBStrUtils.sbPos(TByteArrayConst.assign(SBConstants.SpaceByteArray), line, 0);
		if (n == -1)
			throw new EElHTTPSServerError(100360, "Invalid client request.");
		FCurrentRequestParams.setURL(SBUtils.stringOfBytes(SBStrUtils.sbCopy(line, 0, n)));
		line = SBStrUtils.sbCopy(line, n + 1, line != null ? line.length : 0);
		// Only the exact byte sequences for HTTP/1.0 and HTTP/1.1 are accepted; any other version
		// throws 100360.
		if (SBUtils.compareContent(line, TByteArrayConst.assign(SBHTTPSConstants.HTTP10ByteArray)))
			FCurrentRequestParams.setHTTPVersion(TSBHTTPVersion.hvHTTP10);
		else
			if (SBUtils.compareContent(line, TByteArrayConst.assign(SBHTTPSConstants.HTTP11ByteArray)))
				FCurrentRequestParams.setHTTPVersion(TSBHTTPVersion.hvHTTP11);
			else
				throw new EElHTTPSServerError(100360, "Invalid client request.");
		// Header lines go into CustomHeaders. Item 0 is the request line and is removed, and
		// RawHeaders keeps the remaining text before known headers are taken out.
		splitHeaders(s, dlm);
		FCurrentRequestParams.getCustomHeaders().removeAt(0);
		FCurrentRequestParams.setRawHeaders(FCurrentRequestParams.getCustomHeaders().getText());
		// keep-alive is the default for HTTP/1.1
		FCurrentRequestParams.setKeepAlive(FCurrentRequestParams.getHTTPVersion().fpcOrdinal() == 1);
		n = 0;
		// Known headers are parsed and removed, while unknown ones stay in CustomHeaders; n
		// advances only when a line stays, because removeAt shifts the later lines down.
		while (FCurrentRequestParams.getCustomHeaders().getCount() > n)
		{
			p = FCurrentRequestParams.getCustomHeaders().getString(n);
			isCustom = false;
			String [] nameRef = new String[1];
			String [] valueRef = new String[1];
			boolean split = SBStrUtils.stringSplitPV(p, nameRef, valueRef, ':');
			headerName = nameRef[0];
			headerValue = valueRef[0];
			if (!split)
			{
				headerName = SBStrUtils.stringToUpper(SBStrUtils.stringTrim(p));
			}
			else
			{
				headerName = SBStrUtils.stringToUpper(SBStrUtils.stringTrim(headerName));
				headerValue = SBStrUtils.stringTrim(headerValue);
			}
			switch (headerName)
			{
				case "DATE" : 
					try 
					{
						// An unparsable Date falls back to the current time when the exception is
						// not rethrown.
						FCurrentRequestParams.setDate(TElHTTPUtils.httpTimeToDateTime(headerValue));
					}
					catch (Exception ee) 
					{
						if (SBBaseClasses.defaultExceptionHandler(ee))
							throw ee;
						FCurrentRequestParams.setDate(new Date());
					}
					isCustom = true;
					break;
				case "USER-AGENT" : 
					try 
					{
						FCurrentRequestParams.setUserAgent(headerValue);
					}
					catch (Exception ee) 
					{
						if (SBBaseClasses.defaultExceptionHandler(ee))
							throw ee;
					}
					isCustom = true;
					break;
				case "CONTENT-TYPE" : 
					try 
					{
						FCurrentRequestParams.setContentType(headerValue);
					}
					catch (Exception ee) 
					{
						if (SBBaseClasses.defaultExceptionHandler(ee))
							throw ee;
					}
					isCustom = true;
					break;
				case "CONTENT-LENGTH" : 
					FCurrentRequestParams.setContentLength(SBStrUtils.strToInt64(headerValue));
					isCustom = true;
					break;
				case "IF-MODIFIED-SINCE" : 
					try 
					{
						FCurrentRequestParams.setIfModifiedSince(TElHTTPUtils.httpTimeToDateTime(headerValue));
					}
					catch (Exception ee) 
					{
						if (SBBaseClasses.defaultExceptionHandler(ee))
							throw ee;
					}
					isCustom = true;
					break;
				case "IF-UNMODIFIED-SINCE" : 
					try 
					{
						FCurrentRequestParams.setIfUnmodifiedSince(TElHTTPUtils.httpTimeToDateTime(headerValue));
					}
					catch (Exception ee) 
					{
						if (SBBaseClasses.defaultExceptionHandler(ee))
							throw ee;
					}
					isCustom = true;
					break;
				case "HOST" : 
					FCurrentRequestParams.setHost(headerValue);
					isCustom = true;
					break;
				case "ACCEPT" : 
					FCurrentRequestParams.setAccept(headerValue);
					isCustom = true;
					break;
				case "ACCEPT-CHARSET" : 
					FCurrentRequestParams.setAcceptCharset(headerValue);
					isCustom = true;
					break;
				case "ACCEPT-ENCODING" : 
					parseHeaderAcceptEncoding(headerValue);
					isCustom = true;
					break;
				case "ACCEPT-LANGUAGE" : 
					FCurrentRequestParams.setAcceptLanguage(headerValue);
					isCustom = true;
					break;
				case "AUTHORIZATION" : 
					{
						// The scheme word before the first space is kept in FAuthMethod, and the
						// credential part is released at once; the full value stays in
						// Authorization.
						FCurrentRequestParams.setAuthorization(headerValue);
						String [] authMethodRef = new String[1];
						String [] credentialsRef = new String[1];
						SBStrUtils.stringSplitPV(headerValue, authMethodRef, credentialsRef, ' ');
						FCurrentRequestParams.FAuthMethod = authMethodRef[0];
						SBUtils.releaseString(credentialsRef);
						isCustom = true;
					}
					break;
				case "CONNECTION" : 
					// HTTP/1.1 stays open unless the value is CLOSE; HTTP/1.0 stays open only for
					// KEEP-ALIVE. The value is stored uppercased.
					headerValue = SBStrUtils.stringToUpper(SBStrUtils.stringTrim(headerValue));
					if (FCurrentRequestParams.getHTTPVersion().fpcOrdinal() == 1)
						FCurrentRequestParams.setKeepAlive(!"CLOSE".equals(headerValue));
					else
						FCurrentRequestParams.setKeepAlive("KEEP-ALIVE".equals(headerValue));
					FCurrentRequestParams.setConnection(headerValue);
					isCustom = true;
					break;
				case "CONTENT-RANGE" : 
					// The line is removed only if it parsed as a byte range; otherwise it stays as
					// a custom header. The same holds for RANGE below.
					isCustom = parseHeaderContentRange(headerValue);
					break;
				case "COOKIE" : 
					parseHeaderCookie(headerValue);
					isCustom = true;
					break;
				case "EXPECT" : 
					headerValue = SBStrUtils.stringToUpper(SBStrUtils.stringTrim(headerValue));
					if ("100-CONTINUE".equals(headerValue))
						FCurrentRequestParams.setExpects100Continue(true);
					isCustom = true;
					break;
				case "RANGE" : 
					isCustom = parseHeaderRange(headerValue);
					break;
				case "REFERER" : 
					FCurrentRequestParams.setReferer(headerValue);
					isCustom = true;
					break;
				case "TRANSFER-ENCODING" : 
					// FTransferEncSet records that the header was present, even when it named only
					// identity.
					parseHeaderTransferEncoding(SBStrUtils.stringToUpper(SBStrUtils.stringTrim(headerValue)));
					FCurrentRequestParams.FTransferEncSet = true;
					isCustom = true;
					break;
				case "IF-MATCH" : 
					FCurrentRequestParams.setIfMatch(headerValue);
					isCustom = true;
					break;
				case "IF-NONE-MATCH" : 
					FCurrentRequestParams.setIfNoneMatch(headerValue);
					isCustom = true;
					break;
			}
			if (isCustom)
				FCurrentRequestParams.getCustomHeaders().removeAt(n);
			else
				n++;
		}
		// A body with a transfer coding has no usable Content-Length, so -1 marks the length as
		// unknown.
		if (FCurrentRequestParams.FTransferEncSet && (FCurrentRequestParams.FChunked ||
			FCurrentRequestParams.FGZipped || FCurrentRequestParams.FDeflated))
			FCurrentRequestParams.setContentLength(-1L);
		// Upgrade detection runs after all header lines are read, because it needs Host, Upgrade,
		// Connection and the WebSocket key and version together.
		FCurrentRequestParams.FWebSocketRequest = checkIfWebSocketRequest(FCurrentRequestParams);
		// By operator precedence this is Basic or Digest or (web form and a session manager);
		// without a session manager, web-form mode requires no authorization.
		FCurrentRequestParams.setRequireAuth(getAuthBasic() || getAuthDigest() || getAuthWebForm() && (FSessionManager != null));
		FCurrentRequestParams.setRequireOAuth2(FUseOAuth2);
		// The request decoders are reset for each new request.
		FReqCompressedProcessor.initialize(false);
		FReqChunkedProcessor.initialize(false);
		// OPTIONS
		if (FAllowOptionsResponseWithoutAuth && (FCurrentRequestParams.getMethod().fpcOrdinal() == 3))
			FCurrentRequestParams.setSkipAuth(true);
		// Collection stays off unless this request turns out to be a token or login POST below.
		FCollectReceivedData = false;
		FCollectedData = SBUtils.emptyArray();
		// POST to the token URL
		if (FUseOAuth2 && (FApplicationInfoStorage != null) && SBStrUtils.stringEquals(FCurrentRequestParams.getURL(), FTokenURL) && (FCurrentRequestParams.getMethod().fpcOrdinal() == 1))
		{
			// Token requests skip session handling and authorization here; their body is collected
			// and handled in doRequestBodyReceived.
			FConnStage = TSBHTTPServerConnStage.csBody;
			FCollectReceivedData = true;
		}
		else
		{
			// The session is looked up by cookie ID first, and under OAuth2 by bearer token only
			// when no cookie ID was found; a token match marks the session OAuth2-authenticated.
			if (FSessionManager != null)
			{
				TElHTTPSession FSession = null;
				String [] sessionIdRef = new String[1];
				if (!extractSessionID(FCurrentRequestParams, sessionIdRef))
				{
					if (FUseOAuth2)
					{
						String [] accessTokenRef = new String[1];
						if (extractAccessToken(FCurrentRequestParams, accessTokenRef))
						{
							FSession = FSessionManager.findByAccessToken(accessTokenRef[0]);
							if (FSession != null)
								FSession.setOAuth2Authenticated(true);
							SBUtils.releaseString(accessTokenRef);
						}
					}
				}
				else
					FSession = FSessionManager.findBySessionID(sessionIdRef[0]);
				// When no session is found, a new one is generated, stored and made current, and
				// its cookie waits in FCurrentCookie for the next response. RedirectURL records
				// the URL requested first, which a later login redirects back to.
				if (FSession == null)
				{
					FSession = new TElHTTPSession();
					FSession.generate(FSessionTTL);
					p = "";
					p += FSessionCookieName;
					p += "=";
					p = p + FSession.getSessionID() + "; Path=/";
					if (FSessionTTL > 0)
						p = p + "; Expires=" + TElHTTPUtils.dateTimeToHTTPTime(FSession.getExpires());
					FSessionManager.add(FSession);
					FCurrentSession = FSession;
					FCurrentSession.setRedirectURL(FCurrentRequestParams.getURL());
					FCurrentCookie = p;
					doSessionCreate(FCurrentRequestParams, FCurrentSession, p);
				}
				else
				{
					// A live session becomes current unless OAuth2 is on and its access token has
					// expired. An expired session is removed, reported and freed, and the request
					// continues with no session.
					if (!FSession.isExpired())
					{
						if (!FUseOAuth2 || !FSession.isAccessTokenExpired())
						{
							FCurrentRequestParams.setUsername(FSession.getUsername());
							FCurrentSession = FSession;
						}
						else
							FCurrentSession = null;
					}
					else
					{
						FSessionManager.remove(FSession);
						doSessionDestroy(FCurrentRequestParams, FSession);
						Object[] TempObjectArray000 = new Object[] {FSession};
						SBUtils.freeAndNil(TempObjectArray000);
						FSession = (TElHTTPSession) TempObjectArray000[0];
						FCurrentSession = null;
					}
				}
			}
			// The request carries the resolved session, possibly null, to every handler.
			FCurrentRequestParams.setSession(FCurrentSession);
			// POST to the login URL
			if (SBStrUtils.stringEquals(FCurrentRequestParams.getURL(), FLoginURL) && (FCurrentRequestParams.getMethod().fpcOrdinal() == 1))
			{
				// Login POSTs skip checkAuthorization; the form body is collected and judged in
				// doRequestBodyReceived.
				FConnStage = TSBHTTPServerConnStage.csBody;
				FCollectReceivedData = true;
			}
			else
			{
				// checkAuthorization may already have sent 401 or the login page, which frees
				// FCurrentRequestParams when the connection is closed; hence the null test.
				boolean authorized = checkAuthorization();
				if (FCurrentRequestParams != null)
				{
					FCurrentRequestParams.setAuthenticated(authorized);
					// An unauthenticated request goes no further here; any challenge or login page
					// was sent by checkAuthorization.
					if (FCurrentRequestParams.getAuthenticated())
					{
						TSBBoolean.assign(true).fpcDeepCopy(b);
						doRequestHeadersReceived(FCurrentRequestParams, b);
						if (!TSBBoolean.not(b))
						{
							// GET to the logout URL
							if (SBStrUtils.stringEquals(FCurrentRequestParams.getURL(), FLogoutURL) && (FCurrentRequestParams.getMethod().fpcOrdinal() == 0))
							{
								// Logout acts only if the manager still holds the session. The
								// request may then go on to FAfterLogoutPage with authorization
								// skipped, and it still passes through the after-authorization
								// hook below.
								if (FSessionManager != null && FCurrentSession != null)
								{
									if (FSessionManager.remove(FCurrentSession))
									{
										if (FAfterLogoutPage != null && (FAfterLogoutPage.length() > 0))
										{
											FCurrentRequestParams.setURL(FAfterLogoutPage);
											FCurrentRequestParams.setSkipAuth(true);
										}
										doSessionDestroy(FCurrentRequestParams, FCurrentSession);
										Object[] TempObjectArray001 = new Object[] {FCurrentSession};
										SBUtils.freeAndNil(TempObjectArray001);
										FCurrentSession = (TElHTTPSession) TempObjectArray001[0];
									}
								}
							}
							else
							{
								if (FUseOAuth2 && (FApplicationInfoStorage != null))
								{
									// The authorization URL is matched without its query, since
									// the OAuth2 parameters travel in it; processOAuth2Request
									// answers the request itself.
									if (SBStrUtils.stringEquals(removeURLParams(FCurrentRequestParams.getURL()), FAuthorizationURL))
									{
										processOAuth2Request();
										FFireOnBodyEvent = false;
										return result;
									}
									else
										if (FCurrentSession != null && SBStrUtils.stringEquals(FCurrentRequestParams.getURL(), FAuthDenyURL + FCurrentSession.getConfirmPostfix()))
									{
										if ((FAuthorizationDeniedPage != null ? FAuthorizationDeniedPage.length() : 0) > 0)
										{
											FCurrentRequestParams.setURL(FAuthorizationDeniedPage);
											FCurrentRequestParams.setSkipAuth(true);
										}
										FCurrentSession.resetOAuth2();
										doAuthorizationDenied(FCurrentRequestParams, FCurrentSession);
									}
										else
											if (FCurrentSession != null && SBStrUtils.stringEquals(FCurrentRequestParams.getURL(), FAuthAllowURL + FCurrentSession.getConfirmPostfix()))
										{
											// authorization code flow
											if (FCurrentSession.getGrantType().fpcOrdinal() == 0)
											{
												// Code flow: the browser is sent to the redirect URL
												// with "?code=" and the stored code added by
												// urlConcat.
												sendRedirectTo(TElHTTPUtils.urlConcat(FCurrentSession.getRedirectURL(), "?code=" + FCurrentSession.getAuthCode()), TSBOAUTH2ErrorReportType.oerParam);
											}
											else
												// implicit flow
												if (FCurrentSession.getGrantType().fpcOrdinal() == 1)
											{
												// Implicit-flow example: redirect URL /cb, token T,
												// type Bearer and TTL 3600 give
												// "/cb#access_token=T&token_type=Bearer&expires_in=3600",
												// plus "&state=" and the URL-encoded state when a
												// state was given.
												p = TElHTTPUtils.urlConcat(FCurrentSession.getRedirectURL(), "#access_token=" + FCurrentSession.getAccessToken()) + "&token_type=" + FTokenType + "&expires_in=" + SBStrUtils.intToStr(FTokenTTL);
												if (FCurrentSession.getState() != null && (FCurrentSession.getState().length() > 0))
													p = p + "&state=" + SBEncoding.urlEncode(FCurrentSession.getState());
												sendRedirectTo(p, TSBOAUTH2ErrorReportType.oerFragment);
												SBUtils.releaseString(new String[] {p});
											}
											else
												throw new Exception("Error Message");
											FFireOnBodyEvent = false;
											return result;
										}
								}
							}
							TSBBoolean.assign(true).fpcDeepCopy(b);
							// The flag is preset to true, so the request is accepted when no
							// after-authorization handler is assigned.
							doAfterAuthorization(FCurrentRequestParams, b);
							if (!TSBBoolean.not(b))
							{
								if (!FCurrentRequestParams.FWebSocketRequest)
								{
									// anything but CONNECT
									if (FCurrentRequestParams.getMethod().fpcOrdinal() != 7)
									{
										// A body follows only with a positive length or chunked
										// coding; otherwise the request is finished here and its
										// params are freed at once. CONNECT switches to raw
										// pass-through, where doData receives every later byte.
										if (FCurrentRequestParams.getContentLength() > 0 || FCurrentRequestParams.FChunked)
											FConnStage = TSBHTTPServerConnStage.csBody;
										else
										{
											Object[] TempObjectArray002 = new Object[] {FCurrentRequestParams};
											SBUtils.freeAndNil(TempObjectArray002);
											FCurrentRequestParams = (TElHTTPServerRequestParams) TempObjectArray002[0];
										}
									}
									else
										// CONNECT data becomes a tunnelled data
										FConnStage = TSBHTTPServerConnStage.csTunnel;
								}
								else
								{
									// creating WebSocket 
									FWSServer = new TElWebSocketServer(FServer);
									doBeforeWebSocketServerUsed();
									FWSServer.setPeerSubProtocolStr(TElHTTPUtils.getHeaderByName(FCurrentRequestParams.getCustomHeaders(), "Sec-WebSocket-Protocol"));
									FWSServer.setPeerExtensionsStr(TElHTTPUtils.getHeaderByName(FCurrentRequestParams.getCustomHeaders(), "Sec-WebSocket-Extensions"));
									TElHTTPServerResponseParams temp = new TElHTTPServerResponseParams();
									temp.setStatusCode(101);
									temp.setReasonPhrase(SBHTTPSServer.getDefaultReasonPhrase(101));
									temp.setUseCompression(false);
									temp.setUseChunkedTransfer(false);
									temp.setWebSocketResponse(true);
									headerValue = TElHTTPUtils.getHeaderByName(FCurrentRequestParams.getCustomHeaders(), "Sec-WebSocket-Key");
									// Sec-WebSocket-Accept is derived from the client's key; the
									// protocol and extension lines are added only when the
									// WebSocket server returns non-empty strings.
									temp.getCustomHeaders().add("Sec-WebSocket-Accept: " + TElWebSocketBase.createWebSocketAccept(TElWebSocketServer.class, headerValue));
									p = FWSServer.getProtocolStr();
									if (p != null && (p.length() > 0))
										temp.getCustomHeaders().add("Sec-WebSocket-Protocol: " + p);
									p = FWSServer.getExtensionsStr();
									if (p != null && (p.length() > 0))
										temp.getCustomHeaders().add("Sec-WebSocket-Extensions: " + p);
									// The 101 reply has no compression or chunking and gets the
									// Connection and Upgrade lines from composeResponseHeader; the
									// request params are freed before the established event.
									sendResponseHeaders(FCurrentRequestParams, temp);
									responseComplete();
									Object[] TempObjectArray003 = new Object[] {FCurrentRequestParams};
									SBUtils.freeAndNil(TempObjectArray003);
									FCurrentRequestParams = (TElHTTPServerRequestParams) TempObjectArray003[0];
									doWebSocketConnectionEstablished();
								}
							}
							else
							{
								// Rejected by the after-authorization hook: with
								// FSendForbiddenAuto a 403 is sent, and if that closed the
								// connection, -1 is returned and the body event suppressed.
								if (FSendForbiddenAuto && !sendStatusCode(403))
								{
									result = -1;
									FFireOnBodyEvent = false;
								}
							}
						}
						else
						{
							// Same handling for a rejection by the headers-received hook.
							if (FSendForbiddenAuto && !sendStatusCode(403))
							{
								result = -1;
								FFireOnBodyEvent = false;
							}
						}
					}
				}
			}
		}
	}
	finally
	{
		byte [][] TempByteArray000 = new byte [][] {line};
		SBUtils.releaseArray(TempByteArray000);
		byte [][] TempByteArray001 = new byte [][] {dlm};
		SBUtils.releaseArray(TempByteArray001);
	}
	}
	return result;
}

    /**
     * Parses "bytes start-end/size" into the request's content-range fields and reports success.
     * The text after "BYTES " (1-based position 7) is split on '-' and '/'. "bytes 0-499/1234"
     * gives 0, 499 and 1234, and a size of "*" gives -2 because it is not a number. Fewer than
     * three parts, or a non-numeric start or end, return false, so parseHeader keeps the header as
     * a custom one.
     */
    public final boolean parseHeaderContentRange(String HeaderValue)
    {
        boolean result;
        TElDumper dumper = SBDumper.Dumper;
        if (dumper != null && dumper.getLevel().fpcOrdinal() != 0)
        {
            String[] temp = new String[1];
            ArrayHelper.initStringElement(temp, 0);
            temp[0] = "";
            ArrayHelper.concatInto(temp, "RangeValue: ", HeaderValue);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "ParseHeaderContentRange", temp[0]);
        }

        String UpperValue = SBStrUtils.upperCase(HeaderValue);
        boolean isByteRange = SBStrUtils.stringStartsWith(UpperValue, "BYTES ");
        if (isByteRange)
        {
            TElStringTokenizer Tokenizer = new TElStringTokenizer();
            try
            {
                Tokenizer.setSourceString(SBStrUtils.stringSubstring(UpperValue, 7));
                Tokenizer.setReturnEmptyTokens(false);
                Tokenizer.setDelimiters("-/");
                TElStringList Parts = Tokenizer.getAll();
                boolean hasAllParts = Parts.getCount() >= 3;
                if (hasAllParts)
                {
                    try
                    {
                        FCurrentRequestParams.setContentRangeStart(SBStrUtils.strToInt64(Parts.getString(0)));
                        FCurrentRequestParams.setContentRangeEnd(SBStrUtils.strToInt64(Parts.getString(1)));
                        FCurrentRequestParams.setContentRangeFullSize(SBStrUtils.strToInt64Def(Parts.getString(2), -2L));
                        result = true;
                    }
                    catch (Exception e)
                    {
                        if (SBBaseClasses.defaultExceptionHandler(e))
                        {
                            throw e;
                        }

                        result = false;
                    }

                }
                else
                {
                    result = false;
                }

                Object[] tmpObjArrayVar0 = {Parts};
                SBUtils.freeAndNil(tmpObjArrayVar0);
                Parts = (TElStringList) tmpObjArrayVar0[0];
            }
            finally
            {
                Object[] tmpObjArrayVar0 = {Tokenizer};
                SBUtils.freeAndNil(tmpObjArrayVar0);
                Tokenizer = (TElStringTokenizer) tmpObjArrayVar0[0];
            }

        }
        else
        {
            result = false;
        }

        dumper = SBDumper.Dumper;
        if (dumper != null && dumper.getLevel().fpcOrdinal() != 0)
        {
            String[] temp = new String[1];
            ArrayHelper.initStringElement(temp, 0);
            temp[0] = "";
            ArrayHelper.concatInto(temp, "Result: ", SBUtils.sbBoolToStr(result));
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "ParseHeaderContentRange", temp[0]);
        }

        return result;
    }

    /**
     * Splits a Cookie header at ';' and stores each trimmed "name=value" piece in the request's
     * cookie list, which extractSessionID later searches.
     */
    public final void parseHeaderCookie(String HeaderValue)
    {
        TElStringTokenizer Tokenizer;
        TElDumper dumper = SBDumper.Dumper;
        if (dumper != null && dumper.getLevel().fpcOrdinal() != 0)
        {
            String[] temp = new String[1];
            ArrayHelper.initStringElement(temp, 0);
            temp[0] = "";
            ArrayHelper.concatInto(temp, "HeaderValue: ", HeaderValue);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "ParseHeaderCookie", temp[0]);
        }

        Tokenizer = new TElStringTokenizer();
        try
        {
            Tokenizer.setReturnEmptyTokens(false);
            Tokenizer.setDelimiters(";");
            Tokenizer.setSourceString(HeaderValue);
            Tokenizer.setTrimSpaces(true);
            Tokenizer.getAll(FCurrentRequestParams.getCookies());
        }
        finally
        {
            Object[] tmpObjArrayVar0 = {Tokenizer};
            SBUtils.freeAndNil(tmpObjArrayVar0);
            Tokenizer = (TElStringTokenizer) tmpObjArrayVar0[0];
        }
    }

    /**
     * Fills the request's AcceptRanges with one start/end pair per comma-separated range after
     * "BYTES=" (1-based position 7). A missing or unparsable number becomes -2: "bytes=0-99, 500-"
     * gives (0, 99) and (500, -2), and "bytes=-200" gives (-2, 200). An entry without '-' keeps
     * its slot but gets no values. False is returned only when the default handler swallows an
     * exception.
     */
    public final boolean parseHeaderRange(String RangeValue)
    {
        try
        {
            boolean result;
            TElStringTokenizer Tokenizer = null;
            TElStringList ranges = null;
            String S = "";
            TElDumper dumper = SBDumper.Dumper;
            if (dumper != null && dumper.getLevel().fpcOrdinal() != 0)
            {
                String[] temp = new String[1];
                ArrayHelper.initStringElement(temp, 0);
                temp[0] = "";
                ArrayHelper.concatInto(temp, "RangeValue: ", RangeValue);
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "ParseHeaderRange", temp[0]);
            }

            try
            {
                S = SBStrUtils.stringToUpper(RangeValue);
                boolean isByteRange = SBStrUtils.stringStartsWith(S, "BYTES=");
                if (isByteRange)
                {
                    Tokenizer = new TElStringTokenizer();
                    try
                    {
                        Tokenizer.setReturnEmptyTokens(false);
                        Tokenizer.setDelimiters(",");
                        Tokenizer.setSourceString(SBStrUtils.stringSubstring(S, 7));
                        Tokenizer.setTrimSpaces(true);
                        ranges = Tokenizer.getAll();
                        FCurrentRequestParams.getAcceptRanges().setRangeCount(ranges.getCount());
                        for (int i = 0; i <= ranges.getCount() - 1; i++)
                        {
                            S = ranges.getString(i);
                            int p = SBStrUtils.stringIndexOf(S, '-');
                            if (p >= 1)
                            {
                                long rs;
                                long re;
                                if (p <= 1)
                                {
                                    rs = -2;
                                }
                                else
                                {
                                    rs = SBStrUtils.strToInt64Def(SBStrUtils.stringSubstring(S, 1, p - 1), -2);
                                }

                                re = -2;
                                if ((S == null ? 0 : S.length()) > p)
                                {
                                    re = SBStrUtils.strToInt64Def(SBStrUtils.stringSubstring(S, p + 1), -2);
                                }

                                FCurrentRequestParams.getAcceptRanges().setRangeStart(i, rs);
                                FCurrentRequestParams.getAcceptRanges().setRangeEnd(i, re);
                            }

                        }

                        Object[] tmpObjArrayVar2 = {ranges};
                        SBUtils.freeAndNil(tmpObjArrayVar2);
                        ranges = (TElStringList) tmpObjArrayVar2[0];
                    }
                    finally
                    {
                        Object[] tmpObjArrayVar0 = {Tokenizer};
                        SBUtils.freeAndNil(tmpObjArrayVar0);
                        Tokenizer = (TElStringTokenizer) tmpObjArrayVar0[0];
                        String[] tmpObjArrayVar1 = new String[1];
                        ArrayHelper.initStringElement(tmpObjArrayVar1, 0);
                        tmpObjArrayVar1[0] = S;
                        SBUtils.releaseString(tmpObjArrayVar1);
                        S = tmpObjArrayVar1[0];
                    }

                }

                // a value without the "bytes=" prefix is accepted as well
                result = true;
            }
            catch (Exception e)
            {
                if (SBBaseClasses.defaultExceptionHandler(e))
                {
                    throw e;
                }

                result = false;
            }

            dumper = SBDumper.Dumper;
            if (dumper != null && dumper.getLevel().fpcOrdinal() != 0)
            {
                String[] temp = new String[1];
                ArrayHelper.initStringElement(temp, 0);
                temp[0] = "";
                ArrayHelper.concatInto(temp, "Result: ", SBUtils.sbBoolToStr(result));
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "ParseHeaderRange", temp[0]);
            }

            return result;
        }
        catch (Throwable undeclared)
        {
            throw rethrow$(undeclared);
        }
    }

    /**
     * Reads the whole stream into one buffer sized by Stream.getSize, parses it and releases the
     * buffer; the caller owns the returned list.
     */
    public final TElHTTPMultipartReaderList parseMultipartFormData(String ContentType, TElStream Stream)
    {
        byte[] Buffer = new byte[0];
        Buffer = (byte[]) ArrayHelper.resizeArray(Buffer, new byte[(int) Stream.getSize()], false, true);
        Stream.read(Buffer, 0, (int)(Buffer != null ?Buffer.length : 0));
        TElHTTPMultipartReaderList result = parseMultipartFormData(ContentType, Buffer);
        {
            byte[][] temp = new byte[1][];
            ArrayHelper.initByteArrayElement(temp, 0);
            temp[0] = Buffer;
            SBUtils.releaseArray(temp);
            Buffer = temp[0];
        }

        return result;
    }

    /**
     * With addBuffers false the list parses straight from the stream; with true the stream is
     * first read into memory through the overload above. When parsing fails, the list is freed
     * before the exception propagates.
     */
    public final TElHTTPMultipartReaderList parseMultipartFormData(String ContentType, TElStream Stream, boolean addBuffers)
    {
        TElHTTPMultipartReaderList result = null;
        if (!addBuffers)
        {
            result = new TElHTTPMultipartReaderList();
            try
            {
                result.parseStream(ContentType, Stream);
            }
            catch (Throwable e)
            {
                Object[] tmpObjArrayVar0 = {result};
                SBUtils.freeAndNil(tmpObjArrayVar0);
                result = (TElHTTPMultipartReaderList) tmpObjArrayVar0[0];
                throw e;
            }

        }
        else
        {
            result = parseMultipartFormData(ContentType, Stream);
        }

        return result;
    }

    /**
     * Parses multipart data held in memory; the caller owns the returned list, which is freed here
     * only when parsing throws.
     */
    public final TElHTTPMultipartReaderList parseMultipartFormData(String ContentType, byte[] Buffer)
    {
        TElHTTPMultipartReaderList result = null;
        TElDumper dumper = SBDumper.Dumper;
        if (dumper != null && dumper.getLevel().fpcOrdinal() != 0)
        {
            {
                String[] temp = new String[1];
                ArrayHelper.initStringElement(temp, 0);
                temp[0] = "";
                ArrayHelper.concatInto(temp, "ContentType: ", ContentType);
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "ParseMultipartFormData", temp[0]);
            }

            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "ParseMultipartFormData", "Buffer:");
            SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "ParseMultipartFormData", Buffer, 0, (int)(Buffer != null ?Buffer.length : 0));
        }

        result = new TElHTTPMultipartReaderList();
        try
        {
            result.parse(ContentType, Buffer, 0, (int)(Buffer != null ?Buffer.length : 0));
        }
        catch (Throwable e)
        {
            Object[] tmpObjArrayVar0 = {result};
            SBUtils.freeAndNil(tmpObjArrayVar0);
            result = (TElHTTPMultipartReaderList) tmpObjArrayVar0[0];
            throw e;
        }

        return result;
    }

    /**
     * Fills FConfirmPageTemplate. The app name and scope text are HTML-escaped; the allow and deny
     * links are the configured URLs plus the session's confirm postfix, inserted unescaped.
     * Example: app name "A<B" appears as "A&lt;B", and with postfix P the deny link becomes
     * FAuthDenyURL followed by P. FCurrentSession must be set.
     */
    public final byte[] prepareConfirmationPage(String AppName, String Scope)
    {
        byte[] result = new byte[0];
        String TmpStr;
        TElDumper dumper = SBDumper.Dumper;
        if (dumper != null && dumper.getLevel().fpcOrdinal() != 0)
        {
            {
                String[] temp = new String[1];
                ArrayHelper.initStringElement(temp, 0);
                temp[0] = "";
                ArrayHelper.concatInto(temp, "AppName: ", AppName);
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "PrepareConfirmationPage", temp[0]);
            }

            {
                String[] temp = new String[1];
                ArrayHelper.initStringElement(temp, 0);
                temp[0] = "";
                ArrayHelper.concatInto(temp, "Scope: ", Scope);
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "PrepareConfirmationPage", temp[0]);
            }

        }

        TmpStr = SBStrUtils.stringReplace(FConfirmPageTemplate, "%APPNAME%", htmlEncodeText(AppName));
        TmpStr = SBStrUtils.stringReplace(TmpStr, "%SCOPE%", htmlEncodeText(Scope));
        {
            String[] temp = new String[1];
            ArrayHelper.initStringElement(temp, 0);
            temp[0] = "";
            ArrayHelper.concatInto(temp, FAuthDenyURL, FCurrentSession.getConfirmPostfix());
            TmpStr = SBStrUtils.stringReplace(TmpStr, "%DENY_URL%", temp[0]);
        }

        {
            String[] temp = new String[1];
            ArrayHelper.initStringElement(temp, 0);
            temp[0] = "";
            ArrayHelper.concatInto(temp, FAuthAllowURL, FCurrentSession.getConfirmPostfix());
            TmpStr = SBStrUtils.stringReplace(TmpStr, "%ALLOW_URL%", temp[0]);
        }

        result = SBStrUtils.strToUTF8(TmpStr);
        {
            String[] tmpObjArrayVar0 = new String[1];
            ArrayHelper.initStringElement(tmpObjArrayVar0, 0);
            tmpObjArrayVar0[0] = TmpStr;
            SBUtils.releaseString(tmpObjArrayVar0);
            TmpStr = tmpObjArrayVar0[0];
        }

        dumper = SBDumper.Dumper;
        if (dumper != null && dumper.getLevel().fpcOrdinal() != 0)
        {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "PrepareConfirmationPage", "Result:");
            SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "PrepareConfirmationPage", result, 0, (int)(result != null ?result.length : 0));
        }

        return result;
    }

    /**
     * Null is returned as null. Five characters are escaped: "a<b & 'c'" becomes "a&lt;b &amp;
     * &#39;c&#39;".
     */
    private static String htmlEncodeText(String S)
    {
        if (S == null)
        {
            return S;
        }

        StringBuilder sb = new StringBuilder(S.length());
        for (int i = 0; i < S.length(); i++)
        {
            char c = S.charAt(i);
            // Only these five characters are replaced, and every other character is copied as it
            // is.
            switch (c)
            {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(c); break;
            }
        }

        return sb.toString();
    }

    /**
     * Removes the content coding from body bytes before doData. With gzip or deflate, the
     * decompressor reports how many input bytes it consumed, which becomes the return value, and
     * doData is called only when output was produced. Otherwise all InSize bytes count as
     * consumed, and a slice is copied so doData gets exactly the data: offset 4 and size 10 of a
     * 20-byte array become a new 10-byte array.
     */
    public final int processContentEncodedData(byte[] InBuffer, int Offset, int InSize)
    {
        int result = 0;
        TSBBoolean lastBlock = new TSBBoolean();
        byte[] OutBuffer = new byte[0];
        TElDumper dumper = SBDumper.Dumper;
        if (dumper != null && dumper.getLevel().fpcOrdinal() != 0)
        {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "ProcessContentEncodedData", "InBuffer:");
            SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "ProcessContentEncodedData", InBuffer, Offset, InSize);
        }

        TSBBoolean.assign(false).fpcDeepCopy(lastBlock);
        if (FCurrentRequestParams.FGZipped || FCurrentRequestParams.FDeflated)
        {
            {
                int[] temp = new int[]{0};
                OutBuffer = FReqCompressedProcessor.decodeData(InBuffer, Offset, InSize, temp, lastBlock);
                result = temp[0];
            }

            boolean hasOutput = (OutBuffer != null ?OutBuffer.length : 0) > 0;
            if (hasOutput)
            {
                doData(OutBuffer);
            }

        }
        else
        {
            boolean needsCopy = Offset != 0 || (InBuffer != null ?InBuffer.length : 0) != InSize;
            if (needsCopy)
            {
                OutBuffer = (byte[]) ArrayHelper.resizeArray(OutBuffer, new byte[InSize], false, true);
                SBUtils.sbMove(InBuffer, Offset, OutBuffer, 0, InSize);
                doData(OutBuffer);
            }
            else
            {
                doData(InBuffer);
            }

            result = InSize;
        }

        {
            byte[][] temp = new byte[1][];
            ArrayHelper.initByteArrayElement(temp, 0);
            temp[0] = OutBuffer;
            SBUtils.releaseArray(temp);
            OutBuffer = temp[0];
        }

        return result;
    }

	/**
	 * Handles response_type=code at the authorization URL. An unknown client gets 400. A missing
	 * redirect_uri falls back to the registered one, and a given one must equal the registered one
	 * unless none is registered, otherwise 400. The scope is accepted when empty, when the client
	 * lists no scopes, or when it is a listed name. On success the session gets the code, tokens,
	 * confirm postfix and state, and the confirmation page is sent with 200. Errors go to the
	 * redirect URL as query parameters.
	 */
	public final boolean processOAuth2CodeRequest(TElStringList parameters) {
		boolean redirUriNonEmpty;
		boolean b;
		String redirectURI;
		String scope;
		String state;
		String clientID;
		TElHTTPOAuth2ApplicationInfo applicationInfo;
		boolean result;
		String scopeText;
		byte[] confirmPage;
		result = false;
		clientID = parameters.value("client_id");
		redirectURI = SBEncoding.urlDecode(parameters.value("redirect_uri"), false);
		redirUriNonEmpty = ((redirectURI == null ? 0 : redirectURI.length()) > 0);
		scope = SBEncoding.urlDecode(parameters.value("scope"), false);
		state = parameters.value("state");
		{
			TElDumper dumper = SBDumper.Dumper;
			b = (dumper != null) && (dumper.getLevel().fpcOrdinal() != 0);
		}
		if (b) {
			{
				TElDumper dumper = SBDumper.Dumper;
				TSBDumperDetailLevel ddlDebug = TSBDumperDetailLevel.ddlDebug;
				String[] msgValues = new String[1];
				ArrayHelper.initStringElement(msgValues, 0);
				msgValues[0] = "";
				ArrayHelper.concat(msgValues, "ClientID: ", clientID);
				dumper.writeString(ddlDebug, "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "ProcessOAuth2CodeRequest", msgValues[0]);
			}
			{
				TElDumper dumper = SBDumper.Dumper;
				TSBDumperDetailLevel ddlDebug = TSBDumperDetailLevel.ddlDebug;
				String[] msgValues = new String[1];
				ArrayHelper.initStringElement(msgValues, 0);
				msgValues[0] = "";
				ArrayHelper.concat(msgValues, "RedirectURI: ", redirectURI);
				dumper.writeString(ddlDebug, "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "ProcessOAuth2CodeRequest", msgValues[0]);
			}
			{
				TElDumper dumper = SBDumper.Dumper;
				TSBDumperDetailLevel ddlDebug = TSBDumperDetailLevel.ddlDebug;
				String[] msgValues = new String[1];
				ArrayHelper.initStringElement(msgValues, 0);
				msgValues[0] = "";
				ArrayHelper.concat(msgValues, "Scope: ", scope);
				dumper.writeString(ddlDebug, "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "ProcessOAuth2CodeRequest", msgValues[0]);
			}
			{
				TElDumper dumper = SBDumper.Dumper;
				TSBDumperDetailLevel ddlDebug = TSBDumperDetailLevel.ddlDebug;
				String[] msgValues = new String[1];
				ArrayHelper.initStringElement(msgValues, 0);
				msgValues[0] = "";
				ArrayHelper.concat(msgValues, "State: ", state);
				dumper.writeString(ddlDebug, "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "ProcessOAuth2CodeRequest", msgValues[0]);
			}
		}
		
		applicationInfo = FApplicationInfoStorage.find(clientID);
		if (applicationInfo != null) {
			if (!redirUriNonEmpty) {
				redirectURI = applicationInfo.getRedirectURI();
				redirUriNonEmpty = true;
			}
			if (!isRegisteredRedirectURI(applicationInfo, redirectURI)) {
				result = sendStatusCode(400);
			}
			else if (SBStrUtils.stringEquals(clientID, SBStrUtils.EmptyString)) {
				result = sendErrorViaRedirection(redirectURI, "invalid_request", state, TSBOAUTH2ErrorReportType.oerParam);
			}
			else {
				if ((SBStrUtils.stringEquals(scope, SBStrUtils.EmptyString) || applicationInfo.getScopes().getCount() <= 0) || (applicationInfo.getScopes().indexOfName(scope) >= 0)) {
					// Scopes is a name=value list: with "read=Read your profile", scope "read"
					// shows "Read your profile", and a scope without a description shows its own
					// name.
					scopeText = applicationInfo.getScopes().value(scope);
					if ((scopeText == null ? 0 : scopeText.length()) == 0) {
						scopeText = scope;
					}
					// The tokens are created now but handed out only after the user follows the
					// allow link and, in this flow, the code is redeemed at the token URL.
					FCurrentSession.setAuthCode(SBRandom.sbRndString(FTokenLength));
					FCurrentSession.setAccessToken(SBRandom.sbRndString(FTokenLength));
					FCurrentSession.setRefreshToken(SBRandom.sbRndString(FTokenLength));
					FCurrentSession.setConfirmPostfix(SBRandom.sbRndString(32));
					FCurrentSession.setState(state);
					FCurrentSession.setGrantType(TSBOAuth2GrantType.oauthAuthorizationCode);
					if (redirUriNonEmpty) {
						FCurrentSession.setRedirectURL(redirectURI);
					}
					confirmPage = this.prepareConfirmationPage(applicationInfo.getName(), scopeText);
					result = sendPageWithStatusCode(200, confirmPage);
					{
						byte[][] arrayRef = new byte[1][];
						ArrayHelper.initBytesElement(arrayRef, 0);
						arrayRef[0] = confirmPage;
						SBUtils.releaseArray(arrayRef);
					}
					{
						String[] stringRef = new String[1];
						ArrayHelper.initStringElement(stringRef, 0);
						stringRef[0] = clientID;
						SBUtils.releaseString(stringRef);
					}
					{
						String[] stringRef = new String[1];
						ArrayHelper.initStringElement(stringRef, 0);
						stringRef[0] = redirectURI;
						SBUtils.releaseString(stringRef);
					}
					{
						String[] stringRef = new String[1];
						ArrayHelper.initStringElement(stringRef, 0);
						stringRef[0] = scope;
						SBUtils.releaseString(stringRef);
					}
					{
						String[] stringRef = new String[1];
						ArrayHelper.initStringElement(stringRef, 0);
						stringRef[0] = scopeText;
						SBUtils.releaseString(stringRef);
					}
					{
						String[] stringRef = new String[1];
						ArrayHelper.initStringElement(stringRef, 0);
						stringRef[0] = state;
						SBUtils.releaseString(stringRef);
					}
					{
						TElDumper dumper = SBDumper.Dumper;
						b = (dumper != null) && (dumper.getLevel().fpcOrdinal() != 0);
					}
					if (b) {
						{
							TElDumper dumper = SBDumper.Dumper;
							TSBDumperDetailLevel ddlDebug = TSBDumperDetailLevel.ddlDebug;
							String[] msgValues = new String[1];
							ArrayHelper.initStringElement(msgValues, 0);
							msgValues[0] = "";
							ArrayHelper.concat(msgValues, "Result: ", SBUtils.sbBoolToStr(result));
							dumper.writeString(ddlDebug, "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "ProcessOAuth2CodeRequest", msgValues[0]);
						}
					}
					return result;
				}
				else {
					result = sendErrorViaRedirection(redirectURI, "invalid_scope", state, TSBOAUTH2ErrorReportType.oerParam);
				}
			}
		}
		else {
			result = sendStatusCode(400);
		}
		return result;
	}

	/**
	 * Dispatches an authorization-URL request by its query parameters. It throws when no session
	 * exists, answers 400 when the query is empty, and passes code and token requests to their
	 * handlers. Another response_type is reported as unsupported_response_type by redirection only
	 * when the redirect URI belongs to the client. Without a redirect URI, it returns true and
	 * sends nothing.
	 */
	public final boolean processOAuth2Request() {
		String responseType;
		String paramString;
		TElStringList params;
		String redirectURI;
		String state;
		boolean result;
		boolean b;
		if (FCurrentSession == null) {
			throw new EElHTTPSServerError("No session exists for current user to initialize OAuth2");
		}
		result = false;
		responseType = "";
		{
			TElDumper dumper = SBDumper.Dumper;
			b = (dumper != null) && (dumper.getLevel().fpcOrdinal() != 0);
		}
		if (b) {
			{
				TElDumper dumper = SBDumper.Dumper;
				TSBDumperDetailLevel ddlDebug = TSBDumperDetailLevel.ddlDebug;
				String[] msgValues = new String[1];
				ArrayHelper.initStringElement(msgValues, 0);
				msgValues[0] = "";
				ArrayHelper.concat(msgValues, "Request Params URL: ", FCurrentRequestParams.getURL());
				dumper.writeString(ddlDebug, "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "ProcessOAuth2Request", msgValues[0]);
			}
		}
		params = new TElStringList();
		try
		{
			paramString = TElHTTPUtils.extractURLParams(FCurrentRequestParams.getURL());
			TElHTTPUtils.parseHTTPParameters(paramString, params);
			{
				String[] stringRef = new String[1];
				ArrayHelper.initStringElement(stringRef, 0);
				stringRef[0] = paramString;
				SBUtils.releaseString(stringRef);
			}
			if (params.getCount() == 0) {
				result = sendStatusCode(400);
				return result;
			}
			responseType = params.value("response_type");
			redirectURI = SBEncoding.urlDecode(params.value("redirect_uri"), false);
			state = params.value("state");
			if (SBStrUtils.stringEquals(responseType, "code")) {
				result = processOAuth2CodeRequest(params);
			}
			else {
				if (SBStrUtils.stringEquals(responseType, "token")) {
					result = processOAuth2TokenRequest(params);
				}
				else {
					if ((redirectURI == null ? 0 : redirectURI.length()) <= 0) {
						result = true;
					}
					else {
						TElHTTPOAuth2ApplicationInfo appInfo = FApplicationInfoStorage.find(params.value("client_id"));
						if ((appInfo == null) || !isRegisteredRedirectURI(appInfo, redirectURI)) {
							result = sendStatusCode(400);
						}
						else {
							result = sendErrorViaRedirection(redirectURI, "unsupported_response_type", state, TSBOAUTH2ErrorReportType.oerParam);
						}
					}
				}
			}
			{
				String[] stringRef = new String[1];
				ArrayHelper.initStringElement(stringRef, 0);
				stringRef[0] = redirectURI;
				SBUtils.releaseString(stringRef);
			}
			{
				String[] stringRef = new String[1];
				ArrayHelper.initStringElement(stringRef, 0);
				stringRef[0] = state;
				SBUtils.releaseString(stringRef);
			}
		}
		finally {
			Object[] objectRef = {params};
			SBUtils.freeAndNil(objectRef);
			params = (TElStringList)objectRef[0];
			{
				String[] stringRef = new String[1];
				ArrayHelper.initStringElement(stringRef, 0);
				stringRef[0] = responseType;
				SBUtils.releaseString(stringRef);
			}
		}
		{
			TElDumper dumper = SBDumper.Dumper;
			b = (dumper != null) && (dumper.getLevel().fpcOrdinal() != 0);
		}
		if (b) {
			{
				TElDumper dumper = SBDumper.Dumper;
				TSBDumperDetailLevel ddlDebug = TSBDumperDetailLevel.ddlDebug;
				String[] msgValues = new String[1];
				ArrayHelper.initStringElement(msgValues, 0);
				msgValues[0] = "";
				ArrayHelper.concat(msgValues, "Result: ", SBUtils.sbBoolToStr(result));
				dumper.writeString(ddlDebug, "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "ProcessOAuth2Request", msgValues[0]);
			}
		}
		return result;
	}

	/**
	 * Makes the same checks and session setup as processOAuth2CodeRequest for the implicit flow:
	 * the grant type is oauthImplicit, and errors are reported in the URL fragment instead of the
	 * query. The allow link later redirects with the access token in the fragment.
	 */
	public final boolean processOAuth2TokenRequest(TElStringList parameters) {
		boolean redirUriNonEmpty;
		boolean b;
		String redirectURI;
		String scope;
		String state;
		String clientID;
		TElHTTPOAuth2ApplicationInfo applicationInfo;
		boolean result;
		String scopeText;
		byte[] confirmPage;
		result = false;
		clientID = parameters.value("client_id");
		redirectURI = SBEncoding.urlDecode(parameters.value("redirect_uri"), false);
		redirUriNonEmpty = ((redirectURI == null ? 0 : redirectURI.length()) > 0);
		scope = SBEncoding.urlDecode(parameters.value("scope"), false);
		state = parameters.value("state");
		{
			TElDumper dumper = SBDumper.Dumper;
			b = (dumper != null) && (dumper.getLevel().fpcOrdinal() != 0);
		}
		if (b) {
			{
				TElDumper dumper = SBDumper.Dumper;
				TSBDumperDetailLevel ddlDebug = TSBDumperDetailLevel.ddlDebug;
				String[] msgValues = new String[1];
				ArrayHelper.initStringElement(msgValues, 0);
				msgValues[0] = "";
				ArrayHelper.concat(msgValues, "ClientID: ", clientID);
				dumper.writeString(ddlDebug, "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "ProcessOAuth2TokenRequest", msgValues[0]);
			}
			{
				TElDumper dumper = SBDumper.Dumper;
				TSBDumperDetailLevel ddlDebug = TSBDumperDetailLevel.ddlDebug;
				String[] msgValues = new String[1];
				ArrayHelper.initStringElement(msgValues, 0);
				msgValues[0] = "";
				ArrayHelper.concat(msgValues, "RedirectURI: ", redirectURI);
				dumper.writeString(ddlDebug, "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "ProcessOAuth2TokenRequest", msgValues[0]);
			}
			{
				TElDumper dumper = SBDumper.Dumper;
				TSBDumperDetailLevel ddlDebug = TSBDumperDetailLevel.ddlDebug;
				String[] msgValues = new String[1];
				ArrayHelper.initStringElement(msgValues, 0);
				msgValues[0] = "";
				ArrayHelper.concat(msgValues, "Scope: ", scope);
				dumper.writeString(ddlDebug, "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "ProcessOAuth2TokenRequest", msgValues[0]);
			}
			{
				TElDumper dumper = SBDumper.Dumper;
				TSBDumperDetailLevel ddlDebug = TSBDumperDetailLevel.ddlDebug;
				String[] msgValues = new String[1];
				ArrayHelper.initStringElement(msgValues, 0);
				msgValues[0] = "";
				ArrayHelper.concat(msgValues, "State: ", state);
				dumper.writeString(ddlDebug, "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "ProcessOAuth2TokenRequest", msgValues[0]);
			}
		}
		
		applicationInfo = FApplicationInfoStorage.find(clientID);
		if (applicationInfo != null) {
			if (!redirUriNonEmpty) {
				redirectURI = applicationInfo.getRedirectURI();
				redirUriNonEmpty = true;
			}
			if (!isRegisteredRedirectURI(applicationInfo, redirectURI)) {
				result = sendStatusCode(400);
			}
			else if (SBStrUtils.stringEquals(clientID, SBStrUtils.EmptyString)) {
				result = sendErrorViaRedirection(redirectURI, "invalid_request", state, TSBOAUTH2ErrorReportType.oerFragment);
			}
			else {
				if ((SBStrUtils.stringEquals(scope, SBStrUtils.EmptyString) || applicationInfo.getScopes().getCount() <= 0) || (applicationInfo.getScopes().indexOfName(scope) >= 0)) {
					scopeText = applicationInfo.getScopes().value(scope);
					if ((scopeText == null ? 0 : scopeText.length()) == 0) {
						scopeText = scope;
					}
					FCurrentSession.setAuthCode(SBRandom.sbRndString(FTokenLength));
					FCurrentSession.setAccessToken(SBRandom.sbRndString(FTokenLength));
					FCurrentSession.setRefreshToken(SBRandom.sbRndString(FTokenLength));
					FCurrentSession.setConfirmPostfix(SBRandom.sbRndString(32));
					FCurrentSession.setState(state);
					FCurrentSession.setGrantType(TSBOAuth2GrantType.oauthImplicit);
					if (redirUriNonEmpty) {
						FCurrentSession.setRedirectURL(redirectURI);
					}
					confirmPage = this.prepareConfirmationPage(applicationInfo.getName(), scopeText);
					result = sendPageWithStatusCode(200, confirmPage);
					{
						byte[][] arrayRef = new byte[1][];
						ArrayHelper.initBytesElement(arrayRef, 0);
						arrayRef[0] = confirmPage;
						SBUtils.releaseArray(arrayRef);
					}
					{
						String[] stringRef = new String[1];
						ArrayHelper.initStringElement(stringRef, 0);
						stringRef[0] = clientID;
						SBUtils.releaseString(stringRef);
					}
					{
						String[] stringRef = new String[1];
						ArrayHelper.initStringElement(stringRef, 0);
						stringRef[0] = redirectURI;
						SBUtils.releaseString(stringRef);
					}
					{
						String[] stringRef = new String[1];
						ArrayHelper.initStringElement(stringRef, 0);
						stringRef[0] = scope;
						SBUtils.releaseString(stringRef);
					}
					{
						String[] stringRef = new String[1];
						ArrayHelper.initStringElement(stringRef, 0);
						stringRef[0] = scopeText;
						SBUtils.releaseString(stringRef);
					}
					{
						String[] stringRef = new String[1];
						ArrayHelper.initStringElement(stringRef, 0);
						stringRef[0] = state;
						SBUtils.releaseString(stringRef);
					}
					{
						TElDumper dumper = SBDumper.Dumper;
						b = (dumper != null) && (dumper.getLevel().fpcOrdinal() != 0);
					}
					if (b) {
						{
							TElDumper dumper = SBDumper.Dumper;
							TSBDumperDetailLevel ddlDebug = TSBDumperDetailLevel.ddlDebug;
							String[] msgValues = new String[1];
							ArrayHelper.initStringElement(msgValues, 0);
							msgValues[0] = "";
							ArrayHelper.concat(msgValues, "Result: ", SBUtils.sbBoolToStr(result));
							dumper.writeString(ddlDebug, "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "ProcessOAuth2TokenRequest", msgValues[0]);
						}
					}
					return result;
				}
				else {
					result = sendErrorViaRedirection(redirectURI, "invalid_scope", state, TSBOAUTH2ErrorReportType.oerFragment);
				}
			}
		}
		else {
			result = sendStatusCode(400);
		}
		return result;
	}

	/**
	 * Dispatches a slice of inbound data by FConnStage and returns how many bytes it consumed. The
	 * header stage creates request params when needed and lets parseHeader work on a copy. The
	 * body stage returns what the decoders consumed, and the raw stage passes everything to
	 * doData.
	 */
	public final int processRawData(byte[] data, int offset, int length) throws Exception {
		int result;
		byte[] inBuf;
		boolean b;
		result = 0;
		inBuf = new byte[0];
		switch (FConnStage.fpcOrdinal())
		{
			case 0: // request header
				if (FCurrentRequestParams == null) {
					FCurrentRequestParams = new TElHTTPServerRequestParams();
				}
				inBuf = (byte[])ArrayHelper.resizeArray(inBuf, new byte[length], false, true);
				SBUtils.sbMove(data, offset, inBuf, 0, length);
				{
					TElDumper dumper = SBDumper.Dumper;
					b = (dumper != null) && (dumper.getLevel().fpcOrdinal() != 0);
				}
				if (b) {
					{
						TElDumper dumper = SBDumper.Dumper;
						TSBDumperDetailLevel ddlTrace = TSBDumperDetailLevel.ddlTrace;
						dumper.writeString(ddlTrace, "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "ProcessRawData", "InBuffer:");
					}
					SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "ProcessRawData", inBuf, 0, length);
				}
				
				length = this.parseHeader(inBuf, offset, length);
				{
					byte[][] arrayRef = new byte[1][];
					ArrayHelper.initBytesElement(arrayRef, 0);
					arrayRef[0] = inBuf;
					SBUtils.releaseArray(arrayRef);
				}
				// A -1 from parseHeader leaves the result at 0, which makes intDoData keep the
				// bytes and wait for more.
				if (length > 0) {
					result = length - offset;
				}
				break;
			case 1: // request body
				result = this.processTransferEncodedData(data, offset, length);
				break;
			case 2: // raw data
				if ((offset > 0) || ((data != null ? data.length : 0) > offset + length)) {
					inBuf = (byte[])ArrayHelper.resizeArray(inBuf, new byte[length], false, true);
					SBUtils.sbMove(data, offset, inBuf, 0, length);
					{
						TElDumper dumper = SBDumper.Dumper;
						b = (dumper != null) && (dumper.getLevel().fpcOrdinal() != 0);
					}
					if (b) {
						{
							TElDumper dumper = SBDumper.Dumper;
							TSBDumperDetailLevel ddlTrace = TSBDumperDetailLevel.ddlTrace;
							dumper.writeString(ddlTrace, "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "ProcessRawData", "InBuffer:");
						}
						SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "ProcessRawData", inBuf, 0, length);
					}
					
					this.doData(inBuf);
					{
						byte[][] arrayRef = new byte[1][];
						ArrayHelper.initBytesElement(arrayRef, 0);
						arrayRef[0] = inBuf;
						SBUtils.releaseArray(arrayRef);
					}
				}
				else {
					this.doData(data);
				}
				result = length;
				break;
		}
		return result;
	}

	/**
	 * Removes the transfer coding from body bytes. Chunked bodies go through the chunk decoder,
	 * whose output moves on to content decoding; when it reports the last chunk, the request is
	 * completed here. Other bodies are cut to the bytes still expected: with length 100, 80
	 * received and 50 offered, 20 pass on and 30 are left for the next request. FContentReceived,
	 * which intDoData compares with ContentLength, grows by what the content stage consumed.
	 */
	public final int processTransferEncodedData(byte[] data, int offset, int length) {
		int result;
		byte[] outBuf;
		int[] decodedLength;
		TSBBoolean done;
		boolean b;
		result = 0;
		done = new TSBBoolean();
		outBuf = new byte[0];
		{
			TElDumper dumper = SBDumper.Dumper;
			b = (dumper != null) && (dumper.getLevel().fpcOrdinal() != 0);
		}
		if (b) {
			{
				TElDumper dumper = SBDumper.Dumper;
				TSBDumperDetailLevel ddlTrace = TSBDumperDetailLevel.ddlTrace;
				dumper.writeString(ddlTrace, "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "ProcessTransferEncodedData", "InBuffer:");
			}
			SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "ProcessTransferEncodedData", data, offset, length);
		}
		
		TSBBoolean.assign(false).fpcDeepCopy(done);
		if (FCurrentRequestParams.FChunked) {
			decodedLength = new int[]{0};
			outBuf = FReqChunkedProcessor.decodeData(data, offset, length, decodedLength, done);
			result = decodedLength[0];
			if ((outBuf != null ? outBuf.length : 0) > 0) {
				this.processContentEncodedData(outBuf, 0, outBuf != null ? outBuf.length : 0);
			}
			if (TSBBoolean.assign(done)) {
				this.doRequestBodyReceived(FCurrentRequestParams);
				Object[] objectRef = {FCurrentRequestParams};
				SBUtils.freeAndNil(objectRef);
				FCurrentRequestParams = (TElHTTPServerRequestParams)objectRef[0];
				FConnStage = TSBHTTPServerConnStage.csHeader;
			}
		}
		else {
			// -1 means the length is unknown, so everything offered is passed on.
			if (FCurrentRequestParams.getContentLength() != -1L) {
				length = (int)SBUtils.min(length, FCurrentRequestParams.getContentLength() - FCurrentRequestParams.FContentReceived);
			}
			if (length != 0) {
				result = this.processContentEncodedData(data, offset, length);
				FCurrentRequestParams.FContentReceived = FCurrentRequestParams.FContentReceived + result;
			}
		}
		{
			byte[][] arrayRef = new byte[1][];
			ArrayHelper.initBytesElement(arrayRef, 0);
			arrayRef[0] = outBuf;
			SBUtils.releaseArray(arrayRef);
		}
		return result;
	}

	@Override
	public final void removeCertTypeHandler(TElSSLCertificateTypeHandler certTypeHandler) {
		FServer.removeCertTypeHandler(certTypeHandler);
	}

	/**
	 * Drops the query: stringIndexOf is 1-based, so for "/oauth?x=1" the '?' is found at 7 and
	 * that position goes to stringRemove, giving the path parseHeader compares with
	 * FAuthorizationURL; a URL without '?' comes back unchanged.
	 */
	public final String removeURLParams(String URL) {
		String result;
		int i;
		result = URL;
		i = SBStrUtils.stringIndexOf(URL, '?');
		if (i >= 1) {
			result = SBStrUtils.stringRemove(URL, i);
		}
		return result;
	}

	/**
	 * A client with no registered redirect URI accepts any; otherwise the two strings must be
	 * equal under stringEquals, with no normalization.
	 */
	private boolean isRegisteredRedirectURI(TElHTTPOAuth2ApplicationInfo applicationInfo, String redirectURI) {
		String registered = applicationInfo.getRedirectURI();
		if ((registered == null ? 0 : registered.length()) == 0) {
			return true;
		}
		return SBStrUtils.stringEquals(registered, redirectURI);
	}

	/**
	 * Ends the current response: the encoders are flushed with a zero-length write, then
	 * FCurrentResponseParams, the object the caller passed to sendResponseHeaders, is freed. For
	 * compressed responses the empty write goes through the compressor, and a second empty chunked
	 * write follows only when gzip was the chosen coding. Nothing happens when no response is
	 * current.
	 */
	@SuppressWarnings("ConstantConditions")
	public final void responseComplete()
	{
		byte[] emptyStr = new byte[0];

		if (FCurrentResponseParams == null)
		{
			return;
		}

		// A one-byte array is passed with a count of 0, so the flushing writes add no data bytes.
		byte[] buffer = (byte[])ArrayHelper.setLength(emptyStr, new byte[1], false, true);

		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
			String[] msg = new String[1];
			ArrayHelper.initStrings(msg, 0);
			msg[0] = "";
			ArrayHelper.concat(msg, "RealCompressed: ", SBUtils.sbBoolToStr(FCurrentResponseParams.FRealCompressed));
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "ResponseComplete", msg[0]);
		}

		if (!FCurrentResponseParams.FRealCompressed)
		{
			if (FCurrentResponseParams.FRealChunked)
			{
				sendTransferEncodedData(buffer, 0, 0);
			}
		}
		else
		{
			sendContentEncodedData(buffer, 0, 0);
			if (FCurrentResponseParams.FRealChunked && (FCurrentResponseParams.FPreferGzip || !FCurrentResponseParams.FDeflated) && FCurrentResponseParams.FGZipped)
			{
				sendTransferEncodedData(buffer, 0, 0);
			}
		}
		byte[][] bufferRef = new byte[1][];
		ArrayHelper.initArrays(bufferRef, 0);
		bufferRef[0] = buffer;
		SBUtils.releaseArray(bufferRef);
		Object[] os = {FCurrentResponseParams};
		SBUtils.freeAndNil(os);
		FCurrentResponseParams = (TElHTTPServerResponseParams)os[0];
	}

	/**
	 * Sends the interim "100 Continue" status line through the normal body path; it is written
	 * unchanged while no response is current, because sendContentEncodedData then skips
	 * compression and chunking.
	 */
	public final void send100Continue()
	{
		byte[] stream = SBUtils.bytesOfString("HTTP/1.1 100 Continue\r\n\r\n");
		sendResponseData(stream);
		byte[][] streamRef = new byte[1][];
		ArrayHelper.initArrays(streamRef, 0);
		streamRef[0] = stream;
		SBUtils.releaseArray(streamRef);
	}

	/**
	 * Sends the token JSON with 200, for example {"access_token":"A", "expires_in":3600,
	 * "refresh_token":"R", "token_type":"Bearer"}. The values are inserted as given, and the JSON
	 * content type makes sendPageWithStatusCode add the no-store and no-cache headers. Returns
	 * whether the connection stays open.
	 */
	public final boolean sendAccessToken(String accessToken, String refreshToken, int expiresIn)
	{
		String str;
		byte[] v;
		String EmptyString = SBStrUtils.EmptyString;

		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
			// token values are not written to the log
			String[] msg = new String[1];
			ArrayHelper.initStrings(msg, 0);
			msg[0] = "";
			ArrayHelper.concat(msg, "Token: ", "***");
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "SendAccessToken", msg[0]);
			String[] msg1 = new String[1];
			ArrayHelper.initStrings(msg1, 0);
			msg1[0] = "";
			ArrayHelper.concat(msg1, "RefreshToken: ", "***");
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "SendAccessToken", msg1[0]);
			String[] msg2 = new String[1];
			ArrayHelper.initStrings(msg2, 0);
			msg2[0] = "";
			ArrayHelper.concat(msg2, "ExpiresIn: ", SBStrUtils.intToStr(expiresIn));
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "SendAccessToken", msg2[0]);
		}

		str = SBStrUtils.format("{\"access_token\":\"%s\", \"expires_in\":%d, \"refresh_token\":\"%s\", \"token_type\":\"%s\"}", new Object[]{accessToken, Integer.valueOf(expiresIn), refreshToken, FTokenType});
		v = SBStrUtils.strToUTF8(str);
		boolean result = sendPageWithStatusCode(200, v, EmptyString, "application/json", EmptyString, EmptyString, TSBOAUTH2ErrorReportType.oerNone);
		byte[][] vRef = new byte[1][];
		ArrayHelper.initArrays(vRef, 0);
		vRef[0] = v;
		SBUtils.releaseArray(vRef);
		String[] strRef = new String[1];
		ArrayHelper.initStrings(strRef, 0);
		strRef[0] = str;
		SBUtils.releaseString(strRef);
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
			String[] msg = new String[1];
			ArrayHelper.initStrings(msg, 0);
			msg[0] = "";
			ArrayHelper.concat(msg, "Result: ", SBUtils.sbBoolToStr(result));
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "SendAccessToken", msg[0]);
		}

		return result;
	}

	/**
	 * Sends 401 with an empty body and the challenges from addAuthHeaders; it throws when
	 * AuthRealm is empty. If the connection is not kept, it is closed and the request params are
	 * freed. Otherwise the stage moves to body so any request body is read, and an unknown,
	 * non-chunked length is set to 0 so that stage completes at once.
	 */
	public final void sendAuthRequired(boolean stale)
	{
		TElHTTPServerResponseParams resp;

		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
			String[] msg = new String[1];
			ArrayHelper.initStrings(msg, 0);
			msg[0] = "";
			ArrayHelper.concat(msg, "Stale: ", SBUtils.sbBoolToStr(stale));
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "SendAuthRequired", msg[0]);
		}

		if (SBStrUtils.stringIsEmpty(getAuthRealm()))
		{
			throw new EElHTTPSServerError(100358, "Unable to authorize the user: AuthRealm property value not set");
		}

		resp = new TElHTTPServerResponseParams();
		try
		{
			resp.setStatusCode(401);
			resp.setReasonPhrase(SBHTTPSServer.getDefaultReasonPhrase(401));
			resp.setContentLength(0L);
			resp.setUseChunkedTransfer(false);
			// Keep-alive survives only when FCloseConnectionOnUnauthorizedData is off or no body
			// follows, and then only if both the request and FAllowKeepAlive allow it.
			if (!FCloseConnectionOnUnauthorizedData || (FCurrentRequestParams.getContentLength() <= 0 && !FCurrentRequestParams.getChunked())) {
				resp.setUseKeepAlive((FCurrentRequestParams.getKeepAlive() && this.FAllowKeepAlive));
			} else {
				resp.setUseKeepAlive(false);
			}
			this.addAuthHeaders(resp.getCustomHeaders(), stale);
		}
		catch (Throwable e)
		{
			Object[] os = {resp};
			SBUtils.freeAndNil(os);
			throw e;
		}

		sendResponseHeaders(FCurrentRequestParams, resp);
		responseComplete();
		if (!resp.getUseKeepAlive())
		{
			close(true);
			Object[] os = {FCurrentRequestParams};
			SBUtils.freeAndNil(os);
			FCurrentRequestParams = (TElHTTPServerRequestParams)os[0];
		}
		else
		{
			FConnStage = TSBHTTPServerConnStage.csBody;
			if (FCurrentRequestParams.getContentLength() < 0 && !FCurrentRequestParams.getChunked())
			{
				FCurrentRequestParams.setContentLength(0L);
			}
		}
	}

	/**
	 * Sends the login form as a 200 page. The pending session cookie is attached once. With CSRF
	 * protection on, a 32-character token is created on the session if it has none and written
	 * into the hidden field, which doRequestBodyReceived compares later. Afterwards the connection
	 * either closes, or the stage moves to body with the body event suppressed, so the refused
	 * request's body is read without raising it.
	 */
	public final void sendAuthRequiredPage()
	{
		TElHTTPServerResponseParams p;
		byte[] v;
		boolean temp = true;

		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "SendAuthRequiredPage", "Sending authentication required page");
		}

		p = new TElHTTPServerResponseParams();
		try
		{
			p.setStatusCode(200);
			p.setReasonPhrase(SBHTTPSServer.getDefaultReasonPhrase(200));
			p.setUseChunkedTransfer(false);
			if (!FCloseConnectionOnUnauthorizedData || (FCurrentRequestParams.getContentLength() <= 0 && !FCurrentRequestParams.getChunked())) {
				p.setUseKeepAlive((FCurrentRequestParams.getKeepAlive() && this.FAllowKeepAlive));
			} else {
				p.setUseKeepAlive(false);
			}
			if ((FCurrentCookie != null ? FCurrentCookie.length() : 0) > 0)
			{
				p.getCookies().add(FCurrentCookie);
				String[] cookieRef = new String[1];
				ArrayHelper.initStrings(cookieRef, 0);
				cookieRef[0] = FCurrentCookie;
				SBUtils.releaseString(cookieRef);
				FCurrentCookie = cookieRef[0];
			}
			String s = SBStrUtils.stringReplace(FAuthFormTemplate, "%URL%", FLoginURL);
			s = SBStrUtils.stringReplace(s, "%LOGIN%", FAuthFormLoginFieldName);
			s = SBStrUtils.stringReplace(s, "%PASSWORD%", FAuthFormPasswordFieldName);
			if (FUseCSRFAttacksProtection)
			{
				if ((FCurrentSession.getCSRFValue() != null ? FCurrentSession.getCSRFValue().length() : 0) == 0)
				{
					FCurrentSession.setCSRFValue(SBRandom.sbRndString(32));
				}
				s = SBStrUtils.stringReplace(s, "%CSRF%", FCSRFFieldName);
				s = SBStrUtils.stringReplace(s, "%CSRF_TOKEN%", FCurrentSession.getCSRFValue());
			}
			v = SBStrUtils.strToUTF8(s);
			p.setContentLength(v != null ? v.length : 0);
			sendResponseHeaders(FCurrentRequestParams, p);
			sendResponseData(v);
			responseComplete();
			temp = false;
			byte[][] vRef = new byte[1][];
			ArrayHelper.initArrays(vRef, 0);
			vRef[0] = v;
			SBUtils.releaseArray(vRef);
			String[] sRef = new String[1];
			ArrayHelper.initStrings(sRef, 0);
			sRef[0] = s;
			SBUtils.releaseString(sRef);
		}
		finally
		{
			// p is freed here only if sending was interrupted by an exception; after a normal
			// send, responseComplete has already freed it as the current response.
			if (temp) {
				Object[] os = {p};
				SBUtils.freeAndNil(os);
			}
		}

		if (!p.getUseKeepAlive())
		{
			close(true);
			Object[] os = {FCurrentRequestParams};
			SBUtils.freeAndNil(os);
			FCurrentRequestParams = (TElHTTPServerRequestParams)os[0];
		}
		else
		{
			FConnStage = TSBHTTPServerConnStage.csBody;
			FFireOnBodyEvent = false;

			if (FCurrentRequestParams.getContentLength() < 0 && !FCurrentRequestParams.getChunked())
			{
				FCurrentRequestParams.setContentLength(0L);
			}
		}
	}

	/**
	 * Compresses body bytes at the current response's compression level when that response uses
	 * compression, then hands the output to sendTransferEncodedData; otherwise the bytes go on
	 * unchanged.
	 */
	@SuppressWarnings("ConstantConditions")
	public final void sendContentEncodedData(byte[] buffer, int index, int count)
	{
		byte[] buf1;
		buf1 = new byte[0];

		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "SendContentEncodedData", "Buffer:");
			SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "SendContentEncodedData", buffer, index, count);
		}

		if (FCurrentResponseParams == null || !FCurrentResponseParams.FRealCompressed)
		{
			sendTransferEncodedData(buffer, index, count);
		}
		else
		{
			FRespCompressedProcessor.setCompressionLevel(FCurrentResponseParams.getCompressionLevel());
			buf1 = FRespCompressedProcessor.encodeData(buffer, index, count);
			sendTransferEncodedData(buf1, 0, buf1 != null ? buf1.length : 0);
		}
		byte[][] buf1Ref = new byte[1][];
		ArrayHelper.initArrays(buf1Ref, 0);
		buf1Ref[0] = buf1;
		SBUtils.releaseArray(buf1Ref);
	}

	/**
	 * Reports an OAuth2 error as a 302 to redirectUri; sendPageWithStatusCode appends the error
	 * code and, in the query form, the state according to errorType. Returns whether the
	 * connection stays open.
	 */
	public final boolean sendErrorViaRedirection(String redirectUri, String error, String state, TSBOAUTH2ErrorReportType errorType)
	{
		byte[] plainData;
		boolean result;

		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
			String[] msg = new String[1];
			ArrayHelper.initStrings(msg, 0);
			msg[0] = "";
			ArrayHelper.concat(msg, "URL: ", redirectUri);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "SendErrorViaRedirection", msg[0]);
			String[] msg1 = new String[1];
			ArrayHelper.initStrings(msg1, 0);
			msg1[0] = "";
			ArrayHelper.concat(msg1, "Error: ", error);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "SendErrorViaRedirection", msg1[0]);
			String[] msg2 = new String[1];
			ArrayHelper.initStrings(msg2, 0);
			msg2[0] = "";
			ArrayHelper.concat(msg2, "State: ", state);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "SendErrorViaRedirection", msg2[0]);
			String[] msg3 = new String[1];
			ArrayHelper.initStrings(msg3, 0);
			msg3[0] = "";
			ArrayHelper.concat(msg3, "ErrorType: ", SBStrUtils.intToStr(errorType.fpcOrdinal()));
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "SendErrorViaRedirection", msg3[0]);
		}

		plainData = SBUtils.emptyArray();

		result = sendPageWithStatusCode(302, plainData, redirectUri, SBStrUtils.EmptyString, error, state, errorType);
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
			String[] msg = new String[1];
			ArrayHelper.initStrings(msg, 0);
			msg[0] = "";
			ArrayHelper.concat(msg, "Result: ", SBUtils.sbBoolToStr(result));
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "SendErrorViaRedirection", msg[0]);
		}
		return result;

	}

	/**
	 * Sends 400 with the fixed body {"error":"invalid_request"}; doRequestBodyReceived uses it for
	 * each token-endpoint failure.
	 */
	public final boolean sendJsonError()
	{
		byte[] v;
		String EmptyString = SBStrUtils.EmptyString;

		v = SBStrUtils.strToUTF8("{\"error\":\"invalid_request\"}");
		boolean result = sendPageWithStatusCode(400, v, EmptyString, "application/json", EmptyString, EmptyString, TSBOAUTH2ErrorReportType.oerNone);
		byte[][] vRef = new byte[1][];
		ArrayHelper.initArrays(vRef, 0);
		vRef[0] = v;
		SBUtils.releaseArray(vRef);
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
			String[] msg = new String[1];
			ArrayHelper.initStrings(msg, 0);
			msg[0] = "";
			ArrayHelper.concat(msg, "Result: ", SBUtils.sbBoolToStr(result));
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "SendJsonError", msg[0]);
		}
		return result;
	}

	/**
	 * Page without a location, content type or error parameters.
	 */
	public final boolean sendPageWithStatusCode(int statusCode, byte[] content)
	{
		String EmptyString = SBStrUtils.EmptyString;
		return sendPageWithStatusCode(statusCode, content, EmptyString, EmptyString, EmptyString, EmptyString, TSBOAUTH2ErrorReportType.oerNone);
	}
	/**
	 * Central sender for the pages built here: status with its default reason, Content-Length from
	 * content, no chunking, the given content type and Location. Returns true when the connection
	 * stays open, with the stage set to body so any request body is read. Returns false after
	 * closing the connection and freeing the request params.
	 */
	public final boolean sendPageWithStatusCode(int statusCode, byte[] content, String location, String contentType, String error, String state, TSBOAUTH2ErrorReportType errorReportType)
	{
		boolean result;
		if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
		{
			String[] statusText = new String[1];
			ArrayHelper.initStrings(statusText,0);
			statusText[0] = "";
			ArrayHelper.concat(statusText,"StatusCode: ",SBStrUtils.intToStr(statusCode));
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,"HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "SendPageWithStatusCode", statusText[0]);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace,"HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "SendPageWithStatusCode", "Content:");
			SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace,"HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "SendPageWithStatusCode", content, 0, (content != null ? content.length : 0));
			String[] redirectText = new String[1];
			ArrayHelper.initStrings(redirectText,0);
			redirectText[0] = "";
			ArrayHelper.concat(redirectText,"RedirectURL: ",location);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,"HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "SendPageWithStatusCode", redirectText[0]);
			String[] contentTypeText = new String[1];
			ArrayHelper.initStrings(contentTypeText,0);
			contentTypeText[0] = "";
			ArrayHelper.concat(contentTypeText,"ContentType: ",contentType);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,"HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "SendPageWithStatusCode", contentTypeText[0]);
			String[] errorText = new String[1];
			ArrayHelper.initStrings(errorText,0);
			errorText[0] = "";
			ArrayHelper.concat(errorText,"Error: ",error);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,"HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "SendPageWithStatusCode", errorText[0]);
			String[] stateText = new String[1];
			ArrayHelper.initStrings(stateText,0);
			stateText[0] = "";
			ArrayHelper.concat(stateText,"State: ",state);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,"HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "SendPageWithStatusCode", stateText[0]);
			String[] errorTypeText = new String[1];
			ArrayHelper.initStrings(errorTypeText,0);
			errorTypeText[0] = "";
			ArrayHelper.concat(errorTypeText,"ErrorType: ",SBStrUtils.intToStr(errorReportType.fpcOrdinal()));
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,"HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "SendPageWithStatusCode", errorTypeText[0]);
		}
		TElHTTPServerResponseParams responseParams = new TElHTTPServerResponseParams();
		responseParams.setStatusCode(statusCode);
		responseParams.setReasonPhrase(SBHTTPSServer.getDefaultReasonPhrase(statusCode));
		responseParams.setContentLength((content != null ? content.length : 0));
		responseParams.setUseChunkedTransfer(false);
		responseParams.setContentType(contentType);
		responseParams.setLocation(location);
		// stringIndexOf is 1-based, so >= 1 means the type contains application/json anywhere, as
		// in "application/json; charset=utf-8".
		if (SBStrUtils.stringIndexOf(contentType,"application/json") >= 1)
		{
			responseParams.getCustomHeaders().add("Cache-Control: no-store");
			responseParams.getCustomHeaders().add("Pragma: no-cache");
		}
		// OAuth2 error reporting: the error (and state) is appended to the redirect URL as a fragment or as query parameters
		if (((location != null ? location.length() : 0) > 0) && ((error != null ? error.length() : 0) > 0))
		{
			// Query-form example: "/cb?x=1" with error invalid_scope and state s gives
			// "/cb?x=1&error=invalid_scope&state=s"; the fragment form gives
			// "/cb#error=invalid_scope" and leaves the state out.
			switch(errorReportType.fpcOrdinal())
			{
				case 2:
					String[] fragmentLocation = new String[1];
					ArrayHelper.initStrings(fragmentLocation,0);
					fragmentLocation[0] = "";
					String[] fragmentParts = new String[3];
					ArrayHelper.initStrings(fragmentParts,0);
					fragmentParts[0] = responseParams.getLocation();
					fragmentParts[1] = "#error=";
					fragmentParts[2] = error;
					ArrayHelper.concatAll(fragmentLocation,fragmentParts);
					responseParams.setLocation(fragmentLocation[0]);
					break;
				case 1:
					String[] queryLocation = new String[1];
					ArrayHelper.initStrings(queryLocation,0);
					queryLocation[0] = "";
					String[] queryParts = new String[3];
					ArrayHelper.initStrings(queryParts,0);
					queryParts[0] = responseParams.getLocation();
					queryParts[1] = "&error=";
					queryParts[2] = error;
					ArrayHelper.concatAll(queryLocation,queryParts);
					responseParams.setLocation(queryLocation[0]);
					if ((state != null ? state.length() : 0) > 0)
					{
						String[] stateLocation = new String[1];
						ArrayHelper.initStrings(stateLocation,0);
						stateLocation[0] = "";
						String[] stateParts = new String[3];
						ArrayHelper.initStrings(stateParts,0);
						stateParts[0] = responseParams.getLocation();
						stateParts[1] = "&state=";
						stateParts[2] = state;
						ArrayHelper.concatAll(stateLocation,stateParts);
						responseParams.setLocation(stateLocation[0]);
					}
					break;
			}
		}
		// The pending session cookie rides on this response, and the field is then handed to
		// releaseString and written back.
		if ((FCurrentCookie != null ? FCurrentCookie.length() : 0) > 0)
		{
			responseParams.getCookies().add(FCurrentCookie);
			String[] cookieHolder = new String[1];
			ArrayHelper.initStrings(cookieHolder,0);
			cookieHolder[0] = FCurrentCookie;
			SBUtils.releaseString(cookieHolder);
			FCurrentCookie = cookieHolder[0];
		}
		// Same rule as in sendAuthRequired: a pending body closes the connection when
		// FCloseConnectionOnUnauthorizedData is set; otherwise both the request and
		// FAllowKeepAlive must allow keep-alive.
		if (FCloseConnectionOnUnauthorizedData && ((FCurrentRequestParams.getContentLength() > 0) || FCurrentRequestParams.getChunked()))
			responseParams.setUseKeepAlive(false);
		else
			responseParams.setUseKeepAlive((FCurrentRequestParams.getKeepAlive() && FAllowKeepAlive));
		sendResponseHeaders(FCurrentRequestParams, responseParams);
		if ((content != null ? content.length : 0) > 0)
			sendResponseData(content);
		responseComplete();
		if (!responseParams.getUseKeepAlive())
		{
			close(true);
			Object[] requestHolder = new Object[1];
			requestHolder[0] = FCurrentRequestParams;
			SBUtils.freeAndNil(requestHolder);
			FCurrentRequestParams = (TElHTTPServerRequestParams) requestHolder[0];
			result = false;
		}
		else
		{
			FConnStage = TSBHTTPServerConnStage.csBody;
			if ((FCurrentRequestParams.getContentLength() < 0) && !FCurrentRequestParams.getChunked())
				FCurrentRequestParams.setContentLength(0L);
			result = true;
		}
		if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
		{
			String[] resultText = new String[1];
			ArrayHelper.initStrings(resultText,0);
			resultText[0] = "";
			ArrayHelper.concat(resultText,"Result: ",SBUtils.sbBoolToStr(result));
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,"HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "SendPageWithStatusCode", resultText[0]);
		}
		return result;
	}

	/**
	 * Plain 302 to url with no error parameters; returns whether the connection stays open.
	 */
	public final boolean sendRedirectTo(String url)
	{
		boolean result;
		if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
		{
			String[] urlText = new String[1];
			ArrayHelper.initStrings(urlText,0);
			urlText[0] = "";
			ArrayHelper.concat(urlText,"URL: ",url);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,"HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "SendRedirectTo", urlText[0]);
		}
		result = sendPageWithStatusCode(302, SBUtils.emptyArray(), url, SBStrUtils.EmptyString, SBStrUtils.EmptyString, SBStrUtils.EmptyString, TSBOAUTH2ErrorReportType.oerNone);
		if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
		{
			String[] resultText = new String[1];
			ArrayHelper.initStrings(resultText,0);
			resultText[0] = "";
			ArrayHelper.concat(resultText,"Result: ",SBUtils.sbBoolToStr(result));
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,"HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "SendRedirectTo", resultText[0]);
		}
		return result;
	}

	/**
	 * The report type matters only when an error is set, which this overload never passes, so it
	 * behaves like the plain redirect.
	 */
	public final boolean sendRedirectTo(String url, TSBOAUTH2ErrorReportType errorReportType)
	{
		boolean result;
		if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
		{
			String[] urlText = new String[1];
			ArrayHelper.initStrings(urlText,0);
			urlText[0] = "";
			ArrayHelper.concat(urlText,"URL: ",url);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,"HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "SendRedirectTo", urlText[0]);
			String[] errorTypeText = new String[1];
			ArrayHelper.initStrings(errorTypeText,0);
			errorTypeText[0] = "";
			ArrayHelper.concat(errorTypeText,"ErrorType: ",SBStrUtils.intToStr(errorReportType.fpcOrdinal()));
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,"HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "SendRedirectTo", errorTypeText[0]);
		}
		result = sendPageWithStatusCode(302, SBUtils.emptyArray(), url, SBStrUtils.EmptyString, SBStrUtils.EmptyString, SBStrUtils.EmptyString, errorReportType);
		if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
		{
			String[] resultText = new String[1];
			ArrayHelper.initStrings(resultText,0);
			resultText[0] = "";
			ArrayHelper.concat(resultText,"Result: ",SBUtils.sbBoolToStr(result));
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,"HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "SendRedirectTo", resultText[0]);
		}
		return result;
	}

	/**
	 * Streams the body through the encoders in reads of 100 KiB until the stream returns 0 or less
	 * or the server becomes inactive.
	 */
	public final void sendResponseData(TElStream stream)
	{
		byte[] buffer = (byte[]) ArrayHelper.resizeArray(new byte[0],new byte[100 * 1024],false, true);
		try
		{
			int readBytes;
			do
			{
				readBytes = stream.read(buffer,0,(buffer != null ? buffer.length : 0));
				if (readBytes > 0)
					sendContentEncodedData(buffer,0,readBytes);
			}
			while (!((readBytes <= 0) || !getActive()));
		}
		finally
		{
			byte[][] bufferHolder = new byte[1][];
			ArrayHelper.initByteArrays(bufferHolder,0);
			bufferHolder[0] = buffer;
			SBUtils.releaseArray(bufferHolder);
		}
	}

	public final void sendResponseData(byte[] buffer)
	{
		sendContentEncodedData(buffer,0,(buffer != null ? buffer.length : 0));
	}

	public final void sendResponseData(byte[] buffer, int bytesToWrite)
	{
		sendContentEncodedData(buffer,0,bytesToWrite);
	}

	public final void sendResponseData(byte[] buffer, int offset, int bytesToWrite)
	{
		sendContentEncodedData(buffer,offset,bytesToWrite);
	}

	/**
	 * Starts a response: checks the license, makes responseParams the current response, derives
	 * the effective settings, writes the header and sets the compressor's coding. Keep-alive needs
	 * both sides, chunking needs HTTP/1.1 and UseChunkedTransfer, and compression needs an
	 * accepted gzip or deflate plus UseCompression. Body writes and a responseComplete call must
	 * follow, and responseComplete frees responseParams.
	 */
	public final void sendResponseHeaders(TElHTTPServerRequestParams requestParams, TElHTTPServerResponseParams responseParams)
	{
		SBUtils.checkLicenseKey();
		if (SBUtils.swSLicenseKeySet() && !SBUtils.swSPackageIncluded(12))
			throw new EElLicenseError("Your ObnoRix license key doesn't enable the requested functionality. Please check if you have a license for the components that you are trying to use.");
		if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
		{
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,"HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "SendResponseHeaders", "RequestParameters:");
			String[] versionText = new String[1];
			ArrayHelper.initStrings(versionText,0);
			versionText[0] = "";
			ArrayHelper.concat(versionText,"HTTPVersion: ",SBStrUtils.intToStr(requestParams.FHTTPVersion.fpcOrdinal()));
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,"HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "SendResponseHeaders", versionText[0]);
			String[] keepAliveText = new String[1];
			ArrayHelper.initStrings(keepAliveText,0);
			keepAliveText[0] = "";
			ArrayHelper.concat(keepAliveText,"KeepAlive: ",SBUtils.sbBoolToStr(requestParams.getKeepAlive()));
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,"HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "SendResponseHeaders", keepAliveText[0]);
			String[] gzipText = new String[1];
			ArrayHelper.initStrings(gzipText,0);
			gzipText[0] = "";
			ArrayHelper.concat(gzipText,"AcceptGzip: ",SBUtils.sbBoolToStr(requestParams.FAcceptGZip));
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,"HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "SendResponseHeaders", gzipText[0]);
			String[] deflateText = new String[1];
			ArrayHelper.initStrings(deflateText,0);
			deflateText[0] = "";
			ArrayHelper.concat(deflateText,"AcceptDeflate: ",SBUtils.sbBoolToStr(requestParams.FAcceptDeflate));
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,"HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "SendResponseHeaders", deflateText[0]);
			String[] preferGzipText = new String[1];
			ArrayHelper.initStrings(preferGzipText,0);
			preferGzipText[0] = "";
			ArrayHelper.concat(preferGzipText,"PreferGzip: ",SBUtils.sbBoolToStr(requestParams.FPreferGzip));
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,"HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "SendResponseHeaders", preferGzipText[0]);
			String[] compressionText = new String[1];
			ArrayHelper.initStrings(compressionText,0);
			compressionText[0] = "";
			ArrayHelper.concat(compressionText,"AcceptCompression: ",SBUtils.sbBoolToStr(requestParams.FAcceptCompression));
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,"HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "SendResponseHeaders", compressionText[0]);
		}
		FCurrentResponseParams = responseParams;
		responseParams.FHTTPVersion = requestParams.FHTTPVersion;
		if (!requestParams.getKeepAlive() || !responseParams.getUseKeepAlive())
			responseParams.FRealKeepAlive = false;
		else
			responseParams.FRealKeepAlive = true;
		// HTTP/1.0 (ordinal 0) has no chunked coding, so chunking is turned off for such clients
		// whatever the response asked for.
		if ((responseParams.FHTTPVersion.fpcOrdinal() == 0) || !responseParams.getUseChunkedTransfer())
			responseParams.FRealChunked = false;
		else
			responseParams.FRealChunked = true;
		// The coding flags copy what the client accepted; composeResponseHeader and the compressor
		// both use them, so the header names the coding that is actually applied.
		responseParams.FGZipped = requestParams.FAcceptGZip;
		responseParams.FDeflated = requestParams.FAcceptDeflate;
		responseParams.FPreferGzip = requestParams.FPreferGzip;
		if (!requestParams.FAcceptCompression || !responseParams.getUseCompression())
			responseParams.FRealCompressed = false;
		else
			responseParams.FRealCompressed = true;
		FRespCompressedProcessor.setCompressionLevel(responseParams.getCompressionLevel());
		byte[] data = composeResponseHeader(responseParams);
		if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
		{
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace,"HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "SendResponseHeaders", "Response:");
			SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace,"HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "SendResponseHeaders", data, 0, (data != null ? data.length : 0));
		}
		// Deflate is the default. Gzip is used as the Content-Encoding header names it: accepted,
		// and preferred or deflate not accepted.
		if (!responseParams.FGZipped || (!responseParams.FPreferGzip && responseParams.FDeflated))
			FRespCompressedProcessor.setDeflated(true);
		else
			FRespCompressedProcessor.setGzipped(true);
		doSendData(data,0,(data != null ? data.length : 0));
		byte[][] dataHolder = new byte[1][];
		ArrayHelper.initByteArrays(dataHolder,0);
		dataHolder[0] = data;
		SBUtils.releaseArray(dataHolder);
	}

	/**
	 * Empty body; the return value is sendPageWithStatusCode's, true while the connection stays
	 * open.
	 */
	public final boolean sendStatusCode(int statusCode)
	{
		return sendPageWithStatusCode(statusCode, SBUtils.emptyArray());
	}

	/**
	 * Last step before TLS: the bytes are chunk-encoded when the current response is chunked and
	 * sent as they are otherwise; the zero-length flush from responseComplete also passes through
	 * here.
	 */
	public final void sendTransferEncodedData(byte[] data, int offset, int length)
	{
		byte[] encodedData = new byte[0];
		if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
		{
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace,"HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "SendTransferEncodedData", "Buffer:");
			SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace,"HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "SendTransferEncodedData", data, offset, length);
		}
		if ((FCurrentResponseParams == null) || !FCurrentResponseParams.FRealChunked)
			doSendData(data,offset,length);
		else
		{
			encodedData = FRespChunkedProcessor.encodeData(data, offset, length);
			doSendData(encodedData,0,(encodedData != null ? encodedData.length : 0));
		}
		byte[][] encodedHolder = new byte[1][];
		ArrayHelper.initByteArrays(encodedHolder,0);
		encodedHolder[0] = encodedData;
		SBUtils.releaseArray(encodedHolder);
	}

	public void setAfterLogoutPage(String value)
	{
		FAfterLogoutPage = value;
	}

	public void setAllowKeepAlive(boolean value)
	{
		FAllowKeepAlive = value;
	}

	public void setAllowOptionsResponseWithoutAuth(boolean value)
	{
		FAllowOptionsResponseWithoutAuth = value;
	}

	public void setApplicationInfoStorage(TElHTTPOAuth2CustomApplicationStorage value)
	{
		FApplicationInfoStorage = value;
	}

	public void setAuthAllowURL(String value)
	{
		FAuthAllowURL = value;
	}

	public void setAuthBasic(boolean value)
	{
		FAuthBasic = value;
	}

	public void setAuthDenyURL(String value)
	{
		FAuthDenyURL = value;
	}

	public void setAuthDigest(boolean value)
	{
		FAuthDigest = value;
	}

	public void setAuthDigestExpire(int value)
	{
		FAuthDigestExpire = value;
	}

	public void setAuthFormLoginFieldName(String value)
	{
		FAuthFormLoginFieldName = value;
	}

	public void setAuthFormPasswordFieldName(String value)
	{
		FAuthFormPasswordFieldName = value;
	}

	public void setAuthFormTemplate(String value)
	{
		FAuthFormTemplate = value;
	}

	public void setAuthRealm(String value)
	{
		FAuthRealm = value;
	}

	public void setAuthWebForm(boolean value)
	{
		FAuthWebForm = value;
	}
  
  public final void setAuthenticationLevel(TSBAuthenticationLevel authenticationLevel ) {
    FServer.setAuthenticationLevel( authenticationLevel );
  }
  
  
  public void setAuthorizationDeniedPage(String authorizationDeniedPage ) {
    this.FAuthorizationDeniedPage = authorizationDeniedPage;
  }
  

  
  public void setAuthorizationURL(String authorizationURL ) {
    this.FAuthorizationURL = authorizationURL;
  }
  
  
  public void setCSRFFieldName(String csrfFieldName ) {
    this.FCSRFFieldName = csrfFieldName;
  }
  
  
  public final void setCertStorage(TElCustomCertStorage certStorage ) {
    FServer.setCertStorage( certStorage );
  }
  
  
  public final void setClientAuthentication(boolean clientAuthentication ) {
    FServer.setClientAuthentication( clientAuthentication );
  }
  
  
  public final void setClientCertStorage(TElCustomCertStorage clientCertStorage ) {
    FServer.setClientCertStorage( clientCertStorage );
  }
  
  
  public void setCloseConnectionOnUnauthorizedData(boolean closeConnectionOnUnauthorizedData ) {
    this.FCloseConnectionOnUnauthorizedData = closeConnectionOnUnauthorizedData;
  }
  
  
  public void setConfirmPageTemplate(String confirmPageTemplate ) {
    this.FConfirmPageTemplate = confirmPageTemplate;
  }
  
  
  public final void setForceCertificateChain(boolean forceCertificateChain ) {
    FServer.setForceCertificateChain( forceCertificateChain );
  }
  
  
  public void setLoginRequestSizeLimit(int loginRequestSizeLimit ) {
    this.FLoginRequestSizeLimit = loginRequestSizeLimit;
  }
  
  
  public void setLoginURL(String loginURL ) {
    this.FLoginURL = loginURL;
  }
  
  
  public void setLogoutURL(String logoutURL ) {
    this.FLogoutURL = logoutURL;
  }
  
  
  public void setMaxLoginAttempts(int maxLoginAttempts ) {
    this.FMaxLoginAttempts = maxLoginAttempts;
  }
  
  
  /**
   * Each event setter copies the handler into the existing field instead of replacing the field,
   * so the do* methods keep reading the same object.
   */
  public void setOnAfterAuthorization(TSBHTTPAfterAuthorizationEvent onAfterAuthorization) {
    onAfterAuthorization.fpcDeepCopy(FOnAfterAuthorization);
  }
  
  
  public void setOnAuthenticationSucceed(TSBHTTPSessionEvent onAuthenticationSucceed) {
    onAuthenticationSucceed.fpcDeepCopy(FOnAuthenticationSucceed);
  }
  
  
  public void setOnAuthorizationDenied(TSBHTTPSessionEvent onAuthorizationDenied) {
    onAuthorizationDenied.fpcDeepCopy(FOnAuthorizationDenied);
  }
  
  
  public void setOnBeforeWebSocketServerUsed(TSBHTTPBeforeWebSocketServerUsedEvent onBeforeWebSocketServerUsed) {
    onBeforeWebSocketServerUsed.fpcDeepCopy(FOnBeforeWebSocketServerUsed);
  }
  
  
  public void setOnCertificateURLs(TSBCertificateURLsEvent onCertificateURLs) {
    onCertificateURLs.fpcDeepCopy(FOnCertificateURLs);
  }
  
  
  public void setOnCertificateValidate(TSBCertificateValidateEvent onCertificateValidate) {
    onCertificateValidate.fpcDeepCopy(FOnCertificateValidate);
  }
  
  
  public void setOnCiphersNegotiated(TNotifyEvent onCiphersNegotiated) {
    onCiphersNegotiated.fpcDeepCopy(FOnCiphersNegotiated);
  }
  
  
  public void setOnCloseConnection(TSBCloseConnectionEvent onCloseConnection) {
    onCloseConnection.fpcDeepCopy(FOnCloseConnection);
  }
  
  
  public void setOnData(TSBDataEvent onData) {
    onData.fpcDeepCopy(FOnData);
  }
  
  
  public void setOnExtensionsPrepared(TSBExtensionsPreparedEvent onExtensionsPrepared) {
    onExtensionsPrepared.fpcDeepCopy(FOnExtensionsPrepared);
  }
  
  
  public void setOnExtensionsReceived(TSBExtensionsReceivedEvent onExtensionsReceived) {
    onExtensionsReceived.fpcDeepCopy(FOnExtensionsReceived);
  }
  
  
  public void setOnGetSrpDb(TSBServerSrpDbNeededEvent onGetSrpDb) {
    onGetSrpDb.fpcDeepCopy(FSRPDbNeeded);
  }
  
  
  public void setOnGetUserDigestAuthInfo(TSBGetUserDigestAuthInfoEvent onGetUserDigestAuthInfo) {
    onGetUserDigestAuthInfo.fpcDeepCopy(FOnGetUserDigestAuthInfo);
  }
  
  
  public void setOnKeyNeeded(TSBServerKeyNeededEvent onKeyNeeded) {
    onKeyNeeded.fpcDeepCopy(FOnKeyNeeded);
  }
  
  
  public void setOnOAuth2ClientCredentialsGrantTypeRequested(TSBOAuth2GrantTypeRequestedEvent onOAuth2ClientCredentialsGrantTypeRequested) {
    onOAuth2ClientCredentialsGrantTypeRequested.fpcDeepCopy(FOnOAuth2ClientCredentialsGrantTypeRequested);
  }
  
  
  public void setOnOAuth2PasswordGrantTypeRequested(TSBOAuth2GrantTypeRequestedEvent onOAuth2PasswordGrantTypeRequested) {
    onOAuth2PasswordGrantTypeRequested.fpcDeepCopy(FOnOAuth2PasswordGrantTypeRequested);
  }
  
  
  public void setOnOpenConnection(TSBOpenConnectionEvent onOpenConnection) {
    onOpenConnection.fpcDeepCopy(FOnOpenConnection);
  }
  
  
  public void setOnPreparedHeaders(TSBHTTPHeadersEvent onPreparedHeaders) {
    onPreparedHeaders.fpcDeepCopy(FOnPreparedHeaders);
  }
  
  
  public void setOnReceive(TSBReceiveEvent onReceive) {
    onReceive.fpcDeepCopy(FOnReceive);
  }
  
  
  public void setOnRenegotiationStart(TSBRenegotiationStartEvent onRenegotiationStart) {
    onRenegotiationStart.fpcDeepCopy(FOnRenegotiationStart);
  }
  
  
  public void setOnRequestBodyReceived(TSBHTTPRequestBodyEvent onRequestBodyReceived) {
    onRequestBodyReceived.fpcDeepCopy(FOnRequestBodyReceived);
  }
  
  
  public void setOnRequestHeadersReceived(TSBHTTPRequestHeadersEvent onRequestHeadersReceived) {
    onRequestHeadersReceived.fpcDeepCopy(FOnRequestHeadersReceived);
  }
  
  
  public void setOnSSLError(TSBErrorEvent onSSLError) {
    onSSLError.fpcDeepCopy(FOnSSLError);
  }
  
  
  public void setOnSend(TSBSendEvent onSend) {
    onSend.fpcDeepCopy(FOnSend);
  }
  
  
  public void setOnSessionCreate(TSBHTTPSessionCreateEvent onSessionCreate) {
    onSessionCreate.fpcDeepCopy(FOnSessionCreate);
  }
  
  
  public void setOnSessionDestroy(TSBHTTPSessionEvent onSessionDestroy) {
    onSessionDestroy.fpcDeepCopy(FOnSessionDestroy);
  }
  
  
  public void setOnSessionUpdate(TSBHTTPSessionEvent onSessionUpdate) {
    onSessionUpdate.fpcDeepCopy(FOnSessionUpdate);
  }
  
  
  public void setOnVerifyUserAuthInfo(TSBVerifyUserAuthInfoEvent onVerifyUserAuthInfo) {
    onVerifyUserAuthInfo.fpcDeepCopy(FOnVerifyUserAuthInfo);
  }
  
  
  public void setOnWebSocketConnectionEstablished(TSBHTTPWebSocketConnectionEstablishedEvent onWebSocketConnectionEstablished) {
    onWebSocketConnectionEstablished.fpcDeepCopy(FOnWebSocketConnectionEstablished);
  }
  
  
  public final void setRenegotiationAttackPreventionMode(TSBRenegotiationAttackPreventionMode renegotiationAttackPreventionMode ) {
    setSSLRenegotiationAttackPreventionMode( renegotiationAttackPreventionMode );
  }
  
  
  public final void setSRPCredentialStore(TElSRPCredentialStore sRPCredentialStore ) {
    FServer.setSRPCredentialStore( sRPCredentialStore );
  }
  
  
  public final void setSSLAuthenticationLevel(TSBAuthenticationLevel sSLAuthenticationLevel ) {
    setAuthenticationLevel( sSLAuthenticationLevel );
  }
  
  
  public final void setSSLCipherSuite(short i, boolean b ) {
    FServer.setCipherSuite( i, b );
  }
  
  
  public final void setSSLCipherSuitePriority(short i, int b ) {
    FServer.setCipherSuitePriority( i, b );
  }
  
  
  public final void setSSLClientAuthentication(boolean sSLClientAuthentication ) {
    setClientAuthentication( sSLClientAuthentication );
  }
  
  
  public final void setSSLCompressionAlgorithm(short i, boolean b ) {
    FServer.setCompressionAlgorithm( i, b );
  }
  
  
  public final void setSSLForceCertificateChain(boolean sSLForceCertificateChain ) {
    setForceCertificateChain( sSLForceCertificateChain );
  }
  
  
  public final void setSSLMode(boolean sSLMode ) {
    FServer.setEnabled( sSLMode );
  }
  
  
  public final void setSSLOptions(short sSLOptions ) {
    FServer.setOptions( sSLOptions );
  }
  
  
  public final void setSSLRenegotiationAttackPreventionMode(TSBRenegotiationAttackPreventionMode sSLRenegotiationAttackPreventionMode ) {
    FServer.setRenegotiationAttackPreventionMode( sSLRenegotiationAttackPreventionMode );
  }
  
  
  public final void setSSLSessionPool(TElSessionPool sSLSessionPool ) {
    FServer.setSessionPool( sSLSessionPool );
  }
  
  
  public final void setSSLVersions(short sSLVersions ) {
    FServer.setVersions( sSLVersions );
  }
  
  
  public void setSendForbiddenAuto(boolean sendForbiddenAuto ) {
    this.FSendForbiddenAuto = sendForbiddenAuto;
  }
  
  
  public void setSessionCookieName(String sessionCookieName ) {
    this.FSessionCookieName = sessionCookieName;
  }
  
  
  /**
   * A session manager turns on cookie sessions in parseHeader and makes web-form mode require a
   * login.
   */
  public void setSessionManager(TElHTTPCustomSessionManager sessionManager ) {
    this.FSessionManager = sessionManager;
  }
  
  
  public void setSessionTTL(int sessionTTL ) {
    this.FSessionTTL = sessionTTL;
  }
  
  
  public void setTokenLength(int tokenLength ) {
    this.FTokenLength = tokenLength;
  }
  
  
  public void setTokenTTL(int tokenTTL ) {
    this.FTokenTTL = tokenTTL;
  }
  
  
  public void setTokenType(String tokenType ) {
    this.FTokenType = tokenType;
  }
  
  
  public void setTokenURL(String tokenURL ) {
    this.FTokenURL = tokenURL;
  }
  
  
  public void setUseCSRFAttacksProtection(boolean useCSRFAttacksProtection ) {
    this.FUseCSRFAttacksProtection = useCSRFAttacksProtection;
  }
  
  
  /**
   * The OAuth2 endpoints also need setApplicationInfoStorage; without it the token and
   * authorization URLs are not handled.
   */
  public void setUseOAuth2(boolean useOAuth2 ) {
    this.FUseOAuth2 = useOAuth2;
  }
  
  
  /**
   * Fills CustomHeaders with the pieces of data between separators, including the piece after the
   * last separator. With CRLF, "GET / HTTP/1.1\r\nHost: a" gives "GET / HTTP/1.1" and "Host: a".
   * The list is cleared first, so it holds only this request's lines.
   */
  public final void splitHeaders(byte[] data, byte[] separator) {
    FCurrentRequestParams.getCustomHeaders().clear();
    int len = data != null ? (int) (data.length - ((int) (0))) : 0;
    int sepLen = separator != null ? (int) (separator.length - ((int) (0))) : 0;
    int ind = 0;
    String item;
    do {
      int tmp = SBStrUtils.sbPos(separator, data, ind);
      if (tmp != -1) {
        item = SBUtils.stringOfBytes(SBStrUtils.sbCopy(data, ind, tmp - ((int) (ind))));
        ind = tmp + sepLen;
      }
      else {
        item = SBUtils.stringOfBytes(SBStrUtils.sbCopy(data, ind, len - ((int) (ind))));
        ind = -1;
      }
  
      FCurrentRequestParams.getCustomHeaders().add(item);
    }
    while (!(ind == -1));
    String[] tmpData = new String[1];
    ArrayHelper.initElement(tmpData, 0);
    tmpData[0] = item;
    SBUtils.releaseString(tmpData);
  }

  /**
   * Gives direct access to the owned TLS server; its event handlers were bound to this object by
   * the constructor, and the request flow depends on them staying in place.
   */
  public final TElSSLServer getServer() {
    return FServer;
  }
  
  
  /**
   * Checks the age encoded at the start of a Digest nonce built by addAuthHeaders. With
   * FAuthDigestExpire at 0 or less, every nonce passes. Otherwise the first 20 characters are
   * base64-decoded into a UTC time, and the nonce is valid while that time plus FAuthDigestExpire
   * seconds is not before now: with 300, a nonce issued at time T passes until T plus 300 seconds.
   * An unreadable or expired nonce gets a 401 marked stale=TRUE.
   */
  public final boolean validateDigestNonce(String nonce) {
    boolean result;
    if (SBDumper.Dumper != null  &&  SBDumper.Dumper.getLevel().fpcOrdinal() != 0 ) {
      String[] tmp = new String[1];
      ArrayHelper.initElement(tmp, 0);
      tmp[0] = "";
      ArrayHelper.concat(tmp, "Nonce: ", nonce);
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "ValidateDigestNonce", tmp[0]);
      String[] tmp1 = new String[1];
      ArrayHelper.initElement(tmp1, 0);
      tmp1[0] = "";
      ArrayHelper.concat(tmp1, "AuthDigestExpire: ", SBStrUtils.intToStr(FAuthDigestExpire));
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "ValidateDigestNonce", tmp1[0]);
    } 
    if (FAuthDigestExpire <= 0) {
      result = true;
    }
    else {
      try {
        String dnt;
        dnt = SBEncoding.base64DecodeString(SBStrUtils.stringSubstring(nonce, 1, 20));
        Date tDate = SBUtils.utcTimeToDateTime(dnt, false);
        tDate = SBUtils.dateTimeAddSeconds(tDate, FAuthDigestExpire);
        String[] tmp = new String[1];
        ArrayHelper.initElement(tmp, 0);
        tmp[0] = dnt;
        SBUtils.releaseString(tmp);
        result = SBUtils.dateTimeCompare(tDate, SBUtils.dateTimeUtcNow()) >= 0;
      }
      catch(Exception tempRecVar) {
   {
          if (SBDumper.Dumper != null  &&  SBDumper.Dumper.getLevel().fpcOrdinal() != 0 ) {
            SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug, "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "ValidateDigestNonce", tempRecVar);
          } 
          result = false;
        } }
      if (!result) {
        sendAuthRequired(true);
      } 
    } 
    if (SBDumper.Dumper != null  &&  SBDumper.Dumper.getLevel().fpcOrdinal() != 0 ) {
      String[] tmp2 = new String[1];
      ArrayHelper.initElement(tmp2, 0);
      tmp2[0] = "";
      ArrayHelper.concat(tmp2, "Result: ", SBUtils.sbBoolToStr(result));
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "ValidateDigestNonce", tmp2[0]);
    } 
    return result;
  }
  
  // Rethrows any throwable without declaring it.
  private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
    // The unchecked cast to T is erased at run time, so the original throwable is thrown
    // unchanged; the RuntimeException return type lets callers write throw rethrow$(e).
    throw (T) thrown;
  }
}
