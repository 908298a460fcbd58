package obnorix.PKI;

import java.util.Date;

import obnorix.Base.ArrayList;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCustomCertStorage;
import obnorix.Base.TElCustomTSPClient;
import obnorix.Base.TElRemoteSigningParams;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBCMSAdvancedSignatureValidity;
import obnorix.Base.TSBCertificateValidity;
import obnorix.Base.BooleanAssignHelper;

public class TElCAdESSignatureProcessor extends TSBBaseObject
{
	static
	{
		fpc_init_typed_consts_helper();
	}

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
	protected TSBCAdESCertValidatorPreparedEvent FOnCertValidatorPrepared = new TSBCAdESCertValidatorPreparedEvent();
	protected TSBCAdESCertValidatorFinishedEvent FOnCertValidatorFinished = new TSBCAdESCertValidatorFinishedEvent();
	protected TSBCAdESBeforeSignEvent FOnBeforeSign = new TSBCAdESBeforeSignEvent();
	protected TSBCAdESBeforeAddTimestampEvent FOnBeforeAddTimestamp = new TSBCAdESBeforeAddTimestampEvent();
	protected TSBCAdESBeforeAddValidationTimestampEvent FOnBeforeAddValidationTimestamp = new TSBCAdESBeforeAddValidationTimestampEvent();
	protected TSBCAdESRemoteSignEvent FOnRemoteSign = new TSBCAdESRemoteSignEvent();
	protected TSBCAdESSignatureValidationStartEvent FOnSignatureValidationStart = new TSBCAdESSignatureValidationStartEvent();
	protected TSBCAdESSignatureValidationResultEvent FOnSignatureValidationResult = new TSBCAdESSignatureValidationResultEvent();
	protected TSBCAdESTimestampValidationStartEvent FOnTimestampValidationStart = new TSBCAdESTimestampValidationStartEvent();
	protected TSBCAdESTimestampValidationResultEvent FOnTimestampValidationResult = new TSBCAdESTimestampValidationResultEvent();
	protected TSBCAdESBeforeSignatureValidateEvent FOnBeforeSignatureValidate = new TSBCAdESBeforeSignatureValidateEvent();
	protected TSBCAdESAfterSignatureValidateEvent FOnAfterSignatureValidate = new TSBCAdESAfterSignatureValidateEvent();
	protected TSBCAdESBeforeChainValidateEvent FonBeforeChainValidate = new TSBCAdESBeforeChainValidateEvent();
	protected TSBCAdESAfterChainValidateEvent FOnAfterChainValidate = new TSBCAdESAfterChainValidateEvent();
	protected TSBCAdESBeforeTimestampValidateEvent FOnBeforeTimestampValidate = new TSBCAdESBeforeTimestampValidateEvent();
	protected TSBCAdESAfterTimestampValidateEvent FOnAfterTimestampValidate = new TSBCAdESAfterTimestampValidateEvent();

	/**
	 * Validates one timestamp and then every signature inside it, returning the worst validity
	 * found. It starts from asvValid, and events fire in the order start, before, after, result.
	 */
	public static final TSBCAdESSignatureValidity validateTimestamp(final ValidationVars vars, final TElCMSTimestamp Timestamp, final boolean IsArchival)
	{
		TSBCAdESSignatureValidity result;
		boolean TimestampValid;
		int i;
		TSBBoolean CMSChanged_TMP = new TSBBoolean();
		TSBBoolean TimestampValid_TMP = new TSBBoolean();
		TSBBoolean SignatureValidationComplete_TMP = new TSBBoolean();
		TSBBoolean ChainValidationComplete_TMP = new TSBBoolean();
		result = TSBCAdESSignatureValidity.asvValid;
		BooleanAssignHelper.assignBooleans(false, CMSChanged_TMP, false, TimestampValid_TMP);
		// The timestamp's last-validation fields are reset first, so any exit that skips
		// validation leaves casvUnknown and cvChainUnvalidated rather than values from an earlier
		// run.
		Timestamp.setLastValidationResult(TSBCMSAdvancedSignatureValidity.casvUnknown);
		TSBCertificateValidity ValidatorValidity = TSBCertificateValidity.cvChainUnvalidated;
		Timestamp.setLastValidatorValidity(ValidatorValidity);
		Timestamp.setLastValidatorReason( 0);
		Timestamp.setLastValidatorLog("");
		// Both flags start true and event handlers may clear them. Clearing
		// SignatureValidationComplete skips validation of this timestamp entirely.
		TSBBoolean.assign(true).fpcDeepCopy(SignatureValidationComplete_TMP);
		TSBBoolean SignatureValidationComplete = SignatureValidationComplete_TMP;
		TSBBoolean.assign(true).fpcDeepCopy(ChainValidationComplete_TMP);
		TSBBoolean ChainValidationComplete = ChainValidationComplete_TMP;
		/* notify event */
		{
			// The handler receives the holder itself, so if it clears the holder, the check just
			// below sees the new value.
			TSBCAdESTimestampValidationStartEvent tmpStartAlisEvent = vars.owner.FOnTimestampValidationStart; if (tmpStartAlisEvent.method.method != null) {
				tmpStartAlisEvent.invoke(vars.owner, Timestamp, IsArchival, SignatureValidationComplete);
			}
		}
		if ( !TSBBoolean.not(SignatureValidationComplete) )
		{
			/* On before timestamp validate */
			if (vars.owner.FOnBeforeTimestampValidate.method.method != null)
			{
				// The flags object exists only for the handler call and is freed in finally, even
				// if the handler throws.
				TElCAdESEventValidationFlags flags = new TElCAdESEventValidationFlags();
				try
				{
					flags.ValidateSignature = TSBBoolean.assign(SignatureValidationComplete);
					flags.ValidateChain = TSBBoolean.assign(ChainValidationComplete);
					
					vars.owner.FOnBeforeTimestampValidate.invoke(vars.owner, vars.Signature, Timestamp, IsArchival, flags);
					// The handler's choices are copied back here. ChainValidationComplete is then
					// passed to each recursive call.
					TSBBoolean.assign(flags.ValidateSignature).fpcDeepCopy(SignatureValidationComplete);
					TSBBoolean.assign(flags.ValidateChain).fpcDeepCopy(ChainValidationComplete);
				}
				finally
				{
					Object[] flagsRef = {flags};
					SBUtils.freeAndNil(flagsRef);
				}
			}
			// This is checked again because the before-validate handler may have turned signature
			// validation off.
			if ( !TSBBoolean.not(SignatureValidationComplete) )
			{
				TimestampValid = Timestamp.validate();
				/* notify event */
				{
					TSBCAdESAfterTimestampValidateEvent tmpAfterAlisEvent = vars.owner.FOnAfterTimestampValidate; if (tmpAfterAlisEvent.method.method != null) {
						tmpAfterAlisEvent.invoke(vars.owner, vars.Signature, Timestamp, IsArchival, TimestampValid);
					}
				}
				// A mismatch skips the per-signature checks. The result event reports
				// cvChainUnvalidated with reason 0 because no chain was validated.
				if ( !TimestampValid )
				{
					Timestamp.setLastValidationResult(TSBCMSAdvancedSignatureValidity.casvSignatureCorrupted);
					/* notify event */
					{
						TSBCAdESTimestampValidationResultEvent tmpResultAlisEvent = vars.owner.FOnTimestampValidationResult; if (tmpResultAlisEvent.method.method != null) {
							tmpResultAlisEvent.invoke(vars.owner, Timestamp, IsArchival, TimestampValid, ValidatorValidity, 0);
						}
					}
					// With reporting off, the caller gets the untouched asvValid result. The
					// failure shows only as casvSignatureCorrupted on the timestamp itself.
					if ( vars.owner.FReportInvalidTimestamps )
					{
						throw new EElCAdESSignatureProcessorError(9478, "Timestamp does not match the timestamped source");
					}
					else
					{
						return result;
					}
				}
				/* the upper bound is taken once, before the loop */
				int lastIndex = Timestamp.getSignatureCount()-1;
				// With no inner signatures the loop does not run, and the timestamp is judged by
				// validate() alone.
				for ( i = 0; i <= lastIndex; i++ )
				{
					// The boolean before the two holders is true only for the timestamp's last
					// signature. Each call writes CMSChanged_TMP and TimestampValid_TMP, which are
					// read right after it.
					result = chooseWorstValidity(vars, result, vars.owner.performRecursiveSignatureValidation(Timestamp.getSignature(i), 
						TSBCAdESSignatureType.cstTimestamp, vars.CertStorage, vars.InsertReferences, vars.InsertValues, vars.BaselineProfileMode, 
						vars.LevelCompatibilityCheckValidation, TSBBoolean.assign(ChainValidationComplete), Timestamp.getSignatureCount()-1 == i, CMSChanged_TMP, TimestampValid_TMP));
					// The flag is only ever ANDed down, so one failing inner signature marks the
					// whole timestamp as corrupted.
					TimestampValid = TSBBoolean.and(TimestampValid, TimestampValid_TMP);
					// Any non-valid result stops the loop unless chain errors are ignored. In that
					// case every remaining signature is still checked, and result keeps the worst
					// value seen.
					if ( (result.fpcOrdinal() != 0) && !vars.owner.FIgnoreChainValidationErrors )
					{
						break;
					}
					else
					{
						// The CMS is rewritten only on iterations that report a change and do not
						// break out of the loop.
						if ( TSBBoolean.assign(CMSChanged_TMP) )
						{
							Timestamp.updateCMS();
						}
					}
				}
				// A timestamp that passed its own check is still corrupted if any inner signature
				// failed. The validator fields take the owner's values as they stand after the
				// loop.
				Timestamp.setLastValidationResult(!TimestampValid ? TSBCMSAdvancedSignatureValidity.casvSignatureCorrupted : TSBCMSAdvancedSignatureValidity.casvValid);
				Timestamp.setLastValidatorValidity(vars.owner.FLastCertificateValidity);
				Timestamp.setLastValidatorReason(vars.owner.FLastCertificateValidityReason);
				Timestamp.setLastValidatorLog(vars.owner.FLastValidatorLog);
				/* notify event */
				{
					TSBCAdESTimestampValidationResultEvent tmpResultAlisEvent = vars.owner.FOnTimestampValidationResult; if (tmpResultAlisEvent.method.method != null) {
						tmpResultAlisEvent.invoke(vars.owner, Timestamp, IsArchival, TimestampValid, vars.owner.FLastCertificateValidity, vars.owner.FLastCertificateValidityReason);
					}
				}
			}
			else
			{
				/* notify event */
				{
					TSBCAdESTimestampValidationResultEvent tmpResultAlisEvent = vars.owner.FOnTimestampValidationResult; if (tmpResultAlisEvent.method.method != null) {
						tmpResultAlisEvent.invoke(vars.owner, Timestamp, IsArchival, false, ValidatorValidity, 0);
					}
				}
			}
		}
		else
		{
			/* notify event */
			{
				TSBCAdESTimestampValidationResultEvent tmpResultAlisEvent = vars.owner.FOnTimestampValidationResult; if (tmpResultAlisEvent.method.method != null) {
					tmpResultAlisEvent.invoke(vars.owner, Timestamp, IsArchival, false, ValidatorValidity, 0);
				}
			}
		}
		return result;
	}

	/**
	 * The defaults are strict. Chain errors are not ignored, so the create methods throw 9479 on
	 * incomplete validation data, and an invalid timestamp raises 9478. Trusted certificates stay
	 * null until set.
	 */
	public TElCAdESSignatureProcessor()
	{
		super();
		FSignature = null;
		FCMS = null;
		FForceSigningCertificateV2 = true;
		FForceCompleteChainValidation = true;
		// The validation moment starts as an empty date rather than the current time.
		FValidationMoment = SBDateUtils.emptyDateTime();
		FIgnoreChainValidationErrors = false;
		FIgnoreSigValidationErrors = false;
		FCustomRevocationInfo = new TElCAdESRevocationInfo();
		FCachedRevocationInfo = new TElCAdESRevocationInfo();
		FDeepTimestampValidation = true;
		FDeepCountersignatureValidation = true;
		FLastValidationResult = TSBCMSAdvancedSignatureValidity.casvUnknown;
		FKnownCertValidations = new ArrayList();
		FTrustedCertificates = null;
		FPerformRevocationCheck = true;
		FOfflineMode = false;
		FAllowPartialValidationInfo = false;
		FSkipValidationTimestampedSignatures = true;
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
		FLastValidatorLog = "";
	}

	/**
	 * Creates a basic signature with no chain certificates and an empty OCSP response.
	 */
	public final void createBES(final TElX509Certificate Cert)
	{
		createBES(Cert, null, SBUtils.emptyArray());
	}

	/**
	 * Same as createBES.
	 */
	public final void createBaselineB(final TElX509Certificate Cert)
	{
		createBES(Cert);
	}

	/**
	 * Builds a T-level signature, applies the grace period, then runs validation. It throws 9479
	 * unless the result is valid or chain errors are ignored. The signature timestamp is already
	 * in place when validation runs.
	 */
	public final void createBaselineLT(final TElX509Certificate Cert, final TElCustomCertStorage ChainValidationCertificates, final byte[] OCSPResponse, 
		final TElCustomTSPClient TSPClient)
	{
		TSBCAdESSignatureValidity TimestampValidity = TSBCAdESSignatureValidity.asvValid;
		createBaselineT(Cert, ChainValidationCertificates, OCSPResponse, TSPClient);
		allowGracePeriod();
		// The third argument is true here and in the archival paths, but false in createC.
		TimestampValidity = performCompleteChainValidation(true, true, true, false);
		if ( !(TimestampValidity.fpcOrdinal() == 0 || FIgnoreChainValidationErrors) )
		{
			throw new EElCAdESSignatureProcessorError(9479, "Collected validation information is not complete");
		}
	}

	/**
	 * ArchiveTSPClient is checked before anything is signed, so a missing client fails with
	 * FSignature unchanged. A missing SourceTSPClient is caught later, inside createT.
	 */
	public final void createBaselineLTA(final TElX509Certificate Cert, final TElCustomCertStorage ChainValidationCertificates, final TElCustomTSPClient SourceTSPClient, 
		final TElCustomTSPClient ArchiveTSPClient)
	{
		TSBCAdESSignatureValidity TimestampValidity = TSBCAdESSignatureValidity.asvValid;
		if ( ArchiveTSPClient == null )
		{
			throw new EElCAdESSignatureProcessorError(9476, "No timestamping service details were provided, cannot add a timestamp");
		}
		// An empty OCSP response is passed on this path.
		createBaselineT(Cert, ChainValidationCertificates, SBUtils.emptyArray(), SourceTSPClient);
		allowGracePeriod();
		TimestampValidity = performCompleteChainValidation(true, true, true, false);
		if ( !(TimestampValidity.fpcOrdinal() == 0 || FIgnoreChainValidationErrors) )
		{
			throw new EElCAdESSignatureProcessorError(9479, "Collected validation information is not complete");
		}
		/* on before add validation timestamp */
		{
			// The handler runs before the archive timestamp is requested and receives cvtArchive3
			// and the client. This path always uses cvtArchive3, and FUseArchivalTimestampV3 is
			// not read here.
			TSBCAdESBeforeAddValidationTimestampEvent tmpBeforeAlisEvent = FOnBeforeAddValidationTimestamp; if (tmpBeforeAlisEvent.method.method != null) {
				tmpBeforeAlisEvent.invoke(this, FSignature, TSBCMSTimestampType.cvtArchive3, ArchiveTSPClient);
			}
		}
		/* add validation timestamp */
		FSignature.addValidationTimestamp(ArchiveTSPClient, TSBCMSTimestampType.cvtArchive3);
	}

	public final void createBaselineT(final TElX509Certificate Cert, final TElCustomCertStorage ChainValidationCertificates, final byte[] OCSPResponse, 
		final TElCustomTSPClient TSPClient)
	{
		createT(Cert, ChainValidationCertificates, OCSPResponse, TSPClient);
	}

	/**
	 * Runs createT and then validation, forwarding CompleteChain as the second validation
	 * argument. Failure throws 9479 unless chain errors are ignored.
	 */
	public final void createC(final TElX509Certificate Cert, final TElCustomCertStorage ChainValidationCertificates, final byte[] OCSPResponse, final TElCustomTSPClient TSPClient, final boolean CompleteChain)
	{
		TSBCAdESSignatureValidity TimestampValidity = TSBCAdESSignatureValidity.asvValid;
		createT(Cert, ChainValidationCertificates, OCSPResponse, TSPClient);
		allowGracePeriod();
		TimestampValidity = performCompleteChainValidation(true, CompleteChain, false, false);
		if ( !(TimestampValidity.fpcOrdinal() == 0 || FIgnoreChainValidationErrors) )
		{
			throw new EElCAdESSignatureProcessorError(9479, "Collected validation information is not complete");
		}
	}

	public final void createEPES(final TElX509Certificate SignCert, final TElCustomCertStorage ChainValidationCertificates, final byte[] OCSPResponse, 
		final byte[] SignaturePolicyIdentifier, final int SignaturePolicyHashAlgorithm, final byte[] SignaturePolicyValue, 
		final String SignaturePolicyURI, final String SignaturePolicyDescription, final int[] SignaturePolicyQualifierType, 
		final String SignaturePolicyQualifierValue)
	{
		// A state with ordinal 1 is the only one accepted. The check runs before prepareEPES, so a
		// wrong state changes nothing. FSignature must already be set.
		if (FSignature.getState().fpcOrdinal() != 1)
		{
			throw new EElCAdESSignatureProcessorError(9481, "Bad signature state");
		}
		prepareEPES(SignCert, ChainValidationCertificates, OCSPResponse, SignaturePolicyIdentifier, SignaturePolicyHashAlgorithm, 
			SignaturePolicyValue, SignaturePolicyURI, SignaturePolicyDescription, SignaturePolicyQualifierType, 
			SignaturePolicyQualifierValue);
		sign(SignCert, ChainValidationCertificates);
	}

	/**
	 * Follows the same steps as createBaselineLTA, but goes through createExtendedT.
	 */
	public final void createExtendedA(final TElX509Certificate Cert, final TElCustomCertStorage ChainValidationCertificates, final TElCustomTSPClient SourceTSPClient, 
		final TElCustomTSPClient ArchiveTSPClient)
	{
		TSBCAdESSignatureValidity TimestampValidity = TSBCAdESSignatureValidity.asvValid;
		if ( ArchiveTSPClient == null )
		{
			throw new EElCAdESSignatureProcessorError(9476, "No timestamping service details were provided, cannot add a timestamp");
		}
		createExtendedT(Cert, ChainValidationCertificates, SBUtils.emptyArray(), SourceTSPClient);
		allowGracePeriod();
		TimestampValidity = performCompleteChainValidation(true, true, true, false);
		if ( !(TimestampValidity.fpcOrdinal() == 0 || FIgnoreChainValidationErrors) )
		{
			throw new EElCAdESSignatureProcessorError(9479, "Collected validation information is not complete");
		}
		/* on before add validation timestamp */
		{
			// As in createBaselineLTA, the archive timestamp type is fixed at cvtArchive3.
			TSBCAdESBeforeAddValidationTimestampEvent tmpBeforeAlisEvent = FOnBeforeAddValidationTimestamp; if (tmpBeforeAlisEvent.method.method != null) {
				tmpBeforeAlisEvent.invoke(this, FSignature, TSBCMSTimestampType.cvtArchive3, ArchiveTSPClient);
			}
		}
		/* add validation timestamp */
		FSignature.addValidationTimestamp(ArchiveTSPClient, TSBCMSTimestampType.cvtArchive3);
	}

	public final void createExtendedBES(final TElX509Certificate Cert)
	{
		createBES(Cert);
	}

	public final void createExtendedC(final TElX509Certificate SignCert, final TElCustomCertStorage ChainValidationCertificates, final byte[] OCSPResponse, 
		final TElCustomTSPClient TimestampClient, final boolean FullValidation)
	{
		createC(SignCert, ChainValidationCertificates, OCSPResponse, TimestampClient, FullValidation);
	}

	public final void createExtendedEPES(final TElX509Certificate SignCert, final TElCustomCertStorage ChainValidationCertificates, final byte[] OCSPResponse, 
		final byte[] SignaturePolicyIdentifier, final int SignaturePolicyHashAlgorithm, final byte[] SignaturePolicyValue, 
		final String SignaturePolicyURI, final String SignaturePolicyDescription, final int[] SignaturePolicyQualifierType, 
		final String SignaturePolicyQualifierValue)
	{
		createEPES(SignCert, ChainValidationCertificates, OCSPResponse, SignaturePolicyIdentifier, SignaturePolicyHashAlgorithm, 
			SignaturePolicyValue, SignaturePolicyURI, SignaturePolicyDescription, SignaturePolicyQualifierType, 
			SignaturePolicyQualifierValue);
	}

	public final void createExtendedT(final TElX509Certificate SignCert, final TElCustomCertStorage ChainValidationCertificates, final byte[] OCSPResponse, 
		final TElCustomTSPClient TSPClient)
	{
		createT(SignCert, ChainValidationCertificates, OCSPResponse, TSPClient);
	}

	public final void createExtendedX(final TElX509Certificate SignCert, final TElCustomCertStorage ChainValidationCertificates, final byte[] OCSPResponse, 
		final TElCustomTSPClient TSPClient1, final TElCustomTSPClient TSPClient2)
	{
		createX(SignCert, ChainValidationCertificates, OCSPResponse, TSPClient1, TSPClient2);
	}

	public final void createExtendedXL(final TElX509Certificate SignCert, final TElCustomCertStorage ChainValidationCertificates, final byte[] OCSPResponse, 
		final TElCustomTSPClient TSPClient1, final TElCustomTSPClient TSPClient2)
	{
		createXL(SignCert, ChainValidationCertificates, OCSPResponse, TSPClient1, TSPClient2);
	}

	public final void createExtendedXLBase(final TElX509Certificate SignCert, final TElCustomCertStorage ChainValidationCertificates, final byte[] OCSPResponse, 
		final TElCustomTSPClient TimestampClient)
	{
		createXLBase(SignCert, ChainValidationCertificates, OCSPResponse, TimestampClient);
	}

	public final void createExtendedXLType1(final TElX509Certificate SignCert, final TElCustomCertStorage ChainValidationCertificates, final byte[] OCSPResponse, 
		final TElCustomTSPClient TSPClient1, final TElCustomTSPClient TSPClient2)
	{
		createXLType1(SignCert, ChainValidationCertificates, OCSPResponse, TSPClient1, TSPClient2);
	}

	public final void createExtendedXLType2(final TElX509Certificate SignCert, final TElCustomCertStorage ChainValidationCertificates, final byte[] OCSPResponse, 
		final TElCustomTSPClient TSPClient1, final TElCustomTSPClient TSPClient2)
	{
		createXLType2(SignCert, ChainValidationCertificates, OCSPResponse, TSPClient1, TSPClient2);
	}

	public final void createExtendedXType1(final TElX509Certificate SignCert, final TElCustomCertStorage ChainValidationCertificates, final byte[] OCSPResponse, 
		final TElCustomTSPClient TSPClient1, final TElCustomTSPClient TSPClient2)
	{
		createXType1(SignCert, ChainValidationCertificates, OCSPResponse, TSPClient1, TSPClient2);
	}

	public final void createExtendedXType2(final TElX509Certificate SignCert, final TElCustomCertStorage ChainValidationCertificates, final byte[] OCSPResponse, 
		final TElCustomTSPClient TSPClient1, final TElCustomTSPClient TSPClient2)
	{
		createXType2(SignCert, ChainValidationCertificates, OCSPResponse, TSPClient1, TSPClient2);
	}

	/**
	 * Both checks run before prepareDefaultAttributes, so a failure leaves FSignature untouched.
	 */
	public final void createT(final TElX509Certificate Cert, final TElCustomCertStorage ChainValidationCertificates, final byte[] OCSPResponse, 
		final TElCustomTSPClient TSPClient)
	{
		if (FSignature.getState().fpcOrdinal() != 1)
		{
			throw new EElCAdESSignatureProcessorError(9481, "Bad signature state");
		}
		if ( TSPClient == null )
		{
			throw new EElCAdESSignatureProcessorError(9476, "No timestamping service details were provided, cannot add a timestamp");
		}
		// Default attributes are prepared with the OCSP response before signing.
		prepareDefaultAttributes(OCSPResponse);
		sign(Cert, ChainValidationCertificates);
		/* on before add timestamp */
		{
			// The signature timestamp is added only after sign(), since it is taken over the
			// finished signature. The handler sees both the signature and the client first.
			TSBCAdESBeforeAddTimestampEvent tmpBeforeAlisEvent = FOnBeforeAddTimestamp; if (tmpBeforeAlisEvent.method.method != null) {
				tmpBeforeAlisEvent.invoke(this, FSignature, TSPClient);
			}
		}
		/* add timestamp */
		FSignature.addTimestamp(TSPClient);
	}

	/**
	 * Delegates to createXType1.
	 */
	public final void createX(final TElX509Certificate SignCert, final TElCustomCertStorage ChainValidationCertificates, final byte[] OCSPResponse, 
		final TElCustomTSPClient TSPClient1, final TElCustomTSPClient TSPClient2)
	{
		createXType1(SignCert, ChainValidationCertificates, OCSPResponse, TSPClient1, TSPClient2);
	}

	/**
	 * Delegates to createXLType1.
	 */
	public final void createXL(final TElX509Certificate SignCert, final TElCustomCertStorage ChainValidationCertificates, final byte[] OCSPResponse, 
		final TElCustomTSPClient TSPClient1, final TElCustomTSPClient TSPClient2)
	{
		createXLType1(SignCert, ChainValidationCertificates, OCSPResponse, TSPClient1, TSPClient2);
	}

	/**
	 * This is createC with a complete chain and no second timestamp.
	 */
	public final void createXLBase(final TElX509Certificate SignCert, final TElCustomCertStorage ChainValidationCertificates, final byte[] OCSPResponse, 
		final TElCustomTSPClient TimestampClient)
	{
		createC(SignCert, ChainValidationCertificates, OCSPResponse, TimestampClient, true);
	}

	/**
	 * TSPClient2 is checked first, so a missing second client fails before signing, while
	 * TSPClient1 is checked inside createT. Builds C with a complete chain, then adds an ESC
	 * timestamp from TSPClient2.
	 */
	public final void createXLType1(final TElX509Certificate SignCert, final TElCustomCertStorage ChainValidationCertificates, final byte[] OCSPResponse, 
		final TElCustomTSPClient TSPClient1, final TElCustomTSPClient TSPClient2)
	{
		if ( TSPClient2 == null )
		{
			throw new EElCAdESSignatureProcessorError(9476, "No timestamping service details were provided, cannot add a timestamp");
		}
		createC(SignCert, ChainValidationCertificates, OCSPResponse, TSPClient1, true);
		/* on before add validation timestamp */
		{
			TSBCAdESBeforeAddValidationTimestampEvent tmpBeforeAlisEvent = FOnBeforeAddValidationTimestamp; if (tmpBeforeAlisEvent.method.method != null) {
				tmpBeforeAlisEvent.invoke(this, FSignature, TSBCMSTimestampType.cvtESC, TSPClient2);
			}
		}
		/* add validation timestamp */
		FSignature.addValidationTimestamp(TSPClient2, TSBCMSTimestampType.cvtESC);
	}

	/**
	 * Works like createXLType1, except the second timestamp is cvtCertsAndCRLs.
	 */
	public final void createXLType2(final TElX509Certificate SignCert, final TElCustomCertStorage ChainValidationCertificates, final byte[] OCSPResponse, 
		final TElCustomTSPClient TSPClient1, final TElCustomTSPClient TSPClient2)
	{
		if ( TSPClient2 == null )
		{
			throw new EElCAdESSignatureProcessorError(9476, "No timestamping service details were provided, cannot add a timestamp");
		}
		createC(SignCert, ChainValidationCertificates, OCSPResponse, TSPClient1, true);
		/* on before add validation timestamp */
		{
			TSBCAdESBeforeAddValidationTimestampEvent tmpBeforeAlisEvent = FOnBeforeAddValidationTimestamp; if (tmpBeforeAlisEvent.method.method != null) {
				tmpBeforeAlisEvent.invoke(this, FSignature, TSBCMSTimestampType.cvtCertsAndCRLs, TSPClient2);
			}
		}
		/* add validation timestamp */
		FSignature.addValidationTimestamp(TSPClient2, TSBCMSTimestampType.cvtCertsAndCRLs);
	}

	/**
	 * Works like createXLType1, except createC gets false for CompleteChain.
	 */
	public final void createXType1(final TElX509Certificate SignCert, final TElCustomCertStorage ChainValidationCertificates, final byte[] OCSPResponse, 
		final TElCustomTSPClient TSPClient1, final TElCustomTSPClient TSPClient2)
	{
		if ( TSPClient2 == null )
		{
			throw new EElCAdESSignatureProcessorError(9476, "No timestamping service details were provided, cannot add a timestamp");
		}
		createC(SignCert, ChainValidationCertificates, OCSPResponse, TSPClient1, false);
		/* on before add validation timestamp */
		{
			TSBCAdESBeforeAddValidationTimestampEvent tmpBeforeAlisEvent = FOnBeforeAddValidationTimestamp; if (tmpBeforeAlisEvent.method.method != null) {
				tmpBeforeAlisEvent.invoke(this, FSignature, TSBCMSTimestampType.cvtESC, TSPClient2);
			}
		}
		/* add validation timestamp */
		FSignature.addValidationTimestamp(TSPClient2, TSBCMSTimestampType.cvtESC);
	}

}
