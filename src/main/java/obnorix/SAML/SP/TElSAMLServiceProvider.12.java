package obnorix.SAML.SP;

import support.ArrayHelper;
import app.crypto.support.DestructibleObject;
import obnorix.Base.EElLicenseError;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElDumper;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElStringList;
import obnorix.Base.TElStringTokenizer;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBCloseConnectionEvent;
import obnorix.Base.TSBCloseReason;
import obnorix.Base.TSBDataEvent;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBErrorEvent;
import obnorix.Base.TSBInteger;
import obnorix.Base.TSBOpenConnectionEvent;
import obnorix.Base.TSBReceiveEvent;
import obnorix.Base.TSBSendEvent;
import obnorix.Base.TSBString;
import obnorix.HTTP.Server.TElHTTPSServer;
import obnorix.HTTP.Server.TElHTTPServerRequestParams;
import obnorix.HTTP.Server.TElHTTPServerResponseParams;
import obnorix.HTTP.Server.TSBHTTPRequestBodyEvent;
import obnorix.HTTP.Server.TSBHTTPRequestHeadersEvent;
import obnorix.SAML.TElSAMLBaseProvider;
import obnorix.SAML.TSBSAMLSessionEvent;

public class TElSAMLServiceProvider extends TElSAMLBaseProvider
{
	protected boolean FAllowWriting;
	protected TElHTTPServerRequestParams FCurrentRequest;
	protected TElHTTPServerResponseParams FCurrentResponse;
	protected TElSAMLSPSession FCurrentSession;
	protected boolean FDestroySession;
	protected byte[] FInBuffer;
	protected int FInOffset;
	protected byte[] FOutBuffer;
	protected int FOutOffset;
	protected boolean FProtected;
	protected String FRelayState;
	protected boolean FSupplyResource;
	protected int FlocalErrorCode;
	protected TSBString FErrorRedirectLocation = new TSBString();
	protected TSBSAMLSessionEvent FOnSessionCreate = new TSBSAMLSessionEvent();
	protected TElMemoryStream FData = new TElMemoryStream();
	protected TElMemoryStream FResponse = new TElMemoryStream();
	protected String FRequestedPath;

	/**
	 * Fills three one-element out arrays with the values of the session cookie, the SAML session
	 * cookie and Path. A value that is not found stays an empty string, never null.
	 */
	public final void processCookies(String[] SessionCookie, String[] SAMLSessionCookie, String[] Path)
	{
		SessionCookie[0] = null;
        SAMLSessionCookie[0] = null;
        Path[0] = null;
		String SessionCookie_ = SBStrUtils.EmptyString;
		SessionCookie[0] = SessionCookie_;
        SAMLSessionCookie[0] = SessionCookie_;
        Path[0] = SessionCookie_;
		TElStringTokenizer pairs = new TElStringTokenizer();
		try
		{
			// Splits on ';' and ','. Quotes are kept here so that a quoted value containing a
			// delimiter stays in one token; empty tokens are dropped.
			pairs.setDelimiters(";,");
			pairs.setOpeningQuote((char)(34));
			pairs.setClosingQuote((char)(34));
			pairs.setTrimQuotes(false);
			pairs.setTrimSpaces(true);
			pairs.setReturnEmptyTokens(false);
			TElStringTokenizer tokenizer = new TElStringTokenizer();
			try
			{
				// Splits each pair at '='. Quotes are trimmed off the value, and empty tokens are
				// kept, so "name=" gives an empty value.
				tokenizer.setDelimiters("=");
				tokenizer.setTrimQuotes(true);
				tokenizer.setReturnEmptyTokens(true);
				String varName = "";
				String varValue = "";
				TElStringList tokens = null;
				for (int i = 0, stop_1 = FCurrentRequest.getCookies().getCount() - 1; i <= stop_1; i++)
				{
					pairs.setSourceString(FCurrentRequest.getCookies().getString(i));
					tokens = pairs.getAll();
					try
					{
						// every token is a name=value pair
						for (int j = 0, stop_2 = (tokens.getCount()) - 1; j <= stop_2; j++)
						{
							tokenizer.setSourceString(tokens.getString(j));
							String[] varName_ref = new String[1];
	                        varName_ref[0] = varName;
	                        boolean hasName = tokenizer.getNext(varName_ref);
	                        varName = varName_ref[0];
	                        if (hasName)
	                        {
	                            String[] varValue_ref = new String[1];
	                            varValue_ref[0] = varValue;
	                            boolean hasValue = tokenizer.getNext(varValue_ref);
	                            varValue = varValue_ref[0];
	                            if (hasValue)
	                            {
	                                // Later matches overwrite earlier ones, so if a name is
	                                // repeated across or within cookie headers, its last value
	                                // wins. A token without '=' is ignored.
	                                if (SBStrUtils.stringEquals(FSessionCookieName, varName))
	                                {
	                                    SessionCookie[0] = varValue;
	                                }
	                                else
	                                {
	                                    if (SBStrUtils.stringEquals(FSAMLSessionCookieName, varName))
	                                    {
	                                        SAMLSessionCookie[0] = varValue;
	                                    }
	                                    else
	                                    {
	                                        if (SBStrUtils.stringEquals("Path", varName))
	                                        {
	                                            Path[0] = varValue;
	                                        }
	                                    }
	                                }
	                            }
	                        }
						}
					}
					finally
					{
						Object[] tmpObject_ref = new Object[1];
	                    tmpObject_ref[0] = tokens;
	                    // The token list is freed after each cookie header, including when parsing
	                    // throws.
	                    SBUtils.freeAndNil(tmpObject_ref);
	                    tokens = null;
					}
				}
			}
			finally
			{
				Object[] tmpObject_ref = new Object[1];
	            tmpObject_ref[0] = tokenizer;
	            SBUtils.freeAndNil(tmpObject_ref);
	            tokenizer = null;
			}
		}
		finally
		{
			Object[] tmpObject_ref1 = new Object[1];
            tmpObject_ref1[0] = pairs;
            SBUtils.freeAndNil(tmpObject_ref1);
            pairs = null;
		}
		TElDumper dumper = SBDumper.Dumper;
		// Cookie values are written to the dump log at debug level whenever dumping is enabled.
		if (dumper != null && dumper.getLevel().fpcOrdinal() != 0)
		{
			String[] tempVar_0 = new String[1];
            tempVar_0[0] = "";
            ArrayHelper.concat("Session: ", SessionCookie[0], tempVar_0);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "ProcessCookies", tempVar_0[0]);
			String[] tempVar_1 = new String[1];
            tempVar_1[0] = "";
            ArrayHelper.concat("SAMLSession: ", SAMLSessionCookie[0], tempVar_1);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "ProcessCookies", tempVar_1[0]);
			String[] tempVar_2 = new String[1];
            tempVar_2[0] = "";
            ArrayHelper.concat("Path: ", Path[0], tempVar_2);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "ProcessCookies", tempVar_2[0]);
		}
	}

	/**
	 * Runs one complete raw HTTP request through an in-memory server with SSL off and returns the
	 * raw response bytes.
	 */
	public final byte[] processGenericRequest(byte[] request) throws ClassNotFoundException
	{
		byte[] response = new byte[0];
		TElHTTPSServer server = new TElHTTPSServer();
		try
		{
			server.setSendForbiddenAuto(false);
			server.setSSLMode(false);
			// Handlers are bound by method name and parameter types, so renaming a do... method or
			// changing its signature breaks the binding. Class.forName("[B") is the class of
			// byte[].
			server.setOnRequestHeadersReceived(new TSBHTTPRequestHeadersEvent(this, "doRequestHeadersReceived", new Class [] { DestructibleObject.class, TElHTTPServerRequestParams.class, TSBBoolean.class}));
			server.setOnData(new TSBDataEvent(this, "doData", new Class [] { DestructibleObject.class, Class.forName("[B")}));
			server.setOnRequestBodyReceived(new TSBHTTPRequestBodyEvent(this, "doRequestBodyReceived", new Class [] { DestructibleObject.class, TElHTTPServerRequestParams.class}));
			server.setOnOpenConnection(new TSBOpenConnectionEvent(this, "doOpenConnection", new Class [] { DestructibleObject.class}));
			server.setOnCloseConnection(new TSBCloseConnectionEvent(this, "doCloseConnection", new Class [] { DestructibleObject.class, TSBCloseReason.class}));
			server.setOnSend(new TSBSendEvent(this, "doLocalSend", new Class [] { DestructibleObject.class, Class.forName("[B")}));
			server.setOnReceive(new TSBReceiveEvent(this, "doLocalReceive", new Class [] { DestructibleObject.class, Class.forName("[B"), int.class, TSBInteger.class}));
			server.setOnSSLError(new TSBErrorEvent(this, "doLocalSSLError", new Class [] { DestructibleObject.class, int.class, boolean.class, boolean.class}));
			// The request is cloned into the input buffer and both offsets are reset, so a call
			// never sees bytes or errors left over from the previous call.
			FInBuffer = SBBufferUtils.cloneArray(request);
			FInOffset = 0;
			FOutBuffer = SBUtils.emptyArray();
			FOutOffset = 0;
			FlocalErrorCode = 0;
			server.open();
			try
			{
				// Pump the server until every input byte is consumed or a callback records an
				// error. An empty or null request skips the loop, so nothing is parsed and an
				// empty output buffer is returned.
				while (((FInBuffer) != null ? FInBuffer.length : 0) > FInOffset && FlocalErrorCode == 0)
				{
					server.dataAvailable();
				}
				if (FlocalErrorCode == 0)
				{
					// The output is returned only when no error was recorded; any nonzero error
					// code yields an empty array, even if some output had been written.
					response = SBBufferUtils.cloneArray(FOutBuffer);
				}
			}
			finally
			{
				// The server is closed even when processing throws, and is freed only after that.
				server.close(true);
			}
		}
		finally
		{
			Object[] tmpObject_ref = new Object[1];
            tmpObject_ref[0] = server;
            SBUtils.freeAndNil(tmpObject_ref);
            server = null;
		}
		return response;
	}

	/**
	 * Sets up per-request state, resolves or creates the session, and answers right away only when
	 * the request has no body.
	 */
	public final void processHeaders(TElHTTPSServer server, TElHTTPServerRequestParams requestInfo, TSBBoolean accepted) throws Exception
	{
		SBUtils.checkLicenseKey();
		if (SBUtils.swSLicenseKeySet() && !SBUtils.swSPackageIncluded(25))
		{
			throw new EElLicenseError("Your ObnoRix license key doesn't enable the requested functionality. Please check if you have a license for the components that you are trying to use.");
		}
		TElDumper dumper = SBDumper.Dumper;
		if (dumper != null && dumper.getLevel().fpcOrdinal() != 0)
		{
			String[] tempVar_0 = new String[1];
            tempVar_0[0] = "";
            ArrayHelper.concat("RequestInfo URL: ", requestInfo.getURL(), tempVar_0);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "ProcessHeaders", tempVar_0[0]);
			String[] tempVar_1 = new String[1];
            tempVar_1[0] = "";
            ArrayHelper.concat("RequestInfo CustomMethod: ", requestInfo.getCustomMethod(), tempVar_1);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "ProcessHeaders", tempVar_1[0]);
			String[] tempVar_2 = new String[1];
            tempVar_2[0] = "";
            ArrayHelper.concat("RequestInfo AuthMethod: ", requestInfo.getAuthMethod(), tempVar_2);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "ProcessHeaders", tempVar_2[0]);
			String[] tempVar_3 = new String[1];
            tempVar_3[0] = "";
            ArrayHelper.concat("RequestInfo Method: ", SBStrUtils.intToStr(requestInfo.getMethod().fpcOrdinal()), tempVar_3);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "ProcessHeaders", tempVar_3[0]);
			String[] tempVar_4 = new String[1];
            tempVar_4[0] = "";
            ArrayHelper.concat("RequestInfo RequireAuth: ", SBUtils.sbBoolToStr(requestInfo.getRequireAuth()), tempVar_4);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "ProcessHeaders", tempVar_4[0]);
			String[] tempVar_5 = new String[1];
            tempVar_5[0] = "";
            ArrayHelper.concat("RequestInfo RequireOAuth2: ", SBUtils.sbBoolToStr(requestInfo.getRequireOAuth2()), tempVar_5);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "ProcessHeaders", tempVar_5[0]);
		}
		// Without a session manager the request is rejected and no request state is touched.
		if (FSessionMgr == null)
		{
			reportError(749584, "Configuration incomplete: the Session Manager component is not assigned", true, false);
			TSBBoolean.assign(false).fpcDeepCopy(accepted);
			return;
		}
		FCurrentRequest = requestInfo;
		FCurrentResponse = new TElHTTPServerResponseParams();
		String ResourceID = FCurrentRequest.getURL();
		// From here on the request URL holds only its path, and the protection check uses that
		// path.
		FCurrentRequest.setURL(SBSAMLServiceProvider.urlExtractPath(ResourceID));
		FCurrentResponse.setContentLength(0);
		FCurrentResponse.setUseChunkedTransfer(false);
		FData.setLength(0);
		FResponse.setLength(0);
		// Accepted is set before processing. Status 500 stays in place unless later processing
		// changes it.
		TSBBoolean.assign(true).fpcDeepCopy(accepted);
		FCurrentResponse.setStatusCode(500);
		FProtected = isResourceProtected(FCurrentRequest.getURL());
		FAllowWriting = false;
		FSupplyResource = false;
		FRelayState = SBStrUtils.EmptyString;
		TSBString tempVar_6 = new TSBString();
		TSBString.assign(SBStrUtils.EmptyString).fpcDeepCopy(tempVar_6);
        tempVar_6.fpcDeepCopy(FErrorRedirectLocation);
		String[] SessionCookie = new String[1];
		String[] SAMLCookie = new String[1];
		String[] Path = new String[1];
		processCookies(SessionCookie, SAMLCookie, Path);
		String SID, SAMLSID;
		SID = SessionCookie[0];
		SAMLSID = SAMLCookie[0];
		FRequestedPath = Path[0];
		FCurrentSession = null;
		FDestroySession = false;
		// the SAML session cookie takes precedence over the plain session cookie
		int idx = -1;
		// A SAML session cookie that matches no session leaves idx at -1, so the plain session
		// cookie is still tried.
		if (SAMLSID != null && SAMLSID.length() > 0)
		{
			idx = findBySAMLSession(SAMLSID);
			if (idx >= 0)
			{
				FCurrentSession = (TElSAMLSPSession) FSessionMgr.getSession(idx);
			}
		}
		if (idx < 0)
		{
			if (SID != null && SID.length() > 0)
			{
				FCurrentSession = (TElSAMLSPSession) FSessionMgr.find(SID);
			}
		}
		if (FCurrentSession != null)
		{
			// A session counts as expired only when the current UTC time is strictly after its
			// expiry.
			if (SBDateUtils.dateTimeCompare(SBDateUtils.utcNow(), FCurrentSession.getExpires()) > 0)
			{
				destroySession();
			}
		}
		// A new session is created only if no session is current at this point. It gets the
		// session TTL and the requested path, and is registered before the create event fires.
		if (FCurrentSession == null)
		{
			TElSAMLSPSession tmpSession = new TElSAMLSPSession();
			tmpSession.generate(FSessionTTL);
			tmpSession.setURL(FCurrentRequest.getURL());
			FSessionMgr.add(tmpSession);
			FCurrentSession = tmpSession;
			changeSessionStage(TSBSAMLSPStage.spsStart);
			if (FOnSessionCreate.method.handler != null)
			{
				FOnSessionCreate.invoke(this, tmpSession);
			}
			// The state is saved after the create handler, so changes made by the handler are
			// included.
			saveSessionState(tmpSession);
		}
		// A request with a body is not answered here.
		if (FCurrentRequest.getContentLength() <= 0)
		{
			processRequest();
			sendResponse(server);
		}
		TElDumper dumper1 = SBDumper.Dumper;
		if (dumper1 != null && dumper1.getLevel().fpcOrdinal() != 0)
		{
			String[] tempVar_7 = new String[1];
            tempVar_7[0] = "";
            ArrayHelper.concat("Accepted: ", SBUtils.sbBoolToStr(TSBBoolean.assign(accepted)), tempVar_7);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "ProcessHeaders", tempVar_7[0]);
		}
	}

}
