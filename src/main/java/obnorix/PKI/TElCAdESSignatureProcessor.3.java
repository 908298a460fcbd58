package obnorix.PKI;

import obnorix.Base.ArrayList;
import obnorix.Base.SBCertValidator;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCustomCertStorage;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBCMSSignatureValidity;
import obnorix.Base.TSBCertificateValidity;
import obnorix.FTPS.Client.BooleanAssignHelper;

/**
 * <p>CAdES signature processor class.</p>
 */
public class TElCAdESSignatureProcessor extends TSBBaseObject
{
	protected TSBCAdESSignatureValidationStartEvent FOnSignatureValidationStart = new TSBCAdESSignatureValidationStartEvent();
	protected TSBCAdESSignatureValidationResultEvent FOnSignatureValidationResult = new TSBCAdESSignatureValidationResultEvent();
	protected TSBCAdESBeforeSignatureValidateEvent FOnBeforeSignatureValidate = new TSBCAdESBeforeSignatureValidateEvent();
	protected TSBCAdESAfterSignatureValidateEvent FOnAfterSignatureValidate = new TSBCAdESAfterSignatureValidateEvent();
	protected TSBCAdESBeforeChainValidateEvent FonBeforeChainValidate = new TSBCAdESBeforeChainValidateEvent();
	protected TSBCAdESAfterChainValidateEvent FOnAfterChainValidate = new TSBCAdESAfterChainValidateEvent();
	protected TElSignedCMSMessage FCMS;
	protected java.util.Date FValidationMoment;
	protected boolean FIgnoreChainValidationErrors;
	protected boolean FIgnoreSigValidationErrors;
	protected TElCAdESRevocationInfo FCachedRevocationInfo;
	protected boolean FDeepTimestampValidation;
	protected boolean FDeepCountersignatureValidation;
	protected ArrayList FKnownCertValidations;
	protected boolean FAllowPartialValidationInfo;
	protected boolean FSkipValidationTimestampedSignatures;
	protected boolean FReportInvalidTimestamps;
	protected boolean FAddReferenceToSigningCert;
	protected boolean FAddReferencesToIrrevocableCerts;
	protected boolean FAddReferencesToAllUsedCertsAndRevInfo;
	protected TSBCertificateValidity FLastCertificateValidity;
	protected int FLastCertificateValidityReason;
	protected String FLastValidatorLog;

	/**
	 * Validates one signature, optionally adds validation references or values, then recurses into
	 * countersignatures. The worst validity found is returned.
	 */
	public final TSBCAdESSignatureValidity performRecursiveSignatureValidation(TElCMSSignature Signature, TSBCAdESSignatureType SignatureType,
		TElCustomCertStorage CertStorage, boolean InsertReferences, boolean InsertValues, boolean BaselineProfileMode,
		boolean LevelCompatibilityCheckValidation, boolean Upgrading, boolean IsLast, TSBBoolean ReferencesAdded,
		TSBBoolean ChainValidated)
	{
		// localSelf carries the parameters for the timestamp and validity helpers.
		ValidationState localSelf = new ValidationState();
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

		FLastCertificateValidity = TSBCertificateValidity.cvChainUnvalidated;
		FLastCertificateValidityReason = 0;
		FLastValidatorLog = "";

		TSBBoolean.assign(false).fpcDeepCopy(CADRefsAdded);
		TSBBoolean.assign(false).fpcDeepCopy(CAChainValidated);

		// Outputs are reset before anything can throw.
		TSBBoolean.assign(false).fpcDeepCopy(ReferencesAdded);
		TSBBoolean.assign(false).fpcDeepCopy(ChainValidated);

		//Check whether the signature already contains validation data
		RefsIsAllowed = false;

		// Because && binds tighter than ||, the validation timestamp count only qualifies the
		// revocation values test. Included certificate refs, included revocation refs or any
		// certificate value is enough on its own to take this branch.
		if (localSelf.Signature.getCertificateRefs().getIncluded() || localSelf.Signature.getRevocationRefs().getIncluded() || localSelf.Signature.getCertificateValues().getCount() > 0 || localSelf.Signature.getRevocationValues().getIncluded() && localSelf.Signature.getValidationTimestampCount() > 0)
		{
			if (localSelf.owner.FSkipValidationTimestampedSignatures)
			{
				RefsIsAllowed = true;
			}
			else
			{
				// This is thrown before any event fires. The output flags were already reset to
				// false, so a caller catching it sees both as false.
				throw new EElCAdESSignatureProcessorError(9477, "Cannot modify a signature that contains validation timestamps");
			}
		}

		//1. Check if validation is locked by event
		BooleanAssignHelper.assignBooleans(true, Validate, Upgrading, ValidateChain);
		if (localSelf.owner.FOnSignatureValidationStart.method.handler != null)
		{
			localSelf.owner.FOnSignatureValidationStart.invoke(localSelf.owner, localSelf.Signature, SignatureType, IsLast, Validate);
		}

		//1. Validate signature itself. Might be locked by event.
		if (!(TSBBoolean.not(Validate)))
		{
			// SignerCert is looked up before the event so the handler learns whether it exists. A
			// null certificate only throws if validation stays enabled.
			SignerCert = localSelf.owner.getSigningCertificate(localSelf.Signature, localSelf.CertStorage);

			BooleanAssignHelper.assignBooleans(true, Validate, true, ValidateChain);

			if (localSelf.owner.FOnBeforeSignatureValidate.method.handler != null)
			{
				//Let the event handler decide what gets validated
				TElCAdESEventValidationFlags ValidationFlags = new TElCAdESEventValidationFlags();
				// The flags object is freed even if the handler throws. Its values are copied back
				// into Validate and ValidateChain first.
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
				if (SignerCert == null)
				{
					// The failure is reported to the result handler before the exception is
					// thrown.
					if (localSelf.owner.FOnSignatureValidationResult.method.handler != null)
					{
						localSelf.owner.FOnSignatureValidationResult.invoke(localSelf.owner, localSelf.Signature, SignatureType, IsLast, false,
							TSBCertificateValidity.cvChainUnvalidated, 0);
					}
					throw new EElCAdESSignatureProcessorError(9473, "Signing certificate not found");
				}

				ValidationResult = localSelf.Signature.validate();
				int ValidationOrdinal = ValidationResult.fpcOrdinal();
				// Ordinal 0 marks ChainValidated, ordinal 1 makes the result invalid, and any
				// other ordinal makes it incomplete.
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
				if (localSelf.owner.getOnAfterSignatureValidate().method.handler != null)
				{
					localSelf.owner.FOnAfterSignatureValidate.invoke(localSelf.owner, localSelf.Signature, SignatureType, IsLast, ValidationResult);
				}

				//Continue on fatal errors only if flagged to do so
				ChainValidationPassed = result == TSBCAdESSignatureValidity.asvValid || localSelf.owner.FIgnoreChainValidationErrors || localSelf.owner.FIgnoreSigValidationErrors;

				//Validate the chain only if requested and the signature check allows it
				UpdateChainValidationResults = TSBBoolean.and(ValidateChain, ChainValidationPassed);
				// The chain is checked only when requested and the signature passed, or when
				// either ignore flag is set.
				if (UpdateChainValidationResults)
				{
					java.util.Date ValidAtDate;
					ValidAtDate = localSelf.owner.FValidationMoment;
					// An empty validation moment means validating at the current UTC time.
					if (SBDateUtils.isEmptyDateTime(ValidAtDate))
					{
						ValidAtDate = SBDateUtils.utcNow();
					}

					if (localSelf.owner.FReportInvalidTimestamps || localSelf.owner.FDeepTimestampValidation)
					{
						int ct;
						//Validate timestamps
						int tsc = localSelf.Signature.getValidationTimestampCount();
						int cts = localSelf.Signature.getContentTimestampCount();
						int its = localSelf.Signature.getTimestampCount();

						// ct is the total number of timestamps across the three groups. i_ counts
						// those already processed, so ct - 1 == i_ is true only for the very last
						// one. With 2 validation, 1 signature and 1 content timestamp, ct is 4,
						// and only the content timestamp (i_ = 3) gets true.
						ct = its + cts + tsc;
						i_ = 0;
						// The order decides which timestamp is marked last and when ValidAtDate
						// moves back. Non-legacy order is validation timestamps newest first, then
						// signature, then content timestamps. Legacy order is signature, content,
						// then validation timestamps in ascending order.
						if (!SBCertValidator.G_UseLegacyAdESValidation)
						{
							//Validation timestamps are processed from the last one to the first one
							int validationTimestampCount = localSelf.Signature.getValidationTimestampCount();
							if (validationTimestampCount - 1 >= 0)
							{
								do
								{
									// Indexes run from count - 1 down to 0. A count of 3 visits 2,
									// 1, 0.
									validationTimestampCount = validationTimestampCount - 1;
									result = chooseWorstValidity(localSelf, result, validateTimestamp(localSelf, localSelf.Signature.getValidationTimestamp(validationTimestampCount), ct - 1 == i_));
									i_ = i_ + 1;
									//A valid timestamp over the validation data moves the validation moment back
									if (localSelf.Signature.getValidationTimestamp(validationTimestampCount).getTimestampType().fpcOrdinal() == 3 ||
										localSelf.Signature.getValidationTimestamp(validationTimestampCount).getTimestampType().fpcOrdinal() == 4 ||
										localSelf.Signature.getValidationTimestamp(validationTimestampCount).getTimestampType().fpcOrdinal() == 5)
									{
										// ValidAtDate only moves back, to a timestamp whose last
										// validation result and validator validity both have
										// ordinal 0 and whose time is earlier. The loop leaves it
										// at the earliest such time.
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

							// This do-while visits indexes 0 to i and breaks after index i. The i
							// >= 0 guard skips an empty list; the same pattern is used for the
							// loops below.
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

							// A non-empty earliest validated signing time can also pull
							// ValidAtDate back. This happens only in the non-legacy order.
							java.util.Date EarliestRevocationInfo = localSelf.owner.getEarliestValidatedSigningTime();
							if (!(SBDateUtils.isEmptyDateTime(EarliestRevocationInfo)) && SBDateUtils.dateTimeAfter(ValidAtDate, EarliestRevocationInfo))
							{
								ValidAtDate = EarliestRevocationInfo;
							}
						}
						else
						{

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
					if (localSelf.owner.FonBeforeChainValidate.method.handler != null)
					{
						localSelf.owner.FonBeforeChainValidate.invoke(localSelf.owner, localSelf.Signature, SignatureType, IsLast, SignerCert);
					}

					// The validator fields were reset at entry. If nothing updates them during
					// this call, the signature receives cvChainUnvalidated, reason 0 and an empty
					// log.
					TSBCAdESSignatureValidity ChainValidity = localSelf.owner.collectSingleRevocationInfo(localSelf.owner.FCMS,
						SignerCert, localSelf.owner.FCachedRevocationInfo, localSelf.LevelCompatibilityCheckValidation, ValidAtDate);

					//Populate signature's validation log
					localSelf.Signature.setLastValidatorValidity(localSelf.owner.FLastCertificateValidity);
					localSelf.Signature.setLastValidatorReason(localSelf.owner.FLastCertificateValidityReason);
					localSelf.Signature.setLastValidatorLog(localSelf.owner.FLastValidatorLog);

					if (localSelf.owner.FOnAfterChainValidate.method.handler != null)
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
					// This is recomputed after chain validation. Only FIgnoreChainValidationErrors
					// keeps it true now, so FIgnoreSigValidationErrors no longer lets references
					// or countersignature recursion proceed.
					ChainValidationPassed = false;
				}
				else
				{
					ChainValidationPassed = true;
				}

				// InsertReferences alone always enters here. InsertValues also needs no prior
				// validation data (RefsIsAllowed false) and a passing validation.
				if ((localSelf.InsertReferences) || (localSelf.InsertValues && !(RefsIsAllowed) && ChainValidationPassed))
				{
					TSBBoolean.assign(true).fpcDeepCopy(ReferencesAdded);

					//Populate unsigned properties
					ri = localSelf.owner.FCachedRevocationInfo;

					// Non-baseline mode writes refs and values into the signature. Baseline mode
					// only adds values, and puts them into the CMS message rather than the
					// signature.
					if (!(localSelf.BaselineProfileMode))
					{
						//Get rid of obsolete references and values if level requires full copies of reference markers

						if (localSelf.InsertReferences)
						{
							// Existing entries are cleared only for the kind being inserted. The
							// Included flags below follow the parameters either way, so refs are
							// marked excluded when InsertReferences is false.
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

						if (!localSelf.owner.FAddReferencesToAllUsedCertsAndRevInfo)
						{
							//Walk the signing certificate chain
							cert = SignerCert;
							while (cert != null)
							{
								//Find appropriate issuer revocation info
								rirel = null;
								// The first FKnownCertValidations entry whose certificates contain
								// cert wins.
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
									// A revocable certificate with no revocation info that is not
									// in the trusted list stops the walk. A null trusted list
									// counts as not trusted. The break leaves entries already
									// added for lower certificates and adds nothing for issuers
									// above.
									result = TSBCAdESSignatureValidity.asvIncomplete;
									break;
								}

								// A certificate without revocation info is still recorded when
								// FAddReferencesToIrrevocableCerts is set.
								if ((rirel != null) || localSelf.owner.FAddReferencesToIrrevocableCerts)
								{
									//Add certificate
									if (localSelf.InsertReferences)
									{
										// The signer's own certificate gets a ref or value only
										// when FAddReferenceToSigningCert is set.
										if ((SignerCert != cert) || localSelf.owner.FAddReferenceToSigningCert)
										{
											i = localSelf.Signature.getCertificateRefs().add();
											// Fingerprint algorithm 28929 gets an ESSCertID; every
											// other algorithm gets an ESSCertIDV2.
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
										// A revocation ref entry is added for every walked
										// certificate, including the signer. It stays empty when
										// no revocation info was found.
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

								// The walk climbs to the issuer found in the cached revocation
								// info. It ends when no issuer is listed there.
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
							// ri is the same object as FCachedRevocationInfo, so the count and the
							// items come from one list. In this mode every certificate is added,
							// the signer included, with no trust or completeness check.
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
										// Certificates, CRLs and OCSP responses already found by
										// indexOf in the message are not added again.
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
					// Countersignatures are validated with Upgrading true and share one pair of
					// output flags. The loop stops early once result is not valid, unless
					// FIgnoreChainValidationErrors is set.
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

				// Each recursive call resets FLastCertificateValidity, its reason and the log at
				// entry. After countersignature recursion, these fields hold the last nested
				// call's values. This signature's own values were already copied onto it before
				// the chain event.
				if (localSelf.owner.FOnSignatureValidationResult.method.handler != null)
				{
					localSelf.owner.FOnSignatureValidationResult.invoke(localSelf.owner, localSelf.Signature, SignatureType, IsLast, TSBBoolean.assign(ChainValidated),
						localSelf.owner.FLastCertificateValidity, localSelf.owner.FLastCertificateValidityReason);
				}

				// This runs after references were added and the result event fired. It throws only
				// for validation ordinal 1, with FIgnoreSigValidationErrors off and the global
				// check enabled.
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
			// When the start event disables validation, ChainValidated is reported true and result
			// stays asvValid.
			TSBBoolean.assign(true).fpcDeepCopy(ChainValidated);
		}

		// Both skipped paths report failure with cvChainUnvalidated and reason 0.
		if (localSelf.owner.FOnSignatureValidationResult.method.handler != null)
		{
			localSelf.owner.FOnSignatureValidationResult.invoke(localSelf.owner, localSelf.Signature, SignatureType, IsLast, false,
				TSBCertificateValidity.cvChainUnvalidated, 0);
		}

		return result;
	} /*function performRecursiveSignatureValidation*/


}
