/*
 * Nine SFTP entry kinds with ordinal conversion both ways; fpcValueOf(1) returns ftDirectory.
 */
package obnorix.SFTP;

public enum TSBSftpFileType {
	ftFile, ftDirectory, ftSymblink, ftSpecial, ftUnknown, ftSocket, ftCharDevice, ftBlockDevice, ftFIFO;

	public final int fpcOrdinal() {
		return ordinal();
	}

	public static TSBSftpFileType fpcValueOf(int ordinal) {
		return values()[ordinal];
	}
}
