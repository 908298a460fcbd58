/*
 * Carries the server host and IP; accept stays false unless it is set on the event.
 */
package obnorix;

public class CAdESVerifierTLSCertValidateEvent extends java.util.EventObject {
public String serverHost = null;
public String serverIP = null;
public boolean accept = false;
public CAdESVerifierTLSCertValidateEvent(Object src) {super(src);}
}
