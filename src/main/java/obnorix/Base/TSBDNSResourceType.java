/*
 * Numbers twenty-one resource types by declaration position, dnsNextSecure3 at 0 and
 * dnsIPv4Address at 1 up to dnsUnknownResource at 20; these ordinals are list positions only, and
 * fpcValueOf(21) throws.
 */
package obnorix.Base;

public enum TSBDNSResourceType {
	dnsNextSecure3, dnsIPv4Address, dnsNameServer, dnsCanonicalName, dnsStartOfAuthority, dnsWellKnownService, dnsDomainNamePointer, dnsHostInfo, dnsMailInfo, dnsMailExchange, dnsTextStrings, dnsIPv6Address, dnsServiceLocation, dnsExtensions, dnsDelegationSigner, dnsSignature, dnsNextSecure, dnsPublicKey, dnsNextSecure3Param, dnsAll, dnsUnknownResource;

	public final int fpcOrdinal() {
		return ordinal();
	}

	public static TSBDNSResourceType fpcValueOf(int ordinal) {
		return values()[ordinal];
	}
}
