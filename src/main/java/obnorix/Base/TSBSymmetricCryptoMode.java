/*
 * Maps nine modes to ordinals 0 to 8; here cmGCM is 5 and cmCCM is 6, swapped against
 * TSBBuiltInSymmetricCryptoMode.
 */
package obnorix.Base;

public enum TSBSymmetricCryptoMode {
	cmDefault, cmECB, cmCBC, cmCTR, cmCFB8, cmGCM, cmCCM, cmAEADChaCha20Poly1305, cmOCB;

	public final int fpcOrdinal() {
		return ordinal();
	}

	public static TSBSymmetricCryptoMode fpcValueOf(int ordinal) {
		return values()[ordinal];
	}
}
