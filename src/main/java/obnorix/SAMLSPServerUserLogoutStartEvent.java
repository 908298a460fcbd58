package obnorix;

import java.util.EventObject;

/**
 * Event object for a logout start: connection and session IDs, IdP service index, name ID, session
 * index, relay state and a secondary flag that starts false.
 */
public class SAMLSPServerUserLogoutStartEvent extends EventObject {
    public long connectionID = 0;
    public String sessionID = null;
    public int idPServiceIndex = 0;
    public String nameID = null;
    public String sessionIndex = null;
    public boolean secondary = false;
    public String relayState = null;

    public SAMLSPServerUserLogoutStartEvent(Object source) {
        super(source);
    }

}
