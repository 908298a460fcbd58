/*
 * Carries just one public long connectionID, which stays 0 until assigned.
 */
package obnorix;

public class DTLSServerTLSShutdownEvent extends java.util.EventObject {
public long connectionID = 0;

    public DTLSServerTLSShutdownEvent(Object source) {
	super(source);
    }

}
