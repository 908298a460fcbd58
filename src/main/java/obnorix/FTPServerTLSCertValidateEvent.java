/*
 * Holds a connection ID and an accept flag for certificate validation that starts false.
 */
package obnorix;

public class FTPServerTLSCertValidateEvent extends java.util.EventObject {
    public FTPServerTLSCertValidateEvent(Object source) { super(source); }
    public long connectionID = 0;
    public boolean accept = false;
}
