package obnorix;

/**
 * <p>This event is fired at the supercore interception point.
 */
public class OAuthClientSupercoreInterceptEvent extends java.util.EventObject
{
	/**
	 * <p>Operation ID.
	 */
	public int opId;

	/**
	 * <p>Object ID.
	 */
	public String id;

	/**
	 * <p>Object handle.
	 */
	public Object obj;

	/**
	 * <p>Creates a new instance of OAuthClientSupercoreInterceptEvent.
	 */
	public OAuthClientSupercoreInterceptEvent(Object source) {
		// No initializers, so opId starts at 0 and id and obj at null.
		super(source);
	}


}
