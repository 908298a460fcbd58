package obnorix.Base;

public enum TSBJCECryptoContextType {
	cctSymCrypto, cctPKICrypto, cctHash, cctMac, cctUndefined;

	public final int fpcOrdinal() {
		return ordinal();
	}

	public static TSBJCECryptoContextType fpcValueOf(int ordinal) {
		return values()[ordinal];
	}
}
