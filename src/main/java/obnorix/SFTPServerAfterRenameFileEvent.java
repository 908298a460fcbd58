package obnorix;

import java.util.EventObject;

public class SFTPServerAfterRenameFileEvent extends EventObject {
	/**
	*    The ID of the connection whose file has been renamed.
	*/
	public long connectionID;
	/**
	*    The file name preceding the rename operation.
	*/
	public String oldPath;
	/**
	*    The file name after the rename operation.
	*/
	public String newPath;
	/**
	*    The code indicating whether the operation has succeeded or failed.
	*/
	public int operationStatus;

	/**
	 * oldPath and newPath together identify the rename, and both start null. operationStatus
	 * starts at 0.
	 */
	public SFTPServerAfterRenameFileEvent( Object source ) {
		super( source );
		connectionID = 0L;
		oldPath = null;
		newPath = null;
		operationStatus = 0;
	}
};
