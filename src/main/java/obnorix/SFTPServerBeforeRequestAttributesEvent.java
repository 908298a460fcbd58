package obnorix;

import java.util.EventObject;

public class SFTPServerBeforeRequestAttributesEvent extends EventObject {
	/**
	*    The ID of the connection that requests file attributes.
	*/
	public long connectionID;
	/**
	*    The path to a file or directory whose attributes are being requested.
	*/
	public String path;
	/**
	*    The action to be made when requesting file attributes. The default
	* option is daPerform to continue server execution from the following
	* operation.
	*/
	public int action;

	/**
	 * path may be a file or a directory. action starts at 0, and daPerform is the stated default.
	 */
	public SFTPServerBeforeRequestAttributesEvent( Object source ) {
		super( source );
		connectionID = 0L;
		path = null;
		action = 0;
	}
};
