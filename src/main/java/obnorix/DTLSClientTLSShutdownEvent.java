/*
 * Carries a single public host String, which stays null until assigned.
 */
package obnorix;

public class DTLSClientTLSShutdownEvent extends java.util.EventObject {
public String host = null;

    public DTLSClientTLSShutdownEvent(Object source) {
	super(source);
    }

}
