package obnorix.Base;

/**
 * The role of the peer whose certificate validateForSSL checks: a server's certificate must allow
 * server authentication, a client's certificate client authentication.
 */
public enum TSBHostRole {
	hrServer, hrClient, hrBoth;

	public final int fpcOrdinal() {
		return ordinal();
	}

	public static TSBHostRole fpcValueOf(int ordinal) {
		return values()[ordinal];
	}
}
