package app.signing;

/**
 * Holds a shared registry instance.
 */
public abstract class ServiceHolder
{
	/**
	 * Shared by all users of this class; null until assigned.
	 */
	public static RetrieverRegistry sharedHandler;

}
