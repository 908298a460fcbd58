package obnorix.HTTPServer;

import runtime.ArrayHelper;
import obnorix.Base.EElLicenseError;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElStream;
import obnorix.Base.TElTransportControlBase;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.HTTPCommon.TElHTTPChunkedProcessor;
import obnorix.HTTPCommon.TElHTTPCompressedProcessor;
import obnorix.SSLCommon.IElSSLCertificateHandlerContainer;

/**
 * HTTPS server transport that writes HTTP responses and tracks the per-connection request and
 * response state used by the send methods below.
 */
public class TElHTTPSServer extends TElTransportControlBase implements IElSSLCertificateHandlerContainer
{
	protected boolean FAllowKeepAlive;
	protected TElHTTPOAuth2CustomApplicationStorage FApplicationInfoStorage;
	protected boolean FAuthBasic;
	protected boolean FAuthDigest;
	protected int FAuthDigestExpire;
	protected TSBHTTPServerConnStage FConnStage;
	protected TElHTTPServerRequestParams FCurrentRequestParams;
	protected TElHTTPServerResponseParams FCurrentResponseParams;
	protected TElHTTPChunkedProcessor FRespChunkedProcessor;
	protected TElHTTPCompressedProcessor FRespCompressedProcessor;
	protected String FAuthRealm;
	protected boolean FCloseConnectionOnUnauthorizedData;
	protected boolean FAuthWebForm;
	protected String FAuthFormTemplate;
	protected String FAuthFormLoginFieldName;
	protected String FAuthFormPasswordFieldName;
	protected String FAfterLogoutPage;
	protected String FAuthDenyURL;
	protected String FAuthAllowURL;
	protected String FCurrentCookie;
	protected boolean FAllowOptionsResponseWithoutAuth;
	/**
	 * Sends a complete response: headers, an optional body, then completion. Returns true when the
	 * connection stays open for another request.
	 */
	public final boolean sendPageWithStatusCode(int statusCode, byte[] content, String location, String contentType, String error, String state, TSBOAUTH2ErrorReportType errorReportType)
	{
		boolean result;
		if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
		{
			String[] statusText = new String[1];
			ArrayHelper.initStrings(statusText,0);
			statusText[0] = "";
			ArrayHelper.concat(statusText,"StatusCode: ",SBStrUtils.intToStr(statusCode));
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,"HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "SendPageWithStatusCode", statusText[0]);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace,"HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "SendPageWithStatusCode", "Content:");
			SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace,"HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "SendPageWithStatusCode", content, 0, (content != null ? content.length : 0));
			String[] redirectText = new String[1];
			ArrayHelper.initStrings(redirectText,0);
			redirectText[0] = "";
			ArrayHelper.concat(redirectText,"RedirectURL: ",location);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,"HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "SendPageWithStatusCode", redirectText[0]);
			String[] contentTypeText = new String[1];
			ArrayHelper.initStrings(contentTypeText,0);
			contentTypeText[0] = "";
			ArrayHelper.concat(contentTypeText,"ContentType: ",contentType);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,"HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "SendPageWithStatusCode", contentTypeText[0]);
			String[] errorText = new String[1];
			ArrayHelper.initStrings(errorText,0);
			errorText[0] = "";
			ArrayHelper.concat(errorText,"Error: ",error);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,"HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "SendPageWithStatusCode", errorText[0]);
			String[] stateText = new String[1];
			ArrayHelper.initStrings(stateText,0);
			stateText[0] = "";
			ArrayHelper.concat(stateText,"State: ",state);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,"HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "SendPageWithStatusCode", stateText[0]);
			String[] errorTypeText = new String[1];
			ArrayHelper.initStrings(errorTypeText,0);
			errorTypeText[0] = "";
			ArrayHelper.concat(errorTypeText,"ErrorType: ",SBStrUtils.intToStr(errorReportType.fpcOrdinal()));
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,"HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "SendPageWithStatusCode", errorTypeText[0]);
		}
		TElHTTPServerResponseParams responseParams = new TElHTTPServerResponseParams();
		responseParams.setStatusCode(statusCode);
		responseParams.setReasonPhrase(SBHTTPSServer.getDefaultReasonPhrase(statusCode));
		responseParams.setContentLength((content != null ? content.length : 0));
		// The body length is known up front, so a plain Content-Length is used instead of chunked
		// transfer.
		responseParams.setUseChunkedTransfer(false);
		responseParams.setContentType(contentType);
		responseParams.setLocation(location);
		// JSON bodies get no-store and no-cache headers so that clients and proxies do not cache
		// them.
		if (SBStrUtils.stringIndexOf(contentType,"application/json") >= 1)
		{
			responseParams.getCustomHeaders().add("Cache-Control: no-store");
			responseParams.getCustomHeaders().add("Pragma: no-cache");
		}
		// OAuth2 error reporting: the error (and state) is appended to the redirect URL as a fragment or as query parameters
		if (((location != null ? location.length() : 0) > 0) && ((error != null ? error.length() : 0) > 0))
		{
			switch(errorReportType.fpcOrdinal())
			{
				// In fragment mode only the error is appended, and the state is not added to the
				// location.
				case 2:
					String[] fragmentLocation = new String[1];
					ArrayHelper.initStrings(fragmentLocation,0);
					fragmentLocation[0] = "";
					String[] fragmentParts = new String[3];
					ArrayHelper.initStrings(fragmentParts,0);
					fragmentParts[0] = responseParams.getLocation();
					fragmentParts[1] = "#error=";
					fragmentParts[2] = error;
					ArrayHelper.concatAll(fragmentLocation,fragmentParts);
					responseParams.setLocation(fragmentLocation[0]);
					break;
				// This appends with "&", so the location is expected to already hold a query part,
				// for example "cb?x=1" becomes "cb?x=1&error=denied&state=s1".
				case 1:
					String[] queryLocation = new String[1];
					ArrayHelper.initStrings(queryLocation,0);
					queryLocation[0] = "";
					String[] queryParts = new String[3];
					ArrayHelper.initStrings(queryParts,0);
					queryParts[0] = responseParams.getLocation();
					queryParts[1] = "&error=";
					queryParts[2] = error;
					ArrayHelper.concatAll(queryLocation,queryParts);
					responseParams.setLocation(queryLocation[0]);
					if ((state != null ? state.length() : 0) > 0)
					{
						String[] stateLocation = new String[1];
						ArrayHelper.initStrings(stateLocation,0);
						stateLocation[0] = "";
						String[] stateParts = new String[3];
						ArrayHelper.initStrings(stateParts,0);
						stateParts[0] = responseParams.getLocation();
						stateParts[1] = "&state=";
						stateParts[2] = state;
						ArrayHelper.concatAll(stateLocation,stateParts);
						responseParams.setLocation(stateLocation[0]);
					}
					break;
			}
		}
		// The pending cookie is attached to this response only and then released, so it is not
		// sent again on later responses.
		if ((FCurrentCookie != null ? FCurrentCookie.length() : 0) > 0)
		{
			responseParams.getCookies().add(FCurrentCookie);
			String[] cookieHolder = new String[1];
			ArrayHelper.initStrings(cookieHolder,0);
			cookieHolder[0] = FCurrentCookie;
			SBUtils.releaseString(cookieHolder);
			FCurrentCookie = cookieHolder[0];
		}
		// If the request still carries a body (a positive content length or chunked), keep-alive
		// is turned off so those body bytes are not read as the start of the next request.
		if (FCloseConnectionOnUnauthorizedData && ((FCurrentRequestParams.getContentLength() > 0) || FCurrentRequestParams.getChunked()))
			responseParams.setUseKeepAlive(false);
		else
			responseParams.setUseKeepAlive((FCurrentRequestParams.getKeepAlive() && FAllowKeepAlive));
		sendResponseHeaders(FCurrentRequestParams, responseParams);
		if ((content != null ? content.length : 0) > 0)
			sendResponseData(content);
		responseComplete();
		// A false result means the connection was closed and FCurrentRequestParams was freed, so
		// callers must not touch the request params after a false return.
		if (!responseParams.getUseKeepAlive())
		{
			close(true);
			Object[] requestHolder = new Object[1];
			requestHolder[0] = FCurrentRequestParams;
			SBUtils.freeAndNil(requestHolder);
			FCurrentRequestParams = (TElHTTPServerRequestParams) requestHolder[0];
			result = false;
		}
		else
		{
			// On keep-alive, the connection goes back to the body stage of the current request
			// instead of being closed.
			FConnStage = TSBHTTPServerConnStage.csBody;
			// A negative content length on a non-chunked request is set to 0 so the body stage
			// treats the request as having no body.
			if ((FCurrentRequestParams.getContentLength() < 0) && !FCurrentRequestParams.getChunked())
				FCurrentRequestParams.setContentLength(0L);
			result = true;
		}
		if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
		{
			String[] resultText = new String[1];
			ArrayHelper.initStrings(resultText,0);
			resultText[0] = "";
			ArrayHelper.concat(resultText,"Result: ",SBUtils.sbBoolToStr(result));
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,"HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "SendPageWithStatusCode", resultText[0]);
		}
		return result;
	}

	/**
	 * Sends a 302 with an empty body and no error, so the location is passed through unchanged.
	 */
	public final boolean sendRedirectTo(String url)
	{
		boolean result;
		if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
		{
			String[] urlText = new String[1];
			ArrayHelper.initStrings(urlText,0);
			urlText[0] = "";
			ArrayHelper.concat(urlText,"URL: ",url);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,"HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "SendRedirectTo", urlText[0]);
		}
		result = sendPageWithStatusCode(302, SBUtils.emptyArray(), url, SBStrUtils.EmptyString, SBStrUtils.EmptyString, SBStrUtils.EmptyString, TSBOAUTH2ErrorReportType.oerNone);
		if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
		{
			String[] resultText = new String[1];
			ArrayHelper.initStrings(resultText,0);
			resultText[0] = "";
			ArrayHelper.concat(resultText,"Result: ",SBUtils.sbBoolToStr(result));
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,"HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "SendRedirectTo", resultText[0]);
		}
		return result;
	}

	/**
	 * Same as the one-argument redirect. The report type is logged and passed on, but no error
	 * text is supplied.
	 */
	public final boolean sendRedirectTo(String url, TSBOAUTH2ErrorReportType errorReportType)
	{
		boolean result;
		if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
		{
			String[] urlText = new String[1];
			ArrayHelper.initStrings(urlText,0);
			urlText[0] = "";
			ArrayHelper.concat(urlText,"URL: ",url);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,"HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "SendRedirectTo", urlText[0]);
			String[] errorTypeText = new String[1];
			ArrayHelper.initStrings(errorTypeText,0);
			errorTypeText[0] = "";
			ArrayHelper.concat(errorTypeText,"ErrorType: ",SBStrUtils.intToStr(errorReportType.fpcOrdinal()));
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,"HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "SendRedirectTo", errorTypeText[0]);
		}
		result = sendPageWithStatusCode(302, SBUtils.emptyArray(), url, SBStrUtils.EmptyString, SBStrUtils.EmptyString, SBStrUtils.EmptyString, errorReportType);
		if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
		{
			String[] resultText = new String[1];
			ArrayHelper.initStrings(resultText,0);
			resultText[0] = "";
			ArrayHelper.concat(resultText,"Result: ",SBUtils.sbBoolToStr(result));
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,"HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "SendRedirectTo", resultText[0]);
		}
		return result;
	}

	/**
	 * Copies the stream to the connection in 100 KiB reads through content encoding. It stops when
	 * a read returns 0 or less, or when the connection goes inactive.
	 */
	public final void sendResponseData(TElStream stream)
	{
		byte[] buffer = (byte[]) ArrayHelper.resizeArray(new byte[0],new byte[100 * 1024],false, true);
		try
		{
			int readBytes;
			do
			{
				readBytes = stream.read(buffer,0,(buffer != null ? buffer.length : 0));
				if (readBytes > 0)
					sendContentEncodedData(buffer,0,readBytes);
			}
			while (!((readBytes <= 0) || !getActive()));
		}
		finally
		{
			byte[][] bufferHolder = new byte[1][];
			ArrayHelper.initByteArrays(bufferHolder,0);
			bufferHolder[0] = buffer;
			// The buffer is released in the finally block, so this also happens when a read or
			// send throws.
			SBUtils.releaseArray(bufferHolder);
		}
	}

	/**
	 * A null buffer is sent as zero bytes.
	 */
	public final void sendResponseData(byte[] buffer)
	{
		sendContentEncodedData(buffer,0,(buffer != null ? buffer.length : 0));
	}

	public final void sendResponseData(byte[] buffer, int bytesToWrite)
	{
		sendContentEncodedData(buffer,0,bytesToWrite);
	}

	public final void sendResponseData(byte[] buffer, int offset, int bytesToWrite)
	{
		sendContentEncodedData(buffer,offset,bytesToWrite);
	}

	public final void sendResponseHeaders(TElHTTPServerRequestParams requestParams, TElHTTPServerResponseParams responseParams)
	{
		// The license check runs before anything is written, so an unlicensed call sends no header
		// bytes.
		SBUtils.checkLicenseKey();
		if (SBUtils.swSLicenseKeySet() && !SBUtils.swSPackageIncluded(12))
			throw new EElLicenseError("Your ObnoRix license key doesn't enable the requested functionality. Please check if you have a license for the components that you are trying to use.");
		if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
		{
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,"HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "SendResponseHeaders", "RequestParameters:");
			String[] versionText = new String[1];
			ArrayHelper.initStrings(versionText,0);
			versionText[0] = "";
			ArrayHelper.concat(versionText,"HTTPVersion: ",SBStrUtils.intToStr(requestParams.FHTTPVersion.fpcOrdinal()));
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,"HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "SendResponseHeaders", versionText[0]);
			String[] keepAliveText = new String[1];
			ArrayHelper.initStrings(keepAliveText,0);
			keepAliveText[0] = "";
			ArrayHelper.concat(keepAliveText,"KeepAlive: ",SBUtils.sbBoolToStr(requestParams.getKeepAlive()));
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,"HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "SendResponseHeaders", keepAliveText[0]);
			String[] gzipText = new String[1];
			ArrayHelper.initStrings(gzipText,0);
			gzipText[0] = "";
			ArrayHelper.concat(gzipText,"AcceptGzip: ",SBUtils.sbBoolToStr(requestParams.FAcceptGZip));
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,"HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "SendResponseHeaders", gzipText[0]);
			String[] deflateText = new String[1];
			ArrayHelper.initStrings(deflateText,0);
			deflateText[0] = "";
			ArrayHelper.concat(deflateText,"AcceptDeflate: ",SBUtils.sbBoolToStr(requestParams.FAcceptDeflate));
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,"HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "SendResponseHeaders", deflateText[0]);
			String[] preferGzipText = new String[1];
			ArrayHelper.initStrings(preferGzipText,0);
			preferGzipText[0] = "";
			ArrayHelper.concat(preferGzipText,"PreferGzip: ",SBUtils.sbBoolToStr(requestParams.FPreferGzip));
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,"HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "SendResponseHeaders", preferGzipText[0]);
			String[] compressionText = new String[1];
			ArrayHelper.initStrings(compressionText,0);
			compressionText[0] = "";
			ArrayHelper.concat(compressionText,"AcceptCompression: ",SBUtils.sbBoolToStr(requestParams.FAcceptCompression));
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,"HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "SendResponseHeaders", compressionText[0]);
		}
		// This is stored so that sendTransferEncodedData can tell whether chunked encoding applies
		// to this response.
		FCurrentResponseParams = responseParams;
		responseParams.FHTTPVersion = requestParams.FHTTPVersion;
		// Keep-alive is real only when both the request and the response ask for it.
		if (!requestParams.getKeepAlive() || !responseParams.getUseKeepAlive())
			responseParams.FRealKeepAlive = false;
		else
			responseParams.FRealKeepAlive = true;
		// A request version with ordinal 0 never gets chunked encoding, even if the response asks
		// for it.
		if ((responseParams.FHTTPVersion.fpcOrdinal() == 0) || !responseParams.getUseChunkedTransfer())
			responseParams.FRealChunked = false;
		else
			responseParams.FRealChunked = true;
		responseParams.FGZipped = requestParams.FAcceptGZip;
		responseParams.FDeflated = requestParams.FAcceptDeflate;
		responseParams.FPreferGzip = requestParams.FPreferGzip;
		// Compression is applied only when the client accepts it and the response enables it.
		if (!requestParams.FAcceptCompression || !responseParams.getUseCompression())
			responseParams.FRealCompressed = false;
		else
			responseParams.FRealCompressed = true;
		FRespCompressedProcessor.setCompressionLevel(responseParams.getCompressionLevel());
		byte[] data = composeResponseHeader(responseParams);
		if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
		{
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace,"HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "SendResponseHeaders", "Response:");
			SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace,"HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "SendResponseHeaders", data, 0, (data != null ? data.length : 0));
		}
		// Deflate is the default. Gzip is used only when the client both accepts and prefers it.
		if (!responseParams.FPreferGzip || !responseParams.FGZipped)
			FRespCompressedProcessor.setDeflated(true);
		else
			FRespCompressedProcessor.setGzipped(true);
		doSendData(data,0,(data != null ? data.length : 0));
		byte[][] dataHolder = new byte[1][];
		ArrayHelper.initByteArrays(dataHolder,0);
		dataHolder[0] = data;
		// The composed header buffer is released once it has been sent.
		SBUtils.releaseArray(dataHolder);
	}

	/**
	 * Sends a status-only response with an empty body. The result has the same meaning as
	 * sendPageWithStatusCode.
	 */
	public final boolean sendStatusCode(int statusCode)
	{
		return sendPageWithStatusCode(statusCode, SBUtils.emptyArray());
	}

	/**
	 * Writes already content-encoded bytes, and wraps them in chunk framing only when the current
	 * response uses real chunked transfer.
	 */
	public final void sendTransferEncodedData(byte[] data, int offset, int length)
	{
		byte[] encodedData = new byte[0];
		if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
		{
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace,"HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "SendTransferEncodedData", "Buffer:");
			SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace,"HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "SendTransferEncodedData", data, offset, length);
		}
		// With no current response params, data goes out raw, and encodedData stays empty for the
		// release below.
		if ((FCurrentResponseParams == null) || !FCurrentResponseParams.FRealChunked)
			doSendData(data,offset,length);
		else
		{
			encodedData = FRespChunkedProcessor.encodeData(data, offset, length);
			doSendData(encodedData,0,(encodedData != null ? encodedData.length : 0));
		}
		byte[][] encodedHolder = new byte[1][];
		ArrayHelper.initByteArrays(encodedHolder,0);
		encodedHolder[0] = encodedData;
		SBUtils.releaseArray(encodedHolder);
	}

	public void setAfterLogoutPage(String value)
	{
		FAfterLogoutPage = value;
	}

	public void setAllowKeepAlive(boolean value)
	{
		FAllowKeepAlive = value;
	}

	public void setAllowOptionsResponseWithoutAuth(boolean value)
	{
		FAllowOptionsResponseWithoutAuth = value;
	}

	public void setApplicationInfoStorage(TElHTTPOAuth2CustomApplicationStorage value)
	{
		FApplicationInfoStorage = value;
	}

	public void setAuthAllowURL(String value)
	{
		FAuthAllowURL = value;
	}

	public void setAuthBasic(boolean value)
	{
		FAuthBasic = value;
	}

	public void setAuthDenyURL(String value)
	{
		FAuthDenyURL = value;
	}

	public void setAuthDigest(boolean value)
	{
		FAuthDigest = value;
	}

	public void setAuthDigestExpire(int value)
	{
		FAuthDigestExpire = value;
	}

	public void setAuthFormLoginFieldName(String value)
	{
		FAuthFormLoginFieldName = value;
	}

	public void setAuthFormPasswordFieldName(String value)
	{
		FAuthFormPasswordFieldName = value;
	}

	public void setAuthFormTemplate(String value)
	{
		FAuthFormTemplate = value;
	}

	public void setAuthRealm(String value)
	{
		FAuthRealm = value;
	}

	public void setAuthWebForm(boolean value)
	{
		FAuthWebForm = value;
	}

}
