package obnorix.SAMLSP;

import java.util.Date;

import runtime.EventSender;
import runtime.ArrayHelper;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElDumper;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElTransportControlBase;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBString;
import obnorix.HTTPCommon.TElHTTPUtils;
import obnorix.HTTPServer.TElHTTPSServer;
import obnorix.HTTPServer.TElHTTPServerRequestParams;
import obnorix.HTTPServer.TElHTTPServerResponseParams;
import obnorix.SAMLCommon.SBXMLSAMLCore;
import obnorix.SAMLCommon.TElCustomSessionManager;
import obnorix.SAMLCommon.TElSAMLArtifactResponseElement;
import obnorix.SAMLCommon.TElSAMLBinding;
import obnorix.SAMLCommon.TElSAMLElement;
import obnorix.SAMLCommon.TElSAMLIssuerElement;
import obnorix.SAMLCommon.TElSAMLLogoutResponseElement;
import obnorix.SAMLCommon.TElSAMLPOSTBinding;
import obnorix.SAMLCommon.TElSAMLRedirectBinding;
import obnorix.SAMLCommon.TElSAMLRequestAbstractType;
import obnorix.SAMLCommon.TElSAMLSOAPBinding;
import obnorix.SAMLCommon.TElSAMLSession;
import obnorix.SAMLCommon.TElSAMLSignatureHandler;
import obnorix.SAMLCommon.TElSAMLStatusCodeElement;
import obnorix.SAMLCommon.TElSAMLStatusElement;
import obnorix.SAMLCommon.TElSAMLStatusResponseType;
import obnorix.SAMLCommon.TSBSAMLBeforeBindingUseEvent;
import obnorix.SAMLCommon.TSBSAMLBindingMode;
import obnorix.SAMLCommon.TSBSAMLBindingXMLPreparedEvent;
import obnorix.SAMLCommon.TSBSAMLDataType;
import obnorix.SAMLCommon.TSBSAMLResponsePreparedEvent;
import obnorix.SAMLCommon.TSBSAMLSessionEvent;
import obnorix.XML.SBXMLUtils;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;

public class TElSAMLServiceProvider extends TElTransportControlBase {

	
	protected TSBSAMLSessionEvent FOnSessionDestroy = new TSBSAMLSessionEvent();
	
	protected TSBSAMLResponsePreparedEvent FOnResponsePrepared = new TSBSAMLResponsePreparedEvent();
	
	protected TSBSAMLBindingXMLPreparedEvent FOnBindingXMLPreparedEvent = new TSBSAMLBindingXMLPreparedEvent();
	
	protected TSBSAMLBeforeBindingUseEvent FOnBeforeBindingUse = new TSBSAMLBeforeBindingUseEvent();
	
	protected TElHTTPServerRequestParams FCurrentRequest;
	
	protected TElHTTPServerResponseParams FCurrentResponse;
	
	protected boolean FDestroySession;
	
	protected TElSAMLSPSession FCurrentSession;
	
	protected TElMemoryStream FData = new TElMemoryStream();
	
	protected TElMemoryStream FResponse = new TElMemoryStream();
	
	protected TElHTTPSServer FHTTPSServer;
	
	protected TElCustomSessionManager FSessionMgr;
	
	protected String FMetadataURL;
	
	protected String FArtifact;
	
	protected TElX509Certificate FSigningCertificate;
	
	protected String FURL;
	
	protected String FSessionCookieName;
	
	protected String FSAMLSessionCookieName;
	
	/**
	 * Create SAML response data
	 * 
	 */
	public final void createResponse(String statusCode, String subStatusCode)
	{
		TElDumper dumper1 = SBDumper.Dumper;
		if (dumper1 != null && dumper1.getLevel().fpcOrdinal() != 0) {
			String[] statusText = new String[] { "" };
			ArrayHelper.concat(statusText, "StatusCode: ", statusCode);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "CreateResponse", statusText[0]);
			String[] subStatusText = new String[] { "" };
			ArrayHelper.concat(subStatusText, "SubStatusCode: ", subStatusCode);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "CreateResponse", subStatusText[0]);
		}
		// Any status other than Success marks the session to be destroyed; Success leaves
		// FDestroySession unchanged rather than clearing it.
		if (!SBStrUtils.stringEquals(statusCode, "urn:oasis:names:tc:SAML:2.0:status:Success")) {
			FDestroySession = true;
		}
		// The concrete response class follows the session's request, which is why the instanceof
		// checks below decide the extra content.
		TElSAMLStatusResponseType response = TElSAMLStatusResponseType.createByRequest(TElSAMLStatusResponseType.class, FCurrentSession.getRequest());
		TElSAMLSignatureHandler handler = null;
		try {
			response.setVersion("2.0");
			response.setID(SBXMLSAMLCore.generateID());
			response.setInResponseTo(FCurrentSession.getRequest().getID());
			response.setIssueInstant(SBXMLSAMLCore.currentDateTime());
			
			response.setIssuer(new TElSAMLIssuerElement());
			String[] issuerValue = new String[] { "" };
			// The issuer is FURL with FMetadataURL appended directly, so FMetadataURL must carry
			// any separator it needs.
			ArrayHelper.concat(issuerValue, FURL, FMetadataURL);
			response.getIssuer().setValue(issuerValue[0]);
			
			response.setStatus(new TElSAMLStatusElement());
			
			response.getStatus().setStatusCode(new TElSAMLStatusCodeElement());
			response.getStatus().getStatusCode().setValue(statusCode);
			response.getStatus().getStatusCode().setSubValue(subStatusCode);
			
			handler = new TElSAMLSignatureHandler();
			
			response.setSigned(true);
			
			response.setHandler(handler);
			((TElSAMLSignatureHandler) response.getHandler()).setCertificate(FSigningCertificate);
			
			// The event fires before the response is serialized, so a handler can still change
			// fields, the certificate or the signed flag.
			if (FOnResponsePrepared.method.target != null) {
				FOnResponsePrepared.invoke(this, response);
			}
			TElXMLDOMDocument xmlDoc = new TElXMLDOMDocument();
			try {
				if (response instanceof TElSAMLArtifactResponseElement) {
					// FArtifact must hold well-formed XML; it is parsed into xmlDoc so the element
					// shares the document the response is saved into.
					TElXMLDOMElement element = SBXMLUtils.parseElementFromXMLString(FArtifact, xmlDoc);
					((TElSAMLArtifactResponseElement) response).setOptional(element);
				} else if (response instanceof TElSAMLLogoutResponseElement) {
					// logout responses need no extra content
				}
				// The response is built in xmlDoc itself, so xmlDoc must outlive the SOAP save
				// below.
				xmlDoc.appendChild(response.saveToXML(xmlDoc));
				TElSAMLSOAPBinding soap = new TElSAMLSOAPBinding();
				try {
					soap.setOnXMLPrepared(FOnBindingXMLPreparedEvent);
					if (FOnBeforeBindingUse.method.target != null) {
						// The hook runs after the XML-prepared event is attached and before
						// saving, so it can reconfigure the binding.
						FOnBeforeBindingUse.invoke(this, soap, TSBSAMLBindingMode.sbmOutgoingResponse);
					}
					String xml = soap.saveResponse(xmlDoc);
					byte[] bxml = SBStrUtils.strToUTF8(xml);
					// A null UTF-8 result writes zero bytes instead of failing.
					FResponse.write(bxml, 0, (bxml != null) ? bxml.length : 0);
					
					// These headers keep the SOAP reply from being cached by clients or proxies.
					FCurrentResponse.getCustomHeaders().add("Cache-Control: no-cache, no-store, must-revalidate, private");
					FCurrentResponse.getCustomHeaders().add("Pragma: no-cache");
					FCurrentResponse.setContentType("application/soap+xml; charset=utf-8");
					setResponseStatus(200);
					{
						String[] ttempVar42 = new String[] { xml };
						SBUtils.releaseString(ttempVar42);
					}
					{
						byte[][] ttempVar39 = new byte[][] { bxml };
						SBUtils.releaseArray(ttempVar39);
					}
				} finally {
					{
						Object[] ttempVar45 = new Object[] { soap };
						SBUtils.freeAndNil(ttempVar45);
						TElSAMLBinding ttempVar44 = (TElSAMLBinding) ttempVar45[0];
					}
				}
			} finally {
				{
					Object[] ttempVar46 = new Object[] { xmlDoc };
					SBUtils.freeAndNil(ttempVar46);
					TElXMLDOMDocument ttempVar43 = (TElXMLDOMDocument) ttempVar46[0];
				}
			}
		} finally {
			// Cleanup runs even if building or sending fails; the handler, response tags and
			// response are released here.
			if (response.getHandler() != null) {
				Object[] ttempVar47 = new Object[] { handler };
				SBUtils.freeAndNil(ttempVar47);
				TElSAMLSignatureHandler ttempVar36 = (TElSAMLSignatureHandler) ttempVar47[0];
			}
			if (response.getTag() != null) {
				{
					Object[] ttempVar48 = new Object[] { response.getTag() };
					SBUtils.freeAndNil(ttempVar48);
					EventSender ttempVar38 = (EventSender) ttempVar48[0];
				}
			}
			{
				Object[] ttempVar49 = new Object[] { response };
				SBUtils.freeAndNil(ttempVar49);
				TElSAMLStatusResponseType ttempVar35 = (TElSAMLStatusResponseType) ttempVar49[0];
			}
			// The current session's request is freed as well, so after this call
			// FCurrentSession.getRequest() must not be used.
			TElSAMLElement request = FCurrentSession.getRequest();
			if (request.getTag() != null) {
				{
					Object[] ttempVar50 = new Object[] { request.getTag() };
					SBUtils.freeAndNil(ttempVar50);
					EventSender ttempVar41 = (EventSender) ttempVar50[0];
				}
			}
			{
				Object[] ttempVar51 = new Object[] { request };
				SBUtils.freeAndNil(ttempVar51);
				TElSAMLRequestAbstractType ttempVar40 = (TElSAMLRequestAbstractType) ttempVar51[0];
			}
		}
	}
	
	/**
	 * Incoming data goes to the embedded HTTPS server, which parses the request.
	 */
	@Override
	public void dataAvailable()
	{
		FHTTPSServer.dataAvailable();
	}
	
	/**
	 * Destroys the current SAML session
	 * 
	 */
	public final boolean destroySession()
	{
		TElDumper dumper1 = SBDumper.Dumper;
		if (dumper1 != null && dumper1.getLevel().fpcOrdinal() != 0) {
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "DestroySession", "Destroying Session");
		}
		// A session id unknown to the manager returns null; then no cookies are sent, no event
		// fires and false is returned.
		TElSAMLSession session = FSessionMgr.remove(FCurrentSession.getSession());
		if (session != null) {
			Date sessionExpirationTime;
			// Unix time 0 gives an expiry in the past, so the browser drops both cookies.
			sessionExpirationTime = SBUtils.unixTimeToDateTime(0L);
			
			String[] sessionCookie = new String[] { "" };
			ArrayHelper.concatAll(sessionCookie, new String[] { FSessionCookieName, "=", FCurrentSession.getSession(), "; Path=/; Expires=", TElHTTPUtils.dateTimeToHTTPTime(sessionExpirationTime) });
			String sessionCookieValue = sessionCookie[0];
			
			FCurrentResponse.getCookies().add(sessionCookieValue);
			
			String[] samlSessionCookie = new String[] { "" };
			ArrayHelper.concatAll(samlSessionCookie, new String[] { FSAMLSessionCookieName, "=", FCurrentSession.getSAMLSession(), "; Path=/; Expires=", TElHTTPUtils.dateTimeToHTTPTime(sessionExpirationTime) });
			String samlSessionCookieValue = samlSessionCookie[0];
			
			FCurrentResponse.getCookies().add(samlSessionCookieValue);
			{
				String[] ttempVar52 = new String [] { sessionCookieValue };
				SBUtils.releaseString(ttempVar52);
				{
					String[] ttempVar53 = new String [] { samlSessionCookieValue };
					SBUtils.releaseString(ttempVar53);
					// The stage becomes spsFinish before listeners are told, so a handler sees the
					// finished state.
					changeSessionStage(TSBSAMLSPStage.spsFinish);
					if (FOnSessionDestroy.method.target != null) {
						// The handler gets the session before it is freed and must not keep a
						// reference to it.
						FOnSessionDestroy.invoke(this, (TElSAMLSPSession) session);
					}
					// FCurrentSession is cleared before the session object is released.
					FCurrentSession = null;
					{
						Object[] ttempVar54 = new Object[] { session };
						SBUtils.freeAndNil(ttempVar54);
						session = (TElSAMLSession) ttempVar54[0];
					}
					return true;
				}
			}
		} else {
			TElDumper dumper2 = SBDumper.Dumper;
			if (dumper2 != null && dumper2.getLevel().fpcOrdinal() != 0) {
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "DestroySession", "Result: false");
			}
			return false;
		}
		
	}
	
	/**
	 * Detect binding type for a request
	 * 
	 */
	public final short detectRequestBindingType()
	{
		TSBString relayState = new TSBString();
		TElDumper dumper = SBDumper.Dumper;
		if (dumper != null && dumper.getLevel().fpcOrdinal() != 0) {
			String[] urlText = new String[] { "" };
			ArrayHelper.concat(urlText, "FCurrentRequest URL: ", FCurrentRequest.getURL());
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "DetectRequestBindingType", urlText[0]);
		}
		// 1 means that no binding was recognized
		int bindingType;
		// Detectors are tried in order: redirect (URL query), POST (form body), then SOAP (raw
		// body). Ordinal 1 from a detector counts as a match here.
		if (TElSAMLRedirectBinding.detect(FCurrentRequest.getURL(), relayState).fpcOrdinal() != 1) {
			byte[] buffer = SBXMLSAMLCore.streamToArray(FData);
			try {
				// FData is rewound so later code can read the body again from the start.
				FData.setPosition(0L);
				if (TElSAMLPOSTBinding.detect(buffer, relayState).fpcOrdinal() != 1) {
					// SOAP detection works on the raw body bytes taken as a string.
					String xmlString = SBUtils.stringOfBytes(buffer);
					if (TElSAMLSOAPBinding.detect(xmlString, relayState).fpcOrdinal() != 1) {
						bindingType = 1;
					} else {
						bindingType = 2;
					}
					{
						String[] ttempVar55 = new String [] { xmlString };
						SBUtils.releaseString(ttempVar55);
					}
				} else {
					// 16 is POST, 2 is SOAP and 8 is redirect; any other path leaves 1 and throws
					// below.
					bindingType = 16;
				}
			} finally {
				{
					byte[][] ttempVar52 = new byte[][] { buffer };
					SBUtils.releaseArray(ttempVar52);
					buffer = ttempVar52[0];
				}
			}
		} else {
			bindingType = 8;
		}
		// Unrecognized requests raise an error instead of returning 1 to callers.
		if (bindingType == 1) {
			throw new EElSAMLSPError("Wrong binding type");
		}
		TElDumper dumper1 = SBDumper.Dumper;
		if (dumper1 != null && dumper1.getLevel().fpcOrdinal() != 0) {
			String[] resultText = new String[] { "" };
			ArrayHelper.concat(resultText, "Result: ", SBStrUtils.intToStr(bindingType));
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "DetectRequestBindingType", resultText[0]);
		}
		return (short) bindingType;
	}
	
	/**
	 * Detect binding type for a response
	 * 
	 */
	public final short detectResponseBindingType()
	{
		TSBString relayState = new TSBString();
		TElDumper dumper = SBDumper.Dumper;
		if (dumper != null && dumper.getLevel().fpcOrdinal() != 0) {
			String[] urlText = new String[] { "" };
			ArrayHelper.concat(urlText, "FCurrentRequest URL: ", FCurrentRequest.getURL());
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "DetectResponseBindingType", urlText[0]);
		}
		// Only the URL is checked first; a match returns without touching the request body.
		TSBSAMLDataType dataType = TElSAMLRedirectBinding.detect(FCurrentRequest.getURL(), relayState);
		TElDumper dumper1 = SBDumper.Dumper;
		if (dumper1 != null && dumper1.getLevel().fpcOrdinal() != 0) {
			String[] dataTypeText = new String[] { "" };
			ArrayHelper.concat(dataTypeText, "DataType: ", SBStrUtils.intToStr(dataType.fpcOrdinal()));
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "DetectResponseBindingType", dataTypeText[0]);
		}
		// Ordinal 2 maps to redirect (8), ordinal 3 maps to 32. Unlike request detection, SOAP is
		// never tried for responses.
		if (dataType.fpcOrdinal() == 2) {
			return 8;
		} else if (dataType.fpcOrdinal() == 3) {
			return 32;
		}
		byte[] buffer = SBXMLSAMLCore.streamToArray(FData);
		int postDataType;
		try {
			// FData is rewound so the body stays readable after detection.
			FData.setPosition(0L);
			postDataType = TElSAMLPOSTBinding.detect(buffer, relayState).fpcOrdinal();
		} finally {
			{
				byte[][] ttempVar56 = new byte[][] { buffer };
				SBUtils.releaseArray(ttempVar56);
				buffer = ttempVar56[0];
			}
		}
		// Only POST ordinal 2 is accepted; any other outcome throws.
		if (postDataType == 2) {
			return 16;
		} else {
			throw new EElSAMLSPError("Wrong binding type");
		}
		
	}
	
}
