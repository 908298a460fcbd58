/*
 * Lists sixteen validation outcomes, casvUnknown at 0 and casvValid at 1 through
 * casvChainValidationFailed at 15; fpcOrdinal and fpcValueOf convert by declaration position, so
 * inserting a constant shifts every later number.
 */
package obnorix.Base;

public enum TSBCMSAdvancedSignatureValidity {
	casvUnknown, casvValid, casvSignatureCorrupted, casvSignerNotFound, casvIncompleteChain, casvBadCountersignature, casvBadTimestamp, casvCertificateExpired, casvCertificateRevoked, casvCertificateCorrupted, casvUntrustedCA, casvRevInfoNotFound, casvTimestampInfoNotFound, casvFailure, casvCertificateMalformed, casvChainValidationFailed;

	public final int fpcOrdinal() {
		return ordinal();
	}

	public static TSBCMSAdvancedSignatureValidity fpcValueOf(int ordinal) {
		return values()[ordinal];
	}
}
