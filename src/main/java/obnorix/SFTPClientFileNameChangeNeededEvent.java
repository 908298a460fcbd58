package obnorix;

import java.util.EventObject;

public class SFTPClientFileNameChangeNeededEvent extends EventObject {
	/**
	*    A new file name to use instead of an existing one.
	*/
	public String fileName;
	/**
	*    If set to True, the specified file name will be used in any case.
	* If set to False, the server may force another name if this name
	* is already occupied.
	*/
	public boolean force;

	/**
	 * fileName starts null and force false, so by default the server may still choose another
	 * name.
	 */
	public SFTPClientFileNameChangeNeededEvent( Object source ) {
		super( source );
		fileName = null;
		force = false;
	}
};
