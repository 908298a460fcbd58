/*
 * Holds the host and the CANames string for a client certificate request.
 */
package obnorix;

public class CAdESVerifierTLSCertNeededEvent extends java.util.EventObject {
public String host = null;
public String CANames = null;
public CAdESVerifierTLSCertNeededEvent(Object src) {super(src);}
}
