package obnorix.HTTP.Server;

import support.ArrayHelper;
import app.crypto.support.DestructibleObject;

import obnorix.Base.EConvertError;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBDumper;
import obnorix.Base.SBEncoding;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElMemoryCertStorage;
import obnorix.Base.TElStringList;
import obnorix.Base.TElTransportControlBase;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TElX509CertificateValidateResult;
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
import obnorix.HTTP.TElHTTPChunkedProcessor;
import obnorix.HTTP.TElHTTPCompressedProcessor;
import obnorix.SSL.IElSSLCertificateHandlerContainer;
import obnorix.SSL.Server.TElSSLServer;
import obnorix.SSL.Server.TSBCertificateURLsEvent;
import obnorix.SSL.Server.TSBServerKeyNeededEvent;
import obnorix.SSL.Server.TSBServerSrpDbNeededEvent;
import obnorix.SSL.TElClientCertURLsSSLExtension;
import obnorix.SSL.TElSSLCertificateTypeHandler;
import obnorix.SSL.TSBCiphersNegotiatedEvent;
import obnorix.SSL.TSBExtensionsPreparedEvent;
import obnorix.SSL.TSBExtensionsReceivedEvent;
import obnorix.SSL.TSBRenegotiationStartEvent;
import obnorix.SSL.TSBSSLExtensionDisposition;

/**
 * HTTPS server that owns its TLS engine (FServer), one chunked and one compressed processor for
 * each direction, and an optional WebSocket server. Certificate type handlers and TLS template
 * settings are passed straight to FServer.
 */
public class TElHTTPSServer extends TElTransportControlBase implements IElSSLCertificateHandlerContainer {
    protected TElHTTPServerRequestParams FCurrentRequestParams;
    protected TElHTTPServerResponseParams FCurrentResponseParams;
    protected byte[] FInBuffer;
    protected TElSSLServer FServer;
    protected TElHTTPChunkedProcessor FReqChunkedProcessor;
    protected TElHTTPChunkedProcessor FRespChunkedProcessor;
    protected TElHTTPCompressedProcessor FReqCompressedProcessor;
    protected TElHTTPCompressedProcessor FRespCompressedProcessor;
    protected TElWebSocketServer FWSServer;
    protected boolean FSendForbiddenAuto;
    protected String FAuthRealm;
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

    public static void fpc_init_typed_consts_helper() {
    }

    /**
     * Appends one WWW-Authenticate line for each enabled scheme, so with both Basic and Digest on
     * the list gets two entries. With neither on, it gets none.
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
                    basicParts[1] = getAuthRealm();
                    basicParts[2] = "\"";
                    ArrayHelper.concatAll(basicHeader, basicParts);
                    list.add(basicHeader[0]);
                }
            }

            // Builds: Digest realm="R", qop="auth", nonce="<nonce>", opaque="<opaque>", with ",
            // stale=TRUE" appended only when stale is set. A new nonce and opaque are generated on
            // every call.
            if (getAuthDigest()) {
                {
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
                    // Five random bytes give ten characters when each byte becomes two hex digits.
                    // The padding below brings any shorter result up to ten with '0'.
                    byte[] nonceBytes = SBHTTPSServer.generateRandomArray(5);
                    String nonceHex = SBStrUtils.lowerCase(
                            SBBufferUtils.binaryToString(nonceBytes));
                    String timeStamp = SBEncoding.base64EncodeString(
                            SBDateUtils.dateTimeToUTCTime(SBDateUtils.dateTimeUtcNow(), false),
                            true
                    );
                    // The nonce is the encoded current time followed by the zero-padded random hex
                    String[] nonceHolder = new String[1];
                    ArrayHelper.initStringSlot(nonceHolder, 0);
                    nonceHolder[0] = nonceHex;
                    int nonceHexLength = nonceHex == null ? 0 : nonceHex.length();
                    ArrayHelper.concat(timeStamp, SBStrUtils.suffixString(
                            nonceHex, 10 - nonceHexLength, (char) 48
                    ), nonceHolder);
                    String nonce = nonceHolder[0];
                    {
                        // Closes the nonce value and opens the opaque attribute, so the nonce must
                        // already be complete at this point.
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
                        // The random nonce bytes and the nonce string are already copied into
                        // header, so they can be released here before the opaque part is built.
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
                    // Sixteen random bytes give 32 hex characters. Unlike the nonce, any shortfall
                    // is padded at the front.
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
                    // Per the Digest scheme, stale=TRUE tells the client that its earlier
                    // credentials were right but the nonce was old, so it may retry with the new
                    // nonce without asking the user again.
                    if (stale) {
                        String[] staleHeader = new String[1];
                        ArrayHelper.initStringSlot(staleHeader, 0);
                        staleHeader[0] = header;
                        ArrayHelper.concat(header, ", stale=TRUE", staleHeader);
                        header = staleHeader[0];
                    }
                    list.add(header);
                    {
                        // Released only after list.add, because header was built from opaque.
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
        FServer.addCertTypeHandler(handler);
    }

    public final void assignTLSParamsFromTemplate(TElSSLServer template) throws EConvertError {
        FServer.assignFromTemplate(template);
    }

    /**
     * Returns true when the request needs no authentication (RequireAuth off or SkipAuth on). Any
     * branch that returns false has either sent a response already or left the request unanswered,
     * as described below.
     */
    public final boolean checkAuthorization() {
        AuthCheckVars vars = new AuthCheckVars();
        vars.self = this;

        {

            if (FCurrentRequestParams.getRequireAuth() && !vars.self.FCurrentRequestParams.getSkipAuth()) {
                {
                    if (vars.self.getAuthWebForm()) {
                        if (vars.self.FCurrentSession != null &&
                                !vars.self.FCurrentSession.getAuthenticated()) {
                            vars.self.sendAuthRequiredPage();
                            return false;
                        }
                    } else {
                        // A header that is present but names a disabled or unknown scheme returns
                        // false without sending a challenge. Only a missing or empty header gets
                        // the 401-style challenge.
                        if (!SBStrUtils.stringIsEmpty(vars.self.FCurrentRequestParams.getAuthorization())) {
                            // The scheme is matched case-insensitively because the header is
                            // upper-cased first. The credentials start at a fixed offset: 7 for
                            // BASIC (5 letters) and 8 for DIGEST (6 letters).
                            if (vars.self.getAuthBasic() && SBStrUtils.stringStartsWith(
                                    SBStrUtils.stringToUpper(vars.self.FCurrentRequestParams.getAuthorization()), "BASIC")) {
                                return TSBBoolean.assign(checkBasicAuth(vars, SBStrUtils.stringSubstring(
                                        vars.self.FCurrentRequestParams.getAuthorization(), 7)));
                            } else {
                                if (vars.self.getAuthDigest() && SBStrUtils.stringStartsWith(
                                        SBStrUtils.stringToUpper(vars.self.FCurrentRequestParams.getAuthorization()), "DIGEST")) {
                                    return TSBBoolean.assign(checkDigestAuth(vars, SBStrUtils.stringSubstring(
                                            vars.self.FCurrentRequestParams.getAuthorization(), 8)));
                                }
                                return false;
                            }
                        } else {
                            // false means a fresh challenge, not a stale one, because no
                            // credentials were supplied.
                            vars.self.sendAuthRequired(false);
                            return false;
                        }
                    }
                }
            }

            return true;
        }
    }

    /**
     * Handlers are bound by method name strings, so renaming doIt-style methods or changing their
     * parameter lists is not caught at compile time. Each Class[] must match the handler's
     * parameters exactly.
     */
    public TElHTTPSServer() {
        super();
        FServer = new TElSSLServer();
        // TLS events are routed to this server's handlers, looked up by name and parameter types
        FServer.setOnSend(new TSBSendEvent(this, "doSend", new Class[] {DestructibleObject.class, byte[].class}));
        FServer.setOnReceive(new TSBReceiveEvent(this, "doReceive", new Class[] {DestructibleObject.class, byte[].class, int.class, TSBInteger.class}));
        FServer.setOnData(new TSBDataEvent(this, "intDoData", new Class[] {DestructibleObject.class, byte[].class}));
        FServer.setOnOpenConnection(new TSBOpenConnectionEvent(this, "doOpenConnection", new Class[] {DestructibleObject.class}));
        FServer.setOnCertificateValidate(new TSBCertificateValidateEvent(this, "doCertificateValidate", new Class[] {DestructibleObject.class, TElX509Certificate.class, TElX509CertificateValidateResult.class}));
        FServer.setOnCiphersNegotiated(new TSBCiphersNegotiatedEvent(this, "doCiphersNegotiated", new Class[] {DestructibleObject.class}));
        FServer.setOnError(new TSBErrorEvent(this, "doSSLError", new Class[] {DestructibleObject.class, int.class, boolean.class, boolean.class}));
        FServer.setOnExtensionsReceived(new TSBExtensionsReceivedEvent(this, "doExtensionsReceived", new Class[] {DestructibleObject.class, TSBSSLExtensionDisposition.class}));
        FServer.setOnExtensionsPrepared(new TSBExtensionsPreparedEvent(this, "doExtensionsPrepared", new Class[] {DestructibleObject.class, TSBSSLExtensionDisposition.class}));
        FServer.setOnKeyNeeded(new TSBServerKeyNeededEvent(this, "doKeyNeeded", new Class[] {DestructibleObject.class, byte[].class, TSBInteger.class}));
        FServer.setOnCloseConnection(new TSBCloseConnectionEvent(this, "doCloseConnection", new Class[] {DestructibleObject.class, TSBCloseReason.class}));
        FServer.setOnRenegotiationStart(new TSBRenegotiationStartEvent(this, "doRenegotiationStart", new Class[] {DestructibleObject.class, boolean.class, TSBBoolean.class}));
        FServer.setOnCertificateURLs(new TSBCertificateURLsEvent(this, "doCertificateURLs", new Class[] {DestructibleObject.class, TElClientCertURLsSSLExtension.class, TElMemoryCertStorage.class}));
        FServer.setOnGetSrpDb(new TSBServerSrpDbNeededEvent(this, "doGetSrpDb", new Class[] {DestructibleObject.class, String.class, byte[].class, byte[].class, byte[].class, byte[].class}));
        FReqChunkedProcessor = new TElHTTPChunkedProcessor();
        FRespChunkedProcessor = new TElHTTPChunkedProcessor();
        FReqCompressedProcessor = new TElHTTPCompressedProcessor();
        FRespCompressedProcessor = new TElHTTPCompressedProcessor();
        // The WebSocket server starts absent. Destroy and close check it for null before use.
        FWSServer = null;
        FSendForbiddenAuto = true;
        FAuthRealm = "ObnoRix";
        FCloseConnectionOnUnauthorizedData = true;
        FAuthWebForm = false;
        FLoginURL = "/sbb/login";
        FLogoutURL = "/sbb/logout";
        // The %URL%, %LOGIN%, %PASSWORD%, %CSRF% and %CSRF_TOKEN% tokens are placeholders. Keep
        // them intact when editing the markup.
        FAuthFormTemplate = "<html><head><title>HTTP Login Page</title></head><body><center>"
                + "<h1>Enter login credentials</h2>" + "<form action=\"%URL%\" method=\"POST\">"
                + "Login:<br/>" + "<input type=\"text\" name=\"%LOGIN%\"/><br/>" + "Password:<br/>"
                + "<input type=\"password\" name=\"%PASSWORD%\"/><br/>"
                + "<input type=\"hidden\" name=\"%CSRF%\" value=\"%CSRF_TOKEN%\"/>"
                + "<input type=\"submit\" value=\"Login\"/>"
                + "</form></center></body></html>";
        // 10 * 1024 = 10,240 bytes.
        FLoginRequestSizeLimit = 10 * 1024;
        // 30 * 60 * 1000 = 1,800,000, which reads as thirty minutes in milliseconds. FTokenTTL
        // below is a plain 3600 with no 1000 factor.
        FSessionTTL = 30 * 60 * 1000;
        FTokenTTL = 3600;
        FSessionCookieName = "SECUREBLACKBOXSESSION";
        FCurrentSession = null;
        // These defaults fill the %LOGIN%, %PASSWORD% and %CSRF% field names, so a changed
        // template and changed names must still agree.
        FAuthFormLoginFieldName = "login";
        FAuthFormPasswordFieldName = "password";
        FCSRFFieldName = "_csrf";
        FAfterLogoutPage = "/";
        FUseOAuth2 = false;
        FAuthorizationURL = "/oauth";
        FTokenURL = "/token";
        FAuthDenyURL = "/oauth/deny";
        FAuthAllowURL = "/oauth/allow";
        // The %APPNAME%, %SCOPE%, %ALLOW_URL% and %DENY_URL% tokens are placeholders. The Yes and
        // No buttons only navigate to the allow and deny URLs.
        FConfirmPageTemplate = "<html><head><title>ObnoRix OAuth2 Confirmation Page</title></head><body>"
                + "<center><h1>An application would like to connect to your account!</h1>"
                + "<h2>The application %APPNAME% would like the ability to access:" + "</h2><h3>%SCOPE%</h3>"
                + "<button type=\"button\" id=\"yes\">Yes</button>"
                + "<button type=\"button\" id=\"no\">No</button></center>" + "<script>"
                + "document.getElementById('yes').onclick = function() {"
                + "window.location = \"%ALLOW_URL%\";" + "};" + "document.getElementById('no').onclick = function() {"
                + "window.location = \"%DENY_URL%\";" + "};</script>"
                + "</body></html>";
        FCurrentCookie = SBStrUtils.EmptyString;
        FTokenType = "Bearer";
        FAuthorizationDeniedPage = SBStrUtils.EmptyString;
        FFireOnBodyEvent = true;
        FTokenLength = 40;
        FUseCSRFAttacksProtection = true;
        FMaxLoginAttempts = 3;
        FAllowOptionsResponseWithoutAuth = false;
    }

    /**
     * Each owned object is passed in a one-element holder so that freeAndNil can clear the slot,
     * and the field is then read back from the holder. The same pattern is used for byte arrays
     * and strings through releaseArray and releaseString.
     */
    @Override
    public void Destroy() {

        // The WebSocket server is freed before FServer, the same order close() uses for shutdown.
        if (FWSServer != null) {

            Object[] holder = new Object[1];
            holder[0] = FWSServer;
            SBUtils.freeAndNil(holder);
            FWSServer = (TElWebSocketServer) holder[0];
        }

        {

            Object[] holder = new Object[1];
            holder[0] = FServer;
            SBUtils.freeAndNil(holder);
            FServer = (TElSSLServer) holder[0];
        }

        {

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

            byte[][] holder = new byte[1][];
            ArrayHelper.initByteSlot(holder, 0);
            holder[0] = FInBuffer;
            SBUtils.releaseArray(holder);
            FInBuffer = holder[0];
        }

        {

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

        // Runs last, after every owned field has been released.
        super.Destroy();
    }

    @Override
    public void close(boolean silent) {
        // Logs only when a dumper exists and its level is above zero, so the message string is not
        // built otherwise.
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
            // A silent close does not wait for the WebSocket layer to finish. A non-silent close
            // blocks in this loop for as long as FWSServer reports itself active.
            if (!silent) {
                // Keep pumping TLS data until the WebSocket layer has finished closing
                while (FWSServer.getActive()) {
                    FServer.dataAvailable();
                }
            }
        }
        // The TLS connection is closed only after the WebSocket layer above it.
        FServer.close(silent);
        // Resetting both compression processors means the next connection does not inherit
        // compression state from this one.
        FReqCompressedProcessor.reset();
        FRespCompressedProcessor.reset();
    }

}
