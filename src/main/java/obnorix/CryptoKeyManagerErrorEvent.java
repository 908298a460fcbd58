package obnorix;

import java.util.EventObject;

@SuppressWarnings({"all"})
public class CryptoKeyManagerErrorEvent extends EventObject {
	/**
	 * Error code.
	 */
	public int errorCode;

	/**
	 * Error description.
	 */
	public String description;

	/* Used for creating an Event */
	public CryptoKeyManagerErrorEvent(Object source) {
		// EventObject rejects a null source with IllegalArgumentException.
		super(source);
		// Defaults stay in place until fireError or another firer fills them.
		errorCode = 0;
		description = null;
	}
}
