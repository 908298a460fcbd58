package obnorix;

/**
 * This event is fired when an HTTP HEAD request is received.
 */
public class HTTPServerHeadRequestEvent extends java.util.EventObject {
	/**
	 * This event's inputs:
	 */
	public long connectionID = 0;
	/**
	 * URI starts null, and handled stays false unless a handler changes it.
	 */
	public String URI = null;
	/**
	 * This event's outputs:
	 */
	public boolean handled = false;

	public HTTPServerHeadRequestEvent(Object source) {
		super(source);
	}
}
