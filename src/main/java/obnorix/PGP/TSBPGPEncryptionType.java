package obnorix.PGP;

/** Whom a message is encrypted for: the recipients' public keys, passphrases, or both. */
public enum TSBPGPEncryptionType {
	etPublicKey, etPassphrase, etBoth;

	public final int fpcOrdinal() {
		return ordinal();
	}

	public static TSBPGPEncryptionType fpcValueOf(int ordinal) {
		return values()[ordinal];
	}
}
