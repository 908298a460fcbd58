/*
 * Four file operations with ordinal conversion; fpcValueOf throws for an ordinal outside 0 to 3.
 */
package obnorix.SFTP;

public enum TSBSftpFileOperation {
	sfoDownloadFile, sfoUploadFile, sfoDeleteFile, sfoMakeDir;

	public final int fpcOrdinal() {
		return ordinal();
	}

	public static TSBSftpFileOperation fpcValueOf(int ordinal) {
		return values()[ordinal];
	}
}
