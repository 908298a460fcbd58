package obnorix;

import java.util.EventObject;

public class SFTPServerBeforeOpenServerForwardingEvent extends EventObject {
	/**
	*    The ID of the connection that is about to request server port
	* forwarding.
	*/
	public long connectionID;
	/**
	*    The IP or hostname passed by the client as the local host.
	*/
	public String localHost;
	/**
	*    The port number passed by the client as the local host's port
	* number.
	*/
	public int localPort;
	/**
	*    The IP or hostname passed by the client as the source host. This
	* is the address of the remote party that will be redirected back
	* to client.
	*/
	public String srcHost;
	/**
	*    The port number passed by the client as the source host's port
	* number.
	*/
	public int srcPort;
	/**
	*    Set to daAbort to reject the connection and return SS_ERROR
	* result code. daIgnore will reject the connection and return SS_OK
	* result code.
	*/
	public int action;

	/**
	 * localHost and localPort come from the client, and srcHost is the remote party redirected
	 * back to it. daAbort and daIgnore both reject and differ only in the result code. All values
	 * start null or 0.
	 */
	public SFTPServerBeforeOpenServerForwardingEvent( Object source ) {
		super( source );
		connectionID = 0L;
		localHost = null;
		localPort = 0;
		srcHost = null;
		srcPort = 0;
		action = 0;
	}
};
