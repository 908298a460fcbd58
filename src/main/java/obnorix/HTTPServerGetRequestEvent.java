package obnorix;

/**
 * This event is fired when an HTTP GET request is received.
 */
public class HTTPServerGetRequestEvent extends java.util.EventObject {
	/**
	 * This event's inputs:
	 */
	public long connectionID = 0;
	/**
	 * handled starts false, so it reads false unless a handler sets it.
	 */
	public String URI = null;
	/**
	 * This event's outputs:
	 */
	public boolean handled = false;

	public HTTPServerGetRequestEvent(Object source) {
		super(source);
	}
}
