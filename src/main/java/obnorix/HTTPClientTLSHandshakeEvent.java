package obnorix;

/**
 * Issued when a TLS connection is established.
 */
public class HTTPClientTLSHandshakeEvent extends java.util.EventObject {
	/**
	 * The IP address of a host currently being connected to.
	 */
	public String host = null;
	/**
	 * This event&apos;s outputs:
	 */
	public boolean abort = false;

	/**
	 * abort starts false, so it only changes if a handler sets it.
	 */
	public HTTPClientTLSHandshakeEvent(Object source) {
		super(source);
	}
}
