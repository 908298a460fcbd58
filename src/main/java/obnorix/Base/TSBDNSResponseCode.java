/*
 * Numbers twenty-one response codes by declaration position, from dnsNoError at 0 through
 * dnsUnknownResponse at 19 to dnsPrivate at 20; fpcOrdinal and fpcValueOf convert only these
 * positions, so reordering changes every stored number.
 */
package obnorix.Base;

public enum TSBDNSResponseCode {
	dnsNoError, dnsInvalidRequest, dnsServerError, dnsNameError, dnsNotImplemented, dnsQueryRefused, dnsNameExists, dnsRRSetExists, dnsRRSetNotExists, dnsNotAuthoritative, dnsNotInZone, dnsInvalidVersion, dnsSignatureFailure, dnsKeyNotRecognized, dnsSignatureTimeout, dnsInvalidKeyMode, dnsDuplicateKeyName, dnsAlgorithmNotSupported, dnsBadTruncation, dnsUnknownResponse, dnsPrivate;

	public final int fpcOrdinal() {
		return ordinal();
	}

	public static TSBDNSResponseCode fpcValueOf(int ordinal) {
		return values()[ordinal];
	}
}
