/*
 * Creates and checks the enveloped XML signature over the document held by the FTSL list object,
 * using a TElXMLSigner to sign and a TElXMLVerifier to validate. Each sign overload ends in
 * internalSign. It builds one reference to the whole document element, fires the prepare, before
 * and after events, stores the produced signature element and then calls reloadSignature, which
 * rebuilds the verifier and the certificate store from that element through loadFromXML. The
 * initiateAsyncSign overloads wrap a sign call in beginAsyncOperation and endAsyncOperation, so
 * internalSign takes its asynchronous branch and leaves the pending state for completeAsyncSign.
 * FCalculated gates both sides: signing is refused once it is set, and validation is refused until
 * it is set.
 */
package obnorix.XML.Security;

import app.crypto.support.ArrayHelper;
import app.crypto.support.DestructibleObject;

import obnorix.XML.Security.SignatureKeyInfoUtil;

import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBDateUtils;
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
import obnorix.XML.TElXMLDOMNode;

public class TElTSLXMLSignature extends DestructibleObject  {

	
	/**
	 * The three event fields are never replaced: setters call the given event's fpcDeepCopy into
	 * them, and getters return a fresh instance filled through fpcDeepCopy.
	 */
	protected TSBTSLPrepareSignatureEvent FOnPrepareSignature = new TSBTSLPrepareSignatureEvent();
	protected TSBTSLBeforeSignEvent FOnBeforeSign = new TSBTSLBeforeSignEvent();
	protected TSBTSLAfterSignEvent FOnAfterSign = new TSBTSLAfterSignEvent();
	/**
	 * Owner list, set only by loadFromXML and cleared by reset; its FXMLDocument is the signed
	 * document, and its crypto provider manager is handed to every signer, verifier and key data
	 * built here.
	 */
	protected TElTrustServiceStatusList FTSL;
	/**
	 * Signature element produced by internalSign or passed to loadFromXML; reloadSignature
	 * re-parses from it.
	 */
	protected TElXMLDOMElement FSignatureElement;
	protected boolean FCalculated;
	/**
	 * Filled by loadCertificates from the X509 key info of the loaded signature and used as
	 * candidates by validate(); reset only clears it, and only Destroy frees it.
	 */
	protected TElCustomCertStorage FCertificates = new TElMemoryCertStorage(null);
	/**
	 * Default 3 matches the value reset restores; loadFromXML overwrites it with the first
	 * reference's digest method.
	 */
	protected short FDigestMethod = 3;
	protected TElXMLVerifier FVerifier;
	/**
	 * This field and FSignerKeyData are cleared at the start of every validate overload and set
	 * only when a candidate's status ordinal is not 2.
	 */
	protected TElX509Certificate FSignerCertificate;
	protected TElXMLKeyInfoData FSignerKeyData;
	protected TElXAdESProcessor FXAdESProcessor;
	/**
	 * Decides whether reset and generateXAdES free FXAdESProcessor before dropping it.
	 */
	protected boolean FOwnXAdESProcessor;
	/**
	 * FAsyncMode selects the asynchronous branch in internalSign and lets sign(TElX509Certificate)
	 * accept a null certificate; FAsyncState receives the pending state that endAsyncOperation
	 * returns.
	 */
	protected boolean FAsyncMode;
	protected TElDCAsyncState FAsyncState;
	protected TElDCParameters FAsyncPars;
	protected byte[] FAsyncData = SBUtils.emptyArray();
	
	static {
		fpc_init_typed_consts_helper();
	}
	
	/**
	 * Copies every certificate found in the verifier's X509 key info items into FCertificates,
	 * both single certificates and whole certificate storages. The index starts at -1 and is
	 * pre-incremented, running up to count-1. Example: 3 items give stop 2, so i takes 0, 1, 2 and
	 * the loop breaks when 2 <= 2. With no items, stop is -1 and the loop is skipped. Items that
	 * are not X509 data are ignored here; validate() tries them separately.
	 */
	public final static void loadCertificates(TslSignatureContext1 var) 
	{
		int PopulateCertStorageFrom_i=-1;
		int PopulateCertStorageFrom_stop;

		PopulateCertStorageFrom_stop=var.owner.FVerifier.getSignature().getKeyInfo().getCount()-1;
		if (PopulateCertStorageFrom_stop>=0)
		for (;;)
		{
			if (SignatureKeyInfoUtil.getKeyInfoItem(var.owner.FVerifier, ++PopulateCertStorageFrom_i) instanceof TElXMLKeyInfoX509Data )
			{
				if (((TElXMLKeyInfoX509Data)(SignatureKeyInfoUtil.getKeyInfoItem(var.owner.FVerifier, PopulateCertStorageFrom_i))).getCertificate()!= null)
					var.owner.FCertificates.add(((TElXMLKeyInfoX509Data)(SignatureKeyInfoUtil.getKeyInfoItem(var.owner.FVerifier, PopulateCertStorageFrom_i))).getCertificate(),true);

				if (((TElXMLKeyInfoX509Data)(SignatureKeyInfoUtil.getKeyInfoItem(var.owner.FVerifier, PopulateCertStorageFrom_i))).getCertStorage()!= null)
					
					((TElXMLKeyInfoX509Data)(SignatureKeyInfoUtil.getKeyInfoItem(var.owner.FVerifier, PopulateCertStorageFrom_i))).getCertStorage().exportTo(var.owner.FCertificates);
			}
			if (PopulateCertStorageFrom_stop<=PopulateCertStorageFrom_i) break;
		}
	}

	/**
	 * Takes the signing certificate out of the async state and always includes it in the key info;
	 * the extracted certificate is freed in finally, even when completion throws.
	 */
	public final void completeAsyncSign(TElDCAsyncState state) 
	{
		
		TElX509Certificate cert = SBXMLUtils.extractSigningCertificateFromAsyncState(state);
		try
		{
			completeAsyncSign(state, cert, true);
		}
		finally
		{
			Object[] os = {cert};
			SBUtils.freeAndNil(os);
			cert = (TElX509Certificate) os[0];
		}
	}

	/**
	 * Replaces the XAdES processor with a new owned signer; a previously owned processor is freed
	 * first. Both XAdES digest methods are copied from FDigestMethod at this moment, so
	 * setDigestMethod must run before this call for the digests to match.
	 */
	public final void generateXAdES(short type, TElX509Certificate certificate) 
	{
		TElXMLDataObjectFormat aTDOF;

		if (FOwnXAdESProcessor)
		{
			Object[] os = {FXAdESProcessor};
			SBUtils.freeAndNil(os);
			FXAdESProcessor = (TElXAdESProcessor) os[0];
		}

		FOwnXAdESProcessor = true;
		// The ownership flag is set before the new signer exists, so reset and Destroy will free
		// it.
		FXAdESProcessor = new TElXAdESSigner(null);
		((TElXAdESSigner)FXAdESProcessor).setXAdESVersion((short)3);
		((TElXAdESSigner)FXAdESProcessor).setIgnoreTimestampFailure(false);
		((TElXAdESSigner)FXAdESProcessor).setSignedPropertiesReferenceDigestMethod(FDigestMethod);
		((TElXAdESSigner)FXAdESProcessor).setSigningCertificatesDigestMethod(FDigestMethod);

		// With a null certificate no signing-certificate storage is attached to the XAdES signer.
		if (certificate!= null)
		{
			((TElXAdESSigner)FXAdESProcessor).setSigningCertificates(new TElMemoryCertStorage(null));
			((TElXAdESSigner)FXAdESProcessor).setOwnSigningCertificates(true);
			((TElXAdESSigner)FXAdESProcessor).getSigningCertificates().add(certificate,false);
		}

		((TElXAdESSigner)FXAdESProcessor).setSigningTime(SBDateUtils.utcNow());
		((TElXAdESSigner)FXAdESProcessor).generate(type);

		// internalSign passes the first format's ObjectReference through extractIdFromLocalURI and
		// uses the extracted id as the reference ID; that is how this format is tied to the
		// document reference.
		aTDOF = new TElXMLDataObjectFormat(((TElXAdESSigner)FXAdESProcessor).getXAdESVersion());
		aTDOF.setMimeType("text/xml");
		aTDOF.setObjectReference("#idReference");
		((TElXAdESSigner)FXAdESProcessor).getQualifyingProperties().getSignedProperties().getSignedDataObjectProperties().getDataObjectFormats().add(aTDOF);

		
	}

	/**
	 * A null certificate is accepted here only because beginAsyncOperation has set FAsyncMode. If
	 * sign throws, endAsyncOperation still clears the parameters before the exception is rethrown.
	 */
	public final TElDCAsyncState initiateAsyncSign() 
	{
		
		beginAsyncOperation(null, SBUtils.emptyArray());
		try
		{
			sign((TElX509Certificate)(null));
		}
		catch (Throwable exception)
		{			endAsyncOperation();
			throw exception;		}
		return endAsyncOperation();
		}

	/**
	 * Expects FVerifier to already carry the candidate key data. A failed signature check gives
	 * txvsNoCertificate when the verifier still reports that key data is needed, and
	 * txvsInvalidSignature otherwise. A valid signature then has every reference digest checked.
	 * With zero references, stop is -1, res stays false and the result is
	 * txvsInvalidReferenceDigest.
	 */
	public final TSBTSLXMLSignatureValidationStatus internalValidate() 
	{
		TSBTSLXMLSignatureValidationStatus result;
		boolean res;
		int Validateownerurlrelative_i, Validateownerurlrelative_stop;
		String[] ownerUri;

		result = TSBTSLXMLSignatureValidationStatus.txvsUnknown;
		if (!FVerifier.validateSignature())
		{
			if (!FVerifier.getKeyDataNeeded())
			{
				result = TSBTSLXMLSignatureValidationStatus.txvsInvalidSignature;
			}
			else
			{
				result = TSBTSLXMLSignatureValidationStatus.txvsNoCertificate;
			}
		}
		else
		{
			result = TSBTSLXMLSignatureValidationStatus.txvsValid;

			// at least one reference must cover the whole document (empty URI) or point at the TSL id
			res = false;
			Validateownerurlrelative_i=-1;
			Validateownerurlrelative_stop=FVerifier.getReferences().getCount()-1;
			if (Validateownerurlrelative_stop>=0)
			for (;;)
			{
				// A null or empty URI counts as covering the whole document and satisfies the
				// coverage rule directly.
				if ((FVerifier.getReferences().getReference(++Validateownerurlrelative_i).getURI()!= null) && (FVerifier.getReferences().getReference(Validateownerurlrelative_i).getURI().length()!=0))
				{
					ownerUri = new String[1];
					ArrayHelper.clearElement(ownerUri, 0);
					ownerUri[0] = "";
					// The expected URI is built into ownerUri[0]. Example: TSL id "tsl1" gives
					// "#tsl1", so references "#tsl1" and "#obj" satisfy the rule, while "#obj"
					// alone does not.
					ArrayHelper.concat("#", FTSL.getTSLId(), ownerUri);
					if (FVerifier.getReferences().getReference(Validateownerurlrelative_i).getURI().equals(ownerUri[0]))
						res = true;
				}
				else
					res = true;

				// Every reference's digest is checked, including ones that matched the URI rule.
				// One failure sets the status, but the loop still runs to the end, and no later
				// reference turns the status back to valid.
				if (!FVerifier.validateReference(FVerifier.getReferences().getReference(Validateownerurlrelative_i)))
				{
					result = TSBTSLXMLSignatureValidationStatus.txvsInvalidReferenceDigest;
				}

				if (Validateownerurlrelative_stop<=Validateownerurlrelative_i) break;
			}
			if (!res)
			{
				result = TSBTSLXMLSignatureValidationStatus.txvsInvalidReferenceDigest;
			}

		}
		return result;
	}

	/**
	 * Attaches the whole storage as key data but picks the signature method from the first
	 * certificate's public key algorithm combined with FDigestMethod. Null and empty storages are
	 * both rejected; the count check sits inside try so keyData is freed on that error too.
	 */
	public final void sign(TElCustomCertStorage certs) 
	{
		TElXMLKeyInfoX509Data keyData;

		if (getIsCalculated())
			throw new EElTSLSecurityError(741654, "Cannot sign (signature already calculated)");

		if (certs== null)
			throw new EElTSLSecurityError(741647, "No certificate");

		keyData = new TElXMLKeyInfoX509Data(false, FTSL.getCryptoProviderManager(), null);
		try
		{
			keyData.setCertStorage(certs);
			keyData.setIncludeDataParams((short)8);
			keyData.setIncludeKeyValue(true);

			if (!(certs.getCount()> 0))
				throw new EElTSLSecurityError(741647, "No certificate");

			internalSign(keyData, SBXMLSec.chooseSignatureMethodByCertificateAlgorithm(certs.getCertificate(0).getPublicKeyAlgorithm(), FDigestMethod, false), true);
		}
		finally
		{
			SBUtils.freeAndNil(new Object[]{keyData});
		}
	}

	/**
	 * Tries candidates in a fixed order and returns on the first status whose ordinal is not 2:
	 * the first certificate of the first chain, then every other certificate in FCertificates,
	 * then every non-X509 key data item in the signature's key info. With no candidate at all the
	 * result stays txvsNoCertificate. If candidates are tried but all give ordinal 2, the last
	 * such status is returned.
	 */
	public final TSBTSLXMLSignatureValidationStatus validate() 
	{
		TSBTSLXMLSignatureValidationStatus result;

		TElXMLKeyInfoX509Data keyData;

		result = TSBTSLXMLSignatureValidationStatus.txvsUnknown;
		FSignerCertificate = null;
		FSignerKeyData = null;

		if (!getIsCalculated())
			throw new EElTSLSecurityError(741655, "Cannot validate (signature is not calculated)");

		// The verifier or element is missing only when loading or signing did not finish;
		// reloadSignature rebuilds both from FSignatureElement.
		if ((FVerifier== null) || (FSignatureElement== null))
		try
		{
			reloadSignature();
		}
		catch (Exception e) 
		{
			// A true result from the default handler rethrows the exception; otherwise the failed
			// reload is reported as txvsInvalidSignature.
			if (SBBaseClasses.defaultExceptionHandler(e, "")) {
				throw e;
			}

			result = TSBTSLXMLSignatureValidationStatus.txvsInvalidSignature;
			return result;
		}

		result = TSBTSLXMLSignatureValidationStatus.txvsNoCertificate;
		keyData = new TElXMLKeyInfoX509Data(false, FTSL.getCryptoProviderManager(), null);
		FVerifier.setKeyData(keyData);
		try
		{
			// Remembered so the following loop can skip this certificate by reference comparison
			// instead of validating it twice.
			TElX509Certificate cert = null;
			if (FCertificates.getChainCount() > 0)
			{
				cert = FCertificates.getCertificate(FCertificates.getChain(0));
				keyData.setCertificate(cert);

				result = internalValidate();
				if (result.fpcOrdinal() != 2)
				{
					FSignerCertificate = cert;
					return result;
				}
			}


			int ExportCertificateChainToi_i = - 1;
			int ExportCertificateChainToi_stop;

			ExportCertificateChainToi_stop = FCertificates.getCount() - 1;
			if (ExportCertificateChainToi_stop >= 0)
			{
				for (;;)
				{
					if (FCertificates.getCertificate(++ExportCertificateChainToi_i) != cert)
					{
						keyData.setCertificate(FCertificates.getCertificate(ExportCertificateChainToi_i));
						result = internalValidate();
						if (result.fpcOrdinal() != 2)
						{
							FSignerCertificate = FCertificates.getCertificate(ExportCertificateChainToi_i);
							return result;
						}
					}

					if (ExportCertificateChainToi_stop <= ExportCertificateChainToi_i) break;
				}
			}

		}
		finally
		{
			// Runs on the early returns as well, so the temporary key data is freed and detached
			// from the verifier.
			SBUtils.freeAndNil(new Object[]{keyData});
			FVerifier.setKeyData(null);
		}

		int Validateownerurladsolute_i_1 = - 1;
		int Validateownerurladsolute_stop_1;

		Validateownerurladsolute_stop_1 = FVerifier.getSignature().getKeyInfo().getCount() - 1;
		if (Validateownerurladsolute_stop_1 >= 0)
		{
			for (;;)
			{
				// X509 items are skipped because loadCertificates already put their certificates
				// into FCertificates, which were tried above.
				if ((SignatureKeyInfoUtil.getKeyInfoItem(FVerifier, ++Validateownerurladsolute_i_1) instanceof TElXMLKeyInfoData) && !(SignatureKeyInfoUtil.getKeyInfoItem(FVerifier, Validateownerurladsolute_i_1) instanceof TElXMLKeyInfoX509Data))
				{
					FVerifier.setKeyData(((TElXMLKeyInfoData)(SignatureKeyInfoUtil.getKeyInfoItem(FVerifier, Validateownerurladsolute_i_1))));
					result = internalValidate();
					// Detached right after each attempt. The item belongs to the signature's key
					// info and is not freed here; on success it is only referenced through
					// FSignerKeyData.
					FVerifier.setKeyData(null);
					if (result.fpcOrdinal() != 2)
					{
						FSignerKeyData = (TElXMLKeyInfoData)(SignatureKeyInfoUtil.getKeyInfoItem(FVerifier, Validateownerurladsolute_i_1));
						return result;
					}
				}

				if (Validateownerurladsolute_stop_1 <= Validateownerurladsolute_i_1) break;
			}
		}


		return result;
	}

	/**
	 * Finishes a pending signature into FTSL.FXMLDocument using a fresh signer that has the same
	 * crypto provider manager and the current XAdES signer, if there is one. The certificate goes
	 * into the key info only when it is non-null and includeCert is true. Afterwards
	 * reloadSignature rebuilds the verifier and FCertificates from the completed element.
	 */
	public final void completeAsyncSign(TElDCAsyncState state, TElX509Certificate signingCert, boolean includeCert) 
	{
		TElXMLSigner signer;
		TElXMLKeyInfoX509Data keyData;

		signer = new TElXMLSigner(null);
		try
		{
			signer.setCryptoProviderManager(FTSL.getCryptoProviderManager());
			if (FXAdESProcessor instanceof TElXAdESSigner)
				signer.setXAdESProcessor(((TElXAdESSigner)FXAdESProcessor));

			if ((signingCert!= null) && (includeCert))
			{
				keyData = new TElXMLKeyInfoX509Data(false, FTSL.getCryptoProviderManager(), null);
				try
				{
					keyData.setCertificate(signingCert);
					keyData.setIncludeDataParams((short)8);
					keyData.setIncludeKeyValue(true);

					signer.setKeyData(keyData);
					signer.setIncludeKey(true);
					signer.completeAsyncSign(FTSL.FXMLDocument, state);
				}
				finally
				{
					SBUtils.freeAndNil(new Object[]{keyData});
				}
			}
			else
				signer.completeAsyncSign(FTSL.FXMLDocument, state);

			reloadSignature();
		}
		finally
		{
			SBUtils.freeAndNil(new Object[]{signer});
		}
	}

	/**
	 * The TSP client is set on the newly generated processor, so it is in place before
	 * internalSign hands the processor to the signer.
	 */
	public final void generateXAdES(short type, TElX509Certificate certificate, TElCustomTSPClient tspClient) 
	{
		
		generateXAdES(type, certificate);
		((TElXAdESSigner)FXAdESProcessor).setTSPClient(tspClient);
	}

	/**
	 * Same bracket as the other initiateAsyncSign overloads. sign(certs) still rejects null or
	 * empty storages in async mode.
	 */
	public final TElDCAsyncState initiateAsyncSign(TElCustomCertStorage certs) 
	{
		
		beginAsyncOperation(null, SBUtils.emptyArray());
		try
		{
			sign(certs);
		}
		catch (Throwable exception)
		{			endAsyncOperation();
			throw exception;		}
		return endAsyncOperation();
	}

	/**
	 * A null certificate is allowed only in async mode; internalSign then gets no key data and the
	 * fixed method value 3 instead of one derived from a key algorithm.
	 */
	public final void sign(TElX509Certificate certificate) 
	{
		TElXMLKeyInfoX509Data keyData;

		if (getIsCalculated())
			throw new EElTSLSecurityError(741654, "Cannot sign (signature already calculated)");

		if ((certificate == null) && (!FAsyncMode))
			throw new EElTSLSecurityError(741647, "No certificate");

		if (certificate == null)
			internalSign(null, (short)3, true);
		else
		{
			keyData = new TElXMLKeyInfoX509Data(false, FTSL.getCryptoProviderManager(), null);
			try
			{
				keyData.setCertificate(certificate);
				keyData.setIncludeDataParams((short)8);
				keyData.setIncludeKeyValue(true);

				internalSign(keyData, SBXMLSec.chooseSignatureMethodByCertificateAlgorithm(certificate.getPublicKeyAlgorithm(), FDigestMethod, false), true);
			}
			finally
			{
                SBUtils.freeAndNil(new Object[]{keyData});
			}
		}
	}

	public final TElDCAsyncState initiateAsyncSign(TElCustomCertStorage certs, byte[] data) 
	{
		
		beginAsyncOperation(null, data);
		try
		{
			sign(certs);
		}
		catch (Throwable exception)
		{			endAsyncOperation();
			throw exception;		}
		return endAsyncOperation();
	}

	/**
	 * The caller keeps ownership of keyData; unlike the certificate overloads, nothing is freed
	 * here.
	 */
	public final void sign(TElXMLKeyInfoData keyData, short signMethod, boolean includeKey) 
	{
		if (getIsCalculated())
			throw new EElTSLSecurityError(741654, "Cannot sign (signature already calculated)");

		if (keyData== null)
			throw new EElTSLSecurityError(741646, "No key data");

		internalSign(keyData, signMethod, includeKey);
	}

	public final TElDCAsyncState initiateAsyncSign(TElX509Certificate certificate) 
	{
		
		beginAsyncOperation(null, SBUtils.emptyArray());
		try
		{
			sign(certificate);
		}
		catch (Throwable exception)
		{			endAsyncOperation();
			throw exception;		}
		return endAsyncOperation();
	}

	public final TElDCAsyncState initiateAsyncSign(TElX509Certificate certificate, byte[] data) 
	{
		
		beginAsyncOperation(null, data);
		try
		{
			sign(certificate);
		}
		catch (Throwable exception)
		{			endAsyncOperation();
			throw exception;		}
		return endAsyncOperation();
	}

	/**
	 * The parameters are kept in FAsyncPars until endAsyncOperation. internalSign forwards them to
	 * the signer's initiateAsyncSign.
	 */
	public final TElDCAsyncState initiateAsyncSign(TElDCParameters parameters) 
	{
		
		beginAsyncOperation(parameters, SBUtils.emptyArray());
		try
		{
			sign((TElX509Certificate)(null));
		}
		catch (Throwable exception)
		{			endAsyncOperation();
			throw exception;		}
		return endAsyncOperation();
	}

	public final TElDCAsyncState initiateAsyncSign(TElDCParameters parameters, TElCustomCertStorage certs) 
	{
		
		beginAsyncOperation(parameters, SBUtils.emptyArray());
		try
		{
			sign(certs);
		}
		catch (Throwable exception)
		{			endAsyncOperation();
			throw exception;		}
		return endAsyncOperation();
	}

	public final TElDCAsyncState initiateAsyncSign(TElDCParameters parameters, TElCustomCertStorage certs, byte[] data) 
	{
		
		beginAsyncOperation(parameters, data);
		try
		{
			sign(certs);
		}
		catch (Throwable exception)
		{			endAsyncOperation();
			throw exception;		}
		return endAsyncOperation();
	}

	public final TElDCAsyncState initiateAsyncSign(TElDCParameters parameters, TElXMLKeyInfoData keyData, short signMethod, 
		boolean includeKey) 
	{
		
		beginAsyncOperation(parameters, SBUtils.emptyArray());
		try
		{
			sign(keyData, signMethod, includeKey);
		}
		catch (Throwable exception)
		{			endAsyncOperation();
			throw exception;		}
		return endAsyncOperation();
	}

	public final TElDCAsyncState initiateAsyncSign(TElDCParameters parameters, TElXMLKeyInfoData keyData, short signMethod, 
		boolean includeKey, byte[] data) 
	{
		
		beginAsyncOperation(parameters, data);
		try
		{
			sign(keyData, signMethod, includeKey);
		}
		catch (Throwable exception)
		{			endAsyncOperation();
			throw exception;		}
		return endAsyncOperation();
	}

	public final TElDCAsyncState initiateAsyncSign(TElDCParameters parameters, byte[] data) 
	{
		
		beginAsyncOperation(parameters, data);
		try
		{
			sign((TElX509Certificate)(null));
		}
		catch (Throwable exception)
		{
			endAsyncOperation();
			throw exception;
		}
		return endAsyncOperation();
	}

	public final TElDCAsyncState initiateAsyncSign(TElXMLKeyInfoData keyData, short signMethod, boolean includeKey) 
	{
		
		beginAsyncOperation(null, SBUtils.emptyArray());
		try
		{
			sign(keyData, signMethod, includeKey);
		}
		catch (Throwable exception)
		{
			endAsyncOperation();
			throw exception;
		}
		return endAsyncOperation();
	}

	/**
	 * Validates against exactly one certificate, wrapped in temporary key data that is freed in
	 * finally. FSignerCertificate is set only when the status ordinal is not 2.
	 */
	public final TSBTSLXMLSignatureValidationStatus validate(TElX509Certificate certificate) 
	{
		TSBTSLXMLSignatureValidationStatus result;

		TElXMLKeyInfoX509Data keyData;

		result = TSBTSLXMLSignatureValidationStatus.txvsUnknown;
		FSignerCertificate = null;
		FSignerKeyData = null;

		if (certificate == null)
			throw new EElTSLSecurityError(741647, "No certificate");

		if (!getIsCalculated())
			throw new EElTSLSecurityError(741655, "Cannot validate (signature is not calculated)");

		if ((FVerifier== null) || (FSignatureElement== null))
		try
		{
			reloadSignature();
		}
		catch (Exception e)
		{
			if (SBBaseClasses.defaultExceptionHandler(e, "")) {
				throw e;
			}

			result = TSBTSLXMLSignatureValidationStatus.txvsInvalidSignature;
			return result;
		}

		keyData = new TElXMLKeyInfoX509Data(false, FTSL.getCryptoProviderManager(), null);
		keyData.setCertificate(certificate);
		FVerifier.setKeyData(keyData);
		try
		{
			result = internalValidate();
		}
		finally
		{
			SBUtils.freeAndNil(new Object[]{keyData});
		}
		if (result.fpcOrdinal() != 2)
			FSignerCertificate = certificate;

		return result;
	}

	public final TElDCAsyncState initiateAsyncSign(TElXMLKeyInfoData keyData, short signMethod, boolean includeKey, byte[] data) 
	{
		
		beginAsyncOperation(null, data);
		try
		{
			sign(keyData, signMethod, includeKey);
		}
		catch (Throwable exception)
		{			endAsyncOperation();
			throw exception;		}
		return endAsyncOperation();
	}

	/**
	 * Validates against caller-owned key data, which is not freed here. FSignerKeyData is set only
	 * when the status ordinal is not 2.
	 */
	public final TSBTSLXMLSignatureValidationStatus validate(TElXMLKeyInfoData keyData) 
	{
		TSBTSLXMLSignatureValidationStatus result;


		result = TSBTSLXMLSignatureValidationStatus.txvsUnknown;
		FSignerCertificate = null;
		FSignerKeyData = null;

		if (keyData== null)
			throw new EElTSLSecurityError(741646, "No key data");

		if (!getIsCalculated())
			throw new EElTSLSecurityError(741655, "Cannot validate (signature is not calculated)");

		if ((FVerifier== null) || (FSignatureElement== null))
		try
		{
			reloadSignature();
		}
		catch (Exception e) 
		{
			if (SBBaseClasses.defaultExceptionHandler(e, "")) {
				throw e;
			}

			result = TSBTSLXMLSignatureValidationStatus.txvsInvalidSignature;
			return result;
		}

		FVerifier.setKeyData(keyData);
		result = internalValidate();
		if (result.fpcOrdinal() != 2)
			FSignerKeyData = keyData;

		return result;
	}

	public final TElDCAsyncState initiateAsyncSign(byte[] data) 
	{
		
		beginAsyncOperation(null, data);
		try
		{
			sign((TElX509Certificate)(null));
		}
		catch (Throwable exception)
		{
			endAsyncOperation();
			throw exception;
		}
		return endAsyncOperation();
	}

	/**
	 * Each do* helper fires its event only when a handler method is assigned and passes the owner
	 * as sender together with the signer being configured.
	 */
	public final static void doAfterSign(TslSignatureContext var, TElXMLSigner signer) 
	{
		if (var.owner.FOnAfterSign.method.method != null)
			var.owner.FOnAfterSign.invoke(var.owner,signer);
	}

	public final static void doBeforeSign(TslSignatureContext var, TElXMLSigner signer) 
	{
		if (var.owner.FOnBeforeSign.method.method != null)
			var.owner.FOnBeforeSign.invoke(var.owner,signer);
	}

	public final static void doPrepareSignature(TslSignatureContext var, TElXMLSigner signer) 
	{
		if (var.owner.FOnPrepareSignature.method.method != null)
			var.owner.FOnPrepareSignature.invoke(var.owner,signer);
	}

	public static void fpc_init_typed_consts_helper() 
	{
	}

	/**
	 * reset frees the verifier and an owned XAdES processor; the certificate storage, which reset
	 * only clears, is freed afterwards.
	 */
	@Override
	public void Destroy() 
	{
		
		reset();
		Object[] os = {FCertificates};
		SBUtils.freeAndNil(os);
		FCertificates = (TElCustomCertStorage) os[0];
		super.Destroy();
	}

	/**
	 * Switches internalSign to its asynchronous branch. The data passes through cloneArray and is
	 * stored for internalSign to forward to the signer.
	 */
	public final void beginAsyncOperation(TElDCParameters parameters, byte[] data) 
	{
		FAsyncMode = true;
		FAsyncPars = parameters;
		FAsyncState = null;
		FAsyncData = SBBufferUtils.cloneArray(data);
	}

	/**
	 * Only the parameters are cleared; FAsyncMode and FAsyncData stay set until reset. The
	 * returned state is null when sign failed before internalSign stored it.
	 */
	public final TElDCAsyncState endAsyncOperation() 
	{
		FAsyncPars = null;
		return FAsyncState;
	}

	public TElCustomCertStorage getCertificates() 
	{
		return FCertificates;
	}

	public short getDigestMethod() 
	{
		return FDigestMethod;
	}

	public boolean getIsCalculated() 
	{
		return FCalculated;
	}

	public TSBTSLAfterSignEvent getOnAfterSign() 
	{
		TSBTSLAfterSignEvent result = new TSBTSLAfterSignEvent();
		FOnAfterSign.fpcDeepCopy(result);
		return result;
	}

	public TSBTSLBeforeSignEvent getOnBeforeSign() 
	{
		TSBTSLBeforeSignEvent result = new TSBTSLBeforeSignEvent();
		FOnBeforeSign.fpcDeepCopy(result);
		return result;
	}

	public TSBTSLPrepareSignatureEvent getOnPrepareSignature() 
	{
		TSBTSLPrepareSignatureEvent result = new TSBTSLPrepareSignatureEvent();
		FOnPrepareSignature.fpcDeepCopy(result);
		return result;
	}

	public boolean getOwnXAdESProcessor() 
	{
		return FOwnXAdESProcessor;
	}

	public TElX509Certificate getSignerCertificate() 
	{
		return FSignerCertificate;
	}

	public TElXMLKeyInfoData getSignerKeyData() 
	{
		return FSignerKeyData;
	}

	public TElXMLVerifier getVerifier() 
	{
		return FVerifier;
	}

	public TElXAdESProcessor getXAdESProcessor() 
	{
		return FXAdESProcessor;
	}

	/**
	 * Serializes the list to XML first when no document exists yet, then configures a signer with
	 * one enveloped reference whose empty URI and URINode cover the document element. The prepare
	 * event runs before generation, the before-sign event after generation but before the
	 * signature is stored, and the after-sign event after it is stored.
	 */
	public final void internalSign(TElXMLKeyInfoData keyData, short signMethod, boolean includeKey) 
	{
		TslSignatureContext var = new TslSignatureContext();
		TElXMLSigner signer;
		TElXMLReference reference;
		TSBObject dstDoc;
		TElDCAsyncState dstState;
		String objectRef;
		String[] idRef;
		boolean hasId;
		String id;

		dstDoc = new TSBObject();
		var.owner = this;
		
		if (getIsCalculated())
			throw new EElTSLSecurityError(741654, "Cannot sign (signature already calculated)");

		if (var.owner.FTSL.FXMLDocument== null)
			var.owner.FTSL.internalSaveToXML();

		signer = new TElXMLSigner(null);
		try
		{
			signer.setCryptoProviderManager(var.owner.FTSL.getCryptoProviderManager());
			if (var.owner.FXAdESProcessor instanceof TElXAdESSigner)
			{
				signer.setXAdESProcessor(((TElXAdESSigner)var.owner.FXAdESProcessor));
				// A XAdES signer without qualifying properties gets them generated here, so its
				// signed properties exist when the signature is generated.
				if (signer.getXAdESProcessor().getQualifyingProperties() == null)
					signer.getXAdESProcessor().generate();
			}

			signer.setSignatureType((short)4);
			signer.setCanonicalizationMethod((short)1);
			signer.setSignatureMethod(signMethod);

			reference = new TElXMLReference();
			if (var.owner.FXAdESProcessor instanceof TElXAdESSigner)
			{
				if (((TElXAdESSigner)var.owner.FXAdESProcessor).getQualifyingProperties().getSignedProperties().getSignedDataObjectProperties().getDataObjectFormats().getCount()> 0)
				{
					objectRef = ((TElXAdESSigner)var.owner.FXAdESProcessor).getQualifyingProperties().getSignedProperties().getSignedDataObjectProperties().getDataObjectFormats().getDataObjectFormat(0).getObjectReference();
					idRef = new String[1];
					ArrayHelper.clearElement(idRef, 0);
					hasId = SBXMLUtils.extractIdFromLocalURI(objectRef, idRef);
					id = idRef[0];
					if (hasId)
						reference.setID(id);
				}
			}

			reference.setDigestMethod(var.owner.FDigestMethod);
			reference.getTransformChain().addEnvelopedSignatureTransform();
			reference.setURI("");
			reference.setURINode(var.owner.FTSL.FXMLDocument.getDocumentElement());
			signer.getReferences().add(reference);
			signer.setIncludeKey(includeKey);
			signer.setKeyData(keyData);

			// Formatting callbacks are bound to the list object's handleFormatElement and
			// handleFormatText by method name and parameter types; those signatures must stay in
			// line with these class arrays.
			signer.setOnFormatElement(new TSBXMLFormatElementEvent(var.owner.FTSL, "handleFormatElement", new Class[]{DestructibleObject.class, TElXMLDOMElement.class, Integer.TYPE, String.class, TElXMLFormatElementParams.class}));
			signer.setOnFormatText(new TSBXMLFormatTextEvent(var.owner.FTSL, "handleFormatText", new Class[]{DestructibleObject.class, String.class, Short.TYPE, Integer.TYPE, String.class}));

			doPrepareSignature(var, signer);

			if (!var.owner.FAsyncMode)
				signer.generateSignature();
			else
				signer.generateSignatureAsync();

			doBeforeSign(var, signer);

			if (!var.owner.FAsyncMode)
			{
				// Synchronous mode inserts the signature into the document element and keeps the
				// returned element.
				var.owner.FSignatureElement = signer.saveEnveloped(var.owner.FTSL.FXMLDocument.getDocumentElement());
			}
			else
			{
				// In asynchronous mode the document is wrapped in dstDoc, and after
				// initiateAsyncSign its value is read back as the signature element.
				TSBObject.assign((Object) var.owner.FTSL.FXMLDocument).fpcDeepCopy(dstDoc);
				dstState = signer.initiateAsyncSign(var.owner.FAsyncPars, dstDoc, var.owner.FAsyncData);
				var.owner.FAsyncState = dstState;
				var.owner.FSignatureElement = ((TElXMLDOMElement)(TElXMLDOMNode)(dstDoc.value));
			}

			doAfterSign(var, signer);

			// Set before reloadSignature so the reloaded state counts as calculated. Any later
			// sign call is refused until reset.
			var.owner.FCalculated = true;

			var.owner.reloadSignature();
		}
		finally
		{
			SBUtils.freeAndNil(new Object[]{signer});
		}
	}

	/**
	 * reset runs first, which frees the previous verifier and any owned processor and nulls FTSL,
	 * so FTSL and the element must be assigned after it. The new verifier gets a XAdES verifier
	 * that this object owns. The digest method is read from the first reference when there is one,
	 * and certificates are collected last.
	 */
	public final void loadFromXML(TElXMLDOMElement xmlElement, TElTrustServiceStatusList tsl) 
	{
		TslSignatureContext1 var = new TslSignatureContext1();

		var.owner = this;
		reset();
		var.owner.FTSL = tsl;
		var.owner.FSignatureElement = xmlElement;
		var.owner.FCalculated = true;
		var.owner.FVerifier = new TElXMLVerifier(null);
		var.owner.FOwnXAdESProcessor = true;
		var.owner.FXAdESProcessor = new TElXAdESVerifier(null);
		var.owner.FVerifier.setXAdESProcessor((TElXAdESVerifier)var.owner.FXAdESProcessor);
		var.owner.FVerifier.load(var.owner.FSignatureElement);
		var.owner.FVerifier.setCryptoProviderManager(var.owner.FTSL.getCryptoProviderManager());

		if (var.owner.FVerifier.getReferences().getCount()> 0)
		{
			var.owner.FDigestMethod = var.owner.FVerifier.getReferences().getReference(0).getDigestMethod();
		}

		loadCertificates(var);

	}

	public final void reloadSignature() 
	{
		boolean asyncMode = FAsyncMode;
		TElDCAsyncState asyncState = FAsyncState;
	    // The arguments are read before loadFromXML calls reset, so the element and list survive.
	    // The async flag and state, which reset clears, are restored afterwards so an async
	    // signing remains pending.
	    loadFromXML(FSignatureElement, FTSL);
		FAsyncMode = asyncMode;
		FAsyncState = asyncState;
	}

	/**
	 * Returns to the unsigned state with digest method 3. The processor is freed only when owned,
	 * but the reference is dropped in both cases.
	 */
	public final void reset() 
	{
		FSignatureElement = null;
		FTSL = null;
		FCalculated = false;
		FCertificates.clear();
		FSignerCertificate = null;
		FSignerKeyData = null;
		FDigestMethod = (short)3;
		Object[] os = {FVerifier};
		SBUtils.freeAndNil(os);
		FVerifier = (TElXMLVerifier) os[0];
		FAsyncMode = false;
		FAsyncState = null;
		FAsyncPars = null;
		FAsyncData = SBUtils.emptyArray();
		if (FOwnXAdESProcessor)
		{
			Object[] os1 = {FXAdESProcessor};
			SBUtils.freeAndNil(os1);
			FXAdESProcessor = (TElXAdESProcessor) os1[0];
		}

		FXAdESProcessor = null;
	}

	/**
	 * Refused once a signature exists, since the digest is baked into the references and XAdES
	 * properties.
	 */
	public final void setDigestMethod(short value) 
	{
		if (getIsCalculated())
			throw new EElTSLSecurityError(741654, "Cannot sign (signature already calculated)");

		FDigestMethod = value;
	}

	public void setOnAfterSign(TSBTSLAfterSignEvent value) 
	{
		value.fpcDeepCopy(FOnAfterSign);
	}

	public void setOnBeforeSign(TSBTSLBeforeSignEvent value) 
	{
		value.fpcDeepCopy(FOnBeforeSign);
	}

	public void setOnPrepareSignature(TSBTSLPrepareSignatureEvent value) 
	{
		value.fpcDeepCopy(FOnPrepareSignature);
	}

	public void setOwnXAdESProcessor(boolean value) 
	{
		FOwnXAdESProcessor = value;
	}

	/**
	 * Ownership is not changed here; setOwnXAdESProcessor decides whether reset and generateXAdES
	 * later free the given processor.
	 */
	public void setXAdESProcessor(TElXAdESProcessor value) 
	{
		FXAdESProcessor = value;
	}

}
