package obnorix.PGP;

/** Form of a signed message reported by TElPGPReader.OnSigned. */
public enum TSBPGPSignatureType {
	stNormal, stDetached, stCleartext;

	public final int fpcOrdinal() {
		return ordinal();
	}

	public static TSBPGPSignatureType fpcValueOf(int ordinal) {
		return values()[ordinal];
	}
}
