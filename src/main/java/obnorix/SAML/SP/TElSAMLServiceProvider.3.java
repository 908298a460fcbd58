package obnorix.SAML.SP;

import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElDumper;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBString;
import obnorix.HTTP.Server.TElHTTPServerResponseParams;
import obnorix.SAML.SBXMLSAMLCommon;
import obnorix.SAML.SBXMLSAMLCore;
import obnorix.SAML.TElSAMLArtifactResponseElement;
import obnorix.SAML.TElSAMLBaseProvider;
import obnorix.SAML.TElSAMLElement;
import obnorix.SAML.TElSAMLIssuerElement;
import obnorix.SAML.TElSAMLLogoutResponseElement;
import obnorix.SAML.TElSAMLSOAPBinding;
import obnorix.SAML.TElSAMLSignatureHandler;
import obnorix.SAML.TElSAMLStatusCodeElement;
import obnorix.SAML.TElSAMLStatusElement;
import obnorix.SAML.TElSAMLStatusResponseType;
import obnorix.SAML.TSBSAMLBeforeBindingUseEvent;
import obnorix.SAML.TSBSAMLBindingMode;
import obnorix.SAML.TSBSAMLBindingXMLPreparedEvent;
import obnorix.SAML.TSBSAMLMessagePreparedEvent;
import obnorix.SAML.TSBSAMLRequestProcessingResult;
import obnorix.SAML.TSBSAMLResponsePreparedEvent;
import obnorix.XML.SBXMLUtils;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import support.ArrayHelper;

public class TElSAMLServiceProvider extends TElSAMLBaseProvider {

	protected TElSAMLSPSession FCurrentSession;
    protected TElMemoryStream FResponse = new TElMemoryStream();
    protected String FArtifact;
    protected TElHTTPServerResponseParams FCurrentResponse;
    protected boolean FDestroySession;
    
    protected TSBSAMLResponsePreparedEvent FOnResponsePrepared = new TSBSAMLResponsePreparedEvent();
    protected TSBSAMLBindingXMLPreparedEvent FOnBindingXMLPrepared = new TSBSAMLBindingXMLPreparedEvent();
    protected TSBSAMLBeforeBindingUseEvent FOnBeforeBindingUse = new TSBSAMLBeforeBindingUseEvent();
    protected TSBSAMLMessagePreparedEvent FOnSAMLMessagePrepared = new TSBSAMLMessagePreparedEvent();

	/**
	 * Builds a signed SAML status response to the current session's request and writes it as a
	 * SOAP response. It returns srprSAMLError when the status is not OK and srprSAMLMessage
	 * otherwise. When errorOccurred is set, no response element is built and the XML is empty.
	 */
	public final TSBSAMLRequestProcessingResult createResponse(String statusCode, String subStatusCode, boolean errorOccurred) { 
		try {
			TSBSAMLRequestProcessingResult result;
			TElSAMLStatusResponseType statusResponse;
			TElXMLDOMDocument doc;
			String xml;
			TElSAMLSOAPBinding samlBinding;
			String bindingContent;
			byte[] bindingContentAsBytes;
			TSBBoolean okStatus = new TSBBoolean();
			TSBString responseXml = new TSBString();
			TElSAMLSignatureHandler sigHandler;
			TSBString assignedString;
			TElDumper dumper;

			result = TSBSAMLRequestProcessingResult.srprUnknown;

			dumper = SBDumper.Dumper;
			if (dumper != null && dumper.getLevel().fpcOrdinal() != 0) {
				String[] message = new String[1];
				ArrayHelper.initStringArray(message, 0);
				message[0] = "";
				ArrayHelper.concat("StatusCode: ", statusCode, message);
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "CreateResponse", message[0]);
				message = new String[1];
				ArrayHelper.initStringArray(message, 0);
				message[0] = "";
				ArrayHelper.concat("SubStatusCode: ", subStatusCode, message);
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "CreateResponse", message[0]);
			}

			statusResponse = null;
			sigHandler = null;

			try {
				if (errorOccurred) {
					TSBBoolean.assign(false).fpcDeepCopy(okStatus);
				} else {
					// Only an exact match of the Success URN counts as OK. Any other status marks
					// the session for destruction.
					TSBBoolean.assign(SBStrUtils.stringEquals(statusCode, "urn:oasis:names:tc:SAML:2.0:status:Success")).fpcDeepCopy(okStatus);

					if (TSBBoolean.not(okStatus)) {
						FDestroySession = true;
					}

					statusResponse = TElSAMLStatusResponseType.createByRequest(TElSAMLStatusResponseType.class, FCurrentSession.getRequest());
					statusResponse.setVersion("2.0");
					statusResponse.setID(SBXMLSAMLCore.generateID());
					// InResponseTo ties this response to the ID of the request being answered.
					statusResponse.setInResponseTo(FCurrentSession.getRequest().getID());
					statusResponse.setIssueInstant(SBXMLSAMLCore.currentDateTime());
					statusResponse.setIssuer(new TElSAMLIssuerElement());
					statusResponse.getIssuer().setValue(SBXMLSAMLCommon.composeEndpointURL(FURL, FMetadataURL));
					statusResponse.setStatus(new TElSAMLStatusElement());
					statusResponse.getStatus().setStatusCode(new TElSAMLStatusCodeElement());
					statusResponse.getStatus().getStatusCode().setValue(statusCode);
					statusResponse.getStatus().getStatusCode().setSubValue(subStatusCode);
					sigHandler = new TElSAMLSignatureHandler();
					// The response is signed with FSigningCertificate. The prepared hook runs
					// before the response event, so handlers see the final signer setup.
					statusResponse.setSigned(true);
					statusResponse.setHandler(sigHandler);
					((TElSAMLSignatureHandler) statusResponse.getHandler()).setCertificate(FSigningCertificate);
					doSignatureHandlerPrepared(sigHandler, false);

					// Subscribers get the response object before it is serialized, so their
					// changes end up in the XML.
					if ((FOnResponsePrepared.method.target != null)) {
						FOnResponsePrepared.invoke(this, statusResponse);
					}
				}

				doc = new TElXMLDOMDocument();
				try {
					if (errorOccurred) {
						assignedString = TSBString.assign("");
					} else {
						// Artifact responses carry FArtifact as parsed XML, owned by the same
						// document.
						if ((statusResponse instanceof TElSAMLArtifactResponseElement)) {
							TElXMLDOMElement el = SBXMLUtils.parseElementFromXMLString(FArtifact, doc);
							((TElSAMLArtifactResponseElement) statusResponse).setOptional(el);
						} else if ((statusResponse instanceof TElSAMLLogoutResponseElement)) {
						}

						doc.appendChild(statusResponse.saveToXML(doc));
						// The canonical form is what the message event receives and what the check
						// below compares against.
						assignedString = TSBString.assign(doc.getDocumentElement().getOuterXMLCanonical((short)1));
					}
					assignedString.fpcDeepCopy(responseXml);
					// Snapshot used to tell whether the message event rewrote responseXml.
					xml = TSBString.assign(responseXml);

					// The handler may replace the XML and may clear okStatus.
					if ((FOnSAMLMessagePrepared.method.target != null)) {
						FOnSAMLMessagePrepared.invoke(this, FCurrentSession.getRequest(), statusResponse, responseXml, okStatus);
					}

					// The XML changed, so the old document is discarded and a new one is loaded. A
					// load failure turns the reply into a Responder/RequestUnsupported error.
					if (! SBStrUtils.stringEquals(TSBString.assign(responseXml), xml)) {
						// doc stays null for the cleanup below if the new document cannot be created
						Object[] docRef = {doc};
						SBUtils.freeAndNil(docRef);
						doc = (TElXMLDOMDocument) docRef[0];
						doc = new TElXMLDOMDocument();

						TElMemoryStream memstrm = new TElMemoryStream();
						try {
							doc.loadFromStream(memstrm, true, (short) 0);
						} catch (Throwable hackMeAll) {
							SBUtils.freeAndNil(new Object[]{memstrm});
							statusResponse.getStatus().getStatusCode().setValue("urn:oasis:names:tc:SAML:2.0:status:Responder");
							statusResponse.getStatus().getStatusCode().setSubValue("urn:oasis:names:tc:SAML:2.0:status:RequestUnsupported");
							TSBBoolean.assign(false).fpcDeepCopy(okStatus);
							result = TSBSAMLRequestProcessingResult.srprUnknown;
						}
					}

					// A non-OK status, whether from the input, the handler or a failed reload,
					// yields a SAML error and ends the session.
					if (! TSBBoolean.assign(okStatus)) {
						result = TSBSAMLRequestProcessingResult.srprSAMLError;
						FDestroySession = true;
					} else {
						result = TSBSAMLRequestProcessingResult.srprSAMLMessage;
					}

					dumper = SBDumper.Dumper;
					if (dumper != null && dumper.getLevel().fpcOrdinal() != 0) {
						SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLIDP", "SBSAMLIdentityProvider", "TElSAMLIdentityProvider", "CreateResponse", ("FCurrentSession Binding: SOAP"));
					}

					samlBinding = new TElSAMLSOAPBinding();
					try {
						samlBinding.setOnXMLPrepared(FOnBindingXMLPrepared);

						// Lets the caller adjust the SOAP binding before it serializes the
						// outgoing response.
						if ((FOnBeforeBindingUse.method.target != null)) {
							FOnBeforeBindingUse.invoke(this, samlBinding, TSBSAMLBindingMode.sbmOutgoingResponse);
						}

						bindingContent = samlBinding.saveResponse(doc);
						bindingContentAsBytes = SBStrUtils.strToUTF8(bindingContent);
						// A null byte array writes nothing instead of failing.
						FResponse.write(bindingContentAsBytes, 0, bindingContentAsBytes != null ? bindingContentAsBytes.length : 0);
						// SAML responses must not be cached by clients or proxies.
						FCurrentResponse.getCustomHeaders().add("Cache-Control: " + "no-cache, no-store, must-revalidate, private");
						FCurrentResponse.getCustomHeaders().add("Pragma: " + "no-cache");
						FCurrentResponse.setContentType("application/soap+xml; charset=utf-8");
						setResponseStatus(200);
					} finally {
						SBUtils.freeAndNil(new Object[]{samlBinding});
					}

					// Releases the serialized content once it has been copied into FResponse.
					String[] contentRef = new String[1];
					ArrayHelper.initStringArray(contentRef, 0);
					contentRef[0] = bindingContent;
					SBUtils.releaseString(contentRef);
					byte[][] bytesRef = new byte[1][];
					ArrayHelper.initByteArrays(bytesRef, 0);
					bytesRef[0] = bindingContentAsBytes;
					SBUtils.releaseArray(bytesRef);
				} finally {
					SBUtils.freeAndNil(new Object[]{doc});
				}
			} finally {
				// When errorOccurred is set, statusResponse is null and no handler was created, so
				// nothing is freed here.
				if (statusResponse != null && statusResponse.getHandler() != null) {
					SBUtils.freeAndNil(new Object[]{sigHandler});
				}
				if (statusResponse != null && statusResponse.getTag() != null) {
					SBUtils.freeAndNil(new Object[]{statusResponse.getTag()});
				}
				SBUtils.freeAndNil(new Object[]{statusResponse});

				// The session's request is freed on every path, so the session cannot answer it a
				// second time.
				TElSAMLElement request = FCurrentSession.getRequest();
				if (request.getTag() != null) {
					SBUtils.freeAndNil(new Object[]{request.getTag()});
				}
				SBUtils.freeAndNil(new Object[]{request});
			}

			return result;
		} catch (Throwable e) {
			throw rethrow$(e);
		}
    }
}
