/*
 * Carries server host and IP strings plus an accept flag that starts false and can be set by the
 * handler.
 */
package obnorix;

import java.util.EventObject;

public class OfficeSignerTLSCertValidateEvent extends EventObject {

    public String serverHost = null;
    public String serverIP = null;
    public boolean accept = false;

    public OfficeSignerTLSCertValidateEvent(Object source) {
        super(source);
    }
}
