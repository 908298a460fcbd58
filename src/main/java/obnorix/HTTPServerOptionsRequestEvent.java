package obnorix;

/**
 * This event is fired when an HTTP OPTIONS request is received.
 */
public class HTTPServerOptionsRequestEvent extends java.util.EventObject {
	/**
	 * This event's inputs:
	 */
	public long connectionID = 0;
	/**
	 * handled starts false and only a handler can switch it to true.
	 */
	public String URI = null;
	/**
	 * This event's outputs:
	 */
	public boolean handled = false;

	public HTTPServerOptionsRequestEvent(Object source) {
		super(source);
	}
}
