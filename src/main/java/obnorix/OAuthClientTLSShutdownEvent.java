package obnorix;

/**
 * <p>This event is fired during the TLS shutdown phase.
 */
public class OAuthClientTLSShutdownEvent extends java.util.EventObject
{
	/**
	 * <p>Host the client connects to.
	 */
	public String host = null;

	/**
	 * <p>Creates a new instance of OAuthClientTLSShutdownEvent.
	 */
	public OAuthClientTLSShutdownEvent(Object source) {
		// host starts null; a null source throws IllegalArgumentException.
		super(source);
	}


}
