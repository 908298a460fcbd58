package obnorix;

/**
 * <p>This event is fired when a TLS client certificate is needed.
 */
public class OAuthClientTLSCertNeededEvent extends java.util.EventObject
{
	/**
	 * <p>Host the client connects to.
	 */
	public String host = null;

	/**
	 * <p>Names of the acceptable certification authorities.
	 */
	public String CANames = null;

	/**
	 * <p>Creates a new instance of OAuthClientTLSCertNeededEvent.
	 */
	public OAuthClientTLSCertNeededEvent(Object source) {
		// host and CANames start null; EventObject rejects a null source.
		super(source);
	}


}
