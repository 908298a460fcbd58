package obnorix;

/**
 * <p>Reports an error.
 */
public class OAuthClientErrorEvent extends java.util.EventObject
{
	/**
	 * <p>Contains the error code.
	 */
	public int errorCode = 0;

	/**
	 * <p>Contains the error message.
	 */
	public String description = null;

	/**
	 * <p>Creates a new instance of OAuthClientErrorEvent.
	 */
	public OAuthClientErrorEvent(Object source) {
		// errorCode starts at 0 and description null; a null source is rejected.
		super(source);
	}


}
