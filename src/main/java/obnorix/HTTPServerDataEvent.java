package obnorix;

/**
 * This event is fired when a new block of data is received.
 */
public class HTTPServerDataEvent extends java.util.EventObject {
	/**
	 * This event's inputs:
	 */
	public long connectionID = 0;
	/**
	 * buffer starts null, so readers must allow for a missing array.
	 */
	public byte[] buffer = null;

	public HTTPServerDataEvent(Object source) {
		super(source);
	}
}
