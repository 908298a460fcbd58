package obnorix.Base;

/** The states of the inflater, in the order it passes through them. */
public enum inflate_mode {
	HEAD, FLAGS, TIME, OS, EXLEN, EXTRA, NAME, COMMENT, HCRC, DICTID, DICT, TYPE, TYPEDO, STORED, COPY,
	TABLE, LENLENS, CODELENS, LEN, LENEXT, DIST, DISTEXT, MATCH, LIT, CHECK, LENGTH, DONE, BAD, MEM, SYNC;

	public final int fpcOrdinal() {
		return ordinal();
	}

	public static inflate_mode fpcValueOf(int ordinal) {
		return values()[ordinal];
	}
}
