/*
 * Event object for a session creation, carrying a connection ID and session ID in public fields.
 */
package obnorix;

import java.util.EventObject;

public class SAMLSPServerSessionCreatedEvent extends EventObject {
    public long connectionID = 0;
    public String sessionID = null;

    public SAMLSPServerSessionCreatedEvent(Object source) {
        super(source);
    }

}
