package obnorix.PKI;

import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBConstants;
import obnorix.Base.SBThreading;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCustomCertStorage;
import obnorix.Base.TElCustomTSPClient;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TSBBaseObject;

public class TElCAdESSignatureProcessor extends TSBBaseObject
{
	protected TSBCAdESBeforeAddTimestampEvent FOnBeforeAddTimestamp = new TSBCAdESBeforeAddTimestampEvent();
	protected TSBCAdESBeforeAddValidationTimestampEvent FOnBeforeAddValidationTimestamp = new TSBCAdESBeforeAddValidationTimestampEvent();
	protected TElCMSSignature FSignature;
	protected TElSignedCMSMessage FCMS;
	protected boolean FIgnoreChainValidationErrors;
	protected TElCAdESRevocationInfo FCustomRevocationInfo;
	protected TElCAdESRevocationInfo FCachedRevocationInfo;
	protected obnorix.Base.ArrayList FKnownCertValidations;
	protected obnorix.Base.TElCustomCertStorage FTrustedCertificates;
	protected int FGracePeriod;
	protected boolean FReportInvalidTimestamps;
	protected TElATSHashIndexProcessor FCurrATSHashIndexProcessor;
	protected obnorix.Base.TElRemoteSigningParams FRemoteSigningParams;
	protected int FCompatibilityErrors;

	/**
	 * Every structural check runs even after one fails, so FCompatibilityErrors collects all
	 * missing-part bits, not just the first. Bits are only OR-ed in and never cleared here, so
	 * they build up across calls.
	 */
	public final boolean isTimestampedXL(boolean checkCompleteness)
	{
		boolean result;
		boolean Valid;

		Valid = isT();
		result = false;

		if (!FSignature.getCertificateRefs().getIncluded())
		{
			FCompatibilityErrors |= 0x40;
			Valid = false;
		}

		if (!FSignature.getRevocationRefs().getIncluded())
		{
			FCompatibilityErrors |= 0x80;
			Valid = false;
		}

		if (FSignature.getCertificateValues().getCount() < 1)
		{
			FCompatibilityErrors |= 0x100;
			Valid = false;
		}

		if (!FSignature.getRevocationValues().getIncluded())
		{
			FCompatibilityErrors |= 0x200;
			Valid = false;
		}

		// a validation timestamp of type 1 or type 2 is required
		boolean found = false;
		int i = 0;
		// With no validation timestamps, stop is -1 and the loop body never runs.
		int stop = FSignature.getValidationTimestampCount() - 1;
		if (i <= stop)
		{
			do
			{
				int timestampType = FSignature.getValidationTimestamp(i).getTimestampType().fpcOrdinal();
				if (timestampType == 1 || timestampType == 2)
				{
					found = true;
					break;
				}
				i++;
			}
			while (i <= stop);
		}

		if (found)
		{
			result = Valid;
		}
		else
			FCompatibilityErrors |= 0x400;

		// The completeness check runs only when all structural checks and the timestamp search
		// have passed, so bit 0x2000 is never set together with a structural failure from this
		// call.
		if (!result)
			return result;

		if (checkCompleteness)
		{
			result = checkCompletenessOfValidationInfo(true, true, false, 
				false, false, getXLValidationMoment());

			if (!result)
				FCompatibilityErrors |= 0x2000;
		}

		return result;
	}

	/**
	 * isC runs first and may set its own bits. Its result is returned only if a type 1 or 2
	 * validation timestamp exists; otherwise the result is false with bit 0x400.
	 */
	public final boolean isX(boolean checkCompleteness)
	{
		boolean Valid;

		Valid = isC(checkCompleteness);

		// a validation timestamp of type 1 or type 2 is required
		int i = 0;
		int stop = FSignature.getValidationTimestampCount() - 1;
		if (i <= stop)
		{
			do
			{
				int timestampType = FSignature.getValidationTimestamp(i).getTimestampType().fpcOrdinal();
				if (timestampType == 1 || timestampType == 2)
					return Valid;
				i++;
			}
			while (i <= stop);
		}

		FCompatibilityErrors |= 0x400;
		return false;
	}

	/**
	 * Same structural checks as isTimestampedXL, but no validation timestamp is required.
	 */
	public final boolean isXL(boolean checkCompleteness)
	{
		boolean result;
		boolean Valid;

		Valid = isT();
		result = false;

		if (!FSignature.getCertificateRefs().getIncluded())
		{
			FCompatibilityErrors |= 0x40;
			Valid = false;
		}

		if (!FSignature.getRevocationRefs().getIncluded())
		{
			FCompatibilityErrors |= 0x80;
			Valid = false;
		}

		if (FSignature.getCertificateValues().getCount() < 1)
		{
			FCompatibilityErrors |= 0x100;
			Valid = false;
		}

		// Bit 0x200 is set only when revocation values are absent. The earlier failures still make
		// the result false through Valid.
		if (FSignature.getRevocationValues().getIncluded())
		{
			result = Valid;
		}
		else
			FCompatibilityErrors |= 0x200;

		if (!result)
			return result;

		if (checkCompleteness)
		{
			result = checkCompletenessOfValidationInfo(true, true, false, 
				false, false, getXLValidationMoment());

			if (!result)
				FCompatibilityErrors |= 0x2000;
		}

		return result;
	}

	public final boolean isXLType1(boolean checkCompleteness)
	{
		boolean result;
		boolean Valid;

		Valid = isT();
		result = false;

		if (!FSignature.getCertificateRefs().getIncluded())
		{
			FCompatibilityErrors |= 0x40;
			Valid = false;
		}

		if (!FSignature.getRevocationRefs().getIncluded())
		{
			FCompatibilityErrors |= 0x80;
			Valid = false;
		}

		if (FSignature.getCertificateValues().getCount() < 1)
		{
			FCompatibilityErrors |= 0x100;
			Valid = false;
		}

		if (!FSignature.getRevocationValues().getIncluded())
		{
			FCompatibilityErrors |= 0x200;
			Valid = false;
		}

		// a type 1 validation timestamp is required
		boolean found = false;
		int i = 0;
		int stop = FSignature.getValidationTimestampCount() - 1;
		if (i <= stop)
		{
			do
			{
				if (FSignature.getValidationTimestamp(i).getTimestampType().fpcOrdinal() == 1)
				{
					found = true;
					break;
				}
				i++;
			}
			while (i <= stop);
		}

		if (found)
		{
			result = Valid;
		}
		else
			FCompatibilityErrors |= 0x400;

		if (!result)
			return result;

		if (checkCompleteness)
		{
			result = checkCompletenessOfValidationInfo(true, true, false, 
				false, false, getXLValidationMoment());

			if (!result)
				FCompatibilityErrors |= 0x2000;
		}

		return result;
	}

	public final boolean isXLType2(boolean checkCompleteness)
	{
		boolean result;
		boolean Valid;

		Valid = isT();
		result = false;

		if (!FSignature.getCertificateRefs().getIncluded())
		{
			FCompatibilityErrors |= 0x40;
			Valid = false;
		}

		if (!FSignature.getRevocationRefs().getIncluded())
		{
			FCompatibilityErrors |= 0x80;
			Valid = false;
		}

		if (FSignature.getCertificateValues().getCount() < 1)
		{
			FCompatibilityErrors |= 0x100;
			Valid = false;
		}

		if (!FSignature.getRevocationValues().getIncluded())
		{
			FCompatibilityErrors |= 0x200;
			Valid = false;
		}

		// a type 2 validation timestamp is required
		boolean found = false;
		int i = 0;
		int stop = FSignature.getValidationTimestampCount() - 1;
		if (i <= stop)
		{
			do
			{
				if (FSignature.getValidationTimestamp(i).getTimestampType().fpcOrdinal() == 2)
				{
					found = true;
					break;
				}
				i++;
			}
			while (i <= stop);
		}

		if (found)
		{
			result = Valid;
		}
		else
			FCompatibilityErrors |= 0x400;

		if (!result)
			return result;

		if (checkCompleteness)
		{
			result = checkCompletenessOfValidationInfo(true, true, false, 
				false, false, getXLValidationMoment());

			if (!result)
				FCompatibilityErrors |= 0x2000;
		}

		return result;
	}

	public final boolean isXType1(boolean checkCompleteness)
	{
		boolean Valid;

		Valid = isC(checkCompleteness);

		int i = 0;
		int stop = FSignature.getValidationTimestampCount() - 1;
		if (i <= stop)
		{
			do
			{
				if (FSignature.getValidationTimestamp(i).getTimestampType().fpcOrdinal() == 1)
					return Valid;
				i++;
			}
			while (i <= stop);
		}

		FCompatibilityErrors |= 0x400;
		return false;
	}

	public final boolean isXType2(boolean checkCompleteness)
	{
		boolean Valid;

		Valid = isC(checkCompleteness);

		int i = 0;
		int stop = FSignature.getValidationTimestampCount() - 1;
		if (i <= stop)
		{
			do
			{
				if (FSignature.getValidationTimestamp(i).getTimestampType().fpcOrdinal() == 2)
					return Valid;
				i++;
			}
			while (i <= stop);
		}

		FCompatibilityErrors |= 0x400;
		return false;
	}

	public final void updateValidationInformation(boolean checkCertificates, boolean checkRevocation, boolean fullChainAnalysis)
	{
		TSBCAdESSignatureValidity valid;
		valid = TSBCAdESSignatureValidity.asvValid;

		if (null == FSignature)
			throw new EElCAdESSignatureProcessorError(9474, "No signature object found");

		// Collecting certificate or revocation data is refused once the signature is already X,
		// timestamped XL or A.
		if ((checkCertificates || checkRevocation) && (isX() || isTimestampedXL() 
			|| isA()))
		{
			throw new EElCAdESSignatureProcessorError(9482, "Signature cannot be upgraded to the specified level");
		}

		valid = performCompleteChainValidation(checkCertificates, checkRevocation, fullChainAnalysis, 
			false);

		// Any validity other than ordinal 0 fails, unless FIgnoreChainValidationErrors is set.
		if (valid.fpcOrdinal() != 0 && !FIgnoreChainValidationErrors)
			throw new EElCAdESSignatureProcessorError(9479, "Collected validation information is not complete");
	}

	public final void upgradeToA(TElCustomTSPClient timestampingClient, TElCustomTSPClient validationClient)
	{
		// The level check runs before anything is added, so a refused upgrade leaves the signature
		// unchanged.
		if (!canUpgradeToA())
			throw new EElCAdESSignatureProcessorError(9482, "Signature cannot be upgraded to the specified level");

		upgradeToXL(timestampingClient);
		upgradeToA(validationClient);
	}

	public final void upgradeToBaselineLTA(TElCustomTSPClient timestampingClient, TElCustomTSPClient validationClient)
	{
		TSBCAdESSignatureValidity valid;

		valid = TSBCAdESSignatureValidity.asvValid;

		if (!canUpgradeToBaselineLTA())
			throw new EElCAdESSignatureProcessorError(9482, "Signature cannot be upgraded to the specified level");

		if (null == FSignature)
			throw new EElCAdESSignatureProcessorError(9474, "No signature object found");

		if (FSignature.getState().fpcOrdinal() != 0)
			throw new EElCAdESSignatureProcessorError(9481, "Bad signature state");

		// A null timestampingClient skips the signature timestamp instead of failing.
		if (null != timestampingClient)
		{
			if (null != FOnBeforeAddTimestamp.method.code)
				FOnBeforeAddTimestamp.invoke(this, FSignature, timestampingClient);

			FSignature.addTimestamp(timestampingClient);
		}

		// Chain validation runs only when the signature is not yet baseline LT with complete
		// validation info.
		if (!isBaselineLT(true))
		{
			valid = performCompleteChainValidation(true, true, true, false);

			if (valid.fpcOrdinal() != 0 && !FIgnoreChainValidationErrors)
				throw new EElCAdESSignatureProcessorError(9479, "Collected validation information is not complete");
		}

		// The archive timestamp is added last, after the signature timestamp and the validation
		// data. The handler runs before it, with the same client.
		if (null != FOnBeforeAddValidationTimestamp.method.code)
			FOnBeforeAddValidationTimestamp.invoke(this, FSignature, TSBCMSTimestampType.cvtArchive3, validationClient);

		FSignature.addValidationTimestamp(validationClient, TSBCMSTimestampType.cvtArchive3);
	}

	public final void upgradeToC(TElCustomTSPClient timestampingClient)
	{
		if (!canUpgradeToC())
			throw new EElCAdESSignatureProcessorError(9482, "Signature cannot be upgraded to the specified level");

		// A signature timestamp is added only when missing, followed by the grace period wait
		// before validation data is collected.
		if (!isT())
		{
			upgradeToT(timestampingClient);
			allowGracePeriod();
		}

		upgradeToC(false);
	}

	public final void upgradeToExtendedA(TElCustomTSPClient timestampingClient, TElCustomTSPClient validationClient)
	{
		TSBCAdESSignatureValidity valid;

		valid = TSBCAdESSignatureValidity.asvValid;

		if (!canUpgradeToExtendedA())
			throw new EElCAdESSignatureProcessorError(9482, "Signature cannot be upgraded to the specified level");

		if (null == FSignature)
			throw new EElCAdESSignatureProcessorError(9474, "No signature object found");

		if (FSignature.getState().fpcOrdinal() != 0)
			throw new EElCAdESSignatureProcessorError(9481, "Bad signature state");

		if (null != timestampingClient)
		{
			if (null != FOnBeforeAddTimestamp.method.code)
				FOnBeforeAddTimestamp.invoke(this, FSignature, timestampingClient);

			FSignature.addTimestamp(timestampingClient);
		}

		if (!isTimestampedExtendedXL(true))
		{
			valid = performCompleteChainValidation(true, true, true, false);

			if (valid.fpcOrdinal() != 0 && !FIgnoreChainValidationErrors)
				throw new EElCAdESSignatureProcessorError(9479, "Collected validation information is not complete");
		}

		// A null validationClient is rejected only here, after the signature timestamp and the
		// validation data above have already been added to the signature.
		if (null == validationClient)
			throw new EElCAdESSignatureProcessorError(9476, 
				"No timestamping service details were provided, cannot add a timestamp");

		if (null != FOnBeforeAddValidationTimestamp.method.code)
			FOnBeforeAddValidationTimestamp.invoke(this, FSignature, TSBCMSTimestampType.cvtArchive3, validationClient);

		FSignature.addValidationTimestamp(validationClient, TSBCMSTimestampType.cvtArchive3);
	}

	/**
	 * Defaults to type 1.
	 */
	public final void upgradeToX(TElCustomTSPClient timestampingClient, TElCustomTSPClient validationClient)
	{
		upgradeToXType1(timestampingClient, validationClient);
	}

	/**
	 * Defaults to type 1.
	 */
	public final void upgradeToXL(TElCustomTSPClient timestampingClient, TElCustomTSPClient validationClient)
	{
		upgradeToXLType1(timestampingClient, validationClient);
	}

	public final void upgradeToXLBase(TElCustomTSPClient timestampingClient)
	{
		if (!canUpgradeToXL())
			throw new EElCAdESSignatureProcessorError(9482, "Signature cannot be upgraded to the specified level");

		if (null == FSignature)
			throw new EElCAdESSignatureProcessorError(9474, "No signature object found");

		if (FSignature.getState().fpcOrdinal() != 0)
			throw new EElCAdESSignatureProcessorError(9481, "Bad signature state");

		// Moves to C with full chain analysis only when C, certificate values or revocation values
		// are missing; otherwise nothing is changed. No validation timestamp is added here.
		if (!isC() || FSignature.getCertificateValues().getCount() <= 0 
			|| !FSignature.getRevocationValues().getIncluded())
			upgradeToC(timestampingClient, true);
	}

	public final void upgradeToXLType1(TElCustomTSPClient timestampingClient, TElCustomTSPClient validationClient)
	{
		if (!canUpgradeToXL())
			throw new EElCAdESSignatureProcessorError(9482, "Signature cannot be upgraded to the specified level");

		if (!isT())
		{
			upgradeToT(timestampingClient);
			allowGracePeriod();
		}

		// XL variants collect data with full chain analysis; the X variants below pass false.
		upgradeToC(true);
		upgradeToXLType1(validationClient);
	}

	public final void upgradeToXLType2(TElCustomTSPClient timestampingClient, TElCustomTSPClient validationClient)
	{
		if (!canUpgradeToXL())
			throw new EElCAdESSignatureProcessorError(9482, "Signature cannot be upgraded to the specified level");

		if (!isT())
		{
			upgradeToT(timestampingClient);
			allowGracePeriod();
		}

		upgradeToC(true);
		upgradeToXLType2(validationClient);
	}

	public final void upgradeToXType1(TElCustomTSPClient timestampingClient, TElCustomTSPClient validationClient)
	{
		if (!canUpgradeToX())
			throw new EElCAdESSignatureProcessorError(9482, "Signature cannot be upgraded to the specified level");

		if (!isT())
		{
			upgradeToT(timestampingClient);
			allowGracePeriod();
		}

		upgradeToC(false);
		upgradeToXType1(validationClient);
	}

	public final void upgradeToXType2(TElCustomTSPClient timestampingClient, TElCustomTSPClient validationClient)
	{
		if (!canUpgradeToX())
			throw new EElCAdESSignatureProcessorError(9482, "Signature cannot be upgraded to the specified level");

		if (!isT())
		{
			upgradeToT(timestampingClient);
			allowGracePeriod();
		}

		upgradeToC(false);
		upgradeToXType2(validationClient);
	}

	public final TSBCAdESSignatureValidity validate(TElCMSTimestamp timestamp)
	{
		TSBCAdESSignatureValidity result;

		result = TSBCAdESSignatureValidity.asvValid;

		// only the archival timestamp types are accepted
		if (timestamp.getTimestampType().fpcOrdinal() < 3 
			|| timestamp.getTimestampType().fpcOrdinal() > 5)
		{
			throw new EElCAdESSignatureProcessorError(9484, "Only archival timestamps (version 1-3) are accepted by this method");
		}

		// The timestamp is checked against its source only when FReportInvalidTimestamps is set;
		// otherwise validate() is never called on it.
		if (FReportInvalidTimestamps && !timestamp.validate())
			throw new EElCAdESSignatureProcessorError(9478, "Timestamp does not match the timestamped source");

		// this timestamp type carries an ATS hash index attribute
		if (timestamp.getTimestampType().fpcOrdinal() == 5)
		{
			// The index processor lives only for this call: it is created here and freed in the
			// finally block, so the chain validation below can see it, and it is nil again once
			// the method returns, even on an exception.
			FCurrATSHashIndexProcessor = new TElATSHashIndexProcessor();

			try
			{
				if (timestamp.getSignatureCount() > 0)
				{
					int i = 0;
					int stop = timestamp.getSignature(0).getCustomUnsignedAttributes().getCount() - 1;
					if (i <= stop)
					{
						do
						{
							// Only the first ATS hash index attribute of the first signer is
							// loaded, and only item 0 of its value; the loop stops at the first
							// match.
							if (SBBufferUtils.compareContent(timestamp.getSignature(0).getCustomUnsignedAttributes().getAttribute(i), 
								SBConstants.SB_OID_ATSHASHINDEX))
							{
								byte[] vd = timestamp.getSignature(0).getCustomUnsignedAttributes().getValue(i).getItem(0);
								try
								{
									// A null value loads as zero bytes. A load failure the default
									// handler does not rethrow only sets bit 0x4000, and
									// validation goes on.
									FCurrATSHashIndexProcessor.load(vd, 0, vd != null ? vd.length : 0);
								}
								catch (Exception e)
								{
									if (SBBaseClasses.defaultExceptionHandler(e, getInternalObjectID()))
									throw e;

									FCompatibilityErrors |= 0x4000;
								}

								// An index whose hash algorithm differs from the timestamp's is
								// cleared rather than used.
								if (timestamp.getInfo().getHashAlgorithm() != FCurrATSHashIndexProcessor.getHashAlgorithm())
									FCurrATSHashIndexProcessor.clear();

								break;
							}
							i++;
						}
						while (i <= stop);
					}
				}

				try
				{
					result = performCompleteChainValidation(false, false, false, 
						false);
				}
				catch (Exception e)
				{
					// Chain validation errors the handler does not rethrow become asvIncomplete
					// instead of propagating.
					if (SBBaseClasses.defaultExceptionHandler(e, getInternalObjectID()))
					throw e;

					result = TSBCAdESSignatureValidity.asvIncomplete;
				}
			}
			finally
			{
				Object[] tmpObjects = new Object[] { FCurrATSHashIndexProcessor};
				SBUtils.freeAndNil(tmpObjects);
				FCurrATSHashIndexProcessor = (TElATSHashIndexProcessor)(tmpObjects[0]);
			}
		}
		else
			result = validate();

		return result;
	}

	public final void createBES(TElX509Certificate cert, TElCustomCertStorage chain, byte[] commitmentType)
	{
		// Creation needs state ordinal 1, while every upgrade needs ordinal 0.
		if (FSignature.getState().fpcOrdinal() != 1)
			throw new EElCAdESSignatureProcessorError(9481, "Bad signature state");

		// Default attributes must be in place before signing, since signing fixes them.
		prepareDefaultAttributes(commitmentType);
		sign(cert, chain);
	}

	public final void createBaselineB(TElX509Certificate cert, TElCustomCertStorage chain, byte[] commitmentType)
	{
		createBES(cert, chain, commitmentType);
	}

	public final void createEPES(TElX509Certificate cert, byte[] policyID, byte[] policyHash, int policyHashAlgorithm, byte[] commitmentType)
	{
		// No chain, and empty strings and an empty array for the remaining policy details.
		createEPES(cert, null, policyID, policyHash, policyHashAlgorithm, commitmentType, new String(), new String(), new int[0], new String());
	}

	public final void createExtendedBES(TElX509Certificate cert, TElCustomCertStorage chain, byte[] sigPolicyTypeOID)
	{
		// sigPolicyTypeOID is passed on in the commitmentType position.
		createBES(cert, chain, sigPolicyTypeOID);
	}

	public final void upgradeToA(TElCustomTSPClient timestampingClient, TElCustomTSPClient revocationValidationClient, TElCustomTSPClient archiveTimestampClient)
	{
		if (!canUpgradeToA())
			throw new EElCAdESSignatureProcessorError(9482, "Signature cannot be upgraded to the specified level");

		upgradeToXL(timestampingClient, revocationValidationClient);
		upgradeToA(archiveTimestampClient);
	}

	public final void upgradeToC(TElCustomTSPClient timestampingClient, boolean fullChainAnalysis)
	{
		if (!canUpgradeToC())
			throw new EElCAdESSignatureProcessorError(9482, "Signature cannot be upgraded to the specified level");

		if (!isT())
		{
			upgradeToT(timestampingClient);
			allowGracePeriod();
		}

		upgradeToC(fullChainAnalysis);
	}

	public final void upgradeToC(boolean fullChainAnalysis)
	{
		TSBCAdESSignatureValidity valid;

		valid = TSBCAdESSignatureValidity.asvValid;

		if (!canUpgradeToC())
			throw new EElCAdESSignatureProcessorError(9482, "Signature cannot be upgraded to the specified level");

		if (null == FSignature)
			throw new EElCAdESSignatureProcessorError(9474, "No signature object found");

		if (FSignature.getState().fpcOrdinal() != 0)
			throw new EElCAdESSignatureProcessorError(9481, "Bad signature state");

		// A signature timestamp is a precondition here; the overloads taking a client add it
		// first.
		if (!isT())
			throw new EElCAdESSignatureProcessorError(9480, 
				"CAdES-C signature MUST contain a signature timestamp attribute");

		valid = performCompleteChainValidation(true, fullChainAnalysis, false, false);

		if (valid.fpcOrdinal() != 0 && !FIgnoreChainValidationErrors)
			throw new EElCAdESSignatureProcessorError(9479, "Collected validation information is not complete");
	}

	public static final TSBCAdESSignatureValidity chooseWorstValidity(NestedVars _ctx, TSBCAdESSignatureValidity currValidity, TSBCAdESSignatureValidity newValidity)
	{
		// Ordinal 1 (invalid) beats ordinal 2 (incomplete), which beats everything else. For
		// example, (incomplete, invalid) gives asvInvalid and (incomplete, valid) gives
		// asvIncomplete. Any other pair gives asvValid. _ctx is not read.
		TSBCAdESSignatureValidity result;

		result = TSBCAdESSignatureValidity.asvValid;

		if (currValidity.fpcOrdinal() == 1 || 
			newValidity.fpcOrdinal() == 1)
		{
			result = TSBCAdESSignatureValidity.asvInvalid;
		}
		else
		{
			if (currValidity.fpcOrdinal() == 2 
				|| newValidity.fpcOrdinal() == 2)
			{
				result = TSBCAdESSignatureValidity.asvIncomplete;
			}
		}

		return result;
	}

	public static void fpc_init_typed_consts_helper()
	{
		// nothing to initialize
	}

	/**
	 * Each revocation info in FKnownCertValidations is freed before the list itself, because
	 * freeing the list does not free its items.
	 */
	@Override
	public void Destroy()
	{
		int i = 0;
		int stop = FKnownCertValidations.getCount() - 1;
		if (i <= stop)
		{
			do
			{
				((TElCAdESRevocationInfo)(FKnownCertValidations.getItem(i))).Free();
				i++;
			}
			while (i <= stop);
		}

		Object[] tmpObjects = new Object[] { FKnownCertValidations};
		SBUtils.freeAndNil(tmpObjects);
		FKnownCertValidations = (obnorix.Base.ArrayList)(tmpObjects[0]);
		Object[] tmpObjects1 = new Object[] { FCachedRevocationInfo};
		SBUtils.freeAndNil(tmpObjects1);
		FCachedRevocationInfo = (TElCAdESRevocationInfo)(tmpObjects1[0]);
		Object[] tmpObjects2 = new Object[] { FCustomRevocationInfo};
		SBUtils.freeAndNil(tmpObjects2);
		FCustomRevocationInfo = (TElCAdESRevocationInfo)(tmpObjects2[0]);
		Object[] tmpObjects3 = new Object[] { FRemoteSigningParams};
		SBUtils.freeAndNil(tmpObjects3);
		FRemoteSigningParams = (obnorix.Base.TElRemoteSigningParams)(tmpObjects3[0]);

		// These are only dropped, not freed, so the processor does not own them.
		FSignature = null;
		FCMS = null;
		FTrustedCertificates = null;

		super.Destroy();
	}

	/**
	 * Waits FGracePeriod seconds before collecting validation data after a new signature
	 * timestamp. For example, 5 sleeps 5000 ms and 0 skips the wait. The int product overflows
	 * above 2147483 seconds.
	 */
	public final void allowGracePeriod()
	{
		if (0 != FGracePeriod)
			SBThreading.sleep(FGracePeriod * 1000);
	}


}
