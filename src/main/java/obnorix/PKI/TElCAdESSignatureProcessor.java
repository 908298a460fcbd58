/*
 * Creates, upgrades, classifies and validates CAdES signatures held in one CMS signature object
 * and its signed message. The create methods set attributes, sign, and then add signature and
 * validation timestamps. The upgrade and archive methods check the level with the is and
 * canUpgradeTo methods, then call performCompleteChainValidation; its recursive worker validates
 * the signature, its timestamps and its countersignatures, and writes references or values back.
 * Certificate validation fills the cached revocation info and per-certificate groups, which the
 * reference-writing step reads. The level checks report failures as bits in the compatibility
 * error field, cleared at the start of each check.
 */
package obnorix.PKI;

import java.util.Date;

import obnorix.Base.ArrayList;
import obnorix.Base.SBCertValidator;
import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBConstants;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBThreading;
import obnorix.Base.SBUtils;
import obnorix.Base.TElAbstractCRL;
import obnorix.Base.TElCertificateLookup;
import obnorix.Base.TElCustomCRLStorage;
import obnorix.Base.TElCustomCertStorage;
import obnorix.Base.TElCustomTSPClient;
import obnorix.Base.TElMemoryCertStorage;
import obnorix.Base.TElOCSPResponse;
import obnorix.Base.TElMemoryCRLStorage;
import obnorix.Base.TElDCAsyncState;
import obnorix.Base.TElRemoteSigningParams;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TElX509CertificateValidateResult;
import obnorix.Base.TElX509CertificateValidator;
import obnorix.Base.TSBAfterCRLUseEvent;
import obnorix.Base.TSBAfterOCSPResponseUseEvent;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBCMSAdvancedSignatureValidity;
import obnorix.Base.TSBCMSSignatureValidity;
import obnorix.Base.TSBCertificateValidity;
import obnorix.DC.TElDCParameters;
import obnorix.Base.TSBDCAsyncSignMethod;
import app.crypto.support.DestructibleObject;
import obnorix.Base.BooleanAssignHelper;

/**
 * <p>CAdES signature processor class.</p>
 *
 * Wraps one CMS signature and its signed message. The upgrade methods run their checks in a fixed
 * order and throw EElCAdESSignatureProcessorError with a numeric code. The is* checks OR bits into
 * FCompatibilityErrors, and no shown method clears them.
 *
 * Wraps one TElCMSSignature and applies CAdES signing and validation rules to it. Each F*Event
 * field holds a handler that the do* methods call only when one is assigned.
 *
 * Drives CAdES signing, upgrading and level checks on one TElCMSSignature, which must be assigned
 * with setSignature first. Every check method first resets CompatibilityErrors, so the bits only
 * describe the most recent check.
 */
public class TElCAdESSignatureProcessor extends TSBBaseObject
{
	/**
	 * Runs the empty typed-constant helper once when the class is loaded; no instance state is
	 * touched.
	 */
	static
	{
		fpc_init_typed_consts_helper();
	}

	/**
	 * The signature that every check and upgrade works on. It is set by the one-argument
	 * constructor or by setSignature, and the guarded methods throw 9474 while it is null.
	 */
	protected TElCMSSignature FSignature;
	/**
	 * The message that owns FSignature, taken from it whenever the signature is assigned. Chain
	 * validation reads its certificates and validation elements, and baseline-mode value insertion
	 * adds certificates, CRLs and OCSP responses straight into it.
	 */
	protected TElSignedCMSMessage FCMS;
	/**
	 * When true, prepareDefaultAttributes adds the signing-certificate-V2 signing option and sets
	 * fingerprint algorithm 28932 on the signature.
	 */
	protected boolean FForceSigningCertificateV2;
	/**
	 * Passed as the complete-chain argument of every certificate validator run in
	 * collectSingleRevocationInfo.
	 */
	protected boolean FForceCompleteChainValidation;
	/**
	 * Moment used for chain validation. When it is empty, performRecursiveSignatureValidation uses
	 * the current UTC time. checkCompletenessOfValidationInfo swaps in its own moment and restores
	 * this one afterwards.
	 */
	protected Date FValidationMoment;
	/**
	 * Lets validation and upgrades continue past chain failures. It keeps recursion and reference
	 * writing going, relaxes the validator settings, lets swallowed validator exceptions pass, and
	 * suppresses error 9479 in the create and upgrade paths.
	 */
	protected boolean FIgnoreChainValidationErrors;
	/**
	 * Lets an invalid signature value still reach chain validation. It also suppresses error 9475
	 * at the end of performRecursiveSignatureValidation.
	 */
	protected boolean FIgnoreSigValidationErrors;
	/**
	 * Extra certificates, CRLs and OCSP responses supplied by the caller. Its certificates join
	 * the storage used to find signing certificates, and all three kinds are given to the
	 * certificate validator as known data.
	 */
	protected TElCAdESRevocationInfo FCustomRevocationInfo;
	/**
	 * Gathers every certificate, CRL and OCSP response the validator used, without duplicates,
	 * across calls until setSignature clears it. The reference-writing step follows issuer links
	 * through its certificates.
	 */
	protected TElCAdESRevocationInfo FCachedRevocationInfo;
	/**
	 * Either this flag or FReportInvalidTimestamps turns on timestamp validation inside
	 * performRecursiveSignatureValidation.
	 */
	protected boolean FDeepTimestampValidation;
	/**
	 * Turns on recursive validation of countersignatures, which runs only when the parent
	 * signature passed.
	 */
	protected boolean FDeepCountersignatureValidation;
	/**
	 * Set to casvUnknown by both constructors and by setSignature, and returned by
	 * getLastValidationResult.
	 */
	protected TSBCMSAdvancedSignatureValidity FLastValidationResult;
	/**
	 * List of TElCAdESRevocationInfo groups, each holding one certificate and the CRLs and OCSP
	 * responses the validator used for it. The entries belong to this processor and are freed in
	 * Destroy and setSignature.
	 */
	protected ArrayList FKnownCertValidations;
	/**
	 * Trusted storage supplied by the caller. Destroy only drops the reference to it. It reaches
	 * the validator only when a message is passed to collectSingleRevocationInfo. Certificates
	 * listed in it are also exempt from the missing-revocation-data rule when references are
	 * written.
	 */
	protected TElCustomCertStorage FTrustedCertificates;
	/**
	 * Sets the CRL and OCSP checks of the validator; the active mode of
	 * collectSingleRevocationInfo switches both on regardless of this flag.
	 */
	protected boolean FPerformRevocationCheck;
	protected boolean FOfflineMode;
	/**
	 * When true, a revocable certificate without collected revocation data no longer marks the
	 * result incomplete while references are written.
	 */
	protected boolean FAllowPartialValidationInfo;
	/**
	 * When true, a signature that already carries validation data is still validated but gets no
	 * values-only insertion; when false, performRecursiveSignatureValidation throws 9477 for such
	 * a signature.
	 */
	protected boolean FSkipValidationTimestampedSignatures;
	/**
	 * Seconds that allowGracePeriod sleeps; zero skips the wait.
	 */
	protected int FGracePeriod;
	/**
	 * When true, a timestamp that does not match its data throws 9478 in validateTimestamp and in
	 * validate(TElCMSTimestamp) instead of only being marked corrupted.
	 */
	protected boolean FReportInvalidTimestamps;
	protected boolean FAddReferenceToSigningCert;
	/**
	 * When set, certificates with no revocation group still get certificate references and values
	 * during the signer-chain walk.
	 */
	protected boolean FAddReferencesToIrrevocableCerts;
	/**
	 * Switches reference writing from the signer's issuer chain to every certificate in
	 * FCachedRevocationInfo.
	 */
	protected boolean FAddReferencesToAllUsedCertsAndRevInfo;
	/**
	 * Chooses the archive V3 timestamp type over V2 in upgradeToA. When true, it also makes
	 * canUpgradeToA and canUpgradeToExtendedA return true.
	 */
	protected boolean FUseArchivalTimestampV3;
	/**
	 * Non-null only while validate(TElCMSTimestamp) checks a type-ordinal-5 timestamp. While it is
	 * set, filterValidationInfo drops validation data that is not listed in its index.
	 */
	protected TElATSHashIndexProcessor FCurrATSHashIndexProcessor;
	protected TElRemoteSigningParams FRemoteSigningParams;
	/**
	 * When true, sign hands the signing operation to remoteSignCallback and FOnRemoteSign instead
	 * of signing locally.
	 */
	protected boolean FRemoteSigningMode;
	/**
	 * Bit set filled by the level checks: 2 digest, 4 content type, 8 signing certificate, 0x10
	 * policy, 0x20 signature timestamp, 0x40 certificate refs, 0x80 revocation refs, 0x100
	 * certificate values, 0x200 revocation values, 0x400 X timestamp, 0x800 archival timestamp,
	 * 0x1000 baseline-LT conflict, 0x2000 incomplete validation data, 0x4000 hash index load,
	 * 0x8000 signing time, 0x10000 policy store without policy.
	 */
	protected int FCompatibilityErrors;
	/**
	 * Outcome, reason and log of the latest collectSingleRevocationInfo run. The recursive worker
	 * and validateTimestamp copy all three onto the signature or timestamp they just checked, so
	 * they must be read before the next validation overwrites them.
	 */
	protected TSBCertificateValidity FLastCertificateValidity;
	protected int FLastCertificateValidityReason;
	protected String FLastValidatorLog;
	/**
	 * Event holders, each fired only when its method.method is non-null. The getters and setters
	 * copy through fpcDeepCopy, so changing an object returned by a getter does not change the
	 * stored handler.
	 */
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
	 * Validates one timestamp and then each signature inside it, and returns the worst validity
	 * found. vars carries the owner and the flags of the enclosing signature, so timestamp
	 * signatures are processed with the same insert and baseline settings. The start event and the
	 * before-validate event can skip the work. The before-validate event can also turn chain
	 * validation off; that flag becomes the Upgrading argument of each nested call. Outcome,
	 * validator validity, reason and log are stored on the timestamp.
	 */
	public static final TSBCAdESSignatureValidity validateTimestamp(final CAdESProcessingState vars, final TElCMSTimestamp Timestamp, final boolean IsArchival)
	{
		TSBCAdESSignatureValidity result;
		boolean TimestampValid;
		int i;
		TSBBoolean CMSChanged_TMP = new TSBBoolean();
		TSBBoolean TimestampValid_TMP = new TSBBoolean();
		TSBBoolean SignatureValidationComplete_TMP = new TSBBoolean();
		TSBBoolean ChainValidationComplete_TMP = new TSBBoolean();
		result = TSBCAdESSignatureValidity.asvValid;
		// Both flags are out-parameters reused by every nested call;
		// performRecursiveSignatureValidation clears them at its start, so each iteration sees
		// only its own outcome.
		BooleanAssignHelper.assignBooleans(false, CMSChanged_TMP, false, TimestampValid_TMP);
		// The stored outcome is reset first, so a timestamp skipped by an event reports unknown
		// and an unvalidated chain rather than values from an earlier run.
		Timestamp.setLastValidationResult(TSBCMSAdvancedSignatureValidity.casvUnknown);
		TSBCertificateValidity ValidatorValidity = TSBCertificateValidity.cvChainUnvalidated;
		Timestamp.setLastValidatorValidity(ValidatorValidity);
		Timestamp.setLastValidatorReason( 0);
		Timestamp.setLastValidatorLog("");
		// Despite its name, this flag means "validate this timestamp"; the events below may clear
		// it to skip validation.
		TSBBoolean.assign(true).fpcDeepCopy(SignatureValidationComplete_TMP);
		TSBBoolean SignatureValidationComplete = SignatureValidationComplete_TMP;
		TSBBoolean.assign(true).fpcDeepCopy(ChainValidationComplete_TMP);
		TSBBoolean ChainValidationComplete = ChainValidationComplete_TMP;
		/* notify event */
		{
			TSBCAdESTimestampValidationStartEvent tmpStartAlisEvent = vars.owner.FOnTimestampValidationStart; if (tmpStartAlisEvent.method.method != null) {
				tmpStartAlisEvent.invoke(vars.owner, Timestamp, IsArchival, SignatureValidationComplete);
			}
		}
		// !TSBBoolean.not(x) reads as "x is true", here meaning the start event left validation
		// on.
		if ( !TSBBoolean.not(SignatureValidationComplete) )
		{
			/* On before timestamp validate */
			if (vars.owner.FOnBeforeTimestampValidate.method.method != null)
			{
				// The flags object carries both switches into the handler and back, and is freed
				// in finally even if the handler throws.
				TElCAdESEventValidationFlags flags = new TElCAdESEventValidationFlags();
				try
				{
					flags.ValidateSignature = TSBBoolean.assign(SignatureValidationComplete);
					flags.ValidateChain = TSBBoolean.assign(ChainValidationComplete);
					
					vars.owner.FOnBeforeTimestampValidate.invoke(vars.owner, vars.Signature, Timestamp, IsArchival, flags);
					TSBBoolean.assign(flags.ValidateSignature).fpcDeepCopy(SignatureValidationComplete);
					TSBBoolean.assign(flags.ValidateChain).fpcDeepCopy(ChainValidationComplete);
				}
				finally
				{
					Object[] flagsRef = {flags};
					SBUtils.freeAndNil(flagsRef);
				}
			}
			if ( !TSBBoolean.not(SignatureValidationComplete) )
			{
				// Checks only that the token matches the data it covers; the signer chain of the
				// timestamp is handled by the loop over its signatures.
				TimestampValid = Timestamp.validate();
				/* notify event */
				{
					TSBCAdESAfterTimestampValidateEvent tmpAfterAlisEvent = vars.owner.FOnAfterTimestampValidate; if (tmpAfterAlisEvent.method.method != null) {
						tmpAfterAlisEvent.invoke(vars.owner, vars.Signature, Timestamp, IsArchival, TimestampValid);
					}
				}
				// A mismatch stores casvSignatureCorrupted and reports the failure to the result
				// handler before choosing between throwing and returning.
				if ( !TimestampValid )
				{
					Timestamp.setLastValidationResult(TSBCMSAdvancedSignatureValidity.casvSignatureCorrupted);
					/* notify event */
					{
						TSBCAdESTimestampValidationResultEvent tmpResultAlisEvent = vars.owner.FOnTimestampValidationResult; if (tmpResultAlisEvent.method.method != null) {
							tmpResultAlisEvent.invoke(vars.owner, Timestamp, IsArchival, TimestampValid, ValidatorValidity, 0);
						}
					}
					// With reporting on, the mismatch aborts the whole validation. With it off,
					// the method returns asvValid unchanged, and the casvSignatureCorrupted status
					// on the timestamp is the only record of the mismatch.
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
				for ( i = 0; i <= lastIndex; i++ )
				{
					// Each timestamp signature is validated as cstTimestamp. IsLast is true only
					// for index getSignatureCount()-1; for example, with two signatures only i = 1
					// is last. TimestampValid_TMP receives the nested ChainValidated flag, which
					// reports whether that signature's value checked out.
					result = chooseWorstValidity(vars, result, vars.owner.performRecursiveSignatureValidation(Timestamp.getSignature(i), 
						TSBCAdESSignatureType.cstTimestamp, vars.CertStorage, vars.InsertReferences, vars.InsertValues, vars.BaselineProfileMode, 
						vars.LevelCompatibilityCheckValidation, TSBBoolean.assign(ChainValidationComplete), Timestamp.getSignatureCount()-1 == i, CMSChanged_TMP, TimestampValid_TMP));
					// One failing nested signature marks the whole timestamp corrupted: true
					// followed by false leaves false even if later signatures pass.
					TimestampValid = TSBBoolean.and(TimestampValid, TimestampValid_TMP);
					// Stops at the first non-valid result unless chain errors are ignored.
					// Otherwise updateCMS is called on the timestamp only when the nested call
					// reported that it wrote validation data.
					if ( (result.fpcOrdinal() != 0) && !vars.owner.FIgnoreChainValidationErrors )
					{
						break;
					}
					else
					{
						if ( TSBBoolean.assign(CMSChanged_TMP) )
						{
							Timestamp.updateCMS();
						}
					}
				}
				// The stored status combines the token check with every nested signature. The
				// validator fields come from the last nested chain validation, because each nested
				// call overwrites the owner's fields.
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
					// Reached when the before-validate event cleared validation: the handler hears
					// "not valid", but the returned validity stays asvValid.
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
				// Reached when the start event skipped the timestamp; as above, only the event
				// reports failure and the result stays asvValid.
				TSBCAdESTimestampValidationResultEvent tmpResultAlisEvent = vars.owner.FOnTimestampValidationResult; if (tmpResultAlisEvent.method.method != null) {
					tmpResultAlisEvent.invoke(vars.owner, Timestamp, IsArchival, false, ValidatorValidity, 0);
				}
			}
		}
		return result;
	}

	/**
	 * Builds a processor without a signature, so setSignature must come before any check or
	 * upgrade. Defaults: online revocation checking, archive V3 timestamps, invalid timestamps
	 * reported, and signatures that already carry validation data tolerated rather than rejected.
	 */
	public TElCAdESSignatureProcessor()
	{
		super();
		FSignature = null;
		FCMS = null;
		FForceSigningCertificateV2 = true;
		FForceCompleteChainValidation = true;
		// An empty moment makes validation fall back to the current UTC time.
		FValidationMoment = SBDateUtils.emptyDateTime();
		FIgnoreChainValidationErrors = false;
		FIgnoreSigValidationErrors = false;
		// Both revocation info holders are created here for the processor's lifetime and freed in
		// Destroy.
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
	 * Signs through the three-argument createBES with no extra certificate storage and an empty
	 * byte array for prepareDefaultAttributes; no timestamp is added.
	 */
	public final void createBES(final TElX509Certificate Cert)
	{
		createBES(Cert, null, SBUtils.emptyArray());
	}

	/**
	 * Baseline-B creation uses the BES path; only the checking side, isBaselineB, adds the extra
	 * signer-match and signing-time rules.
	 */
	public final void createBaselineB(final TElX509Certificate Cert)
	{
		createBES(Cert);
	}

	/**
	 * Creates a timestamped signature, waits the grace period, then collects validation data. The
	 * flags true, true, true, false arrive in the worker as InsertReferences, InsertValues and
	 * BaselineProfileMode. Baseline mode writes only values, and writes them into the CMS message
	 * rather than as signature attributes.
	 */
	public final void createBaselineLT(final TElX509Certificate Cert, final TElCustomCertStorage ChainValidationCertificates, final byte[] OCSPResponse, 
		final TElCustomTSPClient TSPClient)
	{
		TSBCAdESSignatureValidity TimestampValidity = TSBCAdESSignatureValidity.asvValid;
		createBaselineT(Cert, ChainValidationCertificates, OCSPResponse, TSPClient);
		allowGracePeriod();
		TimestampValidity = performCompleteChainValidation(true, true, true, false);
		// Ordinal 0 counts as valid here. Any other outcome throws 9479 unless chain errors are
		// ignored, and the signature that was already signed and timestamped stays as modified.
		if ( !(TimestampValidity.fpcOrdinal() == 0 || FIgnoreChainValidationErrors) )
		{
			throw new EElCAdESSignatureProcessorError(9479, "Collected validation information is not complete");
		}
	}

	/**
	 * The archive client is checked before anything is signed, so a missing client fails before
	 * the signature is changed. The method then runs the Baseline-LT steps and adds an archive V3
	 * validation timestamp over the collected data.
	 */
	public final void createBaselineLTA(final TElX509Certificate Cert, final TElCustomCertStorage ChainValidationCertificates, final TElCustomTSPClient SourceTSPClient, 
		final TElCustomTSPClient ArchiveTSPClient)
	{
		TSBCAdESSignatureValidity TimestampValidity = TSBCAdESSignatureValidity.asvValid;
		if ( ArchiveTSPClient == null )
		{
			throw new EElCAdESSignatureProcessorError(9476, "No timestamping service details were provided, cannot add a timestamp");
		}
		createBaselineT(Cert, ChainValidationCertificates, SBUtils.emptyArray(), SourceTSPClient);
		allowGracePeriod();
		TimestampValidity = performCompleteChainValidation(true, true, true, false);
		if ( !(TimestampValidity.fpcOrdinal() == 0 || FIgnoreChainValidationErrors) )
		{
			throw new EElCAdESSignatureProcessorError(9479, "Collected validation information is not complete");
		}
		/* on before add validation timestamp */
		{
			// The handler runs just before the archival timestamp is requested, with the signature
			// and the client that will be used.
			TSBCAdESBeforeAddValidationTimestampEvent tmpBeforeAlisEvent = FOnBeforeAddValidationTimestamp; if (tmpBeforeAlisEvent.method.method != null) {
				tmpBeforeAlisEvent.invoke(this, FSignature, TSBCMSTimestampType.cvtArchive3, ArchiveTSPClient);
			}
		}
		/* add validation timestamp */
		FSignature.addValidationTimestamp(ArchiveTSPClient, TSBCMSTimestampType.cvtArchive3);
	}

	/**
	 * Baseline-T creation is the same sequence as CAdES-T: attributes, signature, one signature
	 * timestamp.
	 */
	public final void createBaselineT(final TElX509Certificate Cert, final TElCustomCertStorage ChainValidationCertificates, final byte[] OCSPResponse, 
		final TElCustomTSPClient TSPClient)
	{
		createT(Cert, ChainValidationCertificates, OCSPResponse, TSPClient);
	}

	/**
	 * Signs and timestamps through createT, then collects validation data as signature attributes.
	 * The first flag always inserts references, and CompleteChain decides whether values are
	 * inserted too. The third flag is false, which selects the non-baseline branch that clears and
	 * rewrites the reference attributes.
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

	/**
	 * Requires state ordinal 1, prepares the default attributes plus a signed signature policy,
	 * and signs; no timestamp is added. The third argument reaches prepareDefaultAttributes
	 * through prepareEPES.
	 */
	public final void createEPES(final TElX509Certificate SignCert, final TElCustomCertStorage ChainValidationCertificates, final byte[] OCSPResponse, 
		final byte[] SignaturePolicyIdentifier, final int SignaturePolicyHashAlgorithm, final byte[] SignaturePolicyValue, 
		final String SignaturePolicyURI, final String SignaturePolicyDescription, final int[] SignaturePolicyQualifierType, 
		final String SignaturePolicyQualifierValue)
	{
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
	 * Same sequence as createBaselineLTA but built on createExtendedT. Validation data is also
	 * collected with the third flag true, so values go into the CMS message before the archive V3
	 * timestamp is added.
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

	/**
	 * FullValidation becomes createC's CompleteChain, which decides whether values are written
	 * besides references.
	 */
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
	 * Requires state ordinal 1 and a TSP client, both checked before anything changes. It then
	 * sets the default attributes, signs, and adds one signature timestamp. Every timestamped
	 * create method starts with this sequence.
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
		// Attributes must be in place before sign, because the signature value is computed over
		// the signed attributes.
		prepareDefaultAttributes(OCSPResponse);
		sign(Cert, ChainValidationCertificates);
		/* on before add timestamp */
		{
			// The handler runs after signing and before the timestamp request, with the signature
			// and the client that will be used.
			TSBCAdESBeforeAddTimestampEvent tmpBeforeAlisEvent = FOnBeforeAddTimestamp; if (tmpBeforeAlisEvent.method.method != null) {
				tmpBeforeAlisEvent.invoke(this, FSignature, TSPClient);
			}
		}
		/* add timestamp */
		FSignature.addTimestamp(TSPClient);
	}

	/**
	 * The X level is created as type 1, which means a cvtESC validation timestamp.
	 */
	public final void createX(final TElX509Certificate SignCert, final TElCustomCertStorage ChainValidationCertificates, final byte[] OCSPResponse, 
		final TElCustomTSPClient TSPClient1, final TElCustomTSPClient TSPClient2)
	{
		createXType1(SignCert, ChainValidationCertificates, OCSPResponse, TSPClient1, TSPClient2);
	}

	public final void createXL(final TElX509Certificate SignCert, final TElCustomCertStorage ChainValidationCertificates, final byte[] OCSPResponse, 
		final TElCustomTSPClient TSPClient1, final TElCustomTSPClient TSPClient2)
	{
		createXLType1(SignCert, ChainValidationCertificates, OCSPResponse, TSPClient1, TSPClient2);
	}

	/**
	 * Same as createC with CompleteChain true: references and values, and no validation timestamp.
	 */
	public final void createXLBase(final TElX509Certificate SignCert, final TElCustomCertStorage ChainValidationCertificates, final byte[] OCSPResponse, 
		final TElCustomTSPClient TimestampClient)
	{
		createC(SignCert, ChainValidationCertificates, OCSPResponse, TimestampClient, true);
	}

	/**
	 * Checks the second client first, then builds a CAdES-C signature with values (CompleteChain
	 * true) and adds a cvtESC validation timestamp from TSPClient2. The type 2 variant differs
	 * only in using cvtCertsAndCRLs; the X variants pass false, so only references are written.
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
	 * Like createXLType1, but the validation timestamp has type cvtCertsAndCRLs.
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
	 * Like createXLType1 with CompleteChain false, so the signature gets references but no values
	 * under its cvtESC timestamp.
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

	
    
    /**
     * Mirrors createXType1 with a cvtCertsAndCRLs timestamp: references only, then the validation
     * timestamp from timestampTSPClient.
     */
    public final void createXType2(TElX509Certificate signCert,TElCustomCertStorage specCertStorage,
                                                byte[] externalData,TElCustomTSPClient reqTSPClient,
                                                TElCustomTSPClient timestampTSPClient)
    {
      if (timestampTSPClient == null)
        throw new EElCAdESSignatureProcessorError(9476, "No timestamping service details were provided, cannot add a timestamp");
      createC(signCert, specCertStorage, externalData, reqTSPClient, false);
      if (FOnBeforeAddValidationTimestamp.method.method != null) {
		FOnBeforeAddValidationTimestamp.invoke(this, FSignature, TSBCMSTimestampType.cvtCertsAndCRLs,  timestampTSPClient);
	}
      FSignature.addValidationTimestamp(timestampTSPClient, TSBCMSTimestampType.cvtCertsAndCRLs);
    }
    
    
    
    /**
     * Validator callback referred to by this name and parameter class list in
     * collectSingleRevocationInfo, so both must stay in step with that call. It groups CRLs per
     * certificate: the first group that contains cert gets the CRL unless indexOf already finds it
     * there; otherwise a new group with cert and crl is appended. Reference writing later finds a
     * certificate's group the same way, and the first match wins.
     */
    public final void handleCertValidatorAfterCRLUse(DestructibleObject sender,TElX509Certificate cert,TElX509Certificate signerCert,TElAbstractCRL crl) {
        int I; TElCAdESRevocationInfo VI;
        
        VI = null;
        for (I = 0; I <= FKnownCertValidations.getCount() - 1; I++) {
          if (((TElCAdESRevocationInfo)FKnownCertValidations.getItem(I)).getCertificates().indexOf(cert) >= 0) {
            VI = ((TElCAdESRevocationInfo)FKnownCertValidations.getItem(I));
            break;
          }
        }
        if (VI != null) {
          if (VI.getCRLs().indexOf(crl) >= 0)
            return;
          VI.getCRLs().add(crl);
        } else {
          VI = new TElCAdESRevocationInfo();
          VI.getCertificates().add(cert, true);
          VI.getCRLs().add(crl);
          FKnownCertValidations.add(VI);
        }
      
    }
    
    
    
    
    /**
     * OCSP counterpart of the CRL callback, also bound by name in collectSingleRevocationInfo.
     * APos remembers the index of the matching group, and the group is read back from the list at
     * that index.
     */
    public final void handleCertValidatorAfterOCSPResponseUse(DestructibleObject sender,TElX509Certificate cert,TElX509Certificate signerCert,TElOCSPResponse response) {
    	
        int I, J, APos; TElCAdESRevocationInfo VI; boolean Added;
        
        APos = -1;
        VI = null;
        for (I = 0; I <= FKnownCertValidations.getCount() - 1; I++) {
          if (((TElCAdESRevocationInfo)FKnownCertValidations.getItem(I)).getCertificates().indexOf(cert) >= 0) {
            APos = I;
            VI = ((TElCAdESRevocationInfo)FKnownCertValidations.getItem(I));
            break;
          }
        }
        if (VI != null) {
          Added = false;
          // Duplicates are found with equalsTo, so a response equal to a stored one is not added
          // twice even when it is a different object.
          for (J = 0; J <= ((TElCAdESRevocationInfo)FKnownCertValidations.getItem(APos)).getOCSPResponseCount() - 1; J++) {
            if (((TElCAdESRevocationInfo)FKnownCertValidations.getItem(APos)).getOCSPResponse(J).equalsTo(response)) {
              Added = true;
              break;
            }
          }
          if (Added)
            return;
          ((TElCAdESRevocationInfo)FKnownCertValidations.getItem(APos)).addOCSPResponse(response);
        } else {
          VI = new TElCAdESRevocationInfo();
          VI.getCertificates().add(cert, true);
          VI.addOCSPResponse(response);
          FKnownCertValidations.add(VI);
        }
      
    }
    
    
    
    /**
     * These wrappers pass completeness false: only the attribute structure is checked, and no
     * offline chain validation runs.
     */
    public final boolean isA() {
    	return isA(false);
    }
    public final boolean isBaselineLT() {
    	return isBaselineLT(false);
    }
    	
    public final boolean isBaselineLTA() {
    	return isBaselineLTA(false);
    }
    public final boolean isC() {
    	return isC(false);
    }
    /**
     * The Extended names are aliases that reach the same checks as the plain names.
     */
    public final boolean isExtendedA() {
    	return isA();
    }
    public final boolean isExtendedC() {
    	return isC();
    }
    public final boolean isExtendedX() {
    	return isX();
    }
    public final boolean isExtendedXL() {
    	return isXL();
    }
    public final boolean isExtendedXLType1() {
    	return isXLType1();
    }
    public final boolean isExtendedXLType2() {
    	return isXLType2();
    }
    public final boolean isExtendedXType1() {
    	return isXType1();
    }
    public final boolean isExtendedXType2() {
    	return isXType2();
    }
    public final boolean isTimestampedExtendedXL() {
    	return isTimestampedXL();
    }
    public final boolean isTimestampedXL() {
    	return isTimestampedXL(false);
    }
    public final boolean isX() {
    	return isX(false);
    }
    public final boolean isXL() {
    	return isXL(false);
    }
    public final boolean isXLType1() {
    	return isXLType1(false);
    }
    public final boolean isXLType2() {
    	return isXLType2(false);
    }
    public final boolean isXType1() {
    	return isXType1(false);
    }
    public final boolean isXType2() {
    	return isXType2(false);
    }
    
    
    /**
     * Entry point for chain validation. It builds a temporary storage of every certificate in the
     * message plus the custom ones, trims it to the active hash index, and validates the main
     * signature as the last top-level item with Upgrading true. The four flags arrive in the
     * worker by position as InsertReferences, InsertValues, BaselineProfileMode and
     * LevelCompatibilityCheckValidation. For example, validate() passes all false for a check that
     * writes nothing.
     */
    public final TSBCAdESSignatureValidity performCompleteChainValidation(boolean validateSigningCertificateChain,
            															  boolean verifyCrl,
            															  boolean verifyOcsp,
            															  boolean checkSignaturePolicy) {
    	TSBCAdESSignatureValidity result = TSBCAdESSignatureValidity.asvValid;
        TSBBoolean firstFlag = new TSBBoolean();
        TSBBoolean secondFlag = new TSBBoolean();
        // firstFlag and secondFlag receive ReferencesAdded and ChainValidated from the worker;
        // neither is read afterwards.
        BooleanAssignHelper.assignBooleans(false, firstFlag, false, secondFlag);
        if (FSignature == null)
          throw new EElCAdESSignatureProcessorError(9474, "No signature object found");
        // The storage is used only to find signing certificates for the main signature, its
        // timestamps and countersignatures. It is freed in finally, even when validation throws.
        TElMemoryCertStorage certStorage = new TElMemoryCertStorage(null);
        try {
          FCMS.extractAllCertificates(certStorage);
          FCustomRevocationInfo.getCertificates().exportTo(certStorage);
          filterValidationInfo(certStorage, null, null);
          result = performRecursiveSignatureValidation(FSignature, TSBCAdESSignatureType.cstMain, certStorage, validateSigningCertificateChain, verifyCrl, verifyOcsp, checkSignaturePolicy, true, true, firstFlag, secondFlag);
        } finally {
        	Object[] o = {certStorage};
        	SBUtils.freeAndNil(o);
        	certStorage = (TElMemoryCertStorage) o[0];
        }
        return result;
      }

	/**
	 * Validates one signature and everything attached to it, in a fixed order. First the signature
	 * value; then timestamps and the chain, at a date moved back by trusted timestamps; then
	 * reference or value writing; then countersignatures, last because earlier steps may still add
	 * properties. The worst validity is merged through chooseWorstValidity. ReferencesAdded
	 * reports whether data was written, and ChainValidated whether the signature value checked
	 * out.
	 */
	public final TSBCAdESSignatureValidity performRecursiveSignatureValidation(TElCMSSignature Signature, TSBCAdESSignatureType SignatureType,
		TElCustomCertStorage CertStorage, boolean InsertReferences, boolean InsertValues, boolean BaselineProfileMode,
		boolean LevelCompatibilityCheckValidation, boolean Upgrading, boolean IsLast, TSBBoolean ReferencesAdded,
		TSBBoolean ChainValidated)
	{
		// localSelf bundles this call's settings, so validateTimestamp can recurse into timestamp
		// signatures with identical flags.
		CAdESProcessingState localSelf = new CAdESProcessingState();
		TElX509Certificate SignerCert;
		TSBCAdESSignatureValidity result;
		TSBCMSSignatureValidity ValidationResult;
		boolean UpdateChainValidationResults;
		TSBBoolean CADRefsAdded = new TSBBoolean();
		TSBBoolean CAChainValidated = new TSBBoolean();
		boolean ChainValidationPassed;
		int i;
		int i_;
		int j;
		TElCAdESRevocationInfo ri;
		TElCAdESRevocationInfo rirel;
		TElX509Certificate cert;
		int cpos;
		TSBBoolean Validate = new TSBBoolean();
		TSBBoolean ValidateChain = new TSBBoolean();
		boolean RefsIsAllowed;

		localSelf.LevelCompatibilityCheckValidation = LevelCompatibilityCheckValidation;
		localSelf.BaselineProfileMode = BaselineProfileMode;
		localSelf.InsertValues = InsertValues;
		localSelf.InsertReferences = InsertReferences;
		localSelf.CertStorage = CertStorage;
		localSelf.Signature = Signature;
		localSelf.owner = this;

		result = TSBCAdESSignatureValidity.asvValid;
		ValidationResult = TSBCMSSignatureValidity.csvValid;

		// Reset so that a skipped chain validation cannot leave the previous signature's outcome
		// for the events and for copying onto timestamps.
		FLastCertificateValidity = TSBCertificateValidity.cvChainUnvalidated;
		FLastCertificateValidityReason = 0;
		FLastValidatorLog = "";

		TSBBoolean.assign(false).fpcDeepCopy(CADRefsAdded);
		TSBBoolean.assign(false).fpcDeepCopy(CAChainValidated);

		// The out-flags are cleared at entry because callers reuse the same TSBBoolean objects
		// across calls.
		TSBBoolean.assign(false).fpcDeepCopy(ReferencesAdded);
		TSBBoolean.assign(false).fpcDeepCopy(ChainValidated);

		//Check whether the signature already contains validation data
		RefsIsAllowed = false;

		// By Java precedence this reads a || b || c || (d && e): certificate refs, revocation
		// refs, any certificate values, or revocation values together with at least one validation
		// timestamp. With the skip flag set, such a signature is still validated but gets no
		// values-only insertion; without it, even the all-false check of validate() throws 9477.
		if (localSelf.Signature.getCertificateRefs().getIncluded() || localSelf.Signature.getRevocationRefs().getIncluded() || localSelf.Signature.getCertificateValues().getCount() > 0 || localSelf.Signature.getRevocationValues().getIncluded() && localSelf.Signature.getValidationTimestampCount() > 0)
		{
			if (localSelf.owner.FSkipValidationTimestampedSignatures)
			{
				RefsIsAllowed = true;
			}
			else
			{
				throw new EElCAdESSignatureProcessorError(9477, "Cannot modify a signature that contains validation timestamps");
			}
		}

		//1. Check if validation is locked by event
		BooleanAssignHelper.assignBooleans(true, Validate, Upgrading, ValidateChain);
		// The start event sees Validate preset to true and may clear it to skip this signature.
		// ValidateChain starts as Upgrading but is set to true again before the next event.
		if (localSelf.owner.FOnSignatureValidationStart.method.method != null)
		{
			localSelf.owner.FOnSignatureValidationStart.invoke(localSelf.owner, localSelf.Signature, SignatureType, IsLast, Validate);
		}

		//1. Validate signature itself. Might be locked by event.
		if (!(TSBBoolean.not(Validate)))
		{
			// Looked up in the storage built by performCompleteChainValidation. A null result is
			// tolerated until after the before-validate event, which is told whether a certificate
			// was found.
			SignerCert = localSelf.owner.getSigningCertificate(localSelf.Signature, localSelf.CertStorage);

			BooleanAssignHelper.assignBooleans(true, Validate, true, ValidateChain);

			if (localSelf.owner.FOnBeforeSignatureValidate.method.method != null)
			{
				//Let the event handler decide what gets validated
				TElCAdESEventValidationFlags ValidationFlags = new TElCAdESEventValidationFlags();
				try{
					ValidationFlags.ValidateSignature = TSBBoolean.assign(Validate);
					ValidationFlags.ValidateChain = TSBBoolean.assign(ValidateChain);
					localSelf.owner.FOnBeforeSignatureValidate.invoke(localSelf.owner, localSelf.Signature, SignatureType, IsLast, SignerCert != null,
						ValidationFlags);
					TSBBoolean.assign(ValidationFlags.ValidateSignature).fpcDeepCopy(Validate);
					TSBBoolean.assign(ValidationFlags.ValidateChain).fpcDeepCopy(ValidateChain);
				}
				finally{
					Object[] ValidationFlagsRef = {ValidationFlags};
					SBUtils.freeAndNil(ValidationFlagsRef);
					ValidationFlags = (TElCAdESEventValidationFlags) ValidationFlagsRef[0];
				}
			}

			if (!(TSBBoolean.not(Validate)))
			{
				// A missing signer certificate is fatal even when errors are ignored: the result
				// handler hears failure and 9473 is thrown.
				if (SignerCert == null)
				{
					if (localSelf.owner.FOnSignatureValidationResult.method.method != null)
					{
						localSelf.owner.FOnSignatureValidationResult.invoke(localSelf.owner, localSelf.Signature, SignatureType, IsLast, false,
							TSBCertificateValidity.cvChainUnvalidated, 0);
					}
					throw new EElCAdESSignatureProcessorError(9473, "Signing certificate not found");
				}

				// Ordinal 0 of the CMS result counts as valid and sets ChainValidated; ordinal 1
				// maps to asvInvalid; any other value maps to asvIncomplete.
				ValidationResult = localSelf.Signature.validate();
				int ValidationOrdinal = ValidationResult.fpcOrdinal();
				if (ValidationOrdinal == 0)
				{
					TSBBoolean.assign(true).fpcDeepCopy(ChainValidated);
				}
				else if (ValidationOrdinal == 1)
				{
					result = TSBCAdESSignatureValidity.asvInvalid;
				}
				else
				{
					result = TSBCAdESSignatureValidity.asvIncomplete;
				}

				//Callback
				if (localSelf.owner.getOnAfterSignatureValidate().method.method != null)
				{
					localSelf.owner.FOnAfterSignatureValidate.invoke(localSelf.owner, localSelf.Signature, SignatureType, IsLast, ValidationResult);
				}

				//Continue on fatal errors only if flagged to do so
				ChainValidationPassed = result == TSBCAdESSignatureValidity.asvValid || localSelf.owner.FIgnoreChainValidationErrors || localSelf.owner.FIgnoreSigValidationErrors;

				//Validate the chain only if requested and the signature check allows it
				UpdateChainValidationResults = TSBBoolean.and(ValidateChain, ChainValidationPassed);
				// An invalid value blocks chain validation unless either ignore flag is set. For
				// example, asvInvalid with only FIgnoreSigValidationErrors true still validates
				// the chain, provided ValidateChain was left on.
				if (UpdateChainValidationResults)
				{
					java.util.Date ValidAtDate;
					ValidAtDate = localSelf.owner.FValidationMoment;
					// With no configured moment, the chain is validated as of now, unless trusted
					// timestamps below move the date earlier.
					if (SBDateUtils.isEmptyDateTime(ValidAtDate))
					{
						ValidAtDate = SBDateUtils.utcNow();
					}

					// Timestamps are checked when either flag is set. ct is the total count, so
					// only the final timestamp processed gets IsLast. For example, 1 signature, 0
					// content and 2 validation timestamps give ct = 3, and the third one processed
					// is last.
					if (localSelf.owner.FReportInvalidTimestamps || localSelf.owner.FDeepTimestampValidation)
					{
						int ct;
						//Validate timestamps
						int tsc = localSelf.Signature.getValidationTimestampCount();
						int cts = localSelf.Signature.getContentTimestampCount();
						int its = localSelf.Signature.getTimestampCount();

						ct = its + cts + tsc;
						i_ = 0;
						// The default order takes validation timestamps from the highest index
						// down, then signature and content timestamps, and moves the validation
						// date. The legacy branch takes signature, content, then validation
						// timestamps and leaves the date unchanged.
						if (!SBCertValidator.G_UseLegacyAdESValidation)
						{
							//Validation timestamps are processed from the last one to the first one
							int validationTimestampCount = localSelf.Signature.getValidationTimestampCount();
							if (validationTimestampCount - 1 >= 0)
							{
								do
								{
									validationTimestampCount = validationTimestampCount - 1;
									// The count is decremented before use, so index count-1 is
									// processed first and index 0 last.
									result = chooseWorstValidity(localSelf, result, validateTimestamp(localSelf, localSelf.Signature.getValidationTimestamp(validationTimestampCount), ct - 1 == i_));
									i_ = i_ + 1;
									//A valid timestamp over the validation data moves the validation moment back
									if (localSelf.Signature.getValidationTimestamp(validationTimestampCount).getTimestampType().fpcOrdinal() == 3 ||
										localSelf.Signature.getValidationTimestamp(validationTimestampCount).getTimestampType().fpcOrdinal() == 4 ||
										localSelf.Signature.getValidationTimestamp(validationTimestampCount).getTimestampType().fpcOrdinal() == 5)
									{
										// Ordinals 3 to 5 are the archival types accepted by
										// validate(TElCMSTimestamp). Such a stamp that validated
										// with a good chain and lies before the current date
										// becomes the new date. For example, a current date of
										// 14:00 and a valid stamp at 09:00 give 09:00.
										if (localSelf.Signature.getValidationTimestamp(validationTimestampCount).getLastValidationResult().fpcOrdinal() == 0 &&
											localSelf.Signature.getValidationTimestamp(validationTimestampCount).getLastValidatorValidity().fpcOrdinal() == 0 &&
											SBDateUtils.dateTimeAfter(ValidAtDate, localSelf.Signature.getValidationTimestamp(validationTimestampCount).getInfo().getTime()))
										{
											ValidAtDate = localSelf.Signature.getValidationTimestamp(validationTimestampCount).getInfo().getTime();
										}
									}
								}
								while (!(validationTimestampCount <= 0));
							}

							// The loop visits Timestamp_i from 0 up to i and breaks after the
							// last; content timestamps below use the same pattern.
							i = localSelf.Signature.getTimestampCount() - 1;
							if (i >= 0)
							{
								int Timestamp_i;

								Timestamp_i = -1;
								do
								{
									Timestamp_i++;
									result = chooseWorstValidity(localSelf, result, validateTimestamp(localSelf, localSelf.Signature.getTimestamp(Timestamp_i), ct - 1 == i_));
									i_ = i_ + 1;
									if (i <= Timestamp_i)
										break;
								}
								while (!(false));
							}

							i = localSelf.Signature.getContentTimestampCount() - 1;
							if (i >= 0)
							{
								int ContentTimestamp_i;
								ContentTimestamp_i = -1;
								do
								{
									ContentTimestamp_i++;
									result = chooseWorstValidity(localSelf, result, validateTimestamp(localSelf, localSelf.Signature.getContentTimestamp(ContentTimestamp_i), ct - 1 == i_));
									i_ = i_ + 1;
									if (i <= ContentTimestamp_i)
										break;
								}
								while (!(false));
							}

							// Must run after the signature timestamps above, because
							// getEarliestValidatedSigningTime reads the results validateTimestamp
							// just stored rather than checking again. If that time is earlier, for
							// example 08:00 against 09:00, the chain is validated at 08:00.
							java.util.Date EarliestRevocationInfo = localSelf.owner.getEarliestValidatedSigningTime();
							if (!(SBDateUtils.isEmptyDateTime(EarliestRevocationInfo)) && SBDateUtils.dateTimeAfter(ValidAtDate, EarliestRevocationInfo))
							{
								ValidAtDate = EarliestRevocationInfo;
							}
						}
						else
						{

							// Legacy order: dates are not adjusted, so the chain is validated at
							// the configured moment or now.
							i = localSelf.Signature.getTimestampCount() - 1;
							if (i >= 0)
							{
								int Timestamp_i;
								Timestamp_i = -1;
								do
								{
									Timestamp_i++;
									result = chooseWorstValidity(localSelf, result, validateTimestamp(localSelf, localSelf.Signature.getTimestamp(Timestamp_i), ct - 1 == i_));
									i_ = i_ + 1;
									if (i <= Timestamp_i)
										break;
								}
								while (!(false));
							}

							i = localSelf.Signature.getContentTimestampCount() - 1;
							if (i >= 0)
							{
								int ContentTimestamp_i;
								ContentTimestamp_i = -1;
								do
								{
									ContentTimestamp_i++;
									result = chooseWorstValidity(localSelf, result, validateTimestamp(localSelf, localSelf.Signature.getContentTimestamp(ContentTimestamp_i), ct - 1 == i_));
									i_ = i_ + 1;
									if (i <= ContentTimestamp_i)
										break;
								}
								while (!(false));
							}

							i = localSelf.Signature.getValidationTimestampCount() - 1;
							if (i >= 0)
							{
								int ValidationTimestamp_i;
								ValidationTimestamp_i = -1;
								do
								{
									ValidationTimestamp_i++;
									result = chooseWorstValidity(localSelf, result, validateTimestamp(localSelf, localSelf.Signature.getValidationTimestamp(ValidationTimestamp_i), ct - 1 == i_));
									i_ = i_ + 1;
									if (i <= ValidationTimestamp_i)
										break;
								}
								while (!(false));
							}
						}
					}

					//Validate revocation data itself and common signature revinfo
					if (localSelf.owner.FonBeforeChainValidate.method.method != null)
					{
						// The handler runs right before certificate validation, with the signer
						// certificate that will be validated.
						localSelf.owner.FonBeforeChainValidate.invoke(localSelf.owner, localSelf.Signature, SignatureType, IsLast, SignerCert);
					}

					// Runs the certificate validator at ValidAtDate.
					// LevelCompatibilityCheckValidation becomes the active flag, which makes
					// revocation data mandatory. Used items accumulate in FCachedRevocationInfo,
					// and the validator callbacks group them per certificate in
					// FKnownCertValidations; the writing step below reads both.
					TSBCAdESSignatureValidity ChainValidity = localSelf.owner.collectSingleRevocationInfo(localSelf.owner.FCMS,
						SignerCert, localSelf.owner.FCachedRevocationInfo, localSelf.LevelCompatibilityCheckValidation, ValidAtDate);

					//Populate signature's validation log
					localSelf.Signature.setLastValidatorValidity(localSelf.owner.FLastCertificateValidity);
					// The validator outcome is copied onto the signature right away; later calls
					// overwrite the shared fields.
					localSelf.Signature.setLastValidatorReason(localSelf.owner.FLastCertificateValidityReason);
					localSelf.Signature.setLastValidatorLog(localSelf.owner.FLastValidatorLog);

					if (localSelf.owner.FOnAfterChainValidate.method.method != null)
					{
						localSelf.owner.FOnAfterChainValidate.invoke(localSelf.owner, localSelf.Signature, SignatureType, IsLast, SignerCert, localSelf.owner.FLastCertificateValidity,
							localSelf.owner.FLastCertificateValidityReason);
					}

					//Consider chain validation errors
					result = chooseWorstValidity(localSelf, result, ChainValidity);
				}

				//Proceed to populating references, plus no more recursion if any errors happened during validation.
				//If continue on fatal errors flag is set, we're still here.
				if (result != TSBCAdESSignatureValidity.asvValid && !(localSelf.owner.FIgnoreChainValidationErrors))
				{
					// From here on the flag means the merged result allows continuing: false only
					// when something is not valid and chain errors are not ignored.
					ChainValidationPassed = false;
				}
				else
				{
					ChainValidationPassed = true;
				}

				// References are written whenever requested, even after failures. Values alone are
				// written only when validation passed and the signature carried no prior
				// validation data. ReferencesAdded tells validateTimestamp to refresh the
				// enclosing timestamp.
				if ((localSelf.InsertReferences) || (localSelf.InsertValues && !(RefsIsAllowed) && ChainValidationPassed))
				{
					TSBBoolean.assign(true).fpcDeepCopy(ReferencesAdded);

					//Populate unsigned properties
					ri = localSelf.owner.FCachedRevocationInfo;

					// Non-baseline mode writes references and values as signature attributes. The
					// baseline else-branch writes only values, into the message.
					if (!(localSelf.BaselineProfileMode))
					{
						//Get rid of obsolete references and values if level requires full copies of reference markers

						if (localSelf.InsertReferences)
						{
							// Old entries are dropped before rewriting, so repeated upgrades do
							// not duplicate them. The included flags are set to this call's insert
							// flags, whatever their earlier state.
							localSelf.Signature.getCertificateRefs().clear();
							localSelf.Signature.getRevocationRefs().clear();
						}
						localSelf.Signature.getCertificateRefs().setIncluded(InsertReferences);
						localSelf.Signature.getRevocationRefs().setIncluded(InsertReferences);

						if (localSelf.InsertValues)
						{
							localSelf.Signature.getCertificateValues().clear();
							localSelf.Signature.getRevocationValues().clear();
						}
						localSelf.Signature.getRevocationValues().setIncluded(InsertValues);

						// By default only the signer's issuer chain is written. With the all-used
						// flag, every certificate in the cache is written instead, the signer
						// included.
						if (!localSelf.owner.FAddReferencesToAllUsedCertsAndRevInfo)
						{
							//Walk the signing certificate chain
							cert = SignerCert;
							while (cert != null)
							{
								//Find appropriate issuer revocation info
								rirel = null;
								// Scans the groups from the first entry; the first group that
								// lists cert is used.
								i_ = localSelf.owner.FKnownCertValidations.getCount() - 1;
								if (i_ >= 0)
								{
									int KnownCertValidations_i;
									KnownCertValidations_i = -1;
									do
									{
										KnownCertValidations_i++;
										if (((TElCAdESRevocationInfo)(localSelf.owner.FKnownCertValidations.getItem(KnownCertValidations_i))).getCertificates().indexOf(cert) >= 0)
										{
											rirel = (TElCAdESRevocationInfo) localSelf.owner.FKnownCertValidations.getItem(KnownCertValidations_i);
											break;
										}

										if (i_ <= KnownCertValidations_i)
											break;
									}
									while (!(false));
								}

								//A revocable, untrusted certificate without revocation info leaves the data incomplete
								if (rirel == null && ((cert.getExtensions().getIncluded() & 0x1000) == 0x1000 || (cert.getExtensions().getIncluded() & 0x2000) == 0x2000) && (localSelf.owner.getTrustedCertificates() == null || localSelf.owner.getTrustedCertificates().indexOf(cert) < 0) && !(localSelf.owner.FAllowPartialValidationInfo))
								{
									// Reached for a certificate with no group, extension bit
									// 0x1000 or 0x2000 included, absent from the trusted store,
									// and partial data not allowed. The data is marked incomplete
									// and the walk ends, so certificates above it get no entries.
									result = TSBCAdESSignatureValidity.asvIncomplete;
									break;
								}

								// Certificates without a group are skipped unless irrevocable
								// references are enabled. The signer's own certificate reference
								// and value are left out unless FAddReferenceToSigningCert is set.
								if ((rirel != null) || localSelf.owner.FAddReferencesToIrrevocableCerts)
								{
									//Add certificate
									if (localSelf.InsertReferences)
									{
										if ((SignerCert != cert) || localSelf.owner.FAddReferenceToSigningCert)
										{
											i = localSelf.Signature.getCertificateRefs().add();
											// Any fingerprint algorithm other than 28929 gets a V2
											// certificate identifier; the same identifier is then
											// filled from cert.
											if (localSelf.Signature.getFingerprintAlgorithm() != 28929)
											{
												localSelf.Signature.getCertificateRefs().getCertID(i).setSignerIdentifierType(TSBCMSSignerIdentifierType.sitESSCertIDV2);
											}
											else
											{
												//Legacy ESSCertID for this fingerprint algorithm
												localSelf.Signature.getCertificateRefs().getCertID(i).setSignerIdentifierType(TSBCMSSignerIdentifierType.sitESSCertID);
											}
											localSelf.Signature.getCertificateRefs().getCertID(i).import_(cert, localSelf.Signature.getFingerprintAlgorithm());
										}
										// A revocation ref entry is added for every certificate
										// reaching this point, including the signer whose
										// certificate ref was skipped. It stays empty when no
										// group exists.
										i = localSelf.Signature.getRevocationRefs().add();
										if (rirel != null)
										{
											localSelf.Signature.getRevocationRefs().getRevocationRef(i).import3(rirel.getCRLs(), rirel.FOCSPResponses,
												localSelf.Signature.getFingerprintAlgorithm());
										}
									}

									if (localSelf.InsertValues)
									{
										if ((SignerCert != cert) || localSelf.owner.FAddReferenceToSigningCert)
										{
											localSelf.Signature.getCertificateValues().add(cert, false);
										}
										if (rirel != null)
										{
											// Each CRL and OCSP response of the group is appended
											// to the revocation values; the same group data
											// appears for every run that reaches it.
											i_ = rirel.getCRLs().getCount() - 1;
											if (i_ >= 0)
											{
												int CRLs_i;
												CRLs_i = -1;
												do
												{
													CRLs_i++;
													i = localSelf.Signature.getRevocationValues().addCRL();
													localSelf.Signature.getRevocationValues().getCRL(i).assign(rirel.getCRLs().getCRL(CRLs_i));
												}
												while (!(i_ <= CRLs_i));
											}
											i_ = rirel.getOCSPResponseCount() - 1;
											if (i_ >= 0)
											{
												int OCSPResponses_i;
												OCSPResponses_i = -1;
												do
												{
													OCSPResponses_i++;
													i = localSelf.Signature.getRevocationValues().addOCSPResponse();
													localSelf.Signature.getRevocationValues().getOCSPResponse(i).assign(rirel.getOCSPResponse(OCSPResponses_i));
												}
												while (!(i_ <= OCSPResponses_i));
											}
										}
									}
								}

								// The next certificate is the issuer found among the validator's
								// used certificates; the walk ends when no issuer is found there.
								cpos = localSelf.owner.FCachedRevocationInfo.getCertificates().getIssuerCertificate(cert);
								if (cpos < 0)
								{
									cert = null;
								}
								else
								{
									cert = localSelf.owner.FCachedRevocationInfo.getCertificates().getCertificate(cpos);
								}
							}
						}
						else
						{
							//Collect all reference info and values
							i_ = ri.getCertificates().getCount() - 1;
							// The bound comes from ri, which is the same object as
							// FCachedRevocationInfo, so the index matches the certificates read in
							// the loop.
							if (i_ >= 0)
							{
								int cpos_i;
								cpos_i = -1;
								do
								{
									cpos_i++;
									cert = localSelf.owner.FCachedRevocationInfo.getCertificates().getCertificate(cpos_i);

									//Find appropriate revocation info
									rirel = null;
									j = localSelf.owner.FKnownCertValidations.getCount() - 1;
									if (j >= 0)
									{
										int KnownCertValidations_j;
										KnownCertValidations_j = -1;
										do
										{
											KnownCertValidations_j++;
											if (((TElCAdESRevocationInfo)(localSelf.owner.FKnownCertValidations.getItem(KnownCertValidations_j))).getCertificates().indexOf(cert) >= 0)
											{
												rirel = (TElCAdESRevocationInfo)(localSelf.owner.FKnownCertValidations.getItem(KnownCertValidations_j));
												break;
											}

											if (j <= KnownCertValidations_j)
												break;
										}
										while (!(false));
									}

									//Add certificate
									if (localSelf.InsertReferences)
									{
										i = localSelf.Signature.getCertificateRefs().add();
										if (localSelf.Signature.getFingerprintAlgorithm() != 28929)
										{
											localSelf.Signature.getCertificateRefs().getCertID(i).setSignerIdentifierType(TSBCMSSignerIdentifierType.sitESSCertIDV2);
										}
										else
										{
											//Legacy ESSCertID for this fingerprint algorithm
											localSelf.Signature.getCertificateRefs().getCertID(i).setSignerIdentifierType(TSBCMSSignerIdentifierType.sitESSCertID);
										}
										localSelf.Signature.getCertificateRefs().getCertID(i).import_(cert, localSelf.Signature.getFingerprintAlgorithm());

										i = localSelf.Signature.getRevocationRefs().add();
										if (rirel != null)
										{
											localSelf.Signature.getRevocationRefs().getRevocationRef(i).import3(rirel.getCRLs(), rirel.FOCSPResponses, localSelf.Signature.getFingerprintAlgorithm());
										}
									}

									if (localSelf.InsertValues)
									{
										localSelf.Signature.getCertificateValues().add(cert, false);
										if (rirel != null)
										{
											j = rirel.getCRLs().getCount() - 1;
											if (j >= 0)
											{
												int CRLs_j;
												CRLs_j = -1;
												do
												{
													CRLs_j++;
													i = localSelf.Signature.getRevocationValues().addCRL();
													localSelf.Signature.getRevocationValues().getCRL(i).assign(rirel.getCRLs().getCRL(CRLs_j));
												}
												while (!(j <= CRLs_j));
											}
											j = rirel.getOCSPResponseCount() - 1;
											if (j >= 0)
											{
												int OCSPResponses_j;
												OCSPResponses_j = -1;
												do
												{
													OCSPResponses_j++;
													i = localSelf.Signature.getRevocationValues().addOCSPResponse();
													localSelf.Signature.getRevocationValues().getOCSPResponse(i).assign(rirel.getOCSPResponse(OCSPResponses_j));
												}
												while (!(j <= OCSPResponses_j));
											}
										}
									}
								}
								while (!(i_ <= cpos_i));
							}
						}
					}
					else
					{
						//Add DSS values
						if (localSelf.InsertValues)
						{
							//Certificates and revocation values go to the CMS message itself
							i_ = localSelf.owner.FCachedRevocationInfo.getCertificates().getCount() - 1;
							// Values go to the message-level certificate, CRL and OCSP lists,
							// skipping items already present, so repeated runs do not duplicate
							// them. Nothing is written as signature attributes, and isBaselineLT
							// requires those attributes to stay absent.
							if (i_ >= 0)
							{
								int cpos_i;
								cpos_i = -1;
								do
								{
									cpos_i++;
									cert = localSelf.owner.FCachedRevocationInfo.getCertificates().getCertificate(cpos_i);

									//Find appropriate revocation info
									rirel = null;
									j = localSelf.owner.FKnownCertValidations.getCount() - 1;
									if (j >= 0)
									{
										int KnownCertValidations_j;
										KnownCertValidations_j = -1;
										do
										{
											KnownCertValidations_j++;
											if (((TElCAdESRevocationInfo)(localSelf.owner.FKnownCertValidations.getItem(KnownCertValidations_j))).getCertificates().indexOf(cert) >= 0)
											{
												rirel = (TElCAdESRevocationInfo)(localSelf.owner.FKnownCertValidations.getItem(KnownCertValidations_j));
												break;
											}

											if (j <= KnownCertValidations_j)
												break;
										} while (!(false));
									}

									//Add certificate
									if (localSelf.owner.FCMS.getCertificates().indexOf(cert) < 0)
									{
										localSelf.owner.FCMS.getCertificates().add(cert, false);
									}

									if (rirel != null)
									{
										j = rirel.getCRLs().getCount() - 1;
										if (j >= 0)
										{
											int CRLs_j;
											CRLs_j = -1;
											do
											{
												CRLs_j++;
												if (localSelf.owner.FCMS.getCRLs().indexOf(rirel.getCRLs().getCRL(CRLs_j)) < 0)
												{
													localSelf.owner.FCMS.getCRLs().add(rirel.getCRLs().getCRL(CRLs_j));
												}
											}
											while (!(j <= CRLs_j));
										}

										j = rirel.getOCSPResponseCount() - 1;
										if (j >= 0)
										{
											int OCSPResponses_j;
											OCSPResponses_j = -1;
											do
											{
												OCSPResponses_j++;
												if (localSelf.owner.FCMS.getOCSPResponses().indexOf(rirel.getOCSPResponse(OCSPResponses_j)) < 0)
												{
													localSelf.owner.FCMS.getOCSPResponses().add(rirel.getOCSPResponse(OCSPResponses_j));
												}
											}
											while (!(j <= OCSPResponses_j));
										}
									}
								}
								while (!(i_ <= cpos_i));
							}
						}
					}
				}

				//Now perform validation of all signatures known as countersignatures.
				//This must be done after finishing validating all other information,
				//as it can easily happen that non-countersignature properties will be
				//added even after countersignature has been validated.
				if (localSelf.owner.FDeepCountersignatureValidation && ChainValidationPassed)
				{
					// Each countersignature is validated with Upgrading true and the parent's
					// settings. CADRefsAdded and CAChainValidated are scratch outputs that are not
					// read afterwards. The loop stops after the first non-valid result unless
					// chain errors are ignored.
					i_ = localSelf.Signature.getCountersignatureCount() - 1;
					if (i_ >= 0)
					{
						int Countersignature_i;
						Countersignature_i = -1;
						do
						{
							Countersignature_i++;
							//Perform deep validation
							result = chooseWorstValidity(localSelf, result, localSelf.owner.performRecursiveSignatureValidation(
								localSelf.Signature.getCountersignature(Countersignature_i), TSBCAdESSignatureType.cstCountersignature, localSelf.CertStorage,
								localSelf.InsertReferences, localSelf.InsertValues, localSelf.BaselineProfileMode, localSelf.LevelCompatibilityCheckValidation, true,
								localSelf.Signature.getCountersignatureCount() - 1 == Countersignature_i, CADRefsAdded, CAChainValidated));
						}
						while (!(!((result == TSBCAdESSignatureValidity.asvValid) || localSelf.owner.FIgnoreChainValidationErrors) || i_ <= Countersignature_i));
					}
				}

				// ChainValidated here reports the signature value check; the chain outcome goes
				// separately as validity and reason.
				if (localSelf.owner.FOnSignatureValidationResult.method.method != null)
				{
					localSelf.owner.FOnSignatureValidationResult.invoke(localSelf.owner, localSelf.Signature, SignatureType, IsLast, TSBBoolean.assign(ChainValidated),
						localSelf.owner.FLastCertificateValidity, localSelf.owner.FLastCertificateValidityReason);
				}

				// Thrown only after the events have fired and data has been written. An invalid
				// value throws 9475 when not ignored and the global SBCAdES flag asks for it.
				if ((ValidationResult.fpcOrdinal() == 1) && !(localSelf.owner.FIgnoreSigValidationErrors) && SBCAdES.G_CheckSignatureValidityWhenUpgrading)
				{
					throw new EElCAdESSignatureProcessorError(9475, "Signature is invalid");
				}
				return result;
			}

			//Signature validation is locked by the event handler
			result = TSBCAdESSignatureValidity.asvIncomplete;
		}
		else
		{
			// Skipped at the start event: counted as validated, and the result stays asvValid. A
			// skip at the before-validate event instead yields asvIncomplete.
			TSBBoolean.assign(true).fpcDeepCopy(ChainValidated);
		}

		if (localSelf.owner.FOnSignatureValidationResult.method.method != null)
		{
			localSelf.owner.FOnSignatureValidationResult.invoke(localSelf.owner, localSelf.Signature, SignatureType, IsLast, false,
				TSBCertificateValidity.cvChainUnvalidated, 0);
		}

		return result;
	} /*function performRecursiveSignatureValidation*/

	/**
	 * Referred to by name from sign in remote mode. It stores the handler's bytes in res[0] and
	 * always returns true, leaving res[0] untouched when no handler is assigned.
	 */
	public final boolean remoteSignCallback(DestructibleObject sender, DestructibleObject fields, byte[] data, byte[][] res)
	{
		if (FOnRemoteSign.method.method != null)
		{
			res[0] = FOnRemoteSign.invoke(this, data);
		}
		return true;
	}

	/**
	 * The two flags become checkCertificates and checkRevocation, and through
	 * performCompleteChainValidation they become InsertReferences and InsertValues; non-baseline
	 * mode is used.
	 */
	public final void updateValidationInformation(boolean validate, boolean garbageCollect)
	{
		updateValidationInformation(validate, garbageCollect, false);
	}

	/**
	 * Adds an archival validation timestamp. References and values are collected first unless the
	 * signature already passes isTimestampedXL. canUpgradeToA runs the level checks, which reach
	 * prepareValidation, so a missing signature is reported with 9474 from there.
	 */
	public final void upgradeToA(TElCustomTSPClient tsp)
	{
		TSBCAdESSignatureValidity sv = TSBCAdESSignatureValidity.asvValid;
		TSBCMSTimestampType timestampType = TSBCMSTimestampType.cvtGeneric;

		if (!canUpgradeToA())
			throw new EElCAdESSignatureProcessorError(9482, "Signature cannot be upgraded to the specified level");

		if (tsp == null)
			throw new EElCAdESSignatureProcessorError(9476, "No timestamping service details were provided, cannot add a timestamp");

		if (FSignature == null)
			throw new EElCAdESSignatureProcessorError(9474, "No signature object found");

		if (FSignature.getState().fpcOrdinal() != 0)
			throw new EElCAdESSignatureProcessorError(9481, "Bad signature state");

		// Short-circuit: chain validation runs only when isTimestampedXL is false, and then
		// inserts references and values as signature attributes.
		if ((!isTimestampedXL()) && (performCompleteChainValidation(true, true, false, false).fpcOrdinal() != 0) && (!FIgnoreChainValidationErrors))
			throw new EElCAdESSignatureProcessorError(9479, "Collected validation information is not complete");

		// The archive timestamp version follows FUseArchivalTimestampV3: V2 when false, V3 when
		// true.
		if (!FUseArchivalTimestampV3)
			timestampType = TSBCMSTimestampType.cvtArchive2;
		else
			timestampType = TSBCMSTimestampType.cvtArchive3;
		if (FOnBeforeAddValidationTimestamp.method.method != null)
			FOnBeforeAddValidationTimestamp.invoke(this, FSignature, timestampType, tsp);
		FSignature.addValidationTimestamp(tsp, timestampType);
	}

	/**
	 * A null timestamping client means no new signature timestamp is added before archiving.
	 */
	public final void upgradeToBaselineLTA(TElCustomTSPClient tsp)
	{
		upgradeToBaselineLTA(null, tsp);
	}

	public final void upgradeToExtendedA(TElCustomTSPClient tsp)
	{
		upgradeToExtendedA(null, tsp);
	}

	/**
	 * Collects references only, without values.
	 */
	public final void upgradeToC()
	{
		upgradeToC(false);
	}

	public final void upgradeToX(TElCustomTSPClient tsp)
	{
		upgradeToXType1(tsp);
	}

	/**
	 * Adds a cvtESC validation timestamp on top of CAdES-C. If the signature is not yet C,
	 * upgradeToC(false) first collects references; that call throws 9480 when there is no
	 * signature timestamp.
	 */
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

		if (!isC())
			upgradeToC(false);
		if (FOnBeforeAddValidationTimestamp.method.method != null)
			FOnBeforeAddValidationTimestamp.invoke(this, FSignature, TSBCMSTimestampType.cvtESC, tsp);
		FSignature.addValidationTimestamp(tsp, TSBCMSTimestampType.cvtESC);
	}

	/**
	 * Same as upgradeToXType1, but the validation timestamp has type cvtCertsAndCRLs.
	 */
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
		if (FOnBeforeAddValidationTimestamp.method.method != null)
			FOnBeforeAddValidationTimestamp.invoke(this, FSignature, TSBCMSTimestampType.cvtCertsAndCRLs, tsp);
		FSignature.addValidationTimestamp(tsp, TSBCMSTimestampType.cvtCertsAndCRLs);
	}

	/**
	 * Collects references and values unless the signature is already C with certificate values and
	 * included revocation values; no timestamp is added.
	 */
	public final void upgradeToXLBase()
	{
		if (!canUpgradeToXL())
			throw new EElCAdESSignatureProcessorError(9482, "Signature cannot be upgraded to the specified level");

		if (FSignature == null)
			throw new EElCAdESSignatureProcessorError(9474, "No signature object found");

		if (FSignature.getState().fpcOrdinal() != 0)
			throw new EElCAdESSignatureProcessorError(9481, "Bad signature state");

		if ((!isC()) || (FSignature.getCertificateValues().getCount() <= 0) || (!FSignature.getRevocationValues().getIncluded()))
			upgradeToC(true); 
	}

	public final void upgradeToXL(TElCustomTSPClient tsp)
	{
		upgradeToXLType1(tsp);
	}

	/**
	 * Same collection rule as upgradeToXLBase, then a cvtESC validation timestamp from tsp.
	 */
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

		if ((!isC()) || (FSignature.getCertificateValues().getCount() <= 0) || (!FSignature.getRevocationValues().getIncluded()))
			upgradeToC(true); 
		if (FOnBeforeAddValidationTimestamp.method.method != null)
			FOnBeforeAddValidationTimestamp.invoke(this, FSignature, TSBCMSTimestampType.cvtESC, tsp);
		FSignature.addValidationTimestamp(tsp, TSBCMSTimestampType.cvtESC);
	}

	/**
	 * Same as upgradeToXLType1, but the validation timestamp has type cvtCertsAndCRLs.
	 */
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
		if (FOnBeforeAddValidationTimestamp.method.method != null)
			FOnBeforeAddValidationTimestamp.invoke(this, FSignature, TSBCMSTimestampType.cvtCertsAndCRLs, tsp);
		FSignature.addValidationTimestamp(tsp, TSBCMSTimestampType.cvtCertsAndCRLs);
	}

	/**
	 * Check that writes nothing: all flags are false. An exception becomes asvIncomplete unless
	 * the default handler asks for it to be rethrown; for example, a missing signing certificate
	 * (9473) then yields asvIncomplete.
	 */
	public final TSBCAdESSignatureValidity validate()
	{
		TSBCAdESSignatureValidity result = TSBCAdESSignatureValidity.asvValid;
		try
		{
			result = performCompleteChainValidation(false, false, false, false);
		}
		catch (Exception e)
		{
			if (SBBaseClasses.defaultExceptionHandler(e, getInternalObjectID()))
				throw e;
			result = TSBCAdESSignatureValidity.asvIncomplete;
		}
		return result;
	}

	/**
	 * Same defaults as the no-argument constructor. The signature must be non-null, because its
	 * message is read immediately.
	 */
	public TElCAdESSignatureProcessor(TElCMSSignature signature)
	{
		super();
		FSignature = signature; 
		FCMS = signature.getSignedCMSMessage();
		FForceSigningCertificateV2 = true;
		FForceCompleteChainValidation = true;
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
	 * Passes an empty byte array on to prepareDefaultAttributes.
	 */
	public final void createBES(TElX509Certificate signer, TElCustomCertStorage fields)
	{
		createBES(signer, fields, SBUtils.emptyArray());
	}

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

	/**
	 * No extra certificate storage and an empty byte array; the TSP client is still required by
	 * createT.
	 */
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

	/**
	 * CompleteChain false: references only.
	 */
	public final void createC(TElX509Certificate signer, TElCustomTSPClient tsp)
	{
		createC(signer, null, SBUtils.emptyArray(), tsp, false);
	}

	public final void createExtendedC(TElX509Certificate signer, TElCustomTSPClient tsp)
	{
		createC(signer, tsp);
	}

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

	/**
	 * CompleteChain true: references and values, no validation timestamp.
	 */
	public final void createXLBase(TElX509Certificate signer, TElCustomTSPClient tsp)
	{
		createC(signer, null, SBUtils.emptyArray(), tsp, true);
	}

	public final void createExtendedXLBase(TElX509Certificate signer, TElCustomTSPClient tsp)
	{
		createXLBase(signer, tsp);
	}

	/**
	 * No extra storage and an empty byte array; collection runs in baseline mode as in the
	 * four-argument form.
	 */
	public final void createBaselineLT(TElX509Certificate signer, TElCustomTSPClient tsp)
	{
		createBaselineLT(signer, null, SBUtils.emptyArray(), tsp);
	}

	public final void createBaselineLTA(TElX509Certificate signer, TElCustomTSPClient tsp1, TElCustomTSPClient tsp2)
	{
		createBaselineLTA(signer, null, tsp1, tsp2);
	}

	public final void createExtendedA(TElX509Certificate signer, TElCustomTSPClient tsp1, TElCustomTSPClient tsp2)
	{
		createExtendedA(signer, null, tsp1, tsp2);
	}
	
	/**
	 * Checks the archival level on top of CAdES-T: references, values, and a validation timestamp
	 * with type ordinal 3 to 5. Every missing part adds its bit, so all problems are reported at
	 * once. For example, missing certificate refs and values add 0x40 | 0x100 = 0x140. With
	 * completeness, the data must also validate offline at the XL moment, otherwise 0x2000 is set.
	 */
	public final boolean isA(boolean completeness)
	{
		boolean result = isT();
		if (!FSignature.getCertificateRefs().getIncluded())
		{
			// 0x80 >>> 1 is 0x40, the same certificate-refs bit the XL checks set directly.
			FCompatibilityErrors |= (0x80 >>> 1);
			result = false;
		}
		if (!FSignature.getRevocationRefs().getIncluded())
		{
			FCompatibilityErrors |= 0x80;
			result = false;
		}
		if (FSignature.getCertificateValues().getCount() < 1)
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
			// Ordinals 3, 4 and 5 are accepted; the first match ends the scan.
			int typeOrdinal = FSignature.getValidationTimestamp(i).getTimestampType().fpcOrdinal();
			if ((typeOrdinal >= 3) && (typeOrdinal <= 5))
			{
				found = true;
				break;
			}
		}
		if (!found)
		{
			FCompatibilityErrors |= 0x800;
			result = false;
		}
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

	/**
	 * Builds on isBaselineLT, which handles completeness, and also requires a validation timestamp
	 * with type ordinal 5. isBaselineLT has already rejected validation timestamps of other types.
	 */
	public final boolean isBaselineLTA(boolean completeness)
	{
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

	/**
	 * Baseline-T with no extended attributes: any reference attribute, certificate values or
	 * revocation values set 0x1000, because baseline data is stored in the message. Completeness
	 * passes crlrefs true, which runs the offline chain validation in baseline mode.
	 */
	public final boolean isBaselineLT(boolean completeness)
	{
		boolean result = isBaselineT();
		if ((FSignature.getCertificateRefs().getIncluded()) || 
			(FSignature.getRevocationRefs().getIncluded()) ||
			(FSignature.getCertificateValues().getCount() > 0) ||
			(FSignature.getRevocationValues().getIncluded()))
		{
			FCompatibilityErrors |= 0x1000;
			result = false;
		}
		// Every validation timestamp whose type is not ordinal 5 sets 0x1000 again; the bit
		// records that at least one exists.
		for (int i = 0; i <= FSignature.getValidationTimestampCount() - 1; i++)
			if (FSignature.getValidationTimestamp(i).getTimestampType().fpcOrdinal() != 5)
			{
				FCompatibilityErrors |= 0x1000;
				result = false;
			}
		if (result && completeness)
		{
			result = checkCompletenessOfValidationInfo(true, true, false, false, true, getXLValidationMoment());
			if (!result) FCompatibilityErrors |= 0x2000;
		}
		return result;
	}

	/**
	 * CAdES-T plus certificate and revocation reference attributes; values are not required.
	 * Completeness validates offline at the XL moment in non-baseline mode.
	 */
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

	/**
	 * Same attribute checks as isXL, plus a validation timestamp with type ordinal 1 or 2. The
	 * result takes Valid only once such a stamp is found; otherwise 0x400 is added and false is
	 * returned.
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
	 * Runs isC with the same completeness flag, then looks for a validation timestamp with type
	 * ordinal 1 or 2. The first match returns isC's verdict. No match adds 0x400 and returns
	 * false, even if isC passed.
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
	 * CAdES-T with references and values; no timestamp over them is required. The
	 * revocation-values check decides whether the result takes Valid, so a missing value attribute
	 * returns false after adding 0x200.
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

	/**
	 * Same checks as isTimestampedXL, but only a validation timestamp with type ordinal 1
	 * satisfies the timestamp rule.
	 */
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

	/**
	 * Same as isXLType1, but the validation timestamp must have type ordinal 2.
	 */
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

	/**
	 * isX restricted to type ordinal 1.
	 */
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

	/**
	 * isX restricted to type ordinal 2.
	 */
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

	/**
	 * When either insert flag is set, refuses a signature that is already X, timestamped XL or
	 * archival; with both false it only validates. The three flags go positionally to
	 * InsertReferences, InsertValues and BaselineProfileMode.
	 */
	public final void updateValidationInformation(boolean checkCertificates, boolean checkRevocation, boolean fullChainAnalysis)
	{
		TSBCAdESSignatureValidity valid;
		valid = TSBCAdESSignatureValidity.asvValid;

		if (null == FSignature)
			throw new EElCAdESSignatureProcessorError(9474, "No signature object found");

		if ((checkCertificates || checkRevocation) && (isX() || isTimestampedXL() 
			|| isA()))
		{
			throw new EElCAdESSignatureProcessorError(9482, "Signature cannot be upgraded to the specified level");
		}

		valid = performCompleteChainValidation(checkCertificates, checkRevocation, fullChainAnalysis, 
			false);

		if (valid.fpcOrdinal() != 0 && !FIgnoreChainValidationErrors)
			throw new EElCAdESSignatureProcessorError(9479, "Collected validation information is not complete");
	}

	/**
	 * timestampingClient supplies the cvtESC validation timestamp of the XL step, not a signature
	 * timestamp, so the signature must already be CAdES-T or upgradeToC throws 9480.
	 * validationClient then supplies the archival timestamp.
	 */
	public final void upgradeToA(TElCustomTSPClient timestampingClient, TElCustomTSPClient validationClient)
	{
		if (!canUpgradeToA())
			throw new EElCAdESSignatureProcessorError(9482, "Signature cannot be upgraded to the specified level");

		upgradeToXL(timestampingClient);
		upgradeToA(validationClient);
	}

	/**
	 * Adds an optional signature timestamp. Validation data is collected in baseline mode only
	 * when the offline completeness check of isBaselineLT fails. Finally an archive V3 timestamp
	 * from validationClient is added.
	 */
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

		if (null != timestampingClient)
		{
			if (null != FOnBeforeAddTimestamp.method.method)
				FOnBeforeAddTimestamp.invoke(this, FSignature, timestampingClient);

			FSignature.addTimestamp(timestampingClient);
		}

		if (!isBaselineLT(true))
		{
			valid = performCompleteChainValidation(true, true, true, false);

			if (valid.fpcOrdinal() != 0 && !FIgnoreChainValidationErrors)
				throw new EElCAdESSignatureProcessorError(9479, "Collected validation information is not complete");
		}

		if (null != FOnBeforeAddValidationTimestamp.method.method)
			FOnBeforeAddValidationTimestamp.invoke(this, FSignature, TSBCMSTimestampType.cvtArchive3, validationClient);

		FSignature.addValidationTimestamp(validationClient, TSBCMSTimestampType.cvtArchive3);
	}

	/**
	 * Adds a signature timestamp only when none exists, waits the grace period, then collects
	 * references without values.
	 */
	public final void upgradeToC(TElCustomTSPClient timestampingClient)
	{
		if (!canUpgradeToC())
			throw new EElCAdESSignatureProcessorError(9482, "Signature cannot be upgraded to the specified level");

		if (!isT())
		{
			upgradeToT(timestampingClient);
			allowGracePeriod();
		}

		upgradeToC(false);
	}

	/**
	 * Like upgradeToBaselineLTA, but judged by isTimestampedExtendedXL. The validation client is
	 * checked only after collection, so a missing client can throw 9476 after data has already
	 * been written.
	 */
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
			if (null != FOnBeforeAddTimestamp.method.method)
				FOnBeforeAddTimestamp.invoke(this, FSignature, timestampingClient);

			FSignature.addTimestamp(timestampingClient);
		}

		if (!isTimestampedExtendedXL(true))
		{
			valid = performCompleteChainValidation(true, true, true, false);

			if (valid.fpcOrdinal() != 0 && !FIgnoreChainValidationErrors)
				throw new EElCAdESSignatureProcessorError(9479, "Collected validation information is not complete");
		}

		if (null == validationClient)
			throw new EElCAdESSignatureProcessorError(9476, 
				"No timestamping service details were provided, cannot add a timestamp");

		if (null != FOnBeforeAddValidationTimestamp.method.method)
			FOnBeforeAddValidationTimestamp.invoke(this, FSignature, TSBCMSTimestampType.cvtArchive3, validationClient);

		FSignature.addValidationTimestamp(validationClient, TSBCMSTimestampType.cvtArchive3);
	}

	public final void upgradeToX(TElCustomTSPClient timestampingClient, TElCustomTSPClient validationClient)
	{
		upgradeToXType1(timestampingClient, validationClient);
	}

	public final void upgradeToXL(TElCustomTSPClient timestampingClient, TElCustomTSPClient validationClient)
	{
		upgradeToXLType1(timestampingClient, validationClient);
	}

	/**
	 * Adds a signature timestamp if needed, then references and values unless both are already
	 * present.
	 */
	public final void upgradeToXLBase(TElCustomTSPClient timestampingClient)
	{
		if (!canUpgradeToXL())
			throw new EElCAdESSignatureProcessorError(9482, "Signature cannot be upgraded to the specified level");

		if (null == FSignature)
			throw new EElCAdESSignatureProcessorError(9474, "No signature object found");

		if (FSignature.getState().fpcOrdinal() != 0)
			throw new EElCAdESSignatureProcessorError(9481, "Bad signature state");

		if (!isC() || FSignature.getCertificateValues().getCount() <= 0 
			|| !FSignature.getRevocationValues().getIncluded())
			upgradeToC(timestampingClient, true);
	}

	/**
	 * Adds a signature timestamp if needed, then references and values. The one-argument overload
	 * then sees a C signature with values, skips a second collection, and adds the cvtESC stamp.
	 */
	public final void upgradeToXLType1(TElCustomTSPClient timestampingClient, TElCustomTSPClient validationClient)
	{
		if (!canUpgradeToXL())
			throw new EElCAdESSignatureProcessorError(9482, "Signature cannot be upgraded to the specified level");

		if (!isT())
		{
			upgradeToT(timestampingClient);
			allowGracePeriod();
		}

		upgradeToC(true);
		upgradeToXLType1(validationClient);
	}

	/**
	 * Same as the type 1 variant, but ends with a cvtCertsAndCRLs validation timestamp.
	 */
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

	/**
	 * Adds a signature timestamp if needed and collects references only. The one-argument overload
	 * then finds isC true and adds the cvtESC stamp without collecting again.
	 */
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

	/**
	 * Validates the signature as it stood when an archival timestamp was taken. For type ordinal
	 * 5, the ATS hash index in the timestamp's first signature limits which certificates, CRLs and
	 * OCSP responses validation may use; other archival types just run validate().
	 */
	public final TSBCAdESSignatureValidity validate(TElCMSTimestamp timestamp)
	{
		TSBCAdESSignatureValidity result;

		result = TSBCAdESSignatureValidity.asvValid;

		// only the archival timestamp types are accepted
		if (timestamp.getTimestampType().fpcOrdinal() < 3 
			|| timestamp.getTimestampType().fpcOrdinal() > 5)
		{
			// Types outside ordinals 3 to 5 are rejected before any validation.
			throw new EElCAdESSignatureProcessorError(9484, "Only archival timestamps (version 1-3) are accepted by this method");
		}

		if (FReportInvalidTimestamps && !timestamp.validate())
			throw new EElCAdESSignatureProcessorError(9478, "Timestamp does not match the timestamped source");

		// this timestamp type carries an ATS hash index attribute
		if (timestamp.getTimestampType().fpcOrdinal() == 5)
		{
			// While this field is set, every filterValidationInfo call during the nested
			// validation applies the index.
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
							if (SBBufferUtils.compareContent(timestamp.getSignature(0).getCustomUnsignedAttributes().getAttribute(i), 
								SBConstants.SB_OID_ATSHASHINDEX))
							{
								// Only the first value of the attribute is loaded. A load failure
								// that the default handler does not rethrow sets 0x4000, and
								// validation still runs.
								byte[] vd = timestamp.getSignature(0).getCustomUnsignedAttributes().getValue(i).getItem(0);
								try
								{
									FCurrATSHashIndexProcessor.load(vd, 0, vd != null ? vd.length : 0);
								}
								catch (Exception e)
								{
									if (SBBaseClasses.defaultExceptionHandler(e, getInternalObjectID()))
									throw e;

									FCompatibilityErrors |= 0x4000;
								}

								// The index is emptied when its hash algorithm differs from the
								// timestamp's.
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
					// Check that writes nothing, run while the index is active; an exception
					// becomes asvIncomplete unless the default handler rethrows it.
					result = performCompleteChainValidation(false, false, false, 
						false);
				}
				catch (Exception e)
				{
					if (SBBaseClasses.defaultExceptionHandler(e, getInternalObjectID()))
					throw e;

					result = TSBCAdESSignatureValidity.asvIncomplete;
				}
			}
			finally
			{
				// The processor is freed and the field set back to null in finally, so later
				// validations run unfiltered even after an exception.
				Object[] tmpObjects = new Object[] { FCurrATSHashIndexProcessor};
				SBUtils.freeAndNil(tmpObjects);
				FCurrATSHashIndexProcessor = (TElATSHashIndexProcessor)(tmpObjects[0]);
			}
		}
		else
			result = validate();

		return result;
	}

	/**
	 * Requires state ordinal 1, sets the default attributes from the byte array, and signs; no
	 * timestamp is added.
	 */
	public final void createBES(TElX509Certificate cert, TElCustomCertStorage chain, byte[] commitmentType)
	{
		if (FSignature.getState().fpcOrdinal() != 1)
			throw new EElCAdESSignatureProcessorError(9481, "Bad signature state");

		prepareDefaultAttributes(commitmentType);
		sign(cert, chain);
	}

	public final void createBaselineB(TElX509Certificate cert, TElCustomCertStorage chain, byte[] commitmentType)
	{
		createBES(cert, chain, commitmentType);
	}

	public final void createEPES(TElX509Certificate cert, byte[] policyID, byte[] policyHash, int policyHashAlgorithm, byte[] commitmentType)
	{
		createEPES(cert, null, policyID, policyHash, policyHashAlgorithm, commitmentType, new String(), new String(), new int[0], new String());
	}

	public final void createExtendedBES(TElX509Certificate cert, TElCustomCertStorage chain, byte[] sigPolicyTypeOID)
	{
		createBES(cert, chain, sigPolicyTypeOID);
	}

	/**
	 * Three clients: a signature timestamp if needed, a cvtESC validation timestamp from the
	 * second client, then the archival timestamp from the third.
	 */
	public final void upgradeToA(TElCustomTSPClient timestampingClient, TElCustomTSPClient revocationValidationClient, TElCustomTSPClient archiveTimestampClient)
	{
		if (!canUpgradeToA())
			throw new EElCAdESSignatureProcessorError(9482, "Signature cannot be upgraded to the specified level");

		upgradeToXL(timestampingClient, revocationValidationClient);
		upgradeToA(archiveTimestampClient);
	}

	/**
	 * Adds a signature timestamp when missing and waits the grace period; fullChainAnalysis then
	 * decides whether values are collected besides references.
	 */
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

	/**
	 * Core of the C, X and XL upgrades. A signature timestamp is required (9480 otherwise).
	 * Collection then runs with InsertReferences true and InsertValues set to fullChainAnalysis,
	 * in non-baseline mode. A non-valid outcome throws 9479 unless chain errors are ignored, and
	 * data already written stays in the signature.
	 */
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

		if (!isT())
			throw new EElCAdESSignatureProcessorError(9480, 
				"CAdES-C signature MUST contain a signature timestamp attribute");

		valid = performCompleteChainValidation(true, fullChainAnalysis, false, false);

		if (valid.fpcOrdinal() != 0 && !FIgnoreChainValidationErrors)
			throw new EElCAdESSignatureProcessorError(9479, "Collected validation information is not complete");
	}

	/**
	 * Ranks the results invalid over incomplete over valid: ordinal 1 on either side wins, then
	 * ordinal 2. For example, (incomplete, invalid) gives asvInvalid and (valid, incomplete) gives
	 * asvIncomplete. The state argument is not read.
	 */
	public static final TSBCAdESSignatureValidity chooseWorstValidity(CAdESProcessingState _ctx, TSBCAdESSignatureValidity currValidity, TSBCAdESSignatureValidity newValidity)
	{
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
	 * Frees every revocation group, then the list, both revocation info holders and the remote
	 * signing parameters. The signature, the message and the trusted storage come from the caller
	 * and are only dropped here.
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

		FSignature = null;
		FCMS = null;
		FTrustedCertificates = null;

		super.Destroy();
	}

	/**
	 * Blocks the calling thread for FGracePeriod seconds, for example 5 giving 5000 ms. The create
	 * and upgrade paths call it between adding a signature timestamp and collecting revocation
	 * data.
	 */
	public final void allowGracePeriod()
	{
		if (0 != FGracePeriod)
			SBThreading.sleep(FGracePeriod * 1000);
	}

	/**
	 * Same guards as upgradeToA, checked here first; upgradeToA then checks them again before
	 * adding the timestamp.
	 */
	public final void archive(TElCustomTSPClient tsp) {
		boolean cond = !canUpgradeToA();
		if (cond) {
			String msg = "Signature cannot be upgraded to the specified level";
			throw new EElCAdESSignatureProcessorError(9482, msg);
		}
		if (FSignature == null) {
			String msg = "No signature object found";
			throw new EElCAdESSignatureProcessorError(9474, msg);
		}
		cond = FSignature.getState().fpcOrdinal() != 0;
		if (cond) {
			String msg = "Bad signature state";
			throw new EElCAdESSignatureProcessorError(9481, msg);
		}
		upgradeToA(tsp);
	}

	/**
	 * Guards before upgradeToBaselineLTA. The one-argument form passes a null timestamping client,
	 * so no new signature timestamp is added.
	 */
	public final void archiveBaseline(TElCustomTSPClient tsp) {
		boolean cond = !canUpgradeToBaselineLTA();
		if (cond) {
			String msg = "Signature cannot be upgraded to the specified level";
			throw new EElCAdESSignatureProcessorError(9482, msg);
		}
		if (FSignature == null) {
			String msg = "No signature object found";
			throw new EElCAdESSignatureProcessorError(9474, msg);
		}
		cond = FSignature.getState().fpcOrdinal() != 0;
		if (cond) {
			String msg = "Bad signature state";
			throw new EElCAdESSignatureProcessorError(9481, msg);
		}
		upgradeToBaselineLTA(tsp);
	}

	/**
	 * Guards before upgradeToExtendedA with a null timestamping client, so only collection and the
	 * archive V3 timestamp happen.
	 */
	public final void archiveExtended(TElCustomTSPClient tsp) {
		boolean cond = !canUpgradeToExtendedA();
		if (cond) {
			String msg = "Signature cannot be upgraded to the specified level";
			throw new EElCAdESSignatureProcessorError(9482, msg);
		}
		if (FSignature == null) {
			String msg = "No signature object found";
			throw new EElCAdESSignatureProcessorError(9474, msg);
		}
		cond = FSignature.getState().fpcOrdinal() != 0;
		if (cond) {
			String msg = "Bad signature state";
			throw new EElCAdESSignatureProcessorError(9481, msg);
		}
		upgradeToExtendedA(tsp);
	}

	/**
	 * True when the signature is already XL or A, when it is not X, or whenever archive V3 is on,
	 * so the default setting always allows it. Each check reaches prepareValidation, so any
	 * canUpgradeTo call overwrites the compatibility bits from an earlier check.
	 */
	public final boolean canUpgradeToA() {
		boolean ret = isXL() || isA() || !isX() || FUseArchivalTimestampV3;
		return ret;
	}

	/**
	 * Always true; the baseline upgrades rely on their own state and completeness checks instead.
	 */
	public final boolean canUpgradeToBaselineLTA() {
		return true;
	}

	public final boolean canUpgradeToBaselineLT() {
		return true;
	}

	/**
	 * False once the signature is X, timestamped XL or archival.
	 */
	public final boolean canUpgradeToC() {
		return !isX() && !isTimestampedXL() && !isA();
	}

	public final boolean canUpgradeToExtendedA() {
		return isExtendedXL() || isExtendedA() || !isExtendedX() || FUseArchivalTimestampV3;
	}

	public final boolean canUpgradeToExtendedC() {
		return !isExtendedX() && !isTimestampedExtendedXL() && !isExtendedA();
	}

	/**
	 * Allows a first signature timestamp only when none of the T, C, X, timestamped XL or A checks
	 * pass.
	 */
	public final boolean canUpgradeToExtendedT() {
		return !isExtendedT() && !isExtendedC() && !isExtendedX() && !isTimestampedExtendedXL() && !isExtendedA();
	}

	public final boolean canUpgradeToExtendedXLType1() {
		return canUpgradeToExtendedXL();
	}

	public final boolean canUpgradeToExtendedXLType2() {
		return canUpgradeToExtendedXL();
	}

	public final boolean canUpgradeToExtendedX() {
		return !isExtendedX() && !isTimestampedExtendedXL() && !isExtendedA();
	}

	public final boolean canUpgradeToExtendedXL() {
		return !isExtendedX() && !isTimestampedExtendedXL() && !isExtendedA();
	}

	public final boolean canUpgradeToExtendedXType1() {
		return canUpgradeToExtendedX();
	}

	public final boolean canUpgradeToExtendedXType2() {
		return canUpgradeToExtendedX();
	}

	/**
	 * Also false once any signature timestamp of type ordinal 0 exists, because isT passes then.
	 */
	public final boolean canUpgradeToT() {
		return !isT() && !isC() && !isX() && !isTimestampedXL() && !isA();
	}

	public final boolean canUpgradeToXLType1() {
		return canUpgradeToXL();
	}

	public final boolean canUpgradeToXLType2() {
		return canUpgradeToXL();
	}

	public final boolean canUpgradeToX() {
		return !isX() && !isTimestampedXL() && !isA();
	}

	public final boolean canUpgradeToXType1() {
		return canUpgradeToX();
	}

	public final boolean canUpgradeToXType2() {
		return canUpgradeToX();
	}

	/**
	 * Same condition as canUpgradeToX, so a C signature can become X or XL, but an X signature
	 * cannot become XL.
	 */
	public final boolean canUpgradeToXL() {
		return !isX() && !isTimestampedXL() && !isA();
	}

	/**
	 * Answers whether the embedded data alone validates. It sets offline mode and the given
	 * moment, then runs a chain validation that writes nothing, in active mode, with baseline mode
	 * equal to crlrefs. Both settings are restored in finally. Only crlrefs and validationTime are
	 * read. An exception yields false unless the default handler asks to rethrow.
	 */
	public final boolean checkCompletenessOfValidationInfo(boolean chains, boolean crls, boolean ocsps, boolean certs, boolean crlrefs, Date validationTime) {
		boolean ret = false;
		try {
			boolean oldOfflineMode = getOfflineMode();
			Date oldValidationMoment = getValidationMoment();
			
			try {
				setOfflineMode(true);
				setValidationMoment(validationTime);
				
				if (performCompleteChainValidation(false, false, crlrefs, true).fpcOrdinal() == 0) {
					ret = true;
				}
			} finally {
				setOfflineMode(oldOfflineMode);
				setValidationMoment(oldValidationMoment);
			}
		} catch (Exception E) {
			if (SBBaseClasses.defaultExceptionHandler(E, getInternalObjectID())) {
				throw E;
			}
		}
		return ret;
	}

	public final boolean checkDefaultAttributes(boolean checkSigningCertificateV2Signer) {
		boolean ret = true;
		// Every failing check adds its bit instead of returning early. This method does not clear
		// FCompatibilityErrors, so the level checks call prepareValidation before it.
		byte[] v = FSignature.getContentType();
		if ((v == null) || (v.length == 0)) {
			ret = false;
			FCompatibilityErrors |= 4;
		}
		v = FSignature.getMessageDigest();
		if ((v == null) || (v.length == 0)) {
			ret = false;
			FCompatibilityErrors |= 2;
		}
		// the signing certificate attribute must be included and signed
		if (!(FSignature.getSigningCertificate().getIncluded()) || !(FSignature.getSigningCertificate().getSigned())) {
			ret = false;
			FCompatibilityErrors |= 8;
		}
		// a signature policy store requires the signature policy attribute
		if (FSignature.getSignaturePolicyStore().getIncluded() && !(FSignature.getSignaturePolicy().getIncluded())) {
			ret = false;
			FCompatibilityErrors |= 0x10000;
		}
		if (checkSigningCertificateV2Signer) {
			// the signing certificate must correspond to one of the message certificates
			if (FSignature.getSigningCertificate().getIncluded()) {
				boolean found = false;
				// The loop tries each message certificate from index 0. An empty list leaves found
				// false, and bit 8 is set again.
				int i = -1;
				int upper = FCMS.getCertificates().getCount() - 1;
				if (upper >= 0) {
					do {
						i++;
						if (FSignature.getSigningCertificate().corresponds(FCMS.getCertificates().getCertificate(i))) {
							found = true;
							break;
						}
					}
					while (!(i >= upper));
				}
				if (!found) {
					ret = false;
					FCompatibilityErrors |= 8;
				}
			}
			// the signing time attribute must be present
			if (SBDateUtils.isEmptyDateTime(FSignature.getSigningTime())) {
				ret = false;
				FCompatibilityErrors |= 0x8000;
			}
		}
		return ret;
	}

	/**
	 * Validates one certificate chain at lastUpdates, or now when it is empty, and records what
	 * was used. The validator gets known data from msg, the caller's info, the custom info and the
	 * trusted store, all trimmed by the active hash index. Used certificates, CRLs and OCSP
	 * responses are merged into info without duplicates, and the validator callbacks add
	 * per-certificate groups. The outcome also goes to the FLast fields.
	 */
	public final TSBCAdESSignatureValidity collectSingleRevocationInfo(TElSignedCMSMessage msg, TElX509Certificate cert, TElCAdESRevocationInfo info, boolean active, Date lastUpdates) {
		TSBCAdESSignatureValidity ret = TSBCAdESSignatureValidity.asvValid;
		TSBBoolean nextUpdateRequired = new TSBBoolean();
		
		TSBCertificateValidity certVal = TSBCertificateValidity.cvChainUnvalidated;
		int lastCertValReason = 0;
		
		FLastCertificateValidity = certVal;
		FLastCertificateValidityReason = lastCertValReason;
		FLastValidatorLog = "";
		if (FSignature == null) {
			String msg2 = "No signature object found";
			throw new EElCAdESSignatureProcessorError(9474, msg2);
		}
		// Starts as asvIncomplete; only a validator outcome mapped below can change it.
		ret = TSBCAdESSignatureValidity.asvIncomplete;
		TSBBoolean.assign(true).fpcDeepCopy(nextUpdateRequired);
		TElX509CertificateValidator validator = new TElX509CertificateValidator(null);
		TElMemoryCertStorage certStorage = new TElMemoryCertStorage();
		TElMemoryCRLStorage crlStorage = new TElMemoryCRLStorage();
		ArrayList ocsps = new ArrayList();
		try {
			// Outside active mode, CRL and OCSP checking both follow FPerformRevocationCheck.
			validator.setCheckCRL(FPerformRevocationCheck);
			validator.setCheckOCSP(FPerformRevocationCheck);
			validator.setOfflineMode(FOfflineMode);
			// active mode: revocation checking is mandatory, other chain checks are relaxed
			if (active) {
				validator.setMandatoryCRLCheck(false);
				validator.setMandatoryOCSPCheck(false);
				validator.setMandatoryRevocationCheck(true);
				validator.setCheckCRL(true);
				validator.setCheckOCSP(true);
				validator.setCheckValidityPeriodForTrusted(false);
				validator.setIgnoreCAKeyUsage(true);
				validator.setIgnoreRevocationKeyUsage(true);
				validator.setIgnoreSSLKeyUsage(true);
				validator.setIgnoreCABasicConstraints(true);
				validator.setIgnoreCANameConstraints(true);
				validator.setValidateInvalidCertificates(true);
				validator.setForceCompleteChainValidationForTrusted(true);
				validator.setForceRevocationCheckForRoot(true);
				validator.setImplicitlyTrustSelfSignedCertificates(true);
				validator.setLookupCRLByNameIfDPNotPresent(true);
			}
			// Applied after the active settings, so ignoring chain errors also turns mandatory
			// revocation off in active mode.
			if (FIgnoreChainValidationErrors) {
				validator.setMandatoryCRLCheck(false);
				validator.setMandatoryOCSPCheck(false);
				validator.setMandatoryRevocationCheck(false);
				validator.setCheckValidityPeriodForTrusted(false);
				validator.setIgnoreCAKeyUsage(true);
				validator.setValidateInvalidCertificates(true);
				validator.setForceCompleteChainValidationForTrusted(false);
				validator.setImplicitlyTrustSelfSignedCertificates(true);
			}
			// known validation data is only supplied when a message is given
			if (msg != null) {
				// Message data, the caller's info, the custom info and the trusted store reach the
				// validator only when msg is non-null.
				msg.extractAllValidationElements(certStorage, crlStorage, ocsps);
				filterValidationInfo(certStorage, crlStorage, ocsps);
				validator.addKnownCertificates(certStorage);
				validator.addKnownCRLs(crlStorage);
				int i = -1;
				int upper = ocsps.getCount() - 1;
				if (upper >= 0) {
					do {
						i++;
						validator.addKnownOCSPResponses(((TElOCSPResponse) ocsps.getItem(i)));
					}
					while (!(i >= upper));
				}
				if (info != null) {
					validator.addKnownCertificates(info.getCertificates());
					validator.addKnownCRLs(info.getCRLs());
					i = -1;
					upper = info.getOCSPResponseCount() - 1;
					if (upper >= 0) {
						do {
							i++;
							validator.addKnownOCSPResponses(info.getOCSPResponse(i));
						}
						while (!(i >= upper));
					}
				}
				// include custom certificates and CRLs
				validator.addKnownCertificates(FCustomRevocationInfo.getCertificates());
				validator.addKnownCRLs(FCustomRevocationInfo.getCRLs());
				i = -1;
				upper = FCustomRevocationInfo.getOCSPResponseCount() - 1;
				if (upper >= 0) {
					do {
						i++;
						validator.addKnownOCSPResponses(FCustomRevocationInfo.getOCSPResponse(i));
					}
					while (!(i >= upper));
				}
				// include trusted store with validator
				if (FTrustedCertificates != null) {
					validator.addTrustedCertificates(FTrustedCertificates);
				}
			}
			// The prepared event may replace the validator. nextUpdateRequired turns false in that
			// case, and the replacement is then not freed at the end of this method.
			TElX509CertificateValidator[] v = {validator};
			doCertValidatorPrepared(v, cert, nextUpdateRequired);
			validator = v[0];
			validator.setCacheValidationResults(false);
			// The handlers are named by string with their parameter classes. They fill
			// FKnownCertValidations per certificate while validate runs.
			validator.setOnAfterCRLUse(new TSBAfterCRLUseEvent(this, "handleCertValidatorAfterCRLUse", new Class[]{DestructibleObject.class, TElX509Certificate.class, TElX509Certificate.class, TElAbstractCRL.class}));
			validator.setOnAfterOCSPResponseUse(new TSBAfterOCSPResponseUseEvent(this, "handleCertValidatorAfterOCSPResponseUse", new Class[]{DestructibleObject.class, TElX509Certificate.class, TElX509Certificate.class, TElOCSPResponse.class}));
			try {
				TElX509CertificateValidateResult vres = new TElX509CertificateValidateResult();
				try {
					Date localVal = (!SBDateUtils.isEmptyDateTime(lastUpdates)) ? lastUpdates : SBDateUtils.utcNow();
					// Validity and reason are copied out before vres is freed in finally.
					validator.validate(cert, null, FForceCompleteChainValidation, localVal, vres);
					certVal = vres.Validity;
					lastCertValReason = vres.Reason;
				} finally {
					Object[] holder = {vres};
					SBUtils.freeAndNil(holder);
					vres = (TElX509CertificateValidateResult) holder[0];
				}
			} catch (Exception e) {
				// An exception is swallowed only when the default handler does not ask to rethrow
				// and chain errors are ignored; the outcome then stays unvalidated and the result
				// stays incomplete.
				if (SBBaseClasses.defaultExceptionHandler(e, getInternalObjectID()) || !FIgnoreChainValidationErrors) {
					throw e;
				}
			}
			FLastCertificateValidity = certVal;
			FLastCertificateValidityReason = lastCertValReason;
			FLastValidatorLog = validator.getInternalLogger().getLog().getText();
			// Ordinal 0 maps to asvValid. Ordinal 2 maps to asvInvalid, except with reason 32.
			// Every other case stays asvIncomplete.
			if (certVal.fpcOrdinal() == 0) {
				ret = TSBCAdESSignatureValidity.asvValid;
			} else if ((certVal.fpcOrdinal() == 2) && lastCertValReason != 32) {
				ret = TSBCAdESSignatureValidity.asvInvalid;
			}
			// copy used certificates, CRLs and OCSP responses to the info object
			int i = -1;
			// Merges used items into info, which must be non-null here. Certificates are
			// deduplicated with indexOf, CRLs with sameCRL and OCSP responses with equalsTo.
			int upper = validator.getUsedCertificates().getCount() - 1;
			if (upper >= 0) {
				do {
					i++;
					if (info.getCertificates().indexOf(validator.getUsedCertificates().getCertificate(i)) < 0) {
						info.getCertificates().add(validator.getUsedCertificates().getCertificate(i), false);
					}
				}
				while (!(i >= upper));
			}
			i = -1;
			upper = validator.getUsedCRLs().getCount() - 1;
			if (upper >= 0) {
				do {
					i++;
					boolean needToAdd = true;
					int j = -1;
					int upper2 = info.getCRLs().getCount() - 1;
					if (upper2 >= 0) {
						do {
							j++;
							if (info.getCRLs().getCRL(j).sameCRL(validator.getUsedCRLs().getCRL(i), true)) {
								needToAdd = false;
								break;
							}
						}
						while (!(j >= upper2));
					}
					if (needToAdd) {
						info.getCRLs().add(validator.getUsedCRLs().getCRL(i));
					}
				}
				while (!(i >= upper));
			}
			i = -1;
			upper = validator.getUsedOCSPResponses().getCount() - 1;
			if (upper >= 0) {
				do {
					i++;
					boolean needToAdd = true;
					int j = -1;
					int upper2 = info.getOCSPResponseCount() - 1;
					if (upper2 >= 0) {
						do {
							j++;
							if (((TElOCSPResponse) validator.getUsedOCSPResponses().getItem(i)).equalsTo(info.getOCSPResponse(j))) {
								needToAdd = false;
								break;
							}
						}
						while (!(j >= upper2));
					}
					if (needToAdd) {
						info.addOCSPResponse(((TElOCSPResponse) validator.getUsedOCSPResponses().getItem(i)));
					}
				}
				while (!(i >= upper));
			}
		} finally {
			// Order in finally: storages freed, then the finished event fires while the validator
			// still exists, then the validator is freed only if it was not replaced.
			Object[] certHolder = {certStorage};
			SBUtils.freeAndNil(certHolder);
			certStorage = (TElMemoryCertStorage) certHolder[0];
			Object[] crlHolder = {crlStorage};
			SBUtils.freeAndNil(crlHolder);
			crlStorage = (TElMemoryCRLStorage) crlHolder[0];
			Object[] ocspHolder = {ocsps};
			SBUtils.freeAndNil(ocspHolder);
			ocsps = (ArrayList) ocspHolder[0];
			doCertValidatorFinished(validator, cert, certVal, lastCertValReason);
			if (TSBBoolean.assign(nextUpdateRequired)) {
				Object[] validatorHolder = {validator};
				SBUtils.freeAndNil(validatorHolder);
				validator = (TElX509CertificateValidator) validatorHolder[0];
			}
		}
		return ret;
	}

    /**
     * Asynchronous counterpart of createBES. The state is checked and the attributes prepared now,
     * and the async state from the signature is returned; no timestamp is added.
     */
    public final TElDCAsyncState createBESAsync(TElX509Certificate CertificateV, TElCustomCertStorage CertStorage, byte[] Attributes, TElDCParameters Params, byte[] OpaqueValue)
    {
        if (FSignature.getState().fpcOrdinal() != 1)
            throw new EElCAdESSignatureProcessorError(9481, "Bad signature state");
        prepareDefaultAttributes(Attributes); // make sure all attributes are ready
        return initiateAsyncSign(CertificateV, CertStorage, Params, OpaqueValue);
    }

    public final TElDCAsyncState createBaselineBAsync(TElX509Certificate CertificateV, TElCustomCertStorage CertStorage, byte[] Attributes, TElDCParameters Params, byte[] OpaqueValue)
    {
        return createBESAsync(CertificateV, CertStorage, Attributes, Params, OpaqueValue);
    }

    /**
     * Checks the state, prepares the default attributes and the signature policy through
     * prepareEPES, then starts asynchronous signing with SignedDataV as the data.
     */
    public final TElDCAsyncState createEPESAsync(TElX509Certificate CertificateV, TElCustomCertStorage CertStorage, byte[] PolicyHashValue, int PolicyHashAlgorithm, byte[] Attributes, String PolicyIdentifier, String PolicyURL, int[] CommitmentTypeIndication, String SPUserNotice, byte[] OpaqueValue, TElDCParameters Params, byte[] SignedDataV)
    {
        if (FSignature.getState().fpcOrdinal() != 1)
            throw new EElCAdESSignatureProcessorError(9481, "Bad signature state");
        prepareEPES(CertificateV, CertStorage, OpaqueValue, PolicyHashValue, PolicyHashAlgorithm, Attributes, PolicyIdentifier, PolicyURL, CommitmentTypeIndication, SPUserNotice); // make sure all attributes are ready
        return initiateAsyncSign(CertificateV, CertStorage, Params, SignedDataV);
    }

    public final TElDCAsyncState createExtendedBESAsync(TElX509Certificate CertificateV, TElCustomCertStorage CertStorage, byte[] Attributes, TElDCParameters Params, byte[] SignedDataV)
    {
        return createBESAsync(CertificateV, CertStorage, Attributes, Params, SignedDataV);
    }

    public final TElDCAsyncState createExtendedEPESAsync(TElX509Certificate CertificateV, TElCustomCertStorage CertStorage, byte[] PolicyHashValue, int PolicyHashAlgorithm, byte[] Attributes, String PolicyIdentifier, String PolicyURL, int[] CommitmentTypeIndication, String SPUserNotice, byte[] OpaqueValue, TElDCParameters Params, byte[] SignedDataV)
    {
        return createEPESAsync(CertificateV, CertStorage, PolicyHashValue, PolicyHashAlgorithm, Attributes, PolicyIdentifier, PolicyURL, CommitmentTypeIndication, SPUserNotice, OpaqueValue, Params, SignedDataV);
    }

    /**
     * Passes the final validator, certificate, validity and reason to the handler, if one is
     * assigned.
     */
    public final void doCertValidatorFinished(TElX509CertificateValidator Validator, TElX509Certificate Cert, TSBCertificateValidity Validity, int ChainValidationResult)
    {
        TSBCAdESCertValidatorFinishedEvent tempVar = FOnCertValidatorFinished;
        if (tempVar.method.method != null)
            FOnCertValidatorFinished.invoke(this, Validator, Cert, Validity, ChainValidationResult);
    }

    /**
     * Partial starts true, meaning the caller still frees Validator[0]. When the handler returns a
     * different validator, the original is freed here, the replacement is put in Validator[0], and
     * Partial is cleared so the caller leaves the replacement alone.
     */
    public final void doCertValidatorPrepared(TElX509CertificateValidator[] Validator, TElX509Certificate Cert, TSBBoolean Partial)
    {
        TElX509CertificateValidator TempValidator;

        TSBBoolean.assign(true).fpcDeepCopy(Partial);
        TempValidator = Validator[0];

        TSBCAdESCertValidatorPreparedEvent tempVar = FOnCertValidatorPrepared;
        if (tempVar.method.method != null)
        {
            TempValidator = FOnCertValidatorPrepared.invoke(this, TempValidator, Cert);

            if (Validator[0] != TempValidator)
            {
            	Object[] tempObj = {Validator[0]};
                SBUtils.freeAndNil(tempObj);
                Validator[0] = (TElX509CertificateValidator)tempObj[0];
                Validator[0] = TempValidator;
                TSBBoolean.assign(false).fpcDeepCopy(Partial);
            }
        }
    }

    /**
     * Does nothing unless a hash index is active; null lists are skipped. The index advances only
     * when an item is kept. For example, with [A, B, C] and B not listed, B is removed at index 1,
     * C shifts to 1, and C is checked next.
     */
    public final void filterValidationInfo(TElCustomCertStorage certs, TElCustomCRLStorage crls, ArrayList ocsps)
    {
        int i;

        if (FCurrATSHashIndexProcessor != null)
        {
            if (certs != null)
            {
                i = 0;
                while (certs.getCount() > i)
                {
                    if (!FCurrATSHashIndexProcessor.certPresent(certs.getCertificate(i)))
                        certs.remove(i);
                    else
                        i++;
                }
            }
            if (crls != null)
            {
                i = 0;
                while (crls.getCount() > i)
                {
                    if (!FCurrATSHashIndexProcessor.crlPresent(crls.getCRL(i)))
                        crls.remove(i);
                    else
                        i++;
                }
            }
            if (ocsps != null)
            {
                i = 0;
                while (ocsps.getCount() > i)
                {
                    if (!FCurrATSHashIndexProcessor.ocspResponsePresent((TElOCSPResponse) ocsps.getItem(i)))
                        ocsps.removeAt(i);
                    else
                        i++;
                }
            }
        }
    }

    public boolean getAddReferenceToSigningCert()
    {
        return FAddReferenceToSigningCert;
    }

    public boolean getAddReferencesToAllUsedCertsAndRevInfo()
    {
        return FAddReferencesToAllUsedCertsAndRevInfo;
    }

    public boolean getAddReferencesToIrrevocableCerts()
    {
        return FAddReferencesToIrrevocableCerts;
    }

    public boolean getAllowPartialValidationInfo()
    {
        return FAllowPartialValidationInfo;
    }

    /**
     * Returns the earliest signature timestamp time whose token validates, or the empty date.
     * validate() is called only for a time earlier than the current pick. For example, 10:00
     * (valid) then 09:00 (invalid) gives 10:00.
     */
    public final java.util.Date getCertifiedSigningTime()
    {
        java.util.Date result;
        int i;

        result = SBDateUtils.emptyDateTime();
        if (FSignature != null)
        {
            i = FSignature.getTimestampCount() - 1;
            if ( i >= 0 )
            {
            	int tempLet = -1;
                do
                {
                    tempLet++;

                    if (SBDateUtils.isEmptyDateTime(result) || SBDateUtils.dateTimeCompare(result, FSignature.getTimestamp(tempLet).getInfo().getTime()) > 0)
                    {
                        if (FSignature.getTimestamp(tempLet).validate())
                            result = FSignature.getTimestamp(tempLet).getInfo().getTime();
                    }
                }
                while (i > tempLet);
            }
        }
        return result;
    }

    /**
     * Same earliest-valid rule, applied to validation timestamps of the X types.
     */
    public final java.util.Date getCertifiedValidationTime()
    {
        java.util.Date result;
        int i;

        result = SBDateUtils.emptyDateTime();
        if (FSignature != null)
        {
            i = FSignature.getValidationTimestampCount() - 1;
            if ( i >= 0 )
            {
            	int tempLet = -1;
                do
                {
                    tempLet++;

                    // only timestamp types with ordinals 1 and 2 are taken into account
                    if (Integer.compareUnsigned(FSignature.getValidationTimestamp(tempLet).getTimestampType().fpcOrdinal() - 1, 2) < 0)
                    {
                        if (SBDateUtils.dateTimeEquals(result, SBDateUtils.emptyDateTime()) || SBDateUtils.dateTimeCompare(result, FSignature.getValidationTimestamp(tempLet).getInfo().getTime()) > 0)
                        {
                            if (FSignature.getValidationTimestamp(tempLet).validate())
                                result = FSignature.getValidationTimestamp(tempLet).getInfo().getTime();
                        }
                    }
                }
                while (i > tempLet);
            }
        }
        return result;
    }

    public final java.util.Date getClaimedSigningTime()
    {
        if (FSignature == null)
            return SBDateUtils.emptyDateTime();
        else
            return FSignature.getSigningTime();
    }

    public int getCompatibilityErrors()
    {
        return FCompatibilityErrors;
    }

    public TElCAdESRevocationInfo getCustomRevocationInfo()
    {
        return FCustomRevocationInfo;
    }

    public boolean getDeepCountersignatureValidation()
    {
        return FDeepCountersignatureValidation;
    }

    public boolean getDeepTimestampValidation()
    {
        return FDeepTimestampValidation;
    }

    /**
     * Like getCertifiedSigningTime, but it trusts the results already stored by validateTimestamp
     * instead of validating again, so it reflects only the last validation run.
     */
    public final java.util.Date getEarliestValidatedSigningTime()
    {
        java.util.Date result;
        int i;

        result = SBDateUtils.emptyDateTime();
        if (FSignature != null)
        {
            i = FSignature.getTimestampCount() - 1;
            if ( i >= 0 )
            {
            	int tempLet = -1;
                do
                {
                    tempLet++;

                    if (SBDateUtils.isEmptyDateTime(result) || SBDateUtils.dateTimeCompare(result, FSignature.getTimestamp(tempLet).getInfo().getTime()) > 0)
                    {
                        if (FSignature.getTimestamp(tempLet).getLastValidationResult().fpcOrdinal() == 0 && FSignature.getTimestamp(tempLet).getLastValidatorValidity().fpcOrdinal() == 0)
                            result = FSignature.getTimestamp(tempLet).getInfo().getTime();
                    }
                }
                while (i > tempLet);
            }
        }
        return result;
    }

    public boolean getForceCompleteChainValidation()
    {
        return FForceCompleteChainValidation;
    }

    public boolean getForceSigningCertificateV2()
    {
        return FForceSigningCertificateV2;
    }

    public int getGracePeriod()
    {
        return FGracePeriod;
    }

    public boolean getIgnoreChainValidationErrors()
    {
        return FIgnoreChainValidationErrors;
    }

    public boolean getIgnoreSigValidationErrors()
    {
        return FIgnoreSigValidationErrors;
    }

    /**
     * Returns the latest validation timestamp time among type ordinals 4 and 5 whose token
     * validates, starting from the empty date.
     */
    public final java.util.Date getLastArchivalTime()
    {
        java.util.Date result;
        int i;

        result = SBDateUtils.emptyDateTime();
        if (FSignature != null)
        {
            i = FSignature.getValidationTimestampCount() - 1;
            if ( i >= 0 )
            {
            	int tempLet = -1;
                do
                {
                    tempLet++;

                    if (FSignature.getValidationTimestamp(tempLet).getTimestampType().fpcOrdinal() == 4 || FSignature.getValidationTimestamp(tempLet).getTimestampType().fpcOrdinal() == 5)
                    {
                        if (SBDateUtils.dateTimeCompare(result, FSignature.getValidationTimestamp(tempLet).getInfo().getTime()) < 0)
                        {
                            if (FSignature.getValidationTimestamp(tempLet).validate())
                                result = FSignature.getValidationTimestamp(tempLet).getInfo().getTime();
                        }
                    }
                }
                while (i > tempLet);
            }
        }
        return result;
    }

    public TSBCMSAdvancedSignatureValidity getLastValidationResult()
    {
        TSBCMSAdvancedSignatureValidity casvValid = TSBCMSAdvancedSignatureValidity.casvValid;
        return FLastValidationResult;
    }

    public boolean getOfflineMode()
    {
        return FOfflineMode;
    }

    /**
     * Each event getter returns a copy made with fpcDeepCopy, not the stored holder.
     */
    public TSBCAdESAfterChainValidateEvent getOnAfterChainValidate()
    {
        TSBCAdESAfterChainValidateEvent tempObj = new TSBCAdESAfterChainValidateEvent();
        FOnAfterChainValidate.fpcDeepCopy(tempObj);
        return tempObj;
    }

    public TSBCAdESAfterSignatureValidateEvent getOnAfterSignatureValidate()
    {
        TSBCAdESAfterSignatureValidateEvent tempObj = new TSBCAdESAfterSignatureValidateEvent();
        FOnAfterSignatureValidate.fpcDeepCopy(tempObj);
        return tempObj;
    }

    public TSBCAdESAfterTimestampValidateEvent getOnAfterTimestampValidate()
    {
        TSBCAdESAfterTimestampValidateEvent tempObj = new TSBCAdESAfterTimestampValidateEvent();
        FOnAfterTimestampValidate.fpcDeepCopy(tempObj);
        return tempObj;
    }

    public TSBCAdESBeforeAddTimestampEvent getOnBeforeAddTimestamp()
    {
        TSBCAdESBeforeAddTimestampEvent tempObj = new TSBCAdESBeforeAddTimestampEvent();
        FOnBeforeAddTimestamp.fpcDeepCopy(tempObj);
        return tempObj;
    }

    public TSBCAdESBeforeAddValidationTimestampEvent getOnBeforeAddValidationTimestamp()
    {
        TSBCAdESBeforeAddValidationTimestampEvent tempObj = new TSBCAdESBeforeAddValidationTimestampEvent();
        FOnBeforeAddValidationTimestamp.fpcDeepCopy(tempObj);
        return tempObj;
    }

    public TSBCAdESBeforeChainValidateEvent getOnBeforeChainValidate()
    {
        TSBCAdESBeforeChainValidateEvent tempObj = new TSBCAdESBeforeChainValidateEvent();
        FonBeforeChainValidate.fpcDeepCopy(tempObj);
        return tempObj;
    }

    public TSBCAdESBeforeSignEvent getOnBeforeSign()
    {
        TSBCAdESBeforeSignEvent tempObj = new TSBCAdESBeforeSignEvent();
        FOnBeforeSign.fpcDeepCopy(tempObj);
        return tempObj;
    }

    public TSBCAdESBeforeSignatureValidateEvent getOnBeforeSignatureValidate()
    {
        TSBCAdESBeforeSignatureValidateEvent tempObj = new TSBCAdESBeforeSignatureValidateEvent();
        FOnBeforeSignatureValidate.fpcDeepCopy(tempObj);
        return tempObj;
    }

    public TSBCAdESBeforeTimestampValidateEvent getOnBeforeTimestampValidate()
    {
        TSBCAdESBeforeTimestampValidateEvent tempObj = new TSBCAdESBeforeTimestampValidateEvent();
        FOnBeforeTimestampValidate.fpcDeepCopy(tempObj);
        return tempObj;
    }

    public TSBCAdESCertValidatorFinishedEvent getOnCertValidatorFinished()
    {
        TSBCAdESCertValidatorFinishedEvent tempObj = new TSBCAdESCertValidatorFinishedEvent();
        FOnCertValidatorFinished.fpcDeepCopy(tempObj);
        return tempObj;
    }

    public TSBCAdESCertValidatorPreparedEvent getOnCertValidatorPrepared()
    {
        TSBCAdESCertValidatorPreparedEvent tempObj = new TSBCAdESCertValidatorPreparedEvent();
        FOnCertValidatorPrepared.fpcDeepCopy(tempObj);
        return tempObj;
    }

    public TSBCAdESRemoteSignEvent getOnRemoteSign()
    {
        TSBCAdESRemoteSignEvent tempObj = new TSBCAdESRemoteSignEvent();
        FOnRemoteSign.fpcDeepCopy(tempObj);
        return tempObj;
    }

    public TSBCAdESSignatureValidationResultEvent getOnSignatureValidationResult()
    {
        TSBCAdESSignatureValidationResultEvent tempObj = new TSBCAdESSignatureValidationResultEvent();
        FOnSignatureValidationResult.fpcDeepCopy(tempObj);
        return tempObj;
    }

    public TSBCAdESSignatureValidationStartEvent getOnSignatureValidationStart()
    {
        TSBCAdESSignatureValidationStartEvent tempObj = new TSBCAdESSignatureValidationStartEvent();
        FOnSignatureValidationStart.fpcDeepCopy(tempObj);
        return tempObj;
    }

    public TSBCAdESTimestampValidationResultEvent getOnTimestampValidationResult()
    {
        TSBCAdESTimestampValidationResultEvent tempObj = new TSBCAdESTimestampValidationResultEvent();
        FOnTimestampValidationResult.fpcDeepCopy(tempObj);
        return tempObj;
    }

    public TSBCAdESTimestampValidationStartEvent getOnTimestampValidationStart()
    {
        TSBCAdESTimestampValidationStartEvent tempObj = new TSBCAdESTimestampValidationStartEvent();
        FOnTimestampValidationStart.fpcDeepCopy(tempObj);
        return tempObj;
    }

    public boolean getPerformRevocationCheck()
    {
        return FPerformRevocationCheck;
    }

    public boolean getRemoteSigningMode()
    {
        return FRemoteSigningMode;
    }

    public TElRemoteSigningParams getRemoteSigningParams()
    {
        return FRemoteSigningParams;
    }

    public boolean getReportInvalidTimestamps()
    {
        return FReportInvalidTimestamps;
    }

    public TElCMSSignature getSignature()
    {
        return FSignature;
    }

    /**
     * Finds the signer's certificate in CertStorage by issuer and serial number for issuer type
     * ordinal 0, or by subject key identifier for ordinal 1. It returns the first match or null.
     * The lookup object is freed in finally after the return value is fixed.
     */
    public final TElX509Certificate getSigningCertificate(TElCMSSignature Sig, TElCustomCertStorage CertStorage)
    {
        TElX509Certificate result = null;
        TElCertificateLookup CertificateLookup;
        int Index;

        result = null;
        // looks the signer's certificate up either by issuer and serial number
        // or by subject key identifier, depending on the signer's issuer type

        CertificateLookup = new TElCertificateLookup(null);
        try
        {
            if (Sig.getSigner().getIssuerType().fpcOrdinal() == 0)
            {
                CertificateLookup.setCriteria(1025);
                CertificateLookup.getIssuerRDN().assign(Sig.getSigner().getIssuer());
                CertificateLookup.setSerialNumber(SBBufferUtils.cloneArray(Sig.getSigner().getSerialNumber()));
            }
            else if (Sig.getSigner().getIssuerType().fpcOrdinal() == 1)
            {
                CertificateLookup.setCriteria(128);
                CertificateLookup.setSubjectKeyIdentifier(SBBufferUtils.cloneArray(Sig.getSigner().getSubjectKeyIdentifier()));
            }

            CertificateLookup.setOptions((short) 7);

            Index = CertStorage.findFirst(CertificateLookup);

            if (Index >= 0)
                result = CertStorage.getCertificate(Index);
            return result;
        }
        finally
        {
        	Object[] tempObj = {CertificateLookup};
			 SBUtils.freeAndNil(tempObj);
			 CertificateLookup = (TElCertificateLookup) tempObj[0];
        }
    }

    public boolean getSkipValidationTimestampedSignatures()
    {
        return FSkipValidationTimestampedSignatures;
    }

    public TElCustomCertStorage getTrustedCertificates()
    {
        return FTrustedCertificates;
    }

    public boolean getUseArchivalTimestampV3()
    {
        return FUseArchivalTimestampV3;
    }

    public java.util.Date getValidationMoment()
    {
        return FValidationMoment;
    }

    /**
     * Moment for the completeness checks: the latest validation timestamp time, otherwise the
     * latest signature timestamp time, otherwise the claimed signing time. Timestamps are not
     * validated here. For example, validation stamps at 10:00 and 12:00 give 12:00.
     */
    public final java.util.Date getXLValidationMoment()
    {
        java.util.Date result;
        int i;

        result = SBDateUtils.emptyDateTime();

        i = FSignature.getValidationTimestampCount() - 1;
        if ( i >= 0 )
        {
        	int tempLet = -1;
            do
            {
                tempLet++;

                if (SBDateUtils.dateTimeAfter(FSignature.getValidationTimestamp(tempLet).getInfo().getTime(), result))
                    result = FSignature.getValidationTimestamp(tempLet).getInfo().getTime();
            }
            while (i > tempLet);
        }
        if (SBDateUtils.isEmptyDateTime(result))
        {
            i = FSignature.getTimestampCount() - 1;
            if ( i >= 0 )
            {
            	int tempLet2 = -1;
                do
                {
                    tempLet2++;

                    if (SBDateUtils.dateTimeAfter(FSignature.getTimestamp(tempLet2).getInfo().getTime(), result))
                        result = FSignature.getTimestamp(tempLet2).getInfo().getTime();
                }
                while (i > tempLet2);
            }
        }
        if (SBDateUtils.isEmptyDateTime(result))
            result = FSignature.getSigningTime();
        return result;
    }

	/**
	 * Rejects a missing signature or state ordinal 0, fires the before-sign event, and starts
	 * asynchronous signing. The state comes back through a one-element array filled by the
	 * signature.
	 */
	public final TElDCAsyncState initiateAsyncSign(TElX509Certificate cert, TElCustomCertStorage storage, 
                                                   TElDCParameters parameters, byte[] data)
	{
		if (FSignature == null)
			throw new EElCAdESSignatureProcessorError(9474, "No signature object found");
		if (FSignature.getState().fpcOrdinal() == 0)
			throw new EElCAdESSignatureProcessorError(9481, "Bad signature state");

		if (FOnBeforeSign.method.method != null)
			this.FOnBeforeSign.invoke(this, FSignature, cert, storage);

		TSBDCAsyncSignMethod pas = parameters.getAsyncSignMethod();

		TElDCAsyncState[] ppState = { null };
		FSignature.initiateAsyncSign(cert, storage, parameters, pas, data, ppState);
		return ppState[0];
	}

// Validates CAdES-BES signature and returns true if no errors found.
	public final boolean isBES()
	{
		// prepareValidation throws 9474 without a signature and clears the bits before the
		// attribute checks run.
		boolean result; // bool
		prepareValidation();
		result = checkDefaultAttributes(false);
		return result;
	}

// Validates Baseline-B signature and returns true if no errors found.
	public final boolean isBaselineB()
	{
		boolean result; // bool
		prepareValidation();
		// Unlike isBES, the signing certificate attribute must also match a message certificate,
		// and a signing time must be present.
		result = checkDefaultAttributes(true);
		return result;
	}

// Checks whether the signature is a Baseline-T signature. If it has no
// suitable timestamp, Result is false and CompatibilityErrors is updated
// to show the detected issue.
	public final boolean isBaselineT()
	{
		boolean Result = false; // bool
		boolean Exists; // bool
		int I = 0;
		int n = 0;
		prepareValidation();
		// Differs from isT only in passing true, which adds the signer-match and signing-time
		// rules.
		Result = checkDefaultAttributes(true);
		Exists = false;
		n = FSignature.getTimestampCount();
		for (I = 0; I <= n - 1; I++)
		{
			// Only a signature timestamp with type ordinal 0 satisfies the rule.
			if (FSignature.getTimestamp(I).getTimestampType().fpcOrdinal() == 0) {
				Exists = true;
				break;
			}
		}
		if (!Exists)
		{
			FCompatibilityErrors = FCompatibilityErrors | 32;
			Result = false;
		}
		return Result;
	}

// Validates CAdES-EPES signature and returns true if no errors found.
	public final boolean isEPES()
	{
		boolean Result = false; // bool
		prepareValidation();
		Result = checkDefaultAttributes(false);
		// The policy attribute must be both included and signed; either gap sets 0x10 and fails
		// the check.
		if (!FSignature.getSignaturePolicy().getIncluded() || !FSignature.getSignaturePolicy().getSigned())
		{
			FCompatibilityErrors = FCompatibilityErrors | 16;
			Result = false;
		}
		return Result;
	}

	public final boolean isExtendedBES()
	{
		return isBES();
	}

	public final boolean isExtendedEPES()
	{
		return isEPES();
	}

	public final boolean isExtendedT()
	{
		return isT();
	}

// Validates CAdES-T signature and returns true if no errors found.
	public final boolean isT()
	{
		boolean result; // bool
		boolean exists; // bool
		int i = 0;
		int n = 0;
		prepareValidation();
		// BES attributes plus at least one signature timestamp with type ordinal 0; a missing
		// stamp sets 0x20.
		result = checkDefaultAttributes(false);
		exists = false;
		n = FSignature.getTimestampCount();
		for (i = 0; i <= n - 1; i++)
		{
			if (FSignature.getTimestamp(i).getTimestampType().fpcOrdinal() == 0) {
				exists = true;
				break;
			}
		}
		if (!exists)
		{
			FCompatibilityErrors = FCompatibilityErrors | 32;
			result = false;
		}
		return result;
	}

// Prepares default attributes on the signature object required for any CAdES
// compatible signature. Only the content type is set here, not the data itself.
	public final void prepareDefaultAttributes(byte[] contentType)
	{
		boolean imzagerMode; // bool
		if (FSignature == null)
			throw new EElCAdESSignatureProcessorError(9474, "No signature object found");
		// The Imzager compatibility bit is read before the options are overwritten and is restored
		// afterwards, because the next assignment replaces every option.
		imzagerMode = (FSignature.getSigningOptions() & SBCMS.csoImzagerMIMCompatibility) == SBCMS.csoImzagerMIMCompatibility;
		FSignature.setSigningOptions(SBCMS.csoIncludeCertToMessage | SBCMS.csoUseGeneralizedTimeFormat |
		SBCMS.csoInsertContentType | SBCMS.csoAnnexKArchiveTimestampV2Mode);
		if (imzagerMode)
			FSignature.setSigningOptions(FSignature.getSigningOptions() | SBCMS.csoImzagerMIMCompatibility);
		FSignature.setSigningOptions(FSignature.getSigningOptions() | SBCMS.csoInsertMessageDigests);
		FSignature.setContentType(SBBufferUtils.cloneArray(contentType));
		FSignature.setSigningOptions(FSignature.getSigningOptions() | SBCMS.csoIncludeCertToAttributes);
		FSignature.setSigningOptions(FSignature.getSigningOptions() | SBCMS.csoInsertSigningTime);
		// The signing time is set to the current UTC time at preparation, not at signing.
		FSignature.setSigningTime(SBDateUtils.utcNow());
		FSignature.getSigningCertificate().setSigned(true);
		// The V2 option and fingerprint algorithm 28932 are applied only when forced; otherwise
		// both are left as they were.
		if (FForceSigningCertificateV2)
		{
			FSignature.setSigningOptions(FSignature.getSigningOptions() | SBCMS.csoForceSigningCertificateV2Usage);
			FSignature.setFingerprintAlgorithm(28932);
		}
	}

// Prepares the default attributes and a signed signature policy, with optional
// URI and user notice qualifiers, on the signature object.
	public final void prepareEPES(TElX509Certificate signerCert, TElCustomCertStorage certStorage, byte[] contentType, 
                                  byte[] policyID, int digestAlg, byte[] certDigest, String policyURI, String organization, 
                                  int[] noticeNumbers, String noticeText)
	{
		int i = 0;

		prepareDefaultAttributes(contentType);
		FSignature.getSignaturePolicy().setIncluded(true);
		FSignature.getSignaturePolicy().setSigned(true);
		FSignature.getSignaturePolicy().setPolicyIdentifier(SBBufferUtils.cloneArray(policyID));
		// an unspecified algorithm is replaced by the default one
		if (digestAlg == 32767)
			digestAlg = 28929;
		// Apart from replacing 32767 with 28929, the given algorithm and digest are stored as the
		// policy hash.
		FSignature.getSignaturePolicy().getPolicyHash().setHashAlgorithm(digestAlg);
		FSignature.getSignaturePolicy().getPolicyHash().setHashValue(SBBufferUtils.cloneArray(certDigest));
		// A URI qualifier is added when a URI is given. A user-notice qualifier is added when
		// text, organization or notice numbers are given. For example, URI "x" and numbers {1, 2}
		// give two qualifiers, the second holding two notice numbers.
		if ((policyURI != null && !policyURI.isEmpty()) ||
			(organization != null && !organization.isEmpty()) ||
			(noticeNumbers != null && (noticeNumbers.length != 0)) ||
			(noticeText != null && !noticeText.isEmpty()))
		{
			if (policyURI != null && !policyURI.isEmpty())
			{
				i = FSignature.getSignaturePolicy().addQualifier();
				FSignature.getSignaturePolicy().getQualifier(i).setQualifierType(TSBSigPolicyQualifierType.spqtURI);
				FSignature.getSignaturePolicy().getQualifier(i).setURI(policyURI);
			}
			if ((noticeText != null && !noticeText.isEmpty()) ||
				(organization != null && !organization.isEmpty()) ||
				(noticeNumbers != null && (noticeNumbers.length != 0)))
			{
				i = FSignature.getSignaturePolicy().addQualifier();
				FSignature.getSignaturePolicy().getQualifier(i).setQualifierType(TSBSigPolicyQualifierType.spqtUserNotice);
				FSignature.getSignaturePolicy().getQualifier(i).setExplicitText(noticeText);
				FSignature.getSignaturePolicy().getQualifier(i).setOrganization(organization);

				// A null notice-number array yields zero iterations.
				for (int n = noticeNumbers != null ? noticeNumbers.length : 0, j = 0; j < n; j++)
				{
					int k = FSignature.getSignaturePolicy().getQualifier(i).addNoticeNumber();
					FSignature.getSignaturePolicy().getQualifier(i).setNoticeNumber(k, noticeNumbers[j]);
				}
			}
		}
	}

	public final void prepareValidation()
	{
		if (FSignature == null)
			throw new EElCAdESSignatureProcessorError(9474, "No signature object found");
		// Clearing here is what makes each level check report only its own bits.
		FCompatibilityErrors = 0;
	}

	public void setAddReferenceToSigningCert(boolean addReferenceToSigningCert)
	{
	  FAddReferenceToSigningCert = addReferenceToSigningCert;
	}


	public void setAddReferencesToAllUsedCertsAndRevInfo(boolean addReferencesToAllUsedCertsAndRevInfo)
	{
	  FAddReferencesToAllUsedCertsAndRevInfo = addReferencesToAllUsedCertsAndRevInfo;
	}


	public void setAddReferencesToIrrevocableCerts(boolean addReferencesToIrrevocableCerts)
	{
	  FAddReferencesToIrrevocableCerts = addReferencesToIrrevocableCerts;
	}


	public void setAllowPartialValidationInfo(boolean allowPartialValidationInfo)
	{
	  FAllowPartialValidationInfo = allowPartialValidationInfo;
	}

	public void setDeepCountersignatureValidation(boolean deepCountersignatureValidation)
	{
	  FDeepCountersignatureValidation = deepCountersignatureValidation;
	}


	public void setDeepTimestampValidation(boolean deepTimestampValidation)
	{
	  FDeepTimestampValidation = deepTimestampValidation;
	}

	public void setForceCompleteChainValidation(boolean forceCompleteChainValidation)
	{
	  FForceCompleteChainValidation = forceCompleteChainValidation;
	}

// Set ForceSigningCertificateV2 property to true in order to use the
// signingCertificateV2 attribute when preparing the default attributes.
	public void setForceSigningCertificateV2(boolean forceSigningCertificateV2)
	{
	  FForceSigningCertificateV2 = forceSigningCertificateV2;
	}


	public void setGracePeriod(int gracePeriod)
	{
	  FGracePeriod = gracePeriod;
	}


// When set, incomplete validation information collected during an upgrade
// to Baseline-LT doesn't raise an error.
	public void setIgnoreChainValidationErrors(boolean ignoreChainValidationErrors)
	{
	  FIgnoreChainValidationErrors = ignoreChainValidationErrors;
	}


	public void setIgnoreSigValidationErrors(boolean ignoreSigValidationErrors)
	{
	  FIgnoreSigValidationErrors = ignoreSigValidationErrors;
	}

	public void setOfflineMode(boolean offlineMode)
	{
	  FOfflineMode = offlineMode;
	}


	public void setOnAfterChainValidate(TSBCAdESAfterChainValidateEvent afterChainValidate)
	{
	  afterChainValidate.fpcDeepCopy(this.FOnAfterChainValidate);
	}


	public void setOnAfterSignatureValidate(TSBCAdESAfterSignatureValidateEvent afterSignatureValidate)
	{
	  afterSignatureValidate.fpcDeepCopy(this.FOnAfterSignatureValidate);
	}


	public void setOnAfterTimestampValidate(TSBCAdESAfterTimestampValidateEvent afterTimestampValidate)
	{
	  afterTimestampValidate.fpcDeepCopy(this.FOnAfterTimestampValidate);
	}


	public void setOnBeforeAddTimestamp(TSBCAdESBeforeAddTimestampEvent beforeAddTimestamp)
	{
	  beforeAddTimestamp.fpcDeepCopy(this.FOnBeforeAddTimestamp);
	}


	public void setOnBeforeAddValidationTimestamp(TSBCAdESBeforeAddValidationTimestampEvent beforeAddValidationTimestamp)
	{
	  beforeAddValidationTimestamp.fpcDeepCopy(this.FOnBeforeAddValidationTimestamp);
	}


	public void setOnBeforeChainValidate(TSBCAdESBeforeChainValidateEvent beforeChainValidate)
	{
	  beforeChainValidate.fpcDeepCopy(this.FonBeforeChainValidate);
	}


	public void setOnBeforeSign(TSBCAdESBeforeSignEvent beforeSign)
	{
	  beforeSign.fpcDeepCopy(this.FOnBeforeSign);
	}


	public void setOnBeforeSignatureValidate(TSBCAdESBeforeSignatureValidateEvent beforeSignatureValidate)
	{
	  beforeSignatureValidate.fpcDeepCopy(this.FOnBeforeSignatureValidate);
	}


	public void setOnBeforeTimestampValidate(TSBCAdESBeforeTimestampValidateEvent beforeTimestampValidate)
	{
	  beforeTimestampValidate.fpcDeepCopy(this.FOnBeforeTimestampValidate);
	}


	public void setOnCertValidatorFinished(TSBCAdESCertValidatorFinishedEvent certValidatorFinished)
	{
	  certValidatorFinished.fpcDeepCopy(this.FOnCertValidatorFinished);
	}


	public void setOnCertValidatorPrepared(TSBCAdESCertValidatorPreparedEvent certValidatorPrepared)
	{
	  certValidatorPrepared.fpcDeepCopy(this.FOnCertValidatorPrepared);
	}


	public void setOnRemoteSign(TSBCAdESRemoteSignEvent remoteSign)
	{
	  remoteSign.fpcDeepCopy(this.FOnRemoteSign);
	}


	public void setOnSignatureValidationResult(TSBCAdESSignatureValidationResultEvent signatureValidationResult)
	{
	  signatureValidationResult.fpcDeepCopy(this.FOnSignatureValidationResult);
	}


	public void setOnSignatureValidationStart(TSBCAdESSignatureValidationStartEvent signatureValidationStart)
	{
	  signatureValidationStart.fpcDeepCopy(this.FOnSignatureValidationStart);
	}


	public void setOnTimestampValidationResult(TSBCAdESTimestampValidationResultEvent timestampValidationResult)
	{
	  timestampValidationResult.fpcDeepCopy(this.FOnTimestampValidationResult);
	}


	public void setOnTimestampValidationStart(TSBCAdESTimestampValidationStartEvent timestampValidationStart)
	{
	  timestampValidationStart.fpcDeepCopy(this.FOnTimestampValidationStart);
	}


	public void setPerformRevocationCheck(boolean performRevocationCheck)
	{
	  FPerformRevocationCheck = performRevocationCheck;
	}


	public void setRemoteSigningMode(boolean remoteSigningMode)
	{
	  FRemoteSigningMode = remoteSigningMode;
	}


	public void setReportInvalidTimestamps(boolean reportInvalidTimestamps)
	{
	  FReportInvalidTimestamps = reportInvalidTimestamps;
	}

// The processor keeps a reference to the signature object and resets its
// cached validation state
	public final void setSignature(TElCMSSignature value)
	{
		FSignature = value;
		FCMS = value.getSignedCMSMessage();
		FCompatibilityErrors = 0;
		// Clearing the cache and freeing the groups keeps the previous signature's revocation data
		// out of the next signature's references.
		FCachedRevocationInfo.clear();
		FLastValidationResult = TSBCMSAdvancedSignatureValidity.casvUnknown;
		int i, n = FKnownCertValidations.getCount();
		for (i = 0; i <= n - 1; i++)
			((TElCAdESRevocationInfo)FKnownCertValidations.getItem(i)).Free();
		FKnownCertValidations.clear();
	}

	public void setSkipValidationTimestampedSignatures(boolean skipValidationTimestampedSignatures)
	{
	  FSkipValidationTimestampedSignatures = skipValidationTimestampedSignatures;
	}


// Use TrustedCertificates to specify a custom storage containing trusted root certificates.
	public void setTrustedCertificates(TElCustomCertStorage trustedCertificates)
	{
	  FTrustedCertificates = trustedCertificates;
	}


	public void setUseArchivalTimestampV3(boolean useArchivalTimestampV3)
	{
	  FUseArchivalTimestampV3 = useArchivalTimestampV3;
	}

// Specifies the date and time for which the signature status is validated.
	public void setValidationMoment(Date validationMoment)
	{
	  FValidationMoment = validationMoment;
	}

// Signs the signature object using the provided certificate, either locally
// or through the remote signing callback in remote signing mode.
	public final void sign(TElX509Certificate cert, TElCustomCertStorage storage)
	{
		if (FSignature == null)
			throw new EElCAdESSignatureProcessorError(9474, "No signature object found");
		if (FSignature.getState().fpcOrdinal() == 0)
			throw new EElCAdESSignatureProcessorError(9481, "Bad signature state");
		if (FOnBeforeSign.method.method != null)
			this.FOnBeforeSign.invoke(this, FSignature, cert, storage);
		// In remote mode, the callback is named by string with its parameter classes and uses the
		// external-hash setting of FRemoteSigningParams.
		if (!FRemoteSigningMode)
			FSignature.sign(cert, storage);
		else
			FSignature.signRemote(cert, new TSBCMSRemoteSignCallback(this, "remoteSignCallback", new Class[] {DestructibleObject.class, DestructibleObject.class, byte[].class, byte[][].class}), FRemoteSigningParams.getExternalHashCalculation(), this, storage);
	}

// Upgrades the signature to Baseline-LT level, adding a timestamp if a TSP
// client is given and collecting validation information if it is missing.
	public final void upgradeToBaselineLT(TElCustomTSPClient tspClient)
	{
		if (!canUpgradeToBaselineLT())
			throw new EElCAdESSignatureProcessorError(9482, "Signature cannot be upgraded to the specified level");
		if (FSignature == null)
			throw new EElCAdESSignatureProcessorError(9474, "No signature object found");
		if (FSignature.getState().fpcOrdinal() != 0)
			throw new EElCAdESSignatureProcessorError(9481, "Bad signature state");
		if (tspClient != null)
		{
			if (FOnBeforeAddTimestamp.method.method != null)
				this.FOnBeforeAddTimestamp.invoke(this, FSignature, tspClient);
			FSignature.addTimestamp(tspClient);
		}
		// When the offline completeness check already passes, nothing is collected. Otherwise
		// collection runs in baseline mode, writing values into the message.
		if (!isBaselineLT(true))
		{
			TSBCAdESSignatureValidity validity = performCompleteChainValidation(true, true, true, false);
			if (validity.fpcOrdinal() != 0)
				if (!FIgnoreChainValidationErrors)
					throw new EElCAdESSignatureProcessorError(9479, "Collected validation information is not complete");
		}
	}

// Upgrades the signature to CAdES-T level adding a timestamp received from
// provided TSP client.
	public final void upgradeToT(TElCustomTSPClient tspClient)
	{
		if (FSignature == null)
			throw new EElCAdESSignatureProcessorError(9474, "No signature object found");
		if (FSignature.getState().fpcOrdinal() != 0)
			throw new EElCAdESSignatureProcessorError(9481, "Bad signature state");
		// canUpgradeToT is false once any signature timestamp exists, so this method refuses to
		// add a second one.
		if (!canUpgradeToT())
			throw new EElCAdESSignatureProcessorError(9482, "Signature cannot be upgraded to the specified level");
		if (isT())
			throw new EElCAdESSignatureProcessorError(9483, "Cannot upgrade CAdES-T signature to CAdES-T subtype");
		if (tspClient == null)
			throw new EElCAdESSignatureProcessorError(9476, "No timestamping service details were provided, cannot add a timestamp");
		if (FOnBeforeAddTimestamp.method.method != null)
			this.FOnBeforeAddTimestamp.invoke(this, FSignature, tspClient);
		FSignature.addTimestamp(tspClient);
	}
}
