package obnorix;

import java.util.EventObject;

public class SFTPServerAuthAttemptEvent extends EventObject {
	/**
	*    The ID of the connection whose authentication is being attempted.
	*/
	public long connectionID;
	/**
	*    The name of the user whose authentication is being attempted.
	*/
	public String username;
	/**
	*    The type of authentication being attempted.
	*/
	public int authType;
	/**
	*    Set to False to reject this authentication attempt (or the connection
	* altogether, depending on circumstances).
	*/
	public boolean accept;

	/**
	 * accept starts false, so the attempt is rejected unless a handler sets it true. authType
	 * starts at 0 and username at null.
	 */
	public SFTPServerAuthAttemptEvent( Object source ) {
		super( source );
		connectionID = 0L;
		username = null;
		authType = 0;
		accept = false;
	}
};
