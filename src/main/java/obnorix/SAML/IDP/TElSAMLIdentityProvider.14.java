package obnorix.SAML.IDP;
import support.ArrayHelper;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElDumper;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBInteger;
import obnorix.Base.TSBObject;
import obnorix.Base.TSBString;
import obnorix.HTTP.Server.TElHTTPSServer;
import obnorix.HTTP.Server.TElHTTPServerRequestParams;
import obnorix.HTTP.Server.TElHTTPServerResponseParams;
import obnorix.HTTP.TElHTTPUtils;
import obnorix.SAML.SBXMLSAMLCommon;
import obnorix.SAML.SBXMLSAMLCore;
import obnorix.SAML.TElSAMLArtifactResolveElement;
import obnorix.SAML.TElSAMLAttributeQueryElement;
import obnorix.SAML.TElSAMLAuthnRequestElement;
import obnorix.SAML.TElSAMLBaseProvider;
import obnorix.SAML.TElSAMLLogoutRequestElement;
import obnorix.SAML.TElSAMLRequestAbstractType;
import obnorix.SAML.TSBSAMLRequestProcessingResult;
import obnorix.SAML.TSBSAMLResourceRequestedEvent;
import obnorix.SAML.TSBSAMLSessionInfoNeededEvent;

/*
 * SAML IdP (SSO login provider) base component.
 */
public class TElSAMLIdentityProvider extends TElSAMLBaseProvider
{
	// Buffer size for receiving / transmitting data. Data received or sent
	// multiple times if it exceeds this value.
	static int sendBufferSize = 1048576;
	protected TSBSAMLSessionInfoNeededEvent FOnSessionInfoNeeded = new TSBSAMLSessionInfoNeededEvent();
	protected TElMemoryStream FData = new TElMemoryStream();
	protected TElMemoryStream FResponse = new TElMemoryStream();
	protected java.lang.String FSSO;
	protected java.lang.String FAQS;
	protected java.lang.String FIDPSSOPage;
	protected boolean FAllowIDPSSO;
	/**
	 * Write permission granted by the resource-requested handler for the current request.
	 */
	protected boolean FAllowWriting;
	protected TElHTTPServerRequestParams FCurrentRequest;
	protected TElHTTPServerResponseParams FCurrentResponse;
	protected TElSAMLIDPSession FCurrentSession;
	/**
	 * Set to true only after a resource was streamed in processRequest, and reset at the start of
	 * each call.
	 */
	protected boolean FResponseSent;
	/**
	 * Set when processRequest accepts a logout without parsing a request.
	 */
	protected boolean FDestroySession;

	/*
	 * Process the incoming request. Call this method on SSO/SLO endpoint calls.
	 * <p>
	 * CurrentRequest field should be set.
	 */

	public final void processRequest(TElHTTPSServer sender) throws Exception
	{
		TSBInteger resourceState = new TSBInteger();
		TSBBoolean readAllowed = new TSBBoolean();
		TSBBoolean seekAllowed = new TSBBoolean();
		TSBBoolean writeAllowed = new TSBBoolean();
		TSBObject resource = new TSBObject();
		TSBInteger rdBytes = new TSBInteger();
		java.lang.String[] skippedPaths = new String[0];
		ArrayHelper.initStringArray(skippedPaths, 0);
		byte[] SafeStorage = new byte[0];

		// Logging runs only when a dumper exists and its level ordinal is non-zero.
		if (!(SBDumper.Dumper == null)  &&  SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
			java.lang.String[] logLine = new java.lang.String[1];
			ArrayHelper.initStringArray(logLine, 0);
			logLine[0] = "";
			ArrayHelper.concat("FCurrentRequest URL: ", FCurrentRequest.getURL(), logLine);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLIDP", "SBSAMLIdentityProvider", "TElSAMLIdentityProvider", "ProcessRequest", logLine[0]);
		}

		// Cleared on every call. In this method only the resource streaming path sets it back to
		// true.
		FResponseSent = false;
		
		// The metadata URL is matched exactly and served before any stage or method check.
		if (SBStrUtils.stringEquals(FMetadataURL, FCurrentRequest.getURL()))
		{
			supplyMetadata();
			return;
		}

		// A negative result means no IdP SSO URL matched. Only the third branch below uses it.
		int idpURL = isIdPSSOURLRequested(FCurrentRequest.getURL());
		java.lang.String[] loginURL = new java.lang.String[1];
		ArrayHelper.initStringArray(loginURL, 0);
		loginURL[0] = "";
		ArrayHelper.concat(FSSO, "/login", loginURL);
		// Checked before any request parsing. A request to FSSO + "/login" with method ordinal 0
		// in stage 0, 1, 3 or 6 goes to processIdPSSORequest when FAllowIDPSSO is set.
		if (SBStrUtils.stringEquals(loginURL[0], FCurrentRequest.getURL())  && 
			(FCurrentRequest.getMethod().fpcOrdinal() == 0)  && 
			(FCurrentSession.getStage().fpcOrdinal() == 0  ||  FCurrentSession.getStage().fpcOrdinal() == 6  ||  FCurrentSession.getStage().fpcOrdinal() == 3  ||  FCurrentSession.getStage().fpcOrdinal() == 1)  && 
			FAllowIDPSSO)
		{
			processIdPSSORequest(sender);
			return;
		}
		else if (SBStrUtils.stringEquals(FIDPSSOPage, FCurrentRequest.getURL())  && 
			(FCurrentSession.getStage().fpcOrdinal() == 6)  && 
			FAllowIDPSSO  && 
			(FCurrentRequest.getMethod().fpcOrdinal() == 0))
		{
			sendCustomPage();
			return;
		}
		else if ((idpURL >= 0)  && 
			FAllowIDPSSO  && 
			(FCurrentRequest.getMethod().fpcOrdinal() == 0)  && 
			(FCurrentSession.getStage().fpcOrdinal() == 6))
		{
			processIdPSSOURL(idpURL);
			return;
		}
		
		TElSAMLRequestAbstractType request;
		int errCode;
		
		// Precedence groups this as (stage not 0 and not 6) or (URL under none of FSSO, FSLS,
		// FARS). The else branch thus runs only in stage 0 or 6, for a URL starting with one of
		// those three prefixes.
		if ((FCurrentSession.getStage().fpcOrdinal() != 0)         && 
				(FCurrentSession.getStage().fpcOrdinal() != 6)         || 
				((!SBStrUtils.stringStartsWith(FCurrentRequest.getURL(), FSSO))  && 
				 (!SBStrUtils.stringStartsWith(FCurrentRequest.getURL(), FSLS))  && 
				 (!SBStrUtils.stringStartsWith(FCurrentRequest.getURL(), FARS))))
		{
			java.lang.String[] challengeURL = new java.lang.String[1];
			ArrayHelper.initStringArray(challengeURL, 0);
			challengeURL[0] = "";
			ArrayHelper.concat(FSSO, "/login", challengeURL);
			/*
			 * Is this an active login form POST request?
			 */
			if (SBStrUtils.stringEquals(challengeURL[0], FCurrentRequest.getURL())  && 
				(FCurrentRequest.getMethod().fpcOrdinal() == 1)  && 
				(FCurrentSession.getStage().fpcOrdinal() == 3))
			{
				processChallenge(FCurrentSession.getCustomAuthFlow());
				return;
			}
			
			if (SBStrUtils.stringStartsWith(FCurrentRequest.getURL(), FSSO)  && 
				(FCurrentSession.getStage().fpcOrdinal() == 3))
			{
				/*
				 * Authentication in progress, only the SSO endpoint is accepted
				 */
				java.lang.String[] newRequestData = new java.lang.String[1];
				ArrayHelper.initStringArray(newRequestData, 0);
				// Only the SSO endpoint URL is passed as a possible destination while stage is 3.
				java.lang.String[] FCurrentRequestData = (java.lang.String[]) ArrayHelper.reallocArray(skippedPaths, newRequestData, false, true);
				FCurrentRequestData[0] = SBXMLSAMLCommon.composeEndpointURL(FURL, FSSO);
				byte[] privKey = SBUtils.emptyArray();
				TElSAMLRequestAbstractType[] loadedRequest = {null};
				int[] loadedErrCode = {0};
				loadRequest(FCurrentRequestData, privKey, loadedRequest, loadedErrCode);
				request = loadedRequest[0];
				errCode = loadedErrCode[0];
				if (request != null  &&  correctRequestType(request))
				{
					if (request instanceof TElSAMLAuthnRequestElement)
					{
						// 1-based position of '?', 0 when the URL has no query part
						int ind = SBStrUtils.stringIndexOf(FCurrentRequest.getURL(), (char) 63);
						java.lang.String authURL;
						// With no '?', or with '?' in first place, the whole URL is compared. For
						// "/idp/sso?SAMLRequest=x", ind is 9 and the 8 characters "/idp/sso" are
						// kept.
						if (ind <= 1)
							authURL = FCurrentRequest.getURL();
						else 
							authURL = SBStrUtils.stringSubstring(FCurrentRequest.getURL(), 1, ind - 1);
						// An AuthnRequest needs an exact path match with FSSO, unlike the prefix
						// check that routed it here.
						if (!SBStrUtils.stringEquals(authURL, FSSO))
						{
							java.lang.String[] errText = new java.lang.String[1];
							ArrayHelper.initStringArray(errText, 0);
							errText[0] = "";
							java.lang.String[] errParts = new java.lang.String[3];
							ArrayHelper.initStringArray(errParts, 0);
							errParts[0] = "AuthnRequest received at a wrong endpoint (";
							errParts[1] = authURL;
							errParts[2] = ")";
							ArrayHelper.concatArray(errText, errParts);
							reportError(749574, errText[0], true, false);
							setResponseStatus(400);
							return;
						}
						processAuthnRequest(sender, (TElSAMLAuthnRequestElement) request);
						return;
					}
					// Any other valid request type is refused with status 400 here, since only an
					// AuthnRequest is handled in stage 3.
					errCode = 400;
				}
				else if (errCode <= 0)
				{
					reportError(749574, "Unexpected request at SSO endpoint", true, false);
					setResponseStatus(400);
					return;
				}
				// Status is errCode from loadRequest when above 0, or 400 for a valid request that
				// is not an AuthnRequest.
				setResponseStatus(errCode);
				return;
			}
			
			/*
			 * Now processing the event
			 */
			TSBInteger.assign(1).fpcDeepCopy(resourceState);
			TSBBoolean.assign(false).fpcDeepCopy(readAllowed);
			TSBBoolean.assign(false).fpcDeepCopy(seekAllowed);
			TSBBoolean.assign(false).fpcDeepCopy(writeAllowed);
			TSBSAMLResourceRequestedEvent requestedEvent = FOnResourceRequested;
			if (requestedEvent.method.handler != null)
			{
				requestedEvent.invoke(this, FCurrentRequest.getURL(), FCurrentRequest.getMethod(), readAllowed, seekAllowed, writeAllowed, resourceState);
			}
			FAllowWriting = TSBBoolean.assign(writeAllowed);
			
			// A state of 3 left by the requested handler is reported as a cancellation, then falls
			// through to the 404 below.
			if (!TSBInteger.not_equal(resourceState, 3))
			{
				java.lang.String[] errText = new java.lang.String[1];
				ArrayHelper.initStringArray(errText, 0);
				errText[0] = "";
				java.lang.String[] errParts = new java.lang.String[3];
				ArrayHelper.initStringArray(errParts, 0);
				errParts[0] = "Request to ";
				errParts[1] = FCurrentRequest.getURL();
				errParts[2] = " cancelled by the user";
				ArrayHelper.concatArray(errText, errParts);
				reportError(749582, errText[0], true, false);
			}
			else if (FOnResourceOpen.method.handler != null)
			{
				java.lang.String target = getRequestedResourceURL();
				if (!(SBDumper.Dumper == null)  &&  SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
					java.lang.String[] logLine = new java.lang.String[1];
					ArrayHelper.initStringArray(logLine, 0);
					logLine[0] = "";
					ArrayHelper.concat("Supplying resource at  ", target, logLine);
					SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLIdP", "SBSAMLIdentityProvider", "TElSAMLIdentityProvider", "ProcessRequest", logLine[0]);
				}
				FOnResourceOpen.invoke(this, target, FCurrentRequest.getMethod(), resource);
				// A null resource from the open handler gives 404. It returns before the try
				// block, so the close handler is not called for it.
				if (!TSBObject.not_equal(resource, (Object) null))
				{
					setResponseStatus(404);
					return;
				}
				setResponseStatus(200);
				
				/*
				 * Pass the uploaded data to the resource if writing is allowed
				 */
				if (TSBBoolean.and((FCurrentRequest.getMethod().fpcOrdinal() == 1  || 
						FCurrentRequest.getMethod().fpcOrdinal() == 6)  &&  FData.getSize() > 0L, writeAllowed)  && 
						FOnResourceWrite.method.handler != null)
				{
					FData.setPosition(0L);
					while (true)
					{
						// The uploaded body goes to the write handler in chunks of at most
						// sendBufferSize bytes, each trimmed to the bytes actually read. A 2.5 MiB
						// body gives 1 MiB, 1 MiB and 0.5 MiB, then a zero read ends the loop and
						// FData is rewound.
						byte[] buffer = (byte[]) ArrayHelper.reallocArray(SafeStorage, new byte[sendBufferSize], false, true);
						TSBInteger.assign(FData.read(buffer, 0, buffer != null ? buffer.length : 0)).fpcDeepCopy(rdBytes);
						SafeStorage = (byte[]) ArrayHelper.reallocArray(buffer, new byte[TSBInteger.assign(rdBytes)], false, true);
						if (TSBInteger.greater(rdBytes, 0))
						{
							FOnResourceWrite.invoke(this, resource.value, SafeStorage);
						}
						if (TSBInteger.equal(rdBytes, 0))
						{
							FData.setPosition(0L);
							break;
						}
					}
				}
				
				// The session cookie is set only when a session ID exists. Expires is added only
				// for a positive FSessionTTL, giving for example "name=abc; Path=/; Expires=<HTTP
				// date>". Otherwise the cookie carries no expiry.
				java.lang.String session = FCurrentSession.getSession();
				if (session != null  &&  session.length() > 0)
				{
					java.lang.String[] cookieText = new java.lang.String[1];
					ArrayHelper.initStringArray(cookieText, 0);
					cookieText[0] = "";
					java.lang.String[] cookieParts = new java.lang.String[4];
					ArrayHelper.initStringArray(cookieParts, 0);
					cookieParts[0] = FSessionCookieName;
					cookieParts[1] = "=";
					cookieParts[2] = FCurrentSession.getSession();
					cookieParts[3] = "; Path=/";
					ArrayHelper.concatArray(cookieText, cookieParts);
					java.lang.String cookie = cookieText[0];
					if (FSessionTTL > 0)
					{
						java.lang.String expires = TElHTTPUtils.dateTimeToHTTPTime(FCurrentSession.getExpires());
						java.lang.String[] expiresText = new java.lang.String[1];
						ArrayHelper.initStringArray(expiresText, 0);
						expiresText[0] = cookie;
						java.lang.String[] expiresParts = new java.lang.String[3];
						ArrayHelper.initStringArray(expiresParts, 0);
						expiresParts[0] = cookie;
						expiresParts[1] = "; Expires=";
						expiresParts[2] = expires;
						ArrayHelper.concatArray(expiresText, expiresParts);
						cookie = expiresText[0];
						java.lang.String[] releasedExpires = new java.lang.String[1];
						ArrayHelper.initStringArray(releasedExpires, 0);
						releasedExpires[0] = expires;
						SBUtils.releaseString(releasedExpires);
					}
					FCurrentResponse.getCookies().add(cookie);
					java.lang.String[] releasedCookie = new java.lang.String[1];
					ArrayHelper.initStringArray(releasedCookie, 0);
					releasedCookie[0] = cookie;
					SBUtils.releaseString(releasedCookie);
				}
				
				/*
				 * OK, send it.
				 */
				FCurrentResponse.setUseChunkedTransfer(true);
				sender.sendResponseHeaders(FCurrentRequest, FCurrentResponse);
				byte[] sendBuffer = (byte[]) ArrayHelper.reallocArray(SafeStorage, new byte[sendBufferSize], false, true);
				try 
				{
					do
					{
						// rdBytes is reset to the buffer capacity on every pass, and the read
						// handler overwrites it with the bytes it filled. Streaming stops only
						// when the handler reports 0.
						TSBInteger.assign(sendBufferSize).fpcDeepCopy(rdBytes);
						FOnResourceRead.invoke(this, resource.value, sendBuffer, rdBytes);
						if (TSBInteger.greater(rdBytes, 0))
						{
							sender.sendResponseData(sendBuffer, 0, TSBInteger.assign(rdBytes));
						}
					}
					while (!TSBInteger.equal(rdBytes, 0));
				}
				finally
				{
					// Runs even if reading or sending throws, so the close handler is called for
					// every opened resource and the buffer is released.
					FOnResourceClose.invoke(this, resource.value);
					byte[][] releasedBuffer = new byte[1][];
					ArrayHelper.initByteArrays(releasedBuffer, 0);
					releasedBuffer[0] = sendBuffer;
					SBUtils.releaseArray(releasedBuffer);
				}
				FResponseSent = true;
				return;
			}
			// Reached after a cancellation or when no open handler is assigned.
			setResponseStatus(404);
		}
		else 
		{
			// A request under FSLS in stage 6 for which isGoogleNoLogout() is true skips request
			// parsing. The stage becomes logout-received, the session is marked for destruction
			// and the custom page is sent.
			if (FCurrentSession.getStage().fpcOrdinal() != 6  || 
					!SBStrUtils.stringStartsWith(FCurrentRequest.getURL(), FSLS)  || 
					!isGoogleNoLogout())
			{
				/*
				 * No session or attempting to start a new SSO while having a valid session
				 */
				java.lang.String[] newRequestData = new java.lang.String[3];
				ArrayHelper.initStringArray(newRequestData, 0);
				java.lang.String[] FCurrentRequestData = (java.lang.String[]) ArrayHelper.reallocArray(skippedPaths, newRequestData, false, true);
				// All three endpoints are offered when loading. The dispatch below then checks
				// that each request type arrived under its own endpoint prefix.
				FCurrentRequestData[0] = SBXMLSAMLCommon.composeEndpointURL(FURL, FSSO);
				FCurrentRequestData[1] = SBXMLSAMLCommon.composeEndpointURL(FURL, FSLS);
				FCurrentRequestData[2] = SBXMLSAMLCommon.composeEndpointURL(FURL, FARS);
				byte[] privKey = SBUtils.emptyArray();
				TElSAMLRequestAbstractType[] loadedRequest = {null};
				int[] loadedErrCode = {0};
				loadRequest(FCurrentRequestData, privKey, loadedRequest, loadedErrCode);
				request = loadedRequest[0];
				errCode = loadedErrCode[0];
				if (request != null  &&  correctRequestType(request))
				{
					java.lang.String errMsg;
					if (!(request instanceof TElSAMLAuthnRequestElement))
					{
						if (!(request instanceof TElSAMLLogoutRequestElement))
						{
							if (!(request instanceof TElSAMLArtifactResolveElement))
							{
								if (!(request instanceof TElSAMLAttributeQueryElement))
								{
									processUnknownRequest();
									return;
								}
								if (SBStrUtils.stringStartsWith(FCurrentRequest.getURL(), FAQS))
								{
									processAttributeQueryRequest((TElSAMLAttributeQueryElement) request);
									return;
								}
								java.lang.String[] errText = new java.lang.String[1];
								ArrayHelper.initStringArray(errText, 0);
								errText[0] = "";
								java.lang.String[] errParts = new java.lang.String[3];
								ArrayHelper.initStringArray(errParts, 0);
								errParts[0] = "AttributeQuery received at a wrong endpoint (";
								errParts[1] = FCurrentRequest.getURL();
								errParts[2] = ")";
								ArrayHelper.concatArray(errText, errParts);
								errMsg = errText[0];
							}
							else 
							{
								if (SBStrUtils.stringStartsWith(FCurrentRequest.getURL(), FARS))
								{
									processArtifactResolveRequest((TElSAMLArtifactResolveElement) request);
									return;
								}
								java.lang.String[] errText = new java.lang.String[1];
								ArrayHelper.initStringArray(errText, 0);
								errText[0] = "";
								java.lang.String[] errParts = new java.lang.String[3];
								ArrayHelper.initStringArray(errParts, 0);
								errParts[0] = "ArtifactResolveRequest received at a wrong endpoint (";
								errParts[1] = FCurrentRequest.getURL();
								errParts[2] = ")";
								ArrayHelper.concatArray(errText, errParts);
								errMsg = errText[0];
							}
						}
						else 
						{
							if (SBStrUtils.stringStartsWith(FCurrentRequest.getURL(), FSLS))
							{
								processLogoutRequest(sender, (TElSAMLLogoutRequestElement) request);
								return;
							}
							java.lang.String[] errText = new java.lang.String[1];
							ArrayHelper.initStringArray(errText, 0);
							errText[0] = "";
							java.lang.String[] errParts = new java.lang.String[3];
							ArrayHelper.initStringArray(errParts, 0);
							errParts[0] = "LogoutRequest received at a wrong endpoint (";
							errParts[1] = FCurrentRequest.getURL();
							errParts[2] = ")";
							ArrayHelper.concatArray(errText, errParts);
							errMsg = errText[0];
						}
						reportError(749574, errMsg, true, false);
						setResponseStatus(400);
						return;
					}
					// 1-based position of '?', 0 when the URL has no query part
					int ind = SBStrUtils.stringIndexOf(FCurrentRequest.getURL(), (char) 63);
					java.lang.String authURL;
					// Same query stripping as above. Only the path before '?' must equal FSSO, so
					// an AuthnRequest under a deeper path is rejected even though its prefix
					// matched.
					if (ind <= 1)
						authURL = FCurrentRequest.getURL();
					else 
						authURL = SBStrUtils.stringSubstring(FCurrentRequest.getURL(), 1, ind - 1);
					if (!SBStrUtils.stringEquals(authURL, FSSO))
					{
						java.lang.String[] errText = new java.lang.String[1];
						ArrayHelper.initStringArray(errText, 0);
						errText[0] = "";
						java.lang.String[] errParts = new java.lang.String[3];
						ArrayHelper.initStringArray(errParts, 0);
						errParts[0] = "AuthnRequest received at a wrong endpoint (";
						errParts[1] = authURL;
						errParts[2] = ")";
						ArrayHelper.concatArray(errText, errParts);
						errMsg = errText[0];
						reportError(749574, errMsg, true, false);
						setResponseStatus(400);
						return;
					}
					processAuthnRequest(sender, (TElSAMLAuthnRequestElement) request);
					return;
				}
				// An errCode above 0 from loadRequest becomes the HTTP status. Otherwise a generic
				// 400 is reported.
				if (errCode <= 0)
				{
					reportError(749574, "Unknown, unsupported, or unexpected request", true, false);
					setResponseStatus(400);
					return;
				}
				setResponseStatus(errCode);
				return;
			}
			changeSessionStage(TSBSAMLIDPStage.idpsLogoutRequestRecv);
			FDestroySession = true;
		}
		
		sendCustomPage();
	}
	
	/*
	 * Processes the AuthnRequest. It accepts the AuthnRequest
	 * and the session info as input parameters and returns a properly
	 * formatted response in output. 
	 */
	public final TSBSAMLRequestProcessingResult processSignOnRequest(long InAuthnRequestLen, TSBString OutSessionID, byte[] InAuthnRequest, byte[][] OutAuthnResponse, TSBBoolean AuthFlowBroken
	) throws ClassNotFoundException
	{
		TSBSAMLRequestProcessingResult result;
		TSBString sid = new TSBString();
		java.lang.String[] possibleEndpointURLs = new String[0];
		ArrayHelper.initStringArray(possibleEndpointURLs, 0);
		TElSAMLRequestAbstractType request;
		int ei = 0;
		result = TSBSAMLRequestProcessingResult.srprUnknown;
		TSBString.assign("").fpcDeepCopy(sid);
		/*
		 * Find or create a session. If the session ID is provided, and the corresponding
		 * session exists, it is re-used, otherwise, a new session is created for
		 * this request
		 */
		if (OutSessionID.value == null  || 
				(OutSessionID.value.length() <= 0))
		{
			if (FOnSessionInfoNeeded.method.handler == null)
				TSBString.assign("").fpcDeepCopy(sid);
			else 
				FOnSessionInfoNeeded.invoke(this, sid);
		}
		else 
			OutSessionID.fpcDeepCopy(sid);
		
		FCurrentSession = (TElSAMLIDPSession) findSession(TSBString.assign(sid), true);
		// The caller gets back the ID of the session actually used, which may differ from the one
		// passed in.
		TSBString.assign(FCurrentSession.getSession()).fpcDeepCopy(OutSessionID);
		
		// A fresh response object collects the status set during processing. The finally block
		// releases it on every exit.
		FCurrentResponse = new TElHTTPServerResponseParams();
		try 
		{
			/*
			 * Attempting to load the request
			 */
			java.lang.String[] newEndpointURLs = new java.lang.String[1];
			ArrayHelper.initStringArray(newEndpointURLs, 0);
			possibleEndpointURLs = (java.lang.String[]) ArrayHelper.reallocArray(possibleEndpointURLs, newEndpointURLs, false, true);
			// Only FSSO is accepted as an endpoint here.
			possibleEndpointURLs[0] = FSSO;
			TElSAMLRequestAbstractType[] loadedRequest = {null};
			int[] loadedErrCode = {0};
			result = loadRequest(possibleEndpointURLs, InAuthnRequest, loadedRequest, loadedErrCode);
			request = loadedRequest[0];
			ei = loadedErrCode[0];
			if (request != null  &&  correctRequestType(request))
			{
				if (!(request instanceof TElSAMLAuthnRequestElement))
				{
					java.lang.String[] errText = new java.lang.String[1];
					ArrayHelper.initStringArray(errText, 0);
					errText[0] = "";
					ArrayHelper.concat("Unexpected request received: ", request.getElementName(), errText);
					reportError(749574, errText[0], true, false);
					// A request that is not an AuthnRequest still yields a SAML response, carrying
					// Responder and RequestUnsupported status codes.
					result = createResponse("urn:oasis:names:tc:SAML:2.0:status:Responder", "urn:oasis:names:tc:SAML:2.0:status:RequestUnsupported");
				}
				else 
					result = processAuthnRequest(null, (TElSAMLAuthnRequestElement) request);
				
				FResponse.setPosition(0);
				
				OutAuthnResponse[0] = SBXMLSAMLCore.streamToArray(FResponse);
				// A 302 status left by processing is passed out as AuthFlowBroken = true. Any
				// other status gives false.
				TSBBoolean.assign(FCurrentResponse.getStatusCode() == 302).fpcDeepCopy(AuthFlowBroken);
			}
			else 
			{
				java.lang.String elementName = request != null ? request.getElementName() : "<NULL>";
				java.lang.String[] errText = new java.lang.String[1];
				ArrayHelper.initStringArray(errText, 0);
				errText[0] = "";
				ArrayHelper.concat("Unexpected request received: ", elementName, errText);
				reportError(749574, errText[0], true, false);
				
				// An ei above 0 from loadRequest becomes the status. Otherwise 400 is set.
				if (ei <= 0)
					setResponseStatus(400);
				else 
					setResponseStatus(ei);
				
				// A failed load that left the result at ordinal 0 is reported as
				// srprTransportError instead.
				if (result.fpcOrdinal() == 0)
					result = TSBSAMLRequestProcessingResult.srprTransportError;
			}
		}
		finally
		{
			java.lang.Object[] tempObject = {FCurrentResponse};
			SBUtils.freeAndNil(tempObject);
			FCurrentResponse = (TElHTTPServerResponseParams) tempObject[0];
		}
		
		return result;
	}
	
}
