package obnorix.HTTPClient;

import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBDumper;
import obnorix.Base.SBEncoding;
import obnorix.Base.SBHTTPSConstants;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElDataStream;
import obnorix.Base.TElStream;
import obnorix.Base.TElStringList;
import obnorix.Base.TNotifyEvent;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBDataEvent;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBHTTPVersion;
import obnorix.Base.TSBInteger;
import obnorix.Base.TSBObjectList;
import obnorix.Base.TSBProgressEvent;
import obnorix.Base.TSBString;
import obnorix.HTTPCommon.TElCustomSAMLAdapter;
import obnorix.HTTPCommon.TElHTTPSClientParams;
import obnorix.HTTPCommon.TSBHTTPHeadersEvent;
import obnorix.SSLClient.TElCustomSimpleSSLClient;

public class TElHTTPSClient extends TElCustomSimpleSSLClient {
	protected boolean FDoReconnect;

	protected boolean FIntoDataRedirection;

	protected String FRelocationURL;

	protected int FRequestMethod;

	protected TElCustomSAMLAdapter FSAMLAdapter;
	protected int FServerStatusCode;
	protected TElStringList FTransferEncodings;

	protected String FURL;
	protected TNotifyEvent FOnDocumentBegin = new TNotifyEvent();

	protected TNotifyEvent FOnDocumentEnd = new TNotifyEvent();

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

	protected TElStringList FRequestHeaders = new TElStringList();
	protected TElStringList FResponseHeaders = new TElStringList();
	protected TElStringList FRequestCookies = new TElStringList();
	protected TElStringList FResponseCookies = new TElStringList();
	protected TSBObjectList FDataStreams = new TSBObjectList();
	protected TSBObjectList FSentStreams = new TSBObjectList();

	protected TElHTTPRequestParams FRequestParameters;

	protected String FCustomRequestMethod;

	protected TSBHTTPVersion FVersion;

	public final void clearRequest() {
		FRequestHeaders.clear();
		FRequestCookies.clear();
	}

	public final void clearResponse() {
		FResponseHeaders.clear();
		FResponseCookies.clear();
	}

	/**
	 * Builds the request line and puts it at index 0 of the request headers, so it must run after
	 * the caller's headers are in place. The cookie line, if any, goes at index 1, directly after
	 * it.
	 */
	public final void composeRequest(int method, String path) {
		if ((SBDumper.Dumper != null) && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "HTTPClient", "SBHTTPSClient", "TElHTTPSClient", "ComposeRequest", "Method: "
					+ SBStrUtils.intToStr(method));
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "HTTPClient", "SBHTTPSClient", "TElHTTPSClient", "ComposeRequest", "Path: " + path);
		}

		// method 0 denotes a custom request method
		String command;
		// Any other method value is 1-based: method 1 selects HTTPCommandStrings[0].
		if (method == 0) {
			command = FCustomRequestMethod;
		} else {
			command = SBHTTPSConstants.HTTPCommandStrings[method - 1];
		}

		String requestLine = "" + command + ' ' + SBHTTPSClient.safePath(path) + ' ' + SBHTTPSConstants.HTTPVersionStrings[FVersion.fpcOrdinal()];
		getRequestHeaders().insert(0, requestLine);

		SBUtils.releaseString(new String[] { requestLine });
		SBUtils.releaseString(new String[] { command });

		String requestCookies = aGetRequestCookies(path, new int[1]);
		// An empty or null cookie string adds no header line.
		if ((requestCookies == null ? 0 : requestCookies.length()) > 0) {
			getRequestHeaders().insert(1, requestCookies);
			SBUtils.releaseString(new String[] { requestCookies });
		}
	}

	public final TElStream createFieldsStream(TElStringList params) {
		return null;
	}

	public final void createSAMLParams(TElHTTPSClientParams params) {
		params.setDoReconnect(FDoReconnect);
		params.setIntoDataRedirection(FIntoDataRedirection);
		params.setRelocationURL(FRelocationURL);
		params.setRequestMethod(FRequestMethod);
		params.setContentLength(FRequestParameters.getContentLength());
		params.setContentType(FRequestParameters.getContentType());
		params.setSentStreams(FSentStreams);
		params.setDataStreams(FDataStreams);
		params.setServerStatusCode(FServerStatusCode);
		params.setURL(FURL);
	}

	/**
	 * With no body, the content length is -1, which marks the request as having no body rather
	 * than an empty one.
	 */
	public final int customRequest(String url, String method) {
		int result;
		FDataStreams.clear();
		FRequestParameters.setContentLength(-1L);
		FCustomRequestMethod = method;
		result = performRequest(0, url);
		return result;
	}

	public final int customRequest(String url, String method, String data) {
		int result;
		byte[] dataStr;
		// The content length is the UTF-8 byte count, not the character count: "é" is one
		// character but two bytes.
		dataStr = SBStrUtils.strToUTF8(data);
		FDataStreams.clear();
		FDataStreams.add_2(new TElDataStream(dataStr));
		// A null array gives a content length of 0, not -1.
		FRequestParameters.setContentLength((dataStr != null) ? dataStr.length : 0);
		FCustomRequestMethod = method;
		result = performRequest(0, url);
		return result;
	}

	public final int customRequest(String url, String method, TElStream data, boolean needFree) {
		int result;
		FDataStreams.clear();
		FDataStreams.add_2(new TElDataStream(data, needFree));
		FRequestParameters.setContentLength(data.getLength());
		FCustomRequestMethod = method;
		result = performRequest(0, url);
		return result;
	}

	public final int customRequest(String url, String method, byte[] data) {
		int result;
		FDataStreams.clear();
		FDataStreams.add_2(new TElDataStream(data));
		FRequestParameters.setContentLength((data != null) ? data.length : 0);
		FCustomRequestMethod = method;
		result = performRequest(0, url);
		return result;
	}

	public final void dataRequestSent() {
	}

	public final int delete(String url) {
		int result;
		if ((SBDumper.Dumper != null) && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "HTTPClient", "SBHTTPSClient", "TElHTTPSClient", "Delete", "URL: " + url);
		}

		FDataStreams.clear();
		FRequestParameters.setContentLength(-1L);
		// 5 is the method number for DELETE, read as HTTPCommandStrings[4] when the request line
		// is built.
		result = performRequest(5, url);
		if ((SBDumper.Dumper != null) && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "HTTPClient", "SBHTTPSClient", "TElHTTPSClient", "Delete", "Result: "
					+ SBStrUtils.intToStr(result));
		}
		return result;
	}

	public final void doBeforeWebSocketClientUsed(TElWebSocketClient client, TElHTTPSClient request) {
		if (FOnBeforeWebSocketClientUsed.method.handler != null) {
			FOnBeforeWebSocketClientUsed.invoke(this, client, request);
		}
	}

	public final void doCookie(String cookie) {
		if ((SBDumper.Dumper != null) && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "HTTPClient", "SBHTTPSClient", "TElHTTPSClient", "DoCookie", "Cookie: " + cookie);
		}

		// The cookie is stored before the handler runs, so it stays in the response cookies even
		// if the handler throws.
		FResponseCookies.add(cookie);
		if (FOnCookie.method.handler != null) {
			try {
				FOnCookie.invoke(this, cookie);
			} catch (Exception e) {
				// The handler's exception is rethrown only when defaultExceptionHandler returns
				// true. Otherwise it is swallowed and processing goes on.
				if (SBBaseClasses.defaultExceptionHandler(e))
					throw e;
			}
		}
	}

	public final void doDocumentBegin() {
		if (FOnDocumentBegin.method.handler != null) {
			try {
				FOnDocumentBegin.invoke(this);
			} catch (Exception e) {
				if (SBBaseClasses.defaultExceptionHandler(e))
					throw e;
			}
		}
	}

	public final void doDocumentEnd() {
		if (FOnDocumentEnd.method.handler != null) {
			try {
				FOnDocumentEnd.invoke(this);
			} catch (Exception e) {
				if (SBBaseClasses.defaultExceptionHandler(e))
					throw e;
			}
		}

		// freeAndNil goes through a one-element array so that the field itself is set to null.
		if (FTransferEncodings != null) {
			{
				Object[] tmpSBUtilsVarFreeAndNil0 = { FTransferEncodings };
				SBUtils.freeAndNil(tmpSBUtilsVarFreeAndNil0);
				FTransferEncodings = (TElStringList) tmpSBUtilsVarFreeAndNil0[0];
			}
		}

		// The SAML adapter runs after the user's OnDocumentEnd handler. applySAMLParams writes the
		// adapter's changes back into this client's state.
		if (FSAMLAdapter != null) {
			TElHTTPSClientParams params = new TElHTTPSClientParams();
			try {
				createSAMLParams(params);
				FSAMLAdapter.handleDocumentEnd(params);
				applySAMLParams(params);
			} finally {
				Object[] tmpSBUtilsVarFreeAndNil1 = { params };
				SBUtils.freeAndNil(tmpSBUtilsVarFreeAndNil1);
				params = (TElHTTPSClientParams) tmpSBUtilsVarFreeAndNil1[0];
			}
		}
	}

	public final void doDynamicDataNeeded(byte[] stubData, int stubDataLength, /* var */TSBInteger size) {
		// size is reset to 0 first, so with no handler no dynamic data is requested.
		TSBInteger.assign(0).fpcDeepCopy(size);
		if (FOnDynamicDataNeeded.method.handler != null) {
			FOnDynamicDataNeeded.invoke(this, stubData, stubDataLength, size);
		}
	}

	public final void doPreparedHeaders(TElStringList headers) {
		if (FOnPreparedHeaders.method.handler != null) {
			try {
				FOnPreparedHeaders.invoke(this, headers);
			} catch (Exception e) {
				if (SBBaseClasses.defaultExceptionHandler(e))
					throw e;
			}
		}
	}

	public final void doProgress(long progress, long total, /* var */TSBBoolean cancel) {
		// cancel is reset to false first, so with no handler the transfer never cancels.
		TSBBoolean.assign(false).fpcDeepCopy(cancel);
		if (FOnProgress.method.handler != null) {
			FOnProgress.invoke(this, progress, total, cancel);
		}
	}

	public final void doReceivingHeaders(TElStringList headers) {
		if (FOnReceivingHeaders.method.handler != null) {
			try {
				FOnReceivingHeaders.invoke(this, headers);
			} catch (Exception e) {
				if (SBBaseClasses.defaultExceptionHandler(e))
					throw e;
			}
		}
	}

	public final void doRedirection(String url, /* var */TSBString newUrl, /* var */TSBBoolean preserveMethod) {
		// The adapter runs before OnRedirection, and its results are copied back into newUrl and
		// preserveMethod. The user handler therefore sees, and may override, what the adapter
		// decided.
		if (FSAMLAdapter != null) {
			TElHTTPSClientParams params = new TElHTTPSClientParams();
			try {
				createSAMLParams(params);
				params.setNewURL(TSBString.assign(newUrl));
				params.setAllowRedirection(TSBBoolean.assign(preserveMethod));
				FSAMLAdapter.handleRedirection(params);
				applySAMLParams(params);
				TSBString.assign(params.getNewURL()).fpcDeepCopy(newUrl);
				TSBBoolean.assign(params.getAllowRedirection()).fpcDeepCopy(preserveMethod);
			} finally {
				Object[] tmpSBUtilsVarFreeAndNil2 = { params };
				SBUtils.freeAndNil(tmpSBUtilsVarFreeAndNil2);
				params = (TElHTTPSClientParams) tmpSBUtilsVarFreeAndNil2[0];
			}
		}

		if (FOnRedirection.method.handler != null) {
			FOnRedirection.invoke(this, url, newUrl, preserveMethod);
		}
	}

	public final void doSendData(byte[] buffer, int offset, int size) {
		if ((SBDumper.Dumper != null) && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "HTTPClient", "SBHTTPSClient", "TElHTTPSClient", "DoSendData", "Buffer:");
			SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, "HTTPClient", "SBHTTPSClient", "TElHTTPSClient", "DoSendData", buffer, offset, size);
		}

		if (FOnSendData.method.handler != null) {
			FOnSendData.invoke(this, SBUtils.cloneArray(buffer, offset, size));
		}
	}

	public final void doUnsupportedTransferEncoding(String enc, TSBHTTPEncodingProcessorRef encodingProc, /* var */TSBBoolean success) {
		// The handler receives encodingProcLocal rather than encodingProc. Unlike cancel and size
		// elsewhere, success is not reset, so with no handler it keeps the caller's value.
		TSBHTTPEncodingProcessorRef encodingProcLocal = new TSBHTTPEncodingProcessorRef();
		encodingProc.fpcDeepCopy(encodingProcLocal);
		if ((SBDumper.Dumper != null) && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "HTTPClient", "SBHTTPSClient", "TElHTTPSClient", "DoUnsupportedTransferEncoding",
					"Encoding: " + enc);
		}

		if (FOnUnsupportedTransferEncoding.method.handler != null) {
			FOnUnsupportedTransferEncoding.invoke(this, enc, encodingProcLocal, success);
		}
		if ((SBDumper.Dumper != null) && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "HTTPClient", "SBHTTPSClient", "TElHTTPSClient", "DoUnsupportedTransferEncoding",
					"Success: " + SBUtils.sbBoolToStr(TSBBoolean.assign(success)));
		}
	}

	public final void doWebSocketConnectionEstablished(TElWebSocketClient client) {
		if (FOnWebSocketConnectionEstablished.method.handler != null) {
			FOnWebSocketConnectionEstablished.invoke(this, client);
		}
	}

	/**
	 * Returns value unchanged when every character is in the printable ASCII range 32..126. A null
	 * or empty value counts as ASCII and is returned as is.
	 */
	public final String encodeFieldValue(String value, String charset) {
		String result;
		boolean ascii;
		int l;
		int i;
		byte[] encodedData;
		if ((SBDumper.Dumper != null) && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "HTTPClient", "SBHTTPSClient", "TElHTTPSClient", "EncodeFieldValue", "Value: " + value);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "HTTPClient", "SBHTTPSClient", "TElHTTPSClient", "EncodeFieldValue", "Charset: " + charset);
		}

		ascii = true;
		// The loop index is 1-based, so charAt uses i - 1.
		for (i = 1, l = (value == null) ? 0 : value.length(); i <= l; i++) {
			if ((value.charAt(i - 1) < 32) || (value.charAt(i - 1) > 126)) {
				ascii = false;
				break;
			}
		}

		// non-printable or non-ASCII values are sent as an RFC 2047 base64 encoded word
		if (!ascii) {
			if ((charset == null ? 0 : charset.length()) != 0) {
				encodedData = SBStrUtils.encodeString(value, charset);
			} else {
				encodedData = SBStrUtils.strToUTF8(value);
				charset = "utf-8";
			}

			value = "" + "=?" + charset + "?b?" + SBEncoding.base64EncodeArray(encodedData, false) + "?=";
			SBUtils.releaseArray(new byte[][] { encodedData });
		}

		result = value;
		if ((SBDumper.Dumper != null) && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "HTTPClient", "SBHTTPSClient", "TElHTTPSClient", "EncodeFieldValue", "Result: " + result);
		}
		return result;
	}

	public final String encodeFormData(String name, String value, String boundary) {
		String result;
		if ((SBDumper.Dumper != null) && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "HTTPClient", "SBHTTPSClient", "TElHTTPSClient", "EncodeFormData", "Name: " + name);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "HTTPClient", "SBHTTPSClient", "TElHTTPSClient", "EncodeFormData", "Value: " + value);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "HTTPClient", "SBHTTPSClient", "TElHTTPSClient", "EncodeFormData", "Boundary: "
					+ boundary);
		}

		// boundary is written exactly as passed, so it must already include any leading dashes.
		// For example, boundary "--b", name "a" and value "1" give "--b\r\nContent-Disposition:
		// form-data; name=\"a\"\r\n\r\n1\r\n".
		result = SBStrUtils.format("%s\r\nContent-Disposition: form-data; name=\"%s\"\r\n\r\n%s\r\n", new Object[] { boundary, name, value });
		if ((SBDumper.Dumper != null) && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "HTTPClient", "SBHTTPSClient", "TElHTTPSClient", "EncodeFormData", "Result: " + result);
		}
		return result;
	}

}
