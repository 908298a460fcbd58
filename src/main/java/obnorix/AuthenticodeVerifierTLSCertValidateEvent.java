/*
 * Event data with serverHost and serverIP strings starting null and a public accept flag starting
 * false.
 */
package obnorix;

import java.util.EventObject;

public class AuthenticodeVerifierTLSCertValidateEvent extends java.util.EventObject {
    public String serverHost;
    public String serverIP;
    public boolean accept;

    public AuthenticodeVerifierTLSCertValidateEvent(Object source) {
        super(source);
        serverHost = null;
        serverIP = null;
        accept = false;
    }
}
