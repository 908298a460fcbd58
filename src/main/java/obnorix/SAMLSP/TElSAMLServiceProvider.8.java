package obnorix.SAMLSP;

import runtime.ArrayHelper;
import obnorix.Base.EElLicenseError;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElDumper;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElStringList;
import obnorix.Base.TElStringTokenizer;
import obnorix.Base.TElTransportControlBase;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBString;
import obnorix.HTTPServer.TElHTTPServerRequestParams;
import obnorix.HTTPServer.TElHTTPServerResponseParams;
import obnorix.SAMLCommon.TElCustomSessionManager;
import obnorix.SAMLCommon.TSBSAMLSessionEvent;

public class TElSAMLServiceProvider extends TElTransportControlBase 
{

	protected TElHTTPServerRequestParams FCurrentRequest;
	protected TElHTTPServerResponseParams FCurrentResponse;
	protected TElSAMLSPSession FCurrentSession;
	protected boolean FDestroySession;
	protected boolean FProtected;
	protected String FRelayState;
	protected TElCustomSessionManager FSessionMgr;
	protected boolean FSupplyResource;

	protected TSBString FErrorRedirectLocation = new TSBString();
	protected TSBSAMLSessionEvent FOnSessionCreate = new TSBSAMLSessionEvent();

	protected TElMemoryStream FData = new TElMemoryStream();
	protected TElMemoryStream FResponse = new TElMemoryStream();

	protected String FRequestedPath;

	protected String FSessionCookieName;
	protected String FSAMLSessionCookieName;
	protected int FSessionTTL;

	
	/**
	 * Fills the three one-element holders with the session cookie, the SAML session cookie and the
	 * "Path" value from the current request. Each starts as an empty string, so a missing cookie
	 * yields "" rather than null.
	 */
	public final void processCookies(String[] sessionCookie, String[] samlSessionCookie, String[] requestedPath) {
		try {
			sessionCookie[0] = null;
			samlSessionCookie[0] = null;
			requestedPath[0] = null;
			sessionCookie[0] = SBStrUtils.EmptyString;
			samlSessionCookie[0] = SBStrUtils.EmptyString;
			requestedPath[0] = SBStrUtils.EmptyString;

			String cookieName;
			String cookieValue;
			TElStringTokenizer tokenizer = new TElStringTokenizer();
			try {
				// Splits each Cookie header on ';' and ','. Quoted text is kept whole, so
				// separators inside double quotes do not split a pair.
				tokenizer.setDelimiters(";,");
				tokenizer.setOpeningQuote((char)34);
				tokenizer.setClosingQuote((char)34);
				tokenizer.setTrimQuotes(false);
				tokenizer.setTrimSpaces(true);
				tokenizer.setReturnEmptyTokens(false);

				cookieName = "";
				cookieValue = "";

				TElStringTokenizer subtokenizer = new TElStringTokenizer();
				try {
					subtokenizer.setDelimiters("=");
					subtokenizer.setTrimQuotes(true);
					// Empty tokens are kept so "name=" gives an empty value instead of skipping
					// the pair.
					subtokenizer.setReturnEmptyTokens(true);
					int count = FCurrentRequest.getCookies().getCount();

					for (int i = 0; i <= count - 1; i++) {
						tokenizer.setSourceString(FCurrentRequest.getCookies().getString(i));
						TElStringList cookies = tokenizer.getAll();
						try {
							int cookieCount = cookies.getCount();
							for (int j = 0; j <= cookieCount - 1; j++) {
								subtokenizer.setSourceString(cookies.getString(j));
								String[] nameHolder = new String[1];
								ArrayHelper.initStrings(nameHolder,0);
								nameHolder[0] = cookieName;
								boolean hasName = subtokenizer.getNext(nameHolder);
								cookieName = nameHolder[0];
								if (hasName) {
									String[] valueHolder = new String[1];
									ArrayHelper.initStrings(valueHolder,0);
									valueHolder[0] = cookieValue;
									boolean hasValue = subtokenizer.getNext(valueHolder);
									cookieValue = valueHolder[0];
									if (hasValue) {
										// Every header and pair is scanned with no early exit, so
										// when a name repeats, the last occurrence wins.
										if (SBStrUtils.stringEquals(FSessionCookieName, cookieName))
											sessionCookie[0] = cookieValue;
										else
											if (SBStrUtils.stringEquals(FSAMLSessionCookieName, cookieName))
												samlSessionCookie[0] = cookieValue;
											else
												if (SBStrUtils.stringEquals("Path", cookieName))
													requestedPath[0] = cookieValue;
									}
								}
							}
						} finally {
							SBUtils.freeAndNil(new Object[] {cookies});
						}          
					}
				} finally {
					SBUtils.freeAndNil(new Object[] {subtokenizer});
				}
			} finally {
				SBUtils.freeAndNil(new Object[] {tokenizer});
			}

			TElDumper dumper = SBDumper.Dumper;
			if ((dumper != null) && (dumper.getLevel().fpcOrdinal() != 0)) {
				TElDumper temp4 = SBDumper.Dumper;
				String[] temp0 = new String[1];
				ArrayHelper.initStrings(temp0,0);
				temp0[0] = "";
				ArrayHelper.concat(temp0, "Session: ", sessionCookie[0]);
				temp4.writeString(TSBDumperDetailLevel.ddlDebug, "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "ProcessCookies", temp0[0]);
				TElDumper temp1 = SBDumper.Dumper;
				String[] temp2 = new String[1];
				ArrayHelper.initStrings(temp2,0);
				temp2[0] = "";
				ArrayHelper.concat(temp2, "SAMLSession: ", samlSessionCookie[0]);
				temp1.writeString(TSBDumperDetailLevel.ddlDebug, "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "ProcessCookies", temp2[0]);
				TElDumper temp5 = SBDumper.Dumper;
				String[] temp3 = new String[1];
				ArrayHelper.initStrings(temp3,0);
				temp3[0] = "";
				ArrayHelper.concat(temp3, "Path: ", requestedPath[0]);
				temp5.writeString(TSBDumperDetailLevel.ddlDebug, "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "ProcessCookies", temp3[0]);

			}
		} catch (Throwable undeclared$) {
			// Any failure, checked exceptions included, leaves this method through rethrow$, so
			// callers have no checked exception to declare.
			throw rethrow$(undeclared$);
		}
	}

	public final void processHeaders(TElHTTPServerRequestParams requestInfo, TSBBoolean accepted) throws Exception {
		String samlSessionId;
		String sessionId;
		// The license is checked before any state is touched, so a rejected call leaves the
		// current request, response and session as they were.
		SBUtils.checkLicenseKey();
		if ((SBUtils.swSLicenseKeySet() && (!SBUtils.swSPackageIncluded(25)))) {
			throw new EElLicenseError("Your ObnoRix license key doesn't enable the requested functionality. Please check if you have a license for the components that you are trying to use.");
		}
		TElDumper temp5 = SBDumper.Dumper;
		if ((temp5 != null) && (temp5.getLevel().fpcOrdinal() != 0)) {
			TElDumper temp6 = SBDumper.Dumper;
			String[] temp7 = new String[1];
			ArrayHelper.initStrings(temp7,0);
			temp7[0] = "";
			ArrayHelper.concat(temp7, "RequestInfo URL: ", requestInfo.getURL());
			temp6.writeString(TSBDumperDetailLevel.ddlDebug, "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "ProcessHeaders", temp7[0]);
			TElDumper temp8 = SBDumper.Dumper;
			String[] temp9 = new String[1];
			ArrayHelper.initStrings(temp9,0);
			temp9[0] = "";
			ArrayHelper.concat(temp9, "RequestInfo CustomMethod: ", requestInfo.getCustomMethod());
			temp8.writeString(TSBDumperDetailLevel.ddlDebug, "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "ProcessHeaders", temp9[0]);
			TElDumper temp10 = SBDumper.Dumper;
			String[] temp11 = new String[1];
			ArrayHelper.initStrings(temp11,0);
			temp11[0] = "";
			ArrayHelper.concat(temp11, "RequestInfo AuthMethod: ", requestInfo.getAuthMethod());
			temp10.writeString(TSBDumperDetailLevel.ddlDebug, "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "ProcessHeaders", temp11[0]);
			TElDumper temp12 = SBDumper.Dumper;
			String[] temp13 = new String[1];
			ArrayHelper.initStrings(temp13,0);
			temp13[0] = "";
			ArrayHelper.concat(temp13, "RequestInfo Method: ", SBStrUtils.intToStr(requestInfo.getMethod().fpcOrdinal()));
			temp12.writeString(TSBDumperDetailLevel.ddlDebug, "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "ProcessHeaders", temp13[0]);
			TElDumper temp14 = SBDumper.Dumper;
			String[] temp15 = new String[1];
			ArrayHelper.initStrings(temp15,0);
			temp15[0] = "";
			ArrayHelper.concat(temp15, "RequestInfo RequireAuth: ", SBUtils.sbBoolToStr(requestInfo.getRequireAuth()));
			temp14.writeString(TSBDumperDetailLevel.ddlDebug, "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "ProcessHeaders", temp15[0]);
			TElDumper temp16 = SBDumper.Dumper;
			String[] temp17 = new String[1];
			ArrayHelper.initStrings(temp17,0);
			temp17[0] = "";
			ArrayHelper.concat(temp17, "RequestInfo RequireOAuth2: ", SBUtils.sbBoolToStr(requestInfo.getRequireOAuth2()));
			temp16.writeString(TSBDumperDetailLevel.ddlDebug, "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "ProcessHeaders", temp17[0]);
		}
		// The session manager is required before any per-request state is reset.
		if (FSessionMgr == null) {
			throw new EElSAMLSPError("SessionManager property is not assigned");
		}

		FCurrentRequest = requestInfo;
		FCurrentResponse = new TElHTTPServerResponseParams();
		TElHTTPServerRequestParams temp0 = FCurrentRequest;
		// The URL is cut down to its path before the protection check and before it is stored on a
		// new session.
		temp0.setURL(SBSAMLServiceProvider.urlExtractPath(FCurrentRequest.getURL()));
		FCurrentResponse.setContentLength(0);
		FCurrentResponse.setUseChunkedTransfer(false);
		// The buffers are reused across requests and must be emptied so data from the previous
		// request does not leak into this one.
		FData.setLength(0);
		FResponse.setLength(0);
		TSBBoolean.assign(true).fpcDeepCopy(accepted);
		// The status stays 500 unless later processing sets another one.
		FCurrentResponse.setStatusCode(500);
		String temp13 = FCurrentRequest.getURL();
		FProtected = isResourceProtected(temp13);
		FSupplyResource = false;
		FRelayState = SBStrUtils.EmptyString;
		(TSBString.assign(SBStrUtils.EmptyString)).fpcDeepCopy(FErrorRedirectLocation);
		String[] temp280 = new String[1];
		ArrayHelper.initStrings(temp280,0);
		String[] temp281 = new String[1];
		ArrayHelper.initStrings(temp281,0);
		String[] temp282 = new String[1];
		ArrayHelper.initStrings(temp282,0);
		processCookies(temp280, temp281, temp282);
		sessionId = temp280[0];
		samlSessionId = temp281[0];
		FRequestedPath = temp282[0];
		int session = -1;
		FCurrentSession = null;
		FDestroySession = false;

		//Locate existing session by SAML session id
		if (((samlSessionId==null)?(0):(samlSessionId.length()))>0) {
			// A session found by the SAML session id takes precedence. The plain session id is
			// used only when that id is empty or unknown, since session stays -1 in both cases.
			session = findBySAMLSession(samlSessionId);
			if (session >= 0)
				FCurrentSession = (TElSAMLSPSession)(FSessionMgr.getSession(session));
		}
		//Fallback: Locate existing session by sessionId
		if (session < 0)
			if (((sessionId==null)?(0):(sessionId.length()))>0)
				FCurrentSession = (TElSAMLSPSession)(FSessionMgr.find(sessionId));

		//If we have a session, destroy it once it has expired
		if ((FCurrentSession != null)) {
			// Expiry applies only when the current time is strictly later than Expires; a session
			// at exactly its expiry time is kept.
			if ((SBUtils.dateTimeCompare(SBUtils.utcNow(), FCurrentSession.getExpires()) > 0))
				destroySession();
		}
		//Start new session
		if (FCurrentSession == null) {
			TElSAMLSPSession newSession = new TElSAMLSPSession();
			newSession.generate(FSessionTTL);
			newSession.setURL(FCurrentRequest.getURL());
			FSessionMgr.add(newSession);
			FCurrentSession = newSession;
			// The session is registered and set to the start stage before OnSessionCreate fires,
			// so the handler sees a session that is already stored.
			changeSessionStage(TSBSAMLSPStage.spsStart);
			TSBSAMLSessionEvent temp24 = FOnSessionCreate;
			if (temp24.method.handler != null)
				temp24.invoke(this, newSession);
		}
		//Requests with a body are not processed here
		if (FCurrentRequest.getContentLength() <= 0) {
			processRequest();
			sendResponse();
		}
		TElDumper temp25 = SBDumper.Dumper;
		if ((temp25 != null) && (temp25.getLevel().fpcOrdinal() != 0)) {
			TElDumper temp26 = SBDumper.Dumper;
			String[] temp27 = new String[1];
			ArrayHelper.initStrings(temp27,0);
			temp27[0] = "";
			ArrayHelper.concat(temp27, "Accepted: ", SBUtils.sbBoolToStr(TSBBoolean.assign(accepted)));
			temp26.writeString(TSBDumperDetailLevel.ddlDebug, "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "ProcessHeaders", temp27[0]);
		}
	}
}
