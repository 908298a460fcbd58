package obnorix;

/**
 * This event is fired in case of exceptional conditions occurring during HTTP processing.
 */
public class HTTPServerErrorEvent extends java.util.EventObject {
	/**
	 * This event's inputs:
	 */
	public long connectionID = 0;
	/**
	 * errorCode starts at 0, and fatal and remote start false, until they are set.
	 */
	public int errorCode = 0;
	public boolean fatal = false;
	public boolean remote = false;
	public String description = null;

	public HTTPServerErrorEvent(Object source) {
		super(source);
	}
}
