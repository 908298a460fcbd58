package obnorix;

import java.util.EventObject;

public class SFTPClientFileOperationResultEvent extends EventObject {
	/**
	*    The type of file transfer operation (download or upload)
	* that has been performed.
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
	*    The operation error code.
	*/
	public int errorCode;
	/**
	*    Contains textual representation of the operation status and
	* includes an error message (if any).
	*/
	public String comment;
	/**
	*    If set to the True value, the file transfer will be cancelled.
	*/
	public boolean cancel;

	/**
	 * errorCode starts at 0 and comment at null. cancel starts false, so the transfer is not
	 * cancelled unless a handler sets it.
	 */
	public SFTPClientFileOperationResultEvent( Object source ) {
		super( source );
		operation = 0;
		remotePath = null;
		localPath = null;
		errorCode = 0;
		comment = null;
		cancel = false;
	}
};
