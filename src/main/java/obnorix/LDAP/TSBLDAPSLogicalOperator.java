/*
 * Maps two constants to positions 0 and 1 and back.
 */
package obnorix.LDAP;

public enum TSBLDAPSLogicalOperator {
	loAnd, loOr;

	public final int fpcOrdinal() {
		return ordinal();
	}

	public static TSBLDAPSLogicalOperator fpcValueOf(int ordinal) {
		return values()[ordinal];
	}
}
