package obnorix;

import java.util.EventObject;

public class SFTPServerAuthPasswordEvent extends EventObject {
	/**
	*    The ID of the connection whose password is being evaluated.
	*/
	public long connectionID;
	/**
	*    The name of the user whose password is being evaluated.
	*/
	public String username;
	/**
	*    The password being evaluated.
	*/
	public String password;
	/**
	*    Set to False to reject this authentication
	* attempt or to True to accept it.
	*/
	public boolean accept;
	/**
	*    Set to True to tell the client that its password has
	* expired; it will be sent a password change request in
	* consequence.
	*/
	public boolean forceChangePassword;

	/**
	 * accept and forceChangePassword both start false. The password is therefore rejected, and no
	 * change is requested, unless a handler sets them. password is held as a String.
	 */
	public SFTPServerAuthPasswordEvent( Object source ) {
		super( source );
		connectionID = 0L;
		username = null;
		password = null;
		accept = false;
		forceChangePassword = false;
	}
};
