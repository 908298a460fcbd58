package obnorix;

import java.util.EventObject;

/**
 * Event object for a completed sign-in: connection and session IDs plus assertion body, name ID
 * and format, session index, validity strings and relay state.
 */
public class SAMLSPServerUserAuthCompletedEvent extends EventObject {
    public long connectionID = 0;
    public String sessionID = null;
    public String assertionBody = null;
    public String auth = null;
    public String nameID = null;
    public String nameIDFormat = null;
    public String sessionIndex = null;
    public String validFrom = null;
    public String validTo = null;
    public String relayState = null;

    public SAMLSPServerUserAuthCompletedEvent(Object source) {
        super(source);
    }

}
