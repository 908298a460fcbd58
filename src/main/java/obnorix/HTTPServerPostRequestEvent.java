package obnorix;

/**
 * This event is fired when an HTTP POST request is received.
 */
public class HTTPServerPostRequestEvent extends java.util.EventObject {
	/**
	 * This event's inputs:
	 */
	public long connectionID = 0;
	/**
	 * handled begins false, so leaving it untouched reports false back.
	 */
	public String URI = null;
	/**
	 * This event's outputs:
	 */
	public boolean handled = false;

	public HTTPServerPostRequestEvent(Object source) {
		super(source);
	}
}
