/*
 * Event holding the server host and a string of issuer names, both null until the firer sets them.
 */
package obnorix;

public class OfficeVerifierTLSCertNeededEvent extends java.util.EventObject {
	/**
	 * Server host.
	 */
	public String host;
	/**
	 * Issuer names.
	 */
	public String CANames;

	public OfficeVerifierTLSCertNeededEvent(Object source) {
		super(source);

		host = null;
		CANames = null;
	}
}
