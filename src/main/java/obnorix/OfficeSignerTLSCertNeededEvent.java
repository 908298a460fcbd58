/*
 * Holds a host and CA names as strings for a TLS certificate request.
 */
package obnorix;

import java.util.EventObject;

public class OfficeSignerTLSCertNeededEvent extends EventObject {

    public String host = null;
    public String CANames = null;

    public OfficeSignerTLSCertNeededEvent(Object source) {
        super(source);
    }
}
