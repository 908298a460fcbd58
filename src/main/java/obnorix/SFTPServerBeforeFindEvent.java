package obnorix;

import java.util.EventObject;

public class SFTPServerBeforeFindEvent extends EventObject {
	/**
	*    The ID of the connection that is about to request file listing.
	*/
	public long connectionID;
	/**
	*    A path fragment to search with.
	*/
	public String path;
	/**
	*    The action to be made when enumerating files and folders. The
	* default option is daPerform to continue server execution from
	* the following operation.
	*/
	public int action;

	/**
	 * path is a search fragment, not necessarily a full path. action starts at 0, and daPerform is
	 * the stated default.
	 */
	public SFTPServerBeforeFindEvent( Object source ) {
		super( source );
		connectionID = 0L;
		path = null;
		action = 0;
	}
};
