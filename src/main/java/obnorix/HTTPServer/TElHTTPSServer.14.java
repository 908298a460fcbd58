package obnorix.HTTPServer;

import java.util.Date;
import runtime.ArrayHelper;
import obnorix.Base.SBDumper;
import obnorix.Base.SBEncoding;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCustomCertStorage;
import obnorix.Base.TElSRPCredentialStore;
import obnorix.Base.TElTransportControlBase;
import obnorix.Base.TNotifyEvent;
import obnorix.Base.TSBCertificateValidateEvent;
import obnorix.Base.TSBCloseConnectionEvent;
import obnorix.Base.TSBDataEvent;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBErrorEvent;
import obnorix.Base.TSBOpenConnectionEvent;
import obnorix.Base.TSBReceiveEvent;
import obnorix.Base.TSBSendEvent;
import obnorix.HTTPCommon.TSBHTTPHeadersEvent;
import obnorix.SSLCommon.IElSSLCertificateHandlerContainer;
import obnorix.SSLCommon.TSBExtensionsPreparedEvent;
import obnorix.SSLCommon.TSBExtensionsReceivedEvent;
import obnorix.SSLCommon.TSBRenegotiationAttackPreventionMode;
import obnorix.SSLCommon.TSBRenegotiationStartEvent;
import obnorix.SSLServer.TElSSLServer;
import obnorix.SSLServer.TElSessionPool;
import obnorix.SSLServer.TSBAuthenticationLevel;
import obnorix.SSLServer.TSBCertificateURLsEvent;
import obnorix.SSLServer.TSBServerKeyNeededEvent;
import obnorix.SSLServer.TSBServerSrpDbNeededEvent;

/**
 * HTTPS server component. It keeps the HTTP login, session, CSRF and OAuth2 settings and event
 * handlers, and passes all TLS settings to the TElSSLServer held in FServer.
 */
public class TElHTTPSServer extends TElTransportControlBase implements IElSSLCertificateHandlerContainer {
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
  protected TElHTTPServerRequestParams FCurrentRequestParams;
  protected int FAuthDigestExpire;
  protected boolean FSendForbiddenAuto;
  protected boolean FCloseConnectionOnUnauthorizedData;
  protected String FLoginURL;
  protected String FLogoutURL;
  protected int FLoginRequestSizeLimit;
  protected int FSessionTTL;
  protected int FTokenTTL;
  protected String FSessionCookieName;
  protected String FCSRFFieldName;
  protected boolean FUseOAuth2;
  protected String FAuthorizationURL;
  protected String FTokenURL;
  protected String FConfirmPageTemplate;
  protected String FTokenType;
  protected String FAuthorizationDeniedPage;
  protected int FTokenLength;
  protected boolean FUseCSRFAttacksProtection;
  protected int FMaxLoginAttempts;
  protected TElHTTPCustomSessionManager FSessionManager;
  
  /**
   * TLS settings are not stored in this class. They go straight to FServer, which must be set
   * before any of these setters is called.
   */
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
   * The handler setters never replace the field object. They call fpcDeepCopy on the passed event
   * with the field as argument, so a null argument throws NullPointerException.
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
  
  
  /**
   * This setter fills FSRPDbNeeded, which does not follow the FOn naming of the other handler
   * fields.
   */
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
  
  
  /**
   * Both renegotiation setters end in setSSLRenegotiationAttackPreventionMode, so an override of
   * that method also affects this one.
   */
  public final void setRenegotiationAttackPreventionMode(TSBRenegotiationAttackPreventionMode renegotiationAttackPreventionMode ) {
    setSSLRenegotiationAttackPreventionMode( renegotiationAttackPreventionMode );
  }
  
  
  public final void setSRPCredentialStore(TElSRPCredentialStore sRPCredentialStore ) {
    FServer.setSRPCredentialStore( sRPCredentialStore );
  }
  
  
  /**
   * Both authentication-level setters end in setAuthenticationLevel.
   */
  public final void setSSLAuthenticationLevel(TSBAuthenticationLevel sSLAuthenticationLevel ) {
    setAuthenticationLevel( sSLAuthenticationLevel );
  }
  
  
  /**
   * The arguments are forwarded unchanged to FServer.setCipherSuite.
   */
  public final void setSSLCipherSuite(short i, boolean b ) {
    FServer.setCipherSuite( i, b );
  }
  
  
  public final void setSSLCipherSuitePriority(short i, int b ) {
    FServer.setCipherSuitePriority( i, b );
  }
  
  
  /**
   * Both client-authentication setters end in setClientAuthentication.
   */
  public final void setSSLClientAuthentication(boolean sSLClientAuthentication ) {
    setClientAuthentication( sSLClientAuthentication );
  }
  
  
  public final void setSSLCompressionAlgorithm(short i, boolean b ) {
    FServer.setCompressionAlgorithm( i, b );
  }
  
  
  /**
   * Both certificate-chain setters end in setForceCertificateChain.
   */
  public final void setSSLForceCertificateChain(boolean sSLForceCertificateChain ) {
    setForceCertificateChain( sSLForceCertificateChain );
  }
  
  
  /**
   * Switching SSL mode maps to FServer.setEnabled. The HTTP-level settings in this class are not
   * changed.
   */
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
  
  
  public void setUseOAuth2(boolean useOAuth2 ) {
    this.FUseOAuth2 = useOAuth2;
  }
  
  
  /**
   * Replaces the current request's custom headers with the pieces of data split on separator. The
   * list is cleared first, so headers from an earlier call never remain.
   */
  public final void splitHeaders(byte[] data, byte[] separator) {
    FCurrentRequestParams.getCustomHeaders().clear();
    // A null data or separator is treated as length 0.
    int len = data != null ? (int) (data.length - ((int) (0))) : 0;
    int sepLen = separator != null ? (int) (separator.length - ((int) (0))) : 0;
    int ind = 0;
    String item;
    // The loop runs at least once, so even empty data adds one entry. Example: "A: 1\r\nB: 2"
    // split on "\r\n" adds "A: 1" and "B: 2".
    do {
      int tmp = SBStrUtils.sbPos(separator, data, ind);
      if (tmp != -1) {
        item = SBUtils.stringOfBytes(SBStrUtils.sbCopy(data, ind, tmp - ((int) (ind))));
        // Moves past the whole separator so its bytes never start the next piece.
        ind = tmp + sepLen;
      }
      else {
        // With no further separator, the rest of data becomes the last piece and ind = -1 ends the
        // loop.
        item = SBUtils.stringOfBytes(SBStrUtils.sbCopy(data, ind, len - ((int) (ind))));
        ind = -1;
      }
  
      // Empty pieces, such as those between adjacent separators, are added as they are, not
      // skipped.
      FCurrentRequestParams.getCustomHeaders().add(item);
    }
    while (!(ind == -1));
    // Only the last piece is passed to releaseString. Pieces already in the header list are left
    // as they are.
    String[] tmpData = new String[1];
    ArrayHelper.initElement(tmpData, 0);
    tmpData[0] = item;
    SBUtils.releaseString(tmpData);
  }

  public final TElSSLServer getServer() {
    return FServer;
  }
  
  
  /**
   * Checks the time embedded in a digest nonce against FAuthDigestExpire seconds. When the check
   * fails it also sends an authentication-required response through sendAuthRequired(true), so
   * callers should not send one of their own.
   */
  public final boolean validateDigestNonce(String nonce) {
    boolean result;
    // Debug tracing runs only when a dumper is installed and its level ordinal is non-zero; the
    // result is the same either way.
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
    // Zero or a negative value turns expiry off, so every nonce is accepted and no
    // authentication-required response is sent.
    if (FAuthDigestExpire <= 0) {
      result = true;
    }
    else {
      try {
        String dnt;
        // The nonce carries a base64 timestamp in its 20 characters starting at position 1, which
        // decode to a UTC time string. Nonces with another layout fail here or in the parse below.
        dnt = SBEncoding.base64DecodeString(SBStrUtils.stringSubstring(nonce, 1, 20));
        Date tDate = SBUtils.utcTimeToDateTime(dnt, false);
        // Example: with FAuthDigestExpire = 300 and a nonce time of 12:00:00 UTC, the nonce is
        // valid until 12:05:00 UTC.
        tDate = SBUtils.dateTimeAddSeconds(tDate, FAuthDigestExpire);
        String[] tmp = new String[1];
        ArrayHelper.initElement(tmp, 0);
        tmp[0] = dnt;
        SBUtils.releaseString(tmp);
        // The comparison is inclusive, so a nonce whose expiry equals the current time still
        // passes.
        result = SBUtils.dateTimeCompare(tDate, SBUtils.dateTimeUtcNow()) >= 0;
      }
      catch(Exception tempRecVar) {
   {
          if (SBDumper.Dumper != null  &&  SBDumper.Dumper.getLevel().fpcOrdinal() != 0 ) {
            SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug, "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "ValidateDigestNonce", tempRecVar);
          } 
          result = false;
        } }
      // Reached only when expiry is enabled, whether the nonce was late or could not be parsed.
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
    // The unchecked cast to T is erased at run time, so checked exceptions leave without being
    // declared. The RuntimeException return type lets callers write "throw rethrow$(e)" to satisfy
    // flow analysis.
    throw (T) thrown;
  }
  
}
