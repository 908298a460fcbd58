/*
 * The four public references start null and abort starts false; any holder of the event may change
 * them.
 */
package obnorix;

public class DTLSClientTLSEstablishedEvent extends java.util.EventObject {
public String host = null;
public String version = null;
public String ciphersuite = null;
public byte[] connectionId = null;
public boolean abort = false;

    public DTLSClientTLSEstablishedEvent(Object source) {
	super(source);
    }

}
