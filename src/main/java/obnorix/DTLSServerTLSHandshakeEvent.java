/*
 * connectionID starts at 0, serverName null and abort false, and all three are writable by any
 * holder of the event.
 */
package obnorix;

public class DTLSServerTLSHandshakeEvent extends java.util.EventObject {
public long connectionID = 0;
public String serverName = null;
public boolean abort = false;

    public DTLSServerTLSHandshakeEvent(Object source) {
	super(source);
    }

}
