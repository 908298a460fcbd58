/*
 * Maps six operation codes to ordinals 0 to 5, ending with dnsUnknownOperation at 5; fpcValueOf(6)
 * throws.
 */
package obnorix.Base;

public enum TSBDNSOperationCode {
	dnsStandardQuery, dnsInverseQuery, dnsStatusRequest, dnsNotification, dnsUpdate, dnsUnknownOperation;

	public final int fpcOrdinal() {
		return ordinal();
	}

	public static TSBDNSOperationCode fpcValueOf(int ordinal) {
		return values()[ordinal];
	}
}
