package obnorix.HTTP.Server;

import app.crypto.support.ArrayHelper;
import app.crypto.support.DestructibleObject;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElMemoryCertStorage;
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
import obnorix.Base.TSBInteger;
import obnorix.Base.TSBOpenConnectionEvent;
import obnorix.Base.TSBReceiveEvent;
import obnorix.Base.TSBSendEvent;
import obnorix.Base.TSBString;
import obnorix.HTTP.TElHTTPChunkedProcessor;
import obnorix.HTTP.TElHTTPCompressedProcessor;
import obnorix.HTTP.TSBHTTPHeadersEvent;
import obnorix.SSL.IElSSLCertificateHandlerContainer;
import obnorix.SSL.Server.TElSSLServer;
import obnorix.SSL.Server.TSBCertificateURLsEvent;
import obnorix.SSL.Server.TSBServerKeyNeededEvent;
import obnorix.SSL.Server.TSBServerSrpDbNeededEvent;
import obnorix.SSL.TElClientCertURLsSSLExtension;
import obnorix.SSL.TSBCiphersNegotiatedEvent;
import obnorix.SSL.TSBExtensionsPreparedEvent;
import obnorix.SSL.TSBExtensionsReceivedEvent;
import obnorix.SSL.TSBRenegotiationStartEvent;
import obnorix.SSL.TSBSSLExtensionDisposition;

/**
 * HTTPS server control built on an SSL server. The do* methods forward SSL-layer callbacks to this
 * control's own events, always passing this control as the sender in place of the sender they
 * receive.
 */
public class TElHTTPSServer extends TElTransportControlBase implements
        IElSSLCertificateHandlerContainer {

    protected boolean FAllowKeepAlive;
    protected TElHTTPOAuth2CustomApplicationStorage FApplicationInfoStorage;
    protected boolean FAuthBasic;
    protected boolean FAuthDigest;
    protected int FAuthDigestExpire;
    protected boolean FCollectReceivedData;
    protected byte[] FCollectedData;
    protected TSBHTTPServerConnStage FConnStage;
    protected TElHTTPServerRequestParams FCurrentRequestParams;
    protected TElHTTPServerResponseParams FCurrentResponseParams;
    protected byte[] FInBuffer;
    protected TElHTTPCustomSessionManager FSessionManager;
    /**
     * Every event holder is created with the object, so the handler checks below never meet a null
     * holder.
     */
    protected TSBServerSrpDbNeededEvent FSRPDbNeeded = new TSBServerSrpDbNeededEvent();
    protected TSBDataEvent FOnData = new TSBDataEvent();
    protected TSBGetUserDigestAuthInfoEvent FOnGetUserDigestAuthInfo = new TSBGetUserDigestAuthInfoEvent();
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

    /**
     * Checks a Digest Authorization header for the current request. Result is true only when the
     * URI matches, credentials are found, the computed hash equals the client's response and the
     * nonce is accepted.
     */
    public static final TSBBoolean checkDigestAuth(SBHTTPSServerNestedVars __nestedFrameVars,
            String AUserParams) {
        TSBBoolean Result = new TSBBoolean();
        TSBString lRealm = new TSBString();
        TSBString lPass = new TSBString();
        // Debug output is written only when a dumper exists and its level is not the lowest one.
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
            String internalObjectID = __nestedFrameVars.self.getInternalObjectID();
            String[] ss = new String[1];
            ArrayHelper.initStrings(ss, 0);
            ss[0] = "";
            ArrayHelper.concat("UserParams: ", AUserParams, ss);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, internalObjectID,
                    "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "CheckDigestAuth", ss[0]);
        }
        TElDigestAuth DigestAuth = new TElDigestAuth();
        try {
            DigestAuth.setRequestMethod(__nestedFrameVars.self.FCurrentRequestParams.FMethodStr);
            DigestAuth.init(AUserParams);
            // Result starts false, so every path that skips the checks below denies access.
            TSBBoolean.assign(false).fpcDeepCopy(Result);
            // The URI inside the digest must equal the requested URL exactly. Otherwise a response
            // computed for one resource could be replayed against another.
            if (DigestAuth.getRequestURI()
                    .equals(__nestedFrameVars.self.FCurrentRequestParams.getURL())) {
                __nestedFrameVars.self.FCurrentRequestParams.setUsername(DigestAuth.getUserName());

                //We first get hash from the database (==lRealm)
                __nestedFrameVars.self.doGetUserDigestAuthInfo(DigestAuth.getUserName(), false,
                        lRealm, Result);
                // A true Result with an empty value means the handler accepted the user without a
                // hash. Only in that case is it asked again, this time for the plain password.
                if (TSBBoolean.and(Result, TSBString.equal(lRealm, ""))) {
                    TSBString.assign("").fpcDeepCopy(lPass);

                    // if we didn't manage to get the hash values then use the password, otherwise prefer to
                    // use the hash values.
                    __nestedFrameVars.self.doGetUserDigestAuthInfo(DigestAuth.getUserName(), true,
                            lPass, Result);
                    // The password is handed to the digest object only when the second lookup
                    // succeeds. A failed lookup leaves Result false, which leads to the
                    // auth-required reply below.
                    if (TSBBoolean.assign(Result)) {
                        lPass.fpcDeepCopy(DigestAuth.FPassword);
                    }
                }

                if (TSBBoolean.assign(Result)) {
                    // lRealm here is either the stored hash or, after the password path, still
                    // empty.
                    String __tempVar0 = DigestAuth.calcHash(TSBString.assign(lRealm));
                    TSBBoolean.assign(__tempVar0.equals(DigestAuth.getResponse()))
                            .fpcDeepCopy(Result);
                    // The computed hash is passed to releaseString once it has been compared, so
                    // it is not kept after this point.
                    String[] ss = new String[1];
                    ArrayHelper.initStrings(ss, 0);
                    ss[0] = __tempVar0;
                    SBUtils.releaseString(ss);
                    if (!(TSBBoolean.assign(Result))) {
                        __nestedFrameVars.self.sendAuthRequired(false);
                    } else {
                        // The nonce is checked only after the hash matches. A rejected nonce makes
                        // Result false, and this path sends no auth-required reply itself.
                        TSBBoolean.assign(
                                __nestedFrameVars.self.validateDigestNonce(DigestAuth.getNonce()))
                                        .fpcDeepCopy(Result);
                    }
                } else {
                    __nestedFrameVars.self.sendAuthRequired(false);
                }
            } else {
                __nestedFrameVars.self.sendAuthRequired(false);
            }
        } finally {
            // The digest object is freed even if a handler throws. freeAndNil also clears the
            // local reference.
            Object[] os = {DigestAuth};
            SBUtils.freeAndNil(os);
            DigestAuth = (TElDigestAuth) os[0];
        }
        // Logs the final outcome, including false results that already triggered an auth-required
        // reply.
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
            String internalObjectID = __nestedFrameVars.self.getInternalObjectID();
            String[] ss = new String[1];
            ArrayHelper.initStrings(ss, 0);
            ss[0] = "";
            ArrayHelper.concat("Result: ", SBUtils.sbBoolToStr(TSBBoolean.assign(Result)), ss);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, internalObjectID,
                    "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "CheckDigestAuth", ss[0]);
        }
        return Result;
    }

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
        // The certificate is marked invalid before the handler runs. With no handler attached,
        // every peer certificate is rejected with reason 0.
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

    public final boolean doGetSrpDb(DestructibleObject Sender, String aIdentity, byte[] aSalt, byte[] aVerifier,
            byte[] aGenerator, byte[] aPrime) {
        // With no handler, the SRP lookup reports failure and the out arrays are left untouched.
        return FSRPDbNeeded.method.method == null ? false
                : FSRPDbNeeded.invoke(TElHTTPSServer.this, aIdentity, aSalt, aVerifier, aGenerator, aPrime);
    }

    /**
     * Returns the key for the given identity and cipher suite, or an empty array when no handler
     * is attached.
     */
    public final byte[] doKeyNeeded(DestructibleObject Sender, byte[] Identity, TSBInteger CipherSuite) {
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "HTTPServer",
                    "SBHTTPSServer", "TElHTTPSServer", "DoKeyNeeded",
                    "Identity:");
            // Both the identity and the returned key bytes go to the debug dump. A null array is
            // dumped with length 0.
            SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "DoKeyNeeded", Identity,
                    0, Identity != null ? (Identity).length : 0);
        }
        // An empty array is the default, so callers get a non-null value when no handler is set.
        byte[] Result = SBUtils.emptyArray();
        if (FOnKeyNeeded.method.method != null) {
            Result = FOnKeyNeeded.invoke(TElHTTPSServer.this, Identity, CipherSuite);
        }
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "HTTPServer",
                    "SBHTTPSServer", "TElHTTPSServer", "DoKeyNeeded",
                    "Result:");
            // The handler may return null, so the length is guarded here as well.
            SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "DoKeyNeeded", Result,
                    0, Result != null ? (Result).length : 0);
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

    public final void doReceive(DestructibleObject ASender, byte[] Buffer, int Size, TSBInteger Written) {
        // Written is reset first. With no handler, the SSL layer is told that no bytes were
        // supplied.
        TSBInteger.assign(0).fpcDeepCopy(Written);
        if (FOnReceive.method.method != null) {
            FOnReceive.invoke(TElHTTPSServer.this, Buffer, Size, Written);
        }
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "HTTPServer",
                    "SBHTTPSServer", "TElHTTPSServer", "DoReceive",
                    "Buffer:");
            // The whole Buffer array is dumped, not only the first Size bytes.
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
     * ADenyIt keeps whatever value the caller set when no handler is attached.
     */
    public final void doRenegotiationStart(DestructibleObject ASender, boolean AInitiatedBySelf, TSBBoolean ADenyIt) {
        if (FOnRenegotiationStart.method.method != null) {
            FOnRenegotiationStart.invoke(TElHTTPSServer.this, AInitiatedBySelf, ADenyIt);
        }
    }

    /**
     * Error details are logged before the handler runs, so they are recorded even if the handler
     * throws.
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

    public final void doSend(DestructibleObject ASender, byte[] Buffer) {
        // Outgoing bytes are dumped at trace level before being handed to the handler.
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
        // Runs once, when the class is loaded.
        fpc_init_typed_consts_helper();
    }
}
