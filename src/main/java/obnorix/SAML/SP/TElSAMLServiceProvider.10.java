package obnorix.SAML.SP;

import support.ArrayHelper;
import app.crypto.support.DestructibleObject;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElDumper;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElPublicKeyCrypto;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBInteger;
import obnorix.Base.TSBPublicKeyVerificationResult;
import obnorix.Base.TSBString;
import obnorix.HTTP.Server.TElHTTPServerRequestParams;
import obnorix.SAML.SBXMLSAMLCore;
import obnorix.SAML.TElSAMLArtifact;
import obnorix.SAML.TElSAMLBaseProvider;
import obnorix.SAML.TElSAMLPOSTBinding;
import obnorix.SAML.TElSAMLRedirectBinding;
import obnorix.SAML.TElSAMLResponseElement;
import obnorix.SAML.TElSAMLSignatureHandler;
import obnorix.SAML.TElSAMLStatusResponseType;
import obnorix.SAML.TSBSAMLBeforeBindingUseEvent;
import obnorix.SAML.TSBSAMLBindingMode;
import obnorix.SAML.TSBSAMLBindingXMLReceivedEvent;
import obnorix.SAML.TSBSAMLPOSTBindingMode;
import obnorix.SAML.TSBSAMLRedirectBinderAfterSignatureValidate;
import obnorix.SAML.TSBSAMLRedirectBinderBeforeSignatureValidate;
import obnorix.SAML.TSBSAMLRedirectBinderSignatureFound;
import obnorix.SAML.TSBSAMLRequestProcessingResult;
import obnorix.SAML.TSBSAMLResponderErrorEvent;
import obnorix.XML.TElXMLDOMDocument;

/**
 * Service-provider side of SAML: loads an incoming response from any supported binding, then
 * checks signature, version, time, InResponseTo, destination and status before handing it to the
 * caller.
 */
public class TElSAMLServiceProvider extends TElSAMLBaseProvider {
	
	protected TElHTTPServerRequestParams FCurrentRequest;
	protected String FCurrentRequestBody;
	protected TElX509Certificate FIDPSigningCertificate;
	protected String FRelayState;
	protected TSBString FErrorRedirectLocation = new TSBString();
	protected TSBSAMLBindingXMLReceivedEvent FOnBindingXMLReceived = new TSBSAMLBindingXMLReceivedEvent();
	protected TSBSAMLBeforeBindingUseEvent FOnBeforeBindingUse = new TSBSAMLBeforeBindingUseEvent();
	protected TSBSAMLResponderErrorEvent FOnResponderError = new TSBSAMLResponderErrorEvent();
	protected TElMemoryStream FData = new TElMemoryStream();

	/**
	 * Returns the processing result and fills AErrorCode with an HTTP-style code (400 or 500, or
	 * the responder handler's value) on failure. AResult[0] is non-null on return only when the
	 * response passed every check up to the destination match; a non-success SAML status still
	 * leaves it set. Empty or null AData makes the bindings read FData or the current request's
	 * URL instead.
	 */
	public final TSBSAMLRequestProcessingResult loadResponse(String ARequestID, String ADestination, byte[] AData, TElSAMLStatusResponseType [] AResult, int [] AErrorCode) throws ClassNotFoundException {
		try {
			TSBSAMLRequestProcessingResult result = TSBSAMLRequestProcessingResult.srprUnknown;
			TElXMLDOMDocument xml = null;
			String res = null;
			TElMemoryStream stm = null;
			boolean FreeResult;
			boolean Signed;
			TSBPublicKeyVerificationResult ValidationResult;
			Object[] holder;
			TSBInteger errorCode = new TSBInteger();

			TElDumper dumper = SBDumper.Dumper;
			// Logging runs only when a dumper is set and its level is above the lowest ordinal.
			if ((dumper != null && dumper.getLevel().fpcOrdinal() > 0)) {

				TElDumper requestDumper = SBDumper.Dumper;
				TSBDumperDetailLevel level = TSBDumperDetailLevel.ddlDebug;
				String requestObjectID = getInternalObjectID();
				String[] requestMessage = new String[1];

				ArrayHelper.initStrings(requestMessage, 0);requestMessage[0] = "";
				ArrayHelper.concat("RequestID: ", ARequestID, requestMessage);
				requestDumper.writeString(level, requestObjectID, "SAMLSP", "SBSAMLServiceProvider" , "TElSAMLServiceProvider" , "LoadResponse" , requestMessage[0]);
				TElDumper destinationDumper = SBDumper.Dumper;
				String destinationObjectID = getInternalObjectID();
				String[] destinationMessage = new String[1];

				ArrayHelper.initStrings(destinationMessage, 0);destinationMessage[0] = "";
				ArrayHelper.concat("Destination: ", ADestination, destinationMessage);
				destinationDumper.writeString(level, destinationObjectID, "SAMLSP", "SBSAMLServiceProvider" , "TElSAMLServiceProvider" , "LoadResponse" , destinationMessage[0]);
			}
			FreeResult = true;
			AResult[0] = null;
			result = TSBSAMLRequestProcessingResult.srprUnknown;
			AErrorCode[0] = 0;
			// Cleared up front so a failure before the body is decoded never leaves the previous
			// call's body behind.
			FCurrentRequestBody = "";
			ValidationResult = TSBPublicKeyVerificationResult.pkvrFailure;



			/// detect the response binding type

			switch (detectResponseBindingType(SBStrUtils.utf8ToStr(AData))) {
				case 16: // HTTP-POST binding
					{

						TElSAMLPOSTBinding SelfPost = new TElSAMLPOSTBinding();
						try {
							SelfPost.setOnXMLReceived(FOnBindingXMLReceived);
							SelfPost.setMode(TSBSAMLPOSTBindingMode.spmServer);
							if ((FOnBeforeBindingUse.method.code != null)) {
								this.FOnBeforeBindingUse.invoke(this, SelfPost, TSBSAMLBindingMode.sbmIncomingResponse);
							}
							// POST reads its form data from FData when no data is passed, unlike
							// the other bindings, which read the request URL.
							String temp = "";
							if((AData != null) && (AData.length > 0))	temp = SBStrUtils.utf8ToStr(AData);
							else temp = SBXMLSAMLCore.streamToStr(this.FData);
							res = SelfPost.loadResponse(temp);
							SBUtils.releaseString(new String[]{temp});
							FRelayState = SelfPost.getRelayState();
						} finally {
							// freeAndNil works through a one-element array, so the local is read
							// back from holder afterwards.
							holder = new Object[]{SelfPost};
							SBUtils.freeAndNil(holder);
							SelfPost = (TElSAMLPOSTBinding) holder[0];
						}
						// POST carries no binding-level signature, so only an XML signature counts
						// for the policy check.
						Signed = false;
						break;
					}
				case 8: // HTTP-Redirect binding
					{

						TElSAMLRedirectBinding SelfRedirect = new TElSAMLRedirectBinding();
						try {
							// Signature failures are recorded instead of thrown; ValidationResult
							// picks them up below for the policy check.
							SelfRedirect.setFireSignatureExceptions(false);
							SelfRedirect.setOnXMLReceived(FOnBindingXMLReceived);
							// Handlers are bound by method name and parameter types, so these
							// names and signatures must stay in step with the handler methods.
							SelfRedirect.setOnRedirectBinderSignatureFound(new TSBSAMLRedirectBinderSignatureFound(this, "handleRedirectBinderSignatureFound", new Class[]{DestructibleObject.class, String.class, String.class, String.class, (new byte[]{}).getClass(), boolean.class}));
							SelfRedirect.setOnRedirectBinderBeforeSignatureValidate(new TSBSAMLRedirectBinderBeforeSignatureValidate(this, "handleRedirectBinderBeforeSigValidate", new Class[]{DestructibleObject.class, String.class, String.class, String.class, TElPublicKeyCrypto.class}));
							SelfRedirect.setOnRedirectBinderAfterSignatureValidate(new TSBSAMLRedirectBinderAfterSignatureValidate(this, "handleRedirectBinderAfterSigValidate", new Class[]{DestructibleObject.class, String.class, String.class, String.class, TElPublicKeyCrypto.class, TSBPublicKeyVerificationResult.class}));
							if ((FOnBeforeBindingUse.method.code != null)) {
								this.FOnBeforeBindingUse.invoke(this, SelfRedirect, TSBSAMLBindingMode.sbmIncomingResponse);
							}
							String IncomingURL = "";
							if((AData != null) && (AData.length > 0))	IncomingURL = SBStrUtils.utf8ToStr(AData);
							else IncomingURL = FCurrentRequest.getURL();
							res = SelfRedirect.loadResponse(IncomingURL);
							FRelayState = SelfRedirect.getRelayState();
							Signed = SelfRedirect.getSigned();
							SelfRedirect.getSignatureAlg();
							ValidationResult = SelfRedirect.getLastValidationResult();

						} finally {
							holder = new Object[]{SelfRedirect};
							SBUtils.freeAndNil(holder);
							SelfRedirect = (TElSAMLRedirectBinding) holder[0];
						}
						break;
					}
				case 32: // HTTP-Artifact binding
					{

						TElSAMLRedirectBinding SelfArtifact = new TElSAMLRedirectBinding();
						byte [] UnEscapedArtifact = null;
						int SourceCheck;
						try {
							SelfArtifact.setOnXMLReceived(FOnBindingXMLReceived);
							if ((FOnBeforeBindingUse.method.code != null)) {
								this.FOnBeforeBindingUse.invoke(this, SelfArtifact, TSBSAMLBindingMode.sbmIncomingResponse);
							}
							String IncomingURL = "";
							if((AData != null) && (AData.length > 0))	IncomingURL = SBStrUtils.utf8ToStr(AData);
							else IncomingURL = FCurrentRequest.getURL();
							// The returned bytes outlive the binding freed in the finally block
							// below and are used for the source check and resolution.
							UnEscapedArtifact = SelfArtifact.loadArtifact(IncomingURL);
							FRelayState = SelfArtifact.getRelayState();
						} finally {
							holder = new Object[]{SelfArtifact};
							SBUtils.freeAndNil(holder);
							SelfArtifact = (TElSAMLRedirectBinding) holder[0];
						}
						TElSAMLArtifact Artifact = new TElSAMLArtifact();
						try {
							Artifact.loadFromBuffer(UnEscapedArtifact);
							// Must run before the comparison so getIDPSourceID returns the current
							// value.
							calculateIDPSourceID();
							if ((!SBBufferUtils.compareMem(Artifact.getSourceID(), getIDPSourceID()))) {
								// A source ID mismatch is reported as 500, not 400 like the other
								// rejections.
								reportError(749594,"The source ID of the artifact does not match the IdP source ID", true, false);
								SourceCheck = 2;
								AErrorCode[0] = 500;
								result = TSBSAMLRequestProcessingResult.srprTransportError;
							} else {
								SourceCheck = 0;
							}
						} finally {
							holder = new Object[]{Artifact};
							SBUtils.freeAndNil(holder);
							Artifact = (TElSAMLArtifact) holder[0];
						}
						// Returns before any XML is created, so AResult[0] stays null and
						// AErrorCode is 500.
						if ((SourceCheck != 0)) {
							return result;
						}
						String ArtifactString = "";
						ArtifactString = SBUtils.stringOfBytes(UnEscapedArtifact);
						res = resolveArtifact(ArtifactString);
						SBUtils.releaseString(new String[]{ArtifactString});
						SBUtils.releaseArray(new byte[][]{UnEscapedArtifact});
						Signed = false;
						/// the response is ready-to-process
						break;
					}
				default:
					{

						// Reached for any binding other than POST, Redirect or Artifact; nothing
						// is parsed and the code is 400.
						reportError(749577,"The response uses an unsupported binding type", true, false);
						result = TSBSAMLRequestProcessingResult.srprTransportError;
						AErrorCode[0] = 400;
						return result;

					}
			}

			if ((SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() > 0)) {

				TElDumper resDumper = SBDumper.Dumper;
				TSBDumperDetailLevel level = TSBDumperDetailLevel.ddlDebug;
				String resObjectID = getInternalObjectID();
				String[] resMessage = new String[1];

				ArrayHelper.initStrings(resMessage, 0);resMessage[0] = "";
				ArrayHelper.concat("Res: ", res, resMessage);
				resDumper.writeString(level, resObjectID, "SAMLSP", "SBSAMLServiceProvider" , "TElSAMLServiceProvider" , "LoadResponse" , resMessage[0]);
			}
			// Stores the decoded XML text, whichever binding produced it.
			FCurrentRequestBody = res;

			/// now load the response to the object

			xml = new TElXMLDOMDocument();
			try {
				stm = new TElMemoryStream();
				try {
					byte [] inp = SBStrUtils.strToUTF8(res);
					stm.write(inp, 0, inp != null ? inp.length : 0);
					stm.setPosition(0);
					SBUtils.releaseArray(new byte[][]{inp});
					xml.loadFromStream(stm);
				} finally {
					holder = new Object[]{stm};
					SBUtils.freeAndNil(holder);
					stm = (TElMemoryStream) holder[0];
				}

				/// now try to load the final response

				AResult[0] = TElSAMLResponseElement.getInstance(xml);
				// This return still runs the finally block; with FreeResult true it frees a null
				// result, which leaves AResult[0] null.
				if ((AResult[0] == null)) {
					reportError(749596,"Unexpected response", true, false);
					AErrorCode[0] = 400;
					result = TSBSAMLRequestProcessingResult.srprTransportError;
					return result;
				}
				try {
					// The document is attached as the result's tag, so it is not freed on a normal
					// return.
					AResult[0].setTag(xml);
					// The handler must be in place before loadFromXML, since the signature result
					// read below comes from this handler.
					AResult[0].setHandler(new TElSAMLSignatureHandler());
					((TElSAMLSignatureHandler)(AResult[0].getHandler())).setCertificate(FIDPSigningCertificate);
					((TElSAMLSignatureHandler)(AResult[0].getHandler())).setValidateReferences(true);
					// Hook point where the handler can be adjusted after certificate and reference
					// validation are set.
					doSignatureHandlerPrepared(((TElSAMLSignatureHandler)(AResult[0].getHandler())), true);

					/// now parse it

					AResult[0].loadFromXML(xml.getDocumentElement());

					if ((SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() > 0)) {

						TElDumper versionDumper = SBDumper.Dumper;
						TSBDumperDetailLevel level = TSBDumperDetailLevel.ddlDebug;
						String versionObjectID = getInternalObjectID();
						String[] versionMessage = new String[1];

						ArrayHelper.initStrings(versionMessage, 0);versionMessage[0] = "";
						ArrayHelper.concat("Result Version: ", AResult[0].getVersion(), versionMessage);
						versionDumper.writeString(level, versionObjectID, "SAMLSP", "SBSAMLServiceProvider" , "TElSAMLServiceProvider" , "LoadResponse" , versionMessage[0]);
						TElDumper issueInstantDumper = SBDumper.Dumper;
						String issueInstantObjectID = getInternalObjectID();
						String[] issueInstantMessage = new String[1];

						ArrayHelper.initStrings(issueInstantMessage, 0);issueInstantMessage[0] = "";
						ArrayHelper.concat("Result IssueInstant: ", SBDateUtils.dateTimeToString(AResult[0].getIssueInstant()), issueInstantMessage);
						issueInstantDumper.writeString(level, issueInstantObjectID, "SAMLSP", "SBSAMLServiceProvider" , "TElSAMLServiceProvider" , "LoadResponse" , issueInstantMessage[0]);
						TElDumper inResponseToDumper = SBDumper.Dumper;
						String inResponseToObjectID = getInternalObjectID();
						String[] inResponseToMessage = new String[1];

						ArrayHelper.initStrings(inResponseToMessage, 0);inResponseToMessage[0] = "";
						ArrayHelper.concat("Result InResponseTo: ", AResult[0].getInResponseTo(), inResponseToMessage);
						inResponseToDumper.writeString(level, inResponseToObjectID, "SAMLSP", "SBSAMLServiceProvider" , "TElSAMLServiceProvider" , "LoadResponse" , inResponseToMessage[0]);
						TElDumper statusDumper = SBDumper.Dumper;
						String statusObjectID = getInternalObjectID();
						String[] statusMessage = new String[1];

						ArrayHelper.initStrings(statusMessage, 0);statusMessage[0] = "";
						ArrayHelper.concat("Result Status: ", AResult[0].getStatus().getStatusCode().getValue(), statusMessage);
						statusDumper.writeString(level, statusObjectID, "SAMLSP", "SBSAMLServiceProvider" , "TElSAMLServiceProvider" , "LoadResponse" , statusMessage[0]);
					}


					/// run some additional checks

					/// check whether the response was signed whenever this is necessary

					boolean SignatureAccepted = true;
					// Policy ordinal 3 skips all signature checks. Ordinal 1 needs a signature on
					// the XML or on the binding. Otherwise an unsigned XML response falls back to
					// the binding signature if there is one, and any signature present must
					// validate (ordinal 0).
					if (FSignatureValidationPolicy.fpcOrdinal() != 3) {
						if (FSignatureValidationPolicy.fpcOrdinal() == 1 && (!AResult[0].getSigned() && !Signed)) {
							reportError(749579,"The configured policy requires responses to be signed", true, false);
							result = TSBSAMLRequestProcessingResult.srprTransportError;
							AErrorCode[0] = 400;
							SignatureAccepted = false;
						} else if (!AResult[0].getSigned()) {
							if (Signed && ValidationResult.fpcOrdinal() != 0) {
								reportError(749580,"The binding is signed but the signature is not valid", true, false);
								result = TSBSAMLRequestProcessingResult.srprTransportError;
								AErrorCode[0] = 400;
								SignatureAccepted = false;
							}
						} else if (((TElSAMLSignatureHandler)(AResult[0].getHandler())).getValidateSignatureDetailedResult().fpcOrdinal() != 0) {
							reportError(749580,"The response is signed but the signature is not valid", true, false);
							result = TSBSAMLRequestProcessingResult.srprTransportError;
							AErrorCode[0] = 400;
							SignatureAccepted = false;
						}
					}

					if (SignatureAccepted) {

						/// check whether the SAML version matches

						if (!SBStrUtils.stringEquals(AResult[0].getVersion(), "2.0")) {
							reportError(749594,"SAML version mismatch: voiding the response", true, false);
							result = TSBSAMLRequestProcessingResult.srprTransportError;
							AErrorCode[0] = 400;
						} else {

							/// check the issue instant

							long now = SBDateUtils.dateTimeToUnixTime(SBXMLSAMLCore.currentDateTime());
							long diff = SBDateUtils.dateTimeToUnixTime(AResult[0].getIssueInstant()) - now;
							if (diff < 0L) {
								diff = -diff;
							}
							// The bound is inclusive and applies both ways. For example, now 1000
							// and IssueInstant 970 give diff 30, accepted when
							// FMaxIssueInstantTimeDiff is 30 or more.
							if (FMaxIssueInstantTimeDiff >= diff) {

								/// check whether the In-Response-To attribute is filled properly

								String inResponseTo = AResult[0].getInResponseTo();
								// A null or empty InResponseTo is accepted; only a non-empty value
								// that differs from ARequestID is rejected.
								if (inResponseTo != null && (inResponseTo.length() > 0
										&& !SBStrUtils.stringEquals(AResult[0].getInResponseTo(), ARequestID))) {
									reportError(749594,"The In-Response-To entry of the response does not match the original request ID", true, false);
									result = TSBSAMLRequestProcessingResult.srprTransportError;
									AErrorCode[0] = 400;
								} else {

									/// check whether the Response.Destination is empty or equal to the expected destination

									String destination = AResult[0].getDestination();
									// A null or empty Destination is accepted as well as an exact
									// match with ADestination.
									if (destination == null || (destination.length() <= 0
											|| SBStrUtils.stringEquals(AResult[0].getDestination(), ADestination))) {

										/// all is well

										if (!SBStrUtils.stringEquals(AResult[0].getStatus().getStatusCode().getValue(), "urn:oasis:names:tc:SAML:2.0:status:Success")
												&& !SBStrUtils.stringEquals(AResult[0].getStatus().getStatusCode().getValue(), "samlp:Success")) {

											/// the Status type shows that SAML has returned an error. Fill the error redirection parameters.

											TSBInteger.assign(400).fpcDeepCopy(errorCode);
											if (FOnResponderError.method.code != null) {
												TSBString emptyLocation = new TSBString();
												TSBString.assign(SBStrUtils.EmptyString).fpcDeepCopy(emptyLocation);
												// The location is reset first so a value from an
												// earlier response is never reused when the handler
												// leaves it unchanged.
												emptyLocation.fpcDeepCopy(FErrorRedirectLocation);
												FOnResponderError.invoke(this, AResult[0].getStatus(), errorCode, FErrorRedirectLocation);
											}
											AErrorCode[0] = TSBInteger.assign(errorCode);
											result = TSBSAMLRequestProcessingResult.srprTransportError;
										}
										// Reached for both success and error statuses, so the
										// caller keeps the parsed response and can inspect its
										// Status.
										FreeResult = false;
									} else {
										String[] destinationError = new String[1];
										ArrayHelper.initStrings(destinationError, 0);destinationError[0] = "";
										String[] destinationErrorParts = new String[3];
										ArrayHelper.initStrings(destinationErrorParts, 0);
										destinationErrorParts[0] = "The response destination is unknown: voiding the response (";
										destinationErrorParts[1] = AResult[0].getDestination();
										destinationErrorParts[2] = ")";
										ArrayHelper.concatAll(destinationError, destinationErrorParts);
										reportError(749594, destinationError[0], true, false);
										result = TSBSAMLRequestProcessingResult.srprTransportError;
										AErrorCode[0] = 400;
									}
								}
							} else {
								reportError(749594,"Response issue instant is out of bounds: voiding the response", true, false);
								result = TSBSAMLRequestProcessingResult.srprTransportError;
								AErrorCode[0] = 400;
							}
						}
					}

				} finally {
					if ((SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() > 0)) {
						TElDumper freeResultDumper = SBDumper.Dumper;
						TSBDumperDetailLevel level = TSBDumperDetailLevel.ddlDebug;
						String freeResultObjectID = getInternalObjectID();
						String[] freeResultMessage = new String[1];

						ArrayHelper.initStrings(freeResultMessage, 0);freeResultMessage[0] = "";
						ArrayHelper.concat("FreeResult: ", SBUtils.sbBoolToStr(FreeResult), freeResultMessage);
						freeResultDumper.writeString(level, freeResultObjectID, "SAMLSP", "SBSAMLServiceProvider" , "TElSAMLServiceProvider" , "LoadResponse" , freeResultMessage[0]);
					}
					// Every rejection path leaves FreeResult true, so the response is freed and
					// AResult[0] comes back null, while result and AErrorCode keep their values.
					if ((FreeResult)) {
						holder = new Object[]{AResult[0]};
						SBUtils.freeAndNil(holder);
						AResult[0] = (TElSAMLStatusResponseType) holder[0];
					}
				}
			} catch (Throwable e) {
				// the document is released only when loading fails
				holder = new Object[]{xml};
				SBUtils.freeAndNil(holder);
				xml = (TElXMLDOMDocument) holder[0];
				throw e;
			}
			return result;
		} catch (Throwable thrown) {
			// Every Throwable, checked ones included, leaves through rethrow$.
			throw rethrow$(thrown);
		}
	}
	
}
