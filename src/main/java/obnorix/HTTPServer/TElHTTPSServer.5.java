package obnorix.HTTPServer;
import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBDumper;
import obnorix.Base.SBEncoding;
import obnorix.Base.SBRandom;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElStringList;
import obnorix.Base.TElTransportControlBase;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBString;
import obnorix.HTTPCommon.TElHTTPUtils;
import obnorix.HTTPCommon.TSBHTTPAuthMechanism;
import obnorix.SSLCommon.IElSSLCertificateHandlerContainer;

public class TElHTTPSServer extends TElTransportControlBase implements IElSSLCertificateHandlerContainer
{
	
	/**
	 * <p>Storage of the registered OAuth2 applications.</p>
	 */
	protected TElHTTPOAuth2CustomApplicationStorage FApplicationInfoStorage;
	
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
	 * <p>Manager of the server sessions.</p>
	 */
	protected TElHTTPCustomSessionManager FSessionManager;
	
	/**
	 * <p>Occurs when a HTTP request body is received.</p>
	 */
	protected TSBHTTPRequestBodyEvent FOnRequestBodyReceived = new TSBHTTPRequestBodyEvent();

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
	 * <p>The cookie of the current session.</p>
	 */
	protected String FCurrentCookie;
	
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
		
		if ((FSessionManager != null) && (FCollectReceivedData))
		{
			if ((SBDumper.Dumper != null) && ((SBDumper.Dumper.getLevel().fpcOrdinal() != 0)))
			{
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "DoRequestBodyReceived", "CollectedData: " + SBUtils.stringOfBytes(FCollectedData));
				
			}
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
					tokentype = params.value("grant_type");
					if (!SBStrUtils.stringIsEmpty(tokentype))
					{
						if (SBStrUtils.stringEquals(tokentype, "authorization_code"))
						{
							authcode = params.value("code");
							redirect = SBEncoding.urlDecode(params.value("redirect_uri"), false);
							clientid = params.value("client_id");
							clientsecret = params.value("client_secret");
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
									newSession = FSessionManager.findByAuthCode(authcode);
									if (newSession != null)
									{
										if ((newSession.getRedirectURL() == null ? 0 : newSession.getRedirectURL().length()) > 0)
										{
											if (!SBStrUtils.stringEquals(redirect, newSession.getRedirectURL()))
												sendJsonError();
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
									username = params.value("username");
									TSBString.assign(SBEncoding.urlDecode(params.value("password"), false)).fpcDeepCopy(fullpassword);
									parsedscope = SBEncoding.urlDecode(params.value("scope"), false);
									// the Basic authorization check returns its value through the array
									String[] scopeRef = new String[] {""};
									response = checkBasicAuthForOAuth2(scopeRef);
									scope = scopeRef[0];
									if (response)
									{
										TSBBoolean.assign(true).fpcDeepCopy(permitted);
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
										sendJsonError();
									}
								}
							}
						}
						return;
					}
					if ((FMaxLoginAttempts > 0) && (FCurrentSession.getAuthAttempts() >= FMaxLoginAttempts))
					{
						sendStatusCode(403);
						return;
					}
					if (FUseCSRFAttacksProtection)
					{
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
					doVerifyUserAuthInfo(TSBHTTPAuthMechanism.hamOAuth2, usernameStr, fullpassword, validFlag);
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
					doSessionUpdate(RequestParams, FCurrentSession);
					doAuthenticationSucceed(RequestParams, FCurrentSession);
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
				if (SBBaseClasses.defaultExceptionHandler(e))
					throw e;
			}
		}
		if (FFireOnBodyEvent)
		{
			if (FOnRequestBodyReceived.method.target != null) FOnRequestBodyReceived.invoke(this, RequestParams);
		}
	}
}
