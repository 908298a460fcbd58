package obnorix.HTTPServer;

import runtime.ArrayHelper;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCustomCertStorage;
import obnorix.Base.TElDumper;
import obnorix.Base.TElStringList;
import obnorix.Base.TElStringTokenizer;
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
import obnorix.SSLCommon.TElSSLCertificateType;
import obnorix.SSLCommon.TElSSLCertificateTypeHandler;
import obnorix.SSLCommon.TElSSLClass;
import obnorix.SSLCommon.TSBExtensionsPreparedEvent;
import obnorix.SSLCommon.TSBExtensionsReceivedEvent;
import obnorix.SSLCommon.TSBRenegotiationStartEvent;
import obnorix.SSLServer.TElSSLServer;
import obnorix.SSLServer.TSBAuthenticationLevel;
import obnorix.SSLServer.TSBCertificateURLsEvent;
import obnorix.SSLServer.TSBServerKeyNeededEvent;
import obnorix.SSLServer.TSBServerSrpDbNeededEvent;

/**
 * HTTPS server component. TLS is handled by the TElSSLServer held in FServer. This class adds HTTP
 * settings for authentication (basic, digest, web form), sessions, CSRF and OAuth2 pages, plus the
 * event handlers. IElSSLCertificateHandlerContainer is satisfied by forwarding to FServer.
 */
public class TElHTTPSServer extends TElTransportControlBase implements IElSSLCertificateHandlerContainer {

  /**
   * Every event field starts as a new, empty event object. The event getters below can therefore
   * copy from it without a null check.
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
  protected TSBHTTPHeadersEvent FOnPreparedHeaders = new TSBHTTPHeadersEvent();
  protected TSBHTTPSessionCreateEvent FOnSessionCreate = new TSBHTTPSessionCreateEvent();
  protected TSBHTTPSessionEvent FOnSessionDestroy = new TSBHTTPSessionEvent();
  protected TSBHTTPSessionEvent FOnSessionUpdate = new TSBHTTPSessionEvent();
  protected TSBHTTPSessionEvent FOnAuthorizationDenied = new TSBHTTPSessionEvent();
  protected TSBHTTPSessionEvent FOnAuthenticationSucceed = new TSBHTTPSessionEvent();
  protected TSBOAuth2GrantTypeRequestedEvent FOnOAuth2PasswordGrantTypeRequested = new TSBOAuth2GrantTypeRequestedEvent();
  protected TSBOAuth2GrantTypeRequestedEvent FOnOAuth2ClientCredentialsGrantTypeRequested = new TSBOAuth2GrantTypeRequestedEvent();
  /**
   * The TLS getters below dereference FServer directly, so it must be assigned before any of them
   * is called.
   */
  protected TElSSLServer FServer;
  protected boolean FAllowKeepAlive;
  protected String FAuthRealm;
  protected boolean FAuthBasic;
  protected boolean FAuthDigest;
  protected boolean FCloseConnectionOnUnauthorizedData;
  protected boolean FAuthWebForm;
  protected String FLoginURL;
  protected String FLogoutURL;
  protected String FAuthFormTemplate;
  protected int FLoginRequestSizeLimit;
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
  protected int FMaxLoginAttempts;
  protected boolean FAllowOptionsResponseWithoutAuth;
  protected int FAuthDigestExpire;
  protected TElHTTPOAuth2CustomApplicationStorage FApplicationInfoStorage;

  /**
   * Finds the session cookie named FSessionCookieName and stores its value in sessionID[0], a
   * one-element out-parameter. Returns true on a match. Otherwise it returns false and
   * sessionID[0] is the empty string, never null.
   */
  public final boolean extractSessionID(TElHTTPServerRequestParams reqParams, String[] sessionID) {
    try {
      sessionID[0] = null;
      boolean result;
      result = false;
      // Set before any parsing so every early exit leaves a defined value.
      sessionID[0] = SBStrUtils.EmptyString;
      TElStringTokenizer cookiesTokenizer = new TElStringTokenizer();
      try
      {
        // Each cookie string is split on ';' or ','. A delimiter inside double quotes (char 34)
        // does not split. Quotes are kept here so the name/value tokenizer can strip them from the
        // value. Empty tokens are dropped, so "a=1;; b=2" yields two items.
        cookiesTokenizer.setDelimiters(";,");
        cookiesTokenizer.setOpeningQuote((char) 34);
        cookiesTokenizer.setClosingQuote((char) 34);
        cookiesTokenizer.setTrimQuotes(false);
        cookiesTokenizer.setTrimSpaces(true);
        cookiesTokenizer.setReturnEmptyTokens(false);
        TElStringTokenizer c_nvTokenizer = new TElStringTokenizer();
        try
        {
          // Splits one item at '='. Quotes are trimmed, so sid="abc" gives abc. Empty tokens are
          // returned rather than skipped. Only the first two tokens are read, so "sid=a=b" yields
          // the value "a".
          c_nvTokenizer.setDelimiters("=");
          c_nvTokenizer.setTrimQuotes(true);
          c_nvTokenizer.setReturnEmptyTokens(true);
          int cookiesCount;
          cookiesCount = reqParams.getCookies().getCount();
          // Guards the first getString(0) call. With no cookie strings, the method returns false
          // without tokenizing anything.
          if (cookiesCount > 0)
          {
            String name;
            name = "";
            String value;
            value = "";
            String tmp;
            int c;
            c = -1;
            // Walks cookie strings 0..cookiesCount-1. c starts at -1 and is incremented before
            // use.
            while (true)
            {
              c++;
              // One tokenizer is reused for every cookie string; resetting the source string
              // restarts it.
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
                  // Equivalent to a for loop over 0..i2. The i2 >= 0 check above keeps an empty
                  // list from being read at index 0.
                  do
                  {
                    i++;
                    tmp = cookies.getString(i);
                    c_nvTokenizer.setSourceString(tmp);
                    String[] nameHolder = new String[1];
                    ArrayHelper.initString(nameHolder, 0);
                    nameHolder[0] = name;
                    // The holder array lets getNext hand back a string. name keeps its previous
                    // contents only when hasName is false, and then it is not used.
                    boolean hasName = c_nvTokenizer.getNext(nameHolder);
                    name = nameHolder[0];

                    if (hasName)
                    {
                      String[] valueHolder = new String[1];
                      ArrayHelper.initString(valueHolder, 0);
                      valueHolder[0] = value;
                      boolean hasValue = c_nvTokenizer.getNext(valueHolder);
                      value = valueHolder[0];
                      // The first item whose name matches wins; later cookies with the same name
                      // are ignored. A name with no value never matches.
                      if ((hasValue) && (SBStrUtils.stringEquals(this.FSessionCookieName, name)))
                      {
                        sessionID[0] = value;
                        result = true;
                        // This break leaves only the inner do-while. The finally block still frees
                        // the list, and the result check below ends the outer loop.
                        break;
                      }
                    }
                  } while (!(i2 <= i));
                }
              }
              finally
              {
                // freeAndNil takes the reference inside an array so it can clear it. The local
                // variable is then reassigned from the array.
                Object[] os = {cookies};
                SBUtils.freeAndNil(os);
                cookies = (TElStringList) os[0];
              }
              if (result)
                break;
              // Ends the walk after the last cookie string when nothing matched.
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
        // Output happens only when a global dumper exists and its level ordinal is non-zero. In
        // this branch the logged ID is always the empty string and the result is false.
        if (dumper != null && dumper.getLevel().fpcOrdinal() != 0)
        {
          SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "ExtractSessionID", "SessionID: " + sessionID[0]);
          SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "ExtractSessionID", "Result: " + SBUtils.sbBoolToStr(result));
        }
      }
      return result;
    } catch (Throwable undeclared$) {
      throw rethrow$(undeclared$);
    }
  }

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

  /**
   * Returns whatever level FServer holds; the value assigned just before is replaced.
   */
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

  /**
   * Certificate storage lives in FServer, so changes made through either object are the same
   * storage.
   */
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

  @Override
  public final TElSSLClass getControl() {
    TElSSLClass result = null;
    result = FServer;
    return result;
  }

  /**
   * Reflects what FServer last negotiated. Before a handshake the value is whatever FServer
   * reports.
   */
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

  /**
   * Returns the field as is. It stays null until some code assigns a session.
   */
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
   * All event getters follow this pattern. A new event object is created and the stored event is
   * copied into it with fpcDeepCopy, so each call returns a separate instance and the field itself
   * is never handed out. Assigning a handler to the returned object does not change the handler
   * this server uses.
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

  /**
   * The getter name differs from the field name: this copies FSRPDbNeeded.
   */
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

}
