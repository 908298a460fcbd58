package obnorix;

import java.util.EventObject;

public class SFTPServerBeforeOpenClientForwardingEvent extends EventObject {
	/**
	*    The ID of the connection that is about to request client port
	* forwarding.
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
	* port number. For local port forwarding, this specifies the local
	* end of the connection.
	*/
	public int destPort;
	/**
	*    The IP or hostname passed by the client as the source host. For
	* local port forwarding, this specifies the remote end of the connection.
	*/
	public String srcHost;
	/**
	*    The port number passed by the client as the source host's port
	* number. For local port forwarding, this specifies the remote end
	* of the connection.
	*/
	public int srcPort;
	/**
	*    Set to daAbort to reject the connection and return SS_ERROR
	* result code. daIgnore will reject the connection and return SS_OK
	* result code.
	*/
	public int action;

	/**
	 * For local forwarding, dest values are the local end and src values the remote end. Hosts
	 * start null and ports and action at 0. daAbort and daIgnore both reject the forwarding and
	 * differ only in the result code.
	 */
	public SFTPServerBeforeOpenClientForwardingEvent( Object source ) {
		super( source );
		connectionID = 0L;
		destHost = null;
		destPort = 0;
		srcHost = null;
		srcPort = 0;
		action = 0;
	}
};
