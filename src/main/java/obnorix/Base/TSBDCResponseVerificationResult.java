/*
 * Maps rvrSuccess, rvrBadSignature, rvrExpired, rvrUnsupported and rvrUnsigned to ordinals 0 to 4;
 * fpcValueOf(5) throws.
 */
package obnorix.Base;

public enum TSBDCResponseVerificationResult {
	rvrSuccess, rvrBadSignature, rvrExpired, rvrUnsupported, rvrUnsigned;

	public final int fpcOrdinal() {
		return ordinal();
	}

	public static TSBDCResponseVerificationResult fpcValueOf(int ordinal) {
		return values()[ordinal];
	}
}
