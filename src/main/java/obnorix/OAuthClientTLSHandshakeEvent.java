package obnorix;

/**
 * <p>This event is fired on a TLS handshake.
 */
public class OAuthClientTLSHandshakeEvent extends java.util.EventObject
{
	/**
	 * <p>Host the client connects to.
	 */
	public String host = null;

	/**
	 * <p>Set to true to close the connection.
	 */
	public boolean abort = false;

	/**
	 * <p>Creates a new instance of OAuthClientTLSHandshakeEvent.
	 */
	public OAuthClientTLSHandshakeEvent(Object source) {
		// abort starts false, so the handshake continues unless a handler sets it.
		super(source);
	}


}
