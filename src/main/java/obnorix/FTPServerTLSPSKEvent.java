package obnorix;

/**
 * Holds a connection ID with identity, PSK and ciphersuite strings, all starting null.
 */
public class FTPServerTLSPSKEvent extends java.util.EventObject {
    public FTPServerTLSPSKEvent(Object source) { super(source); }
    public long connectionID = 0;
    public String identity = null;
    public String PSK = null;
    public String ciphersuite = null;
}
