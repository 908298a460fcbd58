/*
 * Maps jwuseUnknown, jwuseSignature and jwuseEncryption to ordinals 0, 1 and 2 and back.
 */
package obnorix.Base;

public enum TSBJWKeyUse {
	jwuseUnknown, jwuseSignature, jwuseEncryption;

	public final int fpcOrdinal() {
		return ordinal();
	}

	public static TSBJWKeyUse fpcValueOf(int ordinal) {
		return values()[ordinal];
	}
}
