package obnorix.HTTP.Server;

import support.ArrayHelper;
import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBDumper;
import obnorix.Base.SBEncoding;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElDumper;
import obnorix.Base.TElStringList;
import obnorix.Base.TElStringTokenizer;
import obnorix.Base.TElTransportControlBase;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.HTTP.TElHTTPUtils;
import obnorix.SSL.IElSSLCertificateHandlerContainer;
import obnorix.SSL.Server.TElSSLServer;
import obnorix.SSL.TElSSLCertificateTypeHandler;

public class TElHTTPSServer extends TElTransportControlBase implements
		IElSSLCertificateHandlerContainer {
	protected TElHTTPServerRequestParams FCurrentRequestParams;
	protected TElHTTPServerResponseParams FCurrentResponseParams;
	protected TElSSLServer FServer;
	protected TElHTTPSession FCurrentSession;

	protected String FAuthDenyURL;
	protected String FAuthAllowURL;
	protected String FConfirmPageTemplate;
	protected String FTokenType;

	public final boolean parseHeaderContentRange(String headerValue) {
		boolean result = false;
		TElDumper _dumper_ = SBDumper.Dumper;
		if (_dumper_ != null)
			if (_dumper_.getLevel().fpcOrdinal() != 0) {
				String _st_[] = new String[1];
				ArrayHelper.initStringArray(_st_, 0);
				_st_[0] = "";
				ArrayHelper.concat("RangeValue: ", headerValue, _st_);
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,
						getInternalObjectID(), "HTTPServer",
						"SBHTTPSServer", "TElHTTPSServer",
						"ParseHeaderContentRange", _st_[0]);
			}

		headerValue = SBStrUtils.upperCase(headerValue);
		if (SBStrUtils.stringStartsWith(headerValue, "BYTES ")) {

			TElStringTokenizer tokenizer = new TElStringTokenizer();
			try {
				tokenizer.setSourceString(SBStrUtils.stringSubstring(
						headerValue, 7));
				tokenizer.setReturnEmptyTokens(false);
				tokenizer.setDelimiters("-/");
				TElStringList tokens = tokenizer.getAll();
				if (tokens.getCount() >= 3) {
					try {

						FCurrentRequestParams
								.setContentRangeStart(SBStrUtils
										.strToInt64(tokens.getString(0)));

						FCurrentRequestParams
								.setContentRangeEnd(SBStrUtils
										.strToInt64(tokens.getString(1)));

						FCurrentRequestParams
								.setContentRangeFullSize(SBStrUtils
										.strToInt64Def(tokens.getString(2),
												-2));
						result = true;
					} catch (Exception e) {
						if (SBBaseClasses.defaultExceptionHandler(e,
								getInternalObjectID()))
							throw e;
						result = false;
					}
				} else {
					result = false;
				}
				Object[] objects = new Object[] { tokens };
				SBUtils.freeAndNil(objects);
				tokens = (TElStringList) objects[0];

			} finally {
				Object[] objects = new Object[] { tokenizer };
				SBUtils.freeAndNil(objects);
				tokenizer = (TElStringTokenizer) objects[0];
			}
		} else
			result = false;
		_dumper_ = SBDumper.Dumper;
		if (_dumper_ != null)
			if (_dumper_.getLevel().fpcOrdinal() != 0) {
				String _st_[] = new String[1];
				ArrayHelper.initStringArray(_st_, 0);
				_st_[0] = "";
				ArrayHelper.concat("Result: ", SBUtils.sbBoolToStr(result),
						_st_);
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,
						getInternalObjectID(), "HTTPServer",
						"SBHTTPSServer", "TElHTTPSServer",
						"ParseHeaderContentRange", _st_[0]);
			}

		return result;
	}

	public final void parseHeaderCookie(String headerValue) {
		TElDumper _dumper_ = SBDumper.Dumper;
		if (_dumper_ != null)
			if (_dumper_.getLevel().fpcOrdinal() != 0) {
				String _st_[] = new String[1];
				ArrayHelper.initStringArray(_st_, 0);
				_st_[0] = "";
				ArrayHelper.concat("HeaderValue: ", headerValue, _st_);
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,
						getInternalObjectID(), "HTTPServer",
						"SBHTTPSServer", "TElHTTPSServer",
						"ParseHeaderCookie", _st_[0]);
			}

		TElStringTokenizer tokenizer = new TElStringTokenizer();
		try {
			tokenizer.setReturnEmptyTokens(false);
			tokenizer.setDelimiters(";");
			tokenizer.setSourceString(headerValue);

			tokenizer.setTrimSpaces(true);

			tokenizer.getAll(FCurrentRequestParams.getCookies());

		} finally {
			Object[] objects = new Object[] { tokenizer };
			SBUtils.freeAndNil(objects);
			tokenizer = (TElStringTokenizer) objects[0];
		}
	}

	public final boolean parseHeaderRange(String headerValue) {
		boolean result = false;
		TElDumper _dumper_ = SBDumper.Dumper;
		if (_dumper_ != null)
			if (_dumper_.getLevel().fpcOrdinal() != 0) {
				String _st_[] = new String[1];
				ArrayHelper.initStringArray(_st_, 0);
				_st_[0] = "";
				ArrayHelper.concat("RangeValue: ", headerValue, _st_);
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,
						getInternalObjectID(), "HTTPServer",
						"SBHTTPSServer", "TElHTTPSServer",
						"ParseHeaderRange", _st_[0]);
			}

		try {
			String request = SBStrUtils.stringToUpper(headerValue);

			if (SBStrUtils.stringStartsWith(request, "BYTES=")) {
				TElStringTokenizer tokenizer = new TElStringTokenizer();
				String st = "";
				try {
					tokenizer.setReturnEmptyTokens(false);
					tokenizer.setDelimiters(",");
					tokenizer.setSourceString(SBStrUtils.stringSubstring(
							request, 7));
					tokenizer.setTrimSpaces(true);

					TElStringList tokens = tokenizer.getAll();

					FCurrentRequestParams.getAcceptRanges().setRangeCount(
							tokens.getCount());

					int i, StopIndex;

					String s1;
					int p;
					long x, y;

					StopIndex = tokens.getCount() - 1;
					if (StopIndex >= 0) {
						i = -1;
						do {
							i++;
							st = tokens.getString(i);

							p = SBStrUtils.stringIndexOf(st, '-');

							if (p >= 1) {
								// -2 marks a bound that the range leaves out
								if (p <= 1)
									x = -2;

								else {
									s1 = SBStrUtils.stringSubstring(st, 1,
											p - 1);

									x = SBStrUtils.strToInt64Def(s1, -2);

								}
								if ((st == null ? 0 : st.length()) > p) {
									s1 = SBStrUtils.stringSubstring(st, p + 1);
									y = SBStrUtils.strToInt64Def(s1, -2);
								} else
									y = -2;

								FCurrentRequestParams.getAcceptRanges()
										.setRangeStart(i, x);
								FCurrentRequestParams.getAcceptRanges()
										.setRangeEnd(i, y);
							}
						} while (!(StopIndex <= i));
					}

					Object[] objects = new Object[] { tokens };
					SBUtils.freeAndNil(objects);
					tokens = (TElStringList) objects[0];

				} finally {
					Object[] objects = new Object[] { tokenizer };
					SBUtils.freeAndNil(objects);
					tokenizer = (TElStringTokenizer) objects[0];
					{
						String _st_[] = new String[1];
						ArrayHelper.initStringArray(_st_, 0);
						_st_[0] = st;
						SBUtils.releaseString(_st_);
					}
				}
			}

			result = true;
		} catch (Exception e) {
			if (SBBaseClasses.defaultExceptionHandler(e,
					getInternalObjectID()))
				throw e;
			result = false;
		}
		_dumper_ = SBDumper.Dumper;
		if (_dumper_ != null)
			if (_dumper_.getLevel().fpcOrdinal() != 0) {
				String _st_[] = new String[1];
				ArrayHelper.initStringArray(_st_, 0);
				_st_[0] = "";
				ArrayHelper.concat("Result: ", SBUtils.sbBoolToStr(result),
						_st_);
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,
						getInternalObjectID(), "HTTPServer",
						"SBHTTPSServer", "TElHTTPSServer",
						"ParseHeaderRange", _st_[0]);
			}

		return result;
	}

	public final byte[] prepareConfirmationPage(String appName, String scope) {

		byte[] result = null;
		TElDumper _dumper_ = SBDumper.Dumper;
		if (_dumper_ != null)
			if (_dumper_.getLevel().fpcOrdinal() != 0) {
				String _st_[] = new String[1];
				ArrayHelper.initStringArray(_st_, 0);
				_st_[0] = "";
				ArrayHelper.concat("AppName: ", appName, _st_);
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,
						getInternalObjectID(), "HTTPServer",
						"SBHTTPSServer", "TElHTTPSServer",
						"PrepareConfirmationPage", _st_[0]);

				String _st1_[] = new String[1];
				ArrayHelper.initStringArray(_st1_, 0);
				_st1_[0] = "";
				ArrayHelper.concat("Scope: ", scope, _st1_);
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,
						getInternalObjectID(), "HTTPServer",
						"SBHTTPSServer", "TElHTTPSServer",
						"PrepareConfirmationPage", _st1_[0]);
			}

		String confPage = SBStrUtils.stringReplace(FConfirmPageTemplate,
				"%APPNAME%", htmlEncodeText(appName));
		confPage = SBStrUtils.stringReplace(confPage, "%SCOPE%",
				htmlEncodeText(scope));
		String urlData[] = new String[1];
		ArrayHelper.initStringArray(urlData, 0);
		urlData[0] = "";
		ArrayHelper.concat(FAuthDenyURL, FCurrentSession
				.getConfirmPostfix(), urlData);
		confPage = SBStrUtils.stringReplace(confPage, "%DENY_URL%", urlData[0]);
		urlData = new String[1];
		ArrayHelper.initStringArray(urlData, 0);
		urlData[0] = "";
		ArrayHelper.concat(FAuthAllowURL, FCurrentSession
				.getConfirmPostfix(), urlData);
		confPage = SBStrUtils.stringReplace(confPage, "%ALLOW_URL%", urlData[0]);
		result = SBStrUtils.strToUTF8(confPage);
		{
			String _st_[] = new String[1];
			ArrayHelper.initStringArray(_st_, 0);
			_st_[0] = confPage;
			SBUtils.releaseString(_st_);
		}
		_dumper_ = SBDumper.Dumper;
		if (_dumper_ != null)
			if (_dumper_.getLevel().fpcOrdinal() != 0) {
				SBDumper.Dumper
						.writeString(TSBDumperDetailLevel.ddlTrace,
								getInternalObjectID(), "HTTPServer",
								"SBHTTPSServer", "TElHTTPSServer",
								"PrepareConfirmationPage", "Result:");

				SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace,
						getInternalObjectID(), "HTTPServer",
						"SBHTTPSServer", "TElHTTPSServer",
						"PrepareConfirmationPage", result, 0,
						result != null ? result.length : 0);
			}
		return result;
	}

	private static String htmlEncodeText(String value) {
		if (value == null)
			return "";
		StringBuilder sb = new StringBuilder(value.length());
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			switch (c) {
			case '&':
				sb.append("&amp;");
				break;
			case '<':
				sb.append("&lt;");
				break;
			case '>':
				sb.append("&gt;");
				break;
			case '"':
				sb.append("&quot;");
				break;
			case '\'':
				sb.append("&#39;");
				break;
			default:
				sb.append(c);
			}
		}
		return sb.toString();
	}

	public final boolean processOAuth2Request() {
		boolean result = false;
		SBHTTPSServerVars declVars = new SBHTTPSServerVars();
		declVars.server = this;
		if (FCurrentSession == null)
			throw new EElHTTPSServerError(
					"No session exists for current user to initialize OAuth2");

		TElDumper _dumper_ = SBDumper.Dumper;
		if (_dumper_ != null)
			if (_dumper_.getLevel().fpcOrdinal() != 0) {
				String _st_[] = new String[1];
				ArrayHelper.initStringArray(_st_, 0);
				_st_[0] = "";
				ArrayHelper.concat("Request Params URL: ",
						declVars.server.FCurrentRequestParams.getURL(), _st_);
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,
						declVars.server.getInternalObjectID(),
						"HTTPServer", "SBHTTPSServer",
						"TElHTTPSServer", "ProcessOAuth2Request", _st_[0]);
			}

		String responseType = "";
		TElStringList params = new TElStringList();
		try {
			String s = TElHTTPUtils
					.extractURLParams(declVars.server.FCurrentRequestParams
							.getURL());
			TElHTTPUtils.parseHTTPParameters(s, params);
			{
				String _st_[] = new String[1];
				ArrayHelper.initStringArray(_st_, 0);
				_st_[0] = s;
				SBUtils.releaseString(_st_);
			}
			if (params.getCount() == 0) {
				result = declVars.server.sendStatusCode(400);
				// leaves without dumping the result
				return result;
			} else {
				responseType = params.value("response_type");
				String tmp = SBEncoding.urlDecode(params.value("redirect_uri"), false);
				String state = params.value("state");

				if (SBStrUtils.stringEquals(responseType, "code"))
					result = processOAuth2CodeRequest(declVars, params);
				else if (SBStrUtils.stringEquals(responseType, "token"))
					result = processOAuth2TokenRequest(declVars, params);
				else {
					if ((tmp != null) && (tmp.length() > 0))
						result = declVars.server.sendErrorViaRedirection(tmp,
								"unsupported_response_type", state,
								TSBOAUTH2ErrorReportType.oerParam);
					else
						result = true;
				}

				{
					String _st_[] = new String[1];
					ArrayHelper.initStringArray(_st_, 0);
					_st_[0] = tmp;
					SBUtils.releaseString(_st_);
				}
				{
					String _st_[] = new String[1];
					ArrayHelper.initStringArray(_st_, 0);
					_st_[0] = state;
					SBUtils.releaseString(_st_);
				}
			}
		} finally {
			Object[] objects = new Object[] { params };
			SBUtils.freeAndNil(objects);
			params = (TElStringList) objects[0];
			{
				String _st_[] = new String[1];
				ArrayHelper.initStringArray(_st_, 0);
				_st_[0] = responseType;
				SBUtils.releaseString(_st_);
			}
		}

		_dumper_ = SBDumper.Dumper;
		if (_dumper_ != null)
			if (_dumper_.getLevel().fpcOrdinal() != 0) {
				String _st_[] = new String[1];
				ArrayHelper.initStringArray(_st_, 0);
				_st_[0] = "";
				ArrayHelper.concat("Result: ", SBUtils.sbBoolToStr(result),
						_st_);
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,
						declVars.server.getInternalObjectID(),
						"HTTPServer", "SBHTTPSServer",
						"TElHTTPSServer", "ProcessOAuth2Request", _st_[0]);
			}

		return result;
	}

	@Override
	public final void removeCertTypeHandler(TElSSLCertificateTypeHandler value) {
		FServer.removeCertTypeHandler(value);
	}

	public final void responseComplete() {
		byte ttt[] = new byte[0];
		if (FCurrentResponseParams != null) {
			ttt = (byte[]) ArrayHelper.setLength(ttt, new byte[1], false, true);

			TElDumper _dumper_ = SBDumper.Dumper;
			if (_dumper_ != null)
				if (_dumper_.getLevel().fpcOrdinal() != 0) {
					String _st_[] = new String[1];
					ArrayHelper.initStringArray(_st_, 0);
					_st_[0] = "";
					ArrayHelper.concat("RealCompressed: ",
							SBUtils.sbBoolToStr(FCurrentResponseParams.FRealCompressed),
							_st_);
					SBDumper.Dumper.writeString(
							TSBDumperDetailLevel.ddlDebug,
							getInternalObjectID(), "HTTPServer",
							"SBHTTPSServer", "TElHTTPSServer",
							"ResponseComplete", _st_[0]);
				}

			if (!FCurrentResponseParams.FRealCompressed) {
				if (FCurrentResponseParams.FRealChunked) {
					sendTransferEncodedData(ttt, 0, 0);
				}
			} else {
				sendContentEncodedData(ttt, 0, 0);
				if (FCurrentResponseParams.FRealChunked
						&& FCurrentResponseParams.FPreferGzip
						&& FCurrentResponseParams.FGZipped) {
					sendTransferEncodedData(ttt, 0, 0);
				}
			}

			{
				byte _st_[][] = new byte[1][];
				ArrayHelper.initByteArrays(_st_, 0);
				_st_[0] = ttt;
				SBUtils.releaseArray(_st_);
			}

			Object[] objects = new Object[] { FCurrentResponseParams };
			SBUtils.freeAndNil(objects);
			FCurrentResponseParams = (TElHTTPServerResponseParams) objects[0];
		}
	}

	public final void send100Continue() {
		byte b[] = SBUtils.bytesOfString("HTTP/1.1 100 Continue\r\n\r\n");

		sendResponseData(b);

		{
			byte _st_[][] = new byte[1][];
			ArrayHelper.initByteArrays(_st_, 0);
			_st_[0] = b;
			SBUtils.releaseArray(_st_);
		}
	}

	public final boolean sendAccessToken(String token, String refreshToken,
			int expiresIn) {
		String tData = "";

		boolean result = false;
		TElDumper _dumper_ = SBDumper.Dumper;
		if (_dumper_ != null)
			if (_dumper_.getLevel().fpcOrdinal() != 0) {
				// the token values themselves are kept out of the log
				String _st_[] = new String[1];
				ArrayHelper.initStringArray(_st_, 0);
				_st_[0] = "";
				ArrayHelper.concat("Token: ", "***", _st_);
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,
						getInternalObjectID(), "HTTPServer",
						"SBHTTPSServer", "TElHTTPSServer",
						"SendAccessToken", _st_[0]);

				String _st1_[] = new String[1];
				ArrayHelper.initStringArray(_st1_, 0);
				_st1_[0] = "";
				ArrayHelper.concat("RefreshToken: ", "***", _st1_);
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,
						getInternalObjectID(), "HTTPServer",
						"SBHTTPSServer", "TElHTTPSServer",
						"SendAccessToken", _st1_[0]);

				String _st2_[] = new String[1];
				ArrayHelper.initStringArray(_st2_, 0);
				_st2_[0] = "";
				ArrayHelper.concat("ExpiresIn: ",
						SBStrUtils.intToStr(expiresIn), _st2_);
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,
						getInternalObjectID(), "HTTPServer",
						"SBHTTPSServer", "TElHTTPSServer",
						"SendAccessToken", _st2_[0]);
			}

		tData = SBStrUtils
				.format(
						"{\"access_token\":\"%s\", \"expires_in\":%d, \"refresh_token\":\"%s\", \"token_type\":\"%s\"}",
						new Object[] { token, expiresIn, refreshToken,
								FTokenType });
		byte dataBytes[] = SBStrUtils.strToUTF8(tData);

		result = sendPageWithStatusCode(200, dataBytes, SBStrUtils.EmptyString,
				"application/json", SBStrUtils.EmptyString,
				SBStrUtils.EmptyString, TSBOAUTH2ErrorReportType.oerNone);

		{
			byte _st_[][] = new byte[1][];
			ArrayHelper.initByteArrays(_st_, 0);
			_st_[0] = dataBytes;
			SBUtils.releaseArray(_st_);
		}
		{
			String _st_[] = new String[1];
			ArrayHelper.initStringArray(_st_, 0);
			_st_[0] = tData;
			SBUtils.releaseString(_st_);
		}

		_dumper_ = SBDumper.Dumper;
		if (_dumper_ != null)
			if (_dumper_.getLevel().fpcOrdinal() != 0) {
				String _st_[] = new String[1];
				ArrayHelper.initStringArray(_st_, 0);
				_st_[0] = "";
				ArrayHelper.concat("Result: ", SBUtils.sbBoolToStr(result),
						_st_);
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,
						getInternalObjectID(), "HTTPServer",
						"SBHTTPSServer", "TElHTTPSServer",
						"SendAccessToken", _st_[0]);
			}

		return result;
	}
}
