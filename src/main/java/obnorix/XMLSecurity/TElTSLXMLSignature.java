/*
 * Creates and checks an enveloped XML signature over the XML document of a
 * TElTrustServiceStatusList, optionally with XAdES qualifying properties. The sign overloads wrap
 * a certificate, a certificate storage or a key into key info data and pass it to internalSign.
 * internalSign builds a TElXMLSigner, fires the prepare, before and after events, writes the
 * signature into the list's document and then calls reloadSignature. loadFromXML rebuilds the
 * TElXMLVerifier and collects embedded certificates, and the validate overloads try those
 * certificates or given keys through internalValidate. FCalculated gates the two sides: signing is
 * refused once it is set, and validation is refused until it is. Async signing brackets a sign
 * call with beginAsyncOperation and endAsyncOperation to obtain a TElDCAsyncState, which
 * completeAsyncSign later finishes on the same document before reloading the signature.
 */
package obnorix.XMLSecurity;

import obnorix.XML.Security.SignatureKeyInfoUtil;

import app.crypto.support.EventSender;
import app.crypto.support.ArrayHelper;

import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCustomCertStorage;
import obnorix.Base.TElCustomTSPClient;
import obnorix.Base.TElDCAsyncState;
import obnorix.Base.TElMemoryCertStorage;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TSBObject;
import obnorix.DC.TElDCParameters;
import obnorix.XML.SBXMLUtils;
import obnorix.XML.TElXMLDOMElement;

public class TElTSLXMLSignature extends EventSender {
	protected TSBTSLPrepareSignatureEvent FOnPrepareSignature = new TSBTSLPrepareSignatureEvent();
	protected TSBTSLBeforeSignEvent FOnBeforeSign = new TSBTSLBeforeSignEvent();
	protected TSBTSLAfterSignEvent FOnAfterSign = new TSBTSLAfterSignEvent();
	protected TElTrustServiceStatusList FTSL = null;
	protected TElXMLDOMElement FSignatureElement = null;
	/**
	 * Set by internalSign and loadFromXML and cleared only by reset; sign and setDigestMethod
	 * refuse to run while it is true, and validate refuses to run while it is false.
	 */
	protected boolean FCalculated = false;
	/**
	 * Holds certificates gathered from the loaded signature's key info by loadCertificates;
	 * validate() tries them as signer candidates, reset clears the storage and Destroy frees it.
	 */
	protected TElCustomCertStorage FCertificates = new TElMemoryCertStorage(null);
	/**
	 * Digest used for the signed reference and, through generateXAdES, for the XAdES digests;
	 * loadFromXML overwrites it with the first loaded reference's digest, and reset restores 3.
	 */
	protected short FDigestMethod = 3;
	protected TElXMLVerifier FVerifier = null;
	protected TElX509Certificate FSignerCertificate = null;
	protected TElXMLKeyInfoData FSignerKeyData = null;
	protected TElXAdESProcessor FXAdESProcessor = null;
	/**
	 * When true, reset and generateXAdES free FXAdESProcessor before replacing it; when false, the
	 * processor belongs to the caller and is only dereferenced.
	 */
	protected boolean FOwnXAdESProcessor = false;
	/**
	 * These async fields live between beginAsyncOperation and endAsyncOperation: internalSign
	 * reads the mode, parameters and data, and stores the state it gets back from the signer.
	 */
	protected boolean FAsyncMode = false;
	protected TElDCAsyncState FAsyncState = null;
	protected TElDCParameters FAsyncPars = null;
	protected byte[] FAsyncData = SBUtils.emptyArray();
	/**
	 * Adds the certificates from the loaded signature's X.509 key info items to FCertificates,
	 * covering both a single certificate and the contents of an attached storage; other key info
	 * kinds are skipped. It needs FVerifier already loaded, which is why loadFromXML calls it
	 * last.
	 */
	public final void loadCertificates() {
		int i;
		{
			// The do-while runs idx from 0 to count-1; with no key info items i is -1 and the loop
			// is skipped.
			i = FVerifier.getSignature().getKeyInfo().getCount() - 1;
			if (i >= 0) {
				int idx = -1;
				do {
					idx++;
					if (SignatureKeyInfoUtil.getKeyInfoItem(FVerifier, idx) instanceof TElXMLKeyInfoX509Data) {
						TElXMLKeyInfoX509Data kiData = ((TElXMLKeyInfoX509Data)(SignatureKeyInfoUtil.getKeyInfoItem(FVerifier, idx)));
						if (kiData.getCertificate() != null) {
							FCertificates.add(kiData.getCertificate(), true);
						}

						if (kiData.getCertStorage() != null) {
							kiData.getCertStorage().exportTo(FCertificates);
						}

					}

				} while (i != idx);
			}

		}
	}

	/**
	 * Looks for a key that verifies the signature: candidate certificates from FCertificates
	 * first, then non-X.509 key data embedded in the signature. A status with ordinal 2 means the
	 * next candidate is tried; the first other status ends the search, and its certificate or key
	 * data is recorded as the signer.
	 */
	public final TSBTSLXMLSignatureValidationStatus validate() {
		TSBTSLXMLSignatureValidationStatus Result = TSBTSLXMLSignatureValidationStatus.txvsUnknown;
		FSignerCertificate = null;
		FSignerKeyData = null;
		if (!getIsCalculated()) {
			throw new EElTSLSecurityError(741655, "Cannot validate (signature is not calculated)");
		}

		// A missing verifier or element is rebuilt from the stored fields; if that throws and the
		// default handler does not ask for a rethrow, the result is an invalid signature.
		if ((FVerifier == null) || (FSignatureElement == null)) {
			try {
				reloadSignature();
			}
			catch (Exception tempException) {
				if (SBBaseClasses.defaultExceptionHandler(tempException)) {
					throw tempException;
				}
				
				Result = TSBTSLXMLSignatureValidationStatus.txvsInvalidSignature;
				return Result;
			}

		}

		Result = TSBTSLXMLSignatureValidationStatus.txvsNoCertificate;
		// One temporary X.509 key data object serves every certificate attempt; the finally block
		// frees it and detaches it from the verifier, so the verifier does not keep the freed
		// object.
		TElXMLKeyInfoX509Data CKID = new TElXMLKeyInfoX509Data(false, FTSL.getCryptoProviderManager(), null);
		FVerifier.setKeyData(CKID);
		boolean found = false;
		try {
			// try the first chain's certificate, then every other stored certificate
			TElX509Certificate full = null;
			if (FCertificates.getChainCount() > 0) {
				full = FCertificates.getCertificate(FCertificates.getChain(0));
				CKID.setCertificate(full);
				Result = internalValidate();
				found = Result.fpcOrdinal() != 2;
			}

			if (!found) {
				int i;
				{
					// Example: with three stored certificates where chain 0 resolves to
					// certificate 1, certificate 1 was already tried above, so this loop tries 0
					// and 2 and skips 1 by reference comparison. With no chains, full is null and
					// every certificate is tried.
					i = FCertificates.getCount() - 1;
					if (i >= 0) {
						int idx = -1;
						do {
							idx++;
							if (FCertificates.getCertificate(idx) != full) {
								CKID.setCertificate(FCertificates.getCertificate(idx));
								Result = internalValidate();
								if (Result.fpcOrdinal() != 2) {
									full = FCertificates.getCertificate(idx);
									found = true;
								}

							}

						} while (!found && i != idx);
					}

				}
			}

			// full names the matching certificate only when found is set; otherwise it may still
			// hold the chain certificate that failed.
			if (found) {
				FSignerCertificate = full;
			}
		}
		finally {
			Object[] objCKID = {CKID};
			SBUtils.freeAndNil(objCKID);
			CKID = (TElXMLKeyInfoX509Data)objCKID[0];
			FVerifier.setKeyData(null);
		}
		// fall back to the non-X.509 key data carried in the signature
		if (!found) {
			int i;
			{
				i = FVerifier.getSignature().getKeyInfo().getCount() - 1;
				if (i >= 0) {
					int idx = -1;
					do {
						idx++;
						// X.509 items are excluded because their certificates were already placed
						// in FCertificates by loadCertificates and tried above.
						if ((SignatureKeyInfoUtil.getKeyInfoItem(FVerifier, idx) instanceof TElXMLKeyInfoData) && !(SignatureKeyInfoUtil.getKeyInfoItem(FVerifier, idx) instanceof TElXMLKeyInfoX509Data)) {
							FVerifier.setKeyData(((TElXMLKeyInfoData)(SignatureKeyInfoUtil.getKeyInfoItem(FVerifier, idx))));
							Result = internalValidate();
							// This key data belongs to the loaded signature, so it is detached
							// from the verifier after each attempt rather than freed.
							FVerifier.setKeyData(null);
							if (Result.fpcOrdinal() != 2) {
								FSignerKeyData = ((TElXMLKeyInfoData)(SignatureKeyInfoUtil.getKeyInfoItem(FVerifier, idx)));
								return Result;
							}

						}

					} while (i != idx);
				}

			}
		}

		// If no candidate ended the search, this is the status of the last attempt, or the
		// no-certificate status when there was nothing to try.
		return Result;
	}


	static {
		fpc_init_typed_consts_helper();
	}
	public static void fpc_init_typed_consts_helper() {
	}

	/**
	 * reset runs first because it frees the verifier and an owned XAdES processor; the certificate
	 * storage is freed only afterwards, since reset merely clears it.
	 */
	@Override
	public void Destroy() {
		reset();
		Object[] objFCertificates = {FCertificates};
		SBUtils.freeAndNil(objFCertificates);
		FCertificates = (TElCustomCertStorage)objFCertificates[0];
		super.Destroy();
	}
	/**
	 * Switches internalSign into async mode and keeps the parameters and salt nonce until the
	 * signer's initiateAsyncSign consumes them. The state is cleared so that endAsyncOperation
	 * never returns the state of an earlier run.
	 */
	public final void beginAsyncOperation(TElDCParameters pars, byte[] saltNonce) {
		FAsyncMode = true;
		FAsyncPars = pars;
		FAsyncState = null;
		FAsyncData = SBUtils.cloneArray((byte[])(saltNonce));
	}
	/**
	 * Takes the signing certificate out of the async state, embeds it as key info, and frees the
	 * extracted certificate once completion ends, even when completion fails.
	 */
	public final void completeAsyncSign(TElDCAsyncState asyncState) {
		TElX509Certificate cert = SBTrustedList.extractCertificateFromAsyncState(asyncState);
		try {
			completeAsyncSign(asyncState, cert, true);
		}
		finally {
			Object[] objcert = {cert};
			SBUtils.freeAndNil(objcert);
			cert = (TElX509Certificate)objcert[0];
		}
	}

	/**
	 * Finishes, on the list's XML document, a signature that internalSign began in async mode,
	 * using a fresh signer with the same crypto provider manager and XAdES signer. Key info
	 * carrying the certificate is attached only when a certificate is given and addSignCert is
	 * true. reloadSignature then re-reads the element, so validate sees the finished signature.
	 */
	public final void completeAsyncSign(TElDCAsyncState asyncState, TElX509Certificate cert, boolean addSignCert) {
		TElXMLSigner S = new TElXMLSigner(null);
		try {
			S.setCryptoProviderManager(FTSL.getCryptoProviderManager());
			if (FXAdESProcessor instanceof TElXAdESSigner) {
				S.setXAdESProcessor(((TElXAdESSigner)(FXAdESProcessor)));
			}

			if (cert != null) {
				if (addSignCert) {
					TElXMLKeyInfoX509Data CKID = new TElXMLKeyInfoX509Data(false, FTSL.getCryptoProviderManager(), null);
					try {
						CKID.setCertificate(cert);
						CKID.setIncludeDataParams((short)8);
						CKID.setIncludeKeyValue(true);
						S.setKeyData(CKID);
						S.setIncludeKey(true);
						S.completeAsyncSign(FTSL.FXMLDocument, asyncState);
					}
					finally {
						Object[] objCKID = {CKID};
						SBUtils.freeAndNil(objCKID);
						CKID = (TElXMLKeyInfoX509Data)objCKID[0];
					}
				}
				else {
					S.completeAsyncSign(FTSL.FXMLDocument, asyncState);
				}

			}
			else {
				S.completeAsyncSign(FTSL.FXMLDocument, asyncState);
			}

			reloadSignature();
		}
		finally {
			Object[] objS = {S};
			SBUtils.freeAndNil(objS);
			S = (TElXMLSigner)objS[0];
		}
	}

	/**
	 * Each event hook invokes its handler only when a method is assigned, passing this object and
	 * the signer that internalSign is configuring.
	 */
	public final void doAfterSign(TElXMLSigner signer) {
		if (FOnAfterSign.method.method != null) {
			FOnAfterSign.invoke(this, signer);
		}

	}

	/**
	 * Runs after the signature is generated but before it is saved into the document or before the
	 * async sign is initiated.
	 */
	public final void doBeforeSign(TElXMLSigner signer) {
		if (FOnBeforeSign.method.method != null) {
			FOnBeforeSign.invoke(this, signer);
		}

	}

	/**
	 * Runs before generateSignature, so a handler sees the signer with its references, key data
	 * and methods already set.
	 */
	public final void doPrepareSignature(TElXMLSigner signer) {
		if (FOnPrepareSignature.method.method != null) {
			FOnPrepareSignature.invoke(this, signer);
		}

	}

	/**
	 * Drops the parameters and hands back the state set by internalSign; FAsyncMode itself stays
	 * set until reset.
	 */
	public final TElDCAsyncState endAsyncOperation() {
		TElDCAsyncState Result;
		FAsyncPars = null;
		Result = FAsyncState;
		return Result;
	}

	/**
	 * Replaces the XAdES processor with a new owned XAdES signer, freeing the previous processor
	 * if it was owned. Its digest methods are copied from FDigestMethod at this moment, so
	 * setDigestMethod must be called first to affect them. The signing time is the current UTC
	 * time, and the added DataObjectFormat refers to '#idReference', which internalSign turns into
	 * the ID of the document reference.
	 */
	public final void generateXAdES(short xadesVersion, TElX509Certificate signingCertificate) {
		if (FOwnXAdESProcessor) {
			Object[] objFXAdESProcessor = {FXAdESProcessor};
			SBUtils.freeAndNil(objFXAdESProcessor);
			FXAdESProcessor = (TElXAdESProcessor)objFXAdESProcessor[0];
		}

		FOwnXAdESProcessor = true;
		TElXAdESSigner S = new TElXAdESSigner(null);
		FXAdESProcessor = S;
		S.setXAdESVersion((short)3);
		S.setIgnoreTimestampFailure(false);
		S.setSignedPropertiesReferenceDigestMethod(FDigestMethod);
		S.setSigningCertificatesDigestMethod(FDigestMethod);
		// A null certificate leaves the signing certificates unset; otherwise the certificate goes
		// into a storage that the XAdES signer owns.
		if (signingCertificate != null) {
			S.setSigningCertificates(new TElMemoryCertStorage(null));
			S.setOwnSigningCertificates(true);
			S.getSigningCertificates().add(signingCertificate, false);
		}

		S.setSigningTime(SBUtils.utcNow());
		S.generate(xadesVersion);
		TElXMLDataObjectFormat DOF = new TElXMLDataObjectFormat(S.getXAdESVersion());
		DOF.setMimeType("text/xml");
		DOF.setObjectReference("#idReference");
		S.getQualifyingProperties().getSignedProperties().getSignedDataObjectProperties().getDataObjectFormats().add(DOF);
	}

	/**
	 * The cast holds because the two-argument overload always installs a TElXAdESSigner.
	 */
	public final void generateXAdES(short version, TElX509Certificate cert, TElCustomTSPClient tsClient) {
		generateXAdES(version, cert);
		((TElXAdESSigner)FXAdESProcessor).setTSPClient(tsClient);
	}

	/**
	 * Each initiateAsyncSign overload wraps one sign call in async mode. On any throwable,
	 * endAsyncOperation clears the parameters before the throwable is rethrown; on success, the
	 * state produced by internalSign is returned. A null certificate is accepted here because
	 * sign(TElX509Certificate) allows it in async mode.
	 */
	public final TElDCAsyncState initiateAsyncSign() {
		TElDCAsyncState Result;
		beginAsyncOperation(null, SBUtils.emptyArray());
		try {
			sign((TElX509Certificate)null);
		}
		catch (java.lang.Throwable E) {
			endAsyncOperation();
			throw E;
		}

		Result = endAsyncOperation();
		return Result;
	}

	public final TElDCAsyncState initiateAsyncSign(TElX509Certificate cert) {
		TElDCAsyncState Result;
		beginAsyncOperation(null, SBUtils.emptyArray());
		try {
			sign(cert);
		}
		catch (java.lang.Throwable E) {
			endAsyncOperation();
			throw E;
		}

		Result = endAsyncOperation();
		return Result;
	}

	public final TElDCAsyncState initiateAsyncSign(TElX509Certificate cert, byte[] saltNonce) {
		TElDCAsyncState Result;
		beginAsyncOperation(null, saltNonce);
		try {
			sign(cert);
		}
		catch (java.lang.Throwable E) {
			endAsyncOperation();
			throw E;
		}

		Result = endAsyncOperation();
		return Result;
	}

	public final TElDCAsyncState initiateAsyncSign(TElDCParameters keyPars) {
		TElDCAsyncState Result;
		beginAsyncOperation(keyPars, SBUtils.emptyArray());
		try {
			sign((TElX509Certificate)null);
		}
		catch (java.lang.Throwable E) {
			endAsyncOperation();
			throw E;
		}

		Result = endAsyncOperation();
		return Result;
	}

	public final TElDCAsyncState initiateAsyncSign(TElDCParameters keyPars, byte[] saltNonce) {
		TElDCAsyncState Result;
		beginAsyncOperation(keyPars, saltNonce);
		try {
			sign((TElX509Certificate)null);
		}
		catch (java.lang.Throwable E) {
			endAsyncOperation();
			throw E;
		}

		Result = endAsyncOperation();
		return Result;
	}

	public final TElDCAsyncState initiateAsyncSign(byte[] saltNonce) {
		TElDCAsyncState Result;
		beginAsyncOperation(null, saltNonce);
		try {
			sign((TElX509Certificate)null);
		}
		catch (java.lang.Throwable E) {
			endAsyncOperation();
			throw E;
		}

		Result = endAsyncOperation();
		return Result;
	}

	/**
	 * The storage overloads pick the signature method from the first certificate in the storage,
	 * so an empty storage throws before any async state is produced.
	 */
	public final TElDCAsyncState initiateAsyncSign(TElDCParameters keyPars, TElCustomCertStorage storage) {
		TElDCAsyncState Result;
		beginAsyncOperation(keyPars, SBUtils.emptyArray());
		try {
			sign(storage);
		}
		catch (java.lang.Throwable E) {
			endAsyncOperation();
			throw E;
		}

		Result = endAsyncOperation();
		return Result;
	}

	public final TElDCAsyncState initiateAsyncSign(TElDCParameters keyPars, TElCustomCertStorage storage, byte[] saltNonce) {
		TElDCAsyncState Result;
		beginAsyncOperation(keyPars, saltNonce);
		try {
			sign(storage);
		}
		catch (java.lang.Throwable E) {
			endAsyncOperation();
			throw E;
		}

		Result = endAsyncOperation();
		return Result;
	}

	public final TElDCAsyncState initiateAsyncSign(TElCustomCertStorage storage) {
		TElDCAsyncState Result;
		beginAsyncOperation(null, SBUtils.emptyArray());
		try {
			sign(storage);
		}
		catch (java.lang.Throwable E) {
			endAsyncOperation();
			throw E;
		}

		Result = endAsyncOperation();
		return Result;
	}

	public final TElDCAsyncState initiateAsyncSign(TElCustomCertStorage storage, byte[] saltNonce) {
		TElDCAsyncState Result;
		beginAsyncOperation(null, saltNonce);
		try {
			sign(storage);
		}
		catch (java.lang.Throwable E) {
			endAsyncOperation();
			throw E;
		}

		Result = endAsyncOperation();
		return Result;
	}

	/**
	 * The key overloads pass the caller's key data and signature method straight through; a null
	 * key makes sign throw.
	 */
	public final TElDCAsyncState initiateAsyncSign(TElDCParameters keyPars, TElXMLKeyInfoData key, short signatureMethod, boolean includeKey) {
		TElDCAsyncState Result;
		beginAsyncOperation(keyPars, SBUtils.emptyArray());
		try {
			sign(key, signatureMethod, includeKey);
		}
		catch (java.lang.Throwable E) {
			endAsyncOperation();
			throw E;
		}

		Result = endAsyncOperation();
		return Result;
	}

	public final TElDCAsyncState initiateAsyncSign(TElDCParameters keyPars, TElXMLKeyInfoData key, short signatureMethod, boolean includeKey, byte[] saltNonce) {
		TElDCAsyncState Result;
		beginAsyncOperation(keyPars, saltNonce);
		try {
			sign(key, signatureMethod, includeKey);
		}
		catch (java.lang.Throwable E) {
			endAsyncOperation();
			throw E;
		}

		Result = endAsyncOperation();
		return Result;
	}

	public final TElDCAsyncState initiateAsyncSign(TElXMLKeyInfoData key, short signatureMethod, boolean includeKey) {
		TElDCAsyncState Result;
		beginAsyncOperation(null, SBUtils.emptyArray());
		try {
			sign(key, signatureMethod, includeKey);
		}
		catch (java.lang.Throwable E) {
			endAsyncOperation();
			throw E;
		}

		Result = endAsyncOperation();
		return Result;
	}

	public final TElDCAsyncState initiateAsyncSign(TElXMLKeyInfoData key, short signatureMethod, boolean includeKey, byte[] saltNonce) {
		TElDCAsyncState Result;
		beginAsyncOperation(null, saltNonce);
		try {
			sign(key, signatureMethod, includeKey);
		}
		catch (java.lang.Throwable E) {
			endAsyncOperation();
			throw E;
		}

		Result = endAsyncOperation();
		return Result;
	}

	/**
	 * Builds and runs a TElXMLSigner over the list's whole document and marks the signature as
	 * calculated. The order is: prepare event, signature generation, before-sign event, then
	 * either saving enveloped into the document element (sync) or initiating the async sign, then
	 * the after-sign event, and finally reloadSignature, which rebuilds the verifier and
	 * certificate list from the new element.
	 */
	public final void internalSign(TElXMLKeyInfoData key, short signatureMethod, boolean includeKey) {
		TSBObject signatureElement = new TSBObject();
		if (getIsCalculated()) {
			throw new EElTSLSecurityError(741654, "Cannot sign (signature already calculated)");
		}

		// The list is serialised first when it has no DOM yet, because the reference points at
		// that document's root element.
		if (FTSL.FXMLDocument == null) {
			FTSL.internalSaveToXML();
		}

		TElXMLSigner S = new TElXMLSigner(null);
		try {
			S.setCryptoProviderManager(FTSL.getCryptoProviderManager());
			if (FXAdESProcessor instanceof TElXAdESSigner) {
				S.setXAdESProcessor(((TElXAdESSigner)(FXAdESProcessor)));
				// An installed XAdES signer without qualifying properties is generated with
				// defaults here, so signing also works when the processor was set through
				// setXAdESProcessor instead of generateXAdES.
				if (S.getXAdESProcessor().getQualifyingProperties() == null) {
					S.getXAdESProcessor().generate();
				}

			}

			S.setSignatureType((short)4);
			S.setCanonicalizationMethod((short)1);
			S.setSignatureMethod(signatureMethod);
			TElXMLReference R = new TElXMLReference();
			// When XAdES data object formats exist, the id taken from the first one's
			// ObjectReference becomes this reference's ID, so the format's reference resolves to
			// it; if extractIdFromLocalURI fails, the reference gets no ID.
			if ((FXAdESProcessor instanceof TElXAdESSigner) && (((TElXAdESSigner)(FXAdESProcessor)).getQualifyingProperties().getSignedProperties().getSignedDataObjectProperties().getDataObjectFormats().getCount() > 0)) {
				String refURI = ((TElXAdESSigner)(FXAdESProcessor)).getQualifyingProperties().getSignedProperties().getSignedDataObjectProperties().getDataObjectFormats().getDataObjectFormat(0).getObjectReference();
				String refID;
				String[] refIDHolder = new String[1];
				ArrayHelper.clearElement(refIDHolder, 0);
				boolean idExtracted = SBXMLUtils.extractIdFromLocalURI(refURI, refIDHolder);
				refID = refIDHolder[0];
				if (idExtracted) {
					R.setID(refID);
				}

			}

			R.setDigestMethod(FDigestMethod);
			// The empty URI together with the enveloped-signature transform signs the whole
			// document except the signature element itself; internalValidate accepts an empty URI
			// as covering the list.
			R.getTransformChain().addEnvelopedSignatureTransform();
			R.setURI("");
			R.setURINode(FTSL.FXMLDocument.getDocumentElement());
			S.getReferences().add(R);
			S.setIncludeKey(includeKey);
			S.setKeyData(key);
			// Formatting callbacks are routed to the list's handleFormatElement and
			// handleFormatText, named by string with these parameter types, so renaming those
			// methods or changing their parameters breaks signing.
			S.setOnFormatElement(new TSBXMLFormatElementEvent(FTSL, "handleFormatElement", new Class[]{EventSender.class, TElXMLDOMElement.class, int.class, String.class, TElXMLFormatElementParams.class}));
			S.setOnFormatText(new TSBXMLFormatTextEvent(FTSL, "handleFormatText", new Class[]{EventSender.class, String.class, short.class, int.class, String.class}));
			doPrepareSignature(S);
			if (!FAsyncMode) {
				S.generateSignature();
			}
			else {
				S.generateSignatureAsync();
			}

			doBeforeSign(S);
			if (!FAsyncMode) {
				signatureElement.value = S.saveEnveloped(FTSL.FXMLDocument.getDocumentElement());
			}
			else {
				// In async mode the holder is filled from the list's XML document, and the
				// signer's initiateAsyncSign receives it together with the async parameters and
				// salt nonce.
				TSBObject.assign((Object)FTSL.FXMLDocument).fpcDeepCopy(signatureElement);
				FAsyncState = S.initiateAsyncSign(FAsyncPars, signatureElement, FAsyncData);
			}

			FSignatureElement = ((TElXMLDOMElement)(signatureElement.value));
			doAfterSign(S);
			FCalculated = true;
			reloadSignature();
		}
		finally {
			// If anything fails before FCalculated is set, it stays false, so sign may be called
			// again; the signer is freed either way.
			Object[] objS = {S};
			SBUtils.freeAndNil(objS);
			S = (TElXMLSigner)objS[0];
		}
	}

	/**
	 * Checks the signature value with whatever key data the verifier holds, then every reference
	 * digest. A valid result needs a good signature, all digests matching, and at least one
	 * reference covering the list: an empty URI, or '#' followed by getTSLId. Example: with id
	 * 'abc', references '#abc' and '#x' that both verify give a valid result; with only '#x', or
	 * with no references at all, the result is an invalid reference digest.
	 */
	public final TSBTSLXMLSignatureValidationStatus internalValidate() {
		TSBTSLXMLSignatureValidationStatus Result = TSBTSLXMLSignatureValidationStatus.txvsUnknown;
		boolean refFound;
		if (FVerifier.validateSignature()) {
			Result = TSBTSLXMLSignatureValidationStatus.txvsValid;
			int i;
			{
				refFound = false;
				i = FVerifier.getReferences().getCount() - 1;
				if (i >= 0) {
					int idx = -1;
					do {
						idx++;
						if ((FVerifier.getReferences().getReference(idx).getURI() == null ? 0 : FVerifier.getReferences().getReference(idx).getURI().length()) == 0) {
							refFound = true;
						}
						else {
							String[] tslRef = new String[1];
							ArrayHelper.clearElement(tslRef, 0);
							tslRef[0] = "";
							ArrayHelper.concat(tslRef, "#", FTSL.getTSLId());
							if (ArrayHelper.compare(FVerifier.getReferences().getReference(idx).getURI(), tslRef[0]) == 0) {
								refFound = true;
							}
						}

						// Every reference is checked even after one fails; a failure only sets the
						// status and does not stop the loop.
						if (!FVerifier.validateReference(FVerifier.getReferences().getReference(idx))) {
							Result = TSBTSLXMLSignatureValidationStatus.txvsInvalidReferenceDigest;
						}

					} while (i != idx);
				}

				if (!refFound) {
					Result = TSBTSLXMLSignatureValidationStatus.txvsInvalidReferenceDigest;
				}

			}
		}
		else {
			// When the verifier reports that key data was needed, the result is the no-certificate
			// status rather than an invalid signature, so the caller can tell a missing key from a
			// bad signature.
			if (!FVerifier.getKeyDataNeeded()) {
				Result = TSBTSLXMLSignatureValidationStatus.txvsInvalidSignature;
			}
			else {
				Result = TSBTSLXMLSignatureValidationStatus.txvsNoCertificate;
			}

		}

		return Result;
	}

	/**
	 * Binds this object to an existing signature element of the given list and marks it as
	 * calculated, so only validation is allowed afterwards. An owned XAdES verifier is attached
	 * before load so that load can read the element's XAdES data with it; the crypto provider
	 * manager is set after load.
	 */
	public final void loadFromXML(TElXMLDOMElement signatureElement, TElTrustServiceStatusList trustServiceStatusList) {
		reset();
		FTSL = trustServiceStatusList;
		FSignatureElement = signatureElement;
		FCalculated = true;
		FVerifier = new TElXMLVerifier(null);
		FOwnXAdESProcessor = true;
		TElXAdESVerifier xadesVerifier = new TElXAdESVerifier(null);
		FXAdESProcessor = xadesVerifier;
		FVerifier.setXAdESProcessor(xadesVerifier);
		FVerifier.load(FSignatureElement);
		FVerifier.setCryptoProviderManager(FTSL.getCryptoProviderManager());
		// The first reference's digest replaces the default, so getDigestMethod reports the loaded
		// signature's digest; with no references, the value 3 restored by reset stays.
		if (FVerifier.getReferences().getCount() > 0) {
			FDigestMethod = FVerifier.getReferences().getReference(0).getDigestMethod();
		}

		loadCertificates();
	}

	public final void reloadSignature() {
		// The arguments are read before loadFromXML calls reset(), so the current element and list
		// survive the reset that nulls both fields. That reset also releases an owned XAdES
		// processor and replaces the verifier; the async mode and state are kept, so
		// endAsyncOperation still returns the state of an async sign.
		boolean asyncMode = FAsyncMode;
		TElDCAsyncState asyncState = FAsyncState;
		loadFromXML(FSignatureElement, FTSL);
		FAsyncMode = asyncMode;
		FAsyncState = asyncState;
	}

	/**
	 * Returns this object to the unsigned state: clears the certificates and signer results, frees
	 * the verifier, drops the async fields, and frees the XAdES processor only if it is owned.
	 * FOwnXAdESProcessor itself is left unchanged.
	 */
	public final void reset() {
		FSignatureElement = null;
		FTSL = null;
		FCalculated = false;
		FCertificates.clear();
		FSignerCertificate = null;
		FSignerKeyData = null;
		FDigestMethod = 3;
		Object[] objFVerifier = {FVerifier};
		SBUtils.freeAndNil(objFVerifier);
		FVerifier = (TElXMLVerifier)objFVerifier[0];
		FAsyncMode = false;
		FAsyncState = null;
		FAsyncPars = null;
		FAsyncData = SBUtils.emptyArray();
		if (FOwnXAdESProcessor) {
			Object[] objFXAdESProcessor = {FXAdESProcessor};
			SBUtils.freeAndNil(objFXAdESProcessor);
			FXAdESProcessor = (TElXAdESProcessor)objFXAdESProcessor[0];
		}
		else
		{
			FXAdESProcessor = null;
		}

	}

	/**
	 * Affects only later signing and is refused once a signature exists. The XAdES digests were
	 * fixed when generateXAdES ran, so this must be called before generateXAdES to reach them.
	 */
	public final void setDigestMethod(short value) {
		if (getIsCalculated()) {
			throw new EElTSLSecurityError(741654, "Cannot sign (signature already calculated)");
		}

		FDigestMethod = value;
	}

	/**
	 * Signs with a certificate storage placed in the key info, choosing the signature method from
	 * the first certificate's public key algorithm and FDigestMethod. A null or empty storage is
	 * rejected, and the temporary key data is freed after signing in every case.
	 */
	public final void sign(TElCustomCertStorage certs) {
		if (getIsCalculated()) {
			throw new EElTSLSecurityError(741654, "Cannot sign (signature already calculated)");
		}

		if (certs == null) {
			throw new EElTSLSecurityError(741647, "No certificate");
		}

		TElXMLKeyInfoX509Data CKID = new TElXMLKeyInfoX509Data(false, FTSL.getCryptoProviderManager(), null);
		try {
			CKID.setCertStorage(certs);
			CKID.setIncludeDataParams((short)8);
			CKID.setIncludeKeyValue(true);
			if (certs.getCount() <= 0) {
				throw new EElTSLSecurityError(741647, "No certificate");
			}

			internalSign(CKID, SBXMLSec.chooseSignatureMethodByCertificateAlgorithm(certs.getCertificate(0).getPublicKeyAlgorithm(), FDigestMethod, false), true);
		}
		finally {
			Object[] objCKID = {CKID};
			SBUtils.freeAndNil(objCKID);
			CKID = (TElXMLKeyInfoX509Data)objCKID[0];
		}
	}

	/**
	 * A given certificate becomes X.509 key info; without one, signing continues only in async
	 * mode, with no key data and signature method 3.
	 */
	public final void sign(TElX509Certificate cert) {
		if (getIsCalculated()) {
			throw new EElTSLSecurityError(741654, "Cannot sign (signature already calculated)");
		}

		if ((cert == null) && !FAsyncMode) {
			throw new EElTSLSecurityError(741647, "No certificate");
		}

		if (cert != null) {
			TElXMLKeyInfoX509Data CKID = new TElXMLKeyInfoX509Data(false, FTSL.getCryptoProviderManager(), null);
			try {
				CKID.setCertificate(cert);
				CKID.setIncludeDataParams((short)8);
				CKID.setIncludeKeyValue(true);
				internalSign(CKID, SBXMLSec.chooseSignatureMethodByCertificateAlgorithm(cert.getPublicKeyAlgorithm(), FDigestMethod, false), true);
			}
			finally {
				Object[] objCKID = {CKID};
				SBUtils.freeAndNil(objCKID);
				CKID = (TElXMLKeyInfoX509Data)objCKID[0];
			}
		}
		else {
			internalSign(null, (short)3, true);
		}

	}

	/**
	 * Uses the caller's key data as given and does not free it.
	 */
	public final void sign(TElXMLKeyInfoData key, short signatureMethod, boolean includeKey) {
		if (getIsCalculated()) {
			throw new EElTSLSecurityError(741654, "Cannot sign (signature already calculated)");
		}

		if (key == null) {
			throw new EElTSLSecurityError(741646, "No key data");
		}

		internalSign(key, signatureMethod, includeKey);
	}

	/**
	 * Checks the signature against this one certificate only, using temporary key data that is
	 * freed afterwards; the certificate is recorded as the signer when the status ordinal is not
	 * 2. The null check comes before the calculated check, so a null certificate always raises the
	 * no-certificate error.
	 */
	public final TSBTSLXMLSignatureValidationStatus validate(TElX509Certificate cert) {
		TSBTSLXMLSignatureValidationStatus Result = TSBTSLXMLSignatureValidationStatus.txvsUnknown;
		FSignerCertificate = null;
		FSignerKeyData = null;
		if (cert == null) {
			throw new EElTSLSecurityError(741647, "No certificate");
		}

		if (!getIsCalculated()) {
			throw new EElTSLSecurityError(741655, "Cannot validate (signature is not calculated)");
		}

		if ((FVerifier == null) || (FSignatureElement == null)) {
			try {
				reloadSignature();
			}
			catch (Exception tempException) {
				if (SBBaseClasses.defaultExceptionHandler(tempException)) {
					throw tempException;
				}
				
				Result = TSBTSLXMLSignatureValidationStatus.txvsInvalidSignature;
				return Result;
			}

		}

		TElXMLKeyInfoX509Data KeyData = new TElXMLKeyInfoX509Data(false, FTSL.getCryptoProviderManager(), null);
		KeyData.setCertificate(cert);
		FVerifier.setKeyData(KeyData);
		try {
			Result = internalValidate();
		}
		finally {
			Object[] objKeyData = {KeyData};
			SBUtils.freeAndNil(objKeyData);
			KeyData = (TElXMLKeyInfoX509Data)objKeyData[0];
		}
		if (Result.fpcOrdinal() != 2) {
			FSignerCertificate = cert;
		}

		return Result;
	}

	/**
	 * Works like the certificate variant, but the caller's key data stays set on the verifier
	 * after validation and is recorded as FSignerKeyData.
	 */
	public final TSBTSLXMLSignatureValidationStatus validate(TElXMLKeyInfoData key) {
		TSBTSLXMLSignatureValidationStatus Result = TSBTSLXMLSignatureValidationStatus.txvsUnknown;
		FSignerCertificate = null;
		FSignerKeyData = null;
		if (key == null) {
			throw new EElTSLSecurityError(741646, "No key data");
		}

		if (!getIsCalculated()) {
			throw new EElTSLSecurityError(741655, "Cannot validate (signature is not calculated)");
		}

		if ((FVerifier == null) || (FSignatureElement == null)) {
			try {
				reloadSignature();
			}
			catch (Exception tempException) {
				if (SBBaseClasses.defaultExceptionHandler(tempException)) {
					throw tempException;
				}
				
				Result = TSBTSLXMLSignatureValidationStatus.txvsInvalidSignature;
				return Result;
			}

		}

		FVerifier.setKeyData(key);
		Result = internalValidate();
		if (Result.fpcOrdinal() != 2) {
			FSignerKeyData = key;
		}

		return Result;
	}

	/**
	 * Returns the live storage filled by loadCertificates, which reset clears.
	 */
	public TElCustomCertStorage getCertificates() {
		return FCertificates;
	}

	public short getDigestMethod() {
		return FDigestMethod;
	}

	public boolean getIsCalculated() {
		return FCalculated;
	}

	/**
	 * The event getters return a deep copy, and the setters copy into the field, so changing a
	 * returned event has no effect until it is set again.
	 */
	public TSBTSLAfterSignEvent getOnAfterSign() {
		TSBTSLAfterSignEvent Result = new TSBTSLAfterSignEvent();
		FOnAfterSign.fpcDeepCopy(Result);
		return Result;
	}

	public TSBTSLBeforeSignEvent getOnBeforeSign() {
		TSBTSLBeforeSignEvent Result = new TSBTSLBeforeSignEvent();
		FOnBeforeSign.fpcDeepCopy(Result);
		return Result;
	}

	public TSBTSLPrepareSignatureEvent getOnPrepareSignature() {
		TSBTSLPrepareSignatureEvent Result = new TSBTSLPrepareSignatureEvent();
		FOnPrepareSignature.fpcDeepCopy(Result);
		return Result;
	}

	public boolean getOwnXAdESProcessor() {
		return FOwnXAdESProcessor;
	}

	public TElX509Certificate getSignerCertificate() {
		return FSignerCertificate;
	}

	public TElXMLKeyInfoData getSignerKeyData() {
		return FSignerKeyData;
	}

	public TElXMLVerifier getVerifier() {
		return FVerifier;
	}

	public TElXAdESProcessor getXAdESProcessor() {
		return FXAdESProcessor;
	}

	public void setOnAfterSign(TSBTSLAfterSignEvent value) {
		value.fpcDeepCopy(FOnAfterSign);
	}

	public void setOnBeforeSign(TSBTSLBeforeSignEvent value) {
		value.fpcDeepCopy(FOnBeforeSign);
	}

	public void setOnPrepareSignature(TSBTSLPrepareSignatureEvent value) {
		value.fpcDeepCopy(FOnPrepareSignature);
	}

	/**
	 * Decides whether reset and generateXAdES free the current processor.
	 */
	public void setOwnXAdESProcessor(boolean value) {
		FOwnXAdESProcessor = value;
	}

	/**
	 * The previous processor is dropped without being freed, even if it was owned; internalSign
	 * uses the new processor only if it is a TElXAdESSigner.
	 */
	public void setXAdESProcessor(TElXAdESProcessor value) {
		FXAdESProcessor = value;
	}
}
