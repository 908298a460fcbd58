package obnorix.HTTPServer;
import helpers.ArrayHelper;

import obnorix.Base.EConvertError;
import obnorix.Base.SBDumper;
import obnorix.Base.SBEncoding;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElDumper;
import obnorix.Base.TElStringList;
import obnorix.Base.TElTransportControlBase;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBString;
import obnorix.HTTPCommon.TElHTTPChunkedProcessor;
import obnorix.HTTPCommon.TElHTTPCompressedProcessor;
import obnorix.HTTPCommon.TSBHTTPAuthMechanism;
import obnorix.SSLCommon.IElSSLCertificateHandlerContainer;
import obnorix.SSLCommon.TElSSLCertificateTypeHandler;
import obnorix.SSLServer.TElSSLServer;

public class TElHTTPSServer extends TElTransportControlBase implements IElSSLCertificateHandlerContainer {

	protected TElHTTPOAuth2CustomApplicationStorage FApplicationInfoStorage;

	protected TElHTTPServerRequestParams FCurrentRequestParams;
	protected TElHTTPServerResponseParams FCurrentResponseParams;
	protected byte[] FInBuffer;
	protected TElSSLServer FServer;

	protected TElHTTPChunkedProcessor FReqChunkedProcessor;
	protected TElHTTPChunkedProcessor FRespChunkedProcessor;
	protected TElHTTPCompressedProcessor FReqCompressedProcessor;
	protected TElHTTPCompressedProcessor FRespCompressedProcessor;

	protected TElWebSocketServer FWSServer;
	protected String FLoginURL;
	protected String FLogoutURL;

	protected String FAuthFormTemplate;

	protected String FSessionCookieName;

	protected TElHTTPSession FCurrentSession;

	protected String FAuthFormLoginFieldName;
	protected String FAuthFormPasswordFieldName;
	protected String FCSRFFieldName;
	protected String FAfterLogoutPage;

	protected String FAuthorizationURL;
	protected String FTokenURL;
	protected String FAuthDenyURL;
	protected String FAuthAllowURL;

	protected String FConfirmPageTemplate;
	protected String FCurrentCookie;
	protected String FTokenType;

	protected String FAuthorizationDeniedPage;

	public final void addAuthHeaders(TElStringList SendHeaders, boolean reauthenticate) {
		if (getAuthBasic()) {
			String[] headerArr = new String[1];
			ArrayHelper.nullify(headerArr, 0);
			headerArr[0] = "";
			String[] parts = new String[3];
			ArrayHelper.nullify(parts, 0);
			parts[0] = "WWW-Authenticate: Basic realm=\"";
			parts[1] = getAuthRealm();
			parts[2] = "\"";
			ArrayHelper.concatAll(headerArr, parts);
			SendHeaders.add(headerArr[0]);
		}

		if (getAuthDigest()) {
			String[] headerArr = new String[1];
			ArrayHelper.nullify(headerArr, 0);
			headerArr[0] = "";
			String[] parts = new String[3];
			ArrayHelper.nullify(parts, 0);
			parts[0] = "WWW-Authenticate: Digest realm=\"";
			parts[1] = getAuthRealm();
			parts[2] = "\", qop=\"auth\", nonce=\"";
			ArrayHelper.concatAll(headerArr, parts);
			String header = headerArr[0];

			// nonce: random hex padded to 10 characters, combined with the encoded current UTC time
			byte[] Nonce = SBHTTPSServer.generateRandomArray(5);
			String nonceHex = SBStrUtils.lowerCase(SBUtils.binaryToString(Nonce));
			String Dt = SBEncoding.base64EncodeString(SBUtils.dateTimeToUTCTime(SBUtils.dateTimeUtcNow(), false), true);
			String[] nonceArr = new String[1];
			ArrayHelper.nullify(nonceArr, 0);
			nonceArr[0] = nonceHex;
			int nonceLength = nonceHex == null ? 0 : nonceHex.length();
			char padChar = (char) 0x30;
			ArrayHelper.concat(nonceArr, Dt, SBStrUtils.suffixString(nonceHex, 10 - nonceLength, padChar));
			String nonce = nonceArr[0];

			headerArr = new String[1];
			ArrayHelper.nullify(headerArr, 0);
			headerArr[0] = header;
			parts = new String[3];
			ArrayHelper.nullify(parts, 0);
			parts[0] = header;
			parts[1] = nonce;
			parts[2] = "\", opaque=\"";
			ArrayHelper.concatAll(headerArr, parts);
			header = headerArr[0];

			byte[][] abArray = new byte[1][];
			ArrayHelper.nullifyBytes(abArray, 0);
			abArray[0] = Nonce;
			SBUtils.releaseArray(abArray);
			String[] aStrArray = new String[1];
			ArrayHelper.nullify(aStrArray, 0);
			aStrArray[0] = nonce;
			SBUtils.releaseString(aStrArray);

			byte[] buf = SBHTTPSServer.generateRandomArray(16);
			String opaque = SBStrUtils.lowerCase(SBUtils.binaryToString(buf));
			opaque = SBStrUtils.prefixString(opaque, 32 - (opaque == null ? 0 : opaque.length()), padChar);

			headerArr = new String[1];
			ArrayHelper.nullify(headerArr, 0);
			headerArr[0] = header;
			parts = new String[3];
			ArrayHelper.nullify(parts, 0);
			parts[0] = header;
			parts[1] = opaque;
			parts[2] = "\"";
			ArrayHelper.concatAll(headerArr, parts);
			header = headerArr[0];

			if (reauthenticate) {
				headerArr = new String[1];
				ArrayHelper.nullify(headerArr, 0);
				headerArr[0] = header;
				ArrayHelper.concat(headerArr, header, ", stale=TRUE");
				header = headerArr[0];
			}

			SendHeaders.add(header);

			abArray = new byte[1][];
			ArrayHelper.nullifyBytes(abArray, 0);
			abArray[0] = buf;
			SBUtils.releaseArray(abArray);
			aStrArray = new String[1];
			ArrayHelper.nullify(aStrArray, 0);
			aStrArray[0] = opaque;
			SBUtils.releaseString(aStrArray);
		}
	}

	@Override
	public final void addCertTypeHandler(TElSSLCertificateTypeHandler handler) {
		FServer.addCertTypeHandler(handler);
	}

	public final void assignTLSParamsFromTemplate(TElSSLServer aTemplate) throws EConvertError {
		FServer.assignFromTemplate(aTemplate);
	}

	public final boolean checkAuthorization() {
		boolean result = true;
		if (FCurrentRequestParams.getRequireAuth() && !(FCurrentRequestParams.getSkipAuth())) {
			if (!(getAuthWebForm())) {
				if (!(SBStrUtils.stringIsEmpty(FCurrentRequestParams.getAuthorization()))) {
					if (getAuthBasic() && SBStrUtils.stringStartsWith(SBStrUtils.stringToUpper(FCurrentRequestParams.getAuthorization()), "BASIC")) {
						result = TSBBoolean.assign(checkBasicAuth(SBStrUtils.stringSubstring(FCurrentRequestParams.getAuthorization(), 7)));
					} else if (getAuthDigest() && SBStrUtils.stringStartsWith(SBStrUtils.stringToUpper(FCurrentRequestParams.getAuthorization()), "DIGEST")) {
						result = TSBBoolean.assign(checkDigestAuth(SBStrUtils.stringSubstring(FCurrentRequestParams.getAuthorization(), 8)));
					} else {
						result = false;
					}
				} else {
					result = false;
					sendAuthRequired(false);
				}
			} else {
				TElHTTPSession session = FCurrentSession;
				// a request without a session or with an unauthenticated session is refused
				if (session == null || !session.getAuthenticated()) {
					result = false;
					sendAuthRequiredPage();
				}
			}
		}
		return result;
	}

	public final TSBBoolean checkBasicAuth(String UserParams) {
		TSBBoolean authed = new TSBBoolean();
		TSBString pwrd = new TSBString();

		TElDumper dumper = SBDumper.Dumper;
		if (dumper != null && dumper.getLevel().fpcOrdinal() > 0) {
			String[] logLine = new String[1];
			ArrayHelper.nullify(logLine, 0);
			logLine[0] = "";
			// the parameters hold the encoded password
			ArrayHelper.concat(logLine, "UserParams: ", "<hidden>");
			dumper.writeString(TSBDumperDetailLevel.ddlDebug, "HTTPServer", "SBHTTPSServer", "TElHTTPSServer",
							   "CheckBasicAuth", logLine[0]);
		}
		
		String authParams = SBEncoding.base64DecodeString(UserParams);

		String UserName;
		String password;
		{
			String[] apStrArray = new String[1];
			ArrayHelper.nullify(apStrArray, 0);
			String[] apStrArray2 = new String[1];
			ArrayHelper.nullify(apStrArray2, 0);
			SBStrUtils.stringSplitPV(authParams, apStrArray, apStrArray2, ':');
			UserName = apStrArray[0];
			password = apStrArray2[0];
		}
		FCurrentRequestParams.setUsername(UserName);
		TSBBoolean.assign(false).fpcDeepCopy(authed);
		TSBString.assign(password).fpcDeepCopy(pwrd);
		TSBString userNameStr = new TSBString();
		TSBString.assign(UserName).fpcDeepCopy(userNameStr);
		doVerifyUserAuthInfo(TSBHTTPAuthMechanism.hamBasic, userNameStr, pwrd, authed);

		if (TSBBoolean.not(authed)) {
			sendAuthRequired(false);
		}

		SBUtils.releaseString(pwrd);

		dumper = SBDumper.Dumper;
		if (dumper != null && dumper.getLevel().fpcOrdinal() > 0) {
			String[] logLine = new String[1];
			ArrayHelper.nullify(logLine, 0);
			logLine[0] = "";
			ArrayHelper.concat(logLine, "Result: ", SBUtils.sbBoolToStr(TSBBoolean.assign(authed)));
			dumper.writeString(TSBDumperDetailLevel.ddlDebug, "HTTPServer", "SBHTTPSServer", "TElHTTPSServer",
							   "CheckBasicAuth", logLine[0]);
		}

		return authed;
	}

	public final boolean checkBasicAuthForOAuth2(String[] ClientID) {
		boolean result = false;
		ClientID[0] = null;

		TElHTTPOAuth2ApplicationInfo appInfo;
		if (!(SBStrUtils.stringIsEmpty(FCurrentRequestParams.getAuthorization()))) {
			if (SBStrUtils.stringStartsWith(SBStrUtils.stringToUpper(FCurrentRequestParams.getAuthorization()), "BASIC")) {
				String params = SBStrUtils.stringSubstring(FCurrentRequestParams.getAuthorization(), 7);
				String authParams = SBEncoding.base64DecodeString(params);

				{
					String[] apStrArray = new String[1];
					ArrayHelper.nullify(apStrArray, 0);
					String[] apStrArray2 = new String[1];
					ArrayHelper.nullify(apStrArray2, 0);
					SBStrUtils.stringSplitPV(authParams, apStrArray, apStrArray2, ':');
					ClientID[0] = apStrArray[0];
					String pwrd = apStrArray2[0];

					appInfo = FApplicationInfoStorage.find(ClientID[0]);
					if (appInfo == null || !SBStrUtils.stringEquals(pwrd, appInfo.getClientSecret())) {
						result = false;
					} else {
						result = true;
					}

					String[] aStrArray = new String[1];
					ArrayHelper.nullify(aStrArray, 0);
					aStrArray[0] = params;
					SBUtils.releaseString(aStrArray);

					aStrArray = new String[1];
					ArrayHelper.nullify(aStrArray, 0);
					aStrArray[0] = authParams;
					SBUtils.releaseString(aStrArray);

					aStrArray = new String[1];
					ArrayHelper.nullify(aStrArray, 0);
					aStrArray[0] = ClientID[0];
					SBUtils.releaseString(aStrArray);
					ClientID[0] = aStrArray[0];

					aStrArray = new String[1];
					ArrayHelper.nullify(aStrArray, 0);
					aStrArray[0] = pwrd;
					SBUtils.releaseString(aStrArray);
				}
				TElDumper dumper = SBDumper.Dumper;
				if (dumper != null && dumper.getLevel().fpcOrdinal() > 0) {
					String[] logLine = new String[1];
					ArrayHelper.nullify(logLine, 0);
					logLine[0] = "";
					ArrayHelper.concat(logLine, "ClientID: ", ClientID[0]);
					dumper.writeString(TSBDumperDetailLevel.ddlDebug, "HTTPServer", "SBHTTPSServer", "TElHTTPSServer",
									   "CheckBasicAuthForOAuth2", logLine[0]);
					logLine = new String[1];
					ArrayHelper.nullify(logLine, 0);
					logLine[0] = "";
					ArrayHelper.concat(logLine, "Result: ", SBUtils.sbBoolToStr(result));
					dumper.writeString(TSBDumperDetailLevel.ddlDebug, "HTTPServer", "SBHTTPSServer", "TElHTTPSServer",
									   "CheckBasicAuthForOAuth2", logLine[0]);
				}
			}
		} else {
			result = true;
		}

		return result;
	}

	public final TSBBoolean checkDigestAuth(String UserParams) {
		TSBBoolean authed = new TSBBoolean();
		TSBString pwrd = new TSBString();
		TSBString pwrdH1 = new TSBString();

		TElDumper dumper = SBDumper.Dumper;
		if (dumper != null && dumper.getLevel().fpcOrdinal() > 0) {
			String[] logLine = new String[1];
			ArrayHelper.nullify(logLine, 0);
			logLine[0] = "";
			ArrayHelper.concat(logLine, "UserParams: ", UserParams);
			dumper.writeString(TSBDumperDetailLevel.ddlDebug, "HTTPServer", "SBHTTPSServer", "TElHTTPSServer",
							   "CheckDigestAuth", logLine[0]);
		}
		
		TElDigestAuth Auth = new TElDigestAuth();
		try {
			Auth.setRequestMethod(FCurrentRequestParams.FMethodStr);
			Auth.init(UserParams);
			TSBBoolean.assign(false).fpcDeepCopy(authed);
			if (ArrayHelper.compare(Auth.getRequestURI(), FCurrentRequestParams.getURL()) != 0) {
				sendAuthRequired(false);
			} else {
				FCurrentRequestParams.setUsername(Auth.getUserName());
				doGetUserDigestAuthInfo(Auth.getUserName(), false, pwrd, authed);
				// no plain password given: ask for the precomputed H(A1) instead
				if (TSBBoolean.and(authed, TSBString.equal(pwrd, ""))) {
					TSBString.assign("").fpcDeepCopy(pwrdH1);
					doGetUserDigestAuthInfo(Auth.getUserName(), true, pwrdH1, authed);
					if (TSBBoolean.assign(authed)) {
						pwrdH1.fpcDeepCopy(Auth.FPassword);
					}
				}
				if (TSBBoolean.assign(authed)) {
					String ha1 = Auth.calcHash(TSBString.assign(pwrd));

					TSBBoolean.assign(ArrayHelper.compare(ha1, Auth.getResponse()) == 0).fpcDeepCopy(authed);
					String[] aStrArray = new String[1];
					ArrayHelper.nullify(aStrArray, 0);
					aStrArray[0] = ha1;
					SBUtils.releaseString(aStrArray);
					if (TSBBoolean.assign(authed)) {
						TSBBoolean.assign(validateDigestNonce(Auth.getNonce())).fpcDeepCopy(authed);
					} else {
						sendAuthRequired(false);
					}
				} else {
					sendAuthRequired(false);
				}
			}
		} finally {
			Object[] TempObject = {Auth};
			SBUtils.freeAndNil(TempObject);
		}

		dumper = SBDumper.Dumper;
		if (dumper != null && dumper.getLevel().fpcOrdinal() > 0) {
			String[] logLine = new String[1];
			ArrayHelper.nullify(logLine, 0);
			logLine[0] = "";
			ArrayHelper.concat(logLine, "Result: ", SBUtils.sbBoolToStr(TSBBoolean.assign(authed)));
			dumper.writeString(TSBDumperDetailLevel.ddlDebug, "HTTPServer", "SBHTTPSServer", "TElHTTPSServer",
							   "CheckDigestAuth", logLine[0]);
		}

		return authed;
	}

	@Override
	public void Destroy() {
		Object[] TempObject;
		if (FWSServer != null) {
			TempObject = new Object[] {FWSServer};
			SBUtils.freeAndNil(TempObject);
			FWSServer = (TElWebSocketServer) TempObject[0];
		}

		TempObject = new Object[] {FServer};
		SBUtils.freeAndNil(TempObject);
		FServer = (TElSSLServer) TempObject[0];

		TempObject = new Object[] {FCurrentRequestParams};
		SBUtils.freeAndNil(TempObject);
		FCurrentRequestParams = (TElHTTPServerRequestParams) TempObject[0];

		TempObject = new Object[] {FCurrentResponseParams};
		SBUtils.freeAndNil(TempObject);
		FCurrentResponseParams = (TElHTTPServerResponseParams) TempObject[0];

		TempObject = new Object[] {FReqChunkedProcessor};
		SBUtils.freeAndNil(TempObject);
		FReqChunkedProcessor = (TElHTTPChunkedProcessor) TempObject[0];

		TempObject = new Object[] {FRespChunkedProcessor};
		SBUtils.freeAndNil(TempObject);
		FRespChunkedProcessor = (TElHTTPChunkedProcessor) TempObject[0];

		TempObject = new Object[] {FReqCompressedProcessor};
		SBUtils.freeAndNil(TempObject);
		FReqCompressedProcessor = (TElHTTPCompressedProcessor) TempObject[0];

		TempObject = new Object[] {FRespCompressedProcessor};
		SBUtils.freeAndNil(TempObject);
		FRespCompressedProcessor = (TElHTTPCompressedProcessor) TempObject[0];

		byte[][] abArray = new byte[1][];
		ArrayHelper.nullifyBytes(abArray, 0);
		abArray[0] = FInBuffer;
		SBUtils.releaseArray(abArray);
		FInBuffer = abArray[0];

		String[] aStrArray;
		aStrArray = new String[1];
		ArrayHelper.nullify(aStrArray, 0);
		aStrArray[0] = FLoginURL;
		SBUtils.releaseString(aStrArray);
		FLoginURL = aStrArray[0];

		aStrArray = new String[1];
		ArrayHelper.nullify(aStrArray, 0);
		aStrArray[0] = FLogoutURL;
		SBUtils.releaseString(aStrArray);
		FLogoutURL = aStrArray[0];

		aStrArray = new String[1];
		ArrayHelper.nullify(aStrArray, 0);
		aStrArray[0] = FAuthFormTemplate;
		SBUtils.releaseString(aStrArray);
		FAuthFormTemplate = aStrArray[0];

		aStrArray = new String[1];
		ArrayHelper.nullify(aStrArray, 0);
		aStrArray[0] = FSessionCookieName;
		SBUtils.releaseString(aStrArray);
		FSessionCookieName = aStrArray[0];

		aStrArray = new String[1];
		ArrayHelper.nullify(aStrArray, 0);
		aStrArray[0] = FAuthFormLoginFieldName;
		SBUtils.releaseString(aStrArray);
		FAuthFormLoginFieldName = aStrArray[0];

		aStrArray = new String[1];
		ArrayHelper.nullify(aStrArray, 0);
		aStrArray[0] = FAuthFormPasswordFieldName;
		SBUtils.releaseString(aStrArray);
		FAuthFormPasswordFieldName = aStrArray[0];

		aStrArray = new String[1];
		ArrayHelper.nullify(aStrArray, 0);
		aStrArray[0] = FAfterLogoutPage;
		SBUtils.releaseString(aStrArray);
		FAfterLogoutPage = aStrArray[0];

		aStrArray = new String[1];
		ArrayHelper.nullify(aStrArray, 0);
		aStrArray[0] = FAuthorizationURL;
		SBUtils.releaseString(aStrArray);
		FAuthorizationURL = aStrArray[0];

		aStrArray = new String[1];
		ArrayHelper.nullify(aStrArray, 0);
		aStrArray[0] = FConfirmPageTemplate;
		SBUtils.releaseString(aStrArray);
		FConfirmPageTemplate = aStrArray[0];

		aStrArray = new String[1];
		ArrayHelper.nullify(aStrArray, 0);
		aStrArray[0] = FAuthDenyURL;
		SBUtils.releaseString(aStrArray);
		FAuthDenyURL = aStrArray[0];

		aStrArray = new String[1];
		ArrayHelper.nullify(aStrArray, 0);
		aStrArray[0] = FAuthAllowURL;
		SBUtils.releaseString(aStrArray);
		FAuthAllowURL = aStrArray[0];

		aStrArray = new String[1];
		ArrayHelper.nullify(aStrArray, 0);
		aStrArray[0] = FCurrentCookie;
		SBUtils.releaseString(aStrArray);
		FCurrentCookie = aStrArray[0];

		aStrArray = new String[1];
		ArrayHelper.nullify(aStrArray, 0);
		aStrArray[0] = FTokenURL;
		SBUtils.releaseString(aStrArray);
		FTokenURL = aStrArray[0];

		aStrArray = new String[1];
		ArrayHelper.nullify(aStrArray, 0);
		aStrArray[0] = FTokenType;
		SBUtils.releaseString(aStrArray);
		FTokenType = aStrArray[0];

		aStrArray = new String[1];
		ArrayHelper.nullify(aStrArray, 0);
		aStrArray[0] = FAuthorizationDeniedPage;
		SBUtils.releaseString(aStrArray);
		FAuthorizationDeniedPage = aStrArray[0];

		aStrArray = new String[1];
		ArrayHelper.nullify(aStrArray, 0);
		aStrArray[0] = FCSRFFieldName;
		SBUtils.releaseString(aStrArray);
		FCSRFFieldName = aStrArray[0];

		super.Destroy();
	}
}
