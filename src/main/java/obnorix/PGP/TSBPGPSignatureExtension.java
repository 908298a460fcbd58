/*
 * Lists the signature subpacket kinds; fpcOrdinal and fpcValueOf convert between each constant and
 * its position.
 */
package obnorix.PGP;

/** Signature subpacket kinds, in the order of SBPGPUtils.getSigSubpktTypeByExtension and TElPGPSignature.addExtension; seUndefined is none. */
public enum TSBPGPSignatureExtension {
	/**
	 * Positions are the conversion values, so moving a constant changes the ordinal of every
	 * constant after it.
	 */
	seUndefined, seCreationTime, seExpirationTime, seExportable, seTrust, seRegExp, seRevocable, seKeyExpirationTime, sePreferredSymAlg, seRevocationKey, seIssuerKeyID, seNotationData, sePreferredHashAlg, sePreferredComprAlg, seKeyServerPrefs, sePreferredKeyServer, sePrimaryUserID, sePolicyURL, seKeyFlags, seSignerUserID, seReasonForRevocation, seFeatures, seTarget, seEmbeddedSig, seX509Certificate, seIssuerFingerprint, seIntendedRecipientFPR, sePreferredAEADCiphersuites;

	public final int fpcOrdinal() {
		return ordinal();
	}

	/**
	 * A value outside 0 to 27 throws ArrayIndexOutOfBoundsException.
	 */
	public static TSBPGPSignatureExtension fpcValueOf(int ordinal) {
		return values()[ordinal];
	}
}
