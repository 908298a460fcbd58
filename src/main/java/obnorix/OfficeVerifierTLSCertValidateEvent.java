package obnorix;

/**
 * accept starts false in the constructor; a handler sets it to accept the server certificate.
 */
public class OfficeVerifierTLSCertValidateEvent extends java.util.EventObject {
	/**
	 * The hostname of the server.
	 */
	public String serverHost;
	/**
	 * The IP address of the server.
	 */
	public String serverIP;
	/**
	 * Set this parameter to True to accept the certificate and proceed with the connection.
	 */
	public boolean accept;

	public OfficeVerifierTLSCertValidateEvent(Object source) {
		super(source);

		serverHost = null;
		serverIP = null;
		accept = false;
	}
}
