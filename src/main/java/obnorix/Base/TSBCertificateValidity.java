package obnorix.Base;

/**
 * The outcome of a certificate validation. The ordinals are read by number in the callers
 * (0 valid, 1 self-signed, 2 invalid, 3 storage error, 4 chain unvalidated).
 */
public enum TSBCertificateValidity {
	cvOk, cvSelfSigned, cvInvalid, cvStorageError, cvChainUnvalidated;

	public final int fpcOrdinal() {
		return ordinal();
	}

	public static TSBCertificateValidity fpcValueOf(int ordinal) {
		return values()[ordinal];
	}
}
