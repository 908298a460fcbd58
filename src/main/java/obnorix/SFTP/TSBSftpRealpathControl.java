/*
 * Three realpath check modes, converted to and from ordinals; fpcValueOf(2) returns rcStatAlways.
 */
package obnorix.SFTP;

public enum TSBSftpRealpathControl {
	rcNoCheck, rcStatIf, rcStatAlways;

	public final int fpcOrdinal() {
		return ordinal();
	}

	public static TSBSftpRealpathControl fpcValueOf(int ordinal) {
		return values()[ordinal];
	}
}
