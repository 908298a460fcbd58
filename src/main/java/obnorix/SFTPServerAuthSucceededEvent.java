package obnorix;

import java.util.EventObject;

public class SFTPServerAuthSucceededEvent extends EventObject {
	/**
	*    The ID of the connection whose authentication has succeeded.
	*/
	public long connectionID;
	/**
	*    The name of the user whose authentication has succeeded.
	*/
	public String username;
	/**
	*    The type of authentication that has succeeded.
	*/
	public int authType;

	/**
	 * This is informational only, since no field lets a handler change the outcome. authType
	 * starts at 0 and username at null.
	 */
	public SFTPServerAuthSucceededEvent( Object source ) {
		super( source );
		connectionID = 0L;
		username = null;
		authType = 0;
	}
};
