package obnorix.SAMLSP;
import util.ArrayHelper;
import obnorix.Base.SBDumper;
import obnorix.Base.SBEncoding;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElFileStream;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElStream;
import obnorix.Base.TElStringList;
import obnorix.Base.TElTransportControlBase;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TSBCloseConnectionEvent;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBErrorEvent;
import obnorix.Base.TSBOpenConnectionEvent;
import obnorix.Base.TSBReceiveEvent;
import obnorix.Base.TSBSendEvent;
import obnorix.HTTPClient.TElHTTPSClient;
import obnorix.HTTPServer.TElHTTPServerRequestParams;
import obnorix.SAMLCommon.SBXMLSAMLCommon;
import obnorix.SAMLCommon.TElCustomSessionManager;
import obnorix.SAMLCommon.TElSAMLMetadata;
import obnorix.SAMLCommon.TElSAMLSignatureHandler;
import obnorix.SAMLCommon.TSBSAMLBeforeHTTPSClientUseEvent;
import obnorix.SAMLCommon.TSBSAMLLogoutEvent;
import obnorix.SAMLCommon.TSBSAMLMetadataPreparedEvent;
import obnorix.SAMLCommon.TSBSAMLRequestPreparedEvent;
import obnorix.SAMLCommon.TSBSAMLRequestReceivedEvent;
import obnorix.SAMLCommon.TSBSAMLResourceCloseEvent;
import obnorix.SAMLCommon.TSBSAMLResourceOpenEvent;
import obnorix.SAMLCommon.TSBSAMLResourceReadEvent;
import obnorix.SAMLCommon.TSBSAMLResponderErrorEvent;
import obnorix.SAMLCommon.TSBSAMLResponsePreparedEvent;
import obnorix.SAMLCommon.TSBSAMLResponseReceivedEvent;
import obnorix.SAMLCommon.TSBSAMLResponseStatusCodeEvent;
import obnorix.SAMLCommon.TSBSAMLSessionEvent;

public class TElSAMLServiceProvider extends TElTransportControlBase 
{ 
  protected TElHTTPServerRequestParams FCurrentRequest;
  protected TElX509Certificate FIDPMetaSigningCertificate;
  protected TElSAMLMetadata FMetadata;
  protected String FRelayState;
  protected TElCustomSessionManager FSessionMgr;
  protected TElX509Certificate FSigningCertificate;
  protected TSBCloseConnectionEvent FOnCloseConnection = new TSBCloseConnectionEvent();
  protected TSBOpenConnectionEvent FOnOpenConnection = new TSBOpenConnectionEvent();
  protected TSBReceiveEvent FOnReceive = new TSBReceiveEvent();
  protected TSBSAMLRequestPreparedEvent FOnRequestPrepared = new TSBSAMLRequestPreparedEvent();
  protected TSBSAMLRequestReceivedEvent FOnRequestReceived = new TSBSAMLRequestReceivedEvent();
  protected TSBSAMLResourceCloseEvent FOnResourceClose = new TSBSAMLResourceCloseEvent();
  protected TSBSAMLResourceOpenEvent FOnResourceOpen = new TSBSAMLResourceOpenEvent();
  protected TSBSAMLResourceReadEvent FOnResourceRead = new TSBSAMLResourceReadEvent();
  protected TSBSAMLResponseReceivedEvent FOnResponseReceived = new TSBSAMLResponseReceivedEvent();
  protected TSBSAMLResponsePreparedEvent FOnResponsePrepared = new TSBSAMLResponsePreparedEvent();
  protected TSBSAMLResponderErrorEvent FOnResponderError = new TSBSAMLResponderErrorEvent();
  protected TSBSAMLResponseStatusCodeEvent FOnResponseStatusCode = new TSBSAMLResponseStatusCodeEvent();
  protected TSBErrorEvent FOnSSLError = new TSBErrorEvent();
  protected TSBSAMLChooseNameIDPolicyEvent FOnChooseNameIDPolicy = new TSBSAMLChooseNameIDPolicyEvent();
  protected TSBSAMLLogoutEvent FOnLogout = new TSBSAMLLogoutEvent();
  protected TSBSAMLMetadataPreparedEvent FOnMetadataPrepared = new TSBSAMLMetadataPreparedEvent();
  protected TSBSendEvent FOnSend = new TSBSendEvent();
  protected TSBSAMLSessionEvent FOnSessionCreate = new TSBSAMLSessionEvent();
  protected TSBSAMLSessionEvent FOnSessionDestroy = new TSBSAMLSessionEvent();
  protected TSBSAMLBeforeHTTPSClientUseEvent FOnBeforeHTTPSClientUse = new TSBSAMLBeforeHTTPSClientUseEvent();
  protected int FSendBufferSize;
  protected String FServerName;
  protected TElStringList FProtectedResources;
  protected String FACS;
  protected String FSLS;
  protected String FARS;
  protected String FLogoutPage;
  protected String FMetadataURL;
  protected String FRedirectOnLogoutPage;
  protected byte[] FSourceID;
  protected boolean FRedirectToSuppliedResource;
  protected String FURL;
  protected String FSessionCookieName;
  protected String FSAMLSessionCookieName;
  protected short FSPToIDPBinding;
  protected short FPreferredIDPToSPBinding;
  protected int FSessionTTL;
  protected short FSLSBindings;
  protected boolean FSignMetadata;
  protected boolean FSignAuthnRequests;
  protected boolean FSignLogoutRequests;
  protected boolean FSignArtifactResolveRequests;
  protected boolean FOwnMetadata;
  protected boolean FOwnLists;

  /**
   * Each event getter returns a new object filled from the stored handler. Changing the returned
   * object leaves the stored handler as it was.
   */
  public TSBSAMLChooseNameIDPolicyEvent getOnChooseNameIDPolicy()
  {
    TSBSAMLChooseNameIDPolicyEvent result = new TSBSAMLChooseNameIDPolicyEvent();
    FOnChooseNameIDPolicy.fpcDeepCopy(result);
    return result;
  }

  public TSBCloseConnectionEvent getOnCloseConnection()
  {
    TSBCloseConnectionEvent result = new TSBCloseConnectionEvent();
    FOnCloseConnection.fpcDeepCopy(result);
    return result;
  }

  public TSBSAMLLogoutEvent getOnLogout()
  {
    TSBSAMLLogoutEvent result = new TSBSAMLLogoutEvent();
    FOnLogout.fpcDeepCopy(result);
    return result;
  }

  public TSBSAMLMetadataPreparedEvent getOnMetadataPrepared()
  {
    TSBSAMLMetadataPreparedEvent result = new TSBSAMLMetadataPreparedEvent();
    FOnMetadataPrepared.fpcDeepCopy(result);
    return result;
  }

  public TSBOpenConnectionEvent getOnOpenConnection()
  {
    TSBOpenConnectionEvent result = new TSBOpenConnectionEvent();
    FOnOpenConnection.fpcDeepCopy(result);
    return result;
  }

  public TSBReceiveEvent getOnReceive()
  {
    TSBReceiveEvent result = new TSBReceiveEvent();
    FOnReceive.fpcDeepCopy(result);
    return result;
  }

  public TSBSAMLRequestPreparedEvent getOnRequestPrepared()
  {
    TSBSAMLRequestPreparedEvent result = new TSBSAMLRequestPreparedEvent();
    FOnRequestPrepared.fpcDeepCopy(result);
    return result;
  }

  public TSBSAMLRequestReceivedEvent getOnRequestReceived()
  {
    TSBSAMLRequestReceivedEvent result = new TSBSAMLRequestReceivedEvent();
    FOnRequestReceived.fpcDeepCopy(result);
    return result;
  }

  public TSBSAMLResourceCloseEvent getOnResourceClose()
  {
    TSBSAMLResourceCloseEvent result = new TSBSAMLResourceCloseEvent();
    FOnResourceClose.fpcDeepCopy(result);
    return result;
  }

  public TSBSAMLResourceOpenEvent getOnResourceOpen()
  {
    TSBSAMLResourceOpenEvent result = new TSBSAMLResourceOpenEvent();
    FOnResourceOpen.fpcDeepCopy(result);
    return result;
  }

  public TSBSAMLResourceReadEvent getOnResourceRead()
  {
    TSBSAMLResourceReadEvent result = new TSBSAMLResourceReadEvent();
    FOnResourceRead.fpcDeepCopy(result);
    return result;
  }

  public TSBSAMLResponderErrorEvent getOnResponderError()
  {
    TSBSAMLResponderErrorEvent result = new TSBSAMLResponderErrorEvent();
    FOnResponderError.fpcDeepCopy(result);
    return result;
  }

  public TSBSAMLResponsePreparedEvent getOnResponsePrepared()
  {
    TSBSAMLResponsePreparedEvent result = new TSBSAMLResponsePreparedEvent();
    FOnResponsePrepared.fpcDeepCopy(result);
    return result;
  }

  public TSBSAMLResponseReceivedEvent getOnResponseReceived()
  {
    TSBSAMLResponseReceivedEvent result = new TSBSAMLResponseReceivedEvent();
    FOnResponseReceived.fpcDeepCopy(result);
    return result;
  }

  public TSBSAMLResponseStatusCodeEvent getOnResponseStatusCode()
  {
    TSBSAMLResponseStatusCodeEvent result = new TSBSAMLResponseStatusCodeEvent();
    FOnResponseStatusCode.fpcDeepCopy(result);
    return result;
  }

  public TSBErrorEvent getOnSSLError()
  {
    TSBErrorEvent result = new TSBErrorEvent();
    FOnSSLError.fpcDeepCopy(result);
    return result;
  }

  public TSBSendEvent getOnSend()
  {
    TSBSendEvent result = new TSBSendEvent();
    FOnSend.fpcDeepCopy(result);
    return result;
  }

  public TSBSAMLSessionEvent getOnSessionCreate()
  {
    TSBSAMLSessionEvent result = new TSBSAMLSessionEvent();
    FOnSessionCreate.fpcDeepCopy(result);
    return result;
  }

  public TSBSAMLSessionEvent getOnSessionDestroy()
  {
    TSBSAMLSessionEvent result = new TSBSAMLSessionEvent();
    FOnSessionDestroy.fpcDeepCopy(result);
    return result;
  }

  public boolean getOwnLists()
  {
    boolean result = FOwnLists;
    return result;
  }

  public short getPreferredIDPToSPBinding()
  {
    short result = FPreferredIDPToSPBinding;
    return result;
  }

  /**
   * Returns the live list, not a copy. Entries added or removed through it change what
   * isResourceProtected matches.
   */
  public TElStringList getProtectedResources()
  {
    TElStringList result = FProtectedResources;
    return result;
  }

  public String getRedirectOnLogoutPage()
  {
    String result = FRedirectOnLogoutPage;
    return result;
  }

  public boolean getRedirectToSuppliedResource()
  {
    boolean result = FRedirectToSuppliedResource;
    return result;
  }

  public final String getRequestedResourceURL()
  {
    String result = new String();
    String FromDecoder = new String();
    FromDecoder = FRelayState;
    // An empty or null relay state falls back to the current request's URL, so a current request
    // must be set whenever no relay state is present.
    if((FromDecoder == null ? 0 : FromDecoder.length()) <= 0)
    {
      FromDecoder = FCurrentRequest.getURL();
    }
    // Decoding happens before the prefix test, so an encoded relay state still matches the plain
    // URL.
    FromDecoder = SBEncoding.urlDecode(FromDecoder, false);
    if(SBStrUtils.stringStartsWith(FromDecoder, FURL))
    {
      FromDecoder = SBStrUtils.stringSubstring(FromDecoder, (FURL == null ? 0 : FURL.length()) + 1);
    }
    result = FromDecoder;
    // The trace is written only when a dumper exists and its level is above the lowest setting.
    if(SBDumper.Dumper != null)
    {
      if(SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
      {
        String[] types = new String[1];
        ArrayHelper.clearItem(types, 0);
        types[0] = "";
        ArrayHelper.concat(types, "Result: " , FromDecoder);
        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "GetRequestedResourceURL", types[0]);
      }
    }
    return result;
  }

  public String getSAMLSessionCookieName()
  {
    String result = FSAMLSessionCookieName;
    return result;
  }

  public short getSPToIDPBinding()
  {
    short result = FSPToIDPBinding;
    return result;
  }

  public int getSendBufferSize()
  {
    int result = FSendBufferSize;
    return result;
  }

  public String getServerName()
  {
    String result = FServerName;
    return result;
  }

  public String getSessionCookieName()
  {
    String result = FSessionCookieName;
    return result;
  }

  public TElCustomSessionManager getSessionManager()
  {
    TElCustomSessionManager result = FSessionMgr;
    return result;
  }

  public int getSessionTTL()
  {
    int result = FSessionTTL;
    return result;
  }

  public boolean getSignArtifactResolveRequests()
  {
    boolean result = FSignArtifactResolveRequests;
    return result;
  }

  public boolean getSignAuthnRequests()
  {
    boolean result = FSignAuthnRequests;
    return result;
  }

  public boolean getSignLogoutRequests()
  {
    boolean result = FSignLogoutRequests;
    return result;
  }

  public boolean getSignMetadata()
  {
    boolean result = FSignMetadata;
    return result;
  }

  public TElX509Certificate getSigningCertificate()
  {
    TElX509Certificate result = FSigningCertificate;
    return result;
  }

  public String getSingleLogoutService()
  {
    String result = new String();
    result = FSLS;
    return result;
  }

  public short getSingleLogoutServiceBindings()
  {
    short result = FSLSBindings;
    return result;
  }

  public final byte[] getSourceID()
  {
    byte[] result = null;
    result = FSourceID;
    // A null or empty stored source ID is replaced by one calculated from the URL followed by the
    // metadata URL. The result is not stored back, so it is recomputed on every call. Otherwise
    // the stored array itself is returned.
    if((result != null ? result.length : 0) == 0)
    {
      String[] types = new String[1];
      ArrayHelper.clearItem(types, 0);
      types[0] = "";
      ArrayHelper.concat(types, FURL , FMetadataURL);
      result = SBXMLSAMLCommon.calculateSourceID(types[0]);
    }
    return result;
  }

  public String getURL()
  {
    String result = FURL;
    return result;
  }

  public final boolean isResourceProtected(String url)
  {
    boolean result = false;
    String uRL = new String();
    uRL = url;
    if(SBDumper.Dumper != null)
    {
      if(SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
      {
        String[] types = new String[1];
        ArrayHelper.clearItem(types, 0);
        types[0] = "";
        ArrayHelper.concat(types, "URL: " , uRL);
        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "IsResourceProtected", types[0]);
      }
    }
    // Compares the current request's URL, not the url argument, by exact string equality against
    // each entry. An empty list gives false. The list must not be null.
    for(int i = 0, stop = FProtectedResources.getCount() - 1; i <= stop; i++)
    {
      if(SBStrUtils.stringEquals(FCurrentRequest.getURL(), FProtectedResources.getString(i)))
      {
        result = true;
        // The early return on a match skips the result trace below, so only negative results are
        // logged.
        return result;
      }
    }
    result = false;
    if(SBDumper.Dumper != null)
    {
      if(SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
      {
        String[] types = new String[1];
        ArrayHelper.clearItem(types, 0);
        types[0] = "";
        ArrayHelper.concat(types, "Result: " , SBUtils.sbBoolToStr(result));
        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "IsResourceProtected", types[0]);
      }
    }
    return result;
  }

  public final boolean isResourceSpecial(String url)
  {
    boolean result = false;
    String uRL = new String();
    int q = 0;
    if(SBDumper.Dumper != null)
    {
      if(SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
      {
        String[] types = new String[1];
        ArrayHelper.clearItem(types, 0);
        types[0] = "";
        ArrayHelper.concat(types, "URL: " , url);
        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "IsResourceSpecial", types[0]);
      }
    }
    // Drops the query string before matching. For "/acs?SAMLart=x", q is 5 and the first 4
    // characters "/acs" remain. A '?' in the first position leaves an empty string.
    q = SBStrUtils.stringIndexOf(url, '?');
    if(q >= 1)
    {
      uRL = SBStrUtils.stringSubstring(url, 1, q - 1);
    }
    else
    {
      uRL = url;
    }
    // The logout page matches by suffix: it passes when the configured logout page ends with the
    // requested path, so a relative path can match a full page address. The other endpoints must
    // match exactly.
    result = SBStrUtils.stringEndsWith(FLogoutPage, uRL) || SBStrUtils.stringEquals(FACS, uRL) || SBStrUtils.stringEquals(FSLS, uRL) || SBStrUtils.stringEquals(FMetadataURL, uRL) || SBStrUtils.stringEquals(FARS, uRL);
    if(SBDumper.Dumper != null)
    {
      if(SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
      {
        String[] types = new String[1];
        ArrayHelper.clearItem(types, 0);
        types[0] = "";
        ArrayHelper.concat(types, "Result: " , SBUtils.sbBoolToStr(result));
        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "IsResourceSpecial", types[0]);
      }
    }
    return result;
  }

  public final void loadIDPMetadata(String URL)
  {
    boolean stdDownloader = false;
    String url = new String();
    TElStream rawMetadata = null;
    TElHTTPSClient download = null;
    int status = 0;
    // The lowercased copy is used only to detect the scheme. The download and the file path both
    // use the URL exactly as given.
    url = SBStrUtils.stringToLower(URL);
    stdDownloader = SBStrUtils.stringStartsWith(url, "http://") || SBStrUtils.stringStartsWith(url, "https://");
    if(stdDownloader)
    {
      download = new TElHTTPSClient();
      try
      {
        // The hook runs before the output stream is attached, so a handler can configure the
        // client before any request is made.
        if(FOnBeforeHTTPSClientUse.method.target != null)
        {
          FOnBeforeHTTPSClientUse.invoke(this, download);
        }
        rawMetadata = new TElMemoryStream();
        download.setOutputStream(rawMetadata);
        status = download.get(URL);
        // Any status other than exactly 200 is treated as failure and raised with the numeric
        // code.
        if(status != 200)
        {
          String[] types = new String[1];
          ArrayHelper.clearItem(types, 0);
          types[0] = "";
          ArrayHelper.concat(types, "Failed to download metadata: " , SBStrUtils.intToStr(status));
          throw new EElSAMLSPError(types[0]);
        }
      }
      finally
      {
        // freeAndNil takes the reference inside an array so it can clear it, and the cleared value
        // is written back. The client is released on both success and failure.
        Object[] tempObjects = new Object[] {download};
        SBUtils.freeAndNil(tempObjects);
        download = ((TElHTTPSClient)tempObjects[0]);
      }
    }
    else
    {
      rawMetadata = new TElFileStream(URL, "r", false);
    }
    String[] types = new String[1];
    ArrayHelper.clearItem(types, 0);
    types[0] = url;
    SBUtils.releaseString(types);
    // Rewinds the stream, because the download leaves its position at the end of the written data.
    rawMetadata.setPosition(0);
    FMetadata = new TElSAMLMetadata(true);
    try
    {
      // The signature handler is attached only when an IdP metadata signing certificate is set. It
      // must be in place before loadFromStream so the loaded document is handled by it.
      if(FIDPMetaSigningCertificate != null)
      {
        FMetadata.setHandler(new TElSAMLSignatureHandler());
        ((TElSAMLSignatureHandler)FMetadata.getHandler()).setCertificate(FIDPMetaSigningCertificate);
      }
      FMetadata.loadFromStream(rawMetadata);
      configureFromMetadata();
      // Ownership is marked only after loading and configuration both succeed.
      FOwnMetadata = true;
    }
    catch(Throwable __ex)
    {
      // On any failure the half-built metadata is freed and cleared before the exception is
      // rethrown, so FMetadata is null afterwards.
      Object[] tempObjects = new Object[] {FMetadata};
      SBUtils.freeAndNil(tempObjects);
      FMetadata = ((TElSAMLMetadata)tempObjects[0]);
      throw __ex;
    }
    finally
    {
      // The raw stream is always released, whether the metadata was read from HTTP or from a file.
      Object[] tempObjects = new Object[] {rawMetadata};
      SBUtils.freeAndNil(tempObjects);
      rawMetadata = ((TElStream)tempObjects[0]);
    }
  }

}
