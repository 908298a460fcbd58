package obnorix;

import java.util.EventObject;

public class SFTPClientPasswordChangeRequestEvent extends EventObject {
	/**
	*    Displayed to an end user prompt text describing the reason of password change.
	*/
	public String prompt;
	/**
	*    A new password to use.
	* The newly specified password will replace the old password in subsequent Authenticate method calls.
	*/
	public String newPassword;
	/**
	*    Controls user interactivity - setting the Cancel parameter to true will abort the current authentication process.
	*/
	public boolean cancel;

	/**
	 * cancel starts false, so authentication is not aborted unless a handler sets it. newPassword
	 * starts null.
	 */
	public SFTPClientPasswordChangeRequestEvent( Object source ) {
		super( source );
		prompt = null;
		newPassword = null;
		cancel = false;
	}
};
