package obnorix.Base;

/**
 * How cross-certified chains are validated, in the order SBCertValidator's labels read by
 * ordinal: optimistic, pessimistic, smart, no cross certification.
 */
public enum TSBX509CrossCertificationValidationStrategy {
	ccvsOptimistic, ccvsPessimistic, ccvsSmart, ccvsNoCrossCertification;

	public final int fpcOrdinal() {
		return ordinal();
	}

	public static TSBX509CrossCertificationValidationStrategy fpcValueOf(int ordinal) {
		return values()[ordinal];
	}
}
