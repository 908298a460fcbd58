package obnorix;

import java.util.EventObject;

public class SFTPServerBeforeOpenCommandEvent extends EventObject {
	/**
	*    The ID of the connection that is about to request a command execution.
	*/
	public long connectionID;
	/**
	*    The command string the client is going to execute. If the client
	* has not specified the command to execute, this parameter will be
	* empty.
	*/
	public String command;
	/**
	*    Set to the daAbort value to cancel execution of the command and
	* return SS_ERROR result code. The default option is daIgnore. In
	* this case, an invalid Command will be ignored and SS_OK result
	* code will be returned, while a valid command will be executed.
	*/
	public int action;

	/**
	 * command may be empty when the client named none. Under daIgnore, the stated default, a valid
	 * command still runs. Only daAbort stops it, with SS_ERROR.
	 */
	public SFTPServerBeforeOpenCommandEvent( Object source ) {
		super( source );
		connectionID = 0L;
		command = null;
		action = 0;
	}
};
