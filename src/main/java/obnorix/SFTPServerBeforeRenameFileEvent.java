package obnorix;

import java.util.EventObject;

public class SFTPServerBeforeRenameFileEvent extends EventObject {
	/**
	*    The ID of the connection that is about to request a file rename.
	*/
	public long connectionID;
	/**
	*    The path of the file to rename.
	*/
	public String oldPath;
	/**
	*    The new path of the file after the rename is complete.
	*/
	public String newPath;
	/**
	*    The action to be made when renaming a file. The default option
	*  is daPerform to continue server execution from the following operation.
	*/
	public int action;

	/**
	 * oldPath and newPath start null. action starts at 0, so compare it with daPerform by name,
	 * not by number.
	 */
	public SFTPServerBeforeRenameFileEvent( Object source ) {
		super( source );
		connectionID = 0L;
		oldPath = null;
		newPath = null;
		action = 0;
	}
};
