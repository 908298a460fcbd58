/*
 * Transfer direction as ordinal 0 for upload or 1 for download, converted both ways.
 */
package obnorix.SFTP;

public enum TSBSftpTransferDirection {
	tdUpload, tdDownload;

	public final int fpcOrdinal() {
		return ordinal();
	}

	public static TSBSftpTransferDirection fpcValueOf(int ordinal) {
		return values()[ordinal];
	}
}
