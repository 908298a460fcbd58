package obnorix;

/**
 * This event is fired when an HTTP DELETE request is received.
 */
public class HTTPServerDeleteRequestEvent extends java.util.EventObject {
	/**
	 * This event's inputs:
	 */
	public long connectionID = 0;
	/**
	 * URI starts null and handled starts false until a handler changes it.
	 */
	public String URI = null;
	/**
	 * This event's outputs:
	 */
	public boolean handled = false;

	public HTTPServerDeleteRequestEvent(Object source) {
		super(source);
	}
}
