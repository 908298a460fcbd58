package obnorix.SFTP;

public enum TElSftpOperation {
	soNone, soCreateFile, soCreateSymLink, soCreateHardLink, soMakeDirectory, soOpenDirectory, soOpenFile, soRead, soReadDirectory, soReadSymLink, soRemoveDirectory, soRemoveFile, soRenameFile, soRequestAbsolutePath, soRequestAttributes, soSetAttributes, soWrite, soCloseHandle, soVersion, soExtension, soBlock, soUnblock;

	public final int fpcOrdinal() {
		return ordinal();
	}

	public static TElSftpOperation fpcValueOf(int ordinal) {
		return values()[ordinal];
	}
}
