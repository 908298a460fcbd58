/*
 * Maps three constants to positions 0 to 2 and back, by declaration order.
 */
package obnorix.LDAP;

public enum TSBLDAPScope {
	scBase, scOneLevel, scSubTree;

	public final int fpcOrdinal() {
		return ordinal();
	}

	public static TSBLDAPScope fpcValueOf(int ordinal) {
		return values()[ordinal];
	}
}
