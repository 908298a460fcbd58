package obnorix.Base;

/** Decoder state of UTF-7: direct characters, a shift sequence just begun, or inside base64. */
public enum TPlUTF7State {
	usDirect, usShift, usBase64;

	public final int fpcOrdinal() {
		return ordinal();
	}

	public static TPlUTF7State fpcValueOf(int ordinal) {
		return values()[ordinal];
	}
}
