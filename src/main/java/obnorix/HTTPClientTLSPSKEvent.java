package obnorix;

/**
 * Fires when the server wants to use PSK for client authentication.
 */
public class HTTPClientTLSPSKEvent extends java.util.EventObject {
	/**
	 * host has no documentation of its own and starts null, like hint.
	 */
	public String host = null;
	/**
	 * PSK hint value received from the server.
	 */
	public String hint = null;

	public HTTPClientTLSPSKEvent(Object source) {
		super(source);
	}
}
