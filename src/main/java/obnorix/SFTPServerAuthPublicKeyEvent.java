package obnorix;

import java.util.EventObject;

public class SFTPServerAuthPublicKeyEvent extends EventObject {
	/**
	*    The ID of the connection whose public key is being evaluated.
	*/
	public long connectionID;
	/**
	*    The name of the user whose public key is being evaluated.
	*/
	public String username;
	/**
	*    Set to False to reject the public key.
	*/
	public boolean accept;

	/**
	 * accept starts false, so the key is rejected unless a handler sets it. The key itself is not
	 * a field here.
	 */
	public SFTPServerAuthPublicKeyEvent( Object source ) {
		super( source );
		connectionID = 0L;
		username = null;
		accept = false;
	}
};
