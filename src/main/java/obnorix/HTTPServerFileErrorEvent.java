package obnorix;

/**
 * This event fires when a file upload or download error occurred.
 */
public class HTTPServerFileErrorEvent extends java.util.EventObject {
	/**
	 * This event's inputs:
	 */
	public long connectionID = 0;
	public String fileName = null;
	/**
	 * errorCode starts at 0 and fileName starts null until they are filled in.
	 */
	public int errorCode = 0;

	public HTTPServerFileErrorEvent(Object source) {
		super(source);
	}
}
