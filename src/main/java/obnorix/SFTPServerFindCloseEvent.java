package obnorix;

import java.util.EventObject;

public class SFTPServerFindCloseEvent extends EventObject {
	/**
	*    The ID of the connection whose directory is being enumerated.
	*/
	public long connectionID;
	/**
	*    An opaque string referencing the active enumeration operation.
	*/
	public String handle;
	/**
	*    The code indicating whether the operation has succeeded or failed.
	*/
	public int operationStatus;

	/**
	 * handle identifies the enumeration that findFirst reported, so treat it as opaque.
	 * operationStatus starts at 0.
	 */
	public SFTPServerFindCloseEvent( Object source ) {
		super( source );
		connectionID = 0L;
		handle = null;
		operationStatus = 0;
	}
};
