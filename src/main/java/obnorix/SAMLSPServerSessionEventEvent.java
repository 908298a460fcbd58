/*
 * Event object pairing a connection ID and session ID with a free-text eventText, all public and
 * mutable.
 */
package obnorix;

import java.util.EventObject;

public class SAMLSPServerSessionEventEvent extends EventObject {
    public long connectionID = 0;
    public String sessionID = null;
    public String eventText = null;

    public SAMLSPServerSessionEventEvent(Object source) {
        super(source);
    }

}
