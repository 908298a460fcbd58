package obnorix;

import java.util.EventObject;

public class SFTPServerBeforeUploadFileEvent extends EventObject {
	/**
	*    The ID of the connection that is about to request a file upload.
	*/
	public long connectionID;
	/**
	*    The path to the file that the client is going to upload. The
	* path is relative to the Root value, but may not coincide with
	* the chroot call path.
	*/
	public String path;
	/**
	*    The action to be made when uploading a file. The default option
	* is daPerform to continue server execution from the following operation.
	*/
	public int action;

	/**
	 * path is relative to Root and may differ from the chroot path, so resolve it against Root.
	 * action starts at 0.
	 */
	public SFTPServerBeforeUploadFileEvent( Object source ) {
		super( source );
		connectionID = 0L;
		path = null;
		action = 0;
	}
};
