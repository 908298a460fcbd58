package obnorix;

import java.util.EventObject;

public class SFTPServerDisconnectEvent extends EventObject {
	/**
	*    The ID of the connection that has been closed.
	*/
	public long connectionID;

	/**
	 * This carries only the ID of the closed connection, which starts at 0.
	 */
	public SFTPServerDisconnectEvent( Object source ) {
		super( source );
		connectionID = 0L;
	}
};
