/*
 * Maps six results to ordinals 0 to 5, jwdrSuccess at 0 and jwdrKeyNotFound at 5; fpcValueOf(6)
 * throws.
 */
package obnorix.Base;

public enum TSBJWDecryptionResult {
	jwdrSuccess, jwdrFailure, jwdrInvalidInput, jwdrInvalidAuthTag, jwdrInvalidCompression, jwdrKeyNotFound;

	public final int fpcOrdinal() {
		return ordinal();
	}

	public static TSBJWDecryptionResult fpcValueOf(int ordinal) {
		return values()[ordinal];
	}
}
