package obnorix.SAML.SP;

import runtime.ArrayHelper;
import obnorix.Base.SBDumper;
import obnorix.Base.SBEncoding;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElStringList;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBErrorEvent;
import obnorix.Base.TSBSendEvent;
import obnorix.Base.TSBString;
import obnorix.HTTP.Server.TElHTTPServerRequestParams;
import obnorix.HTTP.Server.TElHTTPServerResponseParams;
import obnorix.SAML.SBXMLSAMLCommon;
import obnorix.SAML.TElSAMLBaseProvider;
import obnorix.SAML.TSBSAMLMessagePreparedEvent;
import obnorix.SAML.TSBSAMLMessageReceivedEvent;
import obnorix.SAML.TSBSAMLRequestProcessingResult;
import obnorix.SAML.TSBSAMLResponseReceivedEvent;
import obnorix.SAML.TSBSAMLResponseStatusCodeEvent;
import obnorix.SAML.TSBSAMLRetrieveSessionStateEvent;
import obnorix.SAML.TSBSAMLSaveSessionStateEvent;
import obnorix.SAML.TSBSAMLSessionEvent;
import obnorix.SAML.TSBSAMLSessionInfoNeededEvent;

public class TElSAMLServiceProvider extends TElSAMLBaseProvider {
  protected TElHTTPServerRequestParams FCurrentRequest;
  protected TElHTTPServerResponseParams FCurrentResponse;
  protected TElSAMLSPSession FCurrentSession;
  protected String FRelayState;

  protected TSBSendEvent FOnSend = new TSBSendEvent();
  protected TSBErrorEvent FOnSSLError = new TSBErrorEvent();
  protected TSBSAMLSessionEvent FOnSessionCreate = new TSBSAMLSessionEvent();
  protected TSBSAMLSessionEvent FOnSessionDestroy = new TSBSAMLSessionEvent();
  protected TSBSAMLResponseReceivedEvent FOnResponseReceived = new TSBSAMLResponseReceivedEvent();
  protected TSBSAMLResponseStatusCodeEvent FOnResponseStatusCode = new TSBSAMLResponseStatusCodeEvent();
  protected TSBSAMLRetrieveSessionStateEvent FOnRetrieveSessionState = new TSBSAMLRetrieveSessionStateEvent();
  protected TSBSAMLSaveSessionStateEvent FOnSaveSessionState = new TSBSAMLSaveSessionStateEvent();
  protected TSBSAMLSessionInfoNeededEvent FOnSessionInfoNeeded = new TSBSAMLSessionInfoNeededEvent();
  protected TSBSAMLMessageReceivedEvent FOnSAMLMessageReceived = new TSBSAMLMessageReceivedEvent();
  protected TSBSAMLMessagePreparedEvent FOnSAMLMessagePrepared = new TSBSAMLMessagePreparedEvent();

  protected TElMemoryStream FResponse = new TElMemoryStream();
  protected int FSendBufferSize;

  protected TElStringList FProtectedResources;

  protected String FACS;
  protected String FLogoutPage;
  protected String FRedirectOnLogoutPage;

  protected byte[] FSourceID;
  protected boolean FRedirectToSuppliedResource;

  protected TElStringList FIDPNameIDFormats;

  /* Index of the IDP NameID format to use */
  protected int FIDPNameIDFormatIndex;
  protected short FPreferredIDPToSPBinding;

  protected String FRequireAuthnContextClass;

  protected boolean FSignAuthnRequests;

  protected boolean FSignLogoutRequests;

  protected boolean FSignArtifactResolveRequests;

  protected boolean FWantAssertionsSigned;
  protected boolean FOwnLists;

  protected boolean FUseZeroIndexForDefaultServices;


  /**
   * Each event getter copies the stored handler into a new object, so changing the returned event
   * does not change the handler this provider invokes. The other event getters below work the same
   * way.
   */
  public TSBSAMLMessagePreparedEvent getOnSAMLMessagePrepared() {
    TSBSAMLMessagePreparedEvent result;

    result = new TSBSAMLMessagePreparedEvent();
    FOnSAMLMessagePrepared.fpcDeepCopy(result);
		
    return result;
  }
  public TSBSAMLMessageReceivedEvent getOnSAMLMessageReceived() {
    TSBSAMLMessageReceivedEvent result;

    result = new TSBSAMLMessageReceivedEvent();
    FOnSAMLMessageReceived.fpcDeepCopy(result);
		
    return result;
  }
  public TSBSAMLResponseReceivedEvent getOnResponseReceived() {
    TSBSAMLResponseReceivedEvent result;

    result = new TSBSAMLResponseReceivedEvent();
    FOnResponseReceived.fpcDeepCopy(result);
		
    return result;
  }
  public TSBSAMLResponseStatusCodeEvent getOnResponseStatusCode() {
    TSBSAMLResponseStatusCodeEvent result;

    result = new TSBSAMLResponseStatusCodeEvent();
    FOnResponseStatusCode.fpcDeepCopy(result);
		
    return result;
  }
  public TSBSAMLRetrieveSessionStateEvent getOnRetrieveSessionState() {
    TSBSAMLRetrieveSessionStateEvent result;

    result = new TSBSAMLRetrieveSessionStateEvent();
    FOnRetrieveSessionState.fpcDeepCopy(result);
		
    return result;
  }
  public TSBSAMLSaveSessionStateEvent getOnSaveSessionState() {
    TSBSAMLSaveSessionStateEvent result;

    result = new TSBSAMLSaveSessionStateEvent();
    FOnSaveSessionState.fpcDeepCopy(result);
		
    return result;
  }
  public TSBSendEvent getOnSend() {
    TSBSendEvent result;

    result = new TSBSendEvent();
    FOnSend.fpcDeepCopy(result);
		
    return result;
  }
  public TSBErrorEvent getOnSSLError() {
    TSBErrorEvent result;

    result = new TSBErrorEvent();
    FOnSSLError.fpcDeepCopy(result);
		
    return result;
  }
  public TSBSAMLSessionEvent getOnSessionCreate() {
    TSBSAMLSessionEvent result;

    result = new TSBSAMLSessionEvent();
    FOnSessionCreate.fpcDeepCopy(result);
		
    return result;
  }
  public TSBSAMLSessionEvent getOnSessionDestroy() {
    TSBSAMLSessionEvent result;

    result = new TSBSAMLSessionEvent();
    FOnSessionDestroy.fpcDeepCopy(result);
		
    return result;
  }

  public TSBSAMLSessionInfoNeededEvent getOnSessionInfoNeeded() {
    TSBSAMLSessionInfoNeededEvent result;

    result = new TSBSAMLSessionInfoNeededEvent();
    FOnSessionInfoNeeded.fpcDeepCopy(result);
		
    return result;
  }
  public boolean getOwnLists() {
    return FOwnLists;
  }
  public short getPreferredIDPToSPBinding() {
    return FPreferredIDPToSPBinding;
  }
  public TElStringList getProtectedResources() {
    return FProtectedResources;
  }
  public String getRedirectOnLogoutPage() {
    return FRedirectOnLogoutPage;
  }
  public boolean getRedirectToSuppliedResource() {
    return FRedirectToSuppliedResource;
  }

  /**
   * Retrieves the requested protected resource URL.
   */
  public final String getRequestedResourceURL() {
    // A non-empty relay state takes priority over the current request URL. FCurrentRequest must be
    // set whenever the relay state is empty.
    String result;

    result = "";
    if (FRelayState != null && (int) FRelayState.length() > 0) {
      result = SBEncoding.urlDecode(FRelayState, false);
    }
    else {
      result = SBEncoding.urlDecode(FCurrentRequest.getURL(), false);
    }
    // The FURL prefix is removed only when the decoded value starts with it. Otherwise the decoded
    // value is returned whole.
    if (SBStrUtils.stringStartsWith(result, FURL)) {
      result = SBStrUtils.stringSubstring(result, (FURL == null ? 0 : FURL.length()) + (int) 1);
    }

    // The log text is built only when a dumper exists and its level is not the first ordinal, so
    // no string building happens while logging is off.
    if (SBDumper.Dumper != null && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
      String[] ss = new String[1];
      ArrayHelper.initStringElement(ss, 0);
      ss[0] = "";
      ArrayHelper.concatStrings("Result: ", result, ss);
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "GetRequestedResourceURL", ss[0]);
    }
		
    return result;
  }
  public String getRequireAuthnContextClass() {
    return FRequireAuthnContextClass;
  }
  public int getSendBufferSize() {
    return FSendBufferSize;
  }
  public boolean getSignArtifactResolveRequests() {
    return FSignArtifactResolveRequests;
  }
  public boolean getSignAuthnRequests() {
    return FSignAuthnRequests;
  }
  public boolean getSignLogoutRequests() {
    return FSignLogoutRequests;
  }
  public final byte[] getSourceID() {
    byte[] result;

    // A non-empty FSourceID wins. Otherwise the value is derived from the endpoint composed of
    // FURL and FMetadataURL. The derived value is not stored, so it is recomputed on every call.
    result = FSourceID;
    if (result == null || result.length == 0) result = SBXMLSAMLCommon.calculateSourceID(SBXMLSAMLCommon.composeEndpointURL(FURL, FMetadataURL));
    return result;
  }
  public boolean getUseZeroIndexForDefaultServices() {
    return FUseZeroIndexForDefaultServices;
  }
  public boolean getWantAssertionsSigned() {
    return FWantAssertionsSigned;
  }

  /* Service functions */
  /**
   * Starts the authentication request flow without redirecting to IDP login page.
   */
  public final TSBSAMLRequestProcessingResult initiateAuth(TSBString sessionName, int singleSignOnIndex, String nameIDFormat, String subjectNameID, byte[][] NewURL, TSBBoolean isRedirect) {
    TSBString sessionId = new TSBString();
    TSBSAMLRequestProcessingResult rr;

    rr = TSBSAMLRequestProcessingResult.srprUnknown;
    // A negative index is treated as the first service. An index past the end reports error 749595
    // and returns srprTransportError before any session is looked up or created.
    if (singleSignOnIndex < 0) singleSignOnIndex = 0;

    if (getIDPSingleSignOnServiceCount() <= singleSignOnIndex) {
      String[] ss = new String[1];
      ArrayHelper.initStringElement(ss, 0);
      ss[0] = "";
      ArrayHelper.concatStrings("The SSO service index is out of bounds: ", SBStrUtils.intToStr(singleSignOnIndex), ss);
      reportError(749595, ss[0], true, false);
      rr = TSBSAMLRequestProcessingResult.srprTransportError;
      return rr;
    }
    // The session id comes from the first available source: the caller's non-empty name, then the
    // OnSessionInfoNeeded handler, then an empty id.
    TSBString.assign("").fpcDeepCopy(sessionId);
    if (sessionName.value != null && (int) sessionName.value.length() > 0) {
      sessionName.fpcDeepCopy(sessionId);
    }
    else if (FOnSessionInfoNeeded.method.code != null) {
      FOnSessionInfoNeeded.invoke(this, sessionId);
    }
    else {
      TSBString.assign("").fpcDeepCopy(sessionId);
    }
    FCurrentSession = (TElSAMLSPSession) findSession(TSBString.assign(sessionId), false);
    // sendAuthnRequest writes into this per-call response object. It is released in the finally
    // block, so the status code must be read before leaving the try.
    FCurrentResponse = new TElHTTPServerResponseParams();
    try {
      // A new session is registered, announced, set to spsStart and saved before the request is
      // sent, so sendAuthnRequest always has a current session.
      if (FCurrentSession == null) {
        TElSAMLSPSession session = new TElSAMLSPSession();
        session.generate(FSessionTTL);
        session.setURL("");
        FSessionMgr.add(session);
        FCurrentSession = session;
        if (FOnSessionCreate.method.code != null) {
          FOnSessionCreate.invoke(this, FCurrentSession);
        }
        changeSessionStage(TSBSAMLSPStage.spsStart);
        saveSessionState(FCurrentSession);
      }
      // sessionName works as both input and output. It is always overwritten with the id of the
      // session that was used, which may be a newly generated one.
      TSBString.assign(FCurrentSession.getSession()).fpcDeepCopy(sessionName);
      if (nameIDFormat != null && (int) nameIDFormat.length() > 0) {
        // A non-empty nameIDFormat replaces the whole format list with this single entry and
        // selects it. The change remains after the call returns.
        FIDPNameIDFormats.clear();
        FIDPNameIDFormats.add(nameIDFormat);
        FIDPNameIDFormatIndex = 0;
      }
      sendAuthnRequest(singleSignOnIndex, subjectNameID);
			
      // The output is everything sendAuthnRequest left in FResponse, read from the start.
      // NewURL[0] is resized to exactly that size first.
      FResponse.setPosition(0L);
      NewURL[0] = (byte[]) ArrayHelper.resizeArray(NewURL[0], new byte[(int) FResponse.getSize()], false, true);
      FResponse.read(NewURL[0], 0, NewURL[0] != null ? NewURL[0].length : 0);
      // isRedirect is true only for status 302.
      TSBBoolean.assign(FCurrentResponse.getStatusCode() == (int) 302).fpcDeepCopy(isRedirect);
      // This result is reached only when the send did not throw. An exception still releases the
      // response object, then propagates.
      rr = TSBSAMLRequestProcessingResult.srprSAMLMessage;
    } finally {
      // The field takes back whatever freeAndNil leaves in the array slot.
      Object[] tempObj = {FCurrentResponse};
      SBUtils.freeAndNil(tempObj);
      FCurrentResponse = (TElHTTPServerResponseParams) tempObj[0];
    }
		
    return rr;
  }
  /**
   * Starts the logout request flow without redirecting to IDP logout page.
   */
  public final TSBSAMLRequestProcessingResult initiateLogout(TSBString sessionName, int singleLogoutIndex, String relayState, String subjectNameID, String sessionIndex, byte[][] NewURL, TSBBoolean isRedirect) {
    TSBString sessionId = new TSBString();
    TSBSAMLRequestProcessingResult rr;

    rr = TSBSAMLRequestProcessingResult.srprUnknown;
    if (singleLogoutIndex < 0) singleLogoutIndex = 0;

    if (getIDPSingleLogoutServiceCount() <= singleLogoutIndex) {
      String[] ss = new String[1];
      ArrayHelper.initStringElement(ss, 0);
      ss[0] = "";
      ArrayHelper.concatStrings("The SLO service index is out of bounds: ", SBStrUtils.intToStr(singleLogoutIndex), ss);
      reportError(749595, ss[0], true, false);
      rr = TSBSAMLRequestProcessingResult.srprTransportError;
      return rr;
    }
    TSBString.assign("").fpcDeepCopy(sessionId);
    if (sessionName.value != null && (int) sessionName.value.length() > 0) {
      sessionName.fpcDeepCopy(sessionId);
    }
    else if (FOnSessionInfoNeeded.method.code != null) {
      FOnSessionInfoNeeded.invoke(this, sessionId);
    }
    else {
      TSBString.assign("").fpcDeepCopy(sessionId);
    }
    // Unlike initiateAuth, sessionName is copied back only when an existing session is found. A
    // session created below does not return its id through sessionName.
    FCurrentSession = (TElSAMLSPSession) findSession(TSBString.assign(sessionId), false);
    if (FCurrentSession != null) {
      TSBString.assign(FCurrentSession.getSession()).fpcDeepCopy(sessionName);
    }
    FCurrentResponse = new TElHTTPServerResponseParams();
    try {
      if (FCurrentSession == null) {
        TElSAMLSPSession session = new TElSAMLSPSession();
        session.generate(FSessionTTL);
        session.setURL("");
        FSessionMgr.add(session);
        FCurrentSession = session;
        if (FOnSessionCreate.method.code != null) {
          FOnSessionCreate.invoke(this, FCurrentSession);
        }
        changeSessionStage(TSBSAMLSPStage.spsStart);
        saveSessionState(FCurrentSession);
      }
      // The same response handling as initiateAuth follows. Here relayState and sessionIndex are
      // passed through to the logout request.
      sendLogoutRequest(singleLogoutIndex, subjectNameID, sessionIndex, relayState);
			
      FResponse.setPosition(0L);
      NewURL[0] = (byte[]) ArrayHelper.resizeArray(NewURL[0], new byte[(int) FResponse.getSize()], false, true);
      FResponse.read(NewURL[0], 0, NewURL[0] != null ? NewURL[0].length : 0);
      TSBBoolean.assign(FCurrentResponse.getStatusCode() == (int) 302).fpcDeepCopy(isRedirect);
      rr = TSBSAMLRequestProcessingResult.srprSAMLMessage;
    } finally {
      Object[] tempObj = {FCurrentResponse};
      SBUtils.freeAndNil(tempObj);
      FCurrentResponse = (TElHTTPServerResponseParams) tempObj[0];
    }
		
    return rr;
  }
  /**
   * Does the resource require authentication?
   */
  public final boolean isResourceProtected(String URL) {
    boolean result;
    int i;

    result = true;
    if (SBDumper.Dumper != null && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
      String[] ss = new String[1];
      ArrayHelper.initStringElement(ss, 0);
      ss[0] = "";
      ArrayHelper.concatStrings("URL: ", URL, ss);
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "IsResourceProtected", ss[0]);
    }
    // The match is an exact string comparison against the current request's URL. The URL argument
    // appears only in the debug log. Preferring FCurrentRequest requires it to be set. An empty
    // list makes every resource unprotected.
    for (i = 0; i < FProtectedResources.getCount(); i++) {
      if (SBStrUtils.stringEquals(FCurrentRequest.getURL(), FProtectedResources.getString(i))) {
        // The first match returns true and skips the "Result" log line.
        return result;
      }
    }
    
    if (SBDumper.Dumper != null && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
      String[] ss = new String[1];
      ArrayHelper.initStringElement(ss, 0);
      ss[0] = "";
      ArrayHelper.concatStrings("Result: ", SBUtils.sbBoolToStr(false), ss);
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "IsResourceProtected", ss[0]);
    }
    result = false;
    return result;
  }
  /**
   * Does the resource have a special meaning in SAML world? (service)
   */
  public final boolean isResourceSpecial(String URL) {
    boolean result;
    int i;
    String URL2;
    String fullURL;

    result = false;
    if (SBDumper.Dumper != null && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
      String[] ss = new String[1];
      ArrayHelper.initStringElement(ss, 0);
      ss[0] = "";
      ArrayHelper.concatStrings("URL: ", URL, ss);
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "IsResourceSpecial", ss[0]);
    }
    URL2 = URL;
    // strip the query part
    i = SBStrUtils.stringIndexOf(URL, (char) 63);
    if (i >= (int) 1) {
      URL2 = SBStrUtils.stringSubstring(URL2, (int) 1, i - 1);
    }
    // Endpoints may be configured either as paths or as full URLs, so most of them are checked
    // against both the stripped path and the path composed with FURL.
    fullURL = SBXMLSAMLCommon.composeEndpointURL(FURL, URL2);
		
    // The logout page matches when it ends with the path or equals the full URL. The metadata URL
    // is compared only with the stripped path.
    if (SBStrUtils.stringEndsWith(FLogoutPage, URL2) || SBStrUtils.stringEquals(FLogoutPage, fullURL) || SBStrUtils.stringEquals(FACS, URL2) || SBStrUtils.stringEquals(FACS, fullURL) || SBStrUtils.stringEquals(FSLS, URL2) || SBStrUtils.stringEquals(FSLS, fullURL) || SBStrUtils.stringEquals(FMetadataURL, URL2) || (SBStrUtils.stringEquals(FARS, URL2) || SBStrUtils.stringEquals(FARS, fullURL))) {
    
      result = true;
    }
    if (SBDumper.Dumper != null && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
      String[] ss = new String[1];
      ArrayHelper.initStringElement(ss, 0);
      ss[0] = "";
      ArrayHelper.concatStrings("Result: ", SBUtils.sbBoolToStr(result), ss);
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "IsResourceSpecial", ss[0]);
    }
		
    return result;
  }
}
