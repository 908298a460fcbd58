/*
 * Three transfer block states with ordinal conversion; fpcValueOf(0) returns bsPostponed, the
 * first.
 */
package obnorix.SFTP;

public enum TSBSftpTransferBlockState {
	bsPostponed, bsRequested, bsFinished;

	public final int fpcOrdinal() {
		return ordinal();
	}

	public static TSBSftpTransferBlockState fpcValueOf(int ordinal) {
		return values()[ordinal];
	}
}
