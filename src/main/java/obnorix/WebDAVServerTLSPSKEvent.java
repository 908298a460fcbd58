/*
 * Carries an event source with a zero connectionID and three strings, identity, PSK and
 * ciphersuite. Each string starts null until a caller assigns it.
 */
package obnorix;

import java.util.EventObject;

public class WebDAVServerTLSPSKEvent extends EventObject {
    public WebDAVServerTLSPSKEvent(Object source) {
        super(source);
        connectionID = 0;
        identity = null;
        PSK = null;
        ciphersuite = null;
    }

    public long connectionID;
    public String identity;
    public String PSK;
    public String ciphersuite;

}
