package obnorix.PKIPDF;

import java.util.Date;
import runtime.ArrayHelper;
import obnorix.Base.MethodPointer;
import obnorix.Base.SBPKCS7;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TElCertificateLookup;
import obnorix.Base.TElClientTSPInfo;
import obnorix.Base.TElCustomCertStorage;
import obnorix.Base.TElDCAsyncState;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElRSAKeyMaterial;
import obnorix.Base.TElRemoteSigningParams;
import obnorix.Base.TElTSPReply;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TElX509CertificateValidator;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBCMSAdvancedSignatureValidity;
import obnorix.Base.TSBCertificateValidity;
import obnorix.DC.TElDCParameters;
import obnorix.PDF.TElPDFPublicKeyRevocationInfo;
import obnorix.PDF.TElPDFPublicKeySecurityHandler;
import obnorix.PDF.TSBPDFPublicKeySignatureType;
import obnorix.PKI.SBCMS;
import obnorix.PKI.TElCMSSignature;
import obnorix.PKI.TElSignedCMSMessage;

public class TElPDFAdvancedPublicKeySecurityHandler extends TElPDFPublicKeySecurityHandler
{
	protected boolean FAutoCollectRevocationInfo;
	protected TSBPDFBeforeSignEvent FOnBeforeSign = new TSBPDFBeforeSignEvent();
	protected TSBPDFAfterSignEvent FOnAfterSign = new TSBPDFAfterSignEvent();
	protected TSBPDFCertValidatorPreparedEvent FOnCertValidatorPrepared = new TSBPDFCertValidatorPreparedEvent();
	protected TSBPDFCertValidatorFinishedEvent FOnCertValidatorFinished = new TSBPDFCertValidatorFinishedEvent();
	protected TSBPDFRemoteSignEvent FOnRemoteSign = new TSBPDFRemoteSignEvent();
	protected TSBPAdESSignatureType FPAdESSignatureType;
	protected TElSignedCMSMessage FCMS;
	protected TElMemoryStream FCMSStream;
	protected TElMemoryStream FCMSDataStream;
	protected boolean FCollectRevInfoForTimestamps;

	protected byte[] FAsyncSignData;
	protected TElDCParameters FAsyncSignPars;
	protected int FPredefinedSignatureSize;
	protected boolean FRemoteSigningMode;
	protected TElRemoteSigningParams FRemoteSigningParams;
	protected TSBPAdESExtensionIdentifierMode FExtensionIdentifierMode;
	protected boolean FReuseCollectedRevocationInfo;

	@Override
	public void initialize()
	{
		super.initialize();
		FPAdESSignatureType = TSBPAdESSignatureType.pastEnhanced;
		FCMSStream = new TElMemoryStream();
		FCMSDataStream = new TElMemoryStream();
		// Exactly one signature is created here; getSignerCertificate and the options below
		// address index 0.
		FCMS = new TElSignedCMSMessage();
		FCMS.createNew(SBUtils.emptyArray(), 0, 0);
		FCMS.addSignature();
		FCMS.getSignature(0).setContentType(TByteArrayConst.assign_2(SBPKCS7.SB_OID_PKCS7_DATA));
		// Forces certificate-to-attributes and message digests on and clears the signing-time bit,
		// keeping any other default options.
		FCMS.getSignature(0).setSigningOptions((FCMS.getSignature(0).getSigningOptions() | (SBCMS.csoIncludeCertToAttributes | SBCMS.csoInsertMessageDigests)) & (~SBCMS.csoInsertSigningTime));
		FCMS.getSignature(0).getSigningCertificate().setSigned(true);
		FCollectedRevocationInfo = new TElPDFPublicKeyRevocationInfo();
		FCustomRevocationInfo = new TElPDFPublicKeyRevocationInfo();
		FDeepValidation = true;
		FAutoCollectRevocationInfo = true;
		FIgnoreChainValidationErrors = false;
		FSignatureType = TSBPDFPublicKeySignatureType.pstPKCS7SHA1;
		FDetached = true;
		FHashAlgorithm = 28929;
		FForceCompleteChainValidation = false;
		FIncludeRevocationInfoToAdbeAttribute = true;
		FValidationMoment = SBUtils.emptyDateTime();
		FCMSLoaded = false;
		FDocTimestamp = new TElClientTSPInfo();
		FValidationDetails = TSBCMSAdvancedSignatureValidity.casvUnknown;
		FValidationMessage = SBStrUtils.EmptyString;
		FLegacyNonDetachedSig = false;
		FPAdESOptions = SBPAdES.poCompressDSS;
		FSignatureSizeEstimationStrategy = TSBPAdESSignatureSizeEstimationStrategy.psesSmart;
		FPredefinedSignatureSize = 0;
		FRemoteSigningMode = false;
		FRemoteSigningParams = null;
		FExtensionIdentifierMode = TSBPAdESExtensionIdentifierMode.peimNoExtensionIdentifier;
		FReuseCollectedRevocationInfo = false;
		FOfflineMode = false;
		FAsyncSignPars = null;
		FAsyncSignData = SBUtils.emptyArray();
		FCollectRevInfoForTimestamps = false;
	}

	@Override
	public void finalizeHandler()
	{
		// Owned objects are freed before super.finalizeHandler. FAsyncSignPars is only cleared to
		// null, not freed.
		Object[] ref = {FCMS};
		SBUtils.freeAndNil(ref);
		FCMS = (TElSignedCMSMessage) ref[0];
		Object[] ref1 = {FCMSStream};
		SBUtils.freeAndNil(ref1);
		FCMSStream = (TElMemoryStream) ref1[0];
		Object[] ref2 = {FCMSDataStream};
		SBUtils.freeAndNil(ref2);
		FCMSDataStream = (TElMemoryStream) ref2[0];
		Object[] ref3 = {FCustomRevocationInfo};
		SBUtils.freeAndNil(ref3);
		FCustomRevocationInfo = (TElPDFPublicKeyRevocationInfo) ref3[0];
		Object[] ref4 = {FCollectedRevocationInfo};
		SBUtils.freeAndNil(ref4);
		FCollectedRevocationInfo = (TElPDFPublicKeyRevocationInfo) ref4[0];
		Object[] ref5 = {FDocTimestamp};
		SBUtils.freeAndNil(ref5);
		FDocTimestamp = (TElClientTSPInfo) ref5[0];
		Object[] ref6 = {FRemoteSigningParams};
		SBUtils.freeAndNil(ref6);
		FRemoteSigningParams = (TElRemoteSigningParams) ref6[0];
		String[] message = new String[1];
		message[0] = FValidationMessage;
		SBUtils.releaseString(message);
		FValidationMessage = message[0];
		FAsyncSignPars = null;
		byte[][] data = new byte[1][];
		data[0] = FAsyncSignData;
		SBUtils.releaseArray(data);
		FAsyncSignData = data[0];
		super.finalizeHandler();
	}

	@Override
	public String getDescription()
	{
		return "PAdES signature handler";
	}

	@Override
	public String getName()
	{
		return "EldoS.ObnoRix.PAdES";
	}

	/**
	 * Returns the number of bytes to reserve for the signature. Strategy ordinals 1 and 2 build an
	 * estimate from the signing certificate. Ordinal 3 returns FPredefinedSignatureSize unchanged.
	 * Any other ordinal returns 16384, or 32764 when revocation info goes into the Adbe attribute.
	 */
	@Override
	public int getEstimatedSignatureSize(boolean AllowCertStorage)
	{
		int result = 0;
		TElTSPReply Reply = new TElTSPReply();
		byte[] Data = new byte[]{};
		byte[] Meth = new byte[]{};
		switch (FSignatureSizeEstimationStrategy.fpcOrdinal())
		{
			case 1 :
			case 2 :
			{
				// Signature type ordinal 2 skips certificate-based estimation; 20480 instead of
				// 8192 leaves room for timestamp revocation info.
				if (FPAdESSignatureType.fpcOrdinal() == 2)
					return !FCollectRevInfoForTimestamps ? 8192 : 20480;
				int index = -1;
				// With cert storage allowed or in remote mode, the certificate is taken by index
				// and not searched for. The index is 0 when no remote params exist, read from the
				// field so no params object is created. A negative or out-of-range index, or no
				// storage, leaves -1.
				if (AllowCertStorage || FRemoteSigningMode)
				{
					index = FRemoteSigningParams == null ? 0 : FRemoteSigningParams.getCertificateIndex();
					if ((index < 0) || (getCertStorage() == null) || (getCertStorage().getCount() <= index))
						index = -1;
				}
				else
				{
					// Otherwise the first certificate holding a private key is used; if none has
					// one, index stays -1.
					if (getCertStorage() != null)
					{
						for (int ci = 0, stop = (getCertStorage().getCount() - 1); ci <= stop; ci++)
						{
							if (getCertStorage().getCertificate(ci).getPrivateKeyExists())
							{
								index = ci;
								break;
							}
						}
					}
				}
				if (index != -1)
				{
					// Cleared so only this certificate's chain is counted; with auto-collection
					// off it stays empty and only custom info adds size.
					FCollectedRevocationInfo.clear();
					if (getAutoCollectRevocationInfo())
						validateChainAndCollectRevocationInfo(getCertStorage().getCertificate(index));
					// 192 is the base for type ordinals other than 0 and 1. Those two add
					// collected and custom revocation info sizes, and ordinal 0 passes true for
					// the last flag whatever FIncludeRevocationInfoToAdbeAttribute is.
					int revInfoSize = 192;
					if (FPAdESSignatureType.fpcOrdinal() == 1)
						revInfoSize = getRevInfoSize(FCollectedRevocationInfo, true, FIncludeRevocationInfoToAdbeAttribute) + 192 + getRevInfoSize(FCustomRevocationInfo, true, FIncludeRevocationInfoToAdbeAttribute);
					else if (FPAdESSignatureType.fpcOrdinal() == 0)
						revInfoSize = getRevInfoSize(FCollectedRevocationInfo, false, true) + 192 + getRevInfoSize(FCustomRevocationInfo, false, true);
					result = getCertStorageCertsSize(FCollectedRevocationInfo, FCustomRevocationInfo) + revInfoSize + 64;
					int rdnSize = 0;
					for (int ci = 0, stop = getCertStorage().getCertificate(index).getIssuerRDN().getCount() - 1; ci <= stop; ci++)
					{
						byte[] value = getCertStorage().getCertificate(index).getIssuerRDN().getValue(ci);
						byte[] oid = getCertStorage().getCertificate(index).getIssuerRDN().getOID(ci);
						// Each issuer RDN entry adds its OID and value lengths plus 24. For
						// example, a 3-byte OID with a 10-byte value adds 37.
						rdnSize = MethodPointer.add(oid != null ? oid.length : 0, value != null ? value.length : 0, 24, rdnSize);
					}
					result += rdnSize;
					byte[] serialNumber = getCertStorage().getCertificate(index).getSerialNumber();
					result += (serialNumber != null ? serialNumber.length : 0) + 16;
					// Non-RSA keys get a flat 3072 bytes. For RSA the key size in bytes plus 40 is
					// added; a 2048-bit key adds 256 + 16 + 24 = 296.
					if (!(getCertStorage().getCertificate(index).getKeyMaterial() instanceof TElRSAKeyMaterial))
						result += 3072;
					else
						result = MethodPointer.add(getCertStorage().getCertificate(index).getPublicKeySize() >>> 3, 16, result, 24);
					// the issuer RDN size is counted a second time here
					result += rdnSize + 420;
					// Without a TSP client no timestamp space is reserved, and this return also
					// bypasses the 32764 cap below.
					if (FTSPClient == null)
						return result;
					// Strategy ordinal 1 reserves a flat 8192 for the timestamp. Ordinal 2
					// contacts the timestamp service during estimation and reserves the actual
					// reply length, or 8192 if the status is nonzero.
					if (FSignatureSizeEstimationStrategy.fpcOrdinal() != 2)
						result += 8192;
					else
					{
						// Aligns the request with FHashAlgorithm so the reply size matches what
						// signing will produce.
						FTSPClient.setHashAlgorithm(FHashAlgorithm);
						// The request buffer is digest-sized; a 256-bit digest gives 32 bytes.
						Data = (byte[]) ArrayHelper.resizeArray(Data, new byte[SBUtils.getDigestSizeBits(FHashAlgorithm) >>> 3], false, true);
						try
						{
							int status = FTSPClient.timestamp(Data, Reply);
							Meth = Reply.ReplyCMS;
							if (status != 0)
								result += 8192;
							else
								result += Meth != null ? Meth.length : 0;
						}
						finally
						{
							// Both buffers are released in finally so this also happens when
							// timestamp throws.
							byte[][] released = new byte[1][];
							released[0] = Data;
							SBUtils.releaseArray(released);
							byte[][] released1 = new byte[1][];
							released1[0] = Meth;
							SBUtils.releaseArray(released1);
						}
					}
					if (FCollectRevInfoForTimestamps)
						result += 16384;
					// Larger estimates fall through to the 32764 limit.
					if (result <= 32764)
						return result;
				}
				else
				{
					// In search mode a missing certificate is an error; in index mode the fixed
					// sizes below are used instead.
					if (!AllowCertStorage && !FRemoteSigningMode)
						throw new EElPDFAdvancedPublicKeySecurityHandlerError(721201, "No signing certificate found");
					if (!FIncludeRevocationInfoToAdbeAttribute)
						return 16384;
				}
				return 32764;
			}
			case 3 :
				return FPredefinedSignatureSize;
			default :
				if (!FIncludeRevocationInfoToAdbeAttribute)
					return 16384;
				return 32764;
		}
	}

	protected Date FValidationMoment;

	/**
	 * Returns a deep copy, so changing the result does not change the handler's event.
	 */
	public TSBPDFAfterSignEvent getOnAfterSign()
	{
		TSBPDFAfterSignEvent tempVar = new TSBPDFAfterSignEvent();
		FOnAfterSign.fpcDeepCopy(tempVar);
		return tempVar;
	}
	public TSBPDFBeforeSignEvent getOnBeforeSign()
	{
		TSBPDFBeforeSignEvent tempVar = new TSBPDFBeforeSignEvent();
		FOnBeforeSign.fpcDeepCopy(tempVar);
		return tempVar;
	}

	protected TElClientTSPInfo FDocTimestamp;
	protected boolean FCMSLoaded;
	protected String FValidationMessage;
	protected TSBCMSAdvancedSignatureValidity FValidationDetails;
	protected boolean FIncludeRevocationInfoToAdbeAttribute;
	protected boolean FOfflineMode;
	protected TElPDFPublicKeyRevocationInfo FCollectedRevocationInfo;
	protected boolean FDeepValidation;
	protected TElPDFPublicKeyRevocationInfo FCustomRevocationInfo;
	protected boolean FIgnoreChainValidationErrors;
	protected boolean FForceCompleteChainValidation;
	protected boolean FLegacyNonDetachedSig;
	protected int FPAdESOptions;
	protected TSBPAdESSignatureSizeEstimationStrategy FSignatureSizeEstimationStrategy;

	public TSBCMSAdvancedSignatureValidity getValidationDetails()
	{
		return FValidationDetails;
	}

	public String getValidationMessage()
	{
		return FValidationMessage;
	}

	public boolean getIncludeRevocationInfoToAdbeAttribute()
	{
		return FIncludeRevocationInfoToAdbeAttribute;
	}

	public boolean getOfflineMode()
	{
		return FOfflineMode;
	}

	public TSBPDFCertValidatorFinishedEvent getOnCertValidatorFinished()
	{
		TSBPDFCertValidatorFinishedEvent tempVar = new TSBPDFCertValidatorFinishedEvent();
		FOnCertValidatorFinished.fpcDeepCopy(tempVar);
		return tempVar;
	}

	public TSBPDFCertValidatorPreparedEvent getOnCertValidatorPrepared()
	{
		TSBPDFCertValidatorPreparedEvent tempVar = new TSBPDFCertValidatorPreparedEvent();
		FOnCertValidatorPrepared.fpcDeepCopy(tempVar);
		return tempVar;
	}

	public boolean getAutoCollectRevocationInfo()
	{
		return FAutoCollectRevocationInfo;
	}

	public boolean getCollectRevInfoForTimestamps()
	{
		return FCollectRevInfoForTimestamps;
	}

	public TElPDFPublicKeyRevocationInfo getCustomRevocationInfo()
	{
		return FCustomRevocationInfo;
	}


	public boolean getDeepValidation()
	{
		return FDeepValidation;
	}

	public int getPAdESOptions()
	{
		return FPAdESOptions;
	}

	public TElClientTSPInfo getDocumentTimestamp()
	{
		return FDocTimestamp;
	}

	public int getPredefinedSignatureSize()
	{
		return FPredefinedSignatureSize;
	}

	public boolean getRemoteSigningMode()
	{
		return FRemoteSigningMode;
	}

	public boolean getReuseCollectedRevocationInfo()
	{
		return FReuseCollectedRevocationInfo;
	}

	public TSBPAdESExtensionIdentifierMode getExtensionIdentifierMode()
	{
		return FExtensionIdentifierMode;
	}

	public boolean getForceCompleteChainValidation()
	{
		return FForceCompleteChainValidation;
	}

	public boolean getIgnoreChainValidationErrors()
	{
		return FIgnoreChainValidationErrors;
	}

	public final TElPDFPublicKeyRevocationInfo getDSSRevocationInfo()
	{
		if (FDocument == null)
			return null;
		else
			return FDocument.getDSSRevocationInfo();
	}

	public TElSignedCMSMessage getCMS()
	{
		return FCMS;
	}

	public Date getValidationMoment()
	{
		return FValidationMoment;
	}

	public TSBPAdESSignatureType getPAdESSignatureType()
	{
		return FPAdESSignatureType;
	}

	public TSBPAdESSignatureSizeEstimationStrategy getSignatureSizeEstimationStrategy()
	{
		return FSignatureSizeEstimationStrategy;
	}

	@Override
	public byte[] extractAsyncData(TElDCAsyncState asyncState)
	{
		return TElCMSSignature.extractAdditionalDataFromAsyncState(TElCMSSignature.class, asyncState);
	}

	public TSBPDFRemoteSignEvent getOnRemoteSign()
	{
		TSBPDFRemoteSignEvent tempVar = new TSBPDFRemoteSignEvent();
		FOnRemoteSign.fpcDeepCopy(tempVar);
		return tempVar;
	}

	public final int getRemoteSigningCertIndex()
	{
		return getRemoteSigningParams().getCertificateIndex();
	}

	/**
	 * Created on first access, so getRemoteSigningCertIndex never sees null; finalizeHandler frees
	 * it.
	 */
	public final TElRemoteSigningParams getRemoteSigningParams()
	{
		if (FRemoteSigningParams == null)
			FRemoteSigningParams = new TElRemoteSigningParams();

		return FRemoteSigningParams;
	}

	@Override
	public boolean getSignatureInfo(String[] CertInfo, String[] Algorithm, String[] OtherInfo)
	{
		// Only signature type ordinals 0 and 1 report info; other types blank all three outputs
		// and return false.
		if ((getPAdESSignatureType().fpcOrdinal() != 0) && (getPAdESSignatureType().fpcOrdinal() != 1))
		{
			CertInfo[0] = "";
			Algorithm[0] = "";
			OtherInfo[0] = "";
			return false;
		}
		else
			return super.getSignatureInfo(CertInfo,Algorithm,OtherInfo);
	}

	/**
	 * Fires only when a handler is assigned; with none the call does nothing.
	 */
	public final void doAfterSign(TElSignedCMSMessage SignedCMSMessage)
	{
		if (FOnAfterSign.method.code != null)
			FOnAfterSign.invoke(this, SignedCMSMessage);
	}

	public final void doBeforeSign(TElSignedCMSMessage CMSToSign)
	{
		if (FOnBeforeSign.method.code != null)
			FOnBeforeSign.invoke(this, CMSToSign);
	}

	public final void doCertValidatorFinished(TElX509CertificateValidator CertValidator, TElX509Certificate Certificate, 
		TSBCertificateValidity Validity, int ValidationFlags)
	{
		if (FOnCertValidatorFinished.method.code != null)
			FOnCertValidatorFinished.invoke(this, CertValidator, Certificate, Validity, ValidationFlags);
	}

	public final void doCertValidatorPrepared(TElX509CertificateValidator[] CertValidator, TElX509Certificate Certificate, 
		TSBBoolean DoDefault)
	{
		// DoDefault starts true and turns false only when the handler returns a different
		// validator instance.
		TSBBoolean.assign(true).fpcDeepCopy(DoDefault);
		TElX509CertificateValidator current = CertValidator[0];
		if (FOnCertValidatorPrepared.method.code != null)
		{
			TElX509CertificateValidator validtr = FOnCertValidatorPrepared.invoke(this, current, Certificate);
			// The replaced validator is freed before the new one is stored, so callers must not
			// keep references to the old one.
			if (CertValidator[0] != validtr)
			{
				Object[] ref = {CertValidator[0]};
				SBUtils.freeAndNil(ref);
				CertValidator[0] = (TElX509CertificateValidator) ref[0];
				CertValidator[0] = validtr;
				TSBBoolean.assign(false).fpcDeepCopy(DoDefault);
			}
		}
	}

	@Override
	public TElX509Certificate getSignerCertificate()
	{
		// Only signature 0 is consulted; the result is null when the CMS has no signatures or no
		// certificate store.
		TElX509Certificate result = null;
		TElCustomCertStorage certs = FCMS.getCertificates();
		if ((FCMS.getSignatureCount() > 0) && (certs != null))
			result = getSigningCertificate(FCMS.getSignature(0), certs);
		return result;
	}

	/**
	 * Finds the certificate whose issuer RDN and serial number match the signer identifier of cms.
	 * Returns null when nothing matches. The returned object belongs to StorageToSearch.
	 */
	public final TElX509Certificate getSigningCertificate(TElCMSSignature cms, TElCustomCertStorage StorageToSearch)
	{
		TElX509Certificate result = null;
		TElCertificateLookup certLookup = new TElCertificateLookup(null);
		try
		{
			certLookup.setCriteria(1025);
			certLookup.getIssuerRDN().assign(cms.getSigner().getIssuer());
			// The lookup receives a copy of the serial number, not the signer's own array.
			certLookup.setSerialNumber(SBUtils.cloneArray(cms.getSigner().getSerialNumber()));
			certLookup.setOptions((short) 3);
			int Index = StorageToSearch.findFirst(certLookup);
			if (Index >= 0)
				result = StorageToSearch.getCertificate(Index);
			else
				result = null;
		}
		finally
		{
			// The lookup is freed on every path, including when findFirst throws.
			Object[] ref = {certLookup};
			SBUtils.freeAndNil(ref);
			certLookup = (TElCertificateLookup) ref[0];
		}
		return result;
	}

}
