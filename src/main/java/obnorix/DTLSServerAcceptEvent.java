/*
 * remoteAddress starts null, remotePort 0 and accept false, and all three are public and writable.
 */
package obnorix;

public class DTLSServerAcceptEvent extends java.util.EventObject {
public String remoteAddress = null;
public int remotePort = 0;
public boolean accept = false;

    public DTLSServerAcceptEvent(Object source) {
	super(source);
    }

}
