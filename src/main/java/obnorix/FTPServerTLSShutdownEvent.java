package obnorix;

/**
 * Carries only the connection ID for the TLSShutdown callback.
 */
public class FTPServerTLSShutdownEvent extends java.util.EventObject {
    public FTPServerTLSShutdownEvent(Object source) { super(source); }
    public long connectionID = 0;
}
