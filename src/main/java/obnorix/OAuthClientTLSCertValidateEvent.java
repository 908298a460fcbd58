package obnorix;

/**
 * <p>This event is fired when a TLS certificate is received for validation.
 */
public class OAuthClientTLSCertValidateEvent extends java.util.EventObject
{
	/**
	 * <p>Name of the server the client connects to.
	 */
	public String serverHost = null;

	/**
	 * <p>IP address of the server the client connects to.
	 */
	public String serverIP = null;

	/**
	 * <p>Set to true if the certificate is acceptable and should be trusted.
	 */
	public boolean accept = false;

	/**
	 * <p>Creates a new instance of OAuthClientTLSCertValidateEvent.
	 */
	public OAuthClientTLSCertValidateEvent(Object source) {
		// accept starts false, so the certificate counts as not accepted unless a handler sets it
		// to true.
		super(source);
	}


}
