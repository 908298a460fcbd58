/*
 * Maps eight constants to positions 0 to 7 and back; values()[8] or a negative index throws.
 */
package obnorix.LDAP;

public enum TSBLDAPSEquality {
	eqEqual, eqNotEqual, eqPresent, eqSubstring, eqNotSubstring, eqLessOrEqual, eqGreaterOrEqual, eqApproximate;

	public final int fpcOrdinal() {
		return ordinal();
	}

	public static TSBLDAPSEquality fpcValueOf(int ordinal) {
		return values()[ordinal];
	}
}
