package obnorix.SAML.IDP;

import support.ArrayHelper;
import app.crypto.support.DestructibleObject;

import obnorix.Base.ArrayList;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElDumper;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TElX509CertificateValidateResult;
import obnorix.Base.TSBCertificateValidateEvent;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.HTTP.Client.TElHTTPSClient;
import obnorix.HTTP.Server.TElHTTPSServer;
import obnorix.SAML.SBXMLSAMLCore;
import obnorix.SAML.TElSAMLArtifact;
import obnorix.SAML.TElSAMLArtifactResolveElement;
import obnorix.SAML.TElSAMLAttributeElement;
import obnorix.SAML.TElSAMLAttributeQueryElement;
import obnorix.SAML.TElSAMLBaseProvider;
import obnorix.SAML.TElSAMLEndpoint;
import obnorix.SAML.TElSAMLLogoutRequestElement;
import obnorix.SAML.TElSAMLLogoutResponseElement;
import obnorix.SAML.TElSAMLNameIDElement;
import obnorix.SAML.TElSAMLSOAPBinding;
import obnorix.SAML.TElSAMLSignatureHandler;
import obnorix.SAML.TSBSAMLBeforeHTTPSServerUseEvent;
import obnorix.SAML.TSBSAMLBindingXMLPreparedEvent;
import obnorix.SAML.TSBSAMLRequestPreparedEvent;
import obnorix.XML.TElXMLDOMDocument;

/**
 * Identity provider side of SAML: handles SOAP single logout toward service providers, artifact
 * resolution and attribute queries, and runs its own HTTPS server.
 */
public class TElSAMLIdentityProvider extends TElSAMLBaseProvider {

	protected ArrayList FAttrList;
	protected TSBSAMLBeforeHTTPSServerUseEvent FOnBeforeHTTPSServerUse = new TSBSAMLBeforeHTTPSServerUseEvent();
	protected TSBSAMLRequestPreparedEvent FOnRequestPrepared = new TSBSAMLRequestPreparedEvent();
	protected TSBSAMLBindingXMLPreparedEvent FOnBindingXMLPrepared = new TSBSAMLBindingXMLPreparedEvent();
	protected TElHTTPSServer FHTTPSServer;
	protected String FArtifact;
	protected TElSAMLIDPCustomAuthSource FAuthSource;

	// Fires the before-use event for the internal HTTPS server, then opens it.
	@Override
	public void open() {
		// The handler runs before open, so any change it makes to the server applies to this
		// start.
		TSBSAMLBeforeHTTPSServerUseEvent event = FOnBeforeHTTPSServerUse;
		if (event.method.handler != null) {
			event.invoke(this, FHTTPSServer);
		}
		FHTTPSServer.open();
	}

	// Sends a logout request to the service provider's SOAP single logout endpoint and returns
	// true only when the response status is Success.
	public final boolean performLogoutRequestSOAP(String sessionIndex, TElSAMLServiceProviderInfo idpInfo) {
		try {
			boolean result = false;
			TElDumper dumper = SBDumper.Dumper;
			if (dumper != null && dumper.getLevel().fpcOrdinal() != 0) {
				TElDumper dumper1 = SBDumper.Dumper;
				TSBDumperDetailLevel ddlDebug = TSBDumperDetailLevel.ddlDebug;
				String internalObjectID = getInternalObjectID();
				String[] ss = new String[1];
				ArrayHelper.clearString(ss, 0);
				ss[0] = "";
				ArrayHelper.concat("SessionIndex: ", sessionIndex, ss);
				dumper1.writeString(ddlDebug, internalObjectID, "SAMLIDP", "SBSAMLIdentityProvider", "TElSAMLIdentityProvider", "PerformLogoutRequestSOAP", ss[0]);
			}
			// If no matching logout endpoint exists, the method returns false before any request
			// is built or sent.
			TElSAMLEndpoint endpoint = idpInfo.findSingleLogoutServiceEP(((short)(2)));
			if (endpoint == null)
				return result;
			dumper = SBDumper.Dumper;
			if (dumper != null && dumper.getLevel().fpcOrdinal() != 0) {
				TElDumper dumper1 = SBDumper.Dumper;
				TSBDumperDetailLevel ddlDebug = TSBDumperDetailLevel.ddlDebug;
				String internalObjectID = getInternalObjectID();
				String[] ss = new String[1];
				ArrayHelper.clearString(ss, 0);
				ss[0] = "";
				ArrayHelper.concat("Endpoint Location: ", endpoint.getLocation(), ss);
				dumper1.writeString(ddlDebug, internalObjectID, "SAMLIDP", "SBSAMLIdentityProvider", "TElSAMLIdentityProvider", "PerformLogoutRequestSOAP", ss[0]);
			}
			// The request element, DOM document and binding are all freed in finally blocks. Only
			// requestStr outlives this block.
			TElSAMLLogoutRequestElement request = createLogoutRequest(sessionIndex, endpoint.getLocation());
			String requestStr;
			TElSAMLSOAPBinding SOAPBinding;
			try {
				TSBSAMLRequestPreparedEvent event = FOnRequestPrepared;
				if (event.method.handler != null) {
					event.invoke(this, request);
				}
				TElXMLDOMDocument XMLDOMDocument = new TElXMLDOMDocument();
				try {
					XMLDOMDocument.appendChild(request.saveToXML(XMLDOMDocument));
					SOAPBinding = new TElSAMLSOAPBinding();
					try {
						SOAPBinding.setOnXMLPrepared(FOnBindingXMLPrepared);
						requestStr = SOAPBinding.saveRequest(XMLDOMDocument);
					} finally {
						Object[] __tempParam = {SOAPBinding};
						SBUtils.freeAndNil(__tempParam);
					}
				} finally {
					Object[] __tempParam = {XMLDOMDocument};
					SBUtils.freeAndNil(__tempParam);
				}
			} finally {
				Object[] __tempParam = {request};
				SBUtils.freeAndNil(__tempParam);
			}
			dumper = SBDumper.Dumper;
			if (dumper != null && dumper.getLevel().fpcOrdinal() != 0) {
				TElDumper dumper1 = SBDumper.Dumper;
				TSBDumperDetailLevel ddlDebug = TSBDumperDetailLevel.ddlDebug;
				String internalObjectID = getInternalObjectID();
				String[] ss = new String[1];
				ArrayHelper.clearString(ss, 0);
				ss[0] = "";
				ArrayHelper.concat("Req: ", requestStr, ss);
				dumper1.writeString(ddlDebug, internalObjectID, "SAMLIDP", "SBSAMLIdentityProvider", "TElSAMLIdentityProvider", "PerformLogoutRequestSOAP", ss[0]);
			}
			// 0 when a 2xx/3xx reply was received and parsed, 2 otherwise
			int code = 2;
			String response = "";
			TElHTTPSClient HttpClient = new TElHTTPSClient();
			try {
				TElMemoryStream fStream = new TElMemoryStream();
				try {
					// Server certificate checks go to this object's doCertificateValidate, which
					// is bound by name. Renaming that method or changing its parameter types
					// breaks the binding.
					HttpClient.setOnCertificateValidate(new TSBCertificateValidateEvent(this, "doCertificateValidate", new Class[]{DestructibleObject.class, TElX509Certificate.class, TElX509CertificateValidateResult.class}));
					HttpClient.setOutputStream(fStream);
					HttpClient.getRequestHeaders().add("SOAPAction: http://www.oasis-open.org/committees/security");
					HttpClient.getRequestHeaders().add("Cache-Control: no-cache, no-store");
					HttpClient.getRequestHeaders().add("Pragma: no-cache");
					HttpClient.getRequestParameters().setContentType("application/soap+xml; charset=utf-8");
					code = HttpClient.post(endpoint.getLocation(), requestStr);
					{
						String[] __tempParam0 = new String[1];
						ArrayHelper.clearString(__tempParam0, 0);
						__tempParam0[0] = requestStr;
						// The serialized request is released right after the POST. It has already
						// been logged and is not read again.
						SBUtils.releaseString(__tempParam0);
					}
					// Integer division sorts the HTTP code into bands: 200 to 399 give 1 (204/200
					// = 1, 302/200 = 1), while 199 gives 0 and 404 gives 2. Only the 1 band is
					// parsed as a SOAP reply. Everything else is forced to 2 so that line 167
					// returns false.
					if (code / 200 != 1) {
						code = 2;
					} else {
						SOAPBinding = new TElSAMLSOAPBinding();
						try {
							SOAPBinding.setOnXMLPrepared(FOnBindingXMLPrepared);
							// The client left the stream positioned after the reply body, so it is
							// rewound before the body is read as a string.
							fStream.setPosition(0L);
							response = SOAPBinding.loadRequest(SBXMLSAMLCore.streamToStr(fStream));
						} finally {
							Object[] __tempParam = {SOAPBinding};
							SBUtils.freeAndNil(__tempParam);
						}
						code = 0;
					}
				} finally {
					Object[] __tempParam = {fStream};
					SBUtils.freeAndNil(__tempParam);
				}
			} finally {
				Object[] __tempParam = {HttpClient};
				SBUtils.freeAndNil(__tempParam);
			}
			if (code != 0)
				return result;
			dumper = SBDumper.Dumper;
			if (dumper != null && dumper.getLevel().fpcOrdinal() != 0) {
				TElDumper dumper1 = SBDumper.Dumper;
				TSBDumperDetailLevel ddlDebug = TSBDumperDetailLevel.ddlDebug;
				String internalObjectID = getInternalObjectID();
				String[] ss = new String[1];
				ArrayHelper.clearString(ss, 0);
				ss[0] = "";
				ArrayHelper.concat("Resp: ", response, ss);
				dumper1.writeString(ddlDebug, internalObjectID, "SAMLIDP", "SBSAMLIdentityProvider", "TElSAMLIdentityProvider", "PerformLogoutRequestSOAP", ss[0]);
			}
			{
				TElXMLDOMDocument XMLDOMDocument = new TElXMLDOMDocument();
				try {
					TElMemoryStream stream = new TElMemoryStream();
					try {
						{
							// A null byte array writes zero bytes. The stream is rewound so that
							// loadFromStream starts at the first byte. The byte copy and the reply
							// string are released once the stream holds the data.
							byte[] b = SBStrUtils.strToUTF8(response);
							stream.write(b, 0, b != null ? b.length : 0);
							stream.setPosition(0L);
							{
								byte[][] __tempParam1 = new byte[1][];
								ArrayHelper.clearBytes(__tempParam1, 0);
								__tempParam1[0] = b;
								SBUtils.releaseArray(__tempParam1);
							}
							{
								String[] __tempParam2 = new String[1];
								ArrayHelper.clearString(__tempParam2, 0);
								__tempParam2[0] = response;
								SBUtils.releaseString(__tempParam2);
							}
						}
						XMLDOMDocument.loadFromStream(stream);
						TElSAMLLogoutResponseElement responseElement = new TElSAMLLogoutResponseElement();
						try {
							// A signature handler is attached only when the service provider info
							// carries a signing certificate. It must be in place before
							// loadFromXML, since the element is read in that call. Without a
							// certificate, the response loads with no handler.
							if (idpInfo.getSigningCertificate() != null) {
								responseElement.setHandler(new TElSAMLSignatureHandler());
								((TElSAMLSignatureHandler) responseElement.getHandler()).setCertificate(idpInfo.getSigningCertificate());
								doSignatureHandlerPrepared(((TElSAMLSignatureHandler) (responseElement.getHandler())), true);
							}
							responseElement.loadFromXML(XMLDOMDocument.getDocumentElement());
							dumper = SBDumper.Dumper;
							if (dumper != null && dumper.getLevel().fpcOrdinal() != 0) {
								TElDumper dumper1 = SBDumper.Dumper;
								TSBDumperDetailLevel ddlDebug = TSBDumperDetailLevel.ddlDebug;
								String internalObjectID = getInternalObjectID();
								String[] ss = new String[1];
								ArrayHelper.clearString(ss, 0);
								ss[0] = "";
								ArrayHelper.concat("StatusCode: ", responseElement.getStatus().getStatusCode().getValue(), ss);
								dumper1.writeString(ddlDebug, internalObjectID, "SAMLIDP", "SBSAMLIdentityProvider", "TElSAMLIdentityProvider", "PerformLogoutRequestSOAP", ss[0]);
							}
							// Success needs an exact match of the top-level status code. Any other
							// status makes the method return false, as do a missing SOAP logout
							// endpoint and an HTTP reply outside 200-399.
							result = SBStrUtils.stringEquals(responseElement.getStatus().getStatusCode().getValue(), "urn:oasis:names:tc:SAML:2.0:status:Success");
						} finally {
							Object[] __tempParam = {responseElement};
							SBUtils.freeAndNil(__tempParam);
						}
					} finally {
						Object[] __tempParam = {stream};
						SBUtils.freeAndNil(__tempParam);
					}
				} finally {
					Object[] __tempParam = {XMLDOMDocument};
					SBUtils.freeAndNil(__tempParam);
				}
			}
			return result;
		} catch (Throwable undeclared) {
			// Every throwable, checked ones included, leaves through rethrow$. That is why the
			// method declares no throws clause.
			throw rethrow$(undeclared);
		}
	}

	// Resolves the requested artifact from the artifact storage and prepares the response.
	public final void processArtifactResolveRequest(TElSAMLArtifactResolveElement artifactResolve) throws Exception {
		TElDumper dumper = SBDumper.Dumper;
		if (dumper != null && dumper.getLevel().fpcOrdinal() != 0 && (artifactResolve != null)) {
			TElDumper dumper1 = SBDumper.Dumper;
			TSBDumperDetailLevel ddlDebug = TSBDumperDetailLevel.ddlDebug;
			String internalObjectID = getInternalObjectID();
			String[] ss = new String[1];
			ArrayHelper.clearString(ss, 0);
			ss[0] = "";
			ArrayHelper.concat("Request Artifact: ", artifactResolve.getArtifact(), ss);
			dumper1.writeString(ddlDebug, internalObjectID, "SAMLIDP", "SBSAMLIdentityProvider", "TElSAMLIdentityProvider", "ProcessArtifactResolveRequest", ss[0]);
		}
		// Without artifact storage the reply is Responder/RequestDenied and the session stage is
		// left unchanged.
		if (FArtifactStorage == null) {
			reportError(((int)(749584)), "Configuration incomplete: artifact storage component is not assigned", true, false);
			createResponse("urn:oasis:names:tc:SAML:2.0:status:Responder", "urn:oasis:names:tc:SAML:2.0:status:RequestDenied");
		} else {
			changeSessionStage(TSBSAMLIDPStage.idpsArtifactResolveRecv);
			TElSAMLArtifact artifact1 = new TElSAMLArtifact();
			try {
				{
					{
						// The artifact text is parsed from its UTF-8 bytes, and the temporary
						// buffer is released right after loading.
						byte[] __tempParam0 = SBStrUtils.strToUTF8(artifactResolve.getArtifact());
						artifact1.loadFromBuffer(__tempParam0);
						{
							byte[][] __tempParam1 = new byte[1][];
							ArrayHelper.clearBytes(__tempParam1, 0);
							__tempParam1[0] = __tempParam0;
							SBUtils.releaseArray(__tempParam1);
						}
					}
				}
				// The artifact must carry this provider's source ID. If it does not, the reply is
				// Requester/UnknownPrincipal and the stage stays at idpsArtifactResolveRecv. The
				// finally block still frees artifact1 on this early return.
				if (!SBBufferUtils.compareContent(artifact1.getSourceID(), getSourceID())) {
					reportError(((int)(749589)), "Unknown principal", true, false);
					createResponse("urn:oasis:names:tc:SAML:2.0:status:Requester", "urn:oasis:names:tc:SAML:2.0:status:UnknownPrincipal");
					return;
				}
				FArtifact = FArtifactStorage.get(artifact1.getMessageHandle());
			} finally {
				Object[] __tempParam = {artifact1};
				SBUtils.freeAndNil(__tempParam);
			}
			createResponse("urn:oasis:names:tc:SAML:2.0:status:Success");
			changeSessionStage(TSBSAMLIDPStage.idpsArtifactResponsePrepared);
		}
	}

	// Collects the requested attributes of the subject from the auth source and prepares the response.
	public final void processAttributeQueryRequest(TElSAMLAttributeQueryElement attrReq) {
		TElDumper dumper = SBDumper.Dumper;
		if (dumper != null && dumper.getLevel().fpcOrdinal() != 0 && (attrReq.getIssuer() == null)) {
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLIDP", "SBSAMLIdentityProvider", "TElSAMLIdentityProvider", "ProcessAttributeQueryRequest", "Request Issuer: NULL");
		}
		// Without an auth source the reply is Responder/RequestDenied and the stage is left
		// unchanged.
		if (FAuthSource == null) {
			reportError(((int)(749584)), "Configuration incomplete: the AuthSource component is not assigned", true, false);
			createResponse("urn:oasis:names:tc:SAML:2.0:status:Responder", "urn:oasis:names:tc:SAML:2.0:status:RequestDenied");
		} else {
			changeSessionStage(TSBSAMLIDPStage.idpsAttributeQueryRecv);
			// A query without an issuer gets HTTP 400 and no SAML response is created. The stage
			// stays at idpsAttributeQueryRecv.
			if (attrReq.getIssuer() == null) {
				reportError(((int)(749590)), "Unknown issuer", true, false);
				setResponseStatus(400);
				return;
			}
			// Only a NameID subject can be looked up in the auth source. Any other identifier kind
			// is rejected with HTTP 400.
			if ((attrReq.getSubject().getID() == null) || !(attrReq.getSubject().getID() instanceof TElSAMLNameIDElement)) {
				reportError(((int)(749583)), "Unknown subject", true, false);
				setResponseStatus(400);
				return;
			}
			// Each query replaces the attribute list, and attributes are added in request order.
			FAttrList = new ArrayList();
			// A query that names no attributes skips the loop and gets Success with an empty list.
			int last = attrReq.getAttributeCount() - 1;
			for (int i = 0; i <= last; i++) {
				TElSAMLAttributeElement attr = FAuthSource.getAttribute(((TElSAMLNameIDElement) (attrReq.getSubject().getID())).getValue(), ((TElSAMLNameIDElement) (attrReq.getSubject().getID())).getFormat(), attrReq.getAttribute(i));
				// The first attribute the auth source cannot supply fails the whole query.
				// Attributes already collected remain in FAttrList. The stage still moves to
				// idpsAttributeResponsePrepared because an error response was created.
				if (attr == null) {
					reportError(((int)(749591)), "One or more of the requested attributes are not supported", true, false);
					createResponse("urn:oasis:names:tc:SAML:2.0:status:Responder", "urn:oasis:names:tc:SAML:2.0:status:InvalidAttrNameOrValue");
					changeSessionStage(TSBSAMLIDPStage.idpsAttributeResponsePrepared);
					return;
				}
				FAttrList.add_2(attr);
			}
			createResponse("urn:oasis:names:tc:SAML:2.0:status:Success");
			changeSessionStage(TSBSAMLIDPStage.idpsAttributeResponsePrepared);
		}
	}
}
