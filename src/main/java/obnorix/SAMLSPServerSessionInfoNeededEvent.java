/*
 * Event object carrying a connection ID and session ID for a session whose information is
 * requested.
 */
package obnorix;

import java.util.EventObject;

public class SAMLSPServerSessionInfoNeededEvent extends EventObject {
    public long connectionID = 0;
    public String sessionID = null;

    public SAMLSPServerSessionInfoNeededEvent(Object source) {
        super(source);
    }

}
