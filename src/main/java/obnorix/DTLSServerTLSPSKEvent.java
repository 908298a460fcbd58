/*
 * connectionID starts at 0, while the identity, PSK and ciphersuite Strings start null and are
 * publicly writable.
 */
package obnorix;

public class DTLSServerTLSPSKEvent extends java.util.EventObject {
public long connectionID = 0;
public String identity = null;
public String PSK = null;
public String ciphersuite = null;

    public DTLSServerTLSPSKEvent(Object source) {
	super(source);
    }

}
