package obnorix;

import java.util.EventObject;

public class SFTPServerConnectEvent extends EventObject {
	/**
	*    The ID of the new connection.
	*/
	public long connectionID;
	/**
	*    The raw end user address.
	*/
	public String remoteAddress;
	/**
	*    The raw end user port.
	*/
	public int remotePort;

	/**
	 * remoteAddress and remotePort are the raw peer values, starting at null and 0.
	 */
	public SFTPServerConnectEvent( Object source ) {
		super( source );
		connectionID = 0L;
		remoteAddress = null;
		remotePort = 0;
	}
};
