package obnorix;

import java.util.EventObject;

@SuppressWarnings({"all"})
public class CryptoKeyManagerPasswordNeededEvent extends EventObject {
	/**
	 * Describes what the password is requested for.
	 */
	public String neededFor;

	/**
	 * Password supplied by the event handler.
	 */
	public String password;

	/**
	 * Set to true by the event handler to cancel the password request.
	 */
	public boolean cancel;

	/* Used for creating an Event */
	public CryptoKeyManagerPasswordNeededEvent(Object source) {
		// The firer seeds password and cancel from the caller's arrays and copies both back after
		// the handler returns.
		super(source);
		neededFor = null;
		password = null;
		cancel = false;
	}
}
