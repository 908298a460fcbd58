package obnorix;

import java.util.EventObject;

public class SFTPServerBeforeRemoveEvent extends EventObject {
	/**
	*    The ID of the connection that is about to remove a file or directory.
	*/
	public long connectionID;
	/**
	*    The path of the file or directory being removed.
	*/
	public String path;
	/**
	*    The action to be made when removing a file or folder. The default
	* option is daPerform to continue server execution from the following
	* operation.
	*/
	public int action;

	/**
	 * path may be a file or a directory. action starts at 0, and daPerform is the stated default.
	 */
	public SFTPServerBeforeRemoveEvent( Object source ) {
		super( source );
		connectionID = 0L;
		path = null;
		action = 0;
	}
};
