package obnorix;

import java.util.EventObject;

public class SFTPServerBeforeSetAttributesEvent extends EventObject {
	/**
	*    The ID of the connection that is about to modify a file's attributes.
	*/
	public long connectionID;
	/**
	*    The path of the file whose attributes are to set.
	*/
	public String path;
	/**
	*    The action to be made when setting file attributes. The default
	* option is daPerform to continue server execution from the following
	* operation.
	*/
	public int action;

	/**
	 * path starts null. action starts at 0, so compare it with daPerform by name, not by number.
	 */
	public SFTPServerBeforeSetAttributesEvent( Object source ) {
		super( source );
		connectionID = 0L;
		path = null;
		action = 0;
	}
};
