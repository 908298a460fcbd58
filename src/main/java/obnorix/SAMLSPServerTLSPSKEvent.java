package obnorix;

import java.util.EventObject;

/**
 * Event object carrying a connection ID, PSK identity, PSK string and cipher suite name, all
 * public and mutable.
 */
public class SAMLSPServerTLSPSKEvent extends EventObject {
    public long connectionID = 0;
    public String identity = null;
    public String PSK = null;
    public String ciphersuite = null;

    public SAMLSPServerTLSPSKEvent(Object source) {
        super(source);
    }

}
