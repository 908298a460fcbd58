/*
 * Holds the connection ID, remote address and port of a new connection.
 */
package obnorix;

public class FTPServerConnectEvent extends java.util.EventObject {
    public FTPServerConnectEvent(Object source) { super(source); }
    public long connectionID = 0;
    public String remoteAddress = null;
    public int port = 0;
}
