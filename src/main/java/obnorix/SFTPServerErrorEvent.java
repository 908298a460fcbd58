package obnorix;

import java.util.EventObject;

public class SFTPServerErrorEvent extends EventObject {
	/**
	*    The ID of the connection for which the error has occurred. The
	* value of 0 indicates that the error is not connection-specific.
	*/
	public long connectionID;
	/**
	*    The error code.
	*/
	public int errorCode;
	/**
	*    Set to True for fatal errors and False for non-fatal ones.
	*/
	public boolean fatal;
	/**
	*    Set to True if the error was triggered by a misbehaving remote
	* party, and False otherwise.
	*/
	public boolean remote;
	/**
	*    A textual description of the error.
	*/
	public String description;

	/**
	 * A connectionID of 0 means the error is not tied to a connection, and 0 is also the value
	 * before assignment. fatal and remote start false.
	 */
	public SFTPServerErrorEvent( Object source ) {
		super( source );
		connectionID = 0L;
		errorCode = 0;
		fatal = false;
		remote = false;
		description = null;
	}
};
