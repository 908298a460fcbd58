package obnorix;

import java.util.EventObject;

public class SFTPServerBeforeOpenShellEvent extends EventObject {
	/**
	*    The ID of the connection that is about to request a shell.
	*/
	public long connectionID;
	/**
	*    Set to daAbort to reject the connection and return SS_ERROR
	* result code. daIgnore will reject the connection and return SS_OK
	* result code.
	*/
	public int action;

	/**
	 * daAbort and daIgnore both refuse the shell and differ only in the result code.
	 */
	public SFTPServerBeforeOpenShellEvent( Object source ) {
		super( source );
		connectionID = 0L;
		action = 0;
	}
};
