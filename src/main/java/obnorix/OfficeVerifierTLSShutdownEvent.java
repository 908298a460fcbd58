/*
 * Event holding only the server host, which stays null until set.
 */
package obnorix;

public class OfficeVerifierTLSShutdownEvent extends java.util.EventObject {
	/**
	 * Server host.
	 */
	public String host;

	public OfficeVerifierTLSShutdownEvent(Object source) {
		super(source);

		host = null;
	}
}
