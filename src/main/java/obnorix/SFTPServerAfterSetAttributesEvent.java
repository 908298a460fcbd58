package obnorix;

import java.util.EventObject;

public class SFTPServerAfterSetAttributesEvent extends EventObject {
	/**
	*    The ID of the connection whose attributes have been set.
	*/
	public long connectionID;
	/**
	*    The name of the file whose attributes have been (attempted to be) set.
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
	public SFTPServerAfterSetAttributesEvent( Object source ) {
		super( source );
		connectionID = 0L;
		path = null;
		operationStatus = 0;
	}
};
