/*
 * Adds a timestamp of kind timestampType to the one signature entry of context's ASiC container
 * that entityLabel selects. The label's index in labelTable is used as a flat position over all
 * entries of all signatures in container order. CAdES entries get a CMS timestamp from a client
 * that context provides, and XAdES entries go through context's verifier methods. During the work,
 * context.defaultSignature points at the entry's properties.
 */
package app.signing;

import obnorix.ASiC.TElASiCCAdESSignature;
import obnorix.ASiC.TElASiCSignature;
import obnorix.ASiC.TElASiCTimestamp;
import obnorix.ASiC.TElASiCXAdESSignature;
import obnorix.PKI.TElCMSSignature;
import obnorix.PKI.TSBCMSTimestampType;
import obnorix.XML.Security.TElXAdESVerifier;

public final class TimestampSignTask {

	public AsicSigner context;
	public int timestampType;
	public String entityLabel;

	public final void applyTimestamps() {
		// The label is converted by CodecUtils.toSequenceName before the lookup, and an unknown
		// label raises error 1048577.
		int pos = context.labelTable.indexOf(CodecUtils.toSequenceName(entityLabel));
		if (pos < 0) {
			ValueUtils.raiseCodedError(1048577, "Invalid entity label");
			throw null;
		}

		if (pos < 0 || pos >= context.labelTable.items.size()) {
			ValueUtils.raiseError("Index out of bounds");
			throw null;
		}

		try {
			boolean sigFound = false;
			// Counts down over all signature entries until the labelled one is reached
			int remaining = pos;
			int indexMax = context.container.getASiCSignatureCount();
			// Example: with pos 2, a CAdES signature holding two entries and then a XAdES
			// signature holding one, remaining goes 2, 1, 0, and the XAdES entry is chosen.
			for (int i = 0; i <= indexMax - 1; i++) {
				TElASiCSignature sig = context.container.getASiCSignatures(i);
				if (sig instanceof TElASiCCAdESSignature) {
					TElASiCCAdESSignature sig2 = (sig instanceof TElASiCCAdESSignature) ? (TElASiCCAdESSignature)sig : null;
					int indexMax2 = sig2.getSignatureEntryCount();
					for (int j = 0; j <= indexMax2 - 1; j++) {
						if (remaining-- == 0) {
							// The properties are taken from the same flat position, so entryList
							// must list entries in the same order as the container.
							CmsSignatureProperties xs0 = ((AsicSignatureListData)context.entryList).getEntryAt(pos);
							context.defaultSignature = xs0;
							try {
								TElCMSSignature cmsSignature = sig2.getSignatureEntries(j).getSignature();

								TimestampClient tc = context.newTimestampClient();
								int rv;
								// Type 3 calls addTimestamp and 5 calls addContentTimestamp; 4 and
								// 6 to 9 add validation timestamps of the ESC, certs-and-CRLs and
								// three archive kinds; any other value raises 1048578.
								switch (timestampType) {
									case 3:
										rv = cmsSignature.addTimestamp(tc);
										break;

									case 4:
										rv = cmsSignature.addValidationTimestamp(tc, TSBCMSTimestampType.cvtESC);
										break;

									case 5:
										rv = cmsSignature.addContentTimestamp(tc);
										break;

									case 6:
										rv = cmsSignature.addValidationTimestamp(tc, TSBCMSTimestampType.cvtCertsAndCRLs);
										break;

									case 7:
										rv = cmsSignature.addValidationTimestamp(tc, TSBCMSTimestampType.cvtArchive);
										break;

									case 8:
										rv = cmsSignature.addValidationTimestamp(tc, TSBCMSTimestampType.cvtArchive2);
										break;

									case 9:
										rv = cmsSignature.addValidationTimestamp(tc, TSBCMSTimestampType.cvtArchive3);
										break;

									default:
										ValueUtils.raiseCodedError(1048578, "Invalid timestamp type");
										throw null;
								}

								if (rv != 0) {
									ValueUtils.raiseFormattedError(28311555, "Timestamping failed: 0x%s", new Object[]{ValueUtils.formatHex(rv, 5)});
									throw null;
								}

								// Runs only when the library returned 0, and writes the changed
								// CMS signature back into its ASiC signature.
								sig2.updateSignature();
							} finally {
								// Restores defaultSignature to newSignature even when timestamping
								// throws.
								context.defaultSignature = context.newSignature;
							}

							sigFound = true;
							break;
						}
					}
				} else if (sig instanceof TElASiCXAdESSignature) {
					TElASiCXAdESSignature sig2 = (sig instanceof TElASiCXAdESSignature) ? (TElASiCXAdESSignature)sig : null;
					int indexMax2 = sig2.getSignatureEntryCount();
					for (int j = 0; j <= indexMax2 - 1; j++) {
						if (remaining-- == 0) {
							XadesSignatureProperties xs1 = ((AsicSignatureListData)context.entryList).getEntryAt(pos);
							if (!CodecUtils.isSupportedCode(xs1.level)) {
								ValueUtils.raiseCodedError(1048579, "The signature is not a XAdES signature");
								throw null;
							}

							context.defaultSignature = xs1;
							try {
								context.configureVerifier((TElXAdESVerifier)(sig2.getSignatureEntries(j).getXAdESProcessor()));
								context.verifyXades((TElXAdESVerifier)(sig2.getSignatureEntries(j).getXAdESProcessor()), xs1, timestampType);
								sig2.updateSignature();
							} finally {
								context.defaultSignature = context.newSignature;
							}

							sigFound = true;
							break;
						}
					}
				} else if (sig instanceof TElASiCTimestamp) {
					// A standalone timestamp takes one position, and selecting it is an error.
					if (remaining-- == 0) {
						ValueUtils.raiseError("Timestamping failed");
						throw null;
					}
				}

				// The break in the entry loop leaves only that loop; this one ends the signature
				// loop.
				if (sigFound)
					break;
			}

			if (sigFound)
				return;
		} catch (OperationException e1) {
			// Passes OperationException through as it is; any other exception is rethrown through
			// CodeUtils with a "Timestamping failed" message.
			throw e1;
		} catch (Exception e0) {
			CodeUtils.throwWithMessage(e0, "Timestamping failed");
			throw null;
		}

		// Reached when pos lies past the last entry, for example pos 3 when there are three
		// entries in all.
		ValueUtils.raiseError("Index out of bounds");
		throw null;
	}

}
