package obnorix.Base;

public enum TSBBuiltInSymmetricCryptoOperation {
	coNone, coDecryption, coEncryption;

	public final int fpcOrdinal() {
		return ordinal();
	}

	public static TSBBuiltInSymmetricCryptoOperation fpcValueOf(int ordinal) {
		return values()[ordinal];
	}
}
