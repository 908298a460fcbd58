package obnorix;

import java.util.EventObject;

/**
 * Carries one Error event. After an exception in another event handler, only errorCode and
 * description are filled, and fatal and remote keep their false defaults.
 */
public class DTLSClientErrorEvent extends EventObject {

	/**
	 * The error code.
	 */
	public int errorCode = 0;

	/**
	 * False if the error is a problem that should be reported to the user, but the processing can continue.
	 */
	public boolean fatal = false;

	/**
	 * True if the error relates to the TLS peer, false if the error is local.
	 */
	public boolean remote = false;

	/**
	 * A text description of the error.
	 */
	public String description = null;

	/* Parent constructor */
	public DTLSClientErrorEvent(Object source) {
		super(source);
	}
}
