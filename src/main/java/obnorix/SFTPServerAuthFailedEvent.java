package obnorix;

import java.util.EventObject;

public class SFTPServerAuthFailedEvent extends EventObject {
	/**
	*    The ID of the connection whose authentication has failed.
	*/
	public long connectionID;
	/**
	*    The name of the user whose authentication has failed.
	*/
	public String username;
	/**
	*    The type of authentication that has failed.
	*/
	public int authType;

	/**
	 * This is informational only, since no field lets a handler change the outcome. authType
	 * starts at 0.
	 */
	public SFTPServerAuthFailedEvent( Object source ) {
		super( source );
		connectionID = 0L;
		username = null;
		authType = 0;
	}
};
