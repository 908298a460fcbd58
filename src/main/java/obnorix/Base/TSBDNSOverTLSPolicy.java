/*
 * Holds only dotDontUse, so fpcValueOf accepts 0 alone.
 */
package obnorix.Base;

public enum TSBDNSOverTLSPolicy {
	dotDontUse;

	public final int fpcOrdinal() {
		return ordinal();
	}

	public static TSBDNSOverTLSPolicy fpcValueOf(int ordinal) {
		return values()[ordinal];
	}
}
