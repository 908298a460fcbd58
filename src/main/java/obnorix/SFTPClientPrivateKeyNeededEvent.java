package obnorix;

import java.util.EventObject;

public class SFTPClientPrivateKeyNeededEvent extends EventObject {
	/**
	*    Set to True to disallow further processing of the current authentication factor and return to the main authentication sequence.
	*/
	public boolean skip;

	/**
	 * skip starts false, so the current authentication factor is processed unless a handler sets
	 * it.
	 */
	public SFTPClientPrivateKeyNeededEvent( Object source ) {
		super( source );
		skip = false;
	}
};
