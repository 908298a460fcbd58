package obnorix.HTTPServer;

import app.crypto.support.ArrayHelper;
import app.crypto.support.EventSender;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElMemoryCertStorage;
import obnorix.Base.TElStringList;
import obnorix.Base.TElStringTokenizer;
import obnorix.Base.TElTransportControlBase;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TElX509CertificateValidateResult;
import obnorix.Base.TNotifyEvent;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBCertificateValidateEvent;
import obnorix.Base.TSBCloseConnectionEvent;
import obnorix.Base.TSBCloseReason;
import obnorix.Base.TSBDataEvent;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBErrorEvent;
import obnorix.Base.TSBInteger;
import obnorix.Base.TSBOpenConnectionEvent;
import obnorix.Base.TSBReceiveEvent;
import obnorix.Base.TSBSendEvent;
import obnorix.HTTPCommon.TElHTTPChunkedProcessor;
import obnorix.HTTPCommon.TElHTTPCompressedProcessor;
import obnorix.HTTPCommon.TSBHTTPHeadersEvent;
import obnorix.SSLCommon.IElSSLCertificateHandlerContainer;
import obnorix.SSLCommon.TElClientCertURLsSSLExtension;
import obnorix.SSLCommon.TSBExtensionsPreparedEvent;
import obnorix.SSLCommon.TSBExtensionsReceivedEvent;
import obnorix.SSLCommon.TSBRenegotiationStartEvent;
import obnorix.SSLCommon.TSBSSLExtensionDisposition;
import obnorix.SSLServer.TElSSLServer;
import obnorix.SSLServer.TSBCertificateURLsEvent;
import obnorix.SSLServer.TSBServerKeyNeededEvent;
import obnorix.SSLServer.TSBServerSrpDbNeededEvent;

/**
 * HTTP server running over TLS. It owns a TElSSLServer, routes that server's transport, handshake
 * and data events into handlers on this object, and keeps the parsed state of the current request
 * and response.
 */
public class TElHTTPSServer extends TElTransportControlBase implements IElSSLCertificateHandlerContainer {
    
    /**
     * Events the application subscribes to. Each starts as an empty event object rather than null,
     * so it can be assigned later without a null check.
     */
    protected TSBServerSrpDbNeededEvent FSRPDbNeeded = new TSBServerSrpDbNeededEvent();
    protected TSBDataEvent FOnData = new TSBDataEvent();
    protected TSBGetUserDigestAuthInfoEvent FOnGetUserDigestAuthInfo = new TSBGetUserDigestAuthInfoEvent();
    protected TSBVerifyUserAuthInfoEvent FOnVerifyUserAuthInfo = new TSBVerifyUserAuthInfoEvent();
    protected TSBReceiveEvent FOnReceive = new TSBReceiveEvent();
    protected TSBSendEvent FOnSend = new TSBSendEvent();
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
    protected TSBHTTPRequestHeadersEvent FOnRequestHeadersReceived = new TSBHTTPRequestHeadersEvent();
    protected TSBHTTPAfterAuthorizationEvent FOnAfterAuthorization = new TSBHTTPAfterAuthorizationEvent();
    protected TSBHTTPRequestBodyEvent FOnRequestBodyReceived = new TSBHTTPRequestBodyEvent();
    protected TSBHTTPBeforeWebSocketServerUsedEvent FOnBeforeWebSocketServerUsed = new TSBHTTPBeforeWebSocketServerUsedEvent();
    protected TSBHTTPWebSocketConnectionEstablishedEvent FOnWebSocketConnectionEstablished = new TSBHTTPWebSocketConnectionEstablishedEvent();
    protected TSBHTTPHeadersEvent FOnPreparedHeaders = new TSBHTTPHeadersEvent();
    protected TSBHTTPSessionCreateEvent FOnSessionCreate = new TSBHTTPSessionCreateEvent();
    protected TSBHTTPSessionEvent FOnSessionDestroy = new TSBHTTPSessionEvent();
    protected TSBHTTPSessionEvent FOnSessionUpdate = new TSBHTTPSessionEvent();
    protected TSBHTTPSessionEvent FOnAuthorizationDenied = new TSBHTTPSessionEvent();
    protected TSBHTTPSessionEvent FOnAuthenticationSucceed = new TSBHTTPSessionEvent();
    protected TSBOAuth2GrantTypeRequestedEvent FOnOAuth2PasswordGrantTypeRequested = new TSBOAuth2GrantTypeRequestedEvent();
    protected TSBOAuth2GrantTypeRequestedEvent FOnOAuth2ClientCredentialsGrantTypeRequested = new TSBOAuth2GrantTypeRequestedEvent();
    protected TElSSLServer FServer;
    protected TSBHTTPServerConnStage FConnStage;
    protected boolean FCollectReceivedData;
    protected byte[] FCollectedData;
    protected TElHTTPServerRequestParams FCurrentRequestParams;
    protected TElHTTPServerResponseParams FCurrentResponseParams;
    /**
     * Each direction has its own chunked and compressed processor, so decoding a request body
     * never disturbs the state of an outgoing response.
     */
    protected TElHTTPChunkedProcessor FReqChunkedProcessor;
    protected TElHTTPChunkedProcessor FRespChunkedProcessor;
    protected TElHTTPCompressedProcessor FReqCompressedProcessor;
    protected TElHTTPCompressedProcessor FRespCompressedProcessor;
    protected byte[] FInBuffer;
    protected TElWebSocketServer FWSServer;
    protected boolean FSendForbiddenAuto;
    protected String FAuthRealm;
    protected boolean FAuthDigest;
    protected int FAuthDigestExpire;
    protected boolean FAuthBasic;
    protected TElHTTPCustomSessionManager FSessionManager;
    protected boolean FCloseConnectionOnUnauthorizedData;
    protected boolean FAuthWebForm;
    protected String FLoginURL;
    protected String FLogoutURL;
    protected String FAuthFormTemplate;
    protected int FLoginRequestSizeLimit;
    protected int FSessionTTL;
    protected int FTokenTTL;
    protected String FSessionCookieName;
    protected TElHTTPSession FCurrentSession;
    protected String FAuthFormLoginFieldName;
    protected String FAuthFormPasswordFieldName;
    protected String FCSRFFieldName;
    protected String FAfterLogoutPage;
    protected boolean FUseOAuth2;
    protected TElHTTPOAuth2CustomApplicationStorage FApplicationInfoStorage;
    protected String FAuthorizationURL;
    protected String FTokenURL;
    protected String FAuthDenyURL;
    protected String FAuthAllowURL;
    protected String FConfirmPageTemplate;
    protected String FCurrentCookie;
    protected String FTokenType;
    protected String FAuthorizationDeniedPage;
    protected boolean FFireOnBodyEvent;
    protected int FTokenLength;
    protected boolean FUseCSRFAttacksProtection;
    protected int FMaxLoginAttempts;
    protected boolean FAllowOptionsResponseWithoutAuth;
    protected boolean FAllowKeepAlive;

    /**
     * Reads an Accept-Encoding value into the gzip, deflate and identity flags of the current
     * request. Only codings named in the header are written. Flags for unnamed codings keep their
     * earlier values, and unknown codings are ignored. If a coding appears twice, the later entry
     * wins.
     */
    public final void parseHeaderAcceptEncoding(String headerValue) {
        TElStringList items;
        Object[] tempObject;
        String item;
        String enc;
        String[] stringArray1;
        if ((SBDumper.Dumper != null)) {
            // Logging runs only when a dumper is installed and its level ordinal is not zero.
            if (((SBDumper.Dumper.getLevel()).fpcOrdinal() != 0)) {
                // The message is built in a one-element array because append_String writes its
                // result back into the slot.
                String[] message = new String[]{""};
                ArrayHelper.append_String(message, "HeaderValue: ", headerValue);
                (SBDumper.Dumper).writeString(TSBDumperDetailLevel.ddlDebug, "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "ParseHeaderAcceptEncoding", message[0]);
            }
        }
        TElStringTokenizer tokenizer = new TElStringTokenizer();
        try {
            // Empty tokens are dropped, so "gzip,,deflate" or a trailing comma gives two items.
            // With an empty header, the loop does not run at all.
            tokenizer.setReturnEmptyTokens(false);
            tokenizer.setDelimiters(",");
            tokenizer.setSourceString(headerValue);
            // Tokens are trimmed, so " gzip" still matches. For this reason the branch without
            // parameters needs no trim of its own.
            tokenizer.setTrimSpaces(true);
            items = tokenizer.getAll();
            try {
                // With zero items, this is -1 and the loop body never runs.
                int iter0max = items.getCount() - 1;
                for (int idx0 = 0, iter0size = iter0max + 1; idx0 < iter0size; idx0++) {
                    enc = items.getString(idx0);
                    int pos = SBStrUtils.stringIndexOf(enc, ((char) (';')));
                    // split "coding;params" into the coding name and its parameters
                    if ((pos > 1)) {
                        // The parameter text is uppercased and trimmed so the match against "Q=0"
                        // ignores case and surrounding spaces.
                        item = SBStrUtils.stringToUpper(SBStrUtils.stringTrim(SBStrUtils.stringSubstring(enc, pos)));
                        pos--;
                        enc = SBStrUtils.stringToUpper(SBStrUtils.stringTrim(SBStrUtils.stringSubstring(enc, 1, pos)));
                    }
                    else {
                        // A token with no parameters gets an empty parameter string, which counts
                        // as acceptance below.
                        enc = SBStrUtils.stringToUpper(enc);
                        item = "";
                    }
                    if (ArrayHelper.compare(enc, "GZIP") == 0) {
                        // Only the exact text "Q=0" refuses a coding. Any other parameter text,
                        // such as "Q=0.0" or "Q=0.5", counts as accepted.
                        if (ArrayHelper.compare(item, "Q=0") == 0) {
                            (FCurrentRequestParams).FAcceptGZip = false;
                        }
                        else {
                            (FCurrentRequestParams).FAcceptGZip = true;
                        }
                        // gzip is preferred only when it is the first listed token, and this is
                        // decided by position alone. "gzip;q=0, deflate" still sets FPreferGzip
                        // while clearing FAcceptGZip.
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
                    // releaseString takes its argument through an array slot, so the reference is
                    // wrapped first.
                    stringArray1 = new String[]{item};
                    SBUtils.releaseString(stringArray1);
                }
                // This flag is always rewritten, even for an empty header. It depends only on gzip
                // and deflate; identity does not count as compression.
                if ((((FCurrentRequestParams).FAcceptGZip) || (FCurrentRequestParams).FAcceptDeflate)) {
                    (FCurrentRequestParams).FAcceptCompression = true;
                }
                else {
                    (FCurrentRequestParams).FAcceptCompression = false;
                }
            }
            finally {
                // freeAndNil takes the reference inside an array slot. Java passes references by
                // value, so this is the only way the helper can clear it. The cleared value is
                // then read back into the local variable.
                tempObject = new Object[]{items};
                SBUtils.freeAndNil(tempObject);
                items = (TElStringList) (tempObject[0]);
            }
        }
        finally {
            // The outer finally frees the tokenizer even if getAll throws. The inner finally frees
            // the list.
            tempObject = new Object[]{tokenizer};
            SBUtils.freeAndNil(tempObject);
            tokenizer = (TElStringTokenizer) (tempObject[0]);
        }
    }

    /**
     * Reads a Transfer-Encoding value into flags of the current request. This method only ever
     * sets these flags to true. It never clears them, so a flag set earlier survives a later call.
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
            // Empty tokens are dropped and spaces trimmed, just as for Accept-Encoding, so
            // "chunked, gzip" gives two clean items.
            tokenizer.setReturnEmptyTokens(false);
            tokenizer.setDelimiters(",");
            tokenizer.setSourceString(headerValue);
            tokenizer.setTrimSpaces(true);
            items = tokenizer.getAll();
            try {
                int iter0max = items.getCount() - 1;
                for (int idx0 = 0, iter0size = iter0max + 1; idx0 < iter0size; idx0++) {
                    // The token is uppercased so that matching ignores case. Parameters are not
                    // split off here.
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
                                    // Every token that is not exactly one of the four known
                                    // codings marks the encoding invalid. This includes a known
                                    // coding that carries parameters, such as "gzip;x=1". A single
                                    // bad token is enough, and the flag stays set whatever other
                                    // tokens follow.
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
     * Wires the SSL server to this object and sets the default configuration. Fields not set here
     * keep Java defaults: FAuthBasic, FAuthDigest and FAllowKeepAlive start false, and
     * FAuthDigestExpire starts at 0.
     */
    public TElHTTPSServer() {
        // The SSL server must exist before any of its events can be assigned below.
        FServer = new TElSSLServer();
        TSBSendEvent sendEvent = null;
        // Each handler is given by method name and parameter types. Renaming a handler method or
        // changing its parameters must be mirrored in the matching event here.
        sendEvent = new TSBSendEvent(this, "doSend", new Class[]{EventSender.class, byte[].class});
        FServer.setOnSend(sendEvent);
        TSBReceiveEvent receiveEvent = null;
        receiveEvent = new TSBReceiveEvent(this, "doReceive", new Class[]{EventSender.class, byte[].class, int.class, TSBInteger.class});
        FServer.setOnReceive(receiveEvent);
        TSBDataEvent dataEvent = null;
        // Data received from the SSL server goes to the internal handler intDoData, not directly
        // to the application's FOnData.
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
        FReqChunkedProcessor = new TElHTTPChunkedProcessor();
        FRespChunkedProcessor = new TElHTTPChunkedProcessor();
        FReqCompressedProcessor = new TElHTTPCompressedProcessor();
        FRespCompressedProcessor = new TElHTTPCompressedProcessor();
        // No WebSocket server exists until one is assigned.
        FWSServer = null;
        FSendForbiddenAuto = true;
        FAuthRealm = "ObnoRix";
        // By default, a connection that sends data without authorization is closed.
        FCloseConnectionOnUnauthorizedData = true;
        FAuthWebForm = false;
        FLoginURL = "/sbb/login";
        FLogoutURL = "/sbb/logout";
        // The tokens in percent signs mark where the form action, the field names and the CSRF
        // field name and value go. A replacement template needs the same tokens for the form to
        // post the expected fields.
        FAuthFormTemplate = "<html><head><title>HTTP Login Page</title></head><body><center><h1>Enter login credentials</h2><form action=\"%URL%\" method=\"POST\">Login:<br/><input type=\"text\" name=\"%LOGIN%\"/><br/>Password:<br/><input type=\"password\" name=\"%PASSWORD%\"/><br/><input type=\"hidden\" name=\"%CSRF%\" value=\"%CSRF_TOKEN%\"/><input type=\"submit\" value=\"Login\"/></form></center></body></html>";
        FLoginRequestSizeLimit = 10240;
        FSessionTTL = 1800000;
        FTokenTTL = 3600;
        FSessionCookieName = "SECUREBLACKBOXSESSION";
        FCurrentSession = null;
        FAuthFormLoginFieldName = "login";
        FAuthFormPasswordFieldName = "password";
        // This must match the name the login form uses for its hidden CSRF input.
        FCSRFFieldName = "_csrf";
        FAfterLogoutPage = "/";
        FUseOAuth2 = false;
        FAuthorizationURL = "/oauth";
        FTokenURL = "/token";
        FAuthDenyURL = "/oauth/deny";
        FAuthAllowURL = "/oauth/allow";
        // %APPNAME%, %SCOPE%, %ALLOW_URL% and %DENY_URL% mark where the OAuth2 application name,
        // the requested scope and the two answer URLs go.
        FConfirmPageTemplate = "<html><head><title>ObnoRix OAuth2 Confirmation Page</title></head><body><center><h1>An application would like to connect to your account!</h1><h2>The application %APPNAME% would like the ability to access:</h2><h3>%SCOPE%</h3><button type=\"button\" id=\"yes\">Yes</button><button type=\"button\" id=\"no\">No</button></center><script>document.getElementById('yes').onclick = function() {window.location = \"%ALLOW_URL%\";};document.getElementById('no').onclick = function() {window.location = \"%DENY_URL%\";};</script></body></html>";
        FCurrentCookie = SBStrUtils.EmptyString;
        FTokenType = "Bearer";
        FAuthorizationDeniedPage = SBStrUtils.EmptyString;
        FFireOnBodyEvent = true;
        FTokenLength = 40;
        // CSRF protection is on by default, and a login is limited to three attempts.
        FUseCSRFAttacksProtection = true;
        FMaxLoginAttempts = 3;
        // By default, OPTIONS requests also require authorization.
        FAllowOptionsResponseWithoutAuth = false;
    }
    
    public static void fpc_init_typed_consts_helper() {
    }
}
