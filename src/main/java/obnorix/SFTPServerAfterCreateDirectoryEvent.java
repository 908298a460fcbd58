package obnorix;

import java.util.EventObject;

public class SFTPServerAfterCreateDirectoryEvent extends EventObject {
	/**
	*    The ID of the connection whose folder has been created.
	*/
	public long connectionID;
	/**
	*    The name of the folder that has been (attempted to be) created.
	*/
	public String path;
	/**
	*    The code indicating whether the operation has succeeded or failed.
	*/
	public int operationStatus;

	/**
	 * This reports an attempt already made, so operationStatus carries the outcome. connectionID
	 * starts at 0 and path at null.
	 */
	public SFTPServerAfterCreateDirectoryEvent( Object source ) {
		super( source );
		connectionID = 0L;
		path = null;
		operationStatus = 0;
	}
};
