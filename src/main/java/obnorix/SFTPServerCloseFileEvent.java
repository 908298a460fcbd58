package obnorix;

import java.util.EventObject;

public class SFTPServerCloseFileEvent extends EventObject {
	/**
	*    The ID of the connection whose file handle is to be closed.
	*/
	public long connectionID;
	/**
	*    The opaque string identifying the file to close.
	*/
	public String handle;
	/**
	*    The code indicating whether the operation has succeeded or failed.
	*/
	public int operationStatus;

	/**
	 * handle is opaque, so compare it as a whole string rather than parsing it. operationStatus
	 * starts at 0.
	 */
	public SFTPServerCloseFileEvent( Object source ) {
		super( source );
		connectionID = 0L;
		handle = null;
		operationStatus = 0;
	}
};
