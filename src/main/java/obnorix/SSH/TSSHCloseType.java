/*
 * Lists three ways a channel can close, converted to and from their zero-based position by
 * fpcOrdinal and fpcValueOf.
 */
package obnorix.SSH;

public enum TSSHCloseType {
	ctReturn, ctSignal, ctError;

	public final int fpcOrdinal() {
		return ordinal();
	}

	public static TSSHCloseType fpcValueOf(int ordinal) {
		return values()[ordinal];
	}
}
