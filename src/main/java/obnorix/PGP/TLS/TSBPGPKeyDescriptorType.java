package obnorix.PGP.TLS;

/** What an OpenPGP TLS certificate carries: the key's fingerprint, or the key itself. */
public enum TSBPGPKeyDescriptorType {
	kdtFingerprint, kdtKey;

	public final int fpcOrdinal() {
		return ordinal();
	}

	public static TSBPGPKeyDescriptorType fpcValueOf(int ordinal) {
		return values()[ordinal];
	}
}
