/*
 * Both host Strings start null and the accept flag starts false, and all three are publicly
 * writable.
 */
package obnorix;

public class DTLSClientTLSCertValidateEvent extends java.util.EventObject {
public String serverHost = null;
public String serverIP = null;
public boolean accept = false;

    public DTLSClientTLSCertValidateEvent(Object source) {
	super(source);
    }

}
