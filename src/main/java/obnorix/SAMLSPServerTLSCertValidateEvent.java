package obnorix;

import java.util.EventObject;

/**
 * Event object for one connection's TLS certificate check, with a writable accept flag that starts
 * false.
 */
public class SAMLSPServerTLSCertValidateEvent extends EventObject {
    public long connectionID = 0;
    public boolean accept = false;

    public SAMLSPServerTLSCertValidateEvent(Object source) {
        super(source);
    }

}
