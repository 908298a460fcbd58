package obnorix.PGP;

/** Outcome of a signature check; the readers retry a text signature in the compatibility hashing mode on svCorrupted. */
public enum TSBPGPSignatureValidity {
	svValid, svCorrupted, svUnknownAlgorithm, svNoKey;

	public final int fpcOrdinal() {
		return ordinal();
	}

	public static TSBPGPSignatureValidity fpcValueOf(int ordinal) {
		return values()[ordinal];
	}
}
