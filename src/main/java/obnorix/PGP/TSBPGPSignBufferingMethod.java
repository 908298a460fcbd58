package obnorix.PGP;

/** How TElPGPWriter reads signed input twice: through a temporary copy, or by rewinding the input stream. */
public enum TSBPGPSignBufferingMethod {
	sbmBuffer, sbmRewind;

	public final int fpcOrdinal() {
		return ordinal();
	}

	public static TSBPGPSignBufferingMethod fpcValueOf(int ordinal) {
		return values()[ordinal];
	}
}
