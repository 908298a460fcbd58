/*
 * Maps two constants to positions 0 and 1, dksHeaders first, and back.
 */
package obnorix.MIME;

public enum TSBDomainKeysSignerState {
	dksHeaders, dksBody;

	public final int fpcOrdinal() {
		return ordinal();
	}

	public static TSBDomainKeysSignerState fpcValueOf(int ordinal) {
		return values()[ordinal];
	}
}
