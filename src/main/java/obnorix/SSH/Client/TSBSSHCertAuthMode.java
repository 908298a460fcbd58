/*
 * Lists three certificate authentication modes, each convertible to and from its zero-based
 * position; fpcValueOf throws for positions outside 0 to 2.
 */
package obnorix.SSH.Client;

public enum TSBSSHCertAuthMode {
	camAuto, camNoCertificates, camOnlyCertificates;

	public final int fpcOrdinal() {
		return ordinal();
	}

	public static TSBSSHCertAuthMode fpcValueOf(int ordinal) {
		return values()[ordinal];
	}
}
