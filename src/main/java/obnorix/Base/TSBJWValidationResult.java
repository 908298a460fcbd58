/*
 * Maps jwvrSuccess, jwvrInvalidSignature, jwvrKeyNotFound, jwvrFailure and jwvrNotSigned to
 * ordinals 0 to 4 and back.
 */
package obnorix.Base;

public enum TSBJWValidationResult {
	jwvrSuccess, jwvrInvalidSignature, jwvrKeyNotFound, jwvrFailure, jwvrNotSigned;

	public final int fpcOrdinal() {
		return ordinal();
	}

	public static TSBJWValidationResult fpcValueOf(int ordinal) {
		return values()[ordinal];
	}
}
