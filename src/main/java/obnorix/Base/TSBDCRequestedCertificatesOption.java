/*
 * Maps rcoNone, rcoSigningOnly, rcoChain and rcoAllAvailable to ordinals 0 to 3 and back.
 */
package obnorix.Base;

public enum TSBDCRequestedCertificatesOption {
	rcoNone, rcoSigningOnly, rcoChain, rcoAllAvailable;

	public final int fpcOrdinal() {
		return ordinal();
	}

	public static TSBDCRequestedCertificatesOption fpcValueOf(int ordinal) {
		return values()[ordinal];
	}
}
