/*
 * Carries just one public long connectionID, which stays 0 until assigned.
 */
package obnorix;

public class DTLSServerTLSEstablishedEvent extends java.util.EventObject {
public long connectionID = 0;

    public DTLSServerTLSEstablishedEvent(Object source) {
	super(source);
    }

}
