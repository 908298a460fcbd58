package obnorix.PGP;

/** How the processing unit grows its spools: to the exact size needed, or to at least twice the used length. */
public enum TSBPGPMemoryConsumptionStrategy {
	mcsDefault, mcsGreedy;

	public final int fpcOrdinal() {
		return ordinal();
	}

	public static TSBPGPMemoryConsumptionStrategy fpcValueOf(int ordinal) {
		return values()[ordinal];
	}
}
