package obnorix.Base;

/** Where a TSeek handler counts the position from: the start, the current position or the end. */
public enum TSBSzSeek {
	SZ_SEEK_SET,
	SZ_SEEK_CUR,
	SZ_SEEK_END;

	public final int fpcOrdinal() {
		return ordinal();
	}

	public static TSBSzSeek fpcValueOf(int ordinal) {
		return values()[ordinal];
	}
}
