package obnorix;

import java.util.EventObject;

public class SFTPServerCloseShellEvent extends EventObject {
	/**
	*    The ID of the connection whose interactive shell is being closed.
	*/
	public long connectionID;

	/**
	 * Only the connection ID is carried, and it starts at 0.
	 */
	public SFTPServerCloseShellEvent( Object source ) {
		super( source );
		connectionID = 0L;
	}
};
