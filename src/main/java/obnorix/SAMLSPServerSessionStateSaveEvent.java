/*
 * Event object carrying a connection ID, session ID and the sessionState string to be kept, all
 * public fields.
 */
package obnorix;

import java.util.EventObject;

public class SAMLSPServerSessionStateSaveEvent extends EventObject {
    public long connectionID = 0;
    public String sessionID = null;
    public String sessionState = null;

    public SAMLSPServerSessionStateSaveEvent(Object source) {
        super(source);
    }

}
