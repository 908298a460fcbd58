/*
 * Maps cctUndefined, cctSymCrypto, cctPKICrypto, cctHash and cctMac to ordinals 0 to 4 and back.
 */
package obnorix.Base;

public enum TSBJCECryptoContextType {
	cctUndefined, cctSymCrypto, cctPKICrypto, cctHash, cctMac;

	public final int fpcOrdinal() {
		return ordinal();
	}

	public static TSBJCECryptoContextType fpcValueOf(int ordinal) {
		return values()[ordinal];
	}
}
