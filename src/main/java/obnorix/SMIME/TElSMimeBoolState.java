/*
 * A three-valued flag, null, false or true, with ordinal conversion; fpcValueOf(0) gives smbsNull.
 */
package obnorix.SMIME;

public enum TElSMimeBoolState {
	smbsNull, smbsFalse, smbsTrue;

	public final int fpcOrdinal() {
		return ordinal();
	}

	public static TElSMimeBoolState fpcValueOf(int ordinal) {
		return values()[ordinal];
	}
}
