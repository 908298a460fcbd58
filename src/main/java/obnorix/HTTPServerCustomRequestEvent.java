package obnorix;

/**
 * This event fires when a resource-specific request is received (many are handled by the other Request events, e.g. GetRequest or PostRequest).
 */
public class HTTPServerCustomRequestEvent extends java.util.EventObject {
	/**
	 * This event's inputs:
	 */
	public long connectionID = 0;
	/**
	 * URI and HTTPMethod start null, and handled stays false until a handler sets it.
	 */
	public String URI = null;
	public String HTTPMethod = null;
	/**
	 * This event's outputs :
	 */
	public boolean handled = false;

	public HTTPServerCustomRequestEvent(Object source) {
		super(source);
	}
}
