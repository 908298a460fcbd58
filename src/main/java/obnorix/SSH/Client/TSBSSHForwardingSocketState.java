/*
 * Lists four forwarding-socket states, each convertible to and from its zero-based position;
 * fpcValueOf throws for positions outside 0 to 3.
 */
package obnorix.SSH.Client;

public enum TSBSSHForwardingSocketState {
	fssEstablishing, fssActive, fssClosing, fssClosed;

	public final int fpcOrdinal() {
		return ordinal();
	}

	public static TSBSSHForwardingSocketState fpcValueOf(int ordinal) {
		return values()[ordinal];
	}
}
