/*
 * Maps dnsQuery to 0 and dnsResponse to 1, and back.
 */
package obnorix.Base;

public enum TSBDNSMessageType {
	dnsQuery, dnsResponse;

	public final int fpcOrdinal() {
		return ordinal();
	}

	public static TSBDNSMessageType fpcValueOf(int ordinal) {
		return values()[ordinal];
	}
}
