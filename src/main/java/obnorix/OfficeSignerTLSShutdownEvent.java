/*
 * Holds only the host string, null by default, for a TLS shutdown.
 */
package obnorix;

import java.util.EventObject;

public class OfficeSignerTLSShutdownEvent extends EventObject {

    public String host = null;

    public OfficeSignerTLSShutdownEvent(Object source) {
        super(source);
    }
}
