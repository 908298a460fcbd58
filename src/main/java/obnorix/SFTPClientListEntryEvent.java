package obnorix;

import java.util.EventObject;

public class SFTPClientListEntryEvent extends EventObject {
	/**
	*    The name of a file or folder on the remote side.
	*/
	public String fileName;

	/**
	 * Only a name is carried, and fileName starts null until it is assigned.
	 */
	public SFTPClientListEntryEvent( Object source ) {
		super( source );
		fileName = null;
	}
};
