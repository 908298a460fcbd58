/*
 * Four known-or-guessed text and binary hints, mapped to and from ordinals by position.
 */
package obnorix.SFTP;

public enum TSBSftpTextHint {
	thKnownText, thGuessedText, thKnownBinary, thGuessedBinary;

	public final int fpcOrdinal() {
		return ordinal();
	}

	public static TSBSftpTextHint fpcValueOf(int ordinal) {
		return values()[ordinal];
	}
}
