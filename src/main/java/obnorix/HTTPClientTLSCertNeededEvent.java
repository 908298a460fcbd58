package obnorix;

/**
 * The certificate is requested by the server.
 */
public class HTTPClientTLSCertNeededEvent extends java.util.EventObject {
	/**
	 * Both fields start null, so a handler must allow for unset values.
	 */
	public String host = null;
	public String CANames = null;

	public HTTPClientTLSCertNeededEvent(Object source) {
		super(source);
	}
}
