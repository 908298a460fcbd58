/*
 * Maps four constants to positions 0 to 3 and back, in declaration order.
 */
package obnorix.LDAP;

public enum TSBLDAPModifyOperation {
	moNone, moAdd, moDelete, moReplace;

	public final int fpcOrdinal() {
		return ordinal();
	}

	public static TSBLDAPModifyOperation fpcValueOf(int ordinal) {
		return values()[ordinal];
	}
}
