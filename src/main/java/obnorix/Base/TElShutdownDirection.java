/*
 * Three shutdown directions; fpcOrdinal and fpcValueOf convert them to and from ints.
 */
package obnorix.Base;

public enum TElShutdownDirection {
	sdReceive,
	sdSend,
	sdSendAndReceive;

	public final int fpcOrdinal() {
		return ordinal();
	}

	public static TElShutdownDirection fpcValueOf(int ordinal) {
		return values()[ordinal];
	}
}
