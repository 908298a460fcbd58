package obnorix;

import java.util.EventObject;

public class SFTPClientDisconnectEvent extends EventObject {
	/**
	*    An application code indicating the reason of connection
	* close.
	*/
	public int closeReason;

	/**
	 * closeReason starts at 0 until it is assigned, and a null source throws
	 * IllegalArgumentException.
	 */
	public SFTPClientDisconnectEvent( Object source ) {
		super( source );
		closeReason = 0;
	}
};
