package obnorix;

import java.util.EventObject;

public class SFTPServerCloseClientForwardingEvent extends EventObject {
	/**
	 * This has the same fields as the open-forwarding event except action, so the close cannot be
	 * refused from here.
	 */
	public long connectionID;
	/**
	*    The IP or hostname passed by the client as the destination host.
	* For local port forwarding, this specifies the local end of the
	* connection.
	*/
	public String destHost;
	/**
	*    The Port number passed by the client as the destination host's
	* port. For local port forwarding, this specifies the local end
	* of the connection.
	*/
	public int destPort;
	/**
	*    The IP or hostname passed by the client as the source host. For
	* local port forwarding, this specifies the remote end of the connection
	*/
	public String srcHost;
	/**
	*    The port number passed by the client as the source host's port
	* number. For local port forwarding, this specifies the remote end
	* of the connection.
	*/
	public int srcPort;

	/**
	 * For local forwarding, dest values are the local end and src values the remote end. All start
	 * null or 0.
	 */
	public SFTPServerCloseClientForwardingEvent( Object source ) {
		super( source );
		connectionID = 0L;
		destHost = null;
		destPort = 0;
		srcHost = null;
		srcPort = 0;
	}
};
