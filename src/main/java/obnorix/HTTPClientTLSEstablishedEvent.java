package obnorix;

/**
 * Report of successful TLS handshake completion.
 */
public class HTTPClientTLSEstablishedEvent extends java.util.EventObject {
	/**
	 * The IP address of a host currently being connected to.
	 */
	public String host = null;
	/**
	 * The protocol version negotiated for use with a remote host.
	 */
	public String version = null;
	/**
	 * A human-readable name of the ciphersuite in use.
	 */
	public String ciphersuite = null;
	/**
	 * Server session Id.
	 */
	public byte[] connectionId = null;
	/**
	 * This event&apos;s outputs:
	 */
	public boolean abort = false;

	/**
	 * The outputs start cleared: abort stays false unless a handler sets it, and connectionId may
	 * be null.
	 */
	public HTTPClientTLSEstablishedEvent(Object source) {
		super(source);
	}
}
