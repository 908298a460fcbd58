package obnorix.Base;

/** Where TPlConverter stands in the current line: a line has started, or it has been finished. */
public enum TPlConverterLineState {
	lsStarted,
	lsFinished;

	public final int fpcOrdinal() {
		return ordinal();
	}

	public static TPlConverterLineState fpcValueOf(int ordinal) {
		return values()[ordinal];
	}
}
