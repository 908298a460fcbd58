/*
 * Obtains OAuth 2.0 tokens through an HTTPS client, either with one direct POST to the token
 * endpoint or with a browser round trip that ends at a local redirect receiver. authorize picks
 * the path from the grant-type ordinal. performSimpleFlow posts once and parses the reply, while
 * performComplexFlow calls startAuthorization (which first tries a stored refresh token), launches
 * the browser, polls the receiver and passes the captured request line to completeAuthorization.
 * createOAuthClient copies the configuration fields into a fresh TElOAuth2Client, and the token
 * fields receive its results. Each log call is guarded by a non-null dumper whose level ordinal is
 * not zero.
 */
package obnorix.HTTP.Client;

import app.crypto.support.ArrayHelper;
import app.crypto.support.DestructibleObject;

import obnorix.Base.EElOAuth2Error;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElDumper;
import obnorix.Base.TElMemoryCertStorage;
import obnorix.Base.TElOAuth2Client;
import obnorix.Base.TElOAuth2Request;
import obnorix.Base.TElStream;
import obnorix.Base.TElStringList;
import obnorix.Base.TNotifyEvent;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBOAuth2GrantType;
import obnorix.Base.TSBOAuth2PKCEMode;
import obnorix.SSL.Server.TElSSLServer;
import obnorix.SSL.Server.TElSimpleSSLServer;
import obnorix.SSL.TSBSSLPredefinedConfiguration;

import static obnorix.Base.SBStrUtils.EmptyString;
import static obnorix.Base.SBStrUtils.intToStr;
import static obnorix.Base.SBStrUtils.stringIsEmpty;
import static obnorix.Base.SBStrUtils.stringStartsWith;
import static obnorix.Base.SBStrUtils.stringTrim;
import static obnorix.Base.SBDateUtils.dateTimeAfter;
import static obnorix.Base.SBDateUtils.dateTimeCompare;
import static obnorix.Base.SBDateUtils.dateTimeToString;
import static obnorix.Base.SBDateUtils.dateTimeUtcNow;
import static obnorix.Base.SBDateUtils.emptyDateTime;
import static obnorix.Base.SBDateUtils.isEmptyDateTime;

public class TElSimpleOAuth2Client extends TSBBaseObject
{
	/**
	 * Stays null until setCustomParam stores a non-empty value, and is freed again when a set
	 * leaves it with no entries; getCustomParam and clearCustomParams treat null as having no
	 * parameters.
	 */
	protected TElStringList FCustomParams;

	/**
	 * Response buffer owned by this object and attached to FHttpClient as its output stream by
	 * checkHttpClient; each POST clears it first, reads it back afterwards and clears it again.
	 */
	protected TElStream FHttpOutput;

	/**
	 * One priority per cipher-suite index, 242 entries (indices 0..241) filled by
	 * initializeCiphersuites and handed to every redirect receiver.
	 */
	protected int[] FServerCiphersuitePriorities;

	/**
	 * Enable flags for the same 242 cipher-suite indices as FServerCiphersuitePriorities.
	 */
	protected boolean[] FServerCiphersuites;

	/**
	 * Required handler: doLaunchBrowser throws when its method is unset, so performComplexFlow
	 * cannot get past the browser step without it.
	 */
	protected TSBSimpleOAuth2LaunchBrowserEvent FOnLaunchBrowser = new obnorix.HTTP.Client.TSBSimpleOAuth2LaunchBrowserEvent();
	/**
	 * Optional handler that receives the remaining time and a cancel flag on each polling pass in
	 * performComplexFlow.
	 */
	protected TSBSimpleOAuth2WaitEvent FOnWait = new obnorix.HTTP.Client.TSBSimpleOAuth2WaitEvent();

	protected String FAccessToken;
	protected String FAuthURL;
	protected boolean FAutoRefresh;
	protected String FCacheControl;
	protected String FClientID;
	protected String FClientSecret;
	/**
	 * An empty date means no expiry is known, and getAccessToken then never treats the token as
	 * expired.
	 */
	protected java.util.Date FExpiresAt;
	protected int FExpiresIn;
	/**
	 * Its ordinal drives authorize, canRefresh, isHttpClientRequired, isImplicitOrHybrid and
	 * startAuthorization.
	 */
	protected TSBOAuth2GrantType FGrantType;
	protected String FGrantTypeString;
	protected TElHTTPSClient FHttpClient;
	protected String FIdToken;
	/**
	 * When set, the redirect receiver binds here instead of at FRedirectURL.
	 */
	protected String FListenURL;
	/**
	 * Set only by startAuthorization, and freed by completeAuthorization, by a successful refresh
	 * or by cancelAuthorization; completeAuthorization treats null as a flow that was never
	 * started.
	 */
	protected TElOAuth2Client FOAuthClient;
	/**
	 * Bit mask passed to the OAuth client; bit value 4 is also read by isHttpClientRequired.
	 */
	protected int FOptions;
	protected String FPassword;
	protected TSBOAuth2PKCEMode FPKCEMode;
	protected String FRedirectURL;
	protected String FRefreshToken;
	protected String FScope;
	protected TElMemoryCertStorage FServerCerts;
	protected TSBSSLPredefinedConfiguration FServerConfiguration;
	/**
	 * Zero means unset; getServerVersions then fills it from a temporary SSL server.
	 */
	protected short FServerVersions;
	protected String FState;
	/**
	 * Overall wait limit for the browser round trip, compared with tick differences in
	 * performComplexFlow; setTimeout keeps it positive.
	 */
	protected int FTimeout;
	protected String FTokenType;
	protected String FTokenURL;
	protected String FUsername;
	/**
	 * Page served on the redirect when authorization does not complete; text that is blank after
	 * trimming selects a built-in page.
	 */
	protected TElStringList FFailureResponse;
	/**
	 * Page served once the receiver signals completion; text that is blank after trimming selects
	 * a built-in page.
	 */
	protected TElStringList FSuccessResponse;

    /**
     * Builds the local listener for the browser redirect. The failure page is installed up front
     * and handleRedirectComplete swaps in the success page, so a redirect that never completes
     * still shows the failure text. TLS settings come from this object's server fields. The socket
     * timeout and IPv6 choice follow the HTTP client when one is set. The caller owns the returned
     * receiver and must free it.
     */
    public DestructibleObject createRedirectReceiver()
    {
        TElSimpleOAuth2RedirectReceiver result = new TElSimpleOAuth2RedirectReceiver();

		// The handler is bound by method name and parameter type, so renaming
		// handleRedirectComplete or changing its signature breaks the binding; it must also stay
		// public.
		result.setOnComplete(new TNotifyEvent(this, "handleRedirectComplete", new Class[] { DestructibleObject.class }));

        if (!stringIsEmpty(stringTrim(FFailureResponse.getText())))
            result.setResponsePage(FFailureResponse);
        else
            result.getResponsePage().setText("<html><head><title>Authorization failed</title></head><body><center><h1 style=\"color:red\">Authorization failed</h1>Please close the tab or window</center></body></html>");

        // Anchor capture is switched on exactly for the grant-type ordinals 1, 4, 5 and 6.
        result.setCatchAnchor(isImplicitOrHybrid());
        result.setServerCerts(FServerCerts);
        result.setServerCipherSuites(FServerCiphersuites);
        result.setServerCipherSuitePriorities(FServerCiphersuitePriorities);
        result.setServerConfiguration(FServerConfiguration);
        result.setServerVersions(FServerVersions);

		// Without an HTTP client the receiver keeps its own socket timeout and IPv6 setting.
		if (FHttpClient != null)
		{
		  	result.setSocketTimeout(FHttpClient.getSocketTimeout());
		  	result.setUseIPv6(FHttpClient.getUsingIPv6());
		}

		return result;
    }

  	/**
  	 * Completion callback from the receiver: replaces the failure page set in
  	 * createRedirectReceiver with FSuccessResponse, or with the built-in success HTML when that
  	 * list is blank after trimming. data is cast to TElSimpleOAuth2RedirectReceiver, so any other
  	 * object raises a ClassCastException.
  	 */
  	public void handleRedirectComplete(DestructibleObject data)
    {
		TElSimpleOAuth2RedirectReceiver receiver = (TElSimpleOAuth2RedirectReceiver)(data);

		if (!stringIsEmpty(stringTrim(FSuccessResponse.getText())))
		  	receiver.setResponsePage(FSuccessResponse);
		else
		  	receiver.getResponsePage().setText("<html><head><title>Authorization succeeded</title></head><body><center><h1 style=\"color:green\">Authorization succeeded</h1>Please close the tab or window</center></body></html>");
    }

	/**
	 * Sets every property to its empty or default value: authorization-code grant, no PKCE,
	 * options 3 (bit value 4 clear), a 120000 timeout and the default TLS configuration. No HTTP
	 * client is attached, so flows for which isHttpClientRequired is true fail in checkHttpClient
	 * until setHttpClient is called. initializeCiphersuites runs last, which fills the cipher
	 * tables from the SSL server defaults.
	 */
	public TElSimpleOAuth2Client()
	{
		super();

		FAccessToken = EmptyString;
		FAuthURL = EmptyString;
		FAutoRefresh = false;
		FCacheControl = EmptyString;
		FClientID = EmptyString;
		FClientSecret = EmptyString;
		FExpiresAt = emptyDateTime();
		FExpiresIn = 0;
		FGrantType = TSBOAuth2GrantType.oauthAuthorizationCode;
		FGrantTypeString = EmptyString;
		FHttpClient = null;
		FIdToken = EmptyString;
		FListenURL = EmptyString;
		FOAuthClient = null;
		FOptions = 3;
		FPassword = EmptyString;
		FPKCEMode = TSBOAuth2PKCEMode.pkceNone;
		FRedirectURL = EmptyString;
		FRefreshToken = EmptyString;
		FScope = EmptyString;
		FServerCerts = null;
		FServerConfiguration = TSBSSLPredefinedConfiguration.spcDefault;
		FServerVersions = 0;
		FState = EmptyString;
		FTimeout = 120000;
		FTokenType = EmptyString;
		FTokenURL = EmptyString;
		FUsername = EmptyString;

		FFailureResponse = new TElStringList();
		FSuccessResponse = new TElStringList();

		initializeCiphersuites();
	}

	/**
	 * cancelAuthorization frees FOAuthClient, and closeSession closes the HTTP client and frees
	 * FHttpOutput when the client still uses it. Both run before the owned lists, arrays and
	 * strings are released and before super.Destroy.
	 */
	@Override
	public void Destroy()
	{

		cancelAuthorization();
		closeSession();

		// Each owned object goes through a one-element array so that freeAndNil can write the
		// cleared reference back into the field.
		Object[] TMP = new Object[] { FCustomParams };
		obnorix.Base.SBUtils.freeAndNil(TMP);
		FCustomParams = (TElStringList)(TMP[0]);

		Object[] TMP1 = new Object[] { FFailureResponse };
		obnorix.Base.SBUtils.freeAndNil(TMP1);
		FFailureResponse = (TElStringList)(TMP1[0]);

		Object[] TMP2 = new Object[] { FSuccessResponse };
		obnorix.Base.SBUtils.freeAndNil(TMP2);
		FSuccessResponse = (TElStringList)(TMP2[0]);

		boolean[][] TMP3 = new boolean[][] { FServerCiphersuites };
		SBUtils.releaseArray(TMP3);
		FServerCiphersuites = TMP3[0];

		int[][] TMP4 = new int[][] { FServerCiphersuitePriorities };
		SBUtils.releaseArray(TMP4);
		FServerCiphersuitePriorities = TMP4[0];

		// The same array round trip is used for each string: the field takes whatever
		// releaseString leaves in the array.
		String[] TMP5 = new String[] { FAccessToken };
		SBUtils.releaseString(TMP5);
		FAccessToken = TMP5[0];

		String[] TMP6 = new String[] { FAuthURL };
		SBUtils.releaseString(TMP6);
		FAuthURL = TMP6[0];

		String[] TMP7 = new String[] { FCacheControl };
		SBUtils.releaseString(TMP7);
		FCacheControl = TMP7[0];

		String[] TMP8 = new String[] { FClientID };
		SBUtils.releaseString(TMP8);
		FClientID = TMP8[0];

		String[] TMP9 = new String[] { FClientSecret };
		SBUtils.releaseString(TMP9);
		FClientSecret = TMP9[0];

		String[] TMP10 = new String[] { FRedirectURL };
		SBUtils.releaseString(TMP10);
		FRedirectURL = TMP10[0];

		String[] TMP11 = new String[] { FRefreshToken };
		SBUtils.releaseString(TMP11);
		FRefreshToken = TMP11[0];

		String[] TMP12 = new String[] { FScope };
		SBUtils.releaseString(TMP12);
		FScope = TMP12[0];

		String[] TMP13 = new String[] { FState };
		SBUtils.releaseString(TMP13);
		FState = TMP13[0];

		String[] TMP14 = new String[] { FTokenType };
		SBUtils.releaseString(TMP14);
		FTokenType = TMP14[0];

		String[] TMP15 = new String[] { FTokenURL };
		SBUtils.releaseString(TMP15);
		FTokenURL = TMP15[0];

		super.Destroy();
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	/**
	 * Dispatches on the grant-type ordinal. Ordinals 0, 1, 4, 5 and 6 go through the browser round
	 * trip in performComplexFlow and return its result. Ordinals 2 and 3 use the direct POST of
	 * performSimpleFlow, which reports failure by throwing, so true is returned once it comes
	 * back. Any other ordinal raises error 2569. getAccessToken calls this when auto refresh is
	 * on.
	 */
	public final boolean authorize()
	{
		switch (FGrantType.fpcOrdinal())
		{
			case 0:
			case 1:
				return performComplexFlow();
			case 2:
			case 3:
				performSimpleFlow();
				return true;
			case 4:
			case 5:
			case 6:
				return performComplexFlow();
			default:
				throw new EElSimpleOAuth2ClientError(2569, "Invalid or inappropriate grant type");
		}
	}

	/**
	 * Reports whether the properties that getAccessToken needs before calling authorize
	 * automatically are filled. Ordinals 0 and 1 need AuthURL, ClientID and RedirectURL. Ordinal 2
	 * needs TokenURL, ClientID and Username, and ordinal 3 needs TokenURL and ClientID. Every
	 * other ordinal, including 4 to 6 which authorize accepts, yields false, so getAccessToken
	 * never re-authorizes those automatically.
	 */
	public final boolean canRefresh()
	{
		switch(FGrantType.fpcOrdinal())
		{
			case 0:
			case 1:
                return !stringIsEmpty(FAuthURL) && !stringIsEmpty(FClientID) && !stringIsEmpty(FRedirectURL);
			case 2:
                return !stringIsEmpty(FTokenURL) && !stringIsEmpty(FClientID) && !stringIsEmpty(FUsername);
			case 3:
                return !stringIsEmpty(FTokenURL) && !stringIsEmpty(FClientID);
			default:
                return false;
		}
	}

	/**
	 * Drops the current token results and frees any pending FOAuthClient, so completeAuthorization
	 * fails with 2562 until startAuthorization runs again. FRefreshToken is left untouched, which
	 * startAuthorization relies on: it calls this method and then tries the refresh token.
	 */
	public final void cancelAuthorization()
	{
		FAccessToken = EmptyString;
		FExpiresAt = emptyDateTime();
		FExpiresIn = 0;
		FTokenType = FIdToken = EmptyString;
		Object[] TMP = new Object[] { FOAuthClient };
		obnorix.Base.SBUtils.freeAndNil(TMP);
		FOAuthClient = (TElOAuth2Client)(TMP[0]);

		if (obnorix.Base.SBDumper.Dumper != null && obnorix.Base.SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			obnorix.Base.SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(),  "HTTPClient", "SBSimpleOAuth2", "TElSimpleOAuth2Client", "CancelAuthorization", "Canceled previous authorization");
		}
	}

	/**
	 * Makes sure an HTTP client is ready when isHttpClientRequired is true. A missing client
	 * raises 2561. A client with no output stream gets FHttpOutput, which is created as a memory
	 * stream on first need. A client that already has an output stream keeps it, and FHttpOutput
	 * is not attached. When no HTTP client is needed the method only logs.
	 */
	public final void checkHttpClient()
	{
		if (isHttpClientRequired())
		{
			TElDumper d;
			if (FHttpClient == null)
			{
				d = obnorix.Base.SBDumper.Dumper;
				if (d != null && d.getLevel().fpcOrdinal() != 0)
				{
					obnorix.Base.SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlError, getInternalObjectID(),  "HTTPClient", "SBSimpleOAuth2", "TElSimpleOAuth2Client", "CheckHttpClient", "HTTP client is not available");
				}
				throw new EElSimpleOAuth2ClientError(2561, "Property TElSimpleOAuth2Client.HTTPClient does not point to a transport component");
			}
			else
			{
				if (FHttpClient.getOutputStream() == null)
				{
					d = obnorix.Base.SBDumper.Dumper;
					if (d != null && d.getLevel().fpcOrdinal() != 0)
					{
						obnorix.Base.SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(),  "HTTPClient", "SBSimpleOAuth2", "TElSimpleOAuth2Client", "CheckHttpClient", "Configuring HTTP client");
					}
					if (FHttpOutput == null)
					{
						FHttpOutput = new obnorix.Base.TElMemoryStream();
					}
					FHttpClient.setOutputStream(FHttpOutput);
					d = obnorix.Base.SBDumper.Dumper;
					if (d != null && d.getLevel().fpcOrdinal() != 0)
					{
						obnorix.Base.SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(),  "HTTPClient", "SBSimpleOAuth2", "TElSimpleOAuth2Client", "CheckHttpClient", "HTTP client configured");
					}
				}
			}
		}
		else
		{
			TElDumper d = obnorix.Base.SBDumper.Dumper;
			if (d != null && d.getLevel().fpcOrdinal() != 0)
			{
				obnorix.Base.SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(),  "HTTPClient", "SBSimpleOAuth2", "TElSimpleOAuth2Client", "CheckHttpClient", "HTTP client is not needed");
			}
		}
	}

	/**
	 * Empties the list but keeps the object; only setCustomParam frees it, and only when a set
	 * leaves it empty.
	 */
	public final void clearCustomParams()
	{
		if (FCustomParams != null)
		{
			FCustomParams.clear();
		}
	}

	/**
	 * Ends the HTTP session and detaches the response buffer. FHttpOutput is freed only when the
	 * client still points at it, so a stream the caller supplied is detached but not freed.
	 * Nothing happens when no HTTP client is needed or none is set.
	 */
	public final void closeSession()
	{
		if (isHttpClientRequired())
		{
			if (FHttpClient != null)
			{
				TElDumper d = obnorix.Base.SBDumper.Dumper;
				if (d != null && d.getLevel().fpcOrdinal() != 0)
				{
					obnorix.Base.SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(),  "HTTPClient", "SBSimpleOAuth2", "TElSimpleOAuth2Client", "CloseSession", "Closing the previous session if any");
				}
				FHttpClient.close(false);
				if (FHttpClient.getOutputStream() == FHttpOutput)
				{
					Object[] TMP = new Object[] { FHttpOutput };
					obnorix.Base.SBUtils.freeAndNil(TMP);
					FHttpOutput = (obnorix.Base.TElStream)(TMP[0]);
				}
				FHttpClient.setOutputStream(null);
				d = obnorix.Base.SBDumper.Dumper;
				if (d != null && d.getLevel().fpcOrdinal() != 0)
				{
					obnorix.Base.SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(),  "HTTPClient", "SBSimpleOAuth2", "TElSimpleOAuth2Client", "CloseSession", "Previous session closed");
				}
			}
		}
		else
		{
			TElDumper d = obnorix.Base.SBDumper.Dumper;
			if (d != null && d.getLevel().fpcOrdinal() != 0)
			{
				obnorix.Base.SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(),  "HTTPClient", "SBSimpleOAuth2", "TElSimpleOAuth2Client", "CloseSession", "HTTPClient not needed");
			}
		}
	}

	/**
	 * Finishes a browser flow from the data the redirect delivered. The text is normalised to an
	 * HTTP request line and fed to FOAuthClient.process with an empty body. A null result means
	 * the redirect alone completed the exchange. A returned request is posted through FHttpClient
	 * and the reply processed again, where a second non-null request means failure (2564). Token
	 * fields are overwritten only by non-empty values, but the expiry fields are always copied.
	 * FOAuthClient is then freed and the session closed. Errors 2562 and 2563 report a missing
	 * start and empty data.
	 */
	public final void completeAuthorization(String redirectedData)
	{
		TElOAuth2Request request;
		request = null;
		try
		{
			if (FOAuthClient != null)
			{
				if (!stringIsEmpty(redirectedData))
				{
					byte[] body = SBUtils.emptyArray();

					request = new TElOAuth2Request();

					if (obnorix.Base.SBDumper.Dumper != null && obnorix.Base.SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
					{
						obnorix.Base.SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(),  "HTTPClient", "SBSimpleOAuth2", "TElSimpleOAuth2Client", "CompleteAuthorization", "OAuth2Request created");
					}
					TElStringList headers = null;
					try
					{
						headers = new TElStringList();
						// Bare codes, queries, anchors and paths are turned into a GET request line
						if (!stringStartsWith(redirectedData, "GET "))
						{
							if (!stringStartsWith(redirectedData, "/"))
							{
								// Examples: "?code=ab&state=s" becomes "GET /?code=ab&state=s
								// HTTP/1.1", and "#access_token=t" becomes "GET /#access_token=t
								// HTTP/1.1".
								if ((stringStartsWith(redirectedData, "?")) || (stringStartsWith(redirectedData, "#")))
								{
									redirectedData = "GET /" + redirectedData + " HTTP/1.1";
								}
								else
								{
									// Anything else is taken as the bare code value, so "ab cd"
									// becomes "GET /?code=" followed by its URL-encoded form and "
									// HTTP/1.1".
									redirectedData = "GET /?code=" + obnorix.Base.SBEncoding.urlEncode(redirectedData) + " HTTP/1.1";
								}
							}
							else
							{
								// A path such as "/cb?code=ab" becomes "GET /cb?code=ab HTTP/1.1";
								// input already starting with "GET " is passed on unchanged.
								redirectedData = "GET " + redirectedData + " HTTP/1.1";
							}
						}
						headers.add(redirectedData);
						if (obnorix.Base.SBDumper.Dumper != null && obnorix.Base.SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
						{
							obnorix.Base.SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(),  "HTTPClient", "SBSimpleOAuth2", "TElSimpleOAuth2Client", "CompleteAuthorization", "OAuth2Request created");
							obnorix.Base.SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(),  "HTTPClient", "SBSimpleOAuth2", "TElSimpleOAuth2Client", "CompleteAuthorization",  "Request.Header: " + ("" + headers.getText() + ""));
						}
						// The request object made above is freed before request takes the result
						// of process, so the finally block frees only the request that process
						// returned.
						Object[] TMP = new Object[] { request };
						obnorix.Base.SBUtils.freeAndNil(TMP);
						request = (TElOAuth2Request)(TMP[0]);
						request = FOAuthClient.process(headers, body);
					}
					finally
					{
						Object[] TMP1 = new Object[] { headers };
						obnorix.Base.SBUtils.freeAndNil(TMP1);
						headers = (TElStringList)(TMP1[0]);
					}
					byte[] HTTPResponse = null;
					// A null result skips the token POST entirely, and the token values are read
					// straight from FOAuthClient below.
					if (request != null)
					{
						// The OAuth client's headers are applied as custom headers for this one
						// POST and cleared in the finally block, so they do not carry over to
						// later requests made with the same HTTP client.
						FHttpClient.getRequestParameters().getCustomHeaders().assign(request.getHeader());
						// Emptying the buffer first keeps an earlier response from being read back
						// together with this one.
						obnorix.Base.SBStreams.streamClear(FHttpOutput);
						try
						{
							if (obnorix.Base.SBDumper.Dumper != null && obnorix.Base.SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
							{
								obnorix.Base.SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(),  "HTTPClient", "SBSimpleOAuth2", "TElSimpleOAuth2Client", "CompleteAuthorization", "Authorization not completed; performing POST request");
								obnorix.Base.SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(),  "HTTPClient", "SBSimpleOAuth2", "TElSimpleOAuth2Client", "CompleteAuthorization",  "Request.URL: " + ("" + request.getURL() + ""));
								obnorix.Base.SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(),  "HTTPClient", "SBSimpleOAuth2", "TElSimpleOAuth2Client", "CompleteAuthorization",  "Request.Header: " + ("" + request.getHeader().getText() + ""));
								obnorix.Base.SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(),  "HTTPClient", "SBSimpleOAuth2", "TElSimpleOAuth2Client", "CompleteAuthorization",  "Request.Body: " + ("" + obnorix.Base.SBUtils.stringOfBytes(request.getBody()) + ""));
							}
							try
							{
								FHttpClient.post(request.getURL(), request.getBody());
							}
							catch (Exception e)
							{
								if (obnorix.Base.SBDumper.Dumper != null && obnorix.Base.SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
								{
									obnorix.Base.SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(),  "HTTPClient", "SBSimpleOAuth2", "TElSimpleOAuth2Client", "CompleteAuthorization",  "Full request headers: " + ("" + FHttpClient.getRequestHeaders().getText() + ""));
									obnorix.Base.SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlError, getInternalObjectID(),  "HTTPClient", "SBSimpleOAuth2", "TElSimpleOAuth2Client", "CompleteAuthorization",  e);
								}
								// The exception is rethrown after logging, so the enclosing
								// finally blocks still clear the custom headers and free the
								// request.
								throw e;
							}
							if (obnorix.Base.SBDumper.Dumper != null && obnorix.Base.SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
							{
								obnorix.Base.SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(),  "HTTPClient", "SBSimpleOAuth2", "TElSimpleOAuth2Client", "CompleteAuthorization",  "Full request headers: " + ("" + FHttpClient.getRequestHeaders().getText() + ""));
								obnorix.Base.SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(),  "HTTPClient", "SBSimpleOAuth2", "TElSimpleOAuth2Client", "CompleteAuthorization",  "Server returned: " + ("" + intToStr(FHttpClient.getServerStatusCode()) + ""));
							}
						}
						finally
						{
							FHttpClient.getRequestParameters().getCustomHeaders().clear();
						}
						// The response buffer is sized from the bytes FHttpOutput holds. When
						// there are any, the stream is read from position 0 and then cleared.
						HTTPResponse = new byte[(int)(obnorix.Base.SBStreams.streamSize(FHttpOutput))];
						{{
							HTTPResponse = (byte[])(ArrayHelper.resizeArray(body, HTTPResponse, false, true));
						}}
						if ((HTTPResponse != null) && (HTTPResponse.length > 0))
						{
							FHttpOutput.setPosition(0);
							byte[][] buffer = new byte[][] { HTTPResponse };
							obnorix.Base.SBStreams.streamRead(FHttpOutput, buffer, 0, HTTPResponse.length);
							HTTPResponse = buffer[0];
							obnorix.Base.SBStreams.streamClear(FHttpOutput);
						}
						if (obnorix.Base.SBDumper.Dumper != null && obnorix.Base.SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
						{
							obnorix.Base.SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(),  "HTTPClient", "SBSimpleOAuth2", "TElSimpleOAuth2Client", "CompleteAuthorization", "OAuth2Response received");
							obnorix.Base.SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(),  "HTTPClient", "SBSimpleOAuth2", "TElSimpleOAuth2Client", "CompleteAuthorization",  "Response.Header: " + ("" + FHttpClient.getResponseHeaders().getText() + ""));
							obnorix.Base.SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(),  "HTTPClient", "SBSimpleOAuth2", "TElSimpleOAuth2Client", "CompleteAuthorization",  "Response.Body: " + ("" + obnorix.Base.SBUtils.stringOfBytes(HTTPResponse) + ""));
						}
						Object[] TMP2 = new Object[] { request };
						obnorix.Base.SBUtils.freeAndNil(TMP2);
						request = (TElOAuth2Request)(TMP2[0]);
						// A null result means the token response was accepted; a returned request
						// is treated as a failed authorization.
						request = FOAuthClient.process(FHttpClient.getResponseHeaders(), HTTPResponse);
						if (request != null)
						{
							throw new EElSimpleOAuth2ClientError(2564,"Authorization failed");
						}
						byte[][] responseRef = new byte[][] { HTTPResponse };
						SBUtils.releaseArray(responseRef);
					}
					// Empty values from the OAuth client leave the stored access token, ID token,
					// token type and refresh token as they were, so a reply without a refresh
					// token keeps the earlier one.
					if (!stringIsEmpty(FOAuthClient.getAccessToken()))
					{
						FAccessToken = FOAuthClient.getAccessToken();
					}
					if (!stringIsEmpty(FOAuthClient.getIDToken()))
					{
						FIdToken = FOAuthClient.getIDToken();
					}
					// Expiry is copied even when empty, replacing any earlier expiry.
					FExpiresAt = FOAuthClient.getExpiresAt();
					FExpiresIn = FOAuthClient.getExpiresIn();
					if (!stringIsEmpty(FOAuthClient.getTokenType()))
					{
						FTokenType = FOAuthClient.getTokenType();
					}
					if (!stringIsEmpty(FOAuthClient.getRefreshToken()))
					{
						FRefreshToken = FOAuthClient.getRefreshToken();
					}
					Object[] TMP3 = new Object[] { FOAuthClient };
					obnorix.Base.SBUtils.freeAndNil(TMP3);
					FOAuthClient = (TElOAuth2Client)(TMP3[0]);
					if (obnorix.Base.SBDumper.Dumper != null && obnorix.Base.SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
					{
						obnorix.Base.SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(),  "HTTPClient", "SBSimpleOAuth2", "TElSimpleOAuth2Client", "CompleteAuthorization", "Authorization succeeded");
						// Secrets are logged only as their length, so a 40-character token appears
						// as "[40]".
						obnorix.Base.SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(),  "HTTPClient", "SBSimpleOAuth2", "TElSimpleOAuth2Client", "CompleteAuthorization",  "Access token: [" + ("" + intToStr((FAccessToken == null ? 0 : FAccessToken.length())) + "]") + "");
						obnorix.Base.SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(),  "HTTPClient", "SBSimpleOAuth2", "TElSimpleOAuth2Client", "CompleteAuthorization",  "Expires at: " + ("" + SBDateUtils.dateTimeToString(FExpiresAt) + ""));
						obnorix.Base.SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(),  "HTTPClient", "SBSimpleOAuth2", "TElSimpleOAuth2Client", "CompleteAuthorization",  "Expires in: " + ("" + intToStr(FExpiresIn) + ""));
						obnorix.Base.SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(),  "HTTPClient", "SBSimpleOAuth2", "TElSimpleOAuth2Client", "CompleteAuthorization",  "IDToken: " + ("" + FIdToken + ""));
						obnorix.Base.SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(),  "HTTPClient", "SBSimpleOAuth2", "TElSimpleOAuth2Client", "CompleteAuthorization",  "Token type: " + ("" + FTokenType + ""));
						obnorix.Base.SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(),  "HTTPClient", "SBSimpleOAuth2", "TElSimpleOAuth2Client", "CompleteAuthorization",  "Refresh token: [" + ("" + intToStr((FRefreshToken == null ? 0 : FRefreshToken.length())) + "]") + "");
					}
					// closeSession and the freeing of FOAuthClient run only on success; after a
					// thrown error both are left for cancelAuthorization or a new
					// startAuthorization.
					closeSession();
				}
				else
				{
					if (obnorix.Base.SBDumper.Dumper != null && obnorix.Base.SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
					{
						obnorix.Base.SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlError, getInternalObjectID(),  "HTTPClient", "SBSimpleOAuth2", "TElSimpleOAuth2Client", "CompleteAuthorization", "No redirected data provided");
					}
					throw new EElSimpleOAuth2ClientError(2563, "Redirected data could not be empty");
				}
			}
			else
			{
				if (obnorix.Base.SBDumper.Dumper != null && obnorix.Base.SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
				{
					obnorix.Base.SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlError, getInternalObjectID(),  "HTTPClient", "SBSimpleOAuth2", "TElSimpleOAuth2Client", "CompleteAuthorization", "Authorization not started");
				}
				throw new EElSimpleOAuth2ClientError(2562, "Authorization not started; call StartAuthorization() method first");
			}
		}
		finally
		{
			Object[] TMP4 = new Object[] { request };
			obnorix.Base.SBUtils.freeAndNil(TMP4);
			request = (TElOAuth2Request)(TMP4[0]);
		}
	}

	/**
	 * Builds a fresh OAuth client from the current properties, so later changes to this object's
	 * string properties do not reach it. URL parameters are switched off, and FCustomParams is
	 * passed even when it is null. The caller owns the result: startAuthorization keeps it in
	 * FOAuthClient, while performSimpleFlow frees it itself.
	 */
	public TElOAuth2Client createOAuthClient()
	{
		TElOAuth2Client result = new TElOAuth2Client();

		result.setAuthURL(FAuthURL);
		result.setCacheControl(FCacheControl);
		result.setClientID(FClientID);
		result.setClientSecret(FClientSecret);
		result.setGrantType(FGrantType);
		result.setGrantTypeString(FGrantTypeString);
		result.setOptions(FOptions);
		result.setPassword(FPassword);
		result.setPKCEMode(FPKCEMode);
		result.setRedirectURL(FRedirectURL);
		result.setScope(FScope);
		result.setState(FState);
		result.setTokenURL(FTokenURL);
		result.setUserName(FUsername);
		result.setUseURLParams(false);
		result.applyCustomParams(FCustomParams);

		if (obnorix.Base.SBDumper.Dumper != null && obnorix.Base.SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			obnorix.Base.SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(),  "HTTPClient", "SBSimpleOAuth2", "TElSimpleOAuth2Client", "CreateOAuthClient",  "AuthURL: " + ("" + result.getAuthURL() + ""));
			obnorix.Base.SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(),  "HTTPClient", "SBSimpleOAuth2", "TElSimpleOAuth2Client", "CreateOAuthClient",  "CacheControl: " + ("" + result.getCacheControl() + ""));
			obnorix.Base.SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(),  "HTTPClient", "SBSimpleOAuth2", "TElSimpleOAuth2Client", "CreateOAuthClient",  "ClientID: " + ("" + result.getClientID() + ""));
			// Secret values appear in the log only as bracketed lengths, and custom parameters
			// only as a count.
			obnorix.Base.SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(),  "HTTPClient", "SBSimpleOAuth2", "TElSimpleOAuth2Client", "CreateOAuthClient",  "ClientSecret: [" + ("" + intToStr((result.getClientSecret() == null ? 0 : result.getClientSecret().length())) + "]") + "");
			obnorix.Base.SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(),  "HTTPClient", "SBSimpleOAuth2", "TElSimpleOAuth2Client", "CreateOAuthClient",  "GrantType: " + ("" + SBSimpleOAuth2.grantTypeToStr(result.getGrantType()) + ""));
			obnorix.Base.SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(),  "HTTPClient", "SBSimpleOAuth2", "TElSimpleOAuth2Client", "CreateOAuthClient",  "GrantTypeString: " + ("" + result.getGrantTypeString() + ""));
			obnorix.Base.SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(),  "HTTPClient", "SBSimpleOAuth2", "TElSimpleOAuth2Client", "CreateOAuthClient",  "Options: " + ("" + SBSimpleOAuth2.optionsToStr(result.getOptions()) + ""));
			obnorix.Base.SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(),  "HTTPClient", "SBSimpleOAuth2", "TElSimpleOAuth2Client", "CreateOAuthClient",  "Password: [" + ("" + intToStr((result.getPassword() == null ? 0 : result.getPassword().length())) + "]") + "");
			obnorix.Base.SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(),  "HTTPClient", "SBSimpleOAuth2", "TElSimpleOAuth2Client", "CreateOAuthClient",  "PKCEMode: " + ("" + SBSimpleOAuth2.pkceModeToStr(result.getPKCEMode()) + ""));
			obnorix.Base.SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(),  "HTTPClient", "SBSimpleOAuth2", "TElSimpleOAuth2Client", "CreateOAuthClient",  "RedirectURL: " + ("" + result.getRedirectURL() + ""));
			obnorix.Base.SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(),  "HTTPClient", "SBSimpleOAuth2", "TElSimpleOAuth2Client", "CreateOAuthClient",  "Scope: " + ("" + result.getScope() + ""));
			obnorix.Base.SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(),  "HTTPClient", "SBSimpleOAuth2", "TElSimpleOAuth2Client", "CreateOAuthClient",  "State: " + ("" + result.getState() + ""));
			obnorix.Base.SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(),  "HTTPClient", "SBSimpleOAuth2", "TElSimpleOAuth2Client", "CreateOAuthClient",  "TokenURL: " + ("" + result.getTokenURL() + ""));
			obnorix.Base.SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(),  "HTTPClient", "SBSimpleOAuth2", "TElSimpleOAuth2Client", "CreateOAuthClient",  "Username: " + ("" + result.getUserName() + ""));
			obnorix.Base.SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(),  "HTTPClient", "SBSimpleOAuth2", "TElSimpleOAuth2Client", "CreateOAuthClient",  "UseURLParams: " + ("" + obnorix.Base.SBUtils.sbBoolToYesNo(result.getUseURLParams()) + ""));
			if ((FCustomParams != null) && (FCustomParams.getCount() != 0))
			{
				obnorix.Base.SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(),  "HTTPClient", "SBSimpleOAuth2", "TElSimpleOAuth2Client", "CreateOAuthClient",  "CustomParams: [" + ("" + intToStr(FCustomParams.getCount()) + "]") + "");
			}
		}

		return result;
	}

	/**
	 * Hands the authorization URL to OnLaunchBrowser. The handler is mandatory: with none set the
	 * method throws 2565. An exception from the handler is logged and rethrown, which ends
	 * performComplexFlow after its receiver is freed.
	 */
	public void doLaunchBrowser(String link)
	{
		if (FOnLaunchBrowser.method.method != null)
		{
			try
			{
				FOnLaunchBrowser.invoke(this,link);
			}
			catch (Exception e)
			{
				if (obnorix.Base.SBDumper.Dumper != null && obnorix.Base.SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
				{
					obnorix.Base.SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlError, getInternalObjectID(),  "HTTPClient", "SBSimpleOAuth2", "TElSimpleOAuth2Client", "DoLaunchBrowser", "Exception in OnLaunchBrowser event handler:");
					obnorix.Base.SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlError, getInternalObjectID(),  "HTTPClient", "SBSimpleOAuth2", "TElSimpleOAuth2Client", "DoLaunchBrowser",  e);
				}
				throw e;
			}
		}
		else
		{
			if (obnorix.Base.SBDumper.Dumper != null && obnorix.Base.SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
			{
				obnorix.Base.SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlError, getInternalObjectID(),  "HTTPClient", "SBSimpleOAuth2", "TElSimpleOAuth2Client", "DoLaunchBrowser", "No OnLaunchBrowser event handler");
			}
			throw new EElSimpleOAuth2ClientError(2565, "No TElSimpleOAuth2Client.OnLaunchBrowser event handler available");
		}
	}

	/**
	 * Calls OnWait with the remaining time and the shared cancel flag. Without a handler it
	 * returns at once, so performComplexFlow goes straight back to receive() with no pause.
	 */
	public void doWait(int timeout, TSBBoolean cancel)
	{
		if (FOnWait.method.method != null)
		{
			FOnWait.invoke(this,timeout, cancel);
		}
	}

	/**
	 * Returns the stored token after an expiry check that depends on AutoRefresh. Without auto
	 * refresh, an expiry already in the past raises 2568, and an empty expiry never does. With
	 * auto refresh, authorize runs when canRefresh holds and the token is empty or past its
	 * expiry, and authorize returning false raises 2567. If canRefresh is false, the stored token
	 * is returned as it is.
	 */
	public final String getAccessToken()
	{
		if (!FAutoRefresh)
		{
			if ((!isEmptyDateTime(FExpiresAt)) && (dateTimeCompare(FExpiresAt, dateTimeUtcNow()) < 0))
			{
				throw new EElSimpleOAuth2ClientError(2568, "Current access token has expired at %s (UTC)",  dateTimeToString(FExpiresAt));
			}
		}
		else
		{
			// && binds tighter than ||, so the test reads: token empty, or expiry set and now
			// after it. Example: token "abc" with an empty expiry skips authorize, while an empty
			// token triggers it whenever canRefresh is true.
			if (canRefresh() && (stringIsEmpty(FAccessToken) || (!isEmptyDateTime(FExpiresAt)) && dateTimeAfter(dateTimeUtcNow(), FExpiresAt)) && (!authorize()))
			{
				throw new EElSimpleOAuth2ClientError(2567, "The user has cancelled the autothorization process");
			}
		}
		return FAccessToken;
	}

	public String getAuthURL()
	{
		return FAuthURL;
	}

	public boolean getAutoRefresh()
	{
		return FAutoRefresh;
	}

	public String getCacheControl()
	{
		return FCacheControl;
	}

	public String getClientID()
	{
		return FClientID;
	}

	public String getClientSecret()
	{
		return FClientSecret;
	}

	/**
	 * Returns the empty string when no custom parameter has been set yet.
	 */
	public final String getCustomParam(String name)
	{
		String result;
		result = EmptyString;
		if (FCustomParams != null)
		{
			result = FCustomParams.value(name);
		}
		return result;
	}

	public java.util.Date getExpiresAt()
	{
		return FExpiresAt;
	}

	public int getExpiresIn()
	{
		return FExpiresIn;
	}

	public TElStringList getFailureResponse()
	{
		return FFailureResponse;
	}

	public TSBOAuth2GrantType getGrantType()
	{
		return FGrantType;
	}

	public String getGrantTypeString()
	{
		return FGrantTypeString;
	}

	public TElHTTPSClient getHTTPClient()
	{
		return FHttpClient;
	}

	public String getIDToken()
	{
		return FIdToken;
	}

	public String getListenURL()
	{
		return FListenURL;
	}

	/**
	 * Returns a deep copy, so changing the returned event does not change the handler; use
	 * setOnLaunchBrowser for that.
	 */
	public TSBSimpleOAuth2LaunchBrowserEvent getOnLaunchBrowser()
	{
		TSBSimpleOAuth2LaunchBrowserEvent tmp = new obnorix.HTTP.Client.TSBSimpleOAuth2LaunchBrowserEvent();
		FOnLaunchBrowser.fpcDeepCopy(tmp);
		return tmp;
	}

	/**
	 * Same deep-copy rule as getOnLaunchBrowser.
	 */
	public TSBSimpleOAuth2WaitEvent getOnWait()
	{
		TSBSimpleOAuth2WaitEvent tmp = new obnorix.HTTP.Client.TSBSimpleOAuth2WaitEvent();
		FOnWait.fpcDeepCopy(tmp);
		return tmp;
	}

	public int getOptions()
	{
		return FOptions;
	}

	public TSBOAuth2PKCEMode getPKCEMode()
	{
		return FPKCEMode;
	}

	public String getPassword()
	{
		return FPassword;
	}

	public String getRedirectURL()
	{
		return FRedirectURL;
	}

	public String getRefreshToken()
	{
		return FRefreshToken;
	}

	public String getScope()
	{
		return FScope;
	}

	public TElMemoryCertStorage getServerCerts()
	{
		return FServerCerts;
	}

	/**
	 * Valid indices are 0..241, matching the 242 entries that initializeCiphersuites allocates;
	 * 242 or a negative index raises 2570. An empty table is refilled from the SSL server defaults
	 * before reading.
	 */
	public final boolean getServerCipherSuite(short index)
	{
		boolean result;
		if ((index < 0) || (index > 241))
		{
			throw new EElSimpleOAuth2ClientError(2570, "Invalid cipher suite index [%d]",  index);
		}
		if ((FServerCiphersuites == null) || (FServerCiphersuites.length == 0))
		{
			initializeCiphersuites();
		}
		result = FServerCiphersuites[(int)index];
		return result;
	}

	/**
	 * Same index check and lazy refill as getServerCipherSuite, applied to the priority table.
	 */
	public final int getServerCipherSuitePriority(short index)
	{
		int result;
		if ((index < 0) || (index > 241))
		{
			throw new EElSimpleOAuth2ClientError(2570, "Invalid cipher suite index [%d]",  index);
		}
		if ((FServerCiphersuitePriorities == null) || (FServerCiphersuitePriorities.length == 0))
		{
			initializeCiphersuites();
		}
		result = FServerCiphersuitePriorities[(int)index];
		return result;
	}

	public TSBSSLPredefinedConfiguration getServerConfiguration()
	{
		return FServerConfiguration;
	}

	/**
	 * Zero acts as "not chosen": the versions of a temporary TElSSLServer are read, cached in
	 * FServerVersions, and that server is freed. setServerVersions(0) therefore brings back the
	 * server default on the next read.
	 */
	public final short getServerVersions()
	{
		short result;
		if (FServerVersions == 0)
		{
			TElSSLServer server = new TElSSLServer();
			try
			{
				FServerVersions = server.getVersions();
			}
			finally
			{
				Object[] TMP = new Object[] { server };
				obnorix.Base.SBUtils.freeAndNil(TMP);
				server = (TElSSLServer)(TMP[0]);
			}
		}
		result = FServerVersions;
		return result;
	}

	public String getState()
	{
		return FState;
	}

	public TElStringList getSuccessResponse()
	{
		return FSuccessResponse;
	}

	public int getTimeout()
	{
		return FTimeout;
	}

	public String getTokenType()
	{
		return FTokenType;
	}

	public String getTokenURL()
	{
		return FTokenURL;
	}

	public String getUsername()
	{
		return FUsername;
	}

	/**
	 * Copies enable flags and priorities for indices 0..241 from a temporary TElSimpleSSLServer,
	 * whose defaults become this object's starting values; any earlier per-index changes are
	 * overwritten. The server is freed in finally even if a read fails.
	 */
	public final void initializeCiphersuites()
	{
		TElSimpleSSLServer server = new TElSimpleSSLServer();
		try
		{
			// resizeArray supplies a 242-entry array for each table before the loop writes every
			// index.
			FServerCiphersuites = (boolean[])ArrayHelper.resizeArray(FServerCiphersuites, new boolean[242], false, true);
			FServerCiphersuitePriorities = (int[])ArrayHelper.resizeArray(FServerCiphersuitePriorities, new int[242], false, true);
			int i = 0;
			do
			{
				FServerCiphersuites[(int)i] = server.getCipherSuite((short)i);
				FServerCiphersuitePriorities[(int)i] = server.getCipherSuitePriority((short)i);
				i += 1;
			}
			while (!(i == 242));
		}
		finally
		{
			Object[] TMP1 = new Object[] { server };
			obnorix.Base.SBUtils.freeAndNil(TMP1);
			server = (TElSimpleSSLServer)(TMP1[0]);
		}
	}

	/**
	 * True unless the grant-type ordinal is 1, or is 4 or 6 with bit value 4 of FOptions clear.
	 * With the default options 3, ordinals 4 and 6 need no HTTP client because 3 & 4 is 0; options
	 * 7 would require one.
	 */
	public final boolean isHttpClientRequired()
	{
		return (FGrantType.fpcOrdinal() != 1) && (((FGrantType.fpcOrdinal() != 4) && (FGrantType.fpcOrdinal() != 6)) || (FOptions & 4) != 0);
	}

	/**
	 * The grant-type ordinals for which the redirect receiver captures the anchor.
	 */
	public final boolean isImplicitOrHybrid()
	{
		return FGrantType.fpcOrdinal() == 1 || FGrantType.fpcOrdinal() == 4 || FGrantType.fpcOrdinal() == 5 || FGrantType.fpcOrdinal() == 6;
	}

	/**
	 * Runs the browser round trip. An empty URL from startAuthorization means the refresh token
	 * already gave a new access token, so true is returned at once. Otherwise the receiver is
	 * bound, the browser launched and receive() polled until a request arrives, OnWait cancels
	 * (false) or time runs out (2566). A received request with header lines goes to
	 * completeAuthorization and gives true; one with none gives false. The receiver is freed in
	 * finally on every exit.
	 */
	public final boolean performComplexFlow()
	{
		boolean result;
		result = false;
		TSBBoolean cancel = new TSBBoolean();

		if (obnorix.Base.SBDumper.Dumper != null && obnorix.Base.SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			obnorix.Base.SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(),  "HTTPClient", "SBSimpleOAuth2", "TElSimpleOAuth2Client", "PerformComplexFlow", "Starting complex flow");
		}
		String authURL = startAuthorization();
		if (!stringIsEmpty(authURL))
		{
			// A missing HTTP client is reported here, before any listener is opened or the browser
			// launched.
			checkHttpClient();

			TElSimpleOAuth2RedirectReceiver receiver = (TElSimpleOAuth2RedirectReceiver)createRedirectReceiver();

			if (obnorix.Base.SBDumper.Dumper != null && obnorix.Base.SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
			{
				obnorix.Base.SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(),  "HTTPClient", "SBSimpleOAuth2", "TElSimpleOAuth2Client", "PerformComplexFlow", "Redirect receiver created");
			}
			try
			{
				// ListenURL lets the local bind address differ from the redirect URL given to the
				// OAuth client; when it is empty, the redirect URL serves both purposes.
				if (!stringIsEmpty(FListenURL))
				{
					if (obnorix.Base.SBDumper.Dumper != null && obnorix.Base.SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
					{
						obnorix.Base.SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(),  "HTTPClient", "SBSimpleOAuth2", "TElSimpleOAuth2Client", "PerformComplexFlow",  "Activating redirect receiver at " + ("" + FListenURL + ""));
					}
					receiver.activate(FListenURL);
				}
				else
				{
					if (obnorix.Base.SBDumper.Dumper != null && obnorix.Base.SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
					{
						obnorix.Base.SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(),  "HTTPClient", "SBSimpleOAuth2", "TElSimpleOAuth2Client", "PerformComplexFlow",  "Activating redirect receiver at " + ("" + FRedirectURL + ""));
					}
					receiver.activate(FRedirectURL);
				}
				if (obnorix.Base.SBDumper.Dumper != null && obnorix.Base.SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
				{
					obnorix.Base.SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(),  "HTTPClient", "SBSimpleOAuth2", "TElSimpleOAuth2Client", "PerformComplexFlow", "Redirect receiver activated");
					obnorix.Base.SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(),  "HTTPClient", "SBSimpleOAuth2", "TElSimpleOAuth2Client", "PerformComplexFlow",  "Launching browser to " + ("" + authURL + ""));
				}
				doLaunchBrowser(authURL);

				int start = (int) SBDateUtils.getTickCount();
				// The cancel flag is reset before polling, so only an OnWait handler can set it.
				TSBBoolean.assign(false).fpcDeepCopy(cancel);

				if (obnorix.Base.SBDumper.Dumper != null && obnorix.Base.SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
				{
					obnorix.Base.SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(),  "HTTPClient", "SBSimpleOAuth2", "TElSimpleOAuth2Client", "PerformComplexFlow", "Waiting for response from redirect receiver");
				}
				do
				{
					if (receiver.receive())
					{
						if (receiver.getRequestHeader().getCount() != 0)
						{
							if (obnorix.Base.SBDumper.Dumper != null && obnorix.Base.SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
							{
								obnorix.Base.SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(),  "HTTPClient", "SBSimpleOAuth2", "TElSimpleOAuth2Client", "PerformComplexFlow",  "Received response: " + ("" + receiver.getRequestHeader().getText() + ""));
							}
                            // Only the first header line, the request line, is passed on;
                            // completeAuthorization keeps a full "GET ..." line unchanged.
                            completeAuthorization(receiver.getRequestHeader().getString(0));
							result = true;
						}
						else
						{
							if (obnorix.Base.SBDumper.Dumper != null && obnorix.Base.SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
							{
								obnorix.Base.SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(),  "HTTPClient", "SBSimpleOAuth2", "TElSimpleOAuth2Client", "PerformComplexFlow", "No response received (empty headers in redirect receiver)");
							}
							result = false;
						}
						break;
					}

					int current = (int) SBDateUtils.getTickCount();
					int runningTime = SBDateUtils.tickDiff(start, current);
					// Example: with the default 120000 and 30000 elapsed, OnWait gets 90000.
					int timeLeft = FTimeout - runningTime;
					doWait(timeLeft, cancel);

					// Cancellation is checked before the timeout, so a handler that cancels on the
					// last pass gets false rather than error 2566.
					if (TSBBoolean.assign(cancel))
					{
						if (obnorix.Base.SBDumper.Dumper != null && obnorix.Base.SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
						{
							obnorix.Base.SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlWarning, getInternalObjectID(),  "HTTPClient", "SBSimpleOAuth2", "TElSimpleOAuth2Client", "PerformComplexFlow", "Redirect receiver stopped from OnWait event handler");
						}
						result = false;
						return result;
					}

					// The loop ends on time only after OnWait has been called with a zero or
					// negative remaining time.
					if (timeLeft <= 0)
					{
						if (obnorix.Base.SBDumper.Dumper != null && obnorix.Base.SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
						{
							obnorix.Base.SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlWarning, getInternalObjectID(),  "HTTPClient", "SBSimpleOAuth2", "TElSimpleOAuth2Client", "PerformComplexFlow", "Timeout occured while waiting for response");
						}
						throw new EElSimpleOAuth2ClientError(2566,"Timeout exceeded while waiting for an authorization code");
					}
				}
				while (true);
			}
			finally
			{
				Object[] TMP1 = new Object[] { receiver };
				obnorix.Base.SBUtils.freeAndNil(TMP1);
				receiver = (TElSimpleOAuth2RedirectReceiver)(TMP1[0]);
			}
		}
		else
		{
			result = true;
			if (obnorix.Base.SBDumper.Dumper != null && obnorix.Base.SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
			{
				obnorix.Base.SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(),  "HTTPClient", "SBSimpleOAuth2", "TElSimpleOAuth2Client", "PerformComplexFlow", "Access token successfully refreshed");
			}
		}
		return result;
	}

	/**
	 * Gets a token with a single POST and no browser, as authorize does for ordinals 2 and 3. It
	 * starts from a closed session, builds a private OAuth client, posts its start request and
	 * processes the reply. A null follow-up request means success and copies access token, expiry,
	 * scope and token type; anything else raises 2564. Refresh and ID tokens are not copied here.
	 * FHttpOutput, the request, the OAuth client and the response bytes are released in finally
	 * blocks on every exit.
	 */
	public final void performSimpleFlow()
	{
		byte[] APOResponse = null;
		APOResponse = new byte[0];
		try
		{
			if (obnorix.Base.SBDumper.Dumper != null && obnorix.Base.SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
			{
				obnorix.Base.SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(),  "HTTPClient", "SBSimpleOAuth2", "TElSimpleOAuth2Client", "PerformSimpleFlow", "Starting simple flow");
			}
			// Closing first frees any buffer from an earlier session, so checkHttpClient attaches
			// a new one.
			closeSession();
			checkHttpClient();

			// Switched off before the token POST, as startAuthorization also does.
			FHttpClient.setUseOAuth2(false);
			TElOAuth2Client oauth = createOAuthClient();
			try
			{
				if (obnorix.Base.SBDumper.Dumper != null && obnorix.Base.SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
				{
					obnorix.Base.SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(),  "HTTPClient", "SBSimpleOAuth2", "TElSimpleOAuth2Client", "PerformSimpleFlow", "OAuth2Client created");
				}
				// The start request is posted directly; its URL is never handed to a browser here.
				TElOAuth2Request request = oauth.start();
				try
				{
					if (obnorix.Base.SBDumper.Dumper != null && obnorix.Base.SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
					{
						obnorix.Base.SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(),  "HTTPClient", "SBSimpleOAuth2", "TElSimpleOAuth2Client", "PerformSimpleFlow", "OAuth2Request created");
						obnorix.Base.SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(),  "HTTPClient", "SBSimpleOAuth2", "TElSimpleOAuth2Client", "PerformSimpleFlow",  "Request.URL: " + ("" + request.getURL() + ""));
						obnorix.Base.SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(),  "HTTPClient", "SBSimpleOAuth2", "TElSimpleOAuth2Client", "PerformSimpleFlow",  "Request.Header: " + ("" + request.getHeader().getText() + ""));
						obnorix.Base.SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(),  "HTTPClient", "SBSimpleOAuth2", "TElSimpleOAuth2Client", "PerformSimpleFlow",  "Request.Body: " + ("" + obnorix.Base.SBUtils.stringOfBytes(request.getBody()) + ""));
					}
					// Headers from the start request apply to this POST only and are cleared in
					// the finally block.
					FHttpClient.getRequestParameters().getCustomHeaders().assign(request.getHeader());
					obnorix.Base.SBStreams.streamClear(FHttpOutput);
					try
					{
						if (obnorix.Base.SBDumper.Dumper != null && obnorix.Base.SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
						{
							obnorix.Base.SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(),  "HTTPClient", "SBSimpleOAuth2", "TElSimpleOAuth2Client", "PerformSimpleFlow", "Performing POST request");
						}
						try
						{
							FHttpClient.post(request.getURL(), request.getBody());
						}
						catch (Exception e)
						{
							if (obnorix.Base.SBDumper.Dumper != null && obnorix.Base.SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
							{
								obnorix.Base.SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(),  "HTTPClient", "SBSimpleOAuth2", "TElSimpleOAuth2Client", "PerformSimpleFlow",  "Full request headers: " + ("" + FHttpClient.getRequestHeaders().getText() + ""));
								obnorix.Base.SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlError, getInternalObjectID(),  "HTTPClient", "SBSimpleOAuth2", "TElSimpleOAuth2Client", "PerformSimpleFlow", e);
							}
							throw e;
						}
						if (obnorix.Base.SBDumper.Dumper != null && obnorix.Base.SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
						{
							obnorix.Base.SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(),  "HTTPClient", "SBSimpleOAuth2", "TElSimpleOAuth2Client", "PerformSimpleFlow",  "Full request headers: " + ("" + FHttpClient.getRequestHeaders().getText() + ""));
							obnorix.Base.SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(),  "HTTPClient", "SBSimpleOAuth2", "TElSimpleOAuth2Client", "PerformSimpleFlow",  "Server returned: " + ("" + intToStr(FHttpClient.getServerStatusCode()) + ""));
						}
					}
					finally
					{
						FHttpClient.getRequestParameters().getCustomHeaders().clear();
					}
					{{
						// Same read-back as in completeAuthorization: sized from FHttpOutput,
						// rewound, read and cleared.
						APOResponse = (byte[])(ArrayHelper.resizeArray(APOResponse, new byte[(int)(obnorix.Base.SBStreams.streamSize(FHttpOutput))], false, true));
					}}
					if ((APOResponse != null) && (APOResponse.length > 0))
					{
					  	obnorix.Base.SBStreams.streamRewind(FHttpOutput);
					  	byte[][] buffer = new byte[][] { APOResponse };
					  	obnorix.Base.SBStreams.streamRead(FHttpOutput, buffer, 0, APOResponse.length);
					  	APOResponse = buffer[0];
					  	obnorix.Base.SBStreams.streamClear(FHttpOutput);
					}
					// The client is detached from FHttpOutput before the buffer is freed in the
					// finally block below.
					FHttpClient.setOutputStream(null);
					if (obnorix.Base.SBDumper.Dumper != null && obnorix.Base.SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
					{
						obnorix.Base.SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(),  "HTTPClient", "SBSimpleOAuth2", "TElSimpleOAuth2Client", "PerformSimpleFlow", "OAuth2Response received");
						obnorix.Base.SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(),  "HTTPClient", "SBSimpleOAuth2", "TElSimpleOAuth2Client", "PerformSimpleFlow",  "Response.Header: " + ("" + FHttpClient.getResponseHeaders().getText() + ""));
						obnorix.Base.SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(),  "HTTPClient", "SBSimpleOAuth2", "TElSimpleOAuth2Client", "PerformSimpleFlow",  "Response.Body: " + ("" + obnorix.Base.SBUtils.stringOfBytes(APOResponse) + ""));
					}

					Object[] TMP = new Object[] { request };
					obnorix.Base.SBUtils.freeAndNil(TMP);
					request = (TElOAuth2Request)(TMP[0]);
					// A null return means the token reply was accepted.
					request = oauth.process(FHttpClient.getResponseHeaders(), APOResponse);
					if (request == null)
						{
						FAccessToken = oauth.getAccessToken();
						FExpiresAt = oauth.getExpiresAt();
						FExpiresIn = oauth.getExpiresIn();
						// Unlike completeAuthorization, scope is overwritten with the OAuth
						// client's value, and empty values are copied too.
						FScope = oauth.getScope();
						FTokenType = oauth.getTokenType();
						if (obnorix.Base.SBDumper.Dumper != null && obnorix.Base.SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
						{
							obnorix.Base.SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(),  "HTTPClient", "SBSimpleOAuth2", "TElSimpleOAuth2Client", "PerformSimpleFlow", "Authorization succeeded");
							obnorix.Base.SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(),  "HTTPClient", "SBSimpleOAuth2", "TElSimpleOAuth2Client", "PerformSimpleFlow",  "Access token: [" + ("" + intToStr((FAccessToken == null ? 0 : FAccessToken.length())) + "]") + "");
							obnorix.Base.SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(),  "HTTPClient", "SBSimpleOAuth2", "TElSimpleOAuth2Client", "PerformSimpleFlow",  "Expires at: " + ("" + SBDateUtils.dateTimeToString(FExpiresAt) + ""));
							obnorix.Base.SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(),  "HTTPClient", "SBSimpleOAuth2", "TElSimpleOAuth2Client", "PerformSimpleFlow",  "Expires in: " + ("" + intToStr(FExpiresIn) + ""));
							obnorix.Base.SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(),  "HTTPClient", "SBSimpleOAuth2", "TElSimpleOAuth2Client", "PerformSimpleFlow",  "Scope: " + ("" + FScope + ""));
							obnorix.Base.SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(),  "HTTPClient", "SBSimpleOAuth2", "TElSimpleOAuth2Client", "PerformSimpleFlow",  "Token type: " + ("" + FTokenType + ""));
						}
					}
					else
					{
						if (obnorix.Base.SBDumper.Dumper != null && obnorix.Base.SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
						{
							obnorix.Base.SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlError, getInternalObjectID(),  "HTTPClient", "SBSimpleOAuth2", "TElSimpleOAuth2Client", "PerformSimpleFlow", "Authorization failed");
						}
						throw new EElSimpleOAuth2ClientError(2564, "Authorization failed");
					}
				}
				finally
				{
					// FHttpOutput is freed here on every exit, so the next flow's checkHttpClient
					// creates a new buffer.
					Object[] TMP3 = new Object[] { FHttpOutput };
					obnorix.Base.SBUtils.freeAndNil(TMP3);
					FHttpOutput = (obnorix.Base.TElStream)(TMP3[0]);
					Object[] TMP1 = new Object[] { request };
					obnorix.Base.SBUtils.freeAndNil(TMP1);
					request = (TElOAuth2Request)(TMP1[0]);
				}
			}
			finally
			{
				Object[] TMP2 = new Object[] { oauth };
				obnorix.Base.SBUtils.freeAndNil(TMP2);
				oauth = (TElOAuth2Client)(TMP2[0]);
			}
		}
		finally
		{
			// The response bytes are released even when the POST or the processing throws.
			byte[][] responseRef = new byte[][] { APOResponse };
			SBUtils.releaseArray(responseRef);
		}
	}

	/**
	 * Sets the token directly; getAccessToken still applies the expiry rules of FExpiresAt, which
	 * this setter does not reset.
	 */
	public void setAccessToken(String value)
	{
		FAccessToken = value;
	}

	public void setAuthURL(String value)
	{
		FAuthURL = value;
	}

	public void setAutoRefresh(boolean value)
	{
		FAutoRefresh = value;
	}

	public void setCacheControl(String value)
	{
		FCacheControl = value;
	}

	public void setClientID(String value)
	{
		FClientID = value;
	}

	public void setClientSecret(String value)
	{
		FClientSecret = value;
	}

	/**
	 * Stores or replaces one custom parameter, which createOAuthClient later applies to the OAuth
	 * client. An empty name raises 174086. The list is created only for a non-empty value. It is
	 * freed whenever a call leaves it with no entries, so FCustomParams is null rather than empty
	 * after such a call.
	 */
	public final void setCustomParam(String name, String value)
	{
		if (stringIsEmpty(name))
		{
			throw new EElOAuth2Error(174086, "Name of custom parameter must not be empty");
		}
		if (FCustomParams == null)
		{
			if (stringIsEmpty(value))
			{
				return;
			}
			FCustomParams = new TElStringList();
		}
		FCustomParams.setValue(name, value);
		if (FCustomParams.getCount() == 0)
		{
			Object[] TMP = new Object[] { FCustomParams };
			obnorix.Base.SBUtils.freeAndNil(TMP);
			FCustomParams = (TElStringList)(TMP[0]);
		}
	}

	/**
	 * An empty date turns off the expiry check in getAccessToken.
	 */
	public void setExpiresAt(java.util.Date value)
	{
		FExpiresAt = value;
	}

	/**
	 * Copies the lines of value rather than keeping the object; null clears the list, so the
	 * built-in page is used.
	 */
	public final void setFailureResponse(TElStringList value)
	{
		if (value != null)
		{
			FFailureResponse.assign(value);
		}
		else
		{
			FFailureResponse.clear();
		}
	}

	/**
	 * Takes effect on the next authorize or startAuthorization; a flow already started keeps the
	 * grant type copied into FOAuthClient.
	 */
	public void setGrantType(TSBOAuth2GrantType value)
	{
		FGrantType = value;
	}

	public void setGrantTypeString(String value)
	{
		FGrantTypeString = value;
	}

	/**
	 * Before switching clients, the buffer this object owns is detached from the old client if
	 * still attached and is freed either way; checkHttpClient creates a new one for the new
	 * client.
	 */
	public final void setHttpClient(TElHTTPSClient value)
	{
		if ((FHttpClient != null) && (FHttpOutput != null))
		{
			if (FHttpClient.getOutputStream() == FHttpOutput)
			{
				FHttpClient.setOutputStream(null);
			}
			Object[] TMP = new Object[] { FHttpOutput };
			obnorix.Base.SBUtils.freeAndNil(TMP);
			FHttpOutput = (obnorix.Base.TElStream)(TMP[0]);
		}
		FHttpClient = value;
	}

	public void setListenURL(String value)
	{
		FListenURL = value;
	}

	/**
	 * Copies the handler into the held event, so later changes to value have no effect; a null
	 * value raises NullPointerException.
	 */
	public void setOnLaunchBrowser(TSBSimpleOAuth2LaunchBrowserEvent value)
	{
		value.fpcDeepCopy(FOnLaunchBrowser);
	}

	public void setOnWait(TSBSimpleOAuth2WaitEvent value)
	{
		value.fpcDeepCopy(FOnWait);
	}

	public void setOptions(int value)
	{
		FOptions = value;
	}

	public void setPKCEMode(TSBOAuth2PKCEMode value)
	{
		FPKCEMode = value;
	}

	public void setPassword(String value)
	{
		FPassword = value;
	}

	/**
	 * Also the bind address for the redirect receiver unless a listen URL is set.
	 */
	public void setRedirectURL(String value)
	{
		FRedirectURL = value;
	}

	/**
	 * A non-empty value makes startAuthorization try a refresh before returning a browser URL.
	 */
	public void setRefreshToken(String value)
	{
		FRefreshToken = value;
	}

	public void setScope(String value)
	{
		FScope = value;
	}

	/**
	 * Kept by reference and handed to each redirect receiver; this object does not free it.
	 */
	public final void setServerCerts(TElMemoryCertStorage value)
	{
		FServerCerts = value;
	}

	public final void setServerCipherSuite(short index, boolean value)
	{
		if ((index < 0) || (index > 241))
		{
			throw new EElSimpleOAuth2ClientError(2570, "Invalid cipher suite index [%d]",  index);
		}
		if ((FServerCiphersuites == null) || (FServerCiphersuites.length == 0))
		{
			initializeCiphersuites();
		}
		FServerCiphersuites[(int)index] = value;
	}

	public final void setServerCipherSuitePriority(short index, int value)
	{
		if ((index < 0) || (index > 241))
		{
			throw new EElSimpleOAuth2ClientError(2570, "Invalid cipher suite index [%d]",  index);
		}
		if ((FServerCiphersuitePriorities == null) || (FServerCiphersuitePriorities.length == 0))
		{
			initializeCiphersuites();
		}
		FServerCiphersuitePriorities[(int)index] = value;
	}

	public void setServerConfiguration(TSBSSLPredefinedConfiguration value)
	{
		FServerConfiguration = value;
	}

	/**
	 * Zero brings back the lazy default lookup of getServerVersions.
	 */
	public void setServerVersions(short value)
	{
		FServerVersions = value;
	}

	public void setState(String value)
	{
		FState = value;
	}

	public final void setSuccessResponse(TElStringList value)
	{
		if (value != null)
		{
			FSuccessResponse.assign(value);
		}
		else
		{
			FSuccessResponse.clear();
		}
	}

	/**
	 * Zero or negative values are ignored, and the previous timeout stays in place.
	 */
	public final void setTimeout(int value)
	{
		if (value > 0)
		{
			FTimeout = value;
		}
	}

	public void setTokenURL(String value)
	{
		FTokenURL = value;
	}

	public void setUsername(String value)
	{
		FUsername = value;
	}

	/**
	 * Begins a browser flow and returns the URL to open, or the empty string when the stored
	 * refresh token already gave a new access token. It first clears earlier results and the
	 * session. For every ordinal except 2 and 3, which raise 2569, it creates FOAuthClient. With a
	 * refresh token and an HTTP client it posts a refresh request first, and a null follow-up from
	 * process counts as success. Otherwise FOAuthClient.start() supplies the URL, and FOAuthClient
	 * is kept for completeAuthorization.
	 */
	public final String startAuthorization()
	{
		String result;
		byte[] APORequest = null;
		APORequest = new byte[0];
		if (obnorix.Base.SBDumper.Dumper != null && obnorix.Base.SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			obnorix.Base.SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(),  "HTTPClient", "SBSimpleOAuth2", "TElSimpleOAuth2Client", "StartAuthorization", "Starting new authorization");
		}
		result = EmptyString;
		cancelAuthorization();
		closeSession();
		// The default label comes first but still applies only to ordinals not matched by case 2
		// or 3.
		switch (FGrantType.fpcOrdinal())
		{
			default:
				// For ordinals where isHttpClientRequired is false, checkHttpClient only logs and
				// FHttpClient may be null, in which case the refresh attempt below is skipped.
				checkHttpClient();
				if (FHttpClient != null)
				{
					FHttpClient.setUseOAuth2(false);
				}
				FOAuthClient = createOAuthClient();
				if (obnorix.Base.SBDumper.Dumper != null && obnorix.Base.SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
				{
					obnorix.Base.SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(),  "HTTPClient", "SBSimpleOAuth2", "TElSimpleOAuth2Client", "StartAuthorization", "Created OAuth2Client");
				}
				TElOAuth2Request request;
				// A failed POST throws out of this method; only a reply that process rejects falls
				// through to a new start.
				if (!stringIsEmpty(FRefreshToken) && (FHttpClient != null))
				{
					boolean refreshed;
					refreshed = false;
					if (obnorix.Base.SBDumper.Dumper != null && obnorix.Base.SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
					{
						obnorix.Base.SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(),  "HTTPClient", "SBSimpleOAuth2", "TElSimpleOAuth2Client", "StartAuthorization",  "Trying to use the refresh token: [" + ("" + intToStr((FRefreshToken == null ? 0 : FRefreshToken.length())) + "]") + "");
					}
					// The stored refresh token is handed to the new OAuth client, since
					// createOAuthClient does not set one.
					FOAuthClient.setRefreshToken(FRefreshToken);
					request = FOAuthClient.refresh();
					if (obnorix.Base.SBDumper.Dumper != null && obnorix.Base.SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
					{
						obnorix.Base.SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(),  "HTTPClient", "SBSimpleOAuth2", "TElSimpleOAuth2Client", "StartAuthorization", "OAuth2Request created");
						obnorix.Base.SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(),  "HTTPClient", "SBSimpleOAuth2", "TElSimpleOAuth2Client", "StartAuthorization",  "Request.URL: " + ("" + request.getURL() + ""));
						obnorix.Base.SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(),  "HTTPClient", "SBSimpleOAuth2", "TElSimpleOAuth2Client", "StartAuthorization",  "Request.Header: " + ("" + request.getHeader().getText() + ""));
						obnorix.Base.SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(),  "HTTPClient", "SBSimpleOAuth2", "TElSimpleOAuth2Client", "StartAuthorization",  "Request.Body: " + ("" + obnorix.Base.SBUtils.stringOfBytes(request.getBody()) + ""));
					}
					try
					{
						FHttpClient.getRequestParameters().getCustomHeaders().assign(request.getHeader());
						obnorix.Base.SBStreams.streamClear(FHttpOutput);
						try
						{
							if (obnorix.Base.SBDumper.Dumper != null && obnorix.Base.SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
							{
								obnorix.Base.SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(),  "HTTPClient", "SBSimpleOAuth2", "TElSimpleOAuth2Client", "StartAuthorization", "Performing POST request");
							}
							try
							{
								FHttpClient.post(request.getURL(), request.getBody());
							}
							catch (Exception e)
							{
								if (obnorix.Base.SBDumper.Dumper != null && obnorix.Base.SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
								{
									obnorix.Base.SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(),  "HTTPClient", "SBSimpleOAuth2", "TElSimpleOAuth2Client", "StartAuthorization",  "Full request headers: " + ("" + FHttpClient.getRequestHeaders().getText() + ""));
									obnorix.Base.SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlError, getInternalObjectID(),  "HTTPClient", "SBSimpleOAuth2", "TElSimpleOAuth2Client", "StartAuthorization",  e);
								}
								throw e;
							}
							if (obnorix.Base.SBDumper.Dumper != null && obnorix.Base.SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
							{
								obnorix.Base.SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(),  "HTTPClient", "SBSimpleOAuth2", "TElSimpleOAuth2Client", "StartAuthorization",  "Full request headers: " + ("" + FHttpClient.getRequestHeaders().getText() + ""));
								obnorix.Base.SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(),  "HTTPClient", "SBSimpleOAuth2", "TElSimpleOAuth2Client", "StartAuthorization",  "Server returned: " + ("" + intToStr(FHttpClient.getServerStatusCode()) + ""));
							}
						}
						finally
						{
							FHttpClient.getRequestParameters().getCustomHeaders().clear();
						}
						{{
							// Holds the refresh reply, read back from FHttpOutput as in
							// completeAuthorization.
							APORequest = (byte[])(ArrayHelper.resizeArray(APORequest, new byte[(int)(obnorix.Base.SBStreams.streamSize(FHttpOutput))], false, true));
						}}
						if ((APORequest != null) && (APORequest.length > 0))
						{
							obnorix.Base.SBStreams.streamRewind(FHttpOutput);
							byte[][] buffer = new byte[][] { APORequest };
							obnorix.Base.SBStreams.streamRead(FHttpOutput, buffer, 0, APORequest.length);
							APORequest = buffer[0];
							obnorix.Base.SBStreams.streamClear(FHttpOutput);
						}
						if (obnorix.Base.SBDumper.Dumper != null && obnorix.Base.SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
						{
							obnorix.Base.SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(),  "HTTPClient", "SBSimpleOAuth2", "TElSimpleOAuth2Client", "StartAuthorization", "OAuth2Response received");
							obnorix.Base.SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(),  "HTTPClient", "SBSimpleOAuth2", "TElSimpleOAuth2Client", "StartAuthorization",  "Response.Header: " + ("" + FHttpClient.getResponseHeaders().getText() + ""));
							obnorix.Base.SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(),  "HTTPClient", "SBSimpleOAuth2", "TElSimpleOAuth2Client", "StartAuthorization",  "Response.Body: " + ("" + obnorix.Base.SBUtils.stringOfBytes(APORequest) + ""));
						}
						Object[] TMP = new Object[] { request };
						obnorix.Base.SBUtils.freeAndNil(TMP);
						request = (TElOAuth2Request)(TMP[0]);
						request = FOAuthClient.process(FHttpClient.getResponseHeaders(), APORequest);
						if (request == null)
						{
							refreshed = true;
							FAccessToken = FOAuthClient.getAccessToken();
							FExpiresAt = FOAuthClient.getExpiresAt();
							FExpiresIn = FOAuthClient.getExpiresIn();
							FIdToken = FOAuthClient.getIDToken();
							FTokenType = FOAuthClient.getTokenType();
							// An empty refresh token in the reply keeps the current one for the
							// next refresh.
							if (!stringIsEmpty(FOAuthClient.getRefreshToken()))
							{
								FRefreshToken = FOAuthClient.getRefreshToken();
							}

							// On success the buffer is detached and freed and FOAuthClient is
							// freed, since performComplexFlow returns without calling
							// completeAuthorization.
							FHttpClient.getRequestParameters().getCustomHeaders().clear();
							FHttpClient.setOutputStream(null);
							Object[] TMP1 = new Object[] { FOAuthClient };
							obnorix.Base.SBUtils.freeAndNil(TMP1);
							FOAuthClient = (TElOAuth2Client)(TMP1[0]);
							Object[] TMP2 = new Object[] { FHttpOutput };
							obnorix.Base.SBUtils.freeAndNil(TMP2);
							FHttpOutput = (obnorix.Base.TElStream)(TMP2[0]);
							if (obnorix.Base.SBDumper.Dumper != null && obnorix.Base.SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
							{
								obnorix.Base.SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(),  "HTTPClient", "SBSimpleOAuth2", "TElSimpleOAuth2Client", "StartAuthorization", "Refreshing succeeded");
								obnorix.Base.SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(),  "HTTPClient", "SBSimpleOAuth2", "TElSimpleOAuth2Client", "StartAuthorization",  "Access token: [" + ("" + intToStr((FAccessToken == null ? 0 : FAccessToken.length())) + "]") + "");
								obnorix.Base.SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(),  "HTTPClient", "SBSimpleOAuth2", "TElSimpleOAuth2Client", "StartAuthorization",  "Expires at: " + ("" + SBDateUtils.dateTimeToString(FExpiresAt) + ""));
								obnorix.Base.SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(),  "HTTPClient", "SBSimpleOAuth2", "TElSimpleOAuth2Client", "StartAuthorization",  "Expires in: " + ("" + intToStr(FExpiresIn) + ""));
								obnorix.Base.SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(),  "HTTPClient", "SBSimpleOAuth2", "TElSimpleOAuth2Client", "StartAuthorization",  "IDToken: " + ("" + FIdToken + ""));
								obnorix.Base.SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(),  "HTTPClient", "SBSimpleOAuth2", "TElSimpleOAuth2Client", "StartAuthorization",  "Token type: " + ("" + FTokenType + ""));
							}
						}
					}
					finally
					{
						// The refresh request is freed whether the POST succeeded, was rejected or
						// threw.
						Object[] TMP3 = new Object[] { request };
						obnorix.Base.SBUtils.freeAndNil(TMP3);
						request = (TElOAuth2Request)(TMP3[0]);
					}
					// The empty result tells performComplexFlow that no browser step is needed.
					if (refreshed)
					{
						return result;
					}
				}
				// Reached when there was no refresh token or no HTTP client, or when the refresh
				// reply was rejected; the log text mentions a failed refresh in every case.
				request = FOAuthClient.start();
				try
				{
					// The URL of the start request is the address the browser must open; the
					// request object itself is freed right away.
					result = request.getURL();
					if (obnorix.Base.SBDumper.Dumper != null && obnorix.Base.SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
					{
						obnorix.Base.SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(),  "HTTPClient", "SBSimpleOAuth2", "TElSimpleOAuth2Client", "StartAuthorization",  "Refreshing failed -> launching browser to " + ("" + result + ""));
					}
				}
				finally
				{
					Object[] TMP4 = new Object[] { request };
					obnorix.Base.SBUtils.freeAndNil(TMP4);
					request = (TElOAuth2Request)(TMP4[0]);
				}
				break;
			// These ordinals have no browser flow; authorize sends them to performSimpleFlow
			// instead.
			case 2:
			case 3:
				if (obnorix.Base.SBDumper.Dumper != null && obnorix.Base.SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
				{
					obnorix.Base.SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlError, getInternalObjectID(),  "HTTPClient", "SBSimpleOAuth2", "TElSimpleOAuth2Client", "StartAuthorization",  "Not applicable for grant type = " + ("" + SBSimpleOAuth2.grantTypeToStr(FGrantType) + ""));
				}
				throw new EElSimpleOAuth2ClientError(2569, "Invalid or inappropriate grant type");
		}
		return result;
	}

	/**
	 * Runs the empty helper once when the class loads.
	 */
	static
	{
		fpc_init_typed_consts_helper();
	}
}
