package obnorix.PGP;

/** Strength of a secret key's or a message's passphrase protection (S2K: none, simple, salted, iterated and salted). */
public enum TSBPGPProtectionType {
	ptNone, ptLow, ptNormal, ptHigh;

	public final int fpcOrdinal() {
		return ordinal();
	}

	public static TSBPGPProtectionType fpcValueOf(int ordinal) {
		return values()[ordinal];
	}
}
