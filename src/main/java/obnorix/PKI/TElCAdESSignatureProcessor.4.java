package obnorix.PKI;

import app.crypto.support.DestructibleObject;

import java.util.Date;

import obnorix.Base.ArrayList;
import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCustomCertStorage;
import obnorix.Base.TElCustomTSPClient;
import obnorix.Base.TElRemoteSigningParams;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBCMSAdvancedSignatureValidity;
import obnorix.Base.TSBCertificateValidity;

/**
 * Wraps one CMS signature and its signed message. The upgrade methods run their checks in a fixed
 * order and throw EElCAdESSignatureProcessorError with a numeric code. The is* checks OR bits into
 * FCompatibilityErrors, and no shown method clears them.
 */
public class TElCAdESSignatureProcessor extends TSBBaseObject
{
	/**
	 * Event holders are created eagerly, so reading method.handler never dereferences a null
	 * event.
	 */
	protected TSBCAdESBeforeAddValidationTimestampEvent FOnBeforeAddValidationTimestamp = new TSBCAdESBeforeAddValidationTimestampEvent();
	protected TSBCAdESRemoteSignEvent FOnRemoteSign = new TSBCAdESRemoteSignEvent();

	protected TElCMSSignature FSignature;
	protected TElSignedCMSMessage FCMS;
	protected boolean FForceSigningCertificateV2;
	protected boolean FForceCompleteChainValidation;
	protected Date FValidationMoment;
	protected boolean FIgnoreChainValidationErrors;
	protected boolean FIgnoreSigValidationErrors;
	protected TElCAdESRevocationInfo FCustomRevocationInfo;
	protected TElCAdESRevocationInfo FCachedRevocationInfo;
	protected boolean FDeepTimestampValidation;
	protected boolean FDeepCountersignatureValidation;
	protected TSBCMSAdvancedSignatureValidity FLastValidationResult;
	protected ArrayList FKnownCertValidations;
	protected TElCustomCertStorage FTrustedCertificates;
	protected boolean FPerformRevocationCheck;
	protected boolean FOfflineMode;
	protected boolean FAllowPartialValidationInfo;
	protected boolean FSkipValidationTimestampedSignatures;
	protected int FGracePeriod;
	protected boolean FReportInvalidTimestamps;
	protected boolean FAddReferenceToSigningCert;
	protected boolean FAddReferencesToIrrevocableCerts;
	protected boolean FAddReferencesToAllUsedCertsAndRevInfo;
	protected boolean FUseArchivalTimestampV3;
	protected TElATSHashIndexProcessor FCurrATSHashIndexProcessor;
	protected TElRemoteSigningParams FRemoteSigningParams;
	protected boolean FRemoteSigningMode;
	protected int FCompatibilityErrors;
	protected TSBCertificateValidity FLastCertificateValidity;
	protected int FLastCertificateValidityReason;
	protected String FLastValidatorLog;

	/**
	 * res[0] receives the handler's output. With no handler, res[0] is left untouched and the
	 * callback still reports true.
	 */
	public final boolean remoteSignCallback(DestructibleObject sender, DestructibleObject fields, byte[] data, byte[][] res)
	{
		if (FOnRemoteSign.method.handler != null)
		{
			res[0] = FOnRemoteSign.invoke(this, data);
		}
		return true;
	}

	public final void updateValidationInformation(boolean validate, boolean garbageCollect)
	{
		updateValidationInformation(validate, garbageCollect, false);
	}

	public final void upgradeToA(TElCustomTSPClient tsp)
	{
		TSBCAdESSignatureValidity sv = TSBCAdESSignatureValidity.asvValid;
		TSBCMSTimestampType timestampType = TSBCMSTimestampType.cvtGeneric;

		// The level check runs before the tsp and signature checks, so an unreachable level is
		// reported with 9482 first.
		if (!canUpgradeToA())
			throw new EElCAdESSignatureProcessorError(9482, "Signature cannot be upgraded to the specified level");

		if (tsp == null)
			throw new EElCAdESSignatureProcessorError(9476, "No timestamping service details were provided, cannot add a timestamp");

		if (FSignature == null)
			throw new EElCAdESSignatureProcessorError(9474, "No signature object found");

		// Only a signature whose state ordinal is 0 may be upgraded.
		if (FSignature.getState().fpcOrdinal() != 0)
			throw new EElCAdESSignatureProcessorError(9481, "Bad signature state");

		// Chain validation is skipped when the signature is already timestamped XL. The ignore
		// flag is tested last, so validation still runs even when its failure will be ignored.
		if ((!isTimestampedXL()) && (performCompleteChainValidation(true, true, false, false).fpcOrdinal() != 0) && (!FIgnoreChainValidationErrors))
			throw new EElCAdESSignatureProcessorError(9479, "Collected validation information is not complete");

		// FUseArchivalTimestampV3 defaults to true in the constructor, so archive v3 timestamps
		// are used unless it is changed.
		if (!FUseArchivalTimestampV3)
			timestampType = TSBCMSTimestampType.cvtArchive2;
		else
			timestampType = TSBCMSTimestampType.cvtArchive3;
		// The handler runs before the timestamp is added and receives the chosen type and TSP
		// client.
		if (FOnBeforeAddValidationTimestamp.method.handler != null)
			FOnBeforeAddValidationTimestamp.invoke(this, FSignature, timestampType, tsp);
		FSignature.addValidationTimestamp(tsp, timestampType);
	}

	public final void upgradeToBaselineLTA(TElCustomTSPClient tsp)
	{
		upgradeToBaselineLTA(null, tsp);
	}

	public final void upgradeToExtendedA(TElCustomTSPClient tsp)
	{
		upgradeToExtendedA(null, tsp);
	}

	public final void upgradeToC()
	{
		upgradeToC(false);
	}

	public final void upgradeToX(TElCustomTSPClient tsp)
	{
		upgradeToXType1(tsp);
	}

	public final void upgradeToXType1(TElCustomTSPClient tsp)
	{
		if (!canUpgradeToX())
			throw new EElCAdESSignatureProcessorError(9482, "Signature cannot be upgraded to the specified level");

		if (FSignature == null)
			throw new EElCAdESSignatureProcessorError(9474, "No signature object found");

		if (FSignature.getState().fpcOrdinal() != 0)
			throw new EElCAdESSignatureProcessorError(9481, "Bad signature state");

		if (tsp == null)
			throw new EElCAdESSignatureProcessorError(9476, "No timestamping service details were provided, cannot add a timestamp");

		// An X upgrade first brings the signature to C if needed, so the ESC timestamp covers the
		// complete refs. Type 2 differs only in using cvtCertsAndCRLs.
		if (!isC())
			upgradeToC(false);
		if (FOnBeforeAddValidationTimestamp.method.handler != null)
			FOnBeforeAddValidationTimestamp.invoke(this, FSignature, TSBCMSTimestampType.cvtESC, tsp);
		FSignature.addValidationTimestamp(tsp, TSBCMSTimestampType.cvtESC);
	}

	public final void upgradeToXType2(TElCustomTSPClient tsp)
	{
		if (!canUpgradeToX())
			throw new EElCAdESSignatureProcessorError(9482, "Signature cannot be upgraded to the specified level");

		if (FSignature == null)
			throw new EElCAdESSignatureProcessorError(9474, "No signature object found");

		if (FSignature.getState().fpcOrdinal() != 0)
			throw new EElCAdESSignatureProcessorError(9481, "Bad signature state");

		if (tsp == null)
			throw new EElCAdESSignatureProcessorError(9476, "No timestamping service details were provided, cannot add a timestamp");

		if (!isC())
			upgradeToC(false);
		if (FOnBeforeAddValidationTimestamp.method.handler != null)
			FOnBeforeAddValidationTimestamp.invoke(this, FSignature, TSBCMSTimestampType.cvtCertsAndCRLs, tsp);
		FSignature.addValidationTimestamp(tsp, TSBCMSTimestampType.cvtCertsAndCRLs);
	}

	public final void upgradeToXLBase()
	{
		if (!canUpgradeToXL())
			throw new EElCAdESSignatureProcessorError(9482, "Signature cannot be upgraded to the specified level");

		if (FSignature == null)
			throw new EElCAdESSignatureProcessorError(9474, "No signature object found");

		if (FSignature.getState().fpcOrdinal() != 0)
			throw new EElCAdESSignatureProcessorError(9481, "Bad signature state");

		// Re-runs the C upgrade with values when refs, certificate values or revocation values are
		// missing. This XL variant adds no timestamp and needs no TSP client.
		if ((!isC()) || (FSignature.getCertificateValues().getCount() <= 0) || (!FSignature.getRevocationValues().getIncluded()))
			upgradeToC(true); 
	}

	public final void upgradeToXL(TElCustomTSPClient tsp)
	{
		upgradeToXLType1(tsp);
	}

	public final void upgradeToXLType1(TElCustomTSPClient tsp)
	{
		if (!canUpgradeToXL())
			throw new EElCAdESSignatureProcessorError(9482, "Signature cannot be upgraded to the specified level");

		if (FSignature == null)
			throw new EElCAdESSignatureProcessorError(9474, "No signature object found");

		if (FSignature.getState().fpcOrdinal() != 0)
			throw new EElCAdESSignatureProcessorError(9481, "Bad signature state");

		if (tsp == null)
			throw new EElCAdESSignatureProcessorError(9476, "No timestamping service details were provided, cannot add a timestamp");

		// Same value completion as upgradeToXLBase, followed by an ESC timestamp. Type 2 uses
		// cvtCertsAndCRLs instead.
		if ((!isC()) || (FSignature.getCertificateValues().getCount() <= 0) || (!FSignature.getRevocationValues().getIncluded()))
			upgradeToC(true); 
		if (FOnBeforeAddValidationTimestamp.method.handler != null)
			FOnBeforeAddValidationTimestamp.invoke(this, FSignature, TSBCMSTimestampType.cvtESC, tsp);
		FSignature.addValidationTimestamp(tsp, TSBCMSTimestampType.cvtESC);
	}

	public final void upgradeToXLType2(TElCustomTSPClient tsp)
	{
		if (!canUpgradeToXL())
			throw new EElCAdESSignatureProcessorError(9482, "Signature cannot be upgraded to the specified level");

		if (FSignature == null)
			throw new EElCAdESSignatureProcessorError(9474, "No signature object found");

		if (FSignature.getState().fpcOrdinal() != 0)
			throw new EElCAdESSignatureProcessorError(9481, "Bad signature state");

		if (tsp == null)
			throw new EElCAdESSignatureProcessorError(9476, "No timestamping service details were provided, cannot add a timestamp");

		if ((!isC()) || (FSignature.getCertificateValues().getCount() <= 0) || (!FSignature.getRevocationValues().getIncluded()))
			upgradeToC(true); 
		if (FOnBeforeAddValidationTimestamp.method.handler != null)
			FOnBeforeAddValidationTimestamp.invoke(this, FSignature, TSBCMSTimestampType.cvtCertsAndCRLs, tsp);
		FSignature.addValidationTimestamp(tsp, TSBCMSTimestampType.cvtCertsAndCRLs);
	}

	public final TSBCAdESSignatureValidity validate()
	{
		TSBCAdESSignatureValidity result = TSBCAdESSignatureValidity.asvValid;
		try
		{
			result = performCompleteChainValidation(false, false, false, false);
		}
		catch (Exception e)
		{
			// Only exceptions the default handler asks to propagate are rethrown. Any other
			// exception turns the result into asvIncomplete instead of escaping.
			if (SBBaseClasses.defaultExceptionHandler(e, getInternalObjectID()))
				throw e;
			result = TSBCAdESSignatureValidity.asvIncomplete;
		}
		return result;
	}

	public TElCAdESSignatureProcessor(TElCMSSignature signature)
	{
		super();
		FSignature = signature; 
		// signature must be non-null, because it is dereferenced immediately.
		FCMS = signature.getSignedCMSMessage();
		FForceSigningCertificateV2 = true;
		FForceCompleteChainValidation = true;
		// An empty date leaves the validation moment unset.
		FValidationMoment = SBDateUtils.emptyDateTime();
		FIgnoreChainValidationErrors = false;
		FIgnoreSigValidationErrors = false;
		FCustomRevocationInfo = new TElCAdESRevocationInfo();
		FCachedRevocationInfo = new TElCAdESRevocationInfo();
		FDeepTimestampValidation = true;
		FDeepCountersignatureValidation = true;
		// Stays casvUnknown until a validation stores a result.
		FLastValidationResult = TSBCMSAdvancedSignatureValidity.casvUnknown;
		FKnownCertValidations = new ArrayList();
		FTrustedCertificates = null;
		FPerformRevocationCheck = true;
		FOfflineMode = false;
		FAllowPartialValidationInfo = false;
		FSkipValidationTimestampedSignatures = true;
		// A grace period of 0 adds no delay.
		FGracePeriod = 0;
		FReportInvalidTimestamps = true;
		FAddReferenceToSigningCert = false;
		FAddReferencesToIrrevocableCerts = false;
		FAddReferencesToAllUsedCertsAndRevInfo = false;
		FUseArchivalTimestampV3 = true;
		FCurrATSHashIndexProcessor = null;
		FRemoteSigningParams = new TElRemoteSigningParams();
		FRemoteSigningMode = false;
		FCompatibilityErrors = 0;
		FLastCertificateValidity = TSBCertificateValidity.cvChainUnvalidated;
		FLastCertificateValidityReason = 0;
		// Starts empty rather than null, so callers can read it before any validation.
		FLastValidatorLog = "";
	}

	public final void createBES(TElX509Certificate signer, TElCustomCertStorage fields)
	{
		createBES(signer, fields, SBUtils.emptyArray());
	}

	/**
	 * The extended and baseline names are aliases with identical behaviour to the plain creation
	 * method.
	 */
	public final void createExtendedBES(TElX509Certificate signer, TElCustomCertStorage fields)
	{
		createBES(signer, fields);
	}

	public final void createBaselineB(TElX509Certificate signer, TElCustomCertStorage fields)
	{
		createBES(signer, fields);
	}

	public final void createEPES(TElX509Certificate signer, byte[] policyIdentifier, int policyHashAlgorithm, byte[] policyHash)
	{
		createEPES(signer, SBUtils.emptyArray(), policyIdentifier, policyHashAlgorithm, policyHash);
	}

	public final void createExtendedEPES(TElX509Certificate signer, byte[] policyIdentifier, int policyHashAlgorithm, byte[] policyHash)
	{
		createEPES(signer, policyIdentifier, policyHashAlgorithm, policyHash);
	}

	public final void createT(TElX509Certificate signer, TElCustomTSPClient tsp)
	{
		createT(signer, null, SBUtils.emptyArray(), tsp);
	}

	public final void createExtendedT(TElX509Certificate signer, TElCustomTSPClient tsp)
	{
		createT(signer, tsp);
	}

	public final void createBaselineT(TElX509Certificate signer, TElCustomTSPClient tsp)
	{
		createT(signer, tsp);
	}

	public final void createC(TElX509Certificate signer, TElCustomTSPClient tsp)
	{
		createC(signer, null, SBUtils.emptyArray(), tsp, false);
	}

	public final void createExtendedC(TElX509Certificate signer, TElCustomTSPClient tsp)
	{
		createC(signer, tsp);
	}

	/**
	 * Plain X and XL creation map to their Type 1 variants.
	 */
	public final void createX(TElX509Certificate s, TElCustomTSPClient t, TElCustomTSPClient a)
	{
		createXType1(s, t, a);
	}

	public final void createXType1(TElX509Certificate s, TElCustomTSPClient t, TElCustomTSPClient a)
	{
		createXType1(s, null, SBUtils.emptyArray(), t, a);
	}

	public final void createXType2(TElX509Certificate s, TElCustomTSPClient t, TElCustomTSPClient a)
	{
		createXType2(s, null, SBUtils.emptyArray(), t, a);
	}

	public final void createExtendedX(TElX509Certificate signer, TElCustomTSPClient tsp1, TElCustomTSPClient tsp2)
	{
		createX(signer, tsp1, tsp2);
	}

	public final void createExtendedXType1(TElX509Certificate signer, TElCustomTSPClient tsp1, TElCustomTSPClient tsp2)
	{
		createXType1(signer, tsp1, tsp2);
	}

	public final void createExtendedXType2(TElX509Certificate signer, TElCustomTSPClient tsp1, TElCustomTSPClient tsp2)
	{
		createXType2(signer, tsp1, tsp2);
	}

	public final void createXL(TElX509Certificate s, TElCustomTSPClient t, TElCustomTSPClient a)
	{
		createXLType1(s, t, a);
	}

	public final void createXLType1(TElX509Certificate s, TElCustomTSPClient t, TElCustomTSPClient a)
	{
		createXLType1(s, null, SBUtils.emptyArray(), t, a);
	}

	public final void createXLType2(TElX509Certificate s, TElCustomTSPClient t, TElCustomTSPClient a)
	{
		createXLType2(s, null, SBUtils.emptyArray(), t, a);
	}

	public final void createExtendedXL(TElX509Certificate signer, TElCustomTSPClient tsp1, TElCustomTSPClient tsp2)
	{
		createXL(signer, tsp1, tsp2);
	}

	public final void createExtendedXLType1(TElX509Certificate signer, TElCustomTSPClient tsp1, TElCustomTSPClient tsp2)
	{
		createXLType1(signer, tsp1, tsp2);
	}

	public final void createExtendedXLType2(TElX509Certificate signer, TElCustomTSPClient tsp1, TElCustomTSPClient tsp2)
	{
		createXLType2(signer, tsp1, tsp2);
	}

	public final void createXLBase(TElX509Certificate signer, TElCustomTSPClient tsp)
	{
		// XL base is built through createC with the final flag true, matching upgradeToC(true) in
		// upgradeToXLBase.
		createC(signer, null, SBUtils.emptyArray(), tsp, true);
	}

	public final void createExtendedXLBase(TElX509Certificate signer, TElCustomTSPClient tsp)
	{
		createXLBase(signer, tsp);
	}

	public final void createBaselineLT(TElX509Certificate signer, TElCustomTSPClient tsp)
	{
		createBaselineLT(signer, null, SBUtils.emptyArray(), tsp);
	}

	public final void createBaselineLTA(TElX509Certificate signer, TElCustomTSPClient tsp1, TElCustomTSPClient tsp2)
	{
		// null is passed for the second argument, as the other shortcuts do.
		createBaselineLTA(signer, null, tsp1, tsp2);
	}

	public final void createExtendedA(TElX509Certificate signer, TElCustomTSPClient tsp1, TElCustomTSPClient tsp2)
	{
		createExtendedA(signer, null, tsp1, tsp2);
	}
	
	public final boolean isA(boolean completeness)
	{
		boolean result = isT();
		if (!FSignature.getCertificateRefs().getIncluded())
		{
			// 0x80 >>> 1 is 0x40, the bit for missing certificate refs. It stays distinct from
			// 0x80, which marks missing revocation refs.
			FCompatibilityErrors |= (0x80 >>> 1);
			result = false;
		}
		if (!FSignature.getRevocationRefs().getIncluded())
		{
			FCompatibilityErrors |= 0x80;
			result = false;
		}
		// Sets 0x100 when this comparison holds. It is independent of the refs bits above.
		if (~FSignature.getCertificateValues().getCount() == 0)
		{
			FCompatibilityErrors |= 0x100;
			result = false;
		}
		if (!FSignature.getRevocationValues().getIncluded())
		{
			FCompatibilityErrors |= 0x200;
			result = false;
		}
		boolean found = false;
		// a timestamp with type ordinal 3..5 is required
		for (int i = 0; i <= FSignature.getValidationTimestampCount() - 1; i++)
		{
			int typeOrdinal = FSignature.getValidationTimestamp(i).getTimestampType().fpcOrdinal();
			if ((typeOrdinal >= 3) && (typeOrdinal <= 5))
			{
				found = true;
				break;
			}
		}
		if (!found)
		{
			// Uses the same bit as the missing ordinal 5 timestamp in isBaselineLTA, so the bit
			// alone does not tell which check set it.
			FCompatibilityErrors |= 0x800;
			result = false;
		}
		// The costly completeness check runs only when every structural check passed. Bit 0x2000
		// therefore marks only a completeness failure.
		if (result && completeness)
		{
			result = checkCompletenessOfValidationInfo(true, true, false, false, false, getXLValidationMoment());
			if (!result) FCompatibilityErrors |= 0x2000;
		}
		return result;
	}

	public final boolean isExtendedA(boolean completeness)
	{
		return isA(completeness);
	}

	public final boolean isBaselineLTA(boolean completeness)
	{
		// Starts from the LT result, and LT already flags any validation timestamp whose ordinal
		// is not 5. So LTA needs all validation timestamps to be ordinal 5, and this loop adds
		// that at least one exists.
		boolean result = isBaselineLT(completeness);
		boolean found = false;
		for (int i = 0; i <= FSignature.getValidationTimestampCount() - 1; i++)
			if (FSignature.getValidationTimestamp(i).getTimestampType().fpcOrdinal() == 5)
			{
				found = true;
				break;
			}
		if (!found)
		{
			FCompatibilityErrors |= 0x800;
			result = false;
		}
		return result;
	}

	public final boolean isBaselineLT(boolean completeness)
	{
		boolean result = isBaselineT();
		// Baseline LT must not carry the extended attributes. Any certificate or revocation refs
		// or values set 0x1000.
		if ((FSignature.getCertificateRefs().getIncluded()) || 
			(FSignature.getRevocationRefs().getIncluded()) ||
			(FSignature.getCertificateValues().getCount() > 0) ||
			(FSignature.getRevocationValues().getIncluded()))
		{
			FCompatibilityErrors |= 0x1000;
			result = false;
		}
		// There is no break, so 0x1000 may be ORed several times, which changes nothing.
		for (int i = 0; i <= FSignature.getValidationTimestampCount() - 1; i++)
			if (FSignature.getValidationTimestamp(i).getTimestampType().fpcOrdinal() != 5)
			{
				FCompatibilityErrors |= 0x1000;
				result = false;
			}
		if (result && completeness)
		{
			// Same as the A completeness check except the fifth flag, which only the baseline path
			// sets.
			result = checkCompletenessOfValidationInfo(true, true, false, false, true, getXLValidationMoment());
			if (!result) FCompatibilityErrors |= 0x2000;
		}
		return result;
	}

	public final boolean isC(boolean completeness)
	{
		boolean result = isT();
		if (!FSignature.getCertificateRefs().getIncluded())
		{
			FCompatibilityErrors |= (0x80 >>> 1);
			result = false;
		}
		if (!FSignature.getRevocationRefs().getIncluded())
		{
			FCompatibilityErrors |= 0x80;
			result = false;
		}
		if (result && completeness)
		{
			result = checkCompletenessOfValidationInfo(true, false, false, false, false, getXLValidationMoment());
			if (!result) FCompatibilityErrors |= 0x2000;
		}
		return result;
	}

	public final boolean isExtendedC(boolean completeness)
	{
		return isC(completeness);
	}

	public final boolean isExtendedX(boolean completeness)
	{
		return isX(completeness);
	}

	public final boolean isExtendedXL(boolean completeness)
	{
		return isXL(completeness);
	}

	public final boolean isExtendedXLType1(boolean completeness)
	{
		return isXLType1(completeness);
	}

	public final boolean isExtendedXLType2(boolean completeness)
	{
		return isXLType2(completeness);
	}

	public final boolean isExtendedXType1(boolean completeness)
	{
		return isXType1(completeness);
	}

	public final boolean isExtendedXType2(boolean completeness)
	{
		return isXType2(completeness);
	}

	public final boolean isTimestampedExtendedXL(boolean completeness)
	{
		return isTimestampedXL(completeness);
	}

}
