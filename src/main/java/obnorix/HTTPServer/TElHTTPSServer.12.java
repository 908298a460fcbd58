package obnorix.HTTPServer;
import runtime.ArrayHelper;
import obnorix.Base.SBDumper;
import obnorix.Base.SBRandom;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElTransportControlBase;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.HTTPCommon.TElHTTPCompressedProcessor;
import obnorix.SSLCommon.IElSSLCertificateHandlerContainer;

public class TElHTTPSServer extends TElTransportControlBase implements IElSSLCertificateHandlerContainer
{
	protected boolean FAllowKeepAlive;
	protected TSBHTTPServerConnStage FConnStage;
	protected TElHTTPServerRequestParams FCurrentRequestParams;
	protected TElHTTPServerResponseParams FCurrentResponseParams;
	protected TElHTTPCompressedProcessor FRespCompressedProcessor;
	protected boolean FCloseConnectionOnUnauthorizedData;
	protected String FLoginURL;
	protected String FAuthFormTemplate;
	protected TElHTTPSession FCurrentSession;
	protected String FAuthFormLoginFieldName;
	protected String FAuthFormPasswordFieldName;
	protected String FCSRFFieldName;
	protected String FCurrentCookie;
	protected String FTokenType;
	protected boolean FFireOnBodyEvent;
	protected boolean FUseCSRFAttacksProtection;

	@SuppressWarnings("ConstantConditions")
	public final void responseComplete()
	{
		byte[] emptyStr = new byte[0];

		if (FCurrentResponseParams == null)
		{
			return;
		}

		// The buffer only needs to exist. Every call below passes count 0, so its byte is never
		// sent.
		byte[] buffer = (byte[])ArrayHelper.setLength(emptyStr, new byte[1], false, true);

		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
			String[] msg = new String[1];
			ArrayHelper.initStrings(msg, 0);
			msg[0] = "";
			ArrayHelper.concat(msg, "RealCompressed: ", SBUtils.sbBoolToStr(FCurrentResponseParams.FRealCompressed));
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "ResponseComplete", msg[0]);
		}

		// These are the finishing zero-count writes. Uncompressed output needs one only when
		// chunked. Compressed output first flushes the encoder, then makes a second transfer call
		// only when the response is chunked, prefers gzip and is gzipped.
		if (!FCurrentResponseParams.FRealCompressed)
		{
			if (FCurrentResponseParams.FRealChunked)
			{
				sendTransferEncodedData(buffer, 0, 0);
			}
		}
		else
		{
			sendContentEncodedData(buffer, 0, 0);
			if (FCurrentResponseParams.FRealChunked && FCurrentResponseParams.FPreferGzip && FCurrentResponseParams.FGZipped)
			{
				sendTransferEncodedData(buffer, 0, 0);
			}
		}
		byte[][] bufferRef = new byte[1][];
		ArrayHelper.initArrays(bufferRef, 0);
		bufferRef[0] = buffer;
		SBUtils.releaseArray(bufferRef);
		// The field is reassigned from os[0], so whatever freeAndNil leaves there replaces the
		// response. A repeat call then stops at the null check above.
		Object[] os = {FCurrentResponseParams};
		SBUtils.freeAndNil(os);
		FCurrentResponseParams = (TElHTTPServerResponseParams)os[0];
	}

	public final void send100Continue()
	{
		// This interim response is written raw, bypassing response params and content encoding. It
		// has to go out before the final response headers.
		byte[] stream = SBUtils.bytesOfString("HTTP/1.1 100 Continue\r\n\r\n");
		sendResponseData(stream);
		byte[][] streamRef = new byte[1][];
		ArrayHelper.initArrays(streamRef, 0);
		streamRef[0] = stream;
		SBUtils.releaseArray(streamRef);
	}

	public final boolean sendAccessToken(String accessToken, String refreshToken, int expiresIn)
	{
		String str;
		byte[] v;
		String EmptyString = SBStrUtils.EmptyString;

		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
			// token values are not written to the log
			String[] msg = new String[1];
			ArrayHelper.initStrings(msg, 0);
			msg[0] = "";
			ArrayHelper.concat(msg, "Token: ", "***");
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "SendAccessToken", msg[0]);
			String[] msg1 = new String[1];
			ArrayHelper.initStrings(msg1, 0);
			msg1[0] = "";
			ArrayHelper.concat(msg1, "RefreshToken: ", "***");
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "SendAccessToken", msg1[0]);
			String[] msg2 = new String[1];
			ArrayHelper.initStrings(msg2, 0);
			msg2[0] = "";
			ArrayHelper.concat(msg2, "ExpiresIn: ", SBStrUtils.intToStr(expiresIn));
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "SendAccessToken", msg2[0]);
		}

		// The token type comes from FTokenType, not from the caller. With expiresIn 3600 the body
		// contains "expires_in":3600.
		str = SBStrUtils.format("{\"access_token\":\"%s\", \"expires_in\":%d, \"refresh_token\":\"%s\", \"token_type\":\"%s\"}", new Object[]{accessToken, Integer.valueOf(expiresIn), refreshToken, FTokenType});
		v = SBStrUtils.strToUTF8(str);
		boolean result = sendPageWithStatusCode(200, v, EmptyString, "application/json", EmptyString, EmptyString, TSBOAUTH2ErrorReportType.oerNone);
		byte[][] vRef = new byte[1][];
		ArrayHelper.initArrays(vRef, 0);
		vRef[0] = v;
		SBUtils.releaseArray(vRef);
		String[] strRef = new String[1];
		ArrayHelper.initStrings(strRef, 0);
		strRef[0] = str;
		SBUtils.releaseString(strRef);
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
			String[] msg = new String[1];
			ArrayHelper.initStrings(msg, 0);
			msg[0] = "";
			ArrayHelper.concat(msg, "Result: ", SBUtils.sbBoolToStr(result));
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "SendAccessToken", msg[0]);
		}

		return result;
	}

	public final void sendAuthRequired(boolean stale)
	{
		TElHTTPServerResponseParams resp;

		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
			String[] msg = new String[1];
			ArrayHelper.initStrings(msg, 0);
			msg[0] = "";
			ArrayHelper.concat(msg, "Stale: ", SBUtils.sbBoolToStr(stale));
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "SendAuthRequired", msg[0]);
		}

		// This check runs before any response object exists, so the error leaves nothing to free.
		if (SBStrUtils.stringIsEmpty(getAuthRealm()))
		{
			throw new EElHTTPSServerError(100358, "Unable to authorize the user: AuthRealm property value not set");
		}

		resp = new TElHTTPServerResponseParams();
		try
		{
			resp.setStatusCode(401);
			resp.setReasonPhrase(SBHTTPSServer.getDefaultReasonPhrase(401));
			resp.setContentLength(0L);
			resp.setUseChunkedTransfer(false);
			// With FCloseConnectionOnUnauthorizedData set, a request that carries a body (positive
			// length or chunked) gets keep-alive off. Otherwise keep-alive needs both the client's
			// request and FAllowKeepAlive. FCurrentRequestParams must be non-null here.
			if (!FCloseConnectionOnUnauthorizedData || (FCurrentRequestParams.getContentLength() <= 0 && !FCurrentRequestParams.getChunked())) {
				resp.setUseKeepAlive((FCurrentRequestParams.getKeepAlive() && this.FAllowKeepAlive));
			} else {
				resp.setUseKeepAlive(false);
			}
			this.addAuthHeaders(resp.getCustomHeaders(), stale);
		}
		catch (Throwable e)
		{
			Object[] os = {resp};
			SBUtils.freeAndNil(os);
			throw e;
		}

		sendResponseHeaders(FCurrentRequestParams, resp);
		responseComplete();
		if (!resp.getUseKeepAlive())
		{
			close(true);
			// Without keep-alive the connection is closed and the request params are released.
			Object[] os = {FCurrentRequestParams};
			SBUtils.freeAndNil(os);
			FCurrentRequestParams = (TElHTTPServerRequestParams)os[0];
		}
		else
		{
			// On keep-alive, the stage moves to csBody so the unread request body is still
			// consumed. A negative length without chunking becomes 0, so no body is awaited.
			FConnStage = TSBHTTPServerConnStage.csBody;
			if (FCurrentRequestParams.getContentLength() < 0 && !FCurrentRequestParams.getChunked())
			{
				FCurrentRequestParams.setContentLength(0L);
			}
		}
	}

	public final void sendAuthRequiredPage()
	{
		TElHTTPServerResponseParams p;
		byte[] v;
		boolean temp = true;

		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "SendAuthRequiredPage", "Sending authentication required page");
		}

		p = new TElHTTPServerResponseParams();
		try
		{
			p.setStatusCode(200);
			p.setReasonPhrase(SBHTTPSServer.getDefaultReasonPhrase(200));
			p.setUseChunkedTransfer(false);
			if (!FCloseConnectionOnUnauthorizedData || (FCurrentRequestParams.getContentLength() <= 0 && !FCurrentRequestParams.getChunked())) {
				p.setUseKeepAlive((FCurrentRequestParams.getKeepAlive() && this.FAllowKeepAlive));
			} else {
				p.setUseKeepAlive(false);
			}
			if ((FCurrentCookie != null ? FCurrentCookie.length() : 0) > 0)
			{
				p.getCookies().add(FCurrentCookie);
				String[] cookieRef = new String[1];
				ArrayHelper.initStrings(cookieRef, 0);
				cookieRef[0] = FCurrentCookie;
				SBUtils.releaseString(cookieRef);
				// The cookie is added to this one response only. The field takes back the released
				// reference.
				FCurrentCookie = cookieRef[0];
			}
			String s = SBStrUtils.stringReplace(FAuthFormTemplate, "%URL%", FLoginURL);
			s = SBStrUtils.stringReplace(s, "%LOGIN%", FAuthFormLoginFieldName);
			s = SBStrUtils.stringReplace(s, "%PASSWORD%", FAuthFormPasswordFieldName);
			if (FUseCSRFAttacksProtection)
			{
				// The token is generated once per session (32 random characters) and reused on
				// later login pages.
				if ((FCurrentSession.getCSRFValue() != null ? FCurrentSession.getCSRFValue().length() : 0) == 0)
				{
					FCurrentSession.setCSRFValue(SBRandom.sbRndString(32));
				}
				// "%CSRF%" cannot match inside "%CSRF_TOKEN%", so these two replacements work in
				// either order. Without CSRF protection both placeholders stay in the page
				// unchanged.
				s = SBStrUtils.stringReplace(s, "%CSRF%", FCSRFFieldName);
				s = SBStrUtils.stringReplace(s, "%CSRF_TOKEN%", FCurrentSession.getCSRFValue());
			}
			v = SBStrUtils.strToUTF8(s);
			// The length is in UTF-8 bytes, not characters; "é" counts as 2.
			p.setContentLength(v != null ? v.length : 0);
			sendResponseHeaders(FCurrentRequestParams, p);
			sendResponseData(v);
			responseComplete();
			temp = false;
			byte[][] vRef = new byte[1][];
			ArrayHelper.initArrays(vRef, 0);
			vRef[0] = v;
			SBUtils.releaseArray(vRef);
			String[] sRef = new String[1];
			ArrayHelper.initStrings(sRef, 0);
			sRef[0] = s;
			SBUtils.releaseString(sRef);
		}
		finally
		{
			// temp stays true only if something threw before responseComplete. On success p is
			// kept, because the keep-alive check below still reads it.
			if (temp) {
				Object[] os = {p};
				SBUtils.freeAndNil(os);
			}
		}

		if (!p.getUseKeepAlive())
		{
			close(true);
			Object[] os = {FCurrentRequestParams};
			SBUtils.freeAndNil(os);
			FCurrentRequestParams = (TElHTTPServerRequestParams)os[0];
		}
		else
		{
			FConnStage = TSBHTTPServerConnStage.csBody;
			// The remaining body is read with FFireOnBodyEvent off.
			FFireOnBodyEvent = false;

			if (FCurrentRequestParams.getContentLength() < 0 && !FCurrentRequestParams.getChunked())
			{
				FCurrentRequestParams.setContentLength(0L);
			}
		}
	}

	@SuppressWarnings("ConstantConditions")
	public final void sendContentEncodedData(byte[] buffer, int index, int count)
	{
		byte[] buf1;
		buf1 = new byte[0];

		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "SendContentEncodedData", "Buffer:");
			SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "SendContentEncodedData", buffer, index, count);
		}

		// With no current response, or no real compression, the bytes pass through unencoded.
		if (FCurrentResponseParams == null || !FCurrentResponseParams.FRealCompressed)
		{
			sendTransferEncodedData(buffer, index, count);
		}
		else
		{
			// The level is reapplied on every call so that it follows the current response.
			FRespCompressedProcessor.setCompressionLevel(FCurrentResponseParams.getCompressionLevel());
			buf1 = FRespCompressedProcessor.encodeData(buffer, index, count);
			// The encoder may return nothing; that goes out as a zero-length write.
			sendTransferEncodedData(buf1, 0, buf1 != null ? buf1.length : 0);
		}
		byte[][] buf1Ref = new byte[1][];
		ArrayHelper.initArrays(buf1Ref, 0);
		buf1Ref[0] = buf1;
		SBUtils.releaseArray(buf1Ref);
	}

	public final boolean sendErrorViaRedirection(String redirectUri, String error, String state, TSBOAUTH2ErrorReportType errorType)
	{
		byte[] plainData;
		boolean result;

		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
			String[] msg = new String[1];
			ArrayHelper.initStrings(msg, 0);
			msg[0] = "";
			ArrayHelper.concat(msg, "URL: ", redirectUri);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "SendErrorViaRedirection", msg[0]);
			String[] msg1 = new String[1];
			ArrayHelper.initStrings(msg1, 0);
			msg1[0] = "";
			ArrayHelper.concat(msg1, "Error: ", error);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "SendErrorViaRedirection", msg1[0]);
			String[] msg2 = new String[1];
			ArrayHelper.initStrings(msg2, 0);
			msg2[0] = "";
			ArrayHelper.concat(msg2, "State: ", state);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "SendErrorViaRedirection", msg2[0]);
			String[] msg3 = new String[1];
			ArrayHelper.initStrings(msg3, 0);
			msg3[0] = "";
			ArrayHelper.concat(msg3, "ErrorType: ", SBStrUtils.intToStr(errorType.fpcOrdinal()));
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "SendErrorViaRedirection", msg3[0]);
		}

		plainData = SBUtils.emptyArray();

		// The body is empty. The redirect URI, error, state and error type go to the page sender,
		// which builds the 302.
		result = sendPageWithStatusCode(302, plainData, redirectUri, SBStrUtils.EmptyString, error, state, errorType);
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
			String[] msg = new String[1];
			ArrayHelper.initStrings(msg, 0);
			msg[0] = "";
			ArrayHelper.concat(msg, "Result: ", SBUtils.sbBoolToStr(result));
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "SendErrorViaRedirection", msg[0]);
		}
		return result;

	}

	public final boolean sendJsonError()
	{
		byte[] v;
		String EmptyString = SBStrUtils.EmptyString;

		v = SBStrUtils.strToUTF8("{\"error\":\"invalid_request\"}");
		// The body is a fixed 400 with the error "invalid_request".
		boolean result = sendPageWithStatusCode(400, v, EmptyString, "application/json", EmptyString, EmptyString, TSBOAUTH2ErrorReportType.oerNone);
		byte[][] vRef = new byte[1][];
		ArrayHelper.initArrays(vRef, 0);
		vRef[0] = v;
		SBUtils.releaseArray(vRef);
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
			String[] msg = new String[1];
			ArrayHelper.initStrings(msg, 0);
			msg[0] = "";
			ArrayHelper.concat(msg, "Result: ", SBUtils.sbBoolToStr(result));
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "SendJsonError", msg[0]);
		}
		return result;
	}

	public final boolean sendPageWithStatusCode(int statusCode, byte[] content)
	{
		String EmptyString = SBStrUtils.EmptyString;
		// Short form: empty location, content type, error and state, with oerNone.
		return sendPageWithStatusCode(statusCode, content, EmptyString, EmptyString, EmptyString, EmptyString, TSBOAUTH2ErrorReportType.oerNone);
	}
}
