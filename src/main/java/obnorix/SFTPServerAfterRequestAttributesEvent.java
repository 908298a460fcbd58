package obnorix;

import java.util.EventObject;

public class SFTPServerAfterRequestAttributesEvent extends EventObject {
	/**
	*    The ID of the connection for which attributes have been requested.
	*/
	public long connectionID;
	/**
	*    The name of the file whose attributes have been requested.
	*/
	public String path;
	/**
	*    The code indicating whether the operation has succeeded or failed.
	*/
	public int operationStatus;

	/**
	 * This reports an attempt already made, and nothing here changes it. operationStatus starts at
	 * 0 and path at null.
	 */
	public SFTPServerAfterRequestAttributesEvent( Object source ) {
		super( source );
		connectionID = 0L;
		path = null;
		operationStatus = 0;
	}
};
