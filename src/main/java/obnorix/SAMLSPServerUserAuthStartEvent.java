package obnorix;

import java.util.EventObject;

/**
 * Event object for a sign-in start with connection and session IDs, an int IdP service index
 * defaulting to 0, and relay state.
 */
public class SAMLSPServerUserAuthStartEvent extends EventObject {
    public long connectionID = 0;
    public String sessionID = null;
    public int idPServiceIndex = 0;
    public String relayState = null;

    public SAMLSPServerUserAuthStartEvent(Object source) {
        super(source);
    }

}
