package obnorix.SFTP;

/** In the order the clients' ordinal checks read (soRead 6, soReadDirectory 7, soReadSymLink 8, soRequestAttributes 13, soExtension 18). */
public enum TElSftpOperation {
	soNone, soCreateFile, soCreateSymLink, soMakeDirectory, soOpenDirectory, soOpenFile, soRead, soReadDirectory, soReadSymLink, soRemoveDirectory, soRemoveFile, soRenameFile, soRequestAbsolutePath, soRequestAttributes, soSetAttributes, soWrite, soCloseHandle, soVersion, soExtension, soBlock, soUnblock, soCreateHardLink;

	public final int fpcOrdinal() {
		return ordinal();
	}

	public static TElSftpOperation fpcValueOf(int ordinal) {
		return values()[ordinal];
	}
}
