/*
 * Carries only the connection ID for the TLSEstablished callback.
 */
package obnorix;

public class FTPServerTLSEstablishedEvent extends java.util.EventObject {
    public FTPServerTLSEstablishedEvent(Object source) { super(source); }
    public long connectionID = 0;
}
