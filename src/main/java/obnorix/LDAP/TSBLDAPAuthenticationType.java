/*
 * Converts two constants to and from their 0-based declaration positions.
 */
package obnorix.LDAP;

public enum TSBLDAPAuthenticationType {
	autSimple, autSASL;

	public final int fpcOrdinal() {
		return ordinal();
	}

	public static TSBLDAPAuthenticationType fpcValueOf(int ordinal) {
		return values()[ordinal];
	}
}
