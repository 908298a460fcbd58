package obnorix;

import java.util.EventObject;

/**
 * Event object for a failed sign-in, carrying connection ID, session ID and relay state in public
 * fields.
 */
public class SAMLSPServerUserAuthFailedEvent extends EventObject {
    public long connectionID = 0;
    public String sessionID = null;
    public String relayState = null;

    public SAMLSPServerUserAuthFailedEvent(Object source) {
        super(source);
    }

}
