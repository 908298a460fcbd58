package obnorix;

import java.util.EventObject;

public class SFTPClientFileOperationEvent extends EventObject {
	/**
	*    The type of single file transfer operation (download or upload)
	* to start.
	*/
	public int operation;
	/**
	*    A remote file or directory name.
	*/
	public String remotePath;
	/**
	*    A local file or directory name.
	*/
	public String localPath;
	/**
	*    If set to the True value, the file must be skipped by the MultiFileDownload
	* or MultiFileUpload methods.
	*
	* Modifying this parameter has no impact on MultiFileCopy.
	*/
	public boolean skip;
	/**
	*    If set to the True value, the file transfer will be cancelled.
	*/
	public boolean cancel;

	/**
	 * skip and cancel start false, so by default the file is transferred. operation starts at 0
	 * and both paths at null.
	 */
	public SFTPClientFileOperationEvent( Object source ) {
		super( source );
		operation = 0;
		remotePath = null;
		localPath = null;
		skip = false;
		cancel = false;
	}
};
