/*
 * Maps seven operations to ordinals 0 to 6, pkoEncrypt at 0 and pkoDecryptKey last at 6.
 */
package obnorix.Base;

public enum TSBPublicKeyOperation {
	pkoEncrypt, pkoDecrypt, pkoSign, pkoSignDetached, pkoVerify, pkoVerifyDetached, pkoDecryptKey;

	public final int fpcOrdinal() {
		return ordinal();
	}

	public static TSBPublicKeyOperation fpcValueOf(int ordinal) {
		return values()[ordinal];
	}
}
