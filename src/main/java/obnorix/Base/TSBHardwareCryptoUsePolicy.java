/*
 * Maps hcupAuto to 0 and hcupDisable to 1, and back.
 */
package obnorix.Base;

public enum TSBHardwareCryptoUsePolicy {
	hcupAuto, hcupDisable;

	public final int fpcOrdinal() {
		return ordinal();
	}

	public static TSBHardwareCryptoUsePolicy fpcValueOf(int ordinal) {
		return values()[ordinal];
	}
}
