package obnorix;

import java.util.EventObject;

public class SFTPServerAfterRemoveEvent extends EventObject {
	/**
	*    The ID of the connection whose resource has been removed.
	*/
	public long connectionID;
	/**
	*    The file or directory name that has been (attempted to be) removed.
	*/
	public String path;
	/**
	*    The code indicating whether the operation has succeeded or failed.
	*/
	public int operationStatus;

	/**
	 * path may name a file or a directory. operationStatus starts at 0 until the outcome is
	 * assigned.
	 */
	public SFTPServerAfterRemoveEvent( Object source ) {
		super( source );
		connectionID = 0L;
		path = null;
		operationStatus = 0;
	}
};
