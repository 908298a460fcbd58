package obnorix;

import java.util.EventObject;

public class SFTPClientErrorEvent extends EventObject {
	/**
	*    A code of error.
	*/
	public int errorCode;
	/**
	*    Text description of error.
	*/
	public String description;

	/**
	 * errorCode starts at 0 and description at null, so handlers should cope with a missing
	 * description.
	 */
	public SFTPClientErrorEvent( Object source ) {
		super( source );
		errorCode = 0;
		description = null;
	}
};
