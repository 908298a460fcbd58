package obnorix.HTTPServer;

import runtime.ArrayHelper;
import obnorix.Base.SBDumper;
import obnorix.Base.SBEncoding;
import obnorix.Base.SBRandom;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElDumper;
import obnorix.Base.TElStringList;
import obnorix.Base.TElTransportControlBase;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBOAuth2GrantType;
import obnorix.HTTPCommon.TElHTTPChunkedProcessor;
import obnorix.HTTPCommon.TElHTTPUtils;
import obnorix.SSLCommon.IElSSLCertificateHandlerContainer;
import obnorix.SSLCommon.TElSSLCertificateTypeHandler;
import obnorix.SSLServer.TElSSLServer;

public class TElHTTPSServer extends TElTransportControlBase implements IElSSLCertificateHandlerContainer
{
	protected TElHTTPOAuth2CustomApplicationStorage FApplicationInfoStorage;
	protected TElHTTPServerRequestParams FCurrentRequestParams;
	protected TSBHTTPServerConnStage FConnStage;
	protected TElSSLServer FServer;
	protected int FTokenLength;
	protected TElHTTPChunkedProcessor FReqChunkedProcessor;
	protected TElHTTPSession FCurrentSession;

	public final boolean processOAuth2CodeRequest(TElStringList parameters) {
		boolean redirUriNonEmpty;
		boolean b;
		String redirectURI;
		String scope;
		String state;
		String clientID;
		TElHTTPOAuth2ApplicationInfo applicationInfo;
		boolean result;
		String scopeText;
		byte[] confirmPage;
		result = false;
		clientID = parameters.value("client_id");
		redirectURI = SBEncoding.urlDecode(parameters.value("redirect_uri"), false);
		redirUriNonEmpty = ((redirectURI == null ? 0 : redirectURI.length()) > 0);
		scope = SBEncoding.urlDecode(parameters.value("scope"), false);
		state = parameters.value("state");
		{
			TElDumper dumper = SBDumper.Dumper;
			b = (dumper != null) && (dumper.getLevel().fpcOrdinal() != 0);
		}
		if (b) {
			{
				TElDumper dumper = SBDumper.Dumper;
				TSBDumperDetailLevel ddlDebug = TSBDumperDetailLevel.ddlDebug;
				String[] msgValues = new String[1];
				ArrayHelper.initStringElement(msgValues, 0);
				msgValues[0] = "";
				ArrayHelper.concat(msgValues, "ClientID: ", clientID);
				dumper.writeString(ddlDebug, "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "ProcessOAuth2CodeRequest", msgValues[0]);
			}
			{
				TElDumper dumper = SBDumper.Dumper;
				TSBDumperDetailLevel ddlDebug = TSBDumperDetailLevel.ddlDebug;
				String[] msgValues = new String[1];
				ArrayHelper.initStringElement(msgValues, 0);
				msgValues[0] = "";
				ArrayHelper.concat(msgValues, "RedirectURI: ", redirectURI);
				dumper.writeString(ddlDebug, "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "ProcessOAuth2CodeRequest", msgValues[0]);
			}
			{
				TElDumper dumper = SBDumper.Dumper;
				TSBDumperDetailLevel ddlDebug = TSBDumperDetailLevel.ddlDebug;
				String[] msgValues = new String[1];
				ArrayHelper.initStringElement(msgValues, 0);
				msgValues[0] = "";
				ArrayHelper.concat(msgValues, "Scope: ", scope);
				dumper.writeString(ddlDebug, "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "ProcessOAuth2CodeRequest", msgValues[0]);
			}
			{
				TElDumper dumper = SBDumper.Dumper;
				TSBDumperDetailLevel ddlDebug = TSBDumperDetailLevel.ddlDebug;
				String[] msgValues = new String[1];
				ArrayHelper.initStringElement(msgValues, 0);
				msgValues[0] = "";
				ArrayHelper.concat(msgValues, "State: ", state);
				dumper.writeString(ddlDebug, "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "ProcessOAuth2CodeRequest", msgValues[0]);
			}
		}
		
		applicationInfo = FApplicationInfoStorage.find(clientID);
		if (applicationInfo != null) {
			if (!redirUriNonEmpty) {
				redirectURI = applicationInfo.getRedirectURI();
				redirUriNonEmpty = true;
			}
			if (!isRegisteredRedirectURI(applicationInfo, redirectURI)) {
				result = sendStatusCode(400);
			}
			else if (SBStrUtils.stringEquals(clientID, SBStrUtils.EmptyString)) {
				result = sendErrorViaRedirection(redirectURI, "invalid_request", state, TSBOAUTH2ErrorReportType.oerParam);
			}
			else {
				if ((SBStrUtils.stringEquals(scope, SBStrUtils.EmptyString) || applicationInfo.getScopes().getCount() <= 0) || (applicationInfo.getScopes().indexOfName(scope) >= 0)) {
					scopeText = applicationInfo.getScopes().value(scope);
					if ((scopeText == null ? 0 : scopeText.length()) == 0) {
						scopeText = scope;
					}
					FCurrentSession.setAuthCode(SBRandom.sbRndString(FTokenLength));
					FCurrentSession.setAccessToken(SBRandom.sbRndString(FTokenLength));
					FCurrentSession.setRefreshToken(SBRandom.sbRndString(FTokenLength));
					FCurrentSession.setConfirmPostfix(SBRandom.sbRndString(32));
					FCurrentSession.setState(state);
					FCurrentSession.setGrantType(TSBOAuth2GrantType.oauthAuthorizationCode);
					if (redirUriNonEmpty) {
						FCurrentSession.setRedirectURL(redirectURI);
					}
					confirmPage = this.prepareConfirmationPage(applicationInfo.getName(), scopeText);
					result = sendPageWithStatusCode(200, confirmPage);
					{
						byte[][] arrayRef = new byte[1][];
						ArrayHelper.initBytesElement(arrayRef, 0);
						arrayRef[0] = confirmPage;
						SBUtils.releaseArray(arrayRef);
					}
					{
						String[] stringRef = new String[1];
						ArrayHelper.initStringElement(stringRef, 0);
						stringRef[0] = clientID;
						SBUtils.releaseString(stringRef);
					}
					{
						String[] stringRef = new String[1];
						ArrayHelper.initStringElement(stringRef, 0);
						stringRef[0] = redirectURI;
						SBUtils.releaseString(stringRef);
					}
					{
						String[] stringRef = new String[1];
						ArrayHelper.initStringElement(stringRef, 0);
						stringRef[0] = scope;
						SBUtils.releaseString(stringRef);
					}
					{
						String[] stringRef = new String[1];
						ArrayHelper.initStringElement(stringRef, 0);
						stringRef[0] = scopeText;
						SBUtils.releaseString(stringRef);
					}
					{
						String[] stringRef = new String[1];
						ArrayHelper.initStringElement(stringRef, 0);
						stringRef[0] = state;
						SBUtils.releaseString(stringRef);
					}
					{
						TElDumper dumper = SBDumper.Dumper;
						b = (dumper != null) && (dumper.getLevel().fpcOrdinal() != 0);
					}
					if (b) {
						{
							TElDumper dumper = SBDumper.Dumper;
							TSBDumperDetailLevel ddlDebug = TSBDumperDetailLevel.ddlDebug;
							String[] msgValues = new String[1];
							ArrayHelper.initStringElement(msgValues, 0);
							msgValues[0] = "";
							ArrayHelper.concat(msgValues, "Result: ", SBUtils.sbBoolToStr(result));
							dumper.writeString(ddlDebug, "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "ProcessOAuth2CodeRequest", msgValues[0]);
						}
					}
					return result;
				}
				else {
					result = sendErrorViaRedirection(redirectURI, "invalid_scope", state, TSBOAUTH2ErrorReportType.oerParam);
				}
			}
		}
		else {
			result = sendStatusCode(400);
		}
		return result;
	}

	public final boolean processOAuth2Request() {
		String responseType;
		String paramString;
		TElStringList params;
		String redirectURI;
		String state;
		boolean result;
		boolean b;
		if (FCurrentSession == null) {
			throw new EElHTTPSServerError("No session exists for current user to initialize OAuth2");
		}
		result = false;
		responseType = "";
		{
			TElDumper dumper = SBDumper.Dumper;
			b = (dumper != null) && (dumper.getLevel().fpcOrdinal() != 0);
		}
		if (b) {
			{
				TElDumper dumper = SBDumper.Dumper;
				TSBDumperDetailLevel ddlDebug = TSBDumperDetailLevel.ddlDebug;
				String[] msgValues = new String[1];
				ArrayHelper.initStringElement(msgValues, 0);
				msgValues[0] = "";
				ArrayHelper.concat(msgValues, "Request Params URL: ", FCurrentRequestParams.getURL());
				dumper.writeString(ddlDebug, "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "ProcessOAuth2Request", msgValues[0]);
			}
		}
		params = new TElStringList();
		try
		{
			paramString = TElHTTPUtils.extractURLParams(FCurrentRequestParams.getURL());
			TElHTTPUtils.parseHTTPParameters(paramString, params);
			{
				String[] stringRef = new String[1];
				ArrayHelper.initStringElement(stringRef, 0);
				stringRef[0] = paramString;
				SBUtils.releaseString(stringRef);
			}
			if (params.getCount() == 0) {
				result = sendStatusCode(400);
				return result;
			}
			responseType = params.value("response_type");
			redirectURI = SBEncoding.urlDecode(params.value("redirect_uri"), false);
			state = params.value("state");
			if (SBStrUtils.stringEquals(responseType, "code")) {
				result = processOAuth2CodeRequest(params);
			}
			else {
				if (SBStrUtils.stringEquals(responseType, "token")) {
					result = processOAuth2TokenRequest(params);
				}
				else {
					if ((redirectURI == null ? 0 : redirectURI.length()) <= 0) {
						result = true;
					}
					else {
						TElHTTPOAuth2ApplicationInfo appInfo = FApplicationInfoStorage.find(params.value("client_id"));
						if ((appInfo == null) || !isRegisteredRedirectURI(appInfo, redirectURI)) {
							result = sendStatusCode(400);
						}
						else {
							result = sendErrorViaRedirection(redirectURI, "unsupported_response_type", state, TSBOAUTH2ErrorReportType.oerParam);
						}
					}
				}
			}
			{
				String[] stringRef = new String[1];
				ArrayHelper.initStringElement(stringRef, 0);
				stringRef[0] = redirectURI;
				SBUtils.releaseString(stringRef);
			}
			{
				String[] stringRef = new String[1];
				ArrayHelper.initStringElement(stringRef, 0);
				stringRef[0] = state;
				SBUtils.releaseString(stringRef);
			}
		}
		finally {
			Object[] objectRef = {params};
			SBUtils.freeAndNil(objectRef);
			params = (TElStringList)objectRef[0];
			{
				String[] stringRef = new String[1];
				ArrayHelper.initStringElement(stringRef, 0);
				stringRef[0] = responseType;
				SBUtils.releaseString(stringRef);
			}
		}
		{
			TElDumper dumper = SBDumper.Dumper;
			b = (dumper != null) && (dumper.getLevel().fpcOrdinal() != 0);
		}
		if (b) {
			{
				TElDumper dumper = SBDumper.Dumper;
				TSBDumperDetailLevel ddlDebug = TSBDumperDetailLevel.ddlDebug;
				String[] msgValues = new String[1];
				ArrayHelper.initStringElement(msgValues, 0);
				msgValues[0] = "";
				ArrayHelper.concat(msgValues, "Result: ", SBUtils.sbBoolToStr(result));
				dumper.writeString(ddlDebug, "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "ProcessOAuth2Request", msgValues[0]);
			}
		}
		return result;
	}

	public final boolean processOAuth2TokenRequest(TElStringList parameters) {
		boolean redirUriNonEmpty;
		boolean b;
		String redirectURI;
		String scope;
		String state;
		String clientID;
		TElHTTPOAuth2ApplicationInfo applicationInfo;
		boolean result;
		String scopeText;
		byte[] confirmPage;
		result = false;
		clientID = parameters.value("client_id");
		redirectURI = SBEncoding.urlDecode(parameters.value("redirect_uri"), false);
		redirUriNonEmpty = ((redirectURI == null ? 0 : redirectURI.length()) > 0);
		scope = SBEncoding.urlDecode(parameters.value("scope"), false);
		state = parameters.value("state");
		{
			TElDumper dumper = SBDumper.Dumper;
			b = (dumper != null) && (dumper.getLevel().fpcOrdinal() != 0);
		}
		if (b) {
			{
				TElDumper dumper = SBDumper.Dumper;
				TSBDumperDetailLevel ddlDebug = TSBDumperDetailLevel.ddlDebug;
				String[] msgValues = new String[1];
				ArrayHelper.initStringElement(msgValues, 0);
				msgValues[0] = "";
				ArrayHelper.concat(msgValues, "ClientID: ", clientID);
				dumper.writeString(ddlDebug, "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "ProcessOAuth2TokenRequest", msgValues[0]);
			}
			{
				TElDumper dumper = SBDumper.Dumper;
				TSBDumperDetailLevel ddlDebug = TSBDumperDetailLevel.ddlDebug;
				String[] msgValues = new String[1];
				ArrayHelper.initStringElement(msgValues, 0);
				msgValues[0] = "";
				ArrayHelper.concat(msgValues, "RedirectURI: ", redirectURI);
				dumper.writeString(ddlDebug, "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "ProcessOAuth2TokenRequest", msgValues[0]);
			}
			{
				TElDumper dumper = SBDumper.Dumper;
				TSBDumperDetailLevel ddlDebug = TSBDumperDetailLevel.ddlDebug;
				String[] msgValues = new String[1];
				ArrayHelper.initStringElement(msgValues, 0);
				msgValues[0] = "";
				ArrayHelper.concat(msgValues, "Scope: ", scope);
				dumper.writeString(ddlDebug, "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "ProcessOAuth2TokenRequest", msgValues[0]);
			}
			{
				TElDumper dumper = SBDumper.Dumper;
				TSBDumperDetailLevel ddlDebug = TSBDumperDetailLevel.ddlDebug;
				String[] msgValues = new String[1];
				ArrayHelper.initStringElement(msgValues, 0);
				msgValues[0] = "";
				ArrayHelper.concat(msgValues, "State: ", state);
				dumper.writeString(ddlDebug, "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "ProcessOAuth2TokenRequest", msgValues[0]);
			}
		}
		
		applicationInfo = FApplicationInfoStorage.find(clientID);
		if (applicationInfo != null) {
			if (!redirUriNonEmpty) {
				redirectURI = applicationInfo.getRedirectURI();
				redirUriNonEmpty = true;
			}
			if (!isRegisteredRedirectURI(applicationInfo, redirectURI)) {
				result = sendStatusCode(400);
			}
			else if (SBStrUtils.stringEquals(clientID, SBStrUtils.EmptyString)) {
				result = sendErrorViaRedirection(redirectURI, "invalid_request", state, TSBOAUTH2ErrorReportType.oerFragment);
			}
			else {
				if ((SBStrUtils.stringEquals(scope, SBStrUtils.EmptyString) || applicationInfo.getScopes().getCount() <= 0) || (applicationInfo.getScopes().indexOfName(scope) >= 0)) {
					scopeText = applicationInfo.getScopes().value(scope);
					if ((scopeText == null ? 0 : scopeText.length()) == 0) {
						scopeText = scope;
					}
					FCurrentSession.setAuthCode(SBRandom.sbRndString(FTokenLength));
					FCurrentSession.setAccessToken(SBRandom.sbRndString(FTokenLength));
					FCurrentSession.setRefreshToken(SBRandom.sbRndString(FTokenLength));
					FCurrentSession.setConfirmPostfix(SBRandom.sbRndString(32));
					FCurrentSession.setState(state);
					FCurrentSession.setGrantType(TSBOAuth2GrantType.oauthImplicit);
					if (redirUriNonEmpty) {
						FCurrentSession.setRedirectURL(redirectURI);
					}
					confirmPage = this.prepareConfirmationPage(applicationInfo.getName(), scopeText);
					result = sendPageWithStatusCode(200, confirmPage);
					{
						byte[][] arrayRef = new byte[1][];
						ArrayHelper.initBytesElement(arrayRef, 0);
						arrayRef[0] = confirmPage;
						SBUtils.releaseArray(arrayRef);
					}
					{
						String[] stringRef = new String[1];
						ArrayHelper.initStringElement(stringRef, 0);
						stringRef[0] = clientID;
						SBUtils.releaseString(stringRef);
					}
					{
						String[] stringRef = new String[1];
						ArrayHelper.initStringElement(stringRef, 0);
						stringRef[0] = redirectURI;
						SBUtils.releaseString(stringRef);
					}
					{
						String[] stringRef = new String[1];
						ArrayHelper.initStringElement(stringRef, 0);
						stringRef[0] = scope;
						SBUtils.releaseString(stringRef);
					}
					{
						String[] stringRef = new String[1];
						ArrayHelper.initStringElement(stringRef, 0);
						stringRef[0] = scopeText;
						SBUtils.releaseString(stringRef);
					}
					{
						String[] stringRef = new String[1];
						ArrayHelper.initStringElement(stringRef, 0);
						stringRef[0] = state;
						SBUtils.releaseString(stringRef);
					}
					{
						TElDumper dumper = SBDumper.Dumper;
						b = (dumper != null) && (dumper.getLevel().fpcOrdinal() != 0);
					}
					if (b) {
						{
							TElDumper dumper = SBDumper.Dumper;
							TSBDumperDetailLevel ddlDebug = TSBDumperDetailLevel.ddlDebug;
							String[] msgValues = new String[1];
							ArrayHelper.initStringElement(msgValues, 0);
							msgValues[0] = "";
							ArrayHelper.concat(msgValues, "Result: ", SBUtils.sbBoolToStr(result));
							dumper.writeString(ddlDebug, "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "ProcessOAuth2TokenRequest", msgValues[0]);
						}
					}
					return result;
				}
				else {
					result = sendErrorViaRedirection(redirectURI, "invalid_scope", state, TSBOAUTH2ErrorReportType.oerFragment);
				}
			}
		}
		else {
			result = sendStatusCode(400);
		}
		return result;
	}

	public final int processRawData(byte[] data, int offset, int length) throws Exception {
		int result;
		byte[] inBuf;
		boolean b;
		result = 0;
		inBuf = new byte[0];
		switch (FConnStage.fpcOrdinal())
		{
			case 0: // request header
				if (FCurrentRequestParams == null) {
					FCurrentRequestParams = new TElHTTPServerRequestParams();
				}
				inBuf = (byte[])ArrayHelper.resizeArray(inBuf, new byte[length], false, true);
				SBUtils.sbMove(data, offset, inBuf, 0, length);
				{
					TElDumper dumper = SBDumper.Dumper;
					b = (dumper != null) && (dumper.getLevel().fpcOrdinal() != 0);
				}
				if (b) {
					{
						TElDumper dumper = SBDumper.Dumper;
						TSBDumperDetailLevel ddlTrace = TSBDumperDetailLevel.ddlTrace;
						dumper.writeString(ddlTrace, "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "ProcessRawData", "InBuffer:");
					}
					SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "ProcessRawData", inBuf, 0, length);
				}
				
				length = this.parseHeader(inBuf, offset, length);
				{
					byte[][] arrayRef = new byte[1][];
					ArrayHelper.initBytesElement(arrayRef, 0);
					arrayRef[0] = inBuf;
					SBUtils.releaseArray(arrayRef);
				}
				if (length > 0) {
					result = length - offset;
				}
				break;
			case 1: // request body
				result = this.processTransferEncodedData(data, offset, length);
				break;
			case 2: // raw data
				if ((offset > 0) || ((data != null ? data.length : 0) > offset + length)) {
					inBuf = (byte[])ArrayHelper.resizeArray(inBuf, new byte[length], false, true);
					SBUtils.sbMove(data, offset, inBuf, 0, length);
					{
						TElDumper dumper = SBDumper.Dumper;
						b = (dumper != null) && (dumper.getLevel().fpcOrdinal() != 0);
					}
					if (b) {
						{
							TElDumper dumper = SBDumper.Dumper;
							TSBDumperDetailLevel ddlTrace = TSBDumperDetailLevel.ddlTrace;
							dumper.writeString(ddlTrace, "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "ProcessRawData", "InBuffer:");
						}
						SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "ProcessRawData", inBuf, 0, length);
					}
					
					this.doData(inBuf);
					{
						byte[][] arrayRef = new byte[1][];
						ArrayHelper.initBytesElement(arrayRef, 0);
						arrayRef[0] = inBuf;
						SBUtils.releaseArray(arrayRef);
					}
				}
				else {
					this.doData(data);
				}
				result = length;
				break;
		}
		return result;
	}

	public final int processTransferEncodedData(byte[] data, int offset, int length) {
		int result;
		byte[] outBuf;
		int[] decodedLength;
		TSBBoolean done;
		boolean b;
		result = 0;
		done = new TSBBoolean();
		outBuf = new byte[0];
		{
			TElDumper dumper = SBDumper.Dumper;
			b = (dumper != null) && (dumper.getLevel().fpcOrdinal() != 0);
		}
		if (b) {
			{
				TElDumper dumper = SBDumper.Dumper;
				TSBDumperDetailLevel ddlTrace = TSBDumperDetailLevel.ddlTrace;
				dumper.writeString(ddlTrace, "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "ProcessTransferEncodedData", "InBuffer:");
			}
			SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "ProcessTransferEncodedData", data, offset, length);
		}
		
		TSBBoolean.assign(false).fpcDeepCopy(done);
		if (FCurrentRequestParams.FChunked) {
			decodedLength = new int[]{0};
			outBuf = FReqChunkedProcessor.decodeData(data, offset, length, decodedLength, done);
			result = decodedLength[0];
			if ((outBuf != null ? outBuf.length : 0) > 0) {
				this.processContentEncodedData(outBuf, 0, outBuf != null ? outBuf.length : 0);
			}
			if (TSBBoolean.assign(done)) {
				this.doRequestBodyReceived(FCurrentRequestParams);
				Object[] objectRef = {FCurrentRequestParams};
				SBUtils.freeAndNil(objectRef);
				FCurrentRequestParams = (TElHTTPServerRequestParams)objectRef[0];
				FConnStage = TSBHTTPServerConnStage.csHeader;
			}
		}
		else {
			if (FCurrentRequestParams.getContentLength() != -1L) {
				length = (int)SBUtils.min(length, FCurrentRequestParams.getContentLength() - FCurrentRequestParams.FContentReceived);
			}
			if (length != 0) {
				result = this.processContentEncodedData(data, offset, length);
				FCurrentRequestParams.FContentReceived = FCurrentRequestParams.FContentReceived + result;
			}
		}
		{
			byte[][] arrayRef = new byte[1][];
			ArrayHelper.initBytesElement(arrayRef, 0);
			arrayRef[0] = outBuf;
			SBUtils.releaseArray(arrayRef);
		}
		return result;
	}

	@Override
	public final void removeCertTypeHandler(TElSSLCertificateTypeHandler certTypeHandler) {
		FServer.removeCertTypeHandler(certTypeHandler);
	}

	public final String removeURLParams(String URL) {
		String result;
		int i;
		result = URL;
		i = SBStrUtils.stringIndexOf(URL, '?');
		if (i >= 1) {
			result = SBStrUtils.stringRemove(URL, i);
		}
		return result;
	}

	private boolean isRegisteredRedirectURI(TElHTTPOAuth2ApplicationInfo applicationInfo, String redirectURI) {
		String registered = applicationInfo.getRedirectURI();
		if ((registered == null ? 0 : registered.length()) == 0) {
			return true;
		}
		return SBStrUtils.stringEquals(registered, redirectURI);
	}

}
