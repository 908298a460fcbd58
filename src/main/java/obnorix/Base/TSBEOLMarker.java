package obnorix.Base;

public enum TSBEOLMarker {
	// in the order of SBEncoding.b64InitializeEncoding's ordinal switch: 0 CRLF, 1 CR, 2 LF, else none
	emCRLF, emCR, emLF, emNone;

	public final int fpcOrdinal() {
		return ordinal();
	}

	public static TSBEOLMarker fpcValueOf(int ordinal) {
		return values()[ordinal];
	}
}
