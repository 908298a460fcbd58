/*
 * Maps nine modes to ordinals 0 to 8 and back; here cmCCM is 5 and cmGCM is 6, the reverse of
 * TSBSymmetricCryptoMode.
 */
package obnorix.Base;

public enum TSBBuiltInSymmetricCryptoMode {
	cmDefault, cmECB, cmCBC, cmCTR, cmCFB8, cmCCM, cmGCM, cmAEADChaCha20Poly1305, cmOCB;

	public final int fpcOrdinal() {
		return ordinal();
	}

	public static TSBBuiltInSymmetricCryptoMode fpcValueOf(int ordinal) {
		return values()[ordinal];
	}
}
