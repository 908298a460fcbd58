package obnorix;

/**
 * <p>This event is fired when a TLS connection is established.
 */
public class OAuthClientTLSEstablishedEvent extends java.util.EventObject
{
	/**
	 * <p>Host the client connects to.
	 */
	public String host = null;

	/**
	 * <p>TLS version.
	 */
	public String version = null;

	/**
	 * <p>Name of the negotiated cipher suite.
	 */
	public String ciphersuite = null;

	/**
	 * <p>Contains an identifier of the connection.
	 */
	public byte[] connectionId = null;

	/**
	 * <p>Set to true to close the connection.
	 */
	public boolean abort = false;

	/**
	 * <p>Creates a new instance of OAuthClientTLSEstablishedEvent.
	 */
	public OAuthClientTLSEstablishedEvent(Object source) {
		// abort starts false, so the connection stays open unless a handler sets it; connectionId
		// starts null.
		super(source);
	}


}
