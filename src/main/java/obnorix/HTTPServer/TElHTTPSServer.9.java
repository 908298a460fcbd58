package obnorix.HTTPServer;

import java.util.Date;
import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBConstants;
import obnorix.Base.SBDumper;
import obnorix.Base.SBEncoding;
import obnorix.Base.SBHTTPSConstants;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TElTransportControlBase;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBHTTPVersion;
import obnorix.HTTPCommon.SBHTTPSCommon;
import obnorix.HTTPCommon.TElHTTPChunkedProcessor;
import obnorix.HTTPCommon.TElHTTPCompressedProcessor;
import obnorix.HTTPCommon.TElHTTPUtils;
import obnorix.HTTPCommon.TElWebSocketBase;
import obnorix.HTTPCommon.TSBHTTPMethod;
import obnorix.SSLCommon.IElSSLCertificateHandlerContainer;
import obnorix.SSLServer.TElSSLServer;

public class TElHTTPSServer extends TElTransportControlBase implements IElSSLCertificateHandlerContainer
{

protected byte[] FCollectedData;
protected boolean FCollectReceivedData;

protected TSBHTTPServerConnStage FConnStage;

protected TElSSLServer FServer;
protected TElHTTPCustomSessionManager FSessionManager;
protected TElHTTPChunkedProcessor FReqChunkedProcessor;
protected TElHTTPCompressedProcessor FReqCompressedProcessor;
protected TElWebSocketServer FWSServer;

protected String FLoginURL;
protected int FSessionTTL;
protected String FSessionCookieName;
protected TElHTTPServerRequestParams FCurrentRequestParams;
protected TElHTTPSession FCurrentSession;
protected String FLogoutURL;
protected String FAfterLogoutPage;
protected String FCurrentCookie;
protected boolean FUseOAuth2;
protected boolean FSendForbiddenAuto;

protected String FAuthorizationURL;
protected String FTokenURL;
protected int FTokenTTL;
protected String FAuthDenyURL;
protected String FAuthAllowURL;
protected String FTokenType;
protected TElHTTPOAuth2CustomApplicationStorage FApplicationInfoStorage;
protected String FAuthorizationDeniedPage;

protected boolean FFireOnBodyEvent;

protected boolean FAllowOptionsResponseWithoutAuth;

/**
 * Parses one request header block starting at offset. Returns -1 when no delimiter is found in the
 * buffer. Otherwise it returns the index just past the header, which is the delimiter position
 * plus two delimiter lengths. For example, a 2-byte delimiter at 100 gives 104. It returns -1 as
 * well when an automatic 403 cannot be sent.
 */
public final int parseHeader(byte [] buf, int offset, int size)throws Exception 
{
	int result = -1;
	byte [] s;
	byte [] line;
	byte [] dlm;
	String headerName;
	String headerValue;
	String p;
	boolean isCustom;
	TSBBoolean b = new TSBBoolean();
	if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
	{
		SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "ParseHeader", "Header:");
		SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "ParseHeader", buf, offset, size);
	}
	line = new byte[0];
	FFireOnBodyEvent = true;
	byte [][] dlmRef = new byte [][] {new byte[0]};
	int [] delimiterPos = {0};
	boolean f = SBHTTPSCommon.httpHeaderGetDelimiter(buf, offset, size, dlmRef, delimiterPos);
	dlm = dlmRef[0];
	if (f)
	{
	try 
	{
		s = SBStrUtils.sbCopy(buf, offset, delimiterPos[0] - offset);
		// The result is fixed before any parsing, so the early returns from the OAuth2 branches
		// also report the end of the header. Exceptions thrown below still propagate.
		result = delimiterPos[0] + ((dlm != null ? dlm.length : 0) << 1);
		// the request line ends at the first delimiter
		int n = SBStrUtils.sbPos(dlm, s, 0);
		if (n != -1)
			line = SBStrUtils.sbCopy(s, 0, n);
		else
			line = s;
		n = SBStrUtils.sbPos(TByteArrayConst.assign(SBConstants.SpaceByteArray), line, 0);
		if (n == -1)
			throw new EElHTTPSServerError(100360, "Invalid client request.");
		FCurrentRequestParams.FMethodStr = SBStrUtils.upperCase(SBUtils.stringOfBytes(SBStrUtils.sbCopy(line, 0, n)));
		switch (FCurrentRequestParams.FMethodStr)
		{
			case "GET" : 
				FCurrentRequestParams.setMethod(TSBHTTPMethod.hmGet);
				break;
			case "POST" : 
				FCurrentRequestParams.setMethod(TSBHTTPMethod.hmPost);
				break;
			case "HEAD" : 
				FCurrentRequestParams.setMethod(TSBHTTPMethod.hmHead);
				break;
			case "PUT" : 
				FCurrentRequestParams.setMethod(TSBHTTPMethod.hmPut);
				break;
			case "DELETE" : 
				FCurrentRequestParams.setMethod(TSBHTTPMethod.hmDelete);
				break;
			case "OPTIONS" : 
				FCurrentRequestParams.setMethod(TSBHTTPMethod.hmOptions);
				break;
			case "CONNECT" : 
				FCurrentRequestParams.setMethod(TSBHTTPMethod.hmConnect);
				break;
			case "TRACE" : 
				FCurrentRequestParams.setMethod(TSBHTTPMethod.hmTrace);
				break;
			default: 
				{
					FCurrentRequestParams.setMethod(TSBHTTPMethod.hmCustom);
					FCurrentRequestParams.setCustomMethod(FCurrentRequestParams.FMethodStr);
				}
				break;
		}
		line = SBStrUtils.sbCopy(line, n + 1, line != null ? line.length : 0);
		n = SBStrUtils.sbPos(TByteArrayConst.assign(SBConstants.SpaceByteArray), line, 0);
		if (n == -1)
			throw new EElHTTPSServerError(100360, "Invalid client request.");
		FCurrentRequestParams.setURL(SBUtils.stringOfBytes(SBStrUtils.sbCopy(line, 0, n)));
		line = SBStrUtils.sbCopy(line, n + 1, line != null ? line.length : 0);
		// The version token must equal one of the two constants exactly. Anything else is rejected
		// with the same error as a malformed request line.
		if (SBUtils.compareContent(line, TByteArrayConst.assign(SBHTTPSConstants.HTTP10ByteArray)))
			FCurrentRequestParams.setHTTPVersion(TSBHTTPVersion.hvHTTP10);
		else
			if (SBUtils.compareContent(line, TByteArrayConst.assign(SBHTTPSConstants.HTTP11ByteArray)))
				FCurrentRequestParams.setHTTPVersion(TSBHTTPVersion.hvHTTP11);
			else
				throw new EElHTTPSServerError(100360, "Invalid client request.");
		splitHeaders(s, dlm);
		// The request line, already parsed above, is the first entry of the split block. It is
		// dropped before RawHeaders is captured, so RawHeaders still holds every other header
		// line.
		FCurrentRequestParams.getCustomHeaders().removeAt(0);
		FCurrentRequestParams.setRawHeaders(FCurrentRequestParams.getCustomHeaders().getText());
		// keep-alive is the default for HTTP/1.1
		FCurrentRequestParams.setKeepAlive(FCurrentRequestParams.getHTTPVersion().fpcOrdinal() == 1);
		n = 0;
		// Recognized headers are removed in place, so n advances only past entries that stay.
		// Afterwards CustomHeaders holds just the unrecognized headers, plus Range or
		// Content-Range when their parser returns false.
		while (FCurrentRequestParams.getCustomHeaders().getCount() > n)
		{
			p = FCurrentRequestParams.getCustomHeaders().getString(n);
			isCustom = false;
			String [] nameRef = new String[1];
			String [] valueRef = new String[1];
			boolean split = SBStrUtils.stringSplitPV(p, nameRef, valueRef, ':');
			headerName = nameRef[0];
			headerValue = valueRef[0];
			if (!split)
			{
				// A line without a colon uses its whole trimmed text as the name. Names are
				// upper-cased, so the matching below ignores case.
				headerName = SBStrUtils.stringToUpper(SBStrUtils.stringTrim(p));
			}
			else
			{
				headerName = SBStrUtils.stringToUpper(SBStrUtils.stringTrim(headerName));
				headerValue = SBStrUtils.stringTrim(headerValue);
			}
			switch (headerName)
			{
				case "DATE" : 
					try 
					{
						FCurrentRequestParams.setDate(TElHTTPUtils.httpTimeToDateTime(headerValue));
					}
					catch (Exception ee) 
					{
						// When defaultExceptionHandler returns true, the parse error escapes
						// parseHeader. Otherwise it is swallowed and the header still counts as
						// recognized.
						if (SBBaseClasses.defaultExceptionHandler(ee))
							throw ee;
						// Only Date falls back to the current time on a parse failure. The other
						// date headers are left unset.
						FCurrentRequestParams.setDate(new Date());
					}
					isCustom = true;
					break;
				case "USER-AGENT" : 
					try 
					{
						FCurrentRequestParams.setUserAgent(headerValue);
					}
					catch (Exception ee) 
					{
						if (SBBaseClasses.defaultExceptionHandler(ee))
							throw ee;
					}
					isCustom = true;
					break;
				case "CONTENT-TYPE" : 
					try 
					{
						FCurrentRequestParams.setContentType(headerValue);
					}
					catch (Exception ee) 
					{
						if (SBBaseClasses.defaultExceptionHandler(ee))
							throw ee;
					}
					isCustom = true;
					break;
				case "CONTENT-LENGTH" : 
					// This is not wrapped like the date headers, so a failure here leaves
					// parseHeader.
					FCurrentRequestParams.setContentLength(SBStrUtils.strToInt64(headerValue));
					isCustom = true;
					break;
				case "IF-MODIFIED-SINCE" : 
					try 
					{
						FCurrentRequestParams.setIfModifiedSince(TElHTTPUtils.httpTimeToDateTime(headerValue));
					}
					catch (Exception ee) 
					{
						if (SBBaseClasses.defaultExceptionHandler(ee))
							throw ee;
					}
					isCustom = true;
					break;
				case "IF-UNMODIFIED-SINCE" : 
					try 
					{
						FCurrentRequestParams.setIfUnmodifiedSince(TElHTTPUtils.httpTimeToDateTime(headerValue));
					}
					catch (Exception ee) 
					{
						if (SBBaseClasses.defaultExceptionHandler(ee))
							throw ee;
					}
					isCustom = true;
					break;
				case "HOST" : 
					FCurrentRequestParams.setHost(headerValue);
					isCustom = true;
					break;
				case "ACCEPT" : 
					FCurrentRequestParams.setAccept(headerValue);
					isCustom = true;
					break;
				case "ACCEPT-CHARSET" : 
					FCurrentRequestParams.setAcceptCharset(headerValue);
					isCustom = true;
					break;
				case "ACCEPT-ENCODING" : 
					parseHeaderAcceptEncoding(headerValue);
					isCustom = true;
					break;
				case "ACCEPT-LANGUAGE" : 
					FCurrentRequestParams.setAcceptLanguage(headerValue);
					isCustom = true;
					break;
				case "AUTHORIZATION" : 
					{
						FCurrentRequestParams.setAuthorization(headerValue);
						String [] authMethodRef = new String[1];
						String [] credentialsRef = new String[1];
						// Only the scheme is kept in FAuthMethod. The credentials part is released
						// right away.
						SBStrUtils.stringSplitPV(headerValue, authMethodRef, credentialsRef, ' ');
						FCurrentRequestParams.FAuthMethod = authMethodRef[0];
						SBUtils.releaseString(credentialsRef);
						isCustom = true;
					}
					break;
				case "CONNECTION" : 
					headerValue = SBStrUtils.stringToUpper(SBStrUtils.stringTrim(headerValue));
					// On HTTP/1.1 the connection stays alive unless the value is CLOSE. On
					// HTTP/1.0 it stays alive only with KEEP-ALIVE. The stored value is
					// upper-cased.
					if (FCurrentRequestParams.getHTTPVersion().fpcOrdinal() == 1)
						FCurrentRequestParams.setKeepAlive(!"CLOSE".equals(headerValue));
					else
						FCurrentRequestParams.setKeepAlive("KEEP-ALIVE".equals(headerValue));
					FCurrentRequestParams.setConnection(headerValue);
					isCustom = true;
					break;
				case "CONTENT-RANGE" : 
					isCustom = parseHeaderContentRange(headerValue);
					break;
				case "COOKIE" : 
					parseHeaderCookie(headerValue);
					isCustom = true;
					break;
				case "EXPECT" : 
					headerValue = SBStrUtils.stringToUpper(SBStrUtils.stringTrim(headerValue));
					if ("100-CONTINUE".equals(headerValue))
						FCurrentRequestParams.setExpects100Continue(true);
					isCustom = true;
					break;
				case "RANGE" : 
					isCustom = parseHeaderRange(headerValue);
					break;
				case "REFERER" : 
					FCurrentRequestParams.setReferer(headerValue);
					isCustom = true;
					break;
				case "TRANSFER-ENCODING" : 
					parseHeaderTransferEncoding(SBStrUtils.stringToUpper(SBStrUtils.stringTrim(headerValue)));
					FCurrentRequestParams.FTransferEncSet = true;
					isCustom = true;
					break;
				case "IF-MATCH" : 
					FCurrentRequestParams.setIfMatch(headerValue);
					isCustom = true;
					break;
				case "IF-NONE-MATCH" : 
					FCurrentRequestParams.setIfNoneMatch(headerValue);
					isCustom = true;
					break;
			}
			if (isCustom)
				FCurrentRequestParams.getCustomHeaders().removeAt(n);
			else
				n++;
		}
		// This runs after the header loop, so a chunked, gzip or deflate transfer encoding
		// overrides Content-Length whatever the header order. The -1 means the body length is not
		// taken from Content-Length.
		if (FCurrentRequestParams.FTransferEncSet && (FCurrentRequestParams.FChunked ||
			FCurrentRequestParams.FGZipped || FCurrentRequestParams.FDeflated))
			FCurrentRequestParams.setContentLength(-1L);
		FCurrentRequestParams.FWebSocketRequest = checkIfWebSocketRequest(FCurrentRequestParams);
		// && binds tighter than ||, so the session manager is required only for web-form
		// authentication.
		FCurrentRequestParams.setRequireAuth(getAuthBasic() || getAuthDigest() || getAuthWebForm() && (FSessionManager != null));
		FCurrentRequestParams.setRequireOAuth2(FUseOAuth2);
		// The body processors are reset for each request before any body bytes arrive.
		FReqCompressedProcessor.initialize(false);
		FReqChunkedProcessor.initialize(false);
		// OPTIONS
		if (FAllowOptionsResponseWithoutAuth && (FCurrentRequestParams.getMethod().fpcOrdinal() == 3))
			FCurrentRequestParams.setSkipAuth(true);
		FCollectReceivedData = false;
		// Body collection is off by default. Only a POST to the token URL or the login URL turns
		// it back on.
		FCollectedData = SBUtils.emptyArray();
		// POST to the token URL
		if (FUseOAuth2 && (FApplicationInfoStorage != null) && SBStrUtils.stringEquals(FCurrentRequestParams.getURL(), FTokenURL) && (FCurrentRequestParams.getMethod().fpcOrdinal() == 1))
		{
			FConnStage = TSBHTTPServerConnStage.csBody;
			FCollectReceivedData = true;
		}
		else
		{
			if (FSessionManager != null)
			{
				TElHTTPSession FSession = null;
				String [] sessionIdRef = new String[1];
				// A session ID takes precedence. The OAuth2 access token is consulted only when no
				// session ID was extracted.
				if (!extractSessionID(FCurrentRequestParams, sessionIdRef))
				{
					if (FUseOAuth2)
					{
						String [] accessTokenRef = new String[1];
						if (extractAccessToken(FCurrentRequestParams, accessTokenRef))
						{
							FSession = FSessionManager.findByAccessToken(accessTokenRef[0]);
							if (FSession != null)
								FSession.setOAuth2Authenticated(true);
							SBUtils.releaseString(accessTokenRef);
						}
					}
				}
				else
					FSession = FSessionManager.findBySessionID(sessionIdRef[0]);
				// When no session is found, a new one is registered. Its cookie is name=ID;
				// Path=/, for example sid=abc; Path=/, and gets an Expires attribute only when
				// FSessionTTL is positive. The requested URL is remembered so the client can be
				// sent back to it after login.
				if (FSession == null)
				{
					FSession = new TElHTTPSession();
					FSession.generate(FSessionTTL);
					p = "";
					p += FSessionCookieName;
					p += "=";
					p = p + FSession.getSessionID() + "; Path=/";
					if (FSessionTTL > 0)
						p = p + "; Expires=" + TElHTTPUtils.dateTimeToHTTPTime(FSession.getExpires());
					FSessionManager.add(FSession);
					FCurrentSession = FSession;
					FCurrentSession.setRedirectURL(FCurrentRequestParams.getURL());
					FCurrentCookie = p;
					doSessionCreate(FCurrentRequestParams, FCurrentSession, p);
				}
				else
				{
					if (!FSession.isExpired())
					{
						// Access-token expiry matters only with OAuth2. Without it, an unexpired
						// session is always reused.
						if (!FUseOAuth2 || !FSession.isAccessTokenExpired())
						{
							FCurrentRequestParams.setUsername(FSession.getUsername());
							FCurrentSession = FSession;
						}
						else
							FCurrentSession = null;
					}
					else
					{
						// An expired session is removed and its destroy event fires before it is
						// freed. The request then proceeds with no session.
						FSessionManager.remove(FSession);
						doSessionDestroy(FCurrentRequestParams, FSession);
						Object[] TempObjectArray000 = new Object[] {FSession};
						SBUtils.freeAndNil(TempObjectArray000);
						FSession = (TElHTTPSession) TempObjectArray000[0];
						FCurrentSession = null;
					}
				}
			}
			FCurrentRequestParams.setSession(FCurrentSession);
			// POST to the login URL
			if (SBStrUtils.stringEquals(FCurrentRequestParams.getURL(), FLoginURL) && (FCurrentRequestParams.getMethod().fpcOrdinal() == 1))
			{
				FConnStage = TSBHTTPServerConnStage.csBody;
				FCollectReceivedData = true;
			}
			else
			{
				boolean authorized = checkAuthorization();
				if (FCurrentRequestParams != null)
				{
					FCurrentRequestParams.setAuthenticated(authorized);
					if (FCurrentRequestParams.getAuthenticated())
					{
						// The flag starts true, and the handler clears it to reject the request.
						// On rejection with FSendForbiddenAuto set, a failed 403 send makes the
						// result -1 and suppresses the body event.
						TSBBoolean.assign(true).fpcDeepCopy(b);
						doRequestHeadersReceived(FCurrentRequestParams, b);
						if (!TSBBoolean.not(b))
						{
							// GET to the logout URL
							if (SBStrUtils.stringEquals(FCurrentRequestParams.getURL(), FLogoutURL) && (FCurrentRequestParams.getMethod().fpcOrdinal() == 0))
							{
								if (FSessionManager != null && FCurrentSession != null)
								{
									if (FSessionManager.remove(FCurrentSession))
									{
										if (FAfterLogoutPage != null && (FAfterLogoutPage.length() > 0))
										{
											FCurrentRequestParams.setURL(FAfterLogoutPage);
											FCurrentRequestParams.setSkipAuth(true);
										}
										doSessionDestroy(FCurrentRequestParams, FCurrentSession);
										Object[] TempObjectArray001 = new Object[] {FCurrentSession};
										SBUtils.freeAndNil(TempObjectArray001);
										FCurrentSession = (TElHTTPSession) TempObjectArray001[0];
									}
								}
							}
							else
							{
								if (FUseOAuth2 && (FApplicationInfoStorage != null))
								{
									// The authorization URL is compared without its query
									// parameters. The deny and allow URLs must match exactly,
									// including the session's confirm postfix.
									if (SBStrUtils.stringEquals(removeURLParams(FCurrentRequestParams.getURL()), FAuthorizationURL))
									{
										processOAuth2Request();
										FFireOnBodyEvent = false;
										// The OAuth2 request was fully handled here, so no body
										// event follows.
										return result;
									}
									else
										if (FCurrentSession != null && SBStrUtils.stringEquals(FCurrentRequestParams.getURL(), FAuthDenyURL + FCurrentSession.getConfirmPostfix()))
									{
										if ((FAuthorizationDeniedPage != null ? FAuthorizationDeniedPage.length() : 0) > 0)
										{
											FCurrentRequestParams.setURL(FAuthorizationDeniedPage);
											FCurrentRequestParams.setSkipAuth(true);
										}
										FCurrentSession.resetOAuth2();
										doAuthorizationDenied(FCurrentRequestParams, FCurrentSession);
									}
										else
											if (FCurrentSession != null && SBStrUtils.stringEquals(FCurrentRequestParams.getURL(), FAuthAllowURL + FCurrentSession.getConfirmPostfix()))
										{
											// authorization code flow
											if (FCurrentSession.getGrantType().fpcOrdinal() == 0)
											{
												sendRedirectTo(TElHTTPUtils.urlConcat(FCurrentSession.getRedirectURL(), "?code=" + FCurrentSession.getAuthCode()), TSBOAUTH2ErrorReportType.oerParam);
											}
											else
												// implicit flow
												if (FCurrentSession.getGrantType().fpcOrdinal() == 1)
											{
												// In the implicit flow the token travels in the URL
												// fragment. For example:
												// #access_token=T&token_type=bearer&expires_in=3600,
												// plus &state=... only when a state exists. The
												// state is URL-encoded.
												p = TElHTTPUtils.urlConcat(FCurrentSession.getRedirectURL(), "#access_token=" + FCurrentSession.getAccessToken()) + "&token_type=" + FTokenType + "&expires_in=" + SBStrUtils.intToStr(FTokenTTL);
												if (FCurrentSession.getState() != null && (FCurrentSession.getState().length() > 0))
													p = p + "&state=" + SBEncoding.urlEncode(FCurrentSession.getState());
												sendRedirectTo(p, TSBOAUTH2ErrorReportType.oerFragment);
												SBUtils.releaseString(new String[] {p});
											}
											else
												throw new Exception("Error Message");
											FFireOnBodyEvent = false;
											return result;
										}
								}
							}
							TSBBoolean.assign(true).fpcDeepCopy(b);
							doAfterAuthorization(FCurrentRequestParams, b);
							if (!TSBBoolean.not(b))
							{
								if (!FCurrentRequestParams.FWebSocketRequest)
								{
									// anything but CONNECT
									if (FCurrentRequestParams.getMethod().fpcOrdinal() != 7)
									{
										// A request with no positive length and no chunked body is
										// complete once its headers are in, so its parameters are
										// freed now.
										if (FCurrentRequestParams.getContentLength() > 0 || FCurrentRequestParams.FChunked)
											FConnStage = TSBHTTPServerConnStage.csBody;
										else
										{
											Object[] TempObjectArray002 = new Object[] {FCurrentRequestParams};
											SBUtils.freeAndNil(TempObjectArray002);
											FCurrentRequestParams = (TElHTTPServerRequestParams) TempObjectArray002[0];
										}
									}
									else
										// CONNECT data becomes a tunnelled data
										FConnStage = TSBHTTPServerConnStage.csTunnel;
								}
								else
								{
									// creating WebSocket 
									FWSServer = new TElWebSocketServer(FServer);
									doBeforeWebSocketServerUsed();
									FWSServer.setPeerSubProtocolStr(TElHTTPUtils.getHeaderByName(FCurrentRequestParams.getCustomHeaders(), "Sec-WebSocket-Protocol"));
									FWSServer.setPeerExtensionsStr(TElHTTPUtils.getHeaderByName(FCurrentRequestParams.getCustomHeaders(), "Sec-WebSocket-Extensions"));
									TElHTTPServerResponseParams temp = new TElHTTPServerResponseParams();
									temp.setStatusCode(101);
									temp.setReasonPhrase(SBHTTPSServer.getDefaultReasonPhrase(101));
									temp.setUseCompression(false);
									temp.setUseChunkedTransfer(false);
									temp.setWebSocketResponse(true);
									headerValue = TElHTTPUtils.getHeaderByName(FCurrentRequestParams.getCustomHeaders(), "Sec-WebSocket-Key");
									temp.getCustomHeaders().add("Sec-WebSocket-Accept: " + TElWebSocketBase.createWebSocketAccept(TElWebSocketServer.class, headerValue));
									p = FWSServer.getProtocolStr();
									if (p != null && (p.length() > 0))
										temp.getCustomHeaders().add("Sec-WebSocket-Protocol: " + p);
									p = FWSServer.getExtensionsStr();
									if (p != null && (p.length() > 0))
										temp.getCustomHeaders().add("Sec-WebSocket-Extensions: " + p);
									sendResponseHeaders(FCurrentRequestParams, temp);
									responseComplete();
									Object[] TempObjectArray003 = new Object[] {FCurrentRequestParams};
									SBUtils.freeAndNil(TempObjectArray003);
									FCurrentRequestParams = (TElHTTPServerRequestParams) TempObjectArray003[0];
									doWebSocketConnectionEstablished();
								}
							}
							else
							{
								if (FSendForbiddenAuto && !sendStatusCode(403))
								{
									result = -1;
									FFireOnBodyEvent = false;
								}
							}
						}
						else
						{
							if (FSendForbiddenAuto && !sendStatusCode(403))
							{
								result = -1;
								FFireOnBodyEvent = false;
							}
						}
					}
				}
			}
		}
	}
	finally
	{
		// This runs even when parsing throws, so the working copies of the request line and
		// delimiter are always released.
		byte [][] TempByteArray000 = new byte [][] {line};
		SBUtils.releaseArray(TempByteArray000);
		byte [][] TempByteArray001 = new byte [][] {dlm};
		SBUtils.releaseArray(TempByteArray001);
	}
	}
	return result;
}

}
