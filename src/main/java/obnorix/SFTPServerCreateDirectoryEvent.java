package obnorix;

import java.util.EventObject;

public class SFTPServerCreateDirectoryEvent extends EventObject {
	/**
	*    The ID of the connection whose folder is being created.
	*/
	public long connectionID;
	/**
	*    The name of the directory to be created for the client.
	*/
	public String path;
	/**
	*    Set to osSuccess to indicate operation success or osFailed
	* otherwise.
	*/
	public int operationStatus;

	/**
	 * operationStatus starts at 0, so set osSuccess or osFailed explicitly rather than relying on
	 * the default.
	 */
	public SFTPServerCreateDirectoryEvent( Object source ) {
		super( source );
		connectionID = 0L;
		path = null;
		operationStatus = 0;
	}
};
