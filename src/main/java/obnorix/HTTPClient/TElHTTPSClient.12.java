package obnorix.HTTPClient;

import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElDataStream;
import obnorix.Base.TElStream;
import obnorix.Base.TElStringList;
import obnorix.Base.TNotifyEvent;
import obnorix.Base.TSBDataEvent;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBHTTPVersion;
import obnorix.Base.TSBObjectList;
import obnorix.Base.TSBProgressEvent;
import obnorix.HTTPCommon.TElCookieManager;
import obnorix.HTTPCommon.TElCustomSAMLAdapter;
import obnorix.HTTPCommon.TElHTTPMultipartReaderList;
import obnorix.HTTPCommon.TElHTTPUtils;
import obnorix.HTTPCommon.TSBHTTPHeadersEvent;
import obnorix.SSLClient.TElCustomSimpleSSLClient;

/**
 * HTTP client on top of TElCustomSimpleSSLClient. It holds the request state, builds request
 * headers and splits response headers into lines. Event setters hand the given handler to
 * fpcDeepCopy together with the event object this class already holds.
 */
public class TElHTTPSClient extends TElCustomSimpleSSLClient
{
	protected int FBasicStep;
	protected TElCookieManager FCookieManager;
	protected String FCurPassword;
	protected String FCurUsername;
	protected boolean FCurrentKeepAlive;
	protected boolean FDigestAuth;
	protected boolean FForceNTLMAuth;
	protected boolean FNTLMAuth;
	protected TElStream FOutputStream;
	protected boolean FRequestCompressionGZip;
	protected int FRequestCompressionLevel;
	protected int FRequestMethod;
	protected TElCustomSAMLAdapter FSAMLAdapter;
	protected boolean FSSLEnabled;
	protected String FTargetHost;
	protected int FTargetPort;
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
	protected int FHTTPProxyPort = 3128;
	protected String FHTTPProxyUsername = "";
	protected String FHTTPProxyPassword = "";
	protected int FHTTPProxyAuthentication = 0;
	protected boolean FUseHTTPProxy = false;
	protected TElStringList FRequestHeaders = new TElStringList();
	protected TElStringList FResponseHeaders = new TElStringList();
	protected TElStringList FResponseCookies = new TElStringList();
	protected TSBObjectList FDataStreams = new TSBObjectList();
	protected TSBObjectList FSentStreams = new TSBObjectList();
	protected byte[] FDelimiter;
	protected TElHTTPRequestParams FRequestParameters;
	protected TSBHTTPKeepAlivePolicy FKeepAlivePolicy;
	protected boolean FUseCompression;
	protected int FSendBufferSize;
	protected int FMaxRedirections;
	protected boolean FUse100Continue;
	protected boolean FSuppressRedirectionContent;
	protected TSBHTTPVersion FVersion;
	protected boolean FIgnoreUnknownTransferEncodings;
	protected TElHTTPMultipartReaderList FMultipartResponse;
	protected boolean FAllowHashSignInURL;

	/**
	 * Runs only for the body-carrying methods. The first queued stream is taken as the one just
	 * sent and leaves the queue. Its stream is freed only if it was flagged FreeOnSent. The
	 * remaining streams are rewound to their start offset and queued again in their original
	 * order, so a resent request reads them from the beginning.
	 */
	public final void returnSentStreams()
	{
		// request methods that carry a body
		if ((FRequestMethod == 0) || (FRequestMethod == 2) || (FRequestMethod == 7))
		{
			int I;
			TElDataStream DataStream;

			for (I = 0; I <= FDataStreams.getCount() - 1; I++)
				FSentStreams.add_2(FDataStreams.getItem(I));

			FDataStreams.clear();
			// Index 0 is read without a count check, so callers rely on at least one stream being
			// queued.
			DataStream = (TElDataStream) FSentStreams.getItem(0);
			if (DataStream.getFreeOnSent())
			{
				DataStream.getStream().Free();
			}
			FSentStreams.removeAt(0);

			for (I = 0; I <= FSentStreams.getCount() - 1; I++)
			{
				TElDataStream Item = (TElDataStream) FSentStreams.getItem(I);
				DataStream = Item;

				DataStream.getStream().setPosition(DataStream.getStart());
				FDataStreams.add_2(DataStream);
			}

			FSentStreams.clear();
		}
	}

	public void setAllowHashSignInURL(boolean newValue)
	{
		FAllowHashSignInURL = newValue;
	}

	public final void setCookieManager(TElCookieManager Value)
	{
		if (FCookieManager != Value)
			FCookieManager = Value;

	}

	/**
	 * Set to True if it is sure that NTLM authentication is applied
	 */
    public void setForceNTLMAuth(boolean newValue)
    {   
        FForceNTLMAuth = newValue;
    }
    
    public void setHTTPProxyAuthentication(int Value)
	{
		FHTTPProxyAuthentication = Value;
	}

	public void setHTTPProxyHost(String Value)
	{
		FHTTPProxyHost = Value;
	}

	public void setHTTPProxyPassword(String Value)
	{
		FHTTPProxyPassword = Value;
	}

	/**
	 * Ports outside 1..65535 are ignored silently, and the previous value, 3128 by default, stays
	 * in effect.
	 */
	public final void setHTTPProxyPort(int Value)
	{
		if ((Value != FHTTPProxyPort) && (Value > 0) && (Value < 65536))
		{
			FHTTPProxyPort = Value;
		}

	}

	public void setHTTPProxyUsername(String Value)
	{
		FHTTPProxyUsername = Value;
	}

	/**
	 * This property specifies the HTTP protocol version to use by default.
	 */ 
	public void setHTTPVersion(TSBHTTPVersion newVersion)
	{
		FVersion = newVersion;
	}

	
	public final void setHeaderByName(TElStringList Headers, String Name, String Value)
	{
		TElHTTPUtils.setHeaderByName(Headers, Name, Value);
	}

	/**
	 * If this property is set to true, then unknown transfer methods in
	 * Transfer-Encoding response header are ignored.
	 */
	public void setIgnoreUnknownTransferEncodings(boolean Value)
	{
		FIgnoreUnknownTransferEncodings = Value;
	}

	public void setKeepAlivePolicy(TSBHTTPKeepAlivePolicy Value)
	{
		FKeepAlivePolicy = Value;
	}

	/**
	 * Values below -1 are ignored, and -1 itself is accepted.
	 */
	public final void setMaxRedirections(int Value)
	{
		if ((Value != FMaxRedirections) && (Value >= -1))
		{
			FMaxRedirections = Value;
		}

	}

	public void setOnBeforeWebSocketClientUsed(TSBHTTPBeforeWebSocketClientUsedEvent Value)
	{
		Value.fpcDeepCopy(FOnBeforeWebSocketClientUsed);
	}

	public void setOnCookie(TSBHTTPCookieEvent Value)
	{
		Value.fpcDeepCopy(FOnCookie);
	}

	public void setOnData(TSBDataEvent Value)
	{
		Value.fpcDeepCopy(FOnData);
	}

	public void setOnDocumentBegin(TNotifyEvent Value)
	{
		Value.fpcDeepCopy(FOnDocumentBegin);
	}

	public void setOnDocumentEnd(TNotifyEvent Value)
	{
		Value.fpcDeepCopy(FOnDocumentEnd);
	}

	public void setOnDynamicDataNeeded(TSBHTTPDynamicDataNeededEvent Value)
	{
		Value.fpcDeepCopy(FOnDynamicDataNeeded);
	}

	public void setOnPreparedHeaders(TSBHTTPHeadersEvent Value)
	{
		Value.fpcDeepCopy(FOnPreparedHeaders);
	}

	public void setOnProgress(TSBProgressEvent Value)
	{
		Value.fpcDeepCopy(FOnProgress);
	}

	public void setOnReceivingHeaders(TSBHTTPHeadersEvent Value)
	{
		Value.fpcDeepCopy(FOnReceivingHeaders);
	}

	public void setOnRedirection(TSBHTTPRedirectionEvent Value)
	{
		Value.fpcDeepCopy(FOnRedirection);
	}

	public void setOnSendData(TSBDataEvent Value)
	{
		Value.fpcDeepCopy(FOnSendData);
	}

	public void setOnUnsupportedTransferEncoding(TSBHTTPUnsupportedTransferEncoding Value)
	{
		Value.fpcDeepCopy(FOnUnsupportedTransferEncoding);
	}

	public void setOnWebSocketConnectionEstablished(TSBHTTPWebSocketConnectionEstablishedEvent Value)
	{
		Value.fpcDeepCopy(FOnWebSocketConnectionEstablished);
	}

	public void setOutputStream(TElStream newValue)
	{
		FOutputStream = newValue;

		// freeAndNil takes the reference inside an array. Reading Holder[0] back stores its result
		// in the field, so any multipart reader list from an earlier response does not outlive a
		// change of output stream.
		Object[] Holder = new Object[]{FMultipartResponse};
		SBUtils.freeAndNil(Holder);
		FMultipartResponse = (TElHTTPMultipartReaderList) Holder[0];
	}

	public void setRequestCompressionGZip(boolean Value)
	{
		FRequestCompressionGZip = Value;
	}

	public void setRequestCompressionLevel(int Value)
	{
		FRequestCompressionLevel = Value;
	}

	public final void setRequestHeader(String Name, String Value)
	{
		setHeaderByName(FRequestHeaders, Name, Value);
	}

	public final void setRequestParameters(TElHTTPRequestParams Value)
	{
		// assign is called on the held parameter object, so FRequestParameters must already exist
		// and its reference does not change.
		FRequestParameters.assign(Value);
	}

	public void setSAMLAdapter(TElCustomSAMLAdapter Value)
	{
		FSAMLAdapter = Value;
	}

	
	public void setSSLEnabled(boolean Value)
	{
		FSSLEnabled = Value;
	}

	/**
	 * Zero and negative sizes are ignored.
	 */
	public final void setSendBufferSize(int Value)
	{
		if ((Value != FSendBufferSize) && (Value > 0))
		{
			FSendBufferSize = Value;
		}

	}

	public void setSuppressRedirectionContent(boolean Value)
	{
		FSuppressRedirectionContent = Value;
	}

	/**
	 * This method prepares headers for standard request and POST request
	 */
	public final void setUpHeaders()
	{
		// The list is rebuilt from scratch on every call, so no header from an earlier request
		// survives unless it is produced again below.
		FRequestHeaders.clear();

		if (!(SBStrUtils.stringIsEmpty(FRequestParameters.getAccept())))
		{
			setRequestHeader("Accept", FRequestParameters.getAccept());
		}


		if (!(SBStrUtils.stringIsEmpty(FRequestParameters.getAcceptCharset())))
		{
			setRequestHeader("Accept-Charset", FRequestParameters.getAcceptCharset());
		}


		if (!(SBStrUtils.stringIsEmpty(FRequestParameters.getAcceptLanguage())))
		{
			setRequestHeader("Accept-Language", FRequestParameters.getAcceptLanguage());
		}


		if (!(SBStrUtils.stringIsEmpty(FRequestParameters.getContentType())))
		{
			// request methods that carry a body
			if ((FRequestMethod == 0) || (FRequestMethod == 2) || (FRequestMethod == 7))
			{
				setRequestHeader("Content-Type", FRequestParameters.getContentType());
			}

		}


		// -1 means no Content-Length. Zero is sent as "Content-Length: 0".
		if (FRequestParameters.getContentLength() != -1)
		{
			setRequestHeader("Content-Length", SBStrUtils.intToStr(FRequestParameters.getContentLength()));
		}


		if ((FRequestParameters.getContentRangeStart() >= 0) && (FRequestParameters.getContentRangeEnd() > 0))
		{
			String Range = "bytes "
				+ SBStrUtils.intToStr(FRequestParameters.getContentRangeStart()) + "-"
				+ SBStrUtils.intToStr(FRequestParameters.getContentRangeEnd())
				+ "/";
			String S = Range;
			if (FRequestParameters.getContentRangeFullSize() != -1)
				S += SBStrUtils.intToStr(FRequestParameters.getContentRangeFullSize());
			else
				S += "*";

			setRequestHeader("Content-Range", S);
		}


		// A time value of 0 means the date is unset.
		if (FRequestParameters.getDate().getTime() != 0)
		{
			setRequestHeader("Date", TElHTTPUtils.dateTimeToHTTPTime(FRequestParameters.getDate()));
		}


		String Host;

		if (!(SBStrUtils.stringIsEmpty(FRequestParameters.getHost())))
		{
			Host = FRequestParameters.getHost();
		}
		else
		{
			// The port is left off only when it is the default for the mode getEnabled reports: 80
			// when disabled, 443 when enabled. For example, enabled on port 8443 gives
			// "host:8443", and enabled on 443 gives just "host".
			if ((!(getEnabled()) && (FTargetPort != 80)) ||
				(getEnabled() && (FTargetPort != 443)))
			{
				Host = FTargetHost + ":" + SBStrUtils.intToStr(FTargetPort);
			}
			else
				Host = FTargetHost;

		}

		setRequestHeader("Host", Host);

		if (!(SBStrUtils.stringIsEmpty(FRequestParameters.getFrom())))
		{
			setRequestHeader("From", FRequestParameters.getFrom());
		}


		// Precedence: an explicit Authorization value first, then an OAuth2 bearer token taken
		// from the Password parameter, then Basic with the current credentials.
		if ((FRequestParameters.getAuthorization() != null ? FRequestParameters.getAuthorization().length() : 0) != 0)
		{
			setRequestHeader("Authorization", FRequestParameters.getAuthorization());
		}
		else
		{
			if (FUseOAuth2 && !(SBStrUtils.stringIsEmpty(FRequestParameters.getPassword())))
			{
                setRequestHeader("Authorization", "Bearer " + FRequestParameters.getPassword());
			}
			else
			{
				if ((FCurUsername != null ? FCurUsername.length() : 0) != 0 || (FCurPassword != null ? FCurPassword.length() : 0) != 0)
				{
					// With NTLM or Digest on, Basic is sent only once FBasicStep is nonzero.
					if ((!(FNTLMAuth) && !(FDigestAuth)) || (FBasicStep != 0))
					{
						setRequestHeader("Authorization", "Basic " + encodeUsername(FCurUsername, FCurPassword));
					}

				}

			}

		}


		// Proxy credentials go out only when a proxy username is set, the proxy is in use and the
		// authentication mode is 1.
		if (!(SBStrUtils.stringIsEmpty(FHTTPProxyUsername)) && getUseHTTPProxy() && (FHTTPProxyAuthentication == 1))
		{
			String ProxyAuth = "Basic "
				+ encodeUsername(FHTTPProxyUsername, FHTTPProxyPassword);
			setRequestHeader("Proxy-Authorization", ProxyAuth);
		}


		if (!(SBStrUtils.stringIsEmpty(FRequestParameters.getReferer())))
		{
			setRequestHeader("Referer", FRequestParameters.getReferer());
		}


		if (!(SBStrUtils.stringIsEmpty(FRequestParameters.getUserAgent())))
		{
			setRequestHeader("User-Agent", FRequestParameters.getUserAgent());
		}
		else
			setRequestHeader("User-Agent", SBHTTPSClient.httpGetUserAgent());

		if (getUseCompression())
			setRequestHeader("Accept-Encoding", "gzip, deflate");

		// This changes the stored policy, not only this request, so it stays in effect after NTLM
		// or Digest is switched off.
		if (FNTLMAuth || FDigestAuth)
		{
			setKeepAlivePolicy(TSBHTTPKeepAlivePolicy.kapPreferKeepAlive);
		}


		// An explicit Connection value bypasses the policy and leaves FCurrentKeepAlive as the
		// previous request set it.
		if (!(SBStrUtils.stringIsEmpty(FRequestParameters.getConnection())))
		{
			setRequestHeader("Connection", FRequestParameters.getConnection());
		}
		else
		{
			// keep-alive policy by ordinal; version ordinal 0 is HTTP/1.0
			switch (FKeepAlivePolicy.fpcOrdinal())
			{
				case 0:
					if (FVersion.fpcOrdinal() == 0)
					{
						setRequestHeader("Connection", "Close");
						FCurrentKeepAlive = false;
					}
					else
					{
						setRequestHeader("Connection", "keep-alive");
						FCurrentKeepAlive = true;
					}
					break;
				case 1:
					setRequestHeader("Connection", "keep-alive");
					FCurrentKeepAlive = true;
					break;
				// This case sends no Connection header and only records whether the connection is
				// expected to stay open.
				case 2:
					if (FVersion.fpcOrdinal() != 0)
					{
						FCurrentKeepAlive = true;
					}
					else
					{
						FCurrentKeepAlive = false;
					}
					break;
				case 3:
					setRequestHeader("Connection", "Close");
					FCurrentKeepAlive = false;
					break;
			}

		}


		if (!(SBStrUtils.stringIsEmpty(FRequestParameters.getIfMatch())))
		{
			setRequestHeader("If-Match", FRequestParameters.getIfMatch());
		}


		if (!(SBStrUtils.stringIsEmpty(FRequestParameters.getIfNoneMatch())))
		{
			setRequestHeader("If-None-Match", FRequestParameters.getIfNoneMatch());
		}


		// Custom headers are merged after all the built-in ones.
		if (FRequestParameters.getCustomHeaders().getCount() > 0)
			TElHTTPUtils.mergeHeaders(FRequestParameters.getCustomHeaders(), FRequestHeaders);

	}

	public void setUse100Continue(boolean Value)
	{
		FUse100Continue = Value;
	}

	public void setUseCompression(boolean Value)
	{
		FUseCompression = Value;
	}

	public void setUseDigestAuth(boolean Value)
	{
		FDigestAuth = Value;
	}

	public void setUseHTTPProxy(boolean Value)
	{
		FUseHTTPProxy = Value;
	}

	public void setUseNTLMAuth(boolean Value)
	{
		FNTLMAuth = Value;
	}

	public void setUseOAuth2(boolean Value)
	{
		FUseOAuth2 = Value;
	}

	/**
	 * This method processes response headers and stores them into the
	 * ResponseHeaders collection
	 */
	public final void splitHeaders(byte[] Headers)
	{
		{
			if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
			{
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "HTTPClient", "SBHTTPSClient", "TElHTTPSClient", "SplitHeaders", "Headers:");
				SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, "HTTPClient", "SBHTTPSClient", "TElHTTPSClient", "SplitHeaders", Headers, 0, Headers != null ? Headers.length : 0);
			}
		}
		FResponseHeaders.clear();
		FResponseCookies.clear();
		// Two delimiters in a row mark the blank line that ends the header block.
		byte[] Cmpstr = SBUtils.sbConcatArrays(FDelimiter, FDelimiter);

		try
		{
			String CurHeader;
		    int DelimPos;
			int HeaderPos;
			byte[] AHeaders = Headers;

			DelimPos = SBStrUtils.sbPos(FDelimiter, AHeaders, 0);
			HeaderPos = SBStrUtils.sbPos(Cmpstr, AHeaders, 0);

			// Cuts the buffer just after that blank line, so body bytes are never split into
			// headers. For example, with a two-byte delimiter and the blank line at offset 40, 44
			// bytes are kept.
			AHeaders = SBStrUtils.sbCopy(AHeaders, 0, (FDelimiter != null ? FDelimiter.length : 0) * 2 + HeaderPos);

			while (DelimPos >= 0)
			{
				CurHeader = SBUtils.stringOfBytes(SBStrUtils.sbCopy(AHeaders, 0, DelimPos));

				FResponseHeaders.add(CurHeader);
				AHeaders = SBStrUtils.sbCopy(AHeaders, DelimPos + (FDelimiter != null ? FDelimiter.length : 0), AHeaders != null ? AHeaders.length : 0);


				DelimPos = SBStrUtils.sbPos(FDelimiter, AHeaders, 0);
				HeaderPos = SBStrUtils.sbPos(Cmpstr, AHeaders, 0);
				// After the last header line, only the final delimiter is left, so no double
				// delimiter is found. That search result falls below the single-delimiter
				// position, and the loop stops without adding an empty entry.
				if (HeaderPos < DelimPos)
					break;

			}
		}
		finally
		{
			SBUtils.releaseArray(new byte[][]{Cmpstr});
		}
	}
}
