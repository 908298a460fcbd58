/*
 * Lists four forwarding-channel states, each convertible to and from its zero-based position;
 * fpcValueOf throws for positions outside 0 to 3.
 */
package obnorix.SSH.Client;

public enum TSBSSHForwardingChannelState {
	fcsEstablishing, fcsActive, fcsClosing, fcsClosed;

	public final int fpcOrdinal() {
		return ordinal();
	}

	public static TSBSSHForwardingChannelState fpcValueOf(int ordinal) {
		return values()[ordinal];
	}
}
