package obnorix.SAML.SP;

import support.ArrayHelper;
import app.crypto.support.DestructibleObject;

import obnorix.Base.SBDateUtils;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElDumper;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElStream;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TElX509CertificateValidateResult;
import obnorix.Base.TSBCertificateValidateEvent;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBInteger;
import obnorix.Base.TSBString;
import obnorix.HTTP.Client.TElHTTPSClient;
import obnorix.SAML.SBXMLSAMLCore;
import obnorix.SAML.TElSAMLArtifactResolveElement;
import obnorix.SAML.TElSAMLArtifactResponseElement;
import obnorix.SAML.TElSAMLBaseProvider;
import obnorix.SAML.TElSAMLEndpoint;
import obnorix.SAML.TElSAMLSOAPBinding;
import obnorix.SAML.TElSAMLSession;
import obnorix.SAML.TElSAMLSignatureHandler;
import obnorix.SAML.TSBSAMLBeforeBindingUseEvent;
import obnorix.SAML.TSBSAMLBeforeHTTPSClientUseEvent;
import obnorix.SAML.TSBSAMLBindingMode;
import obnorix.SAML.TSBSAMLBindingXMLPreparedEvent;
import obnorix.SAML.TSBSAMLBindingXMLReceivedEvent;
import obnorix.SAML.TSBSAMLRequestPreparedEvent;
import obnorix.SAML.TSBSAMLResponderErrorEvent;
import obnorix.SAML.TSBSAMLRetrieveSessionStateEvent;
import obnorix.XML.TElXMLDOMDocument;

/**
 * Service provider side of SAML: resolves artifacts through the identity provider's SOAP endpoint
 * and looks up SP sessions through an event handler.
 */
public class TElSAMLServiceProvider extends TElSAMLBaseProvider {
	protected TElX509Certificate FIDPSigningCertificate;
	protected TSBSAMLBeforeHTTPSClientUseEvent FOnBeforeHTTPSClientUse = new TSBSAMLBeforeHTTPSClientUseEvent();
	protected TSBSAMLRequestPreparedEvent FOnRequestPrepared = new TSBSAMLRequestPreparedEvent();
	protected TSBSAMLBindingXMLPreparedEvent FOnBindingXMLPrepared = new TSBSAMLBindingXMLPreparedEvent();
	protected TSBSAMLBindingXMLReceivedEvent FOnBindingXMLReceived = new TSBSAMLBindingXMLReceivedEvent();
	protected TSBSAMLBeforeBindingUseEvent FOnBeforeBindingUse = new TSBSAMLBeforeBindingUseEvent();
	protected TSBSAMLResponderErrorEvent FOnResponderError = new TSBSAMLResponderErrorEvent();
	protected TSBSAMLRetrieveSessionStateEvent FOnRetrieveSessionState = new TSBSAMLRetrieveSessionStateEvent();

	/***
	 * Resolves the provided artifact via the identity provider.
	 * @param artifact The artifact to resolve.
	 * @return String containing the resolved artifact, or empty string if resolution could not take place.
	 */
	public final String resolveArtifact(String artifact) {
		// The result stays empty on every failure path; only a successful response with status
		// Success sets it.
		String result = SBStrUtils.EmptyString;
		TSBInteger responderCode = new TSBInteger();
		TSBString responderMessage = new TSBString();

		TElSAMLSOAPBinding binding;

		// Debug logging runs only when a dumper exists and its level is not the first ordinal.
		if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
			String[] strs;
			strs = new String[1];
			ArrayHelper.initStrings(strs, 0);
			strs[0] = "";
			ArrayHelper.concat("Artifact: ", artifact, strs);

			TElDumper logDumper = SBDumper.Dumper;
			TSBDumperDetailLevel ddlDebug = TSBDumperDetailLevel.ddlDebug;

			String internalObjectID = getInternalObjectID();

			logDumper.writeString(ddlDebug, internalObjectID, "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider",
					"ResolveArtifact", strs[0]);

		}

		// With no matching endpoint, the method reports 749592 and returns an empty string without
		// sending anything.
		TElSAMLEndpoint endpoint = getIDPARS((short) 2);
		if (endpoint != null) {

			TElSAMLArtifactResolveElement request = createArtifactResolveRequest(artifact, endpoint.getLocation());

			String requestID;
			String requestStr;
			try {
				// This ID is kept after the request is freed because it is compared with
				// InResponseTo in the response.
				requestID = SBStrUtils.stringSubstring(request.getID(), 1);
				if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
					String[] strs;
					strs = new String[1];
					ArrayHelper.initStrings(strs, 0);
					strs[0] = "";
					ArrayHelper.concat("RequestID: ", requestID, strs);

					TElDumper logDumper = SBDumper.Dumper;
					TSBDumperDetailLevel ddlDebug = TSBDumperDetailLevel.ddlDebug;

					String internalObjectID = getInternalObjectID();

					logDumper.writeString(ddlDebug, internalObjectID, "SAMLSP", "SBSAMLServiceProvider",
							"TElSAMLServiceProvider", "ResolveArtifact", strs[0]);

				}

				// The request is passed to the handler before it is serialized, so changes made
				// there reach the XML that is sent.
				if (FOnRequestPrepared.method.methodRef != null) {
					FOnRequestPrepared.invoke(this, request);
				}

				TElXMLDOMDocument doc = new TElXMLDOMDocument();
				try {
					doc.appendChild(request.saveToXML(doc));
					binding = new TElSAMLSOAPBinding();

					try {
						// The XML-prepared callback must be set before saveRequest, since that
						// call produces the outgoing XML.
						binding.setOnXMLPrepared(FOnBindingXMLPrepared);
						if (FOnBeforeBindingUse.method.methodRef != null) {
							FOnBeforeBindingUse.invoke(this, binding, TSBSAMLBindingMode.sbmOutgoingRequest);
						}
						requestStr = binding.saveRequest(doc);
					} finally {
						// freeAndNil takes a one-element array so it can clear the slot, and the
						// cleared value is written back to the local variable.
						Object[] buffer = new Object[] { binding };
						SBUtils.freeAndNil(buffer);
						binding = (TElSAMLSOAPBinding) buffer[0];
					}
				} finally {
					Object[] buffer = new Object[] { doc };
					SBUtils.freeAndNil(buffer);
					doc = (TElXMLDOMDocument) buffer[0];
				}
			} finally {
				// The handler is freed separately before the request that holds it.
				if (request.getHandler() != null) {
					Object[] buffer = new Object[] { request.getHandler() };
					SBUtils.freeAndNil(buffer);
				}

				Object[] buffer = new Object[] { request };
				SBUtils.freeAndNil(buffer);
				request = (TElSAMLArtifactResolveElement) buffer[0];
			}

			if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
				String[] strs;
				strs = new String[1];
				ArrayHelper.initStrings(strs, 0);
				strs[0] = "";
				ArrayHelper.concat("Req: ", requestStr, strs);

				TElDumper logDumper = SBDumper.Dumper;
				TSBDumperDetailLevel ddlDebug = TSBDumperDetailLevel.ddlDebug;

				String internalObjectID = getInternalObjectID();

				logDumper.writeString(ddlDebug, internalObjectID, "SAMLSP", "SBSAMLServiceProvider",
						"TElSAMLServiceProvider", "ResolveArtifact", strs[0]);

			}

			String resp;
			TElHTTPSClient httpsClient = new TElHTTPSClient();
			try {
				TElStream ms = new TElMemoryStream();
				try {
					// The validator is bound by method name and parameter types, so renaming or
					// changing the signature of doCertificateValidate breaks it only at runtime.
					httpsClient.setOnCertificateValidate(new TSBCertificateValidateEvent(this, "doCertificateValidate",
							new Class[] { DestructibleObject.class, TElX509Certificate.class,
									TElX509CertificateValidateResult.class }));
					httpsClient.setOutputStream(ms);
					httpsClient.getRequestHeaders().add("SOAPAction: http://www.oasis-open.org/committees/security");
					httpsClient.getRequestHeaders().add("Cache-Control: no-cache, no-store");
					httpsClient.getRequestHeaders().add("Pragma: no-cache");
					httpsClient.getRequestParameters().setContentType("application/soap+xml; charset=utf-8");

					if (FOnBeforeHTTPSClientUse.method.methodRef != null) {
						FOnBeforeHTTPSClientUse.invoke(this, httpsClient);
					}
					// The SOAP reply is written into ms; the request string is released once it
					// has been posted.
					int StatusCode = httpsClient.post(endpoint.getLocation(), requestStr);
					String[] names = new String[1];
					ArrayHelper.initStrings(names, 0);
					names[0] = requestStr;
					SBUtils.releaseString(names);

					// Integer division accepts 200 to 399. For example, 302 / 200 = 1 passes,
					// while 404 / 200 = 2 and 199 / 200 = 0 fail.
					if (StatusCode / 200 == 1) {
						TElSAMLSOAPBinding elSAMLSOAPBinding = new TElSAMLSOAPBinding();
						try {
							elSAMLSOAPBinding.setOnXMLReceived(FOnBindingXMLReceived);
							if (FOnBeforeBindingUse.method.methodRef != null) {
								FOnBeforeBindingUse.invoke(this, elSAMLSOAPBinding, TSBSAMLBindingMode.sbmIncomingResponse);
							}
							// The client leaves the stream at its end after writing, so it must be
							// rewound before reading.
							ms.setPosition(0);
							String Message = SBXMLSAMLCore.streamToStr(ms);
							resp = elSAMLSOAPBinding.loadRequest(Message);

							String[] names1 = new String[1];
							ArrayHelper.initStrings(names1, 0);
							names1[0] = Message;
							SBUtils.releaseString(names1);
						} finally {
							Object[] names1 = new Object[] { elSAMLSOAPBinding };
							SBUtils.freeAndNil(names1);
							elSAMLSOAPBinding = (TElSAMLSOAPBinding) names1[0];
						}
					} else {
						String[] strs;
						strs = new String[1];
						ArrayHelper.initStrings(strs, 0);
						strs[0] = "";
						ArrayHelper.concat("HTTP request failed: ", SBStrUtils.intToStr(StatusCode), strs);

						reportError(749593, strs[0], true, false);
						// Returning here still runs the finally blocks that free ms and
						// httpsClient.
						return result;
					}
				} finally {
					Object[] buffer1 = new Object[] { ms };
					SBUtils.freeAndNil(buffer1);
					ms = (TElStream) buffer1[0];
				}
			} finally {
				Object[] buffer = new Object[] { httpsClient };
				SBUtils.freeAndNil(buffer);
				httpsClient = (TElHTTPSClient) buffer[0];
			}

			if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
				String[] names1 = new String[1];
				ArrayHelper.initStrings(names1, 0);
				names1[0] = "";
				ArrayHelper.concat("Resp: ", resp, names1);

				TElDumper logDumper = SBDumper.Dumper;
				TSBDumperDetailLevel ddlDebug = TSBDumperDetailLevel.ddlDebug;

				String internalObjectID = getInternalObjectID();

				logDumper.writeString(ddlDebug, internalObjectID, "SAMLSP", "SBSAMLServiceProvider",
						"TElSAMLServiceProvider", "ResolveArtifact", names1[0]);

			}

			TElXMLDOMDocument respDoc = new TElXMLDOMDocument();
			try {
				TElMemoryStream respStream = new TElMemoryStream();
				try {
					// A null byte array writes zero bytes, so the document then loads from an
					// empty stream.
					byte[] backing_stream = SBStrUtils.strToUTF8(resp);
					respStream.write(backing_stream, 0, backing_stream != null ? backing_stream.length : 0);
					respStream.setPosition(0);
					byte[][] buffer21 = new byte[1][];
					ArrayHelper.initByteArrays(buffer21, 0);
					buffer21[0] = backing_stream;
					SBUtils.releaseArray(buffer21);

					String[] buffer2 = new String[1];
					ArrayHelper.initStrings(buffer2, 0);
					buffer2[0] = resp;
					SBUtils.releaseString(buffer2);

					respDoc.loadFromStream(respStream);

					TElSAMLArtifactResponseElement respElem = new TElSAMLArtifactResponseElement();
					try {
						boolean err = false;

						// A signature handler is attached only when an IdP signing certificate is
						// configured. It is set before loadFromXML so it is in place while the
						// element loads.
						if (FIDPSigningCertificate != null) {
							respElem.setHandler(new TElSAMLSignatureHandler());
							((TElSAMLSignatureHandler) (respElem.getHandler())).setCertificate(FIDPSigningCertificate);
							((TElSAMLSignatureHandler) (respElem.getHandler())).setValidateReferences(true);
							doSignatureHandlerPrepared((TElSAMLSignatureHandler) (respElem.getHandler()), true);
						}

						respElem.loadFromXML(respDoc.getDocumentElement());
						// Only the exact version string "2.0" is accepted.
						if (!SBStrUtils.stringEquals(respElem.getVersion(), "2.0")) {
							reportError(749594, "SAML version mismatch: voiding the response", true, false);
							err = true;
						} else {
							// Both times are Unix seconds. A response issued 90 s ago gives t =
							// -90 and a difference of 90; it is rejected only if the limit is
							// below 90, so equality passes.
							long t0 = SBDateUtils.dateTimeToUnixTime(SBXMLSAMLCore.currentDateTime());
							final long t = SBDateUtils.dateTimeToUnixTime(respElem.getIssueInstant()) - t0;
							final long MaxIssueInstantTimeDiff = t < 0 ? -t : t;
							if (FMaxIssueInstantTimeDiff < MaxIssueInstantTimeDiff) {
								reportError(749594, "Response date out of scope: voiding the response", true, false);
								err = true;
							} else {
								// A missing or empty InResponseTo skips this check; only a
								// non-empty value that differs is rejected.
								if ((respElem.getInResponseTo() != null) && (respElem.getInResponseTo().length() > 0)
										&& (!SBStrUtils.stringEquals(respElem.getInResponseTo(), requestID))) {
									reportError(749594,
											"The In-Response-To ID does not match the request ID: voiding the response",
											true, false);
									err = true;
								} else {
									if (!SBStrUtils.stringEquals(respElem.getStatus().getStatusCode().getValue(),
											"urn:oasis:names:tc:SAML:2.0:status:Success")) {
										if (FOnResponderError.method.methodRef != null) {
											// The code and message are reset to 0 and empty before
											// each call, so the handler starts from known values.
											responderCode.assign(0).fpcDeepCopy(responderCode);
											responderMessage.assign(SBStrUtils.EmptyString).fpcDeepCopy(responderMessage); // Unless filled by the extpoint
											FOnResponderError.invoke(this, respElem.getStatus(), responderCode,
													responderMessage);
										}
										// A non-Success status always voids the response, whether
										// or not a handler is set.
										err = true;
									} else {
										// The result is the outer XML of the element returned by
										// getOptional.
										result = respElem.getOptional().getOuterXML();
									}
								}
							}
						}

						if (err) {
							// Returning from inside the try still frees respElem, respStream and
							// respDoc, and releases requestID.
							return result;
						}
					} finally {
						Object[] buffer1 = new Object[] { respElem };
						SBUtils.freeAndNil(buffer1);
						respElem = (TElSAMLArtifactResponseElement) buffer1[0];
					}
				} finally {
					Object[] buffer1 = new Object[] { respStream };
					SBUtils.freeAndNil(buffer1);
					respStream = (TElMemoryStream) buffer1[0];
				}
			} finally {
				Object[] buffer1 = new Object[] { respDoc };
				SBUtils.freeAndNil(buffer1);
				respDoc = (TElXMLDOMDocument) buffer1[0];

				String[] buffer = new String[1];
				ArrayHelper.initStrings(buffer, 0);
				buffer[0] = requestID;
				SBUtils.releaseString(buffer);
			}
		} // Else, ARS endpoint could not be found
		else {
			reportError(749592, "Could not find a suitable ARS endpoint", true, false);
			return result;
		}

		// Only a response that passed every check reaches this log line.
		if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
			String[] strs;
			strs = new String[1];
			ArrayHelper.initStrings(strs, 0);
			strs[0] = "";
			ArrayHelper.concat("Result: ", result, strs);

			TElDumper logDumper = SBDumper.Dumper;
			TSBDumperDetailLevel ddlDebug = TSBDumperDetailLevel.ddlDebug;

			String internalObjectID = getInternalObjectID();

			logDumper.writeString(ddlDebug, internalObjectID, "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider",
					"ResolveArtifact", strs[0]);

		}

		return result;
	}

	/***
	 * Retrieves the user session structure by session ID.
	 * @param id Session ID to retrieve session for.
	 * @return The retrieved SP session.
	 */
	public final TElSAMLSPSession retrieveSessionState(String id) {
		// Returns null when no handler is set, or when the handler returns something that is not a
		// TElSAMLSPSession.
		TElSAMLSPSession result = null;

		final TElSAMLSession session;
		if (FOnRetrieveSessionState.method.methodRef == null) {
			session = null;
		} else {
			session = FOnRetrieveSessionState.invoke(this, id);

		}
		final TElSAMLSPSession spSession;
		if (session instanceof TElSAMLSPSession) {
			spSession = (TElSAMLSPSession) session;
		} else {
			spSession = null;
		}
		result = spSession;

		return result;
	}

}
