package obnorix;

/**
 * Holds the connection ID, a server name and an abort flag that starts false for a TLS handshake.
 */
public class FTPServerTLSHandshakeEvent extends java.util.EventObject {
    public FTPServerTLSHandshakeEvent(Object source) { super(source); }
    public long connectionID = 0;
    public String serverName = null;
    public boolean abort = false;
}
