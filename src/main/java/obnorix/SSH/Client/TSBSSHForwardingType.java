/*
 * Lists three forwarding types, each convertible to and from its zero-based position; fpcValueOf
 * throws for other positions.
 */
package obnorix.SSH.Client;

public enum TSBSSHForwardingType {
	sftLocal, sftRemote, sftDynamic;

	public final int fpcOrdinal() {
		return ordinal();
	}

	public static TSBSSHForwardingType fpcValueOf(int ordinal) {
		return values()[ordinal];
	}
}
