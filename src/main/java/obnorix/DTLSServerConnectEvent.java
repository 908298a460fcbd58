/*
 * connectionID is a long starting at 0, carried with a null remoteAddress and a remotePort of 0.
 */
package obnorix;

public class DTLSServerConnectEvent extends java.util.EventObject {
public long connectionID = 0;
public String remoteAddress = null;
public int remotePort = 0;

    public DTLSServerConnectEvent(Object source) {
	super(source);
    }

}
