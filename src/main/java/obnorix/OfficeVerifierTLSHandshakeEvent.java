package obnorix;

/**
 * abort is the only value a handler can send back, and it starts false.
 */
public class OfficeVerifierTLSHandshakeEvent extends java.util.EventObject {
	/**
	 * Server host.
	 */
	public String host;
	/**
	 * Set this parameter to True to close the connection.
	 */
	public boolean abort;

	public OfficeVerifierTLSHandshakeEvent(Object source) {
		super(source);

		host = null;
		abort = false;
	}
}
