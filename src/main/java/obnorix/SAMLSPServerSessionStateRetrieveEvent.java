/*
 * Event object carrying a connection ID, session ID and a sessionState string, all public and
 * defaulting to 0 or null.
 */
package obnorix;

import java.util.EventObject;

public class SAMLSPServerSessionStateRetrieveEvent extends EventObject {
    public long connectionID = 0;
    public String sessionID = null;
    public String sessionState = null;

    public SAMLSPServerSessionStateRetrieveEvent(Object source) {
        super(source);
    }

}
