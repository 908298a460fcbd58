/*
 * Upgrades one signature inside an ASiC container to a higher CAdES or XAdES level, chosen by
 * entityLabel and a profile code held in the low byte of flags. upgrade resolves the label to a
 * position in context.labels, then walks the container's signatures and their entries, counting
 * down to that position. A matching CAdES entry goes through a TElCAdESSignatureProcessor upgrade
 * call, and a matching XAdES entry goes to context.validateXadesSignature. While this runs,
 * context.defaultSignature points at the entry's config and is afterwards reset to
 * context.newSignature. Results are written into the entry, and the container item is updated.
 */
package app.signing;

import obnorix.ASiC.TElASiCCAdESSignature;
import obnorix.ASiC.TElASiCSignature;
import obnorix.ASiC.TElASiCTimestamp;
import obnorix.ASiC.TElASiCXAdESSignature;
import obnorix.PKI.TElCAdESSignatureProcessor;
import obnorix.PKI.TElCMSSignature;
import obnorix.XML.Security.TElXAdESVerifier;

public final class SignatureLevelUpgrader {
	public AsicSigner context;
	public String entityLabel;
	public int flags;

	public final void upgrade() {
		boolean handled = false;
		// A negative index means the label is unknown, and it is reported with its own code before
		// the generic bounds check below.
		int entityIndex = context.labels.indexOfName(CodecUtils.toSequenceName(entityLabel));
		if (entityIndex < 0) {
			ValueUtils.throwHexError(1048577, "Invalid entity label");
		}
		if (entityIndex < 0 || entityIndex >= context.labels.items.size()) {
			ValueUtils.throwError("Index out of bounds");
		}
		// The low byte selects the target level. For example, flags 0x105 gives profile 5, while
		// the XAdES path also keeps bits 8–10 and passes 0x105 on.
		int upgradeProfile = flags & 0xFF;
		try {
			int containerSignatureCount = context.container.getASiCSignatureCount();
			int containerIndex = 0;
			if (containerSignatureCount - 1 >= 0) {
				// counts down through the signature entries of all container items until the entity's position
				int remainingOffset = entityIndex;
				containerIndex = 0;
				do {
					TElASiCSignature containerSignature = context.container.getASiCSignatures(containerIndex);
					if (containerSignature instanceof TElASiCCAdESSignature) {
						TElASiCCAdESSignature cadesSignature;
						if (!(containerSignature instanceof TElASiCCAdESSignature)) {
							cadesSignature = null;
						} else {
							cadesSignature = (TElASiCCAdESSignature) containerSignature;
						}
						int signatureEntryCount = cadesSignature.getSignatureEntryCount();
						if (signatureEntryCount - 1 >= 0) {
							int entryIndex = 0;
							do {
								boolean matchedEntry;
								--remainingOffset;
								if (remainingOffset < 0) {
									matchedEntry = true;
								} else {
									matchedEntry = false;
								}
								if (matchedEntry) {
									SignatureConfig entry = ((SignatureEntryList) context.entries).getEntry2(entityIndex);
									context.defaultSignature = entry;
									TElCMSSignature signature = null;
									try {
										signature = cadesSignature.getSignatureEntries(entryIndex).getSignature();
										// Validation before upgrading runs only when the entry
										// asks for it and only for the listed profiles. Any
										// failure it throws is ignored, so the upgrade still goes
										// ahead.
										if (entry.checkMode != 0) {
											if (upgradeProfile == 9 || upgradeProfile == 20 || upgradeProfile == 11
													|| upgradeProfile == 12 || upgradeProfile == 14
													|| upgradeProfile == 15 || upgradeProfile == 22
													|| upgradeProfile == 23 || upgradeProfile == 26
													|| upgradeProfile == 27 || upgradeProfile == 4
													|| upgradeProfile == 5 || upgradeProfile == 28) {
												try {
													context.container.validate(cadesSignature);
												} catch (Throwable validationHandled) {
												}
											}
										}
										TimestampClient tsa;
										// A timestamp client exists only when a server is
										// configured. Otherwise both timestamp arguments below are
										// null.
										if (!ValueUtils.isNullOrEmpty(context.timestampServer)) {
											tsa = context.createTimestampClient();
										} else {
											tsa = null;
										}
										TElCAdESSignatureProcessor cadesProcessor = new TElCAdESSignatureProcessor(
												signature);
										try {
											context.configureProcessor(cadesProcessor, false);
											TimestampClient upgradeTsa;
											// If the signature already carries a T-level
											// timestamp, no new signature timestamp is requested.
											// The second client argument of the calls below still
											// receives tsa.
											if (cadesProcessor.isT()) {
												upgradeTsa = null;
											} else {
												upgradeTsa = tsa;
											}
											// Shifting by 3 maps the profiles onto cases. For
											// example, profiles 3, 8 and 19 reach T; 9 and 20
											// reach C; 11 and 22 reach X type 1; 4 reaches
											// baseline LT; and 28 reaches extended A.
											switch (upgradeProfile - 3) {
											case 0:
											case 5:
											case 16:
												cadesProcessor.upgradeToT(tsa);
												break;
											case 1:
												cadesProcessor.upgradeToBaselineLT(upgradeTsa);
												break;
											case 2:
												cadesProcessor.upgradeToBaselineLTA(upgradeTsa, tsa);
												break;
											case 6:
											case 17:
												cadesProcessor.upgradeToC(upgradeTsa, true);
												break;
											case 8:
											case 19:
												cadesProcessor.upgradeToXType1(upgradeTsa, tsa);
												break;
											case 9:
											case 20:
												cadesProcessor.upgradeToXType2(upgradeTsa, tsa);
												break;
											case 11:
											case 23:
												cadesProcessor.upgradeToXLType1(upgradeTsa, tsa);
												break;
											case 12:
											case 24:
												cadesProcessor.upgradeToXLType2(upgradeTsa, tsa);
												break;
											case 25:
												cadesProcessor.upgradeToExtendedA(upgradeTsa, tsa);
												break;
											// Any profile not handled above reaches the
											// "Unsupported signature level" error.
											default:
												if (upgradeProfile == 8 || upgradeProfile == 3 || upgradeProfile == 19) {
													cadesProcessor.upgradeToT(tsa);
													break;
												}
												if (upgradeProfile == 9 || upgradeProfile == 20) {
													cadesProcessor.upgradeToC(upgradeTsa, true);
													break;
												}
												if (upgradeProfile == 11 || upgradeProfile == 22) {
													cadesProcessor.upgradeToXType1(upgradeTsa, tsa);
													break;
												}
												if (upgradeProfile == 12 || upgradeProfile == 23) {
													cadesProcessor.upgradeToXType2(upgradeTsa, tsa);
													break;
												}
												if (upgradeProfile == 14 || upgradeProfile == 26) {
													cadesProcessor.upgradeToXLType1(upgradeTsa, tsa);
													break;
												}
												if (upgradeProfile == 15 || upgradeProfile == 27) {
													cadesProcessor.upgradeToXLType2(upgradeTsa, tsa);
													break;
												}
												if (upgradeProfile == 4) {
													cadesProcessor.upgradeToBaselineLT(upgradeTsa);
													break;
												}
												if (upgradeProfile == 5) {
													cadesProcessor.upgradeToBaselineLTA(upgradeTsa, tsa);
													break;
												}
												if (upgradeProfile != 28) {
													ValueUtils.throwHexError(1048577, "Unsupported signature level");
												}
												cadesProcessor.upgradeToExtendedA(upgradeTsa, tsa);
											}
											// The validator's last log, validity and reason from
											// the upgrade are copied into the entry config so
											// callers can read the outcome.
											entry.validationLog = signature.getLastValidatorLog();
											entry.validityCode = CryptoMappings
													.validityFromCode(signature.getLastValidatorValidity());
											entry.validityReason = signature.getLastValidatorReason();
										} finally {
											// Cleared in finally, so a failed upgrade does not
											// leave the context marked as signing.
											context.signingInProgress = false;
										}
										// Writes the processor's changes back into the container
										// item. Without this call, the upgraded signature would
										// not reach the container.
										cadesSignature.updateSignature();
										handled = true;
									} finally {
										// Restored whether or not the upgrade succeeded, so later
										// operations use newSignature again.
										context.defaultSignature = context.newSignature;
									}
									handled = true;
									break;
								}
								++entryIndex;
							} while (entryIndex != signatureEntryCount);
						}
					} else if (containerSignature instanceof TElASiCXAdESSignature) {
						TElASiCXAdESSignature xadesSignature;
						if (!(containerSignature instanceof TElASiCXAdESSignature)) {
							xadesSignature = null;
						} else {
							xadesSignature = (TElASiCXAdESSignature) containerSignature;
						}
						int signatureEntryCount = xadesSignature.getSignatureEntryCount();
						if (signatureEntryCount - 1 >= 0) {
							int entryIndex = 0;
							do {
								boolean matchedEntry;
								--remainingOffset;
								if (remainingOffset < 0) {
									matchedEntry = true;
								} else {
									matchedEntry = false;
								}
								if (matchedEntry) {
									XadesSignatureProperties signature = ((SignatureEntryList) context.entries)
											.getEntry2(entityIndex);
									// The entry's recorded level must be a supported XAdES code
									// before the verifier is handed over.
									if (!CodecUtils.isSupportedCode(signature.level)) {
										ValueUtils.throwHexError(1048579, "The signature is not a XAdES signature");
									}
									context.defaultSignature = signature;
									try {
										context.configureVerifier((TElXAdESVerifier) xadesSignature
												.getSignatureEntries(entryIndex).getXAdESProcessor());
										// beginOperation and endOperation bracket the validation,
										// and endOperation runs even when validation throws.
										context.beginOperation();
										try {
											context.validateXadesSignature((TElXAdESVerifier) xadesSignature
													.getSignatureEntries(entryIndex).getXAdESProcessor(),
													signature, (flags & 0x700) | upgradeProfile);
										} finally {
											context.endOperation();
										}
										xadesSignature.updateSignature();
										handled = true;
									} finally {
										context.defaultSignature = context.newSignature;
									}
									handled = true;
									break;
								}
								++entryIndex;
							} while (entryIndex != signatureEntryCount);
						}
					} else if (containerSignature instanceof TElASiCTimestamp) {
						// Reaching the target position on a timestamp item is an error, because
						// timestamps cannot be upgraded here.
						if (--remainingOffset < 0) {
							ValueUtils.throwError("Operation failed");
							break;
						}
					}
					// Stops the outer walk once an entry has been processed.
					if (handled) {
						break;
					}
					++containerIndex;
				} while (containerIndex != containerSignatureCount);
				if (handled) {
					return;
				}
			}
		} catch (OperationException ex) {
			throw ex;
		} catch (Exception ex) {
			CodeUtils.throwWithMessage(ex, "Operation failed");
		}
		// Reached when the container is empty or the index exceeds the total entry count.
		ValueUtils.throwError("Index out of bounds");
	}
}
