package obnorix;

/**
 * This event is fired when a remote client disconnects.
 */
public class HTTPServerDisconnectEvent extends java.util.EventObject {
	/**
	 * This event's inputs:
	 */
	public long connectionID = 0;

	/**
	 * connectionID starts at 0 until it is set, and the source must not be null.
	 */
	public HTTPServerDisconnectEvent(Object source) {
		super(source);
	}
}
