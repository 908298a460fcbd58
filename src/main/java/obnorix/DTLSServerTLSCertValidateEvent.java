/*
 * connectionID starts at 0 and accept starts false; both are public and writable by any holder.
 */
package obnorix;

public class DTLSServerTLSCertValidateEvent extends java.util.EventObject {
public long connectionID = 0;
public boolean accept = false;

    public DTLSServerTLSCertValidateEvent(Object source) {
	super(source);
    }

}
