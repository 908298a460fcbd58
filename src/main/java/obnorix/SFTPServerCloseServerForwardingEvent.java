package obnorix;

import java.util.EventObject;

public class SFTPServerCloseServerForwardingEvent extends EventObject {
	/**
	*    The ID of the connection that will close server port forwarding.
	*/
	public long connectionID;
	/**
	*    The IP or hostname passed by the client as the local host.
	*/
	public String localHost;
	/**
	*    The port number passed by the client as the local host's port number.
	*/
	public int localPort;
	/**
	*    The IP or hostname passed by the client as the source host. This
	* is the address of the remote party that will be redirected back
	* to client.
	*/
	public String srcHost;
	/**
	*    The port number passed by the client as the source host's port number.
	*/
	public int srcPort;

	/**
	 * This mirrors the open-forwarding event without action, so a handler can only observe the
	 * close. srcHost is the remote party redirected back to the client.
	 */
	public SFTPServerCloseServerForwardingEvent( Object source ) {
		super( source );
		connectionID = 0L;
		localHost = null;
		localPort = 0;
		srcHost = null;
		srcPort = 0;
	}
};
