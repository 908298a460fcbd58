package obnorix.ZIP;

/**
 * File system (OS byte) of a GZip member; ordinals 0 to 13 are the gzip OS codes, fsUnknown any other.
 */
public enum TSBGZipFileSystem {
	fsFAT, fsAmiga, fsVMS, fsUnix, fmVMCMS, fsAtariTOS, fsHPFS, fsMacintosh, fdZSystem, fsCPM, fsTOPS20, fsNTFS, fsQDOS, fsAcornRISCOS, fsUnknown;

	public final int fpcOrdinal() {
		return ordinal();
	}

	public static TSBGZipFileSystem fpcValueOf(int ordinal) {
		return values()[ordinal];
	}
}
