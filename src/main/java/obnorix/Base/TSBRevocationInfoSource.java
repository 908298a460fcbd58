package obnorix.Base;

/**
 * Where the revocation information reported by TSBCertificateRevocationInfoEvent came from: a
 * CRL or an OCSP response.
 */
public enum TSBRevocationInfoSource {
	risCRL, risOCSP;

	public final int fpcOrdinal() {
		return ordinal();
	}

	public static TSBRevocationInfoSource fpcValueOf(int ordinal) {
		return values()[ordinal];
	}
}
