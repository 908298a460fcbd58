package obnorix;

import java.util.EventObject;

/**
 * Event object for a finished logout, carrying connection ID, session ID, name ID, session index
 * and relay state.
 */
public class SAMLSPServerUserLogoutCompletedEvent extends EventObject {
    public long connectionID = 0;
    public String sessionID = null;
    public String nameID = null;
    public String sessionIndex = null;
    public String relayState = null;

    public SAMLSPServerUserLogoutCompletedEvent(Object source) {
        super(source);
    }

}
