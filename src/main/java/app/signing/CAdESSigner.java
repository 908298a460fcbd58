/*
 * Builds, pre-signs, completes and upgrades CAdES signatures inside a CMS message by driving a
 * TElCAdESSignatureProcessor. Each public operation clears resultBuffer, calls initialize(),
 * copies pendingConfig into activeConfig, opens or loads the message, then does its work inside a
 * try that records any Throwable, calls finishOperation with a success flag, and rethrows through
 * sneakyThrow. The processor calls back into this object while it works: onBeforeSign and
 * onBeforeAddValidationTimestamp read activeConfig, the remote sign callback sends the hash out
 * through fireExternalSign, and onBeforeTimestamp prepares the shared timestamper. Asynchronous
 * signing is split in two: preSignAsync returns a serialized state, and completeAsyncSign finds
 * the marked signature and finishes it.
 */
package app.signing;

import app.crypto.support.DestructibleObject;
import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBStreams;
import obnorix.Base.SBUtils;
import obnorix.Base.TElDCAsyncState;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElPKCS7Attributes;
import obnorix.Base.TSBDCAsyncSignMethod;
import obnorix.Base.TSBDCRequestedCertificatesOption;
import obnorix.Base.TSBRemoteSignatureType;
import obnorix.Base.TSBTSPErrorEvent;
import obnorix.Base.TSBTimestampNeededEvent;
import obnorix.DC.SBDCJSONEnc;
import obnorix.DC.SBDCXMLEnc;
import obnorix.DC.TElDCClientPSKRequestSignatureHandler;
import obnorix.DC.TElDCParameters;
import obnorix.HTTP.Client.TElHTTPSClient;
import obnorix.PKI.SBCMS;
import obnorix.PKI.TElCAdESSignatureProcessor;
import obnorix.PKI.TElCMSSignature;
import obnorix.PKI.TElCMSTimestamp;
import obnorix.PKI.TElX509CertificateEx;
import obnorix.PKI.TSBCAdESBeforeAddValidationTimestampEvent;
import obnorix.PKI.TSBCAdESBeforeSignEvent;
import obnorix.PKI.TSBCAdESCertValidatorFinishedEvent;
import obnorix.PKI.TSBCAdESCertValidatorPreparedEvent;
import obnorix.PKI.TSBCAdESRemoteSignEvent;
import obnorix.PKI.TSBCMSTimestampType;

/**
 * Implements the remote sign callback so that, in remote signing mode, the processor hands the
 * hash to tsbcAdESRemoteSignEventCallback and gets the raw signature value back.
 */
public final class CAdESSigner extends AbstractCadesDocument implements TSBCAdESRemoteSignEvent.Callback {

	/**
	 * Shared timestamp client; initEvents creates it, reset recreates it, configureTimestamper
	 * configures and returns this same object, and onBeforeTimestamp adjusts it before each
	 * request.
	 */
	public TimestampClient timestamper;

	/**
	 * An owner that implements SignEvents becomes eventListener, the target of fireExternalSign
	 * and fireTimestampRequest. componentClassName prefixes every intercept name, e.g.
	 * "CAdESSigner.BeforeSign.SignatureProcessor".
	 */
	public CAdESSigner(Object owner, Object parent) {
		super(owner, parent);
		if (owner instanceof SignEvents) {
			eventListener = (SignEvents) owner;
		}
		componentClassName = "CAdESSigner";
		initEvents();
	}

	/**
	 * Adds one attribute with the given OID and data to the default signed list (visiblePublicly
	 * true) or unsigned list, and returns the index appendItem reports. startSigning and
	 * preSignAsync write both lists into each new signature; upgradeSignature writes only the
	 * unsigned list, and only when archivingMode asks for it.
	 */
	public int signData(String oid, byte[] data, boolean visiblePublicly) {
		try {
			initialize();
			PkcsAttribute pkcsAttribute = new PkcsAttribute();
			PkcsAttribute arrayItem = pkcsAttribute;
			arrayItem.oid = oid;
			arrayItem.value = ByteArrayUtils.copyBytes(data);
			return (visiblePublicly ? defaultSignedAttributes : defaultUnsignedAttributes).appendItem(arrayItem);
		} catch (OperationException ex) {
			throw ex;
		} catch (Exception ex) {
			ErrorReporter.raise(ex, "Operation failed");
			throw null;
		}
	}

	/**
	 * Creates one new signature or countersignature at the level held in options.minSize. With
	 * remoteSigning true, the private key check is skipped and configureProcessor runs in passive
	 * mode, so the signature value comes from the remote sign callback.
	 */
	public void startSigning(boolean remoteSigning) {
		resultBuffer = ValueUtils.setLength(0, (byte[]) null);
		initialize();
		CmsOptions options = (CmsOptions) pendingConfig;
		options.resetState();
		options.outputData = ValueUtils.setLength(0, (byte[]) null);
		// Callbacks fired during signing read activeConfig, so it must point at the options
		// prepared here before the processor runs.
		activeConfig = pendingConfig;
		if (signingCert == null) {
			ValueUtils.raiseError(1048578, "No signing certificate is provided");
			throw null;
		}
		// A private key is required only for local signing; remote signing needs just the
		// certificate.
		if (!remoteSigning && !signingCert.certificate.getPrivateKeyExists()) {
			ValueUtils.raiseError(1048581, "The certificate does not have an associated private key");
			throw null;
		}
		// This code picks the create method in the switch below, e.g. 8 calls createT and 2 calls
		// createBaselineB.
		int targetLevel = options.minSize;
		// these levels embed a timestamp and cannot be produced without a TSA
		if (ValueUtils.isNullOrEmpty(timestampUrl) && (targetLevel == 8 || targetLevel == 9 || targetLevel == 11
				|| targetLevel == 12 || targetLevel == 14 || targetLevel == 15 || targetLevel == 3
				|| targetLevel == 4 || targetLevel == 5 || targetLevel == 19 || targetLevel == 20
				|| targetLevel == 22 || targetLevel == 23 || targetLevel == 26 || targetLevel == 27
				|| targetLevel == 16 || targetLevel == 28)) {
			ValueUtils.raiseError(1048578, "No timestamp server specified");
			throw null;
		}
		// open() runs only after every precondition has passed, so a rejected call leaves the
		// message unopened and never reaches finishOperation.
		open();
		// These two variables act as a finally block: finishOperation always runs with the success
		// flag, and then the first recorded Throwable is rethrown unchanged.
		boolean completed = false;
		Throwable trappedError = null;
		try {
			TElCMSSignature targetSignature;
			// An empty policyTag adds a new top-level signature. Otherwise policyTag names an
			// existing entity and a countersignature is added under it; e.g. a tag found at index
			// 0 adds a countersignature to getSignatureAt(0). An unknown name or a null signature
			// raises "Invalid parent entity".
			if (ValueUtils.isNullOrEmpty(options.policyTag)) {
				int signatureIndex = signedCmsMessage.addSignature();
				targetSignature = signedCmsMessage.getSignature(signatureIndex);
			} else {
				String entityLabel = options.policyTag;
				int entityIndex = entityList.indexOfName(entityLabel);

				if (entityIndex >= 0) {
					TElCMSSignature parentSignature = getSignatureAt(entityIndex);

					if (parentSignature != null) {
						int signatureIndex = parentSignature.addCountersignature();
						targetSignature = parentSignature.getCountersignature(signatureIndex);
					} else {
						ValueUtils.raiseError(1048577, "Invalid parent entity");
						throw null;
					}
				} else {
					ValueUtils.raiseError(1048577, "Invalid parent entity");
					throw null;
				}
			}
			// The processor wraps the signature chosen above, so every create call below writes
			// into that signature.
			TElCAdESSignatureProcessor processor = new TElCAdESSignatureProcessor(targetSignature);
			configureProcessor(processor, remoteSigning);
			refreshCertificates(false);
			// The digest and signing time are set before the attribute lists are written and
			// before the hooks fire, so intercept handlers see them already in place.
			targetSignature.setDigestAlgorithm(CryptoMappings.hashIdFromName(options.hashAlgorithm));
			targetSignature.setSigningTime(options.signingTime);
			TElPKCS7Attributes targetAttrs = targetSignature.getCustomSignedAttributes();
			// Signed attributes are written with flags (true, true) and unsigned ones with (false,
			// true); upgradeSignature uses (false, false) or (false, true) for the unsigned list,
			// depending on archivingMode.
			AttributeList.writeAttributes(defaultSignedAttributes, targetAttrs, true, true);
			AttributeList retryAttrs = defaultUnsignedAttributes;
			targetAttrs = targetSignature.getCustomUnsignedAttributes();
			AttributeList.writeAttributes(retryAttrs, targetAttrs, false, true);
			// For RSA-PSS, the hash name from the options is applied to the certificate's key
			// parameters before the signature is produced.
			if (options.usePss && signingCert != null) {
				TElX509CertificateEx signingCertEx = signingCert.certificate;

				if (signingCertEx != null)
					CryptoMappings.applyRsaKeyParams(signingCertEx, rsaKeyParams, options.hashAlgorithm);
			}
			// Null when no URL is set; the earlier check has already rejected the timestamped
			// levels in that case.
			TimestampClient timestampClient = !ValueUtils.isNullOrEmpty(timestampUrl)
					? configureTimestamper(timestampUrl) : null;
			String className = componentClassName;
			// Hooks fire after all setup and before signing, so a handler can still change the
			// processor or the signature; with a null componentClassName the name is just the
			// suffix.
			fireIntercept(0, className == null ? ".BeforeSign.SignatureProcessor"
					: className.concat(".BeforeSign.SignatureProcessor"), processor);
			className = componentClassName;
			fireIntercept(0, className == null ? ".BeforeSign.CMSSignature"
					: className.concat(".BeforeSign.CMSSignature"), targetSignature);
			// Empty contentType or sigPolicyId strings become empty arrays rather than parsed
			// OIDs.
			byte[] contentTypeId = ValueUtils.isNullOrEmpty(options.contentType)
					? SBUtils.emptyArray() : SBStrUtils.strToOID(options.contentType);
			byte[] sigPolicyBytes = ValueUtils.isNullOrEmpty(options.sigPolicyId)
					? SBUtils.emptyArray() : SBStrUtils.strToOID(options.sigPolicyId);

			// Levels 1 and 6 both produce BES. The X, XL, LTA and A variants take the timestamp
			// client twice, once per timestamp they embed, and createBaselineLTA and
			// createExtendedA take no content type. Any other code raises "Unsupported signature
			// level".
			switch (targetLevel) {
			case 1:
			case 6:
				processor.createBES(signingCert.certificate, certValidator, contentTypeId);
				break;
			case 7:
				processor.createEPES(signingCert.certificate, certValidator, contentTypeId, sigPolicyBytes,
						CryptoMappings.hashIdFromName(options.sigPolicyHashAlgorithm),
						options.sigPolicyHash, options.sigPolicyUri,
						options.sigPolicyNoticeOrganization, options.policyUnNumbers,
						options.sigPolicyExplicitText);
				break;
			case 8:
				processor.createT(signingCert.certificate, certValidator, contentTypeId, timestampClient);
				break;
			case 9:
				processor.createC(signingCert.certificate, certValidator, contentTypeId, timestampClient,
						!suppressValuesInC);
				break;
			case 11:
				processor.createXType1(signingCert.certificate, certValidator, contentTypeId, timestampClient,
						timestampClient);
				break;
			case 12:
				processor.createXType2(signingCert.certificate, certValidator, contentTypeId, timestampClient,
						timestampClient);
				break;
			case 14:
				processor.createXLType1(signingCert.certificate, certValidator, contentTypeId, timestampClient,
						timestampClient);
				break;
			case 15:
				processor.createXLType2(signingCert.certificate, certValidator, contentTypeId, timestampClient,
						timestampClient);
				break;
			case 2:
				processor.createBaselineB(signingCert.certificate, certValidator, contentTypeId);
				break;
			case 3:
				processor.createBaselineT(signingCert.certificate, certValidator, contentTypeId, timestampClient);
				break;
			case 4:
				processor.createBaselineLT(signingCert.certificate, certValidator, contentTypeId,
						timestampClient);
				break;
			case 5:
				processor.createBaselineLTA(signingCert.certificate, certValidator, timestampClient,
						timestampClient);
				break;
			case 17:
				processor.createExtendedBES(signingCert.certificate, certValidator, contentTypeId);
				break;
			case 18:
				processor.createExtendedEPES(signingCert.certificate, certValidator, contentTypeId, sigPolicyBytes,
						CryptoMappings.hashIdFromName(options.sigPolicyHashAlgorithm),
						options.sigPolicyHash, options.sigPolicyUri,
						options.sigPolicyNoticeOrganization, options.policyUnNumbers,
						options.sigPolicyExplicitText);
				break;
			case 19:
				processor.createExtendedT(signingCert.certificate, certValidator, contentTypeId, timestampClient);
				break;
			case 20:
				processor.createExtendedC(signingCert.certificate, certValidator, contentTypeId, timestampClient,
						!suppressValuesInC);
				break;
			case 22:
				processor.createExtendedXType1(signingCert.certificate, certValidator, contentTypeId,
						timestampClient, timestampClient);
				break;
			case 23:
				processor.createExtendedXType2(signingCert.certificate, certValidator, contentTypeId,
						timestampClient, timestampClient);
				break;
			case 26:
				processor.createExtendedXLType1(signingCert.certificate, certValidator, contentTypeId,
						timestampClient, timestampClient);
				break;
			case 27:
				processor.createExtendedXLType2(signingCert.certificate, certValidator, contentTypeId,
						timestampClient, timestampClient);
				break;
			case 28:
				processor.createExtendedA(signingCert.certificate, certValidator, timestampClient,
						timestampClient);
				break;
			default:
				ValueUtils.raiseError(28311567, "Unsupported signature level");
				throw null;
			}
			// Set only after the create call returns, so finishOperation gets false whenever
			// signing threw.
			completed = true;
		} catch (Throwable t) {
			trappedError = t;
		}
		finishOperation(completed);
		if (trappedError != null)
			throw sneakyThrow(trappedError);
	}

	/**
	 * Second stage of asynchronous signing. It loads the existing message, finds the signature
	 * marked with the async id, and completes it with the state parsed from asyncData.
	 * Timestamping is refused because this stage cannot add one.
	 */
	public void completeAsyncSign(String asyncData) {
		try {
			boolean completed = false;
			resultBuffer = ValueUtils.setLength(0, (byte[]) null);
			initialize();
			CmsOptions options = (CmsOptions) pendingConfig;
			options.resetState();
			options.outputData = ValueUtils.setLength(0, (byte[]) null);
			activeConfig = pendingConfig;
			if (!ValueUtils.isNullOrEmpty(timestampUrl))
				throw new OperationException(28311570,
						"Asynchronous signing cannot apply timestamping on the completion stage.", null);
			load(false);
			Throwable trappedError = null;
			try {
				TElCMSSignature foundSignature = null;
				int signatureCount = signedCmsMessage.getSignatureCount();
				int index = 0;
				// Depth-first search in document order: for each top-level signature, check the
				// signature itself, then signatures inside its timestamps, then its
				// countersignatures at any depth; the first match wins.
				while (index < signatureCount) {
					Object cursor = signedCmsMessage.getSignature(index);
					if (hasAsyncId((TElCMSSignature) cursor)) {
						foundSignature = (TElCMSSignature) cursor;
						break;
					}
					TElCMSSignature timestampCandidate = findTimestampSignature((TElCMSSignature) cursor);
					if (timestampCandidate != null) {
						foundSignature = timestampCandidate;
						break;
					}
					TElCMSSignature countersignatureCandidate = findCountersignature((TElCMSSignature) cursor);
					if (countersignatureCandidate != null) {
						foundSignature = countersignatureCandidate;
						break;
					}
					++index;
				}
				// No marked signature anywhere in the message means nothing is pending completion,
				// and that is reported as an error.
				if (foundSignature == null) {
					ValueUtils.raiseError(28311583, "Signature index is out of bounds");
					throw null;
				}
				// The level == 4 flag must match the one preSignAsync used when it chose JSON over
				// XML, so both stages need the same protocolSettings.
				TElDCAsyncState asyncState = AsyncStateParser.loadAsyncState(asyncData, protocolSettings.tag,
						protocolSettings.level == 4);
				String className = componentClassName;
				fireIntercept(0, className != null ? className.concat(".BeforeCompleteSign.SignedCMSMessage")
						: ".BeforeCompleteSign.SignedCMSMessage", signedCmsMessage);
				// The before and after intercepts both receive the whole message, so a handler can
				// inspect it on either side of completion.
				foundSignature.completeAsyncSign(asyncState);
				className = componentClassName;
				fireIntercept(0, className != null ? className.concat(".AfterCompleteSign.SignedCMSMessage")
						: ".AfterCompleteSign.SignedCMSMessage", signedCmsMessage);
				completed = true;
			} catch (Throwable t) {
				trappedError = t;
			}
			finishOperation(completed);
			if (trappedError != null)
				throw sneakyThrow(trappedError);
		} catch (OperationException ex) {
			throw ex;
		} catch (Exception ex) {
			ErrorReporter.raise(ex, "Failed to sign data");
			throw null;
		}
	}

	/**
	 * Parses the state with the same tag and format flag as completeAsyncSign, lets the intercept
	 * inspect it, and returns the additional data it carries, decoded as UTF-8. It does not touch
	 * the message or the configuration.
	 */
	public String extractAsyncData(String asyncState) {
		try {
			TElDCAsyncState parsedState = AsyncStateParser.loadAsyncState(asyncState, protocolSettings.tag,
					protocolSettings.level == 4);
			String className = componentClassName;
			fireIntercept(0, className != null ? className.concat(".BeforeExtractAsyncData.AsyncState")
					: ".BeforeExtractAsyncData.AsyncState", parsedState);
			return SBStrUtils.utf8ToStr(TElCMSSignature.extractAdditionalDataFromAsyncState(null, parsedState));
		} catch (OperationException ex) {
			throw ex;
		} catch (Exception ex) {
			ErrorReporter.raise(ex, "Operation failed");
			throw null;
		}
	}

	@Override
	public byte[] tsbcAdESRemoteSignEventCallback(DestructibleObject sender, byte[] hash) {
		TElCAdESSignatureProcessor signatureProcessor = null;
		if ((sender instanceof TElCAdESSignatureProcessor) && (sender instanceof TElCAdESSignatureProcessor)) {
			signatureProcessor = (TElCAdESSignatureProcessor) sender;
		}
		byte[] signatureBytes;
		try {
			String signatureConstraints = "";
			String signatureAlgorithm = "";
			if (signatureProcessor != null) {
				signatureAlgorithm = pendingConfig.hashAlgorithm;
				if (signatureProcessor.getRemoteSigningParams().getExternalHashCalculation())
					signatureConstraints = "InputIsHash=0";
				else
					signatureConstraints = "InputIsHash=1";
				if (signatureProcessor.getSignature().getUsePSS()) {
					signatureConstraints += ";Scheme=PSS";
					String pssParams = CryptoMappings.pssParamsFromCertificate(signingCert.certificate);
					if (signatureConstraints != null) {
						signatureConstraints = (pssParams == null) ? signatureConstraints : signatureConstraints + pssParams;
					}
				} else
					signatureConstraints += ";Scheme=PKCS1";
			}
			// For protocol levels 3 and 4, the hex hash is wrapped into an async sign request;
			// otherwise the bare hex is sent. A null hash is hex-encoded with length 0.
			String requestPayload = protocolSettings.level == 3 || protocolSettings.level == 4
					? CryptoMappings.createAsyncSignRequest(protocolSettings, signatureConstraints,
							ValueUtils.toHex(hash, hash != null ? hash.length : 0))
					: ValueUtils.toHex(hash, hash != null ? hash.length : 0);
			String remoteResponse = "";
			// A one-element array serves as an out-parameter; the listener writes its response
			// into element 0.
			String[] responseOut = new String[] { remoteResponse };
			fireExternalSign(signatureAlgorithm, signatureConstraints, requestPayload, responseOut);

			// The response is unwrapped with the same level rule as the request, then hex-decoded
			// into the signature bytes.
			String signatureHex = protocolSettings.level == 3 || protocolSettings.level == 4
					? CryptoMappings.processSignResponse(protocolSettings, ValueUtils.unpackStringRef(responseOut))
					: ValueUtils.unpackStringRef(responseOut);
			signatureBytes = ValueUtils.hexDecode(signatureHex);
		} catch (Exception ex) {
			// When the default handler returns true, the exception propagates; otherwise the
			// processor gets an empty signature.
			if (SBBaseClasses.defaultExceptionHandler(ex, "")) {
				throw ex;
			}
			signatureBytes = ValueUtils.setLength(0, (byte[]) null);
		}

		return signatureBytes;
	}

	/**
	 * First stage of asynchronous signing. It builds a BES or EPES signature whose hash is sent
	 * out through DC parameters, then serializes the returned async state as JSON (protocol level
	 * 4) or XML and returns it. That string is what the caller later passes to completeAsyncSign.
	 */
	public String preSignAsync() {
		try {
			boolean completed = false;
			String asyncData = null;
			resultBuffer = ValueUtils.setLength(0, (byte[]) null);
			initialize();
			CmsOptions options = (CmsOptions) pendingConfig;
			options.resetState();
			options.outputData = ValueUtils.setLength(0, (byte[]) null);
			activeConfig = pendingConfig;

			if (!ValueUtils.isNullOrEmpty(timestampUrl))
				throw new OperationException(28311570,
						"Asynchronous signing cannot apply timestamping on the pre-signing stage.", null);
			int targetLevel = options.minSize;
			// Only codes 6, 7, 2, 17 and 18 are accepted, matching the five async create methods
			// below; code 1 is rejected here, although startSigning treats it like 6.
			if (targetLevel != 6 && targetLevel != 7 && targetLevel != 2 && targetLevel != 17 && targetLevel != 18) {
				ValueUtils.raiseError(28311569, "Asynchronous pre-signing can only produce BES and EPES signatures");
				throw null;
			}
			// Mode 0 selects PKCS1 and mode 1 selects PKCS7, the same mode values that
			// configureProcessor maps to remote signature types.
			TSBDCAsyncSignMethod asyncSignMethod = TSBDCAsyncSignMethod.asmPKCS1;
			int signMode = protocolSettings.mode;
			if (signMode == 1) {
				asyncSignMethod = TSBDCAsyncSignMethod.asmPKCS7;
			} else if (signMode != 0) {
				ValueUtils.raiseError(1048578, "Unsupported async sign method");
				throw null;
			}
			open();
			Throwable trappedError = null;
			try {
				TElCMSSignature targetSignature;
				if (ValueUtils.isNullOrEmpty(options.policyTag)) {
					int signatureIndex = signedCmsMessage.addSignature();
					targetSignature = signedCmsMessage.getSignature(signatureIndex);
				} else {
					String entityLabel = options.policyTag;
					int entityIndex = entityList.indexOfName(entityLabel);

					if (entityIndex >= 0) {
						TElCMSSignature parentSignature = getSignatureAt(entityIndex);
						if (parentSignature != null) {
							int signatureIndex = parentSignature.addCountersignature();
							targetSignature = parentSignature.getCountersignature(signatureIndex);
						} else {
							ValueUtils.raiseError(1048577, "Invalid parent entity");
							throw null;
						}
					} else {
						ValueUtils.raiseError(1048577, "Invalid parent entity");
						throw null;
					}
				}

				TElCAdESSignatureProcessor processor = new TElCAdESSignatureProcessor(targetSignature);
				// Non-passive here: the processor's own async create methods produce the request,
				// so the remote sign callback is not installed.
				configureProcessor(processor, false);
				refreshCertificates(false);
				targetSignature.setDigestAlgorithm(CryptoMappings.hashIdFromName(options.hashAlgorithm));
				targetSignature.setSigningTime(options.signingTime);
				TElPKCS7Attributes targetAttrs = targetSignature.getCustomSignedAttributes();
				AttributeList.writeAttributes(defaultSignedAttributes, targetAttrs, true, true);
				AttributeList retryAttrs = defaultUnsignedAttributes;
				targetAttrs = targetSignature.getCustomUnsignedAttributes();
				AttributeList.writeAttributes(retryAttrs, targetAttrs, false, true);
				String className = componentClassName;
				fireIntercept(0, className != null ? className.concat(".BeforePreSign.SignatureProcessor")
						: ".BeforePreSign.SignatureProcessor", processor);
				className = componentClassName;
				fireIntercept(0, className != null ? className.concat(".BeforePreSign.CMSSignature")
						: ".BeforePreSign.CMSSignature", targetSignature);
				byte[] contentTypeId = ValueUtils.isNullOrEmpty(options.contentType) ? SBUtils.emptyArray()
						: SBStrUtils.strToOID(options.contentType);

				byte[] sigPolicyBytes = ValueUtils.isNullOrEmpty(options.sigPolicyId) ? SBUtils.emptyArray()
						: SBStrUtils.strToOID(options.sigPolicyId);
				// The request is authenticated with a key ID and secret taken from
				// protocolSettings; the alias goes in as an extra parameter only when it is
				// non-empty.
				TElDCClientPSKRequestSignatureHandler signatureHandler = new TElDCClientPSKRequestSignatureHandler();
				TElDCParameters parameters = new TElDCParameters();
				TElDCAsyncState requestState;
				String alias = protocolSettings.alias;
				if (alias != null && alias.length() > 0)
					parameters.getParameters().add(SBStrUtils.strToUTF8("neocps"),
							SBStrUtils.strToUTF8(protocolSettings.alias), (byte) 0);
				signatureHandler.setKeyID(protocolSettings.title);
				signatureHandler.setKeySecret(protocolSettings.subject);
				parameters.setAsyncSignMethod(asyncSignMethod);
				parameters.setRequestedCertificates(TSBDCRequestedCertificatesOption.rcoChain);
				parameters.getSecurityParameters().setSignatureHandler(signatureHandler);
				parameters.getSecurityParameters().setUseAuthenticatedRequests(true);
				parameters.getSecurityParameters().setHashAlgorithm(protocolSettings.code);
				parameters.setPublicKeyAlgorithm(protocolSettings.limit);
				parameters.setDocumentID(protocolSettings.tag);
				// Unlike startSigning, this stage does not require a signing certificate, so a
				// null certificate may reach the create methods.
				TElX509CertificateEx signerCertificate = signingCert != null ? signingCert.certificate : null;
				if (options.usePss && signingCert != null && signerCertificate != null)
					CryptoMappings.applyRsaKeyParams(signerCertificate, rsaKeyParams, options.hashAlgorithm);
				switch (targetLevel) {
				case 6:
					requestState = processor.createBESAsync(signerCertificate, certValidator, contentTypeId,
							parameters, SBStrUtils.strToUTF8(protocolSettings.label));
					break;
				case 7:
					requestState = processor.createEPESAsync(signerCertificate, certValidator, sigPolicyBytes,
							CryptoMappings.hashIdFromName(options.sigPolicyHashAlgorithm),
							options.sigPolicyHash, options.sigPolicyUri, options.sigPolicyNoticeOrganization,
							options.policyUnNumbers, options.sigPolicyExplicitText, contentTypeId, parameters,
							SBStrUtils.strToUTF8(protocolSettings.label));
					break;
				case 2:
					requestState = processor.createBaselineBAsync(signerCertificate, certValidator, contentTypeId,
							parameters, SBStrUtils.strToUTF8(protocolSettings.label));
					break;
				case 18:
					requestState = processor.createExtendedEPESAsync(signerCertificate, certValidator, sigPolicyBytes,
							CryptoMappings.hashIdFromName(options.sigPolicyHashAlgorithm),
							options.sigPolicyHash, options.sigPolicyUri, options.sigPolicyNoticeOrganization,
							options.policyUnNumbers, options.sigPolicyExplicitText, contentTypeId, parameters,
							SBStrUtils.strToUTF8(protocolSettings.label));
					break;
				case 17:
					requestState = processor.createExtendedBESAsync(signerCertificate, certValidator, contentTypeId,
							parameters, SBStrUtils.strToUTF8(protocolSettings.label));
					break;
				default:
					ValueUtils.raiseError(28311567, "Unsupported signature level");
					throw null;
				}
				// The level == 4 choice of encoding here must match the flag that
				// completeAsyncSign and extractAsyncData pass when parsing.
				TElMemoryStream stream = new TElMemoryStream();
				requestState.saveToStream(stream, protocolSettings.level == 4
						? SBDCJSONEnc.dcjsonEncoding()
						: SBDCXMLEnc.dcxmlEncoding());
				asyncData = SBStrUtils.utf8ToStr(SBStreams.streamReadAll(stream));
				completed = true;
			} catch (Throwable t) {
				trappedError = t;
			}
			finishOperation(completed);
			if (trappedError != null)
				throw sneakyThrow(trappedError);
			return asyncData;
		} catch (OperationException ex) {
			throw ex;
		} catch (Exception ex) {
			ErrorReporter.raise(ex, "Failed to sign data");
			throw null;
		}
	}

	/**
	 * Replaces the timestamper with a fresh client and binds the forwarder and the
	 * timestamp-needed and TSP error events to this object. Runs from the constructor and from
	 * reset, so any earlier timestamper configuration is dropped.
	 */
	public void initEvents() {
		timestamper = new TimestampClient();
		TimestampEventForwarder timestampForwarder = new TimestampEventForwarder(this);
		timestamper.addCallback(timestampForwarder);
		timestamper.setOnTimestampNeeded(new TSBTimestampNeededEvent(this));
		timestamper.setOnTSPError(new TSBTSPErrorEvent(this));
		eventsPending = false;
	}

	/**
	 * Scans the custom unsigned attributes and returns true at the first one whose OID matches the
	 * async id constant. This marker is how completeAsyncSign recognizes the signature it must
	 * finish.
	 */
	public static boolean hasAsyncId(TElCMSSignature signature) {
		int count = 0;
		boolean found = false;
		int index;

		count = signature.getCustomUnsignedAttributes().getCount();
		for (index = 0; index < count; index++) {
			if (SBBufferUtils.compareContent(
					signature.getCustomUnsignedAttributes().getAttribute(index), SBCMS.SB_OID_ELDOS_PKI_CMS_ASYNCID)) {
				found = true;
				break;
			}
		}

		return found;
	}

	/**
	 * Applies to a timestamp's own signatures the same search order used for top-level signatures:
	 * the marker first, then nested timestamps, then countersignatures. It recurses together with
	 * findTimestampSignature and findCountersignature, to whatever depth the message nests.
	 */
	public TElCMSSignature findSignature(TElCMSTimestamp timestamp) {
		int count = timestamp.getSignatureCount();
		for (int index = 0; index < count; index++) {
			TElCMSSignature cmsSignature = timestamp.getSignature(index);
			if (hasAsyncId(cmsSignature))
				return cmsSignature;
			TElCMSSignature relatedSignature = findTimestampSignature(cmsSignature);
			if (relatedSignature != null)
				return relatedSignature;
			relatedSignature = findCountersignature(cmsSignature);
			if (relatedSignature != null)
				return relatedSignature;
		}
		return null;
	}

	/**
	 * Before each timestamp request, sets attempts, URL and policy from the component settings;
	 * with no policy, an empty array clears any earlier one. For network URLs the HTTPS client
	 * also gets client, proxy and SSL settings and event handlers.
	 */
	@Override
	public void onBeforeTimestamp(DestructibleObject sender) {
		if (!(sender instanceof TimestampClient))
			return;
		TimestampClient timestampEventObject = (!(sender instanceof TimestampClient)) ? null
				: ((TimestampClient) sender);
		if (eventListener != null)
			eventListener.fireNotification("BeforeTimestamp", "");
		timestampEventObject.maxAttempts = timestampAttempts;
		if (!ValueUtils.isNullOrEmpty(timestampUrl)) {
			timestampEventObject.url = timestampUrl;
		}
		if (!ValueUtils.isNullOrEmpty(timestampPolicy)) {
			timestampEventObject.setReqPolicy(SBStrUtils.strToOID(timestampPolicy));
		} else {
			timestampEventObject.setReqPolicy(SBUtils.emptyArray());
		}
		if (timestampEventObject.isNetworkUrl()) {
			eventGate.clear();
			TElHTTPSClient httpClient = timestampEventObject.getHttpsClient();
			configureClient(httpClient);
			HttpProxyConfigurer.configureProxy(httpClient, proxySettings, httpSettings, sslSettings);
			attachClientEvents(httpClient);
		}
	}

	@Override
	public void reset() throws ClassNotFoundException {
		super.reset();
		initEvents();
	}

	@Override
	public void setProperty(String key, String value) {
		super.setProperty(key, value);
	}

	@Override
	public String getProperty(String key) {
		return super.getProperty(key);
	}

	/**
	 * Forwards to the SignEvents listener with an empty first argument; the listener's answer
	 * comes back in outputHolder[0], which the remote sign callback reads.
	 */
	@Override
	public void fireExternalSign(String signatureAlgorithm, String saltOrScheme, String signingInput,
			String[] outputHolder) {
		if (eventListener != null) {
			SignEvents signEventHandler = (eventListener instanceof SignEvents) ? (SignEvents) eventListener : null;
			signEventHandler.fireExternalSign("", signatureAlgorithm, saltOrScheme, signingInput, outputHolder);
		}
	}

	@Override
	public void fireTimestampRequest(String timestampUrl, String timestampPolicy, String[] timestampRequest,
			boolean[] requestTransmitted) {
		if (eventListener != null) {
			SignEvents signEventHandler = (eventListener instanceof SignEvents) ? (SignEvents) eventListener : null;
			signEventHandler.fireTimestampRequest(timestampUrl, timestampPolicy, timestampRequest,
					requestTransmitted);
		}
	}

	/**
	 * Walks the countersignatures in order, returning the first that carries the async id, or the
	 * first match found inside its timestamps or inside its own countersignatures; null when none
	 * match.
	 */
	public TElCMSSignature findCountersignature(TElCMSSignature parentSignature) {
		int countersignatureCount = parentSignature.getCountersignatureCount();
		for (int counterIndex = 0; counterIndex < countersignatureCount; ++counterIndex) {
			Object candidateCountersignature = parentSignature.getCountersignature(counterIndex);
			if (hasAsyncId((TElCMSSignature) candidateCountersignature))
				return (TElCMSSignature) candidateCountersignature;
			TElCMSSignature relatedSignature = findTimestampSignature((TElCMSSignature) candidateCountersignature);
			if (relatedSignature != null)
				return relatedSignature;
			relatedSignature = findCountersignature((TElCMSSignature) candidateCountersignature);
			if (relatedSignature != null)
				return relatedSignature;
		}
		return null;
	}

	/**
	 * Searches signature timestamps first, then content timestamps, then validation timestamps,
	 * returning the first marked signature that findSignature reports.
	 */
	public TElCMSSignature findTimestampSignature(TElCMSSignature parentSignature) {
		int indexCount = parentSignature.getTimestampCount();
		for (int timestampIndex = 0; timestampIndex < indexCount; ++timestampIndex) {
			TElCMSTimestamp s = parentSignature.getTimestamp(timestampIndex);
			TElCMSSignature relatedSignature = findSignature(s);
			if (relatedSignature != null)
				return relatedSignature;
		}
		indexCount = parentSignature.getContentTimestampCount();
		for (int contentTimestampIndex = 0; contentTimestampIndex < indexCount; ++contentTimestampIndex) {
			TElCMSTimestamp timestamp = parentSignature.getContentTimestamp(contentTimestampIndex);
			TElCMSSignature relatedSignature = findSignature(timestamp);
			if (relatedSignature != null)
				return relatedSignature;
		}
		indexCount = parentSignature.getValidationTimestampCount();
		for (int validationTimestampIndex = 0; validationTimestampIndex < indexCount; ++validationTimestampIndex) {
			TElCMSTimestamp s = parentSignature.getValidationTimestamp(validationTimestampIndex);
			TElCMSSignature relatedSignature = findSignature(s);
			if (relatedSignature != null)
				return relatedSignature;
		}
		return null;
	}

	/**
	 * signatureLevel picks the operation: 1 upgrades to the level in archivingMode's low byte, 2
	 * calls archiveBaseline, 3 calls archiveExtended, and 4 adds one timestamp whose kind comes
	 * from timestampMode. For example, archivingMode 0x10B targets level 11 and, because bit 0x100
	 * is set, rewrites the unsigned attributes with a final flag of false.
	 */
	public void upgradeSignature(String signatureId, int signatureLevel, int archivingMode, int timestampMode) {
		resultBuffer = ValueUtils.setLength(0, (byte[]) null);
		initialize();
		// the low byte holds the target level, the higher bits select how unsigned attributes are written
		int targetLevel = (archivingMode & 0xFF);
		// A timestamp URL is required for operations 2, 3 and 4, and for operation 1 when the
		// target level embeds a timestamp.
		if (ValueUtils.isNullOrEmpty(timestampUrl)
				&& (signatureLevel == 1 && (targetLevel == 8 || targetLevel == 11 || targetLevel == 12
						|| targetLevel == 14 || targetLevel == 15 || targetLevel == 3 || targetLevel == 5
						|| targetLevel == 19 || targetLevel == 22 || targetLevel == 23 || targetLevel == 26
						|| targetLevel == 27 || targetLevel == 28 || targetLevel == 16)
						|| signatureLevel == 4 || signatureLevel == 2 || signatureLevel == 3)) {
			ValueUtils.raiseError(1048578, "No timestamp server specified");
			throw null;
		}
		if (signatureLevel == 1 && targetLevel != 8 && targetLevel != 9 && targetLevel != 11 && targetLevel != 12
				&& targetLevel != 14 && targetLevel != 15 && targetLevel != 5 && targetLevel != 28
				&& targetLevel != 16 && targetLevel != 3 && targetLevel != 4 && targetLevel != 19
				&& targetLevel != 20 && targetLevel != 22 && targetLevel != 23 && targetLevel != 26
				&& targetLevel != 27) {
			ValueUtils.raiseError(28311568, "Cannot upgrade to the specified signature level");
			throw null;
		}
		// Unlike startSigning, this loads the existing message instead of opening a new one, since
		// it changes a signature already there.
		load(false);
		boolean operationSuccess = false;
		Throwable operationError = null;
		try {
			try {
				TElCAdESSignatureProcessor processor = null;
				TElCMSSignature targetSignature = null;
				// The caller's id is converted to a sequence name before lookup; besides being
				// found, the index must also fall within the top-level signature count.
				int entryIndex = entityList.indexOfName(CodecUtils.toSequenceName(signatureId));
				if (entryIndex < 0) {
					ValueUtils.raiseError(1048577, "Invalid entity label");
					throw null;
				}
				if ((entryIndex >= 0) && (entryIndex < signedCmsMessage.getSignatureCount())) {
					CmsOptions signatureProperties = ((ChildList) entityList).getSignatureOptions(entryIndex);
					// Switching activeConfig to this signature's stored options makes the
					// callbacks apply them during the upgrade; it is restored to pendingConfig
					// after the operation, even on failure.
					activeConfig = signatureProperties;
					targetSignature = getSignatureAt(entryIndex);
					processor = new TElCAdESSignatureProcessor(targetSignature);
					configureProcessor(processor, false);

					targetSignature.setDigestAlgorithm(CryptoMappings.hashIdFromName(signatureProperties.hashAlgorithm));
					targetSignature.setSigningTime(signatureProperties.signingTime);
					// Bit 0x100 takes precedence over 0x200; with neither set, the default
					// unsigned attributes are not written.
					if ((archivingMode & 0x100) > 0) {
						AttributeList.writeAttributes(defaultUnsignedAttributes,
								targetSignature.getCustomUnsignedAttributes(), false, false);
					} else if ((archivingMode & 0x200) > 0) {
						AttributeList.writeAttributes(defaultUnsignedAttributes,
								targetSignature.getCustomUnsignedAttributes(), false, true);
					}

					// This local copy hides the field, but configureTimestamper returns the field
					// itself, so both refer to the same client.
					TimestampClient timestamper = null;
					if (!ValueUtils.isNullOrEmpty(timestampUrl)) {
						timestamper = configureTimestamper(timestampUrl);
					}
					String className = componentClassName;
					fireIntercept(0, className == null ? ".BeforeUpdate.SignatureProcessor"
							: className.concat(".BeforeUpdate.SignatureProcessor"), processor);
					className = componentClassName;
					fireIntercept(0, className == null ? ".BeforeUpdate.CMSSignature"
							: className.concat(".BeforeUpdate.CMSSignature"), targetSignature);
					if (signatureLevel == 1) {
						// an already timestamped signature does not get a second signature timestamp
						TimestampClient stampTimestamper = processor.isT() ? null : timestamper;
						// Codes 3, 8 and 19 call upgradeToT and code 16 calls upgradeToA, both
						// with the full timestamper; the other cases pass the possibly null
						// stampTimestamper as their first client.
						switch (targetLevel) {
						case 3:
						case 8:
						case 19:
							processor.upgradeToT(timestamper);
							break;
						case 4:
							processor.upgradeToBaselineLT(stampTimestamper);
							break;
						case 5:
							processor.upgradeToBaselineLTA(stampTimestamper, timestamper);
							break;
						case 9:
						case 20:
							processor.upgradeToC(stampTimestamper, !suppressValuesInC);
							break;
						case 11:
						case 22:
							processor.upgradeToXType1(stampTimestamper, timestamper);
							break;
						case 12:
						case 23:
							processor.upgradeToXType2(stampTimestamper, timestamper);
							break;
						case 14:
						case 26:
							processor.upgradeToXLType1(stampTimestamper, timestamper);
							break;
						case 15:
						case 27:
							processor.upgradeToXLType2(stampTimestamper, timestamper);
							break;
						case 16:
							processor.upgradeToA(timestamper);
							break;
						case 28:
							processor.upgradeToExtendedA(stampTimestamper, timestamper);
							break;
						default:
							ValueUtils.raiseError(1048577, "Unsupported signature level");
							throw null;
						}
					} else if (signatureLevel == 2) {
						processor.archiveBaseline(timestamper);
					} else if (signatureLevel == 3) {
						processor.archiveExtended(timestamper);
					} else if (signatureLevel == 4) {
						int timestampIndex;
						// The stored options are applied before the timestamp is added, so the new
						// timestamp follows this signature's own settings.
						signatureProperties.applyCmsOptions(targetSignature);
						// Mode 3 adds a signature timestamp and mode 5 a content timestamp; modes
						// 4, 6, 7, 8 and 9 add validation timestamps of type ESC, CertsAndCRLs,
						// Archive, Archive2 and Archive3.
						switch (timestampMode) {
						case 3:
							timestampIndex = targetSignature.addTimestamp(timestamper);
							break;
						case 4:
							timestampIndex = targetSignature.addValidationTimestamp(timestamper,
									TSBCMSTimestampType.cvtESC);
							break;
						case 5:
							timestampIndex = targetSignature.addContentTimestamp(timestamper);
							break;
						case 6:
							timestampIndex = targetSignature.addValidationTimestamp(timestamper,
									TSBCMSTimestampType.cvtCertsAndCRLs);
							break;
						case 7:
							timestampIndex = targetSignature.addValidationTimestamp(timestamper,
									TSBCMSTimestampType.cvtArchive);
							break;
						case 8:
							timestampIndex = targetSignature.addValidationTimestamp(timestamper,
									TSBCMSTimestampType.cvtArchive2);
							break;
						case 9:
							timestampIndex = targetSignature.addValidationTimestamp(timestamper,
									TSBCMSTimestampType.cvtArchive3);
							break;
						default:
							ValueUtils.raiseError(1048577, "Unsupported timestamp type");
							throw null;
						}
						// A negative index is how the add methods report failure here, and it
						// becomes a "Timestamping failed" error.
						if (timestampIndex < 0) {
							ValueUtils.raiseError(28311555, "Timestamping failed");
							throw null;
						}
					}
				} else {
					ValueUtils.raiseError(28311566, "Signature index is out of bounds");
					throw null;
				}
				operationSuccess = true;
			} catch (OperationException ex) {
				throw ex;
			} catch (Exception ex) {
				ErrorReporter.raise(ex, "Operation failed");
				throw null;
			}
		} catch (Throwable t2) {
			operationError = t2;
		}
		activeConfig = pendingConfig;
		finishOperation(operationSuccess);
		if (operationError != null)
			throw sneakyThrow(operationError);
	}

	/**
	 * Starts a new signature. It refuses to run while openDepth is above zero, and openDepth rises
	 * only after createNewSignature succeeds.
	 */
	public void start() {
		if ((!SBStrUtils.stringIsEmpty(inputFileName) && (inputStream != null))
				|| ((inputBytes != null) && (inputBytes.length > 0))) {
			ValueUtils.raiseError(1048578,
					"Either input filename or input stream should be specified, but not both");
			throw null;
		}
		if (openDepth > 0) {
			ValueUtils.raiseError(1048579, "Invalid component state");
			throw null;
		}
		try {
			createNewSignature();
			openDepth = openDepth + 1;
		} catch (OperationException ex) {
			throw ex;
		} catch (Exception ex) {
			ErrorReporter.raise(ex, "Operation failed");
			throw null;
		}
	}

	@Override
	public void onBeforeAddValidationTimestamp(TElCMSSignature signature) {
		if (signature != null) {
			CmsOptions options = (CmsOptions) activeConfig;
			options.applyCmsOptions(signature);
		}
	}

	@Override
	public void onBeforeSign(TElCMSSignature signature) {
		if (signature == null)
			return;
		CmsOptions signatureProperties = (CmsOptions) activeConfig;
		if (!SBDateUtils.isEmptyDateTime(signatureProperties.signingTime))
			signature.setSigningTime(signatureProperties.signingTime);
		if ((signatureProperties.policyTag != null) && (signatureProperties.policyTag.length() > 0))
			signature.setSigningOptions(signature
					.getSigningOptions() & ~SBCMS.csoInsertContentType);
		signatureProperties.applyCmsOptions(signature);
		if (SBStrUtils.stringEquals(componentName, "ECDSS"))
			signature.setSigningOptions(signature.getSigningOptions() & ~SBCMS.csoUseGeneralizedTimeFormat);

		signature.setUsePSS(signatureProperties.usePss);

	}

	/**
	 * Copies validation and reference settings into the processor and binds the callbacks.
	 * prepareValidator runs before trusted certificates are handed over. In passive mode it also
	 * sets the remote signature type from protocolSettings.mode and turns on remote signing
	 * through this object's callback. It ends by resetting activeConfig's state and clearing
	 * eventGate.
	 */
	public void configureProcessor(TElCAdESSignatureProcessor processor, boolean passive) {
		processor.setForceCompleteChainValidation(forceCompleteChainValidation);
		processor.setIgnoreChainValidationErrors(ignoreChainValidationErrors);
		processor.setDeepTimestampValidation(deepTimestampValidation);
		processor.setDeepCountersignatureValidation(deepCountersignatureValidation);
		processor.setAllowPartialValidationInfo(allowPartialValidationInfo);
		processor.setSkipValidationTimestampedSignatures(skipValidationTimestampedSignatures);
		processor.setReportInvalidTimestamps(reportInvalidTimestamps);
		processor.setAddReferenceToSigningCert(addReferenceToSigningCert);
		processor.setAddReferencesToIrrevocableCerts(addReferencesToIrrevocableCerts);
		processor.setAddReferencesToAllUsedCertsAndRevInfo(addReferencesToAllUsedCertsAndRevInfo);
		processor.setUseArchivalTimestampV3(useArchivalTimestampV3);
		// Any non-zero revocationCheck value turns checking on.
		processor.setPerformRevocationCheck(revocationCheck != 0);
		processor.setOfflineMode(offlineMode);
		processor.setGracePeriod(gracePeriod);
		prepareValidator();
		processor.setTrustedCertificates(trustedCertificates);
		processor.setOnCertValidatorPrepared(new TSBCAdESCertValidatorPreparedEvent(this));
		processor.setOnCertValidatorFinished(new TSBCAdESCertValidatorFinishedEvent(this));
		processor.setOnBeforeSign(new TSBCAdESBeforeSignEvent(this));
		processor.setOnBeforeAddValidationTimestamp(new TSBCAdESBeforeAddValidationTimestampEvent(this));
		if (passive) {
			switch (protocolSettings.mode) {
			case 1:
				processor.getRemoteSigningParams().setSignatureType(TSBRemoteSignatureType.rstCMS);
				break;
			case 0:
				processor.getRemoteSigningParams().setSignatureType(TSBRemoteSignatureType.rstPKCS1);
				break;
			default:
				ValueUtils.raiseError(1048578, "Unsupported async sign method");
				throw null;
			}
			processor.getRemoteSigningParams().setExternalHashCalculation(protocolSettings.enabled);
			processor.setOnRemoteSign(new TSBCAdESRemoteSignEvent(this));
			processor.setRemoteSigningMode(true);
		}
		activeConfig.resetState();
		eventGate.clear();
	}

	/**
	 * Accepts only http, https and virtual URLs and configures the shared timestamper with
	 * activeConfig's hash algorithm, so activeConfig must be set first. Every call returns the
	 * same object.
	 */
	public TimestampClient configureTimestamper(String timestampUrl) {
		if (SBStrUtils.stringStartsWith(timestampUrl, "http://", true)
				|| SBStrUtils.stringStartsWith(timestampUrl, "https://", true)
				|| SBStrUtils.stringStartsWith(timestampUrl, "virtual://", true)) {
			int timestampType = 0;
			timestamper.configure(timestampUrl, tspParam, activeConfig.hashAlgorithm, timestampType);
		} else {
			ValueUtils.raiseError(1048584, "Unsupported timestamp type");
			throw null;
		}
		return timestamper;
	}

	// rethrows a checked throwable without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The unchecked cast to T is erased at runtime, so the original Throwable propagates
		// unchanged; the RuntimeException return type lets callers write throw sneakyThrow(...).
		throw (T) thrown;
	}
}
