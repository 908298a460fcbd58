package obnorix;

/**
 * This event fires when server response headers have been prepared, just before they&apos;re sent over.
 */
public class HTTPServerHeadersPreparedEvent extends java.util.EventObject {
	/**
	 * Only the connection is passed, and connectionID starts at 0 until it is set.
	 */
	public long connectionID = 0;

	public HTTPServerHeadersPreparedEvent(Object source) {
		super(source);
	}
}
