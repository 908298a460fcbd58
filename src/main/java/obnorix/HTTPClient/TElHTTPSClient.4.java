package obnorix.HTTPClient;

import java.util.Date;
import runtime.ArrayHelper;

import obnorix.Base.SBDumper;
import obnorix.Base.SBEncoding;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBStreams;
import obnorix.Base.SBUtils;
import obnorix.Base.TElDataStream;
import obnorix.Base.TElDumper;
import obnorix.Base.TElStream;
import obnorix.Base.TElStringList;
import obnorix.Base.TNotifyEvent;
import obnorix.Base.TSBDataEvent;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBHTTPVersion;
import obnorix.Base.TSBObjectList;
import obnorix.Base.TSBProgressEvent;
import obnorix.HTTPCommon.EElHTTPSContentError;
import obnorix.HTTPCommon.TElCookieManager;
import obnorix.HTTPCommon.TElCustomSAMLAdapter;
import obnorix.HTTPCommon.TElHTTPMultipartReaderList;
import obnorix.HTTPCommon.TElHTTPUtils;
import obnorix.HTTPCommon.TSBHTTPHeadersEvent;
import obnorix.SSLClient.TElCustomSimpleSSLClient;

/**
 * An HTTP client built on the simple SSL client. It keeps request and response headers and
 * cookies, proxy settings, event handlers, and the stream that receives the response body.
 */
public class TElHTTPSClient extends TElCustomSimpleSSLClient
{
		

	protected long FContentLength;
	protected TElCookieManager FCookieManager;
	protected boolean FDigestAuth;
	protected boolean FForceNTLMAuth;
	protected boolean FNTLMAuth;
	protected TElStream FOutputStream;
	protected boolean FRequestCompressionGZip;
	protected int FRequestCompressionLevel;
	protected TElCustomSAMLAdapter FSAMLAdapter;
	protected boolean FSSLEnabled;
	protected String FServerReasonPhrase;
	protected int FServerStatusCode;
	protected boolean FUseEncryption;

	protected TNotifyEvent FOnDocumentBegin = new TNotifyEvent();
	protected TNotifyEvent FOnDocumentEnd = new TNotifyEvent();
	protected TSBDataEvent FOnData = new TSBDataEvent();
	protected TSBHTTPHeadersEvent FOnReceivingHeaders = new TSBHTTPHeadersEvent();
	protected TSBHTTPHeadersEvent FOnPreparedHeaders = new TSBHTTPHeadersEvent();
	protected TSBHTTPRedirectionEvent FOnRedirection = new TSBHTTPRedirectionEvent();
	protected TSBHTTPCookieEvent FOnCookie = new TSBHTTPCookieEvent();
	protected TSBProgressEvent FOnProgress = new TSBProgressEvent();
	protected TSBDataEvent FOnSendData = new TSBDataEvent();
	protected TSBHTTPDynamicDataNeededEvent FOnDynamicDataNeeded = new TSBHTTPDynamicDataNeededEvent();
	protected TSBHTTPUnsupportedTransferEncoding FOnUnsupportedTransferEncoding = new TSBHTTPUnsupportedTransferEncoding();
	protected TSBHTTPBeforeWebSocketClientUsedEvent FOnBeforeWebSocketClientUsed = new TSBHTTPBeforeWebSocketClientUsedEvent();
	protected TSBHTTPWebSocketConnectionEstablishedEvent FOnWebSocketConnectionEstablished = new TSBHTTPWebSocketConnectionEstablishedEvent();

	protected boolean FUseOAuth2 = false;
	protected String FHTTPProxyHost = "";
	/**
	 * The HTTP proxy is used only when FUseHTTPProxy is set; host, port and credentials are read
	 * from these fields.
	 */
	protected int FHTTPProxyPort = 3128;
	protected String FHTTPProxyUsername = "";
	protected String FHTTPProxyPassword = "";
	protected int FHTTPProxyAuthentication = 0;
	protected boolean FUseHTTPProxy = false;

	protected TElStringList FRequestHeaders = new TElStringList();
	protected TElStringList FResponseHeaders = new TElStringList();
	protected TElStringList FRequestCookies = new TElStringList();
	protected TElStringList FResponseCookies = new TElStringList();
	protected TSBObjectList FDataStreams = new TSBObjectList();
	protected Date FDate;
	protected TElHTTPRequestParams FRequestParameters;
	protected TSBHTTPKeepAlivePolicy FKeepAlivePolicy;
	protected boolean FUseCompression;
	protected int FSendBufferSize;
	protected int FMaxRedirections;
	protected TElStringList FDoAuthor;
	protected TElStringList FPDoAuthor;
	protected boolean FUse100Continue;
	protected TElStringList FHTTPProxyRequestHeaders; 
	protected boolean FSuppressRedirectionContent;
	protected TSBHTTPVersion FVersion;
	protected boolean FIgnoreUnknownTransferEncodings;
	protected boolean FParseResponse;
	protected TElHTTPMultipartReaderList FMultipartResponse;
	protected boolean FAllowHashSignInURL;


	/**
	 * Joins the user name and password as "user:password" and base64-encodes the result. For
	 * example, "a" and "b" become "a:b", which encodes to "YTpi".
	 */
	public final String encodeUsername(String AUsername, String AUserPassword)
{
		String[] result = new String[]{""};
		String[] sa = new String[]{AUsername, ":", AUserPassword};
		// concat writes its output into result[0], which is why a one-element array is used.
		ArrayHelper.concat(result,sa);
		return SBEncoding.base64EncodeString(result[0], false);
	}


	/**
	 * Has an empty body, so calling it releases nothing.
	 */
	public final void freeAfterReceiving()
{
	}


	/**
	 * Frees every TElDataStream held in FDataStreams. Items of any other type are only removed
	 * from the list, not freed.
	 */
	public final void freeDataStreams()
{
		int cnt;
		int I;

		if ((FDataStreams != null) && (FDataStreams.getCount() > 0))
		{
			cnt = FDataStreams.getCount() - 1;
			if (cnt >= 0)
			{
				I = -1;
				do 
				{
					I++;
					if (FDataStreams.getItem(I) instanceof TElDataStream)
					{
						Object[] tempObjectArray0 = new Object[]{(TElDataStream)FDataStreams.getItem(I)};
						SBUtils.freeAndNil(tempObjectArray0);
						TElDataStream ds = (TElDataStream)tempObjectArray0[0];
					}
				}
				while (!(cnt <= I));
			}
			// The list is cleared after freeing so it keeps no references to freed streams.
			FDataStreams.clear();
		}
	}

	public final int get(String URL)
{
		TElDumper dumper = SBDumper.Dumper;
		// Logs only when a dumper is installed and its level is non-zero.
		if ((dumper != null) && (dumper.getLevel().fpcOrdinal() != 0))
		{
			String[] tempArray0 = new String[]{""};
			ArrayHelper.concat(tempArray0, "URL: ", URL);
			dumper.writeString(TSBDumperDetailLevel.ddlDebug, "HTTPClient", "SBHTTPSClient", "TElHTTPSClient", "Get", tempArray0[0]);
		}

		// A GET sends no body, so streams queued by an earlier request are dropped from the list
		// without being freed, and the content length is reset before the request.
		FDataStreams.clear();
		FRequestParameters.setContentLength((long) -1);
		int __result = performRequest(1, URL);

		// The dumper is read again so the result goes to whichever dumper is current when the
		// request returns.
		dumper = SBDumper.Dumper;
		if ((dumper != null) && (dumper.getLevel().fpcOrdinal() != 0))
		{
			String[] tempArray1 = new String[]{""};
			ArrayHelper.concat(tempArray1, "Result: ", SBStrUtils.intToStr(__result));
			dumper.writeString(TSBDumperDetailLevel.ddlDebug, "HTTPClient", "SBHTTPSClient", "TElHTTPSClient", "Get", tempArray1[0]);
		}

		return __result;
	}


	public boolean getAllowHashSignInURL()
{
		return FAllowHashSignInURL;
	}


	public TElStringList getAuthorizationRequest()
{
		return FDoAuthor;
	}


	public long getContentLength()
{
		return FContentLength;
	}


	public TElCookieManager getCookieManager()
{
		return FCookieManager;
	}


	public Date getDate()
{
		return FDate;
	}



	public boolean getForceNTLMAuth()
{
		return FForceNTLMAuth;
	}


	public int getHTTPProxyAuthentication()
{
		return FHTTPProxyAuthentication;
	}

	public String getHTTPProxyHost()
{
		return FHTTPProxyHost;
	}


	public String getHTTPProxyPassword()
{
		return FHTTPProxyPassword;
	}


	public int getHTTPProxyPort()
{
		return FHTTPProxyPort;
	}


	public TElStringList getHTTPProxyRequestHeaders()
{
		return FHTTPProxyRequestHeaders;
	}


	public String getHTTPProxyUsername()
{
		return FHTTPProxyUsername;
	}


	public TSBHTTPVersion getHTTPVersion()
{
		return FVersion;
	}


	public final String getHeaderByName(TElStringList Headers, String Name)
{
		return TElHTTPUtils.getHeaderByName(Headers, Name);
	}


	public final void getHeadersByName(TElStringList Headers, String Name, TElStringList ValueList)
{
		TElHTTPUtils.getHeadersByName(Headers, Name, ValueList);
	}


	public boolean getIgnoreUnknownTransferEncodings()
{
		return FIgnoreUnknownTransferEncodings;
	}


	/**
	 * The Content-Type is matched case-insensitively against the "multipart/" prefix. A missing or
	 * empty header gives false.
	 */
	public final boolean getIsResponseMultipart()
{
		String ct = getHeaderByName(getResponseHeaders(), "Content-Type");

		boolean __result = false;
		if (!SBStrUtils.stringIsEmpty(ct))
		{
			ct = SBStrUtils.stringToLower(ct);
			__result = SBStrUtils.stringStartsWith(ct, "multipart/");
			String[] tempStringArray0 = new String[]{ct};
			SBUtils.releaseString(tempStringArray0);
			ct = tempStringArray0[0];
		}
		return __result;
	}


	public TSBHTTPKeepAlivePolicy getKeepAlivePolicy()
{
		return FKeepAlivePolicy;
	}


	public int getMaxRedirections()
{
		return FMaxRedirections;
	}


	/**
	 * Parses the buffered response only while FParseResponse is set; otherwise it returns the
	 * cached list, which is null if no parse has happened yet.
	 */
	public final TElHTTPMultipartReaderList getMultipartResponse()
{
		// Callers must handle a null result on this path.
		if (!FParseResponse)
			return FMultipartResponse;
		if (FMultipartResponse != null)
		{
			Object[] tempObjectArray0 = new Object[]{FMultipartResponse};
			SBUtils.freeAndNil(tempObjectArray0);
			FMultipartResponse = ((TElHTTPMultipartReaderList)tempObjectArray0[0]);
		}
		FMultipartResponse = new TElHTTPMultipartReaderList();
		try
		{
			long sp = FOutputStream.getPosition();
			// Parsing reads the whole output stream from its start, and the caller's read position
			// is put back afterwards. FOutputStream must be non-null here.
			FOutputStream.setPosition(0L);
			String ct = getHeaderByName(getResponseHeaders(), "Content-Type");
			FMultipartResponse.parseStream(ct, FOutputStream);
			String[] tempStringArray1 = new String[]{ct};
			SBUtils.releaseString(tempStringArray1);
			ct = tempStringArray1[0];
			// The flag is cleared only after a successful parse. On an exception it stays set, so
			// the next call parses again.
			FParseResponse = false;
			getOutputStream().setPosition(sp);
			return FMultipartResponse;
		}
		catch (Throwable e)
{
			Object[] tempObjectArray2 = new Object[]{FMultipartResponse};
			SBUtils.freeAndNil(tempObjectArray2);
			FMultipartResponse = ((TElHTTPMultipartReaderList)tempObjectArray2[0]);

			throw e;
		}
	}


	/**
	 * Each event getter returns a new event object filled by fpcDeepCopy, not the stored field
	 * itself.
	 */
	public TSBHTTPBeforeWebSocketClientUsedEvent getOnBeforeWebSocketClientUsed()
{
		TSBHTTPBeforeWebSocketClientUsedEvent __result = new TSBHTTPBeforeWebSocketClientUsedEvent();
		FOnBeforeWebSocketClientUsed.fpcDeepCopy(__result);
		return __result;
	}


	public TSBHTTPCookieEvent getOnCookie()
{
		TSBHTTPCookieEvent __result = new TSBHTTPCookieEvent();
		FOnCookie.fpcDeepCopy(__result);
		return __result;
	}


	public TSBDataEvent getOnData()
{
		TSBDataEvent __result = new TSBDataEvent();
		FOnData.fpcDeepCopy(__result);
		return __result;
	}


	public TNotifyEvent getOnDocumentBegin()
{
		TNotifyEvent __result = new TNotifyEvent();
		FOnDocumentBegin.fpcDeepCopy(__result);
		return __result;
	}


	public TNotifyEvent getOnDocumentEnd()
{
		TNotifyEvent __result = new TNotifyEvent();
		FOnDocumentEnd.fpcDeepCopy(__result);
		return __result;
	}


	public TSBHTTPDynamicDataNeededEvent getOnDynamicDataNeeded()
{
		TSBHTTPDynamicDataNeededEvent __result = new TSBHTTPDynamicDataNeededEvent();
		FOnDynamicDataNeeded.fpcDeepCopy(__result);
		return __result;
	}


	public TSBHTTPHeadersEvent getOnPreparedHeaders()
{
		TSBHTTPHeadersEvent __result = new TSBHTTPHeadersEvent();
		FOnPreparedHeaders.fpcDeepCopy(__result);
		return __result;
	}


	public TSBProgressEvent getOnProgress()
{
		TSBProgressEvent __result = new TSBProgressEvent();
		FOnProgress.fpcDeepCopy(__result);
		return __result;
	}


	public TSBHTTPHeadersEvent getOnReceivingHeaders()
{
		TSBHTTPHeadersEvent __result = new TSBHTTPHeadersEvent();
		FOnReceivingHeaders.fpcDeepCopy(__result);
		return __result;
	}


	public TSBHTTPRedirectionEvent getOnRedirection()
{
		TSBHTTPRedirectionEvent __result = new TSBHTTPRedirectionEvent();
		FOnRedirection.fpcDeepCopy(__result);
		return __result;
	}


	public TSBDataEvent getOnSendData()
{
		TSBDataEvent __result = new TSBDataEvent();
		FOnSendData.fpcDeepCopy(__result);
		return __result;
	}


	public TSBHTTPUnsupportedTransferEncoding getOnUnsupportedTransferEncoding()
{
		TSBHTTPUnsupportedTransferEncoding __result = new TSBHTTPUnsupportedTransferEncoding();
		FOnUnsupportedTransferEncoding.fpcDeepCopy(__result);
		return __result;
	}


	public TSBHTTPWebSocketConnectionEstablishedEvent getOnWebSocketConnectionEstablished()
{
		TSBHTTPWebSocketConnectionEstablishedEvent __result = new TSBHTTPWebSocketConnectionEstablishedEvent();
		FOnWebSocketConnectionEstablished.fpcDeepCopy(__result);
		return __result;
	}


	public TElStream getOutputStream()
{
		return FOutputStream;
	}


	/**
	 * Returns false and writes nothing when either stream is null. A non-multipart body is copied
	 * whole from the output stream.
	 */
	public final boolean getProcessedOutput(TElStream dataStream)
{
			boolean result = (FOutputStream != null) && (dataStream != null);

						if (result)
						{
							if (!getIsResponseMultipart())
							{
								SBStreams.copyStream(FOutputStream, dataStream, 0L, FOutputStream.getLength(), true);
							}
							else
							{
								TElHTTPMultipartReaderList mpl = getMultipartResponse();
								// Only a single, non-nested part can be flattened into one stream.
								// With zero parts, the count test short-circuits before index 0 is
								// read.
								if (mpl.getCount() != 1 || mpl.getValuesByIndex(0).getIsMultipart())
									throw new EElHTTPSContentError("This format is not supported. Please use MultipartOutput property instead.");
								byte[] buf = mpl.getValuesByIndex(0).getContent();
								// A part with null content writes zero bytes rather than failing.
								dataStream.write(buf, 0, buf == null ? 0 : buf.length);
							}
						}
	return result;
	}


	public TElStringList getProxyAuthRequest()
{
		return FPDoAuthor;
	}


	public boolean getRequestCompressionGZip()
{
		return FRequestCompressionGZip;
	}


	public int getRequestCompressionLevel()
{
		return FRequestCompressionLevel;
	}


	public TElStringList getRequestCookies()
{
		return FRequestCookies;
	}


	public final String getRequestHeader(String Name)
{
		return getHeaderByName(FRequestHeaders, Name);
	}


	public TElStringList getRequestHeaders()
{
		return FRequestHeaders;
	}


	public TElHTTPRequestParams getRequestParameters()
{
		return FRequestParameters;
	}


	public TElStringList getResponseCookies()
{
		return FResponseCookies;
	}


	public TElStringList getResponseHeaders()
{
		return FResponseHeaders;
	}


	public TElCustomSAMLAdapter getSAMLAdapter()
{
		return FSAMLAdapter;
	}


	public boolean getSSLEnabled()
{
		return FSSLEnabled;
	}


	public int getSendBufferSize()
{
		return FSendBufferSize;
	}


	public String getServerReasonPhrase()
{
		return FServerReasonPhrase;
	}


	public int getServerStatusCode()
{
		return FServerStatusCode;
	}


	public boolean getSuppressRedirectionContent()
{
		return FSuppressRedirectionContent;
	}


	public boolean getUse100Continue()
{
		return FUse100Continue;
	}


	public boolean getUseCompression()
{
		return FUseCompression;
	}


	public boolean getUseDigestAuth()
{
		return FDigestAuth;
	}


	public boolean getUseHTTPProxy()
{
		return FUseHTTPProxy;
	}


	public boolean getUseNTLMAuth()
{
		return FNTLMAuth;
	}


	public boolean getUseOAuth2()
{
		return FUseOAuth2;
	}


	@Override
	public boolean getWebTunnelSettings(String[] WebTunnelAddress, int[] WebTunnelPort, int[] ProxyAuthenticationMethod, String[] ProxyUserId, String[] ProxyUserPassword, TElStringList ProxyHeaders)
{
		boolean __result;
		// Every out slot is reset first, so any slot the chosen branch does not set reads as null
		// or 0 when logged and returned.
		WebTunnelAddress[0] = null;
		ProxyUserId[0] = null;
		ProxyUserPassword[0] = null;
		WebTunnelPort[0] = 0;
		ProxyAuthenticationMethod[0] = 0;

		// the HTTP proxy is used as the tunnel only for encrypted connections without web tunneling
		if ((FUseHTTPProxy) && FUseEncryption && !getUseWebTunneling())
		{
			WebTunnelAddress[0] = getHTTPProxyHost();
			WebTunnelPort[0] = getHTTPProxyPort();
			ProxyAuthenticationMethod[0] = getHTTPProxyAuthentication();
			ProxyUserId[0] = getHTTPProxyUsername();
			ProxyUserPassword[0] = getHTTPProxyPassword();
			if (ProxyHeaders != null)
			{
				// Proxy headers are copied into the caller's list only when a list was supplied.
				ProxyHeaders.assign(getHTTPProxyRequestHeaders());
			}
			__result = true;
		}
		else
		{
			// Without the HTTP proxy, or when web tunneling is enabled, the inherited tunnel
			// settings apply.
			__result = super.getWebTunnelSettings(WebTunnelAddress, WebTunnelPort, ProxyAuthenticationMethod, ProxyUserId, ProxyUserPassword, ProxyHeaders);
		}
		TElDumper dumper = SBDumper.Dumper;
		if ((dumper != null) && (dumper.getLevel().fpcOrdinal() != 0))
		{
						String[] tempArray0 = new String[]{""};
						ArrayHelper.concat(tempArray0, "Address: ", WebTunnelAddress[0]);
						SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "HTTPClient", "SBHTTPSClient", "TElHTTPSClient", "GetWebTunnelSettings", tempArray0[0]);

						String[] tempArray1 = new String[]{""};
						ArrayHelper.concat(tempArray1, "Port: ", SBStrUtils.intToStr(WebTunnelPort[0]));
						SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "HTTPClient", "SBHTTPSClient", "TElHTTPSClient", "GetWebTunnelSettings", tempArray1[0]);

						String[] tempArray2 = new String[]{""};
						ArrayHelper.concat(tempArray2, "Auth: ", SBStrUtils.intToStr(ProxyAuthenticationMethod[0]));
						SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "HTTPClient", "SBHTTPSClient", "TElHTTPSClient", "GetWebTunnelSettings", tempArray2[0]);

						String[] tempArray3 = new String[]{""};
						ArrayHelper.concat(tempArray3, "UserId: ", ProxyUserId[0]);
						SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "HTTPClient", "SBHTTPSClient", "TElHTTPSClient", "GetWebTunnelSettings", tempArray3[0]);

						// the password is logged masked, as asterisks of its length
						String[] tempArray4 = new String[]{""};
						String password = ProxyUserPassword[0];
						// A null password is logged as zero asterisks.
						ArrayHelper.concat(tempArray4, "Password: ", SBUtils.stringOfChar((char)42, password == null ? 0 : password.length()));
						SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "HTTPClient", "SBHTTPSClient", "TElHTTPSClient", "GetWebTunnelSettings", tempArray4[0]);

			// Proxy headers are logged one per line exactly as they appear in the list.
			if (ProxyHeaders != null)
			{
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "HTTPClient", "SBHTTPSClient", "TElHTTPSClient", "GetWebTunnelSettings", "Headers:");
				int cnt = ProxyHeaders.getCount() - 1;
				if (cnt >= 0)
				{
					int I = -1;
					do 
					{
						I++;
						SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "HTTPClient", "SBHTTPSClient", "TElHTTPSClient", "GetWebTunnelSettings", ProxyHeaders.getString(I));
					}
					while (!(cnt <= I));
				}
			}
		}
	return __result;
	}

}
