package obnorix;

import java.util.EventObject;

public class SFTPServerBeforeDownloadFileEvent extends EventObject {
	/**
	*    The ID of the connection that is about to request a file download.
	*/
	public long connectionID;
	/**
	*    The path of the file to download. The path is relative to the Root value, 
	* but may not coincide with the chroot call path.
	*/
	public String path;
	/**
	*    The action to be made when downloading a file. The default
	* option is daPerform to continue server execution from the
	* following operation.
	*/
	public int action;

	/**
	 * path is relative to Root and may differ from the chroot path, so resolve it against Root
	 * before using it. action starts at 0.
	 */
	public SFTPServerBeforeDownloadFileEvent( Object source ) {
		super( source );
		connectionID = 0L;
		path = null;
		action = 0;
	}
};
