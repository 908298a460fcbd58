/*
 * Maps mdcSuccess, mdcFailure and mdcExpired to ordinals 0, 1 and 2 and back.
 */
package obnorix.Base;

public enum TSBDCMDCVerificationResult {
	mdcSuccess, mdcFailure, mdcExpired;

	public final int fpcOrdinal() {
		return ordinal();
	}

	public static TSBDCMDCVerificationResult fpcValueOf(int ordinal) {
		return values()[ordinal];
	}
}
