package obnorix.PKI;

import app.crypto.support.DestructibleObject;

import java.util.Date;

import obnorix.Base.ArrayList;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBDateUtils;
import obnorix.Base.TElCustomCertStorage;
import obnorix.Base.TElCustomTSPClient;
import obnorix.Base.TElDCAsyncState;
import obnorix.Base.TElRemoteSigningParams;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBCMSAdvancedSignatureValidity;
import obnorix.Base.TSBDCAsyncSignMethod;
import obnorix.DC.TElDCParameters;

/**
 * Drives CAdES signing, upgrading and level checks on one TElCMSSignature, which must be assigned
 * with setSignature first. Every check method first resets CompatibilityErrors, so the bits only
 * describe the most recent check.
 */
public class TElCAdESSignatureProcessor extends TSBBaseObject
{
	/**
	 * All event holders are created here and never replaced, so reading method.handler before an
	 * invoke cannot hit a null holder.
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
	protected TElCMSSignature FSignature;
	protected TElSignedCMSMessage FCMS;
	protected boolean FForceSigningCertificateV2;
	protected boolean FForceCompleteChainValidation;
	protected Date FValidationMoment;
	protected boolean FIgnoreChainValidationErrors;
	protected boolean FIgnoreSigValidationErrors;
	protected TElCAdESRevocationInfo FCachedRevocationInfo;
	protected boolean FDeepTimestampValidation;
	protected boolean FDeepCountersignatureValidation;
	protected TSBCMSAdvancedSignatureValidity FLastValidationResult;
	/**
	 * Holds TElCAdESRevocationInfo objects that this processor frees itself when a new signature
	 * is assigned.
	 */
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
	protected TElRemoteSigningParams FRemoteSigningParams;
	protected boolean FRemoteSigningMode;
	/**
	 * Bit set of failed compatibility checks: 16 and 32 are set by the checks below, and 0 means
	 * none failed.
	 */
	protected int FCompatibilityErrors;

	public final TElDCAsyncState initiateAsyncSign(TElX509Certificate cert, TElCustomCertStorage storage, 
                                                   TElDCParameters parameters, byte[] data)
	{
		// Signing needs a state other than ordinal 0, while the upgrade methods require exactly
		// ordinal 0.
		if (FSignature == null)
			throw new EElCAdESSignatureProcessorError(9474, "No signature object found");
		if (FSignature.getState().fpcOrdinal() == 0)
			throw new EElCAdESSignatureProcessorError(9481, "Bad signature state");

		// The handler runs before the parameters are read, so it can still change the signature or
		// the storage. parameters must not be null.
		if (FOnBeforeSign.method.handler != null)
			this.FOnBeforeSign.invoke(this, FSignature, cert, storage);

		TSBDCAsyncSignMethod pas = parameters.getAsyncSignMethod();

		// The state comes back through a one-element array used as an out parameter.
		TElDCAsyncState[] ppState = { null };
		FSignature.initiateAsyncSign(cert, storage, parameters, pas, data, ppState);
		return ppState[0];
	}

// Validates CAdES-BES signature and returns true if no errors found.
	public final boolean isBES()
	{
		boolean result; // bool
		prepareValidation();
		// true selects the Baseline rules and false the classic CAdES rules. The same switch
		// separates isBaselineB from isBES and isBaselineT from isT.
		result = checkDefaultAttributes(false);
		return result;
	}

// Validates Baseline-B signature and returns true if no errors found.
	public final boolean isBaselineB()
	{
		boolean result; // bool
		prepareValidation();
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
		Result = checkDefaultAttributes(true);
		Exists = false;
		n = FSignature.getTimestampCount();
		// With no timestamps at all, n is 0, the loop is skipped, and the check fails with bit 32.
		for (I = 0; I <= n - 1; I++)
		{
			// Only a timestamp whose type ordinal is 0 counts, and the first one found ends the
			// search.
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
		// The policy must be both included and signed, which prepareEPES ensures. Either flag
		// alone still fails the check with bit 16.
		if (!FSignature.getSignaturePolicy().getIncluded() || !FSignature.getSignaturePolicy().getSigned())
		{
			FCompatibilityErrors = FCompatibilityErrors | 16;
			Result = false;
		}
		return Result;
	}

	/**
	 * The Extended variants apply exactly the same rules as their base levels.
	 */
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
		// Read the Imzager flag before the options are overwritten below, because it is the only
		// earlier option carried over.
		imzagerMode = (FSignature.getSigningOptions() & SBCMS.csoImzagerMIMCompatibility) == SBCMS.csoImzagerMIMCompatibility;
		// This replaces every option set before this call, so callers must add their own options
		// afterwards.
		FSignature.setSigningOptions(SBCMS.csoIncludeCertToMessage | SBCMS.csoUseGeneralizedTimeFormat |
		SBCMS.csoInsertContentType | SBCMS.csoAnnexKArchiveTimestampV2Mode);
		if (imzagerMode)
			FSignature.setSigningOptions(FSignature.getSigningOptions() | SBCMS.csoImzagerMIMCompatibility);
		FSignature.setSigningOptions(FSignature.getSigningOptions() | SBCMS.csoInsertMessageDigests);
		FSignature.setContentType(SBBufferUtils.cloneArray(contentType));
		FSignature.setSigningOptions(FSignature.getSigningOptions() | SBCMS.csoIncludeCertToAttributes);
		FSignature.setSigningOptions(FSignature.getSigningOptions() | SBCMS.csoInsertSigningTime);
		// The signing time is taken here at preparation, not when sign runs later.
		FSignature.setSigningTime(SBDateUtils.utcNow());
		FSignature.getSigningCertificate().setSigned(true);
		// V2 mode also changes the fingerprint algorithm, so both settings must stay together.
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

		// Resets the signing options, so any options set before prepareEPES are lost as well.
		prepareDefaultAttributes(contentType);
		FSignature.getSignaturePolicy().setIncluded(true);
		FSignature.getSignaturePolicy().setSigned(true);
		FSignature.getSignaturePolicy().setPolicyIdentifier(SBBufferUtils.cloneArray(policyID));
		// an unspecified algorithm is replaced by the default one
		if (digestAlg == 32767)
			digestAlg = 28929;
		FSignature.getSignaturePolicy().getPolicyHash().setHashAlgorithm(digestAlg);
		FSignature.getSignaturePolicy().getPolicyHash().setHashValue(SBBufferUtils.cloneArray(certDigest));
		if ((policyURI != null && !policyURI.isEmpty()) ||
			(organization != null && !organization.isEmpty()) ||
			(noticeNumbers != null && (noticeNumbers.length != 0)) ||
			(noticeText != null && !noticeText.isEmpty()))
		{
			// Empty strings are skipped just like null, so the URI qualifier is added only for a
			// non-empty URI.
			if (policyURI != null && !policyURI.isEmpty())
			{
				i = FSignature.getSignaturePolicy().addQualifier();
				FSignature.getSignaturePolicy().getQualifier(i).setQualifierType(TSBSigPolicyQualifierType.spqtURI);
				FSignature.getSignaturePolicy().getQualifier(i).setURI(policyURI);
			}
			// A single user-notice qualifier collects the text, the organization and the numbers.
			// It is added when any one of them is non-empty, and the fields that are absent are
			// passed through as given.
			if ((noticeText != null && !noticeText.isEmpty()) ||
				(organization != null && !organization.isEmpty()) ||
				(noticeNumbers != null && (noticeNumbers.length != 0)))
			{
				i = FSignature.getSignaturePolicy().addQualifier();
				FSignature.getSignaturePolicy().getQualifier(i).setQualifierType(TSBSigPolicyQualifierType.spqtUserNotice);
				FSignature.getSignaturePolicy().getQualifier(i).setExplicitText(noticeText);
				FSignature.getSignaturePolicy().getQualifier(i).setOrganization(organization);

				// A null noticeNumbers array is treated as empty, and the numbers keep their
				// order.
				for (int n = noticeNumbers != null ? noticeNumbers.length : 0, j = 0; j < n; j++)
				{
					int k = FSignature.getSignaturePolicy().getQualifier(i).addNoticeNumber();
					FSignature.getSignaturePolicy().getQualifier(i).setNoticeNumber(k, noticeNumbers[j]);
				}
			}
		}
	}

	/**
	 * Shared precondition for all check methods: a signature must be assigned, and earlier
	 * compatibility errors are discarded.
	 */
	public final void prepareValidation()
	{
		if (FSignature == null)
			throw new EElCAdESSignatureProcessorError(9474, "No signature object found");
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


	/**
	 * The held event object is kept, and the argument's fpcDeepCopy is given it, so a null
	 * argument throws. All the setOn setters below follow this pattern.
	 */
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
		// value must not be null, because its CMS message is read right away.
		FSignature = value;
		FCMS = value.getSignedCMSMessage();
		FCompatibilityErrors = 0;
		// Cached revocation data and the last result refer to the previous signature, so they are
		// reset here.
		FCachedRevocationInfo.clear();
		FLastValidationResult = TSBCMSAdvancedSignatureValidity.casvUnknown;
		int i, n = FKnownCertValidations.getCount();
		// Each entry is freed before the list is cleared, because clear drops the only references
		// this processor holds to them.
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
		if (FOnBeforeSign.method.handler != null)
			this.FOnBeforeSign.invoke(this, FSignature, cert, storage);
		// In remote signing mode FRemoteSigningParams must be assigned, because its external hash
		// setting is read here.
		if (!FRemoteSigningMode)
			FSignature.sign(cert, storage);
		else
			FSignature.signRemote(cert, new TSBCMSRemoteSignCallback(this, "remoteSignCallback", new Class[] {DestructibleObject.class, DestructibleObject.class, byte[].class, byte[][].class}), FRemoteSigningParams.getExternalHashCalculation(), this, storage);
	}

// Upgrades the signature to Baseline-LT level, adding a timestamp if a TSP
// client is given and collecting validation information if it is missing.
	public final void upgradeToBaselineLT(TElCustomTSPClient tspClient)
	{
		// The level check runs before the null check for the signature.
		if (!canUpgradeToBaselineLT())
			throw new EElCAdESSignatureProcessorError(9482, "Signature cannot be upgraded to the specified level");
		if (FSignature == null)
			throw new EElCAdESSignatureProcessorError(9474, "No signature object found");
		if (FSignature.getState().fpcOrdinal() != 0)
			throw new EElCAdESSignatureProcessorError(9481, "Bad signature state");
		// A null TSP client skips the timestamp, and the method then only collects validation
		// data.
		if (tspClient != null)
		{
			if (FOnBeforeAddTimestamp.method.handler != null)
				this.FOnBeforeAddTimestamp.invoke(this, FSignature, tspClient);
			FSignature.addTimestamp(tspClient);
		}
		// Checked after the timestamp is added, so a signature that is already LT gains only the
		// timestamp.
		if (!isBaselineLT(true))
		{
			TSBCAdESSignatureValidity validity = performCompleteChainValidation(true, true, true, false);
			// Any non-zero validity counts as incomplete and throws unless
			// IgnoreChainValidationErrors is set. With the flag set, the signature keeps whatever
			// data was collected.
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
		if (!canUpgradeToT())
			throw new EElCAdESSignatureProcessorError(9482, "Signature cannot be upgraded to the specified level");
		// isT resets CompatibilityErrors and may set bit 32, so after this call the error bits
		// come from this check. A signature that already has a suitable timestamp is refused.
		if (isT())
			throw new EElCAdESSignatureProcessorError(9483, "Cannot upgrade CAdES-T signature to CAdES-T subtype");
		// The TSP client is checked only after the level checks, so a signature that cannot be
		// upgraded reports that error first.
		if (tspClient == null)
			throw new EElCAdESSignatureProcessorError(9476, "No timestamping service details were provided, cannot add a timestamp");
		if (FOnBeforeAddTimestamp.method.handler != null)
			this.FOnBeforeAddTimestamp.invoke(this, FSignature, tspClient);
		FSignature.addTimestamp(tspClient);
	}
}
