package obnorix.PGP;

/** States of the processing unit: packets before the signed data, the data, packets after it. */
public enum TSBPGPProcessingUnitState {
	usPreSignaturePackets, usData, usPostSignaturePackets;

	public final int fpcOrdinal() {
		return ordinal();
	}

	public static TSBPGPProcessingUnitState fpcValueOf(int ordinal) {
		return values()[ordinal];
	}
}
