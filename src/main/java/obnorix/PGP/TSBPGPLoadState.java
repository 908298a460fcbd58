package obnorix.PGP;

/** States of a packet being read: header, old or new length format, partial chunk, chunk of undefined size, last chunk, finished. */
public enum TSBPGPLoadState {
	lsHeader, lsOldPacketLen, lsNewPacketLen, lsChunk, lsUndefSizeChunk, lsLastChunk, lsFinished;

	public final int fpcOrdinal() {
		return ordinal();
	}

	public static TSBPGPLoadState fpcValueOf(int ordinal) {
		return values()[ordinal];
	}
}
