package obnorix;

import java.util.EventObject;

public class SFTPServerBeforeCreateDirectoryEvent extends EventObject {
	/**
	*    The ID of the connection that is about to create a directory.
	*/
	public long connectionID;
	/**
	*    The path of the directory being created.
	*/
	public String path;
	/**
	*    The action to be made when creating a directory. The default
	* option is daPerform to continue server execution from the
	* following operation.
	*/
	public int action;

	/**
	 * action starts at 0. daPerform is the stated default, so compare against that constant rather
	 * than a number.
	 */
	public SFTPServerBeforeCreateDirectoryEvent( Object source ) {
		super( source );
		connectionID = 0L;
		path = null;
		action = 0;
	}
};
