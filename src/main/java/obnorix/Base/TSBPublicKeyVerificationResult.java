/*
 * Maps pkvrSuccess, pkvrInvalidSignature, pkvrKeyNotFound and pkvrFailure to ordinals 0 to 3 and
 * back.
 */
package obnorix.Base;

public enum TSBPublicKeyVerificationResult {
	pkvrSuccess, pkvrInvalidSignature, pkvrKeyNotFound, pkvrFailure;

	public final int fpcOrdinal() {
		return ordinal();
	}

	public static TSBPublicKeyVerificationResult fpcValueOf(int ordinal) {
		return values()[ordinal];
	}
}
