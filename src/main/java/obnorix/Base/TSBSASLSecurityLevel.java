/*
 * Holds only saslAuthOnly, so fpcValueOf accepts 0 alone.
 */
package obnorix.Base;

public enum TSBSASLSecurityLevel {
	saslAuthOnly;

	public final int fpcOrdinal() {
		return ordinal();
	}

	public static TSBSASLSecurityLevel fpcValueOf(int ordinal) {
		return values()[ordinal];
	}
}
