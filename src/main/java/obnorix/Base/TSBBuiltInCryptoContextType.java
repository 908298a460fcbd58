/*
 * Built-in crypto context kinds; cctUndefined is ordinal 0, so fpcValueOf(0) yields it.
 */
package obnorix.Base;

public enum TSBBuiltInCryptoContextType {
	cctUndefined, cctSymCrypto, cctPKICrypto, cctHash;

	public final int fpcOrdinal() {
		return ordinal();
	}

	public static TSBBuiltInCryptoContextType fpcValueOf(int ordinal) {
		return values()[ordinal];
	}
}
