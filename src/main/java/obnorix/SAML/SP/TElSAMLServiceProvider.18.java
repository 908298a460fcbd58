package obnorix.SAML.SP;

import support.ArrayHelper;

import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCustomCertStorage;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBInteger;
import obnorix.Base.TSBString;
import obnorix.HTTP.Server.TElHTTPServerRequestParams;
import obnorix.HTTP.Server.TElHTTPServerResponseParams;
import obnorix.SAML.SBXMLSAMLCommon;
import obnorix.SAML.SBXMLSAMLCore;
import obnorix.SAML.TElSAMLArtifact;
import obnorix.SAML.TElSAMLBaseProvider;
import obnorix.SAML.TElSAMLEncryptedIDElement;
import obnorix.SAML.TElSAMLEndpoint;
import obnorix.SAML.TElSAMLIssuerElement;
import obnorix.SAML.TElSAMLLogoutRequestElement;
import obnorix.SAML.TElSAMLNameIDElement;
import obnorix.SAML.TElSAMLPOSTBinding;
import obnorix.SAML.TElSAMLRedirectBinding;
import obnorix.SAML.TElSAMLSignatureHandler;
import obnorix.SAML.TSBSAMLBeforeBindingUseEvent;
import obnorix.SAML.TSBSAMLBindingMode;
import obnorix.SAML.TSBSAMLBindingXMLPreparedEvent;
import obnorix.SAML.TSBSAMLMessagePreparedEvent;
import obnorix.SAML.TSBSAMLPOSTBindingMode;
import obnorix.SAML.TSBSAMLRequestPreparedEvent;
import obnorix.XML.TElXMLDOMDocument;

/**
 * Service provider side of SAML; the fields hold the current HTTP request and response, the
 * session and the hooks used while sending a logout request.
 */
public class TElSAMLServiceProvider extends TElSAMLBaseProvider
{
	/**
	 * Certificate storage handed to the signature handler of signed requests.
	 */
	protected TElCustomCertStorage FCertStorage;

	/**
	 * Contains the request parameters of the underlying HTTP request
	 */
	protected TElHTTPServerRequestParams FCurrentRequest;

	/**
	 * Response parameters of the underlying HTTP request
	 */
	protected TElHTTPServerResponseParams FCurrentResponse;

	/**
	 * SAML session state object for the session
	 */
	protected TElSAMLSPSession FCurrentSession;

	/**
	 * Issuer value of outgoing requests; when empty, the endpoint URL is used instead.
	 */
	protected String FIssuer;

	/**
	 * Occurs before a SAML message is transformed into an XML document, allowing callers to redefine the message structure.
	 */
	protected TSBSAMLRequestPreparedEvent FOnRequestPrepared = new TSBSAMLRequestPreparedEvent();

	/**
	 * Handed to the bindings as their XML-prepared handler.
	 */
	protected TSBSAMLBindingXMLPreparedEvent FOnBindingXMLPrepared = new TSBSAMLBindingXMLPreparedEvent();

	/**
	 * Occurs before a binding is used, allowing caller to alter the way it is used
	 */
	protected TSBSAMLBeforeBindingUseEvent FOnBeforeBindingUse = new TSBSAMLBeforeBindingUseEvent();

	/**
	 * Occurs before a logout request is serialized, with the request, the endpoint and the relay state.
	 */
	protected TSBSAMLSPLogoutRequestPreparedEvent FOnLogoutRequestPrepared = new TSBSAMLSPLogoutRequestPreparedEvent();

	/**
	 * Occurs once the XML text of a message is ready; the handler may replace the text or cancel sending.
	 */
	protected TSBSAMLMessagePreparedEvent FOnSAMLMessagePrepared = new TSBSAMLMessagePreparedEvent();

	/**
	 * Body of the response sent back to the client
	 */
	protected TElMemoryStream FResponse = new TElMemoryStream();

	/**
	 * Defines whether signature handler need to be assigned and used in the LogoutRequest.
	 */
	protected boolean FSignLogoutRequests;

	/**
	 * Builds a LogoutRequest for the IdP's SLO endpoint, signs it when configured, sends it through
	 * the endpoint's binding and then records the new session stage.
	 */
	public final void sendLogoutRequest(int sloIndex, String nameID, String sessionIndex, String relayState) {
		try {
			TSBInteger requestLen;
			TSBString relayStateTemp;
			TSBString requestTemp;
			TSBBoolean requestSent;
			byte[] requestBuf;
			requestLen = new TSBInteger();
			relayStateTemp = new TSBString();
			requestTemp = new TSBString();
			requestSent = new TSBBoolean();
			requestBuf = new byte[0];
			if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "SendAuthnRequest", "Preparing and sending a LogoutRequest");
			}
			TElSAMLEndpoint endp;
			// binding flags: 8 is HTTP-Redirect, 16 is HTTP-POST, 32 is Artifact
			endp = getIDPSLO(sloIndex, (short) 8);
			// Starts empty so the release below is valid even when the binding is none of 8, 16 or
			// 32. In that case nothing is written, but the stage still changes.
			String bindingOutput = "";
			if (endp != null) {
				short binding;
				binding = endp.getBinding();
				if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
					String[] text = {""};
					ArrayHelper.concatAll(text, new String[] {"Using endpoint ", endp.getLocation(), " and binding ", SBStrUtils.intToStr(binding)});
					SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "SendAuthnRequest", text[0]);
				}
				TElSAMLLogoutRequestElement logoutRequest;
				logoutRequest = new TElSAMLLogoutRequestElement();
				TElSAMLSignatureHandler requestHandler = null;
				try {
					// The new ID is stored in the session before the request takes it, so the
					// request and the session state saved at the end carry the same ID.
					FCurrentSession.setLogoutRequestID(SBXMLSAMLCore.generateID());
					logoutRequest.setVersion("2.0");
					logoutRequest.setID(FCurrentSession.getLogoutRequestID());
					logoutRequest.setIssueInstant(SBXMLSAMLCore.currentDateTime());
					logoutRequest.setDestination(endp.getLocation());
					logoutRequest.setIssuer(new TElSAMLIssuerElement());
					if (FIssuer != null && FIssuer.length() > 0) {
						logoutRequest.getIssuer().setValue(FIssuer);
					} else {
						logoutRequest.getIssuer().setValue(SBXMLSAMLCommon.composeEndpointURL(FURL, FMetadataURL));
					}
					// The name ID argument wins. Otherwise a plain session NameID is copied into a
					// new element rather than shared. With neither, the request has no NameID.
					if (nameID != null && nameID.length() > 0) {
						TElSAMLNameIDElement tmpNameID;
						tmpNameID = new TElSAMLNameIDElement();
						tmpNameID.setValue(nameID);
						logoutRequest.setNameID(tmpNameID);
					} else if (FCurrentSession.getNameID() instanceof TElSAMLNameIDElement) {
						TElSAMLNameIDElement tmpNameID;
						tmpNameID = new TElSAMLNameIDElement();
						tmpNameID.assign(FCurrentSession.getNameID());
						logoutRequest.setNameID(tmpNameID);
					} else if (FCurrentSession.getNameID() instanceof TElSAMLEncryptedIDElement) {
						// an encrypted name identifier is not copied into the request
					}
					// setText puts the argument in first. The loop then appends session indexes
					// only if absent, so argument "s1" with session ["s1","s2"] gives ["s1","s2"].
					if (sessionIndex != null && sessionIndex.length() > 0) {
						logoutRequest.getSessionIndexes().setText(sessionIndex);
					}
					for (int idx = 0, stop = FCurrentSession.getSessionIndexes().getCount() - 1; idx <= stop; ++idx) {
						if (logoutRequest.getSessionIndexes().indexOf(FCurrentSession.getSessionIndexes().getString(idx)) < 0) {
							logoutRequest.getSessionIndexes().add(FCurrentSession.getSessionIndexes().getString(idx));
						}
					}
					// Certificate and storage are set before doSignatureHandlerPrepared, so that
					// hook sees a configured handler.
					if (FSignLogoutRequests) {
						requestHandler = new TElSAMLSignatureHandler();
						requestHandler.setCertificate(FSigningCertificate);
						requestHandler.setCertStorage(FCertStorage);
						doSignatureHandlerPrepared(requestHandler, false);
						logoutRequest.setHandler(requestHandler);
						logoutRequest.setSigned(true);
					}
					// Both hooks run before saveToXML, so changes they make to the element or the
					// relay state reach the serialized message.
					if (FOnRequestPrepared.method.handlerMethod != null) {
						FOnRequestPrepared.invoke(this, logoutRequest);
					}
					// The relay state goes into a mutable holder so the logout hook can change it;
					// the redirect and POST bindings read the possibly changed value.
					TSBString.assign(relayState).fpcDeepCopy(relayStateTemp);
					if (FOnLogoutRequestPrepared.method.handlerMethod != null) {
						FOnLogoutRequestPrepared.invoke(this, logoutRequest, endp, relayStateTemp);
					}
					TElXMLDOMDocument doc;
					doc = new TElXMLDOMDocument();
					TElMemoryStream ms = null;
					try {
						doc.appendChild(logoutRequest.saveToXML(doc));
						TSBString.assign(doc.getDocumentElement().getOuterXMLCanonical((short)1)).fpcDeepCopy(requestTemp);
						String originalXml;
						// The canonical text is kept so a replacement by the message hook can be
						// detected by a plain string comparison.
						originalXml = TSBString.assign(requestTemp);
						// Sending defaults to true; the message hook may set it to false to
						// cancel.
						TSBBoolean.assign(true).fpcDeepCopy(requestSent);
						if (FOnSAMLMessagePrepared.method.handlerMethod != null) {
							FOnSAMLMessagePrepared.invoke(this, null, logoutRequest, requestTemp, requestSent);
						}
						// the handler replaced the XML text: rebuild the document from it
						if (TSBBoolean.and(requestSent, !SBStrUtils.stringEquals(TSBString.assign(requestTemp), originalXml))) {
							// If the replacement text does not load, an error is reported and
							// sending is cancelled, which leads to status 500 below.
							byte[] xmlBuf = SBStrUtils.strToUTF8(TSBString.assign(requestTemp));
							Object[] docRef = {doc};
							SBUtils.freeAndNil(docRef);
							doc = (TElXMLDOMDocument) docRef[0];
							doc = new TElXMLDOMDocument();
							ms = new TElMemoryStream();
							try {
								ms.write(xmlBuf, 0, xmlBuf != null ? xmlBuf.length : 0);
								ms.setPosition(0);
								doc.loadFromStream(ms, true, (short) 0);
							}
							catch (Exception ex) {
								String[] text = {""};
								ArrayHelper.concatPair("The returned document is not a valid SAML message: ", ex.getMessage(), text);
								reportError(749595, text[0], true, false);
								TSBBoolean.assign(false).fpcDeepCopy(requestSent);
							}
						}
						// Cancelled or unparsable messages return here with status 500. The
						// session stage is not changed, but the finally blocks still free the
						// document, stream, handler and request.
						if (TSBBoolean.not(requestSent)) {
							setResponseStatus(500);
							return;
						} else {
							// With redirect, the binding output is the target URL. It goes both
							// into the body and the Location header with status 302.
							if (binding == 8) {
								TElSAMLRedirectBinding rb;
								rb = new TElSAMLRedirectBinding();
								try {
									rb.setOnXMLPrepared((TSBSAMLBindingXMLPreparedEvent) FOnBindingXMLPrepared);
									rb.setURL(endp.getLocation());
									rb.setRelayState(TSBString.assign(relayStateTemp));
									if (FOnBeforeBindingUse.method.handlerMethod != null) {
										FOnBeforeBindingUse.invoke(this, rb, TSBSAMLBindingMode.sbmOutgoingRequest);
									}
									bindingOutput = rb.saveRequest(doc);
									requestBuf = SBStrUtils.strToUTF8(bindingOutput);
									FResponse.write(requestBuf, 0, requestBuf != null ? requestBuf.length : 0);
									setResponseStatus(302);
									FCurrentResponse.setLocation(bindingOutput);
								}
								finally {
									SBUtils.freeAndNil(new Object[] {rb});
								}
							} else if (binding == 16) {
								// With POST, the output is an HTML page sent as the body; no
								// status is set here.
								TElSAMLPOSTBinding pb;
								pb = new TElSAMLPOSTBinding();
								try {
									pb.setOnXMLPrepared((TSBSAMLBindingXMLPreparedEvent) FOnBindingXMLPrepared);
									pb.setURL(endp.getLocation());
									pb.setMode(TSBSAMLPOSTBindingMode.spmServer);
									pb.setRelayState(TSBString.assign(relayStateTemp));
									if (FOnBeforeBindingUse.method.handlerMethod != null) {
										FOnBeforeBindingUse.invoke(this, pb, TSBSAMLBindingMode.sbmOutgoingRequest);
									}
									bindingOutput = pb.saveRequest(doc);
									if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
										String[] text = {""};
										ArrayHelper.concatPair("Res: ", bindingOutput, text);
										SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "SendLogoutRequest", text[0]);
									}
									requestBuf = SBStrUtils.strToUTF8(bindingOutput);
									FResponse.write(requestBuf, 0, requestBuf != null ? requestBuf.length : 0);
									FCurrentResponse.setContentType("text/html");
								}
								finally {
									SBUtils.freeAndNil(new Object[] {pb});
								}
							} else if (binding == 32) {
								// Artifact binding needs a storage. Without it the error text
								// becomes the body, rewound to position 0, with status 500.
								if (FArtifactStorage == null) {
									final String storageError = "Configuration incomplete: artifact storage component is not assigned";
									reportError(749584, storageError, true, false);
									requestBuf = SBStrUtils.strToUTF8(storageError);
									FResponse.write(requestBuf, 0, requestBuf != null ? requestBuf.length : 0);
									FResponse.setPosition(0);
									setResponseStatus(500);
									FCurrentResponse.setContentType("text/plain");
									return;
								} else {
									TElSAMLArtifact artifact;
									artifact = new TElSAMLArtifact();
									try {
										artifact.initialize(SBXMLSAMLCommon.composeEndpointURL(FURL, FMetadataURL));
										artifact.setEndPointIndex((short)1);
										TSBInteger.assign(0).fpcDeepCopy(requestLen);
										// the first call only reports the size the artifact needs
										byte[] sizeProbe = SBUtils.emptyArray();
										artifact.saveToBuffer(sizeProbe, requestLen);
										byte[] artifactBuf = (byte[]) ArrayHelper.resizeArray(sizeProbe, new byte[TSBInteger.assign(requestLen)], false, true);
										artifact.saveToBuffer(artifactBuf, requestLen);
										if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
											SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "SendLogoutRequest", "Artifact Value:");
											SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "SendLogoutRequest", artifactBuf, 0, artifactBuf != null ? artifactBuf.length : 0);
										}
										TElSAMLRedirectBinding rb;
										rb = new TElSAMLRedirectBinding();
										try {
											rb.setOnXMLPrepared((TSBSAMLBindingXMLPreparedEvent) FOnBindingXMLPrepared);
											rb.setURL(endp.getLocation());
											// Here the relay state is built from the current
											// request URL, not from the relay state argument.
											rb.setRelayState(SBXMLSAMLCommon.composeEndpointURL(FURL, FCurrentRequest.getURL()));
											if (FOnBeforeBindingUse.method.handlerMethod != null) {
												FOnBeforeBindingUse.invoke(this, rb, TSBSAMLBindingMode.sbmOutgoingRequest);
											}
											bindingOutput = rb.saveArtifact(artifactBuf);
											SBUtils.releaseArray(new byte[][] {artifactBuf});
											if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
												String[] text = {""};
												ArrayHelper.concatPair("Res: ", bindingOutput, text);
												SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "SendLogoutRequest", text[0]);
											}
											// The serialized document is kept in the storage under
											// the artifact's message handle, while only the
											// artifact travels in the redirect.
											FArtifactStorage.add(artifact.getMessageHandle(), SBXMLSAMLCommon.xmlDocToStr(doc));
											setResponseStatus(302);
											FCurrentResponse.setLocation(bindingOutput);
										}
										finally {
											SBUtils.freeAndNil(new Object[] {rb});
										}
									}
									finally {
										SBUtils.freeAndNil(new Object[] {artifact});
									}
								}
							}
							SBUtils.releaseString(new String[] {bindingOutput});
							SBUtils.releaseArray(new byte[][] {requestBuf});
						}
					}
					finally {
						SBUtils.freeAndNil(new Object[] {doc});
						SBUtils.freeAndNil(new Object[] {ms});
					}
				}
				finally {
					// The handler is freed only while the request still holds one; otherwise
					// requestHandler is still null.
					if (logoutRequest.getHandler() != null) {
						SBUtils.freeAndNil(new Object[] {requestHandler});
					}
					SBUtils.freeAndNil(new Object[] {logoutRequest});
				}
				// Runs only on paths that did not return early, after all per-request objects are
				// freed.
				changeSessionStage(TSBSAMLSPStage.spsLogoutRequestPrepared);
				saveSessionState(FCurrentSession);
			} else {
				// No usable SLO endpoint for the index: an error is reported, status 500 is set
				// and the session is left unchanged.
				String[] text = {""};
				ArrayHelper.concatAll(text, new String[] {"The SLO service index is bad or cannot be used with redirect binding (", SBStrUtils.intToStr(sloIndex), ")"});
				reportError(749595, text[0], true, false);
				setResponseStatus(500);
			}
		}
		catch (Throwable thrown) {
			// Every throwable, checked ones included, leaves through rethrow$.
			throw rethrow$(thrown);
		}
	}

}
