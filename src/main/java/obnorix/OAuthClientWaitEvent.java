package obnorix;

/**
 * <p>This event is fired while waiting.
 */
public class OAuthClientWaitEvent extends java.util.EventObject
{
	/**
	 * <p>Time left to finish the current operation.
	 */
	public int timeLeft = 0;

	/**
	 * <p>Set this parameter to true to stop waiting.
	 */
	public boolean stop = false;

	/**
	 * <p>Creates a new instance of OAuthClientWaitEvent.
	 */
	public OAuthClientWaitEvent(Object source) {
		// timeLeft starts at 0 and stop false, so waiting continues unless stop is set.
		super(source);
	}


}
