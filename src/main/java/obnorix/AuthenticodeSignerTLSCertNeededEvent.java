/*
 * Event data with public host and CANames strings, both null until assigned after construction.
 */
package obnorix;

import java.util.EventObject;

public class AuthenticodeSignerTLSCertNeededEvent extends java.util.EventObject {
    public String host;
    public String CANames;

    public AuthenticodeSignerTLSCertNeededEvent(Object source) {
        super(source);
        host = null;
        CANames = null;
    }
}
