package obnorix;

import java.util.EventObject;

public class SFTPServerAcceptEvent extends EventObject {
	/**
	*    The remote host address.
	*/
	public String remoteAddress;
	/**
	*    The remote port used by this particular connection.
	*/
	public int remotePort;
	/**
	*    Set to False to reject this connection.
	*/
	public boolean accept;

	/**
	 * accept starts false, which is the rejecting value. remotePort starts at 0 until it is
	 * assigned.
	 */
	public SFTPServerAcceptEvent( Object source ) {
		super( source );
		remoteAddress = null;
		remotePort = 0;
		accept = false;
	}
};
