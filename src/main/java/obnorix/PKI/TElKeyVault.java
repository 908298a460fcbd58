/*
 * Client for a cloud key vault's REST interface that keeps the session state (base URL,
 * authorization URL, resource and bearer token) and sends every request through one attached HTTPS
 * client. open() runs its steps in a fixed order: check credentials, build the base URL from the
 * vault name and environment, send an unauthenticated GET whose 401 challenge gives the
 * authorization URL and resource, obtain a client-credentials token, then create the certificate,
 * key and secret collections bound to the base URL. Each perform method checks the transport and
 * session, loads the token and content type into the shared client, sends the request, hands
 * status, headers and body to TElKeyVaultUtils.processServerResponse, and resets the client on
 * both success and failure. getAccessToken renews the token once its shortened expiry passes, and
 * close() or Destroy() take the session down again.
 */
package obnorix.PKI;

import app.crypto.support.ArrayHelper;
import app.crypto.support.DestructibleObject;

import java.util.Date;

import obnorix.Base.SBDateUtils;
import obnorix.Base.SBJSON;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBStreams;
import obnorix.Base.SBUtils;
import obnorix.Base.TElJsonObject;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElOAuth2Client;
import obnorix.Base.TElOAuth2Request;
import obnorix.Base.TElStream;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TElX509CertificateValidateResult;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBCertificateValidateEvent;
import obnorix.Base.TSBCertificateValidity;
import obnorix.Base.TSBHTTPVersion;
import obnorix.Base.TSBOAuth2GrantType;
import obnorix.HTTP.Client.TElHTTPSClient;
import obnorix.HTTP.Client.TSBHTTPKeepAlivePolicy;
import obnorix.HTTP.TElHTTPUtils;

public class TElKeyVault extends TSBBaseObject
{
  /**
   * Authority taken from the "authorization" parameter of the 401 challenge; createOAuth2Client
   * appends "/oauth2/token" to it, and performGet uses its emptiness to tell the discovery request
   * apart from session requests.
   */
  protected String FAuthUrl;
  protected String FBaseUrl;
  /**
   * The three collections exist only between open() and close(), so a null value here means no
   * session has been opened yet.
   */
  protected TElKeyVaultCertificates FCertificates;
  protected TElKeyVaultKeys FKeys;
  protected TElKeyVaultSecrets FSecrets;
  protected String FTransportSettings;
  /**
   * An empty token is what isSessionEstablished treats as "not connected".
   */
  protected String FAccessToken = SBStrUtils.EmptyString;
  /**
   * Holds the server expiry minus 60 seconds, as stored by setAccessToken; the empty date means
   * the token is never renewed automatically.
   */
  protected Date FAccessTokenExpires = SBDateUtils.emptyDateTime();
  protected boolean FAutoOpen = false;
  protected String FClientID;
  /**
   * The chained assignment sets both FClientID and FClientSecret to the empty string before the
   * constructor runs.
   */
  protected String FClientSecret = FClientID = SBStrUtils.EmptyString;
  /**
   * Default environment, the first of the four host formats in prepareUrls.
   */
  protected TSBKeyVaultEnvironment FEnvironment = TSBKeyVaultEnvironment.vaultCloud;
  protected TElHTTPSClient FHttpClient = null;
  protected String FResource;
  protected boolean FUseCertificates;
  protected boolean FUseKeys;
  protected boolean FUseSecrets;
  protected String FVaultName;
  
  /**
   * Certificate callback hooked in by updateTransportSecurity for "SSLMode=TLSTrustAll"; it marks
   * each certificate presented as cvOk without inspecting it.
   */
  public final void doCertValidate(DestructibleObject Sender, TElX509Certificate Certificate, TElX509CertificateValidateResult Result)
  {
    Result.Validity = TSBCertificateValidity.cvOk;
  }
  
  /**
   * Core POST path, also used for the OAuth2 token request before any session exists.
   */
  public final TElKeyVaultResponse performPost(String url, String contentType, byte[] body, int expectedResponse, boolean failAuth, boolean failNotFound, boolean allow404) 
  {            
    checkTransport();
    
    // Token requests are sent before a session exists, so they skip the session check.
    if (!SBStrUtils.stringEqualsIgnoreCase(contentType, "application/x-www-form-urlencoded"))
      checkSessionEstablished();
    
    TElMemoryStream stream = new TElMemoryStream();
    // The stream goes through a one-element array, and after a successful call whatever that slot
    // then holds is freed rather than the local reference.
    TElStream[] output = new TElStream[] { stream };
    TElKeyVaultResponse response;
    try
    {
      // Calling getAccessToken here can itself renew an expired token before the request is built.
      setupHttpClient(getAccessToken(), contentType, stream);
      FHttpClient.post(url, body);
      response = TElKeyVaultUtils.processServerResponse(TElKeyVaultUtils.class, FHttpClient.getServerStatusCode(), 
          FHttpClient.getServerReasonPhrase(), FHttpClient.getResponseHeaders(), output, 
          expectedResponse, failAuth, failNotFound, allow404);
    }
    catch (Throwable e)
    {
      // Resetting the client before rethrowing keeps the token and output stream from carrying
      // over into the next request on the shared client.
      cleanupHttpClient();
      SBUtils.freeAndNil(new Object[] { stream });
      throw e;
    }
    cleanupHttpClient();
    SBUtils.freeAndNil(new Object[] { output[0] });
    return response;
  }
  
  /**
   * JSON overload: serializes the object into a byte array, sends it with the JSON MIME type
   * through the byte-array overload, then releases the body.
   */
  public final TElKeyVaultResponse performPost(String url, TElJsonObject json, int expectedResponse, boolean failAuth, boolean failNotFound, boolean allow404)
  {
    byte[] arr = new byte[0];
    byte[][] buffer = new byte[1][];
    ArrayHelper.initBytes(buffer, 0);
    buffer[0] = arr;
    // json.write fills the holder's slot with the serialized bytes, replacing the empty array
    // placed there.
    json.write(buffer, 0);
    byte[] body = buffer[0];
    TElKeyVaultResponse response = performPost(url, SBJSON.CJsonMimeType, body, expectedResponse, failAuth, failNotFound, allow404);
    byte[][] released = new byte[1][];
    ArrayHelper.initBytes(released, 0);
    released[0] = body;
    SBUtils.releaseArray(released);
    return response;
  }
  
  /**
   * Discovery step of open(): asks for at most one key without credentials so the service replies
   * 401 with a WWW-Authenticate bearer challenge.
   */
  public static final void getAuthParams(KeyVaultScope nested)
  {
    String[] aUrl = new String[1];
    ArrayHelper.initString(aUrl, 0);
    aUrl[0] = "";
    // The api-version and maxresults=1 query keep the probe small; only the response headers are
    // read.
    ArrayHelper.concat(nested.owner.FBaseUrl, "/keys?api-version=7.1&maxresults=1", aUrl);
    String url = aUrl[0];
    
    // FAuthUrl is still empty at this point, so performGet skips the session check, and the empty
    // token makes the request anonymous; 401 is passed as the expected status.
    TElKeyVaultResponse response = nested.owner.performGet(url, 401, true, false, true);
    try
    {
      String[] url1 = new String[1];
      ArrayHelper.initString(url1, 0);
      url1[0] = url;
      SBUtils.releaseString(url1);
      
      String wwwAuthenticate = TElHTTPUtils.getHeaderByName(response.getHeader(), "WWW-Authenticate");
      // Both values come from the same challenge header; FResource is later sent as the "resource"
      // parameter of the token request.
      nested.owner.FAuthUrl = TElKeyVaultUtils.getBearerParam(TElKeyVaultUtils.class, wwwAuthenticate, "authorization");
      nested.owner.FResource = TElKeyVaultUtils.getBearerParam(TElKeyVaultUtils.class, wwwAuthenticate, "resource");
      String[] s = new String[1];
      ArrayHelper.initString(s, 0);
      s[0] = wwwAuthenticate;
      SBUtils.releaseString(s);
    }
    finally
    {
      // The response is freed even when header parsing throws.
      SBUtils.freeAndNil(new Object[] { response });
    }
  }
  
  public TElKeyVault()
  {
    // FResource and FVaultName start empty; FAuthUrl, FBaseUrl and FTransportSettings stay null
    // until set.
    String empty = FResource = SBStrUtils.EmptyString;
    FUseCertificates = false;
    FUseKeys = false;
    FUseSecrets = false;
    FVaultName = empty;
  }
  
  public static void fpc_init_typed_consts_helper()
  {
  }
  
  @Override
  public void Destroy()
  {
    // close() runs first so the collections and token are released while the HTTP client is still
    // attached and can be reset.
    close();
    // Detaching through setHttpClient also clears the client's request state before the reference
    // is dropped.
    setHttpClient(null);
    String[] s = new String[1];
    ArrayHelper.initString(s, 0);
    s[0] = FAuthUrl;
    SBUtils.releaseString(s);
    FAuthUrl = s[0];
    s = new String[1];
    ArrayHelper.initString(s, 0);
    s[0] = FClientID;
    SBUtils.releaseString(s);
    FClientID = s[0];
    s = new String[1];
    ArrayHelper.initString(s, 0);
    s[0] = FClientSecret;
    SBUtils.releaseString(s);
    FClientSecret = s[0];
    s = new String[1];
    ArrayHelper.initString(s, 0);
    s[0] = FResource;
    SBUtils.releaseString(s);
    FResource = s[0];
    s = new String[1];
    ArrayHelper.initString(s, 0);
    s[0] = FVaultName;
    SBUtils.releaseString(s);
    FVaultName = s[0];
    super.Destroy();
  }
  
  /**
   * Precondition of open(): client ID, secret and vault name must all be non-empty, each failure
   * raising error 28673 with the missing field named.
   */
  public final void checkCredentials() {
    if (SBStrUtils.stringIsEmpty(FClientID))
      throw new EElKeyVaultError(28673, "ClientID is required");
    if (SBStrUtils.stringIsEmpty(FClientSecret))
      throw new EElKeyVaultError(28673, "ClientSecret is required");
    if (SBStrUtils.stringIsEmpty(FVaultName))
      throw new EElKeyVaultError(28673, "VaultName is required");
  }
  
  /**
   * With AutoOpen on, a missing session is opened on demand, so any request or collection getter
   * may trigger the whole open() sequence.
   */
  public final void checkSessionEstablished()
  {
    if (!isSessionEstablished())
    {
      if (!FAutoOpen)
        throw new EElKeyVaultError(28673, "Azure Key Vault is not connected");
      open();
    }
  }
  
  public final void checkSessionNotEstablished()
  {
    if (isSessionEstablished())
      throw new EElKeyVaultError(28673, "Azure Key Vault already connected");
  }
  
  public final void checkTransport()
  {
    if (FHttpClient == null)
    {
      throw new EElKeyVaultError(28673, "No transport component attached");
    }
  }
  
  /**
   * Undoes setupHttpClient: drops the output stream, headers, content type, the token held as
   * password and the OAuth2 flag.
   */
  public final void cleanupHttpClient()
  {
    if (FHttpClient != null) 
    {
      FHttpClient.setOutputStream(null);
      FHttpClient.getRequestParameters().getCustomHeaders().clear();
      FHttpClient.getRequestParameters().setContentType(SBStrUtils.EmptyString);
      FHttpClient.getRequestParameters().setPassword(SBStrUtils.EmptyString);
      FHttpClient.setUseOAuth2(false);
    }
  }
  
  /**
   * Setting the empty date along with the empty token also turns off automatic renewal in
   * getAccessToken.
   */
  public final void clearAccessToken()
  {
    setAccessToken(SBStrUtils.EmptyString, SBDateUtils.emptyDateTime());
  }
  
  /**
   * Clearing these makes the next open() rebuild the base URL and rerun discovery, so a changed
   * vault name or environment takes effect.
   */
  public final void clearUrls()
  {
    String[] s = new String[1];
    ArrayHelper.initString(s, 0);
    s[0] = FAuthUrl;
    SBUtils.releaseString(s);
    FAuthUrl = s[0];
    s = new String[1];
    ArrayHelper.initString(s, 0);
    s[0] = FResource;
    SBUtils.releaseString(s);
    FResource = s[0];
    s = new String[1];
    ArrayHelper.initString(s, 0);
    s[0] = FBaseUrl;
    SBUtils.releaseString(s);
    FBaseUrl = s[0];
  }
  
  /**
   * Does nothing unless a token is held; otherwise frees the three collections, clears the token
   * and clears the URLs, leaving the object ready for another open().
   */
  public final void close() {
    if (!SBStrUtils.stringIsEmpty(FAccessToken)) {
      cleanupHttpClient();
      Object[] o = { FSecrets };
      SBUtils.freeAndNil(o);
      FSecrets = (TElKeyVaultSecrets) o[0];
      o = new Object[] { FKeys };
      SBUtils.freeAndNil(o);
      FKeys = (TElKeyVaultKeys) o[0];
      o = new Object[] { FCertificates };
      SBUtils.freeAndNil(o);
      FCertificates = (TElKeyVaultCertificates) o[0];
      clearAccessToken();
      clearUrls();
    }
  }
  
  /**
   * Client-credentials request for the resource found during discovery; FAuthUrl and FResource
   * must already be set by getAuthParams.
   */
  public final TElOAuth2Client createOAuth2Client()
  {
    TElOAuth2Client client = new TElOAuth2Client();
    client.setClientID(FClientID);
    client.setClientSecret(FClientSecret);
    client.setGrantType(TSBOAuth2GrantType.oauthClientCredentials);
    client.setCustomParam("resource", FResource);
    client.setTokenURL(SBStrUtils.format("%s/oauth2/token", new Object[] { FAuthUrl }));
    client.setUseURLParams(true);
    return client;
  }
  
  /**
   * Renewal is lazy and happens only on read: with a stored expiry of 11:59:00, a call at 11:59:30
   * clears the token and fetches a new one.
   */
  public final String getAccessToken()
  {
    // Refresh the token once its (adjusted) expiry time has passed
    if (!SBDateUtils.isEmptyDateTime(FAccessTokenExpires)
        && !SBDateUtils.dateTimeBefore(SBDateUtils.dateTimeUtcNow(), FAccessTokenExpires))
    {
      // Clearing first empties the expiry, so the getAccessToken call made inside
      // refreshAccessToken's POST returns the empty token instead of recursing, and the token
      // request goes out without a bearer token.
      clearAccessToken();
      refreshAccessToken();
    }
    return FAccessToken;
  }
  
  public boolean getAutoOpen()
  {
    return FAutoOpen;
  }
  
  /**
   * If no session is open, this either opens one (AutoOpen) or throws; the collection is returned
   * only after that check.
   */
  public final TElKeyVaultCertificates getCertificates()
  {
    if (FCertificates == null)
      checkSessionEstablished();
    return FCertificates;
  }
  
  public String getClientID()
  {
    return FClientID;
  }
  
  public String getClientSecret()
  {
    return FClientSecret;
  }
  
  public TSBKeyVaultEnvironment getEnvironment()
  {
    TSBKeyVaultEnvironment vaultCloud = TSBKeyVaultEnvironment.vaultCloud;
    return FEnvironment;
  }
  
  public TElHTTPSClient getHTTPClient()
  {
    return FHttpClient;
  }
  
  public final TElKeyVaultKeys getKeys()
  {
    if (FKeys == null)
      checkSessionEstablished();
    return FKeys;
  }
  
  public final TElKeyVaultSecrets getSecrets()
  {
    if (FSecrets == null)
      checkSessionEstablished();
    return FSecrets;
  }
  
  public String getTransportSettings()
  {
    return FTransportSettings;
  }
  
  public String getVaultName()
  {
    return FVaultName;
  }
  
  /**
   * The session exists exactly while a non-empty access token is held.
   */
  public final boolean isSessionEstablished()
  {
    return !SBStrUtils.stringIsEmpty(FAccessToken);
  }
  
  /**
   * KeyVaultScope only carries a reference to this instance into the static getAuthParams.
   */
  public final void open() {
    KeyVaultScope nested = new KeyVaultScope();
    nested.owner = this;
    checkSessionNotEstablished();
    nested.owner.checkCredentials();
    // prepareUrls must come before getAuthParams, which builds its probe URL from FBaseUrl.
    nested.owner.prepareUrls();
    getAuthParams(nested);
    // The token sets FAccessToken, which is what marks the session as established.
    nested.owner.refreshAccessToken();
    nested.owner.FCertificates = new TElKeyVaultCertificates(nested.owner, nested.owner.FBaseUrl);
    nested.owner.FKeys = new TElKeyVaultKeys(nested.owner, nested.owner.FBaseUrl);
    nested.owner.FSecrets = new TElKeyVaultSecrets(nested.owner, nested.owner.FBaseUrl);
  }
  
  /**
   * DELETE uses an empty content type and no body; the session check can open a session when
   * AutoOpen is on.
   */
  public final TElKeyVaultResponse performDelete(String url, boolean failAuth, boolean failNotFound) 
  {
    checkTransport();
    checkSessionEstablished();
    
    TElMemoryStream stream = new TElMemoryStream();
    TElStream[] output = new TElStream[] { stream };
    TElKeyVaultResponse response;
    try 
    {
      setupHttpClient(getAccessToken(), SBStrUtils.EmptyString, stream);
      FHttpClient.delete(url);
      response = TElKeyVaultUtils.processServerResponse(TElKeyVaultUtils.class, FHttpClient.getServerStatusCode(),
          FHttpClient.getServerReasonPhrase(), FHttpClient.getResponseHeaders(), 
          output, 200, false, failAuth, failNotFound);
    }
    catch (Throwable e)
    {
      cleanupHttpClient();
      SBUtils.freeAndNil(new Object[] { stream });
      throw e;
    }
    cleanupHttpClient();
    SBUtils.freeAndNil(new Object[] { output[0] });
    return response;
  }
  
  public final TElKeyVaultResponse performGet(String url, int expectedResponse, boolean failAuth, boolean failNotFound, boolean allow404)
  {
    checkTransport();
    // Once discovery has filled FAuthUrl, every GET requires a session.
    if (!SBStrUtils.stringIsEmpty(FAuthUrl))
      checkSessionEstablished();
    
    TElMemoryStream stream = new TElMemoryStream();
    TElStream[] output = new TElStream[] { stream };
    TElKeyVaultResponse response;
    try
    {
      setupHttpClient(getAccessToken(), SBStrUtils.EmptyString, stream);
      FHttpClient.get(url);
      response = TElKeyVaultUtils.processServerResponse(TElKeyVaultUtils.class, FHttpClient.getServerStatusCode(),
          FHttpClient.getServerReasonPhrase(), FHttpClient.getResponseHeaders(), 
          output, expectedResponse, failAuth, failNotFound, allow404);
    }
    catch (Throwable e)
    {
      cleanupHttpClient();
      SBUtils.freeAndNil(new Object[] { stream });
      throw e;
    }
    cleanupHttpClient();
    SBUtils.freeAndNil(new Object[] { output[0] });
    return response;
  }
  
  /**
   * The JSON body is written to a memory stream and rewound so the client reads it from the start.
   */
  public final TElKeyVaultResponse performPatch(String url, TElJsonObject json, int expectedResponse, boolean failNotFound) 
  {
    checkTransport();
    checkSessionEstablished();
    TElMemoryStream body = new TElMemoryStream();
    TElMemoryStream stream = new TElMemoryStream();
    TElStream[] output = new TElStream[] { stream };
    TElKeyVaultResponse response;
    try
    {
      json.write(body);
      SBStreams.streamRewind(body);
      setupHttpClient(getAccessToken(), SBJSON.CJsonMimeType, stream);
      // PATCH has no dedicated client method, so it is sent through customRequest with the verb
      // name.
      FHttpClient.customRequest(url, "PATCH", body, false);
      response = TElKeyVaultUtils.processServerResponse(TElKeyVaultUtils.class, FHttpClient.getServerStatusCode(),
          FHttpClient.getServerReasonPhrase(), FHttpClient.getResponseHeaders(), 
          output, expectedResponse, false, true, false);
    }
    catch (Throwable e)
    {
      cleanupHttpClient();
      SBUtils.freeAndNil(new Object[] { stream });
      // Both the response stream and the request body are released on failure, as they are after
      // success.
      SBUtils.freeAndNil(new Object[] { body });
      throw e;
    }
    cleanupHttpClient();
    SBUtils.freeAndNil(new Object[] { output[0] });
    SBUtils.freeAndNil(new Object[] { body });
    return response;
  }
  
  /**
   * Same flow as performPatch, but sent with the client's put method.
   */
  public final TElKeyVaultResponse performPut(String url, TElJsonObject json, int expectedResponse, boolean failNotFound) 
  {
    checkTransport();
    checkSessionEstablished();
    TElMemoryStream body = new TElMemoryStream();
    TElMemoryStream stream = new TElMemoryStream();
    TElStream[] output = new TElStream[] { stream };
    TElKeyVaultResponse response;
    try
    {
      json.write(body);
      SBStreams.streamRewind(body);
      setupHttpClient(getAccessToken(), SBJSON.CJsonMimeType, stream);
      FHttpClient.put(url, body, false);
      response = TElKeyVaultUtils.processServerResponse(TElKeyVaultUtils.class, FHttpClient.getServerStatusCode(),
          FHttpClient.getServerReasonPhrase(), FHttpClient.getResponseHeaders(), 
          output, expectedResponse, false, true, false);
    }
    catch (Throwable e)
    {
      cleanupHttpClient();
      SBUtils.freeAndNil(new Object[] { stream });
      SBUtils.freeAndNil(new Object[] { body });
      throw e;
    }
    cleanupHttpClient();
    SBUtils.freeAndNil(new Object[] { output[0] });
    SBUtils.freeAndNil(new Object[] { body });
    return response;
  }
  
  public final void prepareUrls() {
    String hostFormat;
    switch (FEnvironment.fpcOrdinal()) {
      case 0:
        hostFormat = "%s.vault.azure.net";
      break;
      case 1:
        hostFormat = "%s.vault.azure.cn";
      break;
      case 2:
        hostFormat = "%s.vault.usgovcloudapi.net";
      break;
      case 3:
        hostFormat = "%s.vault.microsoftazure.de";
        break;
      default:
        throw new EElKeyVaultError(28673, "Unsupported environment specified");
    }
    String[] s = new String[1];
    ArrayHelper.initString(s, 0);
    s[0] = FBaseUrl;
    ArrayHelper.concat("https://", SBStrUtils.format(hostFormat, new Object[] { SBStrUtils.stringToLower(FVaultName) }), s);
    FBaseUrl = s[0];
  }
  
  /**
   * Runs the OAuth2 client-credentials exchange: the OAuth2 client builds the request, performPost
   * sends it, and the client parses the reply into a token and expiry.
   */
  public final void refreshAccessToken() {
    byte[] respBody = { };
    TElOAuth2Client client = createOAuth2Client();
    try
    {
      TElOAuth2Request request = client.start();
      try
      {
        // The content type is read from the request headers; a form-urlencoded value makes
        // performPost skip the session check.
        String contentType = TElKeyVaultUtils.getContentType(TElKeyVaultUtils.class, request.getHeader());
        TElKeyVaultResponse response = performPost(request.getURL(), contentType, request.getBody(), 
            0, true, false, true);
        try 
        {
          // The whole body is read into memory before the request object is freed and replaced by
          // the one returned from process().
          respBody = SBStreams.streamReadAll((TElStream)response.getBody());
          Object[] o = { request };
          SBUtils.freeAndNil(o);
          request = (TElOAuth2Request) o[0];
          request = client.process(response.getHeader(), respBody);
          // An incomplete exchange raises error 28675, and the finally blocks still release the
          // content type, body bytes and response.
          if (!client.getComplete())
          {
            o = new Object[] { request };
            SBUtils.freeAndNil(o);
            request = (TElOAuth2Request) o[0];
            throw new EElKeyVaultError(28675, "Authorization failed due to an unknown error");
          }
        }
        finally
        {
          String[] s = new String[1];
          ArrayHelper.initString(s, 0);
          s[0] = contentType;
          SBUtils.releaseString(s);
          byte[][] s1 = new byte[1][];
          ArrayHelper.initBytes(s1, 0);
          s1[0] = respBody;
          SBUtils.releaseArray(s1);
          SBUtils.freeAndNil(new Object[] { response });
        }
      }
      finally
      {
        SBUtils.freeAndNil(new Object[] { request });
      }
      
      // Reached only after a completed exchange; the expiry is stored one minute early by
      // setAccessToken.
      setAccessToken(client.getAccessToken(), client.getExpiresAt());
    }
    finally
    {
      SBUtils.freeAndNil(new Object[] { client });
    }
  }
  
  /**
   * Releases the old token before replacing it; a non-empty expiry is stored shifted back 60
   * seconds, so a server expiry of 12:00:00 is kept as 11:59:00.
   */
  public final void setAccessToken(String token, Date expires) {
    String[] s = new String[1];
    ArrayHelper.initString(s, 0);
    s[0] = FAccessToken;
    SBUtils.releaseString(s);
    FAccessToken = token;
    // The token is treated as expired one minute early
    FAccessTokenExpires = !SBDateUtils.isEmptyDateTime(expires) ? SBDateUtils.dateTimeAddSeconds(expires, -60) : SBDateUtils.emptyDateTime();
  }
  
  public void setAutoOpen(boolean value)
  {
    FAutoOpen = value;
  }
  
  public void setClientID(String value)
  {
    FClientID = value;
  }
  
  public void setClientSecret(String value)
  {
    FClientSecret = value;
  }
  
  public void setEnvironment(TSBKeyVaultEnvironment value)
  {
    FEnvironment = value;
  }
  
  /**
   * Setting the same client again does nothing; a replaced client is reset first so it no longer
   * holds this vault's token or output stream.
   */
  public final void setHttpClient(TElHTTPSClient value)
  {
    if (FHttpClient != value)
    {
      if (FHttpClient != null)
      {
        cleanupHttpClient();
        FHttpClient = null;
      }
      
      FHttpClient = value;
      if (value != null)
      {
        // Each newly attached client is set to prefer keep-alive, follow at most 3 redirects and
        // use HTTP/1.1 before transport security is applied.
        value.setKeepAlivePolicy(TSBHTTPKeepAlivePolicy.kapPreferKeepAlive);
        FHttpClient.setMaxRedirections(3);
        FHttpClient.setHTTPVersion(TSBHTTPVersion.hvHTTP11);
        updateTransportSecurity();
      }
    }
  }
  
  /**
   * Settings can be given before or after the client is attached; updateTransportSecurity returns
   * early while there is none.
   */
  public final void setTransportSettings(String value)
  {
    FTransportSettings = value;
    updateTransportSecurity();
  }
  
  public void setVaultName(String value)
  {
    FVaultName = value;
  }
  
  /**
   * An empty token turns OAuth2 off, which makes the discovery request and the token request
   * anonymous; a non-empty one is sent as the bearer credential through the password field.
   */
  public final void setupHttpClient(String accessToken, String contentType, TElStream output)
  {
    FHttpClient.getRequestParameters().setPassword(accessToken);
    FHttpClient.setUseOAuth2(!SBStrUtils.stringIsEmpty(accessToken));
    FHttpClient.getRequestParameters().getCustomHeaders().clear();
    FHttpClient.getRequestParameters().setContentType(contentType);
    FHttpClient.setOutputStream(output);
  }
  
  /**
   * Matching is exact and case-sensitive: "SSLMode=TLSTrustSystem" enables automatic validation,
   * "SSLMode=TLSTrustAll" disables it and hooks doCertValidate, and any other value leaves the
   * client's settings unchanged.
   */
  public final void updateTransportSecurity()
  {
    if (FHttpClient == null)
      return;
    if (!SBStrUtils.stringEquals(FTransportSettings, "SSLMode=TLSTrustAll"))
    {
      if (SBStrUtils.stringEquals(FTransportSettings, "SSLMode=TLSTrustSystem"))
        FHttpClient.setAutoValidateCertificates(true);
    }
    else
    {
      FHttpClient.setAutoValidateCertificates(false);
      FHttpClient.setOnCertificateValidate(new TSBCertificateValidateEvent(this, "doCertValidate", 
              new Class[] { DestructibleObject.class, TElX509Certificate.class, TElX509CertificateValidateResult.class }));
    }
  }
  
  static
  {
    fpc_init_typed_consts_helper();
  }
}
