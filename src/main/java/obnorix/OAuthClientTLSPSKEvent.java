package obnorix;

/**
 * <p>This event is fired if the server requests PSK authentication.
 */
public class OAuthClientTLSPSKEvent extends java.util.EventObject
{
	/**
	 * <p>Host the client connects to.
	 */
	public String host = null;

	/**
	 * <p>PSK identity hint sent by the server.
	 */
	public String hint = null;

	/**
	 * <p>Creates a new instance of OAuthClientTLSPSKEvent.
	 */
	public OAuthClientTLSPSKEvent(Object source) {
		// host and hint start null; EventObject throws IllegalArgumentException for a null source.
		super(source);
	}


}
