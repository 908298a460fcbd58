package obnorix;

import java.util.EventObject;

public class SFTPServerCloseCommandEvent extends EventObject {
	/**
	*    The ID of the connection whose command is being closed.
	*/
	public long connectionID;
	/**
	*    The command string the client has executed. If the client
	* has not specified the command to execute, this parameter will be
	* empty.
	*/
	public String command;

	/**
	 * command may be empty when the client named none. No field here affects the close.
	 */
	public SFTPServerCloseCommandEvent( Object source ) {
		super( source );
		connectionID = 0L;
		command = null;
	}
};
