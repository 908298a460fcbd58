package obnorix;

/**
 * This event is fired when a new TCP connection is accepted. Use this handler to decide if you want to allow this connection or not.
 */
public class HTTPServerAcceptEvent extends java.util.EventObject {
	/**
	 * This event provides information about the IP address of an accepted connection.
	 */
	public String remoteAddress = null;
	/**
	 * This event provides information about the IP port of an accepted connection.
	 */
	public int remotePort = 0;
	/**
	 * Set this parameter to true in the event handler to accept a new connection.
	 */
	public boolean accept = false;

	/**
	 * remotePort starts at 0 and accept starts false, so a handler must set accept to true
	 * explicitly.
	 */
	public HTTPServerAcceptEvent(Object source) {
		super(source);
	}
}
