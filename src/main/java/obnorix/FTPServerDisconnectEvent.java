/*
 * Identifies, by connection ID alone, the connection in a disconnect event.
 */
package obnorix;

public class FTPServerDisconnectEvent extends java.util.EventObject {
    public FTPServerDisconnectEvent(Object source) { super(source); }
    public long connectionID = 0;
}
