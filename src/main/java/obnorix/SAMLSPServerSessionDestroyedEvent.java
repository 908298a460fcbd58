/*
 * Event object for a session teardown, carrying a connection ID and session ID in public fields.
 */
package obnorix;

import java.util.EventObject;

public class SAMLSPServerSessionDestroyedEvent extends EventObject {
    public long connectionID = 0;
    public String sessionID = null;

    public SAMLSPServerSessionDestroyedEvent(Object source) {
        super(source);
    }

}
