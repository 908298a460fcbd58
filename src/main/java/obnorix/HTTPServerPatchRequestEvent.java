package obnorix;

/**
 * This event is fired when an HTTP PATCH request is received.
 */
public class HTTPServerPatchRequestEvent extends java.util.EventObject {
	/**
	 * This event's inputs:
	 */
	public long connectionID = 0;
	/**
	 * URI starts null, and handled remains false until a handler sets it.
	 */
	public String URI = null;
	/**
	 * This event's outputs:
	 */
	public boolean handled = false;

	public HTTPServerPatchRequestEvent(Object source) {
		super(source);
	}
}
