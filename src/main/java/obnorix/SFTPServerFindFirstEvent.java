package obnorix;

import java.util.EventObject;

public class SFTPServerFindFirstEvent extends EventObject {
	/**
	*    The ID of the connection whose files are being enumerated.
	*/
	public long connectionID;
	/**
	*    The path fragment to search with.
	*/
	public String path;
	/**
	*    The code indicating whether the operation has succeeded or failed.
	*/
	public int operationStatus;
	/**
	*    An opaque string referencing the active enumeration operation.
	*/
	public String handle;

	/**
	 * handle starts null, and the same opaque string later identifies this enumeration in
	 * findClose. operationStatus starts at 0.
	 */
	public SFTPServerFindFirstEvent( Object source ) {
		super( source );
		connectionID = 0L;
		path = null;
		operationStatus = 0;
		handle = null;
	}
};
