package obnorix;

/**
 * This event is fired when a remote client establishes connection.
 */
public class HTTPServerConnectEvent extends java.util.EventObject {
	/**
	 * This event's inputs:
	 */
	public long connectionID = 0;
	/**
	 * remoteAddress and remotePort start as null and 0 until they are filled in.
	 */
	public String remoteAddress = null;
	public int remotePort = 0;

	public HTTPServerConnectEvent(Object source) {
		super(source);
	}
}
