package obnorix;

/**
 * Issued when a TLS connection is closed.
 */
public class HTTPClientTLSShutdownEvent extends java.util.EventObject {
	/**
	 * The IP address of a host currently being connected to.
	 */
	public String host = null;

	/**
	 * The source must not be null, because EventObject rejects a null source.
	 */
	public HTTPClientTLSShutdownEvent(Object source) {
		super(source);
	}
}
