/*
 * Six public key operations; fpcValueOf accepts 0 to 5, with pkoEncrypt at 0.
 */
package obnorix.Base;

public enum TSBBuiltInPublicKeyOperation {
	pkoEncrypt, pkoDecrypt, pkoSign, pkoVerify, pkoSignDetached, pkoVerifyDetached;

	public final int fpcOrdinal() {
		return ordinal();
	}

	public static TSBBuiltInPublicKeyOperation fpcValueOf(int ordinal) {
		return values()[ordinal];
	}
}
