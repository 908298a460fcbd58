package obnorix.SAML.IDP;

import support.ArrayHelper;
import app.crypto.support.DestructibleObject;

import obnorix.Base.ArrayList;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElDumper;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElPublicKeyCrypto;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBPublicKeyVerificationResult;
import obnorix.Base.TSBString;
import obnorix.HTTP.Server.TElHTTPServerRequestParams;
import obnorix.SAML.SBXMLSAMLCore;
import obnorix.SAML.TElSAMLArtifact;
import obnorix.SAML.TElSAMLArtifactResolveElement;
import obnorix.SAML.TElSAMLAuthnRequestElement;
import obnorix.SAML.TElSAMLBaseProvider;
import obnorix.SAML.TElSAMLBinding;
import obnorix.SAML.TElSAMLEndpoint;
import obnorix.SAML.TElSAMLLogoutRequestElement;
import obnorix.SAML.TElSAMLPOSTBinding;
import obnorix.SAML.TElSAMLRedirectBinding;
import obnorix.SAML.TElSAMLRequestAbstractType;
import obnorix.SAML.TElSAMLSOAPBinding;
import obnorix.SAML.TElSAMLSession;
import obnorix.SAML.TElSAMLSignatureHandler;
import obnorix.SAML.TSBSAMLBeforeBindingUseEvent;
import obnorix.SAML.TSBSAMLBindingMode;
import obnorix.SAML.TSBSAMLBindingXMLReceivedEvent;
import obnorix.SAML.TSBSAMLPOSTBindingMode;
import obnorix.SAML.TSBSAMLRedirectBinderAfterSignatureValidate;
import obnorix.SAML.TSBSAMLRedirectBinderBeforeSignatureValidate;
import obnorix.SAML.TSBSAMLRedirectBinderSignatureFound;
import obnorix.SAML.TSBSAMLRequestProcessingResult;
import obnorix.SAML.TSBSAMLRequestReceivedEvent;
import obnorix.SAML.TSBSAMLSessionEvent;
import obnorix.SAML.TSBSAMLSessionInfoNeededEvent;
import obnorix.XML.Security.TElXMLKeyInfoX509Data;
import obnorix.XML.TElXMLDOMDocument;

public class TElSAMLIdentityProvider extends TElSAMLBaseProvider
{
	protected TElHTTPServerRequestParams FCurrentRequest;
	protected TElSAMLServiceProviderInfo FCurrentSP;
	protected TElSAMLIDPSession FCurrentSession;
	protected TSBSAMLSessionEvent FOnSessionChanged = new TSBSAMLSessionEvent();
	protected TSBSAMLRequestReceivedEvent FOnRequestReceived = new TSBSAMLRequestReceivedEvent();
	protected TSBSAMLBindingXMLReceivedEvent FOnBindingXMLReceived = new TSBSAMLBindingXMLReceivedEvent();
	protected TSBSAMLBeforeBindingUseEvent FOnBeforeBindingUse = new TSBSAMLBeforeBindingUseEvent();
	protected TSBSAMLSessionInfoNeededEvent FOnSessionInfoNeeded = new TSBSAMLSessionInfoNeededEvent();
	protected TSBSAMLIdPServiceProviderInfoUpdateEvent FOnServiceProviderInfoUpdate = new TSBSAMLIdPServiceProviderInfoUpdateEvent();
	protected TElMemoryStream FData = new TElMemoryStream();
	protected String FCurrentRequestBody;
	protected short FPreferredSingleSignOnResponseBinding;
	protected short FPreferredSingleLogoutResponseBinding;
	protected ArrayList FSPList;

	/**
	 * Parses an incoming SAML request and validates it. On acceptance it returns srprUnknown with
	 * request[0] set. Transport errors return srprTransportError with responseCode[0] set to 400
	 * or 500. Other rejections return the createResponse result and leave request[0] released.
	 */
	public final TSBSAMLRequestProcessingResult loadRequest(String[] destinations, byte requestBytes[], TElSAMLRequestAbstractType[] request, int[] responseCode) throws ClassNotFoundException
	{
		// state shared with the endpoint lookup helper
		LoadRequestNestedVars nestedVars = new LoadRequestNestedVars();
		TSBBoolean status = new TSBBoolean();
		TSBString sessionIndex = new TSBString();
		TSBSAMLRequestProcessingResult result;
		String statusCode, statusSubCode;
		TSBPublicKeyVerificationResult signVerResult;
		boolean bindingSigned;

		result = TSBSAMLRequestProcessingResult.srprUnknown;
		signVerResult = TSBPublicKeyVerificationResult.pkvrSuccess;

		TElDumper dumper = SBDumper.Dumper;
		// FCurrentRequest must be non-null here whenever debug dumping is enabled.
		if (dumper != null && dumper.getLevel().fpcOrdinal() != 0) {
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLIDP", "SBSAMLIdentityProvider", "TElSAMLIdentityProvider", "LoadRequest", "Destinations:");
			for (int i = 0, stop = (destinations != null ? destinations.length : 0) - 1; i <= stop; i++) {
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLIDP", "SBSAMLIdentityProvider", "TElSAMLIdentityProvider", "LoadRequest", destinations[i]);
			}
			String[] text = new String[1];
			ArrayHelper.initStrings(text, 0);
			text[0] = "";
			ArrayHelper.concat("FCurrentRequest URL: ", FCurrentRequest.getURL(), text);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLIDP", "SBSAMLIdentityProvider", "TElSAMLIdentityProvider", "LoadRequest", text[0]);
		}

		// The outputs are reset so that any early return leaves no request and a zero response
		// code unless the failing path sets one.
		request[0] = null;
		result = TSBSAMLRequestProcessingResult.srprUnknown;
		responseCode[0] = 0;
		// Cleared first, so a failure before parsing leaves the stored body empty.
		FCurrentRequestBody = "";
		// The binding type is detected from the raw bytes decoded as UTF-8. An empty body gives
		// whatever the detector returns for empty text.
		short bindingType = detectRequestBindingType(SBStrUtils.utf8ToStr(requestBytes));
		// This starts as failure and only the redirect branch updates it. A signed binding
		// therefore passes below only when its validation result has ordinal 0.
		signVerResult = TSBPublicKeyVerificationResult.pkvrFailure;
		dumper = SBDumper.Dumper;
		if (dumper != null && dumper.getLevel().fpcOrdinal() != 0) {
			String[] text = new String[1];
			ArrayHelper.initStrings(text, 0);
			text[0] = "";
			ArrayHelper.concat("BindingType: ", SBStrUtils.intToStr(bindingType), text);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLIDP", "SBSAMLIdentityProvider", "TElSAMLIdentityProvider", "LoadRequest", text[0]);
		}
		String s;
		switch (bindingType)
		{
			case 8:
				{
					TElSAMLRedirectBinding binding = new TElSAMLRedirectBinding();
					try
					{
						// The signature outcome is read from getLastValidationResult and judged
						// against the policy after parsing.
						binding.setFireSignatureExceptions(false);
						binding.setOnXMLReceived(FOnBindingXMLReceived);
						// These handlers are bound by method name and parameter types, so renaming
						// or changing the signature of the target methods breaks them only at
						// runtime. Class.forName("[B") is the byte[] class, which is why this
						// method declares ClassNotFoundException.
						binding.setOnRedirectBinderSignatureFound(new TSBSAMLRedirectBinderSignatureFound(this, "handleRedirectBinderSignatureFound", new Class[] { DestructibleObject.class, String.class, String.class, String.class, Class.forName("[B"), boolean.class }));
						binding.setOnRedirectBinderBeforeSignatureValidate(new TSBSAMLRedirectBinderBeforeSignatureValidate(this, "handleRedirectBinderBeforeSigValidate", new Class[] { DestructibleObject.class, String.class, String.class, String.class, TElPublicKeyCrypto.class }));
						binding.setOnRedirectBinderAfterSignatureValidate(new TSBSAMLRedirectBinderAfterSignatureValidate(this, "handleRedirectBinderAfterSigValidate", new Class[] { DestructibleObject.class, String.class, String.class, String.class, TElPublicKeyCrypto.class, TSBPublicKeyVerificationResult.class }));
						if (FOnBeforeBindingUse.method.target != null) {
							FOnBeforeBindingUse.invoke(this, binding, TSBSAMLBindingMode.sbmIncomingRequest);
						}
						// With an empty body, the request is taken from the current request's URL.
						s = (requestBytes != null && requestBytes.length > 0) ? SBStrUtils.utf8ToStr(requestBytes) : FCurrentRequest.getURL();
						s = binding.loadRequest(s);
						// Only this branch creates a session when there is none, using an index
						// from FOnSessionInfoNeeded or an empty one. The other branches read
						// FCurrentSession directly, so they rely on it being set beforehand.
						if (FCurrentSession == null)
						{
							TSBString.assign("").fpcDeepCopy(sessionIndex);
							if (FOnSessionInfoNeeded.method.target != null) {
								FOnSessionInfoNeeded.invoke(this, sessionIndex);
							}
							// This cast assumes findSession returns a TElSAMLIDPSession.
							FCurrentSession = (TElSAMLIDPSession) findSession(TSBString.assign(sessionIndex), true);
						}
						FCurrentSession.setRelayState(binding.getRelayState());
						bindingSigned = binding.getSigned();
						binding.getSignatureAlg();
						signVerResult = binding.getLastValidationResult();
					}
					finally
					{
						Object[] os = { binding };
						SBUtils.freeAndNil(os);
					}
				}
				break;

			case 2:
				{
					TElSAMLSOAPBinding binding = new TElSAMLSOAPBinding();
					try
					{
						binding.setOnXMLReceived(FOnBindingXMLReceived);
						if (FOnBeforeBindingUse.method.target != null) {
							FOnBeforeBindingUse.invoke(this, binding, TSBSAMLBindingMode.sbmIncomingRequest);
						}
						// With an empty body, the request is read from the posted data in FData.
						String qString = (requestBytes != null && requestBytes.length > 0) ? SBStrUtils.utf8ToStr(requestBytes) : SBXMLSAMLCore.streamToStr(FData);
						s = binding.loadRequest(qString);
						// The decoded copy is released once the binding has consumed it.
						String[] released = new String[1];
						ArrayHelper.initStrings(released, 0);
						released[0] = qString;
						SBUtils.releaseString(released);
					}
					finally
					{
						Object[] os = { binding };
						SBUtils.freeAndNil(os);
					}
					bindingSigned = false;
				}
				break;

			case 32:
				{
					TElSAMLRedirectBinding binding = new TElSAMLRedirectBinding();
					byte[] artifactBytes;
					boolean error = false;
					try
					{
						binding.setOnXMLReceived(FOnBindingXMLReceived);
						if (FOnBeforeBindingUse.method.target != null) {
							FOnBeforeBindingUse.invoke(this, binding, TSBSAMLBindingMode.sbmIncomingRequest);
						}
						artifactBytes = binding.loadArtifact((requestBytes != null && requestBytes.length > 0) ? SBStrUtils.utf8ToStr(requestBytes) : FCurrentRequest.getURL());
						FCurrentSession.setRelayState(binding.getRelayState());
						TElSAMLArtifact artifact = new TElSAMLArtifact();
						try
						{
							artifact.loadFromBuffer(artifactBytes);
							// The SP is chosen by the artifact's source ID. On a miss, error
							// defers the return until the artifact and the binding have both been
							// freed.
							FCurrentSP = findSPBySourceID(artifact.getSourceID());
							FCurrentSession.setLastSP(FCurrentSP);
							error = FCurrentSP == null;
							if (error)
							{
								String[] message = new String[1];
								ArrayHelper.initStrings(message, 0);
								message[0] = "";
								String[] parts = new String[3];
								ArrayHelper.initStrings(parts, 0);
								parts[0] = "Service provider record not found (source ID: ";
								parts[1] = SBBufferUtils.binaryToString(artifact.getSourceID());
								parts[2] = ")";
								ArrayHelper.concatAll(message, parts);
								reportError(749575, message[0], true, false);
								responseCode[0] = 500;
								result = TSBSAMLRequestProcessingResult.srprTransportError;
							}
						}
						finally
						{
							Object[] os = { artifact };
							SBUtils.freeAndNil(os);
						}
					}
					finally
					{
						Object[] os = { binding };
						SBUtils.freeAndNil(os);
					}
					if (error)
						return result;
					String sabbuff = SBUtils.stringOfBytes(artifactBytes);
					// Resolving the artifact yields the request XML. An empty result means the
					// artifact is unknown, which gives a 500 transport error.
					s = resolveArtifact(sabbuff);
					if (s == null || s.length() == 0)
					{
						String[] message = new String[1];
						ArrayHelper.initStrings(message, 0);
						message[0] = "";
						String[] parts = new String[3];
						ArrayHelper.initStrings(parts, 0);
						parts[0] = "Artifact not found (artifact: ";
						parts[1] = sabbuff;
						parts[2] = ")";
						ArrayHelper.concatAll(message, parts);
						reportError(749576, message[0], true, false);
						responseCode[0] = 500;
						return TSBSAMLRequestProcessingResult.srprTransportError;
					}
					// The artifact buffers are released only on this success path.
					String[] releasedString = new String[1];
					ArrayHelper.initStrings(releasedString, 0);
					releasedString[0] = sabbuff;
					SBUtils.releaseString(releasedString);
					byte[][] releasedBytes = new byte[1][];
					ArrayHelper.initByteArrays(releasedBytes, 0);
					releasedBytes[0] = artifactBytes;
					SBUtils.releaseArray(releasedBytes);
					bindingSigned = false;
				}
				break;

			case 16:
				{
					TElSAMLPOSTBinding binding = new TElSAMLPOSTBinding();
					try
					{
						binding.setOnXMLReceived(FOnBindingXMLReceived);
						binding.setMode(TSBSAMLPOSTBindingMode.spmServer);
						if (FOnBeforeBindingUse.method.target != null) {
							FOnBeforeBindingUse.invoke(this, binding, TSBSAMLBindingMode.sbmIncomingRequest);
						}
						String qString = (requestBytes != null && requestBytes.length > 0) ? SBStrUtils.utf8ToStr(requestBytes) : SBXMLSAMLCore.streamToStr(FData);
						s = binding.loadRequest(qString);
						String[] released = new String[1];
						ArrayHelper.initStrings(released, 0);
						released[0] = qString;
						SBUtils.releaseString(released);
						FCurrentSession.setRelayState(binding.getRelayState());
					}
					finally
					{
						Object[] os = { binding };
						SBUtils.freeAndNil(os);
					}
					bindingSigned = false;
				}
				break;

			// An unhandled binding type gives 400 before any request object exists.
			default:
				{
					String[] message = new String[1];
					ArrayHelper.initStrings(message, 0);
					message[0] = "";
					ArrayHelper.concat("Unsupported binding type: ", SBStrUtils.intToStr(bindingType), message);
					reportError(749577, message[0], true, false);
					responseCode[0] = 400;
					return TSBSAMLRequestProcessingResult.srprTransportError;
				}
		}
		dumper = SBDumper.Dumper;
		if (dumper != null && dumper.getLevel().fpcOrdinal() != 0) {
			String[] text = new String[1];
			ArrayHelper.initStrings(text, 0);
			text[0] = "";
			ArrayHelper.concat("Res: ", s, text);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLIDP", "SBSAMLIdentityProvider", "TElSAMLIdentityProvider", "LoadRequest", text[0]);
		}
		FCurrentRequestBody = s;
		TElXMLDOMDocument xml = new TElXMLDOMDocument();
		try
		{
			TElMemoryStream ms = new TElMemoryStream();
			try
			{
				byte[] encBytes = SBStrUtils.strToUTF8(s);
				ms.write(encBytes, 0, encBytes != null ? encBytes.length : 0);
				// The stream is rewound so the XML loader reads from the start.
				ms.setPosition(0L);
				byte[][] released = new byte[1][];
				ArrayHelper.initByteArrays(released, 0);
				released[0] = encBytes;
				SBUtils.releaseArray(released);
				xml.loadFromStream(ms);
			}
			finally
			{
				Object[] os = { ms };
				SBUtils.freeAndNil(os);
			}
			// The request class is chosen from the XML. An unrecognised document gives null, which
			// gives a 400 response.
			request[0] = TElSAMLRequestAbstractType.getInstance(xml);
			if (request[0] == null)
			{
				reportError(749574, "Unexpected request received: <NULL>", true, false);
				responseCode[0] = 400;
				return TSBSAMLRequestProcessingResult.srprTransportError;
			}
			// This flag drives the cleanup in the finally block below. It becomes true only after
			// every check has passed.
			boolean accepted = false;
			try
			{
				FCurrentSession.setRequest(request[0]);
				String si;
				// The session index gets a new ID for an AuthnRequest, or whenever the session has
				// no SP yet. Other requests reuse the stored index, and a logout request starts
				// with an empty one. The SP lookup below replaces it with the first SessionIndex
				// in a logout request.
				if ((request[0] instanceof TElSAMLAuthnRequestElement) || FCurrentSession.getLastSP() == null)
				{
					si = SBXMLSAMLCore.generateID(32);
				}
				else
				if (!(request[0] instanceof TElSAMLLogoutRequestElement))
				{
					si = FCurrentSession.getSessionIndex();
				}
				else
				{
					si = "";
				}
				dumper = SBDumper.Dumper;
				if (dumper != null && dumper.getLevel().fpcOrdinal() != 0) {
					String[] text = new String[1];
					ArrayHelper.initStrings(text, 0);
					text[0] = "";
					ArrayHelper.concat("SessionIndex: ", si, text);
					SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLIDP", "SBSAMLIdentityProvider", "TElSAMLIdentityProvider", "LoadRequest", text[0]);
				}
				// The SP is looked up in three steps: by issuer (exact entity ID, or URL match
				// against the entity ID or SP name qualifier), then by ACS URL for AuthnRequest,
				// then by a KeyInfo certificate equal to an SP signing certificate. Each match
				// fires the update event and records the SP and session index in the session.
				if (FCurrentSP == null)
				{
					// identify the SP by issuer, ACS URL or signing certificate
					TElSAMLRequestAbstractType o = TElSAMLRequestAbstractType.getInstance(xml);
					try
					{
						o.loadFromXML(xml.getDocumentElement());
						if (o instanceof TElSAMLLogoutRequestElement && ((TElSAMLLogoutRequestElement) o).getSessionIndexes().getCount() > 0)
						{
							si = ((TElSAMLLogoutRequestElement) o).getSessionIndexes().getString(0);
						}
						if (o.getIssuer() != null)
						{
							for (int i = 0, stop = FSPList.getCount() - 1; i <= stop; i++)
							{
								if (SBStrUtils.stringEquals(o.getIssuer().getValue(), ((TElSAMLServiceProviderInfo) FSPList.getItem(i)).getEntityID()) || compareURLs(o.getIssuer().getValue(), ((TElSAMLServiceProviderInfo) FSPList.getItem(i)).getEntityID()) || compareURLs(o.getIssuer().getValue(), ((TElSAMLServiceProviderInfo) FSPList.getItem(i)).getSPNameQualifier()))
								{
									FCurrentSP = (TElSAMLServiceProviderInfo) FSPList.getItem(i);
									if (FOnServiceProviderInfoUpdate.method.target != null) {
										FOnServiceProviderInfoUpdate.invoke(this, FCurrentSP);
									}
									FCurrentSession.setLastSP(FCurrentSP);
									FCurrentSession.setSessionIndex(si);
									FCurrentSession.addServiceProvider(si, FCurrentSP);
									break;
								}
							}
						}
						if (FCurrentSP == null && o instanceof TElSAMLAuthnRequestElement)
						{
							String acsURL = ((TElSAMLAuthnRequestElement) o).getAssertionConsumerServiceURL();
							if (acsURL != null && acsURL.length() > 0)
							{
								for (int i = 0, stop = FSPList.getCount() - 1; i <= stop; i++)
								{
									for (int j = 0, stop2 = ((TElSAMLServiceProviderInfo) FSPList.getItem(i)).getAssertionConsumerServiceCount() - 1; j <= stop2; j++)
									{
										if (SBStrUtils.stringEquals(((TElSAMLAuthnRequestElement) o).getAssertionConsumerServiceURL(), ((TElSAMLServiceProviderInfo) FSPList.getItem(i)).getAssertionConsumerServices(j).getLocation()))
										{
											FCurrentSP = (TElSAMLServiceProviderInfo) FSPList.getItem(i);
											if (FOnServiceProviderInfoUpdate.method.target != null) {
												FOnServiceProviderInfoUpdate.invoke(this, FCurrentSP);
											}
											FCurrentSession.setLastSP(FCurrentSP);
											FCurrentSession.setSessionIndex(si);
											FCurrentSession.addServiceProvider(si, FCurrentSP);
											break;
										}
									}
								}
							}
						}
						if (FCurrentSP == null && o.getSigned() && o.getSignature().getKeyInfo().getCount() > 0)
						{
							for (int i = 0, stop = o.getSignature().getKeyInfo().getCount() - 1; i <= stop; i++)
							{
								TElX509Certificate cert = ((TElXMLKeyInfoX509Data) o.getSignature().getKeyInfo().getItem(i)).getCertificate();
								if (cert != null)
								{
									for (int j = 0, stop2 = FSPList.getCount() - 1; j <= stop2; j++)
									{
										if (cert.equals(((TElSAMLServiceProviderInfo) FSPList.getItem(j)).getSigningCertificate()))
										{
											FCurrentSP = (TElSAMLServiceProviderInfo) FSPList.getItem(j);
											if (FOnServiceProviderInfoUpdate.method.target != null) {
												FOnServiceProviderInfoUpdate.invoke(this, FCurrentSP);
											}
											FCurrentSession.setLastSP(FCurrentSP);
											FCurrentSession.setSessionIndex(si);
											FCurrentSession.addServiceProvider(si, FCurrentSP);
											break;
										}
									}
								}
							}
						}
						// No SP was matched, so the result is a 500 transport error. Returning
						// from inside these try blocks still runs every finally block, which frees
						// o, the request (not accepted) and xml.
						if (FCurrentSP == null)
						{
							reportError(749578, "Request originates from an unknown SP", true, false);
							responseCode[0] = 500;
							result = TSBSAMLRequestProcessingResult.srprTransportError;
							return result;
						}
					}
					finally
					{
						Object[] os = { o };
						SBUtils.freeAndNil(os);
					}
				}
				// The handler and the SP's signing certificate must be attached before
				// loadFromXML, because loading is when the message signature is checked against
				// that certificate.
				request[0].setHandler(new TElSAMLSignatureHandler());
				((TElSAMLSignatureHandler) request[0].getHandler()).setCertificate(FCurrentSP.getSigningCertificate());
				((TElSAMLSignatureHandler) request[0].getHandler()).setValidateReferences(true);
				doSignatureHandlerPrepared((TElSAMLSignatureHandler) request[0].getHandler(), true);
				request[0].loadFromXML(xml.getDocumentElement());
				// With policy ordinal 3, every signature check below is skipped.
				int policy = FSignatureValidationPolicy.fpcOrdinal();
				// These are the default status codes for a rejection. Individual checks override
				// one of them before breaking out.
				statusSubCode = "urn:oasis:names:tc:SAML:2.0:status:RequestDenied";
				statusCode = "urn:oasis:names:tc:SAML:2.0:status:Responder";
				// leaving this block with break answers the request with statusCode/statusSubCode
				rejected:
				{
					if (policy != 3)
					{
						// With policy ordinal 1, a signature is required on either the message or
						// the binding.
						if (FSignatureValidationPolicy.fpcOrdinal() == 1 && !request[0].getSigned() && !bindingSigned)
						{
							reportError(749579, "The configured policy requires requests to be signed", true, false);
							break rejected;
						}
						// If the message is unsigned but the binding is signed, the binding's
						// verdict decides, and only ordinal 0 passes.
						if (!request[0].getSigned())
						{
							if (bindingSigned && signVerResult.fpcOrdinal() != 0)
							{
								reportError(749580, "The binding is signed but the signature is not valid", true, false);
								break rejected;
							}
						}
						else
						if (((TElSAMLSignatureHandler) request[0].getHandler()).getValidateSignatureDetailedResult().fpcOrdinal() != 0)
						{
							reportError(749580, "The request is signed but the signature is not valid", true, false);
							break rejected;
						}
					}
					// The version must be exactly "2.0". Any other value is answered with
					// VersionMismatch.
					if (!SBStrUtils.stringEquals(request[0].getVersion(), "2.0"))
					{
						reportError(749581, "SAML version mismatch: voiding the request", true, false);
						statusSubCode = "urn:oasis:names:tc:SAML:2.0:status:VersionMismatch";
						break rejected;
					}
					// Both times are Unix seconds and only the absolute difference counts. An
					// issue instant 30 s ahead or 30 s behind gives 30, which is rejected when
					// FMaxIssueInstantTimeDiff is below 30.
					long now = SBDateUtils.dateTimeToUnixTime(SBXMLSAMLCore.currentDateTime());
					long timeDiff = SBDateUtils.dateTimeToUnixTime(request[0].getIssueInstant()) - now;
					if (timeDiff < 0L)
						timeDiff = -timeDiff;
					if (FMaxIssueInstantTimeDiff < timeDiff)
					{
						reportError(749581, "Request issue instant is out of bounds: voiding the request", true, false);
						break rejected;
					}
					dumper = SBDumper.Dumper;
					if (dumper != null && dumper.getLevel().fpcOrdinal() != 0) {
						String[] text = new String[1];
						ArrayHelper.initStrings(text, 0);
						text[0] = "";
						ArrayHelper.concat("Result Destination: ", request[0].getDestination(), text);
						SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLIDP", "SBSAMLIdentityProvider", "TElSAMLIdentityProvider", "LoadRequest", text[0]);
					}
					String destination = request[0].getDestination();
					// An empty destination is not checked. Otherwise it must equal one entry of
					// destinations exactly, and a null destinations array matches nothing, so the
					// request is rejected.
					if (destination != null && destination.length() > 0)
					{
						boolean known = false;
						for (int i = 0, stop = (destinations != null ? destinations.length : 0) - 1; i <= stop; i++)
						{
							if (SBStrUtils.stringEquals(request[0].getDestination(), destinations[i]))
							{
								known = true;
								break;
							}
						}
						if (!known)
						{
							reportError(749581, "The request destination is unknown: voiding the request", true, false);
							break rejected;
						}
					}
					// The status defaults to true, and the FOnRequestReceived handler may set it
					// to false to reject the request.
					TSBBoolean.assign(true).fpcDeepCopy(status);
					if (FOnRequestReceived.method.target != null) {
						FOnRequestReceived.invoke(this, request[0], status);
					}
					if (TSBBoolean.not(status))
					{
						reportError(749582, "Request rejected by user", true, false);
						break rejected;
					}
					dumper = SBDumper.Dumper;
					if (dumper != null && dumper.getLevel().fpcOrdinal() != 0) {
						String[] text = new String[1];
						ArrayHelper.initStrings(text, 0);
						text[0] = "";
						ArrayHelper.concat("Result Class: ", request[0].getClass().getName(), text);
						SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLIDP", "SBSAMLIdentityProvider", "TElSAMLIdentityProvider", "LoadRequest", text[0]);
					}
					TElSAMLRequestAbstractType type = request[0];
					if (type instanceof TElSAMLAuthnRequestElement)
					{
						TElSAMLAuthnRequestElement element = (TElSAMLAuthnRequestElement) type;
						// A negative index means the request names no ACS index. The endpoint then
						// comes from the ACS URL or, if the URL is empty, from the SP's default
						// endpoint.
						int acsIndex = element.getAssertionConsumerServiceIndex();
						statusSubCode = "urn:oasis:names:tc:SAML:2.0:status:AuthnFailed";
						if (acsIndex < 0)
						{
							String acsURL = element.getAssertionConsumerServiceURL();
							if (acsURL == null || acsURL.length() <= 0)
							{
								TElSAMLEndpoint endpoint = FCurrentSP.findDefaultAssertionConsumerServiceEP();
								if (endpoint == null)
								{
									if (FCurrentSP.findAssertionConsumerServiceEP(FPreferredSingleSignOnResponseBinding) != null || FCurrentSP.getAssertionConsumerServiceCount() <= 0)
									{
										reportError(749583, "Could not find a suitable ACS endpoint", true, false);
										statusCode = "urn:oasis:names:tc:SAML:2.0:status:Requester";
										break rejected;
									}
									endpoint = FCurrentSP.getAssertionConsumerServices(0);
								}
								FCurrentSession.setBinding(endpoint.getBinding());
								FCurrentSession.setResponseLocation(endpoint.getLocation());
							}
							else
							{
								// With exactly one endpoint for the URL, that endpoint is used,
								// and a non-empty ProtocolBinding replaces its binding. With none,
								// the result is Requester. With several, the endpoint is picked by
								// the requested binding, then by the preferred binding, and
								// failing both the result is UnsupportedBinding. These paths
								// return without break, but the request is still released because
								// accepted stays false.
								ArrayList list = FCurrentSP.findAssertionConsumerServiceEP(element.getAssertionConsumerServiceURL());
								try
								{
									if (list.getCount() == 1)
									{
										TElSAMLEndpoint item = (TElSAMLEndpoint) list.getItem(0);
										FCurrentSession.setBinding(item.getBinding());
										FCurrentSession.setResponseLocation(item.getLocation());
										String protocolBinding = element.getProtocolBinding();
										if (protocolBinding != null && protocolBinding.length() > 0)
										{
											FCurrentSession.setBinding(TElSAMLBinding.strToBinding(element.getProtocolBinding()));
										}
									}
									else
									if (list.getCount() <= 1)
									{
										reportError(749583, "Could not find a suitable ACS endpoint", true, false);
										statusCode = "urn:oasis:names:tc:SAML:2.0:status:Requester";
										result = createResponse(statusCode, statusSubCode);
										return result;
									}
									else
									{
										String protocolBinding = element.getProtocolBinding();
										TElSAMLEndpoint endpoint;
										if (protocolBinding == null || protocolBinding.length() <= 0)
										{
											endpoint = null;
										}
										else
										{
											endpoint = loadRequestFindEPByBinding(nestedVars, list, TElSAMLBinding.strToBinding(element.getProtocolBinding()));
										}
										if (endpoint == null)
										{
											endpoint = loadRequestFindEPByBinding(nestedVars, list, FPreferredSingleSignOnResponseBinding);
										}
										if (endpoint == null)
										{
											reportError(749583, "Could not find an appropriate ACS endpoint for the binding", true, false);
											statusSubCode = "urn:oasis:names:tc:SAML:2.0:status:UnsupportedBinding";
											result = createResponse(statusCode, statusSubCode);
											return result;
										}
										FCurrentSession.setBinding(endpoint.getBinding());
										FCurrentSession.setResponseLocation(endpoint.getLocation());
									}
								}
								finally
								{
									Object[] os = { list };
									SBUtils.freeAndNil(os);
								}
							}
						}
						else
						{
							// An explicit ACS index must resolve to an endpoint, otherwise the
							// result is Requester.
							TElSAMLEndpoint endpoint = FCurrentSP.findAssertionConsumerServiceEP(element.getAssertionConsumerServiceIndex());
							if (endpoint == null)
							{
								reportError(749583, "Unknown ACS destination", true, false);
								statusCode = "urn:oasis:names:tc:SAML:2.0:status:Requester";
								break rejected;
							}
							FCurrentSession.setBinding(endpoint.getBinding());
							FCurrentSession.setResponseLocation(endpoint.getLocation());
						}
					}
					else
					if (type instanceof TElSAMLLogoutRequestElement)
					{
						// The endpoint with the preferred logout binding is used first, then the
						// first listed SLS endpoint. An SP with no SLS endpoints gives Requester.
						TElSAMLEndpoint endpoint = FCurrentSP.findSingleLogoutServiceEP(FPreferredSingleLogoutResponseBinding);
						if (endpoint == null)
						{
							if (FCurrentSP.getSingleLogoutServiceCount() <= 0)
							{
								reportError(749583, "Could not find a suitable SLS endpoint", true, false);
								statusCode = "urn:oasis:names:tc:SAML:2.0:status:Requester";
								break rejected;
							}
							endpoint = FCurrentSP.getSingleLogoutServices(0);
						}
						FCurrentSession.setBinding(endpoint.getBinding());
						FCurrentSession.setResponseLocation(endpoint.getLocation());
					}
					else
					if (type instanceof TElSAMLArtifactResolveElement)
					{
						// A 2 here is the same binding value the SOAP branch handles. No response
						// location is set.
						FCurrentSession.setBinding((short) 2);
						FCurrentSession.setResponseLocation(SBStrUtils.EmptyString);
					}
					if (FOnSessionChanged.method.target != null) {
						FOnSessionChanged.invoke(this, FCurrentSession);
					}
					// This is reached only when no check broke out of the block.
					accepted = true;
				}
				// On acceptance, result stays srprUnknown and request[0] is handed to the caller.
				if (!accepted)
					result = createResponse(statusCode, statusSubCode);
			}
			finally
			{
				// a request that was not accepted is detached from the session and released
				if (!accepted)
				{
					// A request that was not accepted is detached from the session before it is
					// freed, so the session never keeps a freed object. request[0] is then given
					// whatever freeAndNil left in the slot.
					TElSAMLSession session = FCurrentSession;
					if (session != null)
					{
						session.setRequest(null);
					}
					Object[] os = { request[0] };
					SBUtils.freeAndNil(os);
					request[0] = (TElSAMLRequestAbstractType) os[0];
				}
			}
		}
		finally
		{
			// The document is freed on every path, including the early returns above.
			Object[] os = { xml };
			SBUtils.freeAndNil(os);
		}
		return result;
	}
}
