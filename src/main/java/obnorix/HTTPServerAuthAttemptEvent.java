package obnorix;

/**
 * This event is triggered when an authorization attempt happens.
 */
public class HTTPServerAuthAttemptEvent extends java.util.EventObject {
	public long connectionID = 0;
	public String HTTPMethod = null;
	public String URI = null;
	public String authMethod = null;
	public String username = null;
	public String password = null;
	/**
	 * allow starts false, so a handler has to set it to true explicitly.
	 */
	public boolean allow = false;

	public HTTPServerAuthAttemptEvent(Object source) {
		super(source);
	}
}
