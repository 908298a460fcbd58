/*
 * host starts null and abort starts false; both are public and writable by any holder of the
 * event.
 */
package obnorix;

public class DTLSClientTLSHandshakeEvent extends java.util.EventObject {
public String host = null;
public boolean abort = false;

    public DTLSClientTLSHandshakeEvent(Object source) {
	super(source);
    }

}
