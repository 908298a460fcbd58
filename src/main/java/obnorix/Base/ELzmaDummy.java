package obnorix.Base;

/** What the decoder's look-ahead found the next symbol to be, or that the input ran out (DUMMY_ERROR). */
public enum ELzmaDummy {
	DUMMY_ERROR,
	DUMMY_LIT,
	DUMMY_MATCH,
	DUMMY_REP;

	public final int fpcOrdinal() {
		return ordinal();
	}

	public static ELzmaDummy fpcValueOf(int ordinal) {
		return values()[ordinal];
	}
}
