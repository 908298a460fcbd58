package obnorix.ZIP;

/**
 * File type held in the S_IFMT bits of a ZIP entry's Unix mode; ordinal 2 is a directory.
 */
public enum TSBZipUnixFileType {
	uftUnknown, uftRegularFile, uftDirectory;

	public final int fpcOrdinal() {
		return ordinal();
	}

	public static TSBZipUnixFileType fpcValueOf(int ordinal) {
		return values()[ordinal];
	}
}
