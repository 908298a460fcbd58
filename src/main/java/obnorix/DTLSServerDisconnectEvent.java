/*
 * Carries just one public long connectionID, which stays 0 until assigned.
 */
package obnorix;

public class DTLSServerDisconnectEvent extends java.util.EventObject {
public long connectionID = 0;

    public DTLSServerDisconnectEvent(Object source) {
	super(source);
    }

}
