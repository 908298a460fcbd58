/*
 * Event with no fields beyond its source, marking successful client authentication.
 */
package obnorix;

import java.util.EventObject;

public class SFTPClientAuthSucceededEvent extends EventObject {

	public SFTPClientAuthSucceededEvent( Object source ) {
		super( source );
	}
};
