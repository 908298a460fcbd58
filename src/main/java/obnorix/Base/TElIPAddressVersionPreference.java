/*
 * Which IP address version to prefer, with fpcValueOf mapping an ordinal back.
 */
package obnorix.Base;

public enum TElIPAddressVersionPreference {
	avpNoPreference,
	avpIPv4,
	avpIPv6;

	public final int fpcOrdinal() {
		return ordinal();
	}

	public static TElIPAddressVersionPreference fpcValueOf(int ordinal) {
		return values()[ordinal];
	}
}
