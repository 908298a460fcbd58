package obnorix;

/**
 * <p>This event is fired when a web browser is to be launched.
 */
public class OAuthClientLaunchBrowserEvent extends java.util.EventObject
{
	/**
	 * <p>URL for which the browser is launched.
	 */
	public String URL = null;

	/**
	 * <p>Set to true if the event has been handled.
	 */
	public boolean handled = false;

	/**
	 * <p>Creates a new instance of OAuthClientLaunchBrowserEvent.
	 */
	public OAuthClientLaunchBrowserEvent(Object source) {
		// handled starts false, so an untouched event reports the launch as not handled.
		super(source);
	}


}
