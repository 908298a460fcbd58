package obnorix.ZIP;

/**
 * Where the ZIP reader takes an entry's name from: ordinal 0 is the header bytes.
 */
public enum TSBZipFilenameOriginPreference {
	fopHeader;

	public final int fpcOrdinal() {
		return ordinal();
	}

	public static TSBZipFilenameOriginPreference fpcValueOf(int ordinal) {
		return values()[ordinal];
	}
}
