package obnorix.PKI;

import app.crypto.support.DestructibleObject;

import java.util.Date;

import obnorix.Base.ArrayList;
import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElAbstractCRL;
import obnorix.Base.TElCustomCertStorage;
import obnorix.Base.TElCustomTSPClient;
import obnorix.Base.TElMemoryCRLStorage;
import obnorix.Base.TElMemoryCertStorage;
import obnorix.Base.TElOCSPResponse;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TElX509CertificateValidateResult;
import obnorix.Base.TElX509CertificateValidator;
import obnorix.Base.TSBAfterCRLUseEvent;
import obnorix.Base.TSBAfterOCSPResponseUseEvent;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBCertificateValidity;

public class TElCAdESSignatureProcessor extends TSBBaseObject {
	
	protected TElCMSSignature FSignature;
	protected TElSignedCMSMessage FCMS;
	protected boolean FForceCompleteChainValidation;
	protected boolean FIgnoreChainValidationErrors;
	protected TElCAdESRevocationInfo FCustomRevocationInfo;
	protected TElCustomCertStorage FTrustedCertificates;
	protected boolean FPerformRevocationCheck;
	protected boolean FOfflineMode;
	protected boolean FUseArchivalTimestampV3;
	protected int FCompatibilityErrors;
	protected TSBCertificateValidity FLastCertificateValidity;
	protected int FLastCertificateValidityReason;
	protected String FLastValidatorLog;

	/**
	 * The checks run in a fixed order: upgradability first, then the presence of the signature,
	 * then state ordinal 0. Error 9482 therefore wins even when there is no signature.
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
	 * The upgrade is refused only for an X signature that is neither XL nor A, and only when
	 * archival timestamps v3 are not used.
	 */
	public final boolean canUpgradeToA() {
		boolean ret = isXL() || isA() || !isX() || FUseArchivalTimestampV3;
		return ret;
	}

	/**
	 * The baseline LT and LTA levels are always reported as upgradable.
	 */
	public final boolean canUpgradeToBaselineLTA() {
		return true;
	}

	public final boolean canUpgradeToBaselineLT() {
		return true;
	}

	/**
	 * C, X and XL share one rule: no X, timestamped XL or A form may already be present.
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

	public final boolean canUpgradeToExtendedT() {
		return !isExtendedT() && !isExtendedC() && !isExtendedX() && !isTimestampedExtendedXL() && !isExtendedA();
	}

	/**
	 * The Type1 and Type2 variants delegate to the same check as their base level.
	 */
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
	 * T is additionally refused once T or C is present.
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

	public final boolean canUpgradeToXL() {
		return !isX() && !isTimestampedXL() && !isA();
	}

	public final boolean checkCompletenessOfValidationInfo(boolean chains, boolean crls, boolean ocsps, boolean certs, boolean crlrefs, Date validationTime) {
		boolean ret = false;
		try {
			boolean oldOfflineMode = getOfflineMode();
			Date oldValidationMoment = getValidationMoment();
			
			try {
				setOfflineMode(true);
				setValidationMoment(validationTime);
				
				// The result is true only when the complete chain validation returns ordinal 0; a
				// swallowed exception leaves it false.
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

	/**
	 * Each failed check clears the result and ORs a bit into FCompatibilityErrors. The bits are
	 * never cleared here, so they accumulate across calls.
	 */
	public final boolean checkDefaultAttributes(boolean checkSigningCertificateV2Signer) {
		boolean ret = true;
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
				// Bit 8 is also set when the signing certificate is missing or unsigned, so it
				// cannot tell the two failures apart. An empty certificate list always ends up
				// here.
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

	public final TSBCAdESSignatureValidity collectSingleRevocationInfo(TElSignedCMSMessage msg, TElX509Certificate cert, TElCAdESRevocationInfo info, boolean active, Date lastUpdates) {
		TSBCAdESSignatureValidity ret = TSBCAdESSignatureValidity.asvValid;
		TSBBoolean nextUpdateRequired = new TSBBoolean();
		
		TSBCertificateValidity certVal = TSBCertificateValidity.cvChainUnvalidated;
		int lastCertValReason = 0;
		
		// The last-validity fields are reset before the null check, so a thrown error still leaves
		// them cleared.
		FLastCertificateValidity = certVal;
		FLastCertificateValidityReason = lastCertValReason;
		FLastValidatorLog = "";
		if (FSignature == null) {
			String msg2 = "No signature object found";
			throw new EElCAdESSignatureProcessorError(9474, msg2);
		}
		// Once validation starts, the default outcome is asvIncomplete unless the validator result
		// decides otherwise.
		ret = TSBCAdESSignatureValidity.asvIncomplete;
		TSBBoolean.assign(true).fpcDeepCopy(nextUpdateRequired);
		TElX509CertificateValidator validator = new TElX509CertificateValidator(null);
		TElMemoryCertStorage certStorage = new TElMemoryCertStorage();
		TElMemoryCRLStorage crlStorage = new TElMemoryCRLStorage();
		ArrayList ocsps = new ArrayList();
		try {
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
			// This block runs after the active block, so it overrides it: mandatory revocation
			// checking is switched off and complete chain validation of trusted certificates is no
			// longer forced.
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
				msg.extractAllValidationElements(certStorage, crlStorage, ocsps);
				// Only the items extracted from the message are filtered; info and custom
				// revocation items are added as they are.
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
			// The validator goes in a one-element array so doCertValidatorPrepared can replace it,
			// and the possibly new instance is read back.
			TElX509CertificateValidator[] v = {validator};
			doCertValidatorPrepared(v, cert, nextUpdateRequired);
			validator = v[0];
			validator.setCacheValidationResults(false);
			validator.setOnAfterCRLUse(new TSBAfterCRLUseEvent(this, "handleCertValidatorAfterCRLUse", new Class[]{DestructibleObject.class, TElX509Certificate.class, TElX509Certificate.class, TElAbstractCRL.class}));
			validator.setOnAfterOCSPResponseUse(new TSBAfterOCSPResponseUseEvent(this, "handleCertValidatorAfterOCSPResponseUse", new Class[]{DestructibleObject.class, TElX509Certificate.class, TElX509Certificate.class, TElOCSPResponse.class}));
			try {
				TElX509CertificateValidateResult vres = new TElX509CertificateValidateResult();
				try {
					// An empty lastUpdates means the chain is validated at the current UTC time.
					Date localVal = (!SBDateUtils.isEmptyDateTime(lastUpdates)) ? lastUpdates : SBDateUtils.utcNow();
					validator.validate(cert, null, FForceCompleteChainValidation, localVal, vres);
					certVal = vres.Validity;
					lastCertValReason = vres.Reason;
				} finally {
					Object[] holder = {vres};
					SBUtils.freeAndNil(holder);
					vres = (TElX509CertificateValidateResult) holder[0];
				}
			} catch (Exception e) {
				// Validation exceptions are swallowed only when chain errors are ignored and the
				// default handler declines; certVal then keeps cvChainUnvalidated and the result
				// stays asvIncomplete.
				if (SBBaseClasses.defaultExceptionHandler(e, getInternalObjectID()) || !FIgnoreChainValidationErrors) {
					throw e;
				}
			}
			FLastCertificateValidity = certVal;
			FLastCertificateValidityReason = lastCertValReason;
			FLastValidatorLog = validator.getInternalLogger().getLog().getText();
			// Ordinal 0 gives asvValid, and ordinal 2 gives asvInvalid unless the reason is 32;
			// every other outcome, including ordinal 2 with reason 32, leaves asvIncomplete.
			if (certVal.fpcOrdinal() == 0) {
				ret = TSBCAdESSignatureValidity.asvValid;
			} else if ((certVal.fpcOrdinal() == 2) && lastCertValReason != 32) {
				ret = TSBCAdESSignatureValidity.asvInvalid;
			}
			// copy used certificates, CRLs and OCSP responses to the info object
			int i = -1;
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
			// The validator is freed only while nextUpdateRequired is still true; it starts true,
			// so a handler that clears it in doCertValidatorPrepared keeps this validator alive
			// past the call.
			if (TSBBoolean.assign(nextUpdateRequired)) {
				Object[] validatorHolder = {validator};
				SBUtils.freeAndNil(validatorHolder);
				validator = (TElX509CertificateValidator) validatorHolder[0];
			}
		}
		return ret;
	}
}
